/*
 * Shows one fixed audio playlist as a list and drives a bound playback service, mostly by sending
 * it start-service intents with action strings taken from the service. The playlist is either
 * built at once from resource arrays or, when it is expandable, loaded and expanded by the
 * playlist manager service; those results come back as broadcasts. onStart binds the playback
 * service, registers four broadcast receivers and binds the cache service when wasPlaying is
 * false, and onStop undoes each of these. A track info lookup runs in four steps: pendingItem is
 * set, the progress dialog is shown, onPrepareDialog starts a background task, and the result is
 * posted to mainHandler. Shuffle and repeat modes are stored in shared preferences and pushed to
 * both the local playlist and the service's playlist.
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
import android.widget.ListAdapter;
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

public class Audio83670
extends SherlockListActivity
implements View.OnClickListener {

/**
 * The playlist shown in the list. It stays null until onCreate builds it or the playlist manager
 * delivers it, so most handlers check for null before using it.
 */
Playlist playlist;
/**
 * Set in onRetainNonConfigurationInstance and cleared in onPause.
 */
private boolean configRetained;

private SecondCacheRefreshTask playlistLoadTask;

PlaylistLoader playlistHelper;

private MenuItem refreshMenuItem;

/**
 * Records that the refresh spinner was asked for before the refresh menu item existed.
 * onCreateOptionsMenu shows the spinner once it has found the item. The flag is kept in the saved
 * instance state.
 */
private boolean startProgressWhenReady;

/**
 * Set only for expandable playlists. onCreateOptionsMenu keeps the refresh item only when this is
 * true.
 */
private boolean needRefreshAction;

/**
 * Added to a list position to get a playlist index, and subtracted when going from an index back
 * to a row in goto_current_track.
 */
private int playlistOffset;

/**
 * -1 means the theme has not been looked up yet; onCreate looks it up once.
 */
int themeIndex = -1;

private static boolean sEnabled = true;

private ImageView albumArtView;
private TextView trackTitleView;

SeekBar seekBar;

private ImageButton playButton,
					pauseButton;

AudioService audioService;
private Audio83670$AudioServiceReceiver audioServiceReceiver;
private Audio83670$SetRingtoneReceiver setRingtoneReceiver;
private Audio83670$PlaylistManagerReceiver playlistManagerReceiver;

AudioCacheService cacheService;

/**
 * Read again from PodcastPreferences on each onStart.
 */
private StreamType audioType = StreamType.STREAM;
TextView timeCurrentView;
private TextView timeTotalView;
private Toast toast = null;
/**
 * onStop unbinds the player only when this is true, then clears it together with bindRequested.
 */
boolean serviceBound = false;
/**
 * Stops a second bindService call while the first bind is still pending; onStart and playTrack
 * both check it.
 */
private boolean bindRequested = false;

private boolean ringtoneAllowed = true;
private boolean notificationAllowed = true;
private boolean alarmAllowed = true;
private boolean shareAllowed = true;
private boolean shareActionEnabled = true;

private View trackInfoView;
int trackInfoScrollY;
/**
 * isNewUrl compares against this to decide whether a live stream's metadata must be fetched again.
 * It is saved under the key "LastBad7Html".
 */
volatile String lastUrl;
/**
 * The item whose info is being looked up. It is set before GETTING_TRACK_INFO_DIALOG is shown and
 * cleared when a result is posted or the asset cannot be opened. It is saved across recreation, so
 * a pending lookup is known to onCreate.
 */
AudioItem pendingItem;
TrackInfoTask trackInfoTask;
/**
 * The trackInfo fields are filled when a lookup finishes, shown by onPrepareDialog, and each one
 * is saved in onSaveInstanceState.
 */
String trackInfoTitle;
String trackInfoAlbum;
String trackInfoArtist;
String trackInfoYear;
String trackInfoShoutcast;
String trackInfoDescription;
boolean metadataEnabled = false;

private static HomeAsUpPolicy sActionBarThemer = new HomeAsUpPolicy();

/**
 * List scroll state taken in onRestoreInstanceState. onResume applies it once and then clears it.
 */
private Parcelable listState;

private boolean playlistExpandable;

/**
 * The last text given to setStatusText, kept so onCreate can show it again after recreation.
 */
String statusText;

static final int TRACK_INFO_DIALOG = 2;
static final int GETTING_TRACK_INFO_DIALOG = 3;

final private Handler mainHandler = new Handler();

/**
 * Rotation of the default display at creation, or -1 when there is no display.
 */
private int displayRotation = -1;

/**
 * Cleared in onCreate. updateListAdapter reads it to start track 0 at most once.
 */
boolean startPlaybackPending;

private ServiceConnection playerConnection = new PlaybackServiceConnection3(this);

private ServiceConnection secondaryConnection = new CacheServiceConnection7(this);
private Audio83670$AudioCacheServiceReceiver audioCacheServiceReceiver;

/**
 * startStatusBlink and stopStatusBlink start and stop this ticker.
 */
ProgressTicker progressUpdater = new ProgressTicker(new BlinkRunnable4(this));

/**
 * Posted one second after updateSeekBar runs while the service is playing.
 */
Runnable seekUpdater = new ProgressUpdateRunnable3(this);

boolean showingTrackInfo;
/**
 * The cache service is bound in onStart only while this is false. onStop unbinds it only when this
 * is true, then resets it.
 */
boolean wasPlaying;

