/*
 * On binding to AudioService, stores it in the activity, updates the seek bar and starts time
 * blinking if the player is already paused. It then reconciles playlists: an empty service
 * receives the activity's playlist, while a service holding the same playlist has its object
 * adopted by the activity and the list adapter. Finally, it may start track 0 and always updates
 * the mode icons.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {

  final Audio83659 activity;

  PlayerServiceConnection(final Audio83659 activity) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder binder) {
    this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
    this.activity.serviceConnected = true;
    this.activity.updateSeekBar();
    Audio83659.access$4000();

    if (this.activity.audioService.getPlayerState() == PlayerState.Paused) {
      this.activity.startTimeBlinking();
    }

    if (this.activity.playlist != null && this.activity.audioService != null) {
      final Playlist serviceHost = this.activity.audioService.getPlaylist();

      // The branches run only when the service has no playlist or an equivalent one; a different
      // service playlist is left as it is.
      if (serviceHost == null || serviceHost.size() == 0) {
        // Hand the activity's playlist to the service
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.preparePlaylist();
        // The start index comes from the activity's own playlist.
        this.activity.audioService.setCurrentIndex(this.activity.playlist.getCurrentIndex());
      } else if (this.activity.playlist.isSamePlaylist(serviceHost)) {
        // Take over the playlist the service already holds
        this.activity.playlist = serviceHost;
        // After adoption the index is read from the service's own playlist object.
        this.activity.audioService.preparePlaylist();
        this.activity.audioService.setCurrentIndex(this.activity.playlist.getCurrentIndex());
        Audio83659.access$4800();
        final PlaylistAdapter adapter =
            (PlaylistAdapter) this.activity.getListAdapter();
        if (adapter != null) {
          // Repointing the adapter makes the list show the same object the service is changing.
          adapter.setPlaylist(serviceHost);
        }
      }

      Audio83659.access$4800();
      // A pending request plays track 0 once and is cleared so later reconnects do not repeat it.
      if (this.activity.scrollToCurrentPending) {
        this.activity.playTrack(0);
        this.activity.scrollToCurrentPending = false;
      }
    }
    this.activity.updateModeIcons();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    // Only the flag is cleared; the audioService reference is kept.
    this.activity.serviceConnected = false;
  }
}
