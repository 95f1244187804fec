/*
 * Connects the activity to the playback service and brings the two into step. On connect it stores
 * the service, marks it bound, refreshes the seek bar and starts the time blink if playback is
 * paused. Playlists are then matched up: the activity adopts a matching non-empty service
 * playlist, an empty or missing one is replaced by the activity's, and a different non-empty one
 * is left alone. Mode indicators are updated last, whether or not a playlist exists.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection implements ServiceConnection {
   final Audio83676 activity;

   PlaybackConnection(Audio83676 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      AudioService service = (AudioService)((ServiceBinder)binder).getService();
      this.activity.audioService=service;
      this.activity.serviceBound=true;
      this.activity.updateSeekBar();
      Audio83676.access$4000();
      if(this.activity.audioService.getPlayerState() == PlayerState.Paused) {
         Audio83676.startTimeBlink(this.activity);
      }

      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist servicePlaylist = this.activity.audioService.getPlaylist();
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            Playlist currentPlaylist = this.activity.playlist;
            if(currentPlaylist.isSamePlaylist(servicePlaylist)) {
               // From here the activity and the service share one playlist object, so the index
               // read next comes from the service's copy.
               this.activity.playlist = servicePlaylist;
               // preparePlaylist comes before setCurrentIndex so the list position is applied to a cleared
               // service state.
               this.activity.audioService.preparePlaylist();
               int position = this.activity.playlist.getCurrentIndex();
               this.activity.audioService.setCurrentIndex(position);
               Audio83676.access$4800();
               PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            // An empty or missing service playlist takes the activity's, so a fresh service plays
            // what the activity shows.
            Playlist currentPlaylist = this.activity.playlist;
            this.activity.audioService.setPlaylist(currentPlaylist);
            this.activity.audioService.preparePlaylist();
            int position = this.activity.playlist.getCurrentIndex();
            this.activity.audioService.setCurrentIndex(position);
         }

         Audio83676.access$4800();
         // needsRefresh starts track 0 once and is then cleared, so a later reconnect does not
         // start it again.
         if(this.activity.needsRefresh) {
            this.activity.playTrack(0);
            this.activity.needsRefresh = false;
         }
      }

      Audio83676.updateModeIndicators(this.activity);
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the bound flag is cleared; the audioService reference is kept.
      this.activity.serviceBound=false;
   }
}
