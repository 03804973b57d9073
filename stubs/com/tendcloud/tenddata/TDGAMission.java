/* Stand-in for TalkingData's mission events (see TalkingDataGA). */
package com.tendcloud.tenddata;

public class TDGAMission {

	public static void onBegin(String missionId) {
		TalkingDataGA.record("missionBegin " + missionId);
	}

	public static void onCompleted(String missionId) {
		TalkingDataGA.record("missionCompleted " + missionId);
	}

	public static void onFailed(String missionId, String cause) {
		TalkingDataGA.record("missionFailed " + missionId + " " + cause);
	}
}
