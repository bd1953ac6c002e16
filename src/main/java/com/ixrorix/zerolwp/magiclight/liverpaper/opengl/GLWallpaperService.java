/*
 * Lets a live wallpaper render through a GLSurfaceView whose holder is the engine's own surface,
 * so the view's render thread draws straight into the wallpaper. A subclass sets the EGL version
 * and then calls configureRenderer. Until then rendererSet stays false, and visibility changes and
 * destruction leave the view alone.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.opengl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class GLWallpaperService extends WallpaperService
{
	public class GLEngine extends Engine {
		private GLSurfaceHolderView glView;
		private boolean rendererSet;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			glView = new GLSurfaceHolderView(GLWallpaperService.this);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			// Without a renderer the view has no GL thread to pause or resume.
			if (!rendererSet) {
				return;
			}
			if (visible) {
				glView.onResume();
			} else {
				glView.onPause();
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (rendererSet) {
				glView.detach();
			}
		}

		/**
		 * Asks for 8-bit RGBA with no depth or stencil buffer and redraws every frame; the EGL
		 * choices must come before setRenderer, which starts the GL thread.
		 */
		protected void configureRenderer(GLSurfaceView.Renderer renderer) {
			glView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
			glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
			glView.setRenderer(renderer);
			glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			rendererSet = true;
		}

		protected void setEglContextVersion(int version) {
			glView.setEGLContextClientVersion(version);
		}

		protected GLSurfaceView getGlView() {
			return glView;
		}

		// Draws into the wallpaper engine's surface instead of a window surface
		class GLSurfaceHolderView extends GLSurfaceView {
			GLSurfaceHolderView(Context context) {
				super(context);
			}

			public SurfaceHolder getHolder() {
				return GLEngine.this.getSurfaceHolder();
			}

			/**
			 * The view never joins a window, so this stops its GL thread by hand.
			 */
			public void detach() {
				onPause();
				super.onDetachedFromWindow();
			}
		}
	}
}
