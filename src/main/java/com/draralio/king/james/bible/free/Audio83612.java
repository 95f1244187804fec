/*
 * Shows a track list with play, pause, seek, shuffle and repeat controls, and drives playback by
 * sending intents to a bound AudioService while an AudioCacheService handles downloads. The
 * playlist either comes from Audio83612_PlaylistManager, which loads or expands it in a service
 * and answers with broadcasts that PlaylistManagerReceiver turns into refreshList calls, or is
 * built directly from the track resource arrays by PlaylistExpander. Shuffle and repeat modes live
 * in the shared preferences file named AudioActivity and are pushed into both the shown playlist
 * and the service's playlist. Showing the loading dialog starts a background fetch of track info,
 * whose result fills the trackInfo fields that the track info dialog displays. onStart binds the
 * services and registers the three receivers, and onStop undoes each step and may save the
 * playlist, so callbacks only arrive between those two calls.
 */
package com.draralio.king.james.bible.free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
 * One onClick handles every transport and mode button by switching on the view id, so any new
 * button only needs setOnClickListener(this) in onCreate and a branch there.
 */
public class Audio83612 extends SherlockListActivity implements View.OnClickListener {
   // Dialog ids.
   static final int DLG_ABOUT           = 0;
   /**
    * Showing this id builds a dialog that shows the trackInfo fields; onPrepareDialog fills it
    * again each time it is shown.
    */
   static final int DLG_TRACK_INFO      = 2;
   /**
    * Showing this id is what starts a track info fetch, because onPrepareDialog launches the
    * background task for pendingItem.
    */
   static final int DLG_PROGRESS_LOADING = 3;

   private static boolean sEnabled = true;

   // Theme support.
   private static HomeAsUpPolicy sThemeHelper = new HomeAsUpPolicy();
   /**
    * Read once in onCreate through ActivityHelper and later passed along to style the action bar
    * and to get the app title for share text.
    */
   int themeStyle = -1;           // -1 means the style has not been read yet

   // Player support.
   private StreamType playbackType = StreamType.STREAM;
   /**
    * Created on first use by showToast and kept, so later messages replace the text of the same
    * toast.
    */
   private Toast toast = null;
   /**
    * Null until the player connection delivers the service and again after onDestroy, so every use
    * checks it first.
    */
   AudioService audioService;
   private AudioServiceReceiver audioReceiver;
   AudioCacheService cacheService;
   /**
    * Together with bindRequested this stops onStart from binding twice; onStop clears both after
    * unbinding.
    */
   boolean serviceBound = false;
   /**
    * Set as soon as a bind is asked for, before the connection reports back, so a second onStart
    * or playTrack does not start another bind.
    */
   private boolean bindRequested = false;
   private SetRingtoneReceiver ringtoneReceiver;
   private PlaylistManagerReceiver playlistReceiver;
   TextView timeCurrentView;
   private TextView timeTotalView;
   private TextView trackTitleView;

   // Album art support.
   private ImageView artView;

   // Track info requests.
   private View trackInfoView;
   /**
    * Item whose info the loading dialog is fetching; it is saved as GettingTrackInfo so a
    * restarted activity can take up the request again.
    */
   AudioItem pendingItem;
   /**
    * Running info task, kept so onDestroy can cancel it; cleared once a result is applied or
    * opening the asset fails.
    */
   TrackInfoTask pendingLoadTask;
   private MetadataFetchTask2 metadataFetchTask;
   /**
    * Compared by isNewInfo against a live stream's uri to skip a repeated fetch, and carried
    * across restarts under the LastBad7Html key.
    */
   volatile String lastInfoHtml;

   // Saved track info values.
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Scroll offset of the info dialog, read from its scroll view only when the dialog is showing
    * at save time.
    */
   int trackInfoScrollY;

   // Context menu options.
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   /**
    * Decides whether onCreateOptionsMenu keeps the share action provider or removes the share
    * item.
    */
   private boolean shareMenuEnabled = true;

   // UI state.
   boolean stopped = false;
   /**
    * Looked up again at the start of every updateSeekBar and set to null in onStop, so it never
    * points at a view from an earlier layout.
    */
   SeekBar seekBar;
   private ImageButton pauseButton;
   private ImageButton playButton;
   /**
    * Created when the activity is constructed, so runnables posted to it run on that thread's
    * looper, where views may be touched.
    */
   private final Handler handler = new Handler();

   // List contents.
   Playlist playlist;
   PlaylistLoader listTask;
   boolean pendingRestore;
   boolean showingTrackInfo;
   /**
    * When set, the next refreshList may start track 0 on the service and then clears the flag;
    * onCreate resets it to false.
    */
   boolean needsSelectionRestore;
   /**
    * List scroll state saved in onSaveInstanceState, held here after onRestoreInstanceState,
    * applied once in onResume and then dropped.
    */
   private Parcelable listState;
   /**
    * Added to list positions to get playlist indices, and subtracted from the service's index when
    * jumping to the current track.
    */
   private int listOffset;

   // Playlist manager.
   private boolean playlistExpandable;

   // Option menu
   private boolean needRefreshAction;
   private MenuItem refreshMenuItem;
   /**
    * Records a progress request made before the refresh menu item existed, so onCreateOptionsMenu
    * can show the spinner once the item is there.
    */
   private boolean progressPending;

   // Activity lifecycle.
   private boolean retainingInstance;

   // Screen orientation detection.
   private int rotation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

   // Progress updater support.
   ProgressTicker progressTimer = new ProgressTicker(new TimerTickRunnable(this));
   /**
    * updateSeekBar posts this on the seek bar with a one second delay while the service is
    * playing.
    */
   Runnable progressRunnable = new SeekUpdateRunnable(this);

   // Status.
   String statusText;

   // Service connections.
   private ServiceConnection playerConnection = new PlayerServiceConnection7(this);

   /**
    * Bound on every onStart and unbound on every onStop, so cacheService is only used while the
    * activity is started.
    */
   private ServiceConnection cacheConnection = new CacheServiceConnection11(this);

   /**
    * Static pass-through to TimeFormat.format, the same formatting updateSeekBar uses for position
    * and duration values.
    */
   static String access$3000(int time) {
      return TimeFormat.format(time);
   }

   // Builds the "listening to" text for an item: title (artist, album, year) and optionally its uri.
   private String buildNowPlayingText(AudioItem item) {
      String text;
      if (item != null) {
         text = item.getTitle();
         if ((text != null) && (text.length() > 0)) {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean hasArtist = (artist != null) && (artist.length() > 0);
            boolean hasAlbum = (album != null) && (album.length() > 0);
            boolean hasYear = (year != null) && (year.length() > 0);
            // Details go in one parenthesis, comma separated, with blanks left out: title T, no
            // artist, album B, year Y gives "T (B, Y)".
            if (hasArtist || hasAlbum || hasYear) {
               String details = text + " (";
               if (hasArtist) {
                  details = details + artist;
                  if (hasAlbum)
                     details = details + ", " + album;
                  if (hasYear)
                     details = details + ", " + year;
               } else if (hasAlbum) {
                  details = details + album;
                  if (hasYear)
                     details = details + ", " + year;
               } else if (hasYear) {
                  details = details + year;
               }
               text = details + ")";
            }
            // A public uri is appended after a space whether or not details were added.
            if (item.hasPublicUri()) {
               if (text.length() > 0)
                  text = text + " ";
               text = text + item.getUri();
            }
         } else {
            // With no title the uri stands alone and the public uri check is skipped, so the uri
            // never appears twice.
            String uri = item.getUri();
            if ((uri != null) && (uri.length() > 0))
               text = item.getUri();
            else
               text = "";
         }
      } else
         text = "";
      // Even an empty text goes through the listening_to format string.
      return getString(R.string.listening_to, text);
   }

