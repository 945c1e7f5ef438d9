/*
 * Row view that inflates task_picker_item, fills its icon and two text lines from a ViewHolder,
 * and adds the inflated layout as its only child. ListAdpater writes to the public view fields
 * directly when it recycles a row.
 */
package zenlanor.huizhong.delete;

import android.content.Context;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenlanor.huizhong.FileBrowser.FileBrowserUtils;
import zenlanor.huizhong.FileBrowser.FileResource;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.configs.FileBrowserConfig;

class listItem extends LinearLayout implements FileBrowserUtils.Defs {

	/**
	 * Static, so all rows share it and each new row replaces it with its own context.
	 */
	private static Context mContext;
	
	public ImageView mFileIcon;
	public TextView mLine1;
	public TextView mLine2;
	public int mColorFont = 0;
	public int mItemBkgColor = 0;
	public int mFileType = 1;
	
	public listItem(Context context, ViewHolder item) {
		super(context);
		
		mContext = context;
		
		// init layout when runtime, need catch exception
		try {
			if(null != mContext) {
			   View view = LayoutInflater.from(mContext).inflate(R.layout.task_picker_item, null);
				
				mFileIcon = (ImageView) view.findViewById(R.id.pictures);
				mLine1 = (TextView) view.findViewById(R.id.line1);
				mLine2 = (TextView) view.findViewById(R.id.line2);
				
				// With a null icon, the image view keeps whatever the layout gives it.
				if(null != item.mFileIcon) {
					mFileIcon.setImageDrawable(item.mFileIcon);
				}
				
				int nFontColor = FileResource.getColor(FileBrowserConfig.getFontColor(), true);
				mLine1.setTextColor(nFontColor);
				mLine2.setTextColor(nFontColor);
				
				// A null first line throws NullPointerException, which the catch below does not
				// cover.
				mLine1.setText(item.mLine1.replaceFirst("/", ""));
				mLine2.setText(item.mLine2);
				
				this.addView(view);
			}
		} catch (InflateException ex) {
			// An inflation failure is only logged; the row then has no child and its view fields
			// stay null.
			Log.i("FileBrowser", "Exception: " + ex.getMessage());
		}
		
	}
}
