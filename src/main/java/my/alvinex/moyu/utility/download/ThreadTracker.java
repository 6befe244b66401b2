/*
 * Keeps one static, process-wide list of threads so that every one still running can be
 * interrupted at once. track() adds a thread only if it is not already listed, and interruptAll()
 * walks the list.
 */
package my.alvinex.moyu.utility.download;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import my.alvinex.moyu.utility.Logger2;

/**
 * 子线程管理器
 */
public class ThreadTracker {

    private static List<Thread> threads = new LinkedList<>();

    public static void track(Thread t) {
        if (!threads.contains(t)) {
            Logger2.debug("记录线程：" + t.getName());
            threads.add(t);
        }
    }

    public static void interruptAll() {
        ListIterator<Thread> iterator = threads.listIterator();
        while (iterator.hasNext()) {
            Thread t = iterator.next();
            // Finished threads are skipped but never removed from the list. interrupt() only sets
            // the interrupt flag, which the thread must check itself.
            if (t.isAlive()) {
                Logger2.debug("终止线程：" + t.getName());
                t.interrupt();
            }
        }
    }

}
