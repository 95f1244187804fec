/*
 * The activity binds to AudioService and AudioCacheService in onStart and unbinds in onStop,
 * registering four broadcast receivers for the same span. It builds the playlist straight from
 * resource arrays, or, when the arrays must be expanded, gets it through
 * Audio83615_PlaylistManager, which reports back by broadcast. Playback commands are intents built
 * from the bound service's action strings. Track info takes two dialogs: the progress dialog (3)
 * starts a metadata task in onPrepareDialog, and the task's callback fills the trackInfo fields
 * and shows the info dialog (2). Shuffle and repeat modes live in a shared preferences file; the
 * nested classes are callbacks that write back into this activity.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.IBinder;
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

import java.io.IOException;

/**
 * Lists the audio tracks of a playlist and controls their playback
 * through {@link AudioService}.
 */
public class Audio83615 extends SherlockListActivity
implements View.OnClickListener {

	//
	// Attributes
	//

	private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();

	/**
	 * Created and registered in onStart for the playlist manager's loaded, not-loaded, saved,
	 * expanded and error broadcasts; onStop unregisters it and sets it to null, so the next start
	 * registers a fresh one.
	 */
	private Audio83615$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Registered in onStart for the cache service's status, downloaded and deleted broadcasts.
	 * Unlike the other receivers, it gets this activity through its audio field rather than its
	 * constructor.
	 */
	private Audio83615$AudioCacheServiceReceiver cacheServiceReceiver;
	
	// Reference to the View displayed in onCreateDialog for "track info"
	private View trackInfoView;
	
	/**
	 * Vertical scroll offset of the info dialog's text. It is saved while the dialog shows,
	 * restored after layout by ScrollToPositionTaskCopy, and reset to 0 by refreshTrackInfoView
	 * before a new track's info is shown.
	 */
	int trackInfoScrollY;
	/**
	 * Texts of the info dialog sections. They are saved and restored with the instance state, and
	 * onPrepareDialog hides each section whose text is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being fetched. It is set before dialog 3 shows and read by
	 * onPrepareDialog to start the fetch. It is cleared when a result, an error or a cancel
	 * arrives, and it is saved across rotation so the fetch starts again after recreation.
	 */
	AudioItem pendingItem;
	/**
	 * The running info fetch, kept so that cancelling the progress dialog and onDestroy can cancel
	 * it.
	 */
	TrackInfoTask metadataTask;
	
	/**
	 * Last stream url whose metadata fetch reported error -1 or -3. isDifferentHtml compares
	 * against it, so a stream with that url shows its info with empty metadata instead of fetching
	 * again.
	 */
	volatile String lastMetadataHtml;

	/**
	 * Result of Playlist.isExpandable for this screen's track arrays. When true, the playlist is
	 * loaded or expanded through Audio83615_PlaylistManager, saved in onStop and reloaded in
	 * onRestart, and the refresh action is offered.
	 */
	private boolean playlistExpandable;
	/**
	 * Set when track 0 should start once both the playlist and the bound service exist.
	 * refreshListView and the audio connection each start it and then clear the flag, so it fires
	 * once.
	 */
	boolean needsListRefresh;
	private boolean retainingConfig;
	/**
	 * List scroll state from the saved instance; onResume applies it once and then drops it so a
	 * later resume does not jump back.
	 */
	private Parcelable listState;
	/**
	 * The refresh item while the menu has one. It is null before the menu is created or when
	 * refresh is removed, and then progress requests are deferred through showProgress.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a progress request made before the menu existed; onCreateOptionsMenu honours it.
	 * It is saved across rotation so an expansion in progress still shows its spinner.
	 */
	private boolean showProgress;
	private boolean needRefreshAction;
	/**
	 * True while the info dialog is meant to be up. Its OK and cancel listeners clear it, and
	 * onPrepareDialog refills the view only while it is set.
	 */
	boolean showingTrackInfo;
	private int displayRotation;

	/**
	 * Added to a list row position to get the playlist index and subtracted going back to a row.
	 * Nothing assigns it, so it keeps its default of 0.
	 */
	private int listOffset;

	/**
	 * The playlist shown in the list. When the service holds the same playlist, the service's
	 * object replaces this one, so both then share state such as the current index.
	 */
	Playlist playlist;

	PlaylistLoader infoLoader;
	
	/**
	 * Nulled in onStop and looked up again by updateNowPlayingText. While it is null,
	 * ProgressUpdateTask5 stops reposting itself.
	 */
	SeekBar seekProgress;
	
	/**
	 * Found lazily by updatePlayerTextView. BlinkTask3 toggles its visibility while playback is
	 * paused.
	 */
	TextView currentTimeView;

	private TextView totalTimeView;

	/**
	 * Null means the title must be fetched again: updateNowPlayingText sets the service's
	 * now-playing text only when this is null, and playTrack and onStop clear it for that reason.
	 */
	private TextView trackTitleView;
	
	private ImageView backgroundView;
	
	// Buttons that are hidden or shown when the play state changes
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	// Save the current status text so we can restore it on rotation
	String playMusicText;

	/**
	 * True while bound to AudioCacheService; onStart binds only when it is false and onStop
	 * unbinds only when it is true.
	 */
	boolean serviceReady;
	
	/**
	 * The bound AudioService, set by AudioServiceConnection5. Its action strings and class build
	 * every playback intent here. It is null before the first bind and after onDestroy, so each
	 * use checks it.
	 */
	AudioService player;
	private Audio83615$AudioServiceReceiver audioServiceReceiver;
	
	/**
	 * When this is null, downloads and deletes go out as intents to AudioCacheService instead of
	 * direct calls, which starts the service if needed.
	 */
	AudioCacheService audioCacheService;
	
	private Audio83615$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * -1 means the theme index has not been read; onCreate reads it from preferences once, and
	 * onStart reapplies the colour each time.
	 */
	int themeId = -1;

	private StreamType playerMode = StreamType.STREAM;

	// Reused for every toast shown by showToast()
	private Toast toast = null;

	/**
	 * serviceBound is set by the connection callback. serviceBinding marks a bind already
	 * requested, so that onStart does not bind a second time before the connection reports.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;

	// These settings allow us to suppress various options in the
	// context menu and the options menu
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Phase of the paused-time blink: BlinkTask3 shows the time when this is true, hides it when
	 * false, and flips it on each run.
	 */
	boolean autoplayOnLoad = false;

	/**
	 * Created with the activity, so posted runnables run on the thread that created it; the
	 * metadata callbacks use it to post their dialog changes.
	 */
	private final Handler handler = new Handler();
	
	private ServiceConnection audioConnection = new AudioServiceConnection5(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection12(this);

	/**
	 * Runs BlinkTask3. onMediaPaused and the audio connection (for a paused service) start it, and
	 * updateActionBarUI stops it and leaves the time visible.
	 */
	ProgressTicker delayedAction
			= new ProgressTicker(
			   new BlinkTask3(this)
			   );
	
	//
	// Methods
	//

	static String updateTrackPositionText(int millis) {
		// Formats milliseconds for the time label; the seek bar listener and the progress task
		// share it so both labels agree.
		return TimeFormat.format(millis);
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

	@Override
	public void onClick(View v) {
		// A null view is ignored. Play first hands this playlist to the service and prepares it,
		// so the service plays what the list shows, starting at the playlist's current index (0
		// when there is none).
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (player != null) {
					player.setPlaylist(playlist);
					player.preparePlaylist();
					Intent i = new Intent(player.getPlayAction(),
							null, this, player.getClass());
					i.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					i.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE",
							0);
					this.startService(i);
				}
			}
			else if (id == R.id.pause) {
				if (player != null) {
					this.startService(new Intent(player.getPauseAction(),
							null, this, player.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (player != null) {
					this.startService(new Intent(player.getStopAction(),
							null, this, player.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// When the service is unbound or playing another playlist, prev and next only move
				// this playlist's current index and redraw the list, so the user can browse
				// without touching playback.
				if (this.isActive()) {
					this.startService(new Intent(player.getPreviousAction(),
							null, this, player.getClass()));
				}
				// Support paging around the current playlist, if you are
				// *not* currently playing it
				else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null) {
					    	adapter.notifyDataSetChanged();
					    }
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
					}
				}
			}
			else if (id == R.id.next) {
				if (this.isActive()) {
					this.startService(new Intent(player.getNextAction(),
							null, this, player.getClass()));
				}
				// Support paging around the current playlist, if you are
				// *not* currently playing it
				else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null) {
					    	adapter.notifyDataSetChanged();
					    }
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so a tap switches it back to
				// SEQUENTIAL; the toast confirms the new state.
				if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeat = this.getRepeatMode();

				// Cycle OFF -> one track -> all tracks -> OFF
				switch (repeat) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// An item id of -1 carries no row, so the superclass handles it.
		if (item.getItemId() == -1) {
			return super.onContextItemSelected(item);
		}
        // The item id holds the position of the row in the list
		int listRowIndex = item.getItemId() + listOffset;
		// The group id picks the action and the item id is the row's list position;
		// onCreateContextMenu adds groups 1, 2, 3, 4 and 6.
		switch (item.getGroupId()) {
		case 1:
			// Each set-as action runs only while its flag is set; setTrackAs then checks storage,
			// stream type and telephony before starting the ringtone service.
			if (ringtoneEnabled) {
				this.setTrackAs(listRowIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if (notificationEnabled) {
				this.setTrackAs(listRowIndex,
						RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if (alarmEnabled) {
				this.setTrackAs(listRowIndex, RingtoneManager.TYPE_ALARM);
			}
			break;
		case 4:
			// Shares the row's now-playing text as plain text. If that text is empty, the
			// listening-to string with the app title is used instead; a missing item or playlist
			// gives a toast and no intent.
			if (shareEnabled) {
				Intent intent = null;
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listRowIndex);
					if (audioItem != null) {
						String nowPlaying = this.getNowPlayingText(audioItem);
						if (nowPlaying.length() == 0) {
							nowPlaying = getString(R.string.listening_to,
									ActivityHelper.getAppTitle(Audio83615.this,
											themeId));
						}
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
					}
					else {
						Toast.makeText(this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
			break;
		case 6: // track info
			if (playlist != null) {
				AudioItem item2 = playlist.getItem(listRowIndex);
				if (item2 != null) {
					// The result of isLiveStream() is discarded here; dialog 3 checks the type again in
					// onPrepareDialog and picks the metadata source from it.
					item2.getType().isLiveStream();
					// Dialog 3 is the progress dialog; its onPrepareDialog reads pendingItem and
					// starts the fetch, so pendingItem must be set before showDialog.
					pendingItem = item2;
					showDialog(3);
				}
			}
			break;
		case 11: // download and start playing
			if (playlist != null) {
				AudioItem item2 = playlist.getItem(listRowIndex);
				// Only cacheable items that are not live streams can be downloaded. The last
				// argument of queueDownload matches the AUTOPLAY extra sent when the service is
				// not bound: true here, false for download-only.
				if (item2 != null
						&& item2.isCacheable()
						&& !item2.getType().isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.queueDownload(
								item2.getUri(), false, true);
					}
					else {
						Intent cacheIntent = new Intent(
								"com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
								null, this.getApplicationContext(),
								AudioCacheService.class);
				    	cacheIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI",
				    			item2.getUri());
						cacheIntent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY",
								true);
						startService(cacheIntent);
					}
				}
			}
			break;
		case 12: // download track without playing it
			if (playlist != null) {
				AudioItem item2 = playlist.getItem(listRowIndex);
				if (item2 != null
						&& item2.isCacheable()
						&& !item2.getType().isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.queueDownload(
								item2.getUri(), false, false);
					}
					else {
						Intent cacheIntent = new Intent(
								"com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
								null, this.getApplicationContext(),
								AudioCacheService.class);
						cacheIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI",
								item2.getUri());
						cacheIntent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY",
								false);
						startService(cacheIntent);
					}					
				}
			}
			break;	
		// Cancelling a download needs the bound cache service; without it nothing is sent.
		case 13:
			if (playlist != null
					&& audioCacheService != null) {
				AudioItem item2 = playlist.getItem(listRowIndex);
				if (item2 != null) {
					audioCacheService.cancelDownload(
							item2.getUri());							
				}
			}	
			break;
		// Groups 14 and 15 both play the row through playTrack.
		case 14:
			playTrack(listRowIndex);
			break;
		case 15:
			playTrack(listRowIndex);
			break;
		case 16: // [For current track only] pause track
			// Pause and stop act only when the service holds this playlist and the row is its
			// current track. The playlist is prepared and auto-resume turned off before the intent
			// is sent.
			if (player != null
					&& playlist != null) {
				boolean performed = playlist.isSamePlaylist(
						player.getPlaylist())
				    && playlist.isCurrentIndex(listRowIndex);
				if (performed) {
					player.preparePlaylist();
					player.setAutoResume(false);
					this.startService(new Intent(
						player.getPauseAction(),
						null, this, player.getClass()));								
				}
			}
			break;
		case 17: // [For current track only] stop
			if (player != null
					&& playlist != null) {
				boolean performed = playlist.isSamePlaylist(
						player.getPlaylist())
				    && playlist.isCurrentIndex(listRowIndex);
				if (performed) {
					player.preparePlaylist();
					player.setAutoResume(false);
					this.startService(new Intent(
						player.getStopAction(),
						null, this, player.getClass()));								
				}
			}
			break;
		case 18: // clear play position
			if (player != null
					&& playlist != null) {
				// For the current track of this playlist, the service seeks to 0 and the cache
				// size for its uri is set to 0. For any other row, only the size is reset, and
				// only when the cache service is bound. The list redraws if either happened.
				boolean performed = false;
				if (playlist.isSamePlaylist(player.getPlaylist())
						&& playlist.isCurrentIndex(listRowIndex)) {
					player.preparePlaylist();
					player.setAutoResume(false);
					player.seekTo(0);
					if (audioCacheService != null) {
						audioCacheService.setSize(
								playlist.getItemUri(
										listRowIndex),
										0);
					}
					performed = true;
				}
				else if (audioCacheService != null) {
					audioCacheService.setSize(
							playlist.getItemUri(
									listRowIndex),
									0);
					performed = true;
				}
				if (performed) {
			    	BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
				    	adapter.notifyDataSetChanged();
				    }
				}	
			}
			break;
		case 19: // delete the track
			if (playlist != null) {
				AudioItem item2 = playlist.getItem(listRowIndex);
				if (item2 != null) {
					// Deletes through the bound cache service, or otherwise through a DELETE
					// intent carrying the uri.
					if (audioCacheService != null) {
						audioCacheService.deleteAudio(item2.getUri());
					}
					else {
						Intent cacheIntent = new Intent(
								"com.draralio.king.james.bible.free.AudioCache.action.DELETE",
								null, this.getApplicationContext(),
								AudioCacheService.class);
				    	cacheIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", item2.getUri());
						startService(cacheIntent);
					}
				}
			}
			break;
		default: return super.onContextItemSelected(item);
		}
		// Every handled group returns true, even when its guard skipped the action.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		/////////////////////////////////
		// INFLATE MUSIC CONTROLS
		/////////////////////////////////
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID leaves the inflated root with the id from its own layout, so lookups such as
			// track_title still find it.
			stub.setInflatedId(View.NO_ID);
			View mainControlBar = stub.inflate();
			if (mainControlBar == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle = (TextView) mainControlBar.findViewById(
						R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(
								Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// keep the text color defined by the layout
					}
				}				
			}
		}
		// Every control is optional in the layout: a missing one is skipped and all present ones
		// send their clicks to onClick.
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
		View shuffleBox = findViewById(
				R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(
				R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		// Check for themes
		if (themeId == -1) {
			themeId = ActivityHelper.getThemeIndex(this);
		}

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			// The action bar never uses the logo; home-as-up follows HomeAsUpPolicy for the
			// classic style, and the title and colour come from ActivityHelper.
			ActivityHelper.applyActionBarStyle(bar, false,
					themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.setupActionBar(this,
					bar, themeId);
		}

		ListView listView = this.getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        View bgFrosting = findViewById(R.id.background_frosting);
		if (bgFrosting != null) {
			bgFrosting.setBackgroundColor(0x7F333333);
		}

        // Restore view state
		boolean trackInfoPending;
		// trackInfoPending is true when a fetch was running or the info dialog was up at save
		// time; it forces a zero age limit so fresh data is loaded.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = pendingItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			playMusicText = savedInstanceState.getString("StatusText");
			if (playMusicText != null) {
				this.updateNowPlayingTextView(playMusicText);
			}
			showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			trackInfoPending = false;
		}
		// Each create starts with no pending start of track 0.
		needsListRefresh = false;
		// When the manager is not already loading or expanding, the playlist is set up now:
		// through the manager if it is expandable, otherwise straight from the resources.
		if (!Audio83615_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio83615_track_types,
					R.array.Audio83615_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The age limit of 86400000 ms is 24 hours; it goes to the manager as
				// MAX_AGE_MILLISECS in the LOAD intent.
				long maxAgeMillis = 86400000;
				// Use a zero maximum age while track info is showing or pending
				if (showingTrackInfo || trackInfoPending) {
					maxAgeMillis = 0;
				}
				this.loadPlaylist(maxAgeMillis);
			}
			else {
				// The playlist is built from the file, title, description and type arrays with the
				// stored shuffle and repeat modes, then shown at once.
				playlist = new PlaylistExpander(this)
				.setFolder("Audio83615/playlist_513012_530702_83615")
				.setTracks(this,
	        			R.array.Audio83615_track_files,
	        			R.array.Audio83615_track_titles,
	        			R.array.Audio83615_track_descriptions,
	        			R.array.Audio83615_track_types)
	    		.setSource(PlaylistSource.AUTOMATIC)
	    		.setPlaylistMode(this.getPlaylistMode())
	    		.setRepeatMode(this.getRepeatMode())
	    		.setActivityClassName(this.getClass().getName())
		        .build();
				this.refreshListView(listView);
			}
		}
		else {
			// A manager already at work keeps its job. Only a fresh start works out whether the
			// refresh item is needed, and progress shows while the manager is expanding.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio83615_track_types,
						R.array.Audio83615_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio83615_PlaylistManager.isExpanding(this)) {
				this.showRefreshProgress();
			}
		}
		
		// Make this Activity the volume-control stream
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The banner goes into contentLayout, and LifecycleHelper is told of each lifecycle step
        // from here on.
        LifecycleHelper.showBanner(this,
        		(LinearLayout) findViewById(R.id.contentLayout));
        LifecycleHelper.onActivityCreated(this);

 		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
 				.getDefaultDisplay();
 		if (display != null) {
 			displayRotation = display.getRotation();
 		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
        // The item id is the list position, so onContextItemSelected can add listOffset back to
        // get the playlist index.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listRowIndex = info.position + listOffset;
		// A row outside the playlist gets no items; a row with a valid index but no item gets a
		// generic header and no track info item.
		if (playlist != null && playlist.isValidIndex(listRowIndex)) {
			AudioItem item = playlist.getItem(listRowIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone item needs a telephony radio, or a telephony manager that cannot be
			// found.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		// Dialog 2 is built once and refilled by onPrepareDialog; its OK and cancel both clear
		// showingTrackInfo. Dialog 3 is an indeterminate progress whose cancel stops the fetch.
		switch (id) {
		case ActivityHelper.DIALOG_ABOUT: {
            result = AboutDialogs.createAboutDialog(this);
            break;
		}
		case 2: {
			LayoutInflater factory = LayoutInflater.from(this);
			// Kept so onPrepareDialog and onSaveInstanceState can reach the dialog's child views.
			trackInfoView = factory.inflate(
					R.layout.audio_track_info, null);
			result = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok,
					new ClickResetListenerCopy(this)
					)
			.setOnCancelListener(
					new DismissResetListenerCopy(this)
					)
			.create();
			break;
		}
		case 3: {
			ProgressDialog d = new ProgressDialog(this);
			result = d;
			d.setMessage(getString(R.string.getting_track_info));
			d.setIndeterminate(true);
			d.setOnCancelListener(
					new LoadCancelListenerCopy(this)
					);
			break;
		} 
		default: {
			result = super.onCreateDialog(id);
		}
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Shuffle, Repeat, and Share
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// The share provider gets its history file and an intent built from the current track when
		// the menu is created; with sharing off the item is removed.
		if (shareMenuEnabled) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider miniProvider
						= (ShareActionProvider) menuItem.getActionProvider();
				if (miniProvider != null) {
					miniProvider.setShareHistoryFileName(
							"share_history.xml");
					miniProvider.setShareIntent(
							this.createShareIntent());	
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only when needRefreshAction is set; a progress request made
		// before the menu existed is shown now.
		if (needRefreshAction == true) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showProgress == true) {
				this.showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		LifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();
	    // Cancelling the fetch and dropping the pending item, the service and the background image
	    // lets nothing from the old activity act after destroy.
	    if (metadataTask != null) {
	    	metadataTask.cancel(true);
	    	metadataTask = null;
	    }
	    pendingItem = null;
	    player = null;
	    if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
	    }
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int listRowIndex = position + listOffset;
		// A negative index plays nothing; the superclass still gets the click.
		if (listRowIndex >= 0) {
			this.playTrack(listRowIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * This is the GUI callback for the Option Menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean menuHandled = false;
	 	// Shuffle items and repeat items without a playlist leave menuHandled false, so they also
	 	// reach ActivityHelper and the superclass.
	 	switch (item.getItemId()) {
			case R.id.refresh: {
				// The list position is saved before expanding so refreshListView can restore it after
				// the new playlist arrives.
				this.savePosition();
				this.showNoPlaylist();
				menuHandled = true;
				break;
			}
		    case R.id.share: {
		    	this.startActivity(this.createShareIntent());
		    	menuHandled = true;
		    	break;
		    }
			case R.id.stop: {
				if (player != null) {
					this.startService(new Intent(player.getStopAction(),
							null, this, player.getClass()));
				}
				menuHandled = true;
				break;
			}
			case R.id.shuffle_mode_on: {
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off: {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					menuHandled = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					menuHandled = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					menuHandled = true;
				}
				break;
			}
			case R.id.goto_current_track: {
				// Scrolls to the service's current track only when the service plays this playlist
				// and has a track; in every other case a toast says there is no current track.
				if (playlist != null) {
					AudioService service = player;
					if (service != null && playlist.isSamePlaylist(service.getPlaylist())
							&& service.hasCurrentTrack()) {
						getListView().setSelection(
								service.getPlaylist().getCurrentIndex() - listOffset);
						menuHandled = true;
						break;
					}
				}
				Toast.makeText(this,
						R.string.no_current_track, Toast.LENGTH_LONG).show();
				menuHandled = true;
				break;
			}
		}
		// Unhandled ids go to ActivityHelper (home and about) and then to the superclass.
		return (menuHandled
				|| ActivityHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item));
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onActivityPaused(this);
		super.onPause();
		// The list position is saved on each pause, so refreshListView can restore it after a
		// rotation or reload.
		this.savePosition();
		retainingConfig = false;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog d) {
		super.onPrepareDialog(id, d);
        // Dialog 2 is refilled from the stored texts each time it shows, but only while
        // showingTrackInfo is set; an empty title shows the no-title string instead.
        if (id == 2) {
        	if (showingTrackInfo) {
				if (trackInfoView != null) {
                    TextView titleView = (TextView)
                        trackInfoView.findViewById(
                                R.id.title_text
                                );
                    if (titleView != null) {
                        if (trackInfoTitle != null
                        	&& trackInfoTitle.length() > 0) {
                            titleView.setText(trackInfoTitle);
                        }
                        else {
                            titleView.setText(
                            		getString(R.string.track_has_no_title)
                            		);
                        }
                    }
                    
                    // Show only the sections that have a value
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    // titleView is reused for each section's text view in turn.
                    titleView = (TextView)
                    	trackInfoView.findViewById(
                    			R.id.artist_text
                    			);
                    if (trackInfoArtist != null
                    		&& trackInfoArtist.length() > 0) {
                    	if (artistHeading != null) {
                    		artistHeading.setVisibility(View.VISIBLE);
                    	}
                    	if (artistLine != null) {
                    		artistLine.setVisibility(View.VISIBLE);
                    	}
                    	if (titleView != null) {
                    		titleView.setText(trackInfoArtist);
                    		titleView.setVisibility(View.VISIBLE);
                    	}
                    }
                    else {
                    	if (artistHeading != null) {
                    		artistHeading.setVisibility(View.GONE);
                    	}
                    	if (artistLine != null) {
                    		artistLine.setVisibility(View.GONE);
                    	}
                    	if (titleView != null) {
                    		titleView.setVisibility(View.GONE);
                    	}
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    titleView = (TextView)
                    	trackInfoView.findViewById(
                    			R.id.album_text
                    			);
					if (trackInfoAlbum != null
                    		&& trackInfoAlbum.length() > 0
                    		) {
						if (albumHeading != null) {
                    		albumHeading.setVisibility(View.VISIBLE);
                    	}
						if (albumLine != null) {
                    		albumLine.setVisibility(View.VISIBLE);
                    	}
						if (titleView != null) {
	                        titleView.setText(trackInfoAlbum);
	                        titleView.setVisibility(View.VISIBLE);
						}
					}
                    else {
                    	if (albumHeading != null) {
                    		albumHeading.setVisibility(View.GONE);
                    	}
                    	if (albumLine != null) {
                    		albumLine.setVisibility(View.GONE);
                    	}
                    	if (titleView != null) {
                    		titleView.setVisibility(View.GONE);
                    	}
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    titleView = (TextView)
                		trackInfoView.findViewById(
                			R.id.year_text
                			);
					if (trackInfoYear != null
                		&& trackInfoYear.length() > 0) {
						if (yearHeading != null) {
                    		yearHeading.setVisibility(View.VISIBLE);
                    	}
						if (yearLine != null) {
                    		yearLine.setVisibility(View.VISIBLE);
                    	}
						if (titleView != null) {
	                        titleView.setText(trackInfoYear);
	                        titleView.setVisibility(View.VISIBLE);
						}
					}	
                    else {
                    	if (yearHeading != null) {
                    		yearHeading.setVisibility(View.GONE);
                    	}
                    	if (yearLine != null) {
                    		yearLine.setVisibility(View.GONE);
                    	}
                    	if (titleView != null) {
                    		titleView.setVisibility(View.GONE);
                    	}
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    titleView = (TextView)
                		trackInfoView.findViewById(
                			R.id.shoutcast_text
                			);
					if (trackInfoShoutcast != null
                		&& trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
                    		shoutcastHeading.setVisibility(View.VISIBLE);
                    	}
						if (shoutcastLine != null) {
                    		shoutcastLine.setVisibility(View.VISIBLE);
                    	}
						if (titleView != null) {
	                        titleView.setText(trackInfoShoutcast);
	                        titleView.setVisibility(View.VISIBLE);
						}
					}	
                    else {
                    	if (shoutcastHeading != null) {
                    		shoutcastHeading.setVisibility(View.GONE);
                    	}
                    	if (shoutcastLine != null) {
                    		shoutcastLine.setVisibility(View.GONE);
                    	}
                    	if (titleView != null) {
                    		titleView.setVisibility(View.GONE);
                    	}
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    titleView = (TextView)
                		trackInfoView.findViewById(
                			R.id.description_text
                			);
					if (trackInfoDescription != null
                		&& trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
                    	}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
                    	}
						if (titleView != null) {
							titleView.setText(trackInfoDescription);
							titleView.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)
									trackInfoView.findViewById(
											R.id.scrollview
											);
							if (scrollView != null) {
								// Posted so the scroll runs after the new text is laid out;
								// ScrollView clamps scrollTo to its content, so scrolling before
								// layout would lose the offset.
								scrollView.post(
										new ScrollToPositionTaskCopy(
												Audio83615.this,
												scrollView
												)
										);
							}
						}
					}
					else {
                    	if (descriptionHeading != null) {
                    		descriptionHeading.setVisibility(View.GONE);
                    	}
                    	if (descriptionLine != null) {
                    		descriptionLine.setVisibility(View.GONE);
                    	}
                    	if (titleView != null) {
                    		titleView.setVisibility(View.GONE);
                    	}
                    }
                }
        	}
        }
        else if (id == 3) {
			// The fetch starts here, so the progress dialog is up before any callback removes it.
			// Live streams fetch stream metadata unless their url last failed; other tracks read
			// tags from an asset or a stream url.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					if (isDifferentHtml(item.getUri())) {
						pendingItem = item;
						PlaybackListenerCopy parent
								= new PlaybackListenerCopy(this, item);
						MetadataFetchTask fetchTask = new MetadataFetchTask(parent);
						metadataTask = fetchTask;
	    				fetchTask.execute(new String[] { item.getUri() });
					}
					else {
						showTrackInfo(item, StreamMetadata.empty());
					}
				}
				else {
					pendingItem = item;
					TrackInfoCallbackCopy parent
							= new TrackInfoCallbackCopy(this, item);
					// Get information about a file bundled in the assets
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(parent);
						metadataTask = assetTask;
				        try {
				        	String trackName = item.getUri();

				        	// Assets sit under the playlist folder, or this screen's folder when
				        	// there is no playlist. Example: folder A/B and uri t.mp3 open
				        	// A/B/t.mp3; an empty folder leaves the uri as it is.
				        	String folder = (playlist != null)
				        			? playlist.getFolder()
				        			: "Audio83615/playlist_513012_530702_83615";
				        	if (folder != null
				        			&& !"".equals(folder)) {
				        		trackName = folder + "/" + trackName;
				        	}
				        	assetTask.execute(new AssetFileDescriptor[] {
				        			getAssets().openFd(trackName) });
				        }
				        catch (IOException e) {
				            e.printStackTrace();
				            metadataTask = null;
				            pendingItem = null;
							if (handler != null) {
								handler.post(new TrackReadyTaskCopy(this, item));
							}
				        }
					}
					else {
						StreamInfoTask streamTask = new StreamInfoTask(parent);
						metadataTask = streamTask;
						streamTask.execute(new String[] { item.getUri() });
					}
				}
			}
			else if (handler != null) {
				handler.post(new TrackErrorToastTaskCopy(this)) ;
			}
        }
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Check the menu item of the current shuffle mode
		MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
		// Ticks the submenu items that match the stored shuffle and repeat modes; an unknown
		// repeat mode ticks off.
		if (shuffle != null) {
			SubMenu shuffleSubMenu = shuffle.getSubMenu();
			if (shuffleSubMenu != null) {
				MenuItem newShuffle = shuffleSubMenu.findItem((
						this.getPlaylistMode() == PlaylistMode.SEQUENTIAL)
								? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (newShuffle != null) {
					newShuffle.setChecked(true);
				}
			}
		}

		// Check the menu item of the current repeat mode
		MenuItem repeat = menu.findItem(R.id.repeat_mode);
		if (repeat != null) {
			SubMenu repeatSubMenu = repeat.getSubMenu();
			if (repeatSubMenu != null) {
				RepeatMode mode = this.getRepeatMode();
				int whichItem = -1;
				switch (mode) {
				case OFF:
					whichItem = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					whichItem = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					whichItem = R.id.repeat_mode_all;
					break;
				default:
					whichItem = R.id.repeat_mode_off;
				}
				MenuItem newRepeat = repeatSubMenu.findItem(whichItem);
				if (newRepeat != null) {
					newRepeat.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// For an expandable playlist the manager's status decides: EXPANDED starts a new
		// expand-and-save, SAVED reloads with the 24-hour limit, and any other status does
		// nothing.
		if (playlistExpandable) {
			LifecycleHelper.detachAll();
			PlaylistStatus mStatus
			        = Audio83615_PlaylistManager.readStatus(this);
			if (mStatus == PlaylistStatus.EXPANDED) {
	    		this.showNoPlaylist();
			}
			else if (mStatus == PlaylistStatus.SAVED) {
				this.loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Preserve list position on rotate
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the scroll once, then drops the state so later resumes keep the user's
		// position.
		if (listState != null) {
			this.getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Also kept in the field, so onResume can apply it when the activity is not recreated.
		listState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// pendingItem is saved only when set, so a restore reads null when no fetch was running.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastMetadataHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view only while the dialog shows; otherwise
		// nothing is stored and the restored offset is 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(
						R.id.scrollview
						);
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
		outState.putBoolean("StartProgressWhenActionReady", showProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", playMusicText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onActivityStarted(this);
		// Update the actionbar styling
    	ActivityHelper.applyTheme(getSupportActionBar(), themeId);
        playerMode = PodcastPreferences.getStreamType(this);
    	// A bind starts only when none is bound or requested; the START action and player type 0
    	// go in the bind intent.
    	if (!serviceBound
    			&& !serviceBinding) {
    		serviceBinding = true;
    		Intent intent = new Intent("com.draralio.king.james.bible.free.audio.action.START",
    				null, this,
    				AudioService.class
    				);
    		intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
    		bindService(intent,
    				audioConnection,
    				BIND_AUTO_CREATE);
    	}
        // Watch for broadcasts from the AudioService
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio83615$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		// Watch for broadcasts from the SetRingtoneService
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio83615$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.draralio.king.james.bible.free.Audio83615.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83615.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83615.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83615.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83615.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio83615$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// The cache service is bound again on every start unless it is still bound.
		if (!serviceReady) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (cacheServiceReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheServiceReceiver = new Audio83615$AudioCacheServiceReceiver();
			cacheServiceReceiver.audio = this;
			registerReceiver(cacheServiceReceiver, cacheFilter);
		}
		// Brings the seek bar, the times and the controls up to date with the service.
		this.updateNowPlayingText();
	}

	@Override
	protected void onStop() {
    	super.onStop();
    	// An expandable playlist is handed to the manager to save, unless the manager is already
    	// saving or expanding.
    	if (playlistExpandable) {
			if (!Audio83615_PlaylistManager.isSavingOrExpanding(this)) {
		    	this.updateEmptyViews();
			}
		}
		// Both flags reset, so the next onStart binds again.
		if (serviceBound) {
            unbindService(audioConnection);
          	serviceBound = false;
    		serviceBinding = false;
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
		if (serviceReady) {
			unbindService(cacheConnection);
			serviceReady = false;
		}
		if (cacheServiceReceiver != null) {
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}

		// Nulling the views makes the next update look them up again, and a null seek bar stops
		// the progress task from reposting.
		this.trackTitleView = null;

		this.seekProgress = null;

		// Clears any refresh progress from the menu before stopping.
		this.updateDirectoryDialog();
    	LifecycleHelper.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
	
	private String getNowPlayingText(AudioItem audioItem) {
		// Example: title T, artist X, album Y and no year give T (X, Y), followed by the uri when
		// it is public; the result is wrapped in the listening_to format. A missing title gives
		// the uri (or nothing) and no metadata.
		String nowPlayingText = "";
		if (audioItem != null) {
			nowPlayingText = audioItem.getTitle();
			if (nowPlayingText == null 
    				|| nowPlayingText.length() <= 0) {
				// Fall back to the track's URI
				String trackName = audioItem.getUri();
				if (trackName != null
						&& trackName.length() > 0) {
	    			nowPlayingText = audioItem.getUri();
				}
				else {
					nowPlayingText = "";
				}
    		}
    		else {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = (artist != null
						&& artist.length() > 0);
				boolean hasAlbum = (album != null
						&& album.length() > 0);
				boolean hasYear = (year != null
						&& year.length() > 0);
				// Append metadata to the track name
				if (hasArtist || hasAlbum || hasYear) {
					nowPlayingText = nowPlayingText + " (";
					if (hasArtist) {
						nowPlayingText = nowPlayingText + artist;
						if (hasAlbum) {
							nowPlayingText = nowPlayingText + ", " + album;
						}
						if (hasYear) {
							nowPlayingText = nowPlayingText + ", " + year;
						}
					}
					else if (hasAlbum) {
						nowPlayingText = nowPlayingText + album;
						if (hasYear) {
							nowPlayingText = nowPlayingText + ", " + year;
						}
					}
					else if (hasYear) {
						nowPlayingText = nowPlayingText + year;
					}
					nowPlayingText = nowPlayingText + ")";
				}
				if (audioItem.hasPublicUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
        			nowPlayingText = nowPlayingText + audioItem.getUri();
        		}
    		}
    	}
		int listeningTo = R.string.listening_to;
		return getString(listeningTo, nowPlayingText);
	}

	// Remember the list position and the playlist state
	@SuppressWarnings("deprecation")
	private void savePosition() {
    	// Index of the first visible row plus its pixel top offset; refreshListView passes both to
    	// setSelectionFromTop.
    	int listIndex = this.getListView().getFirstVisiblePosition();
		View v = this.getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
        // The index, top offset, player state name and current track go to the activity's own
        // preferences, which refreshListView reads back.
        SharedPreferences preferences = this.getPreferences(Audio83615.MODE_PRIVATE);
        if (preferences != null) {
        	SharedPreferences.Editor e = preferences.edit();
        	if (e != null) {
	            e.putInt("listIndex", listIndex);
	            e.putInt("listTop", listTop);
	            if (playlist != null) {
	            	e.putString("playerState",
	            			playlist.getPlayerState()
	        				.name());
	                e.putInt("currentTrack", playlist.getCurrentIndex());
	            }
	            e.commit();
        	}
        }
	}
	
	final boolean isActive() {
		// True when the service is bound and holds the same playlist as this screen; controls then
		// act on the service rather than only paging the list.
		return (player != null
				&& playlist != null)
				&& playlist.isSamePlaylist(
						player.getPlaylist()
						);
	}

    private boolean hasTelephony() {
		TelephonyManager manager =
        		(TelephonyManager)
        			getSystemService(Context.TELEPHONY_SERVICE);
    	// A missing TelephonyManager counts as telephony present.
    	return (manager == null
				|| manager.getPhoneType()
						!= TelephonyManager.PHONE_TYPE_NONE);
	}
    
    private Intent createShareIntent() {
    	String nowPlayingText = "";
		// The service's now-playing text is used unless it is empty or equals the no_track string,
		// with a public uri appended. Without a service track, the list's current item is used;
		// with nothing at all, the app title.
		if (player != null
				&& player.hasCurrentTrack()) {
			String serviceText = player.getNowPlayingText();
			if (serviceText != null
    				&& serviceText.length() > 0
    				&& !serviceText
    						.equals(
    								getString(
    										R.string.no_track
    										)
    								)) {
    			int listeningTo = R.string.listening_to;
    			nowPlayingText = getString(listeningTo,
    					serviceText);
    		}
    		AudioItem audioItem = player.getCurrentItem();
        	if (audioItem != null) {
            	if (audioItem.hasPublicUri()) {
            		if (nowPlayingText.length() > 0) {
            			nowPlayingText += " ";
            		}
            		nowPlayingText = nowPlayingText + audioItem.getUri();
            	}
        	}
		}
		else if (playlist != null
				&& playlist.getCurrentIndex() != -1) {
        	nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
		}
	    if (nowPlayingText.length() == 0) {
			String failedResult = getString(R.string.listening_to,
					ActivityHelper.getAppTitle(Audio83615.this, themeId));
			nowPlayingText = failedResult;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return intent;
    }

	private void playTrack(int listRowIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(listRowIndex);
		}
		// getListAdapter() is used without a null check, so this must only run after refreshListView
		// set an adapter.
		if (this.getListAdapter()
				.getItem(listRowIndex) != null) {
    		// The service gets this playlist and plays the chosen row with auto-resume off. When
    		// not yet bound, the same play intent is used to bind, and the connection refreshes
    		// the view.
    		if (player != null) {
            	player.setPlaylist(playlist);
            	player.preparePlaylist();
            	player.setAutoResume(false);
        		Intent i = new Intent(player.getPlayAction(),
        				null, this, player.getClass());
    			i.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX",
    					listRowIndex);
		        startService(i);
		        // Clearing the title view makes updateNowPlayingText fetch and set the new now-playing
		        // title.
		        trackTitleView = null;
				if (!serviceBound) {
					serviceBinding = true;
			        bindService(i, audioConnection,
			        		BIND_AUTO_CREATE);
				}
				else {
			        this.updateNowPlayingText();
				}
    		}
		}
	}

	// Use a single reusable Toast instead of a new one each time
	private void showToast(String message) {
		// Null or empty messages show nothing; the single toast's text is replaced so repeated
		// taps do not queue toasts.
		if (message != null
				&& message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "",
						Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	private void showRefreshProgress() {
		// The refresh item becomes an indeterminate progress view; updateDirectoryDialog puts the
		// normal item back.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(
					R.layout.actionbar_indeterminate_progress
					);
			showProgress = false;
		}
		else {
			// The menu is not ready yet; show progress once it is created
			showProgress = true;
		}
	}
	
    final void updateDirectoryDialog() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showProgress = false;
    }
	
	/**
	 * Asks the manager to load the saved JSON playlist, passing the file name and the age limit;
	 * the outcome comes back as the broadcasts registered in onStart.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.draralio.king.james.bible.free.Audio83615.PlaylistManager.action.LOAD",
				null, this,
				Audio83615_PlaylistManager.class
				);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				"Audio83615_playlist.json"
				);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis
				);
		startService(intent);
	}
	
	private String getRingtoneTypeName(int ringtoneType) {
    	String toastText = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			toastText = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			toastText = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			toastText = getString(R.string.alarm_sound);
			break;	
		default:
			// Any other type throws, so callers must pass one of the three RingtoneManager types.
			throw new IllegalArgumentException ("Invalid type: " + ringtoneType);
		}
    	return toastText;
	}
	
	/**
	 * Sets the mode on this playlist and on the service's. Turning shuffle on reorders this one,
	 * and also the service's unless there is no local playlist to compare with or the two have the
	 * same tracks. The mode is stored for getPlaylistMode, and a toast shows only for a non-empty
	 * message.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastString) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist playingPlaylist 
				= (player != null)
					? player.getPlaylist()
					: null;
		if (playingPlaylist != null) {
			playingPlaylist.setPlaylistMode(mode);
		    if (mode == PlaylistMode.SHUFFLE
		    		&& (playlist != null ? !playingPlaylist.hasSameTracks(playlist) : true)) {
				playingPlaylist.shuffle();	
			}
		}
		this.updateShuffleIcon(mode);
		SharedPreferences preferences = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE
				);
		if (preferences != null) {
	        SharedPreferences.Editor e = preferences.edit();
	        if (e != null) {
	        	e.putString("PLAYLIST_MODE",
	    			mode.name()
	    			);
	            e.commit();
	        }
		}
		if (toastString != null && toastString.length() > 0) {
			this.showToast(toastString);
		}
    }

	final void updatePlayerTextView(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)
					findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

    /**
     * The mode goes to the service directly, to this playlist, to the icon and to the same
     * preferences file that getRepeatMode reads.
     */
    private void setRepeatMode(RepeatMode mode, String toastString) {
		if (player != null) {
			player.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		this.updateRepeatIcon(mode);
		SharedPreferences preferences = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE
				);
		if (preferences != null) {
	        SharedPreferences.Editor e = preferences.edit();
	        if (e != null) {
	        	e.putString("REPEAT_MODE",
	    			mode.name()
	    			);
	            e.commit();
	        }
		}
		if (toastString != null && toastString.length() > 0) {
			this.showToast(toastString);
		}
	}

    private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

    private void setTrackAs(int listRowIndex, int ringtoneType) {
        // Needs mounted external storage, and the error toast names the chosen type. Live streams
        // cannot be set, nor a ringtone without telephony. Otherwise SetRingtoneService gets the
        // item, the folder and the type, and reports back to ringtoneReceiver.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	if (playlist != null) {
	            AudioItem audioItem = null;
	        	if (playlist.isValidIndex(listRowIndex)) {
	                audioItem = playlist.getItem(listRowIndex);
	            }
	            if (audioItem != null) {
		            if (audioItem.getType().isLiveStream()) {
		            	String toastTextError = this.getString(R.string.unable_to_set_live_stream,
		            			getRingtoneTypeName(ringtoneType));
		            	Toast.makeText(this, toastTextError,
		            			Toast.LENGTH_LONG).show();
		            }
		            else if (!hasTelephony()
		            		&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
		            }
		            else { // not a live stream - can perform set ringtone operation
		            	Intent ringtoneIntent = new Intent(this,
		            			SetRingtoneService.class);
		            	ringtoneIntent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", audioItem);
		            	ringtoneIntent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER",
		            			playlist.getFolder());
		            	ringtoneIntent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE",
		            			ringtoneType);
		            	this.startService(ringtoneIntent);
		            }
	            }
	            else {
	            	Toast.makeText(this, R.string.error_could_not_get_selected_item,
	            			Toast.LENGTH_LONG).show();
	            }
        	}
        	else {
	        	Toast.makeText(this, R.string.error_no_playlist,
	        			Toast.LENGTH_LONG).show();
        	}
        }
        else {
        	String toastTextError = this.getString(R.string.unable_to_set_no_external_storage,
        			getRingtoneTypeName(ringtoneType));
        	Toast.makeText(this, toastTextError,
        			Toast.LENGTH_LONG).show();
        }
    }

    void showTrackInfo(AudioItem item, StreamMetadata streamData) {
		// Clears the fetch state first, so a later cancel or save sees nothing pending, then posts
		// PlayTrackTask3 to close dialog 3 and show dialog 2.
		metadataTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(
					new PlayTrackTask3(this, item, streamData)
					);
		}
    }

    // Fill the track info fields from the item and its stream metadata
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
    	// Metadata other than the empty instance puts the song title under the item title after a
    	// blank line and builds the shoutcast text: online or offline (a status of 0 is offline),
    	// current and maximum listeners, peak, maximum and bitrate, one per line.
    	if (metadata != null && metadata != StreamMetadata.empty()) {
    		String lineSeparator = System.getProperty("line.separator");
    		if (metadata.getSongTitle().length() > 0) {
    			trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
    					+ metadata.getSongTitle();
    		}
    		else {
    			trackInfoTitle = item.getTitle();
    		}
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
    						Integer.valueOf(metadata.getBitrate())))
    				.toString();
    	}
    	else {
    		trackInfoTitle = item.getTitle();
    		trackInfoShoutcast = "";
    	}
    	// Streams carry no tags, so artist, album and year are always empty here.
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	trackInfoDescription = item.getDescription();
    }

    // Hand the given playlist to the service, keeping the track that is playing
    void showPlaylist(Playlist newPlaylist) {
    	if (player != null && newPlaylist != null) {
    		Playlist current = player.getPlaylist();
    		if (current != null) {
    			Playlist.sync();
    			// When the service's playlist is a different object, a new playlist replaces it
    			// only if it is the same playlist. The playing track is found in the new one: from
    			// the service's current index if that still points at the playing item, else by
    			// item, then by uri.
    			if (!current.isIdenticalTo(playlist)) {
    				if (!current.isSamePlaylist(newPlaylist)) {
    					return;
    				}
    				int index = current.getCurrentIndex();
    				if (index == -1
    						|| !AudioItem.isSame(current.getItem(index),
    								player.getCurrentItem())) {
    					AudioItem item = player.getCurrentItem();
    					if (item != null) {
    						index = newPlaylist.indexOf(item);
    						if (index == -1) {
    							index = newPlaylist.indexOfUri(item.getUri());
    						}
    					}
    					else {
    						index = -1;
    					}
    				}
    				// An index of -1 (not found) leaves the new playlist's current index
    				// unchanged.
    				if (newPlaylist.isValidIndex(index)) {
    					newPlaylist.setCurrentIndex(index);
    				}
    			}
    			// The player state carries over, and the new playlist goes to the service even
    			// when the service had none.
    			newPlaylist.setPlayerState(player.getPlayerState());
    		}
    		player.setPlaylist(newPlaylist);
    		player.preparePlaylist();
    	}
    }

    void updateActionBarUI() {
    	// Stops the paused blink and leaves the time visible; it needs the time view to have been
    	// found.
    	if (delayedAction != null && currentTimeView != null) {
    		delayedAction.stop();
    		currentTimeView.setVisibility(View.VISIBLE);
    	}
    }

    void onMediaStop() {
    	// After a stop the seek bar and time label show zero.
    	if (seekProgress == null) {
    		seekProgress = (SeekBar) findViewById(R.id.seekbar);
    	}
    	if (seekProgress != null) {
    		seekProgress.setProgress(0);
    	}
    	this.updatePlayerTextView("0:00");
    }

    void onMediaPaused() {
    	if (delayedAction != null) {
    		delayedAction.start();
    	}
    }

    void updateOptionsMenu() {
    	this.updateShuffleIcon(this.getPlaylistMode());
    	this.updateRepeatIcon(this.getRepeatMode());
    }

    // Small steps that the receivers, connections and info helpers call.
    static boolean updatePlayerState() {
    	return true;
    }

    static boolean updateSeekBarUI() {
    	return false;
    }

    static boolean refreshNowPlayingText() {
    	return true;
    }

    static boolean updateTracksUI() {
    	return false;
    }

    /**
     * Resets the dialog scroll so a new track's info starts at the top.
     */
    static int refreshTrackInfoView(Audio83615 audio) {
    	audio.trackInfoScrollY = 0;
    	return 0;
    }

    static AudioItem resetTrackInfoState(Audio83615 audio) {
    	audio.pendingItem = null;
    	return null;
    }

    static TrackInfoTask clearPendingTrack(Audio83615 audio) {
    	audio.metadataTask = null;
    	return null;
    }

    /**
     * Starts the first track; the audio connection calls it when needsListRefresh is set.
     */
    static void restoreListPosition(Audio83615 audio) {
    	audio.playTrack(0);
    }

    /**
     * Clears needsListRefresh so track 0 starts only once.
     */
    static boolean savePlaylistState(Audio83615 audio) {
    	audio.needsListRefresh = false;
    	return false;
    }

    static PlaylistLoader clearCacheBinding(Audio83615 audio) {
    	audio.infoLoader = null;
    	return null;
    }
	
	/**
	 * Sets the status text and shows it in the track title view.
	 * 
	 * @param itemTitle the text to show
	 */
	final void updateNowPlayingTextView(String itemTitle) {
		this.playMusicText = itemTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(itemTitle);
		}
	}
	
	void updatePlayerControlsUI(boolean buffering) {
		// Pause shows and play hides only when the flag is true and the service holds this
		// playlist; otherwise play shows.
		boolean playing = (buffering
				&& this.isActive());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(
					R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(
					R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	boolean isDifferentHtml(String nextHtml) {
	    // A null url never counts as different; any other url is different unless it equals the
	    // last failed one, and every url is different while none has failed.
	    return nextHtml != null &&
	    		!nextHtml.equals(lastMetadataHtml);
	}
	
	final void showNoPlaylist() {
		Intent intent = new Intent(
				"com.draralio.king.james.bible.free.Audio83615.PlaylistManager.action.EXPAND",
				null, this.getApplicationContext(),
				Audio83615_PlaylistManager.class);
		// A playlist with only folder, source and modes is handed to the manager as its current
		// playlist, and the manager is asked to expand the four arrays and save the result.
		// Progress shows until its broadcast arrives; if nothing is built, the list is just
		// redrawn.
		Playlist expanded = new PlaylistExpander(this)
		    .setFolder("Audio83615/playlist_513012_530702_83615")
    		.setSource(PlaylistSource.AUTOMATIC)
    		.setPlaylistMode(this.getPlaylistMode())
    		.setRepeatMode(this.getRepeatMode())
    		.setActivityClassName(this.getClass().getName())
	        .build();
		if (expanded != null) {
			Audio83615_PlaylistManager.setCurrentPlaylist(expanded);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio83615_track_files
					);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio83615_track_titles
					);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio83615_track_descriptions
					);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio83615_track_types
					);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
					"Audio83615_playlist.json"
					);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true
					);
			startService(intent);
			this.showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			this.refreshListView(this.getListView());
		}
	}
	
	/**
	 * Shows the playlist in the list, restores the saved scroll position
	 * and, if requested, starts playing the first track.
	 * 
	 * @param listView
	 */
	void refreshListView(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter and later calls give it the new playlist, so the
			// list keeps one adapter.
			if (this.getListAdapter() == null) {
				this.setListAdapter(
			        new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83615));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// The same preferences savePosition writes.
			SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(index,
						top
						);
			}
			// When a start is pending, track 0 plays if the service is stopped, or paused on
			// another playlist; the flag then clears whether or not it played.
			if (needsListRefresh
					&& playlist != null
					&& player != null) {
				boolean serviceBusy = playlist.isSamePlaylist(
						player.getPlaylist());
				if ((player.isStopped())
						|| (player.isPaused()
								&& !serviceBusy)) {
					this.playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	final void updateNowPlayingText() {
		// The seek bar is looked up again each time and is enabled only while the service plays
		// this playlist.
		seekProgress = (SeekBar) findViewById(
				R.id.seekbar);
		if (seekProgress != null) {
			if (player != null
					&& this.isActive()) {
				seekProgress.setEnabled(true);
				if (player.hasCurrentTrack()) {
					int duration = player.getDuration();
					// The bar's range is the duration, so the position maps directly: 45000 of
					// 180000 ms puts the thumb a quarter of the way.
					seekProgress.setMax(duration);
					if (trackTitleView == null) {
						this.updateNowPlayingTextView(player.getNowPlayingText());
					}
					int progress = player.getCurrentPosition();
					// A position of -1 shows as zero on both the bar and the label.
					if (progress != -1) {
						seekProgress.setProgress(progress);
						this.updatePlayerTextView(TimeFormat.format(progress));
					}
					else {
						seekProgress.setProgress(0);
						this.updatePlayerTextView("0:00");
					}
					duration = player.getDuration();
					if (duration != -1) {
						this.setTotalTime(
								TimeFormat.format(duration));
					}
					else {
						this.setTotalTime("0:00");
					}
					if (player.isPlaying()) {
						// Update the seek bar again in one second
						seekProgress.postDelayed(
								progressRunnable,
								1000L);
					}
				}
				else {
					seekProgress.setProgress(0);
				}
				// A new listener is set on each refresh; the controls then match the service's
				// playing state.
				seekProgress.setOnSeekBarChangeListener(
						new SeekBarListener7(this)
						);
				this.updatePlayerControlsUI(
						player.isPlaying());
			}
			else {
				seekProgress.setEnabled(false);
			}
		}
	}
	
	/**
	 * One shared instance, so postDelayed reposts the same task rather than stacking new ones.
	 */
	Runnable progressRunnable 
			= new ProgressUpdateTask5(this);
	
	final void updateEmptyViews() {
		Intent intent = new Intent(
				"com.draralio.king.james.bible.free.Audio83615.PlaylistManager.action.SAVE",
				null, this,
				Audio83615_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				"Audio83615_playlist.json");
		// The manager reads the playlist from setCurrentPlaylist, so it must be set before the
		// SAVE intent starts.
		Audio83615_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void updateShuffleIcon(PlaylistMode mode) {
    	ImageView shuffleIndicator
    			= (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (mode) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_indicator_shuffle_off
									));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_indicator_shuffle_on
									));
					break;
				default:
					shuffleIndicator.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_indicator_shuffle_off
									));
			}
		}
    }

    private void updateRepeatIcon(RepeatMode mode) {
    	ImageView repeatIndicator
    			= (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			// An unknown mode shows the off icon.
			switch (mode) {
				case OFF:
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_indicator_repeat_off
									));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_indicator_repeat_one
									));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_indicator_repeat_all
									));
					break;
				default:
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_indicator_repeat_off
									));
			}
		}
    }

    final PlaylistMode getPlaylistMode() {
    	PlaylistMode result = null;
		SharedPreferences preferences = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE
				);
		if (preferences != null) {
			// Read from the AudioActivity preferences with SEQUENTIAL as the default; valueOf
			// throws on a stored name that is not a PlaylistMode. The playlist and service
			// fallbacks run only when the preferences object is null.
			result = PlaylistMode
					.valueOf(preferences.getString(
						"PLAYLIST_MODE",
							PlaylistMode.SEQUENTIAL.name()
							));
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			}
			else {
				result = (player != null)
					? player.getPlaylistMode()
					: PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}

    final RepeatMode getRepeatMode() {
    	RepeatMode result = null;
		SharedPreferences preferences = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE
				);
		if (preferences != null) {
			// Same as getPlaylistMode, with OFF as the default and RepeatMode names.
			result = RepeatMode
					.valueOf(preferences.getString(
						"REPEAT_MODE",
						RepeatMode.OFF.name()
							));
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			}
			else {
				result = (player != null)
					? player.getRepeatMode()
					: RepeatMode.OFF;
			}
		}
		return result;
	}


	// Helpers of this screen (its family has none of its own).

	static final class AudioServiceConnection5 implements ServiceConnection {
			final Audio83615 owner;

			AudioServiceConnection5(Audio83615 owner) {
				this.owner = owner;
			}

			@Override
			public final void onServiceConnected(ComponentName name,
					IBinder service) {
				// Stores the service and refreshes the view; a paused service starts the time
				// blink.
				this.owner.player = ((AudioService) ((ServiceBinder) service)
						.getService());
				this.owner.serviceBound = true;
				this.owner.updateNowPlayingText();
				Audio83615.updateSeekBarUI();
				if (this.owner.player.getPlayerState() == PlayerState.Paused) {
					this.owner.onMediaPaused();
				}
				if ((this.owner.playlist != null)
						&& (this.owner.player != null)) {
					Playlist svcPlaylist = this.owner.player.getPlaylist();
					// An empty service gets this playlist and its current index. For the same
					// playlist, the service's object replaces this one and goes into the adapter.
					// A different playlist is left playing.
					if ((svcPlaylist == null) || (svcPlaylist.size() == 0)) {
						this.owner.player.setPlaylist(this.owner.playlist);
						this.owner.player.preparePlaylist();
						this.owner.player.setCurrentIndex(this.owner.playlist
								.getCurrentIndex());
					} else if (this.owner.playlist.isSamePlaylist(svcPlaylist)) {

						this.owner.playlist = svcPlaylist;
						this.owner.player.preparePlaylist();
						this.owner.player.setCurrentIndex(this.owner.playlist
								.getCurrentIndex());
						Audio83615.updateTracksUI();
						PlaylistAdapter adp = (PlaylistAdapter) this.owner
								.getListAdapter();
						if (adp != null) {
							adp.setPlaylist(svcPlaylist);
						}
					}
					Audio83615.updateTracksUI();
					// A pending start of track 0 runs now that the service exists.
					if (this.owner.needsListRefresh) {
						Audio83615.restoreListPosition(this.owner);
						Audio83615.savePlaylistState(this.owner);
					}
				}
				this.owner.updateOptionsMenu();
			}

			@Override
			public final void onServiceDisconnected(ComponentName name) {
				this.owner.serviceBound = false;
			}
		}

	static final class BlinkTask3 implements Runnable {
			final Audio83615 owner;

			BlinkTask3(Audio83615 owner) {
				this.owner = owner;
			}

			@Override
			public final void run() {
				// Each run flips the time label's visibility, which makes it blink while paused.
				if (this.owner.currentTimeView != null) {
					if (this.owner.autoplayOnLoad) {
						this.owner.currentTimeView.setVisibility(View.VISIBLE);
					} else {
						this.owner.currentTimeView.setVisibility(View.INVISIBLE);
					}
					this.owner.autoplayOnLoad = !this.owner.autoplayOnLoad;
		}
			}
		}

	static final class CacheServiceConnection12 implements ServiceConnection {
			final Audio83615 owner;

			CacheServiceConnection12(Audio83615 owner) {
				this.owner = owner;
			}

			@Override
			public final void onServiceConnected(ComponentName name,
					IBinder service) {
				this.owner.audioCacheService = ((AudioCacheService) ((ServiceBinder) service)
						.getService());
				this.owner.serviceReady = true;
				// Once bound, the service loads this screen's cache file.
				this.owner.audioCacheService.loadCache("Audio83615_cache.dat");
				Audio83615.updateTracksUI();
			}

			@Override
			public final void onServiceDisconnected(ComponentName name) {
				this.owner.serviceReady = false;
				Audio83615.clearCacheBinding(this.owner);
				Audio83615.updateTracksUI();
		}
		}

	static final class ClickResetListenerCopy implements DialogInterface.OnClickListener {
			final Audio83615 owner;

			ClickResetListenerCopy(Audio83615 owner) {
				this.owner = owner;
			}

			@Override
			public final void onClick(DialogInterface dialog, int which) {
				// OK clears showingTrackInfo, so a later prepare of dialog 2 leaves its view
				// alone.
				this.owner.showingTrackInfo = false;
		}
		}

	static final class DismissResetListenerCopy implements DialogInterface.OnCancelListener {
				final Audio83615 owner;

				DismissResetListenerCopy(Audio83615 owner) {
					this.owner = owner;
				}

				@Override
				public final void onCancel(DialogInterface dialog) {
					// A cancel clears showingTrackInfo just as OK does.
					this.owner.showingTrackInfo = false;
		}
		}

	static final class LoadCancelListenerCopy implements DialogInterface.OnCancelListener {
			final Audio83615 owner;

			LoadCancelListenerCopy(Audio83615 owner) {
				this.owner = owner;
			}

			@Override
			public final void onCancel(DialogInterface dialog) {
				// With a fetch running, cancelling the progress dialog cancels the fetch, clears
				// the task and the pending item, and removes dialog 3 so it is rebuilt next time;
				// with no fetch nothing happens.
				if (this.owner.metadataTask != null) {
					this.owner.metadataTask.cancel(true);
					Audio83615.clearPendingTrack(this.owner);
					Audio83615.resetTrackInfoState(this.owner);
					this.owner.removeDialog(3);
		}
		}
		}

	static final class PlayTrackTask3 implements Runnable {
				final Audio83615 owner;
				final AudioItem track;
				final StreamMetadata result;

				PlayTrackTask3(Audio83615 owner, AudioItem track, StreamMetadata result) {
					this.owner = owner;
					this.track = track;
					this.result = result;
				}

				@Override
				public final void run() {
					// Runs on the handler after showTrackInfo: it closes the progress, fills the
					// fields, resets the scroll, marks the dialog as showing and then shows it.
					this.owner.removeDialog(3);
					this.owner.setTrackInfo(this.track, this.result);
					Audio83615.refreshTrackInfoView(this.owner);
					this.owner.showingTrackInfo = true;
					this.owner.showDialog(2);
					this.owner.isDifferentHtml(this.track.getUri());
				}
			}

	static final class PlaybackListenerCopy implements PlaybackListener {
				final Audio83615 owner;
				final AudioItem track;

				PlaybackListenerCopy(Audio83615 owner, AudioItem track) {
					this.owner = owner;
					this.track = track;
				}

				@Override
				public final void onMetadataLoaded(StreamMetadata result) {
					// Loaded metadata goes through showTrackInfo, which clears the fetch state
					// before posting the dialog change.
					this.owner.showTrackInfo(this.track, result);
				}

				@Override
				public final void onError(String url, int error) {
					// Error codes -3 and -1 both record the failing url on the owner; every other code
					// is ignored.
					switch (error) {
						case -3:
						case -1:
							this.owner.lastMetadataHtml = url;
							break;
						default:
							break;
					}
		}
		}

	static final class ProgressUpdateTask5 implements Runnable {
				final Audio83615 owner;

				ProgressUpdateTask5(Audio83615 owner) {
					this.owner = owner;
				}

				@Override
				public final void run() {
					// Mirrors the service position on the bar and label, and reposts itself every
					// second while playing; a null seek bar ends the loop.
					if (this.owner.player != null) {
						if (this.owner.seekProgress != null) {
							int position = this.owner.player.getCurrentPosition();
							if (position != -1) {
								this.owner.seekProgress.setProgress(position);
								this.owner.updatePlayerTextView(Audio83615
										.updateTrackPositionText(position));
							} else {
								this.owner.seekProgress.setProgress(position);
								this.owner.updatePlayerTextView("0:00");
							}
							if (this.owner.player.isPlaying()) {
								this.owner.seekProgress.postDelayed(
										this.owner.progressRunnable, 1000L);
	}
						} else {
							Audio83615.updateSeekBarUI();
			}
			}
		}
			}

	/**
	 * Does the same as ScrollToPositionTask6 for Audio83615: restores the saved vertical scroll
	 * offset of the track info view; x stays 0.
	 */
	static final class ScrollToPositionTaskCopy implements Runnable {
			final Audio83615 owner;
			final ScrollView scrollView;

			ScrollToPositionTaskCopy(Audio83615 owner, ScrollView scrollView) {
				this.owner = owner;
				this.scrollView = scrollView;
			}

			@Override
			public final void run() {
				this.scrollView.scrollTo(0, this.owner.trackInfoScrollY);
		}
		}

	static final class SeekBarListener7 implements SeekBar.OnSeekBarChangeListener {
		final Audio83615 owner;

		SeekBarListener7(Audio83615 owner) {
			this.owner = owner;
		}

		@Override
		public final void onProgressChanged(SeekBar seekProgress, int progress,
				boolean fromUser) {
			// Only user drags seek, and only when the service plays this playlist; while the
			// service is bound, the label follows the drag either way.
			if (fromUser) {
				if (this.owner.player != null) {
					if (this.owner.isActive()) {
						this.owner.player.seekTo(progress);
					}

					this.owner.updatePlayerTextView(Audio83615
							.updateTrackPositionText(progress));
				}
			}
		}

		@Override
		public final void onStartTrackingTouch(SeekBar seekProgress) {
		}

		@Override
		public final void onStopTrackingTouch(SeekBar seekProgress) {
		}
	}

	static final class TrackInfoCallbackCopy implements TrackInfoListener4 {
				final Audio83615 owner;
				final AudioItem track;

				TrackInfoCallbackCopy(Audio83615 owner, AudioItem track) {
					this.owner = owner;
					this.track = track;
				}

				@Override
				public final void onTrackInfo(TrackInfo info) {
					// Null info (unreadable tags) leaves artist, album and year empty; the dialog
					// still shows the item's title and description.
					this.owner.removeDialog(3);
					Audio83615.resetTrackInfoState(this.owner);
					this.owner.trackInfoTitle = this.track.getTitle();
					if (info != null) {
						this.owner.trackInfoArtist = info.getArtist();
						this.owner.trackInfoAlbum = info.getAlbum();
						this.owner.trackInfoYear = info.getYear();
					} else {
						this.owner.trackInfoArtist = "";
						this.owner.trackInfoAlbum = "";
						this.owner.trackInfoYear = "";
					}
					this.owner.trackInfoShoutcast = "";
					this.owner.trackInfoDescription = this.track.getDescription();
					Audio83615.refreshTrackInfoView(this.owner);
					this.owner.showingTrackInfo = true;
					Audio83615.clearPendingTrack(this.owner);
					this.owner.showDialog(2);
				}
			}

	static final class TrackReadyTaskCopy implements Runnable {
				final Audio83615 owner;
				final AudioItem track;

				TrackReadyTaskCopy(Audio83615 owner, AudioItem track) {
					this.owner = owner;
					this.track = track;
				}

				@Override
				public final void run() {
					// Used when the asset cannot be opened: clears the fetch state and shows the
					// item's own title and description.
					this.owner.removeDialog(3);
					Audio83615.resetTrackInfoState(this.owner);
					Audio83615.clearPendingTrack(this.owner);
					this.owner.trackInfoTitle = this.track.getTitle();
					this.owner.trackInfoArtist = "";
					this.owner.trackInfoAlbum = "";
					this.owner.trackInfoYear = "";
					this.owner.trackInfoShoutcast = "";
					this.owner.trackInfoDescription = this.track.getDescription();
					Audio83615.refreshTrackInfoView(this.owner);
					this.owner.showingTrackInfo = true;
					this.owner.showDialog(2);
				}
			}

	static final class TrackErrorToastTaskCopy implements Runnable {
				final Audio83615 owner;

				TrackErrorToastTaskCopy(Audio83615 owner) {
					this.owner = owner;
				}

				@Override
				public final void run() {
					// Closes the progress dialog and tells the user no info could be fetched.
					this.owner.removeDialog(3);
					Toast.makeText(this.owner, R.string.unable_to_get_track_info,
							Toast.LENGTH_LONG).show();
		}
		}
}
