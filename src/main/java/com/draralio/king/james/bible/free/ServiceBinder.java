package com.draralio.king.james.bible.free;

import android.app.Service;
import android.os.Binder;

/**
 * Binder that the local services (AudioService, AudioCacheService) hand out from onBind; a bound
 * client casts getService() to the service it bound to.
 */
public class ServiceBinder extends Binder {

	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	/**
	 * Returned as a plain Service; a client that casts to the wrong service class gets a
	 * ClassCastException.
	 */
	public Service getService() {
		return service;
	}
}
