/*
 * Runs report work on three single-thread pools: one for saves, one for uploads, and one general
 * pool. Each pool runs its tasks one at a time, in the order they were submitted. shutdownAndWait
 * drops queued uploads, lets saves finish, then stops the upload pool. executeUpload builds a new
 * upload pool if the old one was shut down.
 */
package com.lanlevel.app.report;

import android.os.AsyncTask;

import com.lanlevel.app.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class TaskExecutor {

    private static final String TAG = TaskExecutor.class.getSimpleName();
    static Logger logger = new Logger("TaskH");

    private static final Executor executor = Executors.newFixedThreadPool(1);
    private static Executor saveExecutor = Executors.newFixedThreadPool(1);
    private static Executor uploadExecutor = Executors.newFixedThreadPool(1);

    public static void executeTask(AsyncTask task) {
        executeTask(task, (Object[]) null);
    }

    public static void executeTask(AsyncTask task, Object... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }

    public static void executeSave(Runnable task, String type) {
        saveExecutor.execute(task);
    }

    public static void executeUpload(Runnable task, String type) {

        // The cast holds because Executors.newFixedThreadPool returns a ThreadPoolExecutor.
        if (((ThreadPoolExecutor)uploadExecutor).isShutdown()) {
            uploadExecutor = Executors.newFixedThreadPool(1);
        }

        uploadExecutor.execute(task);
    }

    /**
     * Only queued tasks are removed; an upload that is already running keeps going.
     */
    public static void clearUploadQueue() {
        if (((ThreadPoolExecutor)uploadExecutor).getQueue().size() > 0) {
            ((ThreadPoolExecutor)uploadExecutor).getQueue().clear();
        }
    }

    /**
     * Saves that finish during the wait can queue new uploads. shutdown still runs those uploads,
     * but the method returns after at most 10 seconds even if one is still going.
     */
    public static void shutdownAndWait() throws InterruptedException {
        // clear any pending uploads
        clearUploadQueue();

        // wait for all queued save tasks to finish
        while (((ThreadPoolExecutor)saveExecutor).getTaskCount() != ((ThreadPoolExecutor)saveExecutor).getCompletedTaskCount()) {
            // Polls every 100 ms until every submitted save is counted as completed.
            Thread.sleep(100);
        }

        // stop accepting new uploads
        ((ThreadPoolExecutor)uploadExecutor).shutdown();

        // wait for up to 10 seconds for the upload to complete
        ((ThreadPoolExecutor)uploadExecutor).awaitTermination(10, TimeUnit.SECONDS);

    }
}
