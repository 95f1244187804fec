/*
 * Updates the owning Audio83629 screen from player broadcasts, but only while
 * owner.isInForeground() is true; broadcasts that arrive in the background are dropped. Playback
 * state changes drive the controls, seek bar, time text and now-playing text, then refresh the
 * list adapter. Position changes move the seek bar and time text. Now-playing text changes and
 * error messages are shown in the now-playing area.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83629$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once by the constructor; every handler reads and updates the screen through it.
	 */
	final Audio83629 owner;

	public Audio83629$AudioServiceReceiver(Audio83629 owner) {
		this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if (owner.isInForeground()) {
	        if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
	        	String playerStateString = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
	        	intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
	        	// valueOf needs the STATE extra to be an exact PlayerState name; a missing extra
	        	// or an unknown name throws.
	        	PlayerState playerState = PlayerState.valueOf(playerStateString);
	        	
	        	BaseAdapter listAdapter;
	        	
				switch (playerState) {
        		case Preparing:
	                // While preparing, the service's now-playing text is shown if the service
	                // reference is set, and the seek bar and time text are reset to the start.
	                if (null != owner.audioService) {
	                	owner.showNowPlayingText(owner.audioService.getNowPlayingText());
	                }
	                Audio83629.access$3900(owner, true);
	                Audio83629.access$6100(owner);
	                if (null != owner.seekBar){
	                	owner.seekBar.setProgress(0);
	                }
        			owner.setTimeText("0:00");
        			break;
        		case Playing:
        			Audio83629.access$3300();
        			owner.updatePlayerControls();
                    Audio83629.access$3900(owner, true);
                    Audio83629.access$6100(owner);
        			break;
        		case Paused:
                    Audio83629.access$3900(owner, false);
        			Audio83629.access$6800(owner);
        			break;
        		case Stopped:
        			Audio83629.access$6500(owner);
                    Audio83629.access$3900(owner, false);
                    Audio83629.access$6100(owner);
        			// On Stopped the now-playing text is cleared unless it already shows the
        			// no_track string.
        			if (null != (owner.nowPlayingText)
        				&& !(owner.nowPlayingText).equals(owner.getString(R.string.no_track))) {
        				owner.showNowPlayingText("");
        			}
    				break;
        		}
	            
	            // Runs after every state branch, so list rows are redrawn for the new state.
	            listAdapter = (BaseAdapter)owner.getListAdapter();
	            if (null != listAdapter) {
	            	listAdapter.notifyDataSetChanged();
	            }

	        } else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {

	        	// Without a seek bar the position is dropped and the time text is left as it was.
	        	if (null != owner.seekBar) {
	        		int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
	        		owner.seekBar.setProgress(position);
	        		owner.setTimeText(Audio83629.access$3000(position));
	        	} else {
	        		Audio83629.access$4000();
	        	}

	        } else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	        	
	        	Audio83629.access$4400();
	        	String text = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
        		// Empty or missing text shows the no_track string. Otherwise, if the player is
        		// stopped and something other than no_track is already shown, the text is blanked:
        		// a new title arriving after a stop displays as "".
        		if (null == text
        			|| text.length() == 0) {
        			text = owner.getString(R.string.no_track);
        		} else if (null != owner.audioService
        			&& owner.audioService.getPlayerState() == PlayerState.Stopped
        			&& null != owner.nowPlayingText
    				&& !(owner.nowPlayingText).equals(owner.getString(R.string.no_track))) {
        			text = "";
        		}
        		owner.showNowPlayingText(text);
        	        
	        } else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {

	        } else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {

	        	// A missing message is ignored and the current text is kept.
	        	String message = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
	        	if (null != message) {
	        		owner.showNowPlayingText(message);
	        	}

	        }
        }
    }
}
