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
 * An activity to play one or more audio files.
 */
public class Audio83667 extends SherlockListActivity implements View.OnClickListener {
    
    /** Receives broadcast events from the media player service. */
    private Audio83667$AudioServiceReceiver audioReceiver;

    /** Receives broadcast events from the SetRingtoneService. */
    private Audio83667$SetRingtoneReceiver ringtoneReceiver;

    /** Receives broadcast events from the PlaylistManager service. */
    private Audio83667$PlaylistManagerReceiver playlistReceiver;
    
    /** The current resource theme style setting. */
    int themeStyle = -1;
    
    /** The player type from the user's preferences. */
    private StreamType playerType = StreamType.STREAM;
    
    /** Decides whether the action bar shows home as up. */
    private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();
    
    /** One instance of a toast object used for showing popup messages. */
    private Toast toast = null;

    /** The task fetching track information. */
    TrackInfoTask currentTask;

    /** The item for which we are fetching track information. */
    AudioItem pendingItem;

    /** Optionally caches audio files onto external storage -- SD card. */
    AudioCacheService audioCacheService;
    boolean playbackFlag;
    
    /** The service that plays audio items. */
    AudioService audioService;
    
    /** Is the playback service bound? */
    boolean serviceBound = false;
    
    /** Is the playback service being bound? */
    private boolean serviceBinding = false;
    
    /** The player's playlist. */
    Playlist playlist;
    
    /** A pending playlist loader. */
    PlaylistLoader pendingLoader;
    
    /** Allows the UI to display a message about the current UI state. */
    String statusText;
    
    boolean pendingFlag = false;
    
    /** True if we should attempt to set the track to be a ring tone. */
    private boolean ringtoneEnabled = true;
    
    /** True if we should attempt to set the track to be a notification tone. */
    private boolean notificationEnabled = true;
    
    /** True if we should attempt to set the track to be an alarm tone. */
    private boolean alarmEnabled = true;
    
    /** True if we should allow the track to be shared. */
    private boolean shareEnabled = true;
    
    /** True if we should allow the track to be shared and there's an "Share" action on the Action Bar. */
    private boolean shareActionEnabled = true;
    
    /** The last page we had an error for. */
    volatile String lastPageHtml;
    
    /** Is track info showing? */
    boolean showingTrackInfo;
    
    /** The progress bar showing playback progress. */
    SeekBar seekBar;
    
    /** The current track time. */
    TextView currentTimeView;
    
    /** The total time of the current track. */
    private TextView totalTimeView;
    
    /** The track info dialog view. */
    private View trackInfoView;
    
    /** The track info's scroll view's scroll Y position. */
    int trackInfoScrollY;
    
    /** The track info dialog's title field. */
    String trackInfoTitle;

    /** The track info dialog's album field. */
    String trackInfoAlbum;
    
    /** The track info dialog's artist field. */
    String trackInfoArtist;
    
    /** The track info dialog's year field. */
    String trackInfoYear;
    
    /** The track info dialog's shoutcast title field. */
    String trackInfoShoutcast;
    
    /** The track info dialog's description. */
    String trackInfoDescription;
    
    /** The currently playing track's title. */
    private TextView trackTitleView;
    
    /** An icon drawn behind the footer controls. */
    private ImageView backgroundView;
    
    /** The "Play" button on the footer. */
    private ImageButton playButton;
    
    /** The "Pause" button on the footer. */
    private ImageButton pauseButton;
    
    /** True if the playlist is expandable. Used by the refresh command. */
    private boolean playlistExpandable;
    
    /** True if the configuration is during a configuration change (for example, rotating the device.) */
    private boolean retainingConfig;
    
    /** The position of the list before rotating or pausing and resuming. */
    private Parcelable listState;
    
    /** Allows us to show a progress bar while getting the playlist from the server. */
    private boolean showProgress;
    
    /** Allows us to show a refresh button while getting the playlist from the server. */
    private boolean needRefreshAction;
    
    /** The refresh menu item. */
    private MenuItem refreshMenuItem;
    
    /** The offset to add to list item click position. */
    private int positionOffset;
    
    /** A handler that executes on the UI thread. */
    private final Handler uiHandler = new Handler();
    
    /** The display rotation when the activity was created. */
    private int displayRotation = -1;

