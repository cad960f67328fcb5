/*
 * Logs a user in by phone number and password, then loads their profile and picks the next screen.
 * onClick checks the fields and posts the phone number and the MD5 hash of the password to
 * /v1/users/oauth. loginHandler receives that reply, saves the token, sets up messaging and
 * requests /v1/users/{uid}. The nested handler then saves the credentials and opens either the
 * profile-completion page or MainPageActivity. The canBack flag, read from the launching intent,
 * decides whether the back key closes this screen or asks to exit the app.
 */
package im.wode.wode.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.Authorization;
import im.wode.wode.bean.User;
import im.wode.wode.bean.WDAuthorization;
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

/**
 * <p>类说明：用户登录界面
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhone, etPwd;

    private TextView findPassword;

    private Button btnLogin;

    /**
     * Starts true and is overwritten only when the launching intent carries extras; when false,
     * the back key shows an exit-app dialog instead of closing the screen.
     */
    private boolean canBack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_login);

        getTitleBar().initTitleText(R.string.login);
        // With no extras at all, a title-bar back button is shown; any extras bundle hides that
        // button and reads canBack, and a bundle without the "canBack" key gives false from
        // getBoolean.
        Bundle b = getIntent().getExtras();
        if (b == null) {
            getTitleBar().initIBLeft(R.drawable.selector_btn_back, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            canBack = b.getBoolean("canBack");
        }

        findPassword = (TextView) findViewById(R.id.tv_forget_pwd);
        findPassword.setOnClickListener(this);

        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);

        etPhone = (EditText) findViewById(R.id.et_phoneNum);
        etPwd = (EditText) findViewById(R.id.et_password);

        // Prefills the phone number stored under "phone" by an earlier saveLoginInfo; the empty
        // default means nothing was stored, so the field is left blank.
        if (!SPTool.getString(this, "phone", "").equals("")) {
            etPhone.setText(SPTool.getString(this, "phone", ""));
        }
    }

    /**
     * Handles the reply of the oauth post sent from onClick; only INI.MSG.SUCCESS_CODE is acted on
     * and every other what value is ignored.
     */
    private Handler loginHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {

                case INI.MSG.SUCCESS_CODE:
                    WDAuthorization result = (WDAuthorization) msg.obj;

                    Authorization authorization = result.getResult();
                    // A null authorization ends the flow here, leaving the user on the login
                    // screen with no message.
                    if (authorization != null)
                    {
                        // The token is saved and messaging set up before the profile request is
                        // made, and isSinaWeiboLogin is set to false.
                        WodeUtil.saveAfterGetToken(LoginActivity.this, authorization);
                        WodeUtil.initRongYun(LoginActivity.this);
                        SPTool.putBoolean(LoginActivity.this, "isSinaWeiboLogin", false);
                        // The profile request reuses the same progress dialog pd as the login
                        // request.
                        NetUtils<WD_User> util = new NetUtils<WD_User>(pd, LoginActivity.this);
                        util.get("/v1/users/" + authorization.getUid(), null, new Handler()
                        {
                            @Override
                            public void handleMessage(Message msg)
                            {
                                super.handleMessage(msg);

                                // Credentials are read from the fields when the profile reply
                                // arrives, not when login was pressed; this handler does not check
                                // msg.what and casts msg.obj to WD_User directly.
                                SPTool.saveLoginInfo(LoginActivity.this,
                                        etPhone.getText().toString().trim(),
                                        etPwd.getText().toString().trim());
                                WD_User wd_User = (WD_User) msg.obj;
                                User result = wd_User.getResult();
                                // A null or empty nickname sends the user to the
                                // profile-completion page with their id, and this screen finishes.
                                if (result.getNickname() == null || result.getNickname().equals(""))
                                {
                                    //跳转到完善资料界面
                                    UIHelper.showUserInitPage(LoginActivity.this, result.getId());
                                    finish();
                                }
                                else
                                //登陆成功后跳转到主界面
                                {
                                    Intent i = new Intent();
                                    if (INI.OPEN_HOT_FEED)
                                    {
                                        i.setClass(LoginActivity.this, MainPageActivity.class);
                                    }
                                    else
                                    {
                                        i.setClass(LoginActivity.this, MainPageActivity.class);
                                    }
                                    // The user is saved to preferences before the main page
                                    // starts, and WodeApp.clearActivity is called in place of
                                    // finish().
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    SPTool.saveUser(LoginActivity.this, result);
                                    LoginActivity.this.startActivity(i);
                                    WodeApp.getInstance();
                                    WodeApp.clearActivity();
                                }
                            }
                        }, WD_User.class);
                    }
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Checks run in order (empty phone, phone format on trimmed text, empty password),
                // and the first failure shows a toast and sends nothing. The emptiness checks use
                // untrimmed text, so a password of only spaces passes and is hashed as an empty
                // string.
                if (TextUtils.isEmpty(etPhone.getText())) {
                    MyToast.showText(this, this.getString(R.string.caution_phone_empty));
                } else if (!CommTool.validatePhoneNum(etPhone.getText().toString().trim())) {
                    MyToast.showText(this, this.getString(R.string.caution_phone_incorrect));
                } else if (TextUtils.isEmpty(etPwd.getText())) {
                    MyToast.showText(this, this.getString(R.string.caution_pwd_empty));
                } else {
                    NetUtils<WDAuthorization> util = new NetUtils<WDAuthorization>(pd, LoginActivity.this);
                    MyAjaxParams params = new MyAjaxParams();
                    params.put("phone", etPhone.getText().toString().trim());
                    // Only the MD5 hash of the trimmed password is sent; "type" is always "phone".
                    params.put("passwordHash", MD5Coder.getMd5Value(etPwd.getText().toString().trim()));
                    params.put("type", "phone");
                    util.post("/v1/users/oauth", params.getParamsJson(), loginHandler, WDAuthorization.class);
                }
                break;
            case R.id.tv_forget_pwd:
                Intent i = new Intent();
                i.setClass(this, SendCaptchaActivity.class);
                // Opens SendCaptchaActivity with action "findPassword".
                i.putExtra("action", "findPassword");
                startActivity(i);
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the ACTION_DOWN of the back key is handled. With canBack the screen finishes and
        // the event still reaches super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (canBack) {
                        finish();
                    } else {
                        UIHelper.showCustomDialog(this, this.getString(R.string.caution_exit_app), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                WodeApp.finishProgram();
                            }
                        }, null);
                        // Returning true consumes the event so super does not close the screen;
                        // confirming the dialog calls WodeApp.finishProgram, and the null listener
                        // leaves the other button with no action of its own.
                        return true;
                    }
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }
}
