/*
 * Drives a playlist screen: it lists tracks, binds to the playback and audio cache services, and
 * mirrors their state in the seek bar, time labels, play and pause buttons and the shuffle and
 * repeat indicators. onCreate gets the playlist either straight from resource arrays or by asking
 * the playlist manager service to load or expand it, and onStart registers receivers for the
 * manager's, the playback service's, the ringtone service's and the cache service's broadcasts,
 * which onStop removes along with both service bindings. User actions mostly become intents sent
 * to AudioService, while shuffle and repeat choices go to a shared preferences file that
 * getPlaylistMode and getRepeatMode read back. Track info is a two-dialog sequence: preparing the
 * progress dialog starts a background task, whose result is posted back to fill the info fields
 * and open the info dialog.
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
 * The activity is its own OnClickListener: onCreate attaches it to play, pause, previous, next and
 * both indicator boxes, and onClick dispatches on the view ID.
 */
@SuppressWarnings("unused")
public class Audio83629 extends SherlockListActivity implements View.OnClickListener
{
    /** Context menu group IDs. */
    private static final int GROUP_TRACK_INFO = 6;
    /**
     * Groups 11 to 13 queue a download that autoplays, queue a cache-only download, and cancel a
     * download; groups 1 to 4 and 14 to 19 appear as plain literals in onContextItemSelected.
     */
    private static final int GROUP_START_DOWNLOAD = 11;
    private static final int GROUP_START_CACHE = 12;
    private static final int GROUP_DELETE_DOWNLOAD = 13;

    /** Dialog IDs. */
    private static final int SHOW_TRACK_INFO_DIALOG = 2;
    /**
     * Dialog 3 is the indeterminate progress dialog shown while track info loads, and preparing it
     * is what starts the fetch; dialog 2 is the info dialog filled from the track fields.
     */
    private static final int GETTING_TRACK_INFO = 3;

    /** Activity state. */
    boolean infoDialogShown;
    /**
     * When true, the next setupListView with a bound service starts track 0 if the service is
     * stopped, or paused on a different playlist, and then clears the flag; onCreate resets it to
     * false.
     */
    boolean restoreState = false;
    private TextView trackTitleView;
    /**
     * Current-time label, found lazily by setTimeText; stopBlinking sets it visible again after
     * stopping the ticker.
     */
    TextView blinkView;
    private TextView totalTimeView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Looked up again on every updatePlayerControls call and set to null in onStop; resetSeekBar
     * looks it up when it is null.
     */
    SeekBar seekBar;

    /** Playback service connection. */
    private ServiceConnection playerConnection = new PlaybackServiceConnection6(this);

    /** A reference to the audio service. */
    AudioService audioService;

    /** Whether service is connected or not. */
    boolean audioServiceBound = false;

    /** Whether service bind has been requested. */
    private boolean serviceBindRequested = false;

    /** Audio cache connection. */
    private ServiceConnection cacheConnection = new CacheServiceConnection18(this);

    /** Audio cache service reference. */
    AudioCacheService cacheService;
    
    /** Status text. */
    String nowPlayingText;

    /** True to allow sharing from the context menu. */
    private boolean shareEnabled = true;

    /** True to allow sharing from Options menu. */
    private boolean shareMenuEnabled = true;

    /** Track info dialog view. */
    private View trackInfoView;

    /** Track info data elements. */
    String trackTitle;
    /**
     * Track info fields: setTrackInfo writes them, onPrepareDialog shows each as a row only when
     * it is non-empty, and onSaveInstanceState and onCreate carry them across recreation.
     * trackGenre holds the stream status block and is saved under the TrackInfoShoutcast key.
     */
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackGenre;
    String trackDescription;

    /** Broadcast receiver for the playback service. */
    private Audio83629$AudioServiceReceiver audioServiceReceiver;

    /** Broadcast receiver for the set ringtone service. */
    private Audio83629$SetRingtoneReceiver ringtoneReceiver;

    /** Broadcast receiver for the playlist manager service. */
    private Audio83629$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Unlike the other receivers it is built with a no-argument constructor, and onStart assigns
     * its owner before registering it.
     */
    private Audio83629$AudioCacheServiceReceiver cacheServiceReceiver;

    /** Audio list. */
    Playlist playlist;

    /** Audio item currently being retrieved for a context menu operation. */
    AudioItem pendingTrackItem;
    
    /** Singleton track info task. */
    TrackInfoTask trackInfoTask;
    
    /** Metadata refresh task. */
    private CacheStateUpdateTask metadataTask;

    /** Last bad7 HTML seen. */
    volatile String errorMessage;

    /** Current playlist loader. */
    PlaylistLoader currentFetch;

    /** True if the current playlist can be expanded. */
    private boolean playlistExpandable;

    /** Saved state when doing configuration change. */
    private boolean retainingConfig;
    /**
     * Offset between list positions and playlist indices: added to positions in onListItemClick,
     * onCreateContextMenu and onContextItemSelected, and subtracted when goto_current_track
     * selects a row.
     */
    private int listOffset;
    /**
     * Info dialog scroll offset: captured in onSaveInstanceState while the dialog is shown,
     * restored from the bundle in onCreate, and reset to 0 by prepareDialogState before new info
     * is displayed.
     */
    int infoScrollY;
    /**
     * List view state read in onRestoreInstanceState and applied once in onResume, then cleared.
     */
    private Parcelable listState;

    /** Options menu items. */
    private MenuItem refreshMenuItem;
    /**
     * Set when a spinner is wanted before the refresh menu item exists; onCreateOptionsMenu
     * replays the request, and the flag survives recreation through the bundle.
     */
    private boolean progressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it for expandable
     * playlists.
     */
    private boolean needRefreshAction;

    /** Stream type read from the podcast preferences. */
    private StreamType playerMode = StreamType.STREAM;

    /** Last toast. */
    private Toast toast = null;

    /** ID of the current theme. */
    int themeId = -1;
    
    /** True to set a resulting file as a ringtone. */
    private boolean ringtoneEnabled = true;

    /** True to set a resulting file as a notification sound. */
    private boolean notificationEnabled = true;

    /** True to set a resulting file as an alarm sound. */
    private boolean alarmEnabled = true;

    /** Class to help apps correctly choose whether to use HOME as "Up". */
    private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();

