/*
 * Game entry activity that adds crash reporting and the imported agent's resume and pause hooks to
 * the framework activity, and registers its splash and progress-bar artwork. The static block runs
 * once at class initialisation, before any instance exists, so the framework has the images before
 * onCreate.
 */
package com.valvizo.SexyApp;

import android.content.Intent;
import android.os.Bundle;

import com.chinaMobile.MobileAgent;
import com.valvizo.SexyAppFramework.SexyAppFrameworkActivity;
import com.valvizo.pvz2mmhd.R;

public class SexyAppActivity extends SexyAppFrameworkActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
	}
	
	@Override
	public void handleNativeCrash(String errorMsg) {
		super.handleNativeCrash(errorMsg);
		// After the framework's own handling, opens CrashHandler so the user can save the logcat
		// stack lines.
		startActivity(new Intent(this, CrashHandler.class));
	}

	@Override
	public void onResume() {
		super.onResume();
		
//////////////////////////////
		MobileAgent.onResume(this);
//////////////////////////////
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
//////////////////////////////
		MobileAgent.onPause(this);
//////////////////////////////
	}
	static
	{
		SetChinaMobileMMChannelID("");
		// Each call pairs a drawable with a width and height in pixels. The largest image is
		// registered a second time with the dimensions swapped.
		AddSplashScreenImage(R.drawable.splash_hvga,320,480);
		AddSplashScreenImage(R.drawable.splash_wvga,480,800);
		AddSplashScreenImage(R.drawable.splash_fwvga,480,854);
		AddSplashScreenImage(R.drawable.splash_qhd,540,960);
		AddSplashScreenImage(R.drawable.splash_wsvga,600,1024);
		AddSplashScreenImage(R.drawable.splash_wxga,768,1280);
		AddSplashScreenImage(R.drawable.splash_10in,800,1200);
		AddSplashScreenImage(R.drawable.splash_1080p,1080,1920);
		AddSplashScreenImage(R.drawable.splash_wqxga,1600,2560);
		AddSplashScreenImage(R.drawable.splash_wqxga,2560,1600);
		
		// The same ten sizes again, using the _1 variants of each drawable.
		AddFirstSplashScreenImage(R.drawable.splash_hvga_1,320,480);
		AddFirstSplashScreenImage(R.drawable.splash_wvga_1,480,800);
		AddFirstSplashScreenImage(R.drawable.splash_fwvga_1,480,854);
		AddFirstSplashScreenImage(R.drawable.splash_qhd_1,540,960);
		AddFirstSplashScreenImage(R.drawable.splash_wsvga_1,600,1024);
		AddFirstSplashScreenImage(R.drawable.splash_wxga_1,768,1280);
		AddFirstSplashScreenImage(R.drawable.splash_10in_1,800,1200);
		AddFirstSplashScreenImage(R.drawable.splash_1080p_1,1080,1920);
		AddFirstSplashScreenImage(R.drawable.splash_wqxga_1,1600,2560);
		AddFirstSplashScreenImage(R.drawable.splash_wqxga_1,2560,1600);

		// The background is 24 pixels wider and 22 taller than the bar it sits behind.
		AddProgressBarImage(R.drawable.progress_bar, 661,62);
		AddProgressBarBgImage(R.drawable.progress_bar_bg, 685,84);		
		
	}

}
