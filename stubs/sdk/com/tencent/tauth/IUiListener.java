// Stand-in for the Tencent QQ SDK's IUiListener (a share service's callback, not served).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
