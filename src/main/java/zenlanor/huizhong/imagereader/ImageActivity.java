/*
 * Runs a full-screen image viewer around a ShowImageView. onCreate loads the image preferences,
 * builds the save dialog and the navigation and zoom buttons, and then turns the launching
 * intent's Uri into a path for the view. A file Uri is URL-decoded into a file path, and any other
 * scheme is passed on as a whole string. The options menu sends actions to the view, to the
 * settings screen, to the about box and to the save dialog. Coming back from settings reapplies
 * the colours and the effect. Saving writes the view's bitmap as JPEG or PNG under the configured
 * store path.
 */
package zenlanor.huizhong.imagereader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import zenlanor.huizhong.FileBrowser.FileBrowserUtils;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.dialog.DialogSaveFile;
import zenlanor.huizhong.imagereader.configs.ImageConfig;
import zenlanor.huizhong.imagereader.configs.ImageSettingPrefer;
import zenlanor.huizhong.imagereader.configs.ImageUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ImageActivity extends Activity implements View.OnClickListener, ImageUtils.ImageDef{
    public final static String TAG = "ImageActivity";
    public final static boolean DBG = false;
    
    private ShowImageView mImageView = null;
    
    
    /**
     * The zoom buttons are public fields so onActivityResult can hide them when a non-zero effect
     * is chosen. Nothing in this class makes them visible again.
     */
    public ImageButton    mZoomOut = null;
    public ImageButton    mZoomIn  = null;
    
    private DialogSaveFile  mSaveFile=null; /* 保存文件对话框 */
    
    /**
     * These ids are used both as menu item ids and as the switch labels in onOptionsItemSelected,
     * so each one must stay distinct.
     */
    public static final int MENU_STORE     = 9;
    public static final int MENU_WALLPAPER = 3;
    public static final int MENU_ROTATE    = 4;
    public static final int MENU_DELETE    = 2;
    public static final int MENU_SETTING   = 7;
    public static final int MENU_DETAILS   = 5;
    public static final int MENU_ABOUT     = 8;
    
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // The preferences must be loaded before any ImageConfig getter is called, such as
        // getEffect further down.
        ImageConfig.initPreferences(this, "zenlanor.huizhong.Image");

        // Android requires requestWindowFeature to come before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_activity);
        
        // The dialog is built once and reused for every save. Its listener reads quality, type and
        // name back from it.
        mSaveFile=new DialogSaveFile(this,mDlgSaveListener,
                android.R.style.Theme_Dialog,DialogSaveFile.ID_OKCANCEL,
                getString(R.string.set_save_file));
        
        ImageButton first = (ImageButton) findViewById(R.id.id_btn_first);
        ImageButton prev = (ImageButton) findViewById(R.id.id_btn_prev);
        ImageButton next = (ImageButton) findViewById(R.id.id_btn_next);
        ImageButton last = (ImageButton) findViewById(R.id.id_btn_last);
        
        mZoomOut = (ImageButton) findViewById(R.id.id_btn_zoomout);
        mZoomIn  = (ImageButton) findViewById(R.id.id_btn_zoomin);
        
        first.setOnClickListener(this);
        prev.setOnClickListener(this);
        next.setOnClickListener(this);
        last.setOnClickListener(this);
        
        mZoomOut.setOnClickListener(this);
        mZoomIn.setOnClickListener(this);
        
        mImageView = (ShowImageView) findViewById(R.id.id_ImageView);
        // The view gets a reference back to this activity before any path is loaded.
        mImageView.setActivity(this);
        String pathFile = null;
        String pathname = null;
        
        Uri myUri = this.getIntent().getData();
        
        if(myUri!=null){
            String scheme = myUri.getScheme();
            if ("file".equals(scheme)) {
                pathFile = myUri.getPath();
                try {
                    // getPath already returns a decoded path, so a second decode can change it.
                    // For example, "a+b.jpg" becomes "a b.jpg". If the decoded name does not
                    // exist, the plain getPath value is used instead.
                    pathname = URLDecoder.decode(pathFile, "UTF-8");
                    File file = new File(pathname);
                    if(!file.exists()) pathname = myUri.getPath();
                    mImageView.initPath(pathname);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    mImageView.initPath(pathFile);
                }
                
            } else{
                // Schemes other than file, such as content, are handed over as the full Uri
                // string.
                pathname = myUri.toString();
                mImageView.initPathUrl(pathname);
            }
        }
        // The effect is applied after the path is set, in every case, including when there is no
        // Uri.
        mImageView.setEffect(ImageConfig.getEffect());
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        menu.add(0, MENU_STORE, 0, R.string.menu_store)
        .setIcon(android.R.drawable.ic_menu_save);

        menu.add(0, MENU_WALLPAPER, 0, R.string.menu_wallpaper)
        .setIcon(android.R.drawable.ic_menu_mapmode);

        menu.add(0, MENU_ROTATE, 0, R.string.menu_rotate)
                .setIcon(android.R.drawable.ic_menu_always_landscape_portrait);

        menu.add(0, MENU_DELETE, 0,R.string.menu_delete)
                .setIcon(R.drawable.ic_menu_close_clear_cancel);
        
        menu.add(0, MENU_SETTING, 0,R.string.menu_settings)
                .setIcon(android.R.drawable.ic_menu_preferences);
        
        menu.add(0, MENU_DETAILS, 0,R.string.menu_details)
                .setIcon(android.R.drawable.ic_menu_slideshow);
        
        menu.add(0, MENU_ABOUT, 0,R.string.menu_about)
                .setIcon(android.R.drawable.ic_menu_info_details);
        
        // The store item is shown only while the view holds a bitmap. onPrepareOptionsMenu repeats
        // this check because this method runs only once, while prepare runs each time the menu
        // opens.
        if(mImageView.mBitmap!=null){
            menu.findItem(MENU_STORE).setVisible(true);
        }else{
            menu.findItem(MENU_STORE).setVisible(false);
        }
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(mImageView.mBitmap!=null){
            menu.findItem(MENU_STORE).setVisible(true);
        }else{
            menu.findItem(MENU_STORE).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super is called first, and its result is returned whichever case below handles the item.
        boolean bRet = super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
        case MENU_DETAILS:
            mImageView.openAttributeFile(ImageConfig.getBackgroundColor(),
                    ImageConfig.getFontColor());
            break;
        case MENU_ROTATE:
            mImageView.setRotate();
            break;
        case MENU_STORE: {
            // The current image's name becomes the default name in the save dialog.
            String fName = mImageView.getCurrentBitmapName();
            showDialogChangeFile(fName);
        }
        break;
        case MENU_WALLPAPER:
            mImageView.setWallpapers();
            break;
        case MENU_DELETE:
            mImageView.deleteFile();
            break;
        case MENU_SETTING:{
            Intent intent = new Intent(this, ImageSettingPrefer.class);
            // Request code 1 is the code that onActivityResult checks for to reapply the settings.
            startActivityForResult(intent, 1);
        }
        break;
        case MENU_ABOUT:{
            int nIconId = R.drawable.icon_image;
            String strName = getString(R.string.image_name);
            FileBrowserUtils.funcAbout(this,nIconId,strName);
        }
        break;
        }
        return bRet;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_btn_first:
            mImageView.imageEvent(ShowImageView.BOOK_EVENT_FIRST);
            break;
        case R.id.id_btn_next:
            mImageView.imageEvent(ShowImageView.BOOK_EVENT_RIGHT);
            break;
        case R.id.id_btn_prev:
            mImageView.imageEvent(ShowImageView.BOOK_EVENT_LEFT);
            break;
        case R.id.id_btn_last:
            mImageView.imageEvent(ShowImageView.BOOK_EVENT_LAST);
            break;
        case R.id.id_btn_zoomout:
            mImageView.zoomOut();
            // After the zoom size changes, the current image is reopened with Zoom set to true, so
            // it is decoded again at the new box size.
            mImageView.openCurrent(true);
            break;
        case R.id.id_btn_zoomin:
            mImageView.zoomIn();
            mImageView.openCurrent(true);
            break;
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        // The view is told to stop its GIF before the activity is destroyed.
        mImageView.isStopGif();
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Only the request code is checked. The result code and the data are ignored, so the
        // settings are reapplied even when the settings screen was left with no change.
        switch (requestCode) {
        case 1:
            mImageView.setColor(ImageConfig.getBackgroundColor(), ImageConfig
                    .getFontColor());
            mImageView.setEffect(ImageConfig.getEffect());
            // Effect 0 reopens the image with Zoom false, which resets it to fit the screen. Any
            // other effect hides both zoom buttons and only redraws.
            switch (ImageConfig.getEffect()) {
            case 0:
                mImageView.openCurrent(false);
                break;
            default:
                mZoomOut.setVisibility(View.GONE);
                mZoomIn.setVisibility(View.GONE);
                mImageView.invalidate();
            }
        }
    }
    
    /* --------------------------------------------------------------------------
     * Private Function
     */
    
    /* SaveFile Dialog Control */
    private void showDialogChangeFile(String fName) {
        // The dialog could not be shown if it was never created, so this returns early.
        if (mSaveFile == null) return;
        // The stored quality is loaded into the dialog before it opens, so it starts at the value
        // used last time.
        int quality = ImageConfig.getQuality();
        mSaveFile.setQuality(quality);
        mSaveFile.setDialogFileName(fName);
        mSaveFile.show();
    }
    
    /* --------------------------------------------------------------------------
     * Listener
     */
    
    /* 保存文件对话框的事件监听器 */
    private DialogSaveFile.OnDialogSaveFileListener mDlgSaveListener = new DialogSaveFile.OnDialogSaveFileListener() {
        
        @Override
        public void onClickOk(View v) {
            Bitmap.CompressFormat format;
            int quality = mSaveFile.getQuality();
            // The quality is saved to preferences before the storage checks, so it persists even
            // when the save is refused.
            ImageConfig.setQuality(quality);
            
            // A removed card and any other state that is not mounted each show a toast. The dialog
            // stays open in both cases.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_REMOVED)) {
                Toast.makeText(ImageActivity.this, getText(R.string.no_sdcard),
                        Toast.LENGTH_LONG).show();
            } else if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Toast.makeText(ImageActivity.this,
                        getText(R.string.failed_sdcard_message),
                        Toast.LENGTH_LONG).show();
            } else {
                // Type 0 saves as JPEG and type 1 as PNG. Any other type returns without saving or
                // closing the dialog.
                int type = mSaveFile.getSaveType();
                String newFileName = mSaveFile.getNewName();
                switch (type) {
                case 0:
                    newFileName = newFileName.concat(".jpg");
                    format = Bitmap.CompressFormat.JPEG;
                    break;
                case 1:
                    newFileName = newFileName.concat(".png");
                    format = Bitmap.CompressFormat.PNG;
                    break;
                default:
                    return;
                }
                // The path is the store path, a slash, the name and the extension. For example,
                // store path "/sdcard/pics", name "cat" and type 1 give "/sdcard/pics/cat.png".
                String pathFile = ImageConfig.getStorePath().concat(
                        "/" + newFileName);
                ImageDecode.saveBitmap2file(mImageView.getBitmap(),
                        format, quality, pathFile);
                // The dialog closes as soon as the save call returns.
                mSaveFile.dismiss();
            }
        }
    };
}
