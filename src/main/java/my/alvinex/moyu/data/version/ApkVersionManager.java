/*
 * Loads and saves the local package and asset version record and fetches the server version file
 * to decide which kind of update to run. checkServerVersion is the entry point: it records the
 * running app version, reloads the local record, then starts a download whose callback runs
 * parseServerConfig. Only after that parse succeeds is serverConfig set, and the needs* checks and
 * push* installers read it. State is shared through the static fields of UpdateConfig, and the
 * outcome is reported through HotUpdateMgr messages: 2 on success, 3 on failure.
 */
package my.alvinex.moyu.data.version;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import my.alvinex.moyu.codec.ConfigCodec;
import my.alvinex.moyu.data.version.file.VersionFileBase;
import my.alvinex.moyu.data.version.file.VersionInfo;
import my.alvinex.moyu.define.CSUpdateState.UpdateState;
import my.alvinex.moyu.def.LoadCounter;
import my.alvinex.moyu.def.UpdateConfig;
import my.alvinex.moyu.ui.UpdateView;
import my.alvinex.moyu.update.HotUpdateMgr;
import my.alvinex.moyu.update.UpdateBootstrap;
import my.alvinex.moyu.update.manager.ApkInstaller;
import my.alvinex.moyu.update.manager.locator.ComponentLocator;
import my.alvinex.moyu.utility.AppUtils;
import my.alvinex.moyu.utility.FileUtils;
import my.alvinex.moyu.utility.Logger;
import my.alvinex.moyu.utility.download.DownloadListener;
import my.alvinex.moyu.utility.download.DownloadTask;
import my.alvinex.moyu.utility.download.ThreadTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apk版本号管理
 *
 */
public class ApkVersionManager extends VersionFileBase {

    /**
     * Last URL passed to checkServerVersion, reused by refreshServerConfig; null until that first
     * call.
     */
    String serverUrl;
    /**
     * Holds what UpdateBootstrap.getUpdateSize returns for serverConfig; stays 0 until a server
     * file parses.
     */
    public int updateSize = 0;

    public VersionInfo localConfig;
    /**
     * Null until parseServerConfig succeeds, so needsAssetUnzip, needsFullUpdate and the other
     * server comparisons must run after it.
     */
    public VersionInfo serverConfig;

    public ApkVersionManager(Context c) {
        // The record is VersionFile.json in the version folder under the external data directory.
        super(c,"VersionFile.json", AppUtils.getExternalDataDirPath(c)+"/version/");
    }

    @Override
    public void loadVersion() {
        JSONObject json = new JSONObject();
        if (versionFile.exists()) {
            json = FileUtils.readJsonFile(versionFile);
            try {
                localConfig = new VersionInfo(json);
            } catch (JSONException e) {
                Logger.exception("读取配置文件:" + versionFile.getPath() +"异常", e);
                initDefaultConfig();
            }
            String versionName = AppUtils.getVersionName(context);
            // If the installed app is newer than the stored asset version, the record is raised in
            // memory only. For example, app 1.3.0 over stored 1.2.0 gives 1.3.0; nothing is saved
            // here.
            if (AppUtils.compareVersions(versionName, localConfig.androidAssetVersion) == 1) {
				localConfig.androidAssetVersion = versionName;
			}
        }
        else {
            Logger.debug("没有找到配置文件:"+versionFile.getPath()+"将进行初始化设置");
            initDefaultConfig();
        }

    }

    void reloadLocalConfig()
    {
		if (versionFile.exists()) {
			JSONObject json = FileUtils.readJsonFile(versionFile);
            try {
                localConfig = new VersionInfo(json);
            } catch (JSONException e) {
                Logger.exception(versionFile.getAbsolutePath()+"转换json异常", e);
            }
			String versionName = AppUtils.getVersionName(context);
			if (AppUtils.compareVersions(versionName, localConfig.androidAssetVersion) == 1) {
				localConfig.androidAssetVersion = versionName;
			}
		} else {
			initDefaultConfig();
		}
        
        // Runs after the record is loaded because it compares against localConfig.apkVersion.
        checkOverwriteInstall();
    }
    
    
    
