/*
 * Creates a new shop, or edits an existing one, in one form screen. goActivity sends users without
 * the required real-name flag to RealNameActivity instead. Logo images come from the camera or
 * gallery, are cropped, and on success the crop is shown. commit validates the form and copies the
 * values into mShop. If a new crop exists, it uploads it first and stores the returned path as the
 * logo, then sends mShop in updateShop. Address and region come back from
 * SelectShopAddressActivity through onActivityResult.
 */
package com.dranodor.kljiyou.activity.shop;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Shop;
import com.dranodor.base.domain.User;
import com.dranodor.base.utils.AppUtils;
import com.dranodor.base.utils.ConvertUtils;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.IntentUtils;
import com.dranodor.base.utils.LogUtils;
import com.dranodor.base.utils.MediaUtils;
import com.dranodor.base.utils.PermUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.base.utils.TextViewHelper;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.mine.RealNameActivity;
import com.dranodor.kljiyou.activity.start.WebActivity;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.BigDecimalHelp;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.OOSUtils;
import com.dranodor.kljiyou.utils.ViewUtils;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.math.BigDecimal;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class OpenShopActivity extends BaseActivity<OpenShopActivity> {

    /**
     * Request code for the address picker; it must stay distinct from 191, 192 and 193, which
     * onActivityResult also handles.
     */
    private static final int SELECT_ADDRESS = 0x01;

    @BindView(R.id.ivLogo)
    CircleImageView ivLogo;
    @BindView(R.id.tvLogo)
    TextView tvLogo;
    @BindView(R.id.etName)
    EditText etName;
    @BindView(R.id.etDescription)
    EditText etDescription;
    @BindView(R.id.tvAddress)
    TextView tvAddress;
    @BindView(R.id.etPhone)
    EditText etPhone;
    @BindView(R.id.llAgree)
    LinearLayout llAgree;
    @BindView(R.id.tvAgree)
    TextView tvAgree;
    @BindView(R.id.etPostage)
    EditText etPostage;
    @BindView(R.id.etFreePostage)
    EditText etFreePostage;
    @BindView(R.id.sFreePostage)
    Switch sFreePostage;

    /**
     * The shop being edited, or an empty Shop when none was passed; an empty id means "create".
     */
    private Shop mShop;

    /**
     * Camera output file returned by ViewUtils.showImgSelect, used as the crop source when a
     * camera result (191) arrives.
     */
    private File logoFile;

    /**
     * Set only when a crop finishes (193); whether it is non-null decides if commit uploads a
     * logo.
     */
    private File cropLogoFile;

    /**
     * Target file given to the crop intent, promoted to cropLogoFile only once the crop reports
     * success.
     */
    private File pendingCropFile;

    public static void goActivity(Activity from, Shop shop) {
        User user = SPUtils.getUser();
        // Any value other than 1 opens the real-name screen and does not open this screen.
        if (user.getRealNameAuth() != 1) {
            RealNameActivity.goActivity(from, user, true);
        } else {
            Intent intent = new Intent(from, OpenShopActivity.class);
            intent.putExtra("shop", shop);
            from.startActivity(intent);
        }
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        mShop = (Shop) mIntent.getSerializableExtra("shop");
        if (mShop == null)
            mShop = new Shop();
        // Restores the camera and crop target files, so results that arrive after the activity is
        // recreated can still find them.
        if (savedInstanceState != null) {
            logoFile = (File) savedInstanceState.getSerializable("logoFile");
            pendingCropFile = (File) savedInstanceState.getSerializable("pendingCropFile");
        }
        return R.layout.activity_open_shop;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("logoFile", logoFile);
        outState.putSerializable("pendingCropFile", pendingCropFile);
    }

    @Override
    protected void initView() {
        String title;
        // An empty id means a new shop, and only then is the agreement row shown.
        if (TextUtils.isEmpty(mShop.getId())) {
            title = "开店";
            llAgree.setVisibility(View.VISIBLE);
        } else {
            title = "店铺设置";
        }
        TextViewHelper.setLineBottom(tvAgree);
        initTopBackMessage(title);
    }

    @Override
    protected void initData() {
        if (TextUtils.isEmpty(mShop.getLogo())) {
            ivLogo.setVisibility(View.GONE);
            tvLogo.setVisibility(View.VISIBLE);
        } else {
            GlideUtils.load(mActivity, "http://cdn.app.example/", mShop.getLogo(), ivLogo);
            ivLogo.setVisibility(View.VISIBLE);
            tvLogo.setVisibility(View.GONE);
        }
        etName.setText(mShop.getName());
        etDescription.setText(mShop.getDescription());
        etPhone.setText(mShop.getPhone());
        tvAddress.setText(mShop.getAddress());

        if (mShop.getPostage() != null)
            etPostage.setText(String.valueOf(mShop.getPostage()));
        if (mShop.getFreePostage() != null)
            etFreePostage.setText(String.valueOf(mShop.getFreePostage()));

        // The switch is on only when free postage is above zero: 99 turns it on, while 0 or null
        // leave it off. This matches commit, which writes ZERO when the switch is off.
        if (mShop.getFreePostage() != null && mShop.getFreePostage().compareTo(BigDecimal.ZERO) == 1) {
            sFreePostage.setChecked(true);
        } else {
            sFreePostage.setChecked(false);
        }
    }

    @OnClick({R.id.llLogo, R.id.tvCommit, R.id.llAddress, R.id.tvAgree})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llLogo:
                // Opens the image picker only after camera permission is granted; denial does
                // nothing.
                PermUtils.request(mActivity, new PermUtils.PermissionListener() {
                    @Override
                    public void onAgree() {
                        logoFile = ViewUtils.showImgSelect(mActivity);
                    }

                    @Override
                    public void onError() {

                    }
                }, Manifest.permission.CAMERA);
                break;

            case R.id.tvCommit:
                commit();
                break;

            case R.id.llAddress:
                PermUtils.requestMap(mActivity, new PermUtils.PermissionListener() {
                    @Override
                    public void onAgree() {
                        SelectShopAddressActivity.goActivity(mActivity, SELECT_ADDRESS);
                    }

                    @Override
                    public void onError() {

                    }
                });
                break;

            case R.id.tvAgree:
                WebActivity.goActivity(mActivity, "快乐集邮开店协议", "https://www.app.example/web/faq/tag/openShop");
                break;
        }
    }

    private void commit() {
        String name = etName.getText().toString().trim();
        String description = etDescription.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String postage = etPostage.getText().toString().trim();
        String freePostage = etFreePostage.getText().toString().trim();

        // A new shop always needs a fresh crop. An existing shop passes if it already has a logo
        // or a fresh crop.
        if (TextUtils.isEmpty(mShop.getId())) {
            if (cropLogoFile == null) {
                ToastUtils.toast("请设置店铺招牌");
                return;
            }
        } else {
            if (TextUtils.isEmpty(mShop.getLogo()) && cropLogoFile == null) {
                ToastUtils.toast("请设置店铺招牌");
                return;
            }
        }

        // Stops at the first invalid field, focusing it and showing its hint as the error; later
        // fields are not checked.
        if (TextUtils.isEmpty(name)) {
            etName.requestFocus();
            etName.setError(etName.getHint());
        } else if (TextUtils.isEmpty(description)) {
            etDescription.requestFocus();
            etDescription.setError(etDescription.getHint());
        } else if (TextUtils.isEmpty(phone)) {
            etPhone.requestFocus();
            etPhone.setError(etPhone.getHint());
        } else if (TextUtils.isEmpty(mShop.getAddress()) || TextUtils.isEmpty(mShop.getRegionCode())) {
            ToastUtils.toast("请选择店铺地址");
        } else if (BigDecimalHelp.parse(postage) == null) {
            etPostage.requestFocus();
            etPostage.setError(etPostage.getHint());
        } else if (sFreePostage.isChecked() && BigDecimalHelp.parse(freePostage) == null) {
            etFreePostage.requestFocus();
            etFreePostage.setError(etFreePostage.getHint());
        } else {
            mShop.setName(name);
            mShop.setDescription(description);
            mShop.setPhone(phone);
            // The checks above leave only postage text that parses as a decimal.
            mShop.setPostage(new BigDecimal(postage));
            if (sFreePostage.isChecked()) {
                mShop.setFreePostage(new BigDecimal(freePostage));
            } else {
                // Zero stands for "free postage off", the value initData reads back to leave the
                // switch unchecked.
                mShop.setFreePostage(BigDecimal.ZERO);
            }
            loading.show();
            // For a new shop the logo check guarantees cropLogoFile is set, so this branch runs
            // exactly when a new crop exists.
            if (TextUtils.isEmpty(mShop.getId()) || cropLogoFile != null) {
                OOSUtils.upLoad(cropLogoFile, new OOSUtils.OOSCallBack() {
                    @Override
                    public void progress(int currentNum, int totalNum, long currentSize, long totalSize) {

                    }

                    @Override
                    public void success(String loadPath) {
                        // The logo path must be set before updateShop, so the shop is sent with
                        // the uploaded image.
                        mShop.setLogo(loadPath);
                        updateShop();
                    }

                    @Override
                    public void failure(String errorPath) {
                        loading.dismiss();
                        LogUtils.d("上传图片失败");
                        ToastUtils.toast("上传图片失败");
                    }
                });
            } else {
                updateShop();
            }
        }
    }

    /**
     * Sends the whole mShop. On success it marks the stored user as owning a shop, saves that user
     * and closes the screen. Both outcomes dismiss the loading dialog that commit showed.
     */
    private void updateShop() {
        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson)
                .shop(mShop);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                User user = SPUtils.getUser();
                user.setHasShop(true);
                SPUtils.setUser(user);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the current logo and address as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_ADDRESS:
                    Shop shop = (Shop) data.getSerializableExtra("shop");
                    // An address is taken only when it is non-empty. The region code is copied
                    // with it because commit requires both.
                    if (shop != null && !TextUtils.isEmpty(shop.getAddress())) {
                        tvAddress.setText(shop.getAddress());
                        mShop.setAddress(shop.getAddress());
                        mShop.setRegionCode(shop.getRegionCode());
                    }
                    break;
                case 192: // picked from gallery
                    Uri pictureUri = MediaUtils.getPictureUri(data);
                    File pictureFile = ConvertUtils.URI2File(pictureUri);
                    // Each crop gets its own cache file, named by the current time in
                    // milliseconds.
                    pendingCropFile = new File(AppUtils.getCacheDir(), System.currentTimeMillis() + ".jpg");
                    Intent intentP = IntentUtils.getCropIntent(pictureFile, pendingCropFile, 1, 1, 300, 300);
                    startActivityForResult(intentP, 193);
                    break;

                case 191: // taken with camera
                    pendingCropFile = new File(AppUtils.getCacheDir(), System.currentTimeMillis() + ".jpg");
                    // Uses logoFile, which is kept through recreation by onSaveInstanceState.
                    Intent intentC = IntentUtils.getCropIntent(logoFile, pendingCropFile, 1, 1, 300, 300);
                    startActivityForResult(intentC, 193);
                    break;

                case 193: // cropped
                    // The logo image view replaces the placeholder text and shows the cropped
                    // file.
                    cropLogoFile = pendingCropFile;
                    tvLogo.setVisibility(View.GONE);
                    ivLogo.setVisibility(View.VISIBLE);
                    Glide.with(mActivity).load(cropLogoFile).into(ivLogo);
                    break;
            }
        }
    }
}
