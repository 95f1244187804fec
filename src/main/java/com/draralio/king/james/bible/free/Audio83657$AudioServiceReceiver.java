/*
 * Updates a player screen from audio-service broadcasts, but only while the activity reports that
 * it is playing a playlist. STATE_CHANGED sets the title, the play/pause buttons, blinking and the
 * seek bar by player state, then refreshes the list adapter. POSITION_CHANGED moves the seek bar
 * and the elapsed time. NOW_PLAYING_TEXT_CHANGED sets the title, ERROR shows its message, and any
 * other action changes nothing.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83657$AudioServiceReceiver extends BroadcastReceiver {
	final Audio83657 activity;

	public Audio83657$AudioServiceReceiver(Audio83657 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (activity.isPlayingPlaylist()) {
			if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
				// The STATE extra must match a PlayerState constant name, since valueOf accepts
				// nothing else.
				PlayerState state = PlayerState.valueOf(intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE"));
				int playerType = intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
				// Paused is the only state that starts blinking, and every other state listed
				// stops it. Stopped clears the title only when the status text is not already
				// no_track.
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						String trackTitle = activity.audioService.getNowPlayingText();
						activity.setTrackTitle(trackTitle);
					}
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;
				case Playing:
					Audio83657.access$3300();
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startBlinking();
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopBlinking();
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				}
				// Runs after every state change so that list rows can redraw against the new
				// state.
				final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// Defaults to 0; the same value sets both the bar and the formatted time, for
					// example 0 shows as the bar at its start.
					int seekPosition = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					String mins = Audio83657.formatTime(seekPosition);
					activity.setTimeCurrent(mins);
				} else {
					Audio83657.access$4000();
				}
			} else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio83657.access$4400();
				String nowPlaying = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows no_track. A non-empty text is blanked when the
				// service is stopped and the status text is something other than no_track.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getPlayerState() == PlayerState.Stopped
						&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlaying = "";
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