/**
 * Sets up views and the action bar, restores saved state, then gets a playlist in one of three
 * ways depending on whether the playlist manager is busy and whether the playlist is expandable.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.audio_list);
	
	// The controls are inflated from a stub. With NO_ID the inflated view keeps its own id, so
	// later findViewById calls on R.id.play and the other buttons still work.
	ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
	if (stub != null) {
    	stub.setLayoutResource(R.layout.music_controls);
    	stub.setInflatedId(View.NO_ID);
    	View inflated = stub.inflate();
    	if (inflated == null) {
    		stub.setVisibility(View.GONE);
    	} else {
    		TextView titleText = (TextView) inflated.findViewById(R.id.track_title);
    		if (titleText != null) {
    			// A parse failure only leaves the title in its default color.
    			try {
    				int color = Color.parseColor("#bebebe");
    				titleText.setTextColor(color);
    			} catch (IllegalArgumentException e) {
    			}
    		}
    	}
    }
	
	// Every control routes its clicks to onClick. Views that cannot be found are skipped without
	// error.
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
	
	View view = findViewById(R.id.indicator_shuffle_box);
	if (view != null) {
		view.setOnClickListener(this);
	}

	view = findViewById(R.id.indicator_repeat_box);
	if (view != null) {
		view.setOnClickListener(this);
	}
	
	if (themeIndex == -1) {
		themeIndex = ActivityHelper.getThemeIndex(this);
	}

	ActionBar actionBar = getSupportActionBar();
	if (actionBar != null) {
		// HomeAsUpPolicy decides whether the home icon acts as up for the "classic" style.
		ActivityHelper.applyActionBarStyle(actionBar, false, sActionBarThemer.shouldUseHomeAsUp(this, "classic"));
		ActivityHelper.setupActionBar(this, actionBar, themeIndex);
	}
	
	ListView list = getListView();
	// Long-pressing a row opens the menu built in onCreateContextMenu.
	registerForContextMenu(list);

	View background = findViewById(R.id.background_frosting);
	if (background != null) {
		// The alpha byte 0x7F out of 0xFF makes the frosting about half opaque.
		background.setBackgroundColor(0x7F333333);
	}
	
	boolean justLoadedTrackInfo = false;
	// justLoadedTrackInfo is true when a lookup was pending or the info dialog was showing. In
	// either case the playlist is then loaded with no age allowance.
	if (savedInstanceState != null) {
		showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
		lastUrl = savedInstanceState.getString("LastBad7Html");

		pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
		justLoadedTrackInfo = pendingItem != null ? true : showingTrackInfo;

		trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
		trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
		trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
		trackInfoYear = savedInstanceState.getString("TrackInfoYear");
		trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
		trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
		trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

		statusText = savedInstanceState.getString("StatusText");
		if (statusText != null) {
			setStatusText(statusText);
		}

		startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
		needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
		playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
	}

	startPlaybackPending = false;

	// When the manager is idle, an expandable playlist is loaded from its JSON file, accepting a
	// cached copy up to a day old, or up to 0 ms old when track info was involved.
	if (!Audio83670_PlaylistManager.isLoadingOrExpanding(this)) {
		playlistExpandable =
			Playlist.isExpandable(this,
					   R.array.Audio83670_track_types,
					   R.array.Audio83670_track_files);

		if (playlistExpandable) {
			needRefreshAction = true;
			long maxAge = DateUtils.DAY_IN_MILLIS;
			if (showingTrackInfo || justLoadedTrackInfo) {
				maxAge = 0;
			}
			loadPlaylist(maxAge);				
		} else {
			// A playlist that is not expandable is built at once from the four resource arrays,
			// using the stored modes, and shown straight away.
			playlist = new PlaylistExpander(this)
			.setFolder("Audio83670/playlist_513012_530702_83670")
			.setTracks(this,
					R.array.Audio83670_track_files,
					R.array.Audio83670_track_titles,
					R.array.Audio83670_track_descriptions,
					R.array.Audio83670_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setActivityClassName(getClass().getName())
					.build();
			updateListAdapter(list);
		}
	} else {
		// While the manager is busy, expandability is worked out again only on a fresh start,
		// because a restored start already holds it from the saved state.
		if (savedInstanceState == null) {
			playlistExpandable =
				Playlist.isExpandable(this,
						   R.array.Audio83670_track_types,
						   R.array.Audio83670_track_files);
			needRefreshAction = playlistExpandable;
		}
		if (Audio83670_PlaylistManager.isExpanding(this)) {
			showRefreshProgress();
		}
	}
	// Hardware volume keys then change the music stream while this activity is in front.
	setVolumeControlStream(AudioManager.STREAM_MUSIC);
	
	LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
	LifecycleHelper.showBanner(this, contentLayout);

	LifecycleHelper.onActivityCreated(this);

	final WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	final Display display = manager.getDefaultDisplay();
	if (display != null) {
		displayRotation = display.getRotation();
	}
}

/**
 * On returning to the activity, an expandable playlist is brought back according to the manager's
 * status: EXPANDED expands it again and SAVED reloads it with a one-day age allowance. Any other
 * status does nothing.
 */
@Override
protected void onRestart() {
	super.onRestart();
	if (playlistExpandable) {
		LifecycleHelper.detachAll();
		PlaylistStatus status = Audio83670_PlaylistManager.readStatus(this);
		if (status == PlaylistStatus.EXPANDED) {
			expandPlaylist();
		} else if (status == PlaylistStatus.SAVED) {
			long maxAge = DateUtils.DAY_IN_MILLIS;
			loadPlaylist(maxAge);				
		}
	}
}

/**
 * For an item with the title "T", the artist "A", no album and the year "Y", the text built is "T
 * (A, Y)". The uri is added after a space when hasPublicUri is true. With no title, the uri alone
 * is used and no details are added. The result is always passed through the listening_to format
 * string, even when the text is empty.
 */
private String buildNowPlayingText(AudioItem item) {
	String deviceText = "";
	if (item != null) {
		deviceText = item.getTitle();
		if (deviceText == null || deviceText.length() <= 0) {
			deviceText = item.getUri();
			if (deviceText == null || deviceText.length() <= 0) {
				deviceText = "";
			} else {
				deviceText = item.getUri();
			}
		} else {
			String artist = item.getArtist();
			String album = item.getAlbum();
			String year = item.getYear();

			boolean hasArtist = (artist != null && artist.length() > 0);
			boolean hasAlbum = (album != null && album.length() > 0);
			boolean hasYear = (year != null && year.length() > 0);

			if (hasArtist || hasAlbum || hasYear) {
				deviceText += " (";

				if (hasArtist) {
					deviceText += artist;
					if (hasAlbum) {
						deviceText += ", " + album;
					}
					if (hasYear) {
						deviceText += ", " + year;
					}
				} else {
					if (hasAlbum) {
						deviceText += album;
						if (hasYear) {
							deviceText += ", " + year;
						}
					} else {
						if (hasYear) {
							deviceText += year;
						}
					}
				}

				deviceText += ")";
			}

			if (item.hasPublicUri()) {
				if (deviceText.length() > 0) {
					deviceText += " ";
				}
				deviceText += item.getUri();
			}
		}
	}

	return getString(R.string.listening_to,
			deviceText);
}

/**
 * The checks run in this order: storage mounted, playlist present, valid index, not a live stream,
 * and a phone device for ringtones only. Each failed check shows its own toast. If all pass,
 * SetRingtoneService is started with the item, the folder and the type, and its outcome returns
 * through setRingtoneReceiver.
 */
private void setRingtone(int which, int type) {
	String volumeState = Environment.getExternalStorageState();
	if (Environment.MEDIA_MOUNTED.equals(volumeState)) {
		if (playlist != null) {
			AudioItem item = null;
			if (playlist.isValidIndex(which)) {
				item = playlist.getItem(which);
			}
			if (item != null) {
				if (item.getType().isLiveStream()) {
					Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream, 
									getRingtoneTypeName(type)),
									Toast.LENGTH_LONG).show();
				} else if (!isPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this,
							R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				}
			} else {
				Toast.makeText(this,
						R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
		}
	} else {
		Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage, 
						getRingtoneTypeName(type)),
						Toast.LENGTH_LONG).show();
	}
}

/**
 * The playlist manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
 * playlistManagerReceiver. That receiver is registered only between onStart and onStop.
 */
private void loadPlaylist(long maxAge) {
	Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83670.PlaylistManager.action.LOAD",
							 null,
							 this,
							 Audio83670_PlaylistManager.class);
	intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83670_playlist.json");
	intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
	startService(intent);
}

/**
 * The first call creates the adapter, and later calls hand the current playlist to the existing
 * one. Both paths restore the scroll position written by saveListPosition, which defaults to row 0
 * at offset 0.
 */
