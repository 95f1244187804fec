package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs each LOAD, EXPAND or SAVE intent one at a time on a worker thread, records its progress as
 * a PlaylistStatus in shared preferences, and reports the outcome by broadcast.
 */
public class Audio83653_PlaylistManager extends IntentService {

	private static final String ID = "Audio83653_PlaylistManager";
	private static final String NAME = "Audio83653.PlaylistManager";
	private static final String PREFS_NAME = "com.draralio.king.james.bible.free." + NAME;
	/**
	 * The status is kept in preferences so that other components can read it through readStatus()
	 * without a reference to this service.
	 */
	private static final String PREF_STATUS = "STATUS";
	
	private static final String PACKAGE = "com.draralio.king.james.bible.free";
    /**
     * These action names are package-private instance fields, not constants, so code outside this
     * package cannot name them.
     */
    String
	    ACTION_LOAD = PACKAGE + "." + NAME + ".action.LOAD",
		ACTION_SAVE = PACKAGE + "." + NAME + ".action.SAVE",
		ACTION_EXPAND = PACKAGE + "." + NAME + ".action.EXPAND",
		ACTION_CANCEL = PACKAGE + "." + NAME + ".action.CANCEL"
		;
    
	private static final String ACTION_BROADCAST = PACKAGE + "." + NAME + ".broadcast";
	/**
	 * The extra prefix uses the bare "PlaylistManager" name rather than NAME, so the extra keys
	 * differ from the action and broadcast prefixes.
	 */
	private static final String EXTRA = PACKAGE + "." + "PlaylistManager" + ".extra";
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST + ".PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST + ".PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST + ".PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST + ".PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = ACTION_BROADCAST + ".ERROR";
	
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA + ".MAX_AGE_MILLISECS";
	public static final String EXTRA_FILENAME = EXTRA + ".FILENAME";
	public static final String EXTRA_FILES_RES_ID = EXTRA + ".FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA + ".TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA + ".DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA + ".TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA + ".SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = EXTRA + ".PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA + ".STATUS";
	
	/**
	 * The store, expander and cancel flag are volatile because onStartCommand() and onDestroy()
	 * run on the main thread while onHandleIntent() runs on the worker thread.
	 */
	private volatile PlaylistFileStore store;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * The playlist is shared across instances and is handed to receivers through
	 * getCurrentPlaylist(), because the broadcasts carry only ids and file names.
	 */
	private static Playlist currentPlaylist;
	
	public Audio83653_PlaylistManager() {
		super(ID);
	}
	
