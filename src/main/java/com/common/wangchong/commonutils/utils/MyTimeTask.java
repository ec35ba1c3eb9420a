package com.common.wangchong.commonutils.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the task every period milliseconds, the first time one period after start, on the timer's
 * own thread.
 */
public class MyTimeTask {
	private final Timer timer = new Timer();
	private final long period;
	private final TimerTask task;

	public MyTimeTask(long period, TimerTask task) {
		this.period = period;
		this.task = task;
	}

	public void start() {
		timer.schedule(task, period, period);
	}

	public void stop() {
		timer.cancel();
	}
}
