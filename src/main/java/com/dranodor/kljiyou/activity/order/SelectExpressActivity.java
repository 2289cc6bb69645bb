/*
 * Lets the user pick a courier company and sends it back to the calling screen. initData fetches
 * the whole courier list in one request, with no paging. A tap puts the chosen Express into the
 * result under "express" with RESULT_OK. The caller gets it in onActivityResult together with the
 * request code it passed to goActivity.
 */
package com.dranodor.kljiyou.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.dranodor.base.domain.Express;
import com.dranodor.base.utils.AdapterUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.order.ExpressAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.List;

import retrofit2.Call;

public class SelectExpressActivity extends BaseActivity<SelectExpressActivity> {
    @BindView(R.id.rvContent)
    RecyclerView rvContent;
    private ExpressAdapter expressAdapter;

    public static void goActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SelectExpressActivity.class);
        // Started for a result, so requestCode comes back unchanged to the caller's
        // onActivityResult and tells it which pick finished.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_select_express;
    }

    @Override
    protected void initView() {
        initTopBackMessage("选择快递公司");
        rvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        expressAdapter = new ExpressAdapter(mActivity);
        rvContent.setAdapter(expressAdapter);
        AdapterUtils.setClickListener(rvContent, new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int i) {
                Express express = (Express) expressAdapter.getItem(i);
                // The activity's own launch intent carries the result back. The key "express" must
                // match the one the caller reads.
                Intent intent = getIntent();
                intent.putExtra("express", express);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        Call<List<Express>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).express();
        HttpUtils.enqueue(call, new HttpUtils.CallBack<List<Express>>() {
            @Override
            public void onSuccess(List<Express> result) {
                // If the list view is null when the response arrives, the courier list is dropped.
                if (rvContent != null) {
                    AdapterUtils.newData(expressAdapter, result);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
