/*
 * Builds one file row in code from an IconTextField: an icon on the left, and a vertical column
 * with the file name above the size string. Both texts and the row background take their colours
 * from the global config through FileResource. The item's own colour fields and the type are only
 * stored here. Setters replace the icon and texts after creation.
 */
package zenlanor.huizhong.delete;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenlanor.huizhong.FileBrowser.FileBrowserUtils;
import zenlanor.huizhong.FileBrowser.FileResource;
import zenlanor.huizhong.configs.FileBrowserConfig;

public class IconifiedTextView extends LinearLayout implements FileBrowserUtils.Defs {
	private ImageView mFileIcon;
	private TextView mFileName;
	private TextView mFileSize;
	private int mColorFont = 0;
	private int mItemBkgColor = 0;
	private int mFileType = 1;

	public IconifiedTextView(Context context, IconTextField iconifiedText) {
		super(context);
		this.setOrientation(HORIZONTAL);
		
		mFileIcon = new ImageView(context);
		// Setting both the minimum and maximum to 80 pixels holds the icon box near that size
		// whatever the drawable's own size.
		mFileIcon.setMaxWidth(80);
		mFileIcon.setMaxHeight(80);
	    mFileIcon.setMinimumWidth(80);
	    mFileIcon.setMinimumHeight(80);
	   
		mFileIcon.setImageDrawable(iconifiedText.getFileIcon());
		mFileIcon.setAdjustViewBounds(true);
		
		this.addView(mFileIcon, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		
		LinearLayout text_layout = new LinearLayout(context);
		text_layout.setOrientation(VERTICAL);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// replaceFirst drops only the first slash, wherever it is, so "/sdcard/a.txt" shows as
		// "sdcard/a.txt"; a null name throws here.
		String sTempName = iconifiedText.getFileName().replaceFirst("/", "");
		mFileName = new TextView(context);
		mFileName.setText(sTempName);
		mFileName.setTextSize(17.0f);
		mFileSize = new TextView(context);
		mFileSize.setText(iconifiedText.getFileSize());

		mItemBkgColor = iconifiedText.getItemBackgroundColor();
		mColorFont = iconifiedText.getColorFont();
		mFileType = iconifiedText.getFileType();

		// Every row gets the same config colours, so changing the config colour alters all rows
		// built afterwards.
		setBackgroundColor(FileResource.getColor(FileBrowserConfig.getBkgColor(), false));
		
		int nFontColor = FileResource.getColor(FileBrowserConfig.getFontColor(), true);
		
		mFileName.setTextColor(nFontColor);
		mFileSize.setTextColor(nFontColor);

		text_layout.addView(mFileName, param);
		text_layout.addView(mFileSize, param);

		this.addView(text_layout, param);
	}

	public void setIcon ( Drawable drawable ) {
		mFileIcon.setImageDrawable ( drawable );
	}
	
	public void setFileType(int nFileType) {
		mFileType = nFileType;
	}
	
	public void setFileName(String sFileName) {
		// Applies the same slash stripping as the constructor, so an updated name looks like one
		// set at creation.
		String sTempName = sFileName.replaceFirst("/", "");
		mFileName.setText(sTempName);
	}
	
	public void setFileSize(String sFileSize) {
		mFileSize.setText(sFileSize);
	}
	
	public void setColorFont(int nColorFont) {
		mColorFont = nColorFont;
	}
	
	public void setItemBkgColor(int nItemBkgColor) {
		mItemBkgColor = nItemBkgColor;
	}
}
