/*
 * First step of sign-up or password recovery: checks the typed phone number with CommTool, posts
 * it to /v1/users/captcha with the action as a query parameter, and on a success code opens the
 * register page with the phone in a bundle and closes itself. The title comes from the "title"
 * extra or the register string, and the action check may override it. The activity adds itself to
 * WodeApp on create and removes itself on destroy.
 */
package im.wode.wode.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.conf.INI;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.UIHelper;

/**
 * 描写：发送验证码
 **/
public class SendCaptchaActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPhoneNum;
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_sendcaptcha);
        // The "title" extra is applied first, but the action check below overwrites it when action
        // is null or "findPassword".
        if (getIntent().getStringExtra("title") != null) {
            getTitleBar().initTitleText(getIntent().getStringExtra("title"));
        } else {
            getTitleBar().initTitleText(R.string.title_register);
        }
        getTitleBar().initIBLeft(R.drawable.selector_btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendCaptchaActivity.this.finish();
            }
        });
        etPhoneNum = (EditText) findViewById(R.id.et_register_phone);
        findViewById(R.id.btn_send_captcha).setOnClickListener(this);
        action = getIntent().getStringExtra("action");
        // No action means "register", so the query always carries a value; an action other than
        // "findPassword" is kept and sent as it is.
        if (action == null) {
            getTitleBar().initTitleText(R.string.title_register);
            action = "register";
        } else if (action.equals("findPassword")) {
            getTitleBar().initTitleText("找回密码");
            action = "findPassword";
        }
        WodeApp.getInstance().add(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_captcha:
                // An invalid number only shows a toast and sends nothing.
                if (CommTool.validatePhoneNum(etPhoneNum.getText().toString().trim())) {
                    NetUtils<JsonBase> util = new NetUtils<JsonBase>(pd, this);
                    MyAjaxParams params = new MyAjaxParams();
                    params.put("phone", etPhoneNum.getText().toString().trim());
                    util.post("/v1/users/captcha?action=" + action, params.getParamsJson(), new Handler() {
                        public void handleMessage(android.os.Message msg) {
                            super.handleMessage(msg);
                            // Only SUCCESS_CODE moves on to the next page; any other reply leaves
                            // the user on this screen.
                            if (msg.what == INI.MSG.SUCCESS_CODE) {
                                Bundle b = new Bundle();
                                b.putString("phone", etPhoneNum.getText().toString().trim());
                                UIHelper.showReigsterPage(SendCaptchaActivity.this, b, action);
                                // Finishing here means Back from the next page does not return to
                                // this screen.
                                finish();
                            }

                        }

                        ;
                    }, JsonBase.class, true);

                } else {
                    MyToast.showText("请输入有效的手机号码");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with add in onCreate so WodeApp holds no destroyed activity.
        WodeApp.getInstance().remove(this);
    }
}
