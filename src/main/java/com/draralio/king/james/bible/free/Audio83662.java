/*
 * Runs a playlist screen: it lists tracks, binds to AudioService for playback and to
 * AudioCacheService for downloads, and sends playlist loading, expanding and saving to
 * Audio83662_PlaylistManager as start intents. Results come back as broadcasts caught by receivers
 * that onStart registers and onStop unregisters, so bindings and receivers exist only between
 * those two calls. The activity keeps its own Playlist, pushes it to the service before playing,
 * and uses isSamePlaylist to decide whether a control acts on the service or only on the local
 * selection. Shuffle and repeat modes are kept in the TAG-named preferences and copied to both
 * playlists and to the indicators. Track info is fetched by background tasks started from
 * onPrepareDialog, and the dialog fields survive recreation through the saved instance state.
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
 * Implements View.OnClickListener itself, so onClick dispatches on view id for the play, pause,
 * stop, prev, next, shuffle and repeat controls that onCreate registers.
 */
public class Audio83662 extends SherlockListActivity implements View.OnClickListener {
  private static boolean enabled = true;
  /**
   * Shared by all instances; onCreate asks it whether the action bar should show home-as-up.
   */
  private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();
  // Name of the shared preferences holding the playlist and repeat modes
  private final static String TAG = "com.draralio.king.james.bible.free.AudioActivity";

  /**
   * Separator placed between now-playing text and a public track URI, both here and in
   * createShareIntent.
   */
  private static final String HALF_SPACE = " ";

  /**
   * Ids passed to showDialog and dispatched in onCreateDialog and onPrepareDialog.
   * DIALOG_LOADING_TRACK_INFO starts the fetch and DIALOG_TRACK_INFO shows the result.
   */
  private static final int DIALOG_ABOUT_ID = 0;
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_LOADING_TRACK_INFO = 3;

  // Context menu group ids
  private static final int RINGTONE_ID = 1;
  /**
   * Each context menu item uses one of these as its group id to pick the action, and the list
   * position as its item id; onContextItemSelected reads both back.
   */
  private static final int NOTIFICATION_ID = 2;
  private static final int ALARM_ID = 3;
  private static final int EMAIL_ID = 4;
  private static final int TRACK_INFO_ID = 6;
  /**
   * Groups from this one down select caching, playback, pause, stop and download-reset actions in
   * onContextItemSelected.
   */
  private static final int CACHE_ITEM_ID = 11;
  private static final int CACHE_NO_PLAY_ITEM_ID = 12;
  private static final int DECACHE_ITEM_ID = 13;
  private static final int PLAY_ITEM_ID = 14;
  private static final int PLAY_SELECTED_ITEM_ID = 15;
  private static final int PAUSE_ITEM_ID = 16;
  private static final int STOP_ITEM_ID = 17;
  private static final int RESET_DOWNLOAD_ITEM_ID = 18;
  private static final int DELETE_CACHED_FILE_ITEM_ID = 19;

  /**
   * -1 means not yet resolved. onCreate fills it from ActivityHelper.getThemeIndex, and it is then
   * passed to the theme and app-title helpers.
   */
  int theme = -1;

  /**
   * Bundle keys for onSaveInstanceState and onCreate; each track-info field and the status text is
   * stored under its own key.
   */
  private final static String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
  private final static String KEY_LAST_BAD7_HTML = "LastBad7Html";
  private final static String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
  private final static String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
  private final static String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
  private final static String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
  private final static String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
  private final static String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
  private final static String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
  private final static String KEY_STATUS_TEXT = "StatusText";

  /**
   * saveListPosition stores the player state name and current index under these keys in the
   * activity's own getPreferences file, not in the TAG-named file.
   */
  private static final String PREF_PLAYER_STATE = "playerState";
  private static final String PREF_CURRENT_TRACK = "currentTrack";

  /**
   * isNewHtml compares against this value. When a live stream's URI equals it, onPrepareDialog
   * skips the metadata fetch and shows empty metadata. It is kept across recreation through
   * instance state, and volatile makes writes from one thread visible to reads on another.
   */
  volatile String lastBad7Html;

  private Audio83662$PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * If set, onStop cancels it with interruption and clears it.
   */
  private CacheRefreshTask2 cacheRefreshTask;
  /**
   * Content view of the track info dialog, created in onCreateDialog. onPrepareDialog and
   * onSaveInstanceState look up its child views, so it stays null until that dialog is first
   * built.
   */
  private View trackInfoView;
  /**
   * Vertical scroll of the description text. onSaveInstanceState captures it only while the info
   * dialog is showing, onCreate restores it with a default of 0, and it is applied after layout
   * when the dialog is prepared.
   */
  int trackInfoScrollY;
  /**
   * Values shown by onPrepareDialog. A null or empty value hides that row together with its
   * heading and divider line.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Track whose info is being fetched. Non-null means a fetch is pending: onSaveInstanceState
   * keeps it, and onCreate then treats the info dialog as having been showing.
   */
  AudioItem trackInfoItem;
  /**
   * Running info fetch. onDestroy cancels it, and showTrackInfo clears it once results arrive.
   */
  TrackInfoTask infoTask;
  /**
   * True when the track resource arrays describe a playlist that the manager must expand. It gates
   * loading in onCreate and onRestart and saving in onStop.
   */
  private boolean playlistIsExpandable;
  /**
   * Asks updateList to start track 0 once. onCreate resets it to false.
   */
  boolean autoPlayPending;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item, and so whether the progress
   * spinner has a place to show.
   */
  private boolean needRefreshAction;
  /**
   * Added to a list position to get the playlist index (podcastId), and subtracted when scrolling
   * to the service's current track.
   */
  private int playlistOffset;
  Playlist playlist;
  PlaylistLoader audioHelper;
  SeekBar seekBar;
  TextView currentTimeView;
  private TextView totalTimeView;
  private TextView trackTitleView;
  /**
   * onDestroy releases its drawables and drops it.
   */
  private ImageView frostingView;
  /**
   * Looked up lazily and cached; updatePlayPauseButtons shows exactly one of the two.
   */
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Last text passed to setTrackTitle. It is saved with instance state so the title line survives
   * recreation.
   */
  String statusText;
  AudioService audioService;
  private Audio83662$AudioServiceReceiver audioServiceReceiver;
  /**
   * True while bound to AudioCacheService. onStart binds only when it is false, and onStop unbinds
   * only when it is true.
   */
  boolean serviceFlag;
  AudioCacheService audioCacheService;
  private Audio83662$SetRingtoneReceiver setRingtoneReceiver;
  /**
   * Refreshed from PodcastPreferences on every onStart.
   */
  private StreamType streamType = StreamType.STREAM;
  /**
   * A single toast is reused, so a new message replaces the text shown instead of queueing another
   * toast.
   */
  private Toast toast = null;
  /**
   * serviceBound marks an established audio binding. bindRequested stops onStart and playTrack
   * from calling bindService again while a bind is pending, and onStop clears both after
   * unbinding.
   */
  boolean serviceBound = false;
  private boolean bindRequested = false;
  /**
   * Switches checked when building and handling the context menu. shareActionEnabled chooses
   * between a share action provider and removing the share item.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareActionEnabled = true;
  boolean listFlag = false;
  /**
   * Created in a field initializer, so it is tied to the thread that constructs the activity (the
   * main thread), and runnables posted to it run there.
   */
  private final Handler handler = new Handler();
  /**
   * The same connection objects are kept for the activity's whole life so that onStop can pass
   * them to unbindService.
   */
  private ServiceConnection audioConnection = new AudioServiceConnection3(this);
  private ServiceConnection cacheConnection = new AudioCacheServiceConnection(this);
  private Audio83662$AudioCacheServiceReceiver audioCacheServiceReceiver;

  // ---

