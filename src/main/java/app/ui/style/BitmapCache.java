/*
 * Keeps one shared, string-keyed bitmap cache behind getInstance, and get, put and clear pass
 * straight to an LRU store.
 */
package app.ui.style;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache {

    private static final BitmapCache instance = new BitmapCache();

    public static BitmapCache getInstance(){
        return instance;
    }

    private LruCache<String, Bitmap> cache;

    BitmapCache() {
        final long maxMemory = Runtime.getRuntime().maxMemory();
        final long maxMemoryInKb = maxMemory / 1024;
        // The budget is in KB: one eighth of the max heap, capped at 10240. For example, a 256 MB
        // heap gives 32768, so the cap of 10240 applies.
        final int cacheSize = Math.min((int) (maxMemoryInKb / 8), 10*1024);
        cache = new BitmapLruCache(this, cacheSize);
    }

    public final Bitmap get(String key){
        return cache.get(key);
    }

    public final void clear() {
        cache.evictAll();
    }

    public final void put(String imageName, Bitmap bitmap) {
        this.cache.put(imageName, bitmap);
    }
}
