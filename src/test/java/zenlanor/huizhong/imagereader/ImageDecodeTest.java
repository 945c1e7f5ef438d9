/*
 * Checks ImageDecode's static helpers under native graphics: drawing a bitmap fitted and centred
 * in a rectangle, turned by an angle and mirrored or not, decoding a file to fit a size, and
 * saving to a path. halves and drawn build the inputs, so each assert reads a pixel at a known
 * place in a 100 x 100 result.
 */
package zenlanor.huizhong.imagereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDecodeTest {

	/** 20 x 10, red on the left half and blue on the right. */
	private static Bitmap halves() {
		Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		int[] blue = new int[100];
		Arrays.fill(blue, Color.BLUE);
		// Stride 10 and a 10 x 10 block at x 10 paint columns 10 to 19 blue.
		bitmap.setPixels(blue, 0, 10, 10, 0, 10, 10);
		return bitmap;
	}

	/** halves() drawn into a 100 x 100 rect, turned by degrees, mirrored or not. */
	private static Bitmap drawn(int degrees, boolean mirror) {
		Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		Rect rect = new Rect(0, 0, 100, 100);
		if (mirror) {
			ImageDecode.drawRotateMirror(canvas, halves(), rect, degrees);
		} else {
			ImageDecode.drawRotate(canvas, halves(), rect, degrees);
		}
		return screen;
	}

	@Test
	public void drawingFitsAndCentresTheBitmap() {
		// 20 x 10 scaled by 5 fills 100 x 50, centred on rows 25 to 74, so row 20 above it stays
		// transparent (0).
		Bitmap plain = drawn(0, false);
		assertEquals(0, plain.getPixel(50, 20));
		assertEquals(Color.RED, plain.getPixel(5, 30));
		assertEquals(Color.BLUE, plain.getPixel(95, 70));
	}

	@Test
	public void mirrorFlipsLeftAndRight() {
		Bitmap mirrored = drawn(0, true);
		assertEquals(Color.BLUE, mirrored.getPixel(5, 50));
		assertEquals(Color.RED, mirrored.getPixel(95, 50));
	}

	@Test
	public void aQuarterTurnStandsTheBitmapUpright() {
		// Turned, the bitmap is 10 x 20, scaled by 5 to 50 x 100 on columns 25 to 74, with red on
		// top; mirrored as well, blue is on top.
		Bitmap turned = drawn(90, false);
		assertEquals(0, turned.getPixel(20, 50));
		assertEquals(Color.RED, turned.getPixel(50, 5));
		assertEquals(Color.BLUE, turned.getPixel(50, 95));
		assertEquals(Color.BLUE, drawn(90, true).getPixel(50, 5));
	}

	@Test
	public void decodeFileSamplesAndFitsTheSize() {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "big.png");
		Bitmap big = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		ImageDecode.saveBitmap2file(big, Bitmap.CompressFormat.PNG, 100, file.getPath());
		// 400 x 300 fitted into 80 x 80 keeps its shape: the width limit gives a factor of 0.2, so
		// 80 x 60. Bounds of 0, 0 leave the full 300 height.
		Bitmap fitted = ImageDecode.decodeFile(file.getPath(), 80, 80);
		assertEquals(80, fitted.getWidth());
		assertEquals(60, fitted.getHeight());
		assertEquals(300, ImageDecode.decodeFile(file.getPath(), 0, 0).getHeight());
	}

	@Test
	public void saveWritesTheFoldersAndTheSamePixels() {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "new/dir/h.png");
		// The save creates the new/dir folders; a null bitmap makes it return false.
		assertTrue(ImageDecode.saveBitmap2file(halves(), Bitmap.CompressFormat.PNG, 50, file.getPath()));
		Bitmap back = BitmapFactory.decodeFile(file.getPath());
		assertEquals(Color.RED, back.getPixel(0, 0));
		assertEquals(Color.BLUE, back.getPixel(19, 9));
		assertFalse(ImageDecode.saveBitmap2file(null, Bitmap.CompressFormat.PNG, 50, file.getPath()));
	}
}
