/*
 * Mutable holder of one module's panel setup for eight DI and eight AI channels; AISetupList
 * entries may stay null, and readers put a default AISetup in their place.
 */
package iotservice.app.io.dev;

/**
 * The panel's setup of one I/O module: refresh time (s), each DI's count interval and initial
 * value, and each AI's conversion.
 */
public class DevIOSetup {
	public static class AISetup {
		public String unitInput = "mA";
		public double maxVal = 0;
		public double minVal = 0;
		public String formula = "";
		public String unitConvert = "";
	}

	public int refreshTimer = 5;
	public int[] DICountIntervalList = new int[8];
	public int[] DICountInitList = new int[8];
	public AISetup[] AISetupList = new AISetup[8];
}
