/*
 * Runs background tasks on fixed-size thread pools shared by size, and hands work to the Android
 * main thread. executeByFixed keeps one pool per distinct size in FIXED_POOLS, created on first
 * use and never removed, and stores the submitted Future back into the task so BaseTask.cancel can
 * reach it. A task checks its cancel flag only when run starts, so cancel stops a queued task even
 * before its Future is set.
 */
package com.cn.ralravex.module.host.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class ThreadUtils {
    private static final String TAG = "ThreadUtils";
    /**
     * Guarded by its own monitor. Sizes 2 and 4 give two separate pools, and no code shown ever
     * removes or shuts one down.
     */
    private static final Map<Integer, ExecutorService> FIXED_POOLS = new HashMap<>();

    private ThreadUtils() {
    }

    /**
     * Runs the task on a shared fixed pool of the given size.
     */
    public static <T> void executeByFixed(int size, BaseTask<T> task) {
        ExecutorService pool;
        synchronized (FIXED_POOLS) {
            pool = FIXED_POOLS.get(size);
            if (pool == null) {
                // Daemon threads, all named fixed-pool-<size>, so these pools never keep the JVM
                // alive by themselves.
                pool = Executors.newFixedThreadPool(size, r -> {
                    Thread thread = new Thread(r, "fixed-pool-" + size);
                    thread.setDaemon(true);
                    return thread;
                });
                FIXED_POOLS.put(size, pool);
            }
        }
        // The Future is assigned only after submit returns, so a cancel that comes before this
        // line only sets the flag, which run then honours.
        task.future = pool.submit(task);
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        // Comparing loopers tells the main thread apart. Off it, a new Handler on the main looper
        // queues the runnable behind work already posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /**
     * A background job. An exception thrown by doInBackground is logged, never rethrown.
     */
    public abstract static class BaseTask<T> implements Runnable {
        private volatile boolean cancelled;
        /**
         * Written by the submitting thread and read by cancel from any thread, hence volatile.
         */
        private volatile Future<?> future;

        public abstract T doInBackground() throws Throwable;

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            try {
                // The result is dropped; only the side effects of doInBackground count.
                doInBackground();
            } catch (Throwable t) {
                Log.e(TAG, "task failed", t);
            }
        }

        /**
         * A task not yet started never runs; a running one is interrupted only when asked.
         */
        public void cancel(boolean mayInterruptIfRunning) {
            cancelled = true;
            Future<?> f = future;
            if (f != null) {
                f.cancel(mayInterruptIfRunning);
            }
        }
    }
}
