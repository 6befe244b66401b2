/*
 * Updates the app's asset resources in three stages: download a resource archive, pack the
 * resource directory into an asset patch APK, and add that APK to the asset search path. The
 * downloader writes into the original resource directory. When it completes, mergeApk zips that
 * directory; on success the new assets version is recorded, loadAssetPatch runs and message 20 is
 * sent. unzipOriginalApk separately extracts the installed APK into the same directory, except for
 * three archives, and reports with messages 22 or 23. init must set the context before any of
 * this.
 */
package my.alvinex.moyu.update.manager;

import android.content.Context;

import com.example.commonlib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import my.alvinex.moyu.def.PatchPaths;
import my.alvinex.moyu.def.UpdateConfig;
import my.alvinex.moyu.define.CSUpdateState.UpdateState;
import my.alvinex.moyu.ui.UpdateView;
import my.alvinex.moyu.update.HotUpdateMgr;
import my.alvinex.moyu.update.UpdateBootstrap;
import my.alvinex.moyu.update.loader.AssetPathInjector;
import my.alvinex.moyu.update.manager.locator.ComponentLocator;
import my.alvinex.moyu.utility.AppUtils;
import my.alvinex.moyu.utility.FileUtils;
import my.alvinex.moyu.utility.Logger;
import my.alvinex.moyu.utility.download.FileDownloadListener;
import my.alvinex.moyu.utility.download.ExtractListener;
import my.alvinex.moyu.utility.download.FileDownloader;
import my.alvinex.moyu.utility.download.ThreadTracker;
import my.alvinex.moyu.utility.download.Unzipper;
import my.alvinex.moyu.utility.download.ZipListener;
import my.alvinex.moyu.utility.download.ZipTask;

public class ResourceUpdater extends ComponentLocator
{

    /**
     * URL and target version stored by beginUpdate; the version is written to the record only
     * after the APK is built.
     */
    public String downloadUrl;
    public String version;
    private boolean showProgress = false;

    public void beginUpdate(String url,String targetVersion,boolean show)
    {
        downloadUrl= url;
        version = targetVersion;
        showProgress = show;
        prepare();
    }
    public void prepare()
    {
        // Anything but -1 means the recorded assets are already current, so message 20 is sent at
        // once.
        if (AppUtils.compareVersions(UpdateBootstrap.versionManager.assetsInfo.version, version) != -1)
        {
            HotUpdateMgr.getInstance().SendMessage(20);
            return;
        }
        else
        {
            //清空目录后下载资源压缩包，再合并生成assetpatch apk
        	FileUtils.delete(new File(PatchPaths.getOriginalAssetsBinDir(context)), true);
        	downloadHotRes(null);
        }
            
           
    }

	void mergeApk() {
		Logger.debug("开始合并生成APK");
		// Zips the whole original resource directory, including whatever unzipOriginalApk
		// extracted there, into the asset patch APK path.
		final Thread zipTask = new ZipTask(new File(PatchPaths.getOriginalResourceDir(context)),
				PatchPaths.getAssetPatchApkPath(context), new ZipListener() {

					@Override
					public void onProgress(int current, int total) {
						if (showProgress) 
						AppUtils.sendProgressMessage(context,60,current,total,R.string.soft_update_zipapk);	
					}

					@Override
					public void onSuccess() {
						Logger.debug("apk生成完成");
						if (showProgress) 
						AppUtils.sendProgressMessage(context,60,1,1,R.string.soft_update_zipapkfinish);
						
						// The version is saved before loadAssetPatch because that method compares
						// the app version against this recorded value to decide whether to load.
						UpdateBootstrap.versionManager.assetsInfo.version = version;
						UpdateBootstrap.versionManager.saveIfAllUnchanged();									
						
						loadAssetPatch();
						HotUpdateMgr.getInstance().SendMessage(20);
					}

					@Override				
					public void onFailure() {
						// Sends error 3004 without changing updateState.
						AppUtils.sendUpdateMessage(3004, null);
					}
				});
				
				ThreadTracker.track(zipTask);
				zipTask.start();
		
	}


    public void init(Context context)
    {
        this.context = context;
        Logger.debug("AssestEngine");
    }

    public void loadAssetPatch()
    {

		// 检查依赖包是否需要加载
		Logger.debug("加载AssestPatcher");
		// Loads only when the app version is lower than the recorded assets version and the APK
		// exists. For example, app "2.0" with assets "2.1" loads it.
		if (AppUtils.compareVersions(AppUtils.getVersionName(context),
				UpdateBootstrap.versionManager.assetsInfo.version) == -1) {
			File extractedAssetApk = new File(PatchPaths.getAssetPatchApkPath(context));
			if (extractedAssetApk.exists()) {
				// 添加assetpatch到资源加载路径
				try {
					// prepare runs before addAssetPath. Any failure is logged and swallowed, so
					// startup continues without the patch.
					AssetPathInjector.prepare(context);
					AssetPathInjector.addAssetPath(context, extractedAssetApk.getAbsolutePath());

				} catch (Throwable e) {
					Logger.error(e.getMessage());
				}
			}
		}
    }
    
