package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the AudioService from its binder and brings Audio83656's playlist and the service's
 * playlist into agreement.
 */
final class Audio83656ServiceConnection implements ServiceConnection {
	final Audio83656 activity;

	Audio83656ServiceConnection(Audio83656 activity) {
		this.activity = activity;
	}

	/**
	 * Runs on each bind. The service's playlist is replaced only when it is empty, and a different
	 * non-empty playlist is left in the service as it is.
	 */
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		activity.serviceBound = true;
		activity.updatePlaybackUi();
		// A service that is already paused is shown as paused right after binding.
		if (activity.audioService.getPlayerState() == PlayerState.Paused)
			activity.startBlinking();
		if (activity.playlist != null && activity.audioService != null) {
			Playlist playlist = activity.audioService.getPlaylist();
			if (playlist == null || playlist.size() == 0) {
				// The service has nothing queued yet: it takes this screen's playlist.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.preparePlaylist();
				activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
			} else if (activity.playlist.isSamePlaylist(playlist)) {
				// The activity now points at the service's own playlist object, so later index
				// changes act on the playlist being played.
				activity.playlist = playlist;
				activity.audioService.preparePlaylist();
				activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			// Playback asked for before the binding is started now.
			if (activity.pendingListRefresh) {
				activity.playTrack(0);
				// Cleared after playTrack(0), so a later bind does not start playback again.
				activity.pendingListRefresh = false;
			}
		}
		activity.updateModeIndicators();
	}

	/**
	 * Only the flag is cleared; audioService keeps its last reference.
	 */
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
}
