/*
 * Shows a fixed set of audio tracks as a list with player controls, and keeps that list in step
 * with three services: a bound AudioService that plays the audio, an AudioCacheService that
 * downloads copies, and the Audio83620_PlaylistManager service that loads, expands and saves the
 * playlist as a JSON file. The playlist field is the shared state. List taps, buttons and menus
 * change it and hand it to the player service, and broadcasts from the services reach receivers
 * registered in onStart, which call back into the helpers here. Playlist mode and repeat mode are
 * kept in shared preferences and pushed to both the local playlist and the service's playlist.
 * Services are bound and receivers registered in onStart and released in onStop, so audioService
 * and audioCacheService can be null outside that span and are checked before use. A track info
 * dialog is filled by background tasks started in onPrepareDialog, and its text fields survive
 * rotation through the saved instance state.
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
 * Acts as its own View.OnClickListener, so every transport button and mode indicator that onCreate
 * registers goes through one onClick that dispatches on the view id.
 */
public class Audio83620 extends SherlockListActivity implements View.OnClickListener {
  /**
   * Shared by all instances and consulted once in onCreate to decide whether the action bar shows
   * home-as-up.
   */
  private static HomeAsUpPolicy                       sThemeHelper    = new HomeAsUpPolicy();
  private static boolean                              sEnabledFlag    = true;
  int                                                 themeId         = -1;
  /**
   * Reloaded from PodcastPreferences on every onStart, so a value set in another screen takes
   * effect when the user returns here.
   */
  private StreamType                                  streamType      = StreamType.STREAM;
  /**
   * These flags gate the ringtone, notification, alarm and share entries. Each is checked twice:
   * when the context menu is built and again when an entry is chosen.
   */
  private boolean                                     ringtoneEnabled = true;
  private boolean                                     notificationEnabled = true;
  private boolean                                     alarmEnabled        = true;
  private boolean                                     shareEnabled        = true;
  private boolean                                     shareMenuEnabled    = true;
  /**
   * Added to a list row position to get a playlist index (list clicks, context menus), and
   * subtracted from a playlist index to get back to a row when jumping to the current track.
   */
  private int                                         listOffset;
  /**
   * Created on first use and then reused, so a new message replaces the text of the one on screen
   * instead of queueing behind it.
   */
  private Toast                                       toast           = null;
  /**
   * Last text passed to setTrackTitle. It is saved in onSaveInstanceState so the title comes back
   * after a rotation.
   */
  String                                              statusText;
  boolean                                             expandedFlag    = false;
  /**
   * Bound to the thread that constructs the activity, which is the UI thread. Task callbacks post
   * through it so UI work runs there.
   */
  private final Handler handler         = new Handler();
  private Audio83620$AudioServiceReceiver             audioServiceReceiver;
  private Audio83620$SetRingtoneReceiver              ringtoneReceiver;
  private Audio83620$PlaylistManagerReceiver          playlistManagerReceiver;
  private boolean                                     retainingConfiguration;
  private boolean                                     playlistExpandable;
  /**
   * When true, updateListAdapter starts track 0 the first time both a playlist and a bound service
   * are present, then clears the flag.
   */
  boolean                                             needsListRefresh;
  private MenuItem                                    refreshMenuItem;
  /**
   * Set when the refresh spinner was requested before the options menu existed.
   * onCreateOptionsMenu shows the spinner later when it sees this flag.
   */
  private boolean                                     progressPending;
  /**
   * Keeps the refresh menu item only while the playlist can be expanded. When false,
   * onCreateOptionsMenu removes the item.
   */
  private boolean                                     refreshActionPending;
  private int                                         displayRotation = -1;
  int                                                 trackInfoScrollY;
  String                                              trackInfoTitle;
  String                                              trackInfoAlbum;
  String                                              trackInfoArtist;
  String                                              trackInfoYear;
  String                                              trackInfoShoutcast;
  String                                              trackInfoDescription;
  /**
   * The activity's own copy of the playlist. playTrack and the play button hand it to the service,
   * and isPlayingHere compares it with the service's list.
   */
  Playlist                                            playlist;
  /**
   * Item whose info the progress dialog is fetching. It is non-null only while a fetch is pending
   * and is written to the saved state, so a restore can tell that the request was still open.
   */
  AudioItem                                           pendingTrackInfoItem;
  PlaylistLoader                                      pendingMetadata;
  AudioService                                        audioService;
  private ServiceConnection                           serviceConnection = new SecondPlayerServiceConnection(this);
  private CacheRefreshTask6                           metadataTask;
  TrackInfoTask                                            infoTask;
  boolean                                             showingTrackInfo;
  /**
   * Volatile because it can be read and written from more than one thread. isNewInfoHtml compares
   * it with a live stream's URI to decide whether stream metadata must be fetched again.
   */
  volatile String                         lastInfoHtml;
  boolean                                             cacheBound;
  AudioCacheService                                   audioCacheService;
  private ServiceConnection                           cacheConnection = new SecondCacheServiceConnection2(this);
  private Audio83620$AudioCacheServiceReceiver audioCacheServiceReceiver;
  SeekBar                                             seekBar;
  private Parcelable                                  listState;
  private TextView                                    trackTitleView;
  TextView                                            currentTimeView;
  private TextView                                    totalTimeView;
  private ImageView                                   backgroundImage;
  private ImageButton                                 playButton;
  private ImageButton                                 pauseButton;
  /**
   * Runs the blink runnable repeatedly. stopTimeBlink stops it and makes the current time visible
   * again.
   */
  ProgressTicker                                      progressHelper = new ProgressTicker(new SecondBlinkRunnable2(this));
  /**
   * Posted on the seek bar one second ahead by refreshSeekBar while audio is playing, to keep the
   * progress display moving.
   */
  Runnable                                            progressUpdater = new SecondProgressUpdateRunnable2(this);
  /**
   * Together with serviceBindRequested, this stops onStart from binding twice. A bind is started
   * only when neither flag is set, and onStop clears both after unbinding.
   */
  boolean                                             serviceConnected         = false;
  private boolean                                     serviceBindRequested     = false;
  private View                                        trackInfoView;

