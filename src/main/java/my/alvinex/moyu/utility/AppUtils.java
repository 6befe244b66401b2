/*
 * Static helpers for the update flow: dotted-version comparison, reporting download or parse
 * failures, reflective lookup of constructors, fields and methods up the superclass chain,
 * immersive fullscreen setup, external storage paths, config decoding, and posting Message objects
 * to the HotUpdateMgr singleton. Status, progress and text messages are each built as an
 * android.os.Message with its own what code and handed to HotUpdateMgr.getInstance().SendMessage.
 * checkUpdateState reads the shared UpdateConfig.updateState and LoadCounter.pendingHttpStatus,
 * and clears the latter once it has been reported. The reflective finders throw checked exceptions
 * without declaring them, through sneakyThrow.
 */
package my.alvinex.moyu.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import my.alvinex.moyu.codec.ConfigCodec;
import my.alvinex.moyu.def.LoadCounter;
import my.alvinex.moyu.def.UpdateConfig;
import my.alvinex.moyu.define.CSUpdateState;
import my.alvinex.moyu.update.HotUpdateMgr;

public class AppUtils {
    /**
     * Text placed before and after the argument by withPrefix; getDecoded applies this wrapping
     * when its input is not already prefixed.
     */
    private static String prefix = "";
    private static String suffix = "";

    public static String withPrefix(String str) {
        return prefix + str + suffix;
    }

    //appVersion 较旧返回 -1，相同返回 0，较新返回 1
    public static int compareVersions(String appVersion, String lastedVersionName) {
        // A null or empty installed version always counts as older, so an update is signalled;
        // getVersionName returns an empty string when its lookup fails, which lands here.
        if (appVersion == null || appVersion.isEmpty())
        {
            return -1;
        }
        if (lastedVersionName != null && !lastedVersionName.isEmpty())
        {
            // splitVersion returns new ArrayLists, which the padding below relies on because it
            // appends to them.
            List<String> appVersionList = splitVersion(appVersion);
            List<String> updateVersionList = splitVersion(lastedVersionName);
            //长度不同则补满"0"
            if (appVersionList.size() > updateVersionList.size())
            {
                int incrementSize = appVersionList.size() - updateVersionList.size();
                for (int i = 0; i < incrementSize; i++)
                {
                    updateVersionList.add("0");
                }
            }
            else if (appVersionList.size() < updateVersionList.size())
            {
                int incrementSize = updateVersionList.size() - appVersionList.size();
                for (int i = 0; i < incrementSize; i++)
                {
                    appVersionList.add("0");
                }
            }
            for (int index = 0; index < appVersionList.size(); index++)
            {
                // Each part is parsed separately, so leading zeros are ignored (1.02 equals 1.2),
                // and a non-numeric part throws NumberFormatException out of this method.
                int appVersionCount = Integer.parseInt(appVersionList.get(index));
                int updataVersionCount = Integer.parseInt(updateVersionList.get(index));
                //内外版本不一致进行对比
                if (appVersionCount != updataVersionCount)
                {
                    if (appVersionCount < updataVersionCount)
                    {
                        //新版本有更新
                        return -1;
                    }
                    else
                    {
                        //当前版本较新
                        return 1;
                    }
                }
            }
            //版本号完全一致
            return 0;
        }
        // Reached only when the installed version is present but the target is null or empty: the
        // installed version is then treated as newer, so no update is signalled.
        return 1;
    }

    public static void init(){
    }

    /**
     * Returns false after posting an update message when the recorded state is a download or parse
     * failure; any other state returns true and posts nothing.
     */
    public static boolean checkUpdateState() {
        boolean ret = true;
        if (UpdateConfig.updateState == CSUpdateState.UpdateState.Versoin_Download_Failed) {
            int pendingHttpStatus = LoadCounter.pendingHttpStatus;
            int code = 1001;
            // A pending HTTP status is folded into the code, e.g. status 404 gives 1001 * 1000 +
            // 404 = 1001404; with no pending status the plain 1001 is sent.
            if (pendingHttpStatus > 0) {
                code = code * 1000 + pendingHttpStatus;
                // Reset so the same HTTP status is not reported again on a later check.
                LoadCounter.pendingHttpStatus = 0;
            }
            sendUpdateMessage(code, null);
            ret = false;
        }
        else if (UpdateConfig.updateState == CSUpdateState.UpdateState.Versoin_Parse_Failed) {
            sendUpdateMessage(1002, null);
            ret = false;
        }
        return ret;
    }

