/*
 * Runs each IAsyncTask on a cached thread pool shared by all helpers and routes the task's
 * ResponseSender calls to its ICallback through one main-thread Handler. execute registers a
 * TaskSender in senders, fires onPreExecute, then starts the task on a worker thread. The task
 * keeps the sender and calls sendData, sendError or sendProgress, and each of these is posted to
 * the main thread. cancelAll marks every registered sender cancelled under the same lock that
 * result delivery takes, so no onPostExecute runs for those senders after it returns.
 */
package org.calvoro.DataTaskHelper.TaskHelper;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;

/**
 * Runs tasks off the main thread and hands their results to the callbacks on the main thread.
 * cancelAll stops the running requests and drops their results.
 */
public class TaskHelper<T> {

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Senders whose tasks are neither delivered nor cancelled yet. Its own monitor guards it, and
     * both cancelAll and result delivery take that monitor.
     */
    private final List<TaskSender<?>> senders = new ArrayList<>();

    public <D> void execute(final IAsyncTask<D> task, final ICallback<D> callback) {
        final TaskSender<D> sender = new TaskSender<>(task, callback);
        synchronized (senders) {
            senders.add(sender);
        }
        // On the main thread, onPreExecute runs before the task is even submitted. From another
        // thread it is posted, so it may run after the task has started or finished, and it is
        // skipped once the sender is cancelled.
        if (callback != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callback.onPreExecute(task);
            } else {
                handler.post(() -> {
                    if (!sender.cancelled) callback.onPreExecute(task);
                });
            }
        }
        executor.execute(() -> {
            try {
                // The handle is stored only after execute returns, so a cancelAll in between finds
                // none. Both fields are volatile and cancelled is checked after this write, so at
                // least one side sees the other's write and cancels the request.
                RequestHandle handle = task.execute(sender);
                sender.handle = handle;
                if (sender.cancelled && handle != null) handle.cancle();
            } catch (Exception e) {
                // A task that throws before starting its request is reported as Code.EXCEPTION
                // through the same path as a failed request.
                sender.sendError(e);
            }
        });
    }

    public void cancelAll() {
        synchronized (senders) {
            for (TaskSender<?> sender : senders) {
                sender.cancelled = true;
                if (sender.handle != null) sender.handle.cancle();
            }
            senders.clear();
        }
    }

    private class TaskSender<D> implements ResponseSender<D> {
        private final IAsyncTask<D> task;
        private final ICallback<D> callback;
        private volatile RequestHandle handle;
        private volatile boolean cancelled;

        TaskSender(IAsyncTask<D> task, ICallback<D> callback) {
            this.task = task;
            this.callback = callback;
        }

        private void post(Code code, Exception e, D data) {
            handler.post(() -> {
                synchronized (senders) {
                    // The check and the removal happen under the lock, so a delivery cannot
                    // interleave with cancelAll.
                    if (cancelled) return;
                    senders.remove(this);
                }
                if (callback != null) callback.onPostExecute(task, code, e, data);
            });
        }

        @Override
        public void sendData(D data) {
            post(Code.SUCCESS, null, data);
        }

        @Override
        public void sendError(Exception error) {
            post(Code.EXCEPTION, error, null);
        }

        @Override
        public void sendProgress(long count, long total, Object speed) {
            if (callback == null) return;
            handler.post(() -> {
                // The percent is computed in long arithmetic before narrowing: count 512 of total
                // 2048 gives 512*100/2048 = 25. An unknown total (0 or less) reports 0.
                if (!cancelled) callback.onProgress(task, total > 0 ? (int) (count * 100 / total) : 0, total, count, speed);
            });
        }
    }
}
