/*
 * Binds order list rows for either the buyer view (isUser true) or the shop view, filling the
 * header from the user or shop maps, then a status label, a nested list of order lines, a totals
 * line and a set of action buttons chosen by status and role. Each bind first hides every action
 * button, rewires all click handlers through initClick, and then reveals only the buttons allowed
 * for that status and role. Click handlers look up the order by the holder's layout position when
 * tapped, then either open another activity or send an HTTP request that posts an orderRefresh
 * event on success so listeners reload. Callers must load the shop map (buyer view) or user map
 * (shop view) before rows are bound.
 */
package com.dranodor.kljiyou.adapter.order;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dranodor.base.domain.Order;
import com.dranodor.base.domain.OrderLine;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.Shop;
import com.dranodor.base.domain.User;
import com.dranodor.base.utils.EncryptUtils;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.notice.ChatActivity;
import com.dranodor.kljiyou.activity.order.ArbitrationActivity;
import com.dranodor.kljiyou.activity.order.CheckRefundActivity;
import com.dranodor.kljiyou.activity.order.OrderDetailActivity;
import com.dranodor.kljiyou.activity.order.RefundActivity;
import com.dranodor.kljiyou.activity.order.ReviewActivity;
import com.dranodor.kljiyou.activity.order.SeeReviewActivity;
import com.dranodor.kljiyou.activity.order.SendShipActivity;
import com.dranodor.kljiyou.activity.order.ShipActivity;
import com.dranodor.kljiyou.activity.payment.PaymentActivity;
import com.dranodor.kljiyou.activity.product.ProductDetailActivity;
import com.dranodor.kljiyou.activity.shop.ShopDetailActivity;
import com.dranodor.kljiyou.utils.BigDecimalHelp;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ViewUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * One row per Order, using the item_order layout; the nested ProductAdapter draws the order's
 * lines inside each row.
 */
public class OrderAdapter extends BaseQuickAdapter<Order, BaseViewHolder> {

    private Activity mActivity;
    /**
     * True for the buyer-side presentation, false for the shop side; it drives the header source,
     * the labels, the totals text and the button set.
     */
    private boolean isUser;

