/*
 * Keeps one ARGB bitmap per notebook page, loads it from and saves it to a numbered PNG under
 * dirname, and draws finger strokes on it with the paint given through setPaint. Touch events
 * build mPath through touch_start, touch_move and touch_up. onDraw shows the bitmap with the live
 * path on top, and only touch_up draws the stroke into the bitmap through mCanvas. A page-turn
 * animation runs on mHandler: startFlipping posts flipPage, which calls flip once per frame to
 * rebuild the mask and paper paths from FlipData and then repaints. pagenum and dirname choose the
 * file that onSizeChanged and refreshView load.
 */
package com.dortatro.ultipen;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Pages extends View {
	 private Bitmap  mBitmap;
	    private Canvas  mCanvas;
	    private Path    mPath, maskPath,flippedPaperPath;
	    private Paint   mBitmapPaint,mPaint,mPagenumPaint,flipPagePaint;
	    private int width,height,pagenum;
	    private String dirname;
	    
	    /**
	     * Set true by flipPage after the last frame; callers poll it with getComplete and reset it
	     * with setComplete.
	     */
	    private Boolean flipComplete=false;
	    
	    private FileOutputStream fOut;
	    
	    private boolean flipping=false;
	    /**
	     * Chooses the fold movement in flip: 1 moves it from 0 to full width, -1 from full width
	     * to 0, and 0 holds it at half width; flipPage resets it to 0 when the animation ends.
	     */
	    private int flipDirection=0;
	    private FlipData fd;
	    
	    /**
	     * flipPage calls flip for counts 0 through NFRAME, so 11 frames that are nFrameDelay
	     * milliseconds apart.
	     */
	    private int NFRAME=10;
	    private Handler mHandler;
	    /**
	     * Frame counter for flipPage; it is reset to 0 after the last frame, so the next run
	     * starts at frame 0 and flip calls fd.init again.
	     */
	    private int flips=0;
	    private long nFrameDelay=10;

	    private Integer[] mImageIds = {R.drawable.checked1, R.drawable.checked2, R.drawable.plain, R.drawable.ruled1,
	            R.drawable.ruled2, R.drawable.legal};

	    private ActivityManager activityManager;
	    
	    private String extension=".png";
	    
	    public Pages(Context context) {
	        super(context);
	        mHandler=new Handler();
	        fd=new FlipData();
	        mPath = new Path();
	        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

	        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        
	        this.mPagenumPaint=new Paint(Paint.DITHER_FLAG);
	        this.mPagenumPaint.setColor(Color.BLACK);
	        mPagenumPaint.setTextSize(30);
	        
	        this.flipPagePaint=new Paint();
	        this.flipPagePaint.setColor(0xFFFFF9ED);
	        this.flipPagePaint.setShadowLayer(5, -5, 5, 0x99000000);
	       
	        
	    }
	    
	    private Runnable flipPage = new Runnable() {
	    	public void run() {
	    		// While frames remain, the next run is scheduled first and then the current frame
	    		// is built; once flips passes NFRAME nothing is reposted and the flip state is
	    		// cleared.
	    		if(flips<=NFRAME)
	    		{
	    			mHandler.postDelayed(flipPage, nFrameDelay);
	    				flip(flips);
	    				flips++;
	    		}
	    		else
	    		{
	    			mHandler.removeCallbacks(flipPage);
	    			flips=0;
	    			flipping=false;
	    			flipDirection=0;
	    			flipComplete=true;
	    		}
	    	}
	    };
	    
	    public void flip(int flipCount)
	    {
	    	int w=mCanvas.getWidth();
	    	int h=mCanvas.getHeight();
	    	int y0=this.getTop();
	    	// Integer fold position in pixels, evaluated left to right: with NFRAME 10 and w 800,
	    	// direction 1 gives flipCount*80 (0 to 800), direction -1 gives 800-80*flipCount, and
	    	// direction 0 gives 400 on every frame.
	    	int distance=(NFRAME*(1-flipDirection)+flipCount*2*flipDirection)*w/(NFRAME)/2;
	    	// FlipData is set up only on the first frame, with the canvas size and this view's
	    	// top, so later frames reuse that geometry.
	    	if(flipCount==0)
	    		{
	    		fd.init(w, h, y0);
	    		}
	    	fd.pointGenerate(distance,w,h);
	    	maskPath=fd.pathOfTheMask();
	    	flippedPaperPath=fd.pathOfFlippedPaper();
	    	
	    	
	    	// Schedules onDraw, which draws the new paths while flipping is true.
	    	postInvalidate();
	    }
	    

	    @Override
	    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    	
	    	super.onSizeChanged(w, h, oldw, oldh);
	        width=w;
	        height=h;
	        // Page-number text scales with the view, e.g. 40 px on an 800 px wide view.
	        mPagenumPaint.setTextSize(w/20);
	        
	        // An existing bitmap keeps its old size; only a missing one is created at the new size
	        // before the stored page is copied into it.
	        if (mBitmap==null)
	        {
	        	Log.d("ONSIZECHANGED","NULL BITMAP");
	        	Log.d("ONSIZECHANGED","WIDTH "+Integer.toString(w));
	        	Log.d("ONSIZECHANGED","HEIGHT "+Integer.toString(h));
	        	mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	        } else {
	        	Log.d("ONSIZECHANGED","CANNOT SET PIXELS");
	        }
			readBufferedImageAtIndex(pagenum,width, height);
	        // mCanvas wraps mBitmap so touch_up and the page number write into the stored page; on
	        // 800 by 1200 the number sits at (733, 1160).
	        mCanvas = new Canvas(mBitmap);
	        mCanvas.drawText(Integer.toString(pagenum+1),width*11/12, height*29/30, mPagenumPaint);
	    }

	    @Override
	    protected void onDraw(Canvas canvas) {
	        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
	        // The live stroke is drawn over the bitmap, not into it, until touch_up.
	        canvas.drawPath(mPath, mPaint);
	        if(flipping)
	        {
	        	// maskPath and flippedPaperPath are only assigned in flip().
	        	canvas.save();
	        	canvas.clipPath(maskPath);
	        	canvas.restore();
	        	canvas.drawPath(flippedPaperPath, flipPagePaint);
	        }
	    }

	    private float mX, mY;
	    /**
	     * Compared with dx*dx+dy*dy, so a point is added only when it lies at least about 2.8 px
	     * from the last one.
	     */
	    private static final float TOUCH_TOLERANCE = 8;

	    private void touch_start(MotionEvent event) {
	        float x = event.getX();
	        float y = event.getY();
	        mPath.reset();
	        mPath.moveTo(x, y);
	        mX = x;
	        mY = y;
	    }
	    private void touch_move(MotionEvent event) {
	         // Samples batched into this event are replayed first so fast strokes keep their
	         // intermediate points; each accepted point becomes the end of a quadratic segment
	         // whose control point is the previous point.
	         for (int i = 0; i < event.getHistorySize(); i++) {
	             float historicalX = event.getHistoricalX(i);
	             float historicalY = event.getHistoricalY(i);
		        float dx = Math.abs(historicalX - mX);
		        float dy = Math.abs(historicalY - mY);
		        if (dx * dx + dy * dy >= TOUCH_TOLERANCE) {
		            mPath.quadTo(mX, mY, historicalX, historicalY);
		            mX = historicalX;
		            mY = historicalY;
		        }
	         }
	         
	         float x = event.getX();
	         float y = event.getY();

	        float dx = Math.abs(x - mX);
	        float dy = Math.abs(y - mY);
	        if (dx * dx + dy * dy >= TOUCH_TOLERANCE) {
	            mPath.quadTo(mX, mY, x, y);
	            mX = x;
	            mY = y;
	        }
	    }
	    /**
	     * Ends the stroke with a straight line to the lift point and commits it into mBitmap, so
	     * it persists and is written out by saveImage.
	     */
	    private void touch_up(MotionEvent event) {
	        mX = event.getX();
	    	mY = event.getY();
	    	
	        mPath.lineTo(mX, mY);
	        mCanvas.drawPath(mPath, mPaint);
	        // kill this so we don't double draw
	        mPath.reset();
	        
	    }
	    
	    public void setflipPageBitmap(Bitmap bmp)
	    {
	    	
	    }

	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                touch_start(event);
	                invalidate();
	                break;
	            case MotionEvent.ACTION_MOVE:
	            	touch_move(event);
	                invalidate();
	                break;
	            case MotionEvent.ACTION_UP:
	                touch_up(event);
	                invalidate();
	                break;
	        }
	        return true;
	    }
	    
	    public void setflipDirection(int direction)
	    {
	    	flipDirection=direction;
	    }
	   public void setFlipping(boolean flip)
	   {
		   flipping=flip;
	   }
	   
	   /**
	    * Only posts the first frame; setFlipping(true) is needed for onDraw to show the paths, and
	    * flipDirection should be set first because flip reads it on every frame.
	    */
	   public void startFlipping()
	   {
		   mHandler.postDelayed(flipPage, nFrameDelay);
	 
	   }
	   
	   public void setComplete(boolean complete)
	   {
		   this.flipComplete=complete;
	   }
	   
	   public Boolean getComplete()
	   {
		   return this.flipComplete;
	   }
	   
	   public void setPaint(Paint newPaint)
	   {
		   mPaint=newPaint;
	   }
	   
	   public void setBitmap(Bitmap newBitmap)
	   {
		   mBitmap=newBitmap;
	   }
	   
	   public Bitmap getBitmap()
	   {
		   return mBitmap;
	   }
	   
	   public void recycleBitmap()
	   {
		   mBitmap.recycle();
	   }
	   
	   public void setPagenum(int currentPage)
	   {
		   pagenum=currentPage;
	   }
	   
	   public void setFileName(String FILENAME)
	   {
		   dirname=FILENAME;
	   }
	   
	    /**
	     * Reloads the page named by pagenum: clears or creates the bitmap, copies the stored PNG
	     * over it, points mCanvas at it, redraws the page number and repaints. If the file can't
	     * be read, the page stays transparent apart from the number.
	     */
	    public void refreshView()
	    {
	    	if (mBitmap!=null)
	    	{
	    		mBitmap.eraseColor(Color.TRANSPARENT);
	    	}
    		if (mBitmap==null)
	        {
	        	Log.d("REFRESHVIEW","NULL BITMAP");
	        	Log.d("REFRESHVIEW","WIDTH "+Integer.toString(width));
	        	Log.d("REFRESHVIEW","HEIGHT "+Integer.toString(height));
	        	
	        	mBitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

	        } else {
	        	Log.d("REFRESHVIEW","CANNOT SET PIXELS");
	        }
			readBufferedImageAtIndex(pagenum,width, height);
	        if(mCanvas==null)
	        {
	            mCanvas = new Canvas(mBitmap);
	        }else
	        {
	        	mCanvas.setBitmap(mBitmap);
	        }
	    	
	        mCanvas.drawText(Integer.toString(pagenum+1),width*11/12, height*29/30, mPagenumPaint);
	    	
	    	invalidate();
	    }
	    
	    /**
	     * Wipes strokes in memory only; the stored PNG is unchanged until saveImage runs.
	     */
	    public void clearPage()
	    {
	    	mBitmap.eraseColor(Color.TRANSPARENT); 
	    	mCanvas.drawText(Integer.toString(pagenum+1),width*11/12, height*29/30, mPagenumPaint);
	    	invalidate();
	    }
	    
	    /**
	     * Writes mBitmap as a PNG to dirname + "/" + num + ".png" after creating the directory if
	     * needed; returns that path, or null if writing failed. PNG is lossless, so the quality
	     * argument of 100 does not change the output.
	     */
	    public String saveImage(int num)
	    {
	    		String FILENAME = dirname+"/"+Integer.toString(num)+extension;
	    		File f= new File(dirname);
	    		if(!f.exists())
	    		{
	    			f.mkdirs();
	    		}
	    		try {
	    			fOut = new FileOutputStream(new File(FILENAME));
	    			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
	    			fOut.flush();
	    			fOut.close();
	    			
	    		}catch (Exception e) {
	    			e.printStackTrace();
	    			FILENAME=null;
	    		} 
	    		return FILENAME;
	    		
	    	}
	    
	    /**
	     * Copies a w by h block from the decoded PNG into mBitmap at the origin, so both must be
	     * at least that size; any Exception or Error, including a missing file, is logged and
	     * mBitmap keeps its current pixels.
	     */
	    public void readBufferedImageAtIndex(int num,int w, int h)
		{
	    	System.gc();
	    	BufferedInputStream buf;
	    	int[] pixels=null;
	    	 Log.d("READING IMAGE BACK","****************************");
	    		String FILENAME = dirname+"/"+Integer.toString(num)+extension;
	    		int imSize=w*h;
	    		try {
	    				
	    				pixels=new int[imSize];
	    				FileInputStream fIn = new FileInputStream(FILENAME);
		    			buf= new BufferedInputStream(fIn,8192);
		    			// With fIn nulled, closing buf below also closes the file stream it wraps.
		    			fIn=null;
		    			System.gc();
		    			Log.d("READINGIMAGE",Long.toString(getMemory()));
	    				Bitmap bImg=BitmapFactory.decodeStream(buf);
	    				bImg.getPixels(pixels,0,w,0,0,w,h);
	    				mBitmap.setPixels(pixels,0, w, 0, 0, w, h);	    				
	    				pixels = null;
	    				if (fIn != null) {
		    				fIn.close();
	    				}
	    				if (buf != null) {
		    				buf.close();
	    				}
	    		}catch (Exception e) {
	    			Log.e("Error reading file", e.toString());
	    		} catch (Error e) {
	    			e.printStackTrace();
	    		} 
	    	}
	    
	    private Bitmap decodeFile(FileInputStream fis) {
	        Bitmap b = null;            
	        double IMAGE_MAX_SIZE=380;
	        try {
	            //Decode image size
	            BitmapFactory.Options o = new BitmapFactory.Options();
	            o.inJustDecodeBounds = true;

	            BitmapFactory.decodeStream(fis, null, o);
	            int scale = 1;
	            if ((o.outHeight*o.outWidth*4)*1024 > IMAGE_MAX_SIZE) {
	                scale = (int)Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / 
	                   Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
	            }

	            //Decode with inSampleSize
	            BitmapFactory.Options o2 = new BitmapFactory.Options();
	            o2.inSampleSize = scale;
	            b = BitmapFactory.decodeStream(fis, null, o2);

	        } catch (Exception e) {}
	        return b;
	    }
	    
	    /**
	     * Available system memory in MiB, e.g. 1610612736 bytes gives 1536.
	     */
	    public long getMemory()
	    {
	    	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    	activityManager.getMemoryInfo(mi);
	    	return mi.availMem / 1048576L;
	    }
	    
}
