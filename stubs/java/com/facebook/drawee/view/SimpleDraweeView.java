// Stand-in for the image library's image view; not the real library. Its controller shows a res: image
// at once and downloads any other one in the background.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    public static final class Controller {
        public final Uri uri;

        public Controller(Uri uri) {
            this.uri = uri;
        }

        void show(ImageView view) {
            if ("res".equals(uri.getScheme())) {
                view.setImageResource(Integer.parseInt(uri.getLastPathSegment()));
                return;
            }
            // Unlike the library, nothing is cached or cancelled here: each load downloads anew,
            // and a late one can replace a newer image.
            new Thread(() -> {
                try (InputStream in = new URL(uri.toString()).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    new Handler(Looper.getMainLooper()).post(() -> view.setImageBitmap(bitmap));
                } catch (IOException e) {
                    Log.w("SimpleDraweeView", e);
                }
            }).start();
        }
    }

    private Controller controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Controller getController() {
        return controller;
    }

    /**
     * Null throws here, while the library takes null to clear the view.
     */
    public void setController(Controller controller) {
        if (controller != this.controller) {
            this.controller = controller;
            controller.show(this);
        }
    }
}
