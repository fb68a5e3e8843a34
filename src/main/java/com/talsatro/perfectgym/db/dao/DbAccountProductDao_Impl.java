/*
 * Stores account-product rows in a Room SQLite database and gives them back to RxJava callers.
 * Writes go through an insertion adapter that binds each entity's fields into an INSERT OR REPLACE
 * statement, and through two reusable DELETE statements, each run in its own transaction. The
 * bought-products read joins clubs and products, labels each row Active or Historic, and re-runs
 * whenever any of the three tables changes. The max-timestamp read runs once per subscription.
 * Each read binds its query object once, reuses it on every run, and releases it only when its
 * Callable is finalized.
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

import com.talsatro.perfectgym.data.BoughtProduct;
import com.talsatro.perfectgym.data.DbAccountProduct;
import com.talsatro.perfectgym.data.ProductQuantity;
import com.talsatro.perfectgym.data.ValidityTrigger;
import com.talsatro.perfectgym.db.RoomConverters;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.threeten.bp.Instant;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DbAccountProductDao_Impl implements DbAccountProductDao {
  // Database handle shared by the adapter, both delete statements and every query; each
  // transaction begins and ends on it.
  private final RoomDatabase __db;

  // One converter instance per DAO: it turns the Instant parameter into text and the stored
  // trigger text into a ValidityTrigger.
  private final RoomConverters __roomConverters = new RoomConverters();

  private final EntityInsertionAdapter<DbAccountProduct> __insertionAdapterOfDbAccountProduct;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  private final SharedSQLiteStatement __preparedStmtOfClearDeleted;

  public DbAccountProductDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The statement is compiled once and reused for each entity; with INSERT OR REPLACE, a row
    // that breaks a uniqueness constraint replaces the conflicting row instead of failing the
    // batch.
    this.__insertionAdapterOfDbAccountProduct = new EntityInsertionAdapter<DbAccountProduct>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `DbAccountProduct` (`id`,`timestamp`,`isDeleted`,`purchaseDateUtc`,`expireDateUtc`,`productId`,`clubId`,`initialQuantity`,`currentQuantity`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbAccountProduct value) {
        // Placeholders are 1-based and follow the column order in createQuery, so adding a column
        // means changing both together.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTimestamp());
        final int _tmp;
        // The flag is stored as 1 or 0, which is what the isDeleted = 1 delete and the isDeleted =
        // 0 read filter test for.
        _tmp = value.isDeleted() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getPurchaseDateUtc() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPurchaseDateUtc());
        }
        if (value.getExpireDateUtc() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getExpireDateUtc());
        }
        stmt.bindLong(6, value.getProductId());
        stmt.bindLong(7, value.getClubId());
        // The quantity object is spread over two columns; a null object writes NULL to both, and
        // the read path turns that back into a null ProductQuantity.
        final ProductQuantity _tmpQuantity = value.getQuantity();
        if (_tmpQuantity != null) {
          stmt.bindLong(8, _tmpQuantity.getInitialQuantity());
          stmt.bindLong(9, _tmpQuantity.getCurrentQuantity());
        } else {
          stmt.bindNull(8);
          stmt.bindNull(9);
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DbAccountProduct";
        return _query;
      }
    };
    // Removes only rows flagged as deleted; clear() removes every row whatever the flag.
    this.__preparedStmtOfClearDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DbAccountProduct WHERE isDeleted = 1";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<DbAccountProduct> accountProducts) {
    __db.assertNotSuspendingTransaction();
    // The whole list is written in one transaction, so a failure part-way rolls back the batch; an
    // empty list commits with nothing written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbAccountProduct.insert(accountProducts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after endTransaction in the finally block, so
    // the shared compiled statement is handed back even if the delete throws.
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
  public Observable<List<BoughtProduct>> boughtProductsS(final Instant now) {
    // The CASE marks a product Historic when its current quantity is zero or less, or when its
    // expiry text is at or before the bound time, and Active otherwise. For example,
    // currentQuantity 0 gives Historic, and currentQuantity 3 with a NULL expiry gives Active
    // because a comparison with NULL is not true. Active sorts before Historic, so active products
    // come first, newest purchase first within each group.
    final String _sql = "SELECT \n"
            + "            DbAccountProduct.id, \n"
            + "            DbProduct.id AS productId, \n"
            + "            DbProduct.name,\n"
            + "            DbAccountProduct.initialQuantity,\n"
            + "            DbAccountProduct.currentQuantity, \n"
            + "            DbAccountProduct.purchaseDateUtc, \n"
            + "            DbAccountProduct.expireDateUtc,\n"
            + "            DbClub.name AS 'clubName', \n"
            + "            DbProduct.validityInPeriodSeconds,\n"
            + "            DbProduct.validityTrigger,\n"
            + "            CASE\n"
            + "                WHEN DbAccountProduct.currentQuantity <= 0 OR DbAccountProduct.expireDateUtc <= ?\n"
            + "                THEN 'Historic'\n"
            + "                ELSE 'Active'\n"
            + "            END AS 'type'\n"
            + "            FROM DbAccountProduct\n"
            + "            INNER JOIN DbClub ON DbAccountProduct.clubId = DbClub.id\n"
            + "            INNER JOIN DbProduct ON DbAccountProduct.productId = DbProduct.id\n"
            + "            WHERE\n"
            + "                DbAccountProduct.isDeleted = 0\n"
            + "                AND DbClub.isDeleted = 0\n"
            + "                AND DbProduct.isDeleted = 0\n"
            + "            ORDER BY type ASC, DbAccountProduct.purchaseDateUtc DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The bound time is compared as text with expireDateUtc, so the converter's string format must
    // order the same way as the stored dates; a null result binds NULL, and then only the quantity
    // decides the type.
    final String _tmp = __roomConverters.instantToString(now);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // Room emits the list on subscribe and again whenever any of the three listed tables is
    // invalidated, re-running call() with the same bound statement; false means the query is not
    // wrapped in a transaction.
    return RxRoom.createObservable(__db, false, new String[]{"DbAccountProduct","DbClub","DbProduct"}, new Callable<List<BoughtProduct>>() {
      @Override
      public List<BoughtProduct> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<BoughtProduct> _result = new ArrayList<BoughtProduct>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            // Columns are read by position, so these indices must follow the SELECT list: 0 id, 1
            // productId, 2 name, 3 and 4 quantities, 5 and 6 dates, 7 clubName, 8 validity, 9
            // trigger, 10 type.
            final long _tmpId;
            final long _tmp_1;
            _tmp_1 = _cursor.getLong(0);
            _tmpId = _tmp_1;
            final long _tmpProductId;
            _tmpProductId = _cursor.getLong(1);
            final String _tmpName;
            if (_cursor.isNull(2)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(2);
            }
            final String _tmpPurchaseDateUtc;
            if (_cursor.isNull(5)) {
              _tmpPurchaseDateUtc = null;
            } else {
              _tmpPurchaseDateUtc = _cursor.getString(5);
            }
            final String _tmpExpireDateUtc;
            if (_cursor.isNull(6)) {
              _tmpExpireDateUtc = null;
            } else {
              _tmpExpireDateUtc = _cursor.getString(6);
            }
            final String _tmpClubName;
            if (_cursor.isNull(7)) {
              _tmpClubName = null;
            } else {
              _tmpClubName = _cursor.getString(7);
            }
            // Kept as an Integer so that a NULL validity stays null instead of becoming 0.
            final Integer _tmpValidityInPeriodSeconds;
            if (_cursor.isNull(8)) {
              _tmpValidityInPeriodSeconds = null;
            } else {
              _tmpValidityInPeriodSeconds = _cursor.getInt(8);
            }
            final ValidityTrigger _tmpValidityTrigger;
            final String _tmp_2;
            if (_cursor.isNull(9)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(9);
            }
            _tmpValidityTrigger = __roomConverters.fromStringToValidityTrigger(_tmp_2);
            final String _tmpType;
            if (_cursor.isNull(10)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(10);
            }
            final ProductQuantity _tmpQuantity;
            // ProductQuantity is null only when both quantity columns are NULL; if just one of
            // them is NULL, the object is still built from getInt on both.
            if (!(_cursor.isNull(3) && _cursor.isNull(4))) {
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(3);
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(4);
              _tmpQuantity = new ProductQuantity(_tmp_3,_tmp_4);
            }  else  {
              _tmpQuantity = null;
            }
            _result.add(new BoughtProduct(_tmpId,_tmpProductId,_tmpName,_tmpQuantity,_tmpPurchaseDateUtc,_tmpExpireDateUtc,_tmpClubName,_tmpValidityInPeriodSeconds,_tmpValidityTrigger,_tmpType));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object must live as long as this Callable because every re-run reuses it, so it
      // goes back to Room only when the Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<Long> loadMaxTimestamp() {
    final String _sql = "SELECT MAX(timestamp) FROM DbAccountProduct";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Maybe.fromCallable runs the query on each subscription; call() never returns null, so the
    // Maybe always ends with a value rather than empty.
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

  // Lists no converter classes that must be supplied from outside, since RoomConverters is created
  // directly in a field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
