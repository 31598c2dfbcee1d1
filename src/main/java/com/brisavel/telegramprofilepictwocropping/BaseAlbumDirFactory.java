package com.brisavel.telegramprofilepictwocropping;

import android.os.Environment;

import java.io.File;

/**
 * Systems older than Froyo have no shared Pictures folder, so the album is kept under the camera's
 * folder of the external storage.
 */
public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {
	private static final String CAMERA_DIR = "/dcim/";

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStorageDirectory() + CAMERA_DIR + albumName);
	}
}
