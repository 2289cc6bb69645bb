/*
 * Checks the real-name verification form opened from the account overview. The test drives each
 * photo by hand through a camera-then-crop round trip and writes the crop's output file with a
 * size unique to each slot. After submit, that size lets it match the uploaded objects to their
 * slots. submit waits for the closing alert and confirms it, while images and uploaded read back
 * the user record and the stored objects. The second test moves realNameAuth through 1, 2 and 3,
 * reopening the overview each time.
 */
package com.dranodor.kljiyou.activity.mine;

import static com.dranodor.kljiyou.StandIn.text;
import static com.dranodor.kljiyou.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.dranodor.base.utils.AppUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RealNameActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** Takes a photo for the slot with the camera and crops it to a file of this size. */
    private static void photo(RealNameActivity form, int slot, int size) throws Exception {
        Thread.sleep(5); // each crop goes to a file named by the time in milliseconds
        // Tapping the slot opens a chooser dialog whose camera entry starts the capture.
        Mine.click(form, slot);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCamera).performClick();
        Intent camera = StandIn.started(form);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries no data intent; the form answers by starting the crop that is
        // read next.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = StandIn.started(form);
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop's output Uri names a file in the cache dir; filling it with size zero bytes
        // gives the upload a size the test can recognise later.
        Files.write(new File(AppUtils.getCacheDir(), output.getLastPathSegment()).toPath(), new byte[size]);
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, null);
    }

    private RealNameActivity form(String userId) {
        return Mine.open(standIn, Mine.overview(standIn, userId), R.id.llRealName, RealNameActivity.class);
    }

    /** Submits the form and confirms the alert that closes it. */
    private void submit(RealNameActivity form) {
        Mine.click(form, R.id.btnCommit);
        // The alert comes only after the server answers, and the instanceof check skips any other
        // dialog that happens to be the latest.
        standIn.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        standIn.waitUntil(form::isFinishing);
    }

    private String[] images(String userId) {
        JsonObject user = standIn.server.store.get("users", userId);
        // A successful submit leaves the user at status 2, and the image keys are stored as one
        // string joined by semicolons.
        assertEquals(2, user.get("realNameAuth").getAsInt());
        return user.get("idCardImages").getAsString().split(";");
    }

    private int uploaded(String key) {
        // The size recorded for the first stored object with that key.
        return standIn.server.store.where("objects", "key", key).get(0).get("size").getAsInt();
    }

    /** Name, ID number and three photos, uploaded together, then sent for review. */
    @Test
    public void submitsNameIdNumberAndThreeUploadedPhotos() throws Exception {
        // Status 0 lets the overview open the form instead of answering with a toast.
        standIn.server.store.get("users", "u1").addProperty("realNameAuth", 0);
        RealNameActivity form = form("u1");
        type(form, R.id.etName, "王小明");
        type(form, R.id.etIdCard, "11010119900307123X");
        photo(form, R.id.rlPositive, 1001);
        photo(form, R.id.rlNegative, 1002);
        // With only two photos, the commit is refused locally by a toast and no alert appears.
        Mine.click(form, R.id.btnCommit);
        assertEquals("请上传完整身份证信息", ShadowToast.getTextOfLatestToast());
        photo(form, R.id.rlAll, 1003);
        submit(form);
        String[] images = images("u1");
        assertEquals("11010119900307123X", standIn.server.store.get("users", "u1").get("idCard").getAsString());
        for (int i = 0; i < 3; i++) {
            // Sizes 1001, 1002 and 1003 in this order prove that each slot's file was uploaded and
            // that its key sits at the slot's index.
            assertEquals(1001 + i, uploaded(images[i]));
        }
    }

    /** Passed (1) and under review (2) only say so; refused (3) shows why and resends with one photo replaced. */
    @Test
    public void statusesOneAndTwoOnlySaySoAndRefusedOneIsResubmitted() throws Exception {
        AccountManagerActivity overview = Mine.overview(standIn, "u1");
        Mine.click(overview, R.id.llRealName);
        assertEquals("您已通过实名认证", ShadowToast.getTextOfLatestToast());
        JsonObject user = standIn.server.store.get("users", "u1");
        user.addProperty("realNameAuth", 2);
        overview = Mine.overview(standIn, "u1");
        Mine.click(overview, R.id.llRealName);
        assertEquals("实名认证中，请耐心等待", ShadowToast.getTextOfLatestToast());
        // Null: statuses 1 and 2 start no screen, they only toast.
        assertNull(StandIn.started(overview));

        // A refused record with a reason, the earlier name and ID number, and three keys already
        // stored.
        user.addProperty("realNameAuth", 3);
        user.addProperty("realNameAuthFailedReason", "照片模糊");
        user.addProperty("name", "王小明");
        user.addProperty("idCard", "11010119900307123X");
        user.addProperty("idCardImages", "id/front.jpg;id/back.jpg;id/hand.jpg");
        RealNameActivity form = form("u1");
        assertEquals("* 认证失败，原因：照片模糊。", text(form, R.id.tvFailedReason));
        assertEquals("王小明", text(form, R.id.etName));
        // Only the front photo is replaced, so the other two keys must come back unchanged.
        photo(form, R.id.rlPositive, 2001);
        submit(form);
        String[] images = images("u1");
        assertEquals(2001, uploaded(images[0]));
        assertEquals("id/back.jpg", images[1]);
        assertEquals("id/hand.jpg", images[2]);
    }
}