   public void unzipOriginalApk(final boolean withProgress)
    {
        // When no extraction is needed, message 22 is still sent so the flow continues.
        if (!HotUpdateMgr.getInstance().apkVersionManager.needsAssetUnzip())
        {
        	HotUpdateMgr.getInstance().SendMessage(22);
            return;
        }
        Logger.debug("UNZIPAPK进行解压原始资源APK " + UpdateBootstrap.sourceDir);
        try
        {
        if (withProgress) 
        	UpdateView.getInstance().showUpdateLoading();
        	// Opening the source APK here is what can raise FileNotFoundException, which is
        	// reported as 2002 below before any thread starts.
        	FileInputStream fs = new FileInputStream(new File(UpdateBootstrap.sourceDir));

            final Unzipper resourceExtractTask = new Unzipper(UpdateBootstrap.sourceDir, PatchPaths.getOriginalResourceDir(context), new ExtractListener()
            {

                @Override
                public void onProgress(int current, int total)
                {
                	if (withProgress) 
                		{
                		AppUtils.sendProgressMessage(context,50, current, total,R.string.soft_update_unzipapk);
                		}
                   
                }

                @Override
                public void onFinish()
                {
                    Logger.debug("UNZIPAPK完成原始apk的解压到:" + PatchPaths.getOriginalResourceDir(context));
                    if (withProgress) 
                   	 AppUtils.sendProgressMessage(context,50,1,1,R.string.soft_update_unzipapkfinish);
                    // Marks extraction done and copies the server APK version into the local
                    // config, then saves it before signalling 22.
                    HotUpdateMgr.getInstance().apkVersionManager.localConfig.originalApkUnziped=true;
                    
                    HotUpdateMgr.getInstance().apkVersionManager.localConfig.apkVersion=HotUpdateMgr.getInstance().apkVersionManager.serverConfig.apkVersion;
                    HotUpdateMgr.getInstance().apkVersionManager.saveLocalConfig();
                    
                    HotUpdateMgr.getInstance().SendMessage(22);
                }

                @Override
                public void onFailure(Exception ex)
                {
                    UpdateConfig.updateState = UpdateState.sourceAPK_Unzip_Failed;
                    AppUtils.sendUpdateMessage(2001,null);
                }
                
                @Override
                public void onInvalidSource()
                {
                    UpdateConfig.updateState = UpdateState.sourceAPK_Unzip_Failed;
                    AppUtils.sendUpdateMessage(2001, null);
                    // An invalid source reports 2001 like a failure, but also sends message 23.
                    HotUpdateMgr.getInstance().SendMessage(23);
                }
            });
            // Archives with these names are not extracted from the source APK.
            ArrayList<String> excludeList = new ArrayList<String>();
            excludeList.add("First.zip");
            excludeList.add("Second.zip");
            excludeList.add("SpecialRes.zip");
            resourceExtractTask.setExcludeNames(excludeList);
           
            ThreadTracker.track(resourceExtractTask);
            resourceExtractTask.start();
        }
        catch (FileNotFoundException e)
        {
            AppUtils.sendUpdateMessage(2002,null);
            Logger.exception("原始apk未找到", e);
        }

    }

   
    void downloadHotRes(final List<String> checkRequest) {

		// Downloads into the same directory that mergeApk later zips.
		final String resDir = PatchPaths.getOriginalResourceDir(context);
		if (showProgress) 
			UpdateView.getInstance().showUpdateLoading();
		if (showProgress) 
			AppUtils.sendProgressMessage(context,40,0,1,R.string.soft_update_res);
		final Thread downloadTask = new FileDownloader(downloadUrl, resDir,
				new FileDownloadListener() {
			
					@Override
					public void onProgress(int current, int total) {
						if (showProgress) 
							AppUtils.sendProgressMessage(context,40, current, total,R.string.soft_update_res);						
					}

					@Override
					public void onComplete() {
						
						Logger.debug("unZip  HotRes.zip下载并解压完毕");
						if (showProgress) 
						AppUtils.sendProgressMessage(context,40,1,1,R.string.soft_update_res);
						mergeApk();
					}

					@Override
					public void onHttpError(int errorCode) {
						UpdateConfig.updateState = UpdateState.androidAssest_failed;
						// HTTP codes are offset; for example, 500 becomes 3001500.
						AppUtils.sendUpdateMessage( 3001000 + errorCode, null);
					}


					@Override
					public void onError(Exception ex) {
						UpdateConfig.updateState = UpdateState.androidAssest_failed;
						AppUtils.sendStatusText(ex.getMessage());
						Logger.error("TOAST：：："+ex.getMessage());
						// Network-level failures report 3005; any other exception reports 3002.
						if(ex instanceof SocketException || ex instanceof UnknownHostException || (ex instanceof ProtocolException))
							AppUtils.sendUpdateMessage(3005, null);
						else
							AppUtils.sendUpdateMessage( 3002, null);					
					}

		@Override
		public void onLengthMismatch(String detail) {
			UpdateConfig.updateState = UpdateState.androidAssest_failed;
			Logger.error("hotRes压缩包文件校验失败" + detail);
			// A length check failure reports 3006 along with the detail text.
			AppUtils.sendUpdateMessage( 3006, detail);
		}
				});
				
				ThreadTracker.track(downloadTask);
				downloadTask.start();
		    }

	
}
