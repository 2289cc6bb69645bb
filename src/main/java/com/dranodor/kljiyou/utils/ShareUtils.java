/*
 * Shows a share dialog and forwards third-party login through the share library. Both public share
 * methods reduce to showPanel. showPanel lists every SHARE_MEDIA platform and, when an id is
 * given, one extra report item. A platform item shares a web card built from the title, text and
 * url; the report item opens ReportActivity for that id and type. Login starts with toAuth, and
 * the login screen must pass its activity results through initActivityResult.
 */
package com.dranodor.kljiyou.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.dranodor.base.domain.Product;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.MyApp;
import com.dranodor.kljiyou.activity.product.other.ReportActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * 分享（微信、朋友圈、QQ、QQ空间）和第三方登录，经由友盟。
 */
public class ShareUtils {

    private static final String REPORT = "举报";

    /**
     * 第三方登录，结果回调 listener
     */
    public static void toAuth(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        UMShareAPI.get(activity).getPlatformInfo(activity, media, listener);
    }

    /**
     * 登录页的 onActivityResult 转给友盟
     */
    public static void initActivityResult(int requestCode, int resultCode, Intent data) {
        // The application context is used here, so no activity has to be passed in.
        UMShareAPI.get(MyApp.get()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 分享面板：选平台后分享标题、文字和链接。id 不为空时面板里还有“举报”，打开该条目（id, type）的举报页。
     * imageUrl 是分享卡片的缩略图（友盟替身的 UMWeb 不带图片）；product 面板用不到。
     */
    public static void showShareUI(Activity activity, String title, String text, String url, String imageUrl,
                                   String id, int type, Product product) {
        showPanel(activity, title, text, url, id, type);
    }

    /**
     * 专场、藏品目录的分享面板，同 showShareUI：id 不为空时可举报该条目（id, type）。
     */
    public static void showShareCollect(Activity activity, String title, String text, String url, String imageUrl,
                                        int type, String id, int flag) {
        // Here type comes before id, unlike showShareUI; showPanel takes them in its own order.
        showPanel(activity, title, text, url, id, type);
    }

    private static void showPanel(final Activity activity, String title, String text, String url,
                                  final String id, final int type) {
        final SHARE_MEDIA[] medias = SHARE_MEDIA.values();
        // There is one slot per platform, plus one only when id is non-null. E.g. with four
        // platforms and an id, the list has five entries and the last is the report item.
        String[] items = new String[id == null ? medias.length : medias.length + 1];
        for (int i = 0; i < medias.length; i++) {
            items[i] = medias[i].getLabel();
        }
        if (id != null) {
            items[medias.length] = REPORT;
        }
        // The card is built once, before the dialog, and serves whichever platform is picked.
        final UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(text);
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(items, (dialog, which) -> {
                    // Indexes below medias.length map directly to platforms. The only index past
                    // them exists only when id is non-null, so the report branch runs only then.
                    if (which < medias.length) {
                        new ShareAction(activity).setPlatform(medias[which]).withMedia(web)
                                .setCallback(SHARE_LISTENER).share();
                    } else {
                        ReportActivity.goActivity(activity, id, type);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Shared by every share action. Start and success stay silent; errors and cancels are toasted.
     */
    private static final UMShareListener SHARE_LISTENER = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.toast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.toast("分享已取消");
        }
    };
}
