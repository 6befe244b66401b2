/*
 * Locates a named version file in app storage and leaves reading it to subclasses through
 * loadVersion. The two-argument constructor puts the file in the private version_folder directory
 * and loads it at once. The three-argument constructor takes any directory and does not load.
 * getAppVersionName reads the installed package's versionName.
 */
package my.alvinex.moyu.data.version.file;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

import my.alvinex.moyu.utility.Logger;

public abstract class VersionFileBase {

    protected File versionFile;
    //版本文件名
    private String versionFileName = "versionFile";
    //版本文件夹名
    private String versionFolderName = "version_folder";
    protected Context context;

    /**
     * loadVersion runs inside this constructor, so a subclass implementation executes before that
     * subclass's own field initializers and constructor body.
     */
    public VersionFileBase(Context con, String name){
        context = con;
        versionFileName = name;
        File file = con.getDir(versionFolderName, Context.MODE_PRIVATE);
        if(!file.exists()){
            file.mkdirs();
        }
        versionFile = new File(file, versionFileName);
        loadVersion();
    }

    /**
     * @param con             上下文
     * @param name            版本文件名
     * @param uncompreDirPath 版本文件所在目录
     */
    public VersionFileBase(Context con, String name, String uncompreDirPath) {
        context = con;
        versionFileName = name;
        versionFile = new File(uncompreDirPath, versionFileName);
    }

    public abstract void loadVersion();

    public String getAppVersionName() {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.exception("应用内置版本号获取失败",e);
        }
        // Reached only after a failed package lookup, which is logged first.
        return "";
    }
}
