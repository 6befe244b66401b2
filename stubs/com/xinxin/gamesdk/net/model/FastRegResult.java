/*
 * Stand-in for the login SDK's generated-account model (sign-in SDK, not rebuilt).
 */
package com.xinxin.gamesdk.net.model;

public class FastRegResult {
    private String uname;
    private String pwd;

    public String getUname() {
        return uname;
    }

    public String getPwd() {
        return pwd;
    }

    @Override
    public String toString() {
        return "FastRegResult{uname=" + uname + "}";
    }
}
