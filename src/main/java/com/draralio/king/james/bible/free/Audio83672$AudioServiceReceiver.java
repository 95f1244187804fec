/*
 * Updates the player screen from playback service broadcasts. State changes drive the play/pause
 * buttons, progress ticker, seek bar and title. Position changes move the seek bar and time label.
 * Now-playing text and error messages replace the title. Every broadcast is ignored while the
 * player is not playing a playlist.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83672$AudioServiceReceiver extends BroadcastReceiver {

	final Audio83672 player;

	public Audio83672$AudioServiceReceiver(Audio83672 player)
	{
		this.player = player;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

		if (!player.isPlayingPlaylist())
		{
			// Ignore service broadcasts while not bound
		}
		else if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action))
		{
			final String state = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
			intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
			PlayerState playerState = PlayerState.valueOf(state);
			switch (playerState)
			{
			case Playing:
				Audio83672.access$3300();
				player.updateSeekBar();
				// notify UI
				player.updatePlayPauseButtons(true);
				Audio83672.stopProgressTicker(player);
				break;
			case Preparing:
				if (player.service != null) player.setTrackTitle(player.service.getNowPlayingText());
				// show progress bar
				player.updatePlayPauseButtons(true);
				Audio83672.stopProgressTicker(player);
				// show 0:00 and 0%
				if (player.seekBar != null) player.seekBar.setProgress(0);
				player.setCurrentTime("0:00");
				break;
			case Paused:
				// hide progress bar
				player.updatePlayPauseButtons(false);
				// Paused is the only state that starts the ticker. Each other state stops it.
				Audio83672.startProgressTicker(player);
				break;
			case Stopped:
				Audio83672.resetProgress(player);
				// hide progress bar
				player.updatePlayPauseButtons(false);
				Audio83672.stopProgressTicker(player);
				// clear the now playing text unless it shows the no-track message
				if (player.statusText != null && !player.statusText.equals(player.getString(R.string.no_track)))
					player.setTrackTitle("");
				break;
			}
			// Redrawn after every state change, whichever case matched.
			final BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
		else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action))
		{
			if (player.seekBar != null)
			{
				final int seekPosition = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
				// The same position feeds the seek bar and, formatted by TimeFormat, the time
				// label.
				player.seekBar.setProgress(seekPosition);
				player.setCurrentTime(TimeFormat.format(seekPosition));
			}
			else
			{
				Audio83672.access$4000();
			}
		}
		else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action))
		{
			// Track changes need no handling here
		}
		else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			Audio83672.access$4400();
			String nowPlaying = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
			// Missing or empty text shows the no-track message. While the service is stopped, any
			// other text becomes an empty title unless the label already shows the no-track
			// message, matching the Stopped case above.
			if (nowPlaying == null || nowPlaying.length() == 0)
				nowPlaying = player.getString(R.string.no_track);
			else if (player.service != null && (player.service.getPlayerState() == PlayerState.Stopped) && player.statusText != null && !player.statusText.equals(player.getString(R.string.no_track)))
				nowPlaying = "";
			player.setTrackTitle(nowPlaying);
		}
		else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action))
		{
			final String error = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
			// A broadcast without a message leaves the title as it was.
			if (error != null)
				player.setTrackTitle(error);
		}
	}

}
