/*
 * A list screen that shows a playlist of audio tracks and plays them through a bound AudioService,
 * with an AudioCacheService bound for downloads and deletes. The playlist is either built directly
 * from resource arrays or loaded, expanded and saved by Audio83660_PlaylistManager through
 * intents, whose results come back as broadcasts. onStart binds both services and registers four
 * receivers; onStop saves the playlist, unbinds and unregisters them, so these calls must stay
 * paired. Track info runs in two steps: a context menu pick sets pendingItem and shows dialog 3,
 * onPrepareDialog starts a fetch, and the result fills the track fields and shows dialog 2.
 * Shuffle and repeat modes live in shared preferences and are pushed to both the screen's playlist
 * and the service's.
 */
package com.draralio.king.james.bible.free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import java.io.IOException;

/**
 * Implements View.OnClickListener so that the play, pause, previous, next, shuffle and repeat
 * controls wired up in onCreate all report to onClick.
 */
public class Audio83660 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Vertical scroll offset of the track info dialog. It is saved from the scroll view in
	 * onSaveInstanceState and applied by InfoScrollRunnable; buildTrackInfoText resets it to 0 so
	 * new info starts at the top.
	 */
	int trackInfoScrollY;
	/**
	 * Text for the track info dialog. onPrepareDialog shows each row with its heading only when
	 * the value is non-empty; trackComment holds the stream status lines and trackLocation holds
	 * the item's description.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackComment;
	String trackLocation;
	/**
	 * The refresh action item, or null when the menu has no refresh item; showRefreshProgress
	 * swaps its view for a spinner.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Whether the refresh item stays in the options menu; it is set only for expandable playlists.
	 */
	private boolean refreshNeeded;
	/**
	 * Set when the refresh spinner was asked for before the menu existed; onCreateOptionsMenu
	 * checks it and shows the spinner then.
	 */
	private boolean progressPending;
	/**
	 * True while dialog 2 should show filled-in info. Both dismiss paths clear it, and it is saved
	 * across recreation so the dialog comes back.
	 */
	boolean trackInfoShown;
	/**
	 * View of dialog 2, inflated in onCreateDialog and read by onPrepareDialog and
	 * onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * Holds the current time indicator for the audio that's currently playing.
	 */
	TextView blinkView;
	/**
	 * Holds the indicator showing the total time of the audio that's currently playing.
	 */
	private TextView totalTimeView;
	/**
	 * Holds the description of the audio that's currently playing.
	 */
	private TextView trackTitleView;
	private ImageView albumArtView;
	/**
	 * Holds the current status message of what the service is doing.
	 */
	String nowPlayingText;
	/**
	 * Holds the button to press to play the audio.
	 * This button is only visible if the current playlist is not being played.
	 */
	private ImageButton playButton;
	/**
	 * Holds the button to press to pause playing the audio.
	 * This button is only visible if the current playlist is being played.
	 */
	private ImageButton pauseButton;
	/**
	 * Holds the seek bar indicating the current playing progress of the selected audio item.
	 */
	SeekBar seekBar;
	/**
	 * The name of the file to which the playlist is saved.
	 */
	private static final String PLAYLIST_FILENAME = "Audio83660_playlist.json";

	/**
	 * Set from {@link #onSaveInstanceState(Bundle)} and used in {@link #onRestoreInstanceState(Bundle)} and {@link #onResume()}.
	 * If non-null, it gets reset to null once it is used to restore state.
	 */
	private Parcelable listState;
	/**
	 * The playlist to use to play audio.
	 */
	Playlist playlist;
	/**
	 * Cleared by onCacheServiceLost.
	 */
	PlaylistLoader playlistLoader;
	/**
	 * Whether the track arrays need expanding by the playlist manager. It decides how onCreate
	 * obtains the playlist and whether onStop and onRestart save or reload it.
	 */
	private boolean playlistExpandable;
	/**
	 * Set to true if the list needs to be synchronized with the service once it is updated.
	 * Set to false once the list has been refreshed.
	 */
	boolean resumeOnConnect;
	/**
	 * Set to true while the activity is retaining its state for a configuration change.
	 */
	private boolean retainingConfig;
	/**
	 * Static, so one policy object serves every instance; onCreate asks it whether the action bar
	 * uses home-as-up.
	 */
	private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();
	/**
	 * Holds the theme style of the action bar.
	 */
	int themeStyle = -1;
	/**
	 * The bound audio playback service.
	 */
	AudioService audioService;
	/**
	 * Both receivers are registered in onStart and unregistered and set to null in onStop, so null
	 * means not registered.
	 */
	private Audio83660$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio83660$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Guards the cache binding: onStart binds only when it is false, and onStop unbinds only when
	 * it is true.
	 */
	boolean cacheServiceBound;
	/**
	 * A reference to the AudioCacheService.
	 */
	AudioCacheService cacheService;
	/**
	 * The type of audio stream.
	 */
	private StreamType streamType = StreamType.STREAM;
	/**
	 * A reference to the toast that is used to send messages to the user.
	 */
	private Toast toast = null;
	/**
	 * A reference to the AudioItem to be displayed in the track info dialog.
	 */
	AudioItem pendingItem;
	/**
	 * The reference to a task that is loading the track information.
	 */
	TrackInfoTask loadTask;
	/**
	 * Checked by onStart and playTrack before binding and by onStop before unbinding; onStop
	 * resets it.
	 */
	boolean audioServiceBound = false;
	/**
	 * Indicates whether service binding was already requested.
	 */
	private boolean bindRequested = false;
	/**
	 * Indicates whether the set ringtone feature is enabled.
	 */
	private boolean ringtoneEnabled = true;
	/**
	 * Indicates whether the set notification sound feature is enabled.
	 */
	private boolean notificationEnabled = true;
	/**
	 * Indicates whether the set alarm sound feature is enabled.
	 */
	private boolean alarmEnabled = true;
	/**
	 * Indicates whether the share song feature is enabled.
	 */
	private boolean shareEnabled = true;
	/**
	 * Indicates whether the share feature is enabled in the action bar.
	 */
	private boolean shareMenuEnabled = true;
	/**
	 * The metadata HTML that was last looked up.
	 */
	volatile String failedTrackPath;
	/**
	 * The ticker that drives the current time view.
	 */
	ProgressTicker progressController = new ProgressTicker(new SecondaryPlayerBlinkTask(this));
	/**
	 * Posted on the seek bar one second ahead by updatePlayerViews while the service is playing.
	 */
	Runnable progressUpdater = new SecondaryProgressUpdateTask(this);
	/**
	 * Holds a handler connected to the UI thread.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int lastRotation = -1;
	boolean blinkVisible = false;
	/**
	 * These two connection objects are kept for the activity's life because unbindService must
	 * receive the same instance that was bound.
	 */
	private ServiceConnection serviceConnection = new SecondaryPlayerServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new SecondaryCacheServiceConnection(this);
	/**
	 * Like the receivers above, registered in onStart and released in onStop.
	 */
	private Audio83660$AudioCacheServiceReceiver audioCacheServiceReceiver;
	private Audio83660$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Offset added to list positions to get playlist indexes.
	 */
	private int playlistOffset;

	/**
	 * Builds the text shared for an item. Example: title "T", album "A", no artist, description
	 * "D" gives "T (A, D)", and an item with a public URI adds a space and the URI. The result is
	 * always wrapped in the listening_to string.
	 */
	private String getNowPlayingText(AudioItem item) {

		String nowPlayingText;
		String title;
		String publisher;
		String author;
		String description;
		boolean hasPublisher;
		boolean hasAuthor;
		boolean hasDescription;

		if (item != null) {
			title = item.getTitle();
			// Album, artist and description are used only when the item has a title; without one
			// the URI alone is used.
			if (title != null && title.length() > 0) {
				publisher = item.getAlbum();
				author = item.getArtist();
				description = item.getDescription();
				hasPublisher = publisher != null && publisher.length() > 0;
				hasAuthor = author != null && author.length() > 0;
				hasDescription = description != null && description.length() > 0;
				// Present parts are joined with ", " inside parentheses, always in album, artist,
				// description order.
				if (hasPublisher || hasAuthor || hasDescription) {
					nowPlayingText = title + " (";
					if (hasPublisher) {
						nowPlayingText += publisher;
						if (hasAuthor) {
							nowPlayingText += ", " + author;
						}
						if (hasDescription) {
							nowPlayingText += ", " + description;
						}
					} else {
						if (hasAuthor) {
							nowPlayingText += author;
							if (hasDescription) {
								nowPlayingText += ", " + description;
							}
						} else {
							if (hasDescription) {
								nowPlayingText += description;
							}
						}
					}
					nowPlayingText += ")";
				} else {
					nowPlayingText = title;
				}
				// The URI is added even when parts were present, so shared text carries a link for
				// public items.
				if (item.hasPublicUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += item.getUri();
				}
			} else {
				// With neither title nor URI the inner text is empty, but getString still returns
				// the listening_to text around it.
				title = item.getUri();
				if (title != null && title.length() > 0) {
					nowPlayingText = item.getUri();
				} else {
					nowPlayingText = "";
				}
			}
		} else {
			nowPlayingText = "";
		}
		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Starts the {@link SetRingtoneService} to set the ringtone or alert tone for the selected item.
	 * @param idx the index, within the playlist, of the item whose audio is to be used.
	 * @param type the type of audio to set.
	 *             Example: {@link RingtoneManager#TYPE_RINGTONE}.
	 */
	private void setRingtone(int idx, final int type) {

		Intent intent;

		// Setting a sound needs external storage to be mounted; each failure case shows a long
		// toast naming the sound type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(idx)) {
					item = playlist.getItem(idx);
				}
				if (item != null) {
					// Live streams have no file to use as a sound, so they are refused here.
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						// Devices without a phone can still set notification and alarm sounds;
						// only the ringtone type needs telephony.
						if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
							// The work is handed to SetRingtoneService with the item, its folder
							// and the type; its RINGTONE_SET and ERROR broadcasts are the ones
							// setRingtoneReceiver listens for.
							intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist.
	 */
	private void loadPlaylist(long minAge) {
		Intent intent;

		// minAge is sent as the manager's MAX_AGE_MILLISECS extra. onCreate passes a day
		// (86400000) normally and 0 while track info is being restored; the outcome arrives as a
		// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
		intent = new Intent("com.draralio.king.james.bible.free.Audio83660.PlaylistManager.action.LOAD", null, this, Audio83660_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", minAge);
		startService(intent);
	}

	/**
	 * Updates the list of items displayed by the activity.
	 * @param listView a reference to the ListView that shows the list.
	 */
	void setupListView(ListView listView) {

		PlaylistAdapter listAdapter;
		SharedPreferences prefs;
		int idx;
		int top;
		boolean syncWithService;
		Playlist servicePlaylist;
		boolean changed;

		if (listView != null) {
			// The first call creates the adapter; later calls hand the new playlist to the
			// existing adapter, so the list keeps one adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83660));
			} else {
				listAdapter = (PlaylistAdapter)getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}

			// Restore the scroll position that the user had been viewing.
			prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// These values are written by savePlaybackPosition; with none saved the list opens
				// at the top.
				idx = prefs.getInt("listIndex", 0);
				top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(idx, top);
			}

			// Synchronisation with the service happens once per request. resumeOnConnect is
			// cleared afterwards, even when no track was started.
			syncWithService = resumeOnConnect && playlist != null && audioService != null;
			if (syncWithService) {
				servicePlaylist = audioService.getPlaylist();
				changed = playlist.isSamePlaylist(servicePlaylist);
				// Playback restarts at index 0 when the service is stopped, or when it is paused
				// and the isSamePlaylist result is false.
				if (audioService.isStopped() || (audioService.isPaused() && !changed)) {
					playTrack(0);
				}
				resumeOnConnect = false;
			}
		}
	}

	/**
	 * Fills the track info fields from the specified item and its stream metadata.
	 * @param item the AudioItem whose information is shown.
	 * @param streamMetadata the stream metadata, or null if there is none.
	 */
	final void setTrackInfo(AudioItem item, StreamMetadata streamMetadata) {

		String title;
		String message;
		String newline;

		// The identity check against StreamMetadata.empty() treats that shared instance like null:
		// only the item's title and description are shown.
		if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
			newline = System.getProperty("line.separator");
			title = streamMetadata.getSongTitle();
			// A song title is placed under the item title after a blank line. Example: item
			// "Station" with song "Song" gives "Station", two line separators, then "Song".
			if (title.length() > 0) {
				title = item.getTitle() + newline + newline + title;
			} else {
				title = item.getTitle();
			}
			trackTitle = title;
			// A non-zero status counts as online; the listener counts and bitrate follow, one per
			// line.
			message = streamMetadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline);
			message += newline;
			message += getString(R.string.metadata_current_listeners, streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners());
			message += newline;
			message += getString(R.string.metadata_peak_listeners, streamMetadata.getPeakListeners());
			message += newline;
			message += getString(R.string.metadata_max_listeners, streamMetadata.getMaxListeners());
			message += newline;
			message += getString(R.string.metadata_bitrate, streamMetadata.getBitrate());
			trackComment = message;
		} else {
			trackTitle = item.getTitle();
			trackComment = "";
		}
		// Streams carry no artist, album or year, so those rows are cleared and hidden by
		// onPrepareDialog.
		trackArtist = "";
		trackAlbum = "";
		trackYear = "";
		trackLocation = item.getDescription();
	}

	/**
	 * Clears the pending track info request and shows the information for the item on the UI thread.
	 */
	final void onStreamMetadataLoaded(AudioItem item, StreamMetadata streamMetadata) {
		// The task and pending item are cleared before posting, so a later cancel of dialog 3
		// finds no task to stop.
		loadTask = null;
		pendingItem = null;
		if (uiHandler != null) {
			// Posting queues the dialog work on the UI thread's handler rather than running it in
			// the caller.
			uiHandler.post(new TrackInfoReadyTask(this, item, streamMetadata));
		}
	}

	private void updateShuffleIcon(PlaylistMode shuffleMode) {

		ImageView indicatorShuffle;

		indicatorShuffle = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicatorShuffle != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (shuffleMode) {
			case SEQUENTIAL:
				indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the shuffle state of the playlist.
	 * @param shuffleMode the new shuffle state.
	 * @param message the message to show the user (regarding the new shuffle state);
	 * or null to not show the user a message.
	 */
	private void setShuffleMode(PlaylistMode shuffleMode, String message) {

		Playlist servicePlaylist = null;
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		if (playlist != null) {
			// The screen's playlist takes the mode first and, when shuffling, is reordered at
			// once.
			playlist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				// The service's playlist is shuffled only when there is no screen playlist or
				// hasSameTracks reports that the two differ.
				if (playlist == null || !servicePlaylist.hasSameTracks(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(shuffleMode);
		// The mode is stored by enum name in the file that getPlaylistMode reads back with
		// valueOf; commit writes synchronously.
		prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		// A null or empty message shows nothing; the menu paths pass null.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIcon(RepeatMode repeatMode) {

		ImageView indicatorRepeat;

		indicatorRepeat = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicatorRepeat != null) {
			switch (repeatMode) {
			case OFF:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the repeat state of the playlist.
	 * @param repeatMode the new repeat state.
	 * @param message the message to show the user (regarding the new repeat state); or null to not show the user a message.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {

		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		// The service and the screen's playlist each keep their own repeat mode, so both are set.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);
		prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void setPlaying(boolean isPlaying) {

		boolean show;

		// The pause button shows only when playing and the service is playing this screen's
		// playlist; in every other case the play button shows.
		show = isPlaying && isServiceRunning();
		// Buttons are looked up lazily, so this works before onCreate has cached them.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (show) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (show) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * onPrepareDialog uses this to skip the metadata fetch for a stream URI equal to
	 * failedTrackPath. Example: with failedTrackPath "u", "u" gives false, "v" gives true, and
	 * null always gives false.
	 */
	final boolean isNewHtml(String html) {
		return html != null && !html.equals(failedTrackPath);
	}

	/**
	 * Starts playing the item with the specified index in the playlist.
	 * @param index the index of the item in the playlist to play.
	 */
	private void playTrack(int index) {

		Intent intent;

		if (playlist != null) {
			// The playlist's current index is set first, so the service receives a playlist
			// already pointing at the chosen track.
			playlist.setCurrentIndex(index);
		}
		if ((AudioItem)getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.preparePlaylist();
			audioService.setAutoResume(false);
			// The intent targets the service's own class with its play action and the track index;
			// the same intent is reused below for binding.
			intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
			startService(intent);
			// Force the title view to be looked up again
			trackTitleView = null;
			// Without a binding the service is bound now; when already bound the views are
			// refreshed at once.
			if (!audioServiceBound) {
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlayerViews();
			}
		}
	}

	/**
	 * Hands the specified playlist to the service, keeping the service's current track selected in it.
	 */
	final void showPlaylist(Playlist newPlaylist) {

		Playlist servicePlaylist;
		int index;
		AudioItem currentItem;

		// Nothing happens until both a service and a new playlist exist.
		if (audioService != null && newPlaylist != null) {
			servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.sync();
				// When the service plays another playlist, the new one is accepted only if it is
				// the same playlist; otherwise the method returns without changing the service.
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept only if it still points at the service's current
					// item; otherwise that item is looked up in the new playlist, first as an item
					// and then by URI. Example: the current item sits at index 4 in the old list
					// and 2 in the new one, so 2 is used.
					index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index that is -1 or out of range leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes over the service's player state so the list shows the
				// right playing or paused mark.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.preparePlaylist();
		}
	}

	/**
	 * Shows the specified text, in a short toast, to the user.
	 * @param text the String to show the user.
	 */
	private void showToast(String text) {

		if (text != null && text.length() > 0) {
			// One Toast is kept and reused, so each new message replaces the text of the last one.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	private String getRingtoneTypeName(int type) {

		String name;

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			// Only the three RingtoneManager types are named; callers pass those constants.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Sets the specified String in the view that shows the total time of the audio item.
	 * @param s the String to show in the total time/duration view.
	 */
	private void setTotalTime(String s) {
		// Views are found lazily and cached; onStop clears some of these caches, and the lookups
		// repeat afterwards.
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(s);
		}
	}

	/**
	 * Sets the specified String in the view that shows the current playing time of the audio item.
	 * @param s the String to show in the current time view.
	 */
	final void setPlaybackTimeText(String s) {
		// blinkView is the current time view, which progressController also blinks.
		if (blinkView == null) {
			blinkView = (TextView)findViewById(R.id.time_current);
		}
		if (blinkView != null) {
			blinkView.setText(s);
		}
	}

	/**
	 * Builds the playlist and asks the playlist manager to expand and save it.
	 */
	final void onPlaylistNotLoaded() {

		PlaylistExpander expander;
		Intent intent;
		Playlist refreshPlaylist;

		// The playlist skeleton is built here with the folder and the stored modes, and the
		// manager fills it from the resource arrays.
		intent = new Intent("com.draralio.king.james.bible.free.Audio83660.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio83660_PlaylistManager.class);
		expander = new PlaylistExpander(this);
		refreshPlaylist = expander.setFolder("Audio83660/playlist_513012_530702_83660").setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityClassName(this.getClass().getName()).build();
		if (refreshPlaylist != null) {
			// The manager receives the playlist through its static setter, so the setter must run
			// before the EXPAND intent is sent.
			Audio83660_PlaylistManager.setCurrentPlaylist(refreshPlaylist);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83660_track_files);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83660_track_titles);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83660_track_descriptions);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83660_track_types);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			// The manager is asked to save once expansion is done, so the next start can load the
			// saved file.
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until onPlaylistExpansionFinished clears it.
			showRefreshProgress();
		} else {
			// When the build fails the list is still shown with whatever playlist the screen
			// already had.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			setupListView(getListView());
		}
	}

	/**
	 * Sets the specified String in the view that shows the song being played.
	 * @param s the String to show in the title view.
	 */
	final void setNowPlayingText(String s) {
		// The text is also kept in the field so onSaveInstanceState can store it under
		// "StatusText".
		nowPlayingText = s;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(s);
		}
	}

	final RepeatMode getRepeatMode() {

		RepeatMode repeatMode;
		SharedPreferences prefs;
		String repeatModeName;

		repeatMode = null;
		prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// The stored name defaults to OFF; the playlist and service fallbacks below are used
			// only when preferences can't be opened.
			repeatModeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatModeName);
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				} else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}

	final PlaylistMode getPlaylistMode() {

		PlaylistMode playlistMode;
		SharedPreferences prefs;
		String playlistModeName;

		playlistMode = null;
		prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// Same pattern as getRepeatMode, defaulting to SEQUENTIAL.
			playlistModeName = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
			playlistMode = PlaylistMode.valueOf(playlistModeName);
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					playlistMode = audioService.getPlaylistMode();
				} else {
					playlistMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return playlistMode;
	}

	/**
	 * Saves the list scroll position (in the "listIndex" and the "listTop" values) and the player state in the preferences.
	 */
	private void savePlaybackPosition() {

		int listIndex;
		View v;
		int listTop;
		SharedPreferences prefs;
		SharedPreferences.Editor edit;

		// The first visible row and its pixel offset are stored; an empty list stores 0. Example:
		// row 12 first with its top at -30 is restored by setSelectionFromTop(12, -30).
		listIndex = getListView().getFirstVisiblePosition();
		v = getListView().getChildAt(0);
		listTop = v == null ? 0 : v.getTop();
		prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", listIndex);
				edit.putInt("listTop", listTop);
				// The player state and current track are stored only when a playlist exists.
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	final boolean isServiceRunning() {
		// True only when the service is playing this screen's playlist; it gates the seek bar, the
		// pause button and the previous and next buttons.
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	final void updateButtons() {
		// Stopping the blinker may leave the time view hidden, so it is made visible again.
		if (progressController != null && blinkView != null) {
			progressController.stop();
			blinkView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasTelephony() {

		TelephonyManager telephonyManager;

		telephonyManager = ((TelephonyManager)getSystemService(TELEPHONY_SERVICE));
		// A missing TelephonyManager counts as a phone, so the ringtone choice stays offered.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private Intent createShareIntent() {

		Intent intent;
		String nowPlayingText;
		String title;
		AudioItem item;

		nowPlayingText = "";
		// The service's now-playing text is preferred unless it is the no_track text; without a
		// service track, the screen's current item is used.
		if (audioService != null && audioService.hasCurrentTrack()) {
			title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, title);
			}
			item = audioService.getCurrentItem();
			if (item != null) {
				if (item.hasPublicUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
		}
		// With no track at all the share text names the app instead.
		if (nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeStyle));
		}
		intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
		return intent;
	}

	private void showRefreshProgress() {

		// Without a menu item yet, the request is remembered in progressPending.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void onPlayerStopped() {
		// The seek bar is found again if onStop dropped it, then reset with the time to 0:00.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setPlaybackTimeText("0:00");
	}

	final void onPlaylistExpansionFinished() {

		// Clearing progressPending as well stops a later onCreateOptionsMenu from showing the
		// spinner again.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Updates the seek bar that indicates the current playing progress of the item being played.
	 */
	final void updatePlayerViews() {

		boolean canSeek;
		int maxProgress;
		int progress;
		String timeText;

		// The seek bar is always looked up again because onStop sets it to null.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			// Seeking is enabled only when the service plays this playlist; otherwise the bar is
			// disabled and left as it was.
			canSeek = audioService != null && isServiceRunning();
			seekBar.setEnabled(canSeek);
			if (canSeek) {
				if (audioService.hasCurrentTrack()) {
					// The bar's maximum is the track duration, so its progress values are
					// positions in the same unit as getCurrentPosition.
					maxProgress = audioService.getDuration();
					seekBar.setMax(maxProgress);
					// The title is filled here only when its view isn't cached; playTrack clears
					// the cache to force this.
					if (trackTitleView == null) {
						setNowPlayingText(audioService.getNowPlayingText());
					}
					progress = audioService.getCurrentPosition();
					// A position of -1 shows the start of the track.
					if (progress != -1) {
						seekBar.setProgress(progress);
						setPlaybackTimeText(TimeFormat.format(progress));
					} else {
						seekBar.setProgress(0);
						setPlaybackTimeText("0:00");
					}
					progress = audioService.getDuration();
					if (progress != -1) {
						timeText = TimeFormat.format(progress);
						setTotalTime(timeText);
					} else {
						setTotalTime("0:00");
					}
					// The one-second updater is started only while playing, and it posts itself
					// again each time.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is set on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
				setPlaying(audioService.isPlaying());
			}
		}
	}

	/**
	 * Saves the playlist.
	 */
	final void onPlaylistLoaded() {

		Intent intent;

		// Sends SAVE to the playlist manager; onStop calls this for expandable playlists.
		intent = new Intent("com.draralio.king.james.bible.free.Audio83660.PlaylistManager.action.SAVE", null, this, Audio83660_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// Same static handoff as in onPlaylistNotLoaded: the playlist is set first, then the save
		// action is sent.
		Audio83660_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	final void onPlayerPaused() {
		// A paused player makes the time view blink until updateButtons stops it.
		if (progressController != null) {
			progressController.start();
		}
	}

	static String formatTime(int time) {
		return TimeFormat.format(time);
	}

	/**
	 * These return fixed values and read no state.
	 */
	static boolean refreshPlaybackState() {
		return true;
	}

	static boolean initSeekBar() {
		return false;
	}

	static boolean onNowPlayingTextChanged() {
		return true;
	}

	static boolean updateCacheStatus() {
		return false;
	}

	/**
	 * New track info starts at the top of the dialog.
	 */
	final void buildTrackInfoText() {
		trackInfoScrollY = 0;
	}

	final void clearTrackInfoTask() {
		pendingItem = null;
	}

	/**
	 * InfoLoadCancelListener and InfoNoTagsRunnable call this and clearTrackInfoTask so no
	 * finished or cancelled fetch stays recorded.
	 */
	final void scheduleListUpdate() {
		loadTask = null;
	}

	final void resumePlayback() {
		playTrack(0);
	}

	/**
	 * Clears the request to start playback once the service connects.
	 */
	final void updateControls() {
		resumeOnConnect = false;
	}

	final void onCacheServiceLost() {
		playlistLoader = null;
	}

	/**
	 * Both icons are drawn from the stored modes, not from the playlist.
	 */
	final void refreshTrackList() {
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The helper is told before the default back handling finishes the activity.
		LifecycleHelper.checkActivity(this);
		super.onBackPressed();
	}

	/**
	 * Responds to the pressing of any of the onscreen buttons.
	 */
	@Override
	public void onClick(View v) {

		Intent intent;
		PlaylistMode playlistMode;
		RepeatMode repeatMode;
		BaseAdapter listAdapter;

		if (v != null) {
			switch (v.getId()) {
			case R.id.play:
				if (audioService != null) {
					// Play first hands this screen's playlist to the service, so pressing play
					// switches the service to it.
					audioService.setPlaylist(playlist);
					audioService.preparePlaylist();
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Without a playlist, playback starts at index 0; PLAYER_TYPE 0 matches the
					// binding intent sent in onStart.
					intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.prev:
				// When the service plays another playlist, previous and next only move this
				// playlist's selection and redraw the list, without playing.
				if (isServiceRunning()) {
					intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isServiceRunning()) {
					intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle_box:
				playlistMode = getPlaylistMode();
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				repeatMode = getRepeatMode();
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its
				// own toast.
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
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Responds to the selection of one of the context menu items.
	 * @param item the selected item.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		String message;
		AudioItem audioItem;
		int trackIdx;
		boolean handled;

		// The item id holds the list position set in onCreateContextMenu; adding playlistOffset
		// turns it into a playlist index. Example: offset 2 and position 3 give index 5.
		trackIdx = item.getItemId();
		if (trackIdx != -1) {
			trackIdx += playlistOffset;
			// Groups 1 to 4 and 6 match the items added in onCreateContextMenu; each enabled flag
			// is checked again here.
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setRingtone(trackIdx, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(trackIdx, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(trackIdx, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						audioItem = playlist.getItem(trackIdx);
						if (audioItem != null) {
							message = getNowPlayingText(audioItem);
							if (message.length() == 0) {
								message = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeStyle));
							}
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					audioItem = playlist.getItem(trackIdx);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						// pendingItem must be set before showDialog(3), since onPrepareDialog for
						// dialog 3 reads it to start the fetch.
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					audioItem = playlist.getItem(trackIdx);
					// Only cacheable, non-stream items are queued. Group 11 passes true as the
					// last argument and group 12 false, matching the AUTOPLAY extra in the intent
					// fallback.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.queueDownload(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					audioItem = playlist.getItem(trackIdx);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.queueDownload(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && cacheService != null) {
					audioItem = playlist.getItem(trackIdx);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				playTrack(trackIdx);
				break;
			case 15:
				playTrack(trackIdx);
				break;
			case 16:
				// Pause and stop act only when this playlist is the service's and the chosen track
				// is its current one.
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIdx)) {
					audioService.preparePlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIdx)) {
					audioService.preparePlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed;
					// For the current track the service also seeks to 0; in either case the cache
					// size for the track's URI is set to 0 and the list is redrawn.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIdx)) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setSize(playlist.getItemUri(trackIdx), 0);
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setSize(playlist.getItemUri(trackIdx), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					audioItem = playlist.getItem(trackIdx);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteAudio(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			// Unknown groups go to the superclass and skip the handled flag set below.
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
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		ViewStub viewStub;
		View inflatedContent;
		TextView textView;
		ActionBar actionBar;
		boolean setTrackInfo;
		Display display;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The control bar is inflated into the stub; NO_ID keeps the stub's id off the inflated
		// view.
		viewStub = (ViewStub)findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			viewStub.setInflatedId(View.NO_ID);
			inflatedContent = viewStub.inflate();
			if (inflatedContent == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				textView = (TextView)inflatedContent.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						textView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// The buttons are cached and wired to onClick; any missing view is simply skipped.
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
		View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorShuffleBox != null) {
			indicatorShuffleBox.setOnClickListener(this);
		}
		View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeatBox != null) {
			indicatorRepeatBox.setOnClickListener(this);
		}

		// -1 means no theme chosen yet, so the theme index is read only once.
		if (themeStyle == -1) {
			themeStyle = ActivityHelper.getThemeIndex(this);
		}
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.applyActionBarStyle(actionBar, false, homeAsUpPolicy.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.setupActionBar(this, actionBar, themeStyle);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);

		View backgroundFrost = findViewById(R.id.background_frosting);
		if (backgroundFrost != null) {
			backgroundFrost.setBackgroundColor(2134061875);
		}
		// Track info state comes back from the bundle; setTrackInfo is true when a fetch was
		// pending or the info dialog was showing.
		if (savedInstanceState != null) {
			trackInfoShown = savedInstanceState.getBoolean("ShowingTrackInfo");
			failedTrackPath = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			setTrackInfo = pendingItem != null ? true : trackInfoShown;
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackComment = savedInstanceState.getString("TrackInfoShoutcast");
			trackLocation = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			nowPlayingText = savedInstanceState.getString("StatusText");
			if (nowPlayingText != null) {
				setNowPlayingText(nowPlayingText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			setTrackInfo = false;
		}

		// Cleared on every create, so no stale playback request survives recreation.
		resumeOnConnect = false;

		// When the manager is already loading or expanding, no new load starts; only the refresh
		// flags and the spinner are set.
		if (!Audio83660_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio83660_track_types, R.array.Audio83660_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				// Load the saved playlist, accepting one up to a day old unless track info is being shown
				loadPlaylist(!trackInfoShown && !setTrackInfo ? 86400000L : 0L);
			} else {
				// A non-expandable playlist is built directly from the resource arrays and shown
				// at once.
				playlist = new PlaylistExpander(this).setFolder("Audio83660/playlist_513012_530702_83660")
						.setTracks(this, R.array.Audio83660_track_files, R.array.Audio83660_track_titles, R.array.Audio83660_track_descriptions,
								R.array.Audio83660_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setActivityClassName(this.getClass().getName()).build();
				setupListView(lv);
			}
		} else {
			if (savedInstanceState == null) {
				// The same value sets both flags; on a restore both come from the bundle instead.
				refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Audio83660_track_types, R.array.Audio83660_track_files);
			}
			if (Audio83660_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
		LifecycleHelper.onActivityCreated(this);
		display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		AdapterView.AdapterContextMenuInfo audioMenuInfo;
		AudioItem item;
		int trackIdx;

		super.onCreateContextMenu(menu, v, menuInfo);
		audioMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Menu items carry the list position as their id; onContextItemSelected adds the offset
		// again.
		trackIdx = audioMenuInfo.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(trackIdx)) {
			item = playlist.getItem(trackIdx);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the item exists; the ringtone item also needs
				// telephony.
				menu.add(6, audioMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, audioMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, audioMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, audioMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, audioMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Called to create the specified dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;
		ProgressDialog progress;

		// The Activity caches each dialog after creation; dialogs 2 and 3 are closed with
		// removeDialog so their next showing is built here anew.
		switch (id) {
		case ActivityHelper.DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case 2:
			// The view is kept so onPrepareDialog and onSaveInstanceState can reach its rows and
			// scroll view.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			// One listener class clears trackInfoShown both for OK and for cancel.
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new InfoDialogDismissListener(this)).setOnCancelListener(new InfoDialogDismissListener(this))
					.create();
			break;
		case 3:
			// Cancelling the progress dialog stops the running fetch through
			// InfoLoadCancelListener.
			progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new InfoLoadCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Creates the option menu items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater;
		MenuItem shareItem;
		ShareActionProvider shareProvider;

		inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets its intent only when the menu is created.
		if (shareMenuEnabled) {
			shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// Only expandable playlists keep the refresh item; the stored item lets
		// showRefreshProgress reach it, and a pending spinner is shown now.
		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Responds to the activity being destroyed.
	 */
	@Override
	protected void onDestroy() {

		LifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();
		// A running fetch is cancelled and references dropped so nothing reports back after
		// destruction.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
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
	protected void onListItemClick(ListView listView, View view, int position, long idx) {

		int trackIdx;

		// Negative indexes are ignored; the superclass call runs in every case.
		trackIdx = position + playlistOffset;
		if (trackIdx >= 0) {
			playTrack(trackIdx);
		}
		super.onListItemClick(listView, view, position, idx);
	}

	/**
	 * Responds to the selection of one of the option menu items.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled;
		Intent intent;

		handled = false;
		switch (item.getItemId()) {
		// The shuffle items leave handled false, so they also pass through to ActivityHelper and
		// the superclass.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat choices are handled only when a playlist exists.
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
		case R.id.goto_current_track:
			// The service's index minus the offset gives the list position; without a current
			// track a toast is shown.
			if (isServiceRunning() && audioService.hasCurrentTrack()) {
				getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - playlistOffset);
				handled = true;
				break;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before the playlist is rebuilt and expanded again.
			savePlaybackPosition();
			onPlaylistNotLoaded();
			handled = true;
			break;
		}
		// Unhandled items go to ActivityHelper first and then the superclass.
		if (handled) {
			handled = true;
		} else if (ActivityHelper.handleOptionsItem(this, item)) {
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {

		LifecycleHelper.onActivityPaused(this);
		super.onPause();
		// Saving on every pause lets setupListView restore the scroll position later.
		savePlaybackPosition();
		retainingConfig = false;
	}

	/**
	 * Updates content of each view in the track info dialog, or starts loading the track information.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);
		TextView text;
		AudioItem item;
		View headingView;
		View heading2View;
		View textView;
		ScrollView scroller;
		MetadataFetchTask mdt;
		AssetInfoTask assetTask;
		StreamInfoTask streamTask;
		AssetFileDescriptor assetInfo;
		SecondaryTrackInfoLoadedListener tiu645;

		if (id == 2) {
			// Each row's heading, divider line and text are shown or hidden together, only when
			// the value is non-empty.
			if (trackInfoShown && trackInfoView != null) {
				text = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					if (trackTitle != null && trackTitle.length() > 0) {
						text.setText(trackTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}
				headingView = trackInfoView.findViewById(R.id.artist_heading);
				heading2View = trackInfoView.findViewById(R.id.artist_line);
				textView = trackInfoView.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (heading2View != null) {
						heading2View.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						((TextView)textView).setText(trackArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (heading2View != null) {
						heading2View.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.album_heading);
				heading2View = trackInfoView.findViewById(R.id.album_line);
				textView = trackInfoView.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (heading2View != null) {
						heading2View.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						((TextView)textView).setText(trackAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (heading2View != null) {
						heading2View.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.year_heading);
				heading2View = trackInfoView.findViewById(R.id.year_line);
				textView = trackInfoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (heading2View != null) {
						heading2View.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						((TextView)textView).setText(trackYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (heading2View != null) {
						heading2View.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				heading2View = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackComment != null && trackComment.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (heading2View != null) {
						heading2View.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						((TextView)textView).setText(trackComment);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (heading2View != null) {
						heading2View.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.description_heading);
				heading2View = trackInfoView.findViewById(R.id.description_line);
				textView = trackInfoView.findViewById(R.id.description_text);
				if (trackLocation != null && trackLocation.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (heading2View != null) {
						heading2View.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						((TextView)textView).setText(trackLocation);
						textView.setVisibility(View.VISIBLE);
						// Scrolling is posted so it runs after the dialog has laid out its
						// content.
						scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							scroller.post(new InfoScrollRunnable(this, scroller));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (heading2View != null) {
						heading2View.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the fetch for pendingItem; the result later replaces this dialog
			// with dialog 2.
			item = pendingItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// A stream URI equal to failedTrackPath isn't fetched again; the info shows
					// with empty metadata instead.
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						mdt = new MetadataFetchTask(new SecondaryTrackLoadListener(this, item));
						loadTask = mdt;
						mdt.execute(new String[] { item.getUri() });
					} else {
						onStreamMetadataLoaded(item, StreamMetadata.empty());
					}
				} else {
					// Files and assets have their tags read by a task whose result goes to
					// SecondaryTrackInfoLoadedListener.
					pendingItem = item;
					tiu645 = new SecondaryTrackInfoLoadedListener(this, item);
					if (item.isAsset()) {
						assetTask = new AssetInfoTask(tiu645);
						loadTask = assetTask;
						try {
							String fileName = item.getUri();
							// Asset paths are relative to the playlist folder when it is set.
							// Example: folder "a" and item "b.mp3" open "a/b.mp3". Before the
							// playlist is loaded, this activity's playlist folder is used.
							String path = playlist != null ? playlist.getFolder() : "Audio83660/playlist_513012_530702_83660";
							if (path != null && !"".equals(path)) {
								fileName = path + "/" + fileName;
							}
							assetInfo = getAssets().openFd(fileName);
							assetTask.execute(new AssetFileDescriptor[] { assetInfo });
						} catch (IOException e) {
							e.printStackTrace();
							loadTask = null;
							pendingItem = null;
							if (uiHandler != null) {
								uiHandler.post(new InfoNoTagsRunnable(this, item));
							}
						}
					} else {
						streamTask = new StreamInfoTask(tiu645);
						loadTask = streamTask;
						streamTask.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// Without an item, a toast replaces the progress dialog.
				if (uiHandler != null) {
					uiHandler.post(new InfoErrorToastRunnable(this));
				}
			}
		}
	}

	/**
	 * Prepares the option menu for showing.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem shuffleMode;
		SubMenu shuffleMenu;
		PlaylistMode playlistMode;
		MenuItem playlistModeMenuItem;
		MenuItem repeatMode;
		SubMenu repeatMenu;
		RepeatMode repeatMode2;
		MenuItem repeatModeMenuItem;
		int repeatItemId;

		shuffleMode = menu.findItem(R.id.shuffle_mode);
		if (shuffleMode != null) {
			shuffleMenu = shuffleMode.getSubMenu();
			if (shuffleMenu != null) {
				playlistMode = getPlaylistMode();
				// The checked menu items follow the stored modes, so the menus match the icons.
				playlistModeMenuItem = shuffleMenu.findItem(playlistMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (playlistModeMenuItem != null) {
					playlistModeMenuItem.setChecked(true);
				}
			}
		}
		repeatMode = menu.findItem(R.id.repeat_mode);
		if (repeatMode != null) {
			repeatMenu = repeatMode.getSubMenu();
			if (repeatMenu != null) {
				repeatMode2 = getRepeatMode();
				switch (repeatMode2) {
				case OFF:
					repeatItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatItemId = R.id.repeat_mode_all;
					break;
				default:
					repeatItemId = R.id.repeat_mode_off;
					break;
				}
				repeatModeMenuItem = repeatMenu.findItem(repeatItemId);
				if (repeatModeMenuItem != null) {
					repeatModeMenuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {

		PlaylistStatus status;

		super.onRestart();
		// Only expandable playlists are reloaded: an EXPANDED status rebuilds and expands, and a
		// SAVED status loads a file up to a day old.
		if (playlistExpandable) {
			LifecycleHelper.detachAll();
			status = Audio83660_PlaylistManager.loadStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				onPlaylistNotLoaded();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {

		super.onRestoreInstanceState(state);

		// Kept until onResume, which applies it to the list and then drops it.
		listState = state.getParcelable("listState");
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
		// Set here and cleared again in onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		View scroller;

		super.onSaveInstanceState(outState);
		// The bundle keys match those read back in onCreate and onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", failedTrackPath);
		outState.putBoolean("ShowingTrackInfo", trackInfoShown);
		// The scroll offset is saved only while the info dialog is showing.
		if (trackInfoShown) {
			if (trackInfoView != null) {
				scroller = trackInfoView.findViewById(R.id.scrollview);
				if (scroller != null) {
					trackInfoScrollY = scroller.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackComment);
		outState.putString("TrackInfoDescription", trackLocation);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", nowPlayingText);
	}

	@Override
	protected void onStart() {

		super.onStart();

		LifecycleHelper.onActivityStarted(this);
		ActivityHelper.applyTheme(getSupportActionBar(), themeStyle);
		streamType = PodcastPreferences.getStreamType(this);

		// bindRequested stops a second bind request while the first connection is still pending.
		if (!audioServiceBound) {
			if (!bindRequested) {
				bindRequested = true;
				// The binding intent carries the START action and player type 0.
				final Intent intent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, this, AudioService.class);
				intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
		}

		// Each receiver is registered only when its field is null, pairing with the unregister in
		// onStop.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio83660$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio83660$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.Audio83660.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83660.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83660.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83660.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83660.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio83660$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// The owner is set after construction, before the receiver is registered.
			audioCacheServiceReceiver = new Audio83660$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.owner = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		// The views are refreshed on every start, using the service only if it is already bound.
		updatePlayerViews();
	}

	@Override
	protected void onStop() {

		super.onStop();
		// Expandable playlists are saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable) {
			if (!Audio83660_PlaylistManager.isSavingOrExpanding(this)) {
				onPlaylistLoaded();
			}
		}
		// bindRequested is cleared too so the next onStart binds again.
		if (audioServiceBound) {
			unbindService(serviceConnection);
			audioServiceBound = false;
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
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		// Cached views are dropped; the setters look them up again when next used.
		trackTitleView = null;
		seekBar = null;
		// Any refresh spinner is removed as the screen stops.
		onPlaylistExpansionFinished();
		LifecycleHelper.onActivityStopped(this);
	}

	/**
	 * Called when the user is about to leave the activity.
	 */
	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Clears the track info flag when the info dialog is dismissed or cancelled.
	 */
	static final class InfoDialogDismissListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		/**
		 * The activity whose trackInfoShown flag both callbacks clear.
		 */
		final Audio83660 activity;

		InfoDialogDismissListener(Audio83660 activity) {
			this.activity = activity;
		}

		public final void onClick(DialogInterface dialog, int which) {
			activity.trackInfoShown = false;
		}

		public final void onCancel(DialogInterface dialog) {
			activity.trackInfoShown = false;
		}
	}

	/**
	 * Cancels the running track info lookup when its progress dialog is cancelled.
	 */
	static final class InfoLoadCancelListener implements DialogInterface.OnCancelListener {
		final Audio83660 activity;

		InfoLoadCancelListener(Audio83660 activity) {
			this.activity = activity;
		}

		public final void onCancel(DialogInterface dialog) {
			// Without a task there is nothing to cancel and the dialog is left alone.
			if (activity.loadTask != null) {
				activity.loadTask.cancel(true);
				activity.scheduleListUpdate();
				activity.clearTrackInfoTask();
				// Removing the dialog makes the next showDialog(3) create it again and start a
				// fresh fetch.
				activity.removeDialog(3);
			}
		}
	}

	/**
	 * Scrolls the track info dialog to the saved offset.
	 */
	static final class InfoScrollRunnable implements Runnable {
		final Audio83660 activity;
		final ScrollView view;

		InfoScrollRunnable(Audio83660 activity, ScrollView view) {
			this.activity = activity;
			this.view = view;
		}

		public final void run() {
			// Uses the offset at the time it runs, so a value restored from the bundle is applied.
			view.scrollTo(0, activity.trackInfoScrollY);
		}
	}

	/**
	 * Shows the info dialog with the item's title and description only, when its tags can't be read.
	 */
	static final class InfoNoTagsRunnable implements Runnable {
		final Audio83660 activity;
		final AudioItem item;

		InfoNoTagsRunnable(Audio83660 activity, AudioItem item) {
			this.activity = activity;
			this.item = item;
		}

		public final void run() {
			// The progress dialog is removed before dialog 2 is shown, so the two never show
			// together.
			activity.removeDialog(3);
			activity.clearTrackInfoTask();
			activity.scheduleListUpdate();
			activity.trackTitle = item.getTitle();
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackYear = "";
			activity.trackComment = "";
			activity.trackLocation = item.getDescription();
			// Resets the scroll offset to 0 before the dialog opens.
			activity.buildTrackInfoText();
			activity.trackInfoShown = true;
			activity.showDialog(2);
		}
	}

	/**
	 * Replaces the working dialog with an error toast.
	 */
	static final class InfoErrorToastRunnable implements Runnable {
		final Audio83660 activity;

		InfoErrorToastRunnable(Audio83660 activity) {
			this.activity = activity;
		}

		public final void run() {
			// The progress dialog goes first, then the error toast.
			activity.removeDialog(3);
			Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
}
