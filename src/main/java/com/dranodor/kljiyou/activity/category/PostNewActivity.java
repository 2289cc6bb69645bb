/*
 * Lets the user write a new post for an item given by id and type, attach images, and send it.
 * Images come from the camera or the gallery, are cropped, and their local paths are collected in
 * the horizontal image list. The camera and crop target files are kept in fields and in the saved
 * state, so the results can be matched after the other apps return. On commit the title and
 * content are checked and a Post is filled with the text, the shown location, the coordinates and
 * the IP. The images are then uploaded, and the post is sent only after the upload succeeds, under
 * one progress dialog that the last step dismisses.
 */
package com.dranodor.kljiyou.activity.category;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Post;
import com.dranodor.base.utils.AdapterUtils;
import com.dranodor.base.utils.ConvertUtils;
import com.dranodor.base.utils.DeviceUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.IntentUtils;
import com.dranodor.base.utils.MediaUtils;
import com.dranodor.base.utils.StringUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.adapter.post.PostNewImgAdapter;
import com.dranodor.kljiyou.base.BaseActivity;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.OOSUtils;
import com.dranodor.kljiyou.utils.ResUtils;
import com.dranodor.kljiyou.utils.ViewUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.io.File;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 功能模块：发帖
 */
public class PostNewActivity extends BaseActivity<PostNewActivity> {

    @BindView(R.id.rvImg)
    RecyclerView rvImg;
    @BindView(R.id.etTitle)
    EditText etTitle;
    @BindView(R.id.etContent)
    EditText etContent;
    @BindView(R.id.tvNum)
    TextView tvNum;
    @BindView(R.id.tvLocation)
    TextView tvLocation;

    /**
     * File the camera writes into, chosen when the picker is shown; the camera result (191) reads
     * it again to feed the crop step.
     */
    private File cameraFile;
    /**
     * Target of the crop step, created right before each crop intent and added to the image list
     * when the crop result (193) comes back.
     */
    private File cropFile;
    private PostNewImgAdapter adapter;
    /**
     * Target of the new post, taken from the launching intent and sent with the post request;
     * itemType falls back to 0 when the extra is missing.
     */
    private String itemId;
    private int itemType;

    /**
     * Starts the editor from a fragment; initLayout reads the two extras back under the same keys.
     */
    public static void goActivity(Fragment mFragment, String itemId, int itemType) {
        Intent intent = new Intent(mFragment.getActivity(), PostNewActivity.class);
        intent.putExtra("itemId", itemId);
        intent.putExtra("itemType", itemType);
        mFragment.startActivity(intent);
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        itemId = mIntent.getStringExtra("itemId");
        itemType = mIntent.getIntExtra("itemType", 0);
        adapter = new PostNewImgAdapter(mActivity);
        // If the activity was recreated while the camera or crop app was open, the files must be
        // restored here, or onActivityResult would crop or add a null file.
        if (savedInstanceState != null) {
            cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
            cropFile = (File) savedInstanceState.getSerializable("cropFile");
        }
        return R.layout.activity_post_new;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated activity still knows where the camera and crop outputs are.
        outState.putSerializable("cameraFile", cameraFile);
        outState.putSerializable("cropFile", cropFile);
    }

