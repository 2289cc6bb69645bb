// Stand-in for UMeng Share (com.umeng.socialize): the platforms used for sign-in and sharing.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ("QQ"), QZONE("QQ空间"), WEIXIN("微信"), WEIXIN_CIRCLE("朋友圈");

    private final String label;

    SHARE_MEDIA(String label) {
        this.label = label;
    }

    /** Chinese display name, e.g. 微信. */
    public String getLabel() {
        return label;
    }
}
