/*
 * File helpers. A shared instance copies one file on a background thread, sending percentage
 * progress through OldMethod while it runs, and hands the result to its listener on the main
 * thread. Static methods read assets and JSON as UTF-8, write UTF-8 text, delete or count files
 * recursively, and report external storage space in MB. copy reads the listener only when it posts
 * the result, so the listener set at that moment is the one that hears it.
 */
package my.alvinex.moyu.utility;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import my.alvinex.moyu.base.OldMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {
    private static FileUtils instance;
    private CopyListener copyListener;

    public interface CopyListener {
        void onFail(String msg);

        void onSuccess();
    }

    /**
     * Creates the shared instance on the first call, and every later call returns that same
     * object.
     */
    public static FileUtils getInstance(Context context) {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    public void setCopyListener(CopyListener listener) {
        copyListener = listener;
    }

    /**
     * 后台复制文件，进度以 OnMovingFile 发给游戏，结果在主线程交给 CopyListener
     */
    public void copy(final String sourcePath, final String targetPath) {
        // Bound to the main looper rather than the caller's, so the result callback runs on the
        // main thread whichever thread calls copy.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                String error = null;
                try {
                    File source = new File(sourcePath);
                    // A missing source gives 0 here, and opening its stream below then throws,
                    // which takes the error path.
                    long total = source.length();
                    long done = 0;
                    File target = new File(targetPath);
                    // getParentFile is null for a bare file name, so directories are made only
                    // when there is a parent.
                    if (target.getParentFile() != null) {
                        target.getParentFile().mkdirs();
                    }
                    InputStream in = new FileInputStream(source);
                    OutputStream out = new FileOutputStream(target);
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        // Percent of the bytes copied so far: for example, 16384 of 32768 bytes
                        // gives 50.0. The total > 0 check keeps this from dividing by zero.
                        OldMethod.SendPercentCallback(total > 0 ? done * 100f / total : 100f);
                    }
                    in.close();
                    out.close();
                } catch (IOException e) {
                    // error stays null on success, and a non-null message marks failure for the
                    // posted task.
                    error = e.getMessage();
                }
                final String failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when this task runs, so one set after copy starts
                        // still gets the result, and with none set the result is dropped.
                        if (copyListener == null) {
                            return;
                        }
                        if (failure == null) {
                            copyListener.onSuccess();
                        } else {
                            copyListener.onFail(failure);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Decodes the asset as UTF-8 through readAll and returns null when the asset can't be opened.
     */
    public static String readAsset(String name, Context context) {
        try {
            InputStream in = context.getAssets().open(name);
            return readAll(new BufferedReader(new InputStreamReader(in, "UTF-8")));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Read or parse failures, including an empty file, are logged and give an empty JSONObject.
     */
    public static JSONObject readJsonFile(File file) {
        try {
            return new JSONObject(readAll(new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))));
        } catch (IOException | JSONException e) {
            Logger.exception("读取json文件异常" + file, e);
            return new JSONObject();
        }
    }

    public static void writeText(String text, File file) {
        try {
            // Creates missing parent folders first, so file needs a parent path.
            file.getParentFile().mkdirs();
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(text);
            writer.close();
        } catch (IOException e) {
            Logger.exception("写入文件异常" + file, e);
        }
    }

    /**
     * Rejoins the lines with '\n', closes the reader and trims the result. For example, "a\r\nb\n"
     * gives "a\nb". On a read error, the text gathered so far is returned.
     */
    public static String readAll(BufferedReader reader) {
        StringBuilder builder = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            Logger.exception("读取内容异常", e);
        }
        return builder.toString().trim();
    }

    /**
     * 删除文件；文件夹在 contentOnly 为 true 时只清空其内容
     */
    public static void delete(File file, boolean contentOnly) {
        // Children go depth-first before their folder, because File.delete does not remove a
        // non-empty directory. Failed deletes are not reported.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child, false);
                }
            }
        }
        if (!contentOnly) {
            file.delete();
        }
    }

    /**
     * 字节数换算为 MB
     */
    public static float bytesToMB(int bytes) {
        // For example, 1048576 bytes gives 1.0 and 524288 gives 0.5.
        return bytes / 1024f / 1024f;
    }

    /**
     * 外部存储的可用空间，单位 MB
     */
    public static long getAvailableMemory(Context context) {
        StatFs statFs = new StatFs(getStorageRoot(context));
        // Integer division drops the remainder: 1.5 MB available gives 1.
        return statFs.getAvailableBytes() / 1024 / 1024;
    }

    public static String getStorageRoot(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static int countFiles(File file) {
        // A plain file, or a path that doesn't exist, counts as one. A directory counts only the
        // files beneath it, so an empty directory gives 0.
        if (!file.isDirectory()) {
            return 1;
        }
        int count = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                count += countFiles(child);
            }
        }
        return count;
    }
}
