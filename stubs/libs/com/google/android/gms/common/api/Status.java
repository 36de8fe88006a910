// Stand-in for Google Play services' Status: the outcome of a request to the cast stand-in.
package com.google.android.gms.common.api;

public class Status {
    public static final Status SUCCESS = new Status(true);
    public static final Status FAILURE = new Status(false);

    private final boolean success;

    private Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return success ? "SUCCESS" : "FAILURE";
    }
}
