/*
 * Shows the audio tracks of one playlist in a list and drives a separately running AudioService
 * from it. It does so by sending play, pause, stop, previous and next intents, and by handing the
 * service its Playlist. The playlist comes from one of two places. Either it is built inline from
 * string-array resources, or it is loaded, expanded and saved by Audio83635_PlaylistManager, which
 * answers with broadcasts that the receivers registered in onStart pick up. Shuffle and repeat
 * modes live in a shared preferences file and are pushed to both the activity's playlist and the
 * service's playlist. Per-track context-menu actions cover ringtone, notification and alarm
 * sounds, sharing, track info and caching. Services are bound and receivers registered in onStart,
 * and both are released in onStop, so the pair must stay balanced.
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
 * Serves as the click listener for its own transport buttons and mode indicator boxes, so onClick
 * tells them apart by view id.
 */
public class Audio83635 extends SherlockListActivity implements
 View.OnClickListener {
  private static boolean debugFlag = true;
  /**
   * Shared by every instance of the activity; onCreate asks it whether the action bar should show
   * home-as-up for the "classic" style.
   */
  private static HomeAsUpPolicy themeManager = new HomeAsUpPolicy();
  /**
   * -1 means the theme has not been resolved yet; onCreate reads it from ActivityHelper only while
   * it still holds -1, so a value set earlier is kept.
   */
  int themeId = -1;

  /**
   * Re-read from PodcastPreferences on every onStart.
   */
  private StreamType streamType = StreamType.STREAM;
  /**
   * Created lazily by showToast and then reused, so each new message replaces the text of the same
   * toast instead of stacking another toast.
   */
  private Toast toast = null;

  /**
   * Checked for null before almost every use; onDestroy sets it back to null.
   */
  AudioService audioService;
  /**
   * When null, the cache actions in onContextItemSelected fall back to starting AudioCacheService
   * with an intent instead of calling it directly.
   */
  AudioCacheService cacheService;
  /**
   * Guards the cache-service bind in onStart and its unbind in onStop.
   */
  boolean serviceBound;
  boolean serviceConnected = false;
  /**
   * Set before each bindService on the audio service, so onStart does not bind a second time while
   * a bind is still pending; onStop resets it together with serviceConnected, but only when
   * serviceConnected was true.
   */
  private boolean bindRequested = false;
  /**
   * These feature switches gate the context-menu entries and their handlers; shuffleEnabled is the
   * one that decides whether the share action stays in the options menu.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean shuffleEnabled = true;

  /**
   * The activity's own playlist; it is compared with the service's playlist through isSamePlaylist
   * to decide whether the controls act on the service or only on this list.
   */
  Playlist playlist;
  /**
   * Cleared in onCreate; while it is true, bindListAdapter may auto-play the first track.
   */
  boolean refreshPending;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private TextView totalTimeView;
  /**
   * Last text passed to setTrackTitle; it is saved and restored across recreation so the title
   * survives rotation.
   */
  String statusText;
  /**
   * True when Playlist.isExpandable reports that the track arrays need expanding; the playlist
   * then goes through the PlaylistManager load, expand and save cycle instead of being built
   * inline.
   */
  private boolean playlistExpandable;

  /**
   * Records that a refresh spinner was requested before the refresh menu item existed;
   * onCreateOptionsMenu shows the spinner once the item is found.
   */
  private boolean progressPending;
  /**
   * Saved in the instance state; it decides whether dialog 2 is filled, and in onCreate it forces
   * a playlist load with a maximum age of 0.
   */
  boolean showingTrackInfo;
  boolean showingStatus = false;

  /**
   * Null whenever the options menu dropped the refresh action, which makes showRefreshProgress
   * defer instead.
   */
  private MenuItem refreshItem;
  /**
   * Carries the ListView state from onRestoreInstanceState to onResume, where it is applied once
   * and then cleared.
   */
  private Parcelable listState;
  /**
   * True from onRetainNonConfigurationInstance until the next onPause.
   */
  private boolean retainingConfig;
  
  /**
   * Constructed with the activity, so it runs posted work on the main looper; track-info results
   * are posted through it so the UI updates run there.
   */
  private final Handler handler = new Handler();
  private ImageView frostingView;
  /**
   * Stays -1 unless onCreate can read the rotation of the default display.
   */
  private int displayRotation = -1;

  private ServiceConnection serviceConnection = new AudioServiceConnection22(
   this);

  private ServiceConnection cacheConnection = new CacheServiceConnection23(
   this);
  private Audio83635$AudioCacheServiceReceiver audioCacheServiceReceiver;

  /**
   * Text fields shown by the track info dialog (id 2); they are filled by setTrackInfo and saved
   * and restored with the instance state.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  int trackInfoScrollY;
  private View trackInfoView;

  /**
   * A live stream whose URI equals this value skips the metadata fetch in onPrepareDialog; it is
   * saved under the key "LastBad7Html" and restored from it.
   */
  volatile String lastBadHtml;

  /**
   * Decides whether onCreateOptionsMenu keeps the refresh action; it is true whenever the playlist
   * is expandable.
   */
  private boolean needRefreshAction;
  /**
   * Cancelled with interruption in onStop.
   */
  private CacheStatusTask trackTask;

  TextView currentTimeView;
  private TextView trackTitleView;
  /**
   * Item whose info is being fetched. It is saved as a Parcelable, so onCreate can tell that a
   * fetch was interrupted by recreation.
   */
  AudioItem pendingItem;
  /**
   * Cancelled with interruption in onDestroy; postTrackInfo and the asset-failure path clear it
   * once the fetch has ended.
   */
  TrackInfoTask infoTask;
  PlaylistLoader expandTask;
  /**
   * Started and stopped through startTimeBlink and stopTimeBlink.
   */
  ProgressTicker loadingIndicator = new ProgressTicker(
   new DialogBlinkRunnable2(this));

  /**
   * Added to list positions to turn them into playlist indices, and subtracted again when
   * goto_current_track scrolls the list.
   */
  private int trackOffset;

  private Audio83635$PlaylistManagerReceiver playlistReceiver;

  private Audio83635$SetRingtoneReceiver ringtoneReceiver;

  /**
   * Looked up from the layout on demand; onStop clears it so the next lookup finds the current
   * view.
   */
  SeekBar seekBar;

  private Audio83635$AudioServiceReceiver audioReceiver;

  /**
   * Posted by updateSeekBar with a one-second delay, and only while the service reports that it is
   * playing.
   */
  Runnable seekRunnable = new PlaybackProgressUpdater(this);

  /**
   * Builds the share text for one item as the listening_to resource formatted with "title (album,
   * artist, year)". Only the parts that are present are included, and a public URI is appended
   * after a space. For example, title "Genesis 1", album "KJV", no artist and year "1611" give
   * "Genesis 1 (KJV, 1611)". When there is no title, the bare URI or an empty label is used, and a
   * null item also gives an empty label.
   */
  private String buildTrackLabel(AudioItem item) {
   String label;
   if (item != null) {
    label = item.getTitle();

    if ((label != null) && label.length() > 0) {
     String album = item.getAlbum();
     String artist = item.getArtist();
     String year = item.getYear();

     boolean hasAlbum = (album != null) && (album.length() > 0);
     boolean hasArtist = (artist != null) && (artist.length() > 0);
     boolean hasYear = (year != null) && (year.length() > 0);

     // The parentheses are added only when at least one of album, artist or year is non-empty, so
     // a title with none of them stays bare.
     if (hasAlbum || hasArtist || hasYear) {
      label += " (";

      if (hasAlbum) {
       label += album;

       if (hasArtist) {
        label += ", " + artist;
       }

       if (hasYear) {
        label += ", " + year;
       }
      } else if (hasArtist) {
       label += artist;

       if (hasYear) {
        label += ", " + year;
       }
      } else if (hasYear) {
       label += year;
      }

      label += ")";
     }

     // Only a URI the item reports as public is appended; the length check guards the separating
     // space.
     if (item.hasPublicUri()) {
      if (label.length() > 0) {
       label += " ";
      }

      label += item.getUri();
     }
    } else {
     // Without a title, album, artist and year are ignored and the label is just the URI, or empty
     // if there is none.
     String url = item.getUri();
     if ((url != null) && (url.length() > 0)) {
      label = item.getUri();
     } else {
      label = "";
     }
    }
   } else {
    label = "";
   }

   return getString(R.string.listening_to, label);
  }

  /**
   * Validates in a fixed order before handing the work to SetRingtoneService: mounted external
   * storage, a playlist, a valid item, not a live stream, and telephony when the type is a
   * ringtone. Each failed check shows its own toast. The outcome comes back as the RINGTONE_SET or
   * ERROR broadcast that ringtoneReceiver listens for. The type must be one of the three
   * RingtoneManager types, because the error messages go through getSoundTypeName, which throws
   * for anything else.
   */
  private void setAsSound(int index, final int type) {
   final String externalStorageState;

   externalStorageState = Environment.getExternalStorageState();
   if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
    AudioItem item = null;
    if (playlist != null) {
     if (playlist.isValidIndex(index)) {
      item = playlist.getItem(index);
     }

     if (item != null) {
      if (item.getType().isLiveStream()) {
       Toast.makeText(
        this,
        getString(R.string.unable_to_set_live_stream,
         getSoundTypeName(type)), Toast.LENGTH_LONG)
         .show();
      } else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
       Toast.makeText(this,
        R.string.unable_to_set_ringtone_on_wifi,
        Toast.LENGTH_LONG).show();
      } else {
       // The item, the playlist folder and the sound type travel as extras, so the service can
       // locate the audio file without access to this activity.
       Intent intent = new Intent(this, SetRingtoneService.class);
       intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
       intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER",
        playlist.getFolder());
       intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", type);
       startService(intent);
      }
     } else {
      Toast.makeText(this, R.string.error_could_not_get_selected_item,
       Toast.LENGTH_LONG).show();
     }
    } else {
     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
      .show();
    }
   } else {
    Toast.makeText(
     this,
     getString(R.string.unable_to_set_no_external_storage,
      getSoundTypeName(type)), Toast.LENGTH_LONG).show();
   }
  }

  /**
   * Asks the playlist manager to load the saved JSON playlist. maxAge is in milliseconds: onCreate
   * passes 0 while track info was showing or being fetched, and 86,400,000 (24 hours) otherwise.
   * The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
   */
  private void loadPlaylist(long maxAge) {
   Intent intent = new Intent(
    "com.draralio.king.james.bible.free.Audio83635.PlaylistManager.action.LOAD", null, this,
    Audio83635_PlaylistManager.class);
   intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
    "Audio83635_playlist.json");
   intent.putExtra(
    "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
   startService(intent);
  }

  /**
   * Installs the adapter on the first call and afterwards only swaps its playlist, so the list
   * keeps a single adapter instance. Nothing happens when listView is null.
   */
  void bindListAdapter(final ListView listView) {
   if (listView != null) {
    if (getListAdapter() == null) {
     setListAdapter(new PlaylistAdapter(this, playlist,
      R.layout.audio_list_row_audio83635));
    } else {
     PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
     if (adapter != null) {
      adapter.setPlaylist(playlist);
     }
    }

    // listIndex and listTop are written by saveListPosition on pause and before a refresh; their
    // defaults of 0 and 0 scroll to the top.
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
     int index = prefs.getInt("listIndex", 0);
     int offset = prefs.getInt("listTop", 0);
     getListView().setSelectionFromTop(index, offset);
    }

    // The first track auto-plays only when a refresh was requested and the service is stopped,
    // or is paused on some other playlist. The flag is cleared only once the service is available,
    // so a later bind can retry.
    if (refreshPending) {
     if ((playlist != null) && (audioService != null)) {
      Playlist servicePlaylist = audioService.getPlaylist();
      boolean playing = playlist.isSamePlaylist(servicePlaylist);
      if (audioService.isStopped()
       || (audioService.isPaused() && !playing)) {
       playTrack(0);
      }

      refreshPending = false;
     }
    }
   }
  }

  /**
   * Clears the task and pending item before posting the result. Because onSaveInstanceState saves
   * pendingItem only while it is set, a rotation after this point does not start a second fetch.
   */
  void postTrackInfo(AudioItem item, StreamMetadata metadata) {
   infoTask = null;
   pendingItem = null;

   if (handler != null) {
    handler.post(new PlayTrackRunnable22(this, item, metadata));
   }
  }

  /**
   * Fills the track info fields for dialog 2, and item must be non-null. With real metadata the
   * title becomes the item title, a blank line and the song title; for example, "Radio" and "Hymn"
   * give "Radio", an empty line, then "Hymn". The metadata also produces a listener summary:
   * online when the status is non-zero, then current and unique listeners, peak, maximum and
   * bitrate on separate lines. Without metadata only the item title is kept and the summary is
   * empty. Artist, album and year are cleared in both cases.
   */
  void setTrackInfo(AudioItem item, StreamMetadata metadata) {
   if ((metadata != null) && (metadata != StreamMetadata.empty())) {
    String lineSeparator = System.getProperty("line.separator");
    if (metadata.getSongTitle().length() > 0) {
     trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
      + metadata.getSongTitle();
    } else {
     trackInfoTitle = item.getTitle();
    }

    trackInfoShoutcast = new StringBuilder()
     .append(metadata.getStatus() != 0
      ? getString(R.string.metadata_status_online)
      : getString(R.string.metadata_status_offline))
     .append(lineSeparator)
     .append(getString(R.string.metadata_current_listeners,
      Integer.valueOf(metadata.getCurrentListeners()),
      Integer.valueOf(metadata.getUniqueListeners())))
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

   trackInfoArtist = "";
   trackInfoAlbum = "";
   trackInfoYear = "";
   trackInfoDescription = item.getDescription();
  }

  /**
   * Any mode other than SHUFFLE, including values outside the two listed, shows the shuffle-off
   * icon.
   */
  private void updateShuffleIndicator(PlaylistMode mode) {
   ImageView ivShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
   if (ivShuffle != null) {
    switch (mode) {
    case SEQUENTIAL:
     ivShuffle.setImageDrawable(getResources().getDrawable(
      R.drawable.ic_indicator_shuffle_off));
     break;

    case SHUFFLE:
     ivShuffle.setImageDrawable(getResources().getDrawable(
      R.drawable.ic_indicator_shuffle_on));
     break;

    default:
     ivShuffle.setImageDrawable(getResources().getDrawable(
      R.drawable.ic_indicator_shuffle_off));
     break;
    }
   }
  }

  /**
   * Applies the mode to the activity's playlist first, reshuffling it when the mode is SHUFFLE,
   * then to the service's playlist. It stores the mode name under PLAYLIST_MODE and shows msg only
   * when it is non-empty, so the menu path, which passes null, shows no toast.
   */
  private void setShuffleMode(PlaylistMode mode, String msg) {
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
    // The service's playlist is reshuffled only when isSamePlaylist says it differs from the
    // activity's playlist, or when there is no activity playlist, so a list that was just shuffled
    // above is not shuffled a second time.
    if (mode == PlaylistMode.SHUFFLE) {
     boolean shuffleNeeded = false;
     if (playlist != null) {
      if (!servicePlaylist.isSamePlaylist(playlist)) {
       shuffleNeeded = true;
      }
     } else {
      shuffleNeeded = true;
     }

     if (shuffleNeeded) {
      servicePlaylist.shuffle();
     }
    }
   }

   updateShuffleIndicator(mode);

   // The same preferences file is read by getPlaylistMode and getRepeatMode, and it is separate
   // from the per-activity preferences that hold the list position.
   SharedPreferences prefs = getSharedPreferences(
    "com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
   if (prefs != null) {
    SharedPreferences.Editor editor = prefs.edit();
    if (editor != null) {
     editor.putString("PLAYLIST_MODE", mode.name());
     editor.commit();
    }
   }

   if ((msg != null) && (msg.length() > 0)) {
    showToast(msg);
   }
  }

  /**
   * OFF, ONE_TRACK and ALL_TRACKS each have their own icon; any other value shows the off icon.
   */
  private void updateRepeatIndicator(RepeatMode mode) {
   ImageView ivRepeat = (ImageView) findViewById(R.id.indicator_repeat);
   if (ivRepeat != null) {
    switch (mode) {
    case OFF:
     ivRepeat.setImageDrawable(getResources().getDrawable(
      R.drawable.ic_indicator_repeat_off));
     break;

    case ONE_TRACK:
     ivRepeat.setImageDrawable(getResources().getDrawable(
      R.drawable.ic_indicator_repeat_one));
     break;

    case ALL_TRACKS:
     ivRepeat.setImageDrawable(getResources().getDrawable(
      R.drawable.ic_indicator_repeat_all));
     break;

    default:
     ivRepeat.setImageDrawable(getResources().getDrawable(
      R.drawable.ic_indicator_repeat_off));
     break;
    }
   }
  }

  /**
   * Sets the mode on the service and on the activity's playlist without comparing the two
   * playlists, then updates the icon, stores the mode name under REPEAT_MODE and toasts a
   * non-empty msg.
   */
  private void setRepeatMode(RepeatMode mode, String msg) {
   if (audioService != null) {
    audioService.setRepeatMode(mode);
   }

   if (playlist != null) {
    playlist.setRepeatMode(mode);
   }

   updateRepeatIndicator(mode);

   SharedPreferences prefs = getSharedPreferences(
    "com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
   if (prefs != null) {
    SharedPreferences.Editor editor = prefs.edit();
    if (editor != null) {
     editor.putString("REPEAT_MODE", mode.name());
     editor.commit();
    }
   }

   if ((msg != null) && (msg.length() > 0)) {
    showToast(msg);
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
   * Both icons follow the stored preferences rather than either playlist.
   */
  void updateModeIndicators() {
   updateShuffleIndicator(getPlaylistMode());
   updateRepeatIndicator(getRepeatMode());
  }

  /**
   * Exactly one of play and pause ends up visible when both buttons exist. Pause shows only when
   * the service is playing and isSamePlaylist says it is on this activity's playlist, so playback
   * of some other list still shows play here.
   */
  void updatePlayButtons(boolean isPlaying) {
   boolean isPlayingPlaylist = isPlaying
    && isPlayingPlaylist();

   if (playButton == null) {
    playButton = (ImageButton) findViewById(R.id.play);
   }

   if (playButton != null) {
    if (isPlayingPlaylist) {
     playButton.setVisibility(View.GONE);
    } else {
     playButton.setVisibility(View.VISIBLE);
    }
   }

   if (pauseButton == null) {
    pauseButton = (ImageButton) findViewById(R.id.pause);
   }

   if (pauseButton != null) {
    if (isPlayingPlaylist) {
     pauseButton.setVisibility(View.VISIBLE);
    } else {
     pauseButton.setVisibility(View.GONE);
    }
   }
  }

  /**
   * True only when the cache service is bound, the URL is non-empty and a file exists at the path
   * the service maps it to; the existence check runs on the calling thread.
   */
  boolean isCached(String url) {
   return (cacheService != null) && (url != null) && (url.length() > 0)
    && new File(cacheService.getFilePath(url)).exists();
  }

  /**
   * A null html counts as unchanged. While lastBadHtml is null, any non-null html counts as
   * changed.
   */
  boolean hasChangedHtml(String html) {
   boolean hasChanged;
   if (html != null) {
    hasChanged = !html.equals(lastBadHtml);
   } else {
    hasChanged = false;
   }
   return hasChanged;
  }

  /**
   * Null or empty messages are ignored.
   */
  private void showToast(String msg) {
   if ((msg != null) && (msg.length() > 0)) {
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
   * Plays track index of this activity's playlist. It marks the index as current, hands the
   * playlist to the service and prepares it with auto-resume off, then starts the play action with
   * TRACK_INDEX. The item is looked up through the list adapter, so a list row and a playlist
   * entry must share the same index here. Nothing is sent when the adapter returns no item or the
   * service is absent.
   */
  void playTrack(int index) {
   if (playlist != null) {
    playlist.setCurrentIndex(index);
   }

   AudioItem item = (AudioItem) getListAdapter().getItem(index);
   if (item != null) {
    if (audioService != null) {
     audioService.setPlaylist(playlist);
     audioService.preparePlaylist();
     audioService.setAutoResume(false);

     Intent intent = new Intent(audioService.getPlayAction(), null,
      this, audioService.getClass());
     intent.putExtra(
      "com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
     startService(intent);

     // Clearing the cached title view makes the next updateSeekBar fetch the now-playing text
     // again, since it only sets the title while this view is null.
     trackTitleView = null;
     // Before the connection exists the activity binds now and the seek bar waits; once connected,
     // the seek bar is refreshed at once.
     if (!serviceConnected) {
      bindRequested = true;
      bindService(intent, serviceConnection,
       Context.BIND_AUTO_CREATE);
     } else {
      updateSeekBar();
     }
    }
   }
  }

  // Hands a freshly loaded playlist to the service, keeping the track it is on
  void updateServicePlaylist(Playlist newPlaylist) {
   if ((audioService != null) && (newPlaylist != null)) {
    Playlist servicePlaylist = audioService.getPlaylist();
    if (servicePlaylist != null) {
     Playlist.sync();
     // If the service is already on the activity's previous playlist, no index matching is needed
     // and only the player state is carried over. If it is on neither the old nor the new
     // playlist, the method returns without replacing the service's playlist.
     if (!servicePlaylist.isSamePlaylist(playlist)) {
      if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
       return;
      }

      // The index is reused only when the service's item at that position is still its current
      // item. Otherwise the current item is looked up in the new playlist, first as an item and
      // then by URI. For example, if the current item sits at index 5 of the new list, the current
      // index becomes 5.
      int index = servicePlaylist.getCurrentIndex();
      if ((index == -1)
       || !AudioItem.isSame(servicePlaylist.getItem(index),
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

      // Only an index that isValidIndex accepts is applied; otherwise the new playlist keeps its
      // own current index.
      if (newPlaylist.isValidIndex(index)) {
       newPlaylist.setCurrentIndex(index);
      }
     }

     newPlaylist.setPlayerState(audioService.getPlayerState());
    }

    // Reached also when the service had no playlist, in which case it simply receives the new one.
    audioService.setPlaylist(newPlaylist);
    audioService.preparePlaylist();
   }
  }

  /**
   * The view is looked up once and cached; the text is dropped when the layout has no time_total
   * view.
   */
  private void setTotalTime(String timeStr) {
   if (totalTimeView == null) {
    totalTimeView = (TextView) findViewById(R.id.time_total);
   }

   if (totalTimeView != null) {
    totalTimeView.setText(timeStr);
   }
  }

  /**
   * Maps a RingtoneManager type to its display name and throws IllegalArgumentException for any
   * other value.
   */
  private String getSoundTypeName(int type) {
   String label;

   switch (type) {
   case RingtoneManager.TYPE_RINGTONE:
    label = getString(R.string.ringtone);
    break;

   case RingtoneManager.TYPE_NOTIFICATION:
    label = getString(R.string.notification_sound);
    break;

   case RingtoneManager.TYPE_ALARM:
    label = getString(R.string.alarm_sound);
    break;

   default:
    throw new IllegalArgumentException("Invalid type: " + type);
   }

   return label;
  }

  final void setCurrentTime(String timeStr) {
   if (currentTimeView == null) {
    currentTimeView = (TextView) findViewById(R.id.time_current);
   }

   if (currentTimeView != null) {
    currentTimeView.setText(timeStr);
   }
  }

  /**
   * Moves the bar to 0 and shows "0:00" even when the layout has no seek bar.
   */
  void resetSeekBar() {
   if (seekBar == null) {
    seekBar = (SeekBar) findViewById(R.id.seekbar);
   }

   if (seekBar != null) {
    seekBar.setProgress(0);
   }

   setCurrentTime("0:00");
  }

  /**
   * Builds a playlist header with folder, source, modes and activity class but no tracks, and
   * registers it as the manager's current playlist. It then passes the four track-array resource
   * ids so the manager fills in the tracks and saves the result to the JSON file. A spinner runs
   * until the manager reports back. The local variable shadows the field, so the activity's
   * playlist is left as it is here.
   */
  final void expandPlaylist() {
   Intent intent = new Intent(
    "com.draralio.king.james.bible.free.Audio83635.PlaylistManager.action.EXPAND", null,
    getApplicationContext(), Audio83635_PlaylistManager.class);
   PlaylistExpander expander = new PlaylistExpander(this).setFolder(
     "Audio83635/playlist_513012_530702_83635").setSource(
     PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
    .setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName());

   Playlist playlist = expander.build();
   if (playlist != null) {
    Audio83635_PlaylistManager.setCurrentPlaylist(playlist);

    intent.putExtra(
      "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID",
      R.array.Audio83635_track_files);
    intent.putExtra(
      "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID",
      R.array.Audio83635_track_titles);
    intent.putExtra(
      "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
      R.array.Audio83635_track_descriptions);
    intent.putExtra(
      "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",
      R.array.Audio83635_track_types);
    intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
      "Audio83635_playlist.json");
    intent.putExtra(
      "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);

    showRefreshProgress();
   } else {
    Toast.makeText(this, R.string.unable_to_expand_playlist,
     Toast.LENGTH_LONG).show();
    bindListAdapter(getListView());
   }
  }

  /**
   * Stores the text even when the view cannot be found, so onSaveInstanceState can still keep it.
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
   * The stored preference wins: a missing key means OFF, and a stored name that is no RepeatMode
   * constant makes valueOf throw IllegalArgumentException. The playlist and service fallbacks are
   * only consulted when no preferences object is returned.
   */
  final RepeatMode getRepeatMode() {
   RepeatMode mode = null;
   SharedPreferences prefs = getSharedPreferences(
    "com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
   if (prefs != null) {
    String modeName = prefs.getString("REPEAT_MODE",
     RepeatMode.OFF.name());
    mode = RepeatMode.valueOf(modeName);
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
   * Same lookup order as getRepeatMode, under PLAYLIST_MODE with SEQUENTIAL as the default.
   */
  final PlaylistMode getPlaylistMode() {
   PlaylistMode mode = null;
   SharedPreferences prefs = getSharedPreferences(
    "com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);

   if (prefs != null) {
    String modeName = prefs.getString("PLAYLIST_MODE",
     PlaylistMode.SEQUENTIAL.name());
    mode = PlaylistMode.valueOf(modeName);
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
   * Saves the first visible row and that row's top offset in pixels, which is negative when the
   * row is partly scrolled off. For example, row 5 with 40 px hidden is saved as listIndex 5 and
   * listTop -40. The player state name and current track index are stored in the same per-activity
   * preferences.
   */
  private void saveListPosition() {
   int index = getListView().getFirstVisiblePosition();
   View view = getListView().getChildAt(0);
   int top = (view == null) ? 0 : view.getTop();

   SharedPreferences prefs = getPreferences(MODE_PRIVATE);
   if (prefs != null) {
    SharedPreferences.Editor editor = prefs.edit();
    if (editor != null) {
     editor.putInt("listIndex", index);
     editor.putInt("listTop", top);
     if (playlist != null) {
      editor.putString("playerState", playlist.getPlayerState()
       .name());
      editor.putInt("currentTrack", playlist.getCurrentIndex());
     }
     editor.commit();
    }
   }
  }

  /**
   * True only when the service and a local playlist both exist and isSamePlaylist matches them.
   */
  final boolean isPlayingPlaylist() {
   boolean isPlaying;
   if ((audioService != null) && (playlist != null)) {
    Playlist servicePlaylist = audioService.getPlaylist();
    isPlaying = playlist.isSamePlaylist(servicePlaylist);
   } else {
    isPlaying = false;
   }
   return isPlaying;
  }

  /**
   * A missing TelephonyManager counts as having telephony; only a reported PHONE_TYPE_NONE, as on
   * Wi-Fi-only devices, counts as none.
   */
  private boolean hasTelephony() {
   TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
   boolean hasTelephony = (tm == null)
    || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
   return hasTelephony;
  }

  /**
   * Picks the share text in order of preference. First comes the service's now-playing text,
   * unless it equals the no_track string, followed by a public URI. Next comes the label of the
   * activity playlist's current item. Last comes the app title wrapped in listening_to.
   */
  private Intent createShareIntent() {
   String msg = "";
   if ((audioService != null) && audioService.hasCurrentTrack()) {
    String trackName = audioService.getNowPlayingText();
    if ((trackName != null) && (trackName.length() > 0)
     && !trackName.equals(getString(R.string.no_track))) {
     msg = getString(R.string.listening_to, trackName);
    }

    AudioItem item = audioService.getCurrentItem();
    if ((item != null) && item.hasPublicUri()) {
     if (msg.length() > 0) {
      msg += " ";
     }
     msg += item.getUri();
    }
   } else if (playlist != null) {
    // -1 means the playlist has no current track, so no label is built.
    if (playlist.getCurrentIndex() != -1) {
     msg = buildTrackLabel(playlist.getCurrentItem());
    }
   }

   if (msg.length() == 0) {
    String site = ActivityHelper
     .getAppTitle(this, themeId);
    msg = getString(R.string.listening_to, site);
   }

   Intent intent = new Intent(Intent.ACTION_SEND);
   intent.setType("text/plain");
   intent.putExtra(Intent.EXTRA_TEXT, msg);
   return intent;
  }

  /**
   * Without the refresh item, the request is parked in progressPending for onCreateOptionsMenu to
   * honour.
   */
  private void showRefreshProgress() {
   if (refreshItem != null) {
    refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    progressPending = false;
   } else {
    progressPending = true;
   }
  }

  final void hideRefreshProgress() {
   if (refreshItem != null) {
    refreshItem.setActionView(null);
   }
   progressPending = false;
  }

  /**
   * The blink is only started here; stopTimeBlink ends it.
   */
  void startTimeBlink() {
   if (loadingIndicator != null) {
    loadingIndicator.start();
   }
  }

  /**
   * Stops only when the time view has been looked up, and makes that view visible again after the
   * blink.
   */
  void stopTimeBlink() {
   if ((loadingIndicator != null) && (currentTimeView != null)) {
    loadingIndicator.stop();
    currentTimeView.setVisibility(View.VISIBLE);
   }
  }

  /**
   * Looks the seek bar up again on every call and enables it only while the service is on this
   * activity's playlist. Position and duration come from the service and are formatted by
   * TimeFormat; -1 from either shows "0:00". The listener is reattached and the play and pause
   * buttons are synced on each call.
   */
  final void updateSeekBar() {
   seekBar = (SeekBar) findViewById(R.id.seekbar);
   if (seekBar != null) {
    if ((audioService != null) && isPlayingPlaylist()) {
     seekBar.setEnabled(true);

     if (audioService.hasCurrentTrack()) {
      seekBar.setMax(audioService.getDuration());

      if (trackTitleView == null) {
       final String trackName = audioService.getNowPlayingText();
       setTrackTitle(trackName);
      }

      int position = audioService.getCurrentPosition();
      if (position != -1) {
       seekBar.setProgress(position);
       String timeStr = TimeFormat.format(position);
       setCurrentTime(timeStr);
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

      boolean isPlaying = audioService.isPlaying();
      if (isPlaying) {
       // The delayed runnable is posted only while playing, so a paused or stopped track leaves
       // the bar still.
       seekBar.postDelayed(seekRunnable, 1000);
      }
     } else {
      seekBar.setProgress(0);
     }

     seekBar.setOnSeekBarChangeListener(new AudioSeekListener2(
      this));
     updatePlayButtons(audioService.isPlaying());
    } else {
     seekBar.setEnabled(false);
    }
   }
  }

  /**
   * The manager takes the playlist from its static current-playlist slot rather than from the
   * intent, so the slot must be set before the service is started.
   */
  final void savePlaylist() {
   Intent intent = new Intent(
    "com.draralio.king.james.bible.free.Audio83635.PlaylistManager.action.SAVE", null, this,
    Audio83635_PlaylistManager.class);
   intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
    "Audio83635_playlist.json");
   Audio83635_PlaylistManager.setCurrentPlaylist(playlist);
   startService(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode,
   Intent data) {
   super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
   // LifecycleHelper sees the activity before the default back handling runs.
   LifecycleHelper.checkActivity(this);
   super.onBackPressed();
  }

  /**
   * Dispatches every control by view id. Play uses the playlist's current index, or 0 without a
   * playlist. Previous and next go to the service only when it is on this playlist; otherwise they
   * just move this playlist's cursor and redraw the list, without starting playback. Repeat cycles
   * OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
   */
  @Override
  public void onClick(View v) {
   if (v != null) {
    int id = v.getId();

    if (id == R.id.play) {
     if (audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.preparePlaylist();

      Intent intent = new Intent(audioService.getPlayAction(),
       null, this, audioService.getClass());
      int index;
      if (playlist != null) {
       index = playlist.getCurrentIndex();
      } else {
       index = 0;
      }
      intent.putExtra(
       "com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
      intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE",
       0);
      startService(intent);
     }

    } else if (id == R.id.pause) {
     if (audioService != null) {
      Intent intent = new Intent(audioService.getPauseAction(),
       null, this, audioService.getClass());
      startService(intent);
     }

    } else if (id == R.id.stop) {
     if (audioService != null) {
      Intent intent = new Intent(audioService.getStopAction(),
       null, this, audioService.getClass());
      startService(intent);
     }

    } else if (id == R.id.prev) {
     if (isPlayingPlaylist()) {
      Intent intent = new Intent(audioService.getPreviousAction(),
       null, this, audioService.getClass());
      startService(intent);
     } else {
      if (playlist != null) {
       playlist.previous();

       BaseAdapter adapter = (BaseAdapter) getListAdapter();
       if (adapter != null) {
        adapter.notifyDataSetChanged();
       }
      } else {
       Toast.makeText(this, R.string.error_no_playlist,
        Toast.LENGTH_LONG).show();
      }
     }

    } else if (id == R.id.next) {
     if (isPlayingPlaylist()) {
      Intent intent = new Intent(audioService.getNextAction(),
       null, this, audioService.getClass());
      startService(intent);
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

    } else if (id == R.id.indicator_shuffle_box) {
     // Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the box acts as a two-state
     // toggle.
     PlaylistMode mode = getPlaylistMode();
     if (mode == PlaylistMode.SEQUENTIAL) {
      setShuffleMode(PlaylistMode.SHUFFLE,
       getString(R.string.audio_shuffle_is_on));
     } else {
      setShuffleMode(PlaylistMode.SEQUENTIAL,
       getString(R.string.audio_shuffle_is_off));
     }

    } else if (id == R.id.indicator_repeat_box) {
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
     }
    }
   }
  }

  /**
   * A menu item's id is the list position it was created for, and adding trackOffset gives the
   * playlist index; the group id picks the action. Every handled group returns true, even when its
   * feature flag is off or nothing could be done, while an unknown group or an id of -1 goes to
   * the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem aItem) {
   boolean result = false;
   int id = aItem.getItemId();
   if (id != -1) {
    int index = trackOffset + id;
    int groupId = aItem.getGroupId();
    switch (groupId) {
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

    case 4:
     if (shareEnabled) {
      Intent intent = null;
      if (playlist != null) {
       AudioItem item = playlist.getItem(index);
       if (item != null) {
        String msg = buildTrackLabel(item);
        if (msg.length() == 0) {
         String site = ActivityHelper
          .getAppTitle(this,
           themeId);
         msg = getString(R.string.listening_to, site);
        }

        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
       } else {
        Toast.makeText(
         this,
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

    case 6:
     if (playlist != null) {
      AudioItem item = playlist.getItem(index);
      if (item != null) {
       item.getType().isLiveStream();
       // Showing dialog 3 leads to onPrepareDialog(3), which starts the fetch for this item.
       pendingItem = item;
       showDialog(3);
      }
     }
     break;

    // Groups 11 and 12 both download a cacheable, non-live item. They differ only in the last
    // queueDownload argument and in the AUTOPLAY extra, which are true for 11 and false for 12.
    case 11:
     if (playlist != null) {
      AudioItem item = playlist.getItem(index);
      if ((item != null) && item.isCacheable()
       && !item.getType().isLiveStream()) {
       if (cacheService != null) {
        cacheService.queueDownload(item.getUri(), false,
         true);
       } else {
        Intent intent = new Intent(
         "com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
         null, getApplicationContext(),
         AudioCacheService.class);
        intent.putExtra(
         "com.draralio.king.james.bible.free.extra.FROM_URI",
         item.getUri());
        intent.putExtra(
         "com.draralio.king.james.bible.free.extra.AUTOPLAY",
         true);
        startService(intent);
       }
      }
     }
     break;

    case 12:
     if (playlist != null) {
      AudioItem item = playlist.getItem(index);
      if ((item != null) && item.isCacheable()
       && !item.getType().isLiveStream()) {
       if (cacheService != null) {
        cacheService.queueDownload(item.getUri(), false,
         false);
       } else {
        Intent intent = new Intent(
         "com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
         null, getApplicationContext(),
         AudioCacheService.class);
        intent.putExtra(
         "com.draralio.king.james.bible.free.extra.FROM_URI",
         item.getUri());
        intent.putExtra(
         "com.draralio.king.james.bible.free.extra.AUTOPLAY",
         false);
        startService(intent);
       }
      }
     }
     break;

    // Cancelling needs the bound cache service; there is no intent fallback as there is for
    // downloading and deleting.
    case 13:
     if ((playlist != null) && (cacheService != null)) {
      AudioItem item = playlist.getItem(index);
      if (item != null) {
       cacheService.cancelDownload(item.getUri());
      }
     }
     break;

    case 14:
     playTrack(index);
     break;

    case 15:
     playTrack(index);
     break;

    // Pause and stop (group 17) act only when the row is the current track of the playlist the
    // service is playing, so a long-press on another row does nothing.
    case 16:
     if ((audioService != null) && (playlist != null)) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (playlist.isSamePlaylist(servicePlaylist)
       && playlist.isCurrentIndex(index)) {
       audioService.preparePlaylist();
       audioService.setAutoResume(false);

       Intent intent = new Intent(audioService.getPauseAction(),
        null, this, audioService.getClass());
       startService(intent);
      }
     }
     break;

    case 17:
     if ((audioService != null) && (playlist != null)) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (playlist.isSamePlaylist(servicePlaylist)
       && playlist.isCurrentIndex(index)) {
       audioService.preparePlaylist();
       audioService.setAutoResume(false);

       Intent intent = new Intent(audioService.getStopAction(),
        null, this, audioService.getClass());
       startService(intent);
      }
     }
     break;

    // Restarts the current track from 0 when it is playing here, and resets the cached size of the
    // row's URI to 0 when the cache service is bound. The local flag only decides whether the list
    // is redrawn afterwards.
    case 18:
     if ((audioService != null) && (playlist != null)) {
      boolean isPlaying;
      Playlist servicePlaylist = audioService.getPlaylist();
      if (playlist.isSamePlaylist(servicePlaylist)
       && playlist.isCurrentIndex(index)) {
       audioService.preparePlaylist();
       audioService.setAutoResume(false);
       audioService.seekTo(0);

       if (cacheService != null) {
        cacheService.setSize(playlist.getItemUri(index), 0);
       }

       isPlaying = true;
      } else {
       if (cacheService != null) {
        cacheService.setSize(playlist.getItemUri(index), 0);
        isPlaying = true;
       } else {
        isPlaying = false;
       }
      }

      if (isPlaying) {
       BaseAdapter adapter = (BaseAdapter) getListAdapter();
       if (adapter != null) {
        adapter.notifyDataSetChanged();
       }
      }
     }
     break;

    // Deletes the cached audio directly when the cache service is bound, or through a DELETE
    // intent otherwise.
    case 19:
     if (playlist != null) {
      AudioItem item = playlist.getItem(index);
      if (item != null) {
       if (cacheService != null) {
        cacheService.deleteAudio(item.getUri());
       } else {
        Intent intent = new Intent(
         "com.draralio.king.james.bible.free.AudioCache.action.DELETE",
         null, getApplicationContext(),
         AudioCacheService.class);
        intent.putExtra(
         "com.draralio.king.james.bible.free.extra.FROM_URI",
         item.getUri());
        startService(intent);
       }
      }
     }
     break;

    default:
     return super.onContextItemSelected(aItem);
    }
    result = true;
   } else {
    result = super.onContextItemSelected(aItem);
   }

   return result;
  }

  /**
   * Builds the screen and then chooses where the playlist comes from. An expandable playlist is
   * loaded from the saved JSON through the manager. Otherwise it is built inline from the track
   * arrays and bound at once. When the manager is already loading, the activity only waits for its
   * broadcast. The instance state is restored before that choice, because it affects the maximum
   * age.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
   boolean wasShowingTrackInfo = false;

   super.onCreate(savedInstanceState);
   setContentView(R.layout.audio_list);

   ViewStub stubMusicControls = (ViewStub) findViewById(R.id.music_controls);
   if (stubMusicControls != null) {
    // The layout is swapped in before inflating, since a ViewStub can only be inflated once.
    stubMusicControls.setLayoutResource(R.layout.music_controls);
    // An inflated id of View.NO_ID lets the inflated controls keep the ids from their own
    // layout, so findViewById(R.id.play) and the rest still resolve.
    stubMusicControls.setInflatedId(View.NO_ID);
    View musicControlsView = stubMusicControls.inflate();

    if (musicControlsView == null) {
     stubMusicControls.setVisibility(View.GONE);
    } else {
     TextView trackTitle = (TextView) musicControlsView
      .findViewById(R.id.track_title);
     if (trackTitle != null) {
      // parseColor throws IllegalArgumentException for a string it cannot parse; the catch leaves
      // the default text color in place.
      try {
       trackTitle.setTextColor(Color
        .parseColor("#bebebe"));
      } catch (IllegalArgumentException iae) {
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

   // Resolved before the action bar setup below, which needs it.
   if (themeId == -1) {
    themeId = ActivityHelper.getThemeIndex(this);
   }

   ActionBar actionBar = getSupportActionBar();
   if (actionBar != null) {
    boolean useHomeAsUp = themeManager.shouldUseHomeAsUp(
     this, "classic");
    ActivityHelper.applyActionBarStyle(actionBar, false,
     useHomeAsUp);
    ActivityHelper.setupActionBar(this, actionBar, themeId);
   }

   ListView listView = getListView();
   registerForContextMenu(listView);
   View frosting = findViewById(R.id.background_frosting);
   if (frosting != null) {
    frosting.setBackgroundColor(0x7f333333);
   }

   boolean wasGettingInfo = false;
   // These keys must match the ones written in onSaveInstanceState.
   if (savedInstanceState != null) {
    wasShowingTrackInfo = showingTrackInfo = savedInstanceState
     .getBoolean("ShowingTrackInfo");
    lastBadHtml = savedInstanceState.getString("LastBad7Html");

    pendingItem = savedInstanceState
     .getParcelable("GettingTrackInfo");
    if (pendingItem != null) {
     wasGettingInfo = true;
    }

    trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
    trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
    trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
    trackInfoYear = savedInstanceState.getString("TrackInfoYear");
    trackInfoShoutcast = savedInstanceState
     .getString("TrackInfoShoutcast");
    trackInfoDescription = savedInstanceState
     .getString("TrackInfoDescription");
    trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
     0);

    statusText = savedInstanceState.getString("StatusText");
    if (statusText != null) {
     setTrackTitle(statusText);
    }

    progressPending = savedInstanceState
     .getBoolean("StartProgressWhenActionReady");
    needRefreshAction = savedInstanceState
     .getBoolean("NeedRefreshAction");
    playlistExpandable = savedInstanceState
     .getBoolean("PlaylistIsExpandable");
   }

   // Cleared so that binding the list in this instance does not auto-play the first track.
   refreshPending = false;
   if (!Audio83635_PlaylistManager.isLoading(this)) {
    playlistExpandable = Playlist
     .isExpandable(
      this,
      R.array.Audio83635_track_types,
      R.array.Audio83635_track_files);

    if (playlistExpandable) {
     needRefreshAction = true;
     long maxAge;
     // A maximum age of 0 is requested when the track info dialog was showing or a fetch was
     // interrupted; otherwise a saved copy up to 24 hours old is requested.
     if (showingTrackInfo || wasShowingTrackInfo
      || wasGettingInfo) {
      maxAge = 0;
     } else {
      maxAge = 86400000L;
     }

     loadPlaylist(maxAge);
    } else {
     PlaylistExpander expander = new PlaylistExpander(this).setFolder(
       "Audio83635/playlist_513012_530702_83635").setTracks(
       this, R.array.Audio83635_track_files,
       R.array.Audio83635_track_titles,
       R.array.Audio83635_track_descriptions,
       R.array.Audio83635_track_types).setSource(
       PlaylistSource.AUTOMATIC).setPlaylistMode(
       getPlaylistMode()).setRepeatMode(getRepeatMode())
      .setActivityClassName(getClass().getName());
     playlist = expander.build();
     bindListAdapter(listView);
    }
   } else {
    // The manager is busy loading, so the result arrives by broadcast. The expandable flag is only
    // recomputed on a fresh start, since the saved state has already restored it otherwise.
    if (savedInstanceState == null) {
     playlistExpandable = Playlist
      .isExpandable(
       this,
       R.array.Audio83635_track_types,
       R.array.Audio83635_track_files);
     needRefreshAction = playlistExpandable;
    }

    if (Audio83635_PlaylistManager.isExpanding(this)) {
     showRefreshProgress();
    }
   }

   // The hardware volume keys then adjust the music stream while this screen is in front.
   setVolumeControlStream(AudioManager.STREAM_MUSIC);
   LifecycleHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
   LifecycleHelper.onActivityCreated(this);

   // The display rotation is kept in displayRotation; it stays -1 when no default display is
   // returned.
   WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
   Display display = windowManager.getDefaultDisplay();
   if (display != null) {
    displayRotation = display.getRotation();
   }
  }

  /**
   * Each item is added with the list position as its id, not the playlist index, so
   * onContextItemSelected adds trackOffset again. No entries or header are added for a row outside
   * the playlist. The ringtone entry also requires telephony.
   */
  @Override
  public void onCreateContextMenu(ContextMenu aMenu, View aView,
   ContextMenu.ContextMenuInfo aMenuInfo) {
   super.onCreateContextMenu(aMenu, aView, aMenuInfo);

   // The cast relies on the menu being registered only for the ListView in onCreate, whose menu
   // info is an AdapterContextMenuInfo.
   AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) aMenuInfo;
   int index = menuInfo.position + trackOffset;
   if ((playlist != null) && playlist.isValidIndex(index)) {
    AudioItem item = playlist.getItem(index);
    if (item != null) {
     aMenu.setHeaderTitle(item.getTitle());

     aMenu.add(6, menuInfo.position, 0,
      R.string.audio_context_menu_track_info);
    } else {
     aMenu.setHeaderTitle(R.string.audio_context_menu_title);
    }

    if (ringtoneEnabled && hasTelephony()) {
     aMenu.add(1, menuInfo.position, 0,
      R.string.audio_context_menu_ringtone);
    }

    if (notificationEnabled) {
     aMenu.add(2, menuInfo.position, 0,
      R.string.audio_context_menu_notification_sound);
    }

    if (alarmEnabled) {
     aMenu.add(3, menuInfo.position, 0,
      R.string.audio_context_menu_alarm_sound);
    }

    if (shareEnabled) {
     aMenu.add(4, menuInfo.position, 0,
      R.string.audio_context_menu_share);
    }
   }
  }

  /**
   * Dialog 2 keeps its inflated view in trackInfoView, so onPrepareDialog can fill it each time it
   * is shown. Dialog 3 is an indeterminate progress dialog whose cancel listener is handed this
   * activity.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
   final Dialog dialog;

   switch (id) {
   case ActivityHelper.DIALOG_ABOUT:
    dialog = AboutDialogs.createAboutDialog(this);
    break;

   case 2:
    final ClickDismissListener2 clickListener = new ClickDismissListener2(
     this);
    final CancelDismissListener3 cancelListener = new CancelDismissListener3(
     this);
    LayoutInflater inflater = LayoutInflater.from(this);
    trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
    AlertDialog.Builder getInfoDialogBuilder = new AlertDialog.Builder(this);
    dialog = getInfoDialogBuilder
     .setTitle(R.string.track_info_dialog_title)
     .setView(trackInfoView)
     .setPositiveButton(android.R.string.ok, clickListener)
     .setOnCancelListener(cancelListener).create();
    break;

   case 3:
    ProgressDialog downloadDialog = new ProgressDialog(this);
    dialog = downloadDialog;
    downloadDialog.setMessage(getString(R.string.getting_track_info));
    downloadDialog.setIndeterminate(true);
    downloadDialog.setOnCancelListener(new CancelTaskListener2(this));
    break;

   default:
    dialog = super.onCreateDialog(id);
    break;
   }

   return dialog;
  }

  /**
   * The share provider gets an intent built at the moment the menu is created, so its text
   * reflects the track playing then. The refresh item is kept only when needRefreshAction is true,
   * and a parked spinner request is applied here.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu aMenu) {
   MenuInflater inflater = getSupportMenuInflater();
   inflater.inflate(R.menu.audio_list_options_menu, aMenu);

   if (shuffleEnabled) {
    MenuItem item = aMenu.findItem(R.id.share);
    if (item != null) {
     ShareActionProvider actionProvider = (ShareActionProvider) item
      .getActionProvider();
     if (actionProvider != null) {
      actionProvider.setShareHistoryFileName("share_history.xml");
      actionProvider.setShareIntent(createShareIntent());
     }
    }
   } else {
    aMenu.removeItem(R.id.share);
   }

   inflater.inflate(R.menu.default_options_menu, aMenu);

   if (needRefreshAction) {
    refreshItem = aMenu.findItem(R.id.refresh);
    if (progressPending) {
     showRefreshProgress();
    }
   } else {
    refreshItem = null;
    aMenu.removeItem(R.id.refresh);
   }

   return super.onCreateOptionsMenu(aMenu);
  }

  @Override
  protected void onDestroy() {
   // LifecycleHelper is notified before the superclass teardown, and the fetch task is cancelled
   // after it.
   LifecycleHelper.onActivityDestroyed(this);
   super.onDestroy();

   if (infoTask != null) {
    infoTask.cancel(true);
    infoTask = null;
   }
   pendingItem = null;

   audioService = null;

   // Clearing both drawables lets the view release its images before the field is dropped.
   if (frostingView != null) {
    frostingView.setImageDrawable(null);
    frostingView.setBackgroundDrawable(null);
    frostingView = null;
   }
  }

  @Override
  protected void onListItemClick(ListView lv, View v, int position,
   long id) {
   // A negative index is ignored; the superclass is still notified either way.
   int index = trackOffset + position;
   if (index >= 0) {
    playTrack(index);
   }
   super.onListItemClick(lv, v, position, id);
  }

  /**
   * Handled items set result to true, and any item left at false goes first to ActivityHelper and
   * then to the superclass. The two shuffle items leave result false, so after changing the mode
   * they also pass through that chain. The repeat items are claimed only when a playlist exists.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem aItem) {
   boolean result = false;
   int itemId = aItem.getItemId();
   switch (itemId) {
   case R.id.stop:
    if (audioService != null) {
     Intent intent = new Intent(audioService.getStopAction(), null, this,
      audioService.getClass());
     startService(intent);
    }
    result = true;
    break;

   case R.id.refresh:
    saveListPosition();
    expandPlaylist();
    result = true;
    break;

   case R.id.share:
    Intent intent = createShareIntent();
    startActivity(intent);
    result = true;
    break;

   case R.id.shuffle_mode_on:
    setShuffleMode(PlaylistMode.SHUFFLE, null);
    break;

   case R.id.shuffle_mode_off:
    setShuffleMode(PlaylistMode.SEQUENTIAL, null);
    break;

   case R.id.repeat_mode_off:
    if (playlist != null) {
     setRepeatMode(RepeatMode.OFF, null);
     result = true;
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
    // Selects the current track's row if this playlist is playing, else shows the toast.
    if (playlist != null) {
     AudioService audioServiceCopy = audioService;
     if ((audioServiceCopy != null) && playlist.isSamePlaylist(audioServiceCopy.getPlaylist())
      && audioServiceCopy.hasCurrentTrack()) {
      // The service's current index is a playlist index, so trackOffset is subtracted to turn it
      // into a list position.
      getListView().setSelection(audioServiceCopy.getPlaylist().getCurrentIndex() - trackOffset);
      result = true;
      break;
     }
    }

    Toast.makeText(this, R.string.no_current_track,
     Toast.LENGTH_LONG).show();

    result = true;
    break;
   }

   if (!result) {
    if (!ActivityHelper
     .handleOptionsItem(this, aItem)) {
     result = super.onOptionsItemSelected(aItem);
    } else {
     result = true;
    }
   }

   return result;
  }

  /**
   * The list position is saved after the superclass pause, so bindListAdapter can restore it
   * later.
   */
  @Override
  protected void onPause() {
   LifecycleHelper.onActivityPaused(this);
   super.onPause();
   saveListPosition();
   retainingConfig = false;
  }

  /**
   * For dialog 2, every section (artist, album, year, listener summary, description) shows its
   * heading, divider and text only when its text is non-empty. Because setTrackInfo clears artist,
   * album and year, those sections stay hidden for info it produced. For dialog 3, a background
   * task is started for pendingItem and its result returns through postTrackInfo's handler path.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
   super.onPrepareDialog(id, dialog);

   if (id == 2) {
    if (showingTrackInfo && (trackInfoView != null)) {
     TextView title = (TextView) trackInfoView
      .findViewById(R.id.title_text);
     if (title != null) {
      // An empty title is replaced by the track_has_no_title string, while the other empty
      // sections are hidden instead.
      if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
       title.setText(trackInfoTitle);
      } else {
       title.setText(getString(R.string.track_has_no_title));
      }
     }

     View artistHeading = trackInfoView
      .findViewById(R.id.artist_heading);
     View artistLine = trackInfoView.findViewById(R.id.artist_line);
     TextView artist = (TextView) trackInfoView
      .findViewById(R.id.artist_text);
     if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
      if (artistHeading != null) {
       artistHeading.setVisibility(View.VISIBLE);
      }
      if (artistLine != null) {
       artistLine.setVisibility(View.VISIBLE);
      }
      if (artist != null) {
       artist.setText(trackInfoArtist);
       artist.setVisibility(View.VISIBLE);
      }
     } else {
      if (artistHeading != null) {
       artistHeading.setVisibility(View.GONE);
      }
      if (artistLine != null) {
       artistLine.setVisibility(View.GONE);
      }
      if (artist != null) {
       artist.setVisibility(View.GONE);
      }
     }

     View albumHeading = trackInfoView
      .findViewById(R.id.album_heading);
     View albumLine = trackInfoView.findViewById(R.id.album_line);
     TextView album = (TextView) trackInfoView
      .findViewById(R.id.album_text);
     if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
      if (albumHeading != null) {
       albumHeading.setVisibility(View.VISIBLE);
      }
      if (albumLine != null) {
       albumLine.setVisibility(View.VISIBLE);
      }
      if (album != null) {
       album.setText(trackInfoAlbum);
       album.setVisibility(View.VISIBLE);
      }
     } else {
      if (albumHeading != null) {
       albumHeading.setVisibility(View.GONE);
      }
      if (albumLine != null) {
       albumLine.setVisibility(View.GONE);
      }
      if (album != null) {
       album.setVisibility(View.GONE);
      }
     }

     View yearHeading = trackInfoView.findViewById(R.id.year_heading);
     View yearLine = trackInfoView.findViewById(R.id.year_line);
     TextView year = (TextView) trackInfoView
      .findViewById(R.id.year_text);
     if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
      if (yearHeading != null) {
       yearHeading.setVisibility(View.VISIBLE);
      }
      if (yearLine != null) {
       yearLine.setVisibility(View.VISIBLE);
      }
      if (year != null) {
       year.setText(trackInfoYear);
       year.setVisibility(View.VISIBLE);
      }
     } else {
      if (yearHeading != null) {
       yearHeading.setVisibility(View.GONE);
      }
      if (yearLine != null) {
       yearLine.setVisibility(View.GONE);
      }
      if (year != null) {
       year.setVisibility(View.GONE);
      }
     }

     View shoutcastHeading = trackInfoView
      .findViewById(R.id.shoutcast_heading);
     View shoutcastLine = trackInfoView
      .findViewById(R.id.shoutcast_line);
     TextView shoutcast = (TextView) trackInfoView
      .findViewById(R.id.shoutcast_text);
     if ((trackInfoShoutcast != null)
      && (trackInfoShoutcast.length() > 0)) {
      if (shoutcastHeading != null) {
       shoutcastHeading.setVisibility(View.VISIBLE);
      }
      if (shoutcastLine != null) {
       shoutcastLine.setVisibility(View.VISIBLE);
      }
      if (shoutcast != null) {
       shoutcast.setText(trackInfoShoutcast);
       shoutcast.setVisibility(View.VISIBLE);
      }
     } else {
      if (shoutcastHeading != null) {
       shoutcastHeading.setVisibility(View.GONE);
      }
      if (shoutcastLine != null) {
       shoutcastLine.setVisibility(View.GONE);
      }
      if (shoutcast != null) {
       shoutcast.setVisibility(View.GONE);
      }
     }

     View descriptionHeading = trackInfoView
      .findViewById(R.id.description_heading);
     View descriptionLine = trackInfoView
      .findViewById(R.id.description_line);
     TextView description = (TextView) trackInfoView
      .findViewById(R.id.description_text);
     if ((trackInfoDescription != null)
      && (trackInfoDescription.length() > 0)) {
      if (descriptionHeading != null) {
       descriptionHeading.setVisibility(View.VISIBLE);
      }
      if (descriptionLine != null) {
       descriptionLine.setVisibility(View.VISIBLE);
      }
      if (description != null) {
       description.setText(trackInfoDescription);
       description.setVisibility(View.VISIBLE);
       ScrollView scrollView = (ScrollView) trackInfoView
        .findViewById(R.id.scrollview);
       if (scrollView != null) {
        // Posted instead of run now, so the scroll is applied on a later pass of the UI loop.
        scrollView.post(new ScrollPositionRunnable(
         this, scrollView));
       }
      }
     } else {
      if (descriptionHeading != null) {
       descriptionHeading.setVisibility(View.GONE);
      }
      if (descriptionLine != null) {
       descriptionLine.setVisibility(View.GONE);
      }
      if (description != null) {
       description.setVisibility(View.GONE);
      }
     }
    }
   } else if (id == 3) {
    AudioItem item = pendingItem;
    if (item != null) {
     if (item.getType().isLiveStream()) {
      // A live stream is queried only when its URI differs from lastBadHtml; otherwise empty
      // metadata is posted straight away and the dialog still completes.
      if (hasChangedHtml(item.getUri())) {
       pendingItem = item;
       PlayerEventListener callback = new PlayerEventListener(
        this, item);
       MetadataFetchTask task = new MetadataFetchTask(
        callback);
       infoTask = task;
       task.execute(new String[] { item.getUri() });
      } else {
       StreamMetadata metadata = StreamMetadata.empty();
       postTrackInfo(item, metadata);
      }
     } else {
      pendingItem = item;

      TrackInfoCallback11 callback = new TrackInfoCallback11(
       this, item);

      if (item.isAsset()) {
       AssetInfoTask task = new AssetInfoTask(callback);
       infoTask = task;

       try {
        String assetName = item.getUri();
        // The asset path is the playlist folder plus the item's URI, such as "folder/track.mp3",
        // and the bare URI when the folder is empty. Without a playlist, the built-in folder name
        // is used.
        String basePath = playlist != null ? playlist.getFolder() : "Audio83635/playlist_513012_530702_83635";
        String assetPath;
        if ((basePath != null) && !"".equals(basePath)) {
         assetPath = basePath + "/" + assetName;
        } else {
         assetPath = assetName;
        }

        AssetFileDescriptor afd = getAssets().openFd(
         assetPath);
        task.execute(new AssetFileDescriptor[] { afd });
       } catch (IOException e) {
        e.printStackTrace();

        infoTask = null;
        pendingItem = null;

        if (handler != null) {
         handler.post(new TrackInfoUpdater(
          this, item));
        }
       }
      } else {
       StreamInfoTask task = new StreamInfoTask(callback);
       infoTask = task;
       task.execute(new String[] { item.getUri() });
      }
     }
    } else {
     // With no pending item there is nothing to fetch, so an error toast is posted instead.
     if (handler != null) {
      handler.post(new TrackInfoErrorToast4(this));
     }
    }
   }
  }

  /**
   * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
   * opens.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu aMenu) {
   PlaylistMode playlistMode;
   RepeatMode repeatMode;

   MenuItem shuffleItem = aMenu.findItem(R.id.shuffle_mode);
   if (shuffleItem != null) {
    SubMenu shuffleMenu = shuffleItem.getSubMenu();
    if (shuffleMenu != null) {
     playlistMode = getPlaylistMode();
     int shuffleItemId;
     if (playlistMode == PlaylistMode.SEQUENTIAL) {
      shuffleItemId = R.id.shuffle_mode_off;
     } else {
      shuffleItemId = R.id.shuffle_mode_on;
     }

     MenuItem item = shuffleMenu.findItem(shuffleItemId);
     if (item != null) {
      item.setChecked(true);
     }
    }
   }

   MenuItem repeatItem = aMenu.findItem(R.id.repeat_mode);
   if (repeatItem != null) {
    SubMenu repeatMenu = repeatItem.getSubMenu();
    if (repeatMenu != null) {
     repeatMode = getRepeatMode();
     int repeatItemId;
     switch (repeatMode) {
     // default is placed with OFF, so any unexpected mode checks the off entry.
     default:
     case OFF:
      repeatItemId = R.id.repeat_mode_off;
      break;

     case ONE_TRACK:
      repeatItemId = R.id.repeat_mode_single;
      break;

     case ALL_TRACKS:
      repeatItemId = R.id.repeat_mode_all;
      break;
     }

     MenuItem item = repeatMenu.findItem(repeatItemId);
     if (item != null) {
      item.setChecked(true);
     }
    }
   }

   return super.onPrepareOptionsMenu(aMenu);
  }

  /**
   * On return from the stopped state the expandable playlist is refreshed according to the
   * manager's stored status: EXPANDED starts a new expansion, SAVED reloads with a 24-hour maximum
   * age, and any other status does nothing.
   */
  @Override
  protected void onRestart() {
   super.onRestart();

   if (playlistExpandable) {
    LifecycleHelper.detachAll();
    PlaylistStatus status = Audio83635_PlaylistManager.readStatus(this);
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
   // Only stored here; onResume applies it once the list is ready.
   listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
   super.onResume();
   // The state is applied once and then dropped, so a later resume keeps the current scroll.
   if (listState != null) {
    getListView().onRestoreInstanceState(listState);
    listState = null;
   }
   LifecycleHelper.onActivityResumed(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
   retainingConfig = true;
   return super.onRetainNonConfigurationInstance();
  }

  /**
   * Every key written here is read back in onCreate, apart from listState, which
   * onRestoreInstanceState reads. The track-info scroll offset is captured only while the dialog
   * is showing, so onCreate otherwise falls back to 0.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
   super.onSaveInstanceState(savedInstanceState);

   listState = getListView().onSaveInstanceState();
   savedInstanceState.putParcelable("listState", listState);

   if (pendingItem != null) {
    savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
   }

   savedInstanceState.putString("LastBad7Html", lastBadHtml);
   savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

   if (showingTrackInfo && (trackInfoView != null)) {
    View scrollView = trackInfoView.findViewById(R.id.scrollview);
    if (scrollView != null) {
     trackInfoScrollY = scrollView.getScrollY();
     savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
    }
   }

   savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
   savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
   savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
   savedInstanceState.putString("TrackInfoYear", trackInfoYear);
   savedInstanceState
    .putString("TrackInfoShoutcast", trackInfoShoutcast);
   savedInstanceState.putString("TrackInfoDescription",
    trackInfoDescription);
   savedInstanceState.putBoolean("StartProgressWhenActionReady",
    progressPending);
   savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
   savedInstanceState.putBoolean("PlaylistIsExpandable",
    playlistExpandable);
   savedInstanceState.putString("StatusText", statusText);
  }

  @Override
  protected void onStart() {
   // Binds the audio service with the START action unless a bind is connected or pending, and
   // binds the cache service. Each of the four receivers is registered only when its field is
   // null. onStop unregisters and nulls each one, so every start pairs with exactly one
   // registration.
   super.onStart();
   LifecycleHelper.onActivityStarted(this);

   ActivityHelper.applyTheme(getSupportActionBar(),
    themeId);
   streamType = PodcastPreferences.getStreamType(this);

   if (!serviceConnected && !bindRequested) {
    bindRequested = true;
    Intent intent = new Intent(
     "com.draralio.king.james.bible.free.audio.action.START", null, this, AudioService.class);
    intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE",
     0);
    // Binding with BIND_AUTO_CREATE creates the service if it is not already running.
    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
   }

   if (audioReceiver == null) {
    IntentFilter filter = new IntentFilter(
     "com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
    filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
    filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
    filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
    filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
    filter.addCategory(Intent.CATEGORY_DEFAULT);

    audioReceiver = new Audio83635$AudioServiceReceiver(this);
    if (audioReceiver != null) {
     registerReceiver(audioReceiver, filter);
    }
   }

   if (ringtoneReceiver == null) {
    IntentFilter filter = new IntentFilter(
     "com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
    filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
    filter.addCategory(Intent.CATEGORY_DEFAULT);

    ringtoneReceiver = new Audio83635$SetRingtoneReceiver(this);
    if (ringtoneReceiver != null) {
     registerReceiver(ringtoneReceiver, filter);
    }
   }

   if (playlistReceiver == null) {
    IntentFilter filter = new IntentFilter(
     "com.draralio.king.james.bible.free.Audio83635.PlaylistManager.broadcast.PLAYLIST_LOADED");
    filter.addAction("com.draralio.king.james.bible.free.Audio83635.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    filter.addAction("com.draralio.king.james.bible.free.Audio83635.PlaylistManager.broadcast.PLAYLIST_SAVED");
    filter.addAction("com.draralio.king.james.bible.free.Audio83635.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    filter.addAction("com.draralio.king.james.bible.free.Audio83635.PlaylistManager.broadcast.ERROR");
    filter.addCategory(Intent.CATEGORY_DEFAULT);

    playlistReceiver = new Audio83635$PlaylistManagerReceiver(this);
    if (playlistReceiver != null) {
     registerReceiver(playlistReceiver, filter);
    }
   }
   if (!serviceBound) {
    bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
   }
   if (audioCacheServiceReceiver == null) {
    IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
    filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
    filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    audioCacheServiceReceiver = new Audio83635$AudioCacheServiceReceiver();
    // Unlike the other receivers, this one is given the activity through a field after
    // construction, before it is registered.
    audioCacheServiceReceiver.audioActivity = this;
    registerReceiver(audioCacheServiceReceiver, filter);
   }

   // Runs after the bind requests; the bar stays disabled unless the service is already available
   // here.
   updateSeekBar();
  }

  /**
   * Saves an expandable playlist unless a save is already running, then cancels the status task.
   * It unbinds the audio service only if connected, releases every receiver and the cache binding,
   * and drops the cached views. The refresh spinner is removed as well.
   */
  @Override
  protected void onStop() {
   super.onStop();

   if (playlistExpandable) {
    if (!Audio83635_PlaylistManager.isSaving(this)) {
     savePlaylist();
    }
   }

   if (trackTask != null) {
    trackTask.cancel(true);
    trackTask = null;
   }

   if (serviceConnected) {
    unbindService(serviceConnection);
    serviceConnected = false;
    // Resetting bindRequested lets the next onStart bind again.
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
   if (serviceBound) {
    unbindService(cacheConnection);
    serviceBound = false;
   }
   if (audioCacheServiceReceiver != null) {
    unregisterReceiver(audioCacheServiceReceiver);
    audioCacheServiceReceiver = null;
   }

   // These views are looked up again after the restart, because the cached references are cleared
   // here.
   trackTitleView = null;
   seekBar = null;

   hideRefreshProgress();
   LifecycleHelper.onActivityStopped(this);
  }

  @Override
  protected void onUserLeaveHint() {
  }
 }
