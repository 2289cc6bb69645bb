/*
 * Lets a shop owner publish a new product, edit, relist or copy an existing one, or delete it,
 * either as a mall item (productType 0) or as an auction lot (any other value). The goActivity
 * overloads pack the intent extras, and initLayout reads them back and restores the camera and
 * crop files. initView and resetView build the form for the product type, and initData fetches an
 * existing product so resetData can fill the form. Picker screens and the camera, gallery and crop
 * flow report back through onActivityResult by request code. save validates the form, uploads
 * local images through OOSUtils and then commit posts the product; both commit and delete post a
 * sellRefresh event and finish on success.
 */
package com.dranodor.kljiyou.activity.shop;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Auction;
import com.dranodor.base.domain.Classify;
import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.RxEvent;
import com.dranodor.base.domain.Tag;
import com.dranodor.base.utils.AdapterUtils;
import com.dranodor.base.utils.AppUtils;
import com.dranodor.base.utils.ConvertUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.ImageUtils;
import com.dranodor.base.utils.IntentUtils;
import com.dranodor.base.utils.LogUtils;
import com.dranodor.base.utils.MediaUtils;
import com.dranodor.base.utils.RxUtils;
import com.dranodor.base.utils.StringUtils;
import com.dranodor.base.utils.TimeUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.shop.ProductImageAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.filter.Length2Filter;
import com.dranodor.kljiyou.utils.BigDecimalHelp;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.NumberHelp;
import com.dranodor.kljiyou.utils.OOSUtils;
import com.dranodor.kljiyou.utils.ResUtils;
import com.dranodor.kljiyou.utils.ViewUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Provide product release and product information to modify the page
 */
public class AddProductActivity extends BaseActivity<AddProductActivity> {

    /**
     * Empty means a new product is being added; otherwise initData loads this product, and save
     * sends the id back only when neither sale nor copy is set.
     */
    private String productId;
    /**
     * resetView and the Product construction in save treat any value other than 0 as an auction
     * lot, while the auction-specific checks in save run only when the value is 1.
     */
    private int productType;//Product type 0 Mall goods 1 Paiit
    private String shopId;
    /**
     * Read from the intent and false by default; when true the delete button stays hidden and save
     * leaves the product id unset, so the loaded data is submitted without the id.
     */
    private boolean sale = false;//false publish false offshelf true
    /**
     * Has the same effect as sale: the delete button is hidden and the loaded product's id is not
     * sent on save.
     */
    private boolean copy=false;
    @BindView(R.id.rvImages)
    RecyclerView rvImages;
    @BindView(R.id.tvCategory)
    TextView tvCategory;
    @BindView(R.id.llTopic)
    LinearLayout llTopic;
    @BindView(R.id.tvTopic)
    TextView tvTopic;
    @BindView(R.id.tvQuality)
    TextView tvQuality;
    @BindView(R.id.etColNum)
    EditText etColNum;
    @BindView(R.id.llColNum)
    LinearLayout llColNum;
    @BindView(R.id.etName)
    EditText etName;
    @BindView(R.id.llTotalQuantity)
    LinearLayout llTotalQuantity;
    @BindView(R.id.etTotalQuantity)
    EditText etTotalQuantity;
    @BindView(R.id.llPrice)
    LinearLayout llPrice;
    @BindView(R.id.etPrice)
    EditText etPrice;
    @BindView(R.id.llShopClassify)
    LinearLayout llShopClassify;
    @BindView(R.id.tvShopClassify)
    TextView tvShopClassify;
    @BindView(R.id.llStartPrice)
    LinearLayout llStartPrice;
    @BindView(R.id.etStartPrice)
    EditText etStartPrice;
    @BindView(R.id.llDeposit)
    LinearLayout llDeposit;
    @BindView(R.id.etDeposit)
    EditText etDeposit;
    @BindView(R.id.llReservePrice)
    LinearLayout llReservePrice;
    @BindView(R.id.etReservePrice)
    EditText etReservePrice;
    @BindView(R.id.llDelayed)
    LinearLayout llDelayed;
    @BindView(R.id.sDelayed)
    Switch sDelayed;
    @BindView(R.id.llPreview)
    LinearLayout llPreview;
    @BindView(R.id.sPreview)
    Switch sPreview;
    @BindView(R.id.llAuction)
    LinearLayout llAuction;
    @BindView(R.id.tvAuction)
    TextView tvAuction;
    @BindView(R.id.etDescription)
    EditText etDescription;
    @BindView(R.id.btnDelete)
    Button btnDelete;
    //Store
    private Tag categoryTag;
    /**
     * Filled by the topic picker or the loaded product; save replaces an empty list with null when
     * the category is not a stamp.
     */
    private List<Tag> topicTag;
    /**
     * Required by save; on load it is rebuilt from the product's quality id and display text, so
     * the picker need not be reopened.
     */
    private Tag qualityTag;
    /**
     * Can arrive from the intent, be replaced by the loaded product's shop tags for mall items, or
     * come back from the shop category picker.
     */
    private List<Classify> shopClassify;
    /**
     * Comes from the intent, the auction picker or the loaded product; on load it is cleared when
     * its begin time has already passed.
     */
    private Auction auction;
    //Load pictures
    private ProductImageAdapter imageAdapter;
    /**
     * Camera output file returned by ViewUtils.showImgSelect; it is kept in the saved instance
     * state so the camera result (191) can still read it if the activity was recreated meanwhile.
     */
    private File imageFile;
    /**
     * Output file of the crop step, named from the current time in milliseconds inside the cache
     * dir; it is saved and restored for the same reason as imageFile.
     */
    private File cropImageFile;

