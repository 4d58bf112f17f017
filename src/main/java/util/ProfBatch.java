/*
 * Lazily created singleton that reads two batch-tool settings from Prof, each with a default
 * value.
 */
package util;

import iotservice.main.Prof;

/**
 * Settings of the batch tools, kept in the program's profile: the MAC list file batch add reads
 * and the DNS batch edit writes.
 */
public class ProfBatch {
	private static ProfBatch instance = null;
	public String macFileName;
	public String newDns;

	private ProfBatch() {
		Prof prof = Prof.sharedInstance();
		// Both values are read only once, when the first sharedInstance call builds the object.
		// The MAC file defaults to data/mac.csv under the work home, and the DNS setting defaults
		// to empty.
		macFileName = prof.getProperty("BATCH_MAC_FILE", EUtil.getWorkHome() + "/data/mac.csv");
		newDns = prof.getProperty("BATCH_NEW_DNS", "");
	}

	public static synchronized ProfBatch sharedInstance() {
		if (instance == null)
			instance = new ProfBatch();
		return instance;
	}
}
