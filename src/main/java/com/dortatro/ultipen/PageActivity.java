/*
 * Runs one notebook's drawing screen: a page canvas with Pen, Eraser and Clear buttons, invisible
 * back and next tap zones, a top bar, and an options menu. The notebook directory comes from the
 * launching intent, and its numbered PNG files become mBitmapArray, a list of page image paths
 * indexed by page number. Each page turn, send, grid view, pause and destroy first writes the
 * current page image back into that list through savethisPageFirst. Page turns start an animation
 * on mPages and poll it every 100 ms through checkComplete before currentPage changes. Paper
 * choice, brush colour, brush width and the per-notebook page number persist in SharedPreferences.
 */
package com.dortatro.ultipen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortatro.ultipen.ColorPickerDialog.OnColorChangedListener;
import com.dortatro.ultipen.CoverFlowExample.onPageChangedListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class PageActivity extends Activity implements OnColorChangedListener, onPageChangedListener {

	/**
	 * Pen width to restore when leaving the eraser, since the eraser overwrites the paint's width
	 * with 32; it is also the value saved as BRUSHSIZE.
	 */
	private float oldStrokeWidth;
	/**
	 * Index into mImageIds for the page background, so it must stay within 0..5.
	 */
	private int paper;
	private SharedPreferences gPrefs;
	private Editor ed;
	private Pages mPages;
	private Paint mPaint;
	private FrameLayout.LayoutParams p;
	private LinearLayout mLinear;
	private LinearLayout mRightLinear;
	private Button mSend;
	private Button mPage;
	private LinearLayout mFrame;
	private LinearLayout mBottom;
	private FrameLayout mBottomFrame;
	private Button mBack;
	private Button mPen;
	private Button mEraser;
	private Button mDelete;
	private Button mNext;
	private FileInputStream fis;
	private FileOutputStream fos;
	public Context mContext;
	public String FILENAME;
	private MaskFilter mEmboss;
	private MaskFilter mBlur;
	/**
	 * Full path of each page image, where index n holds page n; it is filled from disk in
	 * populateBitmapArray and updated by savethisPageFirst.
	 */
	private ArrayList<String> mBitmapArray = new ArrayList<String>(); 
	private Button mNotes;
	private TextView mText;
	private LinearLayout mTopCenter;
	private TextView mPageNumber;
	private String title;
	/**
	 * currentPage changes only when a flip completes; nextPage and prevPage hold the target until
	 * checkComplete copies one of them in.
	 */
	private int currentPage =0;
	private int nextPage=0;
	private int prevPage=0;
	/**
	 * 1 means a forward flip, -1 means a backward flip and 0 means idle; callers set it before
	 * nextPage or prevPage because both pass it on to mPages.
	 */
	private int flipDirection;
	/**
	 * Consecutive menu item ids starting at Menu.FIRST, matched against getItemId in
	 * onOptionsItemSelected.
	 */
	private static final int COLOR_MENU_ID = Menu.FIRST;
    private static final int EMBOSS_MENU_ID = Menu.FIRST + 1;
    private static final int BLUR_MENU_ID = Menu.FIRST + 2;
    private static final int ERASE_MENU_ID = Menu.FIRST + 3;
    private static final int SRCATOP_MENU_ID = Menu.FIRST + 4;
    private static final int NEXT_MENU_ID = Menu.FIRST +5;
    private static final int PREV_MENU_ID = Menu.FIRST + 6;
    private static final int VIEW_MENU_ID = Menu.FIRST + 7;
    private static final int SEND_MENU_ID = Menu.FIRST + 8;
    
	private ProgressDialog mProgress;
	
	private Boolean loadSaveComplete;
	/**
	 * The order here defines the paper positions used by the stored BACKGROUND value and by the
	 * position passed to pageChanged.
	 */
	private Integer[] mImageIds = {
			R.drawable.checked1,
			R.drawable.checked2,
			R.drawable.plain,
			R.drawable.ruled1,
			R.drawable.ruled2,
			R.drawable.legal,

	};
	
	private Handler progressHandler = new Handler();
	/**
	 * Reposts itself every 100 ms until loadSaveComplete is true, then stops the loop and
	 * dismisses mProgress.
	 */
	private Runnable progress = new Runnable () {
		public void run() {
			if (loadSaveComplete == true) {
			       progressHandler.removeCallbacks(progress);
			       mProgress.dismiss();
				
			}
			else {
				progressHandler.postDelayed(progress, 100);
			}
		}
	};
	
	private Handler flipHandler = new Handler();
	// Polls until the page flip animation has finished, then moves to the new page
	private Runnable checkComplete = new Runnable () {
	
		public void run () {
			// The completion flag and flip state are reset before the page number changes, so that
			// the next nextPage or prevPage starts from an idle view.
			if ( mPages.getComplete() == true) {
				 flipHandler.removeCallbacks(checkComplete);
				 mPages.setComplete(false);
				
				 mPages.setflipDirection(0);
				 mPages.setFlipping(false);
				
				
				 // For example, with currentPage 3 and flipDirection 1, nextPage was set to 4, so
				 // currentPage becomes 4 and mPages is told to show page 4.
				 if (flipDirection == 1) currentPage = nextPage;
				 else if (flipDirection == -1) currentPage = prevPage;
				 flipDirection = 0;
				 mPages.setPagenum(currentPage);
				 mPages.refreshView();
			}
			else {
				 // The animation has not finished yet, so this checks again in 100 ms.
				 flipHandler.postDelayed(checkComplete, 100);
				 Log.d("CHECKING", "********************************");
			}
		}
	};

	
    private int paintColor = Color.BLUE;

	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oldStrokeWidth = 5;
		mContext = this;
        // The notebook id is used both as the directory that holds the page PNGs and as a suffix
        // on the CURRENTPAGE preference key, so each notebook remembers its own page.
        FILENAME = getIntent().getStringExtra("NOTEBOOKID");
    	mBitmapArray.ensureCapacity(32);
        // This must run after FILENAME is set, because it lists that directory.
        populateBitmapArray();
        
        title = getIntent().getStringExtra("TITLE");

		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// BACKGROUND, PAINTCOLOR and BRUSHSIZE are shared by all notebooks, and only the page
		// number is stored per notebook.
		gPrefs = getSharedPreferences("PAGE_ACTIVITY", MODE_PRIVATE);
		paper = gPrefs.getInt("BACKGROUND", 0);
		Log.d("ONCREATE", "*********************************************\nIMAGE " + paper );
		currentPage = gPrefs.getInt("CURRENTPAGE" + FILENAME, 0);
		paintColor = gPrefs.getInt("PAINTCOLOR", paintColor);
		oldStrokeWidth = gPrefs.getFloat("BRUSHSIZE", oldStrokeWidth);
		
		// The emboss uses light direction (1,1,1), ambient 0.4, specular 6 and blur radius 3.5;
		// the menu toggles this filter and the blur filter on the paint.
		mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 },
                0.4f, 6, 3.5f);

        mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(paintColor);
		// Stroke style with round joins and caps draws finger paths as smooth lines instead of
		// filled shapes.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(oldStrokeWidth);
		
		// The root is vertical, with the top bar first and then mBottomFrame, where mPages sits
		// underneath a row of buttons stacked on top of it.
		mFrame = new LinearLayout(this);
		mFrame.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mFrame.setOrientation(LinearLayout.VERTICAL);
		mFrame.setGravity(Gravity.CENTER_HORIZONTAL);

		mLinear = new LinearLayout(this);
		mLinear.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mLinear.setGravity(Gravity.LEFT);
		mLinear.setBackgroundResource(R.drawable.topbar);
		mLinear.setPadding(5, 5, 5, 5);
		
		mNotes = new Button(this);
		mNotes.setText("My NoteBooks");
		mNotes.setGravity(Gravity.LEFT);
		mNotes.setBackgroundResource(R.drawable.buttonback);
		mNotes.setTextColor(Color.WHITE);
		mNotes.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	
		
		mNotes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mLinear.addView(mNotes, mLinear.getChildCount());	
		
		
		mRightLinear = new LinearLayout(this);
		mRightLinear.setGravity(Gravity.RIGHT);
		mRightLinear.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		mText = new TextView(this);

		mText.setText(title);
		mText.setBackgroundColor(Color.TRANSPARENT);
		mText.setTextColor(Color.WHITE);
		mText.setGravity(Gravity.CENTER);
		mText.setTypeface(Typeface.DEFAULT_BOLD);
		mText.setTextSize(30);

		mText.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		
		mRightLinear.addView(mText, mRightLinear.getChildCount());
		mRightLinear.setGravity(Gravity.CENTER_HORIZONTAL);
		
		
		mPage = new Button(this);
		mPage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mPage.setBackgroundResource(R.drawable.page);
		mPage.setText("Paper");
		mPage.setPadding(20, 5, 20, 5);
		
		mPage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker reports the chosen paper back through pageChanged, because this
				// activity is passed in as the listener.
				CoverFlowExample flow = new CoverFlowExample(mContext, (onPageChangedListener) mContext);
				flow.show();
				
			}
		});
		
		mRightLinear.addView(mPage, mRightLinear.getChildCount());
		
		mSend= new Button(this); 
		mSend.setBackgroundResource(R.drawable.send);
		mSend.setText("Send");
		mSend.setPadding(20, 5, 20, 5);
		mSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current page is saved first so that the list passed to SendPages includes
				// the latest strokes.
				savethisPageFirst();
				Intent i = new Intent(mContext, SendPages.class);
				i.putExtra("CURRENTPAGE", currentPage);
				i.putStringArrayListExtra("FILES", mBitmapArray);
				startActivity(i);
			}
		});
		
		mRightLinear.addView(mSend, mRightLinear.getChildCount());
		
		
		mLinear.addView(mRightLinear, mLinear.getChildCount());
		mFrame.addView(mLinear, mFrame.getChildCount());

		mBottomFrame = new FrameLayout(this);
		p = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, Gravity.BOTTOM);
		mBottomFrame.setLayoutParams(p);

	
		mPages = new Pages(this);
		mPages.setPagenum(currentPage);
		mPages.setFileName(FILENAME);
		mPages.setBackgroundResource(mImageIds[paper]);
		mPages.setPaint(mPaint);
		mPages.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mBottomFrame.addView(mPages, mBottomFrame.getChildCount());

		mBottom = new LinearLayout(this);
		mBottom.setBackgroundColor(Color.TRANSPARENT);
		mBottom.setOrientation(LinearLayout.HORIZONTAL);
		mBottom.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mBottom.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

		// mBack and mNext have weight 1 and no background, so they stretch over the remaining
		// width on either side of the middle buttons and act as invisible tap zones for turning
		// pages.
		mBack = new Button(this);
		mBack.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		mBack.setBackgroundColor(Color.TRANSPARENT);
		mBack.setPadding(20, 5, 20, 5);
		mBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				flipDirection = -1;
				prevPage();
			}
		});

		mPen = new Button(this);
		mPen.setBackgroundResource(R.drawable.pen_pressed);
		mPen.setText("Pen");
		mPen.setPadding(20, 5, 20, 5);
		mPen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Returns to pen mode by dropping the CLEAR transfer mode, restoring full alpha,
				// and reapplying the saved colour and width.
				mPen.setBackgroundResource(R.drawable.pen_pressed);
				mEraser.setBackgroundResource(R.drawable.eraser);
				mPaint.setXfermode(null);
				mPaint.setAlpha(0xFF);
				Log.d("SHORTCLICK", "STROKEWIDTH " + oldStrokeWidth);
				mPaint.setColor(paintColor);
				mPaint.setStrokeWidth(oldStrokeWidth);
				mPages.setPaint(mPaint);
			}
		});
		
		mPen.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				mPen.setBackgroundResource(R.drawable.pen_pressed);
				mEraser.setBackgroundResource(R.drawable.eraser);
				mPaint.setXfermode(null);
				mPaint.setAlpha(0xFF);
				mPaint.setColor(paintColor);
				mPaint.setStrokeWidth(oldStrokeWidth);
				// Opens the picker with the current colour and width; the picker's choice arrives
				// in colorChanged.
				ColorPickerDialog p = new ColorPickerDialog(mContext,(OnColorChangedListener) mContext,mPaint.getColor(),mPaint.getStrokeWidth());
				p.show();
				return true;
				
			}
		});

		mEraser = new Button(this);
		mEraser.setBackgroundResource(R.drawable.eraser);
		mEraser.setText("Eraser");
		mEraser.setPadding(20, 5, 20, 5);

		mEraser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The width is recorded only while in pen mode. Otherwise a second eraser tap
				// would store 32 as the pen width, and tapping Pen afterwards would not restore
				// the earlier width, for example 5.
				if (mPaint.getXfermode() == null) oldStrokeWidth = mPaint.getStrokeWidth(); 
				paintColor = mPaint.getColor();
				mPen.setBackgroundResource(R.drawable.pen);
				mEraser.setBackgroundResource(R.drawable.eraser_pressed);
				mPaint.setXfermode(null);
				mPaint.setAlpha(0xFF);
				// CLEAR mode makes strokes erase pixels instead of painting them, here with a
				// fixed 32-pixel width.
				mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				mPaint.setStrokeWidth(32);
				mPages.setPaint(mPaint);
			}
		});

		mDelete = new Button(this);
		mDelete.setBackgroundResource(R.drawable.stop);
		mDelete.setText("Clear");
		mDelete.setPadding(20, 0, 20, 0);
		mDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearPage();
			}
		});

		mNext = new Button(this);
		mNext.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		mNext.setBackgroundColor(Color.TRANSPARENT);
		mNext.setPadding(20, 0, 20, 0);
		mNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				flipDirection = 1;
			 nextPage();
			}
		});

		mBottom.addView(mBack, mBottom.getChildCount());
		mBottom.addView(mPen, mBottom.getChildCount());
		mBottom.addView(mEraser, mBottom.getChildCount());
		mBottom.addView(mDelete, mBottom.getChildCount());
		mBottom.addView(mNext, mBottom.getChildCount());
		mBottomFrame.addView(mBottom, mBottomFrame.getChildCount());

		mFrame.addView(mBottomFrame, mFrame.getChildCount());

		setContentView(mFrame);
		
	}

	private void populateBitmapArray() {
		
		// FILENAME is treated as a directory path; if it is not a directory, mBitmapArray keeps
		// its earlier contents.
		File bitmapThumbnails = new File(FILENAME);
    	Log.d("POPULATE BITMAP ARRAY", FILENAME);
    	FilenameFilter filter = new FilenameFilter() {
    		public boolean accept(File directory, String fileName) {
    			return fileName.endsWith(".png");
    			
    	}
    	};
    	
    	if (bitmapThumbnails != null && bitmapThumbnails.isDirectory() ) {
    		String[] dirList = bitmapThumbnails.list(filter);
    		mBitmapArray = new ArrayList<String>(Arrays.asList(dirList));
    		// Names are sorted by their number with .png removed, so 2.png comes before 10.png,
    		// whereas a string sort would put 10.png first; every name must parse as an int.
    		Collections.sort(mBitmapArray, (a, b) -> Integer.parseInt(a.replace(".png", "")) - Integer.parseInt(b.replace(".png", "")));
    	}
    	
    	for(int j=0; j<mBitmapArray.size(); j++)
    	{
    		// Bare names are turned into full paths, so each entry reads FILENAME, then a slash,
    		// then the name.
    		mBitmapArray.set(j, FILENAME + "/" + mBitmapArray.get(j));
    		Log.d("POPULATE BITMAP ARRAY", mBitmapArray.get(j));
    	}
		
	}

	protected void clearPage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Clear Page?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								mPages.clearPage();
								dialog.cancel();
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
		
	}

	
	 public void nextPage() {
		  
		    // There is no upper bound, because going past the last stored page creates a new page
		    // whose image savethisPageFirst adds at that index.
		    nextPage = currentPage +1;
		    
			// The current page must be saved before the flip starts, because checkComplete changes
			// currentPage, and saves use currentPage as the index.
			savethisPageFirst();
		    Log.d("FLIP DIRECTION IN NEXT PAGE", Integer.toString(flipDirection));
			mPages.setflipDirection(flipDirection);
			
			mPages.setFlipping(true);
			mPages.setComplete(false);
			mPages.startFlipping();
			// The first completion check runs after 100 ms and then repeats in checkComplete until
			// mPages reports the flip as complete.
			flipHandler.postDelayed(checkComplete, 100);
		
	 }						
	 
	 public void prevPage() {
		 prevPage = currentPage - 1 ;
		 
		 // The page is saved even at page 0, where no flip follows and a toast is shown instead.
		 savethisPageFirst();
		 if (currentPage != 0) {
			
			mPages.setflipDirection(flipDirection);
			mPages.setFlipping(true);
			mPages.setComplete(false);
			mPages.startFlipping();
			flipHandler.postDelayed(checkComplete, 100);
			
		 }
		 else {
			 Toast.makeText(this, "At First Page", Toast.LENGTH_LONG).show();
		 }
		 
		 
	 }

	@Override
	public void colorChanged(int color, float brushW) {
		
		paintColor = color;
		oldStrokeWidth = brushW;
		mPaint.setColor(color);
		mPaint.setStrokeWidth(brushW);
		mPages.setPaint(mPaint);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);

        // Menu items appear in the order they are added here, and Emboss, Blur and SrcATop have no
        // icon.
        menu.add(0, PREV_MENU_ID, 0, "Prev Page").setIcon(R.drawable.back);
        
        menu.add(0, COLOR_MENU_ID, 0, "Pen").setIcon(R.drawable.pen);
        
        menu.add(0, NEXT_MENU_ID, 0, "Next Page").setIcon(R.drawable.next);
        
        menu.add(0, VIEW_MENU_ID, 0, "View Pages").setIcon(R.drawable.pageview);
        
        menu.add(0, ERASE_MENU_ID, 0, "Erase").setIcon(R.drawable.eraser);
        menu.add(0, EMBOSS_MENU_ID, 0, "Emboss");
        menu.add(0, BLUR_MENU_ID, 0, "Blur");
        menu.add(0, SRCATOP_MENU_ID, 0, "SrcATop");
        return true;
    }

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);

       return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu choice first drops any transfer mode and restores full alpha, so only Erase
        // and SrcATop below leave a transfer mode set.
        mPaint.setXfermode(null);
        mPaint.setAlpha(0xFF);
        switch (item.getItemId()) {
            case COLOR_MENU_ID:
            	mPen.setBackgroundResource(R.drawable.pen_pressed);
				mEraser.setBackgroundResource(R.drawable.eraser);
                new ColorPickerDialog(this, this, mPaint.getColor(),mPaint.getStrokeWidth()).show();
                return true;
            case EMBOSS_MENU_ID:
                // The filters are compared by identity with the shared instances, so choosing the
                // active filter again removes it, and choosing the other one replaces it.
                if (mPaint.getMaskFilter() != mEmboss) {
                    mPaint.setMaskFilter(mEmboss);
                } else {
                    mPaint.setMaskFilter(null);
                }
                mPages.setPaint(mPaint);
                
                return true;
            case BLUR_MENU_ID:
                if (mPaint.getMaskFilter() != mBlur) {
                   mPaint.setMaskFilter(mBlur);
               } else {
                    mPaint.setMaskFilter(null);
                }
                mPages.setPaint(mPaint);
                
                return true;
            case ERASE_MENU_ID:
            	mPen.setBackgroundResource(R.drawable.pen);
            	mEraser.setBackgroundResource(R.drawable.eraser_pressed);
                // Unlike the Eraser button, this keeps the current stroke width and does not
                // update oldStrokeWidth.
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                mPages.setPaint(mPaint);
                return true;
            case SRCATOP_MENU_ID:
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                // 0x80 is alpha 128 of 255, so strokes are drawn at about half opacity.
                mPaint.setAlpha(0x80);
                mPages.setPaint(mPaint);
                return true;
            case NEXT_MENU_ID:
            	flipDirection = 1;
            	nextPage();
            	 return true;
            case PREV_MENU_ID:
            	flipDirection = -1;
            	prevPage();
            	return true;
            case VIEW_MENU_ID:
            	// The current page is saved first so that the thumbnail grid shows the latest
            	// strokes.
            	savethisPageFirst();
            	Intent i = new Intent (this , ViewPageGrid.class);
            	Log.d("VIEWMENU", "CREATED ACTIVITY");
            	i.putStringArrayListExtra("THUMBNAILS",mBitmapArray);
            	startActivity(i);
            	Log.d("VIEWMENU", "STARTED ACTIVITY");
            	return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("ONSAVE", "*********************");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d("ONRESTORE", "*********************");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("ONRESUME", "*********************");
		// Rereads the paper index, which pageChanged and onPause write to preferences.
		paper = gPrefs.getInt("BACKGROUND", 0);
		Log.d("ONRESUME", "IMAGE " + paper);
    	mBitmapArray.ensureCapacity(32);
		Log.d("ONRESUME", "BACKTYPE " + paper);
		Log.d("ONRESUME", "PAGE# " + currentPage);
		

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("ONPAUSE", "*********************");
		// The page image is saved before preferences are written, and commit writes synchronously
		// so the values are stored before the activity may be stopped.
		savethisPageFirst();
		ed = gPrefs.edit();
		Log.d("ONPAUSE", "BACKTYPE " + paper);
		Log.d("ONPAUSE", "PAGE# " + currentPage);
		ed.putInt("BACKGROUND", paper);
		ed.putInt("CURRENTPAGE" + FILENAME, currentPage);
		// The colour is read from the paint, but the width comes from oldStrokeWidth, so the
		// eraser's width of 32 is never saved as the brush size.
		ed.putInt("PAINTCOLOR", mPaint.getColor());
		ed.putFloat("BRUSHSIZE", oldStrokeWidth);
		ed.commit();
		System.gc();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("ONPAUSE", "*********************");
		// The current page is saved again when the activity is destroyed.
		savethisPageFirst();
		System.gc();
	}
	
	// Saves the current page image before the list is handed on or the page turns
	public void savethisPageFirst () {
		Log.d("SAVETHISPAGEFIRST", "CURRENTPAGE " + currentPage + "\n SIZE"+ mBitmapArray.size());
		// The page number is captured as a final copy because the anonymous Runnable can only read
		// effectively final locals.
		final int pg = currentPage;
		Runnable r = new Runnable () {

			@Override
			public void run() {
				try {
					
					// An existing page image path is replaced. For a new page, add appends when pg
					// equals the size, for example pg 3 with size 3, while a larger pg makes add
					// throw, and that exception is caught below.
					if (pg < mBitmapArray.size()) {
						mBitmapArray.set(pg, mPages.saveImage(pg));
					}
					else {
						mBitmapArray.add(pg, mPages.saveImage(pg));
						
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
			
		};

		// run is called directly, so the save happens synchronously on the calling thread before
		// the caller continues.
		r.run();
	}

	@Override
	public void pageChanged(int position) {

		// The paper choice is saved immediately, not only in onPause, and position must be a valid
		// index into mImageIds.
		ed = gPrefs.edit();
		ed.putInt("BACKGROUND", position);
		ed.commit();
		paper = position;
		mPages.setBackgroundResource(mImageIds[position]);
		// Invalidating the view makes mPages redraw with the new background.
		mPages.invalidate();
		
	}
}
