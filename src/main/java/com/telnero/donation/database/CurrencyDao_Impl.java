/*
 * Runs CurrencyDao's country query through Room's coroutine helper. It binds the statement, runs
 * the query on Room's executor, and turns each row into a Currency read by column name. The
 * statement and cursor are freed when the callable ends.
 */
package com.telnero.donation.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/** CurrencyDao as Room's compiler would write it, in BankDao_Impl's form. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CurrencyDao_Impl implements CurrencyDao {
  private final RoomDatabase __db;

  public CurrencyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public Object findByCountry(final String country, Continuation<? super List<Currency>> $completion) {
    final String _sql = "select * from currency where country = ? or country is null order by id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null country binds NULL, and "country = NULL" is never true in SQL, so only the rows
    // without a country come back.
    if (country == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, country);
    }
    // Lets cancelling the coroutine stop the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Currency>>() {
      @Override
      public List<Currency> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyCode");
          final int _cursorIndexOfCurrencyNo = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyNo");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          // getCount sizes the list once, to the row count.
          final List<Currency> _result = new ArrayList<Currency>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // Only the nullable columns are checked with isNull; id and currencyNo are NOT NULL
            // and are read as int directly.
            _result.add(new Currency(_cursor.getInt(_cursorIndexOfId),
                _cursor.isNull(_cursorIndexOfCurrencyCode) ? null : _cursor.getString(_cursorIndexOfCurrencyCode),
                _cursor.getInt(_cursorIndexOfCurrencyNo),
                _cursor.isNull(_cursorIndexOfCountry) ? null : _cursor.getString(_cursorIndexOfCountry)));
          }
          return _result;
        } finally {
          // The statement is released after its one run, so every call acquires its own.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
