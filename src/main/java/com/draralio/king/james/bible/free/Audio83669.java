/*
 * Shows a fixed list of audio tracks with player controls, and drives a separately bound playback
 * service, a cache service and a ringtone service from it. The playlist is either built straight
 * from array resources or, when it can be expanded, loaded, expanded and saved as a JSON file by a
 * playlist manager service. The playlist object itself goes to that manager through a static
 * setter, and progress comes back on broadcasts registered in onStart and unregistered in onStop.
 * Control buttons, list taps and context menu choices become intents to the services, and play
 * requests first hand this activity's playlist to the playback service. Shuffle and repeat modes
 * live in named shared preferences and are mirrored into both this playlist and the service's,
 * while a track info dialog is filled by background fetch tasks started in onPrepareDialog and its
 * fields survive recreation through the saved instance state.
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

public class Audio83669 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Added to a list row position to turn it into a playlist index in the click and context menu
	 * handlers. It is subtracted again when goto_current_track scrolls to the service's current
	 * index.
	 */
	private int indexOffset;
	Playlist playlist;
	/**
	 * Track whose info dialog is being prepared. It is set before showDialog(3) and saved as
	 * "GettingTrackInfo" so a recreated activity resumes the fetch. It is cleared by
	 * postTrackInfo, by a failed asset open and by onDestroy.
	 */
	AudioItem pendingItem;
	/**
	 * When true, the next populateList call that has both a playlist and a bound service may start
	 * track 0. onCreate resets it to false, and populateList clears it after its one check.
	 */
	boolean pendingListRestore;
	AudioService audioService;
	/**
	 * Stops onStart from binding a second time while a bind is outstanding; onStop clears it
	 * together with serviceBound after unbinding.
	 */
	private boolean bindRequested = false;
	/**
	 * URI compared by isDifferentTrack before a live-stream metadata fetch, where a match skips
	 * the fetch. It is kept across recreation under "LastBad7Html". It is declared volatile, so a
	 * write on one thread is visible to reads on another.
	 */
	volatile String lastHtml;
	/**
	 * Records that showProgressAction ran before the refresh menu item existed.
	 * onCreateOptionsMenu replays it once the item is found, and it is saved across recreation.
	 */
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
	 * expandable.
	 */
	private boolean refreshPending;
	private boolean retainingConfig;
	/**
	 * List view state read in onRestoreInstanceState, then applied and cleared in onResume so it
	 * is used once.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	private boolean playlistExpandable;
	private Audio83669$PlaylistManagerReceiver playlistReceiver;
	private Toast toast = null;
	private ImageButton playButton, pauseButton;
	private Audio83669$SetRingtoneReceiver ringtoneReceiver;
	private Audio83669$AudioServiceReceiver audioServiceReceiver;
	AudioCacheService audioCacheService;
	private TextView trackTitleView;
	TextView timeCurrentView;
	private TextView timeTotalView;
	SeekBar seekBar;
	private ImageView coverImage;
	private View trackInfoView;
	/**
	 * While true, onPrepareDialog fills dialog 2 and onSaveInstanceState captures the dialog's
	 * scroll offset.
	 */
	boolean showingTrackInfo;
	/**
	 * Scroll offset of the info dialog's scroll view, restored through ScrollToPositionTask22 when
	 * the description is shown.
	 */
	int trackInfoScrollY;
	/**
	 * Text fields for dialog 2, filled by setTrackInfo, read by onPrepareDialog and carried
	 * through the instance state bundle. A null or empty value hides that section of the dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Last text given to setTrackTitle, saved as "StatusText" and reapplied in onCreate.
	 */
	String statusText;
	/**
	 * Seeds the five feature flags below. Each flag gates a context menu entry and its handler, or
	 * the share action in the options menu.
	 */
	private static boolean sDefaultEnabled = true;
	private boolean ringtoneEnabled = sDefaultEnabled;
	private boolean notificationEnabled = sDefaultEnabled;
	private boolean alarmEnabled = sDefaultEnabled;
	private boolean shareEnabled = sDefaultEnabled;
	private boolean shareMenuEnabled = sDefaultEnabled;
	boolean headerVisible = false;
	/**
	 * Created with no arguments during construction, so it posts to the looper of the thread that
	 * built the activity.
	 */
	private final Handler handler = new Handler();
	boolean serviceBound = false;
	/**
	 * onStart binds the cache service only while this is false, and onStop unbinds only while it
	 * is true and then clears it.
	 */
	boolean suppressNext;
	/**
	 * Display rotation recorded at the end of onCreate; it stays -1 when no display is returned.
	 */
	private int rotation = -1;
	/**
	 * -1 means not read yet. onCreate fills it from ActivityHelper.getThemeIndex, and it is then
	 * used for the action bar, the theme and the app title in share text.
	 */
	int themeId = -1;
	private CacheRefreshTask3 backgroundTask;
	TrackInfoTask loadTask;
	PlaylistLoader playlistLoader;
	private static HomeAsUpPolicy sThemeHelper = new HomeAsUpPolicy();
	/**
	 * Refreshed from PodcastPreferences in every onStart.
	 */
	private StreamType playerType = StreamType.STREAM;
	/**
	 * Drives the blinking of the current time text through startTimeBlink and stopTimeBlink.
	 */
	ProgressTicker timeBlinker = new ProgressTicker(new BlinkRunnable3(this));

	static String formatTime(final int position) {
		return TimeFormat.format(position);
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

	// Build the "listening to" text for a track
	private String buildTrackLabel(final AudioItem item) {
		// A title takes priority. With no title the URI alone is used and artist, album and year
		// are ignored. With neither, the result is listening_to of an empty string, as it is for a
		// null item.
		String message = "";
		if (item != null) {
			message = item.getTitle();
			if (message == null || message.length() <= 0) {
				message = item.getUri();
				if (message == null || message.length() <= 0) {
					message = "";
				}
				else {
					message = item.getUri();
				}
			}
			else {
				final String artist = item.getArtist();
				final boolean haveArtist = artist != null && artist.length() > 0;
				final String album = item.getAlbum();
				final boolean haveAlbum = album != null && album.length() > 0;
				final String year = item.getYear();
				final boolean haveYear = year != null && year.length() > 0;
				// The parenthesis is added only when at least one of artist, album or year is
				// non-empty, and the parts are joined by ", " in that order. For title "T", an
				// empty artist, album "A" and year "Y", the text becomes "T (A, Y)".
				if (haveArtist || haveAlbum || haveYear) {
					message += " (";
					if (haveArtist) {
						message += artist;
						if (haveAlbum) {
							message += ", " + album;
						}
						if (haveYear) {
							message += ", " + year;
						}
					}
					else if (haveAlbum) {
						message += album;
						if (haveYear) {
							message += ", " + year;
						}
					}
					else if (haveYear) {
						message += year;
					}
					message += ')';
				}
				// For an item with a public URI the URI follows after one space, giving "T (A, Y)
				// uri". The space is skipped only if the text is still empty.
				if (item.hasPublicUri()) {
					if (message.length() > 0)
						message += ' ';
					message += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, message);
	}

	// Set the given track as ringtone, notification sound or alarm sound
	private void setRingtone(final int menuPosition, final int ringtoneType) {
		// Checks run in this order, and each failure ends in a long toast: storage mounted,
		// playlist present, index valid, item present, not a live stream, then telephony for the
		// ringtone type only. ringtoneTypeName is called only to build the storage and live-stream
		// messages, and it throws IllegalArgumentException for a type other than the three
		// RingtoneManager types.
		final String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			if (playlist != null) {
				AudioItem audioItem;
				if (playlist.isValidIndex(menuPosition)) {
					audioItem = playlist.getItem(menuPosition);
				}
				else
					audioItem = null;
				if (audioItem != null) {
					final boolean isStream = audioItem.getType().isLiveStream();
					if (isStream) {
						Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
					}
					else if (hasTelephony()
						|| ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						// Notification and alarm sounds are allowed without telephony; only
						// TYPE_RINGTONE needs a phone-capable device. The service gets the item,
						// the playlist folder and the type as extras.
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER",
							playlist.getFolder());
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE",
							ringtoneType);
						startService(intent);
					}
					else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
					.show();
			}
		}
		else {
			Toast.makeText(
				this,
				getString(R.string.unable_to_set_no_external_storage,
					ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	// Ask the playlist manager to load the saved playlist
	private void loadPlaylist(final long maxAge) {
		// Sends the LOAD action with the JSON file name and a maximum age in milliseconds. Callers
		// pass 86400000 normally and 0 when track info is being restored. onStart registers a
		// receiver for the PlaylistManager broadcasts, including PLAYLIST_LOADED and
		// PLAYLIST_NOT_LOADED.
		final Intent loadIntent = new Intent(
			"com.draralio.king.james.bible.free.Audio83669.PlaylistManager.action.LOAD", null, this,
			Audio83669_PlaylistManager.class);
		loadIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
			"Audio83669_playlist.json");
		loadIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadIntent);
	}

	// (Re)populate the track listing UI
	void populateList(final ListView listView) {
		// Does nothing for a null list view.
		if (listView != null) {
			// The first call creates the adapter over the current playlist. Later calls swap the
			// playlist into the existing adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
					R.layout.audio_list_row_audio83669));
			}
			else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Activity-private preferences written by saveListPosition, kept apart from the named
			// file that holds the shuffle and repeat modes. With nothing stored, the list goes to
			// row 0 at offset 0.
			final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				final int index = prefs.getInt("listIndex", 0);
				final int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// We need the playlist to be loaded before we start the player
			if (pendingListRestore && playlist != null
				&& audioService != null) {
				// Playback starts at track 0 only if the service is stopped, or is paused on
				// another playlist. A pause on this same playlist is left alone, so it can be
				// resumed.
				final boolean playingPlaylist = playlist
					.isSamePlaylist(audioService.getPlaylist());

				// Start playing from the first track
				if (audioService.isStopped()
					|| (audioService.isPaused() && !playingPlaylist)) {
					playTrack(0);
				}
				// Cleared whether or not playback started, so the auto-start runs at most once per
				// request.
				pendingListRestore = false;
			}
		}
	}

	// Fill in the track info fields from the item and its stream metadata
	void setTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		// The empty instance is compared by identity, so only the shared StreamMetadata.empty()
		// object counts as no metadata. The item is dereferenced on every path, so it must not be
		// null.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			final String lineSeparator = System.getProperty("line.separator");
			// With a song title, the dialog title gets it after a blank line: "Station" +
			// separator + separator + "Song".
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			// A non-zero status reads as online and zero as offline. The listener counts, peak,
			// maximum and bitrate follow, one per line.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
					metadata.getCurrentListeners(), metadata.getUniqueListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
				.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so onPrepareDialog hides those three
		// sections for any track shown through this method.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	// Send the track info to the main thread
	void postTrackInfo(final AudioItem audioItem, final StreamMetadata audioInfo) {
		// Clearing the task and pending item first means a state save after this point no longer
		// records a fetch in flight. The result is applied on the handler's thread by
		// StartPlaybackTask.
		loadTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new StartPlaybackTask(this, audioItem, audioInfo));
		}
	}

	// Update the shuffle mode indicator in the controls area
	private void updateShuffleIndicator(final PlaylistMode mode) {
		final ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	// Change the playlist mode - sequential or shuffle
	private void setPlaylistMode(final PlaylistMode mode, final String message) {
		// The mode is applied to this activity's playlist and, separately, to the service's
		// playlist, because the service may hold another playlist object.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist p = null;
		if (audioService != null) {
			p = audioService.getPlaylist();
		}
		if (p != null) {
			p.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// The service's playlist is shuffled here only when it does not hold the same
				// tracks as this one, or when this activity has no playlist. With the same tracks,
				// it is not shuffled again.
				if (playlist != null ? !p.hasSameTracks(playlist) : true)
					p.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		// Stored by enum name in the named preferences file that getPlaylistMode reads, so the
		// choice survives restarts; commit writes synchronously.
		final SharedPreferences prefs = getSharedPreferences(
			"com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		// Menu paths pass null and change the mode silently, while the indicator clicks pass a
		// message to toast.
		if (message != null && message.length() > 0)
			showToast(message);
	}

	// Update the repeat mode indicator in the controls area
	private void updateRepeatIndicator(final RepeatMode mode) {
		final ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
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

	// Change the repeat mode
	private void setRepeatMode(final RepeatMode mode, final String message) {
		// Follows the same pattern as setPlaylistMode without any shuffle step. The service, this
		// playlist, the indicator and the "REPEAT_MODE" preference all get the new mode.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		final SharedPreferences prefs = getSharedPreferences(
			"com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	// Update the play/pause indicator in the controls area
	void updatePlayPauseButtons(final boolean playing) {
		// Pause shows only while playing and while the service is playing this playlist; in every
		// other case the play button shows. Both buttons are looked up on first use and cached.
		final boolean visible = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (visible)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (visible)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	// Check whether a cached copy of the given track exists
	private boolean isCached(final String uri) {
		// True only when the cache service is bound, the URI is non-empty, and a file exists at
		// the path the cache service gives for it.
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	// True if the given address is not the one that last failed
	boolean isDifferentTrack(final String html) {
		// A null URI returns false, so onPrepareDialog skips the fetch and posts empty metadata.
		// With lastHtml "u", passing "u" gives false and passing "v" gives true.
		return html != null && !html.equals(lastHtml);
	}

	// Tell the Player to start and play the clicked track
	void playTrack(final int trackIndex) {
		// The index is set on the playlist before the service receives it, so the service starts
		// at the chosen track. The item is read from the list adapter, so the adapter must already
		// be set, as populateList does.
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex); // Set the index to play
		}
		final AudioItem audioItem = (AudioItem) getListAdapter()
			.getItem(trackIndex);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.preparePlaylist();
			// Auto-resume is turned off before the play intent is sent, and the intent also
			// carries the track index.
			audioService.setAutoResume(false);
			final Intent startIntent = new Intent(audioService.getPlayAction(), null, this,
				audioService.getClass());
			startIntent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", trackIndex);
			startService(startIntent);
			// Clearing the cached title view makes refreshSeekBar reload the title from the
			// service's now playing text.
			trackTitleView = null;
			// If no service is bound yet, the same intent is used for binding; otherwise the
			// controls are refreshed straight away.
			if (!serviceBound) {
				bindRequested = true;
				bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				// Prepare the new controls state
				refreshSeekBar();
			}
		}
	}

	// Hand a playlist to the service, keeping its current track where possible
	void updateServicePlaylist(final Playlist newPlaylist) {
		// Does nothing unless both the service and the new playlist exist. A service with no
		// playlist simply receives the new one.
		if (audioService != null && newPlaylist != null) {
			final Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.sync();
				// When the service's playlist is identical to this activity's, no index matching
				// is done and only the player state is copied. Otherwise the service must be on
				// the same playlist as newPlaylist, or the method returns and leaves the service
				// untouched.
				if (!current.isIdenticalTo(playlist)) {
					if (!current.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept when it still points at the service's current
					// item. If not, the item is looked up in newPlaylist, first as an item and
					// then by URI, and -1 means not found. For example, a service index of 4 with
					// the current item sitting at 7 in newPlaylist makes 7 the index used.
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
						final AudioItem item = audioService.getCurrentItem();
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
					// An invalid index, including -1, leaves newPlaylist's own current index in
					// place.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied before the hand-over, so newPlaylist reports what the
				// service is doing; preparePlaylist then runs on the new list.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.preparePlaylist();
		}
	}

	// Show a short message, reusing a single toast
	private void showToast(final String message) {
		// Null or empty messages are dropped. A single toast is created once and reused, so a new
		// message replaces its text instead of stacking another toast.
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

	private String ringtoneTypeName(final int ringtoneType) {
		String typeName = "";
		// Maps the three RingtoneManager types to display names; any other value throws
		// IllegalArgumentException.
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new java.lang.IllegalArgumentException(
					"Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	// Set the total time text in the controls area
	private void setTotalTimeText(final String time) {
		// The view is looked up on first use and cached; nothing happens if the layout has no such
		// view.
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	// Set the current time text in the controls area
	final void setCurrentTimeText(final String time) {
		// Uses the same lazy lookup as setTotalTimeText. stopTimeBlink also relies on this cached
		// view having been set.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/*
	 * Runnable that periodically updates the current play
	 * position text
	 */
	Runnable progressRunnable = new ProgressUpdater(this);

	// Kick off a service to expand the current playlist
	final void expandPlaylist() {
		// Built with the application context, with the manager class as target.
		final Intent expandIntent = new Intent(
			"com.draralio.king.james.bible.free.Audio83669.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Audio83669_PlaylistManager.class);
		// The playlist is rebuilt from the asset folder with the stored shuffle and repeat modes.
		// The resulting object goes to the manager through its static setter, while the intent
		// carries only the resource ids of the four track arrays, the file name and the save flag.
		final PlaylistExpander expander = new PlaylistExpander(this);
		final Playlist p = expander.setFolder("Audio83669/playlist_513012_530702_83669")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setActivityClassName(getClass().getName())
			.build();
		if (p != null) {
			Audio83669_PlaylistManager.setPlaylist(p);
			expandIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio83669_track_files);
			expandIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio83669_track_titles);
			expandIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio83669_track_descriptions);
			expandIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio83669_track_types);
			expandIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				"Audio83669_playlist.json");
			expandIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
			startService(expandIntent);
			// The spinner stays on the refresh item until hideProgressAction, which onStop calls.
			showProgressAction();
		}
		else {
			// If the builder returns null, a toast is shown and the list is repopulated with
			// whatever playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
				.show();
			populateList(getListView());
		}
	}

	// Set the title of the track in the player in the controls area
	final void setTrackTitle(final String title) {
		// Kept in statusText so onCreate can restore it after recreation.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	// Return the current repeat mode
	final RepeatMode getRepeatMode() {
		// The stored preference wins, and it defaults to OFF when the key is missing. valueOf
		// never returns null and throws IllegalArgumentException for an unknown stored name. The
		// fallbacks below therefore run only when getSharedPreferences returns null; they take
		// this playlist's mode, then the service's, then OFF.
		RepeatMode repeatMode = null;
		final SharedPreferences prefs = getSharedPreferences(
			"com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
				RepeatMode.OFF.name()));
		if (repeatMode == null) {
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
	}

	// Return the current playlist mode
	final PlaylistMode getPlaylistMode() {
		// Uses the same lookup order as getRepeatMode, with SEQUENTIAL as the default.
		PlaylistMode mode = null;
		final SharedPreferences prefs = getSharedPreferences(
			"com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
				PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

	// Save the list scroll position in shared preferences
	private void saveListPosition() {
		// Saves the first visible row and its top pixel offset, which is negative when the row is
		// partly scrolled off. With no child views, the offset is 0.
		final int rowIndex = getListView().getFirstVisiblePosition();
		final int rowYPos = getListView().getChildAt(0) == null ? 0 : getListView()
			.getChildAt(0).getTop();
		final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", rowIndex);
				editor.putInt("listTop", rowYPos);
				// Player state and current track are stored only when a playlist exists;
				// populateList reads back only listIndex and listTop.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState()
						.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	// See if the current player is playing the playlist
	final boolean isPlayingPlaylist() {
		// False when either the service or this playlist is missing.
		return audioService != null
			&& playlist != null
			&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	// Stop blinking the current time and leave it visible
	void stopTimeBlink() {
		// Needs the cached current time view. After stopping, the view is set visible whatever
		// state the ticker left it in.
		if (timeBlinker != null && timeCurrentView != null) {
			timeBlinker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	// Detect if this device is telephony capable
	private boolean hasTelephony() {
		// A null TelephonyManager counts as phone capable; only PHONE_TYPE_NONE means no
		// telephony.
		boolean hasPhone = false;
		final TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		hasPhone = telManager == null
			|| telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return hasPhone;
	}

	// Build the intent used to share what is playing
	private Intent getShareIntent() {
		// The text comes from the first source that applies. First is the service's now playing
		// text, unless it is empty or the no_track string, followed by a public URI. Next is the
		// label of this playlist's current item, and last is listening_to with the app title. For
		// example, now playing "Song" with public URI "u" gives listening_to("Song") + " u".
		String text = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			final String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
				&& !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			final AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasPublicUri()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildTrackLabel(playlist.getCurrentItem());
		}
		final String shareText = text.length() == 0
			? getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId))
			: text;
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	// Show the progress spinner in the action bar, or remember to once it exists
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	// Reset the seek bar and current time text
	void resetSeekBar() {
		// Puts the bar at 0 and the time at "0:00" without touching the total time or the enabled
		// state.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Removes the spinner view and clears progressPending, so a later onCreateOptionsMenu does not
	 * replay it.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	// Bring the seek bar and time texts up to date with the player
	final void refreshSeekBar() {
		// Unlike the other views, the seek bar is looked up again on every call, since onStop
		// clears it.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only while the service plays this playlist; otherwise it is
			// disabled and left as it is.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					// -1 from the service means unknown and is shown as progress 0 and "0:00". Any
					// other position sets both the bar and the text, in the same units the bar's
					// maximum takes from getDuration.
					final int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormat.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					final int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormat.format(duration));
					}
					else {
						setTotalTimeText("0:00");
					}
					// The progress runnable is posted once, after 1000 ms, and only while playing;
					// a paused track shows a still position.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on each refresh, and the play/pause pair follows the
				// service's playing flag.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener5(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	// Ask the playlist manager to save the playlist
	final void savePlaylist() {
		// The playlist goes through the manager's static setter before the SAVE intent, which
		// carries only the file name.
		final Intent saveIntent = new Intent(
			"com.draralio.king.james.bible.free.Audio83669.PlaylistManager.action.SAVE", null, this,
			Audio83669_PlaylistManager.class);
		saveIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
			"Audio83669_playlist.json");
		Audio83669_PlaylistManager.setPlaylist(playlist);
		startService(saveIntent);
	}

	// Start blinking the current time
	void startTimeBlink() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/**
	 * Reads both modes from preferences and redraws the two indicators.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper runs before the default back handling.
		LifecycleHelper.checkActivity(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(final View view) {
		if (view != null) {
			final int id = view.getId();
			// Play hands this playlist to the service, prepares it, and starts the current track
			// with player type 0. Without a playlist, it starts track 0.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.preparePlaylist();
					final Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
					intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// When the service plays this playlist, previous and next go to the service.
				// Otherwise only this playlist's cursor moves and the list is redrawn, so nothing
				// starts playing.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this,
						audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.previous();
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE. The repeat box cycles OFF,
				// ONE_TRACK, ALL_TRACKS and back to OFF, each step with a toast.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				final RepeatMode repeatMode = getRepeatMode();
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
					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		// The item id carries the list row position given in onCreateContextMenu, and indexOffset
		// turns it into a playlist index. An id of -1 goes straight to the superclass.
		final int itemId = item.getItemId();
		boolean handled;
		if (itemId != -1) {
			final int index = indexOffset + itemId;
			// Groups 1 to 3 set the ringtone, notification and alarm sounds, and group 4 shares
			// the track, each only while its flag is on. A disabled flag still counts as handled.
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled) {
						Intent intent;
						if (playlist != null) {
							final AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								// The text is buildTrackLabel of the row's item, or listening_to
								// with the app title when that label is empty.
								final String label = buildTrackLabel(audioItem);
								final String shareText = label.length() == 0
									? getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId))
									: label;
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
								intent = null;
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							intent = null;
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							// Group 6 stores the item and shows dialog 3, whose onPrepareDialog
							// starts the info fetch.
							pendingItem = audioItem;
							showDialog(3);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(index);
						// Groups 11 and 12 download a cacheable, non-live track, with autoplay
						// true and false respectively. A bound cache service queues the download
						// directly; otherwise the cache service is started with a DOWNLOAD intent.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.queueDownload(audioItem.getUri(), false, true);
								break;
							}
							final Intent intent = new Intent(
								"com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
					break;
				case 12:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.queueDownload(audioItem.getUri(), false, false);
								break;
							}
							final Intent intent = new Intent(
								"com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
					break;
				case 13:
					// Cancelling needs the bound cache service; without it nothing happens.
					if (playlist != null && audioCacheService != null) {
						final AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					// Groups 14 and 15 both play the row.
					playTrack(index);
					break;
				case 15:
					playTrack(index);
					break;
				case 16:
					// Pause and stop act only when the row is the current track of the playlist
					// the service is playing.
					if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case 17:
					if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						boolean changed;
						// For the service's current track, the player seeks to 0 and the cached
						// size is reset. For any other row only the cached size is reset, which
						// needs the cache service. The list redraws whenever anything changed.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.preparePlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setSize(playlist.getItemUri(index), 0);
							}
							changed = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setSize(playlist.getItemUri(index), 0);
							changed = true;
						}
						else {
							changed = false;
						}
						if (changed) {
							final BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioCacheService != null) {
								// Deletes through the bound cache service, or with a DELETE intent
								// when that service is not bound.
								audioCacheService.deleteAudio(audioItem.getUri());
								break;
							}
							final Intent intent = new Intent(
								"com.draralio.king.james.bible.free.AudioCache.action.DELETE", null,
								getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			// Every listed group reaches here, so the menu event is consumed even when nothing was
			// done.
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		// The layout and controls are set up before their listeners are wired, and the list view
		// exists before registerForContextMenu and populateList use it.
		setContentView(R.layout.audio_list);
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// An inflated id of View.NO_ID leaves the controls with the id from their own
			// layout.
			stub.setInflatedId(View.NO_ID);
			final View controls = stub.inflate();
			// A null inflation hides the stub.
			if (controls == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				final TextView titleView = (TextView) controls.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// parseColor throws IllegalArgumentException for a bad string; the catch
						// keeps the default colour in that case.
						titleView.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (final IllegalArgumentException e) {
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
		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		final View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActivityHelper.getThemeIndex(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.applyActionBarStyle(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.setupActionBar(this, actionBar, themeId);
		}
		final ListView listView = getListView();
		registerForContextMenu(listView);
		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}
		boolean restoringTrackInfo;
		if (bundle != null) {
			// restoringTrackInfo is true when the dialog was showing or a fetch was in flight. In
			// that case loadPlaylist passes 0 instead of 86400000 as the maximum age.
			final boolean showing = showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			lastHtml = bundle.getString("LastBad7Html");
			pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			restoringTrackInfo = pendingItem != null ? true : showing;
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = bundle.getBoolean("StartProgressWhenActionReady");
			refreshPending = bundle.getBoolean("NeedRefreshAction");
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}
		else {
			restoringTrackInfo = false;
		}
		pendingListRestore = false;
		// When the manager is idle, an expandable playlist is loaded from the JSON file and the
		// refresh action is enabled; otherwise the playlist is built from the array resources and
		// shown at once. When the manager is still loading or expanding, only the flags and
		// spinner are set and no list is populated here.
		if (!Audio83669_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio83669_track_types,
				R.array.Audio83669_track_files);
			if (playlistExpandable) {
				refreshPending = true;
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			}
			else {
				playlist = new PlaylistExpander(this).setFolder("Audio83669/playlist_513012_530702_83669")
					.setTracks(this, R.array.Audio83669_track_files,
						R.array.Audio83669_track_titles,
						R.array.Audio83669_track_descriptions,
						R.array.Audio83669_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setActivityClassName(getClass().getName())
					.build();
				populateList(listView);
			}
		}
		else {
			if (bundle == null) {
				// Only on a fresh start, since a recreated activity restored both flags from the
				// bundle.
				refreshPending = playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio83669_track_types, R.array.Audio83669_track_files);
			}
			if (Audio83669_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		LifecycleHelper.onActivityCreated(this);
		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view,
		final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Indexes use the offset, but each menu item id is the raw row position, which
		// onContextItemSelected offsets again.
		final int index = info.position + indexOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			final AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony, while notification, alarm and share depend
			// only on their flags.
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
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
			// Each dialog is created once per id and reused; onPrepareDialog fills it each time it
			// is shown.
			case ActivityHelper.DIALOG_ABOUT:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case 2:
				// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
				// its fields and scroll view.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogOkListener22(this))
					.setOnCancelListener(new DialogCancelListener22(this))
					.create();
				break;
			case 3: {
				// Dialog 3 is an indeterminate spinner. Its fetch starts in onPrepareDialog rather
				// than here, so each showing starts a new one, and a cancel goes to
				// CancelLoadingListener2.
				final ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelLoadingListener2(this));
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider receives the intent built now, from whatever is playing when the menu
		// is created, and keeps its history in share_history.xml.
		if (shareMenuEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(getShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only while refreshPending is set, and a spinner requested before
		// the menu existed is replayed here.
		if (refreshPending) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgressAction();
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
		// The info fetch is cancelled with interruption and references are dropped; the cover
		// image releases its drawables.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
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
	protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
		// Rows whose offset index is negative are ignored.
		final int index = indexOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.refresh:
				// Refresh saves the list position first, so populateList can restore it after the
				// expansion.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(getShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				// Shuffle entries return false, so after the mode changes the item still goes on
				// to ActivityHelper.handleOptionsItem and the superclass.
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				// Repeat entries change the mode only when a playlist exists, and only then count
				// as handled.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					final AudioService service = audioService;
					// Scrolls to the service's current index minus the offset, but only when the
					// service plays this playlist and has a track.
					if ((service != null) && playlist.isSamePlaylist(service.getPlaylist()) && service.hasCurrentTrack()) {
						getListView().setSelection(service.getPlaylist().getCurrentIndex() - indexOffset);
						handled = true;
						break;
					}
				}
				// Reached when there is no current track of this playlist to show.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				handled = false;
				break;
		}
		// Unhandled items fall through to ActivityHelper and then to the superclass.
		return handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onActivityPaused(this);
		super.onPause();
		// Saves the list position each time the activity pauses.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Each section shows its heading, line and text only for a non-empty value, and hides
			// all three otherwise; missing views are skipped.
			if (showingTrackInfo && trackInfoView != null) {
				final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					}
					else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView.findViewById(R.id.artist_line);
				final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
				final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView.findViewById(R.id.album_line);
				final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
				final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView.findViewById(R.id.year_line);
				final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
				final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
				final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Restore the saved scroll position once laid out
							scrollView.post(new ScrollToPositionTask22(this, scrollView));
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
		else if (id == 3) {
			// For live streams, a URI other than lastHtml starts a metadata fetch, while the same
			// URI posts empty metadata at once. Other tracks are read through a file descriptor
			// when they are assets, and through a stream info task otherwise.
			final AudioItem item = pendingItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					if (isDifferentTrack(item.getUri())) {
						pendingItem = item;
						final PlaylistTrackListener2 listener = new PlaylistTrackListener2(this, item);
						final MetadataFetchTask task = new MetadataFetchTask(listener);
						loadTask = task;
						task.execute(new String[] { item.getUri() });
					}
					else {
						postTrackInfo(item, StreamMetadata.empty());
					}
				}
				else {
					pendingItem = item;
					final TrackInfoCallback22 listener = new TrackInfoCallback22(this, item);
					if (item.isAsset()) {
						final AssetInfoTask task = new AssetInfoTask(listener);
						loadTask = task;
						try {
							final String uri = item.getUri();
							// The asset path is folder + "/" + uri, so folder "F" and uri "a.mp3"
							// give "F/a.mp3"; a null or empty folder uses the uri alone.
							final String folder = playlist != null ? playlist.getFolder()
									: "Audio83669/playlist_513012_530702_83669";
							final String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						}
						catch (final IOException e) {
							// If the asset cannot be opened, the fetch state is cleared and
							// PrepareTrackTask22 is posted for the item instead.
							e.printStackTrace();
							loadTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new PrepareTrackTask22(this, item));
							}
						}
					}
					else {
						final StreamInfoTask task = new StreamInfoTask(listener);
						loadTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			}
			else if (handler != null) {
				// Showing dialog 3 without a pending item posts ShowTrackInfoError2.
				handler.post(new ShowTrackInfoError2(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Ticks the submenu entry that matches the stored mode; a missing menu item or submenu is
		// skipped.
		final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			final SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				final MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL
					? R.id.shuffle_mode_off
					: R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			final SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				final RepeatMode repeatMode = getRepeatMode();
				int itemId;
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
					default:
						itemId = R.id.repeat_mode_off;
						break;
				}
				final MenuItem checkedItem = subMenu.findItem(itemId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed. EXPANDED status expands again, SAVED reloads
		// with maximum age 86400000, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.detachAll();
			final PlaylistStatus state = Audio83669_PlaylistManager.readStatus(this);
			if (state == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (state == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		listState = bundle.getParcelable("listState");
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
		// Marks that a configuration change is retaining state; onPause clears it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// The keys written here match the ones onCreate reads back.
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);
		if (pendingItem != null) {
			bundle.putParcelable("GettingTrackInfo", pendingItem);
		}
		bundle.putString("LastBad7Html", lastHtml);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view only while the dialog shows. Otherwise it
		// is not written, and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", progressPending);
		bundle.putBoolean("NeedRefreshAction", refreshPending);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onActivityStarted(this);
		ActivityHelper.applyTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getStreamType(this);
		// Binds once with the START action and player type 0; playTrack can also bind if it runs
		// before the connection exists.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			final Intent intent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, this,
				AudioService.class);
			intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null, and onStop unregisters and
		// nulls it, so a start/stop cycle never registers twice.
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter(
				"com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio83669$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter(
				"com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio83669$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			final IntentFilter filter = new IntentFilter(
				"com.draralio.king.james.bible.free.Audio83669.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
				"com.draralio.king.james.bible.free.Audio83669.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83669.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
				"com.draralio.king.james.bible.free.Audio83669.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83669.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio83669$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// The cache service connection is requested on each start while suppressNext is false.
		if (!suppressNext) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio83669$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		// Brings the controls up to date with whatever the service is doing.
		refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless a save is already running.
		if (playlistExpandable && !Audio83669_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		// Clearing both bind flags lets the next onStart bind again.
		if (serviceBound) {
			unbindService(audioConnection);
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
		if (suppressNext) {
			unbindService(cacheConnection);
			suppressNext = false;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		// The cached views are cleared so the next start looks them up again, and the spinner is
		// removed along with its pending flag.
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		LifecycleHelper.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Passed to bindService in onStart and playTrack, and to unbindService in onStop.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection3(this);

	/**
	 * Used to bind the cache service in onStart and to unbind it in onStop.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection6(this);
	/**
	 * Created and registered in onStart with its activity field set to this, and unregistered in
	 * onStop.
	 */
	private Audio83669$AudioCacheServiceReceiver audioCacheServiceReceiver;
}
