/*
 * Drives the image viewer under Robolectric with native graphics. Each test opens it on a file URI
 * from a folder made fresh for that test and checks what it shows, saves and sends. setUp writes
 * the three images and resets the shared ImageConfig settings before opening the viewer, so every
 * test starts on a.png with effect and colours reset. Helpers read back state: shown finds the
 * list position of the current image, pixel renders the view to a screen-sized bitmap, and save
 * fills in and confirms the store dialog. settings, change and back make a round trip through the
 * settings screen, whose outcome the viewer then applies.
 */
package zenlanor.huizhong.imagereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import zenlanor.huizhong.FileBrowser.FileAttribute;
import zenlanor.huizhong.FileBrowser.FileResource;
import zenlanor.huizhong.FileBrowser.FileSelectActivity;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.imagereader.configs.ImageConfig;
import zenlanor.huizhong.imagereader.configs.ImageSettingPrefer;
import zenlanor.huizhong.others.About;

/** The image viewer on a folder holding a.png (red left, blue right), b.jpg (green) and c.gif (red, then blue). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActivityTest {
	/**
	 * Folder on external storage that holds the three images; the viewer lists every file of it.
	 */
	private File mDir;
	private File mPng;
	/**
	 * The viewer opened by setUp; a test that reopens it must also reassign mView, as
	 * aNameWithAPercentSignOpens does.
	 */
	private ImageActivity mActivity;
	private ShowImageView mView;

	@Before
	public void setUp() throws IOException {
		// Report external storage as mounted before the folder is made and the viewer is opened.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mDir = new File(Environment.getExternalStorageDirectory(), "pics");
		mDir.mkdirs();
		// 40 x 30 red; setPixels with stride 20 then writes a 20 x 30 blue block at x 20, y 0, so
		// columns 20 to 39 turn blue.
		Bitmap png = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		png.eraseColor(Color.RED);
		int[] blue = new int[20 * 30];
		Arrays.fill(blue, Color.BLUE);
		png.setPixels(blue, 0, 20, 20, 0, 20, 30);
		mPng = write(png, "a.png", Bitmap.CompressFormat.PNG);
		Bitmap jpg = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		jpg.eraseColor(Color.GREEN);
		write(jpg, "b.jpg", Bitmap.CompressFormat.JPEG);
		// GifDecoderTest.gif builds the bytes of a 4 x 4 GIF from red and blue.
		FileOutputStream out = new FileOutputStream(new File(mDir, "c.gif"));
		out.write(GifDecoderTest.gif(4, 4, Color.RED, Color.BLUE));
		out.close();
		// settings live in one static store for the whole run
		ImageConfig.initPreferences(RuntimeEnvironment.getApplication(), "zenlanor.huizhong.Image");
		// The store outlives each viewer, and tests below change these values through the settings
		// screen, so they are put back before every open.
		ImageConfig.setEffect(0);
		ImageConfig.setBackgroundColor(0);
		ImageConfig.setFontColor(1);
		// Opened only after the settings are reset, so the viewer starts with them.
		mActivity = open(Uri.fromFile(mPng));
		mView = (ShowImageView) mActivity.findViewById(R.id.id_ImageView);
	}

	/**
	 * Compresses at quality 100 into the folder and returns the file; PNG ignores the quality
	 * value and keeps the exact pixels.
	 */
	private File write(Bitmap bitmap, String name, Bitmap.CompressFormat format) throws IOException {
		File file = new File(mDir, name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(format, 100, out);
		out.close();
		return file;
	}

	private static ImageActivity open(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*");
		return Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
	}

	/** The position in the folder's list of the image shown. */
	private int shown() {
		// Scans from 0 for the path whose file name is the shown name plus a dot, so "a" matches
		// a.png but not ab.png; with no match, get runs past the list's end and throws.
		int pos = 0;
		while (!new File(mView.getPathList().get(pos)).getName().startsWith(mView.getCurrentBitmapName() + ".")) {
			pos++;
		}
		return pos;
	}

	/** The screen as drawn; the pixel at x, y of it. */
	private int pixel(int x, int y) {
		// Each call draws the view afresh into a bitmap the size of the display, so x and y are
		// screen pixels and successive calls can see different frames.
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		Bitmap screen = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		mView.draw(new Canvas(screen));
		return screen.getPixel(x, y);
	}

	private void click(int id) {
		mActivity.findViewById(id).performClick();
	}

	/**
	 * Opens the store dialog from the menu, fills in the name, the file-type position and the
	 * quality, and presses OK. The dialog is returned so a test can see whether OK closed it. Type
	 * 0 gives a .jpg and type 1 a .png.
	 */
	private Dialog save(String name, int type, int quality) {
		shadowOf(mActivity).clickMenuItem(ImageActivity.MENU_STORE);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.new_edit_filename)).setText(name);
		((Spinner) dialog.findViewById(R.id.spSaveFileType)).setSelection(type);
		((SeekBar) dialog.findViewById(R.id.pbProgressBar)).setProgress(quality);
		dialog.findViewById(R.id.ok).performClick();
		return dialog;
	}

	@Test
	public void theBrowsersViewIntentOpensTheImageAndItsFolder() {
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(mPng), "image/png");
		assertEquals(ImageActivity.class.getName(),
				mActivity.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		// All three files of the folder are listed, not only the opened one.
		assertEquals(3, mView.getPathList().size());
		assertEquals("a", mView.getCurrentBitmapName());
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		// Ten pixels left of the centre falls in the red half of a.png.
		assertEquals(Color.RED, pixel(dm.widthPixels / 2 - 10, dm.heightPixels / 2));
	}

	@Test
	public void aNameWithAPercentSignOpens() throws IOException {
		// Uri.fromFile encodes % as %25; the name the viewer shows must be the decoded "50%".
		Files.copy(mPng.toPath(), new File(mDir, "50%.png").toPath());
		mActivity = open(Uri.fromFile(new File(mDir, "50%.png")));
		mView = (ShowImageView) mActivity.findViewById(R.id.id_ImageView);
		assertEquals("50%", mView.getCurrentBitmapName());
	}

	@Test
	public void closingTheViewerEndsItsRefreshThread() throws InterruptedException {
		// The viewer from setUp already runs its own thread, so only threads new since this
		// snapshot belong to the viewer built here.
		Set<Thread> before = refreshThreads();
		ActivityController<ImageActivity> viewer = Robolectric.buildActivity(ImageActivity.class,
				new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(mPng), "image/*")).setup();
		Set<Thread> started = refreshThreads();
		started.removeAll(before);
		assertEquals(1, started.size());
		// Destroying the viewer must end the thread; join waits up to five seconds for it.
		viewer.pause().stop().destroy();
		Thread thread = started.iterator().next();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	/** The live threads running a ShowImageView. */
	private static Set<Thread> refreshThreads() {
		// Collects each live thread that has a ShowImageView frame anywhere on its stack; the set
		// keeps a thread once even when several of its frames match.
		Set<Thread> threads = new HashSet<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement element : entry.getValue()) {
				if (element.getClassName().equals(ShowImageView.class.getName())) {
					threads.add(entry.getKey());
				}
			}
		}
		return threads;
	}

	@Test
	public void buttonsGoFirstPreviousNextLast() {
		// Positions are in the viewer's list: with three files, last is 2 and prev from it is 1.
		click(R.id.id_btn_last);
		assertEquals(2, shown());
		click(R.id.id_btn_prev);
		assertEquals(1, shown());
		click(R.id.id_btn_first);
		assertEquals(0, shown());
		click(R.id.id_btn_next);
		assertEquals(1, shown());
	}

	@Test
	public void swipeLeftShowsTheNextImageAndRightThePrevious() {
		// Starting at position 0 means the swipe back has a previous image to return to.
		click(R.id.id_btn_first);
		// 250 to 50 moves the finger left, which shows the next image; 50 to 250 goes back.
		swipe(250, 50);
		assertEquals(1, shown());
		swipe(50, 250);
		assertEquals(0, shown());
	}

	/**
	 * Sends only a down and an up, 50 ms apart at height 100, with no move events between, so the
	 * view judges the swipe from those two points alone.
	 */
	private void swipe(int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		mView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		mView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void zoomButtonsGrowAndShrinkTheImage() {
		// zoomout grows the 40-pixel-wide bitmap to 48, a factor of 1.2, and zoomin brings it back
		// to 40.
		click(R.id.id_btn_zoomout);
		assertEquals(48, mView.getBitmap().getWidth());
		click(R.id.id_btn_zoomin);
		assertEquals(40, mView.getBitmap().getWidth());
	}

	@Test
	public void aGifPlaysItsFramesInTurn() {
		// Steps with next from the first image until c.gif is shown, whatever its place in the
		// list.
		int gif = mView.getPathList().indexOf(new File(mDir, "c.gif").getAbsolutePath());
		click(R.id.id_btn_first);
		while (shown() != gif) {
			click(R.id.id_btn_next);
		}
		// Zoom-in is hidden while a GIF is shown.
		assertEquals(View.GONE, mActivity.mZoomIn.getVisibility());
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		int x = dm.widthPixels / 2;
		int y = dm.heightPixels / 2;
		// Three draws in a row must give red, blue, red: the GIF's two frames in turn.
		assertEquals(Color.RED, pixel(x, y));
		assertEquals(Color.BLUE, pixel(x, y));
		assertEquals(Color.RED, pixel(x, y));
	}

	@Test
	public void saveAsJpegAndPngWithNameAndQuality() {
		// Type 0 at quality 80: the dialog must close and ImageConfig must keep the quality.
		Dialog dialog = save("copy", 0, 80);
		assertFalse(dialog.isShowing());
		assertEquals(80, ImageConfig.getQuality());
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The same Options object is reused; decodeFile fills outMimeType on each call, so the
		// second check reads the PNG's type, not the JPEG's.
		BitmapFactory.decodeFile(new File(ImageConfig.getStorePath(), "copy.jpg").getPath(), options);
		assertEquals("image/jpeg", options.outMimeType);
		save("copy", 1, 80);
		Bitmap saved = BitmapFactory.decodeFile(new File(ImageConfig.getStorePath(), "copy.png").getPath(), options);
		assertEquals("image/png", options.outMimeType);
		// (30, 15) lies in the blue right half, so the saved PNG keeps the pixels unflipped.
		assertEquals(Color.BLUE, saved.getPixel(30, 15));
	}

	@Test
	public void saveRefusesAnEmptyName() {
		// A name of one space leaves the dialog open and writes no " .png".
		Dialog dialog = save(" ", 1, 50);
		assertTrue(dialog.isShowing());
		assertFalse(new File(ImageConfig.getStorePath(), " .png").exists());
	}

	@Test
	public void rotateTurnsTheImageAQuarter() {
		// A quarter turn swaps 40 x 30 to 30 x 40, and red at (15, 5) sits at the top, where a
		// clockwise turn puts the left half.
		shadowOf(mActivity).clickMenuItem(ImageActivity.MENU_ROTATE);
		assertEquals(30, mView.getBitmap().getWidth());
		assertEquals(40, mView.getBitmap().getHeight());
		assertEquals(Color.RED, mView.getBitmap().getPixel(15, 5));
	}

	@Test
	public void deleteRemovesTheFileAndTellsTheBrowser() {
		// Deleting the shown a.png removes it from disk and from the list, 3 to 2, and broadcasts
		// the file browser's delete command with the full path; get(0) is the first broadcast of
		// the test.
		shadowOf(mActivity).clickMenuItem(ImageActivity.MENU_DELETE);
		assertFalse(mPng.exists());
		assertEquals(2, mView.getPathList().size());
		assertEquals("File deleted.", ShadowToast.getTextOfLatestToast());
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("zenlanor.huizhong.FileBrowser.image.action", sent.getAction());
		assertEquals("zenlanor.huizhong.FileBrowser.FILE_DELE", sent.getStringExtra("command"));
		assertEquals(mPng.getAbsolutePath(), sent.getStringExtra("FileName"));
	}

	@Test
	public void detailsOpensTheFileAttributes() {
		// Details sends the folder and the file name as separate extras.
		shadowOf(mActivity).clickMenuItem(ImageActivity.MENU_DETAILS);
		Intent next = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(FileAttribute.class.getName(), next.getComponent().getClassName());
		assertEquals(mDir.getAbsolutePath(), next.getStringExtra("FilePath"));
		assertEquals("a.png", next.getStringExtra("FileName"));
	}

	@Test
	public void setAsOffersTheAttachChooser() {
		// Set-as wraps an ATTACH_DATA intent for the file URI in a chooser.
		shadowOf(mActivity).clickMenuItem(ImageActivity.MENU_WALLPAPER);
		Intent next = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, next.getAction());
		Intent attach = next.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals(Uri.fromFile(mPng), attach.getData());
	}

	@Test
	public void aboutShowsTheViewersName() {
		shadowOf(mActivity).clickMenuItem(ImageActivity.MENU_ABOUT);
		Intent next = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(About.class.getName(), next.getComponent().getClassName());
		assertEquals("Image Viewer", next.getStringExtra(About.ABOUT_FILENAME));
	}

	/** Opens the settings from the menu; the caller changes them, then closes them with back. */
	private ImageSettingPrefer settings() {
		// The viewer starts the settings for a result with request code 1, and the screen is built
		// from that same intent.
		shadowOf(mActivity).clickMenuItem(ImageActivity.MENU_SETTING);
		ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		return Robolectric.buildActivity(ImageSettingPrefer.class, started.intent).setup().get();
	}

	private void change(ImageSettingPrefer settings, String key, String value) {
		// Calls the preference's change listener directly with the value, as a pick from the list
		// would, without opening the list dialog.
		ListPreference pref = (ListPreference) settings.findPreference(key);
		pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value);
	}

	private void back() {
		// Delivers a cancelled result for the settings screen; the tests after back show that the
		// viewer still applies what changed.
		shadowOf(mActivity).receiveResult(new Intent(mActivity, ImageSettingPrefer.class),
				Activity.RESULT_CANCELED, null);
	}

	@Test
	public void mirrorEffectFlipsTheDrawing() {
		// Effect 1 hides zoom-out and draws the image mirrored, so the left edge of the screen
		// shows the blue right half of a.png.
		change(settings(), "effect", "1");
		back();
		assertEquals(View.GONE, mActivity.mZoomOut.getVisibility());
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		assertEquals(Color.BLUE, pixel(10, dm.heightPixels / 2));
	}

	@Test
	public void colourSettingsPaintTheBackground() {
		// the browser, which opens the viewer, has loaded the colour list
		FileResource.initResource(mActivity);
		ImageSettingPrefer settings = settings();
		// Background 2 shows the summary Red and paints the screen red; font 3 turns the view's
		// paint blue.
		change(settings, "color_background", "2");
		change(settings, "color_font", "3");
		assertEquals("Red", settings.findPreference("color_background").getSummary());
		back();
		assertEquals(Color.RED, pixel(0, 100));
		assertEquals(Color.BLUE, mView.mPaint.getColor());
	}

	@Test
	public void storePathPickedInSettingsIsWhereSavesGo() {
		ImageSettingPrefer settings = settings();
		Preference store = settings.findPreference("store_path");
		store.getOnPreferenceClickListener().onPreferenceClick(store);
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(FileSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(2, pick.intent.getIntExtra("content_type", 0));
		File folder = new File(Environment.getExternalStorageDirectory(), "Saved");
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("file://" + folder.getAbsolutePath())));
		// The summary shows the chosen folder, and the next save lands in it.
		assertEquals(folder.getAbsolutePath(), store.getSummary());
		back();
		save("kept", 1, 50);
		assertTrue(new File(folder, "kept.png").isFile());
	}

	@Test
	public void aContentUriImageIsSampledToTheScreen() throws IOException {
		// 1000 x 800 served through a content URI arrives as 250 x 200, a quarter on each side.
		Bitmap big = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		big.compress(Bitmap.CompressFormat.PNG, 100, out);
		final byte[] data = out.toByteArray();
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(data));
		mActivity = open(uri);
		mView = (ShowImageView) mActivity.findViewById(R.id.id_ImageView);
		assertEquals(250, mView.getBitmap().getWidth());
		assertEquals(200, mView.getBitmap().getHeight());
		// A content URI names no file, so the viewer has no name to show.
		assertNull(mView.getCurrentBitmapName());
	}
}
