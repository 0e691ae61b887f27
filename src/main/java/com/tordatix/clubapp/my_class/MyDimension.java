package com.tordatix.clubapp.my_class;

import android.content.res.Resources;

public final class MyDimension {

    /**
     * Density-independent pixels to pixels of this screen.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
