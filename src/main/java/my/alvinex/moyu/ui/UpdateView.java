/*
 * Drives the update screen of the hosting activity through one lazily created instance. init must
 * run first with an Activity, since it looks up every view by name and all show methods
 * dereference those views. Windows for loading progress, the update prompt, the restart prompt and
 * errors are toggled and animated here, while their buttons hand control back to HotUpdateMgr by
 * message code. Progress from several concurrent downloads is serialized through pendingIds and
 * currentId, and the error button reruns whichever step UpdateConfig.updateState names as failed.
 */
package my.alvinex.moyu.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.commonlib.R;

import java.util.LinkedList;
import java.util.List;

import my.alvinex.moyu.data.version.ApkVersionManager;
import my.alvinex.moyu.def.LoadCounter;
import my.alvinex.moyu.def.UpdateConfig;
import my.alvinex.moyu.def.Values;
import my.alvinex.moyu.define.CSUpdateState;
import my.alvinex.moyu.update.HotUpdateMgr;
import my.alvinex.moyu.update.manager.ApkInstaller;
import my.alvinex.moyu.update.manager.DexUpdater;
import my.alvinex.moyu.update.manager.GameResUnzipManager;
import my.alvinex.moyu.update.manager.ResourceUpdater;
import my.alvinex.moyu.update.manager.SoLibUpdater;
import my.alvinex.moyu.update.manager.SpecialResUpdater;
import my.alvinex.moyu.update.manager.locator.ComponentLocator;
import my.alvinex.moyu.utility.AppUtils;
import my.alvinex.moyu.utility.FileUtils;
import my.alvinex.moyu.utility.Logger;
import my.alvinex.moyu.utility.download.ThreadTracker;

/**
 * 热更的显示界面
 */
public class UpdateView {

    /**
     * 错误处理类型
     */
    private static final int TYPE_ERROR_USER_INFO = 0;


    /**
     * Set by init and cast there to Activity, so a context that is not an Activity throws
     * ClassCastException.
     */
    Context context;
    /**
     * Handler passed to init; showLogoAnimation sends it message 12.
     */
    Handler handler;
    Activity activity;

    // start activty
    public RelativeLayout mainWnd;

    // update loading
    public RelativeLayout updateLoadingWnd;
    public ProgressBar progressBar;
    public TextView progressLabel;
    public TextView descLabel;


    public ImageView loadingRotate;

    // update tip
    public RelativeLayout updateTipWnd;
    public Button updateButton;
    public TextView updateDescLabel;

    // restart tip
    public RelativeLayout restartTipWnd;
    public Button restartButton;
    public Button restartLaterButton;


    // error tip
    public RelativeLayout errorTipWnd;
    public TextView errorCodeLabel;
    public TextView errorDescLabel;
    public Button errorButton;

    // logo
    public ImageView logoView;

    /**
     * Last value from getErrorAction, which decides what the error button does.
     */
    private int errorAction;
    /**
     * Download ids in arrival order. The head is the id whose progress is on screen; the others
     * wait silently.
     */
    private List<Integer> pendingIds = new LinkedList<>();
    /**
     * Id shown by the bar. -1 or 0 means none, and updateProgress treats any value at or below 0
     * as free.
     */
    private Integer currentId = -1;

    /**
     * Created on the first getInstance call, with no locking.
     */
    private static UpdateView instance = null;

