package com.ixrorix.zerolwp.magiclight.liverpaper.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the launcher's wallpaper event broadcast and calls the matching listener method. The
 * extra "event" names the method (beginDrag, onDragStep, endDrag, startTracking, stopTracking,
 * enable or disable); the float extras "x" and "y" carry its coordinates.
 */
public class WallpaperBroadcastReceiver extends BroadcastReceiver
{
	private LauncherTouchListener listener;

	public WallpaperBroadcastReceiver(LauncherTouchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String event = intent.getStringExtra("event");
		float x = intent.getFloatExtra("x", 0.0F);
		float y = intent.getFloatExtra("y", 0.0F);
		if ("beginDrag".equals(event)) {
			listener.beginDrag(x, y);
		} else if ("onDragStep".equals(event)) {
			listener.onDragStep(x, y);
		} else if ("endDrag".equals(event)) {
			listener.endDrag();
		} else if ("startTracking".equals(event)) {
			listener.startTracking(x, y);
		} else if ("stopTracking".equals(event)) {
			listener.stopTracking(x, y);
		} else if ("enable".equals(event)) {
			listener.enable();
		} else if ("disable".equals(event)) {
			listener.disable();
		}
	}
}
