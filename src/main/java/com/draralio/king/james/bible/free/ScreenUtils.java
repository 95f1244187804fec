/*
 * Treats a screen as small when its display height is at most 500 pixels. For an Activity the
 * metrics come from its default display, and for any other Context from its resources. A null
 * context always gives false.
 */
package com.draralio.king.james.bible.free;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtils {
   public static boolean isSmallScreen(Context context) {
      DisplayMetrics metrics = new DisplayMetrics();
      if(context != null) {
         if(context instanceof Activity) {
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
         } else {
            // If getResources returns null, the fresh DisplayMetrics is kept; its heightPixels is
            // 0, so the screen counts as small.
            Resources resources = context.getResources();
            metrics = new DisplayMetrics();
            if(resources != null) {
               metrics = resources.getDisplayMetrics();
            }
         }
      }

      boolean small;
      if(context != null && metrics != null) {
         // For example, a height of 480 is small and 800 is not. The value is in raw pixels and
         // follows the current orientation.
         if(metrics.heightPixels <= 500) {
            small = true;
         } else {
            small = false;
         }
      } else {
         small = false;
      }

      return small;
   }
}
