/*
 * Runs a list screen for a fixed set of audio tracks and controls their playback through a bound
 * AudioService, with an AudioCacheService for downloads. The playlist is built from resource
 * arrays in onCreate, or, when the tracks are expandable, loaded and expanded by the
 * Audio83674_PlaylistManager service, whose broadcasts are listened for by receivers registered in
 * onStart. onStart binds both services and registers the receivers, and onStop unbinds and
 * unregisters them. Clicks, options items and context-menu items become Intents started on the
 * services. Shuffle and repeat modes are kept in a named preferences file. The track-info dialog
 * state survives recreation through the saved instance state.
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
 * Implements OnClickListener itself, so the transport buttons and the shuffle and repeat boxes
 * wired in onCreate all reach onClick, which tells them apart by view id.
 */
public class Audio83674 extends SherlockListActivity implements View.OnClickListener 
{
	private static boolean enabledByDefault = true;
	
	//Theme
	private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();
	/**
	 * -1 means not yet resolved. onCreate replaces it with ActivityHelper.getThemeIndex, and the
	 * value is then passed to the theme, action bar and app-title helpers.
	 */
	int themeStyle = -1;    

	// Stream status text
	String statusText;

	// Views
	TextView currentTimeView;
	/**
	 * Found lazily by id. updateSeekBar looks it up again on every call, and onStop sets it to
	 * null so the next start finds the view afresh.
	 */
	SeekBar seekBar;
	/**
	 * Play and pause share one place in the controls. updatePlayPauseButtons keeps one of them
	 * visible and the other gone.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView totalTimeView;
	/**
	 * A null here acts as a signal. playTrack and onStop clear it so that the next updateSeekBar
	 * reloads the title from the service's now-playing text.
	 */
	private TextView trackTitleView;
	private ImageView albumArtView;
	
	private CacheStatusRefreshTask metadataTask;
	/**
	 * Content view of dialog 2. It is inflated in onCreateDialog and filled in onPrepareDialog,
	 * and its ScrollView offset is read in onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * onPrepareDialog fills the track-info view only while this is true. It is saved and restored
	 * across recreation, and in onCreate it switches the playlist load to a max age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the info dialog's ScrollView. It is captured on save only while the
	 * dialog is showing, and restored with 0 as the default.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings are the texts of the info dialog sections. fillTrackInfo sets them,
	 * onPrepareDialog hides any section whose text is null or empty, and each one is saved under
	 * its own key.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Task currently fetching info for pendingInfoItem. onDestroy cancels it, and showTrackInfo
	 * clears it when a result is handed over.
	 */
	TrackInfoTask infoTask;
	/**
	 * Item whose info is being fetched for dialog 3. While it is non-null it is parcelled on save,
	 * and onCreate treats it as a reason to restore the track info.
	 */
	AudioItem pendingInfoItem;
	/**
	 * isDifferentHtml compares a live stream's URI against this value. When they match, dialog 3
	 * skips the fetch and shows empty metadata. It is volatile so a write from another thread is
	 * seen here.
	 */
	volatile String lastBadHtml;
	/**
	 * Refresh item kept so its progress spinner can be shown or cleared. It is null before the
	 * menu exists and whenever needRefreshAction is false.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the refresh item existed. onCreateOptionsMenu
	 * honours it once the item is found, and it is saved across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether the refresh item stays in the options menu. It is set only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the track resources let the playlist be expanded. It decides whether onCreate
	 * loads a saved playlist, whether onRestart reloads one and whether onStop saves one.
	 */
	private boolean playlistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again at the end of onPause.
	 */
	private boolean configChanging;
	/**
	 * When set, the next updateListView that has both a playlist and a bound service may start
	 * track 0 and then clears the flag. onCreate always resets it to false.
	 */
	boolean autoPlayPending;
	/**
	 * ListView state captured in onSaveInstanceState and read back in onRestoreInstanceState.
	 * onResume applies it once and then drops it.
	 */
	private Parcelable listState;
	
	/**
	 * A single Toast is reused, so quick shuffle or repeat messages replace each other instead of
	 * queueing up.
	 */
	private Toast toast = null;

	/**
	 * These flags gate both the context-menu entries and their handlers. The ringtone entry also
	 * needs telephony.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	/**
	 * When false, the share action is removed from the options menu instead of getting a provider.
	 */
	private boolean shareMenuEnabled = true;

	boolean unusedFlag = false;

	/**
	 * Created when the activity is constructed, so it is bound to the UI thread's looper.
	 * Runnables that show track-info results or errors are posted through it.
	 */
	private final Handler mainHandler = new Handler();
	
	/**
	 * Ticker built around a runnable that holds this activity. It is driven only through
	 * startProgressTicker and stopProgressTicker.
	 */
	ProgressTicker progressController = new ProgressTicker(new BlinkRunnable6(this));
	
	/**
	 * Screen rotation recorded when the activity was created.
	 */
	private int displayRotation = -1;
	
	/**
	 * Added to each list position before it is used as a playlist index, and subtracted when a
	 * playlist index becomes a list selection. At 0 the two match.
	 */
	private int listOffset;
	
	/**
	 * Playlist shown on this screen. It can be a different playlist from the one the service is
	 * playing, and isPlaylistActive tells whether they are the same.
	 */
	Playlist playlist;
	PlaylistLoader activeTask;
	private Audio83674$PlaylistManagerReceiver playlistManagerReceiver;
	
	private Audio83674$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Bound player service. It is null before binding and after onDestroy, and the code checks it
	 * before almost every use.
	 */
	AudioService audioService;
	/**
	 * The same connection object is used for every bindService call on the player service and for
	 * the unbindService call in onStop.
	 */
	private ServiceConnection audioServiceConnection = new PlayerServiceConnection6(this);
	/**
	 * True while a player binding exists, and onStop unbinds only then. bindingRequested keeps
	 * onStart from issuing a second bindService while one is pending, and onStop resets both.
	 */
	boolean serviceBound = false;
	private boolean bindingRequested = false;
	/**
	 * Guards the cache-service binding. onStart binds only while it is false, and onStop unbinds
	 * only when it is true and then clears it.
	 */
	boolean playerReady;
	/**
	 * Read again from PodcastPreferences on every onStart.
	 */
	private StreamType streamType = StreamType.STREAM;

	/**
	 * Bound cache service, or null. When it is null, the download and delete actions send an
	 * Intent to AudioCacheService instead.
	 */
	AudioCacheService audioCacheService;
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection10(this);
	private Audio83674$AudioCacheServiceReceiver audioCacheServiceReceiver;

	private Audio83674$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Runnable to update the position and progress bar during playback
	 */
	Runnable positionUpdater = new PositionTickRunnable(this);

	/**
	 * Static wrapper that formats a millisecond count through TimeFormat.
	 */
	static String formatTime (int millis)
	{
		return TimeFormat.format(millis);
	}

	/**
	 * Returns a constant true and reads no state.
	 */
	static boolean access$3300()
	{
		return true;
	}

	static boolean access$4000()
	{
		return false;
	}

	static boolean access$4400()
	{
		return true;
	}

	static boolean access$4800()
	{
		return false;
	}

