/*
 * Sleeps six seconds on its own thread, then asks the shared BitmapFactory.Options to cancel
 * whatever decode uses them; an interrupt during the sleep skips the cancel.
 */
package zenlanor.huizhong.imagereader;

import android.graphics.BitmapFactory;
import android.text.format.DateUtils;

class CancelDecodeThread extends Thread {
	private final BitmapFactory.Options options;

	CancelDecodeThread(String name, BitmapFactory.Options options) {
		super(name);
		this.options = options;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(6 * DateUtils.SECOND_IN_MILLIS);
			options.requestCancelDecode();
		} catch (InterruptedException e) {

		}
	}
}