  /**
   * Returns the "listening to" text for the given track.
   *
   * @param item
   * @return now playing message.
   */
  private String formatNowPlaying(AudioItem item) {
    // A null item leaves result empty, so only the listening_to wrapper around an empty argument
    // is returned.
    String result = "";
    String metadata = null;
    String extraTrackInfo = null;

    if (item != null) {
      metadata = item.getTitle();
      if (metadata != null && metadata.length() > 0) {
        String album = item.getAlbum();
        String artist = item.getArtist();
        String year = item.getYear();

        boolean albumPresent = (album != null && album.length() > 0);
        boolean artistPresent = (artist != null && artist.length() > 0);
        boolean yearPresent = (year != null && year.length() > 0);

        // Extras are joined with ", " inside parentheses. Example: title T, album A, no artist,
        // year Y gives "T (A, Y)"; a title alone gives "T".
        if (albumPresent || artistPresent || yearPresent) {
          result = metadata + " (";
          extraTrackInfo = "";
          if (albumPresent) {
            extraTrackInfo += album;
            if (artistPresent) {
              extraTrackInfo += ", " + artist;
            }
            if (yearPresent) {
              extraTrackInfo += ", " + year;
            }
          } else if (artistPresent) {
            extraTrackInfo += artist;
            if (yearPresent) {
              extraTrackInfo += ", " + year;
            }
          } else if (yearPresent) {
            extraTrackInfo += year;
          }
          result += extraTrackInfo;
          result += ")";
        } else {
          result = metadata;
        }

        // ---
        if (item.hasPublicUri()) {
          // A public URI follows after HALF_SPACE, e.g. "T (A) " plus the URI; it is not appended
          // when the title is missing.
          if (result.length() > 0) {
            result += HALF_SPACE;
          }
          result += item.getUri();
        }
        // ---
      } else {
        // Without a title we fall back to the track's URI.
        String title = item.getUri();
        // Without a title the URI becomes the text, and with no URI either the text stays empty.
        if (title != null && title.length() > 0) {
          result = item.getUri();
        } else {
          result = "";
        }
      }
    }
    // The result is always wrapped as the format argument of the listening_to string resource.
    return getString(R.string.listening_to, result);
  }

  // ---

  private void setRingtone(int podcastId, int typeId) {
    // Checks run in order: external storage mounted, playlist present, index valid and item found,
    // not a live stream, and telephony present for the ringtone type. The first check that fails
    // shows a long toast and stops.
    String typeLabel;
    String state = Environment.getExternalStorageState();
    if (!Environment.MEDIA_MOUNTED.equals(state)) {
      // typeLabel throws for unknown ids; every caller passes one of the three RingtoneManager
      // types.
      typeLabel = typeLabel(typeId);
      Toast.makeText(this,
          getString(R.string.unable_to_set_no_external_storage, typeLabel), Toast.LENGTH_LONG)
          .show();
    } else if (playlist == null) {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    } else {
      AudioItem currentTrack = null;
      if (playlist.isValidIndex(podcastId)) {
        currentTrack = playlist.getItem(podcastId);
      }
      if (currentTrack == null) {
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
            .show();
      } else if (currentTrack.getType().isLiveStream()) {
        typeLabel = typeLabel(typeId);
        Toast.makeText(this,
            getString(R.string.unable_to_set_live_stream, typeLabel), Toast.LENGTH_LONG).show();
      } else if (!hasTelephony() && typeId == RingtoneManager.TYPE_RINGTONE) {
        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
            .show();
      } else {
        // The work goes to SetRingtoneService, with the item, the playlist folder and the type as
        // extras. The receiver registered in onStart listens for that service's RINGTONE_SET and
        // ERROR actions.
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", currentTrack);
        intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", typeId);
        startService(intent);
      }
    }
  }

  // ---

