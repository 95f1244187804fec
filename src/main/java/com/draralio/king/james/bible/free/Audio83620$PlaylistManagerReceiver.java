/*
 * Applies PlaylistManager results to the Audio83620 screen. LOADED and EXPANDED read the playlist
 * from Audio83620_PlaylistManager.getCurrentPlaylist, because the broadcasts carry none. Both keep
 * the screen's current repeat and playlist modes, refresh the list and mode indicators, and may
 * hand the playlist to the audio service. NOT_LOADED starts an expansion, so a missing or stale
 * stored playlist is rebuilt from resources. ERROR with ERROR_EXPANDING hides the refresh
 * progress.
 */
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
      // This stays true only when a service exists and either holds no playlist or holds the same
      // one as the screen.
      boolean handOverToService = true;
      if("com.draralio.king.james.bible.free.Audio83620.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // && binds tighter than ||. The comparison uses the screen's playlist before it is
         // replaced below.
         if(this.owner.audioService == null || this.owner.audioService.getPlaylist() != null && !this.owner.audioService.getPlaylist().isSamePlaylist(this.owner.playlist)) {
            handOverToService = false;
         }

         // The modes are read before the playlist is replaced, so the user's current modes
         // override the ones stored with the loaded playlist.
         RepeatMode repeatMode = this.owner.getRepeatMode();
         PlaylistMode playlistMode = this.owner.getPlaylistMode();
         Playlist loaded = Audio83620_PlaylistManager.getCurrentPlaylist();
         if(loaded != null) {
            this.owner.playlist = loaded;
            this.owner.playlist.setRepeatMode(repeatMode);
            this.owner.playlist.setPlaylistMode(playlistMode);
            this.owner.applyLoadedPlaylist(this.owner.playlist);
            this.owner.updateListAdapter(this.owner.getListView());
            this.owner.updateModeIndicators();
            // Only a loaded playlist is saved back through the owner here; the expanded branch
            // below skips this.
            this.owner.savePlaylist();
            if(handOverToService) {
               this.owner.audioService.setPlaylist(this.owner.playlist);
               this.owner.audioService.preparePlaylist();
            }

            Audio83620.access$3300();
            this.owner.refreshSeekBar();
            Audio83620.updatePlaybackUi();
            // A paused player gets the blinking time right after the new playlist is shown.
            if(this.owner.audioService != null && this.owner.isPlayingHere() && this.owner.audioService.getPlayerState() == PlayerState.Paused) {
               this.owner.startTimeBlink();
            }

            Audio83620.getCurrentPosition();
         }
      } else if("com.draralio.king.james.bible.free.Audio83620.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         this.owner.expandPlaylist();
      } else if("com.draralio.king.james.bible.free.Audio83620.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         if(this.owner.audioService == null || this.owner.audioService.getPlaylist() != null && !this.owner.audioService.getPlaylist().isSamePlaylist(this.owner.playlist)) {
            handOverToService = false;
         }

         RepeatMode repeatMode = this.owner.getRepeatMode();
         PlaylistMode playlistMode = this.owner.getPlaylistMode();
         Playlist expanded = Audio83620_PlaylistManager.getCurrentPlaylist();
         if(expanded != null) {
            this.owner.playlist = expanded;
            this.owner.playlist.setRepeatMode(repeatMode);
            this.owner.playlist.setPlaylistMode(playlistMode);
            this.owner.applyLoadedPlaylist(this.owner.playlist);
            this.owner.updateListAdapter(this.owner.getListView());
            this.owner.updateModeIndicators();
            if(handOverToService) {
               this.owner.audioService.setPlaylist(this.owner.playlist);
               this.owner.audioService.preparePlaylist();
            }

            Audio83620.getCurrentPosition();
         }

         // Progress is hidden even when no expanded playlist was found.
         this.owner.hideRefreshProgress();
      } else if("com.draralio.king.james.bible.free.Audio83620.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
         // nothing to do once the playlist is saved
      } else if("com.draralio.king.james.bible.free.Audio83620.PlaylistManager.broadcast.ERROR".equals(action)) {
         String statusName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
         if(statusName != null) {
            // Enum valueOf throws if the status name is not a PlaylistStatus constant.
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
