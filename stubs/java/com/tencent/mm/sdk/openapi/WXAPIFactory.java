// Stands in for the WeChat SDK's WXAPIFactory and the IWXAPI it makes. There is no WeChat app
// here: the API reports it as not installed and sends nothing.
// Test hook: a test that sets WXAPIFactory.testAnswer to an answer code (BaseResp.ErrCode) has
// WeChat installed; a request sent then gets that answer, handed to the IWXAPIEventHandler by
// the next handleIntent (as WeChat's answer comes back in an intent to the activity).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

    /** Test hook: WeChat's answer code to a request; null means WeChat is not installed. */
    public static Integer testAnswer;

    private static BaseResp pending;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return testAnswer != null;
            }

            @Override
            public boolean isWXAppInstalled() {
                return testAnswer != null;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return testAnswer != null;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Integer answer = testAnswer;
                if (answer == null) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = answer;
                synchronized (WXAPIFactory.class) {
                    pending = resp;
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp;
                synchronized (WXAPIFactory.class) {
                    resp = pending;
                    pending = null;
                }
                if (resp == null) {
                    return false;
                }
                handler.onResp(resp);
                return true;
            }
        };
    }
}
