package com.brisavel.telegramprofilepictwocropping;

import java.io.File;

/**
 * Where the app keeps its pictures; MainActivity picks the subclass for the system's version.
 */
abstract class AlbumStorageDirFactory {
	public abstract File getAlbumStorageDir(String albumName);
}
