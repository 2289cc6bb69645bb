/*
 * A picker screen that loads the after-sales reason categories and returns the one the user taps.
 * It is started only for a result, by goActivity. The list comes from the afterSalesReasonType
 * endpoint and fills a ReasonAdapter. A tap puts the chosen Reason under "reason" and finishes
 * with RESULT_OK, which RefundActivity.onActivityResult reads.
 */
package com.dranodor.kljiyou.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.dranodor.base.domain.Reason;
import com.dranodor.base.utils.AdapterUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.order.ReasonAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.List;

import retrofit2.Call;

public class RefundReasonActivity extends BaseActivity<RefundReasonActivity> {
    @BindView(R.id.rvContent)
    RecyclerView rvContent;

    private ReasonAdapter reasonAdapter;

    /**
     * Uses startActivityForResult so the caller's requestCode, such as
     * RefundActivity.SELECT_REASON, comes back with the chosen reason.
     */
    public static void goActivity(Activity from, int requestCode) {
        Intent intent = new Intent(from, RefundReasonActivity.class);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_refund_reason;
    }

    @Override
    protected void initView() {
        initTopBackMessage("选择退款原因");

        rvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        reasonAdapter = new ReasonAdapter(mActivity);
        rvContent.setAdapter(reasonAdapter);
        AdapterUtils.setClickListener(rvContent, new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Reason reason = (Reason) reasonAdapter.getItem(position);
                // The result is put on the launching intent and returned with it; the caller reads
                // only the "reason" extra.
                Intent intent = getIntent();
                intent.putExtra("reason", reason);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        Call<List<Reason>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).afterSalesReasonType();
        HttpUtils.enqueue(call, new HttpUtils.CallBack<List<Reason>>() {
            @Override
            public void onSuccess(List<Reason> result) {
                // Skips filling the adapter if the views are already gone when the response
                // arrives.
                if (rvContent != null) {
                    AdapterUtils.newData(reasonAdapter, result);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
