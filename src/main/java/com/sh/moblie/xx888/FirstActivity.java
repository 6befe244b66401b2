/*
 * Launcher screen that gates entry to the game. After the privacy agreement is accepted, it checks
 * a fixed set of runtime permissions and requests the missing ones. Once storage and phone-state
 * access are granted, it reads the channel id and hands off to the hot-update manager with
 * MainActivity as the next screen. Denying either of those two groups sends the user to the system
 * app-details page, and coming back from there re-runs the same checks. It also forwards install
 * results and shows an exit-only failure dialog after a return from the unknown-app sources
 * screen.
 */
package com.sh.moblie.xx888;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.xinxin.game.sdk.utils.XXHttpUtils;
import com.xinxin.gamesdk.XxAPI;
import com.xinxin.gamesdk.callback.AgreementCheckCallBack;

import java.util.LinkedList;
import java.util.List;

import my.alvinex.moyu.FirstActivityBase;
import my.alvinex.moyu.def.UpdateConfig;
import my.alvinex.moyu.update.HotUpdateMgr;
import my.alvinex.moyu.update.manager.ApkInstaller;
import my.alvinex.moyu.update.manager.locator.ComponentLocator;
import my.alvinex.moyu.utility.Logger;

public class FirstActivity extends FirstActivityBase {
    /**
     * Holds the last dialog shown so onActivityResult can dismiss it once permissions are granted.
     */
    private AlertDialog dialog;
    /**
     * Static so MainActivity can read it; it stays 0 until EnterGame runs in this process.
     */
    public static int channelId = 0;
    /**
     * Permissions checked at startup. Only a denial of the storage or phone-state entries blocks
     * entry; the others are requested, but their denial is ignored.
     */
    protected String[] PrivacyPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.RECEIVE_SMS,
    };
    /**
     * Rebuilt on each CheckPermissions call and holds only the entries not yet granted.
     */
    private List<String> permissionList = null;

    private void CheckPermissions() {
        // Below API 23, permissions are granted at install time, so the game is entered directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionList = new LinkedList<String>();
            for (String p : PrivacyPermissions) {
                if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(p);
                }
            }
            // With nothing missing, no request is made and no callback will arrive, so entry has
            // to happen here.
            if (permissionList.size() <= 0) {
                EnterGame();
            } else {
                String[] permission = new String[permissionList.size()];
                // Request code 321 routes the user's answer to onRequestPermissionsResult.
                ActivityCompat.requestPermissions(FirstActivity.this, permissionList.toArray(permission), 321);
            }
        } else {
            EnterGame();
        }
    }


    private void EnterGame() {
        // Reads the integer channel id from manifest meta-data. It selects the update manifest,
        // e.g. id 5 gives a URL ending in app_5.json.
        channelId= XXHttpUtils.getIntFromMateData(this,"XINXIN_CHANNELID");
        Log.e("Ard-Log","获取的渠道ID："+channelId);
        UpdateConfig.currentVersion = this.getPackageName();
        HotUpdateMgr.getInstance().Init(this, MainActivity.class, "http://update.example:83/android_app/app_" + channelId + ".json", true);
    }

    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        // Request code 123 makes onActivityResult re-check permissions when the user returns from
        // settings.
        startActivityForResult(intent, 123);
    }

    private void showDialogTipUserGoToAppSettting(String title, String msg) {

        // The dialog is not cancelable, so the user must either open settings or finish this
        // activity with the negative button.
        dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        goToAppSetting();
                    }
                })

                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setCancelable(false).show();
    }

    private void showDialogTipApkInstanllFailed() {
        // Offers only an exit button, which kills the whole process rather than just finishing the
        // activity.
        dialog = new AlertDialog.Builder(this)
                .setTitle("更新失败")
                .setMessage("应用安装失败，请手动重启应用后再试")
                .setNegativeButton("退出",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }).setCancelable(false).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when
                // both are granted. For example, 0 + -1 = -1 shows the prompt again.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    showDialogTipUserGoToAppSettting("存储权限不可用", "请开启存储权限");
                    return;
                }
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    showDialogTipUserGoToAppSettting("无法获取设备信息", "请开启设备信息权限");
                    return;
                }
                // The settings prompt was non-cancelable, so it is closed here before entering the
                // game.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                EnterGame();
            }
        } else if (requestCode == ApkInstaller.REQUEST_INSTALL) {
            // The install result is forwarded only when both the update manager and a registered
            // ApkInstaller exist.
            if (null == HotUpdateMgr.getInstance() || null == ComponentLocator.get(ApkInstaller.class)) {
                return;
            } else {
                ComponentLocator.get(ApkInstaller.class).onInstallResult();
            }


        } else if (requestCode == ApkInstaller.REQUEST_UNKNOWN_APP) {
            Logger.debug("REQUEST_CODE_UNKNOWN_APP_CANCEL");
            // Sets the flag that onResume reads when the activity comes back to the foreground.
            beginInstallNewApk = true;
        }
    }

    /**
     * Set after returning from the unknown-app sources screen and consumed once in onResume.
     */
    boolean beginInstallNewApk = false;

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("onResume,beginInstallNewApk:" + beginInstallNewApk);
        // The flag is cleared first so later resumes don't repeat the dialog. The dialog is then
        // posted 2000 ms later on this thread's Handler.
        if (beginInstallNewApk) {
            beginInstallNewApk = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDialogTipApkInstanllFailed();
                }
            }, 2000);
        }
        XxAPI.getInstance().onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        XxAPI.getInstance().onNewIntent(intent);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321) { // 接收到权限的回调
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Scans in request order. The first denied storage or phone-state entry shows its
                // prompt and stops; any other denial falls through to EnterGame.
                for (int i = 0; i < grantResults.length; ++i) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || permissions[i].equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            showDialogTipUserGoToAppSettting("存储权限不可用", "请开启存储权限");
                            return;
                        } else if (permissions[i].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                            showDialogTipUserGoToAppSettting("无法获取设备信息", "请开启设备信息权限");
                            return;
                        }
                    }
                }
                EnterGame();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing proceeds until the agreement is accepted. agreeClick starts the permission
        // check, which enters the game either at once or from a later permission or settings
        // callback.
        XxAPI.getInstance().showPrivacyDialog(this, new AgreementCheckCallBack() {
            @Override
            public void agreeClick() {
                CheckPermissions();
                XxAPI.getInstance().onLauncherCreate(FirstActivity.this);
            }
        });
    }
}
