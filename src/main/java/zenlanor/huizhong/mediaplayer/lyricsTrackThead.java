/*
 * Loads a timed lyrics file for a media-store audio track and, on its own thread, broadcasts each
 * lyric line when its time comes. setTrackId finds the track's path and title, locates a matching
 * .lrc file, memory-maps it, and getFileContent keeps only lines whose first bracket holds an
 * mm:ss.SS time, joining them into mContent. run() waits on mLock while suspended; otherwise
 * showLyrics sends the line at mCurpos and then waits until the next tag's time.
 * setSuspend(suspend, pos, duration) first repositions mCurpos through seekLyrics; resuming
 * notifies mLock, which also ends a pending wait early. Callers and the run loop both read and
 * write mSuspended, mCurpos, mSleep and mContent.
 */
package zenlanor.huizhong.mediaplayer;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import zenlanor.huizhong.bookreader.BookUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 该线程用于读取歌词文件
 */
public class lyricsTrackThead extends Thread 
{
	public static final String TAG = "lyricsTrackThead";
	public static final boolean DEBUG = false;
	
	/**
	 * Intent action of the broadcast sent for each lyric line; the line's text travels in the
	 * LYRICS_CONTENT string extra.
	 */
	public static final String LYRICS_ACTION = "zenlanor.huizhong.lyrics.action";
	public static final String LYRICS_CONTENT = "lyrics.content";

	private Context mContext = null;
	/**
	 * When true, run() blocks on mLock; it is set both by callers and by the thread itself when
	 * there is nothing left to show.
	 */
	private boolean mSuspended = false;
	private long mTrackId = -1;
	/**
	 * Index in mContent from which the next "[" is searched, i.e. the tag of the line to show
	 * next.
	 */
	private int  mCurpos = 0;
	/**
	 * Milliseconds showLyrics waits after sending a line, computed there as the gap between that
	 * line's tag and the next one.
	 */
	private long mSleep = 1000;
	
