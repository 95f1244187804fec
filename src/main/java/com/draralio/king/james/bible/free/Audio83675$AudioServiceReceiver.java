/*
 * Updates the Audio83675 screen from audio-service broadcasts, but only while
 * owner.isServicePlayingPlaylist() is true. STATE_CHANGED maps the player state onto the seek bar,
 * the play and pause buttons, the time blink and the track title. POSITION_CHANGED moves the seek
 * bar and the time text, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message as
 * the title.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83675$AudioServiceReceiver extends BroadcastReceiver 
{
	final Audio83675 owner;

	public Audio83675$AudioServiceReceiver(Audio83675 owner) 
	{
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		if (owner.isServicePlayingPlaylist()) 
		{
			if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(String.valueOf(action))) 
			{
				String playerState = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
				int playerType = intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
				
				// The STATE extra must hold a PlayerState constant name; valueOf throws on null or
				// on an unknown name.
				switch (PlayerState.valueOf(playerState)) 
				{
				case Stopped:
					owner.resetSeekBar();
					owner.updatePlayPauseButtons(false);
					owner.stopTimeBlink();
					// When stopped, the title is blanked only if the status text is set and
					// differs from the no_track string.
					if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track)))
						owner.setTrackTitle("");
					
					break;
				case Preparing:
					if (owner.audioService != null)
						owner.setTrackTitle(owner.audioService.getNowPlayingText());
					owner.updatePlayPauseButtons(true);
					owner.stopTimeBlink();
					if (owner.seekBar != null)
						owner.seekBar.setProgress(0);
					owner.setCurrentTimeText("0:00");
					break;
				case Paused:
					owner.updatePlayPauseButtons(false);
					owner.startTimeBlink();
					break;
				case Playing:
					Audio83675.access$3300();
					owner.updatePlaybackUi();
					owner.updatePlayPauseButtons(true);
					owner.stopTimeBlink();
					break;
				default:
					break;
				}
				
				// The list adapter is refreshed after every STATE_CHANGED, including states that
				// fall to default.
				BaseAdapter baseAdapter = (BaseAdapter)owner.getListAdapter();
				if (baseAdapter != null)
					baseAdapter.notifyDataSetChanged();
			}
			else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(String.valueOf(action))) 
			{
				if (owner.seekBar != null)
				{
					// A missing position extra is read as 0, which resets the bar and shows the
					// time formatted by formatTime.
					int newPosition = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
					owner.seekBar.setProgress(newPosition);
					owner.setCurrentTimeText(Audio83675.formatTime(newPosition));
				}
				else
				{
					Audio83675.access$4000();
				}
			}
			else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(String.valueOf(action)))
			{
				Audio83675.access$4400();
				String msg = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
				// Empty or missing text shows the no_track string. Non-empty text is blanked while
				// the player is stopped and the status text differs from no_track, matching the
				// Stopped case above.
				if (msg == null || msg.length() == 0)
					msg = owner.getString(R.string.no_track);
				else
				{
					if (owner.audioService != null && owner.audioService.getPlayerState() == PlayerState.Stopped &&
							owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track)))
						msg = "";
				}
				owner.setTrackTitle(msg);
			}
			else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(String.valueOf(action))) 
			{
			}
			else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(String.valueOf(action))) 
			{
				String errorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
				if (errorMessage!= null)
					owner.setTrackTitle(errorMessage);
			}
		}
	}
}
