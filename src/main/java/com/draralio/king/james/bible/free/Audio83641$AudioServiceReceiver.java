/*
 * Updates the parent activity's playback controls from media-player broadcasts, and only while the
 * activity reports it is playing from a playlist. State changes drive the play/pause buttons, the
 * time blink, the seek bar and the track title, then redraw the list adapter. Position changes
 * move the seek bar and the time label. Now-playing text and error broadcasts set the track title.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * The AudioServiceReceiver inner class is used for receiving broadcast messages from the AudioService class.
 */
public class Audio83641$AudioServiceReceiver extends BroadcastReceiver {

	// Parent activity
	final Audio83641 activity;
	
	/**
	 * Constructor
	 * @param activity	Parent activity.
	 */
	public Audio83641$AudioServiceReceiver(Audio83641 activity) {
		super();
		// Every handler reads and writes the activity's fields through this reference, so the
		// activity passed in must not be null.
		this.activity = activity;
	}
	
	/*
	 * Handler for receiving those broadcast messages from the AudioService class that it is permissible
	 * for the activity to receive.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		// only react to the messages while playing from a playlist
        if (activity.isPlayingFromPlaylist()) {
			if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
	    		// state of media player has changed
				String newState = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
				intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws a NullPointerException if the STATE extra is missing, and an
				// IllegalArgumentException if it names no PlayerState constant.
				switch(PlayerState.valueOf(newState)) {
				// Before the new track reports progress, show the service's now-playing text, show
				// the buttons as playing, and reset the seek bar and time to 0:00.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
        			activity.updatePlayPauseButtons(true);
        			activity.stopTimeBlink();
        			if (activity.seekBar != null)
        				activity.seekBar.setProgress(0);
        			activity.setCurrentTime("0:00");
					break;
				// Stopping blanks the title unless the status text is already the no-track
				// message, so that message survives a stop.
				case Stopped:
					activity.resetProgress();
        			activity.updatePlayPauseButtons(false);
        			activity.stopTimeBlink();
        			if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
        				activity.setTrackTitle("");
					break;
				case Playing:
					Audio83641.access$3300();
	        		activity.updateProgress();
        			activity.updatePlayPauseButtons(true);
        			activity.stopTimeBlink();
					break;
				// Pausing leaves the progress where it is and makes the time blink instead.
				case Paused:
        			activity.updatePlayPauseButtons(false);
        			activity.startTimeBlink();
					break;
				default:
					break;
				}
				// The list is redrawn after every state, including unmatched ones, so that its
				// rows reflect the new player state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
				// position of media player has changed
				if (activity.seekBar != null) {
					// The position defaults to 0 when the extra is absent. The same value feeds
					// the seek bar and the formatted time label.
					int seekPosition = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(Audio83641.access$3000(seekPosition));
				} else {
					Audio83641.access$4000();
				}
		    } else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		    	// the text shown in the status area has changed
		    	Audio83641.access$4400();
		    	String nowPlayingText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
		    	// Missing or empty text falls back to the no-track message. Otherwise the title is
		    	// blanked when the service is Stopped and the status text isn't that message. For
		    	// example, with the service Stopped, status text "Genesis 1" and new text "Genesis
		    	// 2", the title becomes "".
		    	if (nowPlayingText == null || nowPlayingText.length() == 0) {
		    		nowPlayingText = activity.getString(R.string.no_track);
		    	} else {
		    		if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
		    			nowPlayingText = "";
		    		}
		    	}
		    	activity.setTrackTitle(nowPlayingText);
			} else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
				// Only a non-null message replaces the title; without one the title is left
				// unchanged.
				String message = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);;
				}
			}
		}
	}
}
