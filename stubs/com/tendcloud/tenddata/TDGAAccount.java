/* Stand-in for TalkingData's account (see TalkingDataGA): records what is set on it. */
package com.tendcloud.tenddata;

public class TDGAAccount {

	private final String mAccountId;

	private TDGAAccount(String accountId) {
		mAccountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		TalkingDataGA.record("account " + accountId);
		return new TDGAAccount(accountId);
	}

	public void setAccountName(String accountName) {
		TalkingDataGA.record("account " + mAccountId + " name " + accountName);
	}

	public void setGameServer(String gameServer) {
		TalkingDataGA.record("account " + mAccountId + " server " + gameServer);
	}

	public void setLevel(int level) {
		TalkingDataGA.record("account " + mAccountId + " level " + level);
	}
}
