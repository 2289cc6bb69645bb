package com.dranodor.kljiyou.func;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.dranodor.base.domain.Version;
import com.dranodor.base.utils.APIUtils;
import com.dranodor.base.utils.AppUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.MyApp;
import com.dranodor.kljiyou.utils.MyUtils;

import retrofit2.Call;

/**
 * 检查更新：向服务器报当前版本号，有更高版本时弹窗说明，确认后用系统下载管理器下载安装包
 * （APIUtils.API_GET_APP），下载完成打开安装。manual 为用户手动检查：没有更新或检查失败时也提示，
 * 自动检查（启动时）则不打扰。
 */
public class UpdateApp {

    private static final String APK = "application/vnd.android.package-archive";

    private final Activity activity;
    private final boolean manual;

    public UpdateApp(Activity activity, boolean manual) {
        this.activity = activity;
        this.manual = manual;
        check();
    }

    private void check() {
        final int current = AppUtils.getVersionCode();
        Call<Version> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).checkUpdate(current);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<Version>() {
            @Override
            public void onSuccess(Version result) {
                if (result != null && result.getVersionCode() > current && !TextUtils.isEmpty(result.getFileName())) {
                    showUpdate(result);
                } else if (manual) {
                    ToastUtils.toast("已是最新版本");
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                if (manual) {
                    MyUtils.httpFailure(activity, httpCode, errorMessage);
                }
            }
        });
    }

    private void showUpdate(final Version version) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(version.getDescription())
                .setPositiveButton("立即更新", (dialog, which) -> download(version.getFileName()))
                .setNegativeButton("以后再说", null)
                .show();
    }

    /**
     * The download runs in the system's download manager (with its notification), so it goes on
     * after this screen closes.
     */
    private void download(String fileName) {
        String url = String.format(HttpUtils.getHost() + APIUtils.API_GET_APP.substring(APIUtils.HOST.length()),
                Uri.encode(fileName));
        Context app = MyApp.get();
        final DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle("版本更新")
                .setMimeType(APK)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(app, Environment.DIRECTORY_DOWNLOADS, fileName);
        final long id = manager.enqueue(request);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                    return;
                }
                context.unregisterReceiver(this);
                // A content uri, which the installer may read with the grant below.
                Uri apk = manager.getUriForDownloadedFile(id);
                if (apk == null) {
                    ToastUtils.toast("下载失败");
                    return;
                }
                context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(apk, APK)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        ToastUtils.toast("正在后台下载新版本");
    }
}
