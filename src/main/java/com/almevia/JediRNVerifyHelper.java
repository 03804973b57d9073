/*
 * Runs real-name verification and spending and play-time limits for one game client, keeping all
 * results in static fields shared by every method. initSDK must run first, because every request
 * reads the activity, game id, channel and signing key it stores. beforeEnterGameQuery asks the
 * server which checks are switched on, then reports defaults, runs the visitor query, or runs
 * doChannelVerify. doChannelVerify either reports server data or opens the verification screens
 * through goToEntry, whose callbacks end in visitorLogin or a verified payload. Each outcome
 * reaches the game as a JSON string passed to PlatformBase.bridgeCallback under "realname", and
 * doPayQuery later uses the stored age bracket and pay total to allow or block orders.
 */
package com.almevia;

import android.app.Activity;
import android.content.Intent;

import com.belvino.realNameVerify.JediPlatformVerify;
import com.belvino.realNameVerify.activity.GuestPay;
import com.belvino.realNameVerify.activity.PayAgeBelowEight;
import com.belvino.realNameVerify.activity.PayFull;
import com.belvino.realNameVerify.activity.PayOrderLimit;
import com.belvino.realNameVerify.callback.IJediCallback;
import com.belvino.realNameVerify.callback.IJediVerifyAbandon;
import com.belvino.realNameVerify.callback.IJediVerifyAgain;
import com.belvino.realNameVerify.callback.IJediVerifyLater;
import com.belvino.realNameVerify.common.CommonUtils;
import com.belvino.realNameVerify.common.MyMD5Util;
import com.belvino.realNameVerify.http.HttpRequest;
import com.belvino.realNameVerify.http.IRequestCallback;
import com.almevia.adapter.ChannelService;
import com.almevia.adapter.Order;
import com.almevia.adapter.PayCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名制与防沉迷逻辑
 */

public class JediRNVerifyHelper {

    /**
     * Assigned only by doPayQuery, for the 8-16 and 16-18 brackets before their orders go to the
     * channel; doCallBackPaySuccess invokes whichever callback the most recent limited order
     * installed.
     */
    public static IUserPaySuccessCallback paySuccessCallback;//付款成功回调的接口对象
    /**
     * Set false when the server's is_open switch is 0 and true when it is 1; when both this and
     * isNeedLimit are false, doPayQuery sends orders straight to the channel without any checks.
     */
    public static boolean isNeedVerify = true;//如果渠道服开关为0，我们SDK将不提供登录验证
    /**
     * Holds the state value passed to an abandon callback; cleared again when goToEntry's verified
     * callback runs.
     */
    public static boolean isUserAbandonVerify = false;//玩家是否放弃实名验证
    /**
     * Holds the state value from goToEntry's later callback; cleared by its verified and abandon
     * callbacks.
     */
    public static boolean isUserChooseVerifyLater = false;//玩家暂时不验证
    /**
     * Set true when the server check succeeds or a verification screen succeeds. doPayQuery shows
     * GuestPay while it is false, and uploadPlayTsToServer derives flag from it.
     */
    public static boolean isUserFinishVerify = false;//玩家是否完成实名验证
    private static JediRNVerifyHelper sInstance = null;
    /**
     * Copied from the server's or the verification screen's isPlay value; fromSettingQuery shows a
     * login-limit toast when that value is 0.
     */
    public static int isUserCanPlay = 0;//玩家是否能进入游戏
    /**
     * Copied from isPay; doPayQuery blocks every order for a verified user while this is 0.
     */
    public static int isUserCanPay = 0;//玩家是否能进行充值
    /**
     * Derived from age by the same thresholds in four places, for example age 7 gives 1, 15 gives
     * 2, 17 gives 3 and 18 gives 4; 0 means no bracket has been set yet.
     */
    public static int age_type = 0;//玩家的年龄段 1低于8岁， 2 8-16岁，3,16-18岁，4，18岁以上或渠道不限额
    /**
     * Turned off by the is_openTs switch, or whenever an age lands in bracket 4; once false, only
     * isNeedVerify decides whether doPayQuery skips its checks.
     */
    public static boolean isNeedLimit = true;//是否执行防沉迷
    /**
     * Set true only in the branch where the server turns off both verification and limiting.
     */
    public static boolean isUserCanEnterGame = false;//标识是否能够进入游戏，默认为false
    private static int guestTime = 0;//游客的游戏时间，
    /**
     * Account of the current player, included in every signed request except the switch query.
     */
    public static String sAccount = null;
    /**
     * Sent as pid by every request except uploadPayFeeToServer, which takes the game id from
     * JediPlatformVerify instead; initSignKey also uses it to choose the key.
     */
    private static String sGameId = null;
    /**
     * Channel name, sent in each param object and included in each signature source.
     */
    public static String sChannel = null;
    /**
     * Starts from the server's totalPay and is raised locally after each successful limited
     * payment, so consecutive orders in one session are checked against the running sum.
     */
    public static int userPayAmount = 0;//玩家的总充值金额，这个是从服务器获取的，实名后获取
    /**
     * uploadPlayTsToServer always rewrites this to 0 or 1 before sending, so the 2 set in
     * beforeEnterGameQuery never reaches the server.
     */
    private static int flag = 0;//上传在线时长时的用户标识，0代表实名用户，1代表游客
    /**
     * Copied from the server or screen play-time total.
     */
    public static int userPlayTs = 0;//用户的在线时长，这个是从服务器内获取的实名后获取
    /**
     * Secret appended as signKey at the end of every signature source before MD5 hashing; chosen
     * by initSignKey from the game id.
     */
    private static String key = null;
    /**
     * Written from the server's isHoliday in doChannelVerify and echoed under isHoliday by the two
     * screen-verified callbacks, which get no holiday value of their own.
     */
    public static int isJieJiari = 0;//标识是否是节假日
    /**
     * Activity used for HTTP calls, toasts, the UI thread, and starting the screens that block
     * payment.
     */
    private static Activity sActivity;
    /**
     * 获取JediRNVerifyHelper的单例
     */
    public static JediRNVerifyHelper getInstance(){
        // Created on the first call; because all state is static, the instance only serves as a
        // handle for the instance methods.
        if (sInstance==null){
            sInstance = new JediRNVerifyHelper();
        }
        return sInstance;
    }

