package com.renreria.crash.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileIOUtils {

    private static final FileIOUtils instance = new FileIOUtils();

    public static FileIOUtils getInstance() {
        return instance;
    }

    /**
     * 读取应用 files 目录下的文件，文件不存在或读取失败时返回 null
     */
    public String read(Context context, FileIODriver driver) {
        try (InputStream in = context.openFileInput(driver.getFileName())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("utf-8");
        } catch (IOException e) {
            return null;
        }
    }
}
