package com.valvizo.SexyAppFramework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

/**
 * Splash shown over the game view. It shows the best-fit first-splash image until the engine
 * starts loading (UI_StartShowProgressbar), then the main splash with the progress bar over its
 * background. The bar grows each frame, stops short of full and is completed by
 * UI_FinishShowProgressBar.
 */
public class AndroidSplashScreen extends View
{
	public static boolean mStartShowProgressBarFlag = false;
	public static boolean mFinishShowProgressBarFlag = false;
	// Set when loading starts, so the bar starts again from empty.
	public static boolean mIsFirstInit = false;

	private static final float PROGRESS_STEP = 0.01f;
	private static final float PROGRESS_BEFORE_FINISH = 0.9f;
	private static final int FRAME_DELAY_MS = 33;

	private float mProgress = 0;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final SparseArray<Bitmap> mBitmaps = new SparseArray<Bitmap>();

	/**
	 * An image registered for a screen size in pixels.
	 */
	public static class SplashImage
	{
		private int mResourceID;
		private int mWidth;
		private int mHeight;

		public SplashImage(int resourceID, int width, int height)
		{
			mResourceID = resourceID;
			mWidth = width;
			mHeight = height;
		}

		public int GetResourceID()
		{
			return mResourceID;
		}

		public Integer GetIntendedArea()
		{
			return mWidth * mHeight;
		}

		public Rect GetIntendedDisplayRect()
		{
			return new Rect(0, 0, mWidth, mHeight);
		}
	}

	public AndroidSplashScreen(Context context)
	{
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int width = getWidth();
		int height = getHeight();
		canvas.drawColor(SexyAppFrameworkActivity.GetSplashScreenBackgroudColor());
		if (!mStartShowProgressBarFlag)
		{
			DrawImage(canvas, SexyAppFrameworkActivity.GetBestFitFirstSplashImage(width, height), new Rect(0, 0, width, height));
		}
		else
		{
			if (mIsFirstInit)
			{
				mIsFirstInit = false;
				mProgress = 0;
			}
			DrawImage(canvas, SexyAppFrameworkActivity.GetBestFitSplashImage(width, height), new Rect(0, 0, width, height));
			mProgress = mFinishShowProgressBarFlag ? 1 : Math.min(mProgress + PROGRESS_STEP, PROGRESS_BEFORE_FINISH);
			DrawProgressBar(canvas, width, height);
		}
		postInvalidateDelayed(FRAME_DELAY_MS);
	}

	/**
	 * The background spans 80% of the width, centred at 4/5 of the height; the bar sits centred
	 * inside it and is drawn up to the current progress.
	 */
	private void DrawProgressBar(Canvas canvas, int width, int height)
	{
		SplashImage bg = SexyAppFrameworkActivity.GetProgressBarBgSplashImage();
		SplashImage bar = SexyAppFrameworkActivity.GetProgressBarSplashImage();
		if (bg == null || bar == null)
			return;
		float scale = width * 0.8f / bg.mWidth;
		int left = (int) (width - bg.mWidth * scale) / 2;
		int top = (int) (height * 4 / 5 - bg.mHeight * scale / 2);
		DrawImage(canvas, bg.mResourceID, new Rect(left, top, left + (int) (bg.mWidth * scale), top + (int) (bg.mHeight * scale)));
		int barLeft = left + (int) ((bg.mWidth - bar.mWidth) * scale / 2);
		int barTop = top + (int) ((bg.mHeight - bar.mHeight) * scale / 2);
		DrawImage(canvas, bar.mResourceID, new Rect(barLeft, barTop, barLeft + (int) (bar.mWidth * scale * mProgress), barTop + (int) (bar.mHeight * scale)));
	}

	private void DrawImage(Canvas canvas, int resourceID, Rect dst)
	{
		Bitmap bitmap = mBitmaps.get(resourceID);
		if (bitmap == null)
		{
			bitmap = BitmapFactory.decodeResource(getResources(), resourceID);
			mBitmaps.put(resourceID, bitmap);
		}
		if (bitmap != null)
			canvas.drawBitmap(bitmap, null, dst, mPaint);
	}
}
