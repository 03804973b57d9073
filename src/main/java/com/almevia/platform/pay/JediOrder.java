/*
 * A plain holder filled by the caller and kept by JediThirdPay.doPay; e.g. cpPayFee 600 is 6.00
 * yuan.
 */
package com.almevia.platform.pay;

/**
 * 订单信息，金额 cpPayFee 单位为分
 */
public class JediOrder {
    public String cpServerName;
    public String cpOrderId;
    public String cpProductId;
    public int cpPayFee;
    public String cpProductName;
    public String cpServerId;
    public String cpProductDesc;
    public String cpUid;
}
