/*
 * Keeps the Audio83653 screen in step with player broadcasts. State changes set the play/pause
 * buttons, ticker, seek bar and title; position updates move the seek bar and time label;
 * now-playing text and error messages become the title. Every broadcast is ignored unless the
 * owner is playing its current playlist.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83653$AudioServiceReceiver extends BroadcastReceiver {
    final Audio83653 owner;
    
    
    public Audio83653$AudioServiceReceiver(Audio83653 audio) {
        super();
        owner = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Updates from a different playlist would overwrite this screen's controls, so they are
        // dropped here.
        if (!owner.isPlayingCurrentPlaylist()) {
            return;
        }

        if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
            intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
            // The STATE extra must name a PlayerState constant; otherwise valueOf throws.
            PlayerState state = PlayerState.valueOf(stateName);
            switch (state) {
                // Preparing resets progress to zero and shows "0:00". The buttons are set with
                // true, as in Playing; Stopped and Paused pass false.
                case Preparing:
                    if (owner.audioService != null) {
                        owner.setTrackTitle(owner.audioService.getNowPlayingText());
                    }
                    Audio83653.refreshPlayPauseButtons(owner, true);
                    Audio83653.stopTicker(owner);
                    if (owner.seekBar != null) {
                        owner.seekBar.setProgress(0);
                    }
                    owner.setCurrentTime("0:00");
                    break;
                case Stopped:
                    Audio83653.resetSeekBar(owner);

                    Audio83653.refreshPlayPauseButtons(owner, false);
                    Audio83653.stopTicker(owner);
                    // The title is cleared only when the status text is present and differs from
                    // the no_track string.
                    if (!(owner.statusText == null || owner.statusText.equals(owner.getString(R.string.no_track)))) {
                        owner.setTrackTitle("");
                    }
                    break;
                case Playing:
                    Audio83653.isCachingEnabled();
                    owner.updateSeekBar();
                    Audio83653.refreshPlayPauseButtons(owner, true);
                    Audio83653.stopTicker(owner);
                    break;
                // Paused is the only state here that starts the ticker; Preparing, Stopped and
                // Playing stop it.
                case Paused:
                    Audio83653.refreshPlayPauseButtons(owner, false);
                    Audio83653.startTicker(owner);
                    break;
                default:
                    break;
            }
            // Every handled state change also redraws the list, so row indicators follow the new
            // state.
            BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
            // Without a seek bar, the position is neither shown nor formatted.
            if (owner.seekBar != null) {
                int pos = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
                owner.seekBar.setProgress(pos);
                owner.setCurrentTime(Audio83653.formatTime(pos));
            }
            else {
                Audio83653.isLoggingEnabled();
            }
        }
        else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            Audio83653.isMetadataEnabled();
            String nowPlayingText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
            // Empty text falls back to the no_track string. Non-empty text is blanked while the
            // service is Stopped and the status shows something other than no_track.
            if (nowPlayingText == null || nowPlayingText.length() == 0) {
                nowPlayingText = owner.getString(R.string.no_track);
            }
            else if (owner.audioService != null && owner.audioService.getPlayerState() == PlayerState.Stopped && 
                    (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track)))) {
                // Clear the text while playback is stopped
                nowPlayingText = "";
            }
            owner.setTrackTitle(nowPlayingText);
        }
        else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
        }
        else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
            String msg = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
            if (msg != null) {
                owner.setTrackTitle(msg);
            }
        }
    }

}
