// Stand-in for the image library's pipeline controller builder; not the real library.
package com.facebook.drawee.a.a;

public class d extends com.facebook.drawee.c.b_2 {
}
