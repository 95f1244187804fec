package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the playback service that syncs the activity's playlist with the service once it
 * binds.
 */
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
    // The binder is assumed to be a ServiceBinder that holds an AudioService; any other binder
    // throws ClassCastException.
    this.owner.playService = ((AudioService)((ServiceBinder)binder).getService());
    this.owner.serviceBound = true;
    this.owner.updateSeekBar();
    Audio83634.refreshPlaybackState();
    // A service that is paused when the activity binds has its playback resumed.
    if (this.owner.playService.getState() == PlayerState.Paused) {
      Audio83634.resumePlayback(this.owner);
    }
    if ((this.owner.pList != null) && (this.owner.playService != null))
    {
      Playlist playlist = this.owner.playService.getPlaylist();
      // An empty or missing service playlist is replaced with the activity's playlist.
      if ((playlist != null) && (playlist.playlistSize() != 0))
      {
        // When the playlists match, the service's instance is adopted, so the activity and the
        // adapter share one object.
        if (this.owner.pList.isSameAs(playlist))
        {
          this.owner.pList = playlist;
          this.owner.playService.reloadPlaylist();
          this.owner.playService.restorePosition(Audio83634.getSavedPosition());
          Audio83634.getSavedPosition();
          PlaylistAdapter adapter = (PlaylistAdapter)this.owner.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(playlist);
          }
        }
      }
      else
      {
        this.owner.playService.setPlaylist(this.owner.pList);
        this.owner.playService.reloadPlaylist();
        this.owner.playService.restorePosition(Audio83634.getSavedPosition());
      }
      Audio83634.getSavedPosition();
      // Playlist expansion and saving that were waiting for the bind run now.
      if (this.owner.pendingResume)
      {
        Audio83634.expandPlaylistNow(this.owner);
        Audio83634.savePlaylistNow(this.owner);
      }
    }
    Audio83634.refreshListView(this.owner);
  }
  
  /**
   * Only the flag is cleared; playService keeps its last reference.
   */
  public final void onServiceDisconnected(ComponentName name)
  {
    this.owner.serviceBound = false;
  }
}
