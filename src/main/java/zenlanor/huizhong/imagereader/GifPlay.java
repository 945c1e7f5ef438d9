/*
 * Plays an animated GIF on a Canvas by wrapping a GifDecoder. Each playGif overload turns a file
 * name, File or raw resource id into an InputStream, hands it to the decoder and takes the
 * decoder's current bitmap into mBitmap. Each Draw call paints the bitmap held from the previous
 * call and then asks the decoder for its current bitmap again. When none comes back, playback
 * restarts from the stored file name, so a restart only reloads a GIF first opened through the
 * String overload. freeGif closes the decoder's handler.
 */
package zenlanor.huizhong.imagereader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class GifPlay {
    private final static String TAG = "GifPlay";
    private final static boolean DBG = false;
    
    private Context mContext = null;
    /**
     * The decoder and the held frame are shared by every playGif and Draw call.
     */
    private GifDecoder mDecode = null;
    private Bitmap mBitmap  = null;
    
    private Paint mPaint = null;
    
    /**
     * This is set only by playGif(String), and both Draw methods reopen this name when the decoder
     * returns no bitmap.
     */
    private String mFileName = null;
    
    public GifPlay(Context context) {
        mPaint = new Paint();
        mContext = context;
        mDecode  = new GifDecoder();
    }
    
    public void Draw(Canvas canvas,float left, float top){
        // Paints the frame fetched on the previous call; after the last frame there is none.
        if(mBitmap!=null) canvas.drawBitmap(mBitmap, left, top, mPaint);
        mBitmap = mDecode.getCurrentBitmap();
        // This overload restarts whenever the frame count is zero or more. The Rect overload below
        // requires a count above zero.
        if(mBitmap==null&&mDecode.getFrameCount()>=0) playGif(mFileName);
    }
    
    /**
     * Effect 0 draws the frame as is; any other value draws it mirrored. A non-zero nRotate adds
     * rotation.
     */
    public void Draw(Canvas canvas, Rect rect, int Effect, int nRotate) {
        if(mBitmap!=null){
            switch(Effect){
            case 0:
                if(nRotate==0)
                    ImageDecode.draw(canvas,mBitmap,rect);
                else
                    ImageDecode.drawRotate(canvas,mBitmap,rect,nRotate);
                break;
            default:
                if(nRotate==0)
                    ImageDecode.drawMirror(canvas,mBitmap,rect);
                else
                    ImageDecode.drawRotateMirror(canvas,mBitmap,rect,nRotate);
            }
        }
        mBitmap = mDecode.getCurrentBitmap();
        // A restart needs a positive frame count here. With zero frames, mBitmap stays null and
        // nothing is drawn.
        if(mBitmap==null&&mDecode.getFrameCount()>0) playGif(mFileName);
    }
    
    public void playGif(String fileName){
        // A null or empty name returns early and keeps the previous mFileName, so the restart
        // target does not change.
        if(fileName==null||fileName.equals("")) return;
        mFileName = fileName;
        File pathFile = new File(fileName);
        playGif(pathFile);
    }
    
    public void playGif(File gifFile){
        InputStream inputStream = null;
        // A missing path or a directory is skipped without any message. Only a
        // FileNotFoundException from opening the stream is printed.
        if(gifFile!=null&&gifFile.isFile()){
            try {
                inputStream = new FileInputStream(gifFile);
                playGif(inputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    
    public void playGif(int resId){
        // Resource id 0 is ignored. No mFileName is recorded on this path, so the String-based
        // restart in Draw reuses whatever name was set earlier.
        if(resId==0) return;
        InputStream inputStream = mContext.getResources().openRawResource(resId);
        playGif(inputStream);
    }
    
    public void playGif(InputStream inputStream){
        if(inputStream!=null){
            // The stream is not closed in this class after it is given to the decoder.
            mDecode.startGif(inputStream);
            // The first bitmap is fetched right away, so the first Draw already has a frame to
            // paint.
            mBitmap = mDecode.getCurrentBitmap();
        }
    }
    
    public void freeGif(){
        mDecode.closeHandler();
    }
}
