// Stand-in for Google Play services' PendingResult: the stand-in answers at once, so the result is
// already known and a callback gets it when it is set.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
