/*
 * Mirrors the audio service's broadcasts onto the Audio83645 screen, given to it at construction.
 * A player state change drives the seek bar, play/pause buttons, time ticker and track title, a
 * position change moves the seek bar and time label, and now-playing and error texts go into the
 * title. Every broadcast is ignored unless the activity reports it is playing from its playlist.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83645$AudioServiceReceiver extends BroadcastReceiver {
	final Audio83645 activity;

	public Audio83645$AudioServiceReceiver(Audio83645 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingFromPlaylist()) {
			if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
				int playerType = intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
				BaseAdapter listAdapter;
				// valueOf throws if the STATE extra is missing or is not a PlayerState name.
				switch (PlayerState.valueOf(state)) {
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopTimeTicker();
					// The title is cleared only when it is not already the no-track text, so that
					// placeholder stays after a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					Audio83645.access$3300();
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopTimeTicker();
					break;
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopTimeTicker();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					// A track being prepared starts from zero on both the seek bar and the time
					// label.
					activity.setCurrentTime("0:00");
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startTimeTicker();
					break;
				}
				// Runs after every handled state, so the list rows are redrawn to match it.
				listAdapter = (BaseAdapter)activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(Audio83645.access$3000(position));
				} else {
					Audio83645.access$4000();
				}
			} else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio83645.access$4400();
				String text = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no-track string. Real text is blanked when the
				// player is Stopped and the title is not already the no-track string, which
				// matches what the Stopped case does.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null) {
						PlayerState playerState = activity.audioService.getPlayerState();
						if (playerState == PlayerState.Stopped) {
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								text = "";
							}
						}
					}
				}
				activity.setTrackTitle(text);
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
