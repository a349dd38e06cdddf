/*
 * Builds the SQLite layer behind ChatDataBase. The open helper's callback creates the single
 * contactData table and records the schema hash. The tracker watches that table for changes,
 * clearAllTables wipes and compacts it, and contactDataDao hands out one shared DAO. Room calls
 * createOpenHelper and createInvalidationTracker while the database object is set up.
 */
package com.brirotra.connect.app.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.brirotra.connect.app.db.daos.ContactDataDao;
import com.brirotra.connect.app.db.daos.ContactDataDao_Impl;

import java.util.HashMap;
import java.util.Set;

/**
 * What Room's annotation processor makes for ChatDataBase: the contactData table of ContactData,
 * and the DAO. Room.databaseBuilder(...).build() loads this class by its name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatDataBase_Impl extends ChatDataBase {
  // Written into room_master_table when the file is created, and compared by RoomOpenHelper on
  // every open, so a file holding a different schema is refused rather than read.
  private static final String IDENTITY_HASH = "chat-data-base-contact-data-v1";

  private volatile ContactDataDao _contactDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version this table layout stands for.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // idLocal is the primary key. name, is_register and is_status are NOT NULL, so every
        // ContactData row must set them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contactData` (`idLocal` TEXT NOT NULL, `name` TEXT NOT NULL, `number` TEXT, `id` TEXT, `dob` TEXT, `profile_pic` TEXT, `notification` TEXT, `about` TEXT, `blocked` TEXT, `is_register` INTEGER NOT NULL, `is_status` INTEGER NOT NULL, PRIMARY KEY(`idLocal`))");
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        _db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `contactData`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open database and starts change tracking before any registered callback sees
        // it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only contactData is observed; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "contactData");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `contactData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the DELETE commits, the checkpoint and VACUUM shrink the file. VACUUM is skipped
      // while an outer transaction is still open, since SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ContactDataDao contactDataDao() {
    // Double-checked locking on the volatile field: the first caller builds the DAO, and later
    // callers get the same instance without taking the lock.
    if (_contactDataDao != null) {
      return _contactDataDao;
    }
    synchronized (this) {
      if (_contactDataDao == null) {
        _contactDataDao = new ContactDataDao_Impl(this);
      }
      return _contactDataDao;
    }
  }
}
