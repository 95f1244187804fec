/*
 * Drives AudioCacheService end to end under Robolectric, against a local HttpServer. Each test
 * loads an index file and queues a URL. It then runs the IntentServices the service started, on
 * the test thread, and checks the entry's state, the file on disk and the last broadcast. A
 * started service does nothing until runStartedServices carries it out, so that call follows every
 * step whose effects are checked. Each test names its own index file.
 */
package com.draralio.king.james.bible.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The cache service with its loader, saver and downloader, against a web server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Body served for /track.ogg; the download test compares the cached file with these exact
     * bytes.
     */
    private static final byte[] TRACK = "OggS fake audio bytes for the cache".getBytes();

    private HttpServer server;
    private String base;
    private Application app;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track.ogg", reply("audio/ogg", TRACK));
        // Status is still 200, but the content type is HTML; the refusal test expects this to end
        // in ERROR.
        server.createContext("/missing.ogg", reply("text/html; charset=utf-8", "<html>Not here</html>".getBytes()));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadsIntoTheCacheAndDeletes() throws Exception {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        // runStartedServices after each call carries out whatever services that call started.
        service.loadCache("Audio83612_cache.dat");
        runStartedServices();
        String url = base + "/track.ogg";

        // queueDownload is expected to return true; the bytes only arrive once the pump runs the
        // started downloader.
        assertTrue(service.queueDownload(url, false, false));
        runStartedServices();

        assertEquals(CacheState.DOWNLOADED, service.getStatus(url));
        assertTrue(service.isCached(url));
        File file = new File(service.getFilePath(url));
        assertArrayEquals(TRACK, Files.readAllBytes(file.toPath()));
        assertEquals("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED",
                lastBroadcast().getAction());

        assertTrue(service.deleteAudio(url));
        // The status may not be READY yet when deleteAudio returns. The loop polls up to 500 times
        // at 10 ms, about five seconds, idling the main looper each time so results and broadcasts
        // get delivered.
        for (int i = 0; i < 500 && service.getStatus(url) != CacheState.READY; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(CacheState.READY, service.getStatus(url));
        assertFalse(service.isCached(url));
        assertFalse(file.exists());
        assertEquals("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED", lastBroadcast().getAction());
    }

    @Test
    public void theIndexSurvivesAReload() {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        AudioCacheService first = controller.get();
        first.loadCache("Audio83613_cache.dat");
        runStartedServices();
        String url = base + "/track.ogg";
        first.queueDownload(url, false, false);
        runStartedServices();
        String path = first.getFilePath(url);
        // Destroying the first instance and pumping again lets any service it started finish
        // before a second instance reads the same index file.
        controller.destroy();
        runStartedServices();

        AudioCacheService second = Robolectric.buildService(AudioCacheService.class).create().get();
        // A fresh instance does not know the URL until its index is loaded.
        assertFalse(second.contains(url));
        second.loadCache("Audio83613_cache.dat");
        runStartedServices();

        assertTrue(second.isCached(url));
        assertEquals(CacheState.DOWNLOADED, second.getStatus(url));
        assertEquals(path, second.getFilePath(url));
    }

    @Test
    public void anHtmlReplyIsRefused() {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        service.loadCache("Audio83614_cache.dat");
        runStartedServices();
        String url = base + "/missing.ogg";

        service.queueDownload(url, false, false);
        runStartedServices();

        assertEquals(CacheState.ERROR, service.getStatus(url));
        assertFalse(service.isCached(url));
        assertFalse(new File(service.getFilePath(url)).exists());
        assertEquals("com.draralio.king.james.bible.free.AudioCache.broadcast.ERROR", lastBroadcast().getAction());
    }

    /**
     * Runs the IntentServices started so far, each with its intent passed through a Parcel as the
     * system does, then delivers their broadcasts.
     */
    private void runStartedServices() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<?> cls = Class.forName(started.getComponent().getClassName());
                // A round trip through a Parcel copies the intent the way system delivery does, so
                // extras that cannot be parceled fail here.
                Parcel parcel = Parcel.obtain();
                started.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                Intent delivered = Intent.CREATOR.createFromParcel(parcel);
                parcel.recycle();
                // Extras holding the app's own Parcelable classes need that class loader to be
                // read back.
                delivered.setExtrasClassLoader(cls.getClassLoader());
                @SuppressWarnings("unchecked")
                IntentService service = Robolectric.buildService((Class<IntentService>) cls, delivered).create().get();
                // Any class that is neither downloader nor loader is cast to AudioCacheSaver.
                if (service instanceof FileDownloader) {
                    ((FileDownloader) service).onHandleIntent(delivered);
                } else if (service instanceof AudioCacheLoader) {
                    ((AudioCacheLoader) service).onHandleIntent(delivered);
                } else {
                    ((AudioCacheSaver) service).onHandleIntent(delivered);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Broadcasts and callbacks posted by this service are delivered before the next one
            // runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent lastBroadcast() {
        // With nothing sent, get(-1) throws and the test fails.
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /**
     * Answers every request with 200, the given Content-Type and the whole body, whose length is
     * sent as the fixed content length.
     */
    private static HttpHandler reply(final String type, final byte[] body) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        };
    }
}
