/*
 * Shows a properties screen for one file or folder named by the launching intent's "FilePath" and
 * "FileName" extras. onCreate picks background and text colors either from the stored browser
 * settings or from color indices passed in the intent. It then fills in the icon, location, size,
 * type, dimension or genres, modification time and permission flags, and removes layout rows that
 * do not apply. For a folder it hands the path to FileOperator.SendMsgFiles, and the registered
 * receiver later replaces the size text when a FOLDER_TOTAL broadcast arrives. onDestroy
 * unregisters that receiver and clears and stops the operator.
 */
package zenlanor.huizhong.FileBrowser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import zenlanor.huizhong.configs.FileBrowserConfig;
import zenlanor.huizhong.imagereader.ImageDecode;
import zenlanor.huizhong.imagereader.configs.ImageUtils;
import zenlanor.huizhong.mediaplayer.MusicUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileAttribute extends Activity {
	public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	private TextView mFileName;
	private TextView mFilePos;
	private TextView mFileSize;
	private TextView mFileType;
	private TextView mFileOthers;
	private TextView mChangeTime;
	private TextView mAccessTime;
	private ImageView mFileIcon;
	/**
	 * Built with this activity at field initialisation and shared by onCreate, the receiver and
	 * onDestroy.
	 */
	private FileOperator mOperator = new FileOperator(this);
	private String mFilePath = "";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		int color;
		
		setContentView(R.layout.file_attribute);
		
		// register receiver
		IntentFilter intentFilter = new IntentFilter();
		// The action must match the one the receiver checks. It is registered before SendMsgFiles
		// runs, since a broadcast sent before registration would not be delivered here.
		intentFilter.addAction("zenlanor.huizhong.FileBrowser.folder.action");
		this.registerReceiver(mFile, intentFilter); 		

		LinearLayout layout = (LinearLayout)findViewById(R.id.id_fileattribute);
		ScrollView scroll = (ScrollView)findViewById(R.id.id_scrollview);
		
		mFileIcon = (ImageView)findViewById(R.id.app_icon);
		mFileName = (TextView)findViewById(R.id.edit_filename);
		mFilePos = (TextView)findViewById(R.id.text_position);
		mFileSize = (TextView)findViewById(R.id.file_size);
		mFileType = (TextView)findViewById(R.id.file_type);
		mFileOthers = (TextView)findViewById(R.id.file_others);
		mChangeTime = (TextView)findViewById(R.id.file_updatetime);
		mAccessTime = (TextView)findViewById(R.id.file_accesstime);
		
        // Both extras are read without checks, so a missing FileName throws at replaceFirst.
        Bundle b = getIntent().getExtras();
        boolean bFileBrowser = b.getBoolean("FileBrowser");
        mFilePath = b.getString("FilePath");
        String sFileName = b.getString("FileName");
        // Only the first slash is removed, e.g. "/a.txt" becomes "a.txt". This bare name is
        // displayed and used for the music check.
        String sTempName = sFileName.replaceFirst("/", ""); 
        if(bFileBrowser) {
        	// A stored value of 0 means a plain color. A value at or above the built-in picture
        	// count means a user image file. Anything in between is a 1-based built-in picture,
        	// e.g. 3 selects picture index 2.
        	int value = FileBrowserConfig.getBkgPicture();
    		if(value == 0) {
    			value = FileBrowserConfig.getBkgColor();
    			value = FileResource.getColor(value,false);
    			scroll.setBackgroundColor(value);
    		} else if(value >= FileResource.getPictureSize()) {
    			String filename = FileBrowserConfig.getAppBkgPathFile();
    			// If the custom image cannot be used, the first built-in picture is shown and the
    			// setting is stored as 1, so later screens use it too.
    			if(!updateBackground(scroll, filename)) { // update background failed
    				FileBrowserConfig.setBkgPicture(1);
    				scroll.setBackgroundResource(FileResource.getPicture(0));
    			}
    		} else {
    			scroll.setBackgroundResource(FileResource.getPicture(value-1));
    		}
    		value = FileBrowserConfig.getFontColor();
			color = FileResource.getColor(value,true);
        } else {
        	// Outside the browser the caller supplies color indices, defaulting to 0 for the
        	// background and 1 for the font.
        	int value = b.getInt("file_attr_backgroundcolor",0);
        	value = FileResource.getColor(value,false);
        	scroll.setBackgroundColor(value);
        	
        	value = b.getInt("file_attr_fontcolor",1);
        	color = FileResource.getColor(value,true);
        }
        
        // set property
        mFileName.setTextColor(color);
        mFilePos.setTextColor(color);
		mFileSize.setTextColor(color);
		mFileType.setTextColor(color);
		mFileOthers.setTextColor(color);
		mChangeTime.setTextColor(color);
		mAccessTime.setTextColor(color);
		((TextView)findViewById(R.id.text_position1)).setTextColor(color);
		((TextView)findViewById(R.id.file_size1)).setTextColor(color);
		((TextView)findViewById(R.id.file_type1)).setTextColor(color);
		((TextView)findViewById(R.id.file_others1)).setTextColor(color);
		((TextView)findViewById(R.id.file_updatetime1)).setTextColor(color);
		((TextView)findViewById(R.id.file_accesstime1)).setTextColor(color);
		
		((TextView)findViewById(R.id.file_onlyread_text)).setTextColor(color);
		((TextView)findViewById(R.id.file_onlyread)).setTextColor(color);
		((TextView)findViewById(R.id.file_canread_text)).setTextColor(color);
		((TextView)findViewById(R.id.file_canread)).setTextColor(color);
		((TextView)findViewById(R.id.file_canwrite_text)).setTextColor(color);
		((TextView)findViewById(R.id.file_canwrite)).setTextColor(color);
		((TextView)findViewById(R.id.file_hide_text)).setTextColor(color);
		((TextView)findViewById(R.id.file_hide)).setTextColor(color);
        
        mFileName.setText(sTempName);

        // From here on sFileName keeps a leading slash so that mFilePath + sFileName forms a path,
        // e.g. "a.txt" becomes "/a.txt".
        if(!sFileName.startsWith("/")) sFileName = "/" + sFileName;
 		File file = new File(mFilePath + sFileName);

        mFilePos.setText(mFilePath);
        
		if(file.isDirectory()) { // folder 
    		File[] files = file.listFiles();
    		// listFiles returns null on an I/O error, and that case is shown with the same
    		// empty-folder icon.
    		if(files == null || files.length == 0) { // no file in folder
    			mFileIcon.setImageResource(FileResource.getFolderType(FileBrowserConfig.getFolderType()));
    		} else { // folder have file
    			mFileIcon.setImageResource(FileResource.getFolderHasFile(FileBrowserConfig.getFolderType()));
    		}
        	((TextView)findViewById(R.id.file_size1)).setText(getText(R.string.file_type));
    		mFileSize.setText(getText(R.string.folder));
    		mOperator.SendMsgFiles(mFilePath + sFileName);
    		
    		// Type and extra-attribute rows do not apply to folders, so they are removed from the
    		// parent layout.
    		LinearLayout type = (LinearLayout)findViewById(R.id.id_layout_type);
    		layout.removeView(type);
    		LinearLayout other = (LinearLayout)findViewById(R.id.id_layout_others);
    		layout.removeView(other);
		} else {	// file item
			mFileIcon.setImageDrawable(getResources().getDrawable(FileResource.getFileIcon(file)));
    		mFileSize.setText(FileBrowserUtils.funcGetFileSize(file));
    		
    		// The extension keeps its dot, e.g. "/photo.JPG" gives "(.JPG)". A name without a dot
    		// leaves the type text as laid out.
    		int pos = sFileName.lastIndexOf(".");
    		if(pos != -1) {
    			mFileType.setText("("+sFileName.substring(pos)+")");
    		}
    		
    		if(ImageUtils.isImageFile(this, sFileName)) { // image file
    			((TextView)findViewById(R.id.file_others1)).setText(getString(R.string.file_dimension));
    			String dimension = ImageUtils.getDimension(mFilePath + sFileName);
				// A null dimension leaves the row's text as laid out.
				if(dimension != null) mFileOthers.setText(dimension);
    		} else if(MusicUtils.isMusicFile(this, sTempName)) { // music file
    			((TextView)findViewById(R.id.file_others1)).setText(getString(R.string.file_genres));
    			String genres = MusicUtils.getGenres(this,mFilePath + sFileName);
				if(genres != null) mFileOthers.setText(genres);
    		} else {  // other file
    			LinearLayout other = (LinearLayout)findViewById(R.id.id_layout_others);
    			// Neither an image nor a music file, so there is no extra attribute to show and
    			// the row is removed.
    			layout.removeView(other);
    		}
		} // end of file item
		
		long lLastModifyDate;
		lLastModifyDate = file.lastModified();
		SimpleDateFormat formatter = new SimpleDateFormat(DATETIME_FORMAT);
        String sDateTime = formatter.format(new Date(lLastModifyDate));
        mChangeTime.setText(sDateTime);
        // File exposes only the last-modified time, so the access-time row repeats it.
        mAccessTime.setText(sDateTime);
        
		// Read-only is shown as the inverse of canWrite.
		if(!file.canWrite()) {
    		((TextView)findViewById(R.id.file_onlyread)).setText(getText(R.string.Yes));
    	} else {
    		((TextView)findViewById(R.id.file_onlyread)).setText(getText(R.string.No));
    	}
    	if(file.canRead()) {
    		((TextView)findViewById(R.id.file_canread)).setText(getText(R.string.Yes));
    	} else {
    		((TextView)findViewById(R.id.file_canread)).setText(getText(R.string.No));
    	}
    	if(file.canWrite()) {
    		((TextView)findViewById(R.id.file_canwrite)).setText(getText(R.string.Yes));
    	} else {
    		((TextView)findViewById(R.id.file_canwrite)).setText(getText(R.string.No));
    	}
    	if(file.isHidden()) {
    		((TextView)findViewById(R.id.file_hide)).setText(getText(R.string.Yes));
    	} else {
    		((TextView)findViewById(R.id.file_hide)).setText(getText(R.string.No));
    	}
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		if(mFile != null) unregisterReceiver(mFile);
		
		mOperator.removeMsgFiles();
    	mOperator.Quit();
    	super.onDestroy();
	}
	
	/**
	 * Decodes the image scaled to the screen's pixel size and sets it as the view background. On
	 * success it stores the path and sets the picture setting to getPictureSize(), the
	 * custom-image value tested in onCreate. It returns false for a null or blank name, or a path
	 * that is not a regular file.
	 */
	private boolean updateBackground(ScrollView view,String filename) {
		boolean bRet = false;
		
		if(filename == null || filename.trim().equals("")) {
			bRet = false;
		} else {
			File file = new File(filename);
			if(file != null && file.isFile()) {
				DisplayMetrics dm = new DisplayMetrics();
				// The freshly created DisplayMetrics is replaced by the resources' own metrics.
				dm = getResources().getDisplayMetrics();
    			Bitmap bitmap = ImageDecode.decodeFile(filename, dm.widthPixels, dm.heightPixels);
    			view.setBackgroundDrawable(ImageDecode.bitmapToDrawable(bitmap));
    			FileBrowserConfig.setAppBkgPathFile(filename);
    			FileBrowserConfig.setBkgPicture(FileResource.getPictureSize());
    			bRet = true;
			}
		}
		
		return bRet;
	}
	
	/**
	 * Receives folder totals for the folder shown in onCreate and rewrites the size row.
	 */
	public BroadcastReceiver mFile = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String command = intent.getStringExtra("command");
			
			if(action.equals("zenlanor.huizhong.FileBrowser.folder.action")) {
				// Any broadcast with this action first clears the operator's pending operator
				// messages, whatever its command.
				mOperator.removeMsgOperator();
				if(command.equals("zenlanor.huizhong.FileBrowser.FOLDER_TOTAL")) {
					int filesize = intent.getIntExtra("filesize", 0);
					int foldersize = intent.getIntExtra("foldersize", 0);
					double folderTotalSize = intent.getDoubleExtra("folderTotalSize",0);
					Log.v("FileBrowser", "folderTotalSize = " +folderTotalSize);
					// The shown folder count is one less than the "foldersize" extra. For example,
					// filesize 4 and foldersize 3 display 4 files and 2 folders, followed by the
					// formatted total size.
					String text = getString(R.string.folder) + "(" + filesize + getString(R.string.files) + "," + (foldersize-1) + getString(R.string.folders) + ":" + FileBrowserUtils.funcGetFileSize(folderTotalSize) + ")";
					mFileSize.setText(text);
				}
			}
		}
  	};
}
