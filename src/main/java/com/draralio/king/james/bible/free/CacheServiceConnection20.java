/*
 * Binding stores the cache service on Audio83634, marks it bound and loads cache records from
 * Audio83634_cache.dat. Losing the connection clears the bound flag and stops progress updates.
 * The service reference itself is kept.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection20
implements ServiceConnection
{
  final Audio83634 owner;
  
  CacheServiceConnection20(Audio83634 owner)
  {
    this.owner = owner;
  }
  
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.owner.cacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.owner.cacheServiceBound = true;
    this.owner.cacheService.loadCache("Audio83634_cache.dat");
    Audio83634.access$4800();
  }
  
  public final void onServiceDisconnected(ComponentName name)
  {
    this.owner.cacheServiceBound = false;
    Audio83634.stopProgressUpdates(this.owner);
    Audio83634.access$4800();
  }
}
