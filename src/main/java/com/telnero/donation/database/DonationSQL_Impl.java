/*
 * Builds the SQLite open helper for DonationSQL. On first creation it makes the three tables and
 * then calls the registered callbacks, which is where DonationSQL seeds its rows; on each open it
 * starts table-change tracking. It also lazily creates one CurrencyDao and one ProfileDao per
 * database, and can empty all tables in one transaction.
 */
package com.telnero.donation.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The database Room.databaseBuilder creates for DonationSQL (found by this name). Written in the
 * form Room's compiler gives, which can't run in this build.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DonationSQL_Impl extends DonationSQL {
  // Volatile so that the lock-free read in currencyDao sees a fully built DAO.
  private volatile CurrencyDao _currencyDao;

  private volatile ProfileDao _profileDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Version 1 matches the @Database version; RoomOpenHelper records the identity string on
    // creation and checks it on later opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The NOT NULL columns are exactly the entities' non-null Int fields: the ids, currencyNo
        // and bankId.
        db.execSQL("CREATE TABLE IF NOT EXISTS `bank` (`id` INTEGER NOT NULL, `name` TEXT, `charges` REAL, `is_enable` INTEGER, `show_order` INTEGER, `currency_code` TEXT, `created_date` TEXT, `modified_date` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `currency` (`id` INTEGER NOT NULL, `currencyCode` TEXT, `currencyNo` INTEGER NOT NULL, `country` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `profile` (`id` INTEGER NOT NULL, `name` TEXT, `email` TEXT, `contact` TEXT, `showCard` TEXT, `recurrenceId` TEXT, `type` TEXT, `bankId` INTEGER NOT NULL, `recurrenceEndDate` TEXT, `frequency` TEXT, PRIMARY KEY(`id`))");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `bank`");
        db.execSQL("DROP TABLE IF EXISTS `currency`");
        db.execSQL("DROP TABLE IF EXISTS `profile`");
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // RoomOpenHelper calls this after createAllTables, so the seed inserts find the tables
        // ready.
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The database and the tracker are set before the user callbacks run, so observers see any
        // changes those callbacks make.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onOpen(db);
          }
        }
      }
    }, "donation-sql-1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the tables, since observeProfile's LiveData watches "profile" through
    // this tracker.
    return new InvalidationTracker(this, "bank", "currency", "profile");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread; the three deletes commit together or not at all.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `bank`");
      _db.execSQL("DELETE FROM `currency`");
      _db.execSQL("DELETE FROM `profile`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // BankDao's list comes from BankDao_Impl; the other DAOs need no converters.
    _typeConvertersMap.put(BankDao.class, BankDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CurrencyDao.class, Arrays.asList());
    _typeConvertersMap.put(ProfileDao.class, Arrays.asList());
    return _typeConvertersMap;
  }

  @Override
  public CurrencyDao currencyDao() {
    // Fast path without the lock; the second null check inside the lock keeps two threads from
    // making two DAOs.
    if (_currencyDao != null) {
      return _currencyDao;
    }
    synchronized(this) {
      if (_currencyDao == null) {
        _currencyDao = new CurrencyDao_Impl(this);
      }
      return _currencyDao;
    }
  }

  @Override
  public ProfileDao profileDao() {
    if (_profileDao != null) {
      return _profileDao;
    }
    synchronized(this) {
      if (_profileDao == null) {
        _profileDao = new ProfileDao_Impl(this);
      }
      return _profileDao;
    }
  }
}
