package com.google.android.gms.common.util;

/**
 * Stand-in for Google Play services' string helper (play-services-basement is not served): only
 * the check the chat's client factory calls.
 */
public final class Strings {
    private Strings() {
    }

    /** True when the text is null, empty or only whitespace. */
    public static boolean isEmptyOrWhitespace(String text) {
        return text == null || text.trim().isEmpty();
    }
}
