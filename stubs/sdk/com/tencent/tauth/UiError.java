// Stand-in for the Tencent QQ SDK's UiError (a share service's error, not served).
package com.tencent.tauth;

public class UiError {
}
