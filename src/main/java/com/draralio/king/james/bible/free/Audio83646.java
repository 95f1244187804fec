/*
 * Shows a playlist of audio tracks as a list with transport controls, and drives playback by
 * sending intents to, and binding with, AudioService, while AudioCacheService handles downloads of
 * individual tracks. The activity keeps its own Playlist and hands it to the player service when
 * playing; most controls first check whether the service is on the same playlist
 * (isPlayingPlaylist) and otherwise act only on the local copy. Playlists are loaded, expanded and
 * saved by the Audio83646_PlaylistManager service, whose results come back as broadcasts, as do
 * player state, ringtone and cache events. onStart binds the services and registers the receivers,
 * and onStop undoes both, so service fields may be null at any other point. Shuffle and repeat
 * modes persist in a shared preferences file that the getters read first.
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
 * onCreate registers this activity as the click listener for the play, pause, previous and next
 * buttons and the shuffle and repeat boxes, and onClick dispatches on the clicked view's id.
 */
public class Audio83646 extends SherlockListActivity
        implements
        View.OnClickListener {
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog;
     * ID_PROGRESS is the one that starts a track info fetch.
     */
    private static final int ID_ABOUT = 0, ID_STREAM_INFO = 2, ID_PROGRESS = 3;

    /**
     * Context menu group ids: onCreateContextMenu adds each entry with one of these as its group
     * and the list row position as its item id, and onContextItemSelected picks the action from
     * the group and the row from the item id.
     */
    private static final int SET_RINGTONE = 1, SET_NOTIFICATION = 2, SET_ALARM = 3, SHARE_TRACK = 4, CONTEXT_TRACK_INFO = 6, CONTEXT_DOWNLOAD_AND_PLAY = 11, CONTEXT_DOWNLOAD_ONLY = 12, CONTEXT_CANCEL_DOWNLOAD = 13, CONTEXT_PLAY = 14, CONTEXT_RESUME = 15, CONTEXT_PAUSE = 16, CONTEXT_STOP = 17, CONTEXT_RESET_DOWNLOAD = 18, CONTEXT_REMOVE_DOWNLOAD = 19;

    /**
     * Type codes sent to SetRingtoneService with the chosen track; getRingtoneTypeName accepts
     * only these three values.
     */
    private static final int RINGTONE_TYPE = 1, NOTIFICATION_TYPE = 2, ALARM_TYPE = 4;

    private static boolean enabled = true;

    /**
     * Consulted in onCreate to decide whether the action bar shows the home-as-up affordance.
     */
    private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();

    /**
     * Player broadcast receiver; registered in onStart only while null and unregistered and nulled
     * in onStop, so null means not registered.
     */
    private Audio83646$AudioServiceReceiver serviceReceiver;

    /**
     * Receives the ringtone service's success and error broadcasts; same null-means-unregistered
     * rule as serviceReceiver.
     */
    private Audio83646$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Receives the playlist manager's loaded, not loaded, saved, expanded and error broadcasts;
     * same lifecycle as the other receivers.
     */
    private Audio83646$PlaylistManagerReceiver playlistReceiver;

    /**
     * Bound player service, filled in through playerConnection; null before binding completes and
     * after onDestroy, so every use is guarded by a null check or by isPlayingPlaylist.
     */
    AudioService playerService;

    /**
     * True while the player binding is held; onStop unbinds only when this is set and then clears
     * it together with bindRequested.
     */
    boolean serviceBound = false;

    /**
     * Set as soon as bindService is called for the player so onStart and playTrack do not bind a
     * second time while the connection is still pending.
     */
    private boolean bindRequested = false;

    /**
     * Cache binding flag: onStart binds the cache service when false, onStop unbinds and clears it
     * when true.
     */
    boolean cacheAvailable;

    /**
     * Bound cache service; when null the context menu handlers fall back to starting
     * AudioCacheService with an intent, and isCached returns false.
     */
    AudioCacheService cacheService;

    /**
     * Last text given to setTrackTitle; saved with the instance state so onCreate can put the
     * title back after recreation.
     */
    String statusText;

    /**
     * Item whose track info is being fetched; set before showDialog(ID_PROGRESS), read by
     * onPrepareDialog to choose the fetch, saved in the bundle so a recreated activity still knows
     * about the fetch, and cleared by postTrackInfo.
     */
    AudioItem pendingItem;

    /**
     * Currently running info fetch; onDestroy cancels it and postTrackInfo and the asset error
     * path clear it.
     */
    TrackInfoTask pendingInfoTask;

    /**
     * Saved and restored with the instance state; onPrepareDialog fills the info view only while
     * it is true, and onCreate then asks for the playlist load with a max age of zero.
     */
    boolean showingTrackInfo;

    /**
     * View inflated for the ID_STREAM_INFO dialog, kept so onPrepareDialog and onSaveInstanceState
     * can reach its child views.
     */
    private View trackInfoView;

    /**
     * Scroll position of the info dialog's scroll view, captured in onSaveInstanceState while the
     * dialog shows and read back in onCreate with a default of 0.
     */
    int trackInfoScrollY;

    /**
     * Texts shown by the stream info dialog; setTrackInfo fills them, onSaveInstanceState and
     * onCreate carry them across recreation, and an empty or null value hides its section.
     */
    String trackInfoAlbum, trackInfoArtist, trackInfoTitle, trackInfoYear, trackInfoShoutcast, trackInfoDescription;

    /**
     * Cancelled and nulled in onStop.
     */
    private CacheStateRefreshTaskB infoTask;

    /**
     * Released in onDestroy by clearing both its image and background drawables.
     */
    private ImageView backgroundImage;

    /**
     * Lazily looked up from the layout; exactly one of the two is visible after
     * updatePlayPauseButtons.
     */
    private ImageButton pauseButton, playButton;

    /**
     * Cached views; trackTitleText is reset to null in playTrack and onStop, which makes
     * updateSeekBar fetch and show the now-playing text again.
     */
    private TextView totalTimeText, trackTitleText;

    /**
     * Also read by stopProgressTicker, which does nothing while this is still null.
     */
    TextView currentTimeText;

    /**
     * Reassigned on every updateSeekBar call and nulled in onStop, so it never outlives the
     * current view hierarchy.
     */
    SeekBar seekBar;

    /**
     * Feature switches: each gates both the context or options menu entry and the matching
     * handler.
     */
    private boolean shareEnabled = true, shareVisible = true, alarmEnabled = true, ringtoneEnabled = true, notificationEnabled = true;

    /**
     * Refresh item of the options menu, or null when the menu does not exist yet or has no refresh
     * action; showProgressAction replaces its view with a spinner.
     */
    private MenuItem refreshMenuItem;

    /**
     * Added to list row positions to get playlist indexes, and subtracted again when selecting a
     * playlist index in the list.
     */
    private int listOffset;

    /**
     * The activity's own playlist; null until it is built in onCreate or delivered after a
     * PlaylistManager load or expansion.
     */
    Playlist playlist;

    PlaylistLoader playlistLoader;

    /**
     * needRefreshAction keeps the refresh item in the options menu; retainingConfig is set in
     * onRetainNonConfigurationInstance and cleared in onPause; playlistExpandable decides whether
     * the playlist goes through the manager service to be loaded, expanded and saved.
     */
    private boolean needRefreshAction, retainingConfig, playlistExpandable;

    /**
     * Records a spinner request made before refreshMenuItem existed; onCreateOptionsMenu replays
     * it, and it is saved across recreation.
     */
    private boolean progressPending;

    /**
     * -1 means the theme index has not been read yet; onCreate fills it from ActivityHelper.
     */
    int themeStyle = -1;

    /**
     * One toast is reused so a quick series of messages replaces the text instead of queuing
     * several toasts.
     */
    private Toast toast = null;

    boolean stopRequested = false;

    /**
     * Created with the activity, so posted runnables run on the main thread; used to hand info
     * fetch results back to the UI.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Display rotation recorded in onCreate.
     */
    private int displayRotation = -1;

    /**
     * Compared with a live stream's URI in onPrepareDialog: when equal, no metadata fetch starts
     * and empty metadata is posted instead. Saved and restored under the key "LastBad7Html".
     */
    volatile String lastBadHtml;

    /**
     * List state from onSaveInstanceState or onRestoreInstanceState, applied once in onResume and
     * then cleared so it is not reapplied on later resumes.
     */
    private Parcelable savedListState;

    /**
     * When true, the next restoreListPosition may start track 0 and then clears the flag; onCreate
     * resets it to false.
     */
    boolean pendingScrollRefresh;

    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private StreamType streamType = StreamType.STREAM;

    /**
     * Ticker driven by startProgressTicker and stopProgressTicker.
     */
    ProgressTicker progressIndicator = new ProgressTicker(new SeekIndicatorBlinkRunnable(this));

    /**
     * Posted by updateSeekBar with a one second delay while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable16(this);

    /**
     * Passed to bindService in onStart and playTrack, and to unbindService in onStop.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnection11(this);

    /**
     * Cache service connection, bound in onStart and unbound in onStop according to
     * cacheAvailable.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection29(this);
    private Audio83646$AudioCacheServiceReceiver audioCacheServiceReceiver;

    /**
     * Maps a ringtone type code to its display name for messages, for example NOTIFICATION_TYPE
     * (2) gives the notification_sound string; any other code throws IllegalArgumentException, so
     * callers must pass one of the three constants.
     */
    private String getRingtoneTypeName(int type) {
        String typeText = "";
        switch (type) {
            case RINGTONE_TYPE:
                typeText = getString(R.string.ringtone);
                break;

            case NOTIFICATION_TYPE:
                typeText = getString(R.string.notification_sound);
                break;

            case ALARM_TYPE:
                typeText = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return typeText;
    }

    /**
     * Validates in order external storage, playlist, index, track type and phone radio, showing a
     * long toast and stopping at the first failure; only when all pass is the request handed to
     * SetRingtoneService, whose outcome comes back as a RINGTONE_SET or ERROR broadcast.
     */
    private void setRingtone(int index, int type) {
        String storageState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            if (playlist != null) {
                AudioItem item = null;
                // An invalid index leaves item null and reaches the could-not-get-item toast
                // rather than throwing.
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }

                if (item != null) {
                    // Live streams are refused for all three types, with a toast that names the
                    // type being set.
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(Audio83646.this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Only the ringtone type needs a phone radio; notification and alarm sounds
                    // still go ahead on a device without one.
                    if (!hasCellRadio() && type == RINGTONE_TYPE) {
                        Toast.makeText(Audio83646.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent = new Intent(Audio83646.this, SetRingtoneService.class);
                    if (intent != null) {
                        // The service receives the item, the playlist folder and the type code as
                        // extras.
                        intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(Audio83646.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audio83646.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Audio83646.this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the playlist manager service and instructs it to load the saved playlist, if any.
     */
    private void loadPlaylist(long maxOkAgeMillis) {
        // Sends the LOAD action for the fixed playlist file name together with the caller's max
        // age; the result arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
        // through playlistReceiver.
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83646.PlaylistManager.action.LOAD", null, this, Audio83646_PlaylistManager.class);
        if (intent != null) {
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83646_playlist.json");
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxOkAgeMillis);
            startService(intent);
        }
    }

    /**
     * Binds the adapter on first use and afterwards only swaps its playlist, then scrolls to the
     * position stored by saveListPosition; it does nothing when listView is null.
     */
    void restoreListPosition(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Audio83646.this, playlist, R.layout.audio_list_row_audio83646));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 put the list at its top when no position has been saved yet.
                int listPos = prefs.getInt("listIndex", 0);
                int listOffset = prefs.getInt("listTop", 0);
                // The scroll goes through getListView rather than the listView argument.
                getListView().setSelectionFromTop(listPos, listOffset);
            }

            // The auto start needs both the playlist and the player service; if either is missing
            // the flag stays set for a later call.
            if (pendingScrollRefresh && playlist != null && playerService != null) {
                boolean playingPlaylist = playlist.isSamePlaylist(playerService.getPlaylist());
                // For example, a stopped service starts track 0; a service paused on another
                // playlist also starts track 0; a service paused on this same playlist, or playing
                // anything, is left alone.
                if (playerService.isStopped() || (playerService.isPaused() && !playingPlaylist)) {
                    playTrack(0);
                }
                pendingScrollRefresh = false;
            }
        }
    }

    /**
     * Fills the track info fields from the item and, if present, its stream metadata.
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // The comparison with StreamMetadata.empty() is by reference, so only that exact instance
        // counts as no metadata; any other metadata object, even with empty fields, takes the
        // detailed path.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSep = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {
                // For example, item title "Station" and song title "Song" give "Station", two line
                // separators, then "Song".
                trackInfoTitle = item.getTitle() + lineSep + lineSep + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }

            String statusText = "";
            // Any non-zero status reads as online; zero reads as offline.
            if (metadata.getStatus() != 0) {
                statusText = getString(R.string.metadata_status_online);
            } else {
                statusText = getString(R.string.metadata_status_offline);
            }

            // Each statistic is appended on its own line after the status line, using formatted
            // string resources with the metadata counters.
            statusText += lineSep + getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners());
            statusText += lineSep + getString(R.string.metadata_peak_listeners, metadata.getPeakListeners());
            statusText += lineSep + getString(R.string.metadata_max_listeners, metadata.getMaxListeners());
            statusText += lineSep + getString(R.string.metadata_bitrate, metadata.getBitrate());
            trackInfoShoutcast = statusText;
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }

        // Artist, album and year are always cleared, so the info dialog hides those three sections
        // for every result set here.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the pending fetch before posting, so a state save made after this point does not
     * restart the fetch, and hands the result to the main thread through uiHandler.
     */
    void postTrackInfo(AudioItem item, StreamMetadata metadata) {
        pendingInfoTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            uiHandler.post(new TrackLoadedRunnable5(this, item, metadata));
        }
    }

    /**
     * Any mode other than SHUFFLE, including unexpected values through the default branch, shows
     * the shuffle-off icon.
     */
    private void updateShuffleIndicator(PlaylistMode playlistMode) {
        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, updates the icon,
     * persists the mode name in the shared AudioActivity preferences read by getPlaylistMode, and
     * finally shows the optional message.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                // Choosing SHUFFLE reshuffles the local playlist each time it is chosen, even when
                // it was already shuffling.
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = (playerService != null) ? playerService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);

            if (playlistMode == PlaylistMode.SHUFFLE) {
                // The service playlist is shuffled only when it does not hold the same tracks as
                // the local one; with no local playlist it is always shuffled.
                boolean samePlaylist = (playlist != null) ? servicePlaylist.hasSameTracks(playlist) : false;
                if (!samePlaylist) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(playlistMode);
        SharedPreferences settings = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes synchronously, so a following getPlaylistMode call already sees
                // the new value.
                editor.commit();
            }
        }

        // Menu selections pass null here, so only the on-screen shuffle box shows a confirmation
        // toast.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Chooses the repeat icon; unexpected values fall back to the off icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on the service and on the local playlist independently, so each is updated
     * when present even if the other is null, then updates the icon, persists the name and shows
     * the optional message.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (playerService != null) {
            playerService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);
        SharedPreferences settings = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * The pause button shows only when the service is playing and is on this activity's playlist;
     * playback of another playlist leaves the play button visible here.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean playing = false;
        if (isPlaying && isPlayingPlaylist()) {
            playing = true;
        }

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
     * Returns <code>true</code> if the given file for the URI exists in the audio cache.
     */
    boolean isCached(String uri) {
        // The cache service maps the URI to a file path, and the result is whether that file
        // exists; without a bound cache or with a null or empty URI the answer is false.
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Returns <code>true</code> if the new HTML is *different* from the last bad one received, or <code>false</code> if the new HTML is the same as the last bad one received.
     */
    boolean isDifferentFromLastHtml(String newHtml) {
        // A null argument returns false, which callers treat the same as matching the last bad
        // value.
        return (newHtml != null && !newHtml.equals(lastBadHtml));
    }

    /**
     * Starts playback of the selected track index.
     */
    void playTrack(int index) {
        // The index is stored on the local playlist even when no player service is bound.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // The adapter must already be set, since the item is read from it rather than from the
        // playlist.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (playerService != null) {
                // The service gets this playlist before the play intent, so the TRACK_INDEX extra
                // refers to positions in it.
                playerService.setPlaylist(playlist);
                playerService.preparePlaylist();
                playerService.setAutoResume(false);
                Intent intent = new Intent(playerService.getPlayAction(), null, Audio83646.this, playerService.getClass());
                if (intent != null) {
                    intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
                    startService(intent);
                    // Clearing the cached title view makes the next updateSeekBar call show the
                    // now-playing text again.
                    trackTitleText = null;
                    // Only the first play binds to the service; later plays just refresh the seek
                    // bar.
                    if (!serviceBound) {
                        bindRequested = true;
                        bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                    } else {
                        updateSeekBar();
                    }
                }
            }
        }
    }

    /**
     * Hands the given playlist to the player service, keeping the service's current track selected in it.
     */
    void setServicePlaylist(Playlist newPlaylist) {
        // Nothing happens unless both the service and the new playlist exist; without a service
        // playlist the new one is handed over directly.
        if (playerService != null && newPlaylist != null) {
            Playlist servicePlaylist = playerService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.sync();
                // When the service already holds a playlist different from this activity's, the
                // new playlist replaces it only if it is the same playlist; otherwise the service
                // keeps what it has.
                if (!servicePlaylist.isIdenticalTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is kept when it still points at the item the service
                    // is playing; otherwise the playing item is looked up in the new playlist,
                    // first as an item and then by URI, and -1 means no match.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), playerService.getCurrentItem())) {
                        AudioItem currentItem = playerService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // A -1 or out-of-range index leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copying the player state keeps the new playlist's idea of playing or paused in
                // step with the service.
                newPlaylist.setPlayerState(playerService.getPlayerState());
            }
            playerService.setPlaylist(newPlaylist);
            playerService.preparePlaylist();
        }
    }

    /**
     * Empty or null messages show nothing; the toast is created on first use and then only its
     * text changes.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(Audio83646.this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Looks up the total time view on first use and ignores the call when the layout has no such
     * view.
     */
    private void setTotalTimeText(String totalTime) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(totalTime);
        }
    }

    /**
     * Same lazy lookup as setTotalTimeText, for the elapsed time view.
     */
    final void setCurrentTimeText(String currentTime) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(currentTime);
        }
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
     * Builds a shell playlist with the fixed folder, the saved shuffle and repeat modes and this
     * activity's class name, stores it as the manager's current playlist, then asks the manager to
     * fill it from the track resource arrays and save it; the spinner stays until the outcome
     * broadcast arrives.
     */
    final void expandPlaylist() {
        String cueName = null;
        cueName = "Audio83646/playlist_513012_530702_83646";

        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83646.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio83646_PlaylistManager.class);
        if (intent != null) {
            PlaylistExpander expander = new PlaylistExpander(this);
            Playlist pl = expander.setFolder(cueName).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityClassName(Audio83646.this.getClass().getName()).build();
            if (pl != null) {
                // The shell playlist is handed over through the manager's static setter before
                // startService, so it is in place when the EXPAND request is handled.
                Audio83646_PlaylistManager.setCurrentPlaylist(pl);
                intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83646_track_files);
                intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83646_track_titles);
                intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83646_track_descriptions);
                intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83646_track_types);
                intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83646_playlist.json");
                intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
                startService(intent);
                // The refresh item turns into a spinner, or the request is remembered if the
                // options menu does not exist yet.
                showProgressAction();
            } else {
                // When the expander cannot build a playlist, the list is rebound to whatever
                // playlist the activity already has.
                Toast.makeText(Audio83646.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
                restoreListPosition(getListView());
            }
        }
    }

    /**
     * Records the text in statusText as well, so it survives recreation through the saved instance
     * state.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleText == null) {
            trackTitleText = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleText != null) {
            trackTitleText.setText(title);
        }
    }

    /**
     * The stored preference wins; since RepeatMode.valueOf never returns null, the playlist,
     * service and OFF fallbacks are reached only when getSharedPreferences returns null. An
     * unknown stored name makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String defaultMode = RepeatMode.OFF.name();
            String mode = prefs.getString("REPEAT_MODE", defaultMode);
            repeatMode = RepeatMode.valueOf(mode);
        }

        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (playerService != null) {
                repeatMode = playerService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Same order as getRepeatMode: the stored name first, defaulting to SEQUENTIAL, and the
     * fallbacks only when there are no preferences.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;

        SharedPreferences prefs = getSharedPreferences("com.draralio.king.james.bible.free.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String defaultMode = PlaylistMode.SEQUENTIAL.name();
            String mode = prefs.getString("PLAYLIST_MODE", defaultMode);
            playlistMode = PlaylistMode.valueOf(mode);
        }

        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (playerService != null) {
                playlistMode = playerService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    private void saveListPosition() {
        // Saves the first visible row and its pixel offset; for example, row 12 scrolled 30 px up
        // stores 12 and -30, and setSelectionFromTop(12, -30) in restoreListPosition puts the list
        // back at the same spot.
        int firstVisibleItem = getListView().getFirstVisiblePosition();

        View firstView = getListView().getChildAt(0);
        // An empty list has no child view, so the offset is stored as 0.
        int viewTop = (firstView == null) ? 0 : firstView.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", firstVisibleItem);
                ed.putInt("listTop", viewTop);

                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }

    /**
     * True only when both exist and the service's playlist counts as the same playlist as this
     * activity's.
     */
    final boolean isPlayingPlaylist() {
        return (playerService != null && playlist != null && playlist.isSamePlaylist(playerService.getPlaylist()));
    }

    /**
     * Stops the ticker and makes the elapsed time visible again; it does nothing until the elapsed
     * time view has been looked up.
     */
    void stopProgressTicker() {
        if (progressIndicator != null && currentTimeText != null) {
            progressIndicator.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns <code>true</code> if this device has a phone radio (or the telephony service is unavailable), <code>false</code> otherwise.
     */
    private boolean hasCellRadio() {
        // A missing telephony service counts as having a radio, so in that case the ringtone entry
        // stays available.
        boolean cellRadio = false;

        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            cellRadio = true;
        }

        return cellRadio;
    }

    /**
     * Builds the share text from the service's now-playing text plus the track's public URI, or,
     * when the service has no current track, from the local playlist's current track; if both give
     * nothing the text falls back to listening to the app's title.
     */
    private Intent createShareIntent() {
        String playingText = "";
        if (playerService != null && playerService.hasCurrentTrack()) {
            String nowPlaying = playerService.getNowPlayingText();
            // The no-track placeholder text is not shared as if it were a title.
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                playingText = getString(R.string.listening_to, nowPlaying);
            }

            AudioItem item = playerService.getCurrentItem();
            // The URI is added only for items with a public URI, separated by a space from any
            // text before it.
            if (item != null && item.hasPublicUri()) {
                if (playingText.length() > 0) {
                    playingText += " ";
                }
                playingText += item.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                playingText = describeTrack(playlist.getCurrentItem());
            }
        }

        if (playingText.length() == 0) {
            playingText = getString(R.string.listening_to, ActivityHelper.getAppTitle(Audio83646.this, themeStyle));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, playingText);
        return intent;
    }

    /**
     * Builds "listening to <name> (year, album, artist) <uri>". Parts that are empty are left
     * out, and the comma list starts with whichever parts are present.
     */
    private String describeTrack(AudioItem item) {
        String desc = "";

        if (item != null) {
            desc = item.getTitle();

            // An item with no title falls back to its URI alone, or to an empty name when the URI
            // is also empty; the listening_to wrapper is applied in every case.
            if (desc != null && desc.length() > 0) {
                String year = item.getYear();
                String album = item.getAlbum();
                String artist = item.getArtist();

                boolean yr = false, alb = false, art = false;
                if (year != null && year.length() > 0) {
                    yr = true;
                }
                if (album != null && album.length() > 0) {
                    alb = true;
                }
                if (artist != null && artist.length() > 0) {
                    art = true;
                }

                // For example, a name "Track", no year, album "A" and artist "B" gives "Track (A,
                // B)".
                if (yr || alb || art) {
                    desc += " (";
                    if (yr) {
                        desc += year;
                        if (alb) {
                            desc += ", " + album;
                        }
                        if (art) {
                            desc += ", " + artist;
                        }
                    } else if (alb) {
                        desc += album;
                        if (art) {
                            desc += ", " + artist;
                        }
                    } else if (art) {
                        desc += artist;
                    }

                    desc += ")";
                }

                // For example, a title "Track" with year "2001" and a public URI gives "Track
                // (2001) " followed by the URI.
                if (item.hasPublicUri()) {
                    if (desc.length() > 0) {
                        desc += " ";
                    }
                    desc += item.getUri();
                }
            } else {
                desc = item.getUri();

                if (desc == null || desc.length() <= 0) {
                    desc = "";
                } else {
                    desc = item.getUri();
                }
            }
        }

        // A null item is wrapped too, so the result is never an empty string.
        return getString(R.string.listening_to, desc);
    }

    /**
     * Without a refresh item the request is remembered in progressPending, and onCreateOptionsMenu
     * applies it once the menu is built.
     */
    private void showProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Puts the bar and the elapsed time back to zero, looking the bar up if it is not cached.
     */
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
     * Clears the pending flag even when there is no menu item, so a later onCreateOptionsMenu does
     * not bring the spinner back.
     */
    final void hideProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    final void updateSeekBar() {
        // The bar is looked up again on every call, because onStop nulls the cached reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is enabled only when the service is on this activity's playlist; otherwise
            // it is disabled and left untouched.
            if (playerService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (playerService.hasCurrentTrack()) {
                    int duration = playerService.getDuration();
                    // The maximum is the duration in the same units as getCurrentPosition, so the
                    // progress value maps directly onto it.
                    seekBar.setMax(duration);

                    if (trackTitleText == null) {
                        setTrackTitle(playerService.getNowPlayingText());
                    }

                    int currentPosition = playerService.getCurrentPosition();
                    // A position of -1 shows as 0:00 with the bar at zero.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormat.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    duration = playerService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormat.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    if (playerService.isPlaying()) {
                        // One update is scheduled a second later, only while the service is
                        // playing.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new change handler is installed on every refresh.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));

                updatePlayPauseButtons(playerService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Starts the PlaylistManager service and instructs it to save the playlist.
     */
    final void savePlaylist() {
        // Sends the SAVE action for the fixed playlist file; the playlist travels through the
        // manager's static setter, which must run before startService.
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83646.PlaylistManager.action.SAVE", null, this, Audio83646_PlaylistManager.class);
        if (intent != null) {
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83646_playlist.json");
            Audio83646_PlaylistManager.setCurrentPlaylist(playlist);
            startService(intent);
        }
    }

    /**
     * Starts the ticker; unlike stopProgressTicker it does not depend on the elapsed time view.
     */
    void startProgressTicker() {
        if (progressIndicator != null) {
            progressIndicator.start();
        }
    }

    /**
     * Both icons follow the modes read from preferences rather than from the playlist or service.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The lifecycle helper checks the activity before the default back handling runs.
        LifecycleHelper.checkActivity(this);

        super.onBackPressed();
    }

    /**
     * Called when a view is clicked.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play hands this playlist to the service and plays its current index, or index 0 when
            // there is no playlist.
            if (id == R.id.play) {
                if (playerService != null) {
                    playerService.setPlaylist(playlist);
                    playerService.preparePlaylist();
                    Intent intent = new Intent(playerService.getPlayAction(), null, Audio83646.this, playerService.getClass());
                    if (intent != null) {
                        int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
                        intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
                        intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                        startService(intent);
                    }
                }

            } else if (id == R.id.pause) {
                if (playerService != null) {
                    // Pause and stop only send the service action; the buttons themselves change
                    // when the service reports its new state.
                    Intent intent = new Intent(playerService.getPauseAction(), null, Audio83646.this, playerService.getClass());
                    if (intent != null) {
                        startService(intent);
                    }
                }

            } else if (id == R.id.stop) {
                if (playerService != null) {
                    Intent intent = new Intent(playerService.getStopAction(), null, Audio83646.this, playerService.getClass());
                    if (intent != null) {
                        startService(intent);
                    }
                }

            } else if (id == R.id.prev) {
                // When the service is on this playlist, previous and next go to the service;
                // otherwise only the local cursor moves and the list is redrawn, and with no
                // playlist a toast reports it.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(playerService.getPreviousAction(), null, Audio83646.this, playerService.getClass());
                    if (intent != null) {
                        startService(intent);
                    }
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio83646.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(playerService.getNextAction(), null, Audio83646.this, playerService.getClass());
                    if (intent != null) {
                        startService(intent);
                    }
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio83646.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

            } else if (id == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between SEQUENTIAL and SHUFFLE and confirms the new
                // state with a toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    String shuffleOn = getString(R.string.audio_shuffle_is_on);
                    setPlaylistMode(PlaylistMode.SHUFFLE, shuffleOn);
                } else {
                    String shuffleOff = getString(R.string.audio_shuffle_is_off);
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, shuffleOff);
                }

            } else if (id == R.id.indicator_repeat_box) {
                // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast
                // for each step.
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;

        // The item id holds the row position given in onCreateContextMenu, so adding listOffset
        // turns it into a playlist index; -1 goes straight to the default handling.
        int listIndex = item.getItemId();
        if (listIndex != -1) {
            int index = listOffset + listIndex;

            switch (item.getGroupId()) {
                case SET_RINGTONE:
                    // Each setting action re-checks its feature flag even though disabled entries
                    // are not added to the menu.
                    if (ringtoneEnabled) {
                        setRingtone(index, RINGTONE_TYPE);
                    }
                    break;

                case SET_NOTIFICATION:
                    if (notificationEnabled) {
                        setRingtone(index, NOTIFICATION_TYPE);
                    }
                    break;

                case SET_ALARM:
                    if (alarmEnabled) {
                        setRingtone(index, ALARM_TYPE);
                    }
                    break;

                case SHARE_TRACK:
                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (playlist != null) {
                            // The share text comes from the selected track rather than from the
                            // one now playing.
                            AudioItem selectedItem = playlist.getItem(index);
                            if (selectedItem != null) {
                                String shareText = describeTrack(selectedItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActivityHelper.getAppTitle(Audio83646.this, themeStyle));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(Audio83646.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Audio83646.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                case CONTEXT_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            selectedItem.getType().isLiveStream();
                            // The info request is recorded before showDialog, because
                            // onPrepareDialog for ID_PROGRESS reads pendingItem to decide which
                            // fetch to start.
                            pendingItem = selectedItem;
                            showDialog(ID_PROGRESS);
                        }
                    }
                    break;

                case CONTEXT_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        // Only cacheable items that are not live streams are downloaded; with a
                        // bound cache the request goes straight to it, otherwise through a
                        // DOWNLOAD intent with AUTOPLAY set to true.
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.queueDownload(selectedItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case CONTEXT_DOWNLOAD_ONLY:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        // Same checks as download-and-play, but the autoplay flag is false on both
                        // paths.
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.queueDownload(selectedItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case CONTEXT_CANCEL_DOWNLOAD:
                    // Cancelling needs the bound cache, since there is no intent fallback here.
                    if (playlist != null && cacheService != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            cacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;

                case CONTEXT_PLAY:
                    playTrack(index);
                    break;

                // Resume and play both go through playTrack with the selected index.
                case CONTEXT_RESUME:
                    playTrack(index);
                    break;

                case CONTEXT_PAUSE:
                    if (playerService != null && playlist != null) {
                        // Pause and stop act only when the selected row is the current track of
                        // the playlist the service is playing.
                        if (playlist.isSamePlaylist(playerService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            playerService.preparePlaylist();
                            playerService.setAutoResume(false);
                            Intent intent = new Intent(playerService.getPauseAction(), null, Audio83646.this, playerService.getClass());
                            if (intent != null) {
                                startService(intent);
                            }
                        }
                    }
                    break;

                case CONTEXT_STOP:
                    if (playerService != null && playlist != null) {
                        if (playlist.isSamePlaylist(playerService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            playerService.preparePlaylist();
                            playerService.setAutoResume(false);
                            Intent intent = new Intent(playerService.getStopAction(), null, Audio83646.this, playerService.getClass());
                            if (intent != null) {
                                startService(intent);
                            }
                        }
                    }
                    break;

                case CONTEXT_RESET_DOWNLOAD:
                    if (playerService != null && playlist != null) {
                        boolean isCurrentTrack = (playlist.isSamePlaylist(playerService.getPlaylist()) && playlist.isCurrentIndex(index));
                        boolean refreshList = false;
                        // For the current track the service first seeks back to 0; either way the
                        // cached size is set to 0 and the list is redrawn so the row's download
                        // state is updated.
                        if (isCurrentTrack) {
                            playerService.preparePlaylist();
                            playerService.setAutoResume(false);
                            playerService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setSize(playlist.getItemUri(index), 0);
                            }
                            refreshList = true;
                        } else {
                            // For any other track nothing happens without a bound cache service.
                            if (cacheService != null) {
                                cacheService.setSize(playlist.getItemUri(index), 0);
                                refreshList = true;
                            }
                        }

                        if (refreshList) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case CONTEXT_REMOVE_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            // Removal uses the bound cache when available and otherwise a DELETE
                            // intent to AudioCacheService.
                            if (cacheService != null) {
                                cacheService.deleteAudio(selectedItem.getUri());
                            } else {
                                Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    // Unknown groups return the default handling directly, skipping result = true.
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Initialize the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The music controls stub is inflated before any button lookups, since the buttons live in
        // the inflated layout.
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With the id set to View.NO_ID, the inflated view keeps the ids from its own
            // layout, so lookups such as R.id.track_title still work.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();

            if (inflated == null)
                stub.setVisibility(View.GONE);
            else {
                TextView text = (TextView) inflated.findViewById(R.id.track_title);
                if (text != null) {
                    try {
                        int color = Color.parseColor("#bebebe");
                        text.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // The playback buttons and both mode boxes route their clicks to onClick.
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

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        // The theme index is read only once, while it is still -1.
        if (themeStyle == -1) {
            themeStyle = ActivityHelper.getThemeIndex(this);
        }

        ActionBar actionbar = (ActionBar) getSupportActionBar();
        if (actionbar != null) {
            ActivityHelper.applyActionBarStyle(actionbar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActivityHelper.setupActionBar(this, actionbar, themeStyle);
        }

        ListView listView = (ListView) getListView();
        // Registering for a context menu makes long presses call onCreateContextMenu.
        registerForContextMenu(listView);

        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(0x7f333333);
        }

        // Restore state before we start anything.
        boolean gettingInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The restored values must use the same keys that onSaveInstanceState writes.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                // A saved pending item means an info fetch was running when the activity was
                // destroyed.
                gettingInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The restored title is written straight to the view.
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingScrollRefresh = false;

        // When the manager is not already loading or expanding, the activity starts the playlist
        // itself; otherwise it waits for the manager's broadcast.
        if (!Audio83646_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio83646_track_types, R.array.Audio83646_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // While the info dialog is showing or a fetch is pending, the load is asked for
                // with a max age of 0 instead of 86,400,000 ms, which is one day.
                long cacheDuration = (showingTrackInfo || gettingInfo) ? 0L : 86400000L;
                loadPlaylist(cacheDuration);
            } else {
                String cueName = null;
                cueName = "Audio83646/playlist_513012_530702_83646";

                PlaylistExpander expander = new PlaylistExpander(this);
                // A playlist that is not expandable is built directly from the four resource
                // arrays and bound to the list at once, without the manager service.
                playlist = expander.setFolder(cueName).setTracks(this, R.array.Audio83646_track_files, R.array.Audio83646_track_titles, R.array.Audio83646_track_descriptions, R.array.Audio83646_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityClassName(Audio83646.this.getClass().getName()).build();

                restoreListPosition(listView);
            }
        } else {
            if (savedInstanceState == null) {
                // On a fresh start the expandable flag is computed here; after recreation the
                // restored values are kept.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio83646_track_types, R.array.Audio83646_track_files);
            }

            // Only an expansion, not a load, shows the spinner while the manager is busy.
            boolean expanding = Audio83646_PlaylistManager.isExpanding(this);
            if (expanding) {
                showProgressAction();
            }
        }
        // Volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.showBanner(this, contentLayout);
        LifecycleHelper.onActivityCreated(this);

        // The display rotation is stored for later use.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The row position is turned into a playlist index with listOffset, and nothing is added
        // when that index is out of range.
        int index = adapterInfo.position + listOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Every entry uses the row position as its item id, which onContextItemSelected
                // turns back into a playlist index.
                menu.add(CONTEXT_TRACK_INFO, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a phone radio; notification, alarm and share need only
            // their flags.
            if (ringtoneEnabled && hasCellRadio()) {
                menu.add(SET_RINGTONE, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(SET_NOTIFICATION, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(SET_ALARM, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(SHARE_TRACK, adapterInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case ID_ABOUT:
                dialog = AboutDialogs.createAboutDialog(this);
                break;

            case ID_STREAM_INFO:
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it each
                // time the dialog opens.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(Audio83646.this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickFlagListener(this)).setOnCancelListener(new DialogCancelFlagListener(this)).create();
                break;

            case ID_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog is handled by a listener bound to this activity.
                progressDialog.setOnCancelListener(new CancelLoadOnCancelListenerB(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // The share intent is built once, when the menu is created, so it reflects the
                // track at that moment.
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only when needRefreshAction is set; a spinner requested earlier
        // is shown now that the item is there.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onActivityDestroyed(this);

        super.onDestroy();

        if (pendingInfoTask != null) {
            pendingInfoTask.cancel(true);
            pendingInfoTask = null;
        }

        pendingItem = null;
        playerService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Called when a list item has been clicked.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A negative index is ignored rather than passed to playTrack.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            // Stop sends the service's stop action when bound, and the item counts as handled
            // either way.
            case R.id.stop:
                if (playerService != null) {
                    Intent intent = new Intent(playerService.getStopAction(), null, Audio83646.this, playerService.getClass());
                    if (intent != null) {
                        startService(intent);
                    }
                }
                result = true;
                break;

            case R.id.refresh:
                // The list position is saved before expanding, so restoreListPosition can return
                // to it afterwards.
                saveListPosition();
                expandPlaylist();
                result = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                result = true;
                break;

            // The shuffle items leave result false, so they still pass through ActivityHelper and
            // the superclass afterwards.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // The repeat items count as handled only when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService itemService = playerService;
                    // The list jumps to the service's current track only when the service plays
                    // this playlist and has a current track; otherwise a toast says there is none.
                    if (itemService != null && playlist.isSamePlaylist(itemService.getPlaylist()) && itemService.hasCurrentTrack()) {
                        getListView().setSelection(itemService.getPlaylist().getCurrentIndex() - listOffset);
                        result = true;
                        break;
                    }
                }
                Toast.makeText(Audio83646.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
        }

        if (!result) {
            // Items not handled above go first to ActivityHelper and then to the superclass.
            result = ActivityHelper.handleOptionsItem(this, item);
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onActivityPaused(this);

        super.onPause();
        // Saving the list position on every pause lets restoreListPosition return to it after the
        // activity comes back.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == ID_STREAM_INFO) {
            // The stream info dialog is filled only while showingTrackInfo is set and the view
            // exists; each of the five sections is shown with its text when the text is non-empty
            // and hidden otherwise.
            if (showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    // An empty title is replaced with the no-title string instead of hiding the
                    // title.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }

                View description = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView item = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (description != null) {
                        description.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (item != null) {
                        item.setText(trackInfoArtist);
                        item.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (item != null) {
                        item.setVisibility(View.GONE);
                    }
                }

                description = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                item = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (description != null) {
                        description.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (item != null) {
                        item.setText(trackInfoAlbum);
                        item.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (item != null) {
                        item.setVisibility(View.GONE);
                    }
                }

                description = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                item = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (description != null) {
                        description.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (item != null) {
                        item.setText(trackInfoYear);
                        item.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (item != null) {
                        item.setVisibility(View.GONE);
                    }
                }

                description = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                item = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (description != null) {
                        description.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (item != null) {
                        item.setText(trackInfoShoutcast);
                        item.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (item != null) {
                        item.setVisibility(View.GONE);
                    }
                }

                description = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                item = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (description != null) {
                        description.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (item != null) {
                        item.setText(trackInfoDescription);
                        item.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll view is handed to a runnable posted to it, so it runs
                            // after the view has been laid out.
                            scrollView.post(new ScrollToOffsetRunnableB(this, scrollView));
                        }
                    }
                } else {
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (item != null) {
                        item.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == ID_PROGRESS) {
            // Opening the progress dialog starts one of three fetches for pendingItem: stream
            // metadata for live streams, asset info for bundled assets, or stream info for other
            // URIs.
            if (pendingItem != null) {
                AudioItem item = pendingItem;
                if (item.getType().isLiveStream()) {
                    // When the URI equals lastBadHtml, no network fetch runs and empty metadata is
                    // posted at once.
                    if (isDifferentFromLastHtml(item.getUri())) {
                        pendingItem = item;
                        TrackLoadCallback3 callback = new TrackLoadCallback3(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(callback);
                        pendingInfoTask = task;
                        task.execute(new String[] { item.getUri() });
                    } else {
                        postTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    TrackInfoCallback14 callback = new TrackInfoCallback14(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        pendingInfoTask = task;
                        try {
                            String basePath = item.getUri();
                            // Asset paths are the playlist folder joined to the item URI; for
                            // example folder "F" and URI "a.mp3" open "F/a.mp3", while a null or
                            // empty folder opens "a.mp3" alone.
                            final String dirName = playlist != null ? playlist.getFolder() : "Audio83646/playlist_513012_530702_83646";

                            final String cleanBase;
                            if (dirName != null && !"".equals(dirName)) {
                                cleanBase = dirName + "/" + basePath;
                            } else {
                                cleanBase = basePath;
                            }

                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(cleanBase) });
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingInfoTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackReadyRunnable(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        pendingInfoTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                }
            } else {
                // With no pending item, an error toast is posted instead.
                if (uiHandler != null) {
                    uiHandler.post(new TrackInfoErrorToastRunnable2(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The shuffle and repeat submenus mark the modes read from preferences; an unexpected
        // repeat value marks off.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                PlaylistMode mode = getPlaylistMode();
                int id = (mode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;

                MenuItem subItem = shuffleMenu.findItem(id);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                RepeatMode mode = getRepeatMode();
                int id = 0;
                switch (mode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;

                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }

                MenuItem subItem = repeatMenu.findItem(id);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed on restart, depending on the status the manager
        // last recorded: EXPANDED runs the expansion again, SAVED loads with a one-day max age,
        // and any other status does nothing.
        if (playlistExpandable) {
            LifecycleHelper.detachAll();
            PlaylistStatus status = Audio83646_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held until onResume applies it.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The saved list state is applied once and then cleared.
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        LifecycleHelper.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // retainingConfig marks a configuration change in progress and is cleared again in
        // onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // The list state is kept in the field as well as written to the bundle.
        savedListState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", savedListState);

        // The pending item is written only while a fetch is pending, so onCreate finds null
        // otherwise.
        if (pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        }
        bundle.putString("LastBad7Html", lastBadHtml);

        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the info dialog shows; otherwise no value is
        // written and onCreate reads its default of 0.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);

        bundle.putBoolean("StartProgressWhenActionReady", progressPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // The theme and stream type are applied before the services are bound.
        super.onStart();
        LifecycleHelper.onActivityStarted(this);
        ActivityHelper.applyTheme(getSupportActionBar(), themeStyle);

        streamType = PodcastPreferences.getStreamType(this);

        // No services, need to launch/bind to them.
        if (!serviceBound && !bindRequested) {
            Intent serviceIntent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, Audio83646.this, AudioService.class);
            serviceIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
            bindRequested = true;
            bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null, so a repeated
        // onStart does not register it twice.
        if (serviceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            serviceReceiver = new Audio83646$AudioServiceReceiver(Audio83646.this);
            if (serviceReceiver != null) {
                registerReceiver(serviceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio83646$SetRingtoneReceiver(Audio83646.this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.Audio83646.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83646.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83646.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83646.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83646.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio83646$PlaylistManagerReceiver(Audio83646.this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // The cache service is bound whenever cacheAvailable is false.
        if (!cacheAvailable) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Audio83646$AudioCacheServiceReceiver();
            // This receiver gets its owner through a field instead of a constructor argument.
            audioCacheServiceReceiver.owner = this;
            registerReceiver(audioCacheServiceReceiver, filter);
        }

        // The seek bar is refreshed at the end, after the bindings have been requested.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            boolean saving = Audio83646_PlaylistManager.isSavingOrExpanding(this);
            if (!saving) {
                savePlaylist();
            }
        }

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        // The player is unbound only when bound, and both binding flags are cleared so the next
        // onStart binds again.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // Each receiver is unregistered and nulled, matching the null checks in onStart.
        if (serviceReceiver != null) {
            unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (cacheAvailable) {
            unbindService(cacheConnection);
            cacheAvailable = false;
        }
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // Cached view references are dropped so they are looked up again after the next start.
        trackTitleText = null;
        seekBar = null;

        // The spinner is hidden and its pending request cleared before the helper is told the
        // activity stopped.
        hideProgressAction();
        LifecycleHelper.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
