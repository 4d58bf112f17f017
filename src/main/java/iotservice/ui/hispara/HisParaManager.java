/*
 * One instance is created when the class loads, and sharedInstance always returns it.
 */
package iotservice.ui.hispara;

/**
 * Keeper of saved history parameters: created at launch; nothing is saved through it yet.
 */
public class HisParaManager {
	private static HisParaManager instance = new HisParaManager();

	public static HisParaManager sharedInstance() {
		return instance;
	}
}
