/*
 * Updates the Audio83676 screen from audio-service broadcasts: player state changes, seek
 * position, now-playing text and errors. A broadcast is ignored unless the activity reports that
 * it is playing a playlist. State changes set the play/pause buttons, the time blinking, the seek
 * bar and the title, and then refresh the list so its rows match the new state.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class Audio83676$AudioServiceReceiver extends BroadcastReceiver {

	final Audio83676 activity;

	/**
	 * The receiver reads and writes this activity's fields and views directly, so it must only be
	 * registered while the activity is alive.
	 */
	public Audio83676$AudioServiceReceiver(final Audio83676 audioActivity) {
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if (activity.isPlayingPlaylist()) {
			if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
				final String state = intent
						.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
				intent.getIntExtra(
						"com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);

				// A missing STATE extra makes valueOf throw, and so does a name that is not a
				// PlayerState constant.
				switch (PlayerState.valueOf(state)) {
				// Shows the new track title and resets the seek bar and time to zero before
				// playback starts.
				case Preparing:
					if (activity.audioService != null) {
						final String nowPlaying = activity.audioService
								.getNowPlayingText();
						activity.setTrackTitle(nowPlaying);
					}
					activity.updatePlayPauseButtons( true);
					Audio83676.stopTimeBlink(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
				case Stopped:
					Audio83676.resetProgress(activity);
					activity.updatePlayPauseButtons( false);
					Audio83676.stopTimeBlink(activity);
					// Blanks the title unless statusText already equals the no_track string.
					if (activity.statusText != null
							&& !activity.statusText
									.equals(activity
											.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					Audio83676.access$3300();
					activity.updateSeekBar();
					activity.updatePlayPauseButtons( true);
					Audio83676.stopTimeBlink(activity);
					break;
				case Paused:
					activity.updatePlayPauseButtons( false);
					Audio83676.startTimeBlink(activity);
					break;
				}
				// The cast requires the list adapter to be a BaseAdapter; notifyDataSetChanged
				// redraws the rows after any of the four state changes.
				ListAdapter adapter = activity.getListAdapter();
				if (adapter != null) {
					((BaseAdapter) adapter).notifyDataSetChanged();
				}
			} else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position defaults to 0 and is used both as the seek bar progress and as
					// the value passed to formatTime.
					final int seekPosition = intent.getIntExtra(
							"com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					final String currentTimeText = Audio83676
							.formatTime(seekPosition);
					activity.setCurrentTimeText(currentTimeText);
				} else {
					Audio83676.access$4000();
				}
			} else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio83676.access$4400();

				String nowText = intent
						.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
				// Missing or empty text falls back to the no_track string.
				if (nowText == null || nowText.length() == 0) {
					nowText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getPlayerState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity
								.getString(R.string.no_track))) {
					// While stopped, keep the title blank unless it already shows 'No Track'
					nowText = "";
				}
				activity.setTrackTitle(nowText);
			} else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
				
			} else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
				final String message = intent
						.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
