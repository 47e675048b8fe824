// Stand-in for the card library's card with a list of rows, under the shrunken names the app calls;
// not the real library.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    /** One row of the list. */
    public interface c {
    }

    /** Called when a row is tapped. */
    public interface d {
        void a(c row);
    }

    public static class a_3 implements c {
        public d listener;

        /**
         * The parent card is ignored here, while the library's row keeps it.
         */
        public a_3(b_2 parentCard) {
        }

        public void a(d listener) {
            this.listener = listener;
        }
    }

    public i header;
    public List<c> rows;

    public a_2(Context context) {
        super(context);
    }

    /** Builds the header, the card's settings and the rows. */
    public void A() {
        header = a();
        b();
        rows = c();
    }

    /** Whether rows can be swiped away: this stand-in has no swiping. */
    protected void a(boolean swipeable) {
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c> c();

    /** Fills a row view inflated from the layout d(). */
    public abstract View a(c row, View convertView);

    public abstract int d();
}
