/*
 * Runs one FTP job on a background thread. The job is a download or upload of either a single file
 * or a whole folder tree, and counts, progress and outcome are reported through broadcast intents.
 * A caller picks the job with one of the four set methods, calls startWorker to open the
 * connection and clear the stop flag, then starts the thread, and run dispatches on the chosen
 * operator and type. A folder job takes two passes: a scan counts every entry, directories
 * included, into mSumFiles, then a transfer loop advances mSleepIndex, so progress is
 * mSleepIndex/mSumFiles scaled to 0–1000. A single-file job measures progress as bytes moved over
 * the length given to the setter. The volatile stop flag is polled between entries and between
 * chunks, and run ends by raising it and logging out.
 */
package zenlanor.huizhong.ftp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.net.ftp.ConnectionManager;
import com.net.ftp.FtpConnection;
import com.net.ftp.FtpEntry;
import com.net.ftp.FtpLoginException;

import zenlanor.huizhong.FileBrowser.FileBrowserUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** 线程服务 **/
public class FtpClientThead extends Thread implements FileBrowserUtils.Defs
{
    public static final String TAG = "FtpClientThead";					// 调试标签
    public static final boolean DBG = true;								// 调试标志
    public static final int SLEEP_TIME_5 = 5;
    public static final int SLEEP_TIME_10 = 10;

    /**
     * Bytes moved per read/write; when isFileSize is true, one progress broadcast goes out per
     * chunk of this size.
     */
    private static final int BUFFER_LEN = 1024;
    private Context mContext = null;
    /**
     * Starts true, so a thread run without startWorker stops each transfer method at its first
     * check. It is volatile because stopWorker may be called from another thread while run polls
     * it.
     */
    private volatile boolean mStopped = true;
    private int mType = 1; // 1: 文件, 2: 文件夹
    private int mOperator = 4; // 4: 下载, 5: 上传
    private String mSrcPath = null;
    private String mOutPath = null;
    private FtpConnection mFtpConnect = null;
    /**
     * Filled only by the download scan, with each entry given its full remote path. DownFtpFolder
     * then walks it in insertion order.
     */
    private List<FtpEntry> mResult = new ArrayList<FtpEntry>();
    /**
     * Entries already handled in a folder transfer, including directories; numerator of the folder
     * progress.
     */
    private long mSleepIndex = 0; // 休眠的查询索引
    /**
     * Entries counted by the scan pass; it is the denominator, so finishing the last entry brings
     * progress to exactly 1000.
     */
    private long mSumFiles = 0; // 总查询数
    /**
     * Byte count from the caller; it is used only as the progress denominator when isFileSize is
     * true, which is why the folder setters leave it at 0.
     */
    private long mFileLength = 0; // 单个文件大小

    public FtpClientThead(Context context)
    {
        mContext = context;
    }
    //////////// set infomation ////////////////////////////////
    /** 设置下载文件  **/
    public void setDownFile(String srcPath, long length, String outPath)
    {
        if (DBG)
            Log.v(TAG, "setDownFile(), srcPath: " + srcPath + ", outPath: " + outPath);
        // The setters only record the job; nothing is checked or connected until startWorker and
        // run.
        mType = 1;
        mOperator = 4;
        mFileLength = length;
        mSrcPath = srcPath;
        mOutPath = outPath;
    }
    /** 设置下载文件夹  **/
    public void setDownFolder(String srcPath, String outPath)
    {
        if (DBG)
            Log.v(TAG, "setDownFolder(), srcPath: " + srcPath + ", outPath: " + outPath);
        mType = 2;
        mOperator = 4;
        mFileLength = 0;
        mSrcPath = srcPath;
        mOutPath = outPath;
    }
    /** 设置上传文件  **/
    public void setUpFile(String srcPath, long length, String outPath)
    {
        if (DBG)
            Log.v(TAG, "setUpFile(), srcPath: " + srcPath + ", outPath: " + outPath);
        mType = 1;
        mOperator = 5;
        mFileLength = length;
        mSrcPath = srcPath;
        mOutPath = outPath;
    }
    /** 设置上传文件夹  **/
    public void setUpFolder(String srcPath, String outPath)
    {
        if (DBG)
            Log.v(TAG, "setUpFolder(), srcPath: " + srcPath + ", outPath: " + outPath);
        mType = 2;
        mOperator = 5;
        mFileLength = 0;
        mSrcPath = srcPath;
        mOutPath = outPath;
    }

