/*
 * Turns playback broadcasts into updates of the owning activity's screen: the title text, the play
 * and pause buttons, the seek bar, the elapsed-time text and the progress ticker. The receiver is
 * built with the activity it drives and uses that activity's fields and methods directly,
 * including the audio service handle, which may be null. Actions and extras are matched by exact
 * string, so a sender must use the same names shown here.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** 
	 * Receives playback broadcasts from the audio service and updates the activity.
	 */
	public class Audio83674$AudioServiceReceiver extends BroadcastReceiver
	{
	    // The owning activity
	    final Audio83674 audioActivity;

		public Audio83674$AudioServiceReceiver(final Audio83674 aud)
		{
		    this.audioActivity = aud;
		}
		
		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Checked before any action is dispatched, so while the playlist is inactive no state,
			// position, text or error broadcast reaches the screen.
			if (this.audioActivity.isPlaylistActive())
			{
				if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action))
				{
					final String state = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
					intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
					// The STATE extra must hold the exact name of a PlayerState constant;
					// Enum.valueOf throws on a missing or unknown name, and the broadcast is then
					// not handled.
					PlayerState playerState = PlayerState.valueOf(state);
					switch (playerState)
					{
					case Preparing:
						// The title is taken from the service only when a service handle exists;
						// the buttons, ticker, seek bar and time text are reset either way.
						if (this.audioActivity.audioService != null)
						{
							this.audioActivity.setTrackTitle(this.audioActivity.audioService.getNowPlayingText());
						}
					    this.audioActivity.updatePlayPauseButtons(true);
					    this.audioActivity.stopProgressTicker();
						if (this.audioActivity.seekBar != null)
						{
							this.audioActivity.seekBar.setProgress(0);
						}
					    this.audioActivity.setCurrentTimeText("0:00");
						break;
					case Playing:
					    Audio83674.access$3300();
					    this.audioActivity.updateSeekBar();
					    this.audioActivity.updatePlayPauseButtons(true);
					    this.audioActivity.stopProgressTicker();
						break;
					case Paused:
					    this.audioActivity.updatePlayPauseButtons(false);
					    this.audioActivity.startProgressTicker();
						break;
					case Stopped:
					    this.audioActivity.resetSeekBar();
						this.audioActivity.updatePlayPauseButtons(false);
						this.audioActivity.stopProgressTicker();
						// On stop the title is blanked only when the shown text is not the
						// no-track message, so that message stays visible.
						if ((this.audioActivity.statusText != null) && !this.audioActivity.statusText.
	    					equals(this.audioActivity.getString(R.string.no_track)))
	    				{
    		    			this.audioActivity.setTrackTitle("");
	    				}
						break;
					default:
						break;
					}
					// Runs after every state case, including states with no case of their own, so
					// the list rebinds its rows on each state change.
					BaseAdapter adapter = (BaseAdapter)this.audioActivity.getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action))
				{
					if (this.audioActivity.seekBar != null)
					{
						final int seekPos = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
						this.audioActivity.seekBar.setProgress(seekPos);
						this.audioActivity.setCurrentTimeText(Audio83674.formatTime(seekPos));
					}
					else
					{
	    		    	Audio83674.access$4000();
					}
				}
				else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
				{
					Audio83674.access$4400();
					String text = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
					// Example: a missing or empty text shows the no-track message; a text such as
					// "Genesis 1" sent while the service is stopped and the screen shows something
					// other than the no-track message becomes ""; otherwise the text is shown as
					// sent.
					if ((text == null) || (text.length() == 0))
					{
						// No text was supplied, so show the "no track" message.
	    				text = this.audioActivity.getString(R.string.no_track);
					}
					else if ((this.audioActivity.audioService != null) &&
						(this.audioActivity.audioService.getPlayerState() == PlayerState.Stopped) &&
						(this.audioActivity.statusText != null) && !this.audioActivity.statusText.
	    					equals(this.audioActivity.getString(R.string.no_track)))
					{
	    			    text = "";
					}
					this.audioActivity.setTrackTitle(text);
				}
				else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action))
				{
				}
				else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action))
				{
	                final String message = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
					if (message != null)
					{
						this.audioActivity.setTrackTitle(message);
					}
				}
			}
		}
		
	}
