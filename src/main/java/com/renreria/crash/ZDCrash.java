package com.renreria.crash;

import android.content.Context;

/**
 * 崩溃上报的全局入口：保存应用 context 与平台 id，供上报任务读取。
 */
public class ZDCrash {

    private static final ZDCrash instance = new ZDCrash();

    private Context context;
    private int platform;

    public static ZDCrash getInstance() {
        return instance;
    }

    public void init(Context context, int platform) {
        this.context = context.getApplicationContext();
        this.platform = platform;
    }

    public Context getContext() {
        return context;
    }

    public int getPlatform() {
        return platform;
    }
}
