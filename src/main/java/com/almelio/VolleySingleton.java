/*
 * Keeps one Volley request queue and one image loader for the process, both created lazily by
 * getInstance. The queue caches responses on disk under the app cache directory. The loader keeps
 * decoded bitmaps in a small in-memory LRU cache keyed by URL.
 */
package com.almelio;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

public class VolleySingleton {
    /**
     * Set from the first getInstance call only; context arguments in later calls are ignored.
     */
    private static Context appContext;
    private static VolleySingleton instance;
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;

    @TargetApi(12)
    private VolleySingleton(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache counts entries by default, so at most 20 bitmaps are held, whatever their
            // size.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            @TargetApi(12)
            public Bitmap getBitmap(String url) {
                return this.cache.get(url);
            }

            @Override
            @TargetApi(12)
            public void putBitmap(String url, Bitmap bitmap) {
                this.cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The disk cache limit is 10485760 bytes (10 MiB). The queue is started at once, so
            // requests added later are dispatched.
            requestQueue = new RequestQueue(new DiskBasedCache(appContext.getCacheDir(), 10485760), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
