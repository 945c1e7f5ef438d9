// Stand-in for the Guohe ad SDK's banner view (the SDK is not to be had): a plain empty view that shows no ad.
package com.guohead.sdk;

import android.app.Activity;
import android.widget.LinearLayout;

public class GuoheAdLayout extends LinearLayout {
	public GuoheAdLayout(Activity activity) {
		super(activity);
	}
}
