/*
 * Updates the Audio83646 player screen from playback-service broadcasts, but only while the owner
 * reports that its playlist is the one playing. State changes set the play/pause buttons, the seek
 * bar and the progress ticker, then redraw the list. Position changes move the seek bar and time
 * text. Text changes and errors set the track title.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Implements a broadcast receiver which monitors broadcasts from the playback service.
 */
public class Audio83646$AudioServiceReceiver extends BroadcastReceiver
{		
	// Owner activity instance.
	final Audio83646 owner;
	
	/**
	 * Constructor.
	 * 
	 * @param owner - The owner activity instance.
	 */
	public Audio83646$AudioServiceReceiver(Audio83646 owner)
	{
		super();
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();		
		
		// Every broadcast is ignored unless the owner's playlist is playing, so another playlist's
		// playback does not drive this screen.
		if (owner.isPlayingPlaylist())
		{
			if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action))
			{
				// Update the play/pause button with the playback state.
				String strState = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
				int type = intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the exact name of a PlayerState constant, otherwise
				// valueOf throws.
				switch (PlayerState.valueOf(strState))				
				{
			    // A track is about to start, so the title comes from the service, the buttons show
			    // the playing state, and the seek bar and time text reset to 0:00.
			    case Preparing:
			    	if (owner.playerService != null)
			    		owner.setTrackTitle(owner.playerService.getNowPlayingText());
			    	owner.updatePlayPauseButtons(true);
			    	owner.stopProgressTicker();			    	
			    	if (owner.seekBar != null)
			    		owner.seekBar.setProgress(0);
			    	owner.setCurrentTimeText("0:00");
			    	break;
			        case Stopped:
			        	owner.resetSeekBar();
			        	owner.updatePlayPauseButtons(false);
				        owner.stopProgressTicker();
				        // The title is cleared only if the status text is not already the no-track
				        // message, so that message stays on screen.
				        if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track)))
					        owner.setTrackTitle("");
			        	break;
			        case Playing:
			        	Audio83646.access$3300();
			        	owner.updateSeekBar();
			        	owner.updatePlayPauseButtons(true);
				        owner.stopProgressTicker();
			        	break;			
			        // Paused starts the ticker, while every other handled state stops it.
			        case Paused:		        	
			        	owner.updatePlayPauseButtons(false);
				        owner.startProgressTicker();
				        break;
			        default:
			        	break;			        
			    }
				
				// Update the view's track highlights.
				BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}	
			else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action))
			{
				if (owner.seekBar != null)
				{
					// The position defaults to 0 and is used both as the seek-bar progress and as
					// the input to TimeFormat.format.
					int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
					owner.seekBar.setProgress(position);
					owner.setCurrentTimeText(TimeFormat.format(position));
				}
				else
					Audio83646.access$4000();
			}		
			else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				Audio83646.access$4400();
				String title = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
				// An empty or missing title shows the no-track message. When the service is
				// stopped, the title is blanked instead, unless the status text already shows the
				// no-track message.
				if (title == null || title.length() == 0)
					title = owner.getString(R.string.no_track);
				else if (owner.playerService != null && owner.playerService.getPlayerState() == PlayerState.Stopped)
				{
					if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track)))
						title = "";
				}
				owner.setTrackTitle(title);
			}
			else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action))
			{
				
			}
			else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action))
			{
				String message = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");					
				if (message != null)
					owner.setTrackTitle(message);				
			}
		}
	}
}
