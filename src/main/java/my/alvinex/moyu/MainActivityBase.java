/*
 * Abstract game activity that hosts a UnityPlayer and exposes helpers the game calls. These cover
 * the unzip state, clipboard copying, the microphone permission, the app label and the CPU ABI.
 * onCreate runs a fixed sequence: set the log level, call init, go fullscreen, run the subclass's
 * first hook, show the splash, then run the second hook. Many getters simply return static
 * UpdateConfig fields, which other code writes. The permission result goes back to the game
 * through sendCallback.
 */
package my.alvinex.moyu;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.commonlib.R;
import com.unity3d.player.UnityPlayer;

import my.alvinex.moyu.base.SystemMethod;
import my.alvinex.moyu.callback.UnityCallback;
import my.alvinex.moyu.def.UpdateConfig;
import my.alvinex.moyu.update.manager.GameResUnzipManager;
import my.alvinex.moyu.update.manager.locator.ComponentLocator;
import my.alvinex.moyu.utility.AppUtils;

public abstract class MainActivityBase extends SystemMethod {
    ImageView splash;
    Toast toast;

    public void Transferred() {
    }

    public abstract void changeAccount();

    public int checkAssestUnZiping() {
        // Reads the count from the GameResUnzipManager registered with ComponentLocator.
        return ComponentLocator.get(GameResUnzipManager.class).getUnzippedCount();
    }

    public String checkAssestVersion() {
        // Worked example: a count of 0 or 1 gives "1", and a count of 2 or more gives "-1".
        return checkAssestUnZiping() < 2 ? "1" : "-1";
    }

    public boolean checkVoicePermission(boolean request) {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        Log.e("Unity", "checkVoicePermission :" + permission);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (request) {
            // Request code 321 must match the check in onRequestPermissionsResult, which returns
            // the outcome to the game.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 321);
            return false;
        }
        return false;
    }

    public void copyToClipBoard(String text) {
        // Null or empty text leaves the clipboard unchanged and shows no toast.
        if (text == null || text.isEmpty()) {
            return;
        }
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", text));
        // The toast is created once, long, and reused, so repeated copies re-show
        // the same toast.
        if (this.toast == null) {
            this.toast = Toast.makeText(this, "文本成功复制到粘贴板", Toast.LENGTH_LONG);
        }
        this.toast.show();
    }

    public String getAPKName() {
        if (getPackageManager() != null) {
            try {
                // labelRes is 0 when the label is not a resource; getString then throws, and the
                // catch returns null.
                int labelRes = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.labelRes;
                return getResources().getString(labelRes);
            } catch (Exception e) {
                Log.d("moyu", "GetAppName: Error!");
                return null;
            }
        }
        return null;
    }

    public String getApplicationName() {
        return getPackageName();
    }

    public int getCommonLibVersion() {
        // Returns the log level, which onCreate sets to 2.
        return UpdateConfig.commonLibVersion;
    }

    public String getCpuABI() {
        // On API 21 and later, this takes the device's preferred ABI, the first entry of
        // SUPPORTED_ABIS.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    }

    public String getCurABI() {
        return UpdateConfig.cpuAbi;
    }

    public String getCurAPKVersion() {
        return UpdateConfig.apkVersionName;
    }

    public String getDefaultPackageName() {
        return UpdateConfig.currentVersion;
    }

    public abstract String getPlatformID();

    public String getServerConfigData() {
        return UpdateConfig.serverConfigData;
    }

    public String getVerifiedStatus() {
        return "";
    }

    public String getVersionCode() {
        return UpdateConfig.apkVersionName;
    }

    @Override
    public int getVoiceVersion() {
        return UpdateConfig.downloadThreads;
    }

    public abstract void initOnCreate(Bundle bundle);

    public abstract void initOnCreate2();

    public int isSpecialLoadSkin() {
        return UpdateConfig.specialLoad;
    }

    public abstract void login();

    public abstract void login(String param);

    public abstract void logout();

    public abstract void logoutAccount();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Set before init, so code run from init sees this level.
        UpdateConfig.commonLibVersion = 2;
        super.init();
        AppUtils.setFullscreen(this);
        initOnCreate(bundle);
        // showSplash assigns mUnityPlayer, so subclass work that needs the player belongs in
        // initOnCreate2 rather than initOnCreate.
        showSplash();
        initOnCreate2();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 321) {
            // Forwards only the first grant result as text: "0" if granted, "-1" if denied or if the
            // request was cancelled and no result came.
            sendCallback(UnityCallback.voicePermissionCallback, (grantResults.length > 0 ? grantResults[0] : -1) + "");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            AppUtils.setFullscreen(this);
        }
    }

    public abstract void pay(String data);

    public void showSplash() {
        mUnityPlayer = new UnityPlayer(this);
        this.splash = new ImageView(this);
        this.splash.setScaleType(ImageView.ScaleType.FIT_XY);
        this.splash.setImageResource(R.drawable.splash);
        // The splash image sits inside the Unity view, which becomes the content view.
        mUnityPlayer.addView(this.splash);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        // Fades the splash from transparent to opaque over 2000 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(2000L);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        this.splash.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Taking the splash off after the fade shows the Unity content underneath.
                mUnityPlayer.removeView(splash);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    public abstract void submitExtendData(String data);
}
