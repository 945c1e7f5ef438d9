/*
 * Shows a text file as pages of wrapped lines in an Android view, reading bytes from a read-only
 * memory map of the file. Two byte offsets mark the page: mBufBegPos is where it starts and
 * mBufEndPos is where it ends. The paging, line-scrolling and jump methods move these offsets by
 * scanning for newline bytes, with two-byte newlines for UTF-16, and then call pageDown, which
 * wraps text into m_lines and saves the start offset. onDraw paints the lines, a percentage and a
 * progress bar. Keys and touches go through bookEvent to the paging methods, and all scans read
 * the map and length that open sets.
 */
package zenlanor.huizhong.bookreader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import zenlanor.huizhong.FileBrowser.FileResource;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.bookreader.configs.BookConfig;
import zenlanor.huizhong.configs.FileBrowserConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.Vector;

/**
 * The unqualified BOOK_* and PROGRESSBAR_* constants used below come through BookUtils.BookDef.
 */
public class BookView extends View implements BookUtils.BookDef {
	/**
	 * Pixel size; this default only holds until getBookSetting scales the configured size to the
	 * screen.
	 */
	protected int mFontSize = 14;
	protected int m_textColor = Color.LTGRAY;
	protected int m_backColor = Color.BLACK;
	protected String mCharsetName;
	/**
	 * Byte length of the mapped file; forward scans and the end-of-book checks stop at it.
	 */
	protected int mFileLength = 0;
	/**
	 * Offset of the first byte shown; the percentage and the saved "pos" come from it.
	 */
	protected int mBufBegPos = 0;
	/**
	 * Offset just past the last byte pageDown consumed; callers set it equal to mBufBegPos before
	 * calling pageDown so the page is built from the start.
	 */
	protected int mBufEndPos = 0;
	/**
	 * Used as the left and top inset, and twice when computing the width available for a line.
	 */
	protected int m_nTextMargin = 2;
	protected int m_nLineSpacing = 5;
	
	protected File mFile = null;
	protected MappedByteBuffer mFileMapBuf = null;
	/**
	 * Lines of the current page; pageDown returns a new vector that replaces this one.
	 */
	protected Vector<String> m_lines = null;
	
	/**
	 * Touch-down point; swipes are classified against it.
	 */
	protected Point mDownPt = new Point();
	/**
	 * Last move point, so each ACTION_MOVE compares against the previous event rather than the
	 * first.
	 */
	protected Point mMovePt = new Point();
	
	public BookView(Context context) {
		super(context);
		init();
	}

	public BookView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * GBK is only the charset until open replaces it with the one BookUtils detects for the file.
	 */
	protected void init() {
		mCharsetName = "GBK";
		m_lines = new Vector<String>();
	}
	
