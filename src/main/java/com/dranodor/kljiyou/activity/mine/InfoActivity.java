/*
 * Edits the user's nickname, birthday and avatar and saves them in one profile update. The User
 * arrives as an intent extra and fills the fields in initData. The avatar row starts an image pick
 * that returns through onActivityResult, where a gallery or camera image goes to a crop step and
 * the cropped file is kept in cropAvatarFile. save validates the name and birthday, uploads the
 * cropped file through OOSUtils when there is one, and then calls updateInfo with the uploaded
 * path or the existing avatar. The camera output file and crop target are stored in the saved
 * instance state, so they survive activity recreation.
 */
package com.dranodor.kljiyou.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.TimePickerView;
import com.dranodor.base.domain.User;
import com.dranodor.base.utils.AppUtils;
import com.dranodor.base.utils.ConvertUtils;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.IntentUtils;
import com.dranodor.base.utils.LogUtils;
import com.dranodor.base.utils.MediaUtils;
import com.dranodor.base.utils.TimeUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.OOSUtils;
import com.dranodor.kljiyou.utils.ViewUtils;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class InfoActivity extends BaseActivity<InfoActivity> {

    @BindView(R.id.ivAvatar)
    CircleImageView ivAvatar;
    @BindView(R.id.etName)
    EditText etName;
    @BindView(R.id.tvBirthday)
    TextView tvBirthday;
    @BindView(R.id.tvAvatar)
    TextView tvAvatar;

    /**
     * Camera output file returned by ViewUtils.showImgSelect, read when the camera result arrives.
     */
    private File avatarFile;
    /**
     * Set only after a crop succeeds; non-null means save must upload a new avatar first.
     */
    private File cropAvatarFile;
    /**
     * Crop destination chosen before the crop activity starts, and adopted as cropAvatarFile when
     * the crop reports success.
     */
    private File pendingCropFile;
    private User mUser;
    private TimePickerView timePickerView;
    /**
     * Holds the chosen birthday for both the picker and the age check in save. It defaults to
     * today minus 18 years, so the picker opens at the youngest accepted age.
     */
    private Calendar birthdayCalendar;

    public static void goActivity(Activity from, User user) {
        // With a null user nothing is started.
        if (user != null) {
            Intent intent = new Intent(from, InfoActivity.class);
            intent.putExtra("user", user);
            from.startActivity(intent);
        }
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        mUser = (User) mIntent.getSerializableExtra("user");
        // Restores the files saved in onSaveInstanceState, so a camera or crop result delivered to
        // a recreated activity still finds its input and output paths.
        if (savedInstanceState != null) {
            avatarFile = (File) savedInstanceState.getSerializable("avatarFile");
            pendingCropFile = (File) savedInstanceState.getSerializable("pendingCropFile");
        }
        return R.layout.activity_info;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("avatarFile", avatarFile);
        outState.putSerializable("pendingCropFile", pendingCropFile);
    }

    @Override
    protected void initView() {
        initTopBackMessage("用户信息");
    }

    @Override
    protected void initData() {
        birthdayCalendar = Calendar.getInstance();
        birthdayCalendar.add(Calendar.YEAR, -18);
        if (mUser != null) {
            // Without an avatar the text placeholder is shown instead of the image view.
            if (TextUtils.isEmpty(mUser.getAvatar())) {
                ivAvatar.setVisibility(View.GONE);
                tvAvatar.setVisibility(View.VISIBLE);
            } else {
                GlideUtils.load(mActivity, "http://cdn.example/", mUser.getAvatar(), ivAvatar);
                ivAvatar.setVisibility(View.VISIBLE);
                tvAvatar.setVisibility(View.GONE);
            }
            etName.setText(mUser.getNickName());
            if (!TextUtils.isEmpty(mUser.getBirthday())) {
                tvBirthday.setText(mUser.getBirthday());
                // A stored birthday replaces the default, so the picker opens on it and save
                // checks it. It is parsed with the same yyyy-MM-dd format used when the picker
                // writes it.
                birthdayCalendar = TimeUtils.getCalendar(mUser.getBirthday(), "yyyy-MM-dd");
            }
        }
    }

    @OnClick({R.id.llAvatar, R.id.llBirthday, R.id.tvSave})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llAvatar:
                avatarFile = ViewUtils.showImgSelect(mActivity);
                break;
            case R.id.llBirthday:
                selectBirthday();
                break;
            case R.id.tvSave:
                save();
                break;
        }
    }

    private void selectBirthday() {
        // The picker is built once and reused, so later opens keep the last chosen date.
        if (timePickerView == null) {
            timePickerView = new TimePickerView.Builder(mActivity, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // Updates the shared calendar and the label together, keeping the text save
                    // reads in step with the calendar it checks.
                    birthdayCalendar.setTime(date);
                    tvBirthday.setText(TimeUtils.getString(birthdayCalendar, "yyyy-MM-dd"));
                }
            }).setType(new boolean[]{true, true, true, false, false, false})
                    .setDate(birthdayCalendar).build();
        }
        timePickerView.show();
    }

    private void save() {
        String name = etName.getText().toString().trim();
        String birthday = tvBirthday.getText().toString().trim();
        // Names shorter than two characters after trimming are rejected, with the hint shown as
        // the error.
        if (TextUtils.isEmpty(name) || name.length() < 2) {
            etName.requestFocus();
            etName.setError(etName.getHint());
        } else {
            if (!TextUtils.isEmpty(birthday)) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.YEAR, -18);
                // The cutoff is today minus 18 years. A birthday after it, for example one 17
                // years ago, means the user is under 18 and stops the save. With no birthday
                // chosen the check is skipped.
                if (birthdayCalendar.after(calendar)) {
                    ToastUtils.toast("请选择正确的出生日期");
                    return;
                }
            }
            final User user = new User();
            user.setNickName(name);
            // Starts from the current avatar path, so a save without a new crop keeps it.
            user.setAvatar(mUser.getAvatar());
            if (!TextUtils.isEmpty(birthday)) {
                user.setBirthday(birthday);
            }
            loading.show();
            // With a cropped file, the profile update waits for the upload and uses the returned
            // path. Loading stays visible until updateInfo or the upload failure dismisses it.
            if (cropAvatarFile != null) {
                OOSUtils.upLoad(cropAvatarFile, new OOSUtils.OOSCallBack() {
                    @Override
                    public void progress(int currentNum, int totalNum, long currentSize, long totalSize) {

                    }

                    @Override
                    public void success(String loadPath) {
                        user.setAvatar(loadPath);
                        updateInfo(user);
                    }

                    @Override
                    public void failure(String errorPath) {
                        loading.dismiss();
                        LogUtils.d("上传图片失败");
                        ToastUtils.toast("上传图片失败");
                    }
                });
            } else {
                updateInfo(user);
            }
        }
    }

    private void updateInfo(final User user) {
        // The birthday may be null here when none was chosen, because the setter was skipped.
        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).updateProfile(User.getUpdateProfile(user.getNickName(), user.getAvatar(), user.getBirthday()));
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                loading.dismiss();
                ToastUtils.toast("保存成功");
                finish();
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
                loading.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, photos and crops are ignored, leaving the previous files and preview
        // untouched.
        if (resultCode == RESULT_OK) {
            Intent intent = null;
            switch (requestCode) {
                case 192: // 相册
                    // The gallery result URI is turned into a file, and a fresh timestamp-named
                    // cache file is chosen as the crop output.
                    Uri pictureUri = MediaUtils.getPictureUri(data);
                    File pictureFile = ConvertUtils.URI2File(pictureUri);
                    pendingCropFile = new File(AppUtils.getCacheDir(), System.currentTimeMillis() + ".jpg");
                    intent = IntentUtils.getCropIntent(pictureFile, pendingCropFile, 1, 1, 300, 300);
                    startActivityForResult(intent, 193);
                    break;
                case 191: // 相机
                    pendingCropFile = new File(AppUtils.getCacheDir(), System.currentTimeMillis() + ".jpg");
                    // The camera wrote to avatarFile, chosen when the picker was opened, so that
                    // file is the crop input.
                    intent = IntentUtils.getCropIntent(avatarFile, pendingCropFile, 1, 1, 300, 300);
                    startActivityForResult(intent, 193);
                    break;
                case 193: // 裁剪
                    // Only now does the new avatar count for save. The preview is loaded straight
                    // from the cropped file.
                    cropAvatarFile = pendingCropFile;
                    tvAvatar.setVisibility(View.GONE);
                    ivAvatar.setVisibility(View.VISIBLE);
                    Glide.with(mActivity).load(cropAvatarFile).into(ivAvatar);
                    break;
            }
        }
    }
}
