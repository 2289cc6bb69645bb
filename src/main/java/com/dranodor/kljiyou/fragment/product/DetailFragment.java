/*
 * Shows a product's description, either by loading its description URL in a web view or, when that
 * URL is empty, as plain text. newFragment passes the product as a serializable argument,
 * initLayout reads it back, and initData picks which view to show.
 */
package com.dranodor.kljiyou.fragment.product;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.dranodor.base.domain.Product;
import com.dranodor.base.view.MyWebView;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseFragment;

public class DetailFragment extends BaseFragment<DetailFragment> {

    @BindView(R.id.tvDesc)
    TextView tvDesc;
    @BindView(R.id.myWebView)
    MyWebView myWebView;

    private Product product;

    public static DetailFragment newFragment(Product product) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", product);
        return newInstance(DetailFragment.class, bundle);
    }

    @Override
    protected int initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reading the argument here sets product before initData uses it.
        product = (Product) mBundle.getSerializable("product");
        return R.layout.fragment_detail;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only one of the two views is made visible: a null or empty URL falls back to the text
        // view with the plain description.
        if (!TextUtils.isEmpty(product.getDescriptionUrl())) {
            myWebView.setVisibility(View.VISIBLE);
            myWebView.loadUrl(product.getDescriptionUrl());
        } else {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(product.getDescription());
        }
    }
}
