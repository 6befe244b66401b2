package com.renreria.crash.model;

/**
 * 崩溃时保存的设备信息（crashhardwaremsg.ini 的 json 内容）
 */
public class CrashMsgBean {

    private String model;
    private String osVersion;
    private String appVersion;
    private String crashTime;
    private String stack;
    private String threadName;
    private String memoryAvailable;
    private String storageAvailable;
    private String sdAvailable;

    public String getModel() {
        return model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCrashTime() {
        return crashTime;
    }

    public String getStack() {
        return stack;
    }

    public String getThreadName() {
        return threadName;
    }

    public String getMemoryAvailable() {
        return memoryAvailable;
    }

    public String getStorageAvailable() {
        return storageAvailable;
    }

    public String getSdAvailable() {
        return sdAvailable;
    }
}
