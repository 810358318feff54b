/*
 * Gives one session its own MediaSourceDao and LocalAudioDao. Each DAO is built on a cloned copy
 * of the master's config, carrying the identity scope requested for this session. Each entity
 * class is registered to its DAO so that generic session calls reach the right table.
 */
package com.bilibili.music.app.base.db.dao;

import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession2 extends AbstractDaoSession {

    private final DaoConfig mediaSourceDaoConfig;
    private final DaoConfig localAudioDaoConfig;

    private final MediaSourceDao mediaSourceDao;
    private final LocalAudioDao localAudioDao;

    public DaoSession2(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps each identity scope inside this session rather than sharing it through the
        // master's map. If a DAO class was never registered, get returns null and this line throws
        // NullPointerException.
        mediaSourceDaoConfig = daoConfigMap.get(MediaSourceDao.class).clone();
        mediaSourceDaoConfig.initIdentityScope(type);

        localAudioDaoConfig = daoConfigMap.get(LocalAudioDao.class).clone();
        localAudioDaoConfig.initIdentityScope(type);

        mediaSourceDao = new MediaSourceDao(mediaSourceDaoConfig, this);
        localAudioDao = new LocalAudioDao(localAudioDaoConfig, this);

        registerDao(MediaSource.class, mediaSourceDao);
        registerDao(LocalAudio.class, localAudioDao);
    }
    
    public MediaSourceDao getMediaSourceDao() {
        return mediaSourceDao;
    }

    public LocalAudioDao getLocalAudioDao() {
        return localAudioDao;
    }

}
