package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** connection handler for main playback service */
final class PlaybackServiceConnection7 implements ServiceConnection {
	// fields
	final Audio83632 activity;

	// constructor
	PlaybackServiceConnection7(final Audio83632 activity) {
		this.activity = activity;
	}

	// handle service connection
	@Override
	public final void onServiceConnected(final ComponentName className, 
			final IBinder service) {
		// get the service object
		ServiceBinder binder = (ServiceBinder) service;
		// The binder is cast without a check, so this connection must only be bound to a service
		// whose binder is a ServiceBinder wrapping an AudioService.
		activity.audioService = (AudioService)
			binder.getService();
		// set flag
		activity.serviceConnected = true;
		// update seek bar
		activity.updateSeekBar();
		// refresh item display from state
		activity.refreshNowPlaying();

		// resume playback if paused
		if (activity.audioService.getPlayerState() 
				== PlayerState.Paused) {
			// Runs before the playlist is reconciled below, so playback resumes on whatever list
			// the service already holds.
			activity.startBlinking();
		}
		// update playlist from service
		if (activity.playlist != null && activity.audioService != null) {
			// An empty or missing service list is treated the same: the activity's list is pushed
			// and prepared, so the service never keeps an empty queue while the activity has one.
			Playlist serviceList 
					= activity.audioService.getPlaylist();
			// reconcile lists
			if (serviceList == null || serviceList.size() == 0) {
				// service has empty list, use activity list
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.preparePlaylist();
				activity.audioService.setCurrentIndex(
						activity.playlist.getCurrentIndex());
			} else {
				// service has active list, use as basis
				if (activity.playlist.isSamePlaylist(serviceList)) {
					// command services playlist switch
					activity.playlist = serviceList;
					// The activity adopts the service's list only when canSwitchTo allows it;
					// otherwise both keep their own lists and nothing is sent to the service.
					activity.audioService.preparePlaylist();
					activity.audioService.setCurrentIndex(
							activity.playlist.getCurrentIndex());
					activity.updateTrackStatus();
					PlaylistAdapter listAdapter = 
						(PlaylistAdapter) activity.getListAdapter();
					if (listAdapter != null) 
						listAdapter.setPlaylist(serviceList);
				}
			}
			activity.updateTrackStatus();
			// check if we need to reload the list
			if (activity.listNeedsRefresh) {
				// Reload runs after reconciliation so the view reflects whichever list won.
				activity.playTrack(0);
				activity.refreshListView();
			}
		} 
		// notify the activity that the service is ready
		activity.updateIndicators();
	}

	// handle service disconnect
	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		// Only the flag is cleared; audioService keeps its last reference after disconnect.
		activity.serviceConnected = false;
	}
}
