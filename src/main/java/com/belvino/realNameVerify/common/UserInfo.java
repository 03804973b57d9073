/*
 * Read-only holder for the user fields in a verification reply. The fields are copied from a
 * JSONObject once in the constructor and read through getters.
 */
package com.belvino.realNameVerify.common;

import org.json.JSONObject;

/**
 * 实名提交成功后服务器返回的用户数据
 */
public class UserInfo {
    private final int isPlay;
    private final int isPay;
    private final int age;
    private final int totalPay;
    private final int ts;
    private final int totalPlayTs;
    private final int leftTs;

    public UserInfo(JSONObject data) {
        // optInt returns 0 for a missing or non-numeric key instead of throwing, and converts a
        // numeric string such as "12" to 12.
        isPlay = data.optInt("isPlay");
        isPay = data.optInt("isPay");
        age = data.optInt("age");
        totalPay = data.optInt("totalPay");
        ts = data.optInt("ts");
        totalPlayTs = data.optInt("totalPlayTs");
        leftTs = data.optInt("leftTs");
    }

    public int getIsPlay() {
        return isPlay;
    }

    public int getIsPay() {
        return isPay;
    }

    public int getAge() {
        return age;
    }

    public int getTotalPay() {
        return totalPay;
    }

    public int getTs() {
        return ts;
    }

    public int getTotalPlayTs() {
        return totalPlayTs;
    }

    public int getLeftTs() {
        return leftTs;
    }
}
