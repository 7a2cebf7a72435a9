// Stand-in for the game-analytics SDK's account: it keeps and logs what is set on it.
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {
	private final String mAccountId;
	private String mGameServer;
	private int mLevel;

	private TDGAAccount(String accountId) {
		mAccountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		Log.i(TalkingDataGA.TAG, "setAccount " + accountId);
		return new TDGAAccount(accountId);
	}

	public void setGameServer(String gameServer) {
		mGameServer = gameServer;
		Log.i(TalkingDataGA.TAG, "setGameServer " + mAccountId + " " + mGameServer);
	}

	public void setLevel(int level) {
		mLevel = level;
		Log.i(TalkingDataGA.TAG, "setLevel " + mAccountId + " " + mLevel + " on " + mGameServer);
	}
}
