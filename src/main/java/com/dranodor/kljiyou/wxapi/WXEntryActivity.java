/*
 * Extends WXCallbackActivity without adding fields or methods.
 */
package com.dranodor.kljiyou.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
