/*
 * Drives a list screen for one fixed audio playlist: it builds or loads a Playlist, shows it
 * through a PlaylistAdapter, and passes playback commands to a bound AudioService by starting it
 * with action intents for play, pause, stop, next and previous. onStart binds AudioService and
 * AudioCacheService and registers receivers for service state, ringtone results, playlist-manager
 * results and cache changes; onStop saves an expandable playlist, unbinds both services and
 * unregisters each of those receivers, so the two callbacks must stay paired. Shuffle and repeat
 * modes live in a named shared preferences file and are pushed to both the activity's playlist and
 * the service. Context-menu and options-menu items lead to helpers that set ringtones, share,
 * download, delete or reset tracks. A Track Info dialog is filled by background tasks whose
 * results come back as runnables posted to the activity's handler, and package-level static
 * methods expose private members and fields to code outside the class.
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
 * Implements View.OnClickListener so that a single onClick handles the transport and mode
 * controls; onCreate registers this activity on the play, pause, previous and next buttons and on
 * the two mode indicator boxes when the layout has them.
 */
public class Audio83639 extends SherlockListActivity implements View.OnClickListener {
	private static boolean defaultEnabled = true;
	/** Helper consulted when configuring the ActionBar. */
	private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();

    /**
     * Context-menu group ids. onContextItemSelected switches on an item's group id, while the item
     * id within the group carries the list row position rather than an action, so each group value
     * must stay distinct.
     */
    static final int MENU_GROUP_RINGTONE = 1;
    static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
    static final int MENU_GROUP_ALARM_SOUND = 3;
    static final int MENU_GROUP_SHARE_TRACK = 4;
    static final int MENU_GROUP_GET_TRACK_INFO = 6;
    static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    static final int MENU_GROUP_DOWNLOAD = 12;
    static final int MENU_GROUP_FLUSH_FROM_CACHE = 13;
    static final int MENU_GROUP_PLAY = 14;
    static final int MENU_GROUP_PLAY_OFFLINE = 15;
    static final int MENU_GROUP_PAUSE = 16;
	static final int MENU_GROUP_STOP = 17;
	static final int MENU_GROUP_RESET_POSITION = 18;
	static final int MENU_GROUP_DELETE_FROM_CACHE = 19;
    
    /**
     * Ids for showDialog. onCreateDialog builds each dialog once per instance, and onPrepareDialog
     * refills the two track-info dialogs each time one is shown.
     */
    static final int DIALOG_ABOUT = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_TRACK_INFO_LOADING = 3;

	/** The ActionBar theme style; -1 until resolved. */
	int themeStyle = -1;

	/** Whether the activity is being retained across a configuration change. */
	private boolean retainingInstance;

	/** Which audio streaming format to use. */
	private StreamType streamMode = StreamType.STREAM;
	
	/** The task currently getting information for the Track Info dialog. */
	TrackInfoTask infoTask;
	/** Data structure representing the Audio playlist. */
	Playlist playlist;
	/** Toast used to display informational messages. */
	private Toast toast = null;
	/** Whether the AudioService is bound to this. */
	boolean serviceBound = false;
	/** Whether the AudioService bind is requested. */
	private boolean bindRequested = false;
	/** Whether setting ringtones is offered. */
	private boolean canSetRingtone = true;
	/** Whether setting notification sounds is offered. */
	private boolean canSetNotificationSound = true;
	/** Whether setting alarm sounds is offered. */
	private boolean canSetAlarmSound = true;
	/** Whether sharing a track is offered. */
	private boolean canShare = true;
	/** Whether the Share action is shown in the ActionBar. */
	private boolean showShareAction = true;
	boolean deferredRefresh = false;
	/**
	 * Created on the thread that constructs the activity, which is the main thread, so runnables
	 * posted from postTrackInfoUpdate and onPrepareDialog run on the UI thread after the current
	 * message.
	 */
	private final Handler handler = new Handler();
	/** Display rotation at creation time. */
	private int lastRotation = -1;
	/** Connection to the AudioService. */
	private ServiceConnection audioConnection = new PlaybackServiceConnection9(this);
	/** Connection to the AudioCacheService. */
	private ServiceConnection cacheConnection = new CacheServiceConnection25(this);
	/**
	 * Registered in onStart with this activity assigned to its player field and unregistered in
	 * onStop; null means it is not currently registered.
	 */
	private Audio83639$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/** Blinks the current time indicator. */
	ProgressTicker progressIndicator = new ProgressTicker(new BlinkTask4(this));
	/** The current progress updater task. */
	Runnable progressUpdater = new ProgressUpdateTask6(this);

	private ImageView backgroundImage;
	/**
	 * Inflated in onCreateDialog for DIALOG_TRACK_INFO. onPrepareDialog and onSaveInstanceState
	 * look up child views inside it, and both skip that work while it is still null.
	 */
	private View trackInfoView;
	/** Used to restore the Track Info dialog contents between restarts. */
	boolean showingTrackInfo;
	/** Used to restore the Track Info dialog contents between restarts. */
	int trackInfoScrollY;
	/** The track info title field. */
	String trackInfoTitle;
	/** The track info album field. */
	String trackInfoAlbum;
	/** The track info artist field. */
	String trackInfoArtist;
	/** The track info year field. */
	String trackInfoYear;
	/** The track info shoutcast field. */
	String trackInfoShoutcast;
	/** The track info description field. */
	String trackInfoDescription;
	/** Compares old and new stream pages to avoid redundant processing. */
	volatile String lastHtml;
	/** Audio item for which we're currently getting info for the Track Info dialog. */
	AudioItem trackInfoItem;
	/** Whether we need to create an indeterminate progress action view after onCreateOptionsMenu(). */
	private boolean startProgressWhenReady;
	/** Whether the playlist supports refresh. */
	private boolean needRefreshAction;
	/** The refresh action item. */
	private MenuItem refreshMenuItem;
	/** The progress slider widget at screen bottom. */
	SeekBar seekBar;
	/** The current track time indicator widget at screen bottom, left of the progress slider. */
	TextView currentTimeView;
	/** The total track time indicator widget at screen bottom, right of the progress slider. */
	private TextView totalTimeView;
	/** The current track title widget at screen bottom under the progress slider. */
	private TextView titleView;
	/** Text content of primary info line. */
	String statusText;
    /** References the activity's play button widget. */
    private ImageButton playButton;
    /** References the activity's pause button widget. */
    private ImageButton pauseButton;
	/** The background service object that performs playback. */
	AudioService audioService;
	/** Used to update the activity's display widgets when audio service state changes. */
	private Audio83639$AudioServiceReceiver audioServiceReceiver;
	/** Used to update activity state based on result of {@link SetRingtoneService}. */
	private Audio83639$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Cancelled with interruption allowed and then cleared in onStop whenever it is set.
	 */
	private PlaylistActivityCacheTask loadTask;
	/** Used to receive state change update broadcasts from our playlist manager service. */
	private Audio83639$PlaylistManagerReceiver playlistReceiver;
	/** Whether the playlist can be expanded. */
	private boolean playlistExpandable;
	/** Whether the selection must be restored once the list is refreshed. */
	boolean needsSelectionRestore;
	/**
	 * onStart binds the cache service only while this is false, and onStop unbinds only while it
	 * is true, then clears it.
	 */
	boolean cacheServiceBound;
	/** The background service object used for pre-downloading. */
	AudioCacheService cacheService;
	PlaylistLoader pendingDownload;
	/** The saved list view state. */
	private Parcelable savedListState;
	/** Offset added to list positions to get playlist indexes. */
	private int listOffset;

