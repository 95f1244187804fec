/*
 * On binding, stores the audio service, refreshes the seek bar and playback controls, and
 * reconciles the screen's playlist with the service's: an empty service list takes the screen's,
 * and a matching one replaces the screen's copy so both share one object. Disconnecting only
 * clears serviceBound.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection8 implements ServiceConnection {
    final Audio83619 activity;

    PlayerServiceConnection8(Audio83619 audio83619) {
        this.activity = audio83619;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        // A service found paused is shown as paused right after binding; it is not resumed.
        Audio83619.updatePlaybackUi();
        if (this.activity.audioService.getPlayerState() == PlayerState.Paused) {
            this.activity.startTimeBlink();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist serviceList = this.activity.audioService.getPlaylist();
            // A null or zero-size service playlist means the service has nothing loaded, so it
            // takes this screen's list and current index.
            if (serviceList == null || serviceList.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.preparePlaylist();
                this.activity.audioService.setCurrentIndex(this.activity.playlist.getCurrentIndex());
            } else if (this.activity.playlist.isSamePlaylist(serviceList)) {
                // For the same playlist the service's instance wins and the adapter is pointed at
                // it, so rows show the service's state; a different, non-empty service playlist is
                // left alone.
                this.activity.playlist = serviceList;
                this.activity.audioService.preparePlaylist();
                this.activity.audioService.setCurrentIndex(this.activity.playlist.getCurrentIndex());
                Audio83619.getCurrentPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Audio83619.getCurrentPosition();
            // restoreSelection gates both restores, and they run after any playlist swap, so they
            // apply to the list actually shown.
            if (this.activity.restoreSelection) {
                Audio83619.restoreListSelection(this.activity);
                Audio83619.restoreScrollPosition(this.activity);
            }
        }
        this.activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.serviceBound = false;
    }
}
