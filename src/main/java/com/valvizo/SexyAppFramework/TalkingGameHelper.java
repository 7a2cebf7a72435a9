/*
 * Forwards game analytics calls to the TalkingDataGA SDK through static wrappers. These cover the
 * player account, real-money charges, rewards, item purchase and use, mission outcomes, and custom
 * gold and leave-point events. setTDGAAccount must run first, because the game server and level
 * setters call methods on the account object it stores. The wrappers keep no other state.
 */
package com.valvizo.SexyAppFramework;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

public class TalkingGameHelper {
	/**
	 * Account from the last setTDGAAccount call, null until then. strUUID_ keeps the same account
	 * string.
	 */
	public static TDGAAccount 	 TDGAaccount_;
	public static String strUUID_;
	public static void setTDGAAccount(String account) {
		// Calling again replaces both the stored account and the stored string.
		TDGAaccount_ = TDGAAccount.setAccount(account);
		strUUID_ = account;
	}
	
	public static void setTDGAGameServer(String sGameServer) {
		TDGAaccount_.setGameServer(sGameServer);
	}
	
	public static void TDGAsetLevel(int level)
	{
		TDGAaccount_.setLevel(level);
	}

	public static void onPay(String payId, String iapId, double amountRMB, double amountDia, String type) {
		// The real-money amount is tagged with currency code "CNY", and amountDia is the virtual
		// currency granted. The same payId is later passed to onPaySuccess to mark the charge as
		// paid.
		TDGAVirtualCurrency.onChargeRequest(payId, iapId, amountRMB, "CNY", amountDia, type);
	}
	
	public static void onPaySuccess(String payid) {
		TDGAVirtualCurrency.onChargeSuccess(payid);
	}
	
	public static void onReward(double amount, String reason) {
		TDGAVirtualCurrency.onReward(amount, reason);
	}
	
	public static void onSpendGem(String item, int num, double cost) {
		// Records num items bought for cost in virtual currency.
		TDGAItem.onPurchase(item, num, cost);
	}
	
	public static void onSpendItem(String item, int amount) {
		TDGAItem.onUse(item, amount);
	}
	
	public static void beginLevel(String missionId) {
		TDGAMission.onBegin(missionId);
	}
	
	public static void completeLevel(String missionId) {
		TDGAMission.onCompleted(missionId);
	}
	
	public static void failLevel(String missionId, String reason) {
		TDGAMission.onFailed(missionId, reason);
	}
	
	public static void getGold(String reason, double amount){
		// The reason is the only key and the amount its value. For example, getGold("login", 50)
		// sends event "Gold" with the map {login=50.0}.
		Map<String,Object> map = new HashMap<String,Object>();
		map.put(reason, amount); 
		TalkingDataGA.onEvent("Gold",map);
	}
	
	public static void useGold(String reason, double amount){
		Map<String,Object> map = new HashMap<String,Object>();
		// Same one-entry map as getGold, sent under event name "Golduse".
		map.put(reason, amount); 
		TalkingDataGA.onEvent("Golduse",map);	
	}
	
	public static void stayPointGold(String pointName){
		Map<String,Object> map = new HashMap<String,Object>();
		// The point name is the key, with the fixed value "leaverate".
		map.put(pointName, "leaverate"); 
		TalkingDataGA.onEvent("LeaveRate",map);
	}
}