	/**
	 * Generates the "listening to" text for a single track.
	 * The format used is `Track Title (Album, Artist, Year)`.
	 * @param item the track to describe
	 * @return the text to share
	 */
	private String buildTrackLabel(AudioItem item) {

		// Produces "Title (Album, Artist, Year)" with missing parts left out, e.g. title "T" and
		// year "Y" give "T (Y)"; without a title only the URI is used, and a null item gives an
		// empty label.
		String labelText;

		if (item != null) {
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				labelText = title;
				String album = item.getAlbum();
				String artist = item.getArtist();
				String genre = item.getYear();
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasGenre = ((genre != null) && (genre.length() > 0));
				// Inside the parentheses the parts are joined with comma and space in album,
				// artist, year order; for example album A and year Y with no artist give "T (A,
				// Y)".
				if (hasAlbum ||  hasArtist || hasGenre) {
					labelText += " (";
					if (hasAlbum) {
						labelText += album;
						if (hasArtist) {
							labelText += ", " + artist;
						}
						if (hasGenre) {
							labelText += ", " + genre;
						}
					} else if (hasArtist) {
						labelText += artist;
						if (hasGenre) {
							labelText += ", " + genre;
						}
					} else if (hasGenre) {
						labelText += genre;
					}
					labelText += ")";
				}
				
				// A public URI is appended after a space even when a bracketed part was already
				// added, for example "T (Y) uri".
				if (item.hasPublicUri()) {
					if (labelText.length() > 0) {
						labelText += " ";
					}
					labelText += item.getUri();
				}
			} else {
				String name = item.getUri();
				if (name != null && name.length() > 0) {
					labelText = item.getUri();
				} else {
					labelText = "";
				}
			}
		} else {
			labelText = "";
		}
				
