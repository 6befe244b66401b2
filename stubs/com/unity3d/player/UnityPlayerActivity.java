/*
 * Stand-in for the Unity engine's activity (the engine itself is not rebuilt): holds the player
 * view that subclasses create and show.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;
}
