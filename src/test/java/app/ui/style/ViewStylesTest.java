/*
 * Robolectric tests of ViewStyles: channel scaling of colours, a spanned text built from a
 * TextStyleInfo, and the tinting of a progress bar and an activity's status bar. Each test calls
 * ViewStyles directly and checks the exact values it produces.
 */
package app.ui.style;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.tordatix.clubapp.R;

import lib.core.app.ui.model.text.TextStyleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ViewStylesTest {

    @Test
    public void scalesChannelsTruncatedAndClampedKeepingAlpha() {
        // darkenColor is expected to scale each colour channel by 0.8 and truncate: 200 gives 160,
        // 100 gives 80, and 51 gives 40.8, kept as 40; alpha 0x80 is left alone.
        assertEquals(Color.argb(0x80, 160, 80, 40), ViewStyles.darkenColor(Color.argb(0x80, 200, 100, 51)));
        // Channels are clamped after scaling: 200 * 1.5 = 300 becomes 255, while 100 gives 150.
        assertEquals(Color.argb(10, 255, 150, 0), ViewStyles.scaleColor(Color.argb(10, 200, 100, 0), 1.5f));
        // A negative factor drives each channel below zero, which clamps to 0; alpha 10 stays.
        assertEquals(Color.argb(10, 0, 0, 0), ViewStyles.scaleColor(Color.argb(10, 200, 100, 1), -1f));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void styleTextSpansWholeTextAndSkipsUnsetValues() {
        RuntimeEnvironment.setFontScale(0.5f); // sp: 16 * 3 * 0.5 = 24 px (dp would give 48)
        Context context = RuntimeEnvironment.getApplication();
        SpannableString ss = ViewStyles.styleText(context, "Hello", new TextStyleInfo("#FF0000", 16, "serif"));
        ForegroundColorSpan color = ss.getSpans(0, 5, ForegroundColorSpan.class)[0];
        AbsoluteSizeSpan size = ss.getSpans(0, 5, AbsoluteSizeSpan.class)[0];
        TypefaceSpan family = ss.getSpans(0, 5, TypefaceSpan.class)[0];
        assertEquals(Color.RED, color.getForegroundColor());
        assertEquals(24, size.getSize());
        assertEquals("serif", family.getFamily());
        // Each of the three spans must cover the whole text, from 0 to its length 5.
        for (Object span : new Object[]{color, size, family}) {
            assertArrayEquals(new int[]{0, 5}, new int[]{ss.getSpanStart(span), ss.getSpanEnd(span)});
        }
        // A null colour, a size of 0 and a null family all count as unset, so no span of any kind
        // is added.
        ss = ViewStyles.styleText(context, "Hello", new TextStyleInfo(null, 0, null));
        assertEquals(0, ss.getSpans(0, 5, Object.class).length);
    }

    @Test
    public void tintsProgressBarAndDarkensStatusBar() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ProgressBar bar = new ProgressBar(activity);
        ViewStyles.setIndeterminateTint(bar, R.color.colorAccent);
        assertEquals(Color.parseColor("#FF4081"), bar.getIndeterminateTintList().getDefaultColor());
        ViewStyles.setStatusBarColor2(activity, Color.rgb(200, 100, 50));
        // The status bar is expected to show the given colour darkened the same way: 200, 100, 50
        // gives 160, 80, 40.
        assertEquals(Color.rgb(160, 80, 40), activity.getWindow().getStatusBarColor());
    }
}
