package com.google.android.gms.tasks;

/**
 * Stand-in for the Play services task listener (remote-config stand-in).
 */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
