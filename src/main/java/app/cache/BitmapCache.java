package app.cache;

import android.graphics.Bitmap;

import f.e.f_2;

public class BitmapCache {
    public final f_2<String, Bitmap> bitmaps = new f_2<>(256);
    public final f_2<String, int[]> pixelArrays = new f_2<>(1024);

    public static BitmapCache instance;

    /**
     * Creates the shared instance on first call, then always returns that one.
     */
    public static BitmapCache getInstance() {
        if (instance == null)
            instance = new BitmapCache();
        return instance;
    }
}
