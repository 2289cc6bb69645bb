package com.dranodor.kljiyou.func;

/**
 * Waits for a fixed number of parallel jobs (e.g. image uploads). Each job reports success() or
 * failure() once; when the last one has reported, the listener gets success() if all of them
 * succeeded, otherwise failure(). The listener is called exactly once.
 */
public class SyncResult {

    public interface SyncResultListener {
        void success();

        void failure();
    }

    private final int total;
    private final SyncResultListener listener;
    private int done;
    private boolean failed;

    public SyncResult(int total, SyncResultListener listener) {
        this.total = total;
        this.listener = listener;
    }

    public void success() {
        report(false);
    }

    public void failure() {
        report(true);
    }

    private void report(boolean fail) {
        boolean last;
        synchronized (this) {
            if (done >= total) {
                return;
            }
            failed |= fail;
            last = ++done == total;
        }
        if (last) {
            if (failed) {
                listener.failure();
            } else {
                listener.success();
            }
        }
    }
}