void updateListAdapter(ListView list) {
	if (list != null) {
		ListAdapter adapter = getListAdapter();
		if (adapter == null) {
			adapter = new PlaylistAdapter(this,
					playlist,
					R.layout.audio_list_row_audio83670);
			setListAdapter(adapter);
		} else {
			// The existing adapter is assumed to be the PlaylistAdapter set above; the cast fails
			// for any other adapter type.
			PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
			if (pa != null) {
				pa.setPlaylist(playlist);
			}
		}

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			int listTop = prefs.getInt("listTop", 0);
			ListView lv = getListView();
			lv.setSelectionFromTop(listIndex, listTop);
		}

		// Playback waits until the list, the playlist and the service are all present. It starts
		// from track 0 only when the service is stopped, or paused while holding a different
		// playlist. The flag is cleared either way so the start happens at most once.
		if (startPlaybackPending && playlist != null && audioService != null) {
			boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isStopped()
					|| audioService.isPaused() && !samePlaylist) {
				playTrack(0);
			}
			startPlaybackPending = false;
		}
	}
}

/** Formats a time value for display. */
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

/** Fills the track info fields from the item and its stream metadata. */
static void showMetadata(Audio83670 audio, AudioItem item, StreamMetadata metaData) {
	// StreamMetadata.empty() is compared by identity, so an item with no metadata keeps its plain
	// title and an empty stream section. For the title "Radio" and the song "Song", the result is
	// "Radio", two line separators, then "Song". A non-zero status shows as online.
	if (metaData != null && metaData != StreamMetadata.empty()) {
		String lineSep = System.getProperty("line.separator");

		if (metaData.getSongTitle().length() > 0) {
			audio.trackInfoTitle = item.getTitle() + lineSep + lineSep + metaData.getSongTitle();
		} else {
			audio.trackInfoTitle = item.getTitle();
		}

		audio.trackInfoShoutcast = new StringBuilder()
				.append(metaData.getStatus() != 0
				? audio.getString(R.string.metadata_status_online)
						: audio.getString(R.string.metadata_status_offline))
						.append(lineSep)
						.append(audio.getString(R.string.metadata_current_listeners,
								metaData.getCurrentListeners(),
								metaData.getUniqueListeners())).append(lineSep)
								.append(audio.getString(R.string.metadata_peak_listeners, metaData.getPeakListeners()))
								.append(lineSep)
								.append(audio.getString(R.string.metadata_max_listeners, metaData.getMaxListeners()))
								.append(lineSep)
								.append(audio.getString(R.string.metadata_bitrate, metaData.getBitrate()))
								.toString();
	} else {
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoShoutcast = "";
	}
	// Artist, album and year are blanked, so onPrepareDialog hides those sections for streams.
	audio.trackInfoArtist = "";
	audio.trackInfoAlbum = "";
	audio.trackInfoYear = "";
	audio.trackInfoDescription = item.getDescription();
}

/**
 * Clearing the task and pendingItem first means a save taken after this point will not make
 * onCreate treat the lookup as still pending. The display itself runs later on the main thread.
 */
void postTrackInfo(AudioItem item, StreamMetadata metaData) {
	trackInfoTask = null;
	pendingItem = null;
	if (mainHandler != null) {
		mainHandler.post(new TrackStartRunnable(this, item, metaData));
	}
}

/** Returns true if the cached copy of the given uri exists on disk. */
static boolean isCached(Audio83670 audio, String uri) {
	// With no bound cache service or an empty uri, the result is false without touching the disk.
	return audio.cacheService != null && uri != null && uri.length() > 0
			&& new File(audio.cacheService.getFilePath(uri)).exists();
}

/** Hands the given playlist to the service, keeping the service's current track where it can. */
static void syncServicePlaylist(Audio83670 audio, Playlist newPlaylist) {
	// If the service holds no playlist, the new one is handed over as it is. If the service holds
	// the activity's playlist, only the player state is copied. If the service holds something
	// that matches neither the activity's playlist nor the new one, nothing changes. If it matches
	// only the new one, the current track is carried over.
	if (audio.audioService != null && newPlaylist != null) {
		Playlist current = audio.audioService.getPlaylist();
		if (current != null) {
			Playlist.sync();
			if (!current.isSamePlaylist(audio.playlist)) {
				if (!current.isSamePlaylist(newPlaylist)) {
					return;
				}
				// The service's own index is kept when its item matches the service's current
				// item, for example index 3 pointing at the playing item. Otherwise the current
				// item is searched for in the new playlist, first by item and then by uri.
				int index = current.getCurrentIndex();
				if (index == -1 || !AudioItem.isSame(current.getItem(index), audio.audioService.getCurrentItem())) {
					AudioItem item = audio.audioService.getCurrentItem();
					if (item != null) {
						index = newPlaylist.indexOf(item);
						if (index == -1) {
							index = newPlaylist.indexOfUri(item.getUri());
						}
					} else {
						index = -1;
					}
				}
				// An index of -1 or one past the end is dropped here, so setCurrentIndex only ever
				// sees a valid position.
				if (newPlaylist.isValidIndex(index)) {
					newPlaylist.setCurrentIndex(index);
				}
			}
			newPlaylist.setPlayerState(audio.audioService.getPlayerState());
		}
		audio.audioService.setPlaylist(newPlaylist);
		audio.audioService.preparePlaylist();
	}
}

static void stopStatusBlink(Audio83670 audio) {
	// The current-time view is forced visible after the ticker stops, whatever state the ticker
	// left it in.
	if (audio.progressUpdater != null && audio.timeCurrentView != null) {
		audio.progressUpdater.stop();
		audio.timeCurrentView.setVisibility(View.VISIBLE);
	}
}

static void resetSeekBar(Audio83670 audio) {
	if (audio.seekBar == null) {
		audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
	}
	if (audio.seekBar != null) {
		audio.seekBar.setProgress(0);
	}
	// The seek bar is looked up lazily here, because onStop drops the cached reference.
	audio.setCurrentTime("0:00");
}

static void startStatusBlink(Audio83670 audio) {
	if (audio.progressUpdater != null) {
		audio.progressUpdater.start();
	}
}

