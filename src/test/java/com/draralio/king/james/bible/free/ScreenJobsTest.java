/*
 * Runs the same user-level checks against every screen class named in screens(), with one test
 * instance per name. setUp binds an AudioService, serves M3U over HTTP for Audio83612 only, and
 * opens the screen through the Launcher so that the real started intent is used. Each action
 * helper then calls pump, so started services and queued looper work finish before anything is
 * asserted. The activity and controller fields are replaced after a rotation, so the helpers
 * always act on the current instance, and the server is stopped in tearDown whenever one was
 * started.
 */
package com.draralio.king.james.bible.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of each joined book screen, run as a user runs them: open it from the Launcher, play
 * through AudioService, change shuffle and repeat, read track info, set a sound and share from the
 * context menu, use the options menu, and find the track info dialog again after a rotation.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenJobsTest {

   /** The joined screens. */
   @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
   public static Collection<Object[]> screens() {
      // Each row is the one constructor argument; the name pattern "{0}" makes each run show its
      // screen, for example "[Audio83650]". Every name must be a class in the PREFIX package, and
      // its number must map to a Launcher row through FIRST_SCREEN.
      return Arrays.asList(new Object[][] {
            { "Audio83612" },
            { "Audio83613" },
            { "Audio83614" },
            { "Audio83615" },
            { "Audio83616" },
            { "Audio83617" },
            { "Audio83618" },
            { "Audio83619" },
            { "Audio83620" },
            { "Audio83621" },
            { "Audio83622" },
            { "Audio83623" },
            { "Audio83624" },
            { "Audio83625" },
            { "Audio83626" },
            { "Audio83627" },
            { "Audio83628" },
            { "Audio83629" },
            { "Audio83630" },
            { "Audio83631" },
            { "Audio83632" },
            { "Audio83633" },
            { "Audio83634" },
            { "Audio83635" },
            { "Audio83636" },
            { "Audio83637" },
            { "Audio83638" },
            { "Audio83639" },
            { "Audio83640" },
            { "Audio83641" },
            { "Audio83642" },
            { "Audio83643" },
            { "Audio83644" },
            { "Audio83645" },
            { "Audio83646" },
            { "Audio83647" },
            { "Audio83648" },
            { "Audio83649" },
            { "Audio83650" },
            { "Audio83651" },
            { "Audio83652" },
            { "Audio83653" },
            { "Audio83654" },
            { "Audio83655" },
            { "Audio83656" },
            { "Audio83657" },
            { "Audio83658" },
            { "Audio83659" },
            { "Audio83660" },
            { "Audio83661" },
            { "Audio83662" },
            { "Audio83663" },
            { "Audio83664" },
            { "Audio83665" },
            { "Audio83666" },
            { "Audio83667" },
            { "Audio83668" },
            { "Audio83669" },
            { "Audio83670" },
            { "Audio83671" },
            { "Audio83672" },
            { "Audio83673" },
            { "Audio83674" },
            { "Audio83675" },
            { "Audio83676" },
            { "Audio83677" },
      });
   }

   private static final String PREFIX = "com.draralio.king.james.bible.free.";
   /**
    * A standard extended M3U body with one #EXTINF entry (length field, then title) followed by a
    * relative file name; only the Audio83612 server returns it.
    */
   private static final String M3U = "#EXTM3U\n#EXTINF:12,Reader - Genesis chapter 3\nchapter_03.ogg\n";

   private final String screen;
   /**
    * Filled in open() from the text of the Launcher row, and later compared with the action bar
    * title.
    */
   private String title;
   private Application app;
   private AudioService audioService;
   private HttpServer server;
   private SherlockListActivity activity;
   /**
    * Kept so the rotation test can call recreate; after that, activity must be read from it again.
    */
   private ActivityController<? extends SherlockListActivity> controller;

   public ScreenJobsTest(String screen) {
      this.screen = screen;
   }

   @Before
   public void setUp() throws Exception {
      app = RuntimeEnvironment.getApplication();
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      // Bound before the screen opens, so the first pump can already hand intents to this
      // instance.
      audioService = Host.bindAudioService(app);
      // The remote playlist of the expandable screen, served at the address of its setting.
      if (screen.equals("Audio83612")) {
         // The lambda supplies the response body for each request; the server is stopped in
         // tearDown.
         server = Host.serve(app.getString(R.string.Audio83612_playlist_url), () -> M3U);
      }
      activity = open();
   }

   @After
   public void tearDown() {
      if (server != null)
         server.stop(0);
   }

   /** Starts the Launcher, taps the screen's row and builds the screen from the started intent. */
   private SherlockListActivity open() throws Exception {
      Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
      // Worked example: for "Audio83650", substring(5) is "83650", so row is 83650 - FIRST_SCREEN,
      // and the screen equal to FIRST_SCREEN sits at row 0.
      int row = Integer.parseInt(screen.substring("Audio".length())) - Launcher.FIRST_SCREEN;
      title = String.valueOf(launcher.getListView().getItemAtPosition(row));
      shadowOf(launcher.getListView()).performItemClick(row);
      Intent started = shadowOf(launcher).getNextStartedActivity();
      // Confirms that the tapped row really starts this screen before its class is loaded by
      // reflection, so a change in row order fails here instead of silently testing another
      // screen.
      assertEquals(PREFIX + screen, started.getComponent().getClassName());
      @SuppressWarnings("unchecked")
      Class<? extends SherlockListActivity> cls =
            (Class<? extends SherlockListActivity>) Class.forName(started.getComponent().getClassName());
      // Building from the started intent passes the screen whatever extras the Launcher set; setup
      // drives it through create, start and resume.
      controller = Robolectric.buildActivity(cls, started).setup();
      SherlockListActivity screenActivity = controller.get();
      // Assigned before pump because pump hands activity to Host.runStartedServices.
      activity = screenActivity;
      pump();
      return screenActivity;
   }

   /**
    * Runs what the screen asked for: the services it started (playlist manager, AudioService,
    * SetRingtoneService) get their intents, and the main looper runs until nothing is left.
    */
   private void pump() throws Exception {
      Host.runStartedServices(app, activity, audioService);
   }

   private View view(int id) {
      View view = activity.findViewById(id);
      assertNotNull(view);
      return view;
   }

   private String text(int id) {
      return String.valueOf(((TextView) view(id)).getText());
   }

   private void click(int id) throws Exception {
      view(id).performClick();
      pump();
   }

   private void menu(int id) throws Exception {
      // Some items act and still report "not handled", so the return value is not checked.
      shadowOf(activity).clickMenuItem(id);
      pump();
   }

   private void contextMenu(int group, int position) throws Exception {
      RoboMenuItem item = new RoboMenuItem(position);
      item.setGroupId(group);
      activity.onContextItemSelected(item);
      pump();
   }

   /** A receiver is the screen's own when it keeps the screen (83630's receivers have plain names). */
   private static boolean holds(Object receiver, Object screen) {
      // getDeclaredFields sees only fields declared on the receiver's own class, and the type must
      // match the screen's class exactly, so a field typed as a superclass does not count.
      for (java.lang.reflect.Field field : receiver.getClass().getDeclaredFields())
         if (field.getType() == screen.getClass())
            return true;
      return false;
   }

   private AudioItem track(int position) {
      // Adapter items are cast to AudioItem, so an adapter holding anything else fails here with a
      // ClassCastException.
      return (AudioItem) activity.getListAdapter().getItem(position);
   }

   private int drawableOf(int imageViewId) {
      // getCreatedFromResId gives the resource id the drawable was loaded from, which lets it be
      // compared with R.drawable constants.
      return shadowOf(((ImageView) view(imageViewId)).getDrawable()).getCreatedFromResId();
   }

   @Test
   public void opensAndShowsItsTracks() throws Exception {
      assertEquals(title, String.valueOf(activity.getSupportActionBar().getTitle()));
      ListAdapter adapter = activity.getListAdapter();
      assertTrue(adapter instanceof PlaylistAdapter);
      // At least two tracks are needed because other tests use track(1).
      assertTrue(adapter.getCount() >= 2);
      View row = adapter.getView(0, null, activity.getListView());
      assertEquals(track(0).getTitle(), String.valueOf(((TextView) row.findViewById(R.id.audio_row_title)).getText()));
   }

   @Test
   public void playPauseNextPreviousStopAndSeek() throws Exception {
      click(R.id.play);
      assertTrue(audioService.isPlaying());
      assertEquals(View.GONE, view(R.id.play).getVisibility());
      assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());
      assertEquals(track(0).getTitle(), text(R.id.track_title));
      // The seek bar max of 3000 and the label "0:03" show that positions are in milliseconds; the
      // seek below relies on the same unit.
      assertEquals("0:03", text(R.id.time_total));
      assertEquals(3000, ((SeekBar) view(R.id.seekbar)).getMax());

      SeekBar seekBar = (SeekBar) view(R.id.seekbar);
      // Calls the listener directly with fromUser true, as a drag would, so progress 2000 should
      // become service position 2000 and the label "0:02".
      shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
      pump();
      assertEquals(2000, audioService.getCurrentPosition());
      assertEquals("0:02", text(R.id.time_current));

      click(R.id.pause);
      assertTrue(audioService.isPaused());
      assertEquals(View.VISIBLE, view(R.id.play).getVisibility());

      click(R.id.next);
      assertEquals(track(1).getTitle(), audioService.getNowPlayingText());
      // Moving to the next track resets the elapsed-time label to "0:00".
      assertEquals("0:00", text(R.id.time_current));
      click(R.id.prev);
      assertEquals(track(0).getTitle(), audioService.getNowPlayingText());

      // Stop is only reached from the options menu, not through a button.
      menu(R.id.stop);
      assertTrue(audioService.isStopped());
      assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
   }

   @Test
   public void shuffleAndRepeatFromIndicatorsAndMenu() throws Exception {
      // Each indicator click shows a toast naming the new mode; the first click on repeat gives
      // repeat-one, and the later menu items then set explicit modes.
      click(R.id.indicator_shuffle_box);
      assertEquals(app.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
      assertEquals(R.drawable.ic_indicator_shuffle_on, drawableOf(R.id.indicator_shuffle));
      click(R.id.indicator_repeat_box);
      assertEquals(app.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
      assertEquals(R.drawable.ic_indicator_repeat_one, drawableOf(R.id.indicator_repeat));

      menu(R.id.shuffle_mode_off);
      assertEquals(R.drawable.ic_indicator_shuffle_off, drawableOf(R.id.indicator_shuffle));
      menu(R.id.repeat_mode_all);
      assertEquals(R.drawable.ic_indicator_repeat_all, drawableOf(R.id.indicator_repeat));
   }

   /** Opens track info for the first track from the context menu and waits for its dialog. */
   private Dialog trackInfoDialog() throws Exception {
      // Group 6, position 0 asks for track info on the first row.
      contextMenu(6, 0);
      // The tags are read on a worker thread; the dialog opens when they are back.
      Dialog dialog = null;
      // Up to 100 rounds of 20 ms, about two seconds, with a pump each round so the result posted
      // back to the main looper can open the dialog.
      for (int i = 0; i < 100 && !isTrackInfo(dialog); i++) {
         Thread.sleep(20);
         pump();
         dialog = ShadowDialog.getLatestDialog();
      }
      assertTrue(isTrackInfo(dialog));
      return dialog;
   }

   @Test
   public void trackInfoFromTheContextMenuFillsTheDialog() throws Exception {
      Dialog dialog = trackInfoDialog();
      assertEquals(track(0).getTitle(), String.valueOf(((TextView) dialog.findViewById(R.id.title_text)).getText()));
      assertEquals(track(0).getDescription(), String.valueOf(((TextView) dialog.findViewById(R.id.description_text)).getText()));
   }

   @Test
   public void rotationRestoresTheTrackInfoDialog() throws Exception {
      trackInfoDialog();
      // recreate destroys the screen and builds a new one from its saved state, so the dialog must
      // come back from that state with the same title.
      controller.recreate();
      activity = controller.get();
      pump();
      Dialog dialog = ShadowDialog.getLatestDialog();
      assertTrue(isTrackInfo(dialog));
      assertEquals(track(0).getTitle(), String.valueOf(((TextView) dialog.findViewById(R.id.title_text)).getText()));
   }

   private static boolean isTrackInfo(Dialog dialog) {
      // The title_text check tells the track info dialog apart from others, such as the about
      // dialog.
      return (dialog != null) && dialog.isShowing() && (dialog.findViewById(R.id.title_text) != null);
   }

   @Test
   public void contextMenuSetsASoundAndSharesATrack() throws Exception {
      // Group 2, position 0 sets a sound from the first track; a non-null default notification URI
      // shows that one was stored.
      contextMenu(2, 0);
      assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
      // The result goes to the screen's own SetRingtoneReceiver.
      boolean received = false;
      for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
         received |= wrapper.getIntentFilter().hasAction(PREFIX + "SetRingtoneService.RINGTONE_SET")
               && holds(wrapper.getBroadcastReceiver(), activity);
      assertTrue(received);

      // Group 4, position 1 shares the second track.
      contextMenu(4, 1);
      Intent share = shadowOf(activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_SEND, share.getAction());
      String text = share.getStringExtra(Intent.EXTRA_TEXT);
      assertTrue(text.contains(track(1).getTitle()));
      // The name shows once: the brackets hold only the track's tags.
      assertEquals(text, text.indexOf(track(1).getTitle()), text.lastIndexOf(track(1).getTitle()));
   }

   @Test
   public void optionsMenuSharesGoesToTheTrackAndShowsAbout() throws Exception {
      menu(R.id.share);
      assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
      menu(R.id.goto_current_track);
      // Before anything plays, going to the current track only shows a toast.
      assertEquals(app.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
      shadowOf(activity.getListView()).performItemClick(1);
      pump();
      assertTrue(audioService.isPlaying());
      // Cleared so that the zero count after the second goto reflects that call alone.
      ShadowToast.reset();
      menu(R.id.goto_current_track);
      // The selected position matches the row that was clicked to start playback.
      assertEquals(1, activity.getListView().getSelectedItemPosition());
      assertEquals(0, ShadowToast.shownToastCount());
      menu(R.id.about);
      assertTrue(ShadowDialog.getLatestDialog().isShowing());
   }
}
