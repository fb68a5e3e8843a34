/*
 * Stores company banners in a Room SQLite database, where clearDeleted removes disabled banners
 * rather than rows with a deleted flag. Writes go through an INSERT OR REPLACE adapter and two
 * reusable DELETE statements, each in its own transaction. loadBanner streams one company's
 * enabled banners and re-runs whenever the banner table changes. loadMaxTimestamp reports that
 * company's newest timestamp once per subscription. No converter instance is held, since every
 * column is a plain number, string or 0/1 flag.
 */
package com.talsatro.perfectgym.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talsatro.perfectgym.data.DbBanner;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DbBannerDao_Impl implements DbBannerDao {
  // Database handle shared by the adapter, both delete statements and both queries.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DbBanner> __insertionAdapterOfDbBanner;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  private final SharedSQLiteStatement __preparedStmtOfClearDeleted;

  public DbBannerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Compiled once and reused per banner; a row that breaks a uniqueness constraint replaces the
    // existing row.
    this.__insertionAdapterOfDbBanner = new EntityInsertionAdapter<DbBanner>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `DbBanner` (`id`,`companyId`,`photoUrl`,`targetUrl`,`timestamp`,`isEnabled`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbBanner value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCompanyId());
        // Both URLs may be null and are then stored as NULL; the read path turns NULL back into
        // null.
        if (value.getPhotoUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPhotoUrl());
        }
        if (value.getTargetUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTargetUrl());
        }
        stmt.bindLong(5, value.getTimestamp());
        final int _tmp;
        // Stored as 1 or 0, matching the isEnabled = 1 read filter and the isEnabled = 0 delete.
        _tmp = value.isEnabled() ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DbBanner";
        return _query;
      }
    };
    // Here the condition is isEnabled = 0, so this drops disabled banners.
    this.__preparedStmtOfClearDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DbBanner WHERE isEnabled = 0";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<DbBanner> banners) {
    __db.assertNotSuspendingTransaction();
    // One transaction per list, so a failure part-way rolls back every banner in the call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbBanner.insert(banners);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after endTransaction in finally, so the shared
    // statement is always handed back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public void clearDeleted() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearDeleted.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearDeleted.release(_stmt);
    }
  }

  @Override
  public Observable<List<DbBanner>> loadBanner(final long companyId) {
    // SELECT * does not fix the column order in the query text, so the mapping below looks columns
    // up by name rather than by position.
    final String _sql = "SELECT * FROM DbBanner WHERE isEnabled = 1 AND companyId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, companyId);
    // Emits the enabled banners on subscribe and again whenever DbBanner is invalidated, reusing
    // the bound company id.
    return RxRoom.createObservable(__db, false, new String[]{"DbBanner"}, new Callable<List<DbBanner>>() {
      @Override
      public List<DbBanner> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getColumnIndexOrThrow throws if a column is missing, instead of quietly reading the
          // wrong index.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
          final int _cursorIndexOfPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUrl");
          final int _cursorIndexOfTargetUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "targetUrl");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
          final List<DbBanner> _result = new ArrayList<DbBanner>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DbBanner _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpCompanyId;
            _tmpCompanyId = _cursor.getLong(_cursorIndexOfCompanyId);
            final String _tmpPhotoUrl;
            if (_cursor.isNull(_cursorIndexOfPhotoUrl)) {
              _tmpPhotoUrl = null;
            } else {
              _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
            }
            final String _tmpTargetUrl;
            if (_cursor.isNull(_cursorIndexOfTargetUrl)) {
              _tmpTargetUrl = null;
            } else {
              _tmpTargetUrl = _cursor.getString(_cursorIndexOfTargetUrl);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final boolean _tmpIsEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsEnabled);
            // Any nonzero value means enabled; with the isEnabled = 1 filter, every row returned
            // here reads as true.
            _tmpIsEnabled = _tmp != 0;
            _item = new DbBanner(_tmpId,_tmpCompanyId,_tmpPhotoUrl,_tmpTargetUrl,_tmpTimestamp,_tmpIsEnabled);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<Long> loadMaxTimestamp(final long companyId) {
    // Unlike loadBanner, only companyId is filtered, so disabled banners also count toward the
    // maximum.
    final String _sql = "SELECT MAX(timestamp) from DbBanner WHERE companyId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, companyId);
    // Runs once per subscription; call() never returns null, so the Maybe always ends with a
    // value.
    return Maybe.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          // 0L is returned only when the cursor has no first row.
          if(_cursor.moveToFirst()) {
            final long _tmp;
            _tmp = _cursor.getLong(0);
            _result = _tmp;
          } else {
            _result = 0L;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Lists no converter classes, since banner columns need no conversion.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
