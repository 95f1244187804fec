/*
 * Updates an Audio83636 screen's playback controls from audio-service broadcasts, acting only
 * while activity.isServicePlayingPlaylist() is true. STATE_CHANGED maps the player state onto the
 * play/pause buttons, the blinking time display and the track title, then refreshes the list.
 * POSITION_CHANGED moves the seek bar and time text, and NOW_PLAYING_TEXT_CHANGED and ERROR set
 * the title text.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// This class receives broadcast events from the audio service.
	public class Audio83636$AudioServiceReceiver extends BroadcastReceiver {
		final Audio83636 activity;

		public Audio83636$AudioServiceReceiver(Audio83636 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Broadcasts that arrive while the service is not playing this screen's playlist are
			// dropped.
			if (activity.isServicePlayingPlaylist()) {
				if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
					intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
					// valueOf throws if the STATE extra is missing or is not a PlayerState name.
					PlayerState state = PlayerState.valueOf(stateName);

					switch (state) {
					case Stopped: {
						activity.resetProgress();
						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlink();

						// Clear the now playing text.
						if (activity.statusText != null) {
							final String txt = activity.getString(R.string.no_track);
							// The title is cleared only when statusText does not equal the
							// no_track string.
							if (!activity.statusText.equals(txt)) {
								activity.setTrackTitle("");
							}
						}
						break;
					}
					case Preparing: {
						if (activity.audioService != null) {
							String msg = activity.audioService.getNowPlayingText();
							activity.setTrackTitle(msg);
						}

						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();

						// Reset the display.
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}

						// A track being prepared starts from position zero, so the time text
						// resets with the seek bar.
						activity.setCurrentTime("0:00");
						break;
					}
					case Playing: {
						Audio83636.access$3300();
						activity.updatePlaybackUi();

						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						break;
					}
					case Paused:
						activity.updatePlayPauseButtons(false);
						// Only Paused starts the blink; the other states stop it.
						activity.startTimeBlink();
						break;
					}

					// Refresh the list.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						int seekPos;

						seekPos = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPos);
						activity.setCurrentTime(TimeFormat.format(seekPos));
					} else {
						Audio83636.access$4000();
					}
				} else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					Audio83636.access$4400();
					String msg = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
					// Empty or missing text shows the no_track string; when the player is stopped
					// and statusText differs from no_track, an empty title is shown instead.
					if (msg == null || msg.length() == 0) {
						msg = activity.getString(R.string.no_track);
					} else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						msg = "";
					}

					activity.setTrackTitle(msg);
				} else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
					String errorMsg = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
					if (errorMsg != null) {
						activity.setTrackTitle(errorMsg);
					}
				}
			}
		}
	}
