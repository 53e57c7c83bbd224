package com.google.android.gms.tasks;

/**
 * Stand-in for a Play services task that is already complete: a listener added to it is told at
 * once.
 */
public class Task<T> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Synchronous here; Play services calls back on the main thread.
        listener.onComplete(this);
        return this;
    }
}
