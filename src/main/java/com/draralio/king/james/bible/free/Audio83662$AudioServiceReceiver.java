/*
 * Updates an Audio83662 screen from the audio service's broadcasts, working directly on the
 * activity's fields. A state change drives the title, the play/pause buttons, the progress ticker
 * and the seek bar; a position change moves the seek bar; a text change sets the title; and an
 * error shows its message. Every broadcast is ignored while serviceBound is false.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

	public class Audio83662$AudioServiceReceiver extends BroadcastReceiver {
		final Audio83662 activity;
		
		public Audio83662$AudioServiceReceiver(final Audio83662 activity) {
			this.activity = activity;
		}
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (activity.serviceBound) {
				if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
					final String state = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
					intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
	
					// valueOf throws NullPointerException if the STATE extra is missing, and
					// IllegalArgumentException if the extra is not a PlayerState constant.
					switch (PlayerState.valueOf(state)) {
						case Preparing: {
							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}
							activity.updatePlayPauseButtons(true);
							activity.stopProgressTicker();
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setCurrentTime("0:00");
							break;
						}
						case Stopped: {
							activity.resetProgress();
							activity.updatePlayPauseButtons(false);
							activity.stopProgressTicker();
		    				// The title is cleared only when statusText is not already the
		    				// no_track string.
		    				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
		    					activity.setTrackTitle("");
		    				}
							break;
						}
						case Playing: {
							Audio83662.access$3300();
							activity.updateSeekBar();
							activity.updatePlayPauseButtons(true);
							activity.stopProgressTicker();
							break;
						}
						case Paused: {
							activity.updatePlayPauseButtons(false);
							// In this receiver the ticker is started only on Paused; the
							// Preparing, Playing and Stopped cases all stop it.
							activity.startProgressTicker();
							break;
						}
						default: {
							break;
						}
					}
	
					// The list is redrawn after every state change, so its rows match the player's
					// current state.
					final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						final int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setCurrentTime(Audio83662.formatTime(position));
					} else {
						Audio83662.access$4000();
					}
				} else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					Audio83662.access$4400();
					String nowPlayingText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
					// Null or empty text shows no_track. Otherwise, while the player is stopped,
					// the text is blanked unless statusText is already the no_track string.
					if (nowPlayingText == null || nowPlayingText.length() == 0) {
						nowPlayingText = activity.getString(R.string.no_track);
					} else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped) {
	    				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	    					nowPlayingText = "";
	    				}
					}
					activity.setTrackTitle(nowPlayingText);
				} else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
					final String errorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}
