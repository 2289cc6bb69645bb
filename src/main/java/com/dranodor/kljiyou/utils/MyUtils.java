/*
 * Helpers shared by screens: a login check from the stored user token, price and buy-count
 * formatting, one error path for failed HTTP calls, conversion between a semicolon-separated image
 * string and lists, and banner setup. getImgList is the base parser that getImgListFull and
 * getImgMain build on, and getImgStr produces the string it reads. getBannerList and getTagList
 * issue asynchronous requests, hand results to the small callback interfaces declared below, and
 * pass every failure to httpFailure.
 */
package com.dranodor.kljiyou.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.dranodor.base.domain.Banner;
import com.dranodor.base.domain.HttpError;
import com.dranodor.base.domain.Tag;
import com.dranodor.base.utils.ActivityUtils;
import com.dranodor.base.utils.GsonUtils;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.SPUtils;
import com.dranodor.base.utils.StringUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.start.HomeActivity;
import com.dranodor.kljiyou.widget.BannerPage;
import com.dranodor.kljiyou.widget.BannerPhotoPage;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import retrofit2.Call;

public class MyUtils {

    //是否登陆
    public static boolean noLogin() {
        // A user counts as logged out when the saved token is null or empty.
        String userToken = SPUtils.getUser().getUserToken();
        return StringUtils.isEmpty(userToken);
    }

    /**
     * 将价格转换为以万、亿为单位的显示
     */
    public static String getPrice(BigDecimal price) {
        BigDecimal m_yuan = new BigDecimal(1);
        BigDecimal m_wan = new BigDecimal(10000);
        BigDecimal m_yi = new BigDecimal(100000000);
        String str;
        // Only strictly positive prices are formatted; null, zero and negative values all show the
        // dash placeholder.
        if (price != null && price.compareTo(BigDecimal.ZERO) >= 1) {
            BigDecimal show;
            String danwei;
            // Example: 123456 is below one hundred million but at least ten thousand, so it
            // becomes 12.3456, rounded to 12.3, and shows as "12.3万".
            if (price.compareTo(m_yi) >= 0) {
                danwei = "亿";
                show = price.divide(m_yi, 1, RoundingMode.HALF_UP);
            } else if (price.compareTo(m_wan) >= 0) {
                danwei = "万";
                show = price.divide(m_wan, 1, RoundingMode.HALF_UP);
            } else {
                danwei = "";
                // Dividing by one only fixes the scale at one decimal, so 5 shows as "5.0" with no
                // unit.
                show = price.divide(m_yuan, 1, RoundingMode.HALF_UP);
            }
            str = show + danwei;
        } else str = "——";

        return str;
    }

    /**
     * 网络请求回调错误处理
     */
    public static void httpFailure(Context context, int httpCode, String errorMessage) {
        // This default message is shown for any status code not handled below.
        String err = "网络响应异常";
        switch (httpCode) {
            case 401:
                err = "用户验证失败";
                // Status 401 and status 410 also open HomeActivity with argument 1 before the
                // message is shown.
                HomeActivity.goActivity(context, 1);
                break;
            case 403:
                err = "Key错误";
                break;
            case 404:
                err = "资源未找到";
                break;
            case 409:
                err = "用户版本过低";
                break;
            case 410:
                err = "用户被禁用";
                HomeActivity.goActivity(context, 1);
                break;

            case 417:
                // For 417 the body is parsed as an HttpError; if that yields null, the error code
                // stays -1 and the default message is kept.
                HttpError httpError = GsonUtils.get().fromJson(errorMessage, HttpError.class);
                int errCode = -1;
                if (httpError != null) {
                    errCode = httpError.getErrorCode();
                    err = httpError.getMessage();
                }
                switch (errCode) {
                    // Code 1001 closes the top activity, shows the server message and returns
                    // early so it is not shown twice; any other code falls through to the single
                    // toast at the end.
                    case 1001://关闭顶层页面
                        ActivityUtils.closeTopActivity();
                        ToastUtils.toast(err);
                        return;
                }

                break;

            case 500:
                err = "服务器异常";
                break;
        }

        ToastUtils.toast(err);
    }

    /**
     * 整理原始图片列表
     */
    public static List<String> getImgList(String imgStr) {
        // Null or empty input gives an empty, modifiable list.
        List<String> imgList = new ArrayList<>();
        if (StringUtils.isEmpty(imgStr)) return imgList;

        String[] strArr = imgStr.split(";");
        // The Arrays.asList result is copied into an ArrayList because that view has a fixed size
        // and the iterator's remove would throw on it.
        imgList = new ArrayList<>(Arrays.asList(strArr));
        ListIterator<String> iterator = imgList.listIterator();
        // Empty entries are dropped, so "a.jpg;;b.jpg;" yields [a.jpg, b.jpg].
        while (iterator.hasNext()) {
            if (StringUtils.isEmpty(iterator.next())) iterator.remove();
        }

        return imgList;
    }

    /**
     * 整理完整图片路径列表
     */
    public static List<String> getImgListFull(String imgStr) {
        List<String> imgList = new ArrayList<>();

        List<String> list = getImgList(imgStr);
        // Each cleaned entry is prefixed with a fixed base URL; an empty input gives an empty
        // list.
        for (String str : list) imgList.add("http://cdn.shop.example/" + str);

        return imgList;
    }

