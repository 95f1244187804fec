/*
 * Defers one Context.startActivity call behind the Runnable interface, so whoever runs it later
 * launches the Intent captured at construction, on the thread that runs it.
 */
package com.draralio.king.james.bible.free;

import android.content.Context;
import android.content.Intent;

public final class ActivityStarter implements Runnable {
	private final Context context;
	private final Intent intent;

	public ActivityStarter(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	public final void run() {
		this.context.startActivity(this.intent);
	}
}
