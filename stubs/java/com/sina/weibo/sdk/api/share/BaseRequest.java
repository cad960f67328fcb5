// Stands in for the Weibo SDK's BaseRequest: a share request for the Weibo client.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

    public String transaction;
}
