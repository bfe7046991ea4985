package com.drarerex.ralsalio_phone.db;

import android.content.Context;

import com.anye.greendao.gen.DownInfoDao;

/**
 * 更新包下载记录的数据库操作
 */
public class DbDownUtil {
    private static volatile DbDownUtil instance;
    private final DownInfoDao downInfoDao;

    private DbDownUtil(Context context) {
        downInfoDao = GreenDaoManager.getInstance(context).getDaoSession().getDownInfoDao();
    }

    public static DbDownUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (DbDownUtil.class) {
                if (instance == null) {
                    instance = new DbDownUtil(context);
                }
            }
        }
        return instance;
    }

    /**
     * 按 sysId 查询，没有记录时返回 null
     */
    public DownInfo queryDownInfo(String sysId) {
        return downInfoDao.queryBuilder().where(DownInfoDao.Properties.SysId.eq(sysId)).limit(1).unique();
    }

    public void insertDownInfo(DownInfo info) {
        downInfoDao.insert(info);
    }

    public void updateDownInfo(DownInfo info) {
        downInfoDao.update(info);
    }
}
