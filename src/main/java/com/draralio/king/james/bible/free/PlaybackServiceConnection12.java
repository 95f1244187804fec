/*
 * Handles binding to the audio service for Audio83649. On connect it stores the service, updates
 * the now-playing and playback views, and shows a paused state if the service is paused. It then
 * reconciles playlists: an empty service playlist is given the activity's playlist, while a
 * matching one replaces the activity's playlist and the adapter's. It finishes with a cache status
 * update, a track restore and list refresh when needsRefresh is set, and a playlist control
 * update. On disconnect only serviceBound is cleared.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection12 implements ServiceConnection {
   final Audio83649 activity;

   PlaybackServiceConnection12(Audio83649 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.activity.serviceBound = true;
      this.activity.updateNowPlaying();
      Audio83649.refreshPlaybackUi();
      // A service found paused is shown as paused right after binding; it is not resumed.
      if(this.activity.audioService.getPlayerState() == PlayerState.Paused) {
         this.activity.onPlaybackPaused();
      }

      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist servicePlaylist = this.activity.audioService.getPlaylist();
         // A null or zero-size service playlist is filled from the activity, and the activity's
         // current index is copied to the service.
         if(servicePlaylist == null || servicePlaylist.size() == 0) {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.preparePlaylist();
            this.activity.audioService.setCurrentIndex(this.activity.playlist.getCurrentIndex());
         } else if(this.activity.playlist.isSamePlaylist(servicePlaylist)) {
            // Adopting the service's instance puts the activity, the adapter and the service on
            // one Playlist object.
            this.activity.playlist = servicePlaylist;
            this.activity.audioService.preparePlaylist();
            this.activity.audioService.setCurrentIndex(this.activity.playlist.getCurrentIndex());
            Audio83649.updateCacheStatus();
            PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
            if(adapter != null) {
               adapter.setPlaylist(servicePlaylist);
            }
         }

         // Runs on every path through the reconcile, including when the service playlist was left
         // untouched.
         Audio83649.updateCacheStatus();
         // needsRefresh is not cleared here, so a later rebind restores and refreshes again while
         // it stays set.
         if(this.activity.needsRefresh) {
            this.activity.restoreTrackPosition();
            this.activity.refreshTrackList();
         }
      }

      this.activity.updatePlaylistControls();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag changes; the audioService field keeps its last value.
      this.activity.serviceBound = false;
   }
}
