/*
 * Stand-in for the SDK's signed-in user (sign-in SDK, not rebuilt).
 */
package com.xinxin.game.sdk.verify;

public class XxUser {
    private String userID;
    private String token;
    private int bindPhone;
    private int adult;

    public XxUser(String userID, String token, int bindPhone, int adult) {
        this.userID = userID;
        this.token = token;
        this.bindPhone = bindPhone;
        this.adult = adult;
    }

    public String getUserID() {
        return userID;
    }

    public String getToken() {
        return token;
    }

    public int getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(int bindPhone) {
        this.bindPhone = bindPhone;
    }

    public int getAdult() {
        return adult;
    }
}
