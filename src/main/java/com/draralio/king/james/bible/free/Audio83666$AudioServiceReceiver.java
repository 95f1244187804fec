/*
 * Updates the Audio83666 screen from audio-service broadcasts, but only while the activity reports
 * that it is playing a playlist. State changes drive the play buttons, seek bar, elapsed time,
 * progress blinking and track title, and then refresh the list adapter. Position changes move the
 * seek bar, now-playing text changes set the title, and errors show their message. Track-change
 * broadcasts are accepted but ignored.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83666$AudioServiceReceiver extends BroadcastReceiver {

	final Audio83666 activity;	// Enclosing instance
	
	
	public Audio83666$AudioServiceReceiver(Audio83666 audio83666) {
		activity = audio83666;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingPlaylist()) {
			
			if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
				String stateValue = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
				intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
				// valueOf throws when the STATE extra is null or names no PlayerState constant.
				PlayerState state = PlayerState.valueOf(stateValue);
				
				switch (state) {
				
					case Preparing:
	
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
				    	activity.updatePlayButtons(true);
						activity.stopProgressBlink();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						// A preparing track starts from zero, so the seek bar and the elapsed-time
						// label are reset together.
						activity.setTimeCurrent("0:00");
						break;
						
					case Playing:
	
						Audio83666.access$3300();
						activity.updateSeekBar();
				    	activity.updatePlayButtons(true);
						activity.stopProgressBlink();
						break;
						
					case Stopped:
	
						activity.resetSeekBar();
				    	activity.updatePlayButtons(false);
						activity.stopProgressBlink();
				    	// The title is cleared only when the status text is not the no-track
				    	// string, so that placeholder stays visible after a stop.
				    	if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
				    		activity.setTrackTitle("");
				    	}
						break;
						
					case Paused:
				    	activity.updatePlayButtons(false);
				    	// Paused is the only state that starts the blink; the other three stop it.
				    	activity.startProgressBlink();
						break;
				}
			    
			    // Runs after every state change so the list rows re-render with the new state.
			    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			    if (adapter != null) {
			    	adapter.notifyDataSetChanged();
			    }
			}
			else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
				
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					// The same position is formatted for the elapsed-time label.
					activity.setTimeCurrent(Audio83666.formatTime(position));
				}
				else {
					Audio83666.access$4000();
				}
			}
			else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				
				Audio83666.access$4400();
				String nowPlayingText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no-track string. When the player is stopped and
				// the title is not already that string, the title is cleared instead.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);
			}
			else
				
			if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
				
				// No action is taken on track changes
			}
			else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
				
				String errorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
				// Without an ERROR_MESSAGE extra the title is left unchanged.
				if (errorMessage != null)
					activity.setTrackTitle(errorMessage);
			}
		} // END if (activity.isPlayingPlaylist())
	}
}
