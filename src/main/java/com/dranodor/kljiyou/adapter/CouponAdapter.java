/*
 * Renders coupon rows in one of four display modes and sends stop and claim requests for a row's
 * coupon. The mode and order total are set in the constructor and are used for every row. convert
 * always sets the title and limit text. It then branches on the mode to fill the centre line, the
 * background and the action buttons. Click listeners read the holder's layout position when
 * tapped, so delete and getCoupon find the coupon at that moment. A row leaves the list only after
 * the server call succeeds, and failures go to MyUtils.httpFailure.
 */
package com.dranodor.kljiyou.adapter;

import android.app.Activity;
import android.view.View;

import com.dranodor.base.domain.CouponCode;
import com.dranodor.base.domain.User;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ViewUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 优惠券列表适配器
 * 待使用、商铺中心、领取优惠券、选择下单优惠券
 */
public class CouponAdapter extends BaseQuickAdapter<CouponCode, BaseViewHolder> {

    /**
     * Display-mode values for the type argument; any other value skips the middle switch in
     * convert, so only the title and limit are set.
     */
    public static final int COUPON_FRONT = 1;//待使用
    public static final int COUPON_SHOP = 2;//商铺中心
    public static final int COUPON_GET = 3;//领取优惠券
    public static final int COUPON_SELECT = 4;//选择优惠券

    private Activity mActivity;
    /**
     * Read only in select mode, to grey out coupons whose minimum order is not reached; when null,
     * select mode leaves the row background unchanged.
     */
    private BigDecimal totalPrice;
    private int type;

    public CouponAdapter(Activity activity, int type, BigDecimal totalPrice) {
        super(R.layout.item_coupon, new ArrayList<CouponCode>());
        this.mActivity = activity;
        this.totalPrice = totalPrice;
        this.type = type;
    }

    @Override
    protected void convert(final BaseViewHolder h, CouponCode item) {
        h.setText(R.id.tvTop, item.getCouponTitle());

        // Each branch writes tvCenter; mode-specific views such as tvDelete or tvGet are changed
        // only by the branch that uses them.
        switch (type) {
            case COUPON_FRONT:
                initFront(h, item);
                break;
            case COUPON_SHOP:
                initShop(h, item);
                break;
            case COUPON_GET:
                initGet(h, item);
                break;
            case COUPON_SELECT:
                initSelect(h, item);
                break;
        }

        h.setText(R.id.tvBottom, item.getCouponLimit());
    }