static void updateModeIndicators(Audio83670 audio) {
	audio.updateShuffleIndicator(audio.getPlaylistMode());
	audio.updateRepeatIndicator(audio.getRepeatMode());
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

/**
 * The play button first hands the local playlist to the service, so the service plays this list
 * from its current index, or from 0 when there is no playlist. Prev and next go to the service
 * only when it holds this playlist; otherwise they move the local cursor and redraw the rows.
 */
@Override
public void onClick(View view) {
	if (view != null) {
		int id = view.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.preparePlaylist();
				Intent intent =
					new Intent(audioService.getPlayAction(),
							null,
							this,
							audioService.getClass());
				intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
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
			if (isServicePlayingPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isServicePlayingPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.next(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			RepeatMode mode = getRepeatMode();
			// Each tap of the repeat box moves one step through the cycle OFF, ONE_TRACK,
			// ALL_TRACKS and back to OFF, with a toast for each step.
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
}

/**
 * The scroll position and the player state are saved on every pause, so updateListAdapter can
 * restore them later.
 */
@Override
protected void onPause() {
	LifecycleHelper.onActivityPaused(this);

	super.onPause();

	saveListPosition();  

	configRetained = false;
}

private boolean isPhoneDevice() {
	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);		
	// A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE counts as a device
	// without telephony.
	return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
}

/**
 * Each menu item carries the row position as its item id and the action as its group id.
 * onContextItemSelected switches on the group and adds playlistOffset back to get the playlist
 * index. Ringtone is offered only on phone devices.
 */
@Override
public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, v, menuInfo);

	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	int index = info.position + playlistOffset;

	if (playlist != null && playlist.isValidIndex(index)) {
		AudioItem item = playlist.getItem(index);

		if (item != null) {
			menu.setHeaderTitle(item.getTitle());
			menu.add(GET_TRACK_INFO_ITEM, info.position, 0,
					R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		if (ringtoneAllowed && isPhoneDevice()) {
			menu.add(RINGTONE_ITEM, info.position, 0,
					R.string.audio_context_menu_ringtone);
		}

		if (notificationAllowed) {
			menu.add(NOTIFICATION_SOUND_ITEM, info.position, 0,
					R.string.audio_context_menu_notification_sound);
		}

		if (alarmAllowed) {
			menu.add(ALARM_SOUND_ITEM, info.position, 0,
					R.string.audio_context_menu_alarm_sound);
		}

		if (shareAllowed) {
			menu.add(Audio83670.SHARE_ITEM, info.position, 0,
					R.string.audio_context_menu_share);
		}
	}
}

@Override
public boolean onContextItemSelected(android.view.MenuItem item) {
	boolean processed = false;
	// The item id holds the list position given in onCreateContextMenu, not a menu resource id.
	int index = item.getItemId();
	if (index != -1) {
		index += playlistOffset;
		switch (item.getGroupId()) {
		case GET_TRACK_INFO_ITEM:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(index);
				if (audioItem != null) {
					audioItem.getType().isLiveStream();
					pendingItem = audioItem;
					showDialog(GETTING_TRACK_INFO_DIALOG);
				}
			}
			processed = true;
			break;
		case RINGTONE_ITEM:
			if (ringtoneAllowed) {
				setRingtone(index, RingtoneManager.TYPE_RINGTONE);
			}
			processed = true;
			break;
		case NOTIFICATION_SOUND_ITEM:
			if (notificationAllowed) {
				setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
			}
			processed = true;
			break;
		case ALARM_SOUND_ITEM:
			if (alarmAllowed) {
				setRingtone(index, RingtoneManager.TYPE_ALARM);
			}
			processed = true;
			break;
		case Audio83670.SHARE_ITEM:
			if (shareAllowed) {
				Intent sendIntent = null;
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						String listeningText = buildNowPlayingText(selectedItem);
						if (listeningText.length() == 0) {
							listeningText = getString(R.string.listening_to, 
									ActivityHelper.getAppTitle(this, themeIndex));
						}
						sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, listeningText); 
					} else {
						Toast.makeText(this,
								R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if (sendIntent != null) {
					startActivity(sendIntent);
				}
			}
			processed = true;
			break;
		// Cancels any queued download of the item's uri on the bound cache service; nothing
		// happens when the service is not bound.
		case Audio83670.CACHE_SET_OFFLINE_ITEM:
			if (playlist != null && cacheService != null) {
				AudioItem audioItem = playlist.getItem(index);
				if (audioItem != null) {
					cacheService.cancelDownload(audioItem.getUri());
				}
			}
			processed = true;
			break;
		case Audio83670.CACHE_DELETE_ITEM:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(index);
				if (audioItem != null) {
					// A bound cache service is called directly. Otherwise the same request goes
					// out as an intent, which starts the service.
					if (cacheService != null) {
						cacheService.deleteAudio(audioItem.getUri());
					} else {
						Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE",
								null,
								getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
						startService(intent);
					}
				}
			}
			processed = true;
			break;
		// The stream and cache cases differ only in the third queueDownload argument and the
		// matching AUTOPLAY extra: true for stream and false for cache. Live streams and items
		// that cannot be cached are skipped.
		case Audio83670.CACHE_STREAM_ITEM:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(index);
				if (audioItem != null && audioItem.isCacheable()) {
					if (!audioItem.getType().isLiveStream()) {
						String filePath = audioItem.getUri();
						if (cacheService != null) {
							cacheService.queueDownload(filePath, false, true);
						} else {
							Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", filePath);
							intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
			}
			processed = true;
			break;
		case Audio83670.CACHE_CACHE_ITEM:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(index);
				if (audioItem != null && audioItem.isCacheable()) {
					if (!audioItem.getType().isLiveStream()) {
						String filePath = audioItem.getUri();
						if (cacheService != null) {
							cacheService.queueDownload(filePath, false, false);
						} else {
							Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", filePath);
							intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
			}
			processed = true;
			break;
		case Audio83670.PLAY_ITEM:
			playTrack(index);
			processed = true;
			break;
		case Audio83670.PLAY_NOW_ITEM:
			playTrack(index);
			processed = true;
			break;
		// Pause and stop act only when the service holds this playlist and the row is its current
		// track. Auto resume is turned off first.
		case Audio83670.PAUSE_ITEM:
			if (audioService != null
					&& playlist != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (samePlaylist && playlist.isCurrentIndex(index)) {
					audioService.preparePlaylist();
					audioService.setAutoResume(false);						
					Intent intent =
						new Intent(audioService.getPauseAction(),
								null,
								this,
								audioService.getClass());
					startService(intent);
				}
			}
			processed = true;
			break;
		case Audio83670.STOP_ITEM:
			if (audioService != null
					&& playlist != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (samePlaylist && playlist.isCurrentIndex(index)) {
					audioService.preparePlaylist();
					audioService.setAutoResume(false);						
					Intent intent =
						new Intent(audioService.getStopAction(),
								null,
								this,
								audioService.getClass());
					startService(intent);
				}
			}
			processed = true;
			break;
		// For the current track, playback seeks to 0 and the cached size is set to 0. Any other
		// row only has its cached size set to 0, and only when the cache service is bound. The
		// rows are redrawn whenever something was changed.
		case Audio83670.DELETE_ITEM:
			boolean stop = false;
			if (audioService != null
					&& playlist != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (samePlaylist && playlist.isCurrentIndex(index)) {
					audioService.preparePlaylist();
					audioService.setAutoResume(false);
					audioService.seekTo(0);
					if (cacheService != null) {
						cacheService.setSize(playlist.getItemUri(index), 0);
					}						
					stop = true;
				} else if (cacheService != null) {
					String filePath = playlist.getItemUri(index);
					cacheService.setSize(filePath, 0);
					stop = true;
				}
				if (stop) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			processed = true;
			break;
		default:
			break;
		}
	}
	// Every handled group reports true, even when its checks meant no action was taken.
	return processed 
			? true
					: super.onContextItemSelected(item);
}

/**
 * The info view is kept in trackInfoView so onPrepareDialog can fill it each time the dialog is
 * shown. The progress dialog is indeterminate and has a cancel listener.
 */
@Override
protected Dialog onCreateDialog(int id) {
	Dialog dialog;
	switch (id) {
	case ActivityHelper.DIALOG_ABOUT:
		dialog = AboutDialogs.createAboutDialog(this);
		break;
	case TRACK_INFO_DIALOG:
		trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
		dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogOkListener4(this))
				.setOnCancelListener(new ProgressDialogCancelListener(this))
				.create();
		break;
	case GETTING_TRACK_INFO_DIALOG:
		ProgressDialog progressDialog = new ProgressDialog(this);
		dialog = progressDialog;
		progressDialog.setMessage(getString(R.string.getting_track_info));
		progressDialog.setIndeterminate(true);
		progressDialog.setOnCancelListener(new LoadCancelListener2(this));
		break;
	default:
		dialog = super.onCreateDialog(id);
		break;
	}
	return dialog;
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater inflater = getSupportMenuInflater();
	inflater.inflate(R.menu.audio_list_options_menu, menu);
	if (shareActionEnabled) {
		MenuItem shareItem = menu.findItem(R.id.share);
		if (shareItem != null) {
			// The share history file lets the provider rank share targets; the intent is built
			// from what is playing when the menu is created.
			ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
			if (provider != null) {
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		}
	} else {
		menu.removeItem(R.id.share);
	}
	inflater.inflate(R.menu.default_options_menu, menu);
	// The refresh item is kept only for expandable playlists. A spinner that was asked for before
	// the menu existed is shown now.
	if (needRefreshAction) {
		refreshMenuItem = menu.findItem(R.id.refresh);
		if (startProgressWhenReady) {
			showRefreshProgress();
		}
	} else {
		refreshMenuItem = null;
		menu.removeItem(R.id.refresh);
	}
	return super.onCreateOptionsMenu(menu);
}

@Override
protected void onListItemClick(ListView l, View v, int position, long id) {
	// The list position plus playlistOffset gives the playlist index that is played.
	int index = position + playlistOffset;
	if (index >= 0) {
		playTrack(index);
	}
	super.onListItemClick(l, v, position, id);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	boolean handled = false;
	switch (item.getItemId()) {
	// The shuffle cases leave handled false, so ActivityHelper and then the superclass are also
	// offered the item.
	case R.id.stop:
		if (audioService != null) {
			Intent intent =
				new Intent(audioService.getStopAction(),
						null,
						this,
						audioService.getClass());
			startService(intent);
		}
		handled = true;
		break;
	case R.id.refresh:
		saveListPosition();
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
	// Selects the playing track's row, or shows a toast when this playlist has none.
	case R.id.goto_current_track:
		if (playlist != null) {
			AudioService service = audioService;
			if ((service != null) && playlist.isSamePlaylist(service.getPlaylist()) && service.hasCurrentTrack()) {
				// The service's index is turned back into a list row by subtracting
				// playlistOffset.
				getListView().setSelection(service.getPlaylist().getCurrentIndex() - playlistOffset);
				handled = true;
				break;
			}
		}
		Toast.makeText(this, R.string.no_current_track,
				Toast.LENGTH_LONG).show();
		handled = true;
		break;
	default:
		break;
	}

	return handled ? true
			: ActivityHelper
			.handleOptionsItem(this, item)
			? true
					: super.onOptionsItemSelected(item);
}

boolean isNewUrl(String url) {
	// A null url is never new; any other url is new unless it equals lastUrl.
	return url != null && !url.equals(lastUrl);
}

/**
 * The mode is applied to the local playlist and to the service's playlist. The service's copy is
 * shuffled only when there is no local playlist or it holds different tracks. The mode is then
 * stored under PLAYLIST_MODE, where getPlaylistMode reads it.
 */
private void setPlaylistMode(PlaylistMode mode, String message) {
	if (playlist != null) {
		playlist.setPlaylistMode(mode);

		if (mode == PlaylistMode.SHUFFLE) {
			playlist.shuffle();
		}
	}

	Playlist playlist = audioService != null
			? audioService.getPlaylist()
					: null;
	if (playlist != null) {
		playlist.setPlaylistMode(mode);

		if (mode == PlaylistMode.SHUFFLE) {
			if (this.playlist == null
					|| !playlist.hasSameTracks(this.playlist)) {
				playlist.shuffle();
			}
		}
	}

	updateShuffleIndicator(mode);

	SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
	if (prefs != null) {
		SharedPreferences.Editor editor = prefs.edit();
		if (editor != null) {
			editor.putString("PLAYLIST_MODE", mode.name());				
			// commit writes synchronously, so an immediate getPlaylistMode call already sees the
			// new value.
			editor.commit();
		}
	}

	if (message != null && message.length() > 0) {
		showToast(message);
	}
}

/**
 * Any mode other than SHUFFLE shows the shuffle-off icon.
 */
private void updateShuffleIndicator(PlaylistMode mode) {
	ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
	if (view != null) {
		switch (mode) {
		case SEQUENTIAL:
			view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			break;
		case SHUFFLE:
			view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
			break;
		default:
			view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			break;
		}
	}
}

/**
 * The mode goes to the service, then to the local playlist, then to the REPEAT_MODE preference
 * that getRepeatMode reads.
 */
private void setRepeatMode(RepeatMode mode, String message) {
	if (audioService != null) {
		audioService.setRepeatMode(mode);
	}

	if (playlist != null) {
		playlist.setRepeatMode(mode);
	}

	updateRepeatIndicator(mode);

	SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
	if (prefs != null) {
		SharedPreferences.Editor editor = prefs.edit();
		if (editor != null) {
			editor.putString("REPEAT_MODE", mode.name());				
			editor.commit();
		}
	}

	if (message != null && message.length() > 0) {
		showToast(message);
	}
}

private void updateRepeatIndicator(RepeatMode mode) {
	ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
	if (view != null) {
		switch (mode) {
		case OFF:
			view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			break;
		case ONE_TRACK:
			view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
			break;
		case ALL_TRACKS:
			view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
			break;
		default:
			view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			break;
		}
	}
}

/**
 * Exactly one of play and pause is visible. Pause shows only when playback is running and the
 * service holds this playlist.
 */
void updatePlayPauseButtons(boolean isPlaying) {
	boolean playing = isPlaying
							&& isServicePlayingPlaylist();

	if (playButton == null) {
		playButton = (ImageButton) findViewById(R.id.play);
	}
	if (playButton != null) {
		if (playing) {
			playButton.setVisibility(View.GONE);
		} else {
			playButton.setVisibility(View.VISIBLE);
		}
	}

	if (pauseButton == null) {
		pauseButton = (ImageButton) findViewById(R.id.pause);
	}
	if (pauseButton != null) {
		if (playing) {
			pauseButton.setVisibility(View.VISIBLE);
		} else {
			pauseButton.setVisibility(View.GONE);
		}
	}
}

void playTrack(int trackIndex) {
	if (playlist != null) {
		// The index is set on the local playlist before the playlist is handed over, so the
		// service prepares it at the chosen track.
		playlist.setCurrentIndex(trackIndex);
	}
	
	// The adapter is indexed with the value received, so the adapter and the playlist must agree
	// on positions.
	AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
	if (item != null && audioService != null) {
		audioService.setPlaylist(playlist);
		audioService.preparePlaylist();
		audioService.setAutoResume(false);
		
		Intent intent =
			new Intent(audioService.getPlayAction(),
					null,
					this,
					audioService.getClass());
		intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", trackIndex);
		startService(intent);
		
		// Clearing the title view makes the next updateSeekBar call refresh the status text, since
		// it does so only while this view is null.
		trackTitleView = null;
		// The same play intent is used for binding when the service is not bound yet.
		if (!serviceBound) {
			bindRequested = true;
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}
}

/**
 * One Toast is reused, so a quick run of messages replaces the text instead of queuing several
 * toasts.
 */
private void showToast(String message) {
	if (message != null && message.length() > 0) {
		if (toast == null) {
			toast = Toast.makeText(this,
					"",
					Toast.LENGTH_SHORT);
		}
		if (toast != null) {
			toast.setText(message);
			toast.show();
		}
	}
}

/**
 * Cancels a running info lookup and drops the references to the service and the album art view.
 */
@Override
protected void onDestroy() {
	LifecycleHelper.onActivityDestroyed(this); 

	super.onDestroy();

	if (trackInfoTask != null) {
		trackInfoTask.cancel(true);
		trackInfoTask = null;
	}

	pendingItem = null;

	audioService = null;

	if (albumArtView != null) {
		albumArtView.setImageDrawable(null);
		albumArtView.setBackgroundDrawable(null);
		albumArtView = null;
	}
}

// Context menu groups
private static final int RINGTONE_ITEM = 1;
private static final int NOTIFICATION_SOUND_ITEM = 2;
private static final int ALARM_SOUND_ITEM = 3;
private static final int SHARE_ITEM = 4;
private static final int GET_TRACK_INFO_ITEM = 6;
private static final int CACHE_STREAM_ITEM = 11;
private static final int CACHE_CACHE_ITEM = 12;
private static final int CACHE_SET_OFFLINE_ITEM = 13;
private static final int PLAY_ITEM = 14;
private static final int PLAY_NOW_ITEM = 15;
private static final int PAUSE_ITEM = 16;
private static final int STOP_ITEM = 17;
private static final int DELETE_ITEM = 18;
private static final int CACHE_DELETE_ITEM = 19;

/**
 * The text is chosen in order: the service's now-playing text, unless it equals the no_track
 * string, plus the item's public uri. Next comes the local current item through
 * buildNowPlayingText. Last comes listening_to with the app title.
 */
private Intent createShareIntent() {
	String deviceText = "";
	if (audioService != null
		&& audioService.hasCurrentTrack()) {
		String trackName = audioService.getNowPlayingText();
		if (trackName != null && trackName.length() > 0
			&& !trackName.equals(getString(R.string.no_track))) {
			deviceText = getString(R.string.listening_to,
					trackName);
		}
		AudioItem item = audioService.getCurrentItem();
		if (item != null
				&& item.hasPublicUri()) {
			if (deviceText.length() > 0) {
				deviceText += " ";
			}
			deviceText += item.getUri();
		}
	} else if (playlist != null && playlist.getCurrentIndex() != -1) {
		AudioItem item = playlist.getCurrentItem();
		deviceText = buildNowPlayingText(item);
	}

	if (deviceText.length() == 0) {
		deviceText = getString(R.string.listening_to, 
				ActivityHelper.getAppTitle(this, themeIndex));
	}		

	Intent sendIntent = new Intent(Intent.ACTION_SEND);
	sendIntent.setType("text/plain");
	sendIntent.putExtra(Intent.EXTRA_TEXT, deviceText); 
	return sendIntent;
}

/**
 * When the menu is not built yet, the request is only recorded, and onCreateOptionsMenu applies it
 * later.
 */
private void showRefreshProgress() {
	if (refreshMenuItem != null) {
		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
		startProgressWhenReady = false;
	} else {
		startProgressWhenReady = true;
	}
}

final void hideRefreshProgress() {
	if (refreshMenuItem != null) {
		refreshMenuItem.setActionView(null);
	}
	startProgressWhenReady = false;
}

/**
 * listTop is the pixel offset of the first visible row, or 0 when the list has no children.
 * Together with listIndex it lets setSelectionFromTop restore the exact scroll position.
 */
private void saveListPosition() {
	ListView lv = getListView();
	int listIndex = lv.getFirstVisiblePosition();

	View listView = getListView().getChildAt(0);

	int listTop = listView == null ? 0 : listView.getTop();

	SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	if (prefs != null) {
		SharedPreferences.Editor editor = prefs.edit();
		if (editor != null) {
			editor.putInt("listIndex", listIndex);	
			editor.putInt("listTop", listTop);
			if (playlist != null) {
				editor.putString("playerState", playlist.getPlayerState().name());
				editor.putInt("currentTrack", playlist.getCurrentIndex());
			}
			editor.commit();
		}
	}
}

/**
 * True whenever the service holds this playlist, whether or not audio is actually playing.
 */
final boolean isServicePlayingPlaylist() {
	return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
}

/**
 * The playlist is handed to the manager through a static setter before the intent is sent; the
 * intent itself carries only the file name.
 */
final void savePlaylist() {
	Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83670.PlaylistManager.action.SAVE",
			null,
			this,
			Audio83670_PlaylistManager.class);
	intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
			"Audio83670_playlist.json");
	Audio83670_PlaylistManager.setCurrentPlaylist(playlist);
	startService(intent);
}

/**
 * Each info section is shown only when its value is non-empty and is hidden otherwise. The
 * description scroll view is moved by a posted runnable, after layout.
 */
@Override
protected void onPrepareDialog(int id, Dialog dialog) {
	super.onPrepareDialog(id, dialog);
	if (id == TRACK_INFO_DIALOG) {
		if (showingTrackInfo && trackInfoView != null) {
			TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
			if (titleText != null) {
				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
					titleText.setText(trackInfoTitle);
				} else {
					titleText.setText(getString(R.string.track_has_no_title));
				}
			}

			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
			View artistLine = trackInfoView.findViewById(R.id.artist_line);
			TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				if (artistHeading != null) {
					artistHeading.setVisibility(View.VISIBLE);
				}
				if (artistLine != null) {
					artistLine.setVisibility(View.VISIBLE);
				}
				if (artistText != null) {
					artistText.setText(trackInfoArtist);
					artistText.setVisibility(View.VISIBLE);
				}
			} else {
				if (artistHeading != null) {
					artistHeading.setVisibility(View.GONE);
				}
				if (artistLine != null) {
					artistLine.setVisibility(View.GONE);
				}
				if (artistText != null) {
					artistText.setVisibility(View.GONE);
				}
			}

			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
			View albumLine = trackInfoView.findViewById(R.id.album_line);
			TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				if (albumHeading != null) {
					albumHeading.setVisibility(View.VISIBLE);
				}
				if (albumLine != null) {
					albumLine.setVisibility(View.VISIBLE);
				}
				if (albumText != null) {
					albumText.setText(trackInfoAlbum);
					albumText.setVisibility(View.VISIBLE);
				}
			} else {
				if (albumHeading != null) {
					albumHeading.setVisibility(View.GONE);
				}
				if (albumLine != null) {
					albumLine.setVisibility(View.GONE);
				}
				if (albumText != null) {
					albumText.setVisibility(View.GONE);
				}
			}

			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
			View yearLine = trackInfoView.findViewById(R.id.year_line);
			TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0) {
				if (yearHeading != null) {
					yearHeading.setVisibility(View.VISIBLE);
				}
				if (yearLine != null) {
					yearLine.setVisibility(View.VISIBLE);
				}
				if (yearText != null) {
					yearText.setText(trackInfoYear);
					yearText.setVisibility(View.VISIBLE);
				}
			} else {
				if (yearHeading != null) {
					yearHeading.setVisibility(View.GONE);
				}
				if (yearLine != null) {
					yearLine.setVisibility(View.GONE);
				}
				if (yearText != null) {
					yearText.setVisibility(View.GONE);
				}
			}

			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
			TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				if (shoutcastHeading != null) {
					shoutcastHeading.setVisibility(View.VISIBLE);
				}
				if (shoutcastLine != null) {
					shoutcastLine.setVisibility(View.VISIBLE);
				}
				if (shoutcastText != null) {
					shoutcastText.setText(trackInfoShoutcast);
					shoutcastText.setVisibility(View.VISIBLE);
				}
			} else {
				if (shoutcastHeading != null) {
					shoutcastHeading.setVisibility(View.GONE);
				}
				if (shoutcastLine != null) {
					shoutcastLine.setVisibility(View.GONE);
				}
				if (shoutcastText != null) {
					shoutcastText.setVisibility(View.GONE);
				}
			}

			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
			TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
				if (descriptionHeading != null) {
					descriptionHeading.setVisibility(View.VISIBLE);
				}
				if (descriptionLine != null) {
					descriptionLine.setVisibility(View.VISIBLE);
				}
				if (descriptionText != null) {
					descriptionText.setText(trackInfoDescription);
					descriptionText.setVisibility(View.VISIBLE);
					ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						scrollView.post(new ScrollToBottomRunnable(this, scrollView));
					}
				}
			} else {
				if (descriptionHeading != null) {
					descriptionHeading.setVisibility(View.GONE);
				}
				if (descriptionLine != null) {
					descriptionLine.setVisibility(View.GONE);
				}
				if (descriptionText != null) {
					descriptionText.setVisibility(View.GONE);
				}
			}
		}
	} else if (id == GETTING_TRACK_INFO_DIALOG) {
		// A live stream is fetched again only when its url differs from lastUrl; otherwise empty
		// metadata is posted at once. Local items use an asset task or a remote stream task, and
		// each result comes back through its listener.
		AudioItem item = pendingItem;
		if (item != null) {
			if (item.getType().isLiveStream()) {
				if (isNewUrl(item.getUri())) {
					pendingItem = item;
					AudioLoadListener listener = new AudioLoadListener(this, item);
					MetadataFetchTask metadataTask = new MetadataFetchTask(listener);
					trackInfoTask = metadataTask;
					metadataTask.execute(new String[] { item.getUri() });
				} else {
					postTrackInfo(item, StreamMetadata.empty());
				}
			} else {
				pendingItem = item;
				TrackInfoListener2 listener = new TrackInfoListener2(this, item);
				if (item.isAsset()) {
					AssetInfoTask assetTask = new AssetInfoTask(listener);
					trackInfoTask = assetTask;
					try {
						String fileName = item.getUri();
						String folder = playlist != null ? playlist.getFolder() : "Audio83670/playlist_513012_530702_83670";
						// For the folder "F" and the file "a.mp3", the asset path becomes
						// "F/a.mp3". An empty folder leaves the file name alone.
						String path = folder != null && !"".equals(folder)
								? folder + "/" + fileName
										: fileName;
						assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
					} catch (IOException e) {
						e.printStackTrace();
						trackInfoTask = null;
						pendingItem = null;
						if (mainHandler != null) {
							mainHandler.post(new TrackInfoRunnable3(this, item));
						}
					}
				} else {
					StreamInfoTask remoteTask = new StreamInfoTask(listener);
					trackInfoTask = remoteTask;
					remoteTask.execute(new String[] { item.getUri() });
				}
			}
		} else if (mainHandler != null) {
			// With no pending item, a runnable that reports the failure is posted.
			mainHandler.post(new UnableToGetInfoRunnable(this));
		}
	}
}

