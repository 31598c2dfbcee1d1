/*
 * These tests drive MainActivity under Robolectric to choose a photo from the gallery, take one
 * with the camera, share one in, and save the square picture. Each test writes its own images,
 * then checks CaptureUtils.mCurrentPhotoPath, the decoded drawable's width, the placement matrix
 * and pixels of the saved bitmap. A chooser result arrives only through
 * shadowOf(activity).receiveResult, so the order is always: click, read the started intent, then
 * deliver its result. Cancelled results are expected to keep the photo already chosen.
 */
package com.brisavel.telegramprofilepictwocropping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Choosing the photo (gallery, camera, shared in) and saving the square picture. */
public class PhotoTest extends AppTestCase {
	/**
	 * Images written to the application's files directory are later read back by their absolute
	 * path.
	 */
	final File dir = RuntimeEnvironment.getApplication().getFilesDir();

	@Test
	public void selectFromGalleryAndCancelKeepsIt() throws Exception {
		MainActivity activity = start();
		File first = photo(new File(dir, "first.png"), 1200, 600);
		select(activity, first);
		assertEquals(first.getAbsolutePath(), CaptureUtils.mCurrentPhotoPath);
		// Decoded at half size: the short side stays above the square's side.
		assertEquals(600, MainActivity.image.getDrawable().getIntrinsicWidth());
		// A visible main layout shows the busy state has ended once the photo is loaded.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());

		click(activity.findViewById(R.id.button_selectPhoto));
		// The select button starts the pick for a result; handing back RESULT_CANCELED with null
		// data must not clear the first path.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals(first.getAbsolutePath(), CaptureUtils.mCurrentPhotoPath);
	}

	@Test
	public void takePhotoAndCancelRestoresThePrevious() throws Exception {
		MainActivity activity = start();
		// A file where the album folder should be: no capture starts and the busy state ends.
		File album = CaptureUtils.mAlbumStorageDirFactory.getAlbumStorageDir(CaptureUtils.mAlbumName);
		// The parent folders are made first, so createNewFile can put a plain file at the album
		// folder's path.
		album.getParentFile().mkdirs();
		album.createNewFile();
		click(activity.findViewById(R.id.button_takePhoto));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());
		// With the file gone, the next click can make the folder and start the capture.
		album.delete();

		click(activity.findViewById(R.id.button_takePhoto));
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera is told to write to a file Uri; the test writes the 800 by 800 image there
		// itself before returning RESULT_OK.
		String taken = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		assertTrue(taken.contains(activity.getString(R.string.app_name)));
		photo(new File(taken), 800, 800);
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(taken, CaptureUtils.mCurrentPhotoPath);
		// 800 halves to 400, still above the 256 pixel square, so the drawable is 400 wide.
		assertEquals(400, MainActivity.image.getDrawable().getIntrinsicWidth());

		click(activity.findViewById(R.id.button_takePhoto));
		capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertEquals(taken, CaptureUtils.mCurrentPhotoPath);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());
	}

	@Test
	public void sharedInImageIsPlacedAfresh() throws Exception {
		MainActivity activity = start();
		select(activity, photo(new File(dir, "old.png"), 600, 600));
		// The old photo is dragged first, so the check below shows the shared one ignores that
		// placement.
		drag(MainActivity.image, 30, 30);

		// The content Uri below is expected to resolve to this file, as the path assertion checks.
		MediaProvider.path = photo(new File(dir, "shared.png"), 1200, 600).getAbsolutePath();
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/2"));
		start(send);
		assertEquals(MediaProvider.path, CaptureUtils.mCurrentPhotoPath);
		// Fitted: 600 shown pixels wide into the 256 pixel square, centred from top to bottom.
		Matrix fitted = new Matrix();
		// The 1200 by 600 file decodes to 600 by 300; 256/600 scales that to 256 by 128, leaving
		// (256 - 128) / 2 = 64 pixels above and below.
		fitted.setScale(256f / 600, 256f / 600);
		fitted.postTranslate(0, 64);
		assertEquals(fitted, MainActivity.image.matrixToView);

		// A share without a stream, or with one that the media store doesn't serve, brings no photo.
		start(new Intent(Intent.ACTION_SEND).setType("image/png"));
		// The path set by the previous share is cleared, not kept.
		assertNull(CaptureUtils.mCurrentPhotoPath);
		start(send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(MediaProvider.path))));
		assertNull(CaptureUtils.mCurrentPhotoPath);
	}

	@Test
	public void saveSquareOverColourAndTexture() throws Exception {
		MainActivity activity = start();
		select(activity, photo(new File(dir, "wide.png"), 1200, 600));
		activity.colorChanged(255, 0, 0, 255);
		// Leaving the info dialog without OK saves nothing and ends the busy state.
		click(activity.findViewById(R.id.button_setAs));
		ShadowDialog.getLatestDialog().cancel();
		// The main looper is idled so the cancel's callbacks run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());
		assertFalse(MainActivity.progressDialog.isShowing());
		// The saved square is 600 a side, so the 300 pixel tall photo fills rows 150 to 449 with
		// background above and below it.
		Bitmap saved = save(activity);
		assertEquals(600, saved.getWidth());
		assertEquals(600, saved.getHeight());
		// Row 50 lies in the band above the photo, which shows the background colour set above;
		// columns 150 and 450 fall in the photo's left and right halves.
		assertTrue(near(Color.BLUE, saved.getPixel(300, 50)));
		assertTrue(near(Color.RED, saved.getPixel(150, 300)));
		assertTrue(near(Color.GREEN, saved.getPixel(450, 300)));

		// After this texture, the lower band at row 550 reads rgb(30, 144, 255) while the photo's
		// pixels are unchanged.
		activity.textureChange(6);
		saved = save(activity);
		assertTrue(near(Color.rgb(30, 144, 255), saved.getPixel(300, 550)));
		assertTrue(near(Color.RED, saved.getPixel(150, 300)));
	}
}
