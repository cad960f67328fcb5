/*
 * Second step of sign-up or password recovery: the user enters the SMS captcha and a password for
 * the phone number from the "phone" intent extra, and the "action" extra picks the path. For
 * sign-up, the MD5 of the password, the captcha, a source channel and a JSON string of device
 * metadata go to /v1/users, and the returned authorization is saved before the user setup page
 * opens. For "findPassword", the new hash is sent by PUT to /v1/users/password, then the same
 * phone and hash log in through /v1/users/oauth, and loginHandler loads the profile to choose
 * between the setup page and the main page. countHandler runs a 60-second countdown that keeps the
 * resend button disabled.
 */
package im.wode.wode.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.Authorization;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.bean.RS_Register;
import im.wode.wode.bean.User;
import im.wode.wode.bean.WDAuthorization;
import im.wode.wode.bean.WD_RS_Register;
import im.wode.wode.bean.WD_User;
import im.wode.wode.conf.INI;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.MD5Coder;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;
import im.wode.wode.util.WodeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描写：注册或修改密码时填写验证码之后的跳转页面
 **/
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_login, btn_sendcaptcha;
    private EditText et_captcha, et_pwd;
    /**
     * Phone number from the "phone" extra; sent with every request here and saved with the
     * password after login or sign-up.
     */
    private String phoneNum;
    /**
     * Null means sign-up; "findPassword" switches the title and the confirm path; any other value
     * gets no title here and takes the sign-up path.
     */
    private String action;
    /**
     * Seconds left before resend is enabled again; countHandler decrements it once per tick and a
     * successful resend resets it to 60.
     */
    private int second = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_register2);
        getTitleBar().initIBLeft(R.drawable.selector_btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
        phoneNum = getIntent().getStringExtra("phone");
        init();
        // Starts the countdown as soon as the screen opens, so resend stays disabled for the first
        // 60 seconds.
        countHandler.sendEmptyMessage(1);
        action = getIntent().getStringExtra("action");
        if (action == null) {
            getTitleBar().initTitleText(R.string.captcha);
        } else if (action.equals("findPassword")) {
            getTitleBar().initTitleText("找回密码");
        }
    }

    private void init() {
        et_captcha = (EditText) findViewById(R.id.et_validate_captcha);
        et_pwd = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_captcha_login);
        btn_sendcaptcha = (Button) findViewById(R.id.btn_captcha_resend);
        btn_login.setOnClickListener(this);
        btn_sendcaptcha.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_captcha_resend:
                NetUtils<JsonBase> util = new NetUtils<JsonBase>(pd, this);
                MyAjaxParams params = new MyAjaxParams();
                params.put("phone", phoneNum);
                // Resend posts only the phone, without the action query that the captcha screen
                // adds; the callback shows a toast and restarts the countdown.
                util.post("/v1/users/captcha", params.getParamsJson(), new Handler() {
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        MyToast.showText(getString(R.string.captcha_hassend));
                        second = 60;
                        // Dropping the pending tick before restarting keeps a single chain; two
                        // chains would each decrement second and count down twice as fast.
                        countHandler.removeMessages(1);
                        countHandler.sendEmptyMessage(1);
                    }

                    ;
                }, JsonBase.class);
                break;
            case R.id.btn_captcha_login:
                final String pwd = et_pwd.getText().toString().trim();
                String captcha = et_captcha.getText().toString().trim();
                // Both fields must be non-empty, otherwise a toast is shown and no request is
                // made.
                if (TextUtils.isEmpty(et_captcha.getText()) || TextUtils.isEmpty(et_pwd.getText())) {
                    MyToast.makeText(this, getString(R.string.caution_input_empty), 1).show();
                    return;
                }
                if (action != null && action.equals("findPassword")) {
                    //修改密码
                    NetUtils<WD_RS_Register> util2 = new NetUtils<WD_RS_Register>(pd, this);
                    MyAjaxParams params2 = new MyAjaxParams();
                    // The password is sent only as its MD5 hash, both here and in the login that
                    // follows.
                    params2.put("passwordHash", MD5Coder.getMd5Value(pwd));
                    params2.put("phone", phoneNum);
                    params2.put("captcha", captcha);
                    util2.put("/v1/users/password", params2.getParamsJson(), new Handler() {
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            //修改成功跳转到登录
                            NetUtils<WDAuthorization> util = new NetUtils<WDAuthorization>(pd, RegisterActivity.this);
                            MyAjaxParams params = new MyAjaxParams();
                            params.put("phone", phoneNum);
                            params.put("passwordHash", MD5Coder.getMd5Value(pwd));
                            params.put("type", "phone");
                            util.post("/v1/users/oauth", params.getParamsJson(), loginHandler, WDAuthorization.class);
                        }

                    }, WD_RS_Register.class);
                } else {
                    //注册
                    NetUtils<WD_RS_Register> util2 = new NetUtils<WD_RS_Register>(pd, this);
                    try {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("passwordHash", MD5Coder.getMd5Value(pwd));
                        jsonObj.put("phone", phoneNum);
                        // The channel name becomes sourceName, falling back to "guanwang" when
                        // none is found.
                        String channelCode = WodeUtil.getChannelName(this);
                        if (channelCode != null) {
                            jsonObj.put("sourceName", channelCode);
                        } else {
                            jsonObj.put("sourceName", "guanwang");
                        }
                        jsonObj.put("captcha", captcha);
                        Gson gson = new Gson();
                        JSONObject metainfoObj = new JSONObject();
                        metainfoObj.put("os", "Android");
                        metainfoObj.put("device", CommTool.getDeviceModel(this));
                        metainfoObj.put("appVersion", CommTool.getAppVersion(this));
                        metainfoObj.put("osVersion", CommTool.getSDKVersion(this));
                        metainfoObj.put("network", WodeApp.getInstance().getNetworkType());
                        JSONArray coordinateArray = new JSONArray();
                        // Coordinates come from preferences with default "0" and are put in
                        // latitude, longitude order, e.g. lat "31.2" and lon "121.5" give
                        // [31.2,121.5].
                        String lonStr = SPTool.getString(this, "lon", "0");
                        String latStr = SPTool.getString(this, "lat", "0");
                        if (lonStr != null && !lonStr.equals("")) {
                            coordinateArray.put(Double.valueOf(latStr));
                            coordinateArray.put(Double.valueOf(lonStr));
                            metainfoObj.put("coordinate", coordinateArray);
                        }
                        // metaInfo is sent as a JSON string, not as a nested object.
                        jsonObj.put("metaInfo", metainfoObj.toString());
                        util2.post("/v1/users", jsonObj, new Handler() {
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                // Reads the new user's authorization and id from the reply, saves
                                // the token, calls initRongYun, stores phone and plain password,
                                // then opens the setup page for that id.
                                WD_RS_Register rs_Register = (WD_RS_Register) msg.obj;
                                RS_Register result = rs_Register.getResult();
                                Authorization authorization = result.getAuthorization();
                                WodeUtil.saveAfterGetToken(RegisterActivity.this, authorization);
                                WodeUtil.initRongYun(RegisterActivity.this);
                                SPTool.saveLoginInfo(RegisterActivity.this, phoneNum, pwd);
                                UIHelper.showUserInitPage(RegisterActivity.this, result.getId());
                            }

                        }, WD_RS_Register.class);
                    } catch (JSONException e) {
                        // On a JSON build error the stack trace is printed and nothing is sent.
                        e.printStackTrace();
                    }
                }


                break;
        }

    }

    /**
     * Each tick shows the remaining seconds and reposts itself one second later while second is
     * above 0; at 0 it restores the plain label and enables the button. Trace from 60: labels 60
     * down to 1 over 60 seconds, then enabled on the tick where second is 0.
     */
    private Handler countHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (second > 0) {
                btn_sendcaptcha.setText("重新发送" + second);
                btn_sendcaptcha.setEnabled(false);
                countHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                btn_sendcaptcha.setText("重新发送");
                btn_sendcaptcha.setEnabled(true);
            }
            // Decremented after display, so the label shows the value before the decrement.
            second--;
        }
    };

    @Override
    protected void onDestroy() {
        // Removes the pending tick so the countdown does not touch views after the activity is
        // destroyed.
        countHandler.removeMessages(1);
        super.onDestroy();
    }

    /**
     * 登录
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INI.MSG.SUCCESS_CODE:
                    WDAuthorization result = (WDAuthorization) msg.obj;
                    final Authorization authorization = result.getResult();
                    if (authorization != null) {
                        WodeUtil.saveAfterGetToken(RegisterActivity.this, authorization);
                        WodeUtil.initRongYun(RegisterActivity.this);
                        NetUtils<WD_User> util = new NetUtils<WD_User>(pd, RegisterActivity.this);
                        // Loads the profile of the logged-in uid to see whether setup is still
                        // needed.
                        util.get("/v1/users/" + authorization.getUid(), null, new Handler() {
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                SPTool.saveLoginInfo(RegisterActivity.this, phoneNum, et_pwd.getText().toString().trim());
                                WD_User wd_User = (WD_User) msg.obj;
                                User result = wd_User.getResult();
                                // An empty or missing nickname sends the user to the setup page;
                                // otherwise this screen closes, the main page opens and the user
                                // is saved to preferences.
                                if (result.getNickname() == null || result.getNickname().equals("")) {
                                    //不存在昵称
                                    UIHelper.showUserInitPage(RegisterActivity.this, result.getId());

                                } else {
                                    //存在昵称
                                    RegisterActivity.this.finish();
                                    UIHelper.showMainPage(RegisterActivity.this);
                                    SPTool.saveUser(RegisterActivity.this, result);
                                }

                            }
                        }, WD_User.class);

                    }
                    break;
            }
        }
    };

}
