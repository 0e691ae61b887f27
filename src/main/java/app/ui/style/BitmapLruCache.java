/*
 * Counts each entry as its bitmap's byte count divided by 1024, so the capacity passed in is in
 * kilobytes.
 */
package app.ui.style;

import android.graphics.Bitmap;
import android.util.LruCache;

final class BitmapLruCache extends LruCache {

    BitmapLruCache(BitmapCache cache, int size) {
        super(size);
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        return ((Bitmap) value).getByteCount() / 1024;
    }
}