  /**
   * Builds the text shared for a track: the title, then artist, album and year in parentheses
   * where present, then the public URI. Example: title "Psalm 1", artist "A", no album, year
   * "1611" and no public URI give "Psalm 1 (A, 1611)", which is then placed in the listening_to
   * string.
   */
  private String describeItem(AudioItem item) {
    String description = "";
    if (item != null) {
      description = item.getTitle();
      // With no title, the parenthesised details are never added, and the URI alone (or "") is
      // used.
      if (description != null && description.length() > 0) {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        boolean hasArtist = false;
        if (artist != null && artist.length() > 0) {
          hasArtist = true;
        }
        boolean hasAlbum = false;
        if (album != null && album.length() > 0) {
          hasAlbum = true;
        }
        boolean hasYear = false;
        if (year != null && year.length() > 0) {
          hasYear = true;
        }
        // Only the fields that are present are joined, with ", " between them, so the parentheses
        // never start with or contain an empty entry.
        if (hasArtist || hasAlbum || hasYear) {
          description = description + " (";
          if (hasArtist) {
            description = description + artist;
            if (hasAlbum) {
              description = description + ", " + album;
            }
            if (hasYear) {
              description = description + ", " + year;
            }
          } else if (hasAlbum) {
            description = description + album;
            if (hasYear) {
              description = description + ", " + year;
            }
          } else if (hasYear) {
            description = description + year;
          }
          description = description + ")";
        }
        // The URI is appended only when the item says it is public, with one space after any text
        // already built.
        if (item.hasPublicUri()) {
          if (description.length() > 0) {
            description = description + " ";
          }
          description = description + item.getUri();
        }
      } else {
        String uri = item.getUri();
        if (uri != null && uri.length() > 0) {
          description = item.getUri();
        } else {
          description = "";
        }
      }
    }
    // The description goes through listening_to even when it is empty, for example for a null
    // item.
    return getString(R.string.listening_to, description);
  }

