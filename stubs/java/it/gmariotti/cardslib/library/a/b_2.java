// Stand-in for the card library's card, under the shrunken name the app calls; not the real library.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public abstract class b_2 {
    private final Context context;

    public b_2(Context context) {
        this.context = context;
    }

    public Context m() {
        return context;
    }
}
