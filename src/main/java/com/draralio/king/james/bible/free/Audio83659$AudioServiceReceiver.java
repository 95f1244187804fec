package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the player screen from audio service broadcasts. Every broadcast is ignored until
 * activity.serviceConnected is true.
 */
public class Audio83659$AudioServiceReceiver extends BroadcastReceiver {
    	final Audio83659 activity;
    	
    	public Audio83659$AudioServiceReceiver(Audio83659 activity) {
			this.activity = activity;
		}
    	
		@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
			
    		if (activity.serviceConnected) {
    			if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
    				// The State of the player has changed.  Retrieve the current state 
    				// from the intent.
    				PlayerState newState = 
    					PlayerState.valueOf(intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE"));
    				intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);

    				switch (newState) {
    					case Preparing:
    						if (activity.audioService != null) {
    							activity.setTrackTitle(activity.audioService.getNowPlayingText());
    						}
    						activity.updatePlayPauseButtons(true);
    						activity.stopTimeBlinking();
    			        	// Reset the seek bar and its 'current position' indicator
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setCurrentTime("0:00");
							break;
    					
    					case Playing:
    						Audio83659.access$3300();
    		            	// As the current track is now playing, update the track 
    						// display in case the playlist has auto-advanced to the next track
    		            	activity.updateSeekBar();
    		            	activity.updatePlayPauseButtons(true);
    		            	activity.stopTimeBlinking();
    						break;
    					
    					case Stopped:
    		            	activity.resetSeekBar();
    		            	activity.updatePlayPauseButtons(false);
    		            	activity.stopTimeBlinking();
    						// The title is cleared only when it is not the no-track placeholder,
    						// so the placeholder stays visible.
    						if ((activity.statusText != null) &&
    							(!activity.statusText.equals(activity.getString(R.string.no_track)))) {
								// Clear the 'now playing' text view
    							activity.setTrackTitle("");
    						}
    						break;
    						
    					case Paused:
    						// The elapsed time blinks only while paused; Preparing, Playing and
    						// Stopped all stop the blinking.
    						activity.updatePlayPauseButtons(false);
    						// Save the current playback position
    						activity.startTimeBlinking();
        					break;
    					
    					default:
    						break;
    				}
    				
    				// Refresh the list so that the track states are redrawn
	    			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	    			if (adapter != null) adapter.notifyDataSetChanged();
    				
    			} else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
    				// The position of the player has changed.  Extract seek position
    				// from the intent and display it on the screen.
    				if (activity.seekBar != null) {
    					// The same seek position drives both the seek bar and the formatted time
    					// label.
    					int seekPosition = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
    					activity.seekBar.setProgress(seekPosition);
    					activity.setCurrentTime(Audio83659.formatTime(seekPosition));
    				} else {
    					Audio83659.access$4000();
    				}
    				
    			} else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    				// The text to be displayed in the 'now playing' text view has changed.
    				Audio83659.access$4400();

    				// Retrieve the new 'now playing' text 
	    			String nowPlayingText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
					if ((nowPlayingText == null) ||
						(nowPlayingText.length() == 0)) {
						// The 'now playing' text is empty, so display the placeholder text for no track.
						nowPlayingText = activity.getString(R.string.no_track);
					} else {
	    				// Non-empty text is still blanked while the player is stopped, matching
	    				// the Stopped branch.
	    				if ((activity.audioService != null) &&
	    					(activity.audioService.getPlayerState() == PlayerState.Stopped) &&
	    					(activity.statusText != null) &&
	    					(!activity.statusText.equals(activity.getString(R.string.no_track)))) {
	    					// The player is stopped, so clear the
	    					// 'now playing' text view
	    					nowPlayingText = "";
	    				}
					}
					// Update the text view that displays the current playing or paused track
					activity.setTrackTitle(nowPlayingText);

    			} else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
    				// Nothing to do when the current track changes

    			} else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
    				// Display the error message
    				String errorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
    				if (errorMessage != null) {
    					activity.setTrackTitle(errorMessage);
    				}
    			}
    		}
    	}
    }
