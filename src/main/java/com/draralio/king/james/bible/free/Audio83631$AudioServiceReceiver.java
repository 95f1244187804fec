/*
 * Mirrors player broadcasts onto the activity. State changes drive the play button, seek bar, time
 * text and now-playing text, position updates move the seek bar, and text or error broadcasts set
 * the now-playing line. Nothing is done while the activity reports that it is not bound, and
 * track-change broadcasts change nothing.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83631$AudioServiceReceiver extends BroadcastReceiver {
	
	private static final String BROADCAST_STATE_CHANGED = "com.draralio.king.james.bible.free.broadcast.STATE_CHANGED";
	private static final String BROADCAST_POSITION_CHANGED = "com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED";
	private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED";
	private static final String BROADCAST_TRACK_CHANGED = "com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED";
	private static final String BROADCAST_ERROR = "com.draralio.king.james.bible.free.broadcast.ERROR";
	private static final String EXTRA_STATE = "com.draralio.king.james.bible.free.extra.STATE";
	private static final String EXTRA_PLAYER_TYPE = "com.draralio.king.james.bible.free.extra.PLAYER_TYPE";
	private static final String EXTRA_SEEK_POSITION = "com.draralio.king.james.bible.free.extra.SEEK_POSITION";
	private static final String EXTRA_NOW_PLAYING_TEXT = "com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT";
	private static final String EXTRA_ERROR_MESSAGE = "com.draralio.king.james.bible.free.extra.ERROR_MESSAGE";
	
	final Audio83631 audio;
	
	/**
	 * Holds the activity whose views and player every branch updates; the reference stays fixed
	 * for the life of the receiver.
	 */
	public Audio83631$AudioServiceReceiver(Audio83631 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// ignore player broadcasts while the activity is not bound
		if(audio.isBound() == false) return;
		
		if(BROADCAST_STATE_CHANGED.equals(action)) {
			String stateName = intent.getStringExtra(EXTRA_STATE);
			intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
			// The STATE extra must name a PlayerState constant, because valueOf throws on an
			// unknown name.
			PlayerState state = PlayerState.valueOf(stateName);
			switch(state)
			{
			// Preparing already counts as playing for the button, and the seek bar and time text
			// go back to the start for the new track.
			case Preparing:
				if(audio.player != null) {
					audio.setNowPlayingText(audio.player.getNowPlayingText());					
				}
				audio.setIsPlaying(true);
				audio.updatePlayButton();
				
				// reset seek
				if(audio.seekBar != null)
					audio.seekBar.setProgress(0);
				audio.setTimeText("0:00");
				break;
			// On stop the now-playing text is cleared, unless it already shows the no-track
			// message, which is kept.
			case Stopped:
				audio.stopSeekUpdate();
				audio.setIsPlaying(false);
				audio.updatePlayButton();
				if(audio.nowPlayingText != null
				&& !audio.nowPlayingText.equals(audio.getString(R.string.no_track)))
					audio.setNowPlayingText("");
				break;
			case Playing:
				// Playing restarts the periodic seek updates and calls refreshState before the
				// button is marked as playing.
				audio.resetSeekUpdate();
				audio.refreshState();
				audio.setIsPlaying(true);
				audio.updatePlayButton();
				break;
			case Paused:
				audio.setIsPlaying(false);
				audio.updatePause();
				break;
			}					

			// The list adapter is told to redraw after every state change, whichever case ran.
			final BaseAdapter adapter = 
				(BaseAdapter)audio.getListAdapter();
				
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}		
		else if(BROADCAST_POSITION_CHANGED.equals(action)) {
			// set the progress on the seek bar
			if(audio.seekBar != null) {
				// A missing position extra reads as 0, which moves the bar back to the start.
				int seekPosition = intent.getIntExtra(EXTRA_SEEK_POSITION, 0);
				audio.seekBar.setProgress(seekPosition);
				audio.setTimeText(audio.formatSeekTime(seekPosition));
			}
			else audio.startSeekUpdate();
		}
		else if(BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
			audio.updateNowPlayingView();
			
			String text = 
				intent.getStringExtra(EXTRA_NOW_PLAYING_TEXT);
			
			// Example: an empty text shows the no-track message. A non-empty text that arrives
			// while the player is Stopped and the line shows something other than no-track clears
			// the line instead.
			if(text == null || text.length() == 0)
				text = audio.getString(R.string.no_track);
			else if(audio.player != null
			&& audio.player.getPlayerState() == PlayerState.Stopped
			&& audio.nowPlayingText != null
			&& !audio.nowPlayingText.equals(audio.getString(R.string.no_track)))
				text = "";				
			
			audio.setNowPlayingText(text);
		}
		else if(BROADCAST_TRACK_CHANGED.equals(action)) {
			// nothing to do
		}
		else if(BROADCAST_ERROR.equals(action)) {
			String errorMessage = 
				intent.getStringExtra(EXTRA_ERROR_MESSAGE);
			
			// An error broadcast without a message leaves the current text in place.
			if(errorMessage != null) {
				audio.setNowPlayingText(errorMessage);
			}
		}
	}

}
