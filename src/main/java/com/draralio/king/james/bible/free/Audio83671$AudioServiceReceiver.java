/*
 * Updates the owning Audio83671 screen from player broadcasts, but only while the owner reports it
 * is playing this playlist; otherwise every broadcast is dropped. State changes drive the
 * play/pause buttons, the progress ticker, the seek bar and the title text, then refresh the list
 * adapter so the now-playing row is redrawn. Position changes move the seek bar and time text, and
 * an error message, when one is given, replaces the title.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83671$AudioServiceReceiver extends BroadcastReceiver {
	
	// Our controlling object:
	final Audio83671 owner;
	
	public Audio83671$AudioServiceReceiver(Audio83671 owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (owner.isPlayingThisPlaylist()) {
			if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
				// A missing or unknown STATE extra makes valueOf throw, since the string must
				// match a PlayerState name exactly.
				PlayerState state = PlayerState.valueOf(intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE"));
				intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
			
				switch (state) {
				// Preparing resets the seek bar to 0 and the time text to 0:00 before playback
				// starts.
				case Preparing:
					if (owner.audioService != null) owner.setTrackTitleText(owner.audioService.getNowPlayingText());
					owner.updatePlayPauseButtons(true);
					owner.stopProgressTicker();
					if (owner.seekBar != null) {
						owner.seekBar.setProgress(0);
					}
					owner.setCurrentTimeText("0:00");
					break;

				case Stopped:
					owner.resetSeekBar();
					owner.updatePlayPauseButtons(false);
					owner.stopProgressTicker();
					// The title is cleared only when the status text is not the no-track string,
					// so that placeholder stays visible after a stop.
					if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track))) {
						owner.setTrackTitleText("");
					}
					break;

				case Playing:
					Audio83671.access$3300();
					owner.updateSeekBar();
					owner.updatePlayPauseButtons(true);
					owner.stopProgressTicker();
					break;

				// Paused is the only state here that starts the progress ticker; the other three
				// stop it.
				case Paused:
					owner.updatePlayPauseButtons(false);
					owner.startProgressTicker();
					break;
				
				default:
					break;
				}
				
				// Update the view to show the change to the now playing item:
				BaseAdapter adapter = ((BaseAdapter)owner.getListAdapter());
				if (adapter != null) adapter.notifyDataSetChanged();
			
			} else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
				if (owner.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
					owner.seekBar.setProgress(seekPosition);
					// The same position value drives both the bar and, through formatTime, the
					// time label.
					owner.setCurrentTimeText(Audio83671.formatTime(seekPosition));
				} else {
					Audio83671.access$4000();
				}
			
			} else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio83671.access$4400();
				String nowPlayingText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
				// Missing or empty text falls back to the no-track string; non-empty text is
				// blanked when the player is Stopped and the status text is not that string.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = owner.getString(R.string.no_track);
				} else {
					if (owner.audioService != null) {
						PlayerState playerState = owner.audioService.getPlayerState();
						if (playerState == PlayerState.Stopped && owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				owner.setTrackTitleText(nowPlayingText);
				
			} else
				
			if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do when the track changes.
			
			} else
				
			if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
				// Try to extract an error message, if there was one specifically included in the intent:
				String errorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
				if (errorMessage != null) owner.setTrackTitleText(errorMessage);
			}
				
		}
	
	}
	
}
