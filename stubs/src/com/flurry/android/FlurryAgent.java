// Stand-in for the Flurry analytics SDK, whose served builds lack these calls: sessions are only logged.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
		// Only logs, whereas Flurry sends the session under apiKey.
		Log.d("FlurryAgent", "start session: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d("FlurryAgent", "end session: " + context.getClass().getSimpleName());
	}
}
