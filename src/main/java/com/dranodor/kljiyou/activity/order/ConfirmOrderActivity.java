/*
 * Builds a multi-shop order confirmation screen. One of three static entry points turns cart
 * lines, a single product or auction products into a serializable list of ConfirmOrder entries and
 * passes it in the intent, where initLayout reads it back. initData fetches the default address
 * and a server quote for that list; the quoted Order objects fill the adapter, and setTotal
 * derives each order's display total and the grand total. Coupon picks return through two RxUtils
 * event streams and are applied to the order at selectItemPosition, which the row click handler
 * sets before opening the coupon picker. pay copies coupon and address ids onto the request list
 * by index, posts it, and opens payment with the created orders.
 */
package com.dranodor.kljiyou.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Address;
import com.dranodor.base.domain.Cart;
import com.dranodor.base.domain.ConfirmOrder;
import com.dranodor.base.domain.CouponCode;
import com.dranodor.base.domain.Order;
import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.Shop;
import com.dranodor.base.utils.AdapterUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.address.AddressActivity;
import com.dranodor.kljiyou.activity.payment.PaymentActivity;
import com.dranodor.kljiyou.activity.shop.ShopDetailActivity;
import com.dranodor.kljiyou.adapter.order.ConfirmOrderAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import rx.Observable;
import rx.functions.Action1;

