/*
 * Copies an input stream into a named output file on a background thread, then broadcasts whether
 * the copy finished or was cancelled. Callers set the target name and the stream, either directly
 * or through the three-argument start, and start(Context) launches the thread. stop() sets a
 * volatile flag and interrupts the thread. run() checks that flag after each chunk and sends its
 * result through the Context saved by start, so start must come before any broadcast.
 */
package zenlanor.huizhong.zip;

import android.content.Context;
import android.content.Intent;

import zenlanor.huizhong.FileBrowser.FileBrowserUtils;

import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUnZipRunnable implements Runnable{
	
	private static final int SLEEP_TIME_2 = 2;
	private static final int BUFFER_LEN_BIG = 8 * 1024;
	private static final String TAG = "FileUnZipRunnable";
	private static final boolean DBG = false;
	
	private volatile boolean mStop = false;
	/**
	 * Only one worker thread exists at a time: start() creates one only while this is null, and
	 * stop() clears it.
	 */
	private volatile Thread mThread = null;
	
	private Context mContext = null;
	private String mUnzipName = null;
	private InputStream mInput = null;
	
	public void setUnzipName(String value){
		this.mUnzipName = value;
	}
	
	public void setUnzipInputStream(InputStream value){
		this.mInput = value;
	}
	
	public void start(Context context){
		this.mContext = context;
        // The flag is reset before the null check, so calling start() while a copy runs keeps that
        // copy going and does not start a second thread.
        mStop = false;
        if (mThread == null) {
        	mThread = new Thread(this);
        	mThread.start();
        }
	}
	
	public void start(Context context, String unzipName, InputStream input){
		setUnzipName(unzipName);
		setUnzipInputStream(input);
		start(context);
	}
	
	public void stop(){
		mStop = true;
        if (mThread != null){
            mThread.interrupt();
            mThread = null;
        }
	}
	
	@Override
	public void run() {
		// The body runs at most once. Success breaks out, and failure calls stop(), which sets
		// mStop. With no name or stream set, run() returns at once.
		while (!mStop && mUnzipName != null && mInput != null) {
			try{
				//创建并清空目录	
				FileBrowserUtils.mkdirUnZipAndClear();
				
				//创建输出文件
	            FileOutputStream fs = new FileOutputStream(mUnzipName);   
	            int byteread = 0;//读取源文件的位数，-1正常结束
	            int bytesum = 0;//当前总共读取的字节数

	            byte[] buffer = new byte[BUFFER_LEN_BIG];
	            while ((byteread = mInput.read(buffer)) != -1) {   
	            	bytesum += byteread;  
	            	fs.write(buffer, 0, byteread);
	            	// The flag is checked after each chunk is written, so a cancel leaves the
	            	// partial output file in place and still sends the cancel broadcast.
	            	if (mStop) {
	            		sendBroadcast("zenlanor.huizhong.unzip.open", "zenlanor.huizhong.zip_cancel");
	            		mInput.close();
	            		fs.flush();
	            		fs.close();
	            		return;
					}
	            	// Each 8 KB chunk is followed by a 2 ms pause. An interrupt from stop() only
	            	// cuts the pause short, and the mStop check after the next chunk ends the
	            	// copy.
	            	SleepTime(SLEEP_TIME_2);
	            }
	            
	            mInput.close();
	            fs.flush();
	            fs.close(); 
	            sendBroadcast("zenlanor.huizhong.unzip.open", "zenlanor.huizhong.zip_finish");
	            // Clearing mThread here lets a later start() create a new thread for the next
	            // file.
	            stop();
            	break;
	            	
            }
			catch(Exception e){
				e.printStackTrace();
				// A failed copy ends like a cancelled one, so the waiting screen stops its spinner.
				sendBroadcast("zenlanor.huizhong.unzip.open", "zenlanor.huizhong.zip_cancel");
	            stop();
            }
		}
	}
	
	private void SleepTime(int millis){    
        try {    
            Thread.sleep(millis);    
        } catch (InterruptedException e) {    

        }    
    }
	
	private void sendBroadcast(String action, String command){
    	Intent intent = new Intent(action);
		intent.putExtra("command", command);
		mContext.sendBroadcast(intent);
    }
}
