/*
 * Shows the shopping cart grouped by shop and keeps the total price, item count and select-all box
 * in step with what is selected, then hands the selected items to order confirmation. initView
 * builds the list through QuickManager and CartShopAdapter. initData subscribes to two RxUtils
 * events and loads the cart over HTTP, and onDestroy drops both subscriptions again. Each
 * selection change ends in onSelect, which walks the adapter's data to recompute totals and report
 * whether every item is selected. Placing an order copies only the selected items of each shop
 * through setSelect.
 */
package com.dranodor.kljiyou.fragment.start;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Cart;
import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.Shop;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.QuickManager;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.order.ConfirmOrderActivity;
import com.dranodor.kljiyou.adapter.CartShopAdapter;
import com.dranodor.kljiyou.base.BaseFragment;
import com.dranodor.kljiyou.utils.BigDecimalHelp;
import com.dranodor.kljiyou.utils.MyUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import rx.Observable;
import rx.functions.Action1;

public class ShoppingFragment extends BaseFragment<ShoppingFragment> {
  @BindView(R.id.rvCartShop)
  RecyclerView rvCartShop;
  @BindView(R.id.tvPrice)
  TextView tvPrice;
  @BindView(R.id.cbAll)
  CheckBox cbAll;
  @BindView(R.id.btnOrder)
  Button btnOrder;
  @BindView(R.id.llFragmentShopping)
  LinearLayout llFragmentShopping;
  /**
   * Its data is the single source for totals, selection checks and the order list.
   */
  private CartShopAdapter adapter;
  private QuickManager quickManager;
  /**
   * Kept so onDestroy can unregister the same instances that initData registered.
   */
  private Observable<String> observable1;
  private Observable<Integer> observable2;

  public static ShoppingFragment newFragment() {
    Bundle bundle = new Bundle();
    return newInstance(ShoppingFragment.class, bundle);
  }

