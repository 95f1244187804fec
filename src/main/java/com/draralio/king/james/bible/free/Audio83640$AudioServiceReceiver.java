/*
 * Keeps the Audio83640 screen in step with audio service broadcasts, but only while that activity
 * shows the playlist being played. State changes drive the play/pause buttons, the time blink, the
 * seek bar and the title, and then redraw the list. Position changes move the seek bar and the
 * elapsed time. Now-playing text and error messages set the title. The activity reference is fixed
 * at construction.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83640$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio83640 activity;
	
	public Audio83640$AudioServiceReceiver(Audio83640 activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
    public void onReceive(Context context, Intent intent)
    {
		final String action = intent.getAction();
		// Every action is ignored while a different playlist is playing.
		if (activity.isPlayingThisPlaylist())
		{
			if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action))
			{
				// The STATE extra must be the name of a PlayerState constant; Enum.valueOf throws
				// if it is missing or unknown.
				PlayerState newState = PlayerState.valueOf(intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE"));
				
				intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
				
				switch (newState)
				{
				// Preparing starts a new track, so progress is reset to zero and the buttons show
				// the playing state.
				case Preparing:
					if (activity.audioService != null)
					{
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Playing:
					Audio83640.ensureNotifyDataIsSynchronised();
					activity.updateSeekBar();
	    			activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					break;
				// Stopping clears the title unless statusText already equals the no-track string.
				case Stopped:
	    			activity.resetProgress();
	    			activity.updatePlayPauseButtons(false);
					activity.stopTimeBlink();
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						activity.setTrackTitle("");
					}
					break;
				// Paused keeps the current position shown and makes the elapsed time blink.
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startTimeBlink();
	    			break;
	    		default:
	    			break;
				}
				// Refresh list to update playing track and play/pause button
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null)
				{
					listAdapter.notifyDataSetChanged();
				}
			}
	        else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action))
	        {
	        	if (activity.seekBar != null)
	        	{
		            // The same position value, defaulting to 0, sets both the seek bar progress
		            // and the formatted elapsed time.
		            int currentPosition = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
		            activity.seekBar.setProgress(currentPosition);
		            activity.setCurrentTime(TimeFormat.format(currentPosition));
				}
	        	else
	        	{
	        		Audio83640.ensureSeekBarPositionOK();
	        	}
	        }
	        else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
	        {
	        	Audio83640.hideBufferingProgress();
		        String nowPlayingText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
		        // Empty text becomes the no-track string. Otherwise, when the service is stopped
		        // and statusText is not the no-track string, the title is blanked instead.
		        if (nowPlayingText == null || nowPlayingText.length() == 0)
		        {
		        	nowPlayingText = activity.getString(R.string.no_track);
		        }
		        else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped)
		        {
		        	if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
		        	{
		        		nowPlayingText = "";
		        	}
		        }
		        activity.setTrackTitle(nowPlayingText);
	        }
	        else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action))
	        {
	        	// Nothing to do when the track changes
	        }
	        else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action))
	        {
		        String msg = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
		        if (msg != null)
		        {        
		        	activity.setTrackTitle(msg);
		        }
	        }
		}
    }
}
