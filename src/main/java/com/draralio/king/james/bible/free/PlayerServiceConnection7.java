package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the AudioService from its binder and brings the screen's playlist and the service's
 * playlist into agreement.
 */
final class PlayerServiceConnection7 implements ServiceConnection {
   final Audio83612 audio;

   PlayerServiceConnection7(Audio83612 audio) {
      this.audio = audio;
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be this app's ServiceBinder, or the cast fails.
      audio.audioService = (AudioService)((ServiceBinder)binder).getService();
      audio.serviceBound = true;
      audio.updateSeekBar();
      Audio83612.access$4000();
      // A service that is already paused shows so right after binding.
      if (audio.audioService.isPaused())
         Audio83612.access$6800(audio);
      if ((audio.playlist != null) && (audio.audioService != null)) {
         Playlist playlist = audio.audioService.getPlaylist();
         // Null and empty are treated alike: either way the service takes this screen's playlist.
         if ((playlist == null) || (playlist.size() == 0)) {
            // The service has nothing queued yet: hand it this screen's playlist.
            audio.audioService.setPlaylist(audio.playlist);
            audio.audioService.preparePlaylist();
            audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
         } else if (audio.playlist.isSamePlaylist(playlist)) {
            audio.playlist = playlist;
            audio.audioService.preparePlaylist();
            // The index is read from the service's playlist object, now shared with the screen.
            audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
            // The adapter is pointed at the service's instance too.
            PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
            if (adapter != null)
               adapter.setPlaylist(playlist);
         }
         // A selection restore asked for before the bind starts playback now.
         if (audio.needsSelectionRestore) {
            Audio83612.access$7600(audio);
            Audio83612.access$7700(audio);
         }
      }
      Audio83612.access$7100(audio);
   }

   @Override
   public void onServiceDisconnected(ComponentName name) {
      // Only the flag changes; audioService keeps its reference, so callers must check
      // serviceBound.
      audio.serviceBound = false;
   }
}
