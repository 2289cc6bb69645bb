/*
 * Checks the server for a newer build and offers to download and install it. The constructor
 * starts check at once. check sends the current version code, and the update dialog appears only
 * when the reply has a higher code and a non-empty file name. The dialog's positive button calls
 * download, which fetches the package through the streaming endpoint, writes it to the cache
 * directory on an io thread, then hands the file to an install intent on the main thread. The
 * manual flag only decides whether "no update" and check failures are toasted; download failures
 * are toasted either way.
 */
package com.dranodor.kljiyou.func;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.dranodor.base.domain.Version;
import com.dranodor.base.utils.APIUtils;
import com.dranodor.base.utils.AppUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.IntentUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.MyApp;
import com.dranodor.kljiyou.utils.MyUtils;

import java.io.File;

import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;
import retrofit2.Call;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 检查更新：向服务器报当前版本号，有更高版本时弹窗说明，确认后经 downloadLargeFile 下载安装包
 * （APIUtils.API_GET_APP），下载完成打开安装。manual 为用户手动检查：没有更新或检查失败时也提示，
 * 自动检查（启动时）则不打扰。
 */
public class UpdateApp {

    private final Activity activity;
    private final boolean manual;

    public UpdateApp(Activity activity, boolean manual) {
        this.activity = activity;
        this.manual = manual;
        // Both fields are assigned before check runs, because its callbacks read them.
        check();
    }

    private void check() {
        final int current = AppUtils.getVersionCode();
        Call<Version> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).checkUpdate(current);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<Version>() {
            @Override
            public void onSuccess(Version result) {
                // All three conditions must hold. A null reply, a code that is not higher (e.g.
                // current 12 and reply 12), or an empty file name each fall through to the
                // manual-only toast instead of the dialog.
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
        // The reply arrives asynchronously, so the activity may already be closing; in that case
        // no dialog is built on it.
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
     * 经 downloadLargeFile 把安装包下载到应用缓存目录，下载完成后打开安装。
     */
    private void download(String fileName) {
        // The download address is built on the host currently set in HttpUtils. APIUtils.HOST is
        // cut off the front of API_GET_APP, and the rest is used as a format pattern whose
        // placeholder receives the URL-encoded file name.
        String url = String.format(HttpUtils.getHost() + APIUtils.API_GET_APP.substring(APIUtils.HOST.length()),
                Uri.encode(fileName));
        // The server's file name is reused for the local file, so a later download with the same
        // name overwrites it.
        final File apk = new File(AppUtils.getCacheDir(), fileName);
        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).downloadLargeFile(url);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(final ResponseBody result) {
                // The body is streamed (@Streaming): it is read into the file on an io thread.
                Observable.fromCallable(() -> {
                    // try-with-resources closes both the response body and the file sink, also
                    // when writing fails; the exception then goes to the error handler below.
                    try (ResponseBody body = result; BufferedSink sink = Okio.buffer(Okio.sink(apk))) {
                        sink.writeAll(body.source());
                    }
                    return apk;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        file -> MyApp.get().startActivity(IntentUtils.getInstallIntent(file)),
                        error -> ToastUtils.toast("下载失败"));
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                ToastUtils.toast("下载失败");
            }
        });
        // This toast is shown right after enqueueing, before any reply arrives.
        ToastUtils.toast("正在下载新版本");
    }
}
