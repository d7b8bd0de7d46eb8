/*
 * Runs one piece of work on AsyncWorker's executor service and reports its outcome, progress and
 * cancellation through runnables posted to AsyncWorker's handler. execute first calls onPreExecute
 * on the calling thread, then submits doInBackground. A result goes to onPostExecute and a thrown
 * exception goes to onBackgroundError, and both are also kept in a Future that get reads. Subclass
 * work calls publishProgress and onCancelled itself, and cancel only raises a flag that the work
 * must poll through isCancelled.
 */
package com.tormeno.giornali.async;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public abstract class AdvancedAsyncTask<INPUT, PROGRESS, OUTPUT> {

    /**
     * Stays null until execute runs, which is how both get overloads detect a task that was never
     * started.
     */
    private Future<OUTPUT> outputFuture;
    private OnProgressListener<PROGRESS> onProgressListener;
    private OnCancelledListener onCancelledListener;
    /**
     * Volatile so that a cancel call from another thread is seen by the worker polling
     * isCancelled.
     */
    private volatile boolean cancelled = false;

    public interface OnProgressListener<PROGRESS> {
        void onProgress(PROGRESS progress);
    }

    public interface OnCancelledListener {
        void onCancelled();
    }

    protected void onPreExecute() {
    }

    protected abstract OUTPUT doInBackground(INPUT input) throws Exception;

    protected void onPostExecute(OUTPUT result) {
    }

    protected abstract void onBackgroundError(Exception e);

    protected void onProgress(PROGRESS progress) {
    }

    public AdvancedAsyncTask<INPUT, PROGRESS, OUTPUT> execute() {
        return execute(null);
    }

    public AdvancedAsyncTask<INPUT, PROGRESS, OUTPUT> execute(INPUT input) {
        onPreExecute();
        outputFuture = AsyncWorker.getInstance().getExecutorService().submit(() -> {
            try {
                OUTPUT result = doInBackground(input);
                // Posted rather than called, so onPostExecute runs through the handler and not on
                // the executor thread.
                AsyncWorker.getInstance().getHandler().post(() -> onPostExecute(result));
                return result;
            } catch (Exception e) {
                AsyncWorker.getInstance().getHandler().post(() -> onBackgroundError(e));
                // Rethrown after posting so that the Future completes with the failure; get then
                // throws ExecutionException wrapping it instead of returning a value.
                throw e;
            }
        });
        return this;
    }

    public OUTPUT get() throws Exception {
        if (outputFuture == null) {
            throw new TaskNotExecutedException();
        }
        return outputFuture.get();
    }

    public OUTPUT get(long timeOut, TimeUnit timeUnit) throws Exception {
        if (outputFuture == null) {
            throw new TaskNotExecutedException();
        }
        // If the time runs out this throws TimeoutException, and the background work keeps
        // running.
        return outputFuture.get(timeOut, timeUnit);
    }

    protected void publishProgress(PROGRESS progress) {
        // The hook runs before the listener, and the listener is read when the runnable executes,
        // not when publishProgress is called.
        AsyncWorker.getInstance().getHandler().post(() -> {
            onProgress(progress);
            if (onProgressListener != null) {
                onProgressListener.onProgress(progress);
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }

    protected boolean isCancelled() {
        return cancelled;
    }

    protected void onCancelled() {
        // Only notifies the listener; it does not stop the background work or the Future.
        AsyncWorker.getInstance().getHandler().post(() -> {
            if (onCancelledListener != null) {
                onCancelledListener.onCancelled();
            }
        });
    }

    public void setOnProgressListener(OnProgressListener<PROGRESS> onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    public void setOnCancelledListener(OnCancelledListener onCancelledListener) {
        this.onCancelledListener = onCancelledListener;
    }
}
