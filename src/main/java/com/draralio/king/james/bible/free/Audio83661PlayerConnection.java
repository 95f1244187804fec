package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the AudioService from its binder and brings Audio83661's playlist and the service's
 * playlist into agreement.
 */
final class Audio83661PlayerConnection implements ServiceConnection {
	final Audio83661 activity;

	Audio83661PlayerConnection(Audio83661 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		activity.serviceBound = true;
		// The seek bar is refreshed on every connection, before any playlist sync below and
		// whether or not one happens.
		activity.updateSeekBar();
		Audio83661.loggingEnabled();
		// A service that is already paused shows so right after binding.
		if (activity.audioService.getPlayerState() == PlayerState.Paused) {
			Audio83661.startTimeBlinking(activity);
		}
		// Nothing is synced until this screen has its own playlist. The mode indicators below are
		// updated either way.
		if ((activity.playlist != null) && (activity.audioService != null)) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
				// The service has nothing queued yet: hand it this screen's playlist.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.preparePlaylist();
				activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
			} else if (activity.playlist.isSamePlaylist(servicePlaylist)) {
				// When both describe the same playlist, the screen adopts the service's instance,
				// so a change made through either side is seen by the other.
				activity.playlist = servicePlaylist;
				activity.audioService.preparePlaylist();
				activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
				// The adapter is pointed at the service's instance too.
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			// When the service holds a different playlist, neither side's playlist is changed.
			Audio83661.verboseLogging();
			// A selection asked for before the bind starts playback now.
			if (activity.pendingSelection) {
				Audio83661.playFirstTrack(activity);
				Audio83661.clearPendingSelection(activity);
			}
		}
		Audio83661.updateModeIndicators(activity);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
}
