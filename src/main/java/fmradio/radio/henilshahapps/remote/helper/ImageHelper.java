/*
 * Loads images with Glide, either into an ImageView or into an ImageCallback. All three methods
 * pass the application context to Glide rather than an activity, so the requests follow the
 * application's lifetime. getInstance returns one eagerly created instance.
 */
package fmradio.radio.henilshahapps.remote.helper;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import fmradio.radio.henilshahapps.app.AppApplication;
import fmradio.radio.henilshahapps.remote.interfaces.ImageCallback;

import java.io.ByteArrayOutputStream;

public class ImageHelper {

    private static final ImageHelper instance = new ImageHelper();

    public static ImageHelper getInstance() {
        return instance;
    }

    private ImageHelper() {
    }

    /**
     * Compresses the bitmap to PNG bytes and has Glide decode them again; PNG is lossless, so the
     * quality value 100 has no effect. resId is shown only when loading fails, never as a
     * placeholder.
     */
    public void displayBitmap(final Bitmap bitmap, @DrawableRes final int resId,
        final ImageView imageView) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
        Glide.with(AppApplication.getInstance().getApplicationContext())
                .asBitmap()
                .load(bs.toByteArray())
                .apply(new RequestOptions().error(resId))
                .into(imageView);
    }

    /**
     * resId serves as both the placeholder while loading and the image shown on failure.
     */
    public void displayImage(final String url, @DrawableRes final int resId, final ImageView imageView) {
        Glide.with(AppApplication.getInstance().getApplicationContext())
                .load(url)
                .apply(new RequestOptions().error(resId).placeholder(resId))
                .into(imageView);
    }

    /**
     * Sends the decoded bitmap to the callback instead of a view. A null resource produces no
     * callback at all, and onBitmapFailed receives whatever error drawable Glide supplies, which
     * may be null.
     */
    public void displayImage(final String url, final ImageCallback callback) {
        Glide.with(AppApplication.getInstance().getApplicationContext())
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource,
                        final Transition<? super Bitmap> transition) {
                        if (resource != null) {
                            callback.onBitmapLoaded(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        callback.onBitmapFailed(errorDrawable);
                    }
                });
    }

}
