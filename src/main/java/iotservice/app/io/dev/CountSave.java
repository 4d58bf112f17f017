/*
 * Ring buffer of per-refresh count deltas whose sum gives the count over the interval; e.g. with 3
 * rounds, adding 2, 5, 1, 4 leaves 4, 5, 1 and All returns 10.
 */
package iotservice.app.io.dev;

/**
 * The counts of one DI over its count interval: the deltas of the last `rounds` refreshes.
 */
public class CountSave {
	private int[] delts;
	private int pos = 0;

	public CountSave(int rounds) {
		delts = new int[Math.max(1, rounds)];
	}

	public synchronized void addDelt(int delt) {
		delts[pos] = delt;
		pos = (pos + 1) % delts.length;
	}

	public synchronized int All() {
		int all = 0;
		for(int d : delts) all += d;
		return all;
	}
}
