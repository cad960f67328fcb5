// Stands in for the Weibo SDK's WeiboException: what went wrong, as a message.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
