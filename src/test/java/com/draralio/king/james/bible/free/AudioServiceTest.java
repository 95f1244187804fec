/*
 * Runs AudioService under Robolectric, with a ShadowMediaPlayer that reports every source as a
 * 2000 ms track, and drives it with start intents. A receiver registered with the screens' filter
 * turns each broadcast into its short action name plus its one relevant extra. takeEvents idles
 * the main looper and drains that list. Playback time passes only as the main looper is idled, so
 * idling past the track length ends a track. The file also checks TimeFormat and ProgressTicker.
 */
package com.draralio.king.james.bible.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

	private static final String PREFIX = "com.draralio.king.james.bible.free.";
	private static final int TRACK_MS = 2000;

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> events = new ArrayList<String>();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// For example, a STATE_CHANGED broadcast with state Paused is recorded as
			// "STATE_CHANGED Paused". TRACK_CHANGED carries no extra and stays bare.
			String action = intent.getAction().substring((PREFIX + "broadcast.").length());
			if (action.equals("STATE_CHANGED"))
				action += " " + intent.getStringExtra(PREFIX + "extra.STATE");
			else if (action.equals("NOW_PLAYING_TEXT_CHANGED"))
				action += " " + intent.getStringExtra(PREFIX + "extra.NOW_PLAYING_TEXT");
			else if (action.equals("POSITION_CHANGED"))
				action += " " + intent.getIntExtra(PREFIX + "extra.SEEK_POSITION", -1);
			else if (action.equals("ERROR"))
				action += " " + intent.getStringExtra(PREFIX + "extra.ERROR_MESSAGE");
			events.add(action);
		}
	};
	private MediaInfo mediaInfo;
	private AudioService service;
	private Playlist playlist;

	@Before
	public void setUp() {
		mediaInfo = new MediaInfo(TRACK_MS, 0);
		// Every data source gets this same MediaInfo, so a test can schedule an error on it after
		// setUp.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> mediaInfo);
		// The filter the screens register for the service's broadcasts.
		IntentFilter filter = new IntentFilter(PREFIX + "broadcast.STATE_CHANGED");
		filter.addAction(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED");
		filter.addAction(PREFIX + "broadcast.POSITION_CHANGED");
		filter.addAction(PREFIX + "broadcast.TRACK_CHANGED");
		filter.addAction(PREFIX + "broadcast.ERROR");
		// A broadcast whose categories are not all in the filter does not match, so the filter
		// carries CATEGORY_DEFAULT as the screens' does.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		context.registerReceiver(receiver, filter);

		// Two asset tracks; their titles are the now-playing texts the assertions expect.
		playlist = new PlaylistExpander(context)
				.setFolder("Audio83612/playlist_513012_530702_83612")
				.addTracks(new String[] { "chapter_01.ogg", "chapter_02.ogg" },
						new String[] { "Chapter one", "Chapter two" },
						new String[] { "", "" },
						new String[] { "ASSET", "ASSET" })
				.build();
		service = Robolectric.buildService(AudioService.class).create().get();
		service.setPlaylist(playlist);
		service.preparePlaylist();
	}

	@After
	public void tearDown() {
		context.unregisterReceiver(receiver);
	}

	private void send(String action, int trackIndex) {
		Intent intent = new Intent(action, null, context, AudioService.class);
		// A trackIndex of -1 sends no TRACK_INDEX extra, as for pause, next, previous and stop.
		if (trackIndex != -1)
			intent.putExtra(PREFIX + "extra.TRACK_INDEX", trackIndex);
		// onStartCommand is called directly, and the looper is idled so the command and its
		// broadcasts finish before send returns.
		service.onStartCommand(intent, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> takeEvents() {
		// Idling first makes sure broadcasts still queued are counted in this batch.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> taken = new ArrayList<String>(events);
		events.clear();
		return taken;
	}

	@Test
	public void playPauseNextPreviousStopOnTwoTracks() {
		send(service.getPlayAction(), 0);
		assertEquals(Arrays.asList("TRACK_CHANGED", "STATE_CHANGED Preparing", "NOW_PLAYING_TEXT_CHANGED Chapter one",
				"STATE_CHANGED Playing"), takeEvents());
		assertTrue(service.isPlaying());

		send(service.getPauseAction(), -1);
		assertEquals(Arrays.asList("STATE_CHANGED Paused"), takeEvents());
		service.seekTo(500);
		assertEquals(Arrays.asList("POSITION_CHANGED 500"), takeEvents());

		// The paused track goes on from where it is.
		send(service.getPlayAction(), 0);
		assertEquals(Arrays.asList("STATE_CHANGED Playing"), takeEvents());
		// 500 comes from the seek made while paused, not 0 from a restart.
		assertEquals(500, service.getCurrentPosition());

		send(service.getNextAction(), -1);
		assertEquals(Arrays.asList("TRACK_CHANGED", "STATE_CHANGED Preparing", "NOW_PLAYING_TEXT_CHANGED Chapter two",
				"STATE_CHANGED Playing"), takeEvents());
		assertEquals(1, playlist.getCurrentIndex());

		send(service.getPreviousAction(), -1);
		assertEquals(Arrays.asList("TRACK_CHANGED", "STATE_CHANGED Preparing", "NOW_PLAYING_TEXT_CHANGED Chapter one",
				"STATE_CHANGED Playing"), takeEvents());
		assertEquals("Chapter one", service.getNowPlayingText());

		send(service.getStopAction(), -1);
		// Stop sends an empty now-playing text, so that event ends in a space; the position then
		// reads -1.
		assertEquals(Arrays.asList("STATE_CHANGED Stopped", "NOW_PLAYING_TEXT_CHANGED "), takeEvents());
		assertTrue(service.isStopped());
		assertEquals(-1, service.getCurrentPosition());
	}

	private String trackAfterEnd(RepeatMode repeatMode, int startIndex) {
		service.setRepeatMode(repeatMode);
		send(service.getPlayAction(), startIndex);
		takeEvents();
		// Idling 100 ms past TRACK_MS lets the track complete, so the service acts on the repeat
		// mode.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS + 100));
		// Joins state and text, e.g. "Stopped " when nothing plays.
		return service.getPlayerState() + " " + service.getNowPlayingText();
	}

	@Test
	public void endOfTrackFollowsRepeatMode() {
		// The four calls share one service. OFF moves from track 0 to track 1, and stops after the
		// last track. ONE_TRACK replays track 1, and ALL_TRACKS wraps from the last track to the
		// first.
		assertEquals("Playing Chapter two", trackAfterEnd(RepeatMode.OFF, 0));
		assertEquals("Stopped ", trackAfterEnd(RepeatMode.OFF, 1));
		assertEquals("Playing Chapter two", trackAfterEnd(RepeatMode.ONE_TRACK, 1));
		assertEquals("Playing Chapter one", trackAfterEnd(RepeatMode.ALL_TRACKS, 1));
	}

	@Test
	public void playerErrorSendsErrorBroadcast() {
		// The error fires 300 ms into playback, so idling 400 ms reaches it; the message names the
		// failed track's title.
		mediaInfo.scheduleErrorAtOffset(300, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		send(service.getPlayAction(), 1);
		takeEvents();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(Arrays.asList("STATE_CHANGED Stopped", "NOW_PLAYING_TEXT_CHANGED ",
				"ERROR " + context.getString(R.string.playback_error_unable_to_play, "Chapter two")), takeEvents());
		assertTrue(service.isStopped());
	}

	@Test
	public void timeFormatPadsSecondsAndShowsHours() {
		assertEquals("0:00", TimeFormat.format(0));
		// 65999 ms truncates to 65 s, giving 1:05; 3723000 ms is 3723 s, giving 1 h, 2 min and 3
		// s.
		assertEquals("1:05", TimeFormat.format(65999));
		assertEquals("1:02:03", TimeFormat.format(3723000));
	}

	@Test
	public void progressTickerRepeatsUntilStopped() {
		final int[] runs = { 0 };
		// Three runs within 1600 ms show that the ticker repeats; after stop, another 1600 ms adds
		// none.
		ProgressTicker ticker = new ProgressTicker(() -> runs[0]++);
		ticker.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(3, runs[0]);
		ticker.stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(3, runs[0]);
	}
}
