package com.brisavel.telegramprofilepictwocropping;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;

/**
 * Tells what Set as does before the picture is saved.
 */
public class InfoDialog {
	/**
	 * OK saves the picture through ProcessImageTask; leaving the dialog any other way ends the busy
	 * state that Set as started.
	 */
	public static void showInfoDialog(File file) {
		new AlertDialog.Builder(MainActivity.context)
			.setTitle(MainActivity.context.getString(R.string.infoTitle))
			.setMessage(MainActivity.context.getString(R.string.infoText))
			.setPositiveButton(MainActivity.context.getString(R.string.infoOk), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new ProcessImageTask().execute();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					MainActivity.dismissAll();
				}
			})
			.show();
	}
}
