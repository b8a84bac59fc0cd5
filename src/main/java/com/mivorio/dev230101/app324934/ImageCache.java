/*
 * Holds one process-wide LruCache of decoded asset drawables, with its budget counted in bitmap
 * bytes. A miss starts the caller's ImageLoadTask, which decodes off the main thread and stores
 * the result back through put.
 */
package com.mivorio.dev230101.app324934;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/** The app's one memory cache of decoded asset images, keyed by asset path. */
public final class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> cache;

    /**
     * Package-private so that tests can make a small cache of their own, for example 1 << 20
     * bytes.
     */
    ImageCache(int maxBytes) {
        cache = new LruCache<String, BitmapDrawable>(maxBytes) {
            @Override
            protected int sizeOf(String path, BitmapDrawable drawable) {
                // Sizes are in bytes, so the constructor's limit is a byte count: a 1000 x 1000
                // ARGB_8888 bitmap counts 4,000,000.
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        // Built on first use and shared from then on. With a heap limit of 256 MB from maxMemory,
        // the cache may hold 32 MB of bitmaps.
        if (instance == null) {
            // An eighth of the memory the app may use.
            instance = new ImageCache((int) (Runtime.getRuntime().maxMemory() / 8));
        }
        return instance;
    }

    /** Returns the cached image, or starts the task that loads it and returns null. */
    public BitmapDrawable get(String path, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(path);
        if (drawable == null) {
            // An AsyncTask can run only once, so each call needs a new task, and on a hit the task
            // is never started. Two misses for the same path before the first load ends start two
            // decodes, and the later put replaces the earlier one.
            task.execute(this);
        }
        return drawable;
    }

    /**
     * Called from the task's background thread. LruCache's methods are synchronized, and once the
     * limit is passed it evicts the least recently used entries first.
     */
    void put(String path, BitmapDrawable drawable) {
        cache.put(path, drawable);
    }
}
