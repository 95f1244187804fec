/*
 * Runs an Android list screen for one fixed audio playlist, with play, pause, stop, previous and
 * next buttons, a seek bar, shuffle and repeat toggles, an options menu and a per-row context menu
 * for ringtones, sharing, track info and cache actions. Playback runs in a bound AudioService and
 * downloads in a bound AudioCacheService, and the playlist comes either straight from resource
 * arrays or from the Audio83664_PlaylistManager service, which loads, expands or saves it and
 * reports back by broadcast. onStart binds both services and registers four broadcast receivers,
 * and onStop unbinds and unregisters them, so their results reach the activity only while it is
 * started. Shuffle and repeat modes are kept in a named preferences file, and the list's scroll
 * position is kept in the activity's own preferences. Track info is fetched through a progress
 * dialog whose preparation starts a background task, and the result is posted back through the
 * main-thread handler.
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
 * Extends SherlockListActivity so the playlist rows are the activity's own list view, and
 * implements View.OnClickListener so that one onClick handles the transport buttons and both mode
 * indicators.
 */
public class Audio83664 extends SherlockListActivity implements View.OnClickListener {
	
	private static boolean sEnabled = true;
	
	/**
	 * Shared by every instance; onCreate asks it, with the key "classic", whether the action bar
	 * shows home-as-up.
	 */
	private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();
	
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog; the
	 * track-info flow shows GETTING_TRACK_INFO_DIALOG first.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;
	
	/**
	 * Named preferences file that holds the playlist and repeat mode names; getRepeatMode,
	 * getPlaylistMode and both setters read and write it, while the list position goes through
	 * getPreferences instead.
	 */
	private static final String PREFERENCES_NAME = "com.draralio.king.james.bible.free.AudioActivity";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate, except the list state,
	 * which onRestoreInstanceState reads.
	 */
	private static final String EXTRA_LIST_STATE = "listState";
	private static final String EXTRA_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String EXTRA_LAST_METADATA = "LastBad7Html";
	private static final String EXTRA_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String EXTRA_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String EXTRA_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String EXTRA_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String EXTRA_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String EXTRA_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String EXTRA_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String EXTRA_TRACK_INFO_SCROLL_POSITION = "TrackInfoScrollY";
	private static final String EXTRA_REFRESH_PROGRESS_PENDING = "StartProgressWhenActionReady";
	private static final String EXTRA_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String EXTRA_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String EXTRA_STATUS_TEXT = "StatusText";
	
	/**
	 * History file name given to the ShareActionProvider in onCreateOptionsMenu.
	 */
	private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";
	
	/**
	 * JSON file name that the playlist manager is asked to load, save and write after expanding.
	 */
	private static final String PLAYLIST_FILE = "Audio83664_playlist.json";
	
	/**
	 * Asset folder for the tracks; it is also the fallback folder when an asset path is built
	 * while no playlist exists.
	 */
	private static final String PLAYLIST_FOLDER = "Audio83664/playlist_513012_530702_83664";
	
