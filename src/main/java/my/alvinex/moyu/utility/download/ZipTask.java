/*
 * Worker thread that zips a file or directory tree into a target path, creating missing parent
 * directories first. compress counts the files up front so that addToZip can report progress per
 * file, then calls onSuccess or onFailure. Errors inside the recursion are rethrown as is through
 * sneakyThrow, so compress's catch handles them.
 */
package my.alvinex.moyu.utility.download;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import my.alvinex.moyu.utility.FileUtils;
import my.alvinex.moyu.utility.Logger;

public class ZipTask extends Thread {
    File source;
    File target;
    ZipListener listener;

    public ZipTask(File source, String target, ZipListener listener) {
        this.source = source;
        this.target = new File(target);
        this.listener = listener;
    }

    /**
     * Progress counters shared by compress and the recursion; doneCount is reset at the start of
     * each compress.
     */
    private int totalCount = 0;
    private int doneCount = 0;

    private void compress() {
        if (!target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(target)))) {
            totalCount = FileUtils.countFiles(source);
            Logger.debug(totalCount+"");
            doneCount = 0;
            addToZip(out, source, "");
            out.close();
            listener.onSuccess();
        } catch (IOException | RuntimeException e) {
            Logger.exception("", e);
            listener.onFailure();
        }
    }

    /**
     * Entry names are paths relative to the source: a file gets one entry named parent, and a
     * directory gets a trailing-slash entry and then recurses with each child name appended. The
     * root adds no entry of its own, so a folder d holding x.txt yields the single entry x.txt.
     */
    public void addToZip(ZipOutputStream out, File zippedFile, String parent) {
        try {
            if (!zippedFile.isDirectory()) {
                try (FileInputStream in = new FileInputStream(zippedFile)) {
                    ZipEntry entry = new ZipEntry(parent);
                    out.putNextEntry(entry);
                    byte[] by = new byte[1024];
                    int c;
                    while ((c = in.read(by)) > 0) {
                        out.write(by, 0, c);
                    }
                }
                ++doneCount;
                listener.onProgress(doneCount, totalCount);
            } else {
                // listFiles can return null for an unreadable directory; the loop then throws
                // NullPointerException, which compress reports as a failure.
                File[] children = zippedFile.listFiles();
                if(parent.length()!=0)
                    out.putNextEntry(new ZipEntry(parent + "/"));
                String childParent = (parent.length()==0)?"":parent + "/";
                for (int i = 0; i < children.length; i++) {
                    addToZip(out, children[i], childParent + children[i].getName());
                }
            }
        } catch (Throwable throwable) {
            // 原样抛给调用方，由 compress() 报告失败
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void run() {
        compress();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
