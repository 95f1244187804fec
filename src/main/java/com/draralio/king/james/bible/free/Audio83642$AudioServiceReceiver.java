package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83642$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio83642 activity;
	
	
	public Audio83642$AudioServiceReceiver(Audio83642 activity)
	{
		super();
		this.activity = activity;
	}

	
 	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		
 	    // Process broadcasts from the audio service
	    if (!activity.isPlayingFromPlaylist())
            return;
        
        if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action))
        {
            // Player button states must change to allow pause/play
            String stateName = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
            int type = intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
            // valueOf throws if the state extra is missing or not a PlayerState name.
            PlayerState state = PlayerState.valueOf(stateName);
            
            switch (state)
            {
                case Stopped:
                    Audio83642.stopPositionTimer(activity);
                    Audio83642.updatePlayPauseButtons(activity, false);
                    Audio83642.refreshIndicators(activity);
                    // A stopped player clears the title unless it already shows the no-track text.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        activity.setTrackTitle("");
                    }
                    break;
                case Preparing:
                	if (activity.audioService != null)
                	{
                		activity.setTrackTitle(activity.audioService.getTrackTitle());
                	}
                	Audio83642.updatePlayPauseButtons(activity, true);
                	Audio83642.refreshIndicators(activity);
                    if (activity.seekBar != null)
                    	activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                    break;
                case Playing:
                    Audio83642.startPositionTimer();
                    activity.updateSeekBar();
                    Audio83642.updatePlayPauseButtons(activity, true);
                    Audio83642.refreshIndicators(activity);
                    break;
                case Paused:
                    Audio83642.updatePlayPauseButtons(activity, false);
                    Audio83642.updatePlaybackState(activity);
                    break;
                default:
                    break;
            }
            
            // Refreshes the list rows so the playing-track markers follow the new state.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
            	adapter.notifyDataSetChanged();
        }
        else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action))
        {
            // Seekbar must change
            if (activity.seekBar != null)
            {
            	final int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
    			activity.seekBar.setProgress(position);
            	activity.setCurrentTime(Audio83642.formatPosition(position));
            }
            else
            {
            	// With no seek bar there is nothing to update, so the timer that drives position
            	// updates is cleared.
            	Audio83642.clearPositionTimer();
            }
        }
        else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            Audio83642.onNowPlayingChanged();
            
        	String nowPlayingText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
            // Empty text shows the no-track message; a stopped player blanks any other title.
            if (nowPlayingText == null || nowPlayingText.length() == 0)
            	nowPlayingText = activity.getString(R.string.no_track);
            else if (activity.audioService != null &&
            		activity.audioService.getState() == PlayerState.Stopped &&
            		activity.statusText != null &&
            		!activity.statusText.equals(activity.getString(R.string.no_track)))
            {
            	nowPlayingText = "";
        	}
            activity.setTrackTitle(nowPlayingText);
        }
        else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action))
        {
        	// Nothing to do when the track changes
        }
        else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action))
        {
        	String errorMesssage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
        	if (errorMesssage != null)
				activity.setTrackTitle(errorMesssage);
        }
	}

}
