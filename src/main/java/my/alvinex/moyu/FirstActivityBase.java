/*
 * Base activity that makes the window fullscreen whenever it gains focus, and tells HotUpdateMgr
 * to shut down when the activity is destroyed.
 */
package my.alvinex.moyu;

import android.app.Activity;

import my.alvinex.moyu.update.HotUpdateMgr;
import my.alvinex.moyu.utility.AppUtils;

public class FirstActivityBase extends Activity {
    @Override
    public void onDestroy() {
        super.onDestroy();
        HotUpdateMgr.getInstance().onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            AppUtils.setFullscreen(this);
        }
    }
}
