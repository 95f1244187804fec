/*
 * Shows a fixed audio playlist as a list with playback controls and drives a separately running
 * playback service and audio cache service, both through intents and through direct calls once
 * they are bound. The playlist is either built at once from resource arrays or, when those arrays
 * need expanding, loaded, expanded and saved by a playlist manager service. That service reports
 * back through a broadcast receiver that this activity registers. onStart binds both services and
 * registers four receivers, and onStop saves the playlist where needed and releases them all
 * again. Shuffle and repeat modes are stored in one shared preferences file and applied to both
 * this activity's playlist and the service's playlist. A per-track context menu can set a
 * ringtone, notification or alarm sound, share the track, or open a track-info dialog that is
 * filled by background tasks.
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
import android.content.SharedPreferences.Editor;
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
import android.view.View.OnClickListener;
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
 * List activity that is also the click listener for every transport button and mode indicator;
 * onClick tells them apart by view id.
 */
public class Audio83650 extends SherlockListActivity implements OnClickListener {
	private static boolean sEnabled = true;
	/**
	 * Consulted once in onCreate to decide whether the action bar shows the home-as-up affordance.
	 */
	private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();
	/**
	 * Cancelled and cleared in onStop so no metadata request outlives the visible activity.
	 */
	private CacheSyncTask7 metadataTask;
	/**
	 * -1 means the theme has not been looked up yet; onCreate fills it from ActivityHelper only in
	 * that case.
	 */
	int themeIndex = -1;
	/**
	 * Inflated by onCreateDialog for dialog 2 and filled by onPrepareDialog each time that dialog
	 * is shown.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info text, written to the bundle only while the dialog is showing
	 * and re-applied when the description is shown again.
	 */
	int trackInfoScrollY;
	/**
	 * Each trackInfo string feeds one section of dialog 2; a null or empty value hides that
	 * section's heading, divider and text. All of them survive recreation through the saved
	 * bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info dialog 3 is gathering; it is saved under "GettingTrackInfo", and finding it
	 * on restore makes onCreate load the saved playlist with a max age of 0.
	 */
	AudioItem pendingItem;
	/**
	 * Background task currently fetching track info; onDestroy cancels it and showTrackInfo drops
	 * it once a result arrives.
	 */
	TrackInfoTask pendingTask;
	/**
	 * A stream URL for which isNewBadHtml answers false, so dialog 3 skips the metadata fetch for
	 * it and shows empty metadata instead; persisted as "LastBad7Html".
	 */
	volatile String lastBadHtml;
	/**
	 * True when the track arrays must go through the playlist manager; it controls loading in
	 * onCreate and onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next bindList that sees a bound service may start track 0, after which it is
	 * cleared.
	 */
	boolean needsRefresh;
	private StreamType streamType = StreamType.STREAM;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state held from onRestoreInstanceState until onResume applies it once and clears
	 * it.
	 */
	private Parcelable listState;
	private Audio83650$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Null until onCreateOptionsMenu runs or when the refresh item was removed; showProgress then
	 * defers the spinner through progressPending.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the menu existed; onCreateOptionsMenu replays it and
	 * the flag is saved across recreation.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps its refresh item; set only for expandable playlists.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * One Toast reused by showToast, so a new message replaces the text of the previous one.
	 */
	private Toast toast = null;
	/**
	 * serviceBound means the playback connection is up; serviceBinding marks a bind already
	 * requested, so onStart and playTrack do not issue a second bindService.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * Switches that gate the context menu entries and their handlers, checked both when the menu
	 * is built and when an entry is chosen.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean hasHeader = false;
	/**
	 * Created with the activity, so runnables posted by showTrackInfo and onPrepareDialog run on
	 * the thread that built the activity.
	 */
	private final Handler handler = new Handler();
	Playlist playlist;
	PlaylistLoader infoTask;
	AudioService audioService;
	private Audio83650$AudioServiceReceiver audioReceiver;
	boolean cacheBound;
	AudioCacheService audioCacheService;
	private Audio83650$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Added to list positions to get playlist indexes; with an offset of 0, row 3 is track 3, and
	 * with 2 it is track 5.
	 */
	private int contextOffset;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	String statusText;
	/**
	 * Display rotation recorded in onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	private ServiceConnection audioConnection = new PlaybackServiceConnectionB2(
			this);
	private ServiceConnection audioCacheConnection = new CacheServiceConnectionB4(
			this);
	private Audio83650$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * Ticks a blink runnable while started; startTimeBlink and stopTimeBlink are the only callers
	 * shown here.
	 */
	ProgressTicker progressHelper = new ProgressTicker(new BlinkRunnableB2(this));
	/**
	 * Posted every second while playing to refresh the seek bar.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnableB3(this);

	/**
	 * Builds the "listening to" text for a track. For title "T", artist "A", no album and year
	 * "Y", the label is "T (A, Y)". With no title it falls back to the URL. When hasPublicUri() is
	 * true, the URL is appended after a space.
	 */
	private String buildTrackLabel(AudioItem track) {
		// The label starts empty, so a null track still yields the formatted string with an empty
		// argument.
		String label = "";
		if (track != null) {
			label = track.getTitle();
			if (label == null || label.length() <= 0) {
				// Untitled tracks fall back to the URL, and no artist, album or year is added to
				// it.
				String url = track.getUri();
				if (url != null && url.length() > 0)
					label = track.getUri();
				else
					label = "";
			} else {
				String artist = track.getArtist();
				String album = track.getAlbum();
				String year = track.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				// Only fields that are present are joined by ", " inside one pair of parentheses.
				// For example, title "T" with album "B" only gives "T (B)", and with no extra
				// fields it stays "T".
				if (haveArtist || haveAlbum || haveYear) {
					label += " (";
					if (haveArtist) {
						label += artist;
						if (haveAlbum)
							label += ", " + album;
						if (haveYear)
							label += ", " + year;
					} else if (haveAlbum) {
						label += album;
						if (haveYear)
							label += ", " + year;
					} else if (haveYear)
						label += year;
					label += ")";
				}
				// The URL is appended only in the titled branch, because the untitled branch has
				// already used the URL as the whole label.
				if (track.hasPublicUri()) {
					if (label.length() > 0)
						label += " ";
					label += track.getUri();
				}
			}
		}
		// Even an empty label is passed through the format string, so the caller always gets the
		// formatted resource text.
		return getString(R.string.listening_to, label);
	}

