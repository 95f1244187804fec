package com.draralio.king.james.bible.free;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Service to load, expand and save a playlist
 */
public class Audio83621_PlaylistManager extends IntentService {

	/**
	 * Current playlist loaded or expanded by this service
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Component to load and save the playlist file
	 */
	private volatile PlaylistFileStore playlistFile = null;

	/**
	 * Component to expand the playlist traversing resources
	 */
	private volatile PlaylistExpander expander = null;

	/**
	 * Flag to indicate the playlist tasks have been cancelled
	 */
	private volatile boolean cancelled = false;

	/**
	 * Status of the service
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * @return The current playlist loaded or expanded by this service
	 */
	static Playlist getCurrentPlaylist() {
		// Static, so the playlist outlives each service instance and is handed to receivers in the
		// same process without serializing it.
		return Audio83621_PlaylistManager.currentPlaylist;
	}

	/**
	 * @return The status of managing the playlist as reported by this service
	 */
	static PlaylistStatus getStatus( ContextWrapper appCtx )
	{
		PlaylistStatus returnVal = PlaylistStatus.UNKNOWN;

		// Status is kept in private shared preferences rather than the instance field, so it can
		// be read when no service instance exists.
		SharedPreferences prefs = appCtx.getSharedPreferences( "com.draralio.king.james.bible.free.Audio83621.PlaylistManager", MODE_PRIVATE );
		if ( prefs != null )
		{
			if ( prefs.contains( "STATUS" ) )
			{
				// Only names written by setStatus are expected here; valueOf throws on any other
				// stored string.
				returnVal = PlaylistStatus.valueOf( prefs.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) ); 
			} // if
		} // if

