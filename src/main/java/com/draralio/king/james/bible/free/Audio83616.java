/*
 * Shows a fixed audio playlist as a list screen with play, pause, seek, shuffle and repeat
 * controls, and hands playback to a bound AudioService and downloads to a bound AudioCacheService.
 * onStart binds both services and registers broadcast receivers, and onStop saves an expandable
 * playlist, unbinds and unregisters, so most service-backed actions are no-ops outside that
 * window. When the playlist is expandable it is built by Audio83616_PlaylistManager: the activity
 * puts a playlist in that class's static slot, starts the service, and learns of the result
 * through PLAYLIST_* broadcasts. Shuffle and repeat modes are kept in the shared "AudioActivity"
 * preferences, while list scroll position lives in this activity's own preferences. Track info
 * comes from background tasks whose results are turned into dialog fields and shown through
 * uiHandler.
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

public class Audio83616 extends SherlockListActivity implements View.OnClickListener {
	private static boolean enabled = true;
	/**
	 * Shared by every instance; onCreate asks it whether the action bar shows home-as-up for the
	 * "classic" style.
	 */
	private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();
	
	
	/**
	 * Non-null exactly while registered: onStart creates and registers it only when null, and
	 * onStop unregisters it and sets it back to null.
	 */
	private Audio83616$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private Audio83616CacheRefreshTask metadataTask;
	
	
	/**
	 * The running track info fetch, set in onPrepareDialog; showTrackInfo and clearTrackInfoTask
	 * drop it, and onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Volatile, so a write from any thread is visible to the UI thread; isNewHtml compares a live
	 * stream's URI against it, and it survives recreation under the "LastBad7Html" key.
	 */
	volatile String lastFetchedHtml;
	/**
	 * True when the playlist has to be built by the playlist manager; it then drives loading in
	 * onCreate and onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next refreshList starts track 0 if the service is idle, then clears it.
	 */
	boolean pendingExpand;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * ListView state saved in onSaveInstanceState and restored once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Non-null only while the built options menu still holds the refresh item; the spinner is
	 * drawn as its action view.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a spinner request made before the options menu existed, so onCreateOptionsMenu can
	 * replay it.
	 */
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps or removes the refresh item.
	 */
	private boolean needsRefresh;
	/**
	 * True while the track info dialog is showing; onCreate restores it and uses it to choose the
	 * playlist reload age.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to a list position to get the playlist index, and subtracted again when jumping to the
	 * current track.
	 */
	private int listOffset;
	/**
	 * The playlist this screen shows; it may be a different object from the one the service plays.
	 */
	Playlist playlist;
	PlaylistLoader pendingLoader;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	/**
	 * Vertical scroll of the track info dialog, taken in onSaveInstanceState so it can be put back
	 * after recreation.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo* strings feed onPrepareDialog; a null or empty value hides that section of the
	 * dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Last text passed to setTrackTitle, saved so onCreate can show it again.
	 */
	String statusText;
	/**
	 * The track info dialog's content view, created in onCreateDialog and filled in
	 * onPrepareDialog.
	 */
	private View trackInfoView;	
	/**
	 * The item whose info is being fetched; non-null on save makes onCreate resume loading.
	 */
	AudioItem trackInfoItem;
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Connected service instance; null until the connection delivers it and after onDestroy, so
	 * every use is guarded.
	 */
	AudioService audioService;
	/**
	 * Receives the audio service's state, text, position, track and error broadcasts while
	 * started.
	 */
	private Audio83616$AudioServiceReceiver audioReceiver;
	/**
	 * onStart binds the cache service only while this is false, and onStop unbinds only while it
	 * is true and then clears it.
	 */
	boolean playerReady;
	AudioCacheService cacheService;
	private Audio83616$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * -1 means the theme index has not been read yet; onCreate fills it once.
	 */
	int themeId = -1;
	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private StreamType streamType = StreamType.STREAM;
	/**
	 * A single Toast reused by showToast, so a new message replaces the shown text instead of
	 * queuing another toast.
	 */
	private Toast toast = null;
	/**
	 * serviceConnected says the audio service is bound; bindRequested stops onStart and playTrack
	 * from issuing a second bind while one is pending, and onStop clears both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	
	/**
	 * These flags gate context menu entries and their handlers; shareProviderEnabled decides
	 * whether the share action provider stays in the options menu.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	private boolean shareProviderEnabled = true;
	boolean loadFailed = false;
	/**
	 * Created when the activity object is constructed, so posted runnables run on that thread's
	 * looper, normally the main thread.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;
	
	
	/**
	 * Package-visible wrapper over TimeFormat.format.
	 */
	static String formatTime(int time) {
		return TimeFormat.format(time);
	}
	
	
	/**
	 * Builds "title (album, artist, year)" using only the non-empty tags, then appends the URI
	 * when the item has a public one; with no title the URI alone is used, or "" when it is empty.
	 * Example: title "Song", album empty, artist "Band", year "1999" gives "Song (Band, 1999)".
	 */
	private String describeTrack(AudioItem track) {
		String s = "";
		
		if (track != null) {
			if ((s = track.getTitle()) != null && s.length() > 0) {
				String album = track.getAlbum();
				String artist = track.getArtist();
				String year = track.getYear();
				boolean hasA = false;
				boolean hasB = false;
				boolean hasC = false;
				
				if (album != null && album.length() > 0) {
					hasA = true;
				}
				if (artist != null && artist.length() > 0) {
					hasB = true;
				}
				if (year != null && year.length() > 0) {
					hasC = true;
				}
				if (hasA || hasB || hasC) {
					s += " (";
					if (hasA) {
						s += album;
						if (hasB) {
							s += ", " + artist;
						}
						if (hasC) {
							s += ", " + year;
						}
					} else if (hasB) {
						s += artist;
						if (hasC) {
							s += ", " + year;
						}
					} else if (hasC) {
						s += year;
					}
					s += ")";
				}
				if (track.hasPublicUri()) {
					if (s.length() > 0) {
						s += " ";
					}
					s += track.getUri();
				}
			} else {
				
				// A null or empty URI falls back to "", so the format below never receives null.
				if ((s = track.getUri()) == null || s.length() <= 0) {
					s = "";
				} else {
					s = track.getUri();
				}
			}
		}
		// The result is always wrapped in the listening_to string, even when s is empty.
		return getString(R.string.listening_to, s);
	}

	
	/**
	 * Checks run in order: external storage mounted, a playlist present, a valid index, not a live
	 * stream, and ringtone allowed on this device; each failure shows a toast and stops.
	 */
	private void setRingtone(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) == false) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		} else if (playlist != null) {
			AudioItem t = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
			
			if (t != null) {
				if (t.getType().isLiveStream() != false) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					return;
				}
				// The ringtone type is refused when hasNoPhone() is false, which is the case only
				// when a TelephonyManager exists and reports PHONE_TYPE_NONE; notification and
				// alarm types skip this check.
				if (!hasNoPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					return;
				}
				// The copy is done by SetRingtoneService; its outcome returns as a RINGTONE_SET or
				// ERROR broadcast caught by ringtoneReceiver.
				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", t);
				intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
				startService(intent);
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Bound in onStart or playTrack and unbound in onStop.
	 */
	private ServiceConnection audioConnection = new Audio83616ServiceConnection(this);
	
		
	private ServiceConnection cacheConnection = new Audio83616CacheConnection(this);
	private Audio83616$AudioCacheServiceReceiver audioCacheServiceReceiver;
	
		
	/**
	 * acceptMaxAge is in milliseconds and is passed straight to the playlist manager; onCreate and
	 * onRestart pass one day (24*60*60*1000 = 86,400,000) or 0. The result arrives later as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long acceptMaxAge) {
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83616.PlaylistManager.action.LOAD", null, this, Audio83616_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83616_playlist.json");
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", acceptMaxAge);
		this.startService(intent);
	}
	
	
	/**
	 * The adapter is created on first call and later only receives the new playlist, so list rows
	 * keep their views across reloads.
	 */
	private void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83616));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Scroll position comes from this activity's own preferences, written by savePosition;
			// with nothing stored the list goes to row 0, offset 0.
			SharedPreferences sp = getPreferences(MODE_PRIVATE);
			if (sp != null) {
				int index = sp.getInt(PREFS_LIST_INDEX, 0);
				int top = sp.getInt(PREFS_LIST_TOP, 0);
				
				// Uses the activity's ListView, not the listView argument.
				getListView().setSelectionFromTop(index, top);
			}
			if (pendingExpand && playlist != null && audioService != null) {
				boolean playingTracks = playlist.isSamePlaylist(audioService.getPlaylist());
				// Starts the first track when the service is stopped, or paused on a different
				// playlist; a playing service or one paused on this playlist is left alone.
				if (audioService.isStopped() || (audioService.isPaused() && !playingTracks)) {
					playTrack(0);
				}
				pendingExpand = false;
			}
		}
	}
	
	
	/**
	 * Package-level entry point to the private refreshList; the others like it below do the same
	 * for their private targets.
	 */
	static void refreshList(Audio83616 activity, ListView listView) {
		activity.refreshList(listView);
	}
	
	
	/*
	 * Fills the track info fields from stream metadata, or from the audio item alone when there is none.
	 */
	static void setTrackInfoFromMetadata(Audio83616 activity, AudioItem item, StreamMetadata metadata) {
		// Compares by identity with the shared empty instance, so only that exact object takes the
		// else branch.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// Example: item title "Radio" and song "Tune" give "Radio", two line separators, then
			// "Tune".
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			// A non-zero status counts as online; the listener, peak, max and bitrate lines
			// follow, each on its own line.
			activity.trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
					? activity.getString(R.string.metadata_status_online)
					: activity.getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
				.append(lineSeparator)
				.append(activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
				.append(lineSeparator)
				.append(activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
				.append(lineSeparator)
				.append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()))
				.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Stream metadata carries no artist, album or year, so these are blanked to stop the
		// previous track's values from showing.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}
	
	
	/**
	 * Clearing the task and item first marks the fetch as finished; posting to uiHandler moves the
	 * dialog work onto that handler's thread whatever thread called this.
	 */
	private void showTrackInfo(AudioItem item, StreamMetadata metadata) {
		trackInfoTask = null;
		trackInfoItem = null;
		
		if (uiHandler != null) {
			uiHandler.post(new Audio83616TrackInfoRunnable(this, item, metadata));
		}
	}
	
	
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			// The default label sits with SEQUENTIAL, so any mode other than SHUFFLE shows the off
			// icon.
			switch (mode) {
			default:
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			}
		}
	}
	

	/**
	 * Applies the mode to the local playlist and to the service's playlist, updates the indicator,
	 * persists the choice and optionally shows a toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toast) {
		Playlist audioPlaylist = null;
		
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);
			// The service playlist is reshuffled only when it does not hold the same tracks as the
			// local one, or there is no local playlist.
			if (mode == PlaylistMode.SHUFFLE && (playlist == null || !audioPlaylist.hasSameTracks(playlist))) {
				audioPlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		// commit writes synchronously, so getPlaylistMode sees the new value straight away.
		SharedPreferences sp = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor spe = sp.edit();
			if (spe != null) {
				spe.putString(PREFS_PLAYLIST_MODE, mode.name());
				spe.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}
	
	
	private void updateRepeatIndicator(RepeatMode repeat) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			// The default label sits with OFF, so an unknown mode shows the repeat-off icon.
			switch (repeat) {
			default:
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			}
		}
	}
	

	/**
	 * Pushes the mode to the service first, then to the local playlist, then persists it under
	 * PREFS_REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences sp = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor spe = sp.edit();
			if (spe != null) {
				spe.putString(PREFS_REPEAT_MODE, mode.name());
				spe.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}


	/**
	 * The pause button shows and play hides only when the argument is true and this playlist is
	 * the one the service plays; otherwise play shows. Buttons are looked up once and cached.
	 */
	private void updatePlayPauseButtons(boolean paused) {
		boolean PlayingPlaylist = paused && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if (playButton != null) {
			if (PlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (PlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	
	static boolean defaultTrue() {
		return true;
	}
	
	
	/**
	 * True only when the cache service is bound, the source is non-empty and a file exists at the
	 * cache path the service gives for it.
	 */
	static boolean isCached(Audio83616 activity, String source) {
		return activity.cacheService != null && source != null && source.length() > 0
				&& new File(activity.cacheService.getFilePath(source)).exists();
	}

	
	/**
	 * Null is never new; any other value counts as new unless it equals lastFetchedHtml.
	 */
	private boolean isNewHtml(String html) {
		return (html != null && !html.equals(lastFetchedHtml));
	}
	
	
	/**
	 * The list adapter must already be set, since the track is read through it.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem track = (AudioItem)getListAdapter().getItem(trackIndex);
		if (track != null && audioService != null) {
			// The service gets this playlist and prepares it, with auto-resume switched off,
			// before the play intent is sent, so the TRACK_INDEX extra refers to this playlist.
			audioService.setPlaylist(playlist);
			audioService.preparePlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", trackIndex);
			// Started as well as bound, so under Android's rules the service keeps running after
			// onStop unbinds it.
			startService(intent);
			// Dropping the cached view makes setTotalTime look it up again.
			totalTimeView = null;
			// Binding when not connected lets the connection callback finish the setup; an
			// existing connection refreshes the seek bar at once.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	
	static void showTrackInfo(Audio83616 activity, AudioItem item, StreamMetadata metadata) {
		activity.showTrackInfo(item, metadata);
	}
	
	
	/*
	 * Hands the given playlist to the audio service, carrying over the service's current track and player state.
	 */
	static void syncServicePlaylist(Audio83616 activity, Playlist playlist) {
		// When the service holds no playlist, the new one is handed over directly after these
		// checks.
		if (activity.audioService != null && playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.sync();
				// If the service plays some other playlist that is not the same playlist as the
				// new one, nothing is handed over and the service keeps its own.
				if (!servicePlaylist.isIdenticalTo(activity.playlist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					int trackIndex = servicePlaylist.getCurrentIndex();
					// The service's index is kept only if it is set and points at the item the
					// service is actually playing; otherwise the current item is looked up in the
					// new playlist by item, then by URI, and stays -1 when both fail.
					if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), activity.audioService.getCurrentItem())) {
						AudioItem item = activity.audioService.getCurrentItem();
						if (item != null) {
							trackIndex = playlist.indexOf(item);
							if (trackIndex == -1) {
								trackIndex = playlist.indexOfUri(item.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's current index
					// unchanged.
					if (playlist.isValidIndex(trackIndex)) {
						playlist.setCurrentIndex(trackIndex);
					}
				}
				// The player state is copied over in every case where the service already had a
				// playlist, including when it is identical to the activity's.
				playlist.setPlayerState(activity.audioService.getPlayerState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.preparePlaylist();
		}
	}
	
	
	static void updatePlayPauseButtons(Audio83616 activity, boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}
	
	
	/**
	 * Null or empty text shows nothing; otherwise the one reused toast gets the new text.
	 */
	private void showToast(String string) {
		if (string != null && string.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(string);
				toast.show();
			}
		}
	}
	
	
	static boolean defaultFalse() {
		return false;
	}
	
	
	static boolean isNewHtml(Audio83616 activity, String html) {
		return activity.isNewHtml(html);
	}
	
	
	/**
	 * Only the three RingtoneManager types have a name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName;
		
		switch (type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}
	
	
	/**
	 * The view is looked up once and cached; playTrack clears the cache so the next call finds it
	 * again.
	 */
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			 totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}
	
	
	static boolean secondaryDefaultTrue() {
		return true;
	}
	
	
	static int resetTrackInfoScrollY(Audio83616 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}
	
	
	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			 currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	
	static boolean secondaryDefaultFalse() {
		return false;
	}
	
	
	static AudioItem clearTrackInfoItem(Audio83616 activity) {
		activity.trackInfoItem = null;
		return null;
	}
	
	
	/**
	 * Builds a playlist that carries folder, modes and activity name, parks it in the manager's
	 * static slot, then starts the EXPAND action with the resource array IDs it needs to fill the
	 * tracks.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83616.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio83616_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this).setFolder("Audio83616/playlist_513012_530702_83616").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
		
		// With no playlist built, the current list is redrawn instead and no service is started.
		if (playlist != null) {
			Audio83616_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83616_track_files);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83616_track_titles);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83616_track_descriptions);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83616_track_types);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83616_playlist.json");
			// Asks the manager to write the file after expanding; the spinner stays until a
			// broadcast ends it.
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	
	/**
	 * Stores the text in statusText before touching the view, so it is saved even when the view is
	 * missing.
	 */
	final void setTrackTitle(String s) { 
		statusText = s;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(s);
		}
	}
	
	
	static TrackInfoTask clearTrackInfoTask(Audio83616 activity) {
		activity.trackInfoTask = null;
		return null;
	}
	
	
	/**
	 * The stored name is read with OFF as default; RepeatMode.valueOf throws on an unknown name
	 * and never returns null, so the fallback chain runs only when getSharedPreferences returns
	 * null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeat = null;
		SharedPreferences sp = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
		
		if (sp != null) {
			repeat = RepeatMode.valueOf(sp.getString(PREFS_REPEAT_MODE, RepeatMode.OFF.name()));
		}
		if (repeat == null) {
			if (playlist != null) {
				repeat = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeat = audioService.getRepeatMode();
			} else {
				repeat = RepeatMode.OFF;
			}
		}
		return repeat;
	}
	
	
	/**
	 * Same pattern as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences sp = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
		
		if (sp != null) {
			mode = PlaylistMode.valueOf(sp.getString(PREFS_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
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
	 * Saves the first visible row and the pixel top of its view; example: row 5 first with its top
	 * at -12 gives listIndex 5 and listTop -12, which refreshList feeds to setSelectionFromTop. An
	 * empty list stores offset 0.
	 */
	private void savePosition() {
		int currentIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int currentTop = (v == null) ? 0 : v.getTop();
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		
		if (sp != null) {
			SharedPreferences.Editor spe = sp.edit();
			if (spe != null) {
				spe.putInt(PREFS_LIST_INDEX, currentIndex);
				spe.putInt(PREFS_LIST_TOP, currentTop);
				// Player state and current track are stored only when a playlist exists.
				if (playlist != null) {
					spe.putString(PREFS_PLAYER_STATE, playlist.getPlayerState().name());
					spe.putInt(PREFS_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				spe.commit();
			}
		}
	}


	/**
	 * True when both objects exist and the service plays the same playlist as this screen.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	
	/**
	 * Stops polling and makes the current time visible again, but only when both the poller and
	 * the view exist.
	 */
	static void stopPositionPoller(Audio83616 activity) {
		if (activity.positionPoller != null && activity.currentTimeView != null) {
			activity.positionPoller.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Returns true when there is no TelephonyManager or when its phone type is anything other than
	 * PHONE_TYPE_NONE.
	 */
	private boolean hasNoPhone() {
		TelephonyManager man = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		
		return man == null || man.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;	
	}
	
	
	/**
	 * Text comes first from the service's now-playing text, skipped if it is the no_track
	 * placeholder, plus the item's public URI; otherwise from the local current track; and when
	 * still empty, from the app title.
	 */
	private Intent buildShareIntent() {
		Intent intent;
		String current = "";
		
		if (audioService != null && audioService.hasCurrentTrack()) {
			current = audioService.getNowPlayingText();
			if (current != null && current.length() > 0 && !current.equals(getString(R.string.no_track))) {
				current = getString(R.string.listening_to, current);
			} else {
				current = "";
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasPublicUri()) {
				if (current.length() > 0) {
					current += " ";
				}
				current += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			current = describeTrack(playlist.getCurrentItem());
		}
		if (current.length() == 0) {
			current = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
		}
		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, current);
		return intent;
	}
	
	
	/**
	 * Without a refresh item the request is only remembered, and onCreateOptionsMenu draws the
	 * spinner once the item exists.
	 */
	private void showRefreshSpinner() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	
	/**
	 * Resets progress to 0 and the current time to "0:00".
	 */
	static void resetSeekBar(Audio83616 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}
	
	
	/**
	 * Also clears the pending flag, so a spinner requested earlier is not replayed.
	 */
	final void hideRefreshSpinner() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}
	
	
	/**
	 * The seek bar is looked up on every call and is enabled only while the service plays this
	 * playlist.
	 */
	final void updateSeekBar() {
		this.seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !this.isPlayingPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					// The seek bar range is the service's duration, in whatever unit getDuration
					// and getCurrentPosition share.
					seekBar.setMax(audioService.getDuration());
					// The title is set only when the view is not cached yet, as after onStop
					// cleared it.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getCurrentPosition();
					// A position or duration of -1 is shown as "0:00".
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormat.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormat.format(duration));
					} else {
						setTotalTime("0:00");
					}
					// One update runs a second later while playing; progressRunnable is then
					// responsible for any further updates.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A fresh listener is attached on every call.
				seekBar.setOnSeekBarChangeListener(new Audio83616SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}
	
	
	/**
	 * The playlist goes to the manager through its static slot before the SAVE intent is started.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83616.PlaylistManager.action.SAVE", null, this, Audio83616_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83616_playlist.json");
		Audio83616_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	
	static void startPositionPoller(Audio83616 activity) {
		if (activity.positionPoller != null) {
			activity.positionPoller.start();
		}
	}
	
	
	static void updateModeIndicators(Audio83616 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}
	
	
	static void playFirstTrack(Audio83616 activity) {
		activity.playTrack(0);
	}
	
	
	static boolean clearPendingExpand(Audio83616 activity) {
		activity.pendingExpand = false;
		return false;
	}
	
	
	static PlaylistLoader clearPendingLoader(Audio83616 activity) {
		activity.pendingLoader = null;
		return null;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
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
			
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.preparePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Plays the local playlist's current index, or 0 when there is no playlist.
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", trackIndex);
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
				// When the service plays this playlist it moves the track; otherwise only the
				// local cursor moves and the list is redrawn.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}				
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}				
			} else if (id == R.id.indicator_shuffle_box) {
				// Anything other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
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
	 * The item id holds the list position and the group id holds the action, as set in
	 * onCreateContextMenu; listOffset turns the position into a playlist index.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		
		// An id of -1 skips every action and falls through to the superclass.
		if (index != -1) {
			handled = true;
			index += listOffset;
			switch (item.getGroupId()) {
			case CONTEXT_MENU_SET_RINGTONE:
				if (ringtoneAllowed) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_MENU_SET_NOTIFICATION:
				if (notificationAllowed) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_MENU_SET_ALARM:
				if (alarmAllowed) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_MENU_SHARE_ITEM:
				if (shareAllowed) {
					Intent shareIntent = null;
					
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						
						if (track != null) {
							String current = describeTrack(track);
							if (current.length() == 0) {
								current = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, current);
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
				break;
			case CONTEXT_MENU_TRACK_INFO_ITEM:
				AudioItem track;
				if (playlist != null && (track = playlist.getItem(index)) != null) {
					track.getType().isLiveStream();
					trackInfoItem = track;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
				break;
			case CONTEXT_MENU_PLAY_ITEM:
				playTrack(index);
				break;
			case CONTEXT_MENU_PLAY_ITEM_IN_BACKGROUND:
				playTrack(index);
				break;
			case CONTEXT_MENU_PAUSE_ITEM_IN_BACKGROUND:
				if (audioService != null && playlist != null) {
					// Pause, stop and rewind act only when the service plays this playlist and the
					// chosen row is its current track.
					boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) != false && playlist.isCurrentIndex(index);
					
					if (isCurrentTrack) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case CONTEXT_MENU_STOP_ITEM_IN_BACKGROUND:
				if (audioService != null && playlist != null) {
					boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) != false && playlist.isCurrentIndex(index);
					
					if (isCurrentTrack) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case CONTEXT_MENU_REWIND_ITEM_IN_BACKGROUND:
				if (audioService != null && playlist != null) {
					boolean refreshList = false;
					boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) != false && playlist.isCurrentIndex(index);
					
					if (isCurrentTrack) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						// Rewinding seeks the service to 0 and records a size of 0 for the track's
						// URI in the cache service; for a row that is not playing, only the cache
						// size is changed.
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setSize(playlist.getItemUri(index), 0);
						}
						refreshList = true;
					} else if (cacheService != null) {
						cacheService.setSize(playlist.getItemUri(index), 0);
						refreshList = true;
					}
					if (refreshList) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case CONTEXT_MENU_DOWNLOAD_ITEM_AND_PLAY_IN_BACKGROUND:
				if (playlist != null) {
					track = playlist.getItem(index);
					// Only cacheable, non-live items are downloaded; with the cache service bound
					// the request is queued directly, otherwise an intent starts the service.
					if (track != null && track.isCacheable() && track.getType().isLiveStream() == false) {
						if (cacheService != null) {
							// The third argument matches the AUTOPLAY extra in the fallback intent
							// below: true here and false for the plain download.
							cacheService.queueDownload(track.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", track.getUri());
							intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case CONTEXT_MENU_DOWNLOAD_ITEM_IN_BACKGROUND:
				if (playlist != null) {
					track = playlist.getItem(index);
					if (track != null && track.isCacheable() && track.getType().isLiveStream() == false) {
						if (cacheService != null) {
							cacheService.queueDownload(track.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", track.getUri());
							intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case CONTEXT_MENU_CANCEL_DOWNLOAD_ITEM_IN_BACKGROUND:
				if (playlist != null && cacheService != null) {
					track = playlist.getItem(index);
					if (track != null) {
						cacheService.cancelDownload(track.getUri());
					}
				}
				break;
			case CONTEXT_MENU_DELETE_DOWNLOADED_ITEM_IN_BACKGROUND:
				if (playlist != null) {
					track = playlist.getItem(index);
					if (track != null) {
						if (cacheService != null) {
							cacheService.deleteAudio(track.getUri());
						} else {
							Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", track.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Groups not handled here go straight to the superclass.
				return super.onContextItemSelected(item);
			}
		}
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	
	/**
	 * Builds the controls, wires click listeners, styles the action bar, restores saved fields,
	 * then either loads, builds or waits for the playlist depending on the playlist manager's
	 * state.
	 */
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own root id.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated != null) {
				TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// A parse failure is ignored, so the default text color stays.
						titleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			} else {
				stub.setVisibility(View.GONE);
			}
		}
		if (playButton == null) {
			playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton b2 = (ImageButton)findViewById(R.id.prev);
		if (b2 != null) {
			b2.setOnClickListener(this);
		}
		b2 = (ImageButton)findViewById(R.id.next);
		if (b2 != null) {
			b2.setOnClickListener(this);
		}
		View v = findViewById(R.id.indicator_shuffle_box);
		if (v != null) {
			v.setOnClickListener(this);
		}
		v = findViewById(R.id.indicator_repeat_box);
		if (v != null) {
			v.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActivityHelper.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.applyActionBarStyle(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.setupActionBar(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// Packed ARGB; the high byte 0x7f makes the color about half transparent.
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}
		boolean startLoading = false;

		// Keys here match those written in onSaveInstanceState.
		if (b != null) {
			showingTrackInfo = b.getBoolean("ShowingTrackInfo");
			lastFetchedHtml = b.getString("LastBad7Html");
			trackInfoItem = (AudioItem)b.getParcelable("GettingTrackInfo");
			// A saved in-progress item, or a showing dialog, counts as pending track info.
			if (trackInfoItem != null) {
				startLoading = true;
			} else {
				startLoading = showingTrackInfo;
			}
			trackInfoTitle = b.getString("TrackInfoTitle");
			trackInfoAlbum = b.getString("TrackInfoAlbum");
			trackInfoArtist = b.getString("TrackInfoArtist");
			trackInfoYear = b.getString("TrackInfoYear");
			trackInfoShoutcast = b.getString("TrackInfoShoutcast");
			trackInfoDescription = b.getString("TrackInfoDescription");
			trackInfoScrollY = b.getInt("TrackInfoScrollY", 0);
			statusText = b.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = b.getBoolean("StartProgressWhenActionReady");
			needsRefresh = b.getBoolean("NeedRefreshAction");
			playlistExpandable = b.getBoolean("PlaylistIsExpandable");
		}
		pendingExpand = false;
		// Only when the manager is not already working does this decide how to get the playlist;
		// otherwise its broadcast will deliver it.
		if (!Audio83616_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio83616_track_types, R.array.Audio83616_track_files);
			if (playlistExpandable) {
				needsRefresh = true;
				long expire = 0;
				
				// Pending track info asks for acceptMaxAge 0; otherwise a saved playlist up to one
				// day old (86,400,000 ms) is accepted.
				if (showingTrackInfo == false && !startLoading) {
					expire = 24*60*60*1000;
				}
				loadPlaylist(expire);
			} else {
				// A non-expandable playlist is built directly from the resource arrays and shown
				// at once.
				playlist = new PlaylistExpander(this).setFolder("Audio83616/playlist_513012_530702_83616").setTracks(this, R.array.Audio83616_track_files, R.array.Audio83616_track_titles, R.array.Audio83616_track_descriptions, R.array.Audio83616_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			// On a fresh create while the manager is busy, expandability is still worked out so
			// the refresh item is shown.
			if (b == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio83616_track_types, R.array.Audio83616_track_files);
				needsRefresh = playlistExpandable;
			}
			if (Audio83616_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}
		// Volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.showBanner(this, (LinearLayout)this.findViewById(R.id.contentLayout));
		LifecycleHelper.onActivityCreated(this);
		// Records the starting display rotation.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}


	/**
	 * Entries are added only for a valid playlist index, and each stores the raw list position as
	 * its item id for onContextItemSelected.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int adjusted = info.position + listOffset;
        
        if (playlist != null) {
			if (playlist.isValidIndex(adjusted)) {
				AudioItem item = playlist.getItem(adjusted);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(CONTEXT_MENU_TRACK_INFO_ITEM, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry appears only when hasNoPhone() is true, the same test
				// setRingtone uses to refuse.
				if (ringtoneAllowed && hasNoPhone()) {
					menu.add(CONTEXT_MENU_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationAllowed) {
					menu.add(CONTEXT_MENU_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmAllowed) {
					menu.add(CONTEXT_MENU_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareAllowed) {
					menu.add(CONTEXT_MENU_SHARE_ITEM, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}
	
	
	/**
	 * onCreateDialog runs once per dialog id and onPrepareDialog before each showing, so content
	 * is filled there.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
	
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
				
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new GettingTrackInfoCancelListener(this));
			break;
		case DIALOG_TRACK_INFO:
			// Kept in a field so onPrepareDialog can fill the view.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new TrackInfoDialogListener(this))
				.setOnCancelListener(new Audio83616InfoCancelListener(this))
				.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share intent is built when the menu is created, so it reflects the track at that
		// moment.
		if (shareProviderEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is captured here, and a spinner requested earlier is drawn now that it
		// exists.
		if (needsRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshSpinner();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	
    /**
     * Cancels any running track info task and drops references to the service and background
     * image.
     */
    @Override
    protected void onDestroy() {
		LifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        // A negative playlist index is ignored; the superclass is still called.
        int adjusted = listOffset + position;
		if (adjusted >= 0) {
			playTrack(adjusted);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	
	/**
	 * Shuffle items leave handled false, so ActivityHelper and then the superclass still see them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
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
		// Jumps to the service's current row only when it plays this playlist and has a track;
		// otherwise a toast says there is none.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
				if (service != null && playlist.isSamePlaylist(service.getPlaylist()) && service.hasCurrentTrack()) {
					getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		if (!handled) {
			handled = ActivityHelper.handleOptionsItem(this, item);
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}


	/**
	 * Saving here means the scroll position is stored before the activity can be stopped or
	 * killed.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onActivityPaused(this);
		super.onPause();
		savePosition();
		retainingInstance = false;
	}

	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Each section below is shown with its text when the field is non-empty and hidden
			// with its heading and rule when it is not.
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				/*
				 * Artist tag.
				 */
				View vHeading = trackInfoView.findViewById(R.id.artist_heading);
				View vRule = trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (vHeading != null) {
						vHeading.setVisibility(View.VISIBLE);
					}
					if (vRule != null) { 
						vRule.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (vHeading != null) {
						vHeading.setVisibility(View.GONE);
					}
					if (vRule != null) { 
						vRule.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
					
				/*
				 * Album tag.
				 */
				vHeading = trackInfoView.findViewById(R.id.album_heading);
				vRule = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (vHeading != null) {
						vHeading.setVisibility(View.VISIBLE);
					}
					if (vRule != null) { 
						vRule.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (vHeading != null) {
						vHeading.setVisibility(View.GONE);
					}
					if (vRule != null) { 
						vRule.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				/*
				 * Year tag.
				 */
				vHeading = trackInfoView.findViewById(R.id.year_heading);
				vRule = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (vHeading != null) {
						vHeading.setVisibility(View.VISIBLE);
					}
					if (vRule != null) { 
						vRule.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (vHeading != null) {
						vHeading.setVisibility(View.GONE);
					}
					if (vRule != null) { 
						vRule.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				/*
				 * Shoutcast tag.
				 */
				vHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				vRule = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (vHeading != null) {
						vHeading.setVisibility(View.VISIBLE);
					}
					if (vRule != null) { 
						vRule.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (vHeading != null) {
						vHeading.setVisibility(View.GONE);
					}
					if (vRule != null) { 
						vRule.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				/*
				 * Description tag.
				 */
				vHeading = trackInfoView.findViewById(R.id.description_heading);
				vRule = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (vHeading != null) {
						vHeading.setVisibility(View.VISIBLE);
					}
					if (vRule != null) { 
						vRule.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is restored by a posted runnable, after the dialog has
							// laid out its content.
							scrollView.post(new ScrollRestoreRunnable(this, scrollView));
						}
					}
				} else {
					if (vHeading != null) {
						vHeading.setVisibility(View.GONE);
					}
					if (vRule != null) { 
						vRule.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = trackInfoItem;
			
			if (item != null) {
				// A live stream is fetched only when its URI differs from lastFetchedHtml; a
				// repeat shows empty metadata right away.
				if (item.getType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						trackInfoItem = item;
						StreamMetadataListener md = new StreamMetadataListener(this, item);
						MetadataFetchTask task = new MetadataFetchTask(md);
						trackInfoTask = task;
						task.execute(item.getUri());
					} else {
						showTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					trackInfoItem = item;
					// Tag info for a non-live item comes from an asset descriptor or, for other
					// items, from its URI.
					TagInfoListener bad5 = new TagInfoListener(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(bad5);
						trackInfoTask = task;
						try {
							String source = item.getUri();
							// The asset path is folder + "/" + URI; example: folder "F" and URI
							// "t.mp3" give "F/t.mp3", and an empty folder leaves the URI as it is.
							String albumFolder = playlist != null ? playlist.getFolder() : "Audio83616/playlist_513012_530702_83616";
							if (albumFolder != null && !"".equals(albumFolder)) {
								source = albumFolder + "/" + source;
							}
							AssetFileDescriptor afd = getAssets().openFd(source);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new AssetErrorRunnable(this, item));
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(bad5);
						
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else if (uiHandler != null) {
				// With no item, a no-info runnable is posted.
				uiHandler.post(new Audio83616NoInfoRunnable(this));
			}
		}
	}
	
	
	/**
	 * Marks the submenu entries that match the persisted shuffle and repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;
		item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				MenuItem subItem;
				
				subItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				MenuItem subItem;
				RepeatMode mode = getRepeatMode();
				int id;
				
				switch (mode) {
				// The default label sits with OFF, so an unknown mode checks the off entry.
				default:
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				}
				subItem = subMenu.findItem(id);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}


	/**
	 * For an expandable playlist, an EXPANDED status expands again and a SAVED status reloads the
	 * file, accepting one up to a day old.
	 */
	@Override
    protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.detachAll();
			PlaylistStatus status = Audio83616_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24*60*60*1000);
			}
		}
	}

	
	@Override
	protected void onRestoreInstanceState(Bundle b) {
		super.onRestoreInstanceState(b);
		listState = b.getParcelable("listState");
	}

	
	/**
	 * The saved list state is applied once and then dropped.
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


	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	

	/**
	 * Values are stored under the keys onCreate reads; the dialog scroll is saved only while the
	 * dialog shows and its scroll view exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle b) {
		super.onSaveInstanceState(b);
		listState = getListView().onSaveInstanceState();
		b.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			b.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		b.putString("LastBad7Html", lastFetchedHtml);
		b.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				b.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		b.putString("TrackInfoTitle", trackInfoTitle);
		b.putString("TrackInfoAlbum", trackInfoAlbum);
		b.putString("TrackInfoArtist", trackInfoArtist);
		b.putString("TrackInfoYear", trackInfoYear);
		b.putString("TrackInfoShoutcast", trackInfoShoutcast);
		b.putString("TrackInfoDescription", trackInfoDescription);
		b.putBoolean("StartProgressWhenActionReady", progressPending);
		b.putBoolean("NeedRefreshAction", needsRefresh);
		b.putBoolean("PlaylistIsExpandable", playlistExpandable);
		b.putString("StatusText", statusText);
	}
	
	
	/**
	 * Binds the audio service once per started period, registers each receiver only if it is not
	 * registered yet, binds the cache service, and refreshes the seek bar last.
	 */
	@Override
    protected void onStart() {
		super.onStart();
		LifecycleHelper.onActivityStarted(this);
		ActivityHelper.applyTheme(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getStreamType(this);
		if (!serviceConnected && !bindRequested) {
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
			audioReceiver = new Audio83616$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
			
			filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio83616$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.Audio83616.PlaylistManager.broadcast.PLAYLIST_LOADED");
			
			filter.addAction("com.draralio.king.james.bible.free.Audio83616.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83616.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83616.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83616.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio83616$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		if (!playerReady) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio83616$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		updateSeekBar();
	}


	/**
	 * The playlist is saved before the receivers go, unless the manager is already saving or
	 * expanding; cached views are dropped so the next start looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Audio83616_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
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
		if (playerReady) {
			unbindService(cacheConnection);
			playerReady = false;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();
		LifecycleHelper.onActivityStopped(this);
	}
	
	
	@Override
    protected void onUserLeaveHint() {
	}
	
	
	/**
	 * Dialog ids passed to showDialog, onCreateDialog and onPrepareDialog.
	 */
	private final static int DIALOG_ABOUT = 0;
	private final static int DIALOG_GETTING_TRACK_INFO = 3;
	private final static int DIALOG_TRACK_INFO = 2;
	/**
	 * Context menu group ids that select the action in onContextItemSelected.
	 */
	private final static int CONTEXT_MENU_SET_RINGTONE = 1;
	private final static int CONTEXT_MENU_SET_NOTIFICATION = 2;
	private final static int CONTEXT_MENU_SET_ALARM = 3;
	private final static int CONTEXT_MENU_SHARE_ITEM = 4;
	private final static int CONTEXT_MENU_TRACK_INFO_ITEM = 6;
	private final static int CONTEXT_MENU_PLAY_ITEM = 14;
	private final static int CONTEXT_MENU_PLAY_ITEM_IN_BACKGROUND = 15;
	private final static int CONTEXT_MENU_PAUSE_ITEM_IN_BACKGROUND = 16;
	private final static int CONTEXT_MENU_STOP_ITEM_IN_BACKGROUND = 17;
	private final static int CONTEXT_MENU_REWIND_ITEM_IN_BACKGROUND = 18;
	private final static int CONTEXT_MENU_DOWNLOAD_ITEM_AND_PLAY_IN_BACKGROUND = 11;
	private final static int CONTEXT_MENU_DOWNLOAD_ITEM_IN_BACKGROUND = 12;
	private final static int CONTEXT_MENU_CANCEL_DOWNLOAD_ITEM_IN_BACKGROUND = 13;
	private final static int CONTEXT_MENU_DELETE_DOWNLOADED_ITEM_IN_BACKGROUND = 19;
	/**
	 * The first four keys live in this activity's own preferences; the two mode keys live in the
	 * shared "AudioActivity" file.
	 */
	private final static String PREFS_LIST_INDEX = "listIndex";
	private final static String PREFS_LIST_TOP = "listTop";
	private final static String PREFS_PLAYER_STATE = "playerState";
	private final static String PREFS_CURRENT_TRACK = "currentTrack";
	private final static String PREFS_REPEAT_MODE = "REPEAT_MODE";
	private final static String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
	
	
	/**
	 * Started and stopped through startPositionPoller and stopPositionPoller.
	 */
	ProgressTicker positionPoller = new ProgressTicker(new PositionPollTask(this));
	
	
	/**
	 * Posted on the seek bar by updateSeekBar, one second later, while the service is playing.
	 */
	Runnable progressRunnable = new Audio83616ProgressUpdater(this);
}
