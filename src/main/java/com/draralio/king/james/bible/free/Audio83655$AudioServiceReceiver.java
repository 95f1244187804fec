/*
 * Keeps Audio83655's playback controls in step with audio service broadcasts, and only while
 * owner.isPlayingPlaylist() is true. State changes set the play/pause buttons, the time indicator,
 * the seek bar and the list. Position changes move the seek bar, new now-playing text sets the
 * title, and errors show their message.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83655$AudioServiceReceiver extends BroadcastReceiver {
	final Audio83655 owner;

	public Audio83655$AudioServiceReceiver(Audio83655 owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		// This braceless if governs the whole else-if chain below, so no action is handled while
		// no playlist is playing.
		if(owner.isPlayingPlaylist())
			if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
				intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws on a null or unknown state name, so the STATE extra must
				// hold an exact PlayerState name.
				switch(PlayerState.valueOf(state)) {
					case Playing:
						Audio83655.access$3300();
						owner.refreshControls();
						owner.updatePlayPauseButtons(true);
						owner.stopTimeIndicator();
						break;
					case Preparing:
						if (owner.audioService != null) {
							String trackTitle = owner.audioService.getNowPlayingText();
							owner.setTrackTitle(trackTitle);
						}
						owner.updatePlayPauseButtons(true);
						owner.stopTimeIndicator();
						if (owner.seekBar != null) owner.seekBar.setProgress(0);
						owner.setCurrentTime("0:00");
						break;
					case Paused:
						owner.updatePlayPauseButtons(false);
						owner.startTimeIndicator();
						break;
					case Stopped:
						owner.resetProgress();

						owner.updatePlayPauseButtons(false);
						owner.stopTimeIndicator();
						// The title is cleared only when the status text is not already the
						// no-track string.
						if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track))) {
							owner.setTrackTitle("");
						}
						break;
				}
				// The list adapter is told to redraw after every state change, whichever state
				// arrived.
				BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
			else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
				if (owner.seekBar != null) {
					int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
					owner.seekBar.setProgress(position);
					owner.setCurrentTime(TimeFormat.format(position));
				}
				else {
					Audio83655.access$4000();
				}
			}
			else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio83655.access$4400();
				String text = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no-track string. Otherwise, if the service has stopped
				// and the status does not already show no-track, the title is cleared.
				if (text == null || text.length() == 0) {
					text = owner.getString(R.string.no_track);
				}
				else {
					if (owner.audioService != null) {
						if (owner.audioService.getPlayerState() == PlayerState.Stopped) {
							if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track))) {
								text = "";
							}
						}
					}
				}
				owner.setTrackTitle(text);
			}
			else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					owner.setTrackTitle(errorMessage);
				}
			}
	}
}
