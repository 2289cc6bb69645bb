/*
 * Order screen fragment that only supplies the comment layout to BaseFragment; it binds no views
 * and loads no data.
 */
package com.dranodor.kljiyou.fragment.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseFragment;

public class CommentFragment extends BaseFragment<CommentFragment> {

    /**
     * Built through BaseFragment's newInstance with an empty Bundle, so the fragment receives no
     * arguments and has no state of its own to restore.
     */
    public static CommentFragment newFragment() {
        return newInstance(CommentFragment.class, new Bundle());
    }

    @Override
    protected int initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.fragment_comment;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
