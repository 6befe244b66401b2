/*
 * Stand-in for the login SDK's WeChat sign-in callback (sign-in SDK, not rebuilt).
 */
package com.xinxin.thirdlogin;

public interface OauthAPICallback {
}
