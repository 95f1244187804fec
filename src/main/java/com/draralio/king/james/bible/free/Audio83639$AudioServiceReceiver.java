/*
 * Mirrors the audio service's broadcasts on one Audio83639 player screen, and ignores every
 * broadcast while the player is not playing its playlist. State changes switch the play and pause
 * buttons, the blinking time and the seek bar, and then redraw the list rows. Position changes
 * move the seek bar and the time label. Now-playing text and error messages set the track title.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83639$AudioServiceReceiver extends BroadcastReceiver
{
    final Audio83639 player;

    /**
     * player must not be null, because onReceive dereferences it for every broadcast.
     */
    public Audio83639$AudioServiceReceiver(Audio83639 player)
    {
        super();

        this.player = player;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();

        if ( ! this.player.isPlayingPlaylist())
        {
            return;
        }

        if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action))
        {
            // A missing STATE extra makes valueOf throw NullPointerException, and an unknown name
            // makes it throw IllegalArgumentException.
            final String stateName = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
            // The player type is read here but its value is discarded.
            intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
            final PlayerState state = PlayerState.valueOf(stateName);

            switch (state)
            {
                // A new track is starting, so the title comes from the service and the progress
                // resets to 0 and "0:00".
                case Preparing:
                    if (this.player.audioService != null)
                    {
                        this.player.setTrackTitle(this.player.audioService.getNowPlayingText());
                    }
                    // Show the Pause button; hide the Play button
                    Audio83639.updatePlayPauseButtons(this.player, true);

                    Audio83639.stopTimeBlink(this.player);

                    // Reset SeekBar state
                    if (this.player.seekBar != null)
                    {
                        this.player.seekBar.setProgress(0);
                    }
                    this.player.setCurrentTime("0:00");
                break;

                case Stopped:
                    Audio83639.resetSeekBar(this.player);

                    // Show the Play button; hide the Pause button
                    Audio83639.updatePlayPauseButtons(this.player, false);

                    Audio83639.stopTimeBlink(this.player);

                    // The title is cleared unless the status already shows the no-track text,
                    // which is left in place.
                    if (this.player.statusText != null)
                    {
                        if ( ! this.player.statusText.equals(this.player.getString(R.string.no_track)))
                        {
                            this.player.setTrackTitle("");
                        }
                    }
                break;

                case Playing:
                    Audio83639.trueConstant();

                    this.player.updateSeekBar();

                    // Show the Pause button; hide the Play button
                    Audio83639.updatePlayPauseButtons(this.player, true);

                    Audio83639.stopTimeBlink(this.player);
                break;

                case Paused:
                    // "Pause" should now be displayed as "Play"
                    Audio83639.updatePlayPauseButtons(this.player, false);

                    // Paused is the only state that starts the time blinking; each of the other
                    // three named states stops it.
                    Audio83639.startTimeBlink(this.player);
                break;

                default:
                break;
            }

            // Redraw the list rows
            BaseAdapter adapter = (BaseAdapter) this.player.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action))
        {
            if (this.player.seekBar != null)
            {
                // A missing extra moves the bar to 0, and the same value is formatted for the time
                // label.
                final int seekPosition = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
                this.player.seekBar.setProgress(seekPosition);

                this.player.setCurrentTime(Audio83639.formatTime(seekPosition));
            }
            else
            {
                Audio83639.falseConstant();
            }
        }
        else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            Audio83639.otherTrueConstant();

            // Update the status message
            String nowPlaying = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
            // Empty text becomes the no-track message. When the service is stopped, any other text
            // is blanked unless the status already shows the no-track message, which matches the
            // Stopped branch above.
            if ((nowPlaying == null) || (nowPlaying.length() == 0))
            {
                nowPlaying = this.player.getString(R.string.no_track);
            }
            else if ((this.player.audioService != null) && (this.player.audioService.getPlayerState() == PlayerState.Stopped))
            {
                if (this.player.statusText != null)
                {
                    if ( ! this.player.statusText.equals(this.player.getString(R.string.no_track)))
                    {
                        nowPlaying = "";
                    }
                }
            }
            this.player.setTrackTitle(nowPlaying);
        }
        else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action))
        {
        }
        else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action))
        {
            final String errorMsg = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
            // Without a message the current title stays as it is.
            if (errorMsg != null)
            {
                this.player.setTrackTitle(errorMsg);
            }
        }
    }
}
