/*
 * Shows a playlist of audio tracks in a list, with transport controls that drive a bound
 * AudioService and download and delete actions that go through a bound AudioCacheService. When the
 * track arrays are expandable, the playlist is built by Audio83637_PlaylistManager: its EXPAND
 * action builds it, SAVE writes it to a JSON file, and LOAD reads it back. The results come back
 * as broadcasts. Otherwise the playlist is built directly from resource arrays in onCreate.
 * onStart binds both services and registers four broadcast receivers, and onStop releases all of
 * them, so each start is paired with one stop. Shuffle and repeat modes persist in shared
 * preferences and are copied onto both the local playlist and the service's playlist. Dialog 3
 * fetches track metadata in the background, and dialog 2 then shows it.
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

public class Audio83637 extends SherlockListActivity implements
		View.OnClickListener {
	
	
	/**
	 * Shared by every instance; onCreate asks it whether the action bar should use home-as-up
	 * under the "classic" style.
	 */
	private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();

	/**
	 * -1 means the theme index has not been read yet; onCreate fills it from ActivityHelper the
	 * first time, and onStart and the share fallback reuse it.
	 */
	int themeStyle = -1;
	private static final String AUDIO_ERROR = "com.draralio.king.james.bible.free.broadcast.ERROR";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before the stub lookup and the findViewById calls below, which
		// search this content view.
		setContentView(R.layout.audio_list);
		
		// The transport controls are inflated on demand into the music_controls stub. If the stub
		// is absent, the buttons below are simply not found and their null checks skip them.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// The inflated controls keep the ids from their own layout, so the
			// findViewById calls below still locate play, pause and the rest.
			stub.setInflatedId(View.NO_ID);
			View stubView = stub.inflate();
			if (stubView == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView titleView = (TextView)stubView.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// Ignored.
					}
				}
			}
		}
		
		// The buttons are cached in fields so that updatePlayPauseButtons can switch their
		// visibility later without repeated lookups.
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
		
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		
		// The theme index is read only if it is still -1, so a value already set on the instance
		// is kept.
		if (themeStyle == -1) {
			themeStyle = ActivityHelper.getThemeIndex(this);
		}
		
		final ActionBar actionBar = getSupportActionBar();
		
		if(actionBar != null) {
			ActivityHelper.applyActionBarStyle(actionBar, false, (themeHelper.shouldUseHomeAsUp(this, "classic")));
			ActivityHelper.setupActionBar(this, actionBar, themeStyle);
		}

		// Becomes true if the saved state shows a track info dialog was open or a fetch was
		// pending. That choice picks the playlist load age below.
		boolean showingInfo = false;
		
		ListView listView = getListView();
		// Long-pressing a row opens the context menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}
		
		// Restores the dialog and fetch state saved by onSaveInstanceState under the same keys.
		// Any missing key reads as null, false or 0.
		if (savedInstanceState != null) {
			showingInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			
			// A saved pending item means dialog 3 was fetching metadata, which counts as showing
			// info.
			if (pendingItem != null) {
				showingInfo = true;
			}
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoLink = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			nowPlayingText = savedInstanceState.getString("StatusText");
			
			// The now-playing text is pushed to the title view right away, so it appears before
			// the service reconnects.
			if (nowPlayingText != null) {
				setNowPlayingText(nowPlayingText);
			}
			
			showProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// Cleared on every create so that updateList does not start track 0 on its own unless
		// something sets the flag later.
		needsPlaylistRefresh = false;
		// If the manager is not already busy, an expandable playlist is loaded from the saved
		// file. With a dialog open the maximum age is 0; otherwise it is 86400000 ms, one day. A
		// plain playlist is built at once from the four track arrays.
		if (!Audio83637_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio83637_track_types, R.array.Audio83637_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist((showingInfo || showingTrackInfo) ? 0 : 86400000);
			}
			else {
				playlist = new PlaylistExpander(this).setFolder("Audio83637/playlist_513012_530702_83637").setTracks(this, R.array.Audio83637_track_files, R.array.Audio83637_track_titles, R.array.Audio83637_track_descriptions, R.array.Audio83637_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
				updateList(listView);
			}
		}
		else {
			// While the manager is loading, the expandable flag is computed only on a fresh start;
			// after recreation the value restored from the bundle is kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio83637_track_types, R.array.Audio83637_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			// If the manager is mid-expansion, the refresh spinner is requested. It shows now or
			// when the menu is created.
			if (Audio83637_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}
		
		// The hardware volume keys adjust stream 3 while this activity is in front.
		setVolumeControlStream(3);
		
		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleHelper.showBanner(this, contentLayout);
		LifecycleHelper.onActivityCreated(this);
		
		// Remembers the display rotation at creation.
		Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
		if (display != null) {
			rotationValue = display.getRotation();
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.checkActivity(this);
		super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Captures the list scroll state so onRestoreInstanceState and onResume can reapply it
		// after recreation.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Stored only when a metadata fetch is pending. Its presence makes onCreate treat dialog 3
		// as showing.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is written only when the info dialog is visible. Otherwise the key is
		// absent and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		// The description text is stored under the "TrackInfoDescription" key, and onCreate reads
		// it back into trackInfoLink.
		outState.putString("TrackInfoDescription", trackInfoLink);
		outState.putBoolean("StartProgressWhenActionReady", showProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", nowPlayingText);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set here and reset in onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which applies it to the list once and then clears it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved on every stop, unless the manager is already saving.
		if (playlistExpandable && !Audio83637_PlaylistManager.isSaving(this)) {
			onPlaylistLoaded();
		}

		// The background task is cancelled and dropped so it cannot report to a stopped screen.
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

		// Both flags are cleared so the next onStart binds the service again.
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBinding = false;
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
		// started guards the cache service binding. It is cleared here so onStart binds again.
		if (started) {
			unbindService(cacheConnection);
			started = false;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		// Cached views are dropped so the next refresh looks them up again. A null trackTitleView
		// also makes updateCurrentTrack reload the now-playing text.
		trackTitleView = null;
		seekBar = null;
		
		// Removes the refresh spinner and clears any pending request, so a stale spinner does not
		// reappear on restart.
		onExpandFinished();
		LifecycleHelper.onActivityStopped(this);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();

		// A running metadata task is cancelled so its callback does not touch a destroyed
		// activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		pendingItem = null;
		this.audioService = null;
		
		// Drawables are detached from the art view before the reference is dropped.
		if (artView != null) {
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onActivityPaused(this);
		super.onPause();
		
		// The scroll position and player state go to preferences on every pause. updateList
		// restores the scroll position.
		saveListPosition();
		retainingConfig = false;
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
	protected void onUserLeaveHint() {
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// For an expandable playlist, the manager's stored status decides the action on restart.
		// EXPANDED re-expands and saves through onPlaylistNotLoaded. SAVED reloads the file with a
		// one-day maximum age. Any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.detachAll();
			PlaylistStatus status = Audio83637_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				onPlaylistNotLoaded();
			}
			else {
				if (status == PlaylistStatus.SAVED) {
					loadPlaylist(86400000);
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onActivityStarted(this);
		ActivityHelper.applyTheme(getSupportActionBar(), themeStyle);

		// The stream type preference is read again on each start, so changes made on another
		// screen take effect.
		streamType = PodcastPreferences.getStreamType(this);

		// serviceBinding guards against a second bindService while the first connection callback
		// is still pending.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
	        // The PLAYER_TYPE extra of 0 goes along with the START action. BIND_AUTO_CREATE
	        // creates the service if it is not running.
	        Intent intent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null. onStop unregisters it and
		// nulls the field, so a receiver is never registered twice.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
			filter.addAction(AUDIO_ERROR);
			filter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Audio83637$AudioServiceReceiver(this);
			
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			setRingtoneReceiver = new Audio83637$SetRingtoneReceiver(this);
			
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.Audio83637.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83637.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83637.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83637.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new Audio83637$PlaylistManagerReceiver(this);
			
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// The cache service is bound only while started is false. Nothing in this method sets
		// started, so the connection object is expected to do it.
		if (!started) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio83637$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.audioScreen = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}

		// Brings the seek bar, times, title and play/pause buttons in line with the service state
		// as of this start.
		updateCurrentTrack();
	}

	/**
	 * Refreshes the seek bar from the service. It is enabled only when the service plays this
	 * playlist. With a current track, the maximum is the duration, and the position and total
	 * times are set, with 0:00 when the service reports -1. If the track is playing,
	 * progressRunnable is posted 1000 ms later to keep the bar moving. Without a current track the
	 * bar drops to 0. When the service is missing or playing another playlist, the bar is
	 * disabled.
	 */
	final void updateCurrentTrack() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null) {
			if (audioService != null && isServiceBound()) {
				seekBar.setEnabled(true);

				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					
					// The title is reloaded only when the cached title view was cleared, for
					// example by onStop or playTrack.
					if (trackTitleView == null) {
						setNowPlayingText(audioService.getNowPlayingText());
					}
					
					int position = audioService.getCurrentPosition();
					
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormat.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
					int total = audioService.getDuration();
					
					if (total != -1) {
						setTotalTime(TimeFormat.format(total));
					}
					else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				
				// A new listener is attached on each refresh, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Added to a list position to get the playlist index, and subtracted for the reverse. With the
	 * default 0, row 3 is index 3.
	 */
	private int indexOffset;
	private Parcelable listState;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Translates the long-pressed row into a playlist index. Rows without a valid index get no
		// menu entries.
		int index = info.position + indexOffset;
		
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// Each entry's item id is the row position and its group id is the action.
				// onContextItemSelected uses the group id to choose the action and adds
				// indexOffset to the item id.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry also requires a device that reports a phone type.
			if (ringtoneEnabled && isPhoneCapable()) {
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

	/**
	 * All five toggles start true and nothing here changes them. They gate the context menu
	 * entries and the share action provider.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean handled = true;
		int itemId = menuItem.getItemId();
		
		// An item id of -1 carries no row, so it is passed to the superclass.
		if (itemId == -1) {
			return super.onContextItemSelected(menuItem);
		}
		
		itemId += indexOffset;
		int groupId = menuItem.getGroupId();
		
		switch (groupId) {
		// Groups 16 and 17 pause or stop only when the chosen row is the current track of the
		// playlist the service is playing. Any other row is ignored.
		case 16: {
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
				audioService.preparePlaylist();
				audioService.setAutoResume(false);
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}

			break;
		}

		case 17: {
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
				audioService.preparePlaylist();
				audioService.setAutoResume(false);
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}

			break;
		}

		// Resets playback of the current track to 0 and sets its cached size to 0. For any other
		// row, only the cache size is reset, and only when the cache service is bound. The list is
		// redrawn only if something changed.
		case 18: {
			boolean cleared = false;
			if (audioService != null && playlist != null) {
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
					cleared = true;
					audioService.preparePlaylist();
					audioService.setAutoResume(false);
					audioService.seekTo(0);
					
					if (audioCacheService != null) {
						audioCacheService.setSize(playlist.getItemUri(itemId), 0);
					}
				}
				else {
					if (audioCacheService != null) {
						audioCacheService.setSize(playlist.getItemUri(itemId), 0);
						cleared = true;
					}
				}

				if (cleared) {
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}

			break;
		}

		// Queues a download of the chosen track with autoplay, going straight to the cache service
		// if it is bound and otherwise sending a DOWNLOAD intent. Live streams and items that are
		// not cacheable are skipped.
		case 11: {
			if (playlist == null) {
				break;
			}
			
			AudioItem audioItem = playlist.getItem(itemId);
			
			if (audioItem != null && audioItem.isCacheable()) {
				if (audioItem.getType().isLiveStream()) {
					break;
				}

				if (audioCacheService != null) {
					audioCacheService.queueDownload(audioItem.getUri(), false, true);	
				}
				else {
					Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
					intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
					startService(intent);
				}
			}

			break;
		}
		
		// Same as group 11, but the download is queued without autoplay.
		case 12: {
			if (playlist == null) {
				break;
			}
			
			AudioItem audioItem = playlist.getItem(itemId);
			
			if (audioItem != null && audioItem.isCacheable()) {
				if (audioItem.getType().isLiveStream()) {
					break;
				}

				if (audioCacheService != null) {
					audioCacheService.queueDownload(audioItem.getUri(), false, false);	
				}
				else {
					Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
					intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
					startService(intent);
				}
			}

			break;
		}
		
		// Cancelling needs the bound cache service. Without it the request is dropped.
		case 13: {
			if (playlist != null && audioCacheService != null) {
				AudioItem audioItem = playlist.getItem(itemId);
				
				if (audioItem != null) {
					audioCacheService.cancelDownload(audioItem.getUri());
				}
			}

			break;
		}
		
		case 14: {
			playTrack(itemId);
			break;
		}
		
		case 15: {
			playTrack(itemId);
			break;
		}
		
		// Stores the item as pending and opens the progress dialog. onPrepareDialog then starts
		// the metadata fetch for pendingItem.
		case 6: {
			if (playlist != null) {
				AudioItem item = playlist.getItem(itemId);
				
				if (item != null) {
					item.getType().isLiveStream();
					pendingItem = item;
					showDialog(3);
				}
			}

			break;
		}
		
		// The sound-setting groups map to RingtoneManager types. setAsSound checks storage, the
		// item, live streams and, for ringtones, the phone.
		case 2: {
			if (notificationEnabled) {
				setAsSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
			}

			break;
		}
		
		case 1: {
			if (ringtoneEnabled) {
				setAsSound(itemId, RingtoneManager.TYPE_RINGTONE);
			}

			break;
		}
		
		// Shares a text label for the chosen track. If the label is empty, "listening to" with the
		// app title is used. A missing item or playlist shows a toast instead.
		case 4: {
			Intent shareIntent = null;
			
			if (shareEnabled) {
				if (playlist != null) {
					AudioItem item = playlist.getItem(itemId);
					
					if (item != null) {
						String title = formatTrackLabel(item);
						
						if (title.length() == 0) {
							title = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeStyle));
						}

						shareIntent = new Intent("android.intent.action.SEND");
						shareIntent.setType("text/plain");
						shareIntent.putExtra("android.intent.extra.TEXT", title);
					}
					else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			
			if (shareIntent != null) {
				startActivity(shareIntent);
			}

			break;
		}
		
		case 3: {
			if (alarmEnabled) {
				setAsSound(itemId, RingtoneManager.TYPE_ALARM);
			}

			break;
		}
		
		// Deletes the cached audio through the bound cache service, or else through a DELETE
		// intent to it.
		case 19: {
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(itemId);
				
				if (audioItem != null) {
					if (audioCacheService != null) {
						audioCacheService.deleteAudio(audioItem.getUri());
						break;
					}
					
					Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
					startService(intent);
				}
			}

			break;
		}
		
		default: {
			return super.onContextItemSelected(menuItem);
		}
		}
		
		return handled;
	}

	@Override
	protected void onListItemClick(ListView listView, View itemView, int position, long id) {
		// A negative index is ignored, so only rows that map to a playlist index start playback.
		int index = position + indexOffset;
		if (index >= 0) {
			playTrack(index);
		}
		
		super.onListItemClick(listView, itemView, position, id);
	}

	/**
	 * Despite its name, returns true only when the service exists, this activity has a playlist,
	 * and the service's playlist is the same playlist. The binding flags play no part.
	 */
	final boolean isServiceBound() {
		boolean playingPlaylist = audioService != null;
		
		if (playingPlaylist) {
			playingPlaylist = playlist != null;
			
			if (playingPlaylist) {
				playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			}
		}
		
		return playingPlaylist;
	}

	/**
	 * Posts results to the main thread. It is created with the activity, so it uses the thread
	 * that builds the activity.
	 */
	private final Handler handler = new Handler();
	private MenuItem refreshMenuItem;
	/**
	 * Controls whether the refresh menu item is kept. It is set for expandable playlists and saved
	 * with the instance state.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when the spinner is requested before the refresh menu item exists. onCreateOptionsMenu
	 * then applies it.
	 */
	private boolean showProgressWhenReady;
	private boolean playlistExpandable;
	/**
	 * When true, the next updateList call may start track 0 if the service is stopped, or paused
	 * on another playlist.
	 */
	boolean needsPlaylistRefresh;
	/**
	 * Tracks the cache service binding. onStart binds only while it is false, and onStop unbinds
	 * and clears it.
	 */
	boolean started = false;
	
	private int rotationValue = -1;
	private boolean retainingConfig;
	String nowPlayingText;
	PlaylistLoader metadataFetcher;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView artView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	private Audio83637$AudioServiceReceiver audioServiceReceiver;
	private Audio83637$SetRingtoneReceiver setRingtoneReceiver;
	private Audio83637$AudioCacheServiceReceiver audioCacheServiceReceiver;
	private StreamType streamType = StreamType.STREAM;
	Playlist playlist;
	AudioItem pendingItem;
	TrackInfoTask infoTask;
	/**
	 * The last status text compared by fetchTrackInfo. It is volatile because it may be read and
	 * written off the main thread.
	 */
	volatile String lastHtml;
	
	/**
	 * One Toast is reused by showToast, so rapid mode toggles update a single toast.
	 */
	private Toast toast = null;
	
	/**
	 * serviceBound means the player connection is up. serviceBinding means a bind request is in
	 * flight, which keeps onStart from binding twice.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	AudioService audioService;
	private ServiceConnection serviceConnection = new PlayerServiceConnection10(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection24(this);
	
	/**
	 * Drives the time blink runnable. stopTimeBlink stops it and makes the time visible again.
	 */
	ProgressTicker progressUpdater = new ProgressTicker(new CursorBlinkRunnable2(this));
	
	boolean cursorVisible;
	SeekBar seekBar;
	Runnable progressRunnable = new ProgressUpdateRunnable12(this);
	
	AudioCacheService audioCacheService;
	private CacheStateTaskB metadataTask;
	
	/**
	 * True while the track info dialog (2) is meant to be visible. onPrepareDialog fills it only
	 * in that state.
	 */
	boolean showingTrackInfo;
	
	private View trackInfoView;
	int trackInfoScrollY;
	
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoLink;
	
	private Audio83637$PlaylistManagerReceiver playlistManagerReceiver;

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog retDialog = null;
		
		switch (dialogId) {
		// Dialogs: 2 shows track info from the trackInfo fields, 3 is an indeterminate progress
		// dialog shown while metadata loads. Other ids go to the superclass.
		case ActivityHelper.DIALOG_ABOUT: {
			retDialog = AboutDialogs.createAboutDialog(this);
			break;
		}
		
		case 2: {
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept in a field because onPrepareDialog and onSaveInstanceState
			// look up its children later.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogOkListener8(this))
					.setOnCancelListener(new DialogCancelListener10(this));
			retDialog = builder.create();
			break;
		}
		
		case 3: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			retDialog = progressDialog;	
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new LoadCancelListener5(this));

			break;
		}
		
		default: {
			retDialog = super.onCreateDialog(dialogId);
			break;
		}
		}
		
		return retDialog;
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		
		// Each of the artist, album, year, status and description sections shows its heading,
		// divider and text only when the value is non-empty. Otherwise all three are hidden. The
		// title falls back to a "no title" string.
		if (dialogId == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView trackTitleTextView;
					View hdview;
					View line;
					TextView txview;
					
					trackTitleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
					
					if (trackTitleTextView != null) {
						if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
							trackTitleTextView.setText(getString(R.string.track_has_no_title));
						}
						else {
							trackTitleTextView.setText(trackInfoTitle);
						}
					}
					
					hdview = trackInfoView.findViewById(R.id.artist_heading);
					line = trackInfoView.findViewById(R.id.artist_line);
					txview = (TextView)trackInfoView.findViewById(R.id.artist_text);
					
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (hdview != null) {
							hdview.setVisibility(View.VISIBLE);
						}
						
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						
						if (txview != null) {
							txview.setText(trackInfoArtist);
							txview.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (hdview != null) {
							hdview.setVisibility(View.GONE);
						}
						
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						
						if (txview != null) {
							txview.setVisibility(View.GONE);
						}
					}
					
					hdview = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					txview = (TextView)trackInfoView.findViewById(R.id.album_text);
					
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (hdview != null) {
							hdview.setVisibility(View.VISIBLE);
						}
						
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						
						if (txview != null) {
							txview.setText(trackInfoAlbum);
							txview.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (hdview != null) {
							hdview.setVisibility(View.GONE);
						}
						
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						
						if (txview != null) {
							txview.setVisibility(View.GONE);
						}
					}
					
					hdview = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					txview = (TextView)trackInfoView.findViewById(R.id.year_text);
					
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (hdview != null) {
							hdview.setVisibility(View.VISIBLE);
						}
						
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						
						if (txview != null) {
							txview.setText(trackInfoYear);
							txview.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (hdview != null) {
							hdview.setVisibility(View.GONE);
						}
						
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						
						if (txview != null) {
							txview.setVisibility(View.GONE);
						}
					}
					
					hdview = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					txview = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (hdview != null) {
							hdview.setVisibility(View.VISIBLE);
						}
						
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						
						if (txview != null) {
							txview.setText(trackInfoShoutcast);
							txview.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (hdview != null) {
							hdview.setVisibility(View.GONE);
						}
						
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						
						if (txview != null) {
							txview.setVisibility(View.GONE);
						}
					}
					
					hdview = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					txview = (TextView)trackInfoView.findViewById(R.id.description_text);
					
					if (trackInfoLink != null && trackInfoLink.length() > 0) {
						if (hdview != null) {
							hdview.setVisibility(View.VISIBLE);
						}
						
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						
						if (txview != null) {
							txview.setText(trackInfoLink);
							txview.setVisibility(View.VISIBLE);
							
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							
							if (scrollView != null) {
								// The runnable is posted to the scroll view, so it runs after this
								// preparation has returned.
								scrollView.post(new ScrollToPositionRunnable10(this, scrollView));
							}
						}
					}
					else {
						if (hdview != null) {
							hdview.setVisibility(View.GONE);
						}
						
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						
						if (txview != null) {
							txview.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (dialogId == 3) {
			// Preparing dialog 3 starts the fetch. Live streams use MetadataFetchTask on the URI.
			// Assets read their file descriptor through AssetInfoTask. Other tracks use
			// StreamInfoTask. The running task is kept in infoTask so onDestroy can cancel it.
			AudioItem item = pendingItem;
			
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// Live streams only refetch their metadata when the status page changed
					if (fetchTrackInfo(item.getUri())) {
						pendingItem = item;
						TrackInfoCallback12 loadListener = new TrackInfoCallback12(this, item);
						MetadataFetchTask fetchTask = new MetadataFetchTask(loadListener);
						infoTask = fetchTask;
						fetchTask.execute(new String[] { item.getUri() });
					}
					else {
						// When the status is unchanged, empty metadata goes straight to the result
						// handler and no task starts.
						handleMetadata(item, StreamMetadata.empty());
					}
				}
				else {
					pendingItem = item;
					TrackResultCallback infoCallback = new TrackResultCallback(this, item);
					
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(infoCallback);
						infoTask = assetTask;
						
						try {
							String trackPath = item.getUri();
							// While the playlist is still loading, the folder it is built with is used.
							String path = (playlist != null) ? playlist.getFolder() : "Audio83637/playlist_513012_530702_83637";
							if (path != null && !"".equals(path)) {
								// For example, folder "Audio83637/playlist_513012_530702_83637"
								// and URI "t1.mp3" give
								// "Audio83637/playlist_513012_530702_83637/t1.mp3". An empty
								// folder leaves the URI as is.
								trackPath = new StringBuilder(String.valueOf(path)).append("/").append(trackPath).toString();
							}
							
							AssetFileDescriptor afd = getAssets().openFd(trackPath);
							assetTask.execute(new AssetFileDescriptor[] { afd });
						}
						catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared and a
							// runnable is posted to report on the item.
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							
							if (handler != null) {
								handler.post(new TrackLoadedRunnable3(this, item));
							}
						}
					}
					else {
						StreamInfoTask streamTask = new StreamInfoTask(infoCallback);
						infoTask = streamTask;
						streamTask.execute(new String[] { item.getUri() });
					}
				}
			}
			else if (handler != null) {
				// Without a pending item there is nothing to fetch, so an error runnable is
				// posted.
				handler.post(new UnableToGetTrackInfoRunnable(this));
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean hit = true;
		
		switch (item.getItemId()) {
		case R.id.stop: {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}

			break;
		}
		
		case R.id.refresh: {
			// Refresh first saves the list position, then rebuilds the playlist through EXPAND,
			// which also saves it.
			saveListPosition();
			onPlaylistNotLoaded();
			break;
		}
		
		case R.id.share: {
			startActivity(createShareIntent());
			break;
		}
		
		// The shuffle and unmatched items leave hit false, so ActivityHelper and then the
		// superclass still see the selection. The return value is true if any of the three handled
		// it.
		case R.id.shuffle_mode_on: {
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			hit = false;
			break;
		}
		
		case R.id.shuffle_mode_off: {
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			hit = false;
			break;
		}
		
		// Repeat items count as handled only when a playlist exists. Without one the mode is not
		// changed.
		case R.id.repeat_mode_off: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			}
			else {
				hit = false;
			}

			break;
		}
		
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			else {
				hit = false;
			}

			break;
		}
		
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			else {
				hit = false;
			}

			break;
		}
		
		case R.id.goto_current_track: {
			if (playlist != null) {
				AudioService audioService = this.audioService;
				if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.hasCurrentTrack()) {
					// Converts the service's current playlist index back into a list row by
					// subtracting indexOffset.
					getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - indexOffset);
					break;
				}
			}

			// This toast is shown only when this playlist has no current track in the service.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		}
		
		default: {
			hit = false;
			break;
		}
		}
		
		return (hit 
				|| ActivityHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item)) ? true : false;
	}

	/**
	 * Asks the manager service to read the saved JSON playlist if it is no older than
	 * maxAgeMillis. The result arrives as a manager broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		final Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83637.PlaylistManager.action.LOAD", null, this, Audio83637_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83637_playlist.json");
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Publishes the current playlist to the manager before starting SAVE, so the service writes
	 * this playlist to the JSON file.
	 */
	final void onPlaylistLoaded() {
		final Intent saveIntent = new Intent("com.draralio.king.james.bible.free.Audio83637.PlaylistManager.action.SAVE", null, this, Audio83637_PlaylistManager.class);
		saveIntent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83637_playlist.json");
		Audio83637_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Builds an empty playlist shell with the folder, modes and activity class. The manager fills
	 * it from the four resource arrays passed as ids and saves it afterwards. The spinner shows
	 * until onExpandFinished runs.
	 */
	final void onPlaylistNotLoaded() {
		final Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83637.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio83637_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this).setFolder("Audio83637/playlist_513012_530702_83637").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
	
		if (playlist != null) {
			Audio83637_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83637_track_files);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83637_track_titles);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83637_track_descriptions);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83637_track_types);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83637_playlist.json");
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressAction();
		}
		else {
			// If the shell cannot be built, the list falls back to whatever playlist is already
			// held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	void updateList(ListView listView) {
		if (listView != null) {
			// The adapter is created once. Later calls only swap its playlist, which keeps the
			// list view's adapter instance.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83637));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			
			if (prefs != null) {
				// Restores the scroll position written by saveListPosition. Both values default to
				// 0, the top of the list.
				int position = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, top);
			}
			
			if (needsPlaylistRefresh && playlist != null && audioService != null) {
				boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			
				// Auto-starts track 0 only when the service is stopped, or paused on a different
				// playlist, so a paused session of this playlist is left alone. The flag is then
				// cleared either way.
				if (audioService.isStopped() || (audioService.isPaused() && !playingPlaylist)) {
					playTrack(0);
				}

				needsPlaylistRefresh = false;
			}
		}
	}

	// Fills the track info fields from the item and the stream's status metadata.
	void postMetadata(AudioItem item, StreamMetadata metadata) {
		// The shared empty instance is treated the same as null. For example, item title "A" with
		// song title "B" gives "A", two line separators, then "B".
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			
			// Builds five lines: online or offline status, then current and unique listeners,
			// peak, maximum and bitrate. A status of 0 counts as offline.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		
		// Stream metadata has no artist, album or year, so those sections are emptied and hidden.
		// The description comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoLink = item.getDescription();
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and the cached file for it
	 * exists on disk.
	 */
	boolean isTrackProtected(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	// Hands a freshly loaded playlist to the service, keeping the service's current track where possible.
	void syncServicePlaylist(Playlist loadedPlaylist) {
		// If the service has a playlist that is not identical to this one, the loaded playlist is
		// handed over only when it is the same playlist. Its current index is then realigned to
		// the service's current item. For example, if the service's index 4 no longer holds its
		// current item and that item sits at 7 in the loaded list, the loaded list's index becomes
		// 7.
		if (audioService != null && loadedPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			
			if (servicePlaylist != null) {
				Playlist.sync();
				
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
						// A different playlist in the service is left in place, and setPlaylist
						// below is skipped.
						return;
					}
					
					int index = servicePlaylist.getCurrentIndex();
					
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						
						if (currentItem != null) {
							// The current item is matched by item first and then by URI. If
							// neither matches, the index stays -1 and isValidIndex rejects it.
							index = loadedPlaylist.indexOf(currentItem);
							
							if (index == -1) {
								index = loadedPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					
					if (loadedPlaylist.isValidIndex(index)) {
						loadedPlaylist.setCurrentIndex(index);
					}
				}
				
				// The player state is copied so the new playlist reflects what the service is
				// doing.
				loadedPlaylist.setPlayerState(audioService.getPlayerState());
			}
			
			audioService.setPlaylist(loadedPlaylist);
			audioService.preparePlaylist();
		}
	}

	void stopTimeBlink() {
		if (progressUpdater != null && currentTimeView != null) {
			progressUpdater.stop();
			// The time view is forced visible because the blink may have stopped while it was
			// hidden.
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		
		setCurrentTime("0:00");
	}

	void updatePlaybackControls() {
		if (progressUpdater != null) {
			progressUpdater.start();
		}
	}

	void restoreState() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	void handleMetadata(AudioItem item, StreamMetadata metadata) {
		infoTask = null;
		pendingItem = null;
		
		if (handler != null) {
			handler.post(new AudioLoadRunnableA(this, item, metadata));
		}
	}

	/**
	 * Returns true only for a non-null string that differs from lastHtml. Null counts as
	 * unchanged.
	 */
	boolean fetchTrackInfo(String html) {
		boolean newHtml;
		
		if (html == null) {
			newHtml = false;
		}
		else {
			newHtml = !html.equals(lastHtml);
		}

		return newHtml;
	}

	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		// The item is read from the adapter at the playlist index, not from the playlist, so the
		// adapter rows must line up with playlist indexes.
		final AudioItem audioItem = (AudioItem) (getListAdapter().getItem(index));
		
		if (audioItem != null && audioService != null) {
			// The service gets this playlist and is told not to auto-resume before the PLAY intent
			// with the track index is sent.
			audioService.setPlaylist(playlist);
			audioService.preparePlaylist();
			audioService.setAutoResume(false);
			
			final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes updateCurrentTrack reload the now-playing text
			// for the new track.
			trackTitleView = null;

			// If not yet bound, the same PLAY intent is used to bind, and the UI refresh is left
			// to the connection. Otherwise the UI refreshes now.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateCurrentTrack();
			}
		}
	}

	private boolean isPhoneCapable() {
		boolean capable;
		TelephonyManager telManager = (TelephonyManager)getSystemService("phone");
		
		// A missing telephony service, or any phone type other than 0, counts as phone-capable.
		if (telManager == null || telManager.getPhoneType() != 0) {
			capable = true;
		}
		else {
			capable = false;
		}
		
		return capable;
	}

	private void setAsSound(final int index, final int type) {
		// A sound can be set only with external storage mounted. Ringtones also require a
		// phone-capable device; notification and alarm sounds do not.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				// An invalid index gives a null item, which shows the "could not get selected
				// item" toast.
				final AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				
				if (item != null) {
					if (item.getType().isLiveStream()) {
						final String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					else if (isPhoneCapable() || type != RingtoneManager.TYPE_RINGTONE) {
						final Intent intent = new Intent(this, SetRingtoneService.class);
						// The item, its playlist folder and the RingtoneManager type go to
						// SetRingtoneService. The result comes back to setRingtoneReceiver.
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
					else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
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
			String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	private String getSoundTypeName(int type) {
		String name;
		
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE: {
			name = getString(R.string.ringtone);
			break;
		}
		
		case RingtoneManager.TYPE_NOTIFICATION: {
			name = getString(R.string.notification_sound);
			break;
		}
		
		case RingtoneManager.TYPE_ALARM: {
			name = getString(R.string.alarm_sound);
			break;
		}
		
		default: {
			// Only the three RingtoneManager types are valid. Any other value throws.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		}
		
		return name;
	}

	final void setCurrentTime(String time) {
		// The view is looked up once and cached. onStop leaves this field set, so later calls keep
		// using the same view.
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	final void setNowPlayingText(String title) {
		// The text is stored even when no view exists, so onSaveInstanceState can keep it and
		// onCreate can reapply it.
		nowPlayingText = title;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds the share label. Title "Exodus", album "Law", year "1611" and no artist give "Exodus
	 * (Law, 1611)". With a public URI, a space and the URI follow. An empty title falls back to
	 * the URI, or to "". The result is always wrapped in the listening_to string.
	 */
	private String formatTrackLabel(AudioItem audioItem) {
		String trackLabel = "";
		
		if (audioItem != null) {
			trackLabel = audioItem.getTitle();
			
			if (trackLabel == null || trackLabel.length() <= 0) {
				String trackFilename;
				
				trackFilename = audioItem.getUri();
				trackLabel = (trackFilename == null || trackFilename.length() <= 0) ? "" : audioItem.getUri();
			}
			else {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				if (hasArtist || hasAlbum || hasYear) {
					trackLabel += " (";
					if (hasArtist) {
						trackLabel += artist;
						
						if (hasAlbum) {
							trackLabel += ", " + album;
						}
						
						if (hasYear) {
							trackLabel += ", " + year;
						}
					}
					else if (hasAlbum) {
						trackLabel += album;
						
						if (hasYear) {
							trackLabel += ", " + year;
						}
					}
					else if (hasYear) {
						trackLabel += year;
					}

					trackLabel += ")";
				}
				
				if (audioItem.hasPublicUri()) {
					if (trackLabel.length() > 0) {
						trackLabel += " ";
					}
					trackLabel += audioItem.getUri();
				}
			}
		}
		
		trackLabel = getString(R.string.listening_to, trackLabel);
		return trackLabel;
	}

	private Intent createShareIntent() {
		AudioItem audioItem;
		String title = "";
		
		// When the service has a current track, its now-playing text is used, except the
		// placeholder "no track" string, followed by the item's public URI. Otherwise the label
		// comes from this playlist's current item.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String audioItemName;
			
			audioItemName = audioService.getNowPlayingText();
			
			if (audioItemName != null && audioItemName.length() > 0
					&& !audioItemName.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, audioItemName);
			}
			
			audioItem = audioService.getCurrentItem();
			
			if (audioItem != null && audioItem.hasPublicUri()) {
				if (title.length() > 0) {
					title += " ";
				}
				
				title += audioItem.getUri();
			}
		}
		else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				audioItem = playlist.getCurrentItem();
				title = formatTrackLabel(audioItem);
			}
		}
		
		// An empty title falls back to "listening to" with the app title.
		if (title.length() == 0) {
			title = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeStyle));
		}
		
		Intent shareIntent = new Intent("android.intent.action.SEND");
		shareIntent.setType("text/plain");
		shareIntent.putExtra("android.intent.extra.TEXT", title);
		return shareIntent;
	}

	/**
	 * The preference file and keys shared by the shuffle and repeat getters and setters, kept
	 * separate from the per-activity preferences used for list position.
	 */
	private static final String PLAYLIST_NAME = "com.draralio.king.james.bible.free.AudioActivity";
	private static final String PLAYLIST_MODE_PREFS_KEY = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_PREFS_KEY = "REPEAT_MODE";
	/**
	 * Reads the stored mode name, defaulting to SEQUENTIAL. valueOf throws
	 * IllegalArgumentException for a name that matches no constant. The playlist, service and
	 * SEQUENTIAL fallbacks apply only when no preferences object is returned.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_NAME, Context.MODE_PRIVATE);
		
		if (prefs != null) {
			playlistMode = PlaylistMode.valueOf(prefs.getString(PLAYLIST_MODE_PREFS_KEY, PlaylistMode.SEQUENTIAL.name()));
		}
		
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else {
				if (audioService != null) {
					playlistMode = audioService.getPlaylistMode();
				}
				else {
					playlistMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		
		return playlistMode;
	}

	/**
	 * Mirrors getPlaylistMode for repeat. It defaults to OFF, and the fallbacks apply only without
	 * a preferences object.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		final SharedPreferences prefs = getSharedPreferences(PLAYLIST_NAME, Context.MODE_PRIVATE);
		
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_PREFS_KEY, RepeatMode.OFF.name()));
		}
		
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				}
				else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		
		return repeatMode;
	}

	/**
	 * Applies the mode to the service and the local playlist, updates the indicator, then persists
	 * the mode with a synchronous commit. A non-empty message is shown as a toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_NAME, Context.MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString(REPEAT_MODE_PREFS_KEY, mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * The local playlist is reshuffled on every switch to SHUFFLE. The service's playlist is
	 * reshuffled only when it lacks the same tracks as the local playlist, or when there is no
	 * local playlist.
	 */
	private void setShuffleMode(PlaylistMode mode, String message) {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;
		
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist parentList;
		
		if (audioService != null) {
			parentList = audioService.getPlaylist();
		}
		else {
			parentList = null;
		}

		if (parentList != null) {
			parentList.setPlaylistMode(mode);
			
			if (mode == PlaylistMode.SHUFFLE && (playlist != null ? !parentList.hasSameTracks(playlist) : true)) {
				parentList.shuffle();
			}
		}
		
		updateShuffleIndicator(mode);
		prefs = getSharedPreferences(PLAYLIST_NAME, Context.MODE_PRIVATE);
		
		if (prefs != null) {
			editor = prefs.edit();
			
			if (editor != null) {
				editor.putString(PLAYLIST_MODE_PREFS_KEY, mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView rptIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		
		if (rptIndicator != null) {
			// Unknown modes fall back to the repeat-off icon, as OFF does.
			switch (mode) {
			case OFF: {
				rptIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
			
			case ONE_TRACK: {
				rptIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			}
			
			case ALL_TRACKS: {
				rptIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			}
			
			default: {
				rptIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
			}
		}
	}

	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		
		if (shuffleIndicator != null) {
			switch (mode) {
			case SEQUENTIAL: {
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
			
			case SHUFFLE: {
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			}
			
			default: {
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		
		MenuItem shareItem;
		ShareActionProvider actionProvider;
		
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// The share provider gets an intent built now, so its text reflects the track current when
		// the menu was created.
		if (shareActionEnabled) {
			shareItem = menu.findItem(R.id.share);
			
			if (shareItem != null) {
				actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		menuInflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only for expandable playlists. A spinner request made before
		// this point is applied here through showProgressAction.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showProgressWhenReady) {
				showProgressAction();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	void updatePlayPauseButtons(boolean isPlaying) {
		// Pause shows only when playing this playlist. Otherwise play shows, so exactly one of the
		// two found buttons is visible.
		boolean showPause = isPlaying && isServiceBound();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			if (showPause) {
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
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleRootMenu = menu.findItem(R.id.shuffle_mode);
		
		if (shuffleRootMenu != null) {
			SubMenu shuffleMenu = shuffleRootMenu.getSubMenu();
			
			if (shuffleMenu != null) {
				MenuItem shuffleModeItem;
				int resId;
				
				// Checks the submenu items that match the stored modes, so the radio state follows
				// preferences rather than the service.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					resId = R.id.shuffle_mode_off;
				}
				else {
					resId = R.id.shuffle_mode_on;
				}
				
				shuffleModeItem = shuffleMenu.findItem(resId);
				
				if (shuffleModeItem != null) {
					shuffleModeItem.setChecked(true);
				}
			}
		}

		MenuItem repeatRootMenu = menu.findItem(R.id.repeat_mode);
		
		if (repeatRootMenu != null) {
			SubMenu repeatMenu = repeatRootMenu.getSubMenu();
			
			if (repeatMenu != null) {
				int resId;
				RepeatMode mode = getRepeatMode();
				
				switch (mode) {
				default: {
					resId = R.id.repeat_mode_off;
					break;
				}
				
				case ONE_TRACK: {
					resId = R.id.repeat_mode_single;
					break;
				}
				
				case ALL_TRACKS: {
					resId = R.id.repeat_mode_all;
					break;
				}
				
				case OFF: {
					resId = R.id.repeat_mode_off;
					break;
				}
				}
				
				MenuItem repeatModeItem = repeatMenu.findItem(resId);
				
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.play: {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.preparePlaylist();
					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Plays the local playlist's current index, or 0 without a playlist, with
					// player type 0.
					intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", playlist != null? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
					startService(intent);
				}

				break;
			}
			
			case R.id.pause: {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}

				break;
			}
			
			case R.id.stop: {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}

				break;
			}
			
			case R.id.prev: {
				// When the service plays this playlist, previous and next go to the service.
				// Otherwise only the local playlist's current index moves and the list redraws,
				// with no playback.
				if (isServiceBound()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}

				break;
			}
			
			case R.id.next: {
				if (isServiceBound()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}

				break;
			}
			
			case R.id.indicator_shuffle_box: {
				// Tapping the shuffle box toggles between SEQUENTIAL and SHUFFLE and shows a toast
				// naming the new state.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}

				break;
			}
			
			case R.id.indicator_repeat_box: {
				RepeatMode repeatMode = getRepeatMode();

				// Tapping the repeat box cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to
				// OFF.
				switch (repeatMode) {
				case OFF: {
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				}
				
				case ONE_TRACK: {
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				}
				
				case ALL_TRACKS: {
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
				}
				break;
			}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Static forwarders that let other classes call these package methods on a given activity.
	 */
	static void access$3100(Audio83637 activity, ListView listView) {
		activity.updateList(listView);
	}

	static void access$3800(Audio83637 activity, Playlist playlist) {
		activity.syncServicePlaylist(playlist);
	}

	static void access$3900(Audio83637 activity, boolean isPlaying) {
		activity.updatePlayPauseButtons(isPlaying);
	}

	/**
	 * Always returns false.
	 */
	static boolean access$4000() {
		return false;
	}

	static void access$6100(Audio83637 activity) {
		activity.stopTimeBlink();
	}

	static void access$6500(Audio83637 activity) {
		activity.resetSeekBar();
	}

	static void access$6800(Audio83637 activity) {
		activity.updatePlaybackControls();
	}

	static void access$7100(Audio83637 activity) {
		activity.restoreState();
	}

	/**
	 * Always returns false.
	 */
	static boolean access$4800() {
		return false;
	}

	/**
	 * Resets the saved scroll offset, so the next info dialog starts at the top.
	 */
	final void updateDisplay() {
		trackInfoScrollY = 0;
	}

	final void clearTrackInfo() {
		infoTask = null;
	}

	final void resetTrackInfo() {
		pendingItem = null;
	}

	/**
	 * Starts playlist index 0 through playTrack.
	 */
	final void applyPendingRefresh() {
		playTrack(0);
	}

	final void refreshPlaylistView() {
		needsPlaylistRefresh = false;
	}

	final void clearCacheState() {
		metadataFetcher = null;
	}

	/**
	 * Always returns true. resetProgress and getListPosition below always return false, despite
	 * their names.
	 */
	static boolean access$3300() {
		return true;
	}

	static boolean resetProgress() {
		return false;
	}

	static boolean access$4400() {
		return true;
	}

	static boolean getListPosition() {
		return false;
	}

	/**
	 * Saves the first visible row and its pixel offset, which updateList restores with
	 * setSelectionFromTop. With a playlist, the player state name and current index are saved too.
	 * An empty list gives a top offset of 0.
	 */
	final void saveListPosition() {
		final ListView listView = getListView();
		final int index = listView.getFirstVisiblePosition();
		
		View firstView = listView.getChildAt(0);
		final int top = (firstView == null) ? 0 : firstView.getTop();
		
		SharedPreferences systemPrefs = getPreferences(Context.MODE_PRIVATE);
		
		if (systemPrefs != null) {
			SharedPreferences.Editor editor = systemPrefs.edit();
		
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
	 * Removes the spinner from the refresh item and drops any pending spinner request.
	 */
	final void onExpandFinished() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		showProgressWhenReady = false;
	}

	/**
	 * If the menu item does not exist yet, the request is remembered in showProgressWhenReady
	 * until onCreateOptionsMenu runs.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgressWhenReady = false;
		}
		else {
			showProgressWhenReady = true;
		}
	}

	private void showToast(String message) {
		// Empty or null messages are ignored. The single Toast is created lazily and its text
		// replaced on each call.
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
}
