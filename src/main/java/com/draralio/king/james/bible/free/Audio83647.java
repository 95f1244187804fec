/*
 * Runs a list screen for one audio playlist: it shows the tracks, drives playback through a bound
 * AudioService by sending it play, pause, stop, previous and next intents, and keeps a control
 * strip (title, seek bar, times, shuffle and repeat indicators) in step with that service. The
 * playlist is either built at once from string-array resources or, when those arrays mark it as
 * expandable, loaded, expanded and saved as a JSON file by Audio83647_PlaylistManager, whose
 * broadcasts arrive through a receiver registered in onStart and removed in onStop. A second bound
 * service, AudioCacheService, queues, cancels, deletes and resizes cached copies of tracks.
 * Shuffle and repeat modes are stored in a shared preferences file and pushed to both the local
 * playlist and the service. Track-info dialogs are filled by background tasks whose results are
 * posted back on a UI handler, and their state is carried across recreation in the saved-instance
 * bundle.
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

public class Audio83647 extends SherlockListActivity implements View.OnClickListener {

	private static boolean defaultFlag = true;
	/**
	 * Saved and restored with the instance state; when true at creation, the playlist load in
	 * onCreate asks for a max age of 0, and onPrepareDialog fills the info dialog only while it is
	 * set.
	 */
	boolean showingTrackInfo;
	/**
	 * Text for the track info dialog; onPrepareDialog hides a section's heading, divider and text
	 * whenever its string is null or empty. trackShoutcast holds the multi-line stream status
	 * block built by applyStreamMetadata.
	 */
	String trackTitle, trackAlbum, trackArtist, trackYear, trackShoutcast, trackDescription;
	/**
	 * Scroll offset of the info dialog's scroll view, written in onSaveInstanceState only while
	 * the dialog shows and read back in onCreate with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * Item whose info is being fetched. It is set before the progress dialog opens, saved in the
	 * bundle so a recreated activity fetches again, and cleared by postTrackInfo, by a failed
	 * asset open and in onDestroy.
	 */
	AudioItem pendingItem;
	/**
	 * Background fetch started in onPrepareDialog for pendingItem; onDestroy cancels it with
	 * interruption allowed.
	 */
	TrackInfoTask pendingTask;

	/**
	 * Shared by every instance; onCreate asks it whether the action bar shows home-as-up.
	 */
	private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();
	/**
	 * -1 means the theme index has not been read yet; onCreate reads it once, and it is then used
	 * for action bar styling and for the app title in fallback share text.
	 */
	int themeId = -1;

	/**
	 * Last text passed to setTrackTitle; saved in the bundle so onCreate can put the same title
	 * back on the strip after recreation.
	 */
	String statusText;
	/**
	 * When true, restoreListState may start track 0 once both a playlist and the service exist;
	 * that method clears it after checking, and onCreate resets it to false.
	 */
	boolean refreshPending;
	/**
	 * ListView scroll state captured in onSaveInstanceState or onRestoreInstanceState and applied
	 * a single time in onResume.
	 */
	private Parcelable listState;
	// offset added to list positions to get playlist indices
	private int playlistOffset;
	/**
	 * Set true in onRetainNonConfigurationInstance and false in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * The refresh action item, kept only when needRefreshAction is set; while it is null, a
	 * spinner request is remembered in progressActionPending instead of shown.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True when showRefreshProgress ran before the refresh item existed; onCreateOptionsMenu then
	 * shows the spinner and the flag is cleared. It is saved in the bundle.
	 */
	private boolean progressActionPending;
	/**
	 * Views found lazily by id. trackTitleView is nulled in onStop and playTrack so that the next
	 * updatePlaybackUi pulls the now-playing text from the service again.
	 */
	private TextView trackTitleView, timeTotalView;
	TextView timeCurrentView;
	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it only for expandable
	 * playlists, and the bundle carries it across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * At most one of the two is visible at a time, as chosen by updatePlayPauseButtons.
	 */
	private ImageButton playButton, pauseButton;
	private ImageView albumArtView;
	private View trackInfoView;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheStateTask3 trackInfoLoader;
	/**
	 * Last stream metadata text, compared in isNewMetadata and saved in the bundle; volatile so a
	 * value written on another thread is seen by the UI thread.
	 */
	volatile String lastMetadataHtml;

	/**
	 * Replaced from PodcastPreferences on every onStart.
	 */
	private StreamType streamType = StreamType.STREAM;

	/**
	 * One Toast reused by showToast, so each new message replaces the text of the same toast.
	 */
	private Toast toast = null;
	/**
	 * serviceConnected decides whether onStop unbinds audioConnection; serviceBinding stops
	 * onStart from starting a second bind while one is in progress, and both are cleared on
	 * unbind.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	/**
	 * These flags gate both the context menu entries and the matching handlers in
	 * onContextItemSelected.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * True when the resource arrays describe a playlist that the manager service must expand;
	 * decides whether onRestart resyncs and onStop saves.
	 */
	private boolean playlistExpandable;
	/**
	 * Looked up again on every updatePlaybackUi and nulled in onStop.
	 */
	SeekBar seekBar;
	boolean dirtyFlag = false;

	/**
	 * Guards binding and unbinding of playlistConnection, the AudioCacheService connection, in
	 * onStart and onStop.
	 */
	boolean isAudioBound;
	/**
	 * Null until the connection supplies it and again after onDestroy; the call sites here test it
	 * before use.
	 */
	AudioService audioService;
	private Audio83647$AudioServiceReceiver audioServiceReceiver;
	AudioCacheService audioCacheService;

	private Audio83647$PlaylistManagerReceiver playlistReceiver;
	private Audio83647$SetRingtoneReceiver ringtoneReceiver;
	Playlist playlist;
	PlaylistLoader expandTask;
	/**
	 * Posts task results onto the main thread so dialogs and fields are touched there.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Rotation of the default display, recorded at the end of onCreate.
	 */
	private int displayRotation = -1;

	/**
	 * Connections for the playback service and the cache service; they are passed to bindService
	 * and unbindService as a pair.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnectionB(this);
	private ServiceConnection playlistConnection = new CacheServiceConnectionB3(this);
	private Audio83647$AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * Ticker built around CursorBlinkTask; startTimeBlink and stopTimeBlink start and stop it.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new CursorBlinkTask(this));

	/**
	 * Posted on the seek bar 1000 ms after updatePlaybackUi whenever the service reports it is
	 * playing.
	 */
	Runnable positionUpdater = new ProgressUpdateTask7(this);

	@Override
	public void onBackPressed() {
		// LifecycleHelper sees the activity before the default back handling finishes it.
		LifecycleHelper.checkActivity(this);
		super.onBackPressed();
	}

	/**
	 * Routes clicks from the control strip. Play, pause and stop are sent as intents to the
	 * service's own class with startService, so the service gets them as start commands. Previous
	 * and next go to the service only when it already holds this playlist; otherwise they move the
	 * local cursor and redraw the rows without touching playback.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					// The service is given this playlist first so the TRACK_INDEX extra refers to
					// it; with no playlist the index sent is 0.
					audioService.setPlaylist(playlist);
					audioService.preparePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// isPlayingPlaylist also proves audioService is non-null, so the service calls
				// inside are guarded.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);

				} else if (playlist != null) {

					// The service holds another playlist or none, so only the local selection
					// moves and the list redraws to show it.
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL, each
				// with a toast naming the new state.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, one step per
				// click, each shown in a toast.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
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

	/**
	 * Menu item ids carry the list position and group ids carry the action. The playlist index is
	 * the id plus playlistOffset, so id 4 with an offset of 0 targets index 4. An id of -1 and any
	 * unknown group go to the superclass, whose result is returned.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean retval = true;
		int menuId = item.getItemId();
		if (menuId != -1) {
			int position = menuId + playlistOffset;
			switch (item.getGroupId()) {
			case 14:
				// play item
				playTrack(position);
				break;

			case 15:
				// play item
				playTrack(position);
				break;

			case 16: // pause
				// Pause acts only when the chosen row is the current track of the playlist the
				// service already holds; auto-resume is turned off before the pause intent is
				// sent.
				if (audioService != null && playlist != null) {
					boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
					if (isCurrent && playlist.isCurrentIndex(position)) {

						audioService.preparePlaylist();
						audioService.setAutoResume(false);

						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17: // stop
				// Same guard as pause: only the current track of the service's own playlist can be
				// stopped from a row.
				if (audioService != null && playlist != null) {
					boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
					if (isCurrent && playlist.isCurrentIndex(position)) {

						audioService.preparePlaylist();
						audioService.setAutoResume(false);

						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			// Groups 1 to 3 differ only in the RingtoneManager type passed on; setRingtone does
			// the storage, item and device checks.
			case 1:
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Builds a plain-text share from the row's label. A missing playlist or item
				// toasts an error and leaves intent null, so no activity is started.
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String shareText = buildTrackLabel(audioItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
									.show();
						}

					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Only records the item and opens the progress dialog; the fetch itself starts in
			// onPrepareDialog for DIALOG_GETTING_TRACK_INFO.
			case 6: // get track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						pendingItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case 18: // reset to beginning of song
				// For the service's current track, playback seeks to 0 and the cached size is
				// zeroed; for any other track only the cached size is zeroed, so when the cache
				// service is not bound nothing changes and the rows are not redrawn.
				if (audioService != null && playlist != null) {
					boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean resetOK = false;
					if (isCurrent && playlist.isCurrentIndex(position)) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						resetOK = true;
						if (audioCacheService != null) {
							audioCacheService.setSize(playlist.getItemUri(position), 0);
						}
					} else {
						if (audioCacheService != null) {
							audioCacheService.setSize(playlist.getItemUri(position), 0);
							resetOK = true;
						}
					}
					if (resetOK) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Downloads only cacheable, non-live items. With the cache service bound the request
			// is queued directly, otherwise a DOWNLOAD intent starts the service with AUTOPLAY
			// true; the third queueDownload argument is true here as the extra is.
			case 11: // download song and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable()) {
						if (!audioItem.getType().isLiveStream()) {
							if (this.audioCacheService != null) {
								audioCacheService.queueDownload(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				break;
			// Same as the case above with autoplay false in both paths.
			case 12: // download song
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable()) {
						if (!audioItem.getType().isLiveStream()) {
							if (this.audioCacheService != null) {
								audioCacheService.queueDownload(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; with none bound the selection does
			// nothing.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// Deletes the cached copy, directly when the cache service is bound or through a
			// DELETE intent that starts it.
			case 19: // delete
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteAudio(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}

				}
				break;
			default:
				retval = super.onContextItemSelected(item);
				break;
			}
		} else {
			retval = super.onContextItemSelected(item);
		}
		return retval;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// Inflates the control strip from its stub; if inflation returns null the stub is hidden,
		// and a color that fails to parse is ignored.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			controlsStub.setInflatedId(View.NO_ID);
			View controlsInflated = controlsStub.inflate();
			if (controlsInflated == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) controlsInflated.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						trackTitleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
					}
				}
			}
		}
		// The buttons may already be cached in the fields, so they are looked up only when null;
		// all strip controls share this activity as click listener.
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

		// themeId is read from ActivityHelper only on the first creation of this instance.
		if (themeId == -1) {
			themeId = ActivityHelper.getThemeIndex(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.applyActionBarStyle(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.setupActionBar(this, actionBar, themeId);
		}
		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		// Restores dialog, title and menu state. A saved pendingItem means an info fetch was in
		// progress, which makes the playlist load below ignore cache age so the dialog sees fresh
		// data.
		boolean needTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_SHOWING_TRACK_INFO);
			lastMetadataHtml = savedInstanceState.getString(BUNDLE_LAST_BAD7_HTML);
			pendingItem = savedInstanceState.getParcelable(BUNDLE_GETTING_TRACK_INFO);
			if (pendingItem != null) {
				needTrackInfo = true;
			}
			trackTitle = savedInstanceState.getString(BUNDLE_TRACK_INFO_TITLE);
			trackAlbum = savedInstanceState.getString(BUNDLE_TRACK_INFO_ALBUM);
			trackArtist = savedInstanceState.getString(BUNDLE_TRACK_INFO_ARTIST);
			trackYear = savedInstanceState.getString(BUNDLE_TRACK_INFO_YEAR);
			trackShoutcast = savedInstanceState.getString(BUNDLE_TRACK_INFO_GENRE);
			trackDescription = savedInstanceState.getString(BUNDLE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(BUNDLE_TRACK_INFO_SCROLLY, 0);
			statusText = savedInstanceState.getString(BUNDLE_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressActionPending = savedInstanceState.getBoolean(BUNDLE_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(BUNDLE_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(BUNDLE_PLAYLIST_IS_EXPANDABLE);
		}
		refreshPending = false;
		// When the manager service is idle, the playlist is either requested from it (expandable)
		// or built here at once. While it is already loading or expanding, its broadcasts will
		// deliver the playlist, so only the flags and the spinner are set.
		boolean isSavingOrExpanding = Audio83647_PlaylistManager.isLoadingOrExpanding(this);
		if (!isSavingOrExpanding) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio83647_track_types,
					R.array.Audio83647_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Max age is 0 when a track-info dialog is showing or pending, otherwise one day:
				// 24 × 60 × 60 × 1000 = 86,400,000 ms.
				long maxAgeMilliseconds = (showingTrackInfo || needTrackInfo) ? 0L : 86400000L;
				loadPlaylist(maxAgeMilliseconds);
			} else {
				// Non-expandable playlist: built at once from the four resource arrays with the
				// stored shuffle and repeat modes, then attached to the list adapter.
				playlist = new PlaylistExpander(this).setFolder("Audio83647/playlist_513012_530702_83647")
						.setTracks(this, R.array.Audio83647_track_files, R.array.Audio83647_track_titles,
								R.array.Audio83647_track_descriptions, R.array.Audio83647_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
				restoreListState(listView);
			}
		} else {
			// On a fresh start the expandable flag is computed here; after recreation it already
			// came from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio83647_track_types,
						R.array.Audio83647_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio83647_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout bottomAdMobLayout = (LinearLayout) findViewById(R.id.contentLayout);

		LifecycleHelper.showBanner(Audio83647.this, bottomAdMobLayout);

		LifecycleHelper.onActivityCreated(this);

		// Records the rotation of the default display when one is available.
		WindowManager windowMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = windowMgr.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int i = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(i)) {
			AudioItem audioItem = playlist.getItem(i);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled) {
				// The ringtone entry appears only on devices that report a phone radio.
				if (isPhone()) {
					menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationEnabled) {
				menu.add(2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Ids passed to showDialog. DIALOG_TRACK_INFO is refilled on every show in onPrepareDialog,
	 * and DIALOG_GETTING_TRACK_INFO starts the fetch there.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;

		case DIALOG_TRACK_INFO:
			LayoutInflater li = LayoutInflater.from(this);
			trackInfoView = li.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DismissClickListener(this))
					.setOnCancelListener(new DismissCancelListener2(this)).create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			dialog = new ProgressDialog(this);
			ProgressDialog progressDialog = (ProgressDialog) dialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelLoadingListener3(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu optionsMenu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, optionsMenu);
		if (shareMenuEnabled) {
			MenuItem menuItem = optionsMenu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider historyProvider = (ShareActionProvider) menuItem.getActionProvider();
				if (historyProvider != null) {
					historyProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					historyProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			optionsMenu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, optionsMenu);
		if (needRefreshAction) {
			refreshMenuItem = optionsMenu.findItem(R.id.refresh);
			if (progressActionPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			optionsMenu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(optionsMenu);
	}

	@Override
	protected void onDestroy() {
		// Cancels a running info fetch, clears the pending item and the service reference, and
		// takes the drawables off the album art view before dropping it.
		LifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + playlistOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int menuItemId = item.getItemId();
		boolean retval = true;
		switch (menuItemId) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.refresh:
			// The list position is saved before expansion replaces the list.
			savePosition();
			expandPlaylist();
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			retval = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			retval = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				retval = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				retval = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				retval = false;
			}
			break;
		// Scrolls to the service's current track only when the service plays this same playlist
		// and has a track; the row is the index minus playlistOffset. Any other case shows a
		// no-current-track toast.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService currentService = audioService;
				if (currentService != null && playlist.isSamePlaylist(currentService.getPlaylist()) && currentService.hasCurrentTrack()) {
					getListView().setSelection(currentService.getPlaylist().getCurrentIndex() - playlistOffset);
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		default:
			retval = false;
			break;
		}
		if (!retval) {
			if (!ActivityHelper.handleOptionsItem(this, item)) {
				retval = super.onOptionsItemSelected(item);
			} else {
				retval = true;
			}
		}
		return retval;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onActivityPaused(this);
		super.onPause();
		savePosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					if (trackTitle != null && trackTitle.length() > 0) {
						text.setText(trackTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}
				// artist info
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				// album info
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				// year info
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				// shoutcast info

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackShoutcast != null && trackShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				// description

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);

				text = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackDescription != null && trackDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackDescription);
						text.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted rather than run now, so the scroll happens after the pending
							// layout of the new text.
							scrollView.post(new ScrollToPositionTask8(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Starts one fetch for pendingItem. A live stream fetches metadata only when
			// isNewMetadata reports its URI as new, otherwise empty metadata is posted at once; a
			// non-asset item reads stream info from its URI; an asset opens a file descriptor
			// under the playlist folder. Each task is stored in pendingTask so onDestroy can
			// cancel it.
			AudioItem audioItem = pendingItem;
			if (audioItem != null) {
				if (audioItem.getType().isLiveStream()) {

					if (isNewMetadata(audioItem.getUri())) {
						pendingItem = audioItem;
						TrackLoadListener8 listener = new TrackLoadListener8(this, audioItem);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						pendingTask = task;
						task.execute(new String[] { audioItem.getUri() });
					} else {
						postTrackInfo(audioItem, StreamMetadata.empty());
					}
					return;
				}
				pendingItem = audioItem;
				TrackInfoCallback15 callback = new TrackInfoCallback15(this, audioItem);
				if (!audioItem.isAsset()) {

					String uri = audioItem.getUri();
					StreamInfoTask task = new StreamInfoTask(callback);
					pendingTask = task;
					task.execute(new String[] { uri });
				} else {
					AssetInfoTask task = new AssetInfoTask(callback);
					pendingTask = task;
					try {
						String filename = audioItem.getUri();
						// The asset path is folder, '/', then file: folder "a/b" and file "t.mp3"
						// give "a/b/t.mp3"; a null or empty folder uses the file name alone.
						String folder = (playlist != null) ? playlist.getFolder() : "Audio83647/playlist_513012_530702_83647";
						String assetName = ((folder != null) && !"".equals(folder)) ? folder + '/' + filename
								: filename;
						task.execute(new AssetFileDescriptor[] { getAssets().openFd(assetName) });
						return;
					} catch (IOException e) {
						// If the asset cannot be opened, the pending state is cleared and
						// ShowTrackDialogTask is posted for the item.
						e.printStackTrace();
						pendingTask = null;
						pendingItem = null;
						if (uiHandler != null) {
							uiHandler.post(new ShowTrackDialogTask(this, audioItem));
						}
						return;
					}
				}
			} else {
				// Without a pending item, TrackInfoErrorTask3 is posted instead of starting a
				// fetch.
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorTask3(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				PlaylistMode mode = getPlaylistMode();
				MenuItem child = subMenu
						.findItem((mode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (child != null) {
					child.setChecked(true);
				}
			}

		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int itemId = R.id.repeat_mode_off;
				switch (repeatMode) {
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				}
				MenuItem child = subMenu.findItem(itemId);
				if (child != null) {
					child.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Keys in the activity's private preferences for the first visible row and its pixel offset,
	 * written by savePosition and read by restoreListState; BUNDLE_LIST_STATE keys the list state
	 * in the bundle.
	 */
	static final String PRIOR_LIST_INDEX = "listIndex";
	static final String PRIOR_LIST_TOP = "listTop";
	static final String BUNDLE_LIST_STATE = "listState";

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.detachAll();
			PlaylistStatus status = Audio83647_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The list state is only kept here; onResume applies it once the list is ready.
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
	}

	@Override
	protected void onResume() {
		// Restores the list scroll once and clears it so a later resume does not jump back to it.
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

	/**
	 * Keys for the instance-state bundle; each value put in onSaveInstanceState is read back in
	 * onCreate.
	 */
	static final String BUNDLE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	static final String BUNDLE_GETTING_TRACK_INFO = "GettingTrackInfo";
	static final String BUNDLE_LAST_BAD7_HTML = "LastBad7Html";
	static final String BUNDLE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	static final String BUNDLE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	static final String BUNDLE_TRACK_INFO_TITLE = "TrackInfoTitle";
	static final String BUNDLE_TRACK_INFO_YEAR = "TrackInfoYear";
	static final String BUNDLE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	static final String BUNDLE_TRACK_INFO_GENRE = "TrackInfoShoutcast";
	static final String BUNDLE_TRACK_INFO_SCROLLY = "TrackInfoScrollY";
	static final String BUNDLE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	static final String BUNDLE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	static final String BUNDLE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	static final String BUNDLE_STATUS_TEXT = "StatusText";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(BUNDLE_LIST_STATE, listState);
		if (pendingItem != null) {
			outState.putParcelable(BUNDLE_GETTING_TRACK_INFO, pendingItem);
		}
		outState.putString(BUNDLE_LAST_BAD7_HTML, lastMetadataHtml);
		outState.putBoolean(BUNDLE_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(BUNDLE_TRACK_INFO_SCROLLY, trackInfoScrollY);
			}
		}
		outState.putString(BUNDLE_TRACK_INFO_TITLE, trackTitle);
		outState.putString(BUNDLE_TRACK_INFO_ALBUM, trackAlbum);
		outState.putString(BUNDLE_TRACK_INFO_ARTIST, trackArtist);
		outState.putString(BUNDLE_TRACK_INFO_YEAR, trackYear);
		outState.putString(BUNDLE_TRACK_INFO_GENRE, trackShoutcast);
		outState.putString(BUNDLE_TRACK_INFO_DESCRIPTION, trackDescription);
		outState.putBoolean(BUNDLE_START_PROGRESS_WHEN_ACTION_READY, progressActionPending);
		outState.putBoolean(BUNDLE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(BUNDLE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(BUNDLE_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onActivityStarted(this);
		ActivityHelper.applyTheme(getSupportActionBar(), themeId);

		streamType = PodcastPreferences.getStreamType(this);

		// serviceBinding blocks a second bind until onStop clears it; the bind intent carries the
		// START action and player type 0.
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter initFilter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
			initFilter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
			initFilter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
			initFilter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
			initFilter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
			initFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio83647$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, initFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio83647$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"com.draralio.king.james.bible.free.Audio83647.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction(
					"com.draralio.king.james.bible.free.Audio83647.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter
					.addAction("com.draralio.king.james.bible.free.Audio83647.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction(
					"com.draralio.king.james.bible.free.Audio83647.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.draralio.king.james.bible.free.Audio83647.PlaylistManager.broadcast.ERROR");

			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio83647$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}
		if (!isAudioBound) {
			bindService(new Intent(this, AudioCacheService.class), playlistConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver is given its host through a field after construction rather than
			// through its constructor.
			audioCacheServiceReceiver = new Audio83647$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.host = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}

		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			boolean isSavingOrExpanding = Audio83647_PlaylistManager.isSavingOrExpanding(this);
			if (!isSavingOrExpanding) {
				savePlaylist();
			}
		}
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}

		if (serviceConnected) {
			unbindService(audioConnection);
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
		if (isAudioBound) {
			unbindService(playlistConnection);
			isAudioBound = false;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		// Nulling trackTitleView makes the next updatePlaybackUi read the now-playing text from
		// the service again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onActivityStopped(this);

	}

	@Override
	protected void onUserLeaveHint() {
	}

	private String ringtoneTypeName(int type) {
		// Maps the three RingtoneManager types to labels used in error toasts; any other type
		// throws IllegalArgumentException.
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	private void setTotalTime(String time) {
		// The view is looked up on first use and cached; if it is absent the text is dropped.
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}

		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	final void setCurrentTime(String time) {
		// Same lazy lookup as setTotalTime; called by this class and by helpers that take the
		// activity.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	// Stops the current-time ticker and makes the current time visible again.
	static void stopTimeBlink(Audio83647 audio) {
		if (audio.progressTicker != null && audio.timeCurrentView != null) {
			audio.progressTicker.stop();
			audio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the ticker used for the current-time display; stopTimeBlink undoes it.
	 */
	static void startTimeBlink(Audio83647 audio) {
		if (audio.progressTicker != null) {
			audio.progressTicker.start();
		}
	}

	/**
	 * Puts the seek bar and current time back to zero, finding the bar again if onStop dropped it.
	 */
	static void resetSeekBar(Audio83647 audio) {
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTime("0:00");
	}

	/**
	 * Redraws both indicators from the stored modes, as after the playlist or service changes.
	 */
	static void refreshModeIndicators(Audio83647 audio) {
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	/**
	 * Returns a fixed true.
	 */
	static boolean access$3300() {
		return true;
	}

	/**
	 * Returns a fixed false.
	 */
	static boolean access$4000() {
		return false;
	}

	static boolean access$4400() {
		return true;
	}

	static boolean access$4800() {
		return false;
	}

	final void expandPlaylist() {
		// Asks the manager to expand the playlist. A playlist built without tracks but with the
		// folder and modes becomes the manager's current one, and the intent carries the resource
		// ids of the four track arrays plus the JSON filename, with save-after-expanding on. A
		// null build toasts and rebinds the list to the current playlist.
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83647.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio83647_PlaylistManager.class);
		Playlist builtInPlaylist = new PlaylistExpander(this).setFolder("Audio83647/playlist_513012_530702_83647")
				.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName()).build();
		if (builtInPlaylist != null) {
			Audio83647_PlaylistManager.setCurrentPlaylist(builtInPlaylist);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio83647_track_files);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio83647_track_titles);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio83647_track_descriptions);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio83647_track_types);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
					"Audio83647_playlist.json");
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}

	final void setTrackTitle(String title) {
		// Stores the text in statusText before showing it, so the title can be saved even while
		// the view is missing.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	boolean isNewMetadata(String html) {
		// null is never new; any other value is new when it differs from lastMetadataHtml, so with
		// lastMetadataHtml null every non-null string counts as new.
		boolean retval;
		if (html == null) {
			retval = false;
		} else {
			retval = !html.equals(lastMetadataHtml);
		}
		return retval;
	}

	static boolean isCached(Audio83647 audio, String uri) {
		// True only when the cache service is bound, the URI is non-empty and a file exists at the
		// path the service gives for it.
		return audio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audio.audioCacheService.getFilePath(uri)).exists();
	}

	void postTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
		// Pending state is cleared first so onSaveInstanceState no longer saves the item and a
		// recreated activity does not fetch again; the result is then shown via
		// TrackLoadedRunnableB on the UI thread.
		pendingTask = null;
		pendingItem = null;
		if (uiHandler != null) {
			uiHandler.post(new TrackLoadedRunnableB(this, audioItem, metadata));
		}
	}

	// Fills the track info fields from the stream metadata, or from the item alone when there is none.
	static void applyStreamMetadata(Audio83647 audio, AudioItem item, StreamMetadata metadata) {
		// The empty singleton is compared by identity, so only that instance takes the no-metadata
		// branch.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// Title is the item title, a blank line, then the song title, such as
				// "Station\n\nSong" on a system whose line separator is "\n".
				audio.trackTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				audio.trackTitle = item.getTitle();
			}
			// Status block with one entry per line: online or offline by a non-zero status,
			// current and unique listeners, peak listeners, max listeners, then bitrate.
			audio.trackShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
							: audio.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			audio.trackTitle = item.getTitle();
			audio.trackShoutcast = "";
		}
		// Artist, album and year are blanked so onPrepareDialog hides those sections; the
		// description comes from the item.
		audio.trackArtist = "";
		audio.trackAlbum = "";
		audio.trackYear = "";
		audio.trackDescription = item.getDescription();
	}

	/**
	 * Reads the mode from the shared preferences file, with OFF as the default when none is
	 * stored; a stored name that is not a RepeatMode makes valueOf throw IllegalArgumentException.
	 * The playlist, service and OFF fallbacks apply only when that read yields null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode for the shuffle mode, defaulting to SEQUENTIAL when nothing is
	 * stored.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	void restoreListState(ListView listView) {
		// Creates the adapter on first use or swaps the current playlist into the existing one,
		// restores the saved row and offset, and, when refreshPending, starts track 0 if the
		// service is stopped, or paused on a different playlist; a playing service is left alone.
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83647);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt(PRIOR_LIST_INDEX, 0);
				int top = prefs.getInt(PRIOR_LIST_TOP, 0);

				ListView lv = getListView();
				// Missing keys give row 0 at offset 0.
				lv.setSelectionFromTop(index, top);
			}

			if (refreshPending && playlist != null && audioService != null) {
				boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
				boolean shouldStartPlaying = audioService.isStopped();
				if (!shouldStartPlaying && audioService.isPaused()) {
					shouldStartPlaying = !isPlaylistLoaded;
				}
				if (shouldStartPlaying) {
					playTrack(0);
				}
				refreshPending = false;
			}
		}
	}

	// Hands the given playlist to the service, keeping the service's current track selected when possible.
	static void updateServicePlaylist(Audio83647 audio, Playlist playlist) {
		if (audio.audioService != null && playlist != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.sync();
				// When the service's playlist is not identical to the activity's but is the same
				// playlist, the new playlist's cursor moves to the service's current item: by the
				// service index if it still points at that item, else by item match, else by URI.
				// An invalid index leaves the cursor alone, and a different playlist returns
				// without handing anything over.
				if (!servicePlaylist.isIdenticalTo(audio.playlist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
							audio.audioService.getCurrentItem())) {
						AudioItem currentItem = audio.audioService.getCurrentItem();
						if (currentItem != null) {
							index = playlist.indexOf(currentItem);
							if (index == -1) {
								index = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The player state is copied so the handed-over playlist shows whether the service
				// is playing or paused.
				playlist.setPlayerState(audio.audioService.getPlayerState());
			}
			audio.audioService.setPlaylist(playlist);
			audio.audioService.preparePlaylist();
		}
	}

	private void loadPlaylist(long maxAgeMilliseconds) {
		// Asks the manager to load the JSON playlist file, passing the max age; results come back
		// through the playlist receiver registered in onStart.
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83647.PlaylistManager.action.LOAD", null,
				this, Audio83647_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				"Audio83647_playlist.json");
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMilliseconds);
		startService(intent);
	}

	private void updateShuffleIndicator(PlaylistMode playlistMode) {
		// Any mode other than SHUFFLE shows the off icon.
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playlistMode) {
			case SHUFFLE:
				shuffleIndicator
						.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			case SEQUENTIAL:
				shuffleIndicator
						.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			default:
				shuffleIndicator
						.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {

		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist currentPlaylist = null;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		}
		if (currentPlaylist != null) {
			currentPlaylist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				if (playlist != null) {
					if (!currentPlaylist.hasSameTracks(playlist)) {
						currentPlaylist.shuffle();
					}
				} else {
					currentPlaylist.shuffle();
				}
			}

		}
		updateShuffleIndicator(playlistMode);
		SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", playlistMode.name());
				edit.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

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
				break;
			}
		}
	}

	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {

		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	void updatePlayPauseButtons(boolean isPlaying) {
		// Pause shows only when playing and the service holds this playlist; otherwise play shows,
		// so a service playing another playlist still shows play here.
		boolean isPlayingPlaylist = (isPlaying) ? isPlayingPlaylist() : false;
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

	void playTrack(int position) {
		// The cursor moves first, then the item is read through the list adapter, so an adapter
		// must be set and position must be a valid row. After the play intent with TRACK_INDEX is
		// sent, the service is bound if not connected, or the strip is refreshed at once.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.preparePlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", position);
			startService(intent);
			// Dropping the title view makes updatePlaybackUi pull the new track's text from the
			// service.
			trackTitleView = null;
			if (!serviceConnected) {
				serviceBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	private boolean isPhone() {
		// A missing TelephonyManager counts as a phone; otherwise any phone type but NONE does.
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean retval = (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return retval;
	}

	private void setRingtone(int position, int ringtoneType) {
		// Requires mounted external storage, a valid index and a non-live item; the ringtone type
		// also needs a phone, while notification and alarm sounds do not. The work goes to
		// SetRingtoneService with the item, folder and type, and each failed check toasts its own
		// reason.
		boolean sdCardExists = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (sdCardExists) {
			if (playlist != null) {
				boolean hasItem = playlist.isValidIndex(position);
				AudioItem item = (hasItem) ? playlist.getItem(position) : null;
				if (item != null) {
					if (!(item.getType().isLiveStream())) {
						boolean isPhone = isPhone();
						boolean canSetRingtone = isPhone || ringtoneType != RingtoneManager.TYPE_RINGTONE;
						if (canSetRingtone) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
									.show();
						}
					} else {

						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	private void showToast(String message) {
		// Null or empty messages are ignored; the toast is created once with empty text and then
		// reused.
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

	private void savePosition() {

		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt(PRIOR_LIST_INDEX, index);
				edit.putInt(PRIOR_LIST_TOP, top);
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	private Intent createShareIntent() {
		// With a current track in the service, the text is listening_to around the now-playing
		// text, unless it is the no_track placeholder, followed by the URI when public. Otherwise
		// it is the label of the local playlist's current item. If still empty, the app title is
		// used.
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, title);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.hasPublicUri()) {
				if (shareText.length() > 0) {
					shareText += ' ';
				}
				shareText += audioItem.getUri();
			}
		} else {
			if (playlist != null) {
				if (playlist.getCurrentIndex() != -1) {
					AudioItem currentItem = playlist.getCurrentItem();
					shareText = buildTrackLabel(currentItem);
				}
			}
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	private void showRefreshProgress() {
		// If the menu is not built yet, the request is kept in progressActionPending for
		// onCreateOptionsMenu to honour.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActionPending = false;
		} else {
			progressActionPending = true;
		}
	}

	final void hideRefreshProgress() {
		// Clears the spinner and any pending spinner request, so a later menu build does not show
		// it.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressActionPending = false;
	}

	private String buildTrackLabel(AudioItem audioItem) {
		// Label is the title, then artist, album and year in parentheses for whichever are
		// present, then a public URI after a space; without a title the URI alone is used. Title
		// "Song" with album "A" and year "Y" gives "Song (A, Y)". The result is always wrapped in
		// listening_to.
		String label = "";
		if (audioItem != null) {
			label = audioItem.getTitle();
			if (label == null || label.length() <= 0) {
				label = audioItem.getUri();
				if (label == null || label.length() <= 0) {
					label = "";
				} else {
					label = audioItem.getUri();
				}
			} else {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtistInfo = false;
				if (artist != null && artist.length() > 0) {
					hasArtistInfo = true;
				}
				boolean hasAlbumInfo = false;
				if (album != null && album.length() > 0) {
					hasAlbumInfo = true;
				}
				boolean hasYearInfo = false;
				if (year != null && year.length() > 0) {
					hasYearInfo = true;
				}
				if (hasArtistInfo || hasAlbumInfo || hasYearInfo) {
					label += " (";
					if (hasArtistInfo) {
						label += artist;
						if (hasAlbumInfo) {
							label += (", " + album);
						}
						if (hasYearInfo) {
							label += (", " + year);
						}
					} else if (hasAlbumInfo) {
						label += album;
						if (hasYearInfo) {
							label += (", " + year);
						}
					} else {
						if (hasYearInfo) {
							label += year;
						}
					}
					label += ')';
				}
				if (audioItem.hasPublicUri()) {
					if (label.length() > 0) {
						label += ' ';
					}
					label += audioItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, label);
	}

	final void updatePlaybackUi() {
		// Enables the seek bar only when the service holds this playlist. With a current track it
		// sets the max to the duration, the progress and both times, with -1 shown as 0:00, and
		// posts positionUpdater after 1000 ms while playing; the change listener and play or pause
		// buttons are refreshed either way.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				boolean hasCurrentTrack = audioService.hasCurrentTrack();

				if (hasCurrentTrack) {
					int duration = audioService.getDuration();

					seekBar.setMax(duration);
					// The title is taken from the service only when trackTitleView was dropped, as
					// after onStop or playTrack.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int currentPosition = audioService.getCurrentPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormat.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormat.format(duration));
					} else {
						setTotalTime("0:00");
					}
					boolean isPlaying = audioService.isPlaying();
					if (isPlaying) {
						seekBar.postDelayed(positionUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandlerB(this));
				boolean isPlaying = audioService.isPlaying();
				updatePlayPauseButtons(isPlaying);
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		// The playlist reaches the manager through a static setter, not through the intent, which
		// carries only the filename.
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83647.PlaylistManager.action.SAVE", null,
				this, Audio83647_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				"Audio83647_playlist.json");
		Audio83647_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	final boolean isPlayingPlaylist() {
		// True when the service holds the same playlist, whether or not audio is playing.
		boolean retval = (audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist()));
		return retval;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
