/*
 * Updates the Audio83633 screen from audio service broadcasts, but only while
 * activity.isPlayingPlaylist() is true; otherwise every broadcast is ignored. STATE_CHANGED drives
 * the play and pause buttons, seek bar, progress ticker and track title for each PlayerState, then
 * redraws the list. POSITION_CHANGED moves the seek bar and time label, NOW_PLAYING_TEXT_CHANGED
 * sets the title, and ERROR shows the message. TRACK_CHANGED is accepted with no effect. The
 * activity is fixed when the receiver is constructed.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83633$AudioServiceReceiver extends BroadcastReceiver {
    final Audio83633 activity;

    public Audio83633$AudioServiceReceiver(Audio83633 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(activity.isPlayingPlaylist()){
            if("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)){
                String stateName = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
                int playerType = intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlayerState constant, because valueOf throws on a
                // null or unknown name.
                PlayerState state = PlayerState.valueOf(stateName);
                // Playing stops the progress ticker and Paused starts it; Stopped and Preparing
                // also stop it.
                switch(state){
                    case Playing:{
                        Audio83633.alwaysTrue();
                        activity.updateSeekBar();

                        Audio83633.updatePlayPauseButtonsFor(activity, true);
                        Audio83633.stopProgressTicker(activity);
                        break;
                    }
                    case Paused:{
                        Audio83633.updatePlayPauseButtonsFor(activity, false);
                        Audio83633.startProgressTicker(activity);
                        break;
                    }
                    case Stopped:{
                        Audio83633.resetSeekBar(activity);
                        Audio83633.updatePlayPauseButtonsFor(activity, false);
                        Audio83633.stopProgressTicker(activity);

                        // Clear the title unless it already shows the no-track text
                        if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))){
                            activity.setTrackTitle("");
                        }
                        break;
                    }
                    case Preparing: {
                        if(activity.audioService != null){
                            // Preparing shows the service's now-playing text at once and resets
                            // progress to 0 and the time label to "0:00".
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        Audio83633.updatePlayPauseButtonsFor(activity, true);
                        Audio83633.stopProgressTicker(activity);

                        if(activity.seekBar != null){
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    }
                }
                // Runs after every state case, so the list rows are redrawn for the new player
                // state. The cast requires the list adapter to be a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
            } else if("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)){
                if(activity.seekBar != null){
                    // A missing position extra counts as 0. The same value feeds both the seek bar
                    // and the formatted time.
                    int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(Audio83633.formatTime(position));
                } else {
                    Audio83633.alwaysFalse();
                }
            } else if("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)){
                Audio83633.alwaysTrueToo();
                String text = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
                // Empty or missing text falls back to the no-track string.
                if(text == null || text.length() == 0){
                    text = activity.getString(R.string.no_track);
                } else {
                    // With the player stopped, new text is blanked unless the title already shows
                    // the no-track string, which matches what the Stopped case does.
                    if(activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped){
                        if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))){
                            text = "";
                        }
                    }
                }
                activity.setTrackTitle(text);
            } else if("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)){
            } else if("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)){
                String message = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
                // An ERROR broadcast without a message leaves the title unchanged.
                if(message != null){
                    activity.setTrackTitle(message);
                }
            }
        }
    }

}
