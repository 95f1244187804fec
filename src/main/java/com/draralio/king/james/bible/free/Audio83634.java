/*
 * Runs a list screen for one fixed audio playlist, with play, pause, skip, shuffle, repeat and
 * seek controls, a per-track context menu and a track-info dialog. In onStart it binds the
 * playback service and the cache service and registers broadcast receivers, and onStop undoes each
 * of these. The playlist is either built at once from resource arrays or loaded, expanded and
 * saved by Audio83634_PlaylistManager, which answers through broadcasts. Track info takes several
 * steps: a menu choice stores the item, the busy dialog starts an async task, and its callback
 * posts the result back through the handler. Shuffle and repeat choices are kept in shared
 * preferences and copied to both the local playlist and the service's playlist.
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
 * The fields below are shared between the lifecycle callbacks, the menu handlers and the helper
 * objects built with this activity, such as the receivers, connections, runnables and callbacks.
 * Several fields are package-private so those helpers can read and write them.
 */
public class Audio83634 extends SherlockListActivity implements View.OnClickListener
{
   /**
    * Static, so one policy object serves every instance of this activity; onCreate asks it whether
    * the action bar should show home-as-up for the "classic" style.
    */
   private static HomeAsUpPolicy themeSelector = new HomeAsUpPolicy();
   private static boolean sEnabled = true;
   /**
    * File name that the playlist manager service loads from and saves to; the same name goes in
    * the LOAD, EXPAND and SAVE intents so all three act on one file.
    */
   private static final String PLAYLIST_FILENAME = "Audio83634_playlist.json";
   /**
    * Action of the intent that onStart uses to bind the audio service.
    */
   private static final String AUDIO_SERVICE_ACTION = "com.draralio.king.james.bible.free.audio.action.START";
   /**
    * Ids passed to showDialog; onCreateDialog builds a dialog for each id and onPrepareDialog
    * fills or drives the track-info and busy dialogs.
    */
   private static final int ABOUT_DIALOG_ID = 0;
   private static final int TRACK_INFO_DIALOG_ID = 2;
   private static final int BUSY_DIALOG_ID = 3;
   /**
    * Context menu group ids. onCreateContextMenu uses them as the group of each item, with the
    * list position as the item id, and onContextItemSelected switches on the group.
    */
   private static final int CONTEXT_MENU_PLAY = 14;
   private static final int CONTEXT_MENU_PLAY_NOW = 15;
   private static final int CONTEXT_MENU_PAUSE = 16;
   private static final int CONTEXT_MENU_STOP = 17;
   private static final int CONTEXT_MENU_REWIND = 18;
   private static final int CONTEXT_MENU_SET_RINGTONE = 1;
   private static final int CONTEXT_MENU_SET_NOTIFICATION = 2;
   private static final int CONTEXT_MENU_SET_ALARM = 3;
   private static final int CONTEXT_SHARE = 4;
   private static final int CONTEXT_TRACK_INFO = 6;
   private static final int CONTEXT_DOWNLOAD_AUTOPLAY = 11;
   private static final int CONTEXT_DOWNLOAD_NO_AUTOPLAY = 12;
   private static final int CONTEXT_MENU_DELETE = 19;

   /**
    * Added to a list position to get a playlist index, and subtracted again when moving the list
    * selection to the service's current track.
    */
   private int offset;
   /**
    * -1 means the theme index has not been read yet; onCreate then fills it from ActivityHelper.
    */
   int themeStyle = -1;
   /**
    * Display rotation read at the end of onCreate, or -1 when no display was returned.
    */
   private int rotation = -1;
   /**
    * Created when the activity is constructed, so its posted runnables run on the main thread that
    * builds the activity.
    */
   private final Handler handler = new Handler();
   private View trackInfoView;

   /**
    * Compared with a live stream's uri by isNewHtml to decide whether new metadata must be
    * fetched; saved under the key "LastBad7Html" and restored from it.
    */
   volatile String lastHtmlContent;

   /**
    * Texts shown in the track-info dialog. postMetadata and the info callbacks fill them,
    * onPrepareDialog reads them, and they are saved and restored across recreation.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Last text passed to setTrackTitle; onCreate puts it back on the title view after recreation.
    */
   String statusText;

   /**
    * True while the track-info dialog is meant to be up; onPrepareDialog fills that dialog only
    * when this is set.
    */
   boolean showingTrackInfo;
   /**
    * The running info lookup, if any; onDestroy cancels it and postTrackInfo clears it.
    */
   TrackInfoTask trackInfoTask;
   int trackInfoScrollY;
   /**
    * Track whose info is being looked up. It is set before showDialog(BUSY_DIALOG_ID) and cleared
    * when the result is posted or the lookup fails.
    */
   AudioItem gettingTrackItem;
   /**
    * When set, updateListAdapter may start track 0 once the playlist and service are both present;
    * onCreate always resets it to false.
    */
   boolean pendingResume;

   private StreamType playbackSource = StreamType.STREAM;
   private Parcelable listState;
   private MenuItem refreshMenuItem;
   /**
    * Set when a progress spinner was requested before the refresh menu item existed;
    * onCreateOptionsMenu shows the spinner once the item is found.
    */
   private boolean progressPending;
   /**
    * Decides whether onCreateOptionsMenu keeps the refresh item; it is set for playlists that must
    * be expanded.
    */
   private boolean needRefreshAction;
   /**
    * True when the playlist comes from the manager service (load, expand, save) instead of
    * straight from resources.
    */
   private boolean playlistExpandable;
   private Toast toast = null;
   private ImageView frostingView;

   Playlist playlist;
   AudioService audioService;
   /**
    * serviceBound and bindRequested together stop a second bind from starting while the first
    * connection is still pending.
    */
   boolean serviceBound = false;
   private boolean bindRequested = false;
   private boolean retainingInstance;

   private ImageButton playButton; 
   private ImageButton pauseButton; 
   TextView timeCurrent;
   private TextView timeTotal;
   SeekBar seekBar;
   private TextView trackTitle;

   /**
    * Each connection object is built with this activity so it can publish its bound service into
    * audioService or cacheService.
    */
   private ServiceConnection serviceConnection = new AudioServiceConnection8(this);
   private Audio83634$AudioServiceReceiver audioServiceReceiver;
      
   private ServiceConnection ringtoneServiceConnection = new CacheServiceConnection20(this);
   private Audio83634$AudioCacheServiceReceiver audioCacheServiceReceiver;
   private Audio83634$SetRingtoneReceiver ringtoneReceiver;
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   private boolean shareMenuEnabled = true;
   PlaylistLoader playlistLoader;
   private Audio83634$PlaylistManagerReceiver playlistManagerReceiver;

   AudioCacheService cacheService;
   boolean cacheServiceBound;
   
   boolean pendingTrackInfo = false;

   /**
    * Drives the blinking of the current-time label through DialogBlinkRunnable; startTimeBlinking
    * and stopTimeBlinking start and stop it.
    */
   ProgressTicker progressController = new ProgressTicker(new DialogBlinkRunnable(this));
   /**
    * Posted one second ahead from updateSeekBar while the service is playing, to refresh the seek
    * bar.
    */
   Runnable progressRunnable = new ProgressUpdateRunnable11(this);

