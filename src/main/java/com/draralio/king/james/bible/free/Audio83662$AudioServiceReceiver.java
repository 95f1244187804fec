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
			// Broadcasts are ignored while the activity is not connected to the playback service.
			if (activity.isServiceConnected()) {
				if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
					final String state = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
					// The player type extra is read but its value is not used.
					intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
	
					// valueOf throws if the state extra is null or not a PlayerState name.
					switch (PlayerState.valueOf(state)) {
						case Preparing: {
							if (activity.player != null) {
								activity.setNowPlayingText(activity.player.getTrackTitle());
							}
							activity.setIsPlayingStatus(true);
							activity.updateControls();
							if (activity.progressBar != null) {
								activity.progressBar.setProgress(0);
							}
							activity.setPositionText("0:00");
							break;
						}
						case Stopped: {
							activity.Audio83662_reset();
							activity.setIsPlayingStatus(false);
							activity.updateControls();
		    				// The no-track message is kept when playback stops; any other track
		    				// title is cleared.
		    				if (activity.nowPlayingText != null && !activity.nowPlayingText.equals(activity.getString(R.string.no_track))) {
		    					activity.setNowPlayingText("");
		    				}
							break;
						}
						case Playing: {
							activity.updateNowPlaying();
							activity.refreshPlayingTrack();
							activity.setIsPlayingStatus(true);
							activity.updateControls();
							break;
						}
						case Paused: {
							activity.setIsPlayingStatus(false);
							// Paused only refreshes the next, previous, rewind and fast-forward
							// images rather than all controls.
							activity.updateControlsImageNextPrevRewFF();
							break;
						}
						default: {
							break;
						}
					}
	
					final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.progressBar != null) {
						final int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
						activity.progressBar.setProgress(position);
						activity.setPositionText(activity.formatClockTime(position));
					} else {
						activity.clearPositionText();
					}
				} else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					activity.onNowPlayingTextChanged();
					String nowPlayingText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
					if (nowPlayingText == null || nowPlayingText.length() == 0) {
						nowPlayingText = activity.getString(R.string.no_track);
					} else if (activity.player != null && activity.player.getState() == PlayerState.Stopped) {
	    				if (activity.nowPlayingText != null && !activity.nowPlayingText.equals(activity.getString(R.string.no_track))) {
	    					nowPlayingText = "";
	    				}
					}
					activity.setNowPlayingText(nowPlayingText);
				} else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
					final String errorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						activity.setNowPlayingText(errorMessage);
					}
				}
			}
		}
	}
