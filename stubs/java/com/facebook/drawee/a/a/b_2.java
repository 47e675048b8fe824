// Stand-in for the image library's entry point, under the shrunken name the app calls; not the real library.
package com.facebook.drawee.a.a;

public final class b_2 {
    public static com.facebook.drawee.c.b_2 a() {
        return new com.facebook.drawee.c.b_2();
    }
}
