/*
 * Part of the stand-in server (see StandInServer): stands for the real-name verification and
 * anti-addiction server (CommonUtils.URL_VERIFY = prefix + "verify").
 *
 * Request body, sent as is (not URL-encoded): func=NAME&param={json}&pid=GAME_ID&sign=SIGN, where
 * SIGN = lower-case hex MD5 of the param's fields sorted by name ("k1=v1&k2=v2...") + "&signKey=" +
 * the key of the pid (the same keys as com.belvino.realNameVerify.common.CommonUtils).
 * Answer: [1, {"code":0,"msg":"success","data":{...}}]; a func's own refusal is [1, {"code":n,"msg":..}];
 * a request that is refused (malformed, unknown pid, bad sign, unknown func) is [0, {"code":n,"msg":..}].
 *
 * funcs: isOpenVerify (the settings below), check (verified data, or code 1 when not verified),
 * begin (name + 18-digit ID, checked by its check digit and birth date -> verified), visitorLogin
 * (guest minutes), paySum (adds a payment), playTsSum (adds minutes: flag 1 to the guest time,
 * otherwise to the verified play time). Ages come from the ID's birth date against today. Minors may
 * play 90 minutes in total (180 on a weekend day); adults have no limit (leftTs -1). Minors may pay
 * while the total is under 200 (8 to 15) or 400 (16, 17); under 8 never.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class VerifyService implements StandInServer.Service {

    private static final Map<String, String> KEYS = new HashMap<>();

    static {
        KEYS.put("cn_p16", "p16-verify-sign-key");
        KEYS.put("cn_p16s", "p16s-verify-sign-key");
        KEYS.put("cn_p20", "p20-verify-sign-key");
        KEYS.put("cn_p20n", "p20n-verify-sign-key");
        KEYS.put("cn_p21", "p21-verify-sign-key");
    }

    /** Settings answered by isOpenVerify (tests may change them): real-name check, anti-addiction, guests allowed. */
    public volatile int isOpen = 1;
    public volatile int isOpenTs = 1;
    public volatile int allowGuest = 1;

    private static final class User {
        String idName;
        String idNum;
        int totalPay;
        int playTs;
        int guestTs;
    }

    /** By channel + "/" + account. */
    private final Map<String, User> users = new HashMap<>();

    public VerifyService(StandInServer server) {
    }

    @Override
    public synchronized String handle(StandInServer.Request r) throws Exception {
        String body = r.body;
        int paramAt = body.indexOf("&param="), pidAt = body.lastIndexOf("&pid="), signAt = body.lastIndexOf("&sign=");
        if (!body.startsWith("func=") || paramAt < 0 || pidAt < paramAt || signAt < pidAt) return refuse(1001, "bad request");
        String func = body.substring(5, paramAt);
        String key = KEYS.get(body.substring(pidAt + 5, signAt));
        if (key == null) return refuse(1001, "unknown pid");
        Map<String, Object> param = Json.parseObject(body.substring(paramAt + 7, pidAt));
        StringBuilder source = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<>(param).entrySet()) {
            source.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        if (!md5(source + "signKey=" + key).equals(body.substring(signAt + 6))) return refuse(1002, "sign error");

        int ts = (int) (System.currentTimeMillis() / 1000);
        if (func.equals("isOpenVerify")) {
            return ok(Json.obj("is_open", isOpen, "is_openTs", isOpenTs, "one_hour_ts", allowGuest));
        }
        User u = user(param);
        switch (func) {
            case "check":
                return u.idNum == null ? answer(1, "未实名认证", null) : ok(data(u, ts));
            case "begin": {
                String idName = String.valueOf(param.get("idName")), idNum = String.valueOf(param.get("idNum"));
                if (idName.isEmpty() || age(idNum) < 0) return answer(2, "身份信息不匹配", null);
                u.idName = idName;
                u.idNum = idNum;
                return ok(data(u, ts));
            }
            case "visitorLogin":
                return ok(Json.obj("ts", ts, "totalPlayTs", u.guestTs));
            case "paySum":
                u.totalPay += number(param.get("pay"));
                return answer(0, "success", null);
            case "playTsSum":
                if (number(param.get("flag")) == 1) u.guestTs += number(param.get("playTs"));
                else u.playTs += number(param.get("playTs"));
                return answer(0, "success", null);
            default:
                return refuse(1003, "unknown func " + func);
        }
    }

    private User user(Map<String, Object> param) {
        String id = param.get("channel") + "/" + param.get("account");
        User u = users.get(id);
        if (u == null) users.put(id, u = new User());
        return u;
    }

    private static String data(User u, int ts) {
        int age = age(u.idNum);
        boolean holiday = LocalDate.now().getDayOfWeek().compareTo(DayOfWeek.SATURDAY) >= 0;
        int leftTs = age >= 18 ? -1 : Math.max(0, (holiday ? 180 : 90) - u.playTs);
        boolean pay = age >= 18 || (age >= 8 && u.totalPay < (age < 16 ? 200 : 400));
        return Json.obj("isPlay", leftTs != 0 ? 1 : 0, "isPay", pay ? 1 : 0, "age", age, "totalPay", u.totalPay,
                "totalPlayTs", u.playTs, "leftTs", leftTs, "ts", ts, "isHoliday", holiday ? 1 : 0,
                "idNum", u.idNum, "idName", u.idName);
    }

    /** Age in whole years from an 18-digit ID (GB 11643 check digit), or -1 when the ID is not valid. */
    static int age(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return -1;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return -1;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? -1 : Period.between(birth, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static int number(Object v) {
        return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v));
    }

    private static String ok(String data) {
        return answer(0, "success", data);
    }

    private static String answer(int code, String msg, String data) {
        String result = data == null ? Json.obj("code", code, "msg", msg) : Json.obj("code", code, "msg", msg, "data", Json.raw(data));
        return "[1," + result + "]";
    }

    private static String refuse(int code, String msg) {
        return "[0," + Json.obj("code", code, "msg", msg) + "]";
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
