/*
 * Shows the signed-in user's profile page, with avatar, nickname, level, order counts per status,
 * balance and shop entry, and opens another screen for each tapped row. Each onResume while the
 * fragment is visible requests the profile over HTTP. On success the response takes the locally
 * saved token, is written back through SPUtils and kept in mUser, and then setData copies it into
 * the bound views. Clicks reach onClick, which switches on the view id; the points row passes
 * mUser on, which stays null until the first profile response arrives.
 */
package com.dranodor.kljiyou.fragment.start;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.User;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.LogUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.address.AddressActivity;
import com.dranodor.kljiyou.activity.mine.AccountManagerActivity;
import com.dranodor.kljiyou.activity.mine.BalanceActivity;
import com.dranodor.kljiyou.activity.mine.FavoriteActivity;
import com.dranodor.kljiyou.activity.mine.MyBidsActivity;
import com.dranodor.kljiyou.activity.mine.MyCouponActivity;
import com.dranodor.kljiyou.activity.mine.MyPointActivity;
import com.dranodor.kljiyou.activity.mine.MyPurchasedActivity;
import com.dranodor.kljiyou.activity.mine.RecommendActivity;
import com.dranodor.kljiyou.activity.mine.SettingActivity;
import com.dranodor.kljiyou.activity.notice.ChatActivity;
import com.dranodor.kljiyou.activity.order.OrderActivity;
import com.dranodor.kljiyou.activity.order.OrderSingleActivity;
import com.dranodor.kljiyou.activity.shop.ShopActivity;
import com.dranodor.kljiyou.activity.start.WebActivity;
import com.dranodor.kljiyou.base.BaseFragment;
import com.dranodor.kljiyou.utils.MyUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;

import retrofit2.Call;

public class MineFragment extends BaseFragment<MineFragment> {
  /**
   * Shown as the settings icon by initView; tapping it opens SettingActivity.
   */
  @BindView(R.id.ivRight)
  ImageView ivRight;
  @BindView(R.id.civAvatar)
  CircleImageView civAvatar;
  @BindView(R.id.tvName)
  TextView tvName;
  @BindView(R.id.tvWaitPayIndex)
  TextView tvWaitPayIndex;
  @BindView(R.id.tvWaitSendIndex)
  TextView tvWaitSendIndex;
  @BindView(R.id.tvWaitGetIndex)
  TextView tvWaitGetIndex;
  @BindView(R.id.tvWaitCommentIndex)
  TextView tvWaitCommentIndex;
  @BindView(R.id.tvMyAssets)
  TextView tvMyAssets;
  @BindView(R.id.tvGender)
  TextView tvGender;
  @BindView(R.id.tvShop)
  TextView tvShop;
  /**
   * Latest profile from the server; null until getData succeeds, and setData does nothing while it
   * is null.
   */
  private User mUser;

  /**
   * No arguments are needed, so the bundle stays empty.
   */
  public static MineFragment newFragment() {
    Bundle bundle = new Bundle();
    return newInstance(MineFragment.class, bundle);
  }

