/*
 * Runs a list screen for one fixed playlist of audio tracks. It builds or loads the playlist and
 * shows it through a PlaylistAdapter. It steers playback by sending action intents to a bound
 * AudioService, and it mirrors the service's state in a seek bar, time labels, play and pause
 * buttons, and shuffle and repeat indicators. When the track arrays allow expanding, loading,
 * expanding and saving go to Audio83621_PlaylistManager as service intents, and the results return
 * through broadcast receivers that onStart registers and onStop removes. Context menu actions set
 * a track as a ringtone, notification or alarm sound, share it, fetch its track info into dialogs,
 * or queue, cancel and delete downloads in AudioCacheService. Shuffle and repeat choices live in a
 * shared preferences file, and the list position and track-info state survive rotation through
 * activity preferences and the instance-state bundle.
 */
package com.draralio.king.james.bible.free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * Implements View.OnClickListener so that the play, pause, prev, next, shuffle and repeat controls
 * wired in onCreate all send their clicks to the single onClick dispatcher, which tells them apart
 * by view id.
 */
public class Audio83621 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Theme index used for the action bar and for the app title in share text. The value -1 means
     * it has not been read yet, and onCreate fills it from ActivityHelper.getThemeIndex only in
     * that case.
     */
    int themeId = -1;
    private static boolean enabled = true;
    /**
     * Asked once in onCreate whether the action bar shows the home-as-up affordance for the
     * default theme name.
     */
    private static HomeAsUpPolicy themeProvider = new HomeAsUpPolicy();

    // Dialog identifiers:
    private static final int ABOUT_DIALOG = 0;
    /**
     * Ids passed to showDialog. onPrepareDialog for TRACK_INFO_PROGRESS_DIALOG starts the
     * background fetch for pendingItem, and onPrepareDialog for TRACK_INFO_DIALOG copies the
     * trackInfo fields into the inflated info view.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int TRACK_INFO_PROGRESS_DIALOG = 3;

    // Load playlist options:
    private static final long ONE_DAY_AS_MILLIS = 24 * 60 * 60 * 1000l;

    // Group identifiers for items listed via a ContextMenu.
    private static final int CTX_MENU_SET_AS_RINGTONE_ID = 1;
    /**
     * Context menu group ids. onContextItemSelected switches on the group id and reads the row
     * position from the item id, so every value in this set must differ from the others.
     */
    private static final int CTX_MENU_SET_AS_NOTIFICATION_SOUND_ID = 2;
    private static final int CTX_MENU_SET_AS_ALARM_SOUND_ID = 3;
    private static final int CTX_MENU_SHARE_ID = 4;
    private static final int CTX_MENU_TRACK_INFO_ID = 6;
    private static final int CTX_MENU_CACHE_AND_PLAY_ID = 11;
    private static final int CTX_MENU_DOWNLOAD_ONLY_ID = 12;
    private static final int CTX_MENU_CANCEL_DOWNLOAD_ID = 13;
    private static final int CTX_MENU_PLAY_NOW_ID = 14;
    private static final int CTX_MENU_SKIP_NOW_ID = 15;
    private static final int CTX_MENU_PAUSE_NOW_ID = 16;
    private static final int CTX_MENU_STOP_NOW_ID = 17;
    private static final int CTX_MENU_START_FROM_BEGINNING_ID = 18;
    private static final int CTX_MENU_REMOVE_FROM_CACHE_ID = 19;

    // Boolean data fields:
    boolean showingTrackInfo = false;
    /**
     * True when Playlist.isExpandable accepts the track type and file arrays. It sends onCreate,
     * onRestart and onStop down the PlaylistManager load, expand and save path instead of building
     * the playlist in place, and it is carried across rotation in the bundle.
     */
    private boolean playlistExpandable;

    // Parcelable data fields:
    private Parcelable listState;
    /**
     * Item whose track info is being fetched. It is set before the progress dialog is shown, saved
     * in the bundle so a rotated activity knows a fetch was under way, and cleared when results
     * are posted or the asset cannot be opened.
     */
    AudioItem pendingItem;

    // Preference data fields:
    private StreamType streamType = StreamType.STREAM;
    private TextView trackTitleView;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Added to list row positions to turn them into playlist indexes and subtracted when scrolling
     * to a playlist index. The field is private and never assigned in this class, so it stays 0
     * and rows map one-to-one to indexes.
     */
    private int playlistOffset;
    // Task data fields:
    TrackInfoTask infoTask;
    /**
     * Cancelled with interruption and dropped in onStop.
     */
    private LegacyCacheRefreshTask pendingTask;
    /**
     * Compared against a live stream's URI by isNewHtml. When the two are equal, the metadata
     * fetch is skipped and empty metadata is posted instead. The value is saved and restored
     * across rotation.
     */
    volatile String cachedHtml;
    // Persistent data fields:
    Playlist playlist;
    /**
     * True while the AudioService binding is up. onStop unbinds only when this is set, then clears
     * it together with bindRequested.
     */
    boolean connected = false;
    /**
     * Keeps a second bindService from being issued while a bind is in flight. onStart binds only
     * when both this flag and connected are false, and playTrackAt sets it before its own bind.
     */
    private boolean bindRequested = false;
    // Data fields related to setting ringtones:
    private boolean ringtoneEnabled = true;
    /**
     * These three flags and shareEnabled gate both the context menu entries and their handlers.
     * All of them start true, and this class never changes them.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    // UI data fields:
    private boolean shareActionEnabled = true;
    /**
     * Records a spinner request made before the refresh menu item existed. onCreateOptionsMenu
     * applies the spinner once it finds the item, and the flag is saved across rotation.
     */
    private boolean progressPending;
    /**
     * Non-null only when needRefresh kept the refresh item in the menu. showProgressAction and
     * hideProgressAction act on it.
     */
    private MenuItem refreshMenuItem;
    /**
     * A single Toast is created lazily and given new text on each call, so one message replaces
     * the previous one on screen instead of queueing behind it.
     */
    private Toast toast = null;
    // Auxiliary data fields:
    private final Handler handler = new Handler();
    // Device rotation handling:
    private int displayRotation = -1;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean activityRetained;
    boolean dataLoading = false;
    /**
     * Scroll offset of the track info dialog. onSaveInstanceState reads it from the dialog's
     * scroll view, onCreate reads it back, and access$4600 resets it to 0.
     */
    int trackInfoScrollY;
    /**
     * Bound playback service. It is null before binding and after onDestroy, which is why nearly
     * every method checks it before use.
     */
    AudioService audioService;
    /**
     * Connection object for the AudioService bindings made in onStart and playTrackAt, and unbound
     * in onStop.
     */
    private final ServiceConnection audioConnection = new PlaybackServiceConnection5(this);
    /**
     * Receivers are created and registered in onStart only while their field is null, then
     * unregistered and nulled in onStop, so each one is registered at most once at a time.
     */
    private Audio83621$AudioServiceReceiver audioServiceReceiver;
    private Audio83621$SetRingtoneReceiver setRingtoneReceiver;
    private Audio83621$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is true for expandable
     * playlists.
     */
    private boolean needRefresh = false;
    /**
     * When set, refreshList starts track 0 if the service is stopped, or paused on another
     * playlist, and then clears the flag. onCreate resets it to false.
     */
    boolean needsInitialSync = false;
    /**
     * View inflated for TRACK_INFO_DIALOG. onPrepareDialog fills it, and onSaveInstanceState reads
     * its scroll position.
     */
    private View trackInfoView;
    private ImageView backgroundImage;
    /**
     * Guards the AudioCacheService bind in onStart and the matching unbind in onStop.
     */
    boolean serviceBound;
    /**
     * Connection object for the AudioCacheService binding made in onStart.
     */
    private final ServiceConnection unusedConnection = new CacheServiceConnection15(this);
    private Audio83621$AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * Bound cache service. When it is null, the download and delete actions fall back to starting
     * the service with an intent.
     */
    AudioCacheService audioCacheService;
    /**
     * Last text passed to setTrackTitle. It is saved in the bundle and reapplied in onCreate after
     * rotation.
     */
    String statusText;
    /**
     * Texts shown in the track info dialog. onPrepareDialog hides the heading, line and text of
     * any section whose value is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Ticker driving BlinkRunnable8. access$6800 starts it, and access$6100 stops it and makes the
     * current-time label visible again.
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable8(this));
    /**
     * Posted to the seek bar with a 1000 ms delay by refreshSeekBar, but only while the service is
     * playing.
     */
    Runnable seekUpdater = new ProgressUpdateRunnable7(this);
    PlaylistLoader metadataLoader;
    /**
     * Found again on every refreshSeekBar call and nulled in onStop, so it never points at a view
     * from a destroyed layout.
     */
    SeekBar seekBar;

    /**
     * Builds share text for one item. The title comes first, then artist, album and year in
     * parentheses, joined by commas with empty parts left out, then the URI when it is public.
     * Example: a title of Genesis 1, no artist, album Book, year 1611 and public URI u give
     * "Genesis 1 (Book, 1611) u", which is passed into R.string.listening_to. A null item formats
     * an empty string.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String nowPlaying = "";
        if (audioItem != null) {
            nowPlaying = audioItem.getTitle();
            // Without a title the raw URI is used, or an empty string when the URI is missing too.
            // The public-URI suffix is appended only on the titled path, so the URI never appears
            // twice.
            if (nowPlaying == null || nowPlaying.length() <= 0) {
                nowPlaying = audioItem.getUri();
                if (nowPlaying == null || nowPlaying.length() <= 0) {
                    nowPlaying = "";
                } else {
                    nowPlaying = audioItem.getUri();
                }
            } else {
                final String extra0 = audioItem.getArtist();
                final String extra1 = audioItem.getAlbum();
                final String extra2 = audioItem.getYear();
                final boolean hasExtra0 = (extra0 != null && extra0.length() > 0);
                final boolean hasExtra1 = (extra1 != null && extra1.length() > 0);
                final boolean hasExtra2 = (extra2 != null && extra2.length() > 0);
                // Parentheses are added only when at least one of the three extras is non-empty,
                // so a title with no extras stays bare.
                if (hasExtra0 || hasExtra1 || hasExtra2) {
                    nowPlaying += " (";

                    // Each comma is written just before the next present part. This avoids a
                    // leading or trailing comma for any mix of missing parts; for example, only a
                    // year gives "(1611)".
                    if (hasExtra0) {
                        nowPlaying += extra0;
                        if (hasExtra1) {
                            nowPlaying += ", " + extra1;
                        }
                        if (hasExtra2) {
                            nowPlaying += ", " + extra2;
                        }
                    } else {
                        if (hasExtra1) {
                            nowPlaying += extra1;
                            if (hasExtra2) {
                                nowPlaying += ", " + extra2;
                            }
                        } else {
                            if (hasExtra2) {
                                nowPlaying += extra2;
                            }
                        }
                    }

                    nowPlaying += ")";
                }
                // A public URI is joined after a single space, and the space is added only when
                // text already precedes it.
                if (audioItem.hasPublicUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    final String relatedText = audioItem.getUri();
                    nowPlaying += relatedText;
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Runs its checks in order: external storage is mounted, a playlist exists, the position names
     * an item, the item is not a live stream, and, for TYPE_RINGTONE only, the device has phone
     * service. The first check that fails shows a long toast. When all pass, the item, the
     * playlist folder and the type go to SetRingtoneService, and its RINGTONE_SET or ERROR
     * broadcast reaches setRingtoneReceiver.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                // Use the item that was clicked, rather than what is playing
                AudioItem audioItem = null;
                // An out-of-range position leaves audioItem null and leads to the error toast
                // instead of an exception.
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    // A live stream has no fixed file to install, so it is refused with a message
                    // naming the requested sound type.
                    if (audioItem.getType().isLiveStream() == true) {
                        Toast.makeText(Audio83621.this, //
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), //
                                Toast.LENGTH_LONG) //
                                .show();
                    } else {
                        // Notification and alarm sounds are still allowed on a device without
                        // phone service; only the ringtone type is refused there.
                        if (!hasPhoneService() //
                                && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(Audio83621.this, //
                                    R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG) //
                                    .show();
                        } else {
                            Intent intent = new Intent(Audio83621.this, SetRingtoneService.class);
                            intent.putExtra( //
                                    "com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra( //
                                    "com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra( //
                                    "com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(Audio83621.this, R.string.error_could_not_get_selected_item, //
                            Toast.LENGTH_LONG) //
                            .show();
                }
            } else {
                Toast.makeText(Audio83621.this, R.string.error_no_playlist, //
                        Toast.LENGTH_LONG) //
                        .show();
            }
        } else {
            Toast.makeText(Audio83621.this, // when external storage is not mounted
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), //
                    Toast.LENGTH_LONG) //
                    .show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other value throws
     * IllegalArgumentException, so callers may pass only the three constants the context menu
     * uses.
     */
    private String ringtoneTypeName(int type) {
        String result = "";
        if (type == RingtoneManager.TYPE_RINGTONE) {
            result = getString(R.string.ringtone);
        } else if (type == RingtoneManager.TYPE_NOTIFICATION) {
            result = getString(R.string.notification_sound);
        } else if (type == RingtoneManager.TYPE_ALARM) {
            result = getString(R.string.alarm_sound);
        } else {
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    /**
     * Asks Audio83621_PlaylistManager to read the saved JSON playlist file. maximumAge is passed
     * through as the freshness limit in milliseconds, and the outcome comes back to
     * playlistManagerReceiver as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maximumAge) {
        Intent serviceIntent;
        serviceIntent = new Intent( //
                "com.draralio.king.james.bible.free.Audio83621.PlaylistManager.action.LOAD", //
                null, //
                Audio83621.this, //
                Audio83621_PlaylistManager.class);
        serviceIntent.putExtra( //
                "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83621_playlist.json");
        serviceIntent.putExtra( //
                "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maximumAge);

        startService(serviceIntent);
    }

    /**
     * Finds the label on first use and keeps it. A layout without the label makes this a no-op
     * instead of throwing.
     */
    private void setTimeTotal(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    /**
     * Same lazy lookup as setTimeTotal. The cached view is also used by access$6100 to restore
     * visibility after the blink ticker stops.
     */
    final void setTimeCurrent(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Creates the PlaylistAdapter on first use; afterwards it only swaps in the current playlist,
     * so the list keeps its adapter across reloads. It then restores the scroll position that
     * saveListPosition stored (index and pixel offset of the first row, both defaulting to 0). A
     * null listView makes the whole method a no-op.
     */
    private void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter( //
                        this, //
                        playlist, //
                        R.layout.audio_list_row_audio83621));
            } else {
                PlaylistAdapter audioAdapter = (PlaylistAdapter) getListAdapter();
                if (audioAdapter != null) {
                    audioAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                final int index = preferences.getInt("listIndex", 0);
                final int top = preferences.getInt("listTop", 0);
                // Scrolls so that row index sits top pixels below the list's top edge, which
                // reproduces a partly scrolled first row exactly.
                getListView().setSelectionFromTop(index, top);
            }
            // The sync runs only once both the playlist and the service exist. A paused service on
            // the same playlist is left alone, so the user's place is kept. The flag is cleared
            // whether or not playback starts.
            if (needsInitialSync //
                    && playlist != null && audioService != null) {
                boolean playbackTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playbackTrack)) {
                    playTrackAt(0);
                }
                needsInitialSync = false;
            }
        }
    }

    /**
     * Ignores null or empty messages.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(Audio83621.this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Marks position as current in the local playlist, gives that playlist to the service, and
     * sends the service's play action with the track index. The same intent serves for binding
     * when no connection exists yet; when already connected, the seek bar refreshes at once.
     * Without a bound service or an item at that row, only the local index changes.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.preparePlaylist();
            audioService.setAutoResume(false);

            Intent serviceIntent;
            serviceIntent = new Intent( //
                    audioService.getPlayAction(), //
                    null, this, audioService.getClass());
            serviceIntent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", position);
            startService(serviceIntent);

            // Force refresh of the track title:
            trackTitleView = null;
            // bindRequested is set before bindService so that onStart will not issue a second bind
            // before the connection callback runs.
            if (!connected) {
                bindRequested = true;
                bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }

    /**
     * A missing TelephonyManager counts as having phone service, so only an explicit
     * PHONE_TYPE_NONE hides and blocks the ringtone option.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Returns true only for a non-null value that differs from cachedHtml. A null argument counts
     * as not new, which leads to the empty-metadata path.
     */
    private boolean isNewHtml(String newHtml) {
        boolean isNew = false;
        if (newHtml != null) {
            if (!newHtml.equals(cachedHtml)) {
                isNew = true;
            }
        }
        return isNew;
    }

    /**
     * Clears the running task and pending item first, so a rotation after this point will not
     * restart the fetch. It then posts PlayTrackRunnable2 to the handler created with the
     * activity, which runs it on the main thread even when the caller is a background task.
     */
    void postTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new PlayTrackRunnable2( //
                    this, audioItem, metadata));
        }
    }

    /**
     * Prefers the service's now-playing text and ignores the no_track placeholder. It appends the
     * current item's URI when that URI is public. Without a current track it formats the local
     * playlist's current item; with neither source available it shares the app title. The result
     * is a text/plain ACTION_SEND intent.
     */
    private Intent buildShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            final String trackText = audioService.getNowPlayingText();
            // The placeholder is compared as a resolved string, so it matches only when the
            // service returns exactly the current locale's no_track text.
            if (trackText != null && trackText.length() > 0 //
                    && !trackText.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, trackText);
            }

            final AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.hasPublicUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                final String relatedText = currentItem.getUri();
                nowPlaying += relatedText;
            }
        } else if (playlist != null) {
            // An index of -1 means the local playlist has no current item, so the text stays empty
            // and the app-title fallback below applies.
            if (playlist.getCurrentIndex() != -1) {
                nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
            }
        }
        if (nowPlaying.length() == 0) {
            // When nothing is playing:
            nowPlaying = getString( //
                    R.string.listening_to, ActivityHelper.getAppTitle(Audio83621.this, themeId));
        }

        Intent intent = new Intent( //
                android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra( //
                android.content.Intent.EXTRA_TEXT, nowPlaying);

        return intent;
    }

    /**
     * Replaces the refresh item's icon with an indeterminate spinner. If the menu has not been
     * built yet, it records progressPending so onCreateOptionsMenu can show the spinner later.
     */
    private void showProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            // Wait for menu item to be created.
            progressPending = true;
        }
    }

    /**
     * Restores the refresh item's icon, if the item exists, and always clears any deferred spinner
     * request.
     */
    final void hideProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Finds the seek bar again. Only when the service is playing this activity's playlist does it
     * enable the bar, set the maximum to the duration, write the position and total as text (0:00
     * when the service reports -1), and reschedule seekUpdater while playing. With no service, or
     * another playlist, it only disables the bar.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlaybackActive()) {
                seekBar.setEnabled(true);

                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // playTrackAt and onStop null the title view, and that is what makes this
                    // branch rewrite the title from the service.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    String currentTime = null;
                    int currentPosition = audioService.getCurrentPosition();
                    // The service reports -1 when the position is unknown. The bar and label then
                    // show 0 and 0:00 instead of a negative value.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        currentTime = TimeFormat.format(currentPosition);
                        setTimeCurrent(currentTime);
                    } else {
                        seekBar.setProgress(0);
                        currentTime = "0:00";
                        setTimeCurrent(currentTime);
                    }

                    int duration = audioService.getDuration();
                    if (duration == -1) {
                        setTimeTotal("0:00");
                    } else {
                        String time = TimeFormat.format(duration);
                        setTimeTotal(time);
                    }

                    // The next update is scheduled only while playing, so a paused track leaves
                    // the bar still until something calls refreshSeekBar again.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every refresh, replacing the previous one on the
                // same bar.
                seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Reads PLAYLIST_MODE from the shared AudioActivity preferences, with SEQUENTIAL as the
     * default. valueOf never returns null, so the later fallbacks apply only when the preferences
     * object is null. A stored name that is not a constant makes valueOf throw
     * IllegalArgumentException.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences shared = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
        if (shared != null) {
            playlistMode = PlaylistMode.valueOf( //
                    shared.getString( //
                            "PLAYLIST_MODE", //
                            PlaylistMode.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Works like getPlaylistMode but for REPEAT_MODE, with OFF as the default. setRepeatMode
     * writes the key, and onClick, onPrepareOptionsMenu and expandPlaylist read it.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences shared = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
        if (shared != null) {
            repeatMode = RepeatMode.valueOf( //
                    shared.getString( //
                            "REPEAT_MODE", //
                            RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Publishes the playlist through the static setCurrentPlaylist before starting the SAVE
     * intent, because the intent carries only the file name. The manager has to find this playlist
     * already set when it handles the request.
     */
    final void savePlaylist() {
        Intent serviceIntent;
        serviceIntent = new Intent( //
                "com.draralio.king.james.bible.free.Audio83621.PlaylistManager.action.SAVE", //
                null, //
                Audio83621.this, //
                Audio83621_PlaylistManager.class);
        serviceIntent.putExtra( //
                "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83621_playlist.json");
        Audio83621_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    /**
     * Stores the first visible row index and its top pixel offset (0 when no row is attached),
     * plus the player state name and current track index when a playlist exists. It uses
     * activity-private preferences that refreshList reads back. commit writes synchronously before
     * returning.
     */
    private void saveListPosition() {
        final int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        final int top = view == null ? 0 : view.getTop();

        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound, a local playlist exists, and the service's playlist
     * counts as the same one by isSamePlaylist. It decides whether prev and next and the play and
     * pause buttons reflect the service or the local list.
     */
    final boolean isPlaybackActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, shuffling the local
     * one on SHUFFLE. The service copy is shuffled only when there is no local playlist or the two
     * lack the same tracks. The method then updates the indicator, stores the mode name in shared
     * preferences, and toasts any non-empty message.
     */
    private void setPlaylistMode(PlaylistMode newPlaylistMode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(newPlaylistMode);
            if (newPlaylistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist playlistFromService = null;
        if (audioService != null) {
            playlistFromService = audioService.getPlaylist();
        }
        if (playlistFromService != null) {
            playlistFromService.setPlaylistMode(newPlaylistMode);
            if (newPlaylistMode == PlaylistMode.SHUFFLE) {
                if (playlist == null || //
                        !playlistFromService.hasSameTracks(playlist)) {
                    playlistFromService.shuffle();
                }
            }
        }
        updateShuffleIndicator(newPlaylistMode);
        SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newPlaylistMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Any mode other than SHUFFLE shows the off icon, so SEQUENTIAL and any constant added later
     * look the same.
     */
    private void updateShuffleIndicator(PlaylistMode playlistMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    imageView.setImageDrawable( //
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    imageView.setImageDrawable( //
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    imageView.setImageDrawable( //
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    /**
     * Picks the icon for OFF, ONE_TRACK or ALL_TRACKS, and falls back to the off icon for any
     * other constant.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable( //
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable( //
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable( //
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    imageView.setImageDrawable( //
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }
    }

    /**
     * Sets the mode on the service and on the local playlist independently, so either may be
     * missing. It then updates the indicator, stores REPEAT_MODE, and toasts any non-empty
     * message.
     */
    private void setRepeatMode(RepeatMode newRepeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newRepeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newRepeatMode);
        }
        updateRepeatIndicator(newRepeatMode);
        SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newRepeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows exactly one of play and pause. Pause shows only when the caller reports playing and
     * the service is on this playlist; otherwise play shows. Both buttons are looked up lazily and
     * cached.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause;
        if (isPlaying && isPlaybackActive()) {
            showPause = true;
        } else {
            showPause = false;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.checkActivity(this);
        super.onBackPressed();
    }

    /**
     * Records the title in statusText even when the view is missing, so onSaveInstanceState can
     * still save it and onCreate can reapply it after rotation.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Play gives the whole local playlist to the service and starts it at the current index, or 0
     * without a playlist. Pause and stop only send the service's own actions. Prev and next go to
     * the service only while it plays this playlist; otherwise they move the local current index
     * and redraw the list. The indicator boxes toggle shuffle and cycle the repeat mode.
     */
    @Override
    public void onClick(View clickedView) {
        if (clickedView != null) {
            final int id = clickedView.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.preparePlaylist();

                    Intent callIntent = new Intent( //
                            audioService.getPlayAction(), //
                            null, this, audioService.getClass());
                    callIntent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", //
                            (playlist != null ? playlist.getCurrentIndex() : 0));
                    callIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                    startService(callIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent callIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(callIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent callIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(callIntent);
                }
            } else if (id == R.id.prev) {
                // isPlaybackActive guarantees that audioService is non-null here, so the
                // dereference needs no extra check.
                if (isPlaybackActive()) {
                    Intent callIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(callIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter audioAdapter = (BaseAdapter) getListAdapter();
                        if (audioAdapter != null) {
                            audioAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Audio83621.this, //
                                R.string.error_no_playlist, Toast.LENGTH_LONG) //
                                .show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlaybackActive()) {
                    Intent callIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(callIntent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter audioAdapter = (BaseAdapter) getListAdapter();
                        if (audioAdapter != null) {
                            audioAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Audio83621.this, //
                                R.string.error_no_playlist, Toast.LENGTH_LONG) //
                                .show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Only SEQUENTIAL switches to SHUFFLE; any other mode read from preferences
                // switches back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode( //
                            PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode( //
                            PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to
                // OFF, with each step toasting its own message.
                switch (getRepeatMode()) {
                    case OFF:
                        setRepeatMode( //
                                RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode( //
                                RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode( //
                                RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The menu item id carries the row position that onCreateContextMenu stored, and the group id
     * selects the action. A position of -1 and any unknown group fall through to the superclass.
     * Every handled branch returns true, even one that did nothing because a flag, playlist, item
     * or service was missing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean result = true;
        final int position = menuItem.getItemId();
        if (position != -1) {
            Intent intent = null;
            // Converts the row to a playlist index. For example, row 3 with offset 0 gives index
            // 3.
            final int FIXED_POSITION = playlistOffset + position;
            switch (menuItem.getGroupId()) {
                case CTX_MENU_SET_AS_RINGTONE_ID:
                    if (ringtoneEnabled) {
                        setAsRingtone(FIXED_POSITION, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case CTX_MENU_SET_AS_NOTIFICATION_SOUND_ID:
                    if (notificationEnabled) {
                        setAsRingtone(FIXED_POSITION, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case CTX_MENU_SET_AS_ALARM_SOUND_ID:
                    if (alarmEnabled) {
                        setAsRingtone(FIXED_POSITION, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case CTX_MENU_SHARE_ID:
                    // Shares the long-pressed item instead of the playing one. The intent is
                    // started only when it was built, so the two error toasts end the branch
                    // without launching anything.
                    if (shareEnabled) {
                        if (playlist != null) {
                            // Use the item that was clicked, rather than what is playing
                            AudioItem audioItem = playlist.getItem(FIXED_POSITION);
                            if (audioItem != null) {
                                String nowPlayingText = buildNowPlayingText(audioItem);
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString( //
                                            R.string.listening_to, ActivityHelper.getAppTitle(Audio83621.this, themeId));
                                }
                                intent = new Intent( //
                                        android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra( //
                                        android.content.Intent.EXTRA_TEXT, nowPlayingText);
                            } else {
                                Toast.makeText(Audio83621.this, R.string.error_could_not_get_selected_item, //
                                        Toast.LENGTH_LONG) //
                                        .show();
                            }
                        } else {
                            Toast.makeText(Audio83621.this, R.string.error_no_playlist, //
                                    Toast.LENGTH_LONG) //
                                    .show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Stores the item and opens the progress dialog. onPrepareDialog then starts the
                // fetch task that matches the item's kind.
                case CTX_MENU_TRACK_INFO_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(FIXED_POSITION);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            pendingItem = audioItem;
                            showDialog(TRACK_INFO_PROGRESS_DIALOG);
                        }
                    }
                    break;
                // Only cacheable, non-live items are queued. With the cache service bound, the
                // download is queued directly; otherwise a DOWNLOAD intent with AUTOPLAY true
                // starts the service. The last queueDownload argument and the AUTOPLAY extra are
                // true here and false in the download-only branch below.
                case CTX_MENU_CACHE_AND_PLAY_ID:
                    if (playlist != null) {
                        AudioItem audioItem2 = playlist.getItem(FIXED_POSITION);
                        if (audioItem2 != null) {
                            if (audioItem2.isCacheable() //
                                    && !audioItem2.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.queueDownload(audioItem2.getUri(), //
                                            false, true);
                                } else {
                                    final String AUTOPLAY = "com.draralio.king.james.bible.free.extra.AUTOPLAY";
                                    Intent callIntent = new Intent( //
                                            "com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", //
                                            null, getApplicationContext(), AudioCacheService.class);
                                    callIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem2.getUri());
                                    callIntent.putExtra(AUTOPLAY, true);
                                    startService(callIntent);
                                }
                            }
                        }
                    }
                    break;
                case CTX_MENU_DOWNLOAD_ONLY_ID:
                    if (playlist != null) {
                        AudioItem audioItem2 = playlist.getItem(FIXED_POSITION);
                        if (audioItem2 != null) {
                            if (audioItem2.isCacheable() //
                                    && !audioItem2.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.queueDownload(audioItem2.getUri(), //
                                            false, false);
                                } else {
                                    final String AUTOPLAY = "com.draralio.king.james.bible.free.extra.AUTOPLAY";
                                    Intent callIntent = new Intent( //
                                            "com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", //
                                            null, getApplicationContext(), AudioCacheService.class);
                                    callIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem2.getUri());
                                    callIntent.putExtra(AUTOPLAY, false);
                                    startService(callIntent);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs a bound cache service; unlike downloading, there is no intent
                // fallback.
                case CTX_MENU_CANCEL_DOWNLOAD_ID:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem2 = playlist.getItem(FIXED_POSITION);
                        if (audioItem2 != null) {
                            audioCacheService.cancelDownload(audioItem2.getUri());
                        }
                    }
                    break;
                // Play-now and skip-now both start playback at the chosen row through playTrackAt.
                case CTX_MENU_PLAY_NOW_ID:
                    playTrackAt(FIXED_POSITION);
                    break;
                case CTX_MENU_SKIP_NOW_ID:
                    playTrackAt(FIXED_POSITION);
                    break;
                // Acts only when the row is the service's current track on this playlist; pausing
                // any other row does nothing.
                case CTX_MENU_PAUSE_NOW_ID:
                    boolean isCurrent = false;
                    if (audioService != null && playlist != null) {
                        isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(FIXED_POSITION);
                        if (isCurrent) {
                            audioService.preparePlaylist();
                            audioService.setAutoResume(false);
                            Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                case CTX_MENU_STOP_NOW_ID:
                    // isCurrent was declared in the PAUSE case. A switch body is one scope in
                    // Java, so later cases reuse the variable by assigning it instead of declaring
                    // it again.
                    isCurrent = false;
                    if (audioService != null && playlist != null) {
                        isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(FIXED_POSITION);
                        if (isCurrent) {
                            audioService.preparePlaylist();
                            audioService.setAutoResume(false);
                            Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                // For the current track the player seeks to 0. In both cases setSize(uri, 0) goes
                // to the cache service when bound. The list redraws only when one of those steps
                // ran.
                case CTX_MENU_START_FROM_BEGINNING_ID:
                    if (audioService != null && playlist != null) {
                        boolean result2 = false;
                        isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(FIXED_POSITION);
                        if (isCurrent) {
                            audioService.preparePlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setSize(playlist.getItemUri(FIXED_POSITION), //
                                        0);
                            }
                            result2 = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setSize(playlist.getItemUri(FIXED_POSITION), //
                                        0);
                                result2 = true;
                            }
                        }
                        if (result2) {
                            BaseAdapter audioAdapter = (BaseAdapter) getListAdapter();
                            if (audioAdapter != null) {
                                audioAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes directly through the bound cache service, or otherwise sends a DELETE
                // intent with the item URI to start the service.
                case CTX_MENU_REMOVE_FROM_CACHE_ID:
                    if (playlist != null) {
                        AudioItem audioItem2 = playlist.getItem(FIXED_POSITION);
                        if (audioItem2 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteAudio(audioItem2.getUri());
                            } else {
                                final String DELETE = "com.draralio.king.james.bible.free.AudioCache.action.DELETE";
                                Intent callIntent = new Intent( //
                                        DELETE, //
                                        null, getApplicationContext(), AudioCacheService.class);
                                callIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem2.getUri());
                                startService(callIntent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(menuItem);
            }
        } else {
            result = super.onContextItemSelected(menuItem);
        }
        return result;
    }

    /**
     * Builds a playlist with the folder, source, stored modes and activity class, without calling
     * setTracks, and publishes it through setCurrentPlaylist. It then sends EXPAND with the
     * resource array ids for files, titles, descriptions and types, asks for a save afterwards,
     * and shows the spinner. If the builder returns null, it toasts and redraws the list with the
     * current playlist.
     */
    final void expandPlaylist() {
        Intent serviceIntent;
        serviceIntent = new Intent( //
                "com.draralio.king.james.bible.free.Audio83621.PlaylistManager.action.EXPAND", //
                null, //
                getApplicationContext(), //
                Audio83621_PlaylistManager.class);
        // The playlist is published before the intent is sent, for the same reason as in
        // savePlaylist: the intent carries only resource ids and the file name.
        Playlist extendedList = new PlaylistExpander(this) //
                .setFolder("Audio83621/playlist_513012_530702_83621") //
                .setSource(PlaylistSource.AUTOMATIC) //
                .setPlaylistMode(getPlaylistMode()) //
                .setRepeatMode(getRepeatMode()) //
                .setActivityClassName(getClass().getName()) //
                .build();
        if (extendedList != null) {
            Audio83621_PlaylistManager.setCurrentPlaylist(extendedList);

            serviceIntent.putExtra( //
                    "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", //
                    R.array.Audio83621_track_files);
            serviceIntent.putExtra( //
                    "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", //
                    R.array.Audio83621_track_titles);
            serviceIntent.putExtra( //
                    "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", //
                    R.array.Audio83621_track_descriptions);
            serviceIntent.putExtra( //
                    "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", //
                    R.array.Audio83621_track_types);
            serviceIntent.putExtra( //
                    "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83621_playlist.json");
            serviceIntent.putExtra( //
                    "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(serviceIntent);

            showProgressAction();
        } else {
            Toast.makeText(Audio83621.this, R.string.unable_to_expand_playlist, //
                    Toast.LENGTH_LONG) //
                    .show();
            refreshList(getListView());
        }
    }

    /**
     * Inflates the music controls, wires click listeners, styles the action bar, and restores
     * rotated state. It then picks a playlist path. If the manager is idle and the tracks are
     * expandable, it loads the saved playlist; if they are not expandable, it builds the playlist
     * from resource arrays and fills the list at once. If the manager is busy, it only sets flags
     * and shows the spinner while expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub layoutStub = (ViewStub) findViewById(R.id.music_controls);
        View view = null;
        if (layoutStub != null) {
            layoutStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated controls keep the id from their own layout instead of taking
            // an id from the stub, so lookups such as R.id.play still find them.
            layoutStub.setInflatedId(View.NO_ID);
            view = layoutStub.inflate();
            if (view == null) {
                layoutStub.setVisibility(View.GONE);
            } else {
                final TextView titleView = (TextView) view.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // In this case we just won't set the color.
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        View indicator = (View) findViewById(R.id.indicator_shuffle_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }

        indicator = (View) findViewById(R.id.indicator_repeat_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }
        // The theme index is read only on first creation of this instance, since -1 is the unset
        // marker.
        if (themeId == -1) {
            themeId = ActivityHelper.getThemeIndex(this);
        }
        final String DEFAULT_THEME = "classic";
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (actionBar != null) {
                final boolean useHomeAsUp = themeProvider.shouldUseHomeAsUp(this, DEFAULT_THEME);
                ActivityHelper.applyActionBarStyle(actionBar, false, useHomeAsUp);
            }
            ActivityHelper.setupActionBar(Audio83621.this, actionBar, themeId);
        }

        ListView lv = getListView();
        // Registering the list makes a long press on a row call onCreateContextMenu with that
        // row's AdapterContextMenuInfo.
        registerForContextMenu(lv);
        view = findViewById(R.id.background_frosting);
        if (view != null) {
            view.setBackgroundColor(0x7F333333);
        }

        // Handling for screen rotation begins here:
        boolean gettingInfo = false;
        // Restores what onSaveInstanceState wrote. A saved pendingItem means a track-info fetch
        // was running when the activity was recreated, and onPrepareDialog will start it again.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            cachedHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            gettingInfo = (pendingItem != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsInitialSync = false;
        // No new load starts while the manager is still loading or expanding from an earlier
        // instance. The receivers registered in onStart pick up that work's broadcasts instead.
        if (!Audio83621_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable( //
                    this, R.array.Audio83621_track_types, R.array.Audio83621_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // A saved playlist is accepted at any age while track info is being shown or fetched.
                loadPlaylist((!showingTrackInfo && !gettingInfo) ? ONE_DAY_AS_MILLIS : 0);
            } else {
                // Without expandable tracks the playlist is built synchronously from the four
                // resource arrays, so it exists before refreshList runs.
                playlist = new PlaylistExpander(this) //
                        .setFolder("Audio83621/playlist_513012_530702_83621") //
                        .setTracks(this, //
                                R.array.Audio83621_track_files, //
                                R.array.Audio83621_track_titles, //
                                R.array.Audio83621_track_descriptions, //
                                R.array.Audio83621_track_types) //
                        .setSource(PlaylistSource.AUTOMATIC) //
                        .setPlaylistMode(getPlaylistMode()) //
                        .setRepeatMode(getRepeatMode()) //
                        .setActivityClassName(getClass().getName()) //
                        .build();
                refreshList(lv);
            }
        } else {
            // On a fresh start the expandable flag has to be computed here; after rotation it
            // already came from the bundle and is kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable( //
                        this, //
                        R.array.Audio83621_track_types, R.array.Audio83621_track_files);
                needRefresh = playlistExpandable;
            }
            if (Audio83621_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.showBanner(this, //
                (LinearLayout) findViewById(R.id.contentLayout));
        LifecycleHelper.onActivityCreated(this);
        // Records the current display rotation in displayRotation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Adds entries only when the row maps to a valid playlist index. Each entry stores the raw row
     * position as its item id, and onContextItemSelected adds playlistOffset again. The ringtone
     * entry also requires phone service, and the track-info entry appears only when the index
     * yields an item.
     */
    @Override
    public void onCreateContextMenu( //
                                     ContextMenu menu, View v, //
                                     ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int position = info.position + playlistOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add( //
                        CTX_MENU_TRACK_INFO_ID, //
                        info.position, 0, //
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add( //
                        CTX_MENU_SET_AS_RINGTONE_ID, info.position, 0, //
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add( //
                        CTX_MENU_SET_AS_NOTIFICATION_SOUND_ID, info.position, 0, //
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add( //
                        CTX_MENU_SET_AS_ALARM_SOUND_ID, info.position, 0, //
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add( //
                        CTX_MENU_SHARE_ID, info.position, 0, //
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The managed-dialog framework calls this once per id and reuses the dialog for later
     * showDialog calls, where only onPrepareDialog runs again. That is why the data is bound in
     * onPrepareDialog and not here.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case ABOUT_DIALOG:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflated with no parent because AlertDialog supplies the container. The
                // reference is kept for onPrepareDialog and onSaveInstanceState.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this) //
                        .setTitle(R.string.track_info_dialog_title) //
                        .setView(trackInfoView) //
                        .setPositiveButton( //
                                android.R.string.ok, new DialogDismissListener3(this)) //
                        .setOnCancelListener(new PlaybackCancelListener(this)) //
                        .create();
                break;
            case TRACK_INFO_PROGRESS_DIALOG:
                // Cancelling the progress dialog runs TaskCancelListener2.
                ProgressDialog progressDialog = new ProgressDialog(Audio83621.this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TaskCancelListener2(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * The share provider receives an intent built at menu creation, so it shares whatever track
     * was current at that moment. The refresh item survives only when needRefresh is set, and a
     * spinner that was deferred because the item did not exist yet is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();

        /* Populate the menu from XML */
        menuInflater.inflate( //
                R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider mShareActionProvider = (ShareActionProvider) item.getActionProvider();
                if (mShareActionProvider != null) {
                    /* Set file with share history to the provider and set the share intent. */
                    mShareActionProvider.setShareHistoryFileName("share_history.xml");
                    mShareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate( //
                R.menu.default_options_menu, menu);
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressPending) {
                showProgressAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running info fetch with interruption. It drops the service reference and the
     * background image drawables so they are not held after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onActivityDestroyed(this);
        super.onDestroy();
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A negative track position is ignored, so no playback starts for it; the superclass still
     * receives the click.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Offset the list position in case the list view has a header:
        final int trackPosition = position + playlistOffset;

        if (trackPosition >= 0) {
            playTrackAt(trackPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * result records whether this switch handled the item; when it is false, ActivityHelper and
     * then the superclass get a turn. The shuffle items return false even though they act, so the
     * fallbacks see them too. The repeat items return false only when no playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent callIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(callIntent);
                }
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                result = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                result = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    result = false;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    // A local copy of the service field is used for the check and the scroll that
                    // follow.
                    AudioService audioService = this.audioService;
                    if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.hasCurrentTrack()) {
                        // Scrolls the list to the service's current index minus playlistOffset.
                        // The break inside the if skips the no-current-track toast below it.
                        getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - playlistOffset);
                        break;
                    }
                }
                Toast.makeText( //
                        Audio83621.this, R.string.no_current_track, //
                        Toast.LENGTH_LONG) //
                        .show();
                break;
            default:
                result = false;
        }
        return result || ActivityHelper.handleOptionsItem(Audio83621.this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position each time the activity leaves the foreground, so refreshList can
     * restore it after a reload.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onActivityPaused(this);
        super.onPause();
        saveListPosition();
        activityRetained = false;
    }

    /**
     * For TRACK_INFO_DIALOG, each field fills its text and shows its heading and separator line,
     * or hides all three when empty; the title instead falls back to track_has_no_title. For
     * TRACK_INFO_PROGRESS_DIALOG it starts the fetch for pendingItem. The fetch is one of four:
     * metadata for a new live stream URI, empty metadata for a repeated one, asset info through an
     * asset file descriptor, or stream info from the URI.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            // The view is filled only while showingTrackInfo is set and the view was inflated;
            // otherwise the dialog keeps whatever text it last had.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Display or hide artist:
                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                TextView infoView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (infoView != null) {
                        infoView.setText(trackInfoArtist);
                        infoView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                }

                // Display or hide album:
                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                infoView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (infoView != null) {
                        infoView.setText(trackInfoAlbum);
                        infoView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                }

                // Display or hide year:
                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                infoView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (infoView != null) {
                        infoView.setText(trackInfoYear);
                        infoView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                }

                // Display or hide Shoutcast section:
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                infoView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (infoView != null) {
                        infoView.setText(trackInfoShoutcast);
                        infoView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                }

                // Display or hide description:
                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                infoView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (infoView != null) {
                        infoView.setText(trackInfoDescription);
                        infoView.setVisibility(View.VISIBLE);
                        // Posting the scroll runs it after layout has measured the new
                        // description. A scroll made at once would be limited by the old content
                        // height.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnable6( //
                                    this, scrollView));
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == TRACK_INFO_PROGRESS_DIALOG) {
            AudioItem audioItem = pendingItem;
            if (audioItem != null) {
                // A live stream's URI is compared with cachedHtml. A different URI starts a
                // MetadataFetchTask; the same URI posts empty metadata without a network fetch.
                if (audioItem.getType().isLiveStream()) {
                    if (isNewHtml(audioItem.getUri())) {
                        pendingItem = audioItem;
                        SecondaryTrackListener listener = new SecondaryTrackListener( //
                                this, audioItem);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
                        infoTask = fetchTask;
                        fetchTask.execute(audioItem.getUri());
                    } else {
                        postTrackInfo(audioItem, StreamMetadata.empty());
                    }
                } else {
                    pendingItem = audioItem;

                    final SecondaryTrackInfoCallback2 taskCallback = //
                            new SecondaryTrackInfoCallback2(this, audioItem);

                    // The asset path is folder/uri, or the uri alone when the folder is null or
                    // empty. For example, folder Audio83621/playlist_513012_530702_83621 and uri
                    // a.mp3 give Audio83621/playlist_513012_530702_83621/a.mp3.
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(taskCallback);
                        infoTask = assetTask;
                        AssetFileDescriptor assetFd;
                        try {
                            final String assetFileName = audioItem.getUri();
                            final String assetRoot = playlist != null ? playlist.getFolder() : "Audio83621/playlist_513012_530702_83621";

                            final String assetURL;
                            if (assetRoot == null || "".equals(assetRoot)) {
                                assetURL = assetFileName;
                            } else {
                                assetURL = assetRoot + "/" + assetFileName;
                            }
                            assetFd = getAssets().openFd(assetURL);
                            assetTask.execute(assetFd);
                        } catch (IOException e) {
                            // When the asset cannot be opened, the task and pending item are
                            // cleared and TrackInfoUpdateRunnable is posted with the item instead
                            // of fetched data.
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post( //
                                        new TrackInfoUpdateRunnable( //
                                                this, audioItem));
                            }
                        }
                    } else {
                        StreamInfoTask streamTask = new StreamInfoTask(taskCallback);
                        infoTask = streamTask;
                        streamTask.execute(audioItem.getUri());
                    }
                }
            } else {
                // With no pending item, for example after it was cleared, TrackInfoErrorRunnable7
                // is posted.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable7(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * is shown, so the checks follow changes made through the indicator boxes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem;
        menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                menuItem = subMenu.findItem( //
                        getPlaylistMode() == PlaylistMode.SEQUENTIAL ?
                                R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                switch (getRepeatMode()) {
                    case OFF:
                        menuItem = subMenu.findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        menuItem = subMenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        menuItem = subMenu.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        menuItem = subMenu.findItem(R.id.repeat_mode_off);
                }
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Resyncs with the manager after the activity returns from the background. An EXPANDED status
     * expands again, SAVED reloads with the one-day limit, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.detachAll();
            PlaylistStatus status = Audio83621_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(ONE_DAY_AS_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held until onResume, which the platform runs after this method, and it
        // is applied there.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved scroll state is applied once and then dropped, so a later onResume cannot jump
        // the list back to it.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        Object data = null;
        // Sets activityRetained before delegating; onPause resets it to false.
        activityRetained = true;
        data = super.onRetainNonConfigurationInstance();
        return data;
    }

    /**
     * Writes the list state, the pending fetch item, cachedHtml, the track-info texts and scroll
     * offset, the spinner and refresh flags, the expandable flag and the status text. onCreate and
     * onRestoreInstanceState read them back under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", cachedHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // Remember how far the track info dialog was scrolled:
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService with a START intent unless a binding exists or is pending. It
     * registers four receivers, each only while its field is null: playback state, ringtone
     * results, playlist manager results and cache changes. It binds the cache service when
     * serviceBound is false, then refreshes the seek bar. onStop undoes each of these steps.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onActivityStarted(this);
        ActivityHelper.applyTheme(getSupportActionBar(), themeId);
        streamType = PodcastPreferences.getStreamType(this);
        // bindRequested is set before bindService so that playTrackAt will not start a second bind
        // before the connection callback runs.
        if (!connected && !bindRequested) {
            bindRequested = true;
            Intent callIntent;
            callIntent = new Intent( //
                    "com.draralio.king.james.bible.free.audio.action.START", //
                    null, this, AudioService.class);
            callIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
            bindService( //
                    callIntent, audioConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio83621$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio83621$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter( //
                    "com.draralio.king.james.bible.free.Audio83621.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83621.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83621.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83621.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83621.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio83621$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        if (!serviceBound) {
            bindService(new Intent(this, AudioCacheService.class), unusedConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver gets its activity through a field instead of a constructor argument,
            // so the field is set before registration.
            audioCacheServiceReceiver = new Audio83621$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, filter);
        }
        refreshSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels the pending task, unbinds both services, unregisters every receiver, and drops the
     * cached title view and seek bar so the next onStart looks them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // The save runs before the service is unbound, while audioService and the playlist are
        // still in place.
        if (playlistExpandable) {
            if (!Audio83621_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        if (connected) {
            unbindService(audioConnection);
            connected = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (serviceBound) {
            unbindService(unusedConnection);
            serviceBound = false;
        }
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;

        hideProgressAction();

        LifecycleHelper.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Gives code outside the activity access to TimeFormat.format.
     */
    static String access$3000(int time) {
        return TimeFormat.format(time);
    }

    /**
     * Static entry to refreshList for receivers and runnables that hold an activity reference.
     */
    static void access$3100(Audio83621 activity, ListView listView) {
        activity.refreshList(listView);
    }

    // Fills the track info fields from the item and, when available, its stream metadata.
    static void access$3200(Audio83621 activity, AudioItem audioItem, StreamMetadata metadata) {
        // StreamMetadata.empty() is compared by reference, so only that instance, or null, takes
        // the plain-title path.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // A non-empty song title is added below the item title after two line separators,
                // giving a blank line between them.
                activity.trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = audioItem.getTitle();
            }
            // Status 0 counts as offline and any other value as online. Listener counts and
            // bitrate follow, one per line, formatted through string resources.
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            activity.trackInfoTitle = audioItem.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked, so onPrepareDialog hides those sections, and the
        // description comes from the item.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = audioItem.getDescription();
    }

    static boolean access$3300() {
        return true;
    }

    /**
     * True only when the cache service is bound, the uri is non-empty, and a file exists at the
     * path the service gives for it. An unbound service always yields false.
     */
    static boolean access$3400(Audio83621 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getFilePath(uri)).exists();
    }

    static void access$3700(Audio83621 activity, AudioItem audioItem, StreamMetadata metadata) {
        activity.postTrackInfo(audioItem, metadata);
    }

    // Hands a newly loaded playlist to the audio service, keeping the track the service is on.
    static void access$3800(Audio83621 activity, Playlist loadedPlaylist) {
        // Does nothing unless both the service and the loaded playlist exist. Otherwise the loaded
        // playlist always replaces the service's playlist at the end, after its current index and
        // player state have been aligned with the service where possible.
        if (activity.audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.sync();
                // When the service's playlist is not identical to the activity's, the loaded one
                // must still count as the same playlist, or the method returns and leaves the
                // service untouched.
                if (!servicePlaylist.isIdenticalTo(activity.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    // The service's index is kept while it still points at the service's current
                    // item. Otherwise the item is looked up in the loaded playlist, by equality
                    // first and by URI second, giving -1 when it is not found.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            activity.audioService.getCurrentItem())) {
                        AudioItem currentItem = activity.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = loadedPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = loadedPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one past the end of the loaded playlist, leaves its
                    // current index unchanged instead of failing.
                    if (loadedPlaylist.isValidIndex(index)) {
                        loadedPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied even when the playlists are identical, so the loaded
                // copy reports the same playing or paused state as the service.
                loadedPlaylist.setPlayerState(activity.audioService.getPlayerState());
            }
            activity.audioService.setPlaylist(loadedPlaylist);
            activity.audioService.preparePlaylist();
        }
    }

    /**
     * Static entry to updatePlayPauseButtons for code that learns of playback state changes
     * outside the activity.
     */
    static void access$3900(Audio83621 activity, boolean isPlaying) {
        activity.updatePlayPauseButtons(isPlaying);
    }

    static boolean access$4000() {
        return false;
    }

    /**
     * Static entry to isNewHtml, comparing a value against cachedHtml.
     */
    static boolean access$4100(Audio83621 activity, String html) {
        return activity.isNewHtml(html);
    }

    static boolean access$4400() {
        return true;
    }

    /**
     * Resets the stored dialog scroll offset and returns 0, so a caller can use the call as an
     * expression.
     */
    static int access$4600(Audio83621 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    static boolean access$4800() {
        return false;
    }

    /**
     * Clears the pending info item and returns null in its place.
     */
    static AudioItem access$5000(Audio83621 activity) {
        activity.pendingItem = null;
        return null;
    }

    /**
     * Clears the running info task reference and returns null in its place.
     */
    static TrackInfoTask access$5300(Audio83621 activity) {
        activity.infoTask = null;
        return null;
    }

    /**
     * Acts only when both the ticker and the current-time label exist. Stopping the ticker always
     * leaves the label visible.
     */
    static void access$6100(Audio83621 activity) {
        if (activity.progressTicker != null && activity.timeCurrentView != null) {
            activity.progressTicker.stop();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the seek bar and the current-time label to zero. It looks the bar up when it was
     * dropped, for example after onStop.
     */
    static void access$6500(Audio83621 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setTimeCurrent("0:00");
    }

    /**
     * Starts the blink ticker when one exists.
     */
    static void access$6800(Audio83621 activity) {
        if (activity.progressTicker != null) {
            activity.progressTicker.start();
        }
    }

    /**
     * Redraws both indicators from the stored preferences.
     */
    static void access$7100(Audio83621 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    /**
     * Starts playback at the first track through playTrackAt.
     */
    static void access$7600(Audio83621 activity) {
        activity.playTrackAt(0);
    }

    /**
     * Clears needsInitialSync and returns false.
     */
    static boolean access$7700(Audio83621 activity) {
        activity.needsInitialSync = false;
        return false;
    }

    /**
     * Drops the metadata loader reference and returns null in its place.
     */
    static PlaylistLoader access$7800(Audio83621 activity) {
        activity.metadataLoader = null;
        return null;
    }
}
