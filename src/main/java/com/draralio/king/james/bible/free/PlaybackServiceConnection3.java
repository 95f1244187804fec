/*
 * Syncs the Audio83670 screen with the playback service when it binds: the service is stored, the
 * seek bar and status are refreshed, and a paused player starts the blink. The playlists are then
 * reconciled in one of three ways. A non-empty matching service playlist is adopted by the screen
 * and its adapter. A null or empty one is replaced by the screen's playlist. A non-empty different
 * one is left as it is.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {
    final Audio83670 audio;

    PlaybackServiceConnection3(Audio83670 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        /* Called when AudioService connects. Stores the service, updates the UI
         * and syncs the service's playlist with this screen's playlist. */
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;

        // Update seek bar based on service state
        this.audio.updateSeekBar();
        
        Audio83670.access$4000();
        
        if (this.audio.audioService.getPlayerState() == PlayerState.Paused) {
            Audio83670.startStatusBlink(this.audio);
        }

        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (this.audio.playlist.isSamePlaylist(servicePlaylist)) {
                    // From here the screen and the service share one Playlist object, so the index
                    // passed on the next lines is the service's own.
                    this.audio.playlist = servicePlaylist;
                    
                    this.audio.audioService.preparePlaylist();
                    this.audio.audioService.setCurrentIndex(this.audio.playlist.getCurrentIndex());
                    
                    Audio83670.access$4800();
                    
                    PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // The service had nothing loaded, so it takes the screen's playlist and the
                // screen's current index.
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.preparePlaylist();
                this.audio.audioService.setCurrentIndex(this.audio.playlist.getCurrentIndex());
            }
            
            Audio83670.access$4800();
            
            // A pending start plays row 0 once and clears the flag, so a later rebind does not
            // restart playback.
            if (this.audio.startPlaybackPending) {
                this.audio.playTrack(0);
                this.audio.startPlaybackPending = false;
            }
        }
        
        Audio83670.updateModeIndicators(this.audio);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        /* Called when AudioService disconnects. Clears the binding flag. */
        this.audio.serviceBound = false;
    }
}
