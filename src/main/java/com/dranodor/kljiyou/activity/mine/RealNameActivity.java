/*
 * Runs the real-name verification screen. It shows the user's identity status, lets them take or
 * choose three ID photos and crop each one, uploads any new photos, and then posts the name, ID
 * number and joined image paths to the server. goActivity opens it, initData chooses from the
 * status whether the form is read-only, prefilled for resubmission or empty, and onClick sends
 * taps to select or commit. select records the slot in imageType, and onActivityResult carries
 * that slot through the camera or gallery step, the crop step and the preview. commit waits on a
 * SyncResult for the uploads it starts before realName posts the form.
 */
package com.dranodor.kljiyou.activity.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.User;
import com.dranodor.base.utils.AppUtils;
import com.dranodor.base.utils.ConvertUtils;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.IntentUtils;
import com.dranodor.base.utils.LogUtils;
import com.dranodor.base.utils.MediaUtils;
import com.dranodor.base.utils.PermUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.func.SyncResult;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.OOSUtils;
import com.dranodor.kljiyou.utils.ViewUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class RealNameActivity extends BaseActivity<RealNameActivity> {

    /**
     * Opens the screen only when the status is neither 1 nor 2; those two codes only show a toast,
     * and a null user does nothing. The user travels as a Serializable extra, and isAlert decides
     * whether initData shows the opening notice.
     */
    public static void goActivity(Activity mActivity, User mUser, boolean isAlert) {
        if (mUser != null) {
            if (mUser.getRealNameAuth() == 1) {
                ToastUtils.toast("您已通过实名认证");
            } else if (mUser.getRealNameAuth() == 2) {
                ToastUtils.toast("实名认证中，请耐心等待");
            } else {
                Intent intent = new Intent(mActivity, RealNameActivity.class);
                intent.putExtra("user", mUser);
                intent.putExtra("isAlert", isAlert);
                mActivity.startActivity(intent);
            }
        }
    }

    @BindView(R.id.etName)
    EditText etName;
    @BindView(R.id.etIdCard)
    EditText etIdCard;
    @BindView(R.id.ivPositive)
    ImageView ivPositive;
    @BindView(R.id.ivNegative)
    ImageView ivNegative;
    @BindView(R.id.ivAll)
    ImageView ivAll;
    @BindView(R.id.tvFailedReason)
    TextView tvFailedReason;
    @BindView(R.id.tvFaile)
    TextView tvFaile;
    @BindView(R.id.rlPositive)
    RelativeLayout rlPositive;
    @BindView(R.id.rlNegative)
    RelativeLayout rlNegative;
    @BindView(R.id.rlAll)
    RelativeLayout rlAll;
    @BindView(R.id.btnCommit)
    Button btnCommit;

    /**
     * User passed in through the intent; its status code (0, 1, 2 or 3 as tested below) picks the
     * screen mode, and commit reads it again.
     */
    private User mUser;

    /**
     * cameraFile is the capture target returned by showImgSelect and cropFile the output of the
     * pending crop; the other three hold the cropped, not yet uploaded photos for the front, back
     * and handheld slots.
     */
    private File cameraFile, positiveFile, negativeFile, allFile, cropFile;
    /**
     * Slot for the image flow in progress: 1 is the front, 2 the back, and any other value the
     * handheld photo, matching the onClick cases.
     */
    private int imageType = 1;
    private boolean isAlert;

    /**
     * Server-side image paths. They are filled from the user's stored images when the status is
     * failed, overwritten by each upload's success callback, and then joined for submission.
     */
    private String positivePath, negativePath, allPath;

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        mUser = (User) mIntent.getSerializableExtra("user");
        isAlert = mIntent.getBooleanExtra("isAlert", false);
        // Restores an image flow that was in progress, so a recreated activity still knows which
        // capture file to crop, where the crop was written and which slot it belongs to.
        if (savedInstanceState != null) {
            cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
            cropFile = (File) savedInstanceState.getSerializable("cropFile");
            imageType = savedInstanceState.getInt("imageType");
        }
        return R.layout.activity_real_name;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cameraFile", cameraFile);
        outState.putSerializable("cropFile", cropFile);
        outState.putInt("imageType", imageType);
    }

    @Override
    protected void initView() {
        initTopBackMessage("实名认证");
    }

    @Override
    protected void initData() {
        if (isAlert)
            ViewUtils.showAlert(mActivity, "为保障消费者权益，所有店主都必须进行实名认证，认证通过之后才能开店");
        if (mUser != null) {
            // Status 1 and 2 lock the form with the stored data, and 2 also shows a waiting
            // notice. Status 3 prefills an editable form and shows the rejection reason. Status 0
            // and any other value leave the form empty.
            switch (mUser.getRealNameAuth()) {
                case 1:
                    inRealName();
                    break;
                case 2:
                    inRealName();
                    tvFailedReason.setText("* 实名认证中，请耐心等待");
                    tvFailedReason.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    faildRealName();
                    tvFailedReason.setText(String.format("* 认证失败，原因：%s。", mUser.getRealNameAuthFailedReason()));
                    tvFailedReason.setVisibility(View.VISIBLE);
                    tvFaile.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Fills the fields and images from the stored record, then disables editing and hides the
     * submit button so nothing can be resubmitted. Images are placed by position in the list from
     * getImgList: the first goes to the front view, the second to the back view, and every later
     * entry to the handheld view.
     */
    private void inRealName() {
        etName.setText(mUser.getName());
        etIdCard.setText(mUser.getIdCard());
        List<String> list = MyUtils.getImgList(mUser.getIdCardImages());
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                GlideUtils.load(mActivity, "http://cdn.photo-host.example/", list.get(i), ivPositive);
            } else if (i == 1) {
                GlideUtils.load(mActivity, "http://cdn.photo-host.example/", list.get(i), ivNegative);
            } else {
                GlideUtils.load(mActivity, "http://cdn.photo-host.example/", list.get(i), ivAll);
            }
        }
        etName.setEnabled(false);
        etIdCard.setEnabled(false);
        rlPositive.setEnabled(false);
        rlNegative.setEnabled(false);
        rlAll.setEnabled(false);
        btnCommit.setVisibility(View.GONE);
    }

    /**
     * Does the same prefill as inRealName but leaves the form editable. It also records each
     * stored path, so commit can resubmit without uploading again any image the user does not
     * replace.
     */
    private void faildRealName() {
        etName.setText(mUser.getName());
        etIdCard.setText(mUser.getIdCard());
        List<String> list = MyUtils.getImgList(mUser.getIdCardImages());
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                positivePath = list.get(i);
                GlideUtils.load(mActivity, "http://cdn.photo-host.example/", positivePath, ivPositive);
            } else if (i == 1) {
                negativePath = list.get(i);
                GlideUtils.load(mActivity, "http://cdn.photo-host.example/", negativePath, ivNegative);
            } else {
                allPath = list.get(i);
                GlideUtils.load(mActivity, "http://cdn.photo-host.example/", allPath, ivAll);
            }
        }
    }

    @OnClick({R.id.rlPositive, R.id.rlNegative, R.id.rlAll, R.id.btnCommit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlPositive: // 身份证正面
                select(1);
                break;
            case R.id.rlNegative: // 身份证背面
                select(2);
                break;
            case R.id.rlAll: // 手持身份证
                select(3);
                break;
            case R.id.btnCommit:
                commit();
                break;
        }
    }

    /**
     * Asks for the camera permission and only records the slot and opens the picker once it is
     * granted. A denial is ignored, so imageType keeps the previous slot.
     */
    private void select(final int type) {
        PermUtils.request(mActivity, new PermUtils.PermissionListener() {
            @Override
            public void onAgree() {
                imageType = type;
                // Keeps the capture file, which the camera result case later reads.
                cameraFile = ViewUtils.showImgSelect(mActivity);
            }

            @Override
            public void onError() {
                // ignore
            }
        }, "android.permission.CAMERA");
    }

    /**
     * Checks the name and ID number, then decides which photos must be uploaded before the form is
     * posted.
     */
    private void commit() {
        final String name = etName.getText().toString().trim();
        String idCard = etIdCard.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {

            etName.requestFocus();
            etName.setError(etName.getHint());
        } else if (TextUtils.isEmpty(idCard)) {

            etIdCard.requestFocus();
            etIdCard.setError(etIdCard.getHint());
        } else if (mUser.getRealNameAuth() == 0 && (positiveFile == null || negativeFile == null || allFile == null)) {

            ToastUtils.toast("请上传完整身份证信息");
        } else {

            // The image field starts empty and is filled only once all three paths are known.
            final User user = User.getRealName(name, idCard, "");
            // Counts the new files; each one starts one upload that reports to the SyncResult.
            int total = 0;
            if (positiveFile != null) total++;
            if (negativeFile != null) total++;
            if (allFile != null) total++;
            loading.show();
            // With no new files, the stored paths are submitted directly if all three exist. For
            // example, after status 3 with three stored images, the field becomes
            // front;back;handheld joined with semicolons.
            if (total == 0) {
                if (!TextUtils.isEmpty(positivePath) && !TextUtils.isEmpty(negativePath) && !TextUtils.isEmpty(allPath)) {
                    String loadPath = positivePath + ";" + negativePath + ";" + allPath;
                    user.setIdCardImages(loadPath);
                    realName(user);
                } else {
                    loading.dismiss();
                    ToastUtils.toast("请上传完整身份证信息");
                }
            } else {
                // Example: a rejected user replaces only the back photo, so total is 1. After that
                // upload succeeds, negativePath holds the new path while positivePath and allPath
                // still hold the stored ones, and all three are joined and submitted.
                SyncResult syncResult = new SyncResult(total, new SyncResult.SyncResultListener() {
                    @Override
                    public void success() {
                        // Checks the paths again because any slot without a new file relies on a
                        // stored path, which may be empty.
                        if (!TextUtils.isEmpty(positivePath) && !TextUtils.isEmpty(negativePath) && !TextUtils.isEmpty(allPath)) {
                            String loadPath = positivePath + ";" + negativePath + ";" + allPath;
                            user.setIdCardImages(loadPath);
                            realName(user);
                        } else {
                            loading.dismiss();
                            ToastUtils.toast("请上传完整身份证信息");
                        }
                    }

                    @Override
                    public void failure() {
                        // An upload failure is logged and shown. The form keeps its input for
                        // another try.
                        loading.dismiss();
                        LogUtils.d("图片上传失败");
                        ToastUtils.toast("图片上传失败");
                    }
                });

                // The uploads are started one after another without waiting. Each success callback
                // writes its own path field before it reports to syncResult.
                if (positiveFile != null) {
                    OOSUtils.upLoad(positiveFile, new OOSUtils.OOSCallBack() {
                        @Override
                        public void progress(int current, int total, long currentSize, long totalSize) {

                        }

                        @Override
                        public void success(String loadPath) {
                            positivePath = loadPath;
                            syncResult.success();
                        }

                        @Override
                        public void failure(String errorPath) {

                            syncResult.failure();
                        }
                    });
                }

                if (negativeFile != null) {
                    OOSUtils.upLoad(negativeFile, new OOSUtils.OOSCallBack() {
                        @Override
                        public void progress(int current, int total, long currentSize, long totalSize) {

                        }

                        @Override
                        public void success(String loadPath) {
                            negativePath = loadPath;
                            syncResult.success();
                        }

                        @Override
                        public void failure(String errorPath) {
                            syncResult.failure();
                        }
                    });
                }

                if (allFile != null) {
                    OOSUtils.upLoad(allFile, new OOSUtils.OOSCallBack() {
                        @Override
                        public void progress(int current, int total, long currentSize, long totalSize) {

                        }

                        @Override
                        public void success(String loadPath) {
                            allPath = loadPath;
                            syncResult.success();
                        }

                        @Override
                        public void failure(String errorPath) {
                            syncResult.failure();
                        }
                    });
                }
            }
        }
    }

    /**
     * Posts the user with the token header. On success the loading dialog closes and the activity
     * finishes once the confirmation dialog is acknowledged; on failure the error goes to the
     * shared HTTP failure handler.
     */
    private void realName(User user) {
        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).realNameAuth(user);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                loading.dismiss();
                ViewUtils.showAlert(mActivity, "身份信息已提交, 请耐心等待审核结果！另外，请到“账户管理”下设置手机号，方便客服人员联系您！如果已设置手机号，无须重复设置。", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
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
        // A result other than RESULT_OK, such as a cancelled camera or crop, leaves all files
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 191: // camera

                    // Sends the camera capture into the crop step with a fresh cache file named by
                    // the current time. The ID card slots use a 16:10 frame at 480x300 (480/300 =
                    // 1.6), and the handheld slot a square 480x480 frame.
                    Intent intentC;
                    if (imageType == 1) {
                        cropFile = new File(AppUtils.getCacheDir(), System.currentTimeMillis() + ".jpg");
                        intentC = IntentUtils.getCropIntent(cameraFile, cropFile, 16, 10, 480, 300);
                    } else if (imageType == 2) {
                        cropFile = new File(AppUtils.getCacheDir(), System.currentTimeMillis() + ".jpg");
                        intentC = IntentUtils.getCropIntent(cameraFile, cropFile, 16, 10, 480, 300);
                    } else {
                        cropFile = new File(AppUtils.getCacheDir(), System.currentTimeMillis() + ".jpg");
                        intentC = IntentUtils.getCropIntent(cameraFile, cropFile, 1, 1, 480, 480);
                    }
                    startActivityForResult(intentC, 193);
                    break;
                case 192: // picture

                    // Same crop routing as the camera case, but the source is the gallery item,
                    // resolved from the result intent to a file.
                    Uri pictureUri = MediaUtils.getPictureUri(data);
                    File pictureFile = ConvertUtils.URI2File(pictureUri);
                    Intent intentP;
                    if (imageType == 1) {
                        cropFile = new File(AppUtils.getCacheDir(), System.currentTimeMillis() + ".jpg");
                        intentP = IntentUtils.getCropIntent(pictureFile, cropFile, 16, 10, 480, 300);
                    } else if (imageType == 2) {
                        cropFile = new File(AppUtils.getCacheDir(), System.currentTimeMillis() + ".jpg");
                        intentP = IntentUtils.getCropIntent(pictureFile, cropFile, 16, 10, 480, 300);
                    } else {
                        cropFile = new File(AppUtils.getCacheDir(), System.currentTimeMillis() + ".jpg");
                        intentP = IntentUtils.getCropIntent(pictureFile, cropFile, 1, 1, 480, 480);
                    }
                    startActivityForResult(intentP, 193);
                    break;
                case 193: // crop
                    // imageType still holds the slot chosen in select, so the cropped file is
                    // stored and shown in the matching slot.
                    if (imageType == 1) {
                        positiveFile = cropFile;
                        Glide.with(mActivity).load(positiveFile).into(ivPositive);
                    } else if (imageType == 2) {
                        negativeFile = cropFile;
                        Glide.with(mActivity).load(negativeFile).into(ivNegative);
                    } else {
                        allFile = cropFile;
                        Glide.with(mActivity).load(allFile).into(ivAll);
                    }
                    break;
            }
        }
    }
}
