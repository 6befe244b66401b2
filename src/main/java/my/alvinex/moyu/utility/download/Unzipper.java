/*
 * Extracts a zip archive into a target folder, either from an InputStream or from a file path, and
 * reports progress and the outcome to an ExtractListener. The constructor picks the source, and
 * run() calls the matching extract method on this thread; either method can also be called
 * directly. Both methods check every entry's canonical path with isInsideDir before writing, and
 * the stream method also skips names in the exclude list. Progress builds up in advanceProgress,
 * which stays below the total, so only the final onProgress(1, 1) reports completion. After that
 * comes exactly one of onFinish or onFailure.
 */
package my.alvinex.moyu.utility.download;

import static my.alvinex.moyu.define.UpdateCodes.updateEndCode;
import static my.alvinex.moyu.define.UpdateCodes.updateStartCode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import my.alvinex.moyu.utility.FileUtils;
import my.alvinex.moyu.utility.Logger;

/**
 * 解压器
 */
public class Unzipper extends Thread {

    /**
     * 是否是流输入来源，false则为文件路径
     */
    boolean streamSource = true;

    /**
     * 表示是否覆盖文件
     */
    boolean overwrite = true;

    /**
     * 进度总量：流方式为输入流可读字节数的估算，文件方式为压缩包条目数
     */
    public int totalSize;

    /**
     * Running progress sum sent to the listener. It is kept at or below totalSize - 1 until the
     * final report.
     */
    private int progress;

    /**
     * 解压状态：成功为updateStartCode，失败为updateEndCode
     */
    int status = updateStartCode;

    /**
     * 文件输入流
     */
    InputStream inputStream;

    /**
     * 压缩文件路径
     */
    String zipPath;

    /**
     * 要解压到的目标文件夹路径
     */
    String targetDir;
    /**
     * Null is checked only before onInvalidSource, onFinish and onFailure. advanceProgress and the
     * final onProgress call it directly, so it must be non-null once entries are processed.
     */
    ExtractListener listener;

    /**
     * 排除的名称，即跳过不解压这些名称在压缩包中的文件，填入单个文件名，如：apkname.exe
     */
    private List<String> excludeNames = null;

    /**
     * 以输入流为来源的构造器
     */
    public Unzipper(InputStream inputStream, String targetDir, ExtractListener listener) {
        streamSource = true;
        this.inputStream = inputStream;
        this.targetDir = targetDir;
        this.listener = listener;
    }

    /**
     * Path-based constructor: run() will dispatch to extractFromFile.
     */
    public Unzipper(String path, String targetDir, ExtractListener listener) {
        streamSource = false;
        this.zipPath = path;
        this.targetDir = targetDir;
        this.listener = listener;
    }


    /**
     * Caps progress one below the total so completion is only signalled by the explicit final
     * onProgress(1, 1). Example: totalSize 100, progress 95, increment 10 gives 99, not 105.
     */
    private void advanceProgress(int increment) {
        progress += increment;
        if (progress >= totalSize) {
            progress = totalSize - 1;
        }
        listener.onProgress(progress, totalSize);
    }


