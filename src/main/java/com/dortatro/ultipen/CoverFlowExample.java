/*
 * Lays out one tappable thumbnail per paper in a row. A tap reports that paper's index to the
 * listener and closes the dialog. The index order must match ImageAdapter's full-size paper list,
 * which uses the same index to pick a page background.
 */
package com.dortatro.ultipen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Shows the papers side by side; tapping one hands its index in mImageIds to the listener.
 */
public class CoverFlowExample extends Dialog {

	public interface onPageChangedListener {
		void pageChanged(int position);
	}

	private onPageChangedListener mListener;
	private Integer[] mImageIds = {
			R.drawable.checked1_small,
			R.drawable.checked2_small,
			R.drawable.plain_small,
			R.drawable.ruled1_small,
			R.drawable.ruled2_small,
			R.drawable.legal_small,
	};

	public CoverFlowExample(Context context, onPageChangedListener listener) {
		super(context);
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Choose Paper");
		LinearLayout papers = new LinearLayout(getContext());
		for (int i = 0; i < mImageIds.length; i++) {
			// An anonymous class can capture only final locals, so each click listener gets its
			// own copy of i.
			final int position = i;
			ImageView paper = new ImageView(getContext());
			paper.setImageResource(mImageIds[i]);
			paper.setPadding(5, 5, 5, 5);
			paper.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mListener.pageChanged(position);
					dismiss();
				}
			});
			papers.addView(paper);
		}
		setContentView(papers);
	}
}
