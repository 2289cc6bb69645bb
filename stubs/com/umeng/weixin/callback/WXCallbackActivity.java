// Stand-in for UMeng Share's WeChat callback (com.umeng.weixin.callback): the screen WeChat opens
// to return a sign-in or share result.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Sign-in and share results come straight from the stand-in UMShareAPI and ShareAction, so a
 * result delivered here has nobody waiting for it: the screen closes at once.
 */
public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        finish();
    }
}
