/*
 * A Robolectric test walks the report screen for one product. It logs in and waits for the reason
 * tags loaded from the server. It checks the toast that each missing input gives, then submits and
 * reads the stored feedback back from the StandIn store.
 */
package com.dranodor.kljiyou.activity.product.other;

import static com.dranodor.kljiyou.StandIn.tap;
import static com.dranodor.kljiyou.StandIn.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** The reasons come from the server; a missing reason or text is named; then the report is sent. */
    @Test
    public void reportAProductWithAReasonAndText() {
        // Logging in first gives the report its userId, which is checked in the stored feedback.
        standIn.login("u1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("itemId", "p1").putExtra("itemType", 1);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        RecyclerView tags = report.findViewById(R.id.rvTag);
        // Both tag rows must be laid out before one can be clicked.
        standIn.waitUntil(() -> tags.getChildCount() == 2);

        // With nothing chosen, the reason is asked for first; with a reason but no text, the toast
        // names the content field.
        tap(report, R.id.tvCommit);
        assertEquals("请选择反馈类型", StandIn.toast());
        // The second tag is the one whose id, t7b, appears in tagIds.
        tags.getChildAt(1).performClick();
        tap(report, R.id.tvCommit);
        assertEquals("内容", StandIn.toast());
        type(report, R.id.etContent, "与描述不符，疑似仿品");
        tap(report, R.id.tvCommit);
        // The screen finishing marks the send as done; the toast and the store are checked only
        // after that.
        standIn.waitUntil(report::isFinishing);
        assertEquals("举报成功", StandIn.toast());

        // Exactly one feedback shows that only the third tap was sent.
        assertEquals(1, standIn.server.store.all("feedbacks").size());
        JsonObject sent = standIn.server.store.all("feedbacks").get(0);
        assertEquals("u1", sent.get("userId").getAsString());
        assertEquals("p1", sent.get("itemId").getAsString());
        assertEquals(1, sent.get("itemType").getAsInt());
        assertEquals("t7b", sent.get("tagIds").getAsString());
        assertEquals("与描述不符，疑似仿品", sent.get("content").getAsString());
    }
}
