/*
 * Updates the Audio83656 screen from audio service broadcasts, acting only while the activity
 * reports it is playing from its playlist. State changes drive the play/pause buttons, blinking,
 * progress and title, then refresh the list; position changes move the seek bar and time label;
 * now-playing text and error messages set the title line.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

    public class Audio83656$AudioServiceReceiver extends BroadcastReceiver {

		final Audio83656 activity;

    	public Audio83656$AudioServiceReceiver(Audio83656 activity) {
    		this.activity = activity;
    	}
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (activity.isPlayingFromPlaylist()) {
				if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
					final String state = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
					final int player_type = intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
					
					// The STATE extra must name a PlayerState constant, since valueOf throws on
					// null or an unknown name; states not listed get no change apart from the list
					// refresh.
					switch (PlayerState.valueOf(state)) {
						case Playing:
							activity.updatePlaybackUi();
							Audio83656.access$3300();

							activity.updatePlayPauseButtons(true);
							activity.stopBlinking();
							break;
						case Paused:
							activity.updatePlayPauseButtons(false);
							activity.startBlinking();
							break;
						case Stopped:
							activity.resetProgress();
							activity.updatePlayPauseButtons(false);
							activity.stopBlinking();
							// On stop the title is cleared unless the status already shows the
							// no_track string.
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
							break;
						case Preparing:
							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}
							activity.updatePlayPauseButtons(true);
							activity.stopBlinking();
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							// Preparing a new track starts the progress display from zero before
							// any position arrives.
							activity.setCurrentTime("0:00");
							break;
					}
					// The list is refreshed after every state change so its rows can reflect the
					// new player state.
					final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						final int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						
						// Seek bar and time label take the same position value, so the two stay in
						// step.
						activity.setCurrentTime(TimeFormat.format(position));
					} else {
						// Without a seek bar the position is dropped.
						Audio83656.access$4000();
					}
				} else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					Audio83656.access$4400();
					String str = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
					// Empty text becomes the no_track string; with the player stopped and a status
					// other than no_track the title is blanked instead. Example: text present,
					// player Stopped and a track name showing, so the title is set to an empty
					// string.
					if (str == null || str.length() == 0) {
						str = activity.getString(R.string.no_track);
					} else if (activity.audioService != null 
							&& activity.audioService.getPlayerState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						str = "";
					}
					activity.setTrackTitle(str);
				} else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
					final String error_message = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
					// A broadcast without a message leaves the title unchanged.
					if (error_message != null) {
						activity.setTrackTitle(error_message);
					}	
				}
			}
		}
    };
