/*
 * On binding, stores the audio service in Audio83620, refreshes the seek bar and playback
 * controls, and reconciles the screen's playlist with the service's: an empty service list adopts
 * the screen's, and a matching one replaces the screen's copy and the adapter's. Disconnecting
 * only clears serviceConnected.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondPlayerServiceConnection implements ServiceConnection {
    final Audio83620 activity;

    SecondPlayerServiceConnection(Audio83620 audio83620) {
        this.activity = audio83620;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceConnected = true;
        this.activity.refreshSeekBar();
        Audio83620.updatePlaybackUi();
        // A service found paused is shown as paused right after binding; it is not resumed.
        if (this.activity.audioService.getPlayerState() == PlayerState.Paused) {
            this.activity.startTimeBlink();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist serviceList = this.activity.audioService.getPlaylist();
            // A null or zero-size service playlist means nothing is loaded there, so the service
            // takes this screen's list and current index.
            if (serviceList == null || serviceList.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.preparePlaylist();
                this.activity.audioService.setCurrentIndex(this.activity.playlist.getCurrentIndex());
            } else if (this.activity.playlist.isSamePlaylist(serviceList)) {
                // For the same playlist the service's instance replaces the screen's, so the
                // screen and adapter see the service's state; a different, non-empty service
                // playlist is left as it is.
                this.activity.playlist = serviceList;
                this.activity.audioService.preparePlaylist();
                this.activity.audioService.setCurrentIndex(this.activity.playlist.getCurrentIndex());
                Audio83620.getCurrentPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Audio83620.getCurrentPosition();
            // needsListRefresh gates both restores, which run after any playlist swap so they act
            // on the list actually shown.
            if (this.activity.needsListRefresh) {
                Audio83620.restoreListSelection(this.activity);
                Audio83620.restoreScrollPosition(this.activity);
            }
        }
        this.activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.serviceConnected = false;
    }
}
