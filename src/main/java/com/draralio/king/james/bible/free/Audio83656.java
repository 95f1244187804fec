/*
 * Runs the audio playlist screen. It builds a playlist or asks for one, shows it in a list, and
 * drives the bound AudioService and AudioCacheService with intents whose actions the service
 * supplies. Loading, expanding and saving the playlist go to Audio83656_PlaylistManager as
 * intents, and that service's broadcasts reach receivers that are registered in onStart and
 * unregistered in onStop. Shuffle and repeat modes are stored in shared preferences and pushed to
 * both the activity's playlist and the service's playlist. Track details are fetched by async
 * tasks started from onPrepareDialog and shown in a dialog whose fields survive recreation through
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
 * The activity is its own click listener, so every transport control wired in onCreate reaches
 * onClick, which branches on the clicked view's id.
 */
public class Audio83656 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so one value is shared by every instance of this activity in the process.
     */
    private static boolean autoPlayEnabled = true;

    /** Theme ID */
    private int themeId = -1;

    /**
     * Static and shared across instances; onCreate uses it only to decide whether the action bar
     * shows home-as-up for the "classic" style.
     */
    private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();

    /**
     * Starts as STREAM and is replaced from PodcastPreferences on every onStart.
     */
    private StreamType streamType = StreamType.STREAM;

    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView; // holds the track title
    private ImageView albumArtView;
    private ImageButton playButton, pauseButton;
    AudioService audioService; // player service
    AudioCacheService audioCacheService;
    /**
     * True while bound to the AudioService. onStop unbinds only when this is set, and playTrack
     * issues a new bind when it is false.
     */
    boolean serviceBound = false;
    /**
     * Binding flag for the AudioCacheService connection: onStart binds while it is false, and
     * onStop unbinds and clears it when it is true.
     */
    boolean serviceBound2;
    /**
     * Set as soon as bindService is called for the audio service, so a second onStart does not
     * bind again before serviceBound turns true; onStop clears it together with serviceBound.
     */
    private boolean serviceBindRequested = false;
    SeekBar seekBar;
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingConfig = false;
    /**
     * When true, the next refreshList that finds both a playlist and a service may start track 0;
     * onCreate resets it to false.
     */
    boolean pendingListRefresh;
    /**
     * True when the track resources describe a playlist that Audio83656_PlaylistManager must load
     * or expand, rather than one built directly from the resource arrays.
     */
    private boolean playlistExpandable = false;
    /**
     * This flag and the three after it gate the matching context menu entries and their handlers;
     * shareMenuEnabled below gates the share action in the options menu instead.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Track whose details are being fetched for the progress dialog. It is saved in the bundle
     * under "GettingTrackInfo", so the fetch can restart after recreation.
     */
    AudioItem pendingItem;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a request to show the refresh spinner made before the refresh menu item existed;
     * onCreateOptionsMenu applies it once the item is found.
     */
    private boolean progressPending = false;
    /**
     * Decides whether the options menu keeps the refresh item. It is true whenever the playlist is
     * expandable, and it is saved across recreation.
     */
    private boolean needRefreshAction = false;
    Playlist playlist;
    PlaylistLoader playlistHelper;

    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask refreshTask;
    /**
     * The one in-flight track-info task. It is cancelled in onDestroy, replaced each time the
     * progress dialog is prepared, and cleared by showTrackInfo.
     */
    TrackInfoTask mLoadTask;

    private Audio83656$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio83656$AudioServiceReceiver audioServiceReceiver;
    private Audio83656$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Content view of the track-info dialog, inflated once in onCreateDialog and refilled on every
     * onPrepareDialog.
     */
    private View mTrackInfoView;
    /**
     * True while the track-info dialog should be showing; saved under "ShowingTrackInfo", and it
     * gates both the dialog refill and the scroll capture in onSaveInstanceState.
     */
    boolean mShowingTrackInfo;
    int mTrackInfoScrollY;
    /**
     * The track-info strings are set by setTrackInfo, rendered by onPrepareDialog, and
     * round-tripped through the instance state bundle.
     */
    String mTrackInfoTitle;
    String mTrackInfoAlbum;
    String mTrackInfoArtist;
    String mTrackInfoYear;
    String mTrackInfoShoutcast;
    String mTrackInfoDescription;
    /**
     * Live-stream URL that isNotLastBadHtml compares against to skip a metadata query. It is
     * volatile, so writes from any thread are visible to the main thread, and it is saved under
     * "LastBad7Html".
     */
    volatile String mLastBadHtml;
    /**
     * Last text passed to setTrackTitle; it is saved and restored so the title survives
     * recreation.
     */
    String statusText;

    /**
     * One Toast reused by showToast, so a new message replaces the shown text instead of stacking
     * toasts.
     */
    private Toast toast = null;
    boolean pendingPlayback = false;
    /**
     * Created when the activity is constructed, so it posts runnables to the main thread's looper.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation at creation, or -1 when no default display was found.
     */
    private int mDisplayRotation = -1;

    /**
     * Connection callbacks are separate objects that receive this activity, so they can set
     * audioService, audioCacheService and the bound flags.
     */
    private ServiceConnection audioServiceConnection = new Audio83656ServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Audio83656CacheConnection(this);
    private Audio83656$AudioCacheServiceReceiver audioCacheServiceReceiver;
    // makes the current time blink
    ProgressTicker blinkTimer = new ProgressTicker(new Audio83656BlinkRunnable(this));
    /**
     * Posted on the seek bar with a one-second delay by updatePlaybackUi while the service is
     * playing.
     */
    Runnable progressUpdater = new Audio83656ProgressUpdater(this);

    private final static String LIST_STATE = "listState";

    /**
     * Offset added to a list row position to get a playlist index, and subtracted when selecting a
     * playlist index in the list.
     */
    private int listOffset;
    /**
     * Parcelled ListView state. onSaveInstanceState captures it, onRestoreInstanceState reads it
     * back, and onResume applies it once and then drops it.
     */
    private Parcelable savedListState;

    private final static String LIST_INDEX = "listIndex";
    private final static String LIST_TOP = "listTop";
    private final static String PLAYER_STATE = "playerState";
    private final static String CURRENT_TRACK = "currentTrack";

    private final static String STATUS_TEXT = "StatusText";

    /**
     * Name of the shared preferences file that holds PLAYLIST_MODE and REPEAT_MODE, so these modes
     * are shared by every activity that opens this file.
     */
    private final static String AUDIO_PREFS = "com.draralio.king.james.bible.free.AudioActivity";

    /**
     * 86,400,000 ms = 1000 × 60 × 60 × 24, which is one day; the same age is used for the initial
     * load in onCreate.
     */
    private final static long DEFAULT_PLAYLIST_MAX_AGE = 86400000L;

    /**
     * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private final static int DIALOG_DEFAULT = 0;
    private final static int DIALOG_TRACK_INFO = 2;
    private final static int DIALOG_PROGRESS = 3;

    /**
     * Context-menu group ids: the group carries the action, and the item id carries the list row
     * position.
     */
    private final static int CONTEXT_SET_RINGTONE = 1;
    private final static int CONTEXT_SET_NOTIFICATION = 2;
    private final static int CONTEXT_SET_ALARM = 3;
    private final static int CONTEXT_SHARE = 4;
    private final static int CONTEXT_TRACK_INFO = 6;
    private final static int CONTEXT_DOWNLOAD = 11;
    private final static int CONTEXT_DOWNLOAD_WITHOUT_PLAY_CONTINUATION = 12;
    private final static int CONTEXT_CANCEL_DOWNLOAD = 13;
    private final static int CONTEXT_STREAM_TRACK = 14;
    private final static int CONTEXT_PLAY_FROM_CACHE = 15;
    private final static int CONTEXT_PAUSE = 16;
    private final static int CONTEXT_STOP = 17;
    private final static int CONTEXT_RESET_POSITION = 18;
    private final static int CONTEXT_DELETE = 19;

    /** Called with the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // setContentView must run first, because every findViewById below depends on the inflated
        // audio_list layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // using a ViewStub allows the use of a standard ActionBar/Honeycomb
        // layout if we don't need the "Now Playing" music controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated controls keep the root id from their own layout instead of
            // taking one from the stub.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();

            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) inflated.findViewById(R.id.track_title);
                if (title != null) {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse; catching it leaves the title with its default colour.
                    try {
                        int color = Color.parseColor("#bebebe");
                        title.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                        // Invalid color
                    }
                }
            }
        }

        // The play and pause buttons are cached in fields because updatePlayPauseButtons toggles
        // their visibility later, while prev, next and the mode boxes only need click wiring.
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

        if (themeId == -1) {
            themeId = ActivityHelper.getThemeIndex(this);
        }

        ActionBar ab = getSupportActionBar(); // SherlockListActivity
        if (ab != null) {
            // The action bar is styled without a title override, and home-as-up follows the shared
            // policy.
            ActivityHelper.applyActionBarStyle(ab, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActivityHelper.setupActionBar(this, ab, themeId);
        }

        ListView listView = getListView();
        // Long presses on rows now go to onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean showingTrackInfo = false;

        // Reads back the keys that onSaveInstanceState writes; keys that are absent yield false,
        // null or 0.
        if (savedInstanceState != null) {
            showingTrackInfo = mShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            mLastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

            // A fetch that was still running counts as showing track info, which makes the
            // playlist load below use a max age of 0.
            if (pendingItem != null) {
                showingTrackInfo = true;
            }

            mTrackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            mTrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            mTrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            mTrackInfoYear = savedInstanceState.getString("TrackInfoYear");
            mTrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            mTrackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            mTrackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString(STATUS_TEXT);

            // setTrackTitle writes statusText back and pushes it into the title view, if that view
            // exists yet.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingListRefresh = false;

        // When the manager is not already busy, the playlist is either built here from the
        // resource arrays or requested from the manager; when it is busy, its broadcasts will
        // deliver the playlist later.
        if (!Audio83656_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Audio83656_track_types,
                R.array.Audio83656_track_files);

            if (!playlistExpandable) {
                // Non-expandable case: tracks come straight from the four string-array resources,
                // with the stored shuffle and repeat modes applied, and the list is filled at
                // once.
                PlaylistExpander builder = new PlaylistExpander(this)
                        .setFolder("Audio83656/playlist_513012_530702_83656");
                playlist = builder.setTracks(this,
                        R.array.Audio83656_track_files,
                        R.array.Audio83656_track_titles,
                        R.array.Audio83656_track_descriptions,
                        R.array.Audio83656_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityClassName(getClass().getName())
                        .build();
                refreshList(listView);
            } else {
                needRefreshAction = true;
                // Do not expand if we are repopulating from savedInstanceState
                long maxAge = (!showingTrackInfo && pendingItem == null)
                    ? 1000L * 60L * 60L * 24L : 0L;
                loadPlaylist(maxAge);
            }
        } else {
            // A recreated activity already got playlistExpandable and needRefreshAction from the
            // bundle, so they are recomputed only on a fresh start.
            if (savedInstanceState == null) {
                // populate menu if we were just started
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio83656_track_types,
                    R.array.Audio83656_track_files);
                needRefreshAction = playlistExpandable;
            }

            // showRefreshProgress only records the request here, because the options menu does not
            // exist yet during onCreate.
            if (Audio83656_PlaylistManager.isExpanding(this)) {
                // show progress indicator while the playlist is being expanded
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.showBanner(this, layout);
        LifecycleHelper.onActivityCreated(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (display != null) {
            mDisplayRotation = display.getRotation();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getSupportMenuInflater(); // SherlockListActivity
        // The audio menu is inflated before the default menu, so its items come first in the menu.
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // The provider keeps its chosen-target history in share_history.xml, and it starts
                // with the same intent the share menu action would send.
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");

                    // Set the default share intent
                    Intent intent = createShareIntent();
                    provider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when the playlist is expandable. A spinner request
        // recorded by progressPending is applied now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    private void showRefreshProgress() {
        // Without a menu item the request is kept in progressPending, so the spinner appears on
        // the next onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    final void hideRefreshProgress() {
        // Restores the plain refresh icon, if any, and drops any queued spinner request.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressPending = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);

        if (shuffleMenuItem != null) {
            final SubMenu submenu = shuffleMenuItem.getSubMenu();

            if (submenu != null) {
                // Checks the submenu entry that matches the stored mode; SEQUENTIAL maps to off,
                // and any other mode maps to on.
                PlaylistMode shuffleEnabled = getPlaylistMode();
                int id = (shuffleEnabled == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                MenuItem item = submenu.findItem(id);

                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);

        if (repeatMenuItem != null) {
            final SubMenu submenu = repeatMenuItem.getSubMenu();

            if (submenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int id;

                // Any mode other than ONE_TRACK or ALL_TRACKS checks the off entry.
                switch (repeatMode) {
                case OFF:
                default:
                    id = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    id = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    id = R.id.repeat_mode_all;
                    break;
                }

                MenuItem item = submenu.findItem(id);

                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // false means not handled here; unhandled items fall through to ActivityHelper and then to
        // the superclass.
        boolean result = false;
        switch (item.getItemId()) {
        case R.id.stop: {
            if (audioService != null) {
                // The stop intent targets the service's own class with its own action string, and
                // goes through startService rather than a direct call.
                Intent serviceIntent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(serviceIntent);
            }
            result = true;
            break;
        }
        case R.id.refresh: {
            // save scroll location
            saveListPosition();
            // Update playlist
            expandPlaylist();
            result = true;
            break;
        }
        case R.id.share: {
            Intent intent = createShareIntent();
            startActivity(intent);
            result = true;
            break;
        }
        case R.id.goto_current_track: {
            if (playlist != null) {
                AudioService service = audioService;
                // Jumps only when the service is playing this same playlist and has a current
                // track; in every other case a toast says there is no current track.
                if (service != null && playlist.isSamePlaylist(service.getPlaylist()) && service.hasCurrentTrack()) {
                    // Converts the service's playlist index to a list position by subtracting
                    // listOffset.
                    getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
                    result = true;
                    break;
                }
            }

            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

            result = true;
            break;
        }
        // The shuffle cases leave result false, so after switching the mode the item is also
        // offered to ActivityHelper and then to the superclass.
        case R.id.shuffle_mode_off: {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        }
        case R.id.shuffle_mode_on: {
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        }
        case R.id.repeat_mode_off: {
            // The repeat cases count as handled only when a playlist exists; otherwise the mode is
            // not changed and the item falls through.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
            }
            break;
        }
        case R.id.repeat_mode_single: {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }
            break;
        }
        case R.id.repeat_mode_all: {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }
            break;
        }
        }

        if (result == false) {
            // check the built-in actions
            result = ActivityHelper.handleOptionsItem(this, item);
        }

        if (result == false) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view,
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The menu info from a ListView is an AdapterContextMenuInfo; the playlist index is the
        // row position plus listOffset.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Get the selected item
        final int index = info.position + listOffset;

        // Returning before adding anything leaves the menu empty for rows outside the playlist.
        if (playlist == null || !playlist.isValidIndex(index)) {
            // Don't show context menu for invalid item
            return;
        }

        // Set header title
        AudioItem item = playlist.getItem(index);

        if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            // Show "Track info" option
            menu.add(CONTEXT_TRACK_INFO, info.position, 0,
                    R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry is offered only on devices with telephony; isPhoneDevice also treats
        // a missing TelephonyManager as a phone.
        if (ringtoneEnabled && isPhoneDevice()) {
            menu.add(CONTEXT_SET_RINGTONE, info.position, 0,
                    R.string.audio_context_menu_ringtone);
        }

        if (notificationEnabled) {
            menu.add(CONTEXT_SET_NOTIFICATION, info.position, 0,
                    R.string.audio_context_menu_notification_sound);
        }

        if (alarmEnabled) {
            menu.add(CONTEXT_SET_ALARM, info.position, 0,
                    R.string.audio_context_menu_alarm_sound);
        }

        if (shareEnabled) {
            menu.add(CONTEXT_SHARE, info.position, 0,
                    R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        boolean result = true;
        // The item id is the row position set in onCreateContextMenu, not a menu resource id.
        int index = menuItem.getItemId();

        if (index == -1) {
            // Invalid index
            return super.onContextItemSelected(menuItem);
        }

        // Example: row 3 with listOffset 10 gives playlist index 13.
        int i = listOffset + index;

        switch (menuItem.getGroupId()) {
        case CONTEXT_SET_RINGTONE:
            if (ringtoneEnabled) {
                setTrackAs(i, RingtoneManager.TYPE_RINGTONE);
            }
            break;

        case CONTEXT_SET_NOTIFICATION:
            if (notificationEnabled) {
                setTrackAs(i, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;

        case CONTEXT_SET_ALARM:
            if (alarmEnabled) {
                setTrackAs(i, RingtoneManager.TYPE_ALARM);
            }
            break;

        case CONTEXT_SHARE:
            if (shareEnabled) {
                // Share this item
                Intent intent = null; // return without starting activity if we can't get item

                if (playlist != null) {
                    final AudioItem item = playlist.getItem(i);

                    if (item != null) {
                        String text = buildTrackLabel(item);

                        // A falsy label falls back to "listening to" plus the app title, so the
                        // shared text is never blank.
                        if (text.length() == 0) {
                            text = getString(R.string.listening_to, ActivityHelper.getAppTitle(this,
                                    themeId));
                        }

                        intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }

                if (intent != null) {
                    startActivity(intent);
                }
            }

            break;

        case CONTEXT_TRACK_INFO: {
            if (playlist != null) {
                AudioItem item = playlist.getItem(i);

                if (item != null) {
                    AudioItemType trackType = item.getType();
                    trackType.isLiveStream();

                    // Recording the item before showDialog matters, because onPrepareDialog for
                    // DIALOG_PROGRESS reads pendingItem to start the fetch.
                    pendingItem = item;
                    showDialog(DIALOG_PROGRESS);
                }
            }

            break;
        }

        case CONTEXT_DOWNLOAD: {
            if (playlist != null) {
                AudioItem item = playlist.getItem(i);

                // Downloads apply only to cacheable, non-live items. A bound cache service is
                // called directly; otherwise the service is started with a DOWNLOAD intent that
                // carries the URI and the autoplay flag.
                if (item != null && item.isCacheable()) {
                    AudioItemType trackType = item.getType();

                    if (!trackType.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.queueDownload(item.getUri(), false, true);
                        } else {
                            // Start the cache service with a download request
                            Intent intent = new Intent(
                                    "com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI",
                                    item.getUri());
                            intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
            }

            break;
        }

        // Same as the download case, but with autoplay false, both in the direct call and in the
        // intent extra.
        case CONTEXT_DOWNLOAD_WITHOUT_PLAY_CONTINUATION: {
            if (playlist != null) {
                AudioItem item = playlist.getItem(i);

                if (item != null && item.isCacheable()) {
                    AudioItemType trackType = item.getType();

                    if (!trackType.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.queueDownload(item.getUri(), false, false);
                        } else {
                            // Start the cache service with a download request
                            Intent intent = new Intent(
                                    "com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI",
                                    item.getUri());
                            intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
            }

            break;
        }

        case CONTEXT_CANCEL_DOWNLOAD: {
            // Cancelling needs a bound cache service; no intent fallback exists for this action.
            if (playlist != null && audioCacheService != null) {
                AudioItem item = playlist.getItem(i);

                if (item != null) {
                    // Service is running
                    audioCacheService.cancelDownload(item.getUri());
                }
            }

            break;
        }

        case CONTEXT_STREAM_TRACK:
        // Streaming and playing from cache both go through playTrack; the service chooses the
        // source.
        case CONTEXT_PLAY_FROM_CACHE: {
            playTrack(i);
            break;
        }

        // Pause and stop act only on the row currently playing from this playlist.
        // setAutoResume(false) is applied first.
        case CONTEXT_PAUSE: {
            boolean canPause = audioService != null && playlist != null
                    && isPlayingFromPlaylist() && playlist.isCurrentIndex(i);

            if (canPause) {
                audioService.preparePlaylist();
                audioService.setAutoResume(false);
                Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass());
                startService(serviceIntent);
            }

            break;
        }

        case CONTEXT_STOP: {
            boolean canStop = audioService != null && playlist != null
                    && isPlayingFromPlaylist() && playlist.isCurrentIndex(i);

            if (canStop) {
                audioService.preparePlaylist();
                audioService.setAutoResume(false);
                Intent serviceIntent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(serviceIntent);
            }

            break;
        }

        // On the playing row the service seeks to 0 and the cached size is zeroed. On any other
        // row only the cached size is zeroed, and only when the cache service is bound. The list
        // is redrawn only when something changed.
        case CONTEXT_RESET_POSITION: {
            if (audioService != null && playlist != null) {
                boolean changed;

                if (isPlayingFromPlaylist() && playlist.isCurrentIndex(i)) {
                    audioService.preparePlaylist();
                    audioService.setAutoResume(false);
                    audioService.seekTo(0);

                    if (audioCacheService != null) {
                        audioCacheService.setSize(playlist.getItemUri(i), 0);
                    }

                    changed = true;
                } else if (audioCacheService != null) {
                    audioCacheService.setSize(playlist.getItemUri(i), 0);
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

            break;
        }

        case CONTEXT_DELETE: {
            if (playlist != null) {
                AudioItem item = playlist.getItem(i);

                if (item != null) {
                    if (audioCacheService != null) {
                        // Deletes through the bound cache service when one is available; otherwise
                        // it starts the service with a DELETE intent for the item's URI.
                        audioCacheService.deleteAudio(item.getUri());
                    } else {
                        Intent intent = new Intent(
                                "com.draralio.king.james.bible.free.AudioCache.action.DELETE", null,
                                getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", item
                                .getUri());
                        startService(intent);
                    }
                }
            }

            break;
        }

        default:
            result = super.onContextItemSelected(menuItem);
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onActivityDestroyed(this);
        super.onDestroy();


        // Cancelling with true asks the async task to interrupt its worker so a finished fetch
        // does not post into a destroyed activity.
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
            mLoadTask = null;
        }

        pendingItem = null;

        audioService = null;

        // Release album art image
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    private void saveListPosition() {
        // Records the first visible row and its top pixel offset; an empty list gives top 0.
        // refreshList restores both with setSelectionFromTop.
        int currentPosition = getListView().getFirstVisiblePosition();
        View currentView = getListView().getChildAt(0);
        int top = (currentView == null) ? 0 : currentView.getTop();
        // getPreferences is private to this activity, unlike the AUDIO_PREFS file that holds the
        // modes.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX, currentPosition);
                editor.putInt(LIST_TOP, top);

                if (playlist != null) {
                    // Player state is stored by enum name together with the current track index,
                    // but only when a playlist exists.
                    editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
                    editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.checkActivity(this);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position,
            final long id) {
        // Rows map to playlist index position + listOffset; a negative result is ignored.
        int i = listOffset + position;

        if (i >= 0) {
            playTrack(i);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onActivityPaused(this);
        super.onPause();
        // Saving the scroll position on every pause lets a later refreshList return the list to
        // the same place.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Track-info dialog: the title row is always shown, with a placeholder when the title is
        // empty. Each optional field shows its heading, divider and text only when its value is
        // non-empty, and hides all three otherwise.
        if (id == DIALOG_TRACK_INFO) {
            if (mShowingTrackInfo && mTrackInfoView != null) {
                TextView titleView = (TextView) mTrackInfoView.findViewById(R.id.title_text);

                if (titleView != null) {
                    if (mTrackInfoTitle != null && mTrackInfoTitle.length() > 0) {
                        titleView.setText(mTrackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeadingView = mTrackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = mTrackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) mTrackInfoView.findViewById(R.id.artist_text);

                if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }

                    if (artistView != null) {
                        artistView.setText(mTrackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }

                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }

                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }

                View albumHeadingView = mTrackInfoView.findViewById(R.id.album_heading);
                View albumLineView = mTrackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) mTrackInfoView.findViewById(R.id.album_text);

                if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }

                    if (albumView != null) {
                        albumView.setText(mTrackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }

                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }

                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }

                View yearHeadingView = mTrackInfoView.findViewById(R.id.year_heading);
                View yearLineView = mTrackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) mTrackInfoView.findViewById(R.id.year_text);

                if (mTrackInfoYear != null && mTrackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }

                    if (yearView != null) {
                        yearView.setText(mTrackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }

                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }

                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }

                View scHeadingView = mTrackInfoView.findViewById(R.id.shoutcast_heading);
                View scLineView = mTrackInfoView.findViewById(R.id.shoutcast_line);
                TextView scView = (TextView) mTrackInfoView.findViewById(R.id.shoutcast_text);

                if (mTrackInfoShoutcast != null && mTrackInfoShoutcast.length() > 0) {
                    if (scHeadingView != null) {
                        scHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (scLineView != null) {
                        scLineView.setVisibility(View.VISIBLE);
                    }

                    if (scView != null) {
                        scView.setText(mTrackInfoShoutcast);
                        scView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (scHeadingView != null) {
                        scHeadingView.setVisibility(View.GONE);
                    }

                    if (scLineView != null) {
                        scLineView.setVisibility(View.GONE);
                    }

                    if (scView != null) {
                        scView.setVisibility(View.GONE);
                    }
                }

                View descHeadingView = mTrackInfoView.findViewById(R.id.description_heading);
                View descLineView = mTrackInfoView.findViewById(R.id.description_line);
                TextView descView = (TextView) mTrackInfoView.findViewById(R.id.description_text);

                if (mTrackInfoDescription != null && mTrackInfoDescription.length() > 0) {
                    if (descHeadingView != null) {
                        descHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (descLineView != null) {
                        descLineView.setVisibility(View.VISIBLE);
                    }

                    if (descView != null) {
                        descView.setText(mTrackInfoDescription);
                        descView.setVisibility(View.VISIBLE);

                        // Set scroll position after dialog is displayed
                        final ScrollView scrollView = (ScrollView) mTrackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionTask(this, scrollView));
                        }
                    }
                } else {
                    if (descHeadingView != null) {
                        descHeadingView.setVisibility(View.GONE);
                    }

                    if (descLineView != null) {
                        descLineView.setVisibility(View.GONE);
                    }

                    if (descView != null) {
                        descView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_PROGRESS) {
            // Progress dialog: starts the fetch that suits the pending item, storing the task in
            // mLoadTask so the cancel listener and onDestroy can stop it.
            AudioItem item = pendingItem;

            if (item != null) {
                AudioItemType trackType = item.getType();

                if (trackType.isLiveStream()) {
                    // skip the query if this URL is the one recorded in mLastBadHtml
                    boolean differentFromLast = isNotLastBadHtml(item.getUri());

                    if (differentFromLast) {
                        pendingItem = item;
                        TrackLoadListener listener = new TrackLoadListener(this, item);
                        MetadataFetchTask loadTask = new MetadataFetchTask(listener);
                        mLoadTask = loadTask;
                        loadTask.execute(item.getUri());
                    } else {
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    TrackInfoCallback infoCallback = new TrackInfoCallback(this, item);

                    // Bundled assets are opened from the APK's assets folder; any other URI is
                    // passed to StreamInfoTask as a string.
                    if (item.isAsset()) {
                        AssetInfoTask infoTask = new AssetInfoTask(infoCallback);
                        mLoadTask = infoTask;

                        try {
                            String filename = item.getUri();
                            // insert directory if playlist uses directory
                            String directory = playlist != null ? playlist.getFolder() : "Audio83656/playlist_513012_530702_83656";
                            if (directory != null && !"".equals(directory)) {
                                filename = directory + "/" + filename;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(filename);
                            infoTask.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            mLoadTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                handler.post(new PrepareTrackTask(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask infoTask = new StreamInfoTask(infoCallback);
                        mLoadTask = infoTask;
                        infoTask.execute(item.getUri());
                    }
                }
            } else {
                // No pending item, for example after it was cleared, posts the error task instead
                // of leaving the progress dialog up.
                if (handler != null) {
                    handler.post(new TrackInfoErrorTask(this));
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;

        switch (id) {
        case DIALOG_PROGRESS:
            ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            // Cancelling the progress dialog goes to a listener that holds this activity and can
            // reach mLoadTask.
            pd.setOnCancelListener(new LoadTaskCancelListener(this));
            break;

        case DIALOG_DEFAULT:
            dialog = AboutDialogs.createAboutDialog(this);
            break;

        case DIALOG_TRACK_INFO: {
            LayoutInflater li = LayoutInflater.from(this);
            // Inflated only here, on the first show; later shows reuse the same view through
            // onPrepareDialog.
            mTrackInfoView = li.inflate(R.layout.audio_track_info, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.track_info_dialog_title);
            builder.setView(mTrackInfoView);
            builder.setPositiveButton(android.R.string.ok, new DialogClickListener(this));
            builder.setOnCancelListener(new DialogDismissListener(this));
            dialog = builder.create();
            break;
        }

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // expand the playlist again or reload it, depending on its status
        if (playlistExpandable) {
            LifecycleHelper.detachAll();
            PlaylistStatus status = Audio83656_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DEFAULT_PLAYLIST_MAX_AGE);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The value is only stored here; onResume applies it after the adapter may have been set.
        savedListState = savedInstanceState.getParcelable(LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // restore listview position after resume
        if (savedListState != null) {
            // Applied once and then cleared, so a later resume does not jump the list back again.
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        LifecycleHelper.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the flag before the superclass hands back its retained object.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The ListView state is also kept in savedListState, so onResume can use it if the
        // activity is not destroyed.
        savedListState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable(LIST_STATE, savedListState);

        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }

        savedInstanceState.putString("LastBad7Html", mLastBadHtml);

        savedInstanceState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);

        // The dialog's scroll offset is captured only while it is showing; otherwise the last
        // mTrackInfoScrollY is not written.
        if (mShowingTrackInfo && mTrackInfoView != null) {
            View scrollView = mTrackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                mTrackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", mTrackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", mTrackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", mTrackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", mTrackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", mTrackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", mTrackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", mTrackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onActivityStarted(this);

        // Reapplied on every start, using the theme index resolved in onCreate.
        ActivityHelper.applyTheme(getSupportActionBar(), themeId);

        streamType = PodcastPreferences.getStreamType(this);

        // Binding with BIND_AUTO_CREATE creates the service if needed. The intent carries the
        // START action and player type 0, which the service receives in onBind.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            // Start audio service if necessary
            Intent bindIntent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, this,
                    AudioService.class);
            bindIntent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
            bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null, and onStop unregisters it and
        // nulls the field, so start and stop stay paired without double registration.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
            filter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio83656$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.draralio.king.james.bible.free.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio83656$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.Audio83656.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83656.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83656.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83656.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.draralio.king.james.bible.free.Audio83656.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio83656$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // The cache service is guarded only by serviceBound2, with no separate requested flag.
        if (!serviceBound2) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver gets its activity through a field rather than a constructor argument,
            // so the field must be set before registering.
            audioCacheServiceReceiver = new Audio83656$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, filter);
        }

        // Refreshes the seek bar, times, title and play or pause buttons from the service state
        // that is known now.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves an expandable playlist on stop unless the manager is already saving or expanding
        // one.
        if (playlistExpandable && !Audio83656_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        // Unbinding clears both flags, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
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
        if (serviceBound2) {
            unbindService(cacheServiceConnection);
            serviceBound2 = false;
        }
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // Nulling these forces a fresh lookup, and makes updatePlaybackUi reload the now-playing
        // title on the next start.
        trackTitleView = null;
        seekBar = null;

        // Also drops any queued spinner request, so a stale spinner is not shown when the menu is
        // rebuilt.
        hideRefreshProgress();

        LifecycleHelper.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onClick(final View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands this playlist to the service before sending play with the
                    // playlist's current index, or index 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.preparePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service is playing this playlist, the service moves the track;
                // otherwise only the local playlist selection moves and the list is redrawn.
                if (isPlayingFromPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingFromPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between SEQUENTIAL and SHUFFLE and shows a toast naming
                // the new state.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();

                // The repeat box cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast at each
                // step.
                switch (repeatMode) {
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
     * Sets the track at the given index as ringtone, notification or alarm sound
     *
     * @param index the playlist index of the track
     * @param type the RingtoneManager type
     */
    private void setTrackAs(final int index, final int type) {
        // Checks in order: external storage mounted, a playlist, a valid index, not a live stream,
        // and telephony for ringtones. Only then is SetRingtoneService started with the item, the
        // playlist folder and the type.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;

                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }

                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!isPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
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
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Accepts only the three RingtoneManager types used by the context menu; any other value
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(final int type) {
        String name;

        switch (type) {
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
            throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }

    private void loadPlaylist(final long maxAge) {
        // The manager reads Audio83656_playlist.json and should ignore it when it is older than
        // maxAge milliseconds; with 0 any saved age exceeds the limit.
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83656.PlaylistManager.action.LOAD", null,
                this, Audio83656_PlaylistManager.class);
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
                "Audio83656_playlist.json");
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    void refreshList(final ListView view) {
        if (view != null) {
            // The adapter is created once and later only pointed at the new playlist, so the list
            // keeps its adapter instance across reloads.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83656));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                int index = prefs.getInt(LIST_INDEX, 0);
                int top = prefs.getInt(LIST_TOP, 0);
                // Restores the scroll position written by saveListPosition, defaulting to the top.
                getListView().setSelectionFromTop(index, top);
            }

            if (pendingListRefresh && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                // && binds before ||: track 0 is played when the service is stopped, or when it is
                // paused on a different playlist.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }

                // The flag is cleared only when this branch runs, so it stays set until both a
                // playlist and a service are present.
                pendingListRefresh = false;
            }
        }
    }

    /**
     * Fills the track-info fields that onPrepareDialog shows. Live metadata is used only when it
     * is non-null and not the very instance returned by StreamMetadata.empty(), since the
     * comparison is by reference. Artist, album and year are always cleared, so those rows are
     * hidden for every track shown here.
     */
    void setTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        if (metadata != null && metadata != StreamMetadata.empty()) {
            // Uses the platform line separator; two separators leave a blank line between the
            // track title and the live song title.
            String separator = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {
                mTrackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                mTrackInfoTitle = item.getTitle();
            }

            // Five lines: online when the status is non-zero and offline for 0, then current with
            // max listeners, peak, max and bitrate.
            mTrackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            mTrackInfoTitle = item.getTitle();
            mTrackInfoShoutcast = "";
        }

        mTrackInfoArtist = "";
        mTrackInfoAlbum = "";
        mTrackInfoYear = "";
        mTrackInfoDescription = item.getDescription();
    }

    void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        // Clears the in-flight task and the pending item before posting, so onSaveInstanceState no
        // longer records a fetch in progress.
        mLoadTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Audio83656TrackInfoRunnable(this, item, metadata));
        }
    }

    private void updateShuffleIndicator(final PlaylistMode mode) {
        // Any mode other than SHUFFLE shows the shuffle-off icon.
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

    private void setPlaylistMode(final PlaylistMode mode, final String message) {
        // The local playlist is reshuffled every time shuffle is chosen, even if it was already
        // shuffled.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);

            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist;

        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);

            // The service playlist is reshuffled separately only when it does not hold the same
            // tracks as the local one, or when there is no local playlist.
            if (mode == PlaylistMode.SHUFFLE
                    && (playlist != null ? !servicePlaylist.hasSameTracks(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        // The mode is stored by enum name in AUDIO_PREFS, which getPlaylistMode reads back with
        // valueOf.
        SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS, MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // Menu paths pass null, so only the indicator box shows a toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateRepeatIndicator(final RepeatMode mode) {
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

    private void setRepeatMode(final RepeatMode mode, final String message) {
        // Sets the mode on the service and on the local playlist independently, then updates the
        // icon and stores the name under REPEAT_MODE.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS, MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    void updatePlayPauseButtons(final boolean playing) {
        // Pause is shown only when playing and the service's playlist is this activity's;
        // otherwise play stays visible even while another playlist plays.
        boolean showPause = playing && isPlayingFromPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    boolean isCached(final String uri) {
        // A track counts as cached only when the cache service is bound and the file at its path
        // already exists.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    boolean isNotLastBadHtml(final String url) {
        // A null URL never qualifies for a query; an unset mLastBadHtml makes every non-null URL
        // qualify.
        return url != null && !url.equals(mLastBadHtml);
    }

    void playTrack(final int index) {
        if (playlist != null) {
            // The playlist's current index is set before the service gets the playlist, so the
            // service sees the chosen track as current.
            playlist.setCurrentIndex(index);
        }

        // Index is a playlist index used directly as an adapter position; the list adapter must
        // already be set.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.preparePlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
            startService(intent);
            // Forces the next title update to look up the view again and take the new now-playing
            // text.
            trackTitleView = null;

            // If not yet bound, the play intent itself is used to bind, and the UI refresh is left
            // to the connection; otherwise the UI is refreshed now.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Replaces the service's playlist while keeping its current track when the new playlist is the
     * same playlist. A different playlist that is still playing is left alone.
     */
    void updateServicePlaylist(final Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();

            if (currentPlaylist != null) {
                Playlist.sync();

                // If the service holds exactly this activity's playlist, no index mapping is
                // needed; otherwise the current track is looked up again in the new playlist.
                if (!currentPlaylist.isIdenticalTo(playlist)) {
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int index = currentPlaylist.getCurrentIndex();

                    // When the service's index is -1 or no longer matches its current item, the
                    // item is found in the new playlist by identity first and then by URI; a track
                    // that is not found yields -1 and leaves the index unchanged.
                    if (index == -1 || !AudioItem.isSame(currentPlaylist.getItem(index),
                            audioService.getCurrentItem())) {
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

                // The player state is carried over whenever the service already had a playlist.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.preparePlaylist();
        }
    }

    private void showToast(final String message) {
        // Empty or null messages are dropped without showing anything.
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
     * Each of these four static methods returns a fixed boolean and reads no state.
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

    final void expandPlaylist() {
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83656.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio83656_PlaylistManager.class);
        // The expander gets no tracks here; the manager receives the four resource array ids and
        // fills the playlist from them.
        Playlist expanded = new PlaylistExpander(this)
                .setFolder("Audio83656/playlist_513012_530702_83656")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName(getClass().getName())
                .build();

        if (expanded != null) {
            // The built playlist is passed through a static on the manager, so it must be set
            // before the EXPAND intent is started.
            Audio83656_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio83656_track_files);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio83656_track_titles);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio83656_track_descriptions);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio83656_track_types);
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
                    "Audio83656_playlist.json");
            // Asks the manager to save to Audio83656_playlist.json when expanding finishes; the
            // spinner stays until hideRefreshProgress.
            intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If no playlist could be built, the list is refreshed with whatever playlist is
            // already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS, MODE_PRIVATE);

        if (prefs != null) {
            // Falls back to OFF when nothing is stored. valueOf throws on an unknown stored name
            // rather than returning null, so the fallback chain below runs only when
            // getSharedPreferences returns null.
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

    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS, MODE_PRIVATE);

        if (prefs != null) {
            // Same pattern as getRepeatMode, with SEQUENTIAL as the stored default.
            playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }

        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    final boolean isPlayingFromPlaylist() {
        // True only when the service is bound and reports the same playlist as the one this
        // activity shows.
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    void stopBlinking() {
        // Leaves the current-time view visible, since stopping may happen while a blink has it
        // hidden.
        if (blinkTimer != null && timeCurrentView != null) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void resetProgress() {
        // Resets the seek bar and shows "0:00" as the elapsed time.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

    void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    final void updatePlaybackUi() {
        // The seek bar is looked up again on every call, because onStop nulls the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            // Controls are enabled only for this playlist; while another playlist plays, the bar
            // is disabled and the buttons keep their state.
            if (audioService != null && isPlayingFromPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is pulled from the service only when the view field was nulled, so
                    // a title set while the activity was running is kept.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getCurrentPosition();

                    // A position or duration of -1 from the service is shown as "0:00".
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();

                    if (duration != -1) {
                        setTotalTime(TimeFormat.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // Starts the periodic progress refresh one second later, only while
                        // playing.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener instance is set on every refresh, so the most recent call decides
                // seek handling.
                seekBar.setOnSeekBarChangeListener(new Audio83656SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.draralio.king.james.bible.free.Audio83656.PlaylistManager.action.SAVE", null,
                this, Audio83656_PlaylistManager.class);
        intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
                "Audio83656_playlist.json");
        // The playlist goes to the manager through its static setter before the SAVE intent,
        // matching how expandPlaylist passes it.
        Audio83656_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Returns the "listening to" text for the given item
     *
     * @param item The AudioItem to describe
     */
    private String buildTrackLabel(final AudioItem item) {
        // Example: title "T", year "Y", no album, artist "A" gives "T (Y, A)"; a public URI is
        // appended after a space. An empty title uses the URI alone. The result is always wrapped
        // in the listening_to string.
        String trackLabel = "";

        if (item != null) {
            trackLabel = item.getTitle();

            if (trackLabel != null && trackLabel.length() > 0) {
                String year = item.getYear();
                String album = item.getAlbum();
                String artist = item.getArtist();
                boolean yearGiven = year != null && year.length() > 0;
                boolean albumGiven = album != null && album.length() > 0;
                boolean artistGiven = artist != null && artist.length() > 0;

                // Parentheses are added only if at least one of year, album or artist is
                // non-empty, with the parts kept in that order.
                if (yearGiven || albumGiven || artistGiven) {
                    trackLabel = trackLabel + " (";

                    if (yearGiven) {
                        trackLabel = trackLabel + year;

                        if (albumGiven) {
                            trackLabel = trackLabel + ", " + album;
                        }

                        if (artistGiven) {
                            trackLabel = trackLabel + ", " + artist;
                        }
                    } else if (albumGiven) {
                        trackLabel = trackLabel + album;

                        if (artistGiven) {
                            trackLabel = trackLabel + ", " + artist;
                        }
                    } else if (artistGiven) {
                        trackLabel = trackLabel + artist;
                    }

                    trackLabel = trackLabel + ")";
                }

                if (item.hasPublicUri()) {
                    if (trackLabel.length() > 0) {
                        trackLabel = trackLabel + " ";
                    }

                    trackLabel = trackLabel + item.getUri();
                }
            } else {
                String uriString = item.getUri();

                if (uriString != null && uriString.length() > 0) {
                    trackLabel = item.getUri();
                } else {
                    trackLabel = "";
                }
            }
        }

        return getString(R.string.listening_to, trackLabel);
    }

    /**
     * Builds the share intent describing what is currently playing
     *
     * @return the share intent
     */
    private Intent createShareIntent() {
        // Prefers the service's now-playing text unless it equals the no_track string, then
        // appends a public URI. Without a current track it describes the playlist's selected item,
        // and it falls back to the app title.
        String text = "";
        String title;
        AudioItem item;

        if (audioService != null && audioService.hasCurrentTrack()) {
            // Add track title to text representing what we are listening to
            title = audioService.getNowPlayingText();

            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }

            item = audioService.getCurrentItem();

            if (item != null && item.hasPublicUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }

                text = text + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // use the currently selected playlist item
            item = playlist.getCurrentItem();
            text = buildTrackLabel(item);
        }

        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActivityHelper.getAppTitle(this,
                    themeId));
        }

        // Build share intent
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        return intent;
    }

    private boolean isPhoneDevice() {
        // Devices without telephony report PHONE_TYPE_NONE; a missing TelephonyManager is treated
        // as a phone.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    final void setTrackTitle(final String text) {
        // Stores the text even when no title view exists yet, so it can be saved and shown later.
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    final void setCurrentTime(final String text) {
        // Looks up the view once and caches it; blinkTimer and stopBlinking toggle its visibility
        // through the same field.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    private void setTotalTime(final String text) {
        // Uses the same lazy lookup as the current-time view; this field is not reset in onStop.
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }

        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }
}
