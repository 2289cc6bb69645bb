/*
 * Swaps the fragment in a container in a single transaction committed with
 * commitAllowingStateLoss. A change made after state saving may then be lost on restore instead of
 * throwing.
 */
package com.dranodor.base.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Fragment 切换
 */
public class FragmentUtils {

    /**
     * 用 fragment 替换容器中的内容。允许状态丢失：切换可能发生在网络回调里，Activity 已保存状态时不崩溃
     */
    public static void replace(FragmentManager manager, Fragment fragment, int containerId) {
        manager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }
}
