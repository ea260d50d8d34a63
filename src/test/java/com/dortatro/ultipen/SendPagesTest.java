/*
 * Checks the page grid and the SendPages actions: mailing the current page or the whole notebook
 * as notes.pdf, copying the page PNG to Pictures, sharing it, and going back. send draws on pages
 * 0 and 1, then opens SendPages with the Intent that the Send button started, so the current page
 * is 1 throughout. The last test calls imagesPDF directly and checks where it places an image on a
 * letter page.
 */
package com.dortatro.ultipen;

import static com.dortatro.ultipen.PageActivityTest.button;
import static com.dortatro.ultipen.PageActivityTest.find;
import static com.dortatro.ultipen.PageActivityTest.notebook;
import static com.dortatro.ultipen.PageActivityTest.open;
import static com.dortatro.ultipen.PageActivityTest.pages;
import static com.dortatro.ultipen.PageActivityTest.stroke;
import static com.dortatro.ultipen.PageActivityTest.turn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SendPagesTest {

	private final File notes = new File(Environment.getExternalStorageDirectory(), "Android/data/com.dortatro.ultipen/files/notes.pdf");
	/**
	 * Created for every test instance, so each test has the Maths folder before it opens the
	 * activity.
	 */
	private final File dir = notebook("Maths");

	/** Draws pages 1 and 2 and opens SendPages from the Send button, on page 2. */
	private SendPages send() throws Exception {
		PageActivity activity = open(dir).get();
		stroke(pages(activity), 50);
		turn(activity, PageActivityTest.NEXT);
		stroke(pages(activity), 100);
		button(activity.getWindow().getDecorView(), "Send").performClick();
		// SendPages is built from the Intent that PageActivity actually started, so it gets the
		// same extras.
		return Robolectric.buildActivity(SendPages.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	private Intent chosen(SendPages send, String button) {
		button(send.getWindow().getDecorView(), button).performClick();
		// Every mailing or sharing action finishes SendPages and starts a chooser. The tests
		// examine the Intent wrapped inside it.
		assertTrue(send.isFinishing());
		Intent chooser = shadowOf(send).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void viewPagesShowsEveryPageInOrder() throws Exception {
		// Twelve pages include 10.png and 11.png, which a plain name sort would put before 2.png.
		// Each page's red level, 0 to 220 in steps of 20, shows which file a cell holds.
		for (int i = 0; i < 12; i++) {
			Bitmap page = Bitmap.createBitmap(320, 384, Bitmap.Config.ARGB_8888);
			page.eraseColor(Color.rgb(i * 20, 0, 0));
			page.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(dir, i + ".png")));
		}
		PageActivity activity = open(dir).get();
		// Set after opening but before the grid activity starts. Each cell must then show the same
		// paper pixel that paperDialogSetsBackground expects for index 3.
		activity.getSharedPreferences("PAGE_ACTIVITY", 0).edit().putInt("BACKGROUND", 3).commit();
		shadowOf(activity).clickMenuItem(PageActivityTest.VIEW);
		ViewPageGrid grid = Robolectric.buildActivity(ViewPageGrid.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		GridView view = find(grid.getWindow().getDecorView(), GridView.class).get(0);
		assertEquals(12, view.getAdapter().getCount());
		for (int i = 0; i < 12; i++) {
			ImageView cell = (ImageView) view.getAdapter().getView(i, null, view);
			assertEquals(Color.rgb(i * 20, 0, 0), ((BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(0, 0));
			assertEquals(0xFFFFF5C0, PageActivityTest.background(cell));
		}
	}

	@Test
	public void sendPageMailsOnePagePdf() throws Exception {
		Intent mail = chosen(send(), "Send Page by Email");
		assertEquals(Uri.fromFile(notes), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		// Sending one page writes a single-page PDF, and sending the notebook writes one PDF page
		// per saved page, two here.
		assertEquals(1, new PdfReader(notes.getPath()).getNumberOfPages());
	}

	@Test
	public void sendNotebookMailsEveryPage() throws Exception {
		Intent mail = chosen(send(), "Send Notebook by Email");
		assertEquals(Uri.fromFile(notes), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(2, new PdfReader(notes.getPath()).getNumberOfPages());
	}

	@Test
	public void saveToPhotosCopiesThePage() throws Exception {
		SendPages send = send();
		button(send.getWindow().getDecorView(), "Save Page to Photos").performClick();
		File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/note.png");
		// The copy in Pictures is byte for byte the current page's file, 1.png.
		assertArrayEquals(Files.readAllBytes(new File(dir, "1.png").toPath()), Files.readAllBytes(photo.toPath()));
	}

	@Test
	public void shareOffersThePageAsPng() throws Exception {
		Intent share = chosen(send(), "Share with other Apps");
		assertEquals("image/png", share.getType());
		// The stream points at the page's own PNG file.
		assertEquals(Uri.fromFile(new File(dir, "1.png")), share.getParcelableExtra(Intent.EXTRA_STREAM));

		SendPages send = send();
		// With activity checking on, nothing resolves the share, so a toast appears instead.
		shadowOf(send.getApplication()).checkActivities(true);
		button(send.getWindow().getDecorView(), "Share with other Apps").performClick();
		assertEquals("No application available for sending.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelAndMyNoteBooksGoBack() throws Exception {
		SendPages send = send();
		button(send.getWindow().getDecorView(), "Cancel").performClick();
		assertTrue(send.isFinishing());
		PageActivity activity = open(dir).get();
		button(activity.getWindow().getDecorView(), "My NoteBooks").performClick();
		// My NoteBooks finishes PageActivity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void imagesPdfPutsEachImageOnALetterPage() throws Exception {
		Bitmap image = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
		image.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(dir, "0.png")));
		// imagesPDF takes image paths in order, so the same path twice gives two pages.
		new imagesPDF(notes.getPath()).main(new ArrayList<String>(Arrays.asList(dir + "/0.png", dir + "/0.png")));
		PdfReader pdf = new PdfReader(notes.getPath());
		assertEquals(2, pdf.getNumberOfPages());
		assertEquals(PageSize.LETTER.getWidth(), pdf.getPageSize(2).getWidth(), 0);
		assertEquals(PageSize.LETTER.getHeight(), pdf.getPageSize(2).getHeight(), 0);
		// The image's matrix "w 0 0 h x y cm": scaled to the page's height, it starts at its foot.
		String page = new String(pdf.getPageContent(2));
		// Letter is 612 by 792 points. A 100 by 200 image scaled to the full 792 height grows by
		// 3.96, making it 396 wide, and y 0 puts it at the foot of the page; x is left unchecked.
		assertTrue(page, page.matches("(?s).*396 0 0 792 \\S+ 0 cm.*"));
	}
}
