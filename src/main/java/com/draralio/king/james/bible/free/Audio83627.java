/*
 * Shows this app's playlist of audio tracks in a list and drives playback through a bound
 * AudioService, which receives play, pause, stop and skip requests as intents. Track data comes
 * from Audio83627_PlaylistManager in one of two ways: it loads, expands and saves the playlist as
 * a JSON file and reports back by broadcast, or, when the playlist is not expandable, onCreate
 * builds it directly from resource arrays. The activity keeps its own playlist field, and
 * isPlayingPlaylist compares it with the service's playlist to decide whether controls act on the
 * service or only move the local selection. Shuffle and repeat modes are written to a shared
 * preferences file and read back by getPlaylistMode and getRepeatMode. onStart binds the services
 * and registers four broadcast receivers, and onStop undoes each step; each step is guarded by a
 * field so it happens at most once per start.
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
 * The activity is also the click listener for the transport buttons and the shuffle and repeat
 * boxes; onClick routes on the view id.
 */
public class Audio83627 extends SherlockListActivity implements View.OnClickListener {

    /**
     * A string resource id, not a type constant; setRingtone shows it as the toast text when a
     * ringtone is requested on a device without telephony.
     */
    private static final int RINGTONE_WIFI_ONLY = R.string.unable_to_set_ringtone_on_wifi;

    // Context menu groups
    private static final int MENU_RINGTONE = 1;
    /**
     * Each context menu item carries one of these group ids, and its item id is the clicked
     * adapter position. onCreateContextMenu here adds items only for the ringtone, notification,
     * alarm, share and track info groups, and onContextItemSelected handles all of the groups.
     */
    private static final int MENU_NOTIFICATION = 2;
    private static final int MENU_ALARM = 3;
    private static final int MENU_SHARE = 4;
    private static final int MENU_TRACK_INFO = 6;
    private static final int MENU_QUEUE_DOWNLOAD = 11;
    private static final int MENU_BACKGROUND_DOWNLOAD = 12;
    private static final int MENU_REMOVE_DOWNLOAD = 13;
    private static final int MENU_PLAY = 14;
    private static final int MENU_RESUME = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_SEEK_TO_START = 18;
    private static final int MENU_DELETE = 19;
    /**
     * These three reuse the RingtoneManager type values so they can go straight into the
     * SetRingtoneService intent, and they serve as case labels in ringtoneTypeName, so they must
     * stay distinct compile-time constants.
     */
    private static final int RINGTONE = RingtoneManager.TYPE_RINGTONE;
    private static final int NOTIFICATION = RingtoneManager.TYPE_NOTIFICATION;
    private static final int ALARM = RingtoneManager.TYPE_ALARM;

    // About dialog
    private static final int DIALOG_ABOUT = 0;
    // Track information dialog
    private static final int DIALOG_TRACK_INFO = 2;
    // Shown while the track information is being fetched
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

    /**
     * Keys under which onSaveInstanceState stores track info state and onCreate reads it back.
     * This key holds the pending AudioItem as a Parcelable, not a flag.
     */
    private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATE_LAST_BAD_7_HTML = "LastBad7Html";
    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

    /**
     * Keys for refresh-spinner and playlist flags, saved so a recreated activity keeps showing the
     * spinner and the refresh action it had before.
     */
    private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    /**
     * Key for the last title passed to setTrackTitle; onCreate puts it back into the title view
     * before the service reconnects.
     */
    private static final String STATUS_TEXT = "StatusText";

    private static boolean sFirstRun = true;

    /**
     * A single static instance, consulted in onCreate with the "classic" argument to decide
     * whether the action bar shows home-as-up.
     */
    private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();

    /**
     * Registered in onStart for the playlist manager broadcasts and unregistered and nulled in
     * onStop; a null value means it is not registered.
     */
    private Audio83627$PlaylistManagerReceiver playlistReceiver;

    /**
     * A running task that onStop cancels with interruption and clears.
     */
    private Audio83627CacheRefreshTask metadataLoader;

    /**
     * Inflated once in onCreateDialog for DIALOG_TRACK_INFO. onPrepareDialog fills it in, and
     * onSaveInstanceState reads its ScrollView offset.
     */
    private View trackInfoView;

    /**
     * Vertical scroll offset of the track info dialog. It is saved only while the dialog is
     * showing, restored in onCreate with 0 as the default, and reset to 0 by updateTrackViews.
     */
    int trackInfoScrollY;

    /**
     * Texts for the track info dialog. setTrackInfo fills them, onSaveInstanceState and onCreate
     * carry them across recreation, and onPrepareDialog hides each section whose text is null or
     * empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The item whose track info is being fetched. MENU_TRACK_INFO sets it before the progress
     * dialog is shown, and onPrepareDialog reads it to start the fetch. scheduleTrackInfo,
     * onDestroy and a failed asset open clear it; while it is set it is saved in the instance
     * state.
     */
    AudioItem pendingItem;

    /**
     * The fetch task currently running for the info dialog; onDestroy cancels it.
     */
    TrackInfoTask infoTask;

    /**
     * Declared volatile so that a write on one thread is seen by reads on another. isNewHtml
     * compares against it, and it is saved under STATE_LAST_BAD_7_HTML.
     */
    volatile String lastHtml;

    /**
     * Set in onCreate from Playlist.isExpandable on the track type and file arrays. It decides
     * whether onStop saves the playlist and whether onRestart reloads it.
     */
    private boolean playlistExpandable;

    /**
     * When true, bindListAdapter may start track 0 once both the playlist and the service exist;
     * it is cleared there and in onCreate.
     */
    boolean pendingAutoPlay;

    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean configRetained;

    /**
     * ListView scroll state carried from onRestoreInstanceState to onResume, where it is applied
     * once and then cleared.
     */
    private Parcelable listState;

