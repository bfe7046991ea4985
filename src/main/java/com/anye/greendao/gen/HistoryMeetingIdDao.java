package com.anye.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.drarerex.ralsalio_phone.db.HistoryMeetingId;

// Written by hand in the form greenDAO 3.3 generates (the generator is not available).
/** 
 * DAO for table "HISTORY_MEETING_ID".
*/
public class HistoryMeetingIdDao extends AbstractDao<HistoryMeetingId, String> {

    public static final String TABLENAME = "HISTORY_MEETING_ID";

    /**
     * Properties of entity HistoryMeetingId.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property MeetingId = new Property(0, String.class, "meetingId", true, "MEETING_ID");
        public final static Property Timestamp = new Property(1, long.class, "time", false, "TIME");
    }


    public HistoryMeetingIdDao(DaoConfig config) {
        super(config);
    }
    
    public HistoryMeetingIdDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY_MEETING_ID\" (" + //
                "\"MEETING_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: meetingId
                "\"TIME\" INTEGER NOT NULL );"); // 1: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY_MEETING_ID\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HistoryMeetingId entity) {
        stmt.clearBindings();
 
        String meetingId = entity.getMeetingId();
        if (meetingId != null) {
            stmt.bindString(1, meetingId);
        }
        stmt.bindLong(2, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HistoryMeetingId entity) {
        stmt.clearBindings();
 
        String meetingId = entity.getMeetingId();
        if (meetingId != null) {
            stmt.bindString(1, meetingId);
        }
        stmt.bindLong(2, entity.getTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public HistoryMeetingId readEntity(Cursor cursor, int offset) {
        HistoryMeetingId entity = new HistoryMeetingId();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, HistoryMeetingId entity, int offset) {
        entity.setMeetingId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTime(cursor.getLong(offset + 1));
     }
    
    @Override
    protected final String updateKeyAfterInsert(HistoryMeetingId entity, long rowId) {
        return entity.getMeetingId();
    }
    
    @Override
    public String getKey(HistoryMeetingId entity) {
        if(entity != null) {
            return entity.getMeetingId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HistoryMeetingId entity) {
        return entity.getMeetingId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
