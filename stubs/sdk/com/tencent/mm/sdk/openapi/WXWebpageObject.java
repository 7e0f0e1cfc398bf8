// Stand-in for the WeChat SDK's WXWebpageObject (a share service's web page message, not served).
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
    public String webpageUrl;
}
