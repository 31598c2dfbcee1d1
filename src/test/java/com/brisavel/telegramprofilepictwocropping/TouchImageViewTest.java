/*
 * These tests place a photo in the crop square by rotating, resetting, a one-finger drag and a
 * two-finger pinch. Each result is read from MainActivity.image.matrixToView or from the bitmap
 * save() returns. Each placement is also checked to survive a fresh start(). values() reads a
 * matrix into an array, and twoFingers() builds the multi-touch events the pinch needs.
 */
package com.brisavel.telegramprofilepictwocropping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Placing the photo in the crop square. */
public class TouchImageViewTest extends AppTestCase {
	final File dir = RuntimeEnvironment.getApplication().getFilesDir();

	@Test
	public void rotateAndResetAsTheSquareShows() throws Exception {
		MainActivity activity = start();
		select(activity, photo(new File(dir, "wide.png"), 1200, 600));
		activity.colorChanged(255, 0, 0, 255);
		// A copy is kept, so later changes to the view's matrix leave the expected fitted value
		// alone.
		Matrix fitted = new Matrix(MainActivity.image.matrixToView);

		// A quarter turn clockwise: the left (red) half comes on top, the background on both sides.
		click(activity.findViewById(R.id.button_rotate));
		// Turned, the 600 by 300 photo stands 300 wide and 600 tall: red fills the top rows, green
		// the bottom, and columns 0 to 149 and 450 to 599 show the background.
		Bitmap saved = save(activity);
		assertEquals(600, saved.getWidth());
		assertTrue(near(Color.RED, saved.getPixel(300, 150)));
		assertTrue(near(Color.GREEN, saved.getPixel(300, 450)));
		assertTrue(near(Color.BLUE, saved.getPixel(50, 300)));

		// Reset is kept too: the next start shows the photo fitted again.
		click(activity.findViewById(R.id.button_reset));
		assertEquals(fitted, MainActivity.image.matrixToView);
		// Starting again must restore the reset placement, not the turned one.
		start();
		assertEquals(fitted, MainActivity.image.matrixToView);
	}

	@Test
	public void dragAndPinchAreKeptAcrossRestart() throws Exception {
		MainActivity activity = start();
		select(activity, photo(new File(dir, "square.png"), 512, 512));
		float[] before = values(MainActivity.image.matrixToView);
		// A drag of 20 by 10 pixels only moves the translation; the scale stays the same.
		drag(MainActivity.image, 20, 10);
		float[] dragged = values(MainActivity.image.matrixToView);
		assertEquals(before[Matrix.MTRANS_X] + 20, dragged[Matrix.MTRANS_X], 0.01);
		assertEquals(before[Matrix.MTRANS_Y] + 10, dragged[Matrix.MTRANS_Y], 0.01);

		// Two fingers spread from 50 to 100 pixels apart: twice the size.
		MainActivity.image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The second pointer's index 1 is shifted into the action; the fingers start 50 pixels
		// apart.
		MainActivity.image.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150));
		// Moving the second finger to 200 makes the gap 100, twice the first, which gives a factor
		// of 2.
		MainActivity.image.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 200));
		MainActivity.image.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
		// The last finger lifting ends the gesture before the matrix is read.
		MainActivity.image.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 100, 100, 0));
		Matrix placed = new Matrix(MainActivity.image.matrixToView);
		assertEquals(dragged[Matrix.MSCALE_X] * 2, values(placed)[Matrix.MSCALE_X], 0.001);

		start();
		assertEquals(placed, MainActivity.image.matrixToView);
	}

	@Test
	public void withoutPhotoRotateAndResetShowToast() {
		MainActivity activity = start();
		click(activity.findViewById(R.id.button_rotate));
		assertEquals(activity.getString(R.string.noPhotoSelected), ShadowToast.getTextOfLatestToast());
		// Clearing the toasts makes sure the next check sees reset's own toast, not rotate's.
		ShadowToast.reset();
		click(activity.findViewById(R.id.button_reset));
		assertEquals(activity.getString(R.string.noPhotoSelected), ShadowToast.getTextOfLatestToast());
	}

	private static float[] values(Matrix matrix) {
		// Matrix.getValues fills nine entries in row order, indexed by the MSCALE and MTRANS
		// constants.
		float[] values = new float[9];
		matrix.getValues(values);
		return values;
	}

	/** The first finger at (100, 100), the second at (x, 100). */
	private static MotionEvent twoFingers(int action, float x) {
		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		// The first pointer keeps id 0, so the two fingers have ids 0 and 1.
		properties[1].id = 1;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].x = 100;
		coords[0].y = 100;
		coords[1].x = x;
		coords[1].y = 100;
		// Two pointers, with both precisions set to 1 and zero meta state, buttons, device, edge
		// flags, source and flags, at event time 20.
		return MotionEvent.obtain(0, 20, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
