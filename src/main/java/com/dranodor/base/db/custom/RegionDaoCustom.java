/*
 * Gives static access to the Region table through one greenDAO RegionDao, and every method locks
 * on the class so calls run one at a time. It upserts batches, reads the newest UpdatedAt, and
 * lists regions by code pattern. getState returns enabled codes ending in 0000, while getCity and
 * getArea build LIKE patterns from a code passed in.
 */
package com.dranodor.base.db.custom;

import com.dranodor.base.db.DaoManager;
import com.dranodor.base.db.RegionDao;
import com.dranodor.base.domain.Region;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class RegionDaoCustom {

    /**
     * Resolved once when the class initializes, so DaoManager's session must be ready before any
     * method here is first called.
     */
    private static RegionDao mRegionDao = DaoManager.getInstance().getDaoSession().getRegionDao();

    public synchronized static void insertUpdate(List<Region> list) {
        mRegionDao.insertOrReplaceInTx(list);
    }

    public synchronized static long getMaxUpdateAt() {
        long maxUpdateAt = 0;
        QueryBuilder<Region> queryBuilder = mRegionDao.queryBuilder();
        queryBuilder.orderDesc(RegionDao.Properties.UpdatedAt);
        // Loads every row newest first only to read the top one; an empty table returns 0.
        List<Region> list = queryBuilder.list();
        if (list != null && list.size() > 0) {
            maxUpdateAt = list.get(0).getUpdatedAt();
        }

        return maxUpdateAt;
    }

    public synchronized static List<Region> getState() {
        QueryBuilder<Region> regionQueryBuilder = mRegionDao.queryBuilder();
        regionQueryBuilder.where(RegionDao.Properties.Code.like("%0000"));
        regionQueryBuilder.where(RegionDao.Properties.Enabled.eq(1));
        List<Region> list = regionQueryBuilder.list();
        return list;
    }

    public synchronized static List<Region> getCity(String stateCode) {
        String start = stateCode.substring(0, 2);
        // For "110000", start is "11" and end is characters 3-4, "00", so the query matches
        // "11__00" but excludes "110000"; codes shorter than three characters throw.
        String end = stateCode.substring(stateCode.length() - 3, stateCode.length() - 1);
        QueryBuilder<Region> regionQueryBuilder = mRegionDao.queryBuilder();
        regionQueryBuilder.where(RegionDao.Properties.Code.like(start + "__" + end));
        regionQueryBuilder.where(RegionDao.Properties.Code.notEq(start + "00" + end));
        List<Region> list = regionQueryBuilder.list();
        return list;
    }

    public synchronized static List<Region> getArea(String cityCode) {
        // For "110100", this matches every code starting "1101" except "110100"; codes shorter
        // than four characters throw.
        String start = cityCode.substring(0, 4);
        QueryBuilder<Region> regionQueryBuilder = mRegionDao.queryBuilder();
        regionQueryBuilder.where(RegionDao.Properties.Code.like(start + "%"));
        regionQueryBuilder.where(RegionDao.Properties.Code.notEq(start + "00"));
        List<Region> list = regionQueryBuilder.list();
        return list;
    }

}