    /**
     * Describes a playlist item.
     *
     * @param item the item to describe
     * @return the item description
     */
    private String describeItem(AudioItem item) {
        // The result is the "listening to" text around the title. For example, with an album and a
        // year it is "Title (Album, Year)". Without a title, the URI is used and no details are
        // added.
        String txt = "";
        if (item != null) {
            txt = item.getTitle();
            if (txt == null || txt.length() <= 0) {
                txt = item.getUri();
                if (txt != null && txt.length() > 0) {
                    txt = item.getUri();
                } else {
                    txt = "";
                }
            } else {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();

                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                if (hasAlbum || hasArtist || hasYear) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(txt).append(" (");
                    if (hasAlbum) {
                        sb.append(album);
                        if (hasArtist) {
                            sb.append(", ").append(artist);
                        }
                        if (hasYear) {
                            sb.append(", ").append(year);
                        }
                    } else if (hasArtist) {
                        sb.append(artist);
                        if (hasYear) {
                            sb.append(", ").append(year);
                        }
                    } else if (hasYear) {
                        sb.append(year);
                    }
                    sb.append(')');
                    txt = sb.toString();
                }
                // The URI is added after the description only when the item asks for it.
                if (item.hasPublicUri()) {
                    if (txt.length() > 0) {
                        txt += " ";
                    }
                    txt += item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, txt);
    }

    /**
     * Sets the track as a ring tone. Checks for external storage and ignores a request
     * if none is found.
     *
     * @param position the track's position in the playlist
     * @param ringtoneType the type of ringtone to set
     */
    private void setAsRingtone(int position, int ringtoneType) {
        // If external storage isn't available, alert the user that we can't
        // set the ringtone.
        String extState = Environment.getExternalStorageState();
        // External storage must be mounted, because the ringtone service is given the item to set
        // and it has to be stored there.
        if (!Environment.MEDIA_MOUNTED.equals(extState)) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        } else if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            AudioItem item = null;
            if (playlist.isValidIndex(position)) {
                item = playlist.getItem(position);
            }
            if (item == null) {
                // Couldn't get the selected item.
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                return;
            }
            // Live streams can't be set as tones.
            if (item.getType().isLiveStream()) {
                // The item is a live stream that we can't download.
                Toast.makeText(this,
                        getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                return;
            }
            
            // If there's no phone available on this device, there's no point in setting a ringtone.
            if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                        Toast.LENGTH_LONG).show();
                return;
            }