  private void loadPlaylist(long maxAgeMillisecs) {
    // Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillisecs through:
    // 0 from onCreate while track info was showing, otherwise 1000*60*60*24 = 86,400,000 (one
    // day). The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
    Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83662.PlaylistManager.action.LOAD", null, this,
        Audio83662_PlaylistManager.class);
    intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83662_playlist.json");
    intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
    startService(intent);
  }

  // ---

  void updateList(ListView lv) {
    // The first call creates the adapter; later calls only swap its playlist, so the list view
    // keeps a single adapter.
    if (lv != null) {
      if (getListAdapter() == null) {
        PlaylistAdapter adapter;
        adapter = new PlaylistAdapter(this, playlist,
            R.layout.audio_list_row_audio83662);
        setListAdapter(adapter);
      } else {
        PlaylistAdapter adapter;
        adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      // Restores the row and pixel offset saved by saveListPosition; the defaults 0 and 0 put the
      // first row at the top. The position is applied to getListView(), not to lv.
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        final int index = prefs.getInt("listIndex", 0);
        final int top = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }
      // A pending auto-play starts track 0 only if the service is stopped, or paused on another
      // playlist. The flag is cleared either way, so later refreshes do not restart playback.
      if (autoPlayPending && playlist != null && audioService != null) {
        boolean isPlaylistActive = playlist
            .isSamePlaylist(audioService.getPlaylist());
        if (audioService.isStopped()
            || (audioService.isPaused() && !isPlaylistActive)) {
          playTrack(0);
        }
        autoPlayPending = false;
      }
    }
  }

  /**
   * Delegates to TimeFormat, the same formatter updateSeekBar uses for both time labels.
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
   * Fills the dialog fields from a track and optional stream metadata. The identity check treats
   * the shared StreamMetadata.empty() instance like null.
   */
  void setTrackInfo(AudioItem item, StreamMetadata metadata) {
    if (metadata != null && metadata != StreamMetadata.empty()) {
      String lineSeparator = System.getProperty("line.separator");
      // With a song title, the dialog title becomes the item title, a blank line, then the song
      // title.
      if (metadata.getSongTitle().length() > 0) {
        trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
            + metadata.getSongTitle();
      } else {
        trackInfoTitle = item.getTitle();
      }
      // Builds five lines: online for any nonzero status and offline for 0, then current/max
      // listeners, peak listeners, max listeners and bitrate.
      trackInfoShoutcast = new StringBuilder()
          .append(metadata.getStatus() != 0
              ? getString(R.string.metadata_status_online)
              : getString(R.string.metadata_status_offline))
          .append(lineSeparator)
          .append(getString(R.string.metadata_current_listeners,
              Integer.valueOf(metadata.getCurrentListeners()),
              Integer.valueOf(metadata.getMaxListeners())))
          .append(lineSeparator)
          .append(getString(R.string.metadata_peak_listeners,
              Integer.valueOf(metadata.getPeakListeners())))
          .append(lineSeparator)
          .append(getString(R.string.metadata_max_listeners,
              Integer.valueOf(metadata.getMaxListeners())))
          .append(lineSeparator)
          .append(getString(R.string.metadata_bitrate,
              Integer.valueOf(metadata.getBitrate()))).toString();
    } else {
      trackInfoTitle = item.getTitle();
      trackInfoShoutcast = "";
    }
    // Artist, album and year are always blanked, so onPrepareDialog hides those rows for every
    // track.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
  }

  /**
   * Marks the fetch as finished by clearing infoTask and trackInfoItem, then posts the display
   * step to the handler so it runs on the handler's thread after the current message.
   */
  void showTrackInfo(AudioItem item, StreamMetadata metadata) {
    Audio83662.this.infoTask = null;
    Audio83662.this.trackInfoItem = null;
    if (handler != null) {
      handler.post(new TrackInfoPostRunnable(Audio83662.this, item, metadata));
    }
  }

  // ---

  private void updateShuffleIndicator(PlaylistMode mode) {
    // Any mode other than SHUFFLE, including unknown ones, shows the off icon.
    ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);
    if (iv != null) {
      switch (mode) {
      case SEQUENTIAL:
        iv.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_shuffle_off));
        break;
      case SHUFFLE:
        iv.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_shuffle_on));
        break;
      default:
        iv.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_shuffle_off));
        break;
      }
    }
  }

  // ---

  private void setPlaylistMode(PlaylistMode mode, String toastMsg) {
    // The local playlist takes the mode first and is reshuffled each time shuffle is turned on.
    if (playlist != null) {
      playlist.setPlaylistMode(mode);
      if (mode == PlaylistMode.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist service;
    if (audioService != null) {
      service = audioService.getPlaylist();
    } else {
      service = null;
    }
    // The service's playlist is shuffled on its own only when it does not hold the same tracks as
    // the local playlist, or when there is no local playlist.
    if (service != null) {
      service.setPlaylistMode(mode);
      if (mode == PlaylistMode.SHUFFLE
          && (playlist == null || !service.hasSameTracks(playlist))) {
        service.shuffle();
      }
    }
    updateShuffleIndicator(mode);
    // Stored under PLAYLIST_MODE in the TAG-named preferences with a synchronous commit, which
    // getPlaylistMode reads back.
    SharedPreferences prefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }
    // Menu callers pass null to skip the toast; the shuffle button passes a message.
    if (toastMsg != null && toastMsg.length() > 0) {
      showToast(toastMsg);
    }
  }

  // ---

  private void updateRepeatIndicator(RepeatMode mode) {
    ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
    if (iv != null) {
      switch (mode) {
      case OFF:
        iv.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_off));
        break;
      case ONE_TRACK:
        iv.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_one));
        break;
      case ALL_TRACKS:
        iv.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_all));
        break;
      default:
        iv.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_off));
        break;
      }
    }
  }

  // ---

  private void setRepeatMode(RepeatMode mode, String toastMsg) {
    // Same sequence as setPlaylistMode: service, local playlist, indicator, REPEAT_MODE
    // preference, then an optional toast.
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }
    updateRepeatIndicator(mode);
    SharedPreferences prefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if (toastMsg != null && toastMsg.length() > 0) {
      showToast(toastMsg);
    }
  }

  // ---

  void updatePlayPauseButtons(boolean isPlaying) {
    // Pause shows only while this screen's own playlist is playing; a service playing another
    // playlist leaves Play visible.
    boolean showPause = (isPlaying && isPlaylistActive());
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

  // ---

  boolean isCached(String uri) {
    // True only when the cache service is bound, the URI is non-empty and a file exists at the
    // path the service gives for it. An unbound service always gives false.
    return audioCacheService != null && uri != null && uri.length() > 0
        && new File(audioCacheService.getFilePath(uri)).exists();
  }

  /**
   * Null is never new. Any other value counts as new when it differs from lastBad7Html, including
   * when that field is null.
   */
  boolean isNewHtml(String html) {
    boolean result;
    result = html != null && !html.equals(lastBad7Html);
    return result;
  }

  // ---

  ProgressTicker progressTicker = new ProgressTicker(
      new IndicatorBlinkTask(this));

  /**
   * Starts playing the given track.
   */
  void playTrack(int podcastId) {
    // The local current index is set first, even when the service is not bound and nothing starts
    // playing.
    if (playlist != null) {
      playlist.setCurrentIndex(podcastId);
    }
    // Reads the item through the adapter, which updateList must already have installed.
    AudioItem item = (AudioItem) getListAdapter().getItem(podcastId);
    if (item != null && audioService != null) {
      // The service gets this playlist, prepared and with auto-resume off, before the play intent
      // carrying TRACK_INDEX is started.
      audioService.setPlaylist(playlist);
      audioService.preparePlaylist();
      audioService.setAutoResume(false);

      Intent bindIntent = new Intent(audioService.getPlayAction(), null, this,
          audioService.getClass());
      bindIntent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", podcastId);

      startService(bindIntent);

      // Clearing the cached title view makes updateSeekBar set the title again from the service's
      // now-playing text.
      trackTitleView = null;

      // If not yet bound, bind with the same intent; if already bound, refresh the seek bar now.
      if (!serviceBound) {
        bindRequested = true;
        bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
      } else {
        updateSeekBar();
      }
    }
  }

  // ---

  void updateServicePlaylist(Playlist newPlaylist) {
    // Hands a newly loaded playlist to the service while keeping its place. If the service holds
    // neither the activity's playlist object nor the same playlist as newPlaylist, it returns
    // without handing anything over.
    if (audioService != null && newPlaylist != null) {
      Playlist current = audioService.getPlaylist();
      if (current != null) {
        Playlist.sync();
        if (!current.isIdenticalTo(playlist)) {
          if (!current.isSamePlaylist(newPlaylist)) {
            return;
          }
          // The service's own index is kept unless it is -1 or no longer points at the service's
          // current item. Example: index 5 no longer matches; the current item is found at 7 in
          // newPlaylist, so 7 becomes current. If the item is not found by object or by URI, -1
          // results.
          int index = current.getCurrentIndex();
          if (index == -1 || !AudioItem.isSame(current.getItem(index),
              audioService.getCurrentItem())) {
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
              index = newPlaylist.indexOf(item);
              if (index == -1) {
                index = newPlaylist.indexOfUri(item.getUri());
              }
            } else {
              index = -1;
            }
          }
          // The index is applied only if newPlaylist accepts it, so newPlaylist otherwise keeps
          // its own current index.
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // The player state is copied whenever the service has a playlist, even when the identity
        // check skipped index matching.
        newPlaylist.setPlayerState(audioService.getPlayerState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.preparePlaylist();
    }
  }

  // ---

  private void showToast(String message) {
    // Null or empty messages are ignored. The toast is created once with empty text and then
    // updated.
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

  // ---

  private String typeLabel(int typeId) {
    // Maps the three RingtoneManager types to labels; any other value throws
    // IllegalArgumentException.
    String typeLabel;
    switch (typeId) {
    case RingtoneManager.TYPE_RINGTONE:
      typeLabel = getString(R.string.ringtone);
      break;
    case RingtoneManager.TYPE_NOTIFICATION:
      typeLabel = getString(R.string.notification_sound);
      break;
    case RingtoneManager.TYPE_ALARM:
      typeLabel = getString(R.string.alarm_sound);
      break;
    default:
      throw new IllegalArgumentException("Invalid type: " + typeId);
    }
    return typeLabel;
  }

  // ---

  private void setTotalTime(String totalTime) {
    // The view is looked up once and cached. onStop does not clear this reference, unlike
    // trackTitleView and seekBar.
    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(totalTime);
    }
  }

  // ---

  final void setCurrentTime(String currentTime) {
    // Same lazy lookup as setTotalTime. startProgressTicker needs this view to be looked up before
    // it will run.
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(currentTime);
    }
  }

  // ---

  final void expandPlaylist() {
    // Stores a new playlist description as the manager's current playlist, then asks the manager
    // to expand it from the track resource arrays and save it to the JSON file. The spinner stays
    // until the manager reports back.
    String serviceStr = "com.draralio.king.james.bible.free.Audio83662.PlaylistManager.action.EXPAND";
    Intent svcIntent = new Intent(serviceStr, null, getApplicationContext(),
        Audio83662_PlaylistManager.class);
    // This local variable shadows the playlist field, which is not changed here. The new playlist
    // takes the modes from the preferences.
    Playlist playlist = new PlaylistExpander(this)
        .setFolder("Audio83662/playlist_513012_530702_83662")
        .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
        .setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
    // The static setCurrentPlaylist call must come before startService, because the intent carries
    // only resource ids and the file name, not the playlist itself.
    if (playlist != null) {
      Audio83662_PlaylistManager.setCurrentPlaylist(playlist);
      svcIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID",
          R.array.Audio83662_track_files);
      svcIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Audio83662_track_titles);
      svcIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Audio83662_track_descriptions);
      svcIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Audio83662_track_types);
      svcIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
          "Audio83662_playlist.json");
      svcIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(svcIntent);
      // If the refresh menu item does not exist yet, the spinner waits for onCreateOptionsMenu.
      showProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      updateList(getListView());
    }
  }

  // ---

  final void setTrackTitle(String text) {
    // statusText is stored even when the view is missing, so it can still be saved with instance
    // state.
    statusText = text;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }

  // ---

  final RepeatMode getRepeatMode() {
    // The saved preference wins. Since OFF is the default name, result is non-null whenever
    // preferences exist, so the playlist and service fallbacks run only if getSharedPreferences
    // returns null. A stored name must match a RepeatMode constant, or valueOf throws.
    RepeatMode result = null;
    SharedPreferences prefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);
    if (prefs != null) {
      String mode = prefs.getString("REPEAT_MODE",
          RepeatMode.OFF.name());
      result = RepeatMode.valueOf(mode);
    }
    if (result == null) {
      if (playlist != null) {
        result = playlist.getRepeatMode();
      } else if (audioService != null) {
        result = audioService.getRepeatMode();
      } else {
        result = RepeatMode.OFF;
      }
    }
    return result;
  }

  // ---

  final PlaylistMode getPlaylistMode() {
    // Same precedence as getRepeatMode, with SEQUENTIAL as the default name.
    PlaylistMode result = null;
    SharedPreferences prefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);
    if (prefs != null) {
      String mode = prefs.getString("PLAYLIST_MODE",
          PlaylistMode.SEQUENTIAL.name());
      result = PlaylistMode.valueOf(mode);
    }
    if (result == null) {
      if (playlist != null) {
        result = playlist.getPlaylistMode();
      } else if (audioService != null) {
        result = audioService.getPlaylistMode();
      } else {
        result = PlaylistMode.SEQUENTIAL;
      }
    }
    return result;
  }

  // ---

  private void saveListPosition() {
    // Stores the first visible row and its pixel offset so updateList can reopen at the same spot.
    // A row scrolled partly out of view has a negative top.
    int index = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    int top = (v == null) ? 0 : v.getTop();

    // Put the position of the current list into a shared preference
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor ed = prefs.edit();
      if (ed != null) {
        ed.putInt("listIndex", index);
        ed.putInt("listTop", top);
        // Player state and current index are written only when a playlist exists. commit writes
        // synchronously, so the data is stored before onPause returns.
        if (playlist != null) {
          ed.putString(PREF_PLAYER_STATE, playlist.getPlayerState().name());
          ed.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
        }
        ed.commit();
      }
    }
  }

  // ---

  final boolean isPlaylistActive() {
    // True only when both exist and the service holds the same playlist as this screen. Controls
    // use it to choose between service actions and local selection.
    return (audioService != null && playlist != null && playlist
        .isSamePlaylist(audioService.getPlaylist()));
  }

  // ---

  void startProgressTicker() {
    // Does nothing until setCurrentTime or updateSeekBar has looked up currentTimeView.
    if (progressTicker != null && currentTimeView != null) {
      progressTicker.start();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  // ---

  private boolean hasTelephony() {
    // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports none.
    // That hides the ringtone menu item and blocks setting a ringtone.
    boolean result = false;
    TelephonyManager telephonyManager;
    telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    result = (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    return result;
  }

  // ---

  private Intent createShareIntent() {
    // Text comes from one of three sources, in this order: the service's live state, the local
    // current item, then the app title.
    String nowPlaying = "";
    String station;
    AudioItem audioItem = null;

    // The service's now-playing text is used only when the service has a current track and the
    // text is neither empty nor the no_track string; a public URI is then appended.
    if (audioService != null && audioService.hasCurrentTrack()) {
      station = audioService.getNowPlayingText();
      if (station != null && station.length() > 0
          && !station.equals(getString(R.string.no_track))) {
        nowPlaying = getString(R.string.listening_to, station);
      }
      audioItem = audioService.getCurrentItem();
      if (audioItem != null && audioItem.hasPublicUri()) {
        if (nowPlaying.length() > 0) {
          nowPlaying += HALF_SPACE;
        }
        nowPlaying += audioItem.getUri();
      }
    } else {
      // When the service has no current track, the local current item is formatted, unless its
      // index is -1.
      if (playlist != null && playlist.getCurrentIndex() != -1) {
        audioItem = playlist.getCurrentItem();
        nowPlaying = formatNowPlaying(audioItem);
      }
    }
    // Covers the case where no text came from the service or the playlist, so the shared text is
    // never empty.
    if (nowPlaying.length() == 0) {
      station = ActivityHelper.getAppTitle(this, theme);
      nowPlaying = getString(R.string.listening_to, station);
    }
    Intent result = new Intent(Intent.ACTION_SEND);
    result.setType("text/plain");
    result.putExtra(Intent.EXTRA_TEXT, nowPlaying);

    return result;
  }

  private MenuItem refreshMenuItem;
  private boolean startProgressWhenReady;

  /**
   * With the refresh item present the spinner shows at once. Otherwise startProgressWhenReady is
   * set, so onCreateOptionsMenu shows it once the item exists.
   */
  private void showProgress() {
    boolean ready;
    if (refreshMenuItem != null) {
      ready = true;
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    } else {
      ready = false;
    }
    startProgressWhenReady = !ready;
  }

  /**
   * Resets the bar and the current-time label only; the total time is left as it was.
   */
  void resetProgress() {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTime("0:00");
  }

  /**
   * Also drops any pending request, so the next menu creation shows no spinner.
   */
  final void hideProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    startProgressWhenReady = false;
  }

  // ---

  final void updateSeekBar() {
    // Looked up again on every call because onStop sets seekBar to null.
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
      // Disabled unless the service is playing this screen's playlist.
      if (audioService == null || !isPlaylistActive()) {
        seekBar.setEnabled(false);
      } else {
        seekBar.setEnabled(true);
        if (audioService.hasCurrentTrack()) {
          // Max and progress use the same unit, taken from getDuration and getCurrentPosition. A
          // value of -1 from either call shows 0:00.
          seekBar.setMax(audioService.getDuration());
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }

          final int current = audioService.getCurrentPosition();
          if (current != -1) {
            seekBar.setProgress(current);
            setCurrentTime(TimeFormat.format(current));
          } else {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }

          final int duration = audioService.getDuration();
          if (duration != -1) {
            setTotalTime(TimeFormat.format(duration));
          } else {
            setTotalTime("0:00");
          }

          // While playing, progressUpdater is posted to run after 1000 ms; when paused or stopped
          // nothing is scheduled.
          if (audioService.isPlaying()) {
            // Track the playback position in the progress bar.
            seekBar.postDelayed(progressUpdater, 1000L);
          }
        } else {
          seekBar.setProgress(0);
        }

        // A new listener is set on each call, so repeated calls replace the old one instead of
        // adding more.
        seekBar.setOnSeekBarChangeListener(new Audio83662SeekBarListener(this));
        updatePlayPauseButtons(audioService.isPlaying());
      }
    }
  }

  /**
   * Runnable that updateSeekBar schedules on the seek bar while the track plays.
   */
  Runnable progressUpdater = new ProgressUpdateTask3(this);

  // ---

  final void savePlaylist() {
    // Asks the manager to save the current playlist to the same JSON file that loadPlaylist reads.
    Intent svcIntent = new Intent("com.draralio.king.james.bible.free.Audio83662.PlaylistManager.action.SAVE", null, this,
        Audio83662_PlaylistManager.class);
    svcIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83662_playlist.json");
    // The playlist is passed through this static setter rather than the intent, so it is set
    // before startService.
    Audio83662_PlaylistManager.setCurrentPlaylist(playlist);

    startService(svcIntent);
  }

  // ---

  void stopProgressTicker() {
    // Counterpart of startProgressTicker; it also runs when the ticker was never started.
    if (progressTicker != null) {
      progressTicker.stop();
    }
  }

  /**
   * Redraws both indicators from the saved modes rather than from either playlist.
   */
  void updateIndicators() {
    updateShuffleIndicator(getPlaylistMode());
    updateRepeatIndicator(getRepeatMode());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // LifecycleHelper sees the activity before the default back handling finishes it.
    LifecycleHelper.checkActivity(this);
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    // Views without a matching id are ignored.
    if (v != null) {
      int id = v.getId();
      // Play always pushes this playlist to the service and starts it at the playlist's current
      // index, or 0 without a playlist. PLAYER_TYPE 0 is the same value onStart binds with.
      if (id == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.preparePlaylist();
          Intent bindIntent = new Intent(audioService.getPlayAction(), null, this,
              audioService.getClass());
          bindIntent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX",
              (playlist != null) ? playlist.getCurrentIndex() : 0);
          bindIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
          startService(bindIntent);
        }
      } else if (id == R.id.pause) {
        // Pause and stop are sent as intents to the service and act on whatever the service is
        // playing.
        if (audioService != null) {
          startService(new Intent(audioService.getPauseAction(), null, this,
              audioService.getClass()));
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this,
              audioService.getClass()));
        }
      } else if (id == R.id.prev) {
        // When the service is playing this playlist, prev goes to the service. Otherwise only the
        // local selection moves and the list redraws; next works the same way.
        if (isPlaylistActive()) {
          startService(new Intent(audioService.getPreviousAction(), null, this,
              audioService.getClass()));
        } else if (playlist != null) {
          playlist.previous();
          BaseAdapter adapter;
          adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        if (isPlaylistActive()) {
          startService(new Intent(audioService.getNextAction(), null, this,
              audioService.getClass()));
        } else if (playlist != null) {
          playlist.next(AdvanceReason.MANUAL);
          BaseAdapter adapter;
          adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle_box) {
        // Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast each time.
        PlaylistMode mode = getPlaylistMode();
        if (mode == PlaylistMode.SEQUENTIAL) {
          setPlaylistMode(PlaylistMode.SHUFFLE,
              getString(R.string.audio_shuffle_is_on));
        } else {
          setPlaylistMode(PlaylistMode.SEQUENTIAL,
              getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat_box) {
        // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast each time.
        RepeatMode mode = getRepeatMode();
        switch (mode) {
        case OFF:
          setRepeatMode(RepeatMode.ONE_TRACK,
              getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          setRepeatMode(RepeatMode.ALL_TRACKS,
              getString(R.string.repeating_all_songs));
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

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    // The item id carries the list position and the group id the action, as set in
    // onCreateContextMenu.
    boolean result = false;

    final int position = item.getItemId();

    // Items without a position (-1) go straight to the superclass.
    if (position != -1) {
      // Example: position 4 with offset 0 means playlist index 4.
      int podcastId = playlistOffset + position;

      switch (item.getGroupId()) {
      case RINGTONE_ID:
        if (ringtoneEnabled) {
          setRingtone(podcastId, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case NOTIFICATION_ID:
        if (notificationEnabled) {
          setRingtone(podcastId, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case ALARM_ID:
        if (alarmEnabled) {
          setRingtone(podcastId, RingtoneManager.TYPE_ALARM);
        }
        break;
      case EMAIL_ID:
        // Builds share text for the chosen track, not for the one playing. Missing playlist or
        // item shows an error toast and starts nothing.
        if (shareEnabled) {
          Intent shareIntent = null;
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(podcastId);
            if (audioItem != null) {
              String nowPlaying = formatNowPlaying(audioItem);
              if (nowPlaying.length() == 0) {
                nowPlaying = getString(R.string.listening_to,
                    ActivityHelper.getAppTitle(this, theme));
              }
              shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("text/plain");
              shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                  .show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }
        break;
      case TRACK_INFO_ID:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(podcastId);
          if (audioItem != null) {
            audioItem.getType().isLiveStream();
            // Stored before showDialog so that onPrepareDialog for the loading dialog knows which
            // track to fetch.
            trackInfoItem = audioItem;
            showDialog(DIALOG_LOADING_TRACK_INFO);
          }
        }
        break;
      // Caching skips non-cacheable items and live streams. Without a bound cache service, a
      // DOWNLOAD intent with AUTOPLAY true is started instead. CACHE_NO_PLAY_ITEM_ID follows the
      // same path with autoplay false.
      case CACHE_ITEM_ID:
        if (playlist != null) {
          AudioItem audioTrack = playlist.getItem(podcastId);
          if (audioTrack != null) {
            if (audioTrack.isCacheable()) {
              if (!audioTrack.getType().isLiveStream()) {
                if (audioCacheService != null) {
                  audioCacheService
                      .queueDownload(audioTrack.getUri(), false, true);
                } else {
                  Intent svcIntent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
                      null, getApplicationContext(), AudioCacheService.class);
                  svcIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI",
                      audioTrack.getUri());
                  svcIntent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
                  startService(svcIntent);
                }
              }
            }
          }
        }
        break;
      case CACHE_NO_PLAY_ITEM_ID:
        if (playlist != null) {
          AudioItem audioTrack = playlist.getItem(podcastId);
          if (audioTrack != null) {
            if (audioTrack.isCacheable()) {
              if (!audioTrack.getType().isLiveStream()) {
                if (audioCacheService != null) {
                  // Playback not needed so we send false in for autoplay.
                  audioCacheService.queueDownload(audioTrack.getUri(),
                      false, false);
                } else {
                  Intent svcIntent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
                      null, getApplicationContext(), AudioCacheService.class);
                  svcIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI",
                      audioTrack.getUri());
                  svcIntent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
                  startService(svcIntent);
                }
              }
            }
          }
        }
        break;
      // Removes the cached file only when the cache service is bound, unlike
      // DELETE_CACHED_FILE_ITEM_ID, which falls back to an intent.
      case DECACHE_ITEM_ID:
        if (playlist != null && audioCacheService != null) {
          AudioItem audioTrack = playlist.getItem(podcastId);
          if (audioTrack != null) {
            audioCacheService.deleteAudio(audioTrack.getUri());
          }
        }
        break;
      case PLAY_ITEM_ID:
        playTrack(podcastId);
        break;
      case PLAY_SELECTED_ITEM_ID:
        playTrack(podcastId);
        break;
      case PAUSE_ITEM_ID:
        // Pause and stop act only when this row is the current track of the playlist the service
        // is playing.
        if (audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist())
            && playlist.isCurrentIndex(podcastId)) {
          audioService.preparePlaylist();
          audioService.setAutoResume(false);
          startService(new Intent(audioService.getPauseAction(), null, this,
              audioService.getClass()));
        }
        break;
      case STOP_ITEM_ID:
        if (audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist())
            && playlist.isCurrentIndex(podcastId)) {
          audioService.preparePlaylist();
          audioService.setAutoResume(false);
          startService(new Intent(audioService.getStopAction(), null, this,
              audioService.getClass()));
        }
        break;
      // Resetting a download needs both the service and a playlist. For the track now playing from
      // this playlist, the service first seeks to 0. In both cases the cache size for the URI is
      // set to 0 if the cache service is bound, and the list redraws. Without a cache service, a
      // track that is not playing is left unchanged.
      case RESET_DOWNLOAD_ITEM_ID:
        if (audioService != null && playlist != null) {
          boolean changed;
          if (playlist.isSamePlaylist(audioService.getPlaylist())
              && playlist.isCurrentIndex(podcastId)) {
            audioService.preparePlaylist();
            audioService.setAutoResume(false);
            audioService.seekTo(0);
            if (audioCacheService != null) {
              audioCacheService.setSize(playlist.getItemUri(podcastId), 0);
            }
            changed = true;
          } else if (audioCacheService != null) {
            audioCacheService.setSize(playlist.getItemUri(podcastId), 0);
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
      // A bound cache service deletes the file directly; otherwise a DELETE intent is started.
      case DELETE_CACHED_FILE_ITEM_ID:
        if (playlist != null) {
          AudioItem audioTrack = playlist.getItem(podcastId);
          if (audioTrack != null) {
            if (audioCacheService != null) {
              audioCacheService.deleteAudio(audioTrack
                  .getUri());
            } else {
              Intent svcIntent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE", null,
                  getApplicationContext(), AudioCacheService.class);
              svcIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI",
                  audioTrack.getUri());
              startService(svcIntent);
            }
          }
        }
        break;

      default:
        // Unknown groups return the superclass result directly, skipping the result = true below.
        return super.onContextItemSelected(item);
      }
      result = true;
    } else {
      result = super.onContextItemSelected(item);
    }
    return result;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The layout must be set before any findViewById call below.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    ViewStub viewStub = null;

    viewStub = (ViewStub) findViewById(R.id.music_controls);
    if (viewStub != null) {
      // The controls layout is inflated from a stub; a null inflate result hides the stub.
      viewStub.setLayoutResource(R.layout.music_controls);
      // An inflated id of View.NO_ID keeps the inflated layout's own root id instead of replacing
      // it with the stub's id.
      viewStub.setInflatedId(View.NO_ID);
      View mc = viewStub.inflate();
      if (mc == null) {
        viewStub.setVisibility(View.GONE);
      } else {
        TextView trackTitle = (TextView) mc.findViewById(R.id.track_title);
        if (trackTitle != null) {
          try {
            // parseColor throws IllegalArgumentException on a malformed string; the catch ignores
            // it and leaves the default colour.
            String colorText = "#bebebe";
            trackTitle.setTextColor(Color.parseColor(colorText));
          } catch (IllegalArgumentException e) {
          }
        }
      }
    }

    // Caches the two buttons that updatePlayPauseButtons toggles, and routes every control to
    // onClick.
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
    View shuffleButton = findViewById(R.id.indicator_shuffle_box);
    if (shuffleButton != null) {
      shuffleButton.setOnClickListener(this);
    }
    View repeatButton = findViewById(R.id.indicator_repeat_box);
    if (repeatButton != null) {
      repeatButton.setOnClickListener(this);
    }

    // Keeps a theme already set on this instance and only resolves it when it is -1.
    if (theme == -1) {
      theme = ActivityHelper.getThemeIndex(this);
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // The home-as-up decision comes from the shared static policy, then the action bar is styled
      // and set up with the theme.
      boolean useHomeAsUp = homeAsUpPolicy
          .shouldUseHomeAsUp(this, "classic");
      ActivityHelper.applyActionBarStyle(actionBar, false, useHomeAsUp);

      ActivityHelper.setupActionBar(this, actionBar, theme);
    }

    ListView listView = getListView();
    // Lets a long press on a row open the menu built in onCreateContextMenu.
    registerForContextMenu(listView);

    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      frosting.setBackgroundColor(0x7F333333);
    }

    boolean oldIsShowingTrackInfo = false;
    // Restores dialog, title and progress state. A pending trackInfoItem counts as the info dialog
    // having been showing, which forces an immediate playlist reload below.
    if (savedInstanceState != null) {
      oldIsShowingTrackInfo = showingTrackInfo = savedInstanceState
          .getBoolean(KEY_SHOWING_TRACK_INFO);
      lastBad7Html = savedInstanceState.getString(KEY_LAST_BAD7_HTML);
      trackInfoItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
      if (trackInfoItem != null) {
        oldIsShowingTrackInfo = true;
      }
      trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
      trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
      trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
      trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
      trackInfoShoutcast = savedInstanceState
          .getString(KEY_TRACK_INFO_SHOUTCAST);
      trackInfoDescription = savedInstanceState
          .getString(KEY_TRACK_INFO_DESCRIPTION);
      trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
      statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
      if (statusText != null) setTrackTitle(statusText);
      startProgressWhenReady = savedInstanceState
          .getBoolean(STARTING_PROGRESS_WHEN_INDICATOR_READY);
      needRefreshAction = savedInstanceState.getBoolean(NEEDING_REFRESH_ACTION);
      playlistIsExpandable = savedInstanceState
          .getBoolean(PLAYLIST_IS_EXPANDABLE);
    }

    // Auto-play is never pending right after creation.
    autoPlayPending = false;

    // When the manager is not already busy, an expandable playlist is loaded in the background and
    // arrives by broadcast, while a plain playlist is built at once from the resource arrays and
    // shown.
    if (!Audio83662_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistIsExpandable = Playlist.isExpandable(this,
          R.array.Audio83662_track_types, R.array.Audio83662_track_files);
      if (playlistIsExpandable) {
        needRefreshAction = true;
        // Reload at once while track info is shown, otherwise accept a day-old playlist.
        Audio83662.this.loadPlaylist((showingTrackInfo || oldIsShowingTrackInfo) ? 0L
            : 1000 * 60 * 60 * 24);
      } else {
        playlist = new PlaylistExpander(this)
            .setFolder("Audio83662/playlist_513012_530702_83662")
            .setTracks(this, R.array.Audio83662_track_files,
                R.array.Audio83662_track_titles, R.array.Audio83662_track_descriptions,
                R.array.Audio83662_track_types).setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
            .setActivityClassName(getClass().getName()).build();
        updateList(listView);
      }
    } else {
      // While the manager is busy, a fresh start only works out whether the refresh action is
      // needed. A restored start keeps the saved flags. The list stays unfilled here.
      if (savedInstanceState == null) {
        needRefreshAction = Playlist.isExpandable(this, R.array.Audio83662_track_types,
            R.array.Audio83662_track_files);
        playlistIsExpandable = needRefreshAction;
      }
      // During an expansion the spinner is requested at once, and shows when the menu exists.
      if (Audio83662_PlaylistManager.isExpanding(this)) {
        showProgress();
      }
    }

    // Volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LinearLayout layoutContainer = (LinearLayout) findViewById(R.id.contentLayout);
    // The banner goes into the content layout, below the controls set up above.
    LifecycleHelper.showBanner(this, layoutContainer);

    LifecycleHelper.onActivityCreated(this);

    // Records the display rotation at creation time.
    Display display = WindowManager.class.cast(getSystemService(Context.WINDOW_SERVICE))
        .getDefaultDisplay();
    if (display != null) {
      lastRotation = display.getRotation();
    }

  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    // The menu holds items only for a valid index. Each item uses the action as its group id and
    // the list position as its item id. A track that cannot be read gets the generic title and no
    // track-info item, and the ringtone item also needs telephony.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

    int podcastId = info.position + playlistOffset;
    if (playlist != null) {
      if (playlist.isValidIndex(podcastId)) {
        AudioItem track = playlist.getItem(podcastId);
        if (track != null) {
          menu.setHeaderTitle(track.getTitle());
          menu.add(TRACK_INFO_ID, info.position, 0,
              R.string.audio_context_menu_track_info);
        } else {
          menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (ringtoneEnabled && hasTelephony()) {
          menu.add(RINGTONE_ID, info.position, 0,
              R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
          menu.add(NOTIFICATION_ID, info.position, 0,
              R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
          menu.add(ALARM_ID, info.position, 0,
              R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
          menu.add(EMAIL_ID, info.position, 0,
              R.string.audio_context_menu_share);
        }
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog result;

    // Runs only when a dialog is first created; later showDialog calls reuse it and run only
    // onPrepareDialog, so the content is filled there.
    switch (id) {
    case DIALOG_ABOUT_ID:
      result = AboutDialogs.createAboutDialog(this);
      break;
    case DIALOG_TRACK_INFO:
      // The inflated view is kept in trackInfoView so that onPrepareDialog and onSaveInstanceState
      // can reach its child views.
      trackInfoView = LayoutInflater.from(this).inflate(
          R.layout.audio_track_info, null);
      result = new AlertDialog.Builder(this)
          .setTitle(R.string.track_info_dialog_title)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new DialogOkListener(this))
          .setOnCancelListener(new DialogCancelListener2(this)).create();
      break;
    case DIALOG_LOADING_TRACK_INFO:
      // Indeterminate spinner shown while onPrepareDialog's fetch runs; cancelling it goes to
      // LoadCancelListener.
      ProgressDialog dialog = new ProgressDialog(this);
      result = dialog;
      dialog.setMessage(getString(R.string.getting_track_info));
      dialog.setIndeterminate(true);
      dialog.setOnCancelListener(new LoadCancelListener(this));

      break;
    default:
      result = super.onCreateDialog(id);
      break;
    }

    return result;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    // The share intent is built once, when the menu is created, from the track playing at that
    // moment. With the share action off, the item is removed.
    if (shareActionEnabled) {
      MenuItem shareMenuItem = menu.findItem(R.id.share);
      if (shareMenuItem != null) {
        ShareActionProvider provider;
        provider = (ShareActionProvider) shareMenuItem
            .getActionProvider();
        if (provider != null) {
          provider.setShareHistoryFileName("share_history.xml");
          Intent shareIntent = createShareIntent();
          provider.setShareIntent(shareIntent);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    // The default menu is added after the screen's own items.
    inflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item is kept only when needRefreshAction is set; a pending spinner request is
    // carried out now that the item exists.
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (startProgressWhenReady) {
        showProgress();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    // LifecycleHelper is told before the superclass tears down.
    LifecycleHelper.onActivityDestroyed(this);
    super.onDestroy();

    // Cancels a running info fetch with interruption so it does not report to a destroyed
    // activity.
    if (infoTask != null) {
      infoTask.cancel(true);
      infoTask = null;
    }
    trackInfoItem = null;

    // Drops the service reference; unbinding already happened in onStop.
    audioService = null;
    if (frostingView != null) {
      frostingView.setImageDrawable(null);
      frostingView.setBackgroundDrawable(null);
      frostingView = null;
    }
  }

  @Override
  protected void onListItemClick(ListView listView, View view, int position,
      long id) {
    // Negative indexes, which only a negative offset could give, are ignored.
    int podcastId = playlistOffset + position;
    if (podcastId >= 0) {
      playTrack(podcastId);
    }
    super.onListItemClick(listView, view, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // result false means the item was not handled here, so ActivityHelper and then the superclass
    // get it. The shuffle items set the mode and still return false.
    boolean result = true;
    switch (item.getItemId()) {
    case R.id.stop:
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(), null, this,
            audioService.getClass()));
      }
      break;
    case R.id.share:
      Intent shareIntent = createShareIntent();
      startActivity(shareIntent);
      break;
    case R.id.refresh:
      saveListPosition();
      expandPlaylist();
      break;
    case R.id.shuffle_mode_on:
      setPlaylistMode(PlaylistMode.SHUFFLE, null);
      result = false;
      break;
    case R.id.shuffle_mode_off:
      setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
      result = false;
      break;
    // Repeat items need a playlist; without one they fall through to the shared handlers.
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
    // Scrolls to the service's current index minus the offset, e.g. index 12 with offset 0 selects
    // row 12. Any other case shows a no-current-track toast.
    case R.id.goto_current_track:
      if (playlist != null) {
        AudioService service = audioService;
        if (service != null && playlist.isSamePlaylist(service.getPlaylist())
            && service.hasCurrentTrack()) {
          getListView().setSelection(
              service.getPlaylist().getCurrentIndex() - playlistOffset);
          break;
        }
      }
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      break;
    default:
      result = false;
      break;
    }
    if (!result) {
      if (ActivityHelper.handleOptionsItem(this, item)) {
        result = true;
      } else {
        result = super.onOptionsItemSelected(item);
      }
    }
    return result;
  }

  @Override
  protected void onPause() {
    // LifecycleHelper is told before the superclass pauses.
    LifecycleHelper.onActivityPaused(this);
    super.onPause();
    // Saves the scroll position and playback place on every pause, so updateList can restore them.
    saveListPosition();
    // Cleared here and set by onRetainNonConfigurationInstance.
    retainingInstance = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    // Each optional field follows one pattern: with text, its heading, divider line and text show;
    // empty or null hides all three.
    if (id == DIALOG_TRACK_INFO) {
      // Fills the dialog only while showingTrackInfo is set and the view exists; otherwise the
      // dialog keeps its earlier content.
      if (showingTrackInfo && trackInfoView != null) {
        TextView titleTextView = (TextView) trackInfoView
            .findViewById(R.id.title_text);
        if (titleTextView != null) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            titleTextView.setText(trackInfoTitle);
          } else {
            titleTextView.setText(getString(R.string.track_has_no_title));
          }
        }
        View artistHeading = trackInfoView
            .findViewById(R.id.artist_heading);
        View artistTop = trackInfoView.findViewById(R.id.artist_line);
        TextView artistTextView = (TextView) trackInfoView
            .findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistTop != null) {
            artistTop.setVisibility(View.VISIBLE);
          }
          if (artistTextView != null) {
            artistTextView.setText(trackInfoArtist);
            artistTextView.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistTop != null) {
            artistTop.setVisibility(View.GONE);
          }
          if (artistTextView != null) {
            artistTextView.setVisibility(View.GONE);
          }
        }
        View albumHeading = trackInfoView
            .findViewById(R.id.album_heading);
        View albumTop = trackInfoView.findViewById(R.id.album_line);
        TextView albumTextView = (TextView) trackInfoView
            .findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumTop != null) {
            albumTop.setVisibility(View.VISIBLE);
          }
          if (albumTextView != null) {
            albumTextView.setText(trackInfoAlbum);
            albumTextView.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumTop != null) {
            albumTop.setVisibility(View.GONE);
          }
          if (albumTextView != null) {
            albumTextView.setVisibility(View.GONE);
          }
        }
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearTop = trackInfoView.findViewById(R.id.year_line);
        TextView yearTextView = (TextView) trackInfoView
            .findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearTop != null) {
            yearTop.setVisibility(View.VISIBLE);
          }
          if (yearTextView != null) {
            yearTextView.setText(trackInfoYear);
            yearTextView.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearTop != null) {
            yearTop.setVisibility(View.GONE);
          }
          if (yearTextView != null) {
            yearTextView.setVisibility(View.GONE);
          }
        }
        View shoutcastHeading = trackInfoView
            .findViewById(R.id.shoutcast_heading);
        View shoutcastTop = trackInfoView
            .findViewById(R.id.shoutcast_line);
        TextView shoutcastTextView = (TextView) trackInfoView
            .findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastTop != null) {
            shoutcastTop.setVisibility(View.VISIBLE);
          }
          if (shoutcastTextView != null) {
            shoutcastTextView.setText(trackInfoShoutcast);
            shoutcastTextView.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastTop != null) {
            shoutcastTop.setVisibility(View.GONE);
          }
          if (shoutcastTextView != null) {
            shoutcastTextView.setVisibility(View.GONE);
          }
        }
        View descriptionHeading = trackInfoView
            .findViewById(R.id.description_heading);
        View descriptionTop = trackInfoView
            .findViewById(R.id.description_line);
        TextView descriptionTextView = (TextView) trackInfoView
            .findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionTop != null) {
            descriptionTop.setVisibility(View.VISIBLE);
          }
          if (descriptionTextView != null) {
            descriptionTextView.setText(trackInfoDescription);
            descriptionTextView.setVisibility(View.VISIBLE);
            // Posting waits until after layout, so the saved scroll position is applied to
            // measured content.
            ScrollView scrollView = (ScrollView) trackInfoView
                .findViewById(R.id.scrollview);
            if (scrollView != null) {
              scrollView.post(new ScrollToPositionTask3(this, scrollView));
            }
          }
        } else {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionTop != null) {
            descriptionTop.setVisibility(View.GONE);
          }
          if (descriptionTextView != null) {
            descriptionTextView.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == DIALOG_LOADING_TRACK_INFO) {
      // Picks a fetcher by track kind. Each task reports through a listener that holds the item,
      // and infoTask keeps the task so onDestroy can cancel it.
      AudioItem item = trackInfoItem;
      if (item != null) {
        if (item.getType().isLiveStream()) {
          String currentTrackUri = item.getUri();
          // Live streams get a metadata fetch unless isNewHtml rejects the URI; in that case empty
          // metadata is shown at once.
          if (isNewHtml(currentTrackUri)) {
            this.trackInfoItem = item;
            TrackLoadListener3 loadListener = new TrackLoadListener3(this, item);
            MetadataFetchTask task = new MetadataFetchTask(loadListener);
            infoTask = task;
            task.execute(new String[] { currentTrackUri });
          } else {
            showTrackInfo(item, StreamMetadata.empty());
          }
        } else {
          this.trackInfoItem = item;
          TrackInfoCallback4 listener = new TrackInfoCallback4(this, item);
          if (item.isAsset()) {
            AssetInfoTask task = new AssetInfoTask(listener);
            infoTask = task;
            try {
              String path = item.getUri();
              // Assets are opened under the playlist folder. Example: folder F and URI a.mp3 give
              // F/a.mp3; an empty folder leaves the URI as it is.
              String folder = playlist != null ? playlist.getFolder() : "Audio83662/playlist_513012_530702_83662";
              if (folder != null && !"".equals(folder)) {
                path = folder + "/" + path;
              }
              AssetManager assetManager = getAssets();
              task.execute(new AssetFileDescriptor[] { assetManager
                  .openFd(path) });
            } catch (IOException e) {
              // If the asset cannot be opened, the pending fetch is cleared and a runnable for the
              // item is posted in place of the task's listener.
              e.printStackTrace();
              infoTask = null;
              trackInfoItem = null;
              if (handler != null) {
                handler.post(new TrackInfoRunnable2(this, item));
              }
            }
          } else {
            // Tracks that are neither live streams nor assets are read by a stream info task using
            // the item's URI.
            StreamInfoTask infoTask = new StreamInfoTask(listener);
            this.infoTask = infoTask;
            infoTask.execute(new String[] { item.getUri() });
          }
        }
      } else if (handler != null) {
        // With no pending item, an error runnable is posted instead of a fetch.
        handler.post(new TrackInfoErrorRunnable2(this));
      }
    }
  }

  // ---

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Each time the menu opens, checks the submenu entries that match the saved modes.
    MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleModeItem != null) {
      SubMenu shuffleModeSubmenu = shuffleModeItem.getSubMenu();
      if (shuffleModeSubmenu != null) {
        PlaylistMode mode = getPlaylistMode();
        int id;
        if (mode == PlaylistMode.SEQUENTIAL) {
          id = R.id.shuffle_mode_off;
        } else {
          id = R.id.shuffle_mode_on;
        }
        MenuItem item = shuffleModeSubmenu.findItem(id);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }
    // Any mode other than the three known ones checks the off entry.
    MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
    if (repeatModeItem != null) {
      SubMenu repeatModeSubmenu = repeatModeItem.getSubMenu();
      if (repeatModeSubmenu != null) {
        RepeatMode mode = getRepeatMode();
        int id;
        switch (mode) {
        case OFF:
          id = R.id.repeat_mode_off;
          break;
        case ONE_TRACK:
          id = R.id.repeat_mode_single;
          break;
        case ALL_TRACKS:
          id = R.id.repeat_mode_all;
          break;
        default:
          id = R.id.repeat_mode_off;
          break;
        }
        MenuItem item = repeatModeSubmenu.findItem(id);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  // ---

  boolean showingTrackInfo;
  /**
   * Bundle keys for the pending track, the deferred spinner, the refresh action and the expandable
   * flag.
   */
  private final static String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
  private final static String STARTING_PROGRESS_WHEN_INDICATOR_READY = "StartProgressWhenActionReady";
  private final static String NEEDING_REFRESH_ACTION = "NeedRefreshAction";
  private final static String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

  @Override
  protected void onRestart() {
    super.onRestart();
    // Only for expandable playlists. EXPANDED status runs the expansion again, SAVED reloads with
    // a one-day age limit, and any other status does nothing.
    if (playlistIsExpandable) {
      LifecycleHelper.detachAll();
      PlaylistStatus status = Audio83662_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(1000 * 60 * 60 * 24);
      }
    }
  }

  /**
   * List view state saved in onSaveInstanceState, applied once in onResume, then cleared.
   */
  private Parcelable listState;

  @Override
  protected void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
    // Only read here; onResume applies it, because the list adapter may be set later than this
    // call.
    listState = state.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Applied once, then set to null so later resumes do not jump back.
    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    LifecycleHelper.onActivityResumed(this);
  }

  private boolean retainingInstance;

  @Override
  public Object onRetainNonConfigurationInstance() {
    // Set when the activity is about to be recreated for a configuration change; onPause clears
    // it.
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Also kept in the field, so onResume can apply it if the instance lives on.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);

    // Saved only while a fetch is pending; onCreate treats its presence as the info dialog having
    // been open.
    if (trackInfoItem != null) {
      outState.putParcelable(KEY_GETTING_TRACK_INFO, trackInfoItem);
    }
    outState.putString(KEY_LAST_BAD7_HTML, lastBad7Html);
    outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
    // The scroll is captured only while the info dialog is showing; otherwise the last captured
    // value is not saved.
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView
          .findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
      }
    }
    outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
    outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
    outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
    outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
    outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
    outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
    outState.putBoolean(STARTING_PROGRESS_WHEN_INDICATOR_READY,
        startProgressWhenReady);
    outState.putBoolean(NEEDING_REFRESH_ACTION, needRefreshAction);
    outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);
    outState.putString(KEY_STATUS_TEXT, statusText);
  }

  @Override
  protected void onStart() {
    super.onStart();

    // LifecycleHelper is told before theme and bindings are set up.
    LifecycleHelper.onActivityStarted(this);
    ActivityHelper.applyTheme(getSupportActionBar(), theme);
    // Re-read on each start, so a preference change made elsewhere takes effect here.
    streamType = PodcastPreferences.getStreamType(this);
    // Binds to AudioService at most once per start; bindRequested blocks a second bind before the
    // connection reports.
    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      Intent bindIntent = new Intent(
          "com.draralio.king.james.bible.free.audio.action.START", null, this,
          AudioService.class);
      bindIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
      bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    // Each receiver is registered only when absent, so repeated starts never register twice.
    // onStop unregisters and nulls every one of them.
    if (audioServiceReceiver == null) {
      final String SERVICE_STATE = "com.draralio.king.james.bible.free.broadcast.STATE_CHANGED";
      IntentFilter filter = new IntentFilter(SERVICE_STATE);
      filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
      filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
      filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");

      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio83662$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (setRingtoneReceiver == null) {
      final String RINGTONE_SET = "com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET";
      final String RINGTONE_ERROR = "com.draralio.king.james.bible.free.SetRingtoneService.ERROR";
      IntentFilter filter;

      filter = new IntentFilter(RINGTONE_SET);
      filter.addAction(RINGTONE_ERROR);
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new Audio83662$SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, filter);
      }
    }

    // Listens for all five outcomes of the manager's load, save and expand requests, including
    // errors.
    if (playlistManagerReceiver == null) {
      IntentFilter filter;
      String action = "com.draralio.king.james.bible.free.Audio83662.PlaylistManager.broadcast.PLAYLIST_LOADED";
      filter = new IntentFilter(action);
      action = "com.draralio.king.james.bible.free.Audio83662.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
      filter.addAction(action);
      action = "com.draralio.king.james.bible.free.Audio83662.PlaylistManager.broadcast.PLAYLIST_SAVED";
      filter.addAction(action);
      action = "com.draralio.king.james.bible.free.Audio83662.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
      filter.addAction(action);
      action = "com.draralio.king.james.bible.free.Audio83662.PlaylistManager.broadcast.ERROR";
      filter.addAction(action);
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio83662$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }
    // Binds to the cache service when not already bound; onStop unbinds with the same connection.
    if (!serviceFlag) {
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }
    if (audioCacheServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      // The activity is set through the field rather than a constructor before registration.
      audioCacheServiceReceiver = new Audio83662$AudioCacheServiceReceiver();
      audioCacheServiceReceiver.activity = this;
      registerReceiver(audioCacheServiceReceiver, filter);
    }

    // Runs last so the controls reflect an already bound service; before binding completes, the
    // bar stays disabled.
    updateSeekBar();

  }

  @Override
  protected void onStop() {
    super.onStop();
    // An expandable playlist is saved on every stop unless the manager is already saving or
    // expanding it.
    if (playlistIsExpandable
        && !Audio83662_PlaylistManager
            .isSavingOrExpanding(this)) {
      savePlaylist();
    }

    // Cancelled here so it does not outlive the screen.
    if (cacheRefreshTask != null) {
      cacheRefreshTask.cancel(true);
      cacheRefreshTask = null;
    }

    // Clearing bindRequested together with serviceBound lets the next onStart bind again.
    if (serviceBound) {
      // Detach our existing connection.
      unbindService(audioConnection);
      serviceBound = false;
      bindRequested = false;
    }

    // Receivers are unregistered and set to null so onStart registers fresh ones.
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
    if (serviceFlag) {
      unbindService(cacheConnection);
      serviceFlag = false;
    }
    if (audioCacheServiceReceiver != null) {
      unregisterReceiver(audioCacheServiceReceiver);
      audioCacheServiceReceiver = null;
    }

    // Dropping these views makes the next updateSeekBar look them up again and set the title from
    // the service.
    trackTitleView = null;
    seekBar = null;
    // Removes the spinner and any pending request, since the menu may be rebuilt before the
    // activity shows again.
    hideProgress();

    LifecycleHelper.onActivityStopped(this);
  }

  /**
   * Display rotation captured in onCreate; -1 means not yet read.
   */
  private int lastRotation = -1;

  @Override
  protected void onUserLeaveHint() {
  }

  // ---
}