   private CacheRefreshTask22 loadTask;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      // The layout must be set before any findViewById below, since every control is looked up in
      // it.
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);

      ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

      if (stub != null)
      {
         // The stub is swapped to the music_controls layout and given View.NO_ID, so the inflated
         // root keeps the id from its own layout instead of taking one from the stub.
         stub.setLayoutResource(R.layout.music_controls);
         stub.setInflatedId(View.NO_ID);
         View controls = stub.inflate();

         if (controls == null)
         {
            // If inflation gave nothing, the stub is hidden so it takes no space.
            stub.setVisibility(View.GONE);
         }
         else
         {
            TextView titleView = (TextView)controls.findViewById(R.id.track_title);

            if (titleView != null)
            {
               // Color.parseColor throws IllegalArgumentException on a string it cannot parse; the
               // catch leaves the title with its default color in that case.
               try
               {
                  titleView.setTextColor(Color.parseColor("#bebebe"));
               }
               catch (IllegalArgumentException e)
               {
               }
            }
         }
      }

      // Each control is looked up and wired to this activity's onClick only if it exists in the
      // layout, so layouts without some of them still work.
      if (playButton == null)
      {
         playButton = (ImageButton)findViewById(R.id.play);
      }

      if (playButton != null)
      {
         playButton.setOnClickListener(this);
      }

      if (pauseButton == null)
      {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }

      if (pauseButton != null)
      {
         pauseButton.setOnClickListener(this);
      }

      ImageButton prevButton = (ImageButton)findViewById(R.id.prev);

      if (prevButton != null)
      {
         prevButton.setOnClickListener(this);
      }

      ImageButton nextButton = (ImageButton)findViewById(R.id.next);

      if (nextButton != null)
      {
         nextButton.setOnClickListener(this);
      }

      View shuffleBox = findViewById(R.id.indicator_shuffle_box);

      if (shuffleBox != null)
      {
         shuffleBox.setOnClickListener(this);
      }

      View repeatBox = findViewById(R.id.indicator_repeat_box);

      if (repeatBox != null)
      {
         repeatBox.setOnClickListener(this);
      }

      // The theme index is read once and kept; a value other than -1 is not read again.
      if (this.themeStyle == -1)
      {
         this.themeStyle = ActivityHelper.getThemeIndex(this);
      }

      ActionBar actionBar = getSupportActionBar();

      if (actionBar != null)
      {
         // The style is applied before setupActionBar, which receives the resolved theme index.
         ActivityHelper.applyActionBarStyle(actionBar, false, themeSelector.shouldUseHomeAsUp(this, "classic"));
         ActivityHelper.setupActionBar(this, actionBar, this.themeStyle);
      }

      ListView listView = getListView();
      registerForContextMenu(listView);

      View frosting = findViewById(R.id.background_frosting);

      if (frosting != null)
      {
         // ARGB 0x7F333333 is dark grey at alpha 0x7F, which is 127 of 255 or about half opacity.
         frosting.setBackgroundColor(0x7F333333);
      }

      boolean busy;

      // Restores what onSaveInstanceState wrote. busy is true when a lookup was in progress
      // (gettingTrackItem saved) or the info dialog was showing; both cases make the load below
      // skip the cached playlist.
      if (savedInstanceState != null)
      {
         boolean showing = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         lastHtmlContent = savedInstanceState.getString("LastBad7Html");
         gettingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         busy = gettingTrackItem != null ? true : showing;
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         this.statusText = savedInstanceState.getString("StatusText");

         // The status line is put back on screen at once instead of waiting for the service to
         // report again.
         if (this.statusText != null)
         {
            setTrackTitle(this.statusText);
         }

         progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      else
      {
         busy = false;
      }

      // Cleared on every create, so only later code that sets the flag again can make
      // updateListAdapter start playback.
      pendingResume = false;

      // When the manager is not already busy, this decides how the playlist is obtained. If it is
      // busy, its result will arrive by broadcast and only the flags and the spinner are set here.
      if (!Audio83634_PlaylistManager.isLoadingOrExpanding(this))
      {
         // isExpandable looks at the track types and files arrays; an expandable playlist goes
         // through the manager service, and any other playlist is built in place.
         playlistExpandable = Playlist.isExpandable(this, R.array.Audio83634_track_types, R.array.Audio83634_track_files);

         if (playlistExpandable)
         {
            this.needRefreshAction = true;
            // A saved playlist may be up to one day old unless track info is being shown.
            loadPlaylist(!showingTrackInfo && !busy ? 86400000L : 0L);
         }
         else
         {
            // Built straight from resource arrays, with shuffle and repeat taken from preferences
            // and the activity class name stored in the playlist; then shown at once.
            playlist =
               new PlaylistExpander(this)
                  .setFolder("Audio83634/playlist_513012_530702_83634")
                  .setTracks(this,
                     R.array.Audio83634_track_files,
                     R.array.Audio83634_track_titles,
                     R.array.Audio83634_track_descriptions,
                     R.array.Audio83634_track_types)
                  .setSource(PlaylistSource.AUTOMATIC)
                  .setPlaylistMode(this.getPlaylistMode())
                  .setRepeatMode(this.getRepeatMode())
                  .setActivityClassName(this.getClass().getName())
                  .build();
            updateListAdapter(listView);
         }
      }
      else
      {
         // After recreation these flags were already restored from the bundle, so they are
         // recomputed only on a first start.
         if (savedInstanceState == null)
         {
            this.needRefreshAction = playlistExpandable =
               Playlist.isExpandable(this, R.array.Audio83634_track_types, R.array.Audio83634_track_files);
         }

         // A running expansion shows the spinner now; if the menu is not ready yet, showProgress
         // only sets progressPending.
         if (Audio83634_PlaylistManager.isExpanding(this))
         {
            showProgress();
         }
      }

      // Makes the hardware volume keys adjust the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      LifecycleHelper.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
      LifecycleHelper.onActivityCreated(this);

      Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

      if (display != null)
      {
         rotation = display.getRotation();
      }
   }

   @Override
   protected void onRestart()
   {
      super.onRestart();

      // Only manager-backed playlists are refreshed on restart. EXPANDED triggers a fresh
      // expansion, SAVED a load that accepts a file up to one day old, and any other status does
      // nothing here.
      if (playlistExpandable)
      {
         LifecycleHelper.detachAll();
         PlaylistStatus state = Audio83634_PlaylistManager.readStatus(this);

         if (state == PlaylistStatus.EXPANDED)
         {
            expandPlaylist();
         }
         else if (state == PlaylistStatus.SAVED)
         {
            loadPlaylist(86400000L);
         }
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem menuItem)
   {
      // keep records whether this method handled the item. Items left unhandled go to
      // ActivityHelper, then to the superclass.
      boolean keep = false;

      switch (menuItem.getItemId())
      {
         case R.id.stop:
         {
            keep = true;
            // Stop is sent as a service intent built from the action string the bound service
            // reports, so nothing happens until the service is bound.
            if (audioService != null)
            {
               Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(intent);
            }
            break;
         }
         case R.id.refresh:
         {
            keep = true;
            // The scroll position is saved before expanding, so updateListAdapter can return to it
            // after the new playlist arrives.
            saveListPosition();
            expandPlaylist();
            break;
         }
         case R.id.share:
         {
            keep = true;
            startActivity(createShareIntent());
            break;
         }
         // The shuffle cases leave keep false, so the item also reaches ActivityHelper and the
         // superclass after the mode is set.
         case R.id.shuffle_mode_on:
         {
            setShuffleMode(PlaylistMode.SHUFFLE, null);
            break;
         }
         case R.id.shuffle_mode_off:
         {
            setShuffleMode(PlaylistMode.SEQUENTIAL, null);
            break;
         }
         case R.id.repeat_mode_off:
         {
            // Repeat changes are handled only when a playlist exists; otherwise the item falls
            // through to the other handlers.
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.OFF, null);
               keep = true;
            }
            break;
         }
         case R.id.repeat_mode_single:
         {
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               keep = true;
            }
            break;
         }
         case R.id.repeat_mode_all:
         {
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               keep = true;
            }
            break;
         }
         case R.id.goto_current_track:
         {
            // The list jumps to the service's current track only when the service holds this same
            // playlist and has a current track; the list position is the playlist index minus
            // offset.
            if (playlist != null)
            {
               AudioService service = this.audioService;
               if ((service != null) && playlist.isSamePlaylist(service.getPlaylist()) && service.hasCurrentTrack())
               {
                  getListView().setSelection(service.getPlaylist().getCurrentIndex() - offset);
                  keep = true;
                  break;
               }
            }

            // This toast is shown only when this playlist has no current track in the service.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

            keep = true;
            break;
         }
      }

      // Evaluation stops at the first handler that returns true, so ActivityHelper is not called
      // for items already handled.
      keep = keep || ActivityHelper.handleOptionsItem(this, menuItem);

      return keep || (super.onOptionsItemSelected(menuItem));
   }

   @Override
   protected Dialog onCreateDialog(int id)
   {
      Dialog dialog = null;
      
      switch (id)
      {
         case BUSY_DIALOG_ID:
         {
            // Indeterminate spinner shown while track info is fetched; cancelling it goes to
            // TaskCancelDialogListener2, built with this activity.
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new TaskCancelDialogListener2(this));

            break;
         }

         case ABOUT_DIALOG_ID:
         {
            dialog = AboutDialogs.createAboutDialog(this);
            break;
         }
         case TRACK_INFO_DIALOG_ID:
         {
            // The inflated view is kept in trackInfoView so onPrepareDialog and
            // onSaveInstanceState can reach its fields and scroll view.
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            
            dialog =
               builder
                  .setTitle(R.string.track_info_dialog_title)
                  .setView(trackInfoView)
                  .setPositiveButton(android.R.string.ok, new AudioClickDismissListener(this))
                  .setOnCancelListener(new AudioDismissResetListener2(this))
                  .create();
                  
            break;
         }
         default:
         {
            // Ids not handled here go to the superclass, which may return null.
            dialog = super.onCreateDialog(id); 
            break;
         }
      }
         
      return dialog;
   }   

   @Override
   protected void onPrepareDialog(int id, Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);

      if (id == TRACK_INFO_DIALOG_ID)
      {
         // Fills the dialog from the trackInfo fields each time it is shown. Each optional section
         // (artist, album, year, stream status, description) has a heading, a divider line and a
         // text view, and all three are shown when the field is non-empty and hidden otherwise.
         if ((showingTrackInfo) && (trackInfoView != null))
         {
            TextView textView;

            textView = (TextView)trackInfoView.findViewById(R.id.title_text);
            
            if (textView != null)
            {
               // A null or empty title falls back to the track_has_no_title string, so the title
               // line is never left blank.
               if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
               {
                  textView.setText(trackInfoTitle);
               }
               else
               {
                  textView.setText(getString(R.string.track_has_no_title));
               }
            }

            // These three views are looked up again for each section below, reusing the same
            // locals.
            View heading = null;
            View line = null;
            
            heading = trackInfoView.findViewById(R.id.artist_heading);
            line = trackInfoView.findViewById(R.id.artist_line);
            textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
               
            if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
            {
               if (heading != null)
               {
                  heading.setVisibility(View.VISIBLE);
               }

               if (line != null)
               {
                  line.setVisibility(View.VISIBLE);
               }

               if (textView != null)
               {
                  textView.setText(trackInfoArtist);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (heading != null)
               {
                  heading.setVisibility(View.GONE);
               }

               if (line != null)
               {
                  line.setVisibility(View.GONE);
               }

               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }
            
            heading = trackInfoView.findViewById(R.id.album_heading);
            line = trackInfoView.findViewById(R.id.album_line);
            textView = (TextView)trackInfoView.findViewById(R.id.album_text);
               
            if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
            {
               if (heading != null)
               {
                  heading.setVisibility(View.VISIBLE);
               }

               if (line != null)
               {
                  line.setVisibility(View.VISIBLE);
               }

               if (textView != null)
               {
                  textView.setText(trackInfoAlbum);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (heading != null)
               {
                  heading.setVisibility(View.GONE);
               }

               if (line != null)
               {
                  line.setVisibility(View.GONE);
               }

               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }
            
            heading = trackInfoView.findViewById(R.id.year_heading);
            line = trackInfoView.findViewById(R.id.year_line);
            textView = (TextView)trackInfoView.findViewById(R.id.year_text);
               
            if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
            {
               if (heading != null)
               {
                  heading.setVisibility(View.VISIBLE);
               }

               if (line != null)
               {
                  line.setVisibility(View.VISIBLE);
               }

               if (textView != null)
               {
                  textView.setText(trackInfoYear);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (heading != null)
               {
                  heading.setVisibility(View.GONE);
               }

               if (line != null)
               {
                  line.setVisibility(View.GONE);
               }

               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }
            
            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
            line = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
               
            if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
            {
               if (heading != null)
               {
                  heading.setVisibility(View.VISIBLE);
               }

               if (line != null)
               {
                  line.setVisibility(View.VISIBLE);
               }

               if (textView != null)
               {
                  textView.setText(trackInfoShoutcast);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (heading != null)
               {
                  heading.setVisibility(View.GONE);
               }

               if (line != null)
               {
                  line.setVisibility(View.GONE);
               }

               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }
            
            heading = trackInfoView.findViewById(R.id.description_heading);
            line = trackInfoView.findViewById(R.id.description_line);
            textView = (TextView)trackInfoView.findViewById(R.id.description_text);
               
            if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
            {
               if (heading != null)
               {
                  heading.setVisibility(View.VISIBLE);
               }

               if (line != null)
               {
                  line.setVisibility(View.VISIBLE);
               }

               if (textView != null)
               {
                  textView.setText(trackInfoDescription);
                  textView.setVisibility(View.VISIBLE);

                  // Only the description section posts work to the scroll view; View.post runs it
                  // on the UI thread after the current pass, when the filled text has been laid
                  // out.
                  final ScrollView scrollView =
                     (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                  if (scrollView != null)
                  {
                     scrollView.post(new ScrollViewRunnable2(this, scrollView));
                  }
               }
            }
            else
            {
               if (heading != null)
               {
                  heading.setVisibility(View.GONE);
               }

               if (line != null)
               {
                  line.setVisibility(View.GONE);
               }

               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }
         }
      }
      else if (id == BUSY_DIALOG_ID)
      {
         // The busy dialog starts the lookup for gettingTrackItem. There are three paths: live
         // streams fetch stream metadata, assets read a file descriptor, and anything else reads
         // from its uri. A null item posts the error runnable.
         final AudioItem item = gettingTrackItem;

         if (item != null)
         {
            if (item.getType().isLiveStream())
            {
               // Metadata is fetched only when the uri differs from lastHtmlContent. Otherwise
               // empty metadata is posted at once, and postMetadata then shows just the item's own
               // title.
               if (this.isNewHtml(item.getUri()))
               {
                  this.gettingTrackItem = item;

                  // The callback carries this activity and the item, so the finished task can post
                  // its result back here.
                  final PlaybackCallback callback = new PlaybackCallback(this, item);
                  MetadataFetchTask task = new MetadataFetchTask(callback);
                  trackInfoTask = task;
                  task.execute(item.getUri());
               }
               else
               {
                  postTrackInfo(item, StreamMetadata.empty());
               }
            }
            else
            {
               this.gettingTrackItem = item;
               final TrackInfoCallback10 callback = new TrackInfoCallback10(this, item);
                  
               if (item.isAsset())
               {
                  AssetInfoTask task = new AssetInfoTask(callback);
                  trackInfoTask = task;

                  AssetFileDescriptor afd = null;

                  // Asset paths are relative to the playlist folder, falling back to the built-in
                  // folder when there is no playlist. For example, uri "a.mp3" opens
                  // "Audio83634/playlist_513012_530702_83634/a.mp3"; an empty folder leaves the
                  // uri as it is.
                  try
                  {
                     String assetFile = item.getUri();
                     String assetFolder = (playlist != null) ? playlist.getFolder() : "Audio83634/playlist_513012_530702_83634";

                     if ((assetFolder != null) && !assetFolder.equals(""))
                     {
                        assetFile = assetFolder + "/" + assetFile;
                     }

                     afd = getAssets().openFd(assetFile);
                     task.execute(afd);
                  }
                  catch (IOException e)
                  {
                     // If the asset cannot be opened, the lookup state is cleared and
                     // ShowTrackDialogRunnable is posted with the item, so the flow continues
                     // without an async task.
                     e.printStackTrace();
                     trackInfoTask = null;
                     this.gettingTrackItem = null;

                     if (this.handler != null)
                     {
                        this.handler.post(new ShowTrackDialogRunnable(this, item));
                     }
                  }
               }
               else
               {
                  // Items that are neither live streams nor assets are read from their uri.
                  StreamInfoTask task = new StreamInfoTask(callback);
                  trackInfoTask = task;
                  task.execute(item.getUri());
               }
            }
         }
         else
         {
            // With no item to look up, an error runnable is posted instead of starting a task.
            if (handler != null)
            {
               handler.post(new TrackInfoErrorRunnable10(this));
            }
         }
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);

      // When sharing is on, the share item gets an action provider with its own history file and
      // the current share intent; otherwise the item is removed from the menu.
      if (shareMenuEnabled)
      {
         MenuItem shareItem = menu.findItem(R.id.share);
         
         if (shareItem != null)
         {
            ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
            
            if (provider != null)
            {
               provider.setShareHistoryFileName("share_history.xml");
               provider.setShareIntent(createShareIntent());
            }
         }
      }
      else
      {
         menu.removeItem(R.id.share);
      }

      // The default menu is inflated after the audio menu, so its items follow the audio items.
      inflater.inflate(R.menu.default_options_menu, menu);

      // The refresh item is kept only for playlists that need it; its reference lets showProgress
      // and hideProgress swap in a spinner. A spinner requested earlier is shown now that the item
      // exists.
      if (needRefreshAction)
      {
         refreshMenuItem = menu.findItem(R.id.refresh);

         if (progressPending)
         {
            showProgress();
         }
      }
      else
      {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean keep;
		int id = item.getItemId();

		// Item id -1 goes straight to the superclass. Any other id is the list position set in
		// onCreateContextMenu, and adding offset turns it into a playlist index.
		if (id != -1)
		{
			AudioItem audioItem;
			int index = offset + id;

			switch (item.getGroupId())
			{
				case CONTEXT_MENU_SET_RINGTONE:
				{
					// Each ringtone-type item is acted on only while its flag is still enabled,
					// matching the checks used when the menu was built.
					if (ringtoneEnabled)
					{
						setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case CONTEXT_MENU_SET_NOTIFICATION:
				{
					if (notificationEnabled)
					{
						setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case CONTEXT_MENU_SET_ALARM:
				{
					if (alarmEnabled)
					{
						setRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				case CONTEXT_SHARE:
				{
					if (shareEnabled)
					{
						// Builds the same text/plain share as createShareIntent, but for the
						// pressed item. It falls back to the app title when the label is empty and
						// shows a toast when the item or the playlist is missing.
						Intent intent = null;

						if (playlist != null)
						{
							AudioItem playlistItem = playlist.getItem(index); 
	
							if (playlistItem != null)
							{
								String textToShare = buildTrackLabel(playlistItem);
	
								if (textToShare.length() == 0)
								{
									String appname = ActivityHelper.getAppTitle(this, themeStyle);
									textToShare = getString(R.string.listening_to, appname);
								}
	
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, textToShare);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
		
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					break;
				}
				case CONTEXT_TRACK_INFO:
				{
					if (playlist != null)
					{
						audioItem = playlist.getItem(index);
	
						if (audioItem != null)
						{
							audioItem.getType().isLiveStream();
							gettingTrackItem = audioItem;
							showDialog(BUSY_DIALOG_ID);
						}
					}
					break;
				}
				case CONTEXT_DOWNLOAD_AUTOPLAY:
				{
					// Downloads are only queued for cacheable items that are not live streams. A
					// bound cache service is called directly and the break leaves the switch;
					// otherwise the cache service is started with a DOWNLOAD intent that carries
					// the uri and the autoplay flag.
					if (playlist != null)
					{
						audioItem = playlist.getItem(index);

						if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getType().isLiveStream())
						{
							if (cacheService != null)
							{
								cacheService.queueDownload(audioItem.getUri(), false, true);
								break;
							}

							Intent svc =
								new Intent(
									"com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);

							svc.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
							svc.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);

							startService(svc);
						}
					}
					break;
				}
				case CONTEXT_DOWNLOAD_NO_AUTOPLAY:
				{
					if (playlist != null)
					{
						audioItem = playlist.getItem(index);

						if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getType().isLiveStream())
						{
							if (cacheService != null)
							{
								cacheService.queueDownload(audioItem.getUri(), false, false);
								break;
							}

							Intent svc =
								new Intent(
									"com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);

							svc.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
							svc.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);

							startService(svc);
						}
					}
					break;
				}
				case 13:
				{
					// This branch cancels the item's download through the bound cache service and
					// does nothing when that service is not bound.
					if ((playlist != null) && (cacheService != null))
					{
						audioItem = playlist.getItem(index);

						if (audioItem != null)
						{
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				}
				// Both play groups start the item through playTrack in the same way.
				case CONTEXT_MENU_PLAY:
				{
					this.playTrack(index);
					break;
				}
				case CONTEXT_MENU_PLAY_NOW:
				{
					this.playTrack(index);
					break;
				}
				case CONTEXT_MENU_PAUSE:
				{
					// Pause and stop act only when the pressed item is the current track of the
					// same playlist the service holds; auto-resume is turned off before the intent
					// is sent.
					if ((audioService != null) && (playlist != null)
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
					{
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				}
				case CONTEXT_MENU_STOP:
				{
					if ((audioService != null) && (playlist != null)
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
					{
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				}
				case CONTEXT_MENU_REWIND:
				{
					if ((audioService != null) && (playlist != null))
					{
						boolean changed;

						// Rewinding the current track seeks the service to 0. For the current
						// track and for any other track, a bound cache service also gets size 0
						// recorded for the item's uri. The list is refreshed only if something
						// changed.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						{
							audioService.preparePlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);

							if (cacheService != null)
							{
								cacheService.setSize(playlist.getItemUri(index), 0);
							}

							changed = true;
						}
						else if (cacheService != null)
						{
							cacheService.setSize(playlist.getItemUri(index), 0);
							changed = true;
						}
						else
						{
							changed = false;
						}

						if (changed)
						{
							BaseAdapter adapter = (BaseAdapter)this.getListAdapter();

							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				case CONTEXT_MENU_DELETE:
				{
					if (playlist != null)
					{
						// Deletion calls the bound cache service directly, or starts that service
						// with a DELETE intent for the uri when it is not bound.
						audioItem = playlist.getItem(index);

						if (audioItem != null)
						{
							if (cacheService != null)
							{
								cacheService.deleteAudio(audioItem.getUri());
								break;
							}

							Intent svc =
								new Intent(
									"com.draralio.king.james.bible.free.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);

							svc.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());

							startService(svc);
						}
					}
					break;
				}
				default:
				{
					// Unknown groups return the superclass result directly and skip the keep =
					// true below.
					return super.onContextItemSelected(item);
				}
			}

			keep = true;
		}
		else
		{
			keep = super.onContextItemSelected(item);
		}

		return keep;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// menuInfo is cast to AdapterContextMenuInfo because this menu is registered only on the
		// list view in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		AudioItem audioItem = null;
		int index = info.position + offset;

		// Items are added only for a valid playlist index. Each item's id is the list position,
		// which onContextItemSelected turns back into an index by adding offset.
		if ((playlist != null) && playlist.isValidIndex(index))
		{
			audioItem = playlist.getItem(index); 

			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(CONTEXT_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Ringtone needs both the flag and a phone radio, while notification and alarm sounds
			// need only their flags.
			if (ringtoneEnabled && hasTelephony())
			{
				menu.add(CONTEXT_MENU_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled)
			{
				menu.add(CONTEXT_MENU_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled)
			{
				menu.add(CONTEXT_MENU_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled)
			{
				menu.add(CONTEXT_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id)
	{
		int index = offset + position;

		// Negative indexes are ignored, but the superclass still receives the click.
		if (index >= 0)
		{
			this.playTrack(index);
		}

		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Starts playback of one playlist index. It moves the local cursor, gives the playlist to the
	 * service, and sends a play intent with the index. If the service is not bound yet, it binds
	 * with the same intent; otherwise it refreshes the seek bar. Nothing is sent when the adapter
	 * has no item there or the service is null.
	 */
	void playTrack(int index)
	{
		if (this.playlist != null)
		{
			this.playlist.setCurrentIndex(index);
		}

		AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);

		if ((audioItem != null) && (audioService != null))
		{
			audioService.setPlaylist(playlist);
			audioService.preparePlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes setTrackTitle and updateSeekBar look it up
			// again and fetch the new now-playing text.
			this.trackTitle = null;

			if (serviceBound == false)
			{
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				this.updateSeekBar();
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		LifecycleHelper.onActivityStarted(this);
		ActivityHelper.applyTheme(getSupportActionBar(), this.themeStyle);
		// The stream type is re-read on each start, so a changed preference takes effect after
		// returning to the screen.
		this.playbackSource = PodcastPreferences.getStreamType(this);

		// Binds only when no bind is active or pending. bindRequested is set first and cleared in
		// onStop, which stops repeated starts from binding twice.
		if ((serviceBound == false) && (bindRequested == false))
		{
			bindRequested = true;
			Intent intent = new Intent(AUDIO_SERVICE_ACTION, null, this, AudioService.class);
			intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null; onStop unregisters
		// it and sets the field to null again, so each start/stop pair registers it once.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio83634$AudioServiceReceiver(this);

			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio83634$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.Audio83634.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83634.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83634.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83634.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83634.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio83634$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// The cache service is bound whenever cacheServiceBound is false at start.
		if (!cacheServiceBound)
		{
			bindService(new Intent(this, AudioCacheService.class), ringtoneServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver gets its activity through the player field instead of a constructor
			// argument.
			audioCacheServiceReceiver = new Audio83634$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.player = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}

		// Runs after the bind requests, so with no service connected yet this only disables the
		// seek bar; playback state is shown once the service is available.
		this.updateSeekBar();
	}

	/**
	 * Syncs the seek bar, time labels, title and play/pause buttons with the service. All of this
	 * happens only when the service holds this same playlist; otherwise the bar is disabled.
	 * Progress and max both use the service's getCurrentPosition and getDuration values.
	 */
	final void updateSeekBar()
	{
		this.seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null)
		{
			if ((audioService != null) && this.isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
		
				if (audioService.hasCurrentTrack())
				{
					int duration = audioService.getDuration();
					// Max is set before progress so the bar can take the full position value.
					seekBar.setMax(duration);
					
					if (this.trackTitle == null)
					{
						this.setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getCurrentPosition();

					// -1 from the service means no position is known, and is shown as "0:00" with
					// the bar at 0; -1 for the duration is handled the same way.
					if (position != -1)
					{
						seekBar.setProgress(position);
						this.setCurrentTime(TimeFormat.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						this.setCurrentTime("0:00");
					}

					duration = audioService.getDuration();

					if (duration != -1)
					{
						this.setTotalTime(TimeFormat.format(duration));
					}
					else
					{
						this.setTotalTime("0:00");
					}

					// While playing, progressRunnable is queued on the seek bar to run about one
					// second later.
					if (audioService.isPlaying())
					{
						this.seekBar.postDelayed(this.progressRunnable, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
		
				// A new change listener is attached on each sync, replacing the previous one.
				AudioSeekListener listener = new AudioSeekListener(this);
				seekBar.setOnSeekBarChangeListener(listener);
		
				this.updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	void resetSeekBar()
	{
		// The bar is looked up again if onStop cleared it, so resets also work after a restart.
		if (this.seekBar == null)
		{
			this.seekBar = (SeekBar)findViewById(R.id.seekbar);
		}

		if (this.seekBar != null)
		{
			this.seekBar.setProgress(0);
		}

		this.setCurrentTime("0:00");
	}

	void startTimeBlinking()
	{
		if (this.progressController != null)
		{
			this.progressController.start();
		}
	}

	void stopTimeBlinking()
	{
		// Stops only when the label view is known, and leaves the label visible whatever state the
		// ticker left it in.
		if ((this.progressController != null) && (this.timeCurrent != null))
		{
			this.progressController.stop();
			this.timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	// Small steps that the receivers, connections and info helpers call.
	static String formatTime(int time)
	{
		return TimeFormat.format(time);
	}

	static boolean access$3300()
	{
		return true;
	}

	static boolean access$4000()
	{
		return false;
	}

	static boolean access$4400()
	{
		return true;
	}

	static boolean access$4800()
	{
		return false;
	}

	/**
	 * Only clears the activity's pendingResume flag.
	 */
	static void savePlaylistNow(Audio83634 activity)
	{
		activity.pendingResume = false;
	}

	/**
	 * Only drops the activity's playlistLoader reference.
	 */
	static void stopProgressUpdates(Audio83634 activity)
	{
		activity.playlistLoader = null;
	}

	/**
	 * Only resets the saved scroll offset of the track-info dialog to 0.
	 */
	static void updateControls(Audio83634 activity)
	{
		activity.trackInfoScrollY = 0;
	}

	/**
	 * Only clears the item whose info is being fetched.
	 */
	static void clearTrackInfo(Audio83634 activity)
	{
		activity.gettingTrackItem = null;
	}

	/**
	 * Only drops the reference to the running info task.
	 */
	static void resetTrackInfo(Audio83634 activity)
	{
		activity.trackInfoTask = null;
	}

	/**
	 * Redraws both indicators from the modes stored in preferences.
	 */
	void updateModeIndicators()
	{
		this.updateShuffleIndicator(this.getPlaylistMode());
		this.updateRepeatIndicator(this.getRepeatMode());
	}

	/**
	 * True only for a non-empty uri whose cache file path, as reported by the bound cache service,
	 * exists on disk; with no bound service it is false.
	 */
	boolean isCachedLocally(String uri)
	{
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
			&& new File(cacheService.getFilePath(uri)).exists();
	}

	// Hands a freshly loaded playlist to the audio service, keeping the current track if it is still there.
	void updateServicePlaylist(Playlist loadedPlaylist)
	{
		if ((audioService != null) && (loadedPlaylist != null))
		{
			Playlist servicePlaylist = audioService.getPlaylist();

			// When the service already has a playlist, it is checked before being replaced. If the
			// service's playlist is not identical to this activity's playlist and is also not the
			// same playlist as the loaded one, this method returns without touching the service.
			if (servicePlaylist != null)
			{
				Playlist.sync();

				if (!servicePlaylist.isIdenticalTo(playlist))
				{
					if (!servicePlaylist.isSamePlaylist(loadedPlaylist))
					{
						return;
					}

					// The service's current index is trusted only if the item at that index is
					// still the service's current item. Otherwise the current item is found in the
					// loaded playlist, first with indexOf and then by uri. An item not found gives
					// -1, which is not applied.
					int index = servicePlaylist.getCurrentIndex();

					if ((index == -1) || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem current = audioService.getCurrentItem();

						if (current != null)
						{
							index = loadedPlaylist.indexOf(current);

							if (index == -1)
							{
								index = loadedPlaylist.indexOfUri(current.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}

					if (loadedPlaylist.isValidIndex(index))
					{
						loadedPlaylist.setCurrentIndex(index);
					}
				}

				// The player state is copied even when the index steps were skipped, so the loaded
				// playlist takes over the service's playing, paused or stopped state.
				loadedPlaylist.setPlayerState(audioService.getPlayerState());
			}

			audioService.setPlaylist(loadedPlaylist);
			audioService.preparePlaylist();
		}
	}

	/**
	 * Builds "title (artist, album, year)" and leaves out empty parts and the parentheses when all
	 * three are empty; a public uri is added after a space. For example, title "Psalm 1", artist
	 * "A" and year "1611" give "Psalm 1 (A, 1611)". Without a title the uri alone is used, or "".
	 * The result is always placed inside the listening_to string, so it is never empty.
	 */
	private String buildTrackLabel(AudioItem audioItem)
	{
		String trackTextToShare = "";

		if (audioItem != null)
		{
			trackTextToShare = audioItem.getTitle();

			if ((trackTextToShare != null) && (trackTextToShare.length() > 0))
			{
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean haveArtist = (artist != null) && (artist.length() > 0);
				boolean haveAlbum = (album != null) && (album.length() > 0);
				boolean haveYear = (year != null) && (year.length() > 0);

				// The three nested branches put a ", " only between parts that are present, so no
				// separator leads or trails.
				if (haveArtist || haveAlbum || haveYear)
				{
					trackTextToShare += " (";

					if (haveArtist)
					{
						trackTextToShare += artist;

						if (haveAlbum)
						{
							trackTextToShare += ", " + album;
						}

						if (haveYear)
						{
							trackTextToShare += ", " + year;
						}
					}
					else if (haveAlbum)
					{
						trackTextToShare += album;

						if (haveYear)
						{
							trackTextToShare += ", " + year;
						}
					}
					else if (haveYear)
					{
						trackTextToShare += year;
					}

					trackTextToShare += ")";
				}

				// For items where hasPublicUri() is true, the uri is appended after a space.
				if (audioItem.hasPublicUri())
				{
					if (trackTextToShare.length() > 0)
					{
						trackTextToShare += " ";
					}

					trackTextToShare += audioItem.getUri();
				}
			}
			else
			{
				String uri = audioItem.getUri();

				if ((uri == null) || (uri.length() <= 0))
				{
					trackTextToShare = "";
				}
				else
				{
					trackTextToShare = audioItem.getUri();
				}
			}
		}

		return getString(R.string.listening_to, trackTextToShare);
	}

	/**
	 * Asks the manager service to expand the playlist. The playlist shell carries folder, source,
	 * modes and activity name but no tracks; it goes into the manager's static slot, and the
	 * resource array ids travel in the intent. The result comes back by broadcast, with the
	 * spinner shown meanwhile.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent(
			"com.draralio.king.james.bible.free.Audio83634.PlaylistManager.action.EXPAND",
			null,
			getApplicationContext(),
			Audio83634_PlaylistManager.class);

		Playlist expandedPlaylist = 
			new PlaylistExpander(this)
				.setFolder("Audio83634/playlist_513012_530702_83634")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(this.getPlaylistMode())
				.setRepeatMode(this.getRepeatMode())
				.setActivityClassName(this.getClass().getName())
				.build();

		if (expandedPlaylist != null)
		{
			// The shell is stored before the service is started, so it is in place when the EXPAND
			// action runs.
			Audio83634_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83634_track_files);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83634_track_titles);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83634_track_descriptions);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83634_track_types);	
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			// Asks the manager to save the playlist to PLAYLIST_FILENAME once expanded, so a later
			// load can read it from the file.
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			this.showProgress();
		}
		else
		{
			// If no shell could be built, the list is refreshed with the current playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView list = getListView();
			this.updateListAdapter(list);
		}
	}

	/**
	 * The time and title views are found lazily and cached; each setter does nothing when its view
	 * is missing from the layout.
	 */
	private void setTotalTime(String totalTime)
	{
		if (this.timeTotal == null)
		{
			this.timeTotal = (TextView)findViewById(R.id.time_total);
		}

		if (this.timeTotal != null)
		{
			this.timeTotal.setText(totalTime);
		}
	}

	final void setCurrentTime(String currentTime)
	{
		if (this.timeCurrent == null)
		{
			this.timeCurrent = (TextView)findViewById(R.id.time_current);
		}

		if (this.timeCurrent != null)
		{
			this.timeCurrent.setText(currentTime);
		}
	}

	final void setTrackTitle(String title)
	{
		// The text is stored before the view lookup, so it is kept for onSaveInstanceState even
		// when no title view exists.
		this.statusText = title;

		if (this.trackTitle == null)
		{
			this.trackTitle = (TextView)findViewById(R.id.track_title);
		}

		if (this.trackTitle != null)
		{
			this.trackTitle.setText(title);
		}
	}

	/**
	 * Swaps the refresh item for an indeterminate progress view. If the menu is not built yet,
	 * progressPending is set so onCreateOptionsMenu shows the spinner later; the flag is also
	 * saved across recreation.
	 */
	private void showProgress()
	{
		if (this.refreshMenuItem != null)
		{
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		}
		else
		{
			this.progressPending = true;
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names for the error toasts, and throws
	 * IllegalArgumentException for any other value.
	 */
	private String typeName(int ringtoneType)
	{
		String typeName = "";

		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_ALARM:
			{
				typeName = getString(R.string.alarm_sound);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION:
			{
				typeName = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_RINGTONE:
			{
				typeName = getString(R.string.ringtone);
				break;
			}
			default:
			{
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
			}
		}

		return typeName;
	}

	/**
	 * True unless a TelephonyManager is present and reports PHONE_TYPE_NONE; a missing manager
	 * counts as having telephony.
	 */
	private boolean hasTelephony()
	{
		boolean has = true;
		TelephonyManager service = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

		if (service != null)
		{
			has = service.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}

		return has;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The list scroll state is restored once and then cleared, so later resumes without a new
		// save do not apply it again.
		if (this.listState != null)
		{
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}

		LifecycleHelper.onActivityResumed(this);
	}

	@Override
   public void onBackPressed()
   {
      LifecycleHelper.checkActivity(this);
      super.onBackPressed();
   }

	@Override
   protected void onStop()
   {
      super.onStop();

      // Saves a manager-backed playlist on each stop, unless the manager is already saving or
      // expanding.
      if (this.playlistExpandable)
      {
         if (!Audio83634_PlaylistManager.isSavingOrExpanding(this))
         {
            this.savePlaylist();
         }
      }

      if (loadTask != null)
      {
         loadTask.cancel(true);
         loadTask = null;
      }

      // Unbinding resets both bind flags, so the next onStart binds again.
      if (serviceBound)
      {
         unbindService(serviceConnection);
         serviceBound = false;
         bindRequested = false;
      }

      if (this.audioServiceReceiver != null)
      {
         unregisterReceiver(this.audioServiceReceiver);
         this.audioServiceReceiver = null;
      }

      if (this.ringtoneReceiver != null)
      {
         unregisterReceiver(this.ringtoneReceiver);
         this.ringtoneReceiver = null;
      }

      if (this.playlistManagerReceiver != null)
      {
         unregisterReceiver(this.playlistManagerReceiver);
         this.playlistManagerReceiver = null;
      }
      if (cacheServiceBound)
      {
         unbindService(ringtoneServiceConnection);
         cacheServiceBound = false;
      }
      if (audioCacheServiceReceiver != null)
      {
         unregisterReceiver(audioCacheServiceReceiver);
         audioCacheServiceReceiver = null;
      }

      // The cached title and seek bar views are cleared so the next start looks them up again;
      // hideProgress removes any spinner and pending request.
      this.trackTitle = null;
      this.seekBar = null;
      this.hideProgress();
      LifecycleHelper.onActivityStopped(this);
   }

	/**
	 * Hands this playlist to the manager through its static slot and starts the SAVE action for
	 * PLAYLIST_FILENAME. The slot is set before the service is started, so the playlist is there
	 * when SAVE runs.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83634.PlaylistManager.action.SAVE",
			null,
			this,
			Audio83634_PlaylistManager.class);

		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio83634_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	final void hideProgress()
	{
		if (this.refreshMenuItem != null)
		{
			// Removing the action view brings back the plain refresh icon; the pending flag is
			// cleared either way.
			this.refreshMenuItem.setActionView(null);
		}

		this.progressPending = false;
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onActivityPaused(this);
		super.onPause();
		this.saveListPosition();
		// Reset on every pause; onRetainNonConfigurationInstance sets it again when the activity
		// is being kept across a configuration change.
		retainingInstance = false;
	}

	/**
	 * Stores the first visible row and its top pixel offset in this activity's private
	 * preferences, for updateListAdapter to restore. With a playlist it also stores the player
	 * state name and the current index.
	 */
	private void saveListPosition()
	{
		ListView list = getListView();
		int index = list.getFirstVisiblePosition();
		View topView = list.getChildAt(0);
		int top = 0;

		if (topView != null)
		{
			// A row scrolled partly off screen has a negative top, and setSelectionFromTop later
			// restores that same offset.
			top = topView.getTop();
		}

		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();

		// Cancelling the lookup and clearing the item and service references stops late callbacks
		// from acting on this finished activity.
		if (this.trackInfoTask != null)
		{
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}

		this.gettingTrackItem = null;
		this.audioService = null;

		if (this.frostingView != null)
		{
			this.frostingView.setImageDrawable(null);
			this.frostingView.setBackgroundDrawable(null);
			this.frostingView = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		// The list state is saved both in the field and in the bundle. onRestoreInstanceState
		// reads it back into the field, and onResume applies it.
		this.listState = this.getListView().onSaveInstanceState();
		state.putParcelable("listState", this.listState);

		// The item being looked up is saved only when present; onCreate counts its presence as
		// busy.
		if (this.gettingTrackItem != null)
		{
			state.putParcelable("GettingTrackInfo", this.gettingTrackItem);
		}

		state.putString("LastBad7Html", this.lastHtmlContent);
		state.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

		// The dialog's scroll offset is read from the live view, and only while the dialog is
		// showing.
		if (this.showingTrackInfo && (this.trackInfoView != null))
		{
			View scrollViewView = this.trackInfoView.findViewById(R.id.scrollview);

			if (scrollViewView != null)
			{
				this.trackInfoScrollY = scrollViewView.getScrollY();
				state.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}

		state.putString("TrackInfoTitle", this.trackInfoTitle);
		state.putString("TrackInfoAlbum", this.trackInfoAlbum);
		state.putString("TrackInfoArtist", this.trackInfoArtist);
		state.putString("TrackInfoYear", this.trackInfoYear);
		state.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		state.putString("TrackInfoDescription", this.trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", this.progressPending);
		state.putBoolean("NeedRefreshAction", this.needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		// Every key written here is read back in onCreate under the same name.
		state.putString("StatusText", this.statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		this.listState = state.getParcelable("listState");
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void updateShuffleIndicator(PlaylistMode playlistMode)
	{
		ImageView shuffleIndicator = (ImageView)this.findViewById(R.id.indicator_shuffle);

		if (shuffleIndicator != null)
		{
			// Any mode other than SHUFFLE shows the shuffle-off icon.
			switch (playlistMode)
			{
				case SEQUENTIAL:
				{
					shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				}
				case SHUFFLE:
				{
					shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				}
				default:
				{
					shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				}
			}
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode)
	{
		ImageView repeatIndicator = (ImageView)this.findViewById(R.id.indicator_repeat);

		if (repeatIndicator != null)
		{
			// Each repeat mode picks its own icon, and an unknown mode shows repeat-off.
			switch (repeatMode)
			{
				case OFF:
				{
					repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				}
				case ONE_TRACK:
				{
					repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				}
				case ALL_TRACKS:
				{
					repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				}
				default:
				{
					repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				}
			}
		}
	}

	void updatePlayPauseButtons(boolean isPlaying)
	{
		// The pause button is shown only when the service is playing this activity's own playlist;
		// playback of another playlist shows the play button here.
		isPlaying = isPlaying && this.isPlayingPlaylist();

		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null)
		{
			if (isPlaying)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null)
		{
			if (isPlaying)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * True only when the service is bound, this activity has a playlist, and the service holds the
	 * same playlist.
	 */
	final boolean isPlayingPlaylist()
	{
		return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * The mode stored in preferences, default OFF, wins. The fallback chain (playlist, then
	 * service, then OFF) runs only when no preferences object is returned. A stored name that
	 * matches no constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;
		SharedPreferences prefs = this.getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);

		if (prefs != null)
		{
			String repeatModeString = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatModeString);
		}

		if (repeatMode == null)
		{
			if (this.playlist != null)
			{
				repeatMode = this.playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				repeatMode = audioService.getRepeatMode();
			}
			else
			{
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * Same order as getRepeatMode: preferences first (default SEQUENTIAL), then playlist, service,
	 * SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode playlistMode = null;
		SharedPreferences prefs = this.getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);

		if (prefs != null)
		{
			String playlistModeString = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
			playlistMode = PlaylistMode.valueOf(playlistModeString);
		}

		if (playlistMode == null)
		{
			if (this.playlist != null)
			{
				playlistMode = this.playlist.getPlaylistMode();
			}
			else if (this.audioService != null)
			{
				playlistMode = audioService.getPlaylistMode();
			}
			else
			{
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	/**
	 * Applies the mode to the service and the playlist, updates the indicator and stores the mode
	 * name in preferences, so getRepeatMode returns it from then on. The toast appears only for a
	 * non-empty message.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}

		this.updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = this.getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if ((toastMessage != null) && (toastMessage.length() > 0))
		{
			this.showToast(toastMessage);
		}
	}

	/**
	 * Sets the mode on the local playlist and on the service's playlist, reshuffling where needed,
	 * then updates the indicator and stores the mode in preferences.
	 */
	private void setShuffleMode(PlaylistMode playlistMode, String toastMessage)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(playlistMode);

			// Turning shuffle on calls shuffle() on the playlist as well as setting the mode.
			if (playlistMode == PlaylistMode.SHUFFLE)
			{
				playlist.shuffle();
			}
		}

		Playlist svc = null;

		if (audioService != null)
		{
			svc = audioService.getPlaylist();
		}

		if (svc != null)
		{
			svc.setPlaylistMode(playlistMode);

			// The service's playlist is reshuffled only when there is no local playlist or the two
			// hold different tracks; if it holds the same tracks as the local playlist, it is not
			// reshuffled here.
			if (playlistMode == PlaylistMode.SHUFFLE)
			{
				if (playlist == null)
				{
					svc.shuffle();
				}
				else if (!svc.hasSameTracks(playlist))
				{
					svc.shuffle();
				}
			}
		}

		this.updateShuffleIndicator(playlistMode);
		SharedPreferences prefs = this.getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		if ((toastMessage != null) && (toastMessage.length() > 0))
		{
			this.showToast(toastMessage);
		}
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();

			if (id == R.id.play)
			{
				// The service is given this playlist before the play intent, so the index refers
				// to this playlist.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.preparePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Plays the playlist's getCurrentIndex() index, or 0 when there is no playlist.
					intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				// Skipping goes to the service only when it holds this playlist. Otherwise just
				// the local cursor moves and the list is redrawn, and with no playlist a toast is
				// shown.
				if (this.isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();

					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (this.isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();

					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// The indicator toggles between SEQUENTIAL and SHUFFLE; any mode other than
				// SEQUENTIAL turns shuffle off.
				PlaylistMode shuffleMode = this.getPlaylistMode();

				if (shuffleMode == PlaylistMode.SEQUENTIAL)
				{
					this.setShuffleMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					this.setShuffleMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				RepeatMode repeatMode = this.getRepeatMode();

				// Each tap moves repeat one step through OFF, ONE_TRACK, ALL_TRACKS and back to
				// OFF, with a toast naming the new mode.
				switch (repeatMode)
				{
					case OFF:
					{
						this.setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK:
					{
						this.setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS:
					{
						this.setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
				}
			}
		}
	}

	private void showToast(String message)
	{
		if ((message != null) && (message.length() > 0))
		{
			// One Toast is created lazily and reused, with its text replaced, so repeated taps
			// update the same toast.
			if (this.toast == null)
			{
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (this.toast != null)
			{
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	/**
	 * Builds a text/plain share. With a current track in the service, it shares the now-playing
	 * text (unless it equals the no_track string) plus a public uri. Otherwise it shares the label
	 * of the playlist's current item, and when the text is still empty it shares the app title.
	 */
	private Intent createShareIntent()
	{
		String textToShare = "";

		if ((audioService != null) && (audioService.hasCurrentTrack()))
		{
			String track = audioService.getNowPlayingText();

			if ((track != null) && (track.length() > 0))
			{
				String noTrack = Audio83634.this.getString(R.string.no_track);

				// A now-playing text equal to the no_track string is not shared; the uri or the
				// app-title fallback is used instead.
				if (!track.equals(noTrack))
				{
					textToShare = Audio83634.this.getString(R.string.listening_to, track);
				}
			}

			AudioItem audioItem = audioService.getCurrentItem();

			if ((audioItem != null) && (audioItem.hasPublicUri()))
			{
				if (textToShare.length() > 0)
				{
					textToShare += " ";
				}

				textToShare += audioItem.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
		{
			textToShare = buildTrackLabel(playlist.getCurrentItem());
		}

		if (textToShare.length() == 0)
		{
			String appname = ActivityHelper.getAppTitle(Audio83634.this, themeStyle);
			textToShare = Audio83634.this.getString(R.string.listening_to, appname);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, textToShare);

		return intent;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Ticks the submenu entries that match the stored modes each time the menu is shown;
		// SEQUENTIAL ticks shuffle-off and any other mode ticks shuffle-on.
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);

		if (shuffleModeItem != null)
		{
			SubMenu subMenu = shuffleModeItem.getSubMenu();

			if (subMenu != null)
			{
				PlaylistMode playlistMode = this.getPlaylistMode();
				int id = R.id.shuffle_mode_on;

				if (playlistMode == PlaylistMode.SEQUENTIAL)
				{
					id = R.id.shuffle_mode_off;
				}

				MenuItem selected = subMenu.findItem(id);

				if (selected != null)
				{
					selected.setChecked(true);
				}
			}
		}

		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);

		if (repeatModeItem != null)
		{
			SubMenu subMenu = repeatModeItem.getSubMenu();

			if (subMenu != null)
			{
				RepeatMode repeatMode = this.getRepeatMode();
				int id;

				switch (repeatMode)
				{
					case OFF:
					{
						id = R.id.repeat_mode_off;
						break;
					}
					case ONE_TRACK:
					{
						id = R.id.repeat_mode_single;
						break;
					}
					case ALL_TRACKS:
					{
						id = R.id.repeat_mode_all;
						break;
					}
					default:
					{
						id = R.id.repeat_mode_off;
						break;
					}
				}

				MenuItem selected = subMenu.findItem(id);

				if (selected != null)
				{
					selected.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist and a valid item exist, and
	 * the item is not a live stream. It then starts SetRingtoneService with the item, folder and
	 * type, and shows a toast for each failed check. Without telephony, notification and alarm
	 * sounds still go ahead but a ringtone is refused.
	 */
	private void setRingtone(int trackIndex, int ringtoneType)
	{
		boolean sdCardExists = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

		if (sdCardExists)
		{
			AudioItem item = null;

			if (playlist != null)
			{
				if (playlist.isValidIndex(trackIndex))
				{
					item = playlist.getItem(trackIndex); 
				}

				if (item != null)
				{
					if (item.getType().isLiveStream())
					{
						String errorMessage = getString(R.string.unable_to_set_live_stream, typeName(ringtoneType));
						Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
					}
					else if (hasTelephony() == false)
					{
						if (ringtoneType == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							Intent ss = new Intent(this, SetRingtoneService.class);
							ss.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
							ss.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							ss.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(ss);
						}
					}
					else
					{
						Intent ss = new Intent(this, SetRingtoneService.class);
						ss.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
						ss.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ss.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(ss);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			String errorMessage = getString(R.string.unable_to_set_no_external_storage, typeName(ringtoneType));
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load PLAYLIST_FILENAME and passes the maximum file age in milliseconds;
	 * 0L is passed when a saved file should not be used. The outcome comes back by broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83634.PlaylistManager.action.LOAD",
			null,
			this,
			Audio83634_PlaylistManager.class);

		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Fills the info-dialog fields for a live stream. Empty or missing metadata gives just the
	 * item title and an empty stream-status section. Otherwise the song title goes two line breaks
	 * below the item title, and the status, listener counts and bitrate are joined on separate
	 * lines.
	 */
	void postMetadata(AudioItem audioItem, StreamMetadata metadata)
	{
		if ((metadata == null) || (metadata == StreamMetadata.empty()))
		{
			this.trackInfoTitle = audioItem.getTitle();
			this.trackInfoShoutcast = "";
		}
		else
		{
			String lineSeparator = System.getProperty("line.separator");

			if (metadata.getSongTitle().length() > 0)
			{
				this.trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else
			{
				this.trackInfoTitle = audioItem.getTitle();
			}

			String currentStatus;

			// A non-zero getStatus() selects the online label, zero the offline one.
			if (metadata.getStatus() != 0)
			{
				currentStatus = getString(R.string.metadata_status_online);
			}
			else
			{
				currentStatus = getString(R.string.metadata_status_offline);
			}

			this.trackInfoShoutcast =
				currentStatus +
					lineSeparator +
					getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) +
					lineSeparator +
					getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) +
					lineSeparator +
					getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) +
					lineSeparator +
					getString(R.string.metadata_bitrate, metadata.getBitrate());

		}

		// Artist, album and year are cleared for streams, so those sections are hidden, while the
		// description comes from the item.
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Clears the lookup state first, then posts PlayTrackRunnable4 with the item and metadata to
	 * the handler, so the result is handled on the handler's thread whichever thread calls this.
	 */
	void postTrackInfo(final AudioItem audioItem, final StreamMetadata metadata)
	{
		this.trackInfoTask = null;
		this.gettingTrackItem = null;

		if (this.handler != null)
		{
			this.handler.post(new PlayTrackRunnable4(this, audioItem, metadata));
		}
	}

	/**
	 * Creates the PlaylistAdapter on first use and later only swaps its playlist, then scrolls to
	 * the saved row and offset (default row 0, offset 0).
	 */
	void updateListAdapter(ListView list)
	{
		if (list != null)
		{
			if (this.getListAdapter() == null)
			{
				this.setListAdapter(
					new PlaylistAdapter(
						this,
						playlist,
						R.layout.audio_list_row_audio83634));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();

				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

			if (prefs != null)
			{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				ListView listView = getListView();
				listView.setSelectionFromTop(index, top);
			}

			// A pending resume starts track 0 when the service is stopped, or paused on a
			// different playlist; a pause on this same playlist is left alone. The flag is cleared
			// whenever the service and playlist are present.
			if (this.pendingResume && (playlist != null) && (audioService != null))
			{
				boolean restoringSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

				if (audioService.isStopped() || (audioService.isPaused() && !restoringSamePlaylist))
				{
					this.playTrack(0);
				}

				this.pendingResume = false;
			}
		}
	}

	/**
	 * True only for a non-null string that differs from lastHtmlContent; null input gives false,
	 * so no fetch is started for a live stream without a uri.
	 */
	boolean isNewHtml(final String html)
	{
		boolean isNew = false;

		if ((html != null) && !html.equals(this.lastHtmlContent))
		{
			isNew = true;
		}

		return isNew;
	}
}
