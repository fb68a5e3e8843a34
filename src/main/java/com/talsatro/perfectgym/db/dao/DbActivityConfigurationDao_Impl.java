/*
 * Stores per-activity tracking settings in a Room SQLite database and streams them back joined
 * with their tracking-service activities. Writes use an INSERT OR REPLACE adapter and two reusable
 * DELETE statements, each inside its own transaction. The two stream queries map rows in the same
 * way and differ only in whether they filter by one tracking service. Both re-run whenever either
 * joined table changes. A max-timestamp lookup returns the newest stored timestamp once per
 * subscription, and every query object is bound once and released when its Callable is finalized.
 */
package com.talsatro.perfectgym.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talsatro.perfectgym.data.ActivityConfiguration;
import com.talsatro.perfectgym.data.DbActivityConfiguration;
import com.talsatro.perfectgym.data.DbGoalActivityType;
import com.talsatro.perfectgym.db.RoomConverters;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DbActivityConfigurationDao_Impl implements DbActivityConfigurationDao {
  // Database handle shared by the adapter, the delete statements and every query.
  private final RoomDatabase __db;

  // Used only when reading, to turn the stored integer activity type into a DbGoalActivityType.
  private final RoomConverters __roomConverters = new RoomConverters();

  private final EntityInsertionAdapter<DbActivityConfiguration> __insertionAdapterOfDbActivityConfiguration;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  private final SharedSQLiteStatement __preparedStmtOfClearDeleted;

  public DbActivityConfigurationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Compiled once and reused per entity; a row that breaks a uniqueness constraint replaces the
    // existing row instead of aborting the batch.
    this.__insertionAdapterOfDbActivityConfiguration = new EntityInsertionAdapter<DbActivityConfiguration>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `DbActivityConfiguration` (`id`,`timestamp`,`isDeleted`,`trackingServiceActivityId`,`isTurnedOn`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbActivityConfiguration value) {
        // Placeholders are 1-based and must match the column order in createQuery.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTimestamp());
        final int _tmp;
        // Stored as 1 or 0 to match the isDeleted = 0 read filters and the isDeleted = 1 delete.
        _tmp = value.isDeleted() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.getTrackingServiceActivityId());
        final int _tmp_1;
        // Written as 1 or 0; the read path treats any nonzero value as turned on.
        _tmp_1 = value.isTurnedOn() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DbActivityConfiguration";
        return _query;
      }
    };
    // Removes only rows flagged as deleted, unlike clear(), which empties the table.
    this.__preparedStmtOfClearDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DbActivityConfiguration WHERE isDeleted = 1";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<DbActivityConfiguration> activityConfigurations) {
    __db.assertNotSuspendingTransaction();
    // The whole list is written in one transaction, so a failure part-way leaves no partial batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbActivityConfiguration.insert(activityConfigurations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after endTransaction in finally, so the shared
    // statement is handed back even when the delete throws.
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
  public Observable<List<ActivityConfiguration>> activitiesConfigurationsForTrackingServiceIdS(
      final long trackingServiceId) {
    // The id returned is the tracking-service activity's id, not the configuration's own. A row
    // appears only when the configuration and its joined activity are both not deleted and the
    // activity belongs to the given tracking service.
    final String _sql = "SELECT DbTrackingServiceActivity.id, trackingServiceId, activityType as type, isTurnedOn\n"
            + "        FROM DbActivityConfiguration\n"
            + "        JOIN DbTrackingServiceActivity ON trackingServiceActivityId = DbTrackingServiceActivity.id\n"
            + "        WHERE DbActivityConfiguration.isDeleted = 0 \n"
            + "        AND trackingServiceId = ?\n"
            + "        AND DbTrackingServiceActivity.isDeleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound once; every re-emission reuses this value, so a different service needs a new call.
    _statement.bindLong(_argIndex, trackingServiceId);
    // Emits on subscribe and again each time either listed table is invalidated, re-running call()
    // on the same statement.
    return RxRoom.createObservable(__db, false, new String[]{"DbActivityConfiguration","DbTrackingServiceActivity"}, new Callable<List<ActivityConfiguration>>() {
      @Override
      public List<ActivityConfiguration> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ActivityConfiguration> _result = new ArrayList<ActivityConfiguration>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            // Columns are read by position, so the indices must follow the SELECT list: 0 id, 1
            // trackingServiceId, 2 type, 3 isTurnedOn.
            final long _tmpId;
            final long _tmp;
            _tmp = _cursor.getLong(0);
            _tmpId = _tmp;
            final long _tmpTrackingServiceId;
            _tmpTrackingServiceId = _cursor.getLong(1);
            final DbGoalActivityType _tmpType;
            final int _tmp_1;
            // The activity type is stored as an integer and mapped through the converter, so
            // stored numbers must match the converter's mapping.
            _tmp_1 = _cursor.getInt(2);
            _tmpType = __roomConverters.fromIntToDbGoalActivityType(_tmp_1);
            final boolean _tmpIsTurnedOn;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(3);
            // Any nonzero value counts as on: 1 gives true, 0 gives false.
            _tmpIsTurnedOn = _tmp_2 != 0;
            _result.add(new ActivityConfiguration(_tmpId,_tmpTrackingServiceId,_tmpType,_tmpIsTurnedOn));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object is reused by every re-run, so it is released only when the Callable is
      // collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Observable<List<ActivityConfiguration>> activitiesConfigurationsS() {
    // Same columns, join and deletion filters as the per-service query, but across all tracking
    // services and with no parameters.
    final String _sql = "SELECT \n"
            + "            DbTrackingServiceActivity.id,\n"
            + "            trackingServiceId,\n"
            + "            activityType as type,\n"
            + "            isTurnedOn\n"
            + "        FROM DbActivityConfiguration\n"
            + "        JOIN DbTrackingServiceActivity ON trackingServiceActivityId = DbTrackingServiceActivity.id\n"
            + "        WHERE DbActivityConfiguration.isDeleted = 0\n"
            + "        AND DbTrackingServiceActivity.isDeleted = 0\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Re-runs whenever either table is invalidated and returns the full list each time.
    return RxRoom.createObservable(__db, false, new String[]{"DbActivityConfiguration","DbTrackingServiceActivity"}, new Callable<List<ActivityConfiguration>>() {
      @Override
      public List<ActivityConfiguration> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ActivityConfiguration> _result = new ArrayList<ActivityConfiguration>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final long _tmpId;
            final long _tmp;
            _tmp = _cursor.getLong(0);
            _tmpId = _tmp;
            final long _tmpTrackingServiceId;
            _tmpTrackingServiceId = _cursor.getLong(1);
            final DbGoalActivityType _tmpType;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(2);
            _tmpType = __roomConverters.fromIntToDbGoalActivityType(_tmp_1);
            final boolean _tmpIsTurnedOn;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(3);
            _tmpIsTurnedOn = _tmp_2 != 0;
            _result.add(new ActivityConfiguration(_tmpId,_tmpTrackingServiceId,_tmpType,_tmpIsTurnedOn));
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
  public Maybe<Long> loadMaxTimestamp() {
    // No isDeleted filter, so rows flagged as deleted still count toward the maximum.
    final String _sql = "SELECT MAX(timestamp) from DbActivityConfiguration";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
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

  // Lists no converter classes that must be supplied from outside; RoomConverters is created
  // directly in a field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
