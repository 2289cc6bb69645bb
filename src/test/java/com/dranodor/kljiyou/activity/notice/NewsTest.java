/*
 * Checks the news list and an article's page under Robolectric against the seeded store in
 * StandIn. LibraryScreens.forgetTags runs before every test, and titles reads the list's items as
 * Article titles. The first test adds twenty old articles so the list spans more than one page. It
 * then checks tabs, header, row text and the next page, switches tab, and opens an article. The
 * second test loads an article's page, posts a comment that raises its count, and shares it.
 */
package com.dranodor.kljiyou.activity.notice;

import static com.dranodor.kljiyou.activity.category.LibraryScreens.row;
import static com.dranodor.kljiyou.activity.category.LibraryScreens.rows;
import static com.dranodor.kljiyou.activity.category.LibraryScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.dranodor.base.domain.Article;
import com.dranodor.base.utils.TimeUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.category.LibraryScreens;
import com.dranodor.kljiyou.activity.category.PostDetailTest;
import com.dranodor.kljiyou.adapter.NewsAdapter;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The news list (NewsActivity) and an article (NewsDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void forgetTags() throws ReflectiveOperationException {
        LibraryScreens.forgetTags();
    }

    private static List<String> titles(NewsActivity news) {
        List<String> titles = new ArrayList<>();
        // Each item is cast to Article, so the list's data must hold only Article items.
        for (Object article : rows(news, R.id.rvContent)) {
            titles.add(((Article) article).getTitle());
        }
        return titles;
    }

    /** Tabs of the news tags after "推荐", a banner header, articles newest first by page; a row opens its article. */
    @Test
    public void newsByTabWithBannerHeaderPagedOpensAnArticle() {
        // The first load shows 20 rows and the second 22. So the 2 seeded articles plus 18 of
        // these twenty fill the first page, and a scroll brings the last 2.
        for (int i = 0; i < 20; i++) {
            JsonObject old = new JsonObject();
            old.addProperty("title", "旧闻" + i);
            old.addProperty("tagId", "t3a");
            // createdAt runs from 1000 down to 981, older than the seeded articles. That is why
            // the expected order lists them after the seeded two.
            standIn.server.store.insert("articles", old).addProperty("createdAt", 1000 - i);
        }
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        TabLayout tabs = news.findViewById(R.id.tabLayout);
        RecyclerView list = news.findViewById(R.id.rvContent);
        // the banner header comes by its own request
        standIn.waitUntil(() -> rows(news, R.id.rvContent).size() == 20 && ((NewsAdapter) list.getAdapter()).getHeaderLayoutCount() > 0);
        // The fixed first tab leads, then the news tags. Index 2 is selected further down to
        // filter the list.
        assertEquals("推荐 新邮 市场", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        // Newest first: the two seeded articles come first, then 旧闻0, the newest of the added ones
        // (createdAt 1000).
        assertEquals(Arrays.asList("2020年生肖邮票发行", "纪念钞价格回落", "旧闻0"), titles(news).subList(0, 3));
        assertEquals(1, ((NewsAdapter) list.getAdapter()).getHeaderLayoutCount());
        long createdAt = standIn.server.store.get("articles", "ar1").get("createdAt").getAsLong();
        // The banner header takes adapter position 0, so position 1 is the first article, ar1. Its
        // source line is the publisher plus its stored createdAt formatted as MM-dd, so the
        // expectation is built from the store rather than a fixed date.
        assertEquals("集邮报 " + TimeUtils.getString(createdAt, "MM-dd"), text(row(news, R.id.rvContent, 1), R.id.tvFrom));
        // ar1 has one comment in the store, and its row shows that count.
        assertEquals("1人跟帖", text(row(news, R.id.rvContent, 1), R.id.tvPeople));
        LibraryScreens.scrollDown(news, R.id.rvContent);
        // 20 plus the 2 that were left: the second page adds the last two old articles.
        standIn.waitUntil(() -> rows(news, R.id.rvContent).size() == 22);

        tabs.getTabAt(2).select();
        // After the third tab is selected, the list must hold only that tag's single article.
        standIn.waitUntil(() -> titles(news).equals(Arrays.asList("纪念钞价格回落")));
        // Position 1 again, because the header still sits at 0. The click starts
        // NewsDetailActivity with newsId ar2 and the title as extras.
        row(news, R.id.rvContent, 1).performClick();
        Intent article = StandIn.started(news);
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("ar2 纪念钞价格回落", article.getStringExtra("newsId") + " " + article.getStringExtra("title"));
    }

    /** An article's page and comment count; a comment (asking a logged-out person to log in first) counts; shared. */
    @Test
    public void anArticleShowsItsCommentCountTakesACommentAndIsShared() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        // The intent carries the newsId, title and mainImage extras that the screen reads. Only
        // the newsId is checked, through the loaded URL.
        NewsDetailActivity screen = Robolectric.buildActivity(NewsDetailActivity.class, intent
                .putExtra("newsId", "ar1").putExtra("title", "2020年生肖邮票发行").putExtra("mainImage", "article/ar1.jpg"))
                .setup().get();
        WebView web = screen.findViewById(R.id.mwv);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/web/article/detail/ar1"));
        // The shadow WebView does not finish pages by itself, so the page-finished callback is
        // called directly, and the count of 1 is awaited only after it.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        standIn.waitUntil(() -> StandIn.text(screen, R.id.tvCount).equals("1"));

        // This is checked while still logged out, before standIn.login.
        PostDetailTest.asksToLogIn(screen, R.id.tvReview);
        standIn.login("u1");
        StandIn.tap(screen, R.id.tvReview);
        PostDetailTest.comment("首日封已订");
        // The count goes from 1 to 2 once the comment is stored.
        standIn.waitUntil(() -> StandIn.text(screen, R.id.tvCount).equals("2"));
        assertEquals("评论成功", StandIn.toast());
        JsonObject comment = standIn.server.store.where("posts", "content", "首日封已订").get(0);
        // The stored comment has itemType 1, itemId ar1 and the user u1, the same fields
        // FollowTest expects for an article comment.
        assertEquals("1 ar1 u1", comment.get("itemType").getAsInt() + " " + comment.get("itemId").getAsString() + " "
                + comment.get("userId").getAsString());

        // share returns the shared text, which must hold the title and the article URL with
        // forShare=true.
        String shared = LibraryScreens.share(screen, R.id.ivShare);
        assertTrue(shared, shared.contains("2020年生肖邮票发行") && shared.contains("/web/article/detail/ar1?forShare=true"));
    }
}
