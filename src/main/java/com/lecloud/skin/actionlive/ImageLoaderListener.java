/*
 * Volley ImageLoader cache held in a HashMap keyed by request URL; entries are never removed here,
 * so cached bitmaps last as long as this object.
 */
package com.lecloud.skin.actionlive;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/** 水印图片的缓存 */
class ImageLoaderListener implements ImageLoader.ImageCache {
    private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    ImageLoaderListener(MultLivePlayCenter center) {
    }

    @Override
    public Bitmap getBitmap(String url) {
        return bitmaps.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        bitmaps.put(url, bitmap);
    }
}