	public void open(String path) throws IOException {
		mCharsetName = BookUtils.getCharsetName(path);
		mFile = new File(path);
		// Resumes at the offset pageDown last saved under "pos"; the key is the same whatever the
		// path.
		mBufBegPos = mBufEndPos = BookConfig.getSharedPrefInt("pos");
		// Loads font size, colours and spacing before any page is measured.
		getBookSetting();
		
		long fileSize = mFile.length();
		mFileLength = (int)fileSize;
		RandomAccessFile raf = new RandomAccessFile(mFile, "r");
		// Maps the whole file from offset 0, so all later reads index bytes directly by file
		// offset.
		mFileMapBuf = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, fileSize);
		// The mapping stays valid once the file is closed.
		raf.close();
		// Focus lets D-pad keys reach onKeyUp.
		setFocusable(true);
	}
	
	/**
	 * Returns the trimmed first line of the file, decoded with its detected charset; gives null
	 * for a null or missing file, an empty file, or any read error, which is only printed.
	 */
	protected String getIntro(File fnovel)	{
        String	strResult = null;
        if (fnovel != null && fnovel.exists())
        {
            FileInputStream	fis = null;
            InputStreamReader isr = null;
            BufferedReader breader = null;
            try
            {
                String strCharsetName = BookUtils.getCharsetName(fnovel.getAbsolutePath());
                fis = new FileInputStream(fnovel);
                isr = new InputStreamReader(fis, strCharsetName);
                breader = new BufferedReader(isr);
                strResult = breader.readLine();
                if (strResult != null)
                {
                    strResult = strResult.trim();
                }
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Readers are closed outermost first, each in its own try so one failure does not
                // skip the others.
                if (breader != null)
                {
                    try
                    {
                        breader.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (isr != null)
                {
                    try
                    {
                        isr.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (fis != null)
                {
                    try
                    {
                        fis.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
		return strResult;
    }
	
	/**
	 * A fresh Paint on each call; wrapping and drawing both use it, so line breaks are measured
	 * with the same size and typeface that is drawn.
	 */
	protected Paint getPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(mFontSize);
		paint.setTypeface(Typeface.SANS_SERIF);
		return paint;
	}

	/**
	 * At the file start it only clamps the offset and returns without redrawing.
	 */
	public void prePage() throws IOException {
		if(mBufBegPos<=0) {
			mBufBegPos = 0;
			return ;
		}

		m_lines.clear();
		// pageUp moves the start back by one screen of lines and sets end to start, so pageDown
		// then rebuilds the page forward from there.
		pageUp();
		m_lines = pageDown();
		invalidate();
	}
	
	/**
	 * Same as prePage but hands the lines back without invalidating, for callers that paint with
	 * drawBook; null means already at the start.
	 */
	public Vector<String> prePages() {
		if(mBufBegPos<=0) {
			mBufBegPos = 0;
			return null;
		}

		m_lines.clear();
		pageUp();
		m_lines = pageDown();
		return m_lines;
	}
	
	public void nextPage() throws IOException {
		if(mBufEndPos >= mFileLength) {
			return ;
		} else {
			m_lines.clear();
			// The next page begins exactly where the current one ended.
			mBufBegPos = mBufEndPos;
			m_lines = pageDown();
			invalidate();
		}
	}
	
	public Vector<String> nextPages() {
		if(mBufEndPos >= mFileLength) {
			return null;
		} else {
			m_lines.clear();
			mBufBegPos = mBufEndPos;
			m_lines = pageDown();
			return m_lines;
		}
	}
	/**
	 * Scrolls back by one display line: it finds the paragraph before the page and starts the page
	 * at that paragraph's last wrapped line.
	 */
	protected void preLine() {
		if (mBufBegPos > 0) {
			mBufEndPos = mBufBegPos;
		} else {
			mBufBegPos = 0;
			return;
		}

		Rect rect = new Rect();
		this.getLocalVisibleRect(rect);
		Paint myPaint = getPaint();

		String strParagraph = "";
		byte[] paraBuf = readParagraphBack(mBufBegPos);
		try {
			strParagraph = new String(paraBuf, mCharsetName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		strParagraph = strParagraph.replaceAll("\r\n", "").replaceAll("\n", "")
				.replaceAll("\t", " "); // 删除换行符，下面行中不需要换行

		// 将当前段落按照最大可显示字串截成一段
		mBufBegPos -= paraBuf.length;
		// Starting at the paragraph start, adds the bytes of every wrapped line except the last;
		// for lines of 40, 40 and 12 bytes the start moves 80 bytes into the paragraph.
		while (strParagraph.length() > 0) {
			int nSize = myPaint.breakText(strParagraph, true, rect.width() - m_nTextMargin * 2,
					null);
			String strLine = strParagraph.substring(0, nSize);
			strParagraph = strParagraph.substring(nSize);
			if (strParagraph.length() > 0) {
				try {
					mBufBegPos += strLine.getBytes(mCharsetName).length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		// End is reset to the new start so pageDown refills the page from it.
		mBufEndPos = mBufBegPos;
		m_lines = pageDown();
		invalidate();
	}
	
	/**
	 * Scrolls forward by one display line, measured on the paragraph that begins the current page.
	 */
	protected void nextLine() {
		mBufEndPos = mBufBegPos;
		Rect rect = new Rect();
		this.getLocalVisibleRect(rect);
		Paint myPaint = getPaint();

		String strParagraph = "";
		// Paragraph bytes include their trailing newline, which the skip below relies on.
		byte[] paraBuf = readParagraphForward(mBufEndPos);

		try {
			strParagraph = new String(paraBuf, mCharsetName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		strParagraph = strParagraph.replaceAll("\r\n", "").replaceAll("\n", "")
				.replaceAll("\t", " "); // 删除换行符，下面行中不需要换行
		
		if(strParagraph.length() == 0) { // 空行的情况  
			mBufEndPos += paraBuf.length;
 		} else { // 非空行的情况  
			// 将当前段落按照最大可显示字串截成一段
			int nSize = myPaint.breakText(strParagraph, true, rect.width() - m_nTextMargin * 2, null);
			String strLine = strParagraph.substring(0, nSize);
			strParagraph = strParagraph.substring(nSize);
			// If the paragraph wraps to more than one line, the page advances by the first line's
			// bytes; otherwise it skips the whole paragraph, newline included.
			if (strParagraph.length() != 0) {
				try {
					mBufEndPos += strLine.getBytes(mCharsetName).length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else { // 当一个段落被截取尽后的情况  
				mBufEndPos += paraBuf.length;
			}
		}
		
		// If the step reaches end of file, the page start stays where it was and nothing is
		// redrawn.
		if(mBufEndPos < mFileLength) {
			mBufBegPos = mBufEndPos;
			m_lines = pageDown();
			invalidate();
		}
	}
	
	/**
	 * Returns the paragraph ending just before nFromPos, trailing newline included; the newline
	 * directly before nFromPos is not taken as a boundary. For bytes "ab\ncd\n" and nFromPos 6,
	 * the scan passes index 5, stops at the '\n' at 2 and returns "cd\n".
	 */
	protected byte[] readParagraphBack(int nFromPos) {
		int nEnd = nFromPos;
		int i;
		byte b0, b1;
		if (mCharsetName.equals("UTF-16LE")) {
			i = nEnd - 2;
			while (i > 0) {
				b0 = mFileMapBuf.get(i);
				b1 = mFileMapBuf.get(i + 1);
				if (b0 == 0x0a && b1 == 0x00 && i != nEnd - 2) {
					i += 2;
					break;
				}
				i--;
			}

		} else if (mCharsetName.equals("UTF-16BE")) {
			i = nEnd - 2;
			while (i > 0) {
				b0 = mFileMapBuf.get(i);
				b1 = mFileMapBuf.get(i + 1);
				if (b0 == 0x00 && b1 == 0x0a && i != nEnd - 2) {
					i += 2;
					break;
				}
				i--;
			}
		} else {
			i = nEnd - 1;
			while (i > 0) {
				try {
					b0 = mFileMapBuf.get(i);
					if (b0 == 0x0a && i != nEnd - 1) {
						i++;
						break;
					}
				} catch (IndexOutOfBoundsException e) {
				}
				i--;
			}
		}
		// If nFromPos is below 2 (or 1), the loop never runs and i starts negative, so the
		// paragraph is clamped to begin at 0.
		if (i < 0) {
			i = 0;
		}
		int nParaSize = nEnd - i;
		int j;
		byte[] buf = new byte[nParaSize];
		for (j = 0; j < nParaSize; j++) {
			buf[j] = mFileMapBuf.get(i + j);
		}

		return buf;
	}
	
	/**
	 * Walks back whole paragraphs, prepending their wrapped lines until there is a page's worth,
	 * then trims surplus lines from the top so the result ends at the old start.
	 */
	protected void pageUp()	{
		if (mBufBegPos < 0)	{
			mBufBegPos = 0;
		}
		
		String strParagraph = "";
		Rect rcVisible = new Rect();
		this.getLocalVisibleRect(rcVisible);
		Paint myPaint = getPaint();
		float	fLineSpacing = myPaint.getFontSpacing() + m_nLineSpacing;
		// m_nLineSpacing / 2 is integer division, so a spacing of 5 subtracts 2.
		float	nVisibleHeight = rcVisible.height() - m_nTextMargin - PROGRESSBAR_INTERVAL_BOTTOM - m_nLineSpacing / 2;
		// For example, 700 px of usable height with 30.5 px per line gives 22 lines; pageDown uses
		// the same formula, so both directions agree on the page size.
		int	nLineCount = (int) (nVisibleHeight / fLineSpacing);
		
		Vector<String> strLines;
		Vector<String> strParaLines = new Vector<String>();
		
		while(strParaLines.size() < nLineCount && mBufBegPos > 0) {
			strLines = new Vector<String>();
			byte[] paraBuf = readParagraphBack(mBufBegPos);
			mBufBegPos -= paraBuf.length;
			try {
				strParagraph = new String(paraBuf, mCharsetName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			strParagraph = strParagraph.replaceAll("\r\n", "").replaceAll("\n", "").replaceAll("\t", " "); // 删除换行符，下面行中不需要换行
			
			// A blank paragraph still takes one display line.
			if (strParagraph.length() == 0) {
				strLines.add(strParagraph);
			}
			
			while (strParagraph.length() > 0) {
				int nSize = myPaint.breakText(strParagraph, true, rcVisible.width() - m_nTextMargin * 2, null );
				strLines.add(strParagraph.substring(0, nSize));
				strParagraph = strParagraph.substring(nSize);
				
			}
			strParaLines.addAll(0, strLines); // 特别注意，此处为将strLines的段落插到strParaLines的前面  
			strLines.clear();
		}
		
		// Each line dropped from the top moves the start forward by that line's encoded byte
		// length.
		while(strParaLines.size() > nLineCount) {
			try {
				mBufBegPos += strParaLines.get(0).getBytes(mCharsetName).length;
				strParaLines.remove(0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Leaves end equal to start, the state pageDown expects.
		mBufEndPos = mBufBegPos;
	}
	

	/**
	 * Returns bytes from nFromPos through the next newline unit, or to end of file; for "ab\ncd"
	 * it gives "ab\n" from 0 and "cd" from 3. The UTF-16 loops stop one byte short so each pair
	 * read stays in range.
	 */
	protected byte[] readParagraphForward(int nFromPos) {
		int nStart = nFromPos;
		int i = nStart;
		byte b0, b1;
		if (mCharsetName.equals("UTF-16LE")) {
			while (i < mFileLength - 1) {
				b0 = mFileMapBuf.get(i++);
				b1 = mFileMapBuf.get(i++);
				if (b0 == 0x0a && b1 == 0x00) {
					break;
				}
			}
		} else if (mCharsetName.equals("UTF-16BE")) {
			while (i < mFileLength - 1) {
				b0 = mFileMapBuf.get(i++);
				b1 = mFileMapBuf.get(i++);
				if (b0 == 0x00 && b1 == 0x0a) {
					break;
				}
			}
		} else {
			while (i < mFileLength) {
				b0 = mFileMapBuf.get(i++);
				if (b0 == 0x0a) {
					break;
				}
			}
		}
		int nParaSize = i - nStart;
		byte[] buf = new byte[nParaSize];
		for (i = 0; i < nParaSize; i++) {
			buf[i] = mFileMapBuf.get(nFromPos + i);
		}
		return buf;
	}
	
	protected Vector<String> pageDown()	{
		// Saves the page start on every page build, which is what open resumes from.
		BookConfig.setSharedPref("pos", mBufBegPos);
		
		String strParagraph = "";
		Rect rcVisible = new Rect();
		this.getLocalVisibleRect(rcVisible);
		Paint myPaint = getPaint();
		float	fLineSpacing = myPaint.getFontSpacing() + m_nLineSpacing;
		float	nVisibleHeight = rcVisible.height() - m_nTextMargin - PROGRESSBAR_INTERVAL_BOTTOM - m_nLineSpacing / 2;
		// Same line-count formula as pageUp.
		int	nLineCount = (int) (nVisibleHeight / fLineSpacing);
		
		Vector<String> strLines = new Vector<String>();
		
		while (strLines.size() < nLineCount && mBufEndPos < mFileLength) {
			byte[] paraBuf = readParagraphForward(mBufEndPos);
			mBufEndPos += paraBuf.length;
			try {
				strParagraph = new String(paraBuf, mCharsetName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// 判断下面有没有被替换掉的字符串  
			String strReturn = "";  
			// Remembers which terminator was removed so its bytes can be counted when part of the
			// paragraph is handed back below.
			if (strParagraph.indexOf("\r\n") != -1) {
				strReturn = "\r\n";
				strParagraph = strParagraph.replaceAll("\r\n", "");
			} else if (strParagraph.indexOf("\n") != -1) {
				strReturn = "\n";
				strParagraph = strParagraph.replaceAll("\n", "");
			} else if (strParagraph.indexOf("\t") != -1) {
				strReturn = " ";
				strParagraph = strParagraph.replaceAll("\t", " ");
			}
			
			if (strParagraph.length() == 0) {  // 空行的情况  
				strLines.add(strParagraph);
			}
			
			while (strParagraph.length() > 0) { // 非空行的情况  
				int nSize = myPaint.breakText(strParagraph, true, rcVisible.width() - m_nTextMargin * 2, null);
				strLines.add(strParagraph.substring(0, nSize));
				strParagraph = strParagraph.substring(nSize);
				// Stops mid-paragraph once the page is full, leaving the rest in strParagraph.
				if (strLines.size() >= nLineCount) {
					break;
				}
			}
			
			if (strParagraph.length() != 0) { // 段落未显示完，把剩余部分退回  
				try {
					// For example, "abcdef\n" (7 bytes) with only "abcd" fitting leaves "ef" plus
					// "\n", 3 bytes, so the end moves from p+7 back to p+4.
					mBufEndPos -= (strParagraph + strReturn).getBytes(mCharsetName).length;
				} catch(UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		
		return strLines;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Builds the first page lazily, as after open, when no lines are held yet.
		if(m_lines.size() == 0) {
			m_lines = pageDown();
		}
		Paint pt = getPaint();
		Rect rcVisible = new Rect();
		this.getLocalVisibleRect(rcVisible);
		if(m_lines.size() > 0 ) {
			pt.setColor(m_backColor);
			canvas.drawRect(rcVisible, pt);

			pt.setColor(m_textColor);
			float	fLineSpacing = pt.getFontSpacing() + m_nLineSpacing;
			// Each baseline sits at y plus the ascent so glyph tops start at y; y is an int, so
			// adding the float spacing truncates at each step.
			int y = m_nTextMargin + m_nLineSpacing / 2;
			for (String strLine:m_lines){
				canvas.drawText(strLine, m_nTextMargin, y
					+ Math.abs(pt.getFontMetrics().ascent), pt);
				y += fLineSpacing;
			}
		}

		// 画出阅读进度所占百分比  
		pt.setColor(m_textColor);
		// The percentage uses a fixed 16 px size, not the scaled font size.
		pt.setTextSize(16);
		// Fraction of the file before the page start; a start of 5000 in a 20000-byte file gives
		// 0.25 and "25.0%".
		float fPercent = (float) (1.0 * mBufBegPos / mFileLength);
		DecimalFormat df = new DecimalFormat("#0.0");
		String strPercent = df.format(fPercent * 100) + "%";
		// Reserves room for the widest label, so the bar's right end stays put as the digits
		// change.
		int nPercentWidth = (int) pt.measureText("999.9%") + 1;
		canvas.drawText(strPercent, rcVisible.right - nPercentWidth,
				rcVisible.bottom - 5, pt);
		
		// 画出电子书的进度条
		Rect rcBack = new Rect();
		rcBack.set(rcVisible);
		// The bar takes the bottom PROGRESSBAR_INTERVAL_BOTTOM pixels, inset 8 px top and bottom,
		// and stops 20 px before the percentage text.
		rcBack.top = rcBack.bottom - PROGRESSBAR_INTERVAL_BOTTOM;
		rcBack.left += PROGRESSBAR_INTERVAL_LEFT;
		rcBack.right -= nPercentWidth + 20;
		rcBack.top += 8;
		rcBack.bottom -= 8;
		canvas.drawRect(rcBack, pt);
		
		// 画出进度条的边界线 
		Rect rcHeader = new Rect();
		// One-pixel end ticks extend 5 px above and below the bar.
		rcHeader.set(rcBack);
		rcHeader.top -= 5;
		rcHeader.bottom += 5;
		rcHeader.right = rcHeader.left + 1;
		canvas.drawRect(rcHeader, pt);
		Rect rcTail = new Rect();
		rcTail.set(rcBack);
		rcTail.top -= 5;
		rcTail.bottom += 5;
		rcTail.left = rcTail.right - 1;
		rcTail.right = rcTail.right;
		canvas.drawRect(rcTail, pt);
		
		Rect rcFore = new Rect();
		rcFore.set(rcBack);
		rcFore.top -= 2;
		rcFore.bottom += 2;
		// The filled part is 2 px taller on each side and spans the same fraction of the bar as
		// the percentage.
		rcFore.right = (int) (rcFore.left + rcFore.width() * fPercent);
		canvas.drawRect(rcFore, pt);

		super.onDraw(canvas);
	}
	
	/**
	 * Paints the given lines, percentage and bar onto a caller's canvas without filling the
	 * background; it does nothing for a null canvas or null or empty lines, and the percentage
	 * comes from the current mBufBegPos.
	 */
	public void drawBook(Canvas canvas, Vector<String> line) {
		if((canvas == null) 
        		|| (line == null) 
                || (line.size() <= 0)) {
			return;
		} else {
			Rect rcVisible = new Rect();
			this.getLocalVisibleRect(rcVisible);
			Paint pt = getPaint();
			pt.setColor(m_textColor);
			float	fLineSpacing = pt.getFontSpacing() + m_nLineSpacing;
			int y = m_nTextMargin + m_nLineSpacing / 2;
			for (String strLine : line) {
				canvas.drawText(strLine, m_nTextMargin, y
						+ Math.abs(pt.getFontMetrics().ascent), pt);
				y += fLineSpacing;
			}
			
			// 画出阅读进度所占百分比  
			pt.setColor(m_textColor);
			pt.setTextSize(16);
			float fPercent = (float) (1.0 * mBufBegPos / mFileLength);
			DecimalFormat df = new DecimalFormat("#0.0");
			String strPercent = df.format(fPercent * 100) + "%";
			int nPercentWidth = (int) pt.measureText("999.9%") + 1;
			canvas.drawText(strPercent, rcVisible.right - nPercentWidth,
					rcVisible.bottom - 5, pt);
			
			// 画出电子书的进度条
			Rect rcBack = new Rect();
			rcBack.set(rcVisible);
			rcBack.top = rcBack.bottom - PROGRESSBAR_INTERVAL_BOTTOM;
			rcBack.left += PROGRESSBAR_INTERVAL_LEFT;
			rcBack.right -= nPercentWidth + 20;
			rcBack.top += 8;
			rcBack.bottom -= 8;
			canvas.drawRect(rcBack, pt);
			
			// 画出进度条的边界线 
			Rect rcHeader = new Rect();
			rcHeader.set(rcBack);
			rcHeader.top -= 5;
			rcHeader.bottom += 5;
			rcHeader.right = rcHeader.left + 1;
			canvas.drawRect(rcHeader, pt);
			Rect rcTail = new Rect();
			rcTail.set(rcBack);
			rcTail.top -= 5;
			rcTail.bottom += 5;
			rcTail.left = rcTail.right - 1;
			rcTail.right = rcTail.right;
			canvas.drawRect(rcTail, pt);
			
			Rect rcFore = new Rect();
			rcFore.set(rcBack);
			rcFore.top -= 2;
			rcFore.bottom += 2;
			rcFore.right = (int) (rcFore.left + rcFore.width() * fPercent);
			canvas.drawRect(rcFore, pt);
		}
	}
	
	/**
	 * Jumps to a fraction of the file by converting it to a byte offset, backing up to the start
	 * of that paragraph, then moving forward by whole wrapped lines that end before the target.
	 */
	public void readFromPercent(float fPercent) {
		int nExactPos = (int)(mFileLength * fPercent);
		// A fraction of 1 would index one past the end, so it is clamped to the last byte.
		if(nExactPos >= mFileLength) {
			nExactPos = mFileLength - 1;
		}
		int i;
		i = nExactPos;
		
		// The UTF-16 scan tests the pair ending at i, so after a match i++ lands on the first byte
		// after the newline.
		if(mCharsetName.equals("UTF-16LE") || mCharsetName.equals("UTF-16BE")) {
			while(i >= 2) {
				byte b0 = mFileMapBuf.get(i - 1);
				byte b1 = mFileMapBuf.get(i);
				if(mCharsetName.equals("UTF-16LE")) {
					if(b0 == 0x0a && b1 == 0x00) {
						i++;
						break;
					}
				} else {
					if(b0 == 0x00 && b1 == 0x0a) {
						i++;
						break;
					}
				}
				i--;
			}
			
			if(i < 2) {
				i = 0;
			}
		} else {
			// The single-byte scan tests byte i itself; if no newline is found back to index 1,
			// the page starts at 0.
			while(i >= 1) {
				byte b0 = mFileMapBuf.get(i);
				if(b0 == 0x0a) {
					i++;
					break;
				}
				i--;
			}
			
			if(i < 1) {
				i = 0;
			}
		}
		
		String strParagraph = "";
		Rect rcVisible = new Rect();
		this.getLocalVisibleRect(rcVisible);
		Paint myPaint = getPaint();
		
		mBufBegPos = i;
		mBufEndPos = i;
		
		byte[] paraBuf = readParagraphForward(mBufEndPos);
		
		try {
			strParagraph = new String(paraBuf, mCharsetName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		strParagraph = strParagraph.replaceAll("\r\n", "").replaceAll("\n", "").replaceAll("\t", " "); // 删除换行符，下面行中不需要换行
		
		int nSize;
		String strLine;
		while(strParagraph.length() > 0) {
			nSize = myPaint.breakText(strParagraph, true, rcVisible.width() - m_nTextMargin * 2, null);
			strLine = strParagraph.substring(0, nSize);
			strParagraph = strParagraph.substring(nSize);
			try {
				// With a paragraph at 1000, a target of 1100 and 40-byte lines, the start moves to
				// 1040 and then 1080; the next line would end at 1120, so the page starts at 1080.
				if(mBufEndPos + strLine.getBytes(mCharsetName).length < nExactPos) {
					mBufEndPos += strLine.getBytes(mCharsetName).length;
				} else {
					break;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		mBufBegPos = mBufEndPos;
		m_lines = pageDown();
		invalidate();
	}

	/**
	 * D-pad keys are acted on when released; the superclass result is still returned.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			bookEvent(BOOK_EVENT_UP);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			bookEvent(BOOK_EVENT_DOWN);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			bookEvent(BOOK_EVENT_LEFT);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			bookEvent(BOOK_EVENT_RIGHT);
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * A tap on the bottom strip jumps to that fraction of the book. A horizontal swipe to the
	 * right goes to the previous page and one to the left goes to the next page. Vertical drags
	 * scroll a line on each move event, by direction since the last move.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		Point pt = new Point(x, y);

		Rect rcPBar = new Rect();
		this.getLocalVisibleRect(rcPBar);
		rcPBar.top = rcPBar.bottom - PROGRESSBAR_INTERVAL_BOTTOM;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			mDownPt = pt;
			mMovePt = pt;
			break;
		}

		case MotionEvent.ACTION_UP: {
			if (rcPBar.contains(pt.x, pt.y)) {
				// The fraction is taken across the whole view width, so a tap at x 240 in a
				// 480-wide view gives 0.5, clamped to the range 0 to 1.
				float fPercent = (event.getX() - rcPBar.left) / rcPBar.width();
				if (fPercent < 0){
					fPercent = 0;
				} else if (fPercent > 1){
					fPercent = 1;
				}
				readFromPercent(fPercent);
				break;
			} else if (Math.abs(pt.x - mDownPt.x) > Math
					.abs(pt.y - mDownPt.y)
					&& (pt.x - mDownPt.x) > 0) {
				bookEvent(BOOK_EVENT_LEFT);
				break;
			} else if (Math.abs(pt.x - mDownPt.x) > Math
					.abs(pt.y - mDownPt.y)
					&& (pt.x - mDownPt.x) < 0) {
				bookEvent(BOOK_EVENT_RIGHT);
				break;
			}
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			if (Math.abs(pt.x - mDownPt.x) < Math
					.abs(pt.y - mDownPt.y)
					&& (pt.y - mMovePt.y) > 0) {
				bookEvent(BOOK_EVENT_UP);
			} else if (Math.abs(pt.x - mDownPt.x) < Math
					.abs(pt.y - mDownPt.y)
					&& (pt.y - mMovePt.y) < 0) {
				bookEvent(BOOK_EVENT_DOWN);
			}
			// Updated after each move, so the scroll direction follows the finger's latest motion.
			mMovePt = pt;
			break;
		}

		default:
			break;
		}

		// Every touch event is consumed.
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return super.onTrackballEvent(event);
	}

	/**
	 * LEFT and RIGHT turn whole pages and UP and DOWN scroll single lines; IOExceptions from
	 * paging are only printed.
	 */
	public void bookEvent(short event) {
		switch (event) {
		case BOOK_EVENT_LEFT: // previous page
			try {
				this.prePage();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case BOOK_EVENT_RIGHT: // next page
			try {
				this.nextPage();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case BOOK_EVENT_UP: // previous line
			this.preLine();
			break;
		case BOOK_EVENT_DOWN: // next line
			this.nextLine();
			break;
		default:
			break;
		}
	}
	
	public void recordBookmark() {
		// Only one bookmark is kept; each call overwrites it.
		BookConfig.setSharedPref("bookmark", mBufBegPos);
	}
	
	public void gotoBookmark() {
		// -1 means no bookmark has been saved.
		int tempPos = BookConfig.getSharedPrefInt("bookmark", -1);
		if(tempPos != -1) {
			mBufBegPos = tempPos;
			mBufEndPos = mBufBegPos;
			// With the end set equal to the mark, nextPage starts its page at the mark itself
			// rather than the page after it.
			bookEvent(BOOK_EVENT_RIGHT);
		}
	}
	
	/**
	 * Rebuilds the page from the same start after settings change; a new font size can change how
	 * many bytes fit on it.
	 */
	public void reDraw() {
		getBookSetting();
		mBufEndPos = mBufBegPos;
		m_lines = pageDown();
		invalidate();
	}

	public void getBookSetting() {
		int nFontSizePos = BOOK_FONT_SIZE_POS_DEF;
		int nLineSpacePos = BOOK_LINE_SPACE_POS_DEF;
		String strFontSize[];
		String strLineSpace[];

		// Stored values are indexes into the font_size and line_space resource arrays, whose
		// entries must parse as integers.
		nFontSizePos = BookConfig.getSharedPrefInt("font_size_pos", nFontSizePos);
		nLineSpacePos = BookConfig.getSharedPrefInt("line_space_pos", nLineSpacePos);
		strFontSize = this.getResources().getStringArray(R.array.font_size);
		strLineSpace = this.getResources().getStringArray(R.array.line_space);

		int nFontSize = Integer.valueOf(strFontSize[nFontSizePos]);
		m_backColor = FileResource.getColor(FileBrowserConfig.getBkgColor(), false);
		m_textColor = FileResource.getColor(FileBrowserConfig.getFontColor(), true);
		m_nLineSpacing = Integer.parseInt(strLineSpace[nLineSpacePos]);
		
        DisplayMetrics	dmInfo = new DisplayMetrics();
    	dmInfo = this.getResources().getDisplayMetrics();
    	int nDispWidth = dmInfo.widthPixels;
    	if(dmInfo.widthPixels > dmInfo.heightPixels) {
    		nDispWidth = dmInfo.heightPixels;
    	}
    	// Scales the chosen size by the shorter screen side relative to 320 px; a size of 14 on a
    	// 720-px side gives 31.5, truncated to 31.
    	mFontSize = (int)(nFontSize * (nDispWidth / 320f));
	}	
}
