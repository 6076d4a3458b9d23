// Stand-in for the maker's imagecache library (not served by any registry): the app's image cache, initializing Fresco on first use.
package com.lantalio.imagecache;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

public class ImageLoader {

    private static ImageLoader instance;

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance(Context ctx) {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(ctx.getApplicationContext());
        }
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }
}
