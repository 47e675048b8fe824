// Stand-in for the image library's URI helper, under the shrunken name the app calls; not the real library.
package com.facebook.common.util;

import android.net.Uri;

public final class e {
    /** The URI of a drawable resource. */
    public static Uri a(int resId) {
        return Uri.parse("res:///" + resId);
    }
}
