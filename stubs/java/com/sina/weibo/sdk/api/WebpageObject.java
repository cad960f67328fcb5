// Stands in for the Weibo SDK's WebpageObject: a web page link in a share.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {

    public String identify;
    public String actionUrl;
    public String defaultText;
}
