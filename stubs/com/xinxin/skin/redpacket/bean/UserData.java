/*
 * Stand-in for the login SDK's user data handed to its H5 pages as JSON (sign-in SDK, not rebuilt).
 */
package com.xinxin.skin.redpacket.bean;

public class UserData {
    private String wx_app_id;
    private String user_id;
    private String session_id;
    private String user_name;
    private String phone;
    private String real_name;
    private String card_id;
    private int bind_wx;

    public void setWx_app_id(String wx_app_id) {
        this.wx_app_id = wx_app_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setBind_wx(int bind_wx) {
        this.bind_wx = bind_wx;
    }
}
