package com.dranodor.base.db.custom;

import static org.junit.Assert.assertEquals;

import com.dranodor.base.BaseApp;
import com.dranodor.base.domain.Region;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class RegionDaoCustomTest {

    @Test
    public void newerRowsRaiseTheSyncMarkAndReplaceByCode() {
        assertEquals(0, RegionDaoCustom.getMaxUpdateAt());
        RegionDaoCustom.insertUpdate(Arrays.asList(new Region("110000", "北京", 1, 100), new Region("110100", "市辖区", 1, 300)));
        assertEquals(300, RegionDaoCustom.getMaxUpdateAt());

        RegionDaoCustom.insertUpdate(Arrays.asList(new Region("110000", "北京市", 1, 500)));
        assertEquals(500, RegionDaoCustom.getMaxUpdateAt());
        assertEquals(1, RegionDaoCustom.getState().size());
        assertEquals("北京市", RegionDaoCustom.getState().get(0).getName());
        assertEquals(1, RegionDaoCustom.getCity("110000").size());
    }
}
