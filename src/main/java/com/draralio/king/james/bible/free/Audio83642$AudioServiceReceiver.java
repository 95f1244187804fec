/*
 * Keeps the playlist screen's player controls in step with the audio service's broadcasts: the
 * play/pause button, seek bar, elapsed time, blinking time display and track title. Every
 * broadcast is ignored unless the activity is playing from its playlist, and each action string
 * selects one branch of updates.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83642$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The screen whose views and service binding are updated. onReceive runs on the main thread,
	 * so the views can be changed directly.
	 */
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
            // The STATE extra must hold an exact PlayerState name. A missing or unknown name makes
            // valueOf throw.
            PlayerState state = PlayerState.valueOf(stateName);
            
            switch (state)
            {
                case Stopped:
                    Audio83642.resetProgress(activity);
                    Audio83642.updatePlayPause(activity, false);
                    Audio83642.stopTimeBlink(activity);
                    // On stop, the title is cleared only when the status text is set and does not
                    // already show the no-track message.
                    if (activity.mStatusText != null && !activity.mStatusText.equals(activity.getString(R.string.no_track)))
                    {
                        activity.setTrackTitle("");
                    }
                    break;
                case Preparing:
                	if (activity.mAudioService != null)
                	{
                		// While preparing, the title comes from the service, and the seek bar and
                		// time restart at 0 and 0:00.
                		activity.setTrackTitle(activity.mAudioService.getNowPlayingText());
                	}
                	Audio83642.updatePlayPause(activity, true);
                	Audio83642.stopTimeBlink(activity);
                    if (activity.mSeekBar != null)
                    	activity.mSeekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                    break;
                case Playing:
                    Audio83642.isTrackInfoAvailable();
                    activity.updateSeekBar();
                    Audio83642.updatePlayPause(activity, true);
                    Audio83642.stopTimeBlink(activity);
                    break;
                case Paused:
                    Audio83642.updatePlayPause(activity, false);
                    Audio83642.startTimeBlink(activity);
                    break;
                default:
                    break;
            }
            
            // After any state change the adapter is told its data changed, so the list rows are
            // redrawn for the new state.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
            	adapter.notifyDataSetChanged();
        }
        else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action))
        {
            // Seekbar must change
            if (activity.mSeekBar != null)
            {
            	// The same position value drives both the seek bar progress and the formatted time
            	// text. A missing extra gives 0.
            	final int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
    			activity.mSeekBar.setProgress(position);
            	activity.setCurrentTime(Audio83642.formatTime(position));
            }
            else
            {
            	Audio83642.isDebugBuild();
            }
        }
        else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            Audio83642.isErrorReportingEnabled();
            
        	String nowPlayingText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
            // Missing or empty text shows the no-track message. Otherwise, if the service is
            // stopped and the status text shows something else, an empty title is used instead of
            // the new text.
            if (nowPlayingText == null || nowPlayingText.length() == 0)
            	nowPlayingText = activity.getString(R.string.no_track);
            else if (activity.mAudioService != null &&
            		activity.mAudioService.getPlayerState() == PlayerState.Stopped &&
            		activity.mStatusText != null &&
            		!activity.mStatusText.equals(activity.getString(R.string.no_track)))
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
        	// A null message leaves the title unchanged.
        	if (errorMesssage != null)
				activity.setTrackTitle(errorMesssage);
        }
	}

}
