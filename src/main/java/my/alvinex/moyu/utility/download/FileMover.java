/*
 * Copies a file or directory tree to target on a background thread and reports the result to a
 * MoveCallback. run first writes the package-private inputStream to target when it is set, then
 * copies source. A file goes through moveFile, and a directory goes through moveDirectory, which
 * mirrors subdirectories by name recursively. Every byte passes through writeStream, which checks
 * external storage, replaces an existing file and copies in 2048-byte chunks. The source is read
 * but not deleted; failures set the shared failed flag, and onMoved fires only if it stayed false.
 */
package my.alvinex.moyu.utility.download;

import android.os.Environment;

import my.alvinex.moyu.utility.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileMover extends Thread {
    File source, target;
    InputStream inputStream;
    MoveCallback callback;
    /**
     * Once set it stays set; later files are still attempted, and each failure calls onError
     * again.
     */
    boolean failed = false;

    public FileMover(File source, File target, MoveCallback listener) {
        this.source = source;
        this.target = target;
        this.callback = listener;
    }

    private void moveDirectory(File sourceDirectory, File targetDirectory) {
        File[] files = sourceDirectory.listFiles();
        if (!targetDirectory.exists())
            targetDirectory.mkdirs();
        // A subdirectory becomes a directory of the same name under targetDirectory and is handled
        // by the same recursion.
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isFile())
                moveFile(file, new File(targetDirectory, file.getName()));
            else
                moveDirectory(file, new File(targetDirectory, file.getName()));
        }
    }

    private void moveFile(File file, File targetFile) {
        try {
            InputStream inputStream = new FileInputStream(file);
            writeStream(inputStream, targetFile);
        } catch (FileNotFoundException e) {
            Logger.exception(String.format("移动文件异常，文件不存在", file.getAbsoluteFile(), targetFile.getAbsoluteFile()), e);
        }

    }

    private void writeStream(InputStream in, File file) {
        OutputStream outputStream = null;
        if (in == null) {
            Logger.error("输入流为空");
            return;
        }
        if (file == null) {
            Logger.error("未定义输出路径");
            return;
        }
        // Checked for every file. When storage is not mounted, the stream is closed and the file
        // is skipped, since writeStream closes in on every path past the null checks.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  //判断SD卡读写权限
            Logger.error("SD不存在,或者没有读写权限");
            failed = true;
            callback.onError(new IOException("SD不存在,或者没有读写权限"));
            try {
                in.close();
            } catch (IOException e) {
                Logger.exception("关闭输入流异常", e);
            }
            return;
        }
        File fileDir = new File(file.getParent());
        if (!fileDir.exists())                          //目录不存在则创建目录
            fileDir.mkdirs();
        if (file.exists()) {
            file.delete();                    //存在同名文件，直接删除原文件
        }
        try {
            file.createNewFile();
            // false truncates; together with the delete above, the target holds only the source
            // bytes.
            outputStream = new BufferedOutputStream(new FileOutputStream(file, false));
            byte[] buffer = new byte[2048];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.close();
        } catch (IOException e) {
            failed = true;
            callback.onError(e);
            // Logs the overall source and target, not the particular file that failed.
            Logger.exception(String.format("移动文件从%s到%s异常", source.getAbsoluteFile(), target.getAbsoluteFile()), e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.exception(String.format("移动文件从%s到%s,关闭输出流异常", source.getAbsoluteFile(), target.getAbsoluteFile()), e);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.exception(String.format("移动文件从%s到%s,关闭输入流异常", source.getAbsoluteFile(), target.getAbsoluteFile()), e);
                }
            }
        }
    }

    @Override
    public void run() {
        if (inputStream != null) {
            writeStream(inputStream, target);
        }

        if (source != null) {
            if (source.isFile()) {
                moveFile(source, target);
            }
            if (source.isDirectory()) {
                moveDirectory(source, target);
            }
        }
        // The callback receives target, the root of the copy.
        if (callback != null && !failed) {
            callback.onMoved(target);
        }
    }

}
