package com.brisavel.telegramprofilepictwocropping;

import android.os.Environment;

import java.io.File;

/**
 * The album is a folder of the shared Pictures folder.
 */
public class FroyoAlbumDirFactory extends AlbumStorageDirFactory {
	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
	}
}