    void startDownload(String url) {
         {
            // A null URL stops the flow with the exit dialog, and no download thread is created.
            if (url == null) { //下载地址为空，提示用户终止程序
                UpdateView.getInstance().showExitDialog();
                return;
            }

            Thread thread = new DownloadTask( url, new DownloadListener() {
                @Override
                public void onException(Exception e) {
                    UpdateConfig.updateState = UpdateState.Versoin_Download_Failed;
                    AppUtils.sendStatusText(e.getMessage());
                    Logger.error("TOAST：：："+e.getMessage());
                    // Socket, unknown-host and protocol errors are reported as 1003; any other
                    // exception is reported as 1001.
                    if(e instanceof SocketException || e instanceof UnknownHostException || e instanceof ProtocolException ) {
                        AppUtils.sendUpdateMessage(1003,null);
                    }
                    else {
                        AppUtils.sendUpdateMessage(1001,null);
                    }      
                    HotUpdateMgr.getInstance().SendMessage(3);
                }

                @Override
                public void onDataReceived(InputStream is) {
                    // parseServerConfig closes this stream itself.
                    parseServerConfig(is);
                }

                @Override
                public void onHttpError(int statusCode) {
                    UpdateConfig.updateState = UpdateState.Versoin_Download_Failed;

                    // Before the loading screen is shown, the status code is only stored in
                    // LoadCounter.pendingHttpStatus. Afterwards it is sent offset by 1001000, so a 404
                    // becomes 1001404.
                    if(!UpdateConfig.loadingShown) {
                        LoadCounter.pendingHttpStatus = statusCode;
                    }
                    else {
                        AppUtils.sendUpdateMessage(1001000+statusCode, null);
                    }

                    HotUpdateMgr.getInstance().SendMessage(3);
                }
            } );

            // The thread is registered with ThreadTracker before it starts.
            ThreadTracker.track(thread);
            thread.start();
        }
    }

    public void refreshServerConfig(){
        checkServerVersion(serverUrl);
    }

    public void checkServerVersion(String url) {
        // 将服务器配置文件地址暂时保存
        serverUrl = url;

        // currentVersion must be set before reloadLocalConfig, because checkOverwriteInstall and
        // initDefaultConfig read it.
        UpdateConfig.updateState = UpdateState.Version_Loading;
        UpdateConfig.currentVersion = AppUtils.getVersionName(context);
        UpdateConfig.apkVersionName = UpdateConfig.currentVersion;

       
        //从本地版本信息文件检查包体版本
        reloadLocalConfig();
        //从服务器检查最新包体信息
        startDownload(url);
    }

    public void parseServerConfig(InputStream is) {

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            // 解密后的json文件存到了全局变量serverConfigData里面
            UpdateConfig.serverConfigData = ConfigCodec.decode(FileUtils.readAll(reader));
            try {
                JSONObject content = new JSONObject(UpdateConfig.serverConfigData);
                JSONArray versionList = content.getJSONArray("VersionList");

                //拆包配置项
                try {
                    // The same text is parsed again to read IsSpecialLoad. If the key is missing
                    // or not an int, specialLoad falls back to 0 without failing the whole parse.
                    JSONObject optionals = new JSONObject(UpdateConfig.serverConfigData);
                    UpdateConfig.specialLoad = optionals.getInt("IsSpecialLoad");
                } catch (JSONException e1) {
                    UpdateConfig.specialLoad = 0;
                }

                // JSONException thrown from selectVersionConfig through sneakyThrow still lands in
                // the catch below.
                JSONObject versionItem = selectVersionConfig(UpdateConfig.currentVersion, versionList);
                if (versionItem == null) {
                    throw new JSONException("版本列表中没有" + UpdateConfig.currentVersion + "或default");
                }
                serverConfig = new VersionInfo(versionItem);
                updateSize = UpdateBootstrap.getUpdateSize(serverConfig);

                HotUpdateMgr.getInstance().SendMessage(2);
            } catch (JSONException | RuntimeException e) {
                Logger.exception("服务器配置文件加载错误,请检查配置文件格式与内容", e);

                // Before the loading screen is shown, only the state is marked; afterwards message
                // 1002 is sent. Either way message 3 follows.
                if(!UpdateConfig.loadingShown) {    //版本加载在闪屏之前
                    UpdateConfig.updateState = UpdateState.Versoin_Parse_Failed;
                }
                else {  //已经显示loading界面
                    AppUtils.sendUpdateMessage(1002, null);
                }

                HotUpdateMgr.getInstance().SendMessage(3);
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                        reader = null;
                    }
                } catch (IOException e) {
                    Logger.exception("加载服务器配置文件，关闭缓冲区异常", e);
                }

