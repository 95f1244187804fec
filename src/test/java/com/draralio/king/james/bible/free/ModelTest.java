/*
 * Checks the playlist model without any services. PlaylistExpander builds a Playlist from resource
 * arrays or from literal arrays, and it expands a PLAYLIST entry by fetching an m3u file over HTTP
 * from a loopback server. PlaylistFileStore writes a playlist to a file and reads it back. Tests
 * that need a server start one through serve, which keeps it in the server field so that
 * stopServer can shut it down after the test.
 */
package com.draralio.king.james.bible.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Holds the last server that serve started. A test that stops the server itself sets this to
	 * null, so stopServer skips it.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	/** Serves body with the given HTTP status at /list.m3u on loopback; returns the list's url. */
	private String serve(final int status, final String body) throws IOException {
		// Port 0 lets the system choose a free port; the returned url reads the chosen port back
		// from getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/list.m3u", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] bytes = body.getBytes("UTF-8");
				// Sends the chosen status with the body's byte length, so a 404 reply still
				// carries its text.
				exchange.sendResponseHeaders(status, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u";
	}

	private PlaylistExpander expanderFor(String listUrl) {
		// Gives the expander two tracks: an ASSET chapter and a PLAYLIST entry at listUrl.
		// Building it must fetch that list and put the list's tracks in place of the second entry.
		return new PlaylistExpander("Audio83612/playlist_513012_530702_83612", "Genesis")
				.addTracks(new String[] { "chapter_01.ogg", listUrl },
						new String[] { "Chapter 1", "Online" },
						new String[] { "First chapter", "Fetched" },
						new String[] { "ASSET", "PLAYLIST" });
	}

	@Test
	public void screenBuildsItsPlaylistFromItsArrays() {
		// Builds Audio83613's playlist the way its screen does, from four parallel resource
		// arrays: files, titles, descriptions and types.
		Playlist playlist = new PlaylistExpander(context)
				.setFolder("Audio83613/playlist_513012_530702_83613")
				.setTracks(context, R.array.Audio83613_track_files, R.array.Audio83613_track_titles,
						R.array.Audio83613_track_descriptions, R.array.Audio83613_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(PlaylistMode.SEQUENTIAL)
				.setRepeatMode(RepeatMode.ALL_TRACKS)
				.build();

		assertEquals("Audio83613/playlist_513012_530702_83613", playlist.getId());
		assertEquals("Audio83613/playlist_513012_530702_83613", playlist.getFolder());
		String[] files = context.getResources().getStringArray(R.array.Audio83613_track_files);
		// Audio83613 has one item per file, which matches isExpandable being false for its arrays
		// below.
		assertEquals(files.length, playlist.size());
		AudioItem first = playlist.getItem(0);
		assertEquals("chapter_01.ogg", first.getUri());
		assertEquals("Exodus chapter 1", first.getTitle());
		assertTrue(first.isAsset());
		assertFalse(first.hasPublicUri());
		// isExpandable is false for Audio83613's arrays and true for Audio83612's, the screen
		// whose list the other tests fetch.
		assertFalse(Playlist.isExpandable(context, R.array.Audio83613_track_types, R.array.Audio83613_track_files));
		assertTrue(Playlist.isExpandable(context, R.array.Audio83612_track_types, R.array.Audio83612_track_files));
	}

	@Test
	public void expandingFetchesTheListAndPutsItsTracksInItsPlace() throws IOException {
		// The list has two entries: a relative file with duration 12 and a "Reader - Chapter 3"
		// label, and an absolute url with duration -1.
		String url = serve(200, "#EXTM3U\n#EXTINF:12,Reader - Chapter 3\nchapter_03.ogg\n"
				+ "#EXTINF:-1,Live reading\nhttp://127.0.0.1:9/live\n");
		PlaylistExpander expander = expanderFor(url);
		// Before build, the fetch has not happened yet.
		assertTrue(expander.isPending());

		Playlist playlist = expander.build();

		// One asset plus two fetched tracks makes 3; the PLAYLIST entry itself is gone.
		assertEquals(3, playlist.size());
		assertEquals("chapter_01.ogg", playlist.getItem(0).getUri());
		AudioItem fetched = playlist.getItem(1);
		// The relative entry is resolved against the list's url, so .../list.m3u becomes
		// .../chapter_03.ogg.
		assertEquals(url.replace("list.m3u", "chapter_03.ogg"), fetched.getUri());
		// The label "Reader - Chapter 3" is split into artist and title, while the description
		// comes from the PLAYLIST entry's own description, "Fetched".
		assertEquals("Reader", fetched.getArtist());
		assertEquals("Chapter 3", fetched.getTitle());
		assertEquals("Fetched", fetched.getDescription());
		assertTrue(fetched.hasPublicUri() && fetched.isCacheable());
		// The entry with duration -1 is typed as a live stream.
		assertTrue(playlist.getItem(2).getType().isLiveStream());
		assertFalse(expander.isRunning() || expander.isCancelled());
	}

	@Test
	public void aBadReplyOrAServerThatIsDownFailsTheExpandWithoutCancelling() throws IOException {
		// A 404 reply makes build return null, and this failure does not count as cancelled.
		PlaylistExpander notFound = expanderFor(serve(404, "no such list"));
		assertNull(notFound.build());
		assertFalse(notFound.isCancelled());

		// A 200 reply that has only the header and no entries also makes build return null.
		PlaylistExpander noTracks = expanderFor(serve(200, "#EXTM3U\n"));
		assertNull(noTracks.build());

		// The server is stopped but its port is kept, so the next expander connects to a closed
		// port. The field is set to null so stopServer does not stop the server a second time.
		int port = server.getAddress().getPort();
		server.stop(0);
		server = null;
		PlaylistExpander down = expanderFor("http://127.0.0.1:" + port + "/list.m3u");
		assertNull(down.build());
		assertFalse(down.isCancelled() || down.isRunning());

		PlaylistExpander cancelled = expanderFor("http://127.0.0.1:" + port + "/list.m3u");
		// Cancelling before build also gives null, but unlike the failures above, isCancelled
		// becomes true.
		cancelled.cancel();
		assertNull(cancelled.build());
		assertTrue(cancelled.isCancelled());
	}

	@Test
	public void fileStoreSavesAndLoadsThePlaylistWithItsTimeAndState() throws IOException {
		// Three tracks (two assets and a stream), with repeat and playlist modes that are not the
		// defaults and the current index set to the last track.
		Playlist playlist = new PlaylistExpander(context)
				.setFolder("Audio83612/playlist_513012_530702_83612")
				.addTracks(new String[] { "a.ogg", "b.ogg", "http://127.0.0.1:9/c.mp3" },
						new String[] { "A", "B", "C" }, new String[] { "da", "db", "dc" },
						new String[] { "ASSET", "ASSET", "STREAM" })
				.setRepeatMode(RepeatMode.ONE_TRACK)
				.setPlaylistMode(PlaylistMode.SHUFFLE)
				.setCurrentIndex(2)
				.build();
		AudioItem current = playlist.getCurrentItem();
		long before = System.currentTimeMillis();

		PlaylistFileStore saved = new PlaylistFileStore(playlist);
		saved.save(context, "Audio83612_playlist.json");
		PlaylistFileStore loaded = new PlaylistFileStore();
		loaded.load(context, "Audio83612_playlist.json");

		assertFalse(loaded.isFailed() || loaded.isCancelled() || loaded.isRunning() || loaded.isPending());
		// The loaded timestamp is no earlier than the start of this test and equals the saved one,
		// so it is the time of the save, read back from the file.
		assertTrue(loaded.timestamp >= before);
		assertEquals(saved.timestamp, loaded.timestamp);
		Playlist copy = loaded.getPlaylist(context);
		assertTrue(copy.isSamePlaylist(playlist) && copy.hasSameTracks(playlist));
		assertTrue(AudioItem.isSame(current, copy.getCurrentItem()));
		assertEquals(RepeatMode.ONE_TRACK, copy.getRepeatMode());
		assertEquals(PlaylistMode.SHUFFLE, copy.getPlaylistMode());

		// Switching back to sequential restores file order, with a.ogg first, and keeps the same
		// current item.
		copy.setPlaylistMode(PlaylistMode.SEQUENTIAL);
		assertEquals("a.ogg", copy.getItem(0).getUri());
		assertTrue(AudioItem.isSame(current, copy.getCurrentItem()));

		try {
			// Loading a name that was never saved throws FileNotFoundException instead of
			// returning an empty store.
			new PlaylistFileStore().load(context, "Audio83613_playlist.json");
			fail("loaded a file that was never saved");
		} catch (FileNotFoundException expected) {
		}
	}
}
