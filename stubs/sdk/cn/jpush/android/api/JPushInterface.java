// Stand-in for the JPush SDK's JPushInterface (a push service, not served): setting an alias
// answers through its callback at once; a pushed custom message is an ordinary broadcast of
// ACTION_MESSAGE_RECEIVED, with these extras, that the host sends.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        // Always success (0), at once; JPush answers later and can report failure codes.
        callback.gotResult(0, alias, tags);
    }
}
