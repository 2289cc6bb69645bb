/*
 * Reads the picked image URI from a gallery result Intent, returning null when the Intent itself
 * is null.
 */
package com.dranodor.base.utils;

import android.content.Intent;
import android.net.Uri;

/**
 * 媒体选择结果
 */
public class MediaUtils {

    /**
     * 相册选图（IntentUtils.getPictureIntent）返回的图片地址，没有选时为 null
     */
    public static Uri getPictureUri(Intent data) {
        return data == null ? null : data.getData();
    }
}
