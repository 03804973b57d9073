/*
 * A dialog that cannot be cancelled collects a name, an 18-character ID number and an optional
 * 11-digit mobile number, marks each field right or wrong as the user types, and submits them to
 * the verify server. onCreate inflates the layout, stores itself in the static sDialog, wires the
 * fields in initClick and then picks the signing key in initKey. The order matters because
 * initClick looks its views up through sDialog. Register calls doCheckToPolice, which posts a JSON
 * payload with an MD5 signature. On a code-0 reply it hands the data to JediPlatformVerify and
 * opens SuccessActivity; any other code opens FailActivity.
 */
package com.belvino.realNameVerify.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belvino.realNameVerify.JediPlatformVerify;
import com.belvino.realNameVerify.common.BekkoResourcesManager;
import com.belvino.realNameVerify.common.CommonUtils;
import com.belvino.realNameVerify.common.MyMD5Util;
import com.belvino.realNameVerify.common.ResourcesManager;
import com.belvino.realNameVerify.http.HttpRequest;
import com.belvino.realNameVerify.http.IRequestCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyDialogNoGuest extends Dialog {

    private Button Register;
    private EditText Name;
    private EditText idCard;
    private EditText Mobile;

    /**
     * Static handle set in onCreate and used by the view lookups in initClick and doCheckToPolice;
     * opening a newer dialog overwrites it.
     */
    public static Dialog sDialog;
    private static Context mContext;

    public String signkey;
    private Activity mActivity;
    private Button input_error1;
    private Button input_error2;
    private  Button input_error3;
    public static ImageView imageView;


    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException.
     */
    public VerifyDialogNoGuest(Context context) {
        super(context, BekkoResourcesManager.getStyleId(context,"bekko_ui_dialog"));

        mContext = context;
        mActivity = (Activity) mContext;
    }

    /**
     * Empty override, so Back does nothing; with setCancelable(false) the user cannot dismiss the
     * dialog this way.
     */
    @Override
    public void onBackPressed() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutid=ResourcesManager.getLayoutId(mContext,"jd_verify_no_guest");
        setContentView(layoutid);
        // Must be assigned before initClick, because every view lookup there goes through sDialog.
        sDialog = this;
        initClick();
        initKey();
        setCancelable(false);
    }


    /**
     * An unlisted game id matches no case and leaves signkey null, which string concatenation in
     * doCheckToPolice turns into the text "null" inside the signed string.
     */
    public  void initKey(){
        switch (JediPlatformVerify.getInstance().getGameId()) {
            case "cn_p16":
                signkey=CommonUtils.p16_key;
                break;
            case "cn_p16s":
                signkey=CommonUtils.p16s_key;
                break;
            case "cn_p20":
                signkey=CommonUtils.p20_key;
                break;
            case "cn_p20n":
                signkey=CommonUtils.p20n_key;
                break;
            case "cn_p21":
                signkey=CommonUtils.p21_key;
                break;
        }
    }

    public void initClick( ) {

        // Static so the response callbacks can recolor it after the request returns.
        imageView= (ImageView) BekkoResourcesManager.getDialogViewTypeId(mContext, sDialog, "entry");

        Register = (Button) BekkoResourcesManager.getDialogViewTypeId(mContext, sDialog, "Register");
        Name = (EditText) BekkoResourcesManager.getDialogViewTypeId(mContext, sDialog, "Name");
        idCard = (EditText) BekkoResourcesManager.getDialogViewTypeId(mContext, sDialog, "idCard");
        Mobile = (EditText) BekkoResourcesManager.getDialogViewTypeId(mContext, sDialog, "Mobile");

        input_error1 = (Button) BekkoResourcesManager.getDialogViewTypeId(mContext, sDialog, "input_error1");
        input_error2 = (Button) BekkoResourcesManager.getDialogViewTypeId(mContext, sDialog, "input_error2");
        input_error3 = (Button) BekkoResourcesManager.getDialogViewTypeId(mContext, sDialog, "input_error3");

        // All three indicators start hidden; the watcher shows them once a field has text.
        input_error1.setVisibility(View.GONE);
        input_error2.setVisibility(View.GONE);
        input_error3.setVisibility(View.GONE);

        InputFilter spaceFilter = new InputFilter() {  //不让输入空格
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Drops an insertion only when it is exactly one space; a pasted chunk such as "a
                // b" does not equal " " and is kept.
                if (source.equals(" ")) return "";
                return null;
            }
        };

        // 不让输入特殊符号
        InputFilter InputKeySymbols = new InputFilter(){
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                // If any character of the inserted chunk matches the class, the whole chunk is
                // dropped, so pasting "12#4" inserts nothing.
                String str=source.toString();
                String regex="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\\uff01@#\\uffe5%\\u2026\\u2026&*\\uff08\\uff09\\u2014\\u2014+|{}\\u3010\\u3011\\u2018\\uff1b\\uff1a\\u201d\\u201c\\u2019\\u3002\\uff0c\\u3001\\uff1f]";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(str);
                if(m.find()){
                    return "";
                }
                return null;
            }
        };
        TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                 // Mobile indicator: hidden when empty, right icon at exactly 11 characters, error
                 // icon for 1 to 10.
                 if (TextUtils.isEmpty(Mobile.getText())){
                         input_error3.setVisibility(View.GONE);
                 }else if (Mobile.getText().length() == 11){

                     input_error3.setVisibility(View.VISIBLE);
                     input_error3.setBackgroundResource(ResourcesManager.getDrawableId(mContext, "jd_real_input_right"));
                 }

                else{
                    input_error3.setVisibility(View.VISIBLE);
                    input_error3.setBackgroundResource(ResourcesManager.getDrawableId(mContext, "jd_real_input_error"));

                 }

                // Name has no error state: any non-empty text shows the right icon.
                if (TextUtils.isEmpty(Name.getText())){
                    input_error1.setVisibility(View.GONE);
                }else if (!TextUtils.isEmpty(Name.getText())){
                    input_error1.setVisibility(View.VISIBLE);
                    input_error1.setBackgroundResource(ResourcesManager.getDrawableId(mContext, "jd_real_input_right"));
                }
                // ID indicator: hidden when empty, right icon at exactly 18 characters, error icon
                // for 1 to 17.
                if (idCard.getText().length() == 0){

                    input_error2.setVisibility(View.GONE);
                }else if (idCard.getText().length() == 18){

                    input_error2.setVisibility(View.VISIBLE);
                    input_error2.setBackgroundResource(ResourcesManager.getDrawableId(mContext, "jd_real_input_right"));
                }
                else {

                    input_error2.setVisibility(View.VISIBLE);
                    input_error2.setBackgroundResource(ResourcesManager.getDrawableId(mContext,"jd_real_input_error"));

                }
                // Register is enabled only when the name is non-empty, the ID has 18 characters
                // and the mobile is empty or has 11; e.g. a name, a full ID and a 5-digit mobile
                // leave it disabled.
                if(!TextUtils.isEmpty(Name.getText()) && idCard.getText().length() == 18  && (Mobile.getText().length() == 11 || TextUtils.isEmpty(Mobile.getText()))  ){
                    Register.setEnabled(true);
                    Register.setBackgroundResource(ResourcesManager.getDrawableId(mContext,"jd_real_register"));
                }else {
                    Register.setEnabled(false);
                    Register.setBackgroundResource(ResourcesManager.getDrawableId(mContext,"jd_register_error"));
                }
            }
        };


        // The LengthFilters cap input at 18 and 11, so the watcher's "== 18" and "== 11" tests
        // mean the field is full.
        Name.setFilters(new InputFilter[] {spaceFilter});
        idCard.setFilters(new InputFilter[] {new InputFilter.LengthFilter(18) ,spaceFilter,InputKeySymbols});
        Mobile.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11) ,spaceFilter,InputKeySymbols});
        // One watcher on every field recomputes all indicators and the button on any change, so
        // editing one field can re-enable the button.
        Name.addTextChangedListener(mTextWatcher );
        idCard.addTextChangedListener(mTextWatcher);
        Mobile.addTextChangedListener(mTextWatcher);
        input_error1.addTextChangedListener(mTextWatcher);
        input_error2.addTextChangedListener(mTextWatcher);


        Register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                doCheckToPolice();

             }
        });

    }

    public void doCheckToPolice() {
        // Values are read again from the views at click time rather than taken from the watcher.
        String name = BekkoResourcesManager.getDialogEditText(mContext, sDialog, "Name");
        String id_card = BekkoResourcesManager.getDialogEditText(mContext, sDialog, "idCard");
        String mobile = BekkoResourcesManager.getDialogEditText(mContext, sDialog, "Mobile");


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("idNum", id_card);
            jsonObject.put("idName", name);
            jsonObject.put("phone", mobile);
            jsonObject.put("account", JediPlatformVerify.getInstance().getAccount());
            jsonObject.put("channel", JediPlatformVerify.getInstance().getChannel());

            // Keys appear in alphabetical order with signKey last; the MD5 of this exact string
            // becomes the sign parameter, so field order and raw values must match what the server
            // rebuilds.
            String signTarget = "account=" + JediPlatformVerify.getInstance().getAccount() +
                    "&channel=" + JediPlatformVerify.getInstance().getChannel() +
                    "&idName=" + name +
                    "&idNum=" + id_card +
                    "&phone=" + mobile +
                    "&signKey=" + signkey;

            String paramData = jsonObject.toString();
            // The JSON and the other values are concatenated as they are, without URL encoding;
            // pid carries the game id.
            String post = "func=" + CommonUtils.func_begin + "&param=" + paramData + "&pid=" + JediPlatformVerify.getInstance().getGameId() + "&sign=" + MyMD5Util.encode(signTarget);

            HttpRequest.doPost(mActivity, CommonUtils.URL_VERIFY, post, new IRequestCallback() {

                public void onSuccess(String response) throws JSONException {

                    // Expected reply: a JSON array whose first element is 1 and whose second is an
                    // object with code, e.g. [1,{"code":0,"data":{...}}] takes the success path.
                    JSONArray lastResponse = new JSONArray(response);
                    if (lastResponse.getInt(0) == 1) {
                        JSONObject json = (JSONObject) lastResponse.get(1);
                        if (json.getInt("code") == 0) {
                            JSONObject data = json.getJSONObject("data");

                            // Stores the UserInfo first because doCpPoliceCallback reads it right
                            // after.
                            JediPlatformVerify.getInstance().requestToPoliceCallback(data);
                            JediPlatformVerify.getInstance().doCpPoliceCallback();

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Posted to the UI thread because it touches a view; mutate()
                                    // gives this drawable its own state, so the gray MULTIPLY tint
                                    // does not change other users of the same resource.
                                    Drawable d=mContext.getResources().getDrawable(ResourcesManager.getDrawableId(mContext,"jd_real_input")).mutate();
                                    d.setColorFilter(Color.parseColor("#D9D9D9"), PorterDuff.Mode.MULTIPLY);
                                    imageView.setBackground(d);
                                }
                            });

                            Intent intent = new Intent(mActivity, SuccessActivity.class);
                            mActivity.startActivity(intent);


                        } else {
                            // The failure path applies the same gray tint before opening
                            // FailActivity.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Drawable d = mContext.getResources().getDrawable(ResourcesManager.getDrawableId(mContext, "jd_real_input")).mutate();
                                    d.setColorFilter(Color.parseColor("#D9D9D9"), PorterDuff.Mode.MULTIPLY);
                                    imageView.setBackground(d);
                                 }
                            });

                            Intent intent = new Intent(mActivity, FailActivity.class);
                            mActivity.startActivity(intent);
                           }
                    } else {

                        // A first element other than 1 shows only a toast; no screen opens and the
                        // dialog stays.
                        CommonUtils.showToast(mActivity, "出现未知错误");

                    }
                }

                // Network errors are ignored: no message is shown and the dialog stays open for
                // another try.
                public void onError(String errorMsg) {

                }

            });
        } catch (JSONException e) {
            // A failure while building the payload is only logged, and nothing is posted.
            e.printStackTrace();
        }

    }



    /**
     * Returns a filter that rejects an insertion when it is empty, or when it has a character
     * outside the range checked by stringFilterChinese and contains neither "。" nor "，", or when
     * it occurs inside the bracketed literal below.
     */
    public InputFilter getInputFilter(){

            return new InputFilter() {

                @Override

                public CharSequence filter(CharSequence source, int start, int end,

                                           Spanned dest, int dstart, int dend) {

                    if(TextUtils.isEmpty(source)){

                        return "";

                    }

                    // Each pass tests the whole source rather than the character at i, so every
                    // iteration repeats the same checks.
                    for(int i = start; i < end; i++){

                        String type = source.toString();
                        if(stringFilterChinese(source) && !type.toString().contains("。") && !type.toString().contains("，")){


                            return "";
                        }

                        // contains treats the source as a substring of the literal, so a single
                        // bracket "[" or "]" is also rejected.
                        if("[\u72ad\u51f5\u5ddb\u5196\u6c35\u5ef4\u7e9f\u8ba0\u793b\u4ebb\u9485\u5b80\u4ea0\u5fc4\u8fb6\u5f0b\u9963\u5202\u961d\u51ab\u5369\u7592\u8279\u758b\u8c78\u5182\u5338\u624c\u4e2c\u5c6e\u8864\u52f9\u5f73\u5f61]".contains(source)){

                            return "";

                        }

                    }

                    return null;

                }

            };



        }

    public boolean stringFilterChinese(CharSequence str){

            String regEx="[^\u4e00-\u9fa5]";

            Pattern p = Pattern.compile(regEx);

            Matcher m=p.matcher(str);

            if(m.find()){

                return true;

            }else{

                return false;

            }

        }

    /**
     * Same bracketed literal that getInputFilter tests against inline.
     */
    public static final String CHINESE_RADICAL_DIGITS = "[\u72ad\u51f5\u5ddb\u5196\u6c35\u5ef4\u7e9f\u8ba0\u793b\u4ebb\u9485\u5b80\u4ea0\u5fc4\u8fb6\u5f0b\u9963\u5202\u961d\u51ab\u5369\u7592\u8279\u758b\u8c78\u5182\u5338\u624c\u4e2c\u5c6e\u8864\u52f9\u5f73\u5f61]";

}
