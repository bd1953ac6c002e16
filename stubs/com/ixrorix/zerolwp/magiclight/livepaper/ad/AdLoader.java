// Stand-in for the ad service's loader; the ad service is not rebuilt here, so load shows no ad.
package com.ixrorix.zerolwp.magiclight.livepaper.ad;

import android.content.Context;

public class AdLoader {

    public AdLoader(Context context) {
    }

    public void load() {
    }
}
