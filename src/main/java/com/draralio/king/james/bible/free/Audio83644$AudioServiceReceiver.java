/*
 * Turns player broadcasts into updates on the owning screen. A state change updates the play
 * button, controls, status text and seek bar for that state, and then redraws the list. Position,
 * now-playing text and error broadcasts each update their own view, and a track change does
 * nothing.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83644$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio83644 owner;
	
	public Audio83644$AudioServiceReceiver(Audio83644 audio83643)
	{
		owner = audio83643;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{			
		String action = intent.getAction();
		
		// While the owner is not running, every broadcast is dropped without touching any view.
		if (!owner.isRunning())
			return;
					
		if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action))
		{
			String playerStateStr = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
			intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0); 
			
			// States not listed fall to the default case, which makes no change before the list
			// redraw.
			switch (PlayerState.valueOf(playerStateStr))
			{
				case Preparing:
				{
					if (owner.audioService != null)
						owner.setStatusText(owner.audioService.getNowPlayingText());
					
					owner.updatePlayButton(true);
					owner.updateControls();
					
					if (owner.seekBar != null)
						owner.seekBar.setProgress(0);
					 
					// A track being prepared starts from the beginning, so the seek bar and time
					// label both reset to zero.
					owner.setCurrentTime("0:00");
					break;
				}
					
				case Stopped:
				{	
					owner.onPlaybackStopped();
					owner.updatePlayButton(false);
					owner.updateControls();
					
					// The no-track message stays visible on stop; any other status text is
					// cleared.
					if ((owner.statusText != null) && !owner.statusText.equals(owner.getString(R.string.no_track)))
						owner.setStatusText("");
	
					break;
				}
			
				case Playing:
				{
					owner.resume();
					owner.updateNowPlaying();
					owner.updatePlayButton(true);
					owner.updateControls();
					break;
				}
			
				case Paused:
				{
					owner.updatePlayButton(false);
					owner.pause();
					break;
				}
				
				default:
				{
					break;
				}
			}
				
			// Redrawn after every state change so the list rows reflect the new player state.
			BaseAdapter listAdapter = (BaseAdapter)owner.getListAdapter();
			if (listAdapter != null)
			{	
				listAdapter.notifyDataSetChanged();
			}
		}
		
		else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action))
		{	
			// With no seek bar, the owner's updateSeekBar runs instead, and the position extra is
			// not read.
			if (owner.seekBar != null)
			{
				int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
				owner.seekBar.setProgress(position);
				owner.setCurrentTime(Audio83644.access$3000(position));
			}
			else
				owner.updateSeekBar();
		}
		
		else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{	
			owner.onNowPlayingTextChanged();
			
			String msgText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
			// Empty text becomes the no-track message. Non-empty text is cleared when the player
			// is stopped and the status is not already the no-track message, matching the Stopped
			// case.
			if ((msgText == null) || (msgText.length() == 0))
			{
				msgText = owner.getString(R.string.no_track);
			}
			else if ((owner.audioService != null) && 
					(owner.audioService.getPlayerState() == PlayerState.Stopped) &&
					(owner.statusText != null) && 
					!owner.statusText.equals(owner.getString(R.string.no_track)))
			{
				msgText = "";
			}
			owner.setStatusText(msgText);
		}
		
		else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action))
		{
			// Nothing to update on a track change.
		}
		
		else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action))
		{	
			String errorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
			if (errorMessage != null)
			{
				owner.setStatusText(errorMessage);
			}
		}
	}
}
