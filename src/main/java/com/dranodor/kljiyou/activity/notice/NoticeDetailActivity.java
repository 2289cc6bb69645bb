/*
 * Shows a notification page in a web view, requested with the user's token in an Authorization
 * header, and turns links the page sends back into navigation. parseUrl reads the item id and a
 * numeric type from each link and opens the matching product, order or auction screen. Bid notices
 * go through disposeAuction, which picks a home or bid screen from an optional subType. Links
 * without an id or type, or whose type is outside 3 to 7, do nothing.
 */
package com.dranodor.kljiyou.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import butterknife.BindView;

import com.dranodor.base.utils.SPUtils;
import com.dranodor.base.view.MyWebView;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.order.OrderDetailActivity;
import com.dranodor.kljiyou.activity.product.AuctionDetailActivity;
import com.dranodor.kljiyou.activity.product.ProductCompeteActivity;
import com.dranodor.kljiyou.activity.product.ProductDetailActivity;
import com.dranodor.kljiyou.activity.start.HomeActivity;
import com.dranodor.kljiyou.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class NoticeDetailActivity extends BaseActivity<NoticeDetailActivity> {
    @BindView(R.id.mwv)
    MyWebView mwv;

    private String noticeId;

    public static void goActivity(Context from, String noticeId) {
        Intent intent = new Intent(from, NoticeDetailActivity.class);
        intent.putExtra("noticeId", noticeId);
        from.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        noticeId = mIntent.getStringExtra("noticeId");
        return R.layout.activity_message;
    }

    @Override
    protected void initView() {
        initTopBack("通知详情");
    }

    @Override
    protected void initData() {
        Map<String, String> header = new HashMap<>();
        // The stored user token is sent as the Authorization header of the page request.
        header.put("Authorization", SPUtils.getUserToken());
        mwv.load("https://www.stamp-shop.example/web/message/detail/" + noticeId, header);
        // Each message posted by the page is handed straight to parseUrl.
        mwv.setMessageListener(this::parseUrl);
    }

    // The page sends a link whose host is the item id and whose query holds type, itemMark and subType
    private void parseUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String id = uri.getHost();
            String type = uri.getQueryParameter("type");
            String itemMark = uri.getQueryParameter("itemMark");
            String subType = uri.getQueryParameter("subType");
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type)) {
                // type must be numeric here; a non-numeric value makes parseInt throw
                // NumberFormatException.
                int ty = Integer.parseInt(type);
                switch (ty) {
                    case 3:
                        ProductDetailActivity.goActivity(mActivity, id, false);
                        break;
                    case 4: // 产品
                        ProductDetailActivity.goActivity(mActivity, id, false);
                        break;
                    case 5: // 竞购
                        disposeAuction(id, subType);
                        break;
                    case 6: // 订单
                        // Example: host 123 with type=6 and itemMark=C opens order 123 with the
                        // flag true; any other itemMark gives false.
                        OrderDetailActivity.goActivity(mActivity, id, "C".equals(itemMark));
                        break;
                    case 7: //　拍卖
                        AuctionDetailActivity.goActivity(mActivity, id);
                        break;
                }
            }
        }
    }

    private void disposeAuction(String id, String subType) {
        // A missing subType falls back to HomeActivity at index 4.
        if (TextUtils.isEmpty(subType)) {
            HomeActivity.goActivity(mActivity, 4);
        } else {
            // Like type, subType must parse as an integer.
            int st = Integer.parseInt(subType);
            switch (st) {
                case 1: // 我要竞购
                    ProductCompeteActivity.goActivity(mActivity, id);
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    // Subtypes 2 through 6 all open home index 4 with the extra argument 1; any
                    // other value besides 1 drops that argument.
                    HomeActivity.goActivity(mActivity, 4, 1);
                    break;
                default:
                    HomeActivity.goActivity(mActivity, 4);
                    break;
            }
        }
    }
}