    /**
     * 是否解压该文件，在排除列表中的文件返回false
     */
    public boolean shouldExtract(File file) {
        // A null list means nothing is excluded.
        if (excludeNames == null) {
            return true;
        }
        for (int i = 0; i < excludeNames.size(); i++) {
            // Only the last name component is compared, so "apkname.exe" also excludes
            // "sub/apkname.exe".
            if (file.getName().equals(excludeNames.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 跳过不解压这些名称在压缩包中的文件，填入单个文件名，如：apkname.exe
     */
    public void setExcludeNames(List<String> excludeNames) {
        this.excludeNames = excludeNames;
    }


    /**
     * 流方式解压
     */
    public void extractFromStream() {
        Logger.debug("解压到路径:" + targetDir);
        if (inputStream == null) {
            Logger.error("输入流为空");
            if (listener != null) {
                listener.onInvalidSource();
            }
            return;
        }
        ZipEntry zipEntry;
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        final int BUFFER = 2048;
        try {
            // available() is only an estimate of the remaining bytes; if it throws, the total
            // falls back to 1.
            totalSize = inputStream.available();
        } catch (IOException e) {
            totalSize = 1;
            Logger.exception("获取输入流大小失败", e);
        }
        IOException exception = null;
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // Each getNextEntry positions the ZipInputStream at the start of that entry's data.
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String name = zipEntry.getName();
                // Directory entries are skipped; folders are created below from each file's parent
                // path.
                if (zipEntry.isDirectory() || name.isEmpty()) {
                    continue;
                }
                // Strips a leading root folder from entry names, e.g. prefix "root/" turns
                // "root/a.txt" into "a.txt".
                if (rootPrefix != null && name.substring(0, rootPrefix.length()).equals(rootPrefix)) {
                    name = name.substring(rootPrefix.length());
                }
                // The compressed size is used as the increment so it is in the same unit as the
                // available() byte total.
                int entrySize = (int) zipEntry.getCompressedSize();
                File file = new File(targetDir + File.separator + name);
                // An entry that resolves outside the target folder aborts the whole extraction
                // through the catch block, and onFailure is reported.
                if (!isInsideDir(file, targetDir + File.separator)) {
                    throw new IOException("压缩包条目路径超出目标文件夹：" + zipEntry.getName());
                }
                //排除列表中排除的文件不再解压
                if (!shouldExtract(file)) {
                    // Skipped entries still count toward progress so the running sum keeps pace
                    // with the byte total.
                    advanceProgress(entrySize);
                    continue;
                }
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }

                // With overwrite on, the old file is deleted and recreated; otherwise the existing
                // file is kept and the entry counted as done.
                if (file.exists()) {
                    if (overwrite) {
                        FileUtils.delete(file, false);
                    } else {
                        advanceProgress(entrySize);
                        continue;
                    }
                }

                file.createNewFile();

                byte[] buffer = new byte[BUFFER];

                fileOutputStream = new FileOutputStream(file);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

                int count;

                // read returns -1 at the end of the current entry, not at the end of the whole
                // archive.
                while ((count = zipInputStream.read(buffer, 0, BUFFER)) != -1) {
                    bufferedOutputStream.write(buffer, 0, count);
                }
                // Read to its end, the entry knows its size even when the archive keeps it after
                // the data.
                advanceProgress((int) zipEntry.getCompressedSize());
                bufferedOutputStream.close();
                fileOutputStream.close();
            }

            // Reaching here means every entry was read without an IOException, so completion is
            // reported explicitly.
            listener.onProgress(1, 1);
            status = updateStartCode;
        } catch (IOException e) {
            exception = e;
            status = updateEndCode;
            Logger.error("解压进程异常：" + exception);
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    Logger.error("关闭输出流缓冲区buffer异常：" + e);
                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Logger.error("关闭输出流异常：" + e);
                }
            }

            try {
                zipInputStream.close();
            } catch (IOException e) {
                Logger.error("关闭压缩输入流异常：" + e);
            }

            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Logger.error("关闭输入流异常：" + e);
            }

        }

        // Listener callbacks run only after all streams are closed, and status selects exactly one
        // of finish or failure.
        if (listener != null) {
            if (status == updateStartCode) {
                listener.onFinish();
            }
            if (status == updateEndCode) {
                listener.onFailure(exception);
            }
        }
    }


    /**
     * 文件方式解压
     */
    public void extractFromFile() {

        Logger.debug("解压到路径:" + targetDir);
        if (zipPath == null) {
            Logger.error("输入路径为空");
            if (listener != null) {
                listener.onInvalidSource();
            }
            return;
        }
        IOException exception = null;
        try (ZipFile zipFile = new ZipFile(zipPath)) {

            // ZipFile reads the archive's central directory, so the entry count is known up front
            // and used as the total. It closes with this try, also on the error path.
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            totalSize = zipFile.size();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Directory entries are created here, after the same containment check that file
                // entries get.
                if (entry.isDirectory()) {
                    File dir = new File(targetDir + "/" + entry.getName());
                    if (!isInsideDir(dir, targetDir + "/")) {
                        throw new IOException("压缩包条目路径超出目标文件夹：" + entry.getName());
                    }
                    dir.mkdirs();

                } else {
                    // Progress is advanced by one entry before the file is written; directory
                    // entries never advance it.
                    advanceProgress(1);

                    File target = new File(targetDir + "/" + entry.getName());
                    if (!isInsideDir(target, targetDir + "/")) {
                        throw new IOException("压缩包条目路径超出目标文件夹：" + entry.getName());
                    }
                    if (!shouldExtract(target)) {
                        continue;
                    }

                    BufferedInputStream bufferedInputStream = new BufferedInputStream(zipFile.getInputStream(entry));
                    File parent = target.getParentFile();
                    // getParentFile can return null for a path with no parent, hence the check.
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }

                    FileOutputStream fileOutputStream = new FileOutputStream(target);

                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 1024);

                    byte[] bytes = new byte[1024];

                    int count;
                    // Both streams close per entry, also when the copy fails partway.
                    try {
                        while ((count = bufferedInputStream.read(bytes, 0, 1024)) != -1) {
                            fileOutputStream.write(bytes, 0, count);
                        }
                    } finally {
                        bufferedOutputStream.close();
                        bufferedInputStream.close();
                    }
                }
            }
            zipFile.close();
            listener.onProgress(1, 1);
            status = updateStartCode;
        } catch (IOException e) {
            exception = e;
            status = updateEndCode;
            Logger.error("解压进程异常：" + exception);
        }
        // Same outcome dispatch as the stream method: onFinish on success, onFailure with the
        // caught exception otherwise.
        if (listener != null) {
            if (status == updateStartCode) {
                listener.onFinish();
            }
            if (status == updateEndCode) {
                listener.onFailure(exception);
            }
        }
    }

    /**
     * 流方式解压时从条目名称中去除的根前缀
     */
    private String rootPrefix;

    /**
     * 判断文件是否位于给定文件夹之内
     */
    private static boolean isInsideDir(File file, String baseDir) throws IOException {
        // Canonical paths resolve "." and ".." segments and symbolic links, so "target/../x" is
        // compared by where it really points.
        String base = new File(baseDir).getCanonicalPath();
        String path = file.getCanonicalPath();
        // Adding the separator stops sibling folders matching by prefix: base "/a/b" accepts
        // "/a/b/c" but not "/a/bc".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    @Override
    public void run() {
        // streamSource was fixed by the constructor that was used.
        if (streamSource) {
            extractFromStream();
        } else {
            extractFromFile();
        }
    }
}
