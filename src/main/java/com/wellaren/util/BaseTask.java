/*
 * Every task shares one static single-thread executor, so the background work of all tasks in the
 * app queues behind whichever one is running. Results come back through a Handler on the main
 * looper, which is why onPostExecute may touch views.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A task run like AsyncTask's execute: onPreExecute on the caller's thread, doInBackground off the
 * main thread, one task at a time in the order they were started, then onPostExecute on the main
 * thread, after which status is FINISHED.
 */
public abstract class BaseTask {
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();

    public volatile Status status = Status.PENDING;

    public final void execute() {
        // Marked RUNNING before onPreExecute, on whatever thread called execute.
        status = Status.RUNNING;
        onPreExecute();
        Handler main = new Handler(Looper.getMainLooper());
        SERIAL.execute(() -> {
            // If this throws, nothing is posted: onPostExecute never runs and status stays
            // RUNNING.
            Object result = doInBackground();
            main.post(() -> {
                onPostExecute(result);
                // FINISHED is set only after onPostExecute has returned.
                status = Status.FINISHED;
            });
        });
    }

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    /** AsyncTask's hook for a cancelled task; nothing cancels a task here. */
    protected void onCancelled() {
    }
}
