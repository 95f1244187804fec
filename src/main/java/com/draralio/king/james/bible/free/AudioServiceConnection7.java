/*
 * Connects Audio83625 to the audio service. On connect it stores the service, marks it bound,
 * updates the seek bar and notification, and blinks the time for a paused player, then reconciles
 * playlists: a missing or empty service playlist is filled from the activity's, and an equal one
 * replaces the activity's own and the adapter's. If a list restore is pending it plays track 0 and
 * restores the scroll position, and it always ends by updating the mode indicators. Disconnect
 * only clears the bound flag.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection7 implements ServiceConnection {
    final Audio83625 audio;
    AudioServiceConnection7(Audio83625 activity) { audio = activity; }
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioService = (AudioService)((ServiceBinder)service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio83625.updateNotification();
        // A paused player is shown as paused on connect (the time blinks); it is not resumed.
        if (audio.audioService.getPlayerState() == PlayerState.Paused) {
            audio.blink();
        }
        // Sync playlist with service
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // If the service has no tracks, it takes the activity's playlist and current index.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.preparePlaylist();
                audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
            } else if (audio.playlist.isSamePlaylist(servicePlaylist)) {
                // Adopt the service's playlist instance
                audio.playlist = servicePlaylist;
                // From here on both sides refer to one playlist instance, so changes made through
                // the service show up in the activity's list.
                audio.audioService.preparePlaylist();
                audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
                
                // Point the list adapter at the same playlist
                Audio83625.updateNotification();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // Also reached when both playlists are non-empty and differ; then neither side is
            // changed.
            Audio83625.updateNotification();
            if (audio.needsListRestore) {
                // A pending restore starts playback at index 0, then restores the list scroll
                // position.
                audio.playTrack(0);
                Audio83625.restoreScroll(audio);
            }
        }
        audio.updateModeIndicators();
    }
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag changes; the audioService reference is kept.
        audio.serviceBound = false;
    }
}
