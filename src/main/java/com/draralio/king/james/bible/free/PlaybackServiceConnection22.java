package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Handles the connection to the audio playback service. */
final class PlaybackServiceConnection22
  implements ServiceConnection {
    final Audio83668 audio;

    PlaybackServiceConnection22(Audio83668 audio) {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(
      final ComponentName name,
      final IBinder service) {
    ServiceBinder binder = (ServiceBinder) service;
    // Set before updateSeekBar and the state checks below, which read it.
    this.audio.audioService = (AudioService) binder.a();
    this.audio.serviceBound = true;
    this.audio.updateSeekBar();
    Audio83668.refreshState();
    if (this.audio.audioService.u() == PlayerState.Paused) {
      Audio83668.onPlaybackPaused(this.audio);
    }

    if (this.audio.playlist != null && this.audio.audioService != null) {
      Playlist servicePlaylist = this.audio.audioService.t();
      // A service with a non-empty playlist is kept as the source of truth; otherwise this
      // activity's playlist is handed to the service.
      if (servicePlaylist != null && servicePlaylist.c() != 0) {
        // The local playlist and the adapter are switched to the service's instance only when a()
        // accepts it.
        if (this.audio.playlist.a(servicePlaylist)) {
          this.audio.playlist = servicePlaylist;
          this.audio.audioService.b();
          this.audio.audioService.c(Audio83668.getSavedPosition());
          Audio83668.getSavedPosition();
          PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
          if (adapter != null) {
            adapter.a(servicePlaylist);
          }
        }
      } else {
        this.audio.audioService.a(this.audio.playlist);
        this.audio.audioService.b();
        this.audio.audioService.c(Audio83668.getSavedPosition());
      }

      Audio83668.getSavedPosition();
      // Restores the now-playing display and progress only when a play was requested before the
      // bind completed.
      if (this.audio.autoPlayPending) {
        Audio83668.restoreNowPlaying(this.audio);
        Audio83668.restoreProgress(this.audio);
      }
    }

    // Runs on every connect, whether or not a playlist exists.
    Audio83668.finishConnect(this.audio);
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    // audioService is left set; only the bound flag is cleared.
    this.audio.serviceBound = false;
  }
}
