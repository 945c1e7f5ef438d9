/*
 * Runs move, copy, delete and folder-size scans on one low-priority background thread and reports
 * progress through broadcast intents. Callers post a request with SendMsgOperator (what 2 move, 3
 * copy, 4 delete) or SendMsgFiles (what 9); each first drops queued requests of its kind and
 * clears the matching flag, which makes a running recursive walk stop at its next entry.
 * WorkerHandler then resets the counters and, for a folder, counts its entries with
 * getFilesForFolder before walking it again to do the work. Each walk bumps mIndex per item and
 * broadcasts mIndex against mFilesTotal. The counters and the volatile flags mFlag and mFlagFolder
 * are shared between the calling thread and the worker.
 */
package zenlanor.huizhong.FileBrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

public class FileOperator implements FileBrowserUtils.Defs {

    private static final String TAG = "FileOperator";
    private static final boolean DEBUG = false;

    private static final int BUFFER_LEN = 4096;
    /**
     * Pauses between directory entries (10 ms for count, copy, move and delete walks; 5 ms for
     * size scans) and between 4096-byte copy chunks (1 ms).
     */
    private static final int SLEEP_TIME_10 = 10;    // ms
    private static final int SLEEP_TIME_5 = 5;      // ms
    private static final int SLEEP_TIME_1 = 1;      // ms

    /**
     * Used to send every broadcast, and finished by message what 1.
     */
    private Activity mContext = null;
    private Worker mWorker = null;
    private WorkerHandler  mWorkHandler = null;

    /**
     * During operations this is files plus one per folder, the progress total; during size scans
     * it counts files only.
     */
    private int mFilesTotal = 0;
    private int mFolderTotal = 0;
	/**
	 * Sum of file lengths in bytes from a size scan.
	 */
	private double mFilesSize = 0;
    /**
     * Progress position, incremented once per file and once per folder handled by the folder
     * walks.
     */
    private int mIndex = 0;
    /**
     * Cleared by removeMsgOperator to stop count, copy, move and delete walks; set again by
     * initFileSize on the worker before the next operation.
     */
    private volatile boolean mFlag = false;
    private volatile boolean mFlagFolder = false;

    /**
     * The Worker constructor blocks until its thread has a Looper, so the handler is bound to the
     * worker thread, not the caller's.
     */
    public FileOperator (Activity context) { 
        mContext = context;
        mWorker = new Worker("worker");
        mWorkHandler = new WorkerHandler(mWorker.getLooper());
    }

    /**
     * nType becomes msg.what: 2 move, 3 copy, 4 delete, and 1 finishes the activity. A new request
     * only starts after any running one returns, because the handler runs on a single thread.
     */
    public void SendMsgOperator(String oldPath, String newPath, int nType) {
        removeMsgOperator();

        Bundle datas = new Bundle();
        datas.putString("FileName", oldPath);
        datas.putString("FileNameNew", newPath);
        // The bundle is attached both as obj and as data; the handler reads only getData().
        Message msg = mWorkHandler.obtainMessage(nType, datas);
        msg.setData(datas);
        mWorkHandler.sendMessage(msg);
    }

    /**
     * Requests a size scan (what 9) of the folder; no destination is needed, so the second name is
     * empty.
     */
    public void SendMsgFiles(String folder) {
        removeMsgFiles();

        Bundle datas = new Bundle();
        datas.putString("FileName", folder);
        datas.putString("FileNameNew", "");
        Message msg = mWorkHandler.obtainMessage(9, datas);
        msg.setData(datas);
        mWorkHandler.sendMessage(msg);
    }

    public void removeMsgOperator() {
        // Clearing the flag before removing messages lets an operation already running on the
        // worker break out at its next entry check.
        mFlag = false;
        mWorkHandler.removeMessages(2);
        mWorkHandler.removeMessages(3);
        mWorkHandler.removeMessages(4);
    }

    public void removeMsgFiles() {
        mFlagFolder = false;
        mWorkHandler.removeMessages(9);
    }

    public void Quit() {
        // Ends the worker's loop; messages still queued are not handled afterwards.
        mWorker.quit();
    }

