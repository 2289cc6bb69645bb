// Stand-in for UMeng Share (com.umeng.socialize): result of a third-party sign-in.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * All calls come on the main thread. action is UMShareAPI.ACTION_GET_INFO.
 */
public interface UMAuthListener {
    void onStart(SHARE_MEDIA platform);

    /** data holds uid, access_token, name and iconurl. */
    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
