// Stand-in for the statistics SDK's DrawUtils, which cannot be had here. Only dip2px, the one
// member the app calls, is written.
package com.gau.go.gostaticsdk.utiltool;

import android.content.res.Resources;

public class DrawUtils {

    /** Converts dp to pixels with the display's density, rounded to the nearest pixel. */
    public static int dip2px(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
