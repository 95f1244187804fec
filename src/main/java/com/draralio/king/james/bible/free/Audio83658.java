/*
 * Shows a playlist of audio tracks in a list and drives playback by sending action intents to a
 * bound AudioService, whose state comes back through broadcast receivers that update the seek bar,
 * title and play/pause buttons. Loading, expanding and saving the playlist are handed to the
 * Audio83658_PlaylistManager service, which answers with broadcasts; until then the playlist field
 * can be null, so most methods check it. Binding and receiver registration happen in onStart and
 * are undone in onStop, and bindPending keeps a second bind from starting while one is in flight.
 * Shuffle and repeat modes are stored in a shared preferences file and read back before falling
 * back to the playlist or the service. Track details are fetched by async tasks behind dialog 3
 * and shown in dialog 2, with their fields kept in instance state across recreation.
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

/**
 * Lists the tracks of a playlist and controls their playback through the
 * AudioService.
 */
public class Audio83658 extends SherlockListActivity implements View.OnClickListener
{

	private static boolean enabledByDefault = true;

	/* Action Bar support */
	private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy(); /** Home-as-up policy for action bar icon */
	/**
	 * -1 means not yet resolved; onCreate replaces it with ActivityHelper.getThemeIndex, and the
	 * value then styles the action bar and theme and picks the fallback share title.
	 */
	int themeMode = -1;
    /**
     * Null until the options menu is created, and again when the refresh item is removed;
     * showRefreshSpinner then defers through startProgressWhenReady instead of touching the menu.
     */
    private MenuItem refreshItem; /** Refresh item in the options menu */
	
	/* Background */
	private ImageView backgroundView; /** Background image */

    /* Share support */
    private boolean shareMenuEnabled = true; /** Includes Share? */
    
    /* Settings */
    private StreamType streamType = StreamType.STREAM; /** The preferred stream type */

	/* Playlist variables */
	private boolean startProgressWhenReady; /** Refresh spinner should start when ready */
	/**
	 * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; it follows
	 * playlistExpandable in onCreate and is kept across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
	 */
	private boolean configChanging; /** Set before a config change */
	/**
	 * List scroll state captured in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume, after which it is cleared so a later resume doesn't jump back to
	 * it.
	 */
	private Parcelable listState;

	/* Track info */
    boolean showingTrackInfo; /** Dialog is visible */
	/**
	 * Inflated once by onCreateDialog for dialog 2 and filled by onPrepareDialog each time that
	 * dialog is shown; onSaveInstanceState reads its scroll view.
	 */
	private View trackInfoView;
	/**
	 * Captured from the dialog's scroll view only while the info dialog is showing, and restored
	 * in onCreate with a default of 0.
	 */
	int trackInfoScrollY; /** Saved scroll position */
	/**
	 * An empty or null trackInfo string makes onPrepareDialog hide the matching heading, line and
	 * text; for the title it shows a "no title" string instead.
	 */
	String trackInfoTitle; /** For saving state */
	String trackInfoAlbum; /** For saving state */
	String trackInfoArtist; /** For saving state */
	String trackInfoYear; /** For saving state */
	String trackInfoShoutcast; /** For saving state */
	String trackInfoDescription; /** For saving state */
	
    /* Toast */
	private Toast toast = null;

	/* Shoutcast support */
    volatile String lastHtml; /** Last data retrieved for Shoutcast stream */
    /**
     * Set before dialog 3 starts an info task and cleared by showMetadata or on an asset error;
     * onCreate treats a restored non-null value as a track-info request still in progress.
     */
    AudioItem pendingItem; /** Item for which we're getting info */
    
	/* UI */
	SeekBar seekBar; /** May be null */
	/**
	 * Looked up lazily by setCurrentTime; stopBlinking does nothing while it is still null.
	 */
	TextView timeCurrentView; /** Time of current track position */
	private TextView timeTotalView; /** Total time of current track */
	private TextView trackTitleView; /** Current track title */
	/**
	 * Written by setTrackTitle and saved in instance state so onCreate can show the same title
	 * after recreation.
	 */
	String statusText; /** Last text shown as the track title */
	/**
	 * Play and pause are shown one at a time by updatePlayButtons; both are looked up lazily while
	 * null.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/* Service and Broadcast Receiver */
    AudioService audioService;
    /**
     * The receivers are created and registered in onStart only while null, and unregistered and
     * nulled in onStop, so each is registered at most once per start.
     */
    private Audio83658$AudioServiceReceiver audioReceiver; /** Receives update, position, error messages */
    private Audio83658$SetRingtoneReceiver ringtoneReceiver; /** Receives completion messages */
	/**
	 * onStop unbinds only when this is true and then clears it together with bindPending.
	 */
	boolean bound = false; /** True if I have a good audioService bound */
	/**
	 * Set before each bindService call so onStart won't bind again while a connection is pending;
	 * it is reset only in onStop after an actual unbind.
	 */
	private boolean bindPending = false; /** Only try binding once */
	/**
	 * Passed to every bindService for AudioService and to unbindService in onStop.
	 */
	private ServiceConnection audioConnection = new AudioConnection(this);
	/**
	 * Bound on each onStart and unbound unconditionally in onStop, so those two calls must stay
	 * paired.
	 */
	private ServiceConnection cacheConnection = new Audio83658CacheConnection(this);
	/**
	 * Unlike the other receivers, it gets its activity through a field set right after
	 * construction.
	 */
	private Audio83658$AudioCacheServiceReceiver audioCacheServiceReceiver;
	
	/* Permissions */
	private boolean ringtoneAllowed = true;
	/**
	 * These flags gate both which context-menu entries onCreateContextMenu adds and whether
	 * onContextItemSelected acts on them.
	 */
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;

	/* Cache support */
	AudioCacheService cacheService; /** May be null */
	
	/* Metadata support */
	TrackInfoTask infoTask;

	/* Playlist support */
	private Audio83658$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Null until built in onCreate or delivered by the playlist manager; the player may hold a
	 * different Playlist instance, which is compared with isSamePlaylist rather than by reference.
	 */
	Playlist playlist;
	/**
	 * Read in onCreate from the track type and file arrays, saved in instance state, and used by
	 * onRestart and onStop to decide on reloading or saving.
	 */
	private boolean playlistExpandable; // can this playlist be expanded from its basic min. file?
	/**
	 * When true, the next refreshListAdapter call that has both a playlist and a service may start
	 * track 0 and then clears it; onCreate resets it to false.
	 */
	boolean needsListRefresh;
	PlaylistLoader metadataHandle;
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private AsyncTask<?, ?, ?> trackInfoTask;
    /**
     * Added to list positions to get playlist indexes for clicks and context menus, and subtracted
     * when scrolling to the current track, so both directions use the same offset.
     */
    private int listOffset;
    
    /* Handler */
	private final Handler handler = new Handler(); // posts to the UI thread

	boolean loadingTrack;
	boolean pendingAction = false;

	/**
	 * Display rotation recorded at the end of onCreate; it stays -1 if the display can't be
	 * obtained.
	 */
	private int displayRotation = -1;

	/* Timers */
	ProgressTicker blinker = new ProgressTicker(new BlinkCallback(this));
	/**
	 * Posted on the seek bar with a 1000 ms delay by updateSeekBar, and only while the service
	 * reports that it is playing.
	 */
	Runnable positionUpdater = new PositionUpdater(this);

