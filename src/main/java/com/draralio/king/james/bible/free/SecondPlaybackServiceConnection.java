/*
 * Syncs the Audio83671 screen with the playback service on bind: it stores the service, sets
 * serviceConnected, refreshes the seek bar and status, and starts the progress ticker when the
 * player is Paused. A non-empty matching service playlist is adopted by the screen and its
 * adapter. A null or empty one gets the screen's playlist. A non-empty different one is left
 * alone. Mode icons are refreshed last.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondPlaybackServiceConnection implements ServiceConnection {
    final Audio83671 audio;

    SecondPlaybackServiceConnection(Audio83671 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        /* Called when AudioService connects. Stores the service, updates the UI
         * and syncs the service's playlist with this screen's playlist. */
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceConnected = true;
        
        this.audio.updateSeekBar();
        
        Audio83671.access$4000();
        
        if (this.audio.audioService.getPlayerState() == PlayerState.Paused) {
            this.audio.startProgressTicker();
        }
        
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (this.audio.playlist.isSamePlaylist(servicePlaylist)) {
                    // After this the screen and the service hold the same Playlist object, so
                    // setCurrentIndex writes back the service's own index.
                    this.audio.playlist = servicePlaylist;
                    this.audio.audioService.preparePlaylist();
                    this.audio.audioService.setCurrentIndex(this.audio.playlist.getCurrentIndex());
                    
                    Audio83671.access$4800();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
                    
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.preparePlaylist();
                this.audio.audioService.setCurrentIndex(this.audio.playlist.getCurrentIndex());
            }
            
            Audio83671.access$4800();
            
            // needsSyncWithService is consumed here: track 0 plays once and the flag is cleared,
            // so a rebind does not replay it.
            if (this.audio.needsSyncWithService) {
                this.audio.playTrackAt(0);
                this.audio.needsSyncWithService = false;
            }
        }
        
        this.audio.updateModeIcons();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.audio.serviceConnected = false;
    }
}