    ///////////////// operator of ftp ////////////////////////
    /** 开启线程  **/
    public void startWorker(ConnectionManager.ConnectionInfo info)
    {
        if (DBG)
            Log.v(TAG, "startWorker() client...");

        // An existing connection is kept and only a missing one is opened. On a login or I/O
        // failure the field stays null and a failed command is broadcast, but mStopped still
        // becomes false below, so run proceeds and each transfer method returns early on the null
        // connection.
        if (mFtpConnect == null)
        {
            try {
                mFtpConnect = new FtpConnection(mContext, info);
            }
            catch (FtpLoginException e) { // 用户名或者密码错误
                e.printStackTrace();
                mFtpConnect = null;
                sendBroadcast("zenlanor.huizhong.command.ftp.failed");
            } catch (IOException e) {
                e.printStackTrace();
                mFtpConnect = null;
                sendBroadcast("zenlanor.huizhong.command.ftp.failed");
            }
        }

        // Scan results and counters are reset so a folder job counts from zero.
        mResult.clear();
        mSumFiles = 0;
        mSleepIndex = 0;
        // start thread
        mStopped = false;
    }
    /** 停止线程  **/
    public void stopWorker()
    {
        if (DBG)
            Log.v(TAG, "stopWorker() client...");

        // Only raises the flag. Loops see it at their next check, so a transfer ends after the
        // current chunk or entry, and a partly written file is left as written.
        mStopped = true;
    }

    ////////////////// broadcast ////////////////////////////
    private void sendBroadcast(String pathname, long progress)
    {
        // Only the last path segment is sent: "/sdcard/dl/a.txt" becomes "a.txt"; a string with no
        // slash is sent whole.
        String name = pathname;
        int index = pathname.lastIndexOf("/");
        if (index != -1)
            name = pathname.substring(index + 1);

        Intent intent = new Intent("zenlanor.huizhong.ftp.Action");
        intent.putExtra("Command", "zenlanor.huizhong.command.ftp.result");
        intent.putExtra("ftp.path_name", name);
        intent.putExtra("ftp.total_progress", progress);
        mContext.sendBroadcast(intent);

        // Progress is in thousandths, so 1000 means done and the finish command goes out alongside
        // the result; once a stop is requested no finish is sent.
        if (progress >= 1000L && mStopped == false)
        {
            // 发送完成命令
            sendBroadcast("zenlanor.huizhong.command.ftp.finish");
        }
    }

    private void sendBroadcast(String command)
    {
        Intent intent = new Intent("zenlanor.huizhong.ftp.Action");
        intent.putExtra("Command", command);
        mContext.sendBroadcast(intent);
    }

    private void sendBroadcast(long totalFiles)
    {
        if (DBG)
            Log.v(TAG, "sendBroadcast(), totalFiles: " + totalFiles);
        Intent intent = new Intent("zenlanor.huizhong.ftp.Action");
        intent.putExtra("Command", "zenlanor.huizhong.command.ftp.totalfiles");
        intent.putExtra("ftp.total_files", totalFiles);
        mContext.sendBroadcast(intent);
    }

    /////////////// operator ///////////////////////////////////////////////////////
    @Override
    public void run()
    {
        // Operator and type come from the last setter called; any other value does no work but
        // still reaches the stop and logout below.
        switch (mOperator)
        {
        case 4: // 下载
            // A single file reports a total count of one, then transfers with isFileSize true so
            // progress is byte-based.
            if (mType == 1)
            {
                // 给主界面发送文件查询数,一个文件
                sendBroadcast(1L);
                // 执行下载操作
                DownFtpFile(mSrcPath, mOutPath, true);
            }
            else if (mType == 2)
            {
                // goto file folder and get information
                filesForFtpFolder(mSrcPath);
                // 执行下载操作
                DownFtpFolder(mOutPath);
            }
            break;
        case 5: // 上传
            if (mType == 1)
            {
                // 给主界面发送文件查询数,一个文件
                sendBroadcast(1L);
                // 执行上传操作
                UpFtpFile(mSrcPath, mOutPath, true);
            }
            else if (mType == 2)
            {
                // The upload scan only counts local entries; UpFtpFolder walks the disk again
                // instead of using a stored list.
                filesForFolder(mSrcPath);
                // 执行上传操作
                UpFtpFolder(mSrcPath);
            }
            break;
        default:
            break;
        }

        // Leaves mStopped true and mFtpConnect null once the job is over.
        stopWorker();
        logOutFtpServer();
    }

