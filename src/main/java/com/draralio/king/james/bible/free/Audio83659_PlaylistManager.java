package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This {@code IntentService} manages a single instance of a {@code Playlist}:
 * <ul>
 * <li>
 * Load a {@code Playlist} from a file
 * </li>
 * <li>
 * Expand the loaded playlist with track data taken from resource arrays
 * </li>
 * <li>
 * Save a playlist (optionally right after expanding it)
 * </li>
 * </ul>
 * The current status is stored in the shared preferences and every result
 * is reported through a broadcast.
 */
public class Audio83659_PlaylistManager extends IntentService {
	/**************************************************************************
	 * a. FIELDS
	 **************************************************************************/
	/*
	 * i. Static fields
	 */
	private static Playlist currentPlaylist;
	/*
	 * ii. Instance fields
	 */
	private volatile PlaylistFileStore storage;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * The instance status is mirrored into shared preferences by setStatus, so other components
	 * can read it through getStatus without holding this service.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**************************************************************************
	 * b. CONSTRUCTORS
	 **************************************************************************/
	public Audio83659_PlaylistManager() {
		// IntentService uses this name for its worker thread; every intent below is handled one at
		// a time on that thread, in arrival order.
		super(Audio83659_PlaylistManager.class.getSimpleName());
	}
	/**************************************************************************
	 * c. GETTERS AND SETTERS
	 **************************************************************************/
	static Playlist getCurrentPlaylist() {
		// The playlist is static so it outlives each service instance and can be read by receivers
		// in the same process after a broadcast.
		return currentPlaylist;
	}
	/**
	 * Retrieves the current status of the {@code Audio83659_PlaylistManager}
	 * stored in the shared preferences of a {@link ContextWrapper}
	 *
	 * @param contextWrapper The wrapper which gives access to the stored
	 *                       {@code Audio83659_PlaylistManager} status
	 * @return The current status of the {@code Audio83659_PlaylistManager} as
	 * a {@link PlaylistStatus}
	 */
	static PlaylistStatus getStatus( ContextWrapper contextWrapper ) {
		PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;

		SharedPreferences preferences =
				contextWrapper.getSharedPreferences(
						"com.draralio.king.james.bible.free.Audio83659.PlaylistManager"
						, ContextWrapper.MODE_PRIVATE );
		// With no stored status the method returns UNKNOWN; a stored string that matches no
		// PlaylistStatus constant makes valueOf throw IllegalArgumentException.
		if ( preferences != null
				&& preferences.contains( "STATUS" ) ) {
			String currentStatusString = preferences.getString(
					"STATUS"
					, PlaylistStatus.UNKNOWN.name() );
			currentStatus =
					PlaylistStatus.valueOf(
							currentStatusString );
		}
		return currentStatus;
	}
	static void setCurrentPlaylist( Playlist playlist ) {
		Audio83659_PlaylistManager.currentPlaylist = playlist;
	}

	/**************************************************************************
	 * d. METHODS
	 **************************************************************************/
	private void broadcastError(
			final String filename, final String playlistId ) {

		Intent errorIntent = new Intent();
		errorIntent.setAction(
				"com.draralio.king.james.bible.free.Audio83659.PlaylistManager.broadcast.ERROR" );
		errorIntent.addCategory( Intent.CATEGORY_DEFAULT );
		// The status extra is the status at the moment of broadcasting, so setStatus must be
		// called before broadcastError for receivers to see the right value.
		errorIntent.putExtra(
				"com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS"
				, this.status.name() );

		if ( filename != null ) {
			errorIntent.putExtra(
					"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME"
					, filename );
		}
		if ( playlistId != null ) {
			errorIntent.putExtra(
					"com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID"
					, playlistId );
		}
		sendBroadcast( errorIntent );
	}