    /**
     * The action bar refresh item. It is non-null only when onCreateOptionsMenu kept it because
     * needRefreshAction was set; the spinner methods swap its action view.
     */
    private MenuItem refreshMenuItem;

    /**
     * Records a spinner request made before the options menu existed, so onCreateOptionsMenu can
     * replay it.
     */
    private boolean progressPending;

    /**
     * Whether the options menu keeps the refresh item. onCreate sets it for expandable playlists,
     * and it is saved across recreation.
     */
    private boolean needRefreshAction;

    boolean showingTrackInfo;

    /**
     * Added to adapter positions to get playlist indices in list clicks and context menus, and
     * subtracted when jumping to the service's current track.
     */
    private int listOffset;

    /**
     * The activity's own playlist. It may be a different object from audioService.getPlaylist();
     * playTrack, the play button and updateServicePlaylist pass it to the service.
     */
    Playlist playlist;

    PlaylistLoader playlistFetch;

    /**
     * These views are looked up lazily with findViewById and cached. onStop nulls seekBar and the
     * title view so that they are looked up again.
     */
    SeekBar seekBar;

    TextView timeCurrentView;

    private TextView timeTotalView;

    private TextView trackTitleView;

    private ImageView albumArtView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    /**
     * The last title set through setTrackTitle, saved under STATUS_TEXT.
     */
    String statusText;

    /**
     * Checked for null before each use. onDestroy drops it.
     */
    AudioService audioService;

    private Audio83627$AudioServiceReceiver audioServiceReceiver;

    boolean extraFlag;

    /**
     * When non-null, cache operations call it directly; otherwise the context menu sends intents
     * to AudioCacheService instead.
     */
    AudioCacheService cacheService;

    private Audio83627$SetRingtoneReceiver ringtoneReceiver;

    /**
     * -1 until onCreate asks ActivityHelper for the current theme index; it is passed on to action
     * bar setup and to app title lookups.
     */
    int themeIndex = -1;

    /**
     * Reread from PodcastPreferences on every onStart.
     */
    private StreamType playbackType = StreamType.STREAM;

    /**
     * Created by showToast on first use and then reused, so each new message replaces the text of
     * the same Toast instead of creating another.
     */
    private Toast toast = null;

    /**
     * serviceBound is true while AudioService is bound. bindRequested stops onStart and playTrack
     * from calling bindService again before the connection arrives. onStop resets both flags
     * together.
     */
    boolean serviceBound = false;

    private boolean bindRequested = false;

    /**
     * Per-feature switches. The context menu adds an entry, and onContextItemSelected acts, only
     * while the matching flag is true.
     */
    private boolean ringtoneEnabled = true;

    private boolean notificationEnabled = true;

    private boolean alarmEnabled = true;

    private boolean shareEnabled = true;

    private boolean shareMenuEnabled = true;

    boolean pendingReset = false;

    /**
     * Created with the activity, so it posts to the thread that constructed it. Track info results
     * and error toasts are posted through it.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation recorded at the end of onCreate, -1 if no display was returned.
     */
    private int rotation = -1;

    /**
     * Connection used for AudioService, both in onStart and when playTrack has to bind.
     */
    private ServiceConnection serviceConnection = new Audio83627PlaybackConnection(this);

    /**
     * Connection for AudioCacheService. onStart binds it while extraFlag is false, and onStop
     * unbinds it and clears the flag when extraFlag is true.
     */
    private ServiceConnection unusedConnection = new Audio83627CacheConnection(this);
    private Audio83627$AudioCacheServiceReceiver audioCacheServiceReceiver;

    // Blinks the current time while playback is paused
    ProgressTicker loadingIndicator = new ProgressTicker(new Audio83627BlinkTask(this));

    /**
     * Posted on the seek bar with a 1000 ms delay by updateSeekBar while the service is playing.
     */
    Runnable positionUpdater = new Audio83627ProgressUpdater(this);

