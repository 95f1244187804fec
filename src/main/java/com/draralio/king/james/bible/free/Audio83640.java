/*
 * Shows an audio playlist as a list, plays its tracks through a bound AudioService, and offers
 * per-track actions: setting a ringtone, sharing, caching, pausing, stopping and showing track
 * info. The playlist is either built on the spot from resource arrays or loaded, expanded and
 * saved by Audio83640_PlaylistManager, which answers with broadcasts to receivers registered in
 * onStart. Shuffle and repeat modes are stored in a shared preferences file and copied onto both
 * the activity's playlist and the service's playlist. onStart binds the audio and cache services
 * and registers the receivers, and onStop saves the playlist, unbinds and unregisters, so each
 * start is paired with a stop. Track info goes through two managed dialogs: a progress dialog that
 * starts a background lookup, then an info dialog filled from fields that survive rotation through
 * the saved instance state.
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
import android.content.res.AssetManager;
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
 * The activity is its own View.OnClickListener, so the play, pause, previous, next, shuffle and
 * repeat controls all go through the single onClick dispatch by view id.
 */
public class Audio83640 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so it is shared by every instance; onCreate asks it whether the action bar home icon
	 * should act as Up.
	 */
	private static HomeAsUpPolicy themeSelector = new HomeAsUpPolicy();
	/**
	 * -1 means not resolved yet; onCreate fills it from ActivityHelper.getThemeIndex only while it
	 * is still -1. The value also picks the app title used as fallback share text.
	 */
	int themeStyle = -1;

	/**
	 * True when the track resources describe a playlist the playlist manager must expand; it
	 * decides whether onStop saves the playlist and whether onRestart reloads it.
	 */
	private boolean playlistExpandable;
	/**
	 * Keeps the refresh item in the options menu; when false, onCreateOptionsMenu removes that
	 * item.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a refresh spinner that was requested before the menu item existed, so
	 * onCreateOptionsMenu can show it once the item is found.
	 */
	private boolean progressPending;
	private MenuItem refreshItem;

	/**
	 * Replaced in onStart with the value from PodcastPreferences.
	 */
	private StreamType streamType = StreamType.STREAM;
	Playlist playlist;
	PlaylistLoader playlistTask;
	private ImageView indicatorView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	private Toast toast = null;

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause, so it marks a pause
	 * caused by a configuration change.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume, then cleared
	 * so it is not applied twice.
	 */
	private Parcelable listState;

	// service
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Guards against a second bindService while a bind is still in flight; onStop resets it
	 * together with serviceBound after unbinding.
	 */
	private boolean bindRequested = false;

	// broadcasts
	private Audio83640$AudioServiceReceiver audioReceiver;
	private Audio83640$SetRingtoneReceiver ringtoneReceiver;
	private Audio83640$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Each flag gates both adding its context menu entry and acting on that entry when it is
	 * chosen.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * Gates the share item in the action bar menu, separately from the per-track share entry in
	 * the context menu.
	 */
	private boolean shareMenuEnabled = true;

	AudioCacheService cacheService;
	boolean cacheServiceBound;

	private AudioPlayerCacheTask backgroundTask;

	/**
	 * Added to a list position to get a playlist index, and subtracted when going from a playlist
	 * index back to a list position.
	 */
	private int listOffset;

	/**
	 * Defaults are stored as enum names, because the preferences hold names that getPlaylistMode
	 * and getRepeatMode turn back into constants with valueOf.
	 */
	private static final String DEFAULT_PLAYLIST_MODE = PlaylistMode.SEQUENTIAL.name();
	private static final String DEFAULT_REPEAT_MODE = RepeatMode.OFF.name();

	// track info dialog
	AudioItem pendingItem;
	TrackInfoTask infoTask;
	/**
	 * URL compared in isDifferentFromLast; it is volatile, so a write made on any thread is seen
	 * by reads on the UI thread.
	 */
	volatile String lastBadHtml;

	private View trackInfoView;

	/**
	 * Contents and scroll offset of the track info dialog, kept in fields so onSaveInstanceState
	 * can store them and onCreate restore them across rotation.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	boolean trackInfoFlag = false;

	/**
	 * The checks run in order: external storage mounted, a playlist present, a valid index, not a
	 * live stream, and for TYPE_RINGTONE a device with a phone radio. The first failing check
	 * shows a toast and stops. Only when all pass is SetRingtoneService started with the item, the
	 * playlist folder and the type; its outcome is broadcast to ringtoneReceiver.
	 */
	private void setAsRingtone(int index, int type) {
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			if (playlist != null) {
				AudioItem item;
				item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (item != null) {
					if (item.getType().isLiveStream()) {
						String typeName = ringtoneTypeName(type);
						String msg = getString(R.string.unable_to_set_live_stream, typeName);
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					}
					else if (!isCellPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			String typeName = ringtoneTypeName(type);
			String msg = getString(R.string.unable_to_set_no_external_storage, typeName);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * age is passed as the maximum age in milliseconds of the saved JSON file; the answer comes
	 * back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to playlistReceiver.
	 */
	private void loadPlaylist(long age) {
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83640.PlaylistManager.action.LOAD", null,
				this, Audio83640_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83640_playlist.json");
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", age);
		startService(intent);
	}

	/**
	 * The first call creates the adapter; later calls hand the new playlist to the existing
	 * adapter so the ListView keeps its adapter. Nothing happens when lv is null.
	 */
	void refreshList(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83640));
			}
			else {
				PlaylistAdapter pa = (PlaylistAdapter)getListAdapter();
				if (pa != null) {
					pa.setPlaylist(playlist);
				}
			}
			// Restores the scroll position written by saveListPosition under listIndex and
			// listTop; with no saved values it goes to the first row at offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// The flag is cleared only when both the playlist and the service exist, so a call
			// made before the service connects leaves it set for a later call.
			if (needsSelectionRestore) {
				if (playlist != null && audioService != null) {
					boolean partOfPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean hostingPlaylist = audioService.isStopped();
					// Auto play happens when the service is stopped, or when it is paused on a
					// different playlist.
					if (hostingPlaylist || (audioService.isPaused() && !partOfPlaylist)) {
						playTrack(0);
					}
					needsSelectionRestore = false;
				}
			}
		}
	}

	/**
	 * The view is looked up once and cached; if the layout lacks it the call does nothing.
	 */
	final void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private TextView totalTimeView;
	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	SeekBar seekBar;
	TextView currentTimeView;

	String statusText;

	/**
	 * statusText keeps the text even when the view is missing, so onSaveInstanceState can store it
	 * and onCreate show it again.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Every mode other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updatePlaylistModeIcon(PlaylistMode mode) {
		ImageView iv = (ImageView)findViewById(R.id.indicator_shuffle);
		if (iv != null) {
			switch (mode) {
			case SHUFFLE: {
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
			}
			break;

			case SEQUENTIAL: {
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
			break;

			default: {
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
			break;
			}
		}
	}

	/**
	 * The mode goes to the activity's playlist, which is reshuffled when SHUFFLE is chosen, then
	 * to the service's playlist, then to the icon and the preferences file. A null or empty
	 * toastMsg shows no toast, which is how the menu items change the mode quietly.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMsg) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist;
		servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// The service's playlist is reshuffled only when there is no activity playlist or
				// the two playlists do not hold the same tracks; otherwise it is left in its
				// current order.
				if (playlist != null ? !servicePlaylist.hasSameTracks(playlist) : true) {
					servicePlaylist.shuffle();
				}
			}
		}

		updatePlaylistModeIcon(mode);

		// commit writes synchronously, so a getPlaylistMode call right after this sees the new
		// value.
		SharedPreferences bcPrefs = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, MODE_PRIVATE);
		if (bcPrefs != null) {
			SharedPreferences.Editor editor = bcPrefs.edit();
			if (editor != null) {
				editor.putString(KEY_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}

		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}

	/**
	 * Any mode without its own case shows the repeat-off icon.
	 */
	private void updateRepeatIcon(RepeatMode mode) {
		ImageView iv = (ImageView)findViewById(R.id.indicator_repeat);
		if (iv != null) {
			switch (mode) {
			case OFF: {
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
			break;

			case ONE_TRACK: {
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
			}
			break;

			case ALL_TRACKS: {
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
			}
			break;

			default: {
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
			break;
			}
		}
	}

	/**
	 * Sets the mode on the service and the playlist, whichever exist, then updates the icon and
	 * stores the name for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMsg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);

		SharedPreferences bcPrefs = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, MODE_PRIVATE);
		if (bcPrefs != null) {
			SharedPreferences.Editor editor = bcPrefs.edit();
			if (editor != null) {
				editor.putString(KEY_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}

		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}

	void updatePlayPauseButtons(boolean started) {
		// The pause button shows only while playback is started and the service is playing this
		// activity's playlist; otherwise the play button shows, so exactly one of the two is
		// visible.
		boolean show = started && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (show) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (show) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A null URL counts as not different, so DIALOG_TRACK_LOAD shows empty metadata for it instead
	 * of starting a fetch.
	 */
	boolean isDifferentFromLast(String url) {
		boolean differentFromLast = url != null && !url.equals(lastBadHtml);
		return differentFromLast;
	}

	/**
	 * Marks the track current, hands this playlist to the service and starts the play action with
	 * the index. Auto resume is switched off first, so the start is treated as a fresh request.
	 * The item is read from the list adapter, so refreshList must have set an adapter before this
	 * is called.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.preparePlaylist();
				audioService.setAutoResume(false);

				Intent intent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
				startService(intent);

				// Dropping the cached view makes updateSeekBar set the title again from the
				// service's now-playing text.
				trackTitleView = null;

				// When not bound yet, the play intent is also used to bind; when bound, the seek
				// bar is refreshed at once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * One Toast is kept and reused, so quick repeated toggles replace the shown text instead of
	 * queueing a toast for each.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Accepts only the three RingtoneManager types; any other value throws
	 * IllegalArgumentException, so callers must pass one of those constants.
	 */
	private String ringtoneTypeName(int type) {
		String typeName;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE: {
			typeName = getString(R.string.ringtone);
		}
		break;

		case RingtoneManager.TYPE_NOTIFICATION: {
			typeName = getString(R.string.notification_sound);
		}
		break;

		case RingtoneManager.TYPE_ALARM: {
			typeName = getString(R.string.alarm_sound);
		}
		break;

		default: {
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		}

		return typeName;
	}

	/**
	 * Builds a playlist from the asset folder and the stored modes, then asks the playlist manager
	 * to expand it from the track resource arrays and save it to the JSON file. The result returns
	 * as a PLAYLIST_EXPANDED broadcast; meanwhile the refresh spinner runs. If the build gives
	 * null, a toast is shown and the list is redrawn with the playlist it already has.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83640.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio83640_PlaylistManager.class);

		String startUrl = "Audio83640/playlist_513012_530702_83640";
		PlaylistExpander pe = new PlaylistExpander(this);
		PlaylistExpander pb = pe.setFolder(startUrl);
		pb = pb.setSource(PlaylistSource.AUTOMATIC);
		pb = pb.setPlaylistMode(getPlaylistMode());
		pb = pb.setRepeatMode(getRepeatMode());
		pb = pb.setActivityClassName(getClass().getName());
		Playlist p = pb.build();
		if (p != null) {
			// The playlist is handed over through a static setter before startService, so it is in
			// place when the manager handles the intent.
			Audio83640_PlaylistManager.setPlaylist(p);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83640_track_files);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83640_track_titles);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83640_track_descriptions);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83640_track_types);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83640_playlist.json");
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView lv = getListView();
			refreshList(lv);
		}
	}

	/**
	 * Same static handoff as expandPlaylist: the playlist is set before the save request is sent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83640.PlaylistManager.action.SAVE", null,
				this, Audio83640_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83640_playlist.json");
		Audio83640_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	/**
	 * The stored name wins over the playlist and service values. valueOf never returns null, so
	 * the fallback chain below runs only when getSharedPreferences returns null, and a stored name
	 * that matches no constant makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, Context.MODE_PRIVATE);
		if (prefs != null) {
			String modeName = prefs.getString(KEY_REPEAT_MODE, DEFAULT_REPEAT_MODE);
			repeatMode = RepeatMode.valueOf(modeName);
		}

		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * Works like getRepeatMode: the stored name wins, and the fallback runs only without a
	 * preferences object.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;

		SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, Context.MODE_PRIVATE);
		if (prefs != null) {
			String modeName = prefs.getString(KEY_PLAYLIST_MODE, DEFAULT_PLAYLIST_MODE);
			playlistMode = PlaylistMode.valueOf(modeName);
		}

		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	/**
	 * Stores the first visible row and its pixel offset; for example, row 12 scrolled 30 pixels
	 * above the top gives listIndex 12 and listTop -30, and refreshList's setSelectionFromTop(12,
	 * -30) puts it back. The player state and current track are stored too.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when both the service and the playlist exist and the service holds this same
	 * playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isCellPhone() {
		TelephonyManager tm = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		// A null TelephonyManager is treated as a phone.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds the share text. With no title it uses the URL, or an empty string. With a title it
	 * adds the year, album and artist that are present in brackets, separated by commas,
	 * and the URL when the item allows sharing it.
	 */
	private String describeTrack(AudioItem item) {
		String itemDescription = "";
		if (item != null) {
			itemDescription = item.getTitle();
			if (itemDescription == null || itemDescription.length() <= 0) {
				String name = item.getUri();
				if (name != null && name.length() > 0) {
					itemDescription = item.getUri();
				}
				else {
					itemDescription = "";
				}
			}
			else {
				String audioYear = item.getYear();
				String audioAlbum = item.getAlbum();
				String audioArtist = item.getArtist();
				boolean hasAudioYear = audioYear != null && audioYear.length() > 0;
				boolean hasAudioAlbum = audioAlbum != null && audioAlbum.length() > 0;
				boolean hasAudioArtist = audioArtist != null && audioArtist.length() > 0;
				// Example: title "Intro", year "2001", no album, artist "Band" gives "Intro (2001,
				// Band)". With album "Live" and no year it gives "Intro (Live, Band)".
				if (hasAudioYear || hasAudioAlbum || hasAudioArtist) {
					itemDescription = itemDescription + " (";

					if (hasAudioYear) {
						itemDescription = itemDescription + audioYear;
						if (hasAudioAlbum) {
							itemDescription = itemDescription + ", " + audioAlbum;
						}
						if (hasAudioArtist) {
							itemDescription = itemDescription + ", " + audioArtist;
						}
					}
					else if (hasAudioAlbum) {
						itemDescription = itemDescription + audioAlbum;
						if (hasAudioArtist) {
							itemDescription = itemDescription + ", " + audioArtist;
						}
					}
					else if (hasAudioArtist) {
						itemDescription = itemDescription + audioArtist;
					}

					itemDescription = itemDescription + ")";
				}

				if (item.hasPublicUri()) {
					if (itemDescription.length() > 0) {
						itemDescription = itemDescription + " ";
					}
					itemDescription = itemDescription + item.getUri();
				}
			}
		}

		// The result is always passed through the listening_to format string, including the
		// empty-title case.
		itemDescription = getString(R.string.listening_to, itemDescription);
		return itemDescription;
	}

	/**
	 * Takes the text from the service's current track when it has one, otherwise from the
	 * playlist's current item through describeTrack. When both give nothing, it falls back to the
	 * app title.
	 */
	private Intent buildShareIntent() {
		String description = "";
		AudioService audioSvc = audioService;
		if (audioSvc != null && audioSvc.hasCurrentTrack()) {
			String trackName;
			trackName = audioSvc.getNowPlayingText();
			// The placeholder no_track text is not shared as a track name, though the item's
			// public URI may still be appended.
			if (trackName != null && trackName.length() > 0 &&
					!trackName.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, trackName);
			}

			AudioItem item;
			item = audioSvc.getCurrentItem();
			if (item != null && item.hasPublicUri()) {
				if (description.length() > 0) {
					description = description + " ";
				}
				description = description + item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item;
			item = playlist.getCurrentItem();
			description = describeTrack(item);
		}

		if (description.length() == 0) {
			String title = ActivityHelper.getAppTitle(this, themeStyle);
			description = getString(R.string.listening_to, title);
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, description);
		return shareIntent;
	}

	/**
	 * Clears the pending flag as well, so a menu created later does not restart the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Without the menu item yet, the request is remembered in progressPending and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	/**
	 * The lookup is finished, so the task and pending item are cleared here; the dialog update is
	 * posted to uiHandler so it runs on the thread that created the handler.
	 */
	void showTrackInfo(AudioItem item, StreamMetadata md) {
		infoTask = null;
		pendingItem = null;

		if (uiHandler != null) {
			Runnable r = new LoadedTrackRunnable(this, item, md);
			uiHandler.post(r);
		}
	}

	// fills the track info dialog fields from the item and its stream metadata
	void applyTrackMetadata(AudioItem item, StreamMetadata metadata) {
		// empty() is compared by reference, so only that exact object counts as no metadata. item
		// must not be null, since its title is read on every path.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// Example: item title "Radio" and song title "Song" give "Radio", a blank line,
				// then "Song".
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			// Builds the stream status block: online when the status is nonzero, then current/max
			// listeners, peak listeners, max listeners and bitrate, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared so onPrepareDialog hides those rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * True only when the cache service is bound, the URL is non-empty and the file at the cache
	 * service's path for it exists.
	 */
	boolean isCachedFile(String url) {
		return cacheService != null && url != null && url.length() > 0 && new File(cacheService.getFilePath(url)).exists();
	}

	// hands a newly loaded playlist to the service, keeping the current track selected
	void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.sync();
				// When the service already holds the activity's old playlist, the remapping is
				// skipped and only the player state is copied. When it holds neither the old nor
				// the new playlist, the method returns and the service keeps its own playlist.
				if (!servicePlaylist.isSamePlaylist(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept when it still points at the item the service is
					// playing; otherwise the item is searched in the new playlist, first as an
					// item and then by URI.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's current index
					// as it is.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copying the player state lets the new playlist show the service's playing,
				// paused or stopped state.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.preparePlaylist();
		}
	}

	/**
	 * Restores the time view to visible after stopping, whatever state the blinking left it in.
	 */
	void stopTimeBlink() {
		if (loadingIndicator != null && currentTimeView != null) {
			loadingIndicator.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	void startTimeBlink() {
		if (loadingIndicator != null) {
			loadingIndicator.start();
		}
	}

	static boolean ensureNotifyDataIsSynchronised() {
		return true;
	}

	static boolean ensureSeekBarPositionOK() {
		return false;
	}

	static boolean hideBufferingProgress() {
		return true;
	}

	static boolean ensureOptionsMenuOK() {
		return false;
	}

	/**
	 * Both icons are refreshed from the stored modes, so they match the preferences even when the
	 * playlist is not loaded yet.
	 */
	void updateModeIndicators() {
		updatePlaylistModeIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * Created during construction of the activity, so posted runnables run on the main thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * -1 until onCreate reads the display's rotation.
	 */
	private int displayRotation = -1;

	/**
	 * Connection for the audio service, used by both onStart and playTrack to bind, and by onStop
	 * to unbind.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnection9(this);

	// cache service
	private ServiceConnection cacheConnection = new CacheServiceConnection26(this);
	private Audio83640$AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * The share provider gets a share intent built from the state at menu creation time. The
	 * refresh item is kept only when needRefreshAction is set, and a spinner requested earlier is
	 * shown as soon as the item is found.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider sap = (ShareActionProvider)item.getActionProvider();
				if (sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					sap.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Items marked handled stop here; the others, including the two shuffle items that leave
	 * handled false, go to ActivityHelper.handleOptionsItem and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.share: {
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			handled = true;
		}
		break;

		case R.id.shuffle_mode_off: {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
		}
		break;

		case R.id.shuffle_mode_on: {
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
		}
		break;

		case R.id.repeat_mode_off: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
		}
		break;

		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
		}
		break;

		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
		}
		break;

		// Example: with listOffset 0 and the service on index 7, row 7 is selected. The break
		// inside the if skips the toast, which shows when no current track of this playlist is
		// known.
		case R.id.goto_current_track: {
			if (playlist != null) {
				AudioService audioSvc = audioService;
				if (audioSvc != null && playlist.isSamePlaylist(audioSvc.getPlaylist()) && audioSvc.hasCurrentTrack()) {
					getListView().setSelection(audioSvc.getPlaylist().getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
		}
		break;

		case R.id.stop: {
			// stop current song
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			handled = true;
		}
		break;

		// The list position is saved first so refreshList can restore it after the expanded
		// playlist arrives.
		case R.id.refresh: {
			saveListPosition();
			expandPlaylist();
			handled = true;
		}
		break;
		}

		if (!handled) {
			if (!ActivityHelper.handleOptionsItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			}
			else {
				handled = true;
			}
		}

		return handled;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A negative index after adding listOffset is ignored.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Each entry uses its action number as group id and the list position as item id;
	 * onContextItemSelected reads both back. Only track info requires a non-null item, and the
	 * ringtone entry also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int pos;
		pos = info.position;
		pos += listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(pos)) {
				AudioItem item = playlist.getItem(pos);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());

					menu.add(6, info.position, 0,
							R.string.audio_context_menu_track_info);
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled && isCellPhone()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * The group id picks the action and the item id plus listOffset gives the playlist index; for
	 * example group 2 with item id 4 and listOffset 0 sets track 4 as the notification sound.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index, groupId, itemId;
		itemId = item.getItemId();

		// the menu item id indicates this is a context menu item
		if (itemId != -1) {
			index = itemId + listOffset;
			groupId = item.getGroupId();
			switch (groupId) {
			case 1: {	// set as ringtone
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
			}
			break;

			case 2: {	// set as ringtone notification
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
			}
			break;

			case 3: {	// set as alarm sound
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
			}
			break;

			case 4: {	// share track
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem it;
						it = playlist.getItem(index);
						if (it != null) {
							String title;
							title = describeTrack(it);

							if (title.length() == 0) {
								String appTitle = ActivityHelper.getAppTitle(this, themeStyle);
								title = getString(R.string.listening_to, appTitle);
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, title);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
			}
			break;

			case 6: {	// track info
				if (playlist != null) {
					AudioItem it;
					it = playlist.getItem(index);
					if (it != null) {
						it.getType().isLiveStream();
						// pendingItem is read by onPrepareDialog for DIALOG_TRACK_LOAD to choose
						// and start the lookup.
						pendingItem = it;
						showDialog(DIALOG_TRACK_LOAD);
					}
				}
			}
			break;

			case 11: {	// cache then autoplay
				if (playlist != null) {
					AudioItem it;
					it = playlist.getItem(index);
					// Only cacheable items that are not live streams are queued. When the cache
					// service is not bound, the download request is sent as a service intent
					// instead, with the same autoplay flag.
					if (it != null && it.isCacheable() && !it.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.queueDownload(it.getUri(), false, true);
						}
						else {
							Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", it.getUri());
							intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
			}
			break;

			case 12: {	// cache download
				if (playlist != null) {
					AudioItem it;
					it = playlist.getItem(index);
					if (it != null && it.isCacheable() && !it.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.queueDownload(it.getUri(), false, false);
						}
						else {
							Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", it.getUri());
							intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
			}
			break;

			case 13: {	// cache stream
				// Acts only when the cache service is bound, cancelling any download of the item's
				// URI.
				if (playlist != null && cacheService != null) {
					AudioItem it;
					it = playlist.getItem(index);
					if (it != null) {
						cacheService.cancelDownload(it.getUri());
					}
				}
			}
			break;

			case 14: {	// cache stream then play
				playTrack(index);
			}
			break;

			case 15: {	// play from web
				playTrack(index);
			}
			break;

			case 16: {	// pause
				if (audioService != null && playlist != null) {
					boolean partOfPlaylist;
					partOfPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// Pause and stop act only on the current track of the playlist the service is
					// playing; other rows are ignored.
					if (partOfPlaylist && playlist.isCurrentIndex(index)) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);

						Intent intent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
			}
			break;

			case 17: {	// stop
				if (audioService != null && playlist != null) {
					boolean partOfPlaylist;
					partOfPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (partOfPlaylist && playlist.isCurrentIndex(index)) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);

						Intent intent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
			}
			break;

			case 18: {	// delete from cache
				if (audioService != null && playlist != null) {
					boolean partOfPlaylist;
					boolean changed;
					partOfPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// For the current track the service seeks to 0 before the cache size is reset.
					// For other tracks the reset needs the cache service, and the list is redrawn
					// only when something changed.
					if (partOfPlaylist && playlist.isCurrentIndex(index)) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);

						if (cacheService != null) {
							cacheService.setSize(playlist.getItemUri(index), 0);
						}
						changed = true;
					}
					else if (cacheService != null) {
						cacheService.setSize(playlist.getItemUri(index), 0);
						changed = true;
					}
					else {
						changed = false;
					}

					if (changed) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			break;

			case 19: {	// delete from cache
				if (playlist != null) {
					AudioItem it = playlist.getItem(index);
					if (it != null) {
						if (cacheService != null) {
							cacheService.deleteAudio(it.getUri());
						}
						else {
							Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", it.getUri());
							startService(intent);
						}
					}
				}
			}
			break;

			default:
				// Returns at once, so unknown groups skip the handled = true below.
				return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.preparePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Plays the playlist's current index, or 0 when there is no playlist.
					intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// When the service is not playing this playlist, previous and next only move the
				// playlist's current index and redraw the list, without starting playback.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter ba = (BaseAdapter)getListAdapter();
						if (ba != null) {
							ba.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter ba = (BaseAdapter)getListAdapter();
						if (ba != null) {
							ba.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode playlistMode = getPlaylistMode();
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Each tap moves one step through the cycle OFF, ONE_TRACK, ALL_TRACKS, OFF, with
				// a toast naming the new mode.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF: {
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				}
				break;

				case ONE_TRACK: {
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				}
				break;

				case ALL_TRACKS: {
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				}
				break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * The bar is looked up on every call and enabled only while the service plays this playlist.
	 * Its maximum is the track duration, and a position or duration of -1 shows as 0:00. While
	 * playing, progressRunnable is posted after 1000 ms; the play/pause buttons are updated in the
	 * same pass.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			AudioService audioSvc = audioService;
			if (audioSvc != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioSvc.hasCurrentTrack()) {
					int duration = audioSvc.getDuration();
					seekBar.setMax(duration);

					if (trackTitleView == null) {
						setTrackTitle(audioSvc.getNowPlayingText());
					}

					int position = audioSvc.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormat.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					duration = audioSvc.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormat.format(duration));
					}
					else {
						setTotalTime("0:00");
					}

					if (audioSvc.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}

				// A fresh listener is attached on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener2(this));
				updatePlayPauseButtons(audioSvc.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Posted by updateSeekBar for progress updates while playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable13(this);

	/**
	 * Drives the blinking of the current time view through startTimeBlink and stopTimeBlink.
	 */
	ProgressTicker loadingIndicator = new ProgressTicker(new VisibilityToggleRunnable(this));

	/**
	 * Key names and the file name of the mode preferences; changing them loses modes stored under
	 * the old values.
	 */
	private static final String KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String KEY_REPEAT_MODE = "REPEAT_MODE";
	private static final String AUDIO_ACTIVITY_PREFERENCES = "com.draralio.king.james.bible.free.AudioActivity";

	private static boolean sFlag = true;

	/**
	 * Wires the controls, theme and action bar, restores the track info and status state after a
	 * recreation, then gets the playlist. If the playlist manager is idle, an expandable playlist
	 * is loaded from its saved file and a plain one is built from the resource arrays. If the
	 * manager is busy, only the flags are set and its broadcast delivers the playlist later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			// An inflated id of View.NO_ID keeps the layout's own id, so the controls can be found
			// by their ids.
			musicControls.setInflatedId(View.NO_ID);
			View v = musicControls.inflate();
			if (v == null) {
				musicControls.setVisibility(View.GONE);
			}
			else {
				TextView tv = (TextView)v.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						int color = Color.parseColor("#bebebe");
						tv.setTextColor(color);
					}
					catch (IllegalArgumentException e) {
						// keep the default text color
					}
				}
			}
		}

		// The buttons are cached in fields and reused by updatePlayPauseButtons.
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

		ImageButton cb;
		cb = (ImageButton)findViewById(R.id.prev);
		if (cb != null) {
			cb.setOnClickListener(this);
		}
		cb = (ImageButton)findViewById(R.id.next);
		if (cb != null) {
			cb.setOnClickListener(this);
		}

		View iv = findViewById(R.id.indicator_shuffle_box);
		if (iv != null) {
			iv.setOnClickListener(this);
		}

		iv = findViewById(R.id.indicator_repeat_box);
		if (iv != null) {
			iv.setOnClickListener(this);
		}

		if (themeStyle == -1) {
			themeStyle = ActivityHelper.getThemeIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean useAsUp = themeSelector.shouldUseHomeAsUp(this, "classic");
			ActivityHelper.applyActionBarStyle(actionBar, false, useAsUp);
			ActivityHelper.setupActionBar(this, actionBar, themeStyle);
		}

		ListView lv = getListView();

		registerForContextMenu(lv);

		View backgroundView = findViewById(R.id.background_frosting);
		if (backgroundView != null) {
			// The alpha byte 0x7F makes the gray background about half transparent.
			backgroundView.setBackgroundColor(0x7F333333);
		}

		boolean gettingTrackInfo = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(CURRENTLY_SHOWING_TRACK_INFO);
			lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML);
			pendingItem = savedInstanceState.getParcelable(PENDING_ITEM);
			// A saved pending item means a lookup was still running, so it counts as getting track
			// info even when the dialog was not shown.
			gettingTrackInfo = pendingItem != null ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);

			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean(INDETERMINATE_PROGRESS_PENDING);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_PROGRESS_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}

		needsSelectionRestore = false;

		boolean initializing = !Audio83640_PlaylistManager.isLoadingOrExpanding(this);
		if (initializing) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio83640_track_types, R.array.Audio83640_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// The maximum age is 1000 × 60 × 60 × 24 = 86,400,000 ms, one day; it is 0 when
				// the track info dialog was showing or loading.
				long age = !showingTrackInfo && !gettingTrackInfo ? 1000 * 60 * 60 * 24 : 0;
				loadPlaylist(age);
			}
			else {
				// A non-expandable playlist is built synchronously from the four resource arrays
				// and shown at once.
				Playlist pl = null;
				PlaylistExpander pe = new PlaylistExpander(this);
				PlaylistExpander pb = pe.setFolder("Audio83640/playlist_513012_530702_83640");
				pb = pb.setTracks(this,
						R.array.Audio83640_track_files,
						R.array.Audio83640_track_titles,
						R.array.Audio83640_track_descriptions,
						R.array.Audio83640_track_types);
				pb = pb.setSource(PlaylistSource.AUTOMATIC);
				pb = pb.setPlaylistMode(getPlaylistMode());
				pb = pb.setRepeatMode(getRepeatMode());
				pb = pb.setActivityClassName(getClass().getName());
				pl = pb.build();

				this.playlist = pl;
				refreshList(lv);
			}
		}
		else {
			// Only a fresh start computes the flags here; after a recreation the restored values
			// are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio83640_track_types, R.array.Audio83640_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio83640_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is showing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.showBanner(this,
				(LinearLayout)findViewById(R.id.contentLayout));
		LifecycleHelper.onActivityCreated(this);

		WindowManager wm;
		wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display dm;
		dm = wm.getDefaultDisplay();
		if (dm != null) {
			displayRotation = dm.getRotation();
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks the coming stop as a configuration change; the superclass result is returned
		// unchanged.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Binds the audio service once, registers each receiver only if it is not registered yet,
	 * binds the cache service when not bound, then refreshes the seek bar. onStop undoes each step
	 * and nulls the receivers, so the null checks pair one registration with one unregistration.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onActivityStarted(this);

		ActivityHelper.applyTheme(getSupportActionBar(), themeStyle);

		streamType = PodcastPreferences.getStreamType(this);

		// The bind intent asks for the START action with player type 0.
		if (serviceBound == false) {
			if (bindRequested == false) {
				bindRequested = true;
				Intent ai = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, this, AudioService.class);
				ai.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
				bindService(ai, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}

		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio83640$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio83640$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.draralio.king.james.bible.free.Audio83640.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.draralio.king.james.bible.free.Audio83640.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.draralio.king.james.bible.free.Audio83640.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.draralio.king.james.bible.free.Audio83640.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.draralio.king.james.bible.free.Audio83640.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio83640$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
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
			audioCacheServiceReceiver = new Audio83640$AudioCacheServiceReceiver();
			// This receiver gets its activity through a field instead of a constructor argument.
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}

		updateSeekBar();
	}

	boolean needsSelectionRestore;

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
	 * The list position is stored on every pause so refreshList can restore it after a reload.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onActivityPaused(this);
		super.onPause();
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * When the activity comes back, an expandable playlist is refreshed according to the manager's
	 * last status: expanded again after EXPANDED, or loaded with a one-day maximum age after
	 * SAVED.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.detachAll();
			PlaylistStatus state = Audio83640_PlaylistManager.readStatus(this);
			if (state == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (state == PlaylistStatus.SAVED) {
				loadPlaylist(1000 * 60 * 60 * 24);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and cleared, so a later resume does not scroll the list back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onActivityResumed(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * A running track info lookup is cancelled and the service reference dropped, so no lookup
	 * result or service call refers to this destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		pendingItem = null;
		audioService = null;

		if (indicatorView != null) {
			indicatorView.setImageDrawable(null);
			indicatorView.setBackgroundDrawable(null);
			indicatorView = null;
		}
	}

	/**
	 * For DIALOG_TRACK_INFO, the title shows a fallback text when empty, and each optional
	 * section's heading, line and text are hidden when its field is empty. For DIALOG_TRACK_LOAD,
	 * the lookup for pendingItem is started.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TRACK_INFO: {
			// Filled only while showingTrackInfo is set and the view inflated in onCreateDialog
			// exists.
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv;
				tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					}
					else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}

				View headingArtist = trackInfoView.findViewById(R.id.artist_heading);
				View lineArtist = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
					if (headingArtist != null) {
						headingArtist.setVisibility(View.GONE);
					}
					if (lineArtist != null) {
						lineArtist.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				else {
					if (headingArtist != null) {
						headingArtist.setVisibility(View.VISIBLE);
					}
					if (lineArtist != null) {
						lineArtist.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}

				View headingAlbum = trackInfoView.findViewById(R.id.album_heading);
				View lineAlbum = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
					if (headingAlbum != null) {
						headingAlbum.setVisibility(View.GONE);
					}
					if (lineAlbum != null) {
						lineAlbum.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				else {
					if (headingAlbum != null) {
						headingAlbum.setVisibility(View.VISIBLE);
					}
					if (lineAlbum != null) {
						lineAlbum.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}

				View headingYear = trackInfoView.findViewById(R.id.year_heading);
				View lineYear = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					if (headingYear != null) {
						headingYear.setVisibility(View.GONE);
					}
					if (lineYear != null) {
						lineYear.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				else {
					if (headingYear != null) {
						headingYear.setVisibility(View.VISIBLE);
					}
					if (lineYear != null) {
						lineYear.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}

				View headingShoutcast = trackInfoView.findViewById(R.id.shoutcast_heading);
				View lineShoutcast = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
					if (headingShoutcast != null) {
						headingShoutcast.setVisibility(View.GONE);
					}
					if (lineShoutcast != null) {
						lineShoutcast.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				else {
					if (headingShoutcast != null) {
						headingShoutcast.setVisibility(View.VISIBLE);
					}
					if (lineShoutcast != null) {
						lineShoutcast.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}

				View headingDescription = trackInfoView.findViewById(R.id.description_heading);
				View lineDescription = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
					if (headingDescription != null) {
						headingDescription.setVisibility(View.GONE);
					}
					if (lineDescription != null) {
						lineDescription.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				else {
					if (headingDescription != null) {
						headingDescription.setVisibility(View.VISIBLE);
					}
					if (lineDescription != null) {
						lineDescription.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);

						// The scroll is posted so it runs after the dialog lays out its content;
						// the description is the only field that triggers it.
						ScrollView sv;
						sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new ScrollToPositionRunnable11(this, sv));
						}
					}
				}
			}
		}
		break;

		case DIALOG_TRACK_LOAD: {
			AudioItem item;
			item = pendingItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					String trackUrl = item.getUri();
					// A live stream is fetched only when its URL differs from lastBadHtml; a
					// repeat of that URL shows empty metadata without a network request.
					if (isDifferentFromLast(trackUrl)) {
						pendingItem = item;

						TrackLoadErrorCallback loadErrorCallback;
						loadErrorCallback = new TrackLoadErrorCallback(this, item);

						MetadataFetchTask task;
						task = new MetadataFetchTask(loadErrorCallback);
						infoTask = task;
						task.execute(item.getUri());
					}
					else {
						showTrackInfo(item, StreamMetadata.empty());
					}
				}
				else {
					pendingItem = item;
					TrackInfoLoadListener infoLoadListener;
					infoLoadListener = new TrackInfoLoadListener(this, item);

					// An asset's path is the playlist folder, or the default asset folder without
					// a playlist, joined to the item URI with "/". When opening it fails, the task
					// and pending item are cleared and an empty info view is posted.
					if (item.isAsset()) {
						AssetInfoTask task;
						task = new AssetInfoTask(infoLoadListener);
						infoTask = task;
						try {
							String src = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : "Audio83640/playlist_513012_530702_83640";
							if (folder != null && !"".equals(folder)) {
								src = folder + "/" + src;
							}
							AssetManager mgr = getAssets();
							AssetFileDescriptor afd = mgr.openFd(src);
							task.execute(afd);
						}
						catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (uiHandler != null) {
								Runnable r;
								r = new EmptyTrackInfoRunnable(this, item);
								uiHandler.post(r);
							}
						}
					}
					else {
						// Items that are neither live streams nor assets are read from their URI
						// by a StreamInfoTask.
						StreamInfoTask task;
						task = new StreamInfoTask(infoLoadListener);
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else {
				if (uiHandler != null) {
					Runnable r;
					r = new TrackInfoErrorRunnable11(this);
					uiHandler.post(r);
				}
			}
		}
		break;
		}
	}

	/**
	 * Checks the submenu items that match the stored shuffle and repeat modes each time the menu
	 * is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SubMenu shuffleMenu;
		MenuItem shuffleItem;
		shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				PlaylistMode playlistMode;
				playlistMode = getPlaylistMode();
				int resId = (playlistMode == PlaylistMode.SEQUENTIAL) ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				shuffleItem = shuffleMenu.findItem(resId);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}

		SubMenu repeatMenu;
		MenuItem repeatItem;
		repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode repeatMode;
				repeatMode = getRepeatMode();
				int resId;
				switch (repeatMode) {
				case OFF: {
					resId = R.id.repeat_mode_off;
				}
				break;

				case ONE_TRACK: {
					resId = R.id.repeat_mode_single;
				}
				break;

				case ALL_TRACKS: {
					resId = R.id.repeat_mode_all;
				}
				break;

				default: {
					resId = R.id.repeat_mode_off;
				}
				break;
				}

				repeatItem = repeatMenu.findItem(resId);
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The list state is saved under "listState" and also kept in the field. The dialog scroll
	 * offset is read from the live view only while the info dialog is showing; otherwise the last
	 * known offset is not written.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingItem != null) {
			savedInstanceState.putParcelable(PENDING_ITEM, pendingItem);
		}
		savedInstanceState.putString(LAST_BAD_HTML, lastBadHtml);
		savedInstanceState.putBoolean(CURRENTLY_SHOWING_TRACK_INFO, showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View scrollview;
			scrollview = trackInfoView.findViewById(R.id.scrollview);
			if (scrollview != null) {
				trackInfoScrollY = scrollview.getScrollY();
				savedInstanceState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
			}
		}

		savedInstanceState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);

		savedInstanceState.putBoolean(INDETERMINATE_PROGRESS_PENDING, progressPending);
		savedInstanceState.putBoolean(NEED_REFRESH_PROGRESS_ACTION, needRefreshAction);
		savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		savedInstanceState.putString(STATUS_TEXT, statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * An expandable playlist is saved unless the manager is already saving or expanding. The
	 * background task is cancelled, the services unbound and the receivers unregistered, in step
	 * with onStart.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			boolean saved;
			saved = Audio83640_PlaylistManager.isSavingOrExpanding(this);
			if (!saved) {
				savePlaylist();
			}
		}

		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}

		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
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

		// Cached views are dropped so the next start looks them up again.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		LifecycleHelper.onActivityStopped(this);
	}

	/**
	 * Managed dialog ids, shared by onCreateDialog, onPrepareDialog and showDialog calls.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_LOAD = 3;

	/**
	 * Bundle keys used by onSaveInstanceState and read back in onCreate; changing a value loses
	 * state saved under the old one.
	 */
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	private static final String CURRENTLY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String PENDING_ITEM = "GettingTrackInfo";
	private static final String LAST_BAD_HTML = "LastBad7Html";
	private static final String INDETERMINATE_PROGRESS_PENDING = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_PROGRESS_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATUS_TEXT = "StatusText";

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT: {
			dialog = AboutDialogs.createAboutDialog(this);
		}
		break;

		case DIALOG_TRACK_INFO: {
			LayoutInflater li = LayoutInflater.from(this);
			int resId = R.layout.audio_track_info;
			// The inflated view is kept in trackInfoView because onPrepareDialog and
			// onSaveInstanceState read its children.
			trackInfoView = li.inflate(resId, null);

			resId = R.string.track_info_dialog_title;
			AlertDialog.Builder b;
			b = new AlertDialog.Builder(this).setTitle(resId);
			b.setView(trackInfoView);
			resId = android.R.string.ok;
			b.setPositiveButton(resId, new DialogClickListener5(this));
			dialog = b.setOnCancelListener(new DialogCancelListener11(this)).create();
		}
		break;

		case DIALOG_TRACK_LOAD: {
			final ProgressDialog pd;
			pd = new ProgressDialog(this);
			dialog = pd;

			int resId = R.string.getting_track_info;
			pd.setMessage(this.getString(resId));

			pd.setIndeterminate(true);
			// Cancelling the progress dialog is handled by LoadCancelListener6.
			pd.setOnCancelListener(new LoadCancelListener6(this));
		}
		break;

		default: {
			dialog = super.onCreateDialog(id);
		}
		break;
		}
		return dialog;
	}
}
