/*
 * Robolectric test that drives the new-topic screen from a location fix to a stored post.
 * LocationService gets a simulated GPS fix, and the Places shadow turns it into one district. A
 * logged-in user then opens the form from collection col3's forum and runs into the title,
 * blank-content and 500-character checks. The user adds four cropped camera photos, deletes one
 * and posts. The fix must be resolved before the screen opens, because the screen shows the place
 * text as soon as it starts. Each photo file has a distinct byte size, so the server store's
 * uploaded objects show which photos were sent and in what order.
 */
package com.dranodor.kljiyou.activity.category;

import static com.dranodor.kljiyou.StandIn.text;
import static com.dranodor.kljiyou.StandIn.type;
import static com.dranodor.kljiyou.activity.category.LibraryScreens.row;
import static com.dranodor.kljiyou.activity.category.LibraryScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.dranodor.base.utils.DeviceUtils;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.service.LocationService;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Writing a topic on a collection (PostNewActivity): text, up to four photos, and the place the phone is at. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostNewTest.Places.class)
public class PostNewTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** The phone's geocoder: one district around the test's fix. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Reports a geocoder as present, so the app's code that checks for one goes on to ask it.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("浙江省");
            address.setLocality("杭州市");
            address.setSubLocality("西湖区");
            // Gives the address only for a fix within 0.1 degrees of latitude 30.25, such as the
            // test's fix, and an empty list for any other fix; maxResults is ignored.
            return Math.abs(latitude - 30.25) < 0.1 ? Collections.singletonList(address) : Collections.emptyList();
        }
    }

    /** Taps a tile: the add tile takes a photo with the camera and crops it to a file of this size. */
    private static void photo(PostNewActivity screen, int size) throws Exception {
        Thread.sleep(2);
        // The add tile is the row whose text is empty; if four photos are already shown, indexOf
        // gives -1 and there is no tile to tap.
        row(screen, R.id.rvImg, rows(screen, R.id.rvImg).indexOf("")).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCamera).performClick();
        // The first intent started is the camera; its result carries no data, and the screen then
        // starts a crop.
        shadowOf(screen).receiveResult(StandIn.started(screen), Activity.RESULT_OK, null);
        Intent crop = StandIn.started(screen);
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File dir = screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Writes `size` zero bytes where the crop's output URI points, in the pictures directory
        // or the files directory when external storage is missing, so the screen finds a file of a
        // known size.
        Files.write(new File(dir == null ? screen.getFilesDir() : dir, output.getLastPathSegment()).toPath(), new byte[size]);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
    }

    /** Empty fields say so; four photos at most; the topic goes up with its photos, place and position. */
    @Test
    public void aTopicWithPhotosAndThePlaceIsPosted() throws Exception {
        // The location service (started with Home) gets a fix; the place is looked up from it.
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.16);
        fix.setTime(System.currentTimeMillis());
        // The fix is stamped with the current time and delivered to the location manager that the
        // service listens to.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Waits for the service to resolve the fix into the district before any screen reads it.
        standIn.waitUntil(() -> DeviceUtils.get().getDistrict().equals("西湖区"));

        standIn.login("u1");
        CollectionDetailActivity collection = CollectionDetailTest.open("col3");
        StandIn.tap(collection, R.id.llForum);
        StandIn.tap(collection, R.id.ivRight);
        // The screen is built from the intent that the collection's forum button started, so it
        // gets whatever extras the collection put there.
        PostNewActivity screen = Robolectric.buildActivity(PostNewActivity.class, StandIn.started(collection)).setup().get();
        // Admin area, locality and sub-locality are joined with single spaces.
        assertEquals("浙江省 杭州市 西湖区", text(screen, R.id.tvLocation));

        // Committing with an empty title shows the title error on the field and sends nothing.
        StandIn.tap(screen, R.id.btnCommit);
        assertEquals("标题", ((EditText) screen.findViewById(R.id.etTitle)).getError().toString());
        type(screen, R.id.etTitle, "奔马邮票的版别");
        // Content made only of spaces counts as empty.
        type(screen, R.id.etContent, "   ");
        StandIn.tap(screen, R.id.btnCommit);
        assertEquals("内容", ((EditText) screen.findViewById(R.id.etContent)).getError().toString());
        char[] long500 = new char[500];
        Arrays.fill(long500, '邮');
        type(screen, R.id.etContent, new String(long500));
        ((EditText) screen.findViewById(R.id.etContent)).append("票");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("最多输入500字", StandIn.toast());
        assertEquals(new String(long500), text(screen, R.id.etContent));
        type(screen, R.id.etContent, "我的奔马邮票有两种齿孔，请大家帮忙看看。");

        // Sizes 101 to 104 tell the four photos apart in the store later.
        for (int size = 101; size <= 104; size++) {
            photo(screen, size);
        }
        assertFalse(rows(screen, R.id.rvImg).contains("")); // four: no tile to add a fifth
        // Rows list photos newest first, so row 0 is the 104-byte photo; deleting it brings the
        // add tile back at index 3.
        row(screen, R.id.rvImg, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDel).performClick();
        assertEquals("", rows(screen, R.id.rvImg).get(3));

        StandIn.tap(screen, R.id.btnCommit);
        standIn.waitUntil(screen::isFinishing);
        assertEquals("发布成功", StandIn.toast());
        // Exactly one post is stored for col3.
        List<JsonObject> topics = standIn.server.store.where("posts", "itemId", "col3");
        assertEquals(1, topics.size());
        JsonObject topic = topics.get(0);
        // The position is stored as "latitude,longitude", here 30.25 and 120.16.
        assertEquals(Arrays.asList("u1", "奔马邮票的版别", "我的奔马邮票有两种齿孔，请大家帮忙看看。", "浙江省 杭州市 西湖区", "30.25,120.16"),
                Arrays.asList(topic.get("userId").getAsString(), topic.get("title").getAsString(), topic.get("content").getAsString(),
                        topic.get("location").getAsString(), topic.get("latLon").getAsString()));
        List<Integer> sizes = new ArrayList<>();
        // The image keys are joined with ';'; each key is looked up among the stored objects to
        // read its size.
        for (String key : topic.get("images").getAsString().split(";")) {
            sizes.add(standIn.server.store.where("objects", "key", key).get(0).get("size").getAsInt());
        }
        // The three photos left are uploaded newest first: 103, 102, 101.
        assertEquals(Arrays.asList(103, 102, 101), sizes);
    }
}
