package app.ui.style;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {

    private static Bitmap kb(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void budgetIsCappedAt10240KbAndCountsWholeKb() {
        // The test JVM's heap is far above 80 MB, so the budget is the 10240 KB cap.
        BitmapCache cache = new BitmapCache();
        cache.put("a", kb(1024, 1024)); // 4096 KB
        cache.put("b", kb(1024, 1024)); // 4096 KB
        cache.put("c", kb(1024, 512));  // 2048 KB: the budget is now full
        cache.put("tiny", kb(10, 10));  // 400 bytes count as 0 KB
        assertNotNull(cache.get("a"));  // all fit; reading "a" makes "b" the least recently used
        cache.put("d", kb(32, 32));     // 4 KB more evicts it
        assertNull(cache.get("b"));
        assertNotNull(cache.get("a"));
        assertNotNull(cache.get("tiny"));
        cache.clear();
        assertNull(cache.get("d"));
    }
}
