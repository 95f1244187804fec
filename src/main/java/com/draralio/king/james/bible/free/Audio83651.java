/*
 * Runs a list-based audio player screen: it shows one playlist in a ListView with play, pause,
 * previous, next, shuffle and repeat controls, and sends playback commands to AudioService as
 * Intents passed to startService. The playlist is built straight from bundled resource arrays, or,
 * when it is expandable, it is loaded, expanded and saved by Audio83651_PlaylistManager, whose
 * broadcasts are caught by receivers registered in onStart and removed in onStop. The bound
 * AudioService and AudioCacheService are held in playerService and cacheService, and methods check
 * them for null before use. Shuffle and repeat modes are stored in a shared preferences file and
 * take priority over the playlist's own settings, while the list scroll position is kept in the
 * activity's private preferences. Track info is fetched by a task started when the loading dialog
 * is prepared, and the result is shown in a second dialog filled from the trackInfo fields.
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

public class Audio83651 extends SherlockListActivity implements View.OnClickListener {

    // Dialog ids
    private static final int TRACK_INFO_DIALOG_ID = 2;
    /**
     * Dialog id for the indeterminate progress dialog; preparing this id starts the background
     * fetch for pendingItem.
     */
    private static final int LOAD_TRACK_INFO_DIALOG_ID = 3;

    /**
     * Replaced in onStart by the value from PodcastPreferences each time the activity becomes
     * visible.
     */
    private StreamType streamType = StreamType.STREAM;

    /**
     * Null until onCreateOptionsMenu runs, and stays null when the refresh action is removed;
     * while it is null, showRefreshProgress only sets progressPending.
     */
    private MenuItem refreshMenuItem;
    /**
     * -1 means the theme is not yet resolved; onCreate fills it once from
     * ActivityHelper.getThemeIndex, and it is passed to the theme, action bar and app-title
     * helpers.
     */
    int themeId = -1;
    private static boolean sFirstRun = true;
    /**
     * Static, so every instance of this screen shares it; onCreate asks it whether the action bar
     * should show home-as-up.
     */
    private static HomeAsUpPolicy sThemeHelper = new HomeAsUpPolicy();
    /**
     * When true, the next updateListAdapter call that has both a playlist and a bound service may
     * start track 0, then clears the flag so this happens only once. onCreate resets it to false.
     */
    boolean needsListRefresh;
    /**
     * Chooses between loading, expanding and saving the playlist through
     * Audio83651_PlaylistManager and building it directly from resource arrays; it is kept across
     * recreation in the saved-state bundle.
     */
    private boolean playlistExpandable;
    /**
     * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
     */
    private boolean retainingConfig;

    // Offset added to list positions to get playlist indexes
    private int listOffset;

    /**
     * Null until the service connection supplies it and again after onDestroy, so callers here
     * test it before use.
     */
    AudioService playerService;
    /**
     * The playlist this screen displays; it can be a different list from the one the service is
     * playing, which the isSamePlaylist checks detect.
     */
    Playlist playlist;
    PlaylistLoader playlistLoader;

    /**
     * Stops onStart from calling bindService a second time while a bind is pending; playTrack also
     * sets it when it binds, and onStop clears it after unbinding.
     */
    private boolean bindRequested = false;
    /**
     * Cleared by onStop after audioConnection is unbound, which lets the next onStart bind again.
     */
    boolean serviceBound = false;
    private ServiceConnection audioConnection = new Audio83651ServiceConnection(this);

    private View trackInfoView;

    private TextView trackTitleView;

    TextView currentTimeView;

    SeekBar seekBar;

    private TextView totalTimeView;

    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    private final Handler handler = new Handler();

    /**
     * Cancelled with interruption and dropped in onStop.
     */
    private ListCacheSyncTask metadataTask;

    private Audio83651$SetRingtoneReceiver ringtoneReceiver;
    private Audio83651$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * ListView scroll state captured in onSaveInstanceState, read back in onRestoreInstanceState,
     * then applied once in onResume and cleared so it is not applied twice.
     */
    private Parcelable listState;

    /**
     * Track whose info is being fetched; it is saved under GettingTrackInfo, so a recreated
     * activity knows a fetch was under way and loads the playlist with a max age of 0.
     */
    AudioItem pendingItem;

    /**
     * Background task currently fetching track info; kept so onDestroy can cancel it and cleared
     * by onTrackInfoReady or when opening an asset fails.
     */
    TrackInfoTask pendingTask;

    /**
     * Compared by isNewHtml with a live stream URI to decide whether new metadata must be fetched;
     * volatile so a write made on one thread is visible to the others. It is saved and restored
     * under LastBad7Html.
     */
    volatile String lastHtml;

    /**
     * While true, onPrepareDialog fills the info dialog and onSaveInstanceState records its scroll
     * offset; it also makes onCreate load the playlist with a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * These five flags gate the matching context menu entries and their handlers;
     * shareActionEnabled chooses between installing a ShareActionProvider and removing the share
     * item.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;

    /**
     * Text shown by the track info dialog; onPrepareDialog hides any section whose text is null or
     * empty, and all of these fields are saved and restored across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    boolean autoPlayPending;
    boolean playPending = false;
    /**
     * Rotation of the default display, recorded at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; onCreate sets it from
     * playlistExpandable, and it survives recreation in the bundle.
     */
    private boolean needRefreshAction;
    /**
     * Last text passed to setTrackTitle; saved as StatusText and written back to the title view
     * when the activity is recreated.
     */
    String statusText;
    /**
     * Created lazily by showToast and then reused for every later message.
     */
    private Toast toast = null;

    /**
     * Started by startTimeBlink and stopped by stopTimeBlink.
     */
    ProgressTicker progressUpdater = new ProgressTicker(new Audio83651BlinkRunnable(this));
    private ServiceConnection cacheConnection = new Audio83651CacheConnection(this);
    private Audio83651$AudioCacheServiceReceiver audioCacheServiceReceiver;
    AudioCacheService cacheService;
    /**
     * Guards the cache-service bind in onStart and the unbind in onStop; onStop sets it back to
     * false.
     */
    boolean isBound;

    private Audio83651$AudioServiceReceiver audioServiceReceiver;

    /**
     * Posted on the seek bar with a 1000 ms delay by updateSeekBar, and only while the service is
     * playing.
     */
    Runnable seekUpdateRunnable = new Audio83651ProgressUpdater(this);

    /**
     * Set when showRefreshProgress is called before the refresh menu item exists, so
     * onCreateOptionsMenu can show the spinner later; saved as StartProgressWhenActionReady.
     */
    private boolean progressPending;

    /**
     * Returns true when the phone type is anything other than PHONE_TYPE_NONE, and also when no
     * TelephonyManager comes back, so the ringtone option is withheld only on devices that clearly
     * report no telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (phoneManager == null) || (phoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Builds the share text for one item. With title "Intro", artist "Band" and album "Live", the
     * subtitle becomes "Intro (Band, Live)", with a public URI appended after a space. With no
     * title, the URI alone is used, and a null item gives an empty subtitle. The result is always
     * wrapped in the listening_to format string.
     */
    private String getListeningTitle(AudioItem audioItem) {
        String title = audioItem != null ? audioItem.getTitle() : "";
        String subtitle;
        if (title == null || title.length() == 0) {
            title = audioItem != null ? audioItem.getUri() : "";
            if (title == null || title.length() == 0) {
                subtitle = "";
            } else {
                subtitle = audioItem.getUri();
            }
        } else {
            String artist = audioItem.getArtist();
            String album = audioItem.getAlbum();
            String year = audioItem.getYear();
            boolean haveArtist = artist != null && artist.length() > 0;
            boolean haveAlbum = album != null && album.length() > 0;
            boolean haveYear = year != null && year.length() > 0;
            // The parenthesised part appears only when at least one of artist, album or year is
            // non-empty, and its parts are joined with ", " in that fixed order.
            if (haveArtist
                    || haveAlbum
                    || haveYear) {
                subtitle = title + " (";
                if (haveArtist) {
                    subtitle += artist;
                    if (haveAlbum) {
                        subtitle += ", " + album;
                    }
                    if (haveYear) {
                        subtitle += ", " + year;
                    }
                } else if (haveAlbum) {
                    subtitle += album;
                    if (haveYear) {
                        subtitle += ", " + year;
                    }
                } else if (haveYear) {
                    subtitle += year;
                }
                subtitle += ")";
            } else {
                subtitle = title;
            }
            // A public URI is appended even when the subtitle was built from the title, separated
            // by a single space.
            if (audioItem.hasPublicUri()) {
                if (subtitle.length() > 0) {
                    subtitle += " ";
                }
                subtitle += audioItem.getUri();
            }
        }
        return getString(R.string.listening_to, subtitle);
    }

    /**
     * A null value is never treated as new, so no fetch is started for a live item with a null
     * URI; any other value is new unless it equals lastHtml.
     */
    boolean isNewHtml(String html) {
        boolean isNew;
        if (html != null) {
            isNew = !html.equals(lastHtml);
        } else {
            isNew = false;
        }
        return isNew;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the cache service maps that URI to.
     */
    boolean isTrackCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Moves the local playlist cursor to the position, then gives the whole playlist to the
     * service and starts playback with the index in TRACK_INDEX. Callers pass listOffset plus the
     * list row.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // A null item or an unbound service leaves only the cursor moved, and nothing is sent to
        // the service.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && playerService != null) {
            playerService.setPlaylist(playlist);
            playerService.preparePlaylist();
            playerService.setAutoResume(false);
            Intent intent = new Intent(playerService.getPlayAction(), null, this, playerService.getClass());
            intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached title view makes updateSeekBar look it up again and refresh it
            // with the service's now-playing text.
            trackTitleView = null;
            // Without a bound service, the same play Intent is used to bind; once bound, the seek
            // bar is refreshed right away.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    // Hands a loaded playlist to the audio service, keeping the track it is on
    void syncServicePlaylist(Playlist newPlaylist) {
        if (playerService != null && newPlaylist != null) {
            Playlist servicePlaylist = playerService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.sync();
                // When the service is already playing this screen's playlist object, no index
                // mapping is needed. Otherwise the service list must be the same playlist as
                // newPlaylist, or the method returns without handing anything over.
                if (!servicePlaylist.isIdenticalTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's index when it still points at the playing item;
                    // otherwise it looks the playing item up in newPlaylist, first as an item and
                    // then by URI, and ends with -1 if neither lookup finds it.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            playerService.getCurrentItem())) {
                        AudioItem currentItem = playerService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves newPlaylist's cursor where it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's player state onto the new playlist before it replaces the
                // service's own; when the service has no playlist, newPlaylist is handed over
                // without this step.
                newPlaylist.setPlayerState(playerService.getPlayerState());
            }
            playerService.setPlaylist(newPlaylist);
            playerService.preparePlaylist();
        }
    }

    /**
     * Reuses one Toast, so a new message replaces the text of the one already shown rather than
     * queuing another; empty or null messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Finds the view once and caches it; if the layout has no such view, the text is dropped.
     */
    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException, so callers must pass one of those three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String typeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    /**
     * Starts Audio83651_PlaylistManager with a LOAD request for the saved JSON file and the given
     * max age; the receiver registered in onStart listens for its loaded, not-loaded and error
     * broadcasts.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83651.PlaylistManager.action.LOAD", null,
                this, Audio83651_PlaylistManager.class);
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
                "Audio83651_playlist.json");
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and afterwards only swaps in the current playlist, so the
     * ListView keeps the same adapter object.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83651));
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            // Restores the row index and pixel offset written by saveListPosition; with nothing
            // saved, both default to 0, which is the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Auto-starts the first track only when the service is stopped, or is paused on a
            // different playlist, so playback of this list that is already paused is left alone.
            if (needsListRefresh && playlist != null && playerService != null) {
                boolean differentPlaylist = !playlist.isSamePlaylist(playerService.getPlaylist());
                if (playerService.isStopped() || (playerService.isPaused() && differentPlaylist)) {
                    playTrack(0);
                }
                needsListRefresh = false;
            }
        }
    }

    /**
     * Fills the trackInfo fields for the info dialog. Metadata is compared by reference with
     * StreamMetadata.empty(), so the shared empty instance counts as no metadata.
     */
    void showTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newLine = System.getProperty("line.separator");
            // A non-empty stream song title goes under the item title after two line separators,
            // for example "Station", a blank line, then "Song".
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = audioItem.getTitle() + newLine + newLine + metadata.getSongTitle();
            } else {
                trackInfoTitle = audioItem.getTitle();
            }
            // A non-zero status reads as online and zero as offline, followed by one line each for
            // listeners, peak, maximum and bitrate.
            trackInfoShoutcast = (metadata.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                    + newLine
                    + getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners())
                    + newLine
                    + getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners())
                    + newLine
                    + getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners())
                    + newLine
                    + getString(R.string.metadata_bitrate,
                    metadata.getBitrate());
        } else {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied here, so onPrepareDialog hides those sections
        // for info built this way.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Clears the pending markers first, so a recreated activity does not restart the fetch, then
     * posts the display step to the handler created on the thread that built the activity.
     */
    void onTrackInfoReady(AudioItem audioItem, StreamMetadata metadata) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Audio83651TrackLoadedRunnable(this, audioItem, metadata));
        }
    }

    /**
     * Any mode other than SHUFFLE shows the shuffle-off icon.
     */
    private void updatePlaylistModeIcon(PlaylistMode playlistMode) {
        ImageView playlistModeIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (playlistModeIcon != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    playlistModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    playlistModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    playlistModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Reads both modes through their getters, so the icons follow the stored preferences.
     */
    void updateModeIcons() {
        updatePlaylistModeIcon(getPlaylistMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * Applies the mode to both the local playlist and the service's playlist, then updates the
     * icon, stores the mode, and shows the toast if one is given.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist serviceListSource = playerService != null ? playerService.getPlaylist() : null;
        if (serviceListSource != null) {
            serviceListSource.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                // The service list is reshuffled only when there is no local playlist or its
                // tracks differ from the local ones; otherwise its order is left as it is.
                if (playlist == null || !serviceListSource.hasSameTracks(playlist)) {
                    serviceListSource.shuffle();
                }
            }
        }
        updatePlaylistModeIcon(playlistMode);
        // Modes go into a separate named preferences file, not the activity-private one used for
        // scroll position, and the getters read them back from there.
        SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * The pause button is shown only when the caller asks for it and the service is playing this
     * screen's playlist; otherwise play is shown. Exactly one of the two is visible whenever both
     * views exist.
     */
    void updatePlayPauseButtons(boolean showPauseButton) {
        boolean playing = showPauseButton && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks run in this order: external storage mounted, a playlist present, a valid index, not a
     * live stream, and telephony present for the ringtone type. Each failure shows its own long
     * toast, and only when every check passes is SetRingtoneService started.
     */
    private void setRingtone(int fileIndex, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(fileIndex)
                        ? playlist.getItem(fileIndex)
                        : null;
                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The item, its playlist folder and the ringtone type travel as extras;
                        // the RINGTONE_SET and ERROR broadcasts are listened for by the receiver
                        // registered in onStart.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * RepeatMode.valueOf throws IllegalArgumentException if the stored name matches no constant,
     * and a missing key yields OFF.
     */
    final RepeatMode getRepeatMode() {
        // The saved preference wins; the playlist and service are only fallbacks
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (playerService != null) {
                repeatMode = playerService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Any value other than ONE_TRACK or ALL_TRACKS shows the repeat-off icon.
     */
    private void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Pushes the mode to the service and the local playlist, updates the icon, stores the name
     * with a synchronous commit, and shows the toast only when it is non-empty.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (playerService != null) {
            playerService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * PlaylistMode.valueOf throws IllegalArgumentException for an unknown stored name, and a
     * missing key yields SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        // The saved preference wins; the playlist and service are only fallbacks
        PlaylistMode playlistMode = null;
        SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            playlistMode = PlaylistMode.valueOf(
                    prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (playerService != null) {
                playlistMode = playerService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its top pixel offset. For example, row 12 scrolled 30 px
     * above the top is saved as 12 and -30, and setSelectionFromTop(12, -30) puts it back in the
     * same place. The playlist's state and index are stored too when a playlist exists.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View startView = getListView().getChildAt(0);
        // With no child views, as in an empty list, the offset defaults to 0.
        int listTop = (startView == null) ? 0 : startView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Looks up and caches the view on first use; text is dropped if the layout lacks it.
     */
    final void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    static boolean access$3300() {
        return true;
    }

    static boolean access$4000() {
        return false;
    }

    static boolean access$4400() {
        return true;
    }

    static boolean access$4800() {
        return false;
    }

    /**
     * Builds an empty playlist shell for the folder with the current modes, hands it to
     * Audio83651_PlaylistManager, and starts an EXPAND request that names the resource arrays
     * holding files, titles, descriptions and track types.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83651.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio83651_PlaylistManager.class);
        PlaylistExpander playlistExpander = new PlaylistExpander(this);
        Playlist expandedPlaylist = playlistExpander
                .setFolder("Audio83651/playlist_513012_530702_83651")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName(getClass().getName())
                .build();
        if (expandedPlaylist != null) {
            // The playlist goes to the manager through a static setter before the Intent is
            // started; only the resource ids and options travel as extras.
            Audio83651_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio83651_track_files);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio83651_track_titles);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio83651_track_descriptions);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio83651_track_types);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
                    "Audio83651_playlist.json");
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner appears on the refresh action at once, or later through progressPending
            // if the menu does not exist yet.
            showRefreshProgress();
        } else {
            // If the builder returns null, the user is told and the list is refreshed with the
            // existing playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Also records the text in statusText, so it can be saved and shown again after recreation.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * True only when the service is bound, this screen has a playlist, and the service's playlist
     * is the same playlist.
     */
    final boolean isPlayingPlaylist() {
        return playerService != null
        && playlist != null
        && playlist.isSamePlaylist(playerService.getPlaylist());
    }

    /**
     * After stopping the ticker, it forces the current-time view back to visible; nothing happens
     * if either object is missing.
     */
    void stopTimeBlink() {
        if (progressUpdater != null && currentTimeView != null) {
            progressUpdater.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prefers the service's now-playing text (unless it equals the no_track string) plus the
     * item's public URI; otherwise uses the local playlist's current item; otherwise falls back to
     * the app title, so the shared text is never empty.
     */
    private Intent createShareIntent() {
        String currentTitle = "";
        if (playerService != null && playerService.hasCurrentTrack()) {
            String title = playerService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                currentTitle = getString(R.string.listening_to, title);
            }
            AudioItem item = playerService.getCurrentItem();
            if (item != null && item.hasPublicUri()) {
                if (currentTitle.length() > 0) {
                    currentTitle += " ";
                }
                currentTitle += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            currentTitle = getListeningTitle(playlist.getCurrentItem());
        }
        String shareText = currentTitle.length() != 0
                ? currentTitle
                : getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * Swaps in the indeterminate progress view when the menu item exists; otherwise it records the
     * request in progressPending for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Zeroes the bar and sets the current time text to 0:00 without contacting the service.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Also clears progressPending, so a menu created later will not bring the spinner back.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Re-finds the bar on every call, since onStop drops the cached reference. The bar is enabled
     * only while the service plays this screen's playlist, and is disabled otherwise.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (playerService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (playerService.hasCurrentTrack()) {
                    // The bar's maximum is the duration in the same units as getCurrentPosition,
                    // so progress maps directly onto it.
                    seekBar.setMax(playerService.getDuration());
                    // The title is refreshed only when its cached view was cleared, as playTrack
                    // and onStop do.
                    if (trackTitleView == null) {
                        setTrackTitle(playerService.getNowPlayingText());
                    }
                    int currentPosition = playerService.getCurrentPosition();
                    // A position or duration of -1 is shown as 0:00 rather than passed to
                    // TimeFormat.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormat.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = playerService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormat.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (playerService.isPlaying()) {
                        // The next update is scheduled only while playing, so a paused or stopped
                        // track does not keep posting runnables.
                        seekBar.postDelayed(seekUpdateRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every refresh, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new Audio83651SeekBarListener(this));
                updatePlayPauseButtons(playerService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Hands the playlist to the manager through a static setter, then starts a SAVE request for
     * the same JSON file that loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83651.PlaylistManager.action.SAVE", null,
                this, Audio83651_PlaylistManager.class);
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
                "Audio83651_playlist.json");
        Audio83651_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Does nothing if progressUpdater is null.
     */
    void startTimeBlink() {
        if (progressUpdater != null) {
            progressUpdater.start();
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

    // Handles the play, pause, stop, prev, next, shuffle and repeat controls
    @Override
    public void onClick(View view) {
        // Every branch sends a command to the service or changes local state; views with other ids
        // are ignored.
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (playerService != null) {
                    // The service is given this screen's playlist before play, so pressing play
                    // always switches the service to the list being viewed.
                    playerService.setPlaylist(playlist);
                    playerService.preparePlaylist();
                    Intent intent = new Intent(playerService.getPlayAction(), null, this,
                            playerService.getClass());
                    intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (playerService != null) {
                    Intent intent = new Intent(playerService.getPauseAction(), null, this,
                            playerService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (playerService != null) {
                    Intent intent = new Intent(playerService.getStopAction(), null, this,
                            playerService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Only when the service plays this list does previous go to the service; otherwise
                // just the local cursor moves and the list is redrawn, with no audio change.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(playerService.getPreviousAction(), null, this,
                            playerService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                // Works the same way as previous, with MANUAL given as the reason when only the
                // local cursor moves.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(playerService.getNextAction(), null, this,
                            playerService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two modes, reading the current one from the stored
                // preference.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, showing a toast naming the
                // new mode.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id carries the raw list row and the group id selects the action; an id of -1 or an
     * unknown group is passed to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int position = item.getItemId();
        if (position != -1) {
            // Converts the list row into a playlist index, the same offset used in
            // onCreateContextMenu.
            position += listOffset;
            switch (item.getGroupId()) {

                case 1: // Ringtone
                    if (ringtoneMenuEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // Notification sound
                    if (notificationMenuEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // Alarm sound
                    if (alarmMenuEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // Share
                    if (shareMenuEnabled) {
                        Intent intent;
                        if (playlist != null) {
                            AudioItem shareItem = playlist.getItem(position);
                            if (shareItem != null) {
                                String currentTitle = getListeningTitle(shareItem);
                                String shareText = currentTitle.length() != 0
                                        ? currentTitle
                                        : getString(R.string.listening_to,
                                        ActivityHelper.getAppTitle(this, themeId));
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6: // Track info
                    AudioItem audioItem = playlist != null
                            ? playlist.getItem(position)
                            : null;
                    if (audioItem != null) {
                        audioItem.getType().isLiveStream();
                        // Only records the item and opens the loading dialog; the fetch itself
                        // starts when that dialog is prepared.
                        pendingItem = audioItem;
                        showDialog(LOAD_TRACK_INFO_DIALOG_ID);
                    }
                    break;
                case 11: // Download and play
                    audioItem = playlist != null
                            ? playlist.getItem(position)
                            : null;
                    if (audioItem != null) {
                        // Only cacheable, non-live items are downloaded. A bound cache service
                        // queues the download directly; otherwise the cache service is started
                        // with a DOWNLOAD Intent, with autoplay true here.
                        if (audioItem.isCacheable()) {
                            if (!audioItem.getType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.queueDownload(audioItem.getUri(),
                                            false, true);
                                } else {
                                    Intent intent = new Intent(
                                            "com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI",
                                            audioItem.getUri());
                                    intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY",
                                            true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 12: // Download
                    audioItem = playlist != null
                            ? playlist.getItem(position)
                            : null;
                    // Same path as download-and-play, with autoplay false.
                    if (audioItem != null) {
                        if (audioItem.isCacheable()) {
                            if (!audioItem.getType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.queueDownload(audioItem.getUri(),
                                            false, false);
                                } else {
                                    Intent intent = new Intent(
                                            "com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI",
                                            audioItem.getUri());
                                    intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY",
                                            false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 13: // Cancel download
                    // Cancelling needs a bound cache service and does nothing without one.
                    if (playlist != null && cacheService != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14: // Play
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                case 16: // Pause
                    if (playerService != null) {
                        // Pause acts only when the selected row is the current track of the
                        // playlist the service is playing; any other row is ignored.
                        if (playlist != null && playlist.isSamePlaylist(playerService.getPlaylist())) {
                            // Current playlist and playing playlist are the same
                            if (playlist.isCurrentIndex(position)) {
                                // User selected the currently playing track
                                playerService.preparePlaylist();
                                playerService.setAutoResume(false);
                                Intent intent = new Intent(playerService.getPauseAction(), null, this,
                                        playerService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 17: // Stop
                    if (playerService != null) {
                        // Stop has the same guard as pause: only the current track of the playlist
                        // being played is affected.
                        if (playlist != null && playlist.isSamePlaylist(playerService.getPlaylist())) {
                            // Current playlist and playing playlist
                            // are the same
                            if (playlist.isCurrentIndex(position)) {
                                // User selected the currently playing track
                                playerService.preparePlaylist();
                                playerService.setAutoResume(false);
                                Intent intent = new Intent(playerService.getStopAction(), null, this,
                                        playerService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 18:
                    if (playerService != null && playlist != null) {
                        boolean changedIcon = false;
                        boolean currentTrackSelected = playlist
                                .isSamePlaylist(playerService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        // For the current track, playback seeks to the start and the cached size
                        // is set to 0; for other rows only the size is reset, and only when the
                        // cache service is bound. The list is redrawn if anything changed.
                        if (currentTrackSelected) {
                            playerService.preparePlaylist();
                            playerService.setAutoResume(false);
                            playerService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setSize(playlist.getItemUri(position), 0);
                            }
                            changedIcon = true;
                        } else if (cacheService != null) {
                            cacheService.setSize(playlist.getItemUri(position), 0);
                            changedIcon = true;
                        }
                        if (changedIcon) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19: // Delete cached file
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Uses the bound cache service when available; otherwise starts the
                            // service with a DELETE request for the item's URI.
                            if (cacheService != null) {
                                cacheService.deleteAudio(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Sets up the layout and controls, restores saved state, then either asks the playlist manager
     * for the playlist or builds it at once from resource arrays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Inflate media controls
        ViewStub mediaControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (mediaControlsStub != null) {
            // The layout comes from the stub's resource, and the inflated view gets no id of its
            // own.
            mediaControlsStub.setLayoutResource(R.layout.music_controls);
            mediaControlsStub.setInflatedId(View.NO_ID);
            View mediaControls = mediaControlsStub.inflate();
            if (mediaControls == null) {
                mediaControlsStub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) mediaControls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // An unparsable colour string would throw IllegalArgumentException, which is
                    // caught so the default text colour stays.
                    try {
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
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
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleIcon = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIcon != null) {
            shuffleIcon.setOnClickListener(this);
        }
        View repeatIcon = findViewById(R.id.indicator_repeat_box);
        if (repeatIcon != null) {
            repeatIcon.setOnClickListener(this);
        }
        // The theme is resolved only once; a value already set is kept.
        if (themeId == -1) {
            themeId = ActivityHelper.getThemeIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.applyActionBarStyle(actionBar, false,
                    sThemeHelper.shouldUseHomeAsUp(this,
                            "classic"));
            ActivityHelper.setupActionBar(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        boolean needToGetTrackInfo = false;
        // Restores what onSaveInstanceState wrote under the same keys; a saved pendingItem means a
        // track info fetch was in progress.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                needToGetTrackInfo = true;
            }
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
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsListRefresh = false;
        // If the manager is already loading, no new request is sent, and the expandable flag is
        // recomputed only on a fresh start, since after recreation it comes from the bundle.
        boolean managerLoading = Audio83651_PlaylistManager.isLoading(this);
        if (managerLoading) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio83651_track_types,
                        R.array.Audio83651_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already in progress shows the refresh spinner again.
            if (Audio83651_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio83651_track_types,
                    R.array.Audio83651_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours; a max age of 0 is passed instead when track info is
                // showing or pending.
                loadPlaylist(!showingTrackInfo && !needToGetTrackInfo
                        ? 86400000L
                        : 0L);
            } else {
                // A playlist that is not expandable is built synchronously from the four resource
                // arrays and shown right away.
                PlaylistExpander playlistExpander = new PlaylistExpander(this);
                playlist = playlistExpander
                        .setFolder("Audio83651/playlist_513012_530702_83651")
                        .setTracks(this, R.array.Audio83651_track_files,
                                R.array.Audio83651_track_titles,
                                R.array.Audio83651_track_descriptions,
                                R.array.Audio83651_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityClassName(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.showBanner(this, mainLayout);
        LifecycleHelper.onActivityCreated(this);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Adds entries only for a valid playlist position. Each item's id is the raw list row, which
     * onContextItemSelected shifts by listOffset.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the row has an item; the other entries depend on
                // their flags.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in setRingtone.
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Each id is created once and reused; onPrepareDialog fills in the content every time the
     * dialog is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case ActivityHelper.DIALOG_ABOUT:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG_ID:
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its children.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                        new DialogClickListenerB(this))
                        .setOnCancelListener(
                        new DialogCancelListenerB(this))
                        .create();
                break;
            case LOAD_TRACK_INFO_DIALOG_ID:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new LoadCancelListenerB(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the audio menu and then the default menu, sets up sharing, and keeps or removes the
     * refresh item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem
                        .getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built once here from the state at menu creation.
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // A spinner requested before the menu existed is shown now through progressPending.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track info task and releases the album art drawables, so the view drops
     * its images along with the activity.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onActivityDestroyed(this);
        super.onDestroy();

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        playerService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Converts the row into a playlist index; a negative result is skipped and nothing is played.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int listPosition = listOffset + position;
        if (listPosition >= 0) {
            playTrack(listPosition);
        }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (playerService != null) {
                    Intent intent = new Intent(playerService.getStopAction(), null, this,
                            playerService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    // A local copy is used so the checks and the selection all work on the same
                    // service reference.
                    AudioService localPlayerService = playerService;
                    if (localPlayerService != null && playlist.isSamePlaylist(localPlayerService.getPlaylist())
                            && localPlayerService.hasCurrentTrack()) {
                        // Converts the service's playlist index back into a list row by
                        // subtracting listOffset; the break skips the no-current-track toast.
                        getListView().setSelection(localPlayerService.getPlaylist().getCurrentIndex() - listOffset);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (handled) {
            return true;
        } else {
            return ActivityHelper.handleOptionsItem(this, item)
                    || super.onOptionsItemSelected(item);
        }
    }

    /**
     * Saves the scroll position every time the screen loses focus, so updateListAdapter can
     * restore it.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onActivityPaused(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * The info dialog is filled from the trackInfo fields; the loading dialog starts the matching
     * fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG_ID) {
            // Sections are filled only while showingTrackInfo is set and the view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                // Each section's heading, divider line and text are shown together when the text
                // is non-empty and hidden together otherwise; the album, year, stream and
                // description sections below follow the same rule.
                View artistHeading = (View) trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = (View) trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = (View) trackInfoView.findViewById(R.id.album_heading);
                View albumLine = (View) trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = (View) trackInfoView.findViewById(R.id.year_heading);
                View yearLine = (View) trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = (View) trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = (View) trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionLine = (View) trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll restore is posted to the scroll view's queue, so it runs
                        // after the current layout pass.
                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(
                                    new ScrollToPositionRunnableB(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == LOAD_TRACK_INFO_DIALOG_ID) {
            // A null pendingItem posts the error runnable instead of starting any task.
            final AudioItem listenItem = pendingItem;
            boolean shouldFetch = listenItem != null
                    ? true
                    : false;
            if (shouldFetch && listenItem != null) {
                if (listenItem.getType().isLiveStream()) {
                    // A live stream is fetched only when its URI differs from lastHtml; otherwise
                    // empty metadata is delivered at once through onTrackInfoReady.
                    if (isNewHtml(listenItem.getUri())) {
                        pendingItem = listenItem;
                        TrackErrorListenerB metadataListener = new TrackErrorListenerB(
                                this, listenItem);
                        MetadataFetchTask task = new MetadataFetchTask(metadataListener);
                        pendingTask = task;
                        task.execute(listenItem.getUri());
                    } else {
                        onTrackInfoReady(listenItem, StreamMetadata.empty());
                    }
                } else {
                    pendingItem = listenItem;
                    Audio83651TrackInfoListener infoListener = new Audio83651TrackInfoListener(
                            this, listenItem);
                    // Asset items are read through an AssetFileDescriptor, other items by URI with
                    // StreamInfoTask; each task is stored in pendingTask so it can be cancelled.
                    if (listenItem.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(infoListener);
                        pendingTask = task;
                        try {
                            String abspath = listenItem.getUri();
                            // The item URI is relative to the playlist folder, or to the default
                            // folder when there is no playlist; an empty folder leaves the path
                            // unchanged.
                            String audio_folder_name = playlist != null ? playlist.getFolder()
                                    : "Audio83651/playlist_513012_530702_83651";
                            if (audio_folder_name != null && !"".equals(audio_folder_name)) {
                                abspath = audio_folder_name + "/" + abspath;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(abspath);
                            task.execute(afd);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(
                                        new ShowTrackRunnableB(
                                        this, listenItem));
                            }
                        }
                    } else {
                        StreamInfoTask streamInfoTask = new StreamInfoTask(infoListener);
                        pendingTask = streamInfoTask;
                        streamInfoTask.execute(listenItem.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(
                            new Audio83651TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    /**
     * Marks the submenu entries that match the stored shuffle and repeat modes every time the menu
     * is about to show.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemShuffle = menu.findItem(R.id.shuffle_mode);
        if (itemShuffle != null) {
            SubMenu shuffleMenu = itemShuffle.getSubMenu();
            if (shuffleMenu != null) {
                MenuItem checkedItem = null;
                PlaylistMode playlistMode = getPlaylistMode();
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    checkedItem = shuffleMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    checkedItem = shuffleMenu.findItem(R.id.shuffle_mode_on);
                }
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem itemRepeat = menu.findItem(R.id.repeat_mode);
        if (itemRepeat != null) {
            SubMenu repeatMenu = itemRepeat.getSubMenu();
            if (repeatMenu != null) {
                MenuItem checkedItem = null;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        checkedItem = repeatMenu.findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        checkedItem = repeatMenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        checkedItem = repeatMenu.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        checkedItem = repeatMenu.findItem(R.id.repeat_mode_off);
                        break;
                }
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, a restart re-expands an already expanded list or reloads a saved
     * one with a 24-hour max age; other statuses trigger nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleHelper.detachAll();
            PlaylistStatus status = Audio83651_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * The list state is kept rather than applied here, and onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onActivityResumed(this);
    }

    /**
     * Marks that the instance is being retained across a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every value that onCreate and onRestoreInstanceState read back, under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is saved only while the info dialog is showing and its scroll
        // view exists.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds both services and registers the four receivers. Each receiver is registered only when
     * its field is null, which pairs it with the unregister in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onActivityStarted(this);
        ActivityHelper.applyTheme(getSupportActionBar(), themeId);

        streamType = PodcastPreferences.getStreamType(this);

        // Binds with a START Intent only when neither bound nor already requested, so repeated
        // starts do not stack binds.
        if (!serviceBound) {
            if (!bindRequested) {
                bindRequested = true;
                Intent intent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, this,
                        AudioService.class);
                intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio83651$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio83651$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.draralio.king.james.bible.free.Audio83651.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83651.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83651.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83651.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83651.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio83651$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Binds the cache service only when isBound is false; onStop clears that flag after
        // unbinding.
        if (!isBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver takes its activity through a field, not a constructor argument.
            audioCacheServiceReceiver = new Audio83651$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, filter);
        }
        // Refreshes the seek bar straight away with whatever service state is already available.
        updateSeekBar();
    }

    /**
     * Mirrors onStart: saves the playlist if needed, cancels the metadata task, unbinds both
     * services, unregisters every receiver and drops cached views.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving one.
        if (playlistExpandable && !Audio83651_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        // Both bind flags are reset here so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (isBound) {
            unbindService(cacheConnection);
            isBound = false;
        }
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        // Cached views are dropped so later lookups find fresh views, and the spinner is hidden
        // together with any pending request.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
