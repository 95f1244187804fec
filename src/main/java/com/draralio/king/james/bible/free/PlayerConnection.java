/*
 * Links an Audio83628 screen to the bound AudioService by storing the service and setting the
 * connected flag. When the service already holds the same playlist, the screen adopts the
 * service's instance. When the service holds none, it is given the screen's playlist. A different,
 * non-empty service playlist is left alone on both sides. The mode indicators are refreshed in
 * every case.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection implements ServiceConnection {
	PlayerConnection(Audio83628 ac) {
		a = ac;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		a.audioService = (AudioService) ((ServiceBinder) binder).getService();
		a.serviceConnected = true;
		a.updateSeekBar();
		Audio83628.debugEnabled();
		// A service left paused is shown as paused (the current time blinks); it is not resumed.
		if (a.audioService.getPlayerState() == PlayerState.Paused) {
			Audio83628.startTicker(a);
		}
		
		// audioService is non-null here, because getPlayerState was already called on it; only a
		// missing screen playlist skips the sync.
		if (a.playlist != null && a.audioService != null) {

			final Playlist servicePlaylist = a.audioService.getPlaylist();
			
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (a.playlist.isSamePlaylist(servicePlaylist)) {
					// The screen switches to the service's instance, so both share one current
					// index and set of modes.
					a.playlist = servicePlaylist;
					a.audioService.preparePlaylist();
					a.audioService.setCurrentIndex(a.playlist.getCurrentIndex());
					Audio83628.verboseEnabled();
					final PlaylistAdapter adapter = (PlaylistAdapter)a.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				a.audioService.setPlaylist(a.playlist);
				a.audioService.preparePlaylist();
				a.audioService.setCurrentIndex(a.playlist.getCurrentIndex());
			}

			Audio83628.verboseEnabled();
			
			if (a.needsReload) {
				Audio83628.playFirstTrack(a);
				Audio83628.clearNeedsReload(a);
			}
		}
		
		Audio83628.updateModeIndicators(a);
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		a.serviceConnected = false;
	}
	
	private final Audio83628 a;
}
