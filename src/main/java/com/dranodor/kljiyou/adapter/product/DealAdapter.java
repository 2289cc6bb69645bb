/*
 * Binds each auction Deal to an item_product row inside a DealFragment, reading the fragment's
 * filter status to pick one of three layouts: ongoing bids, ended auctions, or won lots awaiting
 * payment. convert loads the main image and name, then hands off to initAttended, initClosed or
 * initOrder, which fill the price and time lines and decide whether the row's button is shown. Row
 * and button clicks find the Deal by the holder's current layout position and go either through
 * goDetail or straight to order confirmation. getPayProduct separately gathers the products of
 * every status-20 deal in the adapter's data.
 */
package com.dranodor.kljiyou.adapter.product;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dranodor.base.domain.Deal;
import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.TimeUnit;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.TimeUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.order.ConfirmOrderActivity;
import com.dranodor.kljiyou.activity.order.OrderDetailActivity;
import com.dranodor.kljiyou.activity.product.ProductCompeteActivity;
import com.dranodor.kljiyou.fragment.start.DealFragment;
import com.dranodor.kljiyou.utils.BigDecimalHelp;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DealAdapter extends BaseQuickAdapter<Deal, BaseViewHolder> {

    /**
     * The owning list screen; its filter status decides both which block convert draws and where
     * goDetail navigates.
     */
    private DealFragment mFragment;

    public DealAdapter(Fragment fragment) {
        super(R.layout.item_product);
        // The cast means the adapter only works when created with a DealFragment; any other
        // Fragment throws ClassCastException here.
        mFragment = (DealFragment) fragment;
    }

    @Override
    protected void convert(final BaseViewHolder holder, Deal deal) {
        Product product = deal.getProduct();

        // Deals without a product are left unbound, with no image, text or click handler set.
        if (product != null) {
            // 图片
            String image = MyUtils.getImgMain(product.getImages());
            ImageView ivProduct = holder.getView(R.id.ivProduct);
            // The image key gets a processing-style query suffix appended before being resolved
            // against the CDN base, so image must be the relative key returned by getImgMain.
            GlideUtils.load(mFragment, "http://cdn.auction.example/", image + "?x-oss-process=style/414_414", ivProduct);
            // 名称
            holder.setText(R.id.tvName, product.getProductName());
            // 不同区块
            switch (mFragment.getFilterStatus()) {
                // Filter 0 draws the bidding block, 1 the ended block and 2 the payment block; any
                // other value sets no price or remaining-time text.
                case 0:
                    initAttended(holder, deal);
                    break;
                case 1:
                    initClosed(holder, deal);
                    break;
                case 2:
                    initOrder(holder, deal);
                    break;
            }
            // 点击跳转
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so the
                    // click still maps to the right Deal after items shift.
                    goDetail(holder.getLayoutPosition());
                }
            });
        }
    }

    /**
     * 初始化竞拍中
     */
    private void initAttended(final BaseViewHolder holder, Deal deal) {
        // 数据
        Product product = deal.getProduct();
        String tip;
        // Status -1 labels the price as out (出局) and shows the button, since setGone with true
        // means visible in BaseViewHolder; any other status labels it as leading (领先) and hides
        // the button.
        if (deal.getStatus() == -1) {
            tip = "出局";
            holder.setGone(R.id.btn, true);
        } else {
            tip = "领先";
            holder.setGone(R.id.btn, false);
        }
        String price = String.format("当前价：%s %s", BigDecimalHelp.price2StrRMB(product.getPrice()), tip);

        long endTime;
        // A positive end time on the product wins; otherwise the auction's real end time is used,
        // so getAuction must be non-null when the product's end time is zero or less.
        if (product.getEndTime() > 0) {
            endTime = product.getEndTime();
        } else {
            endTime = product.getAuction().getRealEndTime();
        }
        // The remaining span is end time minus now; for example, an end time 60000 ahead of now
        // passes 60000 to TimeUnit.getBetween, whose getStr2 text fills the countdown.
        TimeUnit timeUnit = TimeUnit.getBetween(endTime - TimeUtils.getCurrentLong());
        String left = String.format("距结束还剩%s", timeUnit.getStr2());
        // 输出
        holder.setText(R.id.tvPrice, price);
        holder.setText(R.id.tvLeft, left);

        holder.addOnClickListener(R.id.btn);
        holder.setText(R.id.btn, "加价");
        // The raise-bid button opens the same bidding page as the row itself, through goDetail.
        holder.getView(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goDetail(holder.getLayoutPosition());
            }
        });
    }

    /**
     * 初始化竞拍结束
     */
    private void initClosed(final BaseViewHolder holder, Deal deal) {
        // 数据
        Product product = deal.getProduct();
        String price;
        holder.setGone(R.id.btn, false);
        // For deal status -1 the product's status separates an unsold lot (product status 10) from
        // one lost to another bidder; only status 20 shows the pay button.
        switch (deal.getStatus()) {
            case -1:
                switch (product.getStatus()) {
                    case 10:
                        price = "流拍 保证金已释放";
                        break;
                    default:
                        price = "未中标 保证金已释放";
                        break;
                }
                break;
            case 10:
                price = "流拍 保证金已释放";
                break;
            case 20:
                price = String.format("中标价：%s 中标", BigDecimalHelp.price2StrRMB(product.getPrice()));
                holder.setGone(R.id.btn, true);
                break;
            case 30:
                price = "已付款";
                break;
            case 40:
                price = "中标未付款 扣除保证金";
                break;
            default:
                price = "未知情况";
                break;
        }
        String left = "竞买已结束";
        // 输出
        holder.setText(R.id.tvPrice, price);
        holder.setText(R.id.tvLeft, left);

        holder.setText(R.id.btn, "付款");
        holder.getView(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pay button skips goDetail and goes straight to order confirmation with the
                // product of the Deal at the clicked position.
                Deal d = getItem(holder.getLayoutPosition());
                ConfirmOrderActivity.goProduct(mFragment.getActivity(), d.getProduct(), 1);
            }
        });
    }

    /**
     * 初始化待付款
     */
    private void initOrder(final BaseViewHolder holder, Deal deal) {
        // 数据
        Product product = deal.getProduct();
        String price;
        holder.setGone(R.id.btn, false);
        // Only status 20 shows the winning price with the pay button visible; 30 shows it as paid,
        // and 40 reports the deposit deducted.
        switch (deal.getStatus()) {
            case 20:
                price = String.format("中标价：%s 未付款", BigDecimalHelp.price2StrRMB(product.getPrice()));
                holder.setGone(R.id.btn, true);
                break;
            case 30:
                price = String.format("中标价：%s 已付款", BigDecimalHelp.price2StrRMB(product.getPrice()));
                break;
            case 40:
                price = "中标未付款 扣除保证金";
                break;
            default:
                price = "未知情况";
                break;
        }
        String left = "竞买成功";
        // 输出
        holder.setText(R.id.tvPrice, price);
        holder.setText(R.id.tvLeft, left);

        holder.setText(R.id.btn, "付款");
        // Despite the pay label, this button follows goDetail, which under this filter opens order
        // confirmation when the deal has no order id and the order detail otherwise.
        holder.getView(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goDetail(holder.getLayoutPosition());
            }
        });
    }

    public void goDetail(int pos) {
        // 数据
        Deal deal = getItem(pos);
        Product product = deal.getProduct();

        if (product != null) {
            // The payment filter routes to order screens; every other filter opens the bidding
            // page for the product id.
            if (mFragment.getFilterStatus() == 2) {
                // 跳转订单
                if (TextUtils.isEmpty(deal.getOrderId())) {
                    ConfirmOrderActivity.goProduct(mFragment.getActivity(), product, 1);
                } else {
                    OrderDetailActivity.goActivity(mFragment.getActivity(), deal.getOrderId(), true);
                }
            } else {
                ProductCompeteActivity.goActivity(mFragment.getActivity(), product.getId());
            }
        }
    }

    /**
     * Builds a new list on each call; status-20 deals without a product are skipped, and an empty
     * adapter yields an empty list.
     */
    public List<Product> getPayProduct() {
        List<Product> list = new ArrayList<>();
        for (Deal d : getData()) {
            if (d.getStatus() == 20) {
                Product p = d.getProduct();
                if (p != null)
                    list.add(p);
            }
        }
        return list;
    }

}