    //Jump and select classification
    private static final int SELECT_CATEGORY = 1;
    //Jump Select Topic
    private static final int SELECT_TOPIC = 2;
    //Jump Select Quality
    private static final int SELECT_QUALITY = 3;
    //Jump field selection auction
    private static final int SELECT_AUCTION = 4;
    //Jump Select Store Category
    private static final int SELECT_CLASSIFY = 5;

    /**
     * Opens the form with a preselected auction and the copy flag; with copy set, a loaded product
     * is submitted without its id.
     */
    public static void goActivity(Activity from, String shopId, String productId, int productType, Auction auction, boolean copy) {
        Intent intent = new Intent(from, AddProductActivity.class);
        intent.putExtra("shopId", shopId);
        intent.putExtra("productId", productId);
        intent.putExtra("productType", productType);
        intent.putExtra("auction", auction);
        intent.putExtra("copy", copy);
        from.startActivity(intent);
    }

    /**
     * Opens the form for a mall item with one shop category preselected, wrapping it in an
     * ArrayList so it can travel as a Serializable extra.
     */
    public static void goActivity(Context context, String shopId, String productId, Classify classify) {
        Intent intent = new Intent(context, AddProductActivity.class);
        intent.putExtra("shopId", shopId);
        intent.putExtra("productId", productId);
        intent.putExtra("productType", 0);
        ArrayList<Classify> list = new ArrayList<>();
        list.add(classify);
        intent.putExtra("shopClassify", list);
        context.startActivity(intent);
    }

    /**
     * Opens the form with the sale flag, which hides delete and submits the loaded product without
     * its id.
     */
    public static void goActivity(Activity from, String shopId, String productId, int productType, boolean sale) {
        Intent intent = new Intent(from, AddProductActivity.class);
        intent.putExtra("shopId", shopId);
        intent.putExtra("productId", productId);
        intent.putExtra("productType", productType);
        intent.putExtra("sale", sale);
        from.startActivity(intent);
    }

    /**
     * Reads every extra before the layout id is returned; productType falls back to the field's
     * current value 0, and saved files are restored only when the activity is being recreated.
     */
    @Override
    protected int initLayout(Bundle savedInstanceState) {
        shopId = mIntent.getStringExtra("shopId");
        productId = mIntent.getStringExtra("productId");
        productType = mIntent.getIntExtra("productType", productType);
        auction = (Auction) mIntent.getSerializableExtra("auction");
        shopClassify = (List<Classify>) mIntent.getSerializableExtra("shopClassify");
        sale = mIntent.getBooleanExtra("sale", false);
        copy=mIntent.getBooleanExtra("copy",false);
        if (savedInstanceState != null) {
            imageFile = (File) savedInstanceState.getSerializable("imageFile");
            cropImageFile = (File) savedInstanceState.getSerializable("cropImageFile");
        }
        return R.layout.activity_add_product;
    }