  @Override
  protected int initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return R.layout.fragment_shopping;
  }

  @Override
  protected void initView(View view, @Nullable Bundle savedInstanceState) {
    initTopMessage(getString(R.string.shopping_cart));

    adapter = new CartShopAdapter(mFragment);
    quickManager = new QuickManager(mActivity).initRecycler(rvCartShop)
      .initLayoutManager(new LinearLayoutManager(mActivity))
      .initAdapter(adapter)
      .viewEmpty(R.layout.view_adapter_empty)
      .listenerClick(new OnItemChildClickListener() {
        @Override
        public void onSimpleItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
          // Only the shop header tap is handled; other child ids are ignored.
          switch (view.getId()) {
            case R.id.llShop:
              adapter.goShop(position);
              break;
          }
        }
      });
  }

  @Override
  protected void initData(Bundle savedInstanceState) {
    observable1 = RxUtils.get().register(RxEvent.ID.cartSelect, new Action1<String>() {
      @Override
      public void call(String num) {
        cbAll.setChecked(onSelect());
      }
    });
    observable2 = RxUtils.get().register(RxEvent.ID.cartDelNull, new Action1<Integer>() {
      @Override
      public void call(Integer pos) {
        // A null position is ignored. Totals are recomputed before the adapter removes the emptied
        // entry at pos.
        if (pos != null) {
          cbAll.setChecked(onSelect());
          adapter.onDeleteEmpty(pos);
        }
      }
    });
    getData();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Each unregister uses the same event ID and observable as its register call in initData.
    RxUtils.get().unregister(RxEvent.ID.cartSelect, observable1);
    RxUtils.get().unregister(RxEvent.ID.cartDelNull, observable2);
  }

  private void getData() {
    Call<TotalList<Shop>> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).shoppingCartList();
    HttpUtils.enqueue(call, new HttpUtils.CallBack<TotalList<Shop>>() {
      @Override
      public void onSuccess(TotalList<Shop> result) {
        // A null tvPrice means the views are not bound, so the whole response is dropped.
        if (tvPrice != null) {
          if (result != null && rvCartShop != null) {
            quickManager.dataNew(result.getObjects());
          }
          // Runs even when result is null, so price and button text reflect whatever the adapter
          // currently holds.
          onSelect();
        }
      }

      @Override
      public void onFailure(int httpCode, String errorMessage) {
        MyUtils.httpFailure(mActivity, httpCode, errorMessage);
      }
    });
  }

  @OnClick({R.id.cbAll, R.id.btnOrder})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.cbAll:// 全选
        // A CheckBox toggles before its click is delivered, so isChecked already holds the new
        // state and the adapter selects or clears every line to match.
        adapter.selectAll(cbAll.isChecked());
        break;
      case R.id.btnOrder:// 下单
        pay();
        break;
    }
  }

  /**
   * Recomputes the footer from scratch on each call. An unselected line only clears isAll, so an
   * empty cart returns true. A selected line with a null product adds neither price nor quantity.
   * Otherwise the limited discount price is used when that flag is on, and the list price when it
   * is off.
   */
  public boolean onSelect() {
    // Without bound views it returns false and leaves the footer alone.
    if (tvPrice == null || btnOrder == null) {
      return false;
    }
    boolean isAll = true;
    BigDecimal totalPrice = BigDecimal.ZERO;
    int totalNum = 0;
    List<Shop> shopList = adapter.getData();
    for (Shop cartShop : shopList) {
      List<Cart> productList = cartShop.getShoppingCartList();
      for (Cart cart : productList) {
        boolean select = cart.isSelectInCart();
        if (!select) {
          isAll = false;
          continue;
        }
        int num = cart.getQuantity();
        Product product = cart.getProduct();
        if (product != null) {
          BigDecimal price;
          if (product.isBuyLimitDiscount()) {//是否开启购物优惠折扣
            price = product.getLimitDiscountPrice();
          } else {
            price = product.getPrice();
          }
          // BigDecimal keeps the sum exact, e.g. 12.50 × 3 adds 37.50 to the total and 3 to the
          // count.
          BigDecimal multiply = price.multiply(new BigDecimal(num));
          totalPrice = totalPrice.add(multiply);
          totalNum += num;
        }
      }
    }
    tvPrice.setText(BigDecimalHelp.price2StrRMB(totalPrice));
    String btnText = getString(R.string.settlement);
    // The count is appended only when positive, e.g. lines with quantities 2 and 1 give the
    // settlement label plus " (3)"; with none selected the plain label is shown.
    if (totalNum > 0) {
      btnText += " (" + totalNum + ")";
    }
    btnOrder.setText(btnText);
    return isAll;
  }

  private boolean isSelect() {
    // True when at least one line in any shop is selected, false for an empty cart; the loops do
    // not stop at the first match.
    boolean isSelect = false;
    List<Shop> cartShopList = adapter.getData();
    for (Shop cartShop : cartShopList) {
      List<Cart> cartList = cartShop.getShoppingCartList();
      for (Cart cart : cartList) {
        if (cart.isSelectInCart()) {
          isSelect = true;
        }
      }
    }
    return isSelect;
  }

  //选中的数据：CartShop里保留选中的CartProductList
  private List<Shop> setSelect() {
    //选中的mCartShopList
    ArrayList<Shop> cartShopList = new ArrayList<>();
    //遍历所有cartShopList
    for (Shop cartShop : adapter.getData()) {
      //新建选中的cartShop
      Shop select = new Shop();
      // A new Shop receives only the selected lines, so the adapter's own objects stay unchanged.
      List<Cart> cartList = new ArrayList<>();
      //遍历所有cartProductList
      for (Cart cart : cartShop.getShoppingCartList()) {
        if (cart.isSelectInCart()) {
          cartList.add(cart);
        }
      }
      // Shops with no selected line are left out. Only id, name, logo, postage and free-postage
      // value are copied onto the new Shop.
      if (cartList.size() > 0) {
        select.setId(cartShop.getId());
        select.setName(cartShop.getName());
        select.setLogo(cartShop.getLogo());
        select.setPostage(cartShop.getPostage());
        select.setFreePostage(cartShop.getFreePostage());

        select.setShoppingCartList(cartList);
        cartShopList.add(select);
      }
    }
    return cartShopList;
  }

  private void pay() {
    List<Shop> list = setSelect();
    // With nothing selected a toast is shown and no screen opens.
    if (list.size() == 0) {
      ToastUtils.toast("请选择要结算的商品");
    } else {
      // The cast holds because setSelect always builds an ArrayList.
      ConfirmOrderActivity.goCart(mActivity, (ArrayList<Shop>) list);
    }
  }

}
