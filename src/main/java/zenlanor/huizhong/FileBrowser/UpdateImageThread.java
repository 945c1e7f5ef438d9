/*
 * A one-shot worker that loads a preview for an ImageView off the UI thread. setImageView must be
 * called before start; run then waits 200 ms, builds a bitmap for media type 1 or an APK icon for
 * type 4, sized to the view, and hands the result to mHandler, which sets it on the view. The
 * Handler is created when the object is built, so the object must be constructed on a thread with
 * a Looper, normally the UI thread. Other media types load nothing.
 */
package zenlanor.huizhong.FileBrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import zenlanor.huizhong.imagereader.ImageDecode;

/***
 * thread to update image view
 * 
 */
public class UpdateImageThread extends Thread implements FileBrowserUtils.Defs {
	/**
	 * Media type 1 means an image and 4 an APK; both are checked in run.
	 */
	private int 	mMediaType = 1;
	private Context mContext = null;
	private ImageView mView = null;
	private String mPath = null;
	private static final int UPDATE_IMAGEVIEW = 0;
	private static final int UPDATE_IMAGEVIEW_APK = 3;
	private static final int SLEEP_TIME = 200;
	
	public void setImageView(Context context, int MediaType, ImageView view, String path) {
		mContext = context;
        mMediaType = MediaType;
        mView = view;
        mPath = path;        
	}
	
	public void run() {
		super.run();
		
		// Without a view or a path the thread ends without doing any work.
		if ( ( mView == null ) || ( mPath == null ) ) {
			return;
		}
		
		try {
			// An interrupt during this short delay is only logged, and loading goes on.
			Thread.sleep(SLEEP_TIME);
		} 
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		switch (mMediaType) {
			case 1:		// image: decode a bitmap sized to the view
				Bitmap bitmap = ImageDecode.decodeFile(mPath, mView.getWidth(), mView.getHeight());
    			// Removes any pending image message, so only the newest bitmap is delivered.
    			mHandler.removeMessages(UPDATE_IMAGEVIEW);
				Message msg = mHandler.obtainMessage(UPDATE_IMAGEVIEW, bitmap);
				mHandler.sendMessage(msg);
				break;
				
			case 4:		// apk: load the package icon
				Drawable drawable = FileBrowserUtils.getApkIcon(mContext, mPath, mView.getWidth(), mView.getHeight());
    			// The APK icon has its own message code, so the handler knows to set a Drawable
    			// rather than a Bitmap.
    			mHandler.removeMessages(UPDATE_IMAGEVIEW_APK);
				msg = mHandler.obtainMessage(UPDATE_IMAGEVIEW_APK, drawable);
				mHandler.sendMessage(msg);
				break;
		}
	}

	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
        	switch (message.what) {
	            case UPDATE_IMAGEVIEW:
	            	mHandler.removeMessages(UPDATE_IMAGEVIEW);
                    
                	Bitmap bitmap = (Bitmap) message.obj;
                	
                	// A null result leaves the view unchanged.
                	if ( ( bitmap != null ) && ( mView != null ) ) {
                		mView.setImageBitmap(bitmap);
                		mView.invalidate();
                	}
	            	break;
	        
	            case UPDATE_IMAGEVIEW_APK:
	            	mHandler.removeMessages(UPDATE_IMAGEVIEW_APK);
                    
	            	Drawable drawable = (Drawable) message.obj;
                	
                	if ( ( drawable != null ) && ( mView != null ) ) {
                		mView.setImageDrawable(drawable);
                		mView.invalidate();
                	}
	            	break;
	         
	        	default:
	        		break;
        	}
        }
    };
}
