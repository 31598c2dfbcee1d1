/*
 * Checks the background picker through the real UI. Each test starts MainActivity and opens the
 * picker with the set-background button, which hides the main layout. It then moves sliders, taps
 * a texture tile or cancels, and reads the colour the background view draws at its centre. The
 * first two tests also clear the static colour or texture and start again, showing that the choice
 * was stored somewhere other than those fields.
 */
package com.brisavel.telegramprofilepictwocropping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The background: a colour from the sliders or a texture from the grid. */
public class ColorPickerTest extends AppTestCase {

	@Test
	public void pickedColourShowsAndIsKept() {
		MainActivity activity = start();
		ColorPickerDialog dialog = openPicker(activity);
		((SeekBar) dialog.findViewById(R.id.alpha_bar)).setProgress(255);
		((SeekBar) dialog.findViewById(R.id.red_bar)).setProgress(10);
		((SeekBar) dialog.findViewById(R.id.green_bar)).setProgress(200);
		((SeekBar) dialog.findViewById(R.id.blue_bar)).setProgress(30);
		click(dialog.findViewById(R.id.ok));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());
		// With alpha at 255 the drawn pixel is the opaque colour of the other three sliders.
		assertEquals(Color.rgb(10, 200, 30), shown(activity));

		// Resetting the static field makes the next start take the colour from what was stored,
		// not from memory.
		MainActivity.color = "0,0,0,255";
		assertEquals(Color.rgb(10, 200, 30), shown(start()));
	}

	@Test
	public void pickedTextureIsDrawnAndKept() {
		MainActivity activity = start();
		GridView grid = (GridView) openPicker(activity).findViewById(R.id.gridview);
		// performItemClick needs a view, so the adapter builds the tile at position 3, the index
		// the picker passes on to textureChange.
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());
		// The colour expected at the centre once texture 3 is drawn.
		int marble = Color.rgb(235, 235, 225);
		assertEquals(marble, shown(activity));

		MainActivity.texture = -1;
		assertEquals(marble, shown(start()));
	}

	@Test
	public void cancelChangesNothing() {
		start();
		// After a rotation the busy state is shown on the new screen, not on the one destroyed.
		MainActivity activity = controller.recreate().get();
		waitFor(() -> activity.findViewById(R.id.main) != null);
		// A known colour is set first so the cancel can be checked against it.
		activity.colorChanged(255, 1, 2, 3);
		ColorPickerDialog dialog = openPicker(activity);
		assertTrue(MainActivity.progressDialog.isShowing());
		assertSame(activity, ((ContextWrapper) MainActivity.progressDialog.getContext()).getBaseContext());
		((SeekBar) dialog.findViewById(R.id.red_bar)).setProgress(250);
		click(dialog.findViewById(R.id.cancel));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());
		assertEquals(Color.rgb(1, 2, 3), shown(activity));
		// No shader on the background's paint, so the plain colour is drawn and no texture was
		// left in place.
		assertNull(((ViewBackground) activity.findViewById(R.id.bg)).paint.getShader());
	}

	private static ColorPickerDialog openPicker(MainActivity activity) {
		click(activity.findViewById(R.id.button_setBg));
		// The main layout is hidden while the picker is open; each test checks that it comes back.
		assertEquals(View.GONE, activity.findViewById(R.id.main).getVisibility());
		return (ColorPickerDialog) ShadowDialog.getLatestDialog();
	}

	/** The colour the background draws in the middle of the square. */
	private static int shown(MainActivity activity) {
		View bg = activity.findViewById(R.id.bg);
		// Draws the view into a bitmap of its own size, so the test reads exactly what the view
		// paints.
		Bitmap bitmap = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
		bg.draw(new Canvas(bitmap));
		return bitmap.getPixel(bg.getWidth() / 2, bg.getHeight() / 2);
	}
}
