/*
 * Reflects player service broadcasts in the owning Audio83617 screen: state changes, seek
 * position, now-playing text and error messages. Nothing happens unless owner.isPlaylistActive()
 * is true. Each action updates the owner's seek bar, play/pause buttons, progress ticker and track
 * title through the owner's own methods.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83617$AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio83617 owner;
	
	public Audio83617$AudioServiceReceiver(Audio83617 owner) {
		this.owner = owner;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
		if (owner.isPlaylistActive()) {
            if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
		    	String playerStateName = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
		    	intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
		
	            // Enum.valueOf throws if the STATE extra is not a PlayerState name.
	            PlayerState playerState = PlayerState.valueOf(playerStateName);
	            switch (playerState) {
	                case Playing:
	                    Audio83617.prepareTrackDisplay();
	                    owner.updatePlaybackControls();
	                    owner.updatePlayPauseButtons(true);
	                    // The ticker is stopped while playing and started when paused.
	                    owner.stopProgressTicker();
	                    break;
	
	                case Paused:
	                    owner.updatePlayPauseButtons(false);
	                    owner.startProgressTicker();
	                    break;
	
	                case Stopped:
	                    owner.resetSeekBar();
	                    owner.updatePlayPauseButtons(false);
	                    owner.stopProgressTicker();
	                    // On stop, the title is blanked unless the status text already shows the
	                    // no-track string.
	                    if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track))) {
	                    	owner.setTrackTitle("");
	                    }
	                    break;
	
                    // While a track prepares, the title comes from the service's now-playing text,
                    // and the position display resets to 0 and "0:00".
                    case Preparing:
                    	if (owner.playerService != null) {
                    		owner.setTrackTitle(owner.playerService.getNowPlayingText());
                    	}
                        owner.updatePlayPauseButtons(true);
	                    owner.stopProgressTicker();
                    	if (owner.seekBar != null) {
                    		owner.seekBar.setProgress(0);
                    	}
                    	owner.setCurrentTime("0:00");
	                    break;
	            }
	            
	            // The track list is redrawn after every state change so each row reflects the new
	            // player state.
	            BaseAdapter trackListAdapter = (BaseAdapter) owner.getListAdapter();
	            if (trackListAdapter != null) {
	                trackListAdapter.notifyDataSetChanged();
	            }
	
            } else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
            	
                if (owner.seekBar != null) {
                    // The same integer drives both the seek bar and the time text formatted by
                    // Audio83617.formatTime.
                    int seekPosition = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
                    owner.seekBar.setProgress(seekPosition);
                    owner.setCurrentTime(Audio83617.formatTime(seekPosition));
                } else {
                    Audio83617.clearPositionDisplay();
                }
                
            } else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            	
                Audio83617.clearNowPlayingState();
                
                String trackTitle = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows the no-track string. When the player is stopped and
                // the status text is not that string, the title is blanked instead.
                if (trackTitle == null || trackTitle.length() == 0) {
                	trackTitle = owner.getString(R.string.no_track);
                } else if (owner.playerService != null && owner.playerService.getPlayerState() == PlayerState.Stopped &&
                        owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track))) {
                    trackTitle = "";
                }
                owner.setTrackTitle(trackTitle);
                
            } else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
            	
            } else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
                // The error message is shown in the track title slot; a missing message leaves the
                // title unchanged.
                String trackTitle = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
                if (trackTitle != null) {
                	owner.setTrackTitle(trackTitle);
                }
            }
		}
	}
}
