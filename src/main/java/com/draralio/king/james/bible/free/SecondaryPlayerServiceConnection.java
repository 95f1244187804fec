/*
 * On binding to AudioService, stores it in the Audio83660 activity, updates the player views and
 * seek bar, and calls onPlayerPaused if the player is paused. It then reconciles playlists: it
 * gives an empty service the activity's playlist, or adopts the service's object when both hold
 * the same playlist. If resumeOnConnect is set it resumes playback, and it always refreshes the
 * track list last.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryPlayerServiceConnection implements ServiceConnection {

  final Audio83660 activity;

  SecondaryPlayerServiceConnection(final Audio83660 activity) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder binder) {
    this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
    this.activity.audioServiceBound = true;
    this.activity.updatePlayerViews();
    Audio83660.initSeekBar();

    if (this.activity.audioService.getPlayerState() == PlayerState.Paused) {
      this.activity.onPlayerPaused();
    }

    if (this.activity.playlist != null && this.activity.audioService != null) {
      final Playlist serviceHost = this.activity.audioService.getPlaylist();

      // A service holding a different, non-empty playlist matches neither branch and keeps it.
      if (serviceHost == null || serviceHost.size() == 0) {
        // Hand the activity's playlist to the service
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.preparePlaylist();
        // The start index is copied from the activity's playlist.
        this.activity.audioService.setCurrentIndex(this.activity.playlist.getCurrentIndex());
      } else if (this.activity.playlist.isSamePlaylist(serviceHost)) {
        // Take over the playlist the service already holds
        this.activity.playlist = serviceHost;
        this.activity.audioService.preparePlaylist();
        // Here the index comes from the adopted service playlist.
        this.activity.audioService.setCurrentIndex(this.activity.playlist.getCurrentIndex());
        Audio83660.updateCacheStatus();
        final PlaylistAdapter adapter =
            (PlaylistAdapter) this.activity.getListAdapter();
        if (adapter != null) {
          // The adapter is pointed at the shared object so list and service stay in step.
          adapter.setPlaylist(serviceHost);
        }
      }

      Audio83660.updateCacheStatus();
      // resumeOnConnect is not cleared here, so every reconnect resumes while it stays set.
      if (this.activity.resumeOnConnect) {
        this.activity.resumePlayback();
        this.activity.updateControls();
      }
    }
    this.activity.refreshTrackList();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    // Only the bound flag is cleared; the service reference remains.
    this.activity.audioServiceBound = false;
  }
}
