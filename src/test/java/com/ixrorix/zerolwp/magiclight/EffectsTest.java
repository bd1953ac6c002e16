/*
 * Drives the wallpaper renderer frame by frame, with the clock moved by ShadowSystemClock, and
 * reads private renderer and sprite fields to check the bulb texture, the mask alpha and the mask
 * visibility at chosen times. Each test draws a frame at zero elapsed time first. The effects'
 * clocks start at their first run, so the later advances count from that frame.
 */
package com.ixrorix.zerolwp.magiclight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.ixrorix.zerolwp.magiclight.liverpaper.bulbex.BulbRenderer;
import com.ixrorix.zerolwp.magiclight.liverpaper.bulbex.BulbSprite;
import com.ixrorix.zerolwp.magiclight.liverpaper.bulbex.MaskSprite;
import com.ixrorix.zerolwp.magiclight.liverpaper.lifecycle.BitmapCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

/**
 * The renderer's effects at chosen frame times: the app's classes are instrumented so that their
 * clock is the test's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixrorix.zerolwp.magiclight.liverpaper")
public class EffectsTest {

    private WallpaperHost host;
    private BulbRenderer renderer;
    private BulbSprite bulb;
    private MaskSprite leftMask;
    private MaskSprite rightMask;

    @Before
    public void showWallpaper() throws Exception {
        host = new WallpaperHost("com.gtp.zerolwp");
        renderer = host.renderer;
        // The surface size is set and the engine made visible before the GL wait, so the frame
        // drawn after it has sprites to read.
        host.surface(1080, 1920);
        host.engine.onVisibilityChanged(true);
        host.awaitGl();
        host.frames(1);
        // These fields are read only after the first frame, which the test relies on to have
        // created the sprites.
        bulb = ReflectionHelpers.getField(renderer, "mBulbSprite");
        leftMask = ReflectionHelpers.getField(renderer, "mLightMaskLeft");
        rightMask = ReflectionHelpers.getField(renderer, "mLightMaskRight");
    }

    @After
    public void tearDown() {
        host.engine.onDestroy();
    }

    /** Draws a frame after the given time has passed. */
    private void frameAfter(long millis) {
        // Only the instrumented app classes see this clock, so the effects measure exactly the
        // advance given here.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        host.frames(1);
    }

    /** Asserts the bulb shows the drawable's texture. */
    private void assertBulb(int drawable) {
        // The expected id is looked up by the cached bitmap for the drawable, so this assumes the
        // renderer keys its texture map by those same bitmaps.
        Map<Bitmap, Integer> textures = ReflectionHelpers.getField(renderer, "mBitmapMap");
        assertEquals(textures.get(BitmapCache.getCachedBitmap(drawable)),
                ReflectionHelpers.getField(bulb, "textureId"));
    }

    private float alpha(MaskSprite mask) {
        // drawAlpha is the value that MaskSprite.update last received, before any caller alpha is
        // applied.
        return ReflectionHelpers.getField(mask, "drawAlpha");
    }

    @Test
    public void launchFlickerPlaysBulbFramesInStepWithRisingMask() {
        frameAfter(0);
        assertBulb(R.drawable.bulb_dark);
        assertEquals(0f, alpha(leftMask), 1e-4);
        frameAfter(350);
        assertBulb(R.drawable.bulb_mid);
        assertEquals(0.5f * 350 / 600, alpha(leftMask), 1e-4);
        frameAfter(300);
        assertBulb(R.drawable.bulb_dark);
        assertEquals(0.5f * 50 / 500, alpha(leftMask), 1e-4);
        frameAfter(250);
        assertBulb(R.drawable.bulb_mid);
        frameAfter(400);
        assertBulb(R.drawable.bulb_lighten);
        assertEquals(0.8f, alpha(leftMask), 1e-4);
        frameAfter(100);
        assertBulb(R.drawable.bulb_lighten);
        assertEquals(1f, alpha(leftMask), 1e-4);
    }

    @Test
    public void newSurfacePlaysFlickerFromItsStartAgain() {
        frameAfter(0);
        frameAfter(350);
        assertBulb(R.drawable.bulb_mid);
        // The test expects a new surface size to start the launch effects over, so the next frame
        // shows the first frame again.
        host.surface(1920, 1080);
        frameAfter(0);
        assertBulb(R.drawable.bulb_dark);
        frameAfter(350);
        assertBulb(R.drawable.bulb_mid);
    }

    @Test
    public void touchAndReleaseBlinkBulbAndSwapLightMasksOnce() {
        frameAfter(0);
        frameAfter(1400);
        assertTrue(leftMask.isVisible());
        assertFalse(rightMask.isVisible());

        renderer.onPlayOnTouch(300, 900);
        frameAfter(0);
        assertBulb(R.drawable.bulb_lighten);
        frameAfter(200);
        assertBulb(R.drawable.bulb_mid);
        frameAfter(200);
        assertBulb(R.drawable.bulb_dark);
        frameAfter(200);
        assertFalse(leftMask.isVisible());
        assertTrue(rightMask.isVisible());
        // The left mask is made visible by hand, and the assertion 100 ms later checks that this
        // state holds through the next frame.
        leftMask.setState(1);
        frameAfter(100);
        assertTrue(leftMask.isVisible());

        // Release plays the frames in the other order, dark before lighten, and swaps the masks
        // back.
        renderer.onUpOnTouch(300, 900);
        frameAfter(0);
        assertBulb(R.drawable.bulb_dark);
        frameAfter(400);
        assertBulb(R.drawable.bulb_lighten);
        frameAfter(200);
        assertTrue(leftMask.isVisible());
        assertFalse(rightMask.isVisible());
        assertEquals(1f, alpha(leftMask), 1e-4);
    }
}
