/*
 * Stand-in for the login SDK's text event (sign-in SDK, not rebuilt).
 */
package com.xinxin.mobile.eventbus;

public class EventString {
    private final String msg;

    public EventString(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
