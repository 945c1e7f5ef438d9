/*
 * Holds the data for one file row: icon, file type, name, display size string, font and background
 * colours, and a selectable flag. The flag starts true and is not set by the constructor. Getters
 * and setters only read and write these fields, and compareTo orders rows by name.
 */
package zenlanor.huizhong.delete;

import android.graphics.drawable.Drawable;

import zenlanor.huizhong.FileBrowser.FileBrowserUtils;

public class IconTextField implements FileBrowserUtils.Defs{
	private Drawable mFileIcon;
	private String mFileName;
	private String mFileSize;
	private boolean mbSelectable = true;
	private int mColorFont = 0;
	private int mItemBkgColor = 0;
	private int mFileType = 1;
	
	public IconTextField(Drawable icon, int nFileType, String sFileName, String sFileSize, int nItemBkgColor, int nColorFont) {
		mFileIcon = icon;
		mFileName = sFileName;
		mFileSize = sFileSize;
		mItemBkgColor = nItemBkgColor;
		mColorFont = nColorFont;
		mFileType = nFileType;
	}

	public Drawable getFileIcon() {
		return mFileIcon;
	}
	
	public void setFileIcon(Drawable icon) {
	    mFileIcon = icon;	
	}
	
	public boolean getSelectable() {
	    return mbSelectable;
	}
	
	public void setSelectable(boolean selectable) {
	    mbSelectable = selectable;
	}
	
	public int getFileType() {
		return mFileType;
	}
	
	public void setFileType(int nFileType) {
		mFileType = nFileType;
	}
	
	public String getFileName() {
		return mFileName;
	}
	
	public void setFileName(String sFileName) {
		mFileName = sFileName;
	}
	
	public String getFileSize() {
		return mFileSize;
	}
	
	public void setFileSize(String sFileSize) {
		mFileSize = sFileSize;
	}
	
	public int getColorFont() {
		return mColorFont;
	}
	
	public void setColorFont(int nColorFont) {
		mColorFont = nColorFont;
	}
	
	public int getItemBackgroundColor() {
		return mItemBkgColor;
	}
	
	public void setItemBackgroundColor(int nItemBkgColor) {
		mItemBkgColor = nItemBkgColor;
	}

	/**
	 * The class does not implement Comparable, so callers must call this directly. It compares
	 * names with String.compareTo, which is case-sensitive, so "Apple" sorts before "apple" (65 <
	 * 97). It throws IllegalArgumentException when this name is null and NullPointerException when
	 * the other name is null.
	 */
	public int compareTo(IconTextField other) {
		if(mFileName != null)
			return mFileName.compareTo(other.getFileName());
		else
			throw new IllegalArgumentException();
	}
}