    /**
     * Persists both image files so a recreation during the camera or crop step does not lose the
     * paths onActivityResult needs.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("imageFile", imageFile);
        outState.putSerializable("cropImageFile", cropImageFile);
    }

    /**
     * Chooses the title by product type, sets up the horizontal image list and then shows the
     * field groups for that type.
     */
    @Override
    protected void initView() {
        String title;
        if (productType == 0) {
            title = "添加邮品";
        } else {
            title = "添加拍品";
        }
        initTopBackMessage(title);
        rvImages.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new ProductImageAdapter(mActivity);
        rvImages.setAdapter(imageAdapter);
        AdapterUtils.setClickListener(rvImages, new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                String path = (String) imageAdapter.getItem(position);
                // An empty path marks the add slot, which opens the image source chooser; save
                // skips empty paths when collecting images.
                if (StringUtils.isEmpty(path)) {
                    imageFile = ViewUtils.showImgSelect(mActivity);
                } else {
                    // The first listener replaces the image by removing it and opening the chooser
                    // again; the second only removes it.
                    ViewUtils.showImgChange(mActivity, v -> {
                        imageAdapter.removeData(position);
                        imageFile = ViewUtils.showImgSelect(mActivity);
                    }, v -> {
                        imageAdapter.removeData(position);
                    });
                }
            }
        });
        etPrice.setFilters(new InputFilter[]{new Length2Filter()});
        resetView();
    }

    /**
     * Only ever makes groups visible, so the groups of the other product type keep the visibility
     * they have in the layout.
     */
    private void resetView() {
        if (productType == 0) {
            llShopClassify.setVisibility(View.VISIBLE);
            llTotalQuantity.setVisibility(View.VISIBLE);
            llPrice.setVisibility(View.VISIBLE);
        } else {
            llStartPrice.setVisibility(View.VISIBLE);
            llDeposit.setVisibility(View.VISIBLE);
            llReservePrice.setVisibility(View.VISIBLE);
            llDelayed.setVisibility(View.VISIBLE);
            llPreview.setVisibility(View.VISIBLE);
            llAuction.setVisibility(View.VISIBLE);
        }
        // The delete button shows only when editing an existing product. It is hidden for a new
        // product, for relisting and for a copy.
        if (TextUtils.isEmpty(productId)||sale||copy) {//Add
            btnDelete.setVisibility(View.GONE);
        } else {//Modify
            btnDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows any auction and shop categories passed in the intent, then fetches the product only
     * when productId is set.
     */
    @Override
    protected void initData() {
        if (auction != null) {
            tvAuction.setText(auction.getTitle());
        }
        tvShopClassify.setText(shopClassify2Str(shopClassify));
        if (!TextUtils.isEmpty(productId)) {
            Call<Product> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).product(productId);
            HttpUtils.enqueue(call, new HttpUtils.CallBack<Product>() {
                @Override
                public void onSuccess(Product result) {
                    // Skips filling the form when the response is null or the bound view reference
                    // is null.
                    if(null!=result&& tvCategory != null) {
                        resetData(result);
                    }
                }

                @Override
                public void onFailure(int httpCode, String errorMessage) {
                    MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                }
            });
        }
    }

    //Set data
    private void resetData(Product product) {
        if (product != null) {
            categoryTag = product.getCategory();
            if (categoryTag != null) {
                tvCategory.setText(categoryTag.getName());
                if (categoryTag.isStamp()) {
                    llTopic.setVisibility(View.VISIBLE);
                    llColNum.setVisibility(View.VISIBLE);
                } else {
                    llTopic.setVisibility(View.GONE);
                    llColNum.setVisibility(View.GONE);
                }
            }
            topicTag = product.getTags();
            if (topicTag != null && topicTag.size() > 0) {
                tvTopic.setText(topicTag2Str(product.getTags()));
            }
            if (!TextUtils.isEmpty(product.getColNum())) {
                etColNum.setText(product.getColNum());
            }
            etName.setText(product.getName());
            tvQuality.setText(product.getQualityDisplay());
            qualityTag = new Tag(product.getQuality(), product.getQualityDisplay());
            // Branches on the loaded product's own type rather than the productType field when
            // choosing which fields to fill.
            if (product.getProductType() == 0) {
                shopClassify = product.getShopProductTags();
                tvShopClassify.setText(shopClassify2Str(shopClassify));
                etTotalQuantity.setText(String.valueOf(product.getTotalQuantity()));
                etPrice.setText(String.valueOf(product.getPrice()));
            } else {
                etStartPrice.setText(String.valueOf(product.getStartPrice()));
                etDeposit.setText(String.valueOf(product.getDeposit()));
                etReservePrice.setText(String.valueOf(product.getReservePrice()));
                sDelayed.setChecked(product.getFiveMinutesExtend() != 0);
                sPreview.setChecked(product.getPreview() != 0);
                auction = product.getAuction();
                if (auction != null) {
                    // A positive difference means the auction has already begun; for example a
                    // begin time 1000 ms before now gives 1000, so the auction is cleared, its
                    // title is not shown and save asks for a new one.
                    if (TimeUtils.getCurrentLong() - auction.getBeginTime() > 0) {
                        auction = null;
                    } else {
                        tvAuction.setText(auction.getTitle());
                    }
                }
            }
            // The product's image string is split into paths by MyUtils.getImgList and appended to
            // the adapter, so these remote paths sit alongside the add slot.
            List<String> list = MyUtils.getImgList(product.getImages());
            imageAdapter.addDataList(list);
            etDescription.setText(product.getDescription());
        }
    }

    /**
     * Pickers start with their request code and deliver their choice to onActivityResult; delete
     * and save act directly.
     */
    @OnClick({R.id.llCategory, R.id.llTopic, R.id.llQuality, R.id.llShopClassify, R.id.llAuction, R.id.btnSave, R.id.btnDelete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llCategory:
                SelectCategoryActivity.goActivity(mActivity, SELECT_CATEGORY);
                break;
            case R.id.llTopic:
                SelectTopicActivity.goActivity(mActivity, SELECT_TOPIC);
                break;
            case R.id.llQuality:
                SelectQualityActivity.goActivity(mActivity, SELECT_QUALITY);
                break;
            case R.id.llShopClassify:
                SelectShopClassifyActivity.goActivity(mActivity, SELECT_CLASSIFY, shopId, (ArrayList<Classify>) shopClassify);
                break;
            case R.id.llAuction:
                SelectAuctionActivity.goActivity(mActivity, shopId, SELECT_AUCTION);
                break;
            case R.id.btnDelete:
                delete();
                break;
            case R.id.btnSave:
                save();
                break;
        }
    }

    //theme list to string
    private String topicTag2Str(List<Tag> list) {
        StringBuilder topic = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String name = list.get(i).getName();
                if (i == list.size() - 1) {
                    topic.append(name);
                } else {
                    topic.append(name).append(";");
                }
            }
        }
        return topic.toString();
    }

    /**
     * Joins category names with ","; for example X and Y give "X,Y", and null gives "". The loop
     * reads the shopClassify field, which is what every caller passes.
     */
    private String shopClassify2Str(List<Classify> list) {
        String result;
        StringBuilder builder = new StringBuilder();
        if (list == null) {
            result = builder.toString();
        } else {
            for (int i = 0; i < shopClassify.size(); i++) {
                Classify classify = shopClassify.get(i);
                if (i == 0) {
                    builder = new StringBuilder(classify.getName());
                } else {
                    builder.append(",").append(classify.getName());
                }
            }
            result = builder.toString();
        }
        return result;
    }

    /**
     * Results other than RESULT_OK are ignored, so a cancelled picker or camera leaves the current
     * values untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_CATEGORY:
                    // A null category from the picker keeps the previous one and its row
                    // visibility.
                    categoryTag = (Tag) data.getSerializableExtra("categoryTag");
                    if (categoryTag != null) {
                        tvCategory.setText(categoryTag.getName());
                        if (categoryTag.isStamp()) {
                            llTopic.setVisibility(View.VISIBLE);
                            llColNum.setVisibility(View.VISIBLE);
                        } else {
                            llTopic.setVisibility(View.GONE);
                            llColNum.setVisibility(View.GONE);
                        }
                    }
                    break;
                case SELECT_TOPIC:
                    // A null topic result is stored as is and shown as an empty string by
                    // topicTag2Str.
                    topicTag = (List<Tag>) data.getSerializableExtra("topicTag");
                    tvTopic.setText(topicTag2Str(topicTag));
                    break;
                case SELECT_QUALITY:
                    qualityTag = (Tag) data.getSerializableExtra("qualityTag");
                    if (qualityTag != null) {
                        tvQuality.setText(qualityTag.getName());
                    }
                    break;
                case SELECT_AUCTION:
                    auction = (Auction) data.getSerializableExtra("auction");
                    if (auction != null) {
                        tvAuction.setText(auction.getTitle());
                    }
                    break;
                case SELECT_CLASSIFY:
                    shopClassify = (List<Classify>) data.getSerializableExtra("shopClassify");
                    tvShopClassify.setText(shopClassify2Str(shopClassify));
                    break;
                // Pads the camera photo to a square, then crops it 1:1 to 600x600 into a fresh
                // cache file and waits for the crop result under 193.
                case 191: {//camera capture
                    cropImageFile = new File(AppUtils.getCacheDir(), System.currentTimeMillis() + ".jpg");
                    Intent intentC = IntentUtils.getCropIntent(addBitmapBackground(imageFile), cropImageFile, 1, 1, 600, 600);
                    startActivityForResult(intentC, 193);
                }
                break;
                case 192: {//picked from gallery
                    // The picked image's URI is turned into a file and goes through the same
                    // padding and crop steps as a camera photo.
                    Uri pictureUri = MediaUtils.getPictureUri(data);
                    File pictureFile = ConvertUtils.URI2File(pictureUri);
                    cropImageFile = new File(AppUtils.getCacheDir(), System.currentTimeMillis() + ".jpg");
                    Intent intentP = IntentUtils.getCropIntent(addBitmapBackground(pictureFile), cropImageFile, 1, 1, 600, 600);
                    startActivityForResult(intentP, 193);
                }
                break;
                case 193://crop finished
                    // The cropped file's absolute path starts with "/", which is how save
                    // recognises it as a local image that must be uploaded.
                    imageAdapter.addData(cropImageFile.getAbsolutePath());
                    break;
            }
        }
    }

    /**
     * A bounds-only decode reads the size cheaply, and a square image is returned unchanged.
     * Otherwise the image is decoded with sampling towards 600x600 and centred on a square canvas
     * whose side is the longer edge, filled with the font_white colour. For example 400x300 gives
     * side 400, left 0 and top 50. The result is written as a JPEG to a new file.
     */
    private File addBitmapBackground(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth != options.outHeight) {
            options.inSampleSize = ImageUtils.calculateInSampleSize(options, 600, 600);
            options.inJustDecodeBounds = false;
            Bitmap srcBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // Checked again on the decoded bitmap because sampling changes the dimensions; a
            // bitmap that came out square is not padded and the original file is returned.
            if (srcBitmap.getWidth() != srcBitmap.getHeight()) {
                int side = 0;
                if (srcBitmap.getHeight() > srcBitmap.getWidth()) {
                    side = srcBitmap.getHeight();
                } else {
                    side = srcBitmap.getWidth();
                }
                Paint paint = new Paint();
                paint.setColor(ContextCompat.getColor(mActivity, R.color.font_white));
                Bitmap bitmap = Bitmap.createBitmap(side, side, srcBitmap.getConfig());
                Canvas canvas = new Canvas(bitmap);
                canvas.drawRect(0, 0, side, side, paint);
                int left = (side - srcBitmap.getWidth()) / 2;
                int top = (side - srcBitmap.getHeight()) / 2;
                canvas.drawBitmap(srcBitmap, left, top, paint);
                File whiteFile = ResUtils.createJPGInFiles();
                ImageUtils.save(bitmap, whiteFile.getAbsolutePath(), Bitmap.CompressFormat.JPEG, true);
                return whiteFile;
            }
        }
        return file;
    }

    //save button
    private void save() {//save and publish
        String colNum = etColNum.getText().toString().trim();
        String name = etName.getText().toString().trim();
        String totalQuantity = etTotalQuantity.getText().toString().trim();
        String price = etPrice.getText().toString().trim();

        String startPrice = etStartPrice.getText().toString().trim();
        String deposit = etDeposit.getText().toString().trim();
        String reservePrice = etReservePrice.getText().toString().trim();
        String description = etDescription.getText().toString().trim();
        // Only a non-stamp category with an empty topic list is changed to null; a null or
        // non-empty list is sent as it stands.
        if (categoryTag != null && !categoryTag.isStamp() && topicTag != null && topicTag.size() == 0) {//no topic
            topicTag = null;
        }
        // An empty col number is sent as null rather than as an empty string.
        if (TextUtils.isEmpty(colNum)) {
            colNum = null;
        }
        if (TextUtils.isEmpty(name)) {
            etName.requestFocus();
            etName.setError(etName.getHint());
        } else if (qualityTag == null) {
            ToastUtils.toast(tvQuality.getHint());
        } else if (productType == 0 && !NumberHelp.gtZero(totalQuantity)) {//Mall product quantity cannot be empty
            etTotalQuantity.requestFocus();
            etTotalQuantity.setError("请输入正确的商品数量");
        } else if (productType == 0 && !BigDecimalHelp.gtZero(price)) {//Mall product price cannot be empty
            etPrice.requestFocus();
            etPrice.setError("价格必须大于0");
        } else if (productType == 1 && !BigDecimalHelp.gtZero(startPrice)) {//Bid start price cannot be empty
            etStartPrice.requestFocus();
            etStartPrice.setError("起拍价必须大于0");
        } else if (productType == 1 && !BigDecimalHelp.gtZero(deposit)) {//Bid deposit cannot be empty
            etDeposit.requestFocus();
            etDeposit.setError("保证金必须大于0");
        } else if (productType == 1 && auction == null) {//Auction can not be empty
            ToastUtils.toast(tvAuction.getHint());
        } else if (imageAdapter.getData().size() <= 1) {
            ToastUtils.toast("请上传图片");
        } else if (TextUtils.isEmpty(description)) {//product description cannot be empty
            etDescription.requestFocus();
            etDescription.setError(etDescription.getHint());
        } else {
            loading.show();
            final Product product;
            // The mall branch parses quantity and price, which the earlier checks have validated;
            // the auction branch sends zero when the reserve price cannot be parsed, and maps each
            // switch to 1 or 0.
            if (productType == 0) {
                product = new Product(colNum, name, qualityTag.getId(), Integer.parseInt(totalQuantity), 0, new BigDecimal(price), description, categoryTag, topicTag, shopClassify);
            } else {
                product = new Product(colNum, name, qualityTag.getId(), new BigDecimal(startPrice), BigDecimalHelp.parse(reservePrice) == null ? BigDecimal.ZERO : new BigDecimal(reservePrice), new BigDecimal(deposit), sDelayed.isChecked() ? 1 : 0, (sPreview.isChecked() ? 1 : 0), auction.getId(), 1, description, categoryTag, topicTag);
            }
            // The id is set only for a plain edit; for new, relisted or copied products it stays
            // unset.
            if (!TextUtils.isEmpty(productId) && !sale&&!copy) {
                product.setId(productId);
            }
            final List<String> pathList = new ArrayList<>();
            List<File> list = new ArrayList<>();
            // Absolute paths are local picks or crops that still need uploading. Other paths
            // are already stored remotely and are kept as they are.
            for (String path : imageAdapter.getData()) {
                if (!TextUtils.isEmpty(path)) {
                    if (path.startsWith("/")) {
                        list.add(new File(path));
                    } else {
                        pathList.add(path);
                    }
                }
            }
            // Uploaded paths are appended after the remote ones, so the image string lists the
            // kept images first and the new uploads after them.
            if (list.size() > 0) {
                OOSUtils.upLoadsFile(list, new OOSUtils.OOSCallBacks() {
                    @Override
                    public void progress(int curNum, int totalNum, long curSize, long totalSize) {
                    }

                    @Override
                    public void success(List<String> pathList1) {
                        pathList.addAll(pathList1);
                        product.setImages(MyUtils.getImgStr(pathList));
                        commit(product);
                    }

                    // On upload failure nothing is committed and the form stays open, so the user
                    // can press save again.
                    @Override
                    public void failure(List<String> failList) {
                        LogUtils.e("上传图片失败");
                        loading.dismiss();
                        ToastUtils.toast("上传图片失败");
                    }
                });
            } else {
                product.setImages(MyUtils.getImgStr(pathList));
                commit(product);
            }
        }
    }

    /**
     * Posts the product; success toasts, posts sellRefresh, dismisses the loading dialog and
     * closes the screen, while failure only dismisses the dialog and reports the error, leaving
     * the form as it was.
     */
    private void commit(Product product) {
        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).product(product);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                ToastUtils.toast("发布商品成功");
                RxUtils.get().post(new RxEvent(RxEvent.ID.sellRefresh, ""));
                loading.dismiss();
                finish();
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                loading.dismiss();
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    /**
     * Asks for confirmation before deleting; the button is shown only for a plain edit, so
     * productId is set here. Success posts the same sellRefresh event as saving and closes the
     * screen.
     */
    private void delete() {
        ViewUtils.showDeleteAlert(mActivity, "确定删除商品吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                loading.show();
                Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).delProduct(productId);
                HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        loading.dismiss();
                        RxUtils.get().post(new RxEvent(RxEvent.ID.sellRefresh, ""));
                        finish();
                    }

                    @Override
                    public void onFailure(int httpCode, String errorMessage) {
                        loading.dismiss();
                        MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                    }
                });
            }
        });
    }
}
