/*
 * Opens Audio83613 from the Launcher and selects track info for its third list item. It then polls
 * until a showing dialog containing the shoutcast_text view appears. The test checks that the
 * dialog's title joins the track title with the song named on a status page served on loopback. It
 * also checks that the status text starts with the online string and mentions bitrate 128.
 */
package com.draralio.king.james.bible.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * Track info of a live stream (Audio83613's third track): the dialog shows what the stream's
 * status page, served on loopback at the live stream setting, reports.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLiveStreamTest {

   /**
    * Kept in a field so tearDown can stop it even when an assertion fails.
    */
   private HttpServer server;

   @After
   public void tearDown() {
      if (server != null)
         server.stop(0);
   }

   @Test
   public void trackInfoOfTheLiveStreamShowsItsStatusPage() throws Exception {
      android.app.Application app = RuntimeEnvironment.getApplication();
      // The page address is the live_stream_url setting with "7.html" appended. The assertions use
      // only the value 128, as the bitrate, and the trailing text, as the song.
      server = Host.serve(app.getString(R.string.live_stream_url) + "7.html",
            () -> "<html><body>3,1,7,50,2,128,Psalm 23 read aloud</body></html>");
      Host.bindAudioService(app);

      Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
      shadowOf(launcher.getListView()).performItemClick(83613 - Launcher.FIRST_SCREEN);
      Intent started = shadowOf(launcher).getNextStartedActivity();
      Audio83613 screen = Robolectric.buildActivity(Audio83613.class, started).setup().get();
      shadowOf(Looper.getMainLooper()).idle();

      // As in ScreenExpandableTest, the item id is the list position (2 here, the third track) and
      // group 6 selects track info.
      RoboMenuItem trackInfo = new RoboMenuItem(2);
      trackInfo.setGroupId(6);
      screen.onContextItemSelected(trackInfo);
      Dialog dialog = null;
      // Allows up to 200 rounds of 20 ms, about four seconds. Each round runs the main-thread work
      // posted since the last one, until the track-info dialog shows.
      for (int i = 0; i < 200 && !isTrackInfo(dialog); i++) {
         Thread.sleep(20);
         shadowOf(Looper.getMainLooper()).idle();
         dialog = ShadowDialog.getLatestDialog();
      }
      assertTrue(isTrackInfo(dialog));
      // The title text is the track title, a blank line and the song name, joined with the
      // platform line separator.
      String separator = System.getProperty("line.separator");
      assertEquals("Exodus live reading" + separator + separator + "Psalm 23 read aloud",
            String.valueOf(((TextView) dialog.findViewById(R.id.title_text)).getText()));
      String status = String.valueOf(((TextView) dialog.findViewById(R.id.shoutcast_text)).getText());
      // The status text starts with the online string and contains the bitrate string formatted
      // with 128.
      assertTrue(status, status.startsWith(app.getString(R.string.metadata_status_online)));
      assertTrue(status, status.contains(app.getString(R.string.metadata_bitrate, 128)));
   }

   /**
    * Returns false for null. Requiring the shoutcast_text view tells the track-info dialog apart
    * from any other dialog that may be the latest one.
    */
   private static boolean isTrackInfo(Dialog dialog) {
      return (dialog != null) && dialog.isShowing() && (dialog.findViewById(R.id.shoutcast_text) != null);
   }
}
