package com.draralio.king.james.bible.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/**
 * What the device does that Robolectric, the host, leaves to the caller: binds the app's
 * AudioService, gives every track three seconds of media, and runs the services that a screen
 * starts (its playlist manager, SetRingtoneService, AudioService's start commands); and serves, on
 * this machine, what the app's settings point at.
 */
final class Host {
   private static final String PREFIX = "com.draralio.king.james.bible.free.";

   static AudioService bindAudioService(Application app) {
      // Every data source reports 3000 ms of media with no preparation delay, which is why the
      // screens show "0:03" as the total time and use 3000 as the seek bar's max.
      ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(3000, 0));
      AudioService audioService = Robolectric.buildService(AudioService.class).create().get();
      shadowOf(app).setComponentNameAndServiceForBindService(
            new ComponentName(app, AudioService.class), audioService.onBind(new Intent()));
      // Screens that bind the cache get a real AudioCacheService (the binder above is the default for every bind).
      AudioCacheService cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
      shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
            new ComponentName(app, AudioCacheService.class), cacheService.onBind(new Intent()));
      return audioService;
   }

   /** Runs what the screen asked for until it asks for nothing more. */
   static void runStartedServices(Application app, Activity activity, AudioService audioService) throws Exception {
      // Each round handles one started intent. The cap of 20 ends the loop even when services keep
      // starting each other.
      for (int round = 0; round < 20; round++) {
         // Idling first runs posted work, so the starts it queues are seen in this round.
         shadowOf(Looper.getMainLooper()).idle();
         // The app's queue is drained before the activity's; each call removes the intent it
         // returns.
         Intent intent = shadowOf(app).getNextStartedService();
         if (intent == null)
            intent = shadowOf(activity).getNextStartedService();
         if (intent == null)
            return;
         // Every started intent has to name its component explicitly.
         String cls = intent.getComponent().getClassName();
         // Intents for any other service are taken off the queue and dropped.
         if (cls.endsWith("_PlaylistManager") || cls.equals(PREFIX + "SetRingtoneService")) {
            Class<?> serviceClass = Class.forName(cls);
            Object service = Robolectric.buildService(serviceClass.asSubclass(Service.class), intent)
                  .create().get();
            // getDeclaredMethod finds onHandleIntent only if the class itself declares it, not if
            // it only inherits it. setAccessible is needed because it is protected.
            Method handle = serviceClass.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, intent);
         } else if (cls.equals(PREFIX + "AudioService")) {
            audioService.onStartCommand(intent, 0, 1);
         }
      }
   }

   /** Serves body at the url (a setting's address on loopback) until the caller stops the server. */
   static HttpServer serve(String url, Supplier<String> body) throws Exception {
      URL address = new URL(url);
      // Only the url's port is used. The server always binds loopback, and a url without an
      // explicit port gives -1, which InetSocketAddress rejects.
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", address.getPort()), 0);
      server.createContext(address.getPath(), exchange -> {
         // The supplier is read on every request, so a test can change the body between fetches.
         byte[] bytes = body.get().getBytes("UTF-8");
         exchange.sendResponseHeaders(200, bytes.length);
         OutputStream out = exchange.getResponseBody();
         out.write(bytes);
         out.close();
      });
      server.start();
      return server;
   }
}
