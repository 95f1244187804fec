/*
 * Shows a fixed audio playlist as a list with playback controls, and drives playback by sending
 * intents to AudioService. It also sends download and delete requests to AudioCacheService, loads,
 * expands and saves the playlist through the Audio83642_PlaylistManager service, and sets
 * ringtones through SetRingtoneService. Service bindings and broadcast receivers are set up in
 * onStart and released in onStop, so live updates from the services reach the activity only while
 * it is started. Shuffle and repeat modes persist in a named preferences file. The list scroll
 * position persists in the activity's own preferences. Track details are fetched by async tasks
 * started from onPrepareDialog and handed back through postTrackInfo, which posts the result to
 * the activity's Handler. Package-private static helpers take the activity as an argument so other
 * classes in the package can reach its private state.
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
import android.content.res.AssetManager;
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
import android.widget.ListAdapter;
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

public class Audio83642 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sLoggingEnabled = true;
	/**
	 * Shared by every instance. onCreate asks it, with the "classic" style key, whether the action
	 * bar should show home-as-up.
	 */
	private static HomeAsUpPolicy sThemeStyler;
	static {
		sThemeStyler = new HomeAsUpPolicy();
	}
    
    /**
     * -1 means the theme index is not resolved yet. onCreate fills it from
     * ActivityHelper.getThemeIndex only while it still holds -1, and the value is later passed to
     * the action bar, theme and app-title helpers.
     */
    int themeStyle = -1;

    /**
     * Last text passed to setTrackTitle. It is saved under "StatusText" in onSaveInstanceState and
     * reapplied in onCreate, so the title line survives recreation.
     */
    String mStatusText;

    /**
     * Dialog ids dispatched by showDialog to onCreateDialog and onPrepareDialog. The track info
     * dialog id is package-private, unlike the others.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    static final int DIALOG_TRACK_INFO = 2;

    /**
     * Group ids let onContextItemSelected tell context menu actions apart. onCreateContextMenu in
     * this class adds items only in the track info, ringtone, notification, alarm and share
     * groups; the remaining groups are still dispatched when an item carries them.
     */
    private static final int RINGTONE_ITEM_GROUP = 1;
    private static final int NOTIFICATION_SOUND_ITEM_GROUP = 2;
    private static final int ALARM_SOUND_ITEM_GROUP = 3;
    private static final int SHARE_ITEM_GROUP = 4;
    private static final int TRACK_INFO_ITEM_GROUP = 6;
    private static final int CACHE_MENU_GROUP = 11;
    private static final int START_DOWNLOAD_MENU_GROUP = 12;
    private static final int SUSPEND_DOWNLOAD_MENU_GROUP = 13;
    private static final int START_MENU_GROUP = 14;
    private static final int CONTEXT_MENU_ITEM_GROUP = 15;
    private static final int PAUSE_CURRENT_MENU_GROUP = 16;
    private static final int STOP_CURRENT_MENU_GROUP = 17;
    private static final int RESTART_CURRENT_MENU_GROUP = 18;
    private static final int VACUUM_CACHE_MENU_GROUP = 19;

    /**
     * File read by getSharedPreferences for the shuffle and repeat modes. The list position goes
     * to getPreferences, a separate per-activity file.
     */
    private static final String PREFS_NAME = "com.draralio.king.james.bible.free.AudioActivity";
    private static final String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREFS_REPEAT_MODE = "REPEAT_MODE";

    /**
     * Extras attached to the play intents sent to the audio service: the player type (always 0
     * here) and the playlist index to start from.
     */
    private static final String EXTRA_PLAYER_TYPE = "com.draralio.king.james.bible.free.extra.PLAYER_TYPE";
    private static final String EXTRA_TRACK_INDEX = "com.draralio.king.james.bible.free.extra.TRACK_INDEX";
    /**
     * Registered in onStart and unregistered and nulled in onStop. Null means it is not currently
     * registered.
     */
    private Audio83642$PlaylistManagerReceiver mPlaylistReceiver;

    /**
     * When true and both the playlist and the service are present, updateListAdapter may
     * auto-start track 0 and then clears the flag. onCreate starts it as false.
     */
    boolean mListNeedsUpdate;
    /**
     * True when the track resource arrays need expanding through the playlist manager service. It
     * selects the load path in onCreate, triggers reload or re-expansion in onRestart, and a save
     * in onStop. It is saved in the instance state.
     */
    private boolean mPlaylistIsExpandable;

    // Maximum age of a saved playlist before it is reloaded (one day)
    private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000L;

     /**
      * Cancelled and cleared in onStop.
      */
     private CacheStatusTask2 mListTask;
	
    /**
     * List view scroll state saved in onSaveInstanceState and read back in onRestoreInstanceState.
     * onResume applies it once and then drops it, so a later resume does not jump back.
     */
    private Parcelable mListState;
	/**
	 * Offset between list positions and playlist indices. It is added to a row position in the
	 * click and context menu handlers and subtracted when scrolling to the service's current
	 * track.
	 */
	private int mListOffset;
    
    PlaylistLoader mLoader;
	/**
	 * Playlist shown by this list. The service can hold a different one, and isPlayingFromPlaylist
	 * compares the two.
	 */
	Playlist mPlaylist;
    
    /**
     * Set true in onRetainNonConfigurationInstance and reset to false in each onPause.
     */
    private boolean mRetainingConfig;
	/**
	 * Display rotation recorded at the end of onCreate. It stays -1 if no display was returned.
	 */
	private int mRotation = -1;
    /**
     * Switches gating the context menu entries and their handlers, and whether the share action
     * stays in the options menu.
     */
    private boolean mRingtoneEnabled = true;
    private boolean mNotificationEnabled = true;
    private boolean mAlarmEnabled = true;
    private boolean mShareEnabled = true;
    private boolean mShareMenuEnabled = true;
	boolean mMetadataEnabled = false;

    /**
     * mNeedRefreshAction keeps the refresh item in the options menu. The item is held in
     * mRefreshMenuItem so its action view can show a spinner. mStartProgressWhenActionReady
     * remembers a spinner requested before the menu existed.
     */
    private boolean mNeedRefreshAction;
    private MenuItem mRefreshMenuItem;
    private boolean mStartProgressWhenActionReady;

    /**
     * View references looked up lazily by id. onStop nulls the seek bar and title view so the next
     * lookup finds the current views, and updateSeekBar rewrites the title when mTrackTitleView is
     * null.
     */
    SeekBar mSeekBar;
    TextView mTimeCurrentView;
    private TextView mTimeTotalView;
    private TextView mTrackTitleView;
    private ImageView mAlbumArtView;
	private ImageButton mPlayButton;
	private ImageButton mPauseButton;
    
    /**
     * Bound audio service, null until the connection supplies it and again after onDestroy. Code
     * here tests it before each direct call.
     */
    AudioService mAudioService;

	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private StreamType mPlayerType = StreamType.STREAM;
	private Audio83642$AudioServiceReceiver mReceiver;
    private Audio83642$SetRingtoneReceiver mSetRingtoneReceiver;

	/**
	 * One Toast reused by showToast, so a new message replaces the text of the one already showing
	 * instead of queuing another.
	 */
	private Toast mToast = null;
    
    /**
     * Tracks the cache service binding. onStart binds only when this is false, and onStop unbinds
     * only when it is true and then resets it.
     */
    boolean mCacheAvailable;
	AudioCacheService mCacheService;

	/**
	 * mServiceBound is true once connected. mServiceBindRequested stops onStart and playTrackAt
	 * from binding again while a bind is still pending. onStop resets both after unbinding.
	 */
	boolean mServiceBound = false;
    private boolean mServiceBindRequested = false;
    
    /**
     * Created with the activity, so it posts track info results and error tasks to the thread that
     * created the activity.
     */
    private final Handler mHandler = new Handler();

    private ServiceConnection mServiceConnection = new AudioServiceConnection23(this);
    private ServiceConnection mCacheConnection = new AudioCacheConnection2(this);
    private Audio83642$AudioCacheServiceReceiver audioCacheServiceReceiver;

    /**
     * Drives ControlBlinkTask2 for the current-time view. startTimeBlink and stopTimeBlink start
     * and stop it, and stopping also makes the view visible again.
     */
    ProgressTicker mTimeBlinker = new ProgressTicker(new ControlBlinkTask2(this));
    /**
     * Posted on the seek bar one second later by updateSeekBar, but only while the service is
     * playing.
     */
    Runnable mUpdateProgress = new ProgressUpdater22(this);

    /**
     * State of the track info dialogs: whether it is showing, its text fields, its scroll offset,
     * the loader task and the item being fetched. These are saved in onSaveInstanceState and
     * restored in onCreate, so a dialog can be rebuilt after rotation.
     */
    boolean mShowingTrackInfo;
    String mTrackInfoArtist;
    String mTrackInfoYear;
    String mTrackInfoAlbum;
    String mTrackInfoTitle;
	private View mTrackInfoView;
    String mTrackInfoShoutcast;
	String mTrackInfoDescription;
	TrackInfoTask mTrackInfoLoader;
	int mTrackInfoScrollY;
	AudioItem mGettingTrackInfoItem;
	
	/**
	 * Compared with a live stream's URI in onPrepareDialog. When they are equal, no network lookup
	 * runs and empty metadata is posted instead. Being volatile, a write on any thread is visible
	 * to the main thread that reads it.
	 */
	volatile String mLastBad7Html;

    static String formatTime(int millis) {
        return TimeFormat.format(millis);
    }

    /**
     * Builds "title (artist, album, year) uri" and skips missing parts, then wraps the result in
     * the listening_to string. Example: title "Hymn", artist "A", no album, year "1900", no public
     * URI gives "Hymn (A, 1900)". With no title the label is the item's URI, or "" if the URI is
     * empty. A null item formats "" into the string.
     */
    private String buildTrackLabel(AudioItem item) {
        String trackLabel = "";

        if (item != null) {
            trackLabel = item.getTitle();
            if (trackLabel != null && trackLabel.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);
                // The parentheses are added only when at least one of artist, album or year is
                // present, and the commas go only between parts that exist.
                if (haveArtist || haveAlbum || haveYear) {
                    trackLabel += " (";
                    if (haveArtist) {
                        trackLabel += artist;
                        if (haveAlbum) {
                            trackLabel += ", " + album;
                        }
                        if (haveYear) {
                            trackLabel += ", " + year;
                        }
                    } else if (haveAlbum) {
                        trackLabel += album;
                        if (haveYear) {
                            trackLabel += ", " + year;
                        }
                    } else if (haveYear) {
                        trackLabel += year;
                    }
                    trackLabel += ")";
                }
                // The URI is appended only for items that report a public URI, so private or asset
                // paths stay out of shared text.
                if (item.hasPublicUri()) {
                    if (trackLabel.length() > 0) {
                        trackLabel += " ";
                    }
                    trackLabel += item.getUri();
                }
            } else {
                trackLabel = item.getUri();
                if (trackLabel == null || trackLabel.length() <= 0) {
                    trackLabel = "";
                } else {
                    trackLabel = item.getUri();
                }
            }
        }
        // Even an empty label is passed through the format string, so the result is never empty.
        trackLabel = getString(R.string.listening_to, trackLabel);
        return trackLabel;
    }

    /**
     * Guards are checked in this order: external storage mounted, a playlist present, a valid
     * index, the item not a live stream, and phone hardware when the target is the ringtone. Only
     * if all pass does it start SetRingtoneService with the item, the playlist folder and the
     * type. The outcome returns as a RINGTONE_SET or ERROR broadcast to the receiver registered in
     * onStart.
     */
    private void setRingtone(int trackIndex, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (mPlaylist != null) {
                AudioItem ringtone = null;
                if (mPlaylist.isValidIndex(trackIndex)) {
                    ringtone = mPlaylist.getItem(trackIndex);
                }
                if (ringtone != null) {
                    if (ringtone.getType().isLiveStream()) {
                        // ringtoneTypeName throws for any type other than the three
                        // RingtoneManager constants, so callers must pass only those.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", ringtone);
                        setRingtoneIntent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", mPlaylist.getFolder());
                        setRingtoneIntent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setRingtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist. maxAgeMillis travels as
     * the MAX_AGE extra: onCreate passes one day or 0, and onRestart passes one day. The result
     * arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to mPlaylistReceiver.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83642.PlaylistManager.action.LOAD", null, this, Audio83642_PlaylistManager.class);
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83642_playlist.json");
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

     /**
     * Sets up or refreshes the list adapter and restores the saved list
     * position.
     */
    private void updateListAdapter(ListView listView) {
        // A null list view makes the call do nothing. The first call creates the PlaylistAdapter,
        // and later calls only give the existing adapter the current mPlaylist, so the adapter
        // stays the same object across reloads.
        if (listView != null) {
            ListAdapter adapter = getListAdapter();
            if (adapter == null) {
                adapter = new PlaylistAdapter(this, mPlaylist, R.layout.audio_list_row_audio83642);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter playlistAdapter = ((PlaylistAdapter) adapter);
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(mPlaylist);
                }
            }
    
            // Reads the "listIndex" and "listTop" values written by saveListPosition. With none
            // saved, both default to 0, which selects the first row flush at the top.
            final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
    			final int index = preferences.getInt("listIndex", 0);
    			final int top = preferences.getInt("listTop", 0);
    			getListView().setSelectionFromTop(index, top);
            }
    
            // Auto-play runs once per flagged update: it starts track 0 when the service is
            // stopped, or paused on another playlist. A service paused on this same playlist, or
            // one that is playing, is left alone. Either way the flag is cleared.
            if (mListNeedsUpdate && mPlaylist != null && mAudioService != null) {
                final boolean sharingPlaylist = mPlaylist.isSamePlaylist(mAudioService.getPlaylist());
                
                if (mAudioService.isStopped() || (mAudioService.isPaused() && !sharingPlaylist)) {
                    playTrackAt(0);
                }
                mListNeedsUpdate = false;
            }
        }
    }

    /**
     * Static bridge that lets other classes in the package rebuild the list through the private
     * updateListAdapter.
     */
    static void refreshList(Audio83642 activity, ListView listView) {
        activity.updateListAdapter(listView);
    }

    /**
     * Fills the track info fields from stream metadata. With a song title, the item title and song
     * title are joined by two line separators, e.g. "Radio" and "Song" give "Radio", a blank line,
     * then "Song". A nonzero status shows as online and zero as offline, followed by listener and
     * bitrate lines. Null or the shared empty metadata, which is matched by identity, gives just
     * the title with no stream section. Artist, album and year are always cleared, so those dialog
     * rows are hidden.
     */
    static void applyTrackInfo(Audio83642 activity, AudioItem item, StreamMetadata metadata) {
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                activity.mTrackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                activity.mTrackInfoTitle = item.getTitle();
            }
            activity.mTrackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            activity.mTrackInfoTitle = item.getTitle();
            activity.mTrackInfoShoutcast = "";
        }
        activity.mTrackInfoArtist = "";
        activity.mTrackInfoAlbum = "";
        activity.mTrackInfoYear = "";
        activity.mTrackInfoDescription = item.getDescription();
    }

    /**
     * Clears the loader and the pending item before posting, so the activity no longer counts a
     * fetch as in flight. TrackLoadedRunnable4 then runs on the handler's thread with the item and
     * metadata.
     */
    private void postTrackInfo(AudioItem item, StreamMetadata metadata) {
        mTrackInfoLoader = null;
        mGettingTrackInfoItem = null;
        if (mHandler != null) {
            mHandler.post(new TrackLoadedRunnable4(this, item, metadata));
        }
    }

    /**
     * Any mode other than SHUFFLE shows the "off" drawable.
     */
    private void updateShuffleIndicator(PlaylistMode shuffleMode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    /**
     * Sets the playlist mode on this activity's playlist and on the audio
     * service's playlist, updates the indicator, stores the mode in the
     * preferences and shows the description, if any.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String description) {
        // The local playlist is reshuffled every time SHUFFLE is chosen. The service's playlist
        // gets the same mode but is reshuffled only when mPlaylist is null or does not have the
        // same tracks. The mode name is then stored with commit, a synchronous write, so
        // getPlaylistMode reads it back right away.
        if (mPlaylist != null) {
            mPlaylist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                mPlaylist.shuffle();
            }
        }

        Playlist playlist = null;
        if (mAudioService != null) {
            playlist = mAudioService.getPlaylist();
        }
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                boolean playlistChanged = (mPlaylist != null) ? !playlist.hasSameTracks(mPlaylist) : true;
                if (playlistChanged) {
                    playlist.shuffle();
                }
            }
        }
        
        updateShuffleIndicator(playlistMode);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREFS_PLAYLIST_MODE, playlistMode.name());
                editor.commit();
            }
        }

        if (description != null && description.length() > 0) {
            showToast(description);
        }
    }

    /**
     * Each RepeatMode maps to its own drawable, and anything else falls back to the "off"
     * drawable.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }
    }
    
    /**
     * Applies the mode to the service, then to the local playlist, then to the indicator. It
     * stores the name under REPEAT_MODE with a synchronous commit, and shows a toast only when a
     * non-empty description is given.
     */
    private void setRepeatMode(RepeatMode repeatMode, String description) {
        if (mAudioService != null) {
            mAudioService.setRepeatMode(repeatMode);
        }
        if (mPlaylist != null) {
            mPlaylist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREFS_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }

        if (description != null && description.length() > 0) {
            showToast(description);
        }
    }

    /**
     * The pause button shows only when the service is playing and holds this activity's playlist.
     * In every other case the play button shows instead. Both buttons are looked up lazily and may
     * be absent from the layout.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean playingThisPlaylist = isPlaying && isPlayingFromPlaylist();

        if (mPlayButton == null) {
            mPlayButton = (ImageButton) findViewById(R.id.play);
        }
        if (mPlayButton != null) {
            if (playingThisPlaylist) {
                mPlayButton.setVisibility(View.GONE);
            } else {
                mPlayButton.setVisibility(View.VISIBLE);
            }
        }
    
        if (mPauseButton == null) {
            mPauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (mPauseButton != null) {
            if (playingThisPlaylist) {
                mPauseButton.setVisibility(View.VISIBLE);
            } else {
                mPauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean isTrackInfoAvailable() {
        return true;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service maps that URI to.
     */
    static boolean isCached(Audio83642 activity, String uri) {
        return activity.mCacheService != null && uri != null && uri.length() > 0
                && new File(activity.mCacheService.getFilePath(uri)).exists();
    }

    /**
     * Null never counts as new. Any other string counts as new unless it equals mLastBad7Html,
     * including when that field is null.
     */
    private boolean isNewLastBad7Html(String html) {
        return html != null && !html.equals(mLastBad7Html);
    }

    /**
     * Play this playlist, starting with the given track.
     * @param track1 index of the track to start with
     */
    private void playTrackAt(int track1) {
		// Sets the local current index first, so the adapter and later play requests agree on it.
		// The item comes from the list adapter, so updateListAdapter must already have set one. An
		// index the adapter cannot resolve to an item, or an unbound service, means nothing is
		// sent.
		final int track = track1;
    
        if (mPlaylist != null) {
            mPlaylist.setCurrentIndex(track);
        }
        
        AudioItem item = (AudioItem) getListAdapter().getItem(track);
        if (item != null && mAudioService != null) {
            // The service is given this playlist and prepared before the play intent is sent, and
            // auto-resume is turned off for this explicit start. The track index travels as
            // EXTRA_TRACK_INDEX.
            mAudioService.setPlaylist(mPlaylist);
            mAudioService.preparePlaylist();
            mAudioService.setAutoResume(false);

            Intent intent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
            intent.putExtra(EXTRA_TRACK_INDEX, track);
            startService(intent);
            
			// Nulling the cached title view makes updateSeekBar rewrite the title with the
			// service's now-playing text.
			mTrackTitleView = null;

            // When no binding exists yet, the same play intent is used to bind and the bind is
            // marked as pending. Otherwise the seek bar is refreshed right away from the bound
            // service.
            if (!mServiceBound) {
                mServiceBindRequested = true;
                bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    static void deliverTrackInfo(Audio83642 activity, AudioItem item, StreamMetadata metadata) {
        activity.postTrackInfo(item, metadata);
    }

    /**
     * Hands a freshly loaded playlist to the service while keeping its current track. If the
     * service holds a playlist matching neither the activity's nor the loaded one, it returns
     * without handing it over. Otherwise, when the service's index is -1 or points at a different
     * item than the one playing, the playing item is searched in the loaded list by item and then
     * by URI. For example, service index 4 with item 7 playing gives current index 7 in the loaded
     * playlist.
     */
    static void onPlaylistLoaded(Audio83642 activity, Playlist playlist) {
        if (activity.mAudioService != null && playlist != null) {
            Playlist servicePlaylist = activity.mAudioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.sync();
                if (!servicePlaylist.isSamePlaylist(activity.mPlaylist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), activity.mAudioService.getCurrentItem())) {
                        AudioItem currentItem = activity.mAudioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = playlist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = playlist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            // With nothing playing the index becomes -1, which fails isValidIndex,
                            // so the loaded playlist's current index is left as it was.
                            trackIndex = -1;
                        }
                    }
                    if (playlist.isValidIndex(trackIndex)) {
                        playlist.setCurrentIndex(trackIndex);
                    }
                }
                // The service's player state is copied onto the loaded playlist before the service
                // adopts it, so the adopted playlist carries the state the service was in.
                playlist.setPlayerState(activity.mAudioService.getPlayerState());
            }
            // Reached when the service had no playlist, when its playlist was the activity's, or
            // after the index was matched. mPlaylist itself is not assigned here.
            activity.mAudioService.setPlaylist(playlist);
            activity.mAudioService.preparePlaylist();
        }
    }

    static void updatePlayPause(Audio83642 activity, boolean isPlaying) {
        activity.updatePlayPauseButtons(isPlaying);
    }

    /**
     * Null or empty text is ignored. The Toast is created once with empty text and then reused.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (mToast == null) {
                mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (mToast != null) {
                mToast.setText(text);
                mToast.show();
            }
        }
    }

    static boolean isDebugBuild() {
        return false;
    }

    static boolean isNewBadHtml(Audio83642 activity, String html) {
        return activity.isNewLastBad7Html(html);
    }

    /**
     * Maps a RingtoneManager type to its display string. Any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String name = null;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Lazy lookup by id. If the layout lacks the view, the text is dropped without error.
     */
    private void setTotalTime(String timeText) {
        if (mTimeTotalView == null) {
            mTimeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (mTimeTotalView != null) {
            mTimeTotalView.setText(timeText);
        }
    }

    static boolean isErrorReportingEnabled() {
        return true;
    }

    /**
     * Returns 0 so a caller can use the reset inside an expression.
     */
    static int resetTrackInfoScrollY(Audio83642 activity) {
        activity.mTrackInfoScrollY = 0;
        return 0;
    }

    /**
     * Same lazy lookup pattern as setTotalTime. onStop nulls mTimeCurrentView's neighbours but not
     * this view.
     */
    final void setCurrentTime(String timeText) {
        if (mTimeCurrentView == null) {
            mTimeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (mTimeCurrentView != null) {
            mTimeCurrentView.setText(timeText);
        }
    }

    static boolean isVerboseLogging() {
        return false;
    }

    /**
     * Returns null so callers can clear the field inside an expression. clearTrackInfoLoader and
     * clearLoader follow the same pattern.
     */
    static AudioItem clearGettingTrackInfoItem(Audio83642 activity) {
        activity.mGettingTrackInfoItem = null;
        return null;
    }
    
    /**
     * Starts the playlist manager service to expand the playlist.
     */
    final void expandPlaylist() {
        // A PlaylistExpander builds an unfilled playlist with the stored modes and this class
        // name. It is handed to the manager through the static setCurrentPlaylist before the
        // service starts, and the intent carries the resource ids of the four track arrays plus a
        // save-after-expanding flag. The refresh spinner runs until hideRefreshProgress. If no
        // playlist can be built, a toast shows and the list is redrawn from the current mPlaylist.
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83642.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio83642_PlaylistManager.class);
        String baseDirectory = "Audio83642/playlist_513012_530702_83642";
        Playlist playlist = new PlaylistExpander(this)
            .setFolder(baseDirectory)
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setActivityClassName(getClass().getName())
            .build();
        if (playlist != null) {
            Audio83642_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83642_track_files);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83642_track_titles);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83642_track_descriptions);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83642_track_types);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83642_playlist.json");
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    final void setTrackTitle(String titleText) {
		// Recorded before the view lookup, so the text survives in saved state even when the title
		// view is missing.
		mStatusText = titleText;
		if (mTrackTitleView == null) {
			mTrackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (mTrackTitleView != null) {
			mTrackTitleView.setText(titleText);
		}
    }

    static TrackInfoTask clearTrackInfoLoader(Audio83642 activity) {
        activity.mTrackInfoLoader = null;
        return null;
    }

    /**
     * The preference default is OFF's name, so a missing key yields OFF. The playlist or service
     * fallback runs only when getSharedPreferences returns null. A stored string that names no
     * constant makes valueOf throw IllegalArgumentException. setRepeatMode stores only name()
     * values.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        // First look in preferences
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (settings != null) {
            final String defaultRepeatMode = RepeatMode.OFF.name();
            String s = settings.getString(PREFS_REPEAT_MODE, defaultRepeatMode);
            repeatMode = RepeatMode.valueOf(s);
        }
    
        // If it is not in preferences, look in playlist, then in audio service,
        // and finally default to off
        if (repeatMode == null) {
            if (mPlaylist != null) {
                repeatMode = mPlaylist.getRepeatMode();
            } else if (mAudioService != null) {
                repeatMode = mAudioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
    
        return repeatMode;
    }

	/**
	 * Same lookup as getRepeatMode: a missing key yields SEQUENTIAL. The playlist and service are
	 * consulted only if the preferences object is null.
	 */
	final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        // First look in preferences
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (settings != null) {
            final String defaultPlaylistMode = PlaylistMode.SEQUENTIAL.name();
            String s = settings.getString(PREFS_PLAYLIST_MODE, defaultPlaylistMode);
            playlistMode = PlaylistMode.valueOf(s);
        }
    
        // If it is not in preferences, look in playlist, then in audio service,
        // and finally default to sequential
        if (playlistMode == null) {
            if (mPlaylist != null) {
                playlistMode = mPlaylist.getPlaylistMode();
            } else if (mAudioService != null) {
                playlistMode = mAudioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
    
        return playlistMode;
    }

    /**
     * Records the first visible row and its top offset. For example, row 12 scrolled up by 30
     * pixels stores listIndex 12 and listTop -30, which setSelectionFromTop later restores
     * exactly. With an empty list, listTop stays 0. The player state name and current index are
     * also recorded when a playlist exists.
     */
    private void saveListPosition() {
        int lastFirstVisibleItem = getListView().getFirstVisiblePosition();
        int lastTop = 0;
        final View topView = getListView().getChildAt(0);
        if (topView != null) {
            lastTop = topView.getTop();
        }

    	final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
    	if (preferences != null) {
    		final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
    			editor.putInt("listIndex", lastFirstVisibleItem);
    			editor.putInt("listTop", lastTop);
                if (mPlaylist != null) {
                    editor.putString("playerState", mPlaylist.getPlayerState().name());
    				editor.putInt("currentTrack", mPlaylist.getCurrentIndex());
                }
    			editor.commit();
            }
    	}
    }

    /**
     * True only when bound and the service holds the same playlist as this activity. It does not
     * look at whether anything is playing, so callers pair it with isPlaying where that matters.
     */
    final boolean isPlayingFromPlaylist() {
		final AudioService service = mAudioService;
        return service != null && mPlaylist != null && mPlaylist.isSamePlaylist(service.getPlaylist());
    }

    /**
     * Does nothing unless both the blinker and the time view exist. After stopping, the view is
     * forced visible, since the blink may have left it hidden.
     */
    static void stopTimeBlink(Audio83642 activity) {
        if (activity.mTimeBlinker != null && activity.mTimeCurrentView != null) {
            activity.mTimeBlinker.stop();
            activity.mTimeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having phone service, so only a reported
     * PHONE_TYPE_NONE disables ringtone entries.
     */
    private boolean hasPhoneService() {
    	final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * The text is chosen in priority order. First comes the service's now-playing text, unless it
     * is empty or the no_track string, plus the public URI of the playing item. Next comes the
     * label of the playlist's current item. Last comes the app title. For example, with nothing
     * loaded in the service and playlist index 2, it shares buildTrackLabel of item 2.
     */
    private Intent buildShareIntent() {
        String shareOn = "";
        if (mAudioService != null && mAudioService.hasCurrentTrack()) {
            String trackTitle = mAudioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                shareOn = getString(R.string.listening_to, trackTitle);
            }
            AudioItem streamingTrack = mAudioService.getCurrentItem();
            if (streamingTrack != null) {
                if (streamingTrack.hasPublicUri()) {
                    if (shareOn.length() > 0) {
                        shareOn += " ";
                    }
                    shareOn += streamingTrack.getUri();
                }
            }
        } else if (mPlaylist != null && mPlaylist.getCurrentIndex() != -1) {
            shareOn = buildTrackLabel(mPlaylist.getCurrentItem());
        }
        if (shareOn.length() == 0) {
			shareOn = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeStyle));
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareOn);
        return shareIntent;
    }

    /**
     * Called from expandPlaylist, onCreate and onCreateOptionsMenu. The deferred flag is honoured
     * by onCreateOptionsMenu and saved across recreation.
     */
    private void showRefreshProgress() {
        // If the action bar is available already, then show the progress now,
        // otherwise set a flag so we can show the progress when it becomes
        // available.
        if (mRefreshMenuItem != null) {
            mRefreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            mStartProgressWhenActionReady = false;
        } else {
            mStartProgressWhenActionReady = true;
        }
    }

    /**
     * Looks up the seek bar if needed, zeroes it and shows "0:00" as the current time.
     */
    static void resetProgress(Audio83642 activity) {
        if (activity.mSeekBar == null) {
            activity.mSeekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.mSeekBar != null) {
            activity.mSeekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    /**
     * Clears the spinner and drops any deferred request, so a later menu creation does not start
     * one. onStop calls it too.
     */
    final void hideRefreshProgress() {
        if (mRefreshMenuItem != null) {
            mRefreshMenuItem.setActionView(null);
        }
        mStartProgressWhenActionReady = false;
    }

    /**
     * The seek bar is looked up again on every call. It is disabled unless the service is bound
     * and holding this playlist. Its maximum is the track duration, and a position of -1 shows as
     * 0 and "0:00". Each call attaches a new SeekBarListener10 and refreshes the play and pause
     * buttons.
     */
    final void updateSeekBar() {
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		SeekBar seek = mSeekBar;
        if (seek != null) {
            if (mAudioService == null || !isPlayingFromPlaylist()) {
                seek.setEnabled(false);
            } else {
                seek.setEnabled(true);
        
                if (mAudioService.hasCurrentTrack()) {
                    int maxDuration = mAudioService.getDuration();
                    seek.setMax(maxDuration);
        
                    // The title is rewritten only when its view reference was cleared, after
                    // playTrackAt or onStop, so a title set elsewhere is not overwritten on each
                    // refresh.
                    if (mTrackTitleView == null) {
                        setTrackTitle(mAudioService.getNowPlayingText());
                    }
        
                    int currentPosition = mAudioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        seek.setProgress(currentPosition);
                        String time = TimeFormat.format(currentPosition);
                        setCurrentTime(time);
                    } else {
                        seek.setProgress(0);
                        setCurrentTime("0:00");
                    }
        
                    int totalTime = mAudioService.getDuration();
                    if (totalTime != -1) {
                        String time = TimeFormat.format(totalTime);
                        setTotalTime(time);
                    } else {
                        setTotalTime("0:00");
                    }
        
		            final AudioService service = mAudioService;
        
                    // The next progress tick is scheduled only while playing. For a paused track
                    // the bar stays where it was drawn.
                    if (service.isPlaying()) {
						seek.postDelayed(mUpdateProgress, 1000L);
                    }
                } else {
                    // Bound to this playlist but with no current track: the bar is enabled at
                    // zero, and the times are left untouched.
                    seek.setProgress(0);
                }
                seek.setOnSeekBarChangeListener(new SeekBarListener10(this));
                
                updatePlayPauseButtons(mAudioService.isPlaying());
            }
        }
    }

    /**
     * Asks the playlist manager service to save the playlist.
     */
    final void savePlaylist() {
        // mPlaylist is handed over through the static setter before the service starts, because
        // the intent carries only the file name. Completion arrives as a PLAYLIST_SAVED or ERROR
        // broadcast.
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83642.PlaylistManager.action.SAVE", null, this, Audio83642_PlaylistManager.class);
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83642_playlist.json");
        Audio83642_PlaylistManager.setCurrentPlaylist(mPlaylist);
        startService(intent);
    }

    /**
     * Starts the blinker only if it exists. stopTimeBlink is the matching call.
     */
    static void startTimeBlink(Audio83642 activity) {
        if (activity.mTimeBlinker != null) {
            activity.mTimeBlinker.start();
        }
    }

    /**
     * Redraws both indicators from the stored modes, which come from preferences when available.
     */
    static void updateModeIndicators(Audio83642 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio83642 activity) {
        activity.playTrackAt(0);
    }

    static boolean clearListNeedsUpdate(Audio83642 activity) {
        activity.mListNeedsUpdate = false;
        return false;
    }

    static PlaylistLoader clearLoader(Audio83642 activity) {
        activity.mLoader = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper sees the back press before the superclass finishes the activity.
        LifecycleHelper.checkActivity(this);
        super.onBackPressed();
    }

    /**
     * Implement OnClickListener for media control buttons.
     */
    @Override
    public void onClick(View v) {
        // Play hands the playlist to the service and resumes at the local current index (0 without
        // a playlist). Pause and stop only send actions. Previous and next go through the service
        // when it plays this playlist, and otherwise just move the local current index and redraw
        // the list. The shuffle box toggles between SEQUENTIAL and SHUFFLE; any mode other than
        // SEQUENTIAL counts as on. The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to
        // OFF.
        if (v != null) {
            final int clickedId = v.getId();
            if (clickedId == R.id.play) {
                if (mAudioService != null) {
                    mAudioService.setPlaylist(mPlaylist);
                    mAudioService.preparePlaylist();
                    Intent actionIntent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
                    // EXTRA_PLAYER_TYPE is sent as 0 here too, and mPlayerType is not used in this
                    // intent.
                    int trackNumber = (mPlaylist != null) ? mPlaylist.getCurrentIndex() : 0;
                    actionIntent.putExtra(EXTRA_TRACK_INDEX, trackNumber);
                    actionIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
                    startService(actionIntent);
                }
            } else if (clickedId == R.id.pause) {
                if (mAudioService != null) {
                    Intent actionIntent = new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass());
                    startService(actionIntent);
                }
            } else if (clickedId == R.id.stop) {
                if (mAudioService != null) {
                    Intent actionIntent = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
                    startService(actionIntent);
                }
            } else if (clickedId == R.id.prev) {
                if (isPlayingFromPlaylist()) {
                    Intent actionIntent = new Intent(mAudioService.getPreviousAction(), null, this, mAudioService.getClass());
                    startService(actionIntent);
                } else if (mPlaylist != null) {
                    mPlaylist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (clickedId == R.id.next) {
                if (isPlayingFromPlaylist()) {
                    Intent actionIntent = new Intent(mAudioService.getNextAction(), null, this, mAudioService.getClass());
                    startService(actionIntent);
                } else if (mPlaylist != null) {
                    mPlaylist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (clickedId == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (clickedId == R.id.indicator_repeat_box) {
                RepeatMode currentRepeat = getRepeatMode();
                switch (currentRepeat) {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id is the list row position set in onCreateContextMenu, and adding mListOffset
        // turns it into a playlist index. For example, row 3 with offset 0 is track 3. Handled
        // groups return true. Unknown groups and the -1 id go to the superclass.
        int itemId = item.getItemId();
        if (itemId != -1) {
            int trackIndex = mListOffset + itemId;
            switch (item.getGroupId()) {
                // The progress dialog's onPrepareDialog starts the actual fetch for
                // mGettingTrackInfoItem and picks a live, asset or stream lookup there, so both
                // branches only record the item and open the dialog.
                case TRACK_INFO_ITEM_GROUP:
                    if (mPlaylist != null) {
                        AudioItem audioItem = mPlaylist.getItem(trackIndex);
                        if (audioItem != null) {
                            if (audioItem.getType().isLiveStream()) {
                                mGettingTrackInfoItem = audioItem;
                                showDialog(DIALOG_GETTING_TRACK_INFO);
                            } else {
                                mGettingTrackInfoItem = audioItem;
                                showDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        }
                    }
                    break;
                // Each of the ringtone, notification and alarm entries checks its own enable flag
                // again before handing the index to setRingtone.
                case RINGTONE_ITEM_GROUP:
                    if (mRingtoneEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case NOTIFICATION_SOUND_ITEM_GROUP:
                    if (mNotificationEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case ALARM_SOUND_ITEM_GROUP:
                    if (mAlarmEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Shares this row's label rather than the playing track's. An empty label falls
                // back to the app title, and an intent is started only when the item was found.
                case SHARE_ITEM_GROUP:
                    if (mShareEnabled) {
                        Intent sendIntent = null;
                        if (mPlaylist != null) {
                            AudioItem audioItem = mPlaylist.getItem(trackIndex);
                            if (audioItem != null) {
                                String shareOn = buildTrackLabel(audioItem);
                                if (shareOn.length() == 0) {
                                    shareOn = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeStyle));
                                }
                                sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareOn);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                case START_MENU_GROUP:
                    playTrackAt(trackIndex);
                    break;
                case CONTEXT_MENU_ITEM_GROUP:
                    playTrackAt(trackIndex);
                    break;
                // Pause and stop act only when the service plays this playlist and the chosen row
                // is its current track. Any other row does nothing.
                case PAUSE_CURRENT_MENU_GROUP:
                    if (mAudioService != null && mPlaylist != null && (mPlaylist.isSamePlaylist(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(trackIndex))) {
		            	final AudioService service = mAudioService;

                        service.preparePlaylist();
                        service.setAutoResume(false);
                        Intent actionIntent = new Intent(service.getPauseAction(), null, this, service.getClass());
                        startService(actionIntent);
                    }
                    break;
                case STOP_CURRENT_MENU_GROUP:
                    if (mAudioService != null && mPlaylist != null && (mPlaylist.isSamePlaylist(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(trackIndex))) {
						final AudioService service = mAudioService;

                        service.preparePlaylist();
                        service.setAutoResume(false);
                        Intent actionIntent = new Intent(service.getStopAction(), null, this, service.getClass());
                        startService(actionIntent);
                    }
                    break;
                // Restart seeks to 0 only for the current track of this playlist. Independently, a
                // bound cache service gets its recorded size for the row's URI set to 0. Either
                // change redraws the list so the rows show the new state.
                case RESTART_CURRENT_MENU_GROUP:
                    if (mAudioService != null && mPlaylist != null) {
                        boolean changedCache = false;
                        if (mPlaylist.isSamePlaylist(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(trackIndex)) {
							final AudioService service = mAudioService;

                            service.preparePlaylist();
                            service.setAutoResume(false);
                            service.seekTo(0);
                            changedCache = true;
                        }
                        if (mCacheService != null) {
                            mCacheService.setSize(mPlaylist.getItemUri(trackIndex), 0);
                            changedCache = true;
                        }
                        
                        if (changedCache) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
    
                // Only cacheable, non-live items are queued. Through the bound service this entry
                // queues with the third argument true, matching the AUTOPLAY true extra of the
                // fallback intent. When unbound, a DOWNLOAD intent starts the cache service
                // instead.
                case CACHE_MENU_GROUP:
                    if (mPlaylist != null) {
                        AudioItem audioItem = mPlaylist.getItem(trackIndex);
    					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
    						final AudioCacheService cacheService = mCacheService;	
    						if (cacheService != null) {
    							cacheService.queueDownload(audioItem.getUri(), false, true);
    						} else {
    							final Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
    							intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
    							this.startService(intent);
    						}
    					}
    				}
                    break;
                // Same as the cache entry, except that autoplay is false on both paths.
                case START_DOWNLOAD_MENU_GROUP:
                    if (mPlaylist != null) {
                        AudioItem audioItem = mPlaylist.getItem(trackIndex);
    					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
    						final AudioCacheService cacheService = mCacheService;
    						if (cacheService != null) {
    							cacheService.queueDownload(audioItem.getUri(), false, false);
    						} else {
    							final Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
    							intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
    							this.startService(intent);
    						}
                        }
                    }
                    break;
                // Cancelling needs a bound cache service. There is no fallback intent, so the
                // entry does nothing while unbound.
                case SUSPEND_DOWNLOAD_MENU_GROUP:
                    if (mPlaylist != null && mCacheService != null) {
                        AudioItem audioItem = mPlaylist.getItem(trackIndex);
                        if (audioItem != null) {
                            mCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Deletes the cached audio for the row's URI, through the bound service or, when
                // unbound, through a DELETE intent to the cache service.
                case VACUUM_CACHE_MENU_GROUP:
                    if (mPlaylist != null) {
                        AudioItem audioItem = mPlaylist.getItem(trackIndex);
                        if (audioItem != null) {
								AudioCacheService cacheService = mCacheService;	
								if (cacheService != null) {
									cacheService.deleteAudio(audioItem.getUri());
							} else {
								final Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
								this.startService(intent);
							}
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        // Order matters. The controls are inflated before their buttons are looked up, and the
        // list exists before the context menu is registered. Saved state is restored before the
        // playlist path is chosen, because the restored track info flags change the load age. When
        // the manager service is busy, it is not restarted.
        super.onCreate(icicle);
    
        setContentView(R.layout.audio_list);

    	// Inflate the music controls
    	ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
    	if (viewStub != null) {
    		final int layout = R.layout.music_controls;
            viewStub.setLayoutResource(layout);
    		// NO_ID keeps the id declared inside the inflated controls layout instead of replacing
    		// it with a stub id.
    		viewStub.setInflatedId(View.NO_ID);
    		final View inflatedView = viewStub.inflate();
    		if (inflatedView == null) {
    			viewStub.setVisibility(View.GONE);
    		} else {
	    		TextView track_title = (TextView) inflatedView.findViewById(R.id.track_title);
	    		if (track_title != null) {
                	try {
	                	// parseColor throws IllegalArgumentException for a malformed string. The
	                	// catch keeps the layout's own colour in that case.
	                	track_title.setTextColor(Color.parseColor("#bebebe"));
                	} catch (IllegalArgumentException iae) {
                	}
	    		}
	    	}
    	}
        
        // Set up button onClick listeners

        if (mPlayButton == null) {
			mPlayButton = (ImageButton) findViewById(R.id.play);
		}
		if (mPlayButton != null) {
			mPlayButton.setOnClickListener(this);
        }
        
		if (mPauseButton == null) {
			mPauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (mPauseButton != null) {
	        mPauseButton.setOnClickListener(this);
        }
        
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
        	button.setOnClickListener(this);
        }
    
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
			button.setOnClickListener(this);
        }

        View clickBox = findViewById(R.id.indicator_shuffle_box);
        if (clickBox != null) {
            clickBox.setOnClickListener(this);
        }
        
        clickBox = findViewById(R.id.indicator_repeat_box);
        if (clickBox != null) {
            clickBox.setOnClickListener(this);
        }

        // Only the first creation resolves the theme. Later code reads the stored index.
        if (themeStyle == -1) {
            themeStyle = ActivityHelper.getThemeIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.applyActionBarStyle(
                actionBar,
                false,
                sThemeStyler.shouldUseHomeAsUp(this, "classic"));
            ActivityHelper.setupActionBar(this, actionBar, themeStyle);
        }

        ListView listView = getListView();

        registerForContextMenu(listView);

        // Semi-transparent frosting over the background
    	final View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // 0x7F in the alpha byte is 127 of 255, so the grey layer is about half transparent.
            frostingView.setBackgroundColor(0x7F333333);
        }

		boolean hasRestoredState = false;
        if (icicle != null) {
            mShowingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			String savedHTML = icicle.getString("LastBad7Html");
			mLastBad7Html = savedHTML;
            mGettingTrackInfoItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
            // True when a track info fetch was pending, or when the track info dialog was showing
            // at save time.
            hasRestoredState = mGettingTrackInfoItem != null ? true : mShowingTrackInfo;
            mTrackInfoTitle = icicle.getString("TrackInfoTitle");
            mTrackInfoAlbum = icicle.getString("TrackInfoAlbum");
            mTrackInfoArtist = icicle.getString("TrackInfoArtist");
            mTrackInfoYear = icicle.getString("TrackInfoYear");
            mTrackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            mTrackInfoDescription = icicle.getString("TrackInfoDescription");
            mTrackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			mStatusText = icicle.getString("StatusText");
			if (mStatusText != null) {
				setTrackTitle(mStatusText);
			}
    		mStartProgressWhenActionReady = icicle.getBoolean("StartProgressWhenActionReady");
    		mNeedRefreshAction = icicle.getBoolean("NeedRefreshAction");
    		mPlaylistIsExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }
    
        mListNeedsUpdate = false;
        // When the manager service is idle, this activity starts the load itself; otherwise it
        // waits for the manager's broadcast.
        if (!Audio83642_PlaylistManager.isLoadingOrExpanding(this)) {
			// Load initial instance of playlist
			mPlaylistIsExpandable = Playlist.isExpandable(this, R.array.Audio83642_track_types, R.array.Audio83642_track_files);
			
        	// Expandable playlists are loaded by the manager service. A plain start passes one day
        	// as the maximum age, and a start that restored track info state passes 0. The
        	// playlist then arrives later by broadcast.
        	if (mPlaylistIsExpandable) {
				mNeedRefreshAction = true;

                long loadDelay = 0L;
                if (!mShowingTrackInfo && !hasRestoredState) {
                    loadDelay = PLAYLIST_MAX_AGE_MILLIS;
                }
                startPlaylistLoad(loadDelay);
			} else {
		        // A non-expandable playlist is built directly from the four resource arrays with
		        // the stored modes and shown immediately.
		        mPlaylist = new PlaylistExpander(this)
	                .setFolder("Audio83642/playlist_513012_530702_83642")
			        .setTracks(this, R.array.Audio83642_track_files, R.array.Audio83642_track_titles, 
			            R.array.Audio83642_track_descriptions, R.array.Audio83642_track_types)
	                .setSource(PlaylistSource.AUTOMATIC)
	                .setPlaylistMode(getPlaylistMode())
	                .setRepeatMode(getRepeatMode())
	                .setActivityClassName(getClass().getName())
	                .build();
				updateListAdapter(listView);
			}
        } else {
        	// On a fresh launch the expandable and refresh flags are computed. After recreation,
        	// the values restored from the bundle are kept. A running expansion brings back the
        	// spinner.
        	if (icicle == null) {
                // Load initial instance of playlist
                mNeedRefreshAction = mPlaylistIsExpandable = Playlist.isExpandable(this, R.array.Audio83642_track_types, R.array.Audio83642_track_files);
        	}
            if (Audio83642_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

		// Hardware volume keys then adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		LifecycleHelper.onActivityCreated(this);

        // The rotation is read only if a display is returned.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            mRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // menuInfo is assumed to be list row info, since only the list view is registered. Each
        // item's id is the row position, which onContextItemSelected turns back into an index.
        // With no playlist or an invalid index, the menu gets neither a header nor items.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = info.position + mListOffset;
        if (mPlaylist != null) {
            if (mPlaylist.isValidIndex(trackIndex)) {
                AudioItem audioItem = mPlaylist.getItem(trackIndex);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());
                    // Track info is offered only when the row resolves to an item. When it does
                    // not, a generic header is used and the other entries are still added.
                    menu.add(TRACK_INFO_ITEM_GROUP, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (mRingtoneEnabled) {
                    if (hasPhoneService()) {
                        menu.add(RINGTONE_ITEM_GROUP, info.position, 0, R.string.audio_context_menu_ringtone);
                    }
                }
                if (mNotificationEnabled) {
                    menu.add(NOTIFICATION_SOUND_ITEM_GROUP, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (mAlarmEnabled) {
                    menu.add(ALARM_SOUND_ITEM_GROUP, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (mShareEnabled) {
                    menu.add(SHARE_ITEM_GROUP, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog gettingTrackInfoDialog = new ProgressDialog(this);
                dialog = gettingTrackInfoDialog;
                gettingTrackInfoDialog.setMessage(getString(R.string.getting_track_info));
                gettingTrackInfoDialog.setIndeterminate(true);
                gettingTrackInfoDialog.setOnCancelListener(new CancelLoadListener4(this));
                break;
            case DIALOG_TRACK_INFO:
                mTrackInfoView = LayoutInflater.from(this)
					.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder trackInfoBuilder = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(mTrackInfoView)
                    .setPositiveButton(android.R.string.ok, new ClearFlagClickListener(this))
                    .setOnCancelListener(new CancelFlagListener2(this));
                dialog = trackInfoBuilder.create();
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

        if (mShareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

        inflater.inflate(R.menu.default_options_menu, menu);

        if (mNeedRefreshAction) {
            mRefreshMenuItem = menu.findItem(R.id.refresh);
            if (mStartProgressWhenActionReady) {
                showRefreshProgress();
            }
        } else {
            mRefreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The track info loader is cancelled with interruption allowed. The album art drawables
        // are cleared before the reference is dropped, so the image view no longer holds them.
        LifecycleHelper.onActivityDestroyed(this);
    	super.onDestroy();

    	if (mTrackInfoLoader != null) {
    		mTrackInfoLoader.cancel(true);
    		mTrackInfoLoader = null;
    	}
    	mGettingTrackInfoItem = null;

		mAudioService = null;

        if (mAlbumArtView != null) {
            mAlbumArtView.setImageDrawable(null);
            mAlbumArtView.setBackgroundDrawable(null);
        	mAlbumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // The offset-adjusted index starts playback only when it is not negative.
        int trackIndex = position + mListOffset;
        if (trackIndex >= 0) {
            playTrackAt(trackIndex);
        }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = true;
    
        switch (item.getItemId()) {
            case R.id.stop:
                if (mAudioService != null) {
                    Intent actionIntent = new Intent(mAudioService.getStopAction(), null, this,
                        mAudioService.getClass());
                    startService(actionIntent);
                }
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.refresh:
				saveListPosition();
                expandPlaylist();
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                break;
            case R.id.goto_current_track:
                if (mPlaylist != null) {
					final AudioService service = mAudioService;
                    if (service != null && mPlaylist.isSamePlaylist(service.getPlaylist()) && service.hasCurrentTrack()) {
                        getListView().setSelection(service.getPlaylist().getCurrentIndex() - mListOffset);
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default:
                handled = false;
        }
    
        // Items not handled here go to the action bar helper, then to the superclass
        return handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onActivityPaused(this);
        super.onPause();
        saveListPosition();
    
        mRetainingConfig = false;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if ((id == DIALOG_TRACK_INFO) && mShowingTrackInfo) {
        	if (mTrackInfoView != null) {
	            // Title
	    		TextView titleText = (TextView) mTrackInfoView.findViewById(R.id.title_text);
	            if (titleText != null) {
	            	if (mTrackInfoTitle != null && mTrackInfoTitle.length() > 0) {
	    	            titleText.setText(mTrackInfoTitle);
	            	} else {
	            		String messageText = getString(R.string.track_has_no_title);
	    	            titleText.setText(messageText);
	            	}
	            }
	            
                View artistHeading = mTrackInfoView.findViewById(R.id.artist_heading);
                View artistLine = mTrackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) mTrackInfoView.findViewById(R.id.artist_text);
                if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(mTrackInfoArtist);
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
	            
                View albumHeading = mTrackInfoView.findViewById(R.id.album_heading);
                View albumLine = mTrackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) mTrackInfoView.findViewById(R.id.album_text);
                if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(mTrackInfoAlbum);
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
	            
                View yearHeading = mTrackInfoView.findViewById(R.id.year_heading);
                View yearLine = mTrackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) mTrackInfoView.findViewById(R.id.year_text);
                if (mTrackInfoYear != null && mTrackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(mTrackInfoYear);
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

                View shoutcastHeading = mTrackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = mTrackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) mTrackInfoView.findViewById(R.id.shoutcast_text);
                if (mTrackInfoShoutcast != null && mTrackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                    	shoutcastText.setText(mTrackInfoShoutcast);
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
	            
                View descriptionHeading = mTrackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = mTrackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) mTrackInfoView.findViewById(R.id.description_text);
                if (mTrackInfoDescription != null && mTrackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
	            		descriptionText.setText(mTrackInfoDescription);
	            		descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) mTrackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted, rather than run now, so the scroll to the saved offset
                            // happens after the dialog's layout exists.
                            scrollView.post(new ScrollToPositionTask7(this, scrollView));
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
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem item = mGettingTrackInfoItem;
            if (item != null) {
            	if (item.getType().isLiveStream()) {
            		// When the URI matches mLastBad7Html, no network lookup runs and empty
            		// metadata is posted, which shows only the title and description.
            		boolean doLookup = isNewLastBad7Html(item.getUri());
            		if (doLookup) {
							mGettingTrackInfoItem = item;
	
                        TrackLoadListener7 listener = new TrackLoadListener7(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        mTrackInfoLoader = task;
                        task.execute(item.getUri());
            		} else {
            			postTrackInfo(item, StreamMetadata.empty());
                    }

            	} else {
					mGettingTrackInfoItem = item;

                    InfoResultHandler listener = new InfoResultHandler(this, item);
            		if (item.isAsset()) {
                    	AssetInfoTask task = new AssetInfoTask(listener);
                        mTrackInfoLoader = task;
                        try {
                            final String fileArg = item.getUri();
							// The asset path is the folder and the URI joined by "/", e.g. folder
							// "F" and "a.mp3" give "F/a.mp3". Without a playlist, the built-in
							// folder is used, and an empty folder leaves the bare URI.
							final String folder = mPlaylist != null ? mPlaylist.getFolder() : "Audio83642/playlist_513012_530702_83642";
							String assetName = fileArg;
                            if (folder != null && !"".equals(folder)) {
                                assetName = folder + "/" + fileArg;
                            }
                            final AssetManager assetManager = getAssets();
                            AssetFileDescriptor afd = assetManager.openFd(assetName);
                            task.execute(afd);
                        } catch (IOException e) {
                            // If the asset cannot be opened, the loader and pending item are
                            // cleared and ShowTrackInfoTask is posted for the item, so the dialog
                            // flow still completes.
                            e.printStackTrace();
                            mTrackInfoLoader = null;
                            mGettingTrackInfoItem = null;
                            if (mHandler != null) {
                                mHandler.post(new ShowTrackInfoTask(this, item));
                            }
                        }
                    } else {
                    	StreamInfoTask task = new StreamInfoTask(listener);
                        mTrackInfoLoader = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                if (mHandler != null) {
                    mHandler.post(new ShowTrackInfoErrorTask(this));
                }
            }
        }
    }

    /**
     * Checks the menu items matching the current shuffle and repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Any playlist mode other than SEQUENTIAL checks the "on" item. An unrecognised repeat
        // mode checks "off", which matches the indicator drawing.
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu shuffleMenu = menuItem.getSubMenu();
            if (shuffleMenu != null) {
                MenuItem shuffleItem = shuffleMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu repeatMenu = menuItem.getSubMenu();
            if (repeatMenu != null) {
                MenuItem repeatItem = null;
                switch (getRepeatMode()) {
                    case OFF:
                        repeatItem = repeatMenu.findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        repeatItem = repeatMenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        repeatItem = repeatMenu.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        repeatItem = repeatMenu.findItem(R.id.repeat_mode_off);
                }
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mPlaylistIsExpandable) {
	    	LifecycleHelper.detachAll();
			final PlaylistStatus playlistStatus = Audio83642_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
	        	startPlaylistLoad(PLAYLIST_MAX_AGE_MILLIS);
            }
		}
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
        mListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mListState != null) {
            getListView().onRestoreInstanceState(mListState);
            mListState = null;
        }
        LifecycleHelper.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        mRetainingConfig = true;
        Object retain = super.onRetainNonConfigurationInstance();
        return retain;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", mListState);
        if (mGettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", mGettingTrackInfoItem);
		}
		outState.putString("LastBad7Html", mLastBad7Html);
        outState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);
        if (mShowingTrackInfo && mTrackInfoView != null) {
            View scrollView = mTrackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                mTrackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", mTrackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", mTrackInfoTitle);
        outState.putString("TrackInfoAlbum", mTrackInfoAlbum);
        outState.putString("TrackInfoArtist", mTrackInfoArtist);
        outState.putString("TrackInfoYear", mTrackInfoYear);
        outState.putString("TrackInfoShoutcast", mTrackInfoShoutcast);
        outState.putString("TrackInfoDescription", mTrackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", mStartProgressWhenActionReady);		
		outState.putBoolean("NeedRefreshAction", mNeedRefreshAction);		
		outState.putBoolean("PlaylistIsExpandable", mPlaylistIsExpandable);		
		outState.putString("StatusText", mStatusText);		
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onActivityStarted(this);
        ActivityHelper.applyTheme(getSupportActionBar(), themeStyle);
    
        mPlayerType = PodcastPreferences.getStreamType(this);
    
        if (!mServiceBound && !mServiceBindRequested) {
            mServiceBindRequested = true;
            Intent intent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, this,
                AudioService.class);
                intent.putExtra(EXTRA_PLAYER_TYPE, 0);
                bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    
        if (mReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mReceiver = new Audio83642$AudioServiceReceiver(this);
            if (mReceiver != null) {
				registerReceiver(mReceiver, filter);
			}
        }

        if (mSetRingtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mSetRingtoneReceiver = new Audio83642$SetRingtoneReceiver(this);
            if (mSetRingtoneReceiver != null) {
                registerReceiver(mSetRingtoneReceiver, filter);
            }
        }

        if (mPlaylistReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.Audio83642.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83642.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83642.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83642.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83642.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mPlaylistReceiver = new Audio83642$PlaylistManagerReceiver(this);
            if (mPlaylistReceiver != null) {
                registerReceiver(mPlaylistReceiver, filter);
            }
        }
        if (!mCacheAvailable) {
            bindService(new Intent(this, AudioCacheService.class), mCacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Audio83642$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, filter);
        }

	    updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Skipping the save while the manager is busy avoids a second SAVE request overlapping a
        // running save or expansion.
        if (mPlaylistIsExpandable && !Audio83642_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (mListTask != null) {
            mListTask.cancel(true);
            mListTask = null;
        }
    
        if (mServiceBound) {
            unbindService(mServiceConnection);
			mServiceBound = false;
	        mServiceBindRequested = false;
        }
        
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    
        if (mSetRingtoneReceiver != null) {
            unregisterReceiver(mSetRingtoneReceiver);
            mSetRingtoneReceiver = null;
        }
    
        if (mPlaylistReceiver != null) {
            unregisterReceiver(mPlaylistReceiver);
            mPlaylistReceiver = null;
        }
        if (mCacheAvailable) {
            unbindService(mCacheConnection);
            mCacheAvailable = false;
        }
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        mTrackTitleView = null;
		mSeekBar = null;
		hideRefreshProgress();

        LifecycleHelper.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
