/*
 * Binds article rows showing the image, title, intro, source with a month-day date, and follow
 * count, and opens the article detail screen on tap. The tap handler converts the holder's layout
 * position to a data index by subtracting header rows before it looks up the article.
 */
package com.dranodor.kljiyou.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.dranodor.base.domain.Article;
import com.dranodor.base.utils.GlideUtils;
import com.dranodor.base.utils.TimeUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.activity.notice.NewsDetailActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Locale;

/**
 * 资讯列表适配器
 */
public class NewsAdapter extends BaseQuickAdapter<Article, BaseViewHolder> {

    private Activity mActivity;

    public NewsAdapter(Activity activity) {
        super(R.layout.item_news);
        this.mActivity = activity;
    }

    @Override
    protected void convert(final BaseViewHolder h, Article item) {
        //加载图片
        ImageView iv = (ImageView) h.getView(R.id.ivImage);
        // A fixed style query parameter is added to the main image path before it is loaded from
        // the CDN base.
        GlideUtils.load(mActivity, "http://cdn.shop.example/", item.getMainImage() + "?x-oss-process=style/363_275", iv);
        //标题
        h.setText(R.id.tvTitle, item.getTitle());
        //简介
        h.setText(R.id.tvIntro, item.getIntro());
        //来源与时间
        h.setText(R.id.tvFrom, String.format(Locale.getDefault(), "%s %s", item.getFrom(), TimeUtils.getString(item.getCreatedAt(), "MM-dd")));
        //跟帖人数
        String people = "";
        // A count of zero or less leaves tvPeople empty instead of showing 0人跟帖.
        if (item.getFollowCount() > 0)
            people = String.format(Locale.getDefault(), "%d人跟帖", item.getFollowCount());
        h.setText(R.id.tvPeople, people);

        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goDetail(h.getLayoutPosition());
            }
        });
    }

    /**
     * 跳转到资讯详情
     */
    private void goDetail(int position) {
        // Layout positions include header views, so with one header a tap at position 3 reads data
        // item 2.
        Article article = getItem(position - getHeaderLayoutCount());
        NewsDetailActivity.goActivity(mActivity, article.getId(), article.getTitle(), article.getMainImage());
    }
}
