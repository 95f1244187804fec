/*
 * Keeps an Audio83614 player screen in step with broadcasts from the audio service, and only acts
 * while that screen plays from its playlist. State changes update the buttons, time, seek bar and
 * title for each PlayerState, then refresh the list. Position changes move the seek bar and time
 * text. Now-playing text sets the title, with a fallback to the no-track string. Error messages
 * are shown as the title. Track-change broadcasts are accepted and ignored.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class Audio83614$AudioServiceReceiver extends BroadcastReceiver {

  private static final String AUDIO_SERVICE_STATE_CHANGED_INTENT = "com.draralio.king.james.bible.free.broadcast.STATE_CHANGED";
  private static final String AUDIO_SERVICE_POSITION_CHANGED_INTENT = "com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED";
  private static final String AUDIO_SERVICE_NOW_PLAYING_TEXT_CHANGED_INTENT = "com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED";
  private static final String AUDIO_SERVICE_TRACK_CHANGED_INTENT = "com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED";
  private static final String AUDIO_SERVICE_ERROR_INTENT = "com.draralio.king.james.bible.free.broadcast.ERROR";

  private static final String EXTRA_STATE = "com.draralio.king.james.bible.free.extra.STATE";
  private static final String EXTRA_PLAYER_TYPE = "com.draralio.king.james.bible.free.extra.PLAYER_TYPE";
  private static final String EXTRA_SEEK_POSITION = "com.draralio.king.james.bible.free.extra.SEEK_POSITION";
  private static final String EXTRA_NOW_PLAYING_TEXT = "com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT";
  private static final String EXTRA_ERROR_MESSAGE = "com.draralio.king.james.bible.free.extra.ERROR_MESSAGE";

	/**
	 * AudioServiceReceiver constructor
	 *
	 * @param audio the Audio83614 instance this receiver updates
	 */
	public Audio83614$AudioServiceReceiver(final Audio83614 audio) {
		super();
		this.audio = audio;
	}

  final Audio83614 audio;

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Every action is dropped while the screen is not playing from its playlist, error messages
    // included.
    if (!audio.isPlayingFromPlaylist()) {
      return;
    }
    if (AUDIO_SERVICE_STATE_CHANGED_INTENT.equals(action)) {
      String statusValue = intent
              .getStringExtra(EXTRA_STATE);
      // The player type is read but its value is discarded.
      intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
      // Enum.valueOf throws NullPointerException if the extra is missing and
      // IllegalArgumentException for a name that is not a PlayerState.
      PlayerState state = PlayerState.valueOf(statusValue);
      switch (state) {
      // The title is taken from the service only when it is connected; buttons show the playing
      // state while the progress is reset to 0 and the time to 0:00.
      case Preparing:
        if (audio.audioService != null)
          audio.setTrackTitle(audio.audioService.getNowPlayingText());
        
        audio.updatePlayPauseButtons(true);
        audio.showCurrentTime();
        if (audio.seekBar != null)
          audio.seekBar.setProgress(0);
        audio.setCurrentTime("0:00");
        
        break;
      case Stopped:
        audio.resetProgress();
        audio.updatePlayPauseButtons(false);
        audio.showCurrentTime();
        // Clear the track title unless it already shows the no-track text
        if (audio.statusText != null
            && !audio.statusText.equals(audio
              .getString(R.string.no_track))) {
          audio.setTrackTitle("");
        }
        break;
      case Playing:
        audio.setTrackDuration();
        audio.updateSeekBar();
        audio.updatePlayPauseButtons(true);
        audio.showCurrentTime();
        break;
      case Paused:
        audio.updatePlayPauseButtons(false);
        // Paused is the only state that starts blinking; Playing and Preparing only update buttons
        // and time.
        audio.startBlinking();
        break;
      default:
        break;
      }
      // Runs after every state change so list rows redraw. The adapter must be a BaseAdapter, or
      // the cast throws ClassCastException.
      ListAdapter adapter = audio.getListAdapter();
      if (adapter != null)
      	((BaseAdapter) adapter).notifyDataSetChanged();
    } else if (AUDIO_SERVICE_POSITION_CHANGED_INTENT.equals(action)) {
      if (audio.seekBar != null) {
        // A missing extra gives 0; the same integer drives both the seek bar progress and, through
        // formatTime, the time text.
        int seekPosition = intent
                .getIntExtra(EXTRA_SEEK_POSITION, 0);
        audio.seekBar.setProgress(seekPosition);
        audio.setCurrentTime(audio.formatTime(seekPosition));
      } else {
        Audio83614.access$4000();
      }
    } else if (AUDIO_SERVICE_NOW_PLAYING_TEXT_CHANGED_INTENT.equals(action)) {
    	Audio83614.access$4400();
      String nowPlayingText = intent
              .getStringExtra(EXTRA_NOW_PLAYING_TEXT);
      // A null or empty text becomes the no-track string.
      if (nowPlayingText == null
              || nowPlayingText.length() == 0) {
        nowPlayingText = audio.getString(R.string.no_track);
      } else {
        // When the service is null or not Stopped, the received text is shown unchanged.
        if (audio.audioService != null
                && audio.audioService.getPlayerState() == PlayerState.Stopped) {
          if (audio.statusText != null
                  && !audio.statusText.equals(
                  audio.getString(R.string.no_track))) {
            // Clear the track title unless it already shows the no-track text
            nowPlayingText = "";
          }
        }
        
      }
      audio.setTrackTitle(nowPlayingText);
    } else if (AUDIO_SERVICE_TRACK_CHANGED_INTENT.equals(action)) {
      // Nothing to do on a track change
    } else if (AUDIO_SERVICE_ERROR_INTENT.equals(action)) {
      String error_message = intent
              .getStringExtra(EXTRA_ERROR_MESSAGE);
      // A broadcast without a message leaves the title as it was.
      if (error_message != null) {
        audio.setTrackTitle(error_message);
      }
    }
  }
}