    public OrderAdapter(Activity activity, boolean isUser) {
        // Starts with an empty list; orders are supplied later through the base adapter.
        super(R.layout.item_order, new ArrayList<Order>());
        mActivity = activity;
        this.isUser = isUser;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Order order) {
        // The ivGo indicator is shown only in the buyer view.
        if (isUser) {
            baseViewHolder.setGone(R.id.ivGo, true);
        } else {
            baseViewHolder.setGone(R.id.ivGo, false);
        }
        CircleImageView ivImage = baseViewHolder.getView(R.id.ivImage);
        // The header comes from a map lookup with no null check, so the matching map must already
        // hold this order's shopId or userId; for example, a buyer row whose shopId is missing
        // from mapShop fails here.
        if (isUser) {
            Shop shop = mapShop.get(order.getShopId());
            GlideUtils.load(mActivity, "http://cdn.shop.example/", shop.getLogo(), ivImage);
            baseViewHolder.setText(R.id.tvName, shop.getName());
        } else {
            User user = mapUser.get(order.getUserId());
            GlideUtils.load(mActivity, "http://cdn.shop.example/", user.getAvatar(), ivImage);
            baseViewHolder.setText(R.id.tvName, user.getNickName());
        }
        String statusDisplay;
        // The label depends on both code and role; codes 99, 159, 181, 182, 199 and 200 show the
        // same text to both sides, and any code not listed falls to the default label.
        switch (order.getStatus()) {
            case 1:
                if (isUser) {
                    statusDisplay = "未付款";
                } else {
                    statusDisplay = "待买家付款";
                }
                break;
            case 20:
                if (isUser) {
                    statusDisplay = "待卖家发货";
                } else {
                    statusDisplay = "买家已付款";
                }
                break;
            case 50:
                if (isUser) {
                    statusDisplay = "待买家收货";
                } else {
                    statusDisplay = "已发货";
                }
                break;
            case 98:
                if (isUser) {
                    statusDisplay = "待评论";
                } else {
                    statusDisplay = "买家已收货";
                }
                break;
            case 99:
                statusDisplay = "已完成";
                break;
            case 100:
                if (isUser) {
                    statusDisplay = "待卖家审核";
                } else {
                    statusDisplay = "退款申请中";
                }
                break;
            case 151:
                if (isUser) {
                    statusDisplay = "卖家同意退款";
                } else {
                    statusDisplay = "待买家退货";
                }
                break;
            case 152:
                if (isUser) {
                    statusDisplay = "待卖家退款";
                } else {
                    statusDisplay = "已收货";
                }
                break;
            case 159:
                statusDisplay = "卖家拒绝退款";
                break;
            case 161:
                if (isUser) {
                    statusDisplay = "待卖家收货";
                } else {
                    statusDisplay = "退货中";
                }
                break;
            case 181:
                statusDisplay = "买家申请仲裁";
                break;
            case 182:
                statusDisplay = "卖家申请仲裁";
                break;
            case 199:
                statusDisplay = "已退款";
                break;
            case 200:
                statusDisplay = "已关闭";
                break;
            default:
                statusDisplay = "未知状态";
                break;
        }
        baseViewHolder.setText(R.id.tvStatusDisplay, statusDisplay);

        // A new layout manager and ProductAdapter are built on every bind because a recycled
        // holder may now show a different order; isOrderDetail is false, so tapping a line opens
        // this order's detail rather than the product.
        RecyclerView rvContent = baseViewHolder.getView(R.id.rvContent);
        rvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        rvContent.setAdapter(new ProductAdapter(mActivity, order, isUser, false));
        // Keeps the nested list from taking focus inside the outer row.
        rvContent.setFocusable(false);

        // The buyer sees item count and due amount, and the shop also sees shopIncome; for
        // example, totalQuantity 3 formats as "共3件商品 总计：" followed by the due amount from
        // price2Str2RMB.
        String total;
        if (isUser) {
            total = String.format(Locale.getDefault(), "共%d件商品 总计：%s", order.getTotalQuantity(),
                    BigDecimalHelp.price2Str2RMB(order.getDueAmount()));
        } else {
            total = String.format(Locale.getDefault(), "共%d件商品 总计：%s 实收：%s", order.getTotalQuantity(),
                    BigDecimalHelp.price2Str2RMB(order.getDueAmount()), BigDecimalHelp.price2Str2RMB(order.getShopIncome()));
        }
        baseViewHolder.setText(R.id.tvTotal, total);
        // Every button is set to gone before the status switch, because holders are recycled and
        // buttons revealed for an earlier order would otherwise stay visible.
        baseViewHolder.setGone(R.id.tvContactShop, false);
        baseViewHolder.setGone(R.id.tvContactUser, false);
        baseViewHolder.setGone(R.id.tvPay, false);
        baseViewHolder.setGone(R.id.tvSend, false);
        baseViewHolder.setGone(R.id.tvCancel, false);
        baseViewHolder.setGone(R.id.tvRefund, false);
        baseViewHolder.setGone(R.id.tvConfirm, false);
        baseViewHolder.setGone(R.id.tvShip, false);
        baseViewHolder.setGone(R.id.tvReview, false);
        baseViewHolder.setGone(R.id.tvAgainRefund, false);
        baseViewHolder.setGone(R.id.tvArbitration, false);
        baseViewHolder.setGone(R.id.tvCheckRefund, false);
        baseViewHolder.setGone(R.id.tvRefundShip, false);
        baseViewHolder.setGone(R.id.tvSeeReview, false);
        baseViewHolder.setGone(R.id.tvPostage, false);
        // Listeners are reattached on each bind; they read the position only when tapped, so a
        // moved row still acts on its current order.
        initClick(baseViewHolder);

        // Each side sees only the contact button that points at the other party.
        if (isUser) {
            baseViewHolder.setGone(R.id.tvContactShop, true);
        } else {
            baseViewHolder.setGone(R.id.tvContactUser, true);
        }
        // Reveals role-specific actions. For example, status 50 gives the buyer confirm and ship
        // but the shop only ship, and status 161 gives the shop arbitration, ship and confirm.
        // Codes with no case here (152, 181, 182, 199, 200), the shop at 98, and the buyer at 100
        // keep only the contact button.
        switch (order.getStatus()) {
            case 1:
                if (isUser) {
                    baseViewHolder.setGone(R.id.tvPay, true);
                    baseViewHolder.setGone(R.id.tvCancel, true);
                } else {
                    baseViewHolder.setGone(R.id.tvPostage, true);
                }
                break;
            case 20:
                if (isUser) {
                    baseViewHolder.setGone(R.id.tvRefund, true);
                } else {
                    baseViewHolder.setGone(R.id.tvSend, true);
                }
                break;
            case 50:
                if (isUser) {
                    baseViewHolder.setGone(R.id.tvConfirm, true);
                    baseViewHolder.setGone(R.id.tvShip, true);
                } else {
                    baseViewHolder.setGone(R.id.tvShip, true);
                }
                break;
            case 98:
                if (isUser) {
                    baseViewHolder.setGone(R.id.tvRefund, true);
                    baseViewHolder.setGone(R.id.tvReview, true);
                }
                break;
            case 99:
                if (isUser) {
                    baseViewHolder.setGone(R.id.tvRefund, true);
                    baseViewHolder.setGone(R.id.tvSeeReview, true);
                } else {
                    baseViewHolder.setGone(R.id.tvSeeReview, true);
                }
                break;
            case 100:
                if (!isUser) {
                    baseViewHolder.setGone(R.id.tvArbitration, true);
                    baseViewHolder.setGone(R.id.tvCheckRefund, true);
                }
                break;
            case 151:
                if (isUser) {
                    baseViewHolder.setGone(R.id.tvRefundShip, true);
                } else {
                    baseViewHolder.setGone(R.id.tvArbitration, true);
                }
                break;
            case 159:
                if (isUser) {
                    baseViewHolder.setGone(R.id.tvAgainRefund, true);
                    baseViewHolder.setGone(R.id.tvArbitration, true);
                }
                break;
            case 161:
                if (isUser) {
                    baseViewHolder.setGone(R.id.tvShip, true);
                } else {
                    baseViewHolder.setGone(R.id.tvArbitration, true);
                    baseViewHolder.setGone(R.id.tvShip, true);
                    baseViewHolder.setGone(R.id.tvConfirm, true);
                }
                break;
        }
    }

