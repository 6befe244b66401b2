/*
 * Stand-in for the login SDK's session model, filled from the account server's answer (sign-in
 * SDK, not rebuilt).
 */
package com.xinxin.gamesdk.net.model;

public class LoginReturn {
    private String uid;
    private String sessionid;
    private String uname;
    private String phone;
    private String bindPhone;
    private String true_name;
    private String id_card;
    private int adult;
    private int bind_wechat;

    public String getUid() {
        return uid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getUname() {
        return uname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public void setAdult(int adult) {
        this.adult = adult;
    }

    public int getBind_wechat() {
        return bind_wechat;
    }
}
