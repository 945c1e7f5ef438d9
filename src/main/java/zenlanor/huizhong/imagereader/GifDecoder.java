/*
 * Decodes a GIF stream in one pass: readStream reads the header and global colour table, then
 * walks the blocks and hands each image to readFrame with the disposal method and transparent
 * index from the graphic control extension before it. readFrame LZW-decodes the indexes through
 * decodeData, applies the previous frame's disposal to the shared canvas mImage, paints the new
 * pixels over it and adds a full-size bitmap to mFrames. getCurrentBitmap then walks that list,
 * and closeHandler recycles it; startGif calls closeHandler first. Low-level reads throw at end of
 * stream, so a truncated file keeps the frames decoded before the cut.
 */
package zenlanor.huizhong.imagereader;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Decodes a whole GIF stream into its frames (each one the full picture at that step) and hands
 * them out one by one; the delays in the file are not kept.
 */
public class GifDecoder {
	private static final String TAG = "GifDecoder";
	private static final boolean DBG = false;

	/**
	 * LZW codes are at most 12 bits wide, so tables of 4096 entries hold every code.
	 */
	private static final int MAX_CODES = 4096;

	private Vector<Bitmap> mFrames = new Vector<Bitmap>();
	private int mCurrent = 0;

	private InputStream mIn = null;
	/**
	 * A sub-block's length is one byte, so 256 bytes always hold one.
	 */
	private byte[] mBlock = new byte[256];

	private int mWidth = 0;
	private int mHeight = 0;
	private int[] mGlobalTable = null;
	private int[] mImage = null;	// the picture so far
	/**
	 * Copied before a frame with disposal 3 is drawn, and put back before the next frame.
	 */
	private int[] mSaved = null;	// what disposal 3 restores
	private int mLastDispose = 0;
	/**
	 * The previous frame's area, cleared when its disposal was 2.
	 */
	private Rect mLastRect = null;

	/** Decodes every frame of the stream, then closes it. */
	public void startGif(InputStream inputStream) {
		closeHandler();
		try {
			mIn = new BufferedInputStream(inputStream);
			readStream();
		} catch (IOException e) {
			Log.w(TAG, "startGif(), " + e);
		} finally {
			// Only mFrames and the sizes outlive the call; the stream and work buffers are
			// released.
			try {
				inputStream.close();
			} catch (IOException e) {
			}
			mIn = null;
			mImage = null;
			mSaved = null;
		}
		if (DBG) Log.v(TAG, "startGif(), frames " + mFrames.size());
	}

	/** The next frame; null once after the last one, then the first again. */
	public Bitmap getCurrentBitmap() {
		if (mCurrent >= mFrames.size()) {
			mCurrent = 0;
			return null;
		}
		return mFrames.get(mCurrent++);
	}

	public int getFrameCount() {
		return mFrames.size();
	}

	public void closeHandler() {
		for (Bitmap bitmap : mFrames) {
			bitmap.recycle();
		}
		mFrames.clear();
		mCurrent = 0;
	}

	private void readStream() throws IOException {
		if (read() != 'G' || read() != 'I' || read() != 'F') {
			return;
		}
		// version, 87a or 89a
		read();
		read();
		read();
		mWidth = readShort();
		mHeight = readShort();
		int packed = read();
		read();	// background colour index
		read();	// aspect ratio
		// Bit 7 flags a global table; the low three bits n give 2^(n+1) entries, e.g. n = 7 gives
		// 2 << 7 = 256.
		mGlobalTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : null;
		mImage = new int[mWidth * mHeight];
		mLastDispose = 0;

		int dispose = 0;
		// -1 matches no byte index, so it means no transparency.
		int transIndex = -1;
		while (true) {
			int code = read();
			if (code == 0x2C) {
				readFrame(dispose, transIndex);
				// A control extension applies only to the next image.
				dispose = 0;
				transIndex = -1;
			} else if (code == 0x21) {
				if (read() == 0xF9) {
					// Graphic Control Extension
					read();
					packed = read();
					// Disposal is bits 2 to 4; bit 0 says the index that follows is transparent.
					dispose = (packed >> 2) & 7;
					readShort();
					int index = read();
					transIndex = (packed & 1) != 0 ? index : -1;
				}
				// For a control extension this reads just the terminator; any other extension is
				// skipped whole.
				skipBlocks();
			} else {
				// 0x3B, the trailer
				break;
			}
		}
	}

