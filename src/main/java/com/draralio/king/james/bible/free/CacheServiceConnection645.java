/*
 * Connects an Audio83645 player to the audio cache service. On connect it stores the service taken
 * from the binder, marks it bound and loads the player's own cache file. On disconnect it clears
 * the bound flag and hands off to the player.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection645 implements ServiceConnection {
	final Audio83645 player;

	CacheServiceConnection645(Audio83645 player) {
		this.player = player;
	}

	@Override
	public final void onServiceConnected(ComponentName comp, IBinder binder) {
		// The cast assumes a ServiceBinder whose service is an AudioCacheService; any other binder
		// throws ClassCastException.
		player.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		player.audioCacheBound = true;

		// The file name is fixed per player class, so Audio83645 and Audio83644 load separate
		// cache files.
		player.audioCacheService.loadCache("Audio83645_cache.dat");

		Audio83645.access$4800();
	}

	@Override
	public final void onServiceDisconnected(ComponentName comp) {
		player.audioCacheBound = false;
		
		Audio83645.access$7800(player);

		Audio83645.access$4800();
	}
}
