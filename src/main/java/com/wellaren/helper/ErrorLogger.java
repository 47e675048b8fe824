/*
 * Writes a throwable with its stack trace to the Android error log under the tag "Forum".
 */
package com.wellaren.helper;

import android.util.Log;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(Throwable e) {
        // String.valueOf turns a null message into the text "null".
        Log.e("Forum", String.valueOf(e.getMessage()), e);
    }
}
