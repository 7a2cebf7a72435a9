package com.valvizo.SexyAppFramework;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Hands the hidden edit text's text to the engine after each change.
 */
public class SexyTextWatcher implements TextWatcher
{
	private AndroidGameApp mGameApp;

	public SexyTextWatcher(AndroidGameApp gameApp)
	{
		mGameApp = gameApp;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		mGameApp.setEditText(s.toString());
	}
}
