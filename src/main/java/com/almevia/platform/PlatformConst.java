/*
 * Field names of the platform server's form posts, and its URLs, all built from the prefix that
 * JediPlatform.init hands to setUrlPrefix (the JEDI_URL_PREFIX setting).
 */
package com.almevia.platform;

public class PlatformConst {

	/**
	 * Form field names of the platform posts; func selects the server action, such as regist,
	 * realVerify or findPwdNewPwd in the screens here.
	 */
	public static final String URL_POST_FIELDS_KEY_FUNC = "func";
	public static final String URL_POST_FIELDS_KEY_APP_ID = "app_id";
	public static final String URL_POST_FIELDS_KEY_APP_KEY = "app_key";
	public static final String URL_POST_FIELDS_KEY_CHANNEL = "channel";
	public static final String URL_POST_FIELDS_KEY_ACCOUNT = "account";
	public static final String URL_POST_FIELDS_KEY_UID = "uid";
	public static final String URL_POST_FIELDS_KEY_TOKEN = "token";
	public static final String URL_POST_FIELDS_KEY_PWD = "pwd";
	public static final String URL_POST_FIELDS_KEY_PWD_NEW = "pwd_new";
	public static final String URL_POST_FIELDS_KEY_PHONE = "phone";
	public static final String URL_POST_FIELDS_KEY_CODE = "code";
	public static final String URL_POST_FIELDS_KEY_CONTENT = "content";
	public static final String URL_POST_FIELDS_KEY_MIN_NID = "min_nid";
	public static final String URL_POST_FIELDS_KEY_REAL_NAME = "real_name";
	public static final String URL_POST_FIELDS_KEY_ID_NUMBER = "id_number";

	/**
	 * Null until setUrlPrefix runs.
	 */
	public static String URL_LOGIN;
	public static String URL_AGREEMENT;
	public static String URL_FORUM;

	/**
	 * The paths are plain concatenation, so the prefix must end with a slash: a prefix "p/" gives
	 * "p/platform", "p/page/agreement" and "p/page/forum".
	 */
	static void setUrlPrefix(String prefix) {
		URL_LOGIN = prefix + "platform";
		URL_AGREEMENT = prefix + "page/agreement";
		URL_FORUM = prefix + "page/forum";
	}
}
