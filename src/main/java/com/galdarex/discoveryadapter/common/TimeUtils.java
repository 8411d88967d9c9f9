package com.galdarex.discoveryadapter.common;

/**
 * A stopwatch: reset() clears the elapsed time and stops it, resume() starts it, and toString()
 * tells the time elapsed so far.
 */
public class TimeUtils {

	private long elapsed = 0;
	private long startedAt = -1;

	public void reset() {
		elapsed = 0;
		startedAt = -1;
	}

	public void resume() {
		if (startedAt < 0) {
			startedAt = System.currentTimeMillis();
		}
	}

	public long getElapsedMillis() {
		return (startedAt < 0) ? elapsed : elapsed + System.currentTimeMillis() - startedAt;
	}

	public String toString() {
		return "Elapsed time: " + getElapsedMillis() + " ms";
	}
}
