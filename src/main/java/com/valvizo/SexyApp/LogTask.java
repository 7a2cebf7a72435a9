/*
 * Dumps recent logcat output on a background thread, keeps only stack-frame lines, writes them to
 * the given file and then closes the owning activity. The child process is kept in a field so that
 * a cancel from the UI thread can kill it.
 */
package com.valvizo.SexyApp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

class LogTask extends AsyncTask<Void, Void, Void> {

	Activity activity;
	ProgressDialog progress;
	String logDir;
	String logFileName;
	Process process;

	LogTask(Activity activity, ProgressDialog progress,String logdir,String logname) {
		this.activity = activity;
		this.progress = progress;
		this.logDir   = logdir;
		this.logFileName   = logname;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Log.e("crash", "doInBackground begin");
			
			// search the logcat output for lines containing "pc 00" or "at "
			process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-t", "5000"});
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader( process.getInputStream()));
			StringBuffer stringBuffer = new StringBuffer();
			
			 String str = null;
			 while ((str = bufferedReader.readLine()) != null) {
				// only keep the matching lines
				 if (str.contains("pc 00") || str.contains("at ")) {
					 System.out.println(str);
					 // Kept lines are separated by a blank line.
					 str = str + "\n\n";
					 stringBuffer.append(str);
				 }
		      	} 	  	      
			// save to file
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				
				File fileDir    = new File(logDir);
				
				Log.i("CrashHandler", fileDir.toString());
				// mkdir creates only the last path element, so the parent of logDir must already
				// exist.
				if (!fileDir.exists())
					fileDir.mkdir();
				Log.i("CrashHandler", logFileName);
				// Opened without append, so an existing file with the same name is replaced.
				FileOutputStream fos = new FileOutputStream(fileDir + "/" + logFileName);
				try {
					Log.i("CrashHandler", "111");
					fos.write(stringBuffer.toString().getBytes());
					Log.i("CrashHandler", "111");
				} finally {
					fos.close();
				}
				Log.i("CrashHandler", logFileName);
				Log.i("CrashHandler", "log ok");
			}
		} catch (FileNotFoundException e) {
			// A file that cannot be opened is only printed; no toast is shown.
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("crash", "get logText fail");
			e.printStackTrace();
			final String message = e.toString();
			// toasts must be shown from the UI thread
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				}
			});
		} catch (Exception e) {
			Log.e("crash", "save to file fail");
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		Log.e("crash", "onCancelled");
		process.destroy();
	}

	@Override
	protected void onPostExecute(Void result) {
		// AsyncTask skips this method when the task was cancelled, so after the watchdog fires the
		// activity stays open.
		Log.e("crash", "onPostExecute");
		progress.dismiss();
		activity.finish();
		Log.e("crash", "onPostExecute over");
	}
}
