/*
 * Renders the current photo into a square JPEG on a background thread and saves it as a new file.
 * Before the task runs, MainActivity's static state must hold the progress dialog, layout,
 * background choice, crop size and image matrix, and CaptureUtils must hold the source photo path.
 * onPreExecute hides the layout behind the dialog, doInBackground decodes the photo, paints a
 * solid colour or tiled texture, draws the photo over it and writes the file, and onPostExecute
 * restores the screen.
 */
package com.brisavel.telegramprofilepictwocropping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProcessImageTask extends AsyncTask<String, Void, File> {

	/**
	 * These four fields are read from MainActivity once, when the task object is constructed, so
	 * later changes to those statics do not reach a task that already exists.
	 */
	ProgressDialog progressDialog = MainActivity.progressDialog;
	LinearLayout main = MainActivity.main;
	int texture = MainActivity.texture;
	String color = MainActivity.color;
	
	@Override
	protected void onPreExecute() {
		progressDialog.show();
		main.setVisibility(View.GONE);
	}
	
    @Override
    protected File doInBackground(String... params) {
    	
    	// Saves the path first so the catch block can put it back if anything below fails.
    	CaptureUtils.mCurrentPhotoPathOld = CaptureUtils.mCurrentPhotoPath;
    	File file = null;
   	
    	try {    	
    		String oldPath = CaptureUtils.mCurrentPhotoPath;
    		
		    // Read the dimensions of the photo
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(CaptureUtils.mCurrentPhotoPath, bmOptions);
	
		    // Decodes at full resolution with no subsampling, which is why an OutOfMemoryError is
		    // caught below.
		    bmOptions.inJustDecodeBounds = false;
		    bmOptions.inSampleSize = 1;
		    
		    // Force bitmap uninitialize and Garbage collection if necessary
			if(CaptureUtils.bitmap != null && !CaptureUtils.bitmap.isRecycled()) {
				CaptureUtils.bitmap.recycle();
				CaptureUtils.bitmap = null;
			}
		    
		    CaptureUtils.bitmap = BitmapFactory.decodeFile(CaptureUtils.mCurrentPhotoPath, bmOptions);
		 
		    
	    	
		    // square output bitmap
	        Bitmap scratchBmp = Bitmap.createBitmap(Math.min(CaptureUtils.bitmap.getWidth(), CaptureUtils.bitmap.getHeight()), Math.min(CaptureUtils.bitmap.getWidth(), CaptureUtils.bitmap.getHeight()), Bitmap.Config.ARGB_8888);
		    
	        Paint paintBgColor = new Paint();
	        Bitmap tile = null;
	        // A texture of -1 selects a solid colour; any other value indexes
	        // MainActivity.bgArray.
	        if (texture == -1){
	        	// The colour string holds four comma-separated integers in alpha, red, green, blue
	        	// order, so "255,0,0,0" gives opaque black.
	        	String[] splitColor = color.split(",");
	        	paintBgColor.setColor(Color.argb(Integer.parseInt(splitColor[0]), Integer.parseInt(splitColor[1]), Integer.parseInt(splitColor[2]), Integer.parseInt(splitColor[3])));
	        	
	        } else {
	        	// load background image	        	
	        	DisplayMetrics DM = new DisplayMetrics();         	   
	        	((Activity) MainActivity.context).getWindowManager().getDefaultDisplay().getMetrics(DM);
	        	int densityDpi = DM.densityDpi;
	        	BitmapFactory.Options optionsDecode = new BitmapFactory.Options();
        	    optionsDecode.inSampleSize = 1;
	        	tile = BitmapFactory.decodeResource(MainActivity.context.getResources(), MainActivity.bgArray[texture], optionsDecode);
	        	
	    	    // Scales the texture by screen density and by the ratio of the photo's shorter
	    	    // side to MainActivity.imageCropSize; at 400 dpi, a 2000 px shorter side and a
	    	    // crop size of 500, the factor is 2 × 4 = 8.
	    	    float scalingFactor = densityDpi / 200f * ((float) Math.min(CaptureUtils.bitmap.getWidth(), CaptureUtils.bitmap.getHeight()) / (float) MainActivity.imageCropSize);
	    	    
	    	    BitmapShader shader = new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	    	    Matrix matrix = new Matrix();
	    	    matrix.postScale(scalingFactor, scalingFactor);
	    	    shader.setLocalMatrix(matrix);
	    	    paintBgColor.setStyle(Paint.Style.FILL);
	    	    paintBgColor.setShader(shader);
	        }	        
	        
	        // Background bitmap
	        Canvas canvasBgColor = new Canvas(scratchBmp);
	        // Fills the whole square with the background, so any area the photo does not cover
	        // keeps the colour or texture.
	        canvasBgColor.drawRect(new Rect(0, 0, Math.min(CaptureUtils.bitmap.getWidth(), CaptureUtils.bitmap.getHeight()), Math.min(CaptureUtils.bitmap.getWidth(), CaptureUtils.bitmap.getHeight())), paintBgColor);
	        
	        // Force bitmap background uninitialize and Garbage collection once the shader has drawn it
			if(tile != null && !tile.isRecycled()) {
				// The shader has already drawn the tile into scratchBmp, so the tile bitmap is no
				// longer needed.
				tile.recycle();
			}
	 
	        // Image Bitmap
	        Paint paint = new Paint();
	        paint.setDither(false);
	        paint.setFilterBitmap(true);
	        // The photo is mapped onto the square through the preview's matrixToOriginal, and
	        // bitmap filtering smooths any scaled pixels.
	        canvasBgColor.drawBitmap(CaptureUtils.bitmap, MainActivity.image.matrixToOriginal, paint);
	          
	        file = CaptureUtils.setUpPhotoFile();

	        // Write the image in a file (in jpeg format)
	        FileOutputStream fos = new FileOutputStream(file);
        	
        	scratchBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	
        	fos.close();

        	CaptureUtils.scanPhoto(MainActivity.context, file);
        	// Restores the path read at the start of the try block, so the source photo stays the
        	// current one.
        	CaptureUtils.mCurrentPhotoPath = oldPath;
      	
        	// Force bitmap uninitialize and Garbage collection if necessary
			if(scratchBmp != null && !scratchBmp.isRecycled()) {
				scratchBmp.recycle();
			}
        	
			
    	} catch (IOException | OutOfMemoryError e) {
        	e.printStackTrace();
        	// On failure the path reverts to the value saved before the try block, and the caller
        	// receives null.
        	CaptureUtils.mCurrentPhotoPath = CaptureUtils.mCurrentPhotoPathOld;
        	// The result is null when writing fails, or when the photo is too big to decode in memory.
        	file = null;
		}
    
        return file;
    }
    
    @Override
    protected void onPostExecute(File result) {
        
        if (result != null) {
        	// Only a non-null file counts as success and shows the centred confirmation toast.
        	Toast toast = Toast.makeText(main.getContext(), main.getContext().getString(R.string.saved, main.getContext().getString(R.string.app_name)), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0); 
		    toast.show();	
        }
		
		// Runs whether or not saving succeeded, before the dialog is dismissed and the layout is
		// shown again.
		CaptureUtils.handleBigCameraPhoto();
	    
		progressDialog.dismiss();
		main.setVisibility(View.VISIBLE);
    }
}
