/*
 * Runs one zip or unzip job on a background thread and reports its start, progress, finish or
 * failure as broadcasts, with a Toast for finish and failure. Callers set the job type and both
 * paths, then call start(). run() hands the paths to ZipFolder or UnZipFolder. Each job first
 * counts its items so progress can be scaled, then writes entries, checking mStop and mThread
 * between steps so that stop() from another thread cancels it. A finished or failed job calls
 * stop(), which clears mThread so the next start() builds a new thread.
 */
package zenlanor.huizhong.zip;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 文件压缩或解压
 *
 */
public class FileZipRunnable implements Runnable {
	private static final String TAG = "FileZipRunnable";
	private static final boolean DBG = false;
	/**
	 * These values are job types in mType and also the what codes of finish messages; handler code
	 * 3 marks a failure and carries the job type in arg1.
	 */
	public static final int FILE_ZIP = 1;
	public static final int FILE_UNZIP = 2;
	private static final int BUFFER_LEN = 1024;
	
	private volatile boolean mStop = false;
	private volatile Thread mThread = null;
	private Context mContext = null;
	private String mSrcOutPath = null;
	private String mZipFileName = null;
	private int mType = FILE_ZIP;
	
	/**
	 * mNumber counts the items already reported during a zip, and mSum is the total from
	 * getFilesForFolder; they are the current and total of each zip progress broadcast.
	 */
	private int mNumber = 0;
	private int mSum = 0;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FILE_ZIP: {
				sendBroadcast("zenlanor.huizhong.zip", "zenlanor.huizhong.zip_finish");
				Toast.makeText(mContext, "Zip finish", Toast.LENGTH_SHORT).show();
			}
			break;
			case FILE_UNZIP: {
				sendBroadcast("zenlanor.huizhong.unzip", "zenlanor.huizhong.zip_finish");
				Toast.makeText(mContext, "Un zip finish", Toast.LENGTH_SHORT).show();
			}
			break;
			case 3: {
				sendBroadcast(msg.arg1 == FILE_UNZIP ? "zenlanor.huizhong.unzip" : "zenlanor.huizhong.zip", "zenlanor.huizhong.zip_cancel");
				Toast.makeText(mContext, msg.arg1 == FILE_UNZIP ? "Un zip failed" : "Zip failed", Toast.LENGTH_SHORT).show();
			}
			break;
			}
		}
	};
	
	private static final int SLEEP_TIME_5 = 5;
	private static final int SLEEP_TIME_10 = 10;
	private static final int BUFFER_LEN_BIG = 4096;
	
	public void setSrcOutPath(String path) {
		mSrcOutPath = path;
	}
	
	public String getSrcOutPath() {
		return mSrcOutPath;
	}
	
	public void setZipFileName(String path){
		mZipFileName = path;
	}
	
	public String getZipFileName() {
		return mZipFileName;
	}
	
	public void setZipType(int type) {
		mType = type;
	}
	
	public int getZipType() {
		return mType;
	}
	
	public void start(Context context) {
		if (DBG) Log.d(TAG, "start()");
		mContext = context;
		mStop = false;
		// At most one worker thread exists. stop() clears mThread so that the next start() can
		// create a fresh one.
		if (mThread == null) {
			mThread = new Thread(this);
			mThread.start();
		}
	}
	
	/**
	 * For FILE_ZIP, srcPath is the file or folder to pack and dstPath is the archive; for
	 * FILE_UNZIP, run() uses dstPath as the archive and srcPath as the folder to extract into.
	 */
	public void start(Context context, int type, String srcPath, String dstPath) {
		setZipType(type);
		setSrcOutPath(srcPath);
		setZipFileName(dstPath);
		start(context);
	}
	
	@Override
	public void run() {
		// A job repeats only while mStop is false. Each job, finished or failed, calls stop().
		// A worker that stop() left behind ends too, even when a later start() has cleared mStop.
		while (!mStop && mThread == Thread.currentThread()) {
			try {
				if (DBG) Log.d(TAG, "run(), mStop="+mStop);
				// With no source or destination set, the thread exits at once. mThread stays
				// non-null, so a later start() will not create a new thread.
				if (mZipFileName == null || mSrcOutPath == null) return;
				
				if (mType == FILE_UNZIP) {
					if (DBG) Log.d(TAG, "run() start UZipFolder()");
					UnZipFolder(mZipFileName, mSrcOutPath);
				} else if (mType == FILE_ZIP) {
					if (DBG) Log.d(TAG, "run() start ZipFolder()");
					ZipFolder(mSrcOutPath, mZipFileName);
				}
			} catch (Exception e) {
				if (DBG) Log.d(TAG, "run() exception");
				e.printStackTrace();
				// A failed job is not run again: the cancel closes the progress dialog, a Toast tells why.
				mHandler.sendMessage(mHandler.obtainMessage(3, mType, 0));
				stop();
			}
		}
	}
	
	/**
	 * The interrupt only cuts short a SleepTime pause, whose InterruptedException is swallowed;
	 * the job ends when its checks see mStop set or mThread no longer pointing at it.
	 */
	public void stop() {
		if (DBG) Log.d(TAG, "stop()");
		mStop = true;

		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}

	private void sendBroadcast(String action, String command) {
		if (DBG) Log.d(TAG, "sendBroadcast(), action=" + action + ", command=" + command);
		Intent intent = new Intent(action);
		intent.putExtra("command", command);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Multiplying before dividing keeps integer precision: current 3 of total 12 gives a quarter
	 * of MAX_PROGRESSBAR, while dividing first would give 0.
	 */
	private void sendProgressBroadcast(String action, String name, int current, int total) {
		// 进度按千分比计算
		int progress = FileZipActivity.MAX_PROGRESSBAR * current / total;
		
		Intent intent = new Intent(action);
		intent.putExtra("command", "zenlanor.huizhong.zip_progress");
		intent.putExtra("zip_current_name", name);
		intent.putExtra("zip_current_value", current);
		intent.putExtra("zip_total_value", total);
		intent.putExtra("zip_progress", progress);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * 解压Zip 文件 
	 * @param zipFileName Zip文件全名 如:e:\\a.zip
	 * @param outPathString 要解压缩路径 如: e:\\res\
	 * @throws Exception
	 */
	public void UnZipFolder(String zipFileName, String outPathString) throws Exception {
		if (DBG) Log.d(TAG, "UnZipFolder(), zipFileName=" + zipFileName + ", outPathString=" + outPathString);
		
		sendBroadcast("zenlanor.huizhong.unzip", "zenlanor.huizhong.zip_start");
		
		// The first pass streams through the archive only to count its entries, which become the
		// denominator of every progress report.
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileName));
		// 得到Zip文件中的条目个数
		int sumFile = 0;
		while (inZip.getNextEntry() != null) {
			sumFile += 1;
			SleepTime(SLEEP_TIME_5);
		}
		inZip.close();
		inZip = null;
		
		// The second pass reads entries through ZipFile and sends progress before each one, with
		// current starting at 0; four entries report 0, 1, 2 and 3 of 4, and the finish message
		// marks completion.
		ZipFile zipFile = new ZipFile(zipFileName);
		int current = 0;
		String temp = "";
		for(Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
			ZipEntry zipEntry = entries.nextElement();
			String szName = zipEntry.getName();
			
			if (sumFile != 0) {
				temp = new File(szName).getName();
				if (temp.substring(temp.length() - 1).equals("/")) {
					temp = temp.substring(0, temp.length() - 1);
				}
				
				sendProgressBroadcast("zenlanor.huizhong.unzip", temp, current, sumFile);
				current += 1;
			}
			
			// Entries whose canonical target falls outside the output folder, such as a name
			// starting with ../, are not written; they were already counted in the progress above.
			if (!isInsideFolder(outPathString, new File(outPathString + java.io.File.separator + szName))) {
				if (DBG) Log.d(TAG, "UnZipFolder() skip entry " + szName);
				continue;
			}
			
			if(!zipEntry.isDirectory()) {
				File file = new File(outPathString + java.io.File.separator + szName);

				try {
					// If createNewFile throws because parent folders are missing, the folders are
					// made and the create is retried; a second failure goes up to run() as a
					// failed job.
					file.createNewFile();
				} catch (IOException e) {
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
				
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buf = new byte[BUFFER_LEN];
				InputStream is = zipFile.getInputStream(zipEntry);
				for(int len = 0;(len = is.read(buf))!=-1;) {
					fos.write(buf, 0, len);
					fos.flush();
				}
				fos.close();
			} else {
				szName = szName.substring(0, szName.length()-1);
				File folder = new File(outPathString + java.io.File.separator + szName);
				folder.mkdirs();
			}
			
			// This check runs after each entry; on cancel, the archive is closed and a cancel
			// broadcast is sent, with no finish message.
			if (mStop || mThread != Thread.currentThread()) {
				zipFile.close();
				sendBroadcast("zenlanor.huizhong.unzip", "zenlanor.huizhong.zip_cancel");
				return;
			}
			SleepTime(SLEEP_TIME_10);
		}
		zipFile.close();
		
		// Finish is posted with a 10 ms delay, and stop() then ends the run() loop so the job is
		// not repeated.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(FILE_UNZIP), SLEEP_TIME_10);
		stop();
	}
	
	/**
	 * 压缩文件或文件夹
	 * 
	 * @param srcFileName
	 *            要压缩的文件或文件夹
	 * @param zipFileString
	 *            压缩完成的Zip路径
	 */
	public void ZipFolder(String srcFileName, String zipFileString) throws Exception {
		if (DBG) Log.d(TAG, "ZipFolder(), srcFileName=" + srcFileName + ", zipFileString=" + zipFileString);
		// The counters restart for each job, and mSum must be filled before ZipFiles reports
		// progress.
		mNumber = 0;
		mSum = 0;
		sendBroadcast("zenlanor.huizhong.zip", "zenlanor.huizhong.zip_start");
		// A folder A holding files a and b plus subfolder S with file c counts 5, one per file and
		// one per folder, matching the five ZipFiles calls that report progress.
		getFilesForFolder(srcFileName);
		
		ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(
				zipFileString));
		File file = new File(srcFileName);
		try {
			// Entry names are relative to the source's parent, so the archive root holds the
			// source's own name; a source /sdcard/docs gives entries such as docs/ and docs/a.txt.
			ZipFiles(file.getParent() + File.separator, file.getName(), outZip);
			outZip.finish();
		} finally {
			// The finally closes the archive even when ZipFiles throws, and the exception still
			// reaches run() as a failure.
			outZip.close();
		}
		// A cancelled job has already sent its cancel, so no finish follows.
		if (mStop || mThread != Thread.currentThread()) return;
		
		mHandler.sendMessageDelayed(mHandler.obtainMessage(FILE_ZIP), SLEEP_TIME_10);
		stop();
	}

	/**
	 * 压缩文件
	 * 
	 * @param folderString
	 * @param fileString
	 * @param zipOutputStream
	 * @throws Exception
	 */
	public void ZipFiles(String folderString, String fileString,
			ZipOutputStream zipOutputStream) throws Exception {
		if (DBG) Log.d(TAG, "ZipFiles(), folderString=" + folderString + ", fileString=" + fileString);
		
		if (zipOutputStream == null)
			return;
		File file = new File(folderString + fileString);
		// A regular file becomes one entry named by its path below the base folder, with its bytes
		// copied in 4096-byte chunks.
		if (file.isFile()) {
			sendProgressBroadcast("zenlanor.huizhong.zip", file.getName(), mNumber++, mSum);
			
			ZipEntry zipEntry = new ZipEntry(fileString);
			FileInputStream inputStream = new FileInputStream(file);
			zipOutputStream.putNextEntry(zipEntry);
			int len;
			byte[] buffer = new byte[BUFFER_LEN_BIG];
			while ((len = inputStream.read(buffer)) != -1) {
				zipOutputStream.write(buffer, 0, len);
			}
			inputStream.close();
			zipOutputStream.closeEntry();
		} else {
			sendProgressBroadcast("zenlanor.huizhong.zip", file.getName(), mNumber++, mSum);
			// 文件夹
			String fileList[] = file.list();
			// 写入目录条目
			ZipEntry zipEntry = new ZipEntry(fileString + File.separator);
			zipOutputStream.putNextEntry(zipEntry);
			zipOutputStream.closeEntry();

			// 子文件和递归
			for (int i = 0; i < fileList.length; i++) {
				// Each child keeps the same base folder and extends fileString, so every name
				// carries the full path below the source's parent.
				ZipFiles(folderString, fileString + File.separator
						+ fileList[i], zipOutputStream);
				
				// This check runs after each child; on cancel, every enclosing level sees the same
				// condition as it unwinds and sends its own cancel broadcast.
				if (mStop || mThread != Thread.currentThread()) {
					sendBroadcast("zenlanor.huizhong.zip", "zenlanor.huizhong.zip_cancel");
					return;
				}
				SleepTime(SLEEP_TIME_10);
			}
		}
	}

	/**
	 * 统计目录下的文件及目录个数
	 */
	public void getFilesForFolder(String path) {
		if (DBG) Log.d(TAG, "getFilesForFolder(), path=" + path);
		
		File temp = null;
		try {
			File file = new File(path);
			// Counts one per regular file and one per folder, the starting folder included; a path
			// that is not an existing folder counts 1.
			if (file.exists() && file.isDirectory()) {
				String[] tempList = file.list();// 当前目录下所有文件

				for (int i = 0; i < tempList.length; i++) {
					if (path.endsWith(File.separator)) {
						temp = new File(path + tempList[i]);
					} else {
						temp = new File(path + File.separator + tempList[i]);
					}
					if (temp.isFile()) {
						mSum += 1;
					} else if (temp.isDirectory()) {// 如果是子文件夹
						getFilesForFolder(path + "/" + tempList[i]);// 递归
					}
					SleepTime(SLEEP_TIME_5);
				}
				mSum += 1;
			} else {
				mSum += 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			mSum = 0; 
		}
	}
	/**
	 * Canonical paths resolve .. and symbolic links. The trailing separator on both sides stops
	 * /data/out from matching /data/outside/x and lets the output folder itself match; with base
	 * /data/out, entry ../x resolves to /data/x/ and is rejected.
	 */
	private static boolean isInsideFolder(String outPathString, File target) throws IOException {
		String basePath = new File(outPathString + File.separator).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		String targetPath = target.getCanonicalPath() + File.separator;
		return targetPath.startsWith(basePath);
	}

	/**
	 * Pauses between steps; an interrupt from stop() just ends the pause early, because cancelling
	 * is done by the flag checks.
	 */
	private void SleepTime(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
