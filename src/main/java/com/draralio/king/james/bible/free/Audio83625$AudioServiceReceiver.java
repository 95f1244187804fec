/*
 * Updates the Audio83625 screen from playback broadcasts. Player state changes drive the
 * play/pause buttons, seek bar, time label, blink effect and list. Position updates move the seek
 * bar or, when there is none, refresh the notification. Text and error broadcasts set the track
 * title. Every broadcast is ignored unless isPlayingHere() holds on the wrapped instance.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83625$AudioServiceReceiver
extends BroadcastReceiver
{
	/**
	 * The Audio83625 instance whose views are updated; its own audioService field is the playback
	 * object queried for now-playing text and player state.
	 */
	final Audio83625 audioService;
	
	public Audio83625$AudioServiceReceiver(Audio83625 as)
	{
		super();
		audioService = as;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (audioService.isPlayingHere()) {
			if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action))
			{
					String stateName = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
					int playerType = intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
					// The state extra must hold the exact name of a PlayerState constant; valueOf
					// throws IllegalArgumentException for any other name.
					PlayerState state = PlayerState.valueOf(stateName);
					switch (state)
					{
						case Preparing:
							if (audioService.audioService != null) {
								audioService.setTrackTitle(audioService.audioService.getNowPlayingText());
							}
							audioService.updatePlayPauseButtons(true);
							audioService.clearBlink();
							if (audioService.seekBar!=null)
								audioService.seekBar.setProgress(0);
							audioService.setCurrentTime("0:00");
							break;
						case Stopped:
							audioService.resetSeekBar();
							audioService.updatePlayPauseButtons(false);
							audioService.clearBlink();
							// A title already showing the no_track text is kept, so a stop only
							// blanks a real track name.
							if (audioService.statusText != null && !audioService.statusText.equals(audioService.getString(R.string.no_track))) {
								audioService.setTrackTitle("");
							}
		                    break;
						case Playing:
							Audio83625.refreshPlaybackState();
							audioService.updateSeekBar();
							audioService.updatePlayPauseButtons(true);
							audioService.clearBlink();
							break;
						case Paused:
							audioService.updatePlayPauseButtons(false);
							audioService.blink();
		                    break;
						default:
							break;
					}
					
					// The list is redrawn after every state change, including unmatched ones, so
					// its rows reflect the new state.
					BaseAdapter listAdapter = (BaseAdapter)audioService.getListAdapter();
					if (listAdapter!=null) {
						listAdapter.notifyDataSetChanged();
					}
			}
			else
			if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action))
			{
				if (audioService.seekBar!=null) {
					int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
					audioService.seekBar.setProgress(position);
					audioService.setCurrentTime(Audio83625.formatTime(position));
				} else {
					Audio83625.updateNotification();
				}
			}
			else
			if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				Audio83625.refreshPlaybackState();
				String nowPlayingText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
				// Example: an empty text becomes the no_track string, while a real title that
				// arrives when the player is Stopped and no_track isn't shown is replaced by an
				// empty title.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = audioService.getString(R.string.no_track);
				} else if (audioService.audioService != null 
						&& audioService.audioService.getPlayerState()==PlayerState.Stopped
						&& audioService.statusText != null
						&& !audioService.statusText.equals(audioService.getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				audioService.setTrackTitle(nowPlayingText);
			}
			else
			if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else
			if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action))
			{
				String playerErrorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
				if (playerErrorMessage != null) {
					audioService.setTrackTitle(playerErrorMessage);
				}
			}
		}
	}
	
}