		return returnVal;
	}

	/**
	 * Flag a playlist as loaded or expanding and shared by this service
	 * 
	 * @param playlist current playlist loaded or expanding
	 */
	static void setCurrentPlaylist( Playlist playlist )
	{
		Audio83621_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Class constructor
	 */
	public Audio83621_PlaylistManager()
	{
		super( "Audio83621_PlaylistManager" );
	}

	/**
	 * Loads a playlist from a file if it has not expired.
	 *
	 * @param fileName
	 *            Name of the file to load the playlist from
	 * @param expiryMilliseconds
	 *            Maximum age of the file in milliseconds
	 *            before it is expired (and not loaded from file)
	 * @return The loaded playlist, or null if it was not loaded
	 */
	private Playlist loadPlaylist( String fileName, long expiryMilliseconds )
	{
		Playlist returnPlaylist = null;

		// Each load replaces the store so that onStartCommand cancels the task now running, not an
		// earlier one.
		playlistFile = new PlaylistFileStore();

		if ( playlistFile != null )
		{
			try
			{
				// How old is the playlist file?
				long rightNow = System.currentTimeMillis();
				playlistFile.load( this, fileName );
				if ( !playlistFile.isCancelled() && !playlistFile.isFailed() )
				{
					long fileAge = rightNow - playlistFile.timestamp;
					// A modification time in the future counts as stale. An expiry of zero or less
					// turns the age check off, so any readable file is loaded.
					if ( expiryMilliseconds > 0 && ( fileAge < 0
							|| fileAge > expiryMilliseconds ) )
					{
						// A stale file yields null, which the LOAD handler reports as not loaded.
						setStatus( PlaylistStatus.STALE );
					} // if
					else
					{
						returnPlaylist = playlistFile.getPlaylist( this );
						setStatus( PlaylistStatus.FRESH );
					} // else
				} // if
				else if ( !playlistFile.isCancelled() )
				{
					setStatus( PlaylistStatus.ERROR_LOADING );
				} // else if
			} // try
			catch ( FileNotFoundException e )
			{
				// A missing file is a normal outcome, not an error, and it is not logged.
				setStatus( PlaylistStatus.NOT_FOUND );
			} // catch
			catch ( IOException e )
			{
				e.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			} // catch
		} // if

		return returnPlaylist;
	}

	/**
	 * Store in shared memory the status of managing the playlist as reported by this service
	 * 
	 * @param status
	 *            New status of the service
	 */
	private void setStatus( PlaylistStatus status )
	{
		// The field is kept for broadcastError and onDestroy, and the preference copy is kept for
		// getStatus. Both must be set together.
		this.status = status;

		SharedPreferences prefs = getSharedPreferences( "com.draralio.king.james.bible.free.Audio83621.PlaylistManager", MODE_PRIVATE );
		if ( prefs != null )
		{
			SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null )
			{
				editor.putString( "STATUS", status.name() );
				// commit is synchronous, so a getStatus call made after this returns sees the new
				// value.
				editor.commit();
			} // if
		} // if
	}

	/**
	 * Saves a playlist to disk
	 * 
	 * @param playlist
	 *            Playlist to be saved
	 * @param fileName
	 *            Name of the file to save the playlist to
	 */
	private void savePlaylist( Playlist playlist, String fileName )
	{
		// Starts as true so that an invalid argument and a failed write both end in ERROR_SAVING.
		boolean error = true;

		if ( playlist != null && fileName != null && !"".equals( fileName ) )
		{
			setStatus( PlaylistStatus.SAVING );

			playlistFile = new PlaylistFileStore( playlist );
			if ( playlistFile != null )
			{
				try
				{
					playlistFile.save( this, fileName );
					// Cleared only after save returns, so a thrown IOException leaves the error
					// path in place.
					error = false;
					setStatus( PlaylistStatus.SAVED );

					// Notify the caller the playlist has been saved
					// to disk and the file name
					Intent playlistSaved = new Intent();
					playlistSaved.setAction( "com.draralio.king.james.bible.free.Audio83621.PlaylistManager.broadcast.PLAYLIST_SAVED" );
					playlistSaved.addCategory( Intent.CATEGORY_DEFAULT );
					playlistSaved.putExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName );
					sendBroadcast( playlistSaved );
				} // try
				catch ( IOException e )
				{
					e.printStackTrace();
				} // catch
			} // if
		} // if

		if ( error )
		{
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( fileName, null );				
		} // if
	}

	/**
	 * Broadcast error message
	 * 
	 * @param fileName Failed file name (if any)
	 * @param playlistId Failed playlist identifier (if any)
	 */
	private void broadcastError( String fileName, String playlistId )
	{
		// Notify the caller the playlist task failed or was cancelled
		Intent playlistError = new Intent();
		playlistError.setAction( "com.draralio.king.james.bible.free.Audio83621.PlaylistManager.broadcast.ERROR" );
		playlistError.addCategory( Intent.CATEGORY_DEFAULT );
		// The receiver parses this name back into a PlaylistStatus, so it must be the status just
		// set by the caller.
		playlistError.putExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name() );
		if ( fileName != null )
		{
			playlistError.putExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName );
		} // if
		if ( playlistId != null )
		{
			playlistError.putExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", playlistId );
		} // if
		sendBroadcast( playlistError );
	}

	/**
	 * @return True if this manager is expanding the playlist currently
	 */
	static boolean isExpanding( ContextWrapper appCtx )
	{
		return ( getStatus( appCtx ) == PlaylistStatus.EXPANDING );
	}

	/**
	 * @return True if this manager is loading or expanding the playlist currently
	 */
	static boolean isLoadingOrExpanding( ContextWrapper appCtx )
	{
		PlaylistStatus managerStatus = getStatus( appCtx );
		return ( managerStatus == PlaylistStatus.LOADING  || managerStatus == PlaylistStatus.EXPANDING );
	}

	/**
	 * @return True if this manager is saving or expanding the playlist currently
	 */
	static boolean isSavingOrExpanding( ContextWrapper appCtx )
	{
		PlaylistStatus managerStatus = getStatus( appCtx );
		return ( managerStatus == PlaylistStatus.SAVING || managerStatus == PlaylistStatus.EXPANDING );
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override public void onCreate()
	{
		super.onCreate();
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override public void onDestroy()
	{
		// A save in progress is left to finish so that the file is not cut short. Other pending or
		// running file tasks are cancelled.
		if ( status != PlaylistStatus.SAVING
				&& playlistFile != null
				&& ( playlistFile.isPending() || playlistFile.isRunning() ) )
		{
			playlistFile.taskState = TaskState.CANCELLED;
		} // if
		if ( expander != null
				&& ( expander.isPending() || expander.isRunning() ) )
		{
			expander.cancel();
		} // if

		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override protected void onHandleIntent( Intent intent )
	{
		if ( intent != null )
		{
			final String action = intent.getAction();

			if ( "com.draralio.king.james.bible.free.Audio83621.PlaylistManager.action.LOAD".equals( action ) )
			{
				setStatus( PlaylistStatus.LOADING );
				String fileName = intent.getStringExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME" );
				// Defaults to one day: 24 × 60 × 60 × 1000 = 86400000 ms.
				long expiryMilliseconds = intent.getLongExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L );

				if ( fileName == null || "".equals( fileName ) )
				{
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( fileName, null );				
				} //if
				else
				{
					// An out-of-date playlist is not loaded from file
					Playlist playlist = loadPlaylist( fileName, expiryMilliseconds );

					// A cancel sent through onStartCommand during the load sets these flags on
					// another thread, so they are checked after loadPlaylist returns.
					if ( !cancelled
							&& ( playlistFile == null
								 || !playlistFile.isCancelled() )
								 && ( expander == null
								 || !expander.isCancelled() ) )
					{

						if ( playlist != null )
						{
							if ( playlist != null )
							{
								// Notify the caller the playlist has been
								// successfully loaded
								Intent playlistLoaded = new Intent();
								playlistLoaded.setAction( "com.draralio.king.james.bible.free.Audio83621.PlaylistManager.broadcast.PLAYLIST_LOADED" );
								playlistLoaded.addCategory( Intent.CATEGORY_DEFAULT );
								// Share the local playlist object with the
								// service client
								setCurrentPlaylist( playlist );
								playlistLoaded.putExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName );
								sendBroadcast( playlistLoaded );
							} // if
						} // if
						else
						{
							// Notify the caller the playlist has not been
							// loaded
							Intent playlistNotLoaded = new Intent();
							playlistNotLoaded.setAction( "com.draralio.king.james.bible.free.Audio83621.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
							playlistNotLoaded.addCategory( Intent.CATEGORY_DEFAULT );
							// The status tells the receiver why nothing was loaded: STALE,
							// NOT_FOUND or ERROR_LOADING.
							playlistNotLoaded.putExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS", status.name() );
							playlistNotLoaded.putExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME", fileName );
							sendBroadcast( playlistNotLoaded );
						} // else
					} // if
					else
					{
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( fileName, null );
					} // else
				} // else
			} // if
			else if ( "com.draralio.king.james.bible.free.Audio83621.PlaylistManager.action.EXPAND".equals( action ) )
			{
				setStatus( PlaylistStatus.EXPANDING );
				Playlist localPlaylist = getCurrentPlaylist();
				String playlistId = null;
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				String fileName = null;
				boolean savePlaylist = false;

				if ( localPlaylist == null )
				{
					// No playlist to expand
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
				} // if
				else
				{
					playlistId = localPlaylist.getId();

					// Get the resources to read tracks from
					filesResId = intent.getIntExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID", 0 );
					titlesResId = intent.getIntExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID", 0 );
					descriptionsResId = intent.getIntExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
					trackTypesResId = intent.getIntExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );
					fileName = intent.getStringExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME" );
					// A null file name passes this test. savePlaylist then rejects it and reports
					// ERROR_SAVING.
					savePlaylist = !"".equals( fileName );
					if ( savePlaylist )
					{
						savePlaylist = intent.getBooleanExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false );
					} // if

					Playlist remotePlaylist = null;
					if ( cancelled )
					{
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, localPlaylist.getId() );
						return;
					} // if
					else if ( localPlaylist != null )
					{
						Resources resources = getResources();

						if ( resources != null )
						{
							expander = new PlaylistExpander( localPlaylist.getId(), localPlaylist.getName() );

							if ( expander != null )
							{
								// A resource id of 0 for a missing extra makes getStringArray
								// throw Resources.NotFoundException.
								String[] files = resources.getStringArray( filesResId );
								String[] titles = resources.getStringArray( titlesResId );
								String[] descriptions = resources.getStringArray( descriptionsResId );
								String[] trackTypes = resources.getStringArray( trackTypesResId );

								remotePlaylist = expander.setCurrentIndex(localPlaylist.getCurrentIndex())
										.setPlaylistMode(localPlaylist.getPlaylistMode())
										.setRepeatMode(localPlaylist.getRepeatMode())
										.setDescription(localPlaylist.getDescription())
										.addTracks( files, titles, descriptions, trackTypes )
										.build();
							} // if
						} // if
					} // else if

					// Cancellation is checked first, because a cancelled expander may still have
					// returned a playlist.
					if ( expander != null
							&& expander.isCancelled() )
					{
						// The expansion has been cancelled
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlistId );
					} // if
					else if ( remotePlaylist != null )
					{
						// Notify the caller the playlist has been successfully expanded
						setStatus( PlaylistStatus.EXPANDED );
						if ( remotePlaylist != null )
						{
							Intent playlistExpanded = new Intent();
							playlistExpanded.setAction( "com.draralio.king.james.bible.free.Audio83621.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
							playlistExpanded.addCategory( Intent.CATEGORY_DEFAULT );
							// Share the local playlist object with the service
							// client
							setCurrentPlaylist( remotePlaylist );
							playlistExpanded.putExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.PLAYLIST_ID", remotePlaylist.getId() );
							sendBroadcast( playlistExpanded );
						} // if
						if ( savePlaylist )
						{
							// The save runs after the EXPANDED broadcast, so the status moves on
							// to SAVING and then SAVED or ERROR_SAVING.
							savePlaylist( remotePlaylist, fileName  );
						} // if
					} // else if
					else
					{
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, playlistId );
					} // else
				} // else
			} // else if
			else if ( "com.draralio.king.james.bible.free.Audio83621.PlaylistManager.action.SAVE".equals( action ) )
			{
				setStatus( PlaylistStatus.SAVING );
				Playlist localPlaylist = getCurrentPlaylist();
				String fileName = intent.getStringExtra( "com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME" );
				savePlaylist( localPlaylist, fileName );
			} // else if
			else if ( "com.draralio.king.james.bible.free.Audio83621.PlaylistManager.action.CANCEL".equals( action ) )
			{
				// Handled by onStartCommand()
			} // else if
		} // if
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override public int onStartCommand( Intent intent, int flags, int startId )
	{
		if ( intent != null )
		{
			final String action = intent.getAction();

			if ( "com.draralio.king.james.bible.free.Audio83621.PlaylistManager.action.CANCEL".equals( action ) )
			{
				// onStartCommand runs on the main thread and can therefore act while
				// onHandleIntent is busy. The fields it touches are volatile so the worker thread
				// sees the change.
				cancelled = true;

				if ( playlistFile != null )
				{
					playlistFile.taskState = TaskState.CANCELLED;
				} // if
				if ( expander != null )
				{
					expander.cancel();
				} // if

				// Handle at this point the task cancellation as onHandleIntent() runs in a separate thread
				stopSelf();
			} // if
		} // if
		// The super call queues the intent for onHandleIntent, including a CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}
} // class Audio83621_PlaylistManager
