package com.brarotro.webrtc.sdk.impl.b;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Both pools are static and never shut down.
 */
public class TaskExecutor {
    private static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor(); // used to run tasks sequentially
    private static final ExecutorService workerPool = Executors.newFixedThreadPool(2); // used to offload the work that does not need to be sequential

    /**
     * Tasks run one at a time in submission order. An exception is kept in the discarded Future
     * rather than thrown.
     */
    public static void runSequentially(Runnable runnable) {
        singleThreadExecutor.submit(runnable);
    }

    /**
     * At most two tasks run at once, with no ordering between them.
     */
    public static void runOnWorkerPool(Runnable runnable) {
        workerPool.submit(runnable);
    }

}
