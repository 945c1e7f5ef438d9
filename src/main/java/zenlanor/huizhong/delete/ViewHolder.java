/*
 * Plain row data read by ListAdpater and listItem: an icon, a first line shown without its first
 * slash, and a second line shown as is.
 */
package zenlanor.huizhong.delete;

import android.graphics.drawable.Drawable;

import zenlanor.huizhong.FileBrowser.FileBrowserUtils;

class ViewHolder implements FileBrowserUtils.Defs {

	public Drawable mFileIcon;
	public String mLine1;
	public String mLine2;
	
	public boolean mbSelectable = true;
	public int mColorFont = 0;
	public int mItemBkgColor = 0;
	public int mFileType = 1;
	
}
