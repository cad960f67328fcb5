// Stands in for the WeChat SDK's BaseReq: a request to the WeChat app.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    public String transaction;
}
