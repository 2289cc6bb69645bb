// Stand-in for UMeng Share (com.umeng.socialize): shares text or a link to a platform.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * The platforms' share services are not rebuilt: share() hands the text to Android's share sheet
 * (ACTION_SEND, titled "分享到" + platform), then reports onStart and onResult on the main thread.
 */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private UMWeb web;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** Text and link are sent together, the text first. Nothing to send reports onError. */
    public void share() {
        StringBuilder sb = new StringBuilder(text == null ? "" : text);
        if (web != null) sb.append(sb.length() > 0 ? "\n" : "").append(web.toText());
        final String content = sb.toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (platform == null || content.isEmpty()) {
                    if (callback != null) callback.onError(platform, new IllegalStateException("nothing to share"));
                    return;
                }
                if (callback != null) callback.onStart(platform);
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, content);
                activity.startActivity(Intent.createChooser(send, "分享到" + platform.getLabel()));
                if (callback != null) callback.onResult(platform);
            }
        });
    }
}
