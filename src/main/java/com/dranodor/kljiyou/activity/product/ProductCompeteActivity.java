/*
 * Shows one auction lot, identified by the productId extra, and lets the user bid on it, save it,
 * sign up for it and pay its deposit. Each onStart reloads the lot; setData then fills the banner,
 * prices, bid record, rule rows and tabs, and updateBottom picks the bottom bar from the auction
 * status. Bid events pushed through RxUtils update mProduct and redraw the bid area in place. A
 * Mina for this product is opened while the bidding bar is shown, and closed when the countdown
 * ends or the screen is destroyed. mProduct, price and bidPrice are shared by every handler and
 * stay unset until the first load succeeds.
 */
package com.dranodor.kljiyou.activity.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.dranodor.base.domain.Auction;
import com.dranodor.base.domain.Bid;
import com.dranodor.base.domain.Favorite;
import com.dranodor.base.domain.HttpError;
import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.response.FavoriteCount;
import com.dranodor.base.utils.AdapterUtils;
import com.dranodor.base.utils.FragmentUtils;
import com.dranodor.base.utils.GsonUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.base.utils.ScreenUtils;
import com.dranodor.base.utils.TextViewHelper;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.notice.ChatActivity;
import com.dranodor.kljiyou.activity.payment.PaymentActivity;
import com.dranodor.kljiyou.activity.product.other.BidActivity;
import com.dranodor.kljiyou.activity.product.other.BigImgActivity;
import com.dranodor.kljiyou.activity.shop.ShopDetailActivity;
import com.dranodor.kljiyou.activity.start.WebActivity;
import com.dranodor.kljiyou.adapter.BidAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.fragment.product.CompeteDescFragment;
import com.dranodor.kljiyou.fragment.product.DetailFragment;
import com.dranodor.kljiyou.func.Mina;
import com.dranodor.kljiyou.utils.BigDecimalHelp;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ProductUtils;
import com.dranodor.kljiyou.utils.ShareUtils;
import com.dranodor.kljiyou.utils.ViewUtils;
import com.dranodor.kljiyou.widget.CountDownWidget;
import com.dranodor.kljiyou.widget.ShopIntro;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

import rx.Observable;

/**
 * 竞拍商品 Activity
 */
public class ProductCompeteActivity extends BaseActivity<ProductCompeteActivity> {
	@BindView(R.id.tvName)
	TextView tvName;
	@BindView(R.id.tvPrice)
	TextView tvPrice;
	@BindView(R.id.tvCountLook)
	TextView tvCountLook;
	@BindView(R.id.nsvMain)
	NestedScrollView nsvMain;
	@BindView(R.id.tvChat)
	TextView tvChat;
	@BindView(R.id.cbProduct)
	ConvenientBanner<String> cbProduct;
	@BindView(R.id.tvStartPrice)
	TextView tvStartPrice;
	@BindView(R.id.rlCompeteMore)
	RelativeLayout rlCompeteMore;
	@BindView(R.id.shopIntro)
	ShopIntro shopIntro;
	@BindView(R.id.tvBottom)
	TextView tvBottom;
	@BindView(R.id.llBottom2)
	LinearLayout llBottom2;
	@BindView(R.id.tvCollect)
	TextView tvCollect;
	@BindView(R.id.tvService)
	TextView tvService;
	@BindView(R.id.tvCountCollect)
	TextView tvCountCollect;
	@BindView(R.id.countDownWidget)
	CountDownWidget countDownWidget;
	@BindView(R.id.tabLayout)
	TabLayout tabLayout;
	@BindView(R.id.llBottom)
	LinearLayout llBottom;
	@BindView(R.id.tvNumInput)
	TextView tvNumInput;
	@BindView(R.id.tvCountCompete)
	TextView tvCountCompete;
	@BindView(R.id.rvCompete)
	RecyclerView rvCompete;
	@BindView(R.id.tvAddPrice)
	TextView tvAddPrice;
	@BindView(R.id.tvHoldPrice)
	TextView tvHoldPrice;
	@BindView(R.id.tvYesMargin)
	TextView tvYesMargin;
	@BindView(R.id.tvAuctionCommission)
	TextView tvAuctionCommission;
	@BindView(R.id.tvDelayCycle)
	TextView tvDelayCycle;
	@BindView(R.id.tvAuction)
	TextView tvAuction;
	@BindView(R.id.tvApply)
	TextView tvApply;
	@BindView(R.id.tvProductDeposit)
	TextView tvProductDeposit;