    /**
     * Walks from the instance's runtime class up through each superclass, because
     * getDeclaredConstructor only sees constructors declared on that exact class, and returns the
     * first match made accessible. When no class matches, a NoSuchMethodException escapes
     * unchecked through sneakyThrow.
     */
    public static Constructor<?> findConstructor(Object instance, Class<?>... parameterTypes)
    {
        Class<?> clazz = instance.getClass();
        while (clazz != null)
        {
            try
            {
                Constructor<?> ctor = clazz.getDeclaredConstructor(parameterTypes);
                if (!ctor.isAccessible())
                {
                    ctor.setAccessible(true);
                }
                return ctor;
            }
            catch (NoSuchMethodException ignored)
            {
            }
            clazz = clazz.getSuperclass();
        }
        throw sneakyThrow(new NoSuchMethodException("Constructor with parameters " + Arrays.asList(parameterTypes) + " not found in " + instance.getClass()));
    }

    /**
     * Same superclass walk, starting at the given class; the first class that declares the name
     * wins, so a subclass field hides a superclass field of the same name.
     */
    public static Field findField(Class<?> clazz, String name)
    {
        Class<?> clazzToScan = clazz;
        while (clazzToScan != null)
        {
            try
            {
                Field field = clazzToScan.getDeclaredField(name);
                if (!field.isAccessible())
                {
                    field.setAccessible(true);
                }
                return field;
            }
            catch (NoSuchFieldException ignored)
            {
            }
            clazzToScan = clazzToScan.getSuperclass();
        }
        throw sneakyThrow(new NoSuchFieldException("Field " + name + " not found in " + clazz));
    }

    /**
     * Instance form of findField, scanning from instance.getClass(); a null instance throws
     * NullPointerException before the scan begins.
     */
    public static Field findFieldOf(Object instance, String name)
    {
        Class<?> clazz = instance.getClass();
        while (clazz != null)
        {
            try
            {
                Field field = clazz.getDeclaredField(name);
                if (!field.isAccessible())
                {
                    field.setAccessible(true);
                }
                return field;
            }
            catch (NoSuchFieldException ignored)
            {
            }
            clazz = clazz.getSuperclass();
        }
        throw sneakyThrow(new NoSuchFieldException("Field " + name + " not found in " + instance.getClass()));
    }

    /**
     * Matches the name and the exact parameter types in clazz or the nearest superclass declaring
     * them, so private and protected methods are found too; interfaces are not searched.
     */
    public static Method findMethod(Class<?> clazz, String name,
                                    Class<?>... parameterTypes) {
        Class<?> clazzToScan = clazz;
        while (clazzToScan != null)
        {
            try
            {
                Method method = clazzToScan.getDeclaredMethod(name,
                        parameterTypes);
                if (!method.isAccessible())
                {
                    method.setAccessible(true);
                }
                return method;
            }
            catch (NoSuchMethodException ignored)
            {
            }
            clazzToScan = clazzToScan.getSuperclass();
        }
        throw sneakyThrow(new NoSuchMethodException("Method " + name + " with parameters "
                + Arrays.asList(parameterTypes) + " not found in " + clazz));
    }

    /**
     * Instance form of findMethod; the error message names the runtime class of the instance.
     */
    public static Method findMethodOf(Object instance, String name,
                                      Class<?>... parameterTypes) {
        Class<?> clazz = instance.getClass();
        while (clazz != null)
        {
            try
            {
                Method method = clazz.getDeclaredMethod(name, parameterTypes);
                if (!method.isAccessible())
                {
                    method.setAccessible(true);
                }
                return method;
            }
            catch (NoSuchMethodException ignored)
            {
            }
            clazz = clazz.getSuperclass();
        }
        throw sneakyThrow(new NoSuchMethodException("Method " + name + " with parameters "
                + Arrays.asList(parameterTypes) + " not found in "
                + instance.getClass()));
    }

