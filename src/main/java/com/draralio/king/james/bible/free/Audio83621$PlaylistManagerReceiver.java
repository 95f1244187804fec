/*
 * Applies playlist-manager results to an Audio83621 screen. On a loaded or expanded result it
 * takes the statically cached playlist, reapplies the activity's current repeat and playlist
 * modes, shows it in the list and passes it to the audio service when that service holds no
 * playlist or the one the activity showed before. A load also saves through the activity and
 * refreshes the seek bar, a failed load starts an expansion, and an expansion or expansion error
 * hides the progress indicator.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Audio83621$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio83621 activity;

	
	
	
	public Audio83621$PlaylistManagerReceiver(Audio83621 activity) {
		this.activity = activity;
	}

	
	
	

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		ListView listView;
		
		if ("com.draralio.king.james.bible.free.Audio83621.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Hand the new playlist to the service when it holds none or the previous one.
			boolean refreshService = (activity.audioService != null) && 
			((activity.audioService.getPlaylist() == null) || 
				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Modes are read before activity.playlist is replaced below, so the settings in effect
			// now carry over to the incoming playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// The broadcast carries no playlist, only a filename, so it is fetched from the
			// manager's static cache.
			Playlist playlist = Audio83621_PlaylistManager.getCurrentPlaylist();
			
			// refreshService was computed against the previous activity.playlist, so it has to
			// stay ahead of this assignment.
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Audio83621.access$3800(activity, activity.playlist);
				
				listView = activity.getListView();
				Audio83621.access$3100(activity, listView);

				Audio83621.access$7100(activity);
				activity.savePlaylist();

				// setPlaylist comes before preparePlaylist so preparation works on the new list.
				if (refreshService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.preparePlaylist();
				}
								
				Audio83621.access$3300();
				activity.refreshSeekBar();
				Audio83621.access$4000();

				// A paused player gets the same activity call as the audio receiver's Paused case
				// once the new list is shown.
				if ((activity.audioService != null) &&
						activity.isPlaybackActive() &&
						(activity.audioService.getPlayerState() == PlayerState.Paused)) {
					Audio83621.access$6800(activity);
				}

				Audio83621.access$4800();
			}
		} else if ("com.draralio.king.james.bible.free.Audio83621.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Any load that returned no playlist, whether stale, missing or unreadable, leads to
			// an expansion request.
			activity.expandPlaylist();
		} else if ("com.draralio.king.james.bible.free.Audio83621.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Hand the new playlist to the service when it holds none or the previous one.
			boolean refreshService = (activity.audioService != null) && 
			((activity.audioService.getPlaylist() == null) || 
				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Audio83621_PlaylistManager.getCurrentPlaylist();
			
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Audio83621.access$3800(activity, activity.playlist);
				
				listView = activity.getListView();
				Audio83621.access$3100(activity, listView);

				Audio83621.access$7100(activity);

				if (refreshService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.preparePlaylist();
				}
				
				Audio83621.access$4800();
			}
			
			// Outside the null check, so the progress indicator is hidden even when no cached
			// playlist is found.
			activity.hideProgressAction();
		} else if ("com.draralio.king.james.bible.free.Audio83621.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.draralio.king.james.bible.free.Audio83621.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");

			if (statusName != null) {
				// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
				// constant.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				
				// Only ERROR_EXPANDING is acted on; other error statuses are ignored here.
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgressAction();
					break;
					
				}
			}
		}
	}
}
