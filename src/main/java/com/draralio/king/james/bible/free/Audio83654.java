/*
 * Shows a playlist of audio tracks as a list and controls playback through a bound AudioService,
 * with downloads handled by an AudioCacheService. onCreate either builds the playlist directly
 * from resource arrays or, when the playlist is expandable, asks Audio83654_PlaylistManager to
 * load it from a JSON file. updateListView then binds whatever playlist is current to a
 * PlaylistAdapter. onStart binds the services and registers broadcast receivers, and onStop
 * unregisters them, unbinds and saves an expandable playlist. Play, pause, stop, next and previous
 * become Intents sent to the service, while shuffle and repeat modes are written to shared
 * preferences, which later reads consult first.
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

public class Audio83654 extends SherlockListActivity
	implements View.OnClickListener
{

	/**
	 * Created when the activity is constructed, so its looper is the UI thread's. Track-info
	 * results are posted through it so dialog work runs on that thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * A single Toast is reused by showToast, so a new message replaces the text of the one on
	 * screen instead of queuing behind it.
	 */
	private Toast toast = null;
	
	private boolean retainingInstance = false;
	
	/**
	 * Set by the playback service connection once binding completes. It stays null until then, so
	 * every use here checks it first.
	 */
	AudioService audioService = null;
	AudioCacheService audioCacheService = null;
	/**
	 * True while the playback service is bound. onStop unbinds only when this is set and then
	 * clears it.
	 */
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, so onStart does not request a second bind before
	 * serviceBound becomes true. onStop resets it together with serviceBound.
	 */
	private boolean bindRequested = false;
	/**
	 * onStart binds the cache service only while this is false, and onStop unbinds the cache
	 * connection only while it is true.
	 */
	boolean serviceBindingPending;
	boolean cacheServiceBound = false;
	/**
	 * Stays -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;
	
	Playlist playlist = null;
	/**
	 * Offset between list row positions and playlist indices. It is added when a row maps to a
	 * track and subtracted when a track index maps back to a row.
	 */
	private int playlistOffset = 0;
	private StreamType playerType = StreamType.STREAM;
	/**
	 * These flags gate context menu entries and their handlers. The shuffleActionEnabled flag
	 * decides whether the Share action item stays in the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shuffleActionEnabled = true;
	
	/**
	 * Scroll state of the list. It is captured in onSaveInstanceState and applied in onResume,
	 * then cleared so it is restored only once.
	 */
	private Parcelable listState;
	
	private Audio83654$AudioServiceReceiver audioServiceReceiver = null;
	private Audio83654$SetRingtoneReceiver setRingtoneReceiver = null;
	
	private ImageView backgroundView = null;
			
	private ImageButton playButton = null;
	private ImageButton pauseButton = null;
	
	private InfoLoadTask infoLoadTask = null;
	
	private MenuItem refreshMenuItem = null;
	/**
	 * Records a request to show the refresh spinner made before the refresh menu item existed.
	 * onCreateOptionsMenu applies it once the item is found.
	 */
	private boolean startProgressWhenReady = false;
	/**
	 * Decides whether onCreateOptionsMenu keeps the Refresh item. It is true only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction = false;
	private boolean playlistExpandable = false;

	String statusText;

	PlaylistLoader playlistLoader;
	private Audio83654$PlaylistManagerReceiver playlistManagerReceiver = null;

	/**
	 * Last HTML string compared by hasNewHtml. Being volatile, a write on another thread becomes
	 * visible to the UI thread.
	 */
	volatile String lastHtml;

	/**
	 * The track-info fields below hold what the track-info dialog (id 2) displays. They are saved
	 * and restored with the instance state so the dialog can be rebuilt after a configuration
	 * change.
	 */
	boolean showingTrackInfo = false;
	/**
	 * Item whose info is being fetched. A non-null value means the wait dialog (id 3) still has
	 * work pending.
	 */
	AudioItem pendingTrackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	private View trackInfoView;
	TrackInfoTask metadataTask;

	private static boolean autoPlayEnabled = true;
	/**
	 * Consulted in onCreate to decide whether the action bar displays the home affordance.
	 */
	private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();

    /**
     * Stays -1 until onCreate reads it from ActivityHelper. It is used for theming and for the app
     * title in share text.
     */
    int themeId = -1;
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection(this);
	private ServiceConnection audioCacheConnection = new CacheServiceConnection(this);
	private Audio83654$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * When true, the next updateListView call may start track 0 and then clears the flag. onCreate
	 * resets it to false before loading.
	 */
	boolean startPlaybackPending;
	
	private TextView timeTotalView;
	boolean autoAdvanceEnabled;
	/**
	 * Ticker driven through ProgressCallback. progressUpdater is posted on the seek bar one second
	 * after updateSeekBar finds the service playing.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new ProgressCallback(this));
	Runnable progressUpdater = new ProgressRunnable(this);
	TextView timeCurrentView;
	private TextView trackTitleView;
	SeekBar seekBar;
	
	/**
	 * Builds "title (album, artist, year) uri" from whichever parts are non-empty. For example,
	 * title "T", album "Album", no artist and year "Year" give "T (Album, Year)", and a public URI
	 * "u" then makes it "T (Album, Year) u". With no title, the URI alone is used, whether or not
	 * it is public, and a missing item yields an empty string. The result is always passed through
	 * the listening_to format string.
	 */
	private String getNowPlayingText(AudioItem nowPlaying)
	{
        String nowPlayingText = "";

        if (nowPlaying != null)
        {
			nowPlayingText = nowPlaying.getTitle();
			if (nowPlayingText != null && nowPlayingText.length() > 0)
			{
                String album = nowPlaying.getAlbum();
                String artist = nowPlaying.getArtist();
                String year = nowPlaying.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parenthesised group is added only when at least one of album, artist or year
                // is present, so a bare title never gets empty parentheses.
                if (hasAlbum || hasArtist || hasYear)
                {
                    // Begin appending the info
                    nowPlayingText += " (";
                    if (hasAlbum)
                    {
                        nowPlayingText += album;
                        if (hasArtist)
                        {
                            nowPlayingText += ", " + artist;
                        }
                        if (hasYear)
                        {
                            nowPlayingText += ", " + year;
                        }
                    }
                    else if (hasArtist)
                    {
                        nowPlayingText += artist;
                        if (hasYear)
                        {
                            nowPlayingText += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                }
                if (nowPlaying.hasPublicUri())
                {
                    // Append the item's uri
                    if (nowPlayingText.length() > 0)
                    {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += nowPlaying.getUri();
                }
			}
			else
			{
				String trackUrl = nowPlaying.getUri();
				if (trackUrl != null && trackUrl.length() > 0)
				{
                    // No title, so use the url
                    nowPlayingText = nowPlaying.getUri();
				}
				else
				{
					nowPlayingText = "";
				}
			}
		}

        // Formatting happens even when the text is empty, so callers receive the format with an
        // empty argument rather than an empty string.
        nowPlayingText = getString(R.string.listening_to, nowPlayingText);
        return nowPlayingText;
	}
	
	/**
	 * Validates each precondition in turn and shows a toast naming the first one that fails:
	 * mounted external storage, a playlist, a valid item, not a live stream, and telephony for the
	 * ringtone type. When all pass, the work goes to SetRingtoneService with the item, playlist
	 * folder and type. Its RINGTONE_SET and ERROR broadcasts are received by setRingtoneReceiver,
	 * which is registered in onStart.
	 */
	private void setRingtone(int position, int type)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				AudioItem audioItem = null;
				// An out-of-range position leaves audioItem null, which falls into the "could not
				// get selected item" toast instead of an exception.
				if (playlist.isValidIndex(position))
				{
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null)
				{
					if (audioItem.getType().isLiveStream())
					{
						String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
						Toast.makeText(this, message, Toast.LENGTH_LONG)
								.show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
							.show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		}
		else
		{
			String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG)
					.show();
		}
	}
	
	/**
	 * Asks the playlist manager service to load the JSON playlist file, passing maxAgeMillis
	 * through unchanged. The result arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast to playlistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83654.PlaylistManager.action.LOAD", null, this, Audio83654_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83654_playlist.json");
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Binds the current playlist to the list. The first call creates the adapter, and later calls
	 * swap the playlist into the existing one. Then it restores the scroll position that
	 * savePosition stored, and starts pending playback once.
	 */
	void updateListView(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83654));
			}
			else
			{
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null)
				{
					listAdapter.setPlaylist(playlist);
				}
			}

			// listIndex and listTop come from savePosition, which writes them in onPause and
			// before a refresh. When they are absent, both default to 0, which is the top of the
			// list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			if (startPlaybackPending && playlist != null && audioService != null)
			{
				// isSamePlaylist is evaluated before the state checks so a paused service holding
				// another playlist can be told apart from one paused on this playlist.
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped()
					|| (audioService.isPaused() && !isSamePlaylist)) {
					// Start playback if the service is idle, or stopped on another playlist
					playTrack(0);
				}
				// Cleared whether or not playback started, so a later list refresh never restarts
				// track 0 on its own.
				startPlaybackPending = false;
			}
		}
	}

	/**
	 * Fills the track-info fields for dialog 2. For live stream metadata, other than the shared
	 * empty instance, the title becomes "item title", two line separators, then "song title". The
	 * Shoutcast block lists online status (status non-zero means online), current and max
	 * listeners, peak listeners, max listeners and bitrate, one per line. Artist, album and year
	 * are always blanked here, so onPrepareDialog hides those sections.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		// StreamMetadata.empty() is compared by identity, so only that exact instance is treated
		// as having no metadata.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
			{
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the task and pending item first, because a null pendingTrackInfoItem tells
	 * onSaveInstanceState that no fetch is in progress. It then posts the display work to the UI
	 * handler.
	 */
	void showTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		metadataTask = null;
		pendingTrackInfoItem = null;
		if (uiHandler != null)
		{
			uiHandler.post(new TrackInfoRunnable(this, item, metadata));
		}
	}
	/**
	 * Applies the mode to this activity's playlist and to the service's playlist. The local
	 * playlist is always reshuffled when SHUFFLE is chosen. The service's playlist is reshuffled
	 * only when it has different tracks, so a service holding the same tracks is not shuffled a
	 * second time. The mode is saved under PLAYLIST_MODE, which getPlaylistMode reads before any
	 * other source.
	 */
	private void setShuffleMode(PlaylistMode mode, String toast)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
			{
                playlist.shuffle();
			}
		}
        Playlist runningPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (runningPlaylist != null)
		{
			runningPlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
			{
                if (playlist == null || !runningPlaylist.hasSameTracks(playlist))
                {
                    // It's not the same playlist, so shuffle it
                    runningPlaylist.shuffle();
                }
			}
		}

		// Update the shuffle indicator
		updateShuffleIcon(mode);
		
		// Save the mode for new playlists
		SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{ 
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		// Raise a toast
		if (toast != null && toast.length() > 0)
		{
			showToast(toast);
		}
	}

	/**
	 * Any mode other than SHUFFLE, including ones not listed, shows the "off" indicator.
	 */
	private void updateShuffleIcon(PlaylistMode mode)
	{
		ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleView != null)
		{
			switch (mode)
			{
				case SEQUENTIAL:
					shuffleView.setImageDrawable(this.getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleView.setImageDrawable(this.getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleView.setImageDrawable(this.getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	/**
	 * Maps each repeat mode to its indicator drawable. An unknown mode shows the "off" image.
	 */
	private void updateRepeatIcon(RepeatMode mode)
	{
		ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatView != null)
		{
			switch (mode)
			{
				case OFF:
					repeatView.setImageDrawable(this.getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatView.setImageDrawable(this.getResources().getDrawable(
							R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatView.setImageDrawable(this.getResources().getDrawable(
							R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatView.setImageDrawable(this.getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	/**
	 * Pushes the mode to the service and the local playlist when present, updates the indicator
	 * and persists REPEAT_MODE for getRepeatMode. The toast shows only for a non-empty message, so
	 * menu paths pass null to stay silent.
	 */
	private void setRepeatMode(RepeatMode mode, String toast)
	{
		if (this.audioService != null)
		{
			this.audioService.setRepeatMode(mode);
		}
		if (this.playlist != null)
		{
			this.playlist.setRepeatMode(mode);
		}
		
		// Update the repeat indicator
		this.updateRepeatIcon(mode);
		
		// Save the mode for new playlists
		SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{ 
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		// Raise a toast
		if (toast != null && toast.length() > 0)
		{
			this.showToast(toast);
		}
	}

	/**
	 * Exactly one of Play and Pause is visible. Pause appears only when the service is playing and
	 * holds this activity's playlist, so playback of another playlist shows Play here. Buttons are
	 * looked up lazily and cached.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		boolean isPlaylistPlaying = isPlaying && this.isPlaylistPlaying();
		
		// Update the Play button, if any
		if (this.playButton == null)
		{
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (this.playButton != null)
		{
			if (isPlaylistPlaying)
			{
				this.playButton.setVisibility(View.GONE);
			}
			else
			{
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		
		// Update the Pause button, if any
		if (this.pauseButton == null)
		{
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (this.pauseButton != null)
		{
			if (isPlaylistPlaying)
			{
				this.pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the file at the cache
	 * service's path for that URI exists.
	 */
	boolean isCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null html always counts as not new. Nothing here updates lastHtml, so repeated calls with
	 * the same value keep returning true until lastHtml is assigned elsewhere.
	 */
	boolean hasNewHtml(String html)
	{
		// True if the html differs from the last one seen
		boolean isNew = (html != null) && (!html.equals(lastHtml));
		return isNew;
	}

	/**
	 * Expects the list adapter to exist, which means updateListView has already run, because the
	 * item is read through it. The playlist is handed to the service, which is started with the
	 * track index. If the service is not yet bound, the same Intent is also used to bind.
	 * Otherwise, updateSeekBar refreshes the controls immediately.
	 */
	void playTrack(int trackIndex)
	{
        if (playlist != null)
        {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.preparePlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            
            // Dropping the cached title view makes updateSeekBar reload the title from the
            // service's now-playing text.
            trackTitleView = null;
            if (!serviceBound)
            {
            	bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
            	updateSeekBar();
            }
        }
	}

	/**
	 * Replaces the service's playlist with newPlaylist while keeping the playing track selected.
	 * The method returns early, leaving the service unchanged, when the service holds a different
	 * playlist than newPlaylist. Otherwise it keeps the current index if it still points at the
	 * service's current item. If not, it searches newPlaylist by item and then by URI. Only a
	 * valid index is applied, and the player state is always copied across.
	 */
	void updateServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null)
			{
				Playlist.sync();
				// When the service's playlist is the very one shown here, the index search is
				// skipped and only the player state is copied.
				if (!currentPlaylist.isIdenticalTo(playlist))
				{
					if (!currentPlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}
					// Find the current track in the new playlist
					int index = currentPlaylist.getCurrentIndex();
					// Example: the service's current index is 3 but item 3 differs from the
					// playing item. The search then tries indexOf, then indexOfUri. A result of -1
					// leaves newPlaylist's own current index untouched.
					if (index == -1 || !AudioItem.isSame(currentPlaylist.getItem(index), audioService.getCurrentItem()))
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
			// A service with no current playlist receives newPlaylist directly, without index or
			// state copying.
			audioService.setPlaylist(newPlaylist);
			audioService.preparePlaylist();
		}
	}
	
	/**
	 * Empty or null text is ignored. Otherwise the shared Toast is created on first use with blank
	 * text, then its text is replaced and it is shown.
	 */
	private void showToast(String textToShow)
	{
		if (textToShow != null && textToShow.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(textToShow);
				toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names. Any other value throws
	 * IllegalArgumentException, so callers must pass one of those three.
	 */
	private String getRingtoneTypeName(int type)
	{
		String name = null;
		switch (type)
		{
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
	/**
	 * Both time labels are looked up lazily and cached. A missing view is silently skipped.
	 */
	private void setTotalTimeText(String timeString)
	{
		if (timeTotalView == null)
		{
			timeTotalView = (TextView) this.findViewById(R.id.time_total);
		}
		if (timeTotalView != null)
		{
			timeTotalView.setText(timeString);
		}
	}
	
	final void setCurrentTimeText(String timeString)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView) this.findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(timeString);
		}
	}

	/**
	 * Each of these four returns a fixed value and reads no state.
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
	 * Builds an empty playlist shell with the folder and saved modes, without tracks, and hands it
	 * to the manager through its static setPlaylist. An EXPAND Intent then carries the resource
	 * array ids and asks for a save afterwards. The refresh spinner runs until the expansion
	 * result comes back. If the builder returns null, a toast is shown and the list is rebound to
	 * the current playlist.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83654.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio83654_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this).setFolder("Audio83654/playlist_513012_530702_83654")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(this.getPlaylistMode())
				.setRepeatMode(this.getRepeatMode())
				.setActivityClassName(this.getClass().getName())
				.build();

		if (newPlaylist != null)
		{
			Audio83654_PlaylistManager.setPlaylist(newPlaylist);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83654_track_files);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83654_track_titles);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83654_track_descriptions);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83654_track_types);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83654_playlist.json");
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			this.showProgressAction();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(this.getListView());
		}
	}
	
	/**
	 * Stores the text in statusText as well as the view, so onSaveInstanceState can restore the
	 * title after recreation.
	 */
	final void setTrackTitle(String title)
	{
		this.statusText = title;
		if (this.trackTitleView == null)
		{
			this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null)
		{
			this.trackTitleView.setText(title);
		}
	}

	/**
	 * The preference lookup supplies OFF as a default, and valueOf returns non-null or throws
	 * IllegalArgumentException for an unknown name. As a result, the playlist and service
	 * fallbacks run only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;

		// Get it from the SharedPreferences
		SharedPreferences prefs = this.getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (mode == null)
		{
			// Try getting it from the playlist
			if (this.playlist != null)
			{
				mode = this.playlist.getRepeatMode();
			}
			else
			{
				// Try getting it from the audio service
				if (this.audioService != null)
				{
					mode = this.audioService.getRepeatMode();
				}
				else
				{
					// Not found, so return default
					mode = RepeatMode.OFF;
				}
			}
		}

		return mode;
	}

	/**
	 * Same lookup order as getRepeatMode, with SEQUENTIAL as the default. A stored name that is
	 * not a PlaylistMode constant makes valueOf throw.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;

		// Get it from the SharedPreferences
		SharedPreferences prefs = this.getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));
		}

		if (mode == null)
		{
			// Try getting it from the playlist
			if (this.playlist != null)
			{
				mode = this.playlist.getPlaylistMode();
			}
			else
			{
				// Try getting it from the audio service
				if (this.audioService != null)
				{
					mode = this.audioService.getPlaylistMode();
				}
				else
				{
					// Not found, so return default
					mode = PlaylistMode.SEQUENTIAL;
				}
			}
		}

		return mode;
	}
	
	/**
	 * Stores the first visible row and its pixel offset. For example, row 5 scrolled up 12 px
	 * saves (5, -12), and setSelectionFromTop(5, -12) restores that exact spot. The player state
	 * and current index are added when a playlist exists. commit writes synchronously.
	 */
	private void savePosition()
	{
		int index = this.getListView().getFirstVisiblePosition();
		View v = this.getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (this.playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * True when the service holds the same playlist as this activity, whether or not audio is
	 * actually playing. Callers combine it with isPlaying when they need both.
	 */
	final boolean isPlaylistPlaying()
	{
		boolean ret = this.audioService != null && this.playlist != null
				&& this.playlist.isSamePlaylist(this.audioService.getPlaylist());
		return ret;
	}

	/**
	 * Does nothing until timeCurrentView has been looked up. When it runs, it leaves the
	 * current-time label visible after stopping.
	 */
	void stopProgressTicker()
	{
		if (this.progressTicker != null && this.timeCurrentView != null)
		{
			this.progressTicker.stop();
			this.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A null TelephonyManager is treated as telephony being present. Only PHONE_TYPE_NONE counts
	 * as no telephony.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager manager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		boolean ret = (manager == null ? true : manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return ret;
	}
	/**
	 * Picks the share text from the first source that applies: the service's current track, then
	 * the current item of the local playlist, then the app title. A blank or "no track"
	 * now-playing text still gets the item's public URI when it has one.
	 */
	private Intent buildShareIntent()
	{
		String nowPlayingTrack = "";
		if (this.audioService != null && this.audioService.hasCurrentTrack())
		{
			String trackTitle = this.audioService.getNowPlayingText();
			if (trackTitle == null || trackTitle.length() == 0
					|| trackTitle.equals(this.getString(R.string.no_track)))
			{
				// Not already set
				nowPlayingTrack = "";
			}
			else
			{
				// OK to append the track
				nowPlayingTrack = this.getString(R.string.listening_to, trackTitle);
			}
			
			// Append the item's uri, if it has one to show
			AudioItem nowPlaying = this.audioService.getCurrentItem();
			if (nowPlaying != null && nowPlaying.hasPublicUri())
			{
				if (nowPlayingTrack.length() > 0)
				{
					nowPlayingTrack += " ";
				}
				nowPlayingTrack += nowPlaying.getUri();
			}
		}
		else if (this.playlist != null && this.playlist.getCurrentIndex() != -1)
		{
			AudioItem nowPlaying = this.playlist.getCurrentItem();
			nowPlayingTrack = this.getNowPlayingText(nowPlaying);
		}
		if (nowPlayingTrack.length() == 0)
		{
			nowPlayingTrack = this.getString(R.string.listening_to, ActivityHelper.getAppTitle(this, this.themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingTrack);

		return shareIntent;
	}
	
    /**
     * If the options menu has not been created yet, this only sets startProgressWhenReady, and
     * onCreateOptionsMenu shows the spinner once the refresh item exists.
     */
    private void showProgressAction()
    {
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

	/**
	 * Resets the bar and label to zero without touching the service.
	 */
	void resetSeekBar()
	{
		if (this.seekBar == null)
		{
			this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		}
		if (this.seekBar != null)
		{
			this.seekBar.setProgress(0);
		}
		this.setCurrentTimeText("0:00");
	}
    
    /**
     * Always clears the pending flag, so a spinner requested before the menu existed does not
     * appear later.
     */
    final void hideProgressAction()
    {
    	if (refreshMenuItem != null)
    	{
    		refreshMenuItem.setActionView(null);
    	}
    	startProgressWhenReady = false;
    }

	/**
	 * Looks up the seek bar on every call. The bar is enabled only when the service holds this
	 * playlist. With a current track, the max is set to the duration and progress to the current
	 * position, where -1 shows as 0:00. While playing, progressUpdater is posted for one second
	 * later. A fresh SeekBarListener is attached and the Play and Pause buttons are synced.
	 */
	final void updateSeekBar()
	{
		this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if (this.seekBar != null)
		{
			if (this.audioService != null && this.isPlaylistPlaying())
			{
            	this.seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack())
				{
					this.seekBar.setMax(audioService.getDuration());
					
					if (this.trackTitleView == null)
					{
						// Filled from the service only when playTrack or onStop has dropped the
						// cached view.
						this.setTrackTitle(audioService.getNowPlayingText());
					}
					int currentTime = this.audioService.getCurrentPosition();
					if (currentTime != -1)
					{
						this.seekBar.setProgress(currentTime);
						this.setCurrentTimeText(TimeFormat.format(currentTime));
					}
					else
					{
						this.seekBar.setProgress(0);
						this.setCurrentTimeText("0:00");
					}
					
					int totalTime = this.audioService.getDuration();
					if (totalTime != -1)
					{
						this.setTotalTimeText(TimeFormat.format(totalTime));
					}
					else
					{
						this.setTotalTimeText("0:00");
					}
					
					if (this.audioService.isPlaying())
					{
						// Start/continue the ticker
						this.seekBar.postDelayed(this.progressUpdater, 1000);
					}
				}
				else
				{
					this.seekBar.setProgress(0);
				}
				
				// Set the listener
				this.seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				
				// Update the Playing Pause buttons
				this.updatePlayPauseButtons(this.audioService.isPlaying());
			}
			else
			{
				this.seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * The playlist is passed through the manager's static setter rather than the Intent, so it
	 * must be set before the SAVE request is handled.
	 */
	final void savePlaylist()
	{
        Intent saveIntent = new Intent("com.draralio.king.james.bible.free.Audio83654.PlaylistManager.action.SAVE", null, this, Audio83654_PlaylistManager.class);
        saveIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83654_playlist.json");
        Audio83654_PlaylistManager.setPlaylist(playlist);
        startService(saveIntent);
	}

	void startProgressTicker()
	{
		if (this.progressTicker != null)
		{
			this.progressTicker.start();
		}
	}

	/**
	 * Reads both modes through the preference-first getters and refreshes the two indicators.
	 */
	void updateModeIcons()
	{
		this.updateShuffleIcon(this.getPlaylistMode());
		this.updateRepeatIcon(this.getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
        LifecycleHelper.checkActivity(this);
		super.onBackPressed();
	}

	/**
	 * Routes clicks on the music controls by view id. Play restarts the current index (0 without a
	 * playlist). Prev and Next go to the service only when it holds this playlist. Otherwise they
	 * move the local index and refresh the rows. Shuffle toggles between SEQUENTIAL and SHUFFLE,
	 * and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
	        int id = v.getId();
	        if (id == R.id.play)
	        {
	        	if (this.audioService != null)
	        	{
	        		// The playlist is handed over before every play request, so the service always
	        		// plays this activity's playlist.
	        		this.audioService.setPlaylist(this.playlist);
	        		this.audioService.preparePlaylist();
	        		Intent pi = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
	        		pi.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", (this.playlist != null ? this.playlist.getCurrentIndex()
	        				: 0));
	        		pi.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
	        		this.startService(pi);
	        	}
	        }
	        else if (id == R.id.pause)
	        {
	        	if (this.audioService != null)
	        	{
	        		// Pause
	        		this.startService(new Intent(this.audioService.getPauseAction(), null,
	        				this, this.audioService.getClass()));
	        	}
	        }
	        else if (id == R.id.stop)
	        {
	        	if (this.audioService != null)
	        	{
	        		this.startService(new Intent(this.audioService.getStopAction(), null,
	        				this, this.audioService.getClass()));
	        	}
	        }
	        else if (id == R.id.prev)
	        {
	        	if (this.isPlaylistPlaying())
	        	{
	        		this.startService(new Intent(this.audioService.getPreviousAction(), null,
	        				this, this.audioService.getClass()));
	        	}
	        	else if (this.playlist != null)
	        	{
	        		// Not playing this playlist; fake it locally
	        		this.playlist.previous();
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
	        	}
	        	else
	        	{
	        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        	}
	        }
	        else if (id == R.id.next)
	        {
	        	if (this.isPlaylistPlaying())
	        	{
	        		this.startService(new Intent(this.audioService.getNextAction(), null,
	        				this, this.audioService.getClass()));
	        	}
	        	else if (this.playlist != null)
	        	{
	        		// Not playing this playlist; fake it locally
	        		this.playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
	        	}
	        	else
	        	{
	        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        	}
	        }
	        else if (id == R.id.indicator_shuffle_box)
	        {
	        	if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL)
	        	{
	        		// Turn it on
	        		this.setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	        	}
	        	else
	        	{
	        		// Turn it off
	        		this.setShuffleMode(PlaylistMode.SEQUENTIAL,
	        				getString(R.string.audio_shuffle_is_off));
	        	}
	        }
	        else if (id == R.id.indicator_repeat_box)
	        {
	        	// Any other repeat mode matches no case, so the click does nothing.
	        	RepeatMode mode = this.getRepeatMode();
				switch (mode)
				{
					case OFF:
						this.setRepeatMode(RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						this.setRepeatMode(RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						this.setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
	        }
		}
	}

	/**
	 * The menu item id carries the row position, which is converted to a playlist index with
	 * playlistOffset, and the group id selects the action. A handled group returns true. An
	 * unknown group, or an id of -1, goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
        boolean ret = false;
        int position = item.getItemId();
		if (position != -1)
		{
			position += playlistOffset;
			switch (item.getGroupId())
			{
				case 1: // Set as ringtone
					if (this.ringtoneEnabled)
					{
						this.setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: // Set as notification
					if (this.notificationEnabled)
					{
						this.setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: // Set as alarm sound
					if (this.alarmEnabled)
					{
						this.setRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4: // Share
					if (this.shareEnabled)
					{
						Intent shareIntent = null;
						if (this.playlist != null)
						{
							AudioItem audioItem = this.playlist.getItem(position);
							if (audioItem != null)
							{
								String nowPlayingTrack = this.getNowPlayingText(audioItem);
								if (nowPlayingTrack.length() == 0)
								{
									nowPlayingTrack = this.getString(R.string.listening_to,
											ActivityHelper.getAppTitle(this, this.themeId));
								}
	
								// Create the Intent
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingTrack);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
									.show();
						}
						if (shareIntent != null)
						{
							// Share the mostly ready intent
							this.startActivity(shareIntent);
						}
					}
					break;
				// The item is stored for onPrepareDialog, which starts the fetch when dialog 3 is
				// shown.
				case 6: // Track info
					if (this.playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							audioItem.getType().isLiveStream();
							// The wait dialog starts fetching the info
							pendingTrackInfoItem = audioItem;
							this.showDialog(3);
						}
					}
					break;
				// Only cacheable, non-live items are downloaded. A bound cache service queues the
				// download directly. Otherwise a DOWNLOAD Intent starts the service, with AUTOPLAY
				// set to true here and to false for a plain download.
				case 11: // Download and play
					if (this.playlist != null)
					{
						AudioItem audioItem = this.playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream())
						{
							if (this.audioCacheService != null)
							{
								// Already bound, add to the queue
								this.audioCacheService.queueDownload(audioItem.getUri(), false, true);
							}
							else
							{
								// First service connection
								Intent cacheIntent = new Intent(
										"com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null,
										this.getApplicationContext(),
										AudioCacheService.class);
								cacheIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
								this.startService(cacheIntent);
							}
						}
					}
					break;
				case 12: // Download
					if (this.playlist != null)
					{
						AudioItem audioItem = this.playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream())
						{
							if (this.audioCacheService != null)
							{
								// Already bound, add to the queue
								this.audioCacheService.queueDownload(audioItem.getUri(), false, false);
							}
							else
							{
								// First service connection
								Intent cacheIntent = new Intent(
										"com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null,
										this.getApplicationContext(),
										AudioCacheService.class);
								cacheIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
								this.startService(cacheIntent);
							}
						}
					}
					break;
				case 13: // Kill download
					if (this.playlist != null && this.audioCacheService != null)
					{
						AudioItem audioItem = this.playlist.getItem(position);
						if (audioItem != null)
						{
							this.audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14: // Play this track
					this.playTrack(position);
					break;
				case 15: // Play this track
					this.playTrack(position);
					break;
				// Pause and Stop act only when the service holds this playlist and the row is its
				// current track.
				case 16: // Pause playback
					if (this.audioService != null && this.playlist != null
							&& this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position))
					{
						// Pause
						this.audioService.preparePlaylist();
						this.audioService.setAutoResume(false);
						this.startService(new Intent(this.audioService.getPauseAction(), null,
								this, this.audioService.getClass()));
					}
					break;
				case 17: // Stop playback
					if (this.audioService != null && this.playlist != null
							&& this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position))
					{
						// Stop
						this.audioService.preparePlaylist();
						this.audioService.setAutoResume(false);
	        		this.startService(new Intent(this.audioService.getStopAction(), null,
	        				this, this.audioService.getClass()));
					}
					break;
				// For the playing row, the position is first reset to 0, then setSize(uri, 0) is
				// passed to the cache service when bound. The rows are redrawn only if the cache
				// call was made.
				case 18: // Discard download
					if (this.audioService != null && this.playlist != null)
					{
						boolean needsUpdate = false;
						if (this.playlist.isSamePlaylist(this.audioService.getPlaylist())
								&& this.playlist.isCurrentIndex(position))
						{
							// Stop playback
							this.audioService.preparePlaylist();
							this.audioService.setAutoResume(false);
							this.audioService.seekTo(0);
							if (this.audioCacheService != null)
							{
								this.audioCacheService.setSize(this.playlist.getItemUri(position), 0);
							}
							needsUpdate = true;
						}
						else if (this.audioCacheService != null)
						{
							this.audioCacheService.setSize(this.playlist.getItemUri(position), 0);
							needsUpdate = true;
						}
						if (needsUpdate)
						{
							BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// A bound cache service deletes directly. Otherwise a DELETE Intent with the
				// item's URI starts it.
				case 19: // Delete file
					if (this.playlist != null)
					{
						AudioItem audioItem = this.playlist.getItem(position);
						if (audioItem != null)
						{
							if (this.audioCacheService != null)
							{
								// Already bound, add to the queue
								this.audioCacheService.deleteAudio(audioItem.getUri());
							}
							else
							{
								// Not yet bound
								Intent cacheIntent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE",
										null, this.getApplicationContext(),
										AudioCacheService.class);
								cacheIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
								this.startService(cacheIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			ret = true;
		}
		else
		{
			ret = super.onContextItemSelected(item);
		}
		return ret;
	}

	/**
	 * Setup order: inflate the controls stub, attach click listeners, style the action bar and
	 * register the list for context menus. Then restore track-info and menu state from the bundle,
	 * start loading the playlist, and finally notify LifecycleHelper and record the display
	 * rotation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.audio_list);

		// Find the ViewStub for the music controls and inflate it
		final ViewStub viewStub = (ViewStub) this.findViewById(R.id.music_controls);
		if (viewStub != null)
		{
			viewStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id, so the controls are found by their ids
			// below.
			viewStub.setInflatedId(View.NO_ID);
			View inflated = viewStub.inflate();
			if (inflated == null)
			{
				viewStub.setVisibility(View.GONE);
			}
			else
			{
				// Set the title color
				TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitleView != null)
				{
					try
					{
						// parseColor throws IllegalArgumentException on a malformed string, which
						// the catch turns into keeping the default color.
						int color = Color.parseColor("#bebebe");
						trackTitleView.setTextColor(color);
					}
					catch (IllegalArgumentException iae)
					{
						// Do nothing, leave the default color
					}
				}
			}
		}

		// Set most listeners
		if (this.playButton == null)
		{
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (this.playButton != null)
		{
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null)
		{
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (this.pauseButton != null)
		{
			this.pauseButton.setOnClickListener(this);
		}
		ImageButton imageButton = (ImageButton) this.findViewById(R.id.prev);
		if (imageButton != null)
		{
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) this.findViewById(R.id.next);
		if (imageButton != null)
		{
			imageButton.setOnClickListener(this);
		}
		View theView = this.findViewById(R.id.indicator_shuffle_box);
		if (theView != null)
		{
			theView.setOnClickListener(this);
		}
		theView = this.findViewById(R.id.indicator_repeat_box);
		if (theView != null)
		{
			theView.setOnClickListener(this);
		}
		
		// Set up the action bar
		if (this.themeId == -1)
		{
			this.themeId = ActivityHelper.getThemeIndex(this);
		}
		ActionBar ab = this.getSupportActionBar();
		if (ab != null)
		{
			ActivityHelper.applyActionBarStyle(ab, false /* home as up */, themeHelper.shouldUseHomeAsUp(this, "classic") /* display home */);
	        ActivityHelper.setupActionBar(this, ab, this.themeId);
		}
		
		ListView listView = this.getListView();
		this.registerForContextMenu(listView);
		
		// Set the background to semi-transparent
		View glassView = this.findViewById(R.id.background_frosting);
		if (glassView != null)
		{
			glassView.setBackgroundColor(0x7F333333);
		}

		// Set default values
		boolean fromPause = false;

		// Restore instance state, if any
		if (savedInstanceState != null)
		{
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch that was still pending when the state was saved counts as coming back from
			// pause. That forces a max age of 0 when the playlist loads.
			fromPause = pendingTrackInfoItem != null;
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

		// Now load the playlist
		startPlaybackPending = false;
		// When the manager is idle, the playlist comes from one of two sources. An expandable
		// playlist is loaded from its JSON file. A fixed one is built straight from the resource
		// arrays and bound at once.
		if (!Audio83654_PlaylistManager.isLoadingOrExpanding(this))
		{
			// Not already loaded; check if the playlist is expandable
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio83654_track_types, R.array.Audio83654_track_files);
			if (this.playlistExpandable)
			{
				this.needRefreshAction = true;
				// 86400000 ms is 24 × 60 × 60 × 1000, one day. A value of 0 is passed instead when
				// track info is being restored.
				loadPlaylist((showingTrackInfo || fromPause) ? 0 : 86400000); // One day
			}
			else
			{
				// Not expandable, so build the playlist from the resources
				this.playlist = new PlaylistExpander(this).setFolder("Audio83654/playlist_513012_530702_83654")
						.setTracks(this, R.array.Audio83654_track_files, R.array.Audio83654_track_titles, R.array.Audio83654_track_descriptions, R.array.Audio83654_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(this.getPlaylistMode())
						.setRepeatMode(this.getRepeatMode())
						.setActivityClassName(this.getClass().getName())
						.build();
				updateListView(listView);
			}
		}
		else
		{
			// Already loaded or expanding
			if (savedInstanceState == null)
			{
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio83654_track_types,
						R.array.Audio83654_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			if (Audio83654_PlaylistManager.isExpanding(this))
			{
				this.showProgressAction();
			}
		}

		// Volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Set up the activity
		LifecycleHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		LifecycleHelper.onActivityCreated(this);
		
		// Get the display rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
        	displayRotation = display.getRotation();
        }
	}

	/**
	 * Adds entries only for a valid playlist index. Each entry's item id is the raw row position,
	 * without the offset, and onContextItemSelected adds the offset back. The ringtone entry also
	 * requires telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int position = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled)
			{
				// Add the Share option
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 2 shows track info in an inflated view kept in trackInfoView for onPrepareDialog and
	 * onSaveInstanceState. Dialog 3 is the indeterminate wait shown while info is fetched, and its
	 * content is filled in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case ActivityHelper.DIALOG_ABOUT: // About
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case 2: // Track info
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
						null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
						.setOnCancelListener(new TrackInfoCancelListener(this));
				dialog = builder.create();
				break;
			case 3: // Waiting for track info
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new ProgressCancelListener(this));
				dialog = progressDialog;
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * The share Intent is built once here, so it reflects the track at the time the menu was
	 * created. The Refresh item is kept only when needRefreshAction is set. A spinner requested
	 * earlier is shown as soon as the item is found.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Create the Share item, unless disabled
		if (this.shuffleActionEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null)
				{
					provider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		}
		else
		{
			// Remove the Share item, since it's disabled
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (this.needRefreshAction)
		{
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.startProgressWhenReady)
			{
				this.showProgressAction();
			}
		}
		else
		{
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running metadata task with interruption allowed. It then drops references to the
	 * pending item, the service and the background drawables.
	 */
	@Override
	protected void onDestroy()
	{
        LifecycleHelper.onActivityDestroyed(this);
        super.onDestroy();

        if (this.metadataTask != null)
        {
        	metadataTask.cancel(true);
        	metadataTask = null;
        }

		pendingTrackInfoItem = null;
		audioService = null;

		if (this.backgroundView != null)
		{
			this.backgroundView.setImageDrawable(null);
			this.backgroundView.setBackgroundDrawable(null);
			this.backgroundView = null;
		}
    }

	/**
	 * Row clicks start playback at the mapped playlist index. Negative results are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
        int playPosition = position + this.playlistOffset;
        if (playPosition >= 0)
        {
            this.playTrack(playPosition);
        }
        super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// Set default
		boolean handled = false;

		// Stop, refresh, share, goto-track and repeat items with a playlist are marked handled.
		// Other ids are passed to ActivityHelper and then to the superclass.
		if (id == R.id.stop)
		{
			if (this.audioService != null)
			{
				this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
			}
			handled = true;
		}
		else if (id == R.id.refresh)
		{
	        // Expanding the playlist sets the ActionBar refresh icon to an indeterminate ProgressBar
			this.savePosition();
			this.expandPlaylist();
	        handled = true;
		}
		else if (id == R.id.share)
		{
			Intent intent = this.buildShareIntent();
			this.startActivity(intent);
			handled = true;
		}
		else if (id == R.id.shuffle_mode_on)
		{
			this.setShuffleMode(PlaylistMode.SHUFFLE, null);
		}
		else if (id == R.id.shuffle_mode_off)
		{
			this.setShuffleMode(PlaylistMode.SEQUENTIAL, null);
		}
		else if (id == R.id.repeat_mode_off)
		{
			if (this.playlist != null)
			{
				this.setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
		}
		else if (id == R.id.repeat_mode_single)
		{
			if (this.playlist != null)
			{
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
		}
		else if (id == R.id.repeat_mode_all)
		{
			if (this.playlist != null)
			{
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
		}
		else if (id == R.id.goto_current_track)
		{
			if (this.isPlaylistPlaying() && this.audioService.hasCurrentTrack())
			{
				// Converts the service's current playlist index back to a row position by
				// subtracting the offset.
				this.getListView().setSelection(this.audioService.getPlaylist().getCurrentIndex() - this.playlistOffset);
			}
			else
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
		}

		if (handled || ActivityHelper.handleOptionsItem(this, item))
		{
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onActivityPaused(this);
		super.onPause();
		// Saving here lets updateListView restore the list position on the next load.
		this.savePosition();
        retainingInstance = false;
	}

	/**
	 * For dialog 2, each section (artist, album, year, Shoutcast, description) shows its heading,
	 * line and text when the value is non-empty and hides all three otherwise. The title falls
	 * back to "no title". For dialog 3, a fetch for pendingTrackInfoItem is started whose result
	 * reaches showTrackInfo.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						textView.setText(trackInfoTitle);
					}
					else
					{
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					// Artist present, so show other two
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
					// Artist not present, so hide all three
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
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					// Album present, so show other two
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
					// Album not present, so hide all three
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
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					// Year present, so show other two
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
					// Year not present, so hide all three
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
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					// Shoutcast present, so show other two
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
					// Shoutcast not present, so hide all three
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
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					// Description present, so show other two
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
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// The scroll is posted so it runs after layout, when the restored
							// trackInfoScrollY can take effect.
							scrollView.post(new ScrollRunnable(this, scrollView));
						}
					}
				}
				else
				{
					// Description not present, so hide all three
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
		else if (id == 3)
		{
			final AudioItem item = pendingTrackInfoItem;
			if (item != null)
			{
				// For a live stream whose URI equals lastHtml, empty metadata is shown at once.
				// Any other URI starts a MetadataFetchTask.
				if (item.getType().isLiveStream())
				{
					// Check for new html, then display metadata
					if (!hasNewHtml(item.getUri()))
					{
						// No new html, display empty metadata
						showTrackInfo(item, StreamMetadata.empty());
					}
					else
					{
						pendingTrackInfoItem = item;
						TrackInfoListener listener = new TrackInfoListener(this, item);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						this.metadataTask = task;
						task.execute(item.getUri());
					}
				}
				else
				{
					// Not a live stream, so read the file's metadata
					pendingTrackInfoItem = item;
					TrackInfoFetchListener listener = new TrackInfoFetchListener(this, item);
					// An asset is opened as folder + "/" + URI. For example, folder "F" and URI
					// "a.mp3" open "F/a.mp3", and a null or empty folder leaves the URI as is.
					// IOException clears the fetch state and posts an error runnable instead of
					// leaving the wait dialog open.
					if (item.isAsset())
					{
						AssetInfoTask task = new AssetInfoTask(listener);
						metadataTask = task;
						try
						{
							AssetFileDescriptor afd = null;
							String path = item.getUri();
							String filesFolderName = playlist != null ? playlist.getFolder() : "Audio83654/playlist_513012_530702_83654";
							if (filesFolderName != null && !"".equals(filesFolderName))
							{
								path = (filesFolderName + "/" + path);
							}
							afd = getAssets().openFd(path);
							task.execute(afd);
						}
						catch (IOException e)
						{
							e.printStackTrace();
							metadataTask = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null)
							{
								this.uiHandler.post(new TrackInfoErrorRunnable(this, item));
							}
						}
					}
					else
					{
						StreamInfoTask task = new StreamInfoTask(listener);
						metadataTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else
			{
				// With no pending item, a NoTrackRunnable is posted instead of fetching.
				if (uiHandler != null)
				{
					this.uiHandler.post(new NoTrackRunnable(this));
				}
			}
		}
	}
	
	/**
	 * Checks the submenu entry matching each current mode before the menu opens. Any shuffle mode
	 * other than SEQUENTIAL checks "on", and an unknown repeat mode checks "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Set the shuffle mode
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null)
		{
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null)
			{
				PlaylistMode mode = this.getPlaylistMode();
				int id = 0;
				if (mode == PlaylistMode.SEQUENTIAL)
				{
					id = R.id.shuffle_mode_off;
				}
				else
				{
					id = R.id.shuffle_mode_on;
				}
				menuItem = subMenu.findItem(id);
				if (menuItem != null)
				{
					menuItem.setChecked(true);
				}
			}
		}

		// Set the repeat mode
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null)
		{
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null)
			{
				RepeatMode mode = this.getRepeatMode();
				int id = 0;
				switch (mode)
				{
					case OFF:
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					default:
						id = R.id.repeat_mode_off;
						break;
				}
				menuItem = subMenu.findItem(id);
				if (menuItem != null)
				{
					menuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are reloaded. Manager status EXPANDED triggers a fresh expansion,
	 * SAVED reloads the file with a one-day max age, and any other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		if (this.playlistExpandable)
		{
            LifecycleHelper.detachAll();
            PlaylistStatus playlistStatus = Audio83654_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED)
            {
				expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED)
            {
				loadPlaylist(86400000); // One day
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume rather than here, so the list has its adapter state in place first.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (listState != null)
		{
			this.getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
        LifecycleHelper.onActivityResumed(this);
    }

	/**
	 * Marks that the instance is being retained across a configuration change. onPause clears the
	 * flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
	}

    /**
     * Keys mirror those read in onCreate. GettingTrackInfo is written only while a fetch is
     * pending, and TrackInfoScrollY only while the info dialog is open. On restore, their absence
     * yields null and 0.
     */
    @Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		listState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackInfoItem != null)
		{
			// Currently getting info
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// Check for other components that need to be saved
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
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
		
		// Handle the Refresh menu item
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);

		// Tell ActionBar not to show Refresh if playlist is not expandable
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		// Preserve the current state of whether the playlist is expandable
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

		// Preserve the status text
		outState.putString("StatusText", statusText);
	}

	/**
	 * Applies the theme and stream type, then binds the playback service unless a bind is bound or
	 * requested. Receivers are registered only when null, and onStop clears each one, so repeated
	 * starts never register twice. The cache service is bound, then updateSeekBar syncs the
	 * controls with whatever state is already known.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
        LifecycleHelper.onActivityStarted(this);

        ActivityHelper.applyTheme(this.getSupportActionBar(), this.themeId);
        this.playerType = PodcastPreferences.getStreamType(this);

        if (!serviceBound && !bindRequested)
        {
			bindRequested = true;
        	Intent audioIntent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, this, AudioService.class);
        	// The player type extra is sent as 0 here as well as on Play, regardless of the
        	// playerType just read from preferences.
        	audioIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
        	this.bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        
		if (this.audioServiceReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Audio83654$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null)
			{
				registerReceiver(this.audioServiceReceiver, intentFilter);
			}
		}
		
		
		// Register a listener for ringtone action
		if (this.setRingtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.setRingtoneReceiver = new Audio83654$SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null)
			{
				registerReceiver(this.setRingtoneReceiver, intentFilter);
			}
		}

		// Register a listener for the playlist manager service
		if (playlistManagerReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.draralio.king.james.bible.free.Audio83654.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.draralio.king.james.bible.free.Audio83654.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.draralio.king.james.bible.free.Audio83654.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.draralio.king.james.bible.free.Audio83654.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.draralio.king.james.bible.free.Audio83654.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio83654$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		if (!serviceBindingPending)
		{
			bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio83654$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		
		this.updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding it. It then
	 * cancels infoLoadTask, unbinds, and unregisters every receiver. Cached view references are
	 * dropped so the next start looks them up again. Finally the spinner is hidden and
	 * LifecycleHelper is notified.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		if (playlistExpandable && !Audio83654_PlaylistManager.isSavingOrExpanding(Audio83654.this))
		{
			// Save playlist to disk
			savePlaylist();
		}
		
        if (this.infoLoadTask != null)
        {
        	this.infoLoadTask.cancel(true);
        	this.infoLoadTask = null;
        }

        if (this.serviceBound)
        {
        	this.unbindService(audioServiceConnection);
        	this.serviceBound = false;
        	// bindRequested is cleared with serviceBound, so the next onStart requests a new bind.
        	this.bindRequested = false;
        }

        if (this.audioServiceReceiver != null)
        {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null)
        {
        	this.unregisterReceiver(this.setRingtoneReceiver);
        	this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null)
        {
			this.unregisterReceiver(playlistManagerReceiver);
			this.playlistManagerReceiver = null;
        }
        if (serviceBindingPending)
        {
        	unbindService(audioCacheConnection);
        	serviceBindingPending = false;
        }
        if (audioCacheServiceReceiver != null)
        {
        	unregisterReceiver(audioCacheServiceReceiver);
        	audioCacheServiceReceiver = null;
        }
        
        this.trackTitleView = null;
        this.seekBar = null;

        this.hideProgressAction();
        
        LifecycleHelper.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		if (this.audioService != null)
		{
		}
	}
}
