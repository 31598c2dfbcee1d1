/*
 * Base for the app's Robolectric tests. Before each test it starts an HTTP server on a free
 * loopback port that answers the app's JSON path with the current config. It points the app at
 * that server through a system property, resets static state in MainActivity and CaptureUtils, and
 * registers a fake media provider. Tests then drive the app with start, select, drag and save.
 * These helpers click real views and run the main looper until the wanted layout, dialog or toast
 * appears.
 */
package com.brisavel.telegramprofilepictwocropping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts MainActivity as the program does, against an update server on loopback that answers
 * {@link #config}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Config template whose two %s are the banner and interstitial provider names; requiredVersion
	 * and lastApp are the same in every test.
	 */
	static final String PROVIDERS = "{\"bannerProvider\":\"%s\",\"interstitialProvider\":\"%s\",\"requiredVersion\":1,\"lastApp\":\"market://details?id=last\"}";
	/**
	 * Read anew on every request, so reassigning it between two start calls changes what the next
	 * launch receives.
	 */
	protected String config = String.format(PROVIDERS, "admob", "startapp");
	protected HttpServer server;
	protected ActivityController<MainActivity> controller;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the host
		// property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = config.getBytes(StandardCharsets.UTF_8);
			// Only the app's own JSON path gets 200; any other path gets 404 with the same body,
			// whose length is sent as the content length.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/com.brisavel.telegramprofilepictwocropping.json") ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Carries the server's chosen port; it is cleared after each test so the address does not
		// reach the next one.
		System.setProperty("frameworkapps.update.host", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		// The app keeps these in static fields, which outlive one test's application.
		MainActivity.progressDialog = null;
		MainActivity.color = "0,0,0,255";
		MainActivity.texture = -1;
		CaptureUtils.bitmap = null;
		// Serves the "media" authority, so the content URI that select answers with resolves to
		// MediaProvider.path.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
	}

	@After
	public void stopServer() {
		// A delay of 0 stops the server at once, without waiting for exchanges in progress.
		server.stop(0);
		System.clearProperty("frameworkapps.update.host");
	}

	/** Starts MainActivity and waits until the update check has shown the layout or a dialog. */
	protected MainActivity start(Intent intent) {
		// Counted first so that a dialog left over from an earlier start in the same test does not
		// end the wait early.
		int dialogs = ShadowDialog.getShownDialogs().size();
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// Done once the main layout is inflated or a new dialog, such as a prompt, has appeared;
		// the result may arrive from another thread, hence the polling wait.
		waitFor(() -> controller.get().findViewById(R.id.main) != null || ShadowDialog.getShownDialogs().size() > dialogs);
		return controller.get();
	}

	protected MainActivity start() {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	protected interface Condition {
		boolean holds();
	}

	/** Runs the main looper until the condition holds, while background tasks go on. */
	protected static void waitFor(Condition condition) {
		// Gives up after 20 seconds with an AssertionError rather than hanging the run.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// Idling delivers whatever background tasks posted to the main thread; the short sleep
			// lets those tasks progress between checks.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void click(View view) {
		view.performClick();
		// Runs anything the click posted to the main looper before the caller checks the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the photo at path through the Select button, as the gallery would answer. */
	protected static void select(MainActivity activity, File path) {
		// Static, so the provider's query answers with this file whatever URI it is asked about.
		MediaProvider.path = path.getAbsolutePath();
		click(activity.findViewById(R.id.button_selectPhoto));
		// Takes the pick intent the button started and answers it with a content URI whose row the
		// fake provider fills.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
	}

	/** One finger moved by (dx, dy) across the view. */
	protected static void drag(View view, float dx, float dy) {
		// All three events have down time 0. The move lands (dx, dy) from the down point, so
		// TouchImageView translates by exactly that amount, and the up event then stores the
		// placement.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
	}

	/** Saves through Set as and the info dialog's OK, and reads back the saved picture. */
	protected static Bitmap save(MainActivity activity) {
		int toasts = ShadowToast.shownToastCount();
		// A snapshot of the paths scanned before saving; the new path is found afterwards as the
		// difference.
		Set<String> paths = new HashSet<>(ShadowMediaScannerConnection.getSavedPaths());
		click(activity.findViewById(R.id.button_setAs));
		// OK on the info dialog starts the save task.
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		// A new toast marks the end of the background save.
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(activity.getString(R.string.saved, activity.getString(R.string.app_name)), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());
		Set<String> scanned = new HashSet<>(ShadowMediaScannerConnection.getSavedPaths());
		scanned.removeAll(paths);
		// Takes the first newly scanned path; if nothing new was scanned, next() throws
		// NoSuchElementException.
		return BitmapFactory.decodeFile(scanned.iterator().next());
	}

	/** The media store as the gallery fills it: every image's DATA is {@link #path}. */
	public static class MediaProvider extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// One row holding path in the DATA column, whatever URI, projection or selection is
			// asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object object, Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(object);
	}

	/** A photo, left half red and right half green, written as a PNG file. */
	protected static File photo(File file, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		// For a width of 400, red covers x from 0 to 200 and green from 200 to 400, so the two
		// halves meet at the centre.
		canvas.drawRect(0, 0, width / 2f, height, paint);
		paint.setColor(Color.GREEN);
		canvas.drawRect(width / 2f, 0, width, height, paint);
		// Makes the parent folders first; the quality of 100 has no effect on PNG, which is
		// lossless.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** True when the two colours differ by at most 16 in each channel, as JPEG keeps them. */
	protected static boolean near(int expected, int actual) {
		// Alpha is not compared. Red, green and blue may each be off by up to 16, so 200 and 215
		// count as near, but 200 and 217 do not.
		return Math.abs(Color.red(expected) - Color.red(actual)) <= 16 && Math.abs(Color.green(expected) - Color.green(actual)) <= 16
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) <= 16;
	}
}
