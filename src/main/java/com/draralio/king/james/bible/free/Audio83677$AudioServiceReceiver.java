/*
 * Mirrors the player's broadcasts onto the owning activity's widgets: player state changes update
 * the buttons, seek bar, time text and track title, position updates move the seek bar, and text
 * and error messages replace the title. Every event is ignored unless the owner reports that it is
 * playing a playlist.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/*
 * Broadcast receiver that listens to the player and updates the UI accordingly.
 * It listens to the following events:
 *  - com.draralio.king.james.bible.free.broadcast.STATE_CHANGED
 *  - com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED
 *  - com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED
 *  - com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED
 *  - com.draralio.king.james.bible.free.broadcast.ERROR
 */
public class Audio83677$AudioServiceReceiver extends BroadcastReceiver {

	final Audio83677 owner;
	
	public Audio83677$AudioServiceReceiver(Audio83677 owner) {
		this.owner = owner;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// When the owner is not playing a playlist, every broadcast is dropped, including errors.
		if (owner.isPlayingPlaylist()) {
			if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
				intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the name of a PlayerState constant.
				PlayerState playerState = PlayerState.valueOf(stateName);
				switch (playerState) {
				// Preparing resets the seek bar and the elapsed time to zero before playback
				// starts.
				case Preparing:
					if (owner.audioService != null) { // show the current track's title while preparing
						owner.setTrackTitle(owner.audioService.getNowPlayingText());
					}
					Audio83677.updatePlayerButtons(owner, true);
					Audio83677.updateRefreshPlayButton(owner);
					if (owner.seekBar != null) {
						owner.seekBar.setProgress(0);
					}
					owner.setCurrentTimeText("0:00");
					break;
				case Paused:
					Audio83677.updatePlayerButtons(owner, false);
					Audio83677.showPausedState(owner);
					break;
				case Stopped:
					Audio83677.updateRefreshStopButton(owner);
					Audio83677.updatePlayerButtons(owner, false);
					Audio83677.updateRefreshPlayButton(owner);
					// The title is cleared only when the status text is not already the no-track
					// message.
					if (owner.statusText != null && 
						!owner.statusText.equals(owner.getString(R.string.no_track)) ) {
						// clear the track title
						owner.setTrackTitle("");
					}
					break;
				case Playing:
					Audio83677.startSeekBarRefresh();
					owner.updateSeekBar();
					Audio83677.updatePlayerButtons(owner, true);
					Audio83677.updateRefreshPlayButton(owner);
					break;
				default:
					break;
				}
					
				// notify list adapter of data change
				BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
				if (owner.seekBar != null) {
					// The position defaults to 0 when the extra is absent. The same value drives
					// both the progress and the elapsed-time text.
					int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
					owner.seekBar.setProgress(position);
					owner.setCurrentTimeText(Audio83677.formatTrackLength(position));
				} else {
					// With no seek bar, a position update only dismisses the refresh progress.
					Audio83677.dismissRefreshProgress();
				}
				
			} else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio83677.hideWaitProgress();
				String nowPlayingText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
				// A null or empty text shows the no-track message. A non-empty text is blanked
				// when the player is stopped and the status text differs from the no-track
				// message.
				if ( (nowPlayingText == null) || (nowPlayingText.length() == 0) ) {
					nowPlayingText = owner.getString(R.string.no_track);
				} else if ( (owner.audioService != null) && (owner.audioService.getPlayerState() == PlayerState.Stopped) &&
						    (owner.statusText != null) && !owner.statusText.equals(owner.getString(R.string.no_track)) ) {
					nowPlayingText = "";
				}
				owner.setTrackTitle(nowPlayingText);
				
			} else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
				
			} else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
				// An error without a message leaves the current title unchanged.
				if (message != null) {
					owner.setTrackTitle(message);
				}
			} 
		} // end if we're playing a playlist
	}

}
