/*
 * Checks Audio83612_PlaylistManager by calling onHandleIntent directly with intents built from
 * action and extra strings. The results are read from the broadcasts recorded by the Robolectric
 * application shadow and from the manager's static current playlist. setUp creates the service and
 * clears that static playlist before each test. Each test that needs the remote list serves it on
 * loopback through Host.serve, and tearDown stops that server. The last test drives
 * Audio83620_PlaylistManager the same way.
 */
package com.draralio.king.james.bible.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Audio83612's playlist manager, driven through its intents as the Genesis screen drives it: LOAD,
 * EXPAND (its PLAYLIST entry fetched from a loopback server at the url of its setting), SAVE, CANCEL.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

	/**
	 * Actions are M + "action." + name and broadcasts are M + "broadcast." + name. Extras use a
	 * shared "PlaylistManager.extra." prefix that carries no screen name.
	 */
	private static final String M = "com.draralio.king.james.bible.free.Audio83612.PlaylistManager.";
	private static final String FILE = "Audio83612_playlist.json";
	/**
	 * Two entries: a relative chapter file, resolved against the list's url, and a duration -1
	 * entry that becomes a live stream.
	 */
	private static final String M3U = "#EXTM3U\n#EXTINF:12,Reader - Genesis chapter 3\nchapter_03.ogg\n"
			+ "#EXTINF:-1,Reader - Live reading\nlive\n";

	private Application app;
	private HttpServer server;
	private Audio83612_PlaylistManager manager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Robolectric creates the service before the tests call onHandleIntent on it directly, on
		// the test thread.
		manager = Robolectric.buildService(Audio83612_PlaylistManager.class).create().get();
		Audio83612_PlaylistManager.setCurrentPlaylist(null);
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop(0);
	}

	/** Serves the m3u at the address of the Audio83612_playlist_url setting, on loopback. */
	private void serveRemotePlaylist() throws Exception {
		URL url = new URL(app.getString(R.string.Audio83612_playlist_url));
		// Fails the test before anything is served if the setting does not point at loopback.
		assertEquals("127.0.0.1", url.getHost());
		server = Host.serve(url.toString(), () -> M3U);
	}

	private void handle(String action, String... extras) {
		Intent intent = new Intent(M + "action." + action);
		// Extras are given as name/value pairs. An odd count throws on the last name, because
		// extras[i + 1] does not exist.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra." + extras[i], extras[i + 1]);
		manager.onHandleIntent(intent);
	}

	/**
	 * Carries Audio83612's four track array ids and the file to save to. SAVE_AFTER_EXPANDING
	 * makes one EXPAND end with both an EXPANDED and a SAVED broadcast.
	 */
	private Intent expandIntent() {
		Intent intent = new Intent(M + "action.EXPAND");
		String x = "com.draralio.king.james.bible.free.PlaylistManager.extra.";
		intent.putExtra(x + "FILES_RES_ID", R.array.Audio83612_track_files);
		intent.putExtra(x + "TITLES_RES_ID", R.array.Audio83612_track_titles);
		intent.putExtra(x + "DESCRIPTIONS_RES_ID", R.array.Audio83612_track_descriptions);
		intent.putExtra(x + "TRACK_TYPES_RES_ID", R.array.Audio83612_track_types);
		intent.putExtra(x + "FILENAME", FILE);
		intent.putExtra(x + "SAVE_AFTER_EXPANDING", true);
		return intent;
	}

	/** The screen hands the manager its unexpanded playlist, built as the screen builds it. */
	private void handOverBasePlaylist() {
		// Only the folder and source are set. The four tracks of the expanded playlist come from
		// the arrays named in expandIntent.
		Audio83612_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app)
				.setFolder("Audio83612/playlist_513012_530702_83612")
				.setSource(PlaylistSource.AUTOMATIC)
				.build());
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Returns the most recent broadcast; it throws if nothing has been sent yet.
		return sent.get(sent.size() - 1);
	}

	private static String status(Intent broadcast) {
		return broadcast.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
	}

	@Test
	public void loadsNothingUntilSavedThenExpandsSavesAndLoadsFreshOrStale() throws Exception {
		// Nothing has been saved yet, so LOAD reports NOT_LOADED with status NOT_FOUND.
		handle("LOAD", "FILENAME", FILE);
		assertEquals(M + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
		assertEquals("NOT_FOUND", status(lastBroadcast()));

		serveRemotePlaylist();
		handOverBasePlaylist();
		manager.onHandleIntent(expandIntent());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// EXPANDED is the second-to-last broadcast and SAVED the last, so the save follows the
		// expand.
		assertEquals(M + "broadcast.PLAYLIST_EXPANDED", sent.get(sent.size() - 2).getAction());
		assertEquals(M + "broadcast.PLAYLIST_SAVED", lastBroadcast().getAction());
		Playlist expanded = Audio83612_PlaylistManager.getCurrentPlaylist();
		// Two asset chapters, then the two tracks of the remote list in place of its entry.
		assertEquals(4, expanded.size());
		assertEquals("chapter_01.ogg", expanded.getItem(0).getUri());
		// Urls in the list are relative to the list's own url.
		URL listUrl = new URL(app.getString(R.string.Audio83612_playlist_url));
		assertEquals(new URL(listUrl, "chapter_03.ogg").toString(), expanded.getItem(2).getUri());
		assertEquals(AudioItemType.LIVE_STREAM, expanded.getItem(3).getType());
		// After the save, the stored status is SAVED.
		assertEquals(PlaylistStatus.SAVED, Audio83612_PlaylistManager.readStatus(app));

		// Clearing the current playlist makes the next LOAD read the file.
		Audio83612_PlaylistManager.setCurrentPlaylist(null);
		handle("LOAD", "FILENAME", FILE);
		assertEquals(M + "broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
		// With no MAX_AGE_MILLISECS extra, the file that was just saved loads as FRESH.
		assertEquals(PlaylistStatus.FRESH, Audio83612_PlaylistManager.readStatus(app));
		// The artist parsed from the m3u survives the save and load.
		assertEquals("Reader", Audio83612_PlaylistManager.getCurrentPlaylist().getItem(2).getArtist());

		// After sleeping 20 ms, the file is at least 20 ms old, which is more than the 10 ms
		// maximum age given next, so LOAD refuses it as STALE.
		Thread.sleep(20);
		Intent load = new Intent(M + "action.LOAD");
		load.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", FILE);
		load.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 10L);
		manager.onHandleIntent(load);
		assertEquals(M + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
		assertEquals("STALE", status(lastBroadcast()));
	}

	@Test
	public void expandingWithoutItsServerReportsAnErrorAndKeepsThePlaylist() {
		handOverBasePlaylist();
		Playlist base = Audio83612_PlaylistManager.getCurrentPlaylist();
		manager.onHandleIntent(expandIntent());
		// Without a server, the expand ends in an ERROR broadcast with status ERROR_EXPANDING, and
		// the current playlist stays equal to the one handed over.
		assertEquals(M + "broadcast.ERROR", lastBroadcast().getAction());
		assertEquals("ERROR_EXPANDING", status(lastBroadcast()));
		assertEquals(base, Audio83612_PlaylistManager.getCurrentPlaylist());
	}

	@Test
	public void cancelStopsTheLoadAndTheExpandThatFollow() {
		// CANCEL goes through onStartCommand rather than onHandleIntent, yet the LOAD handled
		// afterwards still sees it and reports CANCELLED_LOADING.
		manager.onStartCommand(new Intent(M + "action.CANCEL"), 0, 1);
		handle("LOAD", "FILENAME", FILE);
		assertEquals(M + "broadcast.ERROR", lastBroadcast().getAction());
		assertEquals("CANCELLED_LOADING", status(lastBroadcast()));

		handOverBasePlaylist();
		Playlist base = Audio83612_PlaylistManager.getCurrentPlaylist();
		// Counting the broadcasts first lets the expand's own first broadcast be found by its
		// index.
		int before = shadowOf(app).getBroadcastIntents().size();
		manager.onHandleIntent(expandIntent());
		// The cancelled expand is announced first; no expanded playlist replaces the one handed over.
		Intent first = shadowOf(app).getBroadcastIntents().get(before);
		assertEquals(M + "broadcast.ERROR", first.getAction());
		assertEquals("CANCELLED_EXPANDING", status(first));
		assertEquals(base, Audio83612_PlaylistManager.getCurrentPlaylist());
	}

	@Test
	public void anExpandAfterCancelIsReportedOnlyAsCancelled() {
		// Audio83620's manager, driven as its screen drives it.
		String m = "com.draralio.king.james.bible.free.Audio83620.PlaylistManager.";
		String x = "com.draralio.king.james.bible.free.PlaylistManager.extra.";
		Audio83620_PlaylistManager other = Robolectric.buildService(Audio83620_PlaylistManager.class).create().get();
		Audio83620_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app)
				.setFolder("Audio83620/playlist_513012_530702_83620")
				.setSource(PlaylistSource.AUTOMATIC)
				.build());
		Intent expand = new Intent(m + "action.EXPAND");
		expand.putExtra(x + "FILES_RES_ID", R.array.Audio83620_track_files);
		expand.putExtra(x + "TITLES_RES_ID", R.array.Audio83620_track_titles);
		expand.putExtra(x + "DESCRIPTIONS_RES_ID", R.array.Audio83620_track_descriptions);
		expand.putExtra(x + "TRACK_TYPES_RES_ID", R.array.Audio83620_track_types);
		expand.putExtra(x + "FILENAME", "Audio83620_playlist.json");
		expand.putExtra(x + "SAVE_AFTER_EXPANDING", true);
		// Cancelling first means exactly one broadcast follows the expand, which the size check
		// below proves.
		other.onStartCommand(new Intent(m + "action.CANCEL"), 0, 1);
		int before = shadowOf(app).getBroadcastIntents().size();
		other.onHandleIntent(expand);
		// One CANCELLED_EXPANDING broadcast, which the screens ignore; no ERROR_EXPANDING follows it.
		assertEquals(before + 1, shadowOf(app).getBroadcastIntents().size());
		assertEquals("CANCELLED_EXPANDING", status(lastBroadcast()));
		// readStoredStatus still returns CANCELLED_EXPANDING after that single broadcast.
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio83620_PlaylistManager.readStoredStatus(app));
	}
}
