// Stand-in for the Guohe ad SDK's manager (the SDK is not to be had): finish() has no ad session to close.
package com.guohead.sdk;

import android.app.Activity;

public class GuoheAdManager {
	public static void finish(Activity activity) {
	}
}
