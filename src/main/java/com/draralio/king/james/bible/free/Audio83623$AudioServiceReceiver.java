/*
 * Updates the Audio83623 player screen from audio-service broadcasts, but only while the player
 * reports it is playing a playlist. The action picks the branch. State changes set the play/pause
 * buttons, blinking, seek bar and title, then redraw the list. Position changes move the seek bar
 * and elapsed time. Now-playing text and error broadcasts set the track title.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83623$AudioServiceReceiver extends BroadcastReceiver {

	final Audio83623 player;

	public Audio83623$AudioServiceReceiver(Audio83623 player) {
		this.player = player;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (player.isPlayingPlaylist()) {
			
			if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
				intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
				
				// PlayerState.valueOf throws if the STATE extra is missing or is not a PlayerState
				// name.
				switch (PlayerState.valueOf(state)) {
				// Preparing resets the display for a new track: buttons are set as in Playing,
				// blinking stops, and progress and time go back to zero.
				case Preparing:
					if (player.audioService != null) {
						player.setTrackTitle(player.audioService.getNowPlayingText());
					}
					player.updatePlayPauseButtons(true);
					player.stopBlinking();
					if (player.seekBar != null) {
						player.seekBar.setProgress(0);
					}
					player.setCurrentTime("0:00");
					break;
				case Playing:
					Audio83623.refreshNowPlaying();
					player.updateSeekBar();
					player.updatePlayPauseButtons(true);
					player.stopBlinking();
					break;
				// Paused is the only handled state that starts blinking; every other one stops it.
				case Paused:
					player.updatePlayPauseButtons(false);
					player.startBlinking();
					break;
				case Stopped:
					player.resetSeekBar();
					player.updatePlayPauseButtons(false);
					player.stopBlinking();
					// The title is cleared only when the status text is set and is not already the
					// no_track string, so that placeholder stays on screen.
					if (player.statusText != null && !player.statusText.equals(player.getString(R.string.no_track))) {
						player.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				
				// Refresh display from model data, to display current Playing icon beside item
                BaseAdapter myAdapter = (BaseAdapter) player.getListAdapter();
                // The adapter is refreshed after every state broadcast, so list rows redraw from
                // current model data.
                if(myAdapter != null) {
                	myAdapter.notifyDataSetChanged();
                }

            } else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
				// With no seek bar, the elapsed text is refreshed instead; otherwise
				// SEEK_POSITION, defaulting to 0, sets the progress and the formatted time.
				if (player.seekBar != null) {
					int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
					player.seekBar.setProgress(position);
					player.setCurrentTime(Audio83623.formatTime(position));
				} else {
					Audio83623.updateElapsedText();
				}
			} else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio83623.refreshNowPlaying();

				String statusText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
				// Empty or missing text falls back to no_track. Otherwise, if the service is
				// Stopped and the current title is real text, the title is blanked.
				if (statusText == null || statusText.length() == 0) {
					statusText = player.getString(R.string.no_track);
				} else if (player.audioService != null && player.audioService.getPlayerState() == PlayerState.Stopped) {
					if (player.statusText != null && !player.statusText.equals(player.getString(R.string.no_track)))
						statusText = "";
				}
				player.setTrackTitle(statusText);

			} else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here
			} else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
				// An ERROR broadcast without a message leaves the title unchanged.
				if (errorMessage != null) {
					player.setTrackTitle(errorMessage);
				}
			}
        }
	}
}
