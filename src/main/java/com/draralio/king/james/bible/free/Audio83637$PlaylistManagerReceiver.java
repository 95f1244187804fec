/*
 * Reacts to the playlist manager's broadcasts for the audio screen. On a load or expand result, it
 * takes the playlist from Audio83637_PlaylistManager's static holder, copies the screen's repeat
 * and playlist modes onto it and installs it on the screen. When the player holds no different
 * playlist, it also hands the playlist to the audio service and prepares it. A not-loaded result
 * and an expand error each go to a screen callback, and saves are ignored.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83637$PlaylistManagerReceiver
  extends BroadcastReceiver
{
  final Audio83637 audioScreen;
  
  public Audio83637$PlaylistManagerReceiver(Audio83637 paramAudio83637)
  {
    this.audioScreen = paramAudio83637;
  }
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    // whether the player should be handed the new playlist
    int i = 1;
    String str = paramIntent.getAction();
    if ("com.draralio.king.james.bible.free.Audio83637.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(str))
    {
      // i drops to 0 when there is no audio service, or when the service already holds a playlist
      // that is not the same as the screen's; a service with no playlist still gets the new one.
      // This also keeps the later audioService calls from running on null.
      if (this.audioScreen.audioService == null || this.audioScreen.audioService.getPlaylist() != null && !this.audioScreen.audioService.getPlaylist().isSamePlaylist(this.audioScreen.playlist)) {
        i = 0;
      }
      // The modes are read before the screen's playlist is replaced, so the current settings carry
      // over onto the loaded playlist.
      RepeatMode localRepeatMode = this.audioScreen.getRepeatMode();
      PlaylistMode localPlaylistMode = this.audioScreen.getPlaylistMode();
      // The broadcast carries no playlist; it is read from the static holder, and a null there
      // skips the whole update.
      Playlist playlist = Audio83637_PlaylistManager.getCurrentPlaylist();
      if (playlist != null)
      {
        this.audioScreen.playlist = playlist;
        this.audioScreen.playlist.setRepeatMode(localRepeatMode);
        this.audioScreen.playlist.setPlaylistMode(localPlaylistMode);
        Audio83637.access$3800(this.audioScreen, this.audioScreen.playlist);
        Audio83637.access$3100(this.audioScreen, this.audioScreen.getListView());
        Audio83637.access$7100(this.audioScreen);
        this.audioScreen.onPlaylistLoaded();
        if (i != 0)
        {
          this.audioScreen.audioService.setPlaylist(this.audioScreen.playlist);
          this.audioScreen.audioService.preparePlaylist();
        }
        paramContext = this.audioScreen;
        Audio83637.access$3300();
        this.audioScreen.updateCurrentTrack();
        paramContext = this.audioScreen;
        Audio83637.access$4000();
        // A paused player gets one extra screen call after reload, guarded by both a non-null
        // service and the bound state.
        if ((this.audioScreen.audioService != null) && (this.audioScreen.isServiceBound()) && (this.audioScreen.audioService.getPlayerState() == PlayerState.Paused)) {
          Audio83637.access$6800(this.audioScreen);
        }
        paramContext = this.audioScreen;
        Audio83637.access$4800();
      }
    }
    else
    {
      if ("com.draralio.king.james.bible.free.Audio83637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(str))
      {
        this.audioScreen.onPlaylistNotLoaded();
        return;
      }
      if ("com.draralio.king.james.bible.free.Audio83637.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(str))
      {
        // Same handoff rule as for a load, but this branch does not run onPlaylistLoaded or the
        // track and pause refresh.
        if (this.audioScreen.audioService == null || this.audioScreen.audioService.getPlaylist() != null && !this.audioScreen.audioService.getPlaylist().isSamePlaylist(this.audioScreen.playlist)) {
          i = 0;
        }
        RepeatMode localRepeatMode = this.audioScreen.getRepeatMode();
        PlaylistMode localPlaylistMode = this.audioScreen.getPlaylistMode();
        Playlist playlist = Audio83637_PlaylistManager.getCurrentPlaylist();
        if (playlist != null)
        {
          this.audioScreen.playlist = playlist;
          this.audioScreen.playlist.setRepeatMode(localRepeatMode);
          this.audioScreen.playlist.setPlaylistMode(localPlaylistMode);
          Audio83637.access$3800(this.audioScreen, this.audioScreen.playlist);
          Audio83637.access$3100(this.audioScreen, this.audioScreen.getListView());
          Audio83637.access$7100(this.audioScreen);
          if (i != 0)
          {
            this.audioScreen.audioService.setPlaylist(this.audioScreen.playlist);
            this.audioScreen.audioService.preparePlaylist();
          }
          paramContext = this.audioScreen;
          Audio83637.access$4800();
        }
        // Called even when the holder returned null, so the screen hears that the expand ended
        // whether or not a playlist was installed.
        this.audioScreen.onExpandFinished();
        return;
      }
      if ("com.draralio.king.james.bible.free.Audio83637.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(str))
      {
        return;
      }
      if ("com.draralio.king.james.bible.free.Audio83637.PlaylistManager.broadcast.ERROR".equals(str))
      {
        String statusName = paramIntent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
        if (statusName != null)
        {
          // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus. Only
          // ERROR_EXPANDING gets a reaction, so cancelled or loading errors are ignored.
          PlaylistStatus status = PlaylistStatus.valueOf(statusName);
          switch (status)
          {
          case ERROR_EXPANDING:
            this.audioScreen.onExpandFinished();
            break;
          default:
            break;
          }
        }
      }
    }
  }
}
