/*
 * Lists a collection of audio tracks and controls their playback through a bound AudioService,
 * while Audio83672_PlaylistManager loads, expands and saves the playlist and AudioCacheService
 * downloads, evicts and deletes cached copies. onStart binds both services and registers four
 * broadcast receivers, and onStop saves an expandable playlist, unbinds the services and
 * unregisters those receivers. The playlist field is the activity's working copy: playTrack,
 * onClick and setServicePlaylist hand it to the service, and shuffle and repeat modes are written
 * to shared preferences and read back from there. Track details are fetched by background tasks
 * started when dialog 3 is prepared, stored in the trackInfo fields and rendered when dialog 2 is
 * prepared.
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
 * Shows the playlist of this audio collection and controls its playback through {@link AudioService}.
 */
public class Audio83672 extends SherlockListActivity implements View.OnClickListener {

    /**
     * The load, save and expand requests all pass this one file name to the playlist manager, so a
     * playlist saved after expanding is the one a later load reads back.
     */
    private static final String PLAYLIST_FILENAME = "Audio83672_playlist.json";

    private static boolean featureEnabled = true;

    /**
     * Static, so every instance of the activity shares it; onCreate asks it whether the action bar
     * should show home-as-up for the "classic" style.
     */
    private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();

    AudioService service;
    /**
     * serviceBound is cleared in onStop when unbinding. serviceBindRequested keeps a second bind
     * from starting: onStart binds only while both flags are false, and playTrack sets the request
     * flag when it binds with its play intent.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Each receiver field is null while that receiver is not registered: onStart creates and
     * registers it only when the field is null, and onStop unregisters it and sets the field back
     * to null.
     */
    private Audio83672$AudioServiceReceiver serviceStateReceiver;
    private Audio83672$SetRingtoneReceiver ringtoneSetReceiver;

    private Audio83672$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Null until onCreate builds the playlist from resources or the playlist manager delivers a
     * loaded one, so nearly every method checks it before use.
     */
    Playlist playlist;
    /**
     * True when Playlist.isExpandable reports it for the track arrays. Then the playlist comes
     * from the manager service, onRestart may expand or reload it, and onStop saves it. The value
     * is kept in the instance state.
     */
    private boolean playlistExpandable;
    /**
     * While set, the next updateListView with both a playlist and a service may start track 0, and
     * then clears the flag. Without both it stays set, so a later call tries again.
     */
    boolean needsPlaylistRefresh;
    PlaylistLoader pendingLoadTask;

    /**
     * needRefreshAction decides whether onCreateOptionsMenu keeps the refresh item.
     * progressPending records a progress request made before that item exists, so the spinner can
     * be shown once the menu is built.
     */
    private boolean needRefreshAction;
    private boolean progressPending;
    private MenuItem refreshItem;

    /**
     * Track info dialog state. These strings are written to the instance state and read back in
     * onCreate, so the dialog contents survive the activity being recreated.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the info dialog, captured in onSaveInstanceState while the info is
     * showing and restored with the rest of the dialog state.
     */
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * The item whose details are being fetched. It is saved in the instance state, and onCreate
     * treats a restored value as a fetch in progress, which forces the playlist load to use a
     * maximum age of 0.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch. showTrackInfo clears it when a result arrives, and onDestroy cancels
     * it with interruption.
     */
    TrackInfoTask trackInfoTask;
    private CacheStatusUpdateTask metadataTask;
    /**
     * Volatile so that a write made on another thread is seen here. isNewHtml compares stream URIs
     * with it, and a URI equal to it is shown with empty metadata without being fetched again.
     */
    volatile String lastHtml;

    /**
     * -1 means the theme index has not been resolved yet; onCreate fills it in from
     * ActivityHelper.
     */
    int themeId = -1;
    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private StreamType streamType = StreamType.STREAM;
    /**
     * One Toast is reused by showToastMessage, so a new message replaces the text on screen
     * instead of queuing behind the previous one.
     */
    private Toast toast = null;
    /**
     * These flags gate context menu entries both when the menu is built and again when an entry is
     * chosen. shareActionEnabled decides whether the options menu keeps its share action provider.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    boolean autoPlayEnabled = false;
    /**
     * Added to list positions to turn them into playlist indices, and subtracted when jumping to
     * the current track.
     */
    private int listOffset;
    /**
     * List scroll state taken in onSaveInstanceState or onRestoreInstanceState, applied once in
     * onResume and then cleared.
     */
    private Parcelable savedListState;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;

    /**
     * These views are looked up by id on first use and cached. onStop nulls trackTitleView and
     * seekBar so the next start finds them again.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * The last text passed to setTrackTitle. It is saved in the instance state and shown again in
     * onCreate.
     */
    String statusText;

    boolean cacheServiceBound;
    AudioCacheService cacheService;

