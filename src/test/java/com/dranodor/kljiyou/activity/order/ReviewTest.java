/*
 * Reviews o4, an order in the received state (98). The test opens the review screen from the
 * order's detail, gives stars and text to its two products and stars to the shop and shipping,
 * submits, and reads the reviews back on SeeReviewActivity. The first submit leaves one product
 * unrated so the client refuses it and the order stays 98. The second submit completes it as 99.
 */
package com.dranodor.kljiyou.activity.order;

import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.detail;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.follow;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.shown;
import static com.dranodor.kljiyou.activity.order.AfterSalesScreens.tap;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Reviewing a received order, then seeing the reviews. A tall screen, so every product row is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ReviewTest {
    @Rule
    public StandIn standIn = new StandIn();

    @After
    public void close() {
        AfterSalesScreens.close(standIn);
    }

    /**
     * The generic findViewById result is assigned as a RatingBar, so an id of another view type
     * fails here.
     */
    private static RatingBar stars(View view, int id) {
        return view.findViewById(id);
    }

    /** Every product, the shop and the shipping need stars; the reviews then read back as given. */
    @Test
    public void aReceivedOrderIsReviewedAndItsReviewsShowTheStarsGiven() {
        OrderDetailActivity received = detail(standIn, "o4");
        tap(received, R.id.tvReview);
        ReviewActivity review = follow(standIn, received, ReviewActivity.class);
        RecyclerView products = review.findViewById(R.id.rvContent);
        // o4 has two product rows.
        standIn.waitUntil(() -> products.getChildCount() == 2);
        assertEquals("第四套人民币小全套", shown(products.getChildAt(1), R.id.tvName));
        // The submit button is the one the screen binds by its pinned number.
        assertEquals(2131230800, R.id.btnSubmit);
        // Only the first product is rated and given text; the shop and shipping ratings sit
        // outside the list, so they are found from the decor view.
        stars(products.getChildAt(0), R.id.rbDescriptionPoint).setRating(4);
        ((EditText) products.getChildAt(0).findViewById(R.id.etReview)).setText("品相很好");
        stars(review.getWindow().getDecorView(), R.id.rbShopPoint).setRating(3);
        stars(review.getWindow().getDecorView(), R.id.rbShipPoint).setRating(2);
        // With the second product unrated the submit is refused, and o4 stays received (98).
        tap(review, R.id.btnSubmit);
        standIn.waitUntil(() -> "请为每件商品、店铺和物流打分".equals(StandIn.toast()));
        assertEquals(98, standIn.server.store.get("orders", "o4").get("status").getAsInt());

        // Rating the second product lets the submit through; the screen finishes and o4 becomes
        // 99.
        stars(products.getChildAt(1), R.id.rbDescriptionPoint).setRating(5);
        tap(review, R.id.btnSubmit);
        standIn.waitUntil(() -> review.isFinishing());
        assertEquals("评价成功", StandIn.toast());
        assertEquals(99, standIn.server.store.get("orders", "o4").get("status").getAsInt());
        // Four review rows are stored for o4, and p2's holds the text typed on the first row.
        List<JsonObject> stored = standIn.server.store.where("reviews", "orderId", "o4");
        assertEquals(4, stored.size());
        assertEquals("品相很好", standIn.server.store.where("reviews", "productId", "p2").get(0).get("content").getAsString());

        // The detail that stayed open swaps its review button for see-review.
        standIn.waitUntil(() -> received.findViewById(R.id.tvSeeReview).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, received.findViewById(R.id.tvReview).getVisibility());
        tap(received, R.id.tvSeeReview);
        SeeReviewActivity reviews = follow(standIn, received, SeeReviewActivity.class);
        RecyclerView rows = reviews.findViewById(R.id.rvContent);
        // The shop and shipping stars read back as 3 and 2. Row 0 has the typed text and 4 stars;
        // row 1 has no text, so it shows the placeholder line, and 5 stars.
        standIn.waitUntil(() -> rows.getChildCount() == 2);
        assertEquals(3, stars(reviews.getWindow().getDecorView(), R.id.rbShopPoint).getRating(), 0);
        assertEquals(2, stars(reviews.getWindow().getDecorView(), R.id.rbShipPoint).getRating(), 0);
        assertEquals("第二套人民币五元", shown(rows.getChildAt(0), R.id.tvName));
        assertEquals("品相很好", shown(rows.getChildAt(0), R.id.tvReview));
        assertEquals(4, stars(rows.getChildAt(0), R.id.rbDescriptionPoint).getRating(), 0);
        assertEquals("没有填写评价。", shown(rows.getChildAt(1), R.id.tvReview));
        assertEquals(5, stars(rows.getChildAt(1), R.id.rbDescriptionPoint).getRating(), 0);
    }
}