   // Ringtone support.
   private class SetRingtoneReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if ("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // A missing type extra counts as a ringtone. Only the RINGTONE_SET action shows a
            // toast; the ERROR action this receiver is registered for falls through with no
            // effect.
            int type = intent.getIntExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE",
                                          RingtoneManager.TYPE_RINGTONE);
            showToast(getRingtoneTypeName(type));
         }
      }
   }

   /**
    * Checks run in order, external storage mounted, playlist present, valid index, not a live
    * stream, and phone support for the ringtone type; each failed check shows a long toast, and
    * only when all pass does SetRingtoneService get the item, its folder and the type.
    */
   private void setRingtone(int position, int type) {
      String status = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(status)) {
         if (playlist != null) {
            // An out of range position yields null and is reported as a failure to get the
            // selected item instead of throwing.
            AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
            if (item != null) {
               // Do not attempt to set a ringtone for a live stream.
               if (item.getType().isLiveStream()) {
                  String formatted = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
                  Toast.makeText(Audio83612.this, formatted, Toast.LENGTH_LONG).show();
               } else {
                  // Devices without phone support cannot set a ringtone.
                  if (!isTabletDevice() && (type == RingtoneManager.TYPE_RINGTONE)) {
                     Toast.makeText(Audio83612.this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                  } else {
                     Intent intent = new Intent(Audio83612.this, SetRingtoneService.class);
                     intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
                     intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                     intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", type);
                     startService(intent);
                  }
               }
            } else {
               Toast.makeText(Audio83612.this,
                              R.string.error_could_not_get_selected_item,
                              Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(Audio83612.this,
                           R.string.error_no_playlist,
                           Toast.LENGTH_LONG).show();
         }
      } else {
         String formatted = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
         Toast.makeText(Audio83612.this, formatted, Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Asks the manager service to load the saved playlist file; maxAge is in milliseconds and the
    * result arrives as a broadcast to PlaylistManagerReceiver. onCreate passes 86400000, which is
    * 24 hours, or 0 when an info dialog is being restored.
    */
   private void loadPlaylist(long maxAge) {
      Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83612.PlaylistManager.action.LOAD", null, Audio83612.this, Audio83612_PlaylistManager.class);
      intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83612_playlist.json");
      intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
      startService(intent);
   }

   // Playlist manager support.
   private class PlaylistManagerReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         // LOADED, SAVED, EXPANDED and ERROR all take the else branch, so even an error refreshes
         // the list and hides the spinner.
         String action = intent.getAction();
         if ("com.draralio.king.james.bible.free.Audio83612.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be loaded, so build it again.
            expandPlaylist();
         } else {
            // A loaded or expanded playlist is taken from the manager before the list is shown.
            Playlist loaded = Audio83612_PlaylistManager.getCurrentPlaylist();
            // A null from the manager keeps the playlist already shown.
            if (loaded != null)
               playlist = loaded;
            refreshList(getListView());
            hideProgress();
         }
      }
   }

   // Audio service receiver.
   private class AudioServiceReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         // Each of the five registered actions causes the same full refresh of seek bar, times and
         // buttons.
         updateSeekBar();
         updatePlayPauseButtons(audioService != null && audioService.isPlaying());
      }
   }

   // Refresh the list - the list view can be null if we're being rotated,
   //                    in which case we'll refresh the list on restore.
   private void refreshList(ListView listView) {
      if (listView != null) {
         // The adapter is created once and then only gets the new playlist, so the list keeps its
         // adapter across reloads.
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(
                  Audio83612.this,
                  playlist,
                  R.layout.audio_list_row_audio83612));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if (adapter != null)
               adapter.setPlaylist(playlist);
         }
         // go to the old list position.
         SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs != null) {
            // The position comes from this activity's private preferences written by
            // saveListPosition; with nothing saved it goes to row 0 at offset 0.
            int index = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
         }

         // Check whether there is a selection to restore
         if (needsSelectionRestore && (playlist != null) && (audioService != null)) {
            boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            // Playback restarts from track 0 only if the service is stopped, or paused on a
            // different playlist; a service playing any playlist is left alone.
            if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
               playTrack(0);
            }
            needsSelectionRestore = false;
         }
      }
   }

   /**
    * Static entry point to the private refreshList.
    */
   static void access$3100(Audio83612 audio, ListView listView) {
      audio.refreshList(listView);
   }

   // Fills the track info fields from the item and the stream metadata.
   static void access$3200(Audio83612 audio, AudioItem item, StreamMetadata metadata) {
      // The empty value is matched by identity, so only the shared StreamMetadata.empty() instance
      // counts as having no metadata.
      if ((metadata != null) && (metadata != StreamMetadata.empty())) {
         String separator = System.getProperty("line.separator");
         // With a song title the two titles are separated by a blank line: item title T and song
         // title S give T, two line separators, then S.
         if (metadata.getSongTitle().length() > 0)
            audio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
         else
            audio.trackInfoTitle = item.getTitle();
         // Builds five lines: online or offline from a nonzero status, then current and unique
         // listeners, peak, maximum and bitrate, each through its string resource.
         audio.trackInfoShoutcast = new StringBuilder()
               .append(metadata.getStatus() != 0
                       ? audio.getString(R.string.metadata_status_online)
                       : audio.getString(R.string.metadata_status_offline))
               .append(separator)
               .append(audio.getString(R.string.metadata_current_listeners,
                                       Integer.valueOf(metadata.getCurrentListeners()),
                                       Integer.valueOf(metadata.getUniqueListeners())))
               .append(separator)
               .append(audio.getString(R.string.metadata_peak_listeners,
                                       Integer.valueOf(metadata.getPeakListeners())))
               .append(separator)
               .append(audio.getString(R.string.metadata_max_listeners,
                                       Integer.valueOf(metadata.getMaxListeners())))
               .append(separator)
               .append(audio.getString(R.string.metadata_bitrate,
                                       Integer.valueOf(metadata.getBitrate())))
               .toString();
      } else {
         audio.trackInfoTitle = item.getTitle();
         audio.trackInfoShoutcast = "";
      }
      // Artist, album and year are always cleared here, so onPrepareDialog hides those rows for
      // info filled by this method.
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
      audio.trackInfoDescription = item.getDescription();
   }

   // Helper methods for updating various members.
   private void applyTrackInfo(AudioItem item, StreamMetadata info) {
      pendingLoadTask = null;
      pendingItem = null;

      if (handler != null)
         handler.post(new ApplyInfoRunnable(this, item, info));
   }

   private void updateShuffleIndicator(PlaylistMode shuffleMode) {
      // Need to update the icon with shuffle on/off
      ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
      if (indicator != null) {
         // Any mode other than SHUFFLE, including ones added later, shows the off icon.
         switch (shuffleMode) {
            case SEQUENTIAL:
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
            case SHUFFLE:
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
               break;
            default:
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
         }
      }
   }

   /**
    * The new mode goes to the shown playlist, the service's playlist and the preferences; turning
    * shuffle on also reorders the shown playlist.
    */
   private void setPlaylistMode(PlaylistMode mode, String msg) {
      if (playlist != null) {
         playlist.setPlaylistMode(mode);
         if (mode == PlaylistMode.SHUFFLE)
            playlist.shuffle();
      }

      Playlist pl = null;
      if (audioService != null)
         pl = audioService.getPlaylist();

      if (pl != null) {
         pl.setPlaylistMode(mode);
         // Shuffle the service's playlist too unless it holds the same tracks as the shown one.
         if (mode == PlaylistMode.SHUFFLE) {
            if ((playlist != null) ? !pl.hasSameTracks(playlist) : true) {
               pl.shuffle();
            }
         }
      }

      // Set the icon
      updateShuffleIndicator(mode);

      // Write the current playlist mode
      SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            // commit writes synchronously, so a getPlaylistMode call right after this sees the new
            // value.
            editor.commit();
         }
      }

      // Menu paths pass null and get no toast; the indicator button passes a message.
      if ((msg != null) && (msg.length() > 0))
         showToast(msg);
   }

   private void updateRepeatIndicator(RepeatMode repeatMode) {
      ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
      if (indicator != null) {
         // Unknown modes fall back to the off icon, as in updateShuffleIndicator.
         switch (repeatMode) {
            case OFF:
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
            case ONE_TRACK:
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
               break;
            case ALL_TRACKS:
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
               break;
            default:
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
         }
      }
   }

   /**
    * Sets the mode on the service and on the shown playlist, updates the icon, stores the name
    * under REPEAT_MODE and toasts any message.
    */
   private void setRepeatMode(RepeatMode repeatMode, String msg) {
      if (audioService != null)
         audioService.setRepeatMode(repeatMode);
      if (playlist != null)
         playlist.setRepeatMode(repeatMode);

      // Set the icon
      updateRepeatIndicator(repeatMode);

      // Write the current play repeat mode
      SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
         }
      }

      if ((msg != null) && (msg.length() > 0))
         showToast(msg);
   }

   private void updatePlayPauseButtons(boolean playing) {
      // A playing service only counts when it plays the shown playlist; otherwise the play button
      // shows even during playback of another list.
      playing = playing && isPlayingCurrentPlaylist();

      if (playButton == null)
         playButton = (ImageButton)findViewById(R.id.play);
      // Exactly one of play and pause is visible; the views are looked up once and cached.
      if (playButton != null) {
         if (playing)
            playButton.setVisibility(View.GONE);
         else
            playButton.setVisibility(View.VISIBLE);
      }

      if (pauseButton == null)
         pauseButton = (ImageButton)findViewById(R.id.pause);
      if (pauseButton != null) {
         if (playing)
            pauseButton.setVisibility(View.VISIBLE);
         else
            pauseButton.setVisibility(View.GONE);
      }
   }

   /**
    * Returns the constant true and reads no state.
    */
   static boolean access$3300() {
      return true;
   }

   // Whether the given uri is already in the audio cache.
   static boolean access$3400(Audio83612 audio, String uri) {
      // A missing cache service or an empty uri gives false without touching the file system;
      // otherwise the file at the cache service's path for the uri must exist.
      return (audio.cacheService != null) && (uri != null) && (uri.length() > 0)
            && new File(audio.cacheService.getFilePath(uri)).exists();
   }

   private boolean isNewInfo(String html) {
      // A null html is never new, and a repeat of the last value is not new either.
      return ((html != null) && !html.equals(lastInfoHtml));
   }

   /**
    * Makes index current on the shown playlist, hands the whole playlist to the service, turns
    * auto resume off and sends the play action with TRACK_INDEX.
    */
   private void playTrack(int index) {
      if (playlist != null)
         playlist.setCurrentIndex(index);
      // Needs the list adapter to be set, which refreshList does; the item is read through the
      // adapter, not the playlist.
      AudioItem item = (AudioItem)getListAdapter().getItem(index);
      if (item != null) {
         if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.preparePlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, Audio83612.this, audioService.getClass());
            intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes the next updateSeekBar look it up again and set
            // it from the service's now playing text.
            trackTitleView = null;
            // If the service is not yet bound, the same play intent is used to bind; otherwise the
            // seek bar is refreshed at once.
            if (!serviceBound) {
               bindRequested = true;
               bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
               updateSeekBar();
            }
         }
      }
   }

   static void access$3700(Audio83612 audio, AudioItem item, StreamMetadata info) {
      audio.applyTrackInfo(item, info);
   }

   // Hands a newly loaded playlist to the audio service, keeping the current track where possible.
   static void access$3800(Audio83612 audio, Playlist newPlaylist) {
      if ((audio.audioService != null) && (newPlaylist != null)) {
         Playlist current = audio.audioService.getPlaylist();
         if (current != null) {
            Playlist.sync();
            // When the service's playlist is not identical to the shown one, the new list is only
            // handed over if it is the same playlist; any other playlist makes the method return
            // and leaves the service untouched.
            if (!current.isIdenticalTo(audio.playlist)) {
               if (!current.isSamePlaylist(newPlaylist))
                  return;
               int index = current.getCurrentIndex();
               // If the service has no current index, or its index no longer points at the item
               // being played, the item is looked up in the new list, first by equality and then
               // by uri. For example, a track at index 3 before a reload that now sits at 5 makes
               // 5 current.
               if ((index == -1) || !AudioItem.isSame(current.getItem(index), audio.audioService.getCurrentItem())) {
                  AudioItem item = audio.audioService.getCurrentItem();
                  if (item != null) {
                     index = newPlaylist.indexOf(item);
                     if (index == -1)
                        index = newPlaylist.indexOfUri(item.getUri());
                  } else
                     index = -1;
               }
               // A -1 or out of range result leaves the new list's current index as it was.
               if (newPlaylist.isValidIndex(index))
                  newPlaylist.setCurrentIndex(index);
            }
            // The player state is copied whenever the service already had a playlist, so play or
            // pause carries over to the new list.
            newPlaylist.setPlayerState(audio.audioService.getPlayerState());
         }
         audio.audioService.setPlaylist(newPlaylist);
         audio.audioService.preparePlaylist();
      }
   }

   /**
    * Static entry point to updatePlayPauseButtons.
    */
   static void access$3900(Audio83612 audio, boolean playing) {
      audio.updatePlayPauseButtons(playing);
   }

   private void showToast(String msg) {
      // Null or empty messages show nothing.
      if ((msg != null) && (msg.length() > 0)) {
         // Reuse one toast so that rapid taps replace the message.
         if (toast == null)
            toast = Toast.makeText(Audio83612.this, "", Toast.LENGTH_SHORT);
         if (toast != null) {
            toast.setText(msg);
            toast.show();
         }
      }
   }

   /**
    * Returns the constant false and reads no state.
    */
   static boolean access$4000() {
      return false;
   }

   /**
    * Static entry point to isNewInfo.
    */
   static boolean access$4100(Audio83612 audio, String html) {
      return audio.isNewInfo(html);
   }

   private String getRingtoneTypeName(int type) {
      String name;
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
            // Any other value throws, including an unexpected type extra reaching
            // SetRingtoneReceiver.
            throw new IllegalArgumentException("Invalid type: " + type);
      }
      return name;
   }

   private void setTotalTime(String timeString) {
      // The total time view is looked up once and reused; with no such view the text is dropped.
      if (timeTotalView == null)
         timeTotalView = (TextView)findViewById(R.id.time_total);
      if (timeTotalView != null)
         timeTotalView.setText(timeString);
   }

   /**
    * Returns the constant true and reads no state.
    */
   static boolean access$4400() {
      return true;
   }

   /**
    * Resets the saved info dialog scroll offset and always returns 0.
    */
   static int access$4600(Audio83612 audio) {
      audio.trackInfoScrollY = 0;
      return 0;
   }

   /**
    * Looks the current time view up once and reuses it; access$6100 relies on the same field being
    * set.
    */
   final void setCurrentTime(String timeString) {
      if (timeCurrentView == null)
         timeCurrentView = (TextView)findViewById(R.id.time_current);
      if (timeCurrentView != null)
         timeCurrentView.setText(timeString);
   }

   /**
    * Returns the constant false and reads no state.
    */
   static boolean access$4800() {
      return false;
   }

   /**
    * Clears the pending info item and always returns null.
    */
   static AudioItem access$5000(Audio83612 audio) {
      audio.pendingItem = null;
      return null;
   }

   final void expandPlaylist() {
      // Start the expander service.
      Intent serviceIntent = new Intent("com.draralio.king.james.bible.free.Audio83612.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio83612_PlaylistManager.class);
      // The playlist is built without setTracks; the track resource array ids go to the service in
      // the intent instead, and this shell is published as the manager's current playlist before
      // the service starts.
      Playlist tempPlaylist = new PlaylistExpander(this)
            .setFolder("Audio83612/playlist_513012_530702_83612")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setActivityClassName(getClass().getName())
            .build();
      if (tempPlaylist != null) {
         Audio83612_PlaylistManager.setCurrentPlaylist(tempPlaylist);
         serviceIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83612_track_files);
         serviceIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83612_track_titles);
         serviceIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83612_track_descriptions);
         serviceIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83612_track_types);
         serviceIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83612_playlist.json");
         // The service is told to write the expanded playlist to the same json file that
         // loadPlaylist reads.
         serviceIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(serviceIntent);
         // The spinner stays until PlaylistManagerReceiver calls hideProgress.
         showProgress();
      } else {
         Toast.makeText(Audio83612.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         // On failure the list is redrawn from whatever playlist the field already holds.
         refreshList(getListView());
      }
   }

   final void setTrackTitle(String title) {
      // statusText is kept even when the view is missing, so it is saved and restored across
      // restarts.
      statusText = title;
      if (trackTitleView == null)
         trackTitleView = (TextView)findViewById(R.id.track_title);
      if (trackTitleView != null)
         trackTitleView.setText(title);
   }

   /**
    * Clears the pending info task and always returns null.
    */
   static TrackInfoTask access$5300(Audio83612 audio) {
      audio.pendingLoadTask = null;
      return null;
   }

   final RepeatMode getRepeatMode() {
      RepeatMode mode = null;
      SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
      if (prefs != null)
         mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
      // The playlist, then the service, then OFF are only used when no preferences object was
      // returned.
      if (mode == null) {
         if (playlist != null)
            mode = playlist.getRepeatMode();
         else if (audioService != null)
            mode = audioService.getRepeatMode();
         else
            mode = RepeatMode.OFF;
      }
      return mode;
   }

   final PlaylistMode getPlaylistMode() {
      PlaylistMode mode = null;
      SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
      if (prefs != null)
         mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
      if (mode == null) {
         if (playlist != null)
            mode = playlist.getPlaylistMode();
         else if (audioService != null)
            mode = audioService.getPlaylistMode();
         else
            mode = PlaylistMode.SEQUENTIAL;
      }
      return mode;
   }

   /**
    * Saves the first visible row and its pixel offset; with row 12 scrolled 30 pixels up it stores
    * 12 and -30, and refreshList later calls setSelectionFromTop(12, -30) to put it back.
    */
   private void saveListPosition() {
      int idx = getListView().getFirstVisiblePosition();
      View v = getListView().getChildAt(0);
      // An empty list has no child view, so the offset is 0.
      int top = (v == null) ? 0 : v.getTop();
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor edit = prefs.edit();
         if (edit != null) {
            edit.putInt("listIndex", idx);      // save the first visible item
            edit.putInt("listTop", top);        // save the top of the first visible item
            // The player state and current index are saved next to the scroll position in the same
            // preferences.
            if (playlist != null) {             // save play state
               edit.putString("playerState", playlist.getPlayerState().name());
               edit.putInt("currentTrack", playlist.getCurrentIndex());
            }
            edit.commit();
         }
      }
   }

   final boolean isPlayingCurrentPlaylist() {
      // True only when both are present and the service holds the same playlist as the one shown.
      return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
   }

   static void access$6100(Audio83612 audio) {
      // Stops the ticker and shows the current time again; nothing happens unless both the ticker
      // and the view exist.
      if ((audio.progressTimer != null) && (audio.timeCurrentView != null)) {
         audio.progressTimer.stop();
         audio.timeCurrentView.setVisibility(View.VISIBLE);
      }
   }

   // True when the device has phone support (or its type cannot be read).
   private boolean isTabletDevice() {
      TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
      return ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
   }

   private Intent buildShareIntent() {
      String title = "";
      // First choice is the service's now playing text, unless it equals the no_track string, plus
      // a public uri; next the shown playlist's current item; last the app title.
      if ((audioService != null) && audioService.hasCurrentTrack()) {
         String trackTitle = audioService.getNowPlayingText();
         if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track))) {
            title = getString(R.string.listening_to, trackTitle);
         }
         AudioItem audioItem = audioService.getCurrentItem();
         if ((audioItem != null) && audioItem.hasPublicUri()) {
            if (title.length() > 0)
               title = title + " ";
            title += audioItem.getUri();
         }
      } else if ((playlist != null) && playlist.getCurrentIndex() != -1)
         title = buildNowPlayingText(playlist.getCurrentItem());

      // The app title is the fallback when nothing else gave text, so the shared text is never
      // empty.
      if (title.length() == 0)
         title = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeStyle));

      Intent intent = new Intent(android.content.Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
      return intent;
   }

   private void showProgress() {
      // Replaces the refresh icon with an indeterminate spinner; without the menu item the request
      // is held in progressPending until the menu is created.
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         progressPending = false;
      } else
         progressPending = true;
   }

   /**
    * Puts the seek bar at 0 and the current time at 0:00, looking the seek bar up if needed.
    */
   static void access$6500(Audio83612 audio) {
      if (audio.seekBar == null)
         audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
      if (audio.seekBar != null)
         audio.seekBar.setProgress(0);
      audio.setCurrentTime("0:00");
   }

   final void hideProgress() {
      // Restores the refresh icon and drops any held request.
      if (refreshMenuItem != null)
         refreshMenuItem.setActionView(null);
      progressPending = false;
   }

   final void updateSeekBar() {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
      if (seekBar != null) {
         // The bar is only enabled while the service plays the shown playlist; otherwise it is
         // disabled and its values are left as they were.
         if ((audioService != null) && isPlayingCurrentPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.hasCurrentTrack()) {
               seekBar.setMax(audioService.getDuration());
               // Sets the title only after playTrack or onStop has dropped the title view, so the
               // service's text does not keep overwriting it.
               if (trackTitleView == null)
                  setTrackTitle(audioService.getNowPlayingText());

               int progress = audioService.getCurrentPosition();
               // The service reports -1 for an unknown position or duration, shown as 0:00.
               if (progress != -1) {
                  seekBar.setProgress(progress);
                  setCurrentTime(TimeFormat.format(progress));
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

               // The next update is only scheduled while playing, so a paused track leaves no
               // pending runnable.
               if (audioService.isPlaying())
                  seekBar.postDelayed(progressRunnable, 1000);
            } else
               seekBar.setProgress(0);
            // A fresh listener is attached on every enabled refresh.
            seekBar.setOnSeekBarChangeListener(new SeekPositionListener(this));
            updatePlayPauseButtons(audioService.isPlaying());
         } else
            seekBar.setEnabled(false);
      }
   }

   /**
    * The manager reads the playlist from its static current value, so it is published before the
    * SAVE service starts.
    */
   final void savePlaylist() {
      Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83612.PlaylistManager.action.SAVE", null, Audio83612.this, Audio83612_PlaylistManager.class);
      intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83612_playlist.json");
      Audio83612_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }

   /**
    * Starts the progress ticker when one exists.
    */
   static void access$6800(Audio83612 audio) {
      if (audio.progressTimer != null)
         audio.progressTimer.start();
   }

   /**
    * Redraws both indicators from the stored modes.
    */
   static void access$7100(Audio83612 audio) {
      audio.updateShuffleIndicator(audio.getPlaylistMode());
      audio.updateRepeatIndicator(audio.getRepeatMode());
   }

   /**
    * Static entry point that plays the first track.
    */
   static void access$7600(Audio83612 audio) {
      audio.playTrack(0);
   }

   /**
    * Clears the selection restore flag and always returns false.
    */
   static boolean access$7700(Audio83612 audio) {
      audio.needsSelectionRestore = false;
      return false;
   }

   /**
    * Clears the playlist loader and always returns null.
    */
   static PlaylistLoader access$7800(Audio83612 audio) {
      audio.listTask = null;
      return null;
   }

