/*
 * Provides a view that fills its whole area with either a solid colour or a repeating texture.
 * setColor or setTexture builds a new Paint and schedules a redraw, and onDraw paints a rectangle
 * the size of the view with it. The view draws nothing until one of these two setters has been
 * called.
 */
package com.brisavel.telegramprofilepictwocropping;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class ViewBackground extends View {

	public Paint paint;
	public Bitmap tile;
	
	/**
	 * Tiles the background with the drawable resource drawableId.
	 */
	public void setTexture(int drawableId, Activity activity){
		
		// Force Bitmap Background uninitialize and Garbage collection if necessary
		if(tile != null && !tile.isRecycled()) {
			tile.recycle();
			tile = null;
		}
		
		DisplayMetrics DM = new DisplayMetrics();         	   
		activity.getWindowManager().getDefaultDisplay().getMetrics(DM);
    	int densityDpi = DM.densityDpi;
    	
    	BitmapFactory.Options options = new BitmapFactory.Options();
        tile = BitmapFactory.decodeResource(this.getResources(), drawableId, options);
		
        // The tile is scaled by screen density over 200, so at 400 dpi each texture pixel covers
        // two screen pixels.
        float scalingFactor = densityDpi / 200f;
    	
        BitmapShader shader = new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Matrix matrix = new Matrix();
        matrix.postScale(scalingFactor, scalingFactor);
        shader.setLocalMatrix(matrix);
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(shader);
		
		// postInvalidate requests a redraw from any thread, so onDraw will pick up the new paint.
		this.postInvalidate();
	}
	
	public void setColor(int color){
		paint = new Paint();
		paint.setColor(color);
		
		this.postInvalidate();
	}
	
	public ViewBackground(Context context) {
		super(context);
	}
	
	public ViewBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewBackground(Context context, AttributeSet attrs, int defStyle) {
		 super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// With no paint set yet, the view shows only what View's own drawing produces.
		if (paint != null){
			Rect bgRect = new Rect(0, 0, this.getWidth(), this.getHeight());
			canvas.drawRect(bgRect, paint);
		}
	}
}
