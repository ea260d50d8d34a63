/*
 * Drives the launcher under Robolectric. tiles reads each tile's label through the grid's adapter,
 * and answer fills in and closes whichever RenameDialog opened last. The tests create a notebook
 * and open it, rename a notebook that holds a file, and check that Cancel and empty names leave
 * the folder list unchanged.
 */
package com.dortatro.ultipen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NoteBooksTest {

	private final File appname = new File(Environment.getExternalStorageDirectory(), "Android/data/com.dortatro.ultipen/files");

	private NoteBooks start() {
		NoteBooks activity = Robolectric.buildActivity(NoteBooks.class).setup().get();
		// Idling runs any work posted during startup before a test reads the grid.
		shadowOf(activity.getMainLooper()).idle();
		return activity;
	}

	private GridView grid(NoteBooks activity) {
		return (GridView) activity.findViewById(R.id.gridview);
	}

	private String tiles(NoteBooks activity) {
		GridView grid = grid(activity);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each label is followed by '|', so one notebook reads "Maths|New Notebook|".
			names.append(((TextView) grid.getAdapter().getView(i, null, grid)).getText()).append('|');
		}
		return names.toString();
	}

	/** Types name into the open RenameDialog and presses OK or Cancel. */
	private void answer(String name, int button) {
		// Takes the latest dialog, so this must come right after the click that opened it.
		RenameDialog dialog = (RenameDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.gNewFileName)).setText(name);
		dialog.findViewById(button).performClick();
	}

	@Test
	public void newNotebookAppearsAndOpens() {
		NoteBooks activity = start();
		assertEquals("New Notebook|", tiles(activity));
		// With no notebooks the New Notebook tile sits at position 0. After Maths is created that
		// tile moves to 1, and position 0 opens Maths.
		shadowOf(grid(activity)).performItemClick(0);
		answer("Maths", R.id.gCreateButton);
		assertEquals("Maths|New Notebook|", tiles(activity));

		shadowOf(grid(activity)).performItemClick(0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PageActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(new File(appname, "Maths").getAbsolutePath(), started.getStringExtra("NOTEBOOKID"));
		assertEquals("Maths", started.getStringExtra("TITLE"));
	}

	@Test
	public void renameMovesTheFolderAndItsPages() throws Exception {
		new File(appname, "Maths").mkdirs();
		new File(appname, "Maths/0.png").createNewFile();
		NoteBooks activity = start();
		// The listener is called directly with a null view, since the handler uses only the
		// position.
		grid(activity).getOnItemLongClickListener().onItemLongClick(grid(activity), null, 0, 0);
		assertEquals("Maths", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.gNewFileName)).getText().toString());
		answer("Physics", R.id.gCreateButton);
		assertEquals("Physics|New Notebook|", tiles(activity));
		// The page file arriving under the new name shows the folder itself was moved, not a new
		// one made.
		assertTrue(new File(appname, "Physics/0.png").exists());
	}

	@Test
	public void cancelAndEmptyNameChangeNothing() {
		new File(appname, "Maths").mkdirs();
		NoteBooks activity = start();
		grid(activity).getOnItemLongClickListener().onItemLongClick(grid(activity), null, 0, 0);
		answer("Physics", R.id.gCancelButton);
		grid(activity).getOnItemLongClickListener().onItemLongClick(grid(activity), null, 0, 0);
		answer("", R.id.gCreateButton);
		// Once Maths exists, position 1 is the New Notebook tile, and an empty name there makes no
		// folder.
		shadowOf(grid(activity)).performItemClick(1);
		answer("", R.id.gCreateButton);
		assertEquals("Maths|New Notebook|", tiles(activity));
		// Only Maths remains on disk after a Cancel, an empty rename and an empty new name.
		assertEquals("[Maths]", java.util.Arrays.toString(appname.list()));
	}
}
