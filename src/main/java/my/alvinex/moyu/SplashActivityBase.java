/*
 * Base splash activity that keeps the window fullscreen when focused.
 */
package my.alvinex.moyu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import my.alvinex.moyu.utility.AppUtils;

public class SplashActivityBase extends Activity {
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            AppUtils.setFullscreen(this);
        }
    }

    /**
     * Shows layout layoutResId, then after delayMillis milliseconds starts cls from context and finishes that context.
     * The context must be an Activity for the cast to succeed, e.g. delayMillis=3000 switches after three
     * seconds.
     */
    public void startSplash(final Context context, int layoutResId, final Class<?> cls, long delayMillis) {
        setContentView(layoutResId);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                context.startActivity(new Intent(context, cls));
                ((Activity) context).finish();
            }
        }, delayMillis);
    }
}
