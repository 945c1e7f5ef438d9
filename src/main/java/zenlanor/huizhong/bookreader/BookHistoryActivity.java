/*
 * Lists the book history table sorted by date, newest first. The user can reopen a book in Book,
 * forget one row, clear every row, or drop rows whose files are gone. Every change to the table is
 * followed by updateList, which reloads all rows, sorts them and refills the adapter, so the list
 * mirrors the table.
 */
package zenlanor.huizhong.bookreader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.datetime.Datetime;
import zenlanor.huizhong.sqlite.MySQLiteHelper;
import zenlanor.huizhong.sqlite.sqlite_book_history;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Books opened before, newest first: a tap reopens one in Book, the row button forgets it.
 */
public class BookHistoryActivity extends Activity {
	/**
	 * Menu ids start after Menu.FIRST so they differ from each other and from 0.
	 */
	public static final int MENU_DELETE_ALL			= Menu.FIRST + 1;
	public static final int MENU_DELETE_INVALID		= Menu.FIRST + 2;
	
	private sqlite_book_history mHistory = new sqlite_book_history();
	private ListView mListView = null;
	private HistoryAdapter mAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the first history query, which happens in onResume.
		MySQLiteHelper.hasInstance(this);
		
		setTitle(R.string.ebook_history);
		setContentView(R.layout.booklist);
		
		mAdapter = new HistoryAdapter();
		mListView = (ListView) findViewById(R.id.BookListView01);
		// The empty view replaces the list whenever the adapter has no rows, for example after
		// delete all.
		mListView.setEmptyView(findViewById(R.id.BookListTextView01));
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BookHistoryActivity.this, Book.class);
				// The row's stored full path becomes a file Uri that Book gets as its data.
				intent.setData(Uri.fromFile(new File(mAdapter.getItem(position).mName)));
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Book refreshes the date of the row it opens, so the order is read again on each return.
		updateList();
	}
	
	private void updateList() {
		List<sqlite_book_history.book_History> books = mHistory.getArrayData();
		// A null result is treated as an empty history.
		if (books == null) {
			books = new ArrayList<sqlite_book_history.book_History>();
		}
		Collections.sort(books, new Comparator<sqlite_book_history.book_History>() {
			public int compare(sqlite_book_history.book_History a, sqlite_book_history.book_History b) {
				// The arguments are swapped for descending order: dates 100 and 200 give 200
				// first.
				return Long.compare(b.mDate, a.mDate);
			}
		});
		// clear and addAll each notify the ListView, so no separate notifyDataSetChanged is
		// needed.
		mAdapter.clear();
		mAdapter.addAll(books);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_DELETE_ALL, 0, R.string.menu_deleteall).setIcon(R.drawable.ic_menu_close_clear_cancel);
		menu.add(0, MENU_DELETE_INVALID, 0, R.string.menu_deleteinvalid).setIcon(android.R.drawable.ic_menu_delete);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_DELETE_ALL:
			mHistory.deleteAll();
			break;
		case MENU_DELETE_INVALID:
			Cursor cursor = mHistory.getCursorData();
			mHistory.deleteInvalid(cursor);
			if (cursor != null) {
				cursor.close();
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		updateList();
		return true;
	}
	
	private class HistoryAdapter extends ArrayAdapter<sqlite_book_history.book_History> {
		public HistoryAdapter() {
			super(BookHistoryActivity.this, R.layout.book_history_item);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so the texts and the delete listener below are set again
			// on every call to match the current book.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.book_history_item, parent, false);
			}
			final sqlite_book_history.book_History book = getItem(position);
			File file = new File(book.mName);
			((TextView) convertView.findViewById(R.id.line1)).setText(file.getName());
			((TextView) convertView.findViewById(R.id.line2)).setText(
					Datetime.longToDateString("yyyy-MM-dd HH:mm", book.mDate) + "  " + file.getParent());
			convertView.findViewById(R.id.ButtonDelete).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Deletes by the row's id, not its position, then reloads the whole list from
					// the table.
					mHistory.delete(book.mId);
					updateList();
				}
			});
			return convertView;
		}
	}
}