		// The finished label is passed as the single format argument of the listening_to string
		// resource.
		String result = getString(R.string.listening_to, labelText);
		return result;
	}
	
    /**
     * Checks run in a fixed order: external storage must be mounted, a playlist must exist, the
     * position must hold an item, the item must not be a live stream, and a ringtone also needs a
     * phone radio. The first failing check shows a long toast and nothing else happens. On success
     * it starts SetRingtoneService with the item, the playlist folder and the RingtoneManager
     * type; the ringtone receiver registered in onStart listens for that service's RINGTONE_SET
     * and ERROR broadcasts.
     */
    private void setAsRingtoneType(int position, int ringtoneType) {
        String state = android.os.Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
        	if (playlist != null) {
        		AudioItem item = null;
        		if (playlist.isValidIndex(position)) {
        			item = playlist.getItem(position);
        		}
        		if (item != null) {
        			// A live-stream item is refused before the phone check, and the toast names
        			// the requested sound type through ringtoneTypeName, which throws for any type
        			// other than the three it handles.
        			if (item.getType().isLiveStream()) {
        				Toast.makeText(Audio83639.this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        			} else if (!hasPhoneRadio() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
        				// Reached only for TYPE_RINGTONE on a device without a phone radio;
        				// notification and alarm sounds skip this check entirely.
        				Toast.makeText(Audio83639.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        			} else {
    					Intent ringtoneIntent = new Intent(Audio83639.this, SetRingtoneService.class);
    					ringtoneIntent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
    					ringtoneIntent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
    					ringtoneIntent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
    					startService(ringtoneIntent);
    				}
        		} else {
        			Toast.makeText(Audio83639.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        		}
        	} else {
        		Toast.makeText(Audio83639.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
        } else {
            Toast.makeText(Audio83639.this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Start the playlist loader service.
	 * 
	 * @param cacheThreshold the maximum age of a saved playlist, in milliseconds
	 */
	private void loadPlaylistService(long cacheThreshold) {
		// Sends the LOAD action with the playlist file name and the maximum age. onCreate passes 0
		// while Track Info state is being restored and the longer limit otherwise, and onRestart
		// passes the longer limit. The outcome comes back as one of the PlaylistManager broadcasts
		// that the playlist receiver registered in onStart listens for.
		Intent playlistService = new Intent("com.draralio.king.james.bible.free.Audio83639.PlaylistManager.action.LOAD",
										   null,
										   Audio83639.this,
										   Audio83639_PlaylistManager.class);
		playlistService.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83639_playlist.json");
		playlistService.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheThreshold);
		startService(playlistService);
	}
	
    /**
     * Refresh the playlist associated with an Audio list view and restore the list position.
     * 
     * @param listView the view to update
     */
	private void refreshList(ListView listView) {
		// Populate the list from the playlist.
		if (listView != null) {
			PlaylistAdapter adapter;
			// The adapter is created only on the first call and reused afterwards with the new
			// Playlist swapped in, so the list keeps one adapter across reloads and expansions.
			if (getListAdapter() == null) {
				adapter = new PlaylistAdapter(Audio83639.this,
				                              playlist,
				                              R.layout.audio_list_row_audio83639);
				setListAdapter(adapter);
			} else {
				adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					// Replace adapter's Playlist object with this one.
					adapter.setPlaylist(playlist);
				}
			}
			
	        // Restores the scroll position that saveListPosition stored under listIndex and
	        // listTop in this activity's private preferences; with nothing saved both default to
	        // 0, which is the top of the list.
	        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
	        // Restore active list position
	        if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
        	    // The listView parameter is replaced by the activity's own list here, so the
        	    // restored selection always applies to getListView() whatever view was passed in.
        	    listView = getListView();
        	    listView.setSelectionFromTop(listIndex, listTop);
	        }

	        // needsSelectionRestore is cleared only when a playlist and the service are both
	        // present; otherwise it stays set for a later call. Track 0 starts when the service is
	        // stopped, or paused on a different playlist, so a paused track from this same
	        // playlist is left alone.
	        if (needsSelectionRestore && (playlist != null) && (audioService != null)) {
        		boolean playlistsMatch = playlist.isSamePlaylist(audioService
	        			.getPlaylist());
	        	if (audioService.isStopped()
	        			|| (audioService.isPaused() && ! playlistsMatch)) {
	        		playTrack(0);
	        	}
	        	
	        	needsSelectionRestore = false;
	        }
		}
	}

	/**
	 * Respond to an information task completing.
	 * @param item the track the information is about
	 * @param metadata the information gathered about the track
	 */
	private void postTrackInfoUpdate(AudioItem item, StreamMetadata metadata) {

		// Clears the pending task and item before posting, so a later DIALOG_TRACK_INFO_LOADING
		// preparation starts fresh and onSaveInstanceState no longer stores the item. The
		// AudioPlaybackStarterWithInfo83639 runnable then runs on the handler's thread with the
		// item and its metadata.
		infoTask = null;
		trackInfoItem = null;
		
	    if (handler != null) {
	        handler.post(new AudioPlaybackStarterWithInfo83639(this, item, metadata));
	    }
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, stores it under
	 * PLAYLIST_MODE and toasts the optional message. Switching to SHUFFLE reshuffles the
	 * activity's playlist each time, but the service's playlist is reshuffled only when it lacks
	 * the same tracks as the activity's, or when the activity has no playlist at all.
	 */
	private void setPlaylistMode(PlaylistMode newMode, String message) {
		// Pass on new value to service
		Playlist servicePlaylist;
		
		if (playlist != null) {
			playlist.setPlaylistMode(newMode);
			if (newMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(newMode);
			
			if (newMode == PlaylistMode.SHUFFLE) {
				if (playlist != null) {
					if (!servicePlaylist.hasSameTracks(playlist)) {
						// Rebuild service's shuffle
						servicePlaylist.shuffle();
					}
				} else {
					servicePlaylist.shuffle();
				}
			}
		}
		
		// Update shuffle indicator, if any
	    updateShuffleIndicator(newMode);
		
		// Store as new default 
		SharedPreferences settings = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
		// This preferences file is shared by name with getPlaylistMode and getRepeatMode, which
		// read the stored enum name back through valueOf; renaming an enum constant would make
		// that lookup throw for values saved earlier.
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", newMode.name());
				// commit writes synchronously on the calling thread and returns whether the write
				// succeeded; that result is not checked here.
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * @param newMode the mode to show
	 */
	private void updateShuffleIndicator(PlaylistMode newMode) {
		// Any mode other than SHUFFLE shows the off icon, and a layout without the indicator is
		// skipped without error.
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
	    if (shuffleIndicator != null) {
			switch (newMode) {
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
	 * Unlike setPlaylistMode, the repeat mode goes to the service itself rather than to the
	 * service's playlist, then to the activity's playlist, and is stored under REPEAT_MODE in the
	 * same preferences file that getRepeatMode reads.
	 */
	private void setRepeatMode(RepeatMode newMode, String message) {
		// Pass on new value to service
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		
		// Pass on new value to Playlist.
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		
		// Update repeat indicator
	    updateRepeatIndicator(newMode);
		
		// Store as new default 
		SharedPreferences settings = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * @param newMode the mode to show
	 */
	private void updateRepeatIndicator(RepeatMode newMode) {
		// OFF, ONE_TRACK and ALL_TRACKS each get their own icon; any other value falls back to the
		// off icon, and a missing indicator is skipped.
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
	    if (repeatIndicator != null) {
			switch (newMode) {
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
     * Update the activity's play/pause button UI.
     * 
     * @param pause whether the service is playing
     */
    private void updatePlayPauseButtons(boolean pause) {
    	// The pause flag counts only while the service holds this activity's playlist; for example
    	// pause true with the service on another playlist still shows Play and hides Pause. When
    	// both buttons exist exactly one of them is visible after each call, and the cached
    	// references are looked up again only while null.
    	boolean playingCurrentPlaylist = pause && isPlayingPlaylist();
        if (playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
    	if (playButton != null) {
    		if (playingCurrentPlaylist) {
        		playButton.setVisibility(View.GONE);
        	} else {
	            playButton.setVisibility(View.VISIBLE);
        	}
        }
        if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
    	if (pauseButton != null) {
    		if (playingCurrentPlaylist) {
	            pauseButton.setVisibility(View.VISIBLE);
        	} else {
        		pauseButton.setVisibility(View.GONE);
	        }
        }
    }

	/**
	 * @param newHtml the value to compare
	 * @return whether the value is set and differs from the last one processed
	 */
	private boolean differsFromLastHtml(String newHtml) {
		// A null newHtml counts as unchanged, while a null lastHtml makes any non-null value count
		// as changed; for example lastHtml "x" and newHtml "x" give false, and "y" gives true.
		boolean result = ((newHtml != null) && !newHtml.equals(lastHtml));
		return result;
	}

	/**
	 * Selects a different track and starts playing it.
	 */
	private void playTrack(int index) {
		// Moves the playlist's current index first, so the playlist handed to the service already
		// points at the chosen track. Nothing reaches the service unless the adapter returns an
		// item at that index and audioService is set.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
        AudioItem track = (AudioItem)getListAdapter().getItem(index);
        if ((track != null) && (audioService != null)) {
        	audioService.setPlaylist(playlist);
        	audioService.preparePlaylist();
        	audioService.setAutoResume(false);
			// The play intent carries the index as TRACK_INDEX and is sent through startService,
			// so the service is started as well as bound and is not tied to this activity's
			// binding alone.
			Intent newIntent = new Intent(audioService.getPlayAction(),
									      null,
									      Audio83639.this,
									      audioService.getClass());
			newIntent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
			startService(newIntent); 
			// Clearing titleView makes updateSeekBar call setTrackTitle again with the service's
			// now-playing text, which also looks the view up afresh.
			titleView = null;
			
			// When not yet bound, the same intent is also used to bind, and bindRequested stops
			// onStart from issuing a second bind; once bound, the seek bar and buttons are
			// refreshed immediately.
			if (!serviceBound) {
				bindRequested = true;
				bindService(newIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}  else {
	            updateSeekBar();
			}						
        }
	}

	/**
	 * @param message the message to show
	 */
	private void showToast(String message) {
        // One Toast is reused with its text replaced rather than creating a new toast for each
        // message; a null or empty message shows nothing.
        if ((message != null) && (message.length() > 0)) {
        	if (toast == null) {
        		toast = Toast.makeText(Audio83639.this, "", Toast.LENGTH_SHORT);
        	}
        
	        if (toast != null) {
		        toast.setText(message);
		        toast.show();
	        }
        }
	}
    
    /**
     * @param ringtoneType the RingtoneManager type
     * @return the display name of the type
     */
    private String ringtoneTypeName(int ringtoneType) {
        String result;
        
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
        default:
            // Any value other than the three RingtoneManager types handled above throws, with the
            // bad value in the message, so callers must pass one of those three.
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        
        return result;
    }

    /**
     * Set the content of the total track time field of the activity's bottom status area.
     * @param totalTimeLabel the time label to set
     */
	private void setTotalTime(String totalTimeLabel) {
	    // The view reference is cached after the first successful lookup; onStop does not clear
	    // it, unlike titleView and seekBar.
	    if (totalTimeView == null) {
	        totalTimeView = (TextView)findViewById(R.id.time_total);
	    }
	    if (totalTimeView != null) {
	    	totalTimeView.setText(totalTimeLabel);
	    }
	}
	
    /**
     * Set the content of the current track time field of the activity's bottom status area.
     * @param currentTimeLabel the time label to set
     */
	final void setCurrentTime(String currentTimeLabel) {
	    // Uses the same lazy lookup as setTotalTime; stopTimeBlink and resetSeekBar also use the
	    // cached currentTimeView.
	    if (currentTimeView == null) {
	        currentTimeView = (TextView)findViewById(R.id.time_current);
	    }
	    if (currentTimeView != null) {
	    	currentTimeView.setText(currentTimeLabel);
	    }
	}

	/**
     * Start the playlist manager expanding the playlist and saving it afterwards.
	 */
	final void expandPlaylist() {
		// Builds an expanded Playlist locally, publishes it through
		// Audio83639_PlaylistManager.setCurrentPlaylist, and then starts the EXPAND action with
		// the four track resource arrays, SAVE_AFTER_EXPANDING set to true and the same JSON file
		// name that loadPlaylistService and savePlaylist use.
		Intent load = new Intent("com.draralio.king.james.bible.free.Audio83639.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audio83639_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		// This local shadows the playlist field, which this method leaves unchanged.
		Playlist playlist
		 = expander
		.setFolder("Audio83639/playlist_513012_530702_83639")
		.setSource(PlaylistSource.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setActivityClassName(getClass().getName())
		.build();
		if (playlist != null) {
			Audio83639_PlaylistManager.setCurrentPlaylist(playlist);
			load.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83639_track_files);
			load.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83639_track_titles);
			load.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83639_track_descriptions);
			load.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83639_track_types);
			load.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83639_playlist.json");
			load.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(load);
			// Shows a spinner on the Refresh action, or remembers to do so once the options menu
			// exists; hideRefreshProgress clears it.
			showRefreshProgress();
		} else {
			// When the builder returns null the user is told, and the list is redrawn from the
			// unchanged playlist field.
			Toast.makeText(Audio83639.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
    /**
     * Sets the track title text under the seek bar.
     * 
     * @param aTitle The text to set
     */
	final void setTrackTitle(String aTitle) {
		// statusText is set even when the view is missing, and onSaveInstanceState stores it so
		// onCreate can write the same title back.
		statusText = aTitle;
	    if (titleView == null) {
	        titleView = (TextView)findViewById(R.id.track_title);
	    }
	    if (titleView != null) {
	    	titleView.setText(aTitle);
	    }
	}

	/**
	 * Reads the REPEAT_MODE name saved by setRepeatMode, defaulting to OFF when nothing was
	 * stored; a stored name with no matching constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		
		SharedPreferences settings = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			String name = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
			result = RepeatMode.valueOf(name);
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else if (audioService != null) {
				result = audioService.getRepeatMode();
			} else {
				result = RepeatMode.OFF;
			}
		}
		
		return result;
	}

	/**
	 * Reads the PLAYLIST_MODE name saved by setPlaylistMode, defaulting to SEQUENTIAL when nothing
	 * was stored; a stored name with no matching constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode result = null;
		
		SharedPreferences settings = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			String name = settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
			result = PlaylistMode.valueOf(name);
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return result;
	}
	
    /**
     * Remember the list view scroll position and the playlist state so we return to the same spot.
     */
    private void saveListPosition() {
        // Stores the first visible row and its pixel offset from the list top. For example row 12
        // scrolled 30 px up gives listIndex 12 and listTop -30, which refreshList passes to
        // setSelectionFromTop. With no rows, top falls back to 0.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
	        SharedPreferences.Editor editor = settings.edit();
	        if (editor != null) {
	            editor.putInt("listIndex", index);
	            editor.putInt("listTop", top);
	            // Player state and current track index are written to the same activity-private
	            // preferences only when a playlist exists.
	            if (playlist != null) {
	            	editor.putString("playerState", playlist.getPlayerState().name());
	            	editor.putInt("currentTrack", playlist.getCurrentIndex());
	            }
	            editor.commit();
	        }
        }
    }
    
    final boolean isPlayingPlaylist() {
        // True only when the service is set and holds the same playlist as this activity according
        // to Playlist.isSamePlaylist; it does not check whether audio is actually playing.
        boolean result = ((audioService != null) && (playlist != null)) && playlist.isSamePlaylist(audioService.getPlaylist());
        return result;
    }
    
    /**
     * Tell us whether we're running on a real phone (as opposed to a WiFi-only player).
     */
    private boolean hasPhoneRadio() {
        // A missing TelephonyManager counts as having a radio, which keeps the ringtone options
        // available; otherwise any phone type other than PHONE_TYPE_NONE counts.
        boolean result;
        
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            result = true;
        } else {
            result = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        
        return result;
    }
	
	/**
	 * Prefers the service's now-playing text, skipped when it equals the no_track string, followed
	 * by a public URI. Without a current service track it uses buildTrackLabel on the playlist's
	 * current item, and when both give nothing it names the app title. The result is a plain-text
	 * ACTION_SEND intent and is never null.
	 */
	private Intent createShareIntent() {
	    Intent shareIntent = null;
	    
        String title = "";
        if ((audioService != null) && audioService.hasCurrentTrack()) {
        	// Service active.
        	String trackTitle = audioService.getNowPlayingText();
        	if ((trackTitle != null) && (trackTitle.length() > 0) && ! trackTitle.equals(getString(R.string.no_track))) {
        	    title = getString(R.string.listening_to, trackTitle);
        	}
        	
        	AudioItem audioItem = audioService.getCurrentItem();
        	if ((audioItem  != null) && audioItem.hasPublicUri()) {
        		if (title.length() > 0) {
        			title += " ";
        		}
        		title += audioItem.getUri();
        	}
        	
        } else 
        	if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            // Service inactive, but playlist loaded.
        	title = buildTrackLabel(playlist.getCurrentItem());
        }
        
        // title is still empty when the service has a track but neither usable text nor a public
        // URI, or when there is no service track and no current playlist index.
        if (title.length() == 0) {
        	title = getString(R.string.listening_to, ActivityHelper.getAppTitle(Audio83639.this, themeStyle));
        }
        
        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
	    
	    return shareIntent;
	}
		
	/** Show the progress indicator on the Refresh action, or remember to once the menu exists. */
	private void showRefreshProgress() {
		// startProgressWhenReady is saved in instance state and checked by onCreateOptionsMenu,
		// which calls back here once refreshMenuItem exists.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/** Hide the progress indicator set using {@link #showRefreshProgress()} and restore the refresh item in the actionbar. */
	final void hideRefreshProgress() {
		// Also clears the remembered request, so a menu built later does not show the spinner
		// again.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady  = false;
	}

    /**
     * Update the UI (seekBar progress, time elapsed, play/pause buttons).
     */
	final void updateSeekBar() {
		// The seek bar is looked up on every call because onStop nulls the field; without it in
		// the layout nothing else here runs.
		seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar == null) return;

		// The bar is disabled whenever the service is unset or holds a different playlist, and the
		// play/pause buttons are then left as they were.
		if ((audioService == null) || !isPlayingPlaylist()) {
			seekBar.setEnabled(false);
		}  else {
			seekBar.setEnabled(true);

			// The max is set from the duration before any progress is set, so a position inside
			// the new track is measured against that track's length.
			if (audioService.hasCurrentTrack()) {
				seekBar.setMax(audioService.getDuration());
				if (titleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				// Refresh status labels with initial state
				int position = audioService.getCurrentPosition();
				// A value of -1 for the position or for the duration is shown as "0:00" instead of
				// going through TimeFormat.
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
				
				// While playing, progressUpdater is scheduled on the seek bar for one second
				// later; each call of this method schedules another run.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				// No actual track loaded into that service.
				seekBar.setProgress(0);
			}

			// A new listener object replaces the previous one on every call.
			seekBar.setOnSeekBarChangeListener(new SeekBarListener9(this));

	        updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * Publishes the current playlist field through setCurrentPlaylist before starting the SAVE
	 * action, so it is in place before the intent with the shared JSON file name is sent.
	 */
	final void savePlaylist() {
		Intent save = new Intent("com.draralio.king.james.bible.free.Audio83639.PlaylistManager.action.SAVE",
								null,
								this,
								Audio83639_PlaylistManager.class);
		save.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83639_playlist.json");
		Audio83639_PlaylistManager.setCurrentPlaylist(playlist);
		startService(save);
	}

	static String formatTime(int time) {
		return TimeFormat.format(time);
	}

	/**
	 * This and the similar static forwarders below call private instance methods, making them
	 * reachable at package level.
	 */
	static void refreshList(Audio83639 audio, ListView view) {
		audio.refreshList(view);
	}

	/** Fills the Track Info fields from the item and, if present, the stream metadata. */
	static void applyTrackInfo(Audio83639 audio, AudioItem item, StreamMetadata metadata) {
		// Metadata is used only when non-null and not the same reference as
		// StreamMetadata.empty(). With a song title the Track Info title becomes the item title, a
		// blank line, then the song; for example "Radio" and "Song" give "Radio", two separators,
		// "Song". Artist, album and year are always cleared, so onPrepareDialog hides their
		// sections.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			// Online or offline comes from the status, where any nonzero value counts as online,
			// followed by the current and unique listener counts, peak listeners, max listeners
			// and bitrate, one per line with no trailing separator.
			audio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
					? audio.getString(R.string.metadata_status_online)
					: audio.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(audio.getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(audio.getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(audio.getString(R.string.metadata_bitrate,
					Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			// Without usable metadata the Shoutcast text is empty, which hides that section in
			// onPrepareDialog.
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}

	static boolean trueConstant() {
		return true;
	}

	/** Whether the cache service holds a downloaded file for the given URI. */
	static boolean isCached(Audio83639 audio, String uri) {
		// False when the cache service is unset or the URI is null or empty; otherwise true only
		// when the file path the cache service gives for that URI exists on disk. The file check
		// runs on the calling thread.
		return audio.cacheService != null && uri != null && uri.length() > 0 && new File(audio.cacheService.getFilePath(uri)).exists();
	}

	static void postTrackInfoUpdate(Audio83639 audio, AudioItem item, StreamMetadata metadata) {
		audio.postTrackInfoUpdate(item, metadata);
	}

	/** Hands the given playlist to the service, keeping the service's current track selected. */
	static void syncServicePlaylist(Audio83639 audio, Playlist playlist) {
		if (audio.audioService != null && playlist != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.sync();
				// When the service's playlist is not identical to the activity's field but is the
				// same playlist as the new one, the current index is carried over. A service
				// playlist that is a different playlist makes the method return without handing
				// anything to the service.
				if (!servicePlaylist.isIdenticalTo(audio.playlist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is kept if it still points at the service's current
					// item; otherwise the item is looked up by item and then by URI. For example
					// index 4 no longer matching, with the item found at index 2 in the new
					// playlist, selects 2; the index is applied only if isValidIndex accepts it.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audio.audioService.getCurrentItem())) {
						AudioItem item = audio.audioService.getCurrentItem();
						if (item != null) {
							index = playlist.indexOf(item);
							if (index == -1) {
								index = playlist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// Player state is copied from the service even when the playlists were identical,
				// before the service receives the new playlist.
				playlist.setPlayerState(audio.audioService.getPlayerState());
			}
			// When the service has no playlist at all, this hand-over still happens without any
			// index or state being copied.
			audio.audioService.setPlaylist(playlist);
			audio.audioService.preparePlaylist();
		}
	}

	static void updatePlayPauseButtons(Audio83639 audio, boolean pause) {
		audio.updatePlayPauseButtons(pause);
	}

	static boolean falseConstant() {
		return false;
	}

	static boolean differsFromLastHtml(Audio83639 audio, String newHtml) {
		return audio.differsFromLastHtml(newHtml);
	}

	static boolean otherTrueConstant() {
		return true;
	}

	/**
	 * Resets the saved Track Info scroll offset and returns the new value.
	 */
	static int resetTrackInfoScrollY(Audio83639 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}

	static boolean otherFalseConstant() {
		return false;
	}

	static AudioItem clearTrackInfoItem(Audio83639 audio) {
		audio.trackInfoItem = null;
		return null;
	}

	static TrackInfoTask clearInfoTask(Audio83639 audio) {
		audio.infoTask = null;
		return null;
	}

	/** Stops blinking the current time and leaves it visible. */
	static void stopTimeBlink(Audio83639 audio) {
		// Does nothing unless both the ticker and currentTimeView exist, so the label is made
		// visible only after it has been looked up.
		if (audio.progressIndicator != null && audio.currentTimeView != null) {
			audio.progressIndicator.stop();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks the seek bar up when the field is null, sets its progress to 0 if found, and writes
	 * "0:00" through setCurrentTime even when no seek bar exists.
	 */
	static void resetSeekBar(Audio83639 audio) {
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTime("0:00");
	}

	static void startTimeBlink(Audio83639 audio) {
		if (audio.progressIndicator != null) {
			audio.progressIndicator.start();
		}
	}

	/**
	 * Both modes are re-read from preferences, so the indicators match what setPlaylistMode and
	 * setRepeatMode last stored.
	 */
	static void updateModeIndicators(Audio83639 audio) {
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio83639 audio) {
		audio.playTrack(0);
	}

	static boolean clearSelectionRestore(Audio83639 audio) {
		audio.needsSelectionRestore = false;
		return false;
	}

	static PlaylistLoader clearPendingDownload(Audio83639 audio) {
		audio.pendingDownload = null;
		return null;
	}
	
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed () {
    	// LifecycleHelper is called before the default back handling runs.
    	LifecycleHelper.checkActivity(this);
    	super.onBackPressed();
    }

	@Override
	public void onClick(View view) {
	    if (view != null) {
	        int buttonID = view.getId();
	        if (buttonID == R.id.play) {
	    		// Play sends the playlist's current index, or 0 without a playlist, with
	    		// PLAYER_TYPE 0; it needs audioService to be set and does nothing before the
	    		// service is bound.
	    		if (audioService != null) {
	    			audioService.setPlaylist(playlist);
	    			audioService.preparePlaylist();
	    			Intent newIntent = new Intent(audioService.getPlayAction(),
	    					null,
	    					Audio83639.this,
	    					audioService.getClass());
	    			newIntent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX",  (playlist != null) ? playlist.getCurrentIndex() : 0);
	    			newIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE",  0);
	    			startService(newIntent);
	    		}
	        } else if (buttonID == R.id.pause) {
	    		if (audioService != null) {
	    			// Pause the player.
	    			startService(new Intent(audioService.getPauseAction(), null, Audio83639.this, audioService.getClass()));
	    		}
	        } else if (buttonID == R.id.stop) {
	    		if (audioService != null) {
	    			// Stop playing.
	    			startService(new Intent(audioService.getStopAction(), null, Audio83639.this, audioService.getClass()));
	    		}
	        } else if (buttonID == R.id.prev) {
	    		// Move to the previous track.
	    		if (isPlayingPlaylist()) {
	       			// With the service on this playlist, previous goes to the service. Otherwise
	       			// only the activity's playlist moves back and the list is redrawn, with no
	       			// playback started.
	       			startService(new Intent(audioService.getPreviousAction(), null, Audio83639.this, audioService.getClass()));
	    		} else {
	    			if (playlist != null) {
	    				playlist.previous();
	    		        BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    		        if (adapter != null) {
	    		        	adapter.notifyDataSetChanged();
	    		        }
	    			} else {
	    				Toast.makeText(Audio83639.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    			}
	    		}
	        } else if (buttonID == R.id.next) {
	    		// Move to the next track.
	    		if (isPlayingPlaylist()) {
	       			// Next mirrors previous; the local move passes AdvanceReason.MANUAL to
	       			// Playlist.next.
	       			startService(new Intent(audioService.getNextAction(), null, Audio83639.this, audioService.getClass()));
	    		} else {
	    			if (playlist != null) {
	    				playlist.next(AdvanceReason.MANUAL);
	    		        BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    		        if (adapter != null) {
	    		        	adapter.notifyDataSetChanged();
	    		        }
	    			} else {
	    				Toast.makeText(Audio83639.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    			}
	    		}
	        } else if (buttonID == R.id.indicator_shuffle_box) {
	        	// Toggle shuffle.
	    		if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
	        		// The toggle reads the stored mode, so SEQUENTIAL becomes SHUFFLE and any
	        		// other value becomes SEQUENTIAL, each with its own toast.
	        		setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	        	} else {
	        		setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	        	}
	        } else if (buttonID == R.id.indicator_repeat_box) {
	        	// Cycle the repeat mode.
	    		RepeatMode mode = getRepeatMode();
	    		// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
	    		// for each step.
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
     * Item id -1 goes to the superclass; any other id is a list row, shifted by listOffset into a
     * playlist index. Every handled group returns true even when it finds nothing to do, while an
     * unknown group returns the superclass result.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean success = false;
        
        int position = item.getItemId();
        if (position == -1) {
            success = super.onContextItemSelected(item);
        } else {
        	// For example list row 3 with listOffset 2 addresses playlist index 5.
        	position += listOffset;
            int groupId = item.getGroupId();
            switch (groupId) {
            case MENU_GROUP_RINGTONE:
            	if (canSetRingtone) {
            		setAsRingtoneType(position, RingtoneManager.TYPE_RINGTONE);
            	}
            	break;
            case MENU_GROUP_NOTIFICATION_SOUND:
            	if (canSetNotificationSound) {
            		setAsRingtoneType(position, RingtoneManager.TYPE_NOTIFICATION);
            	}
            	break;
            case MENU_GROUP_ALARM_SOUND:
            	if (canSetAlarmSound) {
            		setAsRingtoneType(position, RingtoneManager.TYPE_ALARM);
            	}
            	break;
            case MENU_GROUP_SHARE_TRACK:
            	if (canShare) {
            		// Shares the label of the pressed row rather than of the current track,
            		// falling back to the app title when the label is empty.
            		Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String message = buildTrackLabel(audioItem);
                            if (message.length() == 0) {
                            	message = getString(R.string.listening_to, ActivityHelper.getAppTitle(Audio83639.this, themeStyle));
                            }
                            
                    		intent = new Intent(android.content.Intent.ACTION_SEND);
                    		intent.setType("text/plain");
                    		intent.putExtra(android.content.Intent.EXTRA_TEXT, message);                                      
                        } else {
                            Toast.makeText(Audio83639.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(Audio83639.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null)  {
                    	startActivity(intent);
                    }
            	}
            	break;
            case MENU_GROUP_GET_TRACK_INFO:
            	if (playlist != null) {
            		AudioItem audioItem = playlist.getItem(position);
            		if (audioItem != null) {
            			audioItem.getType().isLiveStream();
            			// Used by the loading dialog to know which item to get info for
            			trackInfoItem = audioItem;
            			// onPrepareDialog for DIALOG_TRACK_INFO_LOADING reads trackInfoItem to
            			// start the fetch, so it must be set before showDialog.
            			showDialog(DIALOG_TRACK_INFO_LOADING);
            		}
            	}
                break;
            case MENU_GROUP_DOWNLOAD_AND_PLAY:
            	if (playlist != null) {
            		AudioItem audioItem = playlist.getItem(position);
            		// Only cacheable items that are not live streams are downloaded. With the
            		// cache service bound the request goes straight to queueDownload and the break
            		// skips the intent; otherwise a DOWNLOAD intent with AUTOPLAY true starts the
            		// cache service.
            		if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
            			// Download the track and play it when done.
            			if (cacheService != null) {
            				cacheService.queueDownload(audioItem.getUri(), false, true);
            				break;
            			}
                		Intent load = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
                				null,
                				getApplicationContext(),
                				AudioCacheService.class);
                		load.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
                		load.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
                		startService(load);
            		}
            	}
            	break;
            case MENU_GROUP_DOWNLOAD:
            	if (playlist != null) {
            		AudioItem audioItem = playlist.getItem(position);
            		// Same path as download-and-play, but with the last queueDownload flag false
            		// and AUTOPLAY false in the intent.
            		if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
            			if (cacheService != null) {
            				cacheService.queueDownload(audioItem.getUri(), false, false);
            				break;
            			}
                		Intent load = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
                				null,
                				getApplicationContext(),
                				AudioCacheService.class);
                		load.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
                		load.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
                		startService(load);
            		}
            	}
            	break;
            case MENU_GROUP_FLUSH_FROM_CACHE:
            	// Needs a bound cache service; the pressed item's URI is passed to cancelDownload.
            	if (playlist != null && cacheService != null) {
            		AudioItem audioItem = playlist.getItem(position);
            		if (audioItem != null) {
            			cacheService.cancelDownload(audioItem.getUri());
            		}
            	}
            	break;
            // Both play groups call playTrack with the same playlist index.
            case MENU_GROUP_PLAY:
                playTrack(position);
				break;
            case MENU_GROUP_PLAY_OFFLINE:
                playTrack(position);
                break;
            case MENU_GROUP_PAUSE:
            	// Pause and stop act only when the service holds this playlist and the pressed row
            	// is the playlist's current index; other rows do nothing but still report the item
            	// as handled.
            	if ((audioService != null) && (playlist != null)) {
	            	boolean playingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	            	if (playingCurrentPlaylist && playlist.isCurrentIndex(position)) {
	            		// Pause the player.
	            		audioService.preparePlaylist();
	            		audioService.setAutoResume(false);
	            		startService(new Intent(audioService.getPauseAction(), null, Audio83639.this, audioService.getClass()));
	            	}
            	}
                break;
            case MENU_GROUP_STOP:
            	if ((audioService != null) && (playlist != null)) {
	            	boolean playingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	            	if (playingCurrentPlaylist && playlist.isCurrentIndex(position)) {
	            		// Stop the player.
	            		audioService.preparePlaylist();
	            		audioService.setAutoResume(false);
	            		startService(new Intent(audioService.getStopAction(), null, Audio83639.this, audioService.getClass()));
	            	}
            	}
                break;
            case MENU_GROUP_RESET_POSITION:
            	// Clear playback position.
            	if ((audioService != null) && (playlist != null)) {
	            	boolean playingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	            	boolean updated = false;
	            	// For the current track the service seeks to 0 and, with the cache service
	            	// bound, the cache size for the URI is set to 0; for any other row only that
	            	// size is reset, and only when the cache service is bound. The list redraws
	            	// only if one of these ran.
	            	if (playingCurrentPlaylist && playlist.isCurrentIndex(position)) {
	            		audioService.preparePlaylist();
	            		audioService.setAutoResume(false);
	            		// Set position to zero.
	            		audioService.seekTo(0);
	                if (cacheService != null) {
	                	cacheService.setSize(playlist.getItemUri(position), 0);
	                }
	            		updated = true;
	            	} else if (cacheService != null) {
	            		cacheService.setSize(playlist.getItemUri(position), 0);
	            		updated = true;
	            	}
	            	if (updated) {
	                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
	                    if (adapter != null) {
	                    	adapter.notifyDataSetChanged();
	                    }
	            	}
            	}
                break;
            case MENU_GROUP_DELETE_FROM_CACHE:
            	if (playlist != null) {
            		AudioItem audioItem = playlist.getItem(position);
            		if (audioItem != null) {
            			// Delete goes straight to the bound cache service when available,
            			// otherwise through a DELETE intent that starts it.
            			if (cacheService != null) {
            				cacheService.deleteAudio(audioItem.getUri());
            				break;
            			}
                		Intent load = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE",
                				null,
                				getApplicationContext(),
                				AudioCacheService.class);
                		load.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
                		startService(load);
            		}
            	}
            	break;
            default:
            	// Returning here skips the success flag set for handled groups.
            	return super.onContextItemSelected(item);
            }
            
            success = true;
        }
        return success;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflate the layout containing the music control buttons.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // View.NO_ID keeps the inflated view's own id so the ids inside it can be found.
            stub.setInflatedId(View.NO_ID);
            // Inflating replaces the stub in the view hierarchy, so the control ids looked up
            // below come from the music_controls layout.
            View stubView = stub.inflate();
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleText = (TextView)stubView.findViewById(R.id.track_title);
                if (titleText != null) {
                    try {
                        titleText.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the layout's default color.
                    }
                }
            }
        }
        // Listen for presses from the buttons.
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
        
	    // themeStyle is resolved once here and then used by onStart's applyTheme and by the
	    // app-title fallbacks in the share text.
	    if (themeStyle == -1) {
	    	themeStyle = ActivityHelper.getThemeIndex(this);
	    }
        
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActivityHelper.applyActionBarStyle(ab, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.setupActionBar(this, ab, themeStyle);
		}
		
        ListView lv = getListView();

        // Long-pressing a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        
        View listHost = findViewById(R.id.background_frosting);
        if (listHost != null) {
            listHost.setBackgroundColor(2134061875);
        }
    	
        // Restore the track info dialog's state if the activity is being recreated.
        boolean wasGettingTrackInfo;
        
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	
            lastHtml = savedInstanceState.getString("LastBad7Html");
            
    		trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
    		// wasGettingTrackInfo is true when an item was being fetched and otherwise follows
    		// showingTrackInfo; either case makes the playlist load below use a zero age limit.
    		wasGettingTrackInfo = (trackInfoItem != null) ? true : showingTrackInfo;
    		trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
    		trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
    		trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
    		trackInfoYear = savedInstanceState.getString("TrackInfoYear");
    		trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
    		trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The saved title is written back into the bottom bar before the playlist is built or
			// loaded.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
        	wasGettingTrackInfo = false;
        }
		
		// needsSelectionRestore starts false on every creation.
		needsSelectionRestore = false;
	    // When the playlist manager is not already busy, an expandable playlist is loaded from its
	    // saved JSON through the manager, while a fixed one is built synchronously from the four
	    // track resource arrays and shown at once.
	    if (!Audio83639_PlaylistManager.isLoadingOrExpanding(Audio83639.this)) {
			playlistExpandable = Playlist.isExpandable(Audio83639.this,
	    									R.array.Audio83639_track_types,
	    									R.array.Audio83639_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Accept a saved playlist up to a day old, unless track info is being restored.
				loadPlaylistService(!showingTrackInfo && !wasGettingTrackInfo ? 86400000L : 0L);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist
				 = expander
				.setFolder("Audio83639/playlist_513012_530702_83639")
				.setTracks(this,
						R.array.Audio83639_track_files,
						R.array.Audio83639_track_titles,
						R.array.Audio83639_track_descriptions,
						R.array.Audio83639_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName())
				.build();

			   	// Populate list from playlist object.
				refreshList(lv);
			}
	    } else {
		    // While the manager is busy, a fresh start only recomputes expandability; a recreated
		    // activity keeps the flags restored from instance state, and a spinner is shown if an
		    // expansion is running.
		    if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(Audio83639.this,
						R.array.Audio83639_track_types,
						R.array.Audio83639_track_files);
		    	needRefreshAction = playlistExpandable;
			}
			if (Audio83639_PlaylistManager.isExpanding(Audio83639.this)) {
				showRefreshProgress();
			}
	    }
        
	    // Set the volume keys to control the music level.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
        
        LifecycleHelper.onActivityCreated(this);
        
		// Note the device's current rotation.
	    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    if (display != null) {
	    	lastRotation = display.getRotation();
	    }
	}
    
    /**
     * Rows are added with the raw list position as the item id, and onContextItemSelected adds
     * listOffset back. Nothing is added for a row without a valid playlist index, and the ringtone
     * item also needs a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, view, menuInfo);
    	
		// The cast relies on the menu coming from the list view registered in onCreate, whose menu
		// info is an AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int position = info.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(position)) {
		    
			// Track item.
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(MENU_GROUP_GET_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
	
			if (canSetRingtone && hasPhoneRadio()) { 
				menu.add(MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (canSetNotificationSound) { 
				menu.add(MENU_GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (canSetAlarmSound) { 
				menu.add(MENU_GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (canShare) { 
				menu.add(MENU_GROUP_SHARE_TRACK, info.position, 0, R.string.audio_context_menu_share);
			}
		}
    }
    
    /* Creates the dialogs */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        switch (id) {
    	case DIALOG_ABOUT:
        	dialog = AboutDialogs.createAboutDialog(this);
        	break;
        case DIALOG_TRACK_INFO:
            LayoutInflater trackInfoFactory = LayoutInflater.from(this);
            // The inflated view is kept in trackInfoView so onPrepareDialog can fill it each time
            // the dialog is shown.
            trackInfoView = trackInfoFactory.inflate(R.layout.audio_track_info, null);
            
            dialog = new AlertDialog.Builder(Audio83639.this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogConfirmListener83639(this))
                .setOnCancelListener(new DialogDismissListener83639(this))
                .create();
    		break;
    	case DIALOG_TRACK_INFO_LOADING:
    		{
    			// The loading dialog is indeterminate, and cancelling it goes to
    			// LoadCancelListener83639; the fetch itself starts in onPrepareDialog, not here.
    			ProgressDialog loadingDialog = new ProgressDialog(Audio83639.this);
    			dialog = loadingDialog;
    			
    			loadingDialog.setMessage(getString(R.string.getting_track_info));
    			loadingDialog.setIndeterminate(true);
    			LoadCancelListener83639 cancelListener = new LoadCancelListener83639(this); 
    			loadingDialog.setOnCancelListener(cancelListener);
    		}
    		break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
    }

	/**
	 * The share intent is built once per menu creation, so it reflects the track at that moment.
	 * The refresh item is kept only when needRefreshAction is set, and a spinner requested before
	 * the menu existed is shown then.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // Insert share item on the ActionBar.
        if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
        } else {
        	menu.removeItem(R.id.share);
        }
		inflater.inflate(R.menu.default_options_menu, menu);

        // Add the Refresh action item if relevant.
        if (needRefreshAction) {
        	// Its reference is kept so showRefreshProgress and hideRefreshProgress can swap the
        	// item's action view.
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	if (startProgressWhenReady) {
        		showRefreshProgress();
        	}
        } else {
        	// We're not working with an expandable playlist.
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }    

    /**
     * LifecycleHelper is notified before the superclass teardown, and the activity's own
     * references are released afterwards.
     */
    @Override
    protected void onDestroy() {
    	LifecycleHelper.onActivityDestroyed(this);
        
    	super.onDestroy();
        
        // A running info task is cancelled with interruption allowed, and the references to it,
        // the pending item and the service are dropped.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
        
        audioService = null;
        
    	if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
    	}
    }
    
	@Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
    	// Row position plus listOffset gives the playlist index; a negative result is ignored,
    	// though the superclass is still called.
    	int index = listOffset + position;
    	if (index >= 0) {
    		playTrack(index);
    	}

        super.onListItemClick(list, view, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean success = false;

    	// Handle item selection
    	switch (item.getItemId()) {
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService currentService = audioService;
				// Jumps only when the service has a current track on this same playlist; the row
				// is the service playlist's index minus listOffset. Otherwise a toast says there
				// is no current track.
				if ((currentService != null) && playlist.isSamePlaylist(currentService.getPlaylist()) && currentService.hasCurrentTrack()) {
					getListView().setSelection(currentService.getPlaylist().getCurrentIndex() - listOffset);
					success = true;
					break;
				}
			}
			Toast.makeText(Audio83639.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			success = true;
			break;
    	case R.id.stop:
    		if (audioService != null) {
    			// Stop playing.
    			startService(new Intent(audioService.getStopAction(), null, Audio83639.this, audioService.getClass()));
    		}
			success = true;
			break;
		// Refresh saves the scroll position first, so refreshList can restore it after the
		// expansion.
		case R.id.refresh:
			saveListPosition();
	        expandPlaylist();
			success = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			success = true;
			break;
		// The shuffle items leave success false, so the item then also goes to
		// ActivityHelper.handleOptionsItem and, if that declines, to the superclass.
		case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
    	case R.id.shuffle_mode_off:
    		setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
    		break;
    	case R.id.repeat_mode_off:
    		// Repeat items count as handled only when a playlist exists; without one nothing
    		// changes and the item falls through to the helpers.
    		if (playlist != null) {
            	setRepeatMode(RepeatMode.OFF, null);
				success = true;
    		}
    		break;
    	case R.id.repeat_mode_single:
    		if (playlist != null) {
            	setRepeatMode(RepeatMode.ONE_TRACK, null);
				success = true;
    		}
    		break;
    	case R.id.repeat_mode_all:
    		if (playlist != null) {
            	setRepeatMode(RepeatMode.ALL_TRACKS, null);
				success = true;
    		}
    		break;
		default:
			break;
    	}

    	// Any item the switch handled returns true; the rest go to ActivityHelper and then, if it
    	// declines, to the superclass.
    	if (!success && !ActivityHelper.handleOptionsItem(this, item)) {
    		success = super.onOptionsItemSelected(item);
    	} else {
    		success = true;
    	}
    	
    	return success;
    }
    
    /** Save the list position. Playback is not stopped. */
    @Override
    protected void onPause() {
    	LifecycleHelper.onActivityPaused(this);
    	
        super.onPause();
        
        // The scroll position is saved on every pause, so refreshList can restore it later.
        saveListPosition();
        
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        // Fields are filled only while showingTrackInfo is set; each optional section's heading,
        // rule and text are shown together when its text is non-empty and hidden together
        // otherwise.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && (trackInfoView != null)) {
                // Fill the fields from the current values.
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        // A missing title still shows a placeholder instead of hiding the row.
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted to the scroll view's queue, so it runs after
                            // this preparation finishes; trackInfoScrollY, saved in
                            // onSaveInstanceState and restored in onCreate, is held by this
                            // activity.
                            scrollView.post(new ScrollToPositionTask83639(this, scrollView));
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
        } else if (id == DIALOG_TRACK_INFO_LOADING) {
    		// Start getting info for the item chosen for the Track Info dialog.
        	AudioItem currentItem = trackInfoItem;
        	
        	if (currentItem != null) {
            
        		// A live stream is fetched again only when its URI differs from lastHtml; an
        		// unchanged one completes at once with empty metadata through postTrackInfoUpdate.
        		if (currentItem.getType().isLiveStream()) {
        			// Stream: only fetch again if the page differs from the last one processed.
        			if (differsFromLastHtml(currentItem.getUri())) {
        				
        				trackInfoItem = currentItem;
                		
        				AudioLoadListener83639 listener = new AudioLoadListener83639(this, currentItem);
                		
                		MetadataFetchTask streamInfoTask  = new MetadataFetchTask(listener);
                		
                		// The task is kept in infoTask so onDestroy can cancel it.
                		infoTask = streamInfoTask;
                		
                		streamInfoTask.execute(currentItem.getUri());
        			} else {
        				postTrackInfoUpdate(currentItem, StreamMetadata.empty());
        			}
        		} else {
        			// Local file
        		    trackInfoItem = currentItem;

        			AudioInfoCallback83639 callback = new AudioInfoCallback83639(this, currentItem);
    		        // Asset items open the file under the playlist folder, for example folder F
    		        // and uri a.mp3 open F/a.mp3; a null or empty folder uses the uri alone.
    		        if (currentItem.isAsset()) {
    		        	// Asset file
                        AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                        infoTask = assetInfoTask;
                        try {
    		        		String path = currentItem.getUri();
    		        		String folder = playlist != null ? playlist.getFolder() : "Audio83639/playlist_513012_530702_83639";
    		        		String assetPath = ((folder != null) && !"".equals(folder)) ? folder + "/" + path : path;
                            AssetFileDescriptor assetFd = getAssets().openFd(assetPath);
                            assetInfoTask.execute(assetFd);
                        } catch (IOException e) {
                            // If the asset cannot be opened the task and item are dropped and
                            // AudioPlaybackStarter83639 is posted with the item alone.
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new AudioPlaybackStarter83639(this, currentItem));
                            }
                        }
    		        } else {
		        		// Remote file
                        StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                        // Remote files that are not live streams go to StreamInfoTask with their
                        // URI.
                        infoTask = streamInfoTask;
                        streamInfoTask.execute(currentItem.getUri());
    		        }
        		}
        	} else if (handler != null) {
                // Without a chosen item, TrackInfoErrorNotifier83639 is posted instead of starting
                // any task.
                handler.post(new TrackInfoErrorNotifier83639(this));
        	}
        }
    }
    
    /**
     * Checks the submenu item matching each stored mode every time the menu is shown; any
     * non-SEQUENTIAL playlist mode checks shuffle on, and any other repeat value checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
		// Check the current shuffle and repeat mode items.
        MenuItem pm = menu.findItem(R.id.shuffle_mode);
        if (pm != null) {
            SubMenu shuffleMenu = pm.getSubMenu();
            if (shuffleMenu != null) {
                MenuItem checkModeItem = shuffleMenu.findItem((getPlaylistMode() == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkModeItem != null) {
                    checkModeItem.setChecked(true);
                }
            }
        }
        
        MenuItem rm = menu.findItem(R.id.repeat_mode);
        if (rm != null) {
        	SubMenu repeatMenu = rm.getSubMenu();
        	if (repeatMenu != null) {
        		int checkModeID;
        		RepeatMode mode = getRepeatMode();
        		switch (mode) {
        		case OFF:
        			checkModeID = R.id.repeat_mode_off;
        			break;
        		case ONE_TRACK:
        			checkModeID = R.id.repeat_mode_single;
        			break;
        		case ALL_TRACKS:
        			checkModeID = R.id.repeat_mode_all;
        			break;
    			default:
    				checkModeID = R.id.repeat_mode_off;
    				break;
    			}
                MenuItem checkModeItem = repeatMenu.findItem(checkModeID);
                if (checkModeItem != null) {
                	checkModeItem.setChecked(true);
                }
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    
		// For expandable playlists, returning to the activity acts on the manager's last status:
		// EXPANDED expands again and SAVED reloads the saved file with the same maximum age that
		// onCreate uses.
		if (playlistExpandable) {
			LifecycleHelper.detachAll();
	        
	        PlaylistStatus status = Audio83639_PlaylistManager.readStatus(this);
	    	if (status == PlaylistStatus.EXPANDED) {
	        	expandPlaylist();
	    	} else if (status == PlaylistStatus.SAVED) {
	    		loadPlaylistService(86400000L);
	    	}
		}
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held until onResume, which applies it to the list and then clears it.
        savedListState=savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    	if (savedListState!=null)
    	{
    		this.getListView().onRestoreInstanceState(savedListState);
    		savedListState=null;
    	}
        LifecycleHelper.onActivityResumed(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        
        // The list's own state goes under listState for onRestoreInstanceState; the other keys
        // below are read back in onCreate.
        savedListState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", savedListState);
        
        // The item is stored only while a fetch is pending, so onCreate sees a null item
        // otherwise.
        if (trackInfoItem != null) {
        	savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastHtml);
        
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise no
        // TrackInfoScrollY is written and onCreate's read falls back to 0.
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
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }
    
    @Override 
    protected void onStart() {
        super.onStart();

		LifecycleHelper.onActivityStarted(this);

        ActivityHelper.applyTheme(getSupportActionBar(), themeStyle);
        
		streamMode = PodcastPreferences.getStreamType(Audio83639.this);
    	
		// bindRequested prevents a second bind while one from playTrack or an earlier start is
		// pending; onStop clears both flags after unbinding.
		if (!serviceBound && !bindRequested) {
        	bindRequested = true;
	        Intent serviceIntent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, Audio83639.this, AudioService.class);
	        serviceIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
	        bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
    	
        // Each receiver is registered only while its field is null, and onStop unregisters and
        // nulls it, so start and stop stay paired.
        if (audioServiceReceiver == null) {
        	// Register a listener to be notified when the AudioService's state changes.
    		IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
    		filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
    		filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
    		filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver = new Audio83639$AudioServiceReceiver(this);
    		if (audioServiceReceiver != null) {
    			registerReceiver(audioServiceReceiver, filter);
    		}
    	}
        
        if (ringtoneReceiver == null) {
        	// Register a listener to be notified when the SetRingtone service is done.
    		IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		ringtoneReceiver = new Audio83639$SetRingtoneReceiver(this);
    		if (ringtoneReceiver != null) {
    			registerReceiver(ringtoneReceiver, filter);
    		}
    	}

        if (playlistReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.Audio83639.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		filter.addAction("com.draralio.king.james.bible.free.Audio83639.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		filter.addAction("com.draralio.king.james.bible.free.Audio83639.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		filter.addAction("com.draralio.king.james.bible.free.Audio83639.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		filter.addAction("com.draralio.king.james.bible.free.Audio83639.PlaylistManager.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistReceiver = new Audio83639$PlaylistManagerReceiver(this);
    		if (playlistReceiver != null) {
        		registerReceiver(playlistReceiver, filter);
    		}
    	}
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Audio83639$AudioCacheServiceReceiver();
            // This receiver gets the activity through its player field, set before registration.
            audioCacheServiceReceiver.player = this;
            registerReceiver(audioCacheServiceReceiver, filter);
        }

        // The seek bar is refreshed last, after the bindings are requested; it stays disabled
        // until audioService is set.
        updateSeekBar();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on leaving unless the manager is already saving or
        // expanding it.
        if (playlistExpandable && !Audio83639_PlaylistManager.isSavingOrExpanding(this)) {
	    	// Save the playlist when the user leaves the activity.
	    	savePlaylist();
        }
        if (loadTask != null) {
        	loadTask.cancel(true);
        	loadTask = null;
        }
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
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        // titleView and seekBar are dropped so the next updateSeekBar and setTrackTitle look them
        // up again.
        titleView = null;
        seekBar = null;
        
        hideRefreshProgress();
        
    	LifecycleHelper.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
