/*
 * Drives the text reader through intents, keys, touches, its menu and its settings screen. Each
 * test writes a 300-line file, opens it with an ACTION_VIEW intent, and draws the window so that
 * BookView lays out a page. The page is then read back through m_lines and the byte offsets
 * mBufBegPos and mBufEndPos. Every line of the test file has the same byte length, so each offset
 * maps straight to a line number. A shadow lets managed dialogs go through the framework's own
 * showDialog.
 */
package zenlanor.huizhong.bookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.bookreader.configs.BookConfig;
import zenlanor.huizhong.others.About;
import zenlanor.huizhong.sqlite.MySQLiteHelper;
import zenlanor.huizhong.sqlite.sqlite_book_history;

/** The reader screen, driven through its menu, keys and touches; the pages are drawn with real text metrics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BookTest.ShadowManagedDialogs.class)
public class BookTest {
	/** Robolectric shows a managed dialog without creating its views first; the framework's own showDialog does. */
	@Implements(Activity.class)
	public static class ShadowManagedDialogs extends ShadowActivity {
		/**
		 * The activity this shadow stands in front of.
		 */
		@RealObject Activity mActivity;

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			// Forwards to the real Activity.showDialog, so the dialog's onCreateDialog and
			// onPrepareDialog run before it is shown.
			return reflector(Framework.class, mActivity).showDialog(id, args);
		}

		@ForType(Activity.class)
		interface Framework {
			@Direct boolean showDialog(int id, Bundle args);
		}
	}

	/**
	 * 21 characters; GBK writes ASCII in one byte each, so line n starts at byte n * LINE.
	 * UTF-16LE takes two bytes each, so there it starts at 2 * n * LINE, plus the mark.
	 */
	static final int LINE = "Line 000 of the book\n".length();
	File mFile;
	ActivityController<Book> mController;
	Intent mSettings;
	Book mBook;
	BookView mView;

	/** A file of 300 lines "Line nnn of the book", each LINE bytes long, in the given charset. */
	static File write(String name, String charset) throws Exception {
		// The UTF-16LE encoder writes no byte order mark of its own, so one is put in front;
		// BookUtils.getCharsetName detects the encoding by that mark.
		StringBuilder sb = new StringBuilder(charset.equals("UTF-16LE") ? "\uFEFF" : "");
		for (int i = 0; i < 300; i++) {
			sb.append(String.format("Line %03d of the book\n", i));
		}
		// Both this class and BookHistoryActivityTest write their books to the external storage
		// root.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(sb.toString().getBytes(charset));
		out.close();
		return file;
	}

	@Before
	public void setUp() throws Exception {
		// Reads and writes on external storage expect it to report itself mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mFile = write("long.txt", "GBK");
		open(mFile);
	}

	@After
	public void tearDown() {
		// Closes the shared helper only when one exists at this point.
		if (MySQLiteHelper.getInstance() != null) {
			MySQLiteHelper.getInstance().close();
		}
	}

	void open(File file) {
		// setup() runs create, start and resume, and the reader takes the book from the intent's
		// file URI.
		mController = Robolectric.buildActivity(Book.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup();
		mBook = mController.get();
		mView = (BookView) mBook.findViewById(R.id.BookView01);
		// The page lines and end offset are read only after a draw, so every open and every menu
		// step ends with one.
		draw();
	}

	/** Draws the screen, as the device does after each invalidate. */
	void draw() {
		// Runs the queued main-looper work first, so a draw posted by it is not missed.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = mBook.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	void touch(int action, float x, float y) {
		// The down time is 0 and the meta state is 0; only the action and the position matter to
		// the reader.
		mView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	void key(int code) {
		// The reader reacts to key release, so only ACTION_UP is sent.
		mBook.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	void menu(int id) {
		shadowOf(mBook).clickMenuItem(id);
		draw();
	}

	@Test
	public void opensTheBookAndRecordsItInHistory() {
		assertEquals("long", mBook.getTitle());
		assertEquals("Line 000 of the book", mView.m_lines.get(0));
		assertTrue(mView.m_lines.size() > 5);
		assertNotNull(new sqlite_book_history().find(mFile.getAbsolutePath()));
	}

	@Test
	public void pagesByKeyAndBySwipe() {
		// The start of the next page is the end of this one, so a right key must move the start
		// there.
		int pageEnd = mView.mBufEndPos;
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(pageEnd, mView.mBufBegPos);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(0, mView.mBufBegPos);
		// A swipe from x 300 to x 50 turns to the next page, and the reverse swipe turns back.
		touch(MotionEvent.ACTION_DOWN, 300, 100);
		touch(MotionEvent.ACTION_UP, 50, 110);
		assertEquals(pageEnd, mView.mBufBegPos);
		touch(MotionEvent.ACTION_DOWN, 50, 100);
		touch(MotionEvent.ACTION_UP, 300, 110);
		assertEquals(0, mView.mBufBegPos);
	}

	@Test
	public void stepsStopAtBothEndsOfTheFile() {
		// At offset 0 the left key and a downward drag of 40 pixels both leave the page where it
		// is.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 100, 140);
		assertEquals(0, mView.mBufBegPos);
		// An upward drag of 40 pixels moves one line forward, to byte 21.
		touch(MotionEvent.ACTION_MOVE, 100, 60);
		assertEquals(LINE, mView.mBufBegPos);
		// A tap near the bottom right corner lands on the progress bar at its far end. That is the
		// start of the last line, 299 * 21 = 6279.
		touch(MotionEvent.ACTION_DOWN, mView.getWidth() - 1, mView.getHeight() - 5);
		touch(MotionEvent.ACTION_UP, mView.getWidth() - 1, mView.getHeight() - 5);
		assertEquals(299 * LINE, mView.mBufBegPos);
		// At the last line neither the right key nor the down key moves further.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(299 * LINE, mView.mBufBegPos);
		assertEquals("Line 299 of the book", mView.m_lines.get(0));
	}

	@Test
	public void tapOnTheProgressBarJumpsToThatShareOfTheFile() {
		// Half the view's width jumps to half the file: 150 lines of 21 bytes, 3150.
		touch(MotionEvent.ACTION_DOWN, mView.getWidth() / 2, mView.getHeight() - 5);
		touch(MotionEvent.ACTION_UP, mView.getWidth() / 2, mView.getHeight() - 5);
		assertEquals(150 * LINE, mView.mBufBegPos);
	}

	@Test
	public void backToStartAndBookmarkFromTheMenu() {
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// Two page turns, then this place is recorded as the bookmark from the menu.
		int mark = mView.mBufBegPos;
		menu(Book.MENU_BOOK_RECORD_POS);
		menu(Book.MENU_BOOK_START_POS);
		assertEquals(0, mView.mBufBegPos);
		assertEquals("Line 000 of the book", mView.m_lines.get(0));
		// Going to the saved position returns to the recorded offset after the jump back to the
		// start.
		menu(Book.MENU_BOOK_GOTO_POS);
		assertEquals(mark, mView.mBufBegPos);
	}

	/** Opens the settings from the menu and clicks the row of the preference with this key. */
	PreferenceActivity settings(String key) {
		menu(Book.MENU_BOOK_SETTING);
		// The settings screen is started for a result and gets the book's file URI as its data.
		mSettings = shadowOf(mBook).getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(mFile), mSettings.getData());
		PreferenceActivity prefs = Robolectric.buildActivity(BookSettingPrefer.class, mSettings).setup().get();
		ListView list = prefs.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compares by identity, so the adapter row must be the very Preference object the
			// screen found for this key.
			if (list.getAdapter().getItem(i) == prefs.findPreference(key)) {
				list.performItemClick(null, i, 0);
			}
		}
		// Lets the preference's dialog be shown before the caller looks it up.
		shadowOf(Looper.getMainLooper()).idle();
		return prefs;
	}

	void backFromSettings() {
		// Sends back the request with result code 0 and no data, as the settings screen does when
		// closed; the reader then applies the new settings and redraws.
		shadowOf(mBook).receiveResult(mSettings, 0, null);
		draw();
	}

	@Test
	public void autoScrollTurnsLinesAtTheSetInterval() throws Exception {
		// The first call switches auto scroll on, and the second opens the interval dialog.
		settings(BookUtils.BookDef.KEY_AUTOSCROLL);
		settings(BookUtils.BookDef.KEY_INTERVALTIME);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText interval = (EditText) dialog.findViewById(R.id.edit_interval_time);
		assertEquals("2000", interval.getText().toString());
		interval.setText("550");
		// The previous button turns a typed 550 into 500.
		dialog.findViewById(R.id.prev).performClick();
		assertEquals("500", interval.getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		long start = System.currentTimeMillis();
		backFromSettings();
		// Waits at most 50 x 100 ms = 5 s, and stops once three line turns, 63 bytes, have
		// happened.
		for (int i = 0; i < 50 && mView.mBufBegPos < 3 * LINE; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		long took = System.currentTimeMillis() - start;
		assertEquals(3 * LINE, mView.mBufBegPos);
		// Three turns at 500 ms each take about 1500 ms, and the bounds leave room for timing on a
		// busy machine.
		assertTrue(took + " ms", took >= 900 && took < 3500);
		mController.pause();
		// 700 ms is longer than one interval, so a running scroller would have turned a line
		// during it.
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("no line turns while paused", 3 * LINE, mView.mBufBegPos);
	}

	@Test
	public void theIntervalDialogKeepsABlankFieldOutAndClampsATypedValue() {
		settings(BookUtils.BookDef.KEY_INTERVALTIME);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_interval_time)).setText("");
		// With the field blank, the next button and OK leave the stored interval at its default of
		// 2000.
		dialog.findViewById(R.id.next).performClick();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2000, BookConfig.getSharedPrefInt(BookUtils.BookDef.BOOK_INTERVAL_TIME, BookUtils.BookDef.BOOK_INTERVAL_TIME_DEF));
		PreferenceActivity prefs = settings(BookUtils.BookDef.KEY_INTERVALTIME);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_interval_time)).setText("100");
		// A typed 100 is stored as 500, and the preference's summary shows the stored value.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(500, BookConfig.getSharedPrefInt(BookUtils.BookDef.BOOK_INTERVAL_TIME, 0));
		assertEquals("500", prefs.findPreference(BookUtils.BookDef.KEY_INTERVALTIME).getSummary());
	}

	int pick(String key, int index) {
		settings(key);
		// Picks the list row at this index in the preference's dialog, then goes back so the
		// reader redraws with it.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
		backFromSettings();
		return mView.m_lines.size();
	}

	@Test
	public void fontSizeAndLineSpaceFromSettingsChangeThePage() {
		int lines = mView.m_lines.size();
		// Font size index 0 gives size 10, so more lines fit on the page than before.
		int small = pick(BookUtils.BookDef.KEY_FONTSIZE, 0);
		assertEquals(10, mView.mFontSize);
		assertTrue(small + " lines after " + lines, small > lines);
		// Line space index 5 leaves fewer lines than the small font alone.
		assertTrue(pick(BookUtils.BookDef.KEY_LINESPACE, 5) < small);
	}

	@Test
	public void reopensAtTheSavedPosition() {
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		int pos = mView.mBufBegPos;
		// Taking the reader down through pause, stop and destroy saves the reading position.
		mController.pause().stop().destroy();
		open(mFile);
		assertEquals(pos, mView.mBufBegPos);
	}

	@Test
	public void leavingTheReaderEndsItsScrollThread() throws Exception {
		// mThread is private, so it is read by reflection before the activity goes away.
		Thread thread = ReflectionHelpers.getField(mBook, "mThread");
		mController.pause().stop().destroy();
		// Waits up to 2 s for the thread to end after destroy.
		thread.join(2000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void lineStepsFollowTheWrappedLinesOfAParagraph() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "wrap.txt");
		FileOutputStream out = new FileOutputStream(file);
		// 24 "o" take 312 pixels and the "." brings them to 318: more than the 316 inside the margins, less than 320
		out.write((("o".repeat(24) + ".").repeat(40) + "\n").getBytes("GBK"));
		out.close();
		open(file);
		// The first 1000-character paragraph wraps into many screen lines, and the second of them
		// is what one line step shows.
		String second = mView.m_lines.get(1);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// Each 40 pixel upward drag steps one wrapped line forward and the downward drag steps one
		// back. The drags 100 to 60, 60 to 20, then 20 to 60 end on the second line again.
		touch(MotionEvent.ACTION_MOVE, 100, 60);
		assertEquals(second, mView.m_lines.get(0));
		touch(MotionEvent.ACTION_MOVE, 100, 20);
		touch(MotionEvent.ACTION_MOVE, 100, 60);
		assertEquals(second, mView.m_lines.get(0));
	}

	@Test
	public void readsAUtf16File() throws Exception {
		open(write("wide.txt", "UTF-16LE"));
		assertEquals("Line 001 of the book", mView.m_lines.get(1));
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// Each line takes 42 bytes here. Integer division drops the 2-byte mark, so the offset
		// gives the first line's number.
		assertEquals(String.format("Line %03d of the book", mView.mBufBegPos / (2 * LINE)), mView.m_lines.get(0));
	}

	@Test
	public void aboutAndExit() {
		menu(Book.MENU_BOOK_ABOUT);
		Intent about = shadowOf(mBook).getNextStartedActivity();
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		// The About screen gets the reader's name as its ABOUT_FILENAME extra.
		assertEquals(mBook.getString(R.string.book_name), about.getStringExtra(About.ABOUT_FILENAME));
		menu(Book.MENU_BOOK_EXIT);
		assertTrue(mBook.isFinishing());
	}
}