  @Override
  protected int initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return R.layout.fragment_mine;
  }

  @Override
  protected void initView(View view, @Nullable Bundle savedInstanceState) {
    initTop(getString(R.string.me));

    ivRight.setVisibility(View.VISIBLE);
    ivRight.setImageResource(R.mipmap.nav_btn_setting);
  }

  @Override
  protected void initData(Bundle savedInstanceState) {
  }

  @Override
  public void onResume() {
    super.onResume();
    LogUtils.d("MineFragment是否显示的状态：" + isVisible());
    // isVisible is false for a fragment that is hidden or not added, so in that state resuming
    // sends no request.
    if (isVisible()) {//显示状态
      getData();
    }
  }

  private void getData() {
    Call<User> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).myProfile();
    HttpUtils.enqueue(call, new HttpUtils.CallBack<User>() {
      @Override
      public void onSuccess(User result) {
        // A null ivRight means the views are not bound when the response arrives, so the result is
        // dropped and nothing is saved.
        if (result != null && ivRight != null) {
          User user = SPUtils.getUser();
          // The saved user's token is copied onto the fresh profile first, so replacing the stored
          // user does not lose the token it held.
          result.setUserToken(user.getUserToken());
          SPUtils.setUser(result);
          mUser = result;
          setData();
        }
      }

      @Override
      public void onFailure(int httpCode, String errorMessage) {
        MyUtils.httpFailure(mActivity, httpCode, errorMessage);
      }
    });
  }

  private void setData() {
    // The same bound-view check as in getData, so a call without views does nothing.
    if (mUser != null && tvName != null) {
      GlideUtils.load(mActivity, "http://cdn.mall.example/", mUser.getAvatar(), civAvatar);
      tvName.setText(mUser.getNickName());
      // The level code is shown with a prefix, e.g. level code 3 gives "Lv.3".
      tvGender.setText("Lv." + mUser.getLevelCode());

      // Each badge is hidden at zero and shown otherwise. Its text is set either way, so 2 pending
      // payments shows "2" and a later 0 hides the badge.
      if (mUser.getoNumPendingPayment() == 0) {
        tvWaitPayIndex.setVisibility(View.GONE);
      } else {
        tvWaitPayIndex.setVisibility(View.VISIBLE);
      }
      tvWaitPayIndex.setText(String.valueOf(mUser.getoNumPendingPayment()));

      if (mUser.getoNumPendingShip() == 0) {
        tvWaitSendIndex.setVisibility(View.GONE);
      } else {
        tvWaitSendIndex.setVisibility(View.VISIBLE);
      }
      tvWaitSendIndex.setText(String.valueOf(mUser.getoNumPendingShip()));

      if (mUser.getoNumShipping() == 0) {
        tvWaitGetIndex.setVisibility(View.GONE);
      } else {
        tvWaitGetIndex.setVisibility(View.VISIBLE);
      }
      tvWaitGetIndex.setText(String.valueOf(mUser.getoNumShipping()));

      if (mUser.getoNumPendingReview() == 0) {
        tvWaitCommentIndex.setVisibility(View.GONE);
      } else {
        tvWaitCommentIndex.setVisibility(View.VISIBLE);
      }
      tvWaitCommentIndex.setText(String.valueOf(mUser.getoNumPendingReview()));

      // Two decimals with the yuan sign, e.g. a balance of 12.5 shows "¥12.50". The default locale
      // picks the decimal separator, so some locales show a comma.
      tvMyAssets.setText(String.format(Locale.getDefault(), "¥%.2f", mUser.getBalance()));
      // Only the label changes; a tap on llShop opens ShopActivity in both cases.
      if (mUser.isHasShop()) {
        tvShop.setText("我的店铺");
      } else {
        tvShop.setText("我要开店");
      }
    }
  }

  @OnClick({R.id.ivRight, R.id.rlFavorite, R.id.rlWaitPay, R.id.rlWaitSend,
    R.id.rlWaitGet, R.id.rlWaitComment, R.id.rlMyAssets, R.id.rlAddress,
    R.id.tvAccount, R.id.tvMyOrder, R.id.rlContact, R.id.rlAbout,
    R.id.rlGift, R.id.llShop, R.id.llMyCoupon, R.id.llMyPoint,
    R.id.llMyBids, R.id.llMyPurchased})
  public void onClick(View view) {
    // Ids with no case fall through and do nothing. An id is delivered here only if it is also
    // listed in the @OnClick annotation.
    switch (view.getId()) {
      case R.id.ivRight://设置
        SettingActivity.goActivity(mFragment);
        break;
      case R.id.tvAccount://账户管理
        AccountManagerActivity.goActivity(mFragment);
        break;
      case R.id.tvMyOrder://我的订单
        OrderActivity.goActivity(mActivity);
        break;
      case R.id.rlFavorite://我的收藏
        FavoriteActivity.goActivity(mActivity);
        break;
      case R.id.rlWaitPay://待支付
        // The integer chooses which order status OrderSingleActivity lists, so each value must
        // match what that screen expects.
        OrderSingleActivity.goActivity(mActivity, 1);
        break;
      case R.id.rlWaitSend://发货中
        OrderSingleActivity.goActivity(mActivity, 20);
        break;
      case R.id.rlWaitGet://配货中
        OrderSingleActivity.goActivity(mActivity, 50);
        break;
      case R.id.rlWaitComment://待评论
        OrderSingleActivity.goActivity(mActivity, 98);
        break;
      case R.id.rlMyAssets://我的余额
        BalanceActivity.goActivity(mActivity);
        break;
      case R.id.rlAddress://地址
        AddressActivity.goActivity(mActivity, false, 0);
        break;
      case R.id.rlContact://联系客服
        ChatActivity.goActivity(mActivity, "mall_service", "快乐客服", null, null);
        break;
      case R.id.rlAbout://关于
        WebActivity.goActivity(mActivity, "关于", "https://www.mall.example/web/faq/tag/about");
        break;
      case R.id.rlGift://领取感恩礼包
        RecommendActivity.goActivity(mActivity);
        break;
      case R.id.llShop:
        ShopActivity.goActivity(mActivity);
        break;
      case R.id.llMyCoupon://优惠券
        MyCouponActivity.goActivity(mActivity);
        break;
      case R.id.llMyPoint://积分
        // mUser is passed as it stands, so it is null if tapped before the first profile response.
        MyPointActivity.goActivity(mActivity, mUser);
        break;
      case R.id.llMyBids://我的竞拍
        MyBidsActivity.goActivity(mActivity);
        break;
      case R.id.llMyPurchased://我的一元购
        MyPurchasedActivity.goActivity(mActivity);
        break;
    }
  }
}
