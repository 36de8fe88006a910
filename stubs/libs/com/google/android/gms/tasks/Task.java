// Stand-in for Google Play services' Task: the stand-ins that return one finish their work at once,
// so the task is already complete, successfully, and a listener added to it is told straight away.
package com.google.android.gms.tasks;

public final class Task<T> {
    private Task() {
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>();
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    /** No stand-in task fails, so the listener is never told. */
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
