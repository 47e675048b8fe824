// Stand-in for the image library's entry point, under the shrunken name the app calls; not the real library.
package com.facebook.drawee.a.a;

public final class b_2 {
    public static d a() {
        return new d();
    }
}