	/**
	 * Runs its checks in a fixed order and stops at the first failure with a long toast: external
	 * storage mounted, a playlist present, a valid index, not a live stream, and telephony present
	 * for ringtones. If every check passes, the item, the playlist folder and the sound type go to
	 * SetRingtoneService. Its outcome comes back as RINGTONE_SET or ERROR broadcasts to
	 * ringtoneReceiver.
	 */
	private void setRingtone(int track, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				// isValidIndex guards getItem, so an out-of-range index reports the
				// could-not-get-item toast instead of reaching the playlist.
				AudioItem item = playlist.isValidIndex(track) ? playlist
						.getItem(track) : null;
				if (item != null) {
					if (item.getType().isLiveStream()) {
						// getTypeLabel throws for anything but the three RingtoneManager types,
						// and the callers in this class pass only those constants.
						String errorMessage = getString(
								R.string.unable_to_set_live_stream,
								getTypeLabel(type));
						Toast.makeText(this, errorMessage, Toast.LENGTH_LONG)
								.show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra(
								"com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
								"com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
		} else {
			String errorMessage = getString(
					R.string.unable_to_set_no_external_storage,
					getTypeLabel(type));
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist.
	 * 
	 * @param maxAge
	 *            maximum age of the saved playlist, in milliseconds.
	 */
	private void loadPlaylist(long maxAge) {
		// The load request is sent to the playlist manager as an explicit intent; its result
		// arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
		Intent intent = new Intent(
				"com.draralio.king.james.bible.free.Audio83650.PlaylistManager.action.LOAD",
				null, this, Audio83650_PlaylistManager.class);
		// Load, expand and save all use the same file name, so a load reads what savePlaylist or
		// an expansion last wrote.
		intent.putExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				"Audio83650_playlist.json");
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Attaches the current playlist to the list, restores the scroll position saved by
	 * savePosition, and then, if needsRefresh is set, decides whether to start playback. A stopped
	 * service, or a paused service playing some other playlist, gets track 0; a paused service on
	 * this same playlist is left alone. A null view makes the call do nothing.
	 */
	void bindList(ListView view) {
		if (view != null) {
			// The first call creates the adapter. Later calls only repoint the existing adapter,
			// so the list keeps its adapter across playlist reloads.
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio83650));
			else {
				PlaylistAdapter adapter =
						(PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			// getPreferences is this activity's own preferences file, the same one savePosition
			// writes listIndex and listTop to; both default to 0, the top of the list.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// The playback decision waits until both the playlist and the service exist;
			// needsRefresh stays set until a call where both are present.
			if (needsRefresh && playlist != null && audioService != null) {
				Playlist currentPlaylist = audioService.getPlaylist();
				boolean matches = playlist.isSamePlaylist(currentPlaylist);
				if (audioService.isStopped() ||
					(audioService.isPaused() && !matches)) {
					playTrack(0);
				}
				needsRefresh = false;
			}
		}
	}

	/**
	 * Fills the track info fields from the item and, for streams, from the
	 * server metadata.
	 */
	final void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// StreamMetadata.empty() is compared by reference, so only that shared empty instance or
		// null takes the plain branch.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			// When the server reports a song, the title becomes the item title, a blank line and
			// then the song, for example "Station", an empty line, "Song".
			if (metadata.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + separator + separator
						+ metadata.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			// A non-zero status is shown as online. Listener counts, peak, maximum and bitrate
			// follow, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared on every path, so those sections of dialog 2 stay
		// hidden whenever info comes through here.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Called when a fetch finishes. It drops the pending task and item, then posts the display
	 * work to the handler so the dialog is updated outside the caller's call stack.
	 */
	void showTrackInfo(AudioItem item, StreamMetadata metadata) {
		pendingTask = null;
		pendingItem = null;
		if (handler != null)
			handler.post(new PlaybackStartRunnableB(this, item, metadata));
	}

	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			// Any mode other than SHUFFLE shows the shuffle-off icon.
			switch (mode) {
			case SEQUENTIAL:
				shuffleIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the playlist mode.
	 * 
	 * @param mode
	 *            the {@link PlaylistMode} to use.
	 * 
	 * @param message
	 *            accompanying message to display in the form of a short toast.
	 *            Empty messages are not displayed.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		// The activity's playlist is reshuffled each time SHUFFLE is chosen, including when it
		// already was shuffling.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}
		Playlist active = null;
		if (audioService != null)
			active = audioService.getPlaylist();
		// The service's playlist gets the same mode, but it is shuffled only when it is not
		// carrying the same tracks as this activity's playlist, which was shuffled just above.
		if (active != null) {
			active.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
				if (playlist == null || !active.hasSameTracks(playlist))
					active.shuffle();
		}
		updateShuffleIndicator(mode);
		// The mode name goes to the shared "AudioActivity" preferences file that getPlaylistMode
		// reads first, so the choice outlives the playlist objects.
		SharedPreferences prefs = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so an immediate getPlaylistMode already sees the
				// new value.
				editor.commit();
			}
		}
		// Show message (if non-empty).
		if (message != null && message.length() > 0)
			showToast(message);
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			switch (mode) {
			case OFF:
				repeatIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				// This should never happen.
				repeatIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the repeat mode for both the audio service and the playlist.
	 * 
	 * @param mode
	 *            the {@link RepeatMode} to use.
	 * @param message
	 *            accompanying message to display in the form of a short toast.
	 *            Empty messages are not displayed.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// Unlike the shuffle mode, the repeat mode is set on the service itself rather than on the
		// service's playlist.
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				// Stored as the enum name under REPEAT_MODE for getRepeatMode to parse back.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		// Show message (if non-empty).
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Exactly one of the play and pause buttons is visible: pause only when autoPlay is true and
	 * the service is on this activity's playlist, play otherwise. Both views are looked up lazily
	 * and cached.
	 */
	void updatePlayPauseButtons(boolean autoPlay) {
		boolean autoPlaying = autoPlay && hasCurrentPlaylist();
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			if (autoPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			if (autoPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
	}

	/**
	 * Whether the given URL has already been downloaded to the audio cache.
	 */
	final boolean isCached(String url) {
		// A file existing at the cache service's path for the URL counts as cached; an unbound
		// cache service, a null URL or an empty URL all give false.
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getFilePath(url)).exists();
	}

	boolean isNewBadHtml(String html) {
		// A null html gives false, and so does a value equal to the last one stored; every other
		// value gives true.
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Needs the list adapter to be set already, since the item is read through getListAdapter;
	 * bindList does that. The activity playlist is handed to the service and prepared, and
	 * auto-resume is switched off. The play intent then carries the index under TRACK_INDEX. An
	 * item or service that is null makes the call do nothing beyond moving the playlist cursor.
	 */
	void playTrack(int index) {
		if (playlist != null)
			playlist.setCurrentIndex(index);
		AudioItem item =
				(AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.preparePlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(),
							              null,
							              this,
							              audioService.getClass());
			intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes refreshPlaybackUi set the title again from the
			// service's now-playing text.
			trackTitleView = null;
			// serviceBinding stops onStart from starting a second bind while this one is pending.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
				refreshPlaybackUi();
		}
	}

	/**
	 * Hands a freshly loaded playlist to the audio service, carrying over the
	 * current track and state of the playlist the service is using.
	 */
	final void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.sync();
				// Once the service's playlist is exactly this activity's playlist, the index
				// search is skipped and only the player state is carried over.
				if (!current.isIdenticalTo(playlist)) {
					if (!current.isSamePlaylist(newPlaylist))
						return;
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(current.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1)
								index = newPlaylist.indexOfUri(item.getUri());
						} else
							index = -1;
					}
					// An index that matched at the old position is applied as it is, even if the
					// new list orders tracks differently; isValidIndex stops an index past the new
					// list's end.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.preparePlaylist();
		}
	}

	private void showToast(String message) {
		// Null or empty messages are dropped, which lets callers pass null to mean no message.
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Any other value throws, so callers must pass only the three RingtoneManager types.
	 */
	private String getTypeLabel(int type) {
		String label = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	/**
	 * Both time setters look their view up once and cache it; if the layout lacks the view the
	 * text is silently not shown.
	 */
	private void setTotalTime(String value) {
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(value);
	}

	final void setCurrentTime(String value) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(value);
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

	/**
	 * Publishes an expander-built playlist to the playlist manager and asks it to expand the track
	 * arrays, passing their resource ids and asking it to save afterwards. The refresh spinner
	 * runs until the manager broadcasts its result. If the builder returns null, a toast is shown
	 * and the list is rebound to the playlist it already has.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
						"com.draralio.king.james.bible.free.Audio83650.PlaylistManager.action.EXPAND",
						null, getApplicationContext(),
						Audio83650_PlaylistManager.class);
		Playlist newList = new PlaylistExpander(this)
				.setFolder("Audio83650/playlist_513012_530702_83650")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName())
				.build();
		if (newList != null) {
			// The manager reads the playlist from this static slot rather than from the intent, so
			// it must be set before startService.
			Audio83650_PlaylistManager.setCurrentPlaylist(newList);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio83650_track_files);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio83650_track_titles);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio83650_track_descriptions);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio83650_track_types);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
					"Audio83650_playlist.json");
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			bindList(getListView());
		}
	}

	/**
	 * statusText keeps the title so onSaveInstanceState can store it and onCreate can restore it.
	 */
	final void setTrackTitle(String value) {
		statusText = value;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(value);
	}

	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		// The stored enum name is parsed with valueOf, defaulting to OFF's name when nothing is
		// stored. A stored name that matches no constant makes valueOf throw
		// IllegalArgumentException.
		SharedPreferences prefs = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		// The playlist, then the service, then OFF are consulted only when mode is still null at
		// this point.
		if (mode == null)
			if (playlist != null)
				mode = playlist.getRepeatMode();
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else
				mode = RepeatMode.OFF;
		return mode;
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
		// Same lookup as getRepeatMode, defaulting to SEQUENTIAL; the value written by
		// setPlaylistMode takes precedence over any playlist's own mode.
		if (prefs != null)
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top edge in pixels. For example, row 12 scrolled 30 px
	 * under the top edge is saved as listIndex 12 and listTop -30, which bindList replays with
	 * setSelectionFromTop. The playlist's player state and current track are stored too when a
	 * playlist exists.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child 0, so the offset falls back to 0.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState",
							playlist.getPlayerState().name());
					editor.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound and playing the same playlist as this activity; many
	 * controls use it to choose between commanding the service and just moving the local cursor.
	 */
	final boolean hasCurrentPlaylist() {
		boolean playing = false;
		if (audioService != null && playlist != null) {
			Playlist playing_playlist =
					audioService.getPlaylist();
			playing = playlist.isSamePlaylist(playing_playlist);
		}
		return playing;
	}

	/**
	 * Stops the time blinking and shows the current time again.
	 */
	final void stopTimeBlink() {
		// Both the ticker and the current-time view must exist; if the view has not been looked up
		// yet, the ticker keeps running.
		if (progressHelper != null && currentTimeView != null) {
			progressHelper.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony present, so only a device that reports
		// PHONE_TYPE_NONE is treated as having no phone.
		return manager == null ||
				manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Picks the share text in priority order. First comes the service's now-playing text, unless
	 * it is empty or the no-track string, plus the current item's public URI. Without a current
	 * service track, the label of this activity's current item is used. If both give nothing, the
	 * app title goes into the listening-to string.
	 */
	private Intent buildShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String track = audioService.getNowPlayingText();
			if (track != null && track.length() > 0 &&
				!track.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, track);
			}
			AudioItem item = audioService.getCurrentItem();
			// The URI is appended even when the now-playing text was rejected, so the text can be
			// just the URI.
			if (item != null && item.hasPublicUri()) {
				if (text.length() > 0)
					text += " ";
				text += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1)
			text = buildTrackLabel(playlist.getCurrentItem());
		if (text.length() == 0)
			text = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeIndex));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Before onCreateOptionsMenu has run there is no refresh item, so the request is remembered
	 * and replayed when the menu is built.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(
					R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else
			progressPending = true;
	}

	/**
	 * Resets the seek bar and the current time.
	 */
	final void resetProgress() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	/**
	 * Clears the pending flag as well, so a spinner requested earlier is not replayed after
	 * onStop.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressPending = false;
	}

	/**
	 * The seek bar is looked up again on every call because onStop clears it. It is enabled only
	 * when the service plays this activity's playlist. Position and duration values of -1 are
	 * shown as "0:00". A new change listener is installed on each call, replacing the previous
	 * one.
	 */
	final void refreshPlaybackUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && hasCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					// The bar's maximum is the track duration, so progress values are in the same
					// units the service reports for its position.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int pos = audioService.getCurrentPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormat.format(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1)
						setTotalTime(TimeFormat.format(duration));
					else
						setTotalTime("0:00");
					// The one-second update loop is started only while playing; a paused track
					// shows a fixed position.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerB(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else
				seekBar.setEnabled(false);
		}
	}

	/**
	 * Publishes the current playlist to the manager's static slot before asking it to save, since
	 * the SAVE intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.draralio.king.james.bible.free.Audio83650.PlaylistManager.action.SAVE",
				null, this, Audio83650_PlaylistManager.class);
		intent.putExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				"Audio83650_playlist.json");
		Audio83650_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Starts the time blinking.
	 */
	final void startTimeBlink() {
		if (progressHelper != null)
			progressHelper.start();
	}

	/**
	 * Shows the stored shuffle and repeat modes on the indicators.
	 */
	final void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called when the user presses the Back key.
	 */
	@Override
	public void onBackPressed() {
		// LifecycleHelper is notified before the default back handling finishes the activity.
		LifecycleHelper.checkActivity(this);
		super.onBackPressed();
	}

	/**
	 * Interface definition for a callback to be invoked when a view is clicked.
	 * 
	 * @param v
	 *            view that was clicked
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
            // Play sends the current playlist index, or 0 without a playlist, and always asks for
            // player type 0, the same value onStart uses when binding.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.preparePlaylist();
                    Intent intent = new Intent(
                            audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra(
                            "com.draralio.king.james.bible.free.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service only when it is playing this playlist;
                // otherwise only the local cursor moves and the adapter is told to redraw so the
                // highlighted row follows.
                if (hasCurrentPlaylist()) {
                    startService(new Intent(
                            audioService.getPreviousAction(), null,
                            this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter =
                            (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
            } else if (id == R.id.next) {
                if (hasCurrentPlaylist()) {
                    startService(new Intent(
                            audioService.getNextAction(), null,
                            this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter =
                            (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat_box) {
                // Each tap moves one step through the cycle OFF, ONE_TRACK, ALL_TRACKS and back to
                // OFF, with a toast naming the new mode.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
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
		boolean handled = false;
		int index = item.getItemId();
		if (index != -1) {
			handled = true;
			// Menu items were added with the raw list position as their id, so the offset is
			// applied here to reach the playlist index; with offset 0, position 3 is track 3.
			index += contextOffset;
			switch (item.getGroupId()) {
			case 1: {
				if (ringtoneEnabled)
					setRingtone(index,
							RingtoneManager.TYPE_RINGTONE);
				break;
			}
			case 2: {
				if (notificationEnabled)
					setRingtone(
							index,
							RingtoneManager.TYPE_NOTIFICATION);
				break;
			}
			case 3: {
				if (alarmEnabled)
					setRingtone(index,
							RingtoneManager.TYPE_ALARM);
				break;
			}
			case 4: {
				// The share intent is started only when a track was found; each failure shows a
				// toast instead and starts nothing.
				Intent intent = null;
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							String message = buildTrackLabel(track);
							if (message.length() == 0)
								message = getString(R.string.listening_to,
										ActivityHelper.getAppTitle(this, themeIndex));
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, message);
						} else
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
				}
				if (intent != null)
					startActivity(intent);
				break;
			}
			case 6: {
				if (playlist != null) {
					AudioItem infoItem = playlist.getItem(index);
					if (infoItem != null) {
						infoItem.getType().isLiveStream();
						// pendingItem must be set before showDialog, because onPrepareDialog for
						// dialog 3 reads it to choose how to fetch the info.
						pendingItem = infoItem;
						showDialog(3);
					}
				}
				break;
			}
			case 11: {
				if (playlist != null) {
					AudioItem downloadItem = playlist.getItem(index);
					// Only cacheable items that are not live streams can be downloaded; group 11
					// asks to play after downloading and group 12 does not.
					if (downloadItem != null && downloadItem.isCacheable() &&
							!downloadItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.queueDownload(downloadItem.getUri(), false,
									true);
						} else {
							Intent intent = new Intent(
									"com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.draralio.king.james.bible.free.extra.FROM_URI",
									downloadItem.getUri());
							intent.putExtra(
									"com.draralio.king.james.bible.free.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				break;
			}
			case 12: {
				if (playlist != null) {
					AudioItem downloadItem = playlist.getItem(index);
					if (downloadItem != null && downloadItem.isCacheable() &&
							!downloadItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.queueDownload(downloadItem.getUri(), false,
									false);
						} else {
							Intent intent = new Intent(
									"com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.draralio.king.james.bible.free.extra.FROM_URI",
									downloadItem.getUri());
							intent.putExtra(
									"com.draralio.king.james.bible.free.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;
			}
			case 13: {
				if (playlist != null && audioCacheService != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null)
						audioCacheService.cancelDownload(track.getUri());
				}
				break;
			}
			case 14: {
				playTrack(index);
				break;
			}
			case 15: {
				playTrack(index);
				break;
			}
			case 16: {
				// Pause and stop apply only when the chosen row is the current track of the
				// playlist the service is playing; other rows are ignored.
				if (audioService != null && playlist != null) {
					boolean playingTrack = playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (playingTrack) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(
								audioService.getPauseAction(), null,
								this, audioService.getClass()));
					}
				}
				break;
			}
			case 17: {
				// Stop playing:
				if (audioService != null && playlist != null) {
					boolean playingTrack = playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (playingTrack) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(
								audioService.getStopAction(), null,
								this, audioService.getClass()));
					}
				}
				break;
			}
			// Rewinding seeks the service to 0 only when the row is the playing track. In both
			// branches the cached size of the item's URI is set to 0 when the cache service is
			// bound, and the adapter redraw runs only if one of those actions happened.
			case 18: {
				boolean async = false;
				if (audioService != null && playlist != null) {
					boolean playingTrack = playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (playingTrack) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setSize(playlist.getItemUri(index), 0);
						async = true;
					} else if (audioCacheService != null) {
						audioCacheService.setSize(playlist.getItemUri(index), 0);
						async = true;
					}
				}
				if (async) {
					BaseAdapter adapter =
						(BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				break;
			}
			case 19: {
				if (playlist != null) {
					AudioItem deleteItem = playlist.getItem(index);
					if (deleteItem != null) {
						// Deleting the cached file goes through the bound service when available,
						// or through a DELETE intent otherwise.
						if (audioCacheService != null) {
							audioCacheService.deleteAudio(deleteItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.draralio.king.james.bible.free.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.draralio.king.james.bible.free.extra.FROM_URI",
									deleteItem.getUri());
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
		} else
			handled = super.onContextItemSelected(item);
		return handled;
	}

	/**
	 * Called when the activity is starting.
	 * 
	 * @param savedInstanceState
	 *            if the activity is being re-initialized after previously being
	 *            shut down then this Bundle contains the data it most recently
	 *            supplied in onSaveInstanceState. Note: Otherwise it is null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls layout is inflated into the stub; if inflation yields nothing, the stub is
		// hidden so no empty area remains.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null)
				stub.setVisibility(View.GONE);
			else {
				TextView assistant =
					(TextView)inflated.findViewById(R.id.track_title);
				if (assistant != null) {
					// parseColor throws IllegalArgumentException on a bad colour string; the title
					// then keeps its layout colour.
					try {
						int title_color = Color.parseColor("#bebebe");
						assistant.setTextColor(title_color);
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null)
			button.setOnClickListener(this);
		button = (ImageButton) findViewById(R.id.next);
		if (button != null)
			button.setOnClickListener(this);
		View item = findViewById(R.id.indicator_shuffle_box);
		if (item != null)
			item.setOnClickListener(this);
		item = findViewById(R.id.indicator_repeat_box);
		if (item != null)
			item.setOnClickListener(this);
		// Looked up only while still -1, so an index set earlier is kept.
		if (themeIndex == -1)
			themeIndex = ActivityHelper.getThemeIndex(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.applyActionBarStyle(actionBar, false,
					themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.setupActionBar(this, actionBar, themeIndex);
		}
		ListView view = getListView();
		// The context menu is registered on the list only, so onCreateContextMenu can treat its
		// info as AdapterContextMenuInfo.
		registerForContextMenu(view);
		View frost = findViewById(R.id.background_frosting);
		if (frost != null) {
			// 0x7F alpha makes the frosting about half transparent over the background.
			int frost_color = 0x7F333333;
			frost.setBackgroundColor(frost_color);
		}
		boolean started_playing = false;
		// Restores dialog and progress state from the bundle; a pending info item means a
		// track-info fetch was interrupted by recreation.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				started_playing = true;
			}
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
		// Cleared here, so no saved value can make bindList start playback right after creation.
		needsRefresh = false;
		// When the manager is already loading or expanding, no new request is sent; the broadcast
		// from the running job will deliver the playlist.
		if (!Audio83650_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
											R.array.Audio83650_track_types,
											R.array.Audio83650_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				if (!showingTrackInfo) {
					// A saved playlist up to one day old is used, any age
					// when restoring pending track info.
					long check_interval = 1000 * 60 * 60 * 24;
					if (started_playing)
						check_interval = 0;
					loadPlaylist(check_interval);
				} else
					loadPlaylist(0);
			} else {
				// Non-expandable arrays are turned into a playlist synchronously here, so the list
				// can be bound at once without the manager.
				playlist = new PlaylistExpander(this)
						.setFolder("Audio83650/playlist_513012_530702_83650")
						.setTracks(this,
								R.array.Audio83650_track_files,
								R.array.Audio83650_track_titles,
								R.array.Audio83650_track_descriptions,
								R.array.Audio83650_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setActivityClassName(getClass().getName())
						.build();
				bindList(view);
			}
		} else {
			// With a bundle, the restored expandable and refresh-action flags are kept; they are
			// recomputed only on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio83650_track_types,
						R.array.Audio83650_track_files);
				needRefreshAction = playlistExpandable;
			}
			// The spinner is shown only for an expansion, not for a plain load.
			if (Audio83650_PlaylistManager.isExpanding(this))
				showProgress();
		}
		// The volume keys then adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		LifecycleHelper.onActivityCreated(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Called when a context menu for the view is about to be shown.
	 * 
	 * @param menu
	 *            context menu
	 * @param v
	 *            view for which a context menu is being build
	 * @param info
	 *            extra information about the item for which the context menu
	 *            should be shown
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo info) {
		// Items are added with the raw list position as id, and onContextItemSelected adds
		// contextOffset back. An invalid index or a missing playlist leaves the menu with no
		// entries.
		super.onCreateContextMenu(menu, v, info);
		AdapterView.AdapterContextMenuInfo adaptInfo = (AdapterView.AdapterContextMenuInfo)info;
		int index = adaptInfo.position + contextOffset;
		if (playlist == null || !playlist.isValidIndex(index)) {
			return;
		}
		AudioItem track = playlist.getItem(index);
		// The track-info entry is offered only when the track exists; otherwise a generic header
		// is shown.
		if (track != null) {
			menu.setHeaderTitle(track.getTitle());
			menu.add(6, adaptInfo.position, 0,
					R.string.audio_context_menu_track_info);
		} else
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		// The ringtone entry also needs telephony, matching the check setRingtone repeats when it
		// runs.
		if (ringtoneEnabled && hasTelephony())
			menu.add(1, adaptInfo.position, 0,
					R.string.audio_context_menu_ringtone);
		if (notificationEnabled)
			menu.add(2, adaptInfo.position, 0,
					R.string.audio_context_menu_notification_sound);
		if (alarmEnabled)
			menu.add(3, adaptInfo.position, 0,
					R.string.audio_context_menu_alarm_sound);
		if (shareEnabled)
			menu.add(4, adaptInfo.position, 0,
					R.string.audio_context_menu_share);
	}

	/**
	 * Creates the dialog with the given id.
	 * 
	 * @param id
	 *            provides the id of the dialog to create.
	 * 
	 * @return the dialog; unknown ids are passed to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ActivityHelper.DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		// Dialog 2 shows the collected track info; its fields are filled in onPrepareDialog rather
		// than here, because onCreateDialog runs only once per id.
		case 2: {
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickListener6(this))
					.setOnCancelListener(
							new DialogCancelListener(
									this)).create();
			break;
		}
		// Dialog 3 is an indeterminate spinner, and onPrepareDialog starts the fetch each time it
		// is shown.
		case 3: {
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new LoadCancelListener8(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Called when the activity options menu is being created.
	 * 
	 * @param menu
	 *            options menu
	 * 
	 * @return the result of the superclass.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets an intent built now, so its text is a snapshot from when the
		// menu was created.
		if (shareMenuEnabled) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				ShareActionProvider provider =
					(ShareActionProvider)share.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else
			menu.removeItem(R.id.share);
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only for expandable playlists, and a spinner requested earlier
		// is applied as soon as the item is found.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Called when the activity is about to be destroyed.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();
		// The info task is cancelled so its result cannot reach this destroyed activity.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		// The drawables are detached so the album art view no longer holds its images.
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + contextOffset;
		// Negative indexes are skipped, so only rows that map to a playlist position start
		// playback.
		if (index >= 0)
			playTrack(index);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Called when an options item is clicked.
	 * 
	 * @param item
	 *            the item that is being clicked
	 * 
	 * @return true if the click is handled, false otherwise
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop: {
			if (audioService != null) {
				startService(new Intent(
						audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			handled = true;
			break;
		}
		case R.id.refresh: {
			// The scroll position is saved first, so bindList can restore it once the expanded
			// playlist arrives.
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		}
		case R.id.share: {
			startActivity(buildShareIntent());
			handled = true;
			break;
		}
		// The shuffle choices leave handled false, so the item still reaches
		// ActivityHelper.handleOptionsItem and the superclass afterwards.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// Repeat choices are applied only when a playlist exists; otherwise the item falls through
		// to the other handlers.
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
		case R.id.goto_current_track: {
			if (playlist != null)
			{
				AudioService service = audioService;
				if (service != null && playlist.isSamePlaylist(service.getPlaylist())
						&& service.hasCurrentTrack()) {
					// The service's playlist index is turned back into a list position by
					// subtracting contextOffset.
					getListView().setSelection(
							service.getPlaylist().getCurrentIndex() - contextOffset);
					handled = true;
					break;
				}
			}
			// Reached whenever there is no playlist, no service, a different playlist or no
			// current track.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			handled = true;
			break;
		}
		default:
			break;
		}
		return handled || ActivityHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	/**
	 * Called when the activity is going into the background.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onActivityPaused(this);
		super.onPause();
		// Saving the position here covers every way of leaving the activity, since onPause
		// precedes them all.
		savePosition();
		retainingConfig = false;
	}

	/**
	 * Called right before a dialog is shown, which is useful for making program
	 * updates before a dialog is shown.
	 * 
	 * @param id
	 *            id of the dialog that is about to be shown
	 * @param dialog
	 *            instance of the dialog that is about to be shown
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Fills each section of dialog 2, hiding its heading, divider and text when the value is
		// null or empty; only artist and the sections after it have dividers and headings.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textInfo =
					(TextView)trackInfoView.findViewById(R.id.title_text);
				if (textInfo != null) {
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0)
						textInfo.setText(getString(R.string.track_has_no_title));
					else
						textInfo.setText(trackInfoTitle);
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textInfo = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textInfo != null)
						textInfo.setVisibility(View.GONE);
				} else {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textInfo != null) {
						textInfo.setText(trackInfoArtist);
						textInfo.setVisibility(View.VISIBLE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textInfo = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textInfo != null)
						textInfo.setVisibility(View.GONE);
				} else {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textInfo != null) {
						textInfo.setText(trackInfoAlbum);
						textInfo.setVisibility(View.VISIBLE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textInfo = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textInfo != null)
						textInfo.setVisibility(View.GONE);
				} else {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textInfo != null) {
						textInfo.setText(trackInfoYear);
						textInfo.setVisibility(View.VISIBLE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textInfo = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textInfo != null)
						textInfo.setVisibility(View.GONE);
				} else {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textInfo != null) {
						textInfo.setText(trackInfoShoutcast);
						textInfo.setVisibility(View.VISIBLE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textInfo = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textInfo != null)
						textInfo.setVisibility(View.GONE);
				} else {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textInfo != null) {
						textInfo.setText(trackInfoDescription);
						textInfo.setVisibility(View.VISIBLE);
						ScrollView scrollview =
							(ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollview != null) {
							// The scroll is posted so it runs after the dialog has laid out the
							// description text.
							scrollview.post(
									new ScrollToPositionRunnable13(this, scrollview));
						}
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					if (isNewBadHtml(item.getUri())) {
						pendingItem = item;
						TrackErrorListener errorListener =
								new TrackErrorListener(this, item);
						MetadataFetchTask metaTask =
								new MetadataFetchTask(errorListener);
						pendingTask = metaTask;
						metaTask.execute(new String[] { item.getUri() });
					} else
						showTrackInfo(item, StreamMetadata.empty());
				} else {
					pendingItem = item;
					TrackInfoListener6 listener =
						new TrackInfoListener6(this, item);
					if (item.isAsset()) {
						AssetInfoTask assetTask =
								new AssetInfoTask(listener);
						pendingTask = assetTask;
						try {
							// The asset path is the playlist folder joined with the item URI;
							// folder "F" and URI "a.mp3" give "F/a.mp3", and an empty folder
							// leaves the URI alone.
							String assetPath = item.getUri();
							String folder = playlist != null ? playlist.getFolder()
									: "Audio83650/playlist_513012_530702_83650";
							if (folder != null && !"".equals(folder))
								assetPath = folder + "/" + assetPath;
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						} catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null)
								handler.post(new ShowTrackRunnable2(this, item));
						}
					} else {
						StreamInfoTask streamTask =
								new StreamInfoTask(listener);
						pendingTask = streamTask;
						streamTask.execute(new String[] { item.getUri() });
					}
				}
			} else {
				if (handler != null)
					handler.post(new TrackInfoErrorRunnable14(this));
			}
		}
	}

	/**
	 * Called right before the activity options menu is displayed, which is
	 * useful for making program updates before an options menu is shown.
	 * 
	 * @param menu
	 *            options menu
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entry that matches the stored mode each time the menu opens, so the
		// radio state follows changes made through the indicators.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu sub = item.getSubMenu();
			if (sub != null) {
				item = sub.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (item != null)
					item.setChecked(true);
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu sub = item.getSubMenu();
			if (sub != null) {
				int menuId = 0;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					menuId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					menuId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					menuId = R.id.repeat_mode_all;
					break;
				default:
					menuId = R.id.repeat_mode_off;
					break;
				}
				item = sub.findItem(menuId);
				if (item != null)
					item.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Called after onStop when the current activity is being re-displayed to
	 * the user (the user has navigated back to it).
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed, following the manager's status: an expanded one
		// is expanded again, a saved one is reloaded if it is at most 86,400,000 ms (one day) old.
		if (playlistExpandable) {
			LifecycleHelper.detachAll();
			PlaylistStatus status =
				Audio83650_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000);
		}
	}

	/**
	 * Called immediately after onStart has been called.
	 * 
	 * @param savedInstanceState
	 *            is null or contains what ever data was sent to
	 *            onSaveInstanceState(Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is held rather than applied here, and onResume restores it once.
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Called just before the activity starts interacting with the user.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onActivityResumed(this);
	}

	/**
	 * Marks that the instance is being retained across a configuration change.
	 * 
	 * @return the object returned by the superclass
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Sets the flag only; the superclass result is returned unchanged.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves UI information so it can be restored later.
	 * 
	 * @param outState
	 *            bundle in which to place your saved state
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is kept in the field too, and onResume applies that field.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null)
			outState.putParcelable("GettingTrackInfo", pendingItem);
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while it is showing; otherwise the last stored
		// value is saved.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollview = trackInfoView.findViewById(R.id.scrollview);
			if (scrollview != null) {
				trackInfoScrollY = scrollview.getScrollY();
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
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onActivityStarted(this);
		ActivityHelper.applyTheme(getSupportActionBar(), themeIndex);
		streamType = PodcastPreferences.getStreamType(this);
		// Both flags are checked, so a bind already requested by playTrack is not repeated. The
		// intent carries the START action and player type 0.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent(
				"com.draralio.king.james.bible.free.audio.action.START", null,
				this, AudioService.class);
			intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection,
					Context.BIND_AUTO_CREATE);
		}
		// A receiver field that is still set means it is already registered, so onStart does not
		// register it twice without onStop running in between.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
			filter.addAction(
				"com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction(
				"com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
			filter.addAction(
				"com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
			filter.addAction(
				"com.draralio.king.james.bible.free.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioReceiver = new Audio83650$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio83650$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		// Receives the playlist manager's load, save, expand and error broadcasts, which is how
		// asynchronously built playlists reach this activity.
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.draralio.king.james.bible.free.Audio83650.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83650.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83650.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83650.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83650.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio83650$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}
		// Binding depends only on cacheBound, which onStop clears after unbinding.
		if (!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio83650$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		// Called last, so the controls reflect a service that was already bound before this
		// onStart.
		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved before the services are released, unless the manager is already
		// saving or expanding.
		if (playlistExpandable && !Audio83650_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// Both binding flags are cleared together, so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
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
		if (cacheBound) {
			unbindService(audioCacheConnection);
			cacheBound = false;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		// The cached views are dropped, so refreshPlaybackUi and setTrackTitle look them up afresh
		// after the next start.
		trackTitleView = null;
		seekBar = null;
		// Also clears any deferred spinner request, since the refresh item may be recreated before
		// the next expansion.
		hideProgress();
		LifecycleHelper.onActivityStopped(this);
	}

	/**
	 * Called as part of the activity lifecycle when an activity is about to go
	 * into the background as the result of user choice.
	 */
	@Override
	protected void onUserLeaveHint() {
	}

}
