/*
 * Loads an image from a URL on a new background thread for each call, decodes it with
 * BitmapFactory and posts the bitmap to the main looper, where it is set on the view; a failure is
 * only logged.
 */
package com.quasarel.xb.dialog.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quasarel.xb.utils.DcLogUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * ImageView that loads its bitmap from a URL off the main thread.
 */
public class NetImageView extends ImageView {

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts its own thread, so overlapping calls can finish in any order,
                // and the last one to post sets the image.
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    DcLogUtil.e("NetImageView: load failed, url: " + url + ", error: " + e);
                }
            }
        }).start();
    }
}
