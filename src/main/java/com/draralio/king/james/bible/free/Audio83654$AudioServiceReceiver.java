/*
 * Turns the audio service's broadcasts into screen updates on the Audio83654 activity given to its
 * constructor, and only while activity.isPlaylistPlaying() is true. The intent action picks the
 * branch: a state change drives the buttons, progress ticker, seek bar and title, then refreshes
 * the list; a position change moves the seek bar and time text; now-playing and error text set the
 * track title.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
	 * Handles the broadcasts sent by the audio service.
	 */
	public class Audio83654$AudioServiceReceiver extends BroadcastReceiver {
		
		// Outer class member.
		final Audio83654 activity;
		
		/**
		 * The activity must be non-null, since onReceive calls into it without any check.
		 */
		public Audio83654$AudioServiceReceiver( Audio83654 activity ) {
			super( );
			this.activity = activity;
		}
		
		@Override
		public void onReceive( Context context, Intent intent ) {
			final String action = intent.getAction( );
			
			// Only process broadcasts from AudioService if
			// a playlist is playing.
			if( activity.isPlaylistPlaying( ) ) {
				if( "com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals( action ) ) {
					String state = intent.getStringExtra( "com.draralio.king.james.bible.free.extra.STATE" );
					intent.getIntExtra( "com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0 );
					// The STATE extra must be the exact name of a PlayerState constant, since
					// valueOf throws on null or on any other string.
					switch( PlayerState.valueOf( state ) ) {
						// A new track is being prepared, so progress is shown as zero before
						// playback begins.
						case Preparing:
							// Set "Now Playing" text and status icon with next track.
							if( activity.audioService != null ) {
								activity.setTrackTitle( activity.audioService.getNowPlayingText( ) );
							}
							activity.updatePlayPauseButtons( true );
							activity.stopProgressTicker( );
							if( activity.seekBar != null ) {
								activity.seekBar.setProgress( 0 );
							}
							activity.setCurrentTimeText( "0:00" );
							break;
						// Clearing the title is skipped when it already shows the no-track text,
						// so that message stays visible.
						case Stopped:
							activity.resetSeekBar( );
							activity.updatePlayPauseButtons( false );
							activity.stopProgressTicker( );
							// Don't reset title if there is no media.
							if( activity.statusText != null && !activity.statusText.equals( activity.getString( R.string.no_track ) ) ) {
								activity.setTrackTitle( "" );
							}
							break;
						case Playing:
							Audio83654.access$3300( );
							activity.updateSeekBar( );
							activity.updatePlayPauseButtons( true );
							activity.stopProgressTicker( );
							break;
						case Paused:
							activity.updatePlayPauseButtons( false );
							activity.startProgressTicker( );
							break;
						default:
							break;
					}
					
					// Refresh ListView.
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter( );
					// The list rows are redrawn after every state change, whatever the state was.
					if( adapter != null ) {
						adapter.notifyDataSetChanged( );
					}
				} else if( "com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals( action ) ) {
					if( activity.seekBar != null ) {
						// The position is in milliseconds, defaulting to 0, and the same value
						// feeds both the seek bar and the time text.
						int msecs = intent.getIntExtra( "com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0 );
						activity.seekBar.setProgress( msecs );
						activity.setCurrentTimeText( TimeFormat.format( msecs ) );
					} else {
						Audio83654.access$4000( );
					}
				} else if( "com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) ) {
					Audio83654.access$4400( );
					String nowPlaying = 
						intent.getStringExtra( "com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT" );
					// Missing or empty text falls back to the no-track string.
					if( nowPlaying == null || nowPlaying.length( ) == 0 ) {
						nowPlaying = activity.getString( R.string.no_track );
					} else {
						// Don't reset title if there is no media.
						if( activity.audioService != null && 
							activity.audioService.getPlayerState( ) == PlayerState.Stopped &&
							activity.statusText != null && !activity.statusText.equals( activity.getString( R.string.no_track ) ) ) {
							// For example, with the player Stopped and a title other than the
							// no-track text, incoming now-playing text is replaced by an empty
							// title.
							nowPlaying = "";
						}
					}
					activity.setTrackTitle( nowPlaying );
				} else if( "com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals( action ) ) {
					
				} else if( "com.draralio.king.james.bible.free.broadcast.ERROR".equals( action ) ) {
					String errorText =
						intent.getStringExtra( "com.draralio.king.james.bible.free.extra.ERROR_MESSAGE" );
					// Only a present message replaces the title; a missing one leaves it
					// unchanged.
					if( errorText != null ) {
						activity.setTrackTitle( errorText );
					}
				}
			}
		}
	}
