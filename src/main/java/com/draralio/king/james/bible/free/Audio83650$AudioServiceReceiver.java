/*
 * Updates the parent activity's playback screen from audio service broadcasts, and does nothing
 * while the activity has no current playlist. STATE_CHANGED sets the play/pause buttons, time
 * blinking, seek bar and title for the player state, then redraws the list. POSITION_CHANGED moves
 * the seek bar and time text, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message
 * as the title.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class Audio83650$AudioServiceReceiver extends BroadcastReceiver {
		final Audio83650 activity;
		
		public Audio83650$AudioServiceReceiver(Audio83650 parentActivity) {
			super();
			activity = parentActivity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {

			final String action = intent.getAction();

			// Every action is dropped while no playlist is current, so no update reaches the UI
			// then.
			if (activity.hasCurrentPlaylist()) {
				if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
					final String state = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
					intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
					// The STATE extra must hold a PlayerState name; a missing extra makes valueOf
					// throw NullPointerException, and an unknown name makes it throw
					// IllegalArgumentException.
					switch (PlayerState.valueOf(state)) {
                    	case Playing:
                    		Audio83650.access$3300();
                    		activity.refreshPlaybackUi();
                    		activity.updatePlayPauseButtons(true);
                    		activity.stopTimeBlink();
                    		break;
                    	// While preparing, the seek bar goes to 0 and the time to "0:00", and the
                    	// title comes from the service when it is bound.
                    	case Preparing:
                    		if (activity.audioService != null) {
                    			activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    		}
                    		activity.updatePlayPauseButtons(true);
                    		activity.stopTimeBlink();
        	        		if (activity.seekBar != null) {
    	            			activity.seekBar.setProgress(0);
            	    		}
        	        		activity.setCurrentTime("0:00");
    	        			break;
                    	// Paused is the only state that starts the time blink; every other case
                    	// stops it.
                    	case Paused:
                    		activity.updatePlayPauseButtons(false);
                    		activity.startTimeBlink();
                    		break;
                    	case Stopped:
                    		activity.resetProgress();
                    		activity.updatePlayPauseButtons(false);
                    		activity.stopTimeBlink();
                    		// The title is blanked on stop unless the status text already equals
                    		// the no_track string.
                    		if (activity.statusText != null) {
                    			if (! activity.statusText.equals(activity.getString(R.string.no_track))) {
                    				activity.setTrackTitle("");
                    			}
                    		}
                    		break; 
					}
					
        			// Redrawn after any state change; the adapter must be a BaseAdapter or the
        			// cast throws ClassCastException.
        			ListAdapter listAdapter = activity.getListAdapter();
                	if (listAdapter != null) {
                		((BaseAdapter) listAdapter).notifyDataSetChanged();
                	}
				}
				else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						// A missing position extra counts as 0.
						final int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setCurrentTime(TimeFormat.format(position));
					}
					else {
						Audio83650.access$4000();
					}
				}
				else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					Audio83650.access$4400();
					String nowPlaying = 
					    intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
					// Null or empty text falls back to the no_track string. Otherwise a stopped
					// player shows an empty title unless the status text equals no_track, so for
					// example "Track 1" arriving while Stopped clears the title.
					if (nowPlaying == null || nowPlaying.length() == 0) {
					    nowPlaying = activity.getString(R.string.no_track);
					}
					else {
					    if (activity.audioService != null) {
					        if (activity.audioService.getPlayerState() == PlayerState.Stopped) {
					            if (activity.statusText != null) {
					                if (! activity.statusText.equals(activity.getString(R.string.no_track))) {
					                    nowPlaying = "";
					                }
					            }
					        }
					    }
					}
					activity.setTrackTitle(nowPlaying);
				}
				else if (!"com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)
						&& "com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
				    final String errorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}
