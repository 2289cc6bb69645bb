/*
 * Session built by DaoMaster.newSession that wraps the REGION DAO in its own identity scope and
 * registers it for the Region entity, so generic session calls for Region are routed to it.
 */
package com.dranodor.base.db;

import com.dranodor.base.domain.Region;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * 一次数据库会话，持有各表的 DAO
 */
public class DaoSession extends AbstractDaoSession {

    private final RegionDao regionDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The shared config is cloned so that each session gets its own identity scope of the
        // requested type.
        DaoConfig regionDaoConfig = daoConfigMap.get(RegionDao.class).clone();
        regionDaoConfig.initIdentityScope(type);
        regionDao = new RegionDao(regionDaoConfig, this);
        registerDao(Region.class, regionDao);
    }

    public RegionDao getRegionDao() {
        return regionDao;
    }
}
