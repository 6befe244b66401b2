/*
 * Adds file, update, copy and device-id helpers that Unity calls on the activity. onUpdateClick
 * hands both URLs to the ApkInstaller from ComponentLocator on the main thread. copyFile reads two
 * paths from JSON, copies through the FileUtils singleton and reports the copied size, or "0" on
 * failure, to Unity's copy callback. The static senders forward download and file-move progress as
 * text. getAndroidID derives a UUID from device build properties and the hardware serial.
 */
package my.alvinex.moyu.base;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

import my.alvinex.moyu.callback.UnityCallback;
import my.alvinex.moyu.update.manager.ApkInstaller;
import my.alvinex.moyu.update.manager.locator.ComponentLocator;
import my.alvinex.moyu.utility.FileUtils;
import my.alvinex.moyu.utility.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class OldMethod extends BaseMethod {
    /**
     * Returns the byte count that available() reports on a newly opened stream; a missing file or
     * an I/O error yields 0.
     */
    public long GetFileSize(String szFilePath) {
        long nFileSize = 0;

        File file = new File(szFilePath);
        if (file.exists()) {

            try (FileInputStream fis = new FileInputStream(file)) {
                nFileSize = fis.available();// 字节
            } catch (FileNotFoundException e) {
                Logger.exception(szFilePath + "", e);
            } catch (IOException e) {
                Logger.exception("获取文件大小异常" + szFilePath, e);
            }
        } else {
            nFileSize = 0;
        }
        return nFileSize;
    }

    public void onUpdateClick(String updateUrl, String resetUrl) {
        // Bound to the main looper, so startUpdate runs on the UI thread whichever thread calls
        // this method.
        Handler handler = new Handler(getMainLooper()) {
            /**
             * 在主线程中处理更新
             * **/
            @Override
            public void handleMessage(Message msg) {
                ApkInstaller installer = ComponentLocator.get(ApkInstaller.class);
                installer.startUpdate(msg.obj.toString());
                super.handleMessage(msg);
            }


        };
        Message message = new Message();
        // Both URLs travel as one string joined by '#'; for example, "u1" and "r1" become "u1#r1".
        message.obj = updateUrl + "#" + resetUrl;
        handler.sendMessage(message);
    }

    /**
     * 发送下载apk进度的回调
     */
    public static void DownLoadingAPK(final float percent) {
        // The float is turned into text by string concatenation; for example, 0.5f is sent as
        // "0.5".
        UnityCallback.sendUnityCallback(UnityCallback.downloadingCallback,
                "" + percent);
    }

    /**
     * 发送百分比的回调
     */
    public static void SendPercentCallback(final float percent) {
        UnityCallback.sendUnityCallback(UnityCallback.movingFileCallback, ""
                + percent);
    }

    /**
     * param must be JSON with SourcePath and TargetPath. If either is missing, getString throws
     * JSONException, which is only logged, and no callback reaches Unity.
     */
    public void copyFile(String param) {
        try {
            JSONObject obj = new JSONObject(param);
            final String sourcePath = obj.getString("SourcePath");
            final String targetPath = obj.getString("TargetPath");
            FileUtils tool = FileUtils.getInstance(this);
            tool.copy(sourcePath, targetPath);
            tool.setCopyListener(new FileUtils.CopyListener() {
                @Override
                public void onFail(String msg) {
                    // On failure Unity receives "0" instead of a size.
                    UnityPlayer.UnitySendMessage(UnityCallback.callbackObject,
                            UnityCallback.copyFileCallback, "0");
                }

                @Override
                public void onSuccess() {
                    // On success the size of the target file is measured with GetFileSize and sent
                    // as a decimal string.
                    long copyFileSize = GetFileSize(targetPath);
                    UnityPlayer.UnitySendMessage(UnityCallback.callbackObject,
                            UnityCallback.copyFileCallback, String.valueOf(copyFileSize));
                }
            });

        } catch (JSONException e) {
            Log.e("ActivityZ", "++++++++++++++++++++++进入游戏exception+++++++++++++++++++++++++++" + e.getMessage());
        }
    }

    public String getAndroidID() {
        // The "35" prefix is followed by one digit per build field, its length mod 10, for 13
        // fields, giving 15 characters; for example, MODEL "Pixel 5" has length 7 and contributes
        // 7.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        String serial = null;
        try {
            // From API 26 getSerial is used, and it throws SecurityException without the
            // phone-state permission; that exception goes to the fallback below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
            // The UUID takes its high 64 bits from the digit string's hash and its low 64 bits
            // from the serial's hash, each int sign-extended to long. A null serial throws here
            // and also falls back.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception exception) {
            // The fallback fixes the low half to a constant, so the id then depends only on the
            // build properties; it is logged at error level.
            String androidId = new UUID(m_szDevIDShort.hashCode(), -905839116).toString();
            Logger.error(androidId);
            return androidId;
        }
    }

    /**
     * Nothing to set up at this level.
     */
    @Override
    public void init() {

    }
}
