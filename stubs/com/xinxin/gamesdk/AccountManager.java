/*
 * Stand-in for the login SDK's saved accounts (sign-in SDK, not rebuilt): the last login, kept in
 * the shared preferences "xinxin_account".
 */
package com.xinxin.gamesdk;

import android.content.Context;

public class AccountManager {
    private static final AccountManager instance = new AccountManager();

    public static AccountManager getInstance() {
        return instance;
    }

    public void saveLoginInfo(Context context, String uname, String pwd, String sessionId, boolean savePwd) {
        context.getSharedPreferences("xinxin_account", Context.MODE_PRIVATE).edit()
                .putString("uname", uname)
                .putString("pwd", savePwd ? pwd : "")
                .putString("sessionid", sessionId)
                .apply();
    }
}
