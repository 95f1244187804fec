/*
 * Shows a track list with music controls and drives two bound services: one plays audio and one
 * caches downloaded tracks. A playlist manager service loads, expands and saves the playlist, and
 * reports back by broadcast. onCreate builds the UI and either builds the playlist from resource
 * arrays or asks the manager to load the saved JSON copy. onStart binds both services and
 * registers four broadcast receivers, and onStop undoes all of it. Clicks and menu choices become
 * intents sent with startService. Shuffle and repeat modes live in shared preferences and are
 * copied to both the activity's playlist and the service's playlist.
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

public class Audio83675 extends SherlockListActivity implements View.OnClickListener {

	private static boolean firstLaunch = true;

	/**
	 * The activity's own playlist. isSamePlaylist against the service's playlist decides whether
	 * the controls act on the service or only move this playlist's cursor.
	 */
	Playlist playlist;
	/**
	 * Compared by hasNewHtml before a live-stream metadata fetch, and kept across recreation under
	 * the key "LastBad7Html".
	 */
	volatile String lastHtml;
	/**
	 * True when the resource-array playlist can be expanded by the manager. It makes onCreate load
	 * the saved copy, onStop save it, and onRestart reload or re-expand it.
	 */
	private boolean playlistExpandable;
	/**
	 * Added to adapter positions to get playlist indices, and subtracted again when scrolling to a
	 * playlist index.
	 */
	private int listOffset;
	/**
	 * Track whose info is being fetched for the info dialog, or null when no fetch is pending. It
	 * is saved as "GettingTrackInfo", and its presence at recreation makes onCreate load the
	 * playlist with a max age of 0.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Last text given to setTrackTitle, saved and restored so the title survives recreation.
	 */
	String statusText;

	/**
	 * List scroll state saved in onSaveInstanceState and onRestoreInstanceState, applied once in
	 * onResume and then cleared.
	 */
	private Parcelable listState;
	/**
	 * True while the track info dialog is shown. onPrepareDialog fills the dialog only when this
	 * is set.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog, captured only while the dialog is showing and re-applied
	 * by a posted task after layout.
	 */
	int trackInfoScrollY;

	/**
	 * Receivers are created and registered in onStart, then unregistered and nulled in onStop. The
	 * null checks keep a second onStart from registering them twice.
	 */
	private Audio83675$AudioServiceReceiver audioServiceReceiver;
	private Audio83675$SetRingtoneReceiver setRingtoneReceiver;
	private Audio83675$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * The refresh action item exists only after onCreateOptionsMenu runs with needRefreshAction
	 * set. Until then the spinner request is deferred through progressWhenReady.
	 */
	private MenuItem refreshMenuItem;
	
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;

	/**
	 * View references are looked up lazily. onStop nulls seekBar and trackTitleView so they are
	 * found again after a restart.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Running track info task, cancelled in onDestroy.
	 */
	TrackInfoTask pendingInfoTask;
	private CacheStateTask pendingTask;

	static String formatTime(int msec) {
		return TimeFormat.format(msec);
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
	 * Builds the share text for one track. Title comes first, then the non-empty artist, album and
	 * year in parentheses separated by commas, then the URI if it is public. A title "Psalm 23"
	 * with artist "A", no album and year "1611" gives "Psalm 23 (A, 1611)". With no title, only
	 * the URI is used and no details are added. The result is always passed through the
	 * listening_to format string, even for a null item.
	 */
	private String buildTrackLabel(AudioItem item) {
		String label = "";
		if (item != null) {
			label = item.getTitle();
			if (label == null || label.length() == 0) {
				String fallback = item.getUri();
				if (fallback != null && fallback.length() > 0) {
					label = item.getUri();
				} else {
					label = "";
				}
			} else {
				String artist = item.getArtist();
				String composer = item.getAlbum();
				String copyright = item.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveComposer = composer != null && composer.length() > 0;
				boolean haveCopyright = copyright != null && copyright.length() > 0;
				if (haveArtist || haveComposer || haveCopyright) {
					label += " (";
					if (haveArtist) {
						label += artist;
						if (haveComposer) {
							label += ", " + composer;
						}
						if (haveCopyright) {
							label += ", " + copyright;
						}
					} else if (haveComposer) {
						label += composer;
						if (haveCopyright) {
							label += ", " + copyright;
						}
					} else if (haveCopyright) {
						label += copyright;
					}
					label += ")";
				}
				if (item.hasPublicUri()) {
					if (label.length() > 0) {
						label += " ";
					}
					label += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, label);
	}

	/**
	 * Shared by all instances; consulted once per onCreate to decide the home-as-up setting.
	 */
	private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();
	/**
	 * -1 means the theme index has not been resolved yet; onCreate fills it in.
	 */
	int themeId = -1;

	/**
	 * Re-read from the podcast preferences on every onStart.
	 */
	private StreamType streamType = StreamType.STREAM;

	/**
	 * Each check ends in its own toast rather than starting the service. The checks run in this
	 * order: external storage mounted, playlist present, index valid, track not a live stream,
	 * device able to take a phone ringtone. Only when all pass is SetRingtoneService started with
	 * the item, the playlist folder and the ringtone type. Its outcome comes back as a
	 * RINGTONE_SET or ERROR broadcast to setRingtoneReceiver.
	 */
	private void setAsRingtone(int index, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
						
					} else {
						boolean phoneCapable = isPhoneCapable();
						// A device without telephony can still use a track as a notification or
						// alarm sound; only TYPE_RINGTONE is refused.
						if (phoneCapable || (!phoneCapable &&  type != RingtoneManager.TYPE_RINGTONE)) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Whether the cache service is bound. onStop unbinds only when set, and onStart binds only
	 * when clear.
	 */
	boolean serviceBoundFlag;
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean serviceConnected = false;
	/**
	 * Set as soon as bindService is called so a second onStart or playTrackAt does not bind again
	 * while the first connection is pending. Cleared with serviceConnected in onStop.
	 */
	private boolean bindRequested = false;
	/**
	 * Both connections are created once per activity instance, so the same object is passed to
	 * bindService and unbindService.
	 */
	private ServiceConnection audioServiceConnection = new PlayerServiceBinding(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceBinding(this);
	private Audio83675$AudioCacheServiceReceiver audioCacheServiceReceiver;
	boolean trackingFlag = false;
	/**
	 * Created with the activity, so runnables posted here run on the thread that built it.
	 */
	private final Handler handler = new Handler();
	/**
	 * One reused Toast, so quick successive messages replace each other instead of queueing.
	 */
	private Toast toast = null;
	/**
	 * Drives the blinking of the current-time view while playback is busy, started and stopped by
	 * startTimeBlink and stopTimeBlink.
	 */
	ProgressTicker busyIndicator = new ProgressTicker(new BlinkVisibilityRunnable(this));
	boolean needsInitialSeek;
	/**
	 * Remembers a spinner request made before the refresh menu item existed. onCreateOptionsMenu
	 * replays it, and it is kept across recreation.
	 */
	private boolean progressWhenReady;
	/**
	 * Whether the refresh action stays in the options menu; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Posted on the seek bar with a 1000 ms delay by updatePlaybackUi while the service is
	 * playing.
	 */
	Runnable positionUpdater = new ProgressTickRunnable(this);
	private int displayRotation = -1;
	PlaylistLoader pendingLoader;
	/**
	 * Set when the activity hands over non-configuration state and cleared again in onPause.
	 */
	private boolean retainingConfig;

	/**
	 * Asks the playlist manager to load "Audio83675_playlist.json", passing maxAge as the
	 * MAX_AGE_MILLISECS extra. The result arrives later as a PLAYLIST_LOADED, PLAYLIST_NOT_LOADED
	 * or ERROR broadcast, not as a return value.
	 */
	private void loadPlaylistWithMaxAge(long maxAge) {
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83675.PlaylistManager.action.LOAD", null,
				this, Audio83675_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				"Audio83675_playlist.json");
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * The adapter is created only on the first call; later calls swap the playlist into the
	 * existing adapter. The scroll position written by saveListPosition is restored each time,
	 * defaulting to position 0 with offset 0.
	 */
	void setupList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio83675));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int pos = prefs.getInt("listIndex", 0);
				int offset = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(pos, offset);
			}
			// Auto-play of track 0 happens at most once: only when requested, when both the
			// playlist and the service exist, and when the service is stopped or is paused on a
			// different playlist. The flag is cleared whether or not playback started.
			if (needsInitialSeek && playlist != null && audioService != null) {
				boolean sameStation = playlist.isSamePlaylist(audioService
						.getPlaylist());
				if (audioService.isStopped() ||
						(audioService.isPaused() && ! sameStation)) {
					playTrackAt(0);
				}
				needsInitialSeek = false;
			}
		}
	}

	/**
	 * Updates content of track info dialog after getting metadata.
	 */
	void fillTrackInfo(AudioItem track, StreamMetadata metadata) {
		// Metadata is treated as absent when it is null or is the shared empty instance (compared
		// by identity). In that case only the track's own title and description are shown and the
		// other sections are blanked.
		if (metadata == null || metadata == StreamMetadata.empty()) {
			trackInfoTitle = track.getTitle();
			trackInfoArtist = "";
			trackInfoAlbum = "";
			trackInfoShoutcast = "";
			trackInfoYear = "";
			trackInfoDescription = track.getDescription();
		} else {
			// The platform line separator is used so the lines in the dialog's text views break
			// correctly.
			String eol = System.getProperty("line.separator");

			/* 1. SHOW THE TITLE OF THE TRACK THAT IS CURRENTLY BEING PLAYED */
			if (metadata.getSongTitle().length() > 0) {
				// A stream title "X" playing song "Y" becomes "X", two line breaks, then "Y".
				trackInfoTitle = track.getTitle() + eol + eol + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = track.getTitle();
			}

			/* 3. SHOW ONLINE / OFFLINE */
			trackInfoShoutcast = (metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)) + eol 
					+ getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + eol
					+ getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + eol
					+ getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + eol
					+ getString(R.string.metadata_bitrate, metadata.getBitrate());

			// Stream metadata carries no artist, album or year, so those sections are blanked and
			// onPrepareDialog hides them.
			trackInfoArtist = "";
			trackInfoAlbum = "";
			trackInfoYear = "";

			/* SHOW THE STREAM DESCRIPTION */
			trackInfoDescription = track.getDescription();
		}
	}

	/**
	 * Clears the pending fetch state before posting, so a later prepare of dialog 3 starts a fresh
	 * fetch. The result is handed to a runnable on the main-thread handler rather than applied
	 * here.
	 */
	void postTrackInfo(AudioItem track, StreamMetadata metadata) {
		pendingInfoTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new PlayItemDelayedRunnable(this, track, metadata));
		}
	}

	/**
	 * Any mode other than SHUFFLE, including unknown ones, shows the off icon.
	 */
	private void updateShuffleIndicator(PlaylistMode shuffleMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (shuffleMode) {
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * The mode is applied to the activity's playlist and to the service's playlist, if it has one.
	 * It is then stored as "PLAYLIST_MODE", where getShuffleMode reads it back, so the stored
	 * preference is what later code sees.
	 */
	private void setShuffleMode(PlaylistMode shuffleMode,
								String toastString) {
		if (playlist != null) {
			playlist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				// A service playlist with the same tracks as the activity's playlist, which was
				// just shuffled, is not shuffled a second time. Without an activity playlist it is
				// always shuffled.
				boolean mustShuffle = playlist != null ? ! servicePlaylist.hasSameTracks(playlist) : true;
				if (mustShuffle) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		SharedPreferences prefs = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE",
						shuffleMode.name());
				// commit writes synchronously, so a getShuffleMode call right after this sees the
				// new value.
				editor.commit();
			}
		}
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * The service and the activity's playlist both get the mode. It is stored as "REPEAT_MODE" for
	 * getRepeatMode, and the toast is shown only for a non-empty message.
	 */
	private void setRepeatMode(RepeatMode repeatMode,
							   String toastString) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE",
						repeatMode.name());
				editor.commit();
			}
		}
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	/**
	 * Pause is shown only when playback is reported and the service holds this activity's
	 * playlist. While the service plays some other playlist, this screen still offers play.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean playingPlaylist = playing && isServicePlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * path the service gives for that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null URL gives false. Otherwise the result is true only when the URL differs from the one
	 * stored in lastHtml.
	 */
	boolean hasNewHtml(String url) {
		return url != null && !url.equals(lastHtml);
	}

	/**
	 * Needs a list adapter, since the item is read from it at the same index as the playlist. The
	 * playlist is handed to the service, auto-resume is turned off, and the play action is sent
	 * with TRACK_INDEX.
	 */
	void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem current = (AudioItem) getListAdapter().getItem(index);
		if (current != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.preparePlaylist();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
				startService(intent);
				// Clearing the cached title view makes updatePlaybackUi pull the now-playing text
				// from the service again, because it only sets the title when this view is null.
				trackTitleView = null;
				// Without a connection the UI refresh waits; the service is bound with the same
				// play intent and updated once connected.
				if ( ! serviceConnected) {
					bindRequested = true;
					bindService(intent, audioServiceConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}

	/**
	 * Hands a freshly loaded playlist to the audio service, keeping the
	 * service's current track selected when both refer to the same source.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Leaves the service untouched when it plays some other source: its playlist is neither
		// the activity's current playlist object nor the same source as the new one. Otherwise the
		// new playlist takes over with the service's player state.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.sync();
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept only if it still points at the service's current
					// item. If the list changed, for example the service is at 4 but its current
					// item now sits at 7 in the new list, the item is looked up by identity and
					// then by URI. When neither search finds it, -1 results and the index is left
					// unset.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied across so the playing state survives the reload.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			// Also reached when the service had no playlist, so the service always ends up holding
			// the new playlist.
			audioService.setPlaylist(newPlaylist);
			audioService.preparePlaylist();
		}
	}

	private void showToast(String toastString) {
		if (toastString != null && toastString.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastString);
				toast.show();
			}
		}
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException. The callers in this class pass only those three.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String label = "";
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				label = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				label = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				label = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}

	/**
	 * Lazily finds the total-time view; if the layout lacks it, the text is silently dropped.
	 */
	private void setTotalTimeText(String timeString) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeString);
		}
	}

	final void setCurrentTimeText(String timeString) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}

	/**
	 * Builds an empty playlist descriptor with this folder, source, current modes and activity
	 * class name. It is published through the manager's static current playlist before the service
	 * starts, so the manager fills it from the four resource arrays and then saves it to the JSON
	 * file. The result arrives as a PLAYLIST_EXPANDED broadcast.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83675.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio83675_PlaylistManager.class);
		Playlist current = new PlaylistExpander(this)
				.setFolder("Audio83675/playlist_513012_530702_83675")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName()).build();
		if (current != null) {
			Audio83675_PlaylistManager.setCurrentPlaylist(current);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio83675_track_files);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio83675_track_titles);
			intent.putExtra(
					"com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio83675_track_descriptions);
			intent.putExtra(
					"com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio83675_track_types);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
					"Audio83675_playlist.json");
			intent.putExtra(
					"com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner appears now, or once the refresh menu item is created if it does not
			// exist yet.
			showRefreshProgress();
		} else {
			Toast.makeText(
					this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// If no descriptor could be built, the list is simply redrawn from the existing
			// playlist.
			setupList(getListView());
		}
	}

	/**
	 * statusText is updated even when the view is missing, so the title can still be saved and
	 * restored.
	 */
	final void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * The stored preference decides the mode, and it defaults to OFF when nothing was stored. Only
	 * setRepeatMode writes it, using name(), so valueOf gets a valid constant.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString(
					"REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Same scheme as getRepeatMode, read from "PLAYLIST_MODE" with SEQUENTIAL as the default.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = PlaylistMode.valueOf(prefs.getString(
					"PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));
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
	 * Stores the first visible row and its pixel offset. First row 12 with top -30 is restored by
	 * setupList as row 12 scrolled up 30 pixels. The player state and current index are stored
	 * only when a playlist exists.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		final View firstView = getListView().getChildAt(0);
		int offset = firstView == null ? 0 : firstView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", offset);
				if (playlist != null) {
					editor.putString("playerState", playlist
							.getPlayerState().name());
					editor.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True when the service holds this activity's playlist, whether or not it is currently
	 * playing.
	 */
	final boolean isServicePlayingPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Starts the blink only when the current-time view has already been found, and makes sure the
	 * view starts out visible.
	 */
	void startTimeBlink() {
		if (busyIndicator != null && currentTimeView != null) {
			busyIndicator.start();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The result is false only when a TelephonyManager exists and reports PHONE_TYPE_NONE. A
	 * missing manager counts as capable.
	 */
	private boolean isPhoneCapable() {
		boolean canSetRingtoneOnWifi = false;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null ||
		        telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
		    canSetRingtoneOnWifi = true;
		}
		return canSetRingtoneOnWifi;
	}

	/**
	 * Uses the first source that yields text. The first is the service's now-playing text, unless
	 * it is the no_track placeholder, plus its public URI. The second is the label of the activity
	 * playlist's current item. The last falls back to the app title inside listening_to.
	 */
	private Intent buildShareIntent() {
		String shareString = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
            String serviceTitle = audioService.getNowPlayingText();
            if (serviceTitle != null && serviceTitle.length() > 0
                    && ! serviceTitle.equals(getString(R.string.no_track))) {
                shareString = getString(R.string.listening_to, serviceTitle);
            }
            AudioItem serviceAudio = audioService.getCurrentItem();
            if (serviceAudio != null && serviceAudio.hasPublicUri()) {
                if (shareString.length() > 0) {
                    shareString += " ";
                }
                shareString += serviceAudio.getUri();
            }
		} else if (playlist != null
                && playlist.getCurrentIndex() != -1) {
            shareString = buildTrackLabel(playlist
                    .getCurrentItem());
        }
        if (shareString.length() == 0) {
            shareString = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
		return shareIntent;
	}

	/**
	 * If the menu is not built yet, only the flag is set; onCreateOptionsMenu calls this again
	 * once the item exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Always clears the deferred flag, so a spinner requested before the menu existed is dropped
	 * as well.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * The seek bar is looked up on every call. It is enabled only while the service holds this
	 * playlist; in every other case, including an unbound service, it is disabled.
	 */
	final void updatePlaybackUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null &&
					isServicePlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentMsec = audioService.getCurrentPosition();
					// -1 from the service means no known position or duration, shown as "0:00".
					if (currentMsec != -1) {
						seekBar.setProgress(currentMsec);
						setCurrentTimeText(TimeFormat.format(currentMsec));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int durationMsec = audioService.getDuration();
					if (durationMsec != -1) {
						setTotalTimeText(TimeFormat.format(durationMsec));
					} else {
						setTotalTimeText("0:00");
					}
					// The first position tick is scheduled only during playback; positionUpdater
					// takes over from there.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater,
								1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A fresh listener is installed on each refresh, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarTrackingListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Publishes the playlist through the manager's static current playlist before starting the
	 * SAVE action, so the service writes this exact playlist to the JSON file.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83675.PlaylistManager.action.SAVE", null,
				this, Audio83675_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				"Audio83675_playlist.json");
		Audio83675_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void stopTimeBlink() {
		if (busyIndicator != null) {
			busyIndicator.stop();
		}
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.checkActivity(this);
		super.onBackPressed();
	}

	/**
	 * Play starts the service on the activity's current index, or 0 without a playlist. Prev and
	 * next go to the service only when it holds this playlist; otherwise they just move this
	 * playlist's cursor and redraw the list.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.preparePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(
							"com.draralio.king.james.bible.free.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two modes. Repeat below cycles OFF, then ONE_TRACK,
				// then ALL_TRACKS, then back to OFF.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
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
	 * The menu item id holds the list position set in onCreateContextMenu, and listOffset turns it
	 * into a playlist index. The group id picks the action. Items with id -1 and unknown groups go
	 * to the superclass; every handled group returns true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int index = listOffset + itemId;
			int itemGroupId = item.getGroupId();
			switch (itemGroupId) {
				case 1:
					if (ringtoneMenuEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationMenuEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmMenuEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareMenuEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem current = playlist.getItem(index);
							if (current != null) {
								String shareString = buildTrackLabel(current);
								if (shareString.length() == 0) {
									shareString = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				// Remembers the track, then opens the progress dialog. Its onPrepareDialog starts
				// the info fetch for pendingTrackItem.
				case 6:
					{
						if (playlist != null) {
	                    	AudioItem track = playlist.getItem(index);
	                    	if (track != null) {
                                track.getType().isLiveStream();
	                    		pendingTrackItem = track;
	                    		showDialog(3);
	                    	}
                    	}
					}
					break;
				// Groups 11 and 12 download a cacheable, non-live track, through the bound cache
				// service when present or else by intent. Group 11 asks for autoplay, group 12
				// does not; the last queueDownload argument matches the AUTOPLAY extra.
				case 11:
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null && track.isCacheable() &&
						        ! track.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.queueDownload(track.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", track.getUri());
								intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null && track.isCacheable() &&
						        ! track.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.queueDownload(track.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", track.getUri());
								intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					if (playlist != null && audioCacheService != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							audioCacheService.cancelDownload(track.getUri());
						}
					}
					break;
				case 14:
					playTrackAt(index);
					break;
				case 15:
					playTrackAt(index);
					break;
				// Groups 16 and 17 pause or stop only when the chosen row is the service's current
				// track of this same playlist; otherwise they do nothing.
				case 16:
					{
						if (audioService != null && playlist != null) {
							boolean songIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
									&& playlist.isCurrentIndex(index);
							if (songIsCurrent) {
								audioService.preparePlaylist();
								audioService.setAutoResume(false);
								Intent intent = new Intent(audioService.getPauseAction(),
										null, this, audioService.getClass());
								startService(intent);
							}
						}
					}
					break;
				case 17:
					{
						if (audioService != null && playlist != null) {
							boolean songIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
									&& playlist.isCurrentIndex(index);
							if (songIsCurrent) {
								audioService.preparePlaylist();
								audioService.setAutoResume(false);
								Intent intent = new Intent(audioService.getStopAction(),
										null, this, audioService.getClass());
								startService(intent);
							}
						}
					}
					break;
				// For the current track, playback is rewound to 0 and the cached size is reset.
				// For any other track only the cached size is reset, which needs the cache
				// service. The list is redrawn only when something changed.
				case 18:
					{
						if (audioService != null && playlist != null) {
							boolean changed;
							boolean songIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
									&& playlist.isCurrentIndex(index);
							if (songIsCurrent) {
								audioService.preparePlaylist();
								audioService.setAutoResume(false);
								audioService.seekTo(0);
								if (audioCacheService != null) {
									audioCacheService.setSize(playlist.getItemUri(index), 0);
								}
								changed = true;
							} else if (audioCacheService != null) {
								audioCacheService.setSize(playlist.getItemUri(index), 0);
								changed = true;
							} else {
								changed = false;
							}
							if (changed) {
								BaseAdapter adapter = (BaseAdapter) getListAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
					break;
				// Deletes the cached audio, directly when the cache service is bound and otherwise
				// through a DELETE intent.
				case 19:
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteAudio(track.getUri());
							} else {
								Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", track.getUri());
								startService(intent);
							}
						}
					}
					break;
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
	 * Builds the controls, theme and list, then restores the saved state. After that it decides
	 * how the playlist arrives. If the manager is idle, an expandable playlist is loaded
	 * asynchronously, and any other playlist is built from the resource arrays and shown at once.
	 * If the manager is still busy, the result is awaited by broadcast and any expansion spinner
	 * is shown again.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated controls' own id instead of replacing it.
			musicControls.setInflatedId(ViewStub.NO_ID);
			View inflatedView = musicControls.inflate();
			if (inflatedView == null) {
				musicControls.setVisibility(View.GONE);
			} else {
	            TextView trackNameHeader = (TextView) inflatedView.findViewById(R.id.track_title);
	            if (trackNameHeader != null) {
	                // A color that cannot be parsed is ignored and the default text color stays.
	                try {
	                    trackNameHeader.setTextColor(Color.parseColor("#bebebe"));
	                } catch (IllegalArgumentException e) {
	                    // Ignore invalid color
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
		final ImageButton prev = (ImageButton) findViewById(R.id.prev);
		if (prev != null) {
			prev.setOnClickListener(this);
		}
		final ImageButton next = (ImageButton) findViewById(R.id.next);
		if (next != null) {
			next.setOnClickListener(this);
		}
		final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		final View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActivityHelper.getThemeIndex(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActivityHelper.applyActionBarStyle(bar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.setupActionBar(this, bar, themeId);
		}
		ListView list = getListView();
		registerForContextMenu(list);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		// A pending info fetch at recreation changes the max age passed to the playlist load
		// below.
		boolean havePendingTrackItem = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			havePendingTrackItem = pendingTrackItem != null;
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
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Reset on every create, so setupList never auto-plays during this creation.
		needsInitialSeek = false;
		if ( ! Audio83675_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio83675_track_types,
			R.array.Audio83675_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 0 when the info dialog was open or its fetch pending, otherwise 86,400,000 ms
				// (24 hours).
				long ageInMillisecs = showingTrackInfo || havePendingTrackItem ? 0 :
					86400000L;
				loadPlaylistWithMaxAge(ageInMillisecs);
			} else {
				playlist = new PlaylistExpander(this)
						.setFolder("Audio83675/playlist_513012_530702_83675")
						.setTracks(this,
								R.array.Audio83675_track_files,
								R.array.Audio83675_track_titles,
								R.array.Audio83675_track_descriptions,
								R.array.Audio83675_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityClassName(getClass().getName()).build();
				setupList(list);
			}
		} else {
			// Only a fresh start recomputes expandability; after recreation the saved flags are
			// kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio83675_track_types,
						R.array.Audio83675_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio83675_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		LifecycleHelper.onActivityCreated(this);
        // The current rotation is stored in displayRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
	}

	/**
	 * Builds items only for a valid playlist index; otherwise the menu has no items. Each item
	 * gets group ids 1 to 4 or 6 and the raw list position as its id, which onContextItemSelected
	 * decodes. The info entry needs a non-null track, and the ringtone entry also needs a
	 * phone-capable device.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem track = playlist.getItem(index);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneMenuEnabled && isPhoneCapable()) {
			    menu.add(1, info.position, 0,
	                    R.string.audio_context_menu_ringtone);
			}
            if (notificationMenuEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
            if (shareMenuEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 3 is the indeterminate "getting track info" progress, and cancelling it goes to
	 * CancelLoadListener. Dialog 2 inflates the info layout into trackInfoView, which
	 * onPrepareDialog fills on each showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case ActivityHelper.DIALOG_ABOUT:
			    dialog = AboutDialogs.createAboutDialog(this);
			    break;
			case 3:
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new CancelLoadListener(this));
				break;
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(
						R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
								new OkClickListener(this))
						.setOnCancelListener(new CancelDismissListener(this))
						.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	private View trackInfoView;

	/**
	 * The share provider gets an intent built now, so it reflects the track at menu creation. The
	 * refresh item stays only when needRefreshAction is set, and any deferred spinner is applied
	 * here.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu optionsMenu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, optionsMenu);
		if (shareActionEnabled) {
	    	MenuItem shareActionItem = optionsMenu
	    			.findItem(R.id.share);
	    	if (shareActionItem != null) {
	    		ShareActionProvider shareActionProvider = (ShareActionProvider) shareActionItem
	    				.getActionProvider();
	    		if (shareActionProvider != null) {
	    			shareActionProvider
	    			.setShareHistoryFileName("share_history.xml");
	    			shareActionProvider.setShareIntent(buildShareIntent());
	    		}
	    	}
		} else {
		    optionsMenu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, optionsMenu);
		if (needRefreshAction) {
			refreshMenuItem = optionsMenu
					.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			optionsMenu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(optionsMenu);
	}

	/**
	 * Cancelling the info task and clearing pendingTrackItem keeps a late result from being
	 * applied to a destroyed activity. The album art's drawables are released as well.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();
		if (pendingInfoTask != null) {
			pendingInfoTask.cancel(true);
			pendingInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (albumArtView != null) {
        	albumArtView.setImageDrawable(null);
        	albumArtView.setBackgroundDrawable(null);
        	albumArtView = null;
        }
	}

	/**
	 * Negative playlist indices are ignored; any other row starts playback at its playlist index.
	 */
	@Override
	protected void onListItemClick(ListView list, View v, int position, long id) {
		int targetPosition = listOffset + position;
		if (targetPosition >= 0) {
			playTrackAt(targetPosition);
		}
		super.onListItemClick(list, v, position, id);
	}

	/**
	 * The shuffle items leave handled false, so the theme helper and the superclass still see
	 * them. If a helper returns true for them, the superclass is skipped, because the return
	 * expression short-circuits. Repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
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
            // Scrolls to the service's current index minus listOffset, but only when the service
            // plays this playlist and has a current track.
            case R.id.goto_current_track:
                {
                    if (playlist != null) {
                        AudioService service = audioService;
                        if ((service != null) && playlist.isSamePlaylist(service.getPlaylist()) && service.hasCurrentTrack()) {
                            getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
                            handled = true;
                            break;
                        }
                    }
                }
                // Reached when there is no current track of this playlist to show.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
		}
		return handled || ActivityHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	/**
	 * Saving the list position here means setupList restores it even after the process is killed.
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
		// Each section (title, artist, album, year, stream status, description) is shown with its
		// heading and line when its text is non-empty, and hidden with GONE otherwise. A missing
		// title shows the track_has_no_title text instead.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleView = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleView.setText(trackInfoTitle);
						} else {
							titleView.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeading = trackInfoView
							.findViewById(R.id.artist_heading);
					View artistTopLine = trackInfoView
							.findViewById(R.id.artist_line);
					TextView artistView = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistTopLine != null) {
							artistTopLine.setVisibility(View.VISIBLE);
						}
						if (artistView != null) {
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistTopLine != null) {
							artistTopLine.setVisibility(View.GONE);
						}
						if (artistView != null) {
							artistView.setVisibility(View.GONE);
						}
					}
					View albumHeading = trackInfoView
							.findViewById(R.id.album_heading);
					View albumTopLine = trackInfoView
							.findViewById(R.id.album_line);
					TextView albumView = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumTopLine != null) {
							albumTopLine.setVisibility(View.VISIBLE);
						}
						if (albumView != null) {
							albumView.setText(trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumTopLine != null) {
							albumTopLine.setVisibility(View.GONE);
						}
						if (albumView != null) {
							albumView.setVisibility(View.GONE);
						}
					}
					View yearHeading = trackInfoView
							.findViewById(R.id.year_heading);
					View yearTopLine = trackInfoView
							.findViewById(R.id.year_line);
					TextView yearView = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearTopLine != null) {
							yearTopLine.setVisibility(View.VISIBLE);
						}
						if (yearView != null) {
							yearView.setText(trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearTopLine != null) {
							yearTopLine.setVisibility(View.GONE);
						}
						if (yearView != null) {
							yearView.setVisibility(View.GONE);
						}
					}

					/* 4. SHOW SHOUTCAST METADATA */
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View ShoutcastSeparator = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView ShoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
						if (ShoutcastSeparator != null) ShoutcastSeparator.setVisibility(View.VISIBLE);
						if (ShoutcastView != null) {
							ShoutcastView.setText(trackInfoShoutcast);
							ShoutcastView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
						if (ShoutcastSeparator != null) ShoutcastSeparator.setVisibility(View.GONE);
						if (ShoutcastView != null) ShoutcastView.setVisibility(View.GONE);
   	        		}

					/* SHOW THE DESCRIPTION FOR THE CURRENT STREAM */
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionTopLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionTopLine != null) {
							descriptionTopLine.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null) {
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);
							final ScrollView trackInfoScrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (trackInfoScrollView != null) {
								// Restoring the scroll is posted so it runs after the dialog has
								// laid out the new description.
								trackInfoScrollView.post(new ScrollToPositionTask5(this, trackInfoScrollView));
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionTopLine != null) {
							descriptionTopLine.setVisibility(View.GONE);
						}
						if (descriptionView != null) {
							descriptionView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			// Starts the fetch for the remembered track. Without one, an error toast is posted
			// instead.
			AudioItem track = pendingTrackItem;
			if (track == null) {
				if (handler != null) {
					handler.post(new TrackInfoErrorToastB(this));
				}
			} else {
				// For a live stream, metadata is fetched only when the URI differs from lastHtml.
				// Otherwise empty metadata is posted at once, so the dialog shows only the title
				// and description.
				if (track.getType().isLiveStream()) {
					String html = track.getUri();
					if (hasNewHtml(html)) {
					    pendingTrackItem = track;
						PlayerTrackListener callback = new PlayerTrackListener(this, track);
						MetadataFetchTask loader = new MetadataFetchTask(callback);
						pendingInfoTask = loader;
						loader.execute(track.getUri());
					} else {
						postTrackInfo(track, StreamMetadata.empty());
					}
				} else {
					pendingTrackItem = track;
					PlaylistLoadCallback callback = new PlaylistLoadCallback(this, track);
					if (track.isAsset()) {
						AssetInfoTask loader = new AssetInfoTask(callback);
						pendingInfoTask = loader;
						try {
							String assetPath = track.getUri();
							// Asset paths are joined to the playlist folder. Folder "F" and URI
							// "a.mp3" open "F/a.mp3", while an empty folder leaves the URI
							// unchanged.
							String playlistPath = playlist != null ? playlist.getFolder() : "Audio83675/playlist_513012_530702_83675";
							if (playlistPath != null && ! "".equals(playlistPath)) {
								assetPath = playlistPath + "/" + assetPath;
							}
							loader.execute(getAssets().openFd(assetPath));
						} catch (IOException e) {
							e.printStackTrace();
							pendingInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new TrackReadyTask(this, track));
							}
						}
					} else {
						StreamInfoTask loader = new StreamInfoTask(callback);
						pendingInfoTask = loader;
						loader.execute(track.getUri());
					}
				}
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored modes. An unexpected repeat mode falls
	 * through to OFF through the shared default label.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu optionsMenu) {
		MenuItem shuffleItem = optionsMenu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				PlaylistMode shuffleMode = getShuffleMode();
				int shuffleItemId = shuffleMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem subItem = shuffleMenu.findItem(shuffleItemId);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = optionsMenu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
			    int repeatItemId;
				switch (repeatMode) {
					default:
					case OFF:
                        repeatItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
                        repeatItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
                        repeatItemId = R.id.repeat_mode_all;
						break;
				}
				MenuItem subItem = repeatMenu.findItem(repeatItemId);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(optionsMenu);
	}

	/**
	 * An expandable playlist is brought back in line with the manager's stored status. EXPANDED
	 * expands again, SAVED reloads with a 24-hour max age, and other states do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.detachAll();
			PlaylistStatus status = Audio83675_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistWithMaxAge(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The scroll offset is read only while the info dialog is showing; otherwise the last stored
	 * value is saved. A null pendingTrackItem is simply omitted.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
			if (trackInfoScrollView != null) {
				trackInfoScrollY = trackInfoScrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onActivityStarted(this);
		ActivityHelper.applyTheme(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getStreamType(this);
		// The START intent carries PLAYER_TYPE 0 like the play button. Binding is skipped when a
		// connection exists or one is already pending.
		if ( ! serviceConnected && ! bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio83675$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter setRingtoneReceiverFilter = new IntentFilter(
					"com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
			setRingtoneReceiverFilter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
			setRingtoneReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio83675$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, setRingtoneReceiverFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerReceiverFilter = new IntentFilter(
					"com.draralio.king.james.bible.free.Audio83675.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerReceiverFilter
					.addAction("com.draralio.king.james.bible.free.Audio83675.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerReceiverFilter
					.addAction("com.draralio.king.james.bible.free.Audio83675.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerReceiverFilter
					.addAction("com.draralio.king.james.bible.free.Audio83675.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerReceiverFilter.addAction("com.draralio.king.james.bible.free.Audio83675.PlaylistManager.broadcast.ERROR");
			playlistManagerReceiverFilter
					.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio83675$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver,
						playlistManagerReceiverFilter);
			}
		}
		if (!serviceBoundFlag) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver gets its owner through a field, while the other three take the
			// activity in their constructors.
			audioCacheServiceReceiver = new Audio83675$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.owner = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		// Runs before the service connection completes, so the seek bar stays disabled until the
		// UI is refreshed again after connecting.
		updatePlaybackUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. Then it
	 * cancels the cache-state task and releases every binding and receiver acquired in onStart,
	 * resetting the flags so the next onStart binds again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio83675_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		if (serviceConnected) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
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
		if (serviceBoundFlag) {
			unbindService(cacheServiceConnection);
			serviceBoundFlag = false;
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

	@Override 
	protected void onUserLeaveHint()  { 
	} 

}