    /**
     * Maps a user id to its User; in the shop view it supplies the row header and the contactUser
     * target.
     */
    private Map<String, User> mapUser;

    /**
     * Creates the map on first use and merges into it, so earlier entries remain and a repeated id
     * is replaced by the later User; a null list adds nothing. It does not redraw rows itself, so
     * call it before binding data.
     */
    public void setMapUser(List<User> list) {
        if (mapUser == null) {
            mapUser = new HashMap<>();
        }
        if (list != null) {
            for (User user : list) {
                mapUser.put(user.getId(), user);
            }
        }
    }

    /**
     * Maps a shop id to its Shop; in the buyer view it supplies the row header and the contactShop
     * target.
     */
    private Map<String, Shop> mapShop;

    /**
     * Same merge rules as setMapUser: created lazily, later entries with the same id win, and a
     * null list is ignored.
     */
    public void setMapShop(List<Shop> list) {
        if (mapShop == null) {
            mapShop = new HashMap<>();
        }
        if (list != null) {
            for (Shop shop : list) {
                mapShop.put(shop.getId(), shop);
            }
        }
    }

    /**
     * The whole row opens order detail, and the shop area opens shop detail in both roles;
     * tvRefund and tvAgainRefund both lead to refund.
     */
    private void initClick(final BaseViewHolder baseViewHolder) {
        baseViewHolder.itemView.setOnClickListener((view) -> {
            Order order = getItem(baseViewHolder.getLayoutPosition());
            OrderDetailActivity.goActivity(mActivity, order.getId(), isUser);
        });
        baseViewHolder.getView(R.id.llShop).setOnClickListener((view) -> {
            Order order = getItem(baseViewHolder.getLayoutPosition());
            ShopDetailActivity.goActivity(mActivity, false, order.getShopId());
        });
        baseViewHolder.getView(R.id.tvContactShop).setOnClickListener((view) -> contactShop(baseViewHolder.getLayoutPosition()));
        baseViewHolder.getView(R.id.tvContactUser).setOnClickListener((view) -> contactUser(baseViewHolder.getLayoutPosition()));
        baseViewHolder.getView(R.id.tvPay).setOnClickListener((view) -> pay(baseViewHolder.getLayoutPosition()));
        baseViewHolder.getView(R.id.tvSend).setOnClickListener((view) -> sendShip(baseViewHolder.getLayoutPosition()));
        baseViewHolder.getView(R.id.tvCancel).setOnClickListener((view) -> cancel(baseViewHolder.getLayoutPosition()));
        baseViewHolder.getView(R.id.tvRefund).setOnClickListener((view) -> refund(baseViewHolder.getLayoutPosition()));
        baseViewHolder.getView(R.id.tvConfirm).setOnClickListener((view) -> confirm(baseViewHolder.getLayoutPosition()));
        baseViewHolder.getView(R.id.tvShip).setOnClickListener((view) -> ship(baseViewHolder.getLayoutPosition()));
        baseViewHolder.getView(R.id.tvReview).setOnClickListener((view) -> review(baseViewHolder.getLayoutPosition()));
        baseViewHolder.getView(R.id.tvAgainRefund).setOnClickListener((view) -> refund(baseViewHolder.getLayoutPosition()));
        baseViewHolder.getView(R.id.tvArbitration).setOnClickListener((view) -> arbitration(baseViewHolder.getLayoutPosition()));
        baseViewHolder.getView(R.id.tvCheckRefund).setOnClickListener((view) -> checkRefund(baseViewHolder.getLayoutPosition()));
        baseViewHolder.getView(R.id.tvRefundShip).setOnClickListener((view) -> refundShip(baseViewHolder.getLayoutPosition()));
        baseViewHolder.getView(R.id.tvSeeReview).setOnClickListener((view) -> seeReview(baseViewHolder.getLayoutPosition()));
        baseViewHolder.getView(R.id.tvPostage).setOnClickListener((view) -> changePostage(baseViewHolder.getLayoutPosition()));
    }