/*
 * Default methods.
 */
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
   public void onClick(View v) {
      if (v == null)
         return;

      final int id = v.getId();
      if (id == R.id.play) {
         // Hands the shown playlist to the service and plays its current index; with no playlist
         // the index is 0 and the service gets a null playlist.
         if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.preparePlaylist();
            Intent intent = new Intent(audioService.getPlayAction(), null, Audio83612.this, audioService.getClass());
            int index = (playlist != null ? playlist.getCurrentIndex() : 0);
            intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
            intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
            startService(intent);
         }
      } else if (id == R.id.pause) {
         if (audioService != null) {
            Intent intent = new Intent(audioService.getPauseAction(), null, Audio83612.this, audioService.getClass());
            startService(intent);
         }
      } else if (id == R.id.stop) {
         if (audioService != null) {
            Intent intent = new Intent(audioService.getStopAction(), null, Audio83612.this, audioService.getClass());
            startService(intent);
         }
      } else if (id == R.id.prev) {
         // When the service plays this playlist the service moves to the previous track; otherwise
         // only the shown playlist's index moves and the list redraws, with no playback.
         if (isPlayingCurrentPlaylist()) {
            Intent intent = new Intent(audioService.getPreviousAction(), null, Audio83612.this, audioService.getClass());
            startService(intent);
         } else {
            if (playlist != null) {
               playlist.previous();
               BaseAdapter adapter = (BaseAdapter)getListAdapter();
               if (adapter != null)
                  adapter.notifyDataSetChanged();
            } else
               Toast.makeText(Audio83612.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else if (id == R.id.next) {
         // Same split as the previous button, with the manual advance reason when the shown list
         // moves on its own.
         if (isPlayingCurrentPlaylist()) {
            Intent intent = new Intent(audioService.getNextAction(), null, Audio83612.this, audioService.getClass());
            startService(intent);
         } else {
            if (playlist != null) {
               playlist.next(AdvanceReason.MANUAL);

               BaseAdapter adapter = (BaseAdapter)getListAdapter();
               if (adapter != null)
                  adapter.notifyDataSetChanged();
            } else
               Toast.makeText(Audio83612.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else if (id == R.id.indicator_shuffle_box) {
         if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
            setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
         else
            setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      } else if (id == R.id.indicator_repeat_box) {
         // Each tap moves OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for the new
         // mode.
         RepeatMode mode = getRepeatMode();
         switch (mode) {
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
      // The item id holds the list position set in onCreateContextMenu and the group id selects
      // the action.
      boolean consumed = true;
      final int position = item.getItemId();
      // An id of -1 carries no position, so the item goes to the superclass.
      if (position != -1) {
         final int currentPosition = listOffset + position;
         switch (item.getGroupId()) {
            case 1:     // ringtone
               if (ringtoneEnabled)
                  setRingtone(currentPosition, RingtoneManager.TYPE_RINGTONE);
               break;
            case 2:     // notification sound
               if (notificationEnabled)
                  setRingtone(currentPosition, RingtoneManager.TYPE_NOTIFICATION);
               break;
            case 3:     // alarm sound
               if (alarmEnabled)
                  setRingtone(currentPosition, RingtoneManager.TYPE_ALARM);
               break;
            case 4:     // share
               if (shareEnabled) {
                  Intent shareIntent = null;
                  if (playlist != null) {
                     final AudioItem audioItem = playlist.getItem(currentPosition);
                     if (audioItem != null) {
                        String title = buildNowPlayingText(audioItem);
                        if (title.length() == 0)
                           title = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeStyle));

                        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
                     } else
                        Toast.makeText(Audio83612.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                  } else
                     Toast.makeText(Audio83612.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  if (shareIntent != null)
                     startActivity(shareIntent);
               }
               break;
            case 6:     // track info
               if (playlist != null) {
                  final AudioItem audioItem = playlist.getItem(currentPosition);
                  if (audioItem != null) {
                     audioItem.getType().isLiveStream();
                     pendingItem = audioItem;
                     // Showing the loading dialog starts the fetch, because onPrepareDialog reads
                     // pendingItem.
                     showDialog(DLG_PROGRESS_LOADING);
                  }
               }
               break;
            case 11:    // download and play
               if (playlist != null) {
                  final AudioItem audioItem = playlist.getItem(currentPosition);
                  // Do not attempt to download a live stream.
                  if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                     // With a bound cache service the download is queued directly, its third
                     // argument true to play afterwards, and break skips the intent path.
                     if (cacheService != null) {
                        cacheService.queueDownload(audioItem.getUri(), false, true);
                        break;
                     }
                     // Without a bound cache service a DOWNLOAD intent with AUTOPLAY true starts
                     // the cache service instead.
                     Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                     intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
                     intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
                     startService(intent);
                  }
               }
               break;
            case 12:    // download only
               if (playlist != null) {
                  final AudioItem audioItem = playlist.getItem(currentPosition);
                  // Do not attempt to download a live stream.
                  if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                     // Same as download and play, but the queue call and the AUTOPLAY extra are
                     // false.
                     if (cacheService != null) {
                        cacheService.queueDownload(audioItem.getUri(), false, false);
                        break;
                     }
                     Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                     intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
                     intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
                     startService(intent);
                  }
               }
               break;
            case 13:
               // Cancelling needs a bound cache service; there is no intent fallback.
               if ((playlist != null) && (cacheService != null)) {
                  final AudioItem audioItem = playlist.getItem(currentPosition);
                  if (audioItem != null)
                     cacheService.cancelDownload(audioItem.getUri());
               }
               break;
            case 14:
               playTrack(currentPosition);
               break;
            case 15:
               playTrack(currentPosition);
               break;
            case 16:    // pause the current track
               // Pause only acts when the row is the current track of the playlist the service is
               // playing.
               if ((audioService != null) && (playlist != null)) {
                  if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(currentPosition)) {
                     audioService.preparePlaylist();
                     audioService.setAutoResume(false);
                     Intent intent = new Intent(audioService.getPauseAction(), null, Audio83612.this, audioService.getClass());
                     startService(intent);
                  }
               }
               break;
            case 17:    // stop the current track
               // Stop has the same rule as pause: only the current row of the playlist the service
               // plays.
               if ((audioService != null) && (playlist != null)) {
                  if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(currentPosition)) {
                     audioService.preparePlaylist();
                     audioService.setAutoResume(false);
                     Intent intent = new Intent(audioService.getStopAction(), null, Audio83612.this, audioService.getClass());
                     startService(intent);
                  }
               }
               break;
            case 18:    // reset the position
               // For the current playing row the service seeks to 0 and the cached size is reset;
               // for any other row only the cached size is reset. Both need the player service
               // bound, and the list redraws only when something changed.
               boolean refresh = false;
               if (audioService != null) {
                  if (playlist != null) {
                     if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(currentPosition)) {
                        refresh = true;
                        audioService.preparePlaylist();
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                           String audioFilename = playlist.getItemUri(currentPosition);
                           cacheService.setSize(audioFilename, 0);
                        }
                     } else if (cacheService != null) {
                        String audioFilename = playlist.getItemUri(currentPosition);
                        cacheService.setSize(audioFilename, 0);
                        refresh = true;
                     }
                  }
               }
               if (refresh) {
                  BaseAdapter adapter = (BaseAdapter)getListAdapter();
                  if (adapter != null)
                     adapter.notifyDataSetChanged();
               }
               break;
            case 19:    // delete from the cache
               if (playlist != null) {
                  final AudioItem audioItem = playlist.getItem(currentPosition);
                  if (audioItem != null) {
                     // A bound cache service deletes directly; otherwise a DELETE intent carrying
                     // the uri starts the cache service.
                     if (cacheService != null) {
                        cacheService.deleteAudio(audioItem.getUri());
                        break;
                     }
                     Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                     intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
                     startService(intent);
                  }
               }
               break;
            default:
               consumed = super.onContextItemSelected(item);
               break;
         }
      } else
         consumed = super.onContextItemSelected(item);
      return consumed;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The layout must be set first, since every findViewById below depends on it.
      setContentView(R.layout.audio_list);

      ViewStub mediaStub = (ViewStub)findViewById(R.id.music_controls);
      if (mediaStub != null) {
         mediaStub.setLayoutResource(R.layout.music_controls);
         mediaStub.setInflatedId(View.NO_ID);
         // The controls are inflated into the stub; if inflation gives no view the stub is hidden
         // and the button lookups below find nothing.
         View mediaView = mediaStub.inflate();
         if (mediaView == null)
            mediaStub.setVisibility(View.GONE);
         else {
            TextView titleTextView = (TextView)mediaView.findViewById(R.id.track_title);
            if (titleTextView != null) {
               // parseColor throws IllegalArgumentException for a bad string, which is caught so
               // the default text color stays.
               try {
                  titleTextView.setTextColor(Color.parseColor("#bebebe"));
               } catch (IllegalArgumentException e) {
               }
            }
         }
      }

      // Set up music buttons.
      if (playButton == null)
         playButton = (ImageButton)findViewById(R.id.play);
      if (playButton != null)
         playButton.setOnClickListener(this);

      if (pauseButton == null)
         pauseButton = (ImageButton)findViewById(R.id.pause);
      if (pauseButton != null)
         pauseButton.setOnClickListener(this);

      ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
      if (prevButton != null)
         prevButton.setOnClickListener(this);

      ImageButton nextButton = (ImageButton)findViewById(R.id.next);
      if (nextButton != null)
         nextButton.setOnClickListener(this);

      // Set up mode indicator buttons.
      View shuffleButton = findViewById(R.id.indicator_shuffle_box);
      if (shuffleButton != null)
         shuffleButton.setOnClickListener(this);

      View repeatButton = findViewById(R.id.indicator_repeat_box);
      if (repeatButton != null)
         repeatButton.setOnClickListener(this);

      // Read only once; a value already set is kept.
      if (themeStyle == -1)
         themeStyle = ActivityHelper.getThemeIndex(Audio83612.this);

      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ActivityHelper.applyActionBarStyle(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "classic"));
         ActivityHelper.setupActionBar(Audio83612.this, actionBar, themeStyle);
      }

      ListView lv = getListView();
      // Long presses on list rows open the menu built in onCreateContextMenu.
      registerForContextMenu(lv);

      // Set up the background frosting.
      View frostingLayout = findViewById(R.id.background_frosting);
      if (frostingLayout != null)
         frostingLayout.setBackgroundColor(0x7f333333);

      boolean showingInfoDialog = false;
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         lastInfoHtml = savedInstanceState.getString("LastBad7Html");
         pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
         // The info dialog counts as showing if a fetch was pending or the info dialog was open,
         // which later forces a fresh playlist load.
         showingInfoDialog = (pendingItem != null) ? true : showingTrackInfo;
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         statusText = savedInstanceState.getString("StatusText");
         if (statusText != null)
            setTrackTitle(statusText);
         progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      needsSelectionRestore = false;

      // When the manager is neither loading nor expanding, the playlist is loaded or built here;
      // otherwise its broadcast will deliver it.
      boolean playlistFileExists = Audio83612_PlaylistManager.isLoadingOrExpanding(this);
      if (!playlistFileExists) {
         // Check whether the playlist can be expanded.
         playlistExpandable = Playlist.isExpandable(this, R.array.Audio83612_track_types, R.array.Audio83612_track_files);
         if (playlistExpandable) {
            needRefreshAction = true;
            // 0 when an info dialog is being restored, else one day, 86400000 milliseconds.
            long maxAge = (showingInfoDialog || showingTrackInfo) ? 0 : 86400000L;
            loadPlaylist(maxAge);
         } else {
            // Otherwise build the playlist from the track resources.
            playlist = new PlaylistExpander(this)
                  .setFolder("Audio83612/playlist_513012_530702_83612")
                  .setTracks(this,
                     R.array.Audio83612_track_files,
                     R.array.Audio83612_track_titles,
                     R.array.Audio83612_track_descriptions,
                     R.array.Audio83612_track_types)
                  .setSource(PlaylistSource.AUTOMATIC)
                  .setPlaylistMode(getPlaylistMode())
                  .setRepeatMode(getRepeatMode())
                  .setActivityClassName(getClass().getName())
                  .build();

            // show the list with the refresh menu hidden.
            refreshList(lv);
         }
      } else {
         // On a fresh start the expandability is worked out again; after a restart the saved
         // values are kept.
         if (savedInstanceState == null)
            needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio83612_track_types, R.array.Audio83612_track_files);
         // Show progress while the playlist manager is busy.
         if (Audio83612_PlaylistManager.isExpanding(this))
            showProgress();
      }

      // Enable the volume buttons.
      setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);

      LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
      LifecycleHelper.showBanner(this, contentLayout);

      LifecycleHelper.onActivityCreated(this);

      // Screen orientation support.
      Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
      // The default display's rotation is stored when a display is returned.
      if (display != null)
         rotation = display.getRotation();
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      // The menu item id is the raw list position; onContextItemSelected adds listOffset back.
      final int currentPosition = info.position + listOffset;
      if ((playlist != null) && playlist.isValidIndex(currentPosition)) {
         AudioItem item = playlist.getItem(currentPosition);
         if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            // The track info entry is only offered when the row has an item.
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         // The ringtone entry also needs isTabletDevice to be true.
         if (ringtoneEnabled && isTabletDevice())
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
         if (notificationEnabled)
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
         if (alarmEnabled)
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
         if (shareEnabled)
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
      }
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;

      // The framework calls this once per id and keeps the dialog, so per-show content belongs in
      // onPrepareDialog.
      switch (id) {
         case DLG_ABOUT:
            dialog = AboutDialogs.createAboutDialog(Audio83612.this);
            break;
         default:
            dialog = super.onCreateDialog(id);
            break;
         case DLG_TRACK_INFO:
            LayoutInflater factory = LayoutInflater.from(this);
            // Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child
            // views.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(Audio83612.this)
                  .setTitle(R.string.track_info_dialog_title)
                  .setView(trackInfoView)
                  .setPositiveButton(android.R.string.ok, new InfoOkListener(this))
                  .setOnCancelListener(new InfoCancelListener(this))
                  .create();
            break;
         case DLG_PROGRESS_LOADING: {
            ProgressDialog progressDialog = new ProgressDialog(Audio83612.this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the loading dialog goes to ProgressCancelListener3.
            progressDialog.setOnCancelListener(new ProgressCancelListener3(this));
            break;
         }
      }

      return dialog;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      if (shareMenuEnabled) {
         MenuItem item = menu.findItem(R.id.share);
         if (item != null) {
            // The share intent is built from the state at menu creation time.
            ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
            if (provider != null) {
               provider.setShareHistoryFileName("share_history.xml");
               provider.setShareIntent(buildShareIntent());
            }
         }
      } else
         menu.removeItem(R.id.share);
      inflater.inflate(R.menu.default_options_menu, menu);
      // The refresh item is only kept when needRefreshAction is set, and a held progress request
      // is shown on it at once.
      if (needRefreshAction) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (progressPending) {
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
      LifecycleHelper.onActivityDestroyed(this);
      super.onDestroy();

      // A running info task is cancelled and all references are dropped so nothing holds on to the
      // closed activity.
      if (pendingLoadTask != null) {
         pendingLoadTask.cancel(true);
         pendingLoadTask = null;
      }
      pendingItem = null;

      audioService = null;

      // The art view's drawables are cleared before the reference is dropped.
      if (artView != null) {
         artView.setImageDrawable(null);
         artView.setBackgroundDrawable(null);
         artView = null;
      }
   }

   @Override
   protected void onListItemClick(ListView listView, View view, int position, long id) {
      // Position within current view - add the offset to get the playlist position.
      final int currentPosition = listOffset + position;
      // Negative playlist positions are ignored; the superclass still sees the click.
      if (currentPosition >= 0)
         playTrack(currentPosition);
      super.onListItemClick(listView, view, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = false;
      switch (item.getItemId()) {
         case R.id.stop:
            if (audioService != null) {
               Intent intent = new Intent(audioService.getStopAction(), null, Audio83612.this, audioService.getClass());
               startService(intent);
            }
            handled = true;
            break;
         case R.id.refresh:
            // Saves the scroll position before re-expanding so the reloaded list opens at the same
            // row.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;
         case R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;
         case R.id.shuffle_mode_on:
            // The two shuffle items leave handled false, so they also pass to
            // ActivityHelper.handleOptionsItem and the superclass.
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
         case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
         case R.id.repeat_mode_off:
            // Repeat items only count as handled when a playlist exists.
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
               AudioService service = audioService;
               if ((service != null) && playlist.isSamePlaylist(service.getPlaylist()) && service.hasCurrentTrack()) {
                  // The service's index minus listOffset gives the list row; without a matching
                  // current track a toast shows instead.
                  getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
                  handled = true;
                  break;
               }
            }
            Toast.makeText(Audio83612.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
      }
      if (!handled) {
         // Call the super class so default handlers are not lost.
         handled = ActivityHelper.handleOptionsItem(this, item);
         if (!handled)
            handled = super.onOptionsItemSelected(item);
      }
      return handled;
   }

   @Override
   protected void onPause() {
      LifecycleHelper.onActivityPaused(this);
      super.onPause();
      // Saves the scroll position on every pause so refreshList can restore it.
      saveListPosition();
      retainingInstance = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      // Runs on every show, so the fields below always reflect the latest trackInfo values.
      super.onPrepareDialog(id, dialog);

      if (id == DLG_TRACK_INFO) {
         // Fills views only when the track info is marked as showing and the view was inflated.
         if (showingTrackInfo && (trackInfoView != null)) {
            TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
               if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                  titleText.setText(trackInfoTitle);
               else
                  titleText.setText(getString(R.string.track_has_no_title));
            }

            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
            // Each section shows its heading, divider and text only for non-empty text; otherwise
            // all three are hidden.
            if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
               if (artistHeading != null)
                  artistHeading.setVisibility(View.VISIBLE);
               if (artistLine != null)
                  artistLine.setVisibility(View.VISIBLE);
               if (artistText != null) {
                  artistText.setText(trackInfoArtist);
                  artistText.setVisibility(View.VISIBLE);
               }
            } else {
               if (artistHeading != null)   artistHeading.setVisibility(View.GONE);
               if (artistLine != null)      artistLine.setVisibility(View.GONE);
               if (artistText != null)      artistText.setVisibility(View.GONE);
            }

            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
            if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
               if (albumHeading != null)
                  albumHeading.setVisibility(View.VISIBLE);
               if (albumLine != null)
                  albumLine.setVisibility(View.VISIBLE);
               if (albumText != null) {
                  albumText.setText(trackInfoAlbum);
                  albumText.setVisibility(View.VISIBLE);
               }
            } else {
               if (albumHeading != null)    albumHeading.setVisibility(View.GONE);
               if (albumLine != null)       albumLine.setVisibility(View.GONE);
               if (albumText != null)       albumText.setVisibility(View.GONE);
            }

            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
            if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
               if (yearHeading != null)
                  yearHeading.setVisibility(View.VISIBLE);
               if (yearLine != null)
                  yearLine.setVisibility(View.VISIBLE);
               if (yearText != null) {
                  yearText.setText(trackInfoYear);
                  yearText.setVisibility(View.VISIBLE);
               }
            } else {
               if (yearHeading != null)     yearHeading.setVisibility(View.GONE);
               if (yearLine != null)        yearLine.setVisibility(View.GONE);
               if (yearText != null)        yearText.setVisibility(View.GONE);
            }

            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
               if (shoutcastHeading != null)
                  shoutcastHeading.setVisibility(View.VISIBLE);
               if (shoutcastLine != null)
                  shoutcastLine.setVisibility(View.VISIBLE);
               if (shoutcastText != null) {
                  shoutcastText.setText(trackInfoShoutcast);
                  shoutcastText.setVisibility(View.VISIBLE);
               }
            } else {
               if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
               if (shoutcastLine != null)    shoutcastLine.setVisibility(View.GONE);
               if (shoutcastText != null)    shoutcastText.setVisibility(View.GONE);
            }

            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            final TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
            if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
               if (descriptionHeading != null)
                  descriptionHeading.setVisibility(View.VISIBLE);
               if (descriptionLine != null)
                  descriptionLine.setVisibility(View.VISIBLE);
               if (descriptionText != null) {
                  descriptionText.setText(trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);
                  final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     // The scroll is posted so it runs after the text has been laid out.
                     scrollView.post(new ScrollToBottomRunnable2(this, scrollView));
                  }
               }
            } else {
               // Hide the description fields.
               if (descriptionHeading != null)
                  descriptionHeading.setVisibility(View.GONE);
               if (descriptionLine != null)
                  descriptionLine.setVisibility(View.GONE);
               if (descriptionText != null)
                  descriptionText.setVisibility(View.GONE);
            }
         }
      } else if (id == DLG_PROGRESS_LOADING) {
         // Live streams get a metadata fetch, asset items an AssetInfoTask on a file descriptor,
         // and other items a StreamInfoTask on the uri.
         final AudioItem item = pendingItem;
         if (item != null) {
            if (item.getType().isLiveStream()) {
               // Streaming radio station.
               if (isNewInfo(item.getUri())) {
                  pendingItem = item;        // save for restore
                  UrlLoadCallback callback = new UrlLoadCallback(this, item);
                  MetadataFetchTask task = new MetadataFetchTask(callback);
                  pendingLoadTask = task;
                  task.execute(item.getUri());
               } else {
                  // Don't create a new task if this is the same item.
                  applyTrackInfo(item, StreamMetadata.empty());
               }
            } else {
               pendingItem = item;        // save for restore
               InfoLoadCallback callback = new InfoLoadCallback(this, item);
               if (item.isAsset()) {
                  // This is an asset file.
                  AssetInfoTask task = new AssetInfoTask(callback);
                  pendingLoadTask = task;
                  try {
                     String audioFileName = item.getUri();
                     // Translate the filename to the full path.
                     String albumFolder = (playlist != null) ? playlist.getFolder() : "Audio83612/playlist_513012_530702_83612";
                     if ((albumFolder != null) && !"".equals(albumFolder))
                        audioFileName = albumFolder + "/" + audioFileName;
                     AssetFileDescriptor afd = getAssets().openFd(audioFileName);
                     task.execute(afd);
                  } catch (IOException e) {
                     e.printStackTrace();
                     pendingLoadTask = null;
                     pendingItem = null;
                     if (handler != null)
                        handler.post(new InfoErrorRunnable(this, item));
                  }
               } else {
                  StreamInfoTask task = new StreamInfoTask(callback);
                  pendingLoadTask = task;
                  task.execute(item.getUri());
               }
            }
         } else {
            // With no pending item, NullItemRunnable is posted.
            if (handler != null)
              handler.post(new NullItemRunnable(this));
         }
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
      if (shuffleItem != null) {
         SubMenu subMenu = shuffleItem.getSubMenu();
         if (subMenu != null) {
            // Checks the submenu entries that match the stored shuffle and repeat modes.
            MenuItem check = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            if (check != null)
               check.setChecked(true);
         }
      }
      MenuItem item = menu.findItem(R.id.repeat_mode);
      if (item != null) {
         SubMenu subMenu = item.getSubMenu();
         if (subMenu != null) {
            MenuItem check = null;
            RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
               // An unknown repeat mode checks the off entry.
               default:
               case OFF:         check = subMenu.findItem(R.id.repeat_mode_off);    break;
               case ONE_TRACK:   check = subMenu.findItem(R.id.repeat_mode_single); break;
               case ALL_TRACKS:  check = subMenu.findItem(R.id.repeat_mode_all);    break;
            }
            if (check != null)
               check.setChecked(true);
         }
      }
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // Only expandable playlists react: EXPANDED expands again, SAVED reloads with a one day
      // limit, and any other status does nothing.
      if (playlistExpandable) {
         LifecycleHelper.detachAll();
         PlaylistStatus status = Audio83612_PlaylistManager.readStatus(Audio83612.this);
         if (status == PlaylistStatus.EXPANDED)
            expandPlaylist();
         else if (status == PlaylistStatus.SAVED) {
            long maxAge = 86400000L;
            loadPlaylist(maxAge);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      // Applied in onResume rather than here.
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

   @Override
   public Object onRetainNonConfigurationInstance() {
      // Marks that a configuration change is under way; onPause clears the mark.
      retainingInstance = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
      // The keys written here must match those read in onCreate and onRestoreInstanceState.
      listState = getListView().onSaveInstanceState();
      savedInstanceState.putParcelable("listState", listState);

      if (pendingItem != null)
         savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
      savedInstanceState.putString("LastBad7Html", lastInfoHtml);
      savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // The dialog's scroll offset is only refreshed when the info dialog is showing; otherwise
      // the last stored value is saved.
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
      savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
      savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
      savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
      savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      savedInstanceState.putString("StatusText", statusText);
   }

   @Override
   protected void onStart() {
      super.onStart();
      LifecycleHelper.onActivityStarted(this);
      ActivityHelper.applyTheme(getSupportActionBar(), themeStyle);

      // Get the current player type.
      playbackType = PodcastPreferences.getStreamType(this);

      // Binds the player once per started period; the connection sets audioService and
      // serviceBound.
      if (!serviceBound && !bindRequested) {
         bindRequested = true;
         Intent intent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, Audio83612.this, AudioService.class);
         intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
         bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
      }

      // Each receiver is registered only if not already present; onStop unregisters and nulls all
      // three.
      if (audioReceiver == null) {
         IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
         filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
         filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
         filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioReceiver = new AudioServiceReceiver();
         if (audioReceiver != null)
            registerReceiver(audioReceiver, filter);
      }
      if (ringtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new SetRingtoneReceiver();
         if (ringtoneReceiver != null)
            registerReceiver(ringtoneReceiver, filter);
      }
      if (playlistReceiver == null) {
         IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.Audio83612.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.draralio.king.james.bible.free.Audio83612.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.draralio.king.james.bible.free.Audio83612.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.draralio.king.james.bible.free.Audio83612.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.draralio.king.james.bible.free.Audio83612.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new PlaylistManagerReceiver();
         if (playlistReceiver != null)
            registerReceiver(playlistReceiver, filter);
      }
      // Bound on every start, paired with the unbind in onStop.
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

      // Draws the seek bar at once from whatever service state is available.
      updateSeekBar();
   }

   @Override
   protected void onStop() {
      super.onStop();
      // The playlist is saved unless the manager is already saving or expanding it.
      if (playlistExpandable && !Audio83612_PlaylistManager.isSavingOrExpanding(this))
         savePlaylist();

      if (metadataFetchTask != null) {
         metadataFetchTask.cancel(true);
         metadataFetchTask = null;
      }

      // Clears both bind flags so the next onStart binds again.
      if (serviceBound) {
         unbindService(playerConnection);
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
      unbindService(cacheConnection);

      // Cached views are dropped so they are looked up again after a restart, and the spinner is
      // hidden since no broadcast will arrive to hide it.
      trackTitleView = null;
      seekBar = null;
      hideProgress();

      LifecycleHelper.onActivityStopped(this);
   }

   /**
    * Empty override; the superclass is not called.
    */
   @Override
   protected void onUserLeaveHint() {
   }
}
