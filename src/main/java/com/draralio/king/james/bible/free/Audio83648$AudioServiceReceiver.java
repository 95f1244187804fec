/*
 * Turns playback-service broadcasts into UI updates on the owning Audio83648 activity, but only
 * while that activity is playing a playlist. STATE_CHANGED picks an update by PlayerState for the
 * buttons, title and seek bar, then forces a list redraw. POSITION_CHANGED moves the seek bar and
 * time label, NOW_PLAYING_TEXT_CHANGED sets the title with fallbacks, and ERROR shows the message
 * as the title. The receiver reads and writes the activity's fields directly.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83648$AudioServiceReceiver extends BroadcastReceiver {

	final Audio83648 activity;
	
	public Audio83648$AudioServiceReceiver(Audio83648 activity) {
		this.activity = activity;
	}
	
    /*
     * Process Broadcast messages received from the Audio playback Service
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // When the activity is not playing a playlist, every action is ignored, including errors.
        if (this.activity.isPlayingPlaylist()) {
            // Update UI based upon the playback state
            if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
                // The player type is read but its value is discarded.
                intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);

                // Enum.valueOf throws if the STATE extra is missing (null) or is not a PlayerState
                // constant name.
                PlayerState state = PlayerState.valueOf(stateString);
                
                switch(state) {
                case Playing:
                    Audio83648.clearRefreshingPlaylist();
                    this.activity.updatePlaybackUi();
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.updatePlayPauseControl();
                    break;
                case Paused:
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.setupAnimationTimer();
                    break;
                // A new track is being prepared, so the position resets to 0 and the time label to
                // "0:00" before playback begins.
                case Preparing:
                    if (this.activity.audioService != null) {
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    }
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.updatePlayPauseControl();
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }
                    this.activity.setCurrentTime("0:00");
                    break;
                // The title is cleared unless statusText equals the no_track string, in which case
                // that placeholder stays.
                case Stopped:
                    this.activity.endPlayingSession();
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.updatePlayPauseControl();
                    if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        this.activity.setTrackTitle("");
                    }
                    break;
                default:
                    break;
                }

                // Force redraw of the list
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // Skim position on seekBar and text indicator of playback position
            else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.draralio.king.james.bible.free.extra.SEEK_POSITION",
                            0 /* defaultValue */
                            );
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(Audio83648.textFromSeekValue(position));
                }
                else {
                    // Without a seek bar, the position from the broadcast is dropped and the
                    // activity's static refresh is used instead.
                    Audio83648.refreshSeekBar();
                }
            }
            else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {      
                Audio83648.onNowPlayingTextChanged();
                String newText = intent.getStringExtra(
                        "com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no_track string. With the player stopped,
                // real text is blanked unless statusText already shows no_track.
                if (newText == null || newText.length() == 0) {
                    newText = this.activity.getString(R.string.no_track); 
                }
                else if (this.activity.audioService != null && this.activity.audioService.getPlayerState() == PlayerState.Stopped) {
                    if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        newText = "";
                    }        
                }
                this.activity.setTrackTitle(newText);         
            }
            else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
                // No UI update on track change
            }     
            else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
                String errText = intent.getStringExtra(
                        "com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
                // An ERROR broadcast without a message leaves the title unchanged.
                if (null != errText) {
                    this.activity.setTrackTitle(errText);
                }
            }
        }
    }
    
}
