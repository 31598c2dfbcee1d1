/*
 * The activity lets the user choose a gallery photo or take a new one with the camera, then place
 * it inside a centered square crop area over a colored or textured background, rotate it, reset
 * it, or pass it to an info dialog. Each button click becomes a message on mHandler. For the
 * picker, camera, color and save steps, the handler shows the shared progress dialog and hides the
 * main layout; onActivityResult and dismissAll undo that. Photo paths and the image view are
 * shared with CaptureUtils through its static fields. Color, texture, file path and both image
 * matrices are written to SharedPreferences on every change, so the OnInitListener registered
 * before init can restore them.
 */
package com.brisavel.telegramprofilepictwocropping;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brisavel.frameworkapps.AppRate;
import com.brisavel.frameworkapps.AppShare;
import com.brisavel.frameworkapps.FrameworkAppsActivity;

import java.io.File;
import java.io.IOException;

public class MainActivity
		extends
		FrameworkAppsActivity
		implements
		View.OnClickListener,
		ColorPickerDialog.OnColorChangedListener
{

	/**
	 * Every key lives in the PREFS_NAME file, opened in private mode.
	 */
	private final static String		COLOR_PREFERENCE_KEY			= "color";
	private final static String		TEXTURE_PREFERENCE_KEY			= "texture";
	private final static String		FILE_PREFERENCE_KEY				= "file";
	private final static String		MATRIX_VIEW_PREFERENCE_KEY		= "matrix_view";
	private final static String		MATRIX_ORIGINAL_PREFERENCE_KEY	= "matrix_original";
	public final static String		PREFS_NAME						= "telegramprofilepictwocropping";
	/**
	 * Static so the handler and CaptureUtils.mImageView reach the same view. It is bound in
	 * onInitSuccessful.
	 */
	static TouchImageView			image;
	public static File				tempFile						= null;
	/**
	 * Doubles as a busy flag: each action that opens another screen first checks isShowing, so a
	 * second tap cannot start a second picker or camera.
	 */
	public static ProgressDialog	progressDialog;
	/**
	 * Message codes read by mHandler's switch, together with ROTATE, SET_BG and RESET below; all
	 * eight values are distinct.
	 */
	public final static int			SET_AS							= 3;
	public final static int			TAKE_PHOTO						= 4;
	public final static int			SELECT_PHOTO					= 5;
	public final static int			SELECT_ADD						= 6;
	public final static int			SELECT_PRO						= 7;
	public static Context			context;
	/**
	 * Side of the square crop area, 80% of screen width; a 1080 px wide screen gives 864.
	 */
	public static int				imageCropSize;
	RelativeLayout					appView;
	public ImageButton				pro, add;
	static LinearLayout				main;
	ViewBackground					bg;
	RelativeLayout					bg_black, imageCrop;
	/**
	 * Stored as four comma-separated integers in the order alpha, red, green, blue, as written by
	 * colorChanged and parsed in onInitSuccessful.
	 */
	public static String			color							= "0,0,0,255";
	/**
	 * Index into bgArray, or -1 when the background is a plain color instead of a texture.
	 */
	public static int				texture							= -1;
	public static final int[]		bgArray							= {
			R.drawable.brick005, R.drawable.drock079, R.drawable.rock001,
			R.drawable.marb033, R.drawable.wood039, R.drawable.metal015,
			R.drawable.water003, R.drawable.natfl003, R.drawable.food009,
			R.drawable.ss042, R.drawable.comp024, R.drawable.holid046
													};
	Canvas							canvas;
	public final static int			SET_BG							= 1;
	public final static int			ROTATE							= 0;
	public final static int			RESET							= 2;
	/**
	 * Request codes for startActivityForResult. They are a separate space from the handler message
	 * codes, so equal numbers do not clash.
	 */
	public final static int			ACTIVITY_TAKE_PICTURE			= 0;
	public final static int			ACTIVITY_SELECT_PHOTO			= 1;
	public final static int			ACTIVITY_SET_AS					= 2;
	
	String							lang							= "";
	int								actualVersion					= 0;
	int								requiredVersion					= 0;
	String							lastApp							= "";
	String							updateAppMessage				= "";
	/**
	 * Current photo path. fileChange keeps it in step with the preferences and
	 * CaptureUtils.mCurrentPhotoPath.
	 */
	public String					file							= null;
	int[]							imageCropLoc					= new int[2];
	
	@Override
	public void colorChanged(int a, int r, int g, int b)
	{
		// Recuperamos las preferencias compartidas de la aplicación en el
		// objeto settings
		SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Instanciando un editor de las preferencias podremos agregar objetos
		// a las preferencias.
		SharedPreferences.Editor editor = settings.edit();
		// For a=255, r=10, g=20, b=30 this stores "255,10,20,30".
		color = a + "," + r + "," + g + "," + b;
		editor.putString(COLOR_PREFERENCE_KEY, MainActivity.color);
		editor.commit();
		// Saving texture -1 makes the next restore take the color branch. textureChange does not
		// touch bg for -1, so the setColor below is what changes the view.
		MainActivity.this.textureChange(-1);
		
		MainActivity.this.bg.setColor(Color.argb(a, r, g, b));
		
	}
	
	@Override
	public void dismiss()
	{
		// Ends the busy state when the color dialog closes.
		MainActivity.dismissAll();
	}
	
	/**
	 * Hides the progress dialog and shows the main layout again. Any exception is swallowed, so
	 * calling it when progressDialog or main is still null does nothing.
	 */
	public static void dismissAll()
	{
		try
		{
			MainActivity.progressDialog.dismiss();
			MainActivity.main.setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * i must be -1 or a valid index into bgArray. The value is always persisted, but only an index
	 * above -1 is drawn.
	 */
	public void textureChange(int i)
	{
		// Recuperamos las preferencias compartidas de la aplicación en el
		// objeto settings
		SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Instanciando un editor de las preferencias podremos agregar objetos
		// a las preferencias.
		SharedPreferences.Editor editor = settings.edit();
		texture = i;
		editor.putInt(TEXTURE_PREFERENCE_KEY, i);
		editor.commit();
		if (i > -1)
		{
			this.bg.setTexture(MainActivity.bgArray[i], this);
		}
	}
	
	/**
	 * A null path clears the stored file, this.file and CaptureUtils.mCurrentPhotoPath together.
	 */
	public void fileChange(String path)
	{
		// Recuperamos las preferencias compartidas de la aplicación en el
		// objeto settings
		SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Instanciando un editor de las preferencias podremos agregar objetos
		// a las preferencias.
		SharedPreferences.Editor editor = settings.edit();
		this.file = path;
		editor.putString(FILE_PREFERENCE_KEY, path);
		editor.commit();
		CaptureUtils.mCurrentPhotoPath = path;
	}
	
	/**
	 * Stores both 3x3 matrices as nine ';'-separated floats; an identity matrix becomes
	 * "1.0;0.0;0.0;0.0;1.0;0.0;0.0;0.0;1.0". onInitSuccessful parses the same layout back.
	 */
	public void matrixChange(Matrix matrixToView, Matrix matrixToOriginal)
	{
		// Recuperamos las preferencias compartidas de la aplicación en el
		// objeto settings
		SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Instanciando un editor de las preferencias podremos agregar objetos
		// a las preferencias.
		SharedPreferences.Editor editor = settings.edit();
		float[] values = new float[9];
		matrixToView.getValues(values);
		editor.putString(	MATRIX_VIEW_PREFERENCE_KEY,
							values[0] + ";" + values[1] + ";" + values[2] + ";" + values[3] + ";" + values[4] + ";" + values[5] + ";"
									+ values[6] + ";" + values[7] + ";" + values[8]);
		// Reusing the array is fine, because getValues overwrites all nine entries.
		matrixToOriginal.getValues(values);
		editor.putString(	MATRIX_ORIGINAL_PREFERENCE_KEY,
							values[0] + ";" + values[1] + ";" + values[2] + ";" + values[3] + ";" + values[4] + ";" + values[5] + ";"
									+ values[6] + ";" + values[7] + ";" + values[8]);
		editor.commit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		
		// Set after super.onCreate but before init, which receives the layout resource.
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		
		setInitListener(new FrameworkAppsActivity.OnInitListener()
		{
			
			@Override
			public void onInitSuccessful()
			{
				
				MainActivity.context = MainActivity.this;
				main = (LinearLayout) findViewById(R.id.main);
				
				ImageButton button_setAs = (ImageButton) findViewById(R.id.button_setAs);
				button_setAs.setOnClickListener(MainActivity.this);
				button_setAs.setImageDrawable(MainActivity.this.getResources().getDrawable(android.R.drawable.ic_menu_set_as));
				
				ImageButton button_takePhoto = (ImageButton) findViewById(R.id.button_takePhoto);
				button_takePhoto.setOnClickListener(MainActivity.this);
				button_takePhoto.setImageDrawable(MainActivity.this.getResources().getDrawable(android.R.drawable.ic_menu_camera));
				
				ImageButton button_rotate = (ImageButton) findViewById(R.id.button_rotate);
				button_rotate.setOnClickListener(MainActivity.this);
				button_rotate.setImageDrawable(MainActivity.this.getResources().getDrawable(android.R.drawable.ic_menu_rotate));
				
				ImageButton button_selectPhoto = (ImageButton) findViewById(R.id.button_selectPhoto);
				button_selectPhoto.setOnClickListener(MainActivity.this);
				button_selectPhoto.setImageDrawable(MainActivity.this.getResources().getDrawable(android.R.drawable.ic_menu_gallery));
				
				ImageButton button_setBg = (ImageButton) findViewById(R.id.button_setBg);
				button_setBg.setOnClickListener(MainActivity.this);
				button_setBg.setImageDrawable(MainActivity.this.getResources().getDrawable(android.R.drawable.ic_menu_edit));
				
				ImageButton button_reset = (ImageButton) findViewById(R.id.button_reset);
				button_reset.setOnClickListener(MainActivity.this);
				button_reset.setImageDrawable(MainActivity.this.getResources().getDrawable(android.R.drawable.ic_menu_crop));
				
				ImageButton button_share = (ImageButton) findViewById(R.id.button_share);
				button_share.setOnClickListener(MainActivity.this);
				
				ImageButton button_rate = (ImageButton) findViewById(R.id.button_rate);
				button_rate.setOnClickListener(MainActivity.this);
				
				image = (TouchImageView) findViewById(R.id.gallery_image);
				
				imageCrop = (RelativeLayout) findViewById(R.id.image_crop);
				
				appView = (RelativeLayout) findViewById(R.id.app_view);
				
				bg = (ViewBackground) findViewById(R.id.bg);
				bg_black = (RelativeLayout) findViewById(R.id.bg_black);
				
				// Recuperamos las preferencias compartidas de la aplicación en el objeto
				// settings
				SharedPreferences settings = MainActivity.this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				
				// Each read falls back to the current static or field value when nothing is
				// stored.
				MainActivity.color = settings.getString(COLOR_PREFERENCE_KEY, MainActivity.color);
				
				MainActivity.texture = settings.getInt(TEXTURE_PREFERENCE_KEY, MainActivity.texture);
				
				MainActivity.this.file = settings.getString(FILE_PREFERENCE_KEY, MainActivity.this.file);
				
				// A stored texture takes priority. Otherwise the saved color is reapplied through
				// colorChanged, which also writes texture -1 back.
				if (MainActivity.texture != -1)
				{
					MainActivity.this.textureChange(MainActivity.texture);
				}
				else
				{
					// Four parts in alpha, red, green, blue order, matching colorChanged's
					// parameters.
					String[] colorVal = MainActivity.color.split(",");
					MainActivity.this.colorChanged(	Integer.parseInt(colorVal[0]),
													Integer.parseInt(colorVal[1]),
													Integer.parseInt(colorVal[2]),
													Integer.parseInt(colorVal[3]));
				}
				
				// Chooses the album directory factory by API level, with FROYO as the cut-off.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					CaptureUtils.mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
				}
				else
				{
					CaptureUtils.mAlbumStorageDirFactory = new BaseAlbumDirFactory();
				}
				// Iniciemos una variable global:
				CaptureUtils.mCurrentPhotoPath = MainActivity.this.file;
				CaptureUtils.mCurrentPhotoPathOld = MainActivity.this.file;
				CaptureUtils.mImageView = image;
				CaptureUtils.mMainActivity = MainActivity.this;
				CaptureUtils.mAlbumName = getString(R.string.app_name);
				
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				int width = displaymetrics.widthPixels;
				// Rounded to whole pixels before being used as both width and height.
				imageCropSize = Math.round(0.8f * width);
				
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageCropSize, imageCropSize);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
				imageCrop.setLayoutParams(layoutParams);
				image.setLayoutParams(layoutParams);
				// All four views share one layout-params object, so image, background and black
				// layer overlap the crop square exactly.
				bg.setLayoutParams(layoutParams);
				bg_black.setLayoutParams(layoutParams);
				// Kept in a static field and made anew for each activity, so it never shows on a
				// destroyed one. onResume repeats the same check.
				if ((progressDialog == null) || (progressDialog.getOwnerActivity() != MainActivity.this))
				{
					progressDialog = new ProgressDialog(MainActivity.this);
					progressDialog.setOwnerActivity(MainActivity.this);
					progressDialog.setCancelable(false);
					progressDialog.setMessage(getText(R.string.processing));
				}
				
				// Set when another app shares an image, so the fresh image is fitted anew instead
				// of getting the saved matrix.
				boolean bForceInit = false;
				Intent intent = MainActivity.this.getIntent();
				String action = intent.getAction();
				String type = intent.getType();
				
				if (Intent.ACTION_SEND.equals(action) && type != null)
				{
					if (type.startsWith("image/"))
					{
						Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
						MainActivity.this.file = MainActivity.this.getPath(imageUri);
						bForceInit = true;
					}
				}
				
				// Persists the path even when it is null, so preferences match what was just
				// resolved.
				MainActivity.this.fileChange(MainActivity.this.file);
				
				try
				{
					
					if (MainActivity.this.file != null)
					{
						// If loading leaves mCurrentPhotoPath null, the else branch treats the
						// photo as gone and clears both path and matrices.
						CaptureUtils.handleBigCameraPhoto();
						
						if (CaptureUtils.mCurrentPhotoPath != null)
						{
							image.init();
							String matrix_string = settings.getString(MATRIX_VIEW_PREFERENCE_KEY, null);
							// Fit the image afresh when no view matrix was saved or an image was
							// shared; the new matrices are saved at once.
							if ((matrix_string == null) || bForceInit)
							{
								image.init();
								MainActivity.this.matrixChange(	MainActivity.image.matrixToView,
																MainActivity.image.matrixToOriginal);
							}
							else
							{
								// Fewer than nine parts or a bad float throws here. The catch
								// below then clears the file path.
								String[] matrix_strings = matrix_string.split(";");
								float[] values = new float[9];
								values[0] = Float.valueOf(matrix_strings[0]);
								values[1] = Float.valueOf(matrix_strings[1]);
								values[2] = Float.valueOf(matrix_strings[2]);
								values[3] = Float.valueOf(matrix_strings[3]);
								values[4] = Float.valueOf(matrix_strings[4]);
								values[5] = Float.valueOf(matrix_strings[5]);
								values[6] = Float.valueOf(matrix_strings[6]);
								values[7] = Float.valueOf(matrix_strings[7]);
								values[8] = Float.valueOf(matrix_strings[8]);
								MainActivity.image.matrixToView.setValues(values);
								MainActivity.image.setImageMatrix(MainActivity.image.matrixToView);
								
								// The original-space matrix is optional; when missing, image keeps
								// whatever init set.
								matrix_string = settings.getString(MATRIX_ORIGINAL_PREFERENCE_KEY, null);
								if (matrix_string != null)
								{
									matrix_strings = matrix_string.split(";");
									values = new float[9];
									values[0] = Float.valueOf(matrix_strings[0]);
									values[1] = Float.valueOf(matrix_strings[1]);
									values[2] = Float.valueOf(matrix_strings[2]);
									values[3] = Float.valueOf(matrix_strings[3]);
									values[4] = Float.valueOf(matrix_strings[4]);
									values[5] = Float.valueOf(matrix_strings[5]);
									values[6] = Float.valueOf(matrix_strings[6]);
									values[7] = Float.valueOf(matrix_strings[7]);
									values[8] = Float.valueOf(matrix_strings[8]);
									MainActivity.image.matrixToOriginal.setValues(values);
								}
							}
						}
						else
						{
							MainActivity.this.fileChange(null);
							MainActivity.this.matrixChange(new Matrix(), new Matrix());
						}
					}
					
				}
				catch (Exception e)
				{
					// Any failure while restoring drops the stored file path, so the next start
					// does not retry it.
					MainActivity.this.fileChange(null);
				}
			}
		});
		
		
		// The listener must already be registered, because it holds all view lookups and state
		// restoring.
		init(savedInstanceState,
				R.layout.activity_main,
				R.id.main,
				R.id.adView,
				"YOUR_AD_UNIT_ID_1",
				"YOUR_AD_UNIT_ID_2",
				"YOUR_TEST_DEVICE_ID",
				"YOUR_PRO_PRODUCT_ID",
				"YOUR_ADD_PRODUCT_ID",
				false,
				false,
				getString(R.string.app_name),
				1,
				7);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Replaces a dialog owned by another activity instance, so show() never targets a window
		// that is gone.
		if ((progressDialog == null) || (progressDialog.getOwnerActivity() != this))
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setOwnerActivity(this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getText(R.string.processing));
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Every menu item opens the same trademark notice dialog; the item is not inspected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getString(R.string.NoticeOfOwnershipOfTrademark));
		
		// Create a new LinearLayout and add a TextView and a Button to it.
		// The LinearLayout is used as the content view for the Dialog.
		final LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		// Window features must be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		TextView tv = new TextView(this);
		tv.setText(getString(R.string.NoticeOfOwnershipOfTrademark));
		tv.setTextColor(Color.WHITE);
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);
		
		TextView tv1 = new TextView(this);
		tv1.setText(getString(R.string.NoticeOfOwnershipOfTrademarkText, getString(R.string.app_name)));
		tv1.setTextColor(Color.WHITE);
		tv1.setWidth(240);
		tv1.setPadding(4, 0, 4, 10);
		ll.addView(tv1);
		Button b1 = new Button(this);
		// Uses the static context stored in onInitSuccessful.
		b1.setText(MainActivity.context.getString(R.string.infoOk));
		b1.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		ll.addView(b1);
		
		dialog.setContentView(ll);
		dialog.show();
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		
		// Attributes are changed after show(), copying the current ones. The width becomes the
		// screen width and x is half of it, e.g. 360 on a 720 px screen. dimAmount 0.1 keeps the
		// dim behind it light.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = width;
		lp.x = width / 2;
		
		lp.dimAmount = 0.1f;
		
		dialog.getWindow().setAttributes(lp);
		return true;
	}
	
	@Override
	public void onClick(View v)
	{
		// Rate and share run at once. The other buttons post a message so mHandler does the work
		// on a later turn of the queue.
		switch (v.getId())
		{
			case R.id.button_rate:
				AppRate.rate(this);
				break;
			
			case R.id.button_share:
				AppShare.share(this, getString(R.string.app_name));
				break;
			
			case R.id.button_selectPhoto:
				mHandler.sendEmptyMessage(SELECT_PHOTO);
				break;
			
			case R.id.button_takePhoto:
				mHandler.sendEmptyMessage(TAKE_PHOTO);
				break;
			
			case R.id.button_reset:
				mHandler.sendEmptyMessage(RESET);
				break;
			
			case R.id.button_rotate:
				mHandler.sendEmptyMessage(ROTATE);
				break;
			
			case R.id.button_setBg:
				mHandler.sendEmptyMessage(SET_BG);
				break;
			
			case R.id.button_setAs:
				mHandler.sendEmptyMessage(SET_AS);
				break;
			
			default:
				break;
		}
		
		
	}
	
	/**
	 * Built with the no-argument Handler constructor while the activity is created, so messages
	 * run on the main thread's looper.
	 */
	public Handler	mHandler	= new Handler()
								{
									
									@Override
									public void handleMessage(Message msg)
									{
										super.handleMessage(msg);
										
										switch (msg.what)
										{
											case SET_BG:
												// Shows the busy state and hides the layout before
												// the color dialog opens; dismiss or colorChanged
												// ends it.
												if (!progressDialog.isShowing())
												{
													progressDialog.show();
													main.setVisibility(View.GONE);
													ColorPickerDialog dialog = new ColorPickerDialog(MainActivity.this, MainActivity.this,
														MainActivity.color);
													dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
													dialog.show();
												}
												break;
											
											case ROTATE:
												// Rotate and reset both need a loaded photo;
												// otherwise a centered toast explains.
												if (CaptureUtils.mCurrentPhotoPath == null)
												{
													Toast toast = Toast.makeText(	MainActivity.context,
																					getString(R.string.noPhotoSelected),
																					Toast.LENGTH_SHORT);
													toast.setGravity(Gravity.CENTER, 0, 0);
													toast.show();
												}
												else
												{
													image.rotate();
												}
												break;
											
											case RESET:
												if (CaptureUtils.mCurrentPhotoPath == null)
												{
													Toast toast = Toast.makeText(	MainActivity.context,
																					getString(R.string.noPhotoSelected),
																					Toast.LENGTH_SHORT);
													toast.setGravity(Gravity.CENTER, 0, 0);
													toast.show();
												}
												else
												{
													// Re-fits the image and saves the new matrices, so
													// the reset survives a restart.
													image.init();
													MainActivity.this.matrixChange(image.matrixToView, image.matrixToOriginal);
												}
												break;
											
											case SET_AS:
												// The interstitial is shown first, then the save
												// flow runs its own photo and busy checks.
												showInterstitial();
												MainActivity.this.processSaveAs();
												break;
											
											case SELECT_PHOTO:
												
												if (!progressDialog.isShowing())
												{
													progressDialog.show();
													main.setVisibility(View.GONE);
													// The picked image comes back in onActivityResult
													// under ACTIVITY_SELECT_PHOTO.
													Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
													startActivityForResult(photoPickerIntent, ACTIVITY_SELECT_PHOTO);
												}
												break;
											
											case TAKE_PHOTO:
												if (progressDialog.isShowing())
												{
													Log.i("App", "Se muestra el progress!!!!!");
												}
												else
												{
													progressDialog.show();
													main.setVisibility(View.GONE);
													// Keeps the previous path so a cancelled or failed
													// capture can restore it.
													CaptureUtils.mCurrentPhotoPathOld = CaptureUtils.mCurrentPhotoPath;
													Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
													File f;
													try
													{
														f = CaptureUtils.setUpPhotoFile();
														// The target path is saved before the camera starts,
														// so onInitSuccessful finds it if the activity is
														// recreated meanwhile.
														MainActivity.this.fileChange(f.getAbsolutePath());
														// EXTRA_OUTPUT tells the camera app to write the
														// full-size picture to this file.
														takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
														takePictureIntent.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, Uri.fromFile(f));
														startActivityForResult(takePictureIntent, ACTIVITY_TAKE_PICTURE);
													}
													catch (IOException e)
													{
														// If no file could be prepared, the old path comes
														// back and the busy state ends, since no result will
														// arrive.
														e.printStackTrace();
														MainActivity.this.fileChange(CaptureUtils.mCurrentPhotoPathOld);
														MainActivity.dismissAll();
													}
												}
											
											// TAKE_PHOTO falls through to here, which only breaks.
											default:
												break;
										}
									}
								};
	
	public String getPath(Uri contentUri)
	{
		String res = null;
		String[] proj =
		{
			MediaStore.Images.Media.DATA
		};
		// Resolves a content Uri to a file path through the MediaStore DATA column. Returns null
		// without a Uri, or when the query gives no cursor or no rows.
		if (contentUri == null)
		{
			return null;
		}
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor == null)
		{
			return null;
		}
		if (cursor.moveToFirst())
		{
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// In every branch the busy state set when the request started is cleared by dismissAll
		// below.
		switch (requestCode)
		{
			case ACTIVITY_TAKE_PICTURE:
				if (resultCode == RESULT_OK)
				{
					// On success the new photo is loaded, fitted and saved, and then becomes the
					// fallback for the next cancel.
					CaptureUtils.handleBigCameraPhoto();
					image.init();
					MainActivity.this.matrixChange(image.matrixToView, image.matrixToOriginal);
					CaptureUtils.mCurrentPhotoPathOld = CaptureUtils.mCurrentPhotoPath;
				}
				else
				{
					// A cancelled capture restores the path held before the camera opened.
					MainActivity.this.fileChange(CaptureUtils.mCurrentPhotoPathOld);
				}
				break;
			case ACTIVITY_SELECT_PHOTO:
				if (resultCode == RESULT_OK)
				{
					// The content Uri from the picker is resolved to a file path, and that path
					// becomes both the current path and the fallback.
					Uri selectedImage = data.getData();
					CaptureUtils.mCurrentPhotoPath = getPath(selectedImage);
					MainActivity.this.fileChange(CaptureUtils.mCurrentPhotoPath);
					CaptureUtils.mCurrentPhotoPathOld = CaptureUtils.mCurrentPhotoPath;
					CaptureUtils.handleBigCameraPhoto();
					image.init();
					MainActivity.this.matrixChange(image.matrixToView, image.matrixToOriginal);
				}
				else
				{
					MainActivity.this.fileChange(CaptureUtils.mCurrentPhotoPathOld);
				}
				break;
			case ACTIVITY_SET_AS:
				// Reloads the current photo and clears the busy state. Control then falls into
				// default.
				CaptureUtils.handleBigCameraPhoto();
				progressDialog.dismiss();
				main.setVisibility(View.VISIBLE);
			
			
			default:
				break;
		}
		// Runs for every request code, known or not, so the main layout always comes back.
		MainActivity.dismissAll();
	}
	
	/**
	 * Without a photo it only shows a toast. Otherwise it starts the busy state and opens
	 * InfoDialog with f, which is still null here.
	 */
	private void processSaveAs()
	{
		File f = null;
		if (CaptureUtils.mCurrentPhotoPath == null)
		{
			Toast toast = Toast.makeText(MainActivity.context, getString(R.string.noPhotoSelected), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else if (!progressDialog.isShowing())
		{
			progressDialog.show();
			main.setVisibility(View.GONE);
			InfoDialog.showInfoDialog(f);
		}
	}
	
	@Override
	public void onAttachedToWindow()
	{
		// Asks for a 32-bit RGBA window surface for the background and image drawing.
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	private void share(Uri fileUri)
	{
		
	}
	
}
