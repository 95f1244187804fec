package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection implementation for the playback service.
 */
final class PlaybackServiceConnection6 implements ServiceConnection {
    /**
     * Every callback reads and writes fields of this activity directly, so the activity must
     * outlive the binding.
     */
    final Audio83629 activity;
    
    PlaybackServiceConnection6(Audio83629 audio) {
        activity = audio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Assumes the bound service returns a ServiceBinder whose service is an AudioService; any
        // other binder throws ClassCastException here.
        activity.audioService = (AudioService) ((ServiceBinder)service).getService();
        activity.audioServiceBound = true;
        // Controls are set up and refreshed before the playlist sync, so they first reflect the
        // service state alone.
        activity.updatePlayerControls();
        Audio83629.access$4000();
        // A service left paused is shown as paused (the current time blinks); it is not resumed.
        if (activity.audioService.getPlayerState() == PlayerState.Paused) {
            Audio83629.access$6800(activity);
        }
        
        // Now that the service is connected, make sure it syncs with the active playlist
        if (activity.playlist != null && activity.audioService != null) {
            Playlist current = activity.audioService.getPlaylist();
            // An empty service playlist is treated like a missing one and gets replaced by the
            // activity's playlist.
            if (current == null || current.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
                activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
            } else {
                // The service already holds a matching playlist, so adopt its instance
                if (activity.playlist.hasSameTracks(current)) {
                    // From here on the activity and the service share one Playlist instance, and
                    // the adapter is pointed at it too.
                    activity.playlist = current;
                    activity.audioService.preparePlaylist();
                    activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
                    Audio83629.access$4800();
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null) adapter.setPlaylist(current);
                }
            }
            Audio83629.access$4800();
            // Restore playlist and scroll position if requested
            if (activity.restoreState) {
                Audio83629.restorePlaylistPosition(activity);
                Audio83629.restoreScrollPosition(activity);
            }
        }
        
        // Finish any pending initialization now that the service is bound.
        Audio83629.access$7100(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.audioServiceBound = false;
    }
}
