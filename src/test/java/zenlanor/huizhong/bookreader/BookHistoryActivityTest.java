/*
 * Checks the book history screen in the state a user reaches it. setUp clears the history table,
 * opens two books in the reader one after the other, and follows the reader's history menu item
 * into BookHistoryActivity. The tests then open, delete and purge entries, and check the rows and
 * the table. The history list fills through the main looper, so each step runs queued tasks before
 * reading rows.
 */
package zenlanor.huizhong.bookreader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.sqlite.MySQLiteHelper;
import zenlanor.huizhong.sqlite.sqlite_book_history;

/** The history screen, reached from the reader's menu after two books were opened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookHistoryActivityTest {
	/**
	 * mOld is opened first and mNew second, so the newest-first list shows mNew on top.
	 */
	File mOld, mNew;
	ActivityController<BookHistoryActivity> mController;
	BookHistoryActivity mHistory;
	ListView mList;

	@Before
	public void setUp() throws Exception {
		// The books are written to external storage, which must report itself mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Called with the application before any sqlite_book_history object is used.
		MySQLiteHelper.hasInstance(RuntimeEnvironment.getApplication());
		// The table outlives a single test, so it is emptied first to leave only this setup's two
		// books.
		new sqlite_book_history().deleteAll();
		mOld = BookTest.write("old.txt", "GBK");
		mNew = BookTest.write("new.txt", "UTF-16LE");
		Robolectric.buildActivity(Book.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(mOld))).setup();
		// The short pause keeps the two openings from being recorded at the same time, so the
		// order of the rows is fixed.
		Thread.sleep(5);
		Book book = Robolectric.buildActivity(Book.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(mNew))).setup().get();
		// The reader's history menu item starts the history screen, and that intent is what the
		// test builds.
		shadowOf(book).clickMenuItem(Book.MENU_BOOK_HISTORY);
		Intent intent = shadowOf(book).getNextStartedActivity();
		mController = Robolectric.buildActivity(BookHistoryActivity.class, intent).setup();
		mHistory = mController.get();
		mList = (ListView) mHistory.findViewById(R.id.BookListView01);
		// Runs the queued work that fills the list before any test reads its rows.
		idle();
	}

	@After
	public void tearDown() {
		// Closes the shared helper that setUp opened.
		MySQLiteHelper.getInstance().close();
	}

	void idle() {
		// Runs every task now waiting on the main looper, including list updates posted by the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	String row(int position) {
		// Reads the title text of a row the ListView has laid out; the position counts from the
		// first visible row.
		return ((TextView) mList.getChildAt(position).findViewById(R.id.line1)).getText().toString();
	}

	@Test
	public void listsTheBooksNewestFirstAndOpensOne() {
		assertEquals(mHistory.getString(R.string.ebook_history), mHistory.getTitle());
		assertEquals(2, mList.getChildCount());
		assertEquals("new.txt", row(0));
		assertEquals("old.txt", row(1));
		// Row 1 is old.txt, so the reader must be asked to open mOld.
		mList.performItemClick(mList.getChildAt(1), 1, 0);
		Intent open = shadowOf(mHistory).getNextStartedActivity();
		assertEquals(Book.class.getName(), open.getComponent().getClassName());
		assertEquals(Uri.fromFile(mOld), open.getData());
		// Opening the book again records it as the newest entry.
		Robolectric.buildActivity(Book.class, open).setup();
		// Coming back to the screen through pause and resume reloads the list, so old.txt moves to
		// the top.
		mController.pause().resume();
		idle();
		assertEquals("old.txt", row(0));
	}

	@Test
	public void theRowButtonDeletesThatBook() {
		// Row 0 is new.txt, and its delete button removes it from both the list and the table.
		mList.getChildAt(0).findViewById(R.id.ButtonDelete).performClick();
		idle();
		assertEquals(1, mList.getChildCount());
		assertEquals("old.txt", row(0));
		assertEquals(null, new sqlite_book_history().find(mNew.getAbsolutePath()));
	}

	@Test
	public void deleteMissingKeepsTheBooksThatStillExist() {
		// With new.txt gone from storage, only old.txt still points at a file.
		mNew.delete();
		shadowOf(mHistory).clickMenuItem(BookHistoryActivity.MENU_DELETE_INVALID);
		idle();
		assertEquals(1, mList.getChildCount());
		assertEquals("old.txt", row(0));
	}

	@Test
	public void deleteAllEmptiesTheList() {
		shadowOf(mHistory).clickMenuItem(BookHistoryActivity.MENU_DELETE_ALL);
		idle();
		assertEquals(0, mList.getChildCount());
		// With no rows left, the screen shows its empty-list text.
		assertEquals(View.VISIBLE, mHistory.findViewById(R.id.BookListTextView01).getVisibility());
		assertEquals(0, new sqlite_book_history().getCount());
	}
}
