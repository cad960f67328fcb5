// Stands in for ShareSDK's Douban platform (see Platform and ShareSDK).
package cn.sharesdk.douban;

import cn.sharesdk.framework.Platform;

public class Douban extends Platform {

    public static final String NAME = "Douban";

    public static class ShareParams extends Platform.ShareParams {
    }

    public Douban() {
        super(NAME);
    }
}
