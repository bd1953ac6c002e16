/*
 * A process-wide cache of bitmaps keyed by drawable resource id, held in one static HashMap.
 * getBitmap and preload decode a bitmap on first use and return the same instance afterward.
 * getNinePatchBitmap renders a nine-patch at a given size into a new ARGB_8888 bitmap and caches
 * that. recycle and clearAll recycle bitmaps and drop their entries, so callers must not draw a
 * bitmap after it has been released. Plain and nine-patch entries share the same id keys.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.lifecycle;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BitmapCache {
  private static HashMap<Integer, Bitmap> cache;

  static {
    cache = new HashMap<Integer, Bitmap>();
  }

  public static void preload(Resources resources, int[] ids) {
    // Ids already cached are skipped. Each id must name a bitmap drawable, or the cast throws
    // ClassCastException.
    for (int i = 0; i < ids.length; i++) {
      Bitmap bitmap = cache.get(ids[i]);
      if (bitmap == null) {
        bitmap =
            ensureArgbConfig(((BitmapDrawable) resources.getDrawable(ids[i])).getBitmap());
        cache.put(ids[i], bitmap);
      }
    }
  }

  public static List<Bitmap> getAllBitmaps() {
    // A new list, so changing it leaves the cache untouched, though it holds the cached bitmap
    // instances themselves.
    List<Bitmap> list = new ArrayList<Bitmap>();

    for (Map.Entry<Integer, Bitmap> entry : cache.entrySet()) {
      list.add(entry.getValue());
    }
    return list;
  }

  public static Bitmap getBitmap(Resources resources, int id) {
    Bitmap bitmap = cache.get(id);
    if (bitmap == null) {
      bitmap = ensureArgbConfig(((BitmapDrawable) resources.getDrawable(id)).getBitmap());
      cache.put(id, bitmap);
    }

    return bitmap;
  }

  /** 确保bitmap的色彩空间为ARGB */
  private static Bitmap ensureArgbConfig(Bitmap bitmap) {
    if (bitmap == null) {
      return null;
    }

    // A bitmap with a null config is copied to an immutable ARGB_8888 bitmap, and the source is
    // recycled. A bitmap with any config is returned unchanged.
    if (bitmap.getConfig() == null) {
      Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
      bitmap.recycle();
      bitmap = newBitmap;
    }
    return bitmap;
  }

  public static Bitmap getNinePatchBitmap(Resources resources, int id, int targetWidth,
      int targetHeight) {
    // The entry is keyed by id alone, so a later call with another size returns the bitmap
    // rendered at the first size until recycle(id) removes it.
    Bitmap bitmap = cache.get(id);
    if (bitmap == null) {
      bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
      Canvas bitmapCanvas = new Canvas(bitmap);
      NinePatchDrawable drawable = (NinePatchDrawable) resources.getDrawable(id);
      drawable.setFilterBitmap(true); // 设置滤镜
      drawable.setBounds(0, 0, targetWidth, targetHeight);
      drawable.draw(bitmapCanvas);
      cache.put(id, bitmap);
    }
    return bitmap;
  }

  public static Bitmap getCachedBitmap(int id) {
    return cache.get(id);
  }

  public static void recycle(int id) {
    Bitmap bitmap = cache.get(id);
    // The entry is removed even if nothing was cached or the bitmap was already recycled.
    if (bitmap != null && !bitmap.isRecycled()) {
      bitmap.recycle();
    }
    cache.remove(id);
  }

  public static void clearAll() {
    Bitmap bitmap;
    for (Map.Entry<Integer, Bitmap> entry : cache.entrySet()) {
      bitmap = entry.getValue();
      if (bitmap != null && !bitmap.isRecycled()) {
        bitmap.recycle();
      }
    }
    cache.clear();
  }
}