    /**
     * Hides the error window, then restarts the failed step chosen by UpdateConfig.updateState.
     * Tracked threads are interrupted and the progress queue is reset first, so the rerun step
     * reports into an empty queue and takes the bar at once.
     */
    private void retryAfterError() {
        errorTipWnd.setVisibility(View.INVISIBLE);
        AppUtils.init();

        ApkVersionManager apkVersionMgr = HotUpdateMgr.getInstance().apkVersionManager;
        // Without a version manager there is nothing to retry: the error window stays hidden and
        // no step runs.
        if (apkVersionMgr == null) return;
        ThreadTracker.interruptAll();
        resetProgress();
        if (UpdateConfig.updateState == CSUpdateState.UpdateState.Versoin_Download_Failed) {
            Logger.error("配置文件下载失败，重新下载");
            // Failure while fetching the version config: fetch it again from the start.
            apkVersionMgr.refreshServerConfig();
        } else if (UpdateConfig.updateState == CSUpdateState.UpdateState.sourceAPK_Unzip_Failed) {
            // 原包资源解压失败，重新解压
            ComponentLocator.get(ResourceUpdater.class).unzipOriginalApk(apkVersionMgr.serverConfig.needUpdate);
        } else if (UpdateConfig.updateState == CSUpdateState.UpdateState.so_Load_Failed) {
            // so包加载失败
            ComponentLocator.get(SoLibUpdater.class).checkSoVersion();
        } else if (UpdateConfig.updateState == CSUpdateState.UpdateState.androidAssest_failed) {
            // android asset包更新失败
            ComponentLocator.get(ResourceUpdater.class).prepare();
        } else if (UpdateConfig.updateState == CSUpdateState.UpdateState.dex_Load_Failed) {
            // dex包加载失败
            ComponentLocator.get(DexUpdater.class).prepare();
        } else if (UpdateConfig.updateState == CSUpdateState.UpdateState.NecessaryRes_Load_Failed) {
            // 必要资源加载失败
            ComponentLocator.get(SpecialResUpdater.class).recheckSpecialRes();
        } else if (UpdateConfig.updateState == CSUpdateState.UpdateState.apkInstallFailed) {
            // apk 安装失败
            ComponentLocator.get(ApkInstaller.class).installApk();
        } else if (UpdateConfig.updateState == CSUpdateState.UpdateState.unzip_reszip_failed) {
            // 资源包解压失败
            ComponentLocator.get(GameResUnzipManager.class).startUnzipAll();
        } else {
            // States with no retry path, including a null updateState, end the process.
            System.exit(0);
        }
    }

    public static UpdateView getInstance() {
        if (instance == null) {
            instance = new UpdateView();
        }
        return instance;
    }

    /**
     * 设置下载的进度
     */
    public void updateProgress(int id, int progress, String desc) {
        if (progress == 100) {
            showProgressWithDesc(progress, desc);

            if (pendingIds.contains(id)) {
                pendingIds.remove(Integer.valueOf(id));

                if (pendingIds.size() > 0) {

                    currentId = pendingIds.get(0);
                } else {
                    currentId = -1;
                }
            }
        } else if (currentId == id) {
            showProgressWithDesc(progress, desc);
        } else if (!pendingIds.contains(id)) {
            pendingIds.add(id);

            if (currentId <= 0) {
                currentId = id;
                showProgressWithDesc(progress, desc);
            }
        }
    }


    /**
     * Clears the endless rotation started by startLoadingRotate, then hides the spinner.
     */
    public void hideLoadingRotate() {
        loadingRotate.clearAnimation();
        loadingRotate.setVisibility(View.INVISIBLE);
    }

    /**
     * Swaps the logo for the main window; the spinner starts only if the gates in
     * startLoadingRotate allow it.
     */
    public void showMainWnd() {
        logoView.setVisibility(View.INVISIBLE);
        mainWnd.setVisibility(View.VISIBLE);
        startLoadingRotate();
    }

    /**
     * Hides every window including the error tip; logoView is left as it is.
     */
    public void hideAllWnds() {
        mainWnd.setVisibility(View.INVISIBLE);
        updateTipWnd.setVisibility(View.INVISIBLE);
        updateLoadingWnd.setVisibility(View.INVISIBLE);
        loadingRotate.setVisibility(View.INVISIBLE);
        restartTipWnd.setVisibility(View.INVISIBLE);
        errorTipWnd.setVisibility(View.INVISIBLE);
    }

    /**
     * Scales the logo to zero instead of hiding it, so its visibility stays as set. The error
     * window is not touched here.
     */
    public void hideAllButLogo() {
        logoView.setScaleX(0);
        logoView.setScaleY(0);
        mainWnd.setVisibility(View.INVISIBLE);
        updateTipWnd.setVisibility(View.INVISIBLE);
        updateLoadingWnd.setVisibility(View.INVISIBLE);
        loadingRotate.setVisibility(View.INVISIBLE);
        restartTipWnd.setVisibility(View.INVISIBLE);
    }

