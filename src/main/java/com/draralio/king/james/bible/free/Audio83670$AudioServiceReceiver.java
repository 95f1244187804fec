/*
 * Updates the Audio83670 screen from playback broadcasts. STATE_CHANGED drives the play/pause
 * buttons, the status text, blinking and the seek bar; POSITION_CHANGED moves the seek bar and
 * time label; NOW_PLAYING_TEXT_CHANGED sets the status text; ERROR shows its message. Every
 * broadcast is ignored unless the activity reports that the service is playing its playlist.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83670$AudioServiceReceiver
extends BroadcastReceiver {
    final Audio83670 activity;

    public Audio83670$AudioServiceReceiver(Audio83670 audio) {
        this.activity = audio;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This guard comes before any action check, so no broadcast updates the screen while the
        // service plays something other than this playlist.
        if (!this.activity.isServicePlayingPlaylist()) {
            return;
        }
        if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
            // The result is discarded, so the player type has no effect.
            intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
            // Enum.valueOf throws on a null or unknown state string, so the sender must always
            // include a valid STATE extra.
            PlayerState playerState = PlayerState.valueOf(state);
            switch (playerState) {
                case Preparing: {
                    if (this.activity.audioService != null) {
                        this.activity.setStatusText(this.activity.audioService.getNowPlayingText());
                    }
                    this.activity.updatePlayPauseButtons(true);
                    Audio83670.stopStatusBlink(this.activity);
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }
                    this.activity.setCurrentTime("0:00");
                    break;
                }
                case Stopped: {
                    Audio83670.resetSeekBar(this.activity);
                    this.activity.updatePlayPauseButtons(false);
                    Audio83670.stopStatusBlink(this.activity);
                    if (this.activity.statusText == null) break;
                    // A status of no_track is kept after a stop, while any other text is cleared.
                    if (this.activity.statusText.equals(this.activity.getString(R.string.no_track))) break;
                    this.activity.setStatusText("");
                    break;
                }
                case Playing: {
                    Audio83670.access$3300();
                    this.activity.updateSeekBar();
                    this.activity.updatePlayPauseButtons(true);
                    Audio83670.stopStatusBlink(this.activity);
                    break;
                }
                case Paused: {
                    this.activity.updatePlayPauseButtons(false);
                    Audio83670.startStatusBlink(this.activity);
                    break;
                }
            }
            // After any state change the list adapter is notified, so its rows redraw for the new
            // state.
            BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
            if (this.activity.seekBar != null) {
                int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
                this.activity.seekBar.setProgress(position);
                // The same position is also shown as text through Audio83670.formatTime.
                this.activity.setCurrentTime(Audio83670.formatTime(position));
            } else {
                Audio83670.access$4000();
            }
        } else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            Audio83670.access$4400();
            String nowPlayingText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
            // Empty text becomes no_track; non-empty text becomes "" when the player is stopped
            // and the status is not already no_track.
            if (nowPlayingText == null || nowPlayingText.length() == 0) {
                nowPlayingText = this.activity.getString(R.string.no_track);
            } else if (this.activity.audioService != null && this.activity.audioService.getPlayerState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                nowPlayingText = "";
            }
            this.activity.setStatusText(nowPlayingText);
        } else if (!"com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action) && "com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
            if (errorMessage != null) {
                this.activity.setStatusText(errorMessage);
            }
        }
    }
}
