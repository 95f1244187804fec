/*
 * Tests MetadataFetchTask and AssetInfoTask against a Recorder that logs each callback as a
 * string, so one assertion on the log checks both which callbacks came and in what order. serve()
 * starts a loopback HttpServer whose only handler is /7.html, yet returns a URL ending in /stream,
 * so the status page test passes only if the task derives that page from the stream URL. finish()
 * blocks until the background work ends, then idles the main looper so the task's main-thread
 * results reach the listener. The last test walks from Launcher to Audio83612's track info dialog,
 * with the playlist served by Host.
 */
package com.draralio.king.james.bible.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The track info tasks: a live stream's status page from a loopback server, an asset's tags, a
 * cancelled fetch, and a screen filling its dialog from a remote track's uri.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept in a field so stopServer() can stop it after each test; it stays null in tests that
     * start none.
     */
    private HttpServer server;

    /** Records the calls in the order they come, as a screen's listener would get them. */
    static class Recorder implements PlaybackListener, TrackInfoListener4 {
        final List<String> calls = new ArrayList<String>();
        StreamMetadata metadata;
        TrackInfo info;

        @Override
        public void onMetadataLoaded(StreamMetadata metadata) {
            this.metadata = metadata;
            calls.add("metadata");
        }

        @Override
        public void onError(String url, int code) {
            calls.add("error " + code + " " + url);
        }

        @Override
        public void onTrackInfo(TrackInfo info) {
            this.info = info;
            calls.add("info");
        }
    }

    /** Serves the status page on loopback; the handler waits for release before it answers. */
    private String serve(final int status, final String page, final CountDownLatch entered,
            final CountDownLatch release) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/7.html", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                entered.countDown();
                try {
                    // The await gives up after 10 seconds and its result is ignored, so a release
                    // that never comes only delays the answer; after an interrupt the flag is set
                    // again and the page is still sent.
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                byte[] body = page.getBytes("UTF-8");
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
    }

    private String serve(int status, String page) throws IOException {
        // Release starts at zero, so the handler answers at once, and nothing waits on the fresh
        // entered latch.
        return serve(status, page, new CountDownLatch(1), new CountDownLatch(0));
    }

    private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        // Rethrows a failure of the background work as an ExecutionException, or throws
        // TimeoutException after 10 seconds; the idle then runs the callbacks the task posted to
        // the main thread.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
    }

    @Test
    public void statusPageIsReadIntoStreamMetadata() throws Exception {
        // Going by the assertions, the fields are 3 current listeners, 1 status, 7 peak, 50 max, 2
        // unique and 128 bitrate, and everything after the sixth comma is the title, so "Psalm 23,
        // read aloud" keeps its own comma while the head's meta tag plays no part.
        String uri = serve(200, "<html><head><meta http-equiv=\"Pragma\" content=\"no-cache\"></head>"
                + "<body>3,1,7,50,2,128,Psalm 23, read aloud</body></html>");
        Recorder recorder = new Recorder();
        MetadataFetchTask task = new MetadataFetchTask(recorder);
        task.execute(uri);
        finish(task);

        assertEquals("[metadata]", recorder.calls.toString());
        StreamMetadata metadata = recorder.metadata;
        assertEquals(1, metadata.getStatus());
        assertEquals(3, metadata.getCurrentListeners());
        assertEquals(2, metadata.getUniqueListeners());
        assertEquals(7, metadata.getPeakListeners());
        assertEquals(50, metadata.getMaxListeners());
        assertEquals(128, metadata.getBitrate());
        assertEquals("Psalm 23, read aloud", metadata.getSongTitle());
    }

    @Test
    public void offlineServerIsReportedThenEmptyMetadata() throws Exception {
        // Binding port 0 and then closing the socket leaves a local port with no listener, so the
        // connection is refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        String uri = "http://127.0.0.1:" + socket.getLocalPort() + "/stream";
        socket.close();
        Recorder recorder = new Recorder();
        MetadataFetchTask task = new MetadataFetchTask(recorder);
        task.execute(uri);
        finish(task);

        // A failed connection is reported as code -2 with the URI exactly as passed, and metadata
        // still follows it.
        assertEquals("[error -2 " + uri + ", metadata]", recorder.calls.toString());
        // assertSame requires the task to pass the very object StreamMetadata.empty() returns.
        assertSame(StreamMetadata.empty(), recorder.metadata);
    }

    @Test
    public void malformedReplyIsReportedThenEmptyMetadata() throws Exception {
        // The third field is "seven", not a number, so parsing fails and code -1 is reported
        // rather than a connection error.
        String uri = serve(200, "<html><body>3,1,seven,50,2,128,Psalm 23</body></html>");
        Recorder recorder = new Recorder();
        MetadataFetchTask task = new MetadataFetchTask(recorder);
        task.execute(uri);
        finish(task);

        assertEquals("[error -1 " + uri + ", metadata]", recorder.calls.toString());
        assertSame(StreamMetadata.empty(), recorder.metadata);
    }

    @Test
    public void assetTagsAreReadIntoTrackInfo() throws Exception {
        File track = folder.newFile("chapter_01.ogg");
        FileOutputStream out = new FileOutputStream(track);
        out.write(new byte[64]);
        out.close();
        AssetFileDescriptor afd = new AssetFileDescriptor(
                ParcelFileDescriptor.open(track, ParcelFileDescriptor.MODE_READ_ONLY), 0, track.length());
        // What the host's media framework reads from this data source.
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), 0, track.length());
        // The shadow looks up tags by data source, so this source must match the one the retriever
        // is given, same descriptor, offset 0 and length, for the three tags to be found.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "A reader");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Psalms");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1611");

        Recorder recorder = new Recorder();
        AssetInfoTask task = new AssetInfoTask(recorder);
        task.execute(afd);
        finish(task);

        assertEquals("[info]", recorder.calls.toString());
        assertEquals("A reader", recorder.info.getArtist());
        assertEquals("Psalms", recorder.info.getAlbum());
        assertEquals("1611", recorder.info.getYear());
    }

    @Test
    public void cancelledFetchDoesNotCallBack() throws Exception {
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        String uri = serve(200, "<html><body>3,1,7,50,2,128,Psalm 23</body></html>", entered, release);
        Recorder recorder = new Recorder();
        MetadataFetchTask task = new MetadataFetchTask(recorder);
        // A dedicated executor lets the test wait through awaitTermination until the background
        // work has really ended.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        task.executeOnExecutor(executor, uri);
        // Cancelling only after the handler is entered puts the cancel in the middle of the
        // request.
        assertTrue(entered.await(10, TimeUnit.SECONDS));

        // As the screen does when its loading dialog is cancelled, while the server is still answering.
        task.cancel(true);
        // Releasing only after the cancel keeps the task from finishing and delivering its result
        // first; the idle below then runs anything posted, and the log must stay empty.
        release.countDown();
        executor.shutdown();
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[]", recorder.calls.toString());
    }

    @Test
    public void screenFillsTrackInfoOfARemoteTrackFromItsUri() throws Exception {
        // Audio83612's remote list, served at its setting, expands into a remote track.
        Application app = RuntimeEnvironment.getApplication();
        server = Host.serve(app.getString(R.string.Audio83612_playlist_url),
                () -> "#EXTM3U\n#EXTINF:12,Reader - Genesis chapter 3\nchapter_03.ogg\n");
        AudioService audioService = Host.bindAudioService(app);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(launcher.getListView()).performItemClick(0);
        Audio83612 screen = Robolectric.buildActivity(Audio83612.class, shadowOf(launcher).getNextStartedActivity())
                .setup().get();
        // Given the same audio service that was bound before the launcher was built.
        Host.runStartedServices(app, screen, audioService);
        // The test expects the remote track at position 2 of the screen's list; any other row
        // there fails the cast or the tag lookup.
        AudioItem remote = (AudioItem)screen.getListAdapter().getItem(2);
        // What the host's media framework reads from the track's uri.
        ShadowMediaMetadataRetriever.addMetadata(remote.getUri(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tagged reader");
        // Tags are keyed by the track's uri, so they are found only if the dialog's retriever is
        // given that same uri.
        ShadowMediaMetadataRetriever.addMetadata(remote.getUri(), MediaMetadataRetriever.METADATA_KEY_YEAR, "1611");

        RoboMenuItem trackInfo = new RoboMenuItem(2);
        trackInfo.setGroupId(6);
        screen.onContextItemSelected(trackInfo);
        Dialog dialog = null;
        // Polls for at most 200 × 20 ms, about 4 seconds, until the latest dialog has an
        // artist_text view; no dialog yet, or one without that view, keeps the loop going.
        for (int i = 0; i < 200 && ((dialog == null) || (dialog.findViewById(R.id.artist_text) == null)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        // String.valueOf turns the CharSequence into a String for the comparison; if no such
        // dialog came, dialog is null or lacks the view and this line throws.
        assertEquals("Tagged reader", String.valueOf(((TextView)dialog.findViewById(R.id.artist_text)).getText()));
        assertEquals("1611", String.valueOf(((TextView)dialog.findViewById(R.id.year_text)).getText()));
    }
}
