/*
 * Static wrappers over android.util.Log that write every message at error priority under one
 * shared tag. debug output is dropped while enabled is false.
 */
package my.alvinex.moyu.utility;

import android.util.Log;

public class Logger {

    private static String tag = "";

    public static void debug(String message){
        if(enabled){
            Log.e(tag, message);
        }
    }

    public static void error(String message){
        Log.e(tag,message);
    }

    public static void exception(String message, Throwable throwable){
        Log.e(tag, message, throwable);
    }

    public static boolean enabled = true;
}
