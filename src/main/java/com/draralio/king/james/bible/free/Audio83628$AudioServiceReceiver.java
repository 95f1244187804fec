/*
 * Updates the Audio83628 instance from player broadcasts and ignores all of them unless it is
 * playing from its playlist. State changes drive the play/pause control, ticker, seek bar and
 * track title, then tell the list adapter to redraw rows. Position changes move the seek bar and
 * time label, now-playing text sets the title, and errors show their message.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83628$AudioServiceReceiver extends BroadcastReceiver{

        final Audio83628 service;

        public Audio83628$AudioServiceReceiver(Audio83628 service) {
                super();
                this.service = service;
        }

        @Override
        public void onReceive (Context context, Intent intent) {

                final String action = intent.getAction();

                if (!service.isPlayingFromPlaylist()) {
                        return;
                }

                if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {

                        final String state = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
                        intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                        // The STATE extra must name a PlayerState constant; valueOf throws on null
                        // or unknown text.
                        switch (PlayerState.valueOf(state)) {
                        case Preparing: {

                                if (service.audioService != null) {
                                	service.setTrackTitle(service.audioService.getNowPlayingText());
                                }

                                // Preparing passes true, as Playing does, and zeroes the bar and
                                // time so the new track starts from 0:00.
                                Audio83628.setPlayPause(service, true);
								Audio83628.stopTicker(service);

								// reset the progress bar
								if (service.seekBar != null) {
									service.seekBar.setProgress(0);								
								}								
								service.setCurrentTime("0:00");
								
                                break;
                        }
                        case Stopped: {

                                Audio83628.resetProgress(service);
                                Audio83628.setPlayPause(service, false);
								Audio83628.stopTicker(service);

                                // The title is cleared only when the status text is not already
                                // the no_track string, so that placeholder stays.
                                if (service.statusText != null && !service.statusText.equals(service.getString(R.string.no_track))) {
                                		service.setTrackTitle("");
                                }
                                break;
                        }
                        case Playing: {

                                Audio83628.trackInfoAvailable();

                                service.updateSeekBar();
                                Audio83628.setPlayPause(service, true);
								Audio83628.stopTicker(service);
                                break;
                        }
                        case Paused: {

                                Audio83628.setPlayPause(service, false);
								// The ticker runs only while paused; the Preparing, Stopped and
								// Playing branches each stop it.
								Audio83628.startTicker(service);
                                break;
                        }
                        default:
                                break;
                        }
                        // call notifyDataChanged on the ListAdapter
                        // which will ultimately result in a call to getView(...) with
                        // an updated state for the row that got changed
                        final BaseAdapter adapter = (BaseAdapter) service.getListAdapter();

                        if (adapter != null) {
                                adapter.notifyDataSetChanged();
                        }
                } else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED"
                                .equals(action)) {

                        if (service.seekBar != null) {

                                // A missing extra gives 0, which resets the bar and shows the time
                                // formatted from 0.
                                final int newPos = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
                                service.seekBar.setProgress(newPos);
                                service.setCurrentTime(Audio83628.formatTime(newPos));
                        } else {
                                Audio83628.debugEnabled();
                        }

                } else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                        Audio83628.seekingAvailable();

                        String text = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
                        // Null or empty text is replaced by the no_track string.
                        if (text == null || text.length() == 0) {
                                text = service.getString(R.string.no_track);
                        }
                        else if (service.audioService != null) {
                				PlayerState state = service.audioService.getPlayerState();
		                        // While stopped with a real title showing, new non-empty text is
		                        // replaced by an empty title, matching the Stopped branch above.
		                        if ((state == PlayerState.Stopped) && 
		                                (service.statusText != null && !service.statusText.equals(service.getString(R.string.no_track)))) {
		                                text = "";
		                        } 
		                }
		                service.setTrackTitle(text);

                } else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {

                } else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {

                        final String errorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");

                        // Without a message the current title is kept.
                        if (errorMessage != null) {
                                service.setTrackTitle(errorMessage);
                        }

                }		
	}
	
}
