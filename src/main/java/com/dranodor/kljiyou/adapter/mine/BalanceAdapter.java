/*
 * Shows balance transactions with their title, time plus a status word, and a signed amount.
 * Status 2 reads as failed, 5 and 6 as successful, and any other value as processing. An in/out
 * value of 0 is an expense shown with "-￥" in black; any other value is income shown with "+￥" in
 * the primary color.
 */
package com.dranodor.kljiyou.adapter.mine;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.dranodor.base.domain.Transaction;
import com.dranodor.base.utils.TimeUtils;
import com.dranodor.kljiyou.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Locale;

/**
 * @Description: 余额
 */
public class BalanceAdapter extends BaseQuickAdapter<Transaction, BaseViewHolder> {
    private Activity mActivity;
    public BalanceAdapter(Activity activity) {
        super(R.layout.item_balance,new ArrayList<Transaction>());
        mActivity=activity;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Transaction transaction) {
        baseViewHolder.setText(R.id.tvType,transaction.getTitle());
        String status;
        // For example, status 2 gives "交易失败", status 6 gives "交易成功", and status 0 falls to the
        // default "处理中".
        switch (transaction.getStatus()){
            case 2:
                status="交易失败";
                break;
            case 5:
            case 6:
                status="交易成功";
                break;
            default:
                status="处理中";
                break;
        }
        // Formats the creation time as yyyy-MM-dd HH:mm and follows it with a space and the status
        // word in one text view.
        baseViewHolder.setText(R.id.tvCreate,String.format("%s %s"
                ,TimeUtils.getString(transaction.getCreatedAt(),"yyyy-MM-dd HH:mm"),status));

        TextView tvAmount = (TextView) baseViewHolder.getView(R.id.tvAmount);
        if(transaction.getInOrOut()==0){//支出
            // The amount is shown with two decimals in the device locale, so 12.5 appears as
            // "-￥12.50".
            tvAmount.setText(String.format(Locale.getDefault(),"-￥%.2f",transaction.getAmount()));
            tvAmount.setTextColor(ContextCompat.getColor(mActivity, R.color.font_black));
        }else {
            tvAmount.setText(String.format(Locale.getDefault(),"+￥%.2f",transaction.getAmount()));
            tvAmount.setTextColor(ContextCompat.getColor(mActivity, R.color.font_primary));
        }
    }
}
