/*
 * Shows a list of audio tracks with a control bar (play, pause, previous, next, shuffle, repeat
 * and a seek bar), and drives playback by sending intents to a bound AudioService, while an
 * AudioCacheService downloads, cancels or deletes local copies of tracks. The playlist is either
 * built at once from resource arrays or, when it is expandable, loaded, expanded and saved in the
 * background by Audio83625_PlaylistManager, whose results come back as broadcasts to receivers
 * registered here. onStart binds both services and registers the receivers, and onStop saves the
 * playlist, unbinds and unregisters, so the service fields can be null whenever the activity is
 * not started and must be checked before use. Shuffle and repeat choices persist in a named
 * SharedPreferences file, the list scroll position persists in the activity's own preferences, and
 * the track-info dialog's text survives rotation through the saved instance state.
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
 * Acts as the single click listener for every button in the control bar; onClick tells them apart
 * by view id.
 */
public class Audio83625 extends SherlockListActivity implements View.OnClickListener {

    /**
     * When set, the next populateList call that has both a playlist and a bound service may start
     * track 0, and then clears the flag so this happens at most once per request.
     */
    boolean needsListRestore;
    /**
     * Holds the ListView's own saved state between onRestoreInstanceState and onResume, where it
     * is applied once and then cleared.
     */
    private Parcelable listState;

    /**
     * Shared by all instances; onCreate asks it whether the action bar should show the Up
     * affordance.
     */
    private static HomeAsUpPolicy sThemeHelper = new HomeAsUpPolicy();

    /**
     * Copied into the five per-instance feature flags below when an instance is constructed, so
     * changing it later does not affect activities that already exist.
     */
    private static boolean sEnabled = true;
    /**
     * These flags decide which context menu entries are added and acted on, and whether the share
     * action provider is set up or the share item removed.
     */
    private boolean ringtoneEnabled    = sEnabled;
    private boolean notificationEnabled = sEnabled;
    private boolean alarmEnabled       = sEnabled;
    private boolean shareEnabled       = sEnabled;
    private boolean shareMenuEnabled       = sEnabled;

    // Keys for SharedPreferences
    private static final String PREFS_NAME = "com.draralio.king.james.bible.free.AudioActivity";
    /**
     * Both modes are stored as the enum's name() and read back with valueOf, so renaming an enum
     * constant would make a previously saved value fail to parse.
     */
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

    /**
     * True when the resource arrays describe a playlist that the playlist manager must expand; it
     * picks between the background load path and building the playlist directly, and also makes
     * onStop save and onRestart reload.
     */
    private boolean playlistExpandable;
    boolean progressVisible = false;
    private boolean retainingConfig;

    /**
     * Stays null until onCreateOptionsMenu finds the refresh item, so spinner requests made before
     * the menu exists are parked in refreshSpinning instead.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshSpinning;
    /**
     * Controls whether the refresh item is kept in the options menu; it is saved in the instance
     * state so a rotation keeps the same menu.
     */
    private boolean needRefreshAction;
    /**
     * Last text passed to setTrackTitle; saved in the instance state and shown again in onCreate
     * after a rotation.
     */
    String statusText;

    /**
     * Only cleared, by clearServiceRefs, in the code here.
     */
    PlaylistLoader playlistResult;
    private AudioPlaylistCleanupTask metadataTask;
    /**
     * Created on the thread that constructs the activity, so runnables posted through it, such as
     * the one from postTrackInfo, run on the UI thread.
     */
    private final Handler uiHandler = new Handler();

    /**
     * The activity's own playlist, which can be a different object from the service's;
     * isPlayingHere compares the two to decide whether controls go to the service or only move the
     * local selection.
     */
    Playlist playlist;
    /**
     * Starts at -1 and is replaced in onCreate by ActivityHelper.getThemeIndex; it is then passed
     * to the theme and action bar helpers and to getAppTitle.
     */
    int trackIndex = -1;
    private TextView totalTimeView;
    private TextView trackTitleView;

    private View trackInfoView;

    // Values we need to restore the track-info dialog after rotating
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * A live-stream URI equal to this value skips the metadata fetch and the dialog shows empty
     * metadata instead; volatile so a write made on another thread is seen here.
     */
    volatile String lastBadHtml;
    /**
     * The fetch task now running for the track-info dialog, if any; onDestroy cancels it and
     * postTrackInfo clears it when results arrive.
     */
    TrackInfoTask pendingTask;
    /**
     * The item whose info is being fetched; saved in the instance state under GettingTrackInfo so
     * that after a rotation onCreate can tell a fetch was in progress.
     */
    AudioItem pendingItem;

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * The same file name goes to the playlist manager for load, expand and save, so all three act
     * on one saved playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audio83625_playlist.json";

    // Horizontal offset of list items 
    private int listOffset;

    // References to elements in the UI
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView albumArtView;
    SeekBar seekBar;

    /**
     * Re-read from the preferences in each onStart.
     */
    private StreamType playerType = StreamType.STREAM;  // Assume streaming unless preference is set

    // Variables for AudioService control
    private Toast toast = null;
    /**
     * onStart binds the cache service only while this is false, and onStop unbinds only while it
     * is true and then clears it.
     */
    boolean serviceReady;
    AudioService audioService;
    AudioCacheService cacheService;
    /**
     * Cleared in onStop after unbinding, so the next onStart binds again.
     */
    boolean serviceBound = false; // Was the service bound successfully?
    /**
     * Set as soon as bindService is called, before any connection callback, so onStart and
     * playTrack do not request a second bind while one is pending.
     */
    private boolean bindRequested = false;
    private Audio83625$AudioServiceReceiver audioReceiver;
    private Audio83625$SetRingtoneReceiver ringtoneReceiver;
    private Audio83625$PlaylistManagerReceiver playlistReceiver;

    TextView currentTimeView;
    /**
     * Read from the default display at the end of onCreate.
     */
    private int rotation = -1;  // No value

    /**
     * Both connections and the runnables below are given this activity, so they can update its
     * fields and views when the services connect or a timer fires.
     */
    private ServiceConnection playerConnection = new AudioServiceConnection7(this);
    private ServiceConnection cacheConnection = new AudioCacheServiceConnection2(this);
    private Audio83625$AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * Drives clearBlink and blink; its runnable is built with this activity.
     */
    ProgressTicker blinker = new ProgressTicker(new AudioBlinkRunnable(this));
    /**
     * Posted on the seek bar with a one second delay by updateSeekBar while the service is
     * playing.
     */
    Runnable progressTick = new AudioProgressRunnable(this);

    /**
     * Builds the "title (album, artist, year) uri" text for one item and wraps it in the
     * listening_to string; a null item gives that string with an empty track.
     */
    private String describeItem(AudioItem audioItem) {
    	String track;
    	if (audioItem != null) {
    		track = audioItem.getTitle();
    		// A missing or empty title skips all metadata and uses the item's URI as the label
    		// instead.
    		boolean hasTrack = (track != null && track.length() > 0);
    		if (hasTrack) {
    			String albumTmp = audioItem.getAlbum();
    			String artistTmp = audioItem.getArtist();
    			String yearTmp = audioItem.getYear();
    			
    			boolean hasAlbum = (albumTmp != null && albumTmp.length() > 0);
    			boolean hasArtist = (artistTmp != null && artistTmp.length() > 0);
    			boolean hasYear = (yearTmp != null && yearTmp.length() > 0);
    			
    			// The parenthesis is added only if at least one part is present, and parts join
    			// with ", ". For example title "Track", no album, artist "A", year "2001" gives
    			// "Track (A, 2001)"; with only a year it gives "Track (2001)".
    			if (hasAlbum || hasArtist || hasYear) {
    				track += " (";
	    			if (hasAlbum) {
	    				track += albumTmp;
	    				if (hasArtist) {
	    					track += ", " + artistTmp;	    					
	    				}
	    				if (hasYear) {
	    					track += ", " + yearTmp;	    					
	    				}
	    			}
	    			else {
	    				if (hasArtist) {
	    					track += artistTmp;	    					
		    				if (hasYear) {
		    					track += ", " + yearTmp;	    					
		    				}
	    				}
	    				else if (hasYear) {
	    					track += yearTmp;	    					
	    				}
	    			}
    				track += ")";
    			}

                // Only items whose URI is public get it appended, separated by a space when the
                // text so far is not empty.
                if (audioItem.hasPublicUri()) {
                	if (track.length() > 0) {
                		track += " ";
                	}
                	track += audioItem.getUri();
                }
    		}
    		else {
    			// Fall back on the item's location as the track label
    			track = audioItem.getUri();
    			// A null or empty URI leaves the label empty, so the result is the listening_to
    			// string around an empty track.
    			if (track == null || track.length() <= 0) {
    				track = "";
    			}
    			else {
    				track = audioItem.getUri();    				
    			}
    		}
   		}
    	else {
    		track = "";
    	}
    	
        // The built track text is the format argument of the listening_to resource string.
        String result = getString(R.string.listening_to, track);

        return result;
    }