    @Override
    protected void initView() {
        initTopBack(getString(R.string.push_post));
        //内容监听
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps content at 500 characters: tvNum shows the remaining count, and on overflow
                // the text just typed or pasted is cut out. Example: with 498 characters, pasting
                // 5 at position 10 gives length 503 and limit -3; left is 0..10 and right is
                // 15..503, so the 498 original characters remain.
                final int total = 500;
                int limit = total - s.length();
                tvNum.setText(String.valueOf(limit));
                if (limit < 0) {
                    String content = etContent.getText().toString();
                    String show;
                    // If the change began at or past the cap, the first 500 characters are kept.
                    if (start >= total) {
                        show = content.substring(0, total);
                    } else {
                        String left = content.substring(0, start);
                        String right = content.substring(start + count, s.length());
                        show = left + right;
                    }
                    // Setting the text fires this listener again with the shorter text, whose
                    // limit is no longer negative, so the cut does not repeat.
                    etContent.setText(show);
                    ToastUtils.toast(R.string.text_limit);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //图片选择
        rvImg.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        rvImg.setAdapter(adapter);
        AdapterUtils.setClickListener(rvImg, new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, final int position) {
                String path = adapter.getItem(position);
                // An empty path marks the slot for adding a new image; a filled slot offers to
                // replace or delete its image.
                if (StringUtils.isEmpty(path)) {
                    cameraFile = ViewUtils.showImgSelect(mActivity);
                } else {
                    ViewUtils.showImgChange(mActivity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Replace: drop the old image, then open the picker again and remember
                            // its new camera file for the result.
                            adapter.removeData(position);
                            cameraFile = ViewUtils.showImgSelect(mActivity);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Delete only, without opening the picker.
                            adapter.removeData(position);
                        }
                    });
                }
            }
        });
        //位置显示
        DeviceUtils deviceUtils = DeviceUtils.get();
        // The location is province, city and district joined by spaces; checkCommit stores this
        // same text as the post location.
        tvLocation.setText(deviceUtils.getProvince() + " " + deviceUtils.getCity() + " " + deviceUtils.getDistrict());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so an aborted camera or crop leaves the image
        // list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //拍照取图
                case 191:
                    // The photo in cameraFile is cropped into a fresh JPG.
                    cropFile = ResUtils.createJPGInFiles();
                    Intent cropCamera = IntentUtils.getCropIntent(cameraFile, cropFile, 1, 1, 300, 300);
                    startActivityForResult(cropCamera, 193);
                    break;
                //获取图片
                case 192:
                    cropFile = ResUtils.createJPGInFiles();
                    // A gallery pick comes back as a URI in the result intent and is turned into a
                    // file before cropping.
                    Uri pictureUri = MediaUtils.getPictureUri(data);
                    File pictureFile = ConvertUtils.URI2File(pictureUri);
                    Intent cropPicture = IntentUtils.getCropIntent(pictureFile, cropFile, 1, 1, 300, 300);
                    startActivityForResult(cropPicture, 193);
                    break;
                //裁剪结果
                case 193:
                    // The cropped file's path is appended to the image list, which loadImg later
                    // uploads.
                    adapter.addData(cropFile.getAbsolutePath());
                    break;
            }
        }
    }

    @OnClick({R.id.btnCommit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCommit:
                checkCommit();
                break;
        }
    }

    //验证发表/提交
    public void checkCommit() {
        // Title and then content must be non-empty after trimming; the first empty one shows its
        // hint as an error, takes focus and stops the commit.
        String title = etTitle.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            etTitle.setError(etTitle.getHint());
            etTitle.requestFocus();
            return;
        }
        String content = etContent.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            etContent.setError(etContent.getHint());
            etContent.requestFocus();
            return;
        }
        String location = tvLocation.getText().toString().trim();
        DeviceUtils deviceUtils = DeviceUtils.get();
        final Post post = new Post();
        post.setTitle(title);
        post.setContent(content);
        post.setLocation(location);
        // Coordinates are sent as one string, latitude and longitude joined by a comma.
        post.setLatLon(deviceUtils.getLatitude() + "," + deviceUtils.getLongitude());
        post.setIp(deviceUtils.getIpAddress());
        loadImg(post);
    }

    //--------------------------------------------------------------------
    //http

    //上传图片
    private void loadImg(final Post post) {
        // The dialog stays open through the upload and the post; the upload failure and both
        // outcomes of commit dismiss it.
        progress.show();
        List<String> data = adapter.getImgPaths();
        OOSUtils.upLoadsPath(data, new OOSUtils.OOSCallBacks() {
            @Override
            public void progress(int currentNum, int totalNum, long currentSize, long totalSize) {
                // Byte sizes drive the int progress bar, and the title shows the current file
                // number out of the total.
                progress.setProgress((int) currentSize);
                progress.setMax((int) totalSize);
                String title = getString(R.string.upload_img_);
                progress.setTitle(String.format(title, currentNum, totalNum));
            }

            @Override
            public void success(List<String> loadPath) {
                // The uploaded paths are joined into the post's image field before the post itself
                // is sent.
                String imgs = MyUtils.getImgStr(loadPath);
                post.setImages(imgs);
                commit(post);
            }

            @Override
            public void failure(List<String> loadPath) {
                progress.dismiss();
                ToastUtils.toast(R.string.upload_failure);
            }
        });
    }


    //提交
    private void commit(final Post post) {
        // Reuses the dialog opened in loadImg and only changes its title.
        progress.setTitle(R.string.push_ing);
        // Posts to the item given by itemType and itemId, with a token header.
        Call<ResponseBody> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).postNew(itemType, itemId, post);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                progress.dismiss();
                ToastUtils.toast(R.string.push_success);
                // The editor closes only after the server accepts the post; on failure the user
                // stays on the screen with the text intact.
                mActivity.finish();
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                progress.dismiss();
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

}