    /**
     * send broadcast
     */
    public void sendBroadcast(String command, String fileName, int sizeNow, int sizeTotal) {
        Intent intent =new Intent("zenlanor.huizhong.FileBrowser.action");  
        intent.putExtra("command", command);
        intent.putExtra("FileName", fileName);
        intent.putExtra("value", sizeNow);
        intent.putExtra("total", sizeTotal);
        mContext.sendBroadcast(intent);
    }

    /**
     * send broadcast for get file and folder
     */
    public void sendFilesAndFolder(String command, int fileSize, int folderSize, double folderTotalSize) {
        Intent intent =new Intent("zenlanor.huizhong.FileBrowser.folder.action");
        intent.putExtra("command", command);
        intent.putExtra("filesize", fileSize);
        intent.putExtra("foldersize", folderSize);
        intent.putExtra("folderTotalSize", folderTotalSize);
        mContext.sendBroadcast(intent);
    }

    /**
     * mFilesSize is not reset here; it belongs to size scans only.
     */
    public void initFileSize() {
        mIndex = 0;
        mFilesTotal = 0;
        mFolderTotal = 0;
        mFlag = true;
    }

    /**
     * set mFlagFolder = true
     */ 
    public void initFolder() {
        mFilesTotal = 0;
        mFolderTotal = 0;
        mFilesSize = 0;
        mFlagFolder = true;
    }

    /**
     * The argument is in milliseconds; an interrupt just ends the pause early.
     */
    private void SleepTime(int millis) {
        try {  
            Thread.sleep(millis);  
        } catch (InterruptedException e) {  
        }  
    }

    /**
     * Adds to mFilesTotal across recursive calls, one per file and one per folder, including the
     * top folder. Example: folder A with two files and subfolder B holding one file gives 3 files
     * + 2 folders = 5, matching the number of mIndex steps a later folder walk makes. A FILE_TOTAL
     * broadcast goes out as each folder finishes, so receivers also see intermediate totals. A
     * missing path or a non-folder returns 0 with no broadcast.
     */
    public int getFilesForFolder(String filefolder) {
        try {
            File file = new File(filefolder);
            if (!file.exists() || !file.isDirectory()) {
                return 0;
            }
            String[] filelist = file.list();
            for (int i = 0; i < filelist.length; i++) {
                File readfile =
                        (filefolder.endsWith(File.separator)) ?
                        new File(filefolder + filelist[i]) :
                        new File(filefolder + File.separator + filelist[i]);
                // Once mFlag is cleared, the loop stops; this folder is still counted and
                // broadcast below.
                if (!mFlag) {
                    break;
                } else if (readfile.isFile()) {
                    mFilesTotal++;
                } else if (readfile.isDirectory()) {
                    getFilesForFolder(filefolder + "/" + filelist[i]);
                }
                SleepTime(SLEEP_TIME_10);
            }
            // the folder itself counts as one entry
            mFilesTotal++;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, for example when list() yields null and the length access throws,
            // resets the total to 0 before broadcasting.
            mFilesTotal = 0;
        }
        sendBroadcast("zenlanor.huizhong.FileBrowser.FILE_TOTAL", "", 0, mFilesTotal);
        return mFilesTotal;
    }

