/*
 * Exercises PageActivity through its buttons, menu and touch events, then reads the Pages view's
 * bitmap, its background and the PNG files it saves. Helpers open a notebook folder with the same
 * extras NoteBooks sends. They also find views by type or text in tree order, draw a horizontal
 * stroke, and drive the pen and paper dialogs. Each test then checks pixels on a stroke or 8 px
 * beside it.
 */
package com.dortatro.ultipen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {

	/**
	 * Menu item ids that are passed to clickMenuItem.
	 */
	static final int BLUR = 3, EMBOSS = 2, SRCATOP = 5, NEXT = 6, PREV = 7, VIEW = 8;

	static File notebook(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.dortatro.ultipen/files/" + name);
		// The folder is made under the root that NoteBooks lists, so the activity sees an ordinary
		// notebook.
		dir.mkdirs();
		return dir;
	}

	/** Opens the notebook with the extras that NoteBooks gives. */
	static ActivityController<PageActivity> open(File dir) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class);
		i.putExtra("NOTEBOOKID", dir.getAbsolutePath());
		i.putExtra("TITLE", dir.getName());
		ActivityController<PageActivity> controller = Robolectric.buildActivity(PageActivity.class, i).setup();
		// Idling lets work posted during startup run before a test draws.
		shadowOf(controller.get().getMainLooper()).idle();
		return controller;
	}

	/**
	 * A depth-first search that includes root and visits children in order, so list indexes follow
	 * layout order. For example, the pen dialog's bars come back as red, green, blue, width.
	 */
	static <T extends View> ArrayList<T> find(View root, Class<T> type) {
		ArrayList<T> found = new ArrayList<T>();
		if (type.isInstance(root)) found.add(type.cast(root));
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(find(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}

	/**
	 * Any TextView matches, Buttons included, and the first one with exactly this text wins.
	 */
	static View button(View root, String text) {
		for (TextView view : find(root, TextView.class)) {
			if (text.equals(view.getText().toString())) return view;
		}
		throw new AssertionError("no button " + text);
	}

	static Pages pages(PageActivity activity) {
		return find(activity.getWindow().getDecorView(), Pages.class).get(0);
	}

	static void stroke(View view, float y) {
		long t = SystemClock.uptimeMillis();
		// The stroke runs from x 20 to x 200 at a fixed y. So (100, y) lies on the line and (100,
		// y + 8) lies 8 px beside it.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, y, 0));
	}

	/** Turns the page with the menu and lets the animation run. */
	static void turn(PageActivity activity, int direction) {
		shadowOf(activity).clickMenuItem(direction);
		// One second of idling lets the page-turn animation finish, so the new page is showing.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void pickColour(PageActivity activity, int red, int width, String button) {
		// A long press on Pen opens ColorPickerDialog.
		button(activity.getWindow().getDecorView(), "Pen").performLongClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ArrayList<SeekBar> bars = find(dialog, SeekBar.class);
		bars.get(0).setProgress(red);
		// With green and blue at 0, a red of 255 gives exactly Color.RED.
		bars.get(1).setProgress(0);
		bars.get(2).setProgress(0);
		bars.get(3).setProgress(width);
		button(dialog, button).performClick();
	}

	static void pickPaper(PageActivity activity, int index) {
		button(activity.getWindow().getDecorView(), "Paper").performClick();
		// The thumbnail index follows CoverFlowExample's paper order.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageView.class).get(index).performClick();
	}

	static int background(View view) {
		// This needs the background to be a BitmapDrawable, and takes its top-left pixel as the
		// paper colour.
		return ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void strokeDrawsAndIsSaved() throws Exception {
		File dir = notebook("Maths");
		ActivityController<PageActivity> controller = open(dir);
		Bitmap page = pages(controller.get()).getBitmap();
		// A new page starts fully transparent, and the default pen draws Color.BLUE.
		assertEquals(0, page.getPixel(100, 50));
		stroke(pages(controller.get()), 50);
		assertEquals(Color.BLUE, page.getPixel(100, 50));
		controller.pause();
		// Pausing writes the current page to 0.png in the notebook folder.
		assertEquals(Color.BLUE, BitmapFactory.decodeFile(dir + "/0.png").getPixel(100, 50));
	}

	@Test
	public void penDialogSetsColourAndWidth() {
		PageActivity activity = open(notebook("Maths")).get();
		pickColour(activity, 255, 20, "Cancel");
		stroke(pages(activity), 50);
		assertEquals(Color.BLUE, pages(activity).getBitmap().getPixel(100, 50));
		// After Cancel the default pen is still in use: blue on the line and nothing 8 px away.
		assertEquals(0, pages(activity).getBitmap().getPixel(100, 58));

		pickColour(activity, 255, 20, "OK");
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		stroke(pages(activity), 150);
		assertEquals(Color.RED, pages(activity).getBitmap().getPixel(100, 150));
		// Width 20 covers about 10 px either side of the line, so y 158 turns red for a stroke at
		// 150.
		assertEquals(Color.RED, pages(activity).getBitmap().getPixel(100, 158));
		// A plain tap on Pen keeps the colour and width chosen in the dialog.
		button(activity.getWindow().getDecorView(), "Pen").performClick();
		stroke(pages(activity), 250);
		assertEquals(Color.RED, pages(activity).getBitmap().getPixel(100, 258));
	}

	@Test
	public void eraserRemovesStroke() {
		PageActivity activity = open(notebook("Maths")).get();
		stroke(pages(activity), 50);
		button(activity.getWindow().getDecorView(), "Eraser").performClick();
		stroke(pages(activity), 50);
		// Erasing along the same line returns the pixel to transparent.
		assertEquals(0, pages(activity).getBitmap().getPixel(100, 50));
	}

	@Test
	public void clearAsksFirst() {
		PageActivity activity = open(notebook("Maths")).get();
		stroke(pages(activity), 50);
		button(activity.getWindow().getDecorView(), "Clear").performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Clear Page?", shadowOf(alert).getMessage().toString());
		// The negative button keeps the page. Idling lets the click's handling finish before the
		// pixel is read.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(Color.BLUE, pages(activity).getBitmap().getPixel(100, 50));

		button(activity.getWindow().getDecorView(), "Clear").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		// The positive button clears the page to transparent.
		assertEquals(0, pages(activity).getBitmap().getPixel(100, 50));
	}

	@Test
	public void menuFiltersChangeTheStroke() {
		PageActivity activity = open(notebook("Maths")).get();
		Bitmap page = pages(activity).getBitmap();
		shadowOf(activity).clickMenuItem(BLUR);
		stroke(pages(activity), 50);
		// The first BLUR spreads the stroke's alpha more than 8 px from the line. The second turns
		// blur off, so the next stroke stays sharp.
		assertTrue(Color.alpha(page.getPixel(100, 58)) > 0);
		shadowOf(activity).clickMenuItem(BLUR);
		stroke(pages(activity), 100);
		assertEquals(0, page.getPixel(100, 108));

		shadowOf(activity).clickMenuItem(EMBOSS);
		stroke(pages(activity), 150);
		// EMBOSS leaves a mark that is neither the plain pen colour nor transparent.
		assertTrue(page.getPixel(100, 150) != Color.BLUE && page.getPixel(100, 150) != 0);

		shadowOf(activity).clickMenuItem(SRCATOP);
		stroke(pages(activity), 200);
		// SRCATOP draws only where the page already has pixels, so a stroke on an empty area
		// leaves 0.
		assertEquals(0, page.getPixel(100, 200));
	}

	@Test
	public void pagesTurnAndComeBack() throws Exception {
		File dir = notebook("Maths");
		PageActivity activity = open(dir).get();
		Pages pages = pages(activity);
		stroke(pages, 50);
		shadowOf(activity).clickMenuItem(NEXT);
		// Partway through the turn, the test draws the view onto its own canvas to see the
		// composed frame rather than the page bitmap alone.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(45));
		Bitmap shown = Bitmap.createBitmap(pages.getWidth(), pages.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas during = new Canvas(shown);
		pages.draw(during);
		// Frame 3 of 10: the turned sheet covers the page from the spine to the fold at 3/10.
		assertEquals(0xFFFFF9ED, shown.getPixel(50, 50));
		assertEquals(Color.BLUE, shown.getPixel(150, 50));
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Turning forward saved page 0, and the new page shows only its paper where the old stroke
		// was.
		assertEquals(Color.BLUE, BitmapFactory.decodeFile(dir + "/0.png").getPixel(100, 50));
		pages.draw(new Canvas(shown));
		assertEquals(background(pages), shown.getPixel(100, 50));

		stroke(pages, 100);
		turn(activity, PREV);
		pages.draw(new Canvas(shown));
		assertEquals(Color.BLUE, shown.getPixel(100, 50));
		assertEquals(background(pages), shown.getPixel(100, 100));
		// Turning back saved page 1 to 1.png and restored page 0's stroke.
		assertEquals(Color.BLUE, BitmapFactory.decodeFile(dir + "/1.png").getPixel(100, 100));

		turn(activity, PREV);
		// Going back from the first page only shows a toast.
		assertEquals("At First Page", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paperDialogSetsBackground() {
		PageActivity activity = open(notebook("Maths")).get();
		pickPaper(activity, 3);
		// Paper index 3 is stored in the PAGE_ACTIVITY preferences under BACKGROUND.
		assertEquals(0xFFFFF5C0, background(pages(activity)));
		assertEquals(3, activity.getSharedPreferences("PAGE_ACTIVITY", 0).getInt("BACKGROUND", 0));
	}

	@Test
	public void settingsComeBackAfterRestart() throws Exception {
		File dir = notebook("Maths");
		ActivityController<PageActivity> controller = open(dir);
		pickPaper(controller.get(), 5);
		pickColour(controller.get(), 255, 20, "OK");
		turn(controller.get(), NEXT);
		// The activity is torn down fully, so everything checked next must come back from storage.
		controller.pause().stop().destroy();

		PageActivity activity = open(dir).get();
		// Paper 5, the red pen of width 20 and page 1 all return on reopening.
		assertEquals(0xFFEADCFF, background(pages(activity)));
		stroke(pages(activity), 150);
		assertEquals(Color.RED, pages(activity).getBitmap().getPixel(100, 158));
		button(activity.getWindow().getDecorView(), "Send").performClick();
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, send.getIntExtra("CURRENTPAGE", -1));
		// CURRENTPAGE and FILES carry the page index and the page file paths. The new stroke
		// appearing in file 1 shows that Send saves the page before starting the next activity.
		assertEquals(Color.RED, BitmapFactory.decodeFile(send.getStringArrayListExtra("FILES").get(1)).getPixel(100, 158));
	}
}
