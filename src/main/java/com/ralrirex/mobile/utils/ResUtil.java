package com.ralrirex.mobile.utils;

import android.content.Context;

public class ResUtil {

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
