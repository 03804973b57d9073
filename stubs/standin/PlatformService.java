/*
 * Part of the stand-in server (see StandInServer): stands for the game's platform server, which
 * the app's platform SDK (com.almevia.platform) reaches at PlatformConst.URL_LOGIN with a form
 * field "func". It keeps accounts (registered here, with passwords, a token per login, a bound
 * phone and a real name), the SMS codes it "sends" (kept per phone, see lastSms), feedback, and
 * the analytics events it was told of. Answers carry "code" (0: done) and "msg".
 * The pay log lists the PayService orders whose cp_uid is the user's platform uid (the uid that the
 * game receives at login), newest first.
 */
package standin;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlatformService implements StandInServer.Service {

    /** The apps the server knows: app id to app key (the app's JEDI_APP_ID / JEDI_APP_KEY settings). */
    private static final Map<String, String> APP_KEYS = Map.of("p20_jedi", "p20_jedi_key");
    /** Records per page of getFeedback and getPayLog (sent as maxCount). */
    public static final int PAGE = 10;

    private static final class Account {
        String uid, account, pwd, token = "", phone = "0", realName = "", idNumber = "";
    }

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> byUid = new HashMap<>();
    /** Codes waiting to be checked, by purpose and user: {phone, code}. */
    private final Map<String, String[]> pending = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    public PlatformService(StandInServer server) {
        this.server = server;
    }

    /** The last SMS code sent to this phone, or null (the stand-in's phone). */
    public synchronized String lastSms(String phone) {
        return sms.get(phone);
    }

    /** The analytics events received, e.g. "enterGame app_id=.. channel=.. uid=.. role_id=.. server_id=..", oldest first. */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    @Override
    public synchronized String handle(StandInServer.Request r) throws Exception {
        String func = r.get("func");
        if (r.form.containsKey("app_id") && !r.get("app_id").isEmpty()
                && !r.get("app_key").isEmpty() && !r.get("app_key").equals(APP_KEYS.get(r.get("app_id")))) {
            return fail(2, "应用未授权");
        }
        switch (func) {
            case "login": {
                Account a = accounts.get(r.get("account"));
                if (a == null) return fail(1, "账号不存在");
                if (!a.pwd.equals(r.get("pwd"))) return fail(3, "密码错误");
                return loggedIn(a, "登录成功");
            }
            case "regist": {
                String name = r.get("account");
                if (!name.matches("[A-Za-z0-9]{6,20}")) return fail(4, "账号需为6-20位字母或数字");
                if (r.get("pwd").length() < 6) return fail(4, "密码至少6位");
                if (accounts.containsKey(name)) return fail(5, "账号已存在");
                Account a = new Account();
                a.uid = String.valueOf(10001 + accounts.size());
                a.account = name;
                a.pwd = r.get("pwd");
                accounts.put(name, a);
                byUid.put(a.uid, a);
                return loggedIn(a, "注册成功");
            }
            case "realVerify": {
                Account a = accounts.get(r.get("account"));
                if (a == null) return fail(1, "账号不存在");
                if (r.get("real_name").length() < 2) return fail(4, "请输入真实姓名");
                if (!validId(r.get("id_number"))) return fail(4, "身份证号不正确");
                a.realName = r.get("real_name");
                a.idNumber = r.get("id_number");
                return ok("实名认证成功");
            }
            case "findPwdSendSms": {
                Account a = accounts.get(r.get("account"));
                if (a == null) return fail(1, "账号不存在");
                if (a.phone.length() < 11) return fail(6, "该账号未绑定手机，请联系客服");
                return send("find:" + a.account, a.phone);
            }
            case "findPwdNewPwd": {
                Account a = accounts.get(r.get("account"));
                if (a == null) return fail(1, "账号不存在");
                if (!check("find:" + a.account, a.phone, r.get("code"))) return fail(7, "验证码错误");
                if (r.get("pwd_new").length() < 6) return fail(4, "密码至少6位");
                a.pwd = r.get("pwd_new");
                return ok("密码已重置，请用新密码登录");
            }
            case "platformLogin":
            case "deviceActivate":
            case "deviceRegist":
            case "enterGame":
            case "paySuccess": {
                StringBuilder e = new StringBuilder(func);
                for (Map.Entry<String, String> f : r.form.entrySet()) {
                    if (!f.getKey().equals("func") && !f.getKey().equals("app_key")) {
                        e.append(' ').append(f.getKey()).append('=').append(f.getValue());
                    }
                }
                events.add(e.toString());
                return ok("已记录");
            }
            default:
                break;
        }

        // The rest are asked by a logged-in user: uid and token of the last login.
        Account a = byUid.get(r.get("uid"));
        if (a == null || a.token.isEmpty() || !a.token.equals(r.get("token"))) return fail(9, "登录已失效，请重新登录");
        switch (func) {
            case "getVerifyCode": {
                if (!r.get("phone").matches("1\\d{10}")) return fail(4, "请输入正确的手机号码");
                if (a.phone.length() >= 11) return fail(8, "该账号已绑定手机");
                return send("bind:" + a.uid, r.get("phone"));
            }
            case "bindPhone": {
                if (!check("bind:" + a.uid, r.get("phone"), r.get("code"))) return fail(7, "验证码错误");
                a.phone = r.get("phone");
                return ok("绑定成功");
            }
            case "unbindSendSms": {
                if (a.phone.length() < 11) return fail(6, "你还未绑定手机号");
                if (!a.phone.equals(r.get("phone"))) return fail(8, "手机号与绑定的手机号不一致");
                return send("unbind:" + a.uid, a.phone);
            }
            case "doUnbindPhone": {
                if (!check("unbind:" + a.uid, a.phone, r.get("code"))) return fail(7, "验证码错误");
                a.phone = "0";
                return ok("解绑成功");
            }
            case "changePwd": {
                if (!a.pwd.equals(r.get("pwd"))) return fail(3, "旧密码错误");
                if (r.get("pwd_new").isEmpty()) return fail(4, "请输入新密码");
                a.pwd = r.get("pwd_new");
                return ok("密码修改成功");
            }
            case "addFeedback": {
                String content = r.get("content");
                if (content.length() < 10) return fail(4, "请输入至少10个字符。");
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("nid", String.valueOf(feedback.size() + 1));
                f.put("uid", a.uid);
                f.put("title", content.length() > 20 ? content.substring(0, 20) : content);
                f.put("content", content);
                f.put("phone", r.get("phone"));
                f.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
                f.put("new_to_user", "0");
                feedback.add(f);
                return ok("提交成功，我们会尽快处理");
            }
            case "getFeedback": {
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Map<String, Object> f : feedback) {
                    if (f.get("uid").equals(a.uid)) mine.add(0, f);
                }
                return page("feedback", mine, "nid", r.get("min_nid"));
            }
            case "getPayLog": {
                List<Map<String, Object>> mine = new ArrayList<>();
                PayService pay = server.service("pay");
                for (Map<String, String> o : pay.orders()) {
                    if (a.uid.equals(o.get("cp_uid"))) mine.add(0, new LinkedHashMap<String, Object>(o));
                }
                return page("paylog", mine, "order_id", r.get("min_nid"));
            }
            default:
                return fail(99, "未知的请求: " + func);
        }
    }

    private String loggedIn(Account a, String msg) {
        a.token = Long.toHexString(random.nextLong());
        return Json.obj("code", 0, "msg", msg, "uid", a.uid, "token", a.token, "account", a.account, "phone", a.phone);
    }

    /** Issues a 6-digit code for that purpose and "sends" it to the phone. */
    private String send(String purpose, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        pending.put(purpose, new String[] {phone, code});
        sms.put(phone, code);
        return ok("验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7));
    }

    /** A code is good once, for the purpose and phone it was sent for. */
    private boolean check(String purpose, String phone, String code) {
        String[] p = pending.get(purpose);
        if (p == null || !p[0].equals(phone) || !p[1].equals(code)) return false;
        pending.remove(purpose);
        return true;
    }

    /** The records after the one whose key is cursor ("0": from the first), at most PAGE. */
    private static String page(String name, List<Map<String, Object>> all, String key, String cursor) {
        int start = 0;
        for (int i = 0; i < all.size(); i++) {
            if (String.valueOf(all.get(i).get(key)).equals(cursor)) start = i + 1;
        }
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> m : all.subList(start, Math.min(all.size(), start + PAGE))) {
            List<Object> kv = new ArrayList<>();
            for (Map.Entry<String, Object> e : m.entrySet()) Collections.addAll(kv, e.getKey(), e.getValue());
            items.add(Json.raw(Json.obj(kv.toArray())));
        }
        return Json.obj("code", 0, "msg", "", "count", items.size(), "maxCount", PAGE, name, Json.raw(Json.arr(items)));
    }

    /** 18 characters: 17 digits and a check character, with a real birth date. */
    private static boolean validId(String id) {
        if (!id.matches("\\d{17}[0-9Xx]")) return false;
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setLenient(false);
        try {
            f.parse(id.substring(6, 14));
        } catch (ParseException e) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static String ok(String msg) {
        return Json.obj("code", 0, "msg", msg);
    }

    private static String fail(int code, String msg) {
        return Json.obj("code", code, "msg", msg);
    }
}
