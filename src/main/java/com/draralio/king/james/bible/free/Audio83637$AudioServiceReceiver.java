/*
 * Updates the audio screen from player broadcasts (state changes, seek position, now-playing text
 * and errors), each matched by its action string. Nothing happens unless the screen reports its
 * service as bound. A state change runs one branch per PlayerState and then refreshes the list
 * adapter so the rows redraw. The other actions return right after their own update, and a track
 * change is accepted but ignored.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83637$AudioServiceReceiver
  extends BroadcastReceiver
{
  final Audio83637 audioScreen;
  
  public Audio83637$AudioServiceReceiver(Audio83637 paramAudio83637)
  {
    this.audioScreen = paramAudio83637;
  }
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String action = paramIntent.getAction();
    // Every action, errors included, is dropped while the screen reports no bound service.
    if (this.audioScreen.isServiceBound())
    {
      if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action))
      {
        String state = paramIntent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
        paramIntent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
        // valueOf throws IllegalArgumentException if the STATE extra is not a PlayerState name,
        // and NullPointerException if it is absent; states with no case still reach the adapter
        // refresh below.
        switch (PlayerState.valueOf(state))
        {
        default: 
          break;
        case Playing: 
          paramContext = this.audioScreen;
          Audio83637.access$3300();
          this.audioScreen.updateCurrentTrack();
          Audio83637.access$3900(this.audioScreen, true);
          Audio83637.access$6100(this.audioScreen);
          break;
        case Paused: 
          Audio83637.access$3900(this.audioScreen, false);
          Audio83637.access$6800(this.audioScreen);
          break;
        case Stopped: 
          Audio83637.access$6500(this.audioScreen);
          Audio83637.access$3900(this.audioScreen, false);
          Audio83637.access$6100(this.audioScreen);
          // The no_track placeholder stays; any other leftover now-playing text is cleared when
          // playback stops.
          if ((this.audioScreen.nowPlayingText != null) && (!this.audioScreen.nowPlayingText.equals(this.audioScreen.getString(R.string.no_track)))) {
            this.audioScreen.setNowPlayingText("");
          }
          break;
        case Preparing: 
          // Preparing shows the service's text and resets the bar and label to zero before any
          // position broadcast arrives.
          if (this.audioScreen.audioService != null) {
            this.audioScreen.setNowPlayingText(this.audioScreen.audioService.getNowPlayingText());
          }
          Audio83637.access$3900(this.audioScreen, true);
          Audio83637.access$6100(this.audioScreen);
          if (this.audioScreen.seekBar != null) {
            this.audioScreen.seekBar.setProgress(0);
          }
          this.audioScreen.setCurrentTime("0:00");
          break;
        }
        // Runs after every state branch, including unmatched states, so the list rows reflect the
        // new player state.
        BaseAdapter adapter = (BaseAdapter)this.audioScreen.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else
      {
        if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action))
        {
          // One integer position drives both the bar progress and the TimeFormat label, keeping
          // them in step; without a seek bar, a static screen method is called instead.
          if (this.audioScreen.seekBar != null)
          {
            int i = paramIntent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
            this.audioScreen.seekBar.setProgress(i);
            this.audioScreen.setCurrentTime(TimeFormat.format(i));
            return;
          }
          paramContext = this.audioScreen;
          Audio83637.access$4000();
          return;
        }
        if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
          paramContext = this.audioScreen;
          Audio83637.access$4400();
          String str = paramIntent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
          String text;
          // Empty or missing text becomes the no_track string. Non-empty text is swapped for an
          // empty string only when the player is Stopped and the screen already shows something
          // other than no_track. Example: player Stopped, screen showing a track name, new text
          // given, and the label is cleared rather than updated.
          if ((str != null) && (str.length() != 0))
          {
            text = str;
            if (this.audioScreen.audioService != null)
            {
              text = str;
              if (this.audioScreen.audioService.getPlayerState() == PlayerState.Stopped)
              {
                text = str;
                if (this.audioScreen.nowPlayingText != null)
                {
                  text = str;
                  if (!this.audioScreen.nowPlayingText.equals(this.audioScreen.getString(R.string.no_track))) {
                    text = "";
                  }
                }
              }
            }
          }
          else
          {
            text = this.audioScreen.getString(R.string.no_track);
          }
          this.audioScreen.setNowPlayingText(text);
          return;
        }
        if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
          return;
        }
        if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action))
        {
          // Only a non-null ERROR_MESSAGE replaces the now-playing text; otherwise the label is
          // left as it was.
          String errorMessage = paramIntent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
          if (errorMessage != null) {
            this.audioScreen.setNowPlayingText(errorMessage);
          }
        }
      }
    }
  }
}
