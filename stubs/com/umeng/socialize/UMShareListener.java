// Stand-in for UMeng Share (com.umeng.socialize): result of a share.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** All calls come on the main thread. */
public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
