package com.ixrorix.zerolwp.magiclight.liverpaper.launcher;

/**
 * What the launcher tells the wallpaper about touches on the home screen, through
 * WallpaperBroadcastReceiver.
 */
public interface LauncherTouchListener
{
	void beginDrag(float x, float y);

	void onDragStep(float dx, float dy);

	void endDrag();

	void startTracking(float x, float y);

	void stopTracking(float x, float y);

	void enable();

	void disable();
}
