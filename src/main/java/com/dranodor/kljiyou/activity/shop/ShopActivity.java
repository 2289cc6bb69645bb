/*
 * Shows the signed-in user's own shop. A static entry point picks a destination from the cached
 * user's shop state, and the screen fetches the shop on every resume and fills the header views
 * from it. A fixed three-column grid of menu tiles sends each tap to another screen by the tile's
 * icon resource, but only once mShop has loaded. The shopper icon toggles the shop between status
 * 0 and -4 through a server call, and flips the local status and redraws the icon only after that
 * call succeeds. mShop is the shared state: getShop sets it, and initShop, updateShopper, the
 * click handlers and closeOrOpen all read it.
 */
package com.dranodor.kljiyou.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Menu;
import com.dranodor.base.domain.Shop;
import com.dranodor.base.domain.User;
import com.dranodor.base.utils.AdapterUtils;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.payment.PaymentActivity;
import com.dranodor.kljiyou.adapter.shop.ShopMenuAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ShareUtils;
import com.dranodor.kljiyou.utils.ShopUtils;
import com.dranodor.kljiyou.utils.ViewUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ShopActivity extends BaseActivity<ShopActivity> {


    @BindView(R.id.rvMenu)
    RecyclerView rvMenu;
    @BindView(R.id.ivLogo)
    CircleImageView ivLogo;
    @BindView(R.id.tvShopName)
    TextView tvShopName;
    @BindView(R.id.tvFavorableRate)
    TextView tvFavorableRate;
    @BindView(R.id.tvOrdersAmount)
    TextView tvOrdersAmount;
    @BindView(R.id.llLogo)
    LinearLayout llLogo;
    @BindView(R.id.ivShopper)
    ImageView ivShopper;
    private ShopMenuAdapter shopMenuAdapter;

    /**
     * Null until the first successful getShop response. The tap handlers check it before use,
     * while initShop's helpers and closeOrOpen run only after it is set.
     */
    private Shop mShop;

    /**
     * Routes by the cached user in this order. No shop opens the shop form with no shop, status -2
     * opens the deposit screen, and -4 or -5 only shows a closed-shop toast. Any other status
     * opens this screen. Because hasShop is checked first, a user without a shop is never routed
     * by status.
     */
    public static void goActivity(Activity from) {
        User user = SPUtils.getUser();
        if (!user.isHasShop()) {
            OpenShopActivity.goActivity(from, null);
        } else if (user.getShopStatus() == -2) {
            ShopDepositActivity.goActivity(from);
        } else if (user.getShopStatus() == -4 || user.getShopStatus() == -5) {
            ToastUtils.toast("您的店铺已关闭，请联系客服");
        } else {
            Intent intent = new Intent(from, ShopActivity.class);
            from.startActivity(intent);
        }
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_shop;
    }

    @Override
    protected void initView() {
        initTopBackMessage("我的店铺");
        // Three columns, so the ten tiles built in initMenu lay out as rows of 3, 3, 3 and 1.
        rvMenu.setLayoutManager(new GridLayoutManager(mActivity, 3));
        shopMenuAdapter = new ShopMenuAdapter(mActivity);

        rvMenu.setAdapter(shopMenuAdapter);
        rvMenu.setFocusable(false);

        AdapterUtils.setClickListener(rvMenu, new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tiles are matched by icon resource id rather than by position, so reordering
                // initMenu does not change what a tile opens. An icon with no case here does
                // nothing.
                Menu menu = shopMenuAdapter.getItem(position);
                // Taps that arrive before getShop has returned a shop are ignored.
                if (mShop != null) {
                    switch (menu.getIcon()) {
                        case R.mipmap.ic_shop_classify:
                            ClassifyManagerActivity.goActivity(mActivity, mShop);
                            break;
                        case R.mipmap.ic_shop_auction:
                            AuctionManagerActivity.goActivity(mActivity, mShop.getId());
                            break;
                        case R.mipmap.ic_shop_order:
                            ShopOrderActivity.goActivity(mActivity);
                            break;
                        case R.mipmap.ic_shop_settings:
                            OpenShopActivity.goActivity(mActivity, mShop);
                            break;
                        case R.mipmap.ic_shop_preview:
                            ShopDetailActivity.goActivity(mActivity, false, mShop.getId());
                            break;
                        case R.mipmap.ic_shop_wechact:
                            // Shares the shop's public page, built from its id, with a logo URL
                            // made of the CDN prefix plus the shop's logo path.
                            ShareUtils.showShareUI(mActivity, mShop.getName(),
                                    "我在“示例商城”开了一家店，赶快来逛逛吧。",
                                    String.format("https://www.shop.example/web/shop/detail/%s?forShare=true", mShop.getId()),
                                    "http://cdn.shop.example/" + mShop.getLogo(),
                                    null, 0, null);
                            break;
                        case R.mipmap.ic_shop_money:
                            // compareTo returns 1 only when the deposit is above zero, for example
                            // 500 against ZERO. So a null, zero or negative deposit opens the
                            // payment screen, and only a positive one shows the already-paid
                            // toast.
                            if (mShop.getDeposit() == null || mShop.getDeposit().compareTo(BigDecimal.ZERO) != 1)
                                PaymentActivity.goActivity(mActivity, 10, null);
                            else
                                ToastUtils.toast("保证金已缴纳");
                            break;
                        case R.mipmap.ic_shop_off:
                            ShopCouponActivity.goActivity(mActivity);
                            break;
                        case R.mipmap.ic_shop_send:
                            // Shops with auction permission get the ViewUtils send-product
                            // chooser; others go straight to the product form with their shop id.
                            if (mShop.isHasAuctionPermission())
                                ViewUtils.showSendProduct(mActivity, mShop, "");
                            else
                                AddProductActivity.goActivity(mActivity, mShop.getId(), null, 0, null, false);
                            break;
                        case R.mipmap.ic_shop_gds:
                            SellingProductActivity.goActivity(mActivity, mShop);
                            break;
                    }
                }

            }
        });
    }

    @Override
    protected void initData() {
        initMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in initData refreshes the header and mShop each time the user
        // comes back from a sub-screen, for example after editing the shop settings.
        getShop();
    }

    private void initMenu() {
        List<Menu> list = new ArrayList<>();
        Menu menu;
        menu = new Menu(R.mipmap.ic_shop_gds, "在售商品");
        list.add(menu);
        menu = new Menu(R.mipmap.ic_shop_auction, "竞买管理");
        list.add(menu);
        menu = new Menu(R.mipmap.ic_shop_send, "发布商品");
        list.add(menu);
        menu = new Menu(R.mipmap.ic_shop_classify, "分类管理");
        list.add(menu);
        menu = new Menu(R.mipmap.ic_shop_order, "订单管理");
        list.add(menu);
        menu = new Menu(R.mipmap.ic_shop_settings, "店铺设置");
        list.add(menu);
        menu = new Menu(R.mipmap.ic_shop_off, "优惠券管理");
        list.add(menu);
        menu = new Menu(R.mipmap.ic_shop_preview, "店铺预览");
        list.add(menu);
        menu = new Menu(R.mipmap.ic_shop_money, "经营保证金");
        list.add(menu);
        menu = new Menu(R.mipmap.ic_shop_wechact, "微信分享");
        list.add(menu);
        // List order is display order; the click mapping does not depend on it.
        AdapterUtils.newData(shopMenuAdapter, list);
    }

    private void getShop() {
        Call<Shop> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).myShop();
        HttpUtils.enqueue(call, new HttpUtils.CallBack<Shop>() {
            @Override
            public void onSuccess(Shop result) {
                // A null result keeps any earlier mShop. The rvMenu check skips the update when
                // the bound views are no longer present.
                if (result != null && rvMenu != null) {
                    mShop = result;
                    initShop();
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    private void initShop() {
        if (mShop != null) {
            GlideUtils.load(mActivity, "http://cdn.shop.example/", mShop.getLogo(), ivLogo);
            tvShopName.setText(mShop.getName());
            // The returned pair is used as [image resource, count]. For example, {icon, 3} adds
            // three copies of that icon. llLogo is cleared first so that repeated resumes do not
            // stack the icons.
            int[] level = ShopUtils.getShopLevel(mShop.getLevelCode());
            llLogo.removeAllViews();
            for (int i = 0; i < level[1]; i++) {
                ImageView logo = new ImageView(mActivity);
                logo.setImageResource(level[0]);
                llLogo.addView(logo);
            }
            tvOrdersAmount.setText(String.format(getString(R.string.shop_orders_amount),
                    mShop.getOrdersCount()));
            tvFavorableRate.setText(String.format("好评率%s", mShop.getFavorableRateDisplay()));
            updateShopper();
        }
    }

    /**
     * Only status 0 counts as open; every other value, including the -4 set by closeOrOpen, shows
     * the closed image.
     */
    private void updateShopper() {
        if (mShop.getStatus() == 0) {
            ivShopper.setImageResource(R.mipmap.shoper_open);
        } else {
            ivShopper.setImageResource(R.mipmap.shoper_close);
        }
    }


    @OnClick({R.id.ivShopper, R.id.rlShop})
    public void onViewClicked(View view) {
        // Taps are ignored until mShop is loaded.
        if (mShop == null)
            return;
        switch (view.getId()) {
            case R.id.ivShopper:
                // Closing an open shop goes through the ViewUtils.closeShop dialog, whose listener
                // sends the request; reopening sends it at once.
                if (mShop.getStatus() == 0) {
                    ViewUtils.closeShop(mActivity, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            closeOrOpen();
                        }
                    });
                } else {
                    closeOrOpen();
                }
                break;
            case R.id.rlShop:
                TransactionRecordActivity.goActivity(mActivity, mShop);
                break;
        }
    }

    private void closeOrOpen() {
        // The body carries only the target status: -4 when the shop is currently 0, otherwise 0.
        Map<String, Object> map = new HashMap<>();
        if (mShop.getStatus() == 0)
            map.put("status", -4);
        else
            map.put("status", 0);
        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).closeOrOpen(map);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                // Flips the local status by the same rule the request used, without refetching the
                // shop, then redraws the icon from it.
                if (mShop.getStatus() == 0)
                    mShop.setStatus(-4);
                else
                    mShop.setStatus(0);
                updateShopper();
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                // On failure the local status and icon stay as they were.
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }



}
