package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83620$PlaylistManagerReceiver extends BroadcastReceiver {
   final Audio83620 owner;

   public Audio83620$PlaylistManagerReceiver(Audio83620 owner) {
      this.owner = owner;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      boolean handOverToService = true;
      // The actions compared here use Audio83620 in the name while Audio83619_PlaylistManager
      // sends Audio83619 actions, so only matching senders reach these branches.
      if("com.draralio.king.james.bible.free.Audio83620.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Hands the playlist over only if the service exists and has no playlist or one that
         // matches the owner's current one.
         if(this.owner.audioService == null || this.owner.audioService.getPlaylist() != null && !this.owner.audioService.getPlaylist().matches(this.owner.playlist)) {
            handOverToService = false;
         }

         // The modes are read from the owner before the playlist is replaced, so the user's
         // settings carry over to the loaded one.
         RepeatMode repeatMode = this.owner.getRepeatMode();
         PlaylistMode playlistMode = this.owner.getPlaylistMode();
         Playlist loaded = Audio83620_PlaylistManager.getCurrentPlaylist();
         if(loaded != null) {
            this.owner.playlist = loaded;
            this.owner.playlist.setRepeatMode(repeatMode);
            this.owner.playlist.setPlaylistMode(playlistMode);
            Audio83620.access$3800(this.owner, this.owner.playlist);
            Audio83620.access$3100(this.owner, this.owner.getListView());
            Audio83620.access$7100(this.owner);
            this.owner.onPlaylistLoaded();
            if(handOverToService) {
               this.owner.audioService.setPlaylist(this.owner.playlist);
               this.owner.audioService.refreshPlaylist();
            }

            Audio83620.access$3300();
            this.owner.refreshSeekBar();
            Audio83620.access$4000();
            if(this.owner.audioService != null && this.owner.isPlayingHere() && this.owner.audioService.getState() == PlayerState.Paused) {
               Audio83620.access$6800(this.owner);
            }

            Audio83620.access$4800();
         }
      } else if("com.draralio.king.james.bible.free.Audio83620.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // A playlist that could not be loaded, for instance a stale or missing file, is rebuilt
         // by expanding.
         this.owner.expandPlaylist();
      } else if("com.draralio.king.james.bible.free.Audio83620.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         if(this.owner.audioService == null || this.owner.audioService.getPlaylist() != null && !this.owner.audioService.getPlaylist().matches(this.owner.playlist)) {
            handOverToService = false;
         }

         RepeatMode repeatMode = this.owner.getRepeatMode();
         PlaylistMode playlistMode = this.owner.getPlaylistMode();
         Playlist expanded = Audio83620_PlaylistManager.getCurrentPlaylist();
         if(expanded != null) {
            this.owner.playlist = expanded;
            this.owner.playlist.setRepeatMode(repeatMode);
            this.owner.playlist.setPlaylistMode(playlistMode);
            Audio83620.access$3800(this.owner, this.owner.playlist);
            Audio83620.access$3100(this.owner, this.owner.getListView());
            Audio83620.access$7100(this.owner);
            if(handOverToService) {
               this.owner.audioService.setPlaylist(this.owner.playlist);
               this.owner.audioService.refreshPlaylist();
            }

            Audio83620.access$4800();
         }

         // Called whether or not a playlist was found, so the progress indicator never stays up
         // after expansion.
         this.owner.hideRefreshProgress();
      } else if("com.draralio.king.james.bible.free.Audio83620.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
         // nothing to do once the playlist is saved
      } else if("com.draralio.king.james.bible.free.Audio83620.PlaylistManager.broadcast.ERROR".equals(action)) {
         String statusName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
         if(statusName != null) {
            // valueOf throws on an unknown status name; only ERROR_EXPANDING has a visible effect.
            PlaylistStatus status = PlaylistStatus.valueOf(statusName);
            switch(status) {
               case ERROR_EXPANDING:
                  this.owner.hideRefreshProgress();
                  break;
               default:
                  break;
            }
         }
      }

   }
}
