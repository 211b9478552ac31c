/*
 * Carries out ProfileDao against Room. One shared reader turns the first row of the profile query
 * into a Profile, and both the LiveData that re-runs on table changes and the one-shot suspend
 * read use it. Saving and deleting go through Room's entity adapters, each inside its own
 * transaction on Room's coroutine executor.
 */
package com.telnero.donation.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** ProfileDao as Room's compiler would write it, in BankDao_Impl's form. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProfileDao_Impl implements ProfileDao {
  // Both reads use this query; it gives no order, so limit 1 yields whichever row SQLite returns
  // first.
  private static final String SELECT_PROFILE = "select * from profile limit 1";

  private final RoomDatabase __db;

  // Built once in the constructor and reused by every save and delete.
  private final EntityInsertionAdapter<Profile> __insertionAdapterOfProfile;

  private final EntityDeletionOrUpdateAdapter<Profile> __deletionAdapterOfProfile;

  public ProfileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProfile = new EntityInsertionAdapter<Profile>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE means a row with the same id is replaced whole, so save both adds and
        // updates.
        return "INSERT OR REPLACE INTO `profile` (`id`,`name`,`email`,`contact`,`showCard`,`recurrenceId`,`type`,`bankId`,`recurrenceEndDate`,`frequency`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Profile entity) {
        // Indexes are 1-based and follow the column list above; bankId, a non-null Int, is bound
        // as a long.
        stmt.bindLong(1, entity.getId());
        bindText(stmt, 2, entity.getName());
        bindText(stmt, 3, entity.getEmail());
        bindText(stmt, 4, entity.getContact());
        bindText(stmt, 5, entity.getShowCard());
        bindText(stmt, 6, entity.getRecurrenceId());
        bindText(stmt, 7, entity.getType());
        stmt.bindLong(8, entity.getBankId());
        bindText(stmt, 9, entity.getRecurrenceEndDate());
        bindText(stmt, 10, entity.getFrequency());
      }
    };
    this.__deletionAdapterOfProfile = new EntityDeletionOrUpdateAdapter<Profile>(__db) {
      @Override
      protected String createQuery() {
        // Only the id matters for deletion; the other fields of the given Profile are ignored.
        return "DELETE FROM `profile` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Profile entity) {
        stmt.bindLong(1, entity.getId());
      }
    };
  }

  private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    // Nullable text binds SQL NULL rather than a string.
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /** The first row of a "select * from profile" query, or null when it has none. */
  private Profile readProfile(RoomSQLiteQuery _statement) {
    // Leaves releasing the statement to its caller, which does so at its own time.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      if (!_cursor.moveToFirst()) {
        return null;
      }
      // Text columns are read in a loop. _values keeps this order, and the constructor call below
      // must follow it, placing bankId between type and recurrenceEndDate.
      final String[] text = {"name", "email", "contact", "showCard", "recurrenceId", "type", "recurrenceEndDate", "frequency"};
      final String[] _values = new String[text.length];
      for (int i = 0; i < text.length; i++) {
        final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, text[i]);
        _values[i] = _cursor.isNull(_index) ? null : _cursor.getString(_index);
      }
      return new Profile(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")), _values[0], _values[1],
          _values[2], _values[3], _values[4], _values[5],
          _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "bankId")), _values[6], _values[7]);
    } finally {
      _cursor.close();
    }
  }

  @Override
  public LiveData<Profile> observeProfile() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SELECT_PROFILE, 0);
    // Re-runs the query whenever the profile table changes; the statement lives as long as the
    // callable and is freed when the callable is garbage-collected.
    return __db.getInvalidationTracker().createLiveData(new String[] {"profile"}, false, new Callable<Profile>() {
      @Override
      public Profile call() throws Exception {
        return readProfile(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getProfile(Continuation<? super Profile> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SELECT_PROFILE, 0);
    // A one-shot read, so the statement is released in finally right after it runs.
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<Profile>() {
      @Override
      public Profile call() throws Exception {
        try {
          return readProfile(_statement);
        } finally {
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object save(final Profile profile, Continuation<? super Unit> $completion) {
    // The true flag runs this on Room's transaction executor; the explicit transaction makes the
    // insert commit or roll back whole.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfProfile.insert(profile);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final Profile profile, Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          // The number of rows deleted, 0 when no row has that id.
          final int _total = __deletionAdapterOfProfile.handle(profile);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }
}
