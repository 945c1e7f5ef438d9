/*
 * Shows the images of one folder, or a single content URI, as a strip of thumbnails with a large
 * view above it. onCreate reads the launching intent and fills mImageList through initPath or
 * initPathUrl before the adapter is attached, so mCurrentPos can serve as the first selection.
 * Selecting a strip entry decodes that image at screen size into the switcher. Horizontal swipes
 * on the switcher move the strip selection, which leads to that same decode.
 */
package zenlanor.huizhong.imagereader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.imagereader.configs.ImageUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class ImageGallerySwitcherActivity extends Activity implements
		OnItemClickListener, OnItemSelectedListener,
		ViewSwitcher.ViewFactory {

	/**
	 * One entry per image found; a position in this list is the position in the strip and the
	 * value that mCurrentPos indexes.
	 */
	private ArrayList<FileImageItem> mImageList = new ArrayList<FileImageItem>();
	private ImageSwitcher mSwitcher;
	private Gallery mGallery;
	private File mPath = null;
	private int mCurrentPos = 0;
	/**
	 * Thumbnail size in pixels that getView decodes at, and the size of the placeholder for a file
	 * that does not decode.
	 */
	private int mWidth = 80;
	private int mHeight = 80;

	private Point mPoint = new Point();

	/**
	 * A swipe needs more than 100 pixels of horizontal travel between down and up; anything
	 * shorter keeps the selection.
	 */
	public View.OnTouchListener mSwitcherTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			boolean bRet = false;
			switch (event.getAction()) {
			// Returning true for the down event keeps this listener receiving the rest of the
			// gesture, including the up event.
			case MotionEvent.ACTION_DOWN:
				mPoint.x = (int) event.getX();
				mPoint.y = (int) event.getY();
				bRet = true;
				break;
			case MotionEvent.ACTION_UP:
				int index = mGallery.getSelectedItemPosition();
				int cx = (int) event.getX();

				// A rightward swipe selects the previous image and wraps from the first to the
				// last. For example, down at x=300 and up at x=450 gives 150 > 100, so with 5
				// images at position 0 the index becomes 4. A leftward swipe selects the next
				// image and wraps from the last to the first.
				if ((cx - mPoint.x) > 100) {
					if (mGallery.getSelectedItemPosition() == 0) {
						index = mGallery.getCount() - 1;
					} else {
						index = mGallery.getSelectedItemPosition() - 1;
					}
				} else if ((mPoint.x - cx) > 100) {
					if (mGallery.getSelectedItemPosition() == (mGallery
							.getCount() - 1)) {
						index = 0;
					} else {
						index = mGallery.getSelectedItemPosition() + 1;
					}
				}

				// A short tap passes the unchanged index.
				mGallery.setSelection(index, true);

				bRet = true;
				break;
			}

			return bRet;
		}
	};

	/** Called with the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_gallery_switcher);

		{
			// 来自外部
			Intent intent = this.getIntent();
			Uri myUri = intent.getData();
			if (myUri != null) {
				String sPathFile = null;
				String scheme = myUri.getScheme();
				// File URIs are URL-decoded so that escaped characters match the name on disk. If
				// the decoded path does not exist the raw path is used, and a malformed escape
				// (IllegalArgumentException) also falls back to the raw path.
				if ("file".equals(scheme)) {
					String path = myUri.getPath();
					try {
						String szPath = URLDecoder.decode(path, "UTF-8");
						File file = new File(szPath);
						if (file.exists()) {
							sPathFile = szPath;
						} else {
							sPathFile = myUri.getPath();
						}

						initPath(sPathFile);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						initPath(path);
					}
				} else {
					// Any other scheme is passed as the full URI string; initPathUrl keeps it only
					// when it begins with content.
					sPathFile = myUri.toString();
					initPathUrl(sPathFile);
				}
			}
		}

		mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
		mSwitcher.setFactory(this);
		mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));
		mSwitcher.setOnTouchListener(mSwitcherTouch);

		mGallery = (Gallery) findViewById(R.id.gallery);
		// The adapter reads mImageList directly, so the list has to be filled, as above, before
		// this point.
		mGallery.setAdapter(new ImageAdapter(this));
		mGallery.setSelection(mCurrentPos);
		mGallery.setOnItemClickListener(this);
		mGallery.setOnItemSelectedListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases any bitmap held by an item; items without one are skipped.
		for (FileImageItem item : mImageList) {
			if (item.bitmap != null) {
				item.bitmap.recycle();
				item.bitmap = null;
			}
		}
	}

	public View makeView() {
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return imageView;
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		setTitle(String.valueOf(position));
	}

	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {
		// Each selection decodes the file again at the full display width and height; no decoded
		// result is kept between selections.
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();

		FileImageItem item = mImageList.get(position);
		Bitmap bitmap = ImageDecode.decodeFile(item.pathFile, dm.widthPixels,
				dm.heightPixels);
		mSwitcher.setImageDrawable(ImageDecode.bitmapToDrawable(bitmap));
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	// 初始化图片路径
	public void initPath(String pathName) {
		// Lists every entry in the parent folder of pathName and keeps the ones ImageUtils accepts
		// as images, in the order listFiles returns them.
		if (pathName == null || pathName == "")
			return;
		File fName = new File(pathName);
		mPath = new File(fName.getParent());
		File[] fList = mPath.listFiles();
		if (fList == null || fList.length <= 0) {
			return;
		}
		for (File file : fList) {
			String name = file.getName();
			if (ImageUtils.isImageFile(this, name)) {
				FileImageItem item = new FileImageItem();
				item.pathFile = file.getAbsolutePath();
				mImageList.add(item);
			}

			// When the matching entry is itself an image it was just appended, so mCurrentPos
			// becomes its index; a folder with no match leaves mCurrentPos at 0.
			if (pathName.endsWith(file.getAbsolutePath())) {
				mCurrentPos = mImageList.size() - 1;
			}
		}
	}

	public void initPathUrl(String pathName) {
		if (pathName == null || pathName.equals(""))
			return;

		// Only content URIs are added, as a one-entry list; anything else leaves the list empty.
		if (pathName.startsWith("content")) {
			FileImageItem item = new FileImageItem();
			item.pathFile = pathName;
			mImageList.add(item);
			mCurrentPos = mImageList.size() - 1;
		}
	}

	/**
	 * Backs the strip directly from mImageList. getItem returns null, so an entry is identified by
	 * its position or by the FileImageItem set as the view's tag.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return mImageList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			FileImageItem item = mImageList.get(position);
			// A new ImageView is built and the thumbnail decoded on every call; convertView is not
			// reused.
			ImageView imageView = new ImageView(mContext);
			Bitmap bitmap = ImageDecode.decodeFile(item.pathFile, mWidth,
					mHeight);
			// A listed file that does not decode gets an empty cell.
			if (bitmap == null)
				bitmap = Bitmap.createBitmap(mWidth, mHeight,
						Bitmap.Config.ARGB_8888);
			imageView.setImageBitmap(bitmap);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The cell is sized to the bitmap itself rather than to mWidth and mHeight.
			imageView.setLayoutParams(new Gallery.LayoutParams(bitmap.getWidth(),
					bitmap.getHeight()));
			imageView.setTag(item);
			return imageView;
		}
	}

	// 图片条目
	public final class FileImageItem {
		String pathFile;
		Bitmap bitmap;
		int width;
		int height;
	}
}
