package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Broadcast receiver receives broadcasts from the playback service.
 * 
 * Message types include:
 * 
 * STATE_CHANGED:
 * Message: Player state has been changed
 * Update player controls and action bar
 * 
 * POSITION_CHANGED:
 * Message: Current Track position has changed
 * Update SeekBar and position text
 * 
 * NOW_PLAYING_TEXT_CHANGED:
 * Message: The now playing text has changed
 * 
 * ERROR:
 * Message: Playback error
 * Show the error message
 */
public class Audio83615$AudioServiceReceiver extends BroadcastReceiver {

	final Audio83615 audio;


	// Custom broadcast receiver
	public Audio83615$AudioServiceReceiver(Audio83615 audio) {
		this.audio = audio;
	}


	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();

		// Don't process events that happen when this Activity is not active
		if (!audio.isActive()) {
			// Broadcasts arriving while the activity is inactive are dropped, not queued.
			return;
		}


		//
		// Player state
		//

		if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {

			String playerStateName = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
			// The player type is read but its value is not used.
			intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);

			// Throws if the STATE extra is missing or does not name a PlayerState constant.
			PlayerState newState = PlayerState.valueOf(playerStateName);

			switch (newState) {

			case Stopped:

				audio.onMediaStop();

				audio.updatePlayerControlsUI(false);

				audio.updateActionBarUI();

				// Clear the Now Playing text for the current Track
				if (audio.playMusicText != null &&
					!audio.playMusicText.equals(audio.getString(
					R.string.no_track))) {

					// Only the track text is cleared; the "no track" message is kept.
					audio.updateNowPlayingTextView("");
				}
				break;
			case Playing:

				Audio83615.updatePlayerState();

				audio.updateNowPlayingText();

				audio.updatePlayerControlsUI(true);

				audio.updateActionBarUI();
				break;
			case Paused:

				audio.updatePlayerControlsUI(false);

				audio.onMediaPaused();
				break;
			case Preparing:

				// Show the now playing text of the player
				if (audio.player != null) {

					audio.updateNowPlayingTextView(
						audio.player.getNowPlayingText());
				}

				audio.updatePlayerControlsUI(true);

				audio.updateActionBarUI();

				// Reset the position display
				if (audio.seekProgress != null) {
					// A new track starts at zero, so the old position is cleared before any
					// POSITION_CHANGED arrives.
					audio.seekProgress.setProgress(0);
				}

				audio.updatePlayerTextView("0:00");
				break;
			default:
				break;
			}
			
			// Update the dataset in the list view
			BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();

			if (adapter != null) {

				// The list redraws after every state change so the row for the current track
				// matches the player.
				adapter.notifyDataSetChanged();
			}
		}



		//
		// Update position
		//

		else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {

			if (audio.seekProgress != null) {

				int seekPosition = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);

				audio.seekProgress.setProgress(seekPosition);

				// Set the player control text views
				audio.updatePlayerTextView(Audio83615.updateTrackPositionText(seekPosition));
			}
			else {
				// Without the SeekBar, the activity rebuilds the position display from the player
				// instead.
				Audio83615.updateSeekBarUI();
			}
		}



		//
		// Player Text
		//

		else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

			Audio83615.refreshNowPlayingText();

			String nowPlayingText = intent.getStringExtra(
				"com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");


			// Leave UI in a known, meaningful state
			if (nowPlayingText == null || nowPlayingText.length() == 0) {
				// An empty or missing text is shown as the "no track" message rather than a blank.
				nowPlayingText = audio.getString(R.string.no_track);
			}

			// Player is stopped while a Track text is shown
			else if (audio.player != null &&
				audio.player.getPlayerState() == PlayerState.Stopped &&
				audio.playMusicText != null &&
				!audio.playMusicText.equals(audio.getString(R.string.no_track))) {

				// Reset now playing to blank
				nowPlayingText = "";
			}

			audio.updateNowPlayingTextView(nowPlayingText);

		}



		//
		// Error
		//

		// Display error message
		else if (!"com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action) &&
			"com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {

			String errorMessage = intent.getStringExtra(
				"com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");

			if (errorMessage != null) {
				audio.updateNowPlayingTextView(errorMessage);
			}
		}
	}
}
