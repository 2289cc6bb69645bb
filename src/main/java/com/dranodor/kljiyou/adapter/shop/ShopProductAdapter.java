/*
 * Binds each Product into a shop-owner list row, choosing which price lines and action buttons
 * show from the product type, its status and whether it is in a limited-time discount. Each
 * button's click looks up the current item by position and either opens an editor screen or sends
 * a request through HttpUtils. A successful request changes the local Product and then rebinds or
 * removes the row, and every failure goes to MyUtils.httpFailure. The Shop given at construction
 * is read only for its id, which is passed on to the product editor.
 */
package com.dranodor.kljiyou.adapter.shop;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranodor.base.domain.BaseObj;
import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.Shop;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.TimeUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.shop.AddLimitDiscountActivity;
import com.dranodor.kljiyou.activity.shop.AddProductActivity;
import com.dranodor.kljiyou.utils.BigDecimalHelp;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ViewUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.math.BigDecimal;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ShopProductAdapter extends BaseQuickAdapter<Product, BaseViewHolder> {
    /**
     * Used as the context for image loading, dialogs, screen navigation and failure handling.
     */
    private Activity mActivity;
    /**
     * Only its id is read, in edit.
     */
    private Shop mShop;

    public ShopProductAdapter(Activity activity, Shop shop) {
        super(R.layout.item_shop_product);
        this.mActivity = activity;
        mShop = shop;
    }

    @Override
    protected void convert(BaseViewHolder holder, Product product) {
        final TextView tvJoinLimit = holder.getView(R.id.tvJoinLimit);
        final TextView tvStatusDisplay = holder.getView(R.id.tvStatusDisplay);
        final TextView tvUpdatePrice = holder.getView(R.id.tvUpdatePrice);
        final TextView tvEdit = holder.getView(R.id.tvEdit);
        final TextView tvUpAndDown = holder.getView(R.id.tvUpAndDown);
        final TextView tvPrice = holder.getView(R.id.tvPrice);
        final TextView tvLimitEdit = holder.getView(R.id.tvLimitEdit);
        final TextView tvDiscountPrice = holder.getView(R.id.tvDiscountPrice);
        final ImageView imageView = holder.getView(R.id.ivImage);
        // Rows are recycled, so every optional view is hidden and the discount line cleared first,
        // and the branches below turn on only what they need. A product whose type isn't 0
        // therefore shows the image and title but no price and no buttons.
        tvJoinLimit.setVisibility(View.GONE);
        tvStatusDisplay.setVisibility(View.GONE);
        tvUpdatePrice.setVisibility(View.GONE);
        tvEdit.setVisibility(View.GONE);
        tvUpAndDown.setVisibility(View.GONE);
        tvPrice.setVisibility(View.GONE);
        tvLimitEdit.setVisibility(View.GONE);
        tvDiscountPrice.setText("");
        // Only the image that MyUtils.getImgMain picks from the product's images is loaded, with a
        // fixed style suffix appended to its path.
        String mainImage = MyUtils.getImgMain(product.getImages());
        GlideUtils.load(mActivity, "http://cdn.imagestore.example/", mainImage + "?x-oss-process=style/414_414", imageView);
        holder.setText(R.id.tvTitle, product.getProductName());
        // The price lines and every action button are set only for type 0.
        if (product.getProductType() == 0) {
            if (!product.isLimitDiscount()) { // 未参与活动
                tvDiscountPrice.setText(String.format("现价：%s", BigDecimalHelp.price2StrRMB(product.getPrice())));
                tvJoinLimit.setVisibility(View.VISIBLE);
                tvUpAndDown.setVisibility(View.VISIBLE);
                // Status 1 is treated as the listed state: only join-limit and take-down show.
                // Price change and full edit are offered only while the product is not at status
                // 1.
                if (product.getStatus() == 1) {
                    tvUpAndDown.setText("下架");
                } else {
                    tvUpdatePrice.setVisibility(View.VISIBLE);
                    tvEdit.setVisibility(View.VISIBLE);
                    tvUpAndDown.setText("上架");
                }
            } else { // 参与活动
                // For a discounted product the discount price is shown as the current price, the
                // normal price is shown in brackets beside it, and the begin-to-end window is
                // shown below. Join-limit, edit, price change and up/down stay hidden.
                tvPrice.setVisibility(View.VISIBLE);
                tvStatusDisplay.setVisibility(View.VISIBLE);
                // The discount can be edited only when limitStatus is 1.
                if (product.getLimitStatus() == 1) tvLimitEdit.setVisibility(View.VISIBLE);
                // - step 活动价
                tvDiscountPrice.setText(String.format("现价：%s", BigDecimalHelp.price2StrRMB(product.getLimitDiscountPrice())));
                tvPrice.setText(String.format("（原价：%s）", BigDecimalHelp.price2StrRMB(product.getPrice())));
                // - step 活动时间
                tvStatusDisplay.setText(String.format("%s至%s", TimeUtils.getString(product.getLimitDiscountBeginTime(), "yyyy-MM-dd HH:mm")
                        , TimeUtils.getString(product.getLimitDiscountEndTime(), "yyyy-MM-dd HH:mm")));
            }
        }
        // Listeners are attached again at every bind and read the layout position only when
        // clicked, so in a recycled row they act on the product that is bound now. Hidden buttons
        // get listeners too but can't be tapped.
        holder.getView(R.id.tvEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit(holder.getLayoutPosition());
            }
        });
        holder.getView(R.id.tvUpAndDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upAndDown(holder.getLayoutPosition());
            }
        });
        holder.getView(R.id.tvUpdatePrice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePrice(holder.getLayoutPosition());
            }
        });
        holder.getView(R.id.tvJoinLimit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinLimit(holder.getLayoutPosition());
            }
        });
        holder.getView(R.id.tvLimitEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editLimit(holder.getLayoutPosition());
            }
        });
    }

    /**
     * Opens AddProductActivity for this product under the shop's id and the product's type, with
     * the last two arguments passed as null and false.
     */
    private void edit(int position) {
        Product product = getItem(position);
        AddProductActivity.goActivity(mActivity, mShop.getId(), product.getId(), product.getProductType(), null, false);
    }

    /**
     * Any status other than 1 goes up at once. Status 1 needs confirmation in a dialog before taking
     * the product down.
     */
    private void upAndDown(final int position) {
        final Product product = getItem(position);
        if (product.getStatus() != 1) { // 上架
            upAndDown(position, product);
        } else { // 下架
            // The request is sent only from the listener handed to showProductDown, so taking a
            // product down waits for the dialog.
            ViewUtils.showProductDown(mActivity, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    upAndDown(position, product);
                }
            });
        }
    }

    /**
     * Sends 1 for any product not at status 1 and 0 for a status-1 product. The local status
     * changes only after the server accepts, then the row at the click-time position is rebound.
     */
    private void upAndDown(final int position, final Product product) {
        // The same object is the request body and, on success, the source of the new local status,
        // so the row shows exactly what was sent.
        final BaseObj baseObj = new BaseObj();
        if (product.getStatus() != 1) { // 上架
            baseObj.setStatus(1);
        } else { // 下架
            baseObj.setStatus(0);

        }
        // The call carries the token header, uses the gson converter, and takes the product id in
        // the request.
        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).upline(product.getId(), baseObj);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody data) {
                product.setStatus(baseObj.getStatus());
                notifyItemChanged(position);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                MyUtils.httpFailure(mActivity, errorCode, msg);
            }
        });
    }

    /**
     * An empty, unparsable or non-positive entry is rejected here. Otherwise the text is sent as a
     * BigDecimal, and the local price and row change only after the server accepts it.
     */
    private void updatePrice(final int position) {
        final Product product = getItem(position);
        ViewUtils.showUpdatePrice(mActivity, new ViewUtils.UpdatePriceListener() {
            @Override
            public void update(String price) {
                // For example, "0" or "-5" only show a toast and send nothing, while "12.50" goes
                // on as BigDecimal 12.50.
                if (!BigDecimalHelp.gtZero(price)) {
                    ToastUtils.toast("商品价格必须大于0");
                } else {
                    // A Product built only to carry the new price as the request body.
                    final Product change = new Product(new BigDecimal(price));
                    Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).changePrice(product.getId(), change);
                    HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody data) {
                            // Stores the same BigDecimal that was sent, not a value read back from
                            // the response.
                            product.setPrice(change.getPrice());
                            notifyItemChanged(position);
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            MyUtils.httpFailure(mActivity, errorCode, msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * Only a product at status 1 opens the discount screen; any other status gets a toast. convert
     * shows this button only for type 0 products that are not in a discount.
     */
    private void joinLimit(int position) {
        Product product = getItem(position);
        if (product.getStatus() != 1) {
            ToastUtils.toast("只有上架商品才能参加聚时惠");
        } else {
            AddLimitDiscountActivity.goActivity(mActivity, product);
        }
    }

    /**
     * Opens the same screen as joinLimit, but with no status check. The button shows only when
     * limitStatus is 1.
     */
    private void editLimit(int position) {
        Product product = getItem(position);
        AddLimitDiscountActivity.goActivity(mActivity, product);
    }

    /**
     * Public, so other code can start it with a list position. The dialog is dismissed before the
     * request goes out. On success the row at the position given here is removed, so the list must
     * not have shifted while the request was in flight.
     */
    public void delete(final int position) {
        final Product product = getItem(position);
        ViewUtils.showDeleteAlert(mActivity, "确定撤销商品吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).delProduct(product.getId());
                HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody data) {
                        remove(position);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        MyUtils.httpFailure(mActivity, errorCode, msg);
                    }
                });
            }
        });
    }
}