  /**
   * Checks run in this order: external storage, playlist, index, live stream, and the phone check
   * for ringtones only. Only then is SetRingtoneService started. Its result returns through the
   * ringtone receiver registered in onStart.
   */
  private void setAsSound(int index, int soundType) {
    String state = Environment.getExternalStorageState();
    // Setting a sound needs mounted external storage; the toast names the sound type, so soundType
    // must be a RingtoneManager type, or getSoundTypeName throws.
    if (!"mounted".equals(state)) {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
      return;
    }
    if (playlist != null) {
      AudioItem item = null;
      if (playlist.isValidIndex(index)) {
        item = playlist.getItem(index);
      }
      if (item != null) {
        // Live streams have no fixed file to copy, so they are refused for every sound type.
        if (item.getType().isLiveStream()) {
          Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        } else if (!isPhoneIdle() && soundType == RingtoneManager.TYPE_RINGTONE) {
          Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        } else {
          // The item, the playlist's folder and the RingtoneManager type travel as extras, so the
          // service can find the audio without access to this activity.
          Intent intent = new Intent(this, SetRingtoneService.class);
          intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
          intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
          intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", soundType);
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
   * Maps the RingtoneManager types to their display names; any other value throws
   * IllegalArgumentException.
   */
  private String getSoundTypeName(int soundType) {
    String soundTypeName = null;
    switch (soundType) {
      case RingtoneManager.TYPE_RINGTONE:
        soundTypeName = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        soundTypeName = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        soundTypeName = getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + soundType);
    }
    return soundTypeName;
  }

  /**
   * Finds the view on first use and caches it. The null check after the lookup allows for a layout
   * that lacks the view.
   */
  private void setTotalTime(String s) {
    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(s);
    }
  }

  /**
   * Same lazy lookup as setTotalTime. This one is not private because the blink and progress
   * helpers also write the current time.
   */
  final void setCurrentTime(String s) {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(s);
    }
  }

  /**
   * Asks the playlist manager to load the saved JSON playlist. The max age in milliseconds is
   * passed to the manager, and the outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
   * broadcast to the receiver registered in onStart.
   */
  private void loadPlaylist(long ms) {
    Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83620.PlaylistManager.action.LOAD", null, this, Audio83620_PlaylistManager.class);
    intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83620_playlist.json");
    intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", ms);
    startService(intent);
  }

  /**
   * Builds an empty playlist shell carrying the folder and the current modes, parks it in the
   * manager through the static setCurrentPlaylist, and sends the resource ids of the track arrays
   * so the manager fills in the tracks. The manager saves the result, and the refresh spinner runs
   * until the expanded broadcast arrives.
   */
  final void expandPlaylist() {
    Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83620.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio83620_PlaylistManager.class);
    Playlist expanding_list = (new PlaylistExpander(this)).setFolder("Audio83620/playlist_513012_530702_83620").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
    if (expanding_list != null) {
      Audio83620_PlaylistManager.setCurrentPlaylist(expanding_list);
      // The four arrays are passed by resource id, not by content. The manager reads them itself
      // from the same resources.
      intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83620_track_files);
      intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83620_track_titles);
      intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83620_track_descriptions);
      intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83620_track_types);
      intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83620_playlist.json");
      intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshProgress();
    } else {
      // When the shell cannot be built, the list is rebound to the existing playlist so the screen
      // still shows what was loaded before.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      updateListAdapter(getListView());
    }
  }

  /**
   * Stores the text in statusText as well, so onSaveInstanceState can keep it. The view is looked
   * up again after playTrack or onStop clear the cached reference.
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
   * The stored name is turned back into an enum with valueOf, which throws
   * IllegalArgumentException if the stored string is not a constant name. Because the default is
   * SEQUENTIAL, the playlist and service fallbacks run only when getSharedPreferences returns
   * null.
   */
  final PlaylistMode getPlaylistMode() {
    PlaylistMode mode = null;
    SharedPreferences shared_prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
    if (shared_prefs != null) {
      String data = shared_prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
      mode = PlaylistMode.valueOf(data);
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
   * Sets the mode on the local playlist and on the service's playlist, stores it under
   * PLAYLIST_MODE and refreshes the indicator. A non-empty message is shown as a toast. mode must
   * be non-null, because mode.name() is called.
   */
  private void setPlaylistMode(PlaylistMode mode, String s) {
    if (playlist != null) {
      playlist.setPlaylistMode(mode);
      if (mode == PlaylistMode.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist serviceList = null;
    if (audioService != null) {
      serviceList = audioService.getPlaylist();
    }
    if (serviceList != null) {
      serviceList.setPlaylistMode(mode);
      // The service's list is shuffled only when there is no local playlist or hasSameTracks
      // reports a difference. When both hold the same tracks, only the local list is shuffled
      // here.
      if (mode == PlaylistMode.SHUFFLE && (playlist == null || !serviceList.hasSameTracks(playlist))) {
        serviceList.shuffle();
      }
    }
    updateShuffleIndicator(mode);
    SharedPreferences shared_prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
    if (shared_prefs != null) {
      SharedPreferences.Editor settings = shared_prefs.edit();
      if (settings != null) {
        settings.putString("PLAYLIST_MODE", mode.name());
        // commit writes synchronously, so a getPlaylistMode call right after this returns the new
        // value.
        settings.commit();
      }
    }
    if (s != null && s.length() > 0) {
      showMessage(s);
    }
  }

  /**
   * Same pattern as getPlaylistMode: the default name is OFF, and an unknown stored name makes
   * valueOf throw.
   */
  final RepeatMode getRepeatMode() {
    RepeatMode mode = null;
    SharedPreferences shared_prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
    if (shared_prefs != null) {
      String data = shared_prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
      mode = RepeatMode.valueOf(data);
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
   * Unlike setPlaylistMode, this sets the mode on the service itself rather than on the service's
   * playlist, and it also sets it on the local playlist, before storing it under REPEAT_MODE.
   */
  private void setRepeatMode(RepeatMode mode, String message) {
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }
    updateRepeatIndicator(mode);
    SharedPreferences shared_prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
    if (shared_prefs != null) {
      SharedPreferences.Editor settings = shared_prefs.edit();
      if (settings != null) {
        settings.putString("REPEAT_MODE", mode.name());
        settings.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showMessage(message);
    }
  }

  /**
   * Any mode other than SHUFFLE shows the off image. A null mode makes the switch throw
   * NullPointerException.
   */
  private void updateShuffleIndicator(PlaylistMode playlistMode) {
    ImageView img = (ImageView) findViewById(R.id.indicator_shuffle);
    if (img != null) {
      switch (playlistMode) {
        case SEQUENTIAL:
          img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
        case SHUFFLE:
          img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
          break;
        default:
          img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
      }
    }
  }

  /**
   * OFF, ONE_TRACK and ALL_TRACKS each have an image, and anything else falls back to the off
   * image.
   */
  private void updateRepeatIndicator(RepeatMode repeatMode) {
    ImageView img = (ImageView) findViewById(R.id.indicator_repeat);
    if (img != null) {
      switch (repeatMode) {
        case OFF:
          img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
        case ONE_TRACK:
          img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
          break;
        case ALL_TRACKS:
          img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
          break;
        default:
          img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
      }
    }
  }

  /**
   * Reads both modes from preferences, so the indicators match what was stored last and not
   * necessarily the service's own playlist.
   */
  void updateModeIndicators() {
    updateShuffleIndicator(getPlaylistMode());
    updateRepeatIndicator(getRepeatMode());
  }

  // Small steps that the receivers, connections and info helpers call.
  static String formatTime(int time) {
    // Thin wrapper so the runnables and listeners can format a millisecond position through the
    // activity.
    return TimeFormat.format(time);
  }

  /**
   * Returns the constant true.
   */
  static boolean access$3300() {
    return true;
  }

  /**
   * Returns the constant false and updates nothing.
   */
  static boolean updatePlaybackUi() {
    return false;
  }

  /**
   * Returns the constant true.
   */
  static boolean access$4400() {
    return true;
  }

  /**
   * Returns the constant false. It does not read the service position.
   */
  static boolean getCurrentPosition() {
    return false;
  }

  /**
   * Resets the saved scroll offset of the info dialog to 0 and returns that same 0.
   */
  int refreshTrackInfo() {
    trackInfoScrollY = 0;
    return 0;
  }

  /**
   * Clears the pending info request and returns null, so a caller can assign or chain the result.
   */
  AudioItem clearTrackInfo() {
    pendingTrackInfoItem = null;
    return null;
  }

  /**
   * Drops the reference to the running info task without cancelling it.
   */
  TrackInfoTask resetPendingTrack() {
    infoTask = null;
    return null;
  }

  /**
   * Starts the first track of the activity's playlist through playTrack, with all of playTrack's
   * checks.
   */
  static void restoreListSelection(Audio83620 activity) {
    activity.playTrack(0);
  }

  /**
   * Clears the pending list refresh, so updateListAdapter will not auto-start track 0.
   */
  static boolean restoreScrollPosition(Audio83620 activity) {
    activity.needsListRefresh = false;
    return false;
  }

  /**
   * Clears pendingMetadata and returns null.
   */
  static PlaylistLoader clearServiceState(Audio83620 activity) {
    activity.pendingMetadata = null;
    return null;
  }

  /**
   * Saves the first visible row and its pixel offset into this activity's private preferences,
   * which updateListAdapter reads back with setSelectionFromTop. Example: row 12 at the top with
   * 30 px scrolled off gives listIndex 12 and listTop -30. An empty list gives 0 and 0.
   */
  private void saveListPosition() {
    int listIndex = getListView().getFirstVisiblePosition();
    View item = getListView().getChildAt(0);
    int listTop = item == null ? 0 : item.getTop();
    SharedPreferences shared_prefs = getPreferences(Context.MODE_PRIVATE);
    if (shared_prefs != null) {
      SharedPreferences.Editor settings = shared_prefs.edit();
      if (settings != null) {
        settings.putInt("listIndex", listIndex);
        settings.putInt("listTop", listTop);
        // Player state and current track index are written only when a playlist exists, so earlier
        // values stay in place otherwise.
        if (playlist != null) {
          settings.putString("playerState", playlist.getPlayerState().name());
          settings.putInt("currentTrack", playlist.getCurrentIndex());
        }
        settings.commit();
      }
    }
  }

  /**
   * Null and empty messages are ignored.
   */
  private void showMessage(String msg) {
    if (msg != null && msg.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(msg);
        toast.show();
      }
    }
  }

  /**
   * Clears the pending item and task reference first, so a state save during the post no longer
   * records an open request. It then hands the result to the UI thread through the handler.
   */
  void postTrackInfo(AudioItem item, StreamMetadata metadata) {
    pendingTrackInfoItem = null;
    infoTask = null;
    if (handler != null) {
      handler.post(new SecondTrackInfoReadyRunnable(this, item, metadata));
    }
  }

  // Fills the track info fields from the item and, for streams, the server metadata.
  void applyStreamMetadata(AudioItem item, StreamMetadata metadata) {
    if (metadata != null && metadata != StreamMetadata.empty()) {
      String separator = System.getProperty("line.separator");
      if (metadata.getSongTitle().length() > 0) {
        trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
      } else {
        trackInfoTitle = item.getTitle();
      }
      trackInfoShoutcast = new StringBuilder()
          .append(metadata.getStatus() != 0
              ? getString(R.string.metadata_status_online)
              : getString(R.string.metadata_status_offline))
          .append(separator)
          .append(getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
          .append(separator)
          .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
          .append(separator)
          .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
          .append(separator)
          .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
          .toString();
    } else {
      // Without metadata the server block is set to "", which makes onPrepareDialog hide that
      // section.
      trackInfoTitle = item.getTitle();
      trackInfoShoutcast = "";
    }
    // Artist, album and year are cleared on both paths, so details from an earlier item never
    // appear for a stream.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
  }

  /**
   * True only when the cache service is bound, the URI is non-empty and a file exists at the path
   * the service maps that URI to. With the service unbound this reports false even when a copy
   * exists.
   */
  boolean isCached(String uri) {
    return audioCacheService != null && uri != null && uri.length() > 0
        && new File(audioCacheService.getFilePath(uri)).exists();
  }

  /**
   * Compares the activity's playlist with the service's using isSamePlaylist. The controls and
   * seek bar depend on this to decide whether they act on the service or only on the local list.
   */
  final boolean isPlayingHere() {
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  /**
   * Moves the local cursor first, then does the rest only when the adapter has an item at that
   * position and the service is bound. The play action carries the index in TRACK_INDEX, and
   * auto-resume is turned off for a choice the user made.
   */
  private void playTrack(int index) {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    // The adapter position is used as given, so callers must already have added listOffset.
    // getListAdapter must be set by this point.
    AudioItem item = (AudioItem) getListAdapter().getItem(index);
    if (item == null) {
      return;
    }
    if (audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.preparePlaylist();
      audioService.setAutoResume(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
      startService(intent);
      // Dropping the cached title view makes the next refreshSeekBar call set the title from the
      // service's now-playing text.
      trackTitleView = null;
      // If the connection is not up yet, a bind is requested and the seek bar is refreshed later,
      // from the connection callback rather than here.
      if (!serviceConnected) {
        serviceBindRequested = true;
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
      } else {
        refreshSeekBar();
      }
    }
  }

  // Hands a freshly loaded playlist to the service, keeping the currently playing track selected.
  void applyLoadedPlaylist(Playlist loaded) {
    if (audioService != null && loaded != null) {
      Playlist current = audioService.getPlaylist();
      if (current != null) {
        Playlist.sync();
        if (!current.isSamePlaylist(playlist)) {
          if (!current.isSamePlaylist(loaded)) {
            return;
          }
          // The stored index is trusted only when it still points at the item the service is
          // actually playing. Otherwise the item is searched for in the loaded list, by item first
          // and then by URI. Example: a new track added at the top moves the playing track from 4
          // to 5, and indexOf finds 5.
          int index = current.getCurrentIndex();
          if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
              index = loaded.indexOf(item);
              if (index == -1) {
                index = loaded.indexOfUri(item.getUri());
              }
            } else {
              index = -1;
            }
          }
          // A -1 or out-of-range result leaves the loaded list's own current index unchanged.
          if (loaded.isValidIndex(index)) {
            loaded.setCurrentIndex(index);
          }
        }
        loaded.setPlayerState(audioService.getPlayerState());
      }
      audioService.setPlaylist(loaded);
      audioService.preparePlaylist();
    }
  }

  /**
   * Returns true when there is no TelephonyManager or when the reported phone type is not 0, which
   * is PHONE_TYPE_NONE. It does not look at call state.
   */
  private boolean isPhoneIdle() {
    TelephonyManager tmgr = (TelephonyManager) getSystemService("phone");
    if (tmgr == null) {
      return true;
    }
    int phoneType = tmgr.getPhoneType();
    return phoneType != 0;
  }

  /**
   * Picks the share text in this order: the service's now-playing text (unless it is the no_track
   * string) plus any public URI, then the local current item through describeItem, then
   * listening_to with the app title when nothing else produced text.
   */
  private Intent buildShareIntent() {
    String old_title = "";
    if (audioService != null && audioService.hasCurrentTrack()) {
      String station_title = audioService.getNowPlayingText();
      if (station_title != null && station_title.length() > 0 && !station_title.equals(getString(R.string.no_track))) {
        old_title = getString(R.string.listening_to, station_title);
      }
      AudioItem item = audioService.getCurrentItem();
      // Without a public URI, a service entry whose text was empty or no_track leaves the text
      // empty, so the app title fallback below is used.
      if (item != null && item.hasPublicUri()) {
        if (old_title.length() > 0) {
          old_title += " ";
        }
        old_title += item.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      old_title = describeItem(playlist.getCurrentItem());
    }
    if (old_title.length() == 0) {
      old_title = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, old_title);
    return intent;
  }

  /**
   * Before the options menu exists there is no item to show the spinner on, so the request is
   * stored in progressPending and applied in onCreateOptionsMenu.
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
   * Clears progressPending as well, so a spinner hidden before the menu existed will not appear
   * later.
   */
  final void hideRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    progressPending = false;
  }

  /**
   * Stops the ticker only when the time view was already looked up, and then makes that view
   * visible so a blink cannot leave it hidden.
   */
  void stopTimeBlink() {
    if (progressHelper != null && currentTimeView != null) {
      progressHelper.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  void startTimeBlink() {
    if (progressHelper != null) {
      progressHelper.start();
    }
  }

  /**
   * Looks up the seek bar on first use and resets the position and the time text to zero.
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
   * A null value never counts as new. Any non-null value that differs from lastInfoHtml does,
   * including the first value when lastInfoHtml is null.
   */
  boolean isNewInfoHtml(String html) {
    return html != null && !html.equals(lastInfoHtml);
  }

  /**
   * Creates the adapter on first call and later only swaps in the current playlist, then restores
   * the scroll position saved by saveListPosition. A null list view skips everything, including
   * the pending auto-start.
   */
  void updateListAdapter(ListView list) {
    if (list == null) {
      return;
    }
    if (getListAdapter() == null) {
      setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83620));
    } else {
      PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }
    SharedPreferences shared_prefs = getPreferences(Context.MODE_PRIVATE);
    if (shared_prefs != null) {
      int listIndex = shared_prefs.getInt("listIndex", 0);
      int listTop = shared_prefs.getInt("listTop", 0);
      getListView().setSelectionFromTop(listIndex, listTop);
    }
    // Auto-start waits until both the playlist and the service are available. If either is
    // missing, needsListRefresh stays set for a later call.
    if (!needsListRefresh) {
      return;
    }
    if (playlist != null && audioService != null) {
      Playlist serviceList = audioService.getPlaylist();
      boolean same_list = playlist.isSamePlaylist(serviceList);
      // The first track starts when the service reports that it is stopped.
      if (audioService.isStopped() || audioService.isStopped() && !same_list) {
        playTrack(0);
      }
      needsListRefresh = false;
    }
  }
  /**
   * Looks up the seek bar on every call, since onStop clears it. The bar is enabled only while the
   * service plays this activity's playlist, and then it gets max, position, times, a fresh change
   * listener and the play/pause state.
   */
  final void refreshSeekBar() {
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar == null) {
      return;
    }
    if (audioService == null || !isPlayingHere()) {
      seekBar.setEnabled(false);
      return;
    }
    seekBar.setEnabled(true);
    if (audioService.hasCurrentTrack()) {
      seekBar.setMax(audioService.getDuration());
      if (trackTitleView == null) {
        setTrackTitle(audioService.getNowPlayingText());
      }
      int position = audioService.getCurrentPosition();
      // A position or duration of -1 from the service is shown as "0:00" rather than being
      // formatted.
      if (position != -1) {
        seekBar.setProgress(position);
        setCurrentTime(TimeFormat.format(position));
      } else {
        seekBar.setProgress(0);
        setCurrentTime("0:00");
      }
      int duration = audioService.getDuration();
      if (duration != -1) {
        setTotalTime(TimeFormat.format(duration));
      } else {
        setTotalTime("0:00");
      }
      // Only a playing service schedules progressUpdater, one second ahead. A paused track keeps
      // its bar still.
      if (audioService.isPlaying()) {
        seekBar.postDelayed(progressUpdater, 1000L);
      }
    } else {
      seekBar.setProgress(0);
    }
    seekBar.setOnSeekBarChangeListener(new SecondProgressSeekListener2(this));
    updatePlayPauseButtons(audioService.isPlaying());
  }

  /**
   * Exactly one of the two buttons is visible: pause when the service is playing this list, play
   * otherwise.
   */
  void updatePlayPauseButtons(boolean playing) {
    boolean playing_here = playing && isPlayingHere();
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (playing_here) {
        playButton.setVisibility(ImageButton.GONE);
      } else {
        playButton.setVisibility(ImageButton.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (playing_here) {
        pauseButton.setVisibility(ImageButton.VISIBLE);
      } else {
        pauseButton.setVisibility(ImageButton.GONE);
      }
    }
  }

  /**
   * The playlist is parked in the manager through the static setter before the SAVE intent starts,
   * so the service saves the current list under the fixed file name.
   */
  final void savePlaylist() {
    Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83620.PlaylistManager.action.SAVE", null, this, Audio83620_PlaylistManager.class);
    intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83620_playlist.json");
    Audio83620_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public void onBackPressed() {
    // Gives LifecycleHelper a look at the activity before the default back handling runs.
    LifecycleHelper.checkActivity(this);
    super.onBackPressed();
  }

  /**
   * One handler for every control. It dispatches on the view id, and clicks on other ids do
   * nothing.
   */
  @Override
  public void onClick(View view) {
    if (view == null) {
      return;
    }
    int id = view.getId();
    // Play always hands over the local playlist and its current index (0 without a playlist), so
    // pressing play can switch the service to this list.
    if (id == R.id.play) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.preparePlaylist();
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
        intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
        startService(intent);
      }
    } else if (id == R.id.pause) {
      if (audioService != null) {
        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
      }
    } else if (id == R.id.stop) {
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
    } else if (id == R.id.prev) {
      // While this list plays, previous and next go to the service. Otherwise only the local
      // cursor moves and the list is redrawn to show the new selection.
      if (isPlayingHere()) {
        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
      } else if (playlist != null) {
        playlist.previous();
        BaseAdapter adapter = (BaseAdapter) getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else if (id == R.id.next) {
      if (isPlayingHere()) {
        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
      } else if (playlist != null) {
        playlist.next(AdvanceReason.MANUAL);
        BaseAdapter adapter = (BaseAdapter) getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else if (id == R.id.indicator_shuffle_box) {
      // The shuffle indicator toggles between SEQUENTIAL and SHUFFLE, starting from the stored
      // mode.
      if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      } else {
        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
    } else if (id == R.id.indicator_repeat_box) {
      RepeatMode repeatMode = getRepeatMode();
      // The repeat indicator cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, with a
      // toast for each step.
      switch (repeatMode) {
        case OFF:
          setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
          return;
        case ONE_TRACK:
          setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
          return;
        case ALL_TRACKS:
          setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
          return;
      }
    }
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    int selected_position = item.getItemId();
    int index = selected_position;
    // -1 is not a row position, so such items go to the default handling.
    if (selected_position == -1) {
      return super.onContextItemSelected(item);
    }
    index = selected_position + listOffset;
    switch (item.getGroupId()) {
      case 1:
        if (ringtoneEnabled) {
          setAsSound(index, RingtoneManager.TYPE_RINGTONE);
        }
        break;

      case 2:
        if (notificationEnabled) {
          setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;

      case 3:
        if (alarmEnabled) {
          setAsSound(index, RingtoneManager.TYPE_ALARM);
        }
        break;

      // Shares a chosen row, not the playing track, using describeItem. The app title fallback
      // applies when the description comes out empty.
      case 4:
        if (shareEnabled) {
          Intent intent = null;
          if (playlist != null) {
            AudioItem selected_item = playlist.getItem(index);
            if (selected_item != null) {
              String old_title = describeItem(selected_item);
              if (old_title.length() == 0) {
                old_title = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
              }
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, old_title);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (intent != null) {
            startActivity(intent);
          }
        }
        break;

      // Stores the chosen item and opens the progress dialog. onPrepareDialog for id 3 then starts
      // the fetch.
      case 6:
        if (playlist != null) {
          AudioItem selected_item = playlist.getItem(index);
          if (selected_item != null) {
            selected_item.getType().isLiveStream();
            pendingTrackInfoItem = selected_item;
            showDialog(3);
          }
        }
        break;

      // Groups 11 and 12 differ only in the autoplay flag. Each queues a download through the
      // bound cache service, or through a DOWNLOAD intent when it is not bound. Live streams and
      // items that are not cacheable are skipped.
      case 11:
        if (playlist != null) {
          AudioItem selected_item = playlist.getItem(index);
          if (selected_item != null && selected_item.isCacheable() && !selected_item.getType().isLiveStream()) {
            if (audioCacheService != null) {
              audioCacheService.queueDownload(selected_item.getUri(), false, true);
            } else {
              Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", selected_item.getUri());
              intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
              startService(intent);
            }
          }
        }
        break;

      case 12:
        if (playlist != null) {
          AudioItem selected_item = playlist.getItem(index);
          if (selected_item != null && selected_item.isCacheable() && !selected_item.getType().isLiveStream()) {
            if (audioCacheService != null) {
              audioCacheService.queueDownload(selected_item.getUri(), false, false);
            } else {
              Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", selected_item.getUri());
              intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
              startService(intent);
            }
          }
        }
        break;

      // Cancelling needs the bound service; without it the entry does nothing.
      case 13:
        if (playlist != null && audioCacheService != null) {
          AudioItem selected_item = playlist.getItem(index);
          if (selected_item != null) {
            audioCacheService.cancelDownload(selected_item.getUri());
          }
        }
        break;

      case 14:
        playTrack(index);
        break;

      case 15:
        playTrack(index);
        break;

      // Pause (16) and stop (17) act only when the chosen row is the current track of the playlist
      // the service holds. Any other row is ignored.
      case 16:
        if (audioService != null && playlist != null) {
          Playlist serviceList = audioService.getPlaylist();
          boolean same_list = playlist.isSamePlaylist(serviceList);
          boolean same_track = same_list && playlist.isCurrentIndex(index);
          if (same_track) {
            audioService.preparePlaylist();
            audioService.setAutoResume(false);
            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
          }
        }
        break;

      case 17:
        if (audioService != null && playlist != null) {
          Playlist serviceList = audioService.getPlaylist();
          boolean same_list = playlist.isSamePlaylist(serviceList);
          boolean same_track = same_list && playlist.isCurrentIndex(index);
          if (same_track) {
            audioService.preparePlaylist();
            audioService.setAutoResume(false);
            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
          }
        }
        break;

      // Rewinds the current track to 0 when the chosen row is playing. In both branches the cache
      // size stored for that URI is reset to 0 when the cache service is bound. The list redraws
      // only if something changed.
      case 18:
        if (audioService != null && playlist != null) {
          boolean list_changed = false;
          Playlist serviceList = audioService.getPlaylist();
          boolean same_list = playlist.isSamePlaylist(serviceList);
          boolean same_track = same_list && playlist.isCurrentIndex(index);
          if (same_track) {
            audioService.preparePlaylist();
            audioService.setAutoResume(false);
            audioService.seekTo(0);
            if (audioCacheService != null) {
              audioCacheService.setSize(playlist.getItemUri(index), 0);
            }
            list_changed = true;
          } else if (audioCacheService != null) {
            audioCacheService.setSize(playlist.getItemUri(index), 0);
            list_changed = true;
          }
          if (list_changed) {
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;

      // Deletes the cached copy through the bound service, or through a DELETE intent when it is
      // not bound.
      case 19:
        if (playlist != null) {
          AudioItem selected_item = playlist.getItem(index);
          if (selected_item != null) {
            if (audioCacheService != null) {
              audioCacheService.deleteAudio(selected_item.getUri());
            } else {
              Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", selected_item.getUri());
              startService(intent);
            }
          }
        }
        break;

      default:
        return super.onContextItemSelected(item);
    }
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    // The control bar comes from a ViewStub. Setting NO_ID as the inflated id keeps the inflated
    // layout's own root id.
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      stub.setInflatedId(View.NO_ID);
      View inflated = stub.inflate();
      if (inflated == null) {
        stub.setVisibility(View.GONE);
      }
      else {
        TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
        if (trackTitle != null) {
          // parseColor throws IllegalArgumentException for a string it cannot read, and that case
          // keeps the default color.
          try {
            trackTitle.setTextColor(Color.parseColor("#bebebe"));
          }
          catch (IllegalArgumentException ignored) {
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
    View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
    if (shuffleIndicator != null) {
      shuffleIndicator.setOnClickListener(this);
    }
    View repeatIndicator = findViewById(R.id.indicator_repeat_box);
    if (repeatIndicator != null) {
      repeatIndicator.setOnClickListener(this);
    }
    // The theme index is read only once, while it still has the -1 start value.
    if (themeId == -1) {
      themeId = ActivityHelper.getThemeIndex(this);
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActivityHelper.applyActionBarStyle(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "classic"));
      ActivityHelper.setupActionBar(this, actionBar, themeId);
    }
    ListView list = getListView();
    // The long press menu on list rows is built in onCreateContextMenu and handled in
    // onContextItemSelected.
    registerForContextMenu(list);
    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      frosting.setBackgroundColor(0x7f333333);
    }
    boolean showingTrackInfo = false;
    if (savedInstanceState != null) {
      // Assigns the field and the local variable together. The local variable also becomes true
      // when a pending info item was saved, so a reopened info request is counted even though the
      // field stays false.
      showingTrackInfo = this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastInfoHtml = savedInstanceState.getString("LastBad7Html");
      pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      if (pendingTrackInfoItem != null) {
        showingTrackInfo = true;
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
      refreshActionPending = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    needsListRefresh = false;
    // While the manager is not already loading or expanding, either a saved playlist is loaded
    // (for expandable track lists) or the list is built directly from the resource arrays and
    // shown at once.
    if (!Audio83620_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this, R.array.Audio83620_track_types, R.array.Audio83620_track_files);
      if (playlistExpandable) {
        refreshActionPending = true;
        // An open info request passes 0 as the max age. Otherwise 86,400,000 ms, which is 24 × 60
        // × 60 × 1000 or one day, is passed.
        long ms = 0;
        if (this.showingTrackInfo || showingTrackInfo) {
          ms = 0;
        }
        else {
          ms = 86400000;
        }
        loadPlaylist(ms);
      }
      else {
        playlist = (new PlaylistExpander(this)).setFolder("Audio83620/playlist_513012_530702_83620").setTracks(this, R.array.Audio83620_track_files, R.array.Audio83620_track_titles, R.array.Audio83620_track_descriptions, R.array.Audio83620_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
        updateListAdapter(list);
      }
    }
    else {
      // If the manager is busy from before, only a fresh start recomputes the expandable flags,
      // because a restore already brought them back. The spinner is shown if an expansion is
      // running.
      if (savedInstanceState == null) {
        boolean hasPodcast = Playlist.isExpandable(this, R.array.Audio83620_track_types, R.array.Audio83620_track_files);
        playlistExpandable = hasPodcast;
        refreshActionPending = hasPodcast;
      }
      if (Audio83620_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    // Makes the hardware volume keys adjust audio stream 3 while this screen is in front.
    setVolumeControlStream(3);
    LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
    LifecycleHelper.showBanner(this, contentLayout);
    LifecycleHelper.onActivityCreated(this);
    // Records the rotation at creation time.
    Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    // Builds the long press menu for a row. Item ids hold the row position, without the offset,
    // for onContextItemSelected. Nothing is added when the row does not map to a valid playlist
    // index.
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int index = info.position + listOffset;
    if (playlist != null && playlist.isValidIndex(index)) {
      AudioItem item = playlist.getItem(index);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry is offered only when isPhoneIdle agrees. The other entries depend only
      // on their flags.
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
      case 2:
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClickDismissListener(this)).setOnCancelListener(new CancelFlagListener(this)).create();
        break;
      case 3:
        ProgressDialog progress_dialog = new ProgressDialog(this);
        dialog = progress_dialog;
        progress_dialog.setMessage(getString(R.string.getting_track_info));
        progress_dialog.setIndeterminate(true);
        progress_dialog.setOnCancelListener(new CancelTaskListener(this));
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getSupportMenuInflater();
    menuInflater.inflate(R.menu.audio_list_options_menu, menu);
    if (shareMenuEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
        if (provider != null) {
          provider.setShareHistoryFileName("share_history.xml");
          Intent shareIntent = buildShareIntent();
          provider.setShareIntent(shareIntent);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    menuInflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item is kept, and remembered for the spinner, only when the playlist can be
    // expanded. Otherwise the reference is cleared so the spinner helpers ignore it.
    if (refreshActionPending) {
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

  @Override
  protected void onDestroy() {
    LifecycleHelper.onActivityDestroyed(this);
    super.onDestroy();
    if (infoTask != null) {
      infoTask.cancel(true);
      infoTask = null;
    }
    pendingTrackInfoItem = null;
    audioService = null;
    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  @Override
  protected void onListItemClick(ListView list, View item, int position, long id) {
    int index = position + listOffset;
    if (index >= 0) {
      playTrack(index);
    }
    super.onListItemClick(list, item, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {

      case R.id.stop:
        if (audioService != null)
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        handled = true;
        break;

      case R.id.refresh:
        // The scroll position is saved first, so the list returns to it when the expanded playlist
        // is bound.
        saveListPosition();
        expandPlaylist();
        handled = true;
        break;

      // Jumps to the service's current row only when the service plays this playlist and has a
      // track. Otherwise it shows a toast.
      case R.id.goto_current_track:
        if (playlist != null) {
          AudioService svc = audioService;
          if (svc != null && playlist.isSamePlaylist(svc.getPlaylist()) && svc.hasCurrentTrack()) {
            getListView().setSelection(svc.getPlaylist().getCurrentIndex() - listOffset);
            handled = true;
            break;
          }
        }
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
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

      // The repeat entries apply only when a playlist exists. Otherwise handled stays false and
      // the item goes to the fallbacks.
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
    }
    if (handled || ActivityHelper.handleOptionsItem(this, item)) {
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onPause() {
    LifecycleHelper.onActivityPaused(this);
    super.onPause();
    saveListPosition();
    retainingConfiguration = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == 2) {
      if (showingTrackInfo && trackInfoView != null) {
        TextView trackInfoTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (trackInfoTextView != null) {
          // A missing title shows the track_has_no_title text instead of an empty line.
          if (trackInfoTitle == null || trackInfoTitle.length() <= 0)
            trackInfoTextView.setText(getString(R.string.track_has_no_title));
          else
            trackInfoTextView.setText(trackInfoTitle);
        }
        View trackInfoArtistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
        View trackInfoArtistLineView = trackInfoView.findViewById(R.id.artist_line);
        TextView trackInfoArtistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (trackInfoArtistHeadingView != null)
            trackInfoArtistHeadingView.setVisibility(View.VISIBLE);
          if (trackInfoArtistLineView != null)
            trackInfoArtistLineView.setVisibility(View.VISIBLE);
          if (trackInfoArtistTextView != null) {
            trackInfoArtistTextView.setText(trackInfoArtist);
            trackInfoArtistTextView.setVisibility(View.VISIBLE);
          }
        } else {
          if (trackInfoArtistHeadingView != null)
            trackInfoArtistHeadingView.setVisibility(View.GONE);
          if (trackInfoArtistLineView != null)
            trackInfoArtistLineView.setVisibility(View.GONE);
          if (trackInfoArtistTextView != null)
            trackInfoArtistTextView.setVisibility(View.GONE);
        }
        View trackInfoAlbumHeadingView = trackInfoView.findViewById(R.id.album_heading);
        View trackInfoAlbumLineView = trackInfoView.findViewById(R.id.album_line);
        TextView trackInfoAlbumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (trackInfoAlbumHeadingView != null)
            trackInfoAlbumHeadingView.setVisibility(View.VISIBLE);
          if (trackInfoAlbumLineView != null)
            trackInfoAlbumLineView.setVisibility(View.VISIBLE);
          if (trackInfoAlbumTextView != null) {
            trackInfoAlbumTextView.setText(trackInfoAlbum);
            trackInfoAlbumTextView.setVisibility(View.VISIBLE);
          }
        } else {
          if (trackInfoAlbumHeadingView != null)
            trackInfoAlbumHeadingView.setVisibility(View.GONE);
          if (trackInfoAlbumLineView != null)
            trackInfoAlbumLineView.setVisibility(View.GONE);
          if (trackInfoAlbumTextView != null)
            trackInfoAlbumTextView.setVisibility(View.GONE);
        }
        View trackInfoYearHeadingView = trackInfoView.findViewById(R.id.year_heading);
        View trackInfoYearLineView = trackInfoView.findViewById(R.id.year_line);
        TextView trackInfoYearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (trackInfoYearHeadingView != null)
            trackInfoYearHeadingView.setVisibility(View.VISIBLE);
          if (trackInfoYearLineView != null)
            trackInfoYearLineView.setVisibility(View.VISIBLE);
          if (trackInfoYearTextView != null) {
            trackInfoYearTextView.setText(trackInfoYear);
            trackInfoYearTextView.setVisibility(View.VISIBLE);
          }
        } else {
          if (trackInfoYearHeadingView != null)
            trackInfoYearHeadingView.setVisibility(View.GONE);
          if (trackInfoYearLineView != null)
            trackInfoYearLineView.setVisibility(View.GONE);
          if (trackInfoYearTextView != null)
            trackInfoYearTextView.setVisibility(View.GONE);
        }
        View trackInfoShoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
        View trackInfoShoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView trackInfoShoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (trackInfoShoutcastHeadingView != null)
            trackInfoShoutcastHeadingView.setVisibility(View.VISIBLE);
          if (trackInfoShoutcastLineView != null)
            trackInfoShoutcastLineView.setVisibility(View.VISIBLE);
          if (trackInfoShoutcastTextView != null) {
            trackInfoShoutcastTextView.setText(trackInfoShoutcast);
            trackInfoShoutcastTextView.setVisibility(View.VISIBLE);
          }
        } else {
          if (trackInfoShoutcastHeadingView != null)
            trackInfoShoutcastHeadingView.setVisibility(View.GONE);
          if (trackInfoShoutcastLineView != null)
            trackInfoShoutcastLineView.setVisibility(View.GONE);
          if (trackInfoShoutcastTextView != null)
            trackInfoShoutcastTextView.setVisibility(View.GONE);
        }
        View trackInfoDescriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
        View trackInfoDescriptionLineView = trackInfoView.findViewById(R.id.description_line);
        TextView trackInfoDescriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (trackInfoDescriptionHeadingView != null)
            trackInfoDescriptionHeadingView.setVisibility(View.VISIBLE);
          if (trackInfoDescriptionLineView != null)
            trackInfoDescriptionLineView.setVisibility(View.VISIBLE);
          if (trackInfoDescriptionTextView != null) {
            trackInfoDescriptionTextView.setText(trackInfoDescription);
            trackInfoDescriptionTextView.setVisibility(View.VISIBLE);
            ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            // The scroll runs as a posted runnable, so it happens after the dialog has been laid
            // out.
            if (scrollview != null)
              scrollview.post(new ScrollToPositionRunnable5(this, scrollview));
          }
        } else {
          if (trackInfoDescriptionHeadingView != null)
            trackInfoDescriptionHeadingView.setVisibility(View.GONE);
          if (trackInfoDescriptionLineView != null)
            trackInfoDescriptionLineView.setVisibility(View.GONE);
          if (trackInfoDescriptionTextView != null)
            trackInfoDescriptionTextView.setVisibility(View.GONE);
        }
      }
    } else if (id == 3) {
      AudioItem item = pendingTrackInfoItem;
      if (item != null) {
        // For live streams the URI is compared with lastInfoHtml. A new one starts a metadata
        // fetch, and a repeat posts empty metadata straight away without a network call.
        if (item.getType().isLiveStream()) {
          String new_info_html = item.getUri();
          if (isNewInfoHtml(new_info_html)) {
            pendingTrackInfoItem = item;
            PrimaryTrackListener task_listener = new PrimaryTrackListener(this, item);
            MetadataFetchTask fetch_task = new MetadataFetchTask(task_listener);
            infoTask = fetch_task;
            fetch_task.execute(new String[] {item.getUri()});
          } else {
            StreamMetadata metadata = StreamMetadata.empty();
            postTrackInfo(item, metadata);
          }
        } else {
          pendingTrackInfoItem = item;
          PrimaryTrackInfoCallback2 info_callback = new PrimaryTrackInfoCallback2(this, item);
          // Asset tracks are opened from the APK's assets under the playlist's folder. Other
          // tracks are read from their URI by StreamInfoTask.
          if (item.isAsset()) {
            AssetInfoTask asset_task = new AssetInfoTask(info_callback);
            infoTask = asset_task;
            try {
              String file_path = item.getUri();
              // Asset paths are prefixed with the playlist's audio folder when it is set. Without
              // a playlist, the folder the playlist is built with is used.
              String audio_folder = playlist != null ? playlist.getFolder() : "Audio83620/playlist_513012_530702_83620";
              if (audio_folder != null && !"".equals(audio_folder)) {
                file_path = audio_folder + "/" + file_path;
              }
              // openFd throws IOException when the asset is missing or compressed. The catch then
              // clears the request and posts a runnable that shows the info without file details.
              asset_task.execute(new AssetFileDescriptor[] {getAssets().openFd(file_path)});
            } catch (IOException e) {
              e.printStackTrace();
              infoTask = null;
              pendingTrackInfoItem = null;
              if (handler != null) {
                handler.post(new ShowTrackInfoRunnable2(this, item));
              }
            }
          } else {
            StreamInfoTask stream_task = new StreamInfoTask(info_callback);
            infoTask = stream_task;
            stream_task.execute(new String[] {item.getUri()});
          }
        }
      } else if (handler != null) {
        handler.post(new TrackInfoErrorToast3(this));
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
    if (shuffle != null) {
      SubMenu submenu = shuffle.getSubMenu();
      if (submenu != null) {
        PlaylistMode mode = getPlaylistMode();
        int item_id = R.id.shuffle_mode_on;
        // Any playlist mode other than SEQUENTIAL checks the shuffle-on entry.
        if (mode == PlaylistMode.SEQUENTIAL) {
          item_id = R.id.shuffle_mode_off;
        }
        MenuItem submenu_item = submenu.findItem(item_id);
        if (submenu_item != null) {
          submenu_item.setChecked(true);
        }
      }
    }
    MenuItem repeat = menu.findItem(R.id.repeat_mode);
    if (repeat != null) {
      SubMenu submenu = repeat.getSubMenu();
      if (submenu != null) {
        RepeatMode mode = getRepeatMode();
        int item_id = R.id.repeat_mode_off;
        switch (mode) {
          case OFF:
            item_id = R.id.repeat_mode_off;
            break;
          case ONE_TRACK:
            item_id = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            item_id = R.id.repeat_mode_all;
            break;
          default:
            item_id = R.id.repeat_mode_off;
            break;
        }
        MenuItem submenu_item = submenu.findItem(item_id);
        if (submenu_item != null) {
          submenu_item.setChecked(true);
        }
      }

    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      LifecycleHelper.detachAll();
      PlaylistStatus status = Audio83620_PlaylistManager.readStoredStatus(this);
      if (status != PlaylistStatus.EXPANDED) {
        if (status == PlaylistStatus.SAVED) {
          loadPlaylist(86400000);
        }
      } else {
        expandPlaylist();
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // The list state is only stored here. onResume applies it, after onCreate has set up the
    // adapter.
    super.onRestoreInstanceState(savedInstanceState);
    listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (listState != null) {
      // Cleared after use, so a later resume without a new save keeps the current scroll.
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    LifecycleHelper.onActivityResumed(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    retainingConfiguration = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    if (pendingTrackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
    }
    outState.putString("LastBad7Html", lastInfoHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The info dialog's scroll offset is read only while that dialog is showing. Otherwise the
    // last stored value is saved.
    if (showingTrackInfo && trackInfoView != null) {
      View scrollview = trackInfoView.findViewById(R.id.scrollview);
      if (scrollview != null) {
        trackInfoScrollY = scrollview.getScrollY();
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
    outState.putBoolean("NeedRefreshAction", refreshActionPending);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  @Override
  protected void onStart() {
    super.onStart();
    LifecycleHelper.onActivityStarted(this);
    ActivityHelper.applyTheme(getSupportActionBar(), themeId);
    streamType = PodcastPreferences.getStreamType(this);
    if (!serviceConnected && !serviceBindRequested) {
      serviceBindRequested = true;
      Intent intent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
      bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    if (audioServiceReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
      intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
      intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio83620$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, intentFilter);
      }
    }
    if (ringtoneReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Audio83620$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, intentFilter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.draralio.king.james.bible.free.Audio83620.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter.addAction("com.draralio.king.james.bible.free.Audio83620.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter.addAction("com.draralio.king.james.bible.free.Audio83620.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter.addAction("com.draralio.king.james.bible.free.Audio83620.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter.addAction("com.draralio.king.james.bible.free.Audio83620.PlaylistManager.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio83620$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, intentFilter);
      }
    }
    // cacheBound is cleared in onStop. Setting it to true is left to the cache connection
    // callback, so this check only skips the bind while that flag is still set.
    if (!cacheBound) {
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }
    if (audioCacheServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      // The cache receiver gets its owner through a field rather than a constructor argument, and
      // it must be set before registration so the first broadcast finds the activity.
      audioCacheServiceReceiver = new Audio83620$AudioCacheServiceReceiver();
      audioCacheServiceReceiver.owner = this;
      registerReceiver(audioCacheServiceReceiver, filter);
    }
    // Runs right after the bind request, before the connection is up. The bar stays disabled until
    // the service arrives.
    refreshSeekBar();
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (playlistExpandable && !Audio83620_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }
    if (metadataTask != null) {
      metadataTask.cancel(true);
      metadataTask = null;
    }
    // Both bind flags are reset, so the next onStart binds again.
    if (serviceConnected) {
      unbindService(serviceConnection);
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
    if (cacheBound) {
      unbindService(cacheConnection);
      cacheBound = false;
    }
    if (audioCacheServiceReceiver != null) {
      unregisterReceiver(audioCacheServiceReceiver);
      audioCacheServiceReceiver = null;
    }
    // Dropping the cached views makes the next start look them up again in the current layout.
    // Hiding the spinner also clears any pending spinner request.
    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();
    LifecycleHelper.onActivityStopped(this);
  }

  @Override
  protected void onUserLeaveHint() {
  }

}
