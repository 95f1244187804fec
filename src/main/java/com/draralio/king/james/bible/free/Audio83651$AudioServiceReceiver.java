/*
 * Mirrors player-service broadcasts onto an Audio83651 activity's controls. State changes drive
 * the play/pause buttons, time blinking, seek bar and title. Position updates move the seek bar
 * and time text. Now-playing text and error messages set the title. Everything is ignored unless
 * the activity is playing its playlist.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83651$AudioServiceReceiver extends BroadcastReceiver { 
	
	final Audio83651 activity;

	public Audio83651$AudioServiceReceiver(Audio83651 activity) {
		super();
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
    	final String action = intent.getAction();
		if (!activity.isPlayingPlaylist()) {
    		return;
    	}
    	if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
    		final String state = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
    		intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
    		// Enum.valueOf throws if the state extra is missing or not a PlayerState name.
    		switch (PlayerState.valueOf(state)) {
    		case Preparing:
    			if (activity.playerService != null) {
        			activity.setTrackTitle(activity.playerService.getNowPlayingText());
    			}
    			activity.updatePlayPauseButtons(true);
    			activity.stopTimeBlink();
    			if (activity.seekBar != null) {
    				activity.seekBar.setProgress(0);
    			}
    			activity.setCurrentTimeText("0:00");
    			break;
    		case Playing:
    			Audio83651.access$3300();
    			activity.updateSeekBar();
    			activity.updatePlayPauseButtons(true);
    			activity.stopTimeBlink();
    			break;
    		case Paused:
    			activity.updatePlayPauseButtons(false);
    			activity.startTimeBlink();
    			break;
    		case Stopped:
    			activity.resetSeekBar();
    			activity.updatePlayPauseButtons(false);
    			activity.stopTimeBlink();
    			// The title is cleared only when it does not already show the no-track text.
    			if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
    				activity.setTrackTitle("");
    			}
    			break;
    		}
    		// The list is redrawn after every state change so its rows match the new state.
    		BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
    		if (adapter != null) {
    			adapter.notifyDataSetChanged();
    		}
    	} else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
    		if (activity.seekBar != null) {
        		int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
        		activity.seekBar.setProgress(position);
        		activity.setCurrentTimeText(TimeFormat.format(position));
    		}
    		else {
    			Audio83651.access$4000();
    		}
    	} else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    		Audio83651.access$4400();
    		String text = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
    		// Empty text becomes the no-track string; real text is blanked while the player is
    		// stopped, unless the no-track string is showing.
    		if (text == null || text.length() == 0) {
    			text = activity.getString(R.string.no_track);
    		} else {
        		if (activity.playerService != null && activity.playerService.getPlayerState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
        			text = "";
        		}
    		}
    		activity.setTrackTitle(text);
    	} else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
    	} else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
    		
    		String errMsg = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
    		if (errMsg != null)
    			activity.setTrackTitle(errMsg);
    	}
    }
    
}
