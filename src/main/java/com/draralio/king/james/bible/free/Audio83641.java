/*
 * Shows a list of audio tracks defined by resource arrays and lets the user play them through a
 * bound AudioService, cache them through a bound AudioCacheService, set them as ringtone,
 * notification or alarm sounds, and view track info. When Playlist.isExpandable reports the track
 * arrays as expandable, Audio83641_PlaylistManager loads, expands and saves the playlist in the
 * background and reports back through broadcasts; otherwise the playlist is built at once in
 * onCreate. Shuffle and repeat modes live in the PREFS_NAME preferences and are pushed both to the
 * activity's own playlist and to the service's queue. A track-info request sets pendingItem, shows
 * the progress dialog, starts an async task in onPrepareDialog and ends in showTrackInfo. onStart
 * binds services and registers receivers, onStop undoes both, and the instance-state bundle
 * carries the track-info fields and refresh flags across recreation.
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
 * Acts as the single click listener for the play, pause, previous and next buttons and for the
 * shuffle and repeat indicator boxes, all wired in onCreate.
 */
public class Audio83641 extends SherlockListActivity implements View.OnClickListener {

   /**
    * Holds the refresh action only while onCreateOptionsMenu keeps it (needRefreshAction true);
    * null means there is nowhere to show the spinner yet.
    */
   private MenuItem refreshMenuItem;
   /**
    * True when a spinner was asked for before the refresh item existed; onCreateOptionsMenu shows
    * it then, and the flag survives recreation through the instance state.
    */
   private boolean refreshInProgress;
   /**
    * Decides whether onCreateOptionsMenu keeps or removes the refresh item; it follows
    * playlistExpandable.
    */
   private boolean needRefreshAction;

   /**
    * Gates the background playlist flow: loading in onCreate, reloading or expanding in onRestart,
    * and saving in onStop.
    */
   private boolean playlistExpandable;


   /**
    * Stays null until the service connection supplies it and again after onDestroy, so callers
    * null-check it before each use.
    */
   AudioService audioService;
   /**
    * Guards the AudioCacheService binding: onStart binds only while it is false, and onStop
    * unbinds and clears it only while it is true.
    */
   boolean active;
   /**
    * When this is null, the download and delete context actions fall back to starting
    * AudioCacheService with an intent instead of calling it directly.
    */
   AudioCacheService audioCacheService;
   /**
    * The activity's own track list; isSamePlaylist against the service queue decides whether
    * transport controls act on the service or only move this list's cursor.
    */
   Playlist playlist;
   /**
    * Added to adapter positions to get playlist indices, and subtracted again when scrolling to
    * the current track.
    */
   private int listOffset;
   /**
    * Set true in onRetainNonConfigurationInstance and cleared again in onPause.
    */
   private boolean configChanging;
   /**
    * Compared by hasChanged with a live-stream URI; the stream's metadata is fetched only when the
    * URI differs. Saved and restored under LAST_BAD7_KEY.
    */
   volatile String lastHtml;
   /**
    * While true, onPrepareDialog fills the INFO_DIALOG view; it also makes onCreate pass a zero
    * max age when loading the playlist.
    */
   boolean showingTrackInfo;
   /**
    * These four flags gate both the creation of the matching context-menu entries and their
    * handling in onContextItemSelected.
    */
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   /**
    * When false, onCreateOptionsMenu removes the share item instead of attaching a
    * ShareActionProvider.
    */
   private boolean shareActionVisible = true;
   boolean playerActive = false;
   private ImageButton playButton;
   private ImageButton pauseButton;


   /**
    * Last text passed to setTrackTitle; saved under STATUS_TEXT_KEY so onCreate can put the title
    * back after recreation.
    */
   String statusText;
   /**
    * Reread from PodcastPreferences on every onStart.
    */
   private StreamType playbackType = StreamType.STREAM;

   /**
    * Created with the activity, so runnables posted from the info callbacks run on the main thread
    * where the dialogs and views live.
    */
   private final Handler uiHandler = new Handler();
   /**
    * Stays -1 until onCreate reads the default display's rotation.
    */
   private int displayRotation = -1;

   private static boolean sEnabled = true;
   /**
    * Shared by every instance; onCreate asks it whether the "classic" action bar style uses
    * home-as-up.
    */
   private static HomeAsUpPolicy sThemeHelper = new HomeAsUpPolicy();


   /**
    * -1 means the theme index has not been resolved; onCreate looks it up only once, and it later
    * selects the action bar theme and app title.
    */
   int themeId = -1;

   /**
    * The controls stub is inflated before any findViewById call for the buttons, since those views
    * exist only after inflation.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);
      ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
      if (stub!=null) {
         stub.setLayoutResource(R.layout.music_controls);
         // Passing View.NO_ID as the inflated id keeps the layout's own ids, so the findViewById
         // calls below find the control buttons.
         stub.setInflatedId(View.NO_ID);
         View root = stub.inflate();
         if (root==null) {
            // A null root leaves no controls, so the stub is hidden rather than left taking space.
            stub.setVisibility(View.GONE);
         } else {
            TextView trackTitleView = (TextView)root.findViewById(R.id.track_title);
            if (trackTitleView!=null) {
               // A parse failure is swallowed and the title keeps its layout colour.
               try {
                  trackTitleView.setTextColor(Color.parseColor("#bebebe"));
               } catch (IllegalArgumentException e) { }
            }
         }
      }
      // The buttons are cached once found, so updatePlayPauseButtons can toggle them without
      // another lookup.
      if (playButton==null) {
         playButton = (ImageButton)this.findViewById(R.id.play);
      }
      if (playButton!=null) {
         playButton.setOnClickListener(this);
      }
      if (pauseButton==null) {
         pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }
      if (pauseButton!=null) {
         pauseButton.setOnClickListener(this);
      }
      ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
      if (prevButton!=null) {
         prevButton.setOnClickListener(this);
      }
      ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
      if (nextButton!=null) {
         nextButton.setOnClickListener(this);
      }
      final View shuffleIndicatorBox = this.findViewById(R.id.indicator_shuffle_box);
      if (shuffleIndicatorBox!=null) {
         shuffleIndicatorBox.setOnClickListener(this);
      }
      final View repeatIndicatorBox = this.findViewById(R.id.indicator_repeat_box);
      if (repeatIndicatorBox!=null) {
         repeatIndicatorBox.setOnClickListener(this);
      }
      if (themeId == -1) {
         themeId = ActivityHelper.getThemeIndex(this);
      }
      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         // The home-as-up choice comes from the shared sThemeHelper; setupActionBar then applies
         // the resolved themeId.
         ActivityHelper.applyActionBarStyle(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "classic"));

         ActivityHelper.setupActionBar(this, actionBar, themeId);
      }


      final ListView listView = getListView();
      // Needed for long presses on rows to reach onCreateContextMenu and onContextItemSelected.
      registerForContextMenu(listView);

      View bgFrosting = findViewById(R.id.background_frosting);
      if (bgFrosting!=null) {
         bgFrosting.setBackgroundColor(0x7F333333);
      }

      // True when the saved state shows the track info was being fetched or displayed; it then
      // forces a zero max age for the playlist load below.
      boolean restoringTrackInfo;
      if (savedInstanceState!=null) {
         showingTrackInfo = savedInstanceState.getBoolean(SHOWING_INFO_KEY);
         lastHtml = savedInstanceState.getString(LAST_BAD7_KEY);
         pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
         // Example: a restored non-null pendingItem gives true even when showingTrackInfo was
         // false; with no pendingItem the value simply follows showingTrackInfo.
         restoringTrackInfo = pendingItem!=null ? true : showingTrackInfo;
         trackInfoTitle = savedInstanceState.getString(INFO_TITLE_KEY);
         trackInfoAlbum = savedInstanceState.getString(INFO_ALBUM_KEY);
         trackInfoArtist = savedInstanceState.getString(INFO_ARTIST_KEY);
         trackInfoYear = savedInstanceState.getString(INFO_YEAR_KEY);
         trackInfoShoutcast = savedInstanceState.getString(INFO_SHOUTCAST_KEY);
         trackInfoDescription = savedInstanceState.getString(INFO_DESCRIPTION_KEY);
         trackInfoScrollY = savedInstanceState.getInt(INFO_SCROLL_Y_KEY, 0);
         statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
         // Restores the title view from the saved status text before the service reconnects.
         if (statusText!=null) {
            setTrackTitle(statusText);
         }
         refreshInProgress = savedInstanceState.getBoolean(START_PROGRESS_KEY);
         needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_KEY);
         playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_KEY);
      } else {
         restoringTrackInfo = false;
      }
      // setupListView starts track 0 only while this is true, so each creation begins with no
      // pending auto-play.
      pendingAutoPlay = false;
      // While the manager is already loading or expanding, its result arrives later through the
      // playlist broadcasts, so no second request is made here.
      if (!Audio83641_PlaylistManager.isLoadingOrExpanding(this)) {
         playlistExpandable = Playlist.isExpandable(this, R.array.Audio83641_track_types, R.array.Audio83641_track_files);
         if (playlistExpandable) {
            needRefreshAction = true;
            // Example: a fresh start with no info shown passes 86400000 ms (24 hours); restoring
            // track info passes 0.
            long maxAge = (!showingTrackInfo && !restoringTrackInfo) ? 86400000L : 0L;
            loadPlaylist(maxAge);
         } else {
            // A non-expandable playlist is built synchronously from the resource arrays with the
            // stored shuffle and repeat modes, and the list is filled right away.
            playlist = new PlaylistExpander(this).setFolder(PLAYLISTS_DIR+"/playlist_513012_530702_83641").setTracks(this, R.array.Audio83641_track_files, R.array.Audio83641_track_titles, R.array.Audio83641_track_descriptions, R.array.Audio83641_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityClassName(this.getClass().getName()).build();
            setupListView(listView);
         }
      } else {
         // Only a fresh creation recomputes these flags; after recreation the restored values from
         // the bundle are kept.
         if (savedInstanceState == null) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio83641_track_types, R.array.Audio83641_track_files);
            needRefreshAction = playlistExpandable;
         }
         // If the options menu does not exist yet, showRefreshSpinner only records
         // refreshInProgress for onCreateOptionsMenu to act on.
         if (Audio83641_PlaylistManager.isExpanding(this)) {
            showRefreshSpinner();
         }
      }
      // Makes the hardware volume keys adjust the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      LifecycleHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
      LifecycleHelper.onActivityCreated(this);

      // Records the current rotation; displayRotation stays -1 if no display is returned.
      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      if (display!=null) {
         displayRotation = display.getRotation();
      }
   }

   /**
    * LifecycleHelper sees the back press before the default handling finishes the activity.
    */
   @Override
   public void onBackPressed() {
      LifecycleHelper.checkActivity(this);
      super.onBackPressed();
   }

