/*
 * Feeds the UpdateView singleton progress from two downloads, keyed 1 and 2, on the loading window
 * layout and reads its percent and description labels.
 */
package my.alvinex.moyu.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.example.commonlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The loading window's bar follows one download at a time, the first still running.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateViewTest {
    @Test
    public void laterDownloadFinishingFirstLeavesTheBarWithTheRunningOne() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(R.layout.loadingwnd);
        UpdateView view = UpdateView.getInstance();
        view.init(activity, new Handler(Looper.getMainLooper()));
        view.updateProgress(1, 10, "下载资源");
        view.updateProgress(2, 20, "下载补丁");
        // Download 2 finishing while download 1 still runs must not take over the bar: after 1
        // reports 50, the labels show "50%" and download 1's description.
        view.updateProgress(2, 100, "补丁完成");
        view.updateProgress(1, 50, "下载资源");
        assertEquals("50%", ((TextView) activity.findViewById(R.id.downProgressLabel)).getText().toString());
        assertEquals("下载资源", ((TextView) activity.findViewById(R.id.downDescLabel)).getText().toString());
    }
}
