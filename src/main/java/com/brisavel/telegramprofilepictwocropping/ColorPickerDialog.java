/*
 * Builds the background picker. onCreate fills four sliders from the "a,r,g,b" string it was
 * given, and every slider change repaints a preview swatch. OK reports the four slider values
 * through the listener. A grid tile hands its index straight to the hosting MainActivity's
 * textureChange. Cancel only closes. Every way out ends in the dismiss listener, which forwards to
 * the listener's dismiss. The context must be a MainActivity, since a tile click casts it to one.
 */
package com.brisavel.telegramprofilepictwocropping;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Picks the background: a colour from alpha, red, green and blue sliders, or one of the textures
 * of MainActivity.bgArray.
 */
public class ColorPickerDialog extends Dialog {

	/**
	 * Receives the outcome; colorChanged gets each channel as its slider's progress, in the order
	 * alpha, red, green, blue.
	 */
	public interface OnColorChangedListener {
		void colorChanged(int a, int r, int g, int b);

		/** Called whenever the dialog closes, however it is left. */
		void dismiss();
	}

	/**
	 * Used both to build the texture tiles and for the cast to MainActivity when a texture is
	 * picked.
	 */
	private final Context context;
	private final OnColorChangedListener listener;
	/**
	 * The starting colour, read once in onCreate and not updated as the sliders move.
	 */
	private final String color;
	/**
	 * Each stays null until onCreate assigns it, which updatePreview relies on while the bars are
	 * being set up.
	 */
	private SeekBar redBar, greenBar, blueBar, alphaBar;
	private View colorPreview;

	/**
	 * color is "a,r,g,b" in decimal, as MainActivity keeps it.
	 */
	public ColorPickerDialog(Context context, OnColorChangedListener listener, String color) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.color = color;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.color_layout);
		// Set before any button is wired, so OK, Cancel, a texture tap and a back press all reach
		// listener.dismiss through the one dismissal path.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.dismiss();
			}
		});

		colorPreview = findViewById(R.id.color_preview);
		// Expects four comma-separated integers; "0,0,0,255" gives alpha 0, red 0, green 0 and
		// blue 255. Fewer parts throw ArrayIndexOutOfBoundsException and a non-number throws
		// NumberFormatException, both out of onCreate.
		String[] values = color.split(",");
		alphaBar = setUpBar(R.id.alpha_bar, R.id.alpha_text, Integer.parseInt(values[0]));
		redBar = setUpBar(R.id.red_bar, R.id.red_text, Integer.parseInt(values[1]));
		greenBar = setUpBar(R.id.green_bar, R.id.green_text, Integer.parseInt(values[2]));
		blueBar = setUpBar(R.id.blue_bar, R.id.blue_text, Integer.parseInt(values[3]));
		// Any preview update fired during the last setUpBar ran before blueBar was assigned, so
		// the swatch is first painted here, once all four fields exist.
		updatePreview();

		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the sliders as they stand now, not the starting colour; dismiss then
				// reaches listener.dismiss after colorChanged has run.
				listener.colorChanged(alphaBar.getProgress(), redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
				dismiss();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without calling colorChanged, so the caller's colour stays as it was; the
				// dismiss listener still fires.
				dismiss();
			}
		});

		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new TextureAdapter());
		// A tile's position is its index into MainActivity.bgArray and goes to the activity
		// directly rather than through the listener.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((MainActivity) context).textureChange(position);
				dismiss();
			}
		});
	}

	/**
	 * Sets a slider to value and keeps its text and the preview in step with it.
	 */
	private SeekBar setUpBar(int barId, int textId, int value) {
		SeekBar bar = (SeekBar) findViewById(barId);
		final TextView text = (TextView) findViewById(textId);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				text.setText(String.valueOf(progress));
				updatePreview();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// The listener is attached first, so this call can also update the text and preview; the
		// text is set directly below as well, in case setProgress does not report a value equal to
		// the bar's current one.
		bar.setProgress(value);
		text.setText(String.valueOf(value));
		return bar;
	}

	private void updatePreview() {
		// The bars are set one after another, so the preview waits until all four exist.
		if (alphaBar != null && redBar != null && greenBar != null && blueBar != null) {
			colorPreview.setBackgroundColor(Color.argb(alphaBar.getProgress(), redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress()));
		}
	}

	/**
	 * One square tile a texture.
	 */
	private class TextureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return MainActivity.bgArray.length;
		}

		@Override
		public Object getItem(int position) {
			return MainActivity.bgArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled view only when it is an ImageView; otherwise a new one is made.
			ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
			// Forty density-independent pixels; on a screen of density 2.0, for example, each tile
			// is 80 by 80 pixels.
			int size = Math.round(40 * context.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new GridView.LayoutParams(size, size));
			// FIT_XY stretches the texture to fill the square tile, whatever its own aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(MainActivity.bgArray[position]);
			return imageView;
		}
	}
}