   /**
    * Dialog id for the indeterminate "getting track info" dialog; onPrepareDialog starts the info
    * fetch each time it is shown.
    */
   static final int PROGRESS_DIALOG_ID = 3;

   PlaylistLoader pendingLoader;
   /**
    * Posted by updateProgress to run one second later, and only while the service is playing.
    */
   Runnable progressUpdater = new ProgressUpdater4(this);
   /**
    * Preferences file for the shuffle and repeat modes, separate from the activity-private
    * preferences that hold the list position.
    */
   private final static String PREFS_NAME = "com.draralio.king.james.bible.free.AudioActivity";
   private final static String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
   private final static String REPEAT_MODE_KEY = "REPEAT_MODE";
   /**
    * File name passed to the playlist manager for load, save and expand requests alike.
    */
   private final static String PLAYLIST_FILENAME = "Audio83641_playlist.json";
   private final static String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
   private final static String LAST_BAD7_KEY = "LastBad7Html";
   private final static String SHOWING_INFO_KEY = "ShowingTrackInfo";
   private final static String INFO_TITLE_KEY = "TrackInfoTitle";
   private final static String INFO_ALBUM_KEY = "TrackInfoAlbum";
   private final static String INFO_ARTIST_KEY = "TrackInfoArtist";
   private final static String INFO_YEAR_KEY = "TrackInfoYear";
   private final static String INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
   private final static String INFO_DESCRIPTION_KEY = "TrackInfoDescription";
   private final static String INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
   private final static String STATUS_TEXT_KEY = "StatusText";
   private final static String START_PROGRESS_KEY = "StartProgressWhenActionReady";
   private final static String NEED_REFRESH_KEY = "NeedRefreshAction";
   private final static String PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";
   /**
    * Set before showDialog(PROGRESS_DIALOG_ID), which reads it in onPrepareDialog; cleared when
    * the info is shown or the fetch fails, and saved so a recreated activity can resume the
    * request.
    */
   AudioItem pendingItem;
   /**
    * Cancelled and cleared in onStop.
    */
   private CacheRefreshTask9 trackInfoTask;
   /**
    * The fetch started in onPrepareDialog; onDestroy cancels it, and showTrackInfo or a failed
    * asset open clears it.
    */
   TrackInfoTask pendingTask;
   private View trackInfoView;
   /**
    * Scroll offset of the info dialog's scroll view, saved only while the dialog is showing.
    */
   int trackInfoScrollY;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * setupListView clears it after its one auto-play check.
    */
   boolean pendingAutoPlay;
   /**
    * bindRequested stops onStart and playTrack from binding a second time while a bind is pending;
    * onStop unbinds and resets both only when serviceBound is true.
    */
   boolean serviceBound = false;
   private boolean bindRequested = false;

   // Blinks the current-time display while playback is paused.
   ProgressTicker loadingSpinner = new ProgressTicker(new ControlBlinkTask(this));

   /**
    * Two separate connections: the first for AudioService, the second for AudioCacheService.
    */
   private ServiceConnection serviceConnection = new AudioServiceConnection10(this);
   private Audio83641$SetRingtoneReceiver ringtoneReceiver;
   private Audio83641$PlaylistManagerReceiver playlistReceiver;
   private ServiceConnection secondaryConnection = new AudioCacheConnection(this);
   private Audio83641$AudioCacheServiceReceiver audioCacheServiceReceiver;
   private Audio83641$AudioServiceReceiver serviceReceiver;
   /**
    * These views are looked up lazily and cached; onStop drops trackTitleView and seekBar so the
    * next use finds them again.
    */
   TextView timeCurrentView;
   private TextView timeTotalView;
   private ImageView albumArtView;
   private TextView trackTitleView;
   SeekBar seekBar;
   /**
    * One Toast is reused by showToast so repeated mode changes replace the text instead of
    * stacking messages.
    */
   private Toast toast = null;

   private static final int INFO_DIALOG = 2;

   /**
    * Selects the track in the activity playlist first, so the service receives the playlist with
    * the right current index before the play intent names the same index.
    */
   private void playTrack(int position) {
      if (playlist!=null) {
         playlist.setCurrentIndex(position);
      }
      // The adapter item is used only to check that the row exists before anything is sent to the
      // service.
      AudioItem item = (AudioItem)getListAdapter().getItem(position);
      if (item != null && audioService != null) {
         audioService.setPlaylist(playlist);

         audioService.preparePlaylist();
         // Turns auto-resume off before an explicit play request.
         audioService.setAutoResume(false);
         Intent intent = new Intent(audioService.getPlayAction(), null, Audio83641.this,
               audioService.getClass());

         intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", position);
         startService(intent);
         // Clearing the cached title view makes the next updateProgress refill the title with the
         // service's now-playing text.
         trackTitleView = null;
         // If not bound yet, the same play intent binds, and progress updates wait for the
         // connection; otherwise the display is refreshed at once.
         if (!serviceBound) {
            bindRequested = true;
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
         } else {
            updateProgress();
         }
      }
   }

