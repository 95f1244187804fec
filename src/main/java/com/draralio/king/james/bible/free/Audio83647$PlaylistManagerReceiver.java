/*
 * Applies PlaylistManager results to the Audio83647 screen. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED it takes the manager's current playlist, carries over the host's repeat and
 * playlist modes, and refreshes the list and mode indicators. It hands the playlist to the audio
 * service only when the service has no playlist or the same one, and it also saves a loaded
 * playlist. PLAYLIST_NOT_LOADED calls expandPlaylist on the host, and an ERROR with
 * ERROR_EXPANDING hides the refresh progress.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83647$PlaylistManagerReceiver
  extends BroadcastReceiver
{
  final Audio83647 host;
  
  public Audio83647$PlaylistManagerReceiver(Audio83647 audio)
  {
    this.host = audio;
  }
  
  public void onReceive(Context context, Intent intent)
  {
    // Starts true and is cleared when the service is absent or holds a different playlist, so
    // setPlaylist below never runs on a null service.
    boolean syncPlayer = true;
    String action = intent.getAction();
    if ("com.draralio.king.james.bible.free.Audio83647.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // only hand the new playlist to the player if it is playing nothing or the same playlist
      if ((this.host.audioService == null) || ((this.host.audioService.getPlaylist() != null) && (!this.host.audioService.getPlaylist().isSamePlaylist(this.host.playlist)))) {
        syncPlayer = false;
      }
      // The host's current modes are read first and copied onto the incoming playlist, so the swap
      // keeps what the screen showed.
      RepeatMode repeatMode = this.host.getRepeatMode();
      PlaylistMode playlistMode = this.host.getPlaylistMode();
      Playlist playlist = Audio83647_PlaylistManager.getCurrentPlaylist();
      if (playlist != null)
      {
        this.host.playlist = playlist;
        this.host.playlist.setRepeatMode(repeatMode);
        this.host.playlist.setPlaylistMode(playlistMode);
        Audio83647.updateServicePlaylist(this.host, this.host.playlist);
        this.host.restoreListState(this.host.getListView());
        Audio83647.refreshModeIndicators(this.host);
        this.host.savePlaylist();
        if (syncPlayer)
        {
          this.host.audioService.setPlaylist(this.host.playlist);
          // preparePlaylist follows setPlaylist so the service prepares the newly assigned tracks.
          this.host.audioService.preparePlaylist();
        }
        Audio83647.access$3300();
        this.host.updatePlaybackUi();
        Audio83647.access$4000();
        // A paused playlist restarts the blinking time display after the refresh.
        if ((this.host.audioService != null) && (this.host.isPlayingPlaylist()) && (this.host.audioService.getPlayerState() == PlayerState.Paused)) {
          Audio83647.startTimeBlink(this.host);
        }
        Audio83647.access$4800();
      }
    }
    else if ("com.draralio.king.james.bible.free.Audio83647.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // A load that produced no playlist is followed by an expansion request from the host.
      this.host.expandPlaylist();
    }
    else if ("com.draralio.king.james.bible.free.Audio83647.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      if ((this.host.audioService == null) || ((this.host.audioService.getPlaylist() != null) && (!this.host.audioService.getPlaylist().isSamePlaylist(this.host.playlist)))) {
        syncPlayer = false;
      }
      RepeatMode repeatMode = this.host.getRepeatMode();
      PlaylistMode playlistMode = this.host.getPlaylistMode();
      Playlist playlist = Audio83647_PlaylistManager.getCurrentPlaylist();
      if (playlist != null)
      {
        this.host.playlist = playlist;
        this.host.playlist.setRepeatMode(repeatMode);
        this.host.playlist.setPlaylistMode(playlistMode);
        Audio83647.updateServicePlaylist(this.host, this.host.playlist);
        this.host.restoreListState(this.host.getListView());
        Audio83647.refreshModeIndicators(this.host);
        if (syncPlayer)
        {
          this.host.audioService.setPlaylist(this.host.playlist);
          this.host.audioService.preparePlaylist();
        }
        Audio83647.access$4800();
      }
      // Runs whether or not a playlist was available, so every expansion result ends the refresh
      // indicator.
      this.host.hideRefreshProgress();
    }
    else if ((!"com.draralio.king.james.bible.free.Audio83647.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        && ("com.draralio.king.james.bible.free.Audio83647.PlaylistManager.broadcast.ERROR".equals(action)))
    {
      String statusName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
      if (statusName != null)
      {
        // valueOf throws if the name is not a PlaylistStatus constant; only ERROR_EXPANDING causes
        // a reaction.
        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        switch (status)
        {
        case ERROR_EXPANDING: 
          this.host.hideRefreshProgress();
          break;
        default: 
          break;
        }
      }
    }
  }
}
