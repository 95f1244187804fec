/*
 * An Android list screen that shows one fixed audio playlist and controls playback by sending
 * start-service intents to a bound audio service, with a second bound service for caching tracks.
 * The playlist is built at once from array resources, or, when those resources mark it as
 * expandable, it is loaded, expanded and saved through a playlist manager service whose results
 * come back as broadcasts. onStart binds both services and registers broadcast receivers, and
 * onStop saves, unbinds and unregisters them, so all live links to the services exist only between
 * those two calls. Shuffle and repeat modes are stored in shared preferences and copied to both
 * the local playlist and the service's playlist. Track info is fetched by a background task
 * started when progress dialog 3 is prepared, and the results are shown in dialog 2. Static
 * methods that take the activity as an argument wrap private members and fields for other classes.
 */
package com.draralio.king.james.bible.free;

import android.app.Activity;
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

public class Audio83653 extends SherlockListActivity implements View.OnClickListener {
	private static boolean firstLaunch = true;

	/**
	 * Shared by every instance; onCreate asks it whether the action bar should show home-as-up.
	 */
	private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();

	/**
	 * The three receivers are created and registered in onStart only while null, and set back to
	 * null in onStop, so each one is registered at most once per start.
	 */
	private Audio83653$AudioServiceReceiver audioServiceReceiver;
	private Audio83653$SetRingtoneReceiver setRingtoneReceiver;
	private Audio83653$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Any task stored here is cancelled with interruption and cleared in onStop.
	 */
	private android.os.AsyncTask pendingTask;
	
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it from ActivityHelper once,
	 * and it is then used for action bar styling and for the app title in share text.
	 */
	int themeId = -1;
	/**
	 * Vertical scroll of the track info dialog, saved in onSaveInstanceState while the dialog
	 * shows and restored after recreation.
	 */
	int trackInfoScrollY;
	/**
	 * Set true in onRetainNonConfigurationInstance and false again in onPause.
	 */
	private boolean retainedInstance;
	/**
	 * List view state read from the saved bundle; onResume applies it once and then clears it, so
	 * a later resume does not jump back.
	 */
	private Parcelable listState;
	/**
	 * True when the track arrays require the playlist manager to build the list; it drives loading
	 * in onCreate, reloading in onRestart and saving in onStop, and it survives recreation in the
	 * saved state.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next updateList starts track 0 if the service is idle, and then clears the
	 * flag; onCreate resets it to false.
	 */
	boolean needsSelection;
	PlaylistLoader playlistLoader;
	/**
	 * Set only when the options menu keeps its refresh item; null otherwise, so spinner updates
	 * then go through refreshInProgress.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records that the refresh spinner was asked for before the menu item existed, so
	 * onCreateOptionsMenu can show it later.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; true only for an expandable
	 * playlist.
	 */
	private boolean needRefreshAction;

	/**
	 * Added to each list position before indexing the playlist, and subtracted when selecting a
	 * playlist index in the list.
	 */
	private int headerOffset;

	/**
	 * The activity's own playlist; the service may hold a different one, and isSamePlaylist
	 * decides whether the two are treated as the same.
	 */
	Playlist playlist;
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * When false, onStart binds the cache service; onStop unbinds it only when true and then
	 * resets it.
	 */
	boolean cacheReady;
	/**
	 * Both flags are reset in onStop after unbinding; bindRequested stops a second bindService
	 * call while a bind is already pending.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	
	SeekBar seekBar;
	private TextView titleView;
	private ImageView imageView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private StreamType playerType = StreamType.STREAM;
	
	/**
	 * Created with the activity on the main thread, so runnables posted here run on the UI thread.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * One Toast is reused, so a new message replaces the text on screen instead of queueing behind
	 * the last one.
	 */
	private Toast toast = null;

	boolean showingDialog = false;
	
	/**
	 * Read from the default display at the end of onCreate.
	 */
	private int displayRotation = -1;

	private ServiceConnection audioConnection = new Audio83653ServiceConnection(this);

	private ServiceConnection cacheConnection = new Audio83653CacheConnection(this);
	private Audio83653$AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * Delegates to TimeFormat; updateSeekBar uses the same formatter for position and duration.
	 */
	static String formatTime(int time) {
		return TimeFormat.format(time);
	}
		
	/**
	 * Builds the "listening to" text for one item. With title "Psalm 23", album "A" and year "Y"
	 * the text is "Psalm 23 (A, Y)". Without a title only the URL is used, and a null item gives
	 * an empty description.
	 */
	private String describeItem(AudioItem audioItem) {
		String unescapedDesc = "";
		if (audioItem != null) {
			unescapedDesc = audioItem.getTitle();
			if (unescapedDesc != null && unescapedDesc.length() > 0) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String genre = audioItem.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasGenre = genre != null && genre.length() > 0;
				// With only an artist "B" and a year "Y" the text becomes "T (B, Y)"; with only a
				// year it is "T (Y)", and with none of the three no parentheses are added.
				if (hasAlbum || hasArtist || hasGenre) {
					String value = unescapedDesc + " (";
					if (hasAlbum) {
						value += album;
						
						if (hasArtist)
							value += ", " + artist;
						
						if (hasGenre)
							value += ", " + genre;
					}
					else if (hasArtist) {
						value += artist;

						if (hasGenre)
							value += ", " + genre;
					}
					else if (hasGenre) {
						value += genre;
					}
					
					unescapedDesc = value + ")";
				}
				
				// A public URI is appended after a space, e.g. "T (A) " followed by the URI.
				if (audioItem.hasPublicUri()) {
					if (unescapedDesc.length() > 0)
						unescapedDesc += " ";
					unescapedDesc += audioItem.getUri();
				}
			}
			else {
				// Without a title the URI alone is used, and a null URI falls back to the empty
				// string before formatting.
				unescapedDesc = audioItem.getUri();
				if (unescapedDesc == null || unescapedDesc.length() <= 0)
					unescapedDesc = "";
				else
					unescapedDesc = audioItem.getUri();
			}
		}