    /**
     * get files and folder
     */
    public int getFilesFolder(String filefolder) {
        try {
            File file = new File(filefolder);
            if (!file.exists() || !file.isDirectory()) {
                return 0;
            }
            String[] filelist = file.list();
            for (int i = 0; i < filelist.length; i++) {
                File readfile =
                        (filefolder.endsWith(File.separator)) ?
                        new File(filefolder + filelist[i]) :
                        new File(filefolder + File.separator + filelist[i]);
                if (!mFlagFolder) {
                    break;
                } else if (readfile.isFile()) {
                    mFilesSize = mFilesSize + readfile.length();
                    mFilesTotal++;
                } else if (readfile.isDirectory()) {
                    getFilesFolder(filefolder + "/" + filelist[i]);
                }
                SleepTime(SLEEP_TIME_5);
            }
            mFolderTotal++;
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendFilesAndFolder("zenlanor.huizhong.FileBrowser.FOLDER_TOTAL", mFilesTotal, mFolderTotal, mFilesSize);
        return mFilesTotal;
    }

    /**
     * new a folder, adding a "(n)" suffix when the name is taken
     */
    public File newFolder(Context context, String path, String name) {
        try {
            for(int i = 0; i < 25; i++) {
                String str = path + "/" + name;
                if(i != 0) {
                    str = path + "/" + name + "(" + i + ")";
                }

                File myFile = new File(str);
                if (!myFile.isDirectory() && myFile.mkdir()) {
                    return myFile;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * new a file
     */
    public boolean newFile(String name, String content) {
        try {
            File myFilePath = new File(name);
            if(myFilePath.exists()) {
                return false;
            } else if(myFilePath.createNewFile()) { 
                FileWriter resultFile = new FileWriter(myFilePath); 
                PrintWriter myFile = new PrintWriter(resultFile);
                myFile.println(content);
                resultFile.close();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace(); 
            return false;
        }
    }

    /**
     * delete a file
     */
    public boolean deleteFile(String name) {
        try {
            File myFile = new File(name);
            if(!myFile.exists()) {
                return false;
            } else {
                return myFile.delete();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            Log.i("FileBrowser", "myFile.delete() failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * delete a folder
     */
    public boolean deleteFolder(String filefolder) {
        try {
            File myFolderPath = new File(filefolder);
            if (!myFolderPath.exists() || !myFolderPath.isDirectory()) {
                return false;
            }

            String[] filelist = myFolderPath.list();
            for (int i = 0; i < filelist.length; i++) {
                File myFile =
                        (filefolder.endsWith(File.separator)) ?
                        new File(filefolder + filelist[i]) :
                        new File(filefolder + File.separator + filelist[i]);
                if (!mFlag) {
                    break;
                } else if (myFile.isFile()) {
                    myFile.delete();
                    mIndex++;
                    sendBroadcast(
                            "zenlanor.huizhong.FileBrowser.FILE_DELE", myFile.getName(),
                            mIndex, mFilesTotal);
                } else if (myFile.isDirectory()) {
                    deleteFolder(filefolder + "/" + filelist[i]);
                }
                SleepTime(SLEEP_TIME_10);
            }

            // A folder only deletes once it is empty, so after a cancel the folder stays, but it
            // is still counted and broadcast.
            myFolderPath.delete();
            mIndex++;
            sendBroadcast(
                    "zenlanor.huizhong.FileBrowser.FILE_DELE", myFolderPath.getName(),
                    mIndex, mFilesTotal);
        } catch (Exception e) {
            Log.e("FileBrowser", "Exception failed: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * rename a file or folder
     */
    public static boolean changeFileFolder(String oldName, String newName) {
        try {
            File myFile = new File(oldName);
            if(!myFile.exists()) {
                return false;
            } else {
                return myFile.renameTo(new File(newName));
            }
        } catch (SecurityException se) {
            se.printStackTrace();
        } 
        return false;
    }

    /**
     * copy a file
     */
    public boolean copyFile(boolean bSendBroadcast, String oldName, String newName) {
        try { 
            File oldfile = new File(oldName);
            if (!oldfile.exists()) {
                return false;
            }

            if (bSendBroadcast) {
                sendBroadcast("zenlanor.huizhong.FileBrowser.FILE_COPY", oldfile.getName(), 0, 1);
            }

            int bytesum = 0;
            int byteread = 0; 
            InputStream inStream = new FileInputStream(oldName); //读入原文件
            FileOutputStream fs = new FileOutputStream(newName);
            byte[] buffer = new byte[BUFFER_LEN];
            while ((byteread = inStream.read(buffer)) != -1) { 
                bytesum += byteread; //字节数 文件大小
                fs.write(buffer, 0, byteread);
                SleepTime(SLEEP_TIME_1);
            }
            inStream.close();
            fs.flush();
            fs.close();
        } catch (IOException ex) {
            Log.e("FileBrowser", "IOException failed: " + ex.getMessage());
            return false;
        } catch (SecurityException ex) {
            Log.e("FileBrowser", "SecurityException failed: " + ex.getMessage());
            return false;
        } catch (NullPointerException ex) {
            Log.e("FileBrowser", "NullPointerException failed: " + ex.getMessage());
            return false;
        } catch (IndexOutOfBoundsException ex) {
            Log.e("FileBrowser", "IndexOutOfBoundsException failed: " + ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * copy a folder
     */
    public boolean copyFolder(String oldPath, String newPath) {
        try { 
            (new File(newPath)).mkdirs(); //如果文件夹不存在 则建立新文件夹
            File oldFolder = new File(oldPath);
            String[] file = oldFolder.list();
            File temp = null;

            for (int i = 0; i < file.length; i++) {
                temp = (oldPath.endsWith(File.separator)) ?
                        new File(oldPath + file[i]) :
                        new File(oldPath + File.separator + file[i]);
                // Cancel check runs before every entry; the folder's own step is still broadcast
                // after a break.
                if (!mFlag) {
                    break;
                } else if (temp.isFile()) {
                    mIndex++;
                    sendBroadcast(
                            "zenlanor.huizhong.FileBrowser.FILE_COPY", temp.getName(),
                            mIndex, mFilesTotal);
                    copyFile(false, (temp.getAbsolutePath()),
                            (newPath + "/" + (temp.getName())));
                } else if (temp.isDirectory()) { //如果是子文件夹
                    copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
                }
                SleepTime(SLEEP_TIME_10);
            }

            Log.i("FileBrowser", "a.getName(): " + oldFolder.getName());
            mIndex++;
            sendBroadcast("zenlanor.huizhong.FileBrowser.FILE_COPY", oldFolder.getName(), mIndex, mFilesTotal);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * move a file
     */
    public boolean moveFile(boolean bSendBroadcast, String oldName, String newName) {  
        if (bSendBroadcast) {
            File oldFile = new File(oldName);
            sendBroadcast("zenlanor.huizhong.FileBrowser.FILE_MOVE", oldFile.getName(), 0, 1);
        }

        if(!copyFile(false, oldName, newName)) {
            Log.e("FileBrowser", "copyFile filed, name: " + oldName);
            return false;
        } else if (!deleteFile(oldName)) {
            Log.e("FileBrowser", "deleteFile filed, name: " + oldName);
            return false;
        }
        return true;
    }

    /**
     * move a folder
     */
    public boolean moveFolder(String oldPath, String newPath) { 
        try {
            (new File(newPath)).mkdirs(); //如果文件夹不存在 则建立新文件夹
            File oldFolder = new File(oldPath);
            String[] file = oldFolder.list();
            File temp = null;

            for (int i = 0; i < file.length; i++) {
                temp = (oldPath.endsWith(File.separator)) ?
                        new File(oldPath + file[i]) :
                        new File(oldPath + File.separator + file[i]);
                if (!mFlag) {
                    break;
                } else if (temp.isFile()) {
                    mIndex++;
                    sendBroadcast(
                            "zenlanor.huizhong.FileBrowser.FILE_MOVE", temp.getName(),
                            mIndex, mFilesTotal);
                    moveFile(false, (temp.getAbsolutePath()),
                            (newPath + "/" + (temp.getName())));
                } else if (temp.isDirectory()) { //如果是子文件夹
                    moveFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
                }
                SleepTime(SLEEP_TIME_10);
            }
            oldFolder.delete();
            mIndex++;
            sendBroadcast(
                    "zenlanor.huizhong.FileBrowser.FILE_MOVE", oldFolder.getName(),
                    mIndex, mFilesTotal);
        } catch (Exception ex) {
            Log.e("FileBrowser", "Exception, error: " + ex.getMessage());
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Runs on the worker's Looper, so every request is handled one at a time, in order, off the
     * caller's thread.
     */
    private class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        /**
         * For what 2 to 4, counters are reset first. A missing path broadcasts 0 of 0. A folder is
         * counted with getFilesForFolder before the walk, so progress has a total. A single file
         * is bracketed by empty-name broadcasts of 0 of 1 and 1 of 1. Example: copying one file
         * sends ("",0,1), (name,0,1), ("",1,1).
         */
        public void handleMessage(Message msg) {
            String oldName = msg.getData().getString("FileName");
            String newName = msg.getData().getString("FileNameNew");

            switch(msg.what) {
            case 2:
                initFileSize();
                File moveFile = new File(oldName);
                if (!moveFile.exists()) {
                    sendBroadcast(
                            "zenlanor.huizhong.FileBrowser.FILE_MOVE", "",
                            0, mFilesTotal);
                } else if (moveFile.isDirectory()) {
                    getFilesForFolder(oldName);
                    moveFolder(oldName, newName);
                } else if (moveFile.isFile()) {
                    sendBroadcast("zenlanor.huizhong.FileBrowser.FILE_MOVE", "", 0, 1);
                    moveFile(true, oldName, newName);
                    sendBroadcast("zenlanor.huizhong.FileBrowser.FILE_MOVE", "", 1, 1);
                }
                break;
            case 3:
                initFileSize();
                File copyFile = new File(oldName);
                if (!copyFile.exists()) {
                    sendBroadcast(
                            "zenlanor.huizhong.FileBrowser.FILE_COPY", "",
                            0, mFilesTotal);
                } else if (copyFile.isDirectory()) {
                    getFilesForFolder(oldName);
                    copyFolder(oldName, newName);
                } else if (copyFile.isFile()) {
                    sendBroadcast("zenlanor.huizhong.FileBrowser.FILE_COPY", "", 0, 1);
                    copyFile(true, oldName, newName);
                    sendBroadcast("zenlanor.huizhong.FileBrowser.FILE_COPY", "", 1, 1);
                }
                break;
            case 4:
                initFileSize();
                File deleteFile = new File(oldName);
                if (!deleteFile.exists()) {
                    sendBroadcast(
                            "zenlanor.huizhong.FileBrowser.FILE_DELE", "",
                            0, mFilesTotal);
                } else if (deleteFile.isDirectory()) {
                    getFilesForFolder(oldName);
                    deleteFolder(oldName);
                } else if (deleteFile.isFile()) {
                    sendBroadcast("zenlanor.huizhong.FileBrowser.FILE_DELE", "", 0, 1);
                    deleteFile(oldName);
                    sendBroadcast("zenlanor.huizhong.FileBrowser.FILE_DELE", "", 1, 1);
                }
                break;
            // Size scan: resets counts and bytes and sets mFlagFolder before walking.
            case 9:
                initFolder();
                getFilesFolder(oldName);
                break;

            // Finishes the activity passed to the constructor; this call runs on the worker
            // thread.
            case 1:
                mContext.finish();
                break;

            default:
                break;
            }
        }
    }

    /**
     * Owns a minimum-priority thread running a Looper, and hands that Looper to the constructing
     * thread.
     */
    private static class Worker implements Runnable {
        private final Object mLock = new Object();
        private Looper mLooper;

        /**
         * Creates a worker thread with the given name. The thread
         * then runs a {@link android.os.Looper}.
         * @param name A name for the new thread
         */
        Worker(String name) {
            // The constructor waits on mLock until run() publishes the Looper. The while loop
            // re-checks after each wakeup, and interrupts are ignored so it never returns with a
            // null Looper.
            Thread t = new Thread(null, this, name);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
            synchronized (mLock) {
                while (mLooper == null) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException ex) {
                    }
                }

            }
        }

        public Looper getLooper() {
            return mLooper;
        }

        /**
         * Prepares and publishes the Looper under the lock, then notifyAll wakes the waiting
         * constructor; loop() blocks until quit.
         */
        public void run() {
            synchronized (mLock) {
                Looper.prepare();
                mLooper = Looper.myLooper();
                mLock.notifyAll();
            }
            Looper.loop();
        }

        /**
         * Stops this thread's loop; the Worker cannot be restarted, so the FileOperator is
         * unusable afterwards.
         */
        public void quit() {
            mLooper.quit();
        }

    }

}
