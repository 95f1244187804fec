/*
 * Binding stores the cache service on Audio83635, sets serviceBound and loads cache records from
 * Audio83635_cache.dat. Losing the connection clears serviceBound and drops the expandTask
 * reference without cancelling it. The service reference itself is kept.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection23
implements ServiceConnection
{
  final Audio83635 owner;
  
  CacheServiceConnection23(Audio83635 owner)
  {
    this.owner = owner;
  }
  
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.owner.cacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.owner.serviceBound = true;
    this.owner.cacheService.loadCache("Audio83635_cache.dat");
    Audio83635.access$4800();
  }
  
  public final void onServiceDisconnected(ComponentName name)
  {
    this.owner.serviceBound = false;
    this.owner.expandTask = null;
    Audio83635.access$4800();
  }
}
