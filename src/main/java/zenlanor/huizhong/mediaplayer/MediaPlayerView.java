/*
 * Paints a background colour and draws the current bitmap through ImageDecode, plainly or mirrored
 * according to mEffect, and turned by mRotate degrees. The background index is read from
 * preferences at construction and changed by setColor. Setters only store values and callers
 * invalidate afterwards, except setRotate, which redraws itself.
 */
package zenlanor.huizhong.mediaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import zenlanor.huizhong.FileBrowser.FileResource;
import zenlanor.huizhong.imagereader.ImageDecode;

public class MediaPlayerView extends View implements MusicUtils.MediaDef {
	public static final String TAG = "MediaPlayerView";
	public static final boolean DEBUG = false;
	
	private Bitmap mBitmap = null;
	protected Point mDownPt = new Point();
	protected Paint mPaint = new Paint();
	
	/**
	 * Rotation in degrees, stepping through 0, 90, 180 and 270 and wrapping back to 0.
	 */
	private int mRotate = 0;
	/**
	 * 0 draws the bitmap plainly; any other value draws it mirrored.
	 */
	private int mEffect = 0;
	private int mBkgColor = 0;
	
	public MediaPlayerView(Context context) {
		super(context);
		init();
	}
	
	public MediaPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		int index = MediaSettingConfig.getSharedPrefInt("zenlanor.huizhong.KEY_BACKGROUND_COLOR", 0);	        
		mBkgColor = FileResource.getColor(index, false);
	}
	
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}
	
	public void setDrawable(Drawable drawable) {
		mBitmap = ImageDecode.drawableToBitmap(drawable);
	}
	
	public void setEffect(int value) {
		mEffect = value;
	}
	
	public void setRotate() {
		mRotate+=90;
		if (mRotate >= 360) {
			mRotate = 0;
		}
		this.invalidate();
	}
	
	/**
	 * Only stores the colour; MediaPlayerActivity calls invalidate after it.
	 */
	public void setColor(int indexBkg) {
		int nBkgColor = FileResource.getColor(indexBkg, false);
		if (nBkgColor != mBkgColor) {
			mBkgColor = nBkgColor;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		canvas.drawColor(mBkgColor);
		
		DisplayMetrics dm = new DisplayMetrics();
		dm = getContext().getResources().getDisplayMetrics();
		// The drawing height is the screen height less 130 px, or less 260 px on screens taller
		// than 400 px; e.g. 800 px gives 540.
		int height = dm.heightPixels-130;
		if (dm.heightPixels > 400) {
			height = dm.heightPixels-130-130;
		}
		
		// The area uses the display width and this height, not the view's own size.
		Rect rect = new Rect(0, 0, dm.widthPixels, height);
		if (mBitmap != null) {
			switch(mEffect) {
			case 0:
				if (mRotate == 0)
					ImageDecode.draw(canvas, mBitmap, rect);
				else
					ImageDecode.drawRotate(canvas, mBitmap, rect, mRotate);
				break;
			default:
				if (mRotate == 0)
					ImageDecode.drawMirror(canvas, mBitmap, rect);
				else
					ImageDecode.drawRotateMirror(canvas, mBitmap, rect, mRotate);
				break;
			}
		} 
		
		return;
	}
	
	/**
	 * Records the down point, and on release compares against it; a move wider than it is tall
	 * counts as a swipe and either direction only redraws.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int evtX = (int)event.getX();
		int evtY = (int)event.getY();
		Point point = new Point(evtX, evtY);

		switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:        
        	mDownPt.x = evtX;
        	mDownPt.y = evtY;
        	break;
        case MotionEvent.ACTION_UP:
			// horizontal swipe to the right
			if (Math.abs(point.x-mDownPt.x)>Math.abs(point.y-mDownPt.y)
					&&(point.x-mDownPt.x)>0){
				this.invalidate();
			}
			// horizontal swipe to the left
			if (Math.abs(point.x-mDownPt.x)>Math.abs(point.y-mDownPt.y)
					&&(point.x-mDownPt.x)<0){
				this.invalidate();
			}
			break;
		}
		
		return false;
	}
}
