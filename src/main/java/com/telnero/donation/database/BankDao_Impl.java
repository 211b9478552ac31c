/*
 * Reads rows of the bank table through a Room database and turns each row into a Bank object,
 * handing results to Kotlin coroutine callers. Both queries take the same path: acquire a pooled
 * RoomSQLiteQuery, bind any argument, and pass a Callable to CoroutinesRoom.execute with a
 * cancellation signal. Inside call() they run the query, look up column indexes by name, copy each
 * column into a local with a null check, and build a Bank. The only shared state is the
 * RoomDatabase given to the constructor, and each call acquires and releases its own statement.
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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BankDao_Impl implements BankDao {
  // The database that every query runs against. It is set once in the constructor and read inside
  // each Callable.
  private final RoomDatabase __db;

  public BankDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  // Returns Object because it is the Java form of a suspending function. CoroutinesRoom.execute
  // either returns the list or signals suspension and later resumes $completion. The false
  // argument marks the work as not a transaction.
  @Override
  public Object getAllBanks(Continuation<? super List<Bank>> $completion) {
    final String _sql = "select * from bank";
    // Acquired with 0 arguments because the SQL has no placeholders. The statement goes back to
    // the pool in the finally block, so it must not be used after call() ends.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This signal goes to execute so that a cancelled coroutine can stop the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Bank>>() {
      @Override
      public List<Bank> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are found once, before the loop. getColumnIndexOrThrow throws if a named
          // column is missing from the result, so these names must match the table's columns.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCharges = CursorUtil.getColumnIndexOrThrow(_cursor, "charges");
          final int _cursorIndexOfIsEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "is_enable");
          final int _cursorIndexOfShowOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "show_order");
          final int _cursorIndexOfCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "currency_code");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
          final int _cursorIndexOfModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_date");
          // getCount sizes the list in advance. An empty table yields an empty list, not null.
          final List<Bank> _result = new ArrayList<Bank>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Bank _item;
            final int _tmpId;
            // id is read with no null check. Every other column below becomes null when the stored
            // value is SQL NULL.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            // charges is boxed as Double so that a NULL column stays null instead of becoming 0.0.
            final Double _tmpCharges;
            if (_cursor.isNull(_cursorIndexOfCharges)) {
              _tmpCharges = null;
            } else {
              _tmpCharges = _cursor.getDouble(_cursorIndexOfCharges);
            }
            final Integer _tmpIs_enable;
            if (_cursor.isNull(_cursorIndexOfIsEnable)) {
              _tmpIs_enable = null;
            } else {
              _tmpIs_enable = _cursor.getInt(_cursorIndexOfIsEnable);
            }
            final Integer _tmpShow_order;
            if (_cursor.isNull(_cursorIndexOfShowOrder)) {
              _tmpShow_order = null;
            } else {
              _tmpShow_order = _cursor.getInt(_cursorIndexOfShowOrder);
            }
            final String _tmpCurrency_code;
            if (_cursor.isNull(_cursorIndexOfCurrencyCode)) {
              _tmpCurrency_code = null;
            } else {
              _tmpCurrency_code = _cursor.getString(_cursorIndexOfCurrencyCode);
            }
            final String _tmpCreated_date;
            if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
              _tmpCreated_date = null;
            } else {
              _tmpCreated_date = _cursor.getString(_cursorIndexOfCreatedDate);
            }
            final String _tmpModified_date;
            if (_cursor.isNull(_cursorIndexOfModifiedDate)) {
              _tmpModified_date = null;
            } else {
              _tmpModified_date = _cursor.getString(_cursorIndexOfModifiedDate);
            }
            // The argument order must match the Bank constructor: id, name, charges, is_enable,
            // show_order, currency_code, created_date, modified_date.
            _item = new Bank(_tmpId,_tmpName,_tmpCharges,_tmpIs_enable,_tmpShow_order,_tmpCurrency_code,_tmpCreated_date,_tmpModified_date);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the statement in finally runs even when mapping
          // throws, so neither is left open on failure.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getBankById(int id, Continuation<? super Bank> $completion) {
    final String _sql = "select * from bank where id = ?";
    // Acquired with room for the single id placeholder in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // SQLite bind indexes start at 1, and the int id is widened to long, so id 7 binds as 7L to
    // the first ?.
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Bank>() {
      @Override
      public Bank call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCharges = CursorUtil.getColumnIndexOrThrow(_cursor, "charges");
          final int _cursorIndexOfIsEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "is_enable");
          final int _cursorIndexOfShowOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "show_order");
          final int _cursorIndexOfCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "currency_code");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
          final int _cursorIndexOfModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_date");
          final Bank _result;
          // Only the first row is read. If no bank has that id, the result is null, so callers
          // must handle a missing bank.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final Double _tmpCharges;
            if (_cursor.isNull(_cursorIndexOfCharges)) {
              _tmpCharges = null;
            } else {
              _tmpCharges = _cursor.getDouble(_cursorIndexOfCharges);
            }
            final Integer _tmpIs_enable;
            if (_cursor.isNull(_cursorIndexOfIsEnable)) {
              _tmpIs_enable = null;
            } else {
              _tmpIs_enable = _cursor.getInt(_cursorIndexOfIsEnable);
            }
            final Integer _tmpShow_order;
            if (_cursor.isNull(_cursorIndexOfShowOrder)) {
              _tmpShow_order = null;
            } else {
              _tmpShow_order = _cursor.getInt(_cursorIndexOfShowOrder);
            }
            final String _tmpCurrency_code;
            if (_cursor.isNull(_cursorIndexOfCurrencyCode)) {
              _tmpCurrency_code = null;
            } else {
              _tmpCurrency_code = _cursor.getString(_cursorIndexOfCurrencyCode);
            }
            final String _tmpCreated_date;
            if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
              _tmpCreated_date = null;
            } else {
              _tmpCreated_date = _cursor.getString(_cursorIndexOfCreatedDate);
            }
            final String _tmpModified_date;
            if (_cursor.isNull(_cursorIndexOfModifiedDate)) {
              _tmpModified_date = null;
            } else {
              _tmpModified_date = _cursor.getString(_cursorIndexOfModifiedDate);
            }
            _result = new Bank(_tmpId,_tmpName,_tmpCharges,_tmpIs_enable,_tmpShow_order,_tmpCurrency_code,_tmpCreated_date,_tmpModified_date);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // As in getAllBanks, releasing here returns the bound statement to the pool once the
          // single row has been mapped or the read has failed.
          _statement.release();
        }
      }
    }, $completion);
  }

  // The list is empty because no type converters are used: every Bank column is read directly as
  // int, String, Double or Integer.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
