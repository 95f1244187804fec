/*
 * Applies audio service broadcasts to an Audio83663 activity's player views, choosing the work by
 * the intent's action. Nothing happens while the activity reports its service as unbound, so
 * broadcasts arriving before binding or after unbinding are dropped. State changes set the play
 * button, buttons, seek bar and now-playing text for the new PlayerState and then refresh the list
 * adapter. Position, now-playing-text and error broadcasts each update a single view.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Receives player broadcasts from the audio service.
 */
public class Audio83663$AudioServiceReceiver extends BroadcastReceiver {
    final Audio83663 activity;
    
    public Audio83663$AudioServiceReceiver(Audio83663 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // Only check for service-related events when the service is bound.
        if (activity.isServiceBound()) {
            if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
                // Update the player views for the new state.
                String stateName = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
                intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                
                // The STATE extra must hold the exact name of a PlayerState constant; Enum.valueOf
                // throws for a missing or unknown name.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    case Playing:
                    	Audio83663.refreshTrackInfo();
                        activity.updatePlayerViews();
                        activity.setPlayButtonState(true);
                        activity.updateButtons();
                        break;

                    // Preparing resets the seek bar and position text to the start before playback
                    // begins, and the play button shows the playing state.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setNowPlayingText(activity.audioService.getNowPlayingText());
                        }
                        activity.setPlayButtonState(true);
                        activity.updateButtons();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setPositionText("0:00");
                        break;

                    case Paused:
                        activity.setPlayButtonState(false);
                        activity.onPlaybackPaused();
                        break;

                    case Stopped:
                        activity.onPlaybackStopped();
                        activity.setPlayButtonState(false);
                        activity.updateButtons();
                        if (activity.nowPlayingText != null && !activity.nowPlayingText.equals(activity.getString(R.string.no_track))) {
                            // Blank the text unless it shows the no-track message.
                            activity.setNowPlayingText("");
                        }
                        break;

                    default:
                        // Do nothing.
                        break;
                }
                
                // The adapter must be a BaseAdapter for this cast. A null adapter passes the cast
                // and is skipped by the check below, so the list rows are only redrawn when a list
                // exists.
                ListAdapter adapter = activity.getListAdapter(); 
                BaseAdapter baseAdapter = (BaseAdapter) adapter;
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) { 
                // With a seek bar the position is applied directly and formatted by formatTime;
                // without one, the static refreshSeekBar is used instead.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setPositionText(Audio83663.formatTime(position));
                } else {
                	Audio83663.refreshSeekBar();
                }
            } else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            	Audio83663.refreshNowPlaying();
                String text = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track string. A non-empty text is
                // blanked when the player is Stopped and the current text is not the no-track
                // message, matching the Stopped case above. For example, a stopped player showing
                // a track title gets "" rather than the new text.
                if (text == null || text.length() == 0) {
                	// Without a text, show the no-track message.
                	text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped
                		&& activity.nowPlayingText != null && !activity.nowPlayingText.equals(activity.getString(R.string.no_track))) {
                	text = "";
                }
                activity.setNowPlayingText(text);
            } else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
                
            } else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
            	// Show the error message in place of the now playing text.
                String message = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current now-playing text unchanged.
                if (message != null) {
                    activity.setNowPlayingText(message);
                }
            }
        }
    }
}
