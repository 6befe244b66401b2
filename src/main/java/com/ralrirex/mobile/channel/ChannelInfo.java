package com.ralrirex.mobile.channel;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ralrirex.game.sdk.TfzSDK;

/**
 * 渠道信息，渠道号取自清单meta-data TFZ_CHANNEL_ID，未配置时为"0"
 */
public class ChannelInfo {

    private static ChannelInfo instance;

    public static synchronized ChannelInfo getInstance() {
        if (instance == null) {
            instance = new ChannelInfo();
        }
        return instance;
    }

    public String getChannelId() {
        try {
            ApplicationInfo info = TfzSDK.getInstance().getApplication().getPackageManager()
                    .getApplicationInfo(TfzSDK.getInstance().getApplication().getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("TFZ_CHANNEL_ID") != null) {
                return String.valueOf(info.metaData.get("TFZ_CHANNEL_ID"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "0";
    }
}
