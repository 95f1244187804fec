/*
 * Reacts to player broadcasts only while the activity reports playback here. State changes drive
 * the play button, time blink, seek bar and title, position changes move the seek bar and clock,
 * and now-playing or error messages set the track title.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives audio player broadcasts and updates the activity's controls.
 */
public class Audio83626$AudioServiceReceiver extends BroadcastReceiver {
  final Audio83626 audio;

  public Audio83626$AudioServiceReceiver(Audio83626 audio) {this.audio = audio;}

  @Override
  public void onReceive(Context context, Intent intent)
  {
    final String action = intent.getAction();
    // Every broadcast is dropped when the activity is not playing here, errors included.
    if (!audio.isPlayingHere())
      return;
    if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action))
    {
      final String stateText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
      final int playerType = intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
      // valueOf throws when the state extra is missing or is not a PlayerState name.
      final PlayerState playerState = PlayerState.valueOf(stateText);
      switch (playerState)
      {
        case Preparing:
          if (audio.audioService != null) {
            audio.setTrackTitle(audio.audioService.getNowPlayingText());
          }
          audio.setPlayEnabled(true);
          audio.stopTimeBlink();
          if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
          }
          audio.setCurrentTime("0:00");
          break;
        case Stopped:
          audio.cancelHideMediaControls();
          audio.setPlayEnabled(false);
          audio.stopTimeBlink();
          // Keep a displayed message; otherwise clear the track title
          if (audio.statusText != null && !audio.statusText.equals(this.audio.getString(R.string.no_track))) {
            audio.setTrackTitle("");
          }
          break;
        case Playing:
          audio.scheduleHideMediaControls();
          audio.updateSeekBar();
          audio.setPlayEnabled(true);
          audio.stopTimeBlink();
          break;
        case Paused:
          audio.setPlayEnabled(false);
          audio.startTimeBlink();
          break;
        default:
          break;
      }
      // The list is redrawn after each state change so its rows reflect the new state.
      final BaseAdapter baseAdapter = (BaseAdapter) audio.getListAdapter();
      if (baseAdapter != null)
        baseAdapter.notifyDataSetChanged();
    } else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
      if (audio.seekBar != null) {
        // The position in milliseconds serves both as seek bar progress and, once formatted, as
        // the current time.
        int seekPositionMilliseconds = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
        audio.seekBar.setProgress(seekPositionMilliseconds);
        audio.setCurrentTime(Audio83626.formatTime(seekPositionMilliseconds));
      } else {
        // Without a seek bar, the controls clock is started instead.
        audio.startControlsClock();
      }
    } else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
      audio.updateNowPlaying();
      String displayText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
      // Missing or empty text shows the no-track message; non-empty text is blanked while stopped
      // when another message is already shown.
      if (displayText == null || displayText.length() == 0) {
        displayText = audio.getString(R.string.no_track);
      } else {
        if (audio.audioService != null && audio.audioService.getPlayerState() == PlayerState.Stopped && audio.statusText != null && !audio.statusText.equals(this.audio.getString(R.string.no_track))) {
          displayText = ""; // keep a message that is already displayed while stopped
        }
      }
      audio.setTrackTitle(displayText);
    } else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
    } else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
      // A missing error message leaves the title unchanged.
      final String errorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
      if (errorMessage != null) {
        audio.setTrackTitle(errorMessage);
      }
    }
  }
}