	/**
	 * Registered in onStart only while null and unregistered and nulled in onStop, so exactly one
	 * instance is live between the two.
	 */
	private Audio83664$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private PlaylistCacheSyncTask metadataTask;
	/**
	 * Inflated once in onCreateDialog for the track-info dialog, filled in onPrepareDialog, and
	 * read for its scroll offset in onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of the track-info text, saved only while that dialog is showing and restored
	 * in onCreate with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * Track-info texts filled by applyTrackInfo, shown by onPrepareDialog and carried across
	 * recreation through the bundle; an empty or null value hides that section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; it is saved as a parcelable so that after recreation
	 * onCreate sees the fetch as still pending, and it is cleared when the fetch finishes or the
	 * activity is destroyed.
	 */
	AudioItem pendingTrack;
	/**
	 * Background task fetching track info; onDestroy cancels it, and onTrackInfoLoaded or an asset
	 * open failure clears it.
	 */
	TrackInfoTask trackInfoLoader;
	/**
	 * Last metadata value seen, compared by hasNewHtml; volatile so that a write from another
	 * thread is seen by the main thread.
	 */
	volatile String lastMetadataHtml;
	/**
	 * True when the track resources must be expanded by the playlist manager; it chooses load or
	 * direct build in onCreate, enables saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * One-shot flag consumed by refreshList: when set and a service and playlist exist, it may
	 * start track 0 and is then cleared.
	 */
	boolean needsListSync;
	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List view state carried from onRestoreInstanceState to onResume, applied once there and then
	 * dropped.
	 */
	private Parcelable listState;
	/**
	 * Refresh item of the options menu, or null before the menu exists or when the refresh action
	 * is removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records that the refresh spinner was requested before refreshMenuItem existed, so
	 * onCreateOptionsMenu can show it later.
	 */
	private boolean refreshProgressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps or removes the refresh item.
	 */
	private boolean needRefreshAction;
	/**
	 * While false, onPrepareDialog leaves the track-info dialog's contents untouched.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to list row positions to get playlist indices and subtracted again when selecting the
	 * current track in the list.
	 */
	private int listOffset;
	Playlist playlist;
	PlaylistLoader playlistLoader;
	/**
	 * View references looked up lazily with findViewById and set back to null in onStop, so the
	 * next use finds them in the current layout.
	 */
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView trackTitleText;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text given to setTrackTitle, kept so onCreate can put it back after recreation.
	 */
	String statusText;
	/**
	 * Playback service reached through audioConnection; null until bound and again after
	 * onDestroy.
	 */
	AudioService audioService;
	private Audio83664$AudioServiceReceiver audioReceiver;
	/**
	 * Guards the cache-service binding: onStart binds only while it is false and onStop unbinds
	 * only while it is true.
	 */
	boolean pendingBind;
	AudioCacheService audioCacheService;
	private Audio83664$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * -1 means the theme index is not resolved yet; onCreate then asks ActivityHelper for it.
	 */
	int actionBarStyle = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private StreamType playerType = StreamType.STREAM;
	/**
	 * Created on first use by showMessage and then reused, so a new message replaces the text of
	 * the shown toast instead of queuing another one.
	 */
	private Toast toast = null;
	/**
	 * Together with bindRequested, keeps onStart and playTrack from binding the audio service
	 * twice; onStop resets both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Feature switches consulted by the context menu and the options menu; an entry whose switch
	 * is false is neither added nor acted on.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean trackInfoRequested = false;
	/**
	 * Created with the activity on its main thread, so runnables posted from background task
	 * callbacks run on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int displayRotation = -1;
	/**
	 * Connection objects for the playback and cache services; the same instances must be passed to
	 * bindService and unbindService.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection4(this);
	private ServiceConnection audioCacheConnection = new CacheServiceConnection4(this);
	private Audio83664$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * Ticker driving BlinkRunnable; showCurrentTime stops it and makes the current time visible
	 * again.
	 */
	ProgressTicker progressIndicator = new ProgressTicker(new BlinkRunnable(this));
	/**
	 * Posted on the seek bar one second ahead by refreshSeekBar, but only while the service
	 * reports playing.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable(this);
	
	/**
	 * Builds the share text for one item as "title (artist, album, year)" with only the non-empty
	 * parts, then appends the URI when the item has a public one. For example title "Intro" with
	 * no artist, album "Live" and year "1999" gives "Intro (Live, 1999)". The result is wrapped in
	 * the listening_to string, so even a null item gives that string around an empty title.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String trackTitle;
		if (audioItem != null) {
			trackTitle = audioItem.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = ((artist != null) && (artist.length() > 0)) ? true : false;
				boolean hasAlbum = ((album != null) && (album.length() > 0)) ? true : false;
				boolean hasYear = ((year != null) && (year.length() > 0)) ? true : false;
				if (hasArtist || hasAlbum || hasYear) {
					trackTitle += " (";
					if (hasArtist) {
						trackTitle += artist;
						if (hasAlbum) {
							trackTitle += ", " + album;
						}
						if (hasYear) {
							trackTitle += ", " + year;
						}
					}
					else if (hasAlbum) {
						trackTitle += album;
						if (hasYear) {
							trackTitle += ", " + year;
						}
					}
					else if (hasYear) {
						trackTitle += year;
					}
					trackTitle += ")";
				}
				// A public URI is appended after a space so the shared text also carries a link to
				// the track.
				if (audioItem.hasPublicUri()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					trackTitle += audioItem.getUri();
				}
			}
			else {
				// Without a title the URI stands in for it, or an empty string when there is no
				// URI; the public-URI suffix is not added in this branch.
				trackTitle = (((audioItem.getUri() != null) && (audioItem.getUri().length() > 0)) ? audioItem.getUri() : "");
			}
		}
		else {
			trackTitle = "";
		}
		return getString(R.string.listening_to, trackTitle);
	}
	
	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for a ringtone only, that the device has telephony; the first
	 * failing check shows its toast and stops. On success the work goes to SetRingtoneService, and
	 * its outcome comes back through ringtoneReceiver. type must be one of the three
	 * RingtoneManager constants, because getRingtoneTypeLabel throws for any other value.
	 */
	private void setAsRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				else {
					audioItem = null;
				}
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
					}
					else if (!isPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						// The item, its playlist folder and the ringtone type travel as extras, so
						// the service needs no access to this activity's state.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing how old the file may be;
	 * the result arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
	 * playlistReceiver. onCreate and onRestart pass 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83664.PlaylistManager.action.LOAD", null, this, Audio83664_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}
	
	/**
	 * Attaches the current playlist to the list, creating the adapter the first time and swapping
	 * the playlist into the existing one afterwards, then scrolls to the position stored by
	 * saveListPosition. A null list makes the call do nothing.
	 */
	void refreshList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83664));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Defaults of 0 put the list at its top when nothing was saved yet.
				int savedListIndex = prefs.getInt("listIndex", 0);
				int savedListTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(savedListIndex, savedListTop);
			}
			if (needsListSync && playlist != null && audioService != null) {
				boolean isActive = playlist.isSamePlaylist(audioService.getPlaylist());
				// Playback starts at track 0 only when the service is stopped, or paused on a
				// different playlist; a service playing anything, or paused on this playlist, is
				// left alone.
				if (audioService.isStopped() || (audioService.isPaused() && !isActive)) {
					playTrack(0);
				}
				needsListSync = false;
			}
		}
	}
	
	/**
	 * Fills the track-info fields from an item and optional stream metadata. The metadata is
	 * compared by identity with the StreamMetadata.empty() instance, which counts as no metadata.
	 * With metadata the song title goes below the item title after two line breaks, and the stream
	 * section lists status, listeners, peak, maximum and bitrate one per line. Artist, album and
	 * year are cleared, so onPrepareDialog hides those sections.
	 */
	void applyTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineBreak = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle()
						+ lineBreak
						+ lineBreak
						+ metadata.getSongTitle();
			}
			else {
				trackInfoTitle = audioItem.getTitle();
			}
			String connected;
			// Any non-zero status is shown as online and zero as offline.
			if (metadata.getStatus() != 0) {
				connected = getString(R.string.metadata_status_online);
			}
			else {
				connected = getString(R.string.metadata_status_offline);
			}
			trackInfoShoutcast = connected
					+ lineBreak
					+ getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
					+ lineBreak
					+ getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
					+ lineBreak
					+ getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
					+ lineBreak
					+ getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}
	
	/**
	 * Clears the loader and pending item first, so a recreation after this point does not treat
	 * the fetch as still running, and then posts the item and metadata to the main thread in a
	 * PlayTrackRunnable.
	 */
	void onTrackInfoLoaded(AudioItem audioItem, StreamMetadata metadata) {
		trackInfoLoader = null;
		pendingTrack = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable(this, audioItem, metadata));
		}
	}
	
	/**
	 * Any mode other than SHUFFLE, including unknown ones, shows the shuffle-off icon.
	 */
	private void updateShuffleIcon(PlaylistMode mode) {
		ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			switch (mode) {
				case SEQUENTIAL:
					shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	/**
	 * Applies a playlist mode to the local playlist and to the service's active playlist, updates
	 * the icon, persists the mode name and optionally shows a toast. Entering SHUFFLE reshuffles
	 * the local playlist right away.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceActivePlaylist = null;
		if (audioService != null) {
			serviceActivePlaylist = audioService.getPlaylist();
		}
		if (serviceActivePlaylist != null) {
			serviceActivePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// The service's playlist is reshuffled only when no local playlist exists or its
				// tracks differ from the local one, which was just shuffled above.
				if (playlist == null || (!serviceActivePlaylist.hasSameTracks(playlist))) {
					serviceActivePlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(mode);
		// commit writes synchronously, so getPlaylistMode reads the new value at once; the stored
		// text is mode.name(), which getPlaylistMode turns back with valueOf.
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		// The options-menu paths pass null, so only the indicator toggle in onClick produces a
		// toast.
		if (message != null && message.length() > 0) {
			showMessage(message);
		}
	}
	
	private void updateRepeatIcon(RepeatMode mode) {
		ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			switch (mode) {
				case OFF:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	/**
	 * Same steps as setPlaylistMode for the repeat mode: the service and the local playlist both
	 * get the mode, the icon changes, the name is committed and the optional message is shown.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showMessage(message);
		}
	}
	
	/**
	 * Shows exactly one of play and pause: pause only when the service is playing and its playlist
	 * is this activity's playlist, play in every other case, including playback of another
	 * playlist.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean isPlaylistActive = (isPlaying && isPlaylistActive());
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaylistActive) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaylistActive) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * False when the cache service is not bound or the URI is null or empty; otherwise it asks the
	 * cache service for the file path and checks that the file exists on disk.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null
				&& uri != null
				&& uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	boolean hasNewHtml(String metaData) {
		// A null value never counts as new; any non-null value differing from lastMetadataHtml
		// does, including the first one when the field is still null.
		boolean hasNewHtml = ((metaData != null) && (!metaData.equals(lastMetadataHtml)));
		return hasNewHtml;
	}
	
	/**
	 * Starts playback of one index: moves the local cursor, hands the local playlist to the
	 * service and sends a play intent carrying the index. Nothing is sent when the adapter returns
	 * null for the index or the service is not bound. A list adapter must be set, since
	 * getListAdapter() is dereferenced before any check.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.preparePlaylist();
			// Auto-resume is turned off before the play intent is sent.
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the cached title view makes the next refreshSeekBar call set the title from
			// the service's now-playing text.
			trackTitleText = null;
			// When the service is not bound yet, the same intent is used to bind; otherwise the
			// seek bar is refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				refreshSeekBar();
			}
		}
	}
	
	// Hands a freshly loaded playlist to the service, keeping the track it is currently on.
	void updateServicePlaylist(Playlist newPlaylist) {
		// Does nothing without a bound service or a new playlist. When the service has no playlist
		// the new one is handed over without any index or state transfer.
		if (audioService != null && newPlaylist != null) {
			Playlist activePlaylist = audioService.getPlaylist();
			if (activePlaylist != null) {
				Playlist.sync();
				// If the service is on neither the local playlist nor the new one, it is playing
				// something else and is left untouched. If it is on the local playlist, no index
				// is remapped and only the player state is copied below.
				if (!activePlaylist.isSamePlaylist(playlist)) {
					if (!activePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = activePlaylist.getCurrentIndex();
					// The stored index is trusted only while it still points at the item the
					// service is playing; otherwise the item is searched in the new playlist,
					// first by equality and then by URI. For example, if the playing item sat at
					// index 5 and is at index 3 in the new list, indexOf returns 3; with no match
					// the index stays -1.
					if (index == -1 || !AudioItem.isSame(activePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's current index as it
					// was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copying the player state lets the new playlist report the same playing or paused
				// state as the old one.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.preparePlaylist();
		}
	}
	
	private void showMessage(String message) {
		if (message != null && message.length() > 0) {
			// The toast is created with empty text and only receives the real message below, so
			// one object serves every call.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its user-facing label for the toasts; any value other than
	 * RINGTONE, NOTIFICATION or ALARM throws IllegalArgumentException.
	 */
	private String getRingtoneTypeLabel(int type) {
		String label;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: {
				label = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				label = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				label = getString(R.string.alarm_sound);
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
		return label;
	}
	
	private void setTotalTime(String time) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(time);
		}
	}
	
	final void setCurrentTime(String time) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(time);
		}
	}
	
	final void expandPlaylist() {
		// The expand request uses the application context, so the service is started without a
		// reference to this activity.
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83664.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio83664_PlaylistManager.class);
		// Builds a playlist holding only folder, source, modes and activity class; the track
		// resources travel as array ids in the intent below.
		Playlist p = new PlaylistExpander(this)
		.setFolder(PLAYLIST_FOLDER)
		.setSource(PlaylistSource.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setActivityClassName(getClass().getName())
		.build();
		if (p != null) {
			// The skeleton playlist is handed to the manager through a static setter before the
			// service starts, so it is in place when the manager handles the intent.
			Audio83664_PlaylistManager.setCurrentPlaylist(p);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83664_track_files);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83664_track_titles);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83664_track_descriptions);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83664_track_types);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until the manager's broadcast arrives; a failed build instead
			// shows a toast and redraws the list with the existing playlist.
			showRefreshSpinner();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * Stores the text in statusText as well as showing it, so onSaveInstanceState can carry it
	 * across recreation.
	 */
	final void setTrackTitle(String description) {
		statusText = description;
		if (trackTitleText == null) {
			trackTitleText = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleText != null) {
			trackTitleText.setText(description);
		}
	}
	
	/**
	 * Reads the persisted repeat mode, defaulting to OFF when nothing is stored. The stored text
	 * comes from setRepeatMode's mode.name(), so valueOf turns it back into the same constant. The
	 * fallback to the playlist, then the service, then OFF is used only when no preferences object
	 * is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	/**
	 * Mirrors getRepeatMode for the playlist mode, defaulting to SEQUENTIAL when nothing is
	 * stored.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlaylistMode.valueOf(prefs.getString(PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}
	
	/**
	 * Stores the first visible row and that row's pixel offset, plus the player state and current
	 * track when a playlist exists, with a synchronous commit. For example, if row 7 is first and
	 * its top is at -40, refreshList later calls setSelectionFromTop(7, -40). An empty list stores
	 * offset 0.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * True only when the service is bound, a local playlist exists and the service is on that same
	 * playlist.
	 */
	final boolean isPlaylistActive() {
		return (audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	/**
	 * Does nothing unless both the ticker and the time view exist; otherwise it stops the blinking
	 * and leaves the time shown.
	 */
	void showCurrentTime() {
		if (progressIndicator != null && currentTimeText != null) {
			progressIndicator.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	// True unless the device reports that it has no telephony radio.
	private boolean isPhoneDevice() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A device whose TelephonyManager is unavailable counts as a phone.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Builds a plain-text ACTION_SEND intent describing what is playing. It first uses the
	 * service's now-playing text, skipped when it is empty or equals the no_track string, plus the
	 * current item's public URI. Without a current service track it uses the local playlist's
	 * current item. If the text is still empty it falls back to the app title.
	 */
	private Intent buildShareIntent() {
		String nowPlaying = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, title);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.hasPublicUri()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += audioItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// This branch runs only when the service has no current track, so the local cursor
			// describes the track that was last selected here.
			nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, actionBarStyle));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return shareIntent;
	}
	
	private void showRefreshSpinner() {
		if (refreshMenuItem != null) {
			// The menu item's action view is swapped for an indeterminate progress layout; without
			// the item, the request is remembered for onCreateOptionsMenu.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		}
		else {
			refreshProgressPending = true;
		}
	}
	
	/**
	 * Puts the progress to zero and the current time to "0:00"; the total time and the play
	 * buttons are left as they are.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * Clears the pending flag even when there is no menu item, so a later menu creation does not
	 * show a stale spinner.
	 */
	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}
	
	/**
	 * Syncs the seek bar, times, title and buttons with the service. The bar is looked up on every
	 * call instead of reusing the field. It is enabled only while the service is on this playlist
	 * and disabled in every other case.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlaylistActive()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					// The bar's maximum is the service's duration, so the progress and maximum use
					// the same unit as getCurrentPosition.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleText == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getCurrentPosition();
					// A position or duration of -1 means the service does not know it, and the
					// display falls back to 0 and "0:00".
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormat.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormat.format(duration));
					}
					else {
						setTotalTime("0:00");
					}
					// The updater is scheduled only while playing; while paused the bar keeps its
					// last value until another refresh.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on each refresh that reaches this branch, replacing
				// the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Asks the playlist manager to write the current playlist to the JSON file; the playlist is
	 * handed over through the same static setter used for expansion, before the service starts.
	 */
	final void savePlaylistFile() {
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83664.PlaylistManager.action.SAVE", null, this, Audio83664_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		Audio83664_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Starts the blinking ticker if it exists; showCurrentTime stops it.
	 */
	void startProgressTicker() {
		if (progressIndicator != null) {
			progressIndicator.start();
		}
	}
	
	/**
	 * Both icons follow the persisted modes, not the playlist or service objects.
	 */
	void updateModeIcons() {
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * Each of these four static accessors returns a fixed constant and reads no state.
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
	
	/**
	 * Only passes the result on to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Lets LifecycleHelper inspect the activity before the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		LifecycleHelper.checkActivity(this);
		super.onBackPressed();
	}
	
	/**
	 * Handles the transport buttons and the two mode indicators; a null view is ignored.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		int id = view.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				// Play hands the local playlist to the service and restarts at the local current
				// index, or at index 0 when there is no playlist.
				audioService.setPlaylist(playlist);
				audioService.preparePlaylist();
				Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				audioIntent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				audioIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
				startService(audioIntent);
			}
		}
		else if (id == R.id.pause) {
			if (audioService != null) {
				Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(audioIntent);
			}
		}
		else if (id == R.id.stop) {
			if (audioService != null) {
				Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(audioIntent);
			}
		}
		else if (id == R.id.prev) {
			// When the service is on this playlist it moves the track itself; otherwise only the
			// local cursor moves and the list is redrawn, with no playback change.
			if (isPlaylistActive()) {
				Intent audioIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(audioIntent);
			}
			else {
				if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (id == R.id.next) {
			if (isPlaylistActive()) {
				Intent audioIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(audioIntent);
			}
			else {
				if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (id == R.id.indicator_shuffle_box) {
			PlaylistMode mode = getPlaylistMode();
			// Shuffle toggles between SEQUENTIAL and SHUFFLE, and any mode other than SEQUENTIAL
			// turns shuffle off.
			if (mode == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == R.id.indicator_repeat_box) {
			RepeatMode repeatMode = getRepeatMode();
			// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
			// step.
			switch (repeatMode) {
				case OFF: {
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				}
				case ONE_TRACK: {
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				}
				case ALL_TRACKS: {
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
				default: {
					break;
				}
			}
		}
	}
	
	/**
	 * Runs a context-menu action. The item id is the list row position stored by
	 * onCreateContextMenu, and listOffset is added back to it to get the playlist index. An id of
	 * -1, or a group not listed here, goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		int index = item.getItemId();
		if (index != -1) {
			int playlistIndex = listOffset + index;
			// The group id identifies the context menu action.
			switch (item.getGroupId()) {
				case 1: {
					if (ringtoneEnabled) {
						setAsRingtone(playlistIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case 2: {
					if (notificationEnabled) {
						setAsRingtone(playlistIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case 3: {
					if (alarmEnabled) {
						setAsRingtone(playlistIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				// Share builds a plain-text ACTION_SEND intent for the selected item, not for the
				// playing one.
				case 4: {
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(playlistIndex);
							if (audioItem != null) {
								String nowPlaying = buildNowPlayingText(audioItem);
								if (nowPlaying.length() == 0) {
									nowPlaying = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, actionBarStyle));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				}
				// Track info only records the item and opens the progress dialog; onPrepareDialog
				// then starts the fetch for pendingTrack.
				case 6: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(playlistIndex);
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							pendingTrack = audioItem;
							showDialog(GETTING_TRACK_INFO_DIALOG);
						}
					}
					break;
				}
				// Groups 11 and 12 queue a download of a cacheable, non-live item with autoplay on
				// or off. If the cache service is not bound, the same request is sent as a start
				// intent instead.
				case 11: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(playlistIndex);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								boolean showToast = false;
								boolean startPlaying = true;
								// No toast is requested when queuing the download.
								audioCacheService.queueDownload(audioItem.getUri(), showToast, startPlaying);
							}
							else {
								Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				}
				case 12: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(playlistIndex);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								boolean showToast = false;
								boolean startPlaying = false;
								audioCacheService.queueDownload(audioItem.getUri(), showToast, startPlaying);
							}
							else {
								Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				}
				// Cancelling needs a bound cache service; otherwise nothing happens.
				case 13: {
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(playlistIndex);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				}
				case 14: {
					playTrack(playlistIndex);
					break;
				}
				case 15: {
					playTrack(playlistIndex);
					break;
				}
				// Pause and stop act only when the row is the current track of the service's
				// playlist, so pausing or stopping another row does nothing.
				case 16: {
					if (audioService != null && playlist != null) {
						boolean activeSelection = ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(playlistIndex)));
						if (activeSelection) {
							audioService.preparePlaylist();
							audioService.setAutoResume(false);
							Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(audioIntent);
						}
					}
					break;
				}
				case 17: {
					if (audioService != null && playlist != null) {
						boolean activeSelection = ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(playlistIndex)));
						if (activeSelection) {
							audioService.preparePlaylist();
							audioService.setAutoResume(false);
							Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(audioIntent);
						}
					}
					break;
				}
				// Rewind seeks the playing track to 0 and resets its cached size to 0; for a row
				// that is not playing only the cached size is reset, and only with a bound cache
				// service. The list is redrawn only if one of these ran.
				case 18: {
					if (audioService != null && playlist != null) {
						boolean activeSelection = ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(playlistIndex)));
						boolean changeMade;
						if (activeSelection) {
							audioService.preparePlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setSize(playlist.getItemUri(playlistIndex), 0);
							}
							changeMade = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setSize(playlist.getItemUri(playlistIndex), 0);
							changeMade = true;
						}
						else {
							changeMade = false;
						}
						if (changeMade) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				// Delete removes the cached audio for the row, through the bound service or, if it
				// is not bound, through a start intent.
				case 19: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(playlistIndex);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteAudio(audioItem.getUri());
							}
							else {
								Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				}
				default: {
					handled = super.onContextItemSelected(item);
					break;
				}
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The music controls stub is inflated with View.NO_ID so the inflated layout keeps its own
		// root id; if inflation yields nothing the stub is hidden.
		ViewStub musicControlsViewStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicControlsViewStub != null) {
			musicControlsViewStub.setLayoutResource(R.layout.music_controls);
			musicControlsViewStub.setInflatedId(View.NO_ID);
			View inflatedView = musicControlsViewStub.inflate();
			if (inflatedView == null) {
				musicControlsViewStub.setVisibility(View.GONE);
			}
			else {
				TextView currentTrack = (TextView)inflatedView.findViewById(R.id.track_title);
				if (currentTrack != null) {
					// parseColor throws IllegalArgumentException on a malformed string; it is
					// caught so the title keeps its default color.
					try {
						currentTrack.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
					}
				}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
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
		// The theme index is resolved only once per instance, while it is still -1.
		if (actionBarStyle == -1) {
			actionBarStyle = ActivityHelper.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.applyActionBarStyle(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.setupActionBar(this, actionBar, actionBarStyle);
		}
		ListView list = getListView();
		// Registering the list makes a long press call onCreateContextMenu.
		registerForContextMenu(list);
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// ARGB value whose alpha byte 0x7f makes the frosting about half transparent.
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}
		boolean trackInfoPending;
		if (savedInstanceState != null) {
			// The restored showing flag is kept both in the field and in a local; a restored
			// pendingTrack also counts as track info being pending.
			boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean(EXTRA_SHOWING_TRACK_INFO);
			lastMetadataHtml = savedInstanceState.getString(EXTRA_LAST_METADATA);
			pendingTrack = (AudioItem)savedInstanceState.getParcelable(EXTRA_GETTING_TRACK_INFO);
			trackInfoPending = pendingTrack != null ? true : wasShowingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(EXTRA_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(EXTRA_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(EXTRA_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(EXTRA_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(EXTRA_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(EXTRA_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(EXTRA_TRACK_INFO_SCROLL_POSITION, 0);
			statusText = savedInstanceState.getString(EXTRA_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshProgressPending = savedInstanceState.getBoolean(EXTRA_REFRESH_PROGRESS_PENDING);
			needRefreshAction = savedInstanceState.getBoolean(EXTRA_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(EXTRA_PLAYLIST_IS_EXPANDABLE);
		}
		else {
			trackInfoPending = false;
		}
		// Cleared on every creation, so a list sync only happens when something sets it later.
		needsListSync = false;
		// When the manager is not busy this activity starts the work itself; otherwise a running
		// load or expansion will report back by broadcast.
		if (!Audio83664_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio83664_track_types, R.array.Audio83664_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Expandable playlists are loaded from the saved file, with a maximum age of 24
				// hours, or 0 while track info is showing or pending.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 24L * 60L * 60L * 1000L : 0L);
			}
			else {
				// A non-expandable playlist is built synchronously from the four resource arrays
				// with the persisted modes and shown at once.
				playlist = new PlaylistExpander(this)
				.setFolder(PLAYLIST_FOLDER)
				.setTracks(this, R.array.Audio83664_track_files, R.array.Audio83664_track_titles, R.array.Audio83664_track_descriptions, R.array.Audio83664_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName())
				.build();
				refreshList(list);
			}
		}
		else {
			// On a fresh start while the manager is busy, expandability is recomputed; after
			// recreation the value restored from the bundle is kept.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio83664_track_types, R.array.Audio83664_track_files);
			}
			if (Audio83664_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleHelper.showBanner(this, contentLayout);
		LifecycleHelper.onActivityCreated(this);
		// The current rotation is recorded once at creation.
		WindowManager wmgr = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display d = wmgr.getDefaultDisplay();
		if (d != null) {
			displayRotation = d.getRotation();
		}
	}
	
	/**
	 * Builds the per-row menu for a valid playlist index. Each item's id is the raw list position,
	 * not the playlist index, and onContextItemSelected adds listOffset back. The group id names
	 * the action: 6 for track info, 1 ringtone, 2 notification, 3 alarm, 4 share.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;
		int group;
		if (playlist != null && (playlist.isValidIndex(position))) {
			AudioItem audioItem = playlist.getItem(position);
			// Track info is offered only when the row's item exists; otherwise the header falls
			// back to the generic title.
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				group = 6;
				int id = info.position;
				int order = 0;
				int titleId = R.string.audio_context_menu_track_info;
				menu.add(group, id, order, titleId);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry is also hidden on devices without telephony, matching the check
			// in setAsRingtone.
			if (ringtoneEnabled && isPhoneDevice()) {
				group = 1;
				int id = info.position;
				int order = 0;
				int titleId = R.string.audio_context_menu_ringtone;
				menu.add(group, id, order, titleId);
			}
			if (notificationEnabled) {
				group = 2;
				int id = info.position;
				int order = 0;
				int titleId = R.string.audio_context_menu_notification_sound;
				menu.add(group, id, order, titleId);
			}
			if (alarmEnabled) {
				group = 3;
				int id = info.position;
				int order = 0;
				int titleId = R.string.audio_context_menu_alarm_sound;
				menu.add(group, id, order, titleId);
			}
			if (shareEnabled) {
				group = 4;
				int id = info.position;
				int order = 0;
				int titleId = R.string.audio_context_menu_share;
				menu.add(group, id, order, titleId);
			}
		}
	}
	
	/**
	 * Creates a managed dialog the first time its id is shown; onPrepareDialog runs before every
	 * showing to fill it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case ABOUT_DIALOG: {
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			}
			case GETTING_TRACK_INFO_DIALOG: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog runs CancelCacheTaskOnDialogCancelListener, which
				// gets this activity.
				progressDialog.setOnCancelListener(new CancelCacheTaskOnDialogCancelListener(this));
				break;
			}
			case TRACK_INFO_DIALOG: {
				// The track-info view is kept in a field so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll offset.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog =
						new AlertDialog.Builder(this)
								.setTitle(R.string.track_info_dialog_title)
								.setView(trackInfoView)
								.setPositiveButton(android.R.string.ok, new ResetFlagOnDialogClickListener(this))
								.setOnCancelListener(new ResetFlagOnDialogCancelListener(this))
								.create();
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}
	
	/**
	 * Inflates the list menu, then the default menu into the same Menu. The share provider gets
	 * its intent from buildShareIntent at this moment, so the toolbar share reflects the track
	 * when the menu was built.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only for expandable playlists; a spinner requested earlier is
		// applied now that the item is known.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
				showRefreshSpinner();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a running info fetch with interruption, drops the service reference and releases the
	 * background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		pendingTrack = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * The row position plus listOffset gives the playlist index; a negative index is ignored and
	 * the superclass is still called.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop: {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			}
			case R.id.refresh: {
				// The scroll position is stored before expanding, so refreshList can restore it
				// when the expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			}
			case R.id.share: {
				Intent shareIntent = buildShareIntent();
				startActivity(shareIntent);
				handled = true;
				break;
			}
			// The shuffle entries change the mode but leave handled false, so the item still goes
			// to ActivityHelper and then to the superclass.
			case R.id.shuffle_mode_on: {
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
			}
			case R.id.shuffle_mode_off: {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			}
			// Jumps to the service's current track only when the service is on this playlist and
			// has a track; the row is that index minus listOffset. Otherwise a no-current-track
			// toast is shown.
			case R.id.goto_current_track: {
				if (playlist != null) {
					AudioService service = audioService;
					if ((service != null) && (playlist.isSamePlaylist(service.getPlaylist())) && (service.hasCurrentTrack())) {
						getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
						handled = true;
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
		}
		// Items not handled above go first to ActivityHelper and then to the superclass.
		if (!handled) {
			handled = ActivityHelper.handleOptionsItem(this, item);
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.onActivityPaused(this);
		super.onPause();
		// The list position is stored on every pause so refreshList can restore it on the next
		// creation.
		saveListPosition();
		retainingConfig = false;
	}
	
	/**
	 * Fills the track-info dialog or starts the fetch behind the progress dialog. For track info,
	 * each section is shown only when its text is non-empty and hidden otherwise; the title shows
	 * a placeholder when empty.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			if (!showingTrackInfo) {
				return;
			}
			if (trackInfoView != null) {
				TextView currentTrack = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (currentTrack != null) {
					if (trackInfoTitle != null && (trackInfoTitle.length() > 0)) {
						currentTrack.setText(trackInfoTitle);
					}
					else {
						currentTrack.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && (trackInfoArtist.length() > 0)) {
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
				}
				else {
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
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && (trackInfoAlbum.length() > 0)) {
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
				}
				else {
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
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && (trackInfoYear.length() > 0)) {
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
				}
				else {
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
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && (trackInfoShoutcast.length() > 0)) {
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
				}
				else {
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
				final TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && (trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting onto the scroll view makes the scroll runnable run after
							// layout, when the content height is known.
							scrollView.post(new ScrollToPlaybackPositionRunnable(this, scrollView));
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
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == GETTING_TRACK_INFO_DIALOG) {
			// Chooses the fetch from the item type: live streams use MetadataFetchTask or skip
			// straight to an empty result, assets use AssetInfoTask on a file descriptor, and
			// other items use StreamInfoTask on the URI. Each task reports back through a listener
			// built with this activity and the item.
			AudioItem audioItem = pendingTrack;
			if (audioItem != null) {
				if (audioItem.getType().isLiveStream()) {
					// Live streams are queried for their server metadata only when it changed.
					if (hasNewHtml(audioItem.getUri())) {
						pendingTrack = audioItem;
						MetadataFetchTask loader = new MetadataFetchTask(new TrackLoadListener4(this, audioItem));
						trackInfoLoader = loader;
						loader.execute(new String[] {audioItem.getUri()});
					}
					else {
						onTrackInfoLoaded(audioItem, StreamMetadata.empty());
					}
				}
				else {
					pendingTrack = audioItem;
					TrackInfoResultHandler resultHandler = new TrackInfoResultHandler(this, audioItem);
					if (audioItem.isAsset()) {
						AssetInfoTask loader = new AssetInfoTask(resultHandler);
						trackInfoLoader = loader;
						try {
							String uri = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : PLAYLIST_FOLDER;
							// The asset path is folder + "/" + URI, for example "a/b" and "t.mp3"
							// give "a/b/t.mp3"; a null or empty folder gives the URI alone.
							String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							loader.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
						}
						catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared and a
							// LoadTrackRunnable for the item is posted instead.
							e.printStackTrace();
							trackInfoLoader = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(new LoadTrackRunnable(this, audioItem));
							}
						}
					}
					else {
						StreamInfoTask loader = new StreamInfoTask(resultHandler);
						trackInfoLoader = loader;
						loader.execute(new String[] {audioItem.getUri()});
					}
				}
			}
			else if (handler != null) {
				// With no pending item, a runnable that shows the failure toast is posted.
				handler.post(new TrackInfoFailureToastRunnable(this));
			}
		}
	}
	
	/**
	 * Checks the submenu entries that match the persisted shuffle and repeat modes before the menu
	 * is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
		if (shuffle != null) {
			SubMenu shuffleMenu = shuffle.getSubMenu();
			if (shuffleMenu != null) {
				int resId;
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					resId = R.id.shuffle_mode_off;
				}
				else {
					resId = R.id.shuffle_mode_on;
				}
				MenuItem active = shuffleMenu.findItem(resId);
				if (active != null) {
					active.setChecked(true);
				}
			}
		}
		MenuItem repeat = menu.findItem(R.id.repeat_mode);
		if (repeat != null) {
			SubMenu repeatMenu = repeat.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode activeMode = getRepeatMode();
				int resId;
				switch (activeMode) {
					case OFF: {
						resId = R.id.repeat_mode_off;
						break;
					}
					case ONE_TRACK: {
						resId = R.id.repeat_mode_single;
						break;
					}
					case ALL_TRACKS: {
						resId = R.id.repeat_mode_all;
						break;
					}
					default: {
						resId = R.id.repeat_mode_off;
						break;
					}
				}
				MenuItem active = repeatMenu.findItem(resId);
				if (active != null) {
					active.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed on restart, according to the manager's stored
		// status: an EXPANDED status expands again and a SAVED status reloads with a 24-hour
		// maximum age. Any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.detachAll();
			PlaylistStatus status = Audio83664_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24L * 60L * 60L * 1000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which applies it to the list view.
		listState = savedInstanceState.getParcelable(EXTRA_LIST_STATE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The saved list state is applied once and then dropped, so later resumes keep the user's
		// current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onActivityResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is retaining this instance; onPause resets the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is also kept in the field, besides being written to the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(EXTRA_LIST_STATE, listState);
		// The pending item is written only when a fetch is running, so onCreate gets null
		// otherwise.
		if (pendingTrack != null) {
			outState.putParcelable(EXTRA_GETTING_TRACK_INFO, pendingTrack);
		}
		outState.putString(EXTRA_LAST_METADATA, lastMetadataHtml);
		outState.putBoolean(EXTRA_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is read only while the info dialog is showing; otherwise the key is
		// left out and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt(EXTRA_TRACK_INFO_SCROLL_POSITION, trackInfoScrollY);
			}
		}
		outState.putString(EXTRA_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(EXTRA_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(EXTRA_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(EXTRA_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(EXTRA_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(EXTRA_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(EXTRA_REFRESH_PROGRESS_PENDING, refreshProgressPending);
		outState.putBoolean(EXTRA_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(EXTRA_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(EXTRA_STATUS_TEXT, statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Binds the playback service, registers the four receivers and binds the cache service,
		// then refreshes the seek bar. Each receiver is registered only while its field is null,
		// so a repeated onStart does not register a second one.
		LifecycleHelper.onActivityStarted(this);
		ActivityHelper.applyTheme(getSupportActionBar(), actionBarStyle);
		playerType = PodcastPreferences.getStreamType(this);
		// Both flags are checked so that neither a finished binding nor one still in progress is
		// duplicated.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio83664$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio83664$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.Audio83664.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83664.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83664.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83664.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83664.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio83664$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		if (!pendingBind) {
			bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver takes the activity through a field instead of a constructor argument.
			audioCacheServiceReceiver = new Audio83664$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		// If the service is not connected yet, this call disables the seek bar.
		refreshSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The playlist file is written on stop only for expandable playlists and only while the
		// manager is not already saving or expanding.
		if (playlistExpandable && !Audio83664_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistFile();
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// Unbinding resets both flags so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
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
		// The cache service is unbound only while pendingBind is true, matching the guard in
		// onStart.
		if (pendingBind) {
			unbindService(audioCacheConnection);
			pendingBind = false;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		// Cached views are dropped so they are looked up again after restart, and the spinner is
		// hidden with its pending flag cleared.
		trackTitleText = null;
		seekBar = null;
		hideRefreshSpinner();
		LifecycleHelper.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
}
