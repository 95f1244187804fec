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

/** Audio activity class. */
public class Audio83613 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean useCompatLayout = true;

	/** Theme helper. */
	private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();

	/**
	 * Reference to AudioService to control playback. May be null if service is
	 * not bound.
	 */
	AudioService audioService;

	/** Reference to AudioCacheService. May be null if service is not bound. */
	AudioCacheService audioCacheService;

	/** Receiver for broadcast messages from AudioService. */
	private Audio83613$AudioServiceReceiver audioServiceReceiver;

	/** Flag whether AudioCacheService is bound. */
	boolean audioCacheBound;

	/** Receiver for broadcast messages from SetRingtoneService. */
	private Audio83613$SetRingtoneReceiver setRingtoneReceiver;

	/** Receiver for broadcast messages from PlaylistManager service. */
	private Audio83613$PlaylistManagerReceiver playlistManagerReceiver;

	// IDs for dialogs
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_LOADING = 3;
	// IDs for menu groups
	/** Menu group ID for ringtone context menu. */
	private static final int RINGTONE_MENU_GROUP = 1;
	/** Menu group ID for notification sound context menu. */
	private static final int NOTIFICATION_MENU_GROUP = 2;
	/** Menu group ID for alarm sound context menu. */
	private static final int ALARM_MENU_GROUP = 3;
	/** Menu group ID for share context menu. */
	private static final int SHARE_MENU_GROUP = 4;
	// IDs for menu groups
	/** Menu group ID for audio item data context menu. */
	private static final int AUDIO_ITEM_MENU_GROUP = 6;
	/** Menu group ID for audio item play context menu. */
	private static final int AUDIO_ITEM_PLAY_MENU_GROUP = 15;
	/** Menu group ID for audio item pause context menu. */
	private static final int AUDIO_ITEM_PAUSE_MENU_GROUP = 16;
	/** Menu group ID for audio item stop context menu. */
	private static final int AUDIO_ITEM_STOP_MENU_GROUP = 17;
	/** Menu group ID for audio item play from beginning context menu. */
	private static final int AUDIO_ITEM_PLAY_FROM_BEGINNING_MENU_GROUP = 14;

	/** Menu group ID for audio item cache and play context menu. */
	private static final int AUDIO_ITEM_CACHE_AND_PLAY_MENU_GROUP = 11;
	/** Menu group ID for audio item cache context menu. */
	private static final int AUDIO_ITEM_CACHE_MENU_GROUP = 12;
	/** Menu group ID for audio item uncache context menu. */
	private static final int AUDIO_ITEM_UNCACHE_MENU_GROUP = 13;
	/** Menu group ID for audio item reset context menu. */
	private static final int AUDIO_ITEM_RESET_MENU_GROUP = 18;
	/** Menu group ID for audio item delete context menu. */
	private static final int AUDIO_ITEM_DELETE_MENU_GROUP = 19;

	// Keys for the saved instance state
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_LAST_BAD7_HTML = "LastBad7Html";
	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String KEY_TRACK_INFO_VIEW_SCROLL_Y = "TrackInfoScrollY";
	private static final String KEY_STATUS_TEXT = "StatusText";
	private static final String KEY_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/** Name of the shared preferences holding the playlist and repeat modes. */
	private static final String PREFS_NAME = "com.draralio.king.james.bible.free.AudioActivity";

	/** Text for current status. */
	String statusText;

	/** Theme ID read from shared preferences. */
	int themeId = -1;

	/** Toast for showing status messages. */
	private Toast statusToast = null;

	/** Streaming preference. */
	private StreamType streamType = StreamType.STREAM;

	/** Flag for current state of audio service. */
	boolean serviceConnected = false;

	/** Flag for bind request to audio service. */
	private boolean bindRequested = false;

	// Flags to determine whether things are enabled or disabled
	/** Flag whether setting ringtone is enabled in context menu. */
	private boolean ringtoneEnabled = true;

	/**
	 * Flag whether setting notification sound is enabled in context menu.
	 */
	private boolean notificationEnabled = true;

	/** Flag whether setting alarm sound is enabled in context menu. */
	private boolean alarmEnabled = true;

	/** Flag whether share is enabled in context menu. */
	private boolean shareEnabled = true;

	/** Flag whether share is enabled in menu bar. */
	private boolean shareMenuEnabled = true;

	/** Flag for a pending resume. */
	boolean resumePending = false;

	/** Handler for posting to the UI thread. */
	private final Handler mainHandler = new Handler();

	/**
	 * The quantum (in milliseconds) after which the progress seek bar will
	 * update.
	 */
	private static final long POSITION_UPDATE_QUANTUM = 1000;

	/** The rotation of the display, or -1 if unknown. */
	private int displayRotation = -1;

	/** Connection to player service. */
	private ServiceConnection playerConnection = new Audio83613ServiceConnection(this);

	/** Connection to audio cache service. */
	private ServiceConnection audioCacheConnection = new Audio83613CacheConnection(this);
	private Audio83613$AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * Returns a string representation of the track label, suitable for showing
	 * in a screen reader or a context menu.
	 * 
	 * @param item
	 *            the item for which to get a track label.
	 * @return a string representation of the track label, or the empty string
	 *         if there is no track.
	 */
	private String formatTrackLabel(AudioItem item)
	{
		String trackLabel = "";
		if (item != null)
		{
			trackLabel = item.getTitle();
			if ((trackLabel != null) && (trackLabel.length() > 0))
			{
				// if we have a human readable name for the track, add in the
				// track details
				// (if any)
				String title = item.getArtist();
				String album = item.getAlbum();
				String artist = item.getYear();
				boolean hasTitle = (title != null) && (title.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				if (hasTitle || hasAlbum || hasArtist)
				{
					// Example: name "Psalm 23", title "T", no album, artist "A" gives "Psalm 23
					// (T, A)". When item.hasPublicUri() is true, the URL is appended after a space.
					trackLabel += " ("; // NON-NLS
					if (hasTitle)
					{
						trackLabel += title;
						if (hasAlbum)
						{
							trackLabel += ", " + album; // NON-NLS
						}
						if (hasArtist)
						{
							trackLabel += ", " + artist; // NON-NLS
						}
					}
					else if (hasAlbum)
					{
						trackLabel += album;
						if (hasArtist)
						{
							trackLabel += ", " + artist; // NON-NLS
						}
					}
					else if (hasArtist)
					{
						trackLabel += artist;
					}
					trackLabel += ")"; // NON-NLS
				}
				if (item.hasPublicUri())
				{
					if (trackLabel.length() > 0)
					{
						trackLabel += " "; // NON-NLS
					}
					trackLabel += item.getUri();
				}
			}
			else
			{
				// we do not have a human readable name for the track
				String trackUrl = item.getUri();
				// Without a readable name, the URL is used as the label. If there is neither, the
				// label is empty.
				if ((trackUrl != null) && (trackUrl.length() > 0))
				{
					trackLabel = item.getUri();
				}
				else
				{
					trackLabel = "";
				}
			}
		}
		return getString(R.string.listening_to, trackLabel);
	}

	/**
	 * Sets the specified track as the current system ringtone, notification
	 * sound, or alarm sound by starting SetRingtoneService.
	 * 
	 * @param trackNumber
	 *            the number of the track to set as the ringtone, notification
	 *            sound, or alarm sound.
	 * @param ringtoneType
	 *            the type (ringtone, notification sound, or alarm sound) to set
	 *            the track.
	 */
	private void setRingtone(int trackNumber, int ringtoneType)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// we can read and write the media
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(trackNumber))
				{
					item = playlist.getItem(trackNumber);
				}
				if (item != null)
				{
					// Live streams cannot be set as a sound; only items where getType().isLiveStream() is false go
					// to SetRingtoneService.
					if (item.getType().isLiveStream())
					{
						Toast unavailableToast = Toast.makeText(Audio83613.this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)),
								Toast.LENGTH_LONG);
						unavailableToast.show();
					}
					else
					{
						// A device without a phone radio cannot take a ringtone, but notification
						// and alarm sounds are still allowed.
						if (isPhoneDevice() || (ringtoneType != RingtoneManager.TYPE_RINGTONE))
						{
							Intent intent = new Intent(Audio83613.this,
									SetRingtoneService.class);
							intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
							String audioFolder = playlist.getFolder();
							intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER",
									audioFolder);
							intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						}
						else
						{
							// Toast that we cannot set the ringtone while not on
							// Wifi.
							Toast unavailableToast = Toast.makeText(Audio83613.this,
									R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
							unavailableToast.show();
						}
					}
				}
				else
				{
					Toast errorToast = Toast.makeText(Audio83613.this,
							R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					errorToast.show();
				}
			}
			else
			{
				Toast errorToast = Toast.makeText(Audio83613.this, R.string.error_no_playlist,
						Toast.LENGTH_LONG);
				errorToast.show();
			}
		}
		else
		{
			// the external storage is not mounted
			Toast unavailableToast = Toast.makeText(
					Audio83613.this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)),
					Toast.LENGTH_LONG);
			unavailableToast.show();
		}
	}

	/** The currently loaded playlist. */
	Playlist playlist;

	/** Playlist loader, or null. */
	PlaylistLoader playlistTask;

	/**
	 * Asks the playlist manager service to load the playlist.
	 * 
	 * @param maxAge
	 *            the age in milliseconds after which the saved playlist is
	 *            considered too old.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent playlistIntent = new Intent(
				"com.draralio.king.james.bible.free.Audio83613.PlaylistManager.action.LOAD", null, this,
				Audio83613_PlaylistManager.class);
		playlistIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				"Audio83613_playlist.json");
		playlistIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(playlistIntent);
	}

	/**
	 * Restores position in ListView and scrolls to currently-playing track.
	 * 
	 * @param lv
	 *            the list view to restore.
	 */
	void restoreListState(ListView lv)
	{
		if (lv != null)
		{
			// Populate the ListView from the playlist object
			if (getListAdapter() == null)
			{
				// The adapter is created only once. Later restores hand the new playlist to the
				// existing adapter, so the list keeps its adapter and listeners.
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio83613));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			// restore the position for the list view
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int firstVisibleItemIndex = prefs.getInt("listIndex", 0); // NON-NLS
				int top = prefs.getInt("listTop", 0); // NON-NLS
				// listIndex and listTop are written by saveListPosition(). Both default to 0,
				// which is the top of the list.
				getListView().setSelectionFromTop(firstVisibleItemIndex, top);
			}
			// pendingTrackSelect is a one-off. It is cleared whether or not a track is started, so
			// later list restores never restart playback.
			if (pendingTrackSelect && (playlist != null) && (audioService != null))
			{
				boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Starts track 0 when the service reports isStopped(), or when it reports isPaused() and holds a
				// different playlist.
				if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaylist))
				{
					// start the track from the beginning
					playItem(0);
				}
				// Either way, we have used our one-off.
				pendingTrackSelect = false;
			}
		}
	}

	/** Item we are getting track info for. */
	AudioItem pendingItem;

	/** Task getting track info, or null. */
	TrackInfoTask pendingTrackTask;

	/** Last fetched HTML. */
	volatile String lastFetchedHtml;

	/** View for the track info. */
	private View trackInfoView;

	/** Track title or stream name for track info popup. */
	String trackInfoTitle;
	/** Album for track info popup. */
	String trackInfoAlbum;
	/** Artist for track info popup. */
	String trackInfoArtist;
	/** Year for track info popup. */
	String trackInfoYear;
	/** Shoutcast for track info popup. */
	String trackInfoShoutcast;
	/** Description for track info popup. */
	String trackInfoDescription;

	/** Vertical scroll for track info popup. */
	int trackInfoScrollY;

	/**
	 * Fills in the track info fields for an audio track.
	 * 
	 * @param item
	 *            the item to show information about.
	 * @param metadata
	 *            the metadata to show information about; may be null.
	 */
	void fillTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		if ((metadata != null) && (metadata != StreamMetadata.empty()))
		{
			String lineSeparator = System.getProperty("line.separator"); // NON-NLS
			// The title is the item name, plus the stream title if any
			if (metadata.getSongTitle().length() > 0)
			{
				// Example: item "Radio" with stream title "Song" gives "Radio", two line
				// separators, then "Song".
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			// The Shoutcast info is status, current listeners, peak
			// listeners, max listeners, and bitrate
			trackInfoShoutcast = (metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
					+ lineSeparator
					+ getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
							metadata.getUniqueListeners())
					+ lineSeparator
					+ getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
					+ lineSeparator
					+ getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
					+ lineSeparator
					+ getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		else
		{
			// we have no metadata on this item, so just show the name of the
			// item
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending track info request and posts the track info for an
	 * audio track to the UI thread.
	 * 
	 * @param item
	 *            the item to show information about; may be null.
	 * @param metadata
	 *            the metadata to show information about; may be null.
	 */
	void showTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		// The pending task and item are cleared before posting. A later DIALOG_LOADING prepare
		// therefore starts a fresh request instead of reusing this one.
		pendingTrackTask = null;
		pendingItem = null;
		if (mainHandler != null)
		{
			mainHandler.post(new Audio83613TrackInfoRunnable(this, item, metadata));
		}
	}

	/**
	 * Updates the view of shuffle mode for playlist.
	 * 
	 * @param mode
	 *            the mode to change the shuffle icon to.
	 */
	private void updateShuffleIndicator(PlaylistMode mode)
	{
		ImageView shuffleModeIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleModeIcon != null)
		{
			switch (mode)
			{
				case SEQUENTIAL:
				{
					shuffleModeIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
				}
					break;
				case SHUFFLE:
				{
					shuffleModeIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_on));
				}
					break;
				default:
				{
					shuffleModeIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
				}
					break;
			}
		}
	}

	/**
	 * Sets the mode of the playlist to use either sequential mode or shuffle
	 * mode.
	 * 
	 * @param mode
	 *            the mode to set (either sequential or shuffle).
	 * @param messageText
	 *            the text to show as a status message; may be null.
	 */
	private void setPlaylistMode(PlaylistMode mode, String messageText)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		AudioService service = audioService;
		Playlist servicePlaylist = null;
		if (service != null)
		{
			servicePlaylist = service.getPlaylist();
		}
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE
					&& (playlist != null ? !servicePlaylist.hasSameTracks(playlist) : true))
			{
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		// store preference
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString("PLAYLIST_MODE", mode.name()); // NON-NLS
				prefsEditor.commit();
			}
		}
		if ((messageText != null) && (messageText.length() > 0))
		{
			showToast(messageText);
		}
	}

	/**
	 * Updates the view of repeat mode for playlist.
	 * 
	 * @param mode
	 *            the mode to change the repeat icon to.
	 */
	private void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView repeatModeIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatModeIcon != null)
		{
			switch (mode)
			{
				case OFF:
				{
					repeatModeIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
				}
					break;
				case ONE_TRACK:
				{
					repeatModeIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_one));
				}
					break;
				case ALL_TRACKS:
				{
					repeatModeIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_all));
				}
					break;
				default:
				{
					repeatModeIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
				}
					break;
			}
		}
	}

	/**
	 * Sets the repeat mode of the playlist.
	 * 
	 * @param mode
	 *            the mode to set playlist to.
	 * @param messageText
	 *            the text to show as a status message; may be null.
	 */
	private void setRepeatMode(RepeatMode mode, String messageText)
	{
		AudioService service = audioService;
		if (service != null)
		{
			service.setRepeatMode(mode);
		}
		// the playlist on the UI thread
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		// store preference
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString("REPEAT_MODE", mode.name()); // NON-NLS
				prefsEditor.commit();
			}
		}
		if ((messageText != null) && (messageText.length() > 0))
		{
			showToast(messageText);
		}
	}

	/** Updates the shuffle and repeat indicators from the stored modes. */
	void updateModeIndicators()
	{
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	// Small steps that the receivers, connections and info helpers call.
	static String formatTime(int time)
	{
		return TimeFormat.format(time);
	}

	static boolean updateButtons()
	{
		return true;
	}

	static boolean updateProgress()
	{
		return false;
	}

	static boolean updateTitle()
	{
		return true;
	}

	static boolean updateCacheState()
	{
		return false;
	}

	static int refreshTrackInfoView(Audio83613 activity)
	{
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static AudioItem resetTrackInfoState(Audio83613 activity)
	{
		activity.pendingItem = null;
		return null;
	}

	static TrackInfoTask clearPendingTrack(Audio83613 activity)
	{
		activity.pendingTrackTask = null;
		return null;
	}

	static void playFirstItem(Audio83613 activity)
	{
		activity.playItem(0);
	}

	static boolean clearPendingTrackSelect(Audio83613 activity)
	{
		activity.pendingTrackSelect = false;
		return false;
	}

	static PlaylistLoader clearPlaylistTask(Audio83613 activity)
	{
		activity.playlistTask = null;
		return null;
	}

	// playButton and pauseButton are mutually exclusive.
	private ImageButton playButton;
	private ImageButton pauseButton;

	/** Image view whose drawables are released in onDestroy(). */
	private ImageView albumArtView;

	/**
	 * Update the play and pause buttons on the UI thread.
	 * 
	 * @param isPlaying
	 *            whether audio is currently playing.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		// Pause is shown only when audio is playing and the service holds this activity's
		// playlist. Audio from another playlist shows Play here.
		boolean isShowingPause = isPlaying && isPlayingThisPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (isShowingPause)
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
			if (isShowingPause)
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
	 * Returns true if the given string differs from the last fetched HTML.
	 * 
	 * @param nowString
	 *            the string to compare.
	 * @return true if the string is not null and differs from the last fetched
	 *         HTML.
	 */
	boolean isNewHtml(String nowString)
	{
		// it is a new buffer if we have a new string
		return (nowString != null) && !nowString.equals(lastFetchedHtml);
	}

	/**
	 * Returns true if the audio cache service holds a cached file for the
	 * given URI.
	 * 
	 * @param uri
	 *            the URI of the audio item.
	 * @return true if the cached file exists.
	 */
	boolean isItemCached(String uri)
	{
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Starts playback from the item at the specified index in the playlist.
	 * 
	 * @param index
	 *            the index of the item to start playing.
	 */
	private void playItem(int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}
		// only play it if we have the item
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null)
		{
			if (audioService != null)
			{
				// put playlist in service and start it
				audioService.setPlaylist(playlist);
				audioService.preparePlaylist();
				audioService.setAutoResume(false);
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				playIntent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
				startService(playIntent);
				// Clearing the cached title view makes updatePlaybackUi() look it up again and set
				// the new track's title.
				trackTitleView = null;
				// When not yet bound, the UI update happens after the connection is made. When
				// already bound, the UI is refreshed at once.
				if (!serviceConnected)
				{
					bindRequested = true;
					bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					updatePlaybackUi();
				}
			}
		}
	}

	/**
	 * Sets a new playlist for the audio service to use.
	 * 
	 * @param incomingPlaylist
	 *            the playlist to set.
	 */
	void setPlaylistFromService(Playlist incomingPlaylist)
	{
		AudioService service = audioService;
		if ((service != null) && (incomingPlaylist != null))
		{
			Playlist servicePlaylist = service.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.sync();
				// If the service already holds a different playlist, the incoming one is accepted
				// only when isSamePlaylist() matches it. Otherwise the method returns without changing the
				// service.
				if (!servicePlaylist.isIdenticalTo(playlist))
				{
					// we have a new playlist
					if (servicePlaylist.isSamePlaylist(incomingPlaylist))
					{
						// Correct selected track
						boolean hasPlaylistChanged = true;
						// The selected track is kept when the service's current item still matches
						// that track. If not, the item is searched for in the incoming playlist,
						// first by item and then by its URI. -1 means not found, and in that case
						// no track is selected.
						int playlistTrackNumber = servicePlaylist.getCurrentIndex();
						if (playlistTrackNumber != -1)
						{
							AudioItem playlistTrack = servicePlaylist.getItem(playlistTrackNumber);
							hasPlaylistChanged = !AudioItem.isSame(playlistTrack,
									audioService.getCurrentItem());
						}
						int trackNumber = playlistTrackNumber;
						if (hasPlaylistChanged)
						{
							// get the track based on labels etc...
							AudioItem aItem = service.getCurrentItem();
							if (aItem != null)
							{
								trackNumber = incomingPlaylist.indexOf(aItem);
								if (trackNumber == -1)
								{
									// try to obtain it using the URI
									trackNumber = incomingPlaylist.indexOfUri(aItem.getUri());
								}
							}
							else
							{
								trackNumber = -1;
							}
						}
						if (incomingPlaylist.isValidIndex(trackNumber))
						{
							incomingPlaylist.setCurrentIndex(trackNumber);
						}
					}
					else
					{
						// we do not have the same playlist, so do nothing
						return;
					}
				}
				// The incoming playlist takes over the service's getPlayerState() state before it is installed,
				// so that state survives the swap.
				incomingPlaylist.setPlayerState(service.getPlayerState());
			}
			service.setPlaylist(incomingPlaylist);
			service.preparePlaylist();
		}
	}

	/**
	 * Shows a status message that fades out after a few seconds.
	 * 
	 * @param messageText
	 *            the text of the status message.
	 */
	private void showToast(String messageText)
	{
		if ((messageText != null) && (messageText.length() > 0))
		{
			if (statusToast == null)
			{
				// One toast is reused, so a new status message replaces the previous one instead
				// of queueing behind it.
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null)
			{
				statusToast.setText(messageText);
				statusToast.show();
			}
		}
	}

	/**
	 * Returns a string representation of the ringtone type that is suitable for
	 * use in menus.
	 * 
	 * @param ringtoneType
	 *            the type of ringtone.
	 * @return a string representation of the ringtone type.
	 */
	private String getRingtoneTypeLabel(int ringtoneType)
	{
		String ringtoneLabel;
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
			{
				ringtoneLabel = getString(R.string.ringtone);
			}
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
			{
				ringtoneLabel = getString(R.string.notification_sound);
			}
				break;
			case RingtoneManager.TYPE_ALARM:
			{
				ringtoneLabel = getString(R.string.alarm_sound);
			}
				break;
			default:
				// Only the three RingtoneManager types are accepted; callers in this class pass
				// only those.
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneLabel;
	}

	// the TextView for the total time
	private TextView timeTotalView;

	/**
	 * Set the total time text on the UI thread.
	 * 
	 * @param timeText
	 *            the text showing the total time of the track.
	 */
	private void setTotalTimeText(String timeText)
	{
		if (timeTotalView == null)
		{
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null)
		{
			timeTotalView.setText(timeText);
		}
	}

	// The current time text widget, cached so that the same view is always
	// updated
	TextView timeCurrentView;

	/**
	 * Sets the current time text on the UI thread.
	 * 
	 * @param timeText
	 *            the text showing the current time of the track.
	 */
	final void setCurrentTimeText(String timeText)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(timeText);
		}
	}

	/** Asks the playlist manager service to expand the playlist. */
	final void expandPlaylist()
	{
		Intent playlistIntent = new Intent(
				"com.draralio.king.james.bible.free.Audio83613.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio83613_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist newPlaylist = expander.setFolder("Audio83613/playlist_513012_530702_83613")
				.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName()).build();
		if (newPlaylist != null)
		{
			Audio83613_PlaylistManager.setCurrentPlaylist(newPlaylist);
			playlistIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio83613_track_files);
			playlistIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio83613_track_titles);
			playlistIntent.putExtra(
					"com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio83613_track_descriptions);
			playlistIntent.putExtra(
					"com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio83613_track_types);
			playlistIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
					"Audio83613_playlist.json");
			playlistIntent.putExtra(
					"com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);
			showRefreshProgress();
		}
		else
		{
			Toast errorToast = Toast.makeText(Audio83613.this,
					R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
			errorToast.show();
			restoreListState(getListView());
		}
	}

	// The track title (to prevent unnecessary view searches)
	private TextView trackTitleView;

	/**
	 * Sets the track title on the UI thread.
	 * 
	 * @param trackTitle
	 *            the title of the track.
	 */
	final void setTrackTitle(String trackTitle)
	{
		// always set the latest status text
		this.statusText = trackTitle;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Returns the repeat mode stored in preferences, or else the mode of the
	 * playlist, the service, or OFF.
	 * 
	 * @return the repeat mode.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode modeSet = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			// valueOf() throws IllegalArgumentException for a stored name that matches no
			// RepeatMode constant. When prefs is non-null, modeSet is never null, so the fallbacks
			// below only apply when no preferences object is returned.
			modeSet = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name())); // NON-NLS
		}
		if (modeSet == null)
		{
			if (playlist != null)
			{
				modeSet = playlist.getRepeatMode();
			}
			else
			{
				if (audioService != null)
				{
					modeSet = audioService.getRepeatMode();
				}
				else
				{
					modeSet = RepeatMode.OFF;
				}
			}
		}
		return modeSet;
	}

	/**
	 * Returns the playlist mode stored in preferences, or else the mode of the
	 * playlist, the service, or SEQUENTIAL.
	 * 
	 * @return the playlist mode.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode modeSet = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			// Same as getRepeatMode(): an unknown stored name throws, and a missing key gives
			// SEQUENTIAL.
			modeSet = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", // NON-NLS
					PlaylistMode.SEQUENTIAL.name()));
		}
		if (modeSet == null)
		{
			if (playlist != null)
			{
				modeSet = playlist.getPlaylistMode();
			}
			else
			{
				if (audioService != null)
				{
					modeSet = audioService.getPlaylistMode();
				}
				else
				{
					modeSet = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return modeSet;
	}

	/** Stores list position and player state in preferences. */
	private void saveListPosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// The pixel offset of the first visible row lets a partly scrolled row be restored
		// exactly. An empty list stores 0.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor tmpPrefsEditor = prefs.edit();
			if (tmpPrefsEditor != null)
			{
				tmpPrefsEditor.putInt("listIndex", index); // NON-NLS
				tmpPrefsEditor.putInt("listTop", top); // NON-NLS
				if (playlist != null)
				{
					// Store player state
					tmpPrefsEditor.putString("playerState", playlist.getPlayerState().name()); // NON-NLS
					tmpPrefsEditor.putInt("currentTrack", playlist.getCurrentIndex()); // NON-NLS
				}
				tmpPrefsEditor.commit();
			}
		}
	}

	/** Finds out if we are playing this audio or not. */
	final boolean isPlayingThisPlaylist()
	{
		boolean isPlayingThisPlaylist = false;
		// Does the working playlist know what we are playing?
		AudioService service = audioService;
		if (service != null)
		{
			if (playlist != null)
			{
				isPlayingThisPlaylist = playlist.isSamePlaylist(service.getPlaylist());
			}
		}
		return isPlayingThisPlaylist;
	}

	/** Refresh menu item, if it is visible. */
	private MenuItem refreshMenuItem;

	/**
	 * Returns true if the device has a phone radio, or if that cannot be
	 * determined.
	 * 
	 * @return true if the device has a phone radio or is unknown.
	 */
	private boolean isPhoneDevice()
	{
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager is treated as a phone, so the ringtone option stays available
		// when the device type is unknown.
		return (telephonyManager == null)
				|| (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/** Returns a new intent to create a share chooser. */
	private Intent createShareIntent()
	{
		String shareText = "";
		AudioService service = audioService;
		if (service != null && service.hasCurrentTrack())
		{
			String trackLabel = audioService.getNowPlayingText();
			if ((trackLabel != null) && (trackLabel.length() > 0)
					&& !trackLabel.equals(getString(R.string.no_track)))
			{
				shareText = getString(R.string.listening_to, trackLabel);
			}
			AudioItem item = service.getCurrentItem();
			if (item != null && item.hasPublicUri())
			{
				if (shareText.length() > 0)
				{
					shareText += " "; // NON-NLS
				}
				shareText += item.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
		{
			AudioItem item = playlist.getCurrentItem();
			shareText = formatTrackLabel(item);
		}
		// When neither the service nor the playlist gives a label, the theme name is used so the
		// shared text is never empty.
		if (shareText.length() == 0)
		{
			// fall back to the name for the theme
			shareText = getString(R.string.listening_to,
					ActivityHelper.getAppTitle(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/** Flag that shows the playlist is expandable, and not a local asset. */
	private boolean playlistIsExpandable;

	/** Flag to start the refresh progress once the refresh item exists. */
	private boolean startProgressWhenReady;

	/** Flag that indicates the refresh action is shown. */
	private boolean needRefreshAction;

	/** Flag to indicate we are showing the track info dialog. */
	boolean showingTrackInfo;

	/** Flag that a track should be selected once the list is restored. */
	boolean pendingTrackSelect;

	/** Show a progress spinner. */
	private void showRefreshProgress()
	{
		// Before onCreateOptionsMenu() has run there is no refresh item. The request is then
		// remembered and applied there.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else
		{
			startProgressWhenReady = true;
		}
	}

	/** Hide a progress spinner. */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		// The flag is cleared even without a menu item, so a later menu creation does not start a
		// spinner nobody asked for.
		startProgressWhenReady = false;
	}

	/** Stops the time blink and shows the current time view again. */
	void showCurrentTimeView()
	{
		if ((loadingIndicator != null) && (timeCurrentView != null))
		{
			loadingIndicator.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/** Starts blinking the current time (used while playback is paused). */
	void startTimeBlink()
	{
		if (loadingIndicator != null)
		{
			loadingIndicator.start();
		}
	}

	/** Resets the seek bar and the current time text. */
	void resetSeekBar()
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

	/** Update the playback time on UI thread. */
	final void updatePlaybackUi()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			AudioService service = audioService;
			if ((service != null) && (isPlayingThisPlaylist()))
			{
				seekBar.setEnabled(true);
				if (service.hasCurrentTrack())
				{
					// The seek bar range is the duration from getDuration(), so progress and position use
					// the same units.
					seekBar.setMax(service.getDuration());
					if (trackTitleView == null)
					{
						setTrackTitle(service.getNowPlayingText());
					}
					int position = service.getCurrentPosition();
					// A position or duration of -1 is shown as 0:00.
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
					int duration = service.getDuration();
					if (duration != -1)
					{
						setTotalTimeText(TimeFormat.format(duration));
					}
					else
					{
						setTotalTimeText("0:00");
					}
					if (service.isPlaying())
					{
						// start the progress update thread
						seekBar.postDelayed(progressUpdater, POSITION_UPDATE_QUANTUM);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));
				updatePlayPauseButtons(service.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	/** Asks the playlist manager service to save the playlist. */
	final void savePlaylist()
	{
		Intent playlistIntent = new Intent(
				"com.draralio.king.james.bible.free.Audio83613.PlaylistManager.action.SAVE", null, this,
				Audio83613_PlaylistManager.class);
		playlistIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				"Audio83613_playlist.json");
		Audio83613_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistIntent);
	}

	/**
	 * Called when an activity you launched exits.
	 * 
	 * @param requestCode
	 *            the integer request code originally supplied to
	 *            startActivityForResult().
	 * @param resultCode
	 *            the integer result code returned by the child activity.
	 * @param data
	 *            an Intent, which can return result data to the caller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Perform an action when back keypad is pressed. */
	@Override
	public void onBackPressed()
	{
		LifecycleHelper.checkActivity(this);
		super.onBackPressed();
	}

	/**
	 * Called when a view has been clicked.
	 * 
	 * @param v
	 *            the view that was clicked.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int control = v.getId();
			if (control == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.preparePlaylist();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					int index = 0;
					if (playlist != null)
					{
						index = playlist.getCurrentIndex();
					}
					playIntent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
					playIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			}
			else if (control == R.id.pause)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			}
			else if (control == R.id.stop)
			{
				if (audioService != null)
				{
					// Call via startService to stop it
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			}
			else if (control == R.id.prev)
			{
				if (isPlayingThisPlaylist())
				{
					startService(new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass()));
				}
				else
				{
					if (playlist != null)
					{
						// decrement the index manually
						playlist.previous();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null)
						{
							listAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast errorToast = Toast.makeText(Audio83613.this,
								R.string.error_no_playlist, Toast.LENGTH_LONG);
						errorToast.show();
					}
				}
			}
			else if (control == R.id.next)
			{
				if (isPlayingThisPlaylist())
				{
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				}
				else
				{
					if (playlist != null)
					{
						// increment the index manually
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null)
						{
							listAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast errorToast = Toast.makeText(Audio83613.this,
								R.string.error_no_playlist, Toast.LENGTH_LONG);
						errorToast.show();
					}
				}
			}
			else if (control == R.id.indicator_shuffle_box)
			{
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (control == R.id.indicator_repeat_box)
			{
				RepeatMode repeatMode = getRepeatMode();
				// The repeat box cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
				switch (repeatMode)
				{
					case OFF:
					{
						// change to repeat this track
						setRepeatMode(RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
					}
						break;
					case ONE_TRACK:
					{
						// change to repeat all tracks
						setRepeatMode(RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
					}
						break;
					case ALL_TRACKS:
					{
						// change back to repeat off
						setRepeatMode(RepeatMode.OFF,
								getString(R.string.repeat_is_off));
					}
						break;
				}
			}
		}
	}

	/**
	 * This hook is called whenever an item in a context menu is selected.
	 * 
	 * @return boolean Return true to consume the context menu selection here,
	 *         false for standard menu handling.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean isContextItemComplete = true;
		int id = item.getItemId();
		// An ID of -1 cannot be one of this activity's menu entries, so those selections go to the
		// default context menu handling.
		if (id != -1)
		{
			// lookup selected track
			int trackNumber = listOffset + id;
			int groupId = item.getGroupId();
			switch (groupId)
			{
			// find out which context menu call this
				case RINGTONE_MENU_GROUP:
				{
					if (ringtoneEnabled)
					{
						setRingtone(trackNumber, RingtoneManager.TYPE_RINGTONE);
					}
				}
					break;
				case NOTIFICATION_MENU_GROUP:
				{
					if (notificationEnabled)
					{
						setRingtone(trackNumber, RingtoneManager.TYPE_NOTIFICATION);
					}
				}
					break;
				case ALARM_MENU_GROUP:
				{
					if (alarmEnabled)
					{
						setRingtone(trackNumber, RingtoneManager.TYPE_ALARM);
					}
				}
					break;
				case SHARE_MENU_GROUP:
				{
					if (shareEnabled)
					{
						Intent shareIntent = null;
						if (playlist != null)
						{
							AudioItem item2 = playlist.getItem(trackNumber);
							if (item2 != null)
							{
								String trackLabel = formatTrackLabel(item2);
								if (trackLabel.length() == 0)
								{
									// fall back to the name for the theme
									trackLabel = getString(R.string.listening_to,
											ActivityHelper.getAppTitle(this, themeId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
							}
							else
							{
								Toast errorToast = Toast.makeText(Audio83613.this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG);
								errorToast.show();
							}
						}
						else
						{
							Toast errorToast = Toast.makeText(Audio83613.this,
									R.string.error_no_playlist, Toast.LENGTH_LONG);
							errorToast.show();
						}
						if (shareIntent != null)
						{
							this.startActivity(shareIntent);
						}
					}
				}
					break;
				case AUDIO_ITEM_MENU_GROUP:
				{
					if (playlist != null)
					{
						// Look up the selected track
						AudioItem item2 = playlist.getItem(trackNumber);
						if (item2 != null)
						{
							item2.getType().isLiveStream();
							pendingItem = item2;
							showDialog(DIALOG_LOADING);
						}
					}
				}
					break;
				case AUDIO_ITEM_CACHE_AND_PLAY_MENU_GROUP:
				{
					if (playlist != null)
					{
						// Look up the selected track
						AudioItem item2 = playlist.getItem(trackNumber);
						if (item2 != null)
						{
							// Caching applies only to items where isCacheable() is true and that are not
							// streams.
							if (item2.isCacheable() && !item2.getType().isLiveStream())
							{
								// Without a bound cache service, the same request is sent as an
								// intent that starts the service.
								if (audioCacheService != null)
								{
									audioCacheService.queueDownload(item2.getUri(), false, true);
								}
								else
								{
									// create intent for audio cache service
									Intent cacheIntent = new Intent(
											"com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra(
											"com.draralio.king.james.bible.free.extra.FROM_URI", item2.getUri());
									cacheIntent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY",
											true);
									startService(cacheIntent);
								}
							}
						}
					}
				}
					break;
				case AUDIO_ITEM_CACHE_MENU_GROUP:
				{
					if (playlist != null)
					{
						// Look up the selected track
						AudioItem item2 = playlist.getItem(trackNumber);
						if (item2 != null)
						{
							if (item2.isCacheable() && !item2.getType().isLiveStream())
							{
								if (audioCacheService != null)
								{
									audioCacheService.queueDownload(item2.getUri(), false, false);
								}
								else
								{
									// create intent for audio cache service
									Intent cacheIntent = new Intent(
											"com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra(
											"com.draralio.king.james.bible.free.extra.FROM_URI", item2.getUri());
									cacheIntent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY",
											false);
									startService(cacheIntent);
								}
							}
						}
					}
				}
					break;
				case AUDIO_ITEM_UNCACHE_MENU_GROUP:
				{
					if (playlist != null)
					{
						if (audioCacheService != null)
						{
							// Look up the selected track
							AudioItem item2 = playlist.getItem(trackNumber);
							if (item2 != null)
							{
								audioCacheService.cancelDownload(item2.getUri());
							}
						}
					}
				}
					break;
				case AUDIO_ITEM_PLAY_MENU_GROUP:
				{
					playItem(trackNumber);
				}
					break;
				case AUDIO_ITEM_PLAY_FROM_BEGINNING_MENU_GROUP:
				{
					playItem(trackNumber);
				}
					break;
				case AUDIO_ITEM_PAUSE_MENU_GROUP:
				{
					if (audioService != null)
					{
						if (playlist != null)
						{
							// if pause applies to the item we selected
							if (isPlayingThisPlaylist()
									&& playlist.isCurrentIndex(trackNumber))
							{
								audioService.preparePlaylist();
								audioService.setAutoResume(false);
								Intent pauseIntent = new Intent(
										audioService.getPauseAction(), null, this,
										audioService.getClass());
								startService(pauseIntent);
							}
						}
					}
				}
					break;
				case AUDIO_ITEM_STOP_MENU_GROUP:
				{
					if (audioService != null)
					{
						if (playlist != null)
						{
							// if stop applies to the item we selected
							if (isPlayingThisPlaylist()
									&& playlist.isCurrentIndex(trackNumber))
							{
								audioService.preparePlaylist();
								audioService.setAutoResume(false);
								// Call via startService to stop it
								Intent stopIntent = new Intent(
										audioService.getStopAction(), null, this,
										audioService.getClass());
								startService(stopIntent);
							}
						}
					}
				}
					break;
				case AUDIO_ITEM_RESET_MENU_GROUP:
				{
					boolean hasChanged = false;
					if (audioService != null)
					{
						if (playlist != null)
						{
							// if the reset applies to the item being played
							if (isPlayingThisPlaylist()
									&& playlist.isCurrentIndex(trackNumber))
							{
								audioService.preparePlaylist();
								audioService.setAutoResume(false);
								// Resets the service position to 0 and the cached position for
								// this track to 0.
								audioService.seekTo(0);
								if (audioCacheService != null)
								{
									audioCacheService.setSize(
											playlist.getItemUri(trackNumber), 0);
								}
								hasChanged = true;
							}
							else
							{
								// When the track is not playing, only the cached position is
								// reset. The list repaints only if something changed.
								if (audioCacheService != null)
								{
									audioCacheService.setSize(
											playlist.getItemUri(trackNumber), 0);
									hasChanged = true;
								}
							}
							if (hasChanged)
							{
								// repaint the list view
								BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
								if (listAdapter != null)
								{
									listAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				}
					break;
				case AUDIO_ITEM_DELETE_MENU_GROUP:
				{
					if (playlist != null)
					{
						// Look up the selected track
						AudioItem item2 = playlist.getItem(trackNumber);
						if (item2 != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteAudio(item2.getUri());
							}
							else
							{
								// create intent for audio cache service
								Intent cacheIntent = new Intent(
										"com.draralio.king.james.bible.free.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI",
										item2.getUri());
								startService(cacheIntent);
							}
						}
					}
				}
					break;
				default:
				{
					isContextItemComplete = super.onContextItemSelected(item);
				}
					break;
			}
		}
		else
		{
			// Use the Android context menu
			isContextItemComplete = super.onContextItemSelected(item);
		}
		return isContextItemComplete;
	}

	/** Perform an action after the activity is created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// user interface
		setContentView(R.layout.audio_list);
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null)
		{
			controls.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own root ID instead of replacing it with the
			// stub's ID.
			controls.setInflatedId(ViewStub.NO_ID);
			View musicControlView = controls.inflate();
			if (musicControlView == null)
			{
				controls.setVisibility(View.GONE);
			}
			else
			{
				// set text colour in embedded view
				TextView trackTitleView = (TextView) musicControlView
						.findViewById(R.id.track_title);
				if (trackTitleView != null)
				{
					try
					{
						trackTitleView.setTextColor(Color
								.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						// keep the default colour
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
		View shuffleModeBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleModeBox != null)
		{
			shuffleModeBox.setOnClickListener(this);
		}
		View repeatModeBox = findViewById(R.id.indicator_repeat_box);
		if (repeatModeBox != null)
		{
			repeatModeBox.setOnClickListener(this);
		}
		// Look up theme Id
		if (themeId == -1)
		{
			// Look up the theme from SharedPreferences
			themeId = ActivityHelper.getThemeIndex(this);
		}
		// show the ActionBar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			boolean titleInActionBar = false;
			ActivityHelper.applyActionBarStyle(actionBar, titleInActionBar, themeHelper.shouldUseHomeAsUp(this,
					"classic"));
			ActivityHelper.setupActionBar(this, actionBar, themeId);
		}
		// context menu
		ListView listView = getListView();
		registerForContextMenu(listView);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			// Alpha 0x7F is 127 of 255, a roughly half-transparent grey over the background.
			frosting.setBackgroundColor(0x7F333333);
		}
		// whether track info is being shown or fetched
		boolean trackInfoPending = false;
		if (savedInstanceState != null)
		{
			// indicate if we are showing track info dialog
			showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
			lastFetchedHtml = savedInstanceState.getString(KEY_LAST_BAD7_HTML);
			// restore the item that we may be getting the info for
			pendingItem = (AudioItem) savedInstanceState
					.getParcelable(KEY_GETTING_TRACK_INFO);
			// Track info is treated as pending when an item was being fetched or the dialog was
			// showing. This affects the playlist max age below.
			trackInfoPending = (pendingItem != null) || showingTrackInfo;
			// Retrieve Track Info
			trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState
					.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_VIEW_SCROLL_Y,
					0); // NON-NLS
			// Set the status text
			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState
					.getBoolean(KEY_START_PROGRESS_WHEN_READY);
			needRefreshAction = savedInstanceState
					.getBoolean(KEY_NEED_REFRESH_ACTION);
			playlistIsExpandable = savedInstanceState
					.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
		}
		pendingTrackSelect = false;
		// When the manager's isLoadingOrExpanding() check is true and there is no saved state, expandability is
		// recomputed here. Otherwise it comes from the saved state.
		if (Audio83613_PlaylistManager.isLoadingOrExpanding(this))
		{
			if (savedInstanceState == null)
			{
				playlistIsExpandable = Playlist.isExpandable(this,
						R.array.Audio83613_track_types, R.array.Audio83613_track_files);
				// we will need to show a refresh action
				needRefreshAction = playlistIsExpandable;
			}
			// Shows the spinner when the manager's isExpanding() check is true.
			if (Audio83613_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		else
		{
			playlistIsExpandable = Playlist.isExpandable(this,
					R.array.Audio83613_track_types, R.array.Audio83613_track_files);
			if (playlistIsExpandable)
			{
				// load the saved playlist
				needRefreshAction = true;
				long maxAge;
				if (showingTrackInfo || trackInfoPending)
				{
					// With a maximum age of 0, any saved playlist counts as too old. This path
					// runs while track info is being shown or restored.
					maxAge = 0;
				}
				else
				{
					// Allows a saved playlist up to one day old: 24 * 3600 * 1000 = 86,400,000 ms.
					// The L suffix makes the multiplication use long arithmetic.
					maxAge = 24 * 3600 * 1000L;
				}
				// load the playlist
				loadPlaylist(maxAge);
			}
			else
			{
				// This playlist is not expandable, so get the info from local
				// resources.
				PlaylistExpander expander = new PlaylistExpander(this);
				// Non-expandable playlists are built directly from the bundled resource arrays,
				// using the stored shuffle and repeat modes.
				playlist = expander.setFolder("Audio83613/playlist_513012_530702_83613")
						.setTracks(this, R.array.Audio83613_track_files,
								R.array.Audio83613_track_titles,
								R.array.Audio83613_track_descriptions,
								R.array.Audio83613_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
				restoreListState(listView);
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.showBanner(this,
				(LinearLayout) this.findViewById(R.id.contentLayout));
		LifecycleHelper.onActivityCreated(this);
		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Called when the context menu for this view is being built.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu items below are added with info.position as their ID; onContextItemSelected() adds
		// listOffset again. Keep both sides using the same offset.
		int trackNumber = info.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(trackNumber))
		{
			AudioItem item = playlist.getItem(trackNumber);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				// Items are only added when the track number is valid for the playlist, so a
				// selection always refers to an existing index.
				menu.add(AUDIO_ITEM_MENU_GROUP, info.position, 0,
						R.string.audio_context_menu_track_info);
			}
			else
			{
				// show the title for the playlist
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled)
			{
				if (isPhoneDevice())
				{
					menu.add(RINGTONE_MENU_GROUP, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationEnabled)
			{
				// show notification sound option
				menu.add(NOTIFICATION_MENU_GROUP,
						info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				// show alarm sound option
				menu.add(ALARM_MENU_GROUP, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				// show Share option
				menu.add(SHARE_MENU_GROUP, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Called to instantiate a Dialog object and return it.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case DIALOG_ABOUT:
			{
				dialog = AboutDialogs.createAboutDialog(this);
			}
				break;
			case DIALOG_TRACK_INFO:
			{
				// provide a View from the layout
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				ClickResetListener clickListener = new ClickResetListener(
						this);
				DismissResetListener dismissListener = new DismissResetListener(
						this);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, clickListener)
						.setOnCancelListener(dismissListener).create();
			}
				break;
			case DIALOG_LOADING:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				LoadCancelListener3 cancelListener = new LoadCancelListener3(
						this);
				progressDialog.setOnCancelListener(cancelListener);
			}
				break;
			default:
			{
				// Call the parent method
				dialog = super.onCreateDialog(id);
			}
				break;
		}
		return dialog;
	}

	/** Initialize the contents of the Activity's standard options menu. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// Locate MenuItem with ShareActionProvider
		if (shareMenuEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider) item
						.getActionProvider();
				if (shareActionProvider != null)
				{
					shareActionProvider.setShareHistoryFileName("share_history.xml"); // NON-NLS
					// Set the share intent
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			// remove the share button
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists. Otherwise it is removed and its
		// reference dropped, so the progress methods just set flags.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			// Applies a spinner request made before the menu existed.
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

	/** Called when the activity is about to be destroyed. */
	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();
		// stop any pending async tasks
		if (pendingTrackTask != null)
		{
			// The track info task is cancelled so it cannot deliver results after the activity is
			// destroyed.
			pendingTrackTask.cancel(true);
			pendingTrackTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (albumArtView != null)
		{
			// release the drawables held by the view
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * This method is called when the user clicks a chapter in the list.
	 * 
	 * @param l
	 *            the ListView where the click happened.
	 * @param v
	 *            the view that was clicked within the ListView.
	 * @param position
	 *            the position of the view in the list.
	 * @param id
	 *            the row id of the item that was clicked.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// lookup selected track
		int trackNumber = listOffset + position;
		// Negative track numbers are ignored.
		if (trackNumber >= 0)
		{
			playItem(trackNumber);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * This hook is called whenever an item in your options menu is selected.
	 * 
	 * @return boolean True to consume the menu event here, false for standard
	 *         menu handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean isOptionComplete = false;
		switch (item.getItemId())
		{
			case R.id.stop:
			{
				// Stop the audio play by sending an intent to the audio
				// service
				if (audioService != null)
				{
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(stopIntent);
				}
				isOptionComplete = true;
			}
				break;
			case R.id.refresh:
			{
				// save the list position
				saveListPosition();
				// Start the expansion of the playlist
				expandPlaylist();
				isOptionComplete = true;
			}
				break;
			case R.id.share:
			{
				startActivity(createShareIntent());
				isOptionComplete = true;
			}
				break;
			case R.id.shuffle_mode_on:
			{
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
			}
				break;
			case R.id.shuffle_mode_off:
			{
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			}
				break;
			case R.id.repeat_mode_single:
			{
				// playlist is on the UI thread
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					isOptionComplete = true;
				}
			}
				break;
			case R.id.repeat_mode_all:
			{
				// playlist is on the UI thread
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					isOptionComplete = true;
				}
			}
				break;
			case R.id.repeat_mode_off:
			{
				// playlist is on the UI thread
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					isOptionComplete = true;
				}
			}
				break;
			case R.id.goto_current_track:
			{
				if (playlist != null)
				{
					AudioService service = audioService;
					if ((service != null) && playlist.isSamePlaylist(service.getPlaylist())
							&& service.hasCurrentTrack())
					{
						getListView().setSelection(
								service.getPlaylist().getCurrentIndex() - listOffset);
						isOptionComplete = true;
						break;
					}
				}
				Toast.makeText(Audio83613.this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				isOptionComplete = true;
			}
				break;
		}
		if (!isOptionComplete)
		{
			isOptionComplete = ActivityHelper.handleOptionsItem(this, item);
		}
		if (!isOptionComplete)
		{
			isOptionComplete = super.onOptionsItemSelected(item);
		}
		return isOptionComplete;
	}

	/** Perform an action when activity pauses. */
	@Override
	protected void onPause()
	{
		LifecycleHelper.onActivityPaused(this);
		super.onPause();
		// store the first visible item so the position is restored later
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * This is called after onCreateDialog(int), but before showing it.
	 * 
	 * This method will be called every time a dialog is about to be shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		// populate text fields using resource IDs
		if (id == DIALOG_TRACK_INFO)
		{
			// Fields are filled only while showingTrackInfo is set. Empty or null values hide the
			// heading, line and text for that section.
			if (showingTrackInfo)
			{
				if (trackInfoView != null)
				{
					TextView titleTextView = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleTextView != null)
					{
						// Display the track title only if it exists
						if ((trackInfoTitle != null)
								&& (trackInfoTitle.length() > 0))
						{
							titleTextView.setText(trackInfoTitle);
						}
						else
						{
							titleTextView.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeaderView = trackInfoView
							.findViewById(R.id.artist_heading);
					View artistLineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
					{
						// Display the artist only if it exists
						if (artistHeaderView != null)
						{
							artistHeaderView.setVisibility(View.VISIBLE);
						}
						if (artistLineView != null)
						{
							artistLineView.setVisibility(View.VISIBLE);
						}
						if (artistTextView != null)
						{
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeaderView != null)
						{
							artistHeaderView.setVisibility(View.GONE);
						}
						if (artistLineView != null)
						{
							artistLineView.setVisibility(View.GONE);
						}
						if (artistTextView != null)
						{
							artistTextView.setVisibility(View.GONE);
						}
					}
					View albumHeaderView = trackInfoView
							.findViewById(R.id.album_heading);
					View albumLineView = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
					{
						// Display the album only if it exists
						if (albumHeaderView != null)
						{
							albumHeaderView.setVisibility(View.VISIBLE);
						}
						if (albumLineView != null)
						{
							albumLineView.setVisibility(View.VISIBLE);
						}
						if (albumTextView != null)
						{
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeaderView != null)
						{
							albumHeaderView.setVisibility(View.GONE);
						}
						if (albumLineView != null)
						{
							albumLineView.setVisibility(View.GONE);
						}
						if (albumTextView != null)
						{
							albumTextView.setVisibility(View.GONE);
						}
					}
					View yearHeaderView = trackInfoView.findViewById(R.id.year_heading);
					View yearLineView = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
					{
						// Display the year only if it exists
						if (yearHeaderView != null)
						{
							yearHeaderView.setVisibility(View.VISIBLE);
						}
						if (yearLineView != null)
						{
							yearLineView.setVisibility(View.VISIBLE);
						}
						if (yearTextView != null)
						{
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeaderView != null)
						{
							yearHeaderView.setVisibility(View.GONE);
						}
						if (yearLineView != null)
						{
							yearLineView.setVisibility(View.GONE);
						}
						if (yearTextView != null)
						{
							yearTextView.setVisibility(View.GONE);
						}
					}
					View shoutcastHeaderView = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					View shoutcastLineView = trackInfoView
							.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
					{
						// Display shoutcast data only if it exists
						if (shoutcastHeaderView != null)
						{
							shoutcastHeaderView.setVisibility(View.VISIBLE);
						}
						if (shoutcastLineView != null)
						{
							shoutcastLineView.setVisibility(View.VISIBLE);
						}
						if (shoutcastTextView != null)
						{
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeaderView != null)
						{
							shoutcastHeaderView.setVisibility(View.GONE);
						}
						if (shoutcastLineView != null)
						{
							shoutcastLineView.setVisibility(View.GONE);
						}
						if (shoutcastTextView != null)
						{
							shoutcastTextView.setVisibility(View.GONE);
						}
					}
					View descriptionHeaderView = trackInfoView
							.findViewById(R.id.description_heading);
					View descriptionLineView = trackInfoView
							.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if ((trackInfoDescription != null)
							&& (trackInfoDescription.length() > 0))
					{
						// Display the description only if it exists
						if (descriptionHeaderView != null)
						{
							descriptionHeaderView.setVisibility(View.VISIBLE);
						}
						if (descriptionLineView != null)
						{
							descriptionLineView.setVisibility(View.VISIBLE);
						}
						if (descriptionTextView != null)
						{
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								// Wait for the layout to finish
								scrollView.post(new ScrollToPositionTask6(
										this, scrollView));
							}
						}
					}
					else
					{
						if (descriptionHeaderView != null)
						{
							descriptionHeaderView.setVisibility(View.GONE);
						}
						if (descriptionLineView != null)
						{
							descriptionLineView.setVisibility(View.GONE);
						}
						if (descriptionTextView != null)
						{
							descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (id == DIALOG_LOADING)
		{
			AudioItem item = pendingItem;
			if (item != null)
			{
				// For streams, metadata is fetched only when the URL differs from the last fetched
				// HTML. Otherwise the empty metadata StreamMetadata.empty() is shown.
				if (item.getType().isLiveStream())
				{
					// get the metadata to insert the name of the track
					if (!isNewHtml(item.getUri()))
					{
						// reuse whatever we already have for this item
						showTrackInfo(item, StreamMetadata.empty());
					}
					else
					{
						// load the new item
						pendingItem = item;
						PlaybackListener2 tool = new PlaybackListener2(
								this, item);
						MetadataFetchTask task = new MetadataFetchTask(tool);
						pendingTrackTask = task;
						task.execute(item.getUri());
					}
				}
				else
				{
					// we are playing a file
					if (item.isAsset())
					{
						// we are playing an asset
						TrackInfoCallback8 tool = new TrackInfoCallback8(
								this, item);
						pendingItem = item;
						AssetInfoTask task = new AssetInfoTask(tool);
						pendingTrackTask = task;
						try
						{
							String enclosureUrl = item.getUri();
							String parentFolder = playlist != null ? playlist.getFolder() : "Audio83613/playlist_513012_530702_83613";
							// Asset paths are relative to the playlist folder when one is set. An
							// empty folder leaves the URL unchanged.
							if ((parentFolder != null) && !"".equals(parentFolder)) // NON-NLS
							{
								enclosureUrl = parentFolder + "/" + enclosureUrl; // NON-NLS
							}
							// now we can load the asset using the Activity
							AssetFileDescriptor afd = getAssets().openFd(enclosureUrl);
							task.execute(afd);
						}
						catch (IOException e)
						{
							e.printStackTrace();
							// When the asset cannot be opened, the pending state is cleared and
							// TrackReadyTask3 is posted, so the loading dialog is still followed
							// up.
							pendingTrackTask = null;
							pendingItem = null;
							if (mainHandler != null)
							{
								mainHandler.post(new TrackReadyTask3(this, item));
							}
						}
					}
					else
					{
						// we are playing a file over HTTP
						TrackInfoCallback8 tool = new TrackInfoCallback8(
								this, item);
						pendingItem = item;
						StreamInfoTask task = new StreamInfoTask(tool);
						pendingTrackTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else
			{
				// With no pending item there is nothing to load, so an error toast task is posted
				// instead.
				if (mainHandler != null)
				{
					mainHandler.post(new TrackErrorToastTask(this));
				}
			}
		}
	}

	/** Prepares the Options Menu to be displayed. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleModeBox = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeBox != null)
		{
			SubMenu shuffleModeSubMenu = shuffleModeBox.getSubMenu();
			if (shuffleModeSubMenu != null)
			{
				PlaylistMode playlistMode = getPlaylistMode();
				int shuffleModeId = (playlistMode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem shuffleModeItem = shuffleModeSubMenu.findItem(shuffleModeId);
				if (shuffleModeItem != null)
				{
					shuffleModeItem.setChecked(true);
				}
			}
		}
		MenuItem repeatModeBox = menu.findItem(R.id.repeat_mode);
		if (repeatModeBox != null)
		{
			SubMenu repeatModeSubMenu = repeatModeBox.getSubMenu();
			if (repeatModeSubMenu != null)
			{
				RepeatMode repeatMode = getRepeatMode();
				int repeatModeId;
				switch (repeatMode)
				{
					case OFF:
					{
						repeatModeId = R.id.repeat_mode_off;
					}
						break;
					case ONE_TRACK:
					{
						repeatModeId = R.id.repeat_mode_single;
					}
						break;
					case ALL_TRACKS:
					{
						repeatModeId = R.id.repeat_mode_all;
					}
						break;
					default:
					{
						repeatModeId = R.id.repeat_mode_off;
					}
						break;
				}
				MenuItem repeatMoreItem = repeatModeSubMenu.findItem(repeatModeId);
				if (repeatMoreItem != null)
				{
					repeatMoreItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/** Perform an action when activity restarts. */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistIsExpandable)
		{
			LifecycleHelper.detachAll();
			// find out if anything has happened since we ran the saved
			// intent
			PlaylistStatus playlistState = Audio83613_PlaylistManager.readStatus(this);
			if (playlistState == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (playlistState == PlaylistStatus.SAVED)
			{
				// Same one-day limit as in onCreate(). 86,400,000 fits in an int, so the int
				// arithmetic does not overflow before the value widens to long.
				final long MAX_AGE_MSEC = 24 * 3600 * 1000;
				loadPlaylist(MAX_AGE_MSEC);
			}
		}
	}

	/** The listState saved to refresh the ListView to the same position. */
	private Parcelable listState;

	/**
	 * Perform an action when activity restores state from its Bundle.
	 * 
	 * @param state
	 *            the Bundle in which the state was saved.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState"); // NON-NLS
	}

	/**
	 * Called after onRestoreInstanceState(Bundle), onRestart(), or onPause().
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// The saved list state is applied once and then dropped, so later resumes keep the user's
		// current scroll position.
		if (listState != null)
		{
			// restore the old list state if we have it
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onActivityResumed(this);
	}

	/**
	 * Marks that the configuration is being retained.
	 * 
	 * @return the result of the superclass.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Perform an action to save the state of the activity.
	 * 
	 * @param saveState
	 *            the Bundle in which to save the state.
	 */
	@Override
	public void onSaveInstanceState(Bundle saveState)
	{
		super.onSaveInstanceState(saveState);
		// The list state is written both to the bundle and to the field; onRestoreInstanceState()
		// reads it back into the field.
		listState = getListView().onSaveInstanceState();
		saveState.putParcelable("listState", listState);
		// Save the item for which we may be getting the track info
		if (pendingItem != null)
		{
			// The item is saved only when non-null. onCreate() reads a missing key as null,
			// meaning nothing is pending.
			saveState.putParcelable(KEY_GETTING_TRACK_INFO, pendingItem);
		}
		// Save the last HTML string
		saveState.putString(KEY_LAST_BAD7_HTML, lastFetchedHtml);
		// Save the showing state
		saveState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
		// save the scroll position
		if (showingTrackInfo)
		{
			// The scroll position is saved only while the dialog is showing. Otherwise the
			// restored value falls back to 0.
			if (trackInfoView != null)
			{
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null)
				{
					trackInfoScrollY = scrollView.getScrollY();
					saveState.putInt(KEY_TRACK_INFO_VIEW_SCROLL_Y, trackInfoScrollY);
				}
			}
		}
		// save whatever we were showing
		saveState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
		saveState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		saveState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		saveState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
		saveState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		saveState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		saveState.putBoolean(KEY_START_PROGRESS_WHEN_READY, startProgressWhenReady);
		saveState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
		saveState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);
		saveState.putString(KEY_STATUS_TEXT, statusText);
	}

	/** Called when the activity is starting. */
	@Override
	protected void onStart()
	{
		super.onStart();
		LifecycleHelper.onActivityStarted(this);
		// Request a potentially new background colour
		ActivityHelper.applyTheme(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getStreamType(this);
		// bindRequested stops a second bind while the first connection is still pending. onStop()
		// resets it after unbinding.
		if (!serviceConnected && !bindRequested)
		{
			bindRequested = true;
			Intent startIntent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, this,
					AudioService.class);
			startIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
			bindService(startIntent, playerConnection, BIND_AUTO_CREATE);
		}
		IntentFilter mPlaybackFilter;
		// Each receiver is registered once per start. onStop() unregisters it and sets it to null,
		// so the next onStart() registers it again.
		if (audioServiceReceiver == null)
		{
			mPlaybackFilter = new IntentFilter(
					"com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
			mPlaybackFilter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
			mPlaybackFilter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
			mPlaybackFilter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
			mPlaybackFilter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
			mPlaybackFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio83613$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, mPlaybackFilter);
			}
		}
		// Install receiver for SetRingtoneService broadcasts
		if (setRingtoneReceiver == null)
		{
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio83613$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, ringtoneFilter);
			}
		}
		// Install receiver for playlist manager broadcasts
		if (playlistManagerReceiver == null)
		{
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.draralio.king.james.bible.free.Audio83613.PlaylistManager.broadcast.PLAYLIST_LOADED");
			ringtoneFilter.addAction(
					"com.draralio.king.james.bible.free.Audio83613.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			ringtoneFilter.addAction(
					"com.draralio.king.james.bible.free.Audio83613.PlaylistManager.broadcast.PLAYLIST_SAVED");
			ringtoneFilter.addAction(
					"com.draralio.king.james.bible.free.Audio83613.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			ringtoneFilter.addAction(
					"com.draralio.king.james.bible.free.Audio83613.PlaylistManager.broadcast.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio83613$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, ringtoneFilter);
			}
		}
		if (!audioCacheBound)
		{
			bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio83613$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.owner = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		updatePlaybackUi();
	}

	/** Called when the activity is stopping. */
	@Override
	protected void onStop()
	{
		super.onStop();
		if (playlistIsExpandable)
		{
			// The playlist is saved on stop only when the manager's isSavingOrExpanding() check is false.
			if (!Audio83613_PlaylistManager.isSavingOrExpanding(this))
			{
				savePlaylist();
			}
		}
		// Stop the track info loader if it is running
		if (trackInfoLoader != null)
		{
			// A running track info loader is cancelled on stop and its reference is dropped.
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		// Unbinds only when connected. Resetting bindRequested lets the next onStart() bind again.
		if (serviceConnected)
		{
			unbindService(playerConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		// Do not listen for updates from the audio service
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
		if (audioCacheBound)
		{
			unbindService(audioCacheConnection);
			audioCacheBound = false;
		}
		if (audioCacheServiceReceiver != null)
		{
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		// Deactivate refresh icon
		hideRefreshProgress();
		LifecycleHelper.onActivityStopped(this);
	}

	/** Perform an action when activity is no longer in the foreground. */
	@Override
	protected void onUserLeaveHint()
	{
	}

	ProgressTicker loadingIndicator = new ProgressTicker(
			new ProgressListener(this));

	/** SeekBar for showing playback position/duration while media is playing. */
	SeekBar seekBar;

	/** Flags whether we are retaining the config. */
	private boolean retainingConfig;

	/** Offset added to list positions to get track numbers. */
	private int listOffset;

	/** Task loading track info, cancelled in onStop(). */
	private CacheRefreshTask5 trackInfoLoader;

	/** Runnable on the UI thread to update the progress indicator. */
	Runnable progressUpdater = new Audio83613ProgressUpdater(this);
}
