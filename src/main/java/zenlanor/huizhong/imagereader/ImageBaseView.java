/*
 * Provides a base View that holds one decoded bitmap, the box size it should fill (mViewWidth,
 * mViewHeight) and the top-left point where it is drawn (mCX, mCY). decodeFile first reads only
 * the image bounds and picks a power-of-two sample size so the image fits the box. It then decodes
 * in RGB_565, rotates and scales the result into the box, and centres the box on the screen.
 * zoomOut and zoomIn change the box by a factor of 1.2 within the 30 to 1536 limits. A later
 * decodeFile with Zoom true keeps that box instead of resetting it to the screen size. freeBitmap
 * and draw both lock on the bitmap.
 */
package zenlanor.huizhong.imagereader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageBaseView extends View {
    
    private final static String TAG = "ImageBaseView";
    private final static boolean DBG = false;
    /* 缩放级别 */
    protected final static int  MIN_WIDTH  = 30;
    protected final static int  MIN_HEIGHT = 30;
    protected final static int  MAX_WIDTH  = 1536;
    protected final static int  MAX_HEIGHT = 1536;

    /* 当前的坐标 */
    protected int mCX = 0;
    /**
     * The top-left pixel where draw paints the bitmap. It is set by centring in decodeFile.
     */
    protected int mCY = 0;

    /* 缩放等级 */
    protected int mZoomValue = 20;

    /* 显示图片的范围 */
    private double mViewWidth = 0;
    /**
     * The box the image is fitted into, in pixels. It is kept as a double so repeated 1.2 steps do
     * not lose their fractions.
     */
    private double mViewHeight = 0;
    
    /* 手指坐标 */
    protected Point mDownPt = new Point();
    protected Point mZoomDownPt = new Point();
    protected Point mMovePt = new Point();

    /* 需要显示的图片 */
    protected Bitmap mBitmap = null;

    /* -------------------------------------------------------------------
     * CunstructerFunction
     */

    public ImageBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageBaseView(Context context) {
        super(context);
    }
    
    protected void setViewWidthHeight(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
    }
    
    /**
     * The recycle is done under the bitmap's lock, the same lock draw takes. The field is cleared
     * even when the bitmap was already recycled.
     */
    protected void freeBitmap() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            synchronized (mBitmap) {
                mBitmap.recycle();
            }
        }
        mBitmap=null;
    }
    
    public void zoomOut() {
        // For example, 800x480 becomes 960x576. A step is refused as a whole as soon as either
        // side would pass 1536, so 1440 (times 1.2 is 1728) stays at 1440.
        double newWidth = mViewWidth * 1.2;
        double newHeight = mViewHeight * 1.2;
        if (newWidth > MAX_WIDTH || newHeight > MAX_HEIGHT) return;
        mViewWidth = newWidth;
        mViewHeight = newHeight;
    }
    
    public void zoomIn() {
        // For example, 40 becomes 33.3 and is accepted. The next step would give 27.8, which is
        // below 30, so it is refused and the size stays at 33.3.
        double newWidth = mViewWidth / 1.2;
        double newHeight = mViewHeight / 1.2;
        if (newWidth < MIN_WIDTH || newHeight < MIN_HEIGHT) return;
        mViewWidth = newWidth;
        mViewHeight = newHeight;
    }
    
    /**
     * 解码和显示图片
     */
    protected void decodeFile(String pathFile, int nRotate, int nScreenWidth,
            int nScreenHeight, boolean Zoom) {
        freeBitmap();
        boolean bScale = false;
        // Without Zoom, the box resets to the screen size. With Zoom, the box set by zoomIn or
        // zoomOut is kept.
        if (!Zoom) {
            mViewWidth = nScreenWidth;
            mViewHeight = nScreenHeight;
        }
        try {
            BitmapFactory.Options o;
            int scale = 1;
            int bmpWidth = 0, bmpHeight = 0;
            
            o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels
            // are decoded.
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(pathFile);
            BitmapFactory.decodeStream(in, null, o);
            in.close();
            bmpWidth = o.outWidth;
            bmpHeight = o.outHeight;
            if (bmpWidth > mViewWidth || bmpHeight > mViewHeight) {
                bScale = true;
                
                /* halve until the image fits inside the view */
                while (!(bmpWidth < mViewWidth) || !(bmpHeight < mViewHeight)) {
                    bmpWidth = bmpWidth / 2;
                    bmpHeight = bmpHeight / 2;
                    scale *= 2;
                }
            }
            
            o = new BitmapFactory.Options();
            // A fresh Options object drops inJustDecodeBounds. RGB_565 takes two bytes per pixel
            // and has no alpha.
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            o.inDither = false;
            o.inSampleSize = scale;
            
            in = new FileInputStream(pathFile);
            Bitmap tmp = BitmapFactory.decodeStream(in, null, o);
            in.close();
            
            if (tmp != null) {
                {
                    // This test is the same as bScale || Zoom. The smaller ratio keeps the aspect
                    // ratio. For example, 500x375 in 800x480 gives ratios 1.6 and 1.28, so 1.28 is
                    // used and the result is 640x480. The ratios come from the size before
                    // rotation.
                    if ((bScale && !Zoom) || (Zoom)) {
                        float ratioWidth = (float) mViewWidth / (float) tmp
                                .getWidth();
                        float ratioHeight = (float) mViewHeight / (float) tmp
                                .getHeight();

                        Matrix matrix = new Matrix();
                        matrix.postRotate(nRotate);
                        if (ratioWidth > ratioHeight)
                            matrix.postScale(ratioHeight, ratioHeight);
                        else
                            matrix.postScale(ratioWidth, ratioWidth);
                        
                        mBitmap = Bitmap.createBitmap(tmp, 0, 0,
                                tmp.getWidth(), tmp.getHeight(), matrix, true);
                    } else {
                        // An image that already fits, without zoom, is only rotated and keeps its
                        // own size.
                        Matrix matrix = new Matrix();
                        matrix.postRotate(nRotate);
                        mBitmap = Bitmap.createBitmap(tmp, 0, 0,
                                tmp.getWidth(), tmp.getHeight(), matrix, true);
                    }
                
                    // Without Zoom, the box shrinks to the bitmap's real size, so later zoom steps
                    // start from what is on screen.
                    if (!Zoom) {
                        mViewWidth = mBitmap.getWidth();
                        mViewHeight = mBitmap.getHeight();
                    }
                    
                    // The bitmap is centred using the box size. The offset goes negative when the
                    // box is larger than the screen.
                    mCX = (nScreenWidth - (int) mViewWidth) / 2;
                    mCY = (nScreenHeight - (int) mViewHeight) / 2;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The rect argument is not used. The bitmap is painted unscaled at (mCX, mCY), and nothing is
     * drawn while there is no bitmap or it has been recycled.
     */
    public void draw(Canvas canvas, Rect rect) {
        if (mBitmap == null || mBitmap.isRecycled()) return;
        synchronized (mBitmap) {
            canvas.drawBitmap(mBitmap, mCX, mCY, null);
        }
    }
}
