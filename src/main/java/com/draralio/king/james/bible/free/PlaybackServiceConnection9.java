/*
 * Connects Audio83639 to its playback service. On connect it stores the service, marks it bound,
 * refreshes the seek bar and starts the time blink if the player is paused. It then syncs
 * playlists: an empty service receives the activity's playlist, while a matching one replaces the
 * activity's and adapter's copies. A pending selection restore then plays the first track, and
 * mode indicators are updated last.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection9 implements ServiceConnection {
        final Audio83639 audio;

        PlaybackServiceConnection9(Audio83639 audio) {
                this.audio = audio;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a ServiceBinder holding an AudioService, or the casts throw
            // ClassCastException.
            audio.audioService = (AudioService)((ServiceBinder)service).getService();
            audio.serviceBound = true;
            audio.updateSeekBar();
            Audio83639.falseConstant();
            if (audio.audioService.getPlayerState() == PlayerState.Paused) {
                Audio83639.startTimeBlink(audio);
            }
            // A null activity playlist skips both syncing and the selection restore, but mode
            // indicators are still updated.
            if (audio.playlist != null && audio.audioService != null) {
                Playlist servicePlaylist = audio.audioService.getPlaylist();
                // Example: a service with a null or size-0 playlist takes this playlist and its
                // current index.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.preparePlaylist();
                    audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
                } else if (audio.playlist.isSamePlaylist(servicePlaylist)) {
                    audio.playlist = servicePlaylist;
                    audio.audioService.preparePlaylist();
                    audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
                    Audio83639.otherFalseConstant();
                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
                Audio83639.otherFalseConstant();
                // The first track is played only when needsSelectionRestore is set, after the sync
                // above, and the restore is then cleared.
                if (audio.needsSelectionRestore) {
                    Audio83639.playFirstTrack(audio);
                    Audio83639.clearSelectionRestore(audio);
                }
            }
            Audio83639.updateModeIndicators(audio);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
                // Only the bound flag is reset; audioService keeps its last reference.
                audio.serviceBound = false;
        }
}
