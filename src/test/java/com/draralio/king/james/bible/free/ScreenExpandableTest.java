package com.draralio.king.james.bible.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The expandable playlist of Audio83612: its remote list is expanded through its playlist manager
 * when the screen opens, and again from the refresh item, which shows what the server now holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenExpandableTest {

   private final Application app = RuntimeEnvironment.getApplication();
   private HttpServer server;
   /**
    * volatile because the server's thread reads it through the supplier while the test thread
    * appends to it.
    */
   private volatile String m3u = "#EXTM3U\n#EXTINF:12,Reader - Genesis chapter 3\nchapter_03.ogg\n";

   @After
   public void tearDown() {
      if (server != null)
         server.stop(0);
   }

   /** Opens Genesis from the Launcher, as a user does, and runs the services it starts. */
   private ActivityController<Audio83612> openGenesis(AudioService audioService) throws Exception {
      Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
      // Row 0 is Genesis, which opens Audio83612.
      shadowOf(launcher.getListView()).performItemClick(0);
      ActivityController<Audio83612> controller =
            Robolectric.buildActivity(Audio83612.class, shadowOf(launcher).getNextStartedActivity()).setup();
      // Runs the playlist manager the screen started, so the remote list is expanded before the
      // rows are read.
      Host.runStartedServices(app, controller.get(), audioService);
      return controller;
   }

   @Test
   public void opensExpandedAndRefreshesFromTheServer() throws Exception {
      // Served before the screen opens, because the screen expands on open.
      server = Host.serve(app.getString(R.string.Audio83612_playlist_url), () -> m3u);
      AudioService audioService = Host.bindAudioService(app);

      Audio83612 screen = openGenesis(audioService).get();
      // Two chapters from the assets, then the track of the remote list in place of its entry.
      assertEquals(3, screen.getListAdapter().getCount());
      assertEquals("Genesis chapter 3", ((AudioItem) screen.getListAdapter().getItem(2)).getTitle());

      // The next fetch reads the longer body, so refresh gives 2 + 2 = 4 rows.
      m3u += "#EXTINF:15,Reader - Genesis chapter 4\nchapter_04.ogg\n";
      shadowOf(screen).clickMenuItem(R.id.refresh);
      Host.runStartedServices(app, screen, audioService);
      assertEquals(4, screen.getListAdapter().getCount());
      assertEquals("Genesis chapter 4", ((AudioItem) screen.getListAdapter().getItem(3)).getTitle());
   }

   @Test
   public void rotationWhileThePlaylistLoadsRestoresTheTrackInfoProgressDialog() throws Exception {
      server = Host.serve(app.getString(R.string.Audio83612_playlist_url), () -> m3u);
      AudioService audioService = Host.bindAudioService(app);
      ActivityController<Audio83612> controller = openGenesis(audioService);
      AudioItem asset = (AudioItem) controller.get().getListAdapter().getItem(0);
      // Track info of the first (asset) track: its progress dialog stays open, and the screen is
      // rotated while its playlist loads again.
      RoboMenuItem trackInfo = new RoboMenuItem(0);
      // Group 6 is the track-info item of the context menu.
      trackInfo.setGroupId(6);
      controller.get().onContextItemSelected(trackInfo);
      Audio83612 screen = controller.recreate().get();
      // Android restores the managed progress dialog on the new screen; Robolectric does not.
      Dialog progress = screen.onCreateDialog(Audio83612.DLG_PROGRESS_LOADING);
      screen.onPrepareDialog(Audio83612.DLG_PROGRESS_LOADING, progress);
      Dialog info = null;
      // Polls up to 100 times at 20 ms, about 2 s, while the playlist loads and the tags are read
      // off the main thread.
      for (int i = 0; i < 100 && info == null; i++) {
         Thread.sleep(20);
         Host.runStartedServices(app, screen, audioService);
         info = shadowOf(screen).getDialogById(Audio83612.DLG_TRACK_INFO);
      }
      assertTrue(info.isShowing());
      assertEquals(asset.getTitle(), String.valueOf(((TextView) info.findViewById(R.id.title_text)).getText()));
   }
}