   /**
    * Creates the adapter on first call and otherwise only swaps the playlist into the existing
    * adapter, so scroll position and list identity stay the same.
    */
   void setupListView(ListView listView) {
      if (listView!=null) {
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(
                  this, playlist,
                  R.layout.audio_list_row_audio83641
            ));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if (adapter!=null) {
               adapter.setPlaylist(playlist);
            }
         }
         // listIndex and listTop are written by savePosition; with no saved values the list opens
         // at row 0 with no offset.
         SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs!=null) {
            int index = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
         }

         if (pendingAutoPlay && playlist != null && audioService != null) {
            Playlist queue = audioService.getPlaylist();
            boolean ownQueue = playlist.isSamePlaylist(queue);
            // Example: a stopped service, or a service paused on another playlist, starts track 0
            // of this one; a service paused on this playlist is left alone.
            if (audioService.isStopped() || (audioService.isPaused() && !ownQueue)) {
               playTrack(0);
            }
            pendingAutoPlay = false;
         }
      }
   }

   /**
    * Clears the pending request before posting, so a recreated activity will not restart the
    * fetch; the UI work runs later on the handler.
    */
   private void showTrackInfo(AudioItem item, StreamMetadata info) {
      pendingTask = null;
      pendingItem = null;
      if (uiHandler!=null) {
         uiHandler.post(new AudioLiteTrackLoadedRunnable(this,item,info));
      }
   }

   /**
    * Fills the fields onPrepareDialog shows. item must be non-null; artist, album and year are
    * always blanked and the description always comes from the item.
    */
   void setTrackInfo(AudioItem item, StreamMetadata metadata) {
      // StreamMetadata.empty() counts as no metadata, the same as null.
      if (metadata!=null && metadata!=StreamMetadata.empty()) {
         String lineSeparator = System.getProperty("line.separator");
         // Example: item title "T" and song title "S" give "T", two line separators, then "S".
         if (metadata.getSongTitle().length()>0) {
            trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
         } else {
            trackInfoTitle = item.getTitle();
         }
         // Builds the stream block line by line: online or offline by a non-zero status, then
         // current and unique listeners, peak, maximum and bitrate.
         trackInfoShoutcast = new StringBuilder()
               .append(metadata.getStatus()!=0
                     ? getString(R.string.metadata_status_online)
                     : getString(R.string.metadata_status_offline))
               .append(lineSeparator)
               .append(getString(R.string.metadata_current_listeners,
                     Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
               .append(lineSeparator)
               .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
               .append(lineSeparator)
               .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
               .append(lineSeparator)
               .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
               .toString();
      } else {
         // Without metadata the stream section gets an empty string, which onPrepareDialog treats
         // as "hide".
         trackInfoTitle = item.getTitle();
         trackInfoShoutcast = "";
      }
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = item.getDescription();
   }

   /**
    * Requires the bound cache service and a non-empty URI, then checks that the file at the
    * service's cache path exists.
    */
   boolean isCached(String uri) {
      return audioCacheService!=null && uri!=null && uri.length()>0
            && new File(audioCacheService.getFilePath(uri)).exists();
   }

   // Hands the given playlist to the service, keeping the service's current track selected in it.
   void updateServicePlaylist(Playlist newPlaylist) {
      // Does nothing unless both the service and the new playlist exist.
      if (audioService!=null && newPlaylist!=null) {
         Playlist current = audioService.getPlaylist();
         // When the service has no queue, the new playlist is installed as is, with no index or
         // state carried over.
         if (current!=null) {
            Playlist.sync();
            // If the service plays the activity's own playlist, the index is left alone and only
            // the player state is copied; a queue matching neither playlist makes the method
            // return with the service untouched.
            if (!current.isSamePlaylist(playlist)) {
               if (!current.isSamePlaylist(newPlaylist)) {
                  return;
               }
               // Trusts the queue's index only when the item there is the service's current item;
               // otherwise the current item is searched for in the new playlist by item, then by
               // URI.
               int index = current.getCurrentIndex();
               if (index==-1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                  AudioItem item = audioService.getCurrentItem();
                  if (item!=null) {
                     index = newPlaylist.indexOf(item);
                     if (index==-1) {
                        index = newPlaylist.indexOfUri(item.getUri());
                     }
                  } else {
                     index = -1;
                  }
               }
               // An index of -1 or out of range leaves the new playlist's current index unchanged.
               if (newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }
            // Copies the player state so the list shows the same playing or paused state the
            // service reports.
            newPlaylist.setPlayerState(audioService.getPlayerState());
         }
         // The service always receives the new playlist when both exist and the method has not
         // returned early, followed by preparePlaylist.
         audioService.setPlaylist(newPlaylist);
         audioService.preparePlaylist();
      }
   }

   /**
    * Does nothing when the time view has not been found yet.
    */
   void stopTimeBlink() {
      if (loadingSpinner!=null && timeCurrentView!=null) {
         loadingSpinner.stop();
         // Forces the time text visible whatever state the blink left it in.
         timeCurrentView.setVisibility(View.VISIBLE);
      }
   }

   void startTimeBlink() {
      if (loadingSpinner!=null) {
         loadingSpinner.start();
      }
   }

   /**
    * The seek bar is looked up only if not cached; the time text is reset even when no seek bar is
    * found.
    */
   void resetProgress() {
      if (seekBar==null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      if (seekBar!=null) {
         seekBar.setProgress(0);
      }
      setCurrentTime("0:00");
   }

   void updateModeIndicators() {
      updateShuffleIndicator(getPlaylistMode());
      updateRepeatIndicator(getRepeatMode());
   }


   /**
    * Asset folder prefix for the playlist folder; also the base of the fallback path when opening
    * track assets.
    */
   private static final String PLAYLISTS_DIR = "Audio83641";

   /**
    * The result comes back as a PlaylistManager broadcast that the receiver registered in onStart
    * handles.
    */
   private void loadPlaylist(long maxAgeMillis) {
      Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83641.PlaylistManager.action.LOAD", null, this, Audio83641_PlaylistManager.class);
      intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      startService(intent);
   }

   /**
    * Only the three RingtoneManager types map to a label; any other value throws
    * IllegalArgumentException.
    */
   private String getTypeLabel(int type) {
      String typeLabel;
      switch (type) {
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
            throw new IllegalArgumentException("Invalid type: " + type);
      }
      return typeLabel;
   }

   /**
    * Counts a missing TelephonyManager as available; only a device reporting PHONE_TYPE_NONE gives
    * false.
    */
   private boolean isTelephonyAvailable() {
      TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
      // Example: a device with no phone radio reports PHONE_TYPE_NONE, so the ringtone entry is
      // dropped from the context menu.
      return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }


   /**
    * Checks run in order: storage mounted, playlist present, valid index, not a live stream, and
    * telephony for the ringtone type; each failure shows its own toast.
    */
   private void setRingtone(int position, int type) {
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
         if (playlist!=null) {
            AudioItem item = null;
            if (playlist.isValidIndex(position)) {
               item = playlist.getItem(position);
            }
            if (item!=null) {
               // Live streams cannot become ringtones, so the toast names which sound type was
               // asked for.
               if (item.getType().isLiveStream()) {
                  Toast.makeText(this,getString(R.string.unable_to_set_live_stream,getTypeLabel(type)),Toast.LENGTH_LONG).show();
               } else if (!isTelephonyAvailable() && type==RingtoneManager.TYPE_RINGTONE) {
                  Toast.makeText(this,R.string.unable_to_set_ringtone_on_wifi,Toast.LENGTH_LONG).show();
               } else {
                  // The service gets the item, the playlist folder and the type; its outcome
                  // arrives through the RINGTONE_SET or ERROR broadcast handled by
                  // ringtoneReceiver.
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM",item);
                  intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                  intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE",type);
                  startService(intent);
               }
            } else {
               Toast.makeText(this,R.string.error_could_not_get_selected_item,Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this,R.string.error_no_playlist,Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this,getString(R.string.unable_to_set_no_external_storage,getTypeLabel(type)),Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Always returns the listening_to string; the inner description is empty when the item is null
    * or has neither title nor URI.
    */
   private String describeTrack(AudioItem item) {
      String currentTrackDescription = "";
      if (item!=null) {
         String trackName = item.getTitle();
         if (trackName!=null && trackName.length()>0) {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean haveArtist = artist!=null && artist.length()>0;
            boolean haveAlbum = album!=null && album.length()>0;
            boolean haveYear = year!=null && year.length()>0;
            StringBuilder nameBuffer = new StringBuilder(trackName);
            // Example: title "T", artist "A", no album, year "Y" gives "T (A, Y)"; with only an
            // album "B" it gives "T (B)".
            if (haveArtist || haveAlbum || haveYear) {
               nameBuffer.append(" (");
               if (haveArtist) {
                  nameBuffer.append(artist);
                  if (haveAlbum) {
                     nameBuffer.append(", ").append(album);
                  }
                  if (haveYear) {
                     nameBuffer.append(", ").append(year);
                  }
               } else if (haveAlbum) {
                  nameBuffer.append(album);
                  if (haveYear) {
                     nameBuffer.append(", ").append(year);
                  }
               } else if (haveYear) {
                  nameBuffer.append(year);
               }
               nameBuffer.append(")");
            }
            // A public URI is appended after a space, so shared text can carry the link.
            if (item.hasPublicUri()) {
               if (nameBuffer.length()>0) {
                  nameBuffer.append(" ");
               }
               nameBuffer.append(item.getUri());
            }
            currentTrackDescription = nameBuffer.toString();
         } else {
            // Without a title the URI alone is used, without parentheses.
            String fileName = item.getUri();
            if (fileName!=null && fileName.length()>0) {
               currentTrackDescription = item.getUri();
            }
         }
      }
      return getString(R.string.listening_to, currentTrackDescription);
   }

   /**
    * Group ids for context menu entries; the item id carries the adapter position, and
    * onContextItemSelected switches on the group.
    */
   private static final int MENU_ITEM_GROUP_RINGTONE = 1,
         MENU_ITEM_GROUP_NOTIFICATION = 2,
         MENU_ITEM_GROUP_ALARM = 3,
         MENU_ITEM_GROUP_SHARE = 4,
         MENU_ITEM_GROUP_TRACK_INFO = 6,
         MENU_ITEM_GROUP_STREAMING_DOWNLOAD = 11,
         MENU_ITEM_GROUP_STREAMING_DOWNLOAD_WIFI = 12,
         MENU_ITEM_GROUP_STREAMING_DELETE = 13,
         MENU_ITEM_GROUP_PLAY = 14,
         MENU_ITEM_GROUP_LOOP = 15,
         MENU_ITEM_GROUP_STOP_AFTER = 16,
         MENU_ITEM_GROUP_STOP = 17,
         MENU_ITEM_GROUP_REWIND = 18,
         MENU_ITEM_GROUP_DELETE = 19;

   /**
    * Any mode other than SHUFFLE shows the "off" drawable.
    */
   private void updateShuffleIndicator(PlaylistMode shuffleMode) {
      ImageView shuffleIndicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
      if (shuffleIndicator!=null) {
         switch (shuffleMode) {
            case SHUFFLE:
               shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
               break;
            case SEQUENTIAL:
               shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
            default:
               shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
         }
      }
   }

   /**
    * Applies the mode to the activity playlist, then to the service queue, updates the indicator,
    * stores the mode name, and toasts the label only when one is given.
    */
   private void setPlaylistMode(PlaylistMode shuffleMode, String label) {
      if (playlist!=null) {
         playlist.setPlaylistMode(shuffleMode);
         if (shuffleMode==PlaylistMode.SHUFFLE) {
            playlist.shuffle();
         }
      }
      Playlist queue = null;
      if (audioService!=null) {
         queue = audioService.getPlaylist();
      }
      // A null queue is skipped, so the mode still reaches preferences and the indicator when no
      // service is bound.
      if (queue!=null) {
         queue.setPlaylistMode(shuffleMode);
         // The queue is reshuffled only when it holds different tracks from the activity playlist,
         // so the same tracks are not shuffled a second time.
         if (shuffleMode==PlaylistMode.SHUFFLE) {
            boolean ownQueue = false;
            if (playlist!=null) {
               ownQueue = queue.hasSameTracks(playlist);
            }
            if (!ownQueue) {
               queue.shuffle();
            }
         }
      }
      updateShuffleIndicator(shuffleMode);
      // commit writes synchronously, so getPlaylistMode reads the new value right after this call.
      SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      if (prefs!=null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor!=null) {
            editor.putString(PLAYLIST_MODE_KEY, shuffleMode.name());
            editor.commit();
         }
      }
      // Menu paths pass null and get no toast; the indicator box passes a label.
      if (label!=null && label.length()>0) {
         showToast(label);
      }
   }

   /**
    * Any mode outside the three known values shows the "off" drawable.
    */
   private void updateRepeatIndicator(RepeatMode repeatMode) {
      ImageView repeatIndicator = (ImageView)this.findViewById(R.id.indicator_repeat);
      if (repeatIndicator!=null) {
         switch (repeatMode) {
            case OFF:
               repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
            case ONE_TRACK:
               repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
               break;
            case ALL_TRACKS:
               repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
               break;
            default:
               repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
         }
      }
   }

   /**
    * Unlike shuffle, the repeat mode goes to the service itself rather than to its queue.
    */
   private void setRepeatMode(RepeatMode repeatMode, String label) {
      if (audioService!=null) {
         audioService.setRepeatMode(repeatMode);
      }
      if (playlist!=null) {
         playlist.setRepeatMode(repeatMode);
      }
      updateRepeatIndicator(repeatMode);
      SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      if (prefs!=null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor!=null) {
            editor.putString(REPEAT_MODE_KEY, repeatMode.name());
            editor.commit();
         }
      }
      if (label!=null && label.length()>0) {
         showToast(label);
      }
   }

   /**
    * Hands the manager an empty playlist with the folder and current modes, then asks it to fill
    * it from the resource arrays and save the result afterwards.
    */
   final void expandPlaylist() {
      Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83641.PlaylistManager.action.EXPAND",null, this.getApplicationContext(),Audio83641_PlaylistManager.class);
      // The playlist is stored with the manager before the intent is sent, so the service finds it
      // when the request arrives.
      Playlist updatedPlaylist = new PlaylistExpander(this).setFolder(PLAYLISTS_DIR+"/playlist_513012_530702_83641").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityClassName(this.getClass().getName()).build();
      if (updatedPlaylist!=null) {
         Audio83641_PlaylistManager.setCurrentPlaylist(updatedPlaylist);
         intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83641_track_files);
         intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83641_track_titles);
         intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83641_track_descriptions);
         intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83641_track_types);
         intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
         intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         this.startService(intent);
         // The spinner stays until hideRefreshSpinner runs, which onStop also calls.
         this.showRefreshSpinner();
      } else {
         Toast.makeText(this,R.string.unable_to_expand_playlist,Toast.LENGTH_LONG).show();
         // If building fails, the list is filled from the playlist already held.
         setupListView(getListView());
      }
   }


   /**
    * The framework creates each dialog once per id and then calls onPrepareDialog on every show,
    * so content that changes is filled there.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch(id) {
         case ActivityHelper.DIALOG_ABOUT:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
         case INFO_DIALOG:
            LayoutInflater factory = LayoutInflater.from(this);
            // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the info views.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                  .setTitle(R.string.track_info_dialog_title)
                  .setView(trackInfoView)
                  .setPositiveButton(android.R.string.ok,new LoadDismissListener(this))
                  .setOnCancelListener(new LoadCancelListener7(this));
            dialog = builder.create();
            break;
         case PROGRESS_DIALOG_ID:
            final ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(this.getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new LoadCancelCleanup(this));
            break;
         default:
            dialog = super.onCreateDialog(id);
      }
      return dialog;
   }


   /**
    * Formats a time through TimeFormat, the same formatter updateProgress uses for the time
    * labels.
    */
   static String access$3000(int time) {
      return TimeFormat.format(time);
   }

   static boolean access$3300() {
      return true;
   }

   static boolean access$3400(Audio83641 audio, String uri) {
      return audio.isCached(uri);
   }

   static void access$3700(Audio83641 audio, AudioItem item, StreamMetadata info) {
      audio.showTrackInfo(item, info);
   }

   static boolean access$4000() {
      return false;
   }

   static boolean access$4400() {
      return true;
   }

   /**
    * Resets the saved info scroll offset and returns the new value, 0.
    */
   static int access$4600(Audio83641 audio) {
      audio.trackInfoScrollY = 0;
      return 0;
   }

   static boolean access$4800() {
      return false;
   }

   /**
    * These helpers clear one field and return the cleared value, null or false.
    */
   static AudioItem access$5000(Audio83641 audio) {
      audio.pendingItem = null;
      return null;
   }

   static TrackInfoTask access$5300(Audio83641 audio) {
      audio.pendingTask = null;
      return null;
   }

   static void access$6800(Audio83641 audio) {
      audio.startTimeBlink();
   }

   static void access$7100(Audio83641 audio) {
      audio.updateModeIndicators();
   }

   static void access$7600(Audio83641 audio) {
      audio.playTrack(0);
   }

   static boolean access$7700(Audio83641 audio) {
      audio.pendingAutoPlay = false;
      return false;
   }

   static PlaylistLoader access$7800(Audio83641 audio) {
      audio.pendingLoader = null;
      return null;
   }

   /**
    * Refreshes the seek bar, time labels and play/pause buttons from the service, and reschedules
    * itself through progressUpdater while playing.
    */
   final void updateProgress() {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
      if (seekBar!=null) {
         // The seek bar is enabled only when the service is playing from this activity's playlist;
         // otherwise it is disabled and left as is.
         if (audioService!=null && isPlayingFromPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.hasCurrentTrack()) {
               seekBar.setMax(audioService.getDuration());
               // The title is refreshed only when the cached view was dropped, as playTrack and
               // onStop do.
               if (trackTitleView==null) {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               int currentPosition = audioService.getCurrentPosition();
               // -1 means no position is known, so the bar and label fall back to 0 and "0:00".
               if (currentPosition!=-1) {
                  seekBar.setProgress(currentPosition);
                  String position = TimeFormat.format(currentPosition);
                  setCurrentTime(position);
               } else {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
               int totalDuration = audioService.getDuration();
               // An unknown duration of -1 shows "0:00" as the total.
               if (totalDuration!=-1) {
                  setTotalTime(TimeFormat.format(totalDuration));
               } else {
                  setTotalTime("0:00");
               }
               // Example: a paused track gets no repost, so the once-per-second updates stop until
               // something calls updateProgress again.
               if (audioService.isPlaying()) {
                  seekBar.postDelayed(progressUpdater,1000L);
               }
            } else {
               seekBar.setProgress(0);
            }
            // A new listener is set on every call.
            seekBar.setOnSeekBarChangeListener(new AudioLiteSeekBarListener(this));
            updatePlayPauseButtons(audioService.isPlaying());
         } else {
            seekBar.setEnabled(false);
         }
      }
   }
   /**
    * Exactly one of the two buttons is visible when both exist.
    */
   void updatePlayPauseButtons(boolean isPlaying) {
      // Example: the service playing another playlist gives false, so play is shown even though
      // audio is running.
      boolean activePlayer = isPlaying && isPlayingFromPlaylist();
      if (playButton==null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton!=null) {
         if (activePlayer) {
            playButton.setVisibility(View.GONE);
         } else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (pauseButton==null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton!=null) {
         if (activePlayer) {
            pauseButton.setVisibility(View.VISIBLE);
         } else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Handles long-press menu entries; the item id holds the adapter position, turned into a
    * playlist index with listOffset.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean selected = true;
      int id = item.getItemId();
      // An id of -1 is not a row entry and goes straight to the default handling.
      if (id!=-1) {
         // Example: listOffset 0 and item id 4 address playlist index 4.
         int selectedIndex = listOffset+id;
         switch (item.getGroupId()) {
            case MENU_ITEM_GROUP_RINGTONE:
               if (ringtoneEnabled) {
                  setRingtone(selectedIndex, RingtoneManager.TYPE_RINGTONE);
               }
               break;
            case MENU_ITEM_GROUP_NOTIFICATION:
               if (notificationEnabled) {
                  setRingtone(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
               }
               break;
            case MENU_ITEM_GROUP_ALARM:
               if (alarmEnabled) {
                  setRingtone(selectedIndex, RingtoneManager.TYPE_ALARM);
               }
               break;
            case MENU_ITEM_GROUP_SHARE:
               if (shareEnabled) {
                  // Builds a plain-text share of the selected track's description; a missing
                  // playlist or item shows an error toast and nothing is sent.
                  Intent shareIntent = null;
                  if (playlist!=null) {
                     AudioItem share_item = playlist.getItem(selectedIndex);
                     if (share_item!=null) {
                        String description = describeTrack(share_item);
                        if (description.length() == 0) {
                           description = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
                        }
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, description);
                     } else {
                        Toast.makeText(this,R.string.error_could_not_get_selected_item,Toast.LENGTH_LONG).show();
                     }
                  } else {
                     Toast.makeText(this,R.string.error_no_playlist,Toast.LENGTH_LONG).show();
                  }
                  if (shareIntent!=null) {
                     this.startActivity(shareIntent);
                  }
               }
               break;
            case MENU_ITEM_GROUP_TRACK_INFO:
               if (playlist!=null) {
                  AudioItem trackInfoItem = playlist.getItem(selectedIndex);
                  if (trackInfoItem!=null) {
                     trackInfoItem.getType().isLiveStream();
                     // pendingItem must be set before showDialog, because onPrepareDialog reads it
                     // to start the fetch.
                     pendingItem = trackInfoItem;
                     showDialog(PROGRESS_DIALOG_ID);
                  }
               }
               break;
            // Cancels any download of the selected track's URI in the cache service.
            case MENU_ITEM_GROUP_STREAMING_DELETE:
               if (playlist!=null && audioCacheService!=null) {
                  AudioItem deleteItem = playlist.getItem(selectedIndex);
                  if (deleteItem!=null) {
                     audioCacheService.cancelDownload(deleteItem.getUri());
                  }
               }
               break;
            case MENU_ITEM_GROUP_STREAMING_DOWNLOAD:
               if (playlist!=null) {
                  AudioItem defaultDownloadItem = playlist.getItem(selectedIndex);
                  // Only cacheable tracks that are not live streams are downloaded.
                  if (defaultDownloadItem!=null && defaultDownloadItem.isCacheable() && !defaultDownloadItem.getType().isLiveStream()) {
                     if (audioCacheService!=null) {
                        // The two download entries differ only in the third argument; the fallback
                        // intent's AUTOPLAY extra carries the same value.
                        audioCacheService.queueDownload(defaultDownloadItem.getUri(), false, true);
                     } else {
                        Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", defaultDownloadItem.getUri());
                        intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
                        startService(intent);
                     }
                  }
               }
               break;
            case MENU_ITEM_GROUP_STREAMING_DOWNLOAD_WIFI:
               if (playlist!=null) {
                  AudioItem wifiDownloadItem = playlist.getItem(selectedIndex);
                  if (wifiDownloadItem!=null && wifiDownloadItem.isCacheable() && !wifiDownloadItem.getType().isLiveStream()) {
                     // The fallback intent is used only when the cache service is not bound.
                     if (audioCacheService!=null) {
                        audioCacheService.queueDownload(wifiDownloadItem.getUri(), false, false);
                     } else {
                        Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", wifiDownloadItem.getUri());
                        intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
                        startService(intent);
                     }
                  }
               }
               break;
            // Sends the pause action, only when the selected row is the current track of the
            // service queue and that queue is this playlist.
            case MENU_ITEM_GROUP_STOP_AFTER:
               if (audioService!=null && playlist!=null) {
                  Playlist queue = audioService.getPlaylist();
                  boolean ownQueue = playlist.isSamePlaylist(queue);
                  // Selecting any other row does nothing.
                  if (ownQueue && playlist.isCurrentIndex(selectedIndex)) {
                     // This media player is playing the selected item
                     audioService.preparePlaylist();
                     audioService.setAutoResume(false);
                     Intent intent = new Intent(audioService.getPauseAction(), null, Audio83641.this, audioService.getClass());
                     startService(intent);
                  }
               }
               break;
            case MENU_ITEM_GROUP_STOP:
               if (audioService!=null && playlist!=null) {
                  Playlist queue = audioService.getPlaylist();
                  boolean ownQueue = playlist.isSamePlaylist(queue);
                  if (ownQueue && playlist.isCurrentIndex(selectedIndex)) {
                     // This media player is playing the selected item
                     audioService.preparePlaylist();
                     audioService.setAutoResume(false);
                     Intent intent = new Intent(audioService.getStopAction(), null, Audio83641.this, audioService.getClass());
                     startService(intent);
                  }
               }
               break;
            case MENU_ITEM_GROUP_PLAY:
               this.playTrack(selectedIndex);
               break;
            case MENU_ITEM_GROUP_LOOP:
               this.playTrack(selectedIndex);
               break;
            // Rewinding seeks the playing track to 0 when it is the selected row, and resets the
            // cached size of the selected URI to 0 when the cache service is bound.
            case MENU_ITEM_GROUP_REWIND:
               if (audioService!=null && playlist!=null) {
                  Playlist queue = audioService.getPlaylist();
                  boolean ownQueue = playlist.isSamePlaylist(queue);
                  boolean handled = false;
                  if (ownQueue && playlist.isCurrentIndex(selectedIndex)) {
                     // This media player is playing the selected item
                     handled = true;
                     audioService.preparePlaylist();
                     audioService.setAutoResume(false);
                     audioService.seekTo(0);
                  }
                  if (audioCacheService!=null) {
                     audioCacheService.setSize(playlist.getItemUri(selectedIndex), 0);
                     handled = true;
                  }
                  // The list is redrawn only when at least one of the two actions ran.
                  if (handled) {
                     BaseAdapter adapter = (BaseAdapter)getListAdapter();
                     if (adapter!=null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               break;
            // Deletes the selected track's audio, directly or through a DELETE intent when the
            // cache service is not bound.
            case MENU_ITEM_GROUP_DELETE:
               if (playlist!=null) {
                  AudioItem deleteItem = playlist.getItem(selectedIndex);
                  if (deleteItem!=null) {
                     if (audioCacheService!=null) {
                        audioCacheService.deleteAudio(deleteItem.getUri());
                     } else {
                        Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI",deleteItem.getUri());
                        startService(intent);
                     }
                  }
               }
               break;
            default:
               selected = super.onContextItemSelected(item);
         }
      } else {
         selected = super.onContextItemSelected(item);
      }
      return selected;
   }

   /**
    * Inflates the audio menu, then the default menu, so both sets of items appear in one action
    * bar.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater menuInflater = getSupportMenuInflater();
      menuInflater.inflate(R.menu.audio_list_options_menu, menu);
      if (shareActionVisible) {
         MenuItem item = menu.findItem(R.id.share);
         if (item != null) {
            ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
            if (shareActionProvider != null) {
               // The history file lets the provider order share targets by past use.
               shareActionProvider.setShareHistoryFileName("share_history.xml");
               Intent intent = createShareIntent();
               shareActionProvider.setShareIntent(intent);
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }
      menuInflater.inflate(R.menu.default_options_menu, menu);
      // A spinner recorded earlier through refreshInProgress is shown now that the refresh item
      // exists.
      if (needRefreshAction) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (refreshInProgress) {
            showRefreshSpinner();
         }
      } else {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Items not handled here are offered to ActivityHelper and then to the default implementation.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;
      switch (item.getItemId()) {
         case R.id.stop:
            if (audioService!=null) {
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
            break;
         case R.id.refresh:
            // Saving the scroll position first lets setupListView restore it once the expanded
            // playlist arrives.
            savePosition();
            expandPlaylist();
            handled = true;
            break;
         case R.id.share:
            Intent intent = createShareIntent();
            startActivity(intent);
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
            if (playlist!=null) {
               setRepeatMode(RepeatMode.OFF, null);
               handled = true;
               break;
            }
            handled = false;
            break;
         case R.id.repeat_mode_single:
            if (playlist!=null) {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               handled = true;
               break;
            }
            handled = false;
            break;
         case R.id.repeat_mode_all:
            if (playlist!=null) {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               handled = true;
               break;
            }
            handled = false;
            break;
         case R.id.goto_current_track:
            if (playlist!=null) {
               AudioService service = audioService;
               if (service!=null && playlist.isSamePlaylist(service.getPlaylist()) && service.hasCurrentTrack()) {
                  // Scrolls to the service's current index converted back to a list position.
                  getListView().setSelection(service.getPlaylist().getCurrentIndex()-listOffset);
                  handled = true;
                  break;
               }
            }
            // Reached when there is no playlist, or the service plays no track of it.
            Toast.makeText(Audio83641.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
         default:
            handled = false;
            break;
      }
      // Short-circuit order: ActivityHelper and the default handler run only when handled is
      // false.
      return handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
   }

   /**
    * Without the menu item the request is recorded and replayed by onCreateOptionsMenu; with it
    * the spinner is shown and the flag cleared.
    */
   private void showRefreshSpinner() {
      if (refreshMenuItem!=null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         refreshInProgress = false;
      } else {
         refreshInProgress = true;
      }
   }
   /**
    * Always clears the flag, so a spinner requested before the menu existed is not replayed.
    */
   final void hideRefreshSpinner() {
      if (refreshMenuItem!=null) {
         refreshMenuItem.setActionView(null);
      }
      refreshInProgress = false;
   }



   /**
    * Picks the share text in order: the service's now-playing text plus a public URI, else the
    * playlist's current item, else the app title.
    */
   private Intent createShareIntent() {
      String currentTrackDescription = "";
      Intent shareIntent = null;
      if (audioService!=null && audioService.hasCurrentTrack()) {
         String trackName = audioService.getNowPlayingText();
         // The no_track placeholder is not treated as a real title.
         if (trackName!=null && trackName.length()>0 && !trackName.equals(getString(R.string.no_track))) {
            currentTrackDescription = getString(R.string.listening_to, trackName);
         }
         AudioItem item = audioService.getCurrentItem();
         // Example: now-playing "N" with public URI "U" gives the listening_to text for "N", a
         // space, then "U".
         if (item!=null && item.hasPublicUri()) {
            if (currentTrackDescription.length() > 0) {
               currentTrackDescription += " ";
            }
            currentTrackDescription += item.getUri();
         }
      } else if (playlist!=null && playlist.getCurrentIndex()!=-1) {
         currentTrackDescription = describeTrack(playlist.getCurrentItem());
      }
      // Empty text is replaced by the listening_to message with the app title.
      if (currentTrackDescription.length() == 0) {
         currentTrackDescription = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
      }
      shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, currentTrackDescription);
      return shareIntent;
   }


   /**
    * Negative indices are ignored; any other click plays the row through playTrack.
    */
   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
      int selectedIndex = listOffset+position;
      if (selectedIndex>=0) {
         this.playTrack(selectedIndex);
      }
      super.onListItemClick(l,v,position,id);
   }


   /**
    * Entries are added only for a valid playlist index; the item id is the adapter position, which
    * onContextItemSelected turns back into an index.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      // Example: row 2 with listOffset 0 is playlist index 2.
      int selectedIndex = info.position+listOffset;
      if (playlist!=null && playlist.isValidIndex(selectedIndex)) {
         AudioItem item = playlist.getItem(selectedIndex);
         if (item!=null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(MENU_ITEM_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         // The ringtone entry also needs telephony, matching the check in setRingtone.
         if (ringtoneEnabled && isTelephonyAvailable()) {
            menu.add(MENU_ITEM_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
         }
         if (notificationEnabled) {
            menu.add(MENU_ITEM_GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
         }
         if (alarmEnabled) {
            menu.add(MENU_ITEM_GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }
         if (shareEnabled) {
            menu.add(MENU_ITEM_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   /**
    * Releases the pending info task, the service reference and the album art drawables.
    */
   @Override
   protected void onDestroy() {
      LifecycleHelper.onActivityDestroyed(this);
      super.onDestroy();
      if (pendingTask!=null) {
         // Stops the running info fetch so its callback does not reach a destroyed activity.
         pendingTask.cancel(true);
         pendingTask = null;
      }
      pendingItem = null;
      audioService = null;
      if (albumArtView!=null) {
         albumArtView.setImageDrawable(null);
         albumArtView.setBackgroundDrawable(null);
         albumArtView = null;
      }
   }

   /**
    * Scroll position and player state are saved on every pause, not only on finish.
    */
   @Override
   protected void onPause() {
      LifecycleHelper.onActivityPaused(this);
      super.onPause();
      savePosition();
      configChanging = false;
   }

   /**
    * After a stop, an expandable playlist is rebuilt from the manager's stored status: EXPANDED
    * expands again, SAVED reloads with a 24-hour max age, and any other status does nothing.
    */
   @Override
   protected void onRestart() {
      super.onRestart();
      if (playlistExpandable) {

         LifecycleHelper.detachAll();
         PlaylistStatus status = Audio83641_PlaylistManager.getStoredStatus(this);
         if (status==PlaylistStatus.EXPANDED) {
            expandPlaylist();
         } else if (status==PlaylistStatus.SAVED) {
            loadPlaylist(86400000L);
         }
      }
   }

   /**
    * The list scroll state captured in onRestoreInstanceState is applied once and then dropped.
    */
   @Override
   protected void onResume() {
      super.onResume();
      if (listState!=null) {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      LifecycleHelper.onActivityResumed(this);
   }


   /**
    * Stores the first visible row and its pixel offset so setupListView can restore the exact
    * scroll.
    */
   private void savePosition() {
      int selectedIndex = getListView().getFirstVisiblePosition();
      View v = getListView().getChildAt(0);
      // No child view (an empty or not yet laid out list) gives offset 0.
      int top = (v == null) ? 0 : v.getTop();
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs!=null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor!=null) {
            editor.putInt("listIndex", selectedIndex);
            editor.putInt("listTop", top);
            if (playlist!=null) {
               // Player state and current track are stored only when a playlist exists.
               editor.putString("playerState",playlist.getPlayerState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }

   /**
    * Stores the playlist with the manager before sending SAVE, so the service finds it when the
    * intent arrives.
    */
   final void savePlaylist() {
      Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83641.PlaylistManager.action.SAVE", null, this, Audio83641_PlaylistManager.class);
      intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      Audio83641_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }

   /**
    * Silently skips the update when the layout has no time_current view.
    */
   final void setCurrentTime(String currentTime) {
      if (timeCurrentView==null) {
         timeCurrentView = (TextView)findViewById(R.id.time_current);
      }
      if (timeCurrentView!=null) {
         timeCurrentView.setText(currentTime);
      }
   }

   private void setTotalTime(String totalTime) {
      if (timeTotalView==null) {
         timeTotalView = (TextView)findViewById(R.id.time_total);
      }
      if (timeTotalView!=null) {
         timeTotalView.setText(totalTime);
      }
   }

   /**
    * statusText is updated even when no title view is found, so the text survives into the saved
    * state.
    */
   final void setTrackTitle(String title) {
      statusText = title;
      if (trackTitleView==null) {
         trackTitleView = (TextView)findViewById(R.id.track_title);
      }
      if (trackTitleView!=null) {
         trackTitleView.setText(title);
      }
   }

   /**
    * Fills dialogs just before they show: INFO_DIALOG gets the track-info fields,
    * PROGRESS_DIALOG_ID starts the info fetch for pendingItem.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      switch (id) {
         // Nothing is filled unless showingTrackInfo is set and the info view was inflated in
         // onCreateDialog.
         case INFO_DIALOG:
            if (showingTrackInfo && trackInfoView!=null) {
               TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
               if (titleView!=null) {
                  if (trackInfoTitle !=null && trackInfoTitle.length()>0) {
                     titleView.setText(trackInfoTitle);
                  } else {
                     titleView.setText(getString(R.string.track_has_no_title));
                  }
               }
               // Each section below (artist, album, year, stream, description) shows its heading,
               // divider and text only when its field is non-empty, and hides all three otherwise.
               View heading = trackInfoView.findViewById(R.id.artist_heading);
               View line = trackInfoView.findViewById(R.id.artist_line);
               TextView infoView = (TextView)trackInfoView.findViewById(R.id.artist_text);
               if (trackInfoArtist!=null && trackInfoArtist.length()>0) {
                  if (heading!=null)
                     heading.setVisibility(View.VISIBLE);
                  if (line!=null)
                     line.setVisibility(View.VISIBLE);
                  if (infoView!=null) {
                     infoView.setText(trackInfoArtist);
                     infoView.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (heading!=null)
                     heading.setVisibility(View.GONE);
                  if (line!=null)
                     line.setVisibility(View.GONE);
                  if (infoView!=null)
                     infoView.setVisibility(View.GONE);
               }
               heading = trackInfoView.findViewById(R.id.album_heading);
               line = trackInfoView.findViewById(R.id.album_line);
               infoView = (TextView)trackInfoView.findViewById(R.id.album_text);
               if (trackInfoAlbum!=null && trackInfoAlbum.length()>0) {
                  if (heading!=null)
                     heading.setVisibility(View.VISIBLE);
                  if (line!=null)
                     line.setVisibility(View.VISIBLE);
                  if (infoView!=null) {
                     infoView.setText(trackInfoAlbum);
                     infoView.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (heading!=null)
                     heading.setVisibility(View.GONE);
                  if (line!=null)
                     line.setVisibility(View.GONE);
                  if (infoView!=null)
                     infoView.setVisibility(View.GONE);
               }
               heading = trackInfoView.findViewById(R.id.year_heading);
               line = trackInfoView.findViewById(R.id.year_line);
               infoView = (TextView)trackInfoView.findViewById(R.id.year_text);
               if (trackInfoYear !=null && trackInfoYear.length()>0) {
                  if (heading!=null)
                     heading.setVisibility(View.VISIBLE);
                  if (line!=null)
                     line.setVisibility(View.VISIBLE);
                  if (infoView!=null) {
                     infoView.setText(trackInfoYear);
                     infoView.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (heading!=null)
                     heading.setVisibility(View.GONE);
                  if (line!=null)
                     line.setVisibility(View.GONE);
                  if (infoView!=null)
                     infoView.setVisibility(View.GONE);
               }
               heading = trackInfoView.findViewById(R.id.shoutcast_heading);
               line = trackInfoView.findViewById(R.id.shoutcast_line);
               infoView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
               if (this.trackInfoShoutcast!=null && this.trackInfoShoutcast.length()>0) {
                  if (heading!=null)
                     heading.setVisibility(View.VISIBLE);
                  if (line!=null)
                     line.setVisibility(View.VISIBLE);
                  if (infoView!=null) {
                     infoView.setText(this.trackInfoShoutcast);
                     infoView.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (heading!=null)
                     heading.setVisibility(View.GONE);
                  if (line!=null)
                     line.setVisibility(View.GONE);
                  if (infoView!=null)
                     infoView.setVisibility(View.GONE);
               }
               heading = trackInfoView.findViewById(R.id.description_heading);
               line = trackInfoView.findViewById(R.id.description_line);
               infoView = (TextView)trackInfoView.findViewById(R.id.description_text);
               if (trackInfoDescription!=null && trackInfoDescription.length()>0) {
                  if (heading!=null)
                     heading.setVisibility(View.VISIBLE);
                  if (line!=null)
                     line.setVisibility(View.VISIBLE);
                  if (infoView!=null) {
                     infoView.setText(trackInfoDescription);
                     infoView.setVisibility(View.VISIBLE);
                     // The scroll position is restored in a posted runnable, after the text has
                     // been laid out.
                     ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                     if (scrollView!=null) {
                        scrollView.post(new ScrollToRunnable(this, scrollView));
                     }
                  }
               } else {
                  if (heading!=null)
                     heading.setVisibility(View.GONE);
                  if (line!=null)
                     line.setVisibility(View.GONE);
                  if (infoView!=null)
                     infoView.setVisibility(View.GONE);
               }
            }
            break;
         // Starts the fetch that ends in showTrackInfo; a null pendingItem posts an error toast
         // instead.
         case PROGRESS_DIALOG_ID:
            AudioItem item = pendingItem;
            if (item!=null) {
               // Live streams get stream metadata; other tracks get file or asset info through
               // TrackInfoCallback13.
               boolean isStream = item.getType().isLiveStream();
               if (isStream) {
                  // An unchanged URI skips the fetch and shows the info with empty metadata.
                  boolean hasChanged = hasChanged(item.getUri());
                  if (hasChanged) {
                     pendingItem = item;
                     TrackLoadCallback2 callback = new TrackLoadCallback2(this, item);
                     MetadataFetchTask trackLoadTask = new MetadataFetchTask(callback);
                     pendingTask = trackLoadTask;
                     trackLoadTask.execute(item.getUri());
                  } else {
                     // Empty metadata makes setTrackInfo leave the stream section blank.
                     showTrackInfo(item, StreamMetadata.empty());
                  }
               } else {
                  pendingItem = item;
                  TrackInfoCallback13 callback = new TrackInfoCallback13(this, item);
                  // Bundled assets are read through an AssetFileDescriptor; other URIs go to
                  // StreamInfoTask.
                  boolean isAsset = item.isAsset();
                  if (isAsset) {
                     AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                     pendingTask = assetInfoTask;
                     try {
                        String fileName = item.getUri();
                        // Falls back to the built-in folder when there is no playlist.
                        String folder = (playlist!=null) ? playlist.getFolder() : PLAYLISTS_DIR+"/playlist_513012_530702_83641";
                        // Example: folder "F" and file "a.mp3" give "F/a.mp3"; an empty folder
                        // leaves just "a.mp3".
                        String path;
                        if (folder!=null && !"".equals(folder)) {
                           path = folder + "/" + fileName;
                        } else {
                           path = fileName;
                        }
                        AssetFileDescriptor infoAssetFd = getAssets().openFd(path);
                        assetInfoTask.execute(infoAssetFd);
                     } catch (IOException e) {
                        e.printStackTrace();
                        pendingTask = null;
                        pendingItem = null;
                        if (uiHandler!=null) {
                           uiHandler.post(new TrackLoadRunnable2(Audio83641.this, item));
                        }
                     }
                  } else {
                     // pendingTask is set before execute so onDestroy can cancel it.
                     StreamInfoTask infoTask = new StreamInfoTask(callback);
                     pendingTask = infoTask;
                     infoTask.execute(item.getUri());
                  }
               }
            } else {
               if (uiHandler!=null) {
                  uiHandler.post(new TrackInfoErrorToast5(Audio83641.this));
               }
            }
            break;
      }
   }

    /**
     * Checks the submenu entries matching the stored shuffle and repeat modes each time the menu
     * is shown.
     */
    @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
      if (shuffleMode!=null) {
         SubMenu shuffleModeMenu = shuffleMode.getSubMenu();
         if (shuffleModeMenu!=null) {
            MenuItem shuffleModeChecked = null;
            PlaylistMode mode = getPlaylistMode();
            if (mode==PlaylistMode.SEQUENTIAL) {
               shuffleModeChecked = shuffleModeMenu.findItem(R.id.shuffle_mode_off);
            } else {
               shuffleModeChecked = shuffleModeMenu.findItem(R.id.shuffle_mode_on);
            }
            if (shuffleModeChecked!=null) {
               shuffleModeChecked.setChecked(true);
            }
         }
      }
      MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
      if (repeatMode!=null) {
         SubMenu repeatModeMenu = repeatMode.getSubMenu();
         if (repeatModeMenu!=null) {
            MenuItem repeatModeChecked = null;
            RepeatMode mode = getRepeatMode();
            // Any repeat mode outside the three known values checks the "off" entry.
            int itemId = R.id.repeat_mode_off;
            switch (mode) {
               case OFF:
                  itemId = R.id.repeat_mode_off;
                  break;
               case ONE_TRACK:
                  itemId = R.id.repeat_mode_single;
                  break;
               case ALL_TRACKS:
                  itemId = R.id.repeat_mode_all;
                  break;
               default:
                  itemId = R.id.repeat_mode_off;
                  break;
            }
            repeatModeChecked = repeatModeMenu.findItem(itemId);
            if (repeatModeChecked!=null) {
               repeatModeChecked.setChecked(true);
            }
         }
      }

      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * A null URI counts as unchanged.
    */
   boolean hasChanged(String fileUri) {
      return fileUri!=null && !fileUri.equals(lastHtml);
   }

   /**
    * Empty or null messages are ignored.
    */
   private void showToast(String msg) {
      if (msg!=null && msg.length()>0) {
         // Created once with empty text and then reused, so later calls only swap the text.
         if (toast==null) {
            toast = Toast.makeText(Audio83641.this, "", Toast.LENGTH_SHORT);
         }
         if (toast!=null) {
            toast.setText(msg);
            toast.show();
         }
      }
   }
   /**
    * Holds the list's saved scroll state between onRestoreInstanceState and the next onResume.
    */
   private Parcelable listState;
   /**
    * Only captures the list state here; the other saved fields are read in onCreate.
    */
   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      listState = savedInstanceState.getParcelable("listState");
   }
   /**
    * Saves the list state, the pending info request, the track-info fields and the refresh flags
    * that onCreate reads back.
    */
   @Override
   public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
      listState = getListView().onSaveInstanceState();
      savedInstanceState.putParcelable("listState", listState);
      // No key is written when nothing is pending, so onCreate restores null.
      if (pendingItem!=null) {
         savedInstanceState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
      }
      savedInstanceState.putString(LAST_BAD7_KEY, lastHtml);
      savedInstanceState.putBoolean(SHOWING_INFO_KEY, showingTrackInfo);
      // The scroll offset is stored only while the dialog is showing; otherwise onCreate reads the
      // default 0.
      if (showingTrackInfo) {
         if (trackInfoView!=null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView!=null) {
               trackInfoScrollY = scrollView.getScrollY();
               savedInstanceState.putInt(INFO_SCROLL_Y_KEY, trackInfoScrollY);
            }
         }
      }
      savedInstanceState.putString(INFO_TITLE_KEY, trackInfoTitle);
      savedInstanceState.putString(INFO_ALBUM_KEY, trackInfoAlbum);
      savedInstanceState.putString(INFO_ARTIST_KEY, trackInfoArtist);
      savedInstanceState.putString(INFO_YEAR_KEY, trackInfoYear);
      savedInstanceState.putString(INFO_SHOUTCAST_KEY, trackInfoShoutcast);
      savedInstanceState.putString(INFO_DESCRIPTION_KEY, trackInfoDescription);
      savedInstanceState.putBoolean(START_PROGRESS_KEY, refreshInProgress);
      savedInstanceState.putBoolean(NEED_REFRESH_KEY, needRefreshAction);
      savedInstanceState.putBoolean(PLAYLIST_EXPANDABLE_KEY, playlistExpandable);
      savedInstanceState.putString(STATUS_TEXT_KEY, statusText);
   }

   /**
    * True only when the service's queue is this activity's playlist.
    */
   final boolean isPlayingFromPlaylist() {
      return audioService!=null && playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist());
   }

   /**
    * Marks a configuration change before the default handling runs; onPause clears the mark.
    */
   @Override
   public Object onRetainNonConfigurationInstance() {
      configChanging = true;
      return super.onRetainNonConfigurationInstance();
   }
   @Override
   protected void onUserLeaveHint() {
   }
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * Binds the services, registers receivers for service, ringtone, playlist and cache broadcasts,
    * and refreshes the progress display.
    */
   @Override
   protected void onStart() {
      super.onStart();
      LifecycleHelper.onActivityStarted(this);
      ActivityHelper.applyTheme(this.getSupportActionBar(), themeId);
      // Reread on every start so preference changes made elsewhere apply.
      playbackType = PodcastPreferences.getStreamType(this);
      // Binds AudioService only when not bound and no bind is pending; the START action carries
      // player type 0.
      if (!serviceBound && !bindRequested) {
        bindRequested = true;
        Intent intent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, Audio83641.this, AudioService.class);
        intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
        this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
      }
      // Each receiver is registered only when its field is null, and onStop unregisters it and
      // nulls the field, so no receiver is registered twice.
      if (serviceReceiver==null) {
         IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
         filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
         filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
         filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         serviceReceiver = new Audio83641$AudioServiceReceiver(this);
         if (serviceReceiver!=null) {
            registerReceiver(serviceReceiver, filter);
         }
      }
      if (ringtoneReceiver==null) {
         IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new Audio83641$SetRingtoneReceiver(this);
         if (ringtoneReceiver!=null) {
            registerReceiver(ringtoneReceiver, filter);
         }
      }
      if (playlistReceiver==null) {
         IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.Audio83641.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.draralio.king.james.bible.free.Audio83641.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.draralio.king.james.bible.free.Audio83641.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.draralio.king.james.bible.free.Audio83641.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.draralio.king.james.bible.free.Audio83641.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new Audio83641$PlaylistManagerReceiver(this);
         if (playlistReceiver!=null) {
            registerReceiver(playlistReceiver, filter);
         }
      }
      // The cache service is bound when active is false; onStop unbinds it only when active is
      // true.
      if (!active) {
         bindService(new Intent(this, AudioCacheService.class), secondaryConnection, Context.BIND_AUTO_CREATE);
      }
      if (audioCacheServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
         filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
         filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         // The activity reference is set before registering, so the first broadcast already
         // reaches this activity.
         audioCacheServiceReceiver = new Audio83641$AudioCacheServiceReceiver();
         audioCacheServiceReceiver.activity = this;
         registerReceiver(audioCacheServiceReceiver, filter);
      }
      // Runs last, so the display reflects whatever state the service already has.
      updateProgress();
   }

   /**
    * Reverses onStart: saves an expandable playlist, cancels the info task, unbinds both services
    * and unregisters all receivers.
    */
   @Override
   protected void onStop() {
      super.onStop();
      // The save is skipped while the manager is already saving or expanding.
      if (playlistExpandable && !Audio83641_PlaylistManager.isSavingOrExpanding(this)) {
         savePlaylist();
      }
      if (trackInfoTask!=null) {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      // Resetting bindRequested with serviceBound lets the next onStart bind again.
      if (serviceBound) {
         unbindService(serviceConnection);
         serviceBound = false;
         bindRequested = false;
      }
      if (serviceReceiver!=null) {
         unregisterReceiver(serviceReceiver);
         serviceReceiver = null;
      }
      if (ringtoneReceiver!=null) {
         unregisterReceiver(ringtoneReceiver);
         ringtoneReceiver = null;
      }
      if (playlistReceiver!=null) {
         unregisterReceiver(playlistReceiver);
         playlistReceiver = null;
      }
      if (active) {
         unbindService(secondaryConnection);
         active = false;
      }
      if (audioCacheServiceReceiver != null) {
         unregisterReceiver(audioCacheServiceReceiver);
         audioCacheServiceReceiver = null;
      }
      // Dropping the cached views makes the next updateProgress and setTrackTitle look them up
      // again.
      trackTitleView = null;
      seekBar = null;
      hideRefreshSpinner();
      LifecycleHelper.onActivityStopped(this);
   }

   /**
    * Play sends this playlist to the service with its current index; previous and next go to the
    * service only when it plays this playlist; the boxes cycle the modes.
    */
   @Override
   public void onClick(View v) {
      if (v!=null) {
         int id = v.getId();
         if (id==R.id.play) {
            if (audioService!=null) {
               audioService.setPlaylist(playlist);
               audioService.preparePlaylist();

               Intent intent = new Intent(audioService.getPlayAction(), null, Audio83641.this, audioService.getClass());

               // Example: a playlist whose current index is 5 plays track 5; with no playlist
               // index 0 is sent.
               int trackIndex = (playlist!=null) ? playlist.getCurrentIndex() : 0;
               intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", trackIndex);


               intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);

               startService(intent);
            }
         } else if (id==R.id.pause) {
            if (audioService!=null) {
               startService(new Intent(audioService.getPauseAction(), null, Audio83641.this, audioService.getClass()));
            }
         } else if (id==R.id.stop) {
            if (audioService!=null) {
               startService(new Intent(audioService.getStopAction(), null, Audio83641.this, audioService.getClass()));
            }
         } else if (id==R.id.prev) {
            // Not playing from this playlist, the button only moves the playlist cursor and
            // redraws the list, without starting playback.
            if (isPlayingFromPlaylist()) {
               startService(new Intent(audioService.getPreviousAction(), null, Audio83641.this, audioService.getClass()));
            } else if (playlist!=null) {
               playlist.previous();
               BaseAdapter adapter = (BaseAdapter)getListAdapter();
               if (adapter!=null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (id==R.id.next) {
            if (isPlayingFromPlaylist()) {
               startService(new Intent(audioService.getNextAction(), null, Audio83641.this, audioService.getClass()));
            } else if (playlist!=null) {
               playlist.next(AdvanceReason.MANUAL);
               BaseAdapter adapter = (BaseAdapter)getListAdapter();
               if (adapter!=null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (id==R.id.indicator_shuffle_box) {
            // Toggles between SEQUENTIAL and SHUFFLE and toasts the new state.
            PlaylistMode shuffleMode = getPlaylistMode();
            if (shuffleMode==PlaylistMode.SEQUENTIAL) {
               setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
               setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         } else if (id==R.id.indicator_repeat_box) {
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
            RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
               case OFF:
                  setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                  break;
               case ONE_TRACK:
                  setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                  break;
               case ALL_TRACKS:
                  setRepeatMode(RepeatMode.OFF,getString(R.string.repeat_is_off));
                  break;
               default:
                  break;
            }
         }
      }
   }

   /**
    * The stored preference wins; the playlist and service modes are used only if no preferences
    * object is returned.
    */
   final RepeatMode getRepeatMode() {
      RepeatMode repeatMode = null;
      SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      if (prefs!=null) {
         // A stored name that is not a RepeatMode constant makes valueOf throw
         // IllegalArgumentException; a missing key gives OFF.
         repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
      }
      // valueOf never returns null, so this fallback runs only when prefs was null.
      if (repeatMode==null) {
         if (playlist!=null) {
            repeatMode = playlist.getRepeatMode();
         } else if (audioService!=null) {
            repeatMode = audioService.getRepeatMode();
         } else {
            repeatMode = RepeatMode.OFF;
         }
      }
      return repeatMode;
   }

   /**
    * Reads the shuffle mode the same way as getRepeatMode: the stored name first, defaulting to
    * SEQUENTIAL when no key is stored.
    */
   final PlaylistMode getPlaylistMode() {
      PlaylistMode shuffleMode = null;
      SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      if (prefs!=null) {
         shuffleMode = PlaylistMode.valueOf(prefs.getString(PLAYLIST_MODE_KEY, PlaylistMode.SEQUENTIAL.name()));
      }
      if (shuffleMode==null) {
         if (playlist!=null) {
            shuffleMode = playlist.getPlaylistMode();
         } else if (audioService!=null) {
            shuffleMode = audioService.getPlaylistMode();
         } else {
            shuffleMode = PlaylistMode.SEQUENTIAL;
         }
      }
      return shuffleMode;
   }
}
