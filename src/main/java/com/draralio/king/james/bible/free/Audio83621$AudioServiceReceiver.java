/*
 * Updates an Audio83621 screen from audio-service broadcasts, acting only while the activity
 * reports playback as active. State changes reset or refresh the seek bar, time label and track
 * title and make several calls on the activity, then refresh the list adapter. Position changes
 * move the seek bar and elapsed time, while now-playing text and error broadcasts set the title
 * line. The receiver reads the activity's audioService, seekBar and statusText fields directly.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83621$AudioServiceReceiver extends BroadcastReceiver {
	final Audio83621 activity;

	
	
	
	public Audio83621$AudioServiceReceiver(Audio83621 activity) {
		this.activity = activity;
	}


		

	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		BaseAdapter adapter;
		
		if (activity.isPlaybackActive()) {
			
			if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
				intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
				// valueOf throws NullPointerException if the STATE extra is absent and
				// IllegalArgumentException if it names no PlayerState constant.
				final PlayerState newState = PlayerState.valueOf(stateName);
				
				// States without a case do nothing here and go straight to the adapter refresh
				// below.
				switch (newState) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					Audio83621.access$3900(activity, true);
					Audio83621.access$6100(activity);

					// A preparing track starts at zero, so the bar and label are reset before
					// playback begins.
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					} 
					activity.setTimeCurrent("0:00");
					break;
					
				case Playing:
					Audio83621.access$3300();
					activity.refreshSeekBar();
					Audio83621.access$3900(activity, true);
					Audio83621.access$6100(activity);
					break;
					
				case Paused:
					Audio83621.access$3900(activity, false);
					Audio83621.access$6800(activity);
					break;
					
				case Stopped:
					Audio83621.access$6500(activity);
					Audio83621.access$3900(activity, false);
					Audio83621.access$6100(activity);
					// Clears the title unless statusText already holds the no-track string.
					if ((activity.statusText != null) && 
						!activity.statusText.equals(
							activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				}
								
				// Runs after every state change so list rows can redraw for the new state.
				adapter = (BaseAdapter) activity.getListAdapter();
				
				if (adapter != null) {					
					adapter.notifyDataSetChanged();					
				}
				
			} else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
				
				if (activity.seekBar != null) {
					final int seekPosition = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					// The same seek value drives both the bar and the formatted label, so they
					// stay in step.
					activity.setTimeCurrent(Audio83621.access$3000(seekPosition));
				} else {
					Audio83621.access$4000();
				}
				
			} else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio83621.access$4400();
				String nowPlaying = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");

				// A missing or empty text shows the no-track string; a non-empty one is blanked
				// when the player is stopped and statusText isn't the no-track string, matching
				// the Stopped case above.
				if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
					nowPlaying = activity.getString(R.string.no_track);
				} else if ((activity.audioService != null) &&
						(activity.audioService.getPlayerState() == PlayerState.Stopped) &&
						(activity.statusText != null) &&  
						!activity.statusText.equals(activity.getString(R.string.no_track))) {					
					nowPlaying = "";
				}
				
				activity.setTrackTitle(nowPlaying);

			} else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
				
				
			} else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
				final String errorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
				
				// Only a non-null message replaces the title.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
				
			}

		}
	}
}