		// The result is always passed through the listening_to format, even when the built text is
		// empty.
		return getString(R.string.listening_to, unescapedDesc);
	}

	/**
	 * Checks run in order: external storage mounted, a playlist present, a valid index, not a live
	 * stream, and, for ringtones only, a telephony-capable device. The work itself runs in
	 * SetRingtoneService, whose RINGTONE_SET or ERROR broadcast reaches setRingtoneReceiver.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		String storageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
            // external storage is not available
        	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();  
        } else {
            if (playlist != null) {
            	AudioItem currentAudioItem = null;
            	if (playlist.isValidIndex(index))
            		currentAudioItem = playlist.getItem(index);
            	
            	if (currentAudioItem != null) {
            		if (currentAudioItem.getType().isLiveStream()) {
            			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
            		}
            		else if (!isNotPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            		}
            		else {
            			Intent intent = new Intent(this, SetRingtoneService.class);
            			intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", currentAudioItem);
            			intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            			intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            			startService(intent);
            		}
            	}
            	else
            		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
            	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
	}

	/**
	 * These flags gate both the context menu entries and their actions; here all five start as
	 * true.
	 */
	private boolean ringtoneEnabled = true;

	private boolean notificationEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;

	private boolean shareHistoryEnabled = true;

	/**
	 * Asks the playlist manager to read the playlist from a JSON file, passing the largest age in
	 * milliseconds the stored copy may have; 0 is passed when a fresh copy is wanted. The outcome
	 * arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast registered in onStart.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadIntent = new Intent("com.draralio.king.james.bible.free.Audio83653.PlaylistManager.action.LOAD", null, this, Audio83653_PlaylistManager.class);
		loadIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83653_playlist.json");
		loadIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}

	/**
	 * Creates the adapter on the first call and later only swaps in the current playlist, so
	 * repeated calls keep one adapter instance. It does nothing when the list view is null.
	 */
	private void updateList(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83653));
			else {
				PlaylistAdapter audioAdapter = (PlaylistAdapter) getListAdapter();
				if (audioAdapter != null)
					audioAdapter.setPlaylist(playlist);
			}

			// restore the list scroll position
			SharedPreferences savedValues = getPreferences(Activity.MODE_PRIVATE);
			if (savedValues != null) {
				int index = savedValues.getInt("listIndex", 0);
				int top = savedValues.getInt("listTop", 0);
				// With listIndex 12 and listTop -30, row 12 is placed 30 pixels above the top
				// edge, just as it was when saved.
				getListView().setSelectionFromTop(index, top);
			}

			if (needsSelection && playlist != null && audioService != null) {
				boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
				// Service stopped: track 0 starts; paused on another playlist: track 0 starts;
				// paused on this playlist or playing: nothing changes.
				if (audioService.isStopped() || (audioService.isPaused() && !playing))
					playTrack(0);

				needsSelection = false;
			}
		}
	}

	static void refreshList(Audio83653 activity, ListView listView) {
		activity.updateList(listView);
	}

	// fills the track info fields from the item and any stream metadata
	static void setTrackInfo(Audio83653 activity, AudioItem audioItem, StreamMetadata metadata) {
		// The comparison is by reference, so only the exact instance returned by
		// StreamMetadata.empty() counts as having no metadata.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// A song title from the stream is placed after a blank line below the item title.
			if (metadata.getSongTitle().length() > 0)
				activity.trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			else
				activity.trackInfoTitle = audioItem.getTitle();

			activity.trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
					? activity.getString(R.string.metadata_status_online)
					: activity.getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(activity.getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getMaxListeners())))
				.append(lineSeparator)
				.append(activity.getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners())))
				.append(lineSeparator)
				.append(activity.getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners())))
				.append(lineSeparator)
				.append(activity.getString(R.string.metadata_bitrate,
					Integer.valueOf(metadata.getBitrate())))
				.toString();
		}
		else {
			activity.trackInfoTitle = audioItem.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so onPrepareDialog hides those three sections
		// for every item shown through this method.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = audioItem.getDescription();
	}

	private View trackInfoView;
	/**
	 * Item whose info is being fetched; it is saved under "GettingTrackInfo", and on recreation a
	 * non-null value forces a fresh playlist load.
	 */
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * The running info task, kept so onDestroy can cancel it.
	 */
	TrackInfoTask infoTask;

	/**
	 * URL compared by isDifferentFromLastHtml; a live stream whose URL equals it gets empty
	 * metadata instead of a new fetch. It is kept across recreation under the key "LastBad7Html".
	 */
	volatile String lastBadHtml;
	
	/**
	 * Clears the running task and pending item first, then posts the display so it runs on a later
	 * pass of the main loop rather than inside the caller.
	 */
	private void showTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
		infoTask = null;
		trackInfoItem = null;
		if (handler != null)
			handler.post(new Audio83653TrackInfoRunnable(this, audioItem, metadata));
	}
	
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// Any mode other than SHUFFLE shows the off image.
			switch (mode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}


	/**
	 * Applies the mode to the local playlist and to the service's playlist, saves it, then updates
	 * the indicator. The service's playlist is shuffled here only when there is no local playlist
	 * or it does not hold the same tracks as the local one.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMsg) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}
		
		Playlist servicePlaylist  = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameTracks(playlist) : true))
				servicePlaylist.shuffle();
		}
		
		updateShuffleIndicator(mode);

		// save default value in preferences
		SharedPreferences savedValues = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Activity.MODE_PRIVATE);
		if (savedValues != null) {
			SharedPreferences.Editor ed = savedValues .edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}

		// A null or empty message updates the mode without a toast, as the options menu calls do.
		if (toastMsg != null && toastMsg.length() > 0)
			showToast(toastMsg);
	}
	
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			// Any mode not listed falls back to the repeat-off image.
			switch (mode) {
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

	/**
	 * Unlike the shuffle mode, the repeat mode is set on the service itself and on the local
	 * playlist, then saved under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMsg) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		
		if (playlist != null)
			playlist.setRepeatMode(mode);
		
		updateRepeatIndicator(mode);
		
		// save default value in preferences
		SharedPreferences savedValues = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Activity.MODE_PRIVATE);
		if (savedValues != null) {
			SharedPreferences.Editor ed = savedValues .edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		
		if (toastMsg != null && toastMsg.length() > 0)
			showToast(toastMsg);
	}

	/**
	 * A playing service counts as playing here only when it plays this activity's playlist;
	 * exactly one of the play and pause buttons is visible afterwards.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean playing = isPlaying && isPlayingCurrentPlaylist();
		
		// Views are looked up lazily and cached; onStop does not reset these two, unlike titleView
		// and seekBar.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (!playing)
				playButton.setVisibility(View.VISIBLE);
			else
				playButton.setVisibility(View.GONE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playing)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	static boolean isCachingEnabled() {
		return true;
	}

	/**
	 * False whenever the cache service is not bound or the URL is null or empty; otherwise it
	 * checks that the cache file for the URL exists on disk.
	 */
	static boolean isCached(Audio83653 activity, String url) {
		return activity.audioCacheService != null && url != null && url.length() > 0
				&& new File(activity.audioCacheService.getFilePath(url)).exists();
	}
	
	private boolean isDifferentFromLastHtml(String resourceUrl) {
		// A null URL never counts as new, so no metadata fetch starts for it.
		return resourceUrl != null && !resourceUrl.equals(lastBadHtml);
	}

	/**
	 * Makes the chosen index current, gives the local playlist to the service, and starts playback
	 * through a play intent that carries the index. The item is taken from the list adapter rather
	 * than from the playlist, and nothing is sent when that item or the service is null.
	 */
	private void playTrack(int index) {
		if (playlist != null)
			playlist.setCurrentIndex(index);
		
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.preparePlaylist();
			audioService.setAutoResume(false);
			
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
			startService(playIntent);

			// Clearing the cached title view makes updateSeekBar call setTrackTitle with the
			// service's now-playing text.
			titleView = null;
			
			// When not yet bound, the play intent itself is used to bind, and bindRequested keeps
			// onStart from binding a second time.
			if (!serviceBound) {
				bindRequested = true;
				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	static void postTrackInfo(Audio83653 activity, AudioItem audioItem, StreamMetadata metadata) {
		activity.showTrackInfo(audioItem, metadata);
	}

	// hands the given playlist to the service, keeping the service's current track
	static void syncServicePlaylist(Audio83653 activity, Playlist newPlaylist) {
		if (activity.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// The steps below run only when the service already holds a playlist; otherwise
				// the new one is handed over as it is.
				Playlist.sync();
				// If the service already holds a playlist identical to the activity's, only the
				// player state is copied. If it holds a different playlist that is not the same
				// one as newPlaylist, the method returns and leaves the service untouched.
				if (!servicePlaylist.isIdenticalTo(activity.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;

					int index = servicePlaylist.getCurrentIndex();
					// The service's index is kept while it still points at the item being played;
					// otherwise the item is looked up in the new playlist by identity, then by
					// URI, and -1 means it was not found.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem())) {
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(currentItem.getUri());
						}
						else
							index = -1;
					}

					// An index of -1 or one out of range leaves the new playlist's own current
					// index as it was.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				newPlaylist.setPlayerState(activity.audioService.getPlayerState());
			}
			// The service always receives the new playlist here unless the early return above was
			// taken.
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.preparePlaylist();
		}
	}

	static void refreshPlayPauseButtons(Audio83653 activity, boolean isPlaying) {
		activity.updatePlayPauseButtons(isPlaying);
	}

	/**
	 * Empty or null messages are ignored; otherwise the single cached toast is reused with the new
	 * text.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "",  Toast.LENGTH_SHORT);

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	static boolean isLoggingEnabled() {
		return false;
	}

	static boolean isNewHtml(Audio83653 activity, String resourceUrl) {
		return activity.isDifferentFromLastHtml(resourceUrl);
	}
	
	/**
	 * Maps a RingtoneManager type to its display label; any other type throws.
	 */
	private String ringtoneTypeLabel(int ringtoneType) {
		String ringtoneTypeLabel = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeLabel = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeLabel = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeLabel = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeLabel;
	}

	private TextView totalTimeView;
	TextView currentTimeView;

	/**
	 * Lazily finds and caches the total time view.
	 */
	private void setTotalTime(String timeString) {
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(timeString);
	}

	static boolean isMetadataEnabled() {
		return true;
	}

	/**
	 * Returns 0 so a caller can clear the field and use the value in one expression.
	 */
	static int resetTrackInfoScrollY(Audio83653 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Lazily finds and caches the current time view; stopTicker also uses this field.
	 */
	final void setCurrentTime(String timeString) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(timeString);
	}

	static boolean isVerboseLoggingEnabled() {
		return false;
	}

	static AudioItem clearTrackInfoItem(Audio83653 activity) {
		activity.trackInfoItem = null;
		return null;
	}

	/**
	 * Builds a playlist with folder and modes but no tracks, publishes it as the manager's current
	 * playlist, then sends EXPAND with the track array resource IDs and asks for a save
	 * afterwards. The spinner shows until the manager's result broadcast arrives.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83653.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio83653_PlaylistManager.class);

		Playlist emptyPlaylist = new PlaylistExpander(this)
			.setFolder("Audio83653/playlist_513012_530702_83653")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setActivityClassName(getClass().getName())
			.build();
		
		if (emptyPlaylist != null) {
			// The playlist goes through this static setter because the intent carries only
			// resource IDs and the file name.
			Audio83653_PlaylistManager.setCurrentPlaylist(emptyPlaylist);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83653_track_files);
	        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83653_track_titles);
	        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83653_track_descriptions);
	        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83653_track_types);
	        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83653_playlist.json");
	        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(intent);
	        showProgressIndicator();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	String statusText;

	/**
	 * statusText is saved in the instance state so the title comes back after recreation.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (titleView == null) 
			titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null)
			titleView.setText(title);
	}

	/**
	 * Returns null so a caller can clear the field and use the value in one expression.
	 */
	static TrackInfoTask clearInfoTask(Audio83653 activity) {
		activity.infoTask = null;
		return null;
	}

	/**
	 * Reads REPEAT_MODE with OFF as the default, so a fresh install starts with repeat off.
	 * valueOf throws IllegalArgumentException for a stored name that no constant matches. The
	 * fallback chain runs only if no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		
		SharedPreferences savedValues = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Activity.MODE_PRIVATE);
		if (savedValues != null) {
			String defaultName = RepeatMode.OFF.name();
			String savedName = savedValues .getString("REPEAT_MODE", defaultName);
			mode = RepeatMode.valueOf(savedName);
		}
		
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getRepeatMode();
			else if (audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = RepeatMode.OFF;
		}

		return mode;
	}

	/**
	 * Same lookup as getRepeatMode, with PLAYLIST_MODE and SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;

		SharedPreferences savedValues = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Activity.MODE_PRIVATE);
		if (savedValues != null) {
			String defaultName = PlaylistMode.SEQUENTIAL.name();
			String savedName = savedValues.getString("PLAYLIST_MODE", defaultName);
			mode = PlaylistMode.valueOf(savedName);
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

	/**
	 * Saves the first visible row and its top offset in pixels, plus the player state and current
	 * index when a playlist exists. A first child at y = -30 stores listTop -30, which updateList
	 * uses to restore the row exactly.
	 */
	private void saveListState() {
		//	save list scroll position
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();

		SharedPreferences savedValues = getPreferences(Activity.MODE_PRIVATE);
		if (savedValues != null) {
			SharedPreferences.Editor ed = savedValues .edit();
			if (ed != null) {
				ed.putInt("listIndex", listIndex);
				ed.putInt("listTop", listTop);

				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name());

					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	/**
	 * False when either the service or the local playlist is missing.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null
				? playlist.isSamePlaylist(audioService.getPlaylist())
				: false;
	}

	/**
	 * Does nothing unless both the ticker and the current time view exist, and leaves the current
	 * time view visible.
	 */
	static void stopTicker(Audio83653 activity) {
		if (activity.progressTicker != null && activity.currentTimeView != null) {
			activity.progressTicker.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Defaults to true when no TelephonyManager is available.
	 */
	private boolean isNotPhone() {
		boolean notPhoneOnly = true;
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr != null)
			notPhoneOnly = telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		
		return notPhoneOnly;
	}

    /**
     * Text comes from the service's now-playing text plus a public URI, otherwise from the local
     * current item through describeItem, otherwise from the app title. A now-playing text equal to
     * the no_track string is skipped.
     */
    private Intent createShareIntent() {
    	String desc = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
    		String title = audioService.getNowPlayingText();
    		if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
				desc = getString(R.string.listening_to, title);

    		AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.hasPublicUri()) {
				if (desc.length() > 0)
					desc += " ";
				desc += audioItem.getUri();
			}
    	}
    	else if (playlist != null && playlist.getCurrentIndex() != -1) {
    		desc = describeItem(playlist.getCurrentItem());
    	}

		if (desc.length() == 0) {
			// there's no description available, so make one up
			desc = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent .putExtra(Intent.EXTRA_TEXT, desc);

		return shareIntent;
    }

	/**
	 * Before the menu exists there is no item to animate, so the request is stored in
	 * refreshInProgress and repeated from onCreateOptionsMenu.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else
			refreshInProgress = true;
	}

	/**
	 * Sets both the bar and the current time text to the start, "0:00".
	 */
	static void resetSeekBar(Audio83653 activity) {
		if (activity.seekBar == null)
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		if (activity.seekBar != null)
			activity.seekBar.setProgress(0);
		activity.setCurrentTime("0:00");
	}
	
	/**
	 * Always clears the pending flag, so a spinner request made before this call is dropped.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshInProgress = false;
	}

	ProgressTicker progressTicker = new ProgressTicker(new TickerCallback(this));
	
	/**
	 * Posted one second later by updateSeekBar while playing.
	 */
	Runnable updateRunnable = new Audio83653ProgressUpdater(this);
	
	/**
	 * The seek bar is enabled only while the service plays this activity's playlist. It then takes
	 * the service's duration as its maximum and the current position as its progress, with -1
	 * shown as 0 and "0:00". The update runnable is scheduled one second later only while the
	 * service is playing.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(false);
			}
			else {
				seekBar.setEnabled(true);
				
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());

					if (titleView == null)
						setTrackTitle(audioService.getNowPlayingText());

					int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormat.format(position));	
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");	
					}

					position = audioService.getDuration();
					if (position != -1)
						setTotalTime(TimeFormat.format(position));
					else
						setTotalTime("0:00");
					
					if (audioService.isPlaying())
						seekBar.postDelayed(updateRunnable, 1000);
				}
				else {
					seekBar.setProgress(0);
				}
				
				// A new listener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new Audio83653SeekBarListener(this));
				
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Publishes the local playlist to the manager and sends SAVE to the same JSON file that
	 * loadPlaylist reads.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83653.PlaylistManager.action.SAVE", null, this, Audio83653_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83653_playlist.json");
		Audio83653_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void startTicker(Audio83653 activity) {
		if (activity.progressTicker != null)
			activity.progressTicker.start();
	}

	/**
	 * Re-reads both saved modes and redraws the two indicators.
	 */
	static void updateIndicators(Audio83653 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio83653 activity) {
		activity.playTrack(0);
	}

	static boolean clearNeedsSelection(Audio83653 activity) {
		activity.needsSelection = false;
		return false;
	}

	static PlaylistLoader clearPlaylistLoader(Audio83653 activity) {
		activity.playlistLoader = null;
		return null;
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
	 * Play hands the local playlist to the service and starts its current index, or 0 without a
	 * playlist. Pause and stop only send intents to the service, and all three do nothing before
	 * the service is bound.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int clickedId = v.getId();
			if (clickedId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.preparePlaylist();
					
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// The player type extra is always 0 here, as in the bind intent sent from
					// onStart.
					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					playIntent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
					playIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			}
			else if (clickedId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (clickedId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (clickedId == R.id.prev) {
				// if the current track has started playing on this list
				// then use the music service prev button, otherwise
				// the playlist is just being manually manipulated
				boolean isPlayingCurrentPlaylist = isPlayingCurrentPlaylist();
				if (isPlayingCurrentPlaylist) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					// Without a service playing this list, prev and next only move the local
					// playlist's current index and redraw the rows.
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (clickedId == R.id.next) {
				// if the current track has started playing on this list
				// then use the music service next button, otherwise
				// the playlist is just being manually manipulated
				boolean isPlayingCurrentPlaylist = isPlayingCurrentPlaylist();
				if (isPlayingCurrentPlaylist) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (clickedId == R.id.indicator_shuffle_box) {
				// toggle shuffle mode
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, 
							getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, 
							getString(R.string.audio_shuffle_is_off));
			}
			else if (clickedId == R.id.indicator_repeat_box) {
				// cycle through repeat modes
				RepeatMode mode = getRepeatMode();
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; each step saves the mode
				// and shows a toast.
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
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean doSuper = false;
		
		// The menu item ID carries the row's list position, set in onCreateContextMenu, and the
		// group ID selects the action.
		int selectedItemPosition = item.getItemId() ;
		if (selectedItemPosition != -1) {
			int groupId = item.getGroupId() ;

			// The header offset is added back here because onCreateContextMenu stored the raw list
			// position.
			int itemPosition = headerOffset + selectedItemPosition;
			switch (groupId) {
			case 1:
				if (ringtoneEnabled)
					setAsRingtone(itemPosition, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationEnabled)
					setAsRingtone(itemPosition, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmEnabled)
					setAsRingtone(itemPosition, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					
			    	if (playlist != null) {
			    		AudioItem audioItem = playlist.getItem(itemPosition);
			    		if (audioItem != null) {
			    			String desc = describeItem(audioItem);

			    			if (desc.length() == 0) {
			    				// there's no description available, so make one up
			    				desc = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
			    			}
		    						    			
			    			shareIntent = new Intent(Intent.ACTION_SEND);
			    			shareIntent.setType("text/plain");
			    			shareIntent .putExtra(Intent.EXTRA_TEXT, desc);
			    		}
			    		else
			    			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			    	}
			    	else
			    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					
			    	if (shareIntent != null)
			    		startActivity(shareIntent);
				}
				break;
			case 6:
				AudioItem audioItem = null;
				if (playlist != null) {
					audioItem = playlist.getItem(itemPosition);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						// The item is stored so onPrepareDialog for dialog 3 can start fetching
						// its info.
						trackInfoItem = audioItem;

						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					audioItem = playlist.getItem(itemPosition);
					// Downloads are queued only for cacheable items that are not live streams;
					// with no bound cache service, the same request goes out as a DOWNLOAD intent
					// with AUTOPLAY true.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.queueDownload(audioItem.getUri(), false, true);
						else {
							Intent startIntent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);

							startIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
							startIntent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
							startService(startIntent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					audioItem = playlist.getItem(itemPosition);
					// Same as group 11, with AUTOPLAY false on the intent path and false as the
					// last queueDownload argument.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.queueDownload(audioItem.getUri(), false, false);
						else {
							Intent startIntent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);

							startIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
							startIntent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
							startService(startIntent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs a bound cache service; there is no intent fallback here.
				if (playlist != null && audioCacheService != null) {
					audioItem = playlist.getItem(itemPosition);
					if (audioItem != null)
						audioCacheService.cancelDownload(audioItem.getUri());
				}
				break;
			case 14:
				playTrack(itemPosition);
				break;
			case 15:
				playTrack(itemPosition);
				break;
			case 16:
				if (audioService != null && playlist != null) {
					// Pause, stop and restart act only when the chosen row is the current track of
					// the playlist the service is playing.
					boolean playing = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition);
					if (playing) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						Intent playIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(playIntent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean playing = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition);
					if (playing) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						Intent playIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(playIntent);
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean updated = false;
					// Restart seeks the playing track to 0 and resets its cached size to 0; for
					// any other row only the cached size is reset, and only when the cache service
					// is bound.
					boolean playing = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition);
					if (playing) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						
						// reset the player current position
						audioService.seekTo(0);
						
						if (audioCacheService != null)
							audioCacheService.setSize(playlist.getItemUri(itemPosition), 0);

						updated = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setSize(playlist.getItemUri(itemPosition), 0);
						updated = true;
					}

					if (updated) {
						// update the adapter
						BaseAdapter audioAdapter = (BaseAdapter) getListAdapter();
						if (audioAdapter != null)
							audioAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				if (playlist != null) {
					audioItem = playlist.getItem(itemPosition);
					if (audioItem != null) {
						if (audioCacheService != null)
							audioCacheService.deleteAudio(audioItem.getUri());
						else {
							Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}

				break;
			default:
				doSuper = true;
				break;
			}
		}
		else
			doSuper = true;

		// Unknown groups and an item ID of -1 fall through to the framework; every handled group
		// returns true.
		return doSuper
				? super.onContextItemSelected(item)
				: true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inflates the layout, fills in the music controls, wires buttons and the action bar,
		// restores state from the bundle, then either builds the playlist or starts loading it.
		setContentView(R.layout.audio_list);

		// lay out the music controls at the bottom
		ViewStub root = (ViewStub) findViewById(R.id.music_controls);
		if (root != null) {
			root.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated controls keep the IDs from their own layout, so the
			// findViewById lookups below can reach them.
			root.setInflatedId(View.NO_ID);
			View stub = root.inflate();
			if (stub == null)
				root.setVisibility(View.GONE);
			else {
				TextView textView = (TextView) stub.findViewById(R.id.track_title);
				if (textView != null)
					try {
						// parseColor throws IllegalArgumentException on text it cannot parse, and
						// the catch keeps the layout's color.
						textView.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// keep the default color
					}
			}
		}

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton  != null)
			pauseButton.setOnClickListener(this);
		
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);
		
		View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicator != null)
			shuffleIndicator.setOnClickListener(this);
		
		View repeatIndicator = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicator != null)
			repeatIndicator.setOnClickListener(this);
		
		if (themeId == -1)
			themeId = ActivityHelper.getThemeIndex(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.applyActionBarStyle(actionBar, false, homeAsUpPolicy.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.setupActionBar(this, actionBar, themeId);
		}

		ListView listView = getListView();
		
		registerForContextMenu(listView);
		
		View view = findViewById(R.id.background_frosting);
		if (view != null)
			view.setBackgroundColor(0x7F333333);

		boolean needDownload = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// Each key read here must match the one written in onSaveInstanceState, including
			// "LastBad7Html".
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			
			// A pending item means a fetch was cut off by recreation, so the playlist is reloaded
			// with no age allowance.
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
				needDownload = true;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear  = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsSelection = false;
		// If the manager is already loading or expanding, no new request is sent; its result
		// broadcast will arrive instead.
		if (!Audio83653_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio83653_track_types, R.array.Audio83653_track_files);
			if (playlistExpandable) {
				// start downloading the playlist
				needRefreshAction = true;
				// With no pending dialog or fetch, the stored playlist may be up to 24 * 60 * 60 *
				// 1000 = 86,400,000 ms old, one day.
				long maxAgeMillis = showingTrackInfo || needDownload 
					? 0 
					: 24 * 60 * 60 * 1000; // allow a day before refresh
				loadPlaylist(maxAgeMillis);
			}
			else {
				// create the playlist right away
		        playlist = new PlaylistExpander(this)
		        	.setFolder("Audio83653/playlist_513012_530702_83653")
		        	.setTracks(this, R.array.Audio83653_track_files, R.array.Audio83653_track_titles, R.array.Audio83653_track_descriptions, R.array.Audio83653_track_types)
		        	.setSource(PlaylistSource.AUTOMATIC)
		        	.setPlaylistMode(getPlaylistMode())
		        	.setRepeatMode(getRepeatMode())
		        	.setActivityClassName(getClass().getName())
		        	.build();
		        updateList(listView);
			}
		}
		else {
			// On a fresh start the flags are worked out again; after recreation the restored
			// values are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio83653_track_types, R.array.Audio83653_track_files);
				
				needRefreshAction = playlistExpandable;
			}
			
			boolean isExpanding = Audio83653_PlaylistManager.isExpanding(this);
			if (isExpanding)
				showProgressIndicator();
		}

		// Set the hardware buttons to control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
        LifecycleHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

        LifecycleHelper.onActivityCreated(this);
        
        final Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        	displayRotation = display.getRotation();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int itemPosition = info.position + headerOffset;
		if (playlist != null && playlist.isValidIndex(itemPosition)) {
			AudioItem audioItem = playlist.getItem(itemPosition);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());

				// Group 6 opens track info only when the item itself is present; the other entries
				// depend only on their flags.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (ringtoneEnabled && isNotPhone())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			
			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);

			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	boolean showingTrackInfo;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case ActivityHelper.DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title) 
				.setView(trackInfoView) 
				.setPositiveButton(android.R.string.ok, new Audio83653InfoOkListener(this))
				.setOnCancelListener(new Audio83653InfoCancelListener(this))
				.create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Audio83653ProgressCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Builds the menu from two resources; the refresh item stays only for an expandable
		// playlist.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareHistoryEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem  != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem .getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built once, when the menu is created, from the current
					// playback state.
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		
		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// Applies a spinner request stored before the menu existed.
			if (refreshInProgress)
				showProgressIndicator();
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// Cancels any running info task with interruption and drops references to the service,
		// pending item and image.
		LifecycleHelper.onActivityDestroyed(this);

		super.onDestroy();
		

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		
		trackInfoItem = null;
		
		audioService = null;
		
		if (imageView != null) {
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
			imageView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		// Rows above the header offset give a negative index and are ignored.
		int itemPosition = position + headerOffset;
		if (itemPosition >= 0)
			playTrack(itemPosition);

		super.onListItemClick(lv, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shuffle items and repeat items without a playlist set handled to false, so
		// ActivityHelper and then the superclass also see them.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.refresh:
			saveListState();
			expandPlaylist();
			break;
		case R.id.share:
	        startActivity(createShareIntent());
	        break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null)
				setRepeatMode(RepeatMode.OFF, null);
			else
				handled = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			else
				handled = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			else
				handled = false;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
				// Scrolls to the service's current track only when it plays this playlist;
				// otherwise a toast is shown.
				if (service != null && playlist.isSamePlaylist(service.getPlaylist()) && service.hasCurrentTrack()) {
					getListView().setSelection(service.getPlaylist().getCurrentIndex() - headerOffset);
					break;
				}
			}

			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			
			break;
		default:
			handled = false;
			break;
		}
		
		boolean superResult = handled ? true : false;
		if (!superResult)
			superResult = ActivityHelper.handleOptionsItem(this, item) ? true : false;
		if (!superResult)
			superResult = super.onOptionsItemSelected(item);
		
		return superResult;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onActivityPaused(this);
		
		super.onPause();
		
		// The list position is saved on every pause, so a later updateList restores it.
		saveListState();
		
		retainedInstance = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// An empty or null title shows the track_has_no_title text instead.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(R.string.track_has_no_title));
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistHRule = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistHRule != null)
						artistHRule.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistHRule != null)
						artistHRule.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumHRule = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum .length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumHRule != null)
						albumHRule.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumHRule != null)
						albumHRule.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearHRule = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearHRule != null)
						yearHRule.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearHRule != null)
						yearHRule.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastHRule = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast .length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastHRule != null)
						shoutcastHRule.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastHRule != null)
						shoutcastHRule.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionHRule = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription .length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionHRule != null)
						descriptionHRule.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						// Posting waits for layout, so the restored scroll offset is applied after
						// the text has its height.
						if (scrollView != null)
							scrollView.post(new Audio83653ScrollRestorer(this, scrollView));
					}
				}
				else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionHRule != null)
						descriptionHRule.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3) {
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				// Live streams fetch stream metadata unless their URL equals lastBadHtml, in which
				// case empty metadata is shown at once.
				if (audioItem.getType().isLiveStream()) {
					final String resourceUrl = audioItem.getUri();
					if (isDifferentFromLastHtml(resourceUrl)) {
						trackInfoItem = audioItem;
						Audio83653MetadataCallback callback = new Audio83653MetadataCallback(this, audioItem);
						MetadataFetchTask metadataFetchTask = new MetadataFetchTask(callback);
						infoTask = metadataFetchTask;
						
						metadataFetchTask.execute(audioItem.getUri());
					}
					else {
						showTrackInfo(audioItem, StreamMetadata.empty());
					}
				}
				else {
					trackInfoItem = audioItem;
					Audio83653InfoCallback callback = new Audio83653InfoCallback(this, audioItem);
					
					if (audioItem.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
						infoTask = assetInfoTask;
						
						try {
							String resourceUrl = audioItem.getUri();
							
							// Asset paths are taken relative to the playlist folder; without a
							// playlist the same folder name used when building it is the fallback.
							final String folder = playlist != null ? playlist.getFolder() : "Audio83653/playlist_513012_530702_83653";
							if (folder != null && !"".equals(folder))
								resourceUrl = folder + "/" + resourceUrl;

							AssetFileDescriptor fd = getAssets().openFd(resourceUrl);
							assetInfoTask.execute(fd);
						}
						catch (IOException exception) {
							exception.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							
							if (handler != null)
								handler.post(new Audio83653AssetErrorRunnable(this, audioItem));
						}
					}
					else {
						StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
						infoTask = streamInfoTask;

						streamInfoTask.execute(audioItem.getUri());
					}
				}
			}
			else {
				if (handler != null)
					handler.post(new MissingItemRunnable(this));
			}
			
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenuItem  = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu subMenu = shuffleMenuItem.getSubMenu();
			if (subMenu != null) {
				MenuItem checkItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL 
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (checkItem != null)
					checkItem.setChecked(true);
			}
		}

		MenuItem repeatMenuItem  = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu subMenu = repeatMenuItem.getSubMenu();
			if (subMenu != null) {
				int radioId;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					radioId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					radioId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					radioId = R.id.repeat_mode_all;
					break;
				default:
					radioId = R.id.repeat_mode_off;
					break;
				}
				
				MenuItem checkItem = subMenu.findItem(radioId);
				if (checkItem != null)
					checkItem.setChecked(true);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists are refreshed: a status of EXPANDED runs the expansion again,
		// SAVED reloads with a one-day age allowance, and any other status does nothing.
		if (playlistExpandable) {
			// update the playlist
			LifecycleHelper.detachAll();

			PlaylistStatus status = Audio83653_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(24 * 60 * 60 * 1000); // allow a day before refresh
		}		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which runs after the list has been set up.
        listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			// Applied once and then cleared, so only the first resume after recreation restores
			// it.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
	
		LifecycleHelper.onActivityResumed(this);
		
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainedInstance = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Also stored in the field so the same state object is placed in the bundle.
		listState = getListView().onSaveInstanceState();

		outState.putParcelable("listState", listState);
		
		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		outState.putString("LastBad7Html", lastBadHtml);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the info dialog is showing; otherwise the earlier
		// value is not written.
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
		
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		// Binds the audio service once, registers the service, ringtone, playlist manager and
		// cache receivers if they are absent, binds the cache service when not ready, then
		// refreshes the seek bar. onStop undoes each step.
		super.onStart();
		
		LifecycleHelper.onActivityStarted(this);
		
		ActivityHelper.applyTheme(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getStreamType(this);
		
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			
			// The bind uses the START action with player type 0, the same extra value the play
			// button sends.
			Intent playIntent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, this, AudioService.class);
			playIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
			
			bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio83653$AudioServiceReceiver(Audio83653.this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");

			setRingtoneReceiver = new Audio83653$SetRingtoneReceiver(Audio83653.this);

			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.Audio83653.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83653.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83653.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83653.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83653.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio83653$PlaylistManagerReceiver(Audio83653.this);

			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
		if (!cacheReady) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver gets its activity through a field instead of the constructor used for
			// the others.
			audioCacheServiceReceiver = new Audio83653$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.owner = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// A save is sent only when the manager is not already saving or expanding, so two writes
		// to the same file are not started.
		if (playlistExpandable && !Audio83653_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		
		// Unbinding the audio service only when bound avoids the exception unbindService raises
		// for a connection that was never bound.
		if (serviceBound) {
			unbindService(audioConnection);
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
		if (cacheReady) {
			unbindService(cacheConnection);
			cacheReady = false;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		// Clearing these views makes the next setTrackTitle and updateSeekBar look them up again
		// in the current layout.
		titleView = null;
		
		seekBar = null;
		
		// Drops any pending spinner request, since the menu may be rebuilt before the next
		// refresh.
		hideProgressIndicator();
		
		LifecycleHelper.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
