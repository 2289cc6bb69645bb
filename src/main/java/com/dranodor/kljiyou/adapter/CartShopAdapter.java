/*
 * Lists the shops in the cart, each row showing its name, logo, a postage line and a nested list
 * of its cart lines run by a new CartAdapter. The shop's own cart list goes to that child adapter,
 * so deletions there shrink shoppingCartList, and onDeleteEmpty later checks it to drop the shop
 * row. selectAll writes the selection flag on every cart line and posts the same cartSelect event
 * the child adapters use.
 */
package com.dranodor.kljiyou.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dranodor.base.domain.Cart;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.Shop;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.shop.ShopDetailActivity;
import com.dranodor.kljiyou.utils.ViewUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CartShopAdapter extends BaseQuickAdapter<Shop, BaseViewHolder> {

    private Fragment mFragment;

    public CartShopAdapter(Fragment fragment) {
        super(R.layout.item_cart_shop, new ArrayList<>());
        mFragment = fragment;
    }

    @Override
    protected void convert(BaseViewHolder holder, Shop cartShop) {

        // 设置店铺名称
        String name = cartShop.getName();
        holder.setText(R.id.tvShopName, name);

        // 为店铺添加点击事件
        holder.addOnClickListener(R.id.llShop);

        // 设置店铺logo
        CircleImageView ivLogo = holder.getView(R.id.ivLogo);
        GlideUtils.load(mFragment, "http://cdn.shop.example/", cartShop.getLogo(), ivLogo);

        // 设置运费信息
        Drawable icon;
        String showPostage;
        BigDecimal postage = cartShop.getPostage();
        BigDecimal freePostage = cartShop.getFreePostage();
        // Zero postage shows free shipping; otherwise a positive freePostage adds the threshold.
        // With postage 8 and freePostage 99 the text reads "运费：￥8.0，购满￥99.0免邮", and with
        // freePostage 0 only "运费：￥8.0". compareTo ignores scale, so 0.00 counts as zero.
        if (postage.compareTo(BigDecimal.ZERO) == 0) {
            showPostage = "免运费";
            icon = ViewUtils.getDrawable(mFragment.getContext(), R.drawable.shape_cart_item_2);
        } else {
            icon = ViewUtils.getDrawable(mFragment.getContext(), R.drawable.shape_cart_item);
            if (freePostage.compareTo(BigDecimal.ZERO) == 1) {
                showPostage = String.format("运费：￥%.1f，购满￥%.1f免邮", postage, freePostage);
            } else {
                showPostage = String.format("运费：￥%.1f", postage);
            }
        }
        TextView tvPostage = holder.getView(R.id.tvPostage);
        tvPostage.setText(showPostage);
        tvPostage.setCompoundDrawables(icon, null, null, null);

        // 初始化商品列表
        RecyclerView rvCartProduct = holder.getView(R.id.rvCart);
        rvCartProduct.setLayoutManager(new LinearLayoutManager(mFragment.getActivity()));

        // Each bind builds a new child adapter and hands it this row's position, which it returns
        // with its delete event.
        int position = holder.getLayoutPosition();
        List<Cart> list = cartShop.getShoppingCartList();
        CartAdapter adapter = new CartAdapter(mFragment, position, list);
        rvCartProduct.setAdapter(adapter);
    }

    /**
     * 查看当前店铺的详情
     */
    public void goShop(int position) {
        Shop cartShop = getItem(position);
        ShopDetailActivity.goActivity(mFragment.getActivity(), false, cartShop.getId());
    }

    /**
     * 判断店铺下面是购物车是否为空了
     */
    public void onDeleteEmpty(int position) {
        // The shop row is removed only when its cart list has no lines left.
        Shop cartShop = getItem(position);
        if (cartShop.getShoppingCartList().size() == 0) {
            remove(position);
        }
    }

    /**
     * 设置全选或者全不选
     */
    public void selectAll(boolean isSelectAll) {

        // 设置所有数据全选或者全不选
        List<Shop> cartShops = getData();
        // Every line in every shop is set, then notifyDataSetChanged rebinds all shop rows,
        // building fresh child adapters that show the new checkbox states.
        for (Shop cartShop : cartShops) {
            List<Cart> carts = cartShop.getShoppingCartList();
            for (Cart cart : carts) {
                cart.setSelectInCart(isSelectAll);
            }
        }

        // 刷新列表
        notifyDataSetChanged();

        // send rxEvent for refresh
        RxEvent<String> event = new RxEvent<>(RxEvent.ID.cartSelect, "");
        RxUtils.get().post(event);
    }
}
