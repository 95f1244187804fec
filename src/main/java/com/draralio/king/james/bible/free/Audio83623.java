/*
 * Shows a list of audio tracks with player controls and hands playback to a bound audio service,
 * keeping that service's playlist and this activity's own playlist in step. The playlist is either
 * built directly from string-array resources or loaded, expanded and saved by a separate playlist
 * manager service. Results arrive through broadcast receivers registered in onStart and
 * unregistered in onStop. Shuffle and repeat modes live in one shared-preferences file and are
 * copied into both playlists whenever they change. The context and options menus route each choice
 * to the ringtone service, a share intent, the track-info dialogs or the audio cache service.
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
 * The list activity is also the click listener for the transport buttons and the shuffle and
 * repeat boxes; many fields are package-private so the receivers, service connections and
 * runnables built with this activity can read and write them.
 */
public class Audio83623
		extends SherlockListActivity
		implements View.OnClickListener
{
	/******************************
	 *** Implementation - fields ***
	 ******************************/

	private static boolean debugLogEnabled = true;

	/**
	 * Static helper consulted only in onCreate to decide whether the action bar shows home-as-up
	 * for the "classic" style.
	 */
	private static HomeAsUpPolicy metadataFetcher = new HomeAsUpPolicy();

	/**
	 * Inflated when dialog 2 is created; onPrepareDialog fills its fields and onSaveInstanceState
	 * reads its scroll position from it.
	 */
	private View trackInfoView;
	/**
	 * Saved under "TrackInfoScrollY" only while the info dialog is showing, read back in onCreate
	 * with a default of 0, and reset to 0 by prepareTrackInfoDialog.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;    // May include the current stream song
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	/**
	 * Multi-line stream status text built by postMetadata; an empty string makes onPrepareDialog
	 * hide that whole section.
	 */
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details are being fetched. It is set before dialog 3 is shown and saved as
	 * "GettingTrackInfo", so a recreated activity knows a request was in progress.
	 */
	AudioItem pendingItem;
	/**
	 * Running fetch task for dialog 3; onDestroy cancels it, and showTrackInfoResult clears it
	 * once a result is handed over.
	 */
	TrackInfoTask pendingTask;
	/**
	 * Declared volatile so that a write made on one thread is visible to the UI thread that calls
	 * isDifferentLastHtml; it is kept across recreation under "LastBad7Html".
	 */
	volatile String lastBadHtml;
	/**
	 * Cancelled and cleared in onStop whenever it is set.
	 */
	private CacheSyncTask5 metadataTask;

	/**
	 * This activity's own playlist object. The service keeps a separate reference, and
	 * isSamePlaylist decides whether the two describe the same list.
	 */
	Playlist playlist;
	private Audio83623$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * True when the track arrays need the playlist manager to expand them. It decides whether
	 * onCreate loads instead of building, whether onStop saves, and whether onRestart reloads.
	 */
	private boolean playlistExpandable;

	/**
	 * Set when the activity is about to be recreated for a configuration change, and cleared again
	 * in onPause.
	 */
	private boolean retainingConfig;

	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView artImageView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last title passed to setTrackTitle, saved as "StatusText" so onCreate can show it again
	 * before the service reconnects.
	 */
	String statusText;
	/**
	 * List view state saved in onSaveInstanceState, picked up in onRestoreInstanceState and
	 * applied once in onResume before being set back to null.
	 */
	private Parcelable listState;
	/**
	 * Null until onCreateOptionsMenu has found the refresh item; showProgressAction and
	 * hideProgressAction both check for that.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a progress request made while no refresh item existed, so onCreateOptionsMenu can
	 * apply it later; it survives recreation as "StartProgressWhenActionReady".
	 */
	private boolean progressPending;
	/**
	 * Decides whether the refresh item stays in the options menu; onCreate sets it only for
	 * expandable playlists.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to every list position to turn it into a playlist index, and subtracted again when
	 * selecting the current track in the list.
	 */
	private int listOffset;

	/**
	 * Set through the service connection and cleared in onDestroy; every use in this class first
	 * checks it for null.
	 */
	AudioService audioService;
	private Audio83623$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Decides whether onStart binds the cache service connection and whether onStop unbinds it.
	 */
	boolean ringtoneReady;
	private Audio83623$SetRingtoneReceiver ringtoneReceiver;

	PlaylistLoader metadataSource;
	/**
	 * When true and both the playlist and the service are present, refreshList may start track 0
	 * and then clears the flag; onCreate always starts it at false.
	 */
	boolean needsRestore;

	/**
	 * Null while the cache service is not bound; the download and delete menu actions then fall
	 * back to starting the service with an intent.
	 */
	AudioCacheService audioCacheService;

	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it from ActivityHelper only in
	 * that case.
	 */
	int themeId = -1;

	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private StreamType streamType = StreamType.STREAM;

	/**
	 * Created lazily by showToast and reused for every later message.
	 */
	private Toast toast = null;
	/**
	 * serviceBound and serviceBinding together stop onStart from binding twice while a bind is
	 * still in progress; onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * These flags decide which context-menu entries are added and acted on; shuffleEnabled also
	 * decides whether the options menu keeps its share item.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shuffleEnabled = true;
	boolean ignoreResults = false;
	/**
	 * Created with the activity, so it posts to the thread that built the activity; background
	 * fetch results go through it to reach the views.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Screen rotation read at the end of onCreate; it stays -1 if no display is returned.
	 */
	private int displayRotation = -1;
	private ServiceConnection serviceConnection = new PlayerServiceConnection9(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection17(this);
	private Audio83623$AudioCacheServiceReceiver audioCacheServiceReceiver;
	boolean blinkOn;
	/**
	 * Ticker that drives the blinking of the current-time text; startBlinking and stopBlinking
	 * control it.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable9(this));
	/**
	 * Posted one second later by updateSeekBar only while the service reports playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable9(this);

	/********************************
	 *** Implementation - methods ***
	 ********************************/

	/**
	 * Format a time in the player's time format
	 */
	static String formatTime(int time)
	{
		return TimeFormat.format(time);
	}

	/**
	 * Show play or pause button to match player state
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		// The pause button shows only when the service is playing this activity's playlist. If the
		// service is playing a different playlist, the play button stays visible.
		boolean show_pause = false;

		if (playing && isPlayingPlaylist()) {
			show_pause = true;
		}

		// Buttons are looked up once and then cached; if the layout has no such view the lookup
		// returns null and that button is left alone.
		if (null == playButton) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (null != playButton) {
			if (show_pause) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (null == pauseButton) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (null != pauseButton) {
			if (show_pause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Update shuffle icon
	 */
	private void updateShuffleIcon(PlaylistMode mode)
	{
		ImageView image = (ImageView)findViewById(R.id.indicator_shuffle);
		if (null == image) {
			return;
		}

		switch (mode) {
		case SEQUENTIAL:
			image.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_indicator_shuffle_off));
			break;

		case SHUFFLE:
			image.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_indicator_shuffle_on));
			break;

		// Any mode other than SHUFFLE falls back to the off icon.
		default:
			image.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_indicator_shuffle_off));
			break;
		}
	}

	/**
	 * Set the playlist mode, store it and optionally show a toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText)
	{
		// The local playlist is reordered at once when shuffle is switched on; switching to
		// SEQUENTIAL only changes the mode value.
		if (null != playlist) {
			playlist.setPlaylistMode(mode);

			if (PlaylistMode.SHUFFLE == mode) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = null;

		if (null != audioService) {
			servicePlaylist = audioService.getPlaylist();
		}

		if (null != servicePlaylist) {
			servicePlaylist.setPlaylistMode(mode);

			if (PlaylistMode.SHUFFLE == mode) {
				// The service playlist is reshuffled only when there is no local playlist or its
				// track set differs from the local one; when both hold the same tracks it keeps
				// its current order.
				if (null == playlist || !servicePlaylist.hasSameTracks(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIcon(mode);

		// This is the same preferences file that getPlaylistMode and getRepeatMode read. commit()
		// writes synchronously, so a read made straight afterwards sees the new value.
		SharedPreferences prefs = getSharedPreferences(
			"com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();

			if (null != editor) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// Menu callers pass null here, so only the tap on the shuffle or repeat box shows a toast.
		if (null != toastText && 0 < toastText.length()) {
			showToast(toastText);
		}
	}

	/**
	 * Update repeat icon
	 */
	private void updateRepeatIcon(RepeatMode mode)
	{
		ImageView image = (ImageView)findViewById(R.id.indicator_repeat);
		if (null == image) {
			return;
		}

		switch (mode) {
		case OFF:
			image.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_indicator_repeat_off));
			break;

		case ONE_TRACK:
			image.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_indicator_repeat_one));
			break;

		case ALL_TRACKS:
			image.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_indicator_repeat_all));
			break;

		default:
			image.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_indicator_repeat_off));
			break;
		}
	}

	/**
	 * Set the playlist repeat mode, store it and optionally show a toast.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText)
	{
		// Unlike setPlaylistMode, this never reorders anything; the service and the local playlist
		// each just take the new mode.
		if (null != audioService) {
			audioService.setRepeatMode(mode);
		}

		if (null != playlist) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIcon(mode);

		SharedPreferences prefs = getSharedPreferences(
			"com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();

			if (null != editor) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (null != toastText && 0 < toastText.length()) {
			showToast(toastText);
		}
	}

	/**
	 * Update both mode icons from the stored modes
	 */
	// Small steps that the receivers, connections and info helpers call.
	static boolean refreshNowPlaying()
	{
		return true;
	}

	static boolean updateElapsedText()
	{
		return false;
	}

	/**
	 * Clearing the flag stops refreshList from starting track 0 on its own.
	 */
	void restoreRingtoneSettings()
	{
		needsRestore = false;
	}

	/**
	 * Drops the reference tied to the cache service once its connection is lost.
	 */
	void onCacheServiceLost()
	{
		metadataSource = null;
	}

	/**
	 * Sets the remembered dialog scroll offset back to the top.
	 */
	void prepareTrackInfoDialog()
	{
		trackInfoScrollY = 0;
	}

	void clearTrackInfoFields()
	{
		pendingItem = null;
	}

	void resetTrackInfoState()
	{
		pendingTask = null;
	}

	/**
	 * Both modes come from the shared-preferences file, so the icons match what was last stored
	 * even before a playlist exists.
	 */
	void updateModeIcons()
	{
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * Set total time text
	 */
	private void setTotalTime(String time)
	{
		// Cached after the first successful lookup, like the other text views in this class;
		// onStop does not clear this one.
		if (null == totalTimeView) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}

		if (null != totalTimeView) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Set current time text
	 */
	final void setCurrentTime(String time)
	{
		if (null == currentTimeView) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}

		if (null != currentTimeView) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Set track title text
	 */
	final void setTrackTitle(String title)
	{
		// The text is stored before the view lookup, so it is still saved in the instance state
		// even when the layout has no title view.
		this.statusText = title;

		if (null == trackTitleView) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (null != trackTitleView) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Reset seek bar and current time
	 */
	void resetSeekBar()
	{
		// onStop clears the cached seek bar, so it is looked up again here when needed.
		if (null == seekBar) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}

		if (null != seekBar) {
			seekBar.setProgress(0);
		}

		setCurrentTime("0:00");
	}

	/**
	 * Start blinking the current time
	 */
	void startBlinking()
	{
		// Nothing starts unless the current-time view has already been looked up; the view is made
		// visible so blinking begins from a shown state.
		if (null != progressTicker && null != currentTimeView) {
			progressTicker.start();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stop blinking the current time
	 */
	void stopBlinking()
	{
		if (null != progressTicker) {
			progressTicker.stop();
		}
	}

	/**
	 * Friendly name for a ringtone type
	 * @param type Ringtone type
	 * @return Name of type
	 */
	private String getRingtoneTypeName(int type)
	{
		String typeText = null;

		// Only the three RingtoneManager type constants are accepted; any other value throws, and
		// that includes the error-toast paths of setAsRingtone.
		switch (type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			typeText = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			typeText = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			typeText = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return typeText;
	}

	/**
	 * Set ringtone from a track
	 *
	 * @param position List position of track to set as ringtone
	 * @param ringtoneType Type of ringtone (see RingtoneManager)
	 */
	private void setAsRingtone(int position, int ringtoneType)
	{
		// Checks run in this order: storage mounted, playlist present, item found, not a live
		// stream, and, for TYPE_RINGTONE only, a phone radio. The first check that fails shows a
		// long toast and returns.
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this,
				getString(
					R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)),
				Toast.LENGTH_LONG).show();
			return;
		}

		AudioItem item = null;

		if (null != playlist) {
			// An out-of-range position leaves the item null, which produces the could-not-get-item
			// toast below.
			if (playlist.isValidIndex(position)) {
				item = playlist.getItem(position);
			}
		}
		else {
			Toast.makeText(this,
				R.string.error_no_playlist,
				Toast.LENGTH_LONG).show();
			return;
		}

		if (null == item) {
			Toast.makeText(this,
				R.string.error_could_not_get_selected_item,
				Toast.LENGTH_LONG).show();
			return;
		}

		if (item.getType().isLiveStream()) {
			Toast.makeText(this,
				getString(
					R.string.unable_to_set_live_stream,
					getRingtoneTypeName(ringtoneType)),
				Toast.LENGTH_LONG).show();
			return;
		}
		else if (!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this,
				R.string.unable_to_set_ringtone_on_wifi,
				Toast.LENGTH_LONG).show();
			return;
		}

		// The work is done by SetRingtoneService; its success or error comes back through the
		// receiver registered in onStart for RINGTONE_SET and ERROR.
		Intent intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
		intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		startService(intent);
	}

	/**
	 * Load playlist asynchronously
	 * @param maxAge Maximum age, in milliseconds, for playlist to count as new
	 */
	private void loadPlaylist(long maxAge)
	{
		// Runs asynchronously through the playlist manager service; the result arrives as a
		// PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR broadcast. Callers pass 86400000 ms (24
		// hours), or 0 from onCreate when a track-info dialog was showing or pending.
		Intent intent = new Intent(
			"com.draralio.king.james.bible.free.Audio83623.PlaylistManager.action.LOAD",
			null, this, Audio83623_PlaylistManager.class);
		intent.putExtra(
			"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
			"Audio83623_playlist.json");
		intent.putExtra(
			"com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS",
			maxAge);
		startService(intent);
	}

	/**
	 * Save playlist asynchronously
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent(
			"com.draralio.king.james.bible.free.Audio83623.PlaylistManager.action.SAVE",
			null, this, Audio83623_PlaylistManager.class);
		intent.putExtra(
			"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
			"Audio83623_playlist.json");
		// The playlist is handed over through a static setter before the service starts, so the
		// manager has it when it handles SAVE.
		Audio83623_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/* Expand playlist asynchronously
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent(
				"com.draralio.king.james.bible.free.Audio83623.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio83623_PlaylistManager.class);

		// Builds an empty shell that carries only the folder, the source, both stored modes and
		// this activity's class name; the manager fills in the tracks from the four array resource
		// IDs put into the intent below.
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist pl = expander.setFolder("Audio83623/playlist_513012_530702_83623")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setActivityClassName(getClass().getName())
			.build();

		if (null != pl) {
			Audio83623_PlaylistManager.setCurrentPlaylist(pl);

			intent.putExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio83623_track_files);
			intent.putExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio83623_track_titles);
			intent.putExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio83623_track_descriptions);
			intent.putExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio83623_track_types);
			intent.putExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				"Audio83623_playlist.json");
			intent.putExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
			startService(intent);
			// The refresh item shows a spinner until the expansion result comes back.
			showProgressAction();
		}
		else {
			// When no shell could be built, the list is redrawn with whatever playlist is already
			// held.
			Toast.makeText(this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();

			ListView lv = getListView();
			refreshList(lv);
		}
	}

	/**
	 * Set the playlist and list adapter
	 */
	void refreshList(ListView lv)
	{
		if (null != lv) {

			// The adapter is created only once; later calls just point it at the current playlist,
			// so the list keeps its view objects.
			if (null == getListAdapter()) {
				// Set adapter
				PlaylistAdapter adapter = new PlaylistAdapter(
						this, playlist,
						R.layout.audio_list_row_audio83623);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (null != adapter) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the scroll position written by saveListPosition. The values go in the
			// activity's own preferences, not in the shared mode file; for example, index 12 with
			// top -30 shows row 12 shifted 30 px up.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (null != prefs) {

				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				ListView listView = getListView();

				listView.setSelectionFromTop(listIndex, listTop);
			}

			if (needsRestore && null != playlist && null != audioService) {
				boolean playerHasPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Example: if the service is paused on another playlist, track 0 of this one
				// starts; if it is paused on this playlist, nothing starts, so resuming keeps the
				// position. The flag is cleared either way.
				if (audioService.isStopped() || (audioService.isPaused() && !playerHasPlaylist)) {
					playTrack(0);
				}
				needsRestore = false;
			}
		}
	}

	/**
	 * Save list scroll position and player state
	 */
	private void saveListPosition()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// The top offset is the first visible row's pixel position, 0 when the list has no
		// children, so setSelectionFromTop can restore the exact scroll.
		int listTop = (null == firstChild) ? 0 : firstChild.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();

			if (null != editor) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				if (null != playlist) {
					// The player state and current index are written beside the scroll position in
					// the same commit.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * Build the "listening to" text for a track
	 */
	private String buildTrackTitle(AudioItem item)
	{
		// Example: title "Psalm 23", album "Psalms", artist "Reader" and no year gives "Psalm 23
		// (Psalms, Reader)", followed by a space and the URI if the item has a public URI. An item
		// with no title uses its URI alone, and the result is always wrapped in the listening_to
		// format.
		String titleFormatString = "";
		String title = "";
		String album = "";
		String artist = "";
		String year = "";
		boolean hasAlbum = true;
		boolean hasArtist = true;
		boolean hasYear = true;

		if (null != item) {
			title = item.getTitle();
			if (null != title && 0 < title.length()) {

				titleFormatString = title;
				album = item.getAlbum();
				artist = item.getArtist();
				year = item.getYear();
				hasAlbum = (null != album && 0 < album.length());
				hasArtist = (null != artist && 0 < artist.length());
				hasYear = (null != year && 0 < year.length());

				if (hasAlbum || hasArtist || hasYear) {
					titleFormatString += " (";

					if (hasAlbum) {
						titleFormatString += album;

						if (hasArtist) {
							titleFormatString += ", " + artist;
						}

						if (hasYear) {
							titleFormatString += ", " + year;
						}
					}
					else if (hasArtist) {
						titleFormatString += artist;

						if (hasYear) {
							titleFormatString += ", " + year;
						}
					}
					else if (hasYear) {
						titleFormatString += year;
					}

					titleFormatString += ")";
				}

				if (item.hasPublicUri()) {
					if (0 < titleFormatString.length()) {
						titleFormatString += " ";
					}

					String subtitle = item.getUri();
					titleFormatString += subtitle;
				}
			}
			else {
				String name = item.getUri();
				if (null == name || 0 >= name.length()) {
					titleFormatString = "";
				}
				else {
					titleFormatString = item.getUri();
				}
			}
		}
		else {
			titleFormatString = "";
		}

		return getString(
			R.string.listening_to, titleFormatString);
	}

	/**
	 * Fill the track info fields from an item and its stream metadata.
	 */
	void postMetadata(AudioItem item, StreamMetadata metadata)
	{
		final String newline = System.getProperty("line.separator");

		// The check against empty() compares references, so only an object identical to what
		// empty() returns counts as no metadata.
		if (null != metadata && metadata != StreamMetadata.empty()) {
			if (0 < metadata.getSongTitle().length()) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}

			// A nonzero status means the stream is reported online. The next four lines are
			// current/unique, peak and max listener counts and the bitrate, each on its own line.
			StringBuilder sb = new StringBuilder(
				(0 != metadata.getStatus())
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline));
			sb.append(newline);
			sb.append(getString(
				R.string.metadata_current_listeners,
				metadata.getCurrentListeners(),
				metadata.getUniqueListeners()));
			sb.append(newline);
			sb.append(getString(
				R.string.metadata_peak_listeners, metadata.getPeakListeners()));
			sb.append(newline);
			sb.append(getString(
				R.string.metadata_max_listeners, metadata.getMaxListeners()));
			sb.append(newline);
			sb.append(getString(
				R.string.metadata_bitrate, metadata.getBitrate()));

			trackInfoShoutcast = sb.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// Album, artist and year are always cleared, so the info dialog hides those sections; only
		// the title, stream status and description can appear.
		trackInfoAlbum = "";
		trackInfoArtist = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clear the pending request and hand the result to the UI thread.
	 */
	void showTrackInfoResult(AudioItem item, StreamMetadata metadata)
	{
		// Both pending fields are cleared before the hand-off, so a later save no longer records a
		// request in progress; the dialog update itself runs on the UI thread through uiHandler.
		pendingTask = null;
		pendingItem = null;

		if (null != uiHandler) {
			uiHandler.post(new PlayTrackDelayedRunnable(this, item, metadata));
		}
	}

	/**
	 * Whether a track has been downloaded to the cache
	 */
	boolean isCached(String name)
	{
		// A track counts as cached only while the cache service is bound and a file exists at the
		// path that service gives for the name; an empty or null name is never cached.
		return null != audioCacheService && null != name && 0 < name.length()
			&& new File(audioCacheService.getFilePath(name)).exists();
	}

	/**
	 * Return true if the given value is set and differs from lastBadHtml.
	 */
	boolean isDifferentLastHtml(String html)
	{
		// A null value and a value equal to the recorded bad one both return false; any other
		// value returns true.
		return (null == html || html.equals(lastBadHtml)) ? false : true;
	}

	/**
	 * Play a track from the list
	 *
	 * @param position List position of track
	 */
	void playTrack(int position)
	{
		if (null != playlist) {
			// The local index moves even when no service is bound, so the list can still mark the
			// chosen row.
			playlist.setCurrentIndex(position);
		}

		if (null != (AudioItem)getListAdapter().getItem(position) && null != audioService) {
			// The service receives this activity's playlist, prepares it, has auto-resume turned
			// off, and gets a play intent carrying the index.
			audioService.setPlaylist(playlist);
			audioService.preparePlaylist();
			audioService.setAutoResume(false);

			Intent intent = new Intent(
				audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", position);
			startService(intent);

			// Clearing the cached title view makes updateSeekBar read the now-playing text again,
			// because it sets the title only when that view is null.
			trackTitleView = null;

			// Binding is started here if it has not happened yet; the connection callback then
			// takes over. When already bound, the seek bar is refreshed at once.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Give the service a new playlist, keeping its current track where
	 * possible.
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (null != audioService && null != newPlaylist) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (null != servicePlaylist) {
				Playlist.sync();

				// When the service already holds this activity's exact playlist, its index is left
				// alone. Otherwise the new list must be the same playlist, or the service keeps
				// its old one untouched.
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					int index = servicePlaylist.getCurrentIndex();

					// The service's index is trusted only if it still points at the item being
					// played. Otherwise the item is searched in the new list by identity and then
					// by URI. Example: a playing item at old index 3 that sits at index 5 in the
					// new list makes the new list's current index 5.
					if (-1 == index
						|| !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (null != current) {
							index = newPlaylist.indexOf(current);
							if (-1 == index) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						}
						else {
							index = -1;
						}
					}

					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// The new list takes over the service's player state, so play or pause display
				// stays correct after the swap.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.preparePlaylist();
		}
	}

	/**
	 * Show a toast, reusing the same one
	 */
	private void showToast(String text)
	{
		if (null != text && 0 < text.length()) {
			// One toast is reused, so quick taps replace its text instead of queueing several
			// messages.
			if (null == toast) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (null != toast) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Stored repeat mode
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;

		SharedPreferences prefs = getSharedPreferences(
			"com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (null != prefs) {
			// valueOf throws on a stored string that is not a RepeatMode name, so the fallbacks
			// below run only if no preferences object is returned.
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (null == mode) {
			if (null != playlist) {
				mode = playlist.getRepeatMode();
			}
			else if (null != audioService) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * Stored playlist mode
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;

		SharedPreferences prefs = getSharedPreferences(
			"com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
		if (null != prefs) {
			// Same pattern as getRepeatMode: the stored name wins, the default is SEQUENTIAL, and
			// the fallbacks apply only without a preferences object.
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}

		if (null == mode) {
			if (null != playlist) {
				mode = playlist.getPlaylistMode();
			}
			else if (null != audioService) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Whether the service is playing this activity's playlist
	 */
	final boolean isPlayingPlaylist()
	{
		return null != audioService && null != playlist
			&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Whether the device can make phone calls
	 */
	private boolean hasPhone()
	{
		TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service counts as a phone; only a reported PHONE_TYPE_NONE counts as
		// having none.
		return null == telephony || TelephonyManager.PHONE_TYPE_NONE != telephony.getPhoneType();
	}

	/**
	 * Build a share intent for the current track
	 */
	private Intent createShareIntent()
	{
		String shareProlog = "";

		// The share text comes from the service's now-playing text plus the item's public URI,
		// then from the local playlist's current item, and finally from the app title when both
		// are empty.
		if (null != audioService && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (null != title && 0 < title.length()
				&& !title.equals(getString(R.string.no_track))) {
				shareProlog = getString(R.string.listening_to, title);
			}

			AudioItem item = audioService.getCurrentItem();
			if (null != item && item.hasPublicUri()) {
				if (0 < shareProlog.length()) {
					shareProlog += " ";
				}
				shareProlog += item.getUri();
			}
		}
		else if (null != playlist && -1 != playlist.getCurrentIndex()) {
			shareProlog = buildTrackTitle(playlist.getCurrentItem());
		}

		String shareText = (0 == shareProlog.length())
			? getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId))
			: shareProlog;

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * Show progress in the refresh action, or remember to once it exists
	 */
	private void showProgressAction()
	{
		// When the menu has not been built yet, the request is remembered and onCreateOptionsMenu
		// shows the spinner later.
		if (null != refreshMenuItem) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	/**
	 * Remove progress from the refresh action
	 */
	final void hideProgressAction()
	{
		if (null != refreshMenuItem) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Update seek bar, times and buttons from the player
	 */
	final void updateSeekBar()
	{
		// The seek bar is looked up on every call because onStop clears the cached reference.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (null == seekBar) {
			return;
		}

		if (null != audioService && isPlayingPlaylist()) {
			seekBar.setEnabled(true);

			if (audioService.hasCurrentTrack()) {
				seekBar.setMax(audioService.getDuration());

				if (null == trackTitleView) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int position = audioService.getCurrentPosition();
				// A position or duration of -1 is shown as 0 and "0:00" instead of being
				// formatted.
				if (-1 != position) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormat.format(position));
				}
				else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				int duration = audioService.getDuration();
				if (-1 != duration) {
					setTotalTime(TimeFormat.format(duration));
				}
				else {
					setTotalTime("0:00");
				}

				// The progress updater is posted one second ahead only while playing, so a paused
				// track does not keep scheduling updates.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000L);
				}
			}
			else {
				seekBar.setProgress(0);
			}

			// A new change listener is attached on each call; it replaces the previous one.
			seekBar.setOnSeekBarChangeListener(new AltPlayerSeekBarListener(this));
			updatePlayPauseButtons(audioService.isPlaying());
		}
		else {
			// With no service, or with the service on another playlist, the bar is disabled and
			// the buttons are left as they were.
			seekBar.setEnabled(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed()
	{
		// The helper is called before the default back handling finishes the activity.
		LifecycleHelper.checkActivity(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		if (null != view) {
			int id = view.getId();

			if (R.id.play == id) {
				if (null != audioService) {
					// Play sends the service this playlist and its current index, falling back to
					// 0 when there is no playlist, along with player type 0.
					audioService.setPlaylist(playlist);
					audioService.preparePlaylist();

					Intent intent = new Intent(
						audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX",
						null != playlist ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (R.id.pause == id) {
				if (null != audioService) {
					startService(new Intent(
						audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (R.id.stop == id) {
				if (null != audioService) {
					startService(new Intent(
						audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (R.id.prev == id) {
				// When the service is not playing this playlist, previous and next only move the
				// local index and redraw the list; nothing starts playing.
				if (isPlayingPlaylist()) {
					startService(new Intent(
						audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (null != playlist) {
					playlist.previous();

					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (null != adapter) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			}
			else if (R.id.next == id) {
				if (isPlayingPlaylist()) {
					startService(new Intent(
						audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (null != playlist) {
					playlist.next(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (null != adapter) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			}
			else if (R.id.indicator_shuffle_box == id) {
				// The shuffle box toggles between the two modes, and the repeat box cycles OFF,
				// ONE_TRACK, ALL_TRACKS and back to OFF, each step with a toast.
				if (PlaylistMode.SEQUENTIAL == getPlaylistMode()) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (R.id.indicator_repeat_box == id) {
				RepeatMode mode = getRepeatMode();

				switch (mode) {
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
	 * Offer user options based on type and status of current track.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// The menu item id holds the row position set in onCreateContextMenu, and the group id
		// picks the action; adding listOffset gives the playlist index.
		int itemId = item.getItemId();
		if (-1 == itemId) {
			return super.onContextItemSelected(item);
		}

		int position = this.listOffset + itemId;

		switch (item.getGroupId())
		{
		case 1:
			if (ringtoneEnabled) {
				setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
			}
			break;

		case 2:
			if (notificationEnabled) {
				setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;

		case 3:
			if (alarmEnabled) {
				setAsRingtone(position, RingtoneManager.TYPE_ALARM);
			}
			break;

		case 4:
			if (shareEnabled) {
				Intent shareIntent = null;
				if (null != playlist) {
					AudioItem shareItem = playlist.getItem(position);
					if (null != shareItem) {
						String shareProlog = buildTrackTitle(shareItem);
						if (0 == shareProlog.length()) {
							// App title is derived from Activity meta-data
							shareProlog = getString(
								R.string.listening_to,
								ActivityHelper.getAppTitle(this, themeId));
						}

						shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, shareProlog);
					}
					else {
						Toast.makeText(this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}

				if (null != shareIntent) {
					startActivity(shareIntent);
				}
			}
			break;

		case 6:
			if (null != playlist) {
				AudioItem infoItem = playlist.getItem(position);
				if (null != infoItem) {
					infoItem.getType().isLiveStream();
					// The item is remembered first, because showing dialog 3 runs onPrepareDialog,
					// which reads pendingItem to start the fetch.
					pendingItem = infoItem;
					showDialog(3);
				}
			}
			break;

		case 11:
			if (null != playlist) {
				AudioItem item2 = playlist.getItem(position);
				// Live streams and items that cannot be cached are skipped; the third
				// queueDownload argument matches the AUTOPLAY extra that the fallback intent
				// sends.
				if (null != item2 && item2.isCacheable() && !item2.getType().isLiveStream()) {
					if (null != audioCacheService) {
						audioCacheService.queueDownload(item2.getUri(), false, true);
					}
					else {

						Intent intent = new Intent(
								"com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra(
								"com.draralio.king.james.bible.free.extra.FROM_URI", item2.getUri());
						intent.putExtra(
								"com.draralio.king.james.bible.free.extra.AUTOPLAY", true);

						startService(intent);
					}
				}
			}
			break;

		case 12:
			if (null != playlist) {
				AudioItem item2 = playlist.getItem(position);
				if (null != item2 && item2.isCacheable() && !item2.getType().isLiveStream()) {
					if (null != audioCacheService) {
						audioCacheService.queueDownload(item2.getUri(), false, false);
					}
					else {

						Intent intent = new Intent(
								"com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra(
								"com.draralio.king.james.bible.free.extra.FROM_URI", item2.getUri());
						intent.putExtra(
								"com.draralio.king.james.bible.free.extra.AUTOPLAY", false);

						startService(intent);
					}
				}
			}
			break;

		case 13:
			if (null != playlist && null != audioCacheService) {
				AudioItem item2 = playlist.getItem(position);
				// Cancelling needs a bound cache service; this group has no intent fallback.
				if (null != item2) {
					audioCacheService.cancelDownload(item2.getUri());
				}
			}
			break;

		case 14:
			playTrack(position);
			break;

		case 15:
			playTrack(position);
			break;

		case 16:
			if (null != audioService && null != playlist) {
				boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
					&& playlist.isCurrentIndex(position);
				// Pause and stop act only when the chosen row is the service's current track in
				// this playlist.
				if (isCurrentTrack) {
					audioService.preparePlaylist();
					audioService.setAutoResume(false);

					Intent serviceIntent = new Intent(
						audioService.getPauseAction(),
						null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			break;

		case 17:
			if (null != audioService && null != playlist) {
				boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
					&& playlist.isCurrentIndex(position);
				if (isCurrentTrack) {
					audioService.preparePlaylist();
					audioService.setAutoResume(false);

					Intent serviceIntent = new Intent(
						audioService.getStopAction(),
						null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			break;

		case 18:
			if (null != audioService && null != playlist) {
				boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
					&& playlist.isCurrentIndex(position);
				boolean redisplayList = false;

				// For the current track the player seeks to 0 as well; for any row the cached size
				// recorded by the cache service is set to 0, and the list is redrawn when
				// something changed.
				if (isCurrentTrack) {
					audioService.preparePlaylist();
					audioService.setAutoResume(false);

					// Back to beginning of track
					audioService.seekTo(0);

					if (null != audioCacheService) {
						audioCacheService.setSize(playlist.getItemUri(position), 0);
					}

					redisplayList = true;
				}
				else if (null != audioCacheService) {
					audioCacheService.setSize(playlist.getItemUri(position), 0);
					redisplayList = true;
				}

				if (redisplayList) {
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (null != adapter) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;

		case 19:
			if (null != playlist) {
				AudioItem item2 = playlist.getItem(position);
				if (null != item2) {
					if (null != audioCacheService) {
						// Without a bound cache service, deletion is requested by starting that
						// service with a DELETE intent.
						audioCacheService.deleteAudio(item2.getUri());
					}
					else {

						Intent intent = new Intent(
								"com.draralio.king.james.bible.free.AudioCache.action.DELETE",
								null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra(
								"com.draralio.king.james.bible.free.extra.FROM_URI", item2.getUri());

						startService(intent);
					}
				}
			}
			break;

		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls stub is inflated in code; if inflating returns nothing, the stub is hidden.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (null != stub) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (null == controls) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView titleView = (TextView)controls.findViewById(R.id.track_title);
				if (null != titleView) {
					// parseColor throws IllegalArgumentException on a bad string, which leaves the
					// layout's color in place.
					try {
						titleView.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// Keep the default color
					}
				}
			}
		}

		if (null == playButton) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (null != playButton) {
			playButton.setOnClickListener(this);
		}

		if (null == pauseButton) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (null != pauseButton) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (null != prevButton) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (null != nextButton) {
			nextButton.setOnClickListener(this);
		}

		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (null != shuffleBox) {
			shuffleBox.setOnClickListener(this);
		}

		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (null != repeatBox) {
			repeatBox.setOnClickListener(this);
		}

		if (-1 == this.themeId) {
			this.themeId = ActivityHelper.getThemeIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			ActivityHelper.applyActionBarStyle(actionBar, false, metadataFetcher.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.setupActionBar(this, actionBar, this.themeId);
		}

		ListView listView = getListView();
		// Long presses on list rows then reach onCreateContextMenu.
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (null != frosting) {
			frosting.setBackgroundColor(2134061875);
		}

		boolean trackInfoPending;

		if (null != savedInstanceState) {
			// The dialog and fetch fields come back under the same keys onSaveInstanceState
			// writes; trackInfoPending is true when a fetch was in progress or the info dialog was
			// open.
			boolean wasShowing = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = (null != pendingItem) ? true : wasShowing;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			this.statusText = savedInstanceState.getString("StatusText");
			if (null != this.statusText) {
				setTrackTitle(this.statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			trackInfoPending = false;
		}

		needsRestore = false;

		// There are three cases. If the manager is idle and the playlist is expandable, it is
		// loaded. If the manager is idle and the playlist is not expandable, it is built from the
		// arrays and shown at once. If the manager is busy, nothing new starts.
		if (!Audio83623_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Audio83623_track_types,
				R.array.Audio83623_track_files);

			if (playlistExpandable) {
				this.needRefreshAction = true;
				// Loading passes 0 instead of 24 hours when a track-info dialog was showing or
				// pending.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
			}
			else {
				playlist = new PlaylistExpander(this).setFolder("Audio83623/playlist_513012_530702_83623")
					.setTracks(this,
						R.array.Audio83623_track_files,
						R.array.Audio83623_track_titles,
						R.array.Audio83623_track_descriptions,
						R.array.Audio83623_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setActivityClassName(getClass().getName())
					.build();
				refreshList(listView);
			}
		}
		else {
			// While the manager is busy, only a fresh start works out expandability; a recreated
			// activity keeps the value it saved.
			if (null == savedInstanceState) {
				this.needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio83623_track_types,
					R.array.Audio83623_track_files);
			}

			if (Audio83623_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
		LifecycleHelper.onActivityCreated(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (null != display) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Menu items get the raw row position as their id, and onContextItemSelected adds
		// listOffset back.
		int position = info.position + listOffset;

		if (null != playlist && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (null != item) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry appears only on devices that report a phone radio.
			if (ringtoneEnabled && hasPhone()) {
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

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		// Dialog 2 shows the fetched details and dialog 3 is the indeterminate progress shown
		// while fetching; the work itself starts in onPrepareDialog, which runs each time a dialog
		// is shown.
		switch (id) {
		case ActivityHelper.DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;

		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogConfirmListener(this))
				.setOnCancelListener(new PlaybackDialogCancelListener2(this))
				.create();
			break;

		case 3:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TaskCancelListener3(this));
				break;
			}

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shuffleEnabled) {
			// The share provider gets its intent when the menu is built, so its text reflects the
			// track at that moment.
			MenuItem shareItem = menu.findItem(R.id.share);
			if (null != shareItem) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (null != provider) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		// The default menu is inflated after the list menu; the refresh item is then either kept
		// as the spinner host or removed.
		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgressAction();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();

		// A running fetch is cancelled and its item dropped, so no late result reaches a destroyed
		// activity.
		if (null != pendingTask) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		this.audioService = null;

		if (null != artImageView) {
			artImageView.setImageDrawable(null);
			artImageView.setBackgroundDrawable(null);
			artImageView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int trackIndex = listOffset + position;
		// Rows that map to a negative playlist index are ignored.
		if (0 <= trackIndex) {
			playTrack(trackIndex);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;

		switch (item.getItemId()) {
		case R.id.stop:
			if (null != this.audioService) {
				startService(new Intent(
					this.audioService.getStopAction(), null, this, this.audioService.getClass()));
			}
			handled = true;
			break;

		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		// The shuffle items leave handled false, so ActivityHelper and the superclass are still
		// offered the item afterwards.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;

		case R.id.repeat_mode_off:
			// The repeat items change the mode only while a playlist exists; otherwise they are
			// passed on like unhandled items.
			if (null != playlist) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
				break;
			}
			handled = false;
			break;

		case R.id.repeat_mode_single:
			if (null != playlist) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
				break;
			}
			handled = false;
			break;

		case R.id.repeat_mode_all:
			if (null != playlist) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
				break;
			}
			handled = false;
			break;

		case R.id.goto_current_track:
			if (null != playlist) {
				AudioService service = this.audioService;
				if (null != service && playlist.isSamePlaylist(service.getPlaylist())
					&& service.hasCurrentTrack()) {
					// The list jumps to the service's current index minus listOffset; in every
					// other case a toast says there is no current track.
					getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		default:
			handled = false;
			break;
		}

		return handled
			|| ActivityHelper.handleOptionsItem(this, item)
			|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onActivityPaused(this);
		super.onPause();
		// The list position is saved on every pause, so refreshList can restore it later.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (2 == id) {
			// Each section, with its heading, line and text, is shown only when its value is
			// non-empty and hidden otherwise; a missing title shows the no-title string instead.
			if (showingTrackInfo && null != trackInfoView) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (null != titleText) {
					if (null != trackInfoTitle && 0 < trackInfoTitle.length()) {
						titleText.setText(trackInfoTitle);
					}
					else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (null != trackInfoArtist && 0 < trackInfoArtist.length()) {
					if (null != artistHeading) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (null != artistLine) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (null != artistText) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (null != artistHeading) {
						artistHeading.setVisibility(View.GONE);
					}
					if (null != artistLine) {
						artistLine.setVisibility(View.GONE);
					}
					if (null != artistText) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (null != trackInfoAlbum && 0 < trackInfoAlbum.length()) {
					if (null != albumHeading) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (null != albumLine) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (null != albumText) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (null != albumHeading) {
						albumHeading.setVisibility(View.GONE);
					}
					if (null != albumLine) {
						albumLine.setVisibility(View.GONE);
					}
					if (null != albumText) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (null != trackInfoYear && 0 < trackInfoYear.length()) {
					if (null != yearHeading) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (null != yearLine) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (null != yearText) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (null != yearHeading) {
						yearHeading.setVisibility(View.GONE);
					}
					if (null != yearLine) {
						yearLine.setVisibility(View.GONE);
					}
					if (null != yearText) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (null != trackInfoShoutcast && 0 < trackInfoShoutcast.length()) {
					if (null != shoutcastHeading) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (null != shoutcastLine) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (null != shoutcastText) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (null != shoutcastHeading) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (null != shoutcastLine) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (null != shoutcastText) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (null != trackInfoDescription && 0 < trackInfoDescription.length()) {
					if (null != descriptionHeading) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (null != descriptionLine) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (null != descriptionText) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (null != scrollView) {
							// Restoring the scroll is posted, so it runs after the description
							// text has been laid out.
							scrollView.post(new ScrollToPositionRunnable7(this, scrollView));
						}
					}
				}
				else {
					if (null != descriptionHeading) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (null != descriptionLine) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (null != descriptionText) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (3 == id) {
			AudioItem item = pendingItem;

			if (null != item) {
				if (item.getType().isLiveStream()) {
					// A live stream whose URI matches the recorded bad value is not fetched again;
					// empty metadata is delivered straight away.
					if (isDifferentLastHtml(item.getUri())) {
						pendingItem = item;

						ItemErrorListener listener = new ItemErrorListener(this, item);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						pendingTask = task;

						task.execute(new String[] { item.getUri() });
					}
					else {
						showTrackInfoResult(item, StreamMetadata.empty());
					}
				}
				else {
					pendingItem = item;
					TrackInfoListener5 listener = new TrackInfoListener5(this, item);

					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						pendingTask = task;

						try {
							String uri = item.getUri();
							// Asset paths are the playlist folder plus the URI; without a playlist
							// a fixed folder string is used, and an empty folder leaves the URI
							// alone.
							String folder = playlist != null ? playlist.getFolder() : "Audio83623/playlist_513012_530702_83623";
							String path = (null != folder && !"".equals(folder))
								? folder + "/" + uri : uri;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						}
						catch (IOException e) {
							// If the asset cannot be opened, the pending state is cleared and the
							// dialog is updated from the item alone.
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;

							// Invalid asset
							if (null != uiHandler) {
								uiHandler.post(new ShowTrackInfoRunnable3(this, item));
							}
						}
					}
					else {
						StreamInfoTask task = new StreamInfoTask(listener);
						pendingTask = task;

						task.execute(new String[] { item.getUri() });
					}
				}
			}
			else if (null != uiHandler) {
				// With no pending item, a failure runnable is posted.
				uiHandler.post(new TrackInfoFailedRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (null != shuffleItem) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (null != subMenu) {
				// Before the menu shows, the radio items are checked to match the stored modes,
				// not any state held in the menu.
				MenuItem checkedItem = subMenu.findItem(
					(PlaylistMode.SEQUENTIAL == getPlaylistMode())
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (null != checkedItem) {
					checkedItem.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (null != repeatItem) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (null != subMenu) {
				RepeatMode mode = getRepeatMode();
				int checkedId;

				switch (mode) {
				case OFF:
					checkedId = R.id.repeat_mode_off;
					break;

				case ONE_TRACK:
					checkedId = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					checkedId = R.id.repeat_mode_all;
					break;

				default:
					checkedId = R.id.repeat_mode_off;
					break;
				}

				MenuItem checkedItem = subMenu.findItem(checkedId);
				if (null != checkedItem) {
					checkedItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Only expandable playlists are refreshed. An EXPANDED status expands again, a SAVED
		// status reloads with the 24-hour age, and any other status leaves things as they are.
		if (playlistExpandable) {
			LifecycleHelper.detachAll();

			PlaylistStatus status = Audio83623_PlaylistManager.getStatus(this);
			if (PlaylistStatus.EXPANDED == status) {
				expandPlaylist();
			}
			else if (PlaylistStatus.SAVED == status) {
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

		if (null != listState) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// The flag is set before the superclass call and cleared again by the next onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);

		// The list state is kept in the field as well as in the bundle.
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);

		if (null != pendingItem) {
			state.putParcelable("GettingTrackInfo", pendingItem);
		}

		state.putString("LastBad7Html", lastBadHtml);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The dialog scroll offset is captured only while the info dialog is showing; otherwise
		// the value from the last capture is not written.
		if (showingTrackInfo && null != trackInfoView) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (null != scrollView) {
				trackInfoScrollY = scrollView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", progressPending);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		LifecycleHelper.onActivityStarted(this);
		ActivityHelper.applyTheme(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getStreamType(this);

		// Binding starts only when the service is neither bound nor being bound, and the intent
		// carries player type 0.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;

			Intent intent = new Intent(
				"com.draralio.king.james.bible.free.audio.action.START",
				null, this, AudioService.class);
			intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only if its field is null, and onStop nulls the field after
		// unregistering, so the two calls stay paired.
		if (null == audioServiceReceiver) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio83623$AudioServiceReceiver(this);
			if (null != audioServiceReceiver) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (null == ringtoneReceiver) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio83623$SetRingtoneReceiver(this);
			if (null != ringtoneReceiver) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (null == playlistManagerReceiver) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.Audio83623.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83623.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83623.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83623.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83623.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio83623$PlaylistManagerReceiver(this);
			if (null != playlistManagerReceiver) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		if (!ringtoneReady) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio83623$AudioCacheServiceReceiver();
			// The cache receiver is told about this activity through its field, not through a
			// constructor argument.
			audioCacheServiceReceiver.player = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}

		// The seek bar is refreshed last, after the bind has started and the receivers are in
		// place.
		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding it.
		if (playlistExpandable && !Audio83623_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (null != metadataTask) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		if (null != audioServiceReceiver) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (null != ringtoneReceiver) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (null != playlistManagerReceiver) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (ringtoneReady) {
			unbindService(cacheServiceConnection);
			ringtoneReady = false;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		// Cached views are cleared, so the next start looks them up again, and any spinner is
		// removed from the refresh item.
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();

		LifecycleHelper.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}
}
