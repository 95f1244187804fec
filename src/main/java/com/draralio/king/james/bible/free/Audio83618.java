/*
 * Shows a playlist of audio tracks with transport buttons, a seek bar, shuffle and repeat
 * indicators, a per-track context menu and a track info dialog. onCreate either builds the
 * playlist from track resource arrays or asks Audio83618_PlaylistManager to load it. onStart binds
 * AudioService and AudioCacheService and registers four broadcast receivers; onStop saves, unbinds
 * and unregisters in turn. The playlist, playerService and cacheService fields are shared with the
 * connection, receiver and task classes that call back in. Shuffle and repeat modes live in shared
 * preferences and are pushed to both the local playlist and the service.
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
 * The activity is also the click listener for the play, pause, prev, next, shuffle and repeat
 * views that onCreate wires up.
 */
public class Audio83618 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Shared by all instances; onCreate asks it whether the action bar's home button should act as
	 * up for the "classic" style.
	 */
	private static HomeAsUpPolicy sThemeHelper = new HomeAsUpPolicy();

	/**
	 * -1 means not resolved yet. onCreate fills it once from ActivityHelper.getThemeIndex, and it
	 * is then passed to the theme, action bar and app title helpers.
	 */
	int themeId = -1;

	/**
	 * Cancelled and dropped in onStop so it cannot outlive the visible activity.
	 */
	private PlaybackCacheTask asyncLoadTask;

	private StreamType playbackMode = StreamType.STREAM;

	private Audio83618$AudioServiceReceiver audioServiceReceiver;

	private Audio83618$SetRingtoneReceiver ringtoneReceiver;

	private Audio83618$PlaylistManagerReceiver playlistManagerReceiver;

	private Audio83618$AudioCacheServiceReceiver cacheServiceReceiver;

	/**
	 * Tells onStart and playTrack whether to bind again, and onStop whether to unbind; onStop sets
	 * it false after unbinding.
	 */
	boolean serviceBound = false;

	/**
	 * Stops onStart and playTrack from issuing a second bindService while one is already asked
	 * for. It is cleared only in onStop, next to serviceBound.
	 */
	private boolean bindRequested = false;

	/**
	 * Each allow flag gates both the entry added in onCreateContextMenu and the matching action in
	 * onContextItemSelected.
	 */
	private boolean allowRingtone = true;

	private boolean allowNotification = true;

	private boolean allowAlarm = true;

	private boolean allowShare = true;

	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring its
	 * ShareActionProvider.
	 */
	private boolean showShareAction = true;

	/**
	 * Set in onCreate from Playlist.isExpandable, or restored from the bundle. When true, the
	 * playlist comes through the manager service, onRestart reloads or re-expands it, and onStop
	 * asks for it to be saved.
	 */
	private boolean playlistExpandable;

	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
	 * and then cleared.
	 */
	private Parcelable savedListState;

	/**
	 * When set, initListView starts track 0 if the service is stopped, or paused on another
	 * playlist, and then clears it. onCreate always starts it false.
	 */
	boolean needsStateSync;

	/**
	 * Non-null only while the options menu holds the refresh item; showProgressIndicator and
	 * onExpandFinished swap its action view.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Records a spinner request made before the menu existed. onCreateOptionsMenu replays it, and
	 * it survives recreation through the saved state.
	 */
	private boolean progressVisible;

	/**
	 * Keeps the refresh item in the options menu. onCreate sets it for expandable playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * Created on the thread that builds the activity, so runnables that background loaders post
	 * here run on that thread's looper.
	 */
	private final Handler handler = new Handler();

	/**
	 * True while dialog 2 should show its fields; onPrepareDialog fills them only then, and the
	 * value is saved across recreation.
	 */
	boolean showingTrackInfo;

	/**
	 * Content view inflated in onCreateDialog for dialog 2. onPrepareDialog and
	 * onSaveInstanceState look up its children.
	 */
	private View trackInfoView;

	/**
	 * Text for the info dialog's sections. A null or empty string hides that section's heading,
	 * rule and text. All six are saved and restored with the instance state.
	 */
	String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoShoutcast,
			trackInfoDetail;

	/**
	 * Item whose info is being fetched. It is set before showDialog(3), saved across recreation,
	 * and cleared when results arrive or loading fails.
	 */
	AudioItem pendingItem;

	PlaylistLoader metadataRequest;

	/**
	 * Scroll offset of the info dialog's text. It is captured in onSaveInstanceState, restored in
	 * onCreate, and zeroed by resetTrackInfoFields.
	 */
	int trackInfoScrollY;

	private int lastRotation = -1;

	/**
	 * Null before the service connects and after onDestroy, so callers check it first.
	 */
	AudioService playerService;

	/**
	 * Bound in onStart or playTrack and unbound in onStop.
	 */
	private ServiceConnection playerConnection = new PlaybackServiceConnection4(this);

	/**
	 * onStart binds the cache service only while this is false, and onStop unbinds only while it
	 * is true and then clears it.
	 */
	boolean hasPendingSetup;

	AudioCacheService cacheService;

	private ServiceConnection cacheConnection = new CacheServiceConnection13(this);

	/**
	 * Started by showPausedState and stopped by stopTimeBlink.
	 */
	ProgressTicker progressIndicator = new ProgressTicker(new SecondaryBlinkTask(this));

	/**
	 * Posted one second after updateControls finds playback running.
	 */
	Runnable progressUpdater = new SecondaryProgressUpdater(this);

	private boolean retainingConfig;

	/**
	 * The info loader in flight, if any. onDestroy cancels it; showTrackInfo and clearPendingTrack
	 * drop the reference.
	 */
	TrackInfoTask runningTrackInfoLoader;

	/**
	 * Declared volatile so a write on one thread is seen by reads on another. markTrackLoaded
	 * compares new page text against it, and it is kept across recreation.
	 */
	volatile String lastPageHtml;

	boolean pendingHeaderFlag = false;

	/**
	 * One Toast is reused by showMessage, so a new message replaces the text of the last one.
	 */
	private Toast toast = null;

	/**
	 * These views are looked up lazily; onStop nulls trackTitleView and seekBar, so the next start
	 * finds them again.
	 */
	TextView currentTimeView;

	private TextView totalTimeView;

	SeekBar seekBar;

	private TextView trackTitleView;

	private ImageView backgroundImage;

	/**
	 * Null until a playlist exists, so most methods check it before use.
	 */
	Playlist playlist;

	/**
	 * Last now-playing text, saved under StatusText and put back on the title view in onCreate.
	 */
	String currentTrackText;

	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * Added to each list position to get a playlist index. Nothing in this class assigns it, so it
	 * stays 0.
	 */
	private int listOffset;

	/**
	 * Builds share text for an item: the title, then album, artist and year in parentheses joined
	 * by commas, then the URI when it is public, all wrapped in R.string.listening_to. For
	 * example, title T, no album, artist A and year Y give "T (A, Y)". With no title only the URI
	 * is used, and a null item wraps an empty string.
	 */
	private String buildTrackLabel(AudioItem item) {
		String label = "";
		String name = "";
		if (item != null) {
			name = item.getTitle();
			if (name != null && name.length() > 0) {
				label = name;
				String album = item.getAlbum();
				String artist = item.getArtist();
				String publicationDate = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasPublicationDate = publicationDate != null && publicationDate.length() > 0;
				if (hasAlbum || hasArtist || hasPublicationDate) {
					label += " (";
					if (hasAlbum) {
						label += album;
						if (hasArtist) {
							label = label + ", " + artist;
						}
						if (hasPublicationDate) {
							label = label + ", " + publicationDate;
						}
					} else if (hasArtist) {
						label += artist;
						if (hasPublicationDate) {
							label = label + ", " + publicationDate;
						}
					} else if (hasPublicationDate) {
						label += publicationDate;
					}
					label += ")";
				}
				if (item.hasPublicUri()) {
					if (label.length() > 0) {
						label += " ";
					}
					label += item.getUri();
				}
			} else {
				String filenameOrUrl = item.getUri();
				if (filenameOrUrl != null && filenameOrUrl.length() > 0) {
					label = item.getUri();
				} else {
					label = "";
				}
			}
		}
		label = getString(R.string.listening_to, label);
		return label;
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and, for ringtones, that there is a phone radio. Each failure
	 * shows a toast. On success the item, folder and type go to SetRingtoneService, whose outcome
	 * arrives as a broadcast for ringtoneReceiver.
	 */
	private void setAsRingtone(int index, int which) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return;
			}
			if (item != null) {
				if (item.getType().isLiveStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(which)),
							Toast.LENGTH_LONG).show();
				} else if (!hasCellularRadio() && which == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(Audio83618.this, SetRingtoneService.class);
					intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER",
							playlist.getFolder());
					intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", which);
					startService(intent);
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			String dialogTitle = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(which));
			Toast.makeText(this, dialogTitle, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps a RingtoneManager type to its label. Any other value throws IllegalArgumentException,
	 * so callers pass only these three types.
	 */
	private String getTypeLabel(int which) {
		String dialogTitle = "";
		switch (which) {
		case RingtoneManager.TYPE_RINGTONE:
			dialogTitle = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			dialogTitle = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			dialogTitle = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + which);
		}
		return dialogTitle;
	}

	/**
	 * Asks the manager service to load the saved playlist JSON, passing maxAge in milliseconds.
	 * The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast on
	 * playlistManagerReceiver.
	 */
	private void loadPlaylistFile(long maxAge) {
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83618.PlaylistManager.action.LOAD", null,
				this, Audio83618_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				"Audio83618_playlist.json");
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call, otherwise swaps in the current playlist. It then
	 * restores the row and pixel offset written by saveListPosition and, when asked, starts
	 * playback.
	 */
	void initListView(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83618));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				// Both values default to 0, so with nothing saved the list shows from its top.
				int firstVisibleItem = prefs.getInt("listIndex", 0);
				int offsetFromTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(firstVisibleItem, offsetFromTop);
			}
			// && binds tighter than ||, so track 0 plays when the service is stopped, or when it
			// is paused on a different playlist.
			if (needsStateSync && playlist != null && playerService != null) {
				boolean sameList = false;
				sameList = playlist.isSamePlaylist(playerService.getPlaylist());
				if (playerService.isStopped() || playerService.isPaused() && !sameList) {
					playTrack(0);
				}
				// Cleared whether or not playback started, so the sync runs once.
				needsStateSync = false;
			}
		}
	}

	/**
	 * Fills the info dialog strings for a live stream. With metadata, the title gets two line
	 * separators and the stream's song title when there is one. The shoutcast text then lists
	 * status, current/max listeners, peak, max and bitrate, one per line. Without metadata only
	 * the item title is set. Artist, album and year are always emptied, which hides those
	 * sections, and the detail takes the item's description.
	 */
	static void applyTrackMetadata(Audio83618 activity, AudioItem item, StreamMetadata meta) {
		StringBuilder sb = null;
		String lineSeparator = System.getProperty("line.separator");
		// A reference comparison: only the very object StreamMetadata.empty() returns counts as no
		// metadata.
		if (meta != null && meta != StreamMetadata.empty()) {
			sb = new StringBuilder();
			String displayTitle = meta.getSongTitle();
			if (displayTitle.length() > 0) {
				String title = item.getTitle();
				sb.append(title);
				sb.append(lineSeparator);
				sb.append(lineSeparator);
				sb.append(displayTitle);
				activity.trackInfoTitle = sb.toString();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			sb = new StringBuilder();
			// A nonzero status reads as online, zero as offline.
			if (meta.getStatus() != 0) {
				String status = activity.getString(R.string.metadata_status_online);
				sb.append(status);
			} else {
				String status = activity.getString(R.string.metadata_status_offline);
				sb.append(status);
			}
			sb.append(lineSeparator);
			String listenerStats = activity.getString(R.string.metadata_current_listeners,
					Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getMaxListeners()));
			sb.append(listenerStats).append(lineSeparator);
			listenerStats = activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(meta.getPeakListeners()));
			sb.append(listenerStats).append(lineSeparator);
			listenerStats = activity.getString(R.string.metadata_max_listeners, Integer.valueOf(meta.getMaxListeners()));
			sb.append(listenerStats).append(lineSeparator);
			listenerStats = activity.getString(R.string.metadata_bitrate, Integer.valueOf(meta.getBitrate()));
			sb.append(listenerStats);
			activity.trackInfoShoutcast = sb.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDetail = item.getDescription();
	}

	/**
	 * Called when a loader finishes. It drops the loader and pending item so a later request
	 * starts fresh, then posts ShowTrackTask to the handler so the dialog work runs on the
	 * handler's thread rather than the loader's.
	 */
	static void showTrackInfo(Audio83618 activity, AudioItem item, StreamMetadata meta) {
		activity.runningTrackInfoLoader = null;
		activity.pendingItem = null;
		if (activity.handler != null) {
			activity.handler.post(new ShowTrackTask(activity, item, meta));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIcon(PlaylistMode mode) {
		ImageView shuffleModeIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleModeIcon != null) {
			switch (mode) {
			case SEQUENTIAL:
				shuffleModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the local playlist, reshuffling it for SHUFFLE, and to the service's
	 * playlist. It then saves PLAYLIST_MODE and shows the message if one is given. The service
	 * list is reshuffled only when there is no local list or hasSameTracks says the two differ.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceList = null;
		if (playerService != null) {
			serviceList = playerService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				if (playlist != null) {
					if (!serviceList.hasSameTracks(playlist)) {
						serviceList.shuffle();
					}
				} else {
					serviceList.shuffle();
				}
			}
		}
		updateShuffleIcon(mode);
		// The same preferences file is read back by getPlaylistMode and getRepeatMode.
		SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the new mode is stored before the toast appears.
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showMessage(toastMessage);
		}
	}

	private void updateRepeatIcon(RepeatMode mode) {
		ImageView repeatModeIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatModeIcon != null) {
			switch (mode) {
			case OFF:
				repeatModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Unlike shuffle, repeat is set on the service itself and on the local playlist, not on the
	 * service's playlist; then REPEAT_MODE is saved.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (playerService != null) {
			playerService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showMessage(toastMessage);
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when playing and the service is
	 * on this screen's playlist, so playback of another list shows play here.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean playing = isPlaying && isPlayerVisible();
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

	/**
	 * True only with a bound cache service, a non-empty URI and a file that exists at the cache
	 * path for it.
	 */
	static boolean isActiveTrack(Audio83618 activity, String uri) {
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getFilePath(uri)).exists();
	}

	/**
	 * True when the page text is non-null and differs from lastPageHtml; a null lastPageHtml
	 * counts as different. onPrepareDialog fetches stream metadata only then and otherwise shows
	 * empty metadata.
	 */
	static boolean markTrackLoaded(Audio83618 activity, String newPageHtml) {
		boolean result = false;
		if (newPageHtml != null && !newPageHtml.equals(activity.lastPageHtml)) {
			result = true;
		}
		return result;
	}

	/**
	 * Marks the position current in the local playlist. If the adapter has an item there and the
	 * service is connected, it hands the service this playlist and starts that index by intent
	 * with auto resume off. Without a bound connection it binds with the same intent; otherwise it
	 * refreshes the controls at once.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && playerService != null) {
			playerService.setPlaylist(playlist);
			playerService.preparePlaylist();
			playerService.setAutoResume(false);
			Intent playItemIntent = new Intent(playerService.getPlayAction(), null, this, playerService.getClass());
			playItemIntent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", position);
			startService(playItemIntent);
			// Clearing the cached title view makes updateControls write the new
			// now-playing text.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				// BIND_AUTO_CREATE creates the service if needed; the connection arrives through
				// playerConnection.
				bindService(playItemIntent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateControls();
			}
		}
	}

	// Hands the loaded playlist to the service, keeping its current track where possible.
	void setAdapterPlaylist(Playlist loaded) {
		if (playerService != null && loaded != null) {
			Playlist current = playerService.getPlaylist();
			if (current != null) {
				// If the service plays a list other than the local one, it goes on only when that
				// list matches the loaded one. The loaded list then takes the service's index, or,
				// if that index is -1 or no longer holds the service's current item, the index
				// found by item and then by URI. A result of -1 leaves the loaded index unchanged.
				Playlist.sync();
				if (!current.isSamePlaylist(playlist)) {
					if (!current.isSamePlaylist(loaded)) {
						return;
					}
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(current.getItem(index), playerService.getCurrentItem())) {
						AudioItem item = playerService.getCurrentItem();
						if (item != null) {
							index = loaded.indexOf(item);
							if (index == -1) {
								index = loaded.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (loaded.isValidIndex(index)) {
						loaded.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the service already had a list, whether or
				// not the index changed.
				loaded.setPlayerState(playerService.getPlayerState());
			}
			playerService.setPlaylist(loaded);
			playerService.preparePlaylist();
		}
	}

	private void showMessage(String message) {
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

	private void setTotalTime(String timeDisplay) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeDisplay);
		}
	}

	final void setCurrentTime(String timeDisplay) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeDisplay);
		}
	}

	/**
	 * Builds a playlist with the folder, the saved modes and this activity's class name, and
	 * publishes it as the manager's current playlist. It then asks the manager service to expand
	 * it from the four track resource arrays and save it afterwards, showing the spinner
	 * meanwhile. If the builder gives null it toasts and refreshes the list with the current
	 * playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83618.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio83618_PlaylistManager.class);
		Playlist list = new PlaylistExpander(this).setFolder("Audio83618/playlist_513012_530702_83618")
				.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
		if (list != null) {
			Audio83618_PlaylistManager.setCurrentPlaylist(list);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio83618_track_files);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio83618_track_titles);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio83618_track_descriptions);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio83618_track_types);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
					"Audio83618_playlist.json");
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			initListView(getListView());
		}
	}

	final void setCurrentTrackText(String title) {
		currentTrackText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * The saved REPEAT_MODE wins, defaulting to OFF; the playlist and service fallbacks apply only
	 * if no preferences object comes back. A stored name that is not a constant makes valueOf
	 * throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(modeName);
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (playerService != null) {
				repeatMode = playerService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup order as getRepeatMode, with SEQUENTIAL as the default and PLAYLIST_MODE as the
	 * key.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode shuffleMode = null;
		SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			String modeName = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
			shuffleMode = PlaylistMode.valueOf(modeName);
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlaylistMode();
			} else if (playerService != null) {
				shuffleMode = playerService.getPlaylistMode();
			} else {
				shuffleMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * The saved first-visible index and pixel offset are read back by initListView. The
	 * player state and track index are saved only when a playlist exists.
	 */
	private void saveListPosition() {
		int firstVisibleItem = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// The first child's top offset lets the list return to the same pixel position, not just
		// the same row; an empty list gives 0.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisibleItem);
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
	 * True only when the service is connected, a local playlist exists, and isSamePlaylist matches
	 * it against the service's playlist, which may be null.
	 */
	final boolean isPlayerVisible() {
		boolean active = false;
		Playlist myPlaylist = playlist;
		Playlist servicePlaylist = null;
		if (playerService != null) {
			servicePlaylist = playerService.getPlaylist();
		}
		if (playerService != null && myPlaylist != null) {
			active = myPlaylist.isSamePlaylist(servicePlaylist);
		}
		return active;
	}

	/**
	 * Acts only when both the ticker and the time view exist, and forces the time text visible
	 * after stopping.
	 */
	void stopTimeBlink() {
		if (progressIndicator != null && currentTimeView != null) {
			progressIndicator.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing telephony service counts as having a radio; otherwise PHONE_TYPE_NONE means none.
	 */
	private boolean hasCellularRadio() {
		boolean hasRadio = true;
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			int phoneType = manager.getPhoneType();
			hasRadio = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		}
		return hasRadio;
	}

	/**
	 * Picks the text in order. First comes the service's now-playing text, unless it is the
	 * no-track string, plus a public URI. Otherwise it uses the label of the local playlist's
	 * current item. If the text is still empty it uses "listening to" with the app title. The
	 * result is a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		Intent shareIntent = null;
		String message = "";
		if (playerService != null && playerService.hasCurrentTrack()) {
			String trackName = playerService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0
					&& !trackName.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, trackName);
			}
			AudioItem currentItem = playerService.getCurrentItem();
			if (currentItem != null) {
				if (currentItem.hasPublicUri()) {
					if (message.length() > 0) {
						message += " ";
					}
					message += currentItem.getUri();
				}
			}
		} else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				AudioItem item = playlist.getCurrentItem();
				message = buildTrackLabel(item);
			}
		}
		if (message.length() == 0) {
			message = getString(R.string.listening_to, ActivityHelper.getAppTitle(Audio83618.this, themeId));
		}
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		return shareIntent;
	}

	/**
	 * With the refresh item present the spinner shows now; otherwise progressVisible keeps the
	 * request for onCreateOptionsMenu.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		} else {
			progressVisible = true;
		}
	}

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
	 * Removes the spinner and any pending spinner request.
	 */
	final void onExpandFinished() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressVisible = false;
	}

	/**
	 * Refreshes seek bar, times and buttons from the service. The seek bar is enabled only while
	 * the service plays this screen's playlist. Then max is the duration and a position of -1
	 * shows as 0 and 0:00, and the one-second updater is posted while playing. The title is
	 * written only when trackTitleView is null, which playTrack and onStop force.
	 */
	final void updateControls() {
		// Looked up on every call because onStop clears it.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (playerService != null && isPlayerVisible()) {
				seekBar.setEnabled(true);
				if (playerService.hasCurrentTrack()) {
					int duration = playerService.getDuration();
					seekBar.setMax(duration);
					if (trackTitleView == null) {
						String trackTitle = playerService.getNowPlayingText();
						setCurrentTrackText(trackTitle);
					}
					int position = playerService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormat.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					duration = playerService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormat.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (playerService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener each call replaces the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekListener(Audio83618.this));
				boolean playing = playerService.isPlaying();
				updatePlayPauseButtons(playing);
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Publishes the current playlist to the manager and asks it to write the JSON file. onStop
	 * calls this for expandable playlists unless a save is already running.
	 */
	final void onPlaylistLoaded() {
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83618.PlaylistManager.action.SAVE", null,
				this, Audio83618_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				"Audio83618_playlist.json");
		Audio83618_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void showPausedState() {
		if (progressIndicator != null) {
			progressIndicator.start();
		}
	}

	void updateHeader() {
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}

	// Small steps that the receivers, connections and info helpers call.
	static String formatTime(int time) {
		return TimeFormat.format(time);
	}

	static boolean startProgressTimer() {
		return true;
	}

	static boolean syncPlaybackState() {
		return false;
	}

	static boolean updateNowPlayingViews() {
		return true;
	}

	static boolean getSavedTrackIndex() {
		return false;
	}

	/**
	 * Besides zeroing the dialog's scroll offset it returns 0, so callers can use it in an
	 * expression.
	 */
	static int resetTrackInfoFields(Audio83618 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static AudioItem clearLoadingState(Audio83618 activity) {
		activity.pendingItem = null;
		return null;
	}

	static TrackInfoTask clearPendingTrack(Audio83618 activity) {
		activity.runningTrackInfoLoader = null;
		return null;
	}

	static void restoreListState(Audio83618 activity) {
		activity.playTrack(0);
	}

	/**
	 * Clears needsStateSync so initListView will not start track 0 later.
	 */
	static boolean applyPendingSetup(Audio83618 activity) {
		activity.needsStateSync = false;
		return false;
	}

	static PlaylistLoader clearCacheState(Audio83618 activity) {
		activity.metadataRequest = null;
		return null;
	}

	// ----------------------------------------------------------------------------------------------------------------
	// LISTENERS:

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.checkActivity(this);
		super.onBackPressed();
	}

	/**
	 * Play sends this playlist and its current index, or 0 without a playlist, to the service;
	 * pause and stop send only their actions. Prev and next go to the service only when it plays
	 * this playlist; otherwise they move the local current item and redraw the list. Shuffle
	 * toggles; repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back, each with a toast.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int vid = v.getId();
			if (vid == R.id.play) {
				if (playerService != null) {
					playerService.setPlaylist(playlist);
					playerService.preparePlaylist();
					Intent playIntent = new Intent(playerService.getPlayAction(), null, this, playerService.getClass());
					playIntent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			} else if (vid == R.id.pause) {
				if (playerService != null) {
					Intent pauseIntent = new Intent(playerService.getPauseAction(), null, this,
							playerService.getClass());
					startService(pauseIntent);
				}
			} else if (vid == R.id.stop) {
				if (playerService != null) {
					Intent stopIntent = new Intent(playerService.getStopAction(), null, this, playerService.getClass());
					startService(stopIntent);
				}
			} else if (vid == R.id.prev) {
				if (isPlayerVisible()) {
					Intent intent = new Intent(playerService.getPreviousAction(), null, this,
							playerService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (vid == R.id.next) {
				if (isPlayerVisible()) {
					Intent intent = new Intent(playerService.getNextAction(), null, this, playerService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (vid == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (vid == R.id.indicator_repeat_box) {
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
				default:
					break;
				}
			}
		}
	}

	/**
	 * Item ids are list positions and group ids pick the action; listOffset turns the position
	 * into a playlist index. Every listed group returns handled even when a disabled flag or a
	 * null check skipped its work.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		if (item.getItemId() != -1) {
			int groupId = item.getGroupId();
			final int index = item.getItemId() + listOffset;
			switch (groupId) {
			case 1: // set as ringtone
				if (allowRingtone) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2: // set as notification sound
				if (allowNotification) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3: // set as alarm sound
				if (allowAlarm) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4: // share
				if (allowShare) {
					String status;
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							String message = buildTrackLabel(item2);
							if (message.length() == 0) {
								status = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
							} else {
								status = message;
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, status);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				handled = true;
				break;
			case 6: // track info
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						item2.getType().isLiveStream();
						pendingItem = item2;
						// Dialog 3 is the progress dialog; onPrepareDialog starts the loader for
						// pendingItem.
						showDialog(3);
					}
				}
				handled = true;
				break;
			case 11: // download to cache and play
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null && item2.isCacheable() && !item2.getType().isLiveStream()) {
						if (cacheService != null) {
							// Without a bound cache service the same request goes out as a
							// DOWNLOAD intent. The third queueDownload argument and the AUTOPLAY
							// extra are true here and false in group 12.
							cacheService.queueDownload(item2.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", item2.getUri());
							intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			case 12: // download to cache
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null && item2.isCacheable() && !item2.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.queueDownload(item2.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", item2.getUri());
							intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			case 13: // clean track cache
				if (playlist != null && cacheService != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						cacheService.cancelDownload(item2.getUri());
					}
				}
				handled = true;
				break;
			case 14: // play track
				playTrack(index);
				handled = true;
				break;
			case 15: // jump to track
				playTrack(index);
				handled = true;
				break;
			case 16: // pause track
				// Acts only on the current track of the playlist the service is playing; any other
				// row does nothing.
				if (playerService != null && playlist != null && playlist.isSamePlaylist(playerService.getPlaylist())) {
					if (playlist.isCurrentIndex(index)) {
						playerService.preparePlaylist();
						playerService.setAutoResume(false);
						Intent pauseIntent = new Intent(playerService.getPauseAction(), null, this,
								playerService.getClass());
						startService(pauseIntent);
					}
				}
				handled = true;
				break;
			case 17: // stop track
				if (playerService != null && playlist != null && playlist.isSamePlaylist(playerService.getPlaylist())) {
					if (playlist.isCurrentIndex(index)) {
						playerService.preparePlaylist();
						playerService.setAutoResume(false);
						Intent pauseIntent = new Intent(playerService.getStopAction(), null, this,
								playerService.getClass());
						startService(pauseIntent);
					}
				}
				handled = true;
				break;
			case 18: // reset track position
				// For the current track of the playing playlist it seeks to 0 and zeroes the
				// cached size. For any other track it only zeroes the size, and only with a bound
				// cache service. The list redraws only when something changed.
				if (playerService != null && playlist != null) {
					boolean dirty = false;
					if (playlist.isSamePlaylist(playerService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						playerService.preparePlaylist();
						playerService.setAutoResume(false);
						playerService.seekTo(0);
						if (cacheService != null) {
							cacheService.setSize(playlist.getItemUri(index), 0);
						}
						dirty = true;
					} else {
						if (cacheService != null) {
							cacheService.setSize(playlist.getItemUri(index), 0);
							dirty = true;
						}
					}
					if (dirty) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case 19: // delete cached track
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						if (cacheService != null) {
							cacheService.deleteAudio(item2.getUri());
						} else {
							Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", item2.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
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
	 * Inflates the controls into the stub, wires the buttons, styles the action bar and restores
	 * dialog and status state from the bundle. It then asks the manager to load an expandable
	 * playlist or builds the fixed one from resource arrays. If the manager is already loading, it
	 * only settles the flags and spinner.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlStub != null) {
			controlStub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated view keeps the id it has in its own layout.
			controlStub.setInflatedId(View.NO_ID);
			View controlsView = controlStub.inflate();
			if (controlsView == null) {
				controlStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
				if (titleView != null) {
					// parseColor throws IllegalArgumentException on a malformed string; the title
					// then keeps its default colour.
					try {
						titleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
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
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View indicator = findViewById(R.id.indicator_shuffle_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}
		indicator = findViewById(R.id.indicator_repeat_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActivityHelper.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.applyActionBarStyle(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.setupActionBar(Audio83618.this, actionBar, themeId);
		}
		ListView list = getListView();
		registerForContextMenu(list);
		View overlay = findViewById(R.id.background_frosting);
		if (overlay != null) {
			// ARGB value: alpha 0x7f, 127 of 255 and about half opaque, over grey 0x333333.
			int color = 0x7f333333;
			overlay.setBackgroundColor(color);
		}
		boolean restoredTrackInfoDisplay = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// The saved page text is compared later by markTrackLoaded to avoid fetching
			// the same metadata again.
			lastPageHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A restored pending item makes the playlist load ignore the saved file's age, like a
			// dialog that was showing.
			if (pendingItem != null) {
				restoredTrackInfoDisplay = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDetail = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			currentTrackText = savedInstanceState.getString("StatusText");
			if (currentTrackText != null) {
				setCurrentTrackText(currentTrackText);
			}
			progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsStateSync = false;
		if (!Audio83618_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio83618_track_types,
					R.array.Audio83618_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A showing or pending info dialog forces maxAge 0; otherwise 24 * 60 * 60 * 1000
				// = 86,400,000 ms, one day.
				long maxAge = showingTrackInfo || restoredTrackInfoDisplay ? 0 : 24 * 60 * 60 * 1000;
				loadPlaylistFile(maxAge);
			} else {
				playlist = new PlaylistExpander(this).setFolder("Audio83618/playlist_513012_530702_83618")
						.setTracks(this, R.array.Audio83618_track_files,
						R.array.Audio83618_track_titles,
						R.array.Audio83618_track_descriptions,
						R.array.Audio83618_track_types).setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setActivityClassName(getClass().getName()).build();
				initListView(list);
			}
		} else {
			// With a bundle, playlistExpandable was already restored; without one it is recomputed
			// and needRefreshAction follows it.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio83618_track_types,
						R.array.Audio83618_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio83618_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		LifecycleHelper.onActivityCreated(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Entries use the raw list position as item id, and the selection handler adds listOffset
	 * again. The track info entry needs an existing item, and the ringtone entry needs a phone
	 * radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int itemPosition = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(itemPosition)) {
			AudioItem item = playlist.getItem(itemPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (allowRingtone && hasCellularRadio()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (allowNotification) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (allowAlarm) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (allowShare) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Managed dialogs are created once here and refilled in onPrepareDialog on each showDialog;
	 * removeDialog forces a fresh create.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ActivityHelper.DIALOG_ABOUT: // about
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case 2: // track info
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new SecondaryClearFlagClickListener(Audio83618.this))
					.setOnCancelListener(new SecondaryDismissCancelListener(Audio83618.this)).create();
			break;
		case 3: // getting track info
			ProgressDialog infoLoader = new ProgressDialog(this);
			dialog = infoLoader;
			infoLoader.setMessage(getString(R.string.getting_track_info));
			infoLoader.setIndeterminate(true);
			infoLoader.setOnCancelListener(new SecondaryCancelLoadingListener(Audio83618.this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider gets a new intent each time the menu is built, so its text matches the
	 * track at that moment. The refresh item stays only when needRefreshAction is set, and a
	 * spinner request made earlier is replayed onto it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					String shareHistoryFile = "share_history.xml";
					provider.setShareHistoryFileName(shareHistoryFile);
					Intent shareIntent = createShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressVisible) {
				showProgressIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info loader and detaches the background image's drawables before dropping
	 * references.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();
		if (runningTrackInfoLoader != null) {
			runningTrackInfoLoader.cancel(true);
			runningTrackInfoLoader = null;
		}
		pendingItem = null;
		playerService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative indexes are ignored; the superclass still sees every click.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The shuffle choices leave handled false, so they also reach ActivityHelper and the
	 * superclass. Repeat choices count as handled only with a playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (playerService != null) {
				Intent stopIntent = new Intent(playerService.getStopAction(), null, this, playerService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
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
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = playerService;
				if (service != null && playlist.isSamePlaylist(service.getPlaylist()) && service.hasCurrentTrack()) {
					// The break inside the if leaves the switch before the toast, which shows only
					// when there is no current track here.
					getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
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
		if (!handled) {
			if (ActivityHelper.handleOptionsItem(this, item)) {
				handled = true;
			} else {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onActivityPaused(this);
		super.onPause();
		// Saved on every pause so initListView can restore the row and offset later.
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * For dialog 2, each section shows heading, rule and text only when its string is non-empty,
	 * and the title falls back to a no-title string. For dialog 3 it starts a loader for
	 * pendingItem. Live streams fetch metadata only when markTrackLoaded says the page changed.
	 * Assets are read through an asset file descriptor under the playlist folder, and other items
	 * load from their URI.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				String text;
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text = trackInfoTitle;
						textView.setText(text);
					} else {
						text = getString(R.string.track_has_no_title);
						textView.setText(text);
					}
				}
				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						text = trackInfoArtist;
						textView.setText(text);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						text = trackInfoAlbum;
						textView.setText(text);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						text = trackInfoYear;
						textView.setText(text);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						text = trackInfoShoutcast;
						textView.setText(text);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDetail != null && trackInfoDetail.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						text = trackInfoDetail;
						textView.setText(text);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the scroll view's queue rather than run now.
							scrollView.post(new SecondaryScrollToPositionTask(Audio83618.this, scrollView));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			final AudioItem item = pendingItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					String pageHtml = item.getUri();
					if (markTrackLoaded(this, pageHtml)) {
						pendingItem = item;
						SecondaryPlaybackListener metadataCallback = new SecondaryPlaybackListener(Audio83618.this, item);
						MetadataFetchTask infoLoader = new MetadataFetchTask(metadataCallback);
						runningTrackInfoLoader = infoLoader;
						infoLoader.execute(new String[] { item.getUri() });
					} else {
						showTrackInfo(this, item, StreamMetadata.empty());
					}
				} else {
					pendingItem = item;
					SecondaryTrackInfoCallback callback = new SecondaryTrackInfoCallback(Audio83618.this, item);
					if (item.isAsset()) {
						AssetInfoTask assetLoader = new AssetInfoTask(callback);
						runningTrackInfoLoader = assetLoader;
						try {
							String filename = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : "Audio83618/playlist_513012_530702_83618";
							// For example, folder F and URI a.mp3 give F/a.mp3; a null or empty
							// folder gives a.mp3 alone.
							String path = folder != null && !"".equals(folder) ? folder + "/" + filename : filename;
							assetLoader.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e) {
							e.printStackTrace();
							runningTrackInfoLoader = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new SecondaryShowTrackInfoTask(Audio83618.this, item));
							}
						}
					} else {
						StreamInfoTask pathLoader = new StreamInfoTask(callback);
						runningTrackInfoLoader = pathLoader;
						pathLoader.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// Without a pending item the error runnable is posted.
				if (handler != null) {
					handler.post(new SecondaryShowTrackInfoErrorTask(Audio83618.this));
				}
			}
		}
	}

	/**
	 * Checks the current shuffle and repeat choice each time the menu opens. The shuffleMenu
	 * variable is reused for the repeat submenu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem mode = menu.findItem(R.id.shuffle_mode);
		SubMenu shuffleMenu;
		MenuItem shuffleItem;
		if (mode != null) {
			if ((shuffleMenu = mode.getSubMenu()) != null) {
				PlaylistMode shuffleMode = getPlaylistMode();
				int shuffleModeId = shuffleMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				shuffleItem = shuffleMenu.findItem(shuffleModeId);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
		MenuItem repeat = menu.findItem(R.id.repeat_mode);
		if (repeat != null) {
			if ((shuffleMenu = repeat.getSubMenu()) != null) {
				RepeatMode repeatMode = getRepeatMode();
				int repeatId = R.id.repeat_mode_off;
				switch (repeatMode) {
				case OFF:
					repeatId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatId = R.id.repeat_mode_all;
					break;
				default:
					repeatId = R.id.repeat_mode_off;
					break;
				}
				shuffleItem = shuffleMenu.findItem(repeatId);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists it re-expands when the manager reports EXPANDED and reloads the
	 * saved file, up to one day old, when it reports SAVED. Other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.detachAll();
			PlaylistStatus playlistStatus = Audio83618_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylistFile(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		savedListState = inState.getParcelable("listState");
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

	/**
	 * Sets retainingConfig for the current configuration change; onPause resets it.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keys must match the reads in onCreate and onRestoreInstanceState. The dialog scroll offset
	 * is captured only while the info dialog shows.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastPageHtml);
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
		outState.putString("TrackInfoDescription", trackInfoDetail);
		outState.putBoolean("StartProgressWhenActionReady", progressVisible);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", currentTrackText);
	}

	/**
	 * Binds the audio service unless serviceBound or bindRequested is set. It registers each
	 * receiver only if its field is null and binds the cache service unless hasPendingSetup is
	 * set, then refreshes the controls. onStop nulls the receivers so the next start registers new
	 * ones.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onActivityStarted(this);
		ActivityHelper.applyTheme(getSupportActionBar(), themeId);
		playbackMode = PodcastPreferences.getStreamType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, this,
					AudioService.class);
			// The same PLAYER_TYPE value 0 goes with the play intent in onClick.
			startIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
			bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio83618$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio83618$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.draralio.king.james.bible.free.Audio83618.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction(
					"com.draralio.king.james.bible.free.Audio83618.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction(
					"com.draralio.king.james.bible.free.Audio83618.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction(
					"com.draralio.king.james.bible.free.Audio83618.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.draralio.king.james.bible.free.Audio83618.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio83618$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		if (!hasPendingSetup) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (cacheServiceReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheServiceReceiver = new Audio83618$AudioCacheServiceReceiver();
			cacheServiceReceiver.player = this;
			registerReceiver(cacheServiceReceiver, cacheFilter);
		}
		updateControls();
	}

	/**
	 * Undoes onStart. It saves an expandable playlist unless a save is running and cancels the
	 * load task. It unbinds only what the flags mark as bound, unregisters the receivers, and
	 * drops cached views so the next start looks them up fresh.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Audio83618_PlaylistManager.isSaving(this)) {
				onPlaylistLoaded();
			}
		}
		if (asyncLoadTask != null) {
			asyncLoadTask.cancel(true);
			asyncLoadTask = null;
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
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (hasPendingSetup) {
			unbindService(cacheConnection);
			hasPendingSetup = false;
		}
		if (cacheServiceReceiver != null) {
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		// Clears the spinner so a later start does not show a stale one.
		onExpandFinished();
		LifecycleHelper.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
