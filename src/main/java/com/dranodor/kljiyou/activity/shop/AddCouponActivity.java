/*
 * Creates a coupon from a form with a title, an amount, a minimum amount, a total count, a flag
 * from rbNew, and either a fixed date range or a count from 1 to 365. initLayout sets the default
 * range from now to ten days ahead. initData shows those defaults and builds two date pickers and
 * a count picker; each picker writes back into its calendar or label. onClick opens the pickers or
 * calls sure, which validates the form and posts a CouponCode. The loading dialog stays up until
 * the reply, and the screen closes on success.
 */
package com.dranodor.kljiyou.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.model.IPickerViewData;
import com.dranodor.base.domain.CouponCode;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.TimeUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.BigDecimalHelp;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.NumberHelp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class AddCouponActivity extends BaseActivity<AddCouponActivity> {

    public static void goActivity(Activity activity) {
        Intent intent = new Intent(activity, AddCouponActivity.class);
        activity.startActivity(intent);
    }

    @BindView(R.id.etTitle)
    EditText etTitle;
    @BindView(R.id.etAmount)
    EditText etAmount;
    @BindView(R.id.etMinAmount)
    EditText etMinAmount;
    @BindView(R.id.rbAll)
    RadioButton rbAll;
    @BindView(R.id.rbNew)
    RadioButton rbNew;
    @BindView(R.id.rbTime)
    RadioButton rbTime;
    @BindView(R.id.rbDay)
    RadioButton rbDay;
    @BindView(R.id.tvBegin)
    TextView tvBegin;
    @BindView(R.id.tvEnd)
    TextView tvEnd;
    @BindView(R.id.tvAfter)
    TextView tvAfter;
    @BindView(R.id.etTotalNum)
    EditText etTotalNum;
    /**
     * Both calendars start at the current moment, and initLayout moves endCalendar ten days ahead.
     * The pickers write their selections back into these same objects, and sure reads them from
     * there.
     */
    private Calendar beginCalendar;
    private Calendar endCalendar;
    private TimePickerView beginView;
    private TimePickerView endView;
    private OptionsPickerView afterDay;


    @Override
    protected int initLayout(Bundle savedInstanceState) {
        beginCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        // The default range starts on day N and ends on day N+10, with the current time of day on
        // both.
        endCalendar.add(Calendar.DAY_OF_YEAR, 10);
        return R.layout.activity_add_coupon;
    }

    @Override
    protected void initView() {
        initTopBackMessage("优惠券");
    }

    @Override
    protected void initData() {
        tvBegin.setText(TimeUtils.getString(beginCalendar, "yyyy-MM-dd"));
        tvEnd.setText(TimeUtils.getString(endCalendar, "yyyy-MM-dd"));
        // The count label starts at 10, the same span as the default date range.
        tvAfter.setText(String.valueOf(10));
        // Both date pickers show only the year, month and day columns. Each picker opens on the
        // date held in its calendar.
        beginView = new TimePickerView.Builder(mActivity, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                beginCalendar.setTime(date);
                tvBegin.setText(TimeUtils.getString(beginCalendar, "yyyy-MM-dd"));
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .build();
        beginView.setDate(beginCalendar);
        endView = new TimePickerView.Builder(mActivity, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                endCalendar.setTime(date);
                tvEnd.setText(TimeUtils.getString(endCalendar, "yyyy-MM-dd"));
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .build();
        endView.setDate(endCalendar);
        afterDay = new OptionsPickerView.Builder(mActivity, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 indexes into list, so index 0 shows 1 and index 364 shows 365.
                tvAfter.setText(list.get(options1).getPickerViewText());
            }
        })
                .build();
        // Fills list with 1 through 365. list is set by a field initializer, so it already exists
        // when this runs.
        for (int i = 1; i < 366; i++) {
            list.add(new AfterDay(String.valueOf(i)));
        }
        afterDay.setPicker(list);

    }

    @OnClick({R.id.tvBegin, R.id.tvEnd, R.id.tvAfter, R.id.btnSure})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvBegin:
                beginView.show();
                break;
            case R.id.tvEnd:
                endView.show();
                break;
            case R.id.tvAfter:
                afterDay.show();
                break;
            case R.id.btnSure:
                sure();
                break;
            default:
                break;
        }
    }

    /**
     * Options for the count picker, each holding its number as text.
     */
    private List<AfterDay> list = new ArrayList<>();

    private void sure() {
        String title = etTitle.getText().toString().trim();
        String amount = etAmount.getText().toString().trim();
        String minAmount = etMinAmount.getText().toString().trim();
        String totalNum = etTotalNum.getText().toString().trim();
        // after is read from the count label, which is set at start-up and by the count picker.
        String after = tvAfter.getText().toString().trim();
        // Fields are checked in screen order. The first empty or unreadable one gets focus and shows
        // its hint as the error.
        if (TextUtils.isEmpty(title)) {
            etTitle.requestFocus();
            etTitle.setError(etTitle.getHint());
            return;
        }
        // A null from BigDecimalHelp.parse marks an unreadable amount. The same string is turned
        // into a BigDecimal when the CouponCode is built.
        if (BigDecimalHelp.parse(amount) == null) {
            etAmount.requestFocus();
            etAmount.setError(etAmount.getHint());
            return;
        }
        if (BigDecimalHelp.parse(minAmount) == null) {
            etMinAmount.requestFocus();
            etMinAmount.setError(etMinAmount.getHint());
            return;
        }
        if (!NumberHelp.gtZero(totalNum)) {
            etTotalNum.requestFocus();
            etTotalNum.setError(etTotalNum.getHint());
            return;
        }
        long beginTime;
        long endTime;
        int afterDay;
        // With rbTime checked, the fixed range is sent and afterDay is 0. Otherwise both times are
        // sent as 0 along with the picked count. Only one mode's values are non-zero in a request.
        if (rbTime.isChecked()) {
            // before is strict, so an end equal to the begin passes. Leaving both at their
            // defaults gives a ten-day range.
            if (endCalendar.before(beginCalendar)) {
                ToastUtils.toast("开始时间必须早于结束时间");
                return;
            }
            beginTime = beginCalendar.getTimeInMillis();
            endTime = endCalendar.getTimeInMillis();
            afterDay = 0;
        } else {
            beginTime = 0;
            endTime = 0;
            afterDay = Integer.parseInt(after);
        }
        // The fourth argument is 1 when rbNew is checked and 0 otherwise, so rbAll is never read
        // directly.
        CouponCode couponCode = new CouponCode(title,
                new BigDecimal(amount), new BigDecimal(minAmount),
                rbNew.isChecked() ? 1 : 0, beginTime, endTime, afterDay,
                Integer.parseInt(totalNum));
        // loading is dismissed in both callbacks, so the dialog comes down whether the request
        // succeeds or fails.
        loading.show();
        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).couponCode(couponCode);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                ToastUtils.toast("添加优惠券成功");
                loading.dismiss();
                finish();
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                loading.dismiss();
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    /**
     * Wraps a count as text for OptionsPickerView, which asks each item for getPickerViewText to
     * label its row.
     */
    private static class AfterDay implements IPickerViewData {
        private String num;

        public AfterDay(String num) {
            this.num = num;
        }

        @Override
        public String getPickerViewText() {
            return num;
        }
    }
}
