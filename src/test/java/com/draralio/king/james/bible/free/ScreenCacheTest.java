/*
 * Opens Audio83644 from the Launcher, with the audio and cache services bound through Host. It
 * then drains the application's queue of started services, looking for an AudioCacheLoader start
 * whose FILENAME extra is "Audio83644_cache.dat".
 */
package com.draralio.king.james.bible.free;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cache branch of the screens that bind AudioCacheService (83630 83631 83637 83643 83644): opened
 * from the Launcher, the screen's cache connection makes the service load the screen's own index.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenCacheTest {

   @Test
   public void theScreenLoadsItsOwnCacheIndex() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      Host.bindAudioService(app);
      Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
      // The row is the screen's number minus Launcher.FIRST_SCREEN.
      shadowOf(launcher.getListView()).performItemClick(83644 - Launcher.FIRST_SCREEN);
      Intent started = shadowOf(launcher).getNextStartedActivity();
      Robolectric.buildActivity(Audio83644.class, started).setup();
      // Runs the main-thread work the screen posted during setup before the started services are
      // read.
      shadowOf(Looper.getMainLooper()).idle();

      boolean loading = false;
      // Each getNextStartedService call removes one intent from the queue. The loop reads until
      // the queue is empty and ORs the matches together, so the loader start is found wherever it
      // sits among other starts.
      for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService())
         loading |= intent.getComponent().getClassName().equals(AudioCacheLoader.class.getName())
               && "Audio83644_cache.dat".equals(intent.getStringExtra("com.draralio.king.james.bible.free.extra.FILENAME"));
      assertTrue(loading);
   }
}
