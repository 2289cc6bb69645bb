/*
 * Robolectric tests of the profile screen, opened from the account overview. One test saves a new
 * nickname, a birthday year set in the date picker and an avatar taken from the gallery and
 * cropped. It then checks the user record and the uploaded object in the server store. The other
 * test shows that a one-letter nickname and a birthday under 18 years ago are refused before
 * anything is sent. pickYear opens the picker and sets the first NumberPicker found in the
 * dialog's view tree, which is taken to be the year.
 */
package com.dranodor.kljiyou.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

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
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** Picks the birthday year in the date picker and confirms. */
    private static void pickYear(InfoActivity info, int year) {
        Mine.click(info, R.id.llBirthday);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) firstPicker(picker.getWindow().getDecorView())).setValue(year);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the chosen date reaches the screen before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View firstPicker(View view) {
        if (view instanceof NumberPicker) {
            return view;
        }
        // Only a ViewGroup is searched further; any other view ends its branch, and the search
        // gives null when no picker is found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstPicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A gallery picture, cropped, goes up to the storage with the server's keys; the profile then holds it. */
    @Test
    public void savesNicknameBirthdayAndUploadedAvatar() throws Exception {
        InfoActivity info = Mine.open(standIn, Mine.overview(standIn, "u1"), R.id.tvInfo, InfoActivity.class);
        assertEquals("买家小王", StandIn.text(info, R.id.etName));
        StandIn.type(info, R.id.etName, "小王同学");
        pickYear(info, 1990);

        Mine.click(info, R.id.llAvatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPicture).performClick();
        Intent gallery = StandIn.started(info);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picture = new File(info.getCacheDir(), "picture.jpg");
        Files.write(picture.toPath(), new byte[2048]);
        // The picked picture is a 2048-byte file passed as the result's data URI; the screen then
        // starts a crop.
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = StandIn.started(info);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop writes its output into the app's cache directory.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The cropped file is 1234 bytes, unlike the 2048-byte picked file, so the size check
        // below shows that the crop's output was uploaded.
        Files.write(new File(AppUtils.getCacheDir(), output.getLastPathSegment()).toPath(), new byte[1234]);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);

        Mine.click(info, R.id.tvSave);
        standIn.waitUntil(info::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JsonObject user = standIn.server.store.get("users", "u1");
        assertEquals("小王同学", user.get("nickName").getAsString());
        assertTrue(user.get("birthday").getAsString().startsWith("1990-"));
        String avatar = user.get("avatar").getAsString();
        // The avatar key holds the user's id in its path.
        assertTrue(avatar, avatar.startsWith("upload/kljiyou/u1/"));
        assertEquals(1234, standIn.server.store.where("objects", "key", avatar).get(0).get("size").getAsInt());
    }

    /** A one-letter nickname or a birthday under 18 years ago is refused on the screen; nothing is sent. */
    @Test
    public void refusesShortNicknameAndUnderageBirthday() {
        InfoActivity info = Mine.open(standIn, Mine.overview(standIn, "u1"), R.id.tvInfo, InfoActivity.class);
        // The spaces are trimmed, leaving one character; the field's error is then set to its own
        // hint.
        StandIn.type(info, R.id.etName, " 王 ");
        Mine.click(info, R.id.tvSave);
        EditText name = info.findViewById(R.id.etName);
        assertEquals(name.getHint(), name.getError());

        StandIn.type(info, R.id.etName, "王五");
        // The current year minus 17 makes the user under 18.
        pickYear(info, Calendar.getInstance().get(Calendar.YEAR) - 17);
        Mine.click(info, R.id.tvSave);
        assertEquals("请选择正确的出生日期", ShadowToast.getTextOfLatestToast());
        // Lets any request finish, so a sent save would show up in the unchanged nickname below.
        standIn.settle();
        assertEquals("买家小王", standIn.server.store.get("users", "u1").get("nickName").getAsString());
    }
}
