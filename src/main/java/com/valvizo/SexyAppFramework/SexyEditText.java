/*
 * Implements an EditText the activity places off-screen to catch soft keyboard input. Key presses
 * go to the activity's UI event manager, and Back or the Done action asks the activity to close
 * the keyboard. setSexyAppFrameworkActivity must be called before any key or editor event arrives,
 * since only dispatchKeyEventPreIme checks the activity for null.
 */
package com.valvizo.SexyAppFramework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SexyEditText extends EditText {
	private SexyAppFrameworkActivity mSexyAppFrameworkActivity;

	public SexyEditText(Context context) {
		super(context);
	}

	public SexyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SexyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSexyAppFrameworkActivity(
			SexyAppFrameworkActivity pSexyAppFrameworkActivity) {
		mSexyAppFrameworkActivity = pSexyAppFrameworkActivity;
	}

	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pKeyEvent) {
		// The default handling always runs first, so text still changes when the event manager
		// also takes the key. Its result is used only if the manager does not handle the event.
		boolean superRc = super.onKeyDown(pKeyCode, pKeyEvent);
		if (pKeyCode == KeyEvent.KEYCODE_BACK)
			mSexyAppFrameworkActivity.closeIMEKeyboard();
		boolean rc = mSexyAppFrameworkActivity.getUIEventMgr().HandleKeyEvent(pKeyEvent);
		if (!rc)
			rc = superRc;
		return rc;
	}
	
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (null != mSexyAppFrameworkActivity) {
            InputMethodManager im = (InputMethodManager) mSexyAppFrameworkActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Back is seen here before the input method consumes it, so the close is requested
            // while the keyboard is still active. The event then continues through normal
            // dispatch.
            if (im.isActive() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            	mSexyAppFrameworkActivity.closeIMEKeyboard();
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

	@Override
	public boolean onKeyUp(int pKeyCode, KeyEvent pKeyEvent) {
		// Unlike onKeyDown, the default key-up handling runs only when the manager declines the
		// event.
		boolean rc = mSexyAppFrameworkActivity.getUIEventMgr().HandleKeyEvent(pKeyEvent);
		if (!rc)
			rc = super.onKeyUp(pKeyCode, pKeyEvent);
		return rc;
	}

	@Override 
	public void onEditorAction(int actionCode) {
		super.onEditorAction(actionCode);
		// Only the Done action closes the keyboard. Other actions just get the default handling.
		if (actionCode == EditorInfo.IME_ACTION_DONE)
			mSexyAppFrameworkActivity.closeIMEKeyboard();
	}
}