	/**
	 * Timed lines joined with no separator, so a line's text ends where the next "[" begins, e.g.
	 * "[00:01.00]Hello[00:03.50]World".
	 */
	private StringBuffer mContent = new StringBuffer();
	private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss.SS") {
		@Override
		public synchronized Date parse(String source) throws ParseException {
			// "S" counts milliseconds: "12.50" is read as "12.500" so the fraction is hundredths.
			// The player's seeks and the lyrics thread share this formatter, so parses take turns.
			return super.parse(source + "0");
		}
	};
	
	//用于线程挂起与唤醒的锁对象
	private final Object mLock = new Object();

	private MappedByteBuffer mFileMapBuf = null;
	private int mFileLength = 0;
	/**
	 * Byte offset in the mapped file where the next line read starts; getFileContent advances it
	 * to mFileLength.
	 */
	private int mBufEndPos = 0;
	/**
	 * Charset from BookUtils; it chooses both how readParagraphForward finds line ends and how
	 * bytes are decoded.
	 */
	private String mCharsetName;

	public lyricsTrackThead(Context context) 
	{
		mContext = context;
		mCharsetName = "GBK";
	}

	/**
	 * 多媒体播放线程状态发生变化通知
	 */
	public void setSuspend(boolean suspend) 
	{
		// Only resuming needs a notify; a suspend takes effect when run() next checks the flag, so
		// a wait already in showLyrics runs out first.
		mSuspended = suspend;

		if (!mSuspended) 
		{
			try 
			{
				synchronized(mLock) 
				{
					mLock.notifyAll();
				}
			} 
			catch (java.lang.IllegalMonitorStateException exception) 
			{
			}
		}
	}
	
	/**
	 * 根据播放位置定位歌词，并设置线程挂起状态
	 */
	public void setSuspend(boolean suspend, long pos, long duration) 
	{
		// Seeking before resuming makes the thread start from the line that matches the playback
		// position instead of where it stopped.
		seekLyrics(pos, duration);
		setSuspend(suspend);
	}
	
	/**
	 * 释放资源及恢复相关参数
	 */
	private void freeHandle()
	{
		// Returns to the no-file state; with mFileMapBuf null, run() suspends itself as soon as it
		// is resumed.
		mBufEndPos = 0;
		mFileLength = 0;
		mCharsetName = "GBK";
		mCurpos = 0;
		mSleep = 1000;
		mContent.delete(0, mContent.length());
		mFileMapBuf = null;
	}
	
	/**
	 * 	设置当前曲目并加载歌词文件，找不到合适的歌词文件时将线程阻塞
	 */
	public void setTrackId(long trackId) 
	{
		// A negative id is ignored and the current lyrics stay loaded.
		if (trackId < 0) 
		{
			return;
		}
		
		mTrackId = trackId;	
		// The thread is paused before the buffer and content are cleared and rebuilt below.
		setSuspend(true); //将该线程阻塞，重新加载资源
		
		freeHandle();
		
		Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mTrackId);
		Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
		
		// On a null cursor, no matching row or no lyrics file, the method returns with the thread
		// still suspended and no content loaded.
		if (cursor == null) 
		{
			return;
		}
		
		try
		{
			if(cursor.getCount() == 0)
			{
				return;
			}
			
			cursor.moveToFirst();
			String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			String name = findLrcFile(path, title);

			if (name.equals("")) 
			{
				return;
			}

			mCharsetName = BookUtils.getCharsetName(name);
			
			File aFile = new File(name);			
			
			if (!aFile.exists()) 
			{
				return;
			}

			long lLen = aFile.length();
			// The length is kept as an int because every offset into the map below is an int.
			mFileLength = (int) aFile.length();
			RandomAccessFile raf = new RandomAccessFile(aFile, "r");
			FileChannel fc = raf.getChannel();
			// The whole file is mapped read-only; the mapping stays usable after raf.close()
			// below.
			mFileMapBuf = fc.map(FileChannel.MapMode.READ_ONLY, 0, lLen);
			raf.close();
			// Content is built before the resume, so the thread never runs against a half-built
			// mContent.
			getFileContent();

			//有合适文件，取消该线程阻塞
			setSuspend(false);
		}
		catch (java.lang.IllegalArgumentException e)
		{
			// Any failure leaves the thread in the empty, suspended state.
			freeHandle();
			setSuspend(true);
		}
		catch (FileNotFoundException e)
		{
			freeHandle();
			setSuspend(true);
		}
		catch(IOException e)
		{
			freeHandle();
			setSuspend(true);
		}
		finally
		{
			// Runs on every path, including the early returns above.
			cursor.close();
		}
	}

	/**
	 * 线程主循环：挂起时等待唤醒，否则逐句显示歌词
	 */
	@Override
	public void run() 
	{
		while (true) 
		{
			if (mSuspended) 
			{
				try 
				{
					synchronized (mLock) 
					{
						// Checked again under the lock, so a resume just before the wait is not lost.
						if (mSuspended) mLock.wait();
					}
				} 
				catch (java.lang.IllegalMonitorStateException exception) 
				{
				} 
				catch (java.lang.InterruptedException ex) 
				{
				}				
			}
			else
			{
				// Without a file there is nothing to show, so the thread suspends itself rather
				// than spin.
				if (mFileMapBuf == null)  //当前没有任何歌词文件
				{
					this.setSuspend(true);		
				}
				else
				{	
					// False means the end of the lyrics or a tag that fails to parse; the thread
					// then waits for the next seek or track.
					if(!showLyrics())
					{
						this.setSuspend(true);		
					}
				}
			}
		}
	}

	/**
	 * 根据多媒体播放时间，调整歌词显示时间
	 */
	private void seekLyrics(long pos, long duration) 
	{
		// Scans tags from the start of mContent to find the line whose time span contains pos.
		int start, end, endpos;
		String sTemp, nextTemp;
		long ltime, lstarttime, lnext;
		StringBuffer viewContent = mContent;
		
		try
		{
			// Parsed dates carry a fixed offset in the default time zone; subtracting this parse
			// turns each tag into milliseconds, e.g. "01:02.50" becomes 62500.
			lstarttime = formatter.parse("00:00.00").getTime();
		} 
		catch (ParseException e1) 
		{
			e1.printStackTrace();
			return;
		}
		
		mCurpos = 0;
	
		while (true) 
		{
			nextTemp = "";
			start = viewContent.indexOf("[", mCurpos);  // 检索[
			if (start == -1) 
			{
				break;
			}
			
			end = viewContent.indexOf("]", start);  // 检索]
			if (end == -1) 
			{
				break;
			}
			
			sTemp = viewContent.substring(start + 1, end);  // 检索 [ ]内内容
			
			endpos = viewContent.indexOf("[", end);  // 检索下一个[
			if (endpos != -1) 
			{
				int nextEnd = viewContent.indexOf("]", endpos + 1);  // 检索]
				if (nextEnd != -1) 
				{
					nextTemp = viewContent.substring(endpos + 1, nextEnd);
				}
			}
			
			try
			{
				ltime = formatter.parse(sTemp).getTime();
				// For the last line nextTemp is "", which fails to parse and ends the scan on that
				// line.
				lnext = formatter.parse(nextTemp).getTime();
				
				ltime = ltime - lstarttime;
				lnext = lnext - lstarttime;

				// pos lies within this line's span, e.g. tags 60000 and 62500 with pos 61000, so
				// this line is shown next.
				if (ltime <= pos && lnext > pos) 
				{
					mCurpos = start;
					mSleep = lnext - pos;
					break;
				} 
				else 
				{
					// pos is before this line starts, e.g. pos 500 with a first tag at 1000, so
					// playback resumes at this line.
					if(lnext > pos)
					{
						mCurpos = start;
						mSleep = ltime - pos;
						break;
					}
					else
					{
						//当前行数据已经播放完毕，继续循环处理下一行数据
						mCurpos = endpos;
						mSleep = 1000;
					}
				} 
			}
			catch (ParseException e) 
			{
				mCurpos = endpos;
				// The last line has no next tag: it is the one to show.
				if (endpos == -1) mCurpos = start;
				mSleep = 1000;
				break;
			}
		}
	}
	
	/**
	 * 显示歌词列表中的下一句歌词
	 * return: 
	 *        true  处理文件正常
	 *        false 显示结束
	 */
	private boolean showLyrics()  
	{
		// Sends the text between the current tag and the next "[", then waits the difference of
		// the two times. For "[00:01.00]Hello[00:03.50]World" from mCurpos 0, it sends "Hello",
		// sets mCurpos to 15 and waits 2500 ms.
		int start, end, endpos;
		String sTemp, nextTemp;
		long ltime, lnext;
		StringBuffer viewContent = mContent;

		nextTemp = "";
		start = viewContent.indexOf("[", mCurpos);  // 检索[
		
		if (start == -1) 
		{
			return false;
		}
		
		end = viewContent.indexOf("]", start);  // 检索]
		
		if (end == -1) 
		{
			return false;
		}
		
		sTemp = viewContent.substring(start + 1, end);  // 检索 [ ]内内容	
		
		String str;
		endpos = viewContent.indexOf("[", end);  // 检索下一个[
		
		if (endpos != -1) 
		{
			str = viewContent.substring(end + 1, endpos);  // 取两个[]之间的内容
			start = endpos;
			end = viewContent.indexOf("]", start + 1);  // 检索]
			if (end != -1) 
			{
				nextTemp = viewContent.substring(start + 1, end);
			}
		} 
		else 
		{
			str = viewContent.substring(end + 1, viewContent.length());  // 取最后一个]之后的内容
		}
		
		// A tag with no text is not broadcast but still takes up its time.
		if(!str.equals(""))
		{
			sendLyricsBroad(str);
		}
		
		try
		{
			ltime = formatter.parse(sTemp).getTime();
			lnext = formatter.parse(nextTemp).getTime();
			mCurpos = endpos;
			mSleep = lnext - ltime;
		} 
		catch (ParseException e) 
		{
			// Reached on the last line: its text has already been sent, and false makes run()
			// suspend.
			mCurpos = endpos;
			mSleep = 1000;
			return false;
		}
		
		//等待到下一句歌词的时间
		try 
		{	
			synchronized(mLock) 
			{
				// A zero wait would block indefinitely on wait(0) and a negative one throws, so
				// equal or falling timestamps skip waiting.
				if(mSleep > 0)
				{
					// The wait ends early when setSuspend(false) notifies mLock, e.g. after a
					// seek.
					mLock.wait(mSleep);
				}
			}
		} 
		catch (InterruptedException ex) 
		{
			ex.printStackTrace();
		}
		catch (java.lang.IllegalMonitorStateException exception) 
		{
			exception.printStackTrace();
		}
		
		return true;
	}

	/**
	 * 判断歌词文件是否存在
	 */
	private String findLrcFile(String pathname, String name)
	{
		// Tries the track path with its extension replaced, "/music/song.mp3" giving
		// "/music/song.lrc", then "<title>.lrc" in the same folder; returns "" if neither is a
		// file.
		String retName = "";
		String newName = "";
		int iPos = pathname.lastIndexOf(".");
		String str = pathname.substring(0, iPos + 1);
		newName = str + "lrc";
		File file = new File(newName);
		
		if(file.isFile())
		{
			retName = newName;
		}
		else
		{
			iPos = pathname.lastIndexOf("/");
			str = pathname.substring(0, iPos + 1);
			newName = str + name + ".lrc";
			
			file = new File(newName);
			
			if(file.isFile())
			{
				retName = newName;
			}
			else
			{
				retName = "";
			}
		}

		return retName;
	}
    
	/**
	 * 	判断字符串是否包含歌词时间信息
	 */
	private boolean isLyricsTime(String line)
	{
		int newEnd;
		// Only the first bracket pair is checked, and only whether it parses, so a plain formatter
		// without the hundredths adjustment is enough.
		int newStart = line.indexOf("[", 0);  // 检索[

		if (newStart != -1) 
		{
			newEnd = line.indexOf("]", newStart);	
			if (newEnd != -1) 
			{
				String sTemp = line.substring(newStart + 1, newEnd);
				SimpleDateFormat formatter = new SimpleDateFormat("mm:ss.SS");
				try 
				{
					formatter.parse(sTemp);
					return true;
				}catch (ParseException e) 
				{
					return false;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 	发送歌词更新广播
	 */
	private void sendLyricsBroad(String lyricsLine)
	{
		Intent broadcast = new Intent(LYRICS_ACTION);
		broadcast.putExtra(LYRICS_CONTENT, lyricsLine);
		mContext.sendBroadcast(broadcast);
	}
	
	/**
	 * 读取歌词信息
	 */
	private void getFileContent()
	{
		// Splits the file into lines and appends the timed ones to mContent, dropping the line
		// breaks. nCount counts untimed lines; after more than 20, freeHandle discards everything
		// and the file is treated as having no lyrics.
		int nSize = 0;
		int nCount = 0;
		
		String sParagraph = "";
		String strReturn = "\n";
		
		while (mBufEndPos < mFileLength) 
		{
			byte paraBuf[] = readParagraphForward(mBufEndPos); // 读取一个段落
			
			mBufEndPos += paraBuf.length;
			
			try
			{
				sParagraph = new String(paraBuf, mCharsetName);
			}
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
			
			strReturn = "\n";
			
			// With "\r\n" endings both characters are cut, so no "\r" ends up in the lyric text.
			if(sParagraph.indexOf("\r\n") != -1)
			{
				strReturn = "\r\n";
			}
			// The file's last line may have no line break; it is given one so it is kept too.
			if(!sParagraph.endsWith("\n")) sParagraph += strReturn;
				
			while(sParagraph.length()>0)
			{
				nSize = sParagraph.indexOf(strReturn); // 查看是否有回车按键
	
				if (nSize == -1) 
				{
					break;
				}
				else
				{
					if(isLyricsTime(sParagraph))
					{
						// Only text before the break is kept; the tag itself stays in, for
						// showLyrics and seekLyrics to parse.
						mContent.append((sParagraph.substring(0, nSize)));
					}
					else
					{
						nCount++;
						if(nCount > 20)
						{
							freeHandle();
							return;
						}
						break; //该段落不含歌词时间信息
					}
				}
	
				sParagraph = sParagraph.substring(nSize + strReturn.length()); 
			}
		}
	}

	/**
	 * 读取一个段落的内容
	 */
	private byte[] readParagraphForward(int nFromPos)
	{
		// Returns the bytes from nFromPos through the next line feed inclusive, matched as a
		// two-byte unit in the given byte order for UTF-16 and as one byte otherwise; at the end
		// of the file it returns whatever is left.
		int nStart = nFromPos;
		int i = nFromPos;
		byte b0, b1;
		
		if (mCharsetName.equals("UTF-16LE")) 
		{
			while (i < mFileLength - 1) 
			{
				b0 = mFileMapBuf.get(i++);
				b1 = mFileMapBuf.get(i++);
				if (b0 == 0x0a && b1 == 0x00) 
				{
					break;
				}
			}
		}
		else if (mCharsetName.equals("UTF-16BE")) 
		{
			while (i < mFileLength - 1) 
			{
				b0 = mFileMapBuf.get(i++);
				b1 = mFileMapBuf.get(i++);
				if (b0 == 0x00 && b1 == 0x0a) 
				{
					break;
				}
			}
		} 
		else 
		{
			while (i < mFileLength) 
			{
				b0 = mFileMapBuf.get(i++);
				if (b0 == 0x0a) 
				{
					break;
				}
			}
		}
		
		int nParaSize = i - nStart;
		byte[] buf = new byte[ nParaSize ];
		
		for (i = 0; i < nParaSize; i++ ) 
		{
			buf[i] = mFileMapBuf.get( nFromPos + i);
		}
		
		return buf;
	}
}