    /**
     * Created while the activity is constructed, so it posts to that thread's looper; the info
     * results and toasts go through it.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int displayRotation = -1;

    private ServiceConnection serviceConnection = new PlayerServiceConnection4(this);
    private ServiceConnection playlistConnection = new CacheServiceConnection8(this);
    private Audio83672$AudioCacheServiceReceiver audioCacheServiceReceiver;

    /**
     * Wraps a CursorBlinkRunnable; startProgressTicker and stopProgressTicker start and stop it.
     * progressRunnable is the callback updateSeekBar posts to the seek bar one second ahead while
     * playing.
     */
    ProgressTicker positionUpdater = new ProgressTicker(new CursorBlinkRunnable(this));
    Runnable progressRunnable = new ProgressUpdateRunnable4(this);

    /**
     * Builds the "listening to" text for an item, with its details in parentheses.
     */
    private String buildTrackLabel(AudioItem item) {
        // Builds the text for a share. A non-empty title gets its non-empty details in artist,
        // album, year order, joined by ", " inside parentheses. For example, title "Song" with no
        // artist, album "Live" and year "2001" gives "Song (Live, 2001)".
        String label;
        if (item != null) {
            label = item.getTitle();
            if (label != null && label.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one detail exists, so a title with no
                // details stays as it is.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = label + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    label = details + ")";
                }
                // The title is known to be non-empty here, so a public URI is always joined to it
                // with a single space.
                if (item.hasPublicUri()) {
                    if (label.length() > 0) {
                        label = label + " ";
                    }
                    label = label + item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    label = item.getUri();
                } else {
                    label = "";
                }
            }
        } else {
            label = "";
        }
        // Every path, including a null item, goes through the listening_to format string, which
        // receives the label, possibly empty, as its argument.
        return getString(R.string.listening_to, label);
    }

    /**
     * Returns a descriptive name for a ringtone type.
     * @param type one of {@link RingtoneManager#TYPE_RINGTONE}, {@link RingtoneManager#TYPE_NOTIFICATION}
     * or {@link RingtoneManager#TYPE_ALARM}
     * @return localized string describing the type
     */
    private String getRingtoneTypeName(int type) {
        // Only the three RingtoneManager types are mapped; any other value throws
        // IllegalArgumentException. The only callers shown are setAsRingtone, reached from context
        // menu groups 1, 2 and 3 with those constants.
        String typeName = null;
        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Checks run in this order: mounted storage, a playlist, an item at a valid index, not a live
     * stream, and phone service for the ringtone type. The first failing check shows a long toast.
     * Only when all pass is SetRingtoneService started with the item, the playlist folder and the
     * type; its outcome comes back as the RINGTONE_SET or ERROR broadcast that ringtoneSetReceiver
     * listens for.
     */
    private void setAsRingtone(int index, int type) {
        String STATE = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED passes; any other state, such as read-only, is refused.
        if (!Environment.MEDIA_MOUNTED.equals(STATE)) {
            // External storage is not mounted.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;
        if (playlist != null) {
            // An invalid index leaves item null, which leads to the could-not-get-selected-item
            // toast below.
            if (playlist.isValidIndex(index)) {
                item = playlist.getItem(index);
            }
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    // Can't set a live stream as a ringtone.
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                    // This device has no phone service, so it can't have a ringtone.
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getFolder());
                    intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to read the saved playlist file. The maximum age travels with the
     * request, and the outcome comes back as one of the PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or
     * ERROR broadcasts registered in onStart. onCreate passes one day, or 0 when track info was
     * showing or being fetched, and onRestart passes one day.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent load = new Intent("com.draralio.king.james.bible.free.Audio83672.PlaylistManager.action.LOAD", null,
                this, Audio83672_PlaylistManager.class);
        load.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        load.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(load);
    }

    /**
     * The first call creates the adapter; later calls only give the existing adapter the current
     * playlist, so the list view keeps the same adapter.
     */
    void updateListView(ListView lv) {
        if (lv == null) {
            return;
        }

        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist,
                    R.layout.audio_list_row_audio83672));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Restore the saved scroll position.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            int listTop = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(listIndex, listTop);
        }
        // Playback starts from track 0 only when the service is stopped, or paused on a different
        // playlist. A service already playing or paused on this playlist is left alone.
        if (needsPlaylistRefresh && playlist != null && service != null) {
            boolean playingPlaylist = playlist.isSamePlaylist(service.getPlaylist());
            if (service.isStopped() || (service.isPaused() && !playingPlaylist)) {
                playTrack(0);
            }
            needsPlaylistRefresh = false;
        }
    }

    /**
     * Fills the track info fields from an item and the metadata of its live stream, if any.
     */
    static void applyStreamMetadata(Audio83672 activity, AudioItem item, StreamMetadata metadata) {
        // The metadata is compared by reference with StreamMetadata.empty(). A song title is put
        // under the item title after a blank line. The stream text lists status, current and
        // unique listeners, peak, maximum and bitrate, one per line, and a non-zero status reads
        // as online.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are emptied because onPrepareDialog hides every empty section, so
        // a stream's dialog shows only its title, the stream statistics and the item description.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the task and the pending item first, so a later onSaveInstanceState no longer records
     * a fetch in progress. The result is then handled by a runnable posted to the handler, which
     * runs after the current callback returns.
     */
    void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new PlayTrackAfterLoadRunnable(this, item, metadata));
        }
    }

    /**
     * Updates the shuffle indicator for the given playlist mode.
     */
    private void updateShuffleIcon(PlaylistMode mode) {
        ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            // Any mode other than SHUFFLE shows the off icon.
            switch (mode) {
                case SEQUENTIAL:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the playlist shuffle mode and saves it to {@link SharedPreferences}.
     * @param mode One of {@link PlaylistMode#SHUFFLE} or {@link PlaylistMode#SEQUENTIAL}
     * @param message An optional alert message to show the user
     */
    private void setShuffleMode(PlaylistMode mode, String message) {
        // The mode is applied both to the activity's playlist and to the service's playlist.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (service != null) {
            servicePlaylist = service.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            // The service copy is shuffled only when it does not match the activity's playlist by
            // isSamePlaylist, or when there is no activity playlist. A matching copy is not
            // shuffled a second time.
            if (mode == PlaylistMode.SHUFFLE
                    && ((playlist != null) ? !servicePlaylist.isSamePlaylist(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(mode);

        // Stored by enum name under PLAYLIST_MODE so that getShuffleMode can turn it back with
        // valueOf; commit writes it before returning.
        SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToastMessage(message);
        }
    }

    /**
     * Updates the repeat indicator for the given repeat mode.
     */
    private void updateRepeatIcon(RepeatMode mode) {
        ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            switch (mode) {
                case OFF:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode on the service and the playlist and saves it to {@link SharedPreferences}.
     * @param mode One of {@link RepeatMode#OFF}, {@link RepeatMode#ONE_TRACK} or {@link RepeatMode#ALL_TRACKS}
     * @param message An optional alert message to show the user
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // The service and the activity's playlist each keep their own repeat mode, so both are set
        // here. The mode is then stored by name under REPEAT_MODE for getRepeatMode.
        if (service != null) {
            service.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIcon(mode);

        SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToastMessage(message);
        }
    }

    /**
     * Shows the pause button while this playlist is playing, otherwise the play button.
     * @param isPlaying set to true if the service is playing
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        // Exactly one of the two buttons is visible. Pause shows only when the service reports
        // playing and isPlayingPlaylist confirms it is playing this activity's playlist; otherwise
        // play shows.
        boolean playing = false;
        if (isPlaying && isPlayingPlaylist()) {
            playing = true;
        }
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
     * Checks whether the given stream URI differs from the one whose metadata last failed to load.
     * @return True if the value is not null and differs from the last failed one
     */
    boolean isNewHtml(String html) {
        // A null URI never counts as new, so onPrepareDialog shows empty metadata for it at once
        // instead of starting a fetch.
        return (html != null) && (!html.equals(lastHtml));
    }

    /**
     * Triggers playback
     * @param index specifies the index of the item in the playlist
     */
    void playTrack(int index) {
        // The playlist index moves even when the service is not available yet. The item is read
        // through the list adapter, so the adapter must already be set, and it matches the index
        // only while listOffset is 0.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && service != null) {
            service.setPlaylist(playlist);
            service.preparePlaylist();
            service.setAutoResume(false);
            // The playlist is handed to the service and auto-resume is turned off before the play
            // intent is sent, so the service starts the chosen index of this playlist.
            Intent play = new Intent(service.getPlayAction(), null, this, service.getClass());
            play.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
            startService(play);
            // Dropping the cached title view makes the next updateSeekBar call setTrackTitle with
            // the service's now-playing text.
            trackTitleView = null;
            // When not bound yet, the same play intent is used to bind. Otherwise the seek bar is
            // refreshed at once.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(play, serviceConnection, BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Hands a playlist to the service, keeping the service's current track where it can be found.
     */
    static void setServicePlaylist(Audio83672 activity, Playlist playlist) {
        // If the service holds a playlist that matches neither the activity's playlist nor the new
        // one, the method returns and leaves the service untouched. If it matches only the new
        // one, the service's current track is looked up in the new playlist before the handover.
        // If it matches the activity's playlist, only the player state is copied across. A service
        // with no playlist simply gets the new one.
        if (activity.service != null && playlist != null) {
            Playlist current = activity.service.getPlaylist();
            if (current != null) {
                Playlist.sync();
                if (!current.isSamePlaylist(activity.playlist)) {
                    if (!current.isSamePlaylist(playlist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // The service's own index is trusted only while it still points at the
                    // service's current item. Otherwise the item is searched for in the new
                    // playlist, first as an item and then by URI. For example, an item found at
                    // position 5 moves the current index to 5.
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), activity.service.getCurrentItem())) {
                        AudioItem item = activity.service.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, where nothing was found, is not applied, and the new
                    // playlist keeps its own current index.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                playlist.setPlayerState(activity.service.getPlayerState());
            }
            activity.service.setPlaylist(playlist);
            activity.service.preparePlaylist();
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

    static boolean isCached(Audio83672 activity, String uri) {
        // True only while the cache service is bound, the URI is non-empty and a file exists at
        // the path the cache service gives for that URI.
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getFilePath(uri)).exists();
    }

    /**
     * Empty or null messages are ignored. The single Toast is created lazily with empty text and
     * then re-texted for each message.
     */
    private void showToastMessage(String message) {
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
     * setTotalTime and setCurrentTime look up their views lazily, so each is a no-op while the
     * controls layout has no such view.
     */
    private void setTotalTime(String totalTime) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(totalTime);
        }
    }

    final void setCurrentTime(String currentTime) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(currentTime);
        }
    }

    /**
     * Builds a playlist from the folder and the current modes but, unlike onCreate, without
     * tracks. It publishes that playlist as the manager's current playlist before sending EXPAND
     * with the resource ids of the four track arrays. SAVE_AFTER_EXPANDING makes the manager write
     * the result to the same file loadPlaylist reads, and the spinner runs until a manager
     * broadcast arrives.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83672.PlaylistManager.action.EXPAND", null,
                 getApplicationContext(), Audio83672_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist expanded = expander.setFolder("Audio83672/playlist_513012_530702_83672")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName(this.getClass().getName())
                .build();

        if (expanded != null) {
            Audio83672_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio83672_track_files);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio83672_track_titles);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio83672_track_descriptions);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio83672_track_types);

            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * The text is also kept in statusText so it survives the activity being recreated.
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

    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            // valueOf throws IllegalArgumentException for a stored name that is not a RepeatMode,
            // and it never returns null. The fallbacks to the playlist, the service or OFF are
            // reached only when getSharedPreferences returns null.
            String modeString = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeString);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else {
                if (service != null) {
                    mode = service.getRepeatMode();
                } else {
                    mode = RepeatMode.OFF;
                }
            }
        }
        return mode;
    }

    final PlaylistMode getShuffleMode() {
        PlaylistMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            // Same scheme as getRepeatMode, with SEQUENTIAL as the stored default; an unknown
            // stored name throws from valueOf.
            String modeString = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            mode = PlaylistMode.valueOf(modeString);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else {
                if (service != null) {
                    mode = service.getPlaylistMode();
                } else {
                    mode = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * Saves the first visible row and the pixel top of its view, so setSelectionFromTop in
     * updateListView can restore the exact scroll. For example, row 12 scrolled up by 30 pixels is
     * saved as 12 and -30. These values go to the activity's own preferences file, not the shared
     * one used for modes.
     */
    private void savePlaybackPosition() {
        int topIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int topOffset = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", topIndex);
                editor.putInt("listTop", topOffset);
                // Player state and current index are saved by enum name and number only when a
                // playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Checks whether the service is bound and playing the same playlist as the currently selected
     * playlist.
     * @return True if both conditions are true, otherwise false
     */
    final boolean isPlayingPlaylist() {
        boolean playingPlaylist = false;
        if (service != null && playlist != null) {
            if (playlist.isSamePlaylist(service.getPlaylist())) {
                playingPlaylist = true;
            }
        }
        return playingPlaylist;
    }

    static void stopProgressTicker(Audio83672 activity) {
        // Does nothing until the current-time view has been looked up. After stopping the ticker
        // it leaves that view visible.
        if (activity.positionUpdater != null && activity.timeCurrentView != null) {
            activity.positionUpdater.stop();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assumes a phone is present unless TelephonyManager reports PHONE_TYPE_NONE; a missing
     * TelephonyManager also counts as having one.
     */
    private boolean hasPhoneService() {
        boolean hasService = true;
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (manager != null) {
            int code = manager.getPhoneType();
            if (code == TelephonyManager.PHONE_TYPE_NONE) {
                hasService = false;
            }
        }
        return hasService;
    }

    /**
     * Uses the service's now-playing text whenever the service has a current track, even if that
     * track belongs to another playlist. The text is skipped when it equals the no_track string,
     * and a public URI is appended after it. Without a service track, the activity playlist's
     * current item is labelled. When the text is still empty, the app title is used in the
     * listening_to format.
     */
    private Intent createShareIntent() {
        String trackLabel = "";
        if (service != null && service.hasCurrentTrack()) {
            String title = service.getNowPlayingText();
            if (title != null && title.length() > 0
                && !title.equals(getString(R.string.no_track))) {
                trackLabel = getString(R.string.listening_to, title);
            }
            AudioItem item = service.getCurrentItem();
            if (item != null && item.hasPublicUri()) {
                if (trackLabel.length() > 0) {
                    trackLabel += " ";
                }
                trackLabel += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            trackLabel = buildTrackLabel(playlist.getCurrentItem());
        }
        if (trackLabel.length() == 0) {
            String name = ActivityHelper.getAppTitle(this, themeId);
            String desc = getString(R.string.listening_to, name);
            trackLabel = desc;
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, trackLabel);

        return share;
    }

    /**
     * Displays a refresh or progress indicator.
     */
    private void showRefreshProgress() {
        // Before the options menu exists there is no refresh item, so the request is remembered in
        // progressPending and onCreateOptionsMenu shows the spinner.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Looks up the seek bar if it is not cached yet, then shows a zero position and "0:00".
     */
    static void resetProgress(Audio83672 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    /**
     * Removes the refresh or "showing progress" indicator.
     */
    final void hideRefreshProgress() {
        // The pending flag is cleared too, so a menu created later does not bring the spinner
        // back.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    final void updateSeekBar() {
        // Looked up again on every call instead of using the cache, because onStop nulls the
        // field. The bar is enabled only while the service plays this activity's playlist.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (service != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                boolean hasTrack = service.hasCurrentTrack();
                if (hasTrack) {
                    // The bar's maximum is the service duration, and a position or duration of -1
                    // shows as "0:00".
                    int totalTime = service.getDuration();
                    seekBar.setMax(totalTime);
                    if (trackTitleView == null) {
                        setTrackTitle(service.getNowPlayingText());
                    }
                    int currentPosition = service.getCurrentPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormat.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = service.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormat.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    // While playing, progressRunnable is posted for one second later; when paused,
                    // the position is shown once.
                    if (service.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The seek listener is attached again on every call, and the play and pause
                // buttons are brought in line with the service state.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener2(this));
                updatePlayPauseButtons(service.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes the activity's playlist as the manager's current playlist before sending SAVE with
     * the shared file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83672.PlaylistManager.action.SAVE", null,
                 this, Audio83672_PlaylistManager.class);

        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio83672_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startProgressTicker(Audio83672 activity) {
        if (activity.positionUpdater != null) {
            activity.positionUpdater.start();
        }
    }

    static void updateModeIcons(Audio83672 activity) {
        // Both icons are taken from the modes stored in preferences, not from the service.
        activity.updateShuffleIcon(activity.getShuffleMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper.checkActivity runs before the default back handling finishes the
        // activity.
        LifecycleHelper.checkActivity(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        final int id = v.getId();
        if (id == R.id.play) {
            // Play hands the activity's playlist to the service every time and starts its current
            // index, or index 0 without a playlist, using player type 0 as in onStart. Unlike
            // playTrack it neither turns off auto-resume nor binds.
            if (service != null) {
                service.setPlaylist(playlist);
                service.preparePlaylist();
                Intent play = new Intent(service.getPlayAction(), null, this, service.getClass());
                int servicePlayerType = 0;
                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                play.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", trackIndex);
                play.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", servicePlayerType);
                startService(play);
            }
        } else if (id == R.id.pause) {
            if (service != null) {
                Intent pause = new Intent(service.getPauseAction(), null, this, service.getClass());
                startService(pause);
            }  
        } else if (id == R.id.stop) {
            if (service != null) {
                Intent stop = new Intent(service.getStopAction(), null, this, service.getClass());
                startService(stop);
            }
        } else if (id == R.id.prev) {
            // When this playlist is the one playing, the service moves tracks, and
            // isPlayingPlaylist has already checked that service is not null. Otherwise only the
            // activity's copy moves its current index and the list is redrawn; nothing starts
            // playing.
            if (isPlayingPlaylist()) {
                Intent prev = new Intent(service.getPreviousAction(), null, this, service.getClass());
                startService(prev);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                Intent next = new Intent(service.getNextAction(), null, this, service.getClass());
                startService(next);
            } else {
                if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }

        } else if (id == R.id.indicator_shuffle_box) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE. Repeat below cycles OFF, ONE_TRACK,
            // ALL_TRACKS and back to OFF, each change with a toast.
            PlaylistMode mode = getShuffleMode();
            if (mode == PlaylistMode.SEQUENTIAL) {
                setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }

        } else if (id == R.id.indicator_repeat_box) {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id holds the list position that onCreateContextMenu stored, and -1 goes to the
        // superclass. listOffset turns that position into a playlist index, and the group id
        // selects the action.
        boolean handled = false;
        int position = item.getItemId();
        if (position == -1) {
            handled = super.onContextItemSelected(item);
        } else {
            position += listOffset;
            int groupId = item.getGroupId();
            switch (groupId) {
                case 6:
                    // Track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // pendingItem must be set before showDialog(3), because preparing that
                            // progress dialog reads it to start the fetch.
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;
                case 11:
                    // Download to the cache and play
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            // Items that are not cacheable, and live streams, are passed over
                            // without a message.
                            if (item2.isCacheable()) {
                                if (!item2.getType().isLiveStream()) {
                                    if (cacheService != null) {
                                        // A bound cache service is called directly. Otherwise a
                                        // DOWNLOAD intent starts the service, with AUTOPLAY true
                                        // here and false for group 12, matching the third argument
                                        // of queueDownload.
                                        cacheService.queueDownload(item2.getUri(), false, true);
                                    } else {
                                        Intent download = new Intent(
                                                "com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        download.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI",
                                                item2.getUri());
                                        download.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
                                        startService(download);
                                    }
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                case 12:
                    // Download to the cache only
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            if (item2.isCacheable()) {
                                if (!item2.getType().isLiveStream()) {
                                    if (cacheService != null) {
                                        cacheService.queueDownload(item2.getUri(), false, false);
                                    } else {
                                        Intent download = new Intent(
                                                "com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        download.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI",
                                                item2.getUri());
                                        download.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
                                        startService(download);
                                    }
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                case 13:
                    // Evict from the cache
                    if (playlist != null && cacheService != null) {
                        AudioItem item4 = playlist.getItem(position);
                        if (item4 != null) {
                            cacheService.cancelDownload(item4.getUri());
                        }
                    }
                    handled = true;
                    break;
                case 19: {
                    // Delete from the cache
                    if (playlist != null) {
                        AudioItem item5 = playlist.getItem(position);
                        if (item5 != null) {
                            // A bound service deletes directly; otherwise a DELETE intent carries
                            // the URI.
                            if (cacheService != null) {
                                cacheService.deleteAudio(item5.getUri());
                            } else {
                                Intent deleteIntent = new Intent(
                                    "com.draralio.king.james.bible.free.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                                deleteIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI",
                                        item5.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                // Groups 14 and 15 both start the chosen track.
                case 14:
                    playTrack(position);
                    handled = true;
                    break;
                case 15:
                    playTrack(position);
                    handled = true;
                    break;
                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service is playing.
                case 16:
                    // Pause the current track
                    if (service != null && playlist != null
                            && playlist.isSamePlaylist(service.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        service.preparePlaylist();
                        service.setAutoResume(false);
                        startService(new Intent(service.getPauseAction(), null, this, service.getClass()));
                    }
                    handled = true;
                    break;
                case 17:
                    // Stop the current track
                    if (service != null && playlist != null
                            && playlist.isSamePlaylist(service.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        service.preparePlaylist();
                        service.setAutoResume(false);
                        startService(new Intent(service.getStopAction(), null, this, service.getClass()));
                    }
                    handled = true;
                    break;
                case 18:
                    // Reload
                    if (service != null && playlist != null) {
                        boolean needReload = false;
                        boolean playingPlaylist = playlist.isSamePlaylist(service.getPlaylist());
                        // For the current track of the playing playlist, the service seeks to 0
                        // and the cached size is reset to 0 if the cache is bound. Any other track
                        // needs a bound cache service to reset its size. The list is redrawn only
                        // when one of these happened.
                        if (playingPlaylist && playlist.isCurrentIndex(position)) {
                            // This is the current track.
                            // Stop playing it and reload from the beginning.
                            service.preparePlaylist();
                            service.setAutoResume(false);
                            service.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setSize(playlist.getItemUri(position), 0);
                            }
                            needReload = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setSize(playlist.getItemUri(position), 0);
                                needReload = true;
                            }
                        }
                        if (needReload) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                case 1:
                    // Each flag is checked again here, so an entry does nothing if its feature was
                    // turned off after the menu was built.
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent share = null;
                        if (playlist != null) {
                            // Shares a label for this row's item, not for the current track; an
                            // empty label falls back to the app title.
                            AudioItem audioItem2 = playlist.getItem(position);
                            if (audioItem2 != null) {
                                String itemName = buildTrackLabel(audioItem2);
                                if (itemName.length() == 0) {
                                    String name = ActivityHelper.getAppTitle(this, themeId);
                                    String desc = getString(R.string.listening_to, name);
                                    itemName = desc;
                                }
                                share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, itemName);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    handled = true;
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The controls are inflated and wired first, then the theme and action bar are set up and
        // the saved state is restored, and only then is the playlist built or requested, since
        // that step depends on the restored track-info flags.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // View.NO_ID keeps the id the inflated layout declares itself.
            stub.setInflatedId(View.NO_ID);
            View inflatedControls = stub.inflate();
            // If nothing is inflated, the stub is hidden and the rest of the setup finds no
            // control views.
            if (inflatedControls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView v = (TextView) inflatedControls.findViewById(R.id.track_title);
                if (v != null) {
                    try {
                        // An IllegalArgumentException from the colour parse is ignored, leaving
                        // the title in the layout's default colour.
                        v.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Use default color if parsing failed.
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
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        // Resolves the theme index only once; -1 means it has not been set.
        if (themeId == -1) {
            themeId = ActivityHelper.getThemeIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            final boolean homeAsUpEnabled = themeHelper.shouldUseHomeAsUp(this, "classic");
            ActivityHelper.applyActionBarStyle(actionBar, false, homeAsUpEnabled);
            ActivityHelper.setupActionBar(this, actionBar, themeId);
        }

        ListView lv = getListView();
        // Makes long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(lv);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // ARGB colour: alpha 0x7F, about half opacity, over dark grey 0x333333.
            frostingView.setBackgroundColor(0x7F333333);
        }

        boolean retrievingTrackInfo = false;
        // Each value is read under the same key that onSaveInstanceState writes it with. A
        // restored pendingItem means a track info fetch was running.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                retrievingTrackInfo = true;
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

        needsPlaylistRefresh = false;
        // When the manager is not already loading, an expandable playlist is requested from the
        // saved file, and a plain one is built at once from the four track arrays. When a load is
        // already running, no second request is made; on a first start only the expandable flags
        // are set, and the spinner is shown if an expansion is running.
        if (!Audio83672_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio83672_track_types,
                    R.array.Audio83672_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // One day in milliseconds: 24 x 60 x 60 x 1000 = 86400000. It drops to 0 while
                // track info is involved.
                long maxAge = 86400000; // one day
                if (showingTrackInfo || retrievingTrackInfo) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setFolder("Audio83672/playlist_513012_530702_83672")
                    .setTracks(this,
                            R.array.Audio83672_track_files,
                            R.array.Audio83672_track_titles,
                            R.array.Audio83672_track_descriptions,
                            R.array.Audio83672_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setActivityClassName(this.getClass().getName())
                    .build();
                updateListView(lv);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio83672_track_types,
                        R.array.Audio83672_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio83672_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Makes the hardware volume keys adjust music volume while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
        LifecycleHelper.onActivityCreated(this);

        // Records the current display rotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Entries store the raw list position as their item id, and onContextItemSelected adds
        // listOffset back. The group id names the action: 6 track info, 1 ringtone, 2
        // notification, 3 alarm, 4 share.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = acmi.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the row has an item; otherwise the header falls
                // back to a generic title.
                menu.add(6, acmi.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires telephony, matching the check in setAsRingtone.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, acmi.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, acmi.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, acmi.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, acmi.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Managed dialogs: onCreateDialog builds a dialog once per id, and onPrepareDialog fills
        // it each time it is shown. Id 2 keeps its inflated view in trackInfoView for
        // onPrepareDialog and onSaveInstanceState. Id 3 is an indeterminate progress dialog whose
        // cancel listener is given the activity.
        switch (id) {
            case ActivityHelper.DIALOG_ABOUT:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogClickListener3(this))
                .setOnCancelListener(new DialogCancelListener6(this))
                .create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTaskOnCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share provider gets an intent built when the menu is created, and its history is
        // kept in share_history.xml; with sharing off, the item is removed.
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when a refresh is possible, and a spinner requested
        // earlier is shown as soon as that item exists.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels any info fetch with interruption and drops the service reference, so late
        // callbacks find nothing to work on.
        LifecycleHelper.onActivityDestroyed(this);
        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;

        service = null;

        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Adds the offset to turn the row into a playlist index; a negative index is ignored.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.stop:
                if (service != null) {
                    Intent stop = new Intent(service.getStopAction(), null, this, service.getClass());
                    startService(stop);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so the refreshed list can return
                // to the same place.
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent share = createShareIntent();
                startActivity(share);
                handled = true;
                break;
            case R.id.shuffle_mode_on: {
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                // Repeat modes from the menu apply only when a playlist exists; otherwise the item
                // is left for ActivityHelper or the superclass.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService svc = service;
                    // Jumps only when the service is playing this playlist and has a current
                    // track; any other case shows the no-current-track toast.
                    if ((svc != null) && playlist.isSamePlaylist(svc.getPlaylist()) && svc.hasCurrentTrack()) {
                        getListView().setSelection(svc.getPlaylist().getCurrentIndex() - listOffset);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        }

        // Items not handled above go to ActivityHelper first and to the superclass only if
        // ActivityHelper declines them.
        if (!handled) {
            if (!ActivityHelper.handleOptionsItem(this, item)) {
                handled = super.onOptionsItemSelected(item);
            } else {
                handled = true;
            }
        }

        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onActivityPaused(this);
        super.onPause();

        // The scroll position and player state are written on every pause, so they are on disk
        // before the activity can be killed.
        savePlaybackPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // The sections are rendered only while showingTrackInfo is set. The title falls back to
        // track_has_no_title. Artist, album, year, stream and description each show their heading,
        // line and text only when the string is non-empty, and are hidden otherwise.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView t = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (t != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        t.setText(trackInfoTitle);
                    } else {
                        t.setText(getString(R.string.track_has_no_title));
                    }
                }

                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                TextView valueView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoArtist);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoAlbum);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoYear);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoShoutcast);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoDescription);
                        valueView.setVisibility(View.VISIBLE);
                        // The saved scroll offset is restored by a runnable posted to the scroll
                        // view, so it runs after the new description text has been set.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }

            }
        } else {
            // Dialog 3 starts the fetch for pendingItem. A live stream gets a MetadataFetchTask
            // unless its URI is null or equals lastHtml. An asset gets an AssetInfoTask on its
            // file descriptor, and any other item gets a StreamInfoTask on its URI. Each task
            // reports to a listener bound to the item.
            if (id == 3) {
                AudioItem audioItem = pendingItem;
                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        String html = audioItem.getUri();
                        if (isNewHtml(html)) {
                            pendingItem = audioItem;
                            final AudioTrackLoadListener resultListener = new AudioTrackLoadListener(this, audioItem);
                            final MetadataFetchTask streamInfoTask = new MetadataFetchTask(resultListener);
                            trackInfoTask = streamInfoTask;
                            streamInfoTask.execute(html);
                        } else {
                            showTrackInfo(audioItem, StreamMetadata.empty());
                        }
                    } else {
                        // Not a live stream.
                        pendingItem = audioItem;
                        final TrackInfoResultListenerB resultListener = new TrackInfoResultListenerB(this, audioItem);

                        if (audioItem.isAsset()) {
                            // Load info from an asset.
                            AssetInfoTask assetInfoTask = new AssetInfoTask(resultListener);
                            trackInfoTask = assetInfoTask;
                            try {
                                AssetFileDescriptor assetFileDescriptor = null;
                                String assetName = audioItem.getUri();
                                // The asset path is the playlist folder joined to the item URI
                                // with "/". For example, folder F and URI a.mp3 give F/a.mp3; an
                                // empty folder leaves the URI as the path.
                                String folder = playlist != null ? playlist.getFolder()
                                        : "Audio83672/playlist_513012_530702_83672";
                                if (folder != null && !"".equals(folder)) {
                                    assetName = folder + "/" + assetName;
                                }
                                assetFileDescriptor = getAssets().openFd(assetName);
                                assetInfoTask.execute(assetFileDescriptor);
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new TrackInfoRunnable4(this, audioItem));
                                }
                            }
                        } else {
                            // Load info from the item's URI.
                            StreamInfoTask streamInfoTask = new StreamInfoTask(resultListener);
                            trackInfoTask = streamInfoTask;
                            String streamUrl = audioItem.getUri();
                            streamInfoTask.execute(streamUrl);
                        }

                    }
                } else {
                    // With no pending item, a toast runnable is posted to the handler.
                    if (handler != null) {
                        handler.post(new UnableToGetTrackInfoToast(this));
                    }
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu is shown, the entry for the stored shuffle mode and the entry for the
        // stored repeat mode are checked.
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            final SubMenu popup = shuffleMenuItem.getSubMenu();
            if (popup != null) {
                MenuItem modeItem = popup.findItem(getShuffleMode() == PlaylistMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            final SubMenu popup = repeatMenuItem.getSubMenu();
            if (popup != null) {
                RepeatMode repeatMode = getRepeatMode();
                MenuItem modeItem = null;
                switch (repeatMode) {
                    case OFF:
                        modeItem = popup.findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        modeItem = popup.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        modeItem = popup.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        modeItem = popup.findItem(R.id.repeat_mode_off);
                        break;
                }
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on restart. An EXPANDED status triggers a new
        // expansion, and SAVED reloads the file with a one-day maximum age.
        if (playlistExpandable) {
            LifecycleHelper.detachAll();
            PlaylistStatus status = Audio83672_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                // Refresh the playlist.
                expandPlaylist();
            } else {
                if (status == PlaylistStatus.SAVED) {
                    loadPlaylist(86400000);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is applied in onResume.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
         super.onResume();
         if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
         }
        LifecycleHelper.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every key written here is read back in onCreate, or in onRestoreInstanceState for the
        // list state. The scroll offset is captured only while the info dialog is showing.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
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

    @Override
    protected void onStart() {
        // Binds the audio service with the START action and player type 0 unless a bind is bound
        // or requested. It then registers for service state, ringtone, playlist manager and cache
        // broadcasts, binds the cache service, and refreshes the seek bar, which stays disabled
        // until the service plays this playlist.
        super.onStart();
        LifecycleHelper.onActivityStarted(this);
        ActivityHelper.applyTheme(getSupportActionBar(), themeId);
        streamType = PodcastPreferences.getStreamType(this);
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent start = new Intent("com.draralio.king.james.bible.free.audio.action.START",
                    null, this, AudioService.class);
            start.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
            bindService(start, serviceConnection, BIND_AUTO_CREATE);
        }
        if (serviceStateReceiver == null) {
            IntentFilter stateFilter = new IntentFilter(
                    "com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
            stateFilter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
            stateFilter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
            stateFilter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
            stateFilter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
            stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
            serviceStateReceiver = new Audio83672$AudioServiceReceiver(this);
            if (serviceStateReceiver != null) {
                registerReceiver(serviceStateReceiver, stateFilter);
            }
        }

        if (ringtoneSetReceiver == null) {
            IntentFilter ringtoneSetFilter = new IntentFilter(
                    "com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
            ringtoneSetFilter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
            ringtoneSetFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneSetReceiver = new Audio83672$SetRingtoneReceiver(this);
            if (ringtoneSetReceiver != null) {
                registerReceiver(ringtoneSetReceiver, ringtoneSetFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                    "com.draralio.king.james.bible.free.Audio83672.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction(
                    "com.draralio.king.james.bible.free.Audio83672.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction(
                    "com.draralio.king.james.bible.free.Audio83672.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction(
                    "com.draralio.king.james.bible.free.Audio83672.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction(
                    "com.draralio.king.james.bible.free.Audio83672.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio83672$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), playlistConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Audio83672$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.player = this;
            registerReceiver(audioCacheServiceReceiver, filter);
        }
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving.
        if (playlistExpandable && !Audio83672_PlaylistManager.isSaving(this)) {
            // Save the current playlist.
            savePlaylist();
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        // The request flag is reset only when a bound connection is released here.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (serviceStateReceiver != null) {
            unregisterReceiver(serviceStateReceiver);
            serviceStateReceiver = null;
        }
        if (ringtoneSetReceiver != null) {
            unregisterReceiver(ringtoneSetReceiver);
            ringtoneSetReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (cacheServiceBound) {
            unbindService(playlistConnection);
            cacheServiceBound = false;
        }
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        // The cached views are dropped so the next start looks them up again, and the spinner is
        // removed so it is not left running.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
