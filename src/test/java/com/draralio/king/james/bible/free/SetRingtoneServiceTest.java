/*
 * Runs SetRingtoneService's onHandleIntent directly with an intent that carries an AudioItem, the
 * playlist folder and a RingtoneManager type. It then checks the system default for that type
 * through RingtoneManager and Settings.System. A receiver registered in setUp collects the
 * service's broadcasts in the order they arrive. One test sets the ringtone and then the
 * notification sound, and checks that the second request leaves the ringtone unchanged. The other
 * asks for chapter_99.ogg as the alarm and expects an ERROR broadcast and no alarm default.
 */
package com.draralio.king.james.bible.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Setting a playlist track as ringtone and notification sound, as the screens ask for it.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Sent as AUDIO_FOLDER with every request, alongside the asset's file name.
     */
    private static final String FOLDER = "Audio83612/playlist_513012_530702_83612";

    private Application app;
    /**
     * Collected in arrival order, so index 0 is the reply to the first request in a test.
     */
    private final List<Intent> results = new ArrayList<Intent>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Listens for both outcomes, success and error.
        IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
        filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
        // An intent filter matches only if it lists every category the broadcast carries, so
        // adding DEFAULT lets through broadcasts that carry that category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, filter);
    }

    @Test
    public void setsTheRingtoneAndTheNotificationSound() {
        set("chapter_01.ogg", RingtoneManager.TYPE_RINGTONE);
        // The ringtone default is set, and Settings.System.RINGTONE holds the same uri.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        assertEquals(ringtone.toString(), Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        // The reply names its action and echoes the requested type back in RINGTONE_TYPE.
        assertEquals("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET", results.get(0).getAction());
        assertEquals(RingtoneManager.TYPE_RINGTONE,
                results.get(0).getIntExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", -1));

        set("chapter_02.ogg", RingtoneManager.TYPE_NOTIFICATION);
        Uri notification = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        assertNotNull(notification);
        assertEquals(notification.toString(),
                Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
        assertEquals(RingtoneManager.TYPE_NOTIFICATION,
                results.get(1).getIntExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", -1));
        // Setting the notification sound leaves the ringtone default as it was.
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void aMissingTrackGivesAnError() {
        set("chapter_99.ogg", RingtoneManager.TYPE_ALARM);
        assertEquals("com.draralio.king.james.bible.free.SetRingtoneService.ERROR", results.get(0).getAction());
        // The failed request leaves the alarm default unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }

    private void set(String file, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM",
                new AudioItem(file, "Track " + file, "", "", "", "", AudioItemType.ASSET));
        intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", FOLDER);
        intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", type);
        // buildService(...).create() runs the service's onCreate with the request intent;
        // onHandleIntent then runs on the test thread, not on a worker.
        SetRingtoneService service = Robolectric.buildService(SetRingtoneService.class, intent).create().get();
        service.onHandleIntent(intent);
        // Idling the main looper runs whatever main-thread work is pending before the test reads
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
