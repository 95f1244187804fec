package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the AudioService from its binder and brings Audio83617's playlist and the service's
 * playlist into agreement.
 */
final class Audio83617ServiceConnection implements ServiceConnection {
    final Audio83617 audioActivity;

    Audio83617ServiceConnection(Audio83617 activity) {
        audioActivity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder. The field is set before updatePlaybackControls and
        // the checks below read it.
        audioActivity.playerService = (AudioService) ((ServiceBinder) binder).getService();
        audioActivity.serviceBound = true;
        audioActivity.updatePlaybackControls();
        Audio83617.clearPositionDisplay();
        // A service that is already paused shows so right after binding.
        if (audioActivity.playerService.getPlayerState() == PlayerState.Paused) {
            audioActivity.startProgressTicker();
        }
        // A non-empty service list from another source matches neither branch below and is left as
        // it is.
        if (audioActivity.playlist != null && audioActivity.playerService != null) {
            Playlist servicePlaylist = audioActivity.playerService.getPlaylist();
            // The service has nothing queued yet: hand it this screen's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audioActivity.playerService.setPlaylist(audioActivity.playlist);
                audioActivity.playerService.preparePlaylist();
                audioActivity.playerService.setCurrentIndex(audioActivity.playlist.getCurrentIndex());
            } else if (audioActivity.playlist.isSamePlaylist(servicePlaylist)) {
                // Same playlist: the service's object replaces ours and goes to the adapter.
                audioActivity.playlist = servicePlaylist;
                audioActivity.playerService.preparePlaylist();
                // The index comes from the service's list, which playlist now refers to.
                audioActivity.playerService.setCurrentIndex(audioActivity.playlist.getCurrentIndex());
                PlaylistAdapter adapter = (PlaylistAdapter) audioActivity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // The cache state is refreshed whether or not either branch ran.
            Audio83617.updateCacheState();
            // A state sync asked for before the bind plays the first track now.
            if (audioActivity.needsStateSync) {
                Audio83617.playFirstTrack(audioActivity);
                // The flag is cleared after the first track starts, so one request fires only
                // once.
                Audio83617.clearStateSync(audioActivity);
            }
        }
        // Mode indicators are refreshed even when the playlist is null.
        audioActivity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag drops. playerService keeps the old reference.
        audioActivity.serviceBound = false;
    }
}
