package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83627$AudioServiceReceiver extends BroadcastReceiver {

	final Audio83627 service;
	
	public Audio83627$AudioServiceReceiver(Audio83627 service) {
		super();
		this.service = service;
	}

	/**
	 * This gets called by the Android system each time the AudioService broadcasts
	 * one of the playback broadcast messages.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts are ignored unless the playlist is the thing playing, so other playback does
		// not update this UI.
		final String action = intent.getAction();
		// Only react when we are still in playlist playing mode:
		if (service.isPlayingPlaylist()) {
			if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
				// valueOf throws if the state extra is missing or names no PlayerState constant.
				PlayerState playerState = PlayerState.valueOf(intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE"));
				intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
				switch (playerState) {
				case Paused : {
					service.updatePlayPauseButtons(false);
					// Also set the "paused" status line:
					service.startBlinking();
				} break;
				case Playing : {
					Audio83627.prepareTrackInfo();
					service.updateSeekBar();
					service.updatePlayPauseButtons(true);
					service.stopBlinking();
				} break;
				case Preparing : {
					// First thing to do in this state, copy track title to the UI: 
					if (service.audioService != null) {
						service.setTrackTitle(service.audioService.getNowPlayingText());
					}					
					service.updatePlayPauseButtons(true);
					// Bind the adapter so that group views can show they are being accessed
					// when the player is preparing to play their child:
					service.stopBlinking();
					// Reset the seek bar and the current time:
					if (service.seekBar != null) {
						service.seekBar.setProgress(0);
					}
					service.setTimeCurrent("0:00");
				} break;
				case Stopped : {
					service.resetSeekBar();
					service.updatePlayPauseButtons(false);
					service.stopBlinking();
					// The title is only cleared when the status text is not already the no-track
					// message, so that message is kept.
					if (service.statusText != null && !service.statusText.equals(service.getString(R.string.no_track))) {
						// Empty the text so the song title doesn't show:
						service.setTrackTitle("");
					}
				} break;
				}
				// Refresh the drop-down list if possible:
				BaseAdapter adapter = ((BaseAdapter) service.getListAdapter());
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
				if (service.seekBar != null) {
					int progress = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
					service.seekBar.setProgress(progress);
					// The seek position is shown as the current time as well as the bar progress.
					service.setTimeCurrent(Audio83627.formatTime(progress));
				} else {
					Audio83627.updateTimeNoSeekBar();
				}					
			} else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// When new track starts, clear the track info state
				Audio83627.prepareTrackInfo();
				String text = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
				// An empty or null text is shown as the no-track message.
				if (text == null || text.length() == 0) {
					text = service.getString(R.string.no_track);
				} else if (service.audioService != null && service.audioService.getPlayerState() == PlayerState.Stopped) {
					if (service.statusText != null && !service.statusText.equals(service.getString(R.string.no_track))) {
						text = "";
					}
				}
				service.setTrackTitle(text);
			} else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do for track changes
			} else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
				if (error != null) {
					service.setTrackTitle(error);
				}
			}
		}
	}
};
