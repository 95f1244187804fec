/*
 * Binding hands the audio service to Audio83634, marks it bound and refreshes the seek bar and
 * mode indicators. When the activity has a playlist, the two playlists are reconciled. A matching
 * non-empty service playlist replaces the activity's copy and reaches the list adapter. An empty
 * or missing one is filled from the activity's playlist, and a non-matching one is left alone. A
 * pending resume then plays track 0 and saves the playlist.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection8
implements ServiceConnection
{
  final Audio83634 owner;
  
  AudioServiceConnection8(Audio83634 owner)
  {
    this.owner = owner;
  }
  
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder must be a ServiceBinder whose service is an AudioService, or these casts throw
    // ClassCastException.
    this.owner.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.owner.serviceBound = true;
    this.owner.updateSeekBar();
    Audio83634.access$4000();
    // A service that is paused when the activity binds is shown as paused; playback is not resumed.
    if (this.owner.audioService.getPlayerState() == PlayerState.Paused) {
      this.owner.startTimeBlinking();
    }
    if ((this.owner.playlist != null) && (this.owner.audioService != null))
    {
      Playlist playlist = this.owner.audioService.getPlaylist();
      if ((playlist != null) && (playlist.size() != 0))
      {
        if (this.owner.playlist.isSamePlaylist(playlist))
        {
          this.owner.playlist = playlist;
          this.owner.audioService.preparePlaylist();
          this.owner.audioService.setCurrentIndex(this.owner.playlist.getCurrentIndex());
          Audio83634.access$4800();
          PlaylistAdapter adapter = (PlaylistAdapter)this.owner.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(playlist);
          }
        }
      }
      else
      {
        // The service takes the activity's playlist and resumes at that playlist's stored index.
        this.owner.audioService.setPlaylist(this.owner.playlist);
        this.owner.audioService.preparePlaylist();
        this.owner.audioService.setCurrentIndex(this.owner.playlist.getCurrentIndex());
      }
      Audio83634.access$4800();
      if (this.owner.pendingResume)
      {
        this.owner.playTrack(0);
        Audio83634.savePlaylistNow(this.owner);
      }
    }
    this.owner.updateModeIndicators();
  }
  
  public final void onServiceDisconnected(ComponentName name)
  {
    this.owner.serviceBound = false;
  }
}
