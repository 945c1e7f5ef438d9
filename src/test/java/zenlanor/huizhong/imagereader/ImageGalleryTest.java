/*
 * Opens ImageGalleryActivity and ImageGallerySwitcherActivity on a folder of solid-colour PNGs and
 * checks their Gallery: item count, cell sizes, which item is selected at the start, and how
 * clicks and touches move the selection and change the switcher's picture. setUp writes the folder
 * and picks its first listed file as the URI to open. Some tests add a file, so the count becomes
 * four. Touches are a down and an up, with no moves between.
 */
package zenlanor.huizhong.imagereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import zenlanor.huizhong.FileBrowser.R;

/** Both gallery screens on a folder of three 200 x 100 images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageGalleryTest {
	/**
	 * The file that most tests open both activities on.
	 */
	private Uri mFirst;

	@Before
	public void setUp() throws IOException {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery");
		dir.mkdirs();
		// p0, p1 and p2 are 200 x 100, each one colour, so any pixel tells them apart.
		int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
		for (int i = 0; i < colors.length; i++) {
			Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(colors[i]);
			File file = new File(dir, "p" + i + ".png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		// the galleries list the folder in its own order and open at the file given
		mFirst = Uri.fromFile(dir.listFiles()[0]);
	}

	private static Gallery gallery(android.app.Activity activity) {
		return (Gallery) activity.findViewById(R.id.gallery);
	}

	@Test
	public void galleryListsTheFoldersImages() {
		ImageGalleryActivity activity = Robolectric.buildActivity(ImageGalleryActivity.class,
				new Intent(Intent.ACTION_VIEW, mFirst)).setup().get();
		Gallery gallery = gallery(activity);
		assertEquals(3, gallery.getCount());
		// A cell of the plain gallery is 200 wide, matching the images' width.
		ImageView cell = (ImageView) gallery.getAdapter().getView(1, null, gallery);
		assertEquals(200, cell.getLayoutParams().width);
		// performItemClick returns true only when an item-click listener is set, so this checks
		// that the gallery has one.
		assertTrue(gallery.performItemClick(cell, 1, 1));
	}

	@Test
	public void switcherShowsThePickedImageAndATapKeepsIt() {
		ImageGallerySwitcherActivity activity = Robolectric.buildActivity(ImageGallerySwitcherActivity.class,
				new Intent(Intent.ACTION_VIEW, mFirst)).setup().get();
		Gallery gallery = gallery(activity);
		ImageView cell = (ImageView) gallery.getAdapter().getView(0, null, gallery);
		// The switcher's thumbnails are 80 x 40, the same 2:1 shape as the images.
		assertEquals(80, cell.getLayoutParams().width);
		assertEquals(40, cell.getLayoutParams().height);

		gallery.setSelection(2);
		// Idle the main looper so work queued by setSelection runs before the click.
		shadowOf(Looper.getMainLooper()).idle();
		ImageView picked = (ImageView) gallery.getAdapter().getView(2, null, gallery);
		gallery.performItemClick(picked, 2, 2);
		// The title becomes the clicked position, and the switcher shows the tagged file's
		// picture, compared at pixel (0, 0).
		assertEquals("2", activity.getTitle());
		String path = ((ImageGallerySwitcherActivity.FileImageItem) picked.getTag()).pathFile;
		ImageSwitcher switcher = (ImageSwitcher) activity.findViewById(R.id.switcher);
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) switcher.getCurrentView()).getDrawable();
		assertEquals(BitmapFactory.decodeFile(path).getPixel(0, 0), shown.getBitmap().getPixel(0, 0));

		// a tap keeps the picture; a swipe to the left goes on, from the last to the first
		touch(switcher, 100, 100);
		// A down and an up both at x 100 make a tap, which leaves item 2 selected; 250 to 50 goes
		// left and wraps from item 2, the last of three, to 0.
		assertEquals(2, gallery.getSelectedItemPosition());
		touch(switcher, 250, 50);
		assertEquals(0, gallery.getSelectedItemPosition());
	}

	@Test
	public void bothGalleriesStartAtTheOpenedImageAndTheSwitcherTakesAScreenSwipe() throws IOException {
		File dir = new File(mFirst.getPath()).getParentFile();
		// A 50% name checks URI decoding, and the folder now holds four files.
		Files.copy(new File(mFirst.getPath()).toPath(), new File(dir, "50%.png").toPath());
		// Each file of the folder in turn opens both activities, and each must select that file.
		for (File file : dir.listFiles()) {
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
			Gallery gallery = gallery(Robolectric.buildActivity(ImageGalleryActivity.class, view).setup().get());
			assertEquals(file.getAbsolutePath(), ((ImageGalleryActivity.FileImageItem) gallery.getAdapter()
					.getView(gallery.getSelectedItemPosition(), null, gallery).getTag()).pathFile);
			ImageGallerySwitcherActivity activity = Robolectric.buildActivity(ImageGallerySwitcherActivity.class,
					view).setup().get();
			gallery = gallery(activity);
			int pos = gallery.getSelectedItemPosition();
			assertEquals(file.getAbsolutePath(), ((ImageGallerySwitcherActivity.FileImageItem) gallery.getAdapter()
					.getView(pos, null, gallery).getTag()).pathFile);
			// the finger goes down and up on the screen, over the switcher
			touch(activity.getWindow().getDecorView(), 250, 50);
			// Sent to the decor view rather than the switcher, the swipe still moves on one,
			// wrapping from 3 to 0.
			assertEquals((pos + 1) % 4, gallery.getSelectedItemPosition());
		}
	}

	@Test
	public void anImageFileThatDoesNotDecodeGetsAnEmptyCell() throws IOException {
		// bad.jpg is an empty file, yet it is listed, making four, and every cell still gets a
		// positive width.
		File bad = new File(new File(mFirst.getPath()).getParentFile(), "bad.jpg");
		assertTrue(bad.createNewFile());
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(bad));
		for (Gallery gallery : new Gallery[] {
				gallery(Robolectric.buildActivity(ImageGalleryActivity.class, view).setup().get()),
				gallery(Robolectric.buildActivity(ImageGallerySwitcherActivity.class, view).setup().get())}) {
			assertEquals(4, gallery.getCount());
			for (int i = 0; i < 4; i++) {
				assertTrue(gallery.getAdapter().getView(i, null, gallery).getLayoutParams().width > 0);
			}
		}
	}

	/**
	 * Down at fromX and up at toX 50 ms later, both at height 100; equal x values make a tap.
	 */
	private static void touch(View view, int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 100, 0));
	}
}
