/*
 * Shows every image in the launched file's folder in a Gallery. onCreate resolves the intent's Uri
 * the same way the viewer does. A file Uri fills mImageList from the parent directory and records
 * the launched file's index, and a content Uri adds a single entry. The screen size then becomes
 * the decode limit, and the adapter decodes each item's picture inside getView. onDestroy recycles
 * the bitmaps that items hold in their bitmap field.
 */
package zenlanor.huizhong.imagereader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.imagereader.configs.ImageUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class ImageGalleryActivity extends Activity implements AdapterView.OnItemClickListener{
    
    /**
     * The list is filled in onCreate before the adapter is attached, and the adapter reads it by
     * position.
     */
    private ArrayList<FileImageItem> mImageList = new ArrayList<FileImageItem>();
    private File mPath = null;
    public final class FileImageItem {
        /**
         * Holds either an absolute file path or a content Uri string.
         */
        String pathFile;
        int width;
        int height;
        Bitmap bitmap;
    }
    
    /**
     * The index selected when the gallery opens. It stays 0 if the launched file is not matched.
     */
    private int mCurrentPos = 0;
    private Gallery   mGallery;
    private int mWidth = 0;
    private int mHeight = 0;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_gallery);
        
        String pathFile = null;
        String pathname = null;
        
        Uri myUri = this.getIntent().getData();
        
        if(myUri!=null){
            String scheme = myUri.getScheme();
            if ("file".equals(scheme)) {
                pathFile = myUri.getPath();
                try {
                    pathname = URLDecoder.decode(pathFile, "UTF-8");
                    File file = new File(pathname);
                    if(!file.exists()) pathname = myUri.getPath();
                    initPath(pathname);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    initPath(pathFile);
                }
                
            } else{
                pathname = myUri.toString();
                initPathUrl(pathname);
            }
        }
        // Screen dimensions
        DisplayMetrics   dm = getResources().getDisplayMetrics();  
        // These must be set before the adapter is attached, because getView uses them as the
        // decode bound and as the size of the fallback bitmap.
        mWidth = dm.widthPixels;  
        mHeight = dm.heightPixels;
        
        mGallery = (Gallery) findViewById(R.id.gallery);
        mGallery.setAdapter(new ImageAdapter(this));
        mGallery.setSelection(mCurrentPos);
        mGallery.setOnItemClickListener(this);
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for(FileImageItem item:mImageList){
            if(item.bitmap!=null){
                item.bitmap.recycle();
                item.bitmap = null;
            }
        }
    }
    
    public void initPath(String pathName) {
        if (pathName != null && !pathName.equals("")) {
            File fName = new File(pathName);
            mPath = new File(fName.getParent());
            // listFiles returns null for a non-directory or on an I/O error, and that case is
            // guarded here. Files come in listing order and are not sorted.
            File[] fList = mPath.listFiles();
            if (fList != null && fList.length > 0) {
                for (File file : fList) {
                    String name = file.getName();
                    if (ImageUtils.isImageFile(this, name)) {
                        FileImageItem item = new FileImageItem();
                        item.pathFile = file.getAbsolutePath();
                        mImageList.add(item);
                    }
                    // This test runs after the add, so size()-1 is the index of the image just
                    // added. If the launched file is not an image, the index points at the last
                    // image listed before it.
                    if (pathName.endsWith(file.getAbsolutePath())) mCurrentPos = mImageList.size() - 1;
                }
            }
        }
    }
    
    public void initPathUrl(String pathName) {
        if (pathName == null || pathName.equals("")) return;
        
        // Only strings starting with "content" are added. Any other scheme leaves the list empty.
        if (pathName.startsWith("content")) {
            FileImageItem item = new FileImageItem();
            item.pathFile = pathName;
            mImageList.add(item);
            mCurrentPos = mImageList.size() - 1;
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }
    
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

        /**
         * A new ImageView is built and the file is decoded again each time an item is shown,
         * because convertView is not reused.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            FileImageItem item = mImageList.get(position);
            ImageView imageView = new ImageView(mContext);
            Bitmap bitmap = ImageDecode.decodeFile(item.pathFile, mWidth, mHeight);
            if (bitmap == null)
                bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The item is sized to the decoded bitmap; a listed file that does not decode gets an
            // empty one.
            imageView.setLayoutParams(new Gallery.LayoutParams(bitmap
                    .getWidth(), bitmap.getHeight()));
            // The item is stored as the view's tag so a click handler can find its path.
            imageView.setTag(item);
            return imageView;
        }

    }
}
