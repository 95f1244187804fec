package com.draralio.king.james.bible.free;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread again and again (every half second) between start() and stop();
 * the screens use it to blink the current time while paused or loading.
 */
public class ProgressTicker {

	private static final long INTERVAL_MS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// A tick that was already queued when stop() ran finds running false and ends the
			// chain.
			if (running) {
				task.run();
				handler.postDelayed(this, INTERVAL_MS);
			}
		}
	};

	public ProgressTicker(Runnable task) {
		this.task = task;
	}

	public void start() {
		// Without this guard a second start would run two chains of ticks and blink twice as fast.
		if (!running) {
			running = true;
			// The first tick comes after 500 ms, not at once.
			handler.postDelayed(tick, INTERVAL_MS);
		}
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}
}
