package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to the Audio83663 screen and adopts or installs its playlist.
 */
final class PlaylistServiceConnection2 implements ServiceConnection {
	PlaylistServiceConnection2(Audio83663 audio) {
		this.audio = audio;
	}

	/**
     * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
     */
	@Override
    public void onServiceConnected(ComponentName className, 
               IBinder service) {
        // This is called when the connection with the service has been
        // established, giving us the object we can use to
        // interact with the service. The IBinder is cast to the
        // service's binder class to access the service directly.
		final ServiceBinder binder = (ServiceBinder) service;
		this.audio.audioService = (AudioService) binder.getService();
		
        // This is needed because there is no callback after calling bindService
		this.audio.audioServiceBound = true;
        
		// Add as observer
		this.audio.updatePlayerViews();
        // Checked right after registering, so a paused player is shown even though no pause event
        // arrives after binding.
        if (this.audio.audioService.getPlayerState() == PlayerState.Paused) {
        	this.audio.onPlaybackPaused();
        }
        // Tell the service to load the playlist if the playlist changed
        if (this.audio.playlist != null && this.audio.audioService != null) {
            // Get the old playlist
            final Playlist oldList = this.audio.audioService.getPlaylist();
            // If the old list was null or empty, set this one
            if (oldList == null || oldList.size() == 0) {
            	// An empty or missing service playlist is replaced by this screen's list, then
            	// loaded and set to its current track.
            	this.audio.audioService.setPlaylist(this.audio.playlist);
            	this.audio.audioService.preparePlaylist();
            	this.audio.audioService.setCurrentIndex(this.audio.playlist.getCurrentIndex());
            } else if(this.audio.playlist.isSamePlaylist(oldList)) {
            	// Update this Activity's playlist
            	this.audio.playlist = oldList;
            	// When the lists match, this screen and its adapter take the service's instance,
            	// so both use one shared list.
            	this.audio.audioService.preparePlaylist();
            	this.audio.audioService.setCurrentIndex(this.audio.playlist.getCurrentIndex());
            	// Refresh the list
                final PlaylistAdapter av = (PlaylistAdapter) this.audio.getListAdapter();
                if (av != null) av.setPlaylist(oldList);
            }
            // Update the cache if enabled
            if (this.audio.cacheEnabled) {
                // Waits for the cache service before the cache tasks run.
                this.audio.waitForCacheService();
                this.audio.startCacheTasks();
            }
        }
        // Enable cache
        this.audio.restoreListPosition();
    }

	/**
     * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
     */
	@Override
    public void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected.
		this.audio.audioServiceBound = false;
    }

    final Audio83663 audio;
}
