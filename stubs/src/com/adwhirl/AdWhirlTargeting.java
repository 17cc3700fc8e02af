// Stand-in for the AdWhirl ad SDK, which can't be had: it keeps the setting and shows no ads.
package com.adwhirl;

public class AdWhirlTargeting {
	private static boolean testMode;

	public static void setTestMode(boolean mode) {
		// Never read here, whereas AdWhirl marks its ad requests as test requests.
		testMode = mode;
	}
}
