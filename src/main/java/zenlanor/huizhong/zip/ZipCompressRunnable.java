/*
 * Runs a zip or unzip job on a background thread and reports start, progress, finish or failure as
 * broadcasts, with a Toast for finish and failure. Callers set the type and both paths and call
 * start(); run() hands them to ZipFolder or UnZipFolder, and stop() from another thread cancels
 * through the mStop and mThread checks. ZipFolder checks its source, derives a path prefix, then
 * has writeRecursive add entries through a buffered, deflating, CRC32-checked stream. The unzip
 * path counts the archive's entries and then reports finish.
 */
package zenlanor.huizhong.zip;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 文件压缩或解压
 * 
 */
public class ZipCompressRunnable implements Runnable {
	private static final String TAG = "ZipCompressRunnable";
	private static final boolean DBG = false;
	public static final int FILE_ZIP = 1;
	public static final int FILE_UNZIP = 2;
	private static final int BUFFER_LEN = 1024;

	private volatile boolean mStop = false;
	private volatile Thread mThread = null;
	private Context mContext = null;
	private String mSrcOutPath = null;
	private String mZipFileName = null;
	private int mType = FILE_ZIP;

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
			// Code 3 is a failure; arg1 carries the failed job's type and picks both the action
			// and the Toast text.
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

	public void setZipFileName(String path) {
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
		if (DBG)
			Log.d(TAG, "start()");

		mContext = context;
		mStop = false;
		if (mThread == null) {
			mThread = new Thread(this);
			mThread.start();
		}
	}

	public void start(Context context, int type, String srcPath, String dstPath) {
		setZipType(type);
		setSrcOutPath(srcPath);
		setZipFileName(dstPath);
		start(context);
	}

	@Override
	public void run() {
		// The loop ends once a job calls stop(); a worker that stop() left behind also ends, even
		// after a new start().
		while (!mStop && mThread == Thread.currentThread()) {
			try {
				if (DBG)
					Log.d(TAG, "run(), mStop=" + mStop);
				if (mZipFileName == null || mSrcOutPath == null)
					return;

				if (mType == FILE_UNZIP) {
					if (DBG)
						Log.d(TAG, "run() start UZipFolder()");
					UnZipFolder(mZipFileName, mSrcOutPath);
				} else if (mType == FILE_ZIP) {
					if (DBG)
						Log.d(TAG, "run() start ZipFolder()");
					ZipFolder(mSrcOutPath, mZipFileName);
				}
			} catch (Exception e) {
				if (DBG)
					Log.d(TAG, "run() exception");
				e.printStackTrace();
				// A failed job is not run again: the cancel closes the progress dialog, a Toast tells why.
				mHandler.sendMessage(mHandler.obtainMessage(3, mType, 0));
				stop();
			}
		}
	}

	public void stop() {
		if (DBG)
			Log.d(TAG, "stop()");
		mStop = true;

		// The interrupt only cuts short a SleepTime pause; the job ends when its checks see mStop
		// set or a changed mThread.
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}

	private void sendBroadcast(String action, String command) {
		if (DBG)
			Log.d(TAG, "sendBroadcast(), action=" + action + ", command="
					+ command);
		Intent intent = new Intent(action);
		intent.putExtra("command", command);
		mContext.sendBroadcast(intent);
	}

	/**
	 * The zip_progress extra holds whatever number the caller passes: a raw count from
	 * writeRecursive or a scaled value from ZipFiles.
	 */
	private void sendProgressBroadcast(String action, String name, int number) {
		Intent intent = new Intent(action);
		intent.putExtra("command", "zenlanor.huizhong.zip_progress");
		intent.putExtra("zip_current_name", name);
		intent.putExtra("zip_progress", number);
		mContext.sendBroadcast(intent);
	}

	/**
	 * 解压Zip 文件
	 * 
	 * @param zipFileName
	 *            Zip文件全名 如:e:\\a.zip
	 * @param outPathString
	 *            要解压缩路径 如: e:\\res\
	 * @throws Exception
	 */
	public void UnZipFolder(String zipFileName, String outPathString)
			throws Exception {
		if (DBG)
			Log.d(TAG, "UnZipFolder(), zipFileName=" + zipFileName
					+ ", outPathString=" + outPathString);
		sendBroadcast("zenlanor.huizhong.unzip", "zenlanor.huizhong.zip_start");
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(
				zipFileName));
		// 得到Zip文件中的条目个数
		int sumFile = 0;
		while (inZip.getNextEntry() != null) {
			sumFile += 1;
			SleepTime(SLEEP_TIME_5);
		}
		inZip.close();
		inZip = null;