/**
 * Ticks the submenu entries that match the stored shuffle and repeat modes each time the menu is
 * prepared.
 */
@Override
public boolean onPrepareOptionsMenu(Menu menu) {
	MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
	if (shuffleItem != null) {
		SubMenu subMenu = shuffleItem.getSubMenu();
		if (subMenu != null) {
			MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL
					? R.id.shuffle_mode_off
							: R.id.shuffle_mode_on);
			if (checkedItem != null) {
				checkedItem.setChecked(true);
			}
		}
	}
	MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
	if (repeatItem != null) {
		SubMenu subMenu = repeatItem.getSubMenu();
		if (subMenu != null) {
			RepeatMode mode = getRepeatMode();
			int itemId;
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
			MenuItem checkedItem = subMenu.findItem(itemId);
			if (checkedItem != null) {
				checkedItem.setChecked(true);
			}
		}
	}
	return super.onPrepareOptionsMenu(menu);
}

@Override
protected void onRestoreInstanceState(Bundle state) {
	super.onRestoreInstanceState(state);

	listState = state.getParcelable("listState");
}

/**
 * The saved list state is applied only once; a later resume keeps the position the user has
 * scrolled to.
 */
@Override
protected void onResume() {
	super.onResume();

	if (listState != null) {
		ListView lv = getListView();
		lv.onRestoreInstanceState(listState);
		listState = null;
	}

	LifecycleHelper.onActivityResumed(this);
}

