/*
 * Updates the activity's player controls from the audio service's broadcasts, but only while the
 * activity reports its playlist as active. STATE_CHANGED picks seek bar, play/pause button, time
 * and title updates per PlayerState and then refreshes the list adapter. POSITION_CHANGED moves
 * the seek bar and time, and NOW_PLAYING_TEXT_CHANGED and ERROR set the track title. The activity
 * passed to the constructor receives all of these calls.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83664$AudioServiceReceiver extends BroadcastReceiver 
{
	final Audio83664 activity;

	public Audio83664$AudioServiceReceiver(Audio83664 activity) 
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction();
		// Every action, ERROR included, is dropped while the playlist is inactive.
		if (!activity.isPlaylistActive())
			return;
		
		if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) 
		{
			String state = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
			int playerType = intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
			
			// The STATE extra must be a PlayerState constant name; Enum.valueOf throws for an
			// unknown name or a missing extra.
			switch (PlayerState.valueOf(state)) 
			{
			case Playing:
				Audio83664.access$3300();
				activity.refreshSeekBar();
				activity.updatePlayPauseButtons(true);
				activity.showCurrentTime();
				break;
			case Paused:
				activity.updatePlayPauseButtons(false);
				activity.startProgressTicker();
				break;
			case Stopped:
				activity.resetSeekBar();
				activity.updatePlayPauseButtons(false);
				activity.showCurrentTime();
				// The title is cleared only if the status text isn't already the no_track string.
				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					activity.setTrackTitle("");
				break;
			case Preparing:
				if (activity.audioService != null)
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				activity.updatePlayPauseButtons(true);
				activity.showCurrentTime();
				if (activity.seekBar != null)
					activity.seekBar.setProgress(0);
				activity.setCurrentTime("0:00");
				break;
			default:
				break;
			}
			
			// Runs after every STATE_CHANGED, including states with no case; notifyDataSetChanged
			// makes the list rebind its rows for the new state.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
		else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) 
		{
			if (activity.seekBar != null)
			{
				// The same value sets the seek bar progress and, through TimeFormat, the shown
				// time, so both rest on one unit.
				int seekPosition = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(seekPosition);
				activity.setCurrentTime(TimeFormat.format(seekPosition));
			}
			else
				Audio83664.access$4000();
		}
		else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) 
		{
			
		}
		else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) 
		{
			Audio83664.access$4400();
			
			String nowPlayingTitle = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
			// Empty text shows no_track; otherwise the text is blanked while the player is stopped
			// and the status text isn't already no_track, matching the Stopped case of the state
			// handler.
			if (nowPlayingTitle == null || nowPlayingTitle.length() == 0)
				nowPlayingTitle = activity.getString(R.string.no_track);
			else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
				nowPlayingTitle = "";
				
			activity.setTrackTitle(nowPlayingTitle);
		}
		else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) 
		{
			String errorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
			if (errorMessage != null)
				activity.setTrackTitle(errorMessage);
		}
	}

}
