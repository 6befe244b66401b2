/*
 * Reads memory figures for the device and for single processes through the ActivityManager taken
 * from the context at construction. Each device-wide query fetches a fresh
 * ActivityManager.MemoryInfo, so values from separate calls may describe different moments.
 */
package my.alvinex.moyu.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.util.List;

/**
 * 从 ActivityManager 读取的内存数据，单位为字节（进程内存为 KB）
 */
public class MemoryUtility {
    private ActivityManager activityManager;

    public MemoryUtility(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public int getPid() {
        return android.os.Process.myPid();
    }

    public long getMemoryThreshold() {
        return getMemoryInfo().threshold;
    }

    /**
     * Bytes left before the low-memory threshold, negative once available memory falls below it.
     * For example, 300 MB available against a 200 MB threshold gives 100 MB.
     */
    public long getMemoryLimitResidue() {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo();
        return memoryInfo.availMem - memoryInfo.threshold;
    }

    public long getAvailableMemorySize() {
        return getMemoryInfo().availMem;
    }

    public boolean isLowMemory() {
        return getMemoryInfo().lowMemory;
    }

    public long getProcessMemory(int pid) {
        Debug.MemoryInfo[] infos = activityManager.getProcessMemoryInfo(new int[]{pid});
        // Total PSS of that process, in KB, or 0 when no info comes back.
        return infos == null || infos.length == 0 || infos[0] == null ? 0 : infos[0].getTotalPss();
    }

    /**
     * Counts holders whose value contains packageName anywhere, skipping null values, so a name
     * with a suffix after the package also counts.
     */
    public int countProcesses(String packageName, List<StringHolder> processes) {
        int count = 0;
        for (StringHolder process : processes) {
            if (process.getValue() != null && process.getValue().contains(packageName)) {
                count++;
            }
        }
        return count;
    }
}
