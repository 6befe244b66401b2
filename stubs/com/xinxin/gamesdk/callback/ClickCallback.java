/*
 * Stand-in for the login SDK's two-button dialog callback (sign-in SDK, not rebuilt).
 */
package com.xinxin.gamesdk.callback;

public interface ClickCallback {
    void onLeftClick();

    void onRightClick();
}
