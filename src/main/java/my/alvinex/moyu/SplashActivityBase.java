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
    public void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
        if (z) {
            AppUtils.setFullscreen(this);
        }
    }

    /**
     * Shows layout i, then after j milliseconds starts cls from context and finishes that context.
     * The context must be an Activity for the cast to succeed, e.g. j=3000 switches after three
     * seconds.
     */
    public void startSplash(final Context context, int i, final Class<?> cls, long j) {
        setContentView(i);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Context context2 = context;
                context2.startActivity(new Intent(context2, cls));
                ((Activity) context).finish();
            }
        }, j);
    }
}
