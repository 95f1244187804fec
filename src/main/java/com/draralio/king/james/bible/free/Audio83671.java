/*
 * Shows a list screen for an audio playlist whose tracks come from bundled resource arrays, and
 * drives a playback service through start-service intents. It provides play/pause, previous/next,
 * shuffle, repeat, a seek bar, a context menu and a track info dialog. In onStart it binds to the
 * playback and cache services and registers receivers for playback, ringtone, playlist manager and
 * cache broadcasts. onStop saves the playlist, unbinds and unregisters them. An expandable
 * playlist is loaded, expanded and saved by a separate manager service, which gets the playlist
 * through a static setter. Shuffle and repeat modes are kept in step across the local playlist,
 * the service's playlist and shared preferences, and list rows map to playlist indices by adding
 * playlistOffset.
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
import android.text.format.DateUtils;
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

public class Audio83671 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * File name sent with every LOAD, EXPAND and SAVE request to the playlist manager, so all
	 * three requests name the same stored playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Audio83671_playlist.json";
	/**
	 * Shared preferences file that holds the shuffle and repeat mode names. It is separate from
	 * getPreferences, which this activity uses for list position and player state.
	 */
	private static final String PREFERENCES_NAME =
			"com.draralio.king.james.bible.free.AudioActivity";
	private static final String REPEAT_MODE_PREF = "REPEAT_MODE";
	private static final String PLAYLIST_MODE_PREF = "PLAYLIST_MODE";

	/**
	 * Consulted in onCreate to decide whether the action bar shows the home-as-up affordance.
	 */
	private static HomeAsUpPolicy sThemeHelper = new HomeAsUpPolicy();

	private static boolean sEnabled = true;
	
	/**
	 * -1 means the theme index has not been read yet. onCreate fills it from ActivityHelper, and
	 * it is then used for action bar setup, theming and the app title lookup.
	 */
	int themeStyle = -1;

	/**
	 * Replaced from PodcastPreferences on each onStart.
	 */
	private StreamType streamType = StreamType.STREAM;

	/**
	 * Inflated by onCreateDialog for dialog 2 and read by onPrepareDialog and onSaveInstanceState.
	 * It stays null until that dialog is first created.
	 */
	private View trackInfoView;
	/** Set while the "Track info" dialog is shown. */
	boolean showingTrackInfo;
	/**
	 * Scroll offset of the track info scroll view. It is captured in onSaveInstanceState only
	 * while the dialog is shown, and read back in onCreate with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings feed the track info dialog. A null or empty value hides that section's
	 * heading, line and text in onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose track info is being fetched. It is saved under "GettingTrackInfo" so a recreated
	 * activity knows a request was in flight. It is cleared when the result is posted or when the
	 * asset cannot be opened.
	 */
	AudioItem pendingItem;
	/**
	 * The running info request, recorded so onDestroy can cancel it.
	 */
	TrackInfoTask pendingTask;
	/**
	 * Compared with a live stream's URI in isNewTrackUrl. When the two match, no metadata is
	 * fetched and an empty result is shown instead.
	 */
	volatile String lastBad7Html;

	/**
	 * Created on first use by showToast and reused afterwards.
	 */
	private Toast toast = null;
	/**
	 * Nulled in onStop and looked up again by updateSeekBar or resetSeekBar.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	/**
	 * Use {@link #setTrackTitleText(String)} to update the text in
	 * the view.
	 */
	private TextView trackTitleView;
	private ImageView coverImage;

	/* Whether we are bound to the audio service. */
	boolean serviceConnected = false;
	/**
	 * Set when a bind to the playback service is requested, and reset in onStop together with
	 * serviceConnected. This keeps onStart from asking for a second bind while one is pending.
	 */
	private boolean serviceBinding = false;
	/*
	 * These control whether the context menu actions are available.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * Unlike the flags above, this one governs the share action in the options menu; when it is
	 * false that item is removed.
	 */
	private boolean shareMenuEnabled = true;

	private ImageButton playButton;
	private ImageButton pauseButton;

	boolean pendingRefresh = false;

	/**
	 * Last text passed to setTrackTitleText, saved in the bundle so the title survives recreation.
	 */
	String statusText;

	Playlist playlist;
	/* Use this for when updating the list view. */
    private int playlistOffset;
    /**
     * List scroll state. It is written in onSaveInstanceState, read in onRestoreInstanceState,
     * then applied once and cleared in onResume.
     */
    private Parcelable listState;
	/**
	 * Set true in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;

	/**
	 * True when Playlist.isExpandable reports that the track resources need expanding. It switches
	 * onCreate, onRestart and onStop to the manager-service path.
	 */
	private boolean playlistExpandable;
	/** Whether the refresh action item is shown. */
	private boolean needRefreshAction;
	/**
	 * Looked up in onCreateOptionsMenu only when needRefreshAction is set, and null otherwise.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a progress request made before refreshMenuItem existed, so onCreateOptionsMenu can
	 * show the spinner once the item is available.
	 */
	private boolean showProgressOnReady;

	/**
	 * Display rotation read at the end of onCreate; it stays -1 if no display is returned.
	 */
	private int rotation = -1;

	/**
	 * Null until the connection object sets it, and cleared in onDestroy, so uses in this file
	 * check it before calling it.
	 */
	AudioService audioService;
	private Audio83671$AudioServiceReceiver audioServiceReceiver;
	AudioCacheService cacheService;
	/**
	 * Guards binding to the cache service in onStart and unbinding in onStop.
	 */
	boolean cacheBound;

	private Audio83671$SetRingtoneReceiver ringtoneReceiver;

	private Audio83671$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheRefreshTask4 refreshTask;

	PlaylistLoader playlistLoadTask;

	/**
	 * Used to post track info results and error runnables onto the UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * The same connection instance must be passed to both bindService and unbindService, which is
	 * why it is kept in a field.
	 */
	private ServiceConnection audioConnection = new SecondPlaybackServiceConnection(this);
	private ServiceConnection cacheConnection = new SecondCacheServiceConnection(this);
	private Audio83671$AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * progressUpdater is posted with a one-second delay from updateSeekBar while the service is
	 * playing.
	 */
	ProgressTicker progressHelper = new ProgressTicker(new SecondBlinkRunnable(this));
	/** Posted to update the time and seek bar while playing. */
	Runnable progressUpdater = new SecondProgressUpdateRunnable(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewStub stub;
		View controlsView;
		
	    setContentView(R.layout.audio_list);
	    stub = (ViewStub) findViewById(R.id.music_controls);
	    if (stub != null) {
	    	stub.setLayoutResource(R.layout.music_controls);
	    	// NO_ID keeps the id declared in the music_controls layout on the inflated root. If
	    	// inflate returns null, the stub is hidden instead.
	    	stub.setInflatedId(View.NO_ID);
	    	controlsView = stub.inflate();
	    	if (controlsView == null) {
    			stub.setVisibility(View.GONE);
	    	} else {
    	    	final TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
    			if (titleView != null) {
    				int color;
    				try {
    					color = Color.parseColor("#bebebe");
    					titleView.setTextColor(color);
    				} catch (IllegalArgumentException ae) {
    					// Keep the layout's color.
    				}
    			}
	    	}
	    }

		// Buttons are cached in fields because updatePlayPauseButtons toggles their visibility
		// later. All six controls below share this activity as listener, and onClick dispatches on
		// the view id.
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
		
		// This is the "previous" button.
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		
		// This is the "next" button.
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		// These toggle the repeat and shuffle modes.
		View shuffleView = findViewById(R.id.indicator_shuffle_box);
		if (shuffleView != null) {
			shuffleView.setOnClickListener(this);
		}
		
		View repeatView = findViewById(R.id.indicator_repeat_box);
		if (repeatView != null) {
			repeatView.setOnClickListener(this);
		}

		if (themeStyle == -1) {
			themeStyle = ActivityHelper.getThemeIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.applyActionBarStyle(actionBar, false,
					sThemeHelper.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.setupActionBar(this, actionBar, themeStyle);
		}

		ListView listView = getListView();

		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		View fv = findViewById(R.id.background_frosting);
		if (fv != null) {
			// ARGB colour: alpha 0x7F puts a grey at about half opacity over the background.
			fv.setBackgroundColor(0x7F333333);
		}

		// retrying is true when a track info request was pending or its dialog was open. In that
		// case loadPlaylist is asked for a max age of 0 below.
		boolean retrying = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			retrying = pendingItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// The saved status text is put back into the title view immediately.
				setTrackTitleText(statusText);
			}
			showProgressOnReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Cleared here; when set, updateListView checks the service once and may restart playback
		// at track 0.
		needsSyncWithService = false;

		// There are three paths. If the manager is idle and the playlist is expandable, the saved
		// playlist is requested. If the manager is idle and the playlist is not expandable, the
		// playlist is built here from the resource arrays and shown. If the manager is busy, the
		// progress indicator is shown while it expands.
		if (!Audio83671_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio83671_track_types, R.array.Audio83671_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The max age is 0 when track info was in progress, otherwise one day (86,400,000
				// ms). It reaches the manager as MAX_AGE_MILLISECS.
				loadPlaylist(showingTrackInfo || retrying ? 0 : DateUtils.DAY_IN_MILLIS);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander
						.setFolder("Audio83671/playlist_513012_530702_83671")
						.setTracks(this,
								R.array.Audio83671_track_files,
								R.array.Audio83671_track_titles,
								R.array.Audio83671_track_descriptions,
								R.array.Audio83671_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setActivityClassName(getClass().getName())
						.build();

				updateListView(listView);
			}
		} else {
			// On a fresh start the flags are recomputed; after recreation the bundle values read
			// above are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio83671_track_types, R.array.Audio83671_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio83671_PlaylistManager.isExpanding(this)) {
				// If the options menu does not exist yet, refreshMenuItem is null and this only
				// sets showProgressOnReady for onCreateOptionsMenu.
				showRefreshIndicator();
			}
		}

	    // Hardware volume keys adjust the music stream while this activity is in front.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.showBanner(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		LifecycleHelper.onActivityCreated(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The rowId is just the position of the item in the file.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Example: position 3 with playlistOffset 10 is playlist index 13. Items are added with
		// the list position as their id, and onContextItemSelected adds playlistOffset back.
		int rowId = info.position + playlistOffset;

		// A row without a valid playlist index gets no header and no items.
		if (playlist != null && playlist.isValidIndex(rowId)) {
			AudioItem item = playlist.getItem(rowId);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Group numbers select the action in onContextItemSelected: 1 ringtone, 2
				// notification, 3 alarm, 4 share, 6 track info.
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone radio.
			if (ringtoneEnabled && hasTelephony()) {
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
		switch (id) {
		case ActivityHelper.DIALOG_ABOUT:
			return AboutDialogs.createAboutDialog(this);
		// Dialog 2 is the track info dialog. Its view is kept in trackInfoView so onPrepareDialog
		// can fill it each time it is shown.
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			return new AlertDialog.Builder(Audio83671.this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogOkListener5(this))
				.setOnCancelListener(new DialogCancelListener5(this))
				.create();
		// Dialog 3 is an indeterminate progress dialog, and its onPrepareDialog starts the info
		// fetch. Cancelling it goes to DownloadCancelListener.
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DownloadCancelListener(Audio83671.this));
			return progressDialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

 		// The share intent is built now, so its text reflects the track known when the menu is
 		// created.
 		if (shareMenuEnabled) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider provider = (ShareActionProvider)
						menuItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

	    inflater.inflate(R.menu.default_options_menu, menu);
	    
	    // refreshMenuItem must be assigned before showRefreshIndicator runs; otherwise that call
	    // only records the request again.
	    if (needRefreshAction) {
	    	refreshMenuItem = menu.findItem(R.id.refresh);
		    if (showProgressOnReady) {
		    	showRefreshIndicator();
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

		// The pending info request is cancelled and forgotten, so no result stays tied to this
		// instance.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;

		audioService = null;

		if (coverImage != null) {
			coverImage.setImageDrawable(null);
			coverImage.setBackgroundDrawable(null);
			coverImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        // The list position plus playlistOffset is the playlist index. For example, position 0
        // with offset 5 plays track 5.
        int itemIndex = position + playlistOffset;
        if (itemIndex >= 0) {
			playTrackAt(itemIndex);
        }

        super.onListItemClick(l, v, position, id);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			// Stop is sent as the service's stop action through startService, which does not touch
			// the binding.
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
								this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The list position is saved before the manager is asked to rebuild the playlist.
			savePlaylistState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
			// Repeat entries count as handled only when a playlist exists.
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
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService audioService = this.audioService;
					// The list jumps only when the service has a track from this same playlist.
					// For example, service index 12 with playlistOffset 10 selects row 2.
					// Otherwise the toast below is shown.
					if ((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.hasCurrentTrack()) {
						getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - playlistOffset);
						handled = true;
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}
		// Unhandled items fall through to ActivityHelper and then to the superclass.
		return handled || ActivityHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}
	
	@Override
    protected void onPause() {
		LifecycleHelper.onActivityPaused(this);
		super.onPause();

		// List position and player state go to preferences on every pause, for updateListView to
		// restore later.
		savePlaylistState();

		retainingConfig = false;
    }
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Artist, album, year, shoutcast and description each show their heading, line and
			// text only when the value is non-empty. The title always shows, falling back to
			// track_has_no_title.
			if (showingTrackInfo && trackInfoView != null) {
				View headingView;
				View lineView;
				TextView textView;
				
				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
	
				headingView = trackInfoView.findViewById(R.id.artist_heading);
				lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
	
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
			    		textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
	
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
	
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
			    		textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
	
				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted rather than run now, so the scroll happens after the UI
							// thread's current work, such as laying out the new text.
							scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
						}
					}
				} else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts whichever fetch fits the item and records it in pendingTask so
			// onDestroy can cancel it.
			final AudioItem item;
			if ((item = pendingItem) != null) {
				if (item.getType().isLiveStream()) {
					// A live stream whose URL equals lastBad7Html is not fetched again and goes
					// straight to an empty metadata result.
					if (isNewTrackUrl(item.getUri())) {
						pendingItem = item;
						AudioTrackListener l = new AudioTrackListener(this, item);
						MetadataFetchTask metadataTask = new MetadataFetchTask(l);
						pendingTask = metadataTask;
						metadataTask.execute(new String[] { item.getUri() });
					} else {
						showTrackInfoResultAndClear(item, StreamMetadata.empty());
					}
				} else {
		    		pendingItem = item;
		    		TrackInfoResultListener trackInfoListener = new TrackInfoResultListener(this, item);
					// Bundled assets are opened as file descriptors inside the playlist folder;
					// other items are read by URI through StreamInfoTask.
					if (item.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoListener);
						pendingTask = assetInfoTask;
						try {
							String filename = item.getUri();
							// Example: folder "F" and URI "a.mp3" open "F/a.mp3"; an empty folder
							// leaves the name unchanged. Without a playlist, the fixed folder also
							// used in onCreate is applied.
							String folder = playlist != null ? playlist.getFolder() : "Audio83671/playlist_513012_530702_83671";
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							assetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
						} catch (IOException e) {
							// If the asset cannot be opened, the request is dropped and
							// TrackInfoDialogRunnable is posted with the item.
							e.printStackTrace();
				    		pendingTask = null;
				    		pendingItem = null;
				    		if (handler != null) {
				    			handler.post(new TrackInfoDialogRunnable(this, item));
							}
						}
					} else {
						StreamInfoTask streamInfoTask = new StreamInfoTask(trackInfoListener);
						pendingTask = streamInfoTask;
						streamInfoTask.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no pending item, an error runnable is posted instead of starting a fetch.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable4(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The sub-menu entry matching the stored shuffle mode is checked, so the menu follows
		// preferences even before a playlist exists.
		MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeMenuItem != null) {
			SubMenu subMenu = shuffleModeMenuItem.getSubMenu();
			if (subMenu != null) {
				MenuItem menuItem = null;
				menuItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL
								? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenuItem != null) {
			SubMenu subMenu = repeatModeMenuItem.getSubMenu();
			if (subMenu != null) {
				MenuItem menuItem = null;
				RepeatMode repeatMode = getRepeatMode();
				int resId;
				// Any mode other than ONE_TRACK and ALL_TRACKS marks the off entry.
				switch (repeatMode) {
				case ONE_TRACK:
					resId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					resId = R.id.repeat_mode_all;
					break;
				case OFF:
					resId = R.id.repeat_mode_off;
					break;
				default:
					resId = R.id.repeat_mode_off;
				}
				menuItem = subMenu.findItem(resId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
	
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
        // For expandable playlists the manager's status decides the action. EXPANDED triggers a
        // fresh expand, SAVED reloads with a one-day max age, and any other status leaves the
        // playlist as it is.
        if (playlistExpandable) {
            LifecycleHelper.detachAll();
    		PlaylistStatus status = Audio83671_PlaylistManager.readStatus(this);
    		if (status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		} else if (status == PlaylistStatus.SAVED) {
    			loadPlaylist(DateUtils.DAY_IN_MILLIS);
    		}
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onStart and before onResume, which applies the state to the list and clears
        // it.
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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys written here are the ones onCreate and onRestoreInstanceState read back;
		// renaming one side breaks restoration.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// pendingItem is written only when set. After recreation, getParcelable then returns null
		// and retrying rests on showingTrackInfo alone.
		if (pendingItem != null) outState.putParcelable("GettingTrackInfo", pendingItem);
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is captured only while the dialog is open and its view exists.
		if (showingTrackInfo && trackInfoView != null) {
			View sc = trackInfoView.findViewById(R.id.scrollview);
			if (sc != null) {
				trackInfoScrollY = sc.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", showProgressOnReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
	    super.onStart();

		LifecycleHelper.onActivityStarted(this);

		ActivityHelper.applyTheme(getSupportActionBar(), themeStyle);

		streamType = PodcastPreferences.getStreamType(this);

		IntentFilter intentFilter;
		
		/*
		 * Bind to the service unless we are bound already or the
		 * binding is in progress.
		 */
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;

			// The bind intent carries the START action and player type 0, the same player type the
			// play button sends.
			Intent pbIntent = new Intent("com.draralio.king.james.bible.free.audio.action.START",
							null, this, AudioService.class);
			pbIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);

			bindService(pbIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only while its field is null. onStop unregisters and nulls
		// it, so each start/stop cycle registers it once.
		if (audioServiceReceiver == null) {
			intentFilter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
	    	audioServiceReceiver = new Audio83671$AudioServiceReceiver(this);
	    	if (audioServiceReceiver != null) {
	    		registerReceiver(audioServiceReceiver, intentFilter);
	    	}
		}
		if (ringtoneReceiver == null) {
			intentFilter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
	    	ringtoneReceiver = new Audio83671$SetRingtoneReceiver(this);
	    	if (ringtoneReceiver != null) {
	    		registerReceiver(ringtoneReceiver, intentFilter);
	    	}
		}
		if (playlistReceiver == null) {
			intentFilter = new IntentFilter("com.draralio.king.james.bible.free.Audio83671.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.draralio.king.james.bible.free.Audio83671.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.draralio.king.james.bible.free.Audio83671.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.draralio.king.james.bible.free.Audio83671.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.draralio.king.james.bible.free.Audio83671.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new Audio83671$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
		// The cache service is bound so context menu cache actions can call it directly. When it
		// is null, those actions fall back to startService intents.
		if (!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver gets its owner through a field, unlike the others, which take the
			// activity in their constructor.
			audioCacheServiceReceiver = new Audio83671$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.owner = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}

		// Binding completes asynchronously, so the service may still be null here; in that case
		// updateSeekBar only disables the bar.
		updateSeekBar();
	}

	/** Asks the playlist manager to expand the playlist and save it. */
	final void expandPlaylist() {
    	Intent intent = new Intent(
				"com.draralio.king.james.bible.free.Audio83671.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio83671_PlaylistManager.class);
		// Unlike onCreate, setTracks is not called here. The resource array IDs travel as extras
		// instead, and the built playlist is handed over through setCurrentPlaylist before the
		// service starts.
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist playlist = expander
				.setFolder("Audio83671/playlist_513012_530702_83671")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName())
				.build();

    	if (playlist != null) {
    		Audio83671_PlaylistManager.setCurrentPlaylist(playlist);

    		intent.putExtra(
    				"com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID",
    				R.array.Audio83671_track_files);
    		intent.putExtra(
    				"com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID",
    				R.array.Audio83671_track_titles);
    		intent.putExtra(
    				"com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
    				R.array.Audio83671_track_descriptions);
    		intent.putExtra(
    				"com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",
    				R.array.Audio83671_track_types);
    		intent.putExtra(
    				"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
    				PLAYLIST_FILENAME);
    		intent.putExtra(
    				"com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
    				true);

    		startService(intent);

    		showRefreshIndicator();
        } else {
          	// If build returns null, the user is told and the list is refreshed with whatever
          	// playlist is already held.
          	Toast.makeText(this, R.string.unable_to_expand_playlist,
          			Toast.LENGTH_LONG).show();
          	updateListView(getListView());
        }
	}
	
	final void setCurrentTimeText(String string) {
		// The view is looked up lazily and cached; startProgressTicker only starts once this field
		// is set.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
       	}
		
       	if (timeCurrentView != null) {
       		timeCurrentView.setText(string);
       	}
	}

	final void setTrackTitleText(String string) {
		// statusText is updated even when the view is missing, so the text still reaches the saved
		// state.
		statusText = string;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
       	}
		
       	if (trackTitleView != null) {
       		trackTitleView.setText(string);
       	}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		// Reads the stored mode name, defaulting to OFF. A stored name that matches no constant
		// makes valueOf throw IllegalArgumentException. The playlist and service fallbacks run
		// only when no preferences object is returned.
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_PREF, RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null)                 repeatMode = playlist.getRepeatMode();
			else if (audioService != null) repeatMode = audioService.getRepeatMode();
			else                                  repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
	}

	final PlaylistMode getPlaylistMode() {
		// Same scheme as getRepeatMode, with SEQUENTIAL as the default name.
		PlaylistMode playlistMode = null;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlaylistMode.valueOf(prefs.getString(PLAYLIST_MODE_PREF, PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null)                 playlistMode = playlist.getPlaylistMode();
			else if (audioService != null) playlistMode = audioService.getPlaylistMode();
			else                                  playlistMode = PlaylistMode.SEQUENTIAL;
		}
		return playlistMode;
	}

	/**
	 * Tells whether the device can place phone calls.
	 * 
	 * @return False only if the device reports no phone radio.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony = false;

	    TelephonyManager tm = (TelephonyManager) 
	            getSystemService(Context.TELEPHONY_SERVICE);
	    
	    if (tm == null) {
	    	hasTelephony = true;
		} else if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
	    	hasTelephony = false;
	    } else {
	    	hasTelephony = true;
	    }

	    return hasTelephony;
	}

	boolean isNewTrackUrl(String url) {
		// A null URL and the URL held in lastBad7Html both count as not new.
		return url != null && !url.equals(lastBad7Html);
	}

	/**
	 * Only the file name and max age are sent; the outcome is not returned here. The receiver
	 * registered in onStart listens for the manager's LOADED and NOT_LOADED broadcasts.
	 */
	private void loadPlaylist(long maxAgeMillis) {
    	Intent intent = new Intent(
				"com.draralio.king.james.bible.free.Audio83671.PlaylistManager.action.LOAD",
				null, this, Audio83671_PlaylistManager.class);

		intent.putExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);

		intent.putExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);

		startService(intent);
	}

	/**
	 * Builds "title (artist, album, year)", skipping empty parts, then appends the public URI
	 * after a space and wraps the result in listening_to. For example, title "T" with no artist,
	 * album "M" and year "Y" gives "T (M, Y)". With no title only the URI is used, and with
	 * neither an empty string is formatted.
	 */
	private String describeItem(AudioItem item) {
		String itemString = "";
		
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String a = item.getArtist();
				String m = item.getAlbum();
				String b = item.getYear();
				boolean hasA = a != null && a.length() > 0;
				boolean hasM = m != null && m.length() > 0;
				boolean hasB = b != null && b.length() > 0;
				if (hasA || hasM || hasB) {
					title += " (";
					if (hasA) {
						title += a;
						if (hasM) {
							title += ", " + m;
						}
						if (hasB) {
							title += ", " + b;
						}
					} else if (hasM) {
						title += m;
						if (hasB) {
							title += ", " + b;
						}
					} else if (hasB) {
						title += b;
					}
					title += ")";
				}
				if (item.hasPublicUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
				itemString = title;
			} else {
				String source = item.getUri();
				if (source != null && source.length() > 0) {
					itemString = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, itemString);
	}

	/**
	 * The text comes from the first available source. First is the service's now-playing text when
	 * it has a current track, ignoring the no_track placeholder, plus that item's public URI. Next
	 * is the local playlist's current item through describeItem. Last is listening_to with the app
	 * title.
	 */
	private Intent createShareIntent() {
		String in = "";
		AudioItem musicItem;

		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				in = getString(R.string.listening_to, nowPlaying);
			}
			if ((musicItem = audioService.getCurrentItem()) != null && musicItem.hasPublicUri()) {
				if (in.length() > 0)  in += " ";
				in += musicItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			in = describeItem(playlist.getCurrentItem());
		}
		// Fallback for when neither the service nor the playlist produced any text.
		if (in.length() == 0)
			in += getString(R.string.listening_to,
					ActivityHelper.getAppTitle(this, themeStyle));

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, in);

		return share;
	}

	/**
	 * Swaps the refresh item for a spinner when the item exists; otherwise the request is recorded
	 * in showProgressOnReady for onCreateOptionsMenu.
	 */
	private void showRefreshIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgressOnReady = false;
		} else {
			showProgressOnReady = true;
		}
	}

	/**
	 * Also clears any recorded request, so a later onCreateOptionsMenu does not show a spinner.
	 */
	final void hideRefreshIndicator() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		showProgressOnReady = false;
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.checkActivity(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play hands this playlist to the service, prepares it, and starts playback at the
			// playlist's current index, or 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.preparePlaylist();

					Intent intent = new Intent(audioService.getPlayAction(), null,
							Audio83671.this, audioService.getClass());
					intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
							Audio83671.this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
				    startService(new Intent(audioService.getStopAction(), null,
									Audio83671.this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// isPlayingThisPlaylist decides whether previous and next drive the service or
				// only move the local cursor and redraw the list.
				if (isPlayingThisPlaylist()) {
			    	startService(new Intent(audioService.getPreviousAction(), null,
			    						Audio83671.this, audioService.getClass()));
				} else {
					/*
					 * Without playback of this playlist, just move the
					 * selection in the list.
					 */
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
				if (isPlayingThisPlaylist()) {
			    	startService(new Intent(audioService.getNextAction(), null,
			    					Audio83671.this, audioService.getClass()));
				} else {
					/*
					 * Without playback of this playlist, just move the
					 * selection in the list.
					 */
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
				// Each tap flips between SEQUENTIAL and SHUFFLE and shows a toast naming the new
				// state.
				PlaylistMode playlistMode = getPlaylistMode();
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Each tap advances OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back
				// to OFF.
				switch (repeatMode) {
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
		boolean r = true;
		int id = item.getItemId();
		// The item id is the list position set in onCreateContextMenu; -1 defers to the
		// superclass.
		if (id != -1) {
			AudioItem audioItem;
			// Example: id 2 with playlistOffset 10 targets playlist index 12.
			int ri = playlistOffset + id;
			switch (item.getGroupId()) {
			case 1:
				// The enable flags are checked again when an item is handled, not only when the
				// menu is built.
				if (ringtoneEnabled) setAsRingtone(ri, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationEnabled) setAsRingtone(ri, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmEnabled) setAsRingtone(ri, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						if ((audioItem = playlist.getItem(ri)) != null) {
							// Share text describes the chosen row, not the track that is currently
							// playing.
							String in = "";
							in = describeItem(audioItem);
							if (in.length() == 0)
								in += getString(R.string.listening_to,
										ActivityHelper.getAppTitle(this, themeStyle));
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, in);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						// allow user to choose app
						startActivity(intent);
					}
				}
				break;
			case 6:
				// Remembers the item and opens dialog 3, whose onPrepareDialog starts the info
				// fetch.
				if (playlist != null && (audioItem = playlist.getItem(ri)) != null) {
					audioItem.getType().isLiveStream();
					pendingItem = audioItem;
					showDialog(3);
				}
				break;
			case 11:
				// Groups 11 and 12 download a cacheable, non-live item, with autoplay true and
				// false respectively. The bound cache service is called directly; otherwise a
				// DOWNLOAD intent carries the URI and autoplay flag.
				if (playlist != null && (audioItem = playlist.getItem(ri)) != null) {
					if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.queueDownload(audioItem.getUri(), false, true);
						} else {
								// Service won't start unless we explicitly start it here.
						        Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
												null, getApplicationContext(),
												AudioCacheService.class);
				            	intent.putExtra(
			            		        "com.draralio.king.james.bible.free.extra.FROM_URI",
			            		        audioItem.getUri());
			            	intent.putExtra(
				            		"com.draralio.king.james.bible.free.extra.AUTOPLAY",
				            		true);

			            	startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null && (audioItem = playlist.getItem(ri)) != null) {
					if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.queueDownload(audioItem.getUri(), false, false);
						} else {
								// Service won't start unless we explicitly start it here.
						        Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
												null, getApplicationContext(),
												AudioCacheService.class);
				            	intent.putExtra(
				            		        "com.draralio.king.james.bible.free.extra.FROM_URI",
				            		        audioItem.getUri());
				            	intent.putExtra(
				            		        "com.draralio.king.james.bible.free.extra.AUTOPLAY",
				            		        false);
		
				            	startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; without it nothing happens.
				if (playlist != null && cacheService != null) {
					audioItem = playlist.getItem(ri);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				// Groups 14 and 15 both play the row.
				playTrackAt(ri);
				break;
			case 15:
				playTrackAt(ri);
				break;
			case 16:
				// Pause and stop (16 and 17) act only when the row is the current track of the
				// playlist the service is playing. Auto-resume is switched off before the intent
				// is sent.
				if (audioService != null && playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(ri)) {
					audioService.preparePlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null,
							Audio83671.this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(ri)) {
					audioService.preparePlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null,
							Audio83671.this, audioService.getClass()));
				}
				break;
			case 18:
				// For a rewind, if the row is the service's current track the service seeks to 0.
				// In either branch, when the cache service is bound, the cached size for the row's
				// URI is set to 0. The adapter is notified whenever either branch ran.
				if (audioService != null && playlist != null) {
					boolean refreshList = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(ri)) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setSize(playlist.getItemUri(ri), 0);
						}
						refreshList = true;
					} else if (cacheService != null) {
						cacheService.setSize(playlist.getItemUri(ri), 0);
						refreshList = true;
					}
					if (refreshList) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// Deletion goes to the bound cache service directly, otherwise through a DELETE
				// intent carrying the URI.
				if (playlist != null && (audioItem = playlist.getItem(ri)) != null) {
					if (cacheService != null) {
						cacheService.deleteAudio(audioItem.getUri());
					} else {
				        Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE",
										null, getApplicationContext(),
										AudioCacheService.class);
		            	intent.putExtra(
		            		        "com.draralio.king.james.bible.free.extra.FROM_URI",
		            		        audioItem.getUri());
		
		            	startService(intent);
					}
				}
				break;
			default:
				r = super.onContextItemSelected(item);
			}
		} else {
			r = super.onContextItemSelected(item);
		}

		return r;
	}

	/**
	 * Checks run in order: external storage mounted, playlist present, valid index, not a live
	 * stream, and a phone radio when the type is RINGTONE. Each failure shows its own toast. If
	 * every check passes, SetRingtoneService gets the item, folder and type; its RINGTONE_SET and
	 * ERROR broadcasts are watched by the receiver registered in onStart.
	 */
	private void setAsRingtone(int i, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				boolean enabled = false;
				enabled = playlist.isValidIndex(i);

				// An invalid index yields null, which leads to the could_not_get_selected_item
				// toast.
				AudioItem item = enabled ? playlist.getItem(i) : null;
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(
								Audio83671.this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony()
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(
								Audio83671.this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);

						startService(intent);
					}
				} else {
					Toast.makeText(Audio83671.this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audio83671.this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					Audio83671.this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Accepts only the three RingtoneManager types used in this file; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName = null;
		switch(ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = getString(R.string.ringtone);
			break;
		
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;
			
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);		
		}
		return ringtoneTypeName;
	}

    /**
     * True only when the service is bound and its playlist matches this activity's playlist by
     * isSamePlaylist.
     */
    final boolean isPlayingThisPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saving is skipped while the manager already reports a save in progress, so a second SAVE
		// request is not queued.
		if (playlistExpandable && !Audio83671_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

	    CacheRefreshTask4 refreshTask;

		refreshTask = this.refreshTask;
		
		if (refreshTask != null) {
			refreshTask.cancel(true);
			this.refreshTask = null;
		}

		/*
		 * Unbind from the service but don't stop the service.
		 */
		if (serviceConnected) {
			unbindService(audioConnection);
			// Both flags are reset so the next onStart binds again.
			serviceConnected = false;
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
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		// View references are dropped so they are looked up again after the next start. A null
		// trackTitleView also makes updateSeekBar refresh the title.
		trackTitleView = null;
		seekBar = null;

		// Clears the spinner and any recorded showProgressOnReady request.
		hideRefreshIndicator();

		LifecycleHelper.onActivityStopped(this);
	}

	/**
	 * Only the file name travels in the intent; the playlist itself is handed over through
	 * setCurrentPlaylist before the service is started.
	 */
	final void savePlaylist() {
    	Intent intent = new Intent(
				"com.draralio.king.james.bible.free.Audio83671.PlaylistManager.action.SAVE",
				null, this, Audio83671_PlaylistManager.class);
		
		intent.putExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);

		Audio83671_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
    }

	/**
	 * Records the first visible row and its pixel offset. For example, row 5 scrolled up by 30 px
	 * stores 5 and -30, which updateListView passes to setSelectionFromTop. When a playlist
	 * exists, its player state name and current index are stored too.
	 */
	void savePlaylistState() {
		SharedPreferences preferences;
		int idx;
		int top;
		
		idx = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		top = (v == null) ? 0 : v.getTop();

		preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
		 SharedPreferences.Editor edit;
		 if ((edit = preferences.edit()) != null) {
				edit.putInt("listIndex", idx);
				edit.putInt("listTop", top);
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously before returning.
				edit.commit();
			}
		}
    }

	void playTrackAt(int audioItemId) {
		if (playlist != null) {
			// The local cursor moves even when no service is bound, so the list can reflect the
			// chosen row.
			playlist.setCurrentIndex(audioItemId);
		}
		// The adapter item is looked up with the same index. A null item or a missing service
		// means no intent is sent.
		AudioItem item = (AudioItem) getListAdapter().getItem(audioItemId);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.preparePlaylist();
			// Auto-resume is switched off before the play intent is sent.
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(),
					null, Audio83671.this, audioService.getClass());
			intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX",
					audioItemId);
			startService(intent);
			/*
			 * Make sure to update the track info.
			 */
			trackTitleView = null;

			// If not yet bound, the play intent itself is used to bind; otherwise the seek bar is
			// refreshed at once.
			if (!serviceConnected) {
				serviceBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

    void updateListView(ListView listView) {
    	Playlist servicePlaylist;
    	int idx;
    	int top;
        if (listView != null) {
		    // The adapter is created once and afterwards only given the new playlist.
		    if (getListAdapter() == null) {
		        setListAdapter(new PlaylistAdapter(this, playlist,
		        		R.layout.audio_list_row_audio83671));
		    } else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		         if (adapter != null) {
		        	 adapter.setPlaylist(playlist);
		        }
		    }
	        // Restore the old listIndex / listTop if they exist.
	        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
	        if (preferences != null) {
	    	    // Defaults of 0 put the list at its top when no position was saved.
	    	    idx = preferences.getInt("listIndex", 0);
	    	    top = preferences.getInt("listTop", 0);
			    getListView().setSelectionFromTop(idx, top);
	        }
        
	        // The check runs once per request because the flag is cleared afterwards. For example,
	        // a service paused on a different playlist restarts at track 0, while one paused on
	        // this playlist is left alone.
	        if (needsSyncWithService && playlist != null
	        		&& audioService != null) {
	        	servicePlaylist = audioService.getPlaylist();
	        	boolean match = playlist.isSamePlaylist(servicePlaylist);
	        	// Playback restarts at track 0 when the service is stopped, or when it is paused on
	        	// a different playlist.
	        	if (audioService.isStopped()
	        			||
	        			(audioService.isPaused()
	        			&& !match)) {
	        		playTrackAt(0);
	        	}
	        	needsSyncWithService = false;
	        }
		}
    }

    // This is never saved to preferences or anything like that.
    boolean needsSyncWithService;

    /** Fills the track info fields from the item and the stream metadata. */
    void showTrackInfoResult(AudioItem item, StreamMetadata sMetadata) {
    	// The empty metadata value is compared by identity, so only that shared instance counts as
    	// having no metadata.
    	if (sMetadata != null && sMetadata != StreamMetadata.empty()) {
    		String separator = System.getProperty("line.separator");
			// Example: title "Station" and song "Song" give "Station", a blank line, then "Song".
			// An empty song title leaves just the item title.
			if (sMetadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator
						+ sMetadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A non-zero status reads as online. The next lines show current over max listeners,
			// then peak, max and bitrate, one per line.
			trackInfoShoutcast = 
					(sMetadata.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
					+ separator
					+ getString(R.string.metadata_current_listeners,
							sMetadata.getCurrentListeners(),
							sMetadata.getMaxListeners()) + separator
					+ getString(R.string.metadata_peak_listeners,
							sMetadata.getPeakListeners()) + separator
					+ getString(R.string.metadata_max_listeners,
							sMetadata.getMaxListeners()) + separator
					+ getString(R.string.metadata_bitrate,
							sMetadata.getBitrate());
    	} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked, so those sections stay hidden in the dialog.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
    	trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the pending track info request and posts the result
     * to the UI thread.
     */
    void showTrackInfoResultAndClear(AudioItem item, StreamMetadata sMetadata) {
    	// Clearing before posting means onSaveInstanceState no longer stores the item, so
    	// recreation will not retry the request.
    	pendingTask = null;
    	pendingItem = null;
    	if (handler != null) {
    		handler.post(new SecondTrackStartRunnable(this, item, sMetadata));
    	}
    }

    static String formatTime(int time) {
    	return TimeFormat.format(time);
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

    /** Tells whether a cached copy of the given URI exists. */
    boolean isCached(String uri) {
    	// The cache service maps the URI to a file path. Without the service, or with a null or
    	// empty URI, the answer is false.
    	return cacheService != null && uri != null && uri.length() > 0
    			&& new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Hands the given playlist to the service, carrying over the
     * current track and player state of the service's playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
    	// Nothing happens unless the service is bound and newPlaylist is non-null.
    	if (audioService != null && newPlaylist != null) {
    		Playlist current = audioService.getPlaylist();
    		if (current != null) {
    			// Playlist.sync runs before isSamePlaylist is called on the service's playlist.
    			Playlist.sync();
    			// When the service's playlist matches this activity's current one, no index is
    			// carried over; only the player state is copied.
    			if (!current.isSamePlaylist(playlist)) {
    				// A service playing an unrelated playlist is left untouched and keeps its own
    				// playlist.
    				if (!current.isSamePlaylist(newPlaylist)) {
    					return;
    				}
    				int index = current.getCurrentIndex();
    				// The service's index is trusted only if it points at the item the service is
    				// playing. Otherwise that item is searched for in newPlaylist, first as an
    				// item and then by URI.
    				if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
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
    				// An index of -1 or out of range leaves newPlaylist's own current index in
    				// place.
    				if (newPlaylist.isValidIndex(index)) {
    					newPlaylist.setCurrentIndex(index);
    				}
    			}
    			newPlaylist.setPlayerState(audioService.getPlayerState());
    		}
    		audioService.setPlaylist(newPlaylist);
    		audioService.preparePlaylist();
    	}
    }

    private void updateShuffleIcon(PlaylistMode playlistMode) {
    	ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
        	// Any mode other than SHUFFLE shows the off icon.
        	switch (playlistMode) {
        	case SEQUENTIAL:
        		shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        		break;
        	case SHUFFLE:
        		shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
       			break;
        	default:
        		shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        	}
        }
    }

    private void setPlaylistMode(PlaylistMode playlistMode, String shuffleStatusMsg) {
		// Updates the local playlist, the service's playlist, the icon and preferences, then shows
		// a toast if a message was given. Menu callers pass null, so they get no toast.
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
    		if (playlistMode == PlaylistMode.SHUFFLE) {
    			playlist.shuffle();
    		}
    	}
    	if (audioService != null) {
        	Playlist playlist = audioService.getPlaylist();
        	if (playlist != null) {
				playlist.setPlaylistMode(playlistMode);
		    	if (playlistMode == PlaylistMode.SHUFFLE) {
		    		// The service's playlist is shuffled on its own only when there is no local
		    		// playlist or its tracks differ from this one's.
		    		if (this.playlist == null || !playlist.hasSameTracks(this.playlist)) {
	        			playlist.shuffle();
	    			}
				}
			}
    	}
		updateShuffleIcon(playlistMode);
		SharedPreferences pref = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE_PREF, playlistMode.name());
				editor.commit();
			}
		}
		if (shuffleStatusMsg != null && shuffleStatusMsg.length() > 0) {
			showToast(shuffleStatusMsg);
		}    	
    }

    private void updateRepeatIcon(RepeatMode repeatMode) {
    	ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
    	
		if (repeatView != null) {
        	switch (repeatMode) {
        	case OFF:
        		repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        		break;
        	case ONE_TRACK:
        		repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
        		break;
        	case ALL_TRACKS:
        		repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
        		break;
        	default:
        		repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        		break;
			}
    	}
    }

    /** Refreshes the shuffle and repeat indicators from the saved modes. */
    void updateModeIcons() {
    	updateShuffleIcon(getPlaylistMode());
    	updateRepeatIcon(getRepeatMode());
    }

    private void setRepeatMode(RepeatMode repeatMode, String repeatStatusMsg) {
		// The service is updated first, then the local playlist, the icon and preferences; a toast
		// follows only for a non-empty message.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_PREF, repeatMode.name());
				editor.commit();
			}
		}
		if (repeatStatusMsg != null && repeatStatusMsg.length() > 0) {
			showToast(repeatStatusMsg);
		}
    }

    void updatePlayPauseButtons(boolean isPlaying) {
    	/*
    	 * Show the pause button only while this playlist is playing.
    	 */
		boolean running = isPlaying && isPlayingThisPlaylist();

   		if (playButton == null) {
   			playButton = (ImageButton) findViewById(R.id.play);
    	}
		// When both buttons exist, exactly one is visible. For example, playing another playlist
		// leaves play visible.
		if (playButton != null) {
			if (running) {
				playButton.setVisibility(ImageButton.GONE);
			} else {
				playButton.setVisibility(ImageButton.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (running) {
				pauseButton.setVisibility(ImageButton.VISIBLE);
			} else {
				pauseButton.setVisibility(ImageButton.GONE);
			}
		}
	}

	void startProgressTicker() {
		// Starts only once setCurrentTimeText has found the time view.
		if (progressHelper != null && timeCurrentView != null) {
			progressHelper.start();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void stopProgressTicker() {
		if (progressHelper != null) {
			progressHelper.stop();
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// The time text is reset even when no seek bar is found.
		setCurrentTimeText("0:00");
	}

	final void updateSeekBar() {
		String s;
		// Looked up fresh on every call because onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// Enabled only while the service plays this playlist; otherwise it is disabled and its
			// progress is left unchanged.
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					// Max comes from getDuration and progress from getCurrentPosition, so both
					// share the service's units.
					seekBar.setMax(audioService.getDuration());
					// The title is refreshed only when trackTitleView was cleared, as playTrackAt
					// and onStop do.
					if (trackTitleView == null) {
						s = audioService.getNowPlayingText();
						setTrackTitleText(s);
					}
					int currentTime = audioService.getCurrentPosition();
					// -1 means the position is unknown and shows as 0:00; the same applies to the
					// duration below.
					if (currentTime != -1) {
						seekBar.setProgress(currentTime);
						s = TimeFormat.format(currentTime);
						setCurrentTimeText(s);
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						s = TimeFormat.format(totalTime);
						setTotalTimeText(s);
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// Posted only while playing, so the bar advances through progressUpdater
						// after one second.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new seek listener is attached on every call.
				seekBar.setOnSeekBarChangeListener(new SecondProgressSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// NOT playing this
				seekBar.setEnabled(false);
			}
		}
	}

	private void setTotalTimeText(String string) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
       	}
		
       	if (timeTotalView != null) {
       		timeTotalView.setText(string);
       	}
	}

	/**
	 * Shows the text in a single reused toast.
	 * @param toastText The text for the toast.
	 */
	private void showToast(String toastText) {
		// Null or empty text is ignored. A single Toast is created on first use and reused, with
		// only its text replaced.
		if (toastText != null && toastText.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