    /*
     * 初始化资源
     */
    public void init(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

        activity = (Activity) context;

        logoView = activity.findViewById(Values.getResourceId(context, "moyulogo", Values.ValueType.id));
        mainWnd = activity.findViewById(Values.getResourceId(context, "FirstActivityWnd", Values.ValueType.id));
        updateLoadingWnd = activity.findViewById(Values.getResourceId(context, "updateloadingWnd", Values.ValueType.id));
        progressBar = activity.findViewById(Values.getResourceId(context, "downProgressBar", Values.ValueType.id));
        progressLabel = activity.findViewById(Values.getResourceId(context, "downProgressLabel", Values.ValueType.id));
        descLabel = activity.findViewById(Values.getResourceId(context, "downDescLabel", Values.ValueType.id));

        loadingRotate = activity.findViewById(Values.getResourceId(context, "loading_rotate", Values.ValueType.id));

        updateTipWnd = activity.findViewById(Values.getResourceId(context, "updateTipWnd", Values.ValueType.id));
        restartTipWnd = activity.findViewById(Values.getResourceId(context, "restartTipWnd", Values.ValueType.id));
        restartButton = activity.findViewById(Values.getResourceId(context, "btnrestart", Values.ValueType.id));
        restartLaterButton = activity.findViewById(Values.getResourceId(context, "btnrestartlater", Values.ValueType.id));

        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends the current process at once.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        restartLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Restart later: hands control to HotUpdateMgr as message 18.
                HotUpdateMgr.getInstance().SendMessage(18);
            }
        });

        updateDescLabel = activity.findViewById(Values.getResourceId(context, "updateDesc", Values.ValueType.id));

        errorTipWnd = activity.findViewById(Values.getResourceId(context, "errorTipWnd", Values.ValueType.id));
        errorCodeLabel = activity.findViewById(Values.getResourceId(context, "errorTip_code", Values.ValueType.id));
        errorDescLabel = activity.findViewById(Values.getResourceId(context, "errorTip_desc", Values.ValueType.id));
        errorButton = activity.findViewById(Values.getResourceId(context, "errorTip_btn", Values.ValueType.id));

        updateButton = activity.findViewById(Values.getResourceId(context, "btnupdate", Values.ValueType.id));
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepting the update prompt is sent to HotUpdateMgr as message 27.
                HotUpdateMgr.getInstance().SendMessage(27);
            }
        });

        hideAllWnds();
    }

    /**
     * Shows a dialog that cannot be cancelled and whose only button exits the process. Both
     * strings are looked up by name; if one is missing, getString throws, the exception is
     * swallowed and no dialog appears.
     */
    public void showExitDialog() {
        try {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
            builder.setMessage(context.getString(context.getResources().getIdentifier("config_file_no_exit", "string", context.getPackageName()))).setPositiveButton(context.getString(context.getResources().getIdentifier("confirm", "string", context.getPackageName())),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            System.exit(0);
                        }
                    });

            Dialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Zeroes the bar and shows the loading window. The empty description leaves the old text,
     * since setDescText ignores empty strings. currentId ends at 0, so the next reporting id takes
     * the bar.
     */
    void resetProgress() {
        showProgressWithDesc(0, "");
        pendingIds.clear();
        currentId = 0;
    }

    /**
     * 初始化菊花开始转动
     */
    public void startLoadingRotate() {
        if (!UpdateConfig.loadingShown) return;
        if (LoadCounter.pendingHttpStatus > 0) return;
        loadingRotate.setVisibility(View.VISIBLE);
        //动画
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        //动画的设置
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        //启动动画
        loadingRotate.startAnimation(rotateAnimation);
    }

    /**
     * Fades the logo in over 3 s. Then, 4000 ms after the call, it sends message 12 to the handler
     * from init, one second after the fade ends. The local Handler binds to the calling thread's
     * Looper, so the call must come from a thread that has one.
     */
    public void showLogoAnimation() {
        logoView.setVisibility(View.VISIBLE);
        //透明效果
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(alphaAnimation);
        set.setDuration(3 * 1000);
        logoView.startAnimation(set);
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(12);
            }
        }, 1000 * 3 + 1000);
    }


    /**
     * 更改状态改变进度
     *
     * @param progress 进度
     */
    public void setProgress(int progress) {
        // Values above 100 are ignored and leave the bar as it was: 42 shows as "42%", while 150
        // changes nothing. No lower bound is applied.
        if( progress <= 100 )  {
            progressBar.setProgress(progress);
            progressLabel.setText(progress + "%");
        }
    }

    /**
     * Used by every progress path; showUpdateLoading runs first so the values land in a visible
     * window.
     */
    public void showProgressWithDesc(int progress, String desc) {
        showUpdateLoading();
        setProgress(progress);
        setDescText(desc);
    }

    /**
     * Picks a message resource from the error code's group, defaulting to the generic error_tips
     * text for unknown codes.
     */
    public String getErrorMessage(int errorCode, String subErrorInfo) {
        int resID = R.string.error_tips;
        switch (errorCode) {
            case 2001:
            case 3002:
            case 3003:
            case 4002:
            case 4003:
            case 5002:
            case 5003:
            case 6002:
            case 6003:
                // Storage or IO codes: less than 10 available memory from FileUtils shows the
                // low-memory text, otherwise the unknown IO text. The amount is read twice, once
                // for the log and once for the test.
                Logger.error("内存剩余：" + FileUtils.getAvailableMemory(context));
                if (FileUtils.getAvailableMemory(context) < 10) {
                    resID = R.string.LOW_MEMORY;
                } else {
                    resID = R.string.UNKNOWN_IO_ERROR;
                }
                break;
            case 1003:
            case 3005:
            case 4004:
            case 5005:
            case 6004:
                resID = R.string.COMMON_NET_ERROR;
                break;
            case 3006:
            case 4005:
            case 5006:
            case 6005:
                // 附带详细错误信息
                return context.getResources().getString(resID) + "\n" + subErrorInfo;
            case 7001:
                resID = R.string.NEWAPK_NONEXIST;
                break;
            case 7002:
                resID = R.string.NEWAPK_INVALID;
                break;
            default:
                break;
        }
        return context.getResources().getString(resID);
    }

    /**
     * Returns TYPE_ERROR_USER_INFO for every code, so showError always wires the error button to
     * retryAfterError.
     */
    public int getErrorAction(int errorCode) {
        return TYPE_ERROR_USER_INFO;
    }


    /**
     * 显示更新重启提示
     */
    public void showRestartTip(boolean forceRestart) {
        if (restartTipWnd == null) {
            Log.e("Android", "界面未加载");
        }
        loadingRotate.setVisibility(View.INVISIBLE);
        restartTipWnd.setVisibility(View.VISIBLE);
        restartLaterButton.setVisibility(!forceRestart ? View.VISIBLE : View.INVISIBLE);
        if (forceRestart) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) restartButton.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            restartButton.setLayoutParams(params);
        }

        //缩放效果
        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        //透明效果
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        set.setDuration(300);
        restartTipWnd.startAnimation(set);
    }

    /**
     * 显示dll更新提示
     */
    public void showDllUpdateTip(float size) {
        Logger.debug("提示dll更新");
        if (loadingRotate == null) {
            Log.e("Android", "界面未加载");
        }
        loadingRotate.setVisibility(View.INVISIBLE);
        updateTipWnd.setVisibility(View.VISIBLE);
        // Appends the size to whatever the label already holds, so every call adds another suffix.
        // Example: text "Update" and 12.5 give "Update(12.50MB)".
        updateDescLabel.setText(String.format("%s(%.2fMB)", updateDescLabel.getText(), size));
        //缩放效果
        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        //透明效果
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        set.setDuration(300);
        updateTipWnd.startAnimation(set);
    }

    /**
     * 错误展示
     */
    public void showError(int errorCode, Object subErrorInfo) {
        // 错误提示
        if (errorTipWnd.getVisibility() == View.VISIBLE) {
            return;
        }
        this.hideLoadingRotate();
        errorTipWnd.setVisibility(View.VISIBLE);
        if (subErrorInfo == null) {
            errorDescLabel.setText(getErrorMessage(errorCode, null));
        } else {
            errorDescLabel.setText(getErrorMessage(errorCode, subErrorInfo.toString()));
        }
        // Example: code 3005 renders as the error_code text followed by " (3005)".
        errorCodeLabel.setText(String.format("%s (%d)", context.getResources().getString(R.string.error_code), errorCode));

        errorAction = getErrorAction(errorCode);
        if (errorAction == TYPE_ERROR_USER_INFO) {
            errorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    retryAfterError();
                }
            });
        } else {
            errorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.exit(0);
                }
            });
        }

        //缩放效果
        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        //透明效果
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        set.setDuration(300);
        errorTipWnd.startAnimation(set);
    }

    /**
     * 显示更新信息
     */
    public void setDescText(String text) {
        if (descLabel == null) return;
        if (text == null || text.isEmpty()) return;
        descLabel.setText(text);
    }

    /**
     * Acts only on the change to visible, when it hides the spinner and the update prompt;
     * repeated calls do nothing.
     */
    public void showUpdateLoading() {
        if (updateLoadingWnd.getVisibility() != View.VISIBLE) {
            Logger.debug("显示加载界面");
            loadingRotate.setVisibility(View.INVISIBLE);
            updateTipWnd.setVisibility(View.INVISIBLE);
            updateLoadingWnd.setVisibility(View.VISIBLE);
        }
    }
}
