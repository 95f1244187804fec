/*
 * Keeps the Audio83635 screen in step with the audio service's broadcasts: player state changes
 * drive the play buttons, seek bar, time display and time blinking, while position, now-playing
 * text and error broadcasts update the seek bar and track title. Every broadcast is ignored unless
 * the activity reports that it is playing a playlist, and the activity passed to the constructor
 * is the only state the receiver uses.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83635$AudioServiceReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action;
        action = intent.getAction();
        // Checked before the action, so no broadcast changes the screen while the activity is not
        // playing a playlist.
        if(audioActivity.isPlayingPlaylist())
        {
            if("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action))
            {
                // Enum.valueOf throws if the STATE extra is missing (NullPointerException) or is
                // not a PlayerState name (IllegalArgumentException), so senders must always
                // include a valid name.
                PlayerState state = PlayerState.valueOf(intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE"));
                intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                switch(state)
                {
                // A new track is starting, so the title is refreshed from the service if it is
                // bound, and the progress is reset to 0 with the time shown as "0:00".
                case Preparing:
                    if(audioActivity.audioService != null)
                        audioActivity.setTrackTitle(audioActivity.audioService.getNowPlayingText());
                    audioActivity.updatePlayButtons(true);
                    audioActivity.stopTimeBlink();
                    if(audioActivity.seekBar != null)
                        audioActivity.seekBar.setProgress(0);
                    audioActivity.setCurrentTime("0:00");
                    break;

                // The title is cleared only when the status text is not already the no-track
                // string, so that placeholder stays visible.
                case Stopped:
                    audioActivity.resetSeekBar();
                    audioActivity.updatePlayButtons(false);
                    audioActivity.stopTimeBlink();
                    if(audioActivity.statusText != null && !audioActivity.statusText.equals(audioActivity.getString(R.string.no_track)))
                    {
                        audioActivity.setTrackTitle("");
                    }
                    break;

                case Playing:
                    Audio83635.access$3300();
                    audioActivity.updateSeekBar();
                    audioActivity.updatePlayButtons(true);
                    audioActivity.stopTimeBlink();
                    break;

                // The time blinks only while paused; each of the other three states stops it.
                case Paused:
                    audioActivity.updatePlayButtons(false);
                    audioActivity.startTimeBlink();
                    break;

                default:
                    break;
                }
                // Runs after every state change, including ones that fall to default, so the
                // playlist rows are redrawn to reflect the new player state.
                BaseAdapter playlistAdapter = (BaseAdapter)audioActivity.getListAdapter();
                if(playlistAdapter != null)
                    playlistAdapter.notifyDataSetChanged();
            } else
            if("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action))
            {
                if(audioActivity.seekBar != null)
                {
                    // The position is used both as the seek bar progress and, through TimeFormat,
                    // as the time text, so both must use the same units.
                    int seekPosition = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
                    audioActivity.seekBar.setProgress(seekPosition);
                    audioActivity.setCurrentTime(TimeFormat.format(seekPosition));
                } else
                {
                    Audio83635.access$4000();
                }
            } else
            if("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                Audio83635.access$4400();
                String npText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
                // A null or empty text shows the no-track string; otherwise, if the service is
                // stopped and the status is not already that string, the title is blanked.
                if(npText == null || npText.length() == 0)
                    npText = audioActivity.getString(R.string.no_track);
                else
                if(audioActivity.audioService != null && audioActivity.audioService.getPlayerState() == PlayerState.Stopped && audioActivity.statusText != null && !audioActivity.statusText.equals(audioActivity.getString(R.string.no_track)))
                    npText = "";
                audioActivity.setTrackTitle(npText);
            } else
            if("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action));
            else
            if("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action))
            {
                // The title is left unchanged when the broadcast carries no message.
                String error = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
                if(error != null)
                    audioActivity.setTrackTitle(error);
            }
        }
    }

    final Audio83635 audioActivity;

    public Audio83635$AudioServiceReceiver(Audio83635 audio83635)
    {
        super();
        audioActivity = audio83635;
    }
}
