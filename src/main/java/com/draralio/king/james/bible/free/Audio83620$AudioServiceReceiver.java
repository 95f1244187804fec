/*
 * Updates the Audio83620 screen from audio-service broadcasts, but only while the owner's
 * isPlayingHere returns true; otherwise every broadcast is dropped. STATE_CHANGED maps the player
 * state to the play/pause buttons, time blinking, seek bar and title, then refreshes the list
 * adapter. POSITION_CHANGED moves the seek bar and time, and NOW_PLAYING_TEXT_CHANGED and ERROR
 * set the title.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83620$AudioServiceReceiver extends BroadcastReceiver {
   final Audio83620 owner;

   public Audio83620$AudioServiceReceiver(Audio83620 owner) {
      this.owner = owner;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if(this.owner.isPlayingHere()) {
         if("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
            // The player type is read but its value is discarded.
            intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
            // Enum valueOf throws if the STATE extra is missing (NullPointerException) or is not a
            // PlayerState name.
            switch(PlayerState.valueOf(stateName)) {
               case Preparing:
                  if(this.owner.audioService != null) {
                     this.owner.setTrackTitle(this.owner.audioService.getNowPlayingText());
                  }
                  this.owner.updatePlayPauseButtons(true);
                  this.owner.stopTimeBlink();
                  if(this.owner.seekBar != null) {
                     this.owner.seekBar.setProgress(0);
                  }
                  // Resetting to zero here stops the previous track's position from showing while
                  // the next one prepares.
                  this.owner.setCurrentTime("0:00");
                  break;
               case Stopped:
                  this.owner.resetProgress();
                  this.owner.updatePlayPauseButtons(false);
                  this.owner.stopTimeBlink();
                  // The title is cleared only when it does not already show the no-track text, so
                  // that placeholder survives a stop.
                  if(this.owner.statusText != null && !this.owner.statusText.equals(this.owner.getString(R.string.no_track))) {
                     this.owner.setTrackTitle("");
                  }
                  break;
               case Playing:
                  Audio83620.access$3300();
                  this.owner.refreshSeekBar();
                  this.owner.updatePlayPauseButtons(true);
                  this.owner.stopTimeBlink();
                  break;
               case Paused:
                  this.owner.updatePlayPauseButtons(false);
                  this.owner.startTimeBlink();
                  break;
               default:
                  break;
            }

            // Runs after every state change, including unhandled states, so list rows redraw with
            // the new state.
            BaseAdapter adapter = (BaseAdapter)this.owner.getListAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else if("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
            if(this.owner.seekBar != null) {
               int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
               this.owner.seekBar.setProgress(position);
               this.owner.setCurrentTime(Audio83620.formatTime(position));
            } else {
               // With no seek bar, the update falls back to updatePlaybackUi.
               Audio83620.updatePlaybackUi();
            }
         } else if("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            Audio83620.access$4400();
            String nowPlayingText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
            // Null or empty text becomes the no-track string. Non-empty text is blanked when the
            // service is Stopped and the title is not already the placeholder.
            if(nowPlayingText != null && nowPlayingText.length() != 0) {
               if(this.owner.audioService != null && this.owner.audioService.getPlayerState() == PlayerState.Stopped && this.owner.statusText != null && !this.owner.statusText.equals(this.owner.getString(R.string.no_track))) {
                  nowPlayingText = "";
               }
            } else {
               nowPlayingText = this.owner.getString(R.string.no_track);
            }

            this.owner.setTrackTitle(nowPlayingText);
         } else if("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
            // track changes need no handling here
         } else if("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
            // A broadcast without a message leaves the title unchanged.
            if(errorMessage != null) {
               this.owner.setTrackTitle(errorMessage);
            }
         }
      }

   }
}