    /**
     * 商铺中心优惠券 的显示
     */
    private void initShop(final BaseViewHolder h, CouponCode item) {
        // Status -1 gives the plain background, shows tvNormal and hides tvDelete. Any other
        // status gives the highlighted background, hides tvNormal and shows tvDelete with a stop
        // action. In BaseViewHolder, setGone(id, true) makes the view visible.
        if (item.getStatus() == -1) {
            h.setBackgroundRes(R.id.llItem, R.mipmap.user_ic_off_cart_interval);
            h.setGone(R.id.tvNormal, true);
            h.setGone(R.id.tvDelete, false);
        }
        else {
            h.setBackgroundRes(R.id.llItem, R.mipmap.user_ic_off_cart_interval_pre);
            h.setGone(R.id.tvNormal, false);
            h.setGone(R.id.tvDelete, true);
            // The position is read at click time, so the action follows the row if rows above it
            // were removed after binding.
            h.getView(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delete(h.getLayoutPosition());
                }
            });
        }
        //是否只有新用户可用
        if (item.getOnlyNewUser() == 1) {
            // The total count fills %d: a total of 50 prints 共50份 followed by the new-user tag.
            h.setText(R.id.tvCenter, String.format(Locale.getDefault(), "共%d份 【新手专享】", item.getTotalNum()));
        }
        //所有用户都可用
        else {
            h.setText(R.id.tvCenter, String.format(Locale.getDefault(), "共%d份 【所有人可用】", item.getTotalNum()));
        }
    }

    /**
     * 待使用优惠券的显示
     */
    private void initFront(BaseViewHolder h, CouponCode item) {
        String text;
        // Type 1 reads the shop name, so a type-1 coupon needs a shop object. Type 4099 shows
        // fixed text, and every other type shows 未知类型.
        switch (item.getType()) {
            case 4099:
                text = "平台券 【所有竞买商品均可使用】";
                break;
            case 1:
                text = String.format("店铺券：%s", item.getShop().getName());
                break;
            default:
                text = "未知类型";
                break;
        }
        h.setText(R.id.tvCenter, text);
    }

    /**
     * 订单确认下使用优惠券的显示
     */
    private void initSelect(BaseViewHolder h, CouponCode item) {
        String text;

        //当金额不足以使用优惠券时，优惠券变灰
        if (totalPrice != null) {
            // compareTo returns -1, 0 or 1, so > -1 means the total is at least the minimum. A
            // total of 100 against a minimum of 100 gives 0 and the highlighted background; a
            // total of 99.99 gives -1 and the plain one.
            if (totalPrice.compareTo(item.getMinOrderAmount()) > -1) {
                h.setBackgroundRes(R.id.llItem, R.mipmap.user_ic_off_cart_interval_pre);
            } else {
                h.setBackgroundRes(R.id.llItem, R.mipmap.user_ic_off_cart_interval);
            }
        }

        // Same labels as initFront, chosen by the same type values.
        switch (item.getType()) {
            case 4099:
                text = "平台券 【所有竞买商品均可使用】";
                break;
            case 1:
                text = String.format("店铺券：%s", item.getShop().getName());
                break;
            default:
                text = "未知类型";
                break;
        }
        h.setText(R.id.tvCenter, text);
    }

    /**
     * 优惠券领取的显示
     */
    private void initGet(final BaseViewHolder h, CouponCode item) {
        h.setGone(R.id.tvGet, true);
        h.getView(R.id.tvGet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is checked at click time, so a user who is logged out gets a prompt and no
                // request is sent.
                if (User.isLogin())
                    getCoupon(h.getLayoutPosition());
                else
                    ViewUtils.showLoginAlert(mActivity, "登录后才能领取优惠券");
            }
        });

        //是否只有新用户可用
        if (item.getOnlyNewUser() == 1) {
            h.setText(R.id.tvCenter, "【新手专享】");
        }
        //所有用户都可用
        else {
            h.setText(R.id.tvCenter, "【所有人可用】");
        }
    }

    /**
     * 删除优惠券
     */
    public void delete(final int position) {
        // The coupon object is captured before the request so that the success callback can find
        // it again even if positions shift while the request is running.
        final CouponCode couponCode = getItem(position);
        Call<ResponseBody> call =
                HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                        .couponCodeStop(couponCode.getId());
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                // The coupon's current index is looked up here, and both the list and the
                // notification use that same index.
                int index = getData().indexOf(couponCode);
                // If the coupon has already left the list, nothing is removed or notified.
                if (index < 0) return;
                getData().remove(index);
                notifyItemRemoved(index);
            }

            @Override
            public void onFailure(int httpCode, String httpMsg) {
                MyUtils.httpFailure(mActivity, httpCode, httpMsg);
            }
        });
    }

    /**
     * 领取优惠券
     */
    public void getCoupon(int position) {
        // Claiming sends the coupon id under the key couponCodeId and leaves the list unchanged;
        // on success it only shows a toast.
        CouponCode couponCode = getItem(position);

        Map<String, Object> map = new HashMap<>();
        map.put("couponCodeId", couponCode.getId());

        Call<ResponseBody> call =
                HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                        .getCouponCode(map);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                ToastUtils.toast("领取成功");
            }

            @Override
            public void onFailure(int httpCode, String httpMsg) {
                MyUtils.httpFailure(mActivity, httpCode, httpMsg);
            }
        });
    }
}
