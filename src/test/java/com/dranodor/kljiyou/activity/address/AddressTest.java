/*
 * Robolectric tests of the address screens, run against the server that the StandIn rule starts
 * for each test. open logs u1 in, goes from the home screen's Mine tab to the address list, and
 * waits for the expected row count. edit builds the editor from the intent the list started last.
 * The first test checks listing, changing the default, editing and confirmed deletion, reading the
 * server's store to see each change. The second test walks the validation messages for a new
 * address and picks its region from the local region table.
 */
package com.dranodor.kljiyou.activity.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dranodor.base.db.custom.RegionDaoCustom;
import com.dranodor.base.domain.Region;
import com.dranodor.kljiyou.R;
import com.dranodor.kljiyou.StandIn;
import com.dranodor.kljiyou.activity.start.HomeActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** u1's addresses, opened from Mine's address row, once the list shows them. */
    private AddressActivity open(int rows) {
        // The user is stored before HomeActivity is created, so the screen is built logged in.
        standIn.login("u1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.rbMine);
        click(home, R.id.rlAddress);
        Intent intent = StandIn.started(home);
        assertEquals(AddressActivity.class.getName(), intent.getComponent().getClassName());
        AddressActivity list = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
        // Rows come from the server on another thread. waitUntil keeps running the main looper
        // until the count matches, e.g. 2 for the seed address plus one inserted address.
        standIn.waitUntil(() -> list.rvAddress.getChildCount() == rows);
        return list;
    }

    /**
     * Running the main looper after the click lets whatever the click posted, such as a started
     * activity or a dialog, happen before the next step.
     */
    private static void click(Activity activity, int id) {
        StandIn.click(activity, id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String row(AddressActivity list, int row, int id) {
        return ((TextView) list.rvAddress.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Reads the server's record directly; null means the address no longer exists there.
     */
    private JsonObject stored(String id) {
        return standIn.server.store.find("addresses", id);
    }

    private EditAddressActivity edit(AddressActivity list) {
        // Reads the intent the list started last, so this must be called right after the click
        // that opens the editor.
        Intent intent = StandIn.started(list);
        assertEquals(EditAddressActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EditAddressActivity.class, intent).setup().get();
    }

    /** The default comes first; another is made the default, edited, and deleted after confirming. */
    @Test
    public void addressesAreListedMadeDefaultEditedAndDeleted() {
        // A second, non-default address is put straight into the server's store before the list
        // opens, so the list loads two rows.
        JsonObject second = new JsonObject();
        second.addProperty("userId", "u1");
        second.addProperty("name", "王小红");
        second.addProperty("phone", "13900000009");
        second.addProperty("region", "上海市");
        second.addProperty("address", "南京路2号");
        second.addProperty("zipcode", "200001");
        second.addProperty("main", 0);
        String id = standIn.server.store.insert("addresses", second).get("id").getAsString();
        AddressActivity list = open(2);
        // The seed address ad1 is the default and is listed first.
        assertEquals("王小明", row(list, 0, R.id.tvName));
        assertEquals("北京市市辖区东城区东长安街1号", row(list, 0, R.id.tvAddress));
        assertEquals("邮编：100010", row(list, 0, R.id.tvZipCode));
        assertTrue(((RadioButton) list.rvAddress.getChildAt(0).findViewById(R.id.rbMain)).isChecked());

        // Checking the second row's button makes that address the default. The list reloads with
        // the new default on top, which the wait below detects.
        list.rvAddress.getChildAt(1).findViewById(R.id.rbMain).performClick();
        standIn.waitUntil(() -> row(list, 0, R.id.tvName).equals("王小红"));
        // The store keeps exactly one default: the new address is 1 and ad1 drops to 0.
        assertEquals(1, stored(id).get("main").getAsInt());
        assertEquals(0, stored("ad1").get("main").getAsInt());

        // After the reorder, ad1 is the second row, so this opens ad1 in the editor.
        list.rvAddress.getChildAt(1).findViewById(R.id.tvEdit).performClick();
        EditAddressActivity edit = edit(list);
        assertEquals("王小明", edit.etName.getText().toString());
        assertEquals("北京市市辖区东城区", edit.tvRegion.getText().toString());
        edit.etName.setText("王大明");
        click(edit, R.id.btnCommit);
        standIn.waitUntil(edit::isFinishing);
        assertEquals("保存成功", StandIn.toast());
        assertEquals("王大明", stored("ad1").get("name").getAsString());
        // Editing ad1 leaves the default where it was.
        assertEquals(1, stored(id).get("main").getAsInt());

        list.rvAddress.getChildAt(1).findViewById(R.id.tvDelete).performClick();
        // Delete asks first; the positive button confirms.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // ad1 was the second row, so one row remains once it is deleted.
        standIn.waitUntil(() -> list.rvAddress.getChildCount() == 1);
        assertEquals(null, stored("ad1"));
        assertEquals("王小红", row(list, 0, R.id.tvName));
    }

    /** A new address: each missing field is pointed out; the region is picked state, city, area from the local table. */
    @Test
    public void newAddressNeedsEveryFieldAndPicksItsRegion() {
        // The region picker reads this local table: one province, one city under it, and two
        // districts to choose from.
        RegionDaoCustom.insertUpdate(Arrays.asList(new Region("110000", "北京市", 1, 1), new Region("110100", "市辖区", 1, 1),
                new Region("110101", "东城区", 1, 1), new Region("110102", "西城区", 1, 1)));
        AddressActivity list = open(1);
        click(list, R.id.tvAdd);
        EditAddressActivity edit = edit(list);
        // With every field empty, the name check fails first, and its message appears as an error
        // on the field.
        click(edit, R.id.btnCommit);
        assertEquals("名称", edit.etName.getError().toString());
        edit.etName.setText("赵六");
        // A seven-digit number fails the phone check.
        edit.etPhone.setText("1380000");
        click(edit, R.id.btnCommit);
        assertEquals("手机号", edit.etPhone.getError().toString());
        edit.etPhone.setText("13700000007");
        click(edit, R.id.btnCommit);
        // The missing region is reported by a toast, not a field error; settle runs the looper for
        // a while before the toast is read.
        standIn.settle();
        assertEquals("选择所在地区", StandIn.toast());

        click(edit, R.id.tvRegion);
        // Each pick opens the next level's dialog. The item is found by its text in the latest
        // dialog's list and clicked, then the looper runs so the next dialog appears.
        for (String name : new String[]{"北京市", "市辖区", "西城区"}) {
            ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            int at = 0;
            while (!name.equals(items.getAdapter().getItem(at).toString())) {
                at++;
            }
            items.performItemClick(items.getAdapter().getView(at, null, items), at, at);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("北京市市辖区西城区", edit.tvRegion.getText().toString());
        click(edit, R.id.btnCommit);
        // The detail address is checked only after the region, so its error shows up only now.
        assertEquals("详细地址", edit.etAddress.getError().toString());
        edit.etAddress.setText("金融街3号");
        // Saving the new address as the default must take the default away from ad1, which is
        // checked below.
        edit.cbDefault.setChecked(true);
        click(edit, R.id.btnCommit);
        standIn.waitUntil(edit::isFinishing);

        JsonObject added = standIn.server.store.where("addresses", "name", "赵六").get(0);
        assertEquals("北京市市辖区西城区", added.get("region").getAsString());
        assertEquals(1, added.get("main").getAsInt());
        assertEquals(0, stored("ad1").get("main").getAsInt());
        // Finishing the editor leaves the list screen open.
        assertFalse(list.isFinishing());
    }
}
