/*
 * Mirrors audio service broadcasts onto the owner screen's controls, acting only while the owner
 * is playing this playlist. It dispatches on the action: state changes update the play/pause
 * buttons, seek bar and title, position changes move the seek bar, text changes set the title, and
 * errors show the message. It reads the owner's seekBar, statusText and audioService fields,
 * null-checking them where it uses them.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83613$AudioServiceReceiver extends BroadcastReceiver {

		final Audio83613 owner;

		public Audio83613$AudioServiceReceiver(Audio83613 owner) {
			super();
			this.owner = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// While another playlist is playing, every broadcast is ignored, so this screen's
			// controls stay unchanged.
			if (owner.isPlayingThisPlaylist()) {
				if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
					intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
					// The state extra must name a PlayerState constant; valueOf throws otherwise.
					switch (PlayerState.valueOf(state)) {
					case Playing:
						Audio83613.updateButtons();
						owner.updatePlaybackUi();
						owner.updatePlayPauseButtons(true);
						owner.showCurrentTimeView();
						break;
					// A new track is starting, so progress and time are reset to zero before any
					// position updates arrive.
					case Preparing:
						if (owner.audioService != null) {
							owner.setTrackTitle(owner.audioService.getNowPlayingText());
						}
						owner.updatePlayPauseButtons(true);
						owner.showCurrentTimeView();
						if (owner.seekBar != null) {
							owner.seekBar.setProgress(0);
						}
						owner.setCurrentTimeText("0:00");
						break;
					case Paused:
						owner.updatePlayPauseButtons(false);
						owner.startTimeBlink();
						break;
					case Stopped:
						owner.resetSeekBar();
						owner.updatePlayPauseButtons(false);
						owner.showCurrentTimeView();
						// The title is cleared unless the status already shows the no-track text.
						if ((owner.statusText != null) && !owner.statusText.equals(owner.getString(R.string.no_track))) {
							owner.setTrackTitle("");
						}
						break;
					default:
						break;
					}
					// Runs after every state change so the list rows are redrawn.
					BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
					if (owner.seekBar != null) {
						int seekPos = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
						owner.seekBar.setProgress(seekPos);
						owner.setCurrentTimeText(Audio83613.formatTime(seekPos));
					} else {
						// Without a seek bar, progress is refreshed through the static updater
						// instead.
						Audio83613.updateProgress();
					}
				} else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					Audio83613.updateTitle();
					String nowPlayingText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
					// Empty text becomes the no-track string. When the player is stopped,
					// non-empty text is blanked unless the status already shows no-track.
					if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
						nowPlayingText = owner.getString(R.string.no_track);
					} else if (owner.audioService != null) {
						if (owner.audioService.getPlayerState() == PlayerState.Stopped) {
							if ((owner.statusText != null) && !owner.statusText.equals(owner.getString(R.string.no_track))) {
								nowPlayingText = "";
							}
						}
					}
					owner.setTrackTitle(nowPlayingText);
				} else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
					// Ignore.
				} else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
					String errMsg = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
					if (errMsg != null) {
						owner.setTrackTitle(errMsg);
					}
				}
			}
		}

	}