    /**
     * Checks, in this order, that external storage is mounted, a playlist exists, the index is
     * valid, the item is not a live stream, and the device has a phone radio if a ringtone is
     * wanted; each failure shows a long toast, and success hands the item, folder and type to
     * SetRingtoneService.
     */
    private void setRingtone(int which, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	        if (playlist != null) {
		        boolean gotItem = playlist.isValidIndex(which);
		        AudioItem selectedItem = (gotItem ? playlist.getItem(which) : null);
		        if (selectedItem != null) {
		        	// Live streams are refused for every sound type; the toast names the requested
		        	// type through ringtoneTypeName.
		        	if (selectedItem.getType().isLiveStream()) {
		        		Toast.makeText(Audio83625.this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();		        		
		        	}
		        	else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
			            Intent svcIntent = new Intent(Audio83625.this, SetRingtoneService.class);
			            svcIntent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", selectedItem);
			            svcIntent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			            svcIntent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		
			            // The outcome arrives later as a RINGTONE_SET or ERROR broadcast to the
			            // ringtone receiver registered in onStart.
			            startService(svcIntent);		        		
		        	}
		        	else {
		        		Toast.makeText(Audio83625.this, com.draralio.king.james.bible.free.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		        	}
		        }
		        else {
		            Toast.makeText(Audio83625.this, com.draralio.king.james.bible.free.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();		        	
		        }
	        }
	        else {
	            Toast.makeText(Audio83625.this, com.draralio.king.james.bible.free.R.string.error_no_playlist, Toast.LENGTH_LONG).show();	        	
	        }       	
        }
        else {
            Toast.makeText(Audio83625.this, getString(com.draralio.king.james.bible.free.R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();	        	
        }
    }

    // Ask the playlist manager service to load the saved playlist
    private void loadPlaylist(long maxAge) {
        // The playlist manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
        // handled by the playlist receiver registered in onStart.
        Intent svcIntent = new Intent("com.draralio.king.james.bible.free.Audio83625.PlaylistManager.action.LOAD", null, Audio83625.this, Audio83625_PlaylistManager.class);

        // Indicate where the playlist is saved
        svcIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

        // Age limit in milliseconds for the saved playlist; onCreate and onRestart pass 86400000
        // (24 hours), and onCreate passes 0 while track info is being restored.
        svcIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(svcIntent);		        		
    }

    /**
     * Installs the adapter on the first call and only swaps the playlist in later calls, then
     * restores the saved scroll position; a null list view makes it do nothing.
     */
    void populateList(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                // Set up the audio list
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83625));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                	adapter.setPlaylist(playlist);
                }
            }
            
            // Reads the position savePosition wrote to the activity's preferences; with nothing
            // saved both default to 0, the top of the list.
            SharedPreferences state = getPreferences(MODE_PRIVATE);
            if (state != null) {
                int index = state.getInt("listIndex", 0);
                int offset = state.getInt("listTop", 0);
                // setSelectionFromTop puts row index at offset pixels from the top, so a saved
                // pair of 12 and -30 shows row 12 scrolled up by 30 pixels.
                getListView().setSelectionFromTop(index, offset);
            }

