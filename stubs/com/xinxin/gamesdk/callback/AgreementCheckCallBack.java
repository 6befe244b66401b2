/*
 * Stand-in for the login SDK's privacy-agreement callback (sign-in SDK, not rebuilt).
 */
package com.xinxin.gamesdk.callback;

public interface AgreementCheckCallBack {
    void agreeClick();
}
