/*
 * Static helpers for styling views. They scale a colour's RGB channels, build a styled
 * SpannableString from a TextStyleInfo, tint a progress bar's indeterminate drawable and set a
 * darkened status bar colour through darkenColor. The tint and status bar helpers branch on API
 * level 21.
 */
package app.ui.style;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

import lib.core.app.ui.model.text.TextStyleInfo;

public final class ViewStyles {

    /**
     * Scales each RGB channel by 0.8, so (100,150,200) becomes (80,120,160) and alpha is
     * unchanged.
     */
    public static int darkenColor(int color){
        return scaleColor(color, 0.8f);
    }

    /**
     * Alpha is kept as it is. Each channel is truncated to an int and clamped to 0..255, so
     * factors above 1 brighten without overflowing and negative factors give 0.
     */
    public static int scaleColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.min(Math.max((int) (Color.red(color) * factor), 0), 255);
        int g = Math.min(Math.max((int) (Color.green(color) * factor), 0), 255);
        int b = Math.min(Math.max((int) (Color.blue(color) * factor), 0), 255);
        return Color.argb(a, r, g, b);
    }

    public static SpannableString styleText(Context context, String text, TextStyleInfo style){
        SpannableString ss = new SpannableString(text);
        if (style.getTextColor() != null){ // text color
            String colorHex = style.getTextColor();
            int color = Color.parseColor(colorHex);
            ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), 0);
        }
        // A size of zero or less leaves the text size unset. Otherwise the value is taken as sp
        // and converted to pixels, so 16 gives 32 px at a scaled density of 2.
        if (style.getTextSize() > 0) { // font size
            int size = style.getTextSize();
            Resources r = context.getResources();
            int sizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, r.getDisplayMetrics());
            ss.setSpan(new AbsoluteSizeSpan(sizePx), 0, ss.length(), 0);
        }
        if (style.getFontFamily() != null){ // font family
            String family = style.getFontFamily();
            ss.setSpan(new TypefaceSpan(family), 0, ss.length(), 0);
        }
        return ss;
    }

    /**
     * The color argument is a colour resource id, resolved against the bar's context. API 21 and
     * above use a tint list. Older versions tint a mutated copy, so the shared drawable stays
     * unchanged.
     */
    public static void setIndeterminateTint(ProgressBar b, int color){
        int tintColor = ContextCompat.getColor(b.getContext(), color);
        if (Build.VERSION.SDK_INT >= 21){
            b.setIndeterminateTintList(ColorStateList.valueOf(tintColor));
        } else{
            Drawable drawable = b.getIndeterminateDrawable().mutate();
            drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            b.setIndeterminateDrawable(drawable);
        }
    }

    public static void setStatusBarColor2(AppCompatActivity activity, int color){
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(darkenColor(color));
        }
    }
}
