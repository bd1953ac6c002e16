/*
 * Runs a wallpaper engine that, when the device reports OpenGL ES 2.0, builds a BulbRenderer from
 * the subclass and feeds it scroll offsets, accelerometer tilt, visibility and touch drags. Each
 * renderer call except the final onDestroy is wrapped in queueEvent so it runs on the GL thread.
 * Touch is handled only while touchEnabled is set, either by the foreground-task check or through
 * enable and disable. A long press records the touch point, beginDrag sets the origin, moves are
 * reported relative to it, and ACTION_UP or ACTION_CANCEL releases it; startTracking and
 * stopTracking bracket the velocity used for a fling.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.opengl;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.VelocityTracker;
import android.view.WindowManager;

import java.util.List;

import com.ixrorix.zerolwp.magiclight.liverpaper.bulbex.BulbRenderer;
import com.ixrorix.zerolwp.magiclight.liverpaper.launcher.LauncherTouchListener;
import com.ixrorix.zerolwp.magiclight.liverpaper.launcher.WallpaperBroadcastReceiver;

public abstract class OpenGLES2WallpaperService extends GLWallpaperService
{
	public WallpaperService.Engine onCreateEngine() {
		return new OpenGLES2Engine();
	}

	public abstract BulbRenderer createRenderer();

	public class OpenGLES2Engine extends GLEngine implements SensorEventListener,
			OnGestureListener, LauncherTouchListener
	{
		private BulbRenderer renderer;
		private float dragOffsetX = 0.0F;
		private float dragOffsetY = 0.0F;
		private SensorManager sensorManager;
		private boolean sensorsRegistered;
		private boolean dragging;
		private Vector3 tilt = new Vector3();
		private GestureDetector gestureDetector;
		private int displayRotation;
		private BroadcastReceiver wallpaperReceiver;
		private boolean touchEnabled;
		private VelocityTracker velocityTracker;
		private boolean velocityTracking;
		private int pointerId;

		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Without ES 2.0 the renderer, sensor manager, receiver and tracker stay null, which
			// the null checks elsewhere rely on. checkGlEs2Support also sets the context version,
			// which must happen before configureRenderer calls setRenderer.
			if (checkGlEs2Support()) {
				this.renderer = OpenGLES2WallpaperService.this.createRenderer();
				configureRenderer(this.renderer);
				this.sensorManager = ((SensorManager) OpenGLES2WallpaperService.this.getSystemService(Context.SENSOR_SERVICE));
				setTouchEventsEnabled(true);
				this.gestureDetector = new GestureDetector(this);

				this.touchEnabled = isLauncherOnTop();

				// The receiver gets this engine as its listener and is unregistered in onDestroy.
				this.wallpaperReceiver = new WallpaperBroadcastReceiver(this);
				IntentFilter wallpaperFilter = new IntentFilter();
				wallpaperFilter.addAction("com.gtp.nextlauncher.livewallpaper.event");
				OpenGLES2WallpaperService.this.registerReceiver(this.wallpaperReceiver, wallpaperFilter);

				this.dragging = false;

				this.velocityTracking = false;
				// Obtained once and reused for every fling; recycled in onDestroy.
				this.velocityTracker = VelocityTracker.obtain();
			}
		}

		/**
		 * Asks for the single most recent task and returns true only when its top activity belongs
		 * to the package named below; any other package, or no task, gives false.
		 */
		private boolean isLauncherOnTop() {
			ActivityManager am = (ActivityManager) OpenGLES2WallpaperService.this.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			// Current Android versions list only the caller's own tasks, which may be none.
			if (taskInfo.isEmpty()) {
				return false;
			}
			ComponentName componentInfo = taskInfo.get(0).topActivity;
			if (componentInfo.getPackageName().equals("com.gtp.zerolwp")) {
				return true;
			}

			return false;
		}

		private void registerSensors() {
			// Every accelerometer gets this engine as listener.
			List<Sensor> sensors = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			for (Sensor s : sensors)
				this.sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME);
		}

		private boolean checkGlEs2Support() {
			ActivityManager am = (ActivityManager) OpenGLES2WallpaperService.this.getSystemService(Context.ACTIVITY_SERVICE);
			// 0x20000 is OpenGL ES 2.0
			boolean support2 = am.getDeviceConfigurationInfo().reqGlEsVersion >= 131072;
			boolean result = false;
			if (support2) {
				setEglContextVersion(2);
				result = true;
			}
			return result;
		}

		/**
		 * Only the live home screen scrolls the effect; previews ignore offsets. xOffset runs from
		 * 0 at the first screen to 1 at the last.
		 */
		public void onOffsetsChanged(final float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
			super.onOffsetsChanged(xOffset, yOffset, xStep, yStep, xPixels, yPixels);
			if (!(isPreview()))
			{
				if (this.renderer == null)
					return;

				getGlView().queueEvent(new Runnable() {
					public void run() {
						renderer.playForScreen(xOffset);
					}
				});
			}
		}

		/**
		 * Caches the rotation, 0 to 3 in quarter turns, that onSensorChanged uses to map axes.
		 */
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			super.onSurfaceChanged(holder, format, width, height);
			WindowManager w = (WindowManager)OpenGLES2WallpaperService.this.getSystemService(Context.WINDOW_SERVICE);
			Display d = w.getDefaultDisplay();
			this.displayRotation = d.getOrientation();
		}

		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);

			// touchEnabled can only be switched on here, never off, so a launcher seen once stays
			// enabled until disable is called.
			if (!this.touchEnabled) {
				this.touchEnabled = isLauncherOnTop();
			}

			if (visible) {
				// sensorsRegistered keeps a second visible event from registering the listeners
				// twice, and a hidden one from unregistering when none exist.
				if (!(this.sensorsRegistered) && this.sensorManager != null) {
					registerSensors();
					this.sensorsRegistered = true;
				}
			}
			else if (this.sensorsRegistered) {
				this.sensorManager.unregisterListener(this);
				this.sensorsRegistered = false;
			}

			if (this.renderer == null) {
					return;
			}
		
			GLSurfaceView view = getGlView();
			if (view == null) {
				return;
			}
			// The effect starts and stops with visibility, after the base engine has already
			// resumed or paused the GL view.
			if (visible){
				view.queueEvent(new Runnable() {
					public void run() {
					renderer.startEffect(); 
					}
				});
			} else {
				view.queueEvent(new Runnable() {
					public void run() {
					renderer.stopEffect();
					}
				});
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		// Maps the accelerometer axes to the current screen rotation
		public void onSensorChanged(SensorEvent event) {
			// x and y get the same reading with opposite signs; for rotation 1 and values[1] = 2.0
			// the tilt is (2.0, -2.0). Any other rotation value sends nothing, and z is never
			// changed.
			if (this.displayRotation == 0) {
				this.tilt.setXY(-event.values[0], event.values[0]);
				pushTilt(this.tilt);
			} else if (this.displayRotation == 1) {
				this.tilt.setXY(event.values[1], -event.values[1]);
				pushTilt(this.tilt);
			} else if (this.displayRotation == 2) {
				this.tilt.setXY(event.values[0], -event.values[0]);
				pushTilt(this.tilt);
			} else if (this.displayRotation == 3) {
				this.tilt.setXY(-event.values[1], event.values[1]);
				pushTilt(this.tilt);
			}
		}

		/**
		 * The one tilt instance is reused, so the queued task reads its values when the GL thread
		 * runs it, not when it was queued.
		 */
		private void pushTilt(final Vector3 tilt){
			if (this.renderer == null) {
				return;
			}
		
			GLSurfaceView view = getGlView();
			if (view == null) {
				return;
			}
		
			view.queueEvent(new Runnable() {
				public void run() {
					renderer.setRatio(tilt);
				}
			});
		}

		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			
			if (this.touchEnabled) {
				this.gestureDetector.onTouchEvent(event);
		
				if (this.velocityTracking) {
					this.velocityTracker.addMovement(event);
				}
		
				int action = event.getAction();
		
				// If the tracked pointer id is absent from this event, the first pointer is used
				// instead.
				int pointerIndex = event.findPointerIndex(this.pointerId);
				if (pointerIndex == -1) {
					pointerIndex = 0;
				}
		
				switch (action) {
				// ACTION_POINTER_UP is for pointer index 0, so tracking moves to id 1;
				// ACTION_POINTER_2_UP, for index 1, moves it back to id 0.
				case MotionEvent.ACTION_POINTER_UP:
					if (this.dragging)
						this.pointerId = 1;
					break;
				// The drag ends at its last offset-relative position, then touch resets to the -1
				// sentinel and the pointer to 0.
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if (this.dragging) {
						releaseDrag(this.touchX - this.dragOffsetX, this.touchY - this.dragOffsetY);
						this.dragging = false;
						this.touchX = -1.0F;
						this.touchY = -1.0F;
						this.dragOffsetX = 0.0F;
						this.dragOffsetY = 0.0F;
					}
					this.pointerId = 0;
					break;
				// Positions go to the renderer relative to the drag origin set in beginDrag.
				case MotionEvent.ACTION_MOVE:
					if (this.dragging) {
						this.touchX = event.getX(pointerIndex);
						this.touchY = event.getY(pointerIndex);
						dragMove(this.touchX - this.dragOffsetX, this.touchY - this.dragOffsetY);
					}
					break;
				case MotionEvent.ACTION_POINTER_2_UP:
					if (this.dragging)
						this.pointerId = 0;
					break;
				}
			}
		}

		/**
		 * Velocities arrive in pixels per millisecond from stopTracking.
		 */
		private void fling(final float velocityX, final float velocityY) {
			if (this.renderer == null) {
				return;
			}
		
			GLSurfaceView view = getGlView();
			if (view == null) {
				return;
			}
		
			view.queueEvent(new Runnable() {
				public void run() {
					renderer.playForPreview(velocityX, velocityY);
				}
			});
		}

		/**
		 * Returning false from the detector callbacks leaves those gestures unconsumed; only
		 * onLongPress does work.
		 */
		public boolean onDown(MotionEvent e) {
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,	float velocityY) {
			return false;
		}

		/**
		 * Last touch point, set by a long press and by drag moves; 0 before any touch and -1 after
		 * a drag ends.
		 */
		private float touchX;
		private float touchY;	
		public void onLongPress(MotionEvent e)
		{
			if (this.touchEnabled) {
				this.touchX = e.getX();
				this.touchY = e.getY();
			}
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		/**
		 * Sends the long-press point relative to the new origin: a long press at (300, 400) with
		 * beginDrag(100, 150) sends (200, 250). Without a fresh long press, the point is the -1
		 * reset value or the last move.
		 */
		public void beginDrag(float posX, float posY) {
			if (!(this.touchEnabled)) {
				return;
			}
			this.dragOffsetX = posX;
			this.dragOffsetY = posY;
			this.dragging = true;
			dragUpdate(this.touchX - this.dragOffsetX, this.touchY - this.dragOffsetY);
		}

		/**
		 * Steps are ignored; positions come from ACTION_MOVE instead.
		 */
		public void onDragStep(float dx, float dy) {
		}

		/**
		 * Pauses the renderer only during a drag; dragging stays set until ACTION_UP or
		 * ACTION_CANCEL clears it.
		 */
		public void endDrag() {
			if (!(this.touchEnabled))
				return;
			if (this.dragging)
				pauseRenderer();
		}

		/**
		 * From here on, onTouchEvent feeds each event to the velocity tracker.
		 */
		public void startTracking(float x, float y) {
			this.velocityTracking = true;
		}

		public void stopTracking(float x, float y) {
			this.velocityTracking = false;
			// Units of 1 give pixels per millisecond, capped at 1000; 500 pixels in 250 ms gives
			// 2.0. Clearing afterwards starts the next gesture fresh.
			this.velocityTracker.computeCurrentVelocity(1, 1000.0F);

			fling(this.velocityTracker.getXVelocity(), this.velocityTracker.getYVelocity());

			this.velocityTracker.clear();
		}

		private void dragUpdate(final float x, final float y) {
			if (this.renderer == null) {
				return;
			}
		
			GLSurfaceView view = getGlView();
			if (view == null) {
				return;
			}
		
			view.queueEvent(new Runnable() {
				public void run() {
					renderer.onPlayOnTouch(x, y);
				}
			});
		}

		private void dragMove(final float dx, final float dy)
		{
			if (this.renderer == null)
			{
				return;
			}
		
			GLSurfaceView view = getGlView();
			if (view == null) {
				return;
			}
		
			view.queueEvent(new Runnable() {
				public void run() {
					renderer.onMoveOnTouch(dx, dy);
				}
			});
		}

		private void releaseDrag(final float dx, final float dy)
		{
			if (this.renderer == null)
			{
				return;
			}
		
			GLSurfaceView view = getGlView();
			if (view == null) {
				return;
			}
		
			view.queueEvent(new Runnable() {
				public void run() {
					renderer.onUpOnTouch(dx, dy);
				}
			});
		}

		private void pauseRenderer()
		{
			if (this.renderer == null) {
				return;
			}
		
			GLSurfaceView view = getGlView();
			if (view == null) {
				return;
			}
		
			view.queueEvent(new Runnable() {
				public void run() {
					renderer.onPause(); 
				}
			});
		}

		/**
		 * Part of the launcher listener interface; these set touchEnabled directly, overriding the
		 * foreground-task check.
		 */
		public void enable() {
			this.touchEnabled = true;
		}

		public void disable() {
			this.touchEnabled = false;
		}

		/**
		 * super.onDestroy first pauses and detaches the GL view; renderer.onDestroy then runs
		 * directly on this thread instead of through queueEvent.
		 */
		public void onDestroy() {
			super.onDestroy();
			if (this.wallpaperReceiver != null) {
				OpenGLES2WallpaperService.this.unregisterReceiver(this.wallpaperReceiver);
			}
		
			if (this.velocityTracker != null)
			{
				this.velocityTracker.recycle();
			}

			if (this.renderer != null) {
				this.renderer.onDestroy();
			}
		}
	}
}
