package com.ixdalio.android;

/**
 * Receives the outcome of a background task on the UI thread. Only onSucceed must be given;
 * failure and cancellation are ignored unless overridden.
 */
public abstract class TaskListener {

    public abstract void onSucceed(Object result);

    public void onFailed(Object result) {
    }

    public void onCancelled() {
    }
}
