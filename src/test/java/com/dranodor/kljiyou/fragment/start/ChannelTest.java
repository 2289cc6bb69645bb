/*
 * Taps each of Home's nine channel cells in order and compares what happens with the entry at that
 * index of screens. Each entry is either an activity class name or a toast text: a tap that starts
 * no screen is judged by the latest toast. Logging in as u2 afterwards changes what the shop
 * channel does.
 */
package com.dranodor.kljiyou.fragment.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.category.PostListActivity;
import com.dranodor.kljiyou.activity.market.MarketActivity;
import com.dranodor.kljiyou.activity.notice.NewsActivity;
import com.dranodor.kljiyou.activity.product.AuctionActivity;
import com.dranodor.kljiyou.activity.product.LimitDiscountActivity;
import com.dranodor.kljiyou.activity.product.OneMouthActivity;
import com.dranodor.kljiyou.activity.shop.GoodShopActivity;
import com.dranodor.kljiyou.activity.shop.ShopActivity;
import com.dranodor.kljiyou.activity.start.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** Each code of Home's channel grid opens its screen; 鉴定 is not open yet, opening a shop needs an account. */
    @Test
    public void eachChannelCodeOpensItsScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.rvChannel);
        // The wait is for nine cells; screens is indexed by cell position, so the server's channel
        // order must match the array.
        standIn.waitUntil(() -> grid.getChildCount() == 9);
        String[] screens = {LimitDiscountActivity.class.getName(), OneMouthActivity.class.getName(),
                AuctionActivity.class.getName(), "敬请期待", NewsActivity.class.getName(), MarketActivity.class.getName(),
                GoodShopActivity.class.getName(), "注册用户才能开店！", PostListActivity.class.getName()};
        for (int i = 0; i < screens.length; i++) {
            grid.getChildAt(i).performClick();
            // Idling lets the click's posted work run before the started screen or the toast is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = StandIn.started(home);
            String name = ((TextView) grid.getChildAt(i).findViewById(R.id.tvChannel)).getText().toString();
            // The channel label is the assertion message, so a failure names the channel; a null
            // intent means the tap only showed a toast.
            assertEquals(name, screens[i], next == null ? StandIn.toast() : next.getComponent().getClassName());
            if (i == 2) {
                // The auction channel at index 2 asks for tab 1; getIntExtra gives 0 when the
                // extra is missing, so a missing tab also fails.
                assertEquals(1, next.getIntExtra("selectTab", 0));
            }
        }
        // u2 keeps a shop.
        standIn.login("u2");
        // Index 7 is the cell that only showed the account toast before the login.
        grid.getChildAt(7).performClick();
        assertEquals(ShopActivity.class.getName(), StandIn.started(home).getComponent().getClassName());
        // A second lookup finds nothing, which proves the tap started exactly one screen.
        assertNull(StandIn.started(home));
    }
}
