/*
 * Finishes binding an Audio83622 screen to its audio service: it stores the service, refreshes the
 * seek bar, cache status and mode indicators, and reconciles the screen's playlist with the one
 * the service holds. If the service's playlist matches, the screen adopts the service's instance.
 * If the service has no playlist or an empty one, the screen's playlist is pushed to it. A
 * different non-empty playlist is left as it is.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6 implements ServiceConnection {
    AudioServiceConnection6(Audio83622 audio) {
        activity = audio;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        Audio83622.updateCacheStatus();
        // A service that is already paused starts the time-label blink at once.
        if (activity.audioService.getPlayerState() == PlayerState.Paused)
            activity.startTimeBlink();
        if (activity.localPlaylist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                if (activity.localPlaylist.isSamePlaylist(playlist)) {
                    // The service's playlist object replaces the local one, so both share the same
                    // instance and its current index.
                    activity.localPlaylist = playlist;
                    activity.audioService.preparePlaylist();
                    activity.audioService.setCurrentIndex(activity.localPlaylist.getCurrentIndex());
                    Audio83622.updateCacheStatus();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter) activity.getListAdapter();
                    if (playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else {
                activity.audioService.setPlaylist(activity.localPlaylist);
                activity.audioService.preparePlaylist();
                activity.audioService.setCurrentIndex(activity.localPlaylist.getCurrentIndex());
            }
            Audio83622.updateCacheStatus();
            // The extra sync of playlist and cache state runs only when needsListRefresh is set.
            if (activity.needsListRefresh) {
                Audio83622.syncPlaylistState(activity);
                Audio83622.syncCacheState(activity);
            }
        }
        activity.updateModeIndicators();
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceConnected = false;
    }

    final Audio83622 activity;
}
