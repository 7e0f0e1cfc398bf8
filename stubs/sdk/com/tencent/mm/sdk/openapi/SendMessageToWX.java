// Stand-in for the WeChat SDK's SendMessageToWX (a share service's send request, not served).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req {
        /** Share to a chat. */
        public static final int WXSceneSession = 0;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
