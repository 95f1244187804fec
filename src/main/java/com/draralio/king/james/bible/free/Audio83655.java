/*
 * Shows a list of audio tracks with play, pause, previous, next, shuffle and repeat controls, and
 * sends each playback command to AudioService by starting it with an action intent. The playlist
 * is either built at once from the Audio83655 resource arrays or, when Playlist.isExpandable says
 * so, loaded, expanded and saved by Audio83655_PlaylistManager, whose broadcasts come back through
 * a receiver registered in onStart. onStart binds the audio and cache services and registers four
 * receivers, and onStop unbinds and unregisters them, so the service fields can only be used
 * between those two calls. Shuffle and repeat modes are stored in a shared preferences file and
 * copied into both this playlist and the service's playlist. A track info dialog fetches metadata
 * with background tasks and keeps its text across recreation through the saved instance state.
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

public class Audio83655 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Shared by every instance; onCreate asks it whether the action bar should use home-as-up,
	 * passing the "classic" key.
	 */
	private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();
	/**
	 * -1 means the theme has not been read yet; onCreate then fills it from
	 * ActivityHelper.getThemeIndex, and it is later used for action bar setup and for the app
	 * title in share text.
	 */
	int themeStyle = -1;
	/**
	 * Starts as STREAM and is overwritten from PodcastPreferences each time onStart runs.
	 */
	private StreamType playerType = StreamType.STREAM;
	/**
	 * Null until onCreate builds it from resources or the playlist manager delivers it; most
	 * handlers check for null and show error_no_playlist instead of acting.
	 */
	Playlist playlist;
	/**
	 * Inflated once in onCreateDialog for dialog 2 and kept so that onPrepareDialog and
	 * onSaveInstanceState can reach its child views.
	 */
	private View trackInfoView;
	/**
	 * Saved and restored with the instance state; when restored as true, onCreate loads the
	 * playlist with a max age of 0 instead of one day.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	/**
	 * Filled by setTrackInfo and shown by onPrepareDialog; a null or empty value hides that
	 * section's heading, divider and text.
	 */
	String infoTitle, infoAlbum, infoArtist, infoYear, infoShoutcast, 
			infoDescription;
	/**
	 * Added to each adapter position to get a playlist index, and subtracted again when selecting
	 * a row for a playlist index.
	 */
	private int listOffset;
	PlaylistLoader metadataLoader;
	/**
	 * Cancelled and cleared in onStop so no metadata work outlives the visible activity.
	 */
	private android.os.AsyncTask metadataTask;
	/**
	 * hasNewMetadata compares a stream URI against this value; a metadata fetch only starts when
	 * they differ. Saved and restored under the "LastBad7Html" key.
	 */
	volatile String lastMetadataHtml;
	/**
	 * True when the track list comes from the playlist manager rather than being built directly;
	 * onStop and onRestart only save, load or expand the playlist when it is set.
	 */
	private boolean playlistExpandable;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; set only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * Records that refresh progress was requested before the refresh menu item existed, so
	 * onCreateOptionsMenu can show it once the item is found.
	 */
	private boolean refreshProgressPending;
	TextView currentTimeView;
	private TextView totalTimeView;
	private ImageView frostingView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private static boolean firstRun = true;
	private Audio83655$PlaylistManagerReceiver playlistReceiver;
	String statusText;
	private Toast toast;
	/**
	 * Non-null only while the audio service connection holds it; every playback command checks it
	 * and does nothing when it is null.
	 */
	AudioService audioService;
	/**
	 * Together with bindRequested, keeps onStart from binding again while a bind is already
	 * pending; onStop resets both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * The item whose track info is being fetched; cleared when the fetch ends or fails, and saved
	 * under "GettingTrackInfo" so onCreate can tell a fetch was in progress.
	 */
	AudioItem pendingItem;
	TrackInfoTask infoTask;
	private Audio83655$AudioServiceReceiver audioServiceReceiver;
	private ServiceConnection audioServiceConnection;
	/**
	 * Gate both which context menu entries are added and whether their handlers act.
	 */
	private boolean ringtoneEnabled = true, notificationEnabled = true,
		alarmEnabled = true, shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Cleared in onCreate and consumed once by bindListAdapter, where it may start track 0 when
	 * the service is idle.
	 */
	boolean needsTrackSync;
	private Audio83655$SetRingtoneReceiver ringtoneReceiver;
	boolean loadingInfo = false;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause resets it.
	 */
	private boolean retainingConfig;
	/**
	 * Created with the activity, so posted runnables run on the main thread after the current
	 * callback returns.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	private ServiceConnection cacheServiceConnection;
	private Audio83655$AudioCacheServiceReceiver audioCacheServiceReceiver;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	/**
	 * Scroll state of the list, taken from the saved bundle and applied once in onResume.
	 */
	private Parcelable listState;
	ProgressTicker refreshAction;
	SeekBar seekBar;
	/**
	 * Posted on the seek bar 1000 ms after each refreshControls call that finds the service
	 * playing.
	 */
	Runnable progressUpdater;
	
	/**
	 * Each helper is given this activity, so the connections, the refresh ticker and the progress
	 * updater all act on this instance's fields.
	 */
	public Audio83655() {
		audioServiceConnection = new Audio83655_AudioServiceConnection(this);
		toast = null;
		cacheServiceConnection = new Audio83655_CacheServiceConnection(this);
		refreshAction = new ProgressTicker(
				new RefreshCallback(this));
		progressUpdater = new Audio83655_ProgressUpdater(this);
	}
	
	/**
	 * Builds the share text for one item. The title is followed by a parenthesised list of the
	 * non-empty album, artist and year, joined with ", ". For example, title "T", album "A", no
	 * artist and year "Y" give "T (A, Y)". A public URI is appended after a space, and the whole
	 * result is formatted into listening_to.
	 */
	private String describeItem(AudioItem item) {
		String message;
		if (item != null) {
			message = item.getTitle();
			if (message != null && message.length() > 0) {
		    	String album = item.getAlbum(), artist = item.getArtist(), 
		    			year = item.getYear();
		    	boolean hasAlbum = album != null && album.length() > 0, 
		    			hasArtist = artist != null && artist.length() > 0,
		    			hasYear = year != null && year.length() > 0;
		    	// The parentheses are added only when at least one of the three fields is
		    	// non-empty, so a bare title gets none.
		    	if (hasAlbum || hasArtist || hasYear) {
			    	message += " (";
					if (hasAlbum) {
						message += album;
						if (hasArtist)
							message += ", " + artist;
						if (hasYear)
							message += ", " + year;
					}
					else if (hasArtist) {
						message += artist;
						if (hasYear)
							message += ", " + year;
					}
					else if (hasYear)
						message += year;
					message += ")";
		    	}
				if (item.hasPublicUri()) {
					if (message.length() > 0)
						message += " ";
					message += item.getUri();
				}
			}
			else {
				// Without a title, the item's URI alone is used, or an empty string when the URI
				// is empty too.
				String fileName = item.getUri();
				if (fileName != null && fileName.length() > 0)
					message = item.getUri();
				else
					message = "";
			}
		}
		else
			message = "";
		// Even a null item goes through listening_to, with an empty string as the argument.
		return getString(R.string.listening_to, message);
	}
	
	/**
	 * Checks run in a fixed order: external storage mounted, playlist present, valid index, not a
	 * live stream, and a phone radio for the ringtone type. Only when all pass is
	 * SetRingtoneService started; its result broadcasts reach the ringtone receiver registered in
	 * onStart.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		// getRingtoneTypeName throws for any type other than ringtone, alarm or notification, so
		// only those three RingtoneManager constants may be passed in.
		if (!Environment.MEDIA_MOUNTED.equals(state))
			Toast.makeText(this, getString(
					R.string.unable_to_set_no_external_storage, 
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		else if (playlist != null) {
			AudioItem item = null;
			if (playlist.isValidIndex(position))
				item = playlist.getItem(position);
			if (item != null) {
				if (item.getType().isLiveStream()) {
					Toast.makeText(this, getString(
							R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), 
							Toast.LENGTH_LONG).show();
				}
				else if (!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
					Toast.makeText(this, 
							R.string.unable_to_set_ringtone_on_wifi, 
							Toast.LENGTH_LONG).show();
				else {
					// The item, the playlist folder and the ringtone type travel as extras, so the
					// service has everything it needs to find the file and apply it.
					Intent intent = new Intent(this, 
							SetRingtoneService.class);
					intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", 
							playlist.getFolder());
					intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", 
							ringtoneType);
					startService(intent);
				}
			}
			else
				Toast.makeText(this, 
						R.string.error_could_not_get_selected_item, 
						Toast.LENGTH_LONG).show();
		}
		else {
			Toast.makeText(this, R.string.error_no_playlist, 
					Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// LifecycleHelper.checkActivity runs before the default back handling finishes the
		// activity.
		LifecycleHelper.checkActivity(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		// Dispatches on the view id; a null view or an unknown id does nothing.
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service receives this playlist before the play intent is sent, so
					// TRACK_INDEX refers to this playlist's order. When there is no playlist the
					// index sent is 0.
					audioService.setPlaylist(playlist);
					audioService.preparePlaylist();
					Intent intent = new Intent(
							audioService.getPlayAction(), 
								null, this, audioService.getClass());
					if (playlist != null) {
						intent.putExtra("com.draralio.king.james.bible.free.extra." +
								"TRACK_INDEX", playlist.getCurrentIndex());
					}
					else {
						intent.putExtra("com.draralio.king.james.bible.free.extra." +
								"TRACK_INDEX", 0);
					}
					// PLAYER_TYPE is always 0 here, whatever playerType holds.
					intent.putExtra("com.draralio.king.james.bible.free.extra." +
							"PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(), 
							null, this, audioService.getClass()));
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), 
							null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// While the service is playing this playlist, the service moves to the previous
				// track. Otherwise only the local cursor moves and the rows are redrawn, so the
				// highlight follows without starting playback.
				if (isPlayingPlaylist())
					startService(new Intent(audioService.getPreviousAction(), 
							null, this, audioService.getClass()));
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist())
					startService(new Intent(audioService.getNextAction(), 
							null, this, audioService.getClass()));
				else if (playlist != null) {
					// MANUAL is passed as the reason, which Playlist.next may use to choose its
					// advance rule.
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so the toggle switches it to
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, 
							getString(R.string.audio_shuffle_is_on));
				}
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, 
						getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Each click cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// naming the new mode.
				switch (mode) {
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
	 * The item id holds the adapter position that onCreateContextMenu stored, and the group id
	 * picks the action. An id of -1, or an unknown group, goes to the default handling.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int position = item.getItemId();
		boolean retValue;
		if (position != -1) {
			// Converts the stored adapter position into a playlist index.
			position += listOffset;
			switch (item.getGroupId()) {
				
			case 1:		// Ringtone
				if (ringtoneEnabled)
					setAsRingtone(position, 
							RingtoneManager.TYPE_RINGTONE);
				break;
				
			case 2:		// Notification sound
				if (notificationEnabled)
					setAsRingtone(position, 
							RingtoneManager.TYPE_NOTIFICATION);
				break;
				
			case 3:		// Alarm sound
				if (alarmEnabled)
					setAsRingtone(position, 
							RingtoneManager.TYPE_ALARM);
				break;
				
			case 4:		// Share
				// Builds an ACTION_SEND text intent for the chosen row. The intent stays null on
				// any failure, so an activity is started only after a description was built.
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem playlistItem = 
							playlist.getItem(position);
						if (playlistItem != null) {
							String message = 
								describeItem(playlistItem);
							// An empty description falls back to the app title, so a share text is
							// always offered.
							if (message.length() == 0) {
						    	message = getString(
						    			R.string.listening_to, 
						    		ActivityHelper.getAppTitle(this, themeStyle));
							}
							intent = new Intent(Intent.ACTION_SEND);
					        intent.setType("text/plain");
					        intent.putExtra(Intent.EXTRA_TEXT, 
					        				message);
						}
						else {
					    	Toast.makeText(this, 
					    			R.string.error_could_not_get_selected_item, 
					    			Toast.LENGTH_LONG).show();
						}
					}
					else
						Toast.makeText(this, 
								R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					if (intent != null)
						startActivity(intent);
				}
				break;
				
			case 6:		// Track info
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null) {
						// Dialog 3 is the progress dialog; its onPrepareDialog starts the
						// background fetch for pendingItem, so pendingItem must be set before
						// showDialog is called.
						item2.getType().isLiveStream();
						pendingItem = item2;
						showDialog(3);
					}
				}
				break;
				
			case 11:	// Download and play
				if (playlist != null) {
					AudioItem downloadItem = 
						playlist.getItem(position);
					// Only cacheable items that are not live streams are downloaded. When the
					// cache service is bound the request goes straight to it; otherwise a DOWNLOAD
					// intent with the URI and AUTOPLAY set to true starts the service.
					if (downloadItem != null && 
							downloadItem.isCacheable() && 
							!downloadItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.queueDownload(
									downloadItem.getUri(), 
									false, true);
						}
						else {
							Intent intent = 
								new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", 
										null, getApplicationContext(), 
											AudioCacheService.class);
							intent.putExtra(
									"com.draralio.king.james.bible.free.extra.FROM_URI", 
									downloadItem.getUri());
							intent.putExtra("com.draralio.king.james.bible.free." +
									"extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
				
			case 12:	// Download without playing
				if (playlist != null) {
					AudioItem downloadItem = 
						playlist.getItem(position);
					// Same as the previous case, but AUTOPLAY and the last queueDownload argument
					// are false.
					if (downloadItem != null && 
							downloadItem.isCacheable() && 
							!downloadItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.queueDownload(
									downloadItem.getUri(), 
									false, false);
						}
						else {
							Intent intent = 
								new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", 
										null, getApplicationContext(), 
											AudioCacheService.class);
							intent.putExtra(
									"com.draralio.king.james.bible.free.extra.FROM_URI", 
									downloadItem.getUri());
							intent.putExtra("com.draralio.king.james.bible.free." +
									"extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:	// Rescan cache
				// Calls cancelDownload for the row's URI; nothing happens when the cache service
				// is not bound.
				if (playlist != null && audioCacheService != null) {
					AudioItem cacheItem = 
						playlist.getItem(position);
					if (cacheItem != null) {
						audioCacheService.cancelDownload(cacheItem.getUri());
					}
				}
				break;
				
			case 14:	// Play
				playTrack(position);
				break;
				
			case 15:	// Play
				playTrack(position);
				break;
				
			case 16:	// Pause
				// Acts only when the row is the current track of the playlist the service holds.
				// Auto-resume is switched off before pausing.
				if (audioService != null && playlist != null) {
					boolean playingFile = 
						playlist.isSamePlaylist(
								audioService.getPlaylist()) && 
								playlist.isCurrentIndex(position);
					if (playingFile) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), 
								null, this, audioService.getClass()));
					}
				}
				break;
				
			case 17:	// Stop
				// Same check as pause: only the current track of the service's playlist can be
				// stopped from the row menu.
				if (audioService != null && playlist != null) {
					boolean playingFile = 
						playlist.isSamePlaylist(
								audioService.getPlaylist()) && 
								playlist.isCurrentIndex(position);
					if (playingFile) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), 
								null, this, audioService.getClass()));
					}
				}
				break;
				
			case 18:	// Rewind
				if (audioService != null && playlist != null) {
					boolean playingFile = 
						playlist.isSamePlaylist(
								audioService.getPlaylist()) && 
								playlist.isCurrentIndex(position);
					// For the current track the service seeks to 0. The cache size record for the
					// row's URI is set to 0 whenever the cache service is bound, even for a row
					// that is not playing. The adapter is redrawn only when one of these happened.
					boolean invalidate = false;
					if (playingFile) {
						audioService.preparePlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setSize(playlist.getItemUri(
								position), 0);
						}
						invalidate = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setSize(playlist.getItemUri(
								position), 0);
						invalidate = true;
					}
					if (invalidate) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
				
			case 19:	// Delete (remove from cache)
				// Deletes through the bound cache service, or otherwise starts it with a DELETE
				// intent carrying the URI.
				if (playlist != null) {
					AudioItem deleteItem = 
						playlist.getItem(position);
					if (deleteItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteAudio(
									deleteItem.getUri());
						}
						else {
							Intent intent = 
								new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE", 
										null, getApplicationContext(), 
											AudioCacheService.class);
							intent.putExtra(
									"com.draralio.king.james.bible.free.extra.FROM_URI", 
									deleteItem.getUri());
							startService(intent);
						}
					}
				}
				break;
				
			// Returns the default handler's answer directly and skips the true result the other
			// cases share.
			default:
				retValue = super.onContextItemSelected(item);
				return retValue;
			}
			retValue = true;
		}
		else
			retValue = super.onContextItemSelected(item);
		return retValue;
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls layout is inflated into a stub. A null result hides the stub, so the rest
		// of onCreate must tolerate missing control views.
		ViewStub musicControlsStub = (ViewStub) findViewById(
				R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(
					R.layout.music_controls);
			musicControlsStub.setInflatedId(View.NO_ID);
			View contentView = musicControlsStub.inflate();
			if (contentView == null)
				musicControlsStub.setVisibility(View.GONE);
			else {
				TextView textView = (TextView) contentView.findViewById(R.id.track_title);
				if (textView != null) {
					// A parse failure leaves the track title with its default colour.
					try {
						int color = 
							Color.parseColor("#bebebe");
						textView.setTextColor(color);
					}
					catch (IllegalArgumentException e) {
						// keep the default text color
					}
				}
			}
		}
		// Buttons are cached in fields so updatePlayPauseButtons can switch their visibility
		// without looking them up again.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null)
			button.setOnClickListener(this);
		button = (ImageButton) findViewById(R.id.next);
		if (button != null)
			button.setOnClickListener(this);
		View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorBox != null)
			shuffleIndicatorBox.setOnClickListener(this);
		View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorBox != null)
			repeatIndicatorBox.setOnClickListener(this);
        if (themeStyle == -1)
        	themeStyle = ActivityHelper.getThemeIndex(this);
        
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.applyActionBarStyle(actionBar, false, 
				themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.setupActionBar(this, actionBar, themeStyle);
		}

		ListView listView = getListView();
		// Without this registration, long presses would never reach onCreateContextMenu.
		registerForContextMenu(listView);
		View view = findViewById(R.id.background_frosting);
		// ARGB value with alpha 0x7f, which is 127 of 255, so the frosting is a half-transparent
		// dark grey.
		if (view != null)
			view.setBackgroundColor(0x7f333333);
		// Becomes true when a track info fetch was in progress, so the playlist is reloaded with a
		// max age of 0.
		boolean playlistSaved = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable(
					"GettingTrackInfo");
			if (pendingItem != null)
				playlistSaved = true;
			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.
					getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Restores the last title text, which setTrackTitle also keeps in statusText for the
			// next save.
			if (statusText != null)
				setTrackTitle(statusText);
			refreshProgressPending = savedInstanceState.getBoolean(
					"StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean(
					"NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean(
					"PlaylistIsExpandable");
		}
		needsTrackSync = false;
		// When the manager is not already loading, this decides the playlist source. Expandable
		// playlists are requested from the manager and shown when it answers; otherwise the
		// playlist is built here and bound to the list at once.
		if (!Audio83655_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio83655_track_types, 
					R.array.Audio83655_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The max age is 0 when track info is open or being fetched, otherwise 60 * 60 *
				// 24 * 1000 = 86,400,000 ms, one day.
				loadPlaylist(showingTrackInfo || playlistSaved ? 
						0 : 60 * 60 * 24 * 1000);
			}
			else {
				// Builds the playlist from the four resource arrays with the stored shuffle and
				// repeat modes, tagged with this activity's class name.
				playlist = new PlaylistExpander(this).setFolder(
						"Audio83655/playlist_513012_530702_83655").setTracks(this, 
								R.array.Audio83655_track_files, 
								R.array.Audio83655_track_titles, 
								R.array.Audio83655_track_descriptions, 
								R.array.Audio83655_track_types).setSource(
										PlaylistSource.AUTOMATIC).setPlaylistMode(
												getPlaylistMode()).setRepeatMode(
														getRepeatMode()).setActivityClassName(
																getClass().
									getName()).build();
				bindListAdapter(listView);
			}
		}
		else {
			// While a load is already running, the flags are recomputed only on a fresh start,
			// since a restored bundle already carries them; the progress item is shown if the
			// manager is expanding.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, 
						R.array.Audio83655_track_types, 
						R.array.Audio83655_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio83655_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		// Makes the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.showBanner(this, (LinearLayout) findViewById(
				R.id.contentLayout));
		LifecycleHelper.onActivityCreated(this);
		WindowManager wm = (WindowManager) getSystemService(
				Context.WINDOW_SERVICE);
		// Records the display rotation at creation.
		Display display = wm.getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// The menu item id is the adapter position, not the playlist index; onContextItemSelected
		// adds listOffset when the item is chosen.
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = 
			(AdapterView.AdapterContextMenuInfo) menuInfo;
		int pos = info.position + listOffset;
		if (playlist != null) {
			// An invalid index leaves the menu without a header or entries.
			if (playlist.isValidIndex(pos)) {
				AudioItem item = playlist.getItem(pos);
				if (item != null) {
					String title = item.getTitle();
					menu.setHeaderTitle(title);
					menu.add(6, info.position, 0, 
						R.string.audio_context_menu_track_info);
				}
				else
					menu.setHeaderTitle(
						R.string.audio_context_menu_title);
				// The ringtone entry is added only on devices with a phone, which matches the
				// check setAsRingtone makes.
				if (ringtoneEnabled && hasPhone())
					menu.add(1, info.position, 0, 
						R.string.audio_context_menu_ringtone);
				if (notificationEnabled)
					menu.add(2, info.position, 0, 
						R.string.audio_context_menu_notification_sound);
				if (alarmEnabled)
					menu.add(3, info.position, 0, 
						R.string.audio_context_menu_alarm_sound);
				if (shareEnabled)
					menu.add(4, info.position, 0, 
							R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Text is chosen in this order: the service's now-playing text, unless it equals no_track,
	 * plus the current item's public URI; otherwise the playlist's current item through
	 * describeItem; otherwise listening_to with the app title.
	 */
	private Intent createShareIntent() {
		String action = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 &&
					!title.equals(getString(R.string.no_track)))
				action = getString(R.string.listening_to, title);
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasPublicUri()) {
				if (action.length() > 0)
					action += " ";
				action += item.getUri();
			}
		}
		else if (playlist != null && 
				playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			action = describeItem(item);
		}
		if (action.length() == 0) {
	    	action = getString(R.string.listening_to, 
	    		ActivityHelper.getAppTitle(this, themeStyle));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, action);
        return shareIntent;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case ActivityHelper.DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView so onPrepareDialog can fill it each time
			// the dialog is shown.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).
				setTitle(R.string.track_info_dialog_title).
				setView(trackInfoView).
				setPositiveButton(android.R.string.ok, new OkListener(this)).
				setOnCancelListener(new CancelInfoListener(this)).
				create();
			break;
		case 3:
			dialog = new ProgressDialog(this);
			ProgressDialog pDialog = (ProgressDialog) dialog;
			pDialog.setMessage(getString(R.string.
					getting_track_info));
			pDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes to Audio83655CancelTaskListener.
			pDialog.setOnCancelListener(new Audio83655CancelTaskListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets the share intent built at menu creation time, not at the moment
		// the share item is pressed.
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = 
						(ShareActionProvider) item.
							getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName(
						"share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		menuInflater.inflate(R.menu.default_options_menu, menu);
		// Keeps the refresh item only for expandable playlists, and replays a progress request
		// that arrived before the menu existed.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending)
				showRefreshProgress();
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int 
			ringtoneType) {
		String type;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			type = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_ALARM:
			type = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			type = getString(R.string.notification_sound);
			break;
		default:
			throw new IllegalArgumentException(
					"Invalid type: " + ringtoneType);
		}
		return type;
	}
	
	/**
	 * Asks the manager to load "Audio83655_playlist.json" with the given max age in milliseconds;
	 * the answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to the receiver
	 * registered in onStart.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
				"com.draralio.king.james.bible.free.Audio83655.PlaylistManager.action.LOAD", 
				null, this, 
				Audio83655_PlaylistManager.class);
		intent.putExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", 
				"Audio83655_playlist.json");
		intent.putExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 
				maxAge);
		startService(intent);
	}
	
	@Override
	protected void onDestroy() {
		LifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();
		// The info task is cancelled with interruption allowed, and the references to it, the
		// pending item and the service are dropped.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (frostingView != null) {
			// Both the image and the background drawable of the frosting view are cleared before
			// the reference is dropped.
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// A negative index is ignored, and the default click handling still runs.
		int index = position + listOffset;
		if (index >= 0)
			playTrack(index);
		super.onListItemClick(listView, view, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A case that clears gotAction lets ActivityHelper and then the superclass see the item as
		// well.
		boolean gotAction = true;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(
							audioService.getStopAction(), 
							null, this, audioService.getClass()));
			}
			break;
		case R.id.refresh:
			// The list position is saved first so bindListAdapter can restore it once the expanded
			// playlist is bound.
			saveListPosition();
			expandPlaylist();
			break;
		case R.id.share:
			startActivity(createShareIntent());
			break;
		case R.id.shuffle_mode_on:
			// The shuffle items set the mode without a toast and still pass the item on to
			// ActivityHelper.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			gotAction = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			gotAction = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat choices are applied only when a playlist exists; otherwise the item is passed
			// on.
			if (playlist != null)
				setRepeatMode(RepeatMode.OFF, null);
			else
				gotAction = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			else
				gotAction = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			else
				gotAction = false;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
				// Scrolls only when the service holds this same playlist and has a current track;
				// the inner break skips the no_current_track toast.
				if (service != null && playlist.isSamePlaylist(service.getPlaylist()) && service.hasCurrentTrack()) {
					getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, 
					Toast.LENGTH_LONG).show();
			break;
		default:
			gotAction = false;
			break;
		}
		if (!gotAction) {
			gotAction = ActivityHelper.handleOptionsItem(this, item);
			if (!gotAction)
				gotAction = super.onOptionsItemSelected(item);
		}
		return gotAction;
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.onActivityPaused(this);
		super.onPause();
		// The list position is saved on every pause, so a later bindListAdapter restores the
		// scroll.
		saveListPosition();
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// For the info dialog, each of album, artist, year, shoutcast and description shows its
		// heading, divider and text when the value is non-empty, and hides all three otherwise;
		// the title always shows, using track_has_no_title when empty.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						if (infoTitle != null && infoTitle.length() > 0)
							textView.setText(infoTitle);
						else
							textView.setText(getString(R.string.track_has_no_title));
					}
					View heading = trackInfoView.findViewById(R.id.album_heading);
					View line = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (infoAlbum != null && infoAlbum.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(infoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.artist_heading);
					line = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (infoArtist != null && infoArtist.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(infoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (infoYear != null && infoYear.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(infoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (infoShoutcast != null && infoShoutcast.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(infoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (infoDescription != null && infoDescription.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(infoDescription);
							textView.setVisibility(View.VISIBLE);
							// Scrolling to the top is posted so it runs after the dialog lays out
							// the new description text.
							ScrollView scrollView = (ScrollView) 
								trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new ScrollToTopRunnable(this, scrollView));
							}
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (id == 3) {
			// For dialog 3, the fetch task depends on the item. A live stream gets a metadata task
			// only when its URI differs from lastMetadataHtml, otherwise empty metadata is shown
			// at once. An asset is read through its file descriptor, and anything else by a stream
			// task on its URI.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					if (hasNewMetadata(item.getUri())) {
						pendingItem = item;
						Audio83655MetadataCallback callback = new Audio83655MetadataCallback(this, 
								item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						infoTask = task;
						task.execute(new String[] {item.getUri()});
					}
					else
						showTrackInfo(item, 
								StreamMetadata.empty());
				}
				else {
					pendingItem = item;
					Audio83655InfoCallback callback = new Audio83655InfoCallback(this, 
							item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						infoTask = task;
						try {
							// Asset paths are relative to the playlist folder, if any
							String fileName = item.getUri(), folder = playlist != null 
									? playlist.getFolder() : "Audio83655/playlist_513012_530702_83655";
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							AssetFileDescriptor descr = getAssets().openFd(fileName);
							task.execute(new AssetFileDescriptor[] {descr});
						} 
						catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null)
								handler.post(new Audio83655InfoErrorRunnable(this, 
									item));
						}
					}
					else {
						StreamInfoTask task = new StreamInfoTask(callback);
						infoTask = task;
						task.execute(new String[] {item.getUri()});
					}
				}
			}
			else if (handler != null)
				handler.post(new Audio83655NoItemRunnable(this));
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the shuffle submenu entry that matches the stored mode: sequential maps to off,
		// and any other mode to on.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlaylistMode playlistMode = getPlaylistMode();
				int actionId;
				if (playlistMode == PlaylistMode.SEQUENTIAL)
					actionId = R.id.shuffle_mode_off;
				else
					actionId = R.id.shuffle_mode_on;
				item = subMenu.findItem(actionId);
				if (item != null)
					item.setChecked(true);
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				// Checks the repeat submenu entry for the stored mode, with off as the fallback.
				RepeatMode repeatMode = getRepeatMode();
				int actionId;
				switch (repeatMode) {
				case OFF:
					actionId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					actionId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					actionId = R.id.repeat_mode_all;
					break;
				default:
					actionId = R.id.repeat_mode_off;
					break;
				}
				item = subMenu.findItem(actionId);
				if (item != null)
					item.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed here. An EXPANDED status starts a new expansion
		// and SAVED reloads with a one-day max age; any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.detachAll();
			PlaylistStatus playlistStatus = 
					Audio83655_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (playlistStatus == PlaylistStatus.SAVED)
				loadPlaylist(60 * 60 * 24 * 1000);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only read here; onResume applies it after the list exists and then clears it, so it is
		// used once.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(
					listState);
			listState = null;
		}
		LifecycleHelper.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change, until the next
		// onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// The keys written here must match the ones onCreate and onRestoreInstanceState read.
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);
		if (pendingItem != null)
			bundle.putParcelable("GettingTrackInfo", pendingItem);
		bundle.putString("LastBad7Html", lastMetadataHtml);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog view only while the info dialog is
		// showing; otherwise the key is absent and onCreate defaults to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", infoTitle);
		bundle.putString("TrackInfoAlbum", infoAlbum);
		bundle.putString("TrackInfoArtist", infoArtist);
		bundle.putString("TrackInfoYear", infoYear);
		bundle.putString("TrackInfoShoutcast", infoShoutcast);
		bundle.putString("TrackInfoDescription", infoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", 
				refreshProgressPending);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onActivityStarted(this);
		ActionBar actionBar = getSupportActionBar();
		ActivityHelper.applyTheme(actionBar, themeStyle);
		playerType = PodcastPreferences.getStreamType(this);
		// Binds with a START action and PLAYER_TYPE 0. bindRequested blocks a second bind until
		// onStop clears it.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent(
					"com.draralio.king.james.bible.free.audio.action.START", 
					null, this, AudioService.class);
			intent.putExtra("com.draralio.king.james.bible.free.extra." +
					"PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, 
					Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null, and onStop unregisters and
		// nulls it, so repeated start and stop cycles never register one twice.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
			filter.addAction(
					"com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction(
					"com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio83655$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
			filter.addAction(
					"com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Audio83655$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.draralio.king.james.bible.free.Audio83655.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.draralio.king.james.bible.free.Audio83655.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
					"com.draralio.king.james.bible.free.Audio83655.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.draralio.king.james.bible.free.Audio83655.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83655.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new Audio83655$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}
		// Binding is skipped while cacheServiceBound is set; onStop clears it after unbinding.
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// The owner is set before registration so broadcasts that arrive can reach this
			// activity.
			audioCacheServiceReceiver = new Audio83655$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.owner = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		// Runs at the end of onStart, when audioService may still be null; in that case the seek
		// bar is left disabled.
		refreshControls();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved when the activity stops, unless the manager is already
		// saving one.
		if (playlistExpandable && !Audio83655_PlaylistManager.isSaving(this))
			savePlaylist();
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// Both flags are reset so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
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
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		// The cached views are dropped so they are looked up again, and the title reset, after the
		// next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	/**
	 * The playlist goes to the manager through the static setCurrentPlaylist rather than the
	 * intent; it is set before startService sends the SAVE action.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.draralio.king.james.bible.free.Audio83655.PlaylistManager.action.SAVE", 
				null, this, 
				Audio83655_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", 
				"Audio83655_playlist.json");
		Audio83655_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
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
	 * Builds a playlist with folder, modes and class name but no tracks, and sends the four
	 * resource array ids so the manager can fill it. SAVE_AFTER_EXPANDING is true, and the result
	 * arrives as a PLAYLIST_EXPANDED or ERROR broadcast.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.draralio.king.james.bible.free.Audio83655.PlaylistManager.action.EXPAND", 
				null, getApplicationContext(), 
				Audio83655_PlaylistManager.class);
		Playlist p2 = new PlaylistExpander(this).setFolder(
					"Audio83655/playlist_513012_530702_83655").setSource(
							PlaylistSource.AUTOMATIC).setPlaylistMode(
									getPlaylistMode()).setRepeatMode(
											getRepeatMode()).setActivityClassName(
													getClass().getName()).build();
		if (p2 != null) {
			Audio83655_PlaylistManager.setCurrentPlaylist(p2);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio83655_track_files);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Audio83655_track_titles);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio83655_track_descriptions);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Audio83655_track_types);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", 
					"Audio83655_playlist.json");
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
					true);
			startService(intent);
			// The progress stays in the action bar until hideRefreshProgress runs.
			showRefreshProgress();
		}
		else {
			// If the build returns null, a toast is shown and the list is bound to whatever
			// playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}
	
	/**
	 * A value of -1 from getCurrentPosition or getDuration is shown as 0:00. While playing,
	 * progressUpdater is posted after 1000 ms to keep the bar moving.
	 */
	final void refreshControls() {
		// The seek bar is enabled only while the service holds this playlist; its maximum is the
		// service's duration. A null trackTitleView means the title has not been set since the
		// last stop or play, so it is taken from the service's now-playing text.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int progress = audioService.getCurrentPosition();
					if (progress != -1) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormat.format(progress));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						String totalTime = TimeFormat.format(duration);
						setTotalTime(totalTime);
					}
					else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 
								1000L);
					}
				}
				else
					seekBar.setProgress(0);
				// A new listener is attached on every refresh, replacing the old one.
				seekBar.setOnSeekBarChangeListener(
						new SeekBarListener2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	final void setCurrentTime(String time) {
		// Looked up lazily and cached, since the controls may not exist when the activity is
		// built.
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(time);
	}
	
	private void setTotalTime(String time) {
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(time);
	}
	
	/**
	 * Compares playlists with isSamePlaylist rather than by reference.
	 */
	final boolean isPlayingPlaylist() {
		// True whenever the service holds the same playlist, whether it is playing, paused or
		// stopped; isPlaying must be checked separately.
		boolean playing;
		if (audioService != null && playlist != null)
			playing = playlist.isSamePlaylist(audioService.getPlaylist());
		else
			playing = false;
		return playing;
	}
	
	private boolean hasPhone() {
		TelephonyManager manager = (TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE);
		// Defaults to true when no TelephonyManager is available; only PHONE_TYPE_NONE counts as
		// no phone.
		boolean hasPhone = true;
		if (manager != null) {
	        if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
	            hasPhone = false;
	        else
	            hasPhone = true;
		}
        return hasPhone;
	}
	
	void bindListAdapter(ListView listView) {
		if (listView != null) {
			// The adapter is created once; later calls only swap in the current playlist so the
			// list keeps its adapter.
			if (getListAdapter() == null) {
				PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83655);
				setListAdapter(listAdapter);
			}
			else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null)
					listAdapter.setPlaylist(playlist);
			}
			SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
			if (pref != null) {
				// Restores the row and pixel offset that saveListPosition stored; both default to
				// 0, the top of the list.
				int index = pref.getInt("listIndex", 0);
				int top = pref.getInt("listTop", 0);
				getListView().
						setSelectionFromTop(index, top);
			}
			// After a fresh load, track 0 starts when the service is stopped, or paused on a
			// different playlist; the flag is then cleared so this happens once.
			if (needsTrackSync && playlist != null && 
					audioService != null) {
				boolean samePlaylist = 
					playlist.isSamePlaylist(
							audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && (!samePlaylist)))
					playTrack(0);
				needsTrackSync = false;
			}
		}
	}
	
	private void saveListPosition() {
		// Stores the first visible row and its top edge in pixels, 0 when the list has no
		// children, plus the player state name and current index when a playlist exists. commit
		// writes synchronously.
		int index = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", index);
				edit.putInt("listTop", top);
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}
	
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused, so a new message replaces the text of the one on screen instead
			// of queueing behind it.
			if (toast == null)
				toast = Toast.makeText(this, "", 
						Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	void showTrackInfo(AudioItem item, 
			StreamMetadata metadata) {
		// The fetch state is cleared first, then InfoRunnable is posted to the main thread with
		// the item and metadata.
		infoTask = null;
		pendingItem = null;
		if (handler != null)
			handler.post(new InfoRunnable(this, 
					item, metadata));
	}
	
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// Empty metadata is recognised by reference to the StreamMetadata.empty() instance. When a
		// song title is present it follows the item title after two line separators, so "T" and
		// "S" give "T", a blank line, then "S".
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
				infoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			else
				infoTitle = item.getTitle();
			infoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 
							? getString(R.string.metadata_status_online) 
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners, 
							metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, 
							metadata.getPeakListeners()))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, 
							metadata.getMaxListeners()))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, 
							metadata.getBitrate()))
					.toString();
		}
		else {
			infoTitle = item.getTitle();
			infoShoutcast = "";
		}
		// Artist, album and year are cleared, so onPrepareDialog hides those sections for stream
		// info.
		infoArtist = "";
		infoAlbum = "";
		infoYear = "";
		infoDescription = item.getDescription();
	}
	
	private boolean isCached(String uri) {
		// False without a bound cache service or with an empty URI; otherwise checks that a file
		// exists at the cache path for the URI.
		return audioCacheService != null && uri != null && uri.length() > 0 && 
				new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	// Hands a freshly loaded playlist to the service, keeping its current track
	void setServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.sync();
				// When the service's playlist is identical to the one held here, no index is
				// copied. When it is a different playlist from the new one, the method returns and
				// the service is left alone. Otherwise the current index is found again in the new
				// playlist, by item and then by URI.
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;
					int index = servicePlaylist.getCurrentIndex();
					// The service's own index is trusted only if its item matches the service's
					// current item; otherwise the current item is searched for, and -1 means not
					// found.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), 
							audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(currentItem.getUri());
						}
						else
							index = -1;
					}
					// An invalid or -1 index leaves the new playlist's current index unchanged.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The service's player state is copied so the new playlist reflects whether
				// playback is running.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			// Installing and preparing happen even when the service had no playlist.
			audioService.setPlaylist(newPlaylist);
			audioService.preparePlaylist();
		}
	}
	
	void stopTimeIndicator() {
		// The time view is made visible after stopping, whatever state the ticker left it in;
		// nothing happens before the view has been looked up.
		if (refreshAction != null && currentTimeView != null) {
			refreshAction.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	void startTimeIndicator() {
		if (refreshAction != null)
			refreshAction.start();
	}
	
	void resetProgress() {
		// Resets the bar and the time text to zero; used when the track changes or playback stops.
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}
	
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	final void setTrackTitle(String text) {
		// The text is kept in statusText even when the view is missing, so it is saved and
		// restored with the instance state.
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	private void showRefreshProgress() {
		// Without a menu item yet, the request is remembered and replayed by onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		}
		else
			refreshProgressPending = true;
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshProgressPending = false;
	}

	final RepeatMode getRepeatMode() {
		// The stored name defaults to OFF, so the fallbacks to the playlist, the service and OFF
		// are reached only when the preferences object is null. A stored name that is not a
		// RepeatMode constant makes valueOf throw.
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", 
				MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(
					prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
	}
	
	final PlaylistMode getPlaylistMode() {
		// Same lookup as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the default.
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", 
				MODE_PRIVATE);
		if (prefs != null) {
			mode = PlaylistMode.valueOf(
					prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Applies the mode to the service and the playlist, updates the icon, stores it under
	 * REPEAT_MODE, and shows the message only when it is non-empty; options menu callers pass null
	 * for no toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", 
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}
	
	private void updateRepeatIndicator(RepeatMode mode) {
		// Any mode other than ONE_TRACK and ALL_TRACKS shows the repeat-off icon.
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
		if (view != null) {
			switch (mode) {
			case OFF:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	private void setPlaylistMode(PlaylistMode mode, String message) {
		// Choosing shuffle shuffles the local playlist immediately. The service's playlist is
		// shuffled again only when no local playlist exists or hasSameTracks reports a difference.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}
		if (audioService != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				servicePlaylist.setPlaylistMode(mode);
				if (mode == PlaylistMode.SHUFFLE) {
					if (playlist == null || !servicePlaylist.hasSameTracks(playlist))
						servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(
				"com.draralio.king.james.bible.free.AudioActivity", 
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				// Stored under PLAYLIST_MODE in the same file getPlaylistMode reads.
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}
	
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
		if (view != null) {
			switch (mode) {
			case SEQUENTIAL:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	void updatePlayPauseButtons(boolean playerRunning) {
		// Exactly one of the two buttons is visible: pause only when the player runs and the
		// service holds this playlist, play in every other case.
		boolean playerRunningPlaylist = playerRunning && isPlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (playerRunningPlaylist)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playerRunningPlaylist)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}
	
	boolean hasNewMetadata(String uri) {
		// A null URI never counts as new, so no metadata fetch starts for it.
		boolean newMetadata = uri != null && 
				!uri.equals(lastMetadataHtml);
		return newMetadata;
	}
	
	void playTrack(int position) {
		// The playlist index is set before the service gets the playlist, so the service sees the
		// chosen track as current; the item is read from the adapter at the same position.
		if (playlist != null)
			playlist.setCurrentIndex(position);
		AudioItem item = (AudioItem) 
				getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.preparePlaylist();
				// Auto-resume is switched off before playing, and TRACK_INDEX carries the chosen
				// position.
				audioService.setAutoResume(false);
				Intent intent = new Intent(
						audioService.getPlayAction(), null, this, 
						audioService.getClass());
				intent.putExtra("com.draralio.king.james.bible.free.extra." +
						"TRACK_INDEX", position);
				startService(intent);
				// The title view is dropped so refreshControls sets the title again from the
				// service.
				trackTitleView = null;
				// When not bound, the play intent is also used for binding; otherwise the controls
				// are refreshed at once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioServiceConnection, 
							Context.BIND_AUTO_CREATE);
				}
				else
					refreshControls();
			}
		}
	}

}