	/**
	 * Gets a suitable descriptive string for an AudioItem.
	 * @param item
	 * @return description string
	 */
	private String describeItem(AudioItem item)
	{
		// Builds "title (album, artist, year)" from the parts that are present, adds the URI after
		// a space when the item has a public URI, and passes the result to the listening_to
		// format. Example: title "Intro", album "Live", artist "Choir" and no year give "Intro
		// (Live, Choir)". With no title, the URI alone is used, without the parenthesis or the
		// public-URI check; a null item gives an empty description that is still wrapped by
		// listening_to.
		String desc = "";
		if(item != null)
		{
			desc = item.getTitle();
			if(desc != null && desc.length() > 0)
			{
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Parentheses appear only if at least one of the three parts is non-empty, so a
				// bare title gets no trailing " ()".
				if(hasAlbum || hasArtist || hasYear)
				{
					final String openParen = " ("; //$NON-NLS-1$
					desc = desc + openParen;
					if(hasAlbum)
					{
						desc = desc + album;
						if(hasArtist)
						{
							desc = desc + ", " + artist;
						}
						if(hasYear)
						{
							desc = desc + ", " + year;
						}
					}
					else
					{
						if(hasArtist)
						{
							desc = desc + artist;
							if(hasYear)
							{
								desc = desc + ", " + year;
							}
						}
						else
						{	// hasYear
							desc = desc + year;
						}
					}
					desc = desc + ")"; //$NON-NLS-1$
				}
				// Reached only with a non-empty title, so desc already has text here and the space
				// is always added before the URI.
				if(item.hasPublicUri())
				{
					if(desc.length() > 0)
					{
						desc = desc + " ";
					}
					desc = desc + item.getUri();
				}
			}
			else
			{
				desc = item.getUri();
				if(desc != null && desc.length() > 0)
				{
					desc = item.getUri();
				}
				else
				{
					desc = "";
				}
			}
		}
		return getString(R.string.listening_to, desc);
	}
	
	/**
	 * Tries to set the indicated playlist item as a ringtone, notification
	 * or alarm sound.
	 * 
	 * @param type must be one of RingtoneManager.TYPE_RINGTONE/TYPE_NOTIFICATION/TYPE_ALARM
	 * @param position is the player-compatible list position
	 */
    private void setAsRingtone(int position, int type)
    {
	    // ensure that external storage is available
	    String storageState = Environment.getExternalStorageState();
	    // Checks run in a fixed order, and each failure shows its own toast and returns: external
	    // storage is mounted, a playlist exists, the index is valid with an item, the item is not
	    // a live stream, and, for ringtones only, isPhoneIdle is true.
	    if(!Environment.MEDIA_MOUNTED.equals(storageState))
	    {
	        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
			return;
	    }
	    if(playlist == null)
	    {
	    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	return;
	    }
		AudioItem item = null;
		// An invalid index leaves item null, which ends in the "could not get selected item" toast
		// rather than an exception.
		if(playlist.isValidIndex(position))
	    {
			item = playlist.getItem(position);
	    }
	    if(item == null)
	    {
	    	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	    	return;
	    }
	    // If it's live streaming it can't be set as a ringtone
	    if(item.getType().isLiveStream())
	    {
	        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
			return;
	    }
		else if(!isPhoneIdle() && type == RingtoneManager.TYPE_RINGTONE)
		{
	        // isPhoneIdle is false only when the telephony manager reports PHONE_TYPE_NONE, so
	        // this refusal applies to devices without a phone radio; the notification and alarm
	        // types skip this check.
	        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}
		// Get all the file-handling stuff out of the UI Activity and the UI thread.
	    Intent i = new Intent(this, SetRingtoneService.class);
	    // The service gets the item, the playlist folder and the type as extras; ringtoneReceiver,
	    // registered only between onStart and onStop, hears its RINGTONE_SET and ERROR broadcasts.
	    i.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
	    i.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	    i.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", type);
	    startService(i);
	    // SetRingtoneReceiver will get the completion event
    }
    
    /**
	 * Calls the playlist manager service to load the playlist.
     * @param maxAgeMillisecs maximum age of the playlist to load
     */
    private void loadPlaylist(long maxAgeMillisecs)
    {
    	// Only starts the LOAD action; the playlist arrives later through a PLAYLIST_LOADED or
    	// PLAYLIST_NOT_LOADED broadcast to playlistReceiver.
    	Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83658.PlaylistManager.action.LOAD", null, this, Audio83658_PlaylistManager.class);
    	// expandPlaylist and savePlaylist use the same file name, so load, expand and save all
    	// work on one stored playlist.
    	intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83658_playlist.json");
    	intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
    	startService(intent);
    }
    