		inZip = new ZipInputStream(new FileInputStream(zipFileName));

		inZip.close();
		inZip = null;

		// Finish is posted with a 10 ms delay, and stop() then ends the run() loop.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(FILE_UNZIP),
		SLEEP_TIME_10);
		stop();
	}

	/**
	 * 压缩文件或文件夹
	 * 
	 * @param srcFileName
	 *            要压缩的文件或文件夹
	 * @param zipFileString
	 *            压缩完成的Zip路径
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public void ZipFolder(String srcFileName, String zipFileString)
			throws FileNotFoundException, IOException {
		if (DBG)
			Log.d(TAG, "ZipFolder(), srcFileName=" + srcFileName
					+ ", zipFileString=" + zipFileString);
		// The counters restart for each job, and getFilesForFolder adds to mSum.
		mNumber = 0;
		mSum = 0;
		sendBroadcast("zenlanor.huizhong.zip", "zenlanor.huizhong.zip_start");
		getFilesForFolder(srcFileName);

		// The streams chain outward from the file: a CRC32 over every byte of the archive, then
		// the zip stream, then a buffer that file data passes through before deflating; entries
		// are opened on zos directly.
		FileOutputStream fileOut = new FileOutputStream(zipFileString);
		CheckedOutputStream checkedOut = new CheckedOutputStream(fileOut,
				new CRC32());
		ZipOutputStream zos = new ZipOutputStream(checkedOut);
		BufferedOutputStream out = new BufferedOutputStream(zos);
		zos.setMethod(ZipOutputStream.DEFLATED);
		zos.setLevel(Deflater.DEFAULT_COMPRESSION);

		File srcFile = new File(srcFileName);
		// && binds tighter than ||, so a missing source or an existing empty folder throws before
		// any entry is written, and run() reports it as a failure.
		if (!srcFile.exists() || srcFile.isDirectory() && srcFile.list().length == 0) {
			fileOut.close();
			throw new FileNotFoundException("File must exist and ZIP file must have at least one entry.");
		}

		// 如果只是压缩一个文件,则需要截取该文件的父目录
		String srcPath = srcFileName.replace("\\", "/");
		String prefixDir;
		// For a file, the prefix runs up to its last slash, so /sdcard/a.txt gives /sdcard/; for a
		// folder, it is the path with exactly one trailing slash, so /sdcard/docs gives
		// /sdcard/docs/.
		if (srcFile.isFile()) {
			int index = srcPath.lastIndexOf("/");
			prefixDir = srcPath.substring(0, index + 1);
		} else {
			prefixDir = srcPath.replaceAll("/$", "") + "/";
		}
		// 去掉最后一级目录,使条目名称包含该级目录名
		if (prefixDir.indexOf("/") != prefixDir.length() - 1) {
			prefixDir = prefixDir.replaceAll("[^/]+/$", "");
		}
		// 调用递归压缩方法进行目录或文件压缩
		writeRecursive(zos, out, srcFile, prefixDir);
		// Closing the outer buffer flushes it and closes the zip and file streams beneath it,
		// which completes the archive.
		out.close();

		System.out.println("Checksum: " + checkedOut.getChecksum().getValue());
		// A cancelled job has already sent its cancel, so no finish follows.
		if (mStop || mThread != Thread.currentThread())
			return;

		mHandler.sendMessageDelayed(mHandler.obtainMessage(FILE_ZIP),
		SLEEP_TIME_10);
		stop();
	}

	/**
	 * 递归压缩文件
	 * 
	 * @param zos
	 *            压缩流
	 * @param bufOut
	 * @param srcFile
	 *            要压缩的源文件或目录
	 * @param prefixDir
	 *            压缩文件中的路径前缀
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private void writeRecursive(ZipOutputStream zos,
			BufferedOutputStream bufOut, File srcFile, String prefixDir)
			throws IOException, FileNotFoundException {

		// 将目录分隔符"\"替换为"/"
		String filePath = srcFile.getAbsolutePath().replace("\\", "/")
				.replaceAll("//", "/");
		// filePath is the absolute path with forward slashes and doubled slashes collapsed; a
		// folder's path is given exactly one trailing slash.
		if (srcFile.isDirectory()) {
			// 如果是目录,确保目录路径以"/"结尾
			filePath = filePath.replaceAll("/$", "") + "/";
		}
		// 需要压缩的文件保存的相对路径
		String entryName = filePath.replace(prefixDir, "").replaceAll("/$", "");
		// entryName is filePath with prefixDir removed and no trailing slash; with prefix
		// /sdcard/, the path /sdcard/docs/a.txt becomes docs/a.txt.
		if (srcFile.isDirectory()) {
			// 如果是目录,条目名称以/结尾
			if (!"".equals(entryName)) {
				System.out.println("正在创建目录 - " + srcFile.getAbsolutePath()
						+ " entryName=" + entryName);
				// A folder whose relative name is empty gets no entry; any other folder gets one
				// ending in '/', which stays open until the next putNextEntry closes it.
				ZipEntry zipEntry = new ZipEntry(entryName + "/");
				zos.putNextEntry(zipEntry);
			}
			// 递归压缩该目录下的文件
			File[] srcFiles = srcFile.listFiles();
			for (int i = 0; i < srcFiles.length; i++) {
				// mNumber is pre-incremented, so the first report is 1; each child is reported
				// before the stop check.
				sendProgressBroadcast("zenlanor.huizhong.zip", srcFiles[i].getName(),
						++mNumber);
				// Stop is checked before each child is written. A cancel still closes the archive
				// written so far.
				if (mStop || mThread != Thread.currentThread()) {
					sendBroadcast("zenlanor.huizhong.zip", "zenlanor.huizhong.zip_cancel");
					return;
				}
				SleepTime(SLEEP_TIME_10);
				writeRecursive(zos, bufOut, srcFiles[i], prefixDir);
			}
		} else { // 当是文件时
			sendProgressBroadcast("zenlanor.huizhong.zip", srcFile.getName(),
					++mNumber);
			System.out.println("正在写文件 - " + srcFile.getAbsolutePath()
					+ " entryName=" + entryName);
			BufferedInputStream bufIn = new BufferedInputStream(
					new FileInputStream(srcFile));
			ZipEntry zipEntry = new ZipEntry(entryName);
			zos.putNextEntry(zipEntry);

			// 向压缩文件中输出数据
			int readCount = 0;
			byte[] buffer = new byte[BUFFER_LEN];
			while ((readCount = bufIn.read(buffer)) != -1) {
				bufOut.write(buffer, 0, readCount);
			}

			// The flush pushes buffered bytes into the current entry before the next putNextEntry
			// starts another; without it, those bytes would land in the wrong entry.
			bufOut.flush();
			bufIn.close();
		}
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
		if (DBG)
			Log.d(TAG, "ZipFiles(), folderString=" + folderString
					+ ", fileString=" + fileString);

		if (zipOutputStream == null)
			return;
		File file = new File(folderString + fileString);
		// A regular file becomes one entry named by its path below folderString, with its bytes
		// copied in 4096-byte chunks.
		if (file.isFile()) {
			// Precedence is (mNumber++) * MAX_PROGRESSBAR / mSum. For example, 2 * 1000 / 8 gives
			// 250 per-mille.
			sendProgressBroadcast("zenlanor.huizhong.zip", file.getName(), mNumber++
					* FileZipActivity.MAX_PROGRESSBAR / mSum);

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
			sendProgressBroadcast("zenlanor.huizhong.zip", file.getName(), mNumber++
					* FileZipActivity.MAX_PROGRESSBAR / mSum);
			// 文件夹
			String fileList[] = file.list();
			// 没有子文件时写入空目录条目
			if (fileList.length <= 0) {
				ZipEntry zipEntry = new ZipEntry(fileString + File.separator);
				zipOutputStream.putNextEntry(zipEntry);
				zipOutputStream.closeEntry();
			}

			// 子文件和递归
			for (int i = 0; i < fileList.length; i++) {
				// Each child keeps folderString as the base and extends fileString, so names carry
				// the path below it.
				ZipFiles(folderString, fileString + File.separator
						+ fileList[i], zipOutputStream);

				// This check runs after each child; while unwinding, each enclosing level sees the
				// same condition and sends its own cancel broadcast.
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
		if (DBG)
			Log.d(TAG, "getFilesForFolder(), path=" + path);

		File temp = null;
		try {
			File file = new File(path);
			// Counts one per regular file and one per folder, the starting folder included; folder
			// A holding a, b and subfolder S with c totals 5, and a path that is not an existing
			// folder counts 1.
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
	 * Pauses between steps; an interrupt just ends the pause early, and cancelling is left to the
	 * flag checks.
	 */
	private void SleepTime(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
