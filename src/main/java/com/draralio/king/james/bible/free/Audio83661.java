/*
 * Runs the playlist screen of an audio player. It lists tracks from a Playlist and turns taps,
 * buttons, context-menu and options-menu choices into intents for the bound AudioService, the
 * AudioCacheService, the SetRingtoneService and the playlist manager service. The playlist is
 * built at once from bundled resource arrays, or, when Playlist.isExpandable says so, requested
 * from the playlist manager, which is also asked to expand it on refresh and to save it in onStop.
 * Shuffle and repeat modes are kept in shared preferences and copied into both the activity's
 * playlist and the service's playlist. onStart binds the services and registers broadcast
 * receivers, and onStop releases them in matching pairs. Track details are fetched by showing
 * dialog 3, whose onPrepareDialog starts a background task; the result is posted back through the
 * handler and shown in dialog 2.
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
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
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

public class Audio83661 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * One file name is passed with every load, expand and save request, so all three manager
	 * actions work on the same stored playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Audio83661_playlist.json";
    
    private static boolean enabled = true;
    
    /**
     * Shared by all instances; onCreate asks it, with the key "classic", whether the action bar
     * home button should act as up.
     */
    private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity (the main thread). Track-info results and failures are posted through it
     * so they run on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * -1 means the theme has not been resolved yet; onCreate fills it from
     * ActivityHelper.getThemeIndex before the action bar is styled.
     */
    int themeId = -1;

	/**
	 * Set only while the options menu keeps the refresh item; showRefreshProgress and
	 * hideRefreshProgress swap its action view between a spinner and nothing.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers that progress must be shown once the refresh item exists. It is saved in the
	 * instance state so a recreated activity shows the spinner again.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is true when the playlist can
	 * be expanded.
	 */
	private boolean needRefreshAction;
	/**
	 * Set to true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Added to a list row position to get a playlist index, and subtracted again when scrolling
	 * the list to the current track.
	 */
	private int listOffset;
	private Audio83661$AudioServiceReceiver audioServiceReceiver;
	private Audio83661$SetRingtoneReceiver ringtoneReceiver;
	private Audio83661$PlaylistManagerReceiver playlistReceiver;

	AudioService audioService;

	/**
	 * serviceBound and bindRequested together keep onStart from binding the player service twice.
	 * onStop clears both after it unbinds.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	
	/**
	 * Display rotation read once in onCreate.
	 */
	private int rotation = -1;
	
	/**
	 * The playlist shown in the list. It may be a different object from the service's playlist, so
	 * the code compares the two with isSamePlaylist or isIdenticalTo, never by reference.
	 */
	Playlist playlist;
	
	PlaylistLoader playlistLoader;

	/**
	 * Last value that isDifferentTrack compares against. It is saved and restored with the
	 * instance state. Being volatile, a write from another thread is seen by the UI thread.
	 */
	volatile String lastBad7Html;
	
	/**
	 * When true, the next updateListView starts track 0 once and then clears the flag. onCreate
	 * resets it to false.
	 */
	boolean pendingSelection;

	private boolean playlistExpandable;
	
    private Parcelable listState;

	/**
	 * These flags decide which context-menu entries are added and which chosen entries take
	 * effect. shareMenuEnabled controls the action-bar share item instead.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	boolean stopping = false;
    
    private TextView trackTitleView;
	private TextView timeTotal;
	private ImageView artView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private Toast toast = null;

	/**
	 * Last text passed to setTrackTitle. It is saved in the instance state and shown again by
	 * onCreate.
	 */
	String statusText;

	private StreamType playerType = StreamType.STREAM;
	
	AudioCacheService audioCacheService;
    
    SeekBar seekBar;

	/**
	 * Vertical scroll of the track-info dialog. onSaveInstanceState records it, and a posted
	 * TrackInfoScrollRestorer reapplies it after the dialog is laid out.
	 */
	int trackInfoScrollY;
	TextView timeCurrent;

	/**
	 * Filled by setTrackInfo and shown by onPrepareDialog for dialog 2. A null or empty value
	 * hides the matching heading, hairline and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Saved with the instance state; when true, onPrepareDialog fills dialog 2, and onCreate asks
	 * the manager for a playlist with a max age of 0.
	 */
	boolean showingTrackInfo;

	private View trackInfoView;

	/**
	 * The track whose details are being fetched. It is set before showDialog(3), read by
	 * onPrepareDialog, saved across recreation, and cleared when a result or failure arrives.
	 */
	AudioItem gettingTrackInfo;

	/**
	 * Cancelled with interruption and dropped in onStop.
	 */
	private AsyncTask<?, ?, ?> pendingTask;

	/**
	 * Background task that fetches track details. It is cleared when its result is delivered and
	 * cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * Guards the cache-service binding: onStart binds while it is false, and onStop unbinds only
	 * while it is true, then clears it.
	 */
	boolean serviceReady;

	/**
	 * The same connection object must be given to bindService and unbindService, so each
	 * connection is kept in a field for the whole life of the activity.
	 */
	private ServiceConnection playerConnection = new Audio83661PlayerConnection(this);

	private ServiceConnection cacheConnection = new Audio83661CacheConnection(this);
	private Audio83661$AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * Started and stopped through the static startTimeBlinking and stopTimeBlinking; stopping it
	 * also makes the current-time view visible again.
	 */
	ProgressTicker timeBlinker = new ProgressTicker(new TimeBlinkAction(this));

	// Refreshes the seek bar once a second while playing.
	Runnable progressRunnable = new Audio83661ProgressUpdater(this);

	static String formatTime(int time) {

		return TimeFormat.format(time);
	}

	/**
	 * Builds "title (details)" from the non-empty album, artist and year, in that order and
	 * separated by commas. For example, title T, album A, no artist and year Y gives "T (A, Y)";
	 * only a year gives "T (Y)". When the item has a public URI, the URI follows after a space.
	 * The whole text goes into the listening_to string, so a null item gives that string with an
	 * empty argument.
	 */
	private String getNowPlayingText(AudioItem nowPlaying) {

		String text = "";

		if (nowPlaying != null) {
			
			String title = nowPlaying.getTitle();
			
			if ((title != null) && (title.length() > 0)) {

				boolean hasArtistName = false;
				boolean hasAlbumName = false;
				boolean hasYear = false;
	
				String albumName = nowPlaying.getAlbum();
				String artistName = nowPlaying.getArtist();
				String year = nowPlaying.getYear();
				
				if ((albumName != null) && (albumName.length() > 0)) {
					
					hasAlbumName = true;
				}
				
				if ((artistName != null) && (artistName.length() > 0)) {
					
					hasArtistName = true;
				}
				
				if ((year != null) && (year.length() > 0)) {
					
					hasYear = true;
				}
		        
				if (hasAlbumName || hasArtistName || hasYear) {
					
					title = title + " (";
					
					if (hasAlbumName) {
						
						title = title + albumName;
						
						if (hasArtistName) {
							
							title = title + ", " + artistName;	
						}
						
						if (hasYear) {
							
							title = title + ", " + year;
						}
						
					} else if (hasArtistName) {
						
						title = title + artistName;
						
						if (hasYear) {
							
							title = title + ", " + year;
						}
						
					} else if (hasYear) {
						
						title =  title + year;
					}
					
					title = title + ")";
		        }
				
				// hasPublicUri items get the URI appended after a space. The length check only guards
				// against an empty title.
				if (nowPlaying.hasPublicUri()) {
					
					if (title.length() > 0) {
						
						title = title + " ";
					}
					
					title = title + nowPlaying.getUri();	
				}
				
				text = title;		
				
			} else {
				
				// With no title, the URI alone is used. If the URI is empty too, text stays "".
				title = nowPlaying.getUri();
				
				if ((title != null) && (title.length() > 0)) {

					text = nowPlaying.getUri();
				}
			}
		}

    	return getString(R.string.listening_to, text);
    }
    
    /**
     * Checks run in order: external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and, for a ringtone, the device has telephony. Only then is
     * SetRingtoneService started with the item, the playlist folder and the type. type must be one
     * of the three RingtoneManager constants, because getRingtoneTypeName throws for any other
     * value on the error paths.
     */
    private void setAsSound(int position, int type) {

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			if (playlist != null) {

				AudioItem ringtone = null;

	    		if (playlist.isValidIndex(position)) {

	    			ringtone = playlist.getItem(position);
	    		}

	    		if (ringtone != null) {

					if (ringtone.getType().isLiveStream()) {

						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();

					} else if (!isCellular() && (type == RingtoneManager.TYPE_RINGTONE)) {

						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();

					} else {

			    		Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);

			    		setRingtoneIntent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", ringtone);
			    		setRingtoneIntent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			    		setRingtoneIntent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", type);
			    		startService(setRingtoneIntent);
					}

				} else {

					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}

			} else {

				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}

		} else {

			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
    }
    
    /**
     * maxPlaylistAge is in milliseconds and travels as an extra. The filter registered in onStart
     * listens for the manager's PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts.
     */
    private void requestPlaylistLoad(long maxPlaylistAge) {

		Intent loadIntent = new Intent("com.draralio.king.james.bible.free.Audio83661.PlaylistManager.action.LOAD",
				null, Audio83661.this, Audio83661_PlaylistManager.class);

		loadIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		loadIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAge);

		startService(loadIntent);
    }

	/**
	 * Shows the current playlist in the list, restores the saved scroll position, and may start
	 * the first track once. A null listView does nothing.
	 */
	private void updateListView(ListView listView) {

		if (listView != null) {

			// Show the playlist by adding the array adapter with our playlist, or calling when its values changed
			if (getListAdapter() == null) {

				// The adapter is created only once; later calls hand the new playlist to the
				// existing adapter so the list keeps the same adapter object.
				setListAdapter(new PlaylistAdapter(Audio83661.this, playlist, R.layout.audio_list_row_audio83661));

			} else {

				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null) {

					adapter.setPlaylist(playlist);
				}					
			}

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);

			if (preferences != null) {

				// Reads the row and pixel offset written by saveListPosition. For example,
				// listIndex 12 and listTop -30 put row 12 at the top, shifted up 30 pixels. With
				// nothing saved, both are 0.
				int firstVisibleItem = preferences.getInt("listIndex", 0);     

				int top = preferences.getInt("listTop", 0);
				
				getListView().setSelectionFromTop(firstVisibleItem, top);
			}
			
			// The first track is auto-played once, when the service is idle or paused on some
			// other playlist. The pending flag is then cleared either way.
			if (pendingSelection && (playlist != null) && (audioService != null)) {
				
				boolean itemIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				
				if (audioService.isStopped() || (audioService.isPaused() && !itemIsPlaying)) {

					playTrack(0);
				}
				
				pendingSelection = false;
			}
		}
	}

	static void showPlaylist(Audio83661 activity, ListView listView) {

		activity.updateListView(listView);
	}
	
	/**
	 * Fills the track-info fields for dialog 2. If metadata is neither null nor the
	 * StreamMetadata.empty() instance, the title gets two line breaks and the stream's song title,
	 * and the Shoutcast text lists the status, current and unique listeners, peak, maximum and
	 * bitrate, one per line. Otherwise the Shoutcast text is empty. Artist, album and year are
	 * always cleared here, so dialog 2 hides those rows.
	 */
	static void setTrackInfo(Audio83661 activity, AudioItem track, StreamMetadata metadata) {
		
		// The check against empty() compares references, so only that exact object counts as no
		// metadata.
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {

			String line = System.getProperty("line.separator");

			if (metadata.getSongTitle().length() > 0) {

				activity.trackInfoTitle = track.getTitle() + line + line + metadata.getSongTitle();

			} else {

				activity.trackInfoTitle = track.getTitle();
			}

			activity.trackInfoShoutcast =
					(metadata.getStatus() != 0 ?
							activity.getString(R.string.metadata_status_online) :
								activity.getString(R.string.metadata_status_offline)) + line +
								activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + line +
								activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + line +
								activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + line +
								activity.getString(R.string.metadata_bitrate, metadata.getBitrate());

		} else {
			
			activity.trackInfoTitle = track.getTitle();
			activity.trackInfoShoutcast = "";
		}

		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = track.getDescription();
	}

	/**
	 * Clears the task and the pending track before posting, so a new request can start at once.
	 * The TrackInfoResult runnable then runs on the handler's thread.
	 */
	private void finishTrackInfo(AudioItem track, StreamMetadata metadata) {

		trackInfoTask = null;
		gettingTrackInfo = null;

		if (handler != null) {

			handler.post(new TrackInfoResult(this, track, metadata));
		}
	}
	
	private void updateShuffleIndicator(PlaylistMode mode) {

		ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);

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
	 * Applies the mode to the activity's playlist, reshuffling it for SHUFFLE, then to the
	 * service's playlist. The indicator and the stored preference are updated, and a toast is
	 * shown only for non-empty text.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {

		if (playlist != null) {

			playlist.setPlaylistMode(mode);

			if (mode == PlaylistMode.SHUFFLE) {

				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = null;

		if (audioService != null) {

			servicePlaylist = audioService.getPlaylist();
		}

		if (servicePlaylist != null) {

			servicePlaylist.setPlaylistMode(mode);

			if (mode == PlaylistMode.SHUFFLE) {
				
				boolean resuffle = true;

				// The service playlist is reshuffled only when it does not hold the same tracks as
				// the activity's playlist, which was just shuffled above.
				if (playlist != null) {

					if (servicePlaylist.hasSameTracks(playlist)) {

						resuffle = false;
					}
				}

				if (resuffle) {

					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		// getPlaylistMode reads the same preference file and key; commit writes the change at
		// once.
		SharedPreferences sharedPreferences = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);

		if (sharedPreferences != null) {

			SharedPreferences.Editor editor = sharedPreferences.edit();

			if (editor != null) {

				editor.putString("PLAYLIST_MODE", mode.name());

				editor.commit();
			}
		}

		if ((toastText != null) && (toastText.length() > 0)) {

			showToast(toastText);
		}
	}
	
	private void updateRepeatIndicator(RepeatMode mode) {

		ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);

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
	 * Sends the mode to the service and the activity playlist, then updates the indicator and
	 * stores the mode name under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {

		if (audioService != null) {

			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {

			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		SharedPreferences sharedPreferences = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);

		if (sharedPreferences != null) {

			SharedPreferences.Editor editor = sharedPreferences.edit();

			if (editor != null) {

				editor.putString("REPEAT_MODE", mode.name());

				editor.commit();
			}
		}

		if ((toastText != null) && (toastText.length() > 0)) {

			showToast(toastText);
		}
	}
	
	/**
	 * Shows the pause button only when the service is playing and its playlist is this activity's
	 * playlist; in every other case the play button is shown. The buttons are looked up once and
	 * cached.
	 */
	private void updatePlayPause(boolean isPlaying) {

		boolean showPause = false;

		if (isPlaying && isPlayingPlaylist()) {

			showPause = true;
		}

		if (playButton == null) {

			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {

			if (showPause) {

				playButton.setVisibility(View.GONE);

			} else {

				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {

			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {

			if (showPause) {
				
				pauseButton.setVisibility(View.VISIBLE);
				
			} else {
				
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean featureEnabled() {

		return true;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * path the cache service gives for that URI.
	 */
	static boolean isCached(Audio83661 activity, String uri) {

		return (activity.audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(activity.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null text is never different. Any other text is different unless it equals lastBad7Html;
	 * for example, "u" against a null lastBad7Html counts as different.
	 */
	private boolean isDifferentTrack(String text) {

		boolean isDifferent = false;

		if (text != null) {

			if (!text.equals(lastBad7Html)) {

				isDifferent = true;
			}
		}

		return isDifferent;
	}
    
    /**
     * Marks position as current, hands the whole playlist to the service, and sends its play
     * action with TRACK_INDEX. The list adapter must already be set, because the track is read
     * from it. Nothing is sent while the service is not connected.
     */
    private void playTrack(int position) {

		if (playlist != null) {

			playlist.setCurrentIndex(position);
		}

		// The item comes from the adapter, not the playlist, so the row the user sees decides
		// whether play goes ahead.
		AudioItem track = (AudioItem) getListAdapter().getItem(position);

		if ((track != null) && (audioService != null)) {

			audioService.setPlaylist(playlist);

			audioService.preparePlaylist();

			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

			intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", position);

			startService(intent);

			// Dropping the cached title view makes updateSeekBar look it up again and set it from
			// the service's now-playing text.
			trackTitleView = null;

			// The same play intent is used to bind when no binding exists yet, and bindRequested
			// is set so onStart does not bind again.
			if (!serviceBound) {

				bindRequested = true;
				
				Audio83661.this.bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);

			} else {
				
				updateSeekBar();
			}
		}
	}

	static void deliverTrackInfo(Audio83661 activity, AudioItem track, StreamMetadata metadata) {

		activity.finishTrackInfo(track, metadata);
	}

	/**
	 * Brings the service in line with a newly loaded playlist while keeping the playing track
	 * current. If the service holds a playlist that is not identical to the activity's playlist
	 * and is not the same playlist as the new one, the method returns without touching the
	 * service. The new playlist always receives the service's player state before it is handed to
	 * the service.
	 */
	static void syncServicePlaylist(Audio83661 activity, Playlist playlist) {

		if ((activity.audioService != null) && (playlist != null)) {

			Playlist servicePlaylist = activity.audioService.getPlaylist();

			if (servicePlaylist != null) {

				// Playlist.sync is called before isIdenticalTo. The comparisons below may rely
				// on state that it resets.
				Playlist.sync();

				if (!servicePlaylist.isIdenticalTo(activity.playlist)) {

					if (!servicePlaylist.isSamePlaylist(playlist)) {

						return;
					}

					// The service's index is kept if the item there is the one playing. Otherwise
					// the playing item is looked up in the new playlist, first as an item and then
					// by URI. For example, if the service points at 3 but the playing track is at
					// 5 in the new list, 5 becomes current.
					int index = servicePlaylist.getCurrentIndex();

					if ((index == -1) || !AudioItem.isSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem())) {

						AudioItem nowPlaying = activity.audioService.getCurrentItem();

						if (nowPlaying != null) {

							index = playlist.indexOf(nowPlaying);

							if (index == -1) {

								index = playlist.indexOfUri(nowPlaying.getUri());
							}

						} else {

							index = -1;
						}
					}

					// The index is applied only when isValidIndex accepts it, so a track that was
					// not found leaves the new playlist's own index alone.
					if (playlist.isValidIndex(index)) {

						playlist.setCurrentIndex(index);
					}
				}

				playlist.setPlayerState(activity.audioService.getPlayerState());
			}

			// The service's playlist is replaced even when it had none, and preparePlaylist is
			// called after each replacement, as in playTrack and onClick.
			activity.audioService.setPlaylist(playlist);

			activity.audioService.preparePlaylist();
		}
	}

	static void showPlayState(Audio83661 activity, boolean isPlaying) {

		activity.updatePlayPause(isPlaying);
	}

    /**
     * Reuses one Toast, so a new message replaces the text of the one on screen instead of
     * queueing another. Null or empty text shows nothing.
     */
    private void showToast(String text) {

		if ((text != null) && (text.length() > 0)) {

			if (toast == null) {

				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {

				toast.setText(text);

				toast.show();

			}
		}
	}

	static boolean loggingEnabled() {

		return false;
	}

	static boolean hasNewBad7Html(Audio83661 activity, String text) {

		return activity.isDifferentTrack(text);
	}
	
	/**
	 * Maps the three RingtoneManager types to display names. Any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {

		String name = "";

		switch (type) {

		case RingtoneManager.TYPE_RINGTONE:
			name = this.getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = this.getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = this.getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}
	
	private void setTotalTime(String text) {
		
		if (timeTotal == null) {

			timeTotal = (TextView) findViewById(R.id.time_total);
		}

		if (timeTotal != null) {

			timeTotal.setText(text);
		}
	}

	static boolean cachingSupported() {

		return true;
	}

	static int resetTrackInfoScroll(Audio83661 activity) {

		activity.trackInfoScrollY = 0;

		return 0;
	}
	
	final void setCurrentTime(String text) {

		if (timeCurrent == null) {

			timeCurrent = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrent != null) {

			timeCurrent.setText(text);
		}
	}

	static boolean verboseLogging() {

		return false;
	}

	static AudioItem clearGettingTrackInfo(Audio83661 activity) {

		activity.gettingTrackInfo = null;

		return null;
	}
	
	/**
	 * Builds an empty base playlist with the stored modes and hands it to the manager through the
	 * static setLoadedPlaylist before the EXPAND intent is sent. The intent carries the four track
	 * resource arrays and asks the manager to save after expanding.
	 */
	final void expandPlaylist() {

		Intent expandIntent = new Intent("com.draralio.king.james.bible.free.Audio83661.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio83661_PlaylistManager.class);    		

		Playlist playlist = new PlaylistExpander(this)
		.setFolder("Audio83661/playlist_513012_530702_83661")
		.setSource(PlaylistSource.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setActivityClassName(getClass().getName())
		.build();

		if (playlist != null) {

			// The playlist must be placed before startService, so the manager finds it when it
			// handles the intent.
			Audio83661_PlaylistManager.setLoadedPlaylist(playlist);

			expandIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83661_track_files);
			expandIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83661_track_titles);
			expandIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83661_track_descriptions);
			expandIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83661_track_types);
			expandIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			expandIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(expandIntent);

			showRefreshProgress();

		} else {

			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			// If the build fails, the current playlist is shown again so the list and scroll
			// position stay in step.
			updateListView(getListView());
		}
	} 
	
	/**
	 * The text is stored even when the view cannot be found, so it can be saved and restored
	 * later.
	 */
	final void setTrackTitle(String text) {

		statusText = text;

		if (trackTitleView == null) {

			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {

			trackTitleView.setText(text);
		}
	}

	static TrackInfoTask clearTrackInfoTask(Audio83661 activity) {

		activity.trackInfoTask = null;

		return null;
	}
	
	/**
	 * Reads REPEAT_MODE with OFF as the default and converts the stored name with valueOf. A name
	 * that matches no constant makes valueOf throw IllegalArgumentException. The playlist, then
	 * the service, then OFF are used only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {

    	RepeatMode mode = null;
    	
		SharedPreferences sharedPreferences = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		
		if (sharedPreferences != null) {

	    	String name = sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name());
	    	
	    	mode = RepeatMode.valueOf(name);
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
	 * Same lookup as getRepeatMode, using the PLAYLIST_MODE key with SEQUENTIAL as the default and
	 * as the last fallback.
	 */
	final PlaylistMode getPlaylistMode() {

    	PlaylistMode mode = null;
    	
		SharedPreferences sharedPreferences = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		
		if (sharedPreferences != null) {

	    	String name = sharedPreferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
	    	
	    	mode = PlaylistMode.valueOf(name);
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
     * Stores the first visible row and its top offset for updateListView, plus the playlist's
     * player state and current index. It runs in onPause and before a refresh.
     */
    private void saveListPosition() {
    	
		final int firstVisibleItem = getListView().getFirstVisiblePosition();
		
		final View view = getListView().getChildAt(0);

		// With no child row, for example an empty list, the offset is saved as 0.
		final int top = (view == null) ? 0 : view.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);

		if (preferences != null) {
           
			SharedPreferences.Editor edit = preferences.edit();

			if (edit != null) {
			
				edit.putInt("listIndex", firstVisibleItem);
	
				edit.putInt("listTop", top);
	
				if (playlist != null) {
	    	        
	    			edit.putString("playerState", playlist.getPlayerState().name());
	    	        edit.putInt("currentTrack", playlist.getCurrentIndex());
				}

				edit.commit();
			}
        }    	
    }
    
	/**
	 * True only when the service and a playlist both exist and the service's playlist is the same
	 * playlist as the activity's.
	 */
	final boolean isPlayingPlaylist() {

		boolean playing = false;

		if ((audioService != null) && (playlist != null)) {

			playing = playlist.isSamePlaylist(audioService.getPlaylist());
		}

		return playing;
	}

	static void stopTimeBlinking(Audio83661 activity) {

		if ((activity.timeBlinker != null) && (activity.timeCurrent != null)) {

			activity.timeBlinker.stop();

			activity.timeCurrent.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Assumes a phone unless TelephonyManager is available and reports PHONE_TYPE_NONE.
	 */
	private boolean isCellular() {

		boolean cellular = true;

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		if ((telephonyManager != null) && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {

			cellular = false;
		}

		return cellular;
	}
	
	/**
	 * Picks the share text in order: the service's now-playing text, unless it is the no_track
	 * string, plus the item's public URI. If the service has no current track, the activity
	 * playlist's current item is used. If the result is still empty, "listening to" plus the app
	 * title is used.
	 */
	private Intent buildShareIntent() {

		String nowPlayingText = "";

		if ((audioService != null) && audioService.hasCurrentTrack()) {

			String text = audioService.getNowPlayingText();

			// Comparing with no_track keeps the placeholder text out of the shared message.
			if ((text != null) && (text.length() > 0) && !text.equals(getString(R.string.no_track))) {

				nowPlayingText = getString(R.string.listening_to, text);
			}

			AudioItem nowPlaying = audioService.getCurrentItem();

			if ((nowPlaying != null) && nowPlaying.hasPublicUri()) {

				if (nowPlayingText.length() > 0) {

					nowPlayingText = nowPlayingText + " ";
				}

				nowPlayingText = nowPlayingText + nowPlaying.getUri();
			}

		} else {

			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {

				nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
			}
		}

		if (nowPlayingText.length() == 0) {

			nowPlayingText = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

		return shareIntent;
	}
	
	/**
	 * If the refresh item does not exist yet, only refreshInProgress is set; onCreateOptionsMenu
	 * calls this again once the item exists and shows the spinner then.
	 */
	private void showRefreshProgress() {

		if (refreshItem != null) {

			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);

			// Cleared once the spinner is visible, so a later menu rebuild does not set it again.
			refreshInProgress = false;

		} else {

			refreshInProgress = true;
		}
	}

	static void resetSeekBar(Audio83661 activity) {

		if (activity.seekBar == null) {

			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}

		if (activity.seekBar != null) {

			activity.seekBar.setProgress(0);
		}

		activity.setCurrentTime("0:00");
	}

	final void hideRefreshProgress() {

		if (refreshItem != null) {

			refreshItem.setActionView(null);
		}

		refreshInProgress = false;
	}
	
	/**
	 * Enables the seek bar only while the service plays this activity's playlist. Its maximum is
	 * the track duration and its progress the current position; a position or duration of -1 is
	 * shown as 0:00. While playing, progressRunnable is posted to run one second later.
	 */
	final void updateSeekBar() {
		
		// The seek bar is looked up on every call, because onStop drops the cached reference.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar != null) {

			if ((audioService != null) && isPlayingPlaylist()) {

				seekBar.setEnabled(true);

				if (audioService.hasCurrentTrack()) {

					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {

						setTrackTitle(audioService.getNowPlayingText());
					}

					int currentTime = audioService.getCurrentPosition();

					if (currentTime != -1) {

						seekBar.setProgress(currentTime);

						String currentTimeText = TimeFormat.format(currentTime);

						setCurrentTime(currentTimeText);

					} else {

						seekBar.setProgress(0);

						setCurrentTime("0:00");
					}

					int totalTime = audioService.getDuration();

					if (totalTime != -1) {

						String totalTimeText = TimeFormat.format(totalTime);

						setTotalTime(totalTimeText);

					} else {

						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {

						seekBar.postDelayed(progressRunnable, 1000L);
					}

				} else {

					seekBar.setProgress(0);
				}

				// A new listener is attached on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new Audio83661SeekBarListener(this));

				updatePlayPause(audioService.isPlaying());

			} else {

				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Hands the current playlist to the manager through the static setLoadedPlaylist before
	 * sending the SAVE intent with the shared file name.
	 */
	final void savePlaylist() {

		Intent saveIntent = new Intent("com.draralio.king.james.bible.free.Audio83661.PlaylistManager.action.SAVE", null,
				Audio83661.this, Audio83661_PlaylistManager.class);

		saveIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

		Audio83661_PlaylistManager.setLoadedPlaylist(playlist);

		startService(saveIntent);
	}

	static void startTimeBlinking(Audio83661 activity) {

		if (activity.timeBlinker != null) {

			activity.timeBlinker.start();
		}
	}

	static void updateModeIndicators(Audio83661 activity) {

		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio83661 activity) {

		activity.playTrack(0);
	}

	static boolean clearPendingSelection(Audio83661 activity) {

		activity.pendingSelection = false;

		return false;
	}

	static PlaylistLoader clearPlaylistLoader(Audio83661 activity) {

		activity.playlistLoader = null;

		return null;
	}
    
    ////////////////////////////////////////////////////////////
    //  Activity overrides
    ////////////////////////////////////////////////////////////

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
	 * Handles the control-bar buttons and the shuffle and repeat indicator boxes. A null view is
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		
		if (v != null) {
			
			int id = v.getId();
			
			if (id == R.id.play) {

				if (audioService != null) {

					audioService.setPlaylist(playlist);

					audioService.preparePlaylist();

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					
					// The current index, or 0 when there is no playlist, becomes the track to
					// play.
					intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", (playlist != null)? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);

					startService(intent);
				}

			} else if (id == R.id.pause) {
				
				if (audioService != null) {

					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

					startService(intent);
				}
				
			} else if (id == R.id.stop) {
				
				if (audioService != null) {

					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

					startService(intent);
				}
				
			} else if (id == R.id.prev) {

				// While the service plays this playlist, previous goes to the service. Otherwise
				// only the activity playlist's cursor moves and the rows are redrawn; no audio
				// starts.
				if (isPlayingPlaylist()) {

					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());

					startService(intent);

				} else {

					if (playlist != null) {

						playlist.previous();

						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						
						if (adapter != null) {

		        			adapter.notifyDataSetChanged();
						}

						} else {
						
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				
			} else if (id == R.id.next) {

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
				
			} else if (id == R.id.indicator_shuffle_box) {

				// The toggle follows the stored mode: SEQUENTIAL turns shuffle on, and any other
				// mode turns it off.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {

					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));

				} else {

					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				
			} else if (id == R.id.indicator_repeat_box) {

				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a
				// toast naming the new mode.
				RepeatMode mode = getRepeatMode();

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
	 * The item id carries the list row position and the group id picks the action, matching the
	 * menu.add calls in onCreateContextMenu. Known groups return true. An unknown group, or an id
	 * of -1, is passed to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		boolean handled = false;

		int position = item.getItemId();

		if (position != -1) {

			// listOffset turns the row position into a playlist index.
			position = listOffset + position;

			switch (item.getGroupId()) {

			case 1:
				if (ringtoneEnabled) {

					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {

					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {

					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {

					Intent shareIntent = null;

					String nowPlayingText = "";

					if (playlist != null) {

						AudioItem nowPlaying = playlist.getItem(position);

						if (nowPlaying != null) {
							
							nowPlayingText = getNowPlayingText(nowPlaying);
							
							if (nowPlayingText.length() == 0) {
								
								nowPlayingText = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
							}
								
							shareIntent = new Intent(Intent.ACTION_SEND);

							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
							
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
			// Only records the track and shows dialog 3; onPrepareDialog starts the actual fetch.
			case 6: {
				if (playlist != null) {

					AudioItem track = playlist.getItem(position);

					if (track != null) {

						track.getType().isLiveStream();

						gettingTrackInfo = track;
						Audio83661.this.showDialog(3);
					}
				}
				break;
			}
			// Downloads are queued only for cacheable items that are not live streams. Without a
			// bound cache service, a DOWNLOAD intent with AUTOPLAY true is sent instead.
			case 11: {
				if (playlist != null) {

					AudioItem cacheItem = playlist.getItem(position);

					if ((cacheItem != null) && cacheItem.isCacheable() && !cacheItem.getType().isLiveStream()) {

						if (audioCacheService != null) {

							audioCacheService.queueDownload(cacheItem.getUri(), false, true);

						} else {

							Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", cacheItem.getUri());
							intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);

							startService(intent);
						}
					}
				}
				break;
			}
			// Same as group 11, but the download is queued without autoplay.
			case 12: {
				if (playlist != null) {

					AudioItem cacheItem = playlist.getItem(position);

					if ((cacheItem != null) && cacheItem.isCacheable() && !cacheItem.getType().isLiveStream()) {

						if (audioCacheService != null) {

							audioCacheService.queueDownload(cacheItem.getUri(), false, false);

						} else {

							Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", cacheItem.getUri());
							intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);

							startService(intent);
						}
					}
				}
				break;
			}
			// Cancelling needs a bound cache service; without one, nothing happens.
			case 13: {
				if ((playlist != null) && (audioCacheService != null)) {

					AudioItem cacheItem = playlist.getItem(position);

					if (cacheItem != null) {

						audioCacheService.cancelDownload(cacheItem.getUri());
					}
				}
				break;
			}
			case 14: {
				playTrack(position);
				break;
			}
			case 15: {
				playTrack(position);
				break;
			}
			// Pause and stop, in groups 16 and 17, act only when the chosen row is the current
			// track of the playlist the service is playing.
			case 16: {
				if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {

					audioService.preparePlaylist();

					audioService.setAutoResume(false);

					Intent intent = new Intent(audioService.getPauseAction(), null, Audio83661.this, audioService.getClass());

					startService(intent);
				}
				break;
			}
			case 17: {
				if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {

					audioService.preparePlaylist();

					audioService.setAutoResume(false);

					Intent intent = new Intent(audioService.getStopAction(), null, Audio83661.this, audioService.getClass());

					startService(intent);
				}
				break;
			}
			// For the service's current track this seeks to 0 and resets the cached size to 0. For
			// any other row only the cached size is reset, and that needs a bound cache service.
			// The rows are redrawn only when something changed.
			case 18: {
				if ((audioService != null) && (playlist != null)) {

					boolean updateNow = false; 

					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {

						audioService.preparePlaylist();

						audioService.setAutoResume(false);

						audioService.seekTo(0);

						if (audioCacheService != null) {

							audioCacheService.setSize(playlist.getItemUri(position), 0);
						}

						updateNow = true;

					} else if (audioCacheService != null) {

						audioCacheService.setSize(playlist.getItemUri(position), 0);

						updateNow = true;
					}
					
					if (updateNow) {
						
		    			BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    			
		    			if (adapter != null) {

		    				adapter.notifyDataSetChanged();
		    			}
					}
				}
				break;
			}
			// Deletes the cached audio through the bound service, or sends a DELETE intent when
			// the service is not bound.
			case 19: {
				if (playlist != null) {

					AudioItem cacheItem = playlist.getItem(position);

					if (cacheItem != null) {

						if (audioCacheService != null) {

							audioCacheService.deleteAudio(cacheItem.getUri());

						} else {

							Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", cacheItem.getUri());

							startService(intent);
						}
					}
				}
				break;
			}
			default:
				return super.onContextItemSelected(item);
			}

			handled = true;

		} else {

			handled = super.onContextItemSelected(item);
		}

		return handled;
	}
		
	/**
	 * Inflates the controls and wires their clicks, styles the action bar, restores saved fields,
	 * and then chooses how the playlist arrives: loaded by the manager, built from resources, or
	 * left to a load already running.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);

		if (controlsStub != null) {

			controlsStub.setLayoutResource(R.layout.music_controls);

			controlsStub.setInflatedId(View.NO_ID);

			// setInflatedId(NO_ID) keeps the inflated layout's own root id. If inflation returns
			// null, the stub is hidden.
			View controlsView = controlsStub.inflate();

			if (controlsView == null) {

				controlsStub.setVisibility(View.GONE);

			} else {

				TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);

				if (titleView != null) {

					final String color = "#bebebe";

					try {

						// parseColor throws IllegalArgumentException for a bad string; that is
						// caught, so the view keeps its default color.
						titleView.setTextColor(Color.parseColor(color));

					} catch (IllegalArgumentException ee) {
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

		ActionBar actionBar = null;

		if (themeId == -1) {

			themeId = ActivityHelper.getThemeIndex(this);
		}

		actionBar = getSupportActionBar();

		if (actionBar != null) {

			ActivityHelper.applyActionBarStyle(actionBar, false, homeAsUpPolicy.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.setupActionBar(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);
    	
		final View backgroundFrosting = (View) findViewById(R.id.background_frosting);
		
		if (backgroundFrosting != null) {
			
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		
		boolean gettingTrackInfo = false;

		if (savedInstanceState != null) {

			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastBad7Html = savedInstanceState.getString("LastBad7Html");

			// The local flag is true when a pending track was saved or the info dialog was
			// showing. The field gettingTrackInfo receives the saved track in the same expression.
			gettingTrackInfo = ((this.gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo")) != null) || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null) {

				setTrackTitle(statusText);
			}

			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingSelection = false;
		
		// When no load is running, the playlist is either requested from the manager or built at
		// once.
		if (!Audio83661_PlaylistManager.isLoading(this)) {
			
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio83661_track_types, R.array.Audio83661_track_files);
			
			if (playlistExpandable) {

				needRefreshAction = true;
				
				// The max age is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. It is 0 when track
				// info was showing or being fetched before recreation.
				requestPlaylistLoad((!showingTrackInfo && !gettingTrackInfo) ? 24L * 60 * 60 * 1000 : 0);

			} else {

				// Build the playlist directly from the bundled track arrays.
				playlist = new PlaylistExpander(this)
				.setFolder("Audio83661/playlist_513012_530702_83661")
				.setTracks(this, R.array.Audio83661_track_files, R.array.Audio83661_track_titles, R.array.Audio83661_track_descriptions, R.array.Audio83661_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName())
				.build();

				updateListView(listView);
			}	    	

		} else {
			
			// On a fresh start during a running load, expandability is worked out again. After
			// recreation the saved values are kept. A running expand brings the spinner back.
			if (savedInstanceState == null) {
				
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio83661_track_types, R.array.Audio83661_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			if (Audio83661_PlaylistManager.isExpanding(this)) {
				
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
        LifecycleHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

        LifecycleHelper.onActivityCreated(this);
        
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null) {

			rotation = display.getRotation();
		}
	}
	
	/**
	 * Adds the track-info entry (group 6) and the ringtone, notification, alarm and share entries,
	 * each with the row position as item id. An invalid index adds nothing but the superclass
	 * entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int position = info.position + listOffset;

		if ((playlist == null) || !playlist.isValidIndex(position)) {

			return;
		}

		AudioItem item = playlist.getItem(position);

		if (item != null) {

			menu.setHeaderTitle(item.getTitle());

			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);

		} else {

			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		if (ringtoneEnabled) {

			// The ringtone entry appears only on devices with telephony, the same test setAsSound
			// applies.
			if (isCellular()) {

				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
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

	/**
	 * Dialog 3 is an indeterminate progress dialog shown while details load. Dialog 2 holds the
	 * track-info layout, which is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
	 * can reach its views.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {

		Dialog dialog = null;

		switch (id) {

		case ActivityHelper.DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;

		case 3: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Audio83661ProgressCancelListener(this));
			break;
		}

		case 2: {

			LayoutInflater factory = LayoutInflater.from(this);

			trackInfoView = factory.inflate(R.layout.audio_track_info, null);

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

			dialogBuilder.setTitle(R.string.track_info_dialog_title);

			dialogBuilder.setView(trackInfoView);

			dialogBuilder.setPositiveButton(android.R.string.ok, new TrackInfoDismissListener(this));

			dialogBuilder.setOnCancelListener(new Audio83661TrackInfoCancelListener(this));

			dialog = dialogBuilder.create();

			break;
		}

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}
    
	/**
	 * The share provider gets an intent built from the current state each time the menu is
	 * created. The refresh item is kept only when needRefreshAction is true, and a deferred
	 * spinner is shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {

			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {

				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();

				if (actionProvider != null) {

					actionProvider.setShareHistoryFileName("share_history.xml");

					actionProvider.setShareIntent(buildShareIntent());
				}
			}

		} else {

			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {

			refreshItem = menu.findItem(R.id.refresh);

			if (refreshInProgress) {

				showRefreshProgress();
			}

		} else {

			refreshItem = null;

			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track-info fetch and drops references to the service and the artwork view.
	 */
	@Override
	protected void onDestroy() {

        LifecycleHelper.onActivityDestroyed(this);

        super.onDestroy();
        
		if (trackInfoTask != null) {

			trackInfoTask.cancel(true);

			trackInfoTask = null;
		}

		gettingTrackInfo = null;

		audioService = null;

		if (artView != null) {

			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}

	/**
	 * The row position plus listOffset is played; a negative result is ignored. The superclass is
	 * still called either way.
	 */
	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {

		int trackIndex = listOffset + position;

		if (trackIndex >= 0) {

			playTrack(trackIndex);
		}

		super.onListItemClick(listView, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;

		int id = item.getItemId();

		if (id == R.id.stop) {
			
			if (audioService != null) {

				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

				startService(intent);
			}

			handled = true;
			
		} else if (id == R.id.refresh) {
			
			// The scroll position is saved first, so the refreshed list can return to the same
			// place.
			saveListPosition();
			expandPlaylist();
			handled = true;
			
		} else if (id == R.id.share) {

			Intent shareIntent = buildShareIntent();

			startActivity(shareIntent);

			handled = true;
			
		} else if (id == R.id.shuffle_mode_on) {

			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			
		} else if (id == R.id.shuffle_mode_off) {

			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			
		} else if (id == R.id.repeat_mode_off) {

			if (playlist != null) {

				setRepeatMode(RepeatMode.OFF, null);
				
				handled = true;
			}
			
		} else if (id == R.id.repeat_mode_single) {

			if (playlist != null) {

				setRepeatMode(RepeatMode.ONE_TRACK, null);
				
				handled = true;
			}
			
		} else if (id == R.id.repeat_mode_all) {

			if (playlist != null) {

				setRepeatMode(RepeatMode.ALL_TRACKS, null);

				handled = true;
			}
			
		} else if (id == R.id.goto_current_track) {

			// Scrolls only when the service plays this playlist and has a current track. The
			// service's index minus listOffset gives the row. In every other case a toast reports
			// no current track.
			if (playlist != null) {

				AudioService service = audioService;
				if (service != null && playlist.isSamePlaylist(service.getPlaylist()) && service.hasCurrentTrack()) {

					getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
					return true;
				}
			}

			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

			handled = true;
		}

		return handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Saves the list position on every pause so updateListView can restore it, and clears the flag
	 * set in onRetainNonConfigurationInstance.
	 */
	@Override
	protected void onPause() {

        LifecycleHelper.onActivityPaused(this);

        super.onPause();
        
        saveListPosition();
    	
        retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);

		switch (id) {

		case 2: {

			// Fills dialog 2 from the saved fields only while showingTrackInfo is set. Each
			// optional row is shown or hidden as a whole: heading, hairline and text together.
			if (showingTrackInfo && (trackInfoView != null)) {

				TextView textView = null;
				View viewHeading = null;
				View viewHairline = null;
				String text = null;

				textView = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (textView != null) {

					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {

						textView.setText(trackInfoTitle);

					} else {

						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				viewHeading = trackInfoView.findViewById(R.id.artist_heading);
				viewHairline = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

				text = trackInfoArtist;

				if ((text != null) && (text.length() > 0)) {

					if (viewHeading != null) {

						viewHeading.setVisibility(View.VISIBLE);
					}

					if (viewHairline != null) {

						viewHairline.setVisibility(View.VISIBLE);
					}

					if (textView != null) {

						textView.setText(text);

						textView.setVisibility(View.VISIBLE);
					}

				} else {

					if (viewHeading != null) {

						viewHeading.setVisibility(View.GONE);
					}

					if (viewHairline != null) {

						viewHairline.setVisibility(View.GONE);
					}

					if (textView != null) {

						textView.setVisibility(View.GONE);
					}
				}

				viewHeading = trackInfoView.findViewById(R.id.album_heading);
				viewHairline = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);

				text = trackInfoAlbum;

				if ((text != null) && (text.length() > 0)) {

					if (viewHeading != null) {

						viewHeading.setVisibility(View.VISIBLE);
					}

					if (viewHairline != null) {

						viewHairline.setVisibility(View.VISIBLE);
					}

					if (textView != null) {

						textView.setText(text);

						textView.setVisibility(View.VISIBLE);
					}

				} else {

					if (viewHeading != null) {

						viewHeading.setVisibility(View.GONE);
					}

					if (viewHairline != null) {

						viewHairline.setVisibility(View.GONE);
					}

					if (textView != null) {

						textView.setVisibility(View.GONE);
					}
				}

				viewHeading = trackInfoView.findViewById(R.id.year_heading);
				viewHairline = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);

				text = trackInfoYear;

				if ((text != null) && (text.length() > 0)) {

					if (viewHeading != null) {

						viewHeading.setVisibility(View.VISIBLE);
					}

					if (viewHairline != null) {

						viewHairline.setVisibility(View.VISIBLE);
					}

					if (textView != null) {

						textView.setText(text);

						textView.setVisibility(View.VISIBLE);
					}

				} else {

					if (viewHeading != null) {

						viewHeading.setVisibility(View.GONE);
					}

					if (viewHairline != null) {

						viewHairline.setVisibility(View.GONE);
					}

					if (textView != null) {

						textView.setVisibility(View.GONE);
					}
				}

				viewHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				viewHairline = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				text = trackInfoShoutcast;

				if ((text != null) && (text.length() > 0)) {

					if (viewHeading != null) {

						viewHeading.setVisibility(View.VISIBLE);
					}

					if (viewHairline != null) {

						viewHairline.setVisibility(View.VISIBLE);
					}

					if (textView != null) {

						textView.setText(text);

						textView.setVisibility(View.VISIBLE);
					}

				} else {

					if (viewHeading != null) {

						viewHeading.setVisibility(View.GONE);
					}

					if (viewHairline != null) {

						viewHairline.setVisibility(View.GONE);
					}

					if (textView != null) {

						textView.setVisibility(View.GONE);
					}
				}

				viewHeading = trackInfoView.findViewById(R.id.description_heading);
				viewHairline = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);

				text = trackInfoDescription;

				if ((text != null) && (text.length() > 0)) {

					if (viewHeading != null) {

						viewHeading.setVisibility(View.VISIBLE);
					}

					if (viewHairline != null) {

						viewHairline.setVisibility(View.VISIBLE);
					}

					if (textView != null) {

						textView.setText(text);

						textView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null) {

							// The scroll is restored in a posted runnable, after the text has been
							// laid out, so the saved offset can be reached.
							scrollView.post(new TrackInfoScrollRestorer(this, scrollView));
						}
					}

				} else {

					if (viewHeading != null) {

						viewHeading.setVisibility(View.GONE);
					}

					if (viewHairline != null) {

						viewHairline.setVisibility(View.GONE);
					}

					if (textView != null) {

						textView.setVisibility(View.GONE);
					}
				}
			}

			break;
		}
		}

		// Showing dialog 3 starts the fetch for gettingTrackInfo. A live stream is fetched only if
		// its URI differs from lastBad7Html; otherwise empty metadata is delivered at once. Other
		// tracks are read from an asset file or from their URI.
		if (id == 3) {

			// Now we can start getting the track info we just said we were getting.
			AudioItem track = gettingTrackInfo;

			if (track != null) {

				if (track.getType().isLiveStream()) {
					
					if (isDifferentTrack(track.getUri())) {
						
						gettingTrackInfo = track;

						Audio83661StreamMetadataListener streamListener = new Audio83661StreamMetadataListener(this, track);

						MetadataFetchTask streamTask = new MetadataFetchTask(streamListener);

						this.trackInfoTask = streamTask;

						streamTask.execute(track.getUri());
						
					} else {
						
						// Delivering empty metadata goes through finishTrackInfo, so the task and
						// pending track are cleared as after a real fetch.
						finishTrackInfo(track, StreamMetadata.empty());
					}
					
				} else {
					
					gettingTrackInfo = track;
					
					Audio83661TrackInfoListener listener = new Audio83661TrackInfoListener(this, track);
					
					if (track.isAsset()) {

						AssetInfoTask assetTask = new AssetInfoTask(listener);

						this.trackInfoTask = assetTask;

						try {

							String assetFileName = track.getUri();
							
							// Asset URIs are relative to the playlist folder when one is set. Without
							// a playlist, the folder the playlist is built with is used.
							String audioFolderName = playlist != null ? playlist.getFolder() : "Audio83661/playlist_513012_530702_83661";
							
							// A non-empty folder is put in front of the asset name; for example,
							// folder F and URI a.mp3 give F/a.mp3. An empty folder leaves the name
							// as it is.
							if ((audioFolderName != null) && !"".equals(audioFolderName)) {
								
								assetFileName = audioFolderName + "/" + assetFileName;
							}

							assetTask.execute(getAssets().openFd(assetFileName));

						} catch (IOException e) {

							e.printStackTrace();

							// When the asset cannot be opened, the task and pending track are
							// cleared and a TrackInfoFailure is posted, so the dialog can be
							// closed on the handler's thread.
							this.trackInfoTask = null;
							gettingTrackInfo = null;

							if (handler != null) {

								handler.post(new TrackInfoFailure(this, track));
							}
						}

					} else {

						StreamInfoTask remoteTask = new StreamInfoTask(listener);

						this.trackInfoTask = remoteTask;

						remoteTask.execute(track.getUri());
					}
				}	
				
			} else {   // Bad track object.

				// A null track posts TrackInfoMissing instead of starting a task.
				if (handler != null) {

					handler.post(new TrackInfoMissing(this));
				}
			}
		}
	}

	/**
	 * Checks the shuffle and repeat sub-menu entries that match the stored modes; any repeat mode
	 * without its own entry checks "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		
		if (shuffleItem != null) {
			
			SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
			
			if (shuffleSubMenu != null) {
				
				PlaylistMode playlistMode = getPlaylistMode();
				
				int shuffleId = (playlistMode == PlaylistMode.SEQUENTIAL) ?
									R.id.shuffle_mode_off :
										R.id.shuffle_mode_on;
				
				MenuItem mode = shuffleSubMenu.findItem(shuffleId);
				
				if (mode != null) {
					
					mode.setChecked(true);
				}
			}
		}
		
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		
		if (repeatItem != null) {
			
			SubMenu repeatSubMenu = repeatItem.getSubMenu();
			
			if (repeatSubMenu != null) {
				
				RepeatMode repeatMode = getRepeatMode();
				
				int repeatId;
				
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
				
				MenuItem mode = repeatSubMenu.findItem(repeatId);
				
				if (mode != null) {
					
					mode.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {

		super.onRestart();
		
		// For an expandable playlist, the manager's saved status decides what happens: EXPANDED
		// expands again, SAVED reloads with a one-day max age, and any other status does nothing.
		if (playlistExpandable) {
			
		    LifecycleHelper.detachAll();

		    PlaylistStatus status = Audio83661_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {

				expandPlaylist();

			} else if (status == PlaylistStatus.SAVED) {

				requestPlaylistLoad(24L * 60 * 60 * 1000);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	
		super.onRestoreInstanceState(savedInstanceState);
		
        // Restore state members from saved instance
        listState = savedInstanceState.getParcelable("listState");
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
	
	/**
	 * Marks a configuration change in progress; onPause clears the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {

		retainingConfig = true;

		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Saves every key that onCreate and onRestoreInstanceState read back; a renamed key here must
	 * be renamed there too.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
		
		// Listview Position
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		// The pending track is saved only when one exists, so onCreate reads null otherwise.
		if (gettingTrackInfo != null) {

			savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfo);
		}

		savedInstanceState.putString("LastBad7Html", lastBad7Html);

		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is read from the live dialog only while it is showing; otherwise the
		// last stored trackInfoScrollY is kept in the field.
		if (showingTrackInfo && (trackInfoView != null)) {

			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null) {

				trackInfoScrollY = scrollView.getScrollY();

				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds the player and cache services, registers the four broadcast receivers, and refreshes
	 * the seek bar. onStop undoes each step.
	 */
	@Override
	protected void onStart() {

		super.onStart();
		
        LifecycleHelper.onActivityStarted(this);
    	
    	ActivityHelper.applyTheme(getSupportActionBar(), themeId);

    	playerType = PodcastPreferences.getStreamType(this);

		// bindRequested is set before binding, so a later onStart does not issue a second bind
		// while the flag stays set.
		if (!serviceBound && !bindRequested) {

			bindRequested = true;

			Intent intent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, this, AudioService.class);

			intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only while its field is null. onStop unregisters it and
		// nulls the field, keeping registrations paired.
		if (audioServiceReceiver == null) {

			IntentFilter audioServiceFilter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");

			audioServiceFilter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");

			audioServiceFilter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");

			audioServiceFilter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");

			audioServiceFilter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");

			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio83661$AudioServiceReceiver(Audio83661.this);

			if (audioServiceReceiver != null) {

				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}
		
		if (ringtoneReceiver == null) {

			IntentFilter ringtoneFilter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");

			ringtoneFilter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");

			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio83661$SetRingtoneReceiver(Audio83661.this);

			if (ringtoneReceiver != null) {

				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistReceiver == null) {

			IntentFilter playlistFilter = new IntentFilter("com.draralio.king.james.bible.free.Audio83661.PlaylistManager.broadcast.PLAYLIST_LOADED");

			playlistFilter.addAction("com.draralio.king.james.bible.free.Audio83661.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

			playlistFilter.addAction("com.draralio.king.james.bible.free.Audio83661.PlaylistManager.broadcast.PLAYLIST_SAVED");

			playlistFilter.addAction("com.draralio.king.james.bible.free.Audio83661.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

			playlistFilter.addAction("com.draralio.king.james.bible.free.Audio83661.PlaylistManager.broadcast.ERROR");

			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audio83661$PlaylistManagerReceiver(Audio83661.this);

			if (playlistReceiver != null) {

				registerReceiver(playlistReceiver, playlistFilter);
			}
		}
		if (!serviceReady) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio83661$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.owner = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		
		// Runs after the bind requests; with no service connected yet, it disables the seek bar.
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless a save is already running, cancels the pending task,
	 * unbinds both services, and unregisters every receiver.
	 */
	@Override
	protected void onStop() {

		super.onStop();

		if (playlistExpandable) {
			
			if (!Audio83661_PlaylistManager.isSaving(this)) {
				
				savePlaylist();
			}
		}
		
		if (pendingTask != null) {
			
			pendingTask.cancel(true);
			
			pendingTask = null;
		}

		// Unbinds only an established binding, then clears both flags so the next onStart binds
		// again.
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
		if (serviceReady) {
			unbindService(cacheConnection);
			serviceReady = false;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		// Cached views are dropped so setTrackTitle and updateSeekBar look them up again after a
		// restart.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
        LifecycleHelper.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
}