	private Playlist loadPlaylist(
			final String filename, final long maxAgeMillisecs ) {
		Playlist playlist = null;

		// A fresh store is created for every load, and onDestroy and onStartCommand cancel
		// whichever store this field holds last.
		this.storage = new PlaylistFileStore();
		if ( this.storage != null ) {
			try {
				// The time is taken before loading, so time spent reading the file does not count
				// towards its age.
				final long currentTime = System.currentTimeMillis();
				this.storage.load( this, filename );
				if ( this.storage.isCancelled()
						|| this.storage.isFailed() ) {
					// On cancel or failure the method returns null; a failure stores
					// ERROR_LOADING and a cancel is reported by the caller.
					if ( !this.storage.isCancelled() ) {
						setStatus( PlaylistStatus.ERROR_LOADING );
					}
					return playlist;
				}
				long fileAge = currentTime - this.storage.timestamp;
				// A maxAgeMillisecs of zero or less disables the age check. A negative age,
				// meaning a modification time in the future, is also treated as stale. For
				// example, with the default of 86400000 (one day), a file modified 90000000 ms ago
				// is STALE and yields no playlist.
				if ( maxAgeMillisecs > 0
						&& ( fileAge < 0 || fileAge > maxAgeMillisecs ) ) {
					// The loaded file is too old
					setStatus( PlaylistStatus.STALE );
				} else {
					// The file was loaded and is fresh enough
					playlist = this.storage.getPlaylist( this );
					setStatus( PlaylistStatus.FRESH );
				}
			} catch ( final FileNotFoundException e ) {
				setStatus( PlaylistStatus.NOT_FOUND );
			} catch ( final IOException e ) {
				e.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		return playlist;
	}

	private void savePlaylist(
			final Playlist playlist, final String filename ) {
		// Both the empty and the null filename are rejected before any store is created, and the
		// failure is still broadcast.
		if ( playlist == null || filename == null
				|| "".equals( filename ) ) {
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( filename, null );
			return;
		}
		setStatus( PlaylistStatus.SAVING );
		this.storage = new PlaylistFileStore( playlist );
		if ( this.storage != null ) {
			try {
				this.storage.save( this, filename );
				setStatus( PlaylistStatus.SAVED );
				// Broadcast the fact that the playlist was
				//   saved successfully
				Intent savedIntent = new Intent();
				savedIntent.setAction(
						"com.draralio.king.james.bible.free.Audio83659.PlaylistManager.broadcast.PLAYLIST_SAVED" );
				savedIntent.addCategory( Intent.CATEGORY_DEFAULT );
				savedIntent.putExtra(
						"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME"
						, filename );
				sendBroadcast( savedIntent );
				// The return skips the shared failure path below, which is reached only when save
				// throws IOException.
				return;
			} catch ( final IOException e ) {
				e.printStackTrace();
			}
		}
		// Report the failure to save the playlist
		setStatus( PlaylistStatus.ERROR_SAVING );
		broadcastError( filename, null );
	}

	private void setStatus( final PlaylistStatus newStatus ) {
		this.status = newStatus;
		// Store the latest status in the shared preferences
		SharedPreferences preferences = getSharedPreferences(
				"com.draralio.king.james.bible.free.Audio83659.PlaylistManager"
				, MODE_PRIVATE );
		if ( preferences != null ) {
			final SharedPreferences.Editor edit
					= preferences.edit();
			if ( edit != null ) {
				edit.putString(
						"STATUS"
						, newStatus.name() );
				// commit writes synchronously, so the status is on disk before any broadcast that
				// follows is sent.
				edit.commit();
			}
		}
	}

	/*
	 * i. Static methods
	 */
	/**
	 * @param contextWrapper The {@link ContextWrapper} used to read the
	 *                       stored status through {@link #getStatus}
	 * @return {@code true} if the stored status is {@code EXPANDING}
	 */
	static boolean isExpanding( ContextWrapper contextWrapper ) {
		return ( getStatus( contextWrapper ) == PlaylistStatus.EXPANDING );
	}
	/**
	 * @param contextWrapper The {@link ContextWrapper} used to read the
	 *                       stored status through {@link #getStatus}
	 * @return {@code true} if the stored status is {@code LOADING} or
	 * {@code EXPANDING}
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus( contextWrapper );
		return ( status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING );
	}
	/**
	 * @param contextWrapper The {@link ContextWrapper} used to read the
	 *                       stored status through {@link #getStatus}
	 * @return {@code true} if the stored status is {@code SAVING} or
	 * {@code EXPANDING}
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus( contextWrapper );
		return( status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING );
	}
	/*
	 * ii. Object override methods
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		// Cancel the on-going load action before shutting down
		if ( this.status != PlaylistStatus.SAVING
				&& this.storage != null
				&&  ( this.storage.isRunning()
						|| this.storage.isPending() )) {
			this.storage.taskState = TaskState.CANCELLED;
		}
		// Cancel the on-going expansion action before shutting down
		if ( this.expander != null
				&& ( this.expander.isRunning()
				|| this.expander.isPending() )) {
			this.expander.cancel();
		}
		super.onDestroy();
	}
	/*
	 * iii. IntentService override methods
	 */
	@Override
	protected void onHandleIntent( Intent intent ) {
		if ( intent != null ) {
			final String action = intent.getAction();
			if ( "com.draralio.king.james.bible.free.Audio83659.PlaylistManager.action.LOAD".equals( action ) ) {
				// LOADING is stored before validation, so isLoadingOrExpanding reports true while
				// the filename is checked.
				setStatus( PlaylistStatus.LOADING );
				final String filename =
						intent.getStringExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME" );
				final long maxAgeMillisecs =
						intent.getLongExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS"
								, 86400000L );
				if ( filename == null || "".equals( filename ) ) {
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( filename, null );
				} else {
					Playlist playlist = loadPlaylist( filename
							, maxAgeMillisecs );
					// Cancellation is checked before the null result, so a cancelled load reports
					// CANCELLED_LOADING rather than PLAYLIST_NOT_LOADED.
					if ( this.cancelled
							|| ( this.storage != null
							&& this.storage.isCancelled() )
							|| ( this.expander != null
							&& this.expander.isCancelled() ) ) {
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( filename, null );
					} else if ( playlist == null ) {
						// Broadcast failure to load the playlist
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(
								"com.draralio.king.james.bible.free.Audio83659.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
						loadedIntent.addCategory( Intent.CATEGORY_DEFAULT );
						loadedIntent.putExtra(
								"com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS"
								, this.status.name() );
						loadedIntent.putExtra(
								"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME"
								, filename );
						sendBroadcast( loadedIntent );
					} else if ( playlist != null ) {
						// Broadcast the fact that the playlist was
						//   loaded successfully
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(
								"com.draralio.king.james.bible.free.Audio83659.PlaylistManager.broadcast.PLAYLIST_LOADED" );
						loadedIntent.addCategory( Intent.CATEGORY_DEFAULT );
						// Set the current playlist reference
						setCurrentPlaylist( playlist );
						loadedIntent.putExtra(
								"com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME"
								, filename );
						sendBroadcast( loadedIntent );
					}
				}
			} else if ( "com.draralio.king.james.bible.free.Audio83659.PlaylistManager.action.EXPAND".equals( action ) ) {
				setStatus( PlaylistStatus.EXPANDING );
				Playlist currentPlaylist =
						Audio83659_PlaylistManager.getCurrentPlaylist();
				Playlist expandedPlaylist = null;
				String playlistId = null;
				if ( currentPlaylist != null ) {
					playlistId = currentPlaylist.getId();
					// Extract the resource identifiers for the
					//   various tracks' fields which are to be
					//   added by the expansion
					int filesResId =
							intent.getIntExtra(
									"com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID"
									, 0 );
					int titlesResId =
							intent.getIntExtra(
									"com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID"
									, 0 );
					int descriptionsResId =
							intent.getIntExtra(
									"com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID"
									, 0 );
					int trackTypesResId =
							intent.getIntExtra(
									"com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID"
									, 0 );
					String filename =
							intent.getStringExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME" );
					boolean saveAfterExpanding = false;
					// A null filename passes this check, and savePlaylist then rejects it with
					// ERROR_SAVING.
					if ( !"".equals( filename )
							&& intent.getBooleanExtra(
							"com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING"
							, false ) ) {
						saveAfterExpanding = true;
					}
					// Get the expanded playlist
					if ( this.cancelled ) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, currentPlaylist.getId() );
						return;
					} else if ( currentPlaylist != null ) {
						Resources resources = getResources();
						if ( resources != null ) {
							// Create a new expander using the data
							//   contained in the currently-loaded playlist
							this.expander = new PlaylistExpander(
									currentPlaylist.getId()
									, currentPlaylist.getName()
							);
							if ( this.expander != null ) {
								// Load the expanded Track field data
								String[] files =
										resources.getStringArray(
												filesResId );
								String[] titles =
										resources.getStringArray(
												titlesResId );
								String[] descriptions =
										resources.getStringArray(
												descriptionsResId );
								String[] trackTypes =
										resources.getStringArray(
												trackTypesResId );
								// Build the expanded playlist
								expandedPlaylist =
										this.expander.setDescription(currentPlaylist.getDescription())						// Description
												.setRepeatMode(currentPlaylist.getRepeatMode())					// Repeat mode
												.setPlaylistMode(currentPlaylist.getPlaylistMode())					// Playlist mode
												.setCurrentIndex(currentPlaylist.getCurrentIndex())			// Current track
												.addTracks( files, titles, descriptions, trackTypes )		// Track infos
												.build( );
							}
						}
					}
					// Check for cancellation before the result
					if ( this.expander != null && this.expander.isCancelled() ) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlistId );
					} else if ( expandedPlaylist == null ) {
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, playlistId );
					} else {
						setStatus( PlaylistStatus.EXPANDED );
						if ( expandedPlaylist != null ) {
							// Broadcast the fact that the playlist was
							//   expanded successfully
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(
									"com.draralio.king.james.bible.free.Audio83659.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
							expandedIntent.addCategory( Intent.CATEGORY_DEFAULT );
							// Replace the current playlist reference with the
							//   expanded playlist so that it is used when saving
							setCurrentPlaylist( expandedPlaylist );
							expandedIntent.putExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID"
									, expandedPlaylist.getId() );
							sendBroadcast( expandedIntent );
						}
						// After expansion, save the expanded playlist
						if ( saveAfterExpanding ) {
							// The save runs on the same worker thread, so a following intent waits
							// until it finishes.
							savePlaylist( expandedPlaylist, filename );
						}
					}
				} else {
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
				}
			} else if ( "com.draralio.king.james.bible.free.Audio83659.PlaylistManager.action.SAVE".equals( action ) ) {
				// savePlaylist sets SAVING again itself; this call only makes the stored status
				// SAVING a little earlier.
				setStatus( PlaylistStatus.SAVING );
				savePlaylist(
						Audio83659_PlaylistManager.getCurrentPlaylist()
						, intent.getStringExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME" ) );
			} else if ( "com.draralio.king.james.bible.free.Audio83659.PlaylistManager.action.CANCEL"
					.equals( action ) ) {
				// Cancelling is handled in onStartCommand()
			}
		}
	}
	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		if ( intent != null ) {
			final String action = intent.getAction();
			if ( "com.draralio.king.james.bible.free.Audio83659.PlaylistManager.action.CANCEL".equals( action ) ) {
				// onStartCommand runs on the main thread while onHandleIntent runs on the worker,
				// so CANCEL takes effect during a running task instead of waiting in the queue;
				// the fields it sets are volatile for this reason.
				this.cancelled = true;
				// Cancel any on-going load or expansion
				if ( this.storage != null ) {
					this.storage.taskState = TaskState.CANCELLED;
				}
				if ( this.expander != null ) {
					this.expander.cancel();
				}
				this.stopSelf();
			}
		}
		// The CANCEL intent is still queued and later reaches onHandleIntent, where it does
		// nothing.
		return super.onStartCommand( intent, flags, startId );
	}
}