@Override
public Object onRetainNonConfigurationInstance() {
	configRetained = true;
	return super.onRetainNonConfigurationInstance();
}

/**
 * The info dialog's scroll offset is read again only while the dialog is showing; otherwise the
 * last value read is saved.
 */
@Override
public void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);

	listState = getListView().onSaveInstanceState();
	outState.putParcelable("listState", listState);
	if (pendingItem != null) {
		outState.putParcelable("GettingTrackInfo", pendingItem);
	}
	outState.putString("LastBad7Html", lastUrl);
	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
	if (showingTrackInfo && trackInfoView != null) {
		View scrollView = trackInfoView.findViewById(R.id.scrollview);
		if (scrollView != null) {
			trackInfoScrollY = scrollView.getScrollY();
			outState.putInt("TrackInfoScrollY", trackInfoScrollY);
		}
	}
	outState.putString("TrackInfoTitle", trackInfoTitle);
	outState.putString("TrackInfoAlbum", trackInfoAlbum);
	outState.putString("TrackInfoArtist", trackInfoArtist);
	outState.putString("TrackInfoYear", trackInfoYear);
	outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
	outState.putString("TrackInfoDescription", trackInfoDescription);
	outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
	outState.putBoolean("NeedRefreshAction", needRefreshAction);
	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
	outState.putString("StatusText", statusText);
}