    /**  遍历ftp文件, 获取所有文件信息 **/
    private void filesForFtpFolder(String nowPath)
    {
        // Without a connection nothing is scanned or counted.
        if (mFtpConnect == null)
        {
            return;
        }

        if (DBG)
            Log.v(TAG, "filesForFolder() path: " + nowPath);

        // A listing failure returns null, so that directory's entries are left out of the total
        // without an error broadcast.
        List<FtpEntry> lists = goDirectory(nowPath);
        if (lists == null)
        {
            return;
        }

        for (FtpEntry entry : lists)
        {
            if (mStopped)
            {
                return;
            }

            // 2: 文件夹
            if (entry.getType() == 2)
            {
                // Recursion runs before the directory itself is added, so its contents reach
                // mResult first: /pub holding directory a with file x yields /pub/a/x, then
                // /pub/a.
                String path = nowPath + "/" + entry.getName();
                filesForFtpFolder(path);
            }

            // Every entry, file or directory, is counted and stored.
            AddTotalFileAndSleep(nowPath, entry);
        }
    }


    /**
     *  获取文件夹中的文件
     **/
    private List<FtpEntry> goDirectory(String path)
    {
        if (mFtpConnect == null)
        {
            return null;
        }

        List<FtpEntry> list = null;
        try
        {
            list = mFtpConnect.listDirectory(path);
        } catch (IOException e)
        {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /** 下载ftp中的文件夹  **/
    private void DownFtpFolder(String out)
    {
        if (mFtpConnect == null)
        {
            return;
        }

        if (DBG)
            Log.v(TAG, "DownFtpFolder() outPath: " + out + ", size: " + mResult.size());

        for (FtpEntry entry : mResult)
        {
            if (mStopped)
            {
                return;
            }

            String srcPath = entry.getPath();
            // Progress before this entry, e.g. 3 of 12 gives 250; after the increment below, 4 of
            // 12 gives 333.
            long progress = (long)((double)mSleepIndex/mSumFiles*1000.0);
            sendBroadcast(srcPath, progress);

            // Directory entries are only counted; local directories are created as parents of the
            // files inside them.
            if (entry.getType() != 2)
            {
                if (mStopped)
                {
                    return;
                }

                // Stripping the download root gives the relative path: mSrcPath "/pub" and entry
                // "/pub/a/x" give "/a/x", so out "/sdcard/dl" yields "/sdcard/dl/a/x".
                String name = srcPath.substring(mSrcPath.length());
                String hostPath = out + name;
                File file = new File(hostPath);
                // A file whose canonical local path lands outside out, such as a name containing
                // "..", is not downloaded but is still counted below.
                if (isInsideFolder(out, file))
                {
                    File dirFile = file.getParentFile();
                    // Parents are made on demand; if mkdirs fails, opening the file fails and a
                    // failed command is broadcast.
                    if (!dirFile.isDirectory())
                    {
                        dirFile.mkdirs();
                    }

                    DownFtpFile(srcPath, hostPath, false);
                }
            }

            mSleepIndex++;
            progress = (long)((double)mSleepIndex/mSumFiles*1000.0);
            sendBroadcast(srcPath, progress);
        }
    }

    /** 判断本地路径是否位于下载目录之内  **/
    private static boolean isInsideFolder(String folder, File target)
    {
        try
        {
            // Canonicalizing resolves "." and ".." and symbolic links. The separator is added back
            // because getCanonicalPath drops it, so "/sdcard/dl" does not match "/sdcard/dl2/x",
            // and the folder itself does not count as inside.
            String base = new File(folder + File.separator).getCanonicalPath();
            if (!base.endsWith(File.separator))
            {
                base += File.separator;
            }
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e)
        {
            // A path that cannot be resolved is treated as outside.
            e.printStackTrace();
            return false;
        }
    }

    /** 下载ftp文件  **/
    private void DownFtpFile(String srcPath, String hostPath, boolean isFileSize)
    {
        if (mFtpConnect == null)
        {
            return;
        }

        if (mStopped)
        {
            return;
        }

        if (DBG)
            Log.v(TAG, "DownFtpFile(), srcPath: " + srcPath + ", outPath: " + hostPath);

        InputStream input = null;
        try
        {
            // If the remote stream cannot be opened, the method returns before any local file is
            // created.
            input = mFtpConnect.retrieve(srcPath);
            if (input == null)
                return;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return;
        }

        // 判断提前停止
        if (mStopped)
        {
            // A stop raised while the stream was opening closes it before any local file is
            // touched.
            try
            {
                input.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            return;
        }

        int bytesum = 0;
        byte[] b = new byte[BUFFER_LEN];
        FileOutputStream fs = null;
        try
        {
            // Creates or truncates the local file; a path that cannot be opened lands in the
            // FileNotFoundException branch.
            fs = new FileOutputStream(hostPath);

            for (int byteread; ((byteread = input.read(b)) != -1); )
            {
                // 判断提前停止
                if (mStopped)
                {
                    break;
                }
                bytesum += byteread;
                fs.write(b, 0, byteread);

                // 子线程睡眠
                SleepTime(SLEEP_TIME_10);

                // Per-chunk progress applies only to single-file jobs, e.g. 512 of 2048 bytes
                // gives 250.
                if (isFileSize)
                {
                    long progress = (long)((double)bytesum/mFileLength*1000.0);
                    sendBroadcast(hostPath, progress);
                }
            }

            // One more report after the last read; a stopped transfer skips it and so gets no
            // finish command.
            if (isFileSize && !mStopped)
            {
                long progress = (long)((double)bytesum/mFileLength*1000.0);
                sendBroadcast(hostPath, progress);
            }
        } catch (FileNotFoundException e)
        {
            // 发错误信息给主界面
            sendBroadcast("zenlanor.huizhong.command.ftp.failed");
        } catch (IOException e)
        {
            // 发错误信息给主界面
            sendBroadcast("zenlanor.huizhong.command.ftp.failed");
        }
        finally
        {
            if (DBG)
                Log.v(TAG, "DownFtpFile() finally");

            // The local file is flushed and closed before the remote stream is closed.
            if (fs != null)
            {
                try
                {
                    fs.flush();
                    fs.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (input != null)
            {
                try {
                    input.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 遍历文件夹的文件及其子文件夹文件，总个数  **/
    private void filesForFolder(String nowPath)
    {
        if (DBG)
            Log.v(TAG, "getFilesFolder() path: " + nowPath);

        File file = new File(nowPath);
        // A missing path or a non-directory adds nothing to the count.
        if (!file.exists() || !file.isDirectory())
        {
            return;
        }

        File[] files = file.listFiles();
        if (files == null)
            return;
        for (File file2 : files)
        {
            if (mStopped)
            {
                return;
            }

            if (file2.isDirectory())
            {
                String path = file2.getAbsolutePath();
                filesForFolder(path);
            }

            // Each child is counted, directories included, but not the root, matching the
            // per-child increments in UpFtpFolder so the last one brings progress to 1000.
            AddTotalFileAndSleep(nowPath);
        }
    }

    /** 上传文件夹  **/
    private void UpFtpFolder(String nowPath)
    {
        if (mFtpConnect == null)
        {
            return;
        }

        File file = new File(nowPath);
        if (!file.exists() || !file.isDirectory())
        {
            return;
        }

        try
        {
            // On the root call nowPath equals mSrcPath, so the suffix is empty and mOutPath itself
            // is created. Deeper calls map e.g. "/sdcard/up/a" under mSrcPath "/sdcard/up" to
            // "/pub/a" when mOutPath is "/pub". A makeDirectory failure is logged and the walk
            // goes on.
            String name = nowPath.substring(mSrcPath.length());
            String newPath = mOutPath.concat(name);
            if (DBG)
                Log.v(TAG, "UpFtpFolder(), mSrcPath: " + mSrcPath + ", srcPath: " + nowPath + ", ftpPath: " + newPath);
            mFtpConnect.makeDirectory(newPath);
        } catch (IOException e1)
        {
            e1.printStackTrace();
        }

        File[] files = file.listFiles();
        if (files == null)
            return;
        for (File srcFile : files)
        {
            if (mStopped)
            {
                return;
            }

            String srcPath = srcFile.getAbsolutePath();
            long progress = (long)((double)mSleepIndex/mSumFiles*1000.0);
            sendBroadcast(srcFile.getName(), progress);

            // A subdirectory is walked between its own before and after reports, so the parent's
            // increment for it comes after all its children.
            if (srcFile.isDirectory())
            {
                UpFtpFolder(srcPath);
            }
            else
            {
                // The same relative mapping as for folders; it relies on the absolute child path
                // starting with mSrcPath, which holds when mSrcPath is absolute.
                String name = srcPath.substring(mSrcPath.length());
                String newPath = mOutPath.concat(name);
                UpFtpFile(srcPath, newPath, false);
            }

            mSleepIndex++;
            progress = (long)((double)mSleepIndex/mSumFiles*1000.0);
            sendBroadcast(srcFile.getName(), progress);
        }
    }

    /** 上传ftp文件  **/
    private void UpFtpFile(String srcPath, String outPath, boolean isFileSize)
    {
        if (mFtpConnect == null)
        {
            return;
        }

        if (mStopped)
        {
            return;
        }

        if (DBG)
            Log.v(TAG, "UpFtpFile(), srcPath: " + srcPath + ", outPath: " + outPath);

        OutputStream output = null;
        try
        {
            // The remote stream is opened before the local file is checked; a null stream or an
            // exception ends the upload with no broadcast.
            output = mFtpConnect.store(outPath);
            if (output == null)
                return;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return;
        }

        if (mStopped)
        {
            try
            {
                output.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            return;
        }

        // A missing local source closes the remote stream and returns with no failed broadcast.
        File oldfile = new File(srcPath);
        if (!oldfile.exists())
        {
            try
            {
                output.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            return;
        }

        int bytesum = 0;
        byte[] b = new byte[BUFFER_LEN];
        InputStream input = null;
        try
        {
            input = new FileInputStream(srcPath);

            for (int byteread; ((byteread = input.read(b)) != -1); )
            {
                // 判断提前停止
                if (mStopped)
                {
                    break;
                }
                bytesum += byteread;
                output.write(b, 0, byteread);

                SleepTime(SLEEP_TIME_10);

                // Byte-based progress against mFileLength, reported under the last segment of the
                // remote path.
                if (isFileSize)
                {
                    long progress = (long)((double)bytesum/mFileLength*1000.0);
                    sendBroadcast(outPath, progress);
                }
            }

            if (isFileSize && !mStopped)
            {
                long progress = (long)((double)bytesum/mFileLength*1000.0);
                sendBroadcast(outPath, progress);
            }
        } catch (FileNotFoundException e)
        {
            // 发错误信息给主界面
            sendBroadcast("zenlanor.huizhong.command.ftp.failed");
        } catch (IOException e)
        {
            // 发错误信息给主界面
            sendBroadcast("zenlanor.huizhong.command.ftp.failed");
        }
        finally
        {
            if (DBG)
                Log.v(TAG, "UpFtpFile() finally");

            if (output != null)
            {
                try
                {
                    output.flush();
                    output.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (input != null)
            {
                try {
                    input.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 登出ftp服务器  **/
    private void logOutFtpServer()
    {
        if (DBG)
            Log.v(TAG, "logOutFtpServer()");

        if (mFtpConnect != null)
        {
            try
            {
                // The transfer socket is closed before logout, each step with its own catch, so
                // logout is still attempted and the field is cleared even if either call fails.
                mFtpConnect.closeTransferSocket();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        if (mFtpConnect != null)
        {
            try
            {
                mFtpConnect.logout();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            mFtpConnect = null;
        }
    }

    private void AddTotalFileAndSleep(String path, FtpEntry entry)
    {
        if (DBG)
            Log.v(TAG, "AddTotalFileAndSleep()");

        // files
        mSumFiles++;

        // 子线程睡眠
        SleepTime(SLEEP_TIME_5);

        // ftp path
        String ftpPath = path + "/" + entry.getName();
        // The full remote path stored here is what DownFtpFolder later reads with getPath and
        // strips mSrcPath from.
        entry.setPath(ftpPath);

        // The running total is broadcast after each entry, so the count rises while the scan runs.
        mResult.add(entry);

        // 发界面消息
        sendBroadcast(mSumFiles);
    }

    /**
     * Upload counterpart; it only counts and reports the running total, storing nothing.
     */
    private void AddTotalFileAndSleep(String path)
    {
        if (DBG)
            Log.v(TAG, "AddTotalFileAndSleep()");

        // files
        mSumFiles++;

        // 子线程睡眠
        SleepTime(SLEEP_TIME_5);

        // 发界面消息
        sendBroadcast(mSumFiles);
    }

    private void SleepTime(int millis)
    {
        // 目前不休眠
    }
}
