/*
 * Turns an asset reference into a .smf asset path.
 */
package com.valvizo.SexyAppFramework;

import android.util.Log;

public class AndroidAssetUtils {
	private static final String sAssetPrefix = "ASSET:";
	
	public static String GetAssetNameFromFileName(String InFilename)
	{
		String NewFileName = "";
		try {
			// Drops the first six characters without checking them, so ASSET:data\a gives
			// data/a.smf. Null or shorter input throws and yields "".
			String SubFilename = InFilename.substring(sAssetPrefix.length());
			SubFilename = SubFilename.replace('\\', '/');
			
			NewFileName = SubFilename + ".smf";
		}
		catch(Exception e)
		{
			//Log exception
			e.printStackTrace();
			Log.e("Error",e.toString());		
			NewFileName = "";
		}	
		return NewFileName;
	}
	
}
