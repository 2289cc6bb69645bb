/*
 * Order screen fragment that only supplies the pay layout to BaseFragment; it binds no views and
 * loads no data.
 */
package com.dranodor.kljiyou.fragment.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseFragment;

public class PayFragment extends BaseFragment<PayFragment> {

    /**
     * Built through BaseFragment's newInstance with an empty Bundle, so the fragment receives no
     * arguments and has no state of its own to restore.
     */
    public static PayFragment newFragment() {
        return newInstance(PayFragment.class, new Bundle());
    }

    @Override
    protected int initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.fragment_pay;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
