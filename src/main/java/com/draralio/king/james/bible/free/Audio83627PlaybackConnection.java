/*
 * Playback service connection. On connect it stores the service, marks it bound and updates the
 * seek bar and time, then reconciles the screen's playlist with the service's before updating the
 * mode indicators. Disconnecting only clears serviceBound.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83627PlaybackConnection implements ServiceConnection {
	Audio83627PlaybackConnection(Audio83627 ac) {
		a = ac;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		a.audioService = (AudioService) ((ServiceBinder) binder).getService();
		a.serviceBound = true;
		a.updateSeekBar();
		Audio83627.updateTimeNoSeekBar();
		// A service left paused is shown as paused (the current time blinks); it is not resumed.
		if (a.audioService.getPlayerState() == PlayerState.Paused) {
			a.startBlinking();
		}
		
		if (a.playlist != null && a.audioService != null) {

			final Playlist servicePlaylist = a.audioService.getPlaylist();
			
			// A non-empty service playlist is adopted only when it is the same playlist, so the
			// service's copy replaces the screen's; a different one is left untouched.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (a.playlist.isSamePlaylist(servicePlaylist)) {
					a.playlist = servicePlaylist;
					a.audioService.preparePlaylist();
					a.audioService.setCurrentIndex(a.playlist.getCurrentIndex());
					Audio83627.updateTimeNoSeekBar();
					final PlaylistAdapter adapter = (PlaylistAdapter)a.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// An empty or missing service playlist is replaced by the screen's, which is then
				// prepared and set to the screen's current index.
				a.audioService.setPlaylist(a.playlist);
				a.audioService.preparePlaylist();
				a.audioService.setCurrentIndex(a.playlist.getCurrentIndex());
			}

			Audio83627.updateTimeNoSeekBar();
			
			// A pending auto-play applies the pending reset first, then the auto-play.
			if (a.pendingAutoPlay) {
				Audio83627.applyPendingReset(a);
				Audio83627.applyPendingAutoPlay(a);
			}
		}
		
		a.updateModeIndicators();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		a.serviceBound = false;
	}
	
	private final Audio83627 a;
}
