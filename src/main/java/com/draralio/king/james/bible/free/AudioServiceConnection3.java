package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to the Audio83662 screen, and syncs the screen's playlist with the one
 * the service already holds.
 */
final class AudioServiceConnection3 implements ServiceConnection {
	AudioServiceConnection3(Audio83662 audio) {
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
		this.audio.serviceBound = true;
        
		// Add as observer
		this.audio.updateSeekBar();
        // Checked right after registering, so a player that was already paused updates the UI even
        // though no pause event arrives after binding.
        if (this.audio.audioService.getPlayerState() == PlayerState.Paused) {
        	this.audio.startProgressTicker();
        }
        // Tell the service to load the playlist if the playlist changed
        if (this.audio.playlist != null && this.audio.audioService != null) {
            // Get the old playlist
            final Playlist oldList = this.audio.audioService.getPlaylist();
            // If the old list was null or empty, set this one
            if (oldList == null || oldList.size() == 0) {
            	// An empty or missing service playlist is replaced by this screen's list, then
            	// loaded and tagged with this screen's id.
            	this.audio.audioService.setPlaylist(this.audio.playlist);
            	this.audio.audioService.preparePlaylist();
            	this.audio.audioService.setCurrentIndex(this.audio.playlist.getCurrentIndex());
            } else if(this.audio.playlist.isSamePlaylist(oldList)) {
            	// Update this Activity's playlist
            	this.audio.playlist = oldList;
            	// When the lists match, the service's instance wins and this screen and its
            	// adapter take it over, so both share one list.
            	this.audio.audioService.preparePlaylist();
            	this.audio.audioService.setCurrentIndex(this.audio.playlist.getCurrentIndex());
            	// Refresh the list
            	PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
            	if (adapter != null) adapter.setPlaylist(oldList);
            }
            // Play the first track if that was asked for before the bind
            if (this.audio.autoPlayPending) {
                this.audio.playTrack(0);
                this.audio.autoPlayPending = false;
            }
        }
        this.audio.updateIndicators();
    }

	/**
     * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
     */
	@Override
    public void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected.
		this.audio.serviceBound = false;
    }

    final Audio83662 audio;
}
