/*
 * Searches a folder tree on a background thread for entries whose names contain a key, and reports
 * through broadcasts under one action. run makes two passes. filesForFolder counts every file and
 * directory and broadcasts the running total. queryFile then visits the same entries in the same
 * order, broadcasting each match with a progress value. Finally run broadcasts finish and stops
 * the worker. setQueryPath and setQueryKey must be called before startWorker, or run does nothing
 * but stop. stopWorker sets a flag that both passes check before each directory entry.
 */
package zenlanor.huizhong.queryfiles;

import android.content.Context;
import android.content.Intent;

import java.io.File;

public class QueryFileRunnable implements Runnable {
    public static final boolean DBG = false;
    public static final String TAG = "QueryFileRunnable";
    
    /**
     * Because SLEEP_NUMBER is 1, every index is divisible by it, so each counted or matched entry
     * sleeps SLEEP_TIME ms. For 1000 entries that is about 8 s per pass and 16 s in all.
     */
    private static final int SLEEP_NUMBER = 1;
    private static final int SLEEP_TIME = 8;
    
    private boolean mStopTask = false;
    private Thread mThread = null;
    private Context mContext = null;
    private String mQueryPath = null;
    private String mQueryKey = null;
    /**
     * mSleepIndex counts entries visited by the matching pass, and mSumFiles counts entries found
     * by the counting pass. Their ratio gives the progress.
     */
    private long mSleepIndex = 0;
    private long mSumFiles = 0;
    
    public void setQueryPath(String value) {
        mQueryPath = value;
    }
    
    public void setQueryKey(String value) {
        mQueryKey = value;
    }
    
    /**
     * The counters reset on every call, but a thread is created only when none exists. A call
     * while a search is running therefore resets the counts without starting a second search.
     */
    public void startWorker(Context context) {
        mContext = context;
        mStopTask = false;
        mSumFiles = 0;
        mSleepIndex = 0;
        if (mThread == null) {
            mThread = new Thread(this);
            mThread.start();
         }
    }
    
    /**
     * The interrupt cuts a current sleep short, because SleepTime just returns, and the loops then
     * see mStopTask and return.
     */
    public void stopWorker() {
        mStopTask = true;
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }
    
    private void sendBroadcast(String path, long progress) {
        Intent intent = new Intent("zenlanor.huizhong.QueryFile.Action");
        intent.putExtra("zenlanor.huizhong.command.QueryFile", "zenlanor.huizhong.command.QueryFile.result");
        intent.putExtra("Query_Result_File", path);
        intent.putExtra("Query_Progress_File", progress);
        mContext.sendBroadcast(intent);
    }
    
    private void sendBroadcast(long totalFiles) {
        Intent intent = new Intent("zenlanor.huizhong.QueryFile.Action");
        intent.putExtra("zenlanor.huizhong.command.QueryFile", "zenlanor.huizhong.command.QueryFile.totalfiles");
        intent.putExtra("Query_Total_Files", totalFiles);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void run() {
        if (mStopTask == true) return;
        if (mQueryPath != null && mQueryKey != null) {
            filesForFolder(mQueryPath);
            queryFile(mQueryPath);
            // The finish command ends the service's notification thread and refreshes the results.
            Intent intent = new Intent("zenlanor.huizhong.QueryFile.Action");
            intent.putExtra("zenlanor.huizhong.command.QueryFile", "zenlanor.huizhong.command.QueryFile.finish");
            mContext.sendBroadcast(intent);
        }
        // Clearing mThread here lets a later startWorker create a fresh thread.
        stopWorker();
    }

    //1. 计算总文件数
    public void filesForFolder(String path) {
        // A null or blank path is ignored.
        if(path == null || path.trim().equals("")) return;
        
        try {
            File file = new File(path);
            if(file == null || !file.exists()) return;
            
            if (file.isDirectory()) {
                String[] tempList = file.list();
                // list() returns null for an unreadable directory, which is then counted once as a
                // single entry.
                if (tempList == null) {
                    AddTotalFileAndSleep();
                    return;
                }
                
                File temp = null;
                for (int i = 0; i < tempList.length; i++) {
                    if (mStopTask) return;
                    // This avoids a doubled separator. For example, /sdcard/ plus a gives
                    // /sdcard/a, and /sdcard plus a also gives /sdcard/a.
                    if (path.endsWith(File.separator)) {
                        temp = new File(path + tempList[i]);
                    } else {
                        temp = new File(path + File.separator + tempList[i]);
                    }
                    if (temp.isFile()) {
                        AddTotalFileAndSleep();
                    } else if (temp.isDirectory()) {
                        filesForFolder(path + "/" + tempList[i]);
                    }
                }
                // Each directory is counted after its children, so a folder holding two files adds
                // 3. The root is a plain file is never counted.
                AddTotalFileAndSleep();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    //2. 搜索与关键字匹配的文件
    public void queryFile(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return;
            }
            
            if (file.isDirectory()) {
                String[] tempList = file.list();
                // This mirrors the counting pass: an unreadable directory is matched once by its
                // own name.
                if (tempList == null) {
                    matchFile(file);
                    return;
                }

                File temp = null;
                for (int i = 0; i < tempList.length; i++) {
                    if (mStopTask) return;
                    if (path.endsWith(File.separator)) {
                        temp = new File(path + tempList[i]);
                    } else { 
                        temp = new File(path + File.separator + tempList[i]);
                    }
                    if (temp.isFile()) {
                        matchFile(temp);
                    } else if (temp.isDirectory()) {
                        queryFile(path + "/" + tempList[i]);
                    }
                }
                // The directory's own name is matched after its children, in the same order the
                // counting pass counted it.
                matchFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void matchFile(File file) {
        mSleepIndex++;
        if (mSleepIndex % SLEEP_NUMBER == 0) {
            SleepTime(SLEEP_TIME);
        }
        
        if (file != null) {
            String name = file.getName();
            // The match is a case-sensitive substring test; for example, key log matches
            // catalog.txt but not Log.txt.
            if (name.indexOf(mQueryKey,0) != -1) {
                // Progress is computed in long arithmetic. With mSumFiles 400 and mSleepIndex 100,
                // it is MAX_PROGRESS*100/400, a quarter of the maximum.
                sendBroadcast(file.getAbsolutePath(), QueryFileService.MAX_PROGRESS * mSleepIndex / mSumFiles);
            }
        }
    }
    
    private void AddTotalFileAndSleep() {
        mSumFiles++;
        if (mSumFiles % SLEEP_NUMBER == 0) {
            SleepTime(SLEEP_TIME);
        }
        // A total broadcast is sent for every entry counted, so listeners see the count rise one
        // at a time.
        sendBroadcast(mSumFiles);
    }
    
    /**
     * The parameter is in milliseconds. An interrupt ends the sleep quietly.
     */
    private void SleepTime(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            return;
        }
    }
}
