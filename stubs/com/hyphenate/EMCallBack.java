// Stand-in for the Hyphenate chat SDK (com.hyphenate): result of a login or logout.
package com.hyphenate;

/** Called on the main thread. */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);
}
