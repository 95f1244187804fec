/*
 * Turns audio-player broadcasts into updates of the playing activity's controls, seek bar, elapsed
 * time and track title. Each call to onReceive first checks that the activity is playing a
 * playlist, then branches on the action. Player state changes also refresh the list adapter,
 * position changes move the seek bar, and now-playing text or error messages go to the title.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83619$AudioServiceReceiver extends BroadcastReceiver {

	final Audio83619 activity;
	
	public Audio83619$AudioServiceReceiver(final Audio83619 play) {
		super();
		activity = play;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		
		// Nothing is handled unless the activity reports it is playing a playlist.
		if (activity.isPlayingPlaylist()) {
			if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
				final @SuppressWarnings("unused") int playerType = intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE",
						0);
				// PlayerState.valueOf throws if the STATE extra is missing or names no constant.
				final PlayerState state = PlayerState.valueOf(stateName);
				BaseAdapter adapter;
				
				switch (state) {
				case Stopped:
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlink();
					// Clears the title only when the status text is not already the "no track"
					// string, so that message stays visible after a stop.
					if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
					
				// A new track is starting: show the service's now-playing text and set the
				// play/pause buttons to playing. Reset the seek bar and time to zero.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
					
				case Playing:
					activity.enableStopButton();
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					break;
					
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startTimeBlink();
					break;
				}
	
				// The list is refreshed after every state change so its rows match the new state;
				// the cast requires the list adapter to be a BaseAdapter.
				adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					final int seekPos = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPos);
					// The same seek position sets the bar's progress and, once formatted, the time
					// shown.
					final String t = Audio83619.formatTime(seekPos);
					activity.setCurrentTime(t);
				}
				else {
					activity.updatePlaybackUi();
				}
			}
			else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				activity.updateNowPlaying();
				String title = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows "no track". While the player is stopped, the title
				// is blanked unless the status text already reads "no track".
				if (title == null || title.length() == 0) {
					title = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped &&
						activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
					title = "";
				}
				activity.setTrackTitle(title);
			}
			else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
				final String msg = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
				// A null message leaves the current title unchanged.
				if (msg != null) {
					activity.setTrackTitle(msg);
				}
			}
		}
	}

}
