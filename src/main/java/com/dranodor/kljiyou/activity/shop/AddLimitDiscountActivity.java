/*
 * Puts a product into a timed discount, or edits or removes its existing one. goActivity passes
 * the Product, and initLayout reads it and sets a default window from one to eight days ahead.
 * initView decides whether the delete button shows. initData fills the header and the price cap of
 * two thirds of the price; for a product already discounted, it also loads the saved window, price
 * and quantities. selectTime chains a start picker into an end picker. save validates everything,
 * then addAndUpdate posts the LimitDiscount, while delete removes it; both post a sellRefresh
 * event on success and close the screen.
 */
package com.dranodor.kljiyou.activity.shop;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.TimePickerView;
import com.dranodor.base.domain.LimitDiscount;
import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.base.utils.TimeUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.filter.Length2Filter;
import com.dranodor.kljiyou.utils.BigDecimalHelp;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.NumberHelp;
import com.dranodor.kljiyou.utils.ViewUtils;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class AddLimitDiscountActivity extends BaseActivity<AddLimitDiscountActivity> {

    public static void goActivity(Activity activity, Product p) {
        Intent intent = new Intent(activity, AddLimitDiscountActivity.class);
        intent.putExtra("product", p);
        activity.startActivity(intent);
    }

    @BindView(R.id.ivImage)
    ImageView ivImage;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvPrice)
    TextView tvPrice;
    @BindView(R.id.tvStartAndEnd)
    TextView tvStartAndEnd;
    @BindView(R.id.sLimit)
    Switch sLimit;
    @BindView(R.id.etDiscountPrice)
    EditText etDiscountPrice;
    @BindView(R.id.etQuantity)
    EditText etQuantity;
    @BindView(R.id.etLimitQuantity)
    EditText etLimitQuantity;
    @BindView(R.id.btnDelete)
    Button btnDelete;
    /**
     * Read from the Serializable extra in initLayout and used by every later step.
     */
    private Product mProduct;
    /**
     * The highest discount price that save accepts. initData derives it from the product price.
     */
    private BigDecimal maxDiscountPrice;
    private Calendar startCalendar;
    private Calendar endCalendar;

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        mProduct = (Product) mIntent.getSerializableExtra("product");
        startCalendar = Calendar.getInstance();
        // The default window runs from one day ahead to eight days ahead, so it passes save's time
        // checks unless it is edited.
        startCalendar.add(Calendar.DAY_OF_YEAR, 1);
        endCalendar = Calendar.getInstance();
        endCalendar.add(Calendar.DAY_OF_YEAR, 8);
        return R.layout.activity_add_limit_discount;
    }

    @Override
    protected void initView() {
        initTopBackMessage("参加聚时惠");
        // Delete is offered only when the product carries a discount id and its limitStatus is not
        // 2.
        if (!TextUtils.isEmpty(mProduct.getLimitDiscountId()) && mProduct.getLimitStatus() != 2) {
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            btnDelete.setVisibility(View.GONE);
        }
        etDiscountPrice.setFilters(new InputFilter[]{new Length2Filter()});
    }

    @Override
    protected void initData() {
        if (mProduct != null) {
            GlideUtils.load(mActivity, "http://cdn.shop.example/", MyUtils.getImgMain(mProduct.getImages()), ivImage);
            tvTitle.setText(mProduct.getProductName());
            tvPrice.setText(String.format("现价：%s", BigDecimalHelp.price2StrRMB(mProduct.getPrice())));
            // The cap is two thirds of the price, rounded half up to two places. A price of 10.00
            // gives 20.00 / 3 = 6.666..., so the cap is 6.67.
            maxDiscountPrice = mProduct.getPrice()
                    .multiply(new BigDecimal("2"))
                    .divide(new BigDecimal("3"), 2, BigDecimal.ROUND_HALF_UP);
            // A price of 0.00 yields a cap of zero, which would reject every positive discount
            // price, so the cap falls back to 1.
            if (maxDiscountPrice.compareTo(BigDecimal.ZERO) == 0) {
                maxDiscountPrice = BigDecimal.ONE;
            }
            etDiscountPrice.setHint(String.format("须低于市价1/3以上（最高%s）",
                    BigDecimalHelp.price2StrRMB(maxDiscountPrice)));
            etQuantity.setHint(String.format(Locale.getDefault(), "请输入参与活动的商品数量（库存：%d）",
                    mProduct.getResidueQuantity()));
            // For an existing discount, the saved window replaces the defaults from initLayout and
            // the form is pre-filled.
            if (mProduct.isLimitDiscount()) {
                startCalendar.setTimeInMillis(mProduct.getLimitDiscountBeginTime());
                endCalendar.setTimeInMillis(mProduct.getLimitDiscountEndTime());
                etDiscountPrice.setText(BigDecimalHelp.price2Str(mProduct.getLimitDiscountPrice()));
                etQuantity.setText(String.valueOf(mProduct.getLimitDiscountTotalQuantity()));
                // A stored limit quantity of 0 leaves the switch off and the limit field empty.
                if (mProduct.getLimitDiscountLimitQuantity() == 0) {
                    sLimit.setChecked(false);
                } else {
                    sLimit.setChecked(true);
                    etLimitQuantity.setText(String.valueOf(mProduct.getLimitDiscountLimitQuantity()));
                }
            }
        }
        // This runs whether or not a product was passed, so the label always shows the window
        // currently held.
        tvStartAndEnd.setText(String.format("%s至%s",
                TimeUtils.getString(startCalendar, "yyyy-MM-dd HH:mm"),
                TimeUtils.getString(endCalendar, "yyyy-MM-dd HH:mm")));
    }

    @OnClick({R.id.llStartAndEnd, R.id.btnSave, R.id.btnDelete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llStartAndEnd:
                selectTime();
                break;
            case R.id.btnSave:
                save();
                break;
            case R.id.btnDelete:
                delete();
                break;
            default:
                break;
        }
    }

    private void delete() {
        // Nothing is sent until the user confirms in the alert.
        ViewUtils.showDeleteAlert(mActivity, "确定删除聚时惠吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                        .deleteLimitDiscount(mProduct.getLimitDiscountId());
                HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        // The sellRefresh event goes out before this screen finishes, so its
                        // listeners are notified of the removal.
                        RxUtils.get().post(new RxEvent(RxEvent.ID.sellRefresh, ""));
                        finish();
                    }

                    @Override
                    public void onFailure(int httpCode, String errorMessage) {
                        MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                    }
                });
            }
        });
    }

    private void save() {
        String discountPrice = etDiscountPrice.getText().toString().trim();
        String quantity = etQuantity.getText().toString().trim();
        String limitQuantity = etLimitQuantity.getText().toString().trim();
        long now = TimeUtils.getCurrentLong();
        // Rejects a start earlier than now; a start exactly equal to now passes.
        if (now - startCalendar.getTimeInMillis() > 0) {
            ToastUtils.toast("开始时间必须晚于当前时间");
            return;
        }
        // Calendar.compareTo compares instants, so an end equal to the start is rejected as well.
        if (startCalendar.compareTo(endCalendar) >= 0) {
            ToastUtils.toast("开始时间必须早于结束时间");
            return;
        }
        if (!BigDecimalHelp.gtZero(discountPrice)) {
            etDiscountPrice.requestFocus();
            etDiscountPrice.setError("折扣价格必须大于零");
            return;
        }
        // The price is compared with maxDiscountPrice, and the hint doubles as the error. With a
        // cap of 6.67, a price of 6.67 passes and 6.68 fails.
        if (!BigDecimalHelp.compareLe(discountPrice, maxDiscountPrice)) {
            etDiscountPrice.requestFocus();
            etDiscountPrice.setError(etDiscountPrice.getHint());
            return;
        }
        if (!NumberHelp.gtZero(quantity)) {
            etQuantity.requestFocus();
            etQuantity.setError("折扣数量必须大于零");
            return;
        }
        // The quantity may not exceed the remaining stock that the hint shows.
        if (!NumberHelp.compareLe(quantity, mProduct.getResidueQuantity())) {
            etQuantity.requestFocus();
            etQuantity.setError("折扣数量不能超过库存数量");
            return;
        }
        // The limit field is checked only when the switch is on. When the switch is off, the field
        // is ignored and 0 is sent.
        if (sLimit.isChecked()) {
            if (!NumberHelp.gtZero(limitQuantity)) {
                etLimitQuantity.requestFocus();
                etLimitQuantity.setError("限购数量必须大于零");
                return;
            }
            // The limit is compared with the discount quantity, which has already passed its own
            // checks.
            if (!NumberHelp.compareLe(limitQuantity, quantity)) {
                etLimitQuantity.requestFocus();
                etLimitQuantity.setError("限购数量不能超过折扣数量");
                return;
            }
        }
        // Every string parsed here has passed its checks above, so the parses and the BigDecimal
        // see validated text.
        LimitDiscount le = new LimitDiscount(mProduct.getId(), Integer.parseInt(quantity),
                sLimit.isChecked() ? Integer.parseInt(limitQuantity) : 0,
                new BigDecimal(discountPrice), startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis());
        // An existing discount keeps its id on the request, and both branches go through the same
        // addAndUpdate call.
        if (mProduct.isLimitDiscount()) {
            le.setId(mProduct.getLimitDiscountId());
            addAndUpdate(le);
        } else {
            addAndUpdate(le);
        }

    }

    private void addAndUpdate(LimitDiscount limitDiscount) {
        // loading is dismissed in both callbacks, and success also posts sellRefresh before
        // finishing.
        loading.show();
        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).limitDiscount(limitDiscount);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                loading.dismiss();
                RxUtils.get().post(new RxEvent(RxEvent.ID.sellRefresh, ""));
                finish();
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                loading.dismiss();
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    private void selectTime() {
        // The end picker is built first because the start picker's callback opens it. Both pickers
        // show year, month, day, hour and minute columns and hide seconds.
        final TimePickerView end = new TimePickerView.Builder(mActivity, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                endCalendar.setTime(date);
                // The label is refreshed only here. Picking a start and then dismissing the end
                // picker changes startCalendar without updating the label.
                tvStartAndEnd.setText(String.format("%s至%s",
                        TimeUtils.getString(startCalendar, "yyyy-MM-dd HH:mm"),
                        TimeUtils.getString(endCalendar, "yyyy-MM-dd HH:mm")));
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})
                .build();
        end.setDate(endCalendar);
        // The end picker opens once a start time has been chosen
        TimePickerView start = new TimePickerView.Builder(mActivity, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The start is stored before the end picker appears, so save sees it even if no
                // end is picked.
                startCalendar.setTime(date);
                end.show();
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})
                .build();
        start.setDate(startCalendar);
        start.show();
    }
}
