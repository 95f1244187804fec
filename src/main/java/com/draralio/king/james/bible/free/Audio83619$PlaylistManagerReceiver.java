/*
 * Applies playlist-manager broadcasts to the activity. On loaded or expanded, it takes the static
 * current playlist from Audio83619_PlaylistManager and gives it the activity's present playlist
 * and repeat modes. It then pushes that playlist to the service and the list. A failed load starts
 * an expansion, and an expansion error hides the progress indicator.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83619$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio83619 activity;
	
	public Audio83619$PlaylistManagerReceiver(final Audio83619 play) {
		super();
		activity = play;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		
		if ("com.draralio.king.james.bible.free.Audio83619.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, because it compares against the old
			// playlist. It is false when no service is bound. It is true when the service holds no
			// playlist or holds the same one, so a service playing a different playlist is left
			// alone.
			final boolean playlistPreviouslyLoaded = (activity.audioService == null) ? false :
				((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) ?
						true : false;
			// The modes are read before the swap so the user's current settings override whatever
			// modes the new playlist carries.
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			final RepeatMode repeatMode = activity.getRepeatMode();
			final Playlist newPlaylist = Audio83619_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setPlaylistMode(playlistMode);
				activity.playlist.setRepeatMode(repeatMode);
				activity.updateServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateModeIndicators();
				// Only the loaded path saves here; the expanded path below does not call
				// savePlaylist.
				activity.savePlaylist();
				// A true flag implies audioService is non-null, so these calls need no null check.
				if (playlistPreviouslyLoaded) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.preparePlaylist();
				}
				activity.enableStopButton();
				activity.updateSeekBar();
				activity.updatePlaybackUi();
				if (activity.audioService != null) {
					// A paused player keeps the time display blinking after the UI refresh.
					if (activity.isPlayingPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused) {
						activity.startTimeBlink();
					}
				}
				activity.getCurrentPosition();
			}
		}
		else if ("com.draralio.king.james.bible.free.Audio83619.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A playlist that could not be loaded is built by expansion instead.
			activity.expandPlaylist();
		}
		else if ("com.draralio.king.james.bible.free.Audio83619.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			final boolean playlistPreviouslyLoaded = (activity.audioService == null) ? false :
				((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) ?
						true : false;
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			final RepeatMode repeatMode = activity.getRepeatMode();
			final Playlist newPlaylist = Audio83619_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setPlaylistMode(playlistMode);
				activity.playlist.setRepeatMode(repeatMode);
				activity.updateServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateModeIndicators();
				if (playlistPreviouslyLoaded) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.preparePlaylist();
				}
				activity.getCurrentPosition();
			}
			// The progress indicator is hidden even when no current playlist was found.
			activity.hideProgressAction();
		}
		else if ("com.draralio.king.james.bible.free.Audio83619.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.draralio.king.james.bible.free.Audio83619.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// Of the listed statuses, only ERROR_EXPANDING leads to any action: hiding the
				// progress indicator.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusName);

				switch (status) {
				case ERROR_LOADING:
					break;

				case ERROR_EXPANDING:
					activity.hideProgressAction();
					break;

				case ERROR_SAVING:
					break;

				case CANCELLED_LOADING:
					break;

				case CANCELLED_EXPANDING:
					break;
				}
			}
		}
	}

}
