/*
 * Stand-in for the login SDK's service addresses (sign-in SDK, not rebuilt). The account server's
 * address is a setting: see XxHttpUtils.
 */
package com.xinxin.gamesdk.net.service;

public class BaseService {
    public static final String BASE_URL = "https://api.sdk.example/";
    public static final String USER_AGREEMENTURL = "https://www.sdk.example/user_agreement.html";
    private static final BaseService instance = new BaseService();
    public final String DOMAIN = "sdk.example";

    public static BaseService getInstance() {
        return instance;
    }
}