	/**
	 * 
	 * @return
	 *    A <code>Playlist</code> that is currently loaded into memory.
	 *    <code>null</code> is returned if no <code>Playlist</code>
	 *    has been loaded.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
		
	/**
	 * Load a <code>Playlist</code> from device storage.
	 * @param filename
	 *    The name of the <code>playlist</code> file.
	 * @param maxAgeMillis
	 *    The maximum age, in milliseconds, of the stored *.playlist file.
	 *    An older file is treated as stale and is not loaded.
	 *    A value of zero or less disables the age check.
	 * @return
	 *    The loaded <code>Playlist</code>, or <code>null</code>.
	 */
	private Playlist loadPlaylist( String filename, long maxAgeMillis ) {
		Playlist newPlaylist = null;
		// The store is published to the field before loading starts so that a cancel arriving
		// during the load can reach it.
		store = new PlaylistFileStore( );
		if( store != null ) {
			try {
				// Store the current time in msecs.
				long nowMillis = System.currentTimeMillis( );
				store.load( this, filename );
				if( store.isCancelled( ) || store.isFailed( ) ) {
					// The load was cancelled or failed; nothing to return.
					if( store.isFailed( ) ) {
						setStatus( PlaylistStatus.ERROR_LOADING );
					}
				} else if( maxAgeMillis > 0 ) {
					// If requested, check the age of the file.  If the
					// file is too old, it may be too stale to use.
					long ageMillis = nowMillis - store.timestamp;
					// A negative age means the saved time is later than now. It is treated as
					// stale as well. For example, with the one-day default, a file saved 25 hours
					// ago gives an age of 90000000 ms, which is over 86400000, so it is STALE.
					if( ageMillis < 0 || ageMillis > maxAgeMillis ) {
						setStatus( PlaylistStatus.STALE );
					} else {
						newPlaylist = store.getPlaylist( this );
						setStatus( PlaylistStatus.FRESH );
					}
				} else {
					// No problems, we loaded the Playlist.
					newPlaylist = store.getPlaylist( this );
					setStatus( PlaylistStatus.FRESH );					
				}
			} catch( FileNotFoundException e ) {
				setStatus( PlaylistStatus.NOT_FOUND );
			} catch( IOException e ) {
				e.printStackTrace( );
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		return( newPlaylist );
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored. valueOf() throws if the stored name is no
	 * longer a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus( ContextWrapper context ) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = 
			context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
		if( prefs != null && prefs.contains( PREF_STATUS ) ) {
			status = PlaylistStatus.valueOf( 
				prefs.getString( PREF_STATUS, PlaylistStatus.UNKNOWN.name( ) ) );
		}
		return( status );
	}
	
	static void setCurrentPlaylist( Playlist playlist ) {
		currentPlaylist = playlist;
	}
	
	private void savePlaylist( Playlist playlist, String filename ) {
		// A null playlist, a null file name or an empty file name falls through to ERROR_SAVING
		// and an error broadcast.
		if( playlist != null && filename != null && !"".equals( filename ) ) {
			setStatus( PlaylistStatus.SAVING );
			store = new PlaylistFileStore( playlist );
			if( store != null ) {
				try {
					store.save( this, filename );
					setStatus( PlaylistStatus.SAVED );
					Intent savedIntent = new Intent( );
					savedIntent.setAction( BROADCAST_PLAYLIST_SAVED );
					savedIntent.addCategory( Intent.CATEGORY_DEFAULT );
					savedIntent.putExtra( EXTRA_FILENAME, filename );
					sendBroadcast( savedIntent );
					// The early return keeps the error status and error broadcast below from
					// running after a successful save.
					return;
				} catch( IOException e ) {
					e.printStackTrace( );
				}
			}
		}
		setStatus( PlaylistStatus.ERROR_SAVING );
		broadcastError( filename, null );
	}
		
	/**
	 * commit() writes synchronously, so the status is readable by other components as soon as this
	 * call returns.
	 */
	private void setStatus( PlaylistStatus value ) {
		status = value;
		SharedPreferences prefs = getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
		if( prefs != null ) {
			SharedPreferences.Editor editor = prefs.edit( );
			if( editor != null ) {
				editor.putString( PREF_STATUS, status.name( ) );
				editor.commit( );
			}
		}
	}
	
	/**
	 * The broadcast always carries the current status, which receivers use to tell which operation
	 * failed.
	 */
	private void broadcastError( String filename, String playlistId ) {
		Intent brdIntent = new Intent( );
		brdIntent.setAction( BROADCAST_ERROR );
		brdIntent.addCategory( Intent.CATEGORY_DEFAULT );
		brdIntent.putExtra( EXTRA_STATUS, status.name( ) );
		if( filename != null ) {
			brdIntent.putExtra( EXTRA_FILENAME, filename );
		}
		if( playlistId != null ) {
			brdIntent.putExtra( EXTRA_PLAYLIST_ID, playlistId );
		}
		sendBroadcast( brdIntent );
	}
	
	static boolean isExpanding( ContextWrapper context ) {
		return( readStatus( context ) == PlaylistStatus.EXPANDING );
	}
	
	static boolean isLoadingOrExpanding( ContextWrapper context ) {
		PlaylistStatus status = readStatus( context );
		return( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
	}
	
	static boolean isSavingOrExpanding( ContextWrapper context ) {
		PlaylistStatus status = readStatus( context );
		return( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
	}
	
	@Override
	public void onCreate( ) {
		super.onCreate( );
	}

	@Override
	public void onDestroy( ) {
		
		// Signal the PlaylistFileStore to stop loading the playlist.
		// This should prevent it from broadcasting a successful load
		// and load a partial (and incorrect) playlist.
		// Skip this if SAVING.
		if( status != PlaylistStatus.SAVING &&
		     store != null && ( store.isPending( ) || store.isRunning( ) ) ) {
			store.taskState = TaskState.CANCELLED;
		}
		
		// Signal the PlaylistExpander to stop expanding the playlist.
		// This should prevent a partial (and incorrect) playlist to be
		// broadcast as successful.
		if( expander != null && ( expander.isPending( ) || expander.isRunning( ) ) ) {
			expander.cancel( );
		}
		super.onDestroy( );
	}
	
	@Override
	protected void onHandleIntent( Intent intent ) {
		if( intent != null ) {
			final String action = intent.getAction( );
			if( ACTION_LOAD.equals( action ) ) {
				// LOADING is recorded first, so isLoadingOrExpanding() is true even for a load
				// that is rejected at once.
				setStatus( PlaylistStatus.LOADING );
				// Do not load playlist if file name is null or empty.
				String filename = intent.getStringExtra( EXTRA_FILENAME );
				// Defaults to one day.
				long maxAgeMillis = 
					intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, 86400000L );
				
				// If filename is null or "", abort & give up.
				if( filename == null || "".equals( filename ) ) {
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( filename, null );
				} else {
					// loadPlaylist() returns null for a stale, missing, failed or cancelled file.
					Playlist newPlaylist = loadPlaylist( filename, maxAgeMillis );
				
					// Check if the load operation was canceled; don't broadcast
					// if it was.
					if( cancelled || 
						( store != null && store.isCancelled( ) ) ||
						( expander != null && expander.isCancelled( ) ) ) {
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( filename, null );
					} else if( newPlaylist != null ) {
						
						// Broadcast that the *.playlist file was successfully loaded.
						if( newPlaylist != null ) {
							Intent loadedIntent = new Intent( );
							loadedIntent.setAction( BROADCAST_PLAYLIST_LOADED );
							loadedIntent.addCategory( Intent.CATEGORY_DEFAULT );
							// Save the Playlist in this object.
							currentPlaylist = newPlaylist;
							
							loadedIntent.putExtra( EXTRA_FILENAME, filename );
							sendBroadcast( loadedIntent );
						}
			
					} else {
						Intent notLoadedIntent = new Intent( );
						notLoadedIntent.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
						notLoadedIntent.addCategory( Intent.CATEGORY_DEFAULT );
						// The status tells receivers whether the file was STALE, NOT_FOUND or
						// failed to load.
						notLoadedIntent.putExtra( EXTRA_STATUS, status.name( ) );
						notLoadedIntent.putExtra( EXTRA_FILENAME, filename );
						sendBroadcast( notLoadedIntent );
					}
				}
			} else if( ACTION_EXPAND.equals( action ) ) {
				setStatus( PlaylistStatus.EXPANDING );
			
				// Expanding needs a current Playlist.
				Playlist playlist = currentPlaylist;
				if( playlist != null ) {
					Playlist newPlaylist = null;
					String playlistId = playlist.getId( );
					// A missing resource id defaults to 0, for which getStringArray() throws
					// Resources.NotFoundException.
					int filesResId = 
						intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
					int titlesResId = 
						intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
					int descriptionsResId = 
						intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
					int trackTypesResId = 
						intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
					String filename =
						intent.getStringExtra( EXTRA_FILENAME );
					boolean saveAfterExpanding =
						!"".equals( filename ) &&
						intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false );
					
					// If the client called cancel( ) and asked us
					// to stop, shutdown the expanding process.
					if( cancelled ) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlist.getId( ) );
						return;
					} else if( playlist != null ) {

						Resources res = getResources( );
						if( res != null ) {
							expander = new PlaylistExpander( playlist.getId( ), playlist.getTitle( ) );						
							if( expander != null ) {
								String[] files = res.getStringArray( filesResId );
								String[] titles = res.getStringArray( titlesResId );
								String[] descriptions = res.getStringArray( descriptionsResId );
								String[] trackTypes = res.getStringArray( trackTypesResId );
								newPlaylist = expander.setDescription(playlist.getDescription()).setRepeatMode(playlist.getRepeatMode()).setPlaylistMode(playlist.getPlaylistMode()).setFolder(playlist.getFolder()).addTracks( files, titles, descriptions, trackTypes ).build( );
							}
						}
					}
					
					// Expanding can be canceled by stopping the audio service while
					// expanding is in progress.
					if( expander != null && expander.isCancelled( ) ) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlistId );
					} else if( newPlaylist != null ) {
						setStatus( PlaylistStatus.EXPANDED );

						// Broadcast a successfully expanded *.playlist file.
						if( newPlaylist != null ) {
							Intent expandedIntent = new Intent( );
							expandedIntent.setAction( BROADCAST_PLAYLIST_EXPANDED );
							expandedIntent.addCategory( Intent.CATEGORY_DEFAULT );
							// Save the Playlist in this object.
							currentPlaylist = newPlaylist;
							
							expandedIntent.putExtra( EXTRA_PLAYLIST_ID, newPlaylist.getId( ) );
							sendBroadcast( expandedIntent );
						}
						if( saveAfterExpanding ) {
							savePlaylist( newPlaylist, filename );
						}		
					} else {
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, playlistId );
					}
				} else {
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
				}
			} else if( ACTION_SAVE.equals( action ) ) {
				setStatus( PlaylistStatus.SAVING );
				savePlaylist(currentPlaylist, intent.getStringExtra( EXTRA_FILENAME ) );
			} else if( ACTION_CANCEL.equals( action ) ) {
				// Cancelling is handled in onStartCommand( ).
			}
		}
	}
	
	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		if( intent != null ) {
			final String action = intent.getAction( );
			if( ACTION_CANCEL.equals( action ) ) {
				// Signal the PlaylistFileStore to stop loading the playlist.
				// This should prevent it from broadcasting a successful load
				// and load a partial (and incorrect) playlist.
				cancelled = true;
				if( store != null ) {
					store.taskState = TaskState.CANCELLED;
				}
				
				// Signal the PlaylistExpander to stop expanding the playlist.
				// This should prevent a partial (and incorrect) playlist to be
				// broadcast as successful.
				if( expander != null ) {
					expander.cancel( );
				}
				
				// Tell the service to shutdown right away.
				stopSelf( );
			}
		}
		// The CANCEL intent is still passed to the superclass and queued; onHandleIntent() ignores
		// it.
		return( super.onStartCommand( intent, flags, startId ) );
	}
}
