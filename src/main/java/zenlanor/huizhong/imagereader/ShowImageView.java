/*
 * Full-screen viewer that pages through mPathList, which holds the images of one folder or a
 * single content URI, with mCurrentPos as the shown index. openCurrent is the loader: it frees the
 * old bitmap, then decodes a still image, decodes a content URI or starts GIF playback.
 * openCurrent uses mActivity, so setActivity must come before initPath or any paging call. GIF
 * frames are refreshed by a background thread started in init: while not suspended it posts
 * UPDATE_GIF_UI to mHandler every 200 ms, and mHandler invalidates the view on the UI thread.
 * Touches either pan an image wider than the view or page with horizontal swipes.
 */
package zenlanor.huizhong.imagereader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import zenlanor.huizhong.FileBrowser.FileAttribute;
import zenlanor.huizhong.FileBrowser.FileBrowserUtils;
import zenlanor.huizhong.FileBrowser.FileResource;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.imagereader.configs.ImageConfig;
import zenlanor.huizhong.imagereader.configs.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Vector;

public class ShowImageView extends ImageBaseView implements Runnable,
		ImageUtils.ImageDef {
	private static final String TAG = "ShowImageView";
	private static final boolean DBG = false;

	public static final short UPDATE_GIF_UI = 1;

	public static final short BOOK_EVENT_LEFT = 1;
	public static final short BOOK_EVENT_RIGHT = 2;

	public static final short BOOK_EVENT_UP = 3;
	public static final short BOOK_EVENT_DOWN = 4;

	public static final short BOOK_EVENT_FIRST = 5;
	public static final short BOOK_EVENT_LAST = 6;

	public static final short FONT_SIZE = 17;

	/**
	 * Monitor that the refresh thread waits on; setSuspend(false) notifies it.
	 */
	private final Object mLock = new Object();
	/**
	 * Volatile so that the refresh thread sees changes made on the UI thread without holding
	 * mLock.
	 */
	private volatile boolean mSuspended = false;
	private Thread mThread = null;

	private GifPlay mGif = null;

	private ImageActivity mActivity = null;

	private Vector<String> mPathList = null;
	private int mCurrentPos = 0;
	/**
	 * Rotation in degrees, kept at 0, 90, 180 or 270 by setRotate.
	 */
	private int mRotate = 0;

	/**
	 * Effect 0 uses the base class draw and shows the zoom buttons; any other value draws through
	 * the ImageDecode mirror routines, with rotation.
	 */
	private int mEffect = 0; // 播放方式

	private int mBkgColor = 0x00;
	private int mFontColor = 0x00;
	private int mFontSize = FONT_SIZE; // 标题大小
	private File mPath = null;

	protected Paint mPaint = new Paint();

	public ShowImageView(Context context) {
		super(context);
		init();
	}

	public ShowImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Vector<String> getPathList() {
		return mPathList;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	/**
	 * Returns the current file name without its extension, so /sdcard/pics/cat.jpg gives cat;
	 * content URIs and paths that are not regular files give null.
	 */
	public String getCurrentBitmapName() {
		String sName = mPathList.get(mCurrentPos);
		File file = new File(sName);
		if (file != null && file.isFile()) {
			sName = file.getName();
			int pos = sName.lastIndexOf(".");
			sName = sName.substring(0, pos);
		} else {
			sName = null;
		}
		return sName;
	}

	public void setEffect(int value) {
		mEffect = value;
	}

	public void setActivity(ImageActivity act) {
		mActivity = act;
	}

	// 初始化变量
	@SuppressWarnings("deprecation")
	private void init() {
		// 按屏幕尺寸缩放标题字体
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		int value = dm.widthPixels;
		if (dm.widthPixels > dm.heightPixels) {
			value = dm.heightPixels;
		}
		// Scales the title size by the shorter screen side against 320 pixels; a 720 by 1280
		// screen gives 17 * 2.25 = 38.25, truncated to 38.
		mFontSize = (int) (FONT_SIZE * (value / 320.0F));

		// 初始化变量
		mBkgColor = FileResource.getColor(ImageConfig.getBackgroundColor(),
				false);
		mFontColor = FileResource.getColor(ImageConfig.getFontColor(), true);

		// 显示方式
		mEffect = ImageConfig.getEffect();

		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Align.RIGHT);
		mPaint.setColor(mFontColor); // 文本颜色
		mPaint.setTextSize(mFontSize);

		mGif = new GifPlay(this.getContext());
		mPathList = new Vector<String>();

		// The refresh thread starts here and the stopGif call right after suspends it, so it ticks
		// only once a GIF is started.
		mThread = new Thread(this);
		mThread.start();

		stopGif();
	}

	public void initPath(String pathName) {
		if (pathName == null || pathName == "")
			return;
		File fName = new File(pathName);
		mPath = new File(fName.getParent());

		File[] fList = mPath.listFiles();
		if (fList == null || fList.length <= 0) {
			return;
		}

		// Collects the image files of pathName's folder in listFiles order; mCurrentPos lands on
		// the matching file when that file is an image, and openCurrent then loads it.
		for (File file : fList) {
			String name = file.getName();
			if (ImageUtils.isImageFile(this.getContext(), name)) {
				mPathList.add(file.getAbsolutePath());
			}

			if (pathName.endsWith(file.getAbsolutePath())) {
				mCurrentPos = mPathList.size() - 1;
			}
		}

		openCurrent(false);
	}

	public void initPathUrl(String pathName) {
		if (pathName == null || pathName.equals(""))
			return;
		DisplayMetrics dm = new DisplayMetrics();
		dm = this.getContext().getResources().getDisplayMetrics();

		// Only content URIs are handled. The image is decoded here at screen size without going
		// through openCurrent, and an IOException or URISyntaxException leaves mBitmap as it was.
		if (pathName.startsWith("content")) {
			try {
				mPathList.add(pathName);
				mCurrentPos = mPathList.size() - 1;

				mBitmap = UriTexture.createFromUri(this.getContext(), pathName,
						dm.widthPixels, dm.heightPixels, 0, null);
				if (mBitmap != null) {
					setViewWidthHeight(mBitmap.getWidth(), mBitmap.getHeight());
				}
			} catch (IOException e) {
			} catch (URISyntaxException e) {
			}
		}
	}

	// 开始播放 GIF 文件
	private void startGif(String pathName) {
		if (pathName == null || pathName.equals("")) {
			return;
		}

		mGif.playGif(pathName);
		// Resuming the refresh thread after playGif starts the periodic redraws that show the GIF.
		setSuspend(false);
	}

	public void isStopGif() {
		// Called before mCurrentPos changes, so the GIF check applies to the image being left; the
		// current bitmap is freed either way.
		if (mPathList.size() > 0) {
			String pathName = mPathList.get(mCurrentPos);
			if (pathName.toLowerCase().endsWith(
					this.getContext().getString(R.string.fgif))) {
				stopGif();
			}
			this.freeBitmap();
		}
	}

	public void stopGif() {
		if (mThread != null) {
			// Suspends the thread, removes refresh messages already queued, then frees the frames
			// held by mGif.
			setSuspend(true); // 挂起线程
			// 停止播放
			mHandler.removeMessages(ShowImageView.UPDATE_GIF_UI);
			mGif.freeGif();
		}
	}

	public boolean isNoneList() {
		return (mPathList.size() > 0) ? false : true;
	}

	// 删除文件
	public boolean deleteFile() {
		// Returns false with nothing changed when the index is out of range, the path is empty, or
		// the file is missing or cannot be deleted.
		boolean bRet = true;
		String sName = null;
		// 异常
		int size = mPathList.size();
		if (mCurrentPos < 0 || mCurrentPos >= size) {
			bRet = false;
			return bRet;
		}
		// 获取文件名称
		sName = mPathList.get(mCurrentPos);
		if (sName.equals("")) {
			bRet = false;
			return bRet;
		}

		File file = new File(sName);
		if (!file.exists() || !file.delete()) {
			bRet = false;
			return bRet;
		}

		Toast toast = Toast.makeText(this.getContext(), this.getContext()
				.getString(R.string.information_deletefile), Toast.LENGTH_SHORT);
		toast.show();

		// After the removal the same index names the next file, and openCurrent clamps it to the
		// new last entry. For example, deleting position 4 of 5 shows the new position 3. When the
		// list is now empty, openCurrent finishes the activity instead.
		mPathList.removeElementAt(mCurrentPos);
		openCurrent(false);

		// 发送到文件列表
		Intent inte = new Intent("zenlanor.huizhong.FileBrowser.image.action");
		inte.putExtra("command", "zenlanor.huizhong.FileBrowser.FILE_DELE");
		inte.putExtra("FileName", sName);
		this.getContext().sendBroadcast(inte);

		return bRet;
	}

	// 设置墙纸
	public boolean setWallpapers() {
		boolean bRet = true;
		String sName = null;
		// 异常
		int size = mPathList.size();
		if (mCurrentPos < 0 || mCurrentPos >= size) {
			bRet = false;
			return bRet;
		}
		// 获取文件名称
		sName = mPathList.get(mCurrentPos);

		// Hands the current path to FileBrowserUtils.setContactPicture; the result is true
		// whenever the index is in range.
		FileBrowserUtils.setContactPicture(this.getContext(), sName);

		return bRet;
	}

	// 旋转
	public void setRotate() {
		// Cycles 0, 90, 180, 270, then back to 0.
		mRotate += 90;
		if (mRotate >= 360) {
			mRotate = 0;
		}

		// Effect 0 bakes the rotation into the decoded bitmap, so it reloads. Other effects apply
		// mRotate while drawing, so a redraw is enough.
		switch (mEffect) {
		case 0:
			openCurrent(false);
			break;
		default:
			invalidate();
			break;
		}
	}

	// 设置颜色
	public void setColor(int indexBkg, int indexFont) {
		int nBkgColor = FileResource.getColor(indexBkg, false);
		int nFontColor = FileResource.getColor(indexFont, true);
		// Only stores the colors; nothing is redrawn until the next invalidate.
		if (nBkgColor != mBkgColor || nFontColor != mFontColor) {
			mBkgColor = nBkgColor;
			mFontColor = nFontColor;
			mPaint.setColor(mFontColor);
		}
	}

	public boolean openAttributeFile(int bkgColor, int fontcolor) {
		boolean bRet = true;
		String sName = null;
		// 异常
		int size = mPathList.size();
		if (mCurrentPos < 0 || mCurrentPos >= size) {
			bRet = false;
			return bRet;
		}
		// 获取文件名称
		sName = mPathList.get(mCurrentPos);
		if (sName.equals("")) {
			bRet = false;
			return bRet;
		}

		File file = new File(sName);
		// Opens FileAttribute for the current file, passing its folder, its name, the two colors
		// and FileBrowser=false.
		Bundle bundle = new Bundle();
		bundle.putString("FilePath", file.getParent());
		bundle.putString("FileName", file.getName());
		bundle.putBoolean("FileBrowser", false);
		bundle.putInt("file_attr_backgroundcolor", bkgColor);
		bundle.putInt("file_attr_fontcolor", fontcolor);

		Intent intent = new Intent();
		intent.setClass(this.getContext(), FileAttribute.class);
		intent.putExtras(bundle);
		this.getContext().startActivity(intent);

		return bRet;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mPathList.size() > 0) {
			// Clamps the index in case the list shrank since the last load.
			if (mCurrentPos < 0) {
				mCurrentPos = 0;
			} else if (mCurrentPos >= mPathList.size()) {
				mCurrentPos = mPathList.size() - 1;
			}

			// 刷新屏幕
			canvas.drawColor(mBkgColor);

			DisplayMetrics dm = new DisplayMetrics();
			dm = this.getContext().getResources().getDisplayMetrics();
			Rect rect = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
			String pathName = mPathList.get(mCurrentPos);
			// Draw Bitmap
			if (pathName.toLowerCase().endsWith(
					this.getContext().getString(R.string.fgif))) {
				// GIFs are drawn by mGif even when mBitmap is null; other images need a loaded
				// bitmap.
				mGif.Draw(canvas, rect, mEffect, mRotate);
			} else if (mBitmap != null) {
				switch (mEffect) {
				case 0:
					draw(canvas, rect);
					break;
				default:
					// 自动调节大小，绘制方式
					if (mRotate == 0) {
						ImageDecode.drawMirror(canvas, mBitmap, rect);
					} else {
						ImageDecode.drawRotateMirror(canvas, mBitmap, rect,
								mRotate);
					}
					break;
				}
			}

			// 去除外界加载 图片
			if (!pathName.startsWith("content")) {
				// Draw Title
				mPaint.setTextAlign(Align.LEFT);
				// The top-left title is the folder name followed by the position, so folder Camera
				// at index 2 of 10 gives " Camera(3/10)"; content URIs get no captions at all.
				String sText = null;
				if (mPath != null) {
					sText = " " + mPath.getName();
				}
				sText = sText + "(" + (mCurrentPos + 1) + "/"
						+ mPathList.size() + ")";
				canvas.drawText(sText, 0, mFontSize + 2, mPaint);
				// 居中绘制
				mPaint.setTextAlign(Align.CENTER);
				// Only the part after the last slash is drawn, centered 5 pixels above the bottom
				// of the screen.
				int pos = pathName.lastIndexOf("/");
				if (pos != -1) {
					pathName = pathName.substring(pos + 1);
				}
				canvas.drawText(pathName, (dm.widthPixels / 2),
						dm.heightPixels - 5, mPaint);
			}
		}
	}

	// 定时刷新 GIF 画面，挂起时等待唤醒
	public void run() {
		while (true) {
			// mSuspended is checked again inside the lock because setSuspend changes the flag
			// before it notifies. A resume that runs between the outer check and taking the lock
			// is therefore not slept through.
			if (mSuspended) {
				try {
					synchronized (mLock) {
						if (mSuspended) mLock.wait();
					}
				} catch (IllegalMonitorStateException e) {
				} catch (InterruptedException e) {
					// An interrupt, sent from onDetachedFromWindow, ends the thread.
					return;
				}
			} else {
				try {
					synchronized (mLock) {
						// The timed wait gives about five refreshes a second, and notifyAll can
						// end it early. Posting through mHandler moves the invalidate onto the UI
						// thread.
						mLock.wait(200);
						mHandler.sendEmptyMessage(UPDATE_GIF_UI);
					}
				} catch (InterruptedException e) {
					return;
				} catch (IllegalMonitorStateException e) {
				}
			}
		}
	}

	public void setSuspend(boolean suspend) {
		mSuspended = suspend;
		// Only resuming needs a notify; a suspend takes effect once the current timed wait ends.
		if (!suspend) {
			try {
				synchronized (mLock) {
					mLock.notifyAll();
				}
			} catch (IllegalMonitorStateException e) {
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The view leaves its window when the activity is destroyed; the refresh thread ends then.
		mThread.interrupt();
	}

	// 消息处理
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Invalidate
			case ShowImageView.UPDATE_GIF_UI:
				invalidate();
				break;
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		Point point = new Point(x, y);

		Rect rcPBar = new Rect();
		getLocalVisibleRect(rcPBar);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// All three points start at touch-down. mZoomDownPt then tracks the last pan position,
			// while mDownPt stays fixed for judging the swipe direction.
			mDownPt = point;
			mZoomDownPt = point;
			mMovePt = point;
			break;
		case MotionEvent.ACTION_UP:
			// MoveX and MoveY are measured from the last pan point, which equals the down point
			// when no panning happened.
			int MoveX = mZoomDownPt.x - point.x;
			int MoveY = mZoomDownPt.y - point.y;
			// The bottom sixth of the visible area is excluded from panning; a visible span of 0
			// to 800 puts the line at 800 - 133 = 667.
			int DownUpY = rcPBar.bottom - (rcPBar.bottom - rcPBar.top) / 6;
			// Otherwise a mostly horizontal swipe longer than a quarter of the visible width
			// pages. On a 480-wide view, down at x=400 and up at x=200 gives |MoveX| 200 > 120 and
			// a leftward move, so the next image is shown; a rightward move shows the previous
			// one.
			if (mBitmap != null
					&& mBitmap.getWidth() > (rcPBar.right - rcPBar.left)
					&& !(point.y > DownUpY && point.y < rcPBar.bottom)) {
				// 图片超出屏幕时拖动
				mCX -= MoveX;
				mCY -= MoveY;
				mZoomDownPt = point;
				invalidate();
			} else if ((Math.abs(MoveX) > Math.abs(MoveY)) && 
			(Math.abs(MoveX) > ((rcPBar.right - rcPBar.left) / 4)) &&
			(point.x - mDownPt.x > 0)) {
				// 快速按钮
				imageEvent(BOOK_EVENT_LEFT);
			} else if ((Math.abs(MoveX) > Math.abs(MoveY)) && 
			(Math.abs(MoveX) > ((rcPBar.right - rcPBar.left) / 4)) && 
			(point.x - mDownPt.x < 0)) {
				// 快速按钮
				imageEvent(BOOK_EVENT_RIGHT);
			}
			break;
		// Pans while dragging under the same width and bottom-strip rules, each step by the
		// distance moved since the previous point.
		case MotionEvent.ACTION_MOVE:
			// 图片超出屏幕时拖动
			if (mBitmap != null
					&& mBitmap.getWidth() > (rcPBar.right - rcPBar.left)) {
				int upY = rcPBar.bottom - (rcPBar.bottom - rcPBar.top) / 6;
				if (!(point.y > upY && point.y < rcPBar.bottom)) {
					mMovePt = point;
					int moveX = mZoomDownPt.x - mMovePt.x;
					int moveY = mZoomDownPt.y - mMovePt.y;
					mCX -= moveX;
					mCY -= moveY;
					mZoomDownPt = mMovePt;
					invalidate();
				}
			}
			break;
		}

		// Every touch is consumed, so the view receives the whole gesture.
		return true;
	}

	// 快速按钮
	public void imageEvent(short eventId) {
		// LEFT and RIGHT stop at the ends instead of wrapping, and FIRST and LAST always reload.
		// UP, DOWN and any other id do nothing.
		switch (eventId) {
		case BOOK_EVENT_LEFT: // 前翻
			if (mCurrentPos > 0) {
				this.isStopGif();
				mCurrentPos--;
				openCurrent(false);
			}
			break;
		case BOOK_EVENT_RIGHT: // 后翻
			if (mCurrentPos < mPathList.size() - 1) {
				this.isStopGif();
				mCurrentPos++;
				openCurrent(false);
			}
			break;
		case BOOK_EVENT_FIRST: // 第一页
			this.isStopGif();
			mCurrentPos = 0;
			openCurrent(false);
			break;
		case BOOK_EVENT_LAST: // 最后一页
			this.isStopGif();
			mCurrentPos = mPathList.size() - 1;
			openCurrent(false);
			break;
		default:
			break;
		}
	}

	public void openCurrent(boolean bZoom) {
		// An empty list, for example after the last file is deleted, closes the hosting activity.
		if (mPathList.size() <= 0) {
			mActivity.finish();
		} else {
			if (mCurrentPos < 0) {
				mCurrentPos = 0;
			} else if (mCurrentPos >= mPathList.size()) {
				mCurrentPos = mPathList.size() - 1;
			}

			// 图片
			freeBitmap();
			// 获取文件名称
			String pathName = mPathList.get(mCurrentPos);
			DisplayMetrics dm = new DisplayMetrics();
			dm = this.getContext().getResources().getDisplayMetrics();
			// 来自内容提供者的图片
			if (pathName.startsWith("content")) {
				// Content URIs are decoded at screen size through UriTexture; an exception leaves
				// no new bitmap loaded.
				try {
					mBitmap = UriTexture.createFromUri(this.getContext(),
							pathName, dm.widthPixels, dm.heightPixels, 0, null);
					if (mBitmap != null) {
						setViewWidthHeight(mBitmap.getWidth(),
								mBitmap.getHeight());
					}
				} catch (IOException e) {
				} catch (URISyntaxException e) {
				}

			} else if (pathName.toLowerCase().endsWith(
					this.getContext().getString(R.string.fgif))) {
				// 是否 gif
				mActivity.mZoomOut.setVisibility(View.GONE);
				mActivity.mZoomIn.setVisibility(View.GONE);
				startGif(pathName);
			} else {
				// 按钮
				switch (mEffect) {
				case 0:
					mActivity.mZoomOut.setVisibility(View.VISIBLE);
					mActivity.mZoomIn.setVisibility(View.VISIBLE);
					break;
				default:
					mActivity.mZoomOut.setVisibility(View.GONE);
					mActivity.mZoomIn.setVisibility(View.GONE);
					break;
				}
				// Still images are decoded at screen size with the current rotation; bZoom is
				// passed through to decodeFile.
				decodeFile(pathName, mRotate, dm.widthPixels, dm.heightPixels,
						bZoom);
			}
			// Redraws in every non-empty case, including a failed decode.
			invalidate();
		}
	}
}