    /**
     * Shows a dialog prefilled with the current shipping fee formatted by price2Str, then parses
     * the entered text as a whole integer. Empty input or text like "12.5" shows the error toast
     * and sends nothing, while "12" sends shippingFee 12 in the body of changeShippingFee.
     */
    private void changePostage(int position) {
        final Order order = getItem(position);
        // The null check means a position that no longer resolves to an order opens no dialog.
        if (order != null) {
            ViewUtils.showUpdatePostage(mActivity, BigDecimalHelp.price2Str(order.getShippingFee()), (str) -> {
                if (TextUtils.isEmpty(str)) {
                    ToastUtils.toast("您输入的价格有误，请重新输入！");
                } else {
                    int price = 0;
                    try {
                        price = Integer.parseInt(str);
                    } catch (NumberFormatException e) {
                        ToastUtils.toast("您输入的价格有误，请重新输入！");
                        return;
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("shippingFee", price);
                    Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).changeShippingFee(order.getId(), map);
                    HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody result) {
                            // Posting orderRefresh lets order screens reload and show the new fee;
                            // the adapter does not update its own row.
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
     * Opens chat with the buyer's id and nickname, and builds the avatar URL by prefixing the same
     * image base used when loading the header.
     */
    private void contactUser(int position) {
        Order order = getItem(position);
        User user = mapUser.get(order.getUserId());
        ChatActivity.goActivity(mActivity, user.getId(), user.getNickName(), "http://cdn.shop.example/" + user.getAvatar(), null);
    }

    private void contactShop(int position) {
        Order order = getItem(position);
        Shop shop = mapShop.get(order.getShopId());
        // The chat target is the shop's userId, not the shop id, so the message goes to the shop
        // owner's account.
        ChatActivity.goActivity(mActivity, shop.getUserId(), shop.getName(), "http://cdn.shop.example/" + shop.getLogo(), null);
    }

    /**
     * Wraps the single order in a list because PaymentActivity takes a list of orders.
     */
    private void pay(int position) {
        Order order = getItem(position);
        ArrayList<Order> orderList = new ArrayList<>();
        orderList.add(order);
        PaymentActivity.goActivity(mActivity, orderList);
    }

    private void cancel(int position) {
        // The order is read inside the confirm callback, so it is resolved by the captured
        // position only after the user agrees; on success only a refresh event is posted, with no
        // toast.
        ViewUtils.showDeleteAlert(mActivity, "确定取消订单？", (dialog, which) -> {
            Order order = getItem(position);
            Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).deleteOrder(order.getId());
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
        });
    }

    private void refund(int position) {
        Order order = getItem(position);
        RefundActivity.goActivity(mActivity, order);
    }

    /**
     * In this adapter tvConfirm appears for the buyer at status 50 and for the shop at 161. Both
     * branches ask for the pay password and send it as an MD5 digest under "password", differing
     * only in which endpoint they call.
     */
    private void confirm(int position) {
        Order order = getItem(position);
        if (order.getStatus() == 161) {  //退货中，由卖家确认收到退货
            ViewUtils.showPayPassword(mActivity, (String password) -> {
                Map<String, Object> map = new HashMap<>();
                // Lowercasing makes the digest lowercase hex whatever case encryptMD5ToString
                // returns.
                map.put("password", EncryptUtils.encryptMD5ToString(password).toLowerCase());
                Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).shopConfirmReceipt(order.getId(), map);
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
            });
        } else { //其他情况
            ViewUtils.showPayPassword(mActivity, (String password) -> {
                Map<String, Object> map = new HashMap<>();
                map.put("password", EncryptUtils.encryptMD5ToString(password).toLowerCase());
                // Any status other than 161 goes to confirmReceipt.
                Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).confirmReceipt(order.getId(), map);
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
            });
        }
    }

    private void ship(int position) {
        Order order = getItem(position);
        ShipActivity.goActivity(mActivity, order.getId());
    }

    private void review(int position) {
        Order order = getItem(position);
        ReviewActivity.goActivity(mActivity, order);
    }

    private void seeReview(int position) {
        Order order = getItem(position);
        SeeReviewActivity.goActivity(mActivity, order, isUser);
    }

    private void arbitration(int position) {
        Order order = getItem(position);
        ArbitrationActivity.goActivity(mActivity, order.getId(), isUser);
    }

    /**
     * Opens SendShipActivity with mode 10 for the shop's initial shipment; refundShip opens the
     * same screen with 20.
     */
    private void sendShip(int position) {
        Order order = getItem(position);
        SendShipActivity.goActivity(mActivity, order.getId(), 10);
    }

    private void checkRefund(int position) {
        Order order = getItem(position);
        CheckRefundActivity.goActivity(mActivity, order.getId());
    }

    /**
     * Reached from tvRefundShip, which only the buyer sees at status 151.
     */
    private void refundShip(int position) {
        Order order = getItem(position);
        SendShipActivity.goActivity(mActivity, order.getId(), 20);
    }

    /**
     * Lists an order's lines and is reused with isOrderDetail true, where a tap opens the product
     * instead of the order.
     */
    public static class ProductAdapter extends BaseQuickAdapter<OrderLine, BaseViewHolder> {

        private Activity mActivity;
        private boolean isUser;
        private Order mOrder;
        private boolean isOrderDetail;

        public ProductAdapter(Activity activity, Order order, boolean isUser, boolean isOrderDetail) {
            // Backed by the order's own line list, and keeps the order so a tap can open its
            // detail.
            super(R.layout.item_order_product, order.getOrderLines());
            mActivity = activity;
            mOrder = order;
            this.isUser = isUser;
            this.isOrderDetail = isOrderDetail;
        }

        private User mUser;

        @Override
        protected void convert(BaseViewHolder baseViewHolder, OrderLine orderLine) {
            ImageView ivProduct = baseViewHolder.getView(R.id.ivProduct);
            String mainImage = MyUtils.getImgMain(orderLine.getImages());
            GlideUtils.load(mActivity, "http://cdn.shop.example/", mainImage + "?x-oss-process=style/414_414", ivProduct);
            baseViewHolder.setText(R.id.tvName, orderLine.getProductName());
            baseViewHolder.setText(R.id.tvPrice, BigDecimalHelp.price2StrRMB(orderLine.getPrice()));
            baseViewHolder.setText(R.id.tvQuantity, String.format(Locale.getDefault(), "x%d", orderLine.getQuantity()));
            // The listener is reset on each bind so a recycled holder acts on the line now shown.
            baseViewHolder.itemView.setOnClickListener((view) -> {
                if (isOrderDetail) {
                    ProductDetailActivity.goActivity(mActivity, orderLine.getProductId(), false);
                } else {
                    OrderDetailActivity.goActivity(mActivity, mOrder.getId(), isUser);
                }
            });
        }

    }
}
