/*
 * FileMover calls onError for each write failure, and calls onMoved with the target when none
 * occurred.
 */
package my.alvinex.moyu.utility.download;

import java.io.File;

public interface MoveCallback {
    void onMoved(File dir);

    void onError(Exception e);
}
