/*
 * Keeps two rectangle paths for a vertical page turn. Both span the page height, starting at the
 * top that init sets. pointGenerate rebuilds them for each frame, and init must come first or top
 * stays 0.
 */
package com.dortatro.ultipen;

import android.graphics.Path;

/**
 * Geometry of a page turn about a vertical fold. The sheet's free edge is at the right; at the
 * fold's x the part right of it is lifted and laid back over the page, mirrored about the fold.
 */
public class FlipData {

	private int top;
	private Path mask = new Path();
	private Path flippedPaper = new Path();

	/** Called once a turn, on its first frame, with the page's size and top. */
	public void init(int w, int h, int y0) {
		top = y0;
	}

	/** distance is the fold's x, from 0 to w. */
	public void pointGenerate(int distance, int w, int h) {
		// The lifted part, distance to w, mirrored about the fold, and cut at the spine.
		int edge = Math.max(0, 2 * distance - w);
		// With w of 100 and the fold at 70, the lifted strip 70..100 lands on 40..70. With the
		// fold at 30 it would reach -40, so it is cut at 0.
		setRect(mask, 0, distance, h);
		setRect(flippedPaper, edge, distance, h);
	}

	private void setRect(Path path, int left, int right, int h) {
		path.reset();
		path.addRect(left, top, right, top + h, Path.Direction.CW);
	}

	/** The part of the page still in view. */
	public Path pathOfTheMask() {
		return mask;
	}

	/** The sheet being turned. */
	public Path pathOfFlippedPaper() {
		return flippedPaper;
	}
}
