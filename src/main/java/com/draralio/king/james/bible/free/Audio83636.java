/*
 * Shows a list of audio tracks with playback controls and drives playback by sending action
 * intents to a bound audio service, while a second bound service caches tracks on the device. On
 * creation the playlist is either built straight from resource arrays or requested from a playlist
 * manager service. The manager's results and the player's state changes come back through
 * broadcast receivers that are registered in onStart and removed in onStop. Shuffle and repeat
 * modes live in named shared preferences and are copied onto both the activity's playlist and the
 * service's playlist, while the list scroll position lives in the activity's own preferences. List
 * rows become playlist indexes by adding windowOffset, and the click, context menu and selection
 * handlers all depend on that mapping.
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
 * The activity is itself the click listener for the play, pause, previous and next buttons and for
 * both mode indicator boxes, all wired up in onCreate.
 */
@SuppressWarnings("deprecation")
public class Audio83636 extends SherlockListActivity implements
		View.OnClickListener {

	/**
	 * Named preferences file that holds the shuffle and repeat modes. The list position goes into
	 * the separate activity-private preferences from getPreferences instead, so the two stores
	 * must not be mixed up.
	 */
	private static final String PREFS_NAME = "com.draralio.king.james.bible.free.AudioActivity";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";

	/**
	 * File name sent to the playlist manager on load, expand and save, so all three requests act
	 * on the same stored playlist.
	 */
	private static final String EXTERNAL_PLAYLIST_FILENAME = "Audio83636_playlist.json";

	/**
	 * Keys for the first visible row and its pixel offset, written by saveListState and read back
	 * by restoreListPosition.
	 */
	private static final String INITIAL_LIST_POS = "listIndex";
	private static final String INITIAL_LIST_TOP = "listTop";

	/**
	 * Keys under which saveListState stores the playlist's player state name and its current
	 * index.
	 */
	private static final String PLAYER_STATE = "playerState";
	private static final String CURRENT_TRACK = "currentTrack";

	/**
	 * Bundle key for the ListView's own saved state. onSaveInstanceState writes it,
	 * onRestoreInstanceState holds it in listState, and onResume applies it once.
	 */
	private static final String LIST_STATE = "listState";

	/**
	 * Ids passed to showDialog. onCreateDialog builds each dialog once, and onPrepareDialog
	 * refills the two track info dialogs every time one is shown.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int TEXTVIEW_TRACK_INFO_DIALOG = 2;
	private static final int TRACK_INFO_PROGRESS_DIALOG = 3;

	/**
	 * Vertical scroll of the track info text, read from the dialog only while it is showing and
	 * saved in the bundle.
	 */
	int trackInfoScrollY;

	/**
	 * Texts shown by onPrepareDialog. A null or empty value hides that section's heading, divider
	 * line and text, except the title, which shows a placeholder instead.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * True while the track info dialog is showing. It is saved in the bundle and, in onCreate,
	 * also makes a playlist load use a zero max age.
	 */
	boolean showingTrackInfo;

	boolean blinkVisible;

	private View trackInfoView;

	/**
	 * The activity's own playlist, which can differ from the one the service holds;
	 * isServicePlayingPlaylist compares the two before controls are routed to the service.
	 */
	Playlist playlist;
	PlaylistLoader playlistLoader;

	/**
	 * Theme index, which stays -1 until onCreate reads it from ActivityHelper.
	 */
	int themeId = -1;

	private StreamType streamType = StreamType.STREAM;

	/**
	 * One toast object reused by showToast, so quick mode changes replace the text instead of
	 * queueing several toasts.
	 */
	private Toast toast = null;

	/**
	 * connected marks an established playback binding. bindRequested stops onStart from binding a
	 * second time while a bind is outstanding. onStop resets both only when connected.
	 */
	boolean connected = false;
	private boolean bindRequested = false;

	private static boolean isEnabled = true;

	/**
	 * Static, so it is shared by every instance; onCreate asks it whether the action bar shows the
	 * home-as-up affordance.
	 */
	private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();

	/**
	 * Flags that gate the ringtone, notification, alarm and share entries, both when the context
	 * menu is built and again when an entry is chosen.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share action from the menu.
	 */
	private boolean shareMenuEnabled = true;

	boolean initialized = false;

	/**
	 * Service references, each null until its connection delivers it, so every use checks for null
	 * first.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * True while the cache service is bound. onStart binds only when it is false, and onStop
	 * unbinds only when it is true.
	 */
	boolean serviceReady;

	/**
	 * Last title text shown. setTrackTitle stores it even when the view is missing, so the bundle
	 * can carry it across recreation.
	 */
	String statusText;

	/**
	 * The refresh menu item. It is null before the menu is built and whenever refresh is not
	 * offered.
	 */
	private MenuItem refreshItem;

	/**
	 * Handler on the UI thread, used to post track info results and error toasts.
	 */
	private final Handler handler = new Handler();
	private int rotation = -1;

	SeekBar seekBar;
	TextView currentTimeView;

	private TextView totalTimeView;
	private TextView titleView;
	private ImageView albumArtView;

	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Item whose info is being fetched; non-null means a fetch is under way. onSaveInstanceState
	 * stores it so onCreate can treat the dialog as showing after recreation.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running info task, kept so onDestroy can cancel it and postTrackInfo can clear it.
	 */
	TrackInfoTask infoTask;
	/**
	 * Declared volatile, so a write to it from any thread is seen by the thread that later reads
	 * it in isNewBadHtml.
	 */
	volatile String lastBadHtml;

	/**
	 * Set when refresh progress should show but the refresh menu item does not exist yet.
	 * onCreateOptionsMenu applies it once the item exists.
	 */
	private boolean progressPending;
	/**
	 * True when the playlist can be refreshed, which keeps the refresh entry in the options menu.
	 */
	private boolean refreshNeeded;

	/**
	 * True when the resource track arrays describe an expandable playlist. It decides between
	 * loading through the manager and building the list directly.
	 */
	private boolean playlistExpandable;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared on every onPause.
	 */
	private boolean retainingInstance;

	/**
	 * When true, restoreListPosition may start track 0 once the playlist and the service are both
	 * present, and then clears the flag.
	 */
	boolean autoPlayPending;

	/**
	 * List state taken from the bundle and held until onResume applies it, then cleared so it is
	 * applied only once.
	 */
	private Parcelable listState;

	/** Offset added to list positions to get playlist indexes. */
	private int windowOffset;

	/**
	 * Receivers that are each created and registered in onStart and unregistered and cleared in
	 * onStop. A null field means the receiver is not registered.
	 */
	private Audio83636$AudioServiceReceiver audioServiceReceiver;
	private Audio83636$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio83636$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Interface to the Audio service.
	 */
	private ServiceConnection playbackConnection = new PlaybackServiceConnection8(this);

	/**
	 * Interface to the AudioCache service.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection21(this);
	private Audio83636$AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * Blinks the current time through BlinkRunnable11; stopTimeBlink stops it and makes the time
	 * visible again.
	 */
	ProgressTicker timeBlinker = new ProgressTicker(new BlinkRunnable11(this));

	/**
	 * Posted on the seek bar one second after updatePlaybackUi runs while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater3(this);

	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheStateTaskA cacheStateTask;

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
	 * Handles clicks on buttons and indicators.
	 */
	@Override
	public void onClick(View v) {

		if (v != null) {

			int id = v.getId();

			// Play hands this playlist to the service first, so the play action applies to the
			// list on screen even if the service held a different playlist.
			if (id == R.id.play) {

				if ((audioService != null)) {

					audioService.setPlaylist(playlist);
					audioService.preparePlaylist();

					final Intent notificationIntent = new Intent(audioService.getPlayAction(), null, Audio83636.this, audioService.getClass());
					// Playback starts at the playlist's current index, or at 0 when there is no
					// playlist.
					notificationIntent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					notificationIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
					startService(notificationIntent);
				}
			} else if (id == R.id.pause) {

				if ((audioService != null)) {
					startService(new Intent(audioService.getPauseAction(), null, Audio83636.this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {

				if ((audioService != null)) {
					startService(new Intent(audioService.getStopAction(), null, Audio83636.this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {

				// When the service is playing this playlist, the step goes through the service.
				// Otherwise only the local current index moves, nothing is played, and the list is
				// redrawn to show the change.
				if (isServicePlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, Audio83636.this,
							audioService.getClass()));
				} else if (playlist != null) {

					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Audio83636.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {

				if (isServicePlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, Audio83636.this,
							audioService.getClass()));
				} else if (playlist != null) {

					// Same rule as previous: the local playlist advances with the MANUAL reason
					// and the list is redrawn.
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Audio83636.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {

				// Toggles between the two modes; any mode other than SEQUENTIAL switches back to
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {

				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast for the
				// new state at each step.
				final RepeatMode currentMode = getRepeatMode();
				switch (currentMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		boolean handled;
		// The item id carries the list row and the group id carries the action, as set up in
		// onCreateContextMenu. An id of -1 means there is no row, and the item goes to the
		// superclass.
		final int index = item.getItemId();

		if (index != -1) {

			// Converts the row to a playlist index; with windowOffset 20, row 3 becomes index 23.
			int position = windowOffset + index;

			final int itemId = item.getGroupId();
			switch (itemId) {

				case 1:

					/** Ringtone. */
					if (ringtoneEnabled) {
						// Each sound type checks its flag again here, not only when the menu was
						// built.
						setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:

					/** Notification. */
					if (notificationEnabled) {
						setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:

					/** Alarm sound. */
					if (alarmEnabled) {
						setRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:

					/** Send text. */

					if (shareEnabled) {

						Intent shareIntent = null;

						if (playlist != null) {
							final AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								/** Format the song. */
								String text = formatNowPlaying(audioItem);

								// Falls back to a line built from the app title when formatting
								// gave an empty string.
								if (text.length() == 0) {
									final String caption = ActivityHelper.getAppTitle(Audio83636.this, themeId);
									text = getString(R.string.listening_to, caption);
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, text);
							} else {
								Toast.makeText(Audio83636.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(Audio83636.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case 6:

					/** Get track info. */
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							// Stores the item and opens the progress dialog. onPrepareDialog then
							// starts the fetch for this item.
							trackInfoItem = audioItem;
							showDialog(TRACK_INFO_PROGRESS_DIALOG);
						}
					}
					break;
				case 11:

					/** Save track to cache. */
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(position);
						// Only cacheable items that are not live streams are queued. When the
						// cache service is not bound, the request goes as a DOWNLOAD intent that
						// starts the service instead.
						if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (cacheService != null) {
								// The third argument is true here and false in group 12, matching
								// the AUTOPLAY extra used in each unbound branch.
								cacheService.queueDownload(audioItem.getUri(), false, true);
							} else {
								final Intent cacheIntent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
								startService(cacheIntent);
							}
						}
					}
					break;
				case 12:

					/** Save track to cache. */
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(position);
						if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (cacheService != null) {
								// Same as group 11 but without autoplay after the download.
								cacheService.queueDownload(audioItem.getUri(), false, false);
							} else {
								final Intent cacheIntent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
								startService(cacheIntent);
							}
						}
					}
					break;
				case 13:

					// Cancelling needs the bound cache service; nothing happens when it is not
					// bound.
					if ((playlist != null) && (cacheService != null)) {
						final AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:

					/** Play Selected Track. */
					playTrack(position);

					break;
				// Group 15 plays the row's track exactly like group 14.
				case 15:
					playTrack(position);
					break;
				case 16:

					/** Pause the selected track. */

					if ((audioService != null) && (playlist != null)) {
						// Acts only when the service holds this same playlist and the row is its
						// current index. Otherwise the request is ignored.
						final boolean playerIsPaused = playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(position);
						if (playerIsPaused) {
							audioService.preparePlaylist();
							audioService.setAutoResume(false);
							startService(new Intent(audioService.getPauseAction(), null, Audio83636.this, audioService.getClass()));
						}
					}

					break;
				case 17:
					if ((audioService != null) && (playlist != null)) {
						final boolean playerIsPaused = playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(position);
						if (playerIsPaused) {
							audioService.preparePlaylist();
							audioService.setAutoResume(false);
							// Same guard as group 16, but sends the stop action instead of pause.
							startService(new Intent(audioService.getStopAction(), null, Audio83636.this, audioService.getClass()));
						}
					}
					break;
				case 18:

					// Rewinds the row's track. If it is the service's current track, the service
					// seeks to 0. In both branches the cached size for the row's URI is reset to 0
					// when the cache service is bound. The list is redrawn only when one of these
					// steps ran.
					if ((audioService != null) && (playlist != null)) {
						boolean mustUpdateUi = false;
						final boolean playerIsPaused = playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(position);
						if (playerIsPaused) {
							audioService.preparePlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setSize(playlist.getItemUri(position), 0);
							}
							mustUpdateUi = true;
						} else {
							if (cacheService != null) {
								cacheService.setSize(playlist.getItemUri(position), 0);
								mustUpdateUi = true;
							}
						}
						if (mustUpdateUi) {
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:

					/** Remove track from cache. */
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (cacheService != null) {
								// Deletion goes straight to the bound cache service, or as a
								// DELETE intent that starts the service.
								cacheService.deleteAudio(audioItem.getUri());
							} else {
								final Intent deleteIntent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;
				default:
					// Unknown groups return the superclass result directly, skipping handled =
					// true.
					return super.onContextItemSelected(item);
			}

			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Called when the activity is first created. This is where you should
	 * do all of your normal static set up: create views, bind data to
	 * lists, and so on. This method is passed a Bundle object containing
	 * the activity's previous state, if that state was captured. Always
	 * followed by onStart().
	 *
	 * @param savedInstanceState A Bundle object containing the activity's
	 * previous state, if that state was captured.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		/** Always call the superclass first. */
		super.onCreate(savedInstanceState);

		// The layout must be set before the ViewStub and buttons below can be found.
		setContentView(R.layout.audio_list);

		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			// Inflates the controls layout into the stub; if inflation yields no view, the stub is
			// hidden instead.
			viewStub.setLayoutResource(R.layout.music_controls);
			// The inflated layout keeps its own id.
			viewStub.setInflatedId(View.NO_ID);
			View inflated = viewStub.inflate();
			if (inflated == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView tv = (TextView) inflated.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						tv.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
						// Don't change the color
					}
				}
			}
		}

		// Buttons are cached in fields so updatePlayPauseButtons can switch their visibility
		// without looking them up on every call.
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

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		View indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}

		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}

		// The theme is read only once; -1 marks it as not yet read.
		if (themeId == -1) {
			themeId = ActivityHelper.getThemeIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {

			// The home-as-up choice comes from the shared policy for the "classic" style.
			ActivityHelper.applyActionBarStyle(actionBar, false, homeAsUpPolicy.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.setupActionBar(this, actionBar, themeId);
		}
		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		/** Set light transparent frosting of the background. */

		View mainLayout = (View) findViewById(R.id.background_frosting);
		if (mainLayout != null) {
			mainLayout.setBackgroundColor(0x7f333333);
		}

		boolean showTrackInfo = false;

		/** Get previous state of track info box, if any. */
		if (savedInstanceState != null) {
			// Restores the dialog and title state written by onSaveInstanceState. The key strings
			// must match exactly on both sides, or the values come back as defaults.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved trackInfoItem means a fetch was in progress, so the dialog counts as
			// showing.
			final boolean gettingTrackInfo = (trackInfoItem != null);
			showTrackInfo = (showingTrackInfo || gettingTrackInfo);

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Puts the saved title back on screen right away.
				setTrackTitle(statusText);
			}

			// Restores the pending-progress and refresh flags so the options menu, built later,
			// matches the state before recreation.
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		autoPlayPending = false;

		// Starts work only when the manager is not already loading or expanding, so a recreated
		// activity does not send a second request.
		if (!Audio83636_PlaylistManager.isLoadingOrExpanding(this)) {

			playlistExpandable = Playlist.isExpandable(this, R.array.Audio83636_track_types, R.array.Audio83636_track_files);

			if (playlistExpandable) {
				refreshNeeded = true;
				// 24 × 3600 × 1000 = 86,400,000 ms, which is one day. 0 is passed instead while
				// track info is showing or was being fetched.
				long maxAgeMillis = 24 * 3600 * 1000;
				if (showingTrackInfo || showTrackInfo) {
					maxAgeMillis = 0;
				}
				startLoadingPlaylist(maxAgeMillis);
			} else {
				// A non-expandable playlist is built directly from the resource arrays using the
				// stored modes, and the list is shown at once.
				playlist = new PlaylistExpander(this)
						.setFolder("Audio83636/playlist_513012_530702_83636")
						.setTracks(this, R.array.Audio83636_track_files, R.array.Audio83636_track_titles, R.array.Audio83636_track_descriptions, R.array.Audio83636_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setActivityClassName(getClass().getName())
						.build();
				restoreListPosition(listView);
			}
		} else {
			// A load is already running. A fresh start works out expandability again, while a
			// recreated activity keeps the restored flags. The playlist itself arrives later
			// through the manager broadcasts registered in onStart.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio83636_track_types, R.array.Audio83636_track_files);
				refreshNeeded = playlistExpandable;
			}
			if (Audio83636_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.showBanner(this, contentLayout);

		LifecycleHelper.onActivityCreated(this);

		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// Records the display rotation at creation time.
			rotation = display.getRotation();
		}
	}

	/**
	 * Called when the context menu for the playlist is about to be shown.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		/** Extract the position of the selected item. */
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Each entry uses the list row as its item id and its action as the group id, which
		// onContextItemSelected decodes. A row outside the playlist gets no entries at all.
		int index = info.position;
		int position = index + windowOffset;
		AudioItem audioItem = null;

		if ((playlist != null) && playlist.isValidIndex(position)) {

			audioItem = playlist.getItem(position);
			if (audioItem != null) {

				menu.setHeaderTitle(audioItem.getTitle());

				/** Add option to get track info. */
				index = info.position;
				// Track info is offered only when an item exists at that index.
				menu.add(6, index, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also requires isWifiOnly to return true.
			if (ringtoneEnabled && isWifiOnly()) {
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

	/**
	 * Prepares Dialogs that appear in response to main menu selections.
	 * Called by the system the first time a Dialog is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case TEXTVIEW_TRACK_INFO_DIALOG:

				// The inflated view is kept in trackInfoView so onPrepareDialog and
				// onSaveInstanceState can reach its fields and its scroll view.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				final Dialog d = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new ClickDismissListener22(this))
						.setOnCancelListener(new CancelDismissListener22(this))
						.create();

				dialog = d;
				break;
			case TRACK_INFO_PROGRESS_DIALOG:
				final ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				// Cancelling the progress dialog is handled by CancelTaskListener22.
				pd.setOnCancelListener(new CancelTaskListener22(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Called the first time the user hits the menu button.
	 * Always followed by onPrepareOptionsMenu(), which may happen
	 * a subsequent time.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		/** Create the Main menu block. */
		final MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share provider gets an intent built from whatever is playing when the menu is
		// created. The share entry is removed when sharing is off.
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Default entries are inflated after the audio entries, so they are added after them.
		inflater.inflate(R.menu.default_options_menu, menu);

		/** Keep the refresh option only when the playlist can be refreshed. */

		if (refreshNeeded) {
			// The refresh item is kept for showRefreshProgress, and a progress request made before
			// the menu existed is applied now.
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		boolean result = super.onCreateOptionsMenu(menu);

		return result;
	}

	/**
	 * Performs final cleanup. The system calls this on the object before
	 * it is destroyed. Always preceded by onPause()
	 * or onStop().
	 */
	@Override
	protected void onDestroy() {

		LifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();

		// Cancels any running info task and drops the references held for it and for the service.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		trackInfoItem = null;
		audioService = null;

		// Detaches both drawables from the album art view before dropping the reference.
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * Handles clicks in the list.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Row plus windowOffset gives the playlist index; a negative index is ignored.
		int index = position + windowOffset;

		/** Play the track. */
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles selection from the options menu.
	 *
	 * @param item The MenuItem that was selected.
	 *
	 * @see #onPrepareOptionsMenu(Menu)
	 * @see #onCreateOptionsMenu(Menu)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		final int itemId = item.getItemId();
		switch (itemId) {
			case R.id.stop:
				if ((audioService != null)) {
					startService(new Intent(audioService.getStopAction(), null, Audio83636.this,
							audioService.getClass()));
				}

				handled = true;

				break;
			case R.id.refresh:
				// Saves the scroll position before expanding, so restoreListPosition can return to
				// it once the new playlist is shown.
				saveListState();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				Intent intent = createShareIntent();
				startActivity(intent);
				handled = true;
				break;
			// The shuffle entries leave handled false, so the item still goes on to ActivityHelper
			// and then the superclass.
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
			// Scrolls the list to the service's current track, turning the playlist index back
			// into a row by subtracting windowOffset. Any other case shows a toast instead.
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
					if ((service != null) && playlist.isSamePlaylist(service.getPlaylist()) && service.hasCurrentTrack()) {
						getListView().setSelection(service.getPlaylist().getCurrentIndex() - windowOffset);
						handled = true;
						break;
					}
				}
				Toast.makeText(Audio83636.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}

		// Checked in order: this switch, then ActivityHelper, then the superclass.
		return handled || ActivityHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	/**
	 * The activity is about to go into the background as the result of
	 * user choice. For example, the user has clicked the BACK button or
	 * OK button, or an activity is launching another activity. Preceded
	 * by onSaveInstanceState(Bundle) and followed by either
	 * onResume() or onStop().
	 */
	@Override
	protected void onPause() {

		LifecycleHelper.onActivityPaused(this);

		super.onPause();
		// The scroll position is written on every pause, so restoreListPosition has a recent value
		// to return to.
		saveListState();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);

		if (id == TEXTVIEW_TRACK_INFO_DIALOG) {

			// Each section below follows one rule: a non-empty value shows the heading, the
			// divider line and the text, and a null or empty value hides all three.
			if (showingTrackInfo && (trackInfoView != null)) {

				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						tv.setText(trackInfoTitle);
					} else {
						// Unlike the other sections, a missing title shows placeholder text
						// instead of being hidden.
						tv.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = (View) trackInfoView.findViewById(R.id.artist_heading);
				View heading2 = (View) trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (heading2 != null) {
						heading2.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (heading2 != null) {
						heading2.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				heading = (View) trackInfoView.findViewById(R.id.album_heading);
				heading2 = (View) trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (heading2 != null) {
						heading2.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (heading2 != null) {
						heading2.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				heading = (View) trackInfoView.findViewById(R.id.year_heading);
				heading2 = (View) trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (heading2 != null) {
						heading2.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (heading2 != null) {
						heading2.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				heading = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
				heading2 = (View) trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (heading2 != null) {
						heading2.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (heading2 != null) {
						heading2.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				heading = (View) trackInfoView.findViewById(R.id.description_heading);
				heading2 = (View) trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);

				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {

					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (heading2 != null) {
						heading2.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);

						final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Posted rather than run directly, so it runs on a later turn of the
							// UI loop, after the text just set.
							sv.post(new ScrollPositionRunnable2(this, sv));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (heading2 != null) {
						heading2.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == TRACK_INFO_PROGRESS_DIALOG) {
			// For the progress dialog the fetch depends on the item: live streams read stream
			// metadata, assets are read from the app's assets, and other items are read from their
			// URI.
			final AudioItem item = trackInfoItem;
			if (item != null) {

				if (item.getType().isLiveStream()) {

					final String uri = item.getUri();
					// A live stream whose URI equals lastBadHtml, or whose URI is null, skips the
					// fetch and reports empty metadata straight away.
					if (isNewBadHtml(uri)) {
						trackInfoItem = item;
						final PlayerEventListener2 playerEventListener = new PlayerEventListener2(this, item);
						MetadataFetchTask mTask = new MetadataFetchTask(playerEventListener);
						infoTask = mTask;
						mTask.execute(new String[] { item.getUri() });
					} else {
						postTrackInfo(item, StreamMetadata.empty());
					}
				} else {

					trackInfoItem = item;

					final TrackInfoCallback23 cb = new TrackInfoCallback23(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(cb);
						infoTask = task;
						try {
							final String uri = item.getUri();
							String path = uri;
							// The asset path is the folder, a slash and the item's URI; folder "F"
							// and URI "t1" give "F/t1". A null or empty folder leaves the URI
							// unchanged.
							final String folder = playlist != null ? playlist.getFolder() : "Audio83636/playlist_513012_530702_83636";
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + uri;
							}
							AssetFileDescriptor afd = getAssets().openFd(path);
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoUpdater2(this, item));
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(cb);
						infoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else if (handler != null) {
				// With no item to fetch, an error toast is posted instead.
				handler.post(new TrackInfoErrorToast22(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		/** Set the radio button for shuffle option. */
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);

		if (menuItem != null) {

			SubMenu submenu = menuItem.getSubMenu();

			if (submenu != null) {

				// Checks the radio entry that matches the stored shuffle mode; any mode other than
				// SEQUENTIAL checks the "on" entry.
				final PlaylistMode currentPlaylistMode = getPlaylistMode();
				int resId = R.id.shuffle_mode_off;

				if (currentPlaylistMode == PlaylistMode.SEQUENTIAL) {
					resId = R.id.shuffle_mode_off;
				} else {
					resId = R.id.shuffle_mode_on;
				}

				menuItem = submenu.findItem(resId);

				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		menuItem = menu.findItem(R.id.repeat_mode);

		if (menuItem != null) {

			SubMenu submenu = menuItem.getSubMenu();

			if (submenu != null) {

				// Checks the entry for the stored repeat mode, defaulting to "off".
				final RepeatMode currentRepeatMode = getRepeatMode();

				int resId;

				switch (currentRepeatMode) {
					case OFF:
						resId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						resId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						resId = R.id.repeat_mode_all;
						break;
					default:
						resId = R.id.repeat_mode_off;
						break;
				}

				menuItem = submenu.findItem(resId);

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
		// Only expandable playlists are handled, after LifecycleHelper.detachAll. An EXPANDED
		// status expands again, SAVED reloads with a one-day max age, and any other status does
		// nothing.
		if (playlistExpandable) {
			LifecycleHelper.detachAll();
			final PlaylistStatus status = Audio83636_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMillis = 24 * 3600 * 1000;
				startLoadingPlaylist(maxAgeMillis);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {

		super.onRestoreInstanceState(state);
		// Held in listState until onResume applies it.
		listState = state.getParcelable(LIST_STATE);
	}

	/**
	 * The activity is resuming. This is a good place to start animations,
	 * open exclusive-access devices (camera), etc. Always preceded by
	 * onRestoreInstanceState(Bundle), onRestart(),
	 * or onPause(). Always followed by onPause().
	 */
	@Override
	protected void onResume() {

		super.onResume();
		// Applied once and then cleared, so a later resume does not jump back to it.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		/** Save the list position & state. */
		listState = getListView().onSaveInstanceState();
		// The list state is kept in the field as well as written to the bundle.
		outState.putParcelable(LIST_STATE, listState);

		// Stored only while a fetch is pending, which is what onCreate checks to treat the dialog
		// as showing.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is read only while the dialog is showing; otherwise the bundle gets no
		// scroll value.
		if (showingTrackInfo && (trackInfoView != null)) {
			View vw = trackInfoView.findViewById(R.id.scrollview);
			if (vw != null) {
				trackInfoScrollY = vw.getScrollY();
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
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Called just before the activity becomes visible to the user.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onActivityStarted(this);

		ActivityHelper.applyTheme(getSupportActionBar(), themeId);

		// The stream type is read again on every start, so preference changes take effect when the
		// screen returns.
		streamType = PodcastPreferences.getStreamType(this);

		if (!connected && !bindRequested) {

			bindRequested = true;

			// The START intent with player type 0 is also the intent used to bind.
			final Intent audioIntent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
			bindService(audioIntent, playbackConnection, BIND_AUTO_CREATE);
		}

		/** Listen for broadcast messages from the Audio service. */
		if (audioServiceReceiver == null) {

			// Player broadcasts: state change, now-playing text, position, track change and error.
			final IntentFilter audioServiceFilter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio83636$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}

		/** Listen for broadcast messages from the SetRingtoneService service. */
		if (setRingtoneReceiver == null) {

			// Result broadcasts from SetRingtoneService, which setRingtone starts.
			final IntentFilter altPlaybackFilter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
			altPlaybackFilter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
			altPlaybackFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio83636$SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, altPlaybackFilter);
			}
		}

		/** Listen for broadcast messages from the PlaylistManager service. */
		if (playlistManagerReceiver == null) {

			// Manager broadcasts: loaded, not loaded, saved, expanded and error.
			final IntentFilter playlistManagerFilter = new IntentFilter("com.draralio.king.james.bible.free.Audio83636.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.draralio.king.james.bible.free.Audio83636.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.draralio.king.james.bible.free.Audio83636.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.draralio.king.james.bible.free.Audio83636.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.draralio.king.james.bible.free.Audio83636.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio83636$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}
		}
		if (!serviceReady) {
			// The cache service is bound on each start while it is not bound.
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver gets its activity through a field rather than through its constructor.
			audioCacheServiceReceiver = new Audio83636$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}

		/** Update the button states. */
		updatePlaybackUi();
	}

	/**
	 * Called when you are no longer visible to the user. You will next
	 * receive either onRestart(), onDestroy(), or nothing, depending on
	 * later user activity. Note that this method may never be called, in
	 * low memory situations.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Saves the playlist unless the manager is already saving or expanding, so no second
		// request is sent while one is running.
		if (playlistExpandable && !Audio83636_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}

		// Unbinding resets both binding flags so the next onStart binds again.
		if (connected) {
			unbindService(playbackConnection);
			connected = false;
			bindRequested = false;
		}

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
		if (serviceReady) {
			unbindService(cacheConnection);
			serviceReady = false;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		// The views are cleared so the next update looks them up again; updatePlaybackUi sets the
		// title once more when titleView is null.
		titleView = null;
		seekBar = null;

		// Removes the refresh spinner and clears the pending flag.
		hideRefreshProgress();
		LifecycleHelper.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/** Forms the status text. */
	private String formatNowPlaying(final AudioItem item) {

		// Builds "title (album, artist, year)" leaving out empty parts, appends the URI when
		// hasPublicUri is true, and uses the URI alone when there is no title. For example, title
		// "T", no album, artist "A" and year "Y" give "T (A, Y)".
		String nowPlaying = "";

		if (item != null) {
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				nowPlaying = title;
				final String tags = item.getAlbum();
				final String author = item.getArtist();
				final String date = item.getYear();
				boolean haveTags = ((tags != null) && (tags.length() > 0));
				boolean haveAuthor = ((author != null) && (author.length() > 0));
				boolean haveDate = ((date != null) && (date.length() > 0));
				if (haveTags || haveAuthor || haveDate) {
					nowPlaying += " (";
					if (haveTags) {
						nowPlaying += tags;
						if (haveAuthor) {
							nowPlaying += ", " + author;
						}
						if (haveDate) {
							nowPlaying += ", " + date;
						}
					} else if (haveAuthor) {
						nowPlaying += author;
						if (haveDate) {
							nowPlaying += ", " + date;
						}
					} else if (haveDate) {
						nowPlaying += date;
					}
					nowPlaying += ")";
				}
				// When hasPublicUri is true, the URI is added after a space.
				final boolean hideDate = item.hasPublicUri();
				if (hideDate) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			} else {
				final String displayFilename = item.getUri();
				if (displayFilename != null && displayFilename.length() > 0) {
					nowPlaying = item.getUri();
				}
			}
		}
		// Always wrapped in listening_to, so even a null item gives that text with an empty
		// argument.
		nowPlaying = getString(R.string.listening_to, nowPlaying);

		return nowPlaying;
	}

	/**
	 * Sets the ringtone for the selected track.
	 *
	 * @param index The index of the track to be set as a ringtone.
	 */
	private void setRingtone(int index, int type) {

		// Refuses with a toast when external storage is not mounted, naming the sound type through
		// getTypeLabel.
		final String state = Environment.getExternalStorageState();

		boolean error = false;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			/** Media is mounted. */
		} else {
			/** Media is NOT mounted. */
			final String resPart = getTypeLabel(type);
			final String msg = getString(R.string.unable_to_set_no_external_storage, resPart);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			error = true;
		}

		if (!error) {

			if (playlist != null) {

				AudioItem item = null;

				// An index outside the playlist leaves item null, which shows the
				// could-not-get-item toast.
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}

				if (item != null) {

					// Live streams cannot be set as a sound.
					if (item.getType().isLiveStream()) {

						final String resPart = getTypeLabel(type);
						final String msg = getString(R.string.unable_to_set_live_stream, resPart);
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else if (!isWifiOnly() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {

						// SetRingtoneService does the work from the item, the playlist folder and
						// the type; setRingtoneReceiver listens for its RINGTONE_SET and ERROR
						// broadcasts.
						final Intent intent = new Intent(Audio83636.this, SetRingtoneService.class);
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", type);

						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Starts the service that loads the playlist.
	 */
	private void startLoadingPlaylist(final long maxAge) {

		// Asks the manager to load the stored playlist file, passing maxAge on for the manager to
		// use.
		final Intent processIntent = new Intent("com.draralio.king.james.bible.free.Audio83636.PlaylistManager.action.LOAD", null, Audio83636.this, Audio83636_PlaylistManager.class);
		processIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", EXTERNAL_PLAYLIST_FILENAME);
		processIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(processIntent);
	}

	/**
	 * Restores the saved position in the track list and replaces the list adapter if playlist is available.
	 */
	void restoreListPosition(ListView listView) {

		if (listView != null) {

			// Creates the adapter the first time; later calls only swap its playlist, so the
			// ListView keeps the same adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(Audio83636.this, playlist, R.layout.audio_list_row_audio83636));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);

			if (settings != null) {
				// Scrolls back to the saved row and pixel offset, which are 0 and 0 when nothing
				// was saved.
				int listPos = settings.getInt(INITIAL_LIST_POS, 0);
				int listTop = settings.getInt(INITIAL_LIST_TOP, 0);
				getListView().setSelectionFromTop(listPos, listTop);
			}

			// Autoplay happens at most once. Track 0 plays when the service is stopped, or paused
			// on a different playlist, and the flag is cleared either way once both the playlist
			// and the service exist.
			if (autoPlayPending && (playlist != null) && (audioService != null)) {
				final boolean playerLoadedTrack = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !playerLoadedTrack)) {
					playTrack(0);
				}
				autoPlayPending = false;
			}
		}
	}

	/**
	 * Fills the track info fields from the item and its stream metadata.
	 */
	void fillTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		// Only real metadata, meaning not null and not the object empty() returns, adds the stream
		// title and listener lines. Artist, album and year are always cleared, and the description
		// always comes from the item.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// For example, item title "Radio" and song title "S" give "Radio", two line
				// breaks, then "S".
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Builds five lines: online or offline from the status (non-zero means online),
			// current and unique listeners, peak listeners, maximum listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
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
	 * Immediately update the track info text if we can, otherwise postpone the operation.
	 */
	void postTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		// Clears the fetch state first, so the bundle no longer carries a pending item, then posts
		// PlaybackStartRunnable with the item and its metadata.
		infoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new PlaybackStartRunnable(this, item, metadata));
		}
	}

	private void setShuffleIndicator(PlaylistMode mode) {

		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (mode) {
				case SEQUENTIAL:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	private void setPlaylistMode(final PlaylistMode mode, final String msg) {

		if (playlist != null) {
			// The activity's playlist is shuffled again each time SHUFFLE is chosen.
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist svcPlaylist = null;
		if (audioService != null) {
			svcPlaylist = audioService.getPlaylist();
		}

		// The service's playlist gets the mode as well, but it is shuffled only when hasSameTracks
		// reports false against the activity's playlist. With no activity playlist, it is always
		// shuffled.
		if (svcPlaylist != null) {
			svcPlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				boolean same = false;
				if (playlist != null) {
					same = svcPlaylist.hasSameTracks(playlist);
				}
				if (!same) {
					svcPlaylist.shuffle();
				}
			}
		}
		setShuffleIndicator(mode);

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// The mode name is committed, so getPlaylistMode reads it back on later calls and
				// in later sessions.
				editor.putString(PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	private void setRepeatIndicator(RepeatMode mode) {

		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (mode) {
				case OFF:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	private void setRepeatMode(RepeatMode mode, final String msg) {

		if (audioService != null) {
			// The repeat mode is set on the service itself, not on its playlist, and then on the
			// activity's playlist.
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		setRepeatIndicator(mode);

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, mode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	void updatePlayPauseButtons(final boolean showPauseButton) {

		// Pause shows only when the caller asks for it and the service is playing this playlist;
		// otherwise play shows, so only one of the two buttons is visible.
		boolean pauseActive = showPauseButton && isServicePlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (pauseActive) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (pauseActive) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Tells whether the cached copy of the track exists.
	 */
	boolean isCached(final String uri) {
		// True only when the cache service is bound, the URI is non-empty and a file exists at the
		// path the cache service gives for it.
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	boolean isNewBadHtml(final String uri) {
		// False for a null URI and for the URI stored in lastBadHtml; true for any other.
		return (uri != null) && !uri.equals(lastBadHtml);
	}

	/**
	 * Asks the service to play a the track with the specified index in the playlist.
	 */
	void playTrack(int index) {

		if (playlist != null) {
			// The local playlist is moved to the index before it is handed to the service.
			playlist.setCurrentIndex(index);
		}

		// The item comes from the adapter at the same index; without an item, or without a bound
		// service, nothing is played.
		final AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {

			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.preparePlaylist();
				audioService.setAutoResume(false);

				final Intent startIntent = new Intent(audioService.getPlayAction(), null, Audio83636.this, audioService.getClass());
				startIntent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
				startService(startIntent);
				// Clearing titleView makes updatePlaybackUi look the view up again and set the
				// title from the service.
				titleView = null;
				// If the binding has dropped, the same intent is used to bind again; otherwise the
				// controls are updated right away.
				if (!connected) {
					bindRequested = true;
					bindService(startIntent, playbackConnection, BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the service, keeping the track it is on.
	 */
	void updateServicePlaylist(final Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.sync();
				// When the service is on a playlist other than the activity's, and the new one is
				// not the same playlist either, the method returns without handing anything over.
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Keeps the service's current track. Its index is kept if it still points at
					// the service's current item; otherwise the item is searched for in the new
					// playlist, first as an item and then by URI. For example, a current item that
					// moved from index 4 to 6 gives 6.
					int index = servicePlaylist.getCurrentIndex();
					if ((index == -1) || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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
					// An invalid index, such as -1, leaves the new playlist's own current index as
					// it was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's player state is copied so the list rows show it.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			// Also reached when the service has no playlist, in which case the new one is handed
			// over unchanged.
			audioService.setPlaylist(newPlaylist);
			audioService.preparePlaylist();
		}
	}

	private void showToast(final String s) {

		if (s != null && s.length() > 0) {

			/** If a toast message is not currently active, create it. */
			if (toast == null) {
				// Created once with empty text, then reused for every later message.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			/** Make sure the toast object was created before attempting to display it. */
			if (toast != null) {
				toast.setText(s);
				toast.show();
			}
		}
	}

	private String getTypeLabel(int type) {

		String resPart = "";

		switch (type) {
			case RingtoneManager.TYPE_NOTIFICATION:
				resPart = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				resPart = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_ALARM:
				resPart = getString(R.string.alarm_sound);
				break;
			default:
				// Only the three RingtoneManager types are accepted; setRingtone passes on the
				// type the context menu chose from those three.
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return resPart;
	}

	private void setTotalTime(final String time) {
		// Both time views are looked up lazily and skipped when absent.
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	final void setCurrentTime(final String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	final void expandPlaylist() {

		// Builds an expander with the current modes and registers it with the manager as the
		// current playlist before sending EXPAND with the track resource arrays. The manager is
		// asked to save after expanding, and the refresh spinner shows until hideRefreshProgress.
		final Intent processIntent = new Intent("com.draralio.king.james.bible.free.Audio83636.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio83636_PlaylistManager.class);

		Playlist expander = new PlaylistExpander(this)
				.setFolder("Audio83636/playlist_513012_530702_83636")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName())
				.build();

		// If build returns null, a toast is shown and the list is shown again with the existing
		// playlist.
		if (expander != null) {

			Audio83636_PlaylistManager.setCurrentPlaylist(expander);

			processIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83636_track_files);
			processIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83636_track_titles);
			processIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83636_track_descriptions);
			processIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83636_track_types);
			processIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", EXTERNAL_PLAYLIST_FILENAME);
			processIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(processIntent);
			showRefreshProgress();

		} else {
			Toast.makeText(Audio83636.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListPosition(getListView());
		}
	}

	final void setTrackTitle(final String text) {

		// The text is stored even when the view is missing, so onSaveInstanceState still saves it.
		statusText = text;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	final RepeatMode getRepeatMode() {

		RepeatMode mode = null;

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			// Reads the stored name, defaulting to OFF when none is stored.
			mode = RepeatMode.valueOf(settings.getString(REPEAT_MODE, RepeatMode.OFF.name()));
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

	final PlaylistMode getPlaylistMode() {

		PlaylistMode mode = null;

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			// Reads the stored name, defaulting to SEQUENTIAL when none is stored.
			mode = PlaylistMode.valueOf(settings.getString(
					PLAYLIST_MODE,
					PlaylistMode.SEQUENTIAL.name()));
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

	private void saveListState() {

		// Saves the first visible row and its top offset, which is 0 or negative when the row is
		// partly scrolled off; row 12 with 30 px hidden stores 12 and -30.
		int listIndex = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int listTop = (firstChild == null) ? 0 : firstChild.getTop();

		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt(INITIAL_LIST_POS, listIndex);
				editor.putInt(INITIAL_LIST_TOP, listTop);

				// The player state name and current index are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isServicePlayingPlaylist() {
		// True only when the service is bound, a playlist exists, and isSamePlaylist matches it
		// with the service's playlist. The controls go through the service only when this holds.
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Stops the blinking of the current time and shows it again.
	 */
	void stopTimeBlink() {
		// Does nothing until currentTimeView has been looked up.
		if ((timeBlinker != null) && (currentTimeView != null)) {
			timeBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the blinking of the current time.
	 */
	void startTimeBlink() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/**
	 * Shows the stored shuffle and repeat modes on their indicators.
	 */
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

	void updateModeIndicators() {
		// Both modes are read through the preference getters, so the indicators match what is
		// stored.
		setShuffleIndicator(getPlaylistMode());
		setRepeatIndicator(getRepeatMode());
	}

	private boolean isWifiOnly() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	private Intent createShareIntent() {

		/** Build the share text. */
		String text = "";
		// Chooses the text in order: the service's now-playing text, ignored when empty or equal
		// to the no_track string, with the URI appended for public URIs; then the playlist's
		// current item through formatNowPlaying; then a line with the app title.
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			final String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
			final AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				final boolean hideDate = item.hasPublicUri();
				if (hideDate) {
					if (text.length() > 0) {
						text += ' ';
					}
					String displayFilename = item.getUri();
					text += displayFilename;
				}
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			text = formatNowPlaying(playlist.getCurrentItem());
		}
		if (text.length() == 0) {
			final String caption = ActivityHelper.getAppTitle(Audio83636.this, themeId);
			text = getString(R.string.listening_to, caption);
		}

		/** Create the send intent. */
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);

		return shareIntent;
	}

	private void showRefreshProgress() {

		// If the menu item does not exist yet, the request is remembered for onCreateOptionsMenu.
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
	 * Puts the seek bar and the current time back to the start.
	 */
	void resetProgress() {
		// The seek bar is looked up if needed, then both the bar and the current time are set to
		// zero.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	final void updatePlaybackUi() {

		// Looked up on every call, because onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The controls are active only when the service is playing this playlist; otherwise
			// the seek bar is disabled.
			if ((audioService != null) && isServicePlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {

					/** Set up the seek bar. */
					final int totalTime = audioService.getDuration();
					// The maximum is the track duration, so progress values are positions in the
					// same units as getCurrentPosition.
					seekBar.setMax(totalTime);

					if (titleView == null) {

						/** Add the title of the song. */
						setTrackTitle(audioService.getNowPlayingText());
					}

					/**
					 * Set the seek bar and the current time to the track position.
					 */
					final int position = audioService.getCurrentPosition();
					// A position of -1 shows as 0:00 with the bar at the start, and a duration of
					// -1 also shows as 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormat.format(position));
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

					if (audioService.isPlaying()) {
						// Schedules progressUpdater one second later, only while playing.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new seek listener is attached on each call.
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener3(this));

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Asks the playlist manager to save the current playlist.
	 */
	final void savePlaylist() {

		final Intent processIntent = new Intent(
				"com.draralio.king.james.bible.free.Audio83636.PlaylistManager.action.SAVE",
				null,
				this,
				Audio83636_PlaylistManager.class);

		processIntent.putExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				EXTERNAL_PLAYLIST_FILENAME);

		// The activity's playlist is registered with the manager before the SAVE request, so the
		// manager saves this playlist under EXTERNAL_PLAYLIST_FILENAME.
		Audio83636_PlaylistManager.setCurrentPlaylist(playlist);
		startService(processIntent);
	}

}
