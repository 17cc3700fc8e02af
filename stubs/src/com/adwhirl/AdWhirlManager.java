// Stand-in for the AdWhirl ad SDK, which can't be had: it keeps the setting and shows no ads.
package com.adwhirl;

public class AdWhirlManager {
	private static long configExpireTimeout;

	public static void setConfigExpireTimeout(long timeout) {
		// Never read here, whereas AdWhirl keeps a fetched ad configuration for this long.
		configExpireTimeout = timeout;
	}
}
