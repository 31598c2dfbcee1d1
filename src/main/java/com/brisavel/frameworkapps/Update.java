/*
 * Fetches a JSON file named after the app package on a background thread. It then compares the
 * file's required version with the installed version code on the main thread. If the installed
 * version is older, it shows a dialog whose two buttons and back key all finish the activity, with
 * the OK button first opening the lastApp link. Otherwise it hands the two provider names to the
 * listener. init needs an Activity context, because the dialog handlers cast it to Activity.
 */
package com.brisavel.frameworkapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;

import com.frameworkapps.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

class Update {
    // The system property frameworkapps.update.host points the check at another server, such as
    // one on this machine.
    private final String SERVER_HOST=System.getProperty("frameworkapps.update.host", "https://updates.example/");
    
    public interface OnUpdateListener {
    	void onUpdateSuccessful(String bannerProvider, String interstitialProvider);
	}
	OnUpdateListener listener;

	Update() {
	}
	
	public void setSuccessfulListener(OnUpdateListener eventListener) {
		listener = eventListener;
	}
	
    /**
     * Set by init and then read by the task on both the background and the main thread.
     */
    private Context context;

	/**
	 * Joins lines without separators, so "a\nb" becomes "ab". This is harmless for JSON.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException{
	    BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
	    String line = "";
	    String result = "";
	    while((line = bufferedReader.readLine()) != null) {
	        result += line;
		}
	    inputStream.close();
	    return result;
	}

	/**
	 * Any exception is logged and leaves the result empty, which later fails JSON parsing.
	 */
	private static String GET(String url){
	    InputStream inputStream = null;
	    String result = "";
	    try {
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
	        inputStream = httpResponse.getEntity().getContent();
	        if(inputStream != null) {
	            result = convertInputStreamToString(inputStream);
	        } else {
	            // Not JSON, so parsing it fails in onPostExecute just like an empty result.
	            result = "Did not work!";
			}
	    } catch (Exception e) {
	        Log.d("InputStream", e.getLocalizedMessage());
		}
	    return result;
	}
	
	void init(Context context) {
		this.context = context;
        new HttpAsyncTaskUpdateApp().execute();
	}
	
	private class HttpAsyncTaskUpdateApp extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			// With package com.x.app, the URL is the host followed by "com.x.app.json".
			String url = SERVER_HOST + context.getPackageName() + ".json";
		    return GET(url);
		}
		
		// Prompts for an update if the installed version is too old, otherwise reports the ad providers.
		@Override
		protected void onPostExecute(final String result) {
		    String bannerProvider = "";
		    String interstitialProvider = "";
		    // Picks the localized key: lang "en" reads "updateAppMessage_en".
		    String lang = context.getString(R.string.lang);
	    	int actualVersion = 0;
	        try {
	        	// If the lookup fails, actualVersion stays 0.
	        	actualVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	    	} catch (PackageManager.NameNotFoundException e) {
	    	}
		    int requiredVersion = 0;
		    String lastApp = "";
		    String updateAppMessage = "";
		    // Keys are read in order, and the first missing key stops the rest. If requiredVersion
		    // is missing, it stays 0 and the providers read so far are kept. A failed fetch leaves
		    // every value at its default.
		    try {
		    	JSONObject json = new JSONObject(result);
		    	bannerProvider = json.getString("bannerProvider");
		    	interstitialProvider = json.getString("interstitialProvider");
		    	requiredVersion = json.getInt("requiredVersion");
		    	lastApp = json.getString("lastApp");
		    	updateAppMessage = json.getString("updateAppMessage_"+lang);
		    } catch (JSONException e) {
		    }
		    final String lastAppFinal = lastApp;
	        // Strictly greater, so an equal version passes the check.
	        if (requiredVersion>actualVersion) {
	        	AlertDialog alertDialogUpdate;
                alertDialogUpdate = new AlertDialog.Builder(context).create();
                // Back finishes the activity. Returning true consumes every key, so no key closes
                // the dialog without the activity also finishing.
                alertDialogUpdate.setOnKeyListener(new DialogInterface.OnKeyListener() {
                	@Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                		if (keyCode==KeyEvent.KEYCODE_BACK) {
                			((Activity)context).finish();
            				dialog.dismiss();
                	    }
                	    return true;
                	}
                });
	            alertDialogUpdate.setTitle(context.getString(R.string.updateAppTitle));
                alertDialogUpdate.setMessage(updateAppMessage);
                alertDialogUpdate.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.updateAppButtonOk), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens lastApp with a view intent, then finishes.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(lastAppFinal)));
                        ((Activity) context).finish();
                    }
                });
                alertDialogUpdate.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.updateAppButtonCancel), new DialogInterface.OnClickListener() {
                	@Override
                	public void onClick(DialogInterface dialog, int which) {
                        ((Activity)context).finish();
                	}
                });
           		alertDialogUpdate.show();	        
	        } else {
	        	// With empty provider names after a failed parse, initAd falls back to its
	        	// defaults.
	        	if (listener!=null) listener.onUpdateSuccessful(bannerProvider, interstitialProvider);
	        }
		}
	}
}
