// Stand-in for the image library's controller builder, under the shrunken names the app calls; not the
// real library.
package com.facebook.drawee.c;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView.Controller;

public class b_2 {
    /** Tap to retry a failed load: this stand-in never retries. */
    public boolean d_3 = true;
    private Uri imageRequest;
    private Controller oldController;

    public b_2 a(Uri imageRequest) {
        this.imageRequest = imageRequest;
        return this;
    }

    public b_2 a(Controller oldController) {
        this.oldController = oldController;
        return this;
    }

    /** The old controller when it shows the same image, else a new one. */
    public Controller c() {
        if (oldController != null && oldController.uri.equals(imageRequest)) {
            return oldController;
        }
        return new Controller(imageRequest);
    }
}
