/*
 * Stand-in for the Unity engine's player view (the engine itself is not rebuilt): a plain view
 * group the game would draw in. UnitySendMessage prints every message the Android side sends to
 * the game, so a run shows what reached Unity.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String arg) {
        String line = gameObject + "." + methodName + "(" + arg + ")";
        Log.i("UnityPlayer", line);
        System.out.println("[Unity] " + line);
    }
}