    /**
     * Builds the share and now-playing text for one item. With a title, any of artist, album and
     * year that are non-empty follow it in parentheses, joined by commas; a public URI comes after
     * a space. For example, title "Psalm 23", artist "A", no album and year "1611" give "Psalm 23
     * (A, 1611)". With no title the URI alone is used. The result is always wrapped by the
     * listening_to string resource, even when the subtitle is empty.
     */
    private String buildNowPlayingText(AudioItem item) {
        String subtitle = "";
        if (item != null) {
            subtitle = item.getTitle();
            if (subtitle == null || subtitle.length() == 0) {
                subtitle = item.getUri();
                if (subtitle == null || subtitle.length() == 0) {
                    subtitle = "";
                } else {
                    subtitle = item.getUri();
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean artistDefined = artist != null && artist.length() > 0;
                boolean albumDefined = album != null && album.length() > 0;
                boolean yearDefined = year != null && year.length() > 0;
                // The parenthesised part is added only when at least one of the three fields is
                // non-empty, so a bare title stays without "()".
                if (artistDefined || albumDefined || yearDefined) {
                    subtitle += " (";
                    if (artistDefined) {
                        subtitle += artist;
                        if (albumDefined) {
                            subtitle += ", " + album;
                        }
                        if (yearDefined) {
                            subtitle += ", " + year;
                        }
                    } else if (albumDefined) {
                        subtitle += album;
                        if (yearDefined) {
                            subtitle += ", " + year;
                        }
                    } else /* (yearDefined) */ {
                        subtitle += year;
                    }
                    subtitle += ")";
                }
                // Appended only for items that report a public URI, so local asset names never
                // appear in shared text.
                if (item.hasPublicUri()) {
                    if (subtitle.length() > 0) {
                        subtitle += " ";
                    }
                    subtitle += item.getUri();
                }
            }
        }
        String result = getString(R.string.listening_to, subtitle);
        return result;
    }

    /**
     * Runs its checks in a fixed order: storage mounted, playlist present, valid index, not a live
     * stream, and telephony when the type is a ringtone. The first failed check shows a long toast
     * and returns. Only when all pass does it hand the item, the playlist folder and the type to
     * SetRingtoneService, which reports back through the RINGTONE_SET and ERROR broadcasts
     * registered in onStart.
     */
    private void setRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            String toastText = getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(type));
            Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (item.getType().isLiveStream()) {
            String toastText = getString(R.string.unable_to_set_live_stream,
                    ringtoneTypeName(type));
            Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
            return;
        }
        // Only the ringtone type needs telephony, so notification and alarm sounds can still be
        // set on devices without it.
        if ((!isPhoneDevice()) && (RINGTONE == type)) {
            Toast.makeText(this, RINGTONE_WIFI_ONLY, Toast.LENGTH_LONG).show();
            return;
        }
        Intent setRingtone = new Intent(this, SetRingtoneService.class);
        setRingtone.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
        setRingtone.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER",
                playlist.getFolder());
        setRingtone.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", type);
        startService(setRingtone);
    }

    /**
     * Asks Audio83627_PlaylistManager to read the playlist from the JSON file, passing maxAge in
     * milliseconds. The result arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
     * to playlistReceiver, not as a return value. onCreate passes 86400000 (24 hours) or 0.
     */
    private void loadPlaylist(long maxAge) {
        String filename = "Audio83627_playlist.json";

        Intent load = new Intent("com.draralio.king.james.bible.free.Audio83627.PlaylistManager.action.LOAD",
                null, this, Audio83627_PlaylistManager.class);
        load.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
        load.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(load);
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, so the list keeps
     * its adapter. It then restores the scroll position that savePlaylistState wrote and handles a
     * pending autoplay. Does nothing when listView is null.
     */
    void bindListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83627));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences ps = getPreferences(MODE_PRIVATE);
            if (ps != null) {
                // Reads the first visible index and its pixel top that savePlaylistState stored;
                // both default to 0, the top of the list.
                int index = ps.getInt("listIndex", 0);
                int top = ps.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Autoplay starts track 0 only if the service is stopped, or is paused on a different
            // playlist. For example, a service paused on this same playlist is left alone. The
            // flag is cleared only inside this branch, so it waits until both the playlist and the
            // service exist.
            if (pendingAutoPlay && (playlist != null) && (audioService != null)) {
                boolean current = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean shouldPlay = audioService.isStopped()
                        || (audioService.isPaused() && !current);
                if (shouldPlay) {
                    playTrack(0);
                }
                pendingAutoPlay = false;
            }
        }
    }

    // Fills the track information fields from the stream metadata.
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // StreamMetadata.empty() is compared by identity, and it counts as no metadata just like
        // null. Then only the item title is shown and the stream status section is emptied.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            // When the stream reports a song, it goes two line separators below the item title.
            // For example, "Station" and "Song" give "Station", a blank line, then "Song".
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Builds the stream status text: a nonzero status reads as online, then
            // current/unique, peak and max listeners and the bitrate, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied here, so onPrepareDialog hides those three
        // sections for any item filled in by this method.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the running task and the pending item before posting, so a later onSaveInstanceState
     * no longer stores an item and a recreated activity will not start the fetch again. The result
     * is then delivered on the handler's thread through Audio83627TrackLoadedRunnable.
     */
    void scheduleTrackInfo(AudioItem item, StreamMetadata metadata) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Audio83627TrackLoadedRunnable(this, item, metadata));
        }
    }

    /**
     * Any mode other than SHUFFLE, including values outside the two cases, shows the "off" icon.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, updates the icon,
     * stores the mode name under PLAYLIST_MODE and shows the toast if it is not empty.
     * getPlaylistMode later reads that stored name back as the source of truth.
     */
    private void setPlaylistMode(PlaylistMode mode, String toast) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist p = (audioService != null) ? audioService.getPlaylist() : null;
        if (p != null) {
            p.setPlaylistMode(mode);
            // The service's list is reshuffled only when it does not hold the same tracks as the
            // activity's list, which was just shuffled above; with a null activity playlist it is
            // always reshuffled.
            if ((mode == PlaylistMode.SHUFFLE)
                    && ((playlist != null) ? (p.hasSameTracks(playlist) == false) : true)) {
                p.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        // Save shuffle mode in shared preferences
        SharedPreferences sp = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity",
                MODE_PRIVATE);
        // The shared preferences file named "…AudioActivity" holds both modes. commit writes
        // synchronously, so the new mode is stored before the toast appears.
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((toast != null) && (toast.length() > 0)) {
            showToast(toast);
        }
    }

    /**
     * Shows one of three repeat icons; values outside OFF, ONE_TRACK and ALL_TRACKS fall back to
     * the "off" icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        // Update icon to show actual repeat mode:
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on the service first and then on the activity's playlist, and persists it
     * under REPEAT_MODE in the same preferences file that getRepeatMode reads.
     */
    private void setRepeatMode(RepeatMode mode, String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        // Save repeat mode in shared preferences
        SharedPreferences sp = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity",
                MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((toast != null) && (toast.length() > 0)) {
            showToast(toast);
        }
    }

    /**
     * Exactly one of the two buttons is visible. Pause shows only while playing and while the
     * service plays this activity's playlist, so playback of another playlist still shows Play
     * here.
     */
    void updatePlayPauseButtons(boolean playing) {
        final boolean showPauseButton = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the given URI has already been downloaded to the cache.
    boolean isCached(String uri) {
        // Answers by checking whether the file exists at the cache service's path for the URI. It
        // is false whenever no cache service is bound or the URI is null or empty.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * True only for a non-null value that differs from lastHtml. A null argument gives false,
     * which leads onPrepareDialog to use empty metadata instead of fetching.
     */
    boolean isNewHtml(String html) {
        if ((html != null) && (!html.equals(lastHtml))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Makes listIndex current on the activity's playlist and hands that playlist to the service.
     * It then sends the play action with TRACK_INDEX, or binds first when the service is not yet
     * bound. The index is updated even when no service is present, but playback starts only if the
     * adapter has an item at that index and audioService is set.
     */
    void playTrack(int listIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(listIndex);
        }
        if (getListAdapter().getItem(listIndex) != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.preparePlaylist();
                audioService.setAutoResume(false);
                Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                serviceIntent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", listIndex);
                startService(serviceIntent);
                // Nulling the cached title view makes the next updateSeekBar fetch the service's
                // now-playing text again for the new track.
                trackTitleView = null;
                // When unbound, the same intent is used to bind. Otherwise the seek bar is
                // refreshed straight away because the connection callback will not run again.
                if (serviceBound == false) {
                    bindRequested = true;
                    bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    // Hands a freshly loaded playlist to the service, keeping the track that is playing.
    void updateServicePlaylist(Playlist newPlaylist) {
        // A non-null newPlaylist and a service are both required. If the service already plays
        // exactly the activity's playlist, index mapping is skipped. If it plays an unrelated
        // playlist, the method returns and the service keeps its list.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.sync();
                if (!current.isIdenticalTo(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's current index is kept when it still points at the playing
                    // item. Otherwise the playing item is searched in newPlaylist, first as an
                    // item and then by URI. For example, an item that was at index 3 and moved to
                    // 5 in the new list gives index 5.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem playingItem = audioService.getCurrentItem();
                        if (playingItem != null) {
                            index = newPlaylist.indexOf(playingItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(playingItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // Invalid results such as -1 leave newPlaylist's own current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's player state so the new list reflects whether playback is
                // playing or paused before the service takes it over.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.preparePlaylist();
        }
    }

    /**
     * Null or empty text shows nothing; otherwise the single reused Toast gets the new text and is
     * shown.
     */
    private void showToast(String toast) {
        if ((toast != null) && (toast.length() > 0)) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(toast);
                this.toast.show();
            }
        }
    }

    /**
     * Maps one of the three RingtoneManager types to its display name for toasts; any other value
     * throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        switch (type) {
            case RINGTONE: {
                return getString(R.string.ringtone);
            }
            case NOTIFICATION: {
                return getString(R.string.notification_sound);
            }
            case ALARM: {
                return getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
    }

    /**
     * The view is looked up once and cached; the text is silently dropped if the layout has no
     * such view.
     */
    private void setTimeTotal(String totalTime) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(totalTime);
        }
    }

    final void setTimeCurrent(String currentTime) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(currentTime);
        }
    }

    /**
     * Builds a playlist holding the folder and the stored modes, and publishes it through the
     * static setCurrentPlaylist. It then asks the manager service to expand it from the track
     * resource arrays and save it to the JSON file, and shows the spinner until a manager
     * broadcast arrives. If building fails, the existing playlist is rebound and no request is
     * sent.
     */
    final void expandPlaylist() {
        Intent phoneService = new Intent("com.draralio.king.james.bible.free.Audio83627.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio83627_PlaylistManager.class);

        Playlist pl = new PlaylistExpander(this).setFolder("Audio83627/playlist_513012_530702_83627")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName(getClass().getName())
                .build();
        if (pl != null) {
            Audio83627_PlaylistManager.setCurrentPlaylist(pl);
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
            return;
        }

        phoneService.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio83627_track_files);
        phoneService.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio83627_track_titles);
        phoneService.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio83627_track_descriptions);
        phoneService.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio83627_track_types);
        phoneService.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
                "Audio83627_playlist.json");
        phoneService.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);

        startService(phoneService);
        showRefreshSpinner();
    }

    /**
     * Stores the text in statusText before showing it, so the title survives recreation even when
     * the view is missing.
     */
    final void setTrackTitle(String currentTitle) {
        statusText = currentTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(currentTitle);
        }
    }

    /**
     * The stored name wins. Because a default of OFF is passed to getString, the playlist, service
     * and OFF fallbacks run only when no preferences object is returned. A stored name that is not
     * a RepeatMode constant makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences sp = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity",
                MODE_PRIVATE);
        if (sp != null) {
            String stored = sp.getString("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(stored);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same order as getRepeatMode: the stored name under PLAYLIST_MODE, with SEQUENTIAL as the
     * default; the other sources are used only without preferences.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences sp = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity",
                MODE_PRIVATE);
        if (sp != null) {
            String stored = sp.getString("PLAYLIST_MODE",
                    PlaylistMode.SEQUENTIAL.name());
            mode = PlaylistMode.valueOf(stored);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Records the first visible row and the pixel top of its view. For example, row 7 scrolled 24
     * px above the top gives listIndex 7 and listTop -24, which bindListAdapter restores with
     * setSelectionFromTop. These go to the activity's own preferences, not the shared mode file.
     * Player state and current track are added only when a playlist exists.
     */
    private void savePlaylistState() {
        int index = getListView().getFirstVisiblePosition();
        View beginningView = getListView().getChildAt(0);
        int offset = beginningView == null ? 0 : beginningView.getTop();
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (editor == null) {
            return;
        }
        editor.putInt("listIndex", index);
        editor.putInt("listTop", offset);
        if (playlist != null) {
            editor.putString("playerState", playlist.getPlayerState().name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
    }

    /**
     * False when either side is missing. Otherwise it defers to Playlist.isSamePlaylist, which
     * decides whether the service is playing this activity's playlist.
     */
    final boolean isPlayingPlaylist() {
        if ((audioService == null) || (playlist == null)) {
            return false;
        }
        Playlist p = audioService.getPlaylist();
        return playlist.isSamePlaylist(p);
    }

    // Only devices with telephony can set a ringtone.
    private boolean isPhoneDevice() {
        // A missing TelephonyManager counts as a phone, so only a reported PHONE_TYPE_NONE blocks
        // the ringtone option.
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Picks the share text in order. First comes the service's now-playing text, unless it equals
     * the no_track string, followed by a public URI. Next, with no service track, comes the
     * activity playlist's current item. If the text is still empty, "listening to" is used with
     * the app title.
     */
    private Intent buildShareIntent() {
        String subtitle = "";
        if ((audioService != null) && (audioService.hasCurrentTrack())) {
            String trackText = audioService.getNowPlayingText();
            if ((trackText != null) && (trackText.length() > 0)
                    && (!trackText.equals(getString(R.string.no_track)))) {
                subtitle = getString(R.string.listening_to, trackText);
            }
            AudioItem playingItem = audioService.getCurrentItem();
            if ((playingItem != null) && playingItem.hasPublicUri()) {
                if (subtitle.length() > 0) {
                    subtitle += " ";
                }
                subtitle += playingItem.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            subtitle = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (subtitle.length() == 0) {
            subtitle = getString(R.string.listening_to,
                    ActivityHelper.getAppTitle(this, themeIndex));
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, subtitle);
        return share;
    }

    /**
     * If the options menu does not exist yet, the request is remembered in progressPending and
     * replayed by onCreateOptionsMenu.
     */
    private void showRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Acts only when both the ticker and the time view exist; it forces the time visible because
     * blinking can stop while the view is hidden.
     */
    void stopBlinking() {
        if (loadingIndicator != null && timeCurrentView != null) {
            loadingIndicator.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the bar to 0 and shows "0:00" without consulting the service.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }

    /**
     * Also clears any deferred request, so a spinner asked for before the menu existed is not
     * shown later.
     */
    final void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Refreshes the whole control strip from the service. The bar is enabled only when the service
     * plays this activity's playlist. Position and duration of -1 show as "0:00". While playing,
     * positionUpdater is scheduled one second later, and the listener and play/pause buttons are
     * reset on each call.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // A null cached title view means the title is out of date (playTrack and
                    // onStop null it), so the service's now-playing text is fetched only then.
                    if (trackTitleView == null) {
                        String currentTitle = audioService.getNowPlayingText();
                        setTrackTitle(currentTitle);
                    }
                    int pos = audioService.getCurrentPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setTimeCurrent(TimeFormat.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTimeTotal(TimeFormat.format(duration));
                    } else {
                        setTimeTotal("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(positionUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new Audio83627SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist is published through the static setCurrentPlaylist before the SAVE request, so
     * the manager service has it when it handles the intent.
     */
    final void savePlaylist() {
        String filename = "Audio83627_playlist.json";

        Intent phoneService = new Intent("com.draralio.king.james.bible.free.Audio83627.PlaylistManager.action.SAVE",
                null, this, Audio83627_PlaylistManager.class);
        phoneService.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", filename);
        Audio83627_PlaylistManager.setCurrentPlaylist(playlist);
        startService(phoneService);
    }

    void startBlinking() {
        if (loadingIndicator != null) {
            loadingIndicator.start();
        }
    }

    // Small steps that the receivers, connections and info helpers call.
    static String formatTime(int time) {
        // Delegates to TimeFormat.format, the same formatter updateSeekBar uses for position and
        // duration.
        return TimeFormat.format(time);
    }

    static boolean prepareTrackInfo() {
        return true;
    }

    static boolean updateTimeNoSeekBar() {
        return false;
    }

    /**
     * Resets the stored scroll offset of the track info dialog to 0.
     */
    static void updateTrackViews(Audio83627 a) {
        a.trackInfoScrollY = 0;
    }

    static void clearTrackInfo(Audio83627 a) {
        a.pendingItem = null;
    }

    static void resetInfoTask(Audio83627 a) {
        a.infoTask = null;
    }

    /**
     * Starts playback from the first track through playTrack.
     */
    static void applyPendingAutoPlay(Audio83627 a) {
        a.playTrack(0);
    }

    /**
     * Clears only the autoplay flag; nothing else is reset.
     */
    static void applyPendingReset(Audio83627 a) {
        a.pendingAutoPlay = false;
    }

    static void clearCacheState(Audio83627 a) {
        a.playlistFetch = null;
    }

    /**
     * Both icons come from the persisted modes, not from the playlist objects.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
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
     * Play sends the playlist's current index, or 0 without a playlist, together with player type
     * 0. Prev and Next go through the service only while it plays this playlist; otherwise they
     * move the local index and refresh the adapter so the highlight follows. Shuffle toggles
     * between two modes, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.preparePlaylist();
                    Intent play = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    play.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    play.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                    startService(play);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pause = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(pause);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(stop);
                }
            } else if (id == R.id.prev) {
                // isPlayingPlaylist is true only with a non-null service, so audioService can be
                // used directly in this branch.
                if (isPlayingPlaylist()) {
                    Intent previous = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(previous);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent next = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(next);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    String toast = getString(R.string.audio_shuffle_is_on);
                    setPlaylistMode(PlaylistMode.SHUFFLE, toast);
                } else {
                    String toast = getString(R.string.audio_shuffle_is_off);
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, toast);
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each toast names the mode being switched to. For example, from OFF the toast
                // says the current song repeats, and the mode becomes ONE_TRACK.
                switch (getRepeatMode()) {
                    case OFF:
                        String toast1 = getString(R.string.repeating_current_song);
                        setRepeatMode(RepeatMode.ONE_TRACK, toast1);
                        break;
                    case ONE_TRACK:
                        String toast2 = getString(R.string.repeating_all_songs);
                        setRepeatMode(RepeatMode.ALL_TRACKS, toast2);
                        break;
                    case ALL_TRACKS:
                        String toast3 = getString(R.string.repeat_is_off);
                        setRepeatMode(RepeatMode.OFF, toast3);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id is the adapter position set in onCreateContextMenu, and listOffset turns it into
     * a playlist index; an id of -1 goes straight to the superclass. Every handled group returns
     * true, even when its feature flag is off or nothing was done.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
                case MENU_RINGTONE: {
                    if (ringtoneEnabled) {
                        setRingtone(position, RINGTONE);
                    }
                    break;
                }
                case MENU_NOTIFICATION: {
                    if (notificationEnabled) {
                        setRingtone(position, NOTIFICATION);
                    }
                    break;
                }
                case MENU_ALARM: {
                    if (alarmEnabled) {
                        setRingtone(position, ALARM);
                    }
                    break;
                }
                case MENU_SHARE: {
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem shareItem = playlist.getItem(position);
                            if (shareItem != null) {
                                String text = buildNowPlayingText(shareItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            ActivityHelper.getAppTitle(this, themeIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case MENU_TRACK_INFO: {
                    if (playlist != null) {
                        AudioItem infoItem = playlist.getItem(position);
                        if (infoItem != null) {
                            infoItem.getType().isLiveStream();
                            // pendingItem must be set before showDialog, because onPrepareDialog
                            // for the progress dialog reads it to choose and start the fetch.
                            pendingItem = infoItem;
                            showDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                    break;
                }
                case MENU_QUEUE_DOWNLOAD: {
                    if (playlist != null) {
                        AudioItem queue = playlist.getItem(position);
                        // Non-cacheable items and live streams are ignored. With a bound cache
                        // service the download is queued directly and the break skips the intent;
                        // otherwise a DOWNLOAD intent with AUTOPLAY true is sent.
                        if ((queue != null) && queue.isCacheable()
                                && (!queue.getType().isLiveStream())) {
                            if (cacheService != null) {
                                cacheService.queueDownload(queue.getUri(), false, true);
                                break;
                            }
                            Intent queueDownload = new Intent(
                                    "com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            queueDownload.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI",
                                    queue.getUri());
                            queueDownload.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
                            startService(queueDownload);
                        }
                    }
                    break;
                }
                case MENU_BACKGROUND_DOWNLOAD: {
                    if (playlist != null) {
                        AudioItem queueDownloadInBackground = playlist.getItem(position);
                        if ((queueDownloadInBackground != null)
                                && queueDownloadInBackground.isCacheable()
                                && (!queueDownloadInBackground.getType().isLiveStream())) {
                            // Same as the queue case, but the request does not autoplay: false is
                            // passed as the last argument, or AUTOPLAY false in the intent.
                            if (cacheService != null) {
                                cacheService.queueDownload(queueDownloadInBackground.getUri(),
                                        false, false);
                                break;
                            }
                            Intent queueBackgroundDownload = new Intent(
                                    "com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            queueBackgroundDownload.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI",
                                    queueDownloadInBackground.getUri());
                            queueBackgroundDownload.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY",
                                    false);
                            startService(queueBackgroundDownload);
                        }
                    }
                    break;
                }
                case MENU_REMOVE_DOWNLOAD: {
                    // Cancelling needs a bound cache service; without one this option does
                    // nothing.
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem removeItem = playlist.getItem(position);
                        if (removeItem != null) {
                            cacheService.cancelDownload(removeItem.getUri());
                        }
                    }
                    break;
                }
                // Play and resume both go through playTrack, which restarts at the given index on
                // the service.
                case MENU_PLAY: {
                    playTrack(position);
                    break;
                }
                case MENU_RESUME: {
                    playTrack(position);
                    break;
                }
                case MENU_PAUSE: {
                    // Pause and stop act only when the service plays this playlist and the
                    // position is its current track, so they cannot stop some other playback.
                    if ((audioService != null) && (playlist != null)
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.preparePlaylist();
                        audioService.setAutoResume(false);
                        Intent pause = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(pause);
                    }
                    break;
                }
                case MENU_STOP: {
                    if ((audioService != null) && (playlist != null)
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.preparePlaylist();
                        audioService.setAutoResume(false);
                        Intent stop = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(stop);
                    }
                    break;
                }
                case MENU_SEEK_TO_START: {
                    if ((audioService != null) && (playlist != null)) {
                        boolean changed;
                        // For the current track the service seeks to 0 and the cached size for the
                        // URI is reset to 0. For other tracks only the cached size is reset, and
                        // that needs a cache service. The list is refreshed whenever either
                        // happened.
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position)) {
                            audioService.preparePlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setSize(playlist.getItemUri(position), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setSize(playlist.getItemUri(position), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case MENU_DELETE: {
                    if (playlist != null) {
                        AudioItem deletePlaylistItem = playlist.getItem(position);
                        if (deletePlaylistItem != null) {
                            // Deletes through the bound cache service when present; otherwise it
                            // sends a DELETE intent with the item URI.
                            if (cacheService != null) {
                                cacheService.deleteAudio(deletePlaylistItem.getUri());
                                break;
                            }
                            Intent deleteCachedPlaylistRequest = new Intent(
                                    "com.draralio.king.james.bible.free.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            deleteCachedPlaylistRequest.putExtra(
                                    "com.draralio.king.james.bible.free.extra.FROM_URI",
                                    deletePlaylistItem.getUri());
                            startService(deleteCachedPlaylistRequest);
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Sets up views and listeners, restores saved track info state, and then obtains the playlist.
     * Depending on state it asks the manager to load it, builds it at once from resources, or
     * waits for a load or expand already in progress. Its data arrives later through broadcasts or
     * through bindListAdapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layoutId = R.layout.audio_list;
        setContentView(layoutId);

        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id given in the music_controls layout for the inflated view, so
            // lookups by the inner ids below still work.
            musicControlsStub.setInflatedId(View.NO_ID);
            View inflated = musicControlsStub.inflate();
            if (inflated == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) inflated.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // Color.parseColor throws IllegalArgumentException on a bad string; the
                        // catch leaves the theme's default title color in place.
                        int lightColor = Color.parseColor("#bebebe");
                        title.setTextColor(lightColor);
                    } catch (IllegalArgumentException iae) {
                        // Leave default color scheme alone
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

        ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
        if (previousButton != null) {
            previousButton.setOnClickListener(this);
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

        if (themeIndex == -1) {
            themeIndex = ActivityHelper.getThemeIndex(this);
        }

        // Activity-specific settings for the ActionBar.
        ActionBar actionBar = getSupportActionBar();
        // Home-as-up comes from the static policy, then the theme index styles the bar.
        if (actionBar != null) {
            ActivityHelper.applyActionBarStyle(actionBar,
                    false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActivityHelper.setupActionBar(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        int backgroundFrostingId = R.id.background_frosting;

        View backgroundFrosting = findViewById(backgroundFrostingId);
        if (backgroundFrosting != null) {
            // ARGB color with alpha 0x7F (127 of 255, about half opacity) over a dark gray, so the
            // background shows through the list.
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        boolean gettingTrackInfo;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            lastHtml = savedInstanceState.getString(STATE_LAST_BAD_7_HTML);

            pendingItem = (AudioItem) savedInstanceState.getParcelable(
                    STATE_GETTING_TRACK_INFO);
            // Track info counts as in progress if a pending item was saved or the dialog itself
            // was showing; either case changes the load age below.
            gettingTrackInfo = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(
                    STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(
                    STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
        } else {
            gettingTrackInfo = false;
        }

        pendingAutoPlay = false;
        // If the manager is idle, an expandable playlist is requested from the JSON file. It may
        // be up to 24 hours old (86400000 ms), and 0 is passed when track info is being restored.
        // A non-expandable playlist is built right away from the four resource arrays and bound to
        // the list.
        if (!Audio83627_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio83627_track_types,
                    R.array.Audio83627_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = !showingTrackInfo && !gettingTrackInfo
                        ? 86400000L : 0L;
                loadPlaylist(maxAge);
            } else {
                PlaylistExpander pe = new PlaylistExpander(this);
                Playlist pl = pe.setFolder("Audio83627/playlist_513012_530702_83627")
                        .setTracks(
                                this,
                                R.array.Audio83627_track_files,
                                R.array.Audio83627_track_titles,
                                R.array.Audio83627_track_descriptions,
                                R.array.Audio83627_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityClassName(getClass().getName())
                        .build();
                playlist = pl;
                bindListAdapter(listView);
            }
        } else {
            // While the manager is busy, a fresh start still works out expandability for itself. A
            // recreated activity keeps its restored flags, and the spinner is shown only during an
            // expansion.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio83627_track_types,
                        R.array.Audio83627_track_files);
            }
            if (Audio83627_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
        LifecycleHelper.onActivityCreated(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Adds entries only for a valid playlist index. The header is the track title, with a generic
     * header when the item is null. Each item id is the raw adapter position, and
     * onContextItemSelected adds listOffset again. The ringtone entry also requires telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                String title = item.getTitle();
                menu.setHeaderTitle(title);
                menu.add(MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneDevice()) {
                menu.add(MENU_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(MENU_NOTIFICATION, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(MENU_ALARM, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(MENU_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The managed dialog mechanism calls this once per id; onPrepareDialog does the per-show work.
     * The info dialog's view is kept in trackInfoView so that method can fill it in.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT: {
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            }
            case DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info,
                        null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new InfoOkListener2(this))
                        .setOnCancelListener(new Audio83627DialogCancelListener(this))
                        .create();
                break;
            }
            // An indeterminate spinner with a cancel listener. The fetch is started in
            // onPrepareDialog, not here, so it runs again each time the dialog is shown.
            case DIALOG_TRACK_INFO_PROGRESS: {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new InfoProgressCancelListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * The share provider gets a share intent built at menu creation, with its history kept in
     * share_history.xml. The refresh item is kept only when needRefreshAction is set, and a
     * deferred spinner request is replayed on it. Otherwise the item is removed and
     * refreshMenuItem is nulled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info task with interruption, drops the pending item and service reference, and
     * clears the album art drawables before releasing the view.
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
        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Converts the clicked position to a playlist index and plays it; negative indices are
     * ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * The shuffle items apply the mode but report false, so the fallback handlers below still run.
     * Repeat items act only with a playlist. Jumping to the current track converts the service's
     * index back to a list position by subtracting listOffset, and shows a toast when there is no
     * current track in this playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(
                            audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.refresh:
                savePlaylistState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                handled = false;
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                handled = false;
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                handled = false;
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                    if ((service != null) && playlist.isSamePlaylist(service.getPlaylist())
                            && service.hasCurrentTrack()) {
                        getListView().setSelection(service.getPlaylist().getCurrentIndex()
                                - listOffset);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        // If nothing handled it, try the home button handler
        return handled || ActivityHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position and player state on every pause, and clears the
     * retained-configuration flag.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onActivityPaused(this);
        super.onPause();
        savePlaylistState();
        configRetained = false;
    }

    /**
     * Runs each time a managed dialog is shown. For the info dialog it fills each section, or
     * hides it when its text is empty, but only while showingTrackInfo is set. For the progress
     * dialog it starts the right fetch for pendingItem: metadata for a new live stream, a file
     * descriptor for an asset, or the URI for other files.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistHr = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(
                        R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistHr != null) {
                        artistHr.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistHr != null) {
                        artistHr.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumHr = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(
                        R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumHr != null) {
                        albumHr.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumHr != null) {
                        albumHr.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearHr = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(
                        R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearHr != null) {
                        yearHr.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearHr != null) {
                        yearHr.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(
                        R.id.shoutcast_heading);
                View shoutcastHr = trackInfoView.findViewById(
                        R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(
                        R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastHr != null) {
                        shoutcastHr.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastHr != null) {
                        shoutcastHr.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(
                        R.id.description_heading);
                View descriptionHr = trackInfoView.findViewById(
                        R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(
                        R.id.description_text);
                if ((trackInfoDescription != null)
                        && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionHr != null) {
                        descriptionHr.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the new text is laid out in the
                        // ScrollView.
                        ScrollView sv = (ScrollView) trackInfoView.findViewById(
                                R.id.scrollview);
                        if (sv != null) {
                            sv.post(new ScrollPoster(this, sv));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionHr != null) {
                        descriptionHr.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_TRACK_INFO_PROGRESS) {
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    // A live stream whose URI matches lastHtml skips the network and goes straight
                    // to scheduleTrackInfo with empty metadata.
                    if (isNewHtml(item.getUri())) {
                        pendingItem = item;
                        Audio83627PlayerListener listener = new Audio83627PlayerListener(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        infoTask = task;
                        task.execute(item.getUri());
                    } else {
                        scheduleTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingItem = item;

                    Audio83627TrackInfoCallback callback = new Audio83627TrackInfoCallback(
                            this, item);
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        infoTask = assetTask;
                        try {
                            String fileName = item.getUri();
                            // While the playlist is still loading, the folder it is built with is used.
                            String folder = playlist != null ? playlist.getFolder() : "Audio83627/playlist_513012_530702_83627";
                            // Asset paths are relative to the playlist folder. For example, folder
                            // "Audio83627/playlist_513012_530702_83627" and URI "a.mp3" open
                            // "Audio83627/playlist_513012_530702_83627/a.mp3".
                            if ((folder != null) && (!"".equals(folder))) {
                                fileName = folder + "/" + fileName;
                            }
                            assetTask.execute(getAssets().openFd(fileName));
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Audio83627TrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask streamTask = new StreamInfoTask(callback);
                        infoTask = streamTask;
                        streamTask.execute(item.getUri());
                    }
                }
            } else {
                // With no pending item, for example when the dialog is re-shown after the item was
                // cleared, an error toast is posted instead of starting a fetch.
                if (handler != null) {
                    handler.post(new Audio83627TrackInfoErrorToast(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entry that matches each stored mode every time the menu opens; any
     * unknown repeat mode checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                int checkedId;
                switch (getRepeatMode()) {
                    case OFF:
                        checkedId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        checkedId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, the manager's last status decides what happens: EXPANDED runs the
     * expansion again, SAVED reloads a file up to 24 hours old, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.detachAll();
            PlaylistStatus result = Audio83627_PlaylistManager.readStatus(this);
            if (result == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (result == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which applies it to the list once and clears it.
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
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Besides the list state, saves the pending item only when set, and the scroll offset only
     * while the info dialog shows. When the offset is missing, onCreate reads its default of 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable(STATE_GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString(STATE_LAST_BAD_7_HTML, lastHtml);
        outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, progressPending);
        outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Binds AudioService and registers the service, ringtone, playlist and cache receivers. Each
     * receiver is registered only while its field is null, so starting twice without a stop never
     * registers it twice. It ends by syncing the seek bar.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onActivityStarted(this);

        // Show the current theme in the Action Bar.
        ActivityHelper.applyTheme(getSupportActionBar(), themeIndex);

        // Get preference for back end
        playbackType = PodcastPreferences.getStreamType(this);

        // bindRequested blocks a second bind while the first connection is still pending; onStop
        // clears both flags after unbinding.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent bindIntent = new Intent(
                    "com.draralio.king.james.bible.free.audio.action.START", null, this,
                    AudioService.class);
            bindIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
            bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter intent = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
            intent.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intent.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
            intent.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
            intent.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio83627$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intent);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intent = new IntentFilter(
                    "com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
            intent.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio83627$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intent);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intent = new IntentFilter(
                    "com.draralio.king.james.bible.free.Audio83627.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intent.addAction("com.draralio.king.james.bible.free.Audio83627.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intent.addAction("com.draralio.king.james.bible.free.Audio83627.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addAction("com.draralio.king.james.bible.free.Audio83627.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intent.addAction("com.draralio.king.james.bible.free.Audio83627.PlaylistManager.broadcast.ERROR");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio83627$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intent);
            }
        }
        // AudioCacheService is bound while extraFlag is false; onStop unbinds it only when the
        // flag is true.
        if (!extraFlag) {
            bindService(new Intent(this, AudioCacheService.class), unusedConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver gets the activity through its service field instead of a constructor
            // argument.
            audioCacheServiceReceiver = new Audio83627$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.service = this;
            registerReceiver(audioCacheServiceReceiver, filter);
        }

        updateSeekBar();
    }

    /**
     * Reverses onStart in the same order. Before that, an expandable playlist is saved unless the
     * manager is already saving or expanding. The cached views are nulled so they are looked up
     * again, and the spinner is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Audio83627_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (metadataLoader != null) {
            metadataLoader.cancel(true);
            metadataLoader = null;
        }

        // Both binding flags are reset together so the next onStart binds again.
        if (serviceBound) {
            unbindService(serviceConnection);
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

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (extraFlag) {
            unbindService(unusedConnection);
            extraFlag = false;
        }
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        hideRefreshSpinner();
        LifecycleHelper.onActivityStopped(this);
    }

    /**
     * Overridden with an empty body, so leaving the activity by user action runs no code here.
     */
    @Override
    protected void onUserLeaveHint() {
    }
}
