/*
 * Checks how interstitial ads are spaced out. After an ad is shown, LifecycleHelper stores an
 * expiration time five minutes ahead in the interstitial shared preferences. Until that time
 * passes, showInterstitialAd returns false but still runs the caller's callback. The first test
 * goes through ActivityLauncher.launchByName from a real Launcher. The second calls
 * LifecycleHelper directly on a bare Activity and moves the stored time into the past to allow ads
 * again.
 */
package com.draralio.king.james.bible.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LifecycleHelperTest {
   /**
    * Preferences file whose interstitialAdExpiration long both tests read or overwrite.
    */
   private static final String PREFS = "com.draralio.king.james.bible.free.interstitial";

   @Test
   public void launchShowsTheInterstitialThenStartsTheActivityOnce() {
      Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
      long before = System.currentTimeMillis();

      ActivityLauncher.launchByName(launcher, "Launcher", "Launcher");

      // the ad was shown: the next one waits five minutes
      long expiration = launcher.getSharedPreferences(PREFS, 0).getLong("interstitialAdExpiration", -1L);
      // The bounds allow for the time the call takes: if before is 1000, the expiration must be at
      // least 301000, and at most the clock after the call plus 300000.
      assertTrue(expiration >= before + 300000L && expiration <= System.currentTimeMillis() + 300000L);
      ShadowActivity shadow = shadowOf(launcher);
      assertEquals(Launcher.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
      // The launch starts exactly one activity, so a second read of the queue finds nothing.
      assertNull(shadow.getNextStartedActivity());
   }

   @Test
   public void noSecondInterstitialWithinFiveMinutesAndTheCallbackRunsOncePerCall() {
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      int[] runs = new int[1];
      Runnable callback = () -> runs[0]++;
      // as a screen does on restart and start: picks the network again and sets it up
      LifecycleHelper.detachAll();
      LifecycleHelper.onActivityStarted(activity);

      // The first call shows an ad and runs the callback once.
      assertTrue(LifecycleHelper.showInterstitialAd(activity, callback));
      assertEquals(1, runs[0]);

      // Inside the five-minute pause, no ad is shown, yet the callback still runs, so the count
      // reaches 2.
      assertFalse(LifecycleHelper.showInterstitialAd(activity, callback));
      assertEquals(2, runs[0]);

      // once the pause has ended, the next call shows an ad again
      SharedPreferences prefs = activity.getSharedPreferences(PREFS, 0);
      // Moving the expiration to one millisecond before now ends the pause without waiting five
      // minutes.
      prefs.edit().putLong("interstitialAdExpiration", System.currentTimeMillis() - 1L).apply();
      assertTrue(LifecycleHelper.showInterstitialAd(activity, callback));
      assertEquals(3, runs[0]);
   }
}
