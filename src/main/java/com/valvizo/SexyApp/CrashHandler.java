/*
 * Shows a crash screen that, on request, saves recent logcat stack lines to a timestamped file on
 * external storage and then closes itself. onCreate derives the path once and wires two buttons:
 * close finishes at once, while report blocks the screen with a progress dialog, starts a LogTask,
 * and posts a 20 second watchdog that cancels a task still running.
 */
package com.valvizo.SexyApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvizo.pvz2mmhd.R;

import java.text.MessageFormat;
import java.util.Calendar;

public class CrashHandler extends Activity {
	public static final String TAG = "CrashHandler"; 
	/////////////////////////////////
	// Activity/View stuff
	/////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "CrashHandler begin ");
		// get time
		final Calendar c = Calendar.getInstance(); 
		// Calendar.MONTH is zero-based, hence the +1. Fields are not padded, so 5 March at 14:07
		// gives 3_5_14_7 and the file crash-3_5_14_7.log. Two crashes in the same minute share one
		// name.
		final String sLogDate = (c.get(Calendar.MONTH)+1)+"_"+c.get(Calendar.DAY_OF_MONTH)+"_"+c.get(Calendar.HOUR_OF_DAY)+"_"+c.get(Calendar.MINUTE);
		final String logFileName = "crash-" + sLogDate + ".log";
		final String logDir = Environment.getExternalStorageDirectory() + "/crash/";
		
		super.onCreate(savedInstanceState);
		
        setTitle(R.string.crashtitle);
        setContentView(R.layout.crashhandler);
		
        TextView txtView = findViewById(R.id.txtView);
        txtView.setText("crash info will save to" + logDir + logFileName);
        
        Log.e(TAG, logDir + logFileName);
        
        final Button reportButton = findViewById(R.id.report);
        final Button closeButton = findViewById(R.id.close);
        reportButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            // save log
    		final AsyncTask<Void, Void, Void> task;
    		final ProgressDialog progress = new ProgressDialog(CrashHandler.this);
    		progress.setMessage(getString(R.string.getting_log));
    		progress.setIndeterminate(true);
    		// Not cancelable, so the dialog stays until LogTask finishes or the watchdog below
    		// dismisses it.
    		progress.setCancelable(false);
    		progress.show();
    		try {
    			task = new LogTask(CrashHandler.this, progress, logDir, logFileName).execute();
    			reportButton.postDelayed(new Runnable() {
    				public void run() {
    					// Runs 20000 ms after the click. If the task already finished, its
    					// onPostExecute has dismissed the dialog and closed the activity, so
    					// nothing happens here. cancel(true) leads to LogTask.onCancelled, which
    					// kills the logcat process.
    					if (task.getStatus() != AsyncTask.Status.FINISHED) {
    						progress.dismiss();
    						task.cancel(true);
    						new AlertDialog.Builder(CrashHandler.this)
    								.setMessage(MessageFormat
    										.format(getString(R.string.get_log_failed),
    												getString(R.string.author_email)))
    								.setCancelable(true)
    								.setIcon(android.R.drawable.ic_dialog_alert)
    								.show();
    					}
    				}
    			}, 20000);
    		}catch (Exception e) {
    			Log.e(TAG, "CrashHandler Exception ");
    			e.printStackTrace();
    		}
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                	finish();
                }
            });
        
	}
	
	/**
	 * Returns the package versionName, or "" if the lookup throws.
	 */
	static String getVersion(Context context) {
		String version = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
		}
		return version;
	}
	
}
