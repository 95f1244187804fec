/*
 * Handles binding of Audio83626 to the audio service. On connect it stores the service, marks it
 * bound, refreshes the seek bar and starts the controls clock, then reconciles playlists: a
 * missing or empty service playlist is replaced by the activity's, while a matching one is taken
 * over by the activity and its adapter. It then restores the list if one is pending and always
 * ends with finishLoad. Disconnect only clears the bound flag.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioPlayerServiceConnection implements ServiceConnection {
    final Audio83626 audio;
    AudioPlayerServiceConnection(Audio83626 activity) { audio = activity; }
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioService = (AudioService)((ServiceBinder)service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        audio.startControlsClock();
        // Shows a paused player as paused on connect (the time blinks); it is not resumed.
        if (audio.audioService.getPlayerState() == PlayerState.Paused) {
            audio.startTimeBlink();
        }
        // Sync playlist with service
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // If the service has no tracks, it takes the activity's playlist and the activity's
            // current index.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.preparePlaylist();
                audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
            } else if (audio.playlist.isSamePlaylist(servicePlaylist)) {
                // Adopt the service's playlist instance
                audio.playlist = servicePlaylist;
                // After the assignment above, activity and service hold one playlist instance, so
                // index changes made through either side are seen by the other.
                audio.audioService.preparePlaylist();
                audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
                
                // Point the list adapter at the same playlist
                audio.scheduleSavePlaylist();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // This also runs when both playlists are non-empty and differ, in which case neither
            // side was changed.
            audio.scheduleSavePlaylist();
            if (audio.needsListRestore) {
                Audio83626.restoreList(audio);
                Audio83626.restoreScroll(audio);
            }
        }
        // finishLoad runs even when the activity has no playlist.
        audio.finishLoad();
    }
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService still refers to the old service.
        audio.serviceBound = false;
    }
}
