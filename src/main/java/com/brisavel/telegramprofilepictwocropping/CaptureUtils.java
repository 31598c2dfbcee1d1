package com.brisavel.telegramprofilepictwocropping;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The photo being edited, shared by MainActivity and ProcessImageTask, and the files of the album.
 */
public class CaptureUtils {
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";

	/** The photo shown; null while there is none. */
	public static String mCurrentPhotoPath;
	/** The path to go back to when a capture is cancelled or a save fails. */
	public static String mCurrentPhotoPathOld;
	/** The decoded photo: scaled down while shown, full size while a picture is saved. */
	public static Bitmap bitmap;
	public static AlbumStorageDirFactory mAlbumStorageDirFactory;
	public static TouchImageView mImageView;
	public static MainActivity mMainActivity;
	public static String mAlbumName;

	/**
	 * Makes a new, empty JPEG file in the album, the folder being made when missing, and makes it
	 * the current photo.
	 */
	public static File setUpPhotoFile() throws IOException {
		File albumDir = mAlbumStorageDirFactory.getAlbumStorageDir(mAlbumName);
		if (!albumDir.isDirectory() && !albumDir.mkdirs()) {
			throw new IOException("Cannot make the album folder " + albumDir);
		}
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File file = File.createTempFile(JPEG_FILE_PREFIX + timeStamp + "_", JPEG_FILE_SUFFIX, albumDir);
		mCurrentPhotoPath = file.getAbsolutePath();
		return file;
	}

	/**
	 * Has the media scanner add the file to the gallery.
	 */
	public static void scanPhoto(Context context, File file) {
		MediaScannerConnection.scanFile(context, new String[] {file.getAbsolutePath()}, null, null);
	}

	/**
	 * Decodes the current photo, scaled down to about the crop square's size, and shows it. Without
	 * a path, or when the file can't be decoded, mCurrentPhotoPath becomes null.
	 */
	public static void handleBigCameraPhoto() {
		if (mCurrentPhotoPath == null) return;
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		// The largest power of two that keeps the short side at least the square's side.
		int scaleFactor = Math.min(bmOptions.outWidth, bmOptions.outHeight) / Math.max(1, MainActivity.imageCropSize);
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = Math.max(1, Integer.highestOneBit(scaleFactor));
		Bitmap decoded = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		if (decoded == null) {
			mCurrentPhotoPath = null;
			return;
		}
		bitmap = decoded;
		mImageView.setImageBitmap(bitmap);
	}
}
