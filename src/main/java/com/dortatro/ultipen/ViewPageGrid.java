package com.dortatro.ultipen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;

public class ViewPageGrid extends Activity {
	private GridView gridview;			// Grid view to display pages
	private int iViewH, iViewW;			// Variables for phone view size	
	private int paper;					// Index of the paper behind each page
	private Window win;					// Main window for the app
	private ViewGroup.LayoutParams p;	// Layout paramaters for grid view
	private SharedPreferences gPref;	// Shared preferences to store layout of this view
	private ArrayList<Bitmap> bm = new ArrayList<Bitmap>();		//
	private FileInputStream fIn;									//
	private BufferedInputStream buf;								//	Arrays and streams needed to read the thumbnail images
	private ArrayList<String> bmStr = new ArrayList<String>();  	//
	
	public void createView() {
		gridview = new GridView(this);
		
		// layout of grid view
		p = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		gridview.setLayoutParams(p);
		
		// set the size of the grid view based on phone dimensions
		// currently designed for 3 columns of thumbnail images
		gridview.setNumColumns(GridView.AUTO_FIT);
		// onCreate calls this before onResume has measured the display, so the first build always
		// takes the fixed fallback sizes.
		if(iViewH > 0 && iViewW > 0) {
			gridview.setPadding(10, 10, 10, 10);
			gridview.setVerticalSpacing(iViewH/40);
			gridview.setHorizontalSpacing(iViewW/48);
			// Three columns, for example a width of 720 gives columns of 240 and horizontal
			// spacing of 15.
			gridview.setColumnWidth(iViewW/3);
		}else {
			gridview.setPadding(10, 10, 10, 10);
			gridview.setVerticalSpacing(20);
			gridview.setHorizontalSpacing(10);
			gridview.setColumnWidth(180);
		}
		gridview.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);

		gridview.setGravity(Gravity.CENTER);
		gridview.setBackgroundResource(R.drawable.browncover);
		setContentView(gridview);
		
		// The adapter shares the bm list, so bitmaps added later show up once the views are
		// invalidated.
		gridview.setAdapter(new ImageAdapter(this, bm, paper));
		
		// On item click log the position of the clicked page
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	    	{
				Log.d("VIEWGRID", "CLICKED " + Integer.toString(position));
			}
	    	
	    });
	}
	
	/**
	 * Later pages shift down one position, and the grid is not refreshed here.
	 */
	protected void deletePage(int position) {
		bm.remove(position);
	}
	
	/**
	 * Called when view page grid is created
	 * Configures shared preferences and load images
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		win = getWindow();
		win.setFormat(PixelFormat.TRANSLUCENT);
		// Must run before setContentView in createView, which Android requires for window
		// features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Log.d("VIEWPAGEGRID", "STARTED");
		
		// Get the thumbnails for grid view
		bmStr = this.getIntent().getStringArrayListExtra("THUMBNAILS");
		
		// configure shared preferences
		gPref = this.getSharedPreferences("PAGE_ACTIVITY", MODE_PRIVATE);
		// Stays 0 when no background has been saved.
		paper = gPref.getInt("BACKGROUND", 0);
		
		// create and update grid view
		this.createView();
		// Runs after createView because it invalidates the grid view created there.
		updateGrid();
	}
	
	// adds file names of thumbnails to grid, then adapter takes care of the rest
	private void updateGrid() {
		int i;
		// The list index matches the position in bmStr.
		for(i=0; i<bmStr.size(); i++) {
			readImageAtIndex(i,bmStr.get(i));
		}
		gridview.invalidateViews();
		
	}

	public void readBufferedImageAtIndex(int index, String path) {
		try {
			fIn = new FileInputStream(path);
			
			buf = new BufferedInputStream(fIn);

			bm.add(index,BitmapFactory.decodeStream(buf));
				
			if(fIn != null) {
					fIn.close();
			}
			if(buf != null) {
					buf.close();
			}
		} catch (Exception e) {
			Log.e("Error reading file", e.toString());
	    }
	}
	
	// Read image without buffered stream, downsampled by 8
	public void readImageAtIndex(int index, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Each side is cut to an eighth, so a 2400x3200 image decodes to 300x400, 1/64 of the
		// pixels.
		options.inSampleSize = 8;
		try {
			bm.add(index,BitmapFactory.decodeFile(path,options));
		} catch (Exception e) {
			Log.e("Error reading file", e.toString());
			bm.add(index, null);
	    } catch(Error e) {
	    	Log.e("Error reading file", e.toString());
	    	bm.add(index, null);
	    }
		
	}
	
	// Get the dimensions of the phone on resume
	@Override
	protected void onResume() {
		super.onResume();
		
		DisplayMetrics dm = new DisplayMetrics();
		win.getWindowManager().getDefaultDisplay().getMetrics(dm);
		iViewH = dm.heightPixels;
		iViewW = dm.widthPixels;
		Log.d("ON RESUME NOTEBOOK", "******************************");
		Log.d("ON RESUME", "WIDTH " + Integer.toString(iViewH) + " HEIGHT " + Integer.toString(iViewW));
		
		// Only the column width uses the real size here; the padding and spacing keep their
		// createView values.
		gridview.setColumnWidth(iViewW/3);
	}
	
}
