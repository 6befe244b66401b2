/*
 * Answers Unity's queries for memory, process count, battery level and device info, and pushes
 * battery changes to Unity as they happen. init must run first: until it creates memoryUtility,
 * every memory query returns 0 or false. init also records the process id, keeps the screen on and
 * registers a battery receiver. The receiver caches level and scale, then sends them to Unity as
 * JSON. onDestroy unregisters that receiver before the activity is torn down.
 */
package my.alvinex.moyu.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.util.List;

import my.alvinex.moyu.callback.UnityCallback;
import my.alvinex.moyu.def.UpdateConfig;
import my.alvinex.moyu.utility.DeviceInfo;
import my.alvinex.moyu.utility.Logger;
import my.alvinex.moyu.utility.MemoryUtility;
import my.alvinex.moyu.utility.ProcessLister;
import my.alvinex.moyu.utility.StringHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMethod extends OldMethod {

    /**
     * 获取内存阈值
     *
     * @return 触发内存回收的阈值
     **/
    public long getMemoryThreshold() {

        // memoryUtility stays null until init, and 0 here means no data.
        if (memoryUtility == null) {
            return 0;
        }
        return memoryUtility.getMemoryThreshold();
    }

    /**
     * 获取剩余内存
     */
    public long getMemoryLimitResidue() {

        if (memoryUtility == null) {
            return 0;
        }
        return memoryUtility.getMemoryLimitResidue();

    }

    /**
     * 检测内存使用
     */
    public long SystemAvaialbeMemorySize() {
        if (memoryUtility == null) {
            return 0;
        }

        return memoryUtility.getAvailableMemorySize();
    }

    /**
     * 检测当前剩余内存是否小于预警值
     */
    public boolean isLowMemory() {
        if (memoryUtility == null) {
            return false;
        }
        return memoryUtility.isLowMemory();
    }

    /**
     * 统计Process 进程的在线内存占用
     */
    public long GetProcessMemoryInfo() {
        if (memoryUtility == null) {
            return 0;
        }
        // Pid is captured in init; before that it is 0, but this branch is not reached then,
        // because memoryUtility is also null.
        return memoryUtility.getProcessMemory(Pid);
    }

    /**
     * 根据包名 符合查找当前的进程数
     *
     * @param szPackageName 当前进程的包名 符合 包含即可
     * @return 当前包名 在手机在存活的 进程 数量
     */
    public int CheckProgress(String szPackageName) {
        // The process list is rebuilt through PackageManager on every call, and the matching by
        // package name is left to countProcesses.
        ProcessLister processLister = new ProcessLister();
        List<StringHolder> processes = processLister.getProcessList(this.getPackageManager());
        if (memoryUtility != null) {
            return memoryUtility.countProcesses(szPackageName, processes);
        } else {
            return 0;
        }
    }

    TelephonyManager tm;
    /**
     * intLevel starts at -1, meaning no battery broadcast has arrived yet.
     */
    int intLevel = -1, intScale;
    MemoryUtility memoryUtility;
    public int Pid;

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so this receiver gets the current state as
     * soon as it is registered and then again on each change.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // The defaults 0 and 100 apply when an extra is absent. The level is raw, so the
                // percentage is level*100/scale; for example, level 40 with scale 50 is 80%.
                intLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                intScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("intLevel", intLevel);
                    obj.put("intScale", intScale);
                    UnityCallback.sendUnityCallback(
                            UnityCallback.batteryCallback, obj.toString());
                } catch (JSONException e) {
                    Logger.exception("", e);
                }
            }
        }

    };

    /**
     * Returns the raw cached level without scaling, or -1 before the first broadcast.
     */
    public int getBattery() {
        return intLevel;
    }

    /**
     * 获取当前的语音版本号
     */
    public int getVoiceVersion() {
        return UpdateConfig.voiceVersion;
    }

    public String getSystemLanguage() {
        return DeviceInfo.getSystemLanguage();
    }

    public String getSystemModel() {
        return DeviceInfo.getSystemModel();
    }

    public String getDeviceBrand() {
        return DeviceInfo.getDeviceBrand();
    }

    public String getSystemVersion() {
        return DeviceInfo.getSystemVersion();
    }

    /**
     * Any exception from getAndroidID becomes an empty string, so callers always get a non-null
     * value.
     */
    public String getDeviceId_2() {
        try {
            return getAndroidID();
        } catch (Exception e) {
            return "";
        }

    }

    @Override
    public void init() {
        // OldMethod.init is empty, so this call adds no setup.
        super.init();
        tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        memoryUtility = new MemoryUtility(this);
        // Must follow the creation of memoryUtility, which supplies the id.
        Pid = memoryUtility.getPid();

        try {
            // Both steps share one try block, so if addFlags throws, the battery receiver is never
            // registered.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.registerReceiver(mBatInfoReceiver, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver was never
            // registered, for example when init did not run; that exception is ignored so
            // onDestroy still reaches super.
            this.unregisterReceiver(mBatInfoReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }
}
