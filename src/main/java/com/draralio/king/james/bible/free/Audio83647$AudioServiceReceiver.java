/*
 * Updates the Audio83647 screen from audio service broadcasts, and only while the host is playing
 * a playlist. STATE_CHANGED maps each PlayerState onto the play/pause buttons, the time blinking,
 * the seek bar and the track title, then refreshes the list adapter. POSITION_CHANGED moves the
 * seek bar and the time display, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows the
 * message.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83647$AudioServiceReceiver
  extends BroadcastReceiver
{
  final Audio83647 host;
  
  public Audio83647$AudioServiceReceiver(Audio83647 audio)
  {
    this.host = audio;
  }
  
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Every broadcast, errors included, is ignored while the host is not playing a playlist.
    if (!this.host.isPlayingPlaylist()) {
      return;
    }
    if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action))
    {
      String state = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
      intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
      // valueOf throws if the state extra is missing or is not a PlayerState name.
      switch (PlayerState.valueOf(state))
      {
      case Preparing: 
        if (this.host.audioService != null) {
          this.host.setTrackTitle(this.host.audioService.getNowPlayingText());
        }
        this.host.updatePlayPauseButtons(true);
        Audio83647.stopTimeBlink(this.host);
        // Preparing resets progress to 0 and the time to 0:00 before position broadcasts for the
        // new track arrive.
        if (this.host.seekBar != null) {
          this.host.seekBar.setProgress(0);
        }
        this.host.setCurrentTime("0:00");
        break;
      case Stopped: 
        Audio83647.resetSeekBar(this.host);
        this.host.updatePlayPauseButtons(false);
        Audio83647.stopTimeBlink(this.host);
        // On stop, the title is cleared unless it already shows the no-track text.
        if ((this.host.statusText != null) && (!this.host.statusText.equals(this.host.getString(R.string.no_track)))) {
          this.host.setTrackTitle("");
        }
        break;
      case Playing: 
        Audio83647.access$3300();
        this.host.updatePlaybackUi();
        this.host.updatePlayPauseButtons(true);
        Audio83647.stopTimeBlink(this.host);
        break;
      case Paused: 
        this.host.updatePlayPauseButtons(false);
        Audio83647.startTimeBlink(this.host);
        break;
      default: 
        break;
      }
      // Runs after every state change so the list rows redraw for the new state.
      BaseAdapter adapter = (BaseAdapter)this.host.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
    else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action))
    {
      if (this.host.seekBar != null)
      {
        int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
        this.host.seekBar.setProgress(position);
        this.host.setCurrentTime(TimeFormat.format(position));
      }
      else
      {
        Audio83647.access$4000();
      }
    }
    else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    {
      Audio83647.access$4400();
      String text = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
      // A null or empty text shows the no-track string; a non-empty text is blanked when the
      // player is stopped and the status text is something other than no-track.
      if ((text != null) && (text.length() != 0))
      {
        if ((this.host.audioService != null) && (this.host.audioService.getPlayerState() == PlayerState.Stopped) && (this.host.statusText != null)
            && (!this.host.statusText.equals(this.host.getString(R.string.no_track)))) {
          text = "";
        }
      }
      else
      {
        text = this.host.getString(R.string.no_track);
      }
      this.host.setTrackTitle(text);
    }
    else if ((!"com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action))
        && ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)))
    {
      String errorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
      if (errorMessage != null) {
        this.host.setTrackTitle(errorMessage);
      }
    }
  }
}
