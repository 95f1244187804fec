/*
 * Handles playlist-manager broadcasts for the Audio83676 screen. LOADED and EXPANDED fetch the new
 * playlist from Audio83676_PlaylistManager.getCurrentPlaylist, keep the activity's current repeat
 * and shuffle modes, sync it to the audio service and refresh the view; LOADED also saves it.
 * NOT_LOADED asks the activity to expand the playlist instead, and an ERROR with status
 * ERROR_EXPANDING hides the refresh progress.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83676$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio83676 activity;

	public Audio83676$PlaylistManagerReceiver(final Audio83676 audioActivity) {
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.draralio.king.james.bible.free.Audio83676.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			final boolean play;
			final RepeatMode repeat;
			final PlaylistMode shuffle;
			final Playlist newPlaylist;

			// play is decided before activity.playlist is replaced. It is true when the service
			// has no playlist or has one that isSamePlaylist with the activity's old playlist, so
			// a service holding some other playlist is not switched over.
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(
								activity.playlist)) {
					play = true;
				} else {
					play = false;
				}
			} else {
				play = false;
			}
			// Captured from the activity so the new playlist keeps the modes currently shown, not
			// the ones it was loaded with.
			repeat = activity.getRepeatMode();
			shuffle = activity.getPlaylistMode();
			newPlaylist = Audio83676_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlaylistMode(shuffle);
				Audio83676.syncServicePlaylist(activity, activity.playlist);
				activity.restoreListPosition(activity.getListView());
				Audio83676.updateModeIndicators(activity);
				activity.savePlaylist();

				// play is true only inside the audioService null check, so audioService is
				// non-null here.
				if (play) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.preparePlaylist();
				}
				Audio83676.access$3300();
				activity.updateSeekBar();
				Audio83676.access$4000();
				if (activity.audioService != null
						&& activity.isPlayingPlaylist()
						&& activity.audioService.getPlayerState() == PlayerState.Paused) {
					Audio83676.startTimeBlink(activity);
				}
				Audio83676.access$4800();
			}
		} else if ("com.draralio.king.james.bible.free.Audio83676.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// A stale, missing or failed load falls back to rebuilding the playlist through
			// expansion.
			activity.expandPlaylist();
		} else if ("com.draralio.king.james.bible.free.Audio83676.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			final boolean play;
			final RepeatMode repeat;
			final PlaylistMode shuffle;
			final Playlist newPlaylist;

			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(
								activity.playlist)) {
					play = true;
				} else {
					play = false;
				}
			} else {
				play = false;
			}
			repeat = activity.getRepeatMode();
			shuffle = activity.getPlaylistMode();
			newPlaylist = Audio83676_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlaylistMode(shuffle);
				Audio83676.syncServicePlaylist(activity, activity.playlist);
				activity.restoreListPosition(activity.getListView());
				Audio83676.updateModeIndicators(activity);

				if (play) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.preparePlaylist();
				}
				Audio83676.access$4800();
			}
			// Runs whether or not a playlist was available, so the progress indicator does not
			// stay visible.
			activity.hideRefreshProgress();
		} else if ("com.draralio.king.james.bible.free.Audio83676.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.draralio.king.james.bible.free.Audio83676.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusName = intent
					.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws for an unknown status name. Only ERROR_EXPANDING is acted on;
				// every other status is ignored.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusName);

				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				}
			}
		}
	}
}
