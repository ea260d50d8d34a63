/*
 * Starts the launcher through create, start, resume and visible. It asserts nothing, so it fails
 * only if startup throws.
 */
package com.dortatro.ultipen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: Robolectric, the Android host here, starts the launcher. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Robolectric.buildActivity(NoteBooks.class).create().start().resume().visible();
	}
}
