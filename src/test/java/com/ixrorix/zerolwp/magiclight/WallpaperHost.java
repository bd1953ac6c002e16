package com.ixrorix.zerolwp.magiclight;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.android.internal.os.HandlerCaller;
import com.ixrorix.zerolwp.magiclight.liverpaper.bulbex.BulbRenderer;
import com.ixrorix.zerolwp.magiclight.liverpaper.bulbex.BulbWallpaperService;
import com.ixrorix.zerolwp.magiclight.liverpaper.opengl.OpenGLES2WallpaperService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Does the wallpaper host's part: gives the engine what the system would, then reports the
 * surface and draws frames on the renderer as the GL thread would.
 */
public final class WallpaperHost {

    public final ServiceController<BulbWallpaperService> controller;
    public final BulbWallpaperService service;
    public final OpenGLES2WallpaperService.OpenGLES2Engine engine;
    public final BulbRenderer renderer;

    public WallpaperHost(String topPackage) throws Exception {
        this(topPackage, 0x20000);
    }

    /**
     * Starts the service and creates its engine, with topPackage as the running task (none when
     * null), on a device with an accelerometer and the given OpenGL ES version.
     */
    public WallpaperHost(String topPackage, int glEsVersion) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = glEsVersion;
        shadowOf(am).setDeviceConfigurationInfo(info);
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (topPackage != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(topPackage, topPackage + ".Home");
            tasks.add(task);
        }
        shadowOf(am).setTasks(tasks);

        controller = Robolectric.buildService(BulbWallpaperService.class).create();
        service = controller.get();
        engine = (OpenGLES2WallpaperService.OpenGLES2Engine) service.onCreateEngine();
        ReflectionHelpers.setField(engine, "mCaller",
                new HandlerCaller(service, Looper.getMainLooper(), msg -> { }, true));
        // The system's engine wrapper, which answers isPreview.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object wrapper = ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(Class.forName(
                "android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
        engine.onCreate(engine.getSurfaceHolder());
        renderer = ReflectionHelpers.getField(engine, "renderer");
    }

    /** Tells the engine whether it runs in the wallpaper preview. */
    public void preview(boolean preview) {
        ReflectionHelpers.setField(ReflectionHelpers.getField(engine, "mIWallpaperEngine"),
                "mIsPreview", preview);
    }

    /** Reports a surface of the given size to the engine and the renderer. */
    public void surface(int width, int height) {
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            renderer.onDrawFrame(null);
        }
    }

    /** Waits until the GL thread has run every event queued so far. */
    public void awaitGl() throws InterruptedException {
        GLSurfaceView view = ReflectionHelpers.callInstanceMethod(engine, "getGlView");
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(done::countDown);
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("GL thread ran no events");
        }
    }
}