    /**
     * 初始化sdk
     * @param activity
     * @param gameId  游戏id，如cn_p16，cn_p16s，cn_p20，cn_p20n
     * @param channel
     */
    public void initSDK(Activity activity,String gameId,String channel) {
        // Each field is set before initSignKey runs, because initSignKey reads sGameId to pick the
        // key.
        sActivity = activity;
        sGameId = gameId;
        sChannel = channel;
        initSignKey();
        // The verification library is initialised with the same activity, game id and channel, so
        // its screens and its getGameId match what this helper signs with.
        JediPlatformVerify.getInstance().init(sActivity, gameId,channel);   //初始化实名验证SDK
    }

    /**
     * 初始化签名用的key
     */
    public void initSignKey() {
        // Matches the game id exactly against four known ids; any other id leaves key as it was.
        if (sGameId.equals("cn_p16")){
            key = CommonUtils.p16_key;
        }else if (sGameId.equals("cn_p16s")){
            key = CommonUtils.p16s_key;
        }else if (sGameId.equals("cn_p20")){
            key = CommonUtils.p20_key;
        }else if (sGameId.equals("cn_p20n")){
            key = CommonUtils.p20n_key;
        }
    }

    /**
     * 登录先进行查询，cp登录游戏之前，需要先进行该查询
     *
     * @param account
     */
    public void beforeEnterGameQuery(final String account) {
        // Stored before the request so doChannelVerify, visitorLogin and queryOl_time, reached
        // from the response, sign with the same account.
        sAccount = account;
        // The switch query is per channel, so param carries only the channel and the signature
        // covers only channel and key.
        final JSONObject param = new JSONObject();
        try {
            param.put("channel", sChannel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Default payload for every fallback path below: all zeros mean unverified with no limits,
        // and the game receives it when both switches are off, the server answers with an error,
        // the reply cannot be parsed, or the request fails.
        JSONObject buffer = new JSONObject();//预先创建一个bridge的返回结果
        try {
            buffer.put("prevent_addiction",0);
            buffer.put("ts", 0);
            buffer.put("ol_time", 0);
            buffer.put("verified", 0);
            buffer.put("can_ol_time", 0);
            buffer.put("age", 0);
            buffer.put("total_pay", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Turned into a string once so the anonymous callback can reuse the same text on every
        // fallback path.
        final String bridgeString = buffer.toString();//先转变为字符串

        String signSource = null;
        String sign = null;
        // Signature source is "channel=" plus the channel, then "&signKey=" plus the key, hashed
        // by MyMD5Util; its fields must stay in step with param or the signatures will no longer
        // agree.
        signSource = "channel=" + sChannel + "&signKey=" + key;
        sign = MyMD5Util.encode(signSource);
        // Body fields are joined with ampersands, and the param JSON text is inserted exactly as
        // built.
        String content = "func=" + CommonUtils.func_isOpenVerify + "&param=" + param.toString() + "&pid=" + sGameId + "&sign=" + sign;
        HttpRequest.doPost(sActivity, CommonUtils.URL_VERIFY, content, new IRequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Replies are a JSON array: index 0 is a status, and index 1 is an object with
                    // code and data; only status 1 together with code 0 counts as success.
                    JSONArray array = new JSONArray(response);
                    int status = array.getInt(0);
                    JSONObject result = (JSONObject) array.get(1);
                    int code = result.getInt("code");
                    if (1 == status && code == 0) {
                        JSONObject data = result.getJSONObject("data");
                        int is_open = data.getInt("is_open");
                        int is_openTs = data.getInt("is_openTs");
                        // Stores one_hour_ts into the verification library's is_allow_guest field
                        // before the branches run, so it is set whatever the switches say.
                        JediPlatformVerify.is_allow_guest = data.getInt("one_hour_ts");
                        // Decision table: is_open 0 with is_openTs 0 reports defaults and lets the
                        // player in; is_open 0 with is_openTs 1 runs only the visitor time query;
                        // is_open 1 runs the full account check; other values report nothing.
                        if (is_open==0){
                            JediRNVerifyHelper.isNeedVerify = false;
                            if (is_openTs==0){//不检测防沉迷
                                JediRNVerifyHelper.isNeedLimit = false;
                                JediRNVerifyHelper.isUserCanEnterGame = true;
                                PlatformBase.bridgeCallback.doCallback("realname", bridgeString);
                            }else if (is_openTs==1){//检测防沉迷
                                JediRNVerifyHelper.isNeedLimit = true;
                                flag = 2;
                                visitorLogin("PlatformRealNameData");//不验证实名，按游客把数据回传游戏
                            }
                        }else if (is_open==1){//检测实名
                            JediRNVerifyHelper.isNeedVerify = true;
                            JediRNVerifyHelper.isNeedLimit = true;
                            doChannelVerify();
                        }
                        //is_open返回0，表示不开启SDK验证, 返回1表示开启；
                        //is_openTs控制是不是要开启防沉迷系统，0代表不开启防沉迷，1代表要开启防沉迷

                    } else {
                        // A non-1 status or nonzero code still sends the default payload, so the
                        // game always gets a realname answer on this path.
                        PlatformBase.bridgeCallback.doCallback("realname", bridgeString);
                    }
                } catch (JSONException e) {
                    // A missing key or bad JSON in a success reply ends up here and also sends the
                    // defaults.
                    PlatformBase.bridgeCallback.doCallback("realname", bridgeString);
                }
            }

            @Override
            public void onError(String error) {
                // Network or server errors also fall back to the defaults.
                PlatformBase.bridgeCallback.doCallback("realname", bridgeString);
            }
        });
    }

    /**
     * 进行服务器实名查询
     */
    public void doChannelVerify(){
        // Builds and sends the request on the activity's UI thread; the response handlers below
        // may show toasts or open verification screens.
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final JSONObject param = new JSONObject();
                try {
                    param.put("account", sAccount);
                    param.put("channel", sChannel);
                    //mgrSign,服务器加密方法：MD5（account=$account&channel=$channel&signKey=$key）,$key为提前给各渠道分配的key
                    String signSource = "account=" + sAccount  + "&channel=" + sChannel + "&signKey=" + key;
                    String sign = MyMD5Util.encode(signSource);
                    String content = "func=" + CommonUtils.func_check + "&param=" + param.toString() + "&pid=" + sGameId + "&sign=" + sign;
                    HttpRequest.doPost(sActivity, CommonUtils.URL_VERIFY, content, new IRequestCallback() {
                        @Override
                        public void onSuccess(String response) throws JSONException {

                            // Parse errors in this handler are thrown out of onSuccess instead of
                            // being caught here, so a malformed reply sends no payload to the
                            // game.
                            JSONArray array = new JSONArray(response);
                            int status = array.getInt(0);
                            if (status == 1) {
                                JSONObject obj = (JSONObject) array.get(1);
                                // Code 0 means the server already holds a verified identity for
                                // this account.
                                if (obj.getInt("code") == 0) {
                                    isUserFinishVerify = true;//用户已完成验证
                                    JSONObject dataObj = obj.getJSONObject("data");
                                    int isPlay = dataObj.getInt("isPlay");
                                    int isPay = dataObj.getInt("isPay");
                                    int age = dataObj.getInt("age");
                                    int totalPay = dataObj.getInt("totalPay");//玩家在游戏总的充值金额
                                    int totalPlayTs = dataObj.getInt("totalPlayTs");//服务器返回的玩家的总的在线时长
                                    int leftTs = dataObj.getInt("leftTs");
                                    int ts = dataObj.getInt("ts");//服务器时间戳
                                    // Writes the holiday flag to both the local value and
                                    // isJieJiari, so later screen-verified payloads can report it.
                                    int isHoliday = isJieJiari = dataObj.getInt("isHoliday");
                                    //读取以确认返回数据中包含这两个字段
                                    dataObj.getString("idNum");
                                    dataObj.getString("idName");

                                    isUserCanPlay = isPlay;
                                    isUserCanPay = isPay;

                                    // Example: age 12 fails the first test, passes 8 <= 12 < 16,
                                    // and gives bracket 2; age 18 or more gives bracket 4 and
                                    // switches limiting off.
                                    if (age < 8) {//1低于8岁
                                        age_type = 1;
                                    } else if (age >= 8 && age < 16) {//2 8-16岁
                                        age_type = 2;
                                    } else if (age >= 16 && age < 18) {//3,16-18岁
                                        age_type = 3;
                                    } else {//18岁以上或渠道不限额
                                        age_type = 4;
                                        isNeedLimit = false;
                                    }

                                    userPayAmount = totalPay;
                                    userPlayTs = totalPlayTs;

                                    try {
                                        final JSONObject buffer = new JSONObject();
                                        // Verified payload: prevent_addiction 1, verified 1,
                                        // ol_time from totalPlayTs, can_ol_time from the server's
                                        // leftTs.
                                        buffer.put("prevent_addiction", 1);
                                        buffer.put("ts", ts);
                                        buffer.put("ol_time", totalPlayTs);
                                        buffer.put("verified", 1);
                                        buffer.put("can_ol_time", leftTs);
                                        buffer.put("age", age);
                                        buffer.put("isHoliday", isHoliday);
                                        buffer.put("total_pay", userPayAmount);
                                        PlatformBase.bridgeCallback.doCallback("realname", buffer.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Unverified account: visitor play time is fetched first, and
                                    // the verification screen opens only after the time arrives.
                                    isUserFinishVerify = false;//用户未完成验证
                                    queryOl_time(new IJediQueryOlTime() {
                                        @Override
                                        public void onGetOlTime(int olTime) {
                                            // With olTime 75 the screen opens with the time-out
                                            // flag set, and with 30 it opens without it; if
                                            // verification has finished by the time the reply
                                            // comes, nothing opens.
                                            if (!isUserFinishVerify&&olTime>=60){
                                                JediPlatformVerify.getInstance().setVerifyLater_timeOut(true);
                                                goToEntry();
                                            }else if (!isUserFinishVerify&&olTime<60){
                                                JediPlatformVerify.getInstance().setVerifyLater_timeOut(false);
                                                goToEntry();
                                            }
                                        }
                                    });
                                }
                            } else {
                                // A status other than 1 only shows a toast, and no payload goes to
                                // the game.
                                CommonUtils.showToast(sActivity, "出现未知错误");
                            }
                        }

                        @Override
                        public void onError(String error) {
                            // Request failures show the error text as a toast and also send no
                            // payload.
                            CommonUtils.showToast(sActivity, error);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 进入实名验证界面，并将回调结果回传cp
     */
    public void goToEntry(){
        // The three callbacks cover later, verified and abandoned; later and abandon both fall
        // through to visitorLogin, so the game always receives some realname payload.
        JediPlatformVerify.getInstance().doVerify(sAccount, new IJediVerifyLater() {

            @Override
            public void OnVerifyLater(boolean state) {
                // Choosing later counts as unverified; visitorLogin then reports the visitor's
                // remaining time or offers verification again.
                isUserFinishVerify = false;

                isUserChooseVerifyLater = state;

                visitorLogin("PlatformRealNameData");//将数据组装回传CP游戏

            }
        }, new IJediCallback() {

            @Override
            public void callback(boolean isverify, int isPlay, int isPay, int age, int totalPay, int ts, int playTs, int canOlTime) {//点击界面的回调方法
                // The screen's own result is copied as given, unlike goToRealNameVerify, which
                // always marks the user verified.
                isUserFinishVerify = isverify;

                isUserChooseVerifyLater = false;
                isUserAbandonVerify = false;

                isUserCanPlay = isPlay;//玩家是否能进入游戏，为0不能进入。数据存储到内存（静态区）
                isUserCanPay = isPay;//玩家是否能进行充值，为0不能充值。数据存储到内存（静态区）

                // Same brackets as doChannelVerify: under 8 gives 1, 8 to 15 gives 2, 16 to 17
                // gives 3, and older gives 4 with limiting off.
                if (age < 8) {//1低于8岁
                    age_type = 1;
                } else if (age >= 8 && age < 16) {//2 8-16岁
                    age_type = 2;
                } else if (age >= 16 && age < 18) {//3,16-18岁
                    age_type = 3;
                } else {//18岁以上或渠道不限额
                    age_type = 4;
                    isNeedLimit = false;
                }

                userPayAmount = totalPay;//玩家的在游戏的充值总额，数据存储到内存（静态区）
                userPlayTs = playTs;//数据存储到内存（静态区）

                try {
                    final JSONObject buffer = new JSONObject();
                    // isHoliday comes from isJieJiari, so it reflects the last successful server
                    // check, or 0 if there has been none.
                    buffer.put("prevent_addiction",1);
                    buffer.put("ts", ts);
                    buffer.put("ol_time", playTs);
                    buffer.put("verified", 1);
                    buffer.put("can_ol_time", canOlTime);
                    buffer.put("age", age);
                    buffer.put("isHoliday", isJieJiari);
                    buffer.put("total_pay", userPayAmount);
                    PlatformBase.bridgeCallback.doCallback("realname", buffer.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
}
        }, new IJediVerifyAbandon() {

            @Override
            public void OnVerifyAbandon(boolean state) {//用户放弃验证的回调方法
                // Abandoning leaves the user unverified and reports visitor data through
                // visitorLogin.
                isUserFinishVerify = false;

                isUserChooseVerifyLater = false;

                isUserAbandonVerify = state;

                visitorLogin("PlatformRealNameData");//将数据组装回传CP游戏

            }
        });
    }

    /**
     * 玩家在游戏设置界面上进行查询，将结果回传cp游戏
     *
     * @param account
     */
    public void fromSettingQuery(final String account) {
        // Same account check as doChannelVerify, but for the settings screen: an unverified
        // account gets visitor data through fromSettingVisitor, and no verification screen opens.
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Account is replaced inside the runnable, so the signature below and any
                // follow-up visitor request use the account passed in here.
                sAccount = account;
                final JSONObject param = new JSONObject();
                try {
                    param.put("account", sAccount);
                    param.put("channel", sChannel);
                    //mgrSign,服务器加密方法：MD5（account=$account&channel=$channel&signKey=$key）,$key为提前给各渠道分配的key
                    String signSource = "account=" + sAccount + "&channel=" + sChannel + "&signKey=" + key;
                    String sign = MyMD5Util.encode(signSource);
                    String content = "func=" + CommonUtils.func_check + "&param=" + param.toString() + "&pid=" + sGameId + "&sign=" + sign;
                    HttpRequest.doPost(sActivity, CommonUtils.URL_VERIFY, content, new IRequestCallback() {
                        @Override
                        public void onSuccess(String response) throws JSONException {
                            JSONArray array = new JSONArray(response);
                            int status = array.getInt(0);

                            if (status == 1) {
                                JSONObject obj = (JSONObject) array.get(1);
                                if (obj.getInt("code") == 0) {
                                    isUserFinishVerify = true;//用户已完成验证
                                    JSONObject dataObj = obj.getJSONObject("data");
                                    int isPlay = dataObj.getInt("isPlay");
                                    int isPay = dataObj.getInt("isPay");
                                    int age = dataObj.getInt("age");
                                    int totalPay = dataObj.getInt("totalPay");//玩家在游戏总的充值金额
                                    int totalPlayTs = dataObj.getInt("totalPlayTs");//服务器返回的玩家的总的在线时长
                                    int leftTs = dataObj.getInt("leftTs");
                                    // Unlike doChannelVerify, this handler does not read idNum,
                                    // idName or isHoliday.
                                    int ts = dataObj.getInt("ts");//服务器时间戳


                                    isUserCanPlay = isPlay;
                                    isUserCanPay = isPay;

                                    if (age < 8) {//1低于8岁
                                        age_type = 1;
                                    } else if (age >= 8 && age < 16) {//2 8-16岁
                                        age_type = 2;
                                    } else if (age >= 16 && age < 18) {//3,16-18岁
                                        age_type = 3;
                                    } else {//18岁以上或渠道不限额
                                        age_type = 4;
                                        isNeedLimit = false;
                                    }

                                    userPayAmount = totalPay;
                                    userPlayTs = totalPlayTs;

                                    try {
                                        final JSONObject buffer = new JSONObject();
                                        buffer.put("prevent_addiction", 1);
                                        buffer.put("ts", ts);
                                        buffer.put("ol_time", totalPlayTs);
                                        buffer.put("verified", 1);
                                        buffer.put("can_ol_time", leftTs);
                                        buffer.put("age", age);
                                        // This payload carries no isHoliday key.
                                        buffer.put("total_pay", userPayAmount);
                                        PlatformBase.bridgeCallback.doCallback("realname", buffer.toString());
                                        // The toast comes after the payload has been sent, so the
                                        // game still receives isPlay 0 along with the other
                                        // values.
                                        if (isPlay==0){
                                            CommonUtils.showToast(sActivity,"抱歉，您的累计游戏在线时长已达到限定时间，您已被限制登入");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    isUserFinishVerify = false;//用户未完成验证
                                    // The unverified path reports visitor data without offering
                                    // verification.
                                    fromSettingVisitor("PlatformRealNameData");
                                }
                            } else {
                                // A status other than 1 shows only a toast.
                                CommonUtils.showToast(sActivity, "出现未知错误");
                            }
                        }

                        @Override
                        public void onError(String error) {
                            CommonUtils.showToast(sActivity, error);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 游客查询接口，查询游客的在线时长并回传游戏，超过可玩时长时提示再次验证
     *
     * @param tsTime
     */
    public void visitorLogin(String tsTime) {
        // Fetches the visitor's total play time and compares it with a fixed 60 threshold; the
        // tsTime argument is not read.
        final JSONObject param = new JSONObject();
        try {
            param.put("account", sAccount);
            param.put("channel", sChannel);
            //mgrSign,服务器加密方法：MD5（account=$account&channel=$channel&signKey=$key）,$key为提前给各渠道分配的key
            String signSource = "account=" + sAccount + "&channel=" + sChannel + "&signKey=" + key;
            String sign = MyMD5Util.encode(signSource);
            String content = "func=" + CommonUtils.func_visitorLogin + "&param=" + param.toString() + "&pid=" + sGameId + "&sign=" + sign;
            HttpRequest.doPost(sActivity, CommonUtils.URL_VERIFY, content, new IRequestCallback() {
                @Override
                public void onSuccess(String response) throws JSONException {
                    JSONArray array = new JSONArray(response);
                    int status = array.getInt(0);
                    if (status == 1) {
                        JSONObject obj = (JSONObject) array.get(1);
                        // Any status other than 1 or nonzero code sends nothing to the game and
                        // shows no message.
                        if (obj.getInt("code") == 0) {
                            JSONObject dataObj = obj.getJSONObject("data");
                            int ts = dataObj.getInt("ts");
                            int ol_time = dataObj.getInt("totalPlayTs");//总在线时长
                            // Example: totalPlayTs 45 gives 15, which is reported at once; 60
                            // gives 0 and 80 gives -20, and both of those offer verification
                            // again.
                            final int can_ol_time = 60 - ol_time;//未验证游客可玩时长
                            if (can_ol_time > 0) {//游客在游戏中的时间小于1小时，直接回传游戏
                                try {
                                    final JSONObject bridge = new JSONObject();
                                    bridge.put("prevent_addiction", 1);
                                    bridge.put("ts", ts);
                                    bridge.put("ol_time", ol_time);
                                    bridge.put("verified", 0);
                                    bridge.put("can_ol_time", can_ol_time);
                                    bridge.put("age", 0);
                                    bridge.put("total_pay", userPayAmount);
                                    PlatformBase.bridgeCallback.doCallback("realname", bridge.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Past the limit, the verification library offers a second
                                // attempt: confirming opens goToRealNameVerify, and cancelling
                                // reports visitor data anyway.
                                JediPlatformVerify.getInstance().doGuestVerifyAgain(new IJediVerifyAgain() {
                                    //再次进行验证的接口，如果用户在界面选择了再次验证，将调用这个接口
                                    @Override
                                    public void OnVerifyAgainEnsure() {
                                            goToRealNameVerify(sAccount);
                                    }

                                    @Override
                                    public void OnVerifyAgainCancel() {//当游客在游客界面选择了取消，将直接把游客数据回传游戏
                                        try {
                                            JSONObject buffer = new JSONObject();
                                            buffer.put("prevent_addiction", 1);
                                            buffer.put("ts", ts);
                                            buffer.put("ol_time", ol_time);
                                            buffer.put("verified", 0);
                                            buffer.put("can_ol_time", can_ol_time);
                                            buffer.put("age", 0);
                                            buffer.put("total_pay", userPayAmount);
                                            PlatformBase.bridgeCallback.doCallback("realname", buffer.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                        }
                    }
                }

                @Override
                public void onError(String error) {
                    CommonUtils.showToast(sActivity, error);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 玩家在游戏点击设置按钮后，重新获取游客信息并回传游戏
     * 该方法和登录验证时的游客方法不同，它不会提示再次验证
     *
     * @param tsTime
     */
    public void fromSettingVisitor(String tsTime) {
        // Same visitor request as visitorLogin, but the result is always reported, even when over
        // the limit; for example totalPlayTs 70 gives can_ol_time -10.
        final JSONObject param = new JSONObject();
        try {
            param.put("account", sAccount);
            param.put("channel", sChannel);
            String signSource = "account=" + sAccount + "&channel=" + sChannel + "&signKey=" + key;
            String sign = MyMD5Util.encode(signSource);
            String content = "func=" + CommonUtils.func_visitorLogin + "&param=" + param.toString() + "&pid=" + sGameId + "&sign=" + sign;
            HttpRequest.doPost(sActivity, CommonUtils.URL_VERIFY, content, new IRequestCallback() {
                @Override
                public void onSuccess(String response) throws JSONException {
                    // Status other than 1 or nonzero code sends nothing; onError only shows a
                    // toast.
                    JSONArray array = new JSONArray(response);
                    int status = array.getInt(0);
                    if (status == 1) {
                        JSONObject obj = (JSONObject) array.get(1);
                        if (obj.getInt("code") == 0) {
                            JSONObject dataObj = obj.getJSONObject("data");
                            int ts = dataObj.getInt("ts");
                            int ol_time = dataObj.getInt("totalPlayTs");//总在线时长
                            int can_ol_time = 60 - ol_time;//未验证游客可玩时长
                            try {
                                JSONObject buffer = new JSONObject();
                                buffer.put("prevent_addiction", 1);
                                buffer.put("ts", ts);
                                buffer.put("ol_time", ol_time);
                                buffer.put("verified", 0);
                                buffer.put("can_ol_time", can_ol_time);
                                buffer.put("age", 0);
                                buffer.put("total_pay", userPayAmount);
                                PlatformBase.bridgeCallback.doCallback("realname", buffer.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    CommonUtils.showToast(sActivity, error);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付成功后，将本次充值金额pay上传到服务器进行累计
     *
     * @param pay
     */
    public void uploadPayFeeToServer(final int pay) {
        // Reports one successful payment amount; the signature source orders account, channel and
        // pay alphabetically, then adds signKey.
        final JSONObject param = new JSONObject();
        try {
            param.put("account", sAccount);
            param.put("channel", sChannel);
            param.put("pay",pay);
            String signSource = "account=" + sAccount +"&channel=" + sChannel + "&pay=" + pay + "&signKey=" + key;
            String sign = MyMD5Util.encode(signSource);
            // pid comes from JediPlatformVerify's getGameId rather than sGameId.
            String content = "func=" + CommonUtils.func_paySum + "&param=" + param.toString() + "&pid=" + JediPlatformVerify.getInstance().getGameId() + "&sign=" + sign;
            HttpRequest.doPost(sActivity, CommonUtils.URL_VERIFY, content, new IRequestCallback() {
                @Override
                public void onSuccess(String response) throws JSONException {
                    // Parsing the reply changes no state here; the local total is raised by the
                    // callback that doPayQuery installed.
                    JSONArray array = new JSONArray(response);
                    int status = array.getInt(0);
                    if (status == 1) {
                        JSONObject obj = (JSONObject) array.get(1);
                        if (obj.getInt("code") == 0) {
                            obj.getString("msg").equals("success");
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    CommonUtils.showToast(sActivity, error);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 直接调用付款成功回调接口
     * @param status
     */
    public void doCallBackPaySuccess(boolean status){
        // Invoking the installed callback with true uploads the order's amount and adds it to
        // userPayAmount; with false it does nothing.
        paySuccessCallback.onUserPaySuccess(status);
    }

    /**
     * 上传玩家的游戏时长到服务器
     */
    public void uploadPlayTsToServer(final int ts, final int playTs) {
        // Verified users are sent as flag 0 and all others as 1, replacing any earlier value of
        // flag.
        if (isUserFinishVerify){
            flag = 0;
        }else {
            flag = 1;
        }
        final JSONObject param = new JSONObject();
        try {
            param.put("account", sAccount);
            param.put("channel", sChannel);
            param.put("ts",ts);//游戏服务器时间
            param.put("playTs",playTs);//客户端总记录的游戏时长
            param.put("flag",flag);//游客权限，0代表是实名用户，1代表是游客
            // Signature fields are in alphabetical key order (account, channel, flag, playTs, ts),
            // not in the order they were put into param, followed by signKey.
            String signSource = "account=" + sAccount +"&channel=" + sChannel + "&flag=" + flag + "&playTs=" + playTs + "&ts=" + ts + "&signKey=" + key;
            String sign = MyMD5Util.encode(signSource);
            String content = "func=" + CommonUtils.func_playTsSum + "&param=" + param.toString() + "&pid=" + sGameId + "&sign=" + sign;
            HttpRequest.doPost(sActivity, CommonUtils.URL_VERIFY, content, new IRequestCallback() {
                @Override
                public void onSuccess(String response) throws JSONException {
                    // The reply is parsed, but no state is stored from it.
                    JSONArray array = new JSONArray(response);
                    int status = array.getInt(0);
                    if (status == 1) {
                        JSONObject obj = (JSONObject) array.get(1);
                        obj.getInt("code");
                    }
                }

                @Override
                public void onError(String error) {
                    CommonUtils.showToast(sActivity, error);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 这个方法只是用来获取服务器的在线时长
     */
    public void queryOl_time(final IJediQueryOlTime callback){
        // Reuses the visitor-login request only to read totalPlayTs; on a non-success reply or
        // error the callback never runs, so doChannelVerify opens no verification screen.
        final JSONObject param = new JSONObject();
        try {
            param.put("account", sAccount);
            param.put("channel", sChannel);
            //mgrSign,服务器加密方法：MD5（account=$account&channel=$channel&signKey=$key）,$key为提前给各渠道分配的key
            String signSource = "account=" + sAccount + "&channel=" + sChannel + "&signKey=" + key;
            String sign = MyMD5Util.encode(signSource);
            String content = "func=" + CommonUtils.func_visitorLogin + "&param=" + param.toString() + "&pid=" + sGameId + "&sign=" + sign;
            HttpRequest.doPost(sActivity, CommonUtils.URL_VERIFY, content, new IRequestCallback() {
                @Override
                public void onSuccess(String response) throws JSONException {
                    JSONArray array = new JSONArray(response);
                    int status = array.getInt(0);
                    if (status == 1) {
                        JSONObject obj = (JSONObject) array.get(1);
                        if (obj.getInt("code") == 0) {
                            JSONObject dataObj = obj.getJSONObject("data");
                            int ol_time = dataObj.getInt("totalPlayTs");//总在线时长
                            callback.onGetOlTime(ol_time);
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    CommonUtils.showToast(sActivity, error);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param account
     * 进入实名界面进行再次验证
     */
    public static void goToRealNameVerify(final String account) {
        // Static entry used by visitorLogin's verify-again path; the verified callback always sets
        // the user as verified, and abandoning reports visitor data again through the singleton.
        JediPlatformVerify.getInstance().doSecondVerify(account, new IJediCallback() {

            @Override
            public void callback(boolean isverify, int isPlay, int isPay, int age, int totalPay, int ts, int playTs, int canOlTime) {//点击界面的回调方法
                // Set to true whatever isverify says.
                isUserFinishVerify = true;//用户已完成验证

                isUserCanPlay = isPlay;//玩家是否能进入游戏，为0不能进入。数据存储到内存（静态区）
                isUserCanPay = isPay;//玩家是否能进行充值，为0不能充值。数据存储到内存（静态区）

                // Example: age 16 fails the first two tests and gives bracket 3, which doPayQuery
                // limits to 100 per order and 400 in total.
                if (age < 8) {//1低于8岁
                    age_type = 1;
                } else if (age >= 8 && age < 16) {//2 8-16岁
                    age_type = 2;
                } else if (age >= 16 && age < 18) {//3,16-18岁
                    age_type = 3;
                } else {//18岁以上或渠道不限额
                    age_type = 4;
                    isNeedLimit = false;
                }

                userPayAmount = totalPay;//玩家的在游戏的充值总额，数据存储到内存（静态区）
                userPlayTs = playTs;//数据存储到内存（静态区）

                try {
                    JSONObject buffer = new JSONObject();
                    buffer.put("prevent_addiction",1);
                    buffer.put("ts", ts);
                    buffer.put("ol_time", playTs);
                    buffer.put("verified", 1);
                    buffer.put("can_ol_time", canOlTime);
                    buffer.put("age", age);
                    // Holiday value comes from isJieJiari, as in goToEntry.
                    buffer.put("isHoliday", isJieJiari);
                    buffer.put("total_pay", userPayAmount);
                    PlatformBase.bridgeCallback.doCallback("realname", buffer.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new IJediVerifyAbandon() {

            @Override
            public void OnVerifyAbandon(boolean state) {//用户放弃验证的回调方法
                isUserFinishVerify = false;

                isUserChooseVerifyLater = false;

                isUserAbandonVerify = state;

                // Abandoning here loops back to visitorLogin, which over the limit offers
                // verification again.
                JediRNVerifyHelper.getInstance().visitorLogin("PlatformRealNameData");//将数据组装回传CP游戏

            }
        });
    }

    /**
     * cp在调用sdk内的pay()方法前，必须先调用这个方法，在这里将付费与防沉迷联系起来
     *
     * @param order
     * @param callback
     * @param service
     */
    public void doPayQuery(Order order, PayCallback callback,ChannelService service){
        // Read once and captured by the pay-success callbacks below, so the amount uploaded is the
        // one that was checked.
        final int order_money = order.getMoney();

        // With both switches off, the order goes straight to the channel and no pay-success
        // callback is installed.
        if (!isNeedVerify&&!isNeedLimit){
            service.doPay(order,callback);
        }else {
            /**
             * 这里对付款动作进行限制，主要通过服务器返回的数据进行分析
             * */
            boolean userFinishVerify = isUserFinishVerify;
            // An unverified player only sees the GuestPay screen, and the order is dropped.
            if (!userFinishVerify) {//如果用户未实名验证，进行提示
                Intent intent = new Intent(sActivity, GuestPay.class);
                sActivity.startActivity(intent);
                return;
            }
            // Verified but not allowed to pay: bracket 1 sees PayAgeBelowEight and every other
            // bracket sees PayFull.
            if (userFinishVerify && (isUserCanPay == 0)) {//如果用户实名了，但是无法进行充值，提示不能充值：情况1，8岁以下；情况2，防沉迷需要
                if (age_type == 1) {
                    Intent intent = new Intent(sActivity, PayAgeBelowEight.class);
                    sActivity.startActivity(intent);
                    return;
                }
                Intent intent = new Intent(sActivity, PayFull.class);
                sActivity.startActivity(intent);
                return;
            }
            if (userFinishVerify && (isUserCanPay == 1)) {
                // Adults pay without a new callback, so paySuccessCallback keeps whatever an
                // earlier limited order installed; a bracket outside 1 to 4, such as the initial
                // 0, also reaches the direct pay at the end.
                if (age_type == 4) {//如果用户实名了，并且可以进行充值！18岁以上
                    service.doPay(order, callback);
                    return;
                } else if (age_type == 3) {//16-18岁
                    int userPayAmount = JediRNVerifyHelper.userPayAmount;//获取玩家的总充值金额
                    // Bracket 3 limits are 100 per order and 400 in total; for example total 350
                    // plus 50 is exactly 400 and passes, while plus 60 gives 410 and shows
                    // PayFull.
                    if (userPayAmount + order_money <= 400 && order_money <= 100) {//可以充值
                        // Installed before the order is sent, so a later
                        // doCallBackPaySuccess(true) uploads this order's amount and raises the
                        // local total for the next check.
                        paySuccessCallback = new IUserPaySuccessCallback() {
                            @Override
                            public void onUserPaySuccess(boolean status) {
                                if (status){
                                    //支付成功的话，直接上传金额到服务器
                                    uploadPayFeeToServer(order_money);
                                    JediRNVerifyHelper.userPayAmount += order_money;
                                }
                            }
                        };
                        service.doPay(order,callback);
                        return;
                    }
                    // Example: total 100 with an order of 150 breaks only the per-order limit and
                    // shows PayOrderLimit.
                    if (order_money > 100 && userPayAmount + order_money <= 400) {//不可以充值，单笔超过100元
                        Intent intent = new Intent(sActivity, PayOrderLimit.class);
                        sActivity.startActivity(intent);
                        return;
                    }
                    if (order_money <= 100 && userPayAmount + order_money > 400) {//不可以充值，累计超过400元
                        Intent intent = new Intent(sActivity, PayFull.class);
                        sActivity.startActivity(intent);
                        return;
                    }
                    // Breaking both limits, such as total 300 with an order of 150, falls through
                    // to PayFull.
                    Intent intent = new Intent(sActivity, PayFull.class);
                    sActivity.startActivity(intent);
                    return;
                } else if (age_type == 2) {//2 8-16岁
                    int userPayAmount = JediRNVerifyHelper.userPayAmount;
                    // Bracket 2 limits are 50 per order and 200 in total; for example total 180
                    // plus 20 passes at 200, while plus 30 gives 210 and shows PayFull.
                    if (userPayAmount + order_money <= 200 && order_money <= 50) {//可以充值
                        paySuccessCallback = new IUserPaySuccessCallback() {
                            @Override
                            public void onUserPaySuccess(boolean status) {
                                if (status){
                                    //支付成功的话，直接上传金额到服务器
                                    uploadPayFeeToServer(order_money);
                                    JediRNVerifyHelper.userPayAmount += order_money;
                                }
                            }
                        };
                        service.doPay(order,callback);
                        return;
                    }
                    // Example: total 0 with an order of 60 breaks only the per-order limit and
                    // shows PayOrderLimit.
                    if (order_money > 50 && userPayAmount + order_money <= 200) {//不可以充值，单笔超过50元
                        Intent intent = new Intent(sActivity, PayOrderLimit.class);
                        sActivity.startActivity(intent);
                        return;
                    }
                    if (order_money <= 50 && userPayAmount + order_money > 200) {//不可以充值，累计超过200元
                        Intent intent = new Intent(sActivity, PayFull.class);
                        sActivity.startActivity(intent);
                        return;
                    }
                    // Breaking both limits, such as total 190 with an order of 60, falls through
                    // to PayFull.
                    Intent intent = new Intent(sActivity, PayFull.class);
                    sActivity.startActivity(intent);
                    return;
                } else if (age_type == 1) {//1低于8岁
                    // Bracket 1 cannot pay even when isUserCanPay is 1.
                    Intent intent = new Intent(sActivity, PayAgeBelowEight.class);
                    sActivity.startActivity(intent);
                    return;
                }
                //如果到达这里，直接pay
                service.doPay(order,callback);
            }
        }
    }

    /**
     * 查询玩家的在线时长
     */
    public interface IJediQueryOlTime{
        /**
         * Receives the totalPlayTs value from the visitor-login reply; doChannelVerify uses it to
         * choose the time-out flag.
         */
        void onGetOlTime(int olTime);
    }


    /**
     * Installed per order by doPayQuery for the limited brackets; a status of true means the
     * payment succeeded, and the installed callback then uploads and adds the amount.
     */
    public interface  IUserPaySuccessCallback{
        void onUserPaySuccess(boolean status);
    }

}
