/*
 * Uploads local files to an OSS bucket using short-lived credentials fetched from the app's server
 * before every upload. Both public entry points first request an AliKey through HttpUtils, rebuild
 * the shared static client from it, then hand off to putFile. The batch path walks the list
 * through putFiles one file at a time, starting the next upload only after the previous one has
 * reported back. Progress, success and failure reach callers through OOSCallBack or OOSCallBacks,
 * mostly posted to the handler from MyApp.get().getHandler(). Because the client is one static
 * field, each key fetch replaces it for every later put.
 */
package com.dranodor.kljiyou.utils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.dranodor.base.domain.AliKey;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.LogUtils;
import com.dranodor.kljiyou.MyApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class OOSUtils {

    /**
     * Shared OSS client, null until the first key arrives; init reassigns it on each upload, and
     * putFile reads whatever client the latest init installed.
     */
    private static OSS oss;

    /**
     * Builds the client from a freshly fetched key; it must run before putFile, which uses the
     * field directly.
     */
    private static void init(AliKey aliKey) {
        String endpoint = aliKey.getEndpoint() != null ? aliKey.getEndpoint() : "http://" + aliKey.getRegion() + ".aliyuncs.com";
        // STS credentials: the key id, secret and security token all come from the same server
        // response.
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(aliKey.getAccessKeyId(), aliKey.getAccessKeySecret(), aliKey.getSecurityToken());
        // An endpoint given as an IP address (e.g. a server on this machine) is asked for the bucket by this Host.
        ClientConfiguration conf = new ClientConfiguration();
        // The header value is bucket.region.aliyuncs.com, e.g. bucket b in region r gives
        // b.r.aliyuncs.com.
        conf.setIpWithHeader(aliKey.getBucket() + "." + aliKey.getRegion() + ".aliyuncs.com");
        oss = new OSSClient(MyApp.get(), endpoint, credentialProvider, conf);
    }

    /**
     * Per-file callback: success receives the remote object key, and failure receives the local
     * absolute path.
     */
    public interface OOSCallBack {
        void progress(int currentNum, int totalNum, long currentSize, long totalSize);

        void success(String loadPath);

        void failure(String errorPath);
    }

    /**
     * Batch callback: progress carries each file's byte counts along with its 1-based position in
     * the list.
     */
    public interface OOSCallBacks {
        void progress(int currentNum, int totalNum, long currentSize, long totalSize);

        void success(List<String> successList);

        void failure(List<String> errorList);
    }

    public static void upLoad(String path, OOSCallBack callBack) {
        upLoad(new File(path), callBack);
    }

    public static void upLoad(final File file, final OOSCallBack callBack) {
        // A null or empty file is reported as success with an empty key and no key is fetched;
        // File.length() is 0 for a missing file, so that case ends here too. This callback runs
        // directly on the caller's thread rather than being posted.
        if (file == null || file.length() == 0) {
            if (callBack != null) {
                callBack.success("");
            }
            return;
        }
        // A new key is requested for every upload, so init runs again each time.
        Call<AliKey> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).getAliKey();
        HttpUtils.enqueue(call, new HttpUtils.CallBack<AliKey>() {
            @Override
            public void onSuccess(AliKey result) {
                init(result);
                // A single file is reported as number 1 of 1.
                putFile(result, file, 1, 1, callBack);
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                LogUtils.d("获取AliKey失败");
                if (callBack != null) {
                    // If the key fetch fails, the local path is reported, called directly rather
                    // than through the handler.
                    callBack.failure(file.getAbsolutePath());
                }
            }
        });
    }

    public static void upLoadsPath(List<String> strings, final OOSCallBacks callBacks) {
        List<File> list = new ArrayList<>();
        for (String path : strings) {
            list.add(new File(path));
        }
        upLoadsFile(list, callBacks);
    }

    public static void upLoadsFile(final List<File> list, final OOSCallBacks callBacks) {
        // A null or empty list succeeds with an empty list, posted to the handler.
        if (list == null || list.size() == 0) {
            if (callBacks != null) {
                MyApp.get().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callBacks.success(new ArrayList<String>());
                    }
                });
            }
            return;
        }
        Call<AliKey> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).getAliKey();
        HttpUtils.enqueue(call, new HttpUtils.CallBack<AliKey>() {
            @Override
            public void onSuccess(AliKey result) {
                init(result);
                List<String> successList = new ArrayList<>();
                final List<String> errorList = new ArrayList<>();
                // Starts at file number 1; both lists are shared by every recursive step and fill
                // up as each file finishes.
                putFiles(result, list, successList, errorList, 1, callBacks);
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                LogUtils.d("获取AliKey失败");
                if (callBacks != null) {
                    MyApp.get().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // A key fetch failure reports an empty list rather than the requested
                            // paths.
                            callBacks.failure(new ArrayList<String>());
                        }
                    });
                }
            }
        });
    }

    /**
     * Uploads list entry currentNum-1 and, from its completion callback, recurses with
     * currentNum+1, so uploads run strictly one after another. The batch ends when successes plus
     * errors reach the list size. E.g. with three files where the second fails: after the third
     * succeeds, successList holds key1 and key3 and errorList holds path2, totalling 3. Then
     * failure is posted with path2 only, and the success keys are not passed on.
     */
    private static void putFiles(final AliKey aliKey, final List<File> list, final List<String> successList, final List<String> errorList, final int currentNum, final OOSCallBacks callBacks) {
        File file = list.get(currentNum - 1);
        putFile(aliKey, file, currentNum, list.size(), new OOSCallBack() {
            @Override
            public void progress(int currentNum, int totalNum, long currentSize, long totalSize) {
                if (callBacks != null) {
                    callBacks.progress(currentNum, totalNum, currentSize, totalSize);
                }
            }

            @Override
            public void success(String loadPath) {
                successList.add(loadPath);
                // Any error in the batch turns the final outcome into failure carrying only the
                // error paths.
                if ((successList.size() + errorList.size()) >= list.size()) {
                    if (callBacks != null) {
                        if (errorList.size() > 0) {
                            MyApp.get().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    callBacks.failure(errorList);
                                }
                            });
                        } else {
                            MyApp.get().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    callBacks.success(successList);
                                }
                            });
                        }
                    }
                } else {
                    putFiles(aliKey, list, successList, errorList, currentNum + 1, callBacks);
                }
            }

            @Override
            public void failure(String errorPath) {
                errorList.add(errorPath);
                if ((successList.size() + errorList.size()) >= list.size()) {
                    if (callBacks != null) {
                        MyApp.get().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callBacks.failure(errorList);
                            }
                        });
                    }
                } else {
                    putFiles(aliKey, list, successList, errorList, currentNum + 1, callBacks);
                }
            }
        });
    }

    /**
     * Puts one file into aliKey's bucket under the key path/fileName, e.g. path p and file a.jpg
     * give p/a.jpg. A null key or file counts as success with an empty key, so in a batch it
     * enters successList as an empty string.
     */
    private static void putFile(AliKey aliKey, File file, final int currentNum, final int totalNum, final OOSCallBack callBack) {
        if (aliKey != null && file != null) {
            String name = file.getName();
            final String path = file.getAbsolutePath();
            final String loadPath = aliKey.getPath() + "/" + name;
            PutObjectRequest put = new PutObjectRequest(aliKey.getBucket(), loadPath, path);
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                    if (callBack != null) {
                        MyApp.get().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.progress(currentNum, totalNum, currentSize, totalSize);
                            }
                        });
                    }
                }
            });
            // Asynchronous put on the shared client; each SDK callback is re-posted to the handler
            // before it reaches callBack.
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    if (callBack != null) {
                        MyApp.get().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.success(loadPath);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    if (callBack != null) {
                        MyApp.get().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.failure(path);
                            }
                        });
                    }
                    // The failure callback is posted before logging, and the exception details are
                    // only logged, never passed to the caller.
                    if (clientExcepion != null) {
                        clientExcepion.printStackTrace();
                    }
                    if (serviceException != null) {
                        LogUtils.e("ErrorCode", serviceException.getErrorCode());
                        LogUtils.e("RequestId", serviceException.getRequestId());
                        LogUtils.e("HostId", serviceException.getHostId());
                        LogUtils.e("RawMessage", serviceException.getRawMessage());
                    }
                }
            });
        } else {
            if (callBack != null) {
                MyApp.get().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.success("");
                    }
                });
            }
        }
    }

}
