/*
 * Starts a screen either directly from an Intent or by resolving a class name under the app's
 * package. launchIntent first calls LifecycleHelper.detachAll and then hands an ActivityStarter,
 * which holds the activity and intent, to LifecycleHelper.showInterstitialAd. launchByName builds
 * the fully qualified name and sends Activity classes through launchIntent; any other class is
 * instantiated and its runIntent methods are called.
 */
package com.draralio.king.james.bible.free;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
   public static void launchIntent(Activity activity, Intent intent) {
      LifecycleHelper.detachAll();
      ActivityStarter starter = new ActivityStarter(activity, intent);
      LifecycleHelper.showInterstitialAd(activity, starter);
   }

   public static void launchByName(Activity activity, String className, String activityName) {
      StringBuilder builder = new StringBuilder();
      // Example: a package p and a className Foo give the name p.Foo, so className must be
      // relative to the app's package.
      builder.append(activity.getPackageName()).append(".");
      builder.append(className);
      String fullName = builder.toString();

      try {
         Class target = Class.forName(fullName);
         if(Activity.class.isAssignableFrom(target)) {
            Intent intent = new Intent(activity, target);
            // CLEAR_TOP brings an existing instance of the target forward and finishes the
            // activities above it, rather than stacking a duplicate.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent(activity, intent);
         } else {
            // A non-activity class needs a no-argument constructor that newInstance can reach;
            // each declared method named runIntent is then invoked with the activity as its only
            // argument.
            Object instance = target.newInstance();
            Integer index = Integer.valueOf(0);

            for(Method[] methods = target.getDeclaredMethods(); index.intValue() < methods.length; index = Integer.valueOf(index.intValue() + 1)) {
               Method method = methods[index.intValue()];
               if(method.getName().equals("runIntent")) {
                  try {
                     method.invoke(instance, new Object[]{activity});
                  } catch (InvocationTargetException e) {
                     ;
                  }
               }
            }
         }
      } catch (ClassNotFoundException e) {
         ;
      } catch (InstantiationException e) {
         ;
      } catch (IllegalAccessException e) {
         ;
      }

   }
}
