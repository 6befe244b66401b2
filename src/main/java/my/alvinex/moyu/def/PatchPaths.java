/*
 * Builds file paths under the app's private directories for patched assets, dex patches and
 * extracted original resources. Each call goes through Context.getDir, which creates the directory
 * if it is missing, so paths are computed fresh and need no setup.
 */
package my.alvinex.moyu.def;

import android.content.Context;

import my.alvinex.moyu.utility.AppUtils;

public class PatchPaths {


    public static String getAssetPatchApkPath(Context context) {
        // Layout: <assest_patch dir>/<package name from AppUtils>-1/base.apk, the same folder
        // under which getAssetPatchLibPath puts lib/<abi>.
        return context.getDir("assest_patch", Context.MODE_PRIVATE).getPath() + "/" + AppUtils.getPackageNameOf(context) + "-1/base.apk";
    }

    public static String getDexPatchDir(Context context){
        return context.getDir("dex_patch", Context.MODE_PRIVATE).getPath();
    }

    // 原始资源文件夹路径
    public static String getOriginalResourceDir(Context context) {
        return context.getDir("original_resource", Context.MODE_PRIVATE).getAbsolutePath();
    }

    public static String getOriginalAssetsBinDir(Context context) {
        return context.getDir("original_resource", Context.MODE_PRIVATE).getAbsolutePath() + "/assets/bin/";
    }

    public static String getOriginalLibDir(Context context, String abi) {
        return context.getDir("original_resource", Context.MODE_PRIVATE).getAbsolutePath() + "/lib/" + abi + "/";
    }

    public static String getAssetPatchLibPath(Context context, String abi) {
        return context.getDir("assest_patch", Context.MODE_PRIVATE).getPath() + "/" + AppUtils.getPackageNameOf(context) + "-1/lib/" + abi;
    }
}
