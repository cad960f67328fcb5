// Stands in for the WeChat SDK's SendMessageToWX: a share request, to a chat or to Moments.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req extends BaseReq {

        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
