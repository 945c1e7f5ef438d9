/*
 * Builds small GIFs in memory and checks GifDecoder's frame order, GifPlay's drawing of a streamed
 * GIF, and how a truncated stream is handled. Native graphics mode makes getPixel read real
 * decoded pixels.
 */
package zenlanor.huizhong.imagereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifDecoderTest {

	/** A w x h GIF with one solid frame per colour; every pixel is a literal LZW code. */
	static byte[] gif(int w, int h, int... colors) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Width and height are written in one byte each, so both must stay below 256.
		out.write(new byte[] {'G', 'I', 'F', '8', '9', 'a', (byte) w, 0, (byte) h, 0, (byte) 0x81, 0, 0}, 0, 13);
		// Four palette entries of red, green and blue bytes; write keeps only the low byte of each
		// shift. Frame f paints with entry f, so at most four colours can be used.
		for (int i = 0; i < 4; i++) {
			int c = i < colors.length ? colors[i] : 0;
			out.write(c >> 16);
			out.write(c >> 8);
			out.write(c);
		}
		for (int f = 0; f < colors.length; f++) {
			out.write(new byte[] {0x2C, 0, 0, 0, 0, (byte) w, 0, (byte) h, 0, 0, 2}, 0, 11);
			// 3-bit codes: a clear (4) before every two pixels keeps the code size, then the end (5)
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			int bits = 0;
			int count = 0;
			for (int i = 0; i <= w * h * 3 / 2; i++) {
				// For 4 by 4, w*h*3/2 is 24. Codes at i = 0, 3, ..., 21 are 8 clears, the other 16
				// are pixels of index f, and i = 24 is the end code: 25 codes, or 75 bits.
				int code = i == w * h * 3 / 2 ? 5 : i % 3 == 0 ? 4 : f;
				bits |= code << count;
				// Each full byte leaves the accumulator low end first. 75 bits give 9 bytes here,
				// and the final write adds the last 3 bits, so the block holds 10 bytes.
				for (count += 3; count >= 8; count -= 8, bits >>= 8) {
					data.write(bits);
				}
			}
			data.write(bits);
			out.write(data.size());
			out.write(data.toByteArray(), 0, data.size());
			out.write(0);
		}
		out.write(0x3B);
		return out.toByteArray();
	}

	@Test
	public void framesComeInTurnThenNullOnceThenAgain() {
		GifDecoder decoder = new GifDecoder();
		decoder.startGif(new ByteArrayInputStream(gif(4, 4, Color.RED, Color.BLUE)));
		assertEquals(2, decoder.getFrameCount());
		// Each call returns the next frame; after the last one it returns null once and then
		// starts again from the first.
		assertEquals(Color.RED, decoder.getCurrentBitmap().getPixel(3, 3));
		assertEquals(Color.BLUE, decoder.getCurrentBitmap().getPixel(0, 0));
		assertNull(decoder.getCurrentBitmap());
		assertEquals(Color.RED, decoder.getCurrentBitmap().getPixel(0, 0));
	}

	@Test
	public void aStreamGifPlaysToItsEndAndOnAgain() {
		GifPlay play = new GifPlay(RuntimeEnvironment.getApplication());
		play.playGif(new ByteArrayInputStream(gif(4, 4, Color.RED, Color.BLUE)));
		Bitmap screen = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		// Blue repeats where the decoder's round ends, then red starts the next round.
		int[] shown = {Color.RED, Color.BLUE, Color.BLUE, Color.RED};
		for (int color : shown) {
			play.Draw(canvas, 0, 0);
			assertEquals(color, screen.getPixel(0, 0));
		}
	}

	@Test
	public void aTruncatedStreamKeepsTheWholeFrames() {
		byte[] data = gif(4, 4, Color.RED, Color.BLUE);
		GifDecoder decoder = new GifDecoder();
		// The whole GIF is 72 bytes: 25 of header and palette, 23 per frame and 1 trailer.
		// Dropping 8 cuts the trailer and the end of the second frame's data, leaving one whole
		// frame.
		decoder.startGif(new ByteArrayInputStream(Arrays.copyOf(data, data.length - 8)));
		assertEquals(1, decoder.getFrameCount());
		decoder.closeHandler();
		assertEquals(0, decoder.getFrameCount());
		assertNull(decoder.getCurrentBitmap());
	}
}
