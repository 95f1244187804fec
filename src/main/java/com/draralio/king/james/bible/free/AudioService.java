package com.draralio.king.james.bible.free;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the current playlist with a MediaPlayer: asset tracks from the playlist's asset folder,
 * stream and url tracks by their uri. The screens bind to it (ServiceBinder) and send it start
 * intents with the actions it hands out; it tells them what happens by broadcasts.
 *
 * Members (the names to call):
 * getPlayAction, getPauseAction, getStopAction, getNextAction, getPreviousAction,
 * getPlaylist, setPlaylist, preparePlaylist, setCurrentIndex, setAutoResume,
 * getPlayerState, isPlaying, isPaused, isStopped, hasCurrentTrack, isStreaming,
 * getCurrentPosition, getDuration, seekTo, getCurrentItem, getNowPlayingText,
 * getRepeatMode, setRepeatMode, getPlaylistMode.
 *
 * Start intents: PLAY (extra TRACK_INDEX: the playlist index to play, the current one when absent;
 * extra PLAYER_TYPE: echoed in STATE_CHANGED), PAUSE, STOP, NEXT, PREVIOUS, and PLAY_IF_PAUSED
 * (extra AUDIO_ITEM: played only while playback is paused).
 * Broadcasts: STATE_CHANGED (extra STATE = PlayerState name, PLAYER_TYPE), POSITION_CHANGED
 * (SEEK_POSITION, after a seek), NOW_PLAYING_TEXT_CHANGED (NOW_PLAYING_TEXT), TRACK_CHANGED and
 * ERROR (ERROR_MESSAGE). When a track ends the playlist moves on by its repeat mode, in its
 * (shuffled or listed) play order.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String ACTION_PLAY = "com.draralio.king.james.bible.free.audio.action.PLAY";
	private static final String ACTION_PAUSE = "com.draralio.king.james.bible.free.audio.action.PAUSE";
	private static final String ACTION_STOP = "com.draralio.king.james.bible.free.audio.action.STOP";
	private static final String ACTION_NEXT = "com.draralio.king.james.bible.free.audio.action.NEXT";
	private static final String ACTION_PREVIOUS = "com.draralio.king.james.bible.free.audio.action.PREVIOUS";
	private static final String ACTION_PLAY_IF_PAUSED = "com.draralio.king.james.bible.free.audio.action.PLAY_IF_PAUSED";

	private static final String BROADCAST_STATE_CHANGED = "com.draralio.king.james.bible.free.broadcast.STATE_CHANGED";
	private static final String BROADCAST_POSITION_CHANGED = "com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED";
	private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED";
	private static final String BROADCAST_TRACK_CHANGED = "com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED";
	private static final String BROADCAST_ERROR = "com.draralio.king.james.bible.free.broadcast.ERROR";

	private static final String EXTRA_TRACK_INDEX = "com.draralio.king.james.bible.free.extra.TRACK_INDEX";
	private static final String EXTRA_AUDIO_ITEM = "com.draralio.king.james.bible.free.extra.AUDIO_ITEM";
	private static final String EXTRA_STATE = "com.draralio.king.james.bible.free.extra.STATE";
	private static final String EXTRA_PLAYER_TYPE = "com.draralio.king.james.bible.free.extra.PLAYER_TYPE";
	private static final String EXTRA_SEEK_POSITION = "com.draralio.king.james.bible.free.extra.SEEK_POSITION";
	private static final String EXTRA_NOW_PLAYING_TEXT = "com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT";
	private static final String EXTRA_ERROR_MESSAGE = "com.draralio.king.james.bible.free.extra.ERROR_MESSAGE";

	private MediaPlayer player;
	private Playlist playlist;
	/** The track loaded in the player; null when stopped. */
	private AudioItem currentItem;
	/**
	 * currentItem is non-null exactly while state is not Stopped: loadTrack sets it first, and
	 * setState clears it on Stopped.
	 */
	private PlayerState state = PlayerState.Stopped;
	/** False: the next PLAY starts its track from the beginning even when it is paused. */
	private boolean autoResume = true;
	/**
	 * Stays 0 until a PLAY carries the extra; every state broadcast echoes it.
	 */
	private int playerType;

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or an unknown action does nothing.
		String action = (intent != null) ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action)) {
			playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
			// -1 asks for the playlist's current track.
			playTrack(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
		} else if (ACTION_PAUSE.equals(action)) {
			pausePlayback();
		} else if (ACTION_STOP.equals(action)) {
			stopPlayback();
		} else if (ACTION_NEXT.equals(action)) {
			// When next returns false nothing is loaded and the track keeps playing.
			if ((playlist != null) && playlist.next(AdvanceReason.MANUAL))
				loadTrack(playlist.getCurrentItem());
		} else if (ACTION_PREVIOUS.equals(action)) {
			if ((playlist != null) && playlist.previous())
				loadTrack(playlist.getCurrentItem());
		} else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
			if ((state == PlayerState.Paused) && (playlist != null)) {
				AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
				// The index goes through playTrack's rules: -1 plays the current track, any other
				// invalid index the first.
				playTrack(playlist.indexOf(item));
			}
		}
		// After the process is killed the service is not restarted, so playback does not come back
		// by itself.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Makes the playlist just handed over follow the player: its current track becomes the loaded
	 * one, and a loaded track that is not in it is stopped.
	 */
	public void preparePlaylist() {
		if ((state != PlayerState.Stopped) && (playlist != null)) {
			int index = playlist.indexOf(currentItem);
			if (index == -1)
				stopPlayback();
			else
				playlist.setCurrentIndex(index);
		}
	}

	/** Selects a track of the playlist without playing it. */
	public void setCurrentIndex(int index) {
		if ((playlist != null) && playlist.isValidIndex(index))
			playlist.setCurrentIndex(index);
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public PlayerState getPlayerState() {
		return state;
	}

	public boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	public boolean isPaused() {
		return state == PlayerState.Paused;
	}

	public boolean isStopped() {
		return state == PlayerState.Stopped;
	}

	/** A track is loaded (preparing, playing or paused). */
	public boolean hasCurrentTrack() {
		return state != PlayerState.Stopped;
	}

	/** The loaded track is played by its uri rather than from the assets. */
	public boolean isStreaming() {
		// Relies on currentItem being set whenever the state is not Stopped.
		return (state != PlayerState.Stopped) && !currentItem.isAsset();
	}

	/** Position in the loaded track in ms, or -1 while no track is ready. */
	public int getCurrentPosition() {
		// isReady leaves out Preparing, so the MediaPlayer is only asked once prepared.
		return isReady() ? player.getCurrentPosition() : -1;
	}

	/** Length of the loaded track in ms, or -1 while no track is ready. */
	public int getDuration() {
		return isReady() ? player.getDuration() : -1;
	}

	public void seekTo(int position) {
		// Seeks while preparing or stopped are dropped, and no POSITION_CHANGED goes out for them.
		if (isReady()) {
			player.seekTo(position);
			Intent intent = newBroadcast(BROADCAST_POSITION_CHANGED);
			intent.putExtra(EXTRA_SEEK_POSITION, position);
			sendBroadcast(intent);
		}
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	/** Title of the loaded track (its uri when it has none); "" when stopped. */
	public String getNowPlayingText() {
		if (state == PlayerState.Stopped)
			return "";
		return titleOf(currentItem);
	}

	/** The item's title, or its uri when it has none. */
	private static String titleOf(AudioItem item) {
		String title = item.getTitle();
		// An empty title counts as none, so the uri is shown.
		return ((title != null) && (title.length() > 0)) ? title : item.getUri();
	}

	public RepeatMode getRepeatMode() {
		return (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
	}

	public PlaylistMode getPlaylistMode() {
		return (playlist != null) ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	/**
	 * Plays the track at index (the playlist's current track for -1, the first when there is
	 * none); the loaded track goes on from where it is unless auto-resume was turned off.
	 */
	private void playTrack(int index) {
		if ((playlist == null) || (playlist.size() == 0)) {
			sendError(getString(R.string.playback_error_nothing_to_play));
			return;
		}
		if (index == -1)
			index = playlist.getCurrentIndex();
		// Example: with 5 tracks, 7 becomes 0; a current index of -1 also ends at 0.
		if (!playlist.isValidIndex(index))
			index = 0;
		playlist.setCurrentIndex(index);
		AudioItem item = playlist.getItem(index);
		// Same uri and type count as loaded, even when the item comes from another playlist
		// instance.
		boolean loaded = (state != PlayerState.Stopped) && AudioItem.isSame(item, currentItem);
		// A track that is playing or still preparing is left as it is; only a paused one is
		// started.
		if (loaded && autoResume) {
			if (state == PlayerState.Paused) {
				player.start();
				setState(PlayerState.Playing);
			}
		} else {
			loadTrack(item);
		}
		// Turning auto-resume off lasts for one PLAY only, whichever branch ran.
		autoResume = true;
	}

	private void pausePlayback() {
		if (state == PlayerState.Playing) {
			player.pause();
			setState(PlayerState.Paused);
		}
	}

	private void stopPlayback() {
		if (state != PlayerState.Stopped) {
			releasePlayer();
			// The state is set to Stopped before the text is sent, so the text sent is "".
			setState(PlayerState.Stopped);
			sendNowPlayingText();
		}
		// Runs even when already stopped, so STOP always ends the started service; bound screens
		// keep it alive.
		stopSelf();
	}

	/** Loads the track into a new player and starts it once it is prepared. */
	private void loadTrack(AudioItem item) {
		// Only one player holds resources at a time.
		releasePlayer();
		// Set before the data source, so failPlayback can name the track that failed.
		currentItem = item;
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			if (item.isAsset()) {
				String folder = playlist.getFolder();
				// Example: folder "audio" and uri "a.mp3" give "audio/a.mp3"; with no folder the
				// uri alone is used.
				String path = ((folder != null) && (folder.length() > 0)) ? folder + "/" + item.getUri() : item.getUri();
				AssetFileDescriptor afd = getAssets().openFd(path);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// The player keeps its own handle, so the descriptor can be closed once the source
				// is set.
				afd.close();
			} else {
				player.setDataSource(item.getUri());
			}
		} catch (IOException e) {
			failPlayback();
			return;
		}
		sendBroadcast(newBroadcast(BROADCAST_TRACK_CHANGED));
		setState(PlayerState.Preparing);
		sendNowPlayingText();
		// prepareAsync returns at once; onPrepared starts playback later.
		player.prepareAsync();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		setState(PlayerState.Playing);
	}

	/** The track came to its end: the playlist moves on by its repeat mode, or playback stops. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// TRACK_ENDED lets the repeat mode decide; false means the playlist is done.
		if (playlist.next(AdvanceReason.TRACK_ENDED))
			loadTrack(playlist.getCurrentItem());
		else
			stopPlayback();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		failPlayback();
		// Returning true marks the error handled, so onCompletion is not called after it.
		return true;
	}

	/** Stops after a track that can't be played and tells the screens why. */
	private void failPlayback() {
		// Read before setState(Stopped) clears currentItem.
		String title = titleOf(currentItem);
		releasePlayer();
		setState(PlayerState.Stopped);
		sendNowPlayingText();
		sendError(getString(R.string.playback_error_unable_to_play, title));
	}

	private boolean isReady() {
		return (state == PlayerState.Playing) || (state == PlayerState.Paused);
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void setState(PlayerState state) {
		this.state = state;
		if (state == PlayerState.Stopped)
			currentItem = null;
		Intent intent = newBroadcast(BROADCAST_STATE_CHANGED);
		intent.putExtra(EXTRA_STATE, state.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
		sendBroadcast(intent);
	}

	private void sendNowPlayingText() {
		Intent intent = newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		intent.putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText());
		sendBroadcast(intent);
	}

	private void sendError(String message) {
		Intent intent = newBroadcast(BROADCAST_ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		sendBroadcast(intent);
	}

	private static Intent newBroadcast(String action) {
		Intent intent = new Intent(action);
		// An intent filter must list CATEGORY_DEFAULT to receive these broadcasts.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}
}
