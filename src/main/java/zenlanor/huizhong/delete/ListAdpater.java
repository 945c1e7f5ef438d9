/*
 * Feeds a list view from ViewHolder items, building a new listItem for each fresh row and
 * rebinding recycled rows in place.
 */
package zenlanor.huizhong.delete;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import zenlanor.huizhong.FileBrowser.FileResource;
import zenlanor.huizhong.configs.FileBrowserConfig;

import java.util.ArrayList;
import java.util.List;

public class ListAdpater extends BaseAdapter {

	private List<ViewHolder> _items = new ArrayList<ViewHolder>();
	private Context _context;

	public ListAdpater(Context context) {
		_context = context;
	}

	public void addItem(ViewHolder item) {
		this._items.add(item);
	}
	
	public void setListItems(List<ViewHolder> list) {
		// Keeps the caller's list itself, not a copy, and does not notify observers; the caller
		// must call notifyDataSetChanged.
		this._items = list;
	}

	public int getCount() {
		return _items.size();
	}

	public Object getItem(int i) {
		// Always null, so the row data must be read from the list; the item id is just the
		// position.
		return null;
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View convertView, ViewGroup viewGroup) {
		listItem itv = null;

		if (convertView == null) {
			ViewHolder fs = new ViewHolder();
			
			fs = _items.get(i);

			itv = new listItem(_context, fs);
		} else {
			// Recycled views come only from rows this adapter built, so the cast holds. The rebind
			// repeats the constructor's colours and slash stripping, but it sets the icon even
			// when it is null, which clears the image.
			itv = (listItem) convertView;

			itv.mFileIcon.setImageDrawable(_items.get(i).mFileIcon);
			
			int nFontColor = FileResource.getColor(FileBrowserConfig.getFontColor(), true);
			itv.mLine1.setTextColor(nFontColor);
			itv.mLine2.setTextColor(nFontColor);
			itv.mLine1.setText(_items.get(i).mLine1.replaceFirst("/", ""));
			itv.mLine2.setText(_items.get(i).mLine2);
		}
		return itv;
	}
}
