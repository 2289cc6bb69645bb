/*
 * Checks the referral screen for two users: u2 reads its code and share link, then u1 tries to
 * bind a referrer by code. bind opens the dialog behind the referrer label, types the code and
 * confirms. Refusals leave the referrer unbound. A successful bind stores the referrer on the user
 * and removes the label's click listener.
 */
package com.dranodor.kljiyou.activity.mine;

import static com.dranodor.kljiyou.StandIn.text;
import static com.dranodor.kljiyou.StandIn.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.category.LibraryScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** Types the code into the bind dialog that tapping the referrer label opens, and confirms. */
    private void bind(RecommendActivity screen, String code) {
        screen.findViewById(R.id.tvRecommendPeople).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etRecommend)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without settling, the toast and the label read next would still show the previous state.
        standIn.settle();
    }

    /**
     * A user's own code and referrer, shared as a link; another binds them as referrer by that code, once:
     * an unknown code and one's own code are refused.
     */
    @Test
    public void ownCodeIsSharedAndAnotherUserBindsItOnce() {
        RecommendActivity seller = Mine.fromMine(standIn, "u2", R.id.rlGift, RecommendActivity.class);
        // The code arrives from the server, so the label stays empty until then.
        standIn.waitUntil(() -> !text(seller, R.id.tvRecommend).isEmpty());
        String code = text(seller, R.id.tvRecommend);
        assertEquals("我的推荐人：未绑定", text(seller, R.id.tvRecommendPeople));
        // The share text must end with the link carrying this exact code.
        assertTrue(LibraryScreens.share(seller, R.id.btnShare).endsWith("/web/share?invitationCode=" + code));

        // A fresh screen built after switching the login shows u1's own code, which must differ
        // from u2's.
        standIn.login("u1");
        RecommendActivity buyer = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        standIn.waitUntil(() -> !text(buyer, R.id.tvRecommend).isEmpty());
        String own = text(buyer, R.id.tvRecommend);
        assertFalse(own.equals(code));
        bind(buyer, "ZZZZZZ");
        assertEquals("推荐码不存在", toast());
        bind(buyer, own);
        assertEquals("不能绑定自己的推荐码", toast());
        assertEquals("我的推荐人：未绑定", text(buyer, R.id.tvRecommendPeople));
        // The lowercased code still binds, so the code match ignores letter case.
        bind(buyer, code.toLowerCase());
        assertEquals("我的推荐人：店主老李", text(buyer, R.id.tvRecommendPeople));
        assertEquals("u2", standIn.server.store.get("users", "u1").get("introducerId").getAsString());
        // Without a listener the label can no longer open the dialog, so a second bind is
        // impossible.
        assertFalse(buyer.findViewById(R.id.tvRecommendPeople).hasOnClickListeners());
    }
}
