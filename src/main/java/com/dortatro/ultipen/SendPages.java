/*
 * Offers export choices for the page images listed in the FILES extra, with CURRENTPAGE picking
 * one of them. Its buttons, built in code, either convert images to a PDF at fOut through
 * imagesPDF and open an email chooser with it attached, copy the current PNG into the Pictures
 * directory, share the current file through a chooser, or cancel; each choice finishes the
 * activity. PDF work runs synchronously in the click handler under a progress dialog, which the
 * progress runnable dismisses by polling loadSaveComplete every 100 ms.
 */
package com.dortatro.ultipen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * This will permit the user to save pages elsewhere
 *
 */

public class SendPages extends Activity {

	/**
	 * Set false when a PDF button is pressed and true by createPDF or createAllPDF; read only by
	 * progress.
	 */
	private boolean loadSaveComplete;
	private ProgressDialog mProgress;
	private Context mContext;
	private int currentPage,size;
	private LinearLayout mLinearLayout;
	private Button mSaveInPhotos,mSendPagePDF,mSendNotebookPDF,mCancel,mShare;
	private ArrayList<String> mfileList=new ArrayList<String>();

	/**
	 * fOut is one PDF path under the app's external files directory; both PDF buttons overwrite it
	 * and sendNote attaches it.
	 */
	private String appname= new String(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.dortatro.ultipen/files/");
	private String photodir= new String(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Pictures/");
	private String fOut=new String(appname+"notes.pdf");
	private Handler progressHandler = new Handler();
	/**
	 * Reposts itself every 100 ms until loadSaveComplete is true, then dismisses mProgress. It
	 * runs on the main looper, so a poll can only happen after the click handler that posted it
	 * returns.
	 */
	private Runnable progress = new Runnable() {
		public void run() {
			if(loadSaveComplete)
			{
				progressHandler.removeCallbacks(progress);
				mProgress.dismiss();
			}
			else
				progressHandler.postDelayed(progress, 100);
		}
	};

	
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
		setTitle("Send Page");
        mContext=this;
        mLinearLayout=new LinearLayout(this);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					                                ViewGroup.LayoutParams.FILL_PARENT,
					                                ViewGroup.LayoutParams.FILL_PARENT,1.0f));
        
        // The caller must supply FILES and a CURRENTPAGE index inside it (default 0); size and
        // every button rely on them.
        mfileList= getIntent().getStringArrayListExtra("FILES");
        currentPage=getIntent().getIntExtra("CURRENTPAGE",0);
        // Creates the Pictures directory before any button can copy a file into it.
        makeStorageDir();
        
        size=mfileList.size();
		    mSendPagePDF= new Button(this);
		    mSendPagePDF.setText("Send Page by Email");
		    mSendPagePDF.setTypeface(Typeface.DEFAULT_BOLD);
	        mSendPagePDF.setOnClickListener(new View.OnClickListener(){
	        	public void onClick(View v){
					loadSaveComplete=false;
					// The dialog is shown before the synchronous conversion; because createPDF
					// sets loadSaveComplete to true, the first progress poll dismisses it.
					mProgress = ProgressDialog.show(mContext,"Please wait...", "converting to PDF...", true);
					progressHandler.postDelayed(progress, 100);
					
	        		createPDF(currentPage);
	        		sendNote();
	        		finish();
	        	}
	        });
	        mSendPagePDF.setLayoutParams(new LinearLayout.LayoutParams(
			                                         ViewGroup.LayoutParams.FILL_PARENT,
			                                         ViewGroup.LayoutParams.WRAP_CONTENT));
		    mLinearLayout.addView(mSendPagePDF,mLinearLayout.getChildCount());

		    mSendNotebookPDF= new Button(this);
		    mSendNotebookPDF.setText("Send Notebook by Email");
		    mSendNotebookPDF.setTypeface(Typeface.DEFAULT_BOLD);
	        mSendNotebookPDF.setOnClickListener(new View.OnClickListener(){
	        	public void onClick(View v){
					loadSaveComplete=false;
					mProgress = ProgressDialog.show(mContext,"Please wait...", "converting to PDF...", true);
					progressHandler.postDelayed(progress, 100);
					
	        		createAllPDF();
	        		sendNote();
	        		finish();
	        	}
	        });
	        mSendNotebookPDF.setLayoutParams(new LinearLayout.LayoutParams(
			                                         ViewGroup.LayoutParams.FILL_PARENT,
			                                         ViewGroup.LayoutParams.WRAP_CONTENT));
		    mLinearLayout.addView(mSendNotebookPDF,mLinearLayout.getChildCount());
		    
		    
		    mSaveInPhotos= new Button(this);
		    mSaveInPhotos.setText("Save Page to Photos");
		    mSaveInPhotos.setTypeface(Typeface.DEFAULT_BOLD);
	        mSaveInPhotos.setOnClickListener(new View.OnClickListener(){
	        	public void onClick(View v){
	        		// The target name is fixed, so each save replaces the previous note.png.
	        		copyFile(mfileList.get(currentPage),photodir+"note.png");
	        		finish();
	        	}
	        });
	        mSaveInPhotos.setLayoutParams(new LinearLayout.LayoutParams(
			                                         ViewGroup.LayoutParams.FILL_PARENT,
			                                         ViewGroup.LayoutParams.WRAP_CONTENT));
		    mLinearLayout.addView(mSaveInPhotos,mLinearLayout.getChildCount());

