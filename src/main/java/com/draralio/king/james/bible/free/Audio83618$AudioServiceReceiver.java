package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives state change broadcasts from the player service.
 */
public class Audio83618$AudioServiceReceiver extends BroadcastReceiver {
	final Audio83618 player;
	
	/**
	 * Constructs a new {@code AudioServiceReceiver}.
	 * @param activity the parent activity
	 */
	public Audio83618$AudioServiceReceiver(Audio83618 activity) {
		this.player = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts that arrive while the player is hidden are dropped, and the UI is not updated
		// later from them.
		if (!player.isPlayerVisible()) {
			// Don't do anything unless the player is visible
		} else if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
			// The player state has changed -- set the UI accordingly
			String state = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
			intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
			// valueOf throws if the state extra is missing or not a PlayerState name.
			switch (PlayerState.valueOf(state)) {
				case Preparing:
					// A new track is loading...
					if (player.playerService != null) {
						player.setCurrentTrackText(player.playerService.getNowPlayingText());
					}
					player.updatePlayPauseButtons(true);
					player.stopTimeBlink();
					if (player.seekBar != null) {
						// Set the progress bar to 0
						player.seekBar.setProgress(0);
					}
					// Reset the time text field
					player.setCurrentTime("0:00");
					break;
				case Stopped:
					// The track has stopped...
					player.resetProgress();
					player.updatePlayPauseButtons(false);
					player.stopTimeBlink();
					// A track text equal to the no-track string is kept; only real track text is
					// cleared.
					if (player.currentTrackText != null
							&& !player.currentTrackText.equals(player.getString(R.string.no_track))) {
						// Clear the current track field
						player.setCurrentTrackText("");
					}
					break;
				case Playing:
					// We are playing...
					Audio83618.startProgressTimer();
					player.updateControls();
					player.updatePlayPauseButtons(true);
					player.stopTimeBlink();
					break;
				case Paused:
					// The audio is paused...
					player.updatePlayPauseButtons(false);
					player.showPausedState();
					break;
				default:
					break;
			}
			// Redraw the list in case the current track or track list item
			// indicator has changed color
			BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
			// Manage the playback progress bar
			if (player.seekBar != null) {
				// Read the new progress bar position
				int progress = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
				// Update the progress bar
				player.seekBar.setProgress(progress);
				// Update the time text field
				player.setCurrentTime(Audio83618.formatTime(progress));
			} else {
				// Without a progress bar the position extra is ignored and the views are refreshed
				// from elsewhere.
				Audio83618.syncPlaybackState();
			}
		} else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			Audio83618.updateNowPlayingViews();
			// Set the track text according to the current player
			String hymn = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
			// Empty or missing text shows the no-track string; stopped playback with track text
			// showing clears it.
			if (hymn == null || hymn.length() == 0) {
				// In case nothing is playing
				hymn = player.getString(R.string.no_track);
			} else if (player.playerService != null
					&& player.playerService.getPlayerState() == PlayerState.Stopped
					&& player.currentTrackText != null
					&& !player.currentTrackText.equals(player.getString(R.string.no_track))) {
				// Playback is stopped, so clear the track text
				hymn = "";
			}
			player.setCurrentTrackText(hymn);
		} else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
			// Nothing to update when the track changes
		} else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
			// Report the error to the user
			String text = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
			if (text != null) {
				player.setCurrentTrackText(text);
			}
		}
	}
}
