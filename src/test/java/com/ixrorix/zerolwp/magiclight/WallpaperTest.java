/*
 * Robolectric tests for the live wallpaper, built on WallpaperHost, which creates the service's
 * engine and renderer and lets a test report surfaces and draw frames on its own thread. Offsets,
 * sensor events, touches and launcher broadcasts are sent to the engine, and the helpers then wait
 * for the GL thread with awaitGl, so that work queued there has run before any state is read.
 * State is read by reflection from private fields of the renderer, its sprites and its particle
 * system. Tests that destroy the engine themselves set host to null, so that tearDown does not
 * destroy it a second time.
 */
package com.ixrorix.zerolwp.magiclight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;

import com.ixrorix.zerolwp.magiclight.liverpaper.bulbex.BitmapQuad;
import com.ixrorix.zerolwp.magiclight.liverpaper.bulbex.BulbLayer;
import com.ixrorix.zerolwp.magiclight.liverpaper.bulbex.BulbSprite;
import com.ixrorix.zerolwp.magiclight.liverpaper.bulbex.Particle;
import com.ixrorix.zerolwp.magiclight.liverpaper.bulbex.ParticleSystem;
import com.ixrorix.zerolwp.magiclight.liverpaper.lifecycle.BitmapCache;
import com.ixrorix.zerolwp.magiclight.liverpaper.opengl.Vector3;
import com.ixrorix.zerolwp.magiclight.liverpaper.shader.ShaderProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /**
     * LAUNCHER is set as the running task's package; ACTION is the broadcast the engine registers
     * a receiver for, carrying an event name and x, y extras.
     */
    private static final String LAUNCHER = "com.gtp.zerolwp";
    private static final String ACTION = "com.gtp.nextlauncher.livewallpaper.event";

    private final Application app = RuntimeEnvironment.getApplication();
    private WallpaperHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.engine.onDestroy();
        }
    }

    /**
     * Unchecked reflective read whose type comes from the call site; where that type cannot be
     * inferred, callers name it, as in this.<Boolean>field, and a wrong type fails with
     * ClassCastException where the value is used.
     */
    private <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    private BulbSprite bulb() {
        return field(host.renderer, "mBulbSprite");
    }

    /**
     * The particles that follow the touch point, as opposed to the drifting ones kept in the
     * particles array.
     */
    private List<Particle> flyers() {
        return field(field(host.renderer, "mParticleSystem"), "flyers");
    }

    private float[] backgroundTexCoords() {
        return field(field(host.renderer, "mBackground"), "texCoords");
    }

    /**
     * Idling the main looper delivers the broadcast to the receiver, and awaitGl then lets any
     * work the receiver queued on the GL thread finish.
     */
    private void broadcast(String event, float x, float y) throws Exception {
        app.sendBroadcast(new Intent(ACTION).putExtra("event", event).putExtra("x", x)
                .putExtra("y", y));
        shadowOf(Looper.getMainLooper()).idle();
        host.awaitGl();
    }

    /**
     * Each touch goes straight to the engine, followed by the same wait for the GL thread.
     */
    private void touch(int action, long time, float x, float y) throws Exception {
        host.engine.onTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        host.awaitGl();
    }

    @Test
    public void serviceStartBuildsRendererAndListensToLauncher() throws Exception {
        host = new WallpaperHost(LAUNCHER);
        // The renderer reports ready straight after construction, before any surface has been
        // given.
        assertTrue(this.<Boolean>field(host.renderer, "mReady"));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(ACTION)));
    }

    @Test
    public void emptyTaskListLeavesTouchOff() throws Exception {
        // A null package gives an empty task list, and the engine then leaves touch off even after
        // it becomes visible.
        host = new WallpaperHost(null);
        host.engine.onVisibilityChanged(true);
        assertFalse(this.<Boolean>field(host.engine, "touchEnabled"));
    }

    @Test
    public void withoutGlEs2EngineShowsHidesAndEndsWithoutRenderer() throws Exception {
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x10000 is ES 1.0; no
        // renderer is made, and showing, hiding and destroying still run without it.
        host = new WallpaperHost(LAUNCHER, 0x10000);
        assertNull(host.renderer);
        host.engine.onVisibilityChanged(true);
        host.engine.onVisibilityChanged(false);
        host.engine.onDestroy();
        host = null;
    }

    @Test
    public void loadersCreateTextureProgramOnceWhenCacheLacksIt() {
        // All four loaders share one map without a host. The first one creates the texture program
        // and the rest reuse that same instance, as the assertSame checks show.
        Bitmap dot = BitmapCache.getBitmap(app.getResources(), R.drawable.lightdot);
        BitmapQuad quad = new BitmapQuad(dot);
        BulbLayer layer = new BulbLayer(app, dot);
        BulbSprite sprite = new BulbSprite();
        ParticleSystem particles = new ParticleSystem(1080, 1920, dot);
        Map<Integer, ShaderProgram> programs = new HashMap<>();
        quad.loadProgram(programs, app);
        assertTrue(layer.loadShader(programs, app));
        sprite.loadProgram(programs, app);
        assertTrue(particles.loadShader(programs, app));
        ShaderProgram program = programs.get(ShaderProgram.PROGRAM_TEXTURE);
        assertNotNull(program);
        assertSame(program, field(quad, "program"));
        assertSame(program, field(layer, "shader"));
        assertSame(program, field(sprite, "program"));
        assertSame(program, particles.shader);
    }

    @Test
    public void surfaceLaysOutAndFramesLoadThenAnimate() throws Exception {
        host = new WallpaperHost(LAUNCHER);
        // A wider than tall surface sets landscape; background coordinates [2] and [5] become
        // 120/2160 ≈ 0.0556 and 1080/1920 = 0.5625, then 0.25 and 1 for the portrait surface.
        host.surface(1920, 1080);
        assertTrue(this.<Boolean>field(host.renderer, "mIsLand"));
        assertEquals(120f / 2160, backgroundTexCoords()[2], 1e-4);
        assertEquals(1080f / 1920, backgroundTexCoords()[5], 1e-4);
        host.surface(1080, 1920);
        assertFalse(this.<Boolean>field(host.renderer, "mIsLand"));
        assertEquals(0.25f, backgroundTexCoords()[2], 1e-4);
        assertEquals(1f, backgroundTexCoords()[5], 1e-4);

        // GL handles and textures are made on the first frame, not when the surface is reported:
        // four cached handles, and a texture for light_mask.
        host.frames(1);
        assertEquals(4, this.<Map<?, ?>>field(host.renderer, "mHandleCache").size());
        Map<Bitmap, Integer> textures = field(host.renderer, "mBitmapMap");
        assertTrue(textures.containsKey(BitmapCache.getCachedBitmap(R.drawable.light_mask)));

        // With no input at all, 20 frames still move the bulb pivot and the first drifting
        // particle, so frames animate by themselves.
        Particle drifting = this.<Particle[]>field(field(host.renderer, "mParticleSystem"),
                "particles")[0];
        float driftY = field(drifting, "posY");
        float pivotX = bulb().pivot.x;
        host.frames(20);
        assertNotEquals(pivotX, bulb().pivot.x);
        assertNotEquals(driftY, this.<Float>field(drifting, "posY"));
    }

    @Test
    public void homeScreenScrollMovesBackgroundExceptInPreview() throws Exception {
        host = new WallpaperHost(LAUNCHER);
        host.surface(1080, 1920);
        // An x offset of 1 with a step of 0.5 moves background coordinate [2] from 0.25 to 0.5 and
        // sets [0] to 1.
        host.engine.onOffsetsChanged(1f, 0, 0.5f, 0, 1080, 0);
        host.awaitGl();
        assertEquals(0.5f, backgroundTexCoords()[2], 1e-4);
        assertEquals(1f, backgroundTexCoords()[0], 1e-4);

        host.preview(true);
        // In preview, an offset of 0 leaves [2] at 0.5 instead of sending it back to 0.25.
        host.engine.onOffsetsChanged(0f, 0, 0.5f, 0, 0, 0);
        host.awaitGl();
        assertEquals(0.5f, backgroundTexCoords()[2], 1e-4);
    }

    @Test
    public void visibilityTogglesSensorsStartsFlickerAndDropsGlHandles() throws Exception {
        host = new WallpaperHost(LAUNCHER);
        host.surface(1080, 1920);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Becoming visible registers the engine as a sensor listener; after two frames the bulb
        // draws with the texture made for bulb_dark.
        host.engine.onVisibilityChanged(true);
        host.awaitGl();
        assertTrue(shadowOf(sensors).hasListener(host.engine));
        host.frames(2);
        Map<Bitmap, Integer> textures = field(host.renderer, "mBitmapMap");
        assertEquals(textures.get(BitmapCache.getCachedBitmap(R.drawable.bulb_dark)),
                field(bulb(), "textureId"));

        // Hiding unregisters the sensors and empties the handle cache, and the next frame builds
        // the four handles again.
        host.engine.onVisibilityChanged(false);
        host.awaitGl();
        assertFalse(shadowOf(sensors).hasListener(host.engine));
        assertTrue(this.<Map<?, ?>>field(host.renderer, "mHandleCache").isEmpty());
        host.frames(1);
        assertEquals(4, this.<Map<?, ?>>field(host.renderer, "mHandleCache").size());
    }

    @Test
    public void tiltPushesBulbSidewaysByDisplayRotation() throws Exception {
        host = new WallpaperHost(LAUNCHER);
        host.surface(1080, 1920);
        host.engine.onVisibilityChanged(true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // An x reading of -5 at rotation 0 pushes the bulb right: after 31 frames the pivot lies
        // more than 30 px past 540, the middle of a 1080 px surface.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder
                .newBuilder(accelerometer, new float[] { -5, 0, 0 }).build());
        host.awaitGl();
        host.frames(31);
        assertTrue(bulb().pivot.x > 540 + 30);

        // At rotation 90 the surface is reported again, and a y reading of -5 then shows up as the
        // renderer's ratio.x of -5.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        host.surface(1080, 1920);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder
                .newBuilder(accelerometer, new float[] { 0, -5, 0 }).build());
        host.awaitGl();
        assertEquals(-5f, this.<Vector3>field(host.renderer, "ratio").x, 0f);
    }

    @Test
    public void launcherDragLightsBulbAndLeadsParticles() throws Exception {
        host = new WallpaperHost(LAUNCHER);
        host.surface(1080, 1920);
        long down = SystemClock.uptimeMillis();
        // After a down at (300, 900), beginDrag shows the light layer and sends 8 flyers towards
        // the touch point less half the dot's width on each axis.
        touch(MotionEvent.ACTION_DOWN, down, 300, 900);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        broadcast("beginDrag", 0, 0);
        BulbLayer light = field(host.renderer, "mBulbLayer");
        assertTrue(light.isVisible());
        assertEquals(8, flyers().size());
        float halfDot = BitmapCache.getCachedBitmap(R.drawable.lightdot).getWidth() * 0.5f;
        assertEquals(300 - halfDot, flyers().get(0).targetX, 1e-3);

        // A move updates the flyers' targets; the last one aims at (400, 800) less half the dot
        // width.
        touch(MotionEvent.ACTION_MOVE, down + 100, 400, 800);
        assertEquals(400 - halfDot, flyers().get(7).targetX, 1e-3);
        assertEquals(800 - halfDot, flyers().get(7).targetY, 1e-3);

        // endDrag stops the flyers from following, and the up that comes after it hides the light
        // layer.
        broadcast("endDrag", 0, 0);
        assertFalse(flyers().get(0).following);
        touch(MotionEvent.ACTION_UP, down + 200, 400, 800);
        assertFalse(light.isVisible());
    }

    @Test
    public void disableAndEnableSwitchLauncherTouch() throws Exception {
        host = new WallpaperHost(LAUNCHER);
        host.surface(1080, 1920);
        // After disable, beginDrag makes no flyers; after enable, it makes the usual 8 again.
        broadcast("disable", 0, 0);
        broadcast("beginDrag", 0, 0);
        assertTrue(flyers().isEmpty());
        broadcast("enable", 0, 0);
        broadcast("beginDrag", 0, 0);
        assertEquals(8, flyers().size());
    }

    @Test
    public void flingBetweenStartAndStopTrackingSwingsBulb() throws Exception {
        host = new WallpaperHost(LAUNCHER);
        host.surface(1080, 1920);
        // Between startTracking and stopTracking the touch moves 100 px every 10 ms, about 10000
        // px/s, which leaves the bulb swinging at more than 100 along x.
        broadcast("startTracking", 100, 500);
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, 100, 500);
        touch(MotionEvent.ACTION_MOVE, down + 10, 200, 500);
        touch(MotionEvent.ACTION_MOVE, down + 20, 300, 500);
        broadcast("stopTracking", 300, 500);
        assertTrue(bulb().velocity.x > 100);
    }

    @Test
    public void destroyReleasesRendererReceiverAndBitmaps() throws Exception {
        host = new WallpaperHost(LAUNCHER);
        host.surface(1080, 1920);
        host.frames(2);
        Bitmap bulbBitmap = BitmapCache.getCachedBitmap(R.drawable.bulb_dark);
        // Destroying the engine unregisters the launcher receiver and empties the texture map;
        // only destroying the service removes the cached bitmaps and recycles the bulb bitmap
        // taken beforehand.
        host.engine.onDestroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(ACTION)));
        assertTrue(this.<Map<?, ?>>field(host.renderer, "mBitmapMap").isEmpty());
        host.controller.destroy();
        host = null;
        assertNull(BitmapCache.getCachedBitmap(R.drawable.bulb_dark));
        assertTrue(bulbBitmap.isRecycled());
    }
}
