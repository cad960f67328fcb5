/*
 * Binds an outside account to the logged-in user and reports the outcome to the caller through
 * setResult. The "type" extra (default 0) selects one of two services: it sets the title, the
 * password encoding (MD5 for 0, AES otherwise) and the endpoint /v1/apps/{uid}/.... The handler
 * sets RESULT_OK when the reply code is "OK" and RESULT_CANCELED otherwise, then closes the
 * screen.
 */
package im.wode.wode.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import im.wode.wode.R;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.util.CryptAES;
import im.wode.wode.util.MD5Coder;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blogbus登录界面
 */
public class LoginBlogbusActivity extends BaseActivity implements View.OnClickListener {
    private Button loginBtn;
    private EditText userName;
    private EditText password;
    /**
     * 0 when the extra is absent; any non-zero value selects the second service.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_loginblogbus);
        init();
    }

    private void init() {
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            getTitleBar().initTitleText(R.string.bindBlogBus);
        } else {
            getTitleBar().initTitleText(R.string.bindInstagram);
        }
        getTitleBar().initIBLeft(R.drawable.selector_btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 is the value of RESULT_CANCELED, so backing out reports a cancel.
                setResult(0);
                finish();
            }
        });
        userName = (EditText) findViewById(R.id.et_phoneNum);
        password = (EditText) findViewById(R.id.et_password);
        loginBtn = (Button) findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_login:
                requestLoginBlogbus();
                break;
            default:
                break;
        }
    }

    /**
     * 请求登录blog bus.
     */
    private void requestLoginBlogbus() {
        String username = userName.getText().toString();
        String passwordStr = password.getText().toString();
        // Both fields must be non-empty, untrimmed, so spaces count as input.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(passwordStr)) {

            if (type == 0) {
                // Hash password.
                passwordStr = MD5Coder.getMd5Value(passwordStr);
            } else {
                // A non-zero type sends the password AES-encrypted with CryptAES under a constant
                // key string rather than hashed.
                passwordStr = CryptAES.AES_Encrypt("AES_KEY_16_CHARS", passwordStr);
            }
            // Create body.
            JSONObject obj = new JSONObject();
            try {
                obj.put("username", username);
                NetUtils<JsonBase> util = new NetUtils<JsonBase>(pd, this);
                obj.put("password", passwordStr);
                String url = "";
                if (type == 0) {
                    // The uid comes from preferences saved at login; the type chooses the last
                    // path segment.
                    url = String.format("/v1/apps/%s/blogbus", SPTool.getString(this, "uid", ""));
                } else {
                    url = String.format("/v1/apps/%s/instagram", SPTool.getString(this, "uid", ""));
                }
                util.post(url, obj, handler, JsonBase.class);
            } catch (JSONException e) {
                // A JSONException is only logged: no request is sent and the user gets no message.
                e.printStackTrace();
            }
        } else {
            MyToast.showText("请填写完整信息");
        }
    }

    /**
     * Handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JsonBase base = (JsonBase) msg.obj;
            // A null reply leaves the result unset, but the screen still closes below.
            if (base != null) {
                if (base.getCode().equals("OK")) {
                    setResult(RESULT_OK);
                } else {
                    setResult(RESULT_CANCELED);
                }
            }
            if (type != 0) {
                // For the second service a dialog says the import is under way, and the screen
                // finishes only when it is confirmed; type 0 finishes at once.
                UIHelper.showCustomDialog(LoginBlogbusActivity.this, "正在导入，稍后可在相册中查看你的instagram照片", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            } else {
                finish();
            }

        }
    };


}