/**
 * Binds the playback service with the START action and registers each receiver only when its field
 * is null. Because onStop unregisters each one and nulls its field, every start gets exactly one
 * registration.
 */
@Override
protected void onStart() {
	super.onStart();
	LifecycleHelper.onActivityStarted(this);
	ActivityHelper.applyTheme(getSupportActionBar(), themeIndex);
	audioType = PodcastPreferences.getStreamType(this);

	if (!serviceBound && !bindRequested) {
		bindRequested = true;
		Intent intent = new Intent("com.draralio.king.james.bible.free.audio.action.START",
				null,
				this,
				AudioService.class);
		intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
		bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
	}

	if (audioServiceReceiver == null) {
		IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
		filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
		filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
		filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
		filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		audioServiceReceiver = new Audio83670$AudioServiceReceiver(this);
		if (audioServiceReceiver != null) {
			registerReceiver(audioServiceReceiver, filter);
		}
	}

	if (setRingtoneReceiver == null) {
		IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
		filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		setRingtoneReceiver = new Audio83670$SetRingtoneReceiver(this);
		if (setRingtoneReceiver != null) {
			registerReceiver(setRingtoneReceiver, filter);
		}
	}

	if (playlistManagerReceiver == null) {
		IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.Audio83670.PlaylistManager.broadcast.PLAYLIST_LOADED");
		filter.addAction("com.draralio.king.james.bible.free.Audio83670.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		filter.addAction("com.draralio.king.james.bible.free.Audio83670.PlaylistManager.broadcast.PLAYLIST_SAVED");
		filter.addAction("com.draralio.king.james.bible.free.Audio83670.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		filter.addAction("com.draralio.king.james.bible.free.Audio83670.PlaylistManager.broadcast.ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		playlistManagerReceiver = new Audio83670$PlaylistManagerReceiver(this);
		if (playlistManagerReceiver != null) {
			registerReceiver(playlistManagerReceiver, filter);
		}
	}
	if (!wasPlaying) {
		bindService(new Intent(this, AudioCacheService.class), secondaryConnection, Context.BIND_AUTO_CREATE);
	}
	if (audioCacheServiceReceiver == null) {
		IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
		filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
		filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// This receiver gets its activity through a field set after construction instead of
		// through the constructor.
		audioCacheServiceReceiver = new Audio83670$AudioCacheServiceReceiver();
		audioCacheServiceReceiver.activity = this;
		registerReceiver(audioCacheServiceReceiver, filter);
	}

	updateSeekBar();
}

/**
 * An expandable playlist is saved unless the manager is already saving or expanding. The cached
 * views are dropped so that later calls look them up again.
 */
@Override
protected void onStop() {
	super.onStop();

	if (playlistExpandable && !Audio83670_PlaylistManager.isSavingOrExpanding(this)) {
		savePlaylist();
	}

	if (playlistLoadTask != null) {
		playlistLoadTask.cancel(true);
		playlistLoadTask = null;
	}

	if (serviceBound) {
		unbindService(playerConnection);
		serviceBound = false;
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
	if (wasPlaying) {
		unbindService(secondaryConnection);
		wasPlaying = false;
	}
	if (audioCacheServiceReceiver != null) {
		unregisterReceiver(audioCacheServiceReceiver);
		audioCacheServiceReceiver = null;
	}

	trackTitleView = null;
	seekBar = null;
	hideRefreshProgress();
	LifecycleHelper.onActivityStopped(this);
}

@Override
protected void onUserLeaveHint() {
}

/**
 * The new playlist is built without tracks. The manager fills it from the four resource arrays and
 * saves it after expanding, and the spinner runs until the result broadcast arrives.
 */
final void expandPlaylist() {
	Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83670.PlaylistManager.action.EXPAND",
								null,
								getApplicationContext(),
								Audio83670_PlaylistManager.class);
	Playlist newPlaylist = new PlaylistExpander(this)
							.setFolder("Audio83670/playlist_513012_530702_83670")
							.setSource(PlaylistSource.AUTOMATIC)
							.setPlaylistMode(getPlaylistMode())
							.setRepeatMode(getRepeatMode())
							.setActivityClassName(getClass().getName()).build();

	if (newPlaylist != null) {
		Audio83670_PlaylistManager.setCurrentPlaylist(newPlaylist);			

		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio83670_track_files);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio83670_track_titles);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio83670_track_descriptions);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio83670_track_types);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				"Audio83670_playlist.json");
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		showRefreshProgress();				
	} else {
		Toast.makeText(this,
				R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

		// When the build fails, the list is redrawn with the playlist it already had.
		updateListAdapter(getListView());
	}
}

