package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the AudioService from its binder and brings Audio83616's playlist and the service's
 * playlist into agreement.
 */
final class Audio83616ServiceConnection implements ServiceConnection {
	final Audio83616 activity;

	Audio83616ServiceConnection(Audio83616 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The service field is set before updateSeekBar and the checks below, which all read it.
		activity.audioService = (AudioService)((ServiceBinder)binder).getService();
		activity.serviceConnected = true;
		activity.updateSeekBar();
		Audio83616.defaultFalse();
		// A service that is already paused shows so right after binding.
		if (activity.audioService.getPlayerState() == PlayerState.Paused)
			Audio83616.startPositionPoller(activity);
		if (activity.playlist != null && activity.audioService != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// A service holding a non-empty list from another source matches neither branch, and
			// its list is left alone.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				// The service has nothing queued yet: hand it this screen's playlist.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.preparePlaylist();
				activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
			} else if (activity.playlist.isSamePlaylist(servicePlaylist)) {
				// Same playlist: the service's object replaces ours and goes to the adapter.
				activity.playlist = servicePlaylist;
				activity.audioService.preparePlaylist();
				// The index is read back from the service's list, which playlist now refers to.
				activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
				PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(servicePlaylist);
			}
			Audio83616.secondaryDefaultFalse();
			// An expand asked for before the bind plays the first track now.
			if (activity.pendingExpand) {
				Audio83616.playFirstTrack(activity);
				// The flag is cleared after playing, so one request starts the first track once.
				Audio83616.clearPendingExpand(activity);
			}
		}
		// Mode indicators are refreshed even when this screen has no playlist.
		Audio83616.updateModeIndicators(activity);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared. audioService keeps the old reference.
		activity.serviceConnected = false;
	}
}
