// Stand-in for the core library's AppInitializer, which cannot be had here. The app and the
// wallpaper service call init at start; nothing in this project uses what it would set up, so
// it does nothing.
package com.jiubang.core.util;

import android.content.Context;

public class AppInitializer {

    public void init(Context context) {
    }
}
