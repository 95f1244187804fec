/*
 * Prints the app's first screen as it comes up under Robolectric and, on request, the screen one
 * of its rows opens. start() binds the audio service through Host before building Launcher, and
 * later hands that same service and the opened activity to Host.runStartedServices. The opened
 * screen's class is read from the intent the tap started, so any activity the launcher starts can
 * be built and printed. print() writes each list row as the visible texts collect() finds in its
 * view tree.
 */
package com.draralio.king.james.bible.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, the host: runs the Launcher and prints its title and rows.
 * With -Drow=N it taps row N (0 = Genesis) and prints the screen that opens; the playlist server
 * of the settings runs on this machine meanwhile, serving src/test/resources/www.
 * Run: mvn -q test -Dtest=StartApp [-Drow=N]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
   @Test
   public void start() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      AudioService audioService = Host.bindAudioService(app);
      Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
      print(launcher);
      String row = System.getProperty("row");
      // With no row given, only the launcher is printed and no server is started.
      if (row == null || row.isEmpty())
         return;
      // Started before the tap so that requests the opened screen makes to the playlist URL during
      // setup get an answer; the finally block stops it even when parsing a non-numeric row or the
      // setup throws.
      HttpServer server = serve(app.getString(R.string.Audio83612_playlist_url));
      try {
         shadowOf(launcher.getListView()).performItemClick(Integer.parseInt(row));
         Intent intent = shadowOf(launcher).getNextStartedActivity();
         System.out.println("> tapped row " + row + ": " + intent.getComponent().getShortClassName());
         // asSubclass throws ClassCastException if the started component is not an Activity.
         Class<? extends Activity> screen =
               Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
         Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
         Host.runStartedServices(app, activity, audioService);
         print(activity);
      } finally {
         server.stop(0);
      }
   }

   private static HttpServer serve(String url) throws Exception {
      URL address = new URL(url);
      // Listens on the URL's host and port; a URL without an explicit port gives -1, which
      // InetSocketAddress rejects with IllegalArgumentException.
      HttpServer server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
      server.createContext("/", exchange -> {
         // The request path, without any query, is appended to the www folder relative to the
         // working directory: a request for /a/b.m3u reads src/test/resources/www/a/b.m3u.
         File file = new File("src/test/resources/www" + exchange.getRequestURI().getPath());
         byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
         // A length of -1 tells the server there is no body, while 0 would mean a chunked one. So
         // an empty file gets 200 and a missing one 404, both bodiless, and writing the empty
         // array adds nothing.
         exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
         exchange.getResponseBody().write(body);
         exchange.close();
      });
      server.start();
      return server;
   }

   private static void print(Activity activity) {
      System.out.println("== " + activity.getTitle());
      if (activity instanceof SherlockListActivity) {
         ListView list = ((SherlockListActivity) activity).getListView();
         ListAdapter adapter = list.getAdapter();
         for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            System.out.println("  " + i + ". " + text(list, adapter, i));
      }
   }

   private static String text(ListView list, ListAdapter adapter, int i) {
      android.view.View view = adapter.getView(i, null, list);
      StringBuilder line = new StringBuilder();
      collect(view, line);
      // A row with no visible text falls back to the adapter item's toString.
      return line.length() > 0 ? line.toString() : String.valueOf(adapter.getItem(i));
   }

   /**
    * Walks the view tree depth-first, so texts come in layout order joined by " | ": a row with
    * texts A and B prints "A | B". Visibility is checked on each TextView alone, so a visible
    * TextView inside a hidden group is still printed.
    */
   private static void collect(android.view.View view, StringBuilder line) {
      if (view instanceof android.widget.TextView) {
         CharSequence t = ((android.widget.TextView) view).getText();
         if (t != null && t.length() > 0 && view.getVisibility() == android.view.View.VISIBLE)
            line.append(line.length() > 0 ? " | " : "").append(t);
      } else if (view instanceof android.view.ViewGroup) {
         android.view.ViewGroup group = (android.view.ViewGroup) view;
         for (int i = 0; i < group.getChildCount(); i++)
            collect(group.getChildAt(i), line);
      }
   }
}