                try {
                    if (is != null) {
                        is.close();
                        is = null;
                    }
                } catch (IOException e) {
                    Logger.exception("加载服务器配置文件，关闭输入流常", e);
                }
            }
        } catch (Exception e1) {
            Logger.exception("加载服务器配置文件异常", e1);
        }
    }

    public void initDefaultConfig() {
        localConfig = new VersionInfo();
        // Both the apk and asset versions start at UpdateConfig.currentVersion, and the special
        // resource version starts at "0". The record is written to disk at once.
        localConfig.androidAssetVersion = localConfig.apkVersion = UpdateConfig.currentVersion;
        localConfig.specialResVersion = "0";

        UpdateConfig.firstLaunch = true;
        saveLocalConfig();
    }
    
    
    public void checkOverwriteInstall(){
        Logger.debug("检查是否覆盖安装   当前apk版本为"+UpdateConfig.currentVersion+"   本地apk版本:"+localConfig.apkVersion);
		//如果是覆盖安装，更新UpdateConfig.overwriteInstall为true
		if(AppUtils.compareVersions(UpdateConfig.currentVersion, localConfig.apkVersion) == 1){
			UpdateConfig.overwriteInstall = true;
		}
	}

    public boolean needsAssetUnzip() {
        Logger.debug("UNZIPAPK检查是否解压原始apk资源   本地assets版本为"+localConfig.androidAssetVersion+"   最新assets版本:"+serverConfig.androidAssetVersion);
        // True only when the local asset version is older than the server's and either overwriteInstall is
        // set or the original apk assets have not been unpacked yet.
        return AppUtils.compareVersions(
                localConfig.androidAssetVersion, serverConfig.androidAssetVersion) == -1 
                && (UpdateConfig.overwriteInstall || !localConfig.originalApkUnziped);
    }

    //在versionList选出匹配的版本
    public JSONObject selectVersionConfig(String selectedVersion, JSONArray versionList) {
        if (versionList == null) {
            return null;
        }

        // Entries are keyed by their version string, so a later entry with the same version
        // replaces an earlier one.
        Map<String, String> map = new HashMap<String, String>();

        try {
            for (int i = 0; i < versionList.length(); i++) {
                JSONObject item = versionList.getJSONObject(i);
                map.put(item.getString("version"), item.toString());  //获取key值为version对应的value值
            }

            JSONObject returnObj = null;
            // An exact match on the version wins. Otherwise the "default" entry is used, and if
            // neither exists the method returns null.
            if (map.containsKey(selectedVersion)) {
                returnObj = new JSONObject(map.get(selectedVersion));
            } 
            else if (map.containsKey("default")) {
                returnObj = new JSONObject(map.get("default"));
            }
            else{
                Log.e("错误","未找到对应配置信息");
            }
            return returnObj;
        } catch (JSONException e) {
            throw ApkVersionManager.<RuntimeException>sneakyThrow(e);
        }
    }

    public boolean needsFullUpdate() {
        Logger.debug("当前apk版本为:"+UpdateConfig.currentVersion+"  服务器apk版本为:"+serverConfig.newVersion);
        
        String clientVersion = UpdateConfig.currentVersion;
        
        String[] params = clientVersion.split("\\.");
        String versionName = clientVersion;

        if( params.length > 3 ) {
            versionName = params[0] + "." + params[1] + "." + params[2];
        }
        
        // Any difference counts, so a server version lower than the client also asks for a full
        // update.
        boolean needUpdate = AppUtils.compareVersions(versionName, serverConfig.newVersion) != 0;
        if (needUpdate) {
            Logger.debug("需要进行更新到服务器版本apk");
        }
        return needUpdate;
    }

    //增量更新小包时apk版本号应该与范围包版本号一致
    public boolean needsIncrementalUpdate() {
        Logger.debug("当前apk版本为:"+UpdateConfig.currentVersion+"  服务器hotapk版本为:"+serverConfig.hotApkVersion);
        
        String clientVersion = UpdateConfig.currentVersion;
        
        String[] params = clientVersion.split("\\.");
        String versionName = clientVersion;
    
        if( params.length > 3 ) {
            versionName = params[0] + "." + params[1] + "." + params[2];
        }

        boolean forceApkUpdate = false;

        // A forced update also requires the device SDK to be at least UpdateConfig.targetSdk and
        // openAndroidUpdate to be enabled on the server.
        if( AppUtils.compareVersions(UpdateBootstrap.versionManager.dexInfo.version, serverConfig.dexVersion) == -1 &&
                Build.VERSION.SDK_INT >= UpdateConfig.targetSdk && serverConfig.openAndroidUpdate ) {
            forceApkUpdate = true;
        }

        // An incremental update is needed when the trimmed client version differs from
        // hotApkVersion, or when the forced condition holds.
        boolean needUpdate = AppUtils.compareVersions(versionName, serverConfig.hotApkVersion) != 0 || forceApkUpdate;

        if (needUpdate) {
            Logger.debug("需要增量更新小APK");
        }
        return needUpdate;
    }

    public int compareSpecialResVersion() {
        Logger.debug("当前特殊资源版本号为:"+localConfig.specialResVersion+" 服务器特殊资源版本号:"+serverConfig.specialResVersion);
        return AppUtils.compareVersions(localConfig.specialResVersion, serverConfig.specialResVersion);
    }

	public void pushApkForceUpdate() {
        // The install target is resUrl, newApk and cdnVersion joined together, then "#" and the
        // server's newVersion.
        String runtimePaht = serverConfig.resUrl + serverConfig.newApk + serverConfig.cdnVersion +  "#" + serverConfig.newVersion;
        Logger.debug("准备进行apk强更,目标为:"+runtimePaht);
		ComponentLocator.get(ApkInstaller.class).install(runtimePaht);
	}
	
	public void pushIncrementalApkUpdate() {
	    // The target is the hot apk URL followed by "#" and its version.
	    String runtimePaht = serverConfig.hotApkUrl + "#" + serverConfig.hotApkVersion;
        Logger.debug("准备进行增量APK更新,目标为:"+runtimePaht);
	    ComponentLocator.get(ApkInstaller.class).install(runtimePaht);
	}
    
    public void saveLocalConfig() {
        JSONObject targetJson = new JSONObject();
        try {
            // apkVersion is always written from the running app version, not from
            // localConfig.apkVersion, so after a save checkOverwriteInstall sees the two as equal.
            targetJson.put("apkVersion", UpdateConfig.currentVersion);
            targetJson.put("androidAssestVersion", localConfig.androidAssetVersion);
            targetJson.put("specialResVersion", localConfig.specialResVersion);
            // If a put fails, the JSON built so far is still written below.
            targetJson.put("unzipcount", localConfig.unzipCount);
            targetJson.put("isOriginalAPKUnziped", localConfig.originalApkUnziped);
        } catch (JSONException e) {
            Logger.exception("本地资源版本配置存储失败", e);
        }

        FileUtils.writeText(targetJson.toString(), versionFile);
    }

    //将受检异常原样抛出，调用方仍按JSONException处理
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, so the original checked exception is thrown
        // unchanged. T is inferred as RuntimeException at the call site, which lets the caller
        // write a throw statement without declaring JSONException.
        throw (T) thrown;
    }
}
