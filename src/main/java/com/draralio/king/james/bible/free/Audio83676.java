/*
 * An Android list screen that shows a playlist of audio tracks with play, pause, seek, shuffle and
 * repeat controls and per-track context actions such as ringtone, share, track info and cache
 * downloads. The playlist is either built directly from resource arrays or loaded and expanded by
 * the Audio83676_PlaylistManager service, whose results return as broadcasts. Playback goes
 * through a bound AudioService, which receives the activity's Playlist and is driven by Intents
 * carrying a track index, while a bound AudioCacheService handles downloads. The track-info flow
 * runs from a context-menu choice to dialog 3, whose prepare step starts a background lookup, then
 * to the trackInfo fields that dialog 2 displays. onStart binds both services and registers the
 * receivers, onStop undoes each of those steps, and shuffle, repeat and list-scroll state are kept
 * in preferences across launches.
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
 * A single onClick handles the play, pause, stop, previous, next, shuffle and repeat controls by
 * switching on the view id, so onCreate registers the activity itself as their listener.
 */
public class Audio83676 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sShowRingtoneOptions = true;
    /**
     * Consulted once in onCreate to decide whether the action bar shows home-as-up navigation for
     * the "classic" style.
     */
    private static HomeAsUpPolicy sMenuFactory = new HomeAsUpPolicy();
    /**
     * Created with the activity, so it posts to the thread the activity was built on; track-info
     * results and error toasts are posted through it.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Posted on the seek bar with a one-second delay by updateSeekBar while the service is
     * playing.
     */
    Runnable progressUpdater = new ProgressUpdateTask4(this);
    /**
     * startTimeBlink starts this ticker and stopTimeBlink stops it, then makes the current-time
     * label visible again.
     */
    ProgressTicker hideTimer = new ProgressTicker(new BlinkTask2(this));
    /**
     * True while the track-info dialog is meant to be on screen; onPrepareDialog fills dialog 2
     * only when it is set, and it survives recreation through the saved bundle.
     */
    boolean showingTrackInfo;
    /**
     * The trackInfo strings feed dialog 2 row by row; fillTrackInfo writes them, and they are
     * saved and restored under the TrackInfo keys so the dialog can be rebuilt after rotation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details are being fetched for dialog 3; it is saved as "GettingTrackInfo"
     * and, if present on recreation, forces a fresh playlist load in onCreate.
     */
    AudioItem pendingItem;
    /**
     * The running lookup task; onDestroy cancels it, and showMetadata and the asset-open failure
     * path clear it.
     */
    TrackInfoTask pendingTask;
    /**
     * Compared against a live stream's URI by hasNewHtml to decide whether a new metadata fetch is
     * needed; volatile makes a write from one thread visible to reads on another.
     */
    volatile String lastHtml;
    boolean refreshing = false;
    /**
     * -1 means the theme has not been resolved yet; onCreate fetches it from ActivityHelper only
     * in that case.
     */
    int themeId = -1;
    /**
     * One Toast is reused so a quick series of messages replaces the text instead of queuing
     * separate toasts.
     */
    private Toast toast = null;
    private View trackInfoView;
    /**
     * serviceBound and bindRequested together stop a second bind while one is pending; onStop
     * clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private Audio83676CacheRefreshTask metadataTask;
    /**
     * List scroll state captured in onRestoreInstanceState and applied once in onResume, then set
     * back to null.
     */
    private Parcelable savedListState;
    /**
     * Non-null only when needRefreshAction kept the refresh item in the menu; showRefreshProgress
     * and hideRefreshProgress act on it.
     */
    private MenuItem refreshMenuItem;
    /**
     * These flags gate the context-menu entries and their handlers; shuffleEnabled is the flag
     * onCreateOptionsMenu checks to keep or remove the share item.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shuffleEnabled = true;
    private boolean playlistExpandable;
    /**
     * Set when a refresh spinner is wanted before the menu item exists; onCreateOptionsMenu
     * applies it once refreshMenuItem is found.
     */
    private boolean showRefreshProgress;
    /**
     * Decides whether the refresh menu item is kept; it is true only for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Recorded from the default display in onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Read from PodcastPreferences on every onStart.
     */
    private StreamType playerType = StreamType.STREAM;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    /**
     * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
     */
    private boolean configChanging;
    private ImageButton pauseButton;
    AudioService audioService;
    AudioCacheService cacheService;
    SeekBar seekBar;
    /**
     * Each receiver is registered in onStart only while its field is null and is unregistered and
     * nulled in onStop, so a field is null exactly when its receiver is not registered.
     */
    private Audio83676$AudioServiceReceiver audioReceiver;
    private Audio83676$SetRingtoneReceiver ringtoneReceiver;
    private Audio83676$PlaylistManagerReceiver playlistReceiver;
    /**
     * When true, the next restoreListPosition call may start track 0; onCreate clears it and
     * restoreListPosition clears it after acting.
     */
    boolean needsRefresh;
    PlaylistLoader playlistMetadata;
    /**
     * Added to a list row position to get a playlist index, and subtracted when scrolling to the
     * service's current track.
     */
    private int listOffset;
    /**
     * onStart binds the cache service only while this is false, and onStop unbinds it only while
     * this is true.
     */
    boolean serviceStarting;
    /**
     * The activity's own copy of the playlist; it may differ from the one the service is playing,
     * which isPlayingPlaylist checks.
     */
    Playlist playlist;
    /**
     * Connection objects for AudioService and AudioCacheService; they receive the activity so they
     * can fill in audioService and cacheService.
     */
    private ServiceConnection audioConnection = new PlaybackConnection(this);
    private ServiceConnection managerConnection = new CacheConnection(this);
    private Audio83676$AudioCacheServiceReceiver audioCacheServiceReceiver;

    /**
     * Delegates to TimeFormat.format, the same formatter updateSeekBar uses for both time labels.
     */
    static String formatTime(int millis) {
        return TimeFormat.format(millis);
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
     * Builds the "listening to" share line for one item. With a non-empty title it appends
     * whichever of artist, album and year are non-empty in brackets, for example title "Psalm 23",
     * artist "", album "Psalms", year "1999" gives "Psalm 23 (Psalms, 1999)", and with none of
     * them it uses the bare title.
     */
    private String describeItem(AudioItem audiofile) {
        String suffix;
        String trackName = "";
        // A null item still yields the formatted string, with an empty track name in it.
        if (audiofile == null) {
            return getString(R.string.listening_to, new Object[] {
                    trackName
            });
        }
        // A null title passes the first test but fails the second, so it falls through to the
        // URI-only branch below.
        if ((!"".equals(audiofile.getTitle())) && (audiofile.getTitle() != null)) {
            String track = audiofile.getTitle();

            String artist = audiofile.getArtist();
            String album = audiofile.getAlbum();
            String year = audiofile.getYear();

            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;

            // Only the first present field is written without a leading ", ", so no list starts or
            // ends with a stray separator.
            if (hasArtist || hasAlbum || hasYear) {
                trackName = (new StringBuilder(String.valueOf(track))).append(" (").toString();
                if (hasArtist) {
                    trackName = (new StringBuilder(String.valueOf(trackName))).append(artist).toString();
                    if (hasAlbum) {
                        trackName = (new StringBuilder(String.valueOf(trackName))).append(", ").append(album).toString();
                    }
                    if (hasYear) {
                        trackName = (new StringBuilder(String.valueOf(trackName))).append(", ").append(year).toString();
                    }
                } else if (hasAlbum) {
                    trackName = (new StringBuilder(String.valueOf(trackName))).append(album).toString();
                    if (hasYear) {
                        trackName = (new StringBuilder(String.valueOf(trackName))).append(", ").append(year).toString();
                    }
                } else if (hasYear) {
                    trackName = (new StringBuilder(String.valueOf(trackName))).append(year).toString();
                }
                trackName = (new StringBuilder(String.valueOf(trackName))).append(")").toString();
            } else {
                trackName = track;
            }
            // For items with a public URI, the URI is appended after one space, or stands alone
            // when the name built so far is empty.
            if (audiofile.hasPublicUri()) {
                if (trackName.length() > 0) {
                    suffix = (new StringBuilder(String.valueOf(trackName))).append(" ").toString();
                } else {
                    suffix = "";
                }
                trackName = (new StringBuilder(String.valueOf(suffix))).append(audiofile.getUri()).toString();
            }
        } else {
            // Without a title the URI is used as the name, and an empty or null URI gives an empty
            // name.
            String trackName2 = audiofile.getUri();
            if ((trackName2 == null) || (trackName2.length() <= 0)) {
                trackName = "";
            } else {
                trackName = audiofile.getUri();
            }
        }
        return getString(R.string.listening_to, new Object[] {
                trackName
        });
    }

    /**
     * Checks storage, playlist, index and stream kind in that order and shows a toast for the
     * first failing check; when all pass it hands the item, its folder and the type to
     * SetRingtoneService, whose result returns through the RINGTONE_SET and ERROR broadcasts
     * registered in onStart.
     */
    private void setRingtone(int position, int type) {
        String ringtoneName;

        // "mounted" is the Environment.MEDIA_MOUNTED state string; any other storage state refuses
        // the request.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            AudioItem track = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    track = playlist.getItem(position);
                }
                if (track != null) {
                    // Live streams are refused outright, since there is no fixed file to copy.
                    if (track.getType().isLiveStream()) {
                        ringtoneName = ringtoneTypeName(type);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] {
                                ringtoneName
                        }), Toast.LENGTH_LONG).show();
                    } else if (isPhoneIdle() || (type != RingtoneManager.TYPE_RINGTONE)) {
                        Intent setRingtone = new Intent(this, SetRingtoneService.class);
                        setRingtone.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", track);
                        setRingtone.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setRingtone.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtone);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // type must be one of the three RingtoneManager constants even on this failure path,
            // since ringtoneTypeName throws for any other value.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to LOAD the saved JSON playlist; the answer comes back as
     * a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to playlistReceiver. onCreate passes 0 or
     * 86400000 and onRestart passes 86400000 as the maximum age.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent load = new Intent("com.draralio.king.james.bible.free.Audio83676.PlaylistManager.action.LOAD", null, this, Audio83676_PlaylistManager.class);
        load.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83676_playlist.json");
        load.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(load);
    }

    /**
     * Attaches the playlist to the list, creating the adapter on first use and otherwise swapping
     * the playlist into the existing one, then restores the scroll position that saveListState
     * stored.
     */
    void restoreListPosition(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83676));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // Both keys default to 0, so a first launch shows the top of the list.
                int savedPosition = prefs.getInt("listIndex", 0);
                int savedOffset = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(savedPosition, savedOffset);
            }
            // With needsRefresh set, track 0 is started if the service is stopped, or paused on
            // some other playlist; a service paused on this same playlist is left alone.
            if (needsRefresh && (playlist != null) && (audioService != null)) {
                boolean playingUs = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingUs)) {
                    playTrack(0);
                }
                needsRefresh = false;
            }
        }

        return;
    }

    /**
     * Copies stream metadata into the trackInfo fields for dialog 2. A song title from the stream
     * is added two line breaks below the item title, status 0 reads as offline and any other value
     * as online, and artist, album and year are always cleared so those rows are hidden.
     */
    static void fillTrackInfo(Audio83676 activity, AudioItem track, StreamMetadata meta) {
        // The empty-metadata test compares by reference, so only the exact instance
        // StreamMetadata.empty() returns counts as empty here.
        if (meta != null && meta != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (meta.getSongTitle().length() > 0) {
                activity.trackInfoTitle = track.getTitle() + newline + newline + meta.getSongTitle();
            } else {
                activity.trackInfoTitle = track.getTitle();
            }
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(meta.getStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getUniqueListeners())))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(meta.getPeakListeners())))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(meta.getMaxListeners())))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_bitrate,
                            Integer.valueOf(meta.getBitrate())))
                    .toString();
        } else {
            activity.trackInfoTitle = track.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = track.getDescription();
    }

    /**
     * Clears the pending lookup before posting, so onSaveInstanceState no longer saves it and
     * onDestroy has nothing to cancel; the display work runs later on uiHandler.
     */
    void showMetadata(AudioItem track, StreamMetadata meta) {
        pendingTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            uiHandler.post(new PlayTrackTask2(this, track, meta));
        }
    }

    /**
     * Any mode other than SHUFFLE, including ones added later, shows the shuffle-off icon.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView shuffleInd = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleInd != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleInd.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleInd.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleInd.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, redraws the
     * indicator, stores the mode name under "PLAYLIST_MODE" for getPlaylistMode, and shows the
     * message only when one is given.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            // Switching to SHUFFLE reorders the local list immediately; switching to SEQUENTIAL
            // only changes the mode.
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist serviceList = (audioService == null) ? null : audioService.getPlaylist();
        if (serviceList != null) {
            serviceList.setPlaylistMode(mode);
            // The service's list is shuffled again only when there is no local playlist or when
            // its tracks differ from the local playlist's.
            if ((mode == PlaylistMode.SHUFFLE)
                    && ((playlist == null) ? true : !serviceList.hasSameTracks(playlist))) {
                serviceList.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        // This shared preferences file is separate from the per-activity preferences that hold the
        // list scroll position.
        SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Menu selections pass null here, so only the tap on the indicator box shows a toast.
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Any mode other than ONE_TRACK and ALL_TRACKS shows the repeat-off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatInd = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatInd != null) {
            switch (mode) {
                case OFF:
                    repeatInd.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatInd.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatInd.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatInd.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Pushes the mode to the service and the local playlist, redraws the indicator and stores the
     * name under "REPEAT_MODE" for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Shows pause only when the service is playing and the service's playlist is this one; in
     * every other case play is shown, so a tap can take over playback from another playlist.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean serviceAndListMatch = isPlaying && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (serviceAndListMatch) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (serviceAndListMatch) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service maps it to.
     */
    static boolean isCached(Audio83676 activity, String uri) {
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getFilePath(uri)).exists();
    }

    /**
     * A null argument gives false; otherwise true whenever it differs from lastHtml. For example,
     * with lastHtml null and a URI "a" the result is true, while a URI equal to lastHtml gives
     * false.
     */
    boolean hasNewHtml(String previousItemHtml) {
        boolean result = (previousItemHtml == null) ? false : !previousItemHtml.equals(lastHtml);
        return result;
    }

    /**
     * Requires the list adapter to be set, as restoreListPosition does, because the selected item
     * is read from it.
     */
    void playTrack(int position) {
        if (playlist != null) {
            // The current index is set on the local playlist before it is handed to the service,
            // so the service receives the chosen position.
            playlist.setCurrentIndex(position);
        }
        AudioItem selected = (AudioItem) getListAdapter().getItem(position);
        if (selected != null) {

            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.preparePlaylist();
                // Auto-resume is turned off because this play request comes from the user.
                audioService.setAutoResume(false);
                Intent requestIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                requestIntent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", position);
                startService(requestIntent);
                // Clearing the cached title view makes the next updateSeekBar call fetch the
                // now-playing text again.
                trackTitleView = null;
                // If the service is not bound yet, the same play Intent is used for the bind;
                // otherwise the seek bar is refreshed right away.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(requestIntent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    // Hands the loaded playlist to the service, keeping the track it is currently on
    static void syncServicePlaylist(Audio83676 activity, Playlist loaded) {
        // Nothing happens unless the service is bound and a loaded playlist was given.
        if (activity.audioService != null && loaded != null) {
            Playlist current = activity.audioService.getPlaylist();
            if (current != null) {
                // Playlist.sync is called before the playlists are compared.
                Playlist.sync();
                // When the service is already playing the activity's own playlist, no index
                // recovery is done and only the player state is copied below.
                if (!current.isIdenticalTo(activity.playlist)) {
                    // If the service is playing some other playlist, the loaded one is not handed
                    // over and the service keeps its list.
                    if (!current.isSamePlaylist(loaded)) {
                        return;
                    }
                    // The service's index is trusted only when it points at the item actually
                    // playing; otherwise the playing item is looked up in the loaded list, first
                    // by identity and then by URI.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), activity.audioService.getCurrentItem())) {
                        AudioItem playing = activity.audioService.getCurrentItem();
                        if (playing != null) {
                            index = loaded.indexOf(playing);
                            if (index == -1) {
                                index = loaded.indexOfUri(playing.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the loaded list's current index as
                    // it was.
                    if (loaded.isValidIndex(index)) {
                        loaded.setCurrentIndex(index);
                    }
                }
                loaded.setPlayerState(activity.audioService.getPlayerState());
            }
            // Reached also when the service had no playlist, in which case the loaded list is
            // handed over unchanged.
            activity.audioService.setPlaylist(loaded);
            activity.audioService.preparePlaylist();
        }
    }

    /**
     * Empty or null messages are dropped; the shared toast is created once with empty text and
     * then reused.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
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
     * Accepts only the three RingtoneManager types and throws IllegalArgumentException for any
     * other value.
     */
    private String ringtoneTypeName(int type) {
        String ringtoneName = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                ringtoneName = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException((new StringBuilder("Invalid type: ")).append(type).toString());
        }
        return ringtoneName;
    }

    /**
     * The view is looked up on first use and cached; if the layout has no such view, nothing is
     * shown.
     */
    private void setTotalTimeText(String timeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    /**
     * currentTimeView is package-visible because stopTimeBlink also toggles it directly.
     */
    final void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Requests a rebuild of the playlist from the track resource arrays. The builder here is not
     * given the track arrays; they go to the service as resource ids, and the built playlist is
     * handed over through Audio83676_PlaylistManager.setCurrentPlaylist.
     */
    final void expandPlaylist() {
        Intent load = new Intent("com.draralio.king.james.bible.free.Audio83676.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio83676_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist temp = expander
                .setFolder("Audio83676/playlist_513012_530702_83676")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName(this.getClass().getName())
                .build();
        // On success the service is asked to save after expanding and the refresh spinner is shown
        // until the result broadcast arrives.
        if (temp != null) {
            Audio83676_PlaylistManager.setCurrentPlaylist(temp);
            load.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83676_track_files);
            load.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83676_track_titles);
            load.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83676_track_descriptions);
            load.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83676_track_types);
            load.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83676_playlist.json");
            load.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(load);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            restoreListPosition(getListView());
        }
        return;
    }
    /**
     * The last title shown in the controls; it is saved as "StatusText" and restored in onCreate
     * so the title survives recreation.
     */
    String statusText;

    /**
     * Stores the title before looking up the view, so the text is kept even when the view does not
     * exist yet.
     */
    final void setTrackTitle(String title){
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Reads the stored mode name, defaulting to OFF. RepeatMode.valueOf never returns null and
     * throws for an unknown name, so the fallbacks below run only when the preferences object is
     * null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String prefsMode = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(prefsMode);
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else {
                if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();
                } else {
                    repeatMode = RepeatMode.OFF;
                }
            }
        }

        return repeatMode;
    }

    /**
     * Same lookup as getRepeatMode for "PLAYLIST_MODE", defaulting to SEQUENTIAL, with the same
     * fallback order.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String prefsMode = prefs.getString("PLAYLIST_MODE",
                    PlaylistMode.SEQUENTIAL.name());
            playlistMode = PlaylistMode.valueOf(prefsMode);
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    playlistMode = audioService.getPlaylistMode();
                } else {
                    playlistMode = PlaylistMode.SEQUENTIAL;
                }
            }
        }

        return playlistMode;
    }

    /**
     * Stores the first visible row and its pixel offset. For example, row 12 with its top 30
     * pixels above the list edge stores 12 and -30, which restoreListPosition passes back to
     * setSelectionFromTop.
     */
    private void saveListState() {
        int pos = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // With no rows laid out, the offset falls back to 0.
        int top = v == null ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putInt("listIndex", pos);
                editor.putInt("listTop", top);

                // Player state and current index are stored as well when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());

                }

                editor.commit();
            }
        }
    }

    /**
     * Checks only that the service's playlist is this one, not whether it is actually playing.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null) && (playlist != null)
                && (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Cancelling the blink leaves the time label visible.
     */
    static void stopTimeBlink(Audio83676 activity) {
        // Does nothing until the time label has been looked up at least once.
        if (activity.hideTimer != null && activity.currentTimeView != null) {
            activity.hideTimer.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true unless TelephonyManager reports phone type 0, which is PHONE_TYPE_NONE; if the
     * service is unavailable, it returns true.
     */
    private boolean isPhoneIdle() {
        boolean phoneIdle = true;
        TelephonyManager mgr = (TelephonyManager) getSystemService("phone");
        if (mgr != null) {
            phoneIdle = mgr.getPhoneType() != 0;
        }

        return phoneIdle;
    }

    /**
     * Builds a plain-text SEND Intent. The text comes from the service's now-playing text when it
     * has a track, from the local playlist's current item when it does not, and otherwise from the
     * app title.
     */
    private Intent buildShareIntent() {
        Intent shareIntent;
        String shareText;

        shareIntent = null;
        shareText = "";

        if ((audioService != null) && (audioService.hasCurrentTrack())) {
            String trackTitle = audioService.getNowPlayingText();
            // The "no track" placeholder text is not worth sharing, so it is skipped.
            if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(this.getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, new Object[]{trackTitle});
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if ((currentItem != null) && currentItem.hasPublicUri()) {

                // A public URI is appended after a space, or used alone when there is no title
                // text.
                if (shareText.length() > 0)
                    shareText = (new StringBuilder(String.valueOf(shareText))).append(" ").toString();
                shareText = (new StringBuilder(String.valueOf(shareText))).append(currentItem.getUri()).toString();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            AudioItem currentItem = playlist.getCurrentItem();
            shareText = describeItem(currentItem);
        }
        // Any path that leaves the text empty falls back to "listening to" plus the app title.
        if (shareText.length() == 0) {
            String actionBarTitle = ActivityHelper.getAppTitle(this, themeId);
            shareText = getString(R.string.listening_to, new Object[] {
                    actionBarTitle
            });
        }
        shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", shareText);

        return shareIntent;
    }

    /**
     * If the refresh item exists, the spinner is shown at once; otherwise the flag asks
     * onCreateOptionsMenu to show it when the item is created.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showRefreshProgress = false;
        } else {
            showRefreshProgress = true;
        }
    }

    /**
     * Zeroes both the seek bar and the current-time label, for example when a new track starts.
     */
    static void resetProgress(Audio83676 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTimeText("0:00");
    }

    /**
     * Clears the flag as well, so a menu rebuilt later does not bring the spinner back.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        showRefreshProgress = false;
    }

    /**
     * Looks the seek bar up again on every call, because onStop clears the cached reference. The
     * bar is disabled unless the bound service is playing this playlist; otherwise it takes its
     * range, position and time labels from the service.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService == null) || (!isPlayingPlaylist())) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    int duration = audioService.getDuration();
                    // The maximum is the track duration itself, so progress is measured in the
                    // same units as getCurrentPosition.
                    seekBar.setMax(duration);
                    if (trackTitleView == null) {
                        String trackTitle = audioService.getNowPlayingText();
                        setTrackTitle(trackTitle);
                    }

                    int currentPos = audioService.getCurrentPosition();
                    // -1 from the service means no position is known, so the bar and label are
                    // reset to zero.
                    if (currentPos != -1) {
                        seekBar.setProgress(currentPos);
                        String label = TimeFormat.format(currentPos);
                        setCurrentTimeText(label);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int totalDur = audioService.getDuration();
                    if (totalDur != -1) {
                        String label = TimeFormat.format(totalDur);
                        setTotalTimeText(label);
                    } else {
                        setTotalTimeText("0:00");
                    }
                    // Each call schedules at most one progress update one second later, and only
                    // while the service is playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is installed on every call, which replaces the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekProgressListener(this));

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * The Intent carries only the file name; the playlist itself is handed over through
     * Audio83676_PlaylistManager.setCurrentPlaylist before the SAVE request starts.
     */
    final void savePlaylist() {
        Intent save = new Intent("com.draralio.king.james.bible.free.Audio83676.PlaylistManager.action.SAVE", null, this, Audio83676_PlaylistManager.class);
        save.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83676_playlist.json");
        Audio83676_PlaylistManager.setCurrentPlaylist(playlist);
        startService(save);
    }

    static void startTimeBlink(Audio83676 activity) {
        if (activity.hideTimer != null) {
            activity.hideTimer.start();
        }
    }

    /**
     * Redraws both indicators from the stored modes, not from the playlist or service.
     */
    static void updateModeIndicators(Audio83676 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper.checkActivity runs before the default back handling.
        LifecycleHelper.checkActivity(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            // Play hands the local playlist to the service and starts at its current index, or 0
            // without a playlist, with player type 0.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.preparePlaylist();
                    Intent requestIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackNumber = playlist != null ? playlist.getCurrentIndex() : 0;
                    requestIntent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", trackNumber);
                    requestIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                    startService(requestIntent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (viewId == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between the two modes based on the stored mode.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Each tap moves to the next repeat mode: OFF to ONE_TRACK, ONE_TRACK to
                // ALL_TRACKS, ALL_TRACKS to OFF.
                RepeatMode currentMode = getRepeatMode();
                switch (currentMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The item id holds the list row position that onCreateContextMenu stored, and listOffset
     * turns it into a playlist index; -1 is passed straight to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        int position = item.getItemId();
        if (position != -1) {
            int adjusted = position + listOffset;
            // Group ids pick the action.
            switch (item.getGroupId()) {
                default:
                    // Any unknown group returns the superclass result directly; every listed group
                    // reports the selection as handled.
                    return super.onContextItemSelected(item);

                case 14:
                    playTrack(adjusted);
                    break;

                case 15:
                    playTrack(adjusted);
                    break;

                case 16:
                    // Pause and stop apply only when the selected row is the track the service is
                    // currently on in this playlist.
                    if ((audioService != null)
                            && (playlist != null)
                            && ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(adjusted)))) {
                        audioService.preparePlaylist();
                        audioService.setAutoResume(false);
                        Intent requestIntent = new Intent(
                                audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(requestIntent);
                    }
                    break;

                case 17:
                    if ((audioService != null)
                            && (playlist != null)
                            && ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(adjusted)))) {
                        audioService.preparePlaylist();
                        audioService.setAutoResume(false);
                        Intent requestIntent = new Intent(
                                audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(requestIntent);
                    }
                    break;

                case 1:
                    // Each sound entry acts only while its enabled flag is still set; setRingtone
                    // does the storage, playlist and stream checks.
                    if (ringtoneEnabled) {
                        setRingtone(adjusted, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        setRingtone(adjusted, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        setRingtone(adjusted, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    // Shares the selected row rather than the playing track, using describeItem
                    // for the text.
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem selected = playlist.getItem(adjusted);
                            if (selected != null) {
                                String shareText = describeItem(selected);
                                if (shareText.length() == 0) {
                                    String actionBarTitle = ActivityHelper.getAppTitle(this, themeId);
                                    shareText = getString(
                                            R.string.listening_to,
                                            new Object[]{
                                                    actionBarTitle
                                            });
                                }
                                shareIntent = new Intent(
                                        "android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT",
                                        shareText);
                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                case 6:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(adjusted);
                        if (selected != null) {
                            // The result of isLiveStream is discarded. Whether the item is live is
                            // checked again when dialog 3 is prepared.
                            selected.getType().isLiveStream();
                            // pendingItem must be set before showDialog(3), because
                            // onPrepareDialog reads it to start the lookup.
                            pendingItem = selected;
                            showDialog(3);
                        }
                    }
                    break;

                case 11:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(adjusted);
                        if (selected != null) {
                            // Downloads are requested only for cacheable, non-live items. The
                            // bound cache service is used directly when available; otherwise a
                            // DOWNLOAD Intent carries the URI and the autoplay choice, which is
                            // true for group 11 and false for group 12.
                            boolean requestCache = selected.isCacheable()
                                    && (!selected.getType().isLiveStream());
                            if (requestCache) {
                                if (cacheService != null) {
                                    cacheService.queueDownload(selected.getUri(),
                                            false, true);
                                } else {
                                    Intent requestIntent = new Intent(
                                            "com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    requestIntent
                                            .putExtra(
                                                    "com.draralio.king.james.bible.free.extra.FROM_URI",
                                                    selected.getUri());
                                    requestIntent
                                            .putExtra(
                                                    "com.draralio.king.james.bible.free.extra.AUTOPLAY",
                                                    true);
                                    startService(requestIntent);
                                }
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(adjusted);
                        if (selected != null) {
                            boolean requestCache = selected.isCacheable()
                                    && (!selected.getType().isLiveStream());
                            if (requestCache) {
                                if (cacheService != null) {
                                    cacheService.queueDownload(selected.getUri(),
                                            false, false);
                                } else {
                                    Intent requestIntent = new Intent(
                                            "com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    requestIntent
                                            .putExtra(
                                                    "com.draralio.king.james.bible.free.extra.FROM_URI",
                                                    selected.getUri());
                                    requestIntent
                                            .putExtra(
                                                    "com.draralio.king.james.bible.free.extra.AUTOPLAY",
                                                    false);
                                    startService(requestIntent);
                                }
                            }
                        }
                    }
                    break;

                case 19:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(adjusted);
                        if (selected != null) {
                            // Delete uses the bound cache service if there is one, or else a
                            // DELETE Intent with the URI.
                            if (cacheService != null) {
                                cacheService.deleteAudio(selected.getUri());
                            } else {
                                Intent requestIntent = new Intent(
                                        "com.draralio.king.james.bible.free.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                requestIntent
                                        .putExtra(
                                                "com.draralio.king.james.bible.free.extra.FROM_URI",
                                                selected.getUri());
                                startService(requestIntent);
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling a download needs a bound cache service; without one the selection
                    // does nothing.
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem selected = playlist.getItem(adjusted);
                        if (selected != null) {
                            cacheService.cancelDownload(selected.getUri());
                        }
                    }
                    break;

                case 18:
                    // If the row is the current track of the playing playlist, playback is rewound
                    // to 0 as well; in both cases the cached size for the item is set to 0 and the
                    // list is redrawn.
                    if (audioService != null) {
                        int stopped = 0;
                        if (playlist != null) {
                            if ((playlist.isSamePlaylist(audioService.getPlaylist()))
                                    && (playlist.isCurrentIndex(adjusted))) {
                                audioService.preparePlaylist();
                                audioService.setAutoResume(false);
                                audioService.seekTo(0);
                                if (cacheService != null) {
                                    cacheService.setSize(
                                            playlist.getItemUri(adjusted), 0);
                                }
                                stopped = 1;
                            } else if (cacheService != null) {
                                cacheService.setSize(
                                        playlist.getItemUri(adjusted), 0);
                                stopped = 1;
                            }
                            if (stopped != 0) {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedState) {
        // The layout must be set first, because the stub and control lookups below depend on it.
        super.onCreate(savedState);
        setContentView(R.layout.audio_list);
        // The music controls are inflated from a stub into the layout; if inflating yields
        // nothing, the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // An inflated id of View.NO_ID keeps the stub layout's own id on the inflated
            // view.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);

                // A failing colour parse throws IllegalArgumentException, which is caught so the
                // title keeps its default colour.
                if (titleView != null)
                    try {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ignored) {
                        //ignored
                    }
            }
        }
        // Each control is wired only if the layout contains it, so layouts without some controls
        // still work.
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
        if (themeId == -1) {
            themeId = ActivityHelper.getThemeIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean backNav = sMenuFactory.shouldUseHomeAsUp(this, "classic");
            ActivityHelper.applyActionBarStyle(actionBar, false, backNav);
            ActivityHelper.setupActionBar(this, actionBar, themeId);
        }
        ListView listView = getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        View frostView = findViewById(R.id.background_frosting);
        if (frostView != null) {
            frostView.setBackgroundColor(2134061875);
        }
        boolean listRestored = false;
        // Restores the dialog and refresh state that onSaveInstanceState wrote under the same
        // keys.
        if (savedState != null) {
            showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
            lastHtml = savedState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedState.getParcelable("GettingTrackInfo");
            // True when a lookup was in progress or the info dialog was showing; either one forces
            // a maximum age of 0 below.
            listRestored = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedState.getString("TrackInfoTitle");
            trackInfoAlbum = savedState.getString("TrackInfoAlbum");
            trackInfoArtist = savedState.getString("TrackInfoArtist");
            trackInfoYear = savedState.getString("TrackInfoYear");
            trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedState.getString("TrackInfoDescription");
            trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
            statusText = savedState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            showRefreshProgress = savedState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }
        needsRefresh = false;
        // If the manager is still loading or expanding, no new request is sent. On a fresh start
        // the expandability flags are worked out here, and the spinner is shown if an expansion is
        // running.
        if (Audio83676_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio83676_track_types, R.array.Audio83676_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio83676_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio83676_track_types, R.array.Audio83676_track_files);
            // Expandable playlists are loaded from the saved JSON file, accepting a file up to
            // 86400000 milliseconds old unless listRestored or showingTrackInfo forces 0.
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = (showingTrackInfo || listRestored) ? 0 : 86400000L;
                loadPlaylist(maxAge);
            } else {
                // Playlists that cannot be expanded are built straight from the resource arrays
                // and attached at once, with no service round trip.
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander
                        .setFolder("Audio83676/playlist_513012_530702_83676")
                        .setTracks(this, R.array.Audio83676_track_files, R.array.Audio83676_track_titles,
                                R.array.Audio83676_track_descriptions, R.array.Audio83676_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityClassName(this.getClass().getName())
                        .build();

                restoreListPosition(listView);
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this screen.
        setVolumeControlStream(3);
        LinearLayout contentView = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.showBanner(this, contentView);
        LifecycleHelper.onActivityCreated(this);
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int actualIndex = info.position + listOffset;

        // Rows outside the playlist get no entries at all.
        if ((playlist != null) && (playlist.isValidIndex(actualIndex))) {
            AudioItem selected = playlist.getItem(actualIndex);
            if (selected != null) {
                String trackTitle = selected.getTitle();
                menu.setHeaderTitle(trackTitle);
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is offered only when isPhoneIdle is true; the other sound entries
            // depend only on their flags.
            if (ringtoneEnabled && isPhoneIdle()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case ActivityHelper.DIALOG_ABOUT:
                dialog = AboutDialogs.createAboutDialog(this);
                break;

            // Dialog 3 is an indeterminate spinner shown while track info is fetched; cancelling
            // it goes to CancelLoadListener2.
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelLoadListener2(this));
                break;

            case 2:
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = (new AlertDialog.Builder(this))
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new OkClickListener2(this))
                        .setOnCancelListener(new CancelDismissListener2(this))
                        .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, optionsMenu);
        if (shuffleEnabled) {
            MenuItem shareMenuItem = optionsMenu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    actionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            optionsMenu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, optionsMenu);
        if (needRefreshAction) {
            refreshMenuItem = optionsMenu.findItem(R.id.refresh);
            // Applies a spinner request made before this menu existed.
            if (showRefreshProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            optionsMenu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(optionsMenu);
    }

    @Override
    protected void onDestroy() {
        // LifecycleHelper is told before the superclass tears the activity down.
        LifecycleHelper.onActivityDestroyed(this);
        super.onDestroy();

        // A running lookup is cancelled with interruption so its result does not arrive after the
        // activity is gone.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        // Album art drawables are detached so the view no longer holds their images.
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indexes are ignored, which can only happen if listOffset is negative.
        int actualIndex = position + listOffset;
        if (actualIndex >= 0) {
            playTrack(actualIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = false;
        switch (menuItem.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding so restoreListPosition can put the
                // list back afterwards.
                saveListState();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                Intent intent = buildShareIntent();
                startActivity(intent);
                result = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                result = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                result =false;
                break;
            case R.id.repeat_mode_off:
                // Repeat entries do nothing without a local playlist and then fall through to the
                // other handlers.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result =true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                // Scrolls to the service's current track only when it is playing this playlist;
                // otherwise a "no current track" toast is shown.
                if (playlist != null) {
                    AudioService currentService = audioService;
                    if ((currentService != null) && playlist.isSamePlaylist(currentService.getPlaylist()) && currentService.hasCurrentTrack()) {
                        // The service's playlist index is converted back to a list row by
                        // subtracting listOffset.
                        getListView().setSelection(currentService.getPlaylist().getCurrentIndex() - listOffset);
                        result = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            default:
                result = false;
                break;
        }

        return result || ActivityHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onActivityPaused(this);
        super.onPause();
        // The list position is saved on every pause so it survives the process being killed.
        saveListState();
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 shows the stored track info; dialog 3 starts the matching lookup for
        // pendingItem.
        if (id == 2) {
            // Dialog 2 is filled from the trackInfo* fields. Each field that is null or empty
            // hides its heading, divider and text instead of showing a blank row.
            if ((showingTrackInfo) && (trackInfoView != null)) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistBar = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistBar != null) {
                        artistBar.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistBar != null) {
                        artistBar.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumBar = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumBar != null) {
                        albumBar.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumBar != null) {
                        albumBar.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearBar = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearBar != null) {
                        yearBar.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearBar != null) {
                        yearBar.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastBar = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastBar != null) {
                        shoutcastBar.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastBar != null) {
                        shoutcastBar.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionBar = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionBar != null) {
                        descriptionBar.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted rather than run directly, so it happens on a later
                        // turn of the UI loop after the new text is set.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionTask23(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionBar != null) {
                        descriptionBar.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Live streams fetch stream metadata only when hasNewHtml reports the URI as new;
            // otherwise the result is shown at once with empty metadata.
            AudioItem track = pendingItem;
            if (track != null) {
                if (track.getType().isLiveStream()) {
                    boolean isNewItem = hasNewHtml(track.getUri());
                    if (isNewItem) {
                        pendingItem = track;
                        PlayerTrackListener2 listener = new PlayerTrackListener2(this, track);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        pendingTask = task;
                        task.execute(new String[]{
                                track.getUri()
                        });
                    } else {
                        StreamMetadata meta = StreamMetadata.empty();
                        showMetadata(track, meta);
                    }
                } else {
                    // Non-live items use one of two readers: assets are opened through the asset
                    // manager, and everything else is read from its URI by StreamInfoTask.
                    pendingItem = track;
                    PlaylistLoadCallback2 callback = new PlaylistLoadCallback2(this, track);
                    boolean isLocalTrack = track.isAsset();
                    if (isLocalTrack) {
                        AssetInfoTask fetcher = new AssetInfoTask(callback);
                        pendingTask = fetcher;
                        try {
                            String path = track.getUri();
                            // The asset path is the playlist folder plus the item URI, for example
                            // folder "Audio83676/playlist_513012_530702_83676" and URI "a.mp3"
                            // give "Audio83676/playlist_513012_530702_83676/a.mp3"; an empty
                            // folder leaves the URI alone.
                            String folder = playlist != null ? playlist.getFolder() : "Audio83676/playlist_513012_530702_83676";
                            if ((folder != null) && (!"".equals(folder))) {
                                path = (new StringBuilder(String.valueOf(folder))).append("/").append(path).toString();
                            }
                            AssetFileDescriptor fd = getAssets().openFd(path);
                            fetcher.execute(new AssetFileDescriptor[]{
                                    fd
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackReadyTask2(this, track));
                            }
                        }
                    } else {
                        StreamInfoTask fetcher = new StreamInfoTask(callback);
                        pendingTask = fetcher;
                        String contentUri = track.getUri();
                        fetcher.execute(new String[] {
                                contentUri
                        });
                    }
                }
            } else if (uiHandler != null) {
                uiHandler.post(new TrackInfoErrorToast2(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Ticks the shuffle and repeat submenu entries that match the stored modes each time the
        // menu is shown.
        MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
        if (modeItem != null) {
            SubMenu subMenu = modeItem.getSubMenu();
            if (subMenu != null) {
                PlaylistMode mode = getPlaylistMode();
                int toCheck = mode != PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_on : R.id.shuffle_mode_off;

                MenuItem item = subMenu.findItem(toCheck);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }


        modeItem = menu.findItem(R.id.repeat_mode);
        if (modeItem != null) {
            SubMenu subMenu = modeItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                int selectedIndex;
                // Any repeat mode not listed falls back to ticking "off".
                switch (mode) {
                    default:
                        selectedIndex = R.id.repeat_mode_off;
                        break;
                    case OFF:
                        selectedIndex = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        selectedIndex = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        selectedIndex = R.id.repeat_mode_all;
                        break;
                }

                MenuItem item = subMenu.findItem(selectedIndex);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed. After detachAll, the saved status decides the
        // action: EXPANDED runs the expansion again, SAVED reloads the file with a maximum age of
        // 86400000 ms, and other statuses do nothing.
        if (playlistExpandable) {
            LifecycleHelper.detachAll();
            PlaylistStatus status = Audio83676_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(0x5265c00L);
            }
        }
        return;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is only kept here; onResume applies it.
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
        // Marks that the activity is being recreated for a configuration change; onPause resets
        // it.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Scroll position of the track-info text, saved from the dialog's scroll view and restored in
     * onCreate.
     */
    int trackInfoScrollY;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is stored under "listState", which onRestoreInstanceState reads back; the
        // other keys are read in onCreate.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is captured only while the info dialog is showing and its view
        // exists.
        if (showingTrackInfo && (trackInfoView != null)) {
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
        outState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onActivityStarted(this);
        // The theme and stream type are applied again on each start, so changes made elsewhere
        // take effect on return.
        ActivityHelper.applyTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getStreamType(this);
        // bindRequested prevents a second bind while the first connection is still pending;
        // playTrack checks the same flag.
        if ((!serviceBound) && (!bindRequested)) {
            bindRequested = true;
            Intent bind_Intent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, this, AudioService.class);
            bind_Intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);

            bindService(bind_Intent, audioConnection, Context.BIND_AUTO_CREATE);

        }
        // Service state, now-playing text, position, track changes and errors all arrive through
        // this one receiver.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new Audio83676$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Audio83676$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.Audio83676.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83676.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83676.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83676.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83676.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Audio83676$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // The cache service is bound with auto-create, so binding starts it if needed.
        if (!serviceStarting) {
            bindService(new Intent(this, AudioCacheService.class), managerConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver takes the activity through its field rather than through its
            // constructor.
            audioCacheServiceReceiver = new Audio83676$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, filter);
        }
        // If the audio connection has not completed yet, audioService is still null here and the
        // seek bar is left disabled until the connection arrives.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if (playlistExpandable && !Audio83676_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        // Unbinding also clears bindRequested so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (serviceStarting) {
            unbindService(managerConnection);
            serviceStarting = false;
        }
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        // Cached views are dropped so updateSeekBar and setTrackTitle look them up again, and the
        // title is fetched anew after the restart.
        trackTitleView = null;
        seekBar = null;
        // Hiding the spinner also clears showRefreshProgress, so a later save does not record a
        // pending spinner.
        hideRefreshProgress();
        LifecycleHelper.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
