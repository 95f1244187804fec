package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Class PlayerServiceConnection - Service connection for the playback service
final class PlayerServiceConnection9 implements ServiceConnection {

    // The activity
    final Audio83623 host;

    // Constructor
    PlayerServiceConnection9(Audio83623 host) {
        this.host = host;
    }
    
    // Called on the main thread when a client is connected to the Service
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        
        // Get a reference to the service
        host.audioService = (AudioService) ((ServiceBinder) service).getService();
        // The flag is set before any UI refresh so the methods called below already see the
        // service as bound.
        host.serviceBound = true;

        // Update the display
        host.updateSeekBar();
        Audio83623.updateElapsedText();

        // A player found paused on reconnect is handed to the host to resume its display state.
        if (host.audioService.getPlayerState() == PlayerState.Paused) {
            host.startBlinking();
        }

        // Attach the playlist if it's been created
        if (host.playlist != null && host.audioService != null) {
            Playlist p = host.audioService.getPlaylist();
            // An empty or absent service playlist is replaced by the host's, then prepared and
            // positioned.
            if (p == null || (p.size() == 0)) {
                host.audioService.setPlaylist(host.playlist);
                host.audioService.preparePlaylist();
                host.audioService.setCurrentIndex(host.playlist.getCurrentIndex());
            } else {
                // When both lists match, the host adopts the service's instance so both sides
                // share one playlist object.
                if (host.playlist.isSamePlaylist(p)) {
                    host.playlist = p;
                    host.audioService.preparePlaylist();
                    host.audioService.setCurrentIndex(host.playlist.getCurrentIndex());
                    Audio83623.updateElapsedText();
                    PlaylistAdapter adapter = (PlaylistAdapter) host.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(p);
                    }
                }
            }
            Audio83623.updateElapsedText();

            // Restore the prior playlist if we can
            if (host.needsRestore) {
                host.playTrack(0);
                host.restoreRingtoneSettings();
            }
        }

        // This is always reached, whether or not a playlist was attached.
        host.updateModeIcons();
    }

    // Called on the main thread when a client is disconnected from the Service
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        host.serviceBound = false;
    }

}
