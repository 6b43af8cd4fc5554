/*
 * Reports an image load: a Bitmap on success, or a Drawable when loading fails.
 */
package fmradio.radio.henilshahapps.remote.interfaces;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ImageCallback {
    void onBitmapLoaded(Bitmap bitmap);

    void onBitmapFailed(Drawable drawable);
}