private void setTotalTime(String duration) {
	if (timeTotalView == null) {
		timeTotalView = (TextView) findViewById(R.id.time_total);
	}
	if (timeTotalView != null) {
		timeTotalView.setText(duration);
	}
}

final void setCurrentTime(String duration) {
	if (timeCurrentView == null) {
		timeCurrentView = (TextView) findViewById(R.id.time_current);
	}
	if (timeCurrentView != null) {
		timeCurrentView.setText(duration);
	}
}

/**
 * Any type other than the three RingtoneManager constants throws IllegalArgumentException.
 */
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
		throw new IllegalArgumentException("Invalid type: " + type);
	}
	return name;
}

/**
 * Reads the stored mode name, defaulting to OFF when none has been stored; setRepeatMode writes
 * it.
 */
final RepeatMode getRepeatMode() {
	RepeatMode mode = null;

	SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
	if (prefs != null) {
		mode = RepeatMode
				.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
 * Reads the stored mode name, defaulting to SEQUENTIAL when none has been stored; setPlaylistMode
 * writes it.
 */
final PlaylistMode getPlaylistMode() {
	PlaylistMode mode = null;

	SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
	if (prefs != null) {
		mode = PlaylistMode
				.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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

final void setStatusText(String text) {
	statusText = text;

	if (trackTitleView == null) {
		trackTitleView = (TextView) findViewById(R.id.track_title);
	}
	if (trackTitleView != null) {
		trackTitleView.setText(text);
	}
}

/**
 * The seek bar is looked up on every call. It is enabled only while the service holds this
 * playlist, with its maximum set to the track duration. A position or duration of -1 shows as
 * "0:00".
 */
final void updateSeekBar() {
	seekBar = (SeekBar) findViewById(R.id.seekbar);
	if (seekBar != null) {
		AudioService service = audioService;
		if (service != null && isServicePlayingPlaylist()) {
			seekBar.setEnabled(true);

			if (service.hasCurrentTrack()) {
				seekBar.setMax(service.getDuration());

				if (trackTitleView == null) {
					setStatusText(service.getNowPlayingText());
				}

				int position = service.getCurrentPosition();
				if (position != -1) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormat.format(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = service.getDuration();
				if (duration != -1) {
					setTotalTime(TimeFormat.format(duration));
				} else {
					setTotalTime("0:00");
				}

				if (service.isPlaying()) {
					// While the service is playing, seekUpdater is posted one second later to move
					// the bar on.
					seekBar.postDelayed(seekUpdater, 1000);
				}
			} else {
				seekBar.setProgress(0);
			}
			seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));

			updatePlayPauseButtons(service.isPlaying());
		} else {
			seekBar.setEnabled(false);
		}
	}
}

}
