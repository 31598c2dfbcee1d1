package com.brisavel.telegramprofilepictwocropping;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the photo in the crop square, where one finger drags it and two fingers pinch-zoom it.
 */
public class TouchImageView extends ImageView {

	/** Maps the shown, scaled-down photo onto the square on screen. */
	public Matrix matrixToView = new Matrix();
	/**
	 * Maps the full-size photo onto the saved square, whose side is the photo's short side, so the
	 * saved picture is what the square shows.
	 */
	public Matrix matrixToOriginal = new Matrix();
	private int originalWidth, originalHeight;
	private final PointF last = new PointF();
	private float lastDistance;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Centres the whole photo in the square, fitted so that nothing is cut off.
	 */
	public void init() {
		Drawable drawable = getDrawable();
		if (drawable == null) return;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(CaptureUtils.mCurrentPhotoPath, options);
		originalWidth = options.outWidth;
		originalHeight = options.outHeight;
		float side = MainActivity.imageCropSize;
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		float scale = side / Math.max(width, height);
		matrixToView.setScale(scale, scale);
		matrixToView.postTranslate((side - width * scale) / 2, (side - height * scale) / 2);
		apply();
	}

	/**
	 * Turns the photo a quarter turn clockwise about the square's centre.
	 */
	public void rotate() {
		float centre = MainActivity.imageCropSize / 2f;
		matrixToView.postRotate(90, centre, centre);
		apply();
		store();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDistance = distance(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float distance = distance(event);
				float scale = distance / lastDistance;
				matrixToView.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				lastDistance = distance;
			} else {
				matrixToView.postTranslate(event.getX() - last.x, event.getY() - last.y);
			}
			last.set(event.getX(), event.getY());
			apply();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays goes on dragging from where it is.
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(stays), event.getY(stays));
			break;
		case MotionEvent.ACTION_UP:
			store();
			break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	/**
	 * Shows the photo through matrixToView and derives matrixToOriginal from it: full-size pixels
	 * to shown ones, then to the screen's square, then to the saved square.
	 */
	private void apply() {
		setImageMatrix(matrixToView);
		float toShown = (float) getDrawable().getIntrinsicWidth() / originalWidth;
		float toSaved = (float) Math.min(originalWidth, originalHeight) / MainActivity.imageCropSize;
		matrixToOriginal.set(matrixToView);
		matrixToOriginal.preScale(toShown, toShown);
		matrixToOriginal.postScale(toSaved, toSaved);
	}

	/**
	 * Keeps the placement for the next start.
	 */
	private void store() {
		((MainActivity) getContext()).matrixChange(matrixToView, matrixToOriginal);
	}
}
