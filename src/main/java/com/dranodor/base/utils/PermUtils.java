/*
 * Static helpers that ask the user for Android runtime permissions through RxPermissions and
 * report the outcome to a two-method callback. Each requestX method only picks a fixed permission
 * list, sometimes by API level, and hands it to request. request subscribes at once and turns the
 * single Boolean result into onAgree or onError. The callback gets no detail on which permission
 * was refused or whether an exception happened, since both cases end in onError. No state is kept
 * between calls.
 */
package com.dranodor.base.utils;

import android.app.Activity;

import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Observable;
import rx.Subscriber;

/**
 * 系统权限请求
 */
public class PermUtils {

    /**
     * Callback for one request: onAgree when everything asked for was granted, onError otherwise.
     */
    public interface PermissionListener {
        void onAgree();

        /**
         * Called both when any permission is denied and when the Rx stream fails, so callers
         * cannot tell the two apart.
         */
        void onError();
    }

    /**
     * 请求权限
     */
    public static void request(Activity activity, final PermissionListener listener, String... permission) {
        // 使用RxJava的方式请求授权
        RxPermissions rxPermissions = new RxPermissions(activity);
        // The Observable emits one Boolean that is true only when all the given permissions are
        // granted; nothing is asked of the user until it is subscribed.
        Observable<Boolean> observable = rxPermissions.request(permission);
        // Subscribing triggers the request, and the result comes later, after the user answers, so
        // request returns before the listener runs.
        observable.subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                LogUtils.d("请求权限完成");
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("请求权限抛出异常");
                // A null listener is allowed; the outcome is then only logged or dropped.
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onNext(Boolean aBoolean) {
                // False means at least one permission was refused, e.g. camera granted but
                // location refused still ends in onError.
                if (aBoolean) {
                    if (listener != null) {
                        listener.onAgree();
                    }
                } else {
                    if (listener != null) {
                        listener.onError();
                    }
                }
            }
        });
    }

    /**
     * 请求应用权限
     */
    public static void requestApp(Activity activity, final PermissionListener listener) {
        // READ_EXTERNAL_STORAGE exists only from API 16 (Jelly Bean), so older devices get the
        // same list without it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            request(activity, listener, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.CALL_PHONE
            );
        } else {
            request(activity, listener, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.CALL_PHONE
            );
        }
    }

    /**
     * 请求存储权限
     */
    public static void requestStorage(Activity activity, final PermissionListener listener) {
        // Same API 16 split as requestApp, leaving only the write permission below Jelly Bean.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            request(activity, listener, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            request(activity, listener, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * 请求地理位置权限
     */
    public static void requestLocation(Activity activity, final PermissionListener listener) {
        // Both location levels are asked together, so onAgree means fine and coarse location are
        // both granted.
        PermUtils.request(activity, listener, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * 请求相机权限
     */
    public static void requestCamera(Activity activity, final PermissionListener listener) {
        PermUtils.request(activity, listener, android.Manifest.permission.CAMERA);
    }

    /**
     * 请求手机权限
     */
    public static void requestPhone(Activity activity, final PermissionListener listener) {
        // READ_CALL_LOG and WRITE_CALL_LOG exist only from API 16, so the lower branch drops both;
        // the voicemail permission is passed as a plain string.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            PermUtils.request(activity, listener,
                    android.Manifest.permission.READ_CALL_LOG,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.CALL_PHONE,
                    android.Manifest.permission.WRITE_CALL_LOG,
                    android.Manifest.permission.USE_SIP,
                    android.Manifest.permission.PROCESS_OUTGOING_CALLS,
                    "com.android.voicemail.permission.ADD_VOICEMAIL");
        } else {
            PermUtils.request(activity, listener,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.CALL_PHONE,
                    android.Manifest.permission.USE_SIP,
                    android.Manifest.permission.PROCESS_OUTGOING_CALLS,
                    "com.android.voicemail.permission.ADD_VOICEMAIL");
        }


    }

    /**
     * 请求手机设备权限
     */
    public static void requestDevice(Activity activity, final PermissionListener listener) {
        PermUtils.request(activity, listener, android.Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 请求地图权限
     */
    public static void requestMap(Activity activity, final PermissionListener listener) {
        // Same two permissions as requestLocation in the other order; the combined result does not
        // depend on order.
        PermUtils.request(activity, listener, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * 请求分享权限
     */
    public static void requestShare(Activity activity, final PermissionListener listener) {
        // Built as an array, which the varargs parameter of request accepts directly.
        String mPermissionList[] = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.CALL_PHONE,
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.GET_ACCOUNTS,};
        PermUtils.request(activity, listener, mPermissionList);
    }
}