	/**
	 * Null until the first detail response arrives; the newBid handler checks it so pushes
	 * received before that are ignored.
	 */
	private Product mProduct;
	private String productId;
	/**
	 * price is the lot's current price, which is also the base price sent with a bid. bidPrice is
	 * the amount the user will offer; changePrice moves it up or down from price, and every reload
	 * or pushed bid resets it to price first.
	 */
	private BigDecimal price, bidPrice;
	/**
	 * Non-null only while the bidding bar is active; initMina and closeMina keep at most one
	 * instance.
	 */
	private Mina mina;

	private BidAdapter bidAdapter;

	/**
	 * Both fragments are built in setData, so a tab selected before the first load does nothing.
	 */
	private DetailFragment detailFragment;
	private CompeteDescFragment competeDescFragment;

	public static void goActivity(Context from, String productId) {
		Intent intent = new Intent(from, ProductCompeteActivity.class);
		// initLayout reads the same "productId" key back before the layout is inflated.
		intent.putExtra("productId", productId);
		from.startActivity(intent);
	}

	@Override
	protected int initLayout(Bundle savedInstanceState) {
		productId = mIntent.getStringExtra("productId");
		return R.layout.activity_product_compete;
	}

	@Override
	protected void initView() {
		initTopBackMore(getString(R.string.product_detail));
		TextViewHelper.setLineBottom(tvAddPrice);
		TextViewHelper.setLineBottom(tvService);
		// Banner宽高
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cbProduct.getLayoutParams();
		// Setting the height to the screen width makes the banner square, assuming the banner
		// spans the full width.
		layoutParams.height = ScreenUtils.getScreenWidth(mActivity);
		cbProduct.setLayoutParams(layoutParams);

		// 设置竞拍Adapter
		bidAdapter = new BidAdapter(mActivity);
		rvCompete.setLayoutManager(new LinearLayoutManager(mActivity));
		rvCompete.setAdapter(bidAdapter);

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Position 1 is the second tab added in setData; any other position shows the
				// detail fragment.
				switch (tab.getPosition()) {
					case 1:
						if (competeDescFragment != null) {
							FragmentUtils.replace(mFragmentManager, competeDescFragment, R.id.rlFragment);
						}
						break;

					default:
						if (detailFragment != null) {
							FragmentUtils.replace(mFragmentManager, detailFragment, R.id.rlFragment);
						}
						break;
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}

	@Override
	protected void initData() {
		// Bid pushes for this lot are applied only after the detail has loaded and only while the
		// auction status is 2 (bidding). Events arriving earlier are dropped, not queued.
		bidObservable = RxUtils.get().register(RxEvent.ID.newBid, (Product product) -> {
			if (mProduct != null && productId.equals(product.getId()) && mProduct.getAuction().getAuctionStatus() == 2) {// 专场竞拍中
				setNewBid(product);
			}
		});
		// Shows the bid dialog again once a deposit is reported paid, so the user can retry the
		// bid that needed it.
		depositSuccess = RxUtils.get().register(RxEvent.ID.depositSuccess, (s) -> {
			// 保证金支付成功
			ViewUtils.showBidPrice(mActivity, v -> {
				bidPrice();
			});
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading on every onStart, not once in initData, refreshes prices, deposit status and
		// the countdown when the user comes back from payment, bid or share screens.
		getProductDetail();
	}

	@Override
	protected void onDestroy() {
		// The countdown is cleared before the rest of teardown so its listeners cannot call
		// updatePast or closeMina on a destroyed screen.
		countDownWidget.clear();
		super.onDestroy();
		closeMina();
		// Each subscription is removed with the same event ID it was registered under.
		RxUtils.get().unregister(RxEvent.ID.newBid, bidObservable);
		RxUtils.get().unregister(RxEvent.ID.depositSuccess, depositSuccess);

	}

	private void getProductDetail() {
		Call<Product> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).productFront(productId);
		HttpUtils.enqueue(call, new HttpUtils.CallBack<Product>() {
			@Override
			public void onSuccess(Product result) {
				// The result is applied only when it is non-null and the bound view tvAuction
				// still exists. Otherwise the response is dropped and mProduct keeps its old
				// value.
				if (result != null && tvAuction != null) {
					mProduct = result;
					setData();
				}
			}

			@Override
			public void onFailure(int httpCode, String errorMessage) {
				MyUtils.httpFailure(mActivity, httpCode, errorMessage);
			}
		});
	}

	/**
	 * 更新竞拍区域
	 *
	 * @param newBid
	 */
	private void setNewBid(Product newBid) {
		// Only these four fields are copied from the pushed product. Auction status, deposit and
		// favourite state stay as last loaded.
		mProduct.setBidCount(newBid.getBidCount());
		mProduct.setPrice(newBid.getPrice());
		mProduct.setBidList(newBid.getBidList());
		mProduct.setEndTime(newBid.getEndTime());

		int bidCount = mProduct.getBidCount();
		List<Bid> bidList = mProduct.getBidList();

		// 竞拍记录
		if (bidCount == 0) {
			rlCompeteMore.setVisibility(View.GONE);
		} else {
			tvCountCompete.setText(bidCount + "条");
			rlCompeteMore.setVisibility(View.VISIBLE);

		}
		AdapterUtils.newData(bidAdapter, bidList);

		// 处理竞拍状态
		Auction auction = mProduct.getAuction();
		// A zero end time means the push carried no new deadline. A positive one is copied into
		// the auction and restarts the countdown through updateCompete.
		if (mProduct.getEndTime() > 0L) { // 刷新倒计时
			auction.setEndTime(mProduct.getEndTime());
			updateCompete(auction);
		}
		int auctionStatus = auction.getAuctionStatus();

		// 当前竞拍价格
		price = ProductUtils.getCompetePrice(mProduct, auctionStatus);
		// bidPrice is reset to the new price before changePrice(true), so the suggested bid is
		// stepped up from the latest price and not from the user's old input.
		bidPrice = price;
		String priceShow = BigDecimalHelp.price2Str(price);
		tvPrice.setText(priceShow);

		changePrice(true);
	}


	@SuppressWarnings("ConstantConditions")
	private void setData() {
		nsvMain.setVisibility(View.VISIBLE);
		List<String> images = MyUtils.getImgListFull(mProduct.getImages());
		MyUtils.setBanner(cbProduct, images, (position) -> {
			BigImgActivity.goActivity(mActivity, cbProduct, mProduct.getImages());
		});

		tvName.setText(mProduct.getProductDetailName());

		// 价格处理
		if (mProduct.getPrice() != null && mProduct.getPrice().compareTo(BigDecimal.ZERO) == 1) { // 竞拍中
			price = mProduct.getPrice();
		} else { // 尚未开始竞拍
			price = mProduct.getStartPrice();
		}
		bidPrice = price;
		tvPrice.setText(BigDecimalHelp.price2Str(price));

		// 浏览次数
		tvCountLook.setText(String.valueOf(mProduct.getViewCount()));

		// 收藏
		updateFavorite();

		shopIntro.setData(mProduct.getShop());

		int bidCount = mProduct.getBidCount();

		// 竞拍记录
		if (bidCount == 0) {
			rlCompeteMore.setVisibility(View.GONE);
		} else {
			tvCountCompete.setText(bidCount + "条");
			rlCompeteMore.setVisibility(View.VISIBLE);
		}

		// The adapter is given the product status before the list so rows can be drawn for that
		// status.
		bidAdapter.setProductStatus(mProduct.getStatus());
		AdapterUtils.newData(bidAdapter, mProduct.getBidList());

		// 启拍价
		tvStartPrice.setText(BigDecimalHelp.price2Str(mProduct.getStartPrice()));
		// 加价幅度
		tvAddPrice.setText("幅度说明");

		// 有无保留价
		if (mProduct.getReservePrice() != null
				&& mProduct.getReservePrice().compareTo(BigDecimal.ZERO) > 0) {  // 有保留价
			tvHoldPrice.setText("有");
		} else {
			tvHoldPrice.setText("无");
		}

		// 需要保证金
		tvYesMargin.setText(BigDecimalHelp.price2Str(mProduct.getDeposit()));
		// 拍卖佣金
		tvAuctionCommission.setText("5%");
		// 延迟周期
		if (mProduct.getFiveMinutesExtend() != 0) {
			tvDelayCycle.setText("5分钟");
		} else {
			tvDelayCycle.setText("无");
		}

		// The fragments must exist before the tabs are added. Adding the first tab to an empty
		// TabLayout selects it, which fires onTabSelected and puts detailFragment in place.
		detailFragment = DetailFragment.newFragment(mProduct);
		competeDescFragment = CompeteDescFragment.newFragment();
		// Tabs are cleared first because setData runs on every reload, and the tab list would
		// otherwise grow.
		tabLayout.removeAllTabs();
		tabLayout.addTab(tabLayout.newTab()
				.setText("商品详情"));
		tabLayout.addTab(tabLayout.newTab()
				.setText("竞买说明"));

		// 是否在线出价
		if (mProduct.getPrice() != null && mProduct.getPrice().compareTo(BigDecimal.ZERO) > 0) {
			changePrice(true);
		} else {
			changePrice(false);
		}

		updateBottom();
	}

	private void updateBottom() {
		Auction auction = mProduct.getAuction();
		// A positive product end time overrides the auction's own end time before the countdown
		// widget reads it.
		if (mProduct.getEndTime() > 0L) { // 刷新倒计时
			auction.setEndTime(mProduct.getEndTime());
		}
		int auctionStatus = auction.getAuctionStatus();   // 专场状态
		// Statuses other than 0 to 3 leave the bottom bar and countdown as they were.
		switch (auctionStatus) {
			case 0:   // 未开始
				updateNew(auction);
				break;
			case 1:   // 预展
				updatePreview(auction);
				break;
			case 2:   // 竞拍
				updateCompete(auction);
				break;
			case 3:  // 过期
				updatePast();
				break;
		}
	}

	/**
	 * 更新收藏数
	 */
	private void updateFavorite() {
		tvCountCollect.setText(String.valueOf(mProduct.getFavoriteCount()));
		if (mProduct.isFavorite()) {
			tvCollect.setText("已收藏");
		} else {
			tvCollect.setText("收藏");
		}
	}

	/**
	 * 专场 未开始
	 *
	 * @param auction
	 */
	private void updateNew(Auction auction) {
		tvBottom.setVisibility(View.VISIBLE);
		llBottom.setVisibility(View.GONE);
		llBottom2.setVisibility(View.GONE);
		tvBottom.setText("专场筹备中");

		countDownWidget.setVisibility(View.VISIBLE);
		countDownWidget.initNew(auction);
	}

	/**
	 * 过期
	 */
	private void updatePast() {
		tvBottom.setVisibility(View.VISIBLE);
		llBottom.setVisibility(View.GONE);
		llBottom2.setVisibility(View.GONE);
		tvBottom.setText("已结束");

		countDownWidget.setVisibility(View.GONE);
	}

	/**
	 * 竞拍中
	 *
	 * @param auction
	 */
	private void updateCompete(Auction auction) {
		// A lot that has already ended shows the ended bar even while its auction is still
		// bidding.
		if (mProduct.isEnd()) {// 商品已结束时按过期处理
			updatePast();
		} else {
			tvBottom.setVisibility(View.GONE);
			llBottom.setVisibility(View.VISIBLE);
			llBottom2.setVisibility(View.GONE);
			// updateCompete runs again for every pushed bid that carries an end time, so initMina
			// must not open a second connection.
			initMina();
			countDownWidget.setVisibility(View.VISIBLE);
			// When the countdown reaches the end, the bar switches to ended and the Mina is
			// released.
			countDownWidget.setEndDownListener(() -> {
				updatePast();
				closeMina();
			});
			countDownWidget.initEndDown(auction);
		}
	}

	/**
	 * 预展中
	 *
	 * @param auction
	 */
	private void updatePreview(Auction auction) {
		tvBottom.setVisibility(View.GONE);
		llBottom.setVisibility(View.GONE);
		llBottom2.setVisibility(View.VISIBLE);
		if (mProduct.isPaidDeposit()) {
			tvApply.setText("已报名");
			tvProductDeposit.setVisibility(View.GONE);
		} else {
			tvApply.setText("立即报名");
			// The deposit is formatted with no decimals, so 50 shows as （保证金：50元）.
			tvProductDeposit.setText(String.format(Locale.getDefault(), "（保证金：%.0f元）",
					mProduct.getDeposit()));
			tvProductDeposit.setVisibility(View.VISIBLE);
		}

		countDownWidget.setVisibility(View.VISIBLE);
		// When the preview countdown reaches the start time, only the views switch to the bidding
		// bar and the Mina opens. updateCompete is not run, so the lot's end state is not
		// rechecked here. The null check skips this if the views are no longer bound.
		countDownWidget.setBeginDownListener(() -> {
			if (tvBottom != null) {
				tvBottom.setVisibility(View.GONE);
				llBottom.setVisibility(View.VISIBLE);
				llBottom2.setVisibility(View.GONE);
				initMina();
			}
		});
		countDownWidget.setEndDownListener(() -> {
			updatePast();
			closeMina();
		});
		countDownWidget.initBeginDown(auction);
	}

	@SuppressWarnings({"RedundantCast", "CanBeFinal"})
	@OnClick({R.id.ivRight, R.id.tvChat, R.id.tvAuction, R.id.shopIntro, R.id.tvNumUp, R.id.tvNumDown, R.id.btnNowPrice,
			R.id.rlCompeteMore, R.id.tvService, R.id.tvCollect, R.id.llApply, R.id.tvAddPrice})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.ivRight:// 分享
				String title = mProduct.getProductName();
				String desc = "我在”快乐集邮“发现了一个不错的东西，赶快来看看吧。";
				// The share link is built from the product ID plus a forShare flag, and the image
				// URL from the CDN host plus the main image path.
				String url = String.format("https://www.shop.example/web/product/detail/%s?forShare=true", mProduct.getId());
				String imageUrl = "http://cdn.shop.example/" + MyUtils.getImgMain(mProduct.getImages());
				ShareUtils.showShareUI(mActivity, title, desc, url, imageUrl, productId, 1, mProduct);
				break;
			case R.id.tvChat: // 留言
				chat();
				break;
			case R.id.shopIntro:
				ShopDetailActivity.goActivity(mActivity, false, mProduct.getShopId());
				break;
			case R.id.tvAuction:
				AuctionDetailActivity.goActivity(mActivity, mProduct.getAuction().getId());
				break;
			case R.id.tvNumUp:
				changePrice(true);
				break;
			case R.id.tvNumDown:
				changePrice(false);
				break;
			case R.id.btnNowPrice: // 立即出价
				bidPrice();
				break;
			case R.id.rlCompeteMore: // 竞拍更多
				BidActivity.goActivity(mActivity, mProduct);
				break;
			case R.id.tvService: // 服务费
				WebActivity.goActivity(mActivity, "服务费", "https://www.shop.example/web/faq/tag/bidRule");
				break;
			case R.id.tvCollect: // 收藏
				favorite();
				break;
			case R.id.llApply: // 报名
				deposit(true);
				break;
			case R.id.tvAddPrice: // 加价幅度说明
				WebActivity.goActivity(mActivity, "加价幅度", "https://www.shop.example/web/faq/tag/bidIncrease");
				break;
		}
	}

