/*
 * An Android list activity that shows a fixed set of audio tracks, plays them through a bound
 * AudioService and caches them through a bound AudioCacheService. The playlist comes from one of
 * two places. If the track arrays make it expandable, Audio83628_PlaylistManager loads, expands
 * and saves it through intents, and the results come back as broadcasts to receivers that onStart
 * registers and onStop unregisters. Otherwise onCreate builds it directly from resource arrays.
 * Shuffle and repeat modes are stored in shared preferences and copied onto both this activity's
 * playlist and the service's playlist. Long-pressing a row opens a context menu for ringtone,
 * notification, alarm, share and track info. Track info first shows a progress dialog that starts
 * a background task, and then fills the trackInfo fields that a second dialog displays and that
 * onSaveInstanceState keeps across recreation.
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
 * A single onClick handles every control button and indicator box that onCreate wires up.
 * Package-level fields are read and written both by the instance methods and by the static helpers
 * below, which take the activity as a parameter.
 */
public class Audio83628 extends SherlockListActivity implements
        View.OnClickListener {
    private static boolean enableControls = true;

    /**
     * One instance is shared by every Audio83628; onCreate asks it, with the "classic" key,
     * whether the action bar should show home-as-up.
     */
    private static HomeAsUpPolicy themeStyler = new HomeAsUpPolicy();

    /**
     * The value -1 means the theme has not been resolved yet. onCreate fills it from
     * ActivityHelper only while it is still -1. The action bar styling and the fallback app title
     * in share text both use it.
     */
    int themeIndex = -1;

    /**
     * Set in onCreateOptionsMenu only when needRefreshAction is true and left null otherwise.
     * While it is null, showRefreshProgress cannot show a spinner and records the request in
     * progressPending instead.
     */
    private MenuItem refreshMenuItem;

    /**
     * Remembers that a refresh spinner was asked for before the menu item existed.
     * onCreateOptionsMenu replays the request, and the flag survives recreation under
     * StartProgressWhenActionReady.
     */
    private boolean progressPending;
    /**
     * When true, updateListAdapter starts track 0 if the service is stopped, or paused on a
     * different playlist, and then clears the flag. onCreate always resets it to false.
     */
    boolean needsReload;

    /**
     * Computed from the track type and file arrays. It decides whether the playlist goes through
     * the manager service (load, expand, save in onStop) or is built in place, and it is saved as
     * PlaylistIsExpandable.
     */
    private boolean playlistExpandable;
    private boolean activityRetained;

    /**
     * Carries the list's scroll state from onRestoreInstanceState to onResume, which applies it
     * once and then nulls it.
     */
    private Parcelable listState;

    /**
     * This activity's own playlist, which can differ from the service's playlist. It is null until
     * onCreate builds it or the manager path supplies it, so handlers test it before use.
     */
    Playlist playlist;

    PlaylistLoader pendingLoader;

    /**
     * Binds the playlist to the list and restores the saved scroll position. The first call
     * creates the PlaylistAdapter; later calls only swap the playlist into the existing adapter,
     * so the ListView keeps one adapter. A null listView makes the whole method do nothing.
     */
    private void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(Audio83628.this,
                    playlist, R.layout.audio_list_row_audio83628);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // getPreferences is this activity's private preference file, separate from the
            // "AudioActivity" file that holds the shuffle and repeat modes. savePlaybackState
            // writes listIndex and listTop here.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop   = prefs.getInt("listTop",   0);
                // Restores both the row and its pixel offset. For example, listIndex 12 with
                // listTop -40 puts row 12 at the top, scrolled 40 pixels up. The call uses
                // getListView(), not the parameter.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // The automatic start happens only once per reload request, because the flag is
            // cleared whether or not a track was started.
            if (needsReload && playlist != null && audioService != null) {
                final boolean isCurrentList
                    = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so this reads as stopped, or paused on another
                // playlist. A service paused on this same playlist is left paused, while a stopped
                // service always starts track 0.
                if (audioService.isStopped()
                        || audioService.isPaused() && !isCurrentList) {
                    playTrack(0);
                }
                needsReload = false;
            }
        }
    }

    /**
     * Listens for the playlist manager's loaded, not-loaded, saved, expanded and error broadcasts.
     * It is null whenever it is not registered, which keeps onStart from registering it twice.
     */
    private Audio83628$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * True while the track-info dialog is meant to be visible. onPrepareDialog fills the dialog
     * only when it is set, and onCreate uses the restored value to choose the playlist load age.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * The last value hasNewHtml compared against, restored under the key LastBad7Html. It is
     * declared volatile, so a read on any thread sees the most recent write.
     */
    volatile String lastFetchedHtml;
    /**
     * The trackInfo strings are the dialog's contents. onPrepareDialog shows a row for each
     * non-empty string and hides it otherwise, and all of them go into the saved instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The dialog's vertical scroll, in pixels. onSaveInstanceState captures it only while the
     * dialog is showing, and resetTrackInfoScroll sets it back to 0.
     */
    int trackInfoScrollY;

    /**
     * The background info fetch that is running, if any. onDestroy cancels it, and showTrackInfo
     * or a failed asset open clears it.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is true for expandable
     * playlists and is saved as NeedRefreshAction.
     */
    private boolean needRefreshAction;

    /**
     * Ids passed to showDialog, on which onCreateDialog and onPrepareDialog switch.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int PROGRESS_DIALOG = 3;

    /**
     * The item whose info is being fetched. The context menu sets it before
     * showDialog(PROGRESS_DIALOG), and onPrepareDialog reads it to start the right task. It is
     * saved as GettingTrackInfo so a recreated activity fetches again.
     */
    AudioItem pendingItem;

    /**
     * Clears the task and the pending item before posting, so a recreation after this point does
     * not start the fetch again. The display step runs as a posted runnable on uiHandler, not
     * inline.
     */
    private void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        trackInfoTask = null;
        pendingItem = null;

        if (uiHandler != null) {
            uiHandler.post(new Audio83628TrackLoadedRunnable(this, item, metadata));
        }
    }

    static String formatTime(int millis) {
        return TimeFormat.format(millis);
    }

    /**
     * Static entry point through which other classes in the package reach the private
     * updateListAdapter.
     */
    static void refreshListAdapter(Audio83628 audio, ListView listView) {
        audio.updateListAdapter(listView);
    }

    /**
     * Fills the trackInfo fields for a stream item. With metadata, a non-empty song title is added
     * below the item title after two line separators: "Track 1" and "Live" give "Track 1", a blank
     * line, then "Live". Five status lines follow: online or offline (status 0 means offline),
     * current and unique listeners, peak, max and bitrate. Artist, album and year always become
     * "", so the dialog hides those rows.
     */
    static void applyStreamMetadata(Audio83628 audio, AudioItem item, StreamMetadata metadata) {
        // Compared to StreamMetadata.empty() by reference, so only that exact object counts as
        // empty. Null or empty metadata leaves the title alone and the status blank, and the
        // dialog then hides the status row.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                    + metadata.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            audio.trackInfoShoutcast = new StringBuilder()
                .append(metadata.getStatus() != 0
                    ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline))
                .append(lineSeparator)
                .append(audio.getString(
                    R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()),
                    Integer.valueOf(metadata.getUniqueListeners())
                ))
                .append(lineSeparator)
                .append(audio.getString(
                    R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners())
                ))
                .append(lineSeparator)
                .append(audio.getString(
                    R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners())
                ))
                .append(lineSeparator)
                .append(audio.getString(
                    R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate())
                ))
                .toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }

    static boolean trackInfoAvailable() {
        return true;
    }

    /**
     * False whenever the cache service is not bound, even if the file exists on disk. Otherwise
     * true only for a non-empty url whose path from getFilePath exists.
     */
    static boolean isCached(Audio83628 audio, String url) {
        return audio.audioCacheService != null && url != null && url.length() > 0
            && new File(audio.audioCacheService.getFilePath(url)).exists();
    }

    static void postTrackInfo(Audio83628 audio, AudioItem item, StreamMetadata metadata) {
        audio.showTrackInfo(item, metadata);
    }

    /**
     * Hands newPlaylist to the service while keeping the service's current track where it can.
     * Nothing happens unless both the service and newPlaylist are non-null. If the service has no
     * playlist yet, newPlaylist is set and prepared with no index or state copied.
     */
    static void syncServicePlaylist(Audio83628 audio, Playlist newPlaylist) {
        if (audio.audioService != null && newPlaylist != null) {
            Playlist current = audio.audioService.getPlaylist();
            if (current != null) {
                Playlist.sync();
                // When the service's playlist is the very one this activity holds, the index step
                // is skipped and only the player state is copied. A service playlist that is not
                // the same playlist as newPlaylist makes the method return without replacing it.
                if (!current.isIdenticalTo(audio.playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only when it points at the item the service
                    // is actually playing. Otherwise that item is looked up in newPlaylist, first
                    // by identity and then by URI. For example, a track playing at index 5 that
                    // sits at index 7 after expansion gives setCurrentIndex(7).
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(
                            current.getItem(index),
                            audio.audioService.getCurrentItem())) {
                        AudioItem item = audio.audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one outside newPlaylist, leaves newPlaylist's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies playing or paused state, so the new playlist reports what the service is
                // doing before it takes over.
                newPlaylist.setPlayerState(audio.audioService.getPlayerState());
            }
            audio.audioService.setPlaylist(newPlaylist);
            audio.audioService.preparePlaylist();
        }
    }

    static void setPlayPause(Audio83628 audio, boolean playing) {
        audio.updatePlayPauseButtons(playing);
    }

    static boolean debugEnabled() {
        return false;
    }

    static boolean isNewHtml(Audio83628 audio, String html) {
        return audio.hasNewHtml(html);
    }

    static boolean seekingAvailable() {
        return true;
    }

    /**
     * The static reset helpers here each clear a field and return the value they stored, so a
     * caller can use the call in an assignment.
     */
    static int resetTrackInfoScroll(Audio83628 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    static boolean verboseEnabled() {
        return false;
    }

    static AudioItem clearPendingItem(Audio83628 audio) {
        audio.pendingItem = null;
        return null;
    }

    static TrackInfoTask clearTrackInfoTask(Audio83628 audio) {
        audio.trackInfoTask = null;
        return null;
    }

    /**
     * Does nothing unless both the ticker and currentTimeView exist. The time view is made visible
     * again when the ticker stops.
     */
    static void stopTicker(Audio83628 audio) {
        if (audio.progressTicker != null && audio.currentTimeView != null) {
            audio.progressTicker.stop();
            audio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the seek bar on demand, because onStop nulls it, and shows 0 progress and "0:00".
     */
    static void resetProgress(Audio83628 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTime("0:00");
    }

    static void startTicker(Audio83628 audio) {
        if (audio.progressTicker != null) {
            audio.progressTicker.start();
        }
    }

    /**
     * Reads both modes from the preferences file, not from either playlist, so the icons show the
     * persisted choice.
     */
    static void updateModeIndicators(Audio83628 audio) {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio83628 audio) {
        audio.playTrack(0);
    }

    static boolean clearNeedsReload(Audio83628 audio) {
        audio.needsReload = false;
        return false;
    }

    static PlaylistLoader clearPendingLoader(Audio83628 audio) {
        audio.pendingLoader = null;
        return null;
    }

    /**
     * Returns false for null or for a value equal to the last fetched one. onPrepareDialog passes
     * a live stream's URI, so a repeated request for the same URI skips the network fetch and
     * shows empty metadata.
     */
    private boolean hasNewHtml(String html) {
        if (html == null || html.equals(lastFetchedHtml)) return false;

        return true;
    }

    /**
     * Gates the cache service binding: onStart binds while it is false, and onStop unbinds and
     * clears it while it is true.
     */
    boolean updatesEnabled;

    /**
     * Null until the player connection supplies a service, and nulled again in onDestroy. Uses
     * here check it for null first, directly or through isPlayingFromPlaylist.
     */
    AudioService audioService;

    private Audio83628$AudioServiceReceiver audioServiceReceiver;

    private Audio83628$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Refreshed from PodcastPreferences each time onStart runs.
     */
    private StreamType streamType = StreamType.STREAM;

    /**
     * A single Toast reused by showToast, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;

    /**
     * The last text passed to setTrackTitle. It is kept even when the title view is missing and is
     * saved as StatusText.
     */
    String statusText;
    private TextView trackTitleView;
    private TextView totalTimeView;
    TextView currentTimeView;
    SeekBar seekBar;

    private ImageButton playButton;
    private ImageButton pauseButton;

    private ImageView backgroundView;

    /**
     * Together with serviceBindRequested, it stops onStart and playTrack from binding the player
     * twice. onStop unbinds only when this is true and then resets both flags.
     */
    boolean serviceConnected = false;
    private boolean serviceBindRequested = false;

    /**
     * Each flag gates a context menu entry and the matching action. shuffleEnabled also decides in
     * onCreateOptionsMenu whether the share action item is kept.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shuffleEnabled = true;

    AudioCacheService audioCacheService;

    boolean inProgress = false;

    /**
     * Created on the thread that constructs the activity, which is the UI thread, so runnables
     * posted to it run there.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Recorded once in onCreate from the default display.
     */
    private int displayRotation = -1;

    private ServiceConnection playerConnection = new PlayerConnection(this);

    private ServiceConnection cacheConnection = new Audio83628CacheConnection(this);
    private Audio83628$AudioCacheServiceReceiver audioCacheServiceReceiver;

    private LoadTask loadTask;

    /**
     * Drives the elapsed-time display. startTicker and stopTicker start and stop it.
     */
    ProgressTicker progressTicker = new ProgressTicker(new TickCallback(this));

    /**
     * Builds the "listening to" text for one item. With a title, non-empty album, artist and year
     * follow in that order inside parentheses: title "Track 1", album "Disc A" and artist "Reader"
     * give "Track 1 (Disc A, Reader)". A public URI is then added after a space. Without a title
     * only the URI is used, and a null item passes "" to R.string.listening_to.
     */
    private String describeItem(AudioItem item) {
        String describeText = "";

        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                describeText = title;
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    describeText += " (";
                    if (hasAlbum) {
                        describeText += album;
                        if (hasArtist) {
                            describeText += ", " + artist;
                        }
                        if (hasYear) {
                            describeText += ", " + year;
                        }
                    } else if (hasArtist) {
                        describeText += artist;
                        if (hasYear) {
                            describeText += ", " + year;
                        }
                    } else if (hasYear) {
                        describeText += year;
                    }
                    describeText += ")";
                }
                if (item.hasPublicUri()) {
                    if (describeText.length() > 0) describeText += " ";
                    describeText += item.getUri();
                }
            } else {
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    describeText = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, describeText);
    }

    /**
     * Asks SetRingtoneService to install the item at index as the given sound type. It needs
     * mounted external storage, a playlist, a valid index and a non-live item. A ringtone on a
     * device without telephony is refused. Each refusal shows a toast, and the service reports its
     * outcome through the RINGTONE_SET and ERROR broadcasts registered in onStart.
     */
    private void setAsRingtone(int index, int type) {
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    // These two error toasts go through ringtoneTypeName, which throws
                    // IllegalArgumentException for any type other than ringtone, notification or
                    // alarm. The success path never calls it.
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(
                            Audio83628.this,
                            getString(
                                R.string.unable_to_set_live_stream,
                                ringtoneTypeName(type)
                            ),
                            Toast.LENGTH_LONG
                        ).show();
                    } else if (!isPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(
                            Audio83628.this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG
                        ).show();
                    } else {
                        // The item, the playlist folder and the type travel as extras, so the
                        // service has all it needs without reaching back into this activity.
                        Intent intent = new Intent(
                            Audio83628.this,
                            SetRingtoneService.class
                        );
                        intent.putExtra(
                            "com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM",
                            item
                        );
                        intent.putExtra(
                            "com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getFolder()
                        );
                        intent.putExtra(
                            "com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE",
                            type
                        );
                        startService(intent);
                    }
                } else {
                    Toast.makeText(
                        Audio83628.this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG
                    ).show();
                }
            } else {
                Toast.makeText(
                    Audio83628.this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG
                ).show();
            }
        } else {
            Toast.makeText(
                Audio83628.this,
                getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Asks the manager to load the saved json playlist, passing maxAge in milliseconds for how old
     * a saved copy may be. The result arrives later as one of the manager broadcasts, not as a
     * return value.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(
            "com.draralio.king.james.bible.free.Audio83628.PlaylistManager.action.LOAD",
            null,
            Audio83628.this,
            Audio83628_PlaylistManager.class
        );
        intent.putExtra(
            "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
            "Audio83628_playlist.json"
        );
        intent.putExtra(
            "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAge
        );
        startService(intent);
    }

    /**
     * Only SHUFFLE shows the "on" icon; every other mode shows "off". A null mode throws
     * NullPointerException at the switch.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies a mode to this activity's playlist, shuffling it for SHUFFLE, and then to the
     * service's playlist. The service's copy is shuffled on its own only when hasSameTracks
     * reports false or the activity has no playlist. The mode name is then stored under
     * PLAYLIST_MODE, where getPlaylistMode reads it back.
     */
    private void setShuffleMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE
                    && (playlist != null ? !servicePlaylist.hasSameTracks(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences settings = getSharedPreferences(
            "com.draralio.king.james.bible.free.AudioActivity",
            Context.MODE_PRIVATE
        );
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so a getPlaylistMode call right after this sees the
                // new value.
                editor.commit();
            }
        }
        // Menu paths pass null and show no toast; the indicator box tap passes a message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Repeat mode goes to the service and to this activity's playlist, each only when present, and
     * is stored under REPEAT_MODE even when neither exists.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences settings = getSharedPreferences(
            "com.draralio.king.james.bible.free.AudioActivity",
            Context.MODE_PRIVATE
        );
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when playing is true and the
     * service is playing this activity's playlist. For example, a service playing some other
     * playlist leaves the play button visible even when playing is true.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingFromPlaylist();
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

    /**
     * Starts the track at index through the service. The playlist cursor moves first, even if no
     * service is bound and nothing plays. The call needs a list adapter, since getListAdapter() is
     * dereferenced without a check.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.preparePlaylist();
            // Auto-resume is turned off before the play intent is sent, so the service starts the
            // chosen track.
            audioService.setAutoResume(false);
            Intent intent = new Intent(
                audioService.getPlayAction(),
                null,
                this,
                audioService.getClass()
            );
            intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes the next updateSeekBar fetch it again and set
            // the title from the service's now-playing text.
            trackTitleView = null;
            // If not yet connected, the same play intent is also used to bind, and the seek bar
            // waits for the connection. If already connected, the seek bar refreshes at once.
            if (!serviceConnected) {
                serviceBindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    private void showToast(String message) {
        // Empty or null messages are ignored, so callers can pass an optional message straight
        // through.
        if (message == null || message.length() == 0) return;
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * Maps a RingtoneManager type to its label and throws IllegalArgumentException for any other
     * value.
     */
    private String ringtoneTypeName(int type) {
        String name = "";
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * The setters look their views up on first use, because onStop drops some cached views and the
     * controls come from an inflated stub.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    final void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Rebuilds the playlist from its folder with no track arrays, unlike onCreate, and publishes
     * it as the manager's current playlist before the EXPAND request is sent. The resource array
     * ids and file name go as extras, with SAVE_AFTER_EXPANDING set to true. The refresh spinner
     * starts here, and the outcome comes back as a PLAYLIST_EXPANDED or ERROR broadcast.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent(
            "com.draralio.king.james.bible.free.Audio83628.PlaylistManager.action.EXPAND",
            null,
            getApplicationContext(),
            Audio83628_PlaylistManager.class
        );

        Playlist expandedPlaylist = new PlaylistExpander(Audio83628.this)
            .setFolder("Audio83628/playlist_513012_530702_83628")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setActivityClassName(getClass().getName())
            .build();

        if (expandedPlaylist != null) {
            Audio83628_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra(
                "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio83628_track_files
            );
            intent.putExtra(
                "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio83628_track_titles
            );
            intent.putExtra(
                "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio83628_track_descriptions
            );
            intent.putExtra(
                "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio83628_track_types
            );
            intent.putExtra(
                "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
                "Audio83628_playlist.json"
            );
            intent.putExtra(
                "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true
            );

            startService(intent);

            showRefreshProgress();
        } else {
            Toast.makeText(
                Audio83628.this,
                R.string.unable_to_expand_playlist,
                Toast.LENGTH_LONG
            ).show();

            updateListAdapter(getListView());
        }
    }

    /**
     * statusText is stored even when the view cannot be found, so the title survives recreation.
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
     * The stored name wins, with OFF as the default. RepeatMode.valueOf throws
     * IllegalArgumentException if the stored string names no constant. The later fallbacks run
     * only when the preferences object is null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatState = null;
        SharedPreferences settings = getSharedPreferences(
            "com.draralio.king.james.bible.free.AudioActivity",
            Context.MODE_PRIVATE
        );
        if (settings != null) {
            repeatState = RepeatMode.valueOf(
                settings.getString("REPEAT_MODE", RepeatMode.OFF.name())
            );
        }
        if (repeatState == null) {
            if (playlist != null) {
                repeatState = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatState = audioService.getRepeatMode();
            } else {
                repeatState = RepeatMode.OFF;
            }
        }
        return repeatState;
    }

    /**
     * Same scheme as getRepeatMode, with SEQUENTIAL as the default and PLAYLIST_MODE as the key.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode shuffleState = null;
        SharedPreferences settings = getSharedPreferences(
            "com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE
        );
        if (settings != null) {
            shuffleState = PlaylistMode.valueOf(
                settings.getString(
                    "PLAYLIST_MODE",
                    PlaylistMode.SEQUENTIAL.name()
                )
            );
        }
        if (shuffleState == null) {
            if (playlist != null) {
                shuffleState = playlist.getPlaylistMode();
            } else if (audioService != null) {
                shuffleState = audioService.getPlaylistMode();
            } else {
                shuffleState = PlaylistMode.SEQUENTIAL;
            }
        }
        return shuffleState;
    }

    /**
     * Stores the first visible row and its top pixel offset, which updateListAdapter restores with
     * setSelectionFromTop. With no child views the offset is 0. Player state and current track are
     * added only when a playlist exists. onPause and the refresh action call this.
     */
    private void savePlaybackState() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * True only when a service is bound and its playlist is the same playlist as this activity's.
     * It is false while either one is null.
     */
    final boolean isPlayingFromPlaylist() {
        return audioService != null && playlist != null
            ? playlist.isSamePlaylist(audioService.getPlaylist())
            : false;
    }

    /**
     * A null TelephonyManager counts as a phone. Only PHONE_TYPE_NONE marks a device without
     * telephony, which setAsRingtone and the context menu use to refuse ringtones.
     */
    private boolean isPhoneDevice() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks share text in this order. First comes the service's now-playing text, unless it equals
     * the no_track string, followed by a public URI. Next comes describeItem of this activity's
     * current item when its index is not -1. Last comes "listening to" plus the app title for the
     * current theme.
     */
    private Intent buildShareIntent() {
        String songTitle = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                && !title.equals(getString(R.string.no_track))) {
                songTitle = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasPublicUri()) {
                if (songTitle.length() > 0) songTitle += " ";
                songTitle += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            songTitle = describeItem(playlist.getCurrentItem());
        }
        if (songTitle.length() == 0) {
            songTitle = getString(
                R.string.listening_to,
                ActivityHelper.getAppTitle(this, themeIndex)
            );
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, songTitle);
        return intent;
    }

    /**
     * Shows the spinner on the refresh item if it exists. Otherwise it sets progressPending so
     * onCreateOptionsMenu can show it once the menu is built.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
        progressPending = false;
    }

    /**
     * Looks the seek bar up again on every call. It enables the bar only while the service plays
     * this activity's playlist and disables it otherwise. A position or duration of -1 shows as 0
     * and "0:00". A position of 65000 goes to setProgress(65000) and to TimeFormat.format(65000).
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingFromPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int total = audioService.getDuration();
                    if (total != -1) {
                        setTotalTime(TimeFormat.format(total));
                    } else {
                        setTotalTime("0:00");
                    }
                    // progressRunnable is posted one second ahead only while the service reports
                    // playing, so a paused track schedules no more updates from here.
                    final int delayMillis = 1000;
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, delayMillis);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every refresh, and the play and pause buttons are
                // synced to the service's playing state.
                seekBar.setOnSeekBarChangeListener(new Audio83628SeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes this playlist as the manager's current playlist before startService, so it is in
     * place before the SAVE request is sent. The saved file name matches the one loadPlaylist and
     * expandPlaylist use.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
            "com.draralio.king.james.bible.free.Audio83628.PlaylistManager.action.SAVE",
            null,
            Audio83628.this,
            Audio83628_PlaylistManager.class
        );
        intent.putExtra(
            "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
            "Audio83628_playlist.json"
        );
        Audio83628_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    Runnable progressRunnable = new Audio83628ProgressUpdater(this);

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
     * Handles each control by view id. Play hands the playlist to the service and asks for its
     * current index, or 0 with no playlist, with PLAYER_TYPE 0. Pause and stop only send their
     * actions to the service. With no service bound, these three do nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == null) return;
        int viewId = view.getId();
        if (viewId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.preparePlaylist();
                Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass()
                );
                int position = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", position);
                intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                startService(intent);
            }
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(
                    audioService.getPauseAction(),
                    null,
                    this,
                    audioService.getClass()
                ));
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(
                    audioService.getStopAction(),
                    null,
                    this,
                    audioService.getClass()
                ));
            }
        } else if (viewId == R.id.prev) {
            // When the service is playing this playlist, the service moves to the other track.
            // Otherwise only the activity's cursor moves and the list redraws, and nothing starts
            // playing. With no playlist at all, a toast is shown.
            if (isPlayingFromPlaylist()) {
                startService(new Intent(
                    audioService.getPreviousAction(),
                    null,
                    this,
                    audioService.getClass()
                ));
            } else if (playlist != null) {
                playlist.previous();
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(
                    Audio83628.this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG
                ).show();
            }
        } else if (viewId == R.id.next) {
            if (isPlayingFromPlaylist()) {
                startService(new Intent(
                    audioService.getNextAction(),
                    null,
                    this,
                    audioService.getClass()
                ));
            } else if (playlist != null) {
                playlist.next(AdvanceReason.MANUAL);
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(
                    Audio83628.this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG
                ).show();
            }
        } else if (viewId == R.id.indicator_shuffle_box) {
            // The shuffle box toggles between SEQUENTIAL and SHUFFLE. The repeat box cycles OFF,
            // then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast for each step.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                setShuffleMode(
                    PlaylistMode.SHUFFLE,
                    getString(R.string.audio_shuffle_is_on)
                );
            } else {
                setShuffleMode(
                    PlaylistMode.SEQUENTIAL,
                    getString(R.string.audio_shuffle_is_off)
                );
            }
        } else if (viewId == R.id.indicator_repeat_box) {
            RepeatMode repeatState = getRepeatMode();
            switch (repeatState) {
                case OFF:
                    setRepeatMode(
                        RepeatMode.ONE_TRACK,
                        getString(R.string.repeating_current_song)
                    );
                    break;
                case ONE_TRACK:
                    setRepeatMode(
                        RepeatMode.ALL_TRACKS,
                        getString(R.string.repeating_all_songs)
                    );
                    break;
                case ALL_TRACKS:
                    setRepeatMode(
                        RepeatMode.OFF,
                        getString(R.string.repeat_is_off)
                    );
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Added to list positions to get playlist indexes, and subtracted when scrolling to the
     * current track. It keeps its default of 0 here, so list position 3 is playlist index 3.
     */
    private int listOffset;

    /**
     * The menu item id carries the list position set by onCreateContextMenu, and the group id
     * picks the action. An item id of -1 goes straight to the superclass. Every recognised group
     * returns true, even when its guard fails and nothing happens.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        int itemId = item.getItemId();
        if (itemId == -1) return super.onContextItemSelected(item);

        itemId += listOffset;
        int groupId = item.getGroupId();

        switch (groupId) {
            case 1: // Ringtone
                if (ringtoneEnabled) {
                    setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
                }
                handled = true;
                break;
            case 17:
                // Stops the service only when the chosen row is the service's current track in
                // this same playlist; any other row is ignored.
                if (audioService != null && playlist != null) {
                    boolean isCurrent
                        = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemId);
                    if (isCurrent) {
                        audioService.preparePlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass()
                        ));
                    }
                }
                handled = true;
                break;
            case 18:
                // For the current track, the service seeks to 0 first. In either case the cached
                // size for the item's URI is reset to 0 when the cache service is bound, and the
                // list is redrawn only if something was done.
                if (audioService != null && playlist != null) {
                    boolean isCurrent
                        = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemId);
                    if (isCurrent) {
                        audioService.preparePlaylist();
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setSize(playlist.getItemUri(itemId), 0);
                        }
                        handled = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setSize(playlist.getItemUri(itemId), 0);
                            handled = true;
                        }
                    }
                    if (handled) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
                handled = true;
                break;
            case 14:
                playTrack(itemId);
                handled = true;
                break;
            case 16:
                if (audioService != null && playlist != null) {
                    boolean isCurrent
                        = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemId);
                    if (isCurrent) {
                        audioService.preparePlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass()
                        ));
                    }
                }
                handled = true;
                break;
            case 3: // Alarm sound
                if (alarmEnabled) {
                    setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
                }
                handled = true;
                break;
            case 15:
                playTrack(itemId);
                handled = true;
                break;
            case 13:
                // Cancels the cache download for the item's URI; it needs both a playlist and a
                // bound cache service.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                handled = true;
                break;
            // Share sends describeItem's text through ACTION_SEND directly, not through a chooser.
            // A missing item or playlist shows a toast instead.
            case 4: // Share
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            String itemDescription = describeItem(audioItem);

                            if (itemDescription.length() == 0) {
                                itemDescription = getString(
                                    R.string.listening_to,
                                    ActivityHelper.getAppTitle(this, themeIndex)
                                );
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, itemDescription);
                        } else {
                            Toast.makeText(Audio83628.this,
                                R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(Audio83628.this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) startActivity(intent);
                }
                handled = true;
                break;
            case 2: // Notification sound
                if (notificationEnabled) {
                    setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
                }
                handled = true;
                break;
            // Only records the item and opens the progress dialog. onPrepareDialog then starts the
            // fetch that fits the item's type.
            case 6: // Track info
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null) {
                        selectedItem.getType().isLiveStream();
                        pendingItem = selectedItem;
                        showDialog(PROGRESS_DIALOG);
                    }
                }
                handled = true;
                break;
            // Deletes the cached audio through the bound cache service. If the service is not
            // bound, a DELETE intent carrying the URI is sent instead.
            case 19:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteAudio(selectedItem.getUri());
                        } else {
                            Intent intent = new Intent(
                                "com.draralio.king.james.bible.free.AudioCache.action.DELETE",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class
                            );
                            intent.putExtra(
                                "com.draralio.king.james.bible.free.extra.FROM_URI",
                                selectedItem.getUri()
                            );
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;
            // Downloads are queued only for cacheable items that are not live streams. This group
            // and the next differ only in the last argument to queueDownload, which matches the
            // AUTOPLAY extra used when the cache service is not bound: false here and true below.
            case 12:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null) {
                        if (selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.queueDownload(
                                    selectedItem.getUri(),
                                    false,
                                    false
                                );
                            } else {
                                Intent intent = new Intent(
                                    "com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class
                                );
                                intent.putExtra(
                                    "com.draralio.king.james.bible.free.extra.FROM_URI",
                                    selectedItem.getUri()
                                );
                                intent.putExtra(
                                    "com.draralio.king.james.bible.free.extra.AUTOPLAY",
                                    false
                                );
                                startService(intent);
                            }
                        }
                    }
                }
                handled = true;
                break;
            case 11:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null) {
                        if (selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.queueDownload(
                                    selectedItem.getUri(),
                                    false,
                                    true
                                );
                            } else {
                                Intent intent = new Intent(
                                    "com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class
                                );
                                intent.putExtra(
                                    "com.draralio.king.james.bible.free.extra.FROM_URI",
                                    selectedItem.getUri()
                                );
                                intent.putExtra(
                                    "com.draralio.king.james.bible.free.extra.AUTOPLAY",
                                    true
                                );
                                startService(intent);
                            }
                        }
                    }
                }
                handled = true;
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Builds the screen, wires the controls, restores saved state and then picks how the playlist
     * arrives. setContentView must come first so the stub and the buttons can be found. The
     * playlist step comes after the saved-state step, because the load age and the expandable flag
     * depend on the restored values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // An inflated id of View.NO_ID keeps the ids from the controls layout, so later
            // findViewById calls for the buttons and seek bar still resolve.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitleVW = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitleVW != null) {
                    // Color.parseColor may reject the string; the title then keeps its default color.
                    try {
                        trackTitleVW.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException error) {
                        // keep the default text color
                    }
                }
            }
        }

        // The buttons are looked up after the stub is inflated, because they live in the controls
        // layout.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(Audio83628.this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(Audio83628.this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(Audio83628.this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(Audio83628.this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(Audio83628.this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(Audio83628.this);
        }

        if (themeIndex == -1) {
            themeIndex = ActivityHelper.getThemeIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.applyActionBarStyle(
                actionBar,
                false,
                themeStyler.shouldUseHomeAsUp(
                    this,
                    "classic"
                )
            );
            ActivityHelper.setupActionBar(
                this,
                actionBar,
                themeIndex
            );
        }

        ListView listView = getListView();

        // Registering the list makes a long press call onCreateContextMenu with
        // AdapterContextMenuInfo.
        registerForContextMenu(listView);

        final View frostingView
            = findViewById(R.id.background_frosting);

        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }

        boolean startInProgress = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastFetchedHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch still pending, or a dialog already showing, counts as work in progress. This
            // later forces the playlist load to demand a fresh copy.
            startInProgress = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsReload = false;

        // If the manager is already loading, no second load starts. The expandable flag is
        // recomputed only on a fresh start, since a restored bundle already carries it. The
        // spinner is shown only if the manager is expanding.
        if (Audio83628_PlaylistManager.isLoading(Audio83628.this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                    Audio83628.this,
                    R.array.Audio83628_track_types,
                    R.array.Audio83628_track_files
                );
                needRefreshAction = playlistExpandable;
            }
            if (Audio83628_PlaylistManager.isExpanding(Audio83628.this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(
                Audio83628.this,
                R.array.Audio83628_track_types,
                R.array.Audio83628_track_files
            );
            // An expandable playlist is loaded through the manager and bound when its broadcast
            // arrives. Otherwise it is built here from the four arrays with the persisted modes
            // and bound at once.
            if (playlistExpandable) {
                needRefreshAction = true;
                // a fresh start accepts a day-old playlist, a restored dialog needs it now
                long maxAge = !showingTrackInfo && !startInProgress
                    ? 86400000L
                    : 0L;
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistExpander(Audio83628.this)
                    .setFolder("Audio83628/playlist_513012_530702_83628")
                    .setTracks(
                        Audio83628.this,
                        R.array.Audio83628_track_files,
                        R.array.Audio83628_track_titles,
                        R.array.Audio83628_track_descriptions,
                        R.array.Audio83628_track_types
                    )
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setActivityClassName(getClass().getName())
                    .build();
                updateListAdapter(listView);
            }
        }

        // The hardware volume keys then change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.showBanner(
            Audio83628.this,
            (LinearLayout) findViewById(R.id.contentLayout)
        );

        LifecycleHelper.onActivityCreated(Audio83628.this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Offers entries only for valid indexes of a non-null playlist. A null item gets a generic
     * header and no track-info entry. The item id is the list position, not the index, because
     * onContextItemSelected adds listOffset again. The group ids 6, 1, 2, 3 and 4 match the cases
     * there.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist == null) return;
        if (!playlist.isValidIndex(index)) return;
        AudioItem item = playlist.getItem(index);
        if (item == null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        } else {
            menu.setHeaderTitle(item.getTitle());
            menu.add(
                6,
                info.position,
                0,
                R.string.audio_context_menu_track_info
            );
        }
        // The ringtone entry also requires telephony, matching the refusal in setAsRingtone.
        if (ringtoneEnabled && isPhoneDevice()) {
            menu.add(
                1,
                info.position,
                0,
                R.string.audio_context_menu_ringtone
            );
        }
        if (notificationEnabled) {
            menu.add(
                2,
                info.position,
                0,
                R.string.audio_context_menu_notification_sound
            );
        }
        if (alarmEnabled) {
            menu.add(
                3,
                info.position,
                0,
                R.string.audio_context_menu_alarm_sound
            );
        }
        if (shareEnabled) {
            menu.add(
                4,
                info.position,
                0,
                R.string.audio_context_menu_share
            );
        }
    }

    /**
     * Activity.showDialog creates each id's dialog once through this method and reuses it
     * afterwards, calling onPrepareDialog every time it is shown. The track-info layout is kept in
     * trackInfoView so onPrepareDialog and onSaveInstanceState can reach its views.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        if (id == ABOUT_DIALOG) {
            dialog = AboutDialogs.createAboutDialog(
                Audio83628.this
            );
        } else if (id == TRACK_INFO_DIALOG) {
            trackInfoView = LayoutInflater.from(Audio83628.this)
                .inflate(
                     R.layout.audio_track_info,
                     null
                 );
            dialog = new AlertDialog.Builder(Audio83628.this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(
                     android.R.string.ok,
                     new CancelClickListener2(this)
                 )
                .setOnCancelListener(new CancelListener(this))
                .create();
        } else if (id == PROGRESS_DIALOG) {
            ProgressDialog progressDialog = new ProgressDialog(Audio83628.this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogCancelListener7(this));
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * The share provider gets its intent once, when the menu is created, so the text reflects the
     * state at that moment. The refresh item is kept only when needRefreshAction is set, and a
     * spinner requested earlier is replayed now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shuffleEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider
                    = (ShareActionProvider) item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName(
                        "share_history.xml"
                    );
                    shareActionProvider.setShareIntent(
                        buildShareIntent()
                    );
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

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
     * Cancels the info task, allowing interruption, drops the pending item and the service
     * reference, and releases backgroundView's drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onActivityDestroyed(Audio83628.this);

        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingItem = null;

        audioService = null;

        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * A tap plays the row's track. A negative index, from position plus offset, is skipped.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) playTrack(index);
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handles the options menu by item id. Refresh saves the scroll state first and then expands.
     * The shuffle items leave handled false, so ActivityHelper and the superclass still receive
     * them. The repeat items need a playlist. Go-to-current scrolls to the service's current index
     * only when the service plays this playlist and has a track; otherwise it shows a toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(
                        audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass()
                    ));
                }
                handled = true;
                break;
            case R.id.refresh:
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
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
                    AudioService audio = audioService;
                    if (audio != null && playlist.isSamePlaylist(audio.getPlaylist())
                            && audio.hasCurrentTrack()) {
                        getListView().setSelection(
                            audio.getPlaylist().getCurrentIndex() - listOffset
                        );
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(
                    Audio83628.this,
                    R.string.no_current_track,
                    Toast.LENGTH_LONG
                ).show();
                handled = true;
                break;
            default:
                break;
        }
        if (!handled) {
            handled = ActivityHelper.handleOptionsItem(this, item);
        }
        return handled ? true : super.onOptionsItemSelected(item);
    }

    /**
     * Saves scroll and player state on every pause, so updateListAdapter can restore it later.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onActivityPaused(Audio83628.this);
        super.onPause();

        savePlaybackState();

        activityRetained = false;
    }

    /**
     * For the info dialog, fills the title, using a "no title" string when it is empty. It then
     * handles the artist, album, year, status and description rows alike: each heading, line and
     * text is shown when its string is non-empty and hidden otherwise. For the progress dialog, it
     * starts the fetch that fits pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artist != null) {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artist != null) artist.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (album != null) {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (album != null) album.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (year != null) {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (year != null) year.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcast != null) {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcast != null) shoutcast.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (description != null) {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(
                            R.id.scrollview
                        );
                        if (scrollView != null) {
                            // The scroll is posted, so it runs after the dialog has laid out its
                            // text.
                            scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (description != null) description.setVisibility(View.GONE);
                }
            }
        } else if (id == PROGRESS_DIALOG) {
            AudioItem item = pendingItem;
            if (item != null) {
                // A live stream with a URI different from lastFetchedHtml gets a metadata fetch. A
                // repeat of the same URI goes straight to showTrackInfo with empty metadata, so no
                // network request is made.
                if (item.getType().isLiveStream()) {
                    if (hasNewHtml(item.getUri())) {
                        pendingItem = item;
                        StreamMetadataCallback callback = null;
                        callback = new StreamMetadataCallback(this, item);
                        MetadataFetchTask builderTask;
                        trackInfoTask = builderTask = new MetadataFetchTask(callback);
                        String [] urls = {item.getUri()};
                        builderTask.execute(urls);
                    } else {
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    ItemCallback callback = null;
                    callback = new ItemCallback(this, item);
                    // For an asset, the path is folder plus "/" plus the URI, or the URI alone
                    // when the folder is null or empty. The fixed folder is used when there is no
                    // playlist. For example, folder "F" and URI "a.mp3" open "F/a.mp3".
                    if (item.isAsset()) {
                        AssetInfoTask builderTask
                            = new AssetInfoTask(callback);
                        trackInfoTask = builderTask;
                        try {
                            String url = item.getUri();

                            String filePath = playlist != null
                                ? playlist.getFolder()
                                : "Audio83628/playlist_513012_530702_83628";

                            if (filePath == null || "".equals(filePath)) {
                                filePath = url;
                            } else {
                                filePath = filePath + "/" + url;
                            }
                            AssetFileDescriptor dscr
                                = getAssets().openFd(filePath);
                            AssetFileDescriptor [] descriptors = new AssetFileDescriptor[1];
                            descriptors[0] = dscr;
                            builderTask.execute(descriptors);
                        } catch (IOException error) {
                            error.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new ErrorPost(this, item));
                            }
                        }
                    } else {
                        // Any other non-live item has its info read from the URI by
                        // StreamInfoTask.
                        StreamInfoTask builderTask
                            = new StreamInfoTask(callback);
                        trackInfoTask = builderTask;
                        String [] urls = {item.getUri()};
                        builderTask.execute(urls);
                    }
                }
            } else {
                // With no pending item, for example when the dialog is restored after the fetch
                // ended, a dismiss runnable is posted.
                final Handler localHandler = uiHandler;
                if (localHandler != null) {
                    localHandler.post(new DismissProgressRunnable(this));
                }
            }
        }
    }

    /**
     * Checks the shuffle and repeat radio items that match the persisted modes each time the menu
     * is shown, with OFF for any other repeat value.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu shuffleMode = shuffleMenu.getSubMenu();
            if (shuffleMode != null) {
                int shuffleId
                    = getPlaylistMode() == PlaylistMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem shuffleItem = shuffleMode.findItem(shuffleId);
                if (shuffleItem != null) shuffleItem.setChecked(true);
            }
        }
        MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenu != null) {
            SubMenu repeatMode = repeatModeMenu.getSubMenu();
            if (repeatMode != null) {
                int repeatId = 0;
                switch (getRepeatMode()) {
                    case OFF:
                        repeatId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatId = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatId = R.id.repeat_mode_off;
                }
                MenuItem repeatItem = repeatMode.findItem(repeatId);
                if (repeatItem != null) repeatItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only for expandable playlists, acts on the manager's stored status. EXPANDED runs the
     * expansion again, SAVED reloads with the same day-long age as a fresh start, and any other
     * status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleHelper.detachAll();

            PlaylistStatus status = Audio83628_PlaylistManager.readStatus(Audio83628.this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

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

        LifecycleHelper.onActivityResumed(Audio83628.this);

    }

    /**
     * Marks the activity as retained for a configuration change; onPause clears the flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        activityRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the pending item only when there is one, and the dialog scroll only
     * while the dialog is showing. The restored values drive onCreate's choice of load age and the
     * progress flags.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastFetchedHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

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
     * Each start applies the theme, rereads the stream type, binds the player once and registers
     * each receiver only if it is null, so registration matches the unregistering in onStop. The
     * seek bar refreshes last, after the bindings are requested.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onActivityStarted(Audio83628.this);

        final ActionBar actionBar = getSupportActionBar();
        ActivityHelper.applyTheme(actionBar, themeIndex);

        streamType = PodcastPreferences.getStreamType(Audio83628.this);

        if (!serviceConnected && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent bindIntent = new Intent(
                "com.draralio.king.james.bible.free.audio.action.START",
                null,
                this,
                AudioService.class
            );
            // PLAYER_TYPE 0 matches the value the play button sends.
            bindIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
            bindService(bindIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter
                = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio83628$AudioServiceReceiver(Audio83628.this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET"
            );
            filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio83628$SetRingtoneReceiver(Audio83628.this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.draralio.king.james.bible.free.Audio83628.PlaylistManager.broadcast.PLAYLIST_LOADED"
            );
            filter.addAction("com.draralio.king.james.bible.free.Audio83628.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83628.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83628.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83628.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio83628$PlaylistManagerReceiver(Audio83628.this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        if (!updatesEnabled) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Audio83628$AudioCacheServiceReceiver();
            // This receiver gets the activity through its service field instead of a constructor
            // argument.
            audioCacheServiceReceiver.service = this;
            registerReceiver(audioCacheServiceReceiver, filter);
        }
        updateSeekBar();
    }

    /**
     * An expandable playlist is saved unless the manager is already saving. The load task is
     * cancelled, the player is unbound, and every receiver is unregistered and nulled so onStart
     * can register it again. The cached title and seek bar views are dropped so the next start
     * looks them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Audio83628_PlaylistManager.isSaving(Audio83628.this)) {
                savePlaylist();
            }
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (serviceConnected) {
            unbindService(playerConnection);
            serviceConnected = false;
            serviceBindRequested = false;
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
        if (updatesEnabled) {
            unbindService(cacheConnection);
            updatesEnabled = false;
        }
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        LifecycleHelper.onActivityStopped(Audio83628.this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
