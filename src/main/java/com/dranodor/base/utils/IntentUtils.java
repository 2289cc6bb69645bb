/*
 * Builds Intents for other apps: camera, gallery, crop, dialer and package installer. File
 * locations pass through uri(), which gives a FileProvider content URI from Android 7.0 and a
 * plain file URI before. The camera and crop intents then go through grant(), so the receiving app
 * may read and write the output URI.
 */
package com.dranodor.base.utils;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.dranodor.base.BaseApp;

import java.io.File;

/**
 * 拍照、相册、裁剪、拨号的 Intent。
 * Android 7.0 起文件地址经 FileProvider（authority 为 包名 + ".fileprovider"，须在 AndroidManifest 声明）交给其他应用
 */
public class IntentUtils {

    /**
     * 裁剪 in，结果写到 out
     */
    public static Intent getCropIntent(File in, File out, int aspectX, int aspectY, int outputX, int outputY) {
        Uri outUri = uri(out);
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The input image is the data URI, which the read grant added in grant() also covers.
        intent.setDataAndType(uri(in), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // With return-data false, the cropped image is written to outUri rather than returned as a
        // bitmap in the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        // CompressFormat.JPEG.toString() is the enum name "JPEG".
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        return grant(intent, outUri);
    }

    /**
     * 拍照，照片写到 out
     */
    public static Intent getCameraIntent(File out) {
        Uri outUri = uri(out);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        return grant(intent, outUri);
    }

    /**
     * 从相册选一张图片，结果用 MediaUtils.getPictureUri 取
     */
    public static Intent getPictureIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    /**
     * 打开拨号界面并填好号码
     */
    public static Intent getCallIntent(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in, without placing the call,
        // so no call permission is needed.
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
    }

    /**
     * 安装下载好的 apk
     */
    public static Intent getInstallIntent(File apk) {
        // NEW_TASK lets this start from a non-Activity context, and the read grant lets the
        // installer open a content URI.
        return new Intent(Intent.ACTION_VIEW).setDataAndType(uri(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    private static Uri uri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = BaseApp.get();
            // getUriForFile throws IllegalArgumentException if the file lies outside the paths the
            // provider is configured to share.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * 让接收的应用可以读写 data 和输出地址
     */
    private static Intent grant(Intent intent, Uri output) {
        // Grant flags cover URIs in the data and in the ClipData, but not ones held only in
        // extras, so the EXTRA_OUTPUT URI is also placed in the ClipData.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
