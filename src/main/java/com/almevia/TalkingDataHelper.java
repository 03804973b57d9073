/*
 * Static facade over the TalkingData game analytics SDK that forwards lifecycle, account, virtual
 * currency, item and mission events unchanged, apart from the fixed currency code in
 * doChargeRequest. setAccount stores the returned account object, and setGameServer and setLevel
 * both use it, so setAccount has to run first.
 */
package com.almevia;

import android.app.Activity;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

public class TalkingDataHelper {

	/**
	 * App id used by the two-argument init; the three-argument overload takes the id explicitly.
	 */
	public static String APP_ID = "YOUR_TALKINGDATA_APP_ID";

	/**
	 * Null until setAccount runs; before that, setGameServer and setLevel throw
	 * NullPointerException.
	 */
	public static TDGAAccount sTDGAAccount;

	public static void init(Activity activity, String channelId) {
		TalkingDataGA.init(activity, APP_ID, channelId);
	}

	public static void init(Activity activity, String appId, String channelId) {
		TalkingDataGA.init(activity, appId, channelId);
	}

	/**
	 * Forward from the hosting activity's onResume, and call onPause below from its onPause.
	 */
	public static void onResume(Activity activity) {
		TalkingDataGA.onResume(activity);
	}

	public static void onPause(Activity activity) {
		TalkingDataGA.onPause(activity);
	}

	public static void setAccount(String accountId) {
		sTDGAAccount = TDGAAccount.setAccount(accountId);
	}

	public static void setGameServer(String gameServer) {
		sTDGAAccount.setGameServer(gameServer);
	}

	public static void setLevel(int level) {
		sTDGAAccount.setLevel(level);
	}

	public static void doChargeRequest(String orderId, String iapId, int currencyAmount, int virtualAmount, String paymentType) {
		// currencyAmount is always reported as "USD"; this method takes no currency argument.
		TDGAVirtualCurrency.onChargeRequest(orderId, iapId, currencyAmount, "USD", virtualAmount, paymentType);
	}

	public static void onChargeSuccess(String orderId) {
		TDGAVirtualCurrency.onChargeSuccess(orderId);
	}

	public static void onReward(int count, String reason) {
		TDGAVirtualCurrency.onReward(count, reason);
	}

	public static void onPurchase(String item, int itemNumber, int priceInVirtualCurrency) {
		TDGAItem.onPurchase(item, itemNumber, priceInVirtualCurrency);
	}

	public static void onUse(String item, int itemNumber) {
		TDGAItem.onUse(item, itemNumber);
	}

	public static void onMissionBegin(String missionId) {
		TDGAMission.onBegin(missionId);
	}

	public static void onMissionComplete(String missionId) {
		TDGAMission.onCompleted(missionId);
	}

	public static void onMissionFailed(String missionId, String cause) {
		TDGAMission.onFailed(missionId, cause);
	}
}
