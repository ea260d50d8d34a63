/*
 * Builds a dialog in code: a colour swatch, four bars, and OK and Cancel buttons. Every bar shares
 * one kind of listener, which rebuilds mColor and mBrushW from all four bars and repaints the
 * swatch. The two fields therefore always hold the latest bar values, and OK hands exactly those
 * to mListener.
 */
package com.dortatro.ultipen;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Sets the pen colour from red, green and blue bars, and the brush width. OK hands both to the
 * listener; Cancel closes without calling it.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color, float brushW);
	}

	private OnColorChangedListener mListener;
	/**
	 * Holds the caller's colour until a bar moves, and an opaque Color.rgb value after that. If OK
	 * is pressed with no bar touched, the initial colour comes back unchanged, alpha included.
	 */
	private int mColor;
	private float mBrushW;
	private LinearLayout mLayout;
	private View mSwatch;
	private SeekBar mRed, mGreen, mBlue, mWidth;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor, float brushW) {
		super(context);
		mListener = listener;
		mColor = initialColor;
		mBrushW = brushW;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Pen");
		mLayout = new LinearLayout(getContext());
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mSwatch = new View(getContext());
		mSwatch.setBackgroundColor(mColor);
		// The swatch is full width and 40 px high.
		mLayout.addView(mSwatch, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 40));
		// Bars are added in the order red, green, blue, width. Width runs from 0 to 64 and starts
		// at the brush width truncated to int, so 12.7 starts at 12.
		mRed = addBar("Red", Color.red(mColor), 255);
		mGreen = addBar("Green", Color.green(mColor), 255);
		mBlue = addBar("Blue", Color.blue(mColor), 255);
		mWidth = addBar("Width", (int) mBrushW, 64);

		LinearLayout buttons = new LinearLayout(getContext());
		Button ok = new Button(getContext());
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passes whatever the last bar move left in the fields.
				mListener.colorChanged(mColor, mBrushW);
				dismiss();
			}
		});
		Button cancel = new Button(getContext());
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		buttons.addView(ok, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		buttons.addView(cancel, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		mLayout.addView(buttons);
		setContentView(mLayout);
	}

	private SeekBar addBar(String label, int progress, int max) {
		TextView text = new TextView(getContext());
		text.setText(label);
		mLayout.addView(text);
		SeekBar bar = new SeekBar(getContext());
		bar.setMax(max);
		// The progress is set before the listener is attached. Building the bars therefore fires
		// no callback while later bar fields such as mBlue are still null.
		bar.setProgress(progress);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Any single bar's move rebuilds the colour from all three colour bars. For
				// example, red 255 with green and blue at 0 gives Color.RED.
				mColor = Color.rgb(mRed.getProgress(), mGreen.getProgress(), mBlue.getProgress());
				mBrushW = mWidth.getProgress();
				mSwatch.setBackgroundColor(mColor);
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		mLayout.addView(bar);
		return bar;
	}
}
