/*
 * Writes a PDF to the path given to the constructor, with each image from a list of file paths on
 * its own letter-size page with zero margins, centred and scaled to fit. The first image is added
 * before the loop, so an empty list throws IndexOutOfBoundsException from get(0).
 */
package com.dortatro.ultipen;

import android.util.Log;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class imagesPDF {
    
    private Document document;
    private PdfWriter writer;
    private String outPDFFile;
    private Image image;
 
    public imagesPDF(String fOut) {
        outPDFFile = fOut;
    }
    
    // Writes each image to its own letter-sized page, scaled to fit
    public void main(ArrayList<String> imagePaths) throws Exception {
 
        document = new Document(PageSize.LETTER, 0, 0, 0, 0);
        PdfWriter.getInstance(document, new FileOutputStream(this.outPDFFile));
 
        document.open();

        image = Image.getInstance(imagePaths.get(0));
        Log.d("IMAGEPDF", "PAGENUM " + Integer.toString(0));
        Log.d("IMAGEPDF", "SIZE " + Integer.toString(imagePaths.size()));
        image.setAlignment(Image.MIDDLE);
        // scaleToFit keeps the image's aspect ratio while shrinking or enlarging it to fit the
        // page's width and height.
        image.scaleToFit(PageSize.LETTER.getWidth(), PageSize.LETTER.getHeight());
        document.add(image);
        // Starts at 1 because the first image is already on the open first page; newPage before
        // each later image gives it a fresh page.
        for(int i=1; i<imagePaths.size(); i++) {
        	Log.d("IMAGEPDF", "PAGENUM " + Integer.toString(i));
            document.newPage();
        	image = Image.getInstance(imagePaths.get(i));
            image.setAlignment(Image.MIDDLE);
            image.scaleToFit(PageSize.LETTER.getWidth(), PageSize.LETTER.getHeight());
            document.add(image);
        }
        
        // Closing finishes the PDF output; without it the file is left incomplete.
        document.close();
    }

}