    /**
     * Keeps the screen on and puts the decor view into sticky immersive mode, hiding the status
     * and navigation bars while content is laid out behind them. The context must be an Activity:
     * anything else fails the cast, and that exception is swallowed like any other, so the call
     * then does nothing.
     */
    public static void setFullscreen(Context context)
    {
        if (context == null)
        {
            return;
        }

        try
        {
            ((Activity) context).getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            ((Activity) context)
                    .getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide
                                    // nav bar
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide
                                    // status
                                    // bar
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        catch (Exception e)
        {
            // 忽略异常
        }
    }

    /**
     * Gets the process's ActivityThread from the static currentActivityThread method, loading
     * android.app.ActivityThread by name when no class is passed. If that yields null and a
     * context is given, it reads the context's mLoadedApk field and then that object's
     * mActivityThread field. Any failure on either path returns null instead of throwing.
     */
    public static Object getActivityThread(Context context,
                                           Class<?> activityThread) {
        try {
            if (activityThread == null)
            {
                activityThread = Class.forName("android.app.ActivityThread");
            }
            Method m = activityThread.getMethod("currentActivityThread");
            m.setAccessible(true);
            Object currentActivityThread = m.invoke(null);
            if (currentActivityThread == null && context != null) {
                // fall back to the LoadedApk's mActivityThread
                Field mLoadedApk = context.getClass().getField("mLoadedApk");
                mLoadedApk.setAccessible(true);
                Object apk = mLoadedApk.get(context);
                Field mActivityThreadField = apk.getClass().getDeclaredField(
                        "mActivityThread");
                mActivityThreadField.setAccessible(true);
                currentActivityThread = mActivityThreadField.get(apk);
            }
            return currentActivityThread;
        }
        catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Appends to a path that already ends in a slash, giving storage
     * root/Android/data/package/files/.
     */
    public static String getFilesDirPath(Context context){
        return getExternalDataDirPath(context)+"files/";
    }

    /**
     * Storage root + /Android/data/ + package name + /, always ending in a slash so callers can
     * append names directly.
     */
    public static String getExternalDataDirPath(Context context){
        return FileUtils.getStorageRoot(context)+"/Android/data/"+getPackageNameOf(context)+"/";
    }

    public static String getPackageNameOf(Context context){
        return context.getPackageName();
    }

    /**
     * The dot is escaped because String.split takes a regex; trailing empty parts are dropped by
     * split, while inner empty parts such as in 1..2 are kept.
     */
    static List<String> splitVersion(String version) {
        List<String> result = new ArrayList<>();
        String[] list = version.split("\\.");
        for (int index = 0; index < list.length; index++)
        {
            result.add(list[index]);
        }
        return result;
    }

    /**
     * Reads versionName from this package's own PackageInfo; if the lookup fails the error is
     * logged and an empty string is returned.
     */
    public static String getVersionName(Context context){
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.exception("获取内置版本版本号异常", e);
        }
        if(packageInfo==null)
            return "";
        return packageInfo.versionName;
    }

    //解码字符串
    public static String getDecoded(String content, boolean hasPrefix){
        String inputContent = hasPrefix?content: withPrefix(content);
        return ConfigCodec.decode(inputContent);
    }

    /**
     * Puts the state code in arg1 and an optional payload in obj under what = 100;
     * checkUpdateState sends its failure codes through here.
     */
    public static void sendUpdateMessage(int updateState, Object data) {
        Message ui_message = new Message();
        ui_message.what = 100;
        ui_message.arg1 = updateState;
        ui_message.obj = data;
        HotUpdateMgr.getInstance().SendMessage(ui_message);
    }

    /**
     * Sends what = 1 with the item id in arg1, the truncated percentage in arg2, and the text of
     * string resource resId in obj. The float math avoids int overflow on large byte counts; for
     * example 333 of 1000 bytes gives 33.3, stored as 33.
     */
    public static void sendProgressMessage(Context context, int id, int currentDownloaded, int totalSize, int resId)
    {
        Message message = new Message();
        message.what = 1;
        message.arg1 = id;
        float percent = currentDownloaded * 100f / totalSize;
        message.arg2 = (int) percent;
        // Forces exactly 100 on completion, so float rounding cannot leave a finished download
        // below full.
        if (currentDownloaded == totalSize)
        {
            message.arg2 = 100;
        }
        message.obj = context.getResources().getString(resId);
        HotUpdateMgr.getInstance().SendMessage(message);
    }

    //发送文字消息
    public static void sendStatusText(String content)
    {
        // Only obj carries data under what = 29; arg1 and arg2 stay at their defaults.
        Message message = new Message();
        message.what = 29;
        message.obj = content;
        HotUpdateMgr.getInstance().SendMessage(message);
    }

    // 抛出受检异常而无需在方法上声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
