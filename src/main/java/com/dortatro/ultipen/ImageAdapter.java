/*
 * Supplies GridView cells that show page bitmaps over a paper drawable, picked by index into
 * mImageIds. Each call builds a new cell, sized from the grid's column width.
 */
package com.dortatro.ultipen;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One cell per page bitmap, in list order, each over the chosen paper.
 */
public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Bitmap> mPages;
	private int mPaper;
	private Integer[] mImageIds = {R.drawable.checked1, R.drawable.checked2, R.drawable.plain, R.drawable.ruled1,
			R.drawable.ruled2, R.drawable.legal};

	public ImageAdapter(Context c, ArrayList<Bitmap> pages, int paper) {
		mContext = c;
		mPages = pages;
		mPaper = paper;
	}

	public int getCount() {
		return mPages.size();
	}

	public Object getItem(int position) {
		return mPages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Bitmap page = mPages.get(position);
		// parent must be a GridView, because the cast is needed to read its column width.
		int w = ((GridView) parent).getColumnWidth();
		ImageView imageView = new ImageView(mContext);
		// The height keeps the page's aspect ratio, multiplying before dividing to keep precision.
		// A 320 by 384 page in a 160 px column is 192 px high, and a null page gets a square cell.
		imageView.setLayoutParams(new GridView.LayoutParams(w, page == null ? w : w * page.getHeight() / page.getWidth()));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// mPaper follows the same paper order as CoverFlowExample's thumbnails. The paper shows
		// through any transparent parts of the page bitmap.
		imageView.setBackgroundResource(mImageIds[mPaper]);
		imageView.setImageBitmap(page);
		return imageView;
	}
}
