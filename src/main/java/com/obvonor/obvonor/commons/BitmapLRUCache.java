/*
 * Adapts Android's LruCache to Volley's ImageCache, keying bitmaps by URL and weighing each by its
 * byte count.
 */
package com.obvonor.obvonor.commons;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory image cache for Volley, sized in bytes; the least recently used bitmaps go first.
 */
public class BitmapLRUCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLRUCache(int maxSizeBytes) {
        super(maxSizeBytes);
    }

    @Override
    protected int sizeOf(String url, Bitmap bitmap) {
        // Measuring in bytes turns the constructor's limit into a byte budget: a 1000x1000
        // ARGB_8888 bitmap counts as 4,000,000.
        return bitmap.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
