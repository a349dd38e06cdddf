/*
 * Maps ContactData objects to and from rows of the contactData table in a Room database, offering
 * an upsert, a delete-all, a full listing, a listing by registration flag and a name-or-number
 * search. The constructor builds the insert adapter and the shared delete statement once, and
 * later calls reuse both. Each read method acquires a query, binds its arguments, reads columns by
 * name into the eleven-argument ContactData constructor, then closes its cursor and releases the
 * query in a finally block. Writes run inside a transaction; reads do not open one. The
 * registration flag is stored as 1 or 0.
 */
package com.brirotra.connect.app.db.daos;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brirotra.connect.app.db.entities.ContactData;

import java.util.ArrayList;
import java.util.List;

public final class ContactDataDao_Impl implements ContactDataDao {
  /**
   * Database that every statement runs against; each write is bracketed by its transaction calls.
   */
  private final RoomDatabase __db;

  /**
   * Reusable insert adapter whose bind step fills the eleven placeholders in the column order
   * written in its SQL.
   */
  private final EntityInsertionAdapter<ContactData> __insertionAdapterOfContactData;

  /**
   * Compiled once and lent out through acquire and release, so repeated deleteAll calls do not
   * re-parse the SQL.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ContactDataDao_Impl(RoomDatabase db) {
    this.__db = db;
    this.__insertionAdapterOfContactData = new EntityInsertionAdapter<ContactData>(db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes this an upsert: if the new row clashes with an existing row on a
        // primary key or unique constraint, SQLite deletes the old row first, so inserting the
        // same contact again overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `contactData`(`idLocal`,`name`,`number`,`id`,`dob`,`profile_pic`,`notification`,`about`,`blocked`,`is_register`,`is_status`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactData value) {
        if (value.getIdLocal() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIdLocal());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNumber());
        }
        if (value.getId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getId());
        }
        if (value.getDob() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDob());
        }
        if (value.getProfilePic() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getProfilePic());
        }
        if (value.getNotification() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getNotification());
        }
        if (value.getAbout() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAbout());
        }
        if (value.getBlocked() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getBlocked());
        }
        // SQLite has no boolean type, so the flag is stored as an integer, true as 1 and false as
        // 0, which is what getAll(boolean) and getSearch compare against.
        final int _tmp;
        _tmp = value.isRegister() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        // The int status is widened to long for binding and lands in the is_status column.
        stmt.bindLong(11, value.getStatus());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM contactData";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ContactData contactData) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfContactData.insert(contactData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is taken before the transaction opens and handed back in the finally
    // block only after the transaction ends, so it is released even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // There is no WHERE clause, so every row in contactData is removed; on an empty table this
      // affects zero rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<ContactData> getAll() {
    final String _sql = "SELECT * FROM contactData";
    // Takes no bind arguments; release in the finally block returns the query object to Room's
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop; if a column is missing from
      // the result, getColumnIndexOrThrow throws instead of reading the wrong field.
      final int _cursorIndexOfIdLocal = _cursor.getColumnIndexOrThrow("idLocal");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDob = _cursor.getColumnIndexOrThrow("dob");
      final int _cursorIndexOfProfilePic = _cursor.getColumnIndexOrThrow("profile_pic");
      final int _cursorIndexOfNotification = _cursor.getColumnIndexOrThrow("notification");
      final int _cursorIndexOfAbout = _cursor.getColumnIndexOrThrow("about");
      final int _cursorIndexOfBlocked = _cursor.getColumnIndexOrThrow("blocked");
      final int _cursorIndexOfIsRegister = _cursor.getColumnIndexOrThrow("is_register");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("is_status");
      // Sized to the row count so the list does not grow while rows are added.
      final List<ContactData> _result = new ArrayList<ContactData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactData _item;
        final String _tmpIdLocal;
        _tmpIdLocal = _cursor.getString(_cursorIndexOfIdLocal);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpDob;
        _tmpDob = _cursor.getString(_cursorIndexOfDob);
        final String _tmpProfilePic;
        _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
        final String _tmpNotification;
        _tmpNotification = _cursor.getString(_cursorIndexOfNotification);
        final String _tmpAbout;
        _tmpAbout = _cursor.getString(_cursorIndexOfAbout);
        final String _tmpBlocked;
        _tmpBlocked = _cursor.getString(_cursorIndexOfBlocked);
        final boolean _tmpIsRegister;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRegister);
        // Any non-zero stored value reads back as true, so 1 gives true and 0 gives false.
        _tmpIsRegister = _tmp != 0;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        // The arguments must follow the constructor's parameter order; swapping two of the string
        // values here would put them into the wrong fields with no error.
        _item = new ContactData(_tmpIdLocal,_tmpName,_tmpNumber,_tmpId,_tmpDob,_tmpProfilePic,_tmpNotification,_tmpAbout,_tmpBlocked,_tmpIsRegister,_tmpStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ContactData> getAll(final boolean registered) {
    final String _sql = "SELECT * FROM contactData WHERE is_register = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = registered ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfIdLocal = _cursor.getColumnIndexOrThrow("idLocal");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDob = _cursor.getColumnIndexOrThrow("dob");
      final int _cursorIndexOfProfilePic = _cursor.getColumnIndexOrThrow("profile_pic");
      final int _cursorIndexOfNotification = _cursor.getColumnIndexOrThrow("notification");
      final int _cursorIndexOfAbout = _cursor.getColumnIndexOrThrow("about");
      final int _cursorIndexOfBlocked = _cursor.getColumnIndexOrThrow("blocked");
      final int _cursorIndexOfIsRegister = _cursor.getColumnIndexOrThrow("is_register");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("is_status");
      final List<ContactData> _result = new ArrayList<ContactData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactData _item;
        final String _tmpIdLocal;
        _tmpIdLocal = _cursor.getString(_cursorIndexOfIdLocal);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpDob;
        _tmpDob = _cursor.getString(_cursorIndexOfDob);
        final String _tmpProfilePic;
        _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
        final String _tmpNotification;
        _tmpNotification = _cursor.getString(_cursorIndexOfNotification);
        final String _tmpAbout;
        _tmpAbout = _cursor.getString(_cursorIndexOfAbout);
        final String _tmpBlocked;
        _tmpBlocked = _cursor.getString(_cursorIndexOfBlocked);
        final boolean _tmpIsRegister;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRegister);
        _tmpIsRegister = _tmp_1 != 0;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item = new ContactData(_tmpIdLocal,_tmpName,_tmpNumber,_tmpId,_tmpDob,_tmpProfilePic,_tmpNotification,_tmpAbout,_tmpBlocked,_tmpIsRegister,_tmpStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ContactData> getSearch(final String search, final boolean registered) {
    final String _sql = "SELECT * FROM contactData WHERE is_register  =? AND (name LIKE ? OR number LIKE ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final int _tmp;
    _tmp = registered ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // The text is bound unchanged with no wildcards added, so a caller who wants a substring match
    // must include them: "%55%" matches a number containing 55, while "55" matches only the exact
    // value. A null search binds NULL, LIKE NULL is never true, and the result is an empty list.
    if (search == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, search);
    }
    _argIndex = 3;
    if (search == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, search);
    }
    // The query runs outside a transaction, and because the SQL has no ORDER BY, rows come back in
    // no guaranteed order.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfIdLocal = _cursor.getColumnIndexOrThrow("idLocal");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDob = _cursor.getColumnIndexOrThrow("dob");
      final int _cursorIndexOfProfilePic = _cursor.getColumnIndexOrThrow("profile_pic");
      final int _cursorIndexOfNotification = _cursor.getColumnIndexOrThrow("notification");
      final int _cursorIndexOfAbout = _cursor.getColumnIndexOrThrow("about");
      final int _cursorIndexOfBlocked = _cursor.getColumnIndexOrThrow("blocked");
      final int _cursorIndexOfIsRegister = _cursor.getColumnIndexOrThrow("is_register");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("is_status");
      final List<ContactData> _result = new ArrayList<ContactData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactData _item;
        final String _tmpIdLocal;
        _tmpIdLocal = _cursor.getString(_cursorIndexOfIdLocal);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpDob;
        _tmpDob = _cursor.getString(_cursorIndexOfDob);
        final String _tmpProfilePic;
        _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
        final String _tmpNotification;
        _tmpNotification = _cursor.getString(_cursorIndexOfNotification);
        final String _tmpAbout;
        _tmpAbout = _cursor.getString(_cursorIndexOfAbout);
        final String _tmpBlocked;
        _tmpBlocked = _cursor.getString(_cursorIndexOfBlocked);
        final boolean _tmpIsRegister;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRegister);
        _tmpIsRegister = _tmp_1 != 0;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item = new ContactData(_tmpIdLocal,_tmpName,_tmpNumber,_tmpId,_tmpDob,_tmpProfilePic,_tmpNotification,_tmpAbout,_tmpBlocked,_tmpIsRegister,_tmpStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
