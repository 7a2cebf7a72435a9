/*
 * Plain holder of one reward's values: each field has one getter and one setter that read or
 * replace it with no checks, so an unset field stays at Java's default of 0, 0L or null.
 */
package com.valvizo.events.RewardEvent;

import java.util.Date;

/**
 * One reward notification of a sku: shown once the user has been away for disTime ms.
 */
public class Reward {
	private int mId;
	private int mSkuId;
	private int mType;
	private String mUrl;
	private String mTile;
	private String mContent;
	private long mDisTime;
	/**
	 * The setter keeps the Date object it is given and the getter returns that same object, so a
	 * caller who changes that Date afterwards also changes what this reward holds.
	 */
	private Date mLstSendDate;
	private int mnSend;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getSkuId() {
		return mSkuId;
	}

	public void setSkuId(int skuId) {
		mSkuId = skuId;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getTile() {
		return mTile;
	}

	public void setTile(String tile) {
		mTile = tile;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public long getDisTime() {
		return mDisTime;
	}

	public void setDisTime(long disTime) {
		mDisTime = disTime;
	}

	public Date getLstSendDate() {
		return mLstSendDate;
	}

	public void setLstSendDate(Date lstSendDate) {
		mLstSendDate = lstSendDate;
	}

	public int getnSend() {
		return mnSend;
	}

	public void setnSend(int nSend) {
		mnSend = nSend;
	}
}
