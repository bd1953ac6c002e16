// Stand-in for the ad service's checker; the ad service is not rebuilt here. It answers as for a
// user who has not paid to remove ads, so the wallpaper service goes on to load them.
package com.ixrorix.zerolwp.magiclight.livepaper.ad;

import android.content.Context;

public class AdChecker {

    public AdChecker(Context context) {
    }

    public boolean shouldSkipAds() {
        return false;
    }
}
