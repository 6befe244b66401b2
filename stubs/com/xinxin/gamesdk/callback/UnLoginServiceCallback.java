/*
 * Stand-in for the login SDK's logout callback (sign-in SDK, not rebuilt).
 */
package com.xinxin.gamesdk.callback;

public interface UnLoginServiceCallback {
    void onError(int errorCode, String errorMsg);

    void onNext();
}
