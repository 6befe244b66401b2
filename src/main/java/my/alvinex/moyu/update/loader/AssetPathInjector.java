package my.alvinex.moyu.update.loader;

import android.content.Context;
import android.content.res.AssetManager;

import java.lang.reflect.Method;

import my.alvinex.moyu.utility.AppUtils;
import my.alvinex.moyu.utility.Logger;

/**
 * 通过反射把合并生成的补丁 APK 加入应用的 AssetManager
 */
public class AssetPathInjector {
    private static Method addAssetPathMethod;

    public static void prepare(Context context) {
        if (addAssetPathMethod == null) {
            addAssetPathMethod = AppUtils.findMethod(AssetManager.class, "addAssetPath", String.class);
        }
    }

    public static void addAssetPath(Context context, String apkPath) throws Exception {
        prepare(context);
        Object cookie = addAssetPathMethod.invoke(context.getAssets(), apkPath);
        Logger.debug("添加资源路径:" + apkPath + " cookie:" + cookie);
    }
}
