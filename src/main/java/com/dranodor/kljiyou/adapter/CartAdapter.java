/*
 * Shows the cart lines of one shop (image, name, price, stock hint, quantity and a selection
 * checkbox) and turns taps into detail navigation, selection toggles, deletion and quantity
 * changes. The list passed in is the shop's own cart list, and shopPosition records which shop row
 * owns this adapter. Selection changes stay local, while deletion and quantity changes go to the
 * server first and touch the local Cart only in the success callback. After each change an RxEvent
 * is posted on the RxUtils bus so other views can refresh totals or drop an emptied shop.
 */
package com.dranodor.kljiyou.adapter;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranodor.base.domain.Cart;
import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.utils.DialogUtils;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.product.ProductDetailActivity;
import com.dranodor.kljiyou.utils.BigDecimalHelp;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class CartAdapter extends BaseQuickAdapter<Cart, BaseViewHolder> {

    private Fragment mFragment;
    /**
     * Layout position of the owning row in CartShopAdapter, sent back with the delete event.
     */
    private int shopPosition;

    public CartAdapter(Fragment fragment, int position, List<Cart> data) {
        super(R.layout.item_cart_product, data);
        mFragment = fragment;
        shopPosition = position;
    }

    @Override
    protected void convert(BaseViewHolder holder, Cart item) {
        boolean selectInCart = item.isSelectInCart();
        int quantity = item.getQuantity();
        Product product = item.getProduct();
        // With a null product nothing is bound and no listeners are set, so a recycled holder
        // keeps what it showed before.
        if (product != null) {
            String name = product.getProductName();
            holder.setText(R.id.tvName, name);

            // 显示图片
            String image = MyUtils.getImgMain(product.getImages());
            ImageView ivProduct = holder.getView(R.id.ivProduct);
            GlideUtils.load(mFragment, "http://cdn.shop.example/", image + "?x-oss-process=style/276_276", ivProduct);

            // 是否是限时折扣
            if (product.isBuyLimitDiscount()) {
                // Remaining discount stock. A nonzero per-buyer limit below it is shown instead:
                // total 100 and sold 90 leave 10, so a limit of 5 shows the limit text with 5,
                // while a limit of 0 or 20 shows 10 left.
                int resQuantity = product.getLimitDiscountTotalQuantity() - product.getLimitDiscountSaledQuantity();
                String sResQuantity;
                if (product.getLimitDiscountLimitQuantity() != 0 && product.getLimitDiscountLimitQuantity() < resQuantity) {
                    sResQuantity = String.format(Locale.getDefault(), "限购%d件", product.getLimitDiscountLimitQuantity());
                } else {
                    sResQuantity = String.format(Locale.getDefault(), "仅剩%d件", resQuantity);
                }
                holder.setText(R.id.tvQuantity, sResQuantity);

                // The discount price uses the price_format_0 resource, while the normal price
                // below goes through BigDecimalHelp.
                String price = String.format(mFragment.getString(R.string.price_format_0), product.getLimitDiscountPrice());
                holder.setText(R.id.tvPrice, price);
            } else {
                int resQuantity = product.getTotalQuantity() - product.getSaledQuantity();
                String sResQuantity = String.format(Locale.getDefault(), "仅剩%d件", resQuantity);
                holder.setText(R.id.tvQuantity, sResQuantity);

                String price = BigDecimalHelp.price2StrRMB(product.getPrice());
                holder.setText(R.id.tvPrice, price);
            }

            // 是否已经被选中
            CheckBox cbCart = holder.getView(R.id.cbCart);
                // The box is enabled only while its state is set, then disabled so taps on the box
                // itself do nothing; selection changes come through rlSelect and select().
                cbCart.setEnabled(true);
                cbCart.setChecked(selectInCart);
                cbCart.setEnabled(false);

            // 设置数量
            holder.setText(R.id.tvNumInput, String.valueOf(quantity));

            // Captured at bind time, and every listener below acts on this index;
            // notifyItemChanged rebinds the row, which captures it again.
            int position = holder.getLayoutPosition();

            // 查看产品详情
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goProduct(position);
                }
            });

            // 设置选中
            RelativeLayout rlSelect = holder.getView(R.id.rlSelect);
            rlSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });

            // 删除
            ImageView ivDelete = holder.getView(R.id.ivDelete);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(position);
                }
            });

            // countDown
            TextView tvNumDown = holder.getView(R.id.tvNumDown);
            tvNumDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    countUpAndDown(position, false);
                }
            });

            // countUp
            TextView tvNumUp = holder.getView(R.id.tvNumUp);
            tvNumUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    countUpAndDown(position, true);
                }
            });
        }
    }

    private void goProduct(int position) {
        Cart cart = getItem(position);
        if (cart != null) {
            Product product = cart.getProduct();
            if (product != null) {
                ProductDetailActivity.goActivity(mFragment.getActivity(),
                        product.getId(), false);
            }
        }
    }

    /**
     * Asks for confirmation, then deletes the line on the server. Only after success is the row
     * removed and a cartDelNull event posted with shopPosition. The event is posted after every
     * deletion, whether lines remain or not; CartShopAdapter.onDeleteEmpty drops a shop only when
     * its list is empty. A position at or past the item count does nothing.
     */
    private void delete(int position) {
        int itemCount = getItemCount();
        if (itemCount > position) {
            Cart cart = getItem(position);

            // create dialog
            AlertDialog alert = DialogUtils.createAlert(mFragment.getActivity(), "删除购物车？", "", "确定", "返回", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The Cart was read before the dialog opened, so the request uses the id of
                    // the tapped row.
                    Call<String> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.string).deleteCart(cart.getId());
                    HttpUtils.enqueue(call, new HttpUtils.CallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // remove this Cart Item
                            CartAdapter.this.remove(position);

                            // when the list is null,we will delete the cart shop
                            // remove the item
                            RxEvent<Integer> event = new RxEvent<>(RxEvent.ID.cartDelNull, shopPosition);
                            RxUtils.get().post(event);
                        }

                        @Override
                        public void onFailure(int httpCode, String errorMessage) {
                            MyUtils.httpFailure(mFragment.getActivity(), httpCode, errorMessage);
                        }
                    });
                }
            });
            alert.show();
        }
    }

    /**
     * Flips the line's selection flag in memory only, with no server call. It rebinds the row so
     * the checkbox follows and posts cartSelect so totals can be recomputed.
     */
    private void select(int position) {
        Cart select = getItem(position);

        // set select data
        boolean selectInCart = select.isSelectInCart();
        select.setSelectInCart(!selectInCart);

        // notify data
        notifyItemChanged(position);

        // refresh the top layout
        onCartChange();
    }

    /**
     * @param isUp 数量是否增长
     */
    private void countUpAndDown(int position, boolean isUp) {
        // The new count comes from MyUtils.changeBuyCount and is sent as the quantity field. The
        // Cart and its row keep the old count until the server reports success, so a failed
        // request leaves the quantity unchanged and reports the error through MyUtils.httpFailure.
        Cart cart = getItem(position);
        int quantity = cart.getQuantity();

        // 1 change count
        int count = MyUtils.changeBuyCount(String.valueOf(quantity), isUp);

        // 2 change cart count
        Map<String, Object> map = new HashMap<>();
        map.put("quantity", count);
        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).shoppingCart(cart.getId(), map);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                // successful request
                // 1 modify cart count
                cart.setQuantity(count);

                // 2 notify item change
                notifyItemChanged(position);

                // 3 refresh the top layout
                onCartChange();
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mFragment.getActivity(), httpCode, errorMessage);
            }
        });
    }

    /**
     * The empty payload means the event only signals that selection or quantities changed.
     */
    private void onCartChange() {
        // send message for refresh
        RxEvent<String> event = new RxEvent<>(RxEvent.ID.cartSelect, "");
        RxUtils.get().post(event);
    }
}
