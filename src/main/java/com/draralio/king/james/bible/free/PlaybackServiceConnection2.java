/*
 * Connects an Audio83667 activity to the playback service and brings the two playlists into line.
 * On connect it stores the service, sets serviceBound, updates the seek bar and starts blinking if
 * the player is Paused. It then adopts the service's non-empty playlist when isSamePlaylist
 * matches, or otherwise hands the local playlist to the service. Next it syncs the current index,
 * runs a pending auto-play of track 0 and updates the mode indicators. Disconnecting only clears
 * serviceBound.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Handles the connection to the audio playback service. */
final class PlaybackServiceConnection2
  implements ServiceConnection {
    final Audio83667 audio;

    PlaybackServiceConnection2(Audio83667 audio) {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(
      final ComponentName name,
      final IBinder service) {
    ServiceBinder binder = (ServiceBinder) service;
    this.audio.audioService = (AudioService) binder.getService();
    this.audio.serviceBound = true;
    // Needs audioService, so it runs only after the field is assigned above.
    this.audio.updateSeekBar();
    Audio83667.access$4000();
    if (this.audio.audioService.getPlayerState() == PlayerState.Paused) {
      this.audio.startBlinking();
    }

    if (this.audio.playlist != null && this.audio.audioService != null) {
      Playlist servicePlaylist = this.audio.audioService.getPlaylist();
      if (servicePlaylist != null && servicePlaylist.size() != 0) {
        // The local playlist and the adapter are switched to the service's instance only when
        // isSamePlaylist accepts it.
        if (this.audio.playlist.isSamePlaylist(servicePlaylist)) {
          this.audio.playlist = servicePlaylist;
          this.audio.audioService.preparePlaylist();
          this.audio.audioService.setCurrentIndex(this.audio.playlist.getCurrentIndex());
          Audio83667.access$4800();
          PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
      } else {
        // With an empty or null service playlist, the local one is installed, prepared and set to
        // its own current index.
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.preparePlaylist();
        this.audio.audioService.setCurrentIndex(this.audio.playlist.getCurrentIndex());
      }

      Audio83667.access$4800();
      // The flag is cleared after playTrack(0), so the next connect does not start track 0 again.
      if (this.audio.autoPlayPending) {
        this.audio.playTrack(0);
        this.audio.autoPlayPending = false;
      }
    }

    // Runs on every connect, even when the playlist is null.
    this.audio.updateModeIndicators();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    // serviceBound goes false while audioService keeps its reference.
    this.audio.serviceBound = false;
  }
}