		    mShare= new Button(this);
		    mShare.setText("Share with other Apps");
		    mShare.setTypeface(Typeface.DEFAULT_BOLD);
	        mShare.setOnClickListener(new View.OnClickListener(){
	        	public void onClick(View v){
	    			MimeTypes mMimeTypes =new MimeTypes();
	        		File file = new File(mfileList.get(currentPage));
	        	    Intent i = new Intent();
	        	    i.setAction(Intent.ACTION_SEND);
	        	    i.setType(mMimeTypes.getMimeType(file.getName()));
			    	Log.d("SHARE NOTE",file.getName()+" "+FileUtils.getUri(file).toString());
	        	    i.putExtra(Intent.EXTRA_SUBJECT, "PenSupremacy Notes");
	        	    i.putExtra(Intent.EXTRA_STREAM, FileUtils.getUri(file));

	        	    i = Intent.createChooser(i, "Send");
	        	    // If no app handles ACTION_SEND, a toast is shown; the activity finishes
	        	    // either way.
	        	    try {
	        	        startActivity(i);
	        	    } catch (ActivityNotFoundException e) {
	        	        Toast.makeText(mContext, "No application available for sending.", Toast.LENGTH_SHORT).show();
	        	    }
	        		finish();
	        	}
	        });
	        mShare.setLayoutParams(new LinearLayout.LayoutParams(
			                                         ViewGroup.LayoutParams.FILL_PARENT,
			                                         ViewGroup.LayoutParams.WRAP_CONTENT));
		    mLinearLayout.addView(mShare,mLinearLayout.getChildCount());
		    
		    mCancel= new Button(this);
		    mCancel.setText("Cancel");
		    mCancel.setTextColor(Color.RED);
		    mCancel.setTypeface(Typeface.DEFAULT_BOLD);
		    mCancel.setLayoutParams(new LinearLayout.LayoutParams(
			                                         ViewGroup.LayoutParams.FILL_PARENT,
			                                         ViewGroup.LayoutParams.WRAP_CONTENT));
	        mCancel.setOnClickListener(new View.OnClickListener(){
	        	public void onClick(View v){
	        		finish();
	        	}
	        });
		    mLinearLayout.addView(mCancel,mLinearLayout.getChildCount());
		    
		    setContentView(mLinearLayout);

    }

    /**
     * mkdirs also creates missing parents; failure is only logged, and copyFile later reports it
     * with its toast.
     */
    private void makeStorageDir() {
		File photo= new File(photodir);
		try{
			if (!photo.exists()) {
				if (photo.mkdirs()) {
					Log.d("MAKESTORAGEDIR","CREATED");
				}//mkdir
				else
				{
					Log.d("MAKESTORAGEDIR","CANNOT CREATE PHOTO DIR");
				}
			}//if not exists
		}catch (Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Converts one page image into the PDF at fOut. loadSaveComplete is set before the conversion
     * runs; conversion errors are printed, and the caller still opens the email chooser.
     */
    public void createPDF(int pageIndex)
    {
    	ArrayList<String> fImg= new ArrayList<String>();
    	fImg.add(0,mfileList.get(currentPage));
    	imagesPDF ipdf=new imagesPDF(fOut);
    	loadSaveComplete=true;
    	try{
    		ipdf.main(fImg);
        }catch(Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Like createPDF, but passes every path in mfileList, in list order.
     */
    public void createAllPDF()
    {
    	imagesPDF ipdf=new imagesPDF(fOut);
    	loadSaveComplete=true;
    	try{
    		ipdf.main(mfileList);
        }catch(Exception e) {
        	e.printStackTrace();
        }
    }
    
	@SuppressWarnings("resource")
	public void copyFile(String sourceLocation , String targetLocation) {
        try {

            InputStream in = new FileInputStream(sourceLocation);       
            OutputStream out = new FileOutputStream(targetLocation);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0){
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
        catch (Exception e) 
        {
        	Toast.makeText(mContext, "Could not save to Photos.", Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Opens a chooser for ACTION_SEND with the PDF at fOut attached as a file URI; it must run
	 * after createPDF or createAllPDF has written that file.
	 */
	public void sendNote()
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"PDF Note from PenSupremacy");
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(fOut)));
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
}