            if (needsListRestore && playlist != null && audioService != null) {
                // Start from the first track if the service is idle or busy with another list
                boolean playingHere = playlist.isSamePlaylist(audioService.getPlaylist());
                // Track 0 starts only if the service is stopped, or paused on a different
                // playlist; a service paused on this same playlist is left alone so resuming keeps
                // its place.
                if (audioService.isStopped()
                    || (audioService.isPaused() && !playingHere)) {
                    playTrack(0);
                }
                needsListRestore = false;
            }
        }                	    	
    }

    // Fill the track-info dialog's values from the item and its stream metadata
    void setTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
        // Both null and the shared empty instance mean no stream metadata, so only the item's own
        // title and description are used.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineBreak = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // The stream's current song title goes under the item title after a blank line,
                // built from the platform line separator.
                trackInfoTitle = audioItem.getTitle() + lineBreak + lineBreak + metadata.getSongTitle();
            }
            else {
                trackInfoTitle = audioItem.getTitle();
            }
            // A non-zero status reads as online; the text then lists current and unique listeners,
            // peak, maximum and bitrate, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                    .append(lineBreak)
                    .append(getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineBreak)
                    .append(getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners())).append(lineBreak)
                    .append(getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners())).append(lineBreak)
                    .append(getString(R.string.metadata_bitrate,
                    metadata.getBitrate())).toString();
        }
        else {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so onPrepareDialog hides those rows in
        // the dialog.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }
    
    /**
     * Called when a fetch has finished: clearing the pending task and item first means
     * onSaveInstanceState no longer saves GettingTrackInfo, so a later rotation does not restart a
     * fetch that has already completed.
     */
    void postTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
    	pendingTask = null;
    	pendingItem = null;
    	if (uiHandler != null) {
    		// The runnable is posted rather than run directly so the dialog is shown on the UI
    		// thread.
    		uiHandler.post(new AudioShowTrackRunnable(this, audioItem, metadata));
    	}
    }
    
    private void updateShuffleIndicator(PlaylistMode playlistMode) {
        // Show the shuffle state in the button row
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
        	// Any mode other than SHUFFLE, including values added to the enum later, shows the
        	// shuffle-off image.
        	switch(playlistMode) {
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
     * Applies the mode to the activity's and the service's playlists, updates the indicator,
     * stores the mode, and shows the message only when one is given.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        // Tell both the activity's Playlist and the service's Playlist
        // what the user's choice of playlist mode is.
        if (playlist != null) {
        	playlist.setPlaylistMode(playlistMode);
        	// Choosing shuffle reorders the activity's playlist right away; switching back to
        	// sequential only sets the mode.
        	if (playlistMode == PlaylistMode.SHUFFLE) {
        		playlist.shuffle();
        	}
        }
        Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        	if (playlistMode == PlaylistMode.SHUFFLE) {
        		// The service's playlist is shuffled separately only when it does not hold the
        		// same tracks as the activity's playlist, so a shared track list is not shuffled a
        		// second time.
        		boolean useSamePlaylist = (playlist != null ? servicePlaylist.hasSameTracks(playlist) : false);
        		if (!useSamePlaylist) {
        			servicePlaylist.shuffle();        			
        		}
        	}
        }
       
        updateShuffleIndicator(playlistMode); 

		// The named preferences file is the one getPlaylistMode reads, and commit writes
		// synchronously, so the very next read sees the new value.
		SharedPreferences state = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (state != null) {
			SharedPreferences.Editor stateEditor = state.edit();
		    if (stateEditor != null) {
		    	stateEditor.putString(PLAYLIST_MODE_KEY, playlistMode.name());
		    	stateEditor.commit();
		    }
        }
        // Options menu choices pass null and show no toast; the shuffle button passes the on or
        // off message.
        if (message != null && message.length() > 0) {
    		showToast(message);
        }
    }

    private void updateRepeatIndicator(RepeatMode repeatMode) {
        // Show the repeat state in the button row
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
        	// Each of the three modes has its own image; any other value falls back to the
        	// repeat-off image.
        	switch(repeatMode) {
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
     * Unlike the playlist mode, the repeat mode is sent to the service itself rather than to the
     * service's playlist, then saved under REPEAT_MODE_KEY for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // Tell the service and the activity's Playlist what the user's
        // choice of repeat mode is, then save it in the preferences.
        if (audioService != null) {
        	audioService.setRepeatMode(repeatMode);        	
        }
        if (playlist != null) {
        	playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode); 

		SharedPreferences state = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (state != null) {
			SharedPreferences.Editor stateEditor = state.edit();
		    if (stateEditor != null) {
		    	stateEditor.putString(REPEAT_MODE_KEY, repeatMode.name());
		    	stateEditor.commit();
		    }
        }

        if (message != null && message.length() > 0) {
    		showToast(message);
        }
    }

    /**
     * Exactly one of play and pause is visible; pause shows only when isChanging is true and the
     * service is playing this activity's playlist, otherwise play shows.
     */
    void updatePlayPauseButtons(boolean isChanging) {
    	// Set up the play button to start playing when clicked
        boolean playingHere = (isChanging && isPlayingHere());
        // Button references are looked up lazily, so this also works before onCreate's own lookups
        // have run.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
        	if (playingHere) {
        		playButton.setVisibility(View.GONE);
        	}
        	else {
        		playButton.setVisibility(View.VISIBLE);
        	}
        }
        
    	// Set up the pause button to pause a selected track when clicked
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	if (playingHere) {
        		pauseButton.setVisibility(View.VISIBLE);
        	}
        	else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }        	
    }

    // True if the given location has a cached copy on storage
    boolean isCached(String uri) {
        // Short-circuit order matters: with no cache service or an empty URI, getFilePath is never
        // called and the answer is false; otherwise it is true only if the cached file exists
        // right now.
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
    }
    
    /**
     * A null URI counts as not new, so a live stream with no URI gets empty metadata instead of a
     * fetch.
     */
    boolean isNewHtml(String stringWithHtml) {
    	return (stringWithHtml != null && !stringWithHtml.equals(lastBadHtml));
    }

    /**
     * Marks the track current in the activity's playlist, hands that playlist to the service and
     * sends a play intent carrying the index; with no service bound, only the playlist index
     * changes.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        // The item is read through the list adapter, so populateList must have installed the
        // adapter before this is called.
        AudioItem audioItem = ((AudioItem) getListAdapter().getItem(trackIndex));

        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.preparePlaylist();
            // Auto-resume is switched off because the user picked this track explicitly.
            audioService.setAutoResume(false);

            Intent svcIntent = new Intent(audioService.getPlayAction(), null, Audio83625.this, audioService.getClass());
    		// Pass the index of the item in the list that was clicked
            svcIntent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", trackIndex);
            startService(svcIntent);

            // Dropping the view reference makes updateSeekBar look the view up again and refill it
            // with the service's now-playing text.
            trackTitleView = null;  // We must be playing something else, so reset the saved reference

   		    // If the service is not bound yet, the same intent is used to bind it, and the seek
   		    // bar is refreshed later once the connection is made; otherwise it is refreshed now.
   		    if (!serviceBound) {
    		    bindRequested = true;
    		    bindService(svcIntent, playerConnection, BIND_AUTO_CREATE);
    		}
    		else {
    	        updateSeekBar();    			
    		}
        }

    }

    // Give the service the activity's playlist, keeping the service's current track
    void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.sync();
                // An identical playlist needs no index change; only the player state is copied
                // below.
                if (!servicePlaylist.isIdenticalTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept when it still points at the service's current
                    // item; otherwise the item is searched for by identity, then by URI. For
                    // example, if the current item moved from index 3 to 5, indexOf returns 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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
                    // An index of -1 is not valid, so when the item cannot be found newPlaylist
                    // keeps its own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.preparePlaylist();
        }
    }

    /**
     * Null or empty text is ignored and shows nothing.
     */
    private void showToast(String text) {
    	if (text != null && text.length() > 0) {
    		if (toast == null) {
	    		int toastDuration = Toast.LENGTH_SHORT;
    			toast = Toast.makeText(this, "", toastDuration);
    		}
    		if (toast != null) {
    			toast.setText(text);
    			toast.show();
    		}
    	}
    }
    
    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException, so callers must pass only these constants.
     */
    private String ringtoneTypeName(int ringtoneType) {
    	String resultName;
    	switch (ringtoneType) {
	    	case RingtoneManager.TYPE_RINGTONE :
	            resultName = getString(com.draralio.king.james.bible.free.R.string.ringtone);
	    		break;
	    	case RingtoneManager.TYPE_NOTIFICATION :
	            resultName = getString(com.draralio.king.james.bible.free.R.string.notification_sound);
	    		break;
	    	case RingtoneManager.TYPE_ALARM :
	            resultName = getString(com.draralio.king.james.bible.free.R.string.alarm_sound);
	    		break;
	        default :
	            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
    	return resultName;
    }
    
    /**
     * The view is looked up once and cached; onStop does not clear this reference.
     */
    private void setTotalTime(String mediaLength) {
        if (totalTimeView == null) {
        	totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
        	totalTimeView.setText(mediaLength);
        }
    }

    /**
     * Looked up lazily because the receivers and runnables can call this before or after
     * onCreate's own lookups.
     */
    final void setCurrentTime(String currentPosition) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentPosition);
        }
    }

    /**
     * Builds a playlist shell from the folder and the stored modes, makes it the manager's current
     * playlist, and asks the manager to expand it from the four resource arrays and save the
     * result; the refresh spinner runs until a PLAYLIST_EXPANDED or ERROR broadcast arrives.
     */
    final void expandPlaylist() {
        Intent svcIntent = new Intent("com.draralio.king.james.bible.free.Audio83625.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio83625_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist expandedPlaylist = expander
        	.setFolder("Audio83625/playlist_513012_530702_83625")
        	.setSource(PlaylistSource.AUTOMATIC)
        	.setPlaylistMode(getPlaylistMode())
        	.setRepeatMode(getRepeatMode())
        	.setActivityClassName(getClass().getName())
        	.build();
        if (expandedPlaylist != null) {
            // The playlist goes to the manager through this static setter rather than the intent,
            // so it must be set before startService is called.
            Audio83625_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

            svcIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83625_track_files);
            svcIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83625_track_titles);
            svcIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83625_track_descriptions);
            svcIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83625_track_types);
            // Indicate where to save the playlist
            svcIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            // Tell the playlist manager that we want it to save the playlist
            // after expanding it
            svcIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(svcIntent);

            showRefreshProgress();        	
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();		        		
            populateList(getListView());
        }
    }

    /**
     * The text is also kept in statusText so it can be saved and restored across rotation.
     */
    final void setTrackTitle(String currentTrackTitle) {
    	statusText = currentTrackTitle;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(currentTrackTitle);
        }
    }

    // The most recently chosen repeat mode is kept in the activity's
    // persistent storage.
    final RepeatMode getRepeatMode() {
        // A missing key reads as OFF; a stored name that is not a RepeatMode constant makes
        // valueOf throw IllegalArgumentException.
        RepeatMode result = null;

		SharedPreferences state = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (state != null) {
			result = RepeatMode.valueOf(state.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
        }
        if (result == null) {
        	if (playlist != null) {
        		result = playlist.getRepeatMode();
        	}
        	else if (audioService != null) {
        		result = audioService.getRepeatMode();
        	}
        	else {
        		result = RepeatMode.OFF;
        	}
        }

        return result;
	}

    // The most recently chosen playlist mode is kept in the activity's
    // persistent storage.
    final PlaylistMode getPlaylistMode() {
    	// A missing key reads as SEQUENTIAL; a stored name that is not a PlaylistMode constant
    	// makes valueOf throw IllegalArgumentException.
    	PlaylistMode result = null;

		SharedPreferences state = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	if (state != null) {
        	result = PlaylistMode.valueOf(state.getString(PLAYLIST_MODE_KEY, PlaylistMode.SEQUENTIAL.name()));
    	}
    	if (result == null) {
    		if (playlist != null) {
    			result = playlist.getPlaylistMode();
    		}
    		else if (audioService != null) {
        		result = audioService.getPlaylistMode();
    		}
    		else {
        		result = PlaylistMode.SEQUENTIAL;
    		}
    	}

        return result;
	}

	/**
	 * The playlist is passed through the manager's static setter before the SAVE intent is sent,
	 * because the intent itself carries only the file name.
	 */
	final void savePlaylist() {
        Intent svcIntent = new Intent("com.draralio.king.james.bible.free.Audio83625.PlaylistManager.action.SAVE", null, this, Audio83625_PlaylistManager.class);
        // Indicate where to save the playlist
        svcIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio83625_PlaylistManager.setCurrentPlaylist(playlist);
        startService(svcIntent);
	}
    
    /**
     * Saves the first visible row and its pixel offset, plus the player state and current track,
     * to the activity's preferences; populateList reads listIndex and listTop back.
     */
    private void savePosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View itemView = getListView().getChildAt(0);
        // With no child views, the offset is 0; a row scrolled partly off the top has a negative
        // top, such as -30.
        int listOffset = (itemView == null ? 0 : itemView.getTop());
		SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null) {
			SharedPreferences.Editor stateEditor = state.edit();
		    if (stateEditor != null) {
            	stateEditor.putInt("listIndex", listIndex);
            	stateEditor.putInt("listTop", listOffset);
                // With no playlist, only the scroll position is written and any earlier
                // playerState and currentTrack values are left as they were.
                if (playlist != null) {
                	stateEditor.putString("playerState", playlist.getPlayerState().name());
                	stateEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
            	stateEditor.commit();
		    }
		}
    }

    /**
     * True only when a service is bound and its playlist is the same playlist as the activity's,
     * which decides whether previous and next go to the service.
     */
    final boolean isPlayingHere() {
    	return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    // Stop blinking and leave the current time visible
    void clearBlink() {
        // Does nothing unless both the blinker and the time view exist.
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // Returns TRUE unless the device reports that it has no phone radio.
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);    	
        // A missing TelephonyManager also counts as having telephony; only an explicit
        // PHONE_TYPE_NONE returns false.
        return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Builds a plain-text share intent from the first text available: the service's now-playing
     * text and public URI, then the playlist's current item, and finally the app title.
     */
    private Intent buildShareIntent() {
    	String currentTitle = "";
    	
    	if (audioService != null && audioService.hasCurrentTrack()) {
    		String serviceTitle = audioService.getNowPlayingText();
    		// The no_track placeholder text is not shared as a title.
    		if (serviceTitle != null && serviceTitle.length() > 0
    			&& !serviceTitle.equals(getString(R.string.no_track))) {
    		    currentTitle = getString(R.string.listening_to, serviceTitle);
    		}
    		AudioItem audioItem = audioService.getCurrentItem();
    		if (audioItem != null && audioItem.hasPublicUri()) {
            	if (currentTitle.length() > 0) {
            		currentTitle += " ";
            	}
    			currentTitle += audioItem.getUri();
    		}
    	}
    	else if (playlist != null && playlist.getCurrentIndex() != -1) {
    		// Use the playlist's current item
			AudioItem selectedItem = playlist.getCurrentItem();
			currentTitle = describeItem(selectedItem);
    	}

    	// Whenever nothing more specific was found, the text falls back to the listening_to string
    	// around the app title.
    	if (currentTitle.length() == 0) {
            currentTitle = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, trackIndex));    		
    	}

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, currentTitle);

        return intent;
    }

    /**
     * With the menu item present, the spinner layout goes in at once and the pending flag is
     * cleared; without it, the request is kept in refreshSpinning for onCreateOptionsMenu to
     * apply.
     */
    private void showRefreshProgress() {
    	if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        	refreshSpinning = false;
    	}
    	else {
    		refreshSpinning = true;
    	}
    }

    /**
     * Puts the bar at the start and the current time at "0:00".
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }
    
    /**
     * Also clears any spinner request that was still waiting for the menu.
     */
    final void hideRefreshProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}
    	refreshSpinning = false;
    }

    /**
     * Syncs the seek bar, current and total time, title and play/pause buttons with the service;
     * the bar is looked up again each time because onStop clears the reference.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        // Disable the seek bar unless the service is playing this playlist
        if (seekBar != null) {
	        // The bar is disabled unless the service is playing this activity's playlist, so
	        // dragging it cannot seek in another playlist's track.
	        if (audioService == null || !isPlayingHere()) {
			    seekBar.setEnabled(false);
	        }
	        else{
			    seekBar.setEnabled(true);
			    if (audioService.hasCurrentTrack()) {
			        seekBar.setMax(audioService.getDuration());
			        if (trackTitleView == null) {
			        	setTrackTitle(audioService.getNowPlayingText());
			        }
			        int currPos = audioService.getCurrentPosition();
		            // A position of -1 means unknown and shows 0:00 on an empty bar; the same rule
		            // applies to the duration below.
		            if (currPos != -1) {
			            seekBar.setProgress(currPos);
			            setCurrentTime(TimeFormat.format(currPos));
			        }
		            else {
			            seekBar.setProgress(0);
					    setCurrentTime("0:00");		            	
		            }
	
			        currPos = audioService.getDuration();
        			if (currPos != -1) {
             			setTotalTime(TimeFormat.format(currPos));
			        }
        			else {
             			setTotalTime("0:00");        				
        			}
	
			        // The progress tick is posted only while playing, one second later.
			        if (audioService.isPlaying()) {
			            seekBar.postDelayed(progressTick, 1000);
			        }
			    }
			    else {
			        seekBar.setProgress(0);
			    }
	
			    // Advance or rewind the track within the file
				seekBar.setOnSeekBarChangeListener(new AudioSeekBarListener(this));
	
				// Passing isPlaying as isChanging shows pause only while the service actually
				// plays.
				updatePlayPauseButtons(audioService.isPlaying());
	        }
	    }
    }

    /**
     * Does nothing when there is no blinker; clearBlink stops it and makes the time visible again.
     */
    void blink() {
        if (blinker != null) {
            blinker.start();
        }
    }

    // Small steps that the receivers, connections and info helpers call.
    static String formatTime(int time) {
        return TimeFormat.format(time);
    }

    /**
     * Returns the constant true without reading any state.
     */
    static boolean refreshPlaybackState() {
        return true;
    }

    /**
     * Returns the constant false without reading any state.
     */
    static boolean updateNotification() {
        return false;
    }

    /**
     * Clears needsListRestore so the next populateList does not start track 0.
     */
    static void restoreScroll(Audio83625 audio) {
        audio.needsListRestore = false;
    }

    /**
     * Drops the activity's reference to playlistResult.
     */
    static void clearServiceRefs(Audio83625 audio) {
        audio.playlistResult = null;
    }

    /**
     * Resets the saved dialog scroll so the next track info opens at the top.
     */
    void clearTrackInfo() {
        trackInfoScrollY = 0;
    }

    /**
     * Clears the item awaiting track info, so it is no longer saved across rotation.
     */
    static void resetTrackInfo(Audio83625 audio) {
        audio.pendingItem = null;
    }

    /**
     * Drops the reference to the pending fetch task without cancelling it.
     */
    static void stopProgress(Audio83625 audio) {
        audio.pendingTask = null;
    }

    /**
     * Refreshes both indicators from the stored modes rather than from either playlist.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onBackPressed() {
        // Runs the helper's check before the framework finishes the activity.
        LifecycleHelper.checkActivity(this);

		super.onBackPressed();
	}

    /**
     * Handles the control bar; a null view is ignored, and each button acts only when the state it
     * needs is present.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play resumes at the playlist's current index, or 0 with no playlist, after
                    // handing the service the activity's playlist.
                    audioService.setPlaylist(playlist);
                    audioService.preparePlaylist();
                    Intent svcIntent = new Intent(audioService.getPlayAction(), null, Audio83625.this, audioService.getClass());
                    svcIntent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    svcIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                    startService(svcIntent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, Audio83625.this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Audio83625.this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // Previous and next go to the service only when it plays this playlist; otherwise
                // they just move the activity's current index and redraw the rows to show the new
                // selection.
                if (isPlayingHere()) {
                    startService(new Intent(audioService.getPreviousAction(), null, Audio83625.this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(Audio83625.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingHere()) {
                    startService(new Intent(audioService.getNextAction(), null, Audio83625.this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(Audio83625.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so a press turns shuffle off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Each press moves round OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting the
                // new mode.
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
     * The group id picks the action and the item id is the list position set in
     * onCreateContextMenu; a handled group returns true even when its feature flag blocked the
     * action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int which = item.getItemId();

        // An item id of -1 carries no list position, so it goes straight to the superclass.
        if (which != -1) {
    		// Adds listOffset to get the playlist index; with an offset of 0, row 4 is playlist
    		// item 4.
    		which = listOffset + which;
            Intent intent = null;
            switch (item.getGroupId()) {
	            case Menu.FIRST + 0 :  // Ringtone
	                if (ringtoneEnabled) {
			    		setRingtone(which, RingtoneManager.TYPE_RINGTONE);
	                }
	            	break;
	            case Menu.FIRST + 1 :  // Notification sound
			        if (notificationEnabled) {
			    		setRingtone(which, RingtoneManager.TYPE_NOTIFICATION);
	                }
	            	break;
	            case Menu.FIRST + 2 :  // Alarm sound
			        if (alarmEnabled) {
			    		setRingtone(which, RingtoneManager.TYPE_ALARM);
	                }
	            	break;
	            case Menu.FIRST + 3 :  // Share
			        if (shareEnabled) {
			    		if (playlist != null) {
	                		AudioItem selectedItem = playlist.getItem(which);
	                		if (selectedItem != null) {				    	
                    			String currentTitle = describeItem(selectedItem);
         	            		// An empty description falls back to the app title, the same
         	            		// fallback buildShareIntent uses.
         	            		if (currentTitle.length() == 0) {
			                        currentTitle = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, trackIndex));    		
		                		}
		                		intent = new Intent(Intent.ACTION_SEND);
		                		intent.setType("text/plain");
		                		intent.putExtra(Intent.EXTRA_TEXT, currentTitle);
	                		}
	                		else {
	                			Toast.makeText(Audio83625.this, com.draralio.king.james.bible.free.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();		        						        	
	                		}
			    		}
			    		else {
			    			Toast.makeText(Audio83625.this, com.draralio.king.james.bible.free.R.string.error_no_playlist, Toast.LENGTH_LONG).show();		        	
			    		}		        	
	                }
	                // The chooser is started only when an intent was built; error paths have
	                // already shown a toast.
	                if (intent != null) startActivity(intent);
	            	break;
	            case Menu.FIRST + 5 :  // Track info
	                if (playlist != null) {
		        		AudioItem selectedItem = playlist.getItem(which);
		        		if (selectedItem != null) {
		        			selectedItem.getType().isLiveStream();
		        			// pendingItem must be set before showDialog, because onPrepareDialog
		        			// reads it to start the fetch.
		        			pendingItem = selectedItem;
		        			showDialog(DIALOG_GETTING_TRACK_INFO);
		        		}
	                }
	            	break;
	            // Only cacheable items that are not live streams are downloaded; without a bound
	            // cache service, the request goes as a DOWNLOAD intent with AUTOPLAY true instead.
	            case Menu.FIRST + 10 :  // Download a copy and play it
	            	if (playlist != null) {
	            		AudioItem selectedItem = playlist.getItem(which);
		        		if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
			            	if (cacheService != null) {
			            		// The last argument matches the AUTOPLAY extra of the intent path:
			            		// true here, false for the download-only entry below.
			            		cacheService.queueDownload(selectedItem.getUri(), false, true);
			            	}
			            	else {
				                Intent cacheServiceIntent = new Intent(
				                    "com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD"
						            , null
						            , getApplicationContext()
						            , AudioCacheService.class);
		        		    	cacheServiceIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", selectedItem.getUri());		    	
		        		    	cacheServiceIntent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
		            			startService(cacheServiceIntent);
			            	}
		        		}
	            	}
	    	    	break;
	            case Menu.FIRST + 11 :  // Download a copy without playing it
	                if (playlist != null) {
	            		AudioItem selectedItem = playlist.getItem(which);
		        		if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
			            	if (cacheService != null) {
			            		cacheService.queueDownload(selectedItem.getUri(), false, false);
			            	}
			            	else {
				                Intent cacheServiceIntent = new Intent(
				                    "com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD"
						            , null
						            , getApplicationContext()
						            , AudioCacheService.class);
		        		    	cacheServiceIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", selectedItem.getUri());		    	
		        		    	cacheServiceIntent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
		            			startService(cacheServiceIntent);
			            	}
	    	    	    }
	                }
		            break;
	            case Menu.FIRST + 12 :  // Cancel the download
	                // Cancelling needs the bound cache service; without one, nothing is done.
	                if (playlist != null && cacheService != null) {
	            		AudioItem selectedItem = playlist.getItem(which);
		        		if (selectedItem != null) {
		                    cacheService.cancelDownload(selectedItem.getUri());
		        		}
		        	}
		            break;
	            case Menu.FIRST + 13 :  // Play
	            	playTrack(which);
	            	break;
	            case Menu.FIRST + 14 :  // Play
	            	playTrack(which);
	            	break;
	            case Menu.FIRST + 15 :  // Pause at list index
	            	// Pause and stop act only when the service is playing this playlist and the
	            	// chosen row is its current track.
	            	if (audioService != null && playlist != null) {
	                	boolean playingHere = playlist.isSamePlaylist(audioService.getPlaylist());
	                	if (playingHere && playlist.isCurrentIndex(which)) {
			            	audioService.preparePlaylist();
			            	audioService.setAutoResume(false);
			        		Intent toPause = new Intent(audioService.getPauseAction(), null, Audio83625.this, audioService.getClass());
				    		startService(toPause);      			    		
	                	}
	            	}
	            	break;
	            case Menu.FIRST + 16 :  // Stop at list index
	            	if (audioService != null && playlist != null) {
	                	boolean playingHere = playlist.isSamePlaylist(audioService.getPlaylist());
	                	if (playingHere && playlist.isCurrentIndex(which)) {	                		
			            	audioService.preparePlaylist();
			            	audioService.setAutoResume(false);
			            	Intent toStop = new Intent(audioService.getStopAction(), null, Audio83625.this, audioService.getClass());
				    		startService(toStop);
                		}
	            	}
	            	break;
	            // For the current track of this playlist, the service seeks to 0; in every case a
	            // bound cache service has the item's size reset to 0, and the rows are redrawn if
	            // anything changed.
	            case Menu.FIRST + 17 :  // Start over from the beginning of the track
	            	if (audioService != null && playlist != null) {
	                	boolean changed;
	                	boolean playingHere = playlist.isSamePlaylist(audioService.getPlaylist());
	                	if (playingHere && playlist.isCurrentIndex(which)) {
			            	audioService.preparePlaylist();
			            	audioService.setAutoResume(false);
			            	audioService.seekTo(0);
			            	if (cacheService != null) {
			            		cacheService.setSize(playlist.getItemUri(which), 0);
			            	}
			            	changed = true;
	                	}
	                	else if (cacheService != null) {
	                		cacheService.setSize(playlist.getItemUri(which), 0);
	                		changed = true;
	                	}
	                	else {
	                		changed = false;
	                	}
	                	if (changed) {
	                		BaseAdapter adapter = (BaseAdapter) getListAdapter();
	                		if (adapter != null) {
	                			adapter.notifyDataSetChanged();
	                		}
	                	}
	            	}
	            	break;
	            case Menu.FIRST + 18 :  // Delete the cached copy
	                if (playlist != null) {
	            		AudioItem selectedItem = playlist.getItem(which);
		        		if (selectedItem != null) {
		        			if (cacheService != null) {
		        				cacheService.deleteAudio(selectedItem.getUri());
		        			}
		        			else {
		                        Intent cacheServiceIntent = new Intent(
			                        "com.draralio.king.james.bible.free.AudioCache.action.DELETE"
				                    , null
				                    , getApplicationContext()
				                    , AudioCacheService.class);
			    		        cacheServiceIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", selectedItem.getUri());
		                        startService(cacheServiceIntent);
			        		}
		        		}
		        	}
	    	    	break;
	            default:
	                // Unknown groups return the superclass result directly, skipping the result
	                // assignment below.
	                return super.onContextItemSelected(item);
            }
            result = true;
        }
        else {
        	result = super.onContextItemSelected(item);
        }

        return result; 
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {

        // onCreate sets up the layout and controls, restores saved dialog and menu state, then
        // chooses how to get the playlist: load it, wait for an expansion already running, or
        // build it from resources.
        super.onCreate(savedInstanceState);
    	
    	setContentView(com.draralio.king.james.bible.free.R.layout.audio_list);

        // Put up the control panel
        ViewStub controlStub = (ViewStub) findViewById(com.draralio.king.james.bible.free.R.id.music_controls);
        if (controlStub != null) {
        	controlStub.setLayoutResource(R.layout.music_controls);
        	// With NO_ID, the inflated control view keeps the id given in its own layout.
        	controlStub.setInflatedId(View.NO_ID);
        	View controlView = controlStub.inflate();
        	if (controlView == null) {
        		controlStub.setVisibility(View.GONE);
        	}
        	else {
		        TextView labelView = (TextView) controlView.findViewById(R.id.track_title);
		        if (labelView != null) {
		            try {
		                // parseColor throws IllegalArgumentException for a bad string, and the
		                // catch keeps the layout's own text color in that case.
		                labelView.setTextColor(Color.parseColor("#bebebe"));
		            }
		            catch (IllegalArgumentException ex) {
		            	// Ignore the error and leave the color alone
		            }
		        }
        	}
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.draralio.king.james.bible.free.R.id.play);
        }
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.draralio.king.james.bible.free.R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
        
        ImageButton prevButton = (ImageButton) findViewById(com.draralio.king.james.bible.free.R.id.prev);
        if (prevButton != null) {
        	prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(com.draralio.king.james.bible.free.R.id.next);
        if (nextButton != null) {
        	nextButton.setOnClickListener(this);
        }

        View shuffleButtonArea = findViewById(com.draralio.king.james.bible.free.R.id.indicator_shuffle_box);
        if (shuffleButtonArea != null) {
            shuffleButtonArea.setOnClickListener(this);
        }

        View repeatButtonArea = findViewById(com.draralio.king.james.bible.free.R.id.indicator_repeat_box);
        if (repeatButtonArea != null) {
            repeatButtonArea.setOnClickListener(this);
        }

        // Only the first onCreate of this instance reads the theme index, since later values are
        // no longer -1.
        if (trackIndex == -1) {
            trackIndex = ActivityHelper.getThemeIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.applyActionBarStyle(actionBar
            	, false
            	, sThemeHelper.shouldUseHomeAsUp(this, "classic") /*enableUp*/);
            ActivityHelper.setupActionBar(this, actionBar, trackIndex);        	
        }

    	ListView listView = getListView();
		registerForContextMenu(listView);

    	View subBackground = findViewById(com.draralio.king.james.bible.free.R.id.background_frosting);
    	if (subBackground != null) {
	        // Alpha 0x7F over gray 0x33 per channel gives 0x7F333333, a dark gray at about half
	        // opacity.
	        int semiTransparentGray = 0x7F000000 | (0x33 << 16) | (0x33 << 8) | 0x33;
	        subBackground.setBackgroundColor(semiTransparentGray);
    	}

	    boolean restoringTrackInfo;
	    if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");

            // Track info was still being fetched when the activity went away
            restoringTrackInfo = (pendingItem != null ? true : showingTrackInfo);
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
	    	
            // Set the refresh indicator if a refresh is in progress, but wait
            // until after the menu is created. We'll use refreshSpinning to
            // hold the refresh state until the refresh item can actually be
            // set.
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
	    }
	    else {
	        restoringTrackInfo = false;
	    }

        // A fresh onCreate never restarts playback through populateList.
        needsListRestore = false;
	    
	    // With no expansion running, an expandable playlist is loaded from its saved copy, while a
	    // plain one is built now from the four resource arrays and shown at once.
	    if (!Audio83625_PlaylistManager.isExpanding(this)) {
	    	playlistExpandable = Playlist.isExpandable(this, R.array.Audio83625_track_types, R.array.Audio83625_track_files);
	    	if (playlistExpandable) {
			    needRefreshAction = true;
			    long maxAge = 86400000L;  // 24 hours
			    if (showingTrackInfo || restoringTrackInfo) {
			    	// When track info is being restored, the load passes 0 instead of the 24-hour
			    	// age limit.
			    	maxAge = 0L;
			    }
			    loadPlaylist(maxAge);
	    	}
	    	else {
		        playlist = new PlaylistExpander(this)
			        .setFolder("Audio83625/playlist_513012_530702_83625")
			        .setTracks(this
				        , R.array.Audio83625_track_files
				        , R.array.Audio83625_track_titles
				        , R.array.Audio83625_track_descriptions
					    , R.array.Audio83625_track_types)
				    .setSource(PlaylistSource.AUTOMATIC)
				    .setPlaylistMode(getPlaylistMode())
	                .setRepeatMode(getRepeatMode())
				    .setActivityClassName(getClass().getName())
				    .build();
			    populateList(listView);
	        }
        }
	    else {
	        // While the manager is still expanding, no new load starts; a fresh start recomputes
	        // the expandable flag, while a restore keeps the value from the bundle, and the
	        // spinner is shown.
	        if (savedInstanceState == null) {
	            needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio83625_track_types, R.array.Audio83625_track_files);
	        }
	        if (Audio83625_PlaylistManager.isExpanding(this)) {
	    	    showRefreshProgress();        	
	        }
	    }

	    // Make volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout = (LinearLayout) findViewById(com.draralio.king.james.bible.free.R.id.contentLayout);

        LifecycleHelper.showBanner(this, contentLayout);

        // Runs after the banner has been added to the content layout.
        LifecycleHelper.onActivityCreated(this);
        
		Display display =  ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// Kept for comparing later; -1 remains if no display is returned.
			this.rotation = display.getRotation();
		}
	}

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

	    // Builds the menu for one row: a track-info entry when the item exists, then ringtone,
	    // notification, alarm and share entries as the flags allow, each with the raw row position
	    // as its item id.
	    super.onCreateContextMenu(menu, v, menuInfo);

    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The same offset rule as onContextItemSelected, so that method must not add listOffset a
        // second time to a value that already includes it.
        int position = info.position + listOffset;

        // An invalid position leaves the menu empty, so no menu appears for that row.
        if (playlist != null && playlist.isValidIndex(position)) {

	    	AudioItem selectedItem = playlist.getItem(position);
	    	if (selectedItem != null) {
		        menu.setHeaderTitle(selectedItem.getTitle());
	            menu.add(
	                    Menu.FIRST + 5  // groupId
	                    , info.position  // ItemId
	                    , Menu.NONE  // Order
	                    , R.string.audio_context_menu_track_info);
	    	}
    		else {
                // Without an item, a generic title is used and the sound and share entries are
                // still added.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}

	        if (ringtoneEnabled) {
		    	// Only allow ringtones on telephone carriers
		    	if (hasTelephony()) {
		            menu.add(
		                    Menu.FIRST  // groupId
		                    , info.position  // ItemId
		                    , Menu.NONE  // Order
		                    , R.string.audio_context_menu_ringtone);
		    	}
	        }
	        if (notificationEnabled) {
	            menu.add(
	                    Menu.FIRST + 1  // groupId
	                    , info.position  // ItemId
	                    , Menu.NONE  // Order
	                    , R.string.audio_context_menu_notification_sound);
	        }
	        if (alarmEnabled) {
	            menu.add(
	                    Menu.FIRST + 2  // groupId
	                    , info.position  // ItemId
	                    , Menu.NONE  // Order
	                    , R.string.audio_context_menu_alarm_sound);
	        }
	        if (shareEnabled) {
	            menu.add(
	                    Menu.FIRST + 3  // groupId
	                    , info.position  // ItemId
	                    , Menu.NONE  // Order
	                    , R.string.audio_context_menu_share);
	        }
        }
	}
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Each dialog is created once per id and reused; onPrepareDialog fills in its content
        // every time it is shown.
        switch (id) {
        case DIALOG_ABOUT:
        	Dialog aboutDialog = AboutDialogs.createAboutDialog(this);
            return aboutDialog;

        case DIALOG_TRACK_INFO:
        	LayoutInflater factory = LayoutInflater.from(this);
            final int viewId = com.draralio.king.james.bible.free.R.layout.audio_track_info;
            // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the dialog's
            // text and scroll views.
            trackInfoView = factory.inflate(viewId, null);
            AlertDialog.Builder infoDialogBuilder = new AlertDialog.Builder(this)
            .setTitle(com.draralio.king.james.bible.free.R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new AudioDialogClickListener(this))
            .setOnCancelListener(new AudioDialogCancelListener(this));
            return infoDialogBuilder.create();

        case DIALOG_GETTING_TRACK_INFO:
        	ProgressDialog infoDialog = new ProgressDialog(this);
        	infoDialog.setMessage(getString(com.draralio.king.james.bible.free.R.string.getting_track_info));
        	infoDialog.setIndeterminate(true);
            // Cancelling the progress dialog goes to a listener that is given this activity.
            infoDialog.setOnCancelListener(new AudioTaskCancelListener(this));
            return infoDialog;

        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);								
	        if (shareMenuItem != null) {
	        	// The share intent is built now, so it reflects the track playing when the menu
	        	// was created.
	        	ShareActionProvider actionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (actionProvider != null) {
				    actionProvider.setShareHistoryFileName("share_history.xml");
				    actionProvider.setShareIntent(buildShareIntent());				    
				}
	        }
        }
        else {
            menu.removeItem(R.id.share);        	
        }

        // The default items are added after the audio items, into the same menu.
        inflater.inflate(com.draralio.king.james.bible.free.R.menu.default_options_menu, menu);

        // The refresh item stays only for expandable playlists; a spinner request made before the
        // menu existed is applied here.
        if (needRefreshAction) {
            refreshMenuItem =
                menu.findItem(com.draralio.king.james.bible.free.R.id.refresh);
            if (refreshSpinning) {
            	showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(com.draralio.king.james.bible.free.R.id.refresh);
        }
        
   	    return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        // Cancels a running fetch with interrupt and drops the service and album art references so
        // they can be freed.
        LifecycleHelper.onActivityDestroyed(this);

        super.onDestroy();

    	if (pendingTask != null) {
    		// true lets the fetch task's thread be interrupted if it is running.
    		pendingTask.cancel(true);
    		pendingTask = null;
    	}
    	pendingItem = null;
    	audioService = null;

    	if (albumArtView != null) {
    		albumArtView.setImageDrawable(null);
    		albumArtView.setBackgroundDrawable(null);
    		albumArtView = null;
    	}
    }
    
    @Override
    protected void onListItemClick(ListView listView, View listItem, int position, long id) {
        // A negative track position, possible only with a negative offset, is ignored.
        int trackPosition = listOffset + position;

        if (trackPosition >= 0) {
            playTrack(trackPosition);
        }
        super.onListItemClick(listView, listItem, position, id);	   
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items this activity does not consume are offered to ActivityHelper first, then to the
        // superclass.
        boolean result = true;
        boolean consumed = true;
        
        switch (item.getItemId()) {
			case R.id.stop:
	        	if (audioService != null) {
	        		Intent svcIntent = new Intent(audioService.getStopAction(), null, Audio83625.this, audioService.getClass());
		    		startService(svcIntent);
	        	}
                break;
			case R.id.refresh:
			    // The scroll position is saved before expanding, so the reloaded list can return
			    // to it.
			    savePosition();
			    expandPlaylist();
			    break;
			case R.id.share:
		        startActivity(buildShareIntent());
		        break;
			case R.id.shuffle_mode_on:
				// The mode is set, but consumed stays false, so the item is still passed on to
				// ActivityHelper and the superclass.
				setPlaylistMode(PlaylistMode.SHUFFLE, null /*message*/);
	    		consumed = false;
	    		break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null /*message*/);
	    		consumed = false;
	    		break;
			case R.id.repeat_mode_off:
				// Repeat choices are applied only when a playlist exists; otherwise the item is
				// passed on.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null /*message*/);
			    }
				else {
		    		consumed = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null /*message*/);
			    }
				else {
		    		consumed = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null /*message*/);
			    }
				else {
		    		consumed = false;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService tmpService = audioService;
					// Scrolls only when the service plays this playlist and has a current track;
					// the break skips the toast, which shows in every other case.
					if ((tmpService != null) && playlist.isSamePlaylist(tmpService.getPlaylist()) && tmpService.hasCurrentTrack()) {
						getListView().setSelection(tmpService.getPlaylist().getCurrentIndex() - listOffset);
						break;
					}
				}
        	    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default:
        		consumed = false;
        }
        if (!consumed) {
        	result = ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        
        return result;
    }

	@Override
	protected void onPause() {
        // Saving the position on every pause lets populateList scroll back to it later.
        LifecycleHelper.onActivityPaused(this);

		super.onPause();

	   	savePosition();

		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		// Fills the track-info dialog each time it is shown, or for the progress dialog starts the
		// fetch that matches the pending item's kind.
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			// Customize the dialog here
			if (showingTrackInfo && trackInfoView != null) {
	            TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
	            if (titleView != null) {
	            	// An empty or null title shows a placeholder rather than a blank line.
	            	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	            		titleView.setText(trackInfoTitle);
	            	}
	            	else {
	            		titleView.setText(getString(R.string.track_has_no_title));
	            	}
	            }

	            View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
	            View artistLineView = trackInfoView.findViewById(R.id.artist_line);
	            TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

	            View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
	            View albumLineView = trackInfoView.findViewById(R.id.album_line);
	            TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}

	            View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
	            View yearLineView = trackInfoView.findViewById(R.id.year_line);
	            TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}

	            View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
	            View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
	            TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}

	            View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
	            View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
	            TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
            			
            			// Scroll after the next layout pass
		            	ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview); 
		            	if (scroll != null) {
		            		scroll.post(new AudioLyricsScrollRunnable(this, scroll));
		            	}
					}
				}
				else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Live streams fetch stream metadata, bundled assets are read through an asset file
			// descriptor, and anything else gets stream info; each task reports back through the
			// callback given this activity and the item.
			final AudioItem audioItem = pendingItem;
			if (audioItem != null) {
	    		if (audioItem.getType().isLiveStream()) {
	    			// A URI equal to lastBadHtml posts empty metadata instead of trying the fetch
	    			// again.
	    			if (isNewHtml(audioItem.getUri())) {
	    				pendingItem = audioItem;
	    		    	AudioPlaybackErrorListener callbackObject = new AudioPlaybackErrorListener(this, audioItem);
	    	    		MetadataFetchTask fetchTask = new MetadataFetchTask(callbackObject);
	    	    		pendingTask = fetchTask;
	    	    		fetchTask.execute(audioItem.getUri());
	    			}
	    			else {
	    				postTrackInfo(audioItem, StreamMetadata.empty());
	    			}
	    		}
	    		else {
	    			pendingItem = audioItem;
			    	AudioTrackInfoCallback callbackObject = new AudioTrackInfoCallback(this, audioItem);
			    	if (audioItem.isAsset()) {
			    		AssetInfoTask fetchTask = new AssetInfoTask(callbackObject);
			    		pendingTask = fetchTask;
			    		try {
			    			String audioName = audioItem.getUri();
			    			// The asset path is the folder, a slash, and the item URI; with no
			    			// playlist the fixed folder is used, and an empty folder leaves the
			    			// URI as it is.
			    			String dirName = playlist != null ? playlist.getFolder() : "Audio83625/playlist_513012_530702_83625";
			    			if (dirName != null && !"".equals(dirName)) {
			    				audioName = dirName + "/" + audioName;
			    			}
				    		AssetFileDescriptor afd2 = getAssets().openFd(audioName);
				    		fetchTask.execute(afd2);
			    		}
			    		catch (IOException ex) {
			    			ex.printStackTrace();
			    			pendingTask = null;
			    			pendingItem = null;
			    			if (uiHandler != null) {
			    				uiHandler.post(new AudioShowDialogRunnable(this, audioItem));
			    			}
			    		}
			    	}
			    	else {
			    		StreamInfoTask fetchTask = new StreamInfoTask(callbackObject);
			    		pendingTask = fetchTask;
			    		fetchTask.execute(audioItem.getUri());
			    	}
	    		}
    		}
			else {
    			// With no pending item there is nothing to fetch, so the failure runnable is
    			// posted.
    			if (uiHandler != null) {
    				uiHandler.post(new AudioTrackInfoFailRunnable(this));
    			}
			}
    	}
	}

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	// Checks the radio items matching the stored modes each time the menu is shown, so they
    	// follow changes made with the buttons.
    	MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
    	if (shuffleModeItem != null) {
    		SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
    		if (shuffleModeMenu != null) {
    			MenuItem playlistModeOption = (getPlaylistMode() == PlaylistMode.SEQUENTIAL ?
    				shuffleModeMenu.findItem(R.id.shuffle_mode_off)
    				: shuffleModeMenu.findItem(R.id.shuffle_mode_on));
    			if (playlistModeOption != null) {
    				playlistModeOption.setChecked(true);
    			}
    		}
    	}

    	MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
    	if (repeatModeItem != null) {
    		SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
    		if (repeatModeMenu != null) {
    			RepeatMode repeatMode = getRepeatMode();
    			MenuItem repeatModeOption = null;
    			switch (repeatMode) {
	    			case ALL_TRACKS:
	    				repeatModeOption = repeatModeMenu.findItem(R.id.repeat_mode_all);
	    				break;
	    			case ONE_TRACK:
	    				repeatModeOption = repeatModeMenu.findItem(R.id.repeat_mode_single);
	    				break;
	    			case OFF:
	    				repeatModeOption = repeatModeMenu.findItem(R.id.repeat_mode_off);
	    				break;
	    			default:
	    				// Any mode without its own item checks repeat off.
	    				repeatModeOption = repeatModeMenu.findItem(R.id.repeat_mode_off);
	    				break;
    			}
        		if (repeatModeOption != null) {
    				repeatModeOption.setChecked(true);
        		}
    		}
    	}

    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {

        super.onRestart();

		// Coming back to an expandable playlist: an expanded status runs the expansion again, a
		// saved status reloads with the 24-hour limit, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.detachAll();

			PlaylistStatus status = Audio83625_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
	        	expandPlaylist();				
			}
			else if (status == PlaylistStatus.SAVED) {
			    long maxAge = 86400000L;  // 24 hours
				loadPlaylist(maxAge);
			}
		}
	}
	
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The ListView's state is applied in onResume, once the list exists.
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
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the mark.
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
    	// The key is written only while a fetch is pending, so in onCreate a missing key reads as
    	// null and means there is nothing to restart.
    	if (pendingItem != null) {
        	savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
    	}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
    	savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	// The dialog's scroll offset is read from the live view only while the dialog is showing;
    	// otherwise the last stored value is saved.
    	if (showingTrackInfo && trackInfoView != null) {
	    	View scroll = trackInfoView.findViewById(R.id.scrollview); 
        	if (scroll != null) {
	    		trackInfoScrollY = scroll.getScrollY();
	        	savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
        	}
    	}
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        // The spinner request is saved so onCreateOptionsMenu can show it again after recreation.
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
    	// Binds the player and cache services, registers all four receivers, then syncs the seek
    	// bar; onStop undoes each of these steps.
    	super.onStart();

        LifecycleHelper.onActivityStarted(this);

        ActivityHelper.applyTheme(getSupportActionBar(), trackIndex);
    	playerType = PodcastPreferences.getStreamType(this);

        // bindRequested stops a second bind while the first connection is still pending.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
            bindService(startIntent, playerConnection, BIND_AUTO_CREATE);
        }
        
        registerAudioReceiver();
        registerRingtoneReceiver();
        registerPlaylistReceiver();
        if (!serviceReady) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Listens for cache status changes, completed downloads and deletions; the receiver's
        // audioService field is given this activity.
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Audio83625$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.audioService = this;
            registerReceiver(audioCacheServiceReceiver, filter);
        }

        // At this point the service may not be bound yet, which leaves the bar disabled until a
        // later update.
        updateSeekBar();
    }
    
    @Override
    protected void onStop() {
        super.onStop();

		// An expandable playlist is saved on every stop unless the manager is already saving it.
		if (playlistExpandable) {
        	if (!Audio83625_PlaylistManager.isSaving(this)) {
			    savePlaylist();
			}
		}

	    if (metadataTask != null) {
        	metadataTask.cancel(true);
        	metadataTask = null;
    	}
	    
	    // Both flags are reset so the next onStart binds the player service again.
	    if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // Unregister all of the broadcast receivers
        unregisterAudioReceiver();
        unregisterRingtoneReceiver();
        unregisterPlaylistReceiver();
        if (serviceReady) {
            unbindService(cacheConnection);
            serviceReady = false;
        }
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // Clearing the cached views makes the next updateSeekBar and setTrackTitle look them up
        // again.
        trackTitleView = null;
        seekBar = null;
    	// Removes any spinner, including a request still waiting for the menu.
    	hideRefreshProgress();

    	LifecycleHelper.onActivityStopped(this);
    }

    private void registerAudioReceiver() {
        // The null check keeps repeated onStart calls from registering a second receiver;
        // unregisterAudioReceiver clears the field so the next onStart registers again.
        if (audioReceiver == null) {
	        // Covers state, now-playing text, position, track changes and errors from the audio
	        // service.
	        IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
	        filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
	        filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
	        filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioReceiver = new Audio83625$AudioServiceReceiver(this);
	        if (audioReceiver != null) {
	            registerReceiver(audioReceiver, filter);
	        }
        }
    }
    
    private void unregisterAudioReceiver() {
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }    		
    }

    private void registerRingtoneReceiver() {
    	if (ringtoneReceiver == null) {
	        // Covers the success and error broadcasts from SetRingtoneService started in
	        // setRingtone.
	        IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new Audio83625$SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null) {
	            registerReceiver(ringtoneReceiver, filter);
	        }
    	}
    }
    
    private void unregisterRingtoneReceiver() {
		if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }    		
    }

    private void registerPlaylistReceiver() {
    	if (playlistReceiver == null) {
	        // Covers every outcome of the playlist manager's load, save and expand requests.
	        IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.Audio83625.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.draralio.king.james.bible.free.Audio83625.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.draralio.king.james.bible.free.Audio83625.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.draralio.king.james.bible.free.Audio83625.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.draralio.king.james.bible.free.Audio83625.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistReceiver = new Audio83625$PlaylistManagerReceiver(this);
	        if (playlistReceiver != null) {
	            registerReceiver(playlistReceiver, filter);
	        }
    	}
    }
    
    private void unregisterPlaylistReceiver() {
		if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }    		
    }

	/**
	 * Overridden with an empty body, so this activity does no work when the user leaves it.
	 */
	@Override
	protected void onUserLeaveHint() {
	}
}
