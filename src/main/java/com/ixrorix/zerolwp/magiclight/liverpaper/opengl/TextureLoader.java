/*
 * Uploads bitmaps as textures once each, caching the id for each bitmap in a map the caller owns,
 * so repeat requests reuse it.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.opengl;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

public class TextureLoader
{
	/**
	 * Returns false if any bitmap is null or recycled, but still loads the rest; one scratch array
	 * serves every upload.
	 */
	public static boolean loadAll(List<Bitmap> bitmaps, Map<Bitmap, Integer> textureMap) {
		boolean success = true;
		int[] textures = new int[1];
		for (Bitmap bitmap : bitmaps) {
			if (loadCached(bitmap, textures, textureMap) == -1)
				success = false;
		}
		return success;
	}

	public static int loadCached(Bitmap bitmap, int[] textures, Map<Bitmap, Integer> textureMap) {
		if ((bitmap == null) || (bitmap.isRecycled()))
			return -1;

		int texId = -1;
		Integer tex = textureMap.get(bitmap);
		if (tex == null) {
			texId = TextureUploader.loadTexture(bitmap, textures)[0];
			textureMap.put(bitmap, texId);
		} else {
			texId = tex;
		}
		return texId;
	}
}
