/*
 * Updates an Audio83649 instance from player broadcasts while it plays a playlist. State changes
 * drive the play button, controls, seek bar and now-playing text, and then redraw the list.
 * Position broadcasts move the seek bar and elapsed time. Text and error broadcasts set the
 * now-playing line. It keeps the instance it was built with and reads that instance's fields
 * directly.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83649$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio83649 audio;
	
	public Audio83649$AudioServiceReceiver(Audio83649 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		
		// Every broadcast is ignored unless a playlist is playing, so nothing below runs
		// otherwise.
		if (audio.isPlayingPlaylist())
		{
			if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action))
			{
				String state_name = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
				int player_type = intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
				
				// The STATE extra must hold the exact name of a PlayerState constant, because
				// valueOf matches names only.
				switch (PlayerState.valueOf(state_name))
				{
					case Preparing:
						if (audio.audioService != null)
						{
							audio.setNowPlayingText(audio.audioService.getNowPlayingText());
						}
						audio.updatePlayButton(true);
						audio.updateControls();

						if (audio.seekBar != null)
						{
							// Preparing a new track resets the seek bar and elapsed time to the
							// start before any position broadcast arrives.
							audio.seekBar.setProgress(0);
						}
						
						audio.setCurrentTime("0:00");
						break;
					case Stopped:
						audio.onPlaybackStopped();
						audio.updatePlayButton(false);
						audio.updateControls();

						// Clears the now-playing line on stop, but leaves the no_track placeholder
						// in place if that is what it already shows.
						if ((audio.nowPlayingText != null) && !audio.nowPlayingText.equals(audio.getString(R.string.no_track)))
						{
							audio.setNowPlayingText("");
						}
						break;
					case Playing:
						Audio83649.prepareTrackDisplay();
						audio.updateNowPlaying();
						audio.updatePlayButton(true);
						audio.updateControls();
						break;
					case Paused:
						audio.updatePlayButton(false);
						audio.onPlaybackPaused();
						break;
					default:
						break;
				}
				
				// After any state broadcast the list is redrawn, so its rows reflect the new
				// player state.
				BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
				
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action))
			{
				if (audio.seekBar != null)
				{
					// One position value drives both the seek bar and the elapsed-time label, so
					// the two stay in step.
					int seek_position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
					audio.seekBar.setProgress(seek_position);
					String elapsedTime = Audio83649.formatTime(seek_position);
					audio.setCurrentTime(elapsedTime);
				}
				else
				{
					// Without a seek bar the position is not shown directly, so the whole playback
					// UI is refreshed instead.
					Audio83649.refreshPlaybackUi();
				}
			}
			else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				Audio83649.prepareNowPlayingText();
				String now_playing_text = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
				
				// A missing or empty text shows the no_track placeholder. A real text that arrives
				// while the player is stopped is blanked unless the line already shows the
				// placeholder. For example, if the player is stopped and the line shows a title, a
				// new title gives an empty line.
				if ((now_playing_text == null) || (now_playing_text.length() == 0))
				{
					now_playing_text = audio.getString(R.string.no_track);
				}
				else if ((audio.audioService != null) && (audio.audioService.getPlayerState() == PlayerState.Stopped) && (audio.nowPlayingText != null) && !audio.nowPlayingText.equals(audio.getString(R.string.no_track)))
				{
					now_playing_text = "";
				}
				
				audio.setNowPlayingText(now_playing_text);
			}
			else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action))
			{
				// No action needed when the track changes
			}
			else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action))
			{
				// Only a non-null error message replaces the now-playing line; otherwise the line
				// stays as it was.
				String msg = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
				
				if (msg != null)
				{
					audio.setNowPlayingText(msg);
				}
			}
		}
	}
	
}
