/*
 * Keeps one static, process-wide list of threads so that every one still running can be
 * interrupted at once. track() drops finished threads and adds a thread only if it is not already
 * listed, and interruptAll() walks the list.
 */
package my.alvinex.moyu.utility.download;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import my.alvinex.moyu.utility.Logger;

/**
 * 子线程管理器
 */
public class ThreadTracker {

    private static List<Thread> threads = new LinkedList<>();

    public static synchronized void track(Thread t) {
        // finished threads leave the list, so it holds only those that may still run
        for (Iterator<Thread> iterator = threads.iterator(); iterator.hasNext(); ) {
            if (iterator.next().getState() == Thread.State.TERMINATED) {
                iterator.remove();
            }
        }
        if (!threads.contains(t)) {
            Logger.debug("记录线程：" + t.getName());
            threads.add(t);
        }
    }

    public static synchronized void interruptAll() {
        ListIterator<Thread> iterator = threads.listIterator();
        while (iterator.hasNext()) {
            Thread t = iterator.next();
            // Finished threads are skipped; track() removes them. interrupt() only sets the
            // interrupt flag, which the thread must check itself.
            if (t.isAlive()) {
                Logger.debug("终止线程：" + t.getName());
                t.interrupt();
            }
        }
    }

}
