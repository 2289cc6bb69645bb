/*
 * Shows a fixed help page in a web view: initView does nothing, and initData loads one hardcoded
 * address into the bound MyWebView. No arguments are read, so the empty bundle from newFragment is
 * enough.
 */
package com.dranodor.kljiyou.fragment.product;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.dranodor.base.view.MyWebView;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseFragment;

public class CompeteDescFragment extends BaseFragment<CompeteDescFragment> {

    @BindView(R.id.mwv)
    MyWebView mwv;

    public static CompeteDescFragment newFragment() {
        Bundle bundle = new Bundle();
        return newInstance(CompeteDescFragment.class, bundle);
    }

    @Override
    protected int initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.fragment_compete_desc;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mwv.load("https://www.app.example/web/faq/tag/bidRule");
    }
}
