/*
 * Runs code off the caller's thread in two ways: runAsync hands an action to one shared cached
 * thread pool, while each instance owns a daemon thread that passes the instance itself to its
 * handler once start is called, letting the handler reach pauseWorker and resumeWorker on its
 * WorkerControl.
 */
package media.icelink;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundWorker {

    /// Runs a method asynchrounously
    public static void runAsync(final Action act) {
        // The returned Future is dropped, so an exception thrown by the action is not reported to
        // anyone.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                act.invoke();
            }
        });
    }

    /// Returns the currently executing thread id
    public static long currentThreadId() {
        return Thread.currentThread().getId();
    }

    /// Causes current thread to wait/sleep for ms in millisec
    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception ex) {
            // An interrupt during the sleep surfaces as an unchecked exception.
            throw new RuntimeException(ex);
        }
    }

    public void pauseWorker() {
        this.worker.pause();
    }

    public void resumeWorker() {
        this.worker.resume();
    }

    /// Starts the worker thread
    public void start() {
        this.thread.start();
    }

    private Thread thread;
    private WorkerControl worker;
    private static ExecutorService executor = Executors.newCachedThreadPool();

    public BackgroundWorker(final Handler2<BackgroundWorker> handler) {
        this.worker = new WorkerControl();
        final BackgroundWorker owner = this;
        this.thread = new Thread() {
            @Override
            public void run() {
                handler.invoke(owner);
            }
        };
        this.thread.setDaemon(true);
    }
}
