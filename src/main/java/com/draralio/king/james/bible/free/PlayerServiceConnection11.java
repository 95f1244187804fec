/*
 * Connects the activity to the background player service and reconciles the two playlists. On
 * connect it stores the service, refreshes the seek bar and playback state, and replays a paused
 * state. Then, if the activity has a playlist, it either hands that playlist to a service that has
 * no tracks or adopts the service's playlist when both match. It finishes by refreshing downloads,
 * the list position and the button states. Disconnection only clears serviceBound.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ================================================================================
// Player service connection
// ================================================================================

final class PlayerServiceConnection11 implements ServiceConnection {

	final Audio83652 activity;
	
	PlayerServiceConnection11(Audio83652 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.playerService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;
					
		// Update displays
		activity.updateSeekBar();
		Audio83652.updatePlaybackState();
				
		if(activity.playerService.getPlayerState() == PlayerState.Paused) {
			activity.onPlaybackPaused();
		}
		
		// Sync with the service only if a playlist has been created
		if(activity.playlist != null && activity.playerService != null) {
			// Give the service this playlist if it has none, otherwise adopt the
			// service playlist when it matches
			final Playlist bgPlaylist = activity.playerService.getPlaylist();
			// When the service playlist is absent or empty, it is replaced by the activity's
			// playlist, and the activity's current index is kept.
			if(bgPlaylist == null || bgPlaylist.size() == 0) {
				activity.playerService.setPlaylist(activity.playlist);
				activity.playerService.preparePlaylist();
				activity.playerService.setCurrentIndex(activity.playlist.getCurrentIndex());
			}
			else if(activity.playlist.isSamePlaylist(bgPlaylist)) {
				// Adopting the service's instance means the activity, the adapter and the service
				// all hold one object, so the index set next is read from the service's copy.
				activity.playlist = bgPlaylist;
				activity.playerService.preparePlaylist();
				activity.playerService.setCurrentIndex(activity.playlist.getCurrentIndex());
				Audio83652.downloadTrackFiles();
		
				final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(bgPlaylist);
				}
			}
			// When the playlists differ and the service's is not empty, neither branch runs and
			// the activity keeps its own playlist. This call still runs, so the matching branch
			// calls downloadTrackFiles twice.
			Audio83652.downloadTrackFiles();
			
			// Restore the old position
			if(activity.needsListRefresh) {
				activity.restoreListPosition();
				activity.refreshPlaylistView();
			}			
		}
			
		// Refresh the button states
		activity.onPlaylistLoaded();
	}

	@Override
	public final void	onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}

}
