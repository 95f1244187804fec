/*
 * Drives a playlist screen: it lists tracks, binds to AudioService for playback and to
 * AudioCacheService for downloads, and passes play, pause, seek, shuffle, repeat, ringtone, share
 * and track-info requests to them, mostly as service intents. The playlist is either built at once
 * from resource arrays or loaded and expanded by Audio83659_PlaylistManager. The manager's
 * broadcasts arrive through receivers that onStart registers and onStop removes. Shuffle and
 * repeat modes are kept in shared preferences and copied into both the local playlist and the
 * service playlist. Track info is fetched by a background task that onPrepareDialog starts while a
 * progress dialog (id 3) is showing; the resulting trackInfo fields are what the details dialog
 * (id 2) displays.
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
 * Activity that owns the bound service references and the UI state of the playlist screen; the
 * listener interface sends the control-bar button clicks to onClick.
 */
public class Audio83659 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Last URI stored under this name; a live stream whose URI equals it skips the metadata fetch
	 * in onPrepareDialog and gets empty metadata instead. The value is saved and restored with the
	 * instance state.
	 */
	volatile String lastBad7Html;
	/**
	 * Vertical scroll offset of the track info dialog; onSaveInstanceState captures it only while
	 * that dialog is showing.
	 */
	int trackInfoScrollY;

	/**
	 * Texts shown by the track info dialog (id 2). setTrackInfo fills them, onPrepareDialog hides
	 * each section whose text is null or empty, and all of them are saved in the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Item whose info is being fetched. It is set before showDialog(3) and cleared by
	 * postTrackInfo, and onCreate treats a restored non-null value as a pending fetch.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * Background task for the current fetch, kept so that onDestroy can cancel it.
	 */
	TrackInfoTask trackInfoTask;

	PlaylistLoader playlistLoader;
	boolean flag;

	private CacheRefreshTask cacheRefreshTask;

	/**
	 * True when the playlist comes from Audio83659_PlaylistManager (load, expand, save) rather
	 * than being built directly in onCreate; it also decides whether onStop saves and onRestart
	 * reloads.
	 */
	private boolean playlistIsExpandable;
	private boolean configChanging;
	private Parcelable listState;
	private MenuItem refreshItem;
	/**
	 * Offset added to list row positions to get playlist indexes, and subtracted for the reverse;
	 * at its default of 0, rows and indexes are the same.
	 */
	private int headerCount;

	private Audio83659$AudioServiceReceiver audioServiceReceiver;
	private Audio83659$PlaylistManagerReceiver playlistManagerReceiver;

	AudioCacheService audioCacheService;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	private static boolean enabled = true;

	/**
	 * Shared by all instances; onCreate asks it whether the action bar home button should act as
	 * up.
	 */
	private static HomeAsUpPolicy homeAsUpPolicy;
	static {
		homeAsUpPolicy = new HomeAsUpPolicy();
	}

	private int rotation;
	private ImageView frostingView;
	private View trackInfoView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;
	private TextView trackTitleView;
	TextView currentTimeView;
	private TextView totalTimeView;
	String statusText;

	Playlist playlist;

	/**
	 * -1 means the theme is not yet resolved; onCreate fills it from ActivityHelper.getThemeIndex
	 * once per instance.
	 */
	int themeId = -1;

	private StreamType streamType = StreamType.STREAM;

	/**
	 * Created on the first showStatus call and reused afterwards.
	 */
	private Toast statusToast = null;

	private ServiceConnection playerConnection;
	private ServiceConnection cacheConnection;
	private Audio83659$AudioCacheServiceReceiver audioCacheServiceReceiver;
	private Audio83659$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Set when refresh progress is requested before the refresh menu item exists;
	 * onCreateOptionsMenu then shows the progress.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the refresh menu item is kept; onCreate makes it true for expandable playlists.
	 */
	private boolean needRefreshAction;

	AudioService audioService;
	boolean showingTrackInfo;

	boolean serviceConnected;
	boolean serviceFlag;
	/**
	 * Stays true from bindService until onStop, so onStart does not bind a second time while a
	 * connection is still pending.
	 */
	private boolean bindRequested = false;
	/**
	 * When set, the next updateList call that has both a playlist and a service may start track 0,
	 * and then clears the flag.
	 */
	boolean scrollToCurrentPending;

	private final Handler handler = new Handler();

	/**
	 * Creates the two service connections and the progress runnables once per instance, so the
	 * same connection objects serve bindService in onStart and unbindService in onStop.
	 */
	public Audio83659() {
		serviceConnected = false;
		flag = false;
		rotation = -1;
		playerConnection = new PlayerServiceConnection(this);
		cacheConnection = new CacheServiceConnection3(this);
		progressTicker = new ProgressTicker(new PlayerBlinkTask(this));
		progressUpdateTask = new ProgressUpdateTask2(this);
	}

	static String formatTime(int time) {
		return TimeFormat.format(time);
	}

	static boolean access$3300() {
		return true;
	}

	static boolean access$4000() {
		return false;
	}

	static boolean access$4400() {
		return true;
	}

	static boolean access$4800() {
		return false;
	}

	/**
	 * Builds the listening_to message for an item. With a title, any non-empty artist, album and
	 * year follow in parentheses joined by ", ", then the URI if the item has a public one;
	 * without a title only the URI is used. Example: title "T", artist "A", no album and year "Y"
	 * give "T (A, Y)". A null item passes an empty string to the format.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlayingText = "";
		if (audioItem != null) {
			nowPlayingText = audioItem.getTitle();
			if (nowPlayingText != null && nowPlayingText.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();

				boolean displayArtist = (artist != null && artist.length() > 0);
				boolean displayAlbum = (album != null && album.length() > 0);
				boolean displayYear = (year != null && year.length() > 0);

				// Parentheses are added only when at least one detail exists, so a bare title gets
				// no empty pair.
				if (displayArtist || displayAlbum || displayYear) {
					nowPlayingText += " (";
					if (displayArtist) {
						nowPlayingText += artist;
						if (displayAlbum) {
							nowPlayingText += ", " + album;
						}
						if (displayYear) {
							nowPlayingText += ", " + year;
						}
					} else if (displayAlbum) {
						nowPlayingText += album;
						if (displayYear) {
							nowPlayingText += ", " + year;
						}
					} else if (displayYear) {
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				}

				if (audioItem.hasPublicUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += audioItem.getUri();
				}
			} else {
				// An untitled item falls back to its URI, or to an empty string when it has none.
				String fileName = audioItem.getUri();
				if (fileName != null && fileName.length() > 0) {
					nowPlayingText = audioItem.getUri();
				} else {
					nowPlayingText = "";
				}
			}
		}
		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Maps a RingtoneManager type to its display name. Any other type throws
	 * IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
	 * TYPE_ALARM.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/* True when telephony state cannot be read or the device has a phone. */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and, for ringtones, that the device has a phone. A long toast
	 * names the first check that fails. Only when all checks pass does it start SetRingtoneService
	 * with the item, the playlist folder and the type; the outcome comes back through the
	 * RINGTONE_SET or ERROR receiver registered in onStart.
	 */
	private void setRingtone(int position, int ringtoneType) {

		String sdCardState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdCardState)) {

			AudioItem audioItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					// Live streams are refused for every one of the three sound types.
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony()
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// Only the ringtone type needs telephony; notification and alarm sounds
						// are still allowed without it.
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM",
								audioItem);
						intent.putExtra(
								"com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(
					R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
					.show();
		}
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
	 * Asks Audio83659_PlaylistManager to load the saved playlist file. staleDataTimeMillis is
	 * passed as the maximum age the saved data may have; callers use 86400000 (one day) or 0. The
	 * manager's broadcasts, among them PLAYLIST_LOADED and PLAYLIST_NOT_LOADED, reach
	 * playlistManagerReceiver.
	 */
	private void startPlaylistLoad(long staleDataTimeMillis) {
		Intent intent = new Intent(
				"com.draralio.king.james.bible.free.Audio83659.PlaylistManager.action.LOAD",
				null, this, Audio83659_PlaylistManager.class);
		intent.putExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				"Audio83659_playlist.json");
		intent.putExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS",
				staleDataTimeMillis);
		startService(intent);
	}

	/**
	 * Shows the current playlist. The first call creates the adapter; later calls only swap its
	 * playlist, so the list keeps a single adapter. It then restores the scroll position stored by
	 * savePosition and, if scrollToCurrentPending is set, may start playback.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
			if (listAdapter == null) {
				listAdapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio83659);
				setListAdapter(listAdapter);
			} else {
				listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			// listIndex and listTop are written by savePosition; when nothing is saved, the list
			// scrolls to row 0 at offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView lv = getListView();
				lv.setSelectionFromTop(index, top);
			}
			// If the service is not bound yet, the flag stays set so that a later call can still
			// act on it.
			if (scrollToCurrentPending) {
				if (playlist != null && audioService != null) {
					boolean askingPlaylistEqualsServicePlaylist = playlist
							.isSamePlaylist(audioService.getPlaylist());
					// Starts track 0 when the service is stopped, or when it is paused on another
					// playlist; a service paused on this same playlist is left paused.
					if (audioService.isStopped()
							|| (audioService.isPaused() && !askingPlaylistEqualsServicePlaylist)) {
						playTrack(0);
					}
					scrollToCurrentPending = false;
				}
			}
		}
	}

	/* Fills the track info fields from the item and, if present, the stream metadata. */
	void setTrackInfo(AudioItem trackInfoItem, StreamMetadata metadata) {
		// Metadata identical to StreamMetadata.empty() is handled the same way as null.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// The stream's song title is placed under the item title after two line separators;
			// for example "Item" and "Song" become "Item", a blank line, then "Song".
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = trackInfoItem.getTitle() + lineSeparator
						+ lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = trackInfoItem.getTitle();
			}
			// Five lines: online or offline (any non-zero status counts as online), current and
			// unique listeners, peak listeners, maximum listeners, and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = trackInfoItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked, so onPrepareDialog hides those sections; the
		// description always comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = trackInfoItem.getDescription();
	}

	/**
	 * Marks the fetch as finished by clearing trackInfoTask and gettingTrackInfoItem, so
	 * onSaveInstanceState no longer records a pending item. It then posts MetadataDisplayTask with
	 * the result through the handler created with the activity, which lets task callbacks call it.
	 */
	void postTrackInfo(final AudioItem trackInfoItem,
			final StreamMetadata result) {
		trackInfoTask = null;
		gettingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new MetadataDisplayTask(this, trackInfoItem, result));
		}
	}

	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/* Hands a loaded playlist to the service, keeping the service's current track where possible. */
	void updateServicePlaylist(Playlist loadedPlaylist) {
		if (audioService != null && loadedPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.sync();
				// When the service playlist is identical to this activity's playlist, no index
				// remapping is done; otherwise a different playlist makes the method return
				// without touching the service.
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
						return;
					}
					// The service's index is trusted only when it points at the service's current
					// item. Otherwise that item is looked up in the loaded playlist, first as the
					// same item and then by URI. Example: the current item with URI u sits at
					// index 4 in the old list; if the loaded list holds u at index 2, the loaded
					// playlist's current index becomes 2.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = loadedPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = loadedPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one out of range keeps the loaded playlist's own current
					// index.
					if (loadedPlaylist.isValidIndex(index)) {
						loadedPlaylist.setCurrentIndex(index);
					}
				}
				// Carries the service's player state over to the new playlist before it is
				// installed.
				loadedPlaylist.setPlayerState(audioService.getPlayerState());
			}
			// Also reached when the service has no playlist; in that case the loaded one is
			// installed without remapping.
			audioService.setPlaylist(loadedPlaylist);
			audioService.preparePlaylist();
		}
	}

	/**
	 * Stops the ticker and then forces the current time to be visible, overriding whatever
	 * visibility the ticker last set. It does nothing until currentTimeView has been looked up.
	 */
	void stopTimeBlinking() {
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks the seek bar up again when needed, because onStop clears the field, then resets the
	 * progress and the current time to zero.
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

	void startTimeBlinking() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	/**
	 * Refreshes both indicator icons from the stored modes.
	 */
	void updateModeIcons() {
		updatePlaylistModeIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * Sends control-bar clicks by view id. Play, pause and stop go to the bound service as intents
	 * and are ignored while it is unbound. Previous and next go to the service only when it holds
	 * this playlist; otherwise they move this playlist's own cursor.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				// Play hands over this playlist first, so the service starts at its current index,
				// or at 0 when there is no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.preparePlaylist();
					Intent intent = new Intent(
					audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra(
							"com.draralio.king.james.bible.free.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(
							"com.draralio.king.james.bible.free.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(
							audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else {
					// Moves only the local cursor; notifyDataSetChanged redraws the rows that
					// depend on the current index.
					if (playlist != null) {
						playlist.previous();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(
							audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Switches between SEQUENTIAL and SHUFFLE; setPlaylistMode stores the choice and
				// shows the message.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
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
	 * Handles context menu choices by group id. The item id is the list row set in
	 * onCreateContextMenu, so headerCount is added to get the playlist index; an id of -1 goes
	 * straight to super. Every listed group reports the choice as handled even when its
	 * preconditions fail and nothing happens; unknown groups go to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean handled = false;
		int position = menuItem.getItemId();
		if (position != -1) {
			position += headerCount;
			switch (menuItem.getGroupId()) {
			case 18:
				// Group 18 resets the item's cached size to 0. If the item is the service's
				// current track, playback is first prepared, auto-resume turned off and the
				// position set to 0, and the list is redrawn even without the cache service;
				// otherwise the list is redrawn only when the cache service is bound.
				boolean handledCacheClear = false;
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setSize(
									playlist.getItemUri(position), 0);
						}
						handledCacheClear = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setSize(
									playlist.getItemUri(position), 0);
							handledCacheClear = true;
						}
					}
					if (handledCacheClear) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			// Group 12 queues a download without autoplay, or sends the same request as a DOWNLOAD
			// intent when the cache service is not bound. Null items, items that cannot be cached
			// and live streams are skipped.
			case 12:
				if (playlist != null) {
					AudioItem qitem = playlist.getItem(position);
					if (qitem != null && qitem.isCacheable()
							&& !qitem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.queueDownload(qitem.getUri(), false, false);
						} else {
							Intent downloadIntent = new Intent(
									"com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							downloadIntent
									.putExtra(
											"com.draralio.king.james.bible.free.extra.FROM_URI",
											qitem.getUri());
							downloadIntent
									.putExtra(
											"com.draralio.king.james.bible.free.extra.AUTOPLAY",
											false);
							startService(downloadIntent);
						}
					}
				}
				handled = true;
				break;
			// Group 11 matches group 12, except that the last queueDownload flag and the AUTOPLAY
			// extra are true.
			case 11:
				if (playlist != null) {
					AudioItem qitem = playlist.getItem(position);
					if (qitem != null && qitem.isCacheable()
							&& !qitem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.queueDownload(qitem.getUri(), false, true);
						} else {
							Intent downloadIntent = new Intent(
									"com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							downloadIntent
									.putExtra(
											"com.draralio.king.james.bible.free.extra.FROM_URI",
											qitem.getUri());
							downloadIntent
									.putExtra(
											"com.draralio.king.james.bible.free.extra.AUTOPLAY",
											true);
							startService(downloadIntent);
						}
					}
				}
				handled = true;
				break;
			// Group 13 cancels only through the bound cache service; it has no intent fallback.
			case 13:
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem citem = playlist.getItem(position);
						if (citem != null) {
							audioCacheService.cancelDownload(citem.getUri());
						}
					}
				}
				handled = true;
				break;
			// Group 19 deletes the cached audio, through the bound service or, when it is not
			// bound, a DELETE intent.
			case 19:
				if (playlist != null) {
					AudioItem ditem = playlist.getItem(position);
					if (ditem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteAudio(ditem.getUri());
						} else {
							Intent deleteIntent = new Intent(
									"com.draralio.king.james.bible.free.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							deleteIntent
									.putExtra(
											"com.draralio.king.james.bible.free.extra.FROM_URI",
											ditem.getUri());
							startService(deleteIntent);
						}
					}
				}
				handled = true;
				break;
			// Groups 14 and 15 both start playback of the chosen track.
			case 14:
				playTrack(position);
				handled = true;
				break;
			case 15:
				playTrack(position);
				handled = true;
				break;
			// Pause (16) and stop (17) act only when the row is the current track of the playlist
			// the service holds; auto-resume is turned off before the intent is sent.
			case 16:
				if (audioService != null && playlist != null) {
					boolean askingPlaylistEqualsServicePlaylist = playlist
							.isSamePlaylist(audioService.getPlaylist());
					if (askingPlaylistEqualsServicePlaylist
							&& playlist.isCurrentIndex(position)) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean askingPlaylistEqualsServicePlaylist = playlist
							.isSamePlaylist(audioService.getPlaylist());
					if (askingPlaylistEqualsServicePlaylist
							&& playlist.isCurrentIndex(position)) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			// Groups 1 to 3 set the track as ringtone, notification sound or alarm sound, each
			// gated by its enabled flag.
			case 1:
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			// Share sends the item's listening_to text as plain text, and falls back to the app
			// title when that text is empty.
			case 4:
				if (shareEnabled) {
					String shareText = null;
					Intent intent = null;
					if (playlist != null) {
						AudioItem siteItem = playlist.getItem(position);
						if (siteItem != null) {
							shareText = buildNowPlayingText(siteItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to,
										ActivityHelper.getAppTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;
			// The item is stored before showDialog(3) because onPrepareDialog for that dialog
			// reads gettingTrackInfoItem to start the fetch.
			case 6:
				if (playlist != null) {
					AudioItem infoItem = playlist.getItem(position);
					if (infoItem != null) {
						infoItem.getType().isLiveStream();
						gettingTrackInfoItem = infoItem;
						showDialog(3);
					}
				}
				handled = true;
				break;
			default:
				return super.onContextItemSelected(menuItem);
			}
		} else {
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
	}
	/**
	 * progressTicker drives the current-time blinking; updateSeekBar posts progressUpdateTask to
	 * the seek bar with a 1000 ms delay while playing.
	 */
	ProgressTicker progressTicker;
	Runnable progressUpdateTask;

	/**
	 * Builds the controls, wires the listeners, styles the action bar and restores state, then
	 * either starts an asynchronous playlist load or builds the playlist at once. Binding to the
	 * services waits until onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub; if inflation returns nothing, the stub is
		// hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// An inflated id of View.NO_ID keeps the id from the music_controls layout rather than
			// replacing it.
			stub.setInflatedId(View.NO_ID);
			View controlsView = stub.inflate();
			if (controlsView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controlsView
						.findViewById(R.id.track_title);
				if (titleView != null) {
					// An unparsable colour throws IllegalArgumentException, which is caught and
					// leaves the default text colour.
					try {
						int trackTitleColor = Color
								.parseColor("#bebebe");
						titleView.setTextColor(trackTitleColor);
					} catch (IllegalArgumentException exception) {
					}
				}
			}
		}

		// Each control is null-checked so that a layout lacking it still works; onClick handles
		// the clicks of all of them.
		playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleBoxView = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBoxView != null) {
			shuffleBoxView.setOnClickListener(this);
		}
		View repeatBoxView = findViewById(R.id.indicator_repeat_box);
		if (repeatBoxView != null) {
			repeatBoxView.setOnClickListener(this);
		}

		// Kept across calls, so the theme is resolved only once per instance.
		if (themeId == -1) {
			themeId = ActivityHelper.getThemeIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean shouldUseHomeAsUp = homeAsUpPolicy.shouldUseHomeAsUp(this,
					"classic");
			ActivityHelper.applyActionBarStyle(actionBar, false,
					shouldUseHomeAsUp);
			ActivityHelper.setupActionBar(this, actionBar, themeId);
		}
		ListView listView = getListView();

		registerForContextMenu(listView);

		View frostingBackground = findViewById(R.id.background_frosting);
		if (frostingBackground != null) {
			// ARGB value: alpha 0x7f (127 of 255) gives a roughly half-transparent dark grey.
			frostingBackground.setBackgroundColor(0x7f333333);
		}

		boolean showTrackInfo = false;

		/*
		 * Restore instance state. Note that the list position is saved and
		 * restored differently.
		 */
		if (savedInstanceState != null) {
			// Restores the dialog flags, the track info texts, the status text and the refresh
			// flags saved by onSaveInstanceState.
			showingTrackInfo = savedInstanceState.getBoolean(
					"ShowingTrackInfo", false);
			lastBad7Html = savedInstanceState
					.getString("LastBad7Html");
			gettingTrackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			// A restored pending item counts like a visible dialog when the playlist's maximum age
			// is chosen below.
			if (gettingTrackInfoItem != null) {
				showTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState
					.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState
					.getString("StatusText");
			if (statusText != null) {
				/* OK to update a text view - it might not be created */
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		scrollToCurrentPending = false;
		// While the manager is already loading or expanding, no new request is made; only the
		// refresh flags and the progress display are restored.
		boolean playlistManagerLoading = Audio83659_PlaylistManager
				.isLoadingOrExpanding(this);
		if (!playlistManagerLoading) {
			// Decided from the track types and track files arrays.
			playlistIsExpandable = Playlist.isExpandable(this,
					R.array.Audio83659_track_types,
					R.array.Audio83659_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				/* Maximum age of the saved playlist: one day, or none while track info is shown */
				startPlaylistLoad((!showingTrackInfo && !showTrackInfo) ? 86400000L
				: 0L);
			} else {
				// A playlist that cannot be expanded is built synchronously from the resource
				// arrays with the stored shuffle and repeat modes, and shown at once.
				PlaylistExpander playlistExpander = new PlaylistExpander(this);
				Playlist expandedPlaylist = playlistExpander
						.setFolder("Audio83659/playlist_513012_530702_83659")
						.setTracks(
								this,
								R.array.Audio83659_track_files,
								R.array.Audio83659_track_titles,
								R.array.Audio83659_track_descriptions,
								R.array.Audio83659_track_types).setSource(
								PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setActivityClassName(getClass().getName()).build();
				playlist = expandedPlaylist;
				updateList(listView);
			}
		} else {
			// On a fresh start the flags are computed here; after recreation the saved values are
			// kept.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this,
						R.array.Audio83659_track_types,
						R.array.Audio83659_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Audio83659_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.showBanner(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		LifecycleHelper.onActivityCreated(this);
		// The display rotation is recorded once, at creation.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Builds the per-track menu. Item ids carry the list row rather than the playlist index, and
	 * group ids select the action in onContextItemSelected. Nothing is added for rows outside the
	 * playlist.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + headerCount;
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem contextMenuItem = playlist
						.getItem(position);
				// The info entry is added only for an existing item; without one the header uses a
				// generic title.
				if (contextMenuItem != null) {
					menu.setHeaderTitle(contextMenuItem.getTitle());
					menu.add(6,
							info.position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry is offered only on devices with telephony, the same test
				// setRingtone applies.
				if (ringtoneEnabled && hasTelephony()) {
					menu.add(1, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(2, info.position, 0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4, info.position, 0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Creates each managed dialog once per id: the about dialog, the indeterminate progress shown
	 * while track info loads (3), and the info dialog (2). The info dialog's view is kept in
	 * trackInfoView, which onPrepareDialog fills and onSaveInstanceState reads.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		boolean handled = true;
		Dialog dialog = null;

		switch (id) {
		case ActivityHelper.DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case 3:
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new TrackInfoDialogCancelListener(this));
			dialog = pd;
			break;
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder infoDialogBuilder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title).setView(
							trackInfoView).setPositiveButton(
							android.R.string.ok,
							new PlaybackDialogClickListener(this));
			infoDialogBuilder
					.setOnCancelListener(new PlaybackDialogCancelListener(this));

			dialog = infoDialogBuilder.create();
			break;

		default:
			handled = false;
		}

		if (!handled) {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Inflates the audio menu and then the default menu. The share provider gets its intent at
	 * this point, so it describes the track as of menu creation. refreshItem is kept only when a
	 * refresh action is needed, and a progress request that arrived earlier is applied now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu men) {
		boolean handled = false;
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, men);
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = men
					.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider
							.setShareHistoryFileName("share_history.xml");
					shareActionProvider
							.setShareIntent(createShareIntent());
				}
			}
		} else {
			men.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, men);
		if (needRefreshAction) {
			refreshItem = men.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			men.removeItem(R.id.refresh);
		}
		handled = super.onCreateOptionsMenu(men);
		return handled;
	}

	/**
	 * Cancels an unfinished info fetch, allowing interruption, and drops the references to the
	 * service and to the frosting view and its drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * Converts the row to a playlist index; a negative result is ignored.
	 */
	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		int trackPosition = position + headerCount;
		if (trackPosition >= 0) {
			playTrack(trackPosition);
		}
		super.onListItemClick(lv, v, position, id);
	}

	/**
	 * The shuffle choices leave handled false, so after changing the mode the item still passes to
	 * ActivityHelper.handleOptionsItem and super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		switch (id) {
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// Selects the service's current row only when the service holds this playlist and has a
		// current track; in every other case a toast says there is no current track.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
				if (service != null
						&& playlist.isSamePlaylist(service.getPlaylist())
						&& service.hasCurrentTrack()) {
					getListView().setSelection(
							service.getPlaylist().getCurrentIndex() - headerCount);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.repeat_mode_off:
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
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(
						audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		// Saves the scroll position first so that updateList can restore it.
		case R.id.refresh:
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		default:
			break;
		}

		if (!handled) {
			handled = ActivityHelper.handleOptionsItem(this, item)
					|| super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Stores the list position and the current track each time the screen is left.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onActivityPaused(this);
		super.onPause();
		savePosition();
		configChanging = false;
	}

	/**
	 * Runs each time a managed dialog is shown. For id 2 it fills the info view; for id 3 it
	 * starts the fetch for gettingTrackInfoItem, or posts an error task when there is no item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// The title falls back to track_has_no_title. Every other section (artist, album,
			// year, metadata block, description) shows its heading, divider and text only when its
			// text is non-empty, and is GONE otherwise.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View headingView = trackInfoView
						.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView
						.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so that it runs after the new description text has been set.
							scrollView
									.post(new ScrollToPositionTask2(this,
											scrollView));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem infoItem = gettingTrackInfoItem;
			if (infoItem != null) {
				if (infoItem.getType().isLiveStream()) {
					// A URI equal to lastBad7Html skips the network fetch and posts empty metadata
					// at once, so the fetch still completes through postTrackInfo.
					if (isDifferentFromLastBad7Html(infoItem.getUri())) {
						gettingTrackInfoItem = infoItem;
						TrackLoadListener2B trackInfoStreamListener = new TrackLoadListener2B(
								this, infoItem);
						MetadataFetchTask streamInfoTask = new MetadataFetchTask(
								trackInfoStreamListener);
						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(infoItem.getUri());
					} else {
						postTrackInfo(infoItem, StreamMetadata.empty());
					}
				} else {
					gettingTrackInfoItem = infoItem;
					TrackInfoLoadedListener trackInfoLoadedListener = new TrackInfoLoadedListener(
							this, infoItem);
					// Asset tracks are opened from the app assets under the playlist folder; for
					// example, folder F and URI x.mp3 give F/x.mp3. With no playlist the built-in
					// folder is used, and an empty folder leaves the bare name.
					if (infoItem.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(
								trackInfoLoadedListener);
						trackInfoTask = assetInfoTask;
						try {
							String assetName = infoItem.getUri();
							String assetFolder = playlist != null ? playlist.getFolder()
									: "Audio83659/playlist_513012_530702_83659";
							if (assetFolder != null
									&& !"".equals(assetFolder)) {
								assetName = assetFolder + "/" + assetName;
							}
							AssetFileDescriptor assetFd = this.getAssets()
									.openFd(assetName);
							assetInfoTask.execute(assetFd);
						} catch (IOException e) {
							// A missing asset ends the fetch here: the state is cleared as
							// postTrackInfo would clear it, and a fallback task is posted instead
							// of a result.
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							if (handler != null) {
								handler
										.post(new TrackInfoFallbackTask(
												this, infoItem));
							}
						}
					} else {
						StreamInfoTask streamInfoTask = new StreamInfoTask(
								trackInfoLoadedListener);
						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(infoItem.getUri());
					}
				}
			} else {
				// With no pending item, the task reporting that info is unavailable is posted.
				if (handler != null) {
					handler.post(new UnableToGetTrackInfoTask(
							this));
				}
			}
		}
	}

	/**
	 * Each time the menu opens, checks the submenu entry matching the stored shuffle and repeat
	 * modes; an unexpected repeat mode checks Off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
			if (shuffleSubMenu != null) {
				PlaylistMode mode = getPlaylistMode();
				MenuItem shuffleModeMenuItem = shuffleSubMenu
						.findItem(mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (shuffleModeMenuItem != null) {
					shuffleModeMenuItem.setChecked(true);
				}
			}
		}
		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
			if (repeatSubMenu != null) {
				RepeatMode mode = getRepeatMode();
				int repeatMenuItemId = -1;
				switch (mode) {
				case OFF:
					repeatMenuItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatMenuItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatMenuItemId = R.id.repeat_mode_all;
					break;
				default:
					repeatMenuItemId = R.id.repeat_mode_off;
					break;
				}
				MenuItem repeatModeMenuItem = repeatSubMenu
						.findItem(repeatMenuItemId);
				if (repeatModeMenuItem != null) {
					repeatModeMenuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For manager-backed playlists, returning from stopped either re-expands (status EXPANDED) or
	 * reloads the saved file (status SAVED) with a maximum age of 86,400,000 ms, which is 24 × 60
	 * × 60 × 1000, one day. Any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
			LifecycleHelper.detachAll();
			PlaylistStatus status = Audio83659_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		/* The list state is applied to the list view in onResume(). */
		listState = savedInstanceState
				.getParcelable("listState");
	}

	/**
	 * Applies the list state from onRestoreInstanceState once, then clears it so that later
	 * resumes keep the current scroll.
	 */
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
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves what onCreate and onRestoreInstanceState read back: the list state, the pending info
	 * item, the dialog texts, the refresh flags and the status text. The dialog scroll offset is
	 * read from the live view only while the dialog is showing; otherwise it is not written.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		ListView listView = getListView();
		listState = listView.onSaveInstanceState();
		savedInstanceState.putParcelable(
				"listState", listState);
		/* Save song info (if dialog up) */
		if (gettingTrackInfoItem != null) {
			savedInstanceState.putParcelable(
					"GettingTrackInfo",
					gettingTrackInfoItem);
		}
		savedInstanceState.putString(
				"LastBad7Html", lastBad7Html);
		savedInstanceState.putBoolean(
				"ShowingTrackInfo",
				showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollViewParent = trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollViewParent != null) {
				trackInfoScrollY = scrollViewParent.getScrollY();
				savedInstanceState.putInt(
						"TrackInfoScrollY",
						trackInfoScrollY);
			}
		}
		savedInstanceState.putString(
				"TrackInfoTitle",
				trackInfoTitle);
		savedInstanceState.putString(
				"TrackInfoAlbum",
				trackInfoAlbum);
		savedInstanceState.putString(
				"TrackInfoArtist",
				trackInfoArtist);
		savedInstanceState
				.putString(
						"TrackInfoYear",
						trackInfoYear);
		savedInstanceState.putString(
				"TrackInfoShoutcast",
				trackInfoShoutcast);
		savedInstanceState.putString(
				"TrackInfoDescription",
				trackInfoDescription);
		savedInstanceState.putBoolean(
				"StartProgressWhenActionReady",
				startProgressWhenReady);
		savedInstanceState.putBoolean(
				"NeedRefreshAction",
				needRefreshAction);
		savedInstanceState.putBoolean(
				"PlaylistIsExpandable",
				playlistIsExpandable);
		savedInstanceState.putString(
				"StatusText", statusText);
	}

	/**
	 * Binds to the audio service unless a bind is pending or established, and registers the
	 * receivers for service, ringtone, playlist manager and cache broadcasts, each only when not
	 * already registered. It then binds the cache service and refreshes the seek bar; onStop
	 * undoes each step.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onActivityStarted(this);
		ActivityHelper.applyTheme(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getStreamType(this);
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			// The START action with PLAYER_TYPE 0 serves here as the bind intent.
			Intent intent = new Intent(
					"com.draralio.king.james.bible.free.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra(
					"com.draralio.king.james.bible.free.extra.PLAYER_TYPE",
					0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
			filter.addAction(
					"com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction(
					"com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
			filter.addAction(
					"com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
			filter.addAction(
					"com.draralio.king.james.bible.free.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio83659$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
			filter.addAction(
					"com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio83659$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.draralio.king.james.bible.free.Audio83659.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.draralio.king.james.bible.free.Audio83659.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
					"com.draralio.king.james.bible.free.Audio83659.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.draralio.king.james.bible.free.Audio83659.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
					"com.draralio.king.james.bible.free.Audio83659.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio83659$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// serviceFlag is cleared in onStop after the cache service is unbound.
		if (!serviceFlag) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver gets its activity through a field rather than through a constructor
			// argument.
			audioCacheServiceReceiver = new Audio83659$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		updateSeekBar();
	}

	/**
	 * Saves the playlist unless the manager is already saving or expanding it, and cancels the
	 * cache refresh. It then unbinds the services that are bound, unregisters every registered
	 * receiver and drops cached view references, so the next start looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistIsExpandable && !Audio83659_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistState();
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		if (serviceConnected) {
			unbindService(playerConnection);
			serviceConnected = false;
			// Clearing bindRequested lets the next onStart bind again.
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
		if (serviceFlag) {
			unbindService(cacheConnection);
			serviceFlag = false;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onActivityStopped(this);
	}

	/**
	 * Brings the seek bar, the times and the play/pause buttons in line with the service, and
	 * disables the bar unless the service holds this playlist. With a current track, the bar takes
	 * the duration as its maximum and the position as its progress (-1 shows 0:00); while playing,
	 * progressUpdateTask is posted after 1000 ms. Without a current track the progress is 0.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingThisPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);
					// The title is fetched from the service only when the view is not cached;
					// onStop and playTrack force this by clearing the view.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormat
										.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormat
										.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdateTask, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener replaces any earlier one on each call.
				SeekBar.OnSeekBarChangeListener listener = new Audio83659SeekBarListener(this);
				seekBar.setOnSeekBarChangeListener(listener);
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * The view is looked up once and cached; a layout without it makes this setter, like
	 * setTotalTime, do nothing.
	 */
	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Also records the text in statusText, which is saved and shown again after recreation.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Exactly one of play and pause is visible, and pause only when the service is playing and
	 * holds this playlist. Example: while the service plays another playlist, play stays visible
	 * here.
	 */
	void updatePlayPauseButtons(boolean serviceIsPlaying) {
		boolean isPlayingThisPlaylistBoolean = serviceIsPlaying
				&& isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingThisPlaylistBoolean) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingThisPlaylistBoolean) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reads REPEAT_MODE from the shared AudioActivity preferences, with OFF as the default. The
	 * fallback to the playlist, then the service, then OFF is reached only when the preferences
	 * object is null.
	 */
	final RepeatMode getRepeatMode() {
		SharedPreferences settings = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		RepeatMode repeatMode = null;
		if (settings != null) {
			String repeatModeString = settings.getString(
					"REPEAT_MODE",
					RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatModeString);
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Applies the mode to the service and the local playlist, updates the icon, and commits the
	 * mode to preferences synchronously so getRepeatMode sees it at once. It shows the message
	 * only when one is given; menu selections pass null and show none.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String statusMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);
		SharedPreferences settings = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor settingsEditor = settings.edit();
			if (settingsEditor != null) {
				settingsEditor.putString(
						"REPEAT_MODE",
						repeatMode.name());
				settingsEditor.commit();
			}
		}
		if (statusMessage != null && statusMessage.length() > 0) {
			showStatus(statusMessage);
		}
	}

	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView repeatIndicatorView = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicatorView != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicatorView
						.setImageDrawable(getResources()
								.getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicatorView
						.setImageDrawable(getResources()
								.getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicatorView
						.setImageDrawable(getResources()
								.getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicatorView
						.setImageDrawable(getResources()
								.getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		SharedPreferences settings = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		PlaylistMode playlistMode = null;
		if (settings != null) {
			String shuffleModeString = settings.getString(
					"PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name());
			playlistMode = PlaylistMode.
					valueOf(shuffleModeString);
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Sets the mode on both playlists and reshuffles when switching to SHUFFLE. The service
	 * playlist is reshuffled only when there is no local playlist or when its tracks differ from
	 * the local playlist's tracks.
	 */
	private void setPlaylistMode(PlaylistMode shuffle, String statusMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(shuffle);
			if (shuffle == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(shuffle);
			if (shuffle == PlaylistMode.SHUFFLE
					&& (playlist != null ? !servicePlaylist.hasSameTracks(playlist)
							: true)) {
				servicePlaylist.shuffle();
			}
		}
		updatePlaylistModeIcon(shuffle);

		SharedPreferences settings = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor settingsEditor = settings.edit();
			if (settingsEditor != null) {
				settingsEditor.putString(
						"PLAYLIST_MODE",
						shuffle.name());
				settingsEditor.commit();
			}
		}
		if (statusMessage != null && statusMessage.length() > 0) {
			showStatus(statusMessage);
		}
	}

	private void updatePlaylistModeIcon(PlaylistMode shuffleMode) {
		ImageView shuffleIndicatorView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicatorView != null) {
			switch (shuffleMode) {
			case SEQUENTIAL:
				shuffleIndicatorView
						.setImageDrawable(getResources()
								.getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicatorView
						.setImageDrawable(getResources()
								.getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicatorView
						.setImageDrawable(getResources()
								.getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * A single toast is reused, so a new message replaces the text in place instead of creating
	 * another toast.
	 */
	private void showStatus(String statusText) {
		if (statusText != null && statusText.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(statusText);
				statusToast.show();
			}
		}
	}

	/**
	 * True only when the service is bound and holds the same playlist as this screen, whether or
	 * not it is playing.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Makes position current locally. When the adapter has an item there and the service is bound,
	 * it hands the playlist to the service and starts the play action with that index; the adapter
	 * must already have been set by updateList. If the connection is not up yet, the play intent
	 * is also used to bind; otherwise the seek bar is refreshed at once.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.preparePlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(
			audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra(
					"com.draralio.king.james.bible.free.extra.TRACK_INDEX",
					position);
			startService(intent);
			trackTitleView = null;
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Stores the first visible row and its top offset in pixels, plus the player state and the
	 * current track; for example, row 12 scrolled 30 px up is saved as 12 and -30. updateList uses
	 * the first two values to restore the scroll.
	 */
	private void savePosition() {
		ListView listView = getListView();
		int index = listView.getFirstVisiblePosition();
		View topView = listView.getChildAt(0);
		int top = (topView == null) ? 0 : topView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState",
							playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Shows the spinner in the refresh item if the item exists; otherwise records the request for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also drops any pending request, so a later menu creation shows no spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * The intent carries only the file name; the playlist itself is handed over through
	 * Audio83659_PlaylistManager.setCurrentPlaylist before the SAVE action starts.
	 */
	final void savePlaylistState() {
		Intent intent = new Intent(
				"com.draralio.king.james.bible.free.Audio83659.PlaylistManager.action.SAVE", null,
				this, Audio83659_PlaylistManager.class);
		intent.putExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				"Audio83659_playlist.json");
		Audio83659_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * False for a null URI; otherwise true unless the URI equals lastBad7Html.
	 */
	boolean isDifferentFromLastBad7Html(String infoUri) {
		return infoUri != null && !infoUri.equals(lastBad7Html);
	}

	/**
	 * Builds a playlist without tracks from the folder and the stored modes, publishes it through
	 * the manager, and starts EXPAND with the resource ids of the track arrays and
	 * SAVE_AFTER_EXPANDING set, then shows refresh progress. If that playlist cannot be built, a
	 * toast is shown and the list is redrawn from the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.draralio.king.james.bible.free.Audio83659.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio83659_PlaylistManager.class);
		Playlist playlist = (new PlaylistExpander(
				this))
				.setFolder("Audio83659/playlist_513012_530702_83659")
				.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName()).build();
		if (playlist == null) {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateList(getListView());
		} else {
			Audio83659_PlaylistManager.setCurrentPlaylist(playlist);
			intent
					.putExtra(
							"com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID",
							R.array.Audio83659_track_files);
			intent
					.putExtra(
							"com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID",
							R.array.Audio83659_track_titles);
			intent
					.putExtra(
							"com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Audio83659_track_descriptions);
			intent
					.putExtra(
							"com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Audio83659_track_types);
			intent.putExtra(
					"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
					"Audio83659_playlist.json");
			intent.putExtra(
					"com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		}
	}

	/**
	 * Prefers the service's current track: its now-playing text unless that equals no_track, plus
	 * the item's public URI. When the service has no current track, it describes this playlist's
	 * current item instead. An empty result becomes listening_to with the app title.
	 */
	private Intent createShareIntent() {
		Intent intent = null;
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null
					&& title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, title);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.hasPublicUri()) {
					if (shareText.length() > 0) {
						shareText += " ";
					}
					shareText += audioItem.getUri();
				}
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				shareText = buildNowPlayingText(playlist
						.getCurrentItem());
			}
		}
		/*
		 * Fall back to a generic text when there is nothing to describe.
		 */
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to,
					ActivityHelper.getAppTitle(this, themeId));
		}
		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}
}
