package com.draralio.king.james.bible.free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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
 * The ListView rows come from a PlaylistAdapter over the playlist field, and a row position plus
 * listOffset gives the playlist index. This rule holds for clicks, for context menus and for the
 * go-to-current-track action.
 */
public class Audio83619 extends SherlockListActivity implements
		View.OnClickListener {
	
	private static boolean debugEnabled = true;
	/**
	 * This connection is bound in onStart and in playTrack while no binding is active. onStop
	 * unbinds it only while serviceBound is true.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection8(this);
	/**
	 * onStart binds this connection only while pending is false, and onStop unbinds it only while
	 * pending is true.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection14(this);
	private Audio83619$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * -1 means the theme is not resolved yet. onCreate fills it from ActivityHelper, and it is
	 * then used for theming and as the fallback share title.
	 */
	int themeIndex = -1;
	private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();
	/**
	 * Starts as STREAM and is replaced from PodcastPreferences in each onStart.
	 */
	private StreamType streamType = StreamType.STREAM;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in every onPause.
	 */
	private boolean retainingConfig;
	private TextView titleView;
	/**
	 * Holds the last text passed to setTrackTitle. It is saved under STATUS_TEXT_KEY so onCreate
	 * can put the same title back after a restart.
	 */
	String statusText;
	private TextView totalTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	boolean stopped = false;
	/**
	 * Offset between list rows and playlist indexes. It is added to row positions to reach the
	 * playlist and subtracted when scrolling to the service's current track.
	 */
	private int listOffset;
	/**
	 * Stays -1 until onCreate reads the display's rotation.
	 */
	private int lastRotation = -1;
	/**
	 * When true, the next updateList may start track 0. onCreate clears it.
	 */
	boolean restoreSelection;
	/**
	 * Menu item that hosts the indeterminate progress view. It is null before the options menu
	 * exists or when the refresh action was removed.
	 */
	private MenuItem refreshItem;
	
	/**
	 * needRefreshAction decides whether onCreateOptionsMenu keeps the refresh item.
	 * progressPending records a spinner asked for before that item existed, so it can be shown
	 * once the menu is built.
	 */
	private boolean needRefreshAction;
	private boolean progressPending;
	/**
	 * bindRequested is set before bindService is called, so onStart does not bind a second time
	 * while a bind is still on its way. onStop clears both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	private Audio83619$SetRingtoneReceiver ringtoneReceiver;
	private Audio83619$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Whether the track info dialog is up. It is saved across restarts and, with gotPendingItem,
	 * forces a fresh playlist load in onCreate.
	 */
	boolean showingTrackInfo;
	/**
	 * A single Toast is reused, so a new message replaces the text of one still on screen instead
	 * of queueing behind it.
	 */
	private Toast toast = null;
	/**
	 * List scroll state captured in onSaveInstanceState or onRestoreInstanceState. onResume
	 * applies it once and then drops it.
	 */
	private Parcelable savedListState;
	/**
	 * Feature switches. They gate which context menu entries are added and whether the matching
	 * actions run, and shareMenuEnabled decides whether the share item stays in the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Text for the track info dialog. setTrackInfo fills it, the bundle saves and restores it, and
	 * onPrepareDialog shows each part only when it is non-empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the info dialog, saved while the dialog shows so a
	 * ScrollToPositionRunnable4 can restore it.
	 */
	int trackInfoScrollY;
	/**
	 * True when the playlist must be loaded or expanded by the playlist manager instead of being
	 * built straight from the resource arrays.
	 */
	private boolean playlistExpandable;
	Playlist playlist;
	private Audio83619$AudioServiceReceiver audioServiceReceiver;
	PlaylistLoader loader;
	boolean pending;
	/**
	 * Volatile so that a value written on another thread is seen here. isNewTrack compares a live
	 * stream's URI against it.
	 */
	volatile String lastHtml;
	AudioService audioService;
	/**
	 * Item whose details are being fetched. It is saved under GETTING_TRACK_INFO_KEY so a restart
	 * can prepare the loading dialog for it again.
	 */
	AudioItem pendingItem;
	/**
	 * The running detail fetch. onDestroy cancels it, and postTrackInfo clears it once results are
	 * in.
	 */
	TrackInfoTask infoTask;
	private PlaybackCacheRefreshTask metadataTask;
	AudioCacheService cacheService;
	private View trackInfoView;
	private ImageView artView;
	/**
	 * Ids passed to showDialog. onCreateDialog and onPrepareDialog switch on them, and they must
	 * not clash with ActivityHelper.DIALOG_ABOUT.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_LOAD_TRACK_INFO = 3;
	/**
	 * Created with the activity, so posted runnables run on the looper of the thread that
	 * constructs it.
	 */
	final private Handler handler = new Handler();
	/**
	 * Keys for the instance-state bundle. Saving and restoring must use the same strings.
	 */
	private final static String SAVED_LIST_STATE_KEY = "listState";
	private final static String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private final static String LAST_BAD7_HTML_KEY = "LastBad7Html";
	private final static String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private final static String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	private final static String START_PROGRESS_KEY = "StartProgressWhenActionReady";
	private final static String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private final static String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
	private final static String STATUS_TEXT_KEY = "StatusText";
	/**
	 * Name of the saved playlist file passed to the playlist manager on load, save and expand.
	 */
	private static final String PLAYLIST_FILENAME = "Audio83619_playlist.json";
	private static final String PLAYLIST_FOLDER = "Audio83619";

	/**
	 * Builds share text for one item. A non-empty title gets the present artist, album and year in
	 * brackets, joined by commas. For example, title "Genesis", artist "A", empty album and year
	 * "1611" gives "Genesis (A, 1611)", then a space and the URI if the item has a public URI. The
	 * result is always wrapped in the listening_to format, so a null item still yields that format
	 * applied to "".
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String title = "";
		if (audioItem != null) {
			title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				String reciter1 = audioItem.getArtist();
				String reciter2 = audioItem.getAlbum();
				String reciter3 = audioItem.getYear();
				boolean reciter1Present = reciter1 != null && reciter1.length() > 0;
				boolean reciter2Present = reciter2 != null && reciter2.length() > 0;
				boolean reciter3Present = reciter3 != null && reciter3.length() > 0;
				// The bracket is added only when at least one of the three fields is non-empty, so
				// an item with only a title gets no empty "()".
				if (reciter1Present || reciter2Present || reciter3Present)
				{
					title += " (";
					if (reciter1Present)
					{
						title += reciter1;
						if (reciter2Present)
						{
							title += ", " + reciter2;
						}
						if (reciter3Present)
						{
							title += ", " + reciter3;
						}
					}
					else if (reciter2Present)
					{
						title += reciter2;
						if (reciter3Present)
						{
							title += ", " + reciter3;
						}
					}
					else if (reciter3Present)
					{
						title += reciter3;
					}
					title += ")";
				}
				if (audioItem.hasPublicUri()) {
					title += " " + audioItem.getUri();
				}
			} else {
				// With no title, the URI stands in for it, or "" when the URI is null or empty.
				title = audioItem.getUri();
				if (title != null && title.length() > 0) {
					title = audioItem.getUri();
				} else {
					title = "";
				}
			}
		}
		title = getString(R.string.listening_to, title);
		return title;
	}

	/**
	 * Asks SetRingtoneService to install one playlist item as a ringtone, notification or alarm
	 * sound. The outcome comes back as a RINGTONE_SET or ERROR broadcast to ringtoneReceiver.
	 * External storage must be mounted, the index must be valid and the item must not be a live
	 * stream; each failure shows a toast and sends nothing.
	 */
	private void setTrackAs(int index, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null) {
				// An out-of-range index gives null here, which ends in the could-not-get-item
				// toast instead of an exception.
				AudioItem audioItem = (playlist.isValidIndex(index)) ? playlist.getItem(index) : null;
				if (audioItem != null)
				{
					if (audioItem.getType().isLiveStream())
					{
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
					else
					{
						// A ringtone can only be set on a device that has phone service.
						if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
							return;
						}
						// The item, the playlist folder and the sound type travel as extras, so
						// the service gets all it needs without reaching back into this activity.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		}
		else
		{
			// getSoundTypeName throws for any type other than the three RingtoneManager constants.
			// The callers here pass only those three.
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to read the saved playlist file. The answer comes as a
	 * PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR broadcast to playlistReceiver. onCreate passes
	 * 0 when restoring track info and 86400000 ms (24 hours) otherwise, and onRestart passes 24
	 * hours.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83619.PlaylistManager.action.LOAD", null,
				this, Audio83619_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMilliseconds);
		startService(intent);
	}

	/**
	 * Shows the current playlist, creating the adapter the first time and swapping the playlist
	 * into it afterwards. It then scrolls back to the row saved by savePlaylistState. Nothing
	 * happens for a null list view.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83619));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				// listIndex and listTop are the first visible row and its pixel offset. For
				// example, 12 and -30 put row 12 thirty pixels above the list's top edge.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// A pending restore starts track 0 only if the service is stopped, or paused on a
			// different playlist. A pause on this same playlist is left alone. The flag is cleared
			// either way, so this runs at most once per request.
			if (restoreSelection && playlist != null && audioService != null) {
				boolean samePlaylist = playlist
						.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService
						.isPaused() && !samePlaylist)) {
					playTrack(0);
				}
				restoreSelection = false;
			}
		}
	}

	// Fills the track info fields, adding the stream's status when metadata is available.
	void setTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
		// Metadata is compared by reference with StreamMetadata.empty(), so only that shared empty
		// instance or null takes the plain-title branch. With a song title "X", the dialog title
		// becomes the item title, two line separators, then "X". A non-zero status reads as
		// online.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator
						+ metadata.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							metadata.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides those three
		// sections for any result passed through this method.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}
	
	/**
	 * Called when a detail fetch finishes. Clearing infoTask and pendingItem first means a later
	 * onSaveInstanceState stores no pending item and onDestroy has nothing to cancel. The dialog
	 * update itself is posted to the handler's thread.
	 */
	void postTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new TrackInfoReadyRunnable(this, audioItem, metadata));
		}
	}

	/**
	 * Unknown modes fall back to the "off" icon, the same as SEQUENTIAL. A missing indicator view
	 * is skipped.
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				indicator
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies a shuffle mode to the activity's playlist and to the service's, persists it and
	 * updates the indicator. Turning shuffle on reorders the activity's playlist. The service's
	 * playlist is reshuffled only when there is no activity playlist or isIdenticalTo reports that
	 * it differs, so a playlist matched there is not shuffled a second time.
	 */
	private void setShuffleMode(PlaylistMode mode, String toastString) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		Playlist currentPlaylist = (audioService != null) ? audioService
				.getPlaylist() : null;
		if (currentPlaylist != null) {
			currentPlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				if ((playlist != null) ? (!currentPlaylist
						.isIdenticalTo(playlist)) : true) {
					currentPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// The mode is stored by enum name in the shared file that getPlaylistMode reads, so the
		// choice outlives the activity. commit writes synchronously.
		SharedPreferences prefs = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		// Menu callers pass null and click callers pass a message, so only clicks give toast
		// feedback.
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the repeat mode on the service and on the activity's playlist, each only when present,
	 * then updates the icon and stores the enum name under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastString) {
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
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	/**
	 * The pause button shows only when playback is running and the service is on this activity's
	 * playlist; otherwise play shows. This way, playback of some other playlist still offers play
	 * here. Both buttons are looked up lazily and cached.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean playingThis = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingThis) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingThis) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the cache service gives for it.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null value never counts as new. Any other value is new when it differs from lastHtml,
	 * which is null until restored, so the first non-null value counts as new.
	 */
	boolean isNewTrack(String html) {
		if (html != null) {
			return !html.equals(lastHtml);
		} else {
			return false;
		}
	}

	/**
	 * Starts playback of one playlist index. It marks the index current, hands the playlist to the
	 * service and sends the service's play action with TRACK_INDEX. Nothing is sent when there is
	 * no service or no item at that adapter position.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.preparePlaylist();
			// Auto-resume is turned off for a track the user picked explicitly.
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", position);
			startService(intent);
			// Dropping the cached title view makes the next updateSeekBar fetch the service's
			// now-playing text again.
			titleView = null;
			// If the service is not bound yet, binding is requested and the seek bar update waits
			// for the connection. Otherwise the bar is refreshed at once.
			if (serviceBound == false) {
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// Hands a newly loaded playlist to the service, keeping the track it is on.
	void updateServicePlaylist(Playlist loadedPlaylist) {
		// If the service plays neither the activity's old playlist nor one matching the newly
		// loaded one, it is left alone. When it plays a playlist matching the loaded one, its
		// current position is carried over. The service's own index is kept if it still points at
		// the service's current item. Otherwise the item is searched for by identity, then by URI,
		// giving -1 when it is missing.
		if (audioService != null && loadedPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.sync();
				if (!servicePlaylist.isSamePlaylist(playlist)) {
					if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = loadedPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = loadedPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (loadedPlaylist.isValidIndex(index)) {
						loadedPlaylist.setCurrentIndex(index);
					}
				}
				// Player state is copied onto the loaded playlist in every case where the service
				// had a playlist, so the new one does not reset play or pause status.
				loadedPlaylist.setPlayerState(audioService.getPlayerState());
			}
			// This runs even when the service had no playlist yet, so a first load also reaches
			// the service.
			audioService.setPlaylist(loadedPlaylist);
			audioService.preparePlaylist();
		}
	}

	/**
	 * Empty or null messages are ignored.
	 */
	private void showToast(String message) {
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

	private void setTotalTime(String currentTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(currentTime);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for error toasts. Any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType) {
		String soundTypeName;
		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			soundTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			soundTypeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return soundTypeName;
	}
	
	/**
	 * The view is looked up the first time and then cached. onStop does not clear this cache.
	 */
	final void setCurrentTime(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}
	
	/**
	 * Both are cached view lookups. onStop clears seekBar so it is found again, and updateSeekBar
	 * looks it up on every call.
	 */
	TextView currentTimeView;
	SeekBar seekBar;


	/**
	 * Expands the playlist again from the resource arrays through the playlist manager. It first
	 * builds an empty playlist that carries the folder, the current modes and this activity's
	 * class name, and sets it as the manager's current one. The EXPAND request then carries the
	 * resource ids and asks for a save afterwards, and the refresh spinner shows until
	 * hideProgressAction clears it.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83619.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio83619_PlaylistManager.class);
		Playlist expanded = new PlaylistExpander(this)
				.setFolder(Audio83619.PLAYLIST_FOLDER + "/" + "playlist_513012_530702_83619")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName()).build();
		// If the builder returns null, nothing is sent and the list is redrawn from the playlist
		// already held.
		if (expanded != null) {
			Audio83619_PlaylistManager.setCurrentPlaylist(expanded);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio83619_track_files);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio83619_track_titles);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio83619_track_descriptions);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio83619_track_types);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
					Audio83619.PLAYLIST_FILENAME);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showProgressAction();
		} else {
			Toast.makeText(this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			updateList(listView);
		}
	}

	/**
	 * Also records the text in statusText so onSaveInstanceState can carry it over.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Reads the stored repeat mode, with OFF as the default. Enum.valueOf throws for a stored name
	 * that matches no constant. The null fallbacks below are reached only when no preferences
	 * object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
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
	 * Reads the stored shuffle mode, with SEQUENTIAL as the default. Enum.valueOf throws for an
	 * unknown stored name. The fallbacks apply only when no preferences object is returned.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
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

	/**
	 * Records the list scroll position in the activity's own preferences for updateList: the first
	 * visible row and the top pixel of its view, or 0 when no row is laid out. With a playlist, it
	 * also stores the player state name and the current index.
	 */
	private void savePlaylistState() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstVisibleChild = getListView().getChildAt(0);
		int position = firstVisibleChild == null ? 0 : firstVisibleChild
				.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", position);
				if (playlist != null) {
					editor.putString("playerState", playlist
							.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound and its playlist is the same as this activity's, as
	 * isSamePlaylist judges.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist
						.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Both the ticker and the time view must exist; then the blink stops and the time is forced
	 * visible.
	 */
	void stopTimeBlink() {
		if (loadingIndicator != null && currentTimeView != null) {
			loadingIndicator.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as having a phone. Only a phone type of PHONE_TYPE_NONE
	 * rules ringtones out.
	 */
	private boolean isPhoneAvailable() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		boolean isPhoneAvailable = telephonyManager == null ||
				telephonyManager.getPhoneType() !=
				TelephonyManager.PHONE_TYPE_NONE;
		return isPhoneAvailable;
	}

	/**
	 * Builds a plain-text send intent describing what is playing. The service's now-playing text
	 * comes first, and the no_track placeholder counts as empty. A public URI of the current item
	 * is appended. Without a service track, the activity playlist's current item is used. If all
	 * of that is empty, the app title goes into the listening_to format.
	 */
	private Intent createShareIntent() {
		String title = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			title = audioService.getNowPlayingText();
			if (title == null || title.length() <= 0 || title.equals(
					getString(R.string.no_track))) {
				title = "";
			} else {
				title = getString(R.string.listening_to, title);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.hasPublicUri()) {
				if (title.length() > 0) {
					title += " ";
				}
				title += audioItem.getUri();
			}
		} else if (playlist != null
				&& playlist.getCurrentIndex() != -1) {
			title = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (title.length() == 0) {
			title = getString(R.string.listening_to,
					ActivityHelper.getAppTitle(this, themeIndex));
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
		return intent;
	}

	/**
	 * If the refresh item is not there yet, only progressPending is set. onCreateOptionsMenu
	 * replays the request, and the flag also survives a restart through the bundle.
	 */
	private void showProgressAction() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Sets the bar to the start and shows "0:00" as the current time.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * The flag is always cleared, so a spinner requested before the menu existed is not shown
	 * later.
	 */
	final void hideProgressAction() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Refreshes the seek bar from the service. The bar is enabled only while the service plays
	 * this activity's playlist. Max and progress are milliseconds from the service, and a position
	 * or duration of -1 shows "0:00". While playing, progressUpdater is posted to run in one
	 * second.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					// Set only when the cached title view is null, as after playTrack or onStop,
					// so the title is not rewritten on every refresh.
					if (titleView == null) {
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
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTime(TimeFormat.format(totalTime));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A fresh listener is attached on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener3(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Hands the activity's playlist to the playlist manager and asks it to write the playlist
	 * file. The static setter is called before startService, so the playlist is set before the
	 * request is sent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83619.PlaylistManager.action.SAVE", null,
				this,
				Audio83619_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		Audio83619_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Does nothing when the ticker is null.
	 */
	void startTimeBlink() {
		if (loadingIndicator != null) {
			loadingIndicator.start();
		}
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	// Small steps that the receivers, connections and info helpers call.
	static String formatTime(int time) {
		// Each helper here is static. The ones with no activity argument return a fixed value, and
		// the others reset one field of the given activity or run one step on it.
		return TimeFormat.format(time);
	}

	/**
	 * Returns true regardless of any state.
	 */
	static boolean enableStopButton() {
		return true;
	}

	/**
	 * Returns false regardless of any state.
	 */
	static boolean updatePlaybackUi() {
		return false;
	}

	/**
	 * Returns true regardless of any state.
	 */
	static boolean updateNowPlaying() {
		return true;
	}

	/**
	 * Returns false regardless of any state; it reads no playback position.
	 */
	static boolean getCurrentPosition() {
		return false;
	}

	/**
	 * Resets the saved dialog scroll so the next info dialog opens at the top, and returns 0.
	 */
	static int prepareTrackDialog(Audio83619 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Drops the item waiting for details and returns null, so a caller can assign the result in
	 * one step.
	 */
	static AudioItem clearTrackInfo(Audio83619 activity) {
		activity.pendingItem = null;
		return null;
	}

	/**
	 * Forgets the running detail task without cancelling it, and returns null.
	 */
	static TrackInfoTask resetTrackInfoState(Audio83619 activity) {
		activity.infoTask = null;
		return null;
	}

	/**
	 * Starts the first track of the activity's playlist.
	 */
	static void restoreListSelection(Audio83619 activity) {
		activity.playTrack(0);
	}

	/**
	 * Clears the pending restore request and returns false.
	 */
	static boolean restoreScrollPosition(Audio83619 activity) {
		activity.restoreSelection = false;
		return false;
	}

	/**
	 * Drops the loader reference and returns null.
	 */
	static PlaylistLoader clearServiceState(Audio83619 activity) {
		activity.loader = null;
		return null;
	}

	/**
	 * Adds nothing beyond the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Lets LifecycleHelper inspect the activity before normal back handling finishes it.
	 */
	@Override
	public void onBackPressed() {
		LifecycleHelper.checkActivity(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches the player control clicks. Play sends the service's play action for the
	 * playlist's current index, or 0 without a playlist. Pause and stop send the service's
	 * actions. Previous and next go to the service only while it plays this playlist; otherwise
	 * they move the activity playlist's cursor and redraw rows.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.preparePlaylist();
					Intent startIntent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					int position = 0;
					if (playlist != null) {
						position = playlist.getCurrentIndex();
					}
					startIntent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", position);
					startIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
					startService(startIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent startIntent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(startIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent startIntent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(startIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent startIntent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(startIntent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent startIntent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(startIntent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two modes based on the stored value, not on the
				// playlist's own field.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
				// each step.
				RepeatMode repeatMode = getRepeatMode();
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
				}
			}
		}
	}

	/**
	 * Runs a context menu choice for one list row. The item id is the row position set by
	 * onCreateContextMenu, and listOffset turns it into a playlist index. The group id picks the
	 * action. An item id of -1 and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		if (index != -1) {
			handled = true;
			index += listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setTrackAs(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setTrackAs(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setTrackAs(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					String title = "";
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							title = buildNowPlayingText(audioItem);
							if (title.length() == 0) {
								title = getString(R.string.listening_to,
										ActivityHelper.getAppTitle(this, themeIndex));
							}
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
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
			// Track info opens the loading dialog, and onPrepareDialog then starts the fetch for
			// pendingItem.
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						pendingItem = audioItem;
						showDialog(DIALOG_LOAD_TRACK_INFO);
					}
				}
				break;
			// Groups 11 and 12 queue a download of a cacheable, non-live item, with and without
			// autoplay. If the cache service is not bound, the same request goes to
			// AudioCacheService as a DOWNLOAD intent.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getType()
									.isLiveStream()) {
						if (cacheService != null) {
							cacheService.queueDownload(audioItem.getUri(), false, true);
						} else {
							Intent startIntent = new Intent(
									"com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							startIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI",
									audioItem.getUri());
							startIntent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY",
									true);
							startService(startIntent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getType()
									.isLiveStream()) {
						if (cacheService != null) {
							cacheService.queueDownload(audioItem.getUri(), false, false);
						} else {
							Intent startIntent = new Intent(
									"com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							startIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI",
									audioItem.getUri());
							startIntent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY"
									, false);
							startService(startIntent);
						}
					}
				}
				break;
			// Cancelling needs a bound cache service; without one this does nothing.
			case 13:
				if (playlist != null) {
					if (cacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			// Pause, stop and restart act only when the row is the current track of the playlist
			// the service is playing.
			case 16:
				if (audioService != null && playlist != null) {
					boolean playingThis = playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					boolean disabled = !playingThis;
					if (!disabled) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						Intent startIntent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(startIntent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean playingThis = playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					boolean disabled = !playingThis;
					if (!disabled) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						Intent startIntent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(startIntent);
					}
				}
				break;
			// Restart seeks to 0 and resets the item's cached size to 0. For a row that is not
			// playing, it only resets the size, and it needs a bound cache service for that. Rows
			// are redrawn only if something changed.
			case 18:
				if (audioService != null && playlist != null) {
					boolean notify = false;
					boolean playingThis = playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (playingThis) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setSize(playlist.getItemUri(index), 0);
						}
						notify = true;
					}
					else if (cacheService != null) {
						cacheService.setSize(playlist.getItemUri(index), 0);
						notify = true;
					}
					if (notify) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached copy, through the bound service if there is one, or else with a
			// DELETE intent.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteAudio(audioItem.getUri());
						} else {
							Intent startIntent = new Intent(
									"com.draralio.king.james.bible.free.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							startIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI",
									audioItem.getUri());
							startService(startIntent);
						}
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the screen and decides how the playlist arrives. If the playlist manager is idle, a
	 * non-expandable playlist is built at once from resource arrays and shown. An expandable one
	 * is loaded from its file instead. If the manager is already busy, its broadcast will bring
	 * the result, and only the refresh state is set up here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own root id instead of replacing it with an id
			// from the stub.
			musicControls.setInflatedId(View.NO_ID);
			View inflatedView = musicControls.inflate();
			if (inflatedView == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				int color = Color.WHITE;
				boolean haveColor = true;
				TextView titleView = (TextView) inflatedView
						.findViewById(R.id.track_title);
				if (titleView != null) {
					// parseColor throws IllegalArgumentException for a bad string; then the title
					// keeps its default colour.
					try {
						color = Color.parseColor("#bebebe");
					} catch (IllegalArgumentException iae) {
						haveColor = false;
					}
					if (haveColor) {
						titleView.setTextColor(color);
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
		// Local names aside, these two lookups attach the click listener to the prev and next
		// buttons, which onClick handles.
		ImageButton stopButton = (ImageButton) findViewById(R.id.prev);
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		ImageButton previousButton = (ImageButton) findViewById(R.id.next);
		if (previousButton != null) {
			previousButton.setOnClickListener(this);
		}
		View shuffle = (View) findViewById(R.id.indicator_shuffle_box);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);
		}
		View repeat = (View) findViewById(R.id.indicator_repeat_box);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}
		if (themeIndex == -1) {
			themeIndex = ActivityHelper.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.applyActionBarStyle(actionBar,
					false, themeHelper.shouldUseHomeAsUp(this, "classic"));


			ActivityHelper.setupActionBar(this, actionBar, themeIndex);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(0x7f333333);
		}
		boolean gotPendingItem = false;
		// Restores the track info dialog state, the pending fetch item, the status title and the
		// refresh flags saved by onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(
					SHOWING_TRACK_INFO_KEY);
			lastHtml = savedInstanceState.getString(
					LAST_BAD7_HTML_KEY);
			pendingItem = (AudioItem) savedInstanceState.getParcelable(
					GETTING_TRACK_INFO_KEY);
			if (pendingItem != null) {
				gotPendingItem = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY,
					0);
			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean(START_PROGRESS_KEY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
		}
		// Cleared on every create, so updateList starts no track just because the activity was
		// recreated.
		restoreSelection = false;
		if (!Audio83619_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio83619_track_types,
					R.array.Audio83619_track_files);
			if (!playlistExpandable) {
				playlist = new PlaylistExpander(this)
						.setFolder(Audio83619.PLAYLIST_FOLDER + "/" + "playlist_513012_530702_83619")
						.setTracks(this, R.array.Audio83619_track_files,
						R.array.Audio83619_track_titles,
						R.array.Audio83619_track_descriptions,
						R.array.Audio83619_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setActivityClassName(getClass().getName())
						.build();
				updateList(listView);
			} else {
				needRefreshAction = true;
				long maxAgeMilliseconds;
				// A showing or pending info dialog forces a max age of 0. Otherwise 86400000 ms,
				// which is 24 hours, is passed.
				if (showingTrackInfo || gotPendingItem) {
					maxAgeMilliseconds = 0;
				} else {
					maxAgeMilliseconds = 86400000L;
				}
				loadPlaylist(maxAgeMilliseconds);
			}
		} else
		{
			// After a restart the bundle already restored these flags, so they are recomputed only
			// on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable =
						Playlist.isExpandable(this, R.array.Audio83619_track_types,
						R.array.Audio83619_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio83619_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.showBanner(this, layout);
		LifecycleHelper.onActivityCreated(this);
		// The rotation is sampled once here and stored in lastRotation.
		Display display = ((WindowManager) this.getSystemService(
				WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Builds the menu for a long-pressed row. Each entry uses the row position as its item id, so
	 * onContextItemSelected adds listOffset back. Nothing is added for an index outside the
	 * playlist, and the ringtone entry also needs a phone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneAvailable()) {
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
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialogs made here are created once per id and reused by showDialog. Content that changes is
	 * filled in onPrepareDialog. The info dialog's inflated view is kept in trackInfoView for that
	 * step and for saving its scroll.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogOkListener6(this)).setOnCancelListener(
							new DismissCancelListener(this))
					.create();
			break;
		case DIALOG_LOAD_TRACK_INFO:
			ProgressDialog loadInfoDialog = new ProgressDialog(this);
			loadInfoDialog.setMessage(getString(R.string.getting_track_info));
			loadInfoDialog.setIndeterminate(true);
			loadInfoDialog.setOnCancelListener(new CancelLoadListener3(this));
			dialog = loadInfoDialog;
			break;
		case ActivityHelper.DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider's intent is built when the menu is created, so it describes the track
	 * playing at that moment. The refresh item is kept only when needRefreshAction is set, and a
	 * spinner requested earlier is shown on it now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem item = menu
					.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) item
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu
					.findItem(R.id.refresh);
			if (progressPending) {
				showProgressAction();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * cancel(true) may interrupt a running detail fetch. References to the service and the art
	 * view are dropped here, and the art view's drawables are cleared first.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (artView != null) {
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}

	/**
	 * Any row tap plays that track, once listOffset is applied and the index is non-negative.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		int index = pos + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, pos, id);
	}

	/**
	 * Handles the options menu. Refresh saves the scroll position, then expands the playlist
	 * again. Shuffle entries leave handled false, so they also go on to ActivityHelper. Repeat
	 * entries need a playlist. Go-to-current-track scrolls to the service's current index less
	 * listOffset, or shows a toast when this playlist has no current track.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			handled = true;
			if (audioService != null) {
				Intent startIntent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(startIntent);
			}
			break;
		case R.id.refresh:
			savePlaylistState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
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
				if (audioService != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& audioService.hasCurrentTrack()) {
					getListView().setSelection(audioService.getPlaylist()
							.getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			handled = true;
			break;
		}
		if (!handled) {
			if (!ActivityHelper.handleOptionsItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			} else {
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * The scroll position is saved on every pause, so updateList can restore it later.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onActivityPaused(this);
		super.onPause();
		savePlaylistState();
		retainingConfig = false;
	}

	/**
	 * Fills dialogs each time they show. For track info, each optional section appears only when
	 * its text is non-empty. The loading dialog starts a fetch for pendingItem. With no pending
	 * item, an error runnable is posted instead.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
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
				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView
						.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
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
				View yearHeading = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = trackInfoView
						.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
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
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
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
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null &&
						trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Restoring the scroll is posted, so it runs after the new text has
							// been laid out.
							scrollView.post(new ScrollToPositionRunnable4(this,
									scrollView));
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
		} else if (id == DIALOG_LOAD_TRACK_INFO) {
			AudioItem audioItem = pendingItem;
			if (audioItem != null) {
				// A live stream is fetched again only when isNewTrack accepts its URI. Otherwise
				// empty metadata goes straight to postTrackInfo.
				if (audioItem.getType().isLiveStream()) {
					if (isNewTrack(audioItem.getUri())) {
						pendingItem = audioItem;
						TrackLoadCallback callback = new
								TrackLoadCallback(this, audioItem);
						MetadataFetchTask metadataTask = new MetadataFetchTask(
								callback);
						infoTask = metadataTask;
						metadataTask.execute(audioItem.getUri());
					} else {
						postTrackInfo(audioItem, StreamMetadata.empty());
					}
				} else
				{
					pendingItem = audioItem;
					InfoLoadCallback2
							callback = new InfoLoadCallback2(this, audioItem);
					// An asset is opened from the playlist folder, or from the fixed folder when
					// there is no playlist. If opening fails, the fetch state is cleared and a
					// fallback runnable is posted. Other items are read by URI through
					// StreamInfoTask.
					if (audioItem.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
						infoTask = assetInfoTask;
						try {
							String fileName = audioItem.getUri();
							String audioFolder = playlist != null ? playlist.getFolder() : "Audio83619/playlist_513012_530702_83619";
							if (audioFolder != null && !"".equals(audioFolder)) {
								fileName = audioFolder + "/" + fileName;
							}
							assetInfoTask.execute(getAssets().openFd(fileName));
						} catch (IOException ioe) {
							ioe.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null)
							{
								handler.post(new FallbackInfoRunnable(this,
										audioItem));
							}
						}
					} else {
						StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
						infoTask = streamInfoTask;
						streamInfoTask.execute(audioItem.getUri());
					}
				}
			}
			else if (handler != null)
			{
				handler.post(new TrackInfoErrorRunnable6(this));
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes, so the menu shows
	 * the current state.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu
				.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				MenuItem item = shuffleMenu
						.findItem((getPlaylistMode() == PlaylistMode.SEQUENTIAL) ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu
				.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				int itemId;
				RepeatMode mode = getRepeatMode();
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
				MenuItem item = repeatMenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, this picks up work the manager finished while the activity was
	 * stopped. EXPANDED triggers a new expansion, and SAVED triggers a load with a 24-hour max
	 * age. Any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.detachAll();
			PlaylistStatus status = Audio83619_PlaylistManager.readStatus(this);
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
		// Stored here and applied in onResume, after the list has its adapter.
		savedListState = savedInstanceState.getParcelable(SAVED_LIST_STATE_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		LifecycleHelper.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll, the pending fetch item (only when present), the dialog texts and
	 * flags, and the status title. The dialog scroll is saved only while the dialog shows and its
	 * view exists; otherwise onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable(SAVED_LIST_STATE_KEY, savedListState);
		if (pendingItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
		}
		outState.putString(LAST_BAD7_HTML_KEY, lastHtml);
		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView
						.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean(START_PROGRESS_KEY, progressPending);
		outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	/**
	 * Binds the player service with a START intent; bindService does not start it. The player,
	 * ringtone, playlist manager and cache receivers are each registered only if not already
	 * present, so repeated starts do not register twice. The seek bar is refreshed last.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onActivityStarted(this);
		ActivityHelper.applyTheme(getSupportActionBar(), themeIndex);
		streamType = PodcastPreferences.getStreamType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null,
					this, AudioService.class);
			startIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
			bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio83619$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio83619$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.draralio.king.james.bible.free.Audio83619.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83619.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83619.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83619.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83619.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio83619$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// The cache service is bound only while pending is false.
		if (!pending) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio83619$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		updateSeekBar();
	}

	/**
	 * Undoes onStart. An expandable playlist is saved unless the manager is already saving or
	 * expanding. Then bindings and receivers are released, each guarded by its own flag or null
	 * check.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio83619_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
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
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		if (pending) {
			unbindService(cacheConnection);
			pending = false;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		// Cached views are dropped so they are looked up again after the next start.
		titleView = null;
		seekBar = null;
		hideProgressAction();
		LifecycleHelper.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Posted by updateSeekBar one second ahead while playback runs.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable6(this);
	/**
	 * Ticker used by startTimeBlink and stopTimeBlink.
	 */
	ProgressTicker  loadingIndicator = new ProgressTicker(new
			BlinkRunnable7(this));


}
