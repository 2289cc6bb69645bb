/*
 * Shows a web page for the collection that the host CollectionDetailActivity currently points at,
 * and steps through the host's collection list on horizontal flings over that page. Each step
 * updates the activity's index and reruns initData, which reloads the page, clears the cached
 * Collection, refetches it and checks the favorite state when logged in. The share button uses the
 * fetched Collection and does nothing until it has arrived.
 */
package com.dranodor.kljiyou.fragment.collection;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranodor.base.domain.Collection;
import com.dranodor.base.domain.Product;
import com.dranodor.base.utils.HttpUtils;
import com.dranodor.base.utils.ToastUtils;
import com.dranodor.base.view.MyWebView;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.category.CollectionDetailActivity;
import com.dranodor.kljiyou.base.BaseFragment;
import com.dranodor.kljiyou.utils.MyUtils;
import com.dranodor.kljiyou.utils.ShareUtils;

import java.util.List;

import retrofit2.Call;

public class IntroFragment extends BaseFragment<IntroFragment> {

    @BindView(R.id.wv)
    MyWebView wv;
    private CollectionDetailActivity collectionDetailActivity;
    private Collection mCollection;
    /**
     * Id of the collection currently shown; getCollection compares it to detect stale responses.
     */
    private String collectionId;

    public static IntroFragment newFragment() {
        Class<IntroFragment> c = IntroFragment.class;
        Bundle bundle = new Bundle();
        return newInstance(c, bundle);
    }

    @Override
    protected int initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be a CollectionDetailActivity.
        collectionDetailActivity = (CollectionDetailActivity) mActivity;
        return R.layout.fragment_collection_intro;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        initTopBackShare(getString(R.string.introduce));

        // The detector is created here and kept in a field so that the web view's touch listener
        // can feed it events.
        gestureDetector = new GestureDetector(mActivity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean b;
                int index = collectionDetailActivity.getIndex();
                List<String> collectionList = collectionDetailActivity.getCollectionList();

                float x = e2.getX() - e1.getX();
                float y = e2.getY() - e1.getY();

                // A fling counts as horizontal only when its x travel exceeds its y travel.
                boolean lr = Math.abs(x) > Math.abs(y);

                // Finger moved left: e.g. from x 800 to 400 is 400 px, above the 300 px minimum,
                // so with enough x speed the next collection is shown.
                if (lr && e1.getX() - e2.getX() > FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                    if (index == collectionList.size() - 1) {
                        ToastUtils.toast("已经是最后一个了");
                    } else {
                        index += 1;
                        collectionDetailActivity.setIndex(index);
                        initData(null);
                    }
                    // Handled flings return false, including the toast cases at either end of the
                    // list.
                    b = false;
                } else if (lr && e2.getX() - e1.getX() > FLING_MIN_DISTANCE
                           && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                    if (index == 0) {
                        ToastUtils.toast("已经是第一个了");
                    } else {
                        index -= 1;
                        collectionDetailActivity.setIndex(index);
                        initData(null);
                    }

                    b = false;
                } else {
                    // Vertical or short or slow flings fall through to the default listener.
                    b = super.onFling(e1, e2, velocityX, velocityY);
                }
                return b;
            }
        });

        wv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result becomes the listener's return value; when it is false the
                // web view still handles the touch itself.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Read from the activity on each call so that a fling's new index is picked up.
        collectionId = collectionDetailActivity.getCollectionList().get(collectionDetailActivity.getIndex());
        // Cleared so sharing is disabled until the new collection's data arrives.
        mCollection = null;
        wv.load("https://www.collectibles-shop.example/web/collection/detail/" + collectionId);

        // The favorite check uses the token header, so it runs only when a user is logged in.
        if (!MyUtils.noLogin()) {
            isFavorite();
        }

        getCollection();
    }

    @OnClick(R.id.ivRight)
    public void onViewClicked() {
        // The collection is loaded asynchronously and may not be available yet
        if (mCollection == null) {
            return;
        }
        String title = mCollection.getName();
        String description = mCollection.getDescription();
        // The image URL is the CDN host followed by whatever getImages returns.
        String image = "http://cdn.collectibles-shop.example/" + mCollection.getImages();
        String url = String.format("https://www.collectibles-shop.example/web/collection/detail/%s?forShare=true", collectionId);
        ShareUtils.showShareCollect(mActivity, title, description, url, image, 1, mCollection.getId(), 0);
    }

    /**
     * Fling thresholds: minimum travel in pixels and minimum speed in pixels per second.
     */
    private static final int FLING_MIN_DISTANCE = 300;
    private static final int FLING_MIN_VELOCITY = 200;
    private GestureDetector gestureDetector;

    private void getCollection() {
        // Captures the id at request time; a response is kept only if no fling has changed
        // collectionId since, so a late reply cannot overwrite a newer collection.
        final String requestedId = collectionId;
        Call<Collection> call = HttpUtils.call(HttpUtils.Head.common, HttpUtils.Factory.gson).collection(collectionId);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<Collection>() {
            @Override
            public void onSuccess(Collection result) {
                if (requestedId.equals(collectionId)) {
                    mCollection = result;
                }
            }

            @Override public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }

    private void isFavorite() {
        // Requested with the token header for the current collectionId.
        Call<Product> call = HttpUtils.call(HttpUtils.Head.token, HttpUtils.Factory.gson).isFavorite(collectionId);
        HttpUtils.enqueue(call, new HttpUtils.CallBack<Product>() {
            @Override
            public void onSuccess(Product result) {
                if (result != null) {
                    result.isFavorite();
                }
            }

            @Override public void onFailure(int httpCode, String errorMessage) {
                MyUtils.httpFailure(mActivity, httpCode, errorMessage);
            }
        });
    }
}