public class ConfirmOrderActivity extends BaseActivity<ConfirmOrderActivity> {
    /**
     * Request code for the address picker; onActivityResult matches it to read back the chosen
     * address.
     */
    public final static int SELECT_ADDRESS = 1;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvPhone)
    TextView tvPhone;
    @BindView(R.id.tvAddress)
    TextView tvAddress;
    @BindView(R.id.tvZipCode)
    TextView tvZipCode;
    @BindView(R.id.rvContent)
    RecyclerView rvContent;
    @BindView(R.id.tvTotalPrice)
    TextView tvTotalPrice;

    /**
     * Delivery address; null until the default loads or one is picked, and pay refuses to continue
     * while it is null.
     */
    private Address mAddress;
    /**
     * Request list taken from the intent; it is sent to quote, then to createOrder after pay
     * writes coupon and address ids into each entry.
     */
    private List<ConfirmOrder> confirmOrderList;
    private ConfirmOrderAdapter confirmOrderAdapter;
    /**
     * Grand total shown at the bottom, rebuilt from zero on every setTotal call.
     */
    private BigDecimal totalPrice = BigDecimal.ZERO;
    /**
     * Adapter index of the last tapped row; both coupon handlers update this row, and -1 (nothing
     * tapped yet) makes setTotal skip the single-row refresh.
     */
    private int selectItemPosition = -1;

    /**
     * Kept so onDestroy can unregister the same subscriptions.
     */
    private Observable<CouponCode> observable;
    private Observable<CouponCode> observableService;


    /**
     * 从购物车进入
     *
     * @param from         activity/fragmeng
     * @param shopCartList 选中的购物车数据
     */
    public static void goCart(final Activity from, ArrayList<Shop> shopCartList) {
        // Each selected shop becomes one ConfirmOrder holding one product entry per cart line,
        // with that line's cart id attached.
        ArrayList<ConfirmOrder> confirmList = new ArrayList<>();
        for (Shop shop : shopCartList) {
            List<ConfirmOrder.ConfirmProduct> productList = new ArrayList<>();
            for (Cart cart : shop.getShoppingCartList()) {
                Product product = cart.getProduct();
                int quantity = cart.getQuantity();
                ConfirmOrder.ConfirmProduct confirmProduct = new ConfirmOrder.ConfirmProduct(quantity, product.getId());
                confirmProduct.setShoppingCartId(cart.getId());
                // The limit discount id is attached only for products of type 2 whose limit status
                // is 0.
                if (product.getType() == 2 && product.getLimitStatus() == 0) {
                    confirmProduct.setLimitDiscountId(product.getLimitDiscountId());
                }
                productList.add(confirmProduct);
            }

            ConfirmOrder confirmOrder = new ConfirmOrder(shop.getId(), productList);
            confirmList.add(confirmOrder);
        }

        Intent intent = new Intent(from, ConfirmOrderActivity.class);
        intent.putExtra("confirmList", confirmList);
        from.startActivity(intent);
    }

    /**
     * 商品进入
     *
     * @param from    activity/fragment
     * @param product 商品
     */
    public static void goProduct(final Activity from, Product product, int quantity) {
        ArrayList<ConfirmOrder> confirmList = new ArrayList<>();
        // A quantity of 0 is sent as 1, so goProduct(from, p, 0) orders one unit.
        int count = quantity == 0 ? 1 : quantity;
        List<ConfirmOrder.ConfirmProduct> confirmProductList = new ArrayList<>();
        ConfirmOrder.ConfirmProduct confirmProduct = new ConfirmOrder.ConfirmProduct(count, product.getId());
        // The limit discount id is added only when the product reports isBuyLimitDiscount.
        if (product.isBuyLimitDiscount())
            confirmProduct.setLimitDiscountId(product.getLimitDiscountId());
        confirmProductList.add(confirmProduct);
        ConfirmOrder confirmOrder = new ConfirmOrder(product.getShopId(), confirmProductList);
        confirmList.add(confirmOrder);

        Intent intent = new Intent(from, ConfirmOrderActivity.class);
        intent.putExtra("confirmList", confirmList);
        from.startActivity(intent);
    }

    /**
     * 竞拍确认订单
     *
     * @param from    activity/fragment
     * @param product 商品
     */
    public static void goAuction(final Activity from, ArrayList<Product> product) {
        // Products are grouped by shop id so each shop yields one ConfirmOrder; HashMap iteration
        // means the shops' order in the list need not follow the input order.
        Map<String, List<Product>> map = new HashMap<>();
        for (Product p : product) {
            Shop shop = p.getShop();
            if (map.containsKey(shop.getId())) {
                map.get(shop.getId()).add(p);
            } else {
                List<Product> products = new ArrayList<>();
                products.add(p);
                map.put(shop.getId(), products);
            }
        }

        ArrayList<ConfirmOrder> confirmList = new ArrayList<>();
        for (Map.Entry<String, List<Product>> entry : map.entrySet()) {
            List<ConfirmOrder.ConfirmProduct> productList = new ArrayList<>();
            for (Product p : entry.getValue()) {
                // Every auction product is ordered with quantity 1.
                ConfirmOrder.ConfirmProduct confirmProduct = new ConfirmOrder.ConfirmProduct(1, p.getId());
                productList.add(confirmProduct);
            }
            ConfirmOrder confirmOrder = new ConfirmOrder(entry.getKey(), productList);
            confirmList.add(confirmOrder);
        }

        Intent intent = new Intent(from, ConfirmOrderActivity.class);
        intent.putExtra("confirmList", confirmList);
        from.startActivity(intent);
    }


    @Override
    protected int initLayout(Bundle savedInstanceState) {
        // Reads back the list that goCart, goProduct or goAuction stored under the same
        // confirmList key.
        confirmOrderList = (List<ConfirmOrder>) mIntent.getSerializableExtra("confirmList");
        return R.layout.activity_confirm_order;
    }

    @Override
    protected void initView() {
        initTopBackMessage("确认订单");

        // Vertical scrolling is disabled in the layout manager, so the list does not scroll by
        // itself.
        rvContent.setLayoutManager(new LinearLayoutManager(mActivity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        confirmOrderAdapter = new ConfirmOrderAdapter(mActivity);
        rvContent.setAdapter(confirmOrderAdapter);
        confirmOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Order order = confirmOrderAdapter.getData().get(position);
                // Recorded before the branch so a coupon result arriving later knows which order
                // to update.
                selectItemPosition = position;
                switch (view.getId()) {
                    case R.id.llShop:
                        ShopDetailActivity.goActivity(mActivity, false, order.getShopId());
                        break;
                    case R.id.llCoupon:
                        // 选择商户优惠券
                        SelectCouponActivity.goActivity(mActivity, order.getShopId(), order.getTotalPrice());
                        break;
                    case R.id.llServiceCoupon:
                        // 选择平台服务费优惠券
                        SelectCouponActivity.goActivity(mActivity, null, order.getUserServiceFee());
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        getDefaultAddress();
        // Both requests run asynchronously, so their callbacks may arrive in either order.
        getQuoteOrder();

        // Shop coupon result: it is set on the order at selectItemPosition, and then every order's
        // total is recomputed.
        observable = RxUtils.get().register(RxEvent.ID.orderCoupon, new Action1<CouponCode>() {
            @Override
            public void call(CouponCode couponCode) {
                Order order = confirmOrderAdapter.getData().get(selectItemPosition);
                if (order != null) {
                    order.setCouponCode(couponCode);
                    setTotal(confirmOrderAdapter.getData());
                }
            }
        });

        // Service fee coupon result; it goes to the tapped order unless another order already
        // holds the same coupon id.
        observableService = RxUtils.get().register(RxEvent.ID.orderServiceCoupon, new Action1<CouponCode>() {
            @Override
            public void call(CouponCode couponCode) {
                Order order = confirmOrderAdapter.getData().get(selectItemPosition);
                if (order != null) {
                    // A service coupon already set on an order is refused with a toast instead of
                    // being set on a second order.
                    if (isServiceCouponUsed(couponCode.getId())) {
                        ToastUtils.toast("服务费优惠券只能用于一家店铺");
                    } else {
                        order.setServiceCouponCode(couponCode);
                        setTotal(confirmOrderAdapter.getData());
                    }
                }
            }
        });
    }

    /**
     * Compares the id against each quoted order's service coupon; it returns false when none
     * matches, including when the adapter holds no orders yet.
     */
    private boolean isServiceCouponUsed(String id) {
        for (Order o : confirmOrderAdapter.getData()) {
            if (o.getServiceCouponCode() != null && id.equals(o.getServiceCouponCode().getId()))
                return true;
        }
        return false;
    }

    @OnClick({R.id.rlAddress, R.id.btnPay})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlAddress:
                // 地址管理
                AddressActivity.goActivity(mActivity, true, SELECT_ADDRESS);
                break;
            case R.id.btnPay:
                // 支付
                pay();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current address unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case SELECT_ADDRESS:
                // The picker returns the address as a serializable extra named address.
                mAddress = (Address) data.getSerializableExtra("address");
                setAddress();
                break;
        }
    }

    private void getDefaultAddress() {
        Call<Address> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).getDefaultAddress();
        HttpUtils.enqueue(call, new HttpUtils.CallBack<Address>() {
            @Override
            public void onSuccess(Address result) {
                // A null rvContent is taken to mean the views are no longer bound, so the result
                // is dropped.
                if (null != rvContent) {
                    mAddress = result;
                    setAddress();
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    private void getQuoteOrder() {
        Call<List<Order>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).quote(confirmOrderList);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<List<Order>>() {
            @Override
            public void onSuccess(List<Order> result) {
                // Totals are set before the orders are added, so each row shows its display total
                // when it is first bound.
                setTotal(result);
                AdapterUtils.addData(confirmOrderAdapter, result);
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    /**
     * Each order's total is price minus shop coupon (floored at zero), plus service fee minus
     * service coupon (floored at zero), plus shipping. For example, price 100 with a 120 coupon,
     * fee 5 with a 2 coupon, and shipping 8 give 0 + 3 + 8 = 11.
     */
    private void setTotal(List<Order> orderList) {
        totalPrice = BigDecimal.ZERO;
        for (Order o : orderList) {
            BigDecimal rTotalPrice;
            CouponCode couponCode = o.getCouponCode();
            if (couponCode != null) {
                rTotalPrice = o.getTotalPrice().subtract(couponCode.getAmount());
                if (rTotalPrice.compareTo(BigDecimal.ZERO) == -1)
                    rTotalPrice = BigDecimal.ZERO;
            } else
                rTotalPrice = o.getTotalPrice();

            BigDecimal rServiceFee;
            CouponCode serviceCouponCode = o.getServiceCouponCode();
            if (serviceCouponCode != null) {
                rServiceFee = o.getUserServiceFee().subtract(serviceCouponCode.getAmount());
                if (rServiceFee.compareTo(BigDecimal.ZERO) == -1)
                    rServiceFee = BigDecimal.ZERO;
            } else
                rServiceFee = o.getUserServiceFee();

            BigDecimal total = rTotalPrice.add(rServiceFee).add(o.getShippingFee());

            o.setTotalDisplay(total);
            totalPrice = totalPrice.add(total);
        }
        // Only the last tapped row is redrawn; after the first quote, selectItemPosition is -1 and
        // addData binds the rows fresh.
        if (selectItemPosition != -1)
            confirmOrderAdapter.notifyItemChanged(selectItemPosition);
        // Shown with two decimals, so a total of 11 reads ￥11.00.
        tvTotalPrice.setText(String.format("￥%.2f", totalPrice));
    }


    private void setAddress() {
        if (mAddress != null) {
            tvName.setText(mAddress.getName());
            tvPhone.setText(mAddress.getPhone());
            // Region and street are joined with no separator.
            tvAddress.setText(mAddress.getRegion() + mAddress.getAddress());
            tvZipCode.setText(String.format("邮编：%s", mAddress.getZipcode()));
        } else {
            // Without an address only the address line changes to a prompt; name, phone and zip
            // code keep their previous text.
            tvAddress.setText("选择收货地址");
        }
    }

    private void pay() {
        if (mAddress == null) {
            ToastUtils.toast("请选择收货地址");
            return;
        }
        // Fewer quoted orders than requests means the quote has not arrived, so paying waits.
        if (confirmOrderAdapter.getData().size() < confirmOrderList.size()) {
            ToastUtils.toast("订单信息加载中");
            return;
        }

        // Request i is paired with quoted order i, which relies on the quote returning orders in
        // request order.
        for (int i = 0; i < confirmOrderList.size(); i++) {
            ConfirmOrder confirmOrder = confirmOrderList.get(i);

            String userCouponCodeId = null;
            Order order = confirmOrderAdapter.getData().get(i);
            if (order != null) {
                if (order.getCouponCode() != null && order.getServiceCouponCode() != null) {
                    // 两个优惠券用;隔开
                    userCouponCodeId = order.getCouponCode().getId() + ";" + order.getServiceCouponCode().getId();
                } else {
                    // With a single coupon only its id is sent, and with none the field is set to
                    // null, so no earlier ids stay on the request.
                    if (order.getCouponCode() != null)
                        userCouponCodeId = order.getCouponCode().getId();
                    if (order.getServiceCouponCode() != null)
                        userCouponCodeId = order.getServiceCouponCode().getId();
                }

            }
            confirmOrder.setUserCouponCodeId(userCouponCodeId);
            // Every request gets the same address id.
            confirmOrder.setAddressId(mAddress.getId());

        }
        loading.show();

        Call<List<Order>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).createOrder(confirmOrderList);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<List<Order>>() {
            @Override
            public void onSuccess(List<Order> result) {
                // The created orders go to the payment screen, and this screen then finishes.
                PaymentActivity.goActivity(mActivity, (ArrayList) result);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both coupon streams are unregistered so their results no longer reach this activity.
        RxUtils.get().unregister(RxEvent.ID.orderCoupon, observable);
        RxUtils.get().unregister(RxEvent.ID.orderServiceCoupon, observableService);
    }
}
