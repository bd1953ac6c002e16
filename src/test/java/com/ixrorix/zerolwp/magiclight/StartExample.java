package com.ixrorix.zerolwp.magiclight;

import android.widget.Button;
import android.widget.LinearLayout;

import com.ixrorix.zerolwp.magiclight.liverpaper.bulbex.BulbSprite;
import com.ixrorix.zerolwp.magiclight.liverpaper.down.DownLoadActivity;
import com.ixrorix.zerolwp.magiclight.liverpaper.down.SnapLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start example: Robolectric stands in for Android. It opens the start screen, then starts
 * the wallpaper and draws a few frames, printing what each shows. Run by the README's start
 * command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        DownLoadActivity activity = Robolectric.setupActivity(DownLoadActivity.class);
        Button go = activity.findViewById(R.id.go_to_down_btn);
        SnapLayout pages = activity.findViewById(R.id.download_show_image);
        LinearLayout dots = activity.findViewById(R.id.indicator_container);
        System.out.println("Start screen: button \"" + go.getText() + "\", "
                + pages.getChildCount() + " preview pages, "
                + ((LinearLayout) dots.getChildAt(0)).getChildCount() + " dots");

        WallpaperHost host = new WallpaperHost("com.gtp.zerolwp");
        host.engine.onVisibilityChanged(true);
        host.awaitGl();
        host.surface(1080, 1920);
        host.frames(30);
        BulbSprite bulb = ReflectionHelpers.getField(host.renderer, "mBulbSprite");
        Object particles = ReflectionHelpers.getField(host.renderer, "mParticleSystem");
        System.out.println("Wallpaper on a 1080x1920 surface after 30 frames: bulb angle "
                + bulb.angle + " rad, pivot (" + bulb.pivot.x + ", " + bulb.pivot.y + "), "
                + ((Object[]) ReflectionHelpers.getField(particles, "particles")).length
                + " drifting particles");
        host.engine.onDestroy();
        host.controller.destroy();
    }
}
