// Stand-in for the card library's card header, under the shrunken name the app calls; not the real library.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    /** The title. */
    public String A;
    public final int layoutResId;

    /**
     * The context is dropped here, while the library's header keeps it.
     */
    public i(Context context, int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public void a(String title) {
        A = title;
    }

    /** Fills the header view inflated from layoutResId. */
    public void a(View view) {
    }
}
