package com.anye.greendao.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.drarerex.ralsalio_phone.db.ConvertImageInfo;
import com.drarerex.ralsalio_phone.db.DownInfo;
import com.drarerex.ralsalio_phone.db.FtpInfo;
import com.drarerex.ralsalio_phone.db.HistoryMeetingId;
import com.drarerex.ralsalio_phone.db.VpanelContact;

// Written by hand in the form greenDAO 3.3 generates (the generator is not available).

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig convertImageInfoDaoConfig;
    private final DaoConfig downInfoDaoConfig;
    private final DaoConfig ftpInfoDaoConfig;
    private final DaoConfig historyMeetingIdDaoConfig;
    private final DaoConfig vpanelContactDaoConfig;

    private final ConvertImageInfoDao convertImageInfoDao;
    private final DownInfoDao downInfoDao;
    private final FtpInfoDao ftpInfoDao;
    private final HistoryMeetingIdDao historyMeetingIdDao;
    private final VpanelContactDao vpanelContactDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        convertImageInfoDaoConfig = daoConfigMap.get(ConvertImageInfoDao.class).clone();
        convertImageInfoDaoConfig.initIdentityScope(type);

        downInfoDaoConfig = daoConfigMap.get(DownInfoDao.class).clone();
        downInfoDaoConfig.initIdentityScope(type);

        ftpInfoDaoConfig = daoConfigMap.get(FtpInfoDao.class).clone();
        ftpInfoDaoConfig.initIdentityScope(type);

        historyMeetingIdDaoConfig = daoConfigMap.get(HistoryMeetingIdDao.class).clone();
        historyMeetingIdDaoConfig.initIdentityScope(type);

        vpanelContactDaoConfig = daoConfigMap.get(VpanelContactDao.class).clone();
        vpanelContactDaoConfig.initIdentityScope(type);

        convertImageInfoDao = new ConvertImageInfoDao(convertImageInfoDaoConfig, this);
        downInfoDao = new DownInfoDao(downInfoDaoConfig, this);
        ftpInfoDao = new FtpInfoDao(ftpInfoDaoConfig, this);
        historyMeetingIdDao = new HistoryMeetingIdDao(historyMeetingIdDaoConfig, this);
        vpanelContactDao = new VpanelContactDao(vpanelContactDaoConfig, this);

        registerDao(ConvertImageInfo.class, convertImageInfoDao);
        registerDao(DownInfo.class, downInfoDao);
        registerDao(FtpInfo.class, ftpInfoDao);
        registerDao(HistoryMeetingId.class, historyMeetingIdDao);
        registerDao(VpanelContact.class, vpanelContactDao);
    }
    
    public void clear() {
        convertImageInfoDaoConfig.clearIdentityScope();
        downInfoDaoConfig.clearIdentityScope();
        ftpInfoDaoConfig.clearIdentityScope();
        historyMeetingIdDaoConfig.clearIdentityScope();
        vpanelContactDaoConfig.clearIdentityScope();
    }

    public ConvertImageInfoDao getConvertImageInfoDao() {
        return convertImageInfoDao;
    }

    public DownInfoDao getDownInfoDao() {
        return downInfoDao;
    }

    public FtpInfoDao getFtpInfoDao() {
        return ftpInfoDao;
    }

    public HistoryMeetingIdDao getHistoryMeetingIdDao() {
        return historyMeetingIdDao;
    }

    public VpanelContactDao getVpanelContactDao() {
        return vpanelContactDao;
    }

}
