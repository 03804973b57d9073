/*
 * Holds the order form's field names and the three pay endpoints. The URLs stay null until
 * JediThirdPay.init calls setUrlPrefix, which appends fixed paths; e.g. the prefix "p/" gives
 * "p/pay/alipay", "p/pay/weixin" and "p/pay/epay".
 */
package com.almevia.platform.pay;

/**
 * 支付接口地址与订单参数名，地址由服务器前缀设置得出
 */
class ApiConfig {
    static final String paramAppId = "app_id";
    static final String paramAppKey = "app_key";
    static final String paramChannel = "channel";
    static final String paramPackageName = "package_name";
    static final String paramOs = "os";
    static final String paramCpProductId = "cp_product_id";
    static final String paramCpUid = "cp_uid";
    static final String paramToken = "token";
    static final String paramCpOrderId = "cp_order_id";
    static final String paramCpProductName = "cp_product_name";
    static final String paramCpProductDesc = "cp_product_desc";
    static final String paramCpPayFee = "cp_pay_fee";
    static final String paramCpServerId = "cp_server_id";
    static final String paramCpServerName = "cp_server_name";

    static String alipayUrl;
    static String weixinUrl;
    static String epayUrl;

    static void setUrlPrefix(String urlPrefix) {
        alipayUrl = urlPrefix + "pay/alipay";
        weixinUrl = urlPrefix + "pay/weixin";
        epayUrl = urlPrefix + "pay/epay";
    }
}
