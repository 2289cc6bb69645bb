/*
 * Collects a bank card's details and submits them as a new card. initData loads the bank list once
 * and builds a picker from it, and choosing a row sets selectBank. The verification button sends a
 * code to the entered phone and starts a countdown on that button. commit checks the fields in
 * order, posts a Bank built from them, and closes the screen on success.
 */
package com.dranodor.kljiyou.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.dranodor.base.domain.Bank;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.LogUtils;
import com.dranodor.base.utils.StringUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.widget.MyCount;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class AddBankActivity extends BaseActivity<AddBankActivity> {
    @BindView(R.id.etCardNum)
    EditText etCardNum;
    @BindView(R.id.tvBankName)
    TextView tvBankName;
    @BindView(R.id.etVerify)
    EditText etVerify;
    @BindView(R.id.tvGetVerify)
    TextView tvGetVerify;
    @BindView(R.id.etCardName)
    EditText etCardName;
    @BindView(R.id.etCardMobile)
    EditText etCardMobile;
    @BindView(R.id.cbDefault)
    CheckBox cbDefault;
    /**
     * Filled once from the server. Picker row indexes map straight onto it, so it must hold the
     * same items in the same order as the picker.
     */
    private ArrayList<Bank> bankList = new ArrayList<>();
    /**
     * Stays null until the bank list arrives, and for good if that request fails, so tapping the
     * bank row before then does nothing.
     */
    private OptionsPickerView bankView;
    private Bank selectBank;
    private MyCount myCount;

    public static void goActivity(Activity from) {
        Intent intent = new Intent(from, AddBankActivity.class);
        from.startActivity(intent);
    }


    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_add_bank;
    }

    @Override
    protected void initView() {
        initTopBackMessage("添加银行卡");

        // Created here but started only after a code request succeeds. onDestroy cancels it.
        myCount = new MyCount(mActivity, tvGetVerify);
    }

    @Override
    protected void initData() {
        initBank();
    }

    @OnClick({R.id.tvGetVerify, R.id.llBankName, R.id.btnCommit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvGetVerify:
                checkVerify();
                break;
            case R.id.llBankName:
                if (bankView != null) {
                    bankView.show();
                }
                break;
            case R.id.btnCommit:
                commit();
                break;
        }
    }

    /**
     * Checks the bank, card number, holder name, phone and code in that order and reports only the
     * first gap. A missing bank shows the label's hint as a toast, and a blank field gets focus
     * with its hint as the error.
     */
    private void commit() {
        String cardNum = etCardNum.getText().toString().trim();
        String cardName = etCardName.getText().toString().trim();
        String cardPhone = etCardMobile.getText().toString().trim();
        String validationCode = etVerify.getText().toString().trim();
        if (selectBank == null) {
            ToastUtils.toast(tvBankName.getHint());
        } else if (TextUtils.isEmpty(cardNum)) {
            etCardNum.requestFocus();
            etCardNum.setError(etCardNum.getHint());
        } else if (TextUtils.isEmpty(cardName)) {
            etCardName.requestFocus();
            etCardName.setError(etCardName.getHint());
        } else if (TextUtils.isEmpty(cardPhone)) {
            etCardMobile.requestFocus();
            etCardMobile.setError(etCardMobile.getHint());
        } else if (TextUtils.isEmpty(validationCode)) {
            etVerify.requestFocus();
            etVerify.setError(etVerify.getHint());
        } else {
            loading.show();
            // The default checkbox becomes 1 when checked and 0 otherwise. The bank is sent by its
            // name, not as the picked object.
            Bank bank = Bank.getAddBank(selectBank.getName(), cardNum, cardName, cardPhone, validationCode, cbDefault
                    .isChecked() ? 1 : 0);
            Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).bankCard(bank);
            HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    // The loading dialog is dismissed first on both outcomes. Success toasts and
                    // closes the screen.
                    loading.dismiss();
                    ToastUtils.toast("添加银行卡成功");
                    finish();
                }

                @Override
                public void onFailure(int httpCode, String errorMessage) {
                    loading.dismiss();
                    MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                }
            });
        }
    }

    /**
     * Reads the phone field but accepts either an email or a mobile format. For example, 'abc'
     * fails both checks, so the field is marked and no request is made.
     */
    private void checkVerify() {
        String username = etCardMobile.getText().toString().trim();
        if (!StringUtils.isEmail(username) && !StringUtils.isMobile(username)) {
            etCardMobile.requestFocus();
            etCardMobile.setError(etCardMobile.getHint());
        } else {
            Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).getVerify(username,
                    200);
            loading.show();
            HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    loading.dismiss();
                    // The countdown starts only while the view is still bound, so a reply after
                    // the screen is gone does not start it.
                    if (tvGetVerify != null) {
                        myCount.start();
                        ToastUtils.toast(R.string.watch_verify);
                    }
                }

                @Override
                public void onFailure(int httpCode, String errorMessage) {
                    loading.dismiss();
                    MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                }
            });
        }
    }

    private void initBank() {
        Call<List<Bank>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).bank();
        HttpUtils.enqueue(call, new HttpUtils.CallBack<List<Bank>>() {
            @Override
            public void onSuccess(List<Bank> result) {
                // bankList is only appended to, and initBank runs once from initData, so it holds
                // a single copy of the list.
                if (tvBankName != null) {
                    bankList.addAll(result);
                    bankView = new OptionsPickerView.Builder(mActivity, new OptionsPickerView.OnOptionsSelectListener
                            () {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            // options1 is the picked row index, so picking row 2 selects
                            // bankList.get(2).
                            selectBank = bankList.get(options1);
                            if (selectBank != null) {
                                tvBankName.setText(selectBank.getName());
                            }
                        }
                    }).setCancelColor(ContextCompat.getColor(mActivity, R.color.font_primary)).setSubmitColor(ContextCompat
                            .getColor(mActivity, R.color.font_primary)).build();
                    bankView.setPicker(bankList);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                // Failure is only logged and the user sees no message. bankView stays null.
                LogUtils.d("获取银行卡列表失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown and drops the reference once the activity is destroyed.
        if (myCount != null) {
            myCount.cancel();
            myCount = null;
        }
    }
}
