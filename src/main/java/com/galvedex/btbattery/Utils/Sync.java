/*
 * Schedules one Runnable on one Handler. now posts it ahead of queued work, next posts it after a
 * delay, stop cancels pending runs, and update replaces pending runs with one delayed run.
 */
package com.galvedex.btbattery.Utils;

import android.os.Handler;

public class Sync {

		private final Handler iHandler;
		private       Runnable iTask;

	public Sync(Handler iHandler, Runnable iTask) {
		this.iHandler = iHandler;
		this.iTask = iTask;
		this.iHandler.removeCallbacks(iTask);
	}

	/**
	 * new Handler() binds to the calling thread's Looper, which must exist.
	 */
	public Sync(Runnable iTask) {
		this(new Handler(), iTask);
	}
	public Sync now() {
		iHandler.postAtFrontOfQueue(iTask);
		return this;
	}

	public Sync next(long delayMs) {
		iHandler.postDelayed(iTask, delayMs);
		return this;
	}

	public Sync stop() {
		iHandler.removeCallbacks(iTask);
		return this;
	}

	public Sync update(long delayMs) {
		stop();
		return next(delayMs);
	}

}
