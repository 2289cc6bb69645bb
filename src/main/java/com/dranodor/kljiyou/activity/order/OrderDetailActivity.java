/*
 * Shows one order's detail to either the buyer or the seller (picked by the isUser extra), along
 * with its latest shipping trace and the actions allowed for its status. getOrderDetail starts two
 * network requests whose results land in the shared fields mOrder and mShip, and zips them so
 * setView runs once both have answered. setView fills the progress strip, address, product list
 * and amounts, then shows the action buttons that match the order status and viewer role. Actions
 * that change the order post an orderRefresh event; initData subscribes to it, so a successful
 * action reloads the screen through the same fetch-and-render path.
 */
package com.dranodor.kljiyou.activity.order;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Order;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.Ship;
import com.dranodor.base.domain.Shop;
import com.dranodor.base.domain.User;
import com.dranodor.base.utils.EncryptUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.base.utils.TimeUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.notice.ChatActivity;
import com.dranodor.kljiyou.activity.payment.PaymentActivity;
import com.dranodor.kljiyou.adapter.order.OrderAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.BigDecimalHelp;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ViewUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func2;

public class OrderDetailActivity extends BaseActivity<OrderDetailActivity> {

    @BindView(R.id.ivPrepare)
    ImageView ivPrepare;
    @BindView(R.id.ivShip)
    ImageView ivShip;
    @BindView(R.id.ivTakeExpress)
    ImageView ivTakeExpress;
    @BindView(R.id.ivWay)
    ImageView ivWay;
    @BindView(R.id.ivReceive)
    ImageView ivReceive;
    @BindView(R.id.tvAcceptStation)
    TextView tvAcceptStation;
    @BindView(R.id.tvAcceptTime)
    TextView tvAcceptTime;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvPhone)
    TextView tvPhone;
    @BindView(R.id.tvAddress)
    TextView tvAddress;
    @BindView(R.id.tvZipCode)
    TextView tvZipCode;
    @BindView(R.id.rvProduct)
    RecyclerView rvProduct;
    @BindView(R.id.tvShippingFee)
    TextView tvShippingFee;
    @BindView(R.id.tvShopDiscount)
    TextView tvShopDiscount;
    @BindView(R.id.tvDeposit)
    TextView tvDeposit;
    @BindView(R.id.tvServiceFee)
    TextView tvServiceFee;
    @BindView(R.id.tvDueAmount)
    TextView tvDueAmount;
    @BindView(R.id.tvDueAmount2)
    TextView tvDueAmount2;
    @BindView(R.id.tvOrderNum)
    TextView tvOrderNum;
    @BindView(R.id.tvOrderCreated)
    TextView tvOrderCreated;
    @BindView(R.id.tvContactShop)
    TextView tvContactShop;
    @BindView(R.id.tvContactUser)
    TextView tvContactUser;
    @BindView(R.id.tvPay)
    TextView tvPay;
    @BindView(R.id.tvSend)
    TextView tvSend;
    @BindView(R.id.tvCancel)
    TextView tvCancel;
    @BindView(R.id.tvRefund)
    TextView tvRefund;
    @BindView(R.id.tvConfirm)
    TextView tvConfirm;
    @BindView(R.id.tvShip)
    TextView tvShip;
    @BindView(R.id.tvReview)
    TextView tvReview;
    @BindView(R.id.tvAgainRefund)
    TextView tvAgainRefund;
    @BindView(R.id.tvArbitration)
    TextView tvArbitration;
    @BindView(R.id.tvCheckRefund)
    TextView tvCheckRefund;
    @BindView(R.id.tvRefundShip)
    TextView tvRefundShip;
    @BindView(R.id.tvSeeReview)
    TextView tvSeeReview;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    @BindView(R.id.llDeposit)
    LinearLayout llDeposit;
    @BindView(R.id.llTotal)
    LinearLayout llTotal;
    @BindView(R.id.llShip)
    LinearLayout llShip;
    @BindView(R.id.tvShip1)
    TextView tvShip1;
    @BindView(R.id.tvPostage)
    TextView tvPostage;

    /**
     * Written by the order request callback and read by setView and every click handler; stays
     * null until the first fetch succeeds.
     */
    private Order mOrder;
    /**
     * Shipping history for the order; set to null when that request fails, so setView takes the
     * no-traces branch instead of showing a stale trace.
     */
    private Ship mShip;
    /**
     * Sent as the path key for both detail requests, so it must be read from the intent before
     * getOrderDetail runs.
     */
    private String orderId;
    /**
     * True for the buyer view, false for the seller view; it changes which amounts, contact button
     * and action buttons appear, and it defaults to true when the extra is missing.
     */
    private boolean isUser;

    /**
     * The extra keys written here ("orderId", "isUser") must match the ones read in initLayout, or
     * the screen loads with a null id and the buyer view.
     */
    public static void goActivity(Context from, String orderId, boolean isUser) {
        Intent intent = new Intent(from, OrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("isUser", isUser);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // The extras are read while the layout is chosen, so orderId and isUser are set before
        // initData issues any request.
        orderId = mIntent.getStringExtra("orderId");
        isUser = mIntent.getBooleanExtra("isUser", true);
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initView() {
        initTopBackMessage("订单详情");
    }

    @Override
    protected void initData() {
        getOrderDetail();
        // Any orderRefresh event posted through RxUtils, including those this screen posts after
        // cancel, confirm or a postage change, triggers a full reload. The returned handle is kept
        // so onDestroy can unregister this exact subscription.
        observable = RxUtils.get().register(RxEvent.ID.orderRefresh, new Action1() {
            @Override
            public void call(Object o) {
                getOrderDetail();
            }
        });
    }

    /**
     * Registration handle from RxUtils; onDestroy passes it back to unregister the refresh
     * listener.
     */
    private Observable observable;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering with the same event id and handle stops later refresh events from calling
        // getOrderDetail on a finished activity.
        RxUtils.get().unregister(RxEvent.ID.orderRefresh, observable);
    }

    /**
     * Each call builds two cold observables and zips them. zip emits only when both sides have
     * emitted once, so the render waits for the slower of the two requests. Neither side calls
     * onCompleted, so every reload makes a new pair.
     */
    private void getOrderDetail() {

        // Emits an empty string once the order has arrived; the value itself carries nothing,
        // because the data travels through mOrder.
        Observable<String> order = Observable.create(new Observable.OnSubscribe<String>() {
            public void call(final Subscriber<? super String> subscriber) {
                Call<Order> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                        .getOrderDetail(orderId);
                HttpUtils.enqueue(call, new HttpUtils.CallBack<Order>() {
                    @Override
                    public void onSuccess(Order result) {
                        // tvName serves as the check that the views are still bound. When it is
                        // null, nothing is stored or emitted, so setView never runs.
                        if (tvName != null) {
                            mOrder = result;
                            subscriber.onNext("");
                        }
                    }

                    @Override
                    public void onFailure(int httpCode, String errorMessage) {
                        // No emission on failure, so zip never fires and setView is skipped; the
                        // screen keeps whatever it showed before.
                        MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                    }
                });
            }
        });

        // Shipping history request; it emits in both the success and failure callbacks, so a
        // missing history never blocks rendering of the order.
        Observable<String> ship = Observable.create(new Observable.OnSubscribe<String>() {
            public void call(final Subscriber<? super String> subscriber) {
                Call<Ship> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                        .shippingHistory(orderId);
                HttpUtils.enqueue(call, new HttpUtils.CallBack<Ship>() {
                    @Override
                    public void onSuccess(Ship result) {
                        if (tvName != null) {
                            mShip = result;
                            subscriber.onNext("");
                        }
                    }

                    @Override
                    public void onFailure(int httpCode, String errorMessage) {
                        MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                        // Failure still emits with mShip cleared. Without this, an order that has
                        // not shipped yet would never render, since zip would wait forever on this
                        // side.
                        if (tvName != null) {
                            mShip = null;
                            subscriber.onNext("");
                        }
                    }
                });
            }
        });

        // Render only after both the order and its shipping history have loaded
        Observable.zip(order, ship, new Func2<String, String, String>() {
            // The zip combiner throws both signals away; setView reads the shared fields directly.
            @Override
            public String call(String s, String s2) {
                return "";
            }
        }).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                setView();
            }
        });
    }

    /**
     * Does nothing while mOrder is null. Otherwise it picks the progress step first, then fills
     * text and amounts, then resets and re-shows action buttons. Views hidden in one render must
     * be shown again explicitly in the next, which is why every button is set to GONE before the
     * status switch.
     */
    private void setView() {
        if (mOrder != null) {
            // The trace branch is used only when history exists and holds at least one trace; an
            // empty list falls through to the status-only rules below.
            if (mShip != null && mShip.getTraces() != null && mShip.getTraces().size() > 0) {
                // Having traces puts the order at least at step 4. Ship status 3 or order status
                // 98 and above moves it to step 5. Example: order status 50 with ship status 2
                // gives step 4; order status 99 gives step 5 whatever the ship status.
                if (mShip.getStatus() == 3 || mOrder.getStatus() >= 98) {
                    setTop(5);
                } else {
                    setTop(4);
                }
                // Reverses the trace list in place, so the element the server listed last moves to
                // index 0 and is the one shown as the current station and time.
                Collections.reverse(mShip.getTraces());
                // Safe to index 0 here because the branch condition requires size > 0.
                Ship.TracesBean t = mShip.getTraces().get(0);
                tvAcceptStation.setText(t.getAcceptStation());
                tvAcceptTime.setText(t.getAcceptTime());
                tvShip1.setVisibility(View.VISIBLE);
                llShip.setVisibility(View.VISIBLE);
            } else {
                // Without traces the step comes from order status alone: exactly 50 gives 2, below
                // 50 gives 1, 98 and above gives 5, and the rest gives 4. For example, 20 gives 1,
                // 60 gives 4 and 161 gives 5.
                if (mOrder.getStatus() == 50) {
                    setTop(2);
                } else if (mOrder.getStatus() < 50) {
                    setTop(1);
                } else if (mOrder.getStatus() >= 98) {
                    setTop(5);
                } else {
                    setTop(4);
                }
                // Both the shipping header and the clickable shipping row are hidden when there is
                // no trace to show.
                tvShip1.setVisibility(View.GONE);
                llShip.setVisibility(View.GONE);
            }

            tvName.setText(mOrder.getShipToName());
            tvPhone.setText(mOrder.getShipToPhone());
            // Region and address are concatenated with no separator, so the region string must
            // carry its own spacing if any is needed.
            tvAddress.setText(mOrder.getShipToRegion() + mOrder.getShipToAddress());
            tvZipCode.setText(String.format("邮编：%s", mOrder.getShipToZipcode()));

            // Vertical scrolling is turned off so the product list lays out at full height inside
            // the page's own scrolling container instead of scrolling on its own.
            rvProduct.setLayoutManager(new LinearLayoutManager(mActivity) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });

            // A new adapter is built on each render, so a refresh picks up the reloaded mOrder
            // rather than a stale list.
            rvProduct.setAdapter(new OrderAdapter.ProductAdapter(mActivity, mOrder, isUser, true));

            // Amounts are formatted to two decimals with the device locale, e.g. 12.5 becomes
            // "￥12.50"; the discount line adds a leading minus sign.
            tvShippingFee.setText(String.format(Locale.getDefault(), "￥%.2f", mOrder.getShippingFee()));
            tvShopDiscount.setText(String.format(Locale.getDefault(), "-￥%.2f", mOrder.getShopDiscount()));

            if (isUser) {
                // BigDecimal.compareTo returns 1 only when the offset is strictly positive, so the
                // deposit row stays hidden for zero; its text is still set in both cases.
                if (mOrder.getDepositOffset().compareTo(BigDecimal.ZERO) == 1) {
                    llDeposit.setVisibility(View.VISIBLE);
                } else {
                    llDeposit.setVisibility(View.GONE);
                }
                tvDeposit.setText(String.format(Locale.getDefault(), "-￥%.2f", mOrder.getDepositOffset()));
                tvServiceFee.setText(String.format(Locale.getDefault(), "￥%.2f", mOrder.getUserServiceFee()));
                tvDueAmount.setText("实付金额");
                tvDueAmount2.setText(String.format(Locale.getDefault(), "￥%.2f", mOrder.getDueAmount()));
            } else {
                // The seller sees the shop service fee as a deduction, the order due amount as the
                // total, and shop income as the amount received, while the buyer sees the user fee
                // and the due amount.
                tvServiceFee.setText(String.format(Locale.getDefault(), "-￥%.2f", mOrder.getShopServiceFee()));
                // llTotal is only ever made visible, and only in the seller branch; the buyer view
                // leaves it as the layout defines it.
                llTotal.setVisibility(View.VISIBLE);
                tvTotal.setText(String.format(Locale.getDefault(), "￥%.2f", mOrder.getDueAmount()));
                tvDueAmount.setText("实收金额");
                tvDueAmount2.setText(String.format(Locale.getDefault(), "￥%.2f", mOrder.getShopIncome()));
            }

            tvOrderNum.setText(mOrder.getOrderNum());
            // The creation time is shown with minute precision in the pattern yyyy-MM-dd HH:mm.
            tvOrderCreated.setText(TimeUtils.getString(mOrder.getCreatedAt(), "yyyy-MM-dd HH:mm"));

            // Every contact and action button is hidden before the status switch, so each status
            // shows exactly the buttons its case turns on, plus one contact button for the role.
            tvContactShop.setVisibility(View.GONE);
            tvContactUser.setVisibility(View.GONE);

            tvPay.setVisibility(View.GONE);
            tvSend.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            tvRefund.setVisibility(View.GONE);
            tvConfirm.setVisibility(View.GONE);
            tvShip.setVisibility(View.GONE);
            tvReview.setVisibility(View.GONE);

            tvAgainRefund.setVisibility(View.GONE);
            tvArbitration.setVisibility(View.GONE);
            tvCheckRefund.setVisibility(View.GONE);
            tvRefundShip.setVisibility(View.GONE);
            tvSeeReview.setVisibility(View.GONE);
            tvPostage.setVisibility(View.GONE);

            if (isUser) {
                tvContactShop.setVisibility(View.VISIBLE);
            } else {
                tvContactUser.setVisibility(View.VISIBLE);
            }

            // Maps order status and role to actions. A status with no case, such as 30, leaves
            // only the contact button visible. Some cases show nothing for one role; for example,
            // the seller gets no action at status 98 and the buyer gets none at 100.
            switch (mOrder.getStatus()) {
                case 1:
                    if (isUser) {
                        tvPay.setVisibility(View.VISIBLE);
                        tvCancel.setVisibility(View.VISIBLE);
                    } else {
                        // At status 1 the seller can only edit postage, while the buyer can pay or
                        // cancel.
                        tvPostage.setVisibility(View.VISIBLE);
                    }
                    break;
                case 20:
                    if (isUser) {
                        tvRefund.setVisibility(View.VISIBLE);
                    } else {
                        tvSend.setVisibility(View.VISIBLE);
                    }
                    break;
                case 50:
                    if (isUser) {
                        tvConfirm.setVisibility(View.VISIBLE);
                        tvShip.setVisibility(View.VISIBLE);
                    } else {
                        tvShip.setVisibility(View.VISIBLE);
                    }
                    break;
                case 98:
                    if (isUser) {
                        tvRefund.setVisibility(View.VISIBLE);
                        tvReview.setVisibility(View.VISIBLE);
                    }
                    break;
                case 99:
                    if (isUser) {
                        tvRefund.setVisibility(View.VISIBLE);
                        tvSeeReview.setVisibility(View.VISIBLE);
                    } else {
                        tvSeeReview.setVisibility(View.VISIBLE);
                    }
                    break;
                case 100:
                    if (!isUser) {
                        tvArbitration.setVisibility(View.VISIBLE);
                        tvCheckRefund.setVisibility(View.VISIBLE);
                    }
                    break;
                case 151:
                    if (isUser) {
                        tvRefundShip.setVisibility(View.VISIBLE);
                    } else {
                        tvArbitration.setVisibility(View.VISIBLE);
                    }
                    break;
                case 159:
                    if (isUser) {
                        tvAgainRefund.setVisibility(View.VISIBLE);
                        tvArbitration.setVisibility(View.VISIBLE);
                    }
                    break;
                // At status 161 both roles can view shipping, and only the seller also gets
                // arbitration and confirm; confirm() checks for this same status to pick the
                // shop-side receipt request.
                case 161:
                    if (isUser) {
                        tvShip.setVisibility(View.VISIBLE);
                    } else {
                        tvArbitration.setVisibility(View.VISIBLE);
                        tvShip.setVisibility(View.VISIBLE);
                        tvConfirm.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Resets all five progress dots to the plain shape, then marks just the one given step as
     * done. Values outside 1 to 5 leave every dot plain.
     */
    private void setTop(int type) {
        ivPrepare.setImageResource(R.drawable.shape_order_detail);
        ivShip.setImageResource(R.drawable.shape_order_detail);
        ivTakeExpress.setImageResource(R.drawable.shape_order_detail);
        ivWay.setImageResource(R.drawable.shape_order_detail);
        ivReceive.setImageResource(R.drawable.shape_order_detail);
        switch (type) {
            case 1:
                ivPrepare.setImageResource(R.mipmap.order_ic_tip_express_done);
                break;
            case 2:
                ivShip.setImageResource(R.mipmap.order_ic_tip_express_done);
                break;
            case 3:
                ivTakeExpress.setImageResource(R.mipmap.order_ic_tip_express_done);
                break;
            case 4:
                ivWay.setImageResource(R.mipmap.order_ic_tip_express_done);
                break;
            case 5:
                ivReceive.setImageResource(R.mipmap.order_ic_tip_express_done);
                break;
        }
    }

    @OnClick({R.id.llShip, R.id.tvPay, R.id.tvCancel, R.id.tvRefund, R.id.tvContactShop, R.id.tvContactUser,
            R.id.tvConfirm, R.id.tvShip, R.id.tvReview, R.id.tvAgainRefund, R.id.tvArbitration, R.id.tvSend,
            R.id.tvCheckRefund, R.id.tvRefundShip, R.id.tvSeeReview, R.id.tvPostage})
    public void onClick(View view) {
        // Handlers read mOrder without a null check. They rely on the buttons only being reachable
        // after a render has set mOrder.
        switch (view.getId()) {
            case R.id.llShip:
                // The shipping row and tvShip both open the same shipping screen for the order id.
                ShipActivity.goActivity(mActivity, mOrder.getId());
                break;
            case R.id.tvContactShop:
                contactShop();
                break;
            case R.id.tvContactUser:
                contactUser();
                break;
            case R.id.tvPay:
                pay();
                break;
            case R.id.tvCancel:
                cancel();
                break;
            case R.id.tvRefund:
                refund();
                break;
            case R.id.tvConfirm:
                confirm();
                break;
            case R.id.tvShip:
                ship();
                break;
            case R.id.tvReview:
                review();
                break;
            // A repeat refund request opens the same refund screen as the first refund.
            case R.id.tvAgainRefund:
                refund();
                break;
            case R.id.tvArbitration:
                arbitration();
                break;
            case R.id.tvSend:
                sendShip();
                break;
            case R.id.tvCheckRefund:
                checkRefund();
                break;
            case R.id.tvSeeReview:
                seeReview();
                break;
            case R.id.tvRefundShip:
                refundShip();
                break;
            case R.id.tvPostage:
                changePostage();
                break;
        }
    }

    /**
     * Ignores the click while mOrder is null. The dialog is pre-filled with the current fee
     * converted by BigDecimalHelp.price2Str.
     */
    private void changePostage() {
        if (mOrder != null) {
            String s = BigDecimalHelp.price2Str(mOrder.getShippingFee());
            ViewUtils.showUpdatePostage(mActivity, s, price -> {
                // An empty entry is rejected with a toast and no request is sent.
                if (TextUtils.isEmpty(price)) {
                    ToastUtils.toast("您输入的价格有误，请重新输入！");
                } else {
                    int p = 0;
                    try {
                        // Only whole numbers parse. An entry such as "12.5" throws here, shows the
                        // same error toast and returns without sending anything.
                        p = Integer.parseInt(price);
                    } catch (NumberFormatException e) {
                        ToastUtils.toast("您输入的价格有误，请重新输入！");
                        return;
                    }

                    Map<String, Object> map = new HashMap<>();
                    // The parsed integer is sent unchanged as the shippingFee field.
                    map.put("shippingFee", p);
                    Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                            .changeShippingFee(mOrder.getId(), map);
                    HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody result) {
                            // On success, posting orderRefresh makes this screen's own
                            // subscription reload the order, so the new fee appears without any
                            // direct view update.
                            RxUtils.get().post(new RxEvent(RxEvent.ID.orderRefresh, ""));
                            ToastUtils.toast("修改运费成功");
                        }

                        @Override
                        public void onFailure(int httpCode, String errorMessage) {
                            MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                        }
                    });
                }
            });
        }
    }

    /**
     * Opens a chat with the buyer using the user's id, nickname and an avatar URL built from a
     * fixed prefix; nothing happens if the order has no user.
     */
    private void contactUser() {
        User user = mOrder.getUser();
        if (user != null) {
            ChatActivity.goActivity(mActivity, user.getId(), user.getNickName(),
                    "http://cdn.app.example/" + user.getAvatar(), null);
        }
    }

    /**
     * Opens a chat with the shop owner's user id, the shop name and a logo URL built the same way;
     * a missing shop does nothing.
     */
    private void contactShop() {
        Shop shop = mOrder.getShop();
        if (shop != null) {
            ChatActivity.goActivity(mActivity, shop.getUserId(), shop.getName(),
                    "http://cdn.app.example/" + shop.getLogo(), null);
        }
    }

    /**
     * The payment screen takes a list, so the single order is wrapped in a one-element list.
     */
    private void pay() {
        ArrayList<Order> orderList = new ArrayList<>();
        orderList.add(mOrder);
        PaymentActivity.goActivity(mActivity, orderList);
    }

    /**
     * The cancel request is sent only after the user confirms in the alert; success posts
     * orderRefresh so the screen reloads with the new status.
     */
    private void cancel() {
        ViewUtils.showDeleteAlert(mActivity, "确定取消订单？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                        .deleteOrder(mOrder.getId());
                HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        RxUtils.get().post(new RxEvent(RxEvent.ID.orderRefresh, ""));
                    }

                    @Override
                    public void onFailure(int httpCode, String errorMessage) {
                        MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                    }
                });
            }
        });
    }

    private void refund() {
        RefundActivity.goActivity(mActivity, mOrder);
    }

    /**
     * Both paths ask for the payment password and send the same body. Status 161 goes to the
     * shop-side receipt request, and any other status goes to the buyer receipt request.
     */
    private void confirm() {
        if (mOrder.getStatus() == 161) {
            ViewUtils.showPayPassword(mActivity, new ViewUtils.PasswordListener() {
                @Override
                public void password(String password) {
                    Map<String, Object> map = new HashMap<>();
                    // The password is sent as a lowercased MD5 hex string, never as the typed
                    // text.
                    map.put("password", EncryptUtils.encryptMD5ToString(password).toLowerCase());
                    Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                            .shopConfirmReceipt(mOrder.getId(), map);
                    HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody result) {
                            RxUtils.get().post(new RxEvent(RxEvent.ID.orderRefresh, ""));
                            ToastUtils.toast("确认收货成功");
                        }

                        @Override
                        public void onFailure(int httpCode, String errorMessage) {
                            MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                        }
                    });
                }
            });
        } else {
            ViewUtils.showPayPassword(mActivity, new ViewUtils.PasswordListener() {
                @Override
                public void password(String password) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("password", EncryptUtils.encryptMD5ToString(password).toLowerCase());
                    Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                            .confirmReceipt(mOrder.getId(), map);
                    HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody result) {
                            RxUtils.get().post(new RxEvent(RxEvent.ID.orderRefresh, ""));
                            ToastUtils.toast("确认收货成功");
                        }

                        @Override
                        public void onFailure(int httpCode, String errorMessage) {
                            MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                        }
                    });
                }
            });
        }
    }

    /**
     * Opens the shipping history screen for this order.
     */
    private void ship() {
        ShipActivity.goActivity(mActivity, mOrder.getId());
    }

    private void review() {
        ReviewActivity.goActivity(mActivity, mOrder);
    }

    private void seeReview() {
        SeeReviewActivity.goActivity(mActivity, mOrder, isUser);
    }

    private void arbitration() {
        ArbitrationActivity.goActivity(mActivity, mOrder.getId(), isUser);
    }

    private void sendShip() {
        // Opens the send-shipment screen with mode 10; refundShip opens the same screen with 20.
        SendShipActivity.goActivity(mActivity, mOrder.getId(), 10);
    }

    private void checkRefund() {
        CheckRefundActivity.goActivity(mActivity, mOrder.getId());
    }

    private void refundShip() {
        // Opens the same send-shipment screen as sendShip, but passes 20 where sendShip passes 10.
        SendShipActivity.goActivity(mActivity, mOrder.getId(), 20);
    }
}
