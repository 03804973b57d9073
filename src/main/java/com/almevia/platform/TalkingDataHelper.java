package com.almevia.platform;

import android.app.Activity;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

public class TalkingDataHelper {

	private static boolean isTdOpen = true;

	public static TDGAAccount sTDGAAccount;
	
	/**
	 * TD初始化
	 */
	public static void init(Activity activity, String appId, String channel, boolean open) {
		isTdOpen = open;
		if (!isTdOpen) {
			return;
		}
		TalkingDataGA.init(activity, appId, channel);
	}
	
	public static void onResume(Activity activity) {
		if (!isTdOpen) {
			return;
		}
		TalkingDataGA.onResume(activity);
	}
	
	public static void onPause(Activity activity) {
		if (!isTdOpen) {
			return;
		}
		TalkingDataGA.onPause(activity);
	}

	/**
	 * 创建profiles帐号
	 * @param accountId 玩家的唯一标识
	 */
	public static void setAccount(String accountId) {
		if (!isTdOpen) {
			return;
		}
		sTDGAAccount = TDGAAccount.setAccount(accountId);
	}
	
	/**
	 * profile帐号名称
	 */
	public static void setAccountName(String accountName) {
		if (!isTdOpen) {
			return;
		}
		sTDGAAccount.setAccountName(accountName);
	}

	/**
	 * 服务器
	 */
	public static void setGameServer(String gameServer) {
		if (!isTdOpen) {
			return;
		}
		sTDGAAccount.setGameServer(gameServer);
	}

	/**
	 * 玩家等级
	 */
	public static void setLevel(int level) {
		if (!isTdOpen) {
			return;
		}
		sTDGAAccount.setLevel(level);
	}

	/**
	 * 购买请求记录
	 * @param orderId 订单Id
	 * @param iapId 产品Id
	 * @param currencyAmount 现实货币消费金额
	 * @param virtualCurrencyAmount 虚拟货币数量
	 * @param paymentType 支付方式
	 */
	public static void doChargeRequest(String orderId, String iapId, int currencyAmount, int virtualCurrencyAmount, String paymentType){
		if (!isTdOpen) {
			return;
		}
		TDGAVirtualCurrency.onChargeRequest(orderId, iapId, currencyAmount, "USD", virtualCurrencyAmount, paymentType);
	}
	
	/**
	 * 充值成功记录
	 * @param orderId 订单Id
	 */
	public static void onChargeSuccess(String orderId){
		if (!isTdOpen) {
			return;
		}
		TDGAVirtualCurrency.onChargeSuccess(orderId);
	}

	/**
	 * 虚拟币购买物品记录
	 * @param item 购买的物品
	 * @param count 购买数量
	 * @param price 虚拟币单价
	 */
	public static void onPurchase(String item, int count, int price) {
		if (!isTdOpen) {
			return;
		}
		TDGAItem.onPurchase(item, count, price);
	}
	
	/**
	 * 虚拟币使用物品调用
	 * @param item 消耗的物品
	 * @param count 使用的数量
	 */
	public static void onUse(String item, int count) {
		if (!isTdOpen) {
			return;
		}
		TDGAItem.onUse(item, count);
	}
	
	/**
	 * 玩家奖励记录
	 * @param reason 奖励原因
	 * @param amount 奖励数量
	 */
	public static void onReward(int amount, String reason) {
		if (!isTdOpen) {
			return;
		}
		TDGAVirtualCurrency.onReward(amount, reason);
	}
	
	/**
	 * 关卡开始
	 * @param missionId 关卡标识
	 */
	public static void onMissionBegin(String missionId) { 
		if (!isTdOpen) {
			return;
		}
		TDGAMission.onBegin(missionId);
	}

	/**
	 * 关卡完成
	 * @param missionId 关卡标识
	 */
	public static void onMissionComplete(String missionId) { 
		if (!isTdOpen) {
			return;
		}
		TDGAMission.onCompleted(missionId);
	}
	
	/**
	 * 关卡失败
	 * @param missionId 关卡标识
	 * @param cause 原因
	 */
	public static void onMissionFailed(String missionId, String cause) {
		if (!isTdOpen) {
			return;
		}
		TDGAMission.onFailed(missionId, cause);
	}
	
}