    boolean blinkVisible = false;

    /**
     * onStart binds the cache service whenever this is false, and onStop unbinds only when it is
     * true.
     */
    boolean cacheServiceBound;

    /** Display rotation last seen in onCreate(). */
    private int displayRotation = -1;

    /** Handler for UI notifications. */
    private final Handler handler = new Handler();

    /** Runnable to start or stop progress ticks. */
    ProgressTicker progressTicker = new ProgressTicker(new VisibilityBlinker(this));
    
    /** Runnable to update the progress seek bar. */
    Runnable progressUpdater = new ProgressUpdater2(this);

    /**
     * Formats a time value for display.
     *
     * @param time the time value.
     * @return the formatted time.
     */
    static String formatTime(int time) {
        // Static, so the seek listener and the static bridge below can format a time without going
        // through an instance.
        return TimeFormat.format(time);
    }
    
    /**
     * Returns a Now Playing string suitable for sharing.
     * 
     * @param item the current track.
     * @return the Now Playing string.
     */
    private String getNowPlayingText(AudioItem item) {
        // Builds the title followed by a parenthesised, comma-joined list of whichever of artist,
        // album and year are non-empty, then appends the URI if it is public. For title T, artist
        // A, no album and year Y this gives T (A, Y); a title alone stays T. The result is always
        // passed through the listening_to format string, even when it is empty.
        String playingText = "";

        if (item != null) {
            String title = item.getTitle();
        
            if (title != null && title.length() > 0) {
                playingText = title;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                
                if (hasArtist || hasAlbum || hasYear) {
                    playingText = title + " (";
                    if (hasArtist) {
                        playingText += artist;
                        if (hasAlbum) {
                            playingText += ", " + album;
                            if (hasYear) {
                                playingText += ", " + year;
                            }
                        } else if (hasYear) {
                            playingText += ", " + year;
                        }   
                    } else if (hasAlbum) {
                        playingText += album;
                        if (hasYear) {
                            playingText += ", " + year;
                        }
                    } else if (hasYear) {
                        playingText += year;
                    }
                    playingText += ")";
                }

                // playingText already holds the non-empty title here, so the URI is always
                // preceded by a space.
                if (item.hasPublicUri()) {
                    if (playingText.length() > 0) { 
                        playingText += " "; 
                    }
                    playingText += item.getUri();
                }
            } else {
                // Without a title only the URI is used and the public-URI test is skipped; an
                // empty URI leaves the text empty, and a null item also yields an empty argument.
                title = item.getUri();
                playingText = title != null && title.length() > 0 ? item.getUri() : "";
            }
        }
        
        return getString(R.string.listening_to, playingText);
    }
    
