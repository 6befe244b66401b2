/*
 * Wraps each installed application's process name, as PackageManager reports it with no flags, in
 * its own StringHolder, so applications that share a process give repeated names.
 */
package my.alvinex.moyu.utility;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class ProcessLister {
    public List<StringHolder> getProcessList(PackageManager packageManager) {
        List<StringHolder> result = new ArrayList<>();
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            StringHolder holder = new StringHolder();
            holder.setValue(info.processName);
            result.add(holder);
        }
        return result;
    }
}
