/*
 * Shows an audio playlist in a list screen and drives playback through a bound AudioService: play,
 * pause, stop, previous and next, plus shuffle and repeat modes and per-track context actions
 * (ringtone, share, track info, cache download, cancel and delete). Playlists are loaded, expanded
 * and saved by sending intents to Audio83657_PlaylistManager, and results come back as broadcasts
 * to receivers that live only between onStart and onStop. Shuffle and repeat modes are stored in a
 * shared-preferences file and applied to both the activity's playlist and the service's playlist,
 * so the two stay in step. Track info is fetched by a background task started when dialog 3 is
 * prepared, and the fetched text goes into the trackInfo fields that dialog 2 displays; those
 * fields are also saved and restored across recreation.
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
import android.os.AsyncTask;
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

public class Audio83657 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so every instance of this activity shares one helper; onCreate asks it whether the
	 * action bar should use home-as-up for the "classic" style.
	 */
	private static HomeAsUpPolicy sThemeHelper = new HomeAsUpPolicy();
	private static boolean sFirstLaunch = true;

	/**
	 * -1 means the theme index has not been resolved yet; onCreate fills it once from
	 * ActivityHelper, and it is then used for the action bar, for onStart's applyTheme and for the
	 * app title in share text.
	 */
	int themeStyle = -1;
	
	/**
	 * Re-read from PodcastPreferences on every onStart, so a change made in the preferences is
	 * picked up when the screen comes back.
	 */
	private StreamType streamType = StreamType.STREAM;
	/**
	 * Created lazily and then reused by showToast, so a new message replaces the text of the same
	 * toast instead of queueing a second one.
	 */
	private Toast toast = null;
	
	/**
	 * The activity's own playlist. It may differ from the service's playlist, so most actions
	 * first check isSamePlaylist before deciding whether to talk to the service or only move this
	 * list's pointer.
	 */
	Playlist playlist;
	PlaylistLoader playlistLoadTask;
	AudioService audioService;
	/**
	 * The receivers below are non-null only between onStart, which registers each at most once,
	 * and onStop, which unregisters and clears them.
	 */
	private Audio83657$AudioServiceReceiver audioReceiver;
	private Audio83657$SetRingtoneReceiver ringtoneReceiver;
	private Audio83657$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Bound in onStart, and in playTrack when no connection exists yet; unbound in onStop only
	 * while serviceConnected is true.
	 */
	private ServiceConnection serviceConnection = new AudioServiceConnection(this);
	/**
	 * Null while the cache service is not bound; the context-menu actions then fall back to
	 * sending the equivalent command as an intent.
	 */
	AudioCacheService cacheService;
	/**
	 * onStart binds the cache service only while this is false, and onStop unbinds and clears it
	 * only when it is true.
	 */
	boolean serviceStarted;
	/**
	 * Together with bindRequested this stops onStart from issuing a second bindService while one
	 * is already connected or pending; onStop clears both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	
	/**
	 * These flags gate the context-menu entries and the share action; all start true and nothing
	 * in this class reassigns them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareVisible = true;

	/**
	 * When true, the next refreshList call with a bound service compares playlists and may restart
	 * playback; refreshList clears it afterwards, and onCreate starts it at false.
	 */
	boolean needsSelectionRestore;
	/**
	 * True when the track resources describe a playlist that must be expanded through the playlist
	 * manager; it decides between loading through the manager and building the playlist in place,
	 * and is saved across recreation.
	 */
	private boolean playlistExpandable;
	
	/**
	 * Drives the blinking of the current-time label through BlinkTask; startBlinking and
	 * stopBlinking are its only controls here.
	 */
	ProgressTicker progressHelper = new ProgressTicker(new BlinkTask(this));
	
	/**
	 * Inflated when dialog 2 is created; onPrepareDialog fills its rows and onSaveInstanceState
	 * reads its scroll position.
	 */
	private View trackInfoView;
	/**
	 * The trackInfo strings below are filled by setTrackInfo, saved and restored through the
	 * instance state, and shown row by row in dialog 2, where an empty or null value hides its
	 * row.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	boolean loadingInfo = false;
	/**
	 * The running track-info fetch; cancelled with interruption in onDestroy and cleared by
	 * showTrackInfoDialog once a result arrives.
	 */
	TrackInfoTask infoTask;
	/**
	 * URI of the last stream whose metadata fetch failed; being volatile, a write from any thread
	 * is seen by the UI thread's check in isLastBadHtmlChanged.
	 */
	volatile String lastBadHtml;
	/**
	 * The item whose info is wanted; set before showDialog(3), read by onPrepareDialog(3), and
	 * saved as "GettingTrackInfo" so a fetch in progress survives recreation.
	 */
	AudioItem pendingItem;
	boolean showingTrackInfo;
	/**
	 * Last text given to setTrackTitle, saved as "StatusText" so onCreate can put it back on the
	 * title view.
	 */
	String statusText;
	
	/**
	 * Rotation of the default display when onCreate ran; stays -1 if no display was returned.
	 */
	private int displayRotation = -1;

	/**
	 * Created with the activity, so runnables posted to it run on the thread that created the
	 * activity.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause resets it.
	 */
	private boolean retainedInstance;
	/**
	 * Whether the options menu keeps its refresh item; only expandable playlists need it.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when refresh progress is requested before the menu item exists; onCreateOptionsMenu
	 * applies it once refreshItem is found, and it is saved across recreation.
	 */
	private boolean refreshProgressPending;
	private MenuItem refreshItem;

	/**
	 * Holds the list's saved scroll state from onRestoreInstanceState until onResume applies it
	 * once and clears it.
	 */
	private Parcelable listState;

	/**
	 * Added to list positions to get playlist indices and subtracted for the reverse; nothing here
	 * reassigns it, so at 0 list position 3 is playlist index 3.
	 */
	private int listOffset;

	/**
	 * Cancelled with interruption in onStop if set.
	 */
	private AsyncTask<?, ?, ?> metadataTask;

	/**
	 * View references found lazily by id; trackTitle and seekBar are cleared in onStop, and
	 * trackTitle in playTrack, so they are looked up again and refreshed.
	 */
	private ImageView albumArt;
	private TextView trackTitle;
	TextView timeCurrent;
	private TextView timeTotal;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Connection for the cache service bound in onStart and unbound in onStop.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
	private Audio83657$AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * Posted on the seek bar one second later by updateSeekBar while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdateTask(this);

	static String formatTime(int millis) {
		return TimeFormat.format(millis);
	}

	/**
	 * Each of the four static accessors below returns a fixed boolean and reads no state, so every
	 * caller always gets the same answer.
	 */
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
	 * Asks the playlist manager service to load the saved playlist file; the result arrives later
	 * as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to playlistReceiver. Callers pass
	 * 86400000 ms (24 × 60 × 60 × 1000, one day) or 0 as the maximum age.
	 */
	private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83657.PlaylistManager.action.LOAD", null, 
                this, Audio83657_PlaylistManager.class);
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", 
                "Audio83657_playlist.json");
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
	}

    /**
     * Builds the "listening to" text for one item. Without a title the text is just the URI, or
     * empty if the URI is empty too. With a title it appends whichever of album, artist and year
     * exist in parentheses, then the URI if it is public. Example: title "Psalm 23", album "KJV",
     * no artist, year "1611" gives "Psalm 23 (KJV, 1611)". A null item still goes through the
     * listening_to format, with an empty description.
     */
    private String describeTrack(AudioItem item) {
        String description = "";
        if(item != null) {
            String title = item.getTitle();
            if(title == null || title.length() <= 0) {
                String url = item.getUri();
                if(url != null && url.length() > 0) {
                    description = item.getUri();
                }
            } else {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                description = title;
                if(hasAlbum || hasArtist || hasYear) {
                    description += " (";
                    if(hasAlbum) {
                        description += album;
                        if(hasArtist) {
                            description += ", " + artist;
                        }
                        if(hasYear) {
                            description += ", " + year;
                        }
                    } else if(hasArtist) {
                        description += artist;
                        if(hasYear) {
                            description += ", " + year;
                        }
                    } else if(hasYear) {
                        description += year;
                    }
                    description += ")";
                }
                if(item.hasPublicUri()) {
                    if(description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, description);
    }


    /**
     * Attaches an adapter the first time and afterwards only swaps its playlist, so the list view
     * keeps its adapter. It then restores the scroll position that savePlaylistState stored in the
     * activity's own preferences, and finally, once after onCreate's flag is set, lines up with a
     * service that is already running.
     */
    void refreshList(ListView l) {
        if(l != null) {
            if(getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, 
                        playlist, R.layout.audio_list_row_audio83657);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
    		// Restore previous scroll position:
    		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    		if(prefs != null) {
    			int listIndex = prefs.getInt("listIndex", 0);
    			int listTop = prefs.getInt("listTop", 0);
    			getListView().setSelectionFromTop(listIndex, listTop);
    		}
    		// Make sure we're synchronized with the audio service if it's already running:
            if(needsSelectionRestore && playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean playlistIsLoaded = playlist.isSamePlaylist(servicePlaylist);
                // If the service is playing, or is paused on another playlist,
                // restart it with this activity's playlist:
                if(audioService.isPlaying() || audioService.isPaused() && !playlistIsLoaded) {
                    playTrack(0);
                }
                needsSelectionRestore = false;
            }
        }
    }

    /**
     * Fills the trackInfo fields for dialog 2. Metadata that is null or the same reference as
     * StreamMetadata.empty() counts as none. With a song title, a title of "Station" and a song of
     * "Hymn" becomes "Station", two line breaks, then "Hymn". A non-zero status selects the online
     * string. Artist, album and year are always set empty, so dialog 2 hides those rows.
     */
    final void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        if(metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if(metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the pending fetch state first so a new request can start, then posts a PlayTrackTask
     * with the result to uiHandler, so the follow-up runs later on the UI thread.
     */
    void showTrackInfoDialog(AudioItem item, StreamMetadata metadata) {
        infoTask = null;
        pendingItem = null;
        if(uiHandler != null) {
            uiHandler.post(new PlayTrackTask(this, item, metadata));
        }
    }

    /**
     * Any mode other than SHUFFLE, including an unexpected one, shows the off icon.
     */
    private void updateShuffleIcon(PlaylistMode mode) {
        ImageView shuffleIcon = (ImageView)findViewById(R.id.indicator_shuffle);
        if(shuffleIcon != null) {
            switch(mode) {
            case SEQUENTIAL:
                shuffleIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffleIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the mode to the local playlist, shuffling it for SHUFFLE, and then to the service's
     * playlist. The service copy is shuffled only when it does not count as the same playlist as
     * the local one, which was shuffled just above. The mode name is committed synchronously under
     * PLAYLIST_MODE in the file getPlaylistMode reads, and a toast is shown only for a non-empty
     * description, which the options menu never passes.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastDescription) {
        if(playlist != null) {
            playlist.setPlaylistMode(mode);
            if(mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if(servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            if(mode == PlaylistMode.SHUFFLE && (playlist == null || !servicePlaylist.isSamePlaylist(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(mode);
        // Save the new shuffle mode:
        SharedPreferences prefs = getSharedPreferences(
                "com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if(edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }
        if(toastDescription != null && toastDescription.length() > 0) {
            showToast(toastDescription);
        }
    }
    
    private void updateRepeatIcon(RepeatMode mode) {
        ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
        if(repeatIcon != null) {
            switch(mode) {
            case OFF:
                repeatIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeatIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeatIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeatIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }
    
    /**
     * Sets the repeat mode on the service and on the local playlist independently, either of which
     * may be absent, then updates the icon and commits the name under REPEAT_MODE for
     * getRepeatMode to read back.
     */
    private void setRepeatMode(RepeatMode mode, String toastDescription) {
        // Set both the audio service's and the local playlist's modes:
        if(audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if(playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIcon(mode);
        // Save the new repeat mode:
        SharedPreferences prefs = getSharedPreferences(
                "com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if(edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        if(toastDescription != null && toastDescription.length() > 0) {
            showToast(toastDescription);
        }
    }

    /**
     * Exactly one of the two buttons is visible. Pause shows only when playback is running and the
     * service is playing this activity's playlist; playing some other playlist still shows play
     * here.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPauseButton = isPlaying && isPlayingPlaylist();
        if(playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
            if(showPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            if(showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The null and empty checks run first so getFilePath is never called without a URL or without
     * a bound cache service.
     */
    final boolean isCached(String url) {
        return cacheService != null && url != null && url.length() > 0
                && new File(cacheService.getFilePath(url)).exists();
    }

    /**
     * True only for a non-null URL that differs from the last failed stream, so a null URL never
     * starts a fetch and the URL that just failed is not retried.
     */
    boolean isLastBadHtmlChanged(String itemUrl) {
        return itemUrl != null && !itemUrl.equals(lastBadHtml);
    }

    /**
     * Hands a newly loaded playlist to the service while keeping the service's current track. If
     * the service already has a playlist that is neither the activity's playlist nor the loaded
     * one, the method returns and leaves the service alone. If it matches the loaded one, the
     * current index is taken from the service, or searched for in the loaded list first by item
     * and then by URI. With no service playlist at all, the loaded list is handed over unchanged.
     */
    final void syncServicePlaylist(Playlist loadedPlaylist) {
        if(audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if(servicePlaylist != null) {
                // Playlist.sync() runs before any comparison, so it runs even when the early
                // return below is taken.
                Playlist.sync();
                if(!servicePlaylist.isSamePlaylist(playlist)) {
                    if(!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    // Find the service's current track in the newly loaded playlist:
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is trusted only when it is set and its item is the
                    // service's current item; otherwise an index of -1 from both searches leaves
                    // the loaded playlist's index as it was.
                    if(index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), 
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if(currentItem != null) {
                            index = loadedPlaylist.indexOf(currentItem);
                            if(index == -1) {
                                index = loadedPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if(loadedPlaylist.isValidIndex(index)) {
                        loadedPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the playing, paused or stopped state so the new playlist matches the
                // service, both when the service already had this activity's playlist and when it
                // had the loaded one.
                loadedPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(loadedPlaylist);
            audioService.preparePlaylist();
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
	 * Makes the playlist current at the index and sends the service a play request for that index.
	 * autoResume is switched off before the play intent is sent. Clearing trackTitle makes
	 * updateSeekBar fetch the now-playing text again. The item is read from the adapter, so the
	 * index is an adapter position that matches the playlist the adapter was built from.
	 */
	private void playTrack(int index) {
		if(playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if(item != null && audioService != null) {
		    audioService.setPlaylist(playlist);
			audioService.preparePlaylist();
			audioService.setAutoResume(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, 
					this, audioService.getClass());
			intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
			startService(intent);
            trackTitle = null;
            if(!serviceConnected) {
                // Bind after startService() so the service gets the play request while starting up:
                bindRequested = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
		}
	}

	final void playFirstTrack() {
		playTrack(0);
	}

	/**
	 * Empty or null text is ignored rather than shown as a blank toast.
	 */
	private void showToast(String text) {
		if(text != null && text.length() > 0) {
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	private void setTimeTotal(String timeText) {
	    if(timeTotal == null) {
	        timeTotal = (TextView)findViewById(R.id.time_total);
	    }
        if(timeTotal != null) {
            timeTotal.setText(timeText);
        }
	}
	
	/**
	 * Any type other than the three RingtoneManager constants throws; every caller in this class
	 * passes one of the three.
	 */
	private String getRingtoneTypeName(int type) {
        String settingName = "";
        switch(type) {
        case RingtoneManager.TYPE_RINGTONE:
            settingName = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            settingName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            settingName = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return settingName;
    }

    final void setTimeCurrent(String timeText) {
        if(timeCurrent == null) {
            timeCurrent = (TextView)findViewById(R.id.time_current);
        }
        if(timeCurrent != null) {
            timeCurrent.setText(timeText);
        }
    }

    /**
     * Checks run in order: external storage mounted, playlist present, index valid, item not a
     * live stream, and telephony present when the target is the phone ringtone. Each failure shows
     * its own toast. Once all pass, the item, its folder and the type go to SetRingtoneService,
     * whose RINGTONE_SET or ERROR broadcast reaches ringtoneReceiver.
     */
    private void setAsRingtone(int index, int type) {
        String state = Environment.getExternalStorageState();
        if(!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        } else if(playlist != null) {
            AudioItem item = null;
            if(playlist.isValidIndex(index)) {
                item = playlist.getItem(index);
            }
            if(item != null) {
                if(item.getType().isLiveStream()) {
                    // Live streams cannot be set:
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                } else if(!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 
                            Toast.LENGTH_LONG).show();
                } else {
                    // Just pass it in and let the service figure it out:
                    Intent intent = new Intent(this, 
                            SetRingtoneService.class);
                    intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", 
                            playlist.getFolder());
                    intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, 
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, 
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a playlist without tracks, carrying the folder, modes and activity class, and stores
     * it in the manager's static slot before starting the EXPAND request, so the manager has it
     * when the intent is handled. The track resource ids, the file name and
     * SAVE_AFTER_EXPANDING=true travel in the intent. Refresh progress stays on until
     * hideRefreshProgress is called.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83657.PlaylistManager.action.EXPAND", null, 
                getApplicationContext(), Audio83657_PlaylistManager.class);
    	Playlist expandablePlaylist = new PlaylistExpander(this)
    	    .setFolder("Audio83657/playlist_513012_530702_83657")
    		.setSource(PlaylistSource.AUTOMATIC)
    		.setPlaylistMode(getPlaylistMode())
    		.setRepeatMode(getRepeatMode())
    		.setActivityClassName(getClass().getName())
    		.build();
        if(expandablePlaylist != null) {
        	Audio83657_PlaylistManager.setLoadedPlaylist(expandablePlaylist);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 
            		R.array.Audio83657_track_files);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 
            		R.array.Audio83657_track_titles);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
            		R.array.Audio83657_track_descriptions);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
            		R.array.Audio83657_track_types);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", 
    		        "Audio83657_playlist.json");
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Show a progress indicator:
            showRefreshProgress();
        } else {
            // If no playlist could be built, the list is redrawn with whatever playlist is already
            // held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, 
                    Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The text is kept in statusText even when the view cannot be found, so it is still saved and
     * restored.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if(trackTitle == null) {
            trackTitle = (TextView)findViewById(R.id.track_title);
        }
        if(trackTitle != null) {
            trackTitle.setText(title);
        }
    }

	/**
	 * The stored name wins; with no stored value the default "OFF" is used. Because getString
	 * always gets a non-null default, valueOf never yields null, so the fallback to the playlist
	 * or the service runs only when the preferences object itself is null. A stored name that is
	 * not a RepeatMode constant makes valueOf throw; setRepeatMode only ever stores mode.name().
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
        if(prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString(
                    "REPEAT_MODE", 
                    RepeatMode.OFF.name()));
        }
        if(repeatMode == null) {
            if(playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if(audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
		return repeatMode;
	}

	/**
	 * Works like getRepeatMode, with SEQUENTIAL as the default and the PLAYLIST_MODE key written
	 * by setPlaylistMode.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
        if(prefs != null) {
            playlistMode = PlaylistMode.valueOf(prefs.getString(
                    "PLAYLIST_MODE", 
                    PlaylistMode.SEQUENTIAL.name()));
        }
        if(playlistMode == null) {
            if(playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if(audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
		return playlistMode;
	}


    /**
     * Records the first visible row and the pixel offset of its top, so refreshList can put the
     * list back exactly: position 12 with top -30 is restored by setSelectionFromTop(12, -30). An
     * empty list stores offset 0. The playlist's player state and current index are written beside
     * them when a playlist exists.
     */
    private void savePlaylistState() {
		// Save current scroll position in list:
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if(edit != null) {
				edit.putInt("listIndex", index);
				edit.putInt("listTop", top);
				if(playlist != null) {
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
    }

    /**
     * False whenever the service or the playlist is missing, which lets callers use it as a guard
     * before dereferencing audioService.
     */
    final boolean isPlayingPlaylist() {
        if(audioService == null || playlist == null) {
            return false;
        } else {
            return playlist.isSamePlaylist(audioService.getPlaylist());
        }
    }

    /**
     * Does nothing until the current-time view has been looked up; otherwise it stops the ticker
     * and forces the label visible, whatever state the ticker left it in.
     */
    final void stopBlinking() {
        if(progressHelper != null && timeCurrent != null) {
            progressHelper.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony, so only a reported PHONE_TYPE_NONE
     * blocks ringtone actions.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks share text in priority order: the service's now-playing text, unless it is the
     * no_track placeholder, plus the current item's public URI; otherwise the playlist's current
     * item through describeTrack; otherwise the app title. Any service with a current track takes
     * the first branch even when the resulting text is empty, and the app title then fills the
     * gap.
     */
    private Intent createShareIntent() {
        String shareDescription = "";
        // If there is a current track playing (or paused), use it to
        // set the share target:
        if(audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if(nowPlaying != null && nowPlaying.length() > 0 
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                shareDescription = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if(currentItem != null && currentItem.hasPublicUri()) {
                if(shareDescription.length() > 0) {
                    shareDescription += " ";
                }
                shareDescription += currentItem.getUri();
            }
        }
        
        // Otherwise describe the playlist's current track:
        else if(playlist != null && playlist.getCurrentIndex() != -1) {
            shareDescription = describeTrack(playlist.getCurrentItem());
        }
        
        // If there is still no share text, just name the app:
        if(shareDescription.length() == 0) {
            shareDescription = getString(R.string.listening_to,
                    ActivityHelper.getAppTitle(this, themeStyle));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareDescription);
        
        return shareIntent;
    }

    /**
     * The menu item may not exist yet, because the options menu is created later than onCreate; in
     * that case the request is remembered and applied in onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if(refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }

    /**
     * Resets both the bar and the label, so the time text never shows a position the bar no longer
     * has.
     */
    final void resetSeekBar() {
        if(seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if(seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }
    
    /**
     * Clears the pending flag even when no menu item exists, so a stale request is not applied the
     * next time the menu is built.
     */
    final void hideRefreshProgress() {
        if(refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshProgressPending = false;
    }
    
    /**
     * Re-finds the seek bar each call because onStop drops the reference. The bar is enabled only
     * while the service is playing this activity's playlist. Its maximum is the track duration,
     * and a position or duration of -1 shows "0:00". The position updater is scheduled one second
     * ahead only while playing, and the listener and play/pause buttons are refreshed on every
     * enabled call.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null) {
            if(audioService == null || !isPlayingPlaylist()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                if(audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if(trackTitle == null) {   // If it was just created...
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    if(position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int duration = audioService.getDuration();
                    if(duration != -1) {
                        setTimeTotal(TimeFormat.format(duration));
                    } else {
                        setTimeTotal("0:00");
                    }
                    // Restart the seek bar updater while playing:
                    if(audioService.isPlaying()) {
                        seekBar.postDelayed(positionUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
	    		seekBar.setOnSeekBarChangeListener(new SeekBarListener2B(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }
    
	/**
	 * The playlist goes through the manager's static slot before the SAVE intent starts, and only
	 * the file name travels in the intent; the manager answers with a PLAYLIST_SAVED or ERROR
	 * broadcast.
	 */
	final void savePlaylist() {
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83657.PlaylistManager.action.SAVE", null, 
                this, Audio83657_PlaylistManager.class);
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", 
                "Audio83657_playlist.json");
        Audio83657_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
	}

	final void startBlinking() {
		if(progressHelper != null) {
			progressHelper.start();
		}
	}

	/**
	 * Reads both modes from preferences rather than from the playlist, so the icons match what the
	 * menus and toggles will use next.
	 */
	final void updateModeIcons() {
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}
    
    /**
     * Play hands the local playlist to the service and starts it at the playlist's current index,
     * or 0 without a playlist. Pause and stop are sent only when a service is bound. Previous and
     * next go to the service only when it is playing this playlist; otherwise only the local
     * pointer moves and the list is redrawn to show the new current row. The shuffle box toggles
     * between two modes and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
     */
    @Override
    public void onClick(View view) {
        if(view != null) {
            int id = view.getId();
            if(id == R.id.play) {
                if(audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.preparePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, 
                            this, audioService.getClass());
                    intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", playlist != null ? 
                            playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if(id == R.id.pause) {
                if(audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, 
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if(id == R.id.stop) {
                if(audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, 
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if(id == R.id.prev) {
                if(isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, 
                            this, audioService.getClass());
                    startService(intent);
                } else if(playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, 
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if(id == R.id.next) {
                if(isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, 
                            this, audioService.getClass());
                    startService(intent);
                } else if(playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, 
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if(id == R.id.indicator_shuffle_box) {
                if(getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, 
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, 
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if(id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                switch(repeatMode) {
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
                }
            }
        }
    }
	
	/**
	 * Context items carry the list position as their item id and the action as their group id, and
	 * listOffset turns the position into a playlist index. An item id of -1, and any group not
	 * listed, go to the superclass; every listed group counts as handled even when its action is
	 * skipped.
	 */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int order = item.getItemId();
		if(order != -1) {
			int index = listOffset + order;
			switch(item.getGroupId()) {
			case 1:
				if(ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if(notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if(alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			// Shares the pressed item rather than the current track, falling back to the app title
			// when describeTrack returns empty text.
			case 4:
				if(shareEnabled) {
					Intent shareIntent = null;
			        if(playlist != null) {
			        	AudioItem clickedItem = playlist.getItem(index);
			        	if(clickedItem != null) {
			        		String shareText = describeTrack(clickedItem);
			                if(shareText.length() == 0) {
			                    shareText = getString(R.string.listening_to,
			                            ActivityHelper.getAppTitle(this, themeStyle));
			                }
					        shareIntent = new Intent(Intent.ACTION_SEND);
					        shareIntent.setType("text/plain");
				            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			        	} else {
		                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 
		                            Toast.LENGTH_LONG).show();
			        	}
			        } else {
		                Toast.makeText(this, R.string.error_no_playlist, 
		                        Toast.LENGTH_LONG).show();
			        }
			        if(shareIntent != null) { 
				        startActivity(shareIntent);
			        }
				}
				break;
			// Stores the item and opens dialog 3; its onPrepareDialog starts the actual fetch, and
			// the result later arrives through showTrackInfoDialog.
			case 6:
				// Show the track info:
				if(playlist != null) {
					AudioItem clickedItem = playlist.getItem(index);
					if(clickedItem != null) {
						clickedItem.getType().isLiveStream();
						pendingItem = clickedItem;
		                showDialog(3);
					}
				}
				break;
			// Groups 11 and 12 differ only in the autoplay flag. Items that are not cacheable or
			// are live streams are skipped silently. Without a bound cache service the same
			// request is sent as a DOWNLOAD intent with the URI and autoplay extras.
			case 11:
				// Download and play:
				if(playlist != null) {
					AudioItem clickedItem = playlist.getItem(index);
					if(clickedItem != null && clickedItem.isCacheable() && !clickedItem.getType().isLiveStream()) {
						if(cacheService != null) {
							cacheService.queueDownload(clickedItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);
					        intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", clickedItem.getUri());
					        intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
					        startService(intent);
						}
					}
				}
				break;
			case 12:
				// Download only:
				if(playlist != null) {
					AudioItem clickedItem = playlist.getItem(index);
					if(clickedItem != null && clickedItem.isCacheable() && !clickedItem.getType().isLiveStream()) {
						if(cacheService != null) {
							cacheService.queueDownload(clickedItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);
					        intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", clickedItem.getUri());
					        intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
					        startService(intent);
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; nothing is sent as an intent otherwise.
			case 13:
				if(playlist != null && cacheService != null) {
					AudioItem clickedItem = playlist.getItem(index);
					if(clickedItem != null) {
						cacheService.cancelDownload(clickedItem.getUri());
					}
				}
				break;
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			// Pause and stop act only when the pressed row is the current track of the playlist
			// the service is playing, so acting on another row does nothing.
			case 16:
	            if(audioService != null && playlist != null && 
	            		playlist.isSamePlaylist(audioService.getPlaylist()) && 
	            		playlist.isCurrentIndex(index)) {
	            	audioService.preparePlaylist();
	            	audioService.setAutoResume(false);
	                Intent intent = new Intent(audioService.getPauseAction(), null, 
	                        this, audioService.getClass());
	                startService(intent);
	            }
				break;
			case 17:
	            if(audioService != null && playlist != null && 
	            		playlist.isSamePlaylist(audioService.getPlaylist()) && 
	            		playlist.isCurrentIndex(index)) {
	            	audioService.preparePlaylist();
	            	audioService.setAutoResume(false);
	                Intent intent = new Intent(audioService.getStopAction(), null, 
	                        this, audioService.getClass());
	                startService(intent);
	            }
				break;
			// When the pressed row is the service's current track, playback also rewinds to 0. In
			// every case with a bound cache service, the cached size for that URI is set to 0 and
			// the list is redrawn to show the change.
			case 18:
				// Reset the track to the beginning and download it again:
	            if(audioService != null && playlist != null) {
	            	boolean listChanged;
	            	if(playlist.isSamePlaylist(audioService.getPlaylist()) && 
            			playlist.isCurrentIndex(index)) {
		            	audioService.preparePlaylist();
		            	audioService.setAutoResume(false);
		            	audioService.seekTo(0);
						if(cacheService != null) {
							cacheService.setSize(playlist.getItemUri(index), 0);
                        }
						listChanged = true;
					} else if(cacheService != null) {
						cacheService.setSize(playlist.getItemUri(index), 0);
						listChanged = true;
					} else {
						listChanged = false;
					}
					if(listChanged) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
	            }
				break;
			case 19:
				if(playlist != null) {
					AudioItem clickedItem = playlist.getItem(index);
					if(clickedItem != null) {
						if(cacheService != null) {
							cacheService.deleteAudio(clickedItem.getUri());
						} else {
							// Without a bound cache service, send the command instead:
							Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE", null, 
									getApplicationContext(), AudioCacheService.class);
					        intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", clickedItem.getUri());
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
	 * Sets up the controls, action bar and context menu, restores saved UI state, and then either
	 * starts the playlist manager or builds the playlist directly. Restored state must come before
	 * the load decision, because a restored track-info view changes the maximum age passed to
	 * loadPlaylist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if(musicControls != null){
            musicControls.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated controls keep the ids from their own layout, which the
            // findViewById calls below depend on.
            musicControls.setInflatedId(ViewStub.NO_ID);
            View musicControlsView = musicControls.inflate();
            if(musicControlsView == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                TextView title = (TextView)musicControlsView.findViewById(R.id.track_title);
                if(title != null) {
                    try {
                        title.setTextColor(Color.parseColor("#bebebe"));
                    } catch(IllegalArgumentException ignore) {
                    }
                }
            }
        }
		
        if(playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
        	playButton.setOnClickListener(this);
        }
        if(pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
        ImageButton btn = (ImageButton)findViewById(R.id.prev);
        if(btn != null) {
    		btn.setOnClickListener(this);
        }
        btn = (ImageButton)findViewById(R.id.next);
        if(btn != null) {
    		btn.setOnClickListener(this);
        }
        View v = findViewById(R.id.indicator_shuffle_box);
        if(v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.indicator_repeat_box);
        if(v != null) {
            v.setOnClickListener(this);
        }

		if(themeStyle == -1) {
	        themeStyle = ActivityHelper.getThemeIndex(this);
		}
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            ActivityHelper.applyActionBarStyle(actionBar, 
                    false, sThemeHelper.shouldUseHomeAsUp(
                            this, "classic"));
            ActivityHelper.setupActionBar(this, actionBar, themeStyle);
        }

        ListView listView = getListView();
        // Tell the OS that the ListView has a context menu:
        registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if(frosting != null) {
			// Darken the background:
			frosting.setBackgroundColor(0x7f333333);
		}

        boolean restoringTrackInfo;
        if(savedInstanceState != null) {
            // Restore the player state (e.g., after the user rotated the screen):
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch still in progress counts as restoring track info even if the result dialog
            // was not yet showing.
            restoringTrackInfo = pendingItem != null ? true : showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            statusText = savedInstanceState.getString("StatusText");
            if(statusText != null) {
                setTrackTitle(statusText);
            }
            
            refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        needsSelectionRestore = false;
        // If the manager is already loading, for example after rotation mid-load, no second
        // request is sent; the broadcast still reaches this new instance once onStart registers
        // its receiver.
        if(!Audio83657_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio83657_track_types, R.array.Audio83657_track_files);
            if(playlistExpandable) {
                needRefreshAction = true;
                // Accept a saved playlist up to one day old, unless track info is being restored:
                boolean useSavedPlaylist = (!showingTrackInfo && !restoringTrackInfo);
                // A restored track-info view passes 0 instead of one day as the maximum age.
                loadPlaylist(useSavedPlaylist ? 86400000L : 0L);
            } else {
                // If it's NOT expandable, we can initialize the playlist directly.
                playlist = new PlaylistExpander(this)
                	.setFolder("Audio83657/playlist_513012_530702_83657")
                    .setTracks(this, R.array.Audio83657_track_files, R.array.Audio83657_track_titles, 
                            R.array.Audio83657_track_descriptions, R.array.Audio83657_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setActivityClassName(getClass().getName())
                    .build();
                refreshList(listView);
            }
        } else {
            // The expandable flag is recomputed only on a fresh start, because a restored instance
            // already read it from the bundle.
            if(savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio83657_track_types, R.array.Audio83657_track_files);
                needRefreshAction = playlistExpandable;
            }
            if(Audio83657_PlaylistManager.isExpanding(this)) {
                // Show a progress indicator while the playlist expands:
                showRefreshProgress();
            }
        }
        
        // Make sure the audio controls change the correct volume tracks:
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
        LifecycleHelper.onActivityCreated(this);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null) {
        	displayRotation = display.getRotation();
        }
    }

    /**
     * Context items are added with the list position as their id, not the playlist index, so
     * onContextItemSelected adds listOffset again. Track info is offered only when the item
     * exists, and the ringtone entry only on devices with telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, 
    		ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = 
        	(AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset;
        // Group ids match the cases in onContextItemSelected():
        if(playlist != null && playlist.isValidIndex(index)) {
        	AudioItem selectedItem = playlist.getItem(index);
        	if(selectedItem != null) {
        		menu.setHeaderTitle(selectedItem.getTitle());
    			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        	} else {
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
			if(ringtoneEnabled && hasTelephony()) {
    			menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
    		}
			if(notificationEnabled) {
    			menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
    		}
			if(alarmEnabled) {
    			menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
    		}
			if(shareEnabled) {
    			menu.add(4, info.position, 0, R.string.audio_context_menu_share);
    		}
        }
    }

    /**
     * Dialog 2 displays the fetched info, dialog 3 is the indeterminate "getting track info"
     * progress, and its cancel listener handles the running load task.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
                .setOnCancelListener(new DialogDismissListener2(this))
                .create();
            break;
        case 3:
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new LoadTaskCancelListener2(this));
            break;
        case ActivityHelper.DIALOG_ABOUT:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The share item gets a fresh intent built from the current state each time the menu is
     * created, with its own history file. The refresh item is kept only when needRefreshAction is
     * set, and a progress request made before the menu existed is applied here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if(shareVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if(item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if(provider != null) {
                    // Use a separate file to keep track of the share history:
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    provider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        if(needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if(refreshProgressPending) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info fetch with interruption and drops the album art's drawables and the
     * service reference.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onActivityDestroyed(this);
        super.onDestroy();
        if(infoTask != null) {
        	infoTask.cancel(true);
        	infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if(albumArt != null) {
            albumArt.setImageDrawable(null);
            albumArt.setBackgroundDrawable(null);
            albumArt = null;
        }
    }

    /**
     * A negative playlist index is ignored, and the click still reaches the superclass.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	int index = listOffset + position;
    	if(index >= 0) {
    		playTrack(index);
    	}
    	super.onListItemClick(l, v, position, id);
    }
	
	/**
	 * The two shuffle items leave handled false, so after changing the mode the item still goes on
	 * to ActivityHelper and the superclass. Repeat items count as handled only with a playlist
	 * present.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled = false;
		switch(item.getItemId()) {
			case R.id.shuffle_mode_on:
	            setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
	            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
            case R.id.repeat_mode_off:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
			case R.id.goto_current_track:
				if(playlist != null) {
				    AudioService serviceCopy = audioService;
				    if(serviceCopy != null && playlist.isSamePlaylist(serviceCopy.getPlaylist()) && serviceCopy.hasCurrentTrack()) {
				        // The service index is shifted by listOffset back into a list position;
				        // with offset 0, index 7 selects row 7.
				        getListView().setSelection(serviceCopy.getPlaylist().getCurrentIndex() - listOffset);
				        handled = true;
				        break;
				    }
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
                break;
            case R.id.stop:
                if(audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, 
                            this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.share:
                {
                    Intent shareIntent = createShareIntent();
                    startActivity(shareIntent);
                }
                handled = true;
				break;
            // The scroll position is saved first so refreshList can restore it after the expanded
            // playlist arrives.
            case R.id.refresh:
                savePlaylistState();
                expandPlaylist();
                handled = true;
                break;
			default:
				break;
		}
		return handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

    /**
     * Saving the scroll position here means it survives whether the activity is later stopped,
     * destroyed or recreated.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onActivityPaused(this);
        super.onPause();
		// Save current scroll position in list:
		savePlaylistState();
        retainedInstance = false;
    }

    /**
     * Dialog 2 is refilled from the trackInfo fields each time it is shown, hiding the heading,
     * divider and text of any empty section. Preparing dialog 3 starts the fetch for pendingItem:
     * stream metadata for live streams, asset info read from a file descriptor for bundled assets,
     * and stream info otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == 2) {
            if(showingTrackInfo && trackInfoView != null) {
                TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(text != null) {
                    if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        text.setText(trackInfoTitle);
                    } else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artista = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if(artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if(artista != null) {
                        artista.setText(trackInfoArtist);
                        artista.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if(artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if(artista != null) {
                        artista.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if(albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if(album != null) {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if(albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if(album != null) {
                        album.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0) {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if(yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if(year != null) {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if(yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if(year != null) {
                        year.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if(shoutcast != null) {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if(shoutcast != null) {
                        shoutcast.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if(description != null) {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);
                        ScrollView view = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if(view != null) {
                            // Posted to the ScrollView so the saved scroll offset is applied later
                            // on the UI thread, after the new description text is in place.
                            view.post(new ScrollRestoreTask(this, view));
                        }
                    }
                } else {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if(description != null) {
                        description.setVisibility(View.GONE);
                    }
                }
            }
        } else if(id == 3) {
            AudioItem item = pendingItem;
            if(item != null) {
                if(item.getType().isLiveStream()) {
                    // Don't retry a stream whose metadata already failed:
                    if(isLastBadHtmlChanged(item.getUri())) {
                        pendingItem = item;
                        TrackLoadListener2 callback = new TrackLoadListener2(this, item);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
                        infoTask = fetchTask;
                        fetchTask.execute(item.getUri());
                    } else {
                        showTrackInfoDialog(item, StreamMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    TrackInfoCallback2 callback = new TrackInfoCallback2(this, item);
                    if(item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        infoTask = assetTask;
                        try {
                            String trackUrl = item.getUri();
                            // The asset path is the folder plus "/" plus the item's URI, or the
                            // URI alone when the folder is null or empty.
                            String audioFolder = (playlist != null) ? playlist.getFolder() 
                                    : "Audio83657/playlist_513012_530702_83657";
                            String path = (audioFolder != null && !"".equals(audioFolder)) 
                                    ? (audioFolder + "/" + trackUrl) 
                                    : trackUrl;
                            assetTask.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if(uiHandler != null) {
                                uiHandler.post(new PrepareTrackTask2(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask streamTask = new StreamInfoTask(callback);
                        infoTask = streamTask;
                        streamTask.execute(item.getUri());
                    }
                }
            } else if(uiHandler != null) {
                uiHandler.post(new TrackInfoErrorTask2(this));
            }
        }
    }

    /**
     * Checks the radio item that matches each stored mode each time the menu is shown; an
     * unexpected repeat mode leaves the "off" item checked.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Update the shuffle mode menu options to reflect their current value:
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if(item != null) {
            SubMenu subMenu = item.getSubMenu();
            if(subMenu != null) {
                PlaylistMode mode = getPlaylistMode();
                int id = (mode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem setting = subMenu.findItem(id);
                if(setting != null) {
                    setting.setChecked(true);
                }
            }
        }

        // Update the repeat mode menu options to reflect their current value:
        item = menu.findItem(R.id.repeat_mode);
        if(item != null) {
            SubMenu subMenu = item.getSubMenu();
            if(subMenu != null) {
                RepeatMode mode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch(mode) {
                case OFF:
                    id = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    id = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    id = R.id.repeat_mode_all;
                    break;
                }
                MenuItem setting = subMenu.findItem(id);
                if(setting != null) {
                    setting.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only for expandable playlists: an EXPANDED status triggers a new expansion, and SAVED
     * reloads a saved file up to one day old. detachAll runs first.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(playlistExpandable) {
            LifecycleHelper.detachAll();
            PlaylistStatus status = Audio83657_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

	@Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        listState = state.getParcelable("listState");
    }

    /**
     * The saved list state is applied once and then cleared, so a later resume does not jump back
     * to the old scroll position.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null; // Make sure we don't do it again.
        }
	    LifecycleHelper.onActivityResumed(this);
    }

	/**
	 * Sets the flag just before a configuration change; onPause resets it.
	 */
	@Override
    public Object onRetainNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainNonConfigurationInstance();
    }
	
	/**
	 * Keys must match the ones onCreate and onRestoreInstanceState read back. The track-info
	 * scroll offset is taken from the live view only while the dialog is showing; otherwise the
	 * last stored value is kept.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save UI state changes to the savedInstanceState.
		super.onSaveInstanceState(savedInstanceState);
		
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		
        if(pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if(view != null) {
                trackInfoScrollY = view.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        savedInstanceState.putString("StatusText", statusText);
	}

    /**
     * Binds the audio service with a START intent only when no connection exists or is pending,
     * registers each receiver at most once, binds the cache service, and finally syncs the seek
     * bar with whatever the service is already doing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onActivityStarted(this);
        ActivityHelper.applyTheme(getSupportActionBar(), themeStyle);
        streamType = PodcastPreferences.getStreamType(this);

        // Bind to the audio service if it isn't already bound:
        if(!serviceConnected && !bindRequested) {
        	bindRequested = true;
	        Intent intent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, 
	                this, AudioService.class);
	        intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
	        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
		if(audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
			filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioReceiver = new Audio83657$AudioServiceReceiver(this);
	    	if(audioReceiver != null) {
	    		registerReceiver(audioReceiver, filter);
	    	}
		}
		if(ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio83657$SetRingtoneReceiver(this);
	    	if(ringtoneReceiver != null) {
	    		registerReceiver(ringtoneReceiver, filter);
	    	}
		}
		
		if(playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.Audio83657.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83657.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83657.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83657.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.draralio.king.james.bible.free.Audio83657.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio83657$PlaylistManagerReceiver(this);
	    	if(playlistReceiver != null) {
	    		registerReceiver(playlistReceiver, filter);
	    	}
		}
		// Binds the cache service only while serviceStarted is false; onStop unbinds and clears it
		// only when it is true.
		if (!serviceStarted) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio83657$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.player = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}

		updateSeekBar();
    }

    /**
     * Expandable playlists are saved unless the manager is already saving. The audio service is
     * unbound only if it connected, so bindRequested stays set while a bind is still pending.
     * After the receivers are unregistered, the cached title and seek bar references are dropped
     * so onStart looks them up again, and any refresh progress is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(playlistExpandable && !Audio83657_PlaylistManager.isSaving(this)) {
    		savePlaylist();
        }
        if(metadataTask != null) {
        	metadataTask.cancel(true);
        	metadataTask = null;
        }
        if(serviceConnected) {
            unbindService(serviceConnection);
            serviceConnected = false;
            bindRequested = false;
        }
	    // Unregister our receivers, we don't want to be notified anymore:
		if(audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if(ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		if (serviceStarted) {
			unbindService(cacheConnection);
			serviceStarted = false;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		trackTitle = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onActivityStopped(this);
    }
    
	@Override
	protected void onUserLeaveHint() {
	}

}
