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
 * Serves as the click listener for play, pause, previous, next and the shuffle and repeat
 * indicator boxes; onCreate wires each of these views to this instance, and onClick dispatches on
 * the view id.
 */
public class Audio83622 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Vertical scroll offset of the track-info dialog's ScrollView; onSaveInstanceState captures
     * it only while the dialog is showing, onCreate restores it (default 0), and
     * updateTrackInfoView resets it to 0.
     */
    int trackInfoScrollY;
    /**
     * Text shown in the track-info result dialog; setTrackInfo fills these fields, onPrepareDialog
     * hides any section whose value is null or empty, and all six are written to and read back
     * from the instance-state bundle.
     */
    String trackTitle, trackAlbum, trackArtist, trackYear, trackShoutcast, trackDescription;
    /**
     * The track whose info is being fetched; it is set before the progress dialog is shown,
     * cleared when a result is posted or the activity is destroyed, and saved under
     * "GettingTrackInfo" so a recreated activity can resume the fetch.
     */
    AudioItem pendingItem;
    /**
     * Starts at -1 as a "not yet set" marker; onCreate fills it once from
     * ActivityHelper.getThemeIndex, and the value is then passed to getAppTitle, setupActionBar
     * and applyTheme.
     */
    int contextMenuOffset = -1;
    /**
     * Declared volatile so that a write made on one thread is visible to reads on another;
     * differsFromLastHtml compares live-stream URIs against it, and it survives recreation under
     * LAST_BAD_HTML.
     */
    volatile String lastBadHtml;
    /**
     * When true, onCreateOptionsMenu keeps the refresh action; it is set for expandable playlists
     * and saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True when the resource track lists need expanding by the playlist manager; it decides
     * whether onRestart reloads or re-expands the playlist and whether onStop saves it.
     */
    private boolean playlistExpandable;
    private StreamType deliveryMode = StreamType.STREAM;
    private static boolean sFirstStart = true;
    PlaylistLoader metadataTask;
    private MenuItem refreshMenuItem;

    AudioCacheService audioCacheService;

    /**
     * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * honours it once the item is created.
     */
    private boolean startProgressWhenReady;
    /**
     * Together these flags keep onStart from issuing a second bindService call for the player
     * while a bind is pending or already connected; onStop clears both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;
    /**
     * Tracks the separate binding to AudioCacheService so that onStart and onStop bind and unbind
     * it once per start/stop cycle.
     */
    boolean serviceBound;
    /**
     * Restored from the bundle; when true at creation, the playlist load is requested with a
     * maximum age of 0 rather than one day.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    private boolean stopping;
    /**
     * The ListView's own saved scroll state, captured in onSaveInstanceState and applied once in
     * onResume, after which it is nulled so later resumes don't jump back.
     */
    private Parcelable savedListState;
    AudioService audioService;
    /**
     * One-shot request used by refreshList: when set and the service is stopped, or paused on a
     * different playlist, playback of track 0 begins and the flag is cleared.
     */
    boolean needsListRefresh;
    /**
     * These flags gate both which context-menu entries onCreateContextMenu adds and whether
     * onContextItemSelected acts on a chosen entry.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = true;
    /**
     * Last text passed to setTrackTitle, saved as "StatusText" so the title bar text can be
     * restored after recreation.
     */
    String statusText;

    /**
     * Added to every ListView position to get a playlist index, and subtracted when going from a
     * playlist index back to a list row.
     */
    private int listOffset;
    Playlist localPlaylist;
    SeekBar seekBar;
    private Audio83622$AudioServiceReceiver audioServiceReceiver;
    private Audio83622$SetRingtoneReceiver ringtoneReceiver;
    private Audio83622$PlaylistManagerReceiver playlistReceiver;
    boolean seekBarTracking = false;

    /**
     * Cancelled with interruption in onStop and then dropped.
     */
    private AudioCacheRefreshTask trackInfoTask;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView albumArtView;

    /**
     * Shared by every instance of this activity; onCreate asks it whether the action bar should
     * show home-as-up for the "classic" style.
     */
    private static HomeAsUpPolicy sHelper = new HomeAsUpPolicy();

    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Named preferences file holding the playlist and repeat modes; list scroll position and
     * player state live in the separate per-activity file returned by getPreferences.
     */
    private static final String PREFS_NAME = "com.draralio.king.james.bible.free.AudioActivity";
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String CURRENT_TRACK_KEY = "currentTrack";
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    private Toast toast = null;

    private final Handler uiHandler = new Handler();
    /**
     * Keys in the per-activity preferences that savePosition writes and refreshList reads to
     * restore the list's scroll position.
     */
    private static final String LIST_INDEX = "listIndex";
    private static final String LIST_TOP = "listTop";
    /**
     * Display rotation captured at the end of onCreate; -1 means no Display was obtained.
     */
    private int displayRotation = -1;
    private static final String LAST_BAD_HTML = "LastBad7Html";
    TrackInfoTask infoTask;

    /**
     * Connection callbacks for the player and cache services; they receive this activity so that
     * they can set the service fields and flags when the binding completes.
     */
    private ServiceConnection playerConnection = new AudioServiceConnection6(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection16(this);
    private Audio83622$AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * The ticker repeatedly runs a runnable that toggles visibility, started and stopped by
     * startTimeBlink and stopTimeBlink; seekBarUpdater is the runnable that updateSeekBar posts
     * one second ahead while audio is playing.
     */
    ProgressTicker timeBlinker = new ProgressTicker(new BlinkVisibilityRunnable2(this));
    Runnable seekBarUpdater = new ProgressUpdateRunnable8(this);


    private String describeTrack(AudioItem item)
    {
        // Stays empty when there is no item or neither a title nor a URI, so the result is then
        // the listening_to format with an empty argument.
        String artistAlbum = "";

        if (item != null)
        {
            String title = item.getTitle();

            if (null!= title && title.length() > 0)
            {
                artistAlbum = item.getTitle();

                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean haveArtist = (null != artist) && (artist.length() > 0);
                boolean haveAlbum = (null != album) && (album.length() > 0);
                boolean haveYear = (null != year) && (year.length() > 0);

                // Builds a parenthesised suffix from the present parts in artist, album, year
                // order. For example, title "Song", artist "Band", an empty album and year "1990"
                // give "Song (Band, 1990)"; an item with only a title gets no parentheses.
                if (haveArtist || haveAlbum || haveYear)
                {
                    artistAlbum += " (";

                    if (haveArtist)
                    {
                        artistAlbum += artist;

                        if (haveAlbum)
                        {
                            artistAlbum += ", " + album;
                        }

                        if (haveYear)
                        {
                            artistAlbum += ", " + year;
                        }
                    }
                    else if (haveAlbum)
                    {
                        artistAlbum += album;

                        if (haveYear)
                        {
                            artistAlbum += ", " + year;
                        }
                    }
                    else if (haveYear)
                    {
                        artistAlbum += year;
                    }

                    artistAlbum += ")";
                }

                // The URI is appended only when the item reports a public one, separated by a
                // space, e.g. "Song (Band, 1990) " followed by the URI.
                if (item.hasPublicUri())
                {
                    if (artistAlbum.length() > 0)
                    {
                        artistAlbum += " ";
                    }

                    artistAlbum += item.getUri();
                }
            }
            else
            {
                // With no title the bare URI is used, and in that case nothing else is appended,
                // not even a public URI.
                title = item.getUri();

                if (null != title && title.length() > 0)
                {
                    artistAlbum = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, artistAlbum);
    }

    /**
     * Checks run in order: storage is mounted, a playlist exists, the position is valid, the item
     * exists, it is not a live stream, and, for ringtones only, the device has telephony. Each
     * failure shows its own toast, and the first failure stops the remaining checks. On success
     * the actual work is handed to SetRingtoneService, whose outcome is reported by the
     * RINGTONE_SET or ERROR broadcasts registered in onStart.
     */
    private void setAsSound(int position, int type)
    {
        // Make sure external storage is available.
        final String state = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state))
        {
            // getSoundTypeName throws IllegalArgumentException for any type other than ringtone,
            // notification or alarm, so callers must pass one of those three RingtoneManager
            // constants.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (null != localPlaylist)
        {
            AudioItem item = null;

            if (localPlaylist.isValidIndex(position))
            {
                item = localPlaylist.getItem(position);
            }

            if (item != null)
            {
                if (item.getType().isLiveStream())
                {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                }
                else if (!isTelephonyAvailable() && (type == RingtoneManager.TYPE_RINGTONE))
                {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
                else
                {
                    // The service receives the item itself, the playlist folder needed to locate
                    // the file, and the RingtoneManager type.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER", localPlaylist.getFolder());
                    intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing a maximum age in
     * milliseconds; callers pass 0 or 86,400,000 (24 hours). The manager answers asynchronously
     * with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcasts.
     */
    private void loadPlaylist(long maxAgeMillisecs)
    {
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83622.PlaylistManager.action.LOAD", null, this, Audio83622_PlaylistManager.class);
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83622_playlist.json");
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Requires a list view but tolerates a null localPlaylist, which the adapter simply receives.
     * The adapter is created on the first call and reused afterwards, so the list keeps its
     * adapter identity across reloads.
     */
    void refreshList(ListView listView)
    {
        if (null != listView)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, localPlaylist, R.layout.audio_list_row_audio83622));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

                if (null != adapter)
                {
                    adapter.setPlaylist(localPlaylist);
                }
            }

            // Restores the scroll position written by savePosition; with nothing stored, both keys
            // default to 0 and the list shows from the top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (null != prefs)
            {
                int index = prefs.getInt(LIST_INDEX, 0);
                int top = prefs.getInt(LIST_TOP, 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Auto-start needs both the playlist and the service, so a call made before the
            // service connects leaves the flag set for a later call.
            if (needsListRefresh && null != localPlaylist && null != audioService)
            {
                boolean playingThisPlaylist = localPlaylist.isSamePlaylist(audioService.getPlaylist());

                // A service paused on this same playlist is left alone, so its resume point is
                // kept.
                if(audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist))
                {
                    playTrackAt(0);
                }

                needsListRefresh = false;
            }
        }
    }

    /**
     * Fills the fields read by onPrepareDialog. StreamMetadata.empty() is compared by identity, so
     * only that shared instance counts as no metadata. A non-zero status selects the "online"
     * text. For example, a song title of "Live Song" gives the item title, two line separators,
     * and then "Live Song". Artist, album and year are always blanked here, so the dialog hides
     * those sections.
     */
    final void setTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        if (null != metadata && metadata != StreamMetadata.empty())
        {
            String lineSeparator = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0)
            {
                trackTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else
            {
                trackTitle = item.getTitle();
            }

            trackShoutcast = new StringBuilder()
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
        else
        {
            trackTitle = item.getTitle();
            trackShoutcast = "";
        }

        trackArtist = "";
        trackAlbum = "";
        trackYear = "";
        trackDescription = item.getDescription();
    }

	/**
	 * Called once a fetch finishes; it clears the in-flight task and pending item, then posts the
	 * display work to uiHandler. uiHandler belongs to the thread that constructed the activity, so
	 * the views are touched on the UI thread even when this is called from elsewhere.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        infoTask = null;
        pendingItem = null;

        if (null != uiHandler)
        {
            uiHandler.post(new PlayTrackRunnable3(this, item, metadata));
        }
    }

    /**
     * Any mode other than SHUFFLE shows the "off" icon; the icon is skipped when the layout lacks
     * the indicator view.
     */
    private void updateShuffleIndicator(PlaylistMode mode)
    {
        ImageView shuffleIcon = (ImageView)findViewById(R.id.indicator_shuffle);

        if (null != shuffleIcon)
        {
            switch (mode)
            {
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
     * Applies the mode to both playlists, updates the indicator, and persists the mode name with a
     * synchronous commit. The service's playlist is reshuffled only when the local playlist is
     * absent or holds different tracks; when they hold the same tracks, only the local shuffle
     * runs here. A null or empty message means no toast, which is how the options-menu path stays
     * silent.
     */
    private void setPlaylistMode(PlaylistMode mode, String onScreenMessage)
    {
        if (null != localPlaylist)
        {
            localPlaylist.setPlaylistMode(mode);

            if (PlaylistMode.SHUFFLE == mode)
            {
                localPlaylist.shuffle();
            }
        }

        Playlist currentPlaylist = audioService != null ? audioService.getPlaylist() : null;

        if (null != currentPlaylist)
        {
            currentPlaylist.setPlaylistMode(mode);

            if (PlaylistMode.SHUFFLE == mode && (null == localPlaylist || !currentPlaylist.hasSameTracks(localPlaylist)))
            {
                currentPlaylist.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (null != prefs)
        {
            SharedPreferences.Editor ed = prefs.edit();

            if (null != ed)
            {
                ed.putString(PLAYLIST_MODE_KEY, mode.name());
                ed.commit();
            }
        }

        if (null != onScreenMessage && onScreenMessage.length() > 0)
        {
            showToast(onScreenMessage);
        }
    }

    private void updateRepeatIndicator(RepeatMode mode)
    {
        ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);

        if (null != repeatIcon)
        {
            switch (mode)
            {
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
     * Unlike the playlist mode, the repeat mode is set on the service itself rather than on the
     * service's playlist, and on the local playlist; then the indicator is updated and the mode
     * name is committed to PREFS_NAME.
     */
    private void setRepeatMode(RepeatMode mode, String onScreenMessage)
    {
        if (null != audioService)
        {
            audioService.setRepeatMode(mode);
        }

        if (null != localPlaylist)
        {
            localPlaylist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (null != prefs)
        {
            SharedPreferences.Editor ed = prefs.edit();

            if (null != ed)
            {
                ed.putString(REPEAT_MODE_KEY, mode.name());
                ed.commit();
            }
        }

        if (null != onScreenMessage && onScreenMessage.length() > 0)
        {
            showToast(onScreenMessage);
        }
    }

    /**
     * The pause button shows only when audio is playing and the service holds this screen's
     * playlist; otherwise the play button shows, so playing another playlist still leaves play
     * visible here. The buttons are looked up lazily and cached.
     */
    void updatePlayPauseButtons(boolean isPlaying)
    {
        boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null)
        {
            if (isPlayingPlaylist)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            if (isPlayingPlaylist)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns false when the cache service is not bound or the URI is null or empty; otherwise it
     * checks whether the file exists at the path the cache service maps the URI to.
     */
    final boolean isCached(String uri)
    {
        return null != audioCacheService && null != uri && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * A null input always yields false. The result decides in onPrepareDialog whether a live
     * stream's metadata is fetched or an empty result is posted straight away.
     */
    boolean differsFromLastHtml(String newString)
    {
        return (null != newString && !newString.equals(lastBadHtml));
    }

    /**
     * Requires the list adapter to be set, because the item is read from it by position. Setting
     * the current index first means the playlist handed to the service already points at the
     * chosen track.
     */
    void playTrackAt(int position)
    {
        if (null != localPlaylist)
        {
            localPlaylist.setCurrentIndex(position);
        }

        AudioItem itemToPlay = (AudioItem)getListAdapter().getItem(position);

        if (null != itemToPlay && null != audioService)
        {
            audioService.setPlaylist(localPlaylist);
            audioService.preparePlaylist();
            audioService.setAutoResume(false);

            // The play command travels as an intent with the track index, so it is delivered even
            // if the service is not yet bound; binding is then started so that the activity can
            // follow progress.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached view makes the next updateSeekBar call re-find the title view
            // and set it to the service's now-playing text.
            trackTitleView = null;

            if (!serviceConnected)
            {
                serviceBinding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateSeekBar();
            }
        }
    }

    // Hands the loaded playlist to the service, keeping the service's current track selected.
    final void syncServicePlaylist(Playlist playlist)
    {
        // Nothing happens without a service and a non-null playlist. If the service has no
        // playlist yet, the new one is handed over directly with no index or state copied.
        if (null != audioService && null != playlist)
        {
            Playlist currentPlaylist = audioService.getPlaylist();

            if (null != currentPlaylist)
            {
                Playlist.sync();

                // When the service's playlist is not identical to localPlaylist, the service's
                // track position has to be carried into the new playlist. If the service's
                // playlist is not the same playlist at all, the method returns and the service
                // keeps what it is playing.
                if (!currentPlaylist.isIdenticalTo(localPlaylist))
                {
                    if (!currentPlaylist.isSamePlaylist(playlist))
                    {
                        return;
                    }

                    int index = currentPlaylist.getCurrentIndex();

                    // The service's index is trusted only if that slot still holds the service's
                    // current item. Otherwise the item is searched for in the new playlist, first
                    // by equality and then by URI. For example, if the playing track sat at index
                    // 4 and the reload moved it to 7, index becomes 7; if it is not found, the
                    // index is -1 and is ignored.
                    if (index == -1 || !AudioItem.isSame(currentPlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (null != currentItem)
                        {
                            index = playlist.indexOf(currentItem);

                            if (index == -1)
                            {
                                index = playlist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }

                    if (playlist.isValidIndex(index))
                    {
                        playlist.setCurrentIndex(index);
                    }
                }

                // Copies play/pause/stop state so the playlist reflects what the service is doing
                // before the hand-over.
                playlist.setPlayerState(audioService.getPlayerState());
            }

            audioService.setPlaylist(playlist);
            audioService.preparePlaylist();
        }
    }

    /**
     * Reuses one Toast instance, so rapid mode changes replace the message on screen instead of
     * queueing several toasts.
     */
    private void showToast(String toastMessage)
    {
        if (null != toastMessage && toastMessage.length() > 0)
        {
            if (null == toast)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (null != toast)
            {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name and throws for any other value, as the last
     * statement shows.
     */
    private String getSoundTypeName(int type)
    {
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }

        throw new IllegalArgumentException("Invalid type: " + type);
    }

    /**
     * The view is looked up lazily; if the layout lacks it, the text is silently dropped.
     */
    private void setTotalTime(String totalTime)
    {
        if (null == totalTimeView)
        {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }

        if (null != totalTimeView)
        {
            totalTimeView.setText(totalTime);
        }
    }

    final void setCurrentTime(String currentTime)
    {
        if (null == currentTimeView)
        {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (null != currentTimeView)
        {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * Builds a playlist shell carrying the folder, the current modes and this activity's class
     * name, and publishes it as the manager's current playlist before sending EXPAND. The manager
     * is given the resource array ids for files, titles, descriptions and types, plus the JSON
     * file name, and is told to save after expanding. The spinner runs until a manager broadcast
     * arrives; if the builder yields null, a toast is shown and the existing list is redrawn
     * instead.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83622.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio83622_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist playlist = expander.setFolder("Audio83622/playlist_513012_530702_83622").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();

        if (null != playlist)
        {
            Audio83622_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", R.array.Audio83622_track_files);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio83622_track_titles);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio83622_track_descriptions);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio83622_track_types);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83622_playlist.json");
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Besides updating the view, the text is kept in statusText so onSaveInstanceState can restore
     * it after rotation.
     */
    final void setTrackTitle(String newTitle)
    {
        statusText = newTitle;

        if (null == trackTitleView)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (null != trackTitleView)
        {
            trackTitleView.setText(newTitle);
        }
    }

    /**
     * The stored preference name normally decides the result, defaulting to OFF when nothing is
     * stored. A stored name that is not a constant makes valueOf throw IllegalArgumentException.
     * The playlist, then the service, then OFF are consulted only when valueOf yields null.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (null != prefs)
        {
            repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
        }

        if (null == repeatMode)
        {
            if (null != localPlaylist)
            {
                repeatMode = localPlaylist.getRepeatMode();
            }
            else
            {
                if (null != audioService)
                {
                    repeatMode = audioService.getRepeatMode();
                }
                else
                {
                    repeatMode = RepeatMode.OFF;
                }
            }
        }

        return  repeatMode;
    }

    /**
     * Same order of sources as getRepeatMode: stored preference first, defaulting to SEQUENTIAL,
     * and the local playlist or service only when valueOf yields null.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (null != prefs)
        {
            mode = PlaylistMode.valueOf(prefs.getString(PLAYLIST_MODE_KEY, PlaylistMode.SEQUENTIAL.name()));
        }

        if (null == mode)
        {
            if (null != localPlaylist)
            {
                mode = localPlaylist.getPlaylistMode();
            }
            else
            {
                if (null != audioService)
                {
                    mode = audioService.getPlaylistMode();
                }
                else
                {
                    mode = PlaylistMode.SEQUENTIAL;
                }
            }
        }

        return mode;
    }

    /**
     * Stores the first visible row and its pixel top, e.g. row 12 scrolled 30 px up is saved as 12
     * and -30 and later restored by setSelectionFromTop(12, -30). An empty list has no child 0, so
     * top falls back to 0. Player state and current index are stored only when a playlist exists.
     */
    private void savePosition()
    {
        int index = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = topView == null ? 0 : topView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (null != prefs)
        {
            SharedPreferences.Editor ed = prefs.edit();

            if (null != ed)
            {
                ed.putInt(LIST_INDEX, index);
                ed.putInt(LIST_TOP, top);

                if (null != localPlaylist)
                {
                    ed.putString(PLAYER_STATE_KEY, localPlaylist.getPlayerState().name());
                    ed.putInt(CURRENT_TRACK_KEY, localPlaylist.getCurrentIndex());
                }

                ed.commit();
            }
        }
    }

    /**
     * True only when both the service and the local playlist exist and the service's playlist
     * counts as the same playlist.
     */
    final boolean isPlayingPlaylist()
    {
        return null != audioService && null != localPlaylist && localPlaylist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Forces the time view visible after stopping, so the blink can't leave it hidden; nothing
     * happens if the view has never been looked up.
     */
    final void stopTimeBlink()
    {
        if (null != timeBlinker && null != currentTimeView)
        {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager is treated as telephony available; only an explicit
     * PHONE_TYPE_NONE disables the ringtone option.
     */
    private boolean isTelephonyAvailable()
    {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return null == tm || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text in this order: the service's now-playing text (ignored when it equals
     * the no_track string), plus the track's public URI; otherwise the local playlist's current
     * track via describeTrack; and finally the app title. The result is a plain-text ACTION_SEND
     * intent.
     */
    private Intent buildShareIntent()
    {
        String fullTitle = "";

        if (null != audioService && audioService.hasCurrentTrack())
        {
            String baseTitle = audioService.getNowPlayingText();

            if (null != baseTitle && baseTitle.length() > 0 && !baseTitle.equals(getString(R.string.no_track)))
            {
                fullTitle = getString(R.string.listening_to, baseTitle);
            }

            AudioItem item = audioService.getCurrentItem();

            if (item != null && item.hasPublicUri())
            {
                if (fullTitle.length() > 0)
                {
                    fullTitle += " ";
                }

                fullTitle += item.getUri();
            }
        }
        else if (null != localPlaylist && localPlaylist.getCurrentIndex() != -1)
        {
            fullTitle = describeTrack(localPlaylist.getCurrentItem());
        }

        if (0 == fullTitle.length())
        {
            fullTitle = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, contextMenuOffset));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, fullTitle);
        return shareIntent;
    }

    /**
     * If the options menu has not been created yet, the request is remembered in
     * startProgressWhenReady, and onCreateOptionsMenu shows the spinner once the item exists.
     */
    private void showRefreshProgress()
    {
        if (null != refreshMenuItem)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else
        {
            startProgressWhenReady = true;
        }
    }

    final void resetSeekBar()
    {
        if (null == seekBar)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }

        if (null != seekBar)
        {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

    /**
     * Clears the deferred flag too, so a menu created later won't show a spinner for an expansion
     * that has already ended.
     */
    final void hideRefreshProgress()
    {
        if (null != refreshMenuItem)
        {
            refreshMenuItem.setActionView(null);
        }

        startProgressWhenReady = false;
    }

    /**
     * The seek bar is re-found on every call and left disabled unless the service is playing this
     * screen's playlist. A position or duration of -1 shows "0:00". The updater is re-posted one
     * second ahead only while playing, and the change listener is reinstalled on each call.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (null != seekBar)
        {
            if (null == audioService || !isPlayingPlaylist())
            {
                seekBar.setEnabled(false);
                return;
            }

            seekBar.setEnabled(true);

            if (audioService.hasCurrentTrack())
            {
                // The maximum is set from the service duration before the progress, so the
                // progress value falls inside the bar's range.
                seekBar.setMax(audioService.getDuration());

                if (null == trackTitleView)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int progress = audioService.getCurrentPosition();

                if (progress != -1)
                {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormat.format(progress));
                }
                else
                {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }

                int duration = audioService.getDuration();

                if (duration != -1)
                {
                    setTotalTime(TimeFormat.format(duration));
                }
                else
                {
                    setTotalTime("0:00");
                }

                if (audioService.isPlaying())
                {
                    seekBar.postDelayed(seekBarUpdater, 1000);
                }
            }
            else
            {
                seekBar.setProgress(0);
            }

            seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener3(this));
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The manager reads the playlist from its static current-playlist slot, so that slot is set
     * before the SAVE intent is sent.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83622.PlaylistManager.action.SAVE", null, this, Audio83622_PlaylistManager.class);
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", "Audio83622_playlist.json");
        Audio83622_PlaylistManager.setCurrentPlaylist(localPlaylist);
        startService(intent);
    }

    final void startTimeBlink()
    {
        if (null != timeBlinker)
        {
            timeBlinker.start();
        }
    }

    /**
     * Reads both modes from preferences, so the icons match what was last persisted.
     */
    final void updateModeIndicators()
    {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    // Small steps that the receivers, connections and info helpers call.
    static String formatTime(int time)
    {
        return TimeFormat.format(time);
    }

    static boolean refreshNowPlaying()
    {
        return true;
    }

    static boolean updateCacheStatus()
    {
        return false;
    }

    /**
     * Resets the saved scroll offset so the next track-info dialog starts at the top.
     */
    static void updateTrackInfoView(Audio83622 activity)
    {
        activity.trackInfoScrollY = 0;
    }

    static void clearTrackInfo(Audio83622 activity)
    {
        activity.pendingItem = null;
    }

    static void resetInfoState(Audio83622 activity)
    {
        activity.infoTask = null;
    }

    /**
     * Starts the first track of the local playlist, with the same preconditions as playTrackAt.
     */
    static void syncPlaylistState(Audio83622 activity)
    {
        activity.playTrackAt(0);
    }

    /**
     * Clears the one-shot auto-start request used by refreshList.
     */
    static void syncCacheState(Audio83622 activity)
    {
        activity.needsListRefresh = false;
    }

    static void onCacheDisconnected(Audio83622 activity)
    {
        activity.metadataTask = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The helper is called before super.onBackPressed, while the activity is still in the
        // foreground.
        LifecycleHelper.checkActivity(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View source)
    {
        if (null != source)
        {
            switch (source.getId())
            {
                case R.id.play:
                {
                    // Play re-sends the local playlist to the service before the command, so
                    // pressing play after browsing another playlist switches playback to this one,
                    // starting at the local current index, or 0 if there is no playlist.
                    if (null != audioService)
                    {
                        audioService.setPlaylist(localPlaylist);
                        audioService.preparePlaylist();
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", null != localPlaylist ? localPlaylist.getCurrentIndex() : 0);
                        intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                        startService(intent);
                    }
                }
                break;

                case R.id.pause:
                {
                    if (null != audioService)
                    {
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;

                case R.id.stop:
                {
                    if (null != audioService)
                    {
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;

                case R.id.prev:
                {
                    // When the service is playing this playlist, the command goes to the service.
                    // Otherwise only the local cursor moves, and the adapter is notified so the
                    // highlighted row follows.
                    if (isPlayingPlaylist())
                    {
                        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    }
                    else if (null != localPlaylist)
                    {
                        localPlaylist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (null != adapter)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;

                case R.id.next:
                {
                    if (isPlayingPlaylist())
                    {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    }
                    else if (null != localPlaylist)
                    {
                        localPlaylist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (null != adapter)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;

                // The shuffle box toggles between the two modes, based on the persisted mode
                // rather than the icon.
                case R.id.indicator_shuffle_box:
                {
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    {
                        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    }
                    else
                    {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                }
                break;

                // The repeat box cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF,
                // with a toast for each step.
                case R.id.indicator_repeat_box:
                {
                    RepeatMode repeatMode = getRepeatMode();

                    switch (repeatMode)
                    {
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Group ids tell context-menu actions apart, while the item id carries the list row.
     * TRACK_INFO_RESULT_DIALOG and TRACK_INFO_DIALOG further down are dialog ids, a separate
     * numbering.
     */
    static private final int TRACK_INFO_MENU_GROUP = 6;
    static private final int RINGTONE_MENU_GROUP = 1;
    static private final int NOTIFICATION_MENU_GROUP = 2;
    static private final int ALARM_MENU_GROUP = 3;
    static private final int SHARE_MENU_GROUP = 4;
    static private final int DOWNLOAD_MENU_GROUP = 11;
    static private final int TOGGLE_DOWNLOAD_MENU_GROUP = 12;
    static private final int CANCEL_DOWNLOAD_MENU_GROUP = 13;
    static private final int PLAY_FROM_OPTIONS_MENU_GROUP = 14;
    static private final int PLAY_FROM_CONTEXT_MENU_GROUP = 15;
    static private final int PLAY_PAUSE_MENU_GROUP = 16;
    static private final int PLAY_STOP_MENU_GROUP = 17;
    static private final int RESTART_MENU_GROUP = 18;
    static private final int DELETE_DOWNLOADED_FILE_MENU_GROUP = 19;

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = false;
        // onCreateContextMenu stores the ListView row as the item id, and listOffset turns it into
        // a playlist index. An id of -1 is handed to the superclass.
        int position = item.getItemId();

        if (position != -1)
        {
            position += listOffset;

            switch (item.getGroupId())
            {
                case RINGTONE_MENU_GROUP:
                    // A group whose enable flag is off still counts as handled, so the method
                    // returns true without acting.
                    if (ringtoneEnabled)
                    {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }

                    break;
                case NOTIFICATION_MENU_GROUP:
                    if (notificationEnabled)
                    {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }

                    break;
                case ALARM_MENU_GROUP:
                    if (alarmEnabled)
                    {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }

                    break;
                case SHARE_MENU_GROUP:
                {
                    if (shareEnabled)
                    {
                        String fullTitle = "";
                        Intent shareIntent = null;

                        // Shares the chosen row rather than the current track. describeTrack
                        // already wraps the text in the listening_to format, and the app-title
                        // fallback is used only when that text is empty.
                        if (null != localPlaylist)
                        {
                            AudioItem shareItem = localPlaylist.getItem(position);

                            if (shareItem != null)
                            {
                                fullTitle = describeTrack(shareItem);

                                if (0 == fullTitle.length())
                                {
                                    fullTitle = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, contextMenuOffset));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, fullTitle);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (null != shareIntent)
                        {
                            startActivity(shareIntent);
                        }
                    }

                    break;
                }
                case TRACK_INFO_MENU_GROUP:
                {
                    if (null != localPlaylist)
                    {
                        AudioItem trackInfoItem = localPlaylist.getItem(position);

                        if (null != trackInfoItem)
                        {
                            trackInfoItem.getType().isLiveStream();
                            // Storing the item before showDialog matters: onPrepareDialog for
                            // TRACK_INFO_DIALOG reads pendingItem to choose and start the fetch.
                            pendingItem = trackInfoItem;
                            showDialog(TRACK_INFO_DIALOG);
                        }
                    }

                    break;
                }
                case DELETE_DOWNLOADED_FILE_MENU_GROUP:
                {
                    if (localPlaylist != null)
                    {
                        AudioItem deleteItem = localPlaylist.getItem(position);

                        if (null != deleteItem)
                        {
                            // Uses the bound cache service directly when available; otherwise the
                            // same request goes as an intent, which also starts the service.
                            if (null != audioCacheService)
                            {
                                audioCacheService.deleteAudio(deleteItem.getUri());
                            }
                            else
                            {
                                Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", deleteItem.getUri());
                                startService(intent);
                            }
                        }
                    }

                    break;
                }
                case DOWNLOAD_MENU_GROUP:
                {
                    if (null != localPlaylist)
                    {
                        AudioItem downloadItem = localPlaylist.getItem(position);

                        // Only cacheable, non-live items are downloaded. The intent path marks
                        // AUTOPLAY true, matching the third queueDownload argument here, while the
                        // toggle entry below passes false in both places.
                        if (null != downloadItem && downloadItem.isCacheable() && !downloadItem.getType().isLiveStream())
                        {
                            if (null != audioCacheService)
                            {
                                audioCacheService.queueDownload(downloadItem.getUri(), false, true);
                            }
                            else
                            {
                                Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", downloadItem.getUri());
                                intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }

                    break;
                }
                case TOGGLE_DOWNLOAD_MENU_GROUP:
                {
                    if (null != localPlaylist)
                    {
                        AudioItem downloadItem = localPlaylist.getItem(position);

                        if (null != downloadItem && downloadItem.isCacheable() && !downloadItem.getType().isLiveStream())
                        {
                            if (null != audioCacheService)
                            {
                                audioCacheService.queueDownload(downloadItem.getUri(), false, false);
                            }
                            else
                            {
                                Intent intent = new Intent("com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", downloadItem.getUri());
                                intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }

                    break;
                }
                case CANCEL_DOWNLOAD_MENU_GROUP:
                {
                    // Cancelling needs the bound service, since no intent fallback is sent.
                    if (null != localPlaylist && null != audioCacheService)
                    {
                        AudioItem cancelItem = localPlaylist.getItem(position);

                        if (null != cancelItem)
                        {
                            audioCacheService.cancelDownload(cancelItem.getUri());
                        }
                    }

                    break;
                }
                case PLAY_FROM_OPTIONS_MENU_GROUP:
                case PLAY_FROM_CONTEXT_MENU_GROUP:
                    playTrackAt(position);
                    break;
                case PLAY_PAUSE_MENU_GROUP:
                {
                    // Pause and stop act only when the chosen row is the service's current track
                    // in this playlist; on any other row, nothing is sent.
                    if (null != audioService)
                    {
                        if (null != localPlaylist && localPlaylist.isSamePlaylist(audioService.getPlaylist()))
                        {
                            if (localPlaylist.isCurrentIndex(position))
                            {
                                audioService.preparePlaylist();
                                audioService.setAutoResume(false);
                                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                            }
                        }
                    }

                    break;
                }
                case PLAY_STOP_MENU_GROUP:
                {
                    if (null != audioService)
                    {
                        if (null != localPlaylist && localPlaylist.isSamePlaylist(audioService.getPlaylist()))
                        {
                            if (localPlaylist.isCurrentIndex(position))
                            {
                                audioService.preparePlaylist();
                                audioService.setAutoResume(false);
                                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                            }
                        }
                    }

                    break;
                }
                case RESTART_MENU_GROUP:
                {
                    // For the playing row, playback seeks to 0 and the cached size entry is reset.
                    // For any other row, only the cache entry is reset, and only if the cache
                    // service is bound. The list is redrawn whenever something changed.
                    if (null != audioService && null != localPlaylist)
                    {
                        boolean changed;

                        if (localPlaylist.isSamePlaylist(audioService.getPlaylist()) && localPlaylist.isCurrentIndex(position))
                        {
                            audioService.preparePlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);

                            if (null != audioCacheService)
                            {
                                audioCacheService.setSize(localPlaylist.getItemUri(position), 0);
                            }

                            changed = true;
                        }
                        else if (null != audioCacheService)
                        {
                            audioCacheService.setSize(localPlaylist.getItemUri(position), 0);
                            changed = true;
                        }
                        else
                        {
                            changed = false;
                        }

                        if (changed)
                        {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();

                            if (null != adapter)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }

            result = true;
        }
        else
        {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The content view must be set before the ViewStub and the control buttons below can be
        // found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

        if (stub != null)
        {
            // The music controls are inflated from the stub at runtime; the buttons found below
            // live in that layout.
            stub.setLayoutResource(R.layout.music_controls);
            // View.NO_ID keeps the stub's own id on the inflated layout instead of assigning a new
            // one.
            stub.setInflatedId(View.NO_ID);
            View musicControls = stub.inflate();

            if (null == musicControls)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView title = (TextView)musicControls.findViewById(R.id.track_title);
                if (null != title)
                {
                    try
                    {
                        // parseColor throws IllegalArgumentException for text it cannot parse; in
                        // that case the layout's own colour is kept.
                        title.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException iae)
                    {
                    }
                }
            }
        }

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton)findViewById(R.id.prev);

        if (button != null)
        {
            button.setOnClickListener(this);
        }

        button = (ImageButton)findViewById(R.id.next);

        if (button != null)
        {
            button.setOnClickListener(this);
        }

        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null)
        {
            shuffleIndicator.setOnClickListener(this);
        }

        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null)
        {
            repeatIndicator.setOnClickListener(this);
        }

        // The theme index is read only while the marker value -1 is still in place.
        if (-1 == contextMenuOffset)
        {
            contextMenuOffset = ActivityHelper.getThemeIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (null != actionBar)
        {
            ActivityHelper.applyActionBarStyle(actionBar, false, sHelper.shouldUseHomeAsUp(this, "classic"));
            ActivityHelper.setupActionBar(this, actionBar, contextMenuOffset);
        }

        ListView listView = getListView();
        // Long-pressing a row triggers onCreateContextMenu for this list.
        registerForContextMenu(listView);
        View frost = findViewById(R.id.background_frosting);

        if (null != frost)
        {
            // Applies a fixed ARGB colour to the frosting view; its top byte 0x7f gives partial
            // transparency.
            frost.setBackgroundColor(0x7f333333);
        }

        boolean resumeInfoTask = false;

        // Restores dialog, title and refresh state first, so the playlist loading below can take a
        // resumed track-info fetch into account.
        if (null != savedInstanceState)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML);
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");

            if (pendingItem != null)
            {
                resumeInfoTask = true;
            }

            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            if (null != statusText)
            {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsListRefresh = false;

        // When the manager is idle, an expandable playlist is loaded asynchronously (forcing a
        // maximum age of 0 when track info is involved, otherwise one day), and a plain one is
        // built from the resource arrays at once and shown. When the manager is busy, its
        // broadcast will deliver the playlist, so this branch only decides on the refresh action
        // for a fresh start and shows the spinner during an expansion.
        if (!Audio83622_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio83622_track_types, R.array.Audio83622_track_files);

            if (playlistExpandable)
            {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || resumeInfoTask ? 0 : 86400000L);
            }
            else
            {
                PlaylistExpander expander = new PlaylistExpander(this);
                localPlaylist = expander.setFolder("Audio83622/playlist_513012_530702_83622").setTracks(this,
                                                                     R.array.Audio83622_track_files,
                                                                     R.array.Audio83622_track_titles,
                                                                     R.array.Audio83622_track_descriptions,
                                                                     R.array.Audio83622_track_types)
                                                                    .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                                                                    .setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
                refreshList(listView);
            }
        }
        else
        {
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio83622_track_types, R.array.Audio83622_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio83622_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }
        // Lets the hardware volume keys adjust media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
        LifecycleHelper.showBanner(this, layout);
        LifecycleHelper.onActivityCreated(this);
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (null != display)
        {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The menu items store info.position without the offset; onContextItemSelected adds
        // listOffset again when an entry is chosen.
        int menuOffset = info.position + listOffset;

        if (null != localPlaylist)
        {
            if (localPlaylist.isValidIndex(menuOffset))
            {
                AudioItem item = localPlaylist.getItem(menuOffset);

                if (null != item)
                {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(TRACK_INFO_MENU_GROUP, info.position, 0, R.string.audio_context_menu_track_info);
                }
                else
                {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // Rows outside the playlist's valid range get no header and no entries at all.
                if (ringtoneEnabled && isTelephonyAvailable())
                {
                    menu.add(RINGTONE_MENU_GROUP, info.position, 0, R.string.audio_context_menu_ringtone);
                }

                if (notificationEnabled)
                {
                    menu.add(NOTIFICATION_MENU_GROUP, info.position, 0, R.string.audio_context_menu_notification_sound);
                }

                if (alarmEnabled)
                {
                    menu.add(ALARM_MENU_GROUP, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }

                if (shareEnabled)
                {
                    menu.add(SHARE_MENU_GROUP, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    private static final int TRACK_INFO_RESULT_DIALOG = 2;
    private static final int TRACK_INFO_DIALOG = 3;

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
            case TRACK_INFO_DIALOG:
            {
                // An indeterminate progress dialog shown while track info is fetched; its cancel
                // listener receives this activity so it can react when the user cancels.
                ProgressDialog infoDialog = new ProgressDialog(this);
                dialog = infoDialog;
                infoDialog.setMessage(getString(R.string.getting_track_info));
                infoDialog.setIndeterminate(true);
                infoDialog.setOnCancelListener(new DownloadTaskCancelListener(this));
                break;
            }
            case ActivityHelper.DIALOG_ABOUT:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case TRACK_INFO_RESULT_DIALOG:
            {
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept in a field because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll offset.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DownloadDismissListener(this))
                                                                                              .setOnCancelListener(new DownloadCancelListener2(this)).create();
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

        // With the share provider enabled, the share intent is built when the menu is created, so
        // it reflects the track playing at that moment.
        if (shareProviderEnabled)
        {
            MenuItem menuItem = menu.findItem(R.id.share);

            if (null != menuItem)
            {
                ShareActionProvider shareProvider = (ShareActionProvider)menuItem.getActionProvider();

                if (null != shareProvider)
                {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for expandable playlists; a spinner requested earlier is
        // shown now that the item exists.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady)
            {
                showRefreshProgress();
            }
        }
        else
        {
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

        // Cancels any running info fetch with interruption and drops the service reference, so
        // later callbacks find no service.
        if (null != infoTask)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;

        if (null != albumArtView)
        {
            // Clears the drawables before dropping the view, releasing the album art bitmap held
            // by the view.
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Negative positions after the offset is applied are ignored; other positions start
        // playback.
        int realPosition = position + listOffset;

        if (realPosition >= 0)
        {
            playTrackAt(realPosition);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
            case R.id.stop:
                if (null != audioService)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

                handled = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;

            case R.id.refresh:
                savePosition();
                expandPlaylist();
                handled = true;
                break;

            // Both shuffle entries leave handled false, so the call then falls through to
            // ActivityHelper and the superclass after the mode change.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;

            // The repeat entries act only when a local playlist exists; without one they fall
            // through to the helper chain.
            case R.id.repeat_mode_off:
                if (null != localPlaylist)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }

                break;

            case R.id.repeat_mode_single:
                if (null != localPlaylist)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }

                break;

            case R.id.repeat_mode_all:
                if (null != localPlaylist)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }

                break;

            case R.id.goto_current_track:
                // Scrolls to the service's current index converted back to a list row; without a
                // playing track from this playlist, a toast is shown instead.
                if (isPlayingPlaylist() && audioService.hasCurrentTrack())
                {
                    getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
                    handled = true;
                    break;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        // Falls back to the shared helper, then to the superclass, for items not handled here.
        return handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        LifecycleHelper.onActivityPaused(this);
        super.onPause();
        // Saving on every pause means refreshList can restore the scroll position after a restart
        // or recreation.
        savePosition();
        stopping = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        // Each of the five sections has a heading, a separator line and a text view, all shown
        // when the stored value is non-empty and hidden otherwise. The title alone always shows,
        // using a placeholder string when empty.
        if (id == TRACK_INFO_RESULT_DIALOG)
        {
            if (showingTrackInfo)
            {
                if (null != trackInfoView)
                {
                    TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (null != title)
                    {
                        if (null == trackTitle || trackTitle.length() <= 0)
                        {
                            title.setText(getString(R.string.track_has_no_title));
                        }
                        else
                        {
                            title.setText(trackTitle);
                        }
                    }

                    View head = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    title = (TextView)trackInfoView.findViewById(R.id.artist_text);

                    if (null != trackArtist && trackArtist.length() > 0)
                    {
                        if (null != head)
                        {
                            head.setVisibility(View.VISIBLE);
                        }

                        if (null != line)
                        {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (null != title)
                        {
                            title.setText(trackArtist);
                            title.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (null != head)
                        {
                            head.setVisibility(View.GONE);
                        }

                        if (null != line)
                        {
                            line.setVisibility(View.GONE);
                        }

                        if (null != title)
                        {
                            title.setVisibility(View.GONE);
                        }
                    }

                    head = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    title = (TextView)trackInfoView.findViewById(R.id.album_text);

                    if (null != trackAlbum && trackAlbum.length() > 0)
                    {
                        if (null != head)
                        {
                            head.setVisibility(View.VISIBLE);
                        }

                        if (null != line)
                        {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (null != title)
                        {
                            title.setText(trackAlbum);
                            title.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (null != head)
                        {
                            head.setVisibility(View.GONE);
                        }

                        if (null != line)
                        {
                            line.setVisibility(View.GONE);
                        }

                        if (null != title)
                        {
                            title.setVisibility(View.GONE);
                        }
                    }

                    head = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    title = (TextView)trackInfoView.findViewById(R.id.year_text);

                    if (null != trackYear && trackYear.length() > 0)
                    {
                        if (null != head)
                        {
                            head.setVisibility(View.VISIBLE);
                        }

                        if (null != line)
                        {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (null != title)
                        {
                            title.setText(trackYear);
                            title.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (null != head)
                        {
                            head.setVisibility(View.GONE);
                        }

                        if (null != line)
                        {
                            line.setVisibility(View.GONE);
                        }

                        if (null != title)
                        {
                            title.setVisibility(View.GONE);
                        }
                    }

                    head = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    title = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                    if (null != trackShoutcast && trackShoutcast.length() > 0)
                    {
                        if (null != head)
                        {
                            head.setVisibility(View.VISIBLE);
                        }

                        if (null != line)
                        {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (null != title)
                        {
                            title.setText(trackShoutcast);
                            title.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (null != head)
                        {
                            head.setVisibility(View.GONE);
                        }

                        if (null != line)
                        {
                            line.setVisibility(View.GONE);
                        }

                        if (null != title)
                        {
                            title.setVisibility(View.GONE);
                        }
                    }

                    head = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    title = (TextView)trackInfoView.findViewById(R.id.description_text);

                    if (null != trackDescription && trackDescription.length() > 0)
                    {
                        if (null != head)
                        {
                            head.setVisibility(View.VISIBLE);
                        }

                        if (null != line)
                        {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (null != title)
                        {
                            title.setText(trackDescription);
                            title.setVisibility(View.VISIBLE);
                            // The scroll is posted rather than run now, so it happens after the
                            // dialog lays out its new text.
                            ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (null != scroller)
                            {
                                scroller.post(new ScrollToBottomRunnable3(this, scroller));
                            }
                        }
                    }
                    else
                    {
                        if (null != head)
                        {
                            head.setVisibility(View.GONE);
                        }

                        if (null != line)
                        {
                            line.setVisibility(View.GONE);
                        }

                        if (null != title)
                        {
                            title.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else if (id == TRACK_INFO_DIALOG)
        {
            // Chooses a fetcher by the kind of track. Live streams use MetadataFetchTask unless
            // their URI equals lastBadHtml, in which case empty metadata is posted at once. Assets
            // open a file descriptor, and everything else uses StreamInfoTask. Each task is stored
            // in infoTask so onDestroy can cancel it.
            if (null != pendingItem)
            {
                final AudioItem item = pendingItem;

                if (item.getType().isLiveStream())
                {
                    if (differsFromLastHtml(item.getUri()))
                    {
                        pendingItem = item;

                        TrackLoadListener5 listener = new TrackLoadListener5(this, item);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
                        infoTask = fetchTask;
                        fetchTask.execute(new String[]{item.getUri()});
                    }
                    else
                    {
                        postTrackInfo(item, StreamMetadata.empty());
                    }
                }
                else if (item.isAsset())
                {
                    pendingItem = item;
                    TrackMetadataCallback listener = new TrackMetadataCallback(this, item);
                    AssetInfoTask fetchTask = new AssetInfoTask(listener);
                    infoTask = fetchTask;

                    try
                    {
                        String fileName = item.getUri();
                        // The asset path is joined from the folder and the URI: folder "F" and URI
                        // "a.mp3" give "F/a.mp3", and an empty or null folder leaves just "a.mp3".
                        // The default folder is used when there is no local playlist.
                        String dirName = localPlaylist != null ? localPlaylist.getFolder() : "Audio83622/playlist_513012_530702_83622";
                        String fullName = (null == dirName || "".equals(dirName)) ? fileName : dirName + "/" + fileName;
                        AssetFileDescriptor afd = getAssets().openFd(fullName);
                        fetchTask.execute(new AssetFileDescriptor[]{afd});
                    }
                    catch (IOException ioe)
                    {
                        ioe.printStackTrace();
                        infoTask = null;
                        pendingItem = null;

                        if (null != uiHandler)
                        {
                            uiHandler.post(new PlayNewTrackRunnable(this, item));
                        }
                    }
                }
                else
                {
                    pendingItem = item;
                    TrackMetadataCallback listener = new TrackMetadataCallback(this, item);
                    StreamInfoTask fetchTask = new StreamInfoTask(listener);
                    infoTask = fetchTask;
                    fetchTask.execute(new String[]{item.getUri()});
                }
            }
            else
            {
                // Preparing the progress dialog with no pending item posts an error toast instead
                // of starting a fetch.
                if (null != uiHandler)
                {
                    uiHandler.post(new TrackInfoErrorToastRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Checks the submenu entry matching each persisted mode every time the menu is prepared,
        // so the check marks follow changes made by the indicator boxes.
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);

        if (null != menuItem)
        {
            SubMenu shuffleMenu = menuItem.getSubMenu();

            if (null != shuffleMenu)
            {
                PlaylistMode mode = getPlaylistMode();
                int resId = (mode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                menuItem = shuffleMenu.findItem(resId);

                if (null != menuItem)
                {
                    menuItem.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);

        if (null != menuItem)
        {
            SubMenu repeatMenu = menuItem.getSubMenu();

            if (null != repeatMenu)
            {
                RepeatMode repeatMode = getRepeatMode();
                int resId = R.id.repeat_mode_off;

                switch (repeatMode)
                {
                    case OFF:
                        resId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        resId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resId = R.id.repeat_mode_all;
                        break;
                    default:
                        resId = R.id.repeat_mode_off;
                        break;
                }

                menuItem = repeatMenu.findItem(resId);

                if (null != menuItem)
                {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable playlists are refreshed on restart. EXPANDED triggers a new expansion,
        // SAVED reloads the saved file with a one-day maximum age, and any other status does
        // nothing.
        if (playlistExpandable)
        {
            LifecycleHelper.detachAll();
            PlaylistStatus status = Audio83622_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored list state is applied in onResume, after onCreate and onStart have had a
        // chance to attach the adapter.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (null != savedListState)
        {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        LifecycleHelper.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks a configuration change in progress; onPause resets the flag.
        stopping = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the list's own state alongside every key that onCreate reads back; the dialog
        // scroll offset is written only while the track-info dialog is showing.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (null != pendingItem)
        {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString(LAST_BAD_HTML, lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo)
        {
            if (null != trackInfoView)
            {
                View scroller = trackInfoView.findViewById(R.id.scrollview);

                if (null != scroller)
                {
                    trackInfoScrollY = scroller.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        LifecycleHelper.onActivityStarted(this);
        ActivityHelper.applyTheme(getSupportActionBar(), contextMenuOffset);
        deliveryMode = PodcastPreferences.getStreamType(this);

        // Binds the player service with a START intent unless a bind is already connected or
        // pending; the connection callback reports completion.
        if (!serviceConnected && !serviceBinding)
        {
            serviceBinding = true;
            Intent intent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null, and onStop
        // unregisters and nulls it, so every start registers each receiver once.
        if (audioServiceReceiver == null)
        {
            IntentFilter commandFilter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
            commandFilter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
            commandFilter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
            commandFilter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
            commandFilter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
            commandFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio83622$AudioServiceReceiver(this);

            if (null != audioServiceReceiver)
            {
                registerReceiver(audioServiceReceiver, commandFilter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter commandFilter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
            commandFilter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
            commandFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio83622$SetRingtoneReceiver(this);

            if (null != ringtoneReceiver)
            {
                registerReceiver(ringtoneReceiver, commandFilter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter commandFilter = new IntentFilter("com.draralio.king.james.bible.free.Audio83622.PlaylistManager.broadcast.PLAYLIST_LOADED");
            commandFilter.addAction("com.draralio.king.james.bible.free.Audio83622.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            commandFilter.addAction("com.draralio.king.james.bible.free.Audio83622.PlaylistManager.broadcast.PLAYLIST_SAVED");
            commandFilter.addAction("com.draralio.king.james.bible.free.Audio83622.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            commandFilter.addAction("com.draralio.king.james.bible.free.Audio83622.PlaylistManager.broadcast.ERROR");
            commandFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio83622$PlaylistManagerReceiver(this);

            if (null != playlistReceiver)
            {
                registerReceiver(playlistReceiver, commandFilter);
            }
        }
        // The cache service is bound separately so that download, delete and cache-status calls
        // can go to it directly.
        if (!serviceBound)
        {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioCacheServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Audio83622$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, filter);
        }

        // Refreshes the seek bar once all bindings and receivers are set up; before the player
        // service connects, this only disables the bar.
        updateSeekBar();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistExpandable)
        {
            // The playlist is saved on stop unless the manager is already saving or expanding,
            // since that work writes the file itself.
            if (!Audio83622_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }

        if (null != trackInfoTask)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // The player binding is released only when the connection completed, and both flags are
        // cleared so onStart binds again.
        if (serviceConnected)
        {
            unbindService(playerConnection);
            serviceConnected = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (serviceBound)
        {
            unbindService(cacheConnection);
            serviceBound = false;
        }
        if (audioCacheServiceReceiver != null)
        {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // Dropping the cached views forces fresh lookups after a restart, and hiding the spinner
        // clears any deferred spinner request.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }
}