	/**
	 * 调整出价
	 *
	 * @param up
	 */
	private void changePrice(boolean up) {
		// The new bidPrice is computed by ProductUtils from the direction, the current price and
		// the previous bid.
		bidPrice = ProductUtils.getChangePrice(up, price, bidPrice);
		tvNumInput.setText(String.format(getString(R.string.format_0), bidPrice));

	}

	/**
	 * 出价
	 */
	private void bidPrice() {
		// The server is not called for a bid on the user's own lot; only a toast is shown.
		if (mProduct.isMyProduct()) {
			ToastUtils.toast("不能给自己的商品出价");
		} else {
			Bid bid = new Bid();
			// The base price is sent with the offer, so the server can check the offer against the
			// price the user saw.
			bid.setBasePrice(price);
			bid.setBidPrice(bidPrice);

			Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).bidPrice(productId, bid);
			loading.show();
			HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
				@Override
				public void onSuccess(ResponseBody result) {
					loading.dismiss();
					ToastUtils.toast("出价成功");
				}

				@Override
				public void onFailure(int httpCode, String errorMessage) {
					loading.dismiss();
					// The generic failure handling always runs first. Code 417 is then read as a
					// JSON HttpError whose errorCode picks the follow-up.
					MyUtils.httpFailure(mActivity, httpCode, errorMessage);
					switch (httpCode) {
						case 417: // 返回错误码
							HttpError httpError = GsonUtils.get().fromJson(errorMessage, HttpError.class);
							// If errorMessage does not parse into an HttpError, errorCode stays -1
							// and neither follow-up runs.
							int errorCode = -1;
							if (httpError != null) {
								errorCode = httpError.getErrorCode();
								ToastUtils.toast(httpError.getMessage());
							}
							switch (errorCode) {
								case 1600: // 前往缴纳保证金
									// 1600 leads to the deposit prompt worded for bidding
									// (deposit(false)), so a successful payment reopens the bid
									// dialog.
									deposit(false);
									break;
								case 1604: // 显示我的出价
									myPrice();
									break;
							}
							break;
					}
				}
			});

		}
	}

	/**
	 * 去聊天
	 */
	private void chat() {
		ChatActivity.goActivity(mActivity, mProduct.getShop().getUserId(), mProduct.getShop().getName(),
				"http://cdn.shop.example/" + mProduct.getShop().getLogo(), mProduct);

	}

	/**
	 * 收藏
	 */
	private void favorite() {
		if (mProduct.isMyProduct()) {
			ToastUtils.toast("不能收藏自己的商品");
		} else {
			// The numbers passed here and to the favorite call are kept as given. The server's
			// reply, not a local toggle, sets the count and the saved flag.
			Favorite favorite = new Favorite(mProduct.getId(), 2);

			Call<FavoriteCount> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).favorite(1, favorite);
			HttpUtils.enqueue(call, new HttpUtils.CallBack<FavoriteCount>() {
				@Override
				public void onSuccess(FavoriteCount result) {
					if (result != null) {
						mProduct.setFavoriteCount(result.getCount());
						mProduct.setFavorite(result.isFavorite());
						updateFavorite();
					}
				}

				@Override
				public void onFailure(int httpCode, String errorMessage) {
					MyUtils.httpFailure(mActivity, httpCode, errorMessage);
				}
			});
		}
	}

	/**
	 * 保证金
	 *
	 * @param deposit 是否是报名
	 */
	private void deposit(boolean deposit) {
		// Nothing happens for the user's own lot or when the deposit is already paid, so repeated
		// taps on sign-up do not charge again.
		if (!mProduct.isMyProduct() && !mProduct.isPaidDeposit()) {
			String message;
			if (deposit) {
				message = "报名需要缴纳保证金，是否继续？";
			} else {
				message = "出价需要缴纳保证金，是否继续？";
			}
			ViewUtils.showDeposit(mActivity, message, (dialog, which) -> {
				Map<String, Object> map = new HashMap<>();
				// The deposit is charged against the account balance, and the product ID is sent
				// as the reference.
				map.put("referenceIds", productId);
				Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).bidDepositByBalance(map);
				HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
					@Override
					public void onSuccess(ResponseBody result) {
						// Marking the deposit paid locally lets updateBottom show "已报名" without
						// reloading. A bid retry made through the dialog also skips this prompt
						// next time.
						mProduct.setPaidDeposit(true);
						if (deposit) {
							updateBottom();
						} else {
							ViewUtils.showBidPrice(mActivity, (v) -> bidPrice());
						}
					}

					@Override
					public void onFailure(int httpCode, String errorMessage) {
						// Any failure of the balance payment opens the payment screen for this
						// product instead. Returning from it triggers a reload through onStart.
						PaymentActivity.goActivity(mActivity, 30, productId);
					}
				});
			});
		}
	}

	/**
	 * 我的出价
	 */
	private void myPrice() {
		// The dialog gets the current price, not the user's proposed bidPrice.
		ViewUtils.showProductMyPrice(mActivity, productId, price);
	}

	/**
	 * 注册监听
	 */
	private Observable<Product> bidObservable;
	/**
	 * Both subscription handles are kept so onDestroy can unregister them. Without that, the
	 * RxUtils callbacks would stay registered after the screen closes.
	 */
	private Observable<String> depositSuccess;

	private void initMina() {
		// Creates the connection only once, however many times updateCompete or the preview start
		// listener call this.
		if (mina == null) {
			mina = new Mina(productId);
		}
	}

	private void closeMina() {
		if (mina != null) {
			mina.closeMina();
			// Clearing the field lets a later initMina open a fresh connection, and makes repeated
			// calls from the countdown end and onDestroy harmless.
			mina = null;
		}
	}
}