    /**
     * Sets up the list adapter and scrolls to the saved position. Call this only when the GUI thread
     * is active.
     * @param listView is the ListView that should be refreshed
     */
    void refreshListAdapter(ListView listView)
    {
    	// Returns at once on a null list; otherwise the work goes through getListAdapter and
    	// getListView.
    	if(listView == null)
    	{
    		return;
    	}
    	// The first call creates the adapter; later calls swap in the current playlist, which may
    	// be null, so a reloaded playlist reuses the same adapter.
    	if(getListAdapter() == null)
    	{
    		setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83658));
    	}
    	else
    	{
    		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
    		if(adapter != null)
    		{
    			adapter.setPlaylist(playlist);
    		}
    	}
    	// Restores the row and pixel offset that savePosition wrote; the defaults of 0 put the
    	// list at its top.
    	SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
		if(settings != null)
		{
	        int position = settings.getInt("listIndex", 0); //$NON-NLS-1$
	        int top = settings.getInt("listTop", 0); //$NON-NLS-1$
			getListView().setSelectionFromTop(position, top);
		}
    	// Autoplay runs once per needsListRefresh: track 0 starts when the service is stopped, or
    	// when it is paused on a different playlist, so a paused session of this same playlist is
    	// left alone.
    	if(needsListRefresh && playlist != null && audioService != null)
    	{
    		boolean playlistIsTheSame = playlist.isSamePlaylist(audioService.getPlaylist());
    		if(audioService.isStopped() || (audioService.isPaused() && !playlistIsTheSame))
    		{
        		// start playback
        		playTrack(0);
    		}
    		needsListRefresh = false;
    	}
    }

    /**
     * Fills the track info fields from the item and its stream metadata.
     * @param item
     * @param metadata
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata)
    {
    	// With real metadata, the title gets the stream's current song title after a blank line
    	// and the shoutcast section lists status and listener counts; otherwise that section is
    	// emptied so onPrepareDialog hides it.
    	if(metadata != null && metadata != StreamMetadata.empty())
    	{
    		String lineSeparator = System.getProperty("line.separator");
    		if(metadata.getSongTitle().length() > 0)
    		{
    			// Example: item title "News" and song title "Item A" give "News", an empty line,
    			// then "Item A".
    			trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
    		}
    		else
    		{
    			trackInfoTitle = item.getTitle();
    		}
    		// A non-zero status reads as online and zero as offline.
    		trackInfoShoutcast = new StringBuilder()
    			.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
    			.append(lineSeparator)
    			.append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
    			.append(lineSeparator)
    			.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
    			.append(lineSeparator)
    			.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
    			.append(lineSeparator)
    			.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
    			.toString();
    	}
    	else
    	{
    		trackInfoTitle = item.getTitle();
    		trackInfoShoutcast = "";
    	}
    	// Artist, album and year are cleared, so dialog 2 hides those rows for every item prepared
    	// here.
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	trackInfoDescription = item.getDescription();
    }

    /**
	 * Uses the UI thread to display metadata that has been read from the 
	 * server on an async thread.
     * @param item
     * @param metadata
     */
    void showMetadata(AudioItem item, StreamMetadata metadata)
	{
		// Clearing infoTask and pendingItem on the calling thread marks the fetch as finished
		// before the UI runnable runs, so onSaveInstanceState no longer saves the item as pending.
		infoTask = null;
		pendingItem = null;
		if(handler != null)
		{
			handler.post(new Audio83658ShowMetadataRunnable(this, item, metadata));
		}
	}

    /**
     * Updates the shuffle icon to match the indicated shuffle mode.
     * @param mode is the shuffle mode to use
     */
	private void updateShuffleIcon(PlaylistMode mode)
	{
		// Any mode other than SHUFFLE shows the off icon; nothing happens if the indicator view
		// isn't in the layout.
		ImageView icon = (ImageView)findViewById(R.id.indicator_shuffle);
		if(icon != null)
		{
			switch(mode)
			{
			case SEQUENTIAL:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}
	
	/**
	 * Sets the shuffle mode on the playlist and on the player's playlist,
	 * reshuffling when the new mode is shuffle, updates the indicator and
	 * saves the mode as a preference.
	 * 
     * @param mode is the shuffle mode to use
     * @param status is the message to show as a Toast, or null for none
     */
	private void setPlaylistMode(PlaylistMode mode, String status)
	{
		// Applies the mode to this activity's playlist and, separately, to the player's playlist,
		// because they can be different instances.
		if(playlist != null)
		{
			playlist.setPlaylistMode(mode);
			if(mode == PlaylistMode.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		Playlist playerPlaylist = null;
		if(audioService != null)
		{
			playerPlaylist = audioService.getPlaylist();
		}
		if(playerPlaylist != null)
		{
			playerPlaylist.setPlaylistMode(mode);
			// The player's list is shuffled here only when there is no local playlist or its
			// tracks differ from the local one; with the same tracks, only its mode is set.
			if(mode == PlaylistMode.SHUFFLE && (playlist == null || !playerPlaylist.hasSameTracks(playlist)))
			{
				playerPlaylist.shuffle();
			}
		}
		updateShuffleIcon(mode);
		// Stored in the shared AudioActivity preferences file under PLAYLIST_MODE, which
		// getPlaylistMode reads first; commit writes it synchronously.
		SharedPreferences dataStore = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if(dataStore != null)
		{
			SharedPreferences.Editor editor = dataStore.edit();
			if(editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if(status != null && status.length() > 0)
		{
			showToast(status);
		}
	}
	
	/**
     * Updates the repeat icon to match the indicated repeat mode.
     * @param mode is the repeat mode to use
     */
	private void updateRepeatIcon(RepeatMode mode)
	{
		// Unknown modes fall back to the off icon, as OFF does.
		ImageView icon = (ImageView)findViewById(R.id.indicator_repeat);
		if(icon != null)
		{
			switch(mode)
			{
			case OFF:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}
	
	/**
	 * Sets the repeat mode on the player and the playlist, updates the
	 * indicator and saves the mode as a preference.
	 * 
     * @param mode is the repeat mode to use
     * @param status is the message to show as a Toast, or null for none
     */
	private void setRepeatMode(RepeatMode mode, String status)
	{
		// Unlike setPlaylistMode, the service itself receives the repeat mode, not the service's
		// playlist.
		if(audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if(playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		// Saved under REPEAT_MODE in the same file getRepeatMode reads, so the choice outlives
		// this activity.
		SharedPreferences dataStore = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if(dataStore != null)
		{
			SharedPreferences.Editor editor = dataStore.edit();
			if(editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if(status != null && status.length() > 0)
		{
			showToast(status);
		}
	}

	/**
	 * Updates the play and pause buttons to match the argument
	 * playing flag.
	 * @param playing is true to show the pause button while this playlist plays
	 */
	void updatePlayButtons(boolean playing)
	{
		// A true argument is narrowed by isPlaylistPlaying, so the pause button shows only when
		// the player holds this activity's playlist; false always shows the play button.
		if(playing)
		{
			playing = isPlaylistPlaying();
		}
		if(playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null)
		{
			if(playing)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if(pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null)
		{
			if(playing)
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
	 * Checks whether the indicated URI has a cached file.
	 * @param uri
	 * @return true if the cached file exists
	 */
	boolean isCached(String uri)
	{
		// False without a bound cache service or with a null or empty URI; otherwise it checks for
		// the file at the path the cache service maps the URI to.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Compares the argument text against the last HTML.
	 * @param html
	 * @return true if there is new HTML to be processed
	 */
	boolean isNewHtml(String html)
	{
		// False for null input; onPrepareDialog passes a stream URI here, so a fetch starts only
		// when that value differs from lastHtml.
		return html != null && !html.equals(lastHtml);
	}
	
	/**
	 * Starts playback of the indicated track. Input
	 * is the player-compatible list position of the
	 * target track. Makes the track current in the
	 * playlist and hands the playlist to the player.
	 */
	private void playTrack(int track)
	{
		// Setting the current index first means the player receives the playlist already
		// positioned on the requested track.
		if(playlist != null)
		{
			playlist.setCurrentIndex(track);
		}
		// The item is read through the list adapter, so track must be a valid adapter position.
		BaseAdapter adapter = (BaseAdapter)getListAdapter();
		AudioItem clicked = (AudioItem)adapter.getItem(track);
		if(clicked != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.preparePlaylist();
			// Auto-resume is turned off for an explicit play, then the PLAY action with the
			// TRACK_INDEX extra starts the chosen track.
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	    	intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", track);
			startService(intent);
			// Clearing the cached title view makes the next updateSeekBar call look it up again
			// and set the now-playing text.
			trackTitleView = null;
			// Without a bound service, the same play intent is also used to bind; otherwise the
			// seek bar is refreshed right away.
			if (!bound)
			{
				bindPending = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateSeekBar();
			}
		}
	}

	/**
	 * Hands the indicated playlist to the player, keeping the player's
	 * current track when the playlists match.
	 * @param newPlaylist
	 */
	void updatePlayerPlaylist(Playlist newPlaylist)
	{
		// Decides whether the player can switch to newPlaylist without losing its place; if the
		// player's list is neither the current playlist nor newPlaylist, the player is left alone.
		if(audioService != null && newPlaylist != null)
		{
			Playlist playerPlaylist = audioService.getPlaylist();
			if(playerPlaylist != null)
			{
				Playlist.sync();
				if(!playerPlaylist.isSamePlaylist(playlist))
				{
					if(!playerPlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}
					// Keeps the player's own index when it still points at the item the service is
					// playing; otherwise it looks the playing item up in newPlaylist, first by
					// item, then by URI. Example: the player index is 4 but the service plays Y,
					// and Y is at 7 in newPlaylist, so 7 becomes current. An index that
					// isValidIndex rejects leaves newPlaylist's index unchanged.
					int index = playerPlaylist.getCurrentIndex();
					if(index == -1 || !AudioItem.isSame(playerPlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem current = audioService.getCurrentItem();
						if(current != null)
						{
							index = newPlaylist.indexOf(current);
							if(index == -1)
							{
								index = newPlaylist.indexOfUri(current.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
					if(newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the player had a playlist, including when it
				// matched the current playlist.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			// Reached whenever the service and newPlaylist exist and the early return didn't fire,
			// even if the player had no playlist.
			audioService.setPlaylist(newPlaylist);
			audioService.preparePlaylist();
		}
	}

	/**
	 * Shows the specified message but doesn't wait around for things to settle.
	 * @param status
	 */
	private void showToast(String status)
	{
		// Reuses one Toast object and resets its text, rather than creating a new Toast for every
		// message.
		if(status != null && status.length() > 0)
		{
			if(toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null)
			{
				toast.setText(status);
				toast.show();
			}
		}
	}
    
    /**
     * Gets the string name for the ringtone types defined in the RingtoneManager, i.e. <br>
     * RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM. <br>
     * Only suitable for those leaf constants.
     * @param type must be one of RingtoneManager.TYPE_RINGTONE/TYPE_NOTIFICATION/TYPE_ALARM.
     * @return the type name, such as "ringtone"
     * @throws IllegalArgumentException if the type is not one of the leaf constants.
     */
    private String ringtoneTypeName(int type)
    {
    	// Only the three leaf types map to names; setAsRingtone calls this just on its refusal
    	// paths, with the type it was given.
    	String result = null;
    	switch(type)
    	{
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
	    		throw new IllegalArgumentException("Invalid type: "+type); //$NON-NLS-1$
    	}
    	return result;
    }
    
    /**
     * Sets the total time on the playback bar.
     * @param formattedTotalTime must be a non-empty string
     */
    private void setTotalTime(String formattedTotalTime)
    {
    	// The view is looked up once and cached; if the layout lacks it, the call does nothing.
    	if(timeTotalView == null)
    	{
    		timeTotalView = (TextView)findViewById(R.id.time_total);
    	}
		if(timeTotalView != null)
		{
			timeTotalView.setText(formattedTotalTime);
		}
    }
    
    /**
     * Displays the formatted time on the screen.
     * @param formattedCurrentTime must be a non-empty string
     */
    final void setCurrentTime(String formattedCurrentTime)
    {
    	if(timeCurrentView == null)
    	{
    		timeCurrentView = (TextView)findViewById(R.id.time_current);
    	}
		if(timeCurrentView != null)
		{
			timeCurrentView.setText(formattedCurrentTime);
		}
    }
    
    /**
     * Launches the playlist manager to expand the current playlist.
     * Starts the refresh spinner.
     */
    final void expandPlaylist()
    {
    	// The builder sets the folder, modes and activity name but no tracks; the track arrays go
    	// to the manager as resource ids, and the manager fills the playlist.
    	Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83658.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio83658_PlaylistManager.class);
    	Playlist expandedPlaylist =
    			new PlaylistExpander(this)
    			.setFolder("Audio83658/playlist_513012_530702_83658") // get this folder
    			.setSource(PlaylistSource.AUTOMATIC)
    			.setPlaylistMode(getPlaylistMode())
    			.setRepeatMode(getRepeatMode())
    			.setActivityClassName(this.getClass().getName())
    			.build();
    	if(expandedPlaylist != null)
    	{
    		// Handed over through a static setter before startService, so the manager can find the
    		// playlist when the EXPAND action runs.
    		Audio83658_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
        	intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83658_track_files);
        	intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83658_track_titles);
        	intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83658_track_descriptions);
        	intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83658_track_types);
        	intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83658_playlist.json");
        	intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        	startService(intent);
        	// The spinner stays until hideRefreshSpinner, which also runs in onStop.
        	showRefreshSpinner();
    	}
    	else
    	{
	    	// When the build fails, the old playlist stays and the adapter is refreshed with it.
	    	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        	refreshListAdapter(this.getListView());
    	}
    }

    /**
     * Sets the track title and saves it for later use.
     */
    final void setTrackTitle(String title)
    {
    	// statusText is kept even when the view is missing, so it still reaches instance state.
    	statusText = title;
    	if(trackTitleView == null)
    	{
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
		if(trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
    }
    
	/**
	 * Gets a Repeat mode value based on the preference
	 * or (if it's missing) the playlist, or audio service,
	 * or off if it's all null.
	 * 
	 * @return the repeat mode to use
	 */
	final RepeatMode getRepeatMode()
	{
		// go first to the preference
		RepeatMode result = null;
		// When preferences are available, the stored name, defaulting to OFF, always decides; the
		// playlist and service fallbacks apply only if getSharedPreferences returns null. valueOf
		// throws IllegalArgumentException for a stored name that isn't a RepeatMode constant.
		SharedPreferences dataStore = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if(dataStore != null)
		{
			String enumName = dataStore.getString("REPEAT_MODE", RepeatMode.OFF.name());
			result = RepeatMode.valueOf(enumName);
		}
		if(result == null)
		{	// it's not in preferences
			if(playlist != null)
			{
				result = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				result = audioService.getRepeatMode();
			}
			else
			{
				result = RepeatMode.OFF;
			}
		}
		return result;
	}

	/**
	 * Gets PlaylistMode value based on the preference or
	 * (if it's missing) the playlist, or the audio service,
	 * or sequential (if it's all null).
	 * 
	 * @return the mode to use
	 */
	final PlaylistMode getPlaylistMode()
	{
		// go first to the preference
		PlaylistMode result = null;
		// Same rule as getRepeatMode: the stored name, defaulting to SEQUENTIAL, decides whenever
		// preferences exist, and an unknown name makes valueOf throw.
		SharedPreferences dataStore = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if(dataStore != null)
		{
			String enumName = dataStore.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
			result = PlaylistMode.valueOf(enumName);
		}
		if(result == null)
		{	// it's not in preferences
			if(playlist != null)
			{
				result = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				result = audioService.getPlaylistMode();
			}
			else
			{
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}
	
	/**
	 * Saves the list position and the playlist state as local
	 * preferences.
	 */
	private void savePosition()
	{
		// Saves the first visible row and its top pixel offset, which is 0 when no child row
		// exists, as in an empty list, for refreshListAdapter to restore.
		int position = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = 0; // v can be null
		if(v != null)
		{	// there should be a row there
			top = v.getTop();
		}
		// Uses the activity-private getPreferences file, not the shared file that holds the modes.
		SharedPreferences settings = this.getPreferences(Activity.MODE_PRIVATE);
		if(settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null)
			{
				editor.putInt("listIndex", position); //$NON-NLS-1$
				editor.putInt("listTop", top); //$NON-NLS-1$
				// Player state and the current index are saved only when a playlist exists.
				if(playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name()); //$NON-NLS-1$
					editor.putInt("currentTrack", playlist.getCurrentIndex()); //$NON-NLS-1$
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Checks to see if the player is set up using this playlist.
	 * @return true if this list is playing
	 */
	final boolean isPlaylistPlaying()
	{
		// True when the player holds this playlist, whether it is playing, paused or stopped;
		// false if either side is missing.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Checks whether the device has a phone radio.
	 * @return true if the phone type is not "none" or can't be determined
	 */
	private boolean isPhoneIdle()
	{
		// Returns true also when no TelephonyManager is available; it tests the phone type, not
		// the call state.
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if(manager == null || manager.getPhoneType()!=TelephonyManager.PHONE_TYPE_NONE)
		{
			return true;
		}
		return false;
	}
	
    /**
     * Builds an Intent ready to send to the Share menu.
     * If the player has a prepared track, the Intent is about that;
     * otherwise it's about the playlist's current item. If nothing
     * specific is available, a generic message is used.
     * 
     * @return the share Intent
     */
    private Intent buildShareIntent()
    {
		// Order of preference: the service's now-playing text (skipped when it equals the no_track
		// string) plus a public URI, then a description of the playlist's current item, then the
		// app title.
		String message = ""; //$NON-NLS-1$
		if(audioService != null && audioService.hasCurrentTrack())
		{
			String trackName = audioService.getNowPlayingText();
			if(trackName != null && trackName.length() > 0)
			{	// The track title was already set and ready to use
				if(!trackName.equals(getString(R.string.no_track)))
				{
					message = getString(R.string.listening_to, trackName);
				}
			}
			AudioItem item = audioService.getCurrentItem();
			if(item != null)
	        {
				if(item.hasPublicUri())
				{
					if(message.length() > 0)
					{
						message += " ";
					}
					message += item.getUri();
				}
	        }
		}
		else if(playlist != null && playlist.getCurrentIndex() != -1)
		{
			// Share whatever is currently selected
			message = describeItem(playlist.getCurrentItem());
		}
		// Also reached when the service has a track whose text is empty or equals no_track and
		// whose URI isn't public.
		if(message.length() == 0)
		{
			// Fall back to the title for the theme mode
			message = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeMode));
		}
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        return intent;
    }

    /**
     * Sets the action menu to show the refresh indeterminate progress
     * bar item.
     */
    private void showRefreshSpinner()
    {
		// Without the refresh item, the request is remembered, and onCreateOptionsMenu calls this
		// again once the item exists.
		if(refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else
		{
			startProgressWhenReady = true;
		}
    }

    /**
     * Hides the refresh indeterminate progress bar item.
     */
    final void hideRefreshSpinner()
    {
		// Also drops a deferred spinner request, so a later menu creation won't start it.
		if(refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
    }

    /**
     * Stops the blinker and shows the current time again.
     */
    void stopBlinking()
    {
    	// Restores visibility because the blinker may have left the current time hidden.
    	if(blinker != null && timeCurrentView != null)
    	{
    		blinker.stop();
    		timeCurrentView.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * Resets the seek bar and the current time to zero.
     */
    void resetSeekBar()
    {
    	if(seekBar == null)
    	{
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}
    	if(seekBar != null)
    	{
    		seekBar.setProgress(0);
    	}
    	// The time label is reset together with the bar, so both read 0:00.
    	setCurrentTime("0:00");
    }

    /**
     * Starts the blinker.
     */
    void startBlinking()
    {
    	if(blinker != null)
    	{
    		blinker.start();
    	}
    }

    /**
     * Updates the shuffle and repeat icons from the current modes.
     */
    void updateModeIcons()
    {
    	// Reads the modes through the preference-first getters, so the icons match the stored
    	// choices.
    	updateShuffleIcon(getPlaylistMode());
    	updateRepeatIcon(getRepeatMode());
    }

    /**
     * Starts playback of the first track.
     */
    void playFirstTrack()
    {
    	// Plays playlist index 0 directly, without adding listOffset.
    	playTrack(0);
    }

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
     * Initializes or refreshes the seekbar. Called from onStart() and
     * when a track is started while the service is bound.
     */
    final void updateSeekBar()
    {
    	// Looked up again on each call because onStop clears the field. The bar is enabled only
    	// while the player holds this playlist, and a position or duration of -1 is shown as 0:00.
    	seekBar = (SeekBar)findViewById(R.id.seekbar);
		if(seekBar != null)
		{
			if (audioService != null && isPlaylistPlaying())
			{
				seekBar.setEnabled(true);
				if(audioService.hasCurrentTrack())
				{
					seekBar.setMax(audioService.getDuration());
					// A null trackTitleView, left by playTrack or onStop, is the signal to pull in
					// the now-playing text.
					if(trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getCurrentPosition();
					if(position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTime(TimeFormat.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if(duration != -1)
					{
						setTotalTime(TimeFormat.format(duration));
					}
					else
					{
						setTotalTime("0:00");
					}
					if(audioService.isPlaying())
					{
						// The position updater is scheduled only while playing, one second out.
						seekBar.postDelayed(positionUpdater, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
				// A new listener is attached on every refresh and replaces the previous one.
				seekBar.setOnSeekBarChangeListener(new Audio83658SeekBarListener(this));
				updatePlayButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
    }

	/**
	 * Asks the playlist manager to save the current playlist.
	 */
	final void savePlaylist()
	{
		// The playlist goes to the manager through the static setter, which must be called before
		// startService so the SAVE action sees it.
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83658.PlaylistManager.action.SAVE", null, this, Audio83658_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83658_playlist.json");
		Audio83658_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// LifecycleHelper.checkActivity runs before the superclass handles the back press.
		LifecycleHelper.checkActivity(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport buttons and the two mode indicators by view id. Play hands this
	 * playlist to the service and starts it at the playlist's current index (0 without a
	 * playlist); pause and stop only send their action. Prev and next go to the service only when
	 * it holds this playlist; otherwise they move the local selection and redraw the list, and
	 * with no playlist they show an error.
	 */
	@Override
	public void onClick(View buttonView)
	{
		if(buttonView != null)
		{
			int id = buttonView.getId();
			if(id == R.id.play)
			{
				if(audioService != null)
				{
					// The service receives this playlist before the play action, so pressing play
					// switches the player to this list even if it held another.
					audioService.setPlaylist(playlist);
					audioService.preparePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int index = 0;
					if(playlist != null)
					{
						index = playlist.getCurrentIndex();
					}
					intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
					// PLAYER_TYPE 0 matches the value used when binding in onStart.
					intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if(id == R.id.pause)
			{
				if(audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if(id == R.id.stop)
			{
				if(audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if(id == R.id.prev)
			{
				// isPlaylistPlaying also ensures audioService is non-null before it is used here.
				if(isPlaylistPlaying())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if(playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if(id == R.id.next)
			{
				if(isPlaylistPlaying())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if(playlist != null)
				{
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if(id == R.id.indicator_shuffle_box)
			{
				// Toggles between the two modes; any stored mode other than SEQUENTIAL counts as
				// shuffle being on.
				if(getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if(id == R.id.indicator_repeat_box)
			{
				// Each tap advances OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
				RepeatMode mode = getRepeatMode();
				switch(mode)
				{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	/**
	 * The menu item's id carries the row position and its group id carries the action; listOffset
	 * turns the position into a playlist index. Every known group sets action to true even when
	 * its permission flag is off, so only unknown groups and id -1 reach the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean action = false;
		int id = item.getItemId();
		if(id != -1)
		{
			id = id + listOffset;
			switch(item.getGroupId())
		    {
		        case 1: // set as ringtone
		        {
		        	if(ringtoneAllowed)
		        	{
		        		setAsRingtone(id, RingtoneManager.TYPE_RINGTONE);
		        	}
		        	action=true;
		            break;
		        }
		        case 2: // set as notification sound
		        {
		        	if(notificationAllowed)
		        	{
		        		setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
		        	}
		        	action=true;
		            break;
		        }
		        case 3: // set as alarm sound
		        {
		        	if(alarmAllowed)
		        	{
		        		setAsRingtone(id, RingtoneManager.TYPE_ALARM);
		        	}
		            action=true;
		            break;
		        }
		        case 4: // share
		        {
		        	if(shareAllowed)
		        	{
		        		// Shares a description of the chosen row's item, not of the track the
		        		// service is playing.
		        		Intent shareIntent = null;
		        		if(playlist != null)
		        		{
		        			AudioItem item2 = playlist.getItem(id);
		        			if(item2 != null)
		        			{
		        				String message = describeItem(item2);
		        				if(message.length() == 0)
		        				{
		        					// Fall back to the title for the theme mode
		        					message = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeMode));
		        				}
		        				shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		        				shareIntent.setType("text/plain");
		        				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		        			}
		        			else
		        			{
		        				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		        			}
		        		}
		        		else
		        		{
		        			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		        		}
		        		if(shareIntent != null)
		        		{
		        			startActivity(shareIntent);
		        		}
		        	}
		            action=true;
		            break;
		        }
	            case 6: // Track info
				{
					if (playlist != null)
					{
						AudioItem clicked = playlist.getItem(id);
						if(clicked != null)
						{
							clicked.getType().isLiveStream();
							// pendingItem must be set before showDialog(3), because
							// onPrepareDialog reads it to choose and start the info task.
							pendingItem = clicked;
							showDialog(3);
						}
					}
					action = true;
		            break;
				}
				case 11: // Download and play
	            {
	    			if(playlist != null)
	    			{
	    				AudioItem clicked = playlist.getItem(id);
	    				// Only cacheable, non-live items are downloaded. A bound cache service
	    				// queues the download directly; otherwise an intent starts the service,
	    				// and this play-after-download case passes true for the last queueDownload
	    				// argument and for AUTOPLAY.
	    				if(clicked != null && clicked.isCacheable() && !clicked.getType().isLiveStream())
	    				{
	    					if(cacheService != null)
	    					{
	    						cacheService.queueDownload(clicked.getUri(), false, true);
	    					}
	    					else
	    					{
	    						Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	    						intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", clicked.getUri());
	    						intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
	    						startService(intent);
	    					}
	    				}
	    			}
	    			action = true;
	            	break;
	            }
	            case 12: // Download
	            {
	    			if(playlist != null)
	    			{
	    				AudioItem clicked = playlist.getItem(id);
	    				// Same path as the case above, with false for the last queueDownload
	    				// argument and for AUTOPLAY, so the file is only downloaded.
	    				if(clicked != null && clicked.isCacheable() && !clicked.getType().isLiveStream())
	    				{
			    			if(cacheService != null)
			    			{
			    				cacheService.queueDownload(clicked.getUri(), false, false);
			    			}
			    			else
			    			{
			    				Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			    				intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", clicked.getUri());
			    				intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
			    				startService(intent);
			    			}
	    				}
	    			}
	    			action = true;
	    			break;
	            }
	            case 13: // Unpin
	            {
	            	// Cancelling needs the bound cache service; without it nothing happens.
	            	if(playlist != null && cacheService != null)
	            	{
	    				AudioItem clicked = playlist.getItem(id);
	    				if(clicked != null)
	    				{
	    					cacheService.cancelDownload(clicked.getUri());
	    				}
	            	}
	            	action = true;
	            	break;
	            }
				// Groups 14 and 15 both play the selected track through playTrack.
				case 14: // Play
				{
					playTrack(id);
					action = true;
					break;
				}
				case 15: // Play
				{
					playTrack(id);
					action = true;
					break;
				}
			    case 16: // Pause
			    {
			    	if (audioService != null && playlist != null)
			    	{
			    		boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
			    		// Pause and stop act only when the player holds this playlist and the
			    		// chosen row is its current track; other rows are ignored.
			    		if(playing && playlist.isCurrentIndex(id))
				    	{
				    		audioService.preparePlaylist();
				    		audioService.setAutoResume(false);
				    		Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				    		startService(intent);
				    	}
			    	}
			    	action = true;
			    	break;
			    }
				case 17: // Stop
				{
					if (audioService != null && playlist != null)
					{
						boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
						if(playing && playlist.isCurrentIndex(id))
						{
							audioService.preparePlaylist();
							audioService.setAutoResume(false);
				    		Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				    		startService(intent);
				    	}
				    }
			    	action=true;
			    	break;
				}
				case 18: // Clear bookmark
				{
					if(audioService != null && playlist != null)
					{
						boolean updated = false;
				    	// For the current track of the playing list, the player seeks to 0 and the
				    	// cached size is zeroed; for any other row, only the cached size is
				    	// zeroed, which needs a bound cache service. The list redraws only if
				    	// something changed.
				    	if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id))
				    	{
				    		audioService.preparePlaylist();
				    		audioService.setAutoResume(false);
				    		audioService.seekTo(0);
							if(cacheService != null)
							{
								cacheService.setSize(playlist.getItemUri(id), 0);
							}
							updated = true;
				    	}
				    	else if(cacheService != null)
				    	{	// Update the bookmark even if it's not selected
				    		cacheService.setSize(playlist.getItemUri(id), 0);
							updated = true;
				    	}
				    	if(updated)
				    	{
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if(adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
				    	}
					}
					action=true;
		        	break;
				}
				case 19: // Delete cached file
				{
					if(playlist != null)
					{
						AudioItem clicked = playlist.getItem(id);
						if(clicked != null)
						{
							// Deletes through the bound service when available, otherwise through
							// a DELETE intent that starts the service.
							if(cacheService != null)
							{
								cacheService.deleteAudio(clicked.getUri());
							}
							else
							{
								Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", clicked.getUri());
								startService(intent);
							}
						}
					}
					action = true;
					break;
				}
		    }
		}
		if(action == false)
		{
		    action = super.onContextItemSelected(item);
		}
		return action;
	}

	/**
	 * Sets up the layout, inflates the music controls, wires the click listeners, restores
	 * instance state, and then gets a playlist in one of three ways. It waits on a load or expand
	 * already running in the playlist manager, asks the manager to load the stored file when the
	 * playlist is expandable, or builds a fixed playlist from resource arrays and shows it at
	 * once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		View controlsView = null;
	    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
	    if(stub != null)
	    {
	    	// The inflated controls keep their stub id because the inflated id is set to View.NO_ID.
	    	stub.setLayoutResource(R.layout.music_controls);
	    	stub.setInflatedId(View.NO_ID);
	    	controlsView = stub.inflate();
	    	if(controlsView == null)
	    	{
	    		stub.setVisibility(View.GONE);
	    	}
	    	else
	    	{
		    	TextView trackTitle = (TextView)controlsView.findViewById(R.id.track_title);
		    	if(trackTitle != null)
		    	{
		    		try
		    		{
		    			// parseColor throws IllegalArgumentException on a bad string; the title
		    			// then keeps its layout color.
		    			trackTitle.setTextColor(Color.parseColor("#bebebe"));
		    		}
		    		catch(IllegalArgumentException e)
		    		{
		    		}
		    	}
	    	}
	    }
	    // These lazy lookups share their fields with updatePlayButtons, so each button is found
	    // once.
	    if(playButton == null)
	    {
	    	playButton = (ImageButton)findViewById(R.id.play);
	    }
	    if(playButton != null)
	    {
	    	playButton.setOnClickListener(this);
	    }
	    if(pauseButton == null)
	    {
	    	pauseButton = (ImageButton)findViewById(R.id.pause);
	    }
	    if(pauseButton != null)
	    {
	    	pauseButton.setOnClickListener(this);
	    }
	    ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
	    if(prevButton != null)
	    {
	    	prevButton.setOnClickListener(this);
	    }
	    ImageButton nextButton = (ImageButton)findViewById(R.id.next);
	    if(nextButton != null)
	    {
	    	nextButton.setOnClickListener(this);
	    }
	    View shuffleButton = findViewById(R.id.indicator_shuffle_box);
	    if(shuffleButton != null)
	    {
	    	shuffleButton.setOnClickListener(this);
	    }
	    View repeatButton = findViewById(R.id.indicator_repeat_box);
	    if(repeatButton != null)
	    {
	    	repeatButton.setOnClickListener(this);
	    }
		// The field starts at -1 in each new instance, so this lookup runs on every creation.
		if(themeMode == -1)
		{
			themeMode = ActivityHelper.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
		{
			ActivityHelper.applyActionBarStyle(actionBar, false, homeAsUpPolicy.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.setupActionBar(this, actionBar, themeMode);
		}
		ListView listView = getListView();
		// Registers the list for the long-press menus that onCreateContextMenu builds.
		registerForContextMenu(listView);
		// Semi-transparent frosting behind the content
		View background = findViewById(R.id.background_frosting);
		if(background != null)
		{
			background.setBackgroundColor(0x7F333333);
		}
		// tryingToResume is true when a track-info fetch or dialog was in progress, which later
		// removes the age limit on the playlist load.
		boolean tryingToResume = false;
		if(savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// These keys must match the ones written in onSaveInstanceState exactly.
			lastHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			tryingToResume = pendingItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null)
			{
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Starts false on every creation, so refreshListAdapter won't autoplay until the flag is
		// set again.
		needsListRefresh = false;
		// When the manager is already busy, no new load is started: restored state keeps its saved
		// flags, a fresh start computes them, and the spinner shows only for an expansion.
		if(Audio83658_PlaylistManager.isLoadingOrExpanding(this))
		{
			if(savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio83658_track_types, R.array.Audio83658_track_files);
				needRefreshAction = playlistExpandable;
			}
			// See if there's a playlist refresh in progress
			if(Audio83658_PlaylistManager.isExpanding(this))
			{
				showRefreshSpinner();
			}
		}
		else
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio83658_track_types, R.array.Audio83658_track_files);
			if(playlistExpandable)
			{
				// 86400000 ms is 24 hours, the age limit used for an ordinary start.
				needRefreshAction = true;
				// No age limit while track info is being restored
				loadPlaylist(!showingTrackInfo && !tryingToResume ? 86400000L : 0L);
			}
			else
			{
				// A non-expandable playlist is built synchronously from the four track arrays, so
				// the list can be filled now without waiting for a broadcast.
				playlist =
						new PlaylistExpander(this)
						.setFolder("Audio83658/playlist_513012_530702_83658") // get this folder
						.setTracks(this, R.array.Audio83658_track_files, R.array.Audio83658_track_titles, R.array.Audio83658_track_descriptions, R.array.Audio83658_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setActivityClassName(this.getClass().getName())
						.build();
	            refreshListAdapter(listView);
			}
		}
        // Must do this so the device's media volume will map to the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
		LifecycleHelper.onActivityCreated(this);
		// Remember the current display rotation
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if(display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds the long-press menu for a valid row: a track info entry (only when the item exists),
	 * then ringtone, notification, alarm and share entries filtered by the permission flags. Items
	 * use the raw list position as their id and the group id as the action code that
	 * onContextItemSelected switches on, so those numbers must stay in step.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int id = info.position;
		id = id + listOffset;
		if(playlist != null && playlist.isValidIndex(id))
		{
			AudioItem listItem = playlist.getItem(id);
			if(listItem != null)
			{
				menu.setHeaderTitle(listItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if(ringtoneAllowed)
			{
				// Ringtone is offered only when isPhoneIdle is true, the same test setAsRingtone
				// applies.
				if(isPhoneIdle())
				{
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if(notificationAllowed)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(alarmAllowed)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if(shareAllowed)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Creates dialog 2, the track info view with OK and cancel listeners, and dialog 3, an
	 * indeterminate progress dialog; onPrepareDialog supplies the content for both later.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch(id)
		{
			case ActivityHelper.DIALOG_ABOUT:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case 2: // track info
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach the
				// inflated rows.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog =
					new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoOkListener2(this))
					.setOnCancelListener(new Audio83658DialogCancelListener(this))
					.create()
					;
				break;
			}
			case 3: // getting track info
			{
				ProgressDialog progDialog = new ProgressDialog(this);
				dialog = progDialog;
				progDialog.setMessage(getString(R.string.getting_track_info));
				progDialog.setIndeterminate(true);
				progDialog.setOnCancelListener(new ProgressCancelListener2(this));
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	/**
	 * The share intent is built here, so it reflects the track at menu creation time.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuItem item = null;
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if(shareMenuEnabled)
		{
			item = menu.findItem(R.id.share);
			if(item != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
				if(shareActionProvider != null)
				{
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		// Default options menu goes last
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only when needRefreshAction is set; a spinner requested before
		// the menu existed is started here.
		if(needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if(startProgressWhenReady)
			{
				showRefreshSpinner();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info task with interruption and drops the service and background view
	 * references.
	 */
	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();
		if(infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if(backgroundView != null)
		{
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}
	
	/**
	 * Starts playback of the clicked track when its
	 * player-compatible list index is not negative.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int index, long arg) 
	{
		// Example: with listOffset 0, row 3 plays track 3; a negative result is ignored.
		int trackIndex = index + listOffset;
		if(trackIndex >= 0)
		{
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, index, arg);
	}

	/**
	 * Items that set handled skip the helper and the superclass. The shuffle items leave it false,
	 * so they are also passed to ActivityHelper.handleOptionsItem and the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		boolean handled = false;
		if(id == R.id.stop)
		{
			if(audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
		}
		else if(id == R.id.refresh)
		{
			// Saves the list position first, so the expanded playlist can reopen at the same row.
			savePosition();
	    	expandPlaylist();
			handled = true;
		}
		else if(id == R.id.share)
		{
			startActivity(buildShareIntent());
			handled = true;
		}
		else if(id == R.id.shuffle_mode_on)
		{
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
		}
		else if(id == R.id.shuffle_mode_off)
		{
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
		}
		else if(id == R.id.repeat_mode_off)
		{
			// Repeat choices apply only when a playlist exists; otherwise they are passed on like
			// unhandled items.
			if(playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
		}
		else if(id == R.id.repeat_mode_single)
		{
			if(playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
		}
		else if(id == R.id.repeat_mode_all)
		{
			if(playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
		}
		else if(id == R.id.goto_current_track)
		{
			if(playlist != null)
			{
				AudioService service = audioService;
				if(service != null && playlist.isSamePlaylist(service.getPlaylist()) && service.hasCurrentTrack())
				{
					// Subtracts listOffset to turn the player's playlist index back into a list
					// row, then returns at once so no toast is shown.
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
	 * Saves the list position on every pause, so refreshListAdapter can restore it on the next
	 * load.
	 */
	@Override
    protected void onPause()
	{
		LifecycleHelper.onActivityPaused(this);
    	super.onPause();
    	savePosition();
    	configChanging = false;
	}

	/**
	 * Dialog 2 copies the trackInfo strings into the view, showing each optional heading, line and
	 * text only when its string is non-empty. Dialog 3 starts the fetch for pendingItem: live
	 * streams use MetadataFetchTask, assets use AssetInfoTask on an opened file descriptor, and
	 * other items use StreamInfoTask, each reporting back through a callback.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if(id == 2)
		{
			// Nothing is filled unless showingTrackInfo is set and the view has been inflated.
			if(showingTrackInfo && trackInfoView != null)
			{
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(titleText != null)
				{
					if(trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						titleText.setText(trackInfoTitle);
					}
					else
					{
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if(artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if(artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if(artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if(artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if(artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if(albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}
					if(albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}
					if(albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}
					if(albumLine != null)
					{
						albumLine.setVisibility(View.GONE);
					}
					if(albumText != null)
					{
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if(yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}
					if(yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}
					if(yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}
					if(yearLine != null)
					{
						yearLine.setVisibility(View.GONE);
					}
					if(yearText != null)
					{
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if(shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if(shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if(shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}
					if(shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.GONE);
					}
					if(shoutcastText != null)
					{
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if(descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if(descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if(descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null)
						{
							// The scroll is posted so it runs after the description text has been
							// laid out.
							scrollView.post(new ScrollToEndRunnable(this, scrollView));
						}
					}
				}
				else
				{
					if(descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.GONE);
					}
					if(descriptionLine != null)
					{
						descriptionLine.setVisibility(View.GONE);
					}
					if(descriptionText != null)
					{
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if(id == 3)
		{
			AudioItem listItem = pendingItem;
			if(listItem != null)
			{
				if(listItem.getType().isLiveStream())
				{	// live streaming
					// When the URI matches lastHtml, no new fetch starts and empty metadata is
					// shown instead.
					if(isNewHtml(listItem.getUri()))
					{
						// This needs to be set up before I launch the task
						pendingItem = listItem;
						MetadataCallback callback = new MetadataCallback(this, listItem);
						MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
						infoTask = fetchTask;
						fetchTask.execute(listItem.getUri());
					}
					else
					{
						showMetadata(listItem, StreamMetadata.empty());
					}
				}
				else
				{
					// This can be an asset or a file stream
					pendingItem = listItem;
					TrackInfoCallback3 callback = new TrackInfoCallback3(this, listItem);
					if(listItem.isAsset())
					{
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						this.infoTask = assetTask;
						try
						{
							String qualifiedURIString = listItem.getUri();
							// Asset paths are relative to the playlist folder, with the built-in
							// folder used when there is no playlist. Example: folder "F" and URI
							// "a.mp3" open "F/a.mp3".
							String audioFolder = playlist != null ? playlist.getFolder() : "Audio83658/playlist_513012_530702_83658";
							if(audioFolder != null && !"".equals(audioFolder)) //$NON-NLS-1$
							{
								qualifiedURIString = audioFolder + "/" + qualifiedURIString;
							}
							assetTask.execute(getAssets().openFd(qualifiedURIString));
						}
						catch (IOException e)
						{
							// On failure, the task and the pending item are cleared before the
							// error is posted, so the state reads as idle.
							e.printStackTrace();
							this.infoTask = null;
							pendingItem = null;
							if(handler != null)
							{
								handler.post(new IoErrorRunnable(this, listItem));
							}
						}
					}
					else
					{
						StreamInfoTask streamTask = new StreamInfoTask(callback);
						this.infoTask = streamTask;
						streamTask.execute(listItem.getUri());
					}
				}
			}
			else
			{
				if(handler != null)
				{
					// Update the UI from the main thread
					handler.post(new NoItemRunnable(this));
				}
			}
		}
	}

	/**
	 * Each time the menu is shown, checks the submenu entries that match the current stored modes;
	 * an unknown repeat mode checks the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if(shuffleMenu != null)
		{
			SubMenu subMenu = shuffleMenu.getSubMenu();
			if(subMenu != null)
			{
				MenuItem currentChoice = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if(currentChoice != null)
				{
					currentChoice.setChecked(true);
				}
			}
		}
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if(repeatMenu != null)
		{
			SubMenu subMenu = repeatMenu.getSubMenu();
			if(subMenu != null)
			{
				int currentModeId = 0;
				RepeatMode mode = getRepeatMode();
				switch(mode)
				{
				case OFF:
					currentModeId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					currentModeId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					currentModeId = R.id.repeat_mode_all;
					break;
				default:
					currentModeId = R.id.repeat_mode_off;
				}
				MenuItem currentChoice = subMenu.findItem(currentModeId);
				if(currentChoice != null)
				{
					currentChoice.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
        super.onRestart();
        // For expandable playlists, reloads according to the manager's last status: EXPANDED
        // expands again, SAVED loads the file with a 24-hour age limit, and other statuses do
        // nothing.
        if(playlistExpandable)
        {
        	LifecycleHelper.detachAll();
        	PlaylistStatus status = Audio83658_PlaylistManager.readStatus(this);
        	if(status == PlaylistStatus.EXPANDED)
        	{
        		expandPlaylist();
        	}
        	else if(status == PlaylistStatus.SAVED)
        	{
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
		if(listState != null)
		{
			getListView().onRestoreInstanceState(listState);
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
	 * Every key written here is read back in onCreate, except listState, which
	 * onRestoreInstanceState reads. pendingItem is written only when non-null.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if(pendingItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is captured only while the info dialog is showing; otherwise no scroll
		// value is written.
		if(showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null)
			{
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

    /**
     * Binds to AudioService unless already bound or a bind is pending, registers each receiver
     * that isn't registered yet, binds the cache service and refreshes the seek bar; onStop undoes
     * each of these.
     */
    @Override
    protected void onStart()
    {
		super.onStart();
		LifecycleHelper.onActivityStarted(this);
    	ActivityHelper.applyTheme(getSupportActionBar(), themeMode);
    	streamType = PodcastPreferences.getStreamType(this);
    	if (!bound && !bindPending)
    	{
    		bindPending = true;
    		// Binds with the START action and PLAYER_TYPE 0; playback itself starts through the
    		// play action intents sent elsewhere in this class.
    		Intent intent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
    		bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    	}
		if(audioReceiver == null)
		{
	    	IntentFilter intentFilter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
	    	intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
	    	intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
	    	intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
	    	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioReceiver = new Audio83658$AudioServiceReceiver(this);
	        if(audioReceiver != null)
	        {
	        	registerReceiver(audioReceiver, intentFilter);
	        }
		}
		if(ringtoneReceiver == null)
		{
	    	IntentFilter ringtoneFilter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
	    	ringtoneFilter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
	    	ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		ringtoneReceiver = new Audio83658$SetRingtoneReceiver(this);
    		if(ringtoneReceiver != null)
    		{
    			registerReceiver(ringtoneReceiver, ringtoneFilter);
    		}
		}
    	if(playlistReceiver == null)
    	{
	    	IntentFilter intentFilter2 = new IntentFilter("com.draralio.king.james.bible.free.Audio83658.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    	intentFilter2.addAction("com.draralio.king.james.bible.free.Audio83658.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    	intentFilter2.addAction("com.draralio.king.james.bible.free.Audio83658.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    	intentFilter2.addAction("com.draralio.king.james.bible.free.Audio83658.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    	intentFilter2.addAction("com.draralio.king.james.bible.free.Audio83658.PlaylistManager.broadcast.ERROR");
	    	intentFilter2.addCategory(Intent.CATEGORY_DEFAULT);
	    	playlistReceiver = new Audio83658$PlaylistManagerReceiver(this);
	    	if(playlistReceiver != null)
	    	{
	    		registerReceiver(playlistReceiver, intentFilter2);
	    	}
    	}
    	// Bound unconditionally; the unconditional unbindService in onStop depends on this
    	// pairing.
    	bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    	if (audioCacheServiceReceiver == null)
    	{
    		IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
    		filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
    		filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioCacheServiceReceiver = new Audio83658$AudioCacheServiceReceiver();
    		audioCacheServiceReceiver.activity = this;
    		registerReceiver(audioCacheServiceReceiver, filter);
    	}
    	// The seek bar stays disabled while audioService is still null.
    	updateSeekBar();
    }

    /**
	 * Saves the playlist if needed, cancels the running task, unbinds
	 * from the audio service and unregisters the receivers.
	 */
    @Override
    protected void onStop()
    {
        // Saves an expandable playlist unless the manager reports that it is already saving or
        // expanding.
        super.onStop();
        if(playlistExpandable && !Audio83658_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }
        if(trackInfoTask != null)
        {
      		trackInfoTask.cancel(true);
       		trackInfoTask = null;
        }
        // Only a bound connection is unbound, and bindPending is reset together with it.
        if(bound)
        {
        	unbindService(audioConnection);
        	bound = false;
        	bindPending = false;
        }
        if(audioReceiver != null)
        {
        	unregisterReceiver(audioReceiver);
        	audioReceiver = null;
        }
        if(ringtoneReceiver != null)
        {
        	unregisterReceiver(ringtoneReceiver);
        	ringtoneReceiver = null;
        }
        if(playlistReceiver != null)
        {
        	unregisterReceiver(playlistReceiver);
        	playlistReceiver = null;
        }
        unbindService(cacheConnection);
        if (audioCacheServiceReceiver != null)
        {
        	unregisterReceiver(audioCacheServiceReceiver);
        	audioCacheServiceReceiver = null;
        }
    	// Cached views are dropped; updateSeekBar and setTrackTitle look them up again after the
    	// next start.
    	trackTitleView = null;
    	seekBar = null;
    	hideRefreshSpinner();
        LifecycleHelper.onActivityStopped(this);
    }

	@Override
    protected void onUserLeaveHint()
    {
    }
    
}