            // Send a request to the SetRingtoneService to set the ringtone.
        	Intent intent = new Intent(this, SetRingtoneService.class);
        	intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
        	intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        	intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        	startService(intent);
        }
    }
    
    /**
     * Requests that the PlaylistManager load the playlist. 
     *
     * @param maxPlaylistAge the maximum age of the playlist, in milliseconds
     */
    private void loadPlaylist(long maxPlaylistAge) {
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83667.PlaylistManager.action.LOAD", null, this, Audio83667_PlaylistManager.class);
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83667_playlist.json");
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAge);
        startService(intent);
    }

    /**
     * Updates the UI to reflect the contents of the playlist.
     *
     * @param lv the list view to refresh
     */
    void refreshList(ListView lv) {
        if (lv != null) {
            // If the adapter hasn't been set, create a new one.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83667));
            } else {
                // The adapter is already set: just update the playlist.
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            
            // Scroll to the previously saved position.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Auto-play fires at most once per request. The flag is cleared even when no track is
            // started.
            if (autoPlayPending && playlist != null && audioService != null) {
                boolean isPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
                // Play starts only if the service is waiting to play, or if it is idle and playing
                // some other playlist. An idle service that already holds this playlist is left
                // alone.
                if (audioService.isStopped() || (audioService.isPaused() && !isPlaylistActive)) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Fills the track info fields from an item and its stream metadata.
     *
     * @param item the item to describe
     * @param metadata the stream metadata, if any
     */
    void showStreamInfo(AudioItem item, StreamMetadata metadata) {
        // This is an identity comparison with the shared empty instance. Any other metadata
        // object, even one with no content, is shown as stream info.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // The stream's current song is put under the item title, with a blank line between
                // them.
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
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
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Stream info has no artist, album or year, so those fields are cleared. Values from an
        // earlier track would otherwise stay in the dialog.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    void postTrackInfo(AudioItem item, StreamMetadata info) {
        // The task and pending item are cleared first, so a saved state no longer asks to
        // re-fetch. Building the dialog is then posted to the UI thread.
        currentTask = null;
        pendingItem = null;
        if (uiHandler != null) {
        	PrepareTrackRunnable r = new PrepareTrackRunnable(this, item, info);
        	uiHandler.post(r);
        }
    }

    /**
     * Updates the shuffle mode indicator.
     *
     * @param shuffleMode the new shuffle mode
     */
    private void updateShuffleIndicator(PlaylistMode shuffleMode) {
        ImageView iv = (ImageView)findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the playlist mode both on the playlist and the player. Optionally
     * updates the UI to reflect the new state.
     *
     * @param shuffleMode the new shuffle mode
     * @param msg a message to show to announce the new shuffle mode
     */
    private void setPlaylistMode(PlaylistMode shuffleMode, String msg) {
        // Update the playlist and player, if available.
        if (playlist != null) {
            playlist.setPlaylistMode(shuffleMode);
            // A new shuffle is made every time shuffle is chosen, even if it was already on.
            if (shuffleMode == PlaylistMode.SHUFFLE) {
            	playlist.shuffle();
            }
        }
        // Get the player's playlist if available, because if we're currently
        // playing audio, then the player's playlist is the one that controls playback.
        Playlist actualPlaylist = null;
        if (audioService != null) {
            actualPlaylist = audioService.getPlaylist();
        }
        if (actualPlaylist != null) {
            actualPlaylist.setPlaylistMode(shuffleMode);
            if (shuffleMode == PlaylistMode.SHUFFLE) {
                boolean differentPlaylists = true;
                if (playlist != null) {
                    // The player's playlist is reshuffled only when its order differs from the
                    // displayed one. When both share the same order, the shuffle just done on the
                    // displayed playlist is kept in step.
                    differentPlaylists = !actualPlaylist.hasSameTracks(playlist);
                }
                if (differentPlaylists) {
                	actualPlaylist.shuffle();
                }
            }
        }
        
        updateShuffleIndicator(shuffleMode);
        
        // Remember the playlist mode.
        SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", shuffleMode.name());
                // The mode is written with commit, so it is on disk before getPlaylistMode reads
                // it back.
                ed.commit();
            }
        }
        
        // Display a message about the new shuffle state, if there is a message.
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Updates the repeat mode indicator.
     *
     * @param repeatMode the new repeat mode
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView iv = (ImageView)findViewById(R.id.indicator_repeat);
        if (iv != null) {
            switch (repeatMode) {
                case OFF:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode both on the playlist and the player. Updates the UI
     * to reflect the new state.
     *
     * @param repeatMode the new repeat mode
     * @param msg a message to show to announce the new repeat mode
     */
    private void setRepeatMode(RepeatMode repeatMode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        
        // Remember the repeat mode.
        SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", repeatMode.name());
                ed.commit();
            }
        }
        
        // Display a message about the new repeat state, if there is a message.
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }
    
    /**
     * Sets the Play and Pause button states to reflect whether or not we're
     * playing something or not.
     *
     * @param playing true if we're playing something
     */
    void updatePlayPauseButtons(boolean playing) {
        // The footer shows Pause only when the service is playing this activity's playlist.
        // Playback from another playlist still shows Play.
        playing = playing && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /** True if the first track should start playing once the list is refreshed. */
    boolean autoPlayPending;

    /**
     * Determines whether the given item has already been cached.
     *
     * @param uri the item's URI
     * @return true if the cached file exists
     */
    boolean isCachedFile(String uri) {
        // This is false for a null or empty URI, or when no cache service is bound.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }
    
    /**
     * Determines if the given HTML page is different from the most recently
     * downloaded page text. We use this to only download a page once and
     * display the same error for each subsequent user action, without
     * downloading the page with the error again and again for each user action.
     *
     * @param html the HTML page to compare to the last page we downloaded
     * @return true if the given HTML page is different than the last one we downloaded
     */
    boolean isDifferentFromLast(String html) {
        boolean differentHtml = false;
        if (html != null) {
            // A null page never counts as different.
            differentHtml = !(html.equals(lastPageHtml));
        }
        return differentHtml;
    }

    /**
     * Shows a message to the user, reusing one toast object.
     *
     * @param msg the message to show
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            // reuse the same toast to avoid spamming user with toast messages
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Starts playing the selected file.
     *
     * @param which the index of the selected file
     */
    void playTrack(int which) {
        if (playlist != null) {
            playlist.setCurrentIndex(which);
        }

        // only play if the content exists.
        AudioItem item = (AudioItem)getListAdapter().getItem(which);
        if (item != null && audioService != null) {
            // Set the playlist on the service *before* creating the command
            // to start it playing so that we don't accidentally play from the
            // old playlist.
            audioService.setPlaylist(playlist);
            // Any leftover state is cleared and the temporary pause flag is dropped before a new
            // track starts.
            audioService.preparePlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", which);
            startService(intent);
            trackTitleView = null;
            // A play request made before the service is bound binds with the same play intent.
            // serviceBinding stops onStart from starting a second bind meanwhile.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                // When the service is already bound, the seek bar is refreshed right away.
                // Otherwise the service connection is left to do it.
                updateSeekBar();
            }
        }
    }

    /**
     * Hands a newly loaded playlist to the player, keeping the player's
     * current track when the playlists match.
     *
     * @param newPlaylist the loaded playlist
     */
    void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // This must run before isIdenticalTo, which compares the service's playlist with the
                // displayed one.
                Playlist.sync();
                // If the service is playing some other playlist, a newly loaded playlist from
                // another source is not pushed to the player, and the method returns before
                // setPlaylist.
                if (!servicePlaylist.isIdenticalTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The saved index is trusted only while it still points at the item the
                    // service is playing. Otherwise the item is looked up in the new playlist,
                    // first as an item and then by URI. -1 means it wasn't found.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is carried over even when the playlists are equal, so the list
                // shows the same play or pause state.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.preparePlaylist();
        }
    }

    /**
     * Retrieves the user-readable name of a ringtone type.
     *
     * @param ringtoneType the ringtone type
     * @return a user-readable name for the given ringtone type
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name = null;
        switch (ringtoneType) {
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
                // Only the three RingtoneManager types are accepted. Any other type throws.
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * Sets the label for the total time of the track.
     *
     * @param text the time
     */
    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }
    
    /**
     * Sets the label for the current time of the currently playing track.
     *
     * @param text the current time
     */
    final void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }
    
    /**
     * Expands the playlist.
     */
    final void expandPlaylist() {
        Intent intent = null;
        intent = new Intent("com.draralio.king.james.bible.free.Audio83667.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio83667_PlaylistManager.class);
        Playlist tempPlaylist = new PlaylistExpander(this)
            .setFolder("Audio83667/playlist_513012_530702_83667")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setActivityClassName(getClass().getName())
            .build();
        // If we're unable to create the playlist, show an error.
        if (tempPlaylist != null) {
            // The playlist goes through the manager's static holder, which must be set before the
            // service handles the EXPAND intent.
            Audio83667_PlaylistManager.setCurrentPlaylist(tempPlaylist);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83667_track_files);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83667_track_titles);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83667_track_descriptions);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83667_track_types);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83667_playlist.json");
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressAction();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }
    
    /**
     * Sets the label for the currently playing audio item.
     *
     * @param text the track's title to show to the user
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
     * Retrieves the current repeat mode setting, or the current repeat mode if
     * it was never set, or the default repeat mode (OFF) if there is no
     * current repeat mode.
     *
     * @return the current (or default) repeat mode
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            // The stored name must be a RepeatMode constant, or valueOf throws. With the OFF
            // default, the result is never null when prefs exist.
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Retrieves the current playlist mode setting, or the current playlist mode
     * if that was never set, or the default playlist mode (SEQUENTIAL)
     * if there is no current playlist mode.
     *
     * @return the current (or default) playlist mode setting
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode shuffleMode = null;
        SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            // The stored name must be a PlaylistMode constant, or valueOf throws. SEQUENTIAL is
            // the default when nothing is stored.
            shuffleMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                shuffleMode = audioService.getPlaylistMode();
            } else {
                shuffleMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Saves the list's scroll position and the playlist's state.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // top is the first visible row's offset in pixels, or 0 with no rows. It is restored with
        // setSelectionFromTop in refreshList.
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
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
     * Determines whether or not the player is running with this playlist. This can be true even
     * if the player is paused.
     *
     * @return true if the player is running the current playlist
     */
    final boolean isPlaylistActive() {
        boolean active = (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
        return active;
    }

    /**
     * Stops blinking the current time and leaves it visible.
     */
    void stopBlinking() {
        if (visibilityTimer != null && currentTimeView != null) {
            visibilityTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Determines whether or not the device has a phone.
     *
     * @return true if the device has a telephone
     */
    private boolean isPhoneAvailable() {
        boolean phoneAvailable = true;
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int phoneType = tm.getPhoneType();
            // A device is treated as having a phone unless its phone type is NONE. A missing
            // TelephonyManager counts as having a phone.
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                phoneAvailable = false;
            }
        }
        return phoneAvailable;
    }
    
    /**
     * Creates an intent that sends the name of the track we're playing to the
     * Share subsystem so that we can announce to the world what we're listening
     * to.
     */
    private Intent createShareIntent() {
        String txt = "";
        // If the player is running, send to the world what's playing now.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String songTitle = audioService.getNowPlayingText();
            if (songTitle != null && songTitle.length() > 0 &&
                    !(songTitle.equals(getString(R.string.no_track)))) {
                txt = getString(R.string.listening_to, songTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasPublicUri()) {
                if (txt.length() > 0) {
                    txt += " ";
                }
                txt += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // The player isn't running but it has a playable track selected.
            txt = describeItem(playlist.getCurrentItem());
        }
        if (txt.length() == 0) {
            txt = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeStyle));
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, txt);
        return intent;
    }
    
    /**
     * Shows a Refresh progress bar action if the refresh action has been added
     * to the action bar menu items.
     */
    private void showProgressAction() {
        // Without a menu item yet, the request is remembered in showProgress and applied in
        // onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgress = false;
        } else {
            showProgress = true;
        }
    }

    /**
     * Resets the seek bar and the current time label.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Hides a Refresh progress bar action if the refresh action has been added
     * to the action bar menu items.
     */
    final void hideProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        showProgress = false;
    }
    
    /**
     * Updates the seek bar, the time labels and the play controls from the
     * player's current state.
     */
    final void updateSeekBar() {
        // The bar is looked up on every call because onStop sets seekBar to null.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlaylistActive()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentTime = audioService.getCurrentPosition();
                    // A position or duration of -1 shows as "0:00" instead of a formatted time.
                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        setCurrentTime(TimeFormat.format(currentTime));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTime(TimeFormat.format(totalTime));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // While playing, progressUpdater is posted one second (1000 ms) later. It
                        // is expected to call back here, which keeps the bar ticking until
                        // playback stops.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is installed on every refresh.
                seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener2(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Updates the seek bar (that is, its position) 
     */
    Runnable progressUpdater = new ProgressUpdateRunnable2(this);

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
     * Saves the currently-displayed playlist.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83667.PlaylistManager.action.SAVE", null, this, Audio83667_PlaylistManager.class);
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83667_playlist.json");
        // The manager saves the playlist from its static holder, so it is set just before the SAVE
        // intent.
        Audio83667_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts blinking the current time.
     */
    void startBlinking() {
        if (visibilityTimer != null) {
            visibilityTimer.start();
        }
    }

    /**
     * Updates the shuffle and repeat indicators from the saved settings.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }
    
    /** The connection to the playback service. */
    private ServiceConnection audioConnection = new PlaybackServiceConnection2(this);
    
    private ServiceConnection cacheConnection = new CacheServiceConnection5(this);
    private Audio83667$AudioCacheServiceReceiver audioCacheServiceReceiver;
    
    private CacheSyncTask3 cacheSyncTask;
    
    /** Blinks the current time. */
    ProgressTicker visibilityTimer = new ProgressTicker(new BlinkRunnable2(this));
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the back button taps when the user taps the device's Back button.
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.checkActivity(this);
        super.onBackPressed();
    }

    /**
     * Processes button clicks on this activity.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.preparePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // With no playlist, the first track (index 0) is asked for.
                    intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // With an inactive playlist, Previous and Next only move the selection and redraw
                // the list. Nothing is played.
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between SEQUENTIAL and SHUFFLE.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The repeat box cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
                RepeatMode currentRepeatMode = getRepeatMode();
                switch (currentRepeatMode) {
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
     * Handles the context menu options.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean processed = false;
        int itemId = item.getItemId();
        if (itemId != -1) {
            // Add the offset to the position so that we get the track
            // list position.
        	int listItemPosition = itemId + positionOffset;
            switch (item.getGroupId()) {
                // Group ids 1, 2, 3, 4 and 6 match the groups added in onCreateContextMenu. The
                // other groups are handled here too, and any unknown group falls through to the
                // superclass.
                case 14:
                	playTrack(listItemPosition);
                    processed = true;
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        // Pause, stop and restart act only when the chosen row is the current
                        // track of the playlist the service is playing.
                        boolean playlistIsActive = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listItemPosition));
                        if (playlistIsActive) {
                            audioService.preparePlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    processed = true;
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean playlistIsActive = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listItemPosition));
                        if (playlistIsActive) {
                            audioService.preparePlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    processed = true;
                    break;
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(listItemPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    processed = true;
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(listItemPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    processed = true;
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(listItemPosition, RingtoneManager.TYPE_ALARM);
                    }
                    processed = true;
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listItemPosition);
                        // Live streams and non-cacheable items are never downloaded. Without a
                        // bound cache service, the request goes out as an intent instead.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.queueDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    processed = true;
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listItemPosition);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.queueDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    processed = true;
                    break;
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(listItemPosition);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    processed = true;
                    break;
                case 18:
                    boolean updateList = false;
                    if (audioService != null && playlist != null) {
                        boolean playlistIsActive = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listItemPosition));
                        if (playlistIsActive) {
                            audioService.preparePlaylist();
                            audioService.setAutoResume(false);
                            // The track is rewound and its saved resume position is reset to 0, so
                            // it starts from the beginning.
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setSize(playlist.getItemUri(listItemPosition), 0);
                            }
                            updateList = true;
                        } else {
                            // For a track that isn't playing, only the saved position is cleared.
                            // This needs the cache service.
                            if (audioCacheService != null) {
                                audioCacheService.setSize(playlist.getItemUri(listItemPosition), 0);
                                updateList = true;
                            }
                        }
                    }
                    if (updateList) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    processed = true;
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listItemPosition);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteAudio(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    processed = true;
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(listItemPosition);
                            if (audioItem != null) {
                                String txt = describeItem(audioItem);
                                // An empty description falls back to the app name.
                                if (txt.length() == 0) {
                                    txt = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeStyle));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, txt);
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
                    processed = true;
                    break;
                case 15:
                	playTrack(listItemPosition);
                    processed = true;
                    break;
                case 6:
                    // Display the track info.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listItemPosition);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            pendingItem = audioItem;
                            // Dialog 3 is the progress dialog. onPrepareDialog starts the track
                            // info fetch for pendingItem.
                            showDialog(3);
                        }
                    }
                    processed = true;
                    break;
                default:
                    processed = super.onContextItemSelected(item);
                    break;
            }
        } else {
            processed = super.onContextItemSelected(item);
        }
        return processed;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the ids from the inflated layout, so findViewById for the footer
            // controls still works.
            stub.setInflatedId(ViewStub.NO_ID);
            View inflated = stub.inflate();        // Inflates layout and returns.
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView tv = (TextView)inflated.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        int textColor = Color.parseColor("#bebebe");
                        tv.setTextColor(textColor);
                    } catch (IllegalArgumentException iex) {
                        // Leave the default text color.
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
        ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        View imageLayout = (View) findViewById(R.id.indicator_shuffle_box);
        if (imageLayout != null) {
            imageLayout.setOnClickListener(this);
        }
        imageLayout = (View) findViewById(R.id.indicator_repeat_box);
        if (imageLayout != null) {
            imageLayout.setOnClickListener(this);
        }

        // Get the theme style.
        if (themeStyle == -1) {
            themeStyle = ActivityHelper.getThemeIndex(this);
        }

        // Set up the action bar.
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            boolean displayHomeAsUp = themeHelper.shouldUseHomeAsUp(this, "classic");
            ActivityHelper.applyActionBarStyle(supportActionBar, false, displayHomeAsUp);
            ActivityHelper.setupActionBar(this, supportActionBar, themeStyle);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);
        
        View frostingLayout = (View)findViewById(R.id.background_frosting);
        if (frostingLayout != null) {
            frostingLayout.setBackgroundColor(0x7F333333);
        }

        boolean reallyLoadPlaylist = false;
        // The track info fields are restored so that the dialog can be shown again with the same
        // content and scroll position.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastPageHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending fetch or an open dialog sets reallyLoadPlaylist, which makes the playlist
            // load use a max age of 0.
            reallyLoadPlaylist = (pendingItem != null) || showingTrackInfo;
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
            showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Nothing in onCreate asks for auto-play.
        autoPlayPending = false;
        
        // If the PlaylistManager isn't already working on the playlist,
        // load it, or build it from the hard-coded track arrays if it
        // can't be expanded.
        if (!Audio83667_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio83667_track_types, R.array.Audio83667_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A saved playlist older than a day is reloaded, unless
                // track info is being shown.
                boolean expired = (!showingTrackInfo && !reallyLoadPlaylist);
                // 86,400,000 ms is 24 × 60 × 60 × 1000, one day. 0 is passed when track info was
                // being shown or fetched before recreation.
                long maxPlaylistAge = (expired ? 86400000L : 0);
                loadPlaylist(maxPlaylistAge);
            } else {
                playlist = new PlaylistExpander(this)
                    .setFolder("Audio83667/playlist_513012_530702_83667")
                    .setTracks(this, R.array.Audio83667_track_files, R.array.Audio83667_track_titles, R.array.Audio83667_track_descriptions,
                    		R.array.Audio83667_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setActivityClassName(getClass().getName())
                    .build();
                refreshList(listView);
            }
        } else {
            // The expandable flag is worked out again only on a fresh start. After recreation, the
            // saved flags are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio83667_track_types, R.array.Audio83667_track_files);
                needRefreshAction = playlistExpandable;
            }
            // A still-running expansion shows the progress action again after recreation.
            if (Audio83667_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
        LifecycleHelper.onActivityCreated(this);
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Creates the appropriate context menu for the underlying playlist (if any).
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Add the offset to the position so that we get the track
        // list position.
        int msgId = info.position + positionOffset;
        if (playlist != null && playlist.isValidIndex(msgId)) {
            // Set the title of the context menu.
            AudioItem item = playlist.getItem(msgId);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // The item id is the list row position, not the playlist index.
                // onContextItemSelected adds positionOffset back, so every menu.add here must pass
                // info.position the same way.
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            // Only offer the ringtone option if the device is a phone.
            if (ringtoneEnabled && isPhoneAvailable()) {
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

    /**
     * Creates the dialogs shown by this activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
        switch (id) {
            case ActivityHelper.DIALOG_ABOUT:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case 2:
            	trackInfoView = LayoutInflater.from(this)
                .inflate(R.layout.audio_track_info, null);
		        dialog = new AlertDialog.Builder(this)
		        .setTitle(R.string.track_info_dialog_title)
		        .setView(trackInfoView)
		        .setPositiveButton(android.R.string.ok, new DialogOkListener2(this))
		        .setOnCancelListener(new DialogCancelListener3(this))
		        .create();
            	break;
            case 3:
            	ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new LoadingCancelListener(this));
                break;
            default:
            	dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the menus for the action bar.
     *
     * @param menu the menu structure to inflate
     * @return true if we inflated the menus
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        // Set up the Share ActionProvider.
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    provider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Inflate the standard options menu.
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            // refreshMenuItem is kept only when the refresh action exists. A progress request made
            // before the menu was built is applied now.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showProgress) {
                showProgressAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the pending track info task and releases views.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onActivityDestroyed(this);
        super.onDestroy();
        
        if (currentTask != null) {
            // Cancelling with interrupt stops a track info fetch that is still running for this
            // activity.
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        
        // The service reference is dropped after the pending task is cancelled. Callbacks that
        // check audioService for null then do nothing.
        this.audioService = null;

        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * Plays the clicked item.
     *
     * @param l the list from which the click came
     * @param v the view that was clicked
     * @param position the index in the list that was clicked
     * @param id the unique ID of the item that was clicked
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int positionToPlay = position + positionOffset;
        // A negative playlist index, after adding the offset, is ignored.
        if (positionToPlay >= 0) {
        	playTrack(positionToPlay);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles the options menu selections.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService audioService = this.audioService;
                    if ((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.hasCurrentTrack()) {
                        getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - positionOffset);
                        processed = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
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
            case R.id.stop:
                AudioService audioService = this.audioService;
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                processed = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                processed = true;
                break;
            case R.id.refresh:
                savePosition();
                expandPlaylist();
                processed = true;
                break;
        }
        if (!processed) {
            processed = ActivityHelper.handleOptionsItem(this, item);
            if (!processed) {
                processed = super.onOptionsItemSelected(item);
            }
        }
        return processed;
    }
    
    /**
     * Saves the current list position.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onActivityPaused(this);
        super.onPause();
        savePosition();
        retainingConfig = false;
    }
    
    /**
     * Fills in the Track Info dialog, or starts loading the track info.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
        	if (showingTrackInfo) {
        		if (trackInfoView != null) {
                	TextView tv;
	                String title = trackInfoTitle;
	                String album = trackInfoAlbum;
	                String artist = trackInfoArtist;
	                String year = trackInfoYear;
	                String shoutcastTitle = trackInfoShoutcast;
	                String description = trackInfoDescription;
	                
					tv = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (tv != null) {
						if (title != null && title.length() > 0) {
							tv.setText(title);
						} else {
							tv.setText(getString(R.string.track_has_no_title));
						}
					}
	                
	                // Set the artist label, text, and visibility.
	                View heading = trackInfoView.findViewById(R.id.artist_heading);
	                View line = trackInfoView.findViewById(R.id.artist_line);
	                tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
	                if (artist != null && artist.length() > 0) {
	                    if (heading != null) {
	                        heading.setVisibility(View.VISIBLE);
	                    }
	                    if (line != null) {
	                        line.setVisibility(View.VISIBLE);
	                    }
	                    if (tv != null) {
	                        tv.setText(artist);
	                        tv.setVisibility(View.VISIBLE);
	                    }
	                } else {
	                    if (heading != null) {
	                        heading.setVisibility(View.GONE);
	                    }
	                    if (line != null) {
	                        line.setVisibility(View.GONE);
	                    }
	                    if (tv != null) {
	                        tv.setVisibility(View.GONE);
	                    }
	                }
	                
	                // Set the album label, text, and visibility.
	                heading = trackInfoView.findViewById(R.id.album_heading);
	                line = trackInfoView.findViewById(R.id.album_line);
	                tv = (TextView)trackInfoView.findViewById(R.id.album_text);
	                if (album != null && album.length() > 0) {
	                    if (heading != null) {
	                        heading.setVisibility(View.VISIBLE);
	                    }
	                    if (line != null) {
	                        line.setVisibility(View.VISIBLE);
	                    }
	                    if (tv != null) {
	                        tv.setText(album);
	                        tv.setVisibility(View.VISIBLE);
	                    }
	                } else {
	                    if (heading != null) {
	                        heading.setVisibility(View.GONE);
	                    }
	                    if (line != null) {
	                        line.setVisibility(View.GONE);
	                    }
	                    if (tv != null) {
	                        tv.setVisibility(View.GONE);
	                    }
	                }
	                
	                // Set the year label, text, and visibility.
	                heading = trackInfoView.findViewById(R.id.year_heading);
	                line = trackInfoView.findViewById(R.id.year_line);
	                tv = (TextView)trackInfoView.findViewById(R.id.year_text);
	                if (year != null && year.length() > 0) {
	                    if (heading != null) {
	                        heading.setVisibility(View.VISIBLE);
	                    }
	                    if (line != null) {
	                        line.setVisibility(View.VISIBLE);
	                    }
	                    if (tv != null) {
	                        tv.setText(year);
	                        tv.setVisibility(View.VISIBLE);
	                    }
	                } else {
	                    if (heading != null) {
	                        heading.setVisibility(View.GONE);
	                    }
	                    if (line != null) {
	                        line.setVisibility(View.GONE);
	                    }
	                    if (tv != null) {
	                        tv.setVisibility(View.GONE);
	                    }
	                }
	                
	                // Set the shoutcast title label, text, and visibility.
	                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
	                line = trackInfoView.findViewById(R.id.shoutcast_line);
	                tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	                if (shoutcastTitle != null && shoutcastTitle.length() > 0) {
	                    if (heading != null) {
	                        heading.setVisibility(View.VISIBLE);
	                    }
	                    if (line != null) {
	                        line.setVisibility(View.VISIBLE);
	                    }
	                    if (tv != null) {
	                        tv.setText(shoutcastTitle);
	                        tv.setVisibility(View.VISIBLE);
	                    }
	                } else {
	                    if (heading != null) {
	                        heading.setVisibility(View.GONE);
	                    }
	                    if (line != null) {
	                        line.setVisibility(View.GONE);
	                    }
	                    if (tv != null) {
	                        tv.setVisibility(View.GONE);
	                    }
	                }
	
	                // Set the description label, text, and visibility.
	                heading = trackInfoView.findViewById(R.id.description_heading);
	                line = trackInfoView.findViewById(R.id.description_line);
	                tv = (TextView)trackInfoView.findViewById(R.id.description_text);
	                if (description != null && description.length() > 0) {
	                    if (heading != null) {
	                        heading.setVisibility(View.VISIBLE);
	                    }
	                    if (line != null) {
	                        line.setVisibility(View.VISIBLE);
	                    }
	                    if (tv != null) {
	                        tv.setText(description);
	                        tv.setVisibility(View.VISIBLE);
	                        // The runnable is posted to the scroll view, which
	                        // has its full size at this point.
	                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	                        if (scrollView != null) {
	                            // The scroll position is restored after layout, once the scroll
	                            // view has its full size.
	                            ScrollPlayerRunnable runnable = new ScrollPlayerRunnable(this, scrollView);
	                            scrollView.post(runnable);
	                        }
	                    }
	                } else {
	                    if (heading != null) {
	                        heading.setVisibility(View.GONE);
	                    }
	                    if (line != null) {
	                        line.setVisibility(View.GONE);
	                    }
	                    if (tv != null) {
	                        tv.setVisibility(View.GONE);
	                    }
	                }
	            }
        	}
        } else if (id == 3) {
            AudioItem item = pendingItem;
            if (item != null) {
                boolean streaming = item.getType().isLiveStream();
                if (streaming) {
                    // The stream URI is compared with the last recorded error page. The fetch runs
                    // only when they differ, so a stream already known to fail is not fetched
                    // again.
                    if (isDifferentFromLast(item.getUri())) {
                        pendingItem = item;
                        PlaybackErrorListener listener = new PlaybackErrorListener(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        // currentTask is kept so that onDestroy can cancel the fetch.
                        currentTask = task;
                        task.execute(item.getUri());
                    } else {
                        // Don't download the page for a known bad stream again.
                        postTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    TrackInfoCallback5 callback = new TrackInfoCallback5(this, item);
                    boolean assetOK = item.isAsset();
                    if (assetOK) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        currentTask = task;
                        try {
                            String assetName = item.getUri();
                            String subfolderName = playlist != null ? playlist.getFolder() : "Audio83667/playlist_513012_530702_83667";
                            // Asset items live under the playlist's asset folder. For example,
                            // folder "F" and URI "t.mp3" open "F/t.mp3". A null or empty folder
                            // opens the bare URI.
                            if (subfolderName != null && !("".equals(subfolderName))) {
                                assetName = subfolderName + "/" + assetName;
                            }
                            AssetFileDescriptor descriptor = getAssets().openFd(assetName);
                            task.execute(descriptor);
                        } catch (IOException iex) {
                            iex.printStackTrace();
                            // If the asset can't be opened, the pending state is cleared and the
                            // dialog is filled from the item alone on the UI thread.
                            currentTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackInfoFallbackRunnable(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        currentTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // There is no pending item, so an error is posted on the UI thread instead of
                // starting a task.
                if (uiHandler != null) {
                    uiHandler.post(new TrackInfoErrorRunnable3(this));
                }
            }
        }
    }

    /**
     * Checks the current shuffle mode or repeat mode setting.
     *
     * @param menu the menu structure that is being prepared
     * @return the result of the superclass
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        if (shuffleMode != null) {
            SubMenu shuffleModeSubMenu = shuffleMode.getSubMenu();
            if (shuffleModeSubMenu != null) {
                MenuItem shuffleModeMenuItem = null;
                PlaylistMode shuffleSetting = getPlaylistMode();
                if (shuffleSetting == PlaylistMode.SEQUENTIAL) {
                    shuffleModeMenuItem = shuffleModeSubMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    shuffleModeMenuItem = shuffleModeSubMenu.findItem(R.id.shuffle_mode_on);
                }
                if (shuffleModeMenuItem != null) {
                    shuffleModeMenuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null) {
            SubMenu repeatModeSubMenu = repeatMode.getSubMenu();
            if (repeatModeSubMenu != null) {
                MenuItem repeatModeMenuItem = null;
                RepeatMode repeatSetting = getRepeatMode();
                int repeatCommand = R.id.repeat_mode_off;
                switch (repeatSetting) {
                    case OFF:
                        repeatCommand = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatCommand = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatCommand = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatCommand = R.id.repeat_mode_off;
                        break;
                }
                repeatModeMenuItem = repeatModeSubMenu.findItem(repeatCommand);
                if (repeatModeMenuItem != null) {
                    repeatModeMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When returning from the background, re-expands an expanded playlist or
     * reloads a saved one.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleHelper.detachAll();
            PlaylistStatus status = Audio83667_PlaylistManager.readStatus(this);
            // An expanded playlist is expanded again. A saved one is reloaded if it is more than
            // one day (86,400,000 ms) old.
            if (status == PlaylistStatus.EXPANDED) {
                // The current playlist is already expanded. Re-expand and save it.
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Restores the list's saved state.
     *
     * @param savedInstanceState the saved state
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Restores the list position.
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
    
    /**
     * Remembers the activity is undergoing a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the activity's state.
     *
     * @param outState the saved state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is kept both in the bundle and in listState. onResume applies it once and
        // then clears it.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Do everything necessary to reinflate the Track Info dialog when
        // the Activity is recreated.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastPageHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View v = trackInfoView.findViewById(R.id.scrollview);
                if (v != null) {
                    // The dialog's scroll offset is saved so that the description is shown at the
                    // same place after recreation.
                    trackInfoScrollY = v.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", showProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the playback service, registers the broadcast receivers and
     * updates the player controls.
     */
    @Override
    protected void onStart() {
    	super.onStart();
    	
        LifecycleHelper.onActivityStarted(this);
        ActivityHelper.applyTheme(getSupportActionBar(), themeStyle);

        // Restore the user's playback preferences.
        playerType = PodcastPreferences.getStreamType(this);

        // Bind to the playback service.
    	if (!serviceBound && ! serviceBinding) {
    		// The flag is set before bindService so that a second onStart or playTrack doesn't
    		// bind twice while the connection is pending.
    		serviceBinding = true;
            Intent intent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
        	this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    	}
        
        // Register to receive broadcasts from the audio service.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio83667$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        // Register to receive broadcasts from the Set Ringtone service.
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio83667$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Register to receive broadcasts from the Playlist Manager service.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.Audio83667.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83667.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83667.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83667.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83667.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio83667$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        if (!playbackFlag) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Audio83667$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.audioActivity = this;
            registerReceiver(audioCacheServiceReceiver, filter);
        }

        // The controls are refreshed even before the service connects. Without a service, the bar
        // is only disabled.
        updateSeekBar();
	}

    /**
     * Saves the playlist, unbinds from the player and unregisters the receivers.
     */
    @Override
    protected void onStop() {
    	super.onStop();
    	
        // The playlist is not saved while the PlaylistManager is busy, so a save doesn't overlap a
        // running load or expansion.
        if (playlistExpandable && !Audio83667_PlaylistManager.isSavingOrExpanding(this)) {
        	savePlaylist();
        }
 
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        
        // Only a completed binding is undone here. Both flags are reset so that onStart binds
        // again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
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

        if (playbackFlag) {
            unbindService(cacheConnection);
            playbackFlag = false;
        }
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        
        // These views are looked up again on the next use. updateSeekBar sets the title again only
        // when trackTitleView is null.
        trackTitleView = null;
        seekBar = null;
        // The progress action is hidden when the activity leaves the screen. A running expansion
        // shows it again on recreation.
        hideProgressAction();
        
        LifecycleHelper.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
    
}
