package com.renreria.crash;

public class Logger {

    public static final String TAG = "ZDCrash";
}