	/**
	 * Only forwards to the superclass, and no request code is handled here.
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Turns a RingtoneManager type into the display name used in error toasts. Any other value
	 * throws IllegalArgumentException, so callers must pass TYPE_RINGTONE, TYPE_NOTIFICATION or
	 * TYPE_ALARM.
	 */
	private String getRingtoneTypeName (int ringtoneType)
	{
		String ringtoneTypeName = null;
		
		switch (ringtoneType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = this.getString(R.string.ringtone);
			break;
			
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = this.getString(R.string.notification_sound);
			break;
			
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = this.getString(R.string.alarm_sound);
			break;
			
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return ringtoneTypeName;
	}
	
	/**
	 * Checks, in order, writable external storage, a playlist, a valid item and that the item is
	 * not a live stream, then hands the work to SetRingtoneService. Each failed check ends with a
	 * long toast. A plain ringtone also needs telephony, but notification and alarm sounds do not.
	 */
	private void setAsRingtone (int position, int ringtoneType)
	{
		// Need external storage available
	    boolean externalStorageAvailable = false;
	    String state = Environment.getExternalStorageState();

	    // Only a fully mounted volume qualifies, so read-only storage leads to the
	    // no-external-storage toast.
	    if (Environment.MEDIA_MOUNTED.equals(state) 
	    		|| "mounted".equals(state))
	    {
	        // We can read and write
	        externalStorageAvailable = true;
	    }
	    
	    if (externalStorageAvailable)
	    {
	    	if (playlist != null)
	    	{
		    	AudioItem audioItem = null;
		    	
	    		// An out-of-range position leaves audioItem null, which produces the
	    		// could-not-get-item toast instead of an exception.
	    		if (playlist.isValidIndex(position))
	    		{
	    			audioItem = playlist.getItem(position);
	    		}
		    	
		    	if (audioItem != null)
		    	{
		    		if (!audioItem.getType().isLiveStream())	    		
		    		{
		    			// Do the actual ringtone-setting using a service
		    			if (hasTelephony() 
		    					|| ringtoneType != RingtoneManager.TYPE_RINGTONE)
		    			{
		    			    // The service gets the item, the playlist folder and the type as
		    			    // extras and works apart from this activity. setRingtoneReceiver,
		    			    // registered in onStart, listens for its RINGTONE_SET and ERROR
		    			    // broadcasts.
		    			    final Intent intent = new Intent(this, 
		    			    		SetRingtoneService.class);
		    			    intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", 
		    			    		audioItem);
		    			    intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", 
		    			    		playlist.getFolder());
		    			    intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", 
		    			    		ringtoneType);
		    			    this.startService(intent);
		    			}
		    			else
		    			{
		    				// Ringtone was requested, but the device does not have
		    				// telephony functions
		    				
		    				Toast.makeText(this, 
		    						R.string.unable_to_set_ringtone_on_wifi,
		    						Toast.LENGTH_LONG).show();
		    			}
		    		}
		    		else
		    		{
		    			// A live stream can't be set as a ringtone
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)), 
								Toast.LENGTH_LONG).show();
		    		}
		    	}
		    	else
		    	{
					Toast.makeText(this, 
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
		    	}
	    	}
	    	else
	    	{
	    		Toast.makeText(this, R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
	    	}
	    }
	    else
	    {
	    	// Can't read or write to external storage
	    	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
	    			getRingtoneTypeName(ringtoneType)), 
					Toast.LENGTH_LONG).show();
	    }
	}
	
	/**
	 * Asynchronously load the saved playlist, using the max-age period
	 */
	private void loadPlaylist (long maxAgeMillisecs)
	{
	    // Only starts the manager's LOAD action. The list is not filled here;
	    // playlistManagerReceiver listens for the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
	    // broadcasts.
	    final Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83674.PlaylistManager.action.LOAD", null,
	    		this, Audio83674_PlaylistManager.class);
	    intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", 
	    		"Audio83674_playlist.json");	// filename
	    // onCreate passes 0 while track info is shown or being restored, and 86400000 otherwise.
	    // onRestart always passes 86400000.
	    intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS",
	    		maxAgeMillisecs); // max age in milliseconds
	    startService(intent);
	}
	
	/**
	 * On the first call it attaches a PlaylistAdapter; later calls swap the playlist into the
	 * existing adapter. It then restores the scroll saved by savePlaybackState and handles a
	 * pending autoplay. It does nothing when listView is null.
	 */
	void updateListView (ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null) 
			{
	            setListAdapter(new PlaylistAdapter(this, playlist,
	                    R.layout.audio_list_row_audio83674));						
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			
			// These are the activity's own private preferences, a different file from the named
			// one that holds the shuffle and repeat modes. Both values default to 0, the top of
			// the list.
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			
			if (settings != null)
			{
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
    			getListView().setSelectionFromTop(index, top);
			}
			
			if (autoPlayPending)
			{
				if (playlist != null && audioService != null)
				{
					// Autoplay starts track 0 only when the service is stopped, or when it is paused
					// on a different playlist; a session already playing this playlist is left
					// alone.
					boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					
					if (audioService.isStopped() || (audioService.isPaused() && ! samePlaylist))
					{
						playTrack(0);
					}
					
					// Cleared only when both the playlist and the service were present, so a call
					// made before binding leaves the request for a later call.
					autoPlayPending = false;
				}
			}
		}
	}
	
	/**
	 * Builds share text from the title, then a parenthesised list of whichever of album, artist
	 * and year are non-empty, then the URI when it is public. With no title, the URI alone is
	 * used. For example, title Hymn with artist Choir, year 1961 and no album gives Hymn (Choir,
	 * 1961). The result is wrapped in the listening_to string.
	 */
	private String describeItem (AudioItem item)
	{

		String text = "";
		
		/* Example: Joy to the World (United, Isaac Watts / Robert Shaw Chorale, 1961) */
		if (item != null)
		{
			text = item.getTitle();
			
			if (text != null && text.length() > 0)
			{
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
			
				if (hasAlbum || hasArtist || hasYear)
				{
					String description = text + " (";
					
					if (hasAlbum)
					{
						description += album;
						
						if (hasArtist)
						{
							description += ", " + artist;
						}
						
						if (hasYear)
						{
							description += ", " + year;
						}
					}
					else if (hasArtist)
					{
						description += artist;
						
						if (hasYear)
						{
							description += ", " + year;
						}
					}
					else if (hasYear)
					{
						description += year;
					}
					
					description += ")";
					
					text = description;
				}
				
				if (item.hasPublicUri())
				{
					if (text.length() > 0)
					{
						text += " ";
					}
					
					text += item.getUri();
				}
			}
			else
			{
				text = item.getUri();
				
				// A null URI becomes the empty string, so the format argument is never null.
				if (text == null || text.length() <= 0)
				{
					text = "";
				}
			}
		}
		
		return getString(R.string.listening_to, text);
	}	
	
	/**
	 * The caller must pass a non-null audioItem. Without metadata, only the item title is used and
	 * the stream section is blanked. With metadata, a non-empty song title goes two line breaks
	 * below the item title, and a five-line block is built from status, listeners, peak, max and
	 * bitrate. Artist, album and year are always reset, so the dialog hides those sections.
	 */
	void fillTrackInfo(AudioItem audioItem, 
			StreamMetadata metadata)
	{
		// Uses reference comparison, so only the exact instance returned by StreamMetadata.empty()
		// counts as no metadata.
		if (metadata == null || metadata == StreamMetadata.empty())
		{
			trackInfoTitle = audioItem.getTitle();
			
			trackInfoShoutcast = "";

		}
		else
		{			
			String lineSeparator = System.getProperty("line.separator");
			
			if (metadata.getSongTitle().length() > 0)
			{
				// Shoutcast stream
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator 
						+ metadata.getSongTitle();					
			}
			else
			{
				trackInfoTitle = audioItem.getTitle();
			}

			int status = metadata.getStatus();
			int bitrate = metadata.getBitrate();

			// Any non-zero status is shown as online and zero as offline.
			trackInfoShoutcast =
				    (status != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
				    + lineSeparator
			        + getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
				    + lineSeparator
			        + getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
				    + lineSeparator
			    	+ getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
				    + lineSeparator
					+ getString(R.string.metadata_bitrate, bitrate);					

		}
		
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}
	
	/**
	 * Clears the fetch state first, so the dialog no longer counts as in progress. It then posts a
	 * PlayItemRunnable on mainHandler, so the display happens on the UI thread whatever thread
	 * called in.
	 */
	void showTrackInfo(AudioItem audioItem,  
			StreamMetadata metadata)
	{
		infoTask = null;
		pendingInfoItem = null;
		
		if (mainHandler != null)
		{
			mainHandler.post(new PlayItemRunnable(this, audioItem, metadata));
		}
	}

	/**
	 * Used to hide the ringtone context item and to refuse ringtone requests. Only an explicit
	 * PHONE_TYPE_NONE counts as no telephony.
	 */
	private boolean hasTelephony()
	{
		boolean hasTelephony = false;
		
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        // Without a telephony manager, assume telephony is available
        if (tm == null)
        {
        	hasTelephony = true;
        }
        else 
        {
        	// Make sure the device actually has telephony functions
            int phoneType = tm.getPhoneType();
        	
            if (phoneType != TelephonyManager.PHONE_TYPE_NONE)
            {
            	hasTelephony = true;
            }
        }
        
        return hasTelephony;
	}
	
	/**
	 * playlistMode must not be null, because a switch on null throws. Any mode other than SHUFFLE
	 * shows the off icon, and a layout without the indicator is ignored.
	 */
	private void updateShuffleIndicator (PlaylistMode playlistMode)
	{
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		
		if (imageView != null)
		{
			switch (playlistMode)
			{
			case SHUFFLE:
				imageView.setImageDrawable(getResources()
	        			.getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
				
			case SEQUENTIAL:
			default:
				imageView.setImageDrawable(getResources()
	        			.getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the mode to this screen's playlist and to the service's playlist, which may be a
	 * separate object. It then updates the icon, saves the mode name and shows the optional toast.
	 * When shuffling, the service's playlist is reshuffled only if there is no local playlist or
	 * hasSameTracks reports a difference.
	 */
	private void setPlaylistMode (PlaylistMode playlistMode, String toastMsg)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(playlistMode);
			
			if (playlistMode == PlaylistMode.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		
		Playlist activePlaylist = null;
		
		if (audioService != null)
		{
			activePlaylist = audioService.getPlaylist();
		}
		
		if (activePlaylist != null)
		{
			activePlaylist.setPlaylistMode(playlistMode);
			
			if (playlistMode == PlaylistMode.SHUFFLE)
			{
				if (playlist != null)
				{
					if (! activePlaylist.hasSameTracks(playlist))
					{
						activePlaylist.shuffle();
					}
				}
				else
				{
					activePlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(playlistMode);
		
		// This named file is the same one read by getPlaylistMode and getRepeatMode. commit writes
		// it synchronously before returning.
		SharedPreferences preferences = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
		
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		
		if (toastMsg != null && toastMsg.length() > 0)
		{
			showToast(toastMsg);
		}		
	}
	
	/**
	 * Switching on a null mode throws. OFF and any unlisted value show the off icon.
	 */
	private void updateRepeatIndicator (RepeatMode repeatMode)
	{
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		
		if (imageView != null)
		{
			switch (repeatMode)
			{
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources()
	        			.getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
				
			case ONE_TRACK:
				imageView.setImageDrawable(getResources()
	        			.getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
				
			case OFF:
			default:
				imageView.setImageDrawable(getResources()
	        			.getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Repeat mode is set on the service itself as well as on the local playlist. It is then saved
	 * under REPEAT_MODE and announced.
	 */
	private void setRepeatMode (RepeatMode repeatMode, String toastMsg)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIndicator(repeatMode);

		SharedPreferences preferences = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
		
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (toastMsg != null && toastMsg.length() > 0)
		{
			showToast(toastMsg);
		}		
	}
	
	/**
	 * Shows pause only when something is playing and the playing playlist is this screen's.
	 * Otherwise play is shown, so while another playlist plays, this screen still offers play.
	 */
	void updatePlayPauseButtons (boolean anyTrackPlaying)
	{
		boolean showing = anyTrackPlaying && this.isPlaylistActive();
		
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null)
		{
			if (showing)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (pauseButton != null)
		{
			if (showing)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * cache path for it. While the cache is unbound, every track reads as not cached.
	 */
	boolean isTrackCached (String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null value never counts as different. Any other value is different unless it equals
	 * lastBadHtml, and a null lastBadHtml never matches.
	 */
	boolean isDifferentHtml (String html)
	{
		boolean different = false;
				
		if (html != null && ! html.equals(lastBadHtml))
		{
			different = true; 
		}
		
		return different;
	}
	
	/**
	 * Moves the playlist to the position, hands the playlist to the service and sends the play
	 * action with that index. The item is read through the list adapter, so an adapter must
	 * already be set. With no bound service, only the current index changes.
	 */
	void playTrack (int position)
	{
		// Update the current track info
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}
		
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
		
		if (audioItem != null)
		{
			if (audioService != null)
			{
				// Set the playlist
				audioService.setPlaylist(playlist);
				
				// Start on the new track
				audioService.preparePlaylist();
				audioService.setAutoResume(false);
				
				Intent intent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				// Starting on selected track
				intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", position);
				
				startService(intent);
				
				// Forces updateSeekBar() to refresh the track title
				trackTitleView = null;
				
				// If the binding was dropped, binding again with the same play Intent reconnects.
				// Otherwise the seek bar can be refreshed at once.
				if (! serviceBound)
				{
					// We need to bind to the service again
					bindingRequested = true;
					bindService(intent, audioServiceConnection, 
							Context.BIND_AUTO_CREATE);
				}
				else
				{
					updateSeekBar();
				}
			}
		}		
	}

	/**
	 * Gives newPlaylist to the service while keeping the track the service is on. If the service's
	 * playlist matches neither this.playlist nor newPlaylist, it returns without changes. If it
	 * matches only newPlaylist, the current index is carried over. In the remaining cases the
	 * player state is copied and newPlaylist is handed over.
	 */
	void syncServicePlaylist (Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist activePlaylist = audioService.getPlaylist();
			
			if (activePlaylist != null)
			{
				// Playlist.sync must run before isSamePlaylist() is called.
				Playlist.sync();
				
				if (! activePlaylist.isSamePlaylist(playlist))
				{
					if (! activePlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}
					
					// Keep the track the service is on as the current track
					int index = activePlaylist.getCurrentIndex();
					
					// Example: the service playlist's index 3 no longer holds the service's
					// current item, so newPlaylist is searched by item and then by URI. If the
					// item is found at 5, index 5 becomes current. If neither search finds it, -1
					// fails isValidIndex and the index is left as it was.
					if (index == -1 || ! AudioItem.isSame(activePlaylist.getItem(index), 
							audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						
						if (currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);
							
							if (index == -1)
							{
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
					
					if (newPlaylist.isValidIndex(index))
					{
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
	 * A null or empty message is ignored.
	 */
	private void showToast (String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Looks the view up once and keeps it. A layout without time_total is ignored.
	 */
	private void setTotalTimeText (String text)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		
		if (totalTimeView != null)
		{
			totalTimeView.setText(text);
		}		
	}
	
	final void setCurrentTimeText (String text)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null)
		{
			currentTimeView.setText(text);
		}		
	}
	
	/**
	 * Builds a fresh manifest playlist with the saved modes, stores it in
	 * Audio83674_PlaylistManager and starts EXPAND with the resource array ids. The manager fills
	 * in and saves the tracks, and the refresh spinner shows until hideRefreshProgress. If the
	 * builder returns null, the list is redrawn from the playlist already held.
	 */
	final void expandPlaylist ()
	{
	    final Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83674.PlaylistManager.action.EXPAND", null,
	    		getApplicationContext(), Audio83674_PlaylistManager.class);
	    
		Playlist manifestPlaylist = new PlaylistExpander(this)
			.setFolder("Audio83674/playlist_513012_530702_83674")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setActivityClassName(this.getClass().getName())
			.build();
		
		if (manifestPlaylist != null)
		{			
			// The playlist is handed over through a static setter before startService, where the
			// manager can find it when it handles the Intent.
			Audio83674_PlaylistManager.setPlaylist(manifestPlaylist);			

		    intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 
		    		R.array.Audio83674_track_files);	// resource ID of the array
		    intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 
		    		R.array.Audio83674_track_titles);	// resource ID of the array
		    intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
		    		R.array.Audio83674_track_descriptions);	// resource ID of the array
		    intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
		    		R.array.Audio83674_track_types);	// resource ID of the array
		    
		    intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", 
		    		"Audio83674_playlist.json");

		    // The expanded result goes to the same JSON file that loadPlaylist and savePlaylist
		    // use.
		    intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
		    		true);

		    startService(intent);
			
		    showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			// Make sure the list view is updated with anything that may have been loaded from
			// the save file.
			updateListView(getListView());
		}		
	}
	
	/**
	 * Stores the text in statusText even when the view is missing, so it still reaches the saved
	 * state.
	 */
	final void setTrackTitle (String text)
	{
		statusText = text;
		
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * The saved preference wins. Because getString falls back to OFF, a missing key gives OFF
	 * rather than the playlist's or service's mode, and those branches run only when the
	 * preferences object is null. A stored name that is not a RepeatMode makes valueOf throw
	 * IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode ()
	{
		RepeatMode repeatMode = null;
		
		// First look for a saved setting
		SharedPreferences preferences = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
		
		if (preferences != null)
		{
			String enumName = preferences.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(enumName);
		}
		
		if (repeatMode == null)
		{
			if (playlist != null)
			{
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				repeatMode = audioService.getRepeatMode();
			}
			else
			{
				repeatMode = RepeatMode.OFF;
			}
		}
		
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode, but on the PLAYLIST_MODE key with SEQUENTIAL as the fallback.
	 */
	final PlaylistMode getPlaylistMode ()
	{
		PlaylistMode playlistMode = null;
		
		// First look for a saved setting
		SharedPreferences preferences = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
		
		if (preferences != null)
		{
			String enumName = preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
			playlistMode = PlaylistMode.valueOf(enumName);
		}
		
		if (playlistMode == null)
		{
			if (playlist != null)
			{
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				playlistMode = audioService.getPlaylistMode();
			}
			else
			{
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return playlistMode;
	}

	/**
	 * Acts only after currentTimeView has been found, and it leaves the current time visible.
	 */
	void stopProgressTicker ()
	{
		if (progressController != null && currentTimeView != null)
		{
			progressController.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startProgressTicker ()
	{
		if (progressController != null)
		{
			progressController.start();
		}
	}

	/**
	 * Puts the bar at 0 and the clock at 0:00 without changing the maximum or the total time.
	 */
	void resetSeekBar ()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		
		setCurrentTimeText("0:00");
	}

	void updateModeIndicators ()
	{
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/**
	 * Disables the bar unless the service is bound and playing this screen's playlist. With a
	 * current track, the maximum becomes the duration and the position and times come from the
	 * service; -1 means unknown and shows 0:00. While playing, positionUpdater runs one second
	 * later. Each call attaches a new SeekBarListener6.
	 */
	final void updateSeekBar()
	{      
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
	    if (seekBar != null)
	    {
	    	if (audioService == null || ! isPlaylistActive())
	    	{
	    		seekBar.setEnabled(false);
	    	}
	    	else
	    	{
	    		seekBar.setEnabled(true);
	    		
	    		if (audioService.hasCurrentTrack())
	    		{
	        	    // Initialize the progress bar.
	        		seekBar.setMax(audioService.getDuration());
	        		
	            	if (trackTitleView == null)
	            	{
	            		setTrackTitle(audioService.getNowPlayingText());
	            	}
	            	
	        	    int position = audioService.getCurrentPosition();
	        	    
	        	    if (position != -1)
	        	    {
	        	    	seekBar.setProgress(position);
	        	    	setCurrentTimeText(TimeFormat.format(position));
	        	    }
	        	    else
	        	    {
	        	    	seekBar.setProgress(0);
	        			setCurrentTimeText("0:00");
	        	    }

	        	    int duration = audioService.getDuration();
	        	    
        			if (duration != -1)
        			{
        				setTotalTimeText(TimeFormat.format(duration));
        			}
        			else
        			{
        				setTotalTimeText("0:00");
        			}
	        	    
	        	    // Show the bar advancing every second
	        		if (audioService.isPlaying())
	        		{
	        		    // Start updating the progress bar
	        			seekBar.postDelayed(positionUpdater, 1000);
	        		}
	    		}
	    		else
	    		{
    				seekBar.setProgress(0);
	    		}
	    		
                seekBar.setOnSeekBarChangeListener(new SeekBarListener6(this));
	        	        	    
                updatePlayPauseButtons(audioService.isPlaying());
	    	}
	    }
	}

	/**
	 * Hands the current playlist to the manager through its static setter and starts SAVE with the
	 * shared JSON file name. onStop calls it for expandable playlists.
	 */
	final void savePlaylist ()
	{
	    final Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83674.PlaylistManager.action.SAVE", null,
	    		this, Audio83674_PlaylistManager.class);
	    intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", 
	    		"Audio83674_playlist.json");
	    Audio83674_PlaylistManager.setPlaylist(playlist);
	    startService(intent);
		
	}
	
	@Override
	public void onBackPressed()
	{
		LifecycleHelper.checkActivity(this);
		
		super.onBackPressed();
	}

	/**
	 * First turns the view id into one of five transport flags, then acts on it. Play sends the
	 * whole playlist to the service with the current index, or 0 without a playlist; pause and
	 * stop send only the action. The shuffle box toggles between two modes, and the repeat box
	 * cycles OFF, ONE_TRACK, ALL_TRACKS.
	 */
	@Override
    public void onClick(View v) 
	{
		if (v != null)
		{
			int id = v.getId();
			
			boolean play = false;
			boolean pause = false;
			boolean stop = false;
			boolean next = false;
			boolean previous = false;
			
			if (id == R.id.play)
			{
				play = true;
			}
			else if (id == R.id.pause)
			{
				pause = true;
			}
			else if (id == R.id.stop)
			{
				stop = true;
			}
			else if (id == R.id.next)
			{
				next = true;
			}
			else if (id == R.id.prev)
			{
				previous = true;
			}
			
			if (play)
			{
				if (audioService != null)
				{
					// Set the playlist
					audioService.setPlaylist(playlist);
					
					audioService.preparePlaylist();
					
		            Intent intent = new Intent(audioService.getPlayAction(), null, this,
		            		audioService.getClass());
		            intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", 
		            		playlist != null? playlist.getCurrentIndex() : 0);
		            intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 
		            		0);

		            startService(intent);
				}
			}
			else if (pause)
			{
				if (audioService != null)
				{
		            final Intent intent = new Intent(audioService.getPauseAction(), null,
		            		this, audioService.getClass());
		            startService(intent);
				}
			}
			else if (stop)
			{
				if (audioService != null)
				{
		            final Intent intent = new Intent(audioService.getStopAction(), null,
		            		this, audioService.getClass());
		            startService(intent);
				}
			}
			else if (next)
			{
				// If this playlist is playing, let the service advance it -
				// otherwise just advance the static playlist manually.
				
				boolean activePlaylist = isPlaylistActive();
				
				// isPlaylistActive returns true only when audioService is non-null, so the service
				// can be used here without a further check.
				if (activePlaylist)
				{	
		            final Intent intent = new Intent(audioService.getNextAction(), null,
		            		this, audioService.getClass());
		            startService(intent);
				}
				else if (playlist != null)
				{
					// Used for manually forward the list
					playlist.next(AdvanceReason.MANUAL);
					
					// Must update all views!!
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
			    	Toast.makeText(this, R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();
				}				
			}
			else if (previous)
			{
				// If this playlist is playing, let the service move back -
				// otherwise just rewind the static playlist manually.
				
				boolean activePlaylist = isPlaylistActive();
				
				if (activePlaylist)
				{
		            final Intent intent = new Intent(audioService.getPreviousAction(), null,
		            		this, audioService.getClass());
		            startService(intent);
				}
				else if (playlist != null)
				{
					// Used for manually rewinding the list
					playlist.previous();
					
					// Must update all views!!
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}						
				}
				else
				{
			    	Toast.makeText(this, R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				PlaylistMode playlistMode = this.getPlaylistMode();
				
				if (playlistMode == PlaylistMode.SEQUENTIAL)
				{
					// Change to shuffle
					setPlaylistMode(PlaylistMode.SHUFFLE, 
							getString(R.string.audio_shuffle_is_on));			
				}
				else
				{
					// Change to sequential
					setPlaylistMode(PlaylistMode.SEQUENTIAL, 
							getString(R.string.audio_shuffle_is_off));			
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				RepeatMode repeatMode = this.getRepeatMode();
				
				switch (repeatMode)
				{
				case OFF:
					// Change to repeat current song
					setRepeatMode(RepeatMode.ONE_TRACK, 
							getString(R.string.repeating_current_song));			
					break;
					
				case ONE_TRACK:
					// Change to repeat all songs
					setRepeatMode(RepeatMode.ALL_TRACKS, 
							getString(R.string.repeating_all_songs));			
					break;
					
				case ALL_TRACKS:
					// Change to no repeat
					setRepeatMode(RepeatMode.OFF, 
							getString(R.string.repeat_is_off));
					break;
					
				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id carries the list position and the group id the action. Groups 1 to 3 set sounds,
	 * 4 shares, 6 opens the info dialog, 11 and 12 queue downloads, 13 cancels one, 14 and 15
	 * play, 16 and 17 pause or stop the current track, 18 restarts and purges it, and 19 deletes
	 * cached audio. An id of -1 or any other group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) 
	{
        int position = item.getItemId();
        boolean result = false;
        
        if (position != -1)
        {
        	result = true;
        	int index = position + listOffset;
        	
        	switch (item.getGroupId())
            {
            case 1:
        		if (ringtoneAllowed)
        		{
        			setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
        		}
            	break;
            	
            case 2:
            	if (notificationAllowed)
            	{
        			setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
            	}
            	break;
            	
            case 3:
            	if (alarmAllowed)
            	{
        			setAsRingtone(index, RingtoneManager.TYPE_ALARM);
            	}
            	break;
            	
            case 4:
            	if (shareAllowed)
            	{
            		Intent sendIntent = null;
            		
            		if (playlist != null)
            		{
    	        		AudioItem audioItem = playlist.getItem(index);
    	        		
    	        		if (audioItem != null)
    	        		{
    	        			String description = describeItem(audioItem);
    	        			
    	        			// Pick a default description if there isn't one
    	        			if (description.length() == 0)
    	        			{
    	        				description = getString(R.string.listening_to, 
    	        						ActivityHelper.getAppTitle(this, this.themeStyle));
    	        			}
    	        			
    	        			sendIntent = new Intent( Intent.ACTION_SEND);
    		        		sendIntent.setType("text/plain");
    			        	sendIntent.putExtra(Intent.EXTRA_TEXT, description);     
    	        		}
    	        		else
    	        		{
    	        			Toast.makeText(this, 
    	        					R.string.error_could_not_get_selected_item,
    	        					Toast.LENGTH_LONG).show();
    	        		}
            		}
            		else
            		{
            			Toast.makeText(this, R.string.error_no_playlist, 
	        					Toast.LENGTH_LONG).show();
            		}            			            		
            		
            		if (sendIntent != null)
            		{
            			this.startActivity(sendIntent);
            		}
            	}
            	break;

            case 6:
            	if (playlist != null)
	        	{
	        		AudioItem audioItem = playlist.getItem(index);
	        		
	        		if (audioItem != null)
	        		{
	        			audioItem.getType().isLiveStream();
	        			
	        			// pendingInfoItem must be set before showDialog(3), because
	        			// onPrepareDialog reads it to pick and start the fetch task.
	        			pendingInfoItem = audioItem;
	        			
	        			// Progress dialog that fetches the track info
	        			showDialog(3);
	        		} 
	        	}
            	
            	break;
            	
            case 11:
            	if (playlist != null)
	        	{
	        		AudioItem audioItem = playlist.getItem(index);
	        		
	        		if (audioItem != null && audioItem.isCacheable())
	        		{
	        			if (! audioItem.getType().isLiveStream())
	        			{
	        				if (this.audioCacheService != null)
	        				{
				    			// The last argument matches the AUTOPLAY extra used in the Intent
				    			// path below: true here and false in group 12.
				    			audioCacheService.queueDownload(
				    					audioItem.getUri(), false, true);
	        				}
	        				else
	        				{
					            // Without a bound cache service, the DOWNLOAD action is sent as an
					            // Intent, and startService also starts the service if it is not
					            // running.
					            final Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null,
					            		getApplicationContext(), AudioCacheService.class);
				    			intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", 
				    					audioItem.getUri());
				    			intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true); 	    			
				    			startService(intent);		        				
	        				}
	        			}
	        		} 
	        	}
            	break;
            	
            case 12:
            	if (playlist != null)
	        	{
	        		AudioItem audioItem = playlist.getItem(index);
	        		
	        		if (audioItem != null && audioItem.isCacheable())
	        		{
	        			if (! audioItem.getType().isLiveStream())
	        			{
	        				if (this.audioCacheService != null)
	        				{
				    			audioCacheService.queueDownload(
				    					audioItem.getUri(), false, false);
	        				}
	        				else
	        				{
					            final Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null,
					            		getApplicationContext(), AudioCacheService.class);
				    			intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", 
				    					audioItem.getUri());
				    			intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false); 	    			
				    			startService(intent);		        				
	        				}
	        			}		        			
	        		} 
	        	}
            	
            	break;
            	
            case 13:
            	// Cancelling needs the bound service and has no Intent path, so nothing happens
            	// while it is unbound.
            	if (playlist != null && audioCacheService != null)
	        	{
	        		AudioItem audioItem = playlist.getItem(index);
	        		
	        		if (audioItem != null)
	        		{
            			audioCacheService.cancelDownload(
            					audioItem.getUri());		        			
	        		} 
	        	}
            	
            	break;
            	
            case 14:
            	playTrack(index);
            	
            	break;
            	
            case 15:
            	playTrack(index);
            	
            	break;
            	
            case 16:
            	if (audioService != null && playlist != null)
            	{
		            // Pause acts only when the pressed row is the current track of the playlist
		            // the service is playing.
		            if (playlist.isSamePlaylist(audioService.getPlaylist()) 
		            		&& playlist.isCurrentIndex(index))
		            {
	                	audioService.preparePlaylist();
	                	audioService.setAutoResume(false);
	                	
			            Intent intent = new Intent(audioService.getPauseAction(), null,
			            		this, audioService.getClass());
			            startService(intent);
		            }
            	}
            	break;
            	
            case 17:
            	if (audioService != null && playlist != null)
            	{
		            if (playlist.isSamePlaylist(audioService.getPlaylist()) 
		            		&& playlist.isCurrentIndex(index))
		            {
	                	audioService.preparePlaylist();
	                	audioService.setAutoResume(false);
	                	
			            Intent intent = new Intent(audioService.getStopAction(), null,
			            		this, audioService.getClass());
			            startService(intent);		            	
		            }
            	}
            	
            	break;
            	
            case 18:
            	if (audioService != null && playlist != null)
            	{
            		// Records whether a seek or purge happened, so the adapter is refreshed only
            		// then.
            		boolean requiredAction = false;
		            
		            if (playlist.isSamePlaylist(audioService.getPlaylist()) 
		            		&& playlist.isCurrentIndex(index))
		            {
	                	audioService.preparePlaylist();
	                	audioService.setAutoResume(false);
	                	
	                	// Start over at the beginning of the current track
	                	audioService.seekTo(0);

					    // Purge all cache items from the selected track
	                	if (audioCacheService != null)
	                	{
	                		audioCacheService.setSize(playlist.getItemUri(index), 0);
	                	}
	                	
	                	requiredAction = true;
		            }
		            else
		            {
					    // Purge all cache items from the selected track
	                	if (audioCacheService != null)
	                	{
	                		audioCacheService.setSize(playlist.getItemUri(index), 0);
	                		requiredAction = true;
	                	}		            	
		            }
            		
            		if (requiredAction)
            		{            		            
	            		// Must update all views!!
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
            		}
            	}
            	
            	break;
            	
            case 19:
            	if (playlist != null)
	        	{
	        		AudioItem audioItem = playlist.getItem(index);
	        		
	        		if (audioItem != null)
	        		{
	        			if (this.audioCacheService != null)
	        			{
					    	audioCacheService.deleteAudio(
					    			audioItem.getUri());
	        			}
	        			else
	        			{
				            final Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE", null,
				            		getApplicationContext(), AudioCacheService.class);
			    			intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", 
			    					audioItem.getUri());
			    			startService(intent);		        				
	        			}
	        		} 
	        	}
            	
            	break;
            	
            default:
            	result = super.onContextItemSelected(item);
            }        	
        }
        else
        {
        	result = super.onContextItemSelected(item);
        }

        return result;
	}

	/**
	 * Inflates the controls, wires every click target to onClick, styles the action bar and
	 * restores dialog and refresh state from the bundle. The playlist then takes one of three
	 * paths. If the manager is busy, nothing is loaded here and a spinner shows during expansion.
	 * Expandable tracks load the saved playlist asynchronously. Otherwise the playlist is built
	 * from the resource arrays and shown at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID, the inflated root keeps the id set in its own layout.
			stub.setInflatedId(View.NO_ID);
			
			View controlsView = stub.inflate();
			
			if (controlsView == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
				
				if (titleView != null)
				{
					try
					{
						titleView.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						// Keep the default text color
					}
				}
			}
		}
		
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		
		if (prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}
		
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		
		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}
		
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		
		if (shuffleBox != null)
		{
			shuffleBox.setOnClickListener(this);
		}
		
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		
		if (repeatBox != null)
		{
			repeatBox.setOnClickListener(this);
		}
		
		if (this.themeStyle == -1)
		{
			this.themeStyle = ActivityHelper.getThemeIndex(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null)
		{
			ActivityHelper.applyActionBarStyle(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.setupActionBar(this, actionBar, this.themeStyle);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		View frostingView = findViewById(R.id.background_frosting);
		
		if (frostingView != null)
		{
			// The alpha byte 0x7F makes the frosting colour roughly half transparent.
			frostingView.setBackgroundColor(0x7F333333);
		}
		
		boolean restoringTrackInfo;
		
		if (savedInstanceState != null)
		{
			boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// These keys must match the ones written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending fetch counts as restoring track info even if the dialog was not yet
			// showing, and that makes the load below use a max age of 0.
			restoringTrackInfo = pendingInfoItem != null ? true : wasShowingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			restoringTrackInfo = false;
		}
		
		autoPlayPending = false;
		
		if (! Audio83674_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio83674_track_types,
					R.array.Audio83674_track_files);
			
			if (playlistExpandable)
			{
				needRefreshAction = true;
				
				// Load the saved playlist, with a 24 hour max age unless track
				// info is being shown
				loadPlaylist(! showingTrackInfo && ! restoringTrackInfo ? 86400000L : 0L);
			}
			else
			{
				playlist = new PlaylistExpander(this)
					.setFolder("Audio83674/playlist_513012_530702_83674")
					.setTracks(this, R.array.Audio83674_track_files,
							R.array.Audio83674_track_titles,
							R.array.Audio83674_track_descriptions,
							R.array.Audio83674_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setActivityClassName(getClass().getName())
					.build();
				
				updateListView(listView);
			}
		}
		else
		{
			// On a fresh start while the manager is busy, expandability is computed again. After
			// recreation, the restored values are kept.
			if (savedInstanceState == null)
			{
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, 
						R.array.Audio83674_track_types, R.array.Audio83674_track_files);
			}
			
			if (Audio83674_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		
		// While this screen is in front, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		LifecycleHelper.onActivityCreated(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Each entry uses its group id as the action and the raw list position as its item id, and
	 * onContextItemSelected adds listOffset back. If the index is not valid, no entries are added.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem audioItem = playlist.getItem(index);
			
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneAllowed && hasTelephony())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationAllowed)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmAllowed)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareAllowed)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Inflates the audio menu and the default menu into one. The share provider gets an intent
	 * describing the track as it is when the menu is created. The refresh item is kept only when
	 * needRefreshAction is set, and a spinner requested earlier is applied now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
                
        ShareActionProvider shareProvider = null;
        MenuItem menuItem = null;
        
        if (shareMenuEnabled)
        {
        	menuItem = menu.findItem(R.id.share);
        	
        	if (menuItem != null)
        	{
        		shareProvider = (ShareActionProvider) menuItem.getActionProvider();
        		
        		if (shareProvider != null)
        		{
		    		shareProvider.setShareHistoryFileName("share_history.xml");
		    		
		    		Intent intent = createShareIntent();
		    		shareProvider.setShareIntent(intent);
        		}
        	}
        }
        else
        {
        	menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        
        if (needRefreshAction)
        {
	        menuItem = menu.findItem(R.id.refresh);
	        refreshMenuItem = menuItem;
	        
	        if (startProgressWhenReady)
	        {	
	        	showRefreshProgress();
	        }
        }
        else
        {
        	refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Before the menu exists, the request is stored in startProgressWhenReady, and
	 * onCreateOptionsMenu applies it.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
        {
			// Set progress indicator for the refresh menu item
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		startProgressWhenReady = false;
        }
        else
        {
    		startProgressWhenReady = true;	        	
        }
	}

	/**
	 * Always clears the pending request as well, so a spinner asked for before the menu existed
	 * does not appear later.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
        {
			// Clear the progress indicator for the refresh menu item
			refreshMenuItem.setActionView(null);
        }	
		
		startProgressWhenReady = false;
	}
	
	/**
	 * Uses the service's now-playing text when it has a current track, drops that text when it
	 * equals the no_track string, and adds the item's URI when it is public. Otherwise it
	 * describes this playlist's current item. An empty result falls back to the app title.
	 */
	private Intent createShareIntent()
	{       		
		String title = "";
		
		if (audioService != null && audioService.hasCurrentTrack())
		{
			title = audioService.getNowPlayingText();
			
			if (title != null && title.length() > 0 
					&& ! title.equals(getString(R.string.no_track)))
			{
				title = getString(R.string.listening_to, title);
			}
			else
			{
				title = "";
			}
			
			AudioItem playingItem = audioService.getCurrentItem();
			
			if (playingItem != null)
			{
				if (playingItem.hasPublicUri())
				{
					if (title.length() > 0)
					{
						title += " ";
					}
					
					title += playingItem.getUri();
				}
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			AudioItem audioItem = playlist.getCurrentItem();
			
			title = describeItem(audioItem);
		}
		
		if (title.length() == 0)
		{
			// Pick a default description if there isn't one
			title = getString(R.string.listening_to, 
					ActivityHelper.getAppTitle(this, this.themeStyle));
		}		
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, title);
		
		return shareIntent;
	}
	
	/**
	 * Cancels any running info task and clears the fetch state and the references to the service
	 * and the album-art view.
	 */
	@Override
	protected void onDestroy() 
	{   
		LifecycleHelper.onActivityDestroyed(this);
		
	    super.onDestroy();
	    
	    // Make sure the background task for getting metadata for the 
	    // "information" dialog is cancelled.
	    if (infoTask != null)
	    {
	    	infoTask.cancel(true);
	    	infoTask = null;
	    }
	    pendingInfoItem = null;
	    
	    audioService = null;
	    
	    if (albumArtView != null)
	    {
	    	albumArtView.setImageDrawable(null);
	    	albumArtView.setBackgroundDrawable(null);
	    	albumArtView = null;
	    }
	}

	/**
	 * A tap plays the tapped track. An index that is negative after adding listOffset is ignored,
	 * but the superclass is still called.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view,
			int position, long id) 
	{
		int index = position + listOffset;
		
		if (index >= 0)
		{
			playTrack(index);
		}

		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Items handled here return true. The shuffle items, and the repeat items when there is no
	 * playlist, fall through to ActivityHelper.handleOptionsItem and then to the superclass.
	 * Go-to-current-track selects the service's current row only when the service plays this
	 * playlist and has a track; otherwise it shows a toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = false;
		
	    switch (item.getItemId()) 
	    {
		case R.id.stop:
    		if (audioService != null)
    		{
	            Intent intent = new Intent(audioService.getStopAction(), null, this, 
	            		audioService.getClass());
	            startService(intent);
    		}
			handled = true;
			break;
			
		case R.id.refresh:
			// Saving first stores the list position, which updateListView restores after the
			// expansion delivers a new playlist.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			this.startActivity(createShareIntent());
			handled = true;
			break;
			
		case R.id.shuffle_mode_on:
			this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
			
		case R.id.shuffle_mode_off:
			this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
			
		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
			
		case R.id.goto_current_track:
			if (playlist != null)
			{
				AudioService audioServiceLocal = audioService;
				if ((audioServiceLocal != null) && playlist.isSamePlaylist(audioServiceLocal.getPlaylist()) && audioServiceLocal.hasCurrentTrack())
				{
					// Subtracting listOffset turns the playlist index back into a list position.
					getListView().setSelection(audioServiceLocal.getPlaylist().getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			
			Toast.makeText(this, R.string.no_current_track, 
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
			
		default:
			break;
	    }
	    
	    return handled || ActivityHelper.handleOptionsItem(this, item)
	    		|| super.onOptionsItemSelected(item);
	}

	  /**
	   * Saves the list position and playback state whenever the activity leaves the foreground.
	   */
	  @Override
	  protected void onPause() 
	  {
		  LifecycleHelper.onActivityPaused(this);
		  
		  super.onPause();
		  
		  savePlaybackState();
		  
		  configChanging = false;
	  }

	/**
	 * Saves the first visible row and its pixel offset for setSelectionFromTop in updateListView.
	 * Example: row 12 scrolled 40 px up saves listIndex 12 and listTop -40. An empty list saves 0
	 * and 0. The player state and current track are added only when a playlist exists.
	 */
	private void savePlaybackState()
	{
        // Remember our list view's state
		int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();

        // Remember the current position so the user interface can be restored on activity restart
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            
            if (editor != null)
            {
            	editor.putInt("listIndex", index);
            	editor.putInt("listTop", top);
            	
		    	if (playlist != null)
		    	{
		        	editor.putString("playerState", playlist.getPlayerState().name());
		        	editor.putInt("currentTrack", playlist.getCurrentIndex());
		    	}

	            editor.commit();
            }
        }
	}
	
	/**
	 * Dialog 2 is the track-info alert, and its view is kept in trackInfoView for onPrepareDialog.
	 * Dialog 3 is an indeterminate progress dialog, and TaskCancelDialogListener handles its
	 * cancel.
	 */
	@Override
    protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		
		switch (id)
		{
		case ActivityHelper.DIALOG_ABOUT:
			// About dialog
			dialog = AboutDialogs.createAboutDialog(this);
			break;
			
		case 2:
			// Track info dialog
        	LayoutInflater mInflater =
        			LayoutInflater.from(this);
        	trackInfoView = 
        			mInflater.inflate(R.layout.audio_track_info, null);
            	
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new ResetFlagOkListener(this))
            .setOnCancelListener(new ResetFlagCancelListener(this))
            .create();
            
            break;
            
		case 3:
			// Progress dialog while the track info is fetched
        	ProgressDialog progressDialog = new ProgressDialog(this);
			
			dialog = progressDialog;
			
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelDialogListener(this));
			
            break;
            
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}
	
	/**
	 * For dialog 2, each of the five sections shows its text, or is hidden along with its heading
	 * and divider when the text is empty. The title always shows, with a placeholder when it is
	 * empty. For dialog 3, the fetch task is chosen by item kind. A missing item posts the error
	 * runnable instead.
	 */
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);
		
		switch (id)
		{
		case 2:
			if (showingTrackInfo)
			{
				if (trackInfoView != null)
				{
					TextView textView = (TextView)
							trackInfoView.findViewById(R.id.title_text);
					
					if (textView != null)
					{
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						{
							textView.setText(trackInfoTitle);
						}
						else
						{
							textView.setText(
									getString(R.string.track_has_no_title));
						}
					}
					
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);

					textView = (TextView)
							trackInfoView.findViewById(R.id.artist_text);

					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (heading != null)
						{
							heading.setVisibility(View.VISIBLE);
						}
						
						if (line != null)
						{
							line.setVisibility(View.VISIBLE);
						}
						
						if (textView != null)
						{
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
						{
							heading.setVisibility(View.GONE);
						}
						
						if (line != null)
						{
							line.setVisibility(View.GONE);
						}
						
						if (textView != null)
						{							
							textView.setVisibility(View.GONE);
						}
					}
					
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView)
							trackInfoView.findViewById(R.id.album_text);

					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (heading != null)
						{
							heading.setVisibility(View.VISIBLE);
						}
						
						if (line != null)
						{
							line.setVisibility(View.VISIBLE);
						}
						
						if (textView != null)
						{
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
						{
							heading.setVisibility(View.GONE);
						}
						
						if (line != null)
						{
							line.setVisibility(View.GONE);
						}
						
						if (textView != null)
						{							
							textView.setVisibility(View.GONE);
						}
					}
					
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView)
							trackInfoView.findViewById(R.id.year_text);

					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (heading != null)
						{
							heading.setVisibility(View.VISIBLE);
						}
						
						if (line != null)
						{
							line.setVisibility(View.VISIBLE);
						}
						
						if (textView != null)
						{
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
						{
							heading.setVisibility(View.GONE);
						}
						
						if (line != null)
						{
							line.setVisibility(View.GONE);
						}
						
						if (textView != null)
						{							
							textView.setVisibility(View.GONE);
						}
					}
					
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView)
							trackInfoView.findViewById(R.id.shoutcast_text);

					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (heading != null)
						{
							heading.setVisibility(View.VISIBLE);
						}
						
						if (line != null)
						{
							line.setVisibility(View.VISIBLE);
						}
						
						if (textView != null)
						{
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);							
						}
					}
					else
					{
						if (heading != null)
						{
							heading.setVisibility(View.GONE);
						}
						
						if (line != null)
						{
							line.setVisibility(View.GONE);
						}
						
						if (textView != null)
						{							
							textView.setVisibility(View.GONE);
						}
					}
					
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView)
							trackInfoView.findViewById(R.id.description_text);

					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (heading != null)
						{
							heading.setVisibility(View.VISIBLE);
						}
						
						if (line != null)
						{
							line.setVisibility(View.VISIBLE);
						}
						
						if (textView != null)
						{
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							
							ScrollView scrollView = (ScrollView)
									trackInfoView.findViewById(R.id.scrollview);
							
							if (scrollView != null)
							{
								// Scroll once the view has been laid out
								scrollView.post(new ScrollViewDelayedRunnable(this, scrollView));
							}
						}
					}
					else
					{
						if (heading != null)
						{
							heading.setVisibility(View.GONE);
						}
						
						if (line != null)
						{
							line.setVisibility(View.GONE);
						}
						
						if (textView != null)
						{							
							textView.setVisibility(View.GONE);
						}
					}
				}				
			}
			
			break;
			
		case 3:
			AudioItem item = pendingInfoItem;
			
			if (item != null)
			{
				if (item.getType().isLiveStream())
				{
					if (isDifferentHtml(item.getUri()))
					{
						pendingInfoItem = item;
						
						TrackEventCallback callback =
								new TrackEventCallback(this, item);
		         	         
						MetadataFetchTask metadataFetchTask = new MetadataFetchTask(callback);
						infoTask = metadataFetchTask;
						
						metadataFetchTask.execute(new String[] { item.getUri() });
					}
					else
					{
						this.showTrackInfo(item, StreamMetadata.empty());
					}
				}
				else
				{
					pendingInfoItem = item;
					
					TrackInfoCallback7 callback =
							new TrackInfoCallback7(this, item);
		         	         
					if (item.isAsset())
					{
						AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
						infoTask = assetInfoTask;
						
						try 
						{
							String filename = item.getUri();
							// Asset paths are relative to the playlist folder. For example, folder
							// F and file track1 open F/track1, and an empty folder leaves the name
							// unchanged.
							String folder = playlist != null ? playlist.getFolder() : "Audio83674/playlist_513012_530702_83674";
							
							if (folder != null && ! "".equals(folder))
							{
								filename = folder + "/" + filename;
							}
							
							assetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
						} 
						catch (IOException e) 
						{
							e.printStackTrace();
							
							infoTask = null;
							
							pendingInfoItem = null;
							
							// Show the track info dialog again
							if (mainHandler != null)
							{
								mainHandler.post(new ShowTrackInfoRunnable(this, item));
							}
						}
					}
					else
					{
						StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
						infoTask = streamInfoTask;
						streamInfoTask.execute(new String[] { item.getUri() });

					}
				}
			}
			else
			{
				// Show the error                
				if (mainHandler != null)
				{
					mainHandler.post(new TrackInfoErrorRunnable5(this));
				}						
			}
            break;			
		}
	}

	/**
	 * Checks the submenu entries for the saved modes each time the menu is shown, so they follow
	 * changes made through the indicator boxes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		SubMenu subMenu;
		
		MenuItem item = menu.findItem(R.id.shuffle_mode);
	
		if (item != null)
		{
			subMenu = item.getSubMenu();
        
			if (subMenu != null)
        	{
        		if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL)
        		{
			        item = subMenu.findItem(R.id.shuffle_mode_off);           		
        		}
        		else
        		{
        			item = subMenu.findItem(R.id.shuffle_mode_on);
        		}
        		
        		if (item != null)
        		{
        			item.setChecked(true);
        		}
        	}
		}
		
		item = menu.findItem(R.id.repeat_mode);
        
        if (item != null)
        {
        	subMenu = item.getSubMenu();
        	
        	if (subMenu != null)
        	{
        		RepeatMode repeatMode = getRepeatMode();
        		
        		int repeatModeId;
        		
        		switch (repeatMode)
        		{
        		case ALL_TRACKS:
        			repeatModeId = R.id.repeat_mode_all;
        			break;
        			
        		case ONE_TRACK:
        			repeatModeId = R.id.repeat_mode_single;
        			break;
        			
        		case OFF:
        		default:
        			repeatModeId = R.id.repeat_mode_off;
        		}
        		
        		item = subMenu.findItem(repeatModeId);
        		
        		if (item != null)
        		{
        			item.setChecked(true);
        		}
        	}
        }
	
	    return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * False whenever the service is unbound or this screen has no playlist.
	 */
	final boolean isPlaylistActive ()
	{
		// Only if this playlist is the one loaded in the service
		
		return audioService != null && playlist != null 
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * For expandable playlists, refreshes from the manager on the way back. An EXPANDED status
	 * triggers another expansion, a SAVED status reloads the file with a 24-hour limit, and any
	 * other status does nothing.
	 */
	@Override
	protected void onRestart() 
	{
		super.onRestart();

		if (playlistExpandable)
		{
			LifecycleHelper.detachAll();

			PlaylistStatus status = Audio83674_PlaylistManager.getStatus(this); 
			
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				// Max age of 24 hours
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		 if (listState != null)
		 {
			 // Restore the stored list state of the user interface
			 this.getListView().onRestoreInstanceState(listState);
			 
			 listState = null;
		 }
		
		LifecycleHelper.onActivityResumed(this);
	}

	  @Override
	  public Object onRetainNonConfigurationInstance() 
	  {
		  configChanging = true;
		  
	    return super.onRetainNonConfigurationInstance();
	  }
	 
	/**
	 * Writes every key that onCreate and onRestoreInstanceState read back. The scroll offset is
	 * written only while the info dialog is showing, and pendingInfoItem only while a fetch is
	 * pending.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    
	    // Remember our list view's state
	    listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
	    
	    if (pendingInfoItem != null)
	    {
	    	outState.putParcelable("GettingTrackInfo", pendingInfoItem);
	    }
	    
	    outState.putString("LastBad7Html", lastBadHtml);

	    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
	    
	    if (showingTrackInfo)
	    {
	    	if (trackInfoView != null)
	    	{
	    		View view = trackInfoView.findViewById(R.id.scrollview);
	    		
	    		if (view != null)
	    		{
					trackInfoScrollY = view.getScrollY();
				    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
	    		}
	    	}	    	
	    }
	    
	    
	    outState.putString("TrackInfoTitle", trackInfoTitle);
	    outState.putString("TrackInfoAlbum", trackInfoAlbum);
	    outState.putString("TrackInfoArtist", trackInfoArtist);
	    outState.putString("TrackInfoYear", trackInfoYear);
	    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
	    outState.putString("TrackInfoDescription", trackInfoDescription);

	    outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);	    
	    outState.putBoolean("NeedRefreshAction", needRefreshAction);
	    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
	    outState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds the player service unless it is bound or a bind is pending. Registers each of the four
	 * receivers only if its field is still null, binds the cache service, then refreshes the seek
	 * bar. Each step has a matching release in onStop, which nulls the field so the next onStart
	 * registers again.
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		LifecycleHelper.onActivityStarted(this);
		
		ActionBar actionBar = getSupportActionBar();	
        ActivityHelper.applyTheme(actionBar, this.themeStyle);
        
		streamType = PodcastPreferences.getStreamType(this);
        
        if (! serviceBound && ! bindingRequested)
        {
        	bindingRequested = true;

        	Intent intent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null,
        			this, AudioService.class);
            intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 
            		0);
            
    		bindService(intent, audioServiceConnection, 
    				Context.BIND_AUTO_CREATE);
        }
        
        if (audioServiceReceiver == null)
        {
        	// Set up the broadcast receiver for the audio service
            IntentFilter playerIntentFilter = 
            		new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
            playerIntentFilter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
            playerIntentFilter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
            playerIntentFilter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
            playerIntentFilter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
            playerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio83674$AudioServiceReceiver(this);
            
            if (audioServiceReceiver != null)
            {
            	this.registerReceiver(audioServiceReceiver, playerIntentFilter);
            }
        }
            
        if (setRingtoneReceiver == null)
        {
        	// Set up the broadcast receiver for the ringtone service
            IntentFilter filter = new IntentFilter(
            		"com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio83674$SetRingtoneReceiver(this);
            
            if (setRingtoneReceiver != null)
            {
            	this.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        
		if (playlistManagerReceiver == null)
		{
	    	// Add receiver for the playlist manager
	        IntentFilter playlistIntentFilter = 
	        		new IntentFilter("com.draralio.king.james.bible.free.Audio83674.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        playlistIntentFilter.addAction("com.draralio.king.james.bible.free.Audio83674.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        playlistIntentFilter.addAction("com.draralio.king.james.bible.free.Audio83674.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        playlistIntentFilter.addAction("com.draralio.king.james.bible.free.Audio83674.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        playlistIntentFilter.addAction("com.draralio.king.james.bible.free.Audio83674.PlaylistManager.broadcast.ERROR");
	        playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Audio83674$PlaylistManagerReceiver(this);
	        
	        if (playlistManagerReceiver != null)
	        {
	        	this.registerReceiver(playlistManagerReceiver, playlistIntentFilter);
	        }
		}
		if (!playerReady)
		{
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio83674$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.audioActivity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}

	    updateSeekBar();

	}
    
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * releases everything onStart acquired and forgets the cached views, so they are looked up
	 * again later.
	 */
	@Override
	protected void onStop() 
	{
	    super.onStop();

		// Make sure the playlist gets saved
		if (playlistExpandable)
		{
			if (! Audio83674_PlaylistManager
					.isSavingOrExpanding(this))
			{
				savePlaylist();
			}
		}
		
		if (metadataTask != null)
		{
			metadataTask.cancel(true);
			metadataTask = null;
		}
		
		if (serviceBound)
	    {
	    	unbindService(audioServiceConnection);
	    	serviceBound = false;
	    	bindingRequested = false;
	    }
		
	    if (audioServiceReceiver != null)
	    {
	    	unregisterReceiver(audioServiceReceiver);
	    	
	    	audioServiceReceiver = null;
	    }
	    
		if (setRingtoneReceiver != null)
	    {
	    	unregisterReceiver(setRingtoneReceiver);
	    	setRingtoneReceiver = null;
	    }
		
		if (playlistManagerReceiver != null)
		{
	    	unregisterReceiver(playlistManagerReceiver);
	    	playlistManagerReceiver = null;
		}
		if (playerReady)
		{
			unbindService(cacheServiceConnection);
			playerReady = false;
		}
		if (audioCacheServiceReceiver != null)
		{
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		
	    trackTitleView = null;
	    
	    seekBar = null;
		
		hideRefreshProgress();
		
		LifecycleHelper.onActivityStopped(this);
	}

	/**
	 * Empty override, so leaving the screen triggers no extra action here.
	 */
	@Override
    protected void onUserLeaveHint() 
	{
	}
}
