package com.anye.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.drarerex.ralsalio_phone.db.VpanelContact;

// Written by hand in the form greenDAO 3.3 generates (the generator is not available).
/** 
 * DAO for table "VPANEL_CONTACT".
*/
public class VpanelContactDao extends AbstractDao<VpanelContact, Long> {

    public static final String TABLENAME = "VPANEL_CONTACT";

    /**
     * Properties of entity VpanelContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property VId = new Property(0, Long.class, "vId", true, "V_ID");
        public final static Property ContactId = new Property(1, String.class, "contactId", false, "CONTACT_ID");
        public final static Property Version = new Property(2, int.class, "version", false, "VERSION");
        public final static Property IsSynced = new Property(3, boolean.class, "isSynced", false, "IS_SYNCED");
        public final static Property UserName = new Property(4, String.class, "userName", false, "USER_NAME");
        public final static Property DisplayName = new Property(5, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property State = new Property(6, int.class, "state", false, "STATE");
        public final static Property UserId = new Property(7, String.class, "userId", false, "USER_ID");
        public final static Property Added = new Property(8, boolean.class, "added", false, "ADDED");
        public final static Property Deleted = new Property(9, boolean.class, "deleted", false, "DELETED");
    }


    public VpanelContactDao(DaoConfig config) {
        super(config);
    }
    
    public VpanelContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"VPANEL_CONTACT\" (" + //
                "\"V_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: vId
                "\"CONTACT_ID\" TEXT," + // 1: contactId
                "\"VERSION\" INTEGER NOT NULL," + // 2: version
                "\"IS_SYNCED\" INTEGER NOT NULL," + // 3: isSynced
                "\"USER_NAME\" TEXT," + // 4: userName
                "\"DISPLAY_NAME\" TEXT," + // 5: displayName
                "\"STATE\" INTEGER NOT NULL," + // 6: state
                "\"USER_ID\" TEXT," + // 7: userId
                "\"ADDED\" INTEGER NOT NULL," + // 8: added
                "\"DELETED\" INTEGER NOT NULL );"); // 9: deleted
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VPANEL_CONTACT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VpanelContact entity) {
        stmt.clearBindings();
 
        Long vId = entity.getVId();
        if (vId != null) {
            stmt.bindLong(1, vId);
        }
        String contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindString(2, contactId);
        }
        stmt.bindLong(3, entity.getVersion());
        stmt.bindLong(4, entity.isSynced() ? 1L: 0L);
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(5, userName);
        }
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(6, displayName);
        }
        stmt.bindLong(7, entity.getState());
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(8, userId);
        }
        stmt.bindLong(9, entity.isAdded() ? 1L: 0L);
        stmt.bindLong(10, entity.isDeleted() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VpanelContact entity) {
        stmt.clearBindings();
 
        Long vId = entity.getVId();
        if (vId != null) {
            stmt.bindLong(1, vId);
        }
        String contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindString(2, contactId);
        }
        stmt.bindLong(3, entity.getVersion());
        stmt.bindLong(4, entity.isSynced() ? 1L: 0L);
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(5, userName);
        }
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(6, displayName);
        }
        stmt.bindLong(7, entity.getState());
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(8, userId);
        }
        stmt.bindLong(9, entity.isAdded() ? 1L: 0L);
        stmt.bindLong(10, entity.isDeleted() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public VpanelContact readEntity(Cursor cursor, int offset) {
        VpanelContact entity = new VpanelContact();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, VpanelContact entity, int offset) {
        entity.setVId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContactId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVersion(cursor.getInt(offset + 2));
        entity.setSynced(cursor.getShort(offset + 3) != 0);
        entity.setUserName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDisplayName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setState(cursor.getInt(offset + 6));
        entity.setUserId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAdded(cursor.getShort(offset + 8) != 0);
        entity.setDeleted(cursor.getShort(offset + 9) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(VpanelContact entity, long rowId) {
        entity.setVId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(VpanelContact entity) {
        if(entity != null) {
            return entity.getVId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VpanelContact entity) {
        return entity.getVId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
