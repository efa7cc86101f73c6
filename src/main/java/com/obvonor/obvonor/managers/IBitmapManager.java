/*
 * Declares image fetching by URL through a Volley ImageLoader, optionally with a maximum size, and
 * exposes the loader and its queue.
 */
package com.obvonor.obvonor.managers;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public interface IBitmapManager{
    void get(String url, ImageLoader.ImageListener imageListener);
    void get(String url, ImageLoader.ImageListener imageListener, int maxWidth, int maxHeight);

    ImageLoader getImageLoader();
    RequestQueue getRequestQueue();
}