    /**
     * Sets a specified file for a specified ringtone type.
     *
     * @param index the index of the file in the playlist.
     * @param type the ringtone type (ringtone, notification sound, or alarm).
     */
    private void setAsRingtone(int index, int type) {
        // Checks, in order, each with its own toast on failure: external storage mounted, a
        // playlist, a valid index, and a track that is not a live stream. The work itself runs in
        // SetRingtoneService, whose RINGTONE_SET and ERROR broadcasts ringtoneReceiver listens
        // for.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // An out-of-range index yields null and the could-not-get-item toast instead of an
                // exception.
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;

                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show(); 
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // External storage is not mounted, so the file cannot be set.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the load intent.
     *
     * @param maxAge the maximum valid age.
     */
    private void loadPlaylist(long maxAge) {
        // Requests a load of the saved playlist file; the answer arrives as a playlist manager
        // broadcast such as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which playlistManagerReceiver
        // listens for once onStart has registered it.
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83629.PlaylistManager.action.LOAD", null, this, Audio83629_PlaylistManager.class);
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83629_playlist.json");
        // maxAge is in milliseconds; onCreate and onRestart pass 86400000, which is 24 hours, in
        // the usual case.
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Updates what the list view shows.
     */
    void setupListView(ListView lv) {
        // A null list view makes this a no-op. The adapter is created on the first call, and later
        // calls only hand it the new playlist.
        if (lv != null) {
            if (getListAdapter() == null ) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83629));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // Restores the first visible row and its pixel offset that saveListPosition
                // stored; both default to 0.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            if (restoreState && playlist != null && audioService != null) {
                boolean itemInUse = playlist.isSamePlaylist(audioService.getPlaylist());
                // Stopped service: start track 0. Paused on another playlist: start track 0.
                // Paused on this playlist, or playing anything: the service is left alone.
                if (audioService.isStopped()) {
                    playTrack(0);
                } else if (audioService.isPaused() && !itemInUse) {
                    playTrack(0);
                }
                restoreState = false;
            }
       }
    }

    /**
     * Fills in the track info fields from an item and its stream metadata.
     *
     * @param item the item whose track information is being shown.
     * @param metadata the {@link StreamMetadata} to show.
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // StreamMetadata.empty() is compared by reference, so only that shared instance or null
        // counts as no metadata. With a song title the info title becomes the item title, a blank
        // line, then the song: item R and song S give R, two line separators, S.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackTitle = item.getTitle();
            }
            // The status row holds one line each for online or offline from getStatus, current and
            // unique listeners, peak listeners, maximum listeners and bitrate.
            trackGenre = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackTitle = item.getTitle();
            trackGenre = "";
        }
        // Artist, album and year are blanked on both paths, so onPrepareDialog hides those rows
        // for info shown through here.
        trackArtist = "";
        trackAlbum = "";
        trackYear = "";
        trackDescription = item.getDescription();
    }

    /**
     * Displays information about the currently-playing stream.
     *
     * @param item the item whose track information is being showed.
     * @param metadata the {@link StreamMetadata} to show.
     */
    static void handleTrackReady(Audio83629 activity, AudioItem item, StreamMetadata metadata) {
        // Both fields are cleared before the post, so an onSaveInstanceState in between stores no
        // pending track. The Handler was created with the activity, so the runnable runs on the
        // looper of the thread that built the activity.
        activity.trackInfoTask = null;
        activity.pendingTrackItem = null;

        if (activity.handler != null) {
            activity.handler.post(new ShowMetadataRunnable(activity, item, metadata));
        }
    }

    /**
     * Updates the shuffle indicator.
     *
     * @param mode the new mode.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        // Only SHUFFLE shows the on icon; SEQUENTIAL and any other mode show the off icon, and a
        // layout without the indicator skips the update.
        ImageView v = (ImageView) findViewById(R.id.indicator_shuffle);
        if (v != null) {
            switch (mode) {
                case SHUFFLE:
                    v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                case SEQUENTIAL:
                default:
                    v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the playlist mode.
     *
     * @param mode the playlist mode.
     * @param message the message to display, or null for no message.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        // The local playlist takes the mode first and, for shuffle, is shuffled right away.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // The service's copy gets the same mode but is shuffled only when it holds different
        // tracks from the local playlist, or when there is no local playlist.
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                if (playlist != null) {
                    if (!servicePlaylist.hasSameTracks(playlist)) {
                        servicePlaylist.shuffle();
                    }
                } else {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);
        
        // The mode name goes to the same preferences file that getPlaylistMode reads first, so the
        // choice outlives the activity.
        SharedPreferences sp = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", mode.name());
                ed.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Updates the repeat indicator.
     *
     * @param mode the new mode.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView v = (ImageView) findViewById(R.id.indicator_repeat);
        if (v != null) {
            switch (mode) {
                case ALL_TRACKS:
                    v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                case ONE_TRACK:
                    v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case OFF:
                default:
                    v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode.
     *
     * @param mode the new mode.
     * @param message the message to display, or null for no message.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // Repeat mode goes to the service itself and to the local playlist, then is committed
        // under REPEAT_MODE for getRepeatMode; the indicator and the optional toast follow.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences sp = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Finds and updates the play and pause buttons so that the correct one is
     * visible.
     *
     * @param playing true if currently playing, else false.
     */
    void updatePlayPauseButtons(boolean playing) {
        // A playing flag is downgraded to false when the service is not playing this activity's
        // playlist, so playback of another playlist shows the play button. When both buttons
        // exist, exactly one ends up visible.
        if (playing) {
            playing = isInForeground();
        }

        // Update the play button.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        // Update the pause button.
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Determines whether a file for the given URI exists in the audio cache.
     *
     * @param uri the URI of the track.
     * @return true if the cached file exists.
     */
    static boolean isTrackLocked(Audio83629 activity, String uri) {
        // False when the cache service is unbound or the URI is null or empty; otherwise the cache
        // service supplies the file path and the disk is checked.
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getFilePath(uri)).exists();
    }

    /**
     * Determines if there is new HTML.
     *
     * @param html      the new HTML.
     * @return true if the HTML is new, else false.
     */
    boolean isNewHtml(String html) {
        boolean isNew = false;
        // A null string never counts as new. errorMessage being null makes any non-null string count
        // as new.
        if (html != null && !html.equals(errorMessage)) {
            isNew = true;
        }
        return isNew;
    }

    /**
     * Plays a track.
     *
     * @param position the playlist position to play.
     */
    void playTrack(int position) {
        // Sets the local current index, then reads the item through the list adapter, so an
        // adapter must already be set and position must be a valid adapter index. Without a bound
        // service nothing is sent; with one the playlist is handed over and prepared before the
        // play intent carrying TRACK_INDEX is started.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.preparePlaylist();
                audioService.setAutoResume(false);
                
                // The play action comes from the service and the intent targets the service's own
                // class.
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                if (intent != null) {
                    intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", position);
                    startService(intent);
                    // Cleared so that updatePlayerControls fetches the view again and writes the new
                    // track's title.
                    trackTitleView = null;
                    // When not yet bound, the same play intent is used for the bind; otherwise the
                    // controls are refreshed at once for the new track.
                    if (!audioServiceBound) {
                        serviceBindRequested = true;
                        bindService(intent, playerConnection, BIND_AUTO_CREATE);
                    } else {
                        updatePlayerControls();
                    }
                    intent = null;
                }
            }
        }
    }

    /**
     * Hands a newly loaded playlist to the playback service, keeping its current track.
     *
     * @param newPlaylist the loaded playlist.
     */
    void updateServicePlaylist(Playlist newPlaylist) {
        // With no service playlist, newPlaylist is handed over as is. If the service's playlist is
        // neither the activity's current one nor the same playlist as newPlaylist, the method
        // returns and the service keeps what it has. Otherwise the service's current track is
        // carried into the new playlist: the old index is reused when it still points at the
        // service's current item, else the item is searched by equality, then by URI.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.sync();
                if (!current.isIdenticalTo(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Example: the service index is -1 and its current item has URI U; indexOf
                    // finds nothing, indexOfUri finds U at 2, so the new playlist's current index
                    // becomes 2. An index that stays -1 or is out of range leaves the new
                    // playlist's index unchanged.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Player state is copied whenever the service had a playlist, including when it is
                // identical to the activity's and the index step is skipped.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.preparePlaylist();
        }
    }
    
    /**
     * Displays a toast.
     *
     * @param message the message to be displayed.
     */
    private void showToast(String message) {
        // One Toast is reused, so a new message replaces the text of a toast still on screen
        // instead of queueing a second one.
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

    /**
     * Returns a ringtone type name.
     *
     * @param type the type constant. 
     * @return the type name.
     */
    private String getRingtoneTypeName(int type) {
        // Any type other than the three RingtoneManager constants throws IllegalArgumentException;
        // within this class setAsRingtone is only called with those three.
        String ty = null;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: 
                ty = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ty = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ty = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return ty;
    }

    /**
     * Writes the total time into the total time view.
     *
     * @param text the total time text.
     */
    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }
    
    /**
     * Sets the current time.
     *
     * @param text the current time.
     */
    final void setTimeText(String text) {
        if (blinkView == null) {
            blinkView = (TextView) findViewById(R.id.time_current);
        }

        if (blinkView != null) {
            blinkView.setText(text);
        }
    }

    /**
     * Asks the playlist manager to expand the playlist.
     */
    final void onPlaylistNotLoaded() {
        // The intent carries only resource IDs of the track arrays and the file name; the playlist
        // header, built with folder, source, both modes and the activity class, is handed over
        // through setCurrentPlaylist. The manager is told to save after expanding, and the refresh
        // spinner runs until onExpandingFinished.
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83629.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio83629_PlaylistManager.class);
        Playlist pl = new PlaylistExpander(this).setFolder("Audio83629/playlist_513012_530702_83629")
                                            .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                                            .setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
        if (pl != null) {
            Audio83629_PlaylistManager.setCurrentPlaylist(pl);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83629_track_files);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83629_track_titles);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83629_track_descriptions);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83629_track_types);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83629_playlist.json");
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressIndicator();
        } else {
            // When the builder returns null, the list is set up with whatever playlist is current,
            // which may be null.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            setupListView(getListView());
        }
    }

    /**
     * Sets the track title.
     *
     * @param title the new title.
     */
    final void showNowPlayingText(String title) {
        // The text is kept in nowPlayingText so onSaveInstanceState can store it and onCreate can
        // show it again.
        nowPlayingText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    /**
     * Gets the current repeat mode.
     *
     * @return the mode.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences sp = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);

        if (sp != null) {
            // valueOf never returns null, so the fallbacks below apply only when no preferences
            // object is returned; a stored name matching no constant throws
            // IllegalArgumentException.
            mode = RepeatMode.valueOf(sp.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Gets the current playlist mode.
     *
     * @return the mode.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences sp = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", MODE_PRIVATE);

        if (sp != null) {
            // Same scheme as getRepeatMode, with SEQUENTIAL as the stored default.
            mode = PlaylistMode.valueOf(sp.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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
     * Saves the list view position.
     */
    private void saveListPosition() {
        // Stores the first visible row and its top offset in pixels, 0 when no child is laid out,
        // in the activity's own preferences, which setupListView reads back; the player state and
        // current index go in the same commit when a playlist exists.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", index);
                ed.putInt("listTop", top);
                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }

                ed.commit();
            }
        }

    }
    
    /**
     * Returns whether the service is playing this activity's playlist.
     *
     * @return true if the service is playing this playlist, else false.
     */
    final boolean isInForeground() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Stops the blinking of the current time and shows it again.
     */
    void stopBlinking() {
        // Does nothing unless both the ticker and the label exist; after the ticker stops the
        // label is set VISIBLE whatever its previous state.
        if (progressTicker != null && blinkView != null) {
            progressTicker.stop();
            blinkView.setVisibility(View.VISIBLE);
        }
    }
  
    /**
     * Returns whether or not this can be treated as a phone device.
     *
     * @return true if this can be treated as a phone.
     */
    private boolean hasTelephony() {
        // A device counts as a phone when no TelephonyManager is returned; only PHONE_TYPE_NONE
        // counts as no telephony.
        boolean telephony = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                telephony = false;
            }
            tm = null;
        }
        return telephony;
    }
    
    /**
     * Creates an intent to send the current Now Playing text.
     * 
     * @return the intent.
     */
    private Intent createShareIntent() {
        // Text sources in priority order: the service's now-playing text when it has a current
        // track, skipped if it equals the no_track string, plus the item's public URI; otherwise
        // the local playlist's current item through getNowPlayingText; otherwise the app title.
        // The service branch is taken even when the service plays another playlist.
        String playingText = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                playingText = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasPublicUri()) {
                if (playingText.length() > 0) { 
                    playingText += " "; 
                }
                playingText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            playingText = getNowPlayingText(playlist.getCurrentItem());
        }

        if (playingText.length() == 0) {
            playingText = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));                           
        }

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, playingText);

        return i;
    }

    /**
     * Shows the progress indicator in the refresh action.
     */
    private void showProgressIndicator() {
        // Before the refresh item exists, the request is kept in progressPending and replayed by
        // onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Resets the seek bar and the current time.
     */
    void resetSeekBar() {
        // Looks the seek bar up again when onStop has dropped it, then zeroes the bar and writes
        // 0:00.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }
    
    /**
     * Turns off the progress indicator.
     */
    final void onExpandingFinished() {
        // Clears both the spinner and any pending spinner request; onStop calls it, so a stopped
        // activity keeps neither.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Updates the seek bar, time displays and play/pause buttons from the service.
     */
    final void updatePlayerControls() {
        // The seek bar is looked up on every call. It is enabled only when the service plays this
        // activity's playlist; otherwise it is disabled and the play and pause buttons are left
        // untouched. With a current track the maximum is the duration, and position and total time
        // are written, with 0:00 for a value of -1.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isInForeground()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        showNowPlayingText(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getCurrentPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setTimeText(TimeFormat.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setTimeText("0:00");
                    }
                    pos = audioService.getDuration();
                    if (pos != -1) {
                        setTotalTime(TimeFormat.format(pos));
                    } else {
                        setTotalTime("0:00");
                    }
                    boolean playing = audioService.isPlaying();
                    if (playing) {
                        // progressUpdater is scheduled once, 1000 ms later, and only while
                        // playing.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener replaces the previous one on each call.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * Asks the playlist manager to save the playlist.
     */
    final void onPlaylistLoaded() {
        // The playlist is handed to the manager through setCurrentPlaylist before the SAVE intent
        // starts, and is written to the same JSON file that loadPlaylist reads.
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83629.PlaylistManager.action.SAVE", null, this, Audio83629_PlaylistManager.class);
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83629_playlist.json");
        Audio83629_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts the blinking of the current time.
     */
    void startBlinking() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    /**
     * Refreshes the shuffle and repeat indicators from the saved modes.
     */
    // Small steps that the receivers, connections and info helpers call.
    static String access$3000(int time) {
        return formatTime(time);
    }

    static void access$3100(Audio83629 activity, ListView listView) {
        activity.setupListView(listView);
    }

    static boolean access$3300() {
        return true;
    }

    static void access$3800(Audio83629 activity, Playlist newPlaylist) {
        activity.updateServicePlaylist(newPlaylist);
    }

    static void access$3900(Audio83629 activity, boolean playing) {
        activity.updatePlayPauseButtons(playing);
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

    static void access$6100(Audio83629 activity) {
        activity.stopBlinking();
    }

    static void access$6500(Audio83629 activity) {
        activity.resetSeekBar();
    }

    static void access$6800(Audio83629 activity) {
        activity.startBlinking();
    }

    static void access$7100(Audio83629 activity) {
        activity.updateIndicators();
    }

    /**
     * Starts track 0 through playTrack, with its hand-off to the service and its bind when
     * unbound.
     */
    static void restorePlaylistPosition(Audio83629 activity) {
        activity.playTrack(0);
    }

    /**
     * Only clears restoreState; the list position itself is not touched.
     */
    static void restoreScrollPosition(Audio83629 activity) {
        activity.restoreState = false;
    }

    static void clearCacheState(Audio83629 activity) {
        activity.currentFetch = null;
    }

    /**
     * Resets the saved info scroll offset to 0 before freshly loaded info is shown.
     */
    static void prepareDialogState(Audio83629 activity) {
        activity.infoScrollY = 0;
    }

    static void clearTrackInfo(Audio83629 activity) {
        activity.pendingTrackItem = null;
    }

    static void resetTrackState(Audio83629 activity) {
        activity.trackInfoTask = null;
    }

    /**
     * Both indicators follow the saved modes, since the getters read shared preferences first.
     */
    void updateIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Callback for startActivityForResult().
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back button handler.
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.checkActivity(this);
        super.onBackPressed();
    }

    /**
     * Button-click handler.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // The service gets this playlist and prepares it before the play intent;
                    // TRACK_INDEX is the playlist's current index, or 0 without a playlist, and
                    // PLAYER_TYPE is 0, as in onStart.
                    audioService.setPlaylist(playlist);
                    audioService.preparePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    if (intent != null) {
                        int pos = playlist != null ? playlist.getCurrentIndex() : 0;
                        intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", pos);
                        intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                        startService(intent);
                        intent = null;
                    }
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    if (intent != null) {
                        startService(intent);
                        intent = null;
                    }
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    if (intent != null) {
                        startService(intent);
                        intent = null;
                    }
                    
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist the service changes the track; otherwise
                // only the local cursor moves and the list redraws, without starting playback.
                if (isInForeground()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    if (intent != null) {
                        startService(intent);
                        intent = null;
                    }
                } else if (playlist != null) {
                    playlist.previous();
                    if (Audio83629.this.getListAdapter() != null) {
                        ((BaseAdapter) Audio83629.this.getListAdapter()).notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isInForeground()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    if (intent != null) {
                        startService(intent);
                        intent = null;
                    }
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    if (Audio83629.this.getListAdapter() != null) {
                        ((BaseAdapter) Audio83629.this.getListAdapter()).notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between the two modes, each switch with its own toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its
                // own toast.
                switch (repeatMode) {
                case ONE_TRACK: 
                     setRepeatMode(RepeatMode.ALL_TRACKS,
                             getString(R.string.repeating_all_songs));
                     break;
                case ALL_TRACKS:
                     setRepeatMode(RepeatMode.OFF,
                             getString(R.string.repeat_is_off));
                     break;
                case OFF:
                     setRepeatMode(RepeatMode.ONE_TRACK,
                             getString(R.string.repeating_current_song));
                     break;
                default:
                     break;
                }
            }
        }
    }

    /**
     * Context menu handler.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Menu item IDs are list positions, as onCreateContextMenu adds them, so adding listOffset
        // turns them into playlist indices; an item ID of -1 goes straight to the superclass.
        boolean handled = false;
        int id = item.getItemId();
        if (id != -1) {
            handled = true;
            id += listOffset;
            switch (item.getGroupId()) {
                case GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(id);
                        if (ai != null) {
                            ai.getType().isLiveStream();
                            pendingTrackItem = ai;
                            // Only the track is stored and the progress dialog shown here;
                            // onPrepareDialog for that dialog starts the actual fetch from
                            // pendingTrackItem.
                            showDialog(GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 1:
                    // Each ringtone group checks its enable flag again before acting.
                    if (ringtoneEnabled) {
                        setAsRingtone(id, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(id, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item1 = playlist.getItem(id);
                            if (item1 != null) {
                                String text = getNowPlayingText(item1);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));                           
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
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

                case GROUP_START_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(id);
                        // Only cacheable, non-live tracks are downloaded. With the cache service
                        // bound the download is queued directly, with true as the third argument
                        // here and false in the cache-only group; unbound, a DOWNLOAD intent
                        // starts the service with the matching AUTOPLAY extra.
                        if (item2 != null && item2.isCacheable() && !item2.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.queueDownload(item2.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", item2.getUri());
                                intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
                                startService(intent);
                                item2 = null;
                            }
                        }
                    }
                    break;
                case GROUP_START_CACHE:
                    if (playlist != null) {
                        AudioItem item3 = playlist.getItem(id);
                        if (item3 != null && item3.isCacheable() && !item3.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.queueDownload(item3.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", item3.getUri());
                                intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
                                startService(intent);
                                item3 = null;
                            }
                        }
                    }
                    break;
                case GROUP_DELETE_DOWNLOAD:
                    // Cancelling needs a bound cache service; unlike download and delete, there is
                    // no intent fallback.
                    if (playlist != null && cacheService != null) {
                        AudioItem item4 = playlist.getItem(id);
                        if (item4 != null) {
                            cacheService.cancelDownload(item4.getUri());
                        }
                    }
                    break;
                    
                // Groups 14 and 15 both just play the chosen track.
                case 14:
                    playTrack(id);
                    break;
                    
                case 15:
                    playTrack(id);
                    break;

                case 16:
                    // Pause here and stop in group 17 act only when the service plays this
                    // playlist and the chosen row is its current track.
                    if (audioService!= null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                        audioService.preparePlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        if (intent != null) {
                            startService(intent);
                            intent = null;
                        }
                    }
                    break;
                case 17:
                    if (audioService!= null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                        audioService.preparePlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        if (intent != null) {
                            startService(intent);
                            intent = null;
                        }
                    }
                    break;
                case 18:
                    if (audioService!= null && playlist != null) {
                        boolean changed = false;
                        
                        // A current track is also rewound in the service. The cached size is reset
                        // to 0 only with a bound cache service, yet changed becomes true for the
                        // current track even without one, so the list redraws.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                            // The track being reset is the current one, so rewind the service too.
                            audioService.preparePlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setSize(playlist.getItemUri(id), 0);
                            }
                            changed = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setSize(playlist.getItemUri(id), 0);
                                changed = true;
                            }
                        }

                        if (changed) {
                            if (Audio83629.this.getListAdapter() != null) {
                                ((BaseAdapter) Audio83629.this.getListAdapter()).notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem item5 = playlist.getItem(id);
                        if (item5 != null) {
                            // Deletion goes through the bound service, or through a DELETE intent
                            // to AudioCacheService when unbound.
                            if (cacheService != null) {
                                cacheService.deleteAudio(item5.getUri());
                            } else {
                                Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", item5.getUri());
                                startService(intent);
                                item5 = null;
                            }
                        }
                    }
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
    
    /**
     * Called when the activity is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // An inflated ID of View.NO_ID keeps the ID of the inflated layout's own root view.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Leave color alone.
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

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        
        View indicator = findViewById(R.id.indicator_shuffle_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }
        
        indicator = findViewById(R.id.indicator_repeat_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }

        // -1 marks the theme as not yet resolved, so the index is read only once per instance.
        if (themeId == -1) {
            themeId = ActivityHelper.getThemeIndex(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean backAsUp = themeHelper.shouldUseHomeAsUp(this, "classic");
            ActivityHelper.applyActionBarStyle(actionBar, false, backAsUp);
            ActivityHelper.setupActionBar(this, actionBar, themeId);
            actionBar = null;
        }
        
        ListView lv = getListView();

        registerForContextMenu(lv);
        
        View bg = findViewById(R.id.background_frosting);
        if (bg != null) {
            bg.setBackgroundColor(0x7f333333);
        }

        // Observe any saved state.
        boolean showingStatus = false;
        // Restores the fields onSaveInstanceState wrote under the same keys; a saved pending track
        // means a track info fetch was under way, which showingStatus records.
        if (savedInstanceState != null) {
            infoDialogShown = savedInstanceState.getBoolean("ShowingTrackInfo");
            errorMessage = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            showingStatus = pendingTrackItem != null;
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackGenre = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            nowPlayingText = savedInstanceState.getString("StatusText");
            if (nowPlayingText != null) {
                showNowPlayingText(nowPlayingText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Start up the playlist manager, if necessary.
        restoreState = false;
        // With the manager idle, an expandable playlist is loaded asynchronously from the saved
        // file, while a fixed one is built here from the resource arrays and shown at once.
        if (!Audio83629_PlaylistManager.isLoadingOrExpanding(this)) {
            // Is the playlist expandable?
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio83629_track_types,
                    R.array.Audio83629_track_files);

            if (playlistExpandable) {
                // Yes - load the saved playlist and show the refresh action.
                needRefreshAction = true;
                // Accept any saved playlist while restoring track info state.
                long maxAge = !infoDialogShown && !showingStatus ? 86400000L : 0L;
                // maxAge is 86400000 ms, 24 hours, on a fresh start, and 0 when an info dialog or
                // a pending fetch is being restored.
                loadPlaylist(maxAge);
            } else {
                // No - just use the built-in playlist.
                playlist = new PlaylistExpander(this).setFolder("Audio83629/playlist_513012_530702_83629")
                                                 .setTracks(this,
                                                    R.array.Audio83629_track_files,
                                                    R.array.Audio83629_track_titles,
                                                    R.array.Audio83629_track_descriptions,
                                                    R.array.Audio83629_track_types)
                                                 .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                                                 .setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();

                setupListView(lv);
            }
        } else {
            // With the manager busy, a fresh start recomputes the expandable flags, a recreation
            // keeps the bundle values, and an expansion under way shows the spinner.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio83629_track_types,
                        R.array.Audio83629_track_files);
            }
            if (Audio83629_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }
        
        // Volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

        LifecycleHelper.onActivityCreated(this);

        // Get the default display rotation.
        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (d != null) {
            displayRotation = d.getRotation();
        }
    }

    /**
     * Creates a context menu for a long-tap.  We have to identify the item clicked.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item IDs are the raw list positions and onContextItemSelected adds listOffset again,
        // while the bounds check here uses the offset position. Only track info, the three sound
        // kinds and share are added, and the ringtone entry also needs telephony.
        super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;

        position += listOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony()) {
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
     * Creates a new dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once per ID and then reused, with per-show content set in
        // onPrepareDialog. The info dialog's view is kept in trackInfoView, which onPrepareDialog
        // and onSaveInstanceState read, so it exists only after this dialog has been created.
        AlertDialog.Builder builder;
        Dialog dialog = null;

        switch (id) {
            case ActivityHelper.DIALOG_ABOUT:
                dialog = AboutDialogs.createAboutDialog(this);
                break;

            case GETTING_TRACK_INFO:
                ProgressDialog p = new ProgressDialog(this);
                if (p != null) {
                    dialog = p;
                    p.setMessage(getString(R.string.getting_track_info));
                    p.setIndeterminate(true);
                    p.setOnCancelListener(new CacheDialogCancelListener(this));
                    p = null;
                }
                break;
                
            case SHOW_TRACK_INFO_DIALOG:
                LayoutInflater li = LayoutInflater.from(this);
                if (li != null) {
                    trackInfoView = li.inflate(R.layout.audio_track_info, null);
                    li = null;
                }
                builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogOkListener7(this))
                        .setOnCancelListener(new DialogCancelListener8(this));

                dialog = builder.create();
                builder = null;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Creates an options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share provider gets an intent built from the playback state at menu creation. The
        // refresh item is kept only with needRefreshAction, and a spinner requested before the
        // menu existed is applied now.
        MenuInflater inflater = getSupportMenuInflater();
       
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
           if (item != null) {
               ShareActionProvider shareActionProvider = 
                        (ShareActionProvider) item.getActionProvider();
               if (shareActionProvider != null) {
                   shareActionProvider.setShareHistoryFileName("share_history.xml");
                   shareActionProvider.setShareIntent(createShareIntent());
               }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }
      
    /**
     * Called when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // Cancels a running track info task with interruption and drops the service and pending
        // track; the album art view loses both its image and background drawables.
        LifecycleHelper.onActivityDestroyed(this);

        super.onDestroy();
       
        
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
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
     * List item click handler.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A negative playlist index is ignored; the superclass is called either way.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Options menu handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shuffle items leave processed false, so they also reach ActivityHelper and the
        // superclass; the repeat items count as processed only with a playlist.
        boolean processed = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    if (intent != null) {
                        startService(intent);
                        intent = null;
                    }
                }
                processed = true;
                break;

            case R.id.refresh:
                saveListPosition();
                onPlaylistNotLoaded();
                processed = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                processed = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
                
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
                
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    processed = true;
                }
                break;
                
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;
             
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                    // Selects the service's current index shifted by listOffset; any other case,
                    // including another playlist playing, shows the no-current-track toast.
                    if (service != null && playlist.isSamePlaylist(service.getPlaylist()) && service.hasCurrentTrack()) {
                        getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
                        processed = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                processed = true;
                break;

            default:
                break;
        }

        // Short-circuit order: an item handled here never reaches ActivityHelper, and one
        // ActivityHelper handles never reaches the superclass.
        processed = processed || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);

        return processed;
    }

    /**
     * Called when the activity is paused.
     */
    @Override
    protected void onPause() {
        // The list position is saved on every pause, and retainingConfig, set by
        // onRetainNonConfigurationInstance, is cleared.
        LifecycleHelper.onActivityPaused(this);

        super.onPause();
       
        saveListPosition();
      
        retainingConfig = false;
    }

    /**
     *  Prepares a dialog for showing.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // The info dialog is filled only when infoDialogShown is set. Artist, album, year, status
        // and description each show heading, divider and text together when non-empty and hide all
        // three otherwise; an empty title shows the no-title string.
        if (id == SHOW_TRACK_INFO_DIALOG) {
            if (infoDialogShown) {
                if (trackInfoView != null) {
                    // Set the title.
                    TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        if (trackTitle != null && trackTitle.length() > 0) {
                            tv.setText(trackTitle);
                        } else {
                            tv.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    // Set the artist.
                    View label = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text); 
                    if (trackArtist != null && trackArtist.length() > 0) {
                        if (label != null) {
                            label.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (artist != null) {
                            artist.setText(trackArtist);
                            artist.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (label != null) {
                            label.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (artist != null) {
                            artist.setVisibility(View.GONE);
                        }
                    }
                    
                    // Set the album.
                    label = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    TextView album = (TextView) trackInfoView.findViewById(R.id.album_text); 
                    if (trackAlbum != null && trackAlbum.length() > 0) {
                        if (label != null) {
                            label.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (album != null) {
                            album.setText(trackAlbum);
                            album.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (label != null) {
                            label.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (album != null) {
                            album.setVisibility(View.GONE);
                        }
                    }

                    // Set the year.
                    label = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    TextView year = (TextView) trackInfoView.findViewById(R.id.year_text); 
                    if (trackYear != null && trackYear.length() > 0) {
                        if (label != null) {
                            label.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (year != null) {
                            year.setText(trackYear);
                            year.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (label != null) {
                            label.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (year != null) {
                            year.setVisibility(View.GONE);
                        }
                    }

                    // Set the shoutcast.
                    label = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text); 
                    if (trackGenre != null && trackGenre.length() > 0) {
                        if (label != null) {
                            label.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setText(trackGenre);
                            shoutcast.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (label != null) {
                            label.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setVisibility(View.GONE);
                        }
                    }

                    // Set the description.
                    label = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    TextView description = (TextView) trackInfoView.findViewById(R.id.description_text); 
                    if (trackDescription != null && trackDescription.length() > 0) {
                        if (label != null) {
                            label.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (description != null) {
                            description.setText(trackDescription);
                            description.setVisibility(View.VISIBLE);
                            ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                // Posted so the scroll runs after the description text has been
                                // laid out.
                                sv.post(new ScrollToPositionRunnable8(this, sv));
                            }
                        }
                    } else {
                        if (label != null) {
                            label.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (description != null) {
                            description.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == GETTING_TRACK_INFO) {
            // Each time the progress dialog is prepared, a fetch starts from pendingTrackItem, and
            // its task goes into trackInfoTask so onDestroy can cancel it.
            final AudioItem track = pendingTrackItem;

            if (track != null) {
                // Live streams get stream metadata, asset tracks get info read from an asset file
                // descriptor, and any other track gets info from its URI.
                if (track.getType().isLiveStream()) {
                    // Try to get updated metadata.
                    String html = track.getUri();
                    // Metadata is fetched only when the stream URI differs from errorMessage. A repeat
                    // request for the same URI shows empty metadata at once instead of starting
                    // another fetch.
                    if (isNewHtml(html)) {
                        pendingTrackItem = track;
                        TrackLoadListener6 listener = new TrackLoadListener6(this, track);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        if (task != null) {
                            trackInfoTask = task;
                            task.execute(html);
                        }
                    } else {
                        handleTrackReady(this, track, StreamMetadata.empty());
                    }
                } else {
                    pendingTrackItem = track;
                    TrackInfoLoadedCallback listener = new TrackInfoLoadedCallback(this, track);

                    // Try to refresh the track info.
                    if (track.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        trackInfoTask = task;
                        try {
                            String fileToPlay = track.getUri();
                            // Asset paths are the playlist folder, a slash, then the URI: folder F
                            // and URI a.mp3 give F/a.mp3. Without a playlist the built-in folder
                            // is used, and an empty folder leaves the URI unprefixed.
                            String playlistMediaFolder = playlist != null ? playlist.getFolder() : "Audio83629/playlist_513012_530702_83629";
                            if (playlistMediaFolder != null && !"".equals(playlistMediaFolder)) {
                                fileToPlay = playlistMediaFolder + "/" + fileToPlay;
                            }
                            task.execute(getAssets().openFd(fileToPlay));
                        } catch (final IOException e) {
                            e.printStackTrace();
                            // When the asset cannot be opened the task state is cleared and
                            // DeferredTrackLoader is posted for this track instead.
                            trackInfoTask = null;
                            pendingTrackItem = null;

                            if (handler != null) {
                                handler.post(new DeferredTrackLoader(this, track));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(track.getUri());
                    }
                }
            } else {
                // With no pending track the error runnable is posted.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable8(this));
                }
            }
        }
    }

    /**
     * Prepares the options menu for display.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        if (shuffleMode != null) {
            SubMenu sub = shuffleMode.getSubMenu();
       
            if (sub != null) {
                // Determine which of the two options in the shuffle submenu
                // should be checked.
                PlaylistMode mode = getPlaylistMode();
                // Only SEQUENTIAL maps to the off entry; every other mode checks the on entry.
                int id = mode == PlaylistMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off :
                        R.id.shuffle_mode_on;
                MenuItem item = sub.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
            sub = null;
            shuffleMode = null;
        }

        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null) {
            SubMenu sub = repeatMode.getSubMenu();
       
            if (sub != null) {
                // Determine which of the three options in the repeat submenu
                // should be checked.
                int id = R.id.repeat_mode_off;
                RepeatMode mode = getRepeatMode();
                // Any unlisted repeat mode falls back to the off entry.
                switch (mode) {
                case ALL_TRACKS:
                    id = R.id.repeat_mode_all;
                    break;
                case ONE_TRACK:
                    id = R.id.repeat_mode_single;
                    break;
                case OFF:
                    id = R.id.repeat_mode_off;
                    break;
                default:
                    id = R.id.repeat_mode_off;
                    break;
                }
                MenuItem item = sub.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
            sub = null;
            repeatMode = null;
        }
        
        return super.onPrepareOptionsMenu(menu);
    }
  
    /**
     * Called when the activity is being restarted from a stopped state.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are reloaded on restart: after an expansion the expand request
        // is repeated, after a save the saved file is loaded with the 24-hour limit, and other
        // statuses do nothing.
        if (playlistExpandable) {
            LifecycleHelper.detachAll();
            
            PlaylistStatus status = Audio83629_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                onPlaylistNotLoaded();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }
       
    /**
     * Called to restore the state before onResume().
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // The state is only stored here; onResume applies it, after onCreate may have set the
        // adapter.
        listState = savedState.getParcelable("listState");

    }

    /**
     * Called when the activity is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            // Applied once and cleared, so a later resume does not jump back to an old position.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onActivityResumed(this);
    }

    /**
     * Called to save a config across an Activity recreation.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // retainingConfig is set only here and cleared in onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Called to persist state info.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys match those read in onCreate. The info scroll offset is read from the live view
        // only while the info dialog is shown; otherwise the key is not written and onCreate falls
        // back to 0.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putString("LastBad7Html", errorMessage);
        
        outState.putBoolean("ShowingTrackInfo", infoDialogShown);

        if (infoDialogShown && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                infoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackGenre);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", nowPlayingText);
    }

    /**
     * Called when the activity starts.  Registers for message notifications.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onActivityStarted(this);

        ActionBar actionBar = getSupportActionBar();
        ActivityHelper.applyTheme(actionBar, themeId);

        playerMode = PodcastPreferences.getStreamType(this);
        
        // Connect to the service if not connected or already requested.
        if (!audioServiceBound && !serviceBindRequested) {
            // serviceBindRequested blocks a second bind while the first is pending; onStop clears
            // both flags after unbinding.
            serviceBindRequested = true;

            // The bind intent carries the START action and PLAYER_TYPE 0, the same player type the
            // play button sends.
            Intent intent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);

            intent = null;
        }
       
        // Start listening for playback status changes.
        if (audioServiceReceiver == null) {
            // Each receiver is registered once per start and unregistered and nulled in onStop, so
            // the null checks prevent a double registration.
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Audio83629$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Start listening for set-ringtone events.
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Audio83629$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Start listening for playlist events.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.Audio83629.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83629.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83629.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83629.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83629.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Audio83629$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (cacheServiceReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheServiceReceiver = new Audio83629$AudioCacheServiceReceiver();
            // owner is set before registering, so the receiver has its activity by the time any
            // broadcast arrives.
            cacheServiceReceiver.owner = this;
            registerReceiver(cacheServiceReceiver, cacheFilter);
        }

        // Update any UI elements that depend on the state of the service.
        updatePlayerControls();
    }

    /**
     * Saves the playlist, unbinds from the service and unregisters the receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved unless the manager is already saving or expanding; then the
        // metadata task is cancelled, both services unbound, all receivers removed, the cached
        // views dropped and the spinner cleared.
        if (playlistExpandable && !Audio83629_PlaylistManager.isSavingOrExpanding(this)) {
            onPlaylistLoaded();
        }

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        if (audioServiceBound) {
            unbindService(playerConnection);
            audioServiceBound = false;
            serviceBindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (cacheServiceReceiver != null) {
            unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }

        // Drop these UI references until the activity is started again.
        trackTitleView = null;
        seekBar = null;

        onExpandingFinished();

        LifecycleHelper.onActivityStopped(this);
    }

    /**
     * Called when the user is leaving the activity.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Closes the loading dialog and opens the info dialog filled from the stream metadata.
     */
    static final class ShowMetadataRunnable implements Runnable {
        final Audio83629 activity;
        final AudioItem item;
        final StreamMetadata trackInfo;

        ShowMetadataRunnable(final Audio83629 activity, final AudioItem item, final StreamMetadata trackInfo) {
            this.activity = activity;
            this.item = item;
            this.trackInfo = trackInfo;
        }

        @Override
        public final void run() {
            // removeDialog discards the progress dialog so the next request builds it anew, and
            // the info fields are set before showDialog because onPrepareDialog reads them.
            activity.removeDialog(GETTING_TRACK_INFO);
            activity.setTrackInfo(item, trackInfo);
            Audio83629.prepareDialogState(activity);
            activity.infoDialogShown = true;
            activity.showDialog(SHOW_TRACK_INFO_DIALOG);
            // The item's uri is compared with the last bad status page after the dialog opens.
            activity.isNewHtml(item.getUri());
        }
    }

    /**
     * Seeks the service when the user drags the seek bar; the time label always follows the drag.
     */
    static final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        final Audio83629 activity;

        SeekBarListener(final Audio83629 activity) {
            this.activity = activity;
        }

        @Override
        public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            // fromUser filters out programmatic moves such as updatePlayerControls setting the
            // position, so only drags seek or rewrite the label.
            if (fromUser && activity.audioService != null) {
                if (activity.isInForeground())
                    activity.audioService.seekTo(progress);
                activity.setTimeText(Audio83629.formatTime(progress));
            }
        }

        @Override
        public final void onStartTrackingTouch(final SeekBar seekBar) { }
        @Override
        public final void onStopTrackingTouch(final SeekBar seekBar) { }
    }
}