	private void readFrame(int dispose, int transIndex) throws IOException {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = read();
		boolean interlace = (packed & 0x40) != 0;
		int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : mGlobalTable;
		byte[] pixels = decodeData(iw * ih);

		// what the last frame leaves behind
		if (mLastDispose == 2) {
			for (int y = Math.max(0, mLastRect.top); y < Math.min(mHeight, mLastRect.bottom); y++) {
				for (int x = Math.max(0, mLastRect.left); x < Math.min(mWidth, mLastRect.right); x++) {
					mImage[y * mWidth + x] = 0;
				}
			}
		} else if (mLastDispose == 3 && mSaved != null) {
			mImage = mSaved;
		}
		// Snapshot taken before this frame draws, so disposal 3 restores the picture without it.
		mSaved = (dispose == 3) ? mImage.clone() : null;
		mLastDispose = dispose;
		mLastRect = new Rect(ix, iy, ix + iw, iy + ih);

		// interlaced rows come in four passes: every 8th from 0, every 8th from 4, every 4th from 2, every 2nd from 1
		int pass = 0;
		int step = interlace ? 8 : 1;
		int line = 0;
		for (int i = 0; i < ih; i++) {
			// A loop because a pass can be empty: with ih = 3 the rows come 0, then pass 1 would
			// start at 4, so it goes on to pass 2 and gives 2, then pass 3 gives 1.
			while (line >= ih && pass < 3) {
				pass++;
				line = 8 >> pass;
				step = line * 2;
			}
			int y = iy + line;
			line += step;
			if (y >= mHeight) {
				continue;
			}
			for (int j = 0; j < iw && ix + j < mWidth; j++) {
				int index = pixels[i * iw + j] & 0xff;
				// Transparent or out-of-table indexes leave the earlier picture showing.
				if (index != transIndex && table != null && index < table.length) {
					mImage[y * mWidth + ix + j] = table[index];
				}
			}
		}
		mFrames.add(Bitmap.createBitmap(mImage, mWidth, mHeight, Bitmap.Config.ARGB_8888));
	}

	/** LZW: the colour indexes of one frame; those the data lacks stay 0. */
	private byte[] decodeData(int size) throws IOException {
		byte[] out = new byte[size];
		// Sizes outside 1 to 11 skip the data and return all zeros.
		int minSize = read();
		if (minSize < 1 || minSize > 11) {
			skipBlocks();
			return out;
		}
		// E.g. minSize 8: clear 256, end 257, first new code 258, codes start 9 bits wide.
		int clear = 1 << minSize;
		int end = clear + 1;
		int available = clear + 2;
		int codeSize = minSize + 1;
		int codeMask = (1 << codeSize) - 1;
		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		for (int code = 0; code < clear; code++) {
			suffix[code] = (byte) code;
		}

		int old = -1;
		int first = 0;
		int top = 0;
		int datum = 0;
		int bits = 0;
		int count = 0;
		int pos = 0;
		boolean blocksEnd = false;
		int n = 0;
		while (n < size) {
			if (top == 0) {
				// Bits are taken least significant first, refilling from sub-blocks until a whole
				// code is held.
				while (bits < codeSize && !blocksEnd) {
					if (pos == count) {
						count = readBlock();
						pos = 0;
						if (count == 0) {
							blocksEnd = true;
							break;
						}
					}
					datum |= (mBlock[pos++] & 0xff) << bits;
					bits += 8;
				}
				if (bits < codeSize) {
					break;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;

				if (code == clear) {
					codeSize = minSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					old = -1;
					continue;
				}
				if (code == end || code > available) {
					break;
				}
				// The first code after a clear is output as it is and makes no table entry.
				if (old == -1) {
					stack[top++] = suffix[code];
					old = code;
					first = code;
					continue;
				}
				int inCode = code;
				// A code not yet in the table stands for the previous string plus that string's
				// first byte.
				if (code == available) {
					stack[top++] = (byte) first;
					code = old;
				}
				while (code > clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				stack[top++] = (byte) first;
				if (available < MAX_CODES) {
					prefix[available] = (short) old;
					suffix[available] = (byte) first;
					available++;
					// E.g. at 9 bits, available reaching 512 makes the codes 10 bits wide with
					// mask 1023; growth stops at 12 bits.
					if ((available & codeMask) == 0 && available < MAX_CODES) {
						codeSize++;
						codeMask += available;
					}
				}
				old = inCode;
			}
			out[n++] = stack[--top];
		}
		// Skips what is left so the stream stands at the next block.
		if (!blocksEnd) {
			skipBlocks();
		}
		return out;
	}

	private int[] readColorTable(int colors) throws IOException {
		int[] table = new int[colors];
		for (int i = 0; i < colors; i++) {
			table[i] = 0xff000000 | (read() << 16) | (read() << 8) | read();
		}
		return table;
	}

	/** One data sub-block into mBlock; its size, 0 at the terminator. */
	private int readBlock() throws IOException {
		int size = read();
		if (size == 0) {
			return 0;
		}
		int n = 0;
		while (n < size) {
			int count = mIn.read(mBlock, n, size - n);
			if (count < 0) {
				throw new IOException("truncated GIF");
			}
			n += count;
		}
		return size;
	}

	private void skipBlocks() throws IOException {
		while (readBlock() > 0) {
		}
	}

	private int read() throws IOException {
		int b = mIn.read();
		if (b < 0) {
			throw new EOFException("truncated GIF");
		}
		return b;
	}

	private int readShort() throws IOException {
		// Little-endian: bytes 0x40, 0x01 give 320.
		return read() | (read() << 8);
	}
}
