/*
 * Keeps decoded resource bitmaps in a map keyed by the resource id as a string. A bitmap is
 * decoded from the app resources on a miss, or when the cached one has been recycled. The whole
 * lookup and decode runs under the map's lock.
 */
package com.dallevex.smile.diy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jy.base.BaseApp;

import java.util.HashMap;
import java.util.Map;

public class BitmapCache
{
  private static final Map<String, Bitmap> cache = new HashMap<>();

  public static Bitmap loadBitmap(int resId)
  {
    Bitmap bitmap = null;
    // An id of 0 returns null and leaves the cache untouched.
    if (resId != 0) {
      synchronized (cache)
      {
        String key = String.valueOf(resId);
        bitmap = cache.get(key);
        if ((bitmap == null) || (bitmap.isRecycled())) {
          try {
            bitmap = BitmapFactory.decodeResource(BaseApp.getInstance().getResources(),resId);
          } catch (Exception e) {
            e.printStackTrace();
            // A failed decode returns null and is not cached, so the next call tries again.
            bitmap = null;
          }
          if (bitmap != null)
            cache.put(key, bitmap);
        }
      }
    }
    return bitmap;
  }
}