    /**
     * 将图片路径列表拼接成以;分隔的String
     */
    public static String getImgStr(List<String> imgList) {
        String str = "";
        if (imgList != null && imgList.size() > 0) {
            // Every entry, the last one included, gets a trailing ";", so [a, b] becomes "a;b;",
            // which getImgList reads back as [a, b]. Null or empty lists give "".
            for (String each : imgList) str += each + ";";
        }
        return str;
    }

    /**
     * 获取主图路径
     */
    public static String getImgMain(String imgStr) {
        String str = "";
        // The main image is the first non-empty entry; "" is returned when there is none.
        List<String> imgList = getImgList(imgStr);
        if (imgList.size() < 1) return str;

        str = imgList.get(0);
        return str;
    }

    /**
     * Banner设置，多张图片时自动翻页
     */
    public static void setBanner(ConvenientBanner<String> banner, final List<String> imgList,
                                 OnItemClickListener onItemClickListener) {
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return new BannerPage<>(ImageView.ScaleType.FIT_CENTER);
            }
        }, imgList).setPageIndicator(new int[]{R.drawable.shape_view_home_index,
                R.drawable.shape_view_home_index_pre}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(onItemClickListener);

        // A single image hides the page dots and turns off looping; any other size, zero included,
        // shows dots, loops and starts turning pages every 3000 ms.
        if (imgList.size() == 1) {
            banner.setPointViewVisible(false);
            banner.setCanLoop(false);
        } else {
            banner.setPointViewVisible(true);
            banner.setCanLoop(true);
            banner.startTurning(3000);
        }
    }

    /**
     * 图片Banner设置，不自动翻页
     */
    public static void setBannerPhoto(ConvenientBanner<String> banner, final List<String> imgList) {
        // Same setup as setBanner, but with BannerPhotoPage holders, no click listener and no
        // automatic turning.
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return new BannerPhotoPage<>();
            }
        }, imgList).setPageIndicator(new int[]{R.drawable.shape_view_home_index,
                R.drawable.shape_view_home_index_pre}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

        if (imgList.size() == 1) {
            banner.setPointViewVisible(false);
            banner.setCanLoop(false);
        } else {
            banner.setPointViewVisible(true);
            banner.setCanLoop(true);
        }
    }

    /**
     * Fetches all banners asynchronously and passes the callback only those whose type equals
     * bannerType; a null result or null callback skips the callback, and failures go to
     * httpFailure.
     */
    public static void getBannerList(final Context context, final int bannerType, final BannerBack back) {
        Call<List<Banner>> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).banner();
        HttpUtils.enqueue(call, new HttpUtils.CallBack<List<Banner>>() {
            @Override
            public void onSuccess(List<Banner> result) {
                if (result == null || back == null) return;

                List<Banner> list = new ArrayList<>();
                for (Banner banner : result) {
                    if (bannerType == banner.getBannerType()) list.add(banner);
                }
                back.onSuccess(list);
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(context, httpCode, errorMessage);
            }
        });
    }

    /**
     * 获取数量改变后的数值
     */
    public static int changeBuyCount(String count, boolean isAdd) {
        int buyCount;
        // Empty input counts as 0, unparseable input as 1, and negatives are raised to 0 before
        // the change is applied.
        if (StringUtils.isEmpty(count)) count = "0";
        try {
            buyCount = Integer.parseInt(count);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            buyCount = 1;
        }
        if (buyCount < 0) buyCount = 0;
        // Decrementing stops at 1: "5" gives 4, "1" gives 1, and "" with isAdd false stays 0,
        // while "5" with isAdd true gives 6.
        if (isAdd) buyCount++;
        else if (buyCount > 1) buyCount--;

        return buyCount;
    }

    /**
     * 获取购买数量，最小取1
     */
    public static int getBuyCount(String count) {
        int buyCount;
        // The result is at least 1: empty or unparseable input gives 1, and "0" or "-2" is raised
        // to 1.
        if (StringUtils.isEmpty(count)) count = "1";
        try {
            buyCount = Integer.parseInt(count);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            buyCount = 1;
        }
        if (buyCount < 1) buyCount = 1;

        return buyCount;
    }

    /**
     * When tags are already cached the callback runs at once, synchronously; otherwise it runs
     * only after a non-null result has been stored with Tag.setAllList, so a null result never
     * calls it.
     */
    public static void getTagList(final Context context, final TagBack tagBack) {
        if (tagBack == null) return;

        if (Tag.isCache()) {
            tagBack.onSuccess();
            return;
        }

        Call<List<Tag>> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).tag();
        HttpUtils.enqueue(call, new HttpUtils.CallBack<List<Tag>>() {
            @Override
            public void onSuccess(List<Tag> result) {
                if (result == null) return;

                Tag.setAllList(result);
                tagBack.onSuccess();
            }

            @Override
            public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(context, httpCode, errorMessage);
            }
        });
    }

    /**
     * Receives the banners of the requested type from getBannerList.
     */
    public interface BannerBack {
        void onSuccess(List<Banner> list);
    }

    /**
     * Signals that the tag list in Tag is ready to read.
     */
    public interface TagBack {
        void onSuccess();
    }

    /**
     * Three consecutive request codes that keep camera, picture and crop results apart.
     */
    public static final int REQUEST_CAMERA = 0xbf;
    public static final int REQUEST_PICTURE = 0xc0;
    public static final int REQUEST_CROP = 0xc1;
    /**
     * 200 * 1024, which is 204800.
     */
    public static final long IMG_SIZE = 200 * 1024;
}
