/*
 * Mirrors player broadcasts in the owning Audio83661 screen. State changes switch the play
 * indicator, time blinking, seek bar and title; position updates move the seek bar and elapsed
 * time; text changes set the track title. Every broadcast is ignored while the owner is not
 * playing its playlist.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83661$AudioServiceReceiver extends BroadcastReceiver{

    final Audio83661 owner;

    public Audio83661$AudioServiceReceiver(Audio83661 activity){
        super();
        owner = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent){

        String action = intent.getAction();

        if(!owner.isPlayingPlaylist()){
            //nothing to do
        }else{
            if("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)){
                String statestr = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
                intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);

                // The STATE extra must be the name of a PlayerState constant; valueOf maps it to
                // one of the cases below.
                PlayerState state = PlayerState.valueOf(statestr);
                switch(state){
                    case Stopped:
                        Audio83661.resetSeekBar(owner);
                        Audio83661.showPlayState(owner, false);
                        Audio83661.stopTimeBlinking(owner);
                        // The title is cleared only when it is not already the no-track text.
                        if(owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track)))
                            owner.setTrackTitle("");
                        break;

                    case Preparing:
                        if(owner.audioService != null)
                            owner.setTrackTitle(owner.audioService.getNowPlayingText());
                        Audio83661.showPlayState(owner, true);
                        Audio83661.stopTimeBlinking(owner);
                        if(owner.seekBar != null)
                            owner.seekBar.setProgress(0);
                        // Preparing restarts the display at progress 0 and time 0:00 before
                        // playback begins.
                        owner.setCurrentTime("0:00");
                        break;

                    case Paused:
                        Audio83661.showPlayState(owner, false);
                        Audio83661.startTimeBlinking(owner);
                        break;

                    case Playing:
                        Audio83661.featureEnabled();
                        owner.updateSeekBar();
                        Audio83661.showPlayState(owner, true);
                        Audio83661.stopTimeBlinking(owner);
                        break;
                }

                // After any state change the list adapter is told its data changed, so its rows
                // are rebuilt with the new state.
                BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)){
                if(owner.seekBar != null){
                    // The same position value feeds both the seek bar progress and formatTime, so
                    // the bar and the time text stay in step.
                    int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
                    owner.seekBar.setProgress(position);
                    String s = Audio83661.formatTime(position);
                    owner.setCurrentTime(s);
                }
                else{
                    // Without a seek bar this position is not applied.
                    Audio83661.loggingEnabled();
                }
            }
            else if("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)){
                Audio83661.cachingSupported();
                String s = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows the no-track string; when the player is stopped and
                // the title shows something other than no-track, the title is blanked instead, as
                // in the Stopped case above.
                if(s == null || s.length() == 0)
                    s = owner.getString(R.string.no_track);
                else if(owner.audioService != null &&
                        owner.audioService.getPlayerState() == PlayerState.Stopped &&
                        owner.statusText != null &&
                        !owner.statusText.equals(owner.getString(R.string.no_track))){
                    s = "";
                }
                owner.setTrackTitle(s);

            }
            else if("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)){
                // nothing to do
            }
            else if("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)){
                // Only a non-null message replaces the title.
                String msg = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
                if(msg != null){
                    owner.setTrackTitle(msg);
                }
            }
        }
    }
}
