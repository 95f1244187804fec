/*
 * The screen's lifecycle drives everything here: onCreate either builds the playlist straight from
 * resource arrays or asks Audio83673_PlaylistManager to load or expand it, onStart binds the
 * player and cache services and registers four broadcast receivers, and onStop saves an expandable
 * playlist and undoes those bindings and registrations. Playback commands go out as startService
 * intents built from the service's own action strings, while the seek bar, labels and buttons read
 * the bound service directly. Shuffle and repeat modes are persisted in one shared preferences
 * file and pushed to both the local and the service playlist. Track info flows from a context-menu
 * choice through pendingTrack, a background task and a posted runnable into the info dialog.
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
 * List screen for one fixed playlist. It keeps the list, the transport buttons, the seek bar and
 * the shuffle and repeat indicators in step with the bound AudioService. Loading, expanding and
 * saving are handed to Audio83673_PlaylistManager, which reports back by broadcast.
 */
public class Audio83673 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Static, so one instance serves every instance of this screen; onCreate asks it whether the
	 * action bar home button acts as up.
	 */
	private static HomeAsUpPolicy themeProvider = new HomeAsUpPolicy();

	/**
	 * List scroll state taken from the ListView in onSaveInstanceState and read back in
	 * onRestoreInstanceState; onResume applies it once and then clears it, so a later resume does
	 * not jump back.
	 */
	private Parcelable listState;

	/**
	 * Ids passed to showDialog; onCreateDialog builds each dialog and onPrepareDialog fills it
	 * before every showing.
	 */
	private static final int ABOUT_DIALOG = 0;

	private static final int TRACK_INFO_DIALOG = 2;

	private static final int GETTING_TRACK_INFO_DIALOG = 3;

	/**
	 * Refresh menu item, or null when the options menu has not been created yet or
	 * needRefreshAction removed the item.
	 */
	private MenuItem refreshItem;

	/**
	 * Records a spinner request made while refreshItem was still null; onCreateOptionsMenu replays
	 * it once the item exists, and it is saved under "StartProgressWhenActionReady".
	 */
	private boolean progressPending;

	/**
	 * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
	 */
	private boolean retainingConfig;

	/**
	 * Keeps the refresh item in the options menu; set only when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	
	/**
	 * When true, the next setupListView with a bound service may start track 0. It is cleared
	 * after that one check.
	 */
	boolean playOnConnect;
	
	/**
	 * Decides whether onStop saves the playlist and onRestart reloads or re-expands it.
	 */
	private boolean playlistExpandable;

	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheStatusSyncTask loadTask;

	/**
	 * -1 means not yet resolved; onCreate fills it from ActivityHelper and onStart applies it to
	 * the action bar.
	 */
	int themeId = -1;

	/**
	 * Vertical scroll offset of the track info dialog, captured in onSaveInstanceState so the
	 * dialog reopens where the user left it.
	 */
	int trackInfoScrollY;

	/**
	 * The trackInfo strings are filled by access$3200 and rendered by onPrepareDialog; a null or
	 * empty value hides that section of the dialog. This one holds the item description and is
	 * saved under "TrackInfoDescription".
	 */
	String trackInfoUrl;

	String trackInfoShoutcast;

	String trackInfoYear;

	String trackInfoArtist;

	String trackInfoAlbum;

	String trackInfoTitle;

	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private StreamType streamMode = StreamType.STREAM;

	/**
	 * True from the moment a bind to the player service is requested until onStop unbinds.
	 */
	private boolean bindRequested = false;

	private Audio83673$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Null until built in onCreate or delivered through the playlist receiver; almost every method
	 * checks it before use.
	 */
	Playlist playlist;

	/**
	 * Cleared through access$7800.
	 */
	PlaylistLoader itemLoader;

	boolean blinkHidden = false;

	/**
	 * Cleared in onStop after unbinding; bindRequested is reset at the same time.
	 */
	boolean serviceBound = false;

	/**
	 * Last text passed to setNowPlayingText, saved under "StatusText".
	 */
	String nowPlayingText;

	/**
	 * Cached lookup of the title view; setting it to null makes updateCurrentTrack reload the
	 * title from the service.
	 */
	private TextView trackTitleView;

	private TextView timeTotalView;

	/**
	 * Current-position text view; onPlaybackPaused starts the ticker and syncButtonState stops it
	 * and makes this view visible again.
	 */
	TextView blinkingView;

	/**
	 * Looked up again at the start of every updateCurrentTrack and dropped in onStop.
	 */
	SeekBar seekBar;

	/**
	 * Inflated once in onCreateDialog for TRACK_INFO_DIALOG; onPrepareDialog and
	 * onSaveInstanceState look up its children.
	 */
	private View trackInfoView;

	/**
	 * Feature switches: each gates a context menu entry when it is built and the matching action
	 * when it is chosen.
	 */
	private boolean ringtoneEnabled = true;

	private boolean notificationEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;

	private boolean shareMenuEnabled = true;

	boolean cacheServiceBound;

	/**
	 * Added to adapter positions to get playlist indices and subtracted when scrolling the list to
	 * a playlist index.
	 */
	private int listOffset;

	/**
	 * Released in onDestroy by clearing both of its drawables.
	 */
	private ImageView artView;

	/**
	 * Play and pause share one slot: setPlayEnabled keeps exactly one of them visible when both
	 * are found.
	 */
	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * Volatile because it may be written off the UI thread. access$4100 compares a URI against it,
	 * and it survives re-creation under the key "LastBad7Html".
	 */
	volatile String lastErrorId;

	boolean showingTrackInfo;
	
	private Audio83673$SetRingtoneReceiver ringtoneReceiver;
	
	AudioService audioService;

	private Audio83673$AudioServiceReceiver serviceReceiver;

	AudioCacheService audioCacheService;

	/**
	 * Item whose info is being fetched; set by the context menu, cleared when a fetch completes or
	 * is cancelled, and saved as a Parcelable so a rotation can resume the fetch.
	 */
	AudioItem pendingTrack;

	/**
	 * Running info fetch, cancelled in onDestroy.
	 */
	TrackInfoTask infoTask;

	/**
	 * Drives the position-label blink while paused.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable5(this));

	/**
	 * One Toast reused by showToast, so a new message replaces the one on screen instead of
	 * queuing behind it.
	 */
	private Toast toast = null;

	/**
	 * Display rotation read at the end of onCreate.
	 */
	private int screenRotation = -1;

	/**
	 * Posted on the seek bar one second out by updateCurrentTrack while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable5(this);

	private ServiceConnection playerConnection = new PlayerServiceConnection5(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection9(this);
	/**
	 * Its service field is set to this activity right after construction in onStart.
	 */
	private Audio83673$AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * Created with the activity, so posted runnables run on the thread that built the activity;
	 * task callbacks use it to reach the UI.
	 */
	final private Handler uiHandler = new Handler();

	/**
	 * Millisecond to display conversion is delegated to TimeFormat. updateCurrentTrack falls back to
	 * "0:00" when the service reports -1.
	 */
	static String access$3000(int millis)
	{
		return TimeFormat.format(millis);
	}

	static boolean saveTrackFiles()
	{
		return true;
	}

	static boolean access$4000()
	{
		return false;
	}

	static boolean logNowPlayingText()
	{
		return true;
	}

	static boolean updateNumCachedFiles()
	{
		return false;
	}
	
	/**
	 * Result for a titled item: "title (album, artist, year)", keeping only the non-empty parts in
	 * that order, then a space and the URI when the item has a public URI. With title "Psalm 23",
	 * no album, artist "Choir" and year "1611" it yields "Psalm 23 (Choir, 1611)". An untitled
	 * item falls back to its URI alone, with no metadata. Either way the text is wrapped in the
	 * listening_to string; a null item wraps "".
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String nowPlaying = "";
		if (item != null)
		{
			nowPlaying = item.getTitle();
			if (nowPlaying == null || nowPlaying.length() <= 0)
			{
				String uri = item.getUri();
				if (uri != null && uri.length() > 0)
				{
					nowPlaying = item.getUri();
				}
				else
				{
					nowPlaying = "";
				}
			}
			else
			{
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean useAlbum = (album != null && album.length() > 0);
				boolean useArtist = (artist != null && artist.length() > 0);
				boolean useYear = (year != null && year.length() > 0);
				// The parenthesis is added only when at least one of the three parts is present,
				// so a bare title gets no empty "()".
				if (useAlbum || useArtist || useYear)
				{
					
					nowPlaying += " (";
					if (useAlbum)
					{
						nowPlaying += album;
						if (useArtist)
						{
							nowPlaying += ", " + artist;
						}
						if (useYear)
						{
							nowPlaying += ", " + year;
						}
					}
					else if (useArtist)
					{
						nowPlaying += artist;
						if (useYear)
						{
							nowPlaying += ", " + year;
						}
					}
					else if (useYear)
					{
						nowPlaying += year;
					}
					nowPlaying += ")";
				}
				// The URI is appended only in the titled branch; the untitled branch already shows
				// the URI.
				if (item.hasPublicUri())
				{
					if (nowPlaying.length() > 0)
					{
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Checks run in this order, each failure showing a long toast: external storage mounted, a
	 * playlist present, a valid index with an item, not a live stream, and a telephony-capable
	 * device for TYPE_RINGTONE only. When all pass, the item, playlist folder and type go to
	 * SetRingtoneService, and the outcome returns through the receiver onStart registers for
	 * RINGTONE_SET and ERROR.
	 */
	private void setRingtone(int position, int ringtoneType)
	{
    	String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state))
    	{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(position))
				{
					item = playlist.getItem(position);
				}
				if (item != null)
				{
		    		if (item.getType().isLiveStream())
		    		{
		    			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		    		}
		    		else if (!isPhoneCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
		    		{
		    			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		    		}
		    		else
		    		{
			        	Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
			        	setRingtoneIntent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
			        	setRingtoneIntent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			        	setRingtoneIntent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
	
			        	startService(setRingtoneIntent);
		    		}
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
    	}
    	else
    	{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    	}
	}

	/**
	 * Asks the manager to load the saved JSON playlist; the age limit travels as an extra for the
	 * manager to interpret. onCreate passes 86400000 ms (24 × 60 × 60 × 1000, one day), or 0 when
	 * track info is showing or pending. The reply arrives as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent playlistManagerIntent = new Intent("com.draralio.king.james.bible.free.Audio83673.PlaylistManager.action.LOAD", null, this, Audio83673_PlaylistManager.class);
		playlistManagerIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83673_playlist.json");
		playlistManagerIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(playlistManagerIntent);
	}

	/**
	 * The adapter is created on the first call and only has its playlist swapped afterwards, so
	 * the ListView keeps one adapter. The scroll position saved by saveListPosition is restored
	 * each time.
	 */
	void setupListView(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83673);
				setListAdapter(listAdapter);
			}
			else
			{
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null)
				{
					listAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int offset = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(offset, top);
			}
			// Autostart rule: if the service is stopped, or paused on a different playlist, track
			// 0 of this list starts. If it is playing, or paused on this same playlist, nothing
			// starts, so an existing session is not interrupted.
			if (playOnConnect && playlist != null && audioService != null)
			{
				boolean isOurPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				boolean isStopped = audioService.isStopped();
				boolean isPaused = audioService.isPaused();
				if (isStopped || (isPaused && !isOurPlaylist))
				{
					playTrack(0);
				}
				// Cleared whether or not playback started, so autostart is tried at most once per
				// request.
				playOnConnect = false;
			}
		}
	}
	
	/**
	 * Fills the trackInfo fields for a stream. With null or empty metadata it keeps only the item
	 * title and a blank stream section. Otherwise the song title follows the item title after two
	 * line separators, and the stream section lists, one per line: online or offline (any nonzero
	 * status counts as online), current and unique listeners, peak, maximum and bitrate. Album,
	 * artist and year are blanked, and the description takes the URL slot.
	 */
	static void access$3200(Audio83673 audio, AudioItem item, StreamMetadata meta)
	{
		if (meta == null || meta == StreamMetadata.empty())
		{
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		else
		{
			String format = System.getProperty("line.separator");
			if (meta.getSongTitle().length() > 0)
			{
				audio.trackInfoTitle = item.getTitle() + format + format + meta.getSongTitle();
			}
			else
			{
				audio.trackInfoTitle = item.getTitle();
			}
			audio.trackInfoShoutcast = (meta.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)) + format + audio.getString(R.string.metadata_current_listeners, Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getUniqueListeners())) + format + audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(meta.getPeakListeners()))
				+ format + audio.getString(R.string.metadata_max_listeners, Integer.valueOf(meta.getMaxListeners())) + format + audio.getString(R.string.metadata_bitrate, Integer.valueOf(meta.getBitrate()));
		}
		audio.trackInfoAlbum = "";
		audio.trackInfoArtist = "";
		audio.trackInfoYear = "";
		audio.trackInfoUrl = item.getDescription();
	}
	
	/**
	 * Shared completion path for info fetches: it clears the task and pending item first so a
	 * rotation does not restart the fetch, then posts ShowTrackRunnable so the dialog is updated
	 * on the handler's thread.
	 */
	static void access$3700(Audio83673 audio, AudioItem item, StreamMetadata meta)
	{
		audio.infoTask = null;
		audio.pendingTrack = null;
		if (audio.uiHandler != null)
		{
			audio.uiHandler.post(new ShowTrackRunnable(audio, item, meta));
		}
	}
	
	private void updateShuffleIndicator(PlaylistMode mode)
	{
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null)
		{
			// Every mode other than SHUFFLE shows the off icon.
			switch (mode)
			{
				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				case SEQUENTIAL:
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Menu callers pass null text, so only the indicator box click shows a toast. The mode is
	 * written under PLAYLIST_MODE in the same preferences file that getPlaylistMode reads, and
	 * commit() writes it synchronously so an immediate read sees the new value.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
			{
				// Reshuffle the local list on every shuffle command.
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
			{
				boolean same = (playlist != null ? servicePlaylist.isSamePlaylist(playlist) : false);
				if (!same)
				{
					// Only force a different shuffle order if the
					// service's list was not the same as the user-interface
					// one.
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences preferences = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	/**
	 * Any value outside the three named modes shows the same icon as OFF.
	 */
	private void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null)
		{
			switch (mode)
			{
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * The service gets the mode before the local playlist; both are set whichever is present, and
	 * the mode is stored under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences preferences = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	/**
	 * The pause button shows only when the service is playing and holds this screen's playlist; if
	 * it is playing another playlist, play stays visible here.
	 */
	void setPlayEnabled(boolean isPlaying)
	{
		boolean showPause = isPlaying && isServiceBound();
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (showPause)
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
			if (showPause)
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
	 * True only when the cache service is bound, the URI is non-empty, and a file already exists
	 * at the path the cache service gives for that URI.
	 */
	static boolean isCurrentTrack(Audio83673 audio, String uri)
	{
		return audio.audioCacheService != null && uri != null && uri.length() > 0 && new File(audio.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * True for any non-null URI that differs from lastErrorId; with lastErrorId null every
	 * non-null URI passes, and a null URI always fails.
	 */
	static boolean access$4100(Audio83673 audio, String html)
	{
		return html != null && !html.equals(audio.lastErrorId);
	}

	/**
	 * Requires a list adapter; setupListView must have run, since the item is read from the
	 * adapter rather than the playlist. The local index is moved even when the service is null,
	 * but a play intent is sent only with a service. Autoresume is turned off before the play
	 * intent so the explicit choice wins.
	 */
	private void playTrack(int trackIndex)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem selectedItem = (AudioItem) getListAdapter().getItem(trackIndex);
		if (selectedItem != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.preparePlaylist();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, Audio83673.this, audioService.getClass());
				intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				
				// Dropping the cached view makes updateCurrentTrack refresh the title from the service.
				trackTitleView = null;
				
				// When the service is not bound yet, the same play intent is used to bind, and the
				// connection callback takes over the UI refresh.
				if (!serviceBound)
				{
					bindRequested = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					updateCurrentTrack();
				}
			}
		}
	}

	/**
	 * Hands a freshly loaded playlist to the service without disturbing a session on another
	 * playlist. If the service list differs from the current local list and is not the same
	 * playlist as the new one, it returns and the service keeps its list. Otherwise the current
	 * index is taken from the service list when it still points at the service's current item;
	 * failing that, the current item is searched in the new list by equality, then by URI.
	 * Example: service index 4 holding a stale item, with the item found at index 7 of the new
	 * list, makes 7 current.
	 */
	void showPlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.sync();
				if (!servicePlaylist.isIdenticalTo(playlist))
				{
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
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
				// Player state is copied only when the service already has a playlist; with none,
				// the new list is handed over as is.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.preparePlaylist();
		}
	}

	private void showToast(String text)
	{
		if (text != null && text.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException, so callers must pass one of them.
	 */
	private String ringtoneTypeName(int ringtoneType)
	{
		String setName = null;
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				setName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				setName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				setName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return setName;
	}

	/**
	 * The time views are looked up lazily and cached; onStop nulls seekBar and trackTitleView but
	 * keeps these.
	 */
	private void setTimeTotal(String text)
	{
		if (timeTotalView == null)
		{
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null)
		{
			timeTotalView.setText(text);
		}
	}

	final void setPositionText(String text)
	{
		if (blinkingView == null)
		{
			blinkingView = (TextView) findViewById(R.id.time_current);
		}
		if (blinkingView != null)
		{
			blinkingView.setText(text);
		}
	}

	/**
	 * Used both when no saved playlist exists and as the refresh action. It builds a trackless
	 * playlist carrying the folder and stored modes, stores it as the manager's current playlist,
	 * and asks the manager to expand it from the four resource arrays and save the result. The
	 * refresh spinner runs until onExpandingFinished. If the builder returns null, a toast is
	 * shown and the list is set up with whatever playlist is current.
	 */
	final void onPlaylistNotLoaded()
	{
		Intent playlistManagerIntent = new Intent("com.draralio.king.james.bible.free.Audio83673.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio83673_PlaylistManager.class);
		PlaylistExpander builder = new PlaylistExpander(this);
		Playlist playlist = builder.setFolder("Audio83673/playlist_513012_530702_83673").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
		if (playlist != null)
		{
			Audio83673_PlaylistManager.setCurrentPlaylist(playlist);
			playlistManagerIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83673_track_files);
			playlistManagerIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83673_track_titles);
			playlistManagerIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83673_track_descriptions);
			playlistManagerIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83673_track_types);
			playlistManagerIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83673_playlist.json");
			playlistManagerIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistManagerIntent);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			setupListView(getListView());
		}
	}

	/**
	 * nowPlayingText is kept even when the view is missing, so it survives re-creation and is
	 * reapplied in onCreate.
	 */
	final void setNowPlayingText(String text)
	{
		nowPlayingText = text;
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
	 * The stored name defaults to OFF; valueOf throws IllegalArgumentException for a name that is
	 * not a RepeatMode constant. The fallback chain (local playlist, then service, then OFF) is
	 * reached only when the preferences object is null.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;
		SharedPreferences preferences = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			String modeName = preferences.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(modeName);
		}
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getRepeatMode();
			}
			else
			{
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Same lookup as getRepeatMode, defaulting to SEQUENTIAL; the fallback chain runs only when
	 * the preferences object is null.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;
		SharedPreferences preferences = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			String modeName = preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
			mode = PlaylistMode.valueOf(modeName);
		}
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlaylistMode();
			}
			else
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Saves the first visible row and the pixel offset of its top edge; with row 12 scrolled so
	 * its top sits at -30, setSelectionFromTop(12, -30) later restores the same pixel position. An
	 * empty list saves 0 as the offset.
	 */
	private void saveListPosition()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor e = prefs.edit();
			if (e != null)
			{
				e.putInt("listIndex", listIndex);
				e.putInt("listTop", listTop);
				if (playlist != null)
				{
					// Player state and current index are stored alongside when a playlist exists.
					e.putString("playerState", playlist.getPlayerState().name());
					e.putInt("currentTrack", playlist.getCurrentIndex());
				}
				e.commit();
			}
		}
	}

	/**
	 * Does not test the binding itself: true only when the service exists and its playlist is the
	 * same playlist as this screen's, so most controls act on the service only then.
	 */
	final boolean isServiceBound()
	{
		boolean isServiceBound = false;
		if (audioService != null && playlist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			isServiceBound = playlist.isSamePlaylist(servicePlaylist);
		}
		return isServiceBound;
	}

	/**
	 * Both the ticker and the position view must exist; otherwise nothing is stopped.
	 */
	void syncButtonState()
	{
		if (progressTicker != null && blinkingView != null)
		{
			progressTicker.stop();
			blinkingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as capable; only PHONE_TYPE_NONE is refused.
	 */
	private boolean isPhoneCapable()
	{
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Text priority: the service's now-playing text (skipped when empty or equal to no_track) plus
	 * the current item's public URI; else the local playlist's current item via
	 * buildNowPlayingText; else the app title. Example: a service with no current track and a
	 * local index of -1 yields the app-title text.
	 */
	private Intent buildShareIntent()
	{
		String nowPlaying = "";
		if (audioService != null && audioService.hasCurrentTrack())
		{
			nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying == null || nowPlaying.length() <= 0 || nowPlaying.equals(getString(R.string.no_track)))
			{
				nowPlaying = "";
			}
			else
			{
				nowPlaying = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasPublicUri())
			{
				if (nowPlaying.length() > 0)
				{
					nowPlaying += " ";
				}
				nowPlaying += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (nowPlaying.length() == 0)
		{
			nowPlaying = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return shareIntent;
	}

	/**
	 * Before the options menu exists the request is only remembered; onCreateOptionsMenu calls
	 * this again once refreshItem is set.
	 */
	private void showRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}

	/**
	 * Resets the bar and the position label, but not the total time.
	 */
	void onPlaybackStopped()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setPositionText("0:00");
	}

	/**
	 * Also clears progressPending, so a spinner requested before the menu existed is dropped
	 * rather than shown later.
	 */
	final void onExpandingFinished()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * The service's -1 for position or duration is shown as "0:00". The title is reloaded from the
	 * service only when trackTitleView was dropped. The progress updater is rearmed one second out
	 * only while playing, and the seek listener is installed afresh on each call. When the service
	 * holds another playlist, the bar is disabled and the buttons are left as they are.
	 */
	final void updateCurrentTrack()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService != null && isServiceBound())
			{
				seekBar.setEnabled(true);
				boolean hasCurrentTrack = audioService.hasCurrentTrack();
				if (hasCurrentTrack)
				{
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
					{
						setNowPlayingText(audioService.getNowPlayingText());
					}
					int pos = audioService.getCurrentPosition();
					if (pos != -1)
					{
						seekBar.setProgress(pos);
						setPositionText(TimeFormat.format(pos));
					}
					else
					{
						seekBar.setProgress(0);
						setPositionText("0:00");
					}
	
					int tot = audioService.getDuration();
					if (tot != -1)
					{
						setTimeTotal(TimeFormat.format(tot));
					}
					else
					{
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener2(this));
				setPlayEnabled(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Sends a SAVE request; the playlist is stored through setCurrentPlaylist before the intent is
	 * started. onStop calls this for expandable playlists.
	 */
	final void onPlaylistLoaded()
	{
		Intent playlistManagerIntent = new Intent("com.draralio.king.james.bible.free.Audio83673.PlaylistManager.action.SAVE", null, this, Audio83673_PlaylistManager.class);
		playlistManagerIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83673_playlist.json");
		Audio83673_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistManagerIntent);
	}

	/**
	 * Starts the blink ticker; syncButtonState stops it.
	 */
	void onPlaybackPaused()
	{
		if (progressTicker != null)
		{
			progressTicker.start();
		}
	}

	/**
	 * Re-reads both modes from preferences and redraws the two indicators.
	 */
	void updatePlaylistViews()
	{
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	static void access$7600(Audio83673 audio)
	{
		audio.playTrack(0);
	}

	static void access$7700(Audio83673 audio)
	{
		audio.playOnConnect = false;
	}

	static void access$4600(Audio83673 audio)
	{
		audio.trackInfoScrollY = 0;
	}

	static void access$5000(Audio83673 audio)
	{
		audio.pendingTrack = null;
	}

	static void access$5300(Audio83673 audio)
	{
		audio.infoTask = null;
	}

	static void access$7800(Audio83673 audio)
	{
		audio.itemLoader = null;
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
	 * Play asks the service to start the local current index (0 without a playlist) and passes
	 * PLAYER_TYPE 0, as the bind in onStart does. Prev and next go to the service only when it
	 * holds this playlist; otherwise they just move the local index and redraw rows, and nothing
	 * plays. The shuffle box toggles its mode and the repeat box cycles OFF, ONE_TRACK,
	 * ALL_TRACKS, OFF, each with a toast.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			switch (v.getId())
			{
				case R.id.play:
					if (audioService != null)
					{
						audioService.setPlaylist(playlist);
						audioService.preparePlaylist();
						Intent playTrackIntent2 = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						playTrackIntent2.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
						playTrackIntent2.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
						startService(playTrackIntent2);
					}
					break;
				case R.id.pause:
					if (audioService != null)
					{
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}
					break;
				case R.id.stop:
					if (audioService != null)
					{
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
					break;
				case R.id.prev:
					if (isServiceBound())
					{
						Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
						startService(prevIntent);
					}
					else if (playlist != null)
					{
						playlist.previous();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null)
						{
							listAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.next:
					if (isServiceBound())
					{
						Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
						startService(nextIntent);
					}
					else if (playlist != null)
					{
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null)
						{
							listAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.indicator_shuffle_box:
				{
					PlaylistMode mode = getPlaylistMode();
					if (mode == PlaylistMode.SEQUENTIAL)
					{
						setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					}
					else
					{
						setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
					break;
				}
				case R.id.indicator_repeat_box:
				{
					RepeatMode mode = getRepeatMode();
					switch (mode)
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
						default:
							break;
					}
					break;
				}
			}
		}
	}

	/**
	 * The menu item id carries the adapter position and the group id the action, so the playlist
	 * index is id plus listOffset. Handled groups report true even when their feature switch is
	 * off, which consumes the event; unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean processed = false;
		final int position = item.getItemId();
		if (position != AdapterView.INVALID_POSITION)
		{
			int absoluteIndex = position + listOffset;
			switch (item.getGroupId())
			{
				case 1:
					if (ringtoneEnabled)
					{
						setRingtone(absoluteIndex, RingtoneManager.TYPE_RINGTONE);
					}
					processed = true;
					break;
				case 2:
					if (notificationEnabled)
					{
						setRingtone(absoluteIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					processed = true;
					break;
				case 3:
					if (alarmEnabled)
					{
						setRingtone(absoluteIndex, RingtoneManager.TYPE_ALARM);
					}
					processed = true;
					break;
				case 4:
					if (shareEnabled)
					{
						Intent shareIntent = null;
						if (playlist != null)
						{
							AudioItem shareItem = playlist.getItem(absoluteIndex);
							if (shareItem != null)
							{
								String nowPlaying = buildNowPlayingText(shareItem);
								if (nowPlaying.length() == 0)
								{
									nowPlaying = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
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
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					processed = true;
					break;
				// Only records the item and opens the progress dialog; onPrepareDialog starts the
				// actual fetch.
				case 6:
					if (playlist != null)
					{
						AudioItem trackInfoItem = playlist.getItem(absoluteIndex);
						if (trackInfoItem != null)
						{
							trackInfoItem.getType().isLiveStream();
							pendingTrack = trackInfoItem;
							showDialog(GETTING_TRACK_INFO_DIALOG);
						}
					}
					processed = true;
					break;
				// Groups 11 and 12 differ only in the autoplay choice: true for 11, false for 12
				// on the intent path. Live streams and non-cacheable items are ignored, and
				// without a bound cache service the request goes out as a DOWNLOAD intent instead.
				case 11:
					if (playlist != null)
					{
						AudioItem downloadItem = playlist.getItem(absoluteIndex);
						if (downloadItem != null && downloadItem.isCacheable() && !downloadItem.getType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.queueDownload(downloadItem.getUri(), false, true);
							}
							else
							{
								Intent downloadIntent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", downloadItem.getUri());
								downloadIntent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
					processed = true;
					break;
				case 12:
					if (playlist != null)
					{
						AudioItem downloadItem = playlist.getItem(absoluteIndex);
						if (downloadItem != null && downloadItem.isCacheable() && !downloadItem.getType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.queueDownload(downloadItem.getUri(), false, false);
							}
							else
							{
								Intent downloadIntent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", downloadItem.getUri());
								downloadIntent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					processed = true;
					break;
				// Cancelling needs the bound cache service; there is no intent fallback here.
				case 13:
					if (playlist != null && audioCacheService != null)
					{
						AudioItem downloadItem = playlist.getItem(absoluteIndex);
						if (downloadItem != null)
						{
							audioCacheService.cancelDownload(downloadItem.getUri());
						}
					}
					processed = true;
					break;
				case 14:
					playTrack(absoluteIndex);
					processed = true;
					break;
				case 15:
					playTrack(absoluteIndex);
					processed = true;
					break;
				// Pause and stop act only when the chosen row is the current track of the playlist
				// the service holds; other rows do nothing.
				case 16:
					if (audioService != null && playlist != null)
					{
						boolean pauseTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(absoluteIndex);
						if (pauseTrack)
						{
							audioService.preparePlaylist();
							audioService.setAutoResume(false);
							Intent stopIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(stopIntent);
						}
					}
					processed = true;
					break;
				case 17:
					if (audioService != null && playlist != null)
					{
						boolean stopTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(absoluteIndex);
						if (stopTrack)
						{
							audioService.preparePlaylist();
							audioService.setAutoResume(false);
							Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopIntent);
						}
					}
					processed = true;
					break;
				// For the current track it rewinds to 0 before zeroing the cached size; other rows
				// only have the size zeroed. Rows are redrawn only when a size was zeroed.
				case 18:
				{
					boolean clearedDownload = false;
					if (audioService != null && playlist != null)
					{
						boolean stopTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(absoluteIndex);
						if (stopTrack)
						{
							audioService.preparePlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							clearedDownload = true;
							if (audioCacheService != null)
							{
								audioCacheService.setSize(playlist.getItemUri(absoluteIndex), 0);
							}
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setSize(playlist.getItemUri(absoluteIndex), 0);
							clearedDownload = true;
						}
					}
					if (clearedDownload)
					{
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null)
						{
							listAdapter.notifyDataSetChanged();
						}
					}
					processed = true;
					break;
				}
				case 19:
					if (playlist != null)
					{
						AudioItem deleteItem = playlist.getItem(absoluteIndex);
						if (deleteItem != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteAudio(deleteItem.getUri());
							}
							else
							{
								Intent deleteIntent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", deleteItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					processed = true;
					break;
				default:
					return super.onContextItemSelected(item);
			}
		}
		else
		{
			processed = super.onContextItemSelected(item);
		}
		return processed;
	}

	/**
	 * Setup order matters: views and listeners first, then saved state, then the playlist source,
	 * so setNowPlayingText and setupListView find their views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null)
		{
			controlsStub.setLayoutResource(R.layout.music_controls);
			// The inflated controls keep the id from their own layout.
			controlsStub.setInflatedId(View.NO_ID);
			View controlsLayout = controlsStub.inflate();
			if (controlsLayout == null)
			{
				controlsStub.setVisibility(View.GONE);
			}
			else
			{
				TextView trackTitleView = (TextView) controlsLayout.findViewById(R.id.track_title);
				if (trackTitleView != null)
				{
					try
					{
						trackTitleView.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						// Not critical; keep the color defined in the layout.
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
		ImageButton button;
		button = (ImageButton) findViewById(R.id.prev);
		if (button != null)
		{
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null)
		{
			button.setOnClickListener(this);
		}
		View shuffleView = findViewById(R.id.indicator_shuffle_box);
		if (shuffleView != null)
		{
			shuffleView.setOnClickListener(this);
		}
		View repeatView = findViewById(R.id.indicator_repeat_box);
		if (repeatView != null)
		{
			repeatView.setOnClickListener(this);
		}
		if (themeId == -1)
		{
			themeId = ActivityHelper.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActivityHelper.applyActionBarStyle(actionBar, false, themeProvider.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.setupActionBar(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			// ARGB value: alpha 0x7f makes the dark gray about half transparent.
			int defaultColor = 0x7f333333;
			frosting.setBackgroundColor(defaultColor);
		}

		boolean haveTrackInfo = false;
		// Every saved field is restored before the playlist branch below, because haveTrackInfo
		// and showingTrackInfo decide the load age.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastErrorId = savedInstanceState.getString("LastBad7Html");
			pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrack != null)
			{
				haveTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoUrl = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			nowPlayingText = savedInstanceState.getString("StatusText");
			if (nowPlayingText != null)
			{
				setNowPlayingText(nowPlayingText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		playOnConnect = false;
		// If the manager is idle, an expandable playlist is loaded from JSON (one-day limit, or 0
		// when track info is involved) and any other playlist is built straight from the resource
		// arrays. If the manager is busy, no new request is sent: the pending result arrives
		// through the receiver registered in onStart, and the spinner is shown when an expansion
		// is under way.
		if (!Audio83673_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio83673_track_types, R.array.Audio83673_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				loadPlaylist((!showingTrackInfo && !haveTrackInfo ? 86400000L : 0L));
			}
			else
			{
				PlaylistExpander builder = new PlaylistExpander(this);
				playlist = builder.setFolder("Audio83673/playlist_513012_530702_83673").setTracks(this, R.array.Audio83673_track_files, R.array.Audio83673_track_titles, R.array.Audio83673_track_descriptions, R.array.Audio83673_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
				setupListView(listView);
			}
		}
		else
		{
			// After a rotation these values come from the saved state; only a fresh start
			// recomputes them.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio83673_track_types, R.array.Audio83673_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio83673_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		LifecycleHelper.onActivityCreated(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			screenRotation = display.getRotation();
		}
	}

	/**
	 * The context menu item id is the raw adapter position and onContextItemSelected adds
	 * listOffset back. Track info is offered only when the row has an item, and the ringtone entry
	 * also requires telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem selectedItem = playlist.getItem(position);
			if (selectedItem != null)
			{
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneCapable())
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
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The activity builds each dialog once per id and reuses it; onPrepareDialog refreshes the
	 * contents before every showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case ABOUT_DIALOG:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case TRACK_INFO_DIALOG:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ResetFlagClickListener(
						this)).setOnCancelListener(new LoadingCancelListener2(this)).create();
				break;
			case GETTING_TRACK_INFO_DIALOG:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TaskCancelListener(this));
				dialog = progressDialog;
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * The share provider receives an intent built at menu creation, so it reflects the track
	 * playing at that moment. The refresh item is kept only when needRefreshAction is set, and a
	 * pending spinner is replayed once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled)
		{
			MenuItem shareMenu = menu.findItem(R.id.share);
			if (shareMenu != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider) shareMenu.getActionProvider();
				if (shareProvider != null)
				{
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending)
			{
				showRefreshProgress();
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
	 * cancel(true) may interrupt a running info fetch; the references are dropped so no callback
	 * finds the old service or item.
	 */
	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();


		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}

		pendingTrack = null;
		this.audioService = null;

		if (artView != null)
		{
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}

	/**
	 * Negative absolute positions are ignored; the superclass still sees the click.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int offsetPosition = listOffset + position;
		if (offsetPosition >= 0)
		{
			playTrack(offsetPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Repeat items count as handled only with a playlist; without one they fall through to
	 * ActivityHelper.handleOptionsItem and then the superclass. goto_current_track subtracts
	 * listOffset to turn the service's index into a list row, and shows a toast when there is no
	 * current track on this playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean processed = false;
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				processed = true;
				break;
			case R.id.refresh:
				saveListPosition();
				onPlaylistNotLoaded();
				processed = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				processed = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				// Shuffle items return false here, so ActivityHelper.handleOptionsItem also sees
				// them.
				processed = false;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				processed = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					processed = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					processed = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					processed = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null)
				{
					AudioService audioService = this.audioService;
					if ((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.hasCurrentTrack())
					{
						getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
						processed = true;
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				processed = true;
				break;
		}
		if (!processed)
		{
			processed = ActivityHelper.handleOptionsItem(this, item);
		}
		return (processed ? true : super.onOptionsItemSelected(item));
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onActivityPaused(this);
		super.onPause();
		// The list position is saved on every pause, so setupListView can restore it after
		// reload.
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * TRACK_INFO_DIALOG is filled only while showingTrackInfo is set. Each of the artist, album,
	 * year, stream and description sections is shown only when its field is non-empty, and hidden
	 * otherwise so an older value cannot remain; an empty title shows track_has_no_title.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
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
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null)
					{
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null)
					{
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoUrl != null && trackInfoUrl.length() > 0)
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null)
					{
						descriptionText.setText(trackInfoUrl);
						descriptionText.setVisibility(View.VISIBLE);
						
						// The scroll is restored in a posted runnable so it runs after the
						// description text has been laid out.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							scrollView.post(new ScrollViewRunnable(this, scrollView));
						}
					}
				}
				else
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null)
					{
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == GETTING_TRACK_INFO_DIALOG)
		{
			AudioItem item = pendingTrack;
			if (item != null)
			{
				if (item.getType().isLiveStream())
				{
					// Live streams fetch metadata unless the URI equals lastErrorId, in which case
					// the info is shown at once with empty metadata.
					if (access$4100(this, item.getUri()))
					{
						pendingTrack = item;
						AudioErrorListener playbackListener = new AudioErrorListener(this, item);
						MetadataFetchTask t = new MetadataFetchTask(playbackListener);
						infoTask = t;
						t.execute(item.getUri());
					}
					else
					{
						access$3700(this, item, StreamMetadata.empty());
					}
				}
				else
				{
					pendingTrack = item;
					PlaylistTrackInfoListener callback = new PlaylistTrackInfoListener(this, item);

					if (item.isAsset())
					{
						AssetInfoTask task = new AssetInfoTask(callback);
						infoTask = task;
						try
						{
							String uri = item.getUri();
							// Asset URIs are relative to the playlist folder; the fixed folder
							// stands in when there is no playlist, and a null or empty folder
							// leaves the URI as is.
							String folder = playlist != null ? playlist.getFolder() : "Audio83673/playlist_513012_530702_83673";
							if (folder != null && !"".equals(folder))
							{
								uri = folder + "/" + uri;
							}
							task.execute(getAssets().openFd(uri));
						}
						catch (IOException e)
						{
							e.printStackTrace();
							infoTask = null;
							pendingTrack = null;
							if (uiHandler != null)
							{
								uiHandler.post(new PlaylistTrackInfoRunnable(this, item));
							}
						}
					}
					else
					{
						StreamInfoTask task = new StreamInfoTask(callback);
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else if (uiHandler != null)
			{
				uiHandler.post(new TrackInfoErrorToast(this));
			}
		}
	}

	/**
	 * Checks the submenu entry that matches the stored mode; any repeat value besides ONE_TRACK
	 * and ALL_TRACKS checks the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null)
		{
			SubMenu shuffleSub = shuffleMenu.getSubMenu();
			if (shuffleSub != null)
			{
				PlaylistMode mode = getPlaylistMode();
				int modeItemId = (mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				MenuItem modeItem = shuffleSub.findItem(modeItemId);
				if (modeItem != null)
				{
					modeItem.setChecked(true);
				}
			}
		}
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null)
		{
			SubMenu repeatSub = repeatMenu.getSubMenu();
			if (repeatSub != null)
			{
				RepeatMode mode = getRepeatMode();
				int modeItemId;
				switch (mode)
				{
					case ONE_TRACK:
						modeItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						modeItemId = R.id.repeat_mode_all;
						break;
					case OFF:
					default:
						modeItemId = R.id.repeat_mode_off;
						break;
				}
				MenuItem modeItem = repeatSub.findItem(modeItemId);
				if (modeItem != null)
				{
					modeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed: an EXPANDED status re-runs the expansion, SAVED
	 * reloads with the one-day limit, and other statuses do nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			LifecycleHelper.detachAll();
			
			PlaylistStatus status = Audio83673_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				onPlaylistNotLoaded();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The dialog scroll offset is written only while the info dialog is showing; otherwise
	 * onCreate reads the default 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrack != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		outState.putString("LastBad7Html", lastErrorId);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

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
		outState.putString("TrackInfoDescription", trackInfoUrl);

		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", nowPlayingText);
	}

	/**
	 * Called when the Activity becomes visible.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		LifecycleHelper.onActivityStarted(this);
		
		ActivityHelper.applyTheme(getSupportActionBar(), themeId);

		// Each registration below is guarded by a null check, so a second onStart without onStop
		// does not register twice.
		streamMode = PodcastPreferences.getStreamType(this);

		// bindRequested keeps onStart and playTrack from binding twice before the connection
		// callback sets serviceBound.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent playerIntent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, Audio83673.this, AudioService.class);
			playerIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
			bindService(playerIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (serviceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			serviceReceiver = new Audio83673$AudioServiceReceiver(this);
			if (serviceReceiver != null)
			{
				registerReceiver(serviceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio83673$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.Audio83673.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83673.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83673.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83673.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83673.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			playlistReceiver = new Audio83673$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, filter);
			}
		}
		// The cache service is bound on every start while unbound; the flag is cleared again in
		// onStop.
		if (!cacheServiceBound)
		{
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio83673$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.service = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		// Runs even before the service connects; with no service the seek bar is simply disabled
		// until the connection callback.
		updateCurrentTrack();
	}

	/**
	 * Called when the Activity is no longer visible.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		// The save is skipped while the manager is already saving or expanding, so requests do not
		// overlap.
		if (playlistExpandable && !Audio83673_PlaylistManager.isSavingOrExpanding(this))
		{
			onPlaylistLoaded();
		}

		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}

		if (serviceBound)
		{
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (serviceReceiver != null)
		{
			unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		if (cacheServiceBound)
		{
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}
		if (audioCacheServiceReceiver != null)
		{
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		// Dropping the cached views makes the next onStart look them up and reload the title from
		// the service.
		trackTitleView = null;
		seekBar = null;

		// Clears the spinner and any pending spinner request, since the menu may be rebuilt before
		// the next start.
		onExpandingFinished();
		
		LifecycleHelper.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}
}
