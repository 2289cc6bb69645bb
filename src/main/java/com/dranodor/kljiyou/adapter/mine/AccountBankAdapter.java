/*
 * Lists the user's bank cards as rows showing the logo, the bank name and the last four digits of
 * the card number, each with a delete icon. Deleting asks for confirmation, sends a delete request
 * with the card's id, and on success removes that card from the adapter's data. When isClick is
 * true, tapping a row also returns the chosen Bank to the calling screen. It is put as the "bank"
 * extra on the hosting activity's own intent, set as an OK result, and the activity finishes. The
 * activity passed in is used for image loading, dialogs and error handling.
 */
package com.dranodor.kljiyou.adapter.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.dranodor.base.domain.Bank;
import com.dranodor.base.utils.DialogUtils;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * @Description: 账户详情-银行卡列表
 */
public class AccountBankAdapter extends BaseQuickAdapter<Bank,BaseViewHolder>{
    private Activity mActivity;
    /**
     * Fixed for the adapter's lifetime; only when true does convert attach the row click listener
     * that hands the card back as the activity result.
     */
    private boolean isClick;
    public AccountBankAdapter(Activity activity,boolean isClick) {
        super(R.layout.item_account_bank,null);
        this.isClick = isClick;
        mActivity=activity;
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, Bank bank) {
        ImageView ivLogo=baseViewHolder.getView(R.id.ivLogo);
        GlideUtils.load(mActivity,bank.getBankLogo(),ivLogo);
        baseViewHolder.setText(R.id.tvCardName,bank.getBankName());
        // Takes the last four characters of the card number, so "6222020012345678" shows "尾号5678".
        // The card number needs at least four characters, or substring throws.
        baseViewHolder.setText(R.id.tvCardNum, String.format("尾号%s"
                ,bank.getCardNum().substring(bank.getCardNum().length()-4,bank.getCardNum().length())));

        baseViewHolder.getView(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the layout position at click time rather than when the row was bound, so
                // the index still matches the row after earlier rows were removed.
                delete(baseViewHolder.getLayoutPosition());
            }
        });

        if (isClick) {
            baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the item up at click time for the same reason. The Bank goes into the
                    // activity's own intent, which is then returned as the result data.
                    Bank bank = AccountBankAdapter.this.getItem(baseViewHolder.getLayoutPosition());
                    Intent intent = mActivity.getIntent();
                    intent.putExtra("bank",bank);
                    mActivity.setResult(Activity.RESULT_OK,intent);
                    mActivity.finish();
                }
            });
        }
    }

    private void delete(final int position) {
        // Captures the Bank object before the dialog and the request, so the success handler can
        // find it again with indexOf even if rows move in the meantime.
        final Bank bank= getData().get(position);
        DialogUtils.createAlert(mActivity, "提示", "确定要删除银行卡吗？", "确定", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Call<ResponseBody> call= HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                                .deleteBank(bank.getId());
                        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                            @Override
                            public void onSuccess(ResponseBody result) {
                                ToastUtils.toast("删除成功");
                                // Removes the deleted bank at its current index, and notifyItemRemoved
                                // updates only that row.
                                int index = getData().indexOf(bank);
                                // A negative index means the card is no longer in the data, for
                                // example because the list was replaced during the request, so
                                // nothing is removed.
                                if (index >= 0) {
                                    getData().remove(index);
                                    notifyItemRemoved(index);
                                }
                            }

                            @Override
                            public void onFailure(int httpCode, String errorMessage) {
                                // On failure the HTTP code and message go to MyUtils.httpFailure,
                                // and the list is left unchanged.
                                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                            }
                        });
                    }
                }).show();
    }
}
