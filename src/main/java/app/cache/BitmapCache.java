/*
 * Keeps one process-wide pair of string-keyed LRU caches, one for bitmaps and one for int pixel
 * arrays, created on the first getInstance call.
 */
package app.cache;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class BitmapCache {
    /**
     * With LruCache's default size of one per entry, these two caches hold at most 256 and 1024
     * entries.
     */
    public final LruCache<String, Bitmap> bitmaps = new LruCache<>(256);
    public final LruCache<String, int[]> pixelArrays = new LruCache<>(1024);

    public static BitmapCache instance;

    public static BitmapCache getInstance() {
        if (instance == null)
            instance = new BitmapCache();
        return instance;
    }
}
