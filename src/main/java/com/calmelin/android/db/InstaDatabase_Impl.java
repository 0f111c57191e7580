/*
 * Room implementation of InstaDatabase at schema version 4, with the tables UserModel, PostModel
 * and StoryModel. createOpenHelper wraps a RoomOpenHelper whose delegate creates or drops those
 * tables, checks an existing database's schema against the expected column sets, and forwards open
 * and create events to registered callbacks. The configured SQLite helper factory then builds the
 * helper around it. The invalidation tracker watches the same three tables, and getInstaDao hands
 * out one lazily created StoryDao shared by all callers.
 */
package com.calmelin.android.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

import unnamed.StoryDataSource;
import unnamed.StoryDao;

public class InstaDatabase_Impl extends InstaDatabase {
  /**
   * volatile so that a DAO published inside the synchronized block in getInstaDao is seen by
   * threads that read it on the unlocked fast path.
   */
  private volatile StoryDataSource _instaDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 4 is the schema version, which RoomOpenHelper compares with the version stored in the
    // database file to decide whether to create the tables, migrate them or drop and recreate
    // them.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when the tables are recreated; IF EXISTS keeps it from failing on a database where
        // a table was never made.
        _db.execSQL("DROP TABLE IF EXISTS `UserModel`");
        _db.execSQL("DROP TABLE IF EXISTS `PostModel`");
        _db.execSQL("DROP TABLE IF EXISTS `StoryModel`");
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These column lists must match validateMigration exactly, or opening an existing database
        // throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserModel` (`id` TEXT NOT NULL, `postId` TEXT, `name` TEXT, `desc` TEXT, `profilePic` TEXT, `date` INTEGER, `isVerified` INTEGER, PRIMARY KEY(`id`))");
        // Apart from its key, PostModel has no NOT NULL column, so likeCount may hold NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PostModel` (`id` TEXT NOT NULL, `storyId` TEXT, `picUrl` TEXT, `likeCount` INTEGER, PRIMARY KEY(`id`))");
        // storyCount is the only NOT NULL column outside the keys in all three tables, and
        // validateMigration expects the same notNull flag for it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `StoryModel` (`id` TEXT NOT NULL, `picUrl` TEXT, `userPicUrl` TEXT, `time` TEXT, `name` TEXT, `isMyProfile` INTEGER, `isVerified` INTEGER, `storyCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table holds the identity hash that Room checks when it opens an existing
        // database.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash. It must equal the string passed to RoomOpenHelper after
        // the delegate.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"373e86d20208c1ba67b63b217a117c4b\")");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored before the invalidation tracker and the registered
        // callbacks start, so they can use it.
        mDatabase = _db;
        // Starts tracking writes to the three tables on this connection, so observers are told
        // when their data changes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Registered callbacks get onCreate here, once the tables of a new database are made.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each TableInfo.Column takes the name, the type affinity, a notNull flag and the
        // primary-key position (1 for the key, 0 otherwise). The map capacity equals the column
        // count, which is seven here.
        final HashMap<String, TableInfo.Column> _columnsUserModel = new HashMap<String, TableInfo.Column>(7);
        _columnsUserModel.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsUserModel.put("postId", new TableInfo.Column("postId", "TEXT", false, 0));
        _columnsUserModel.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsUserModel.put("desc", new TableInfo.Column("desc", "TEXT", false, 0));
        _columnsUserModel.put("profilePic", new TableInfo.Column("profilePic", "TEXT", false, 0));
        _columnsUserModel.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsUserModel.put("isVerified", new TableInfo.Column("isVerified", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserModel = new TableInfo("UserModel", _columnsUserModel, _foreignKeysUserModel, _indicesUserModel);
        // TableInfo.read reads the live schema of the table, and equals compares its columns,
        // foreign keys and indices. An extra, missing or retyped column makes the open fail with
        // the exception below.
        final TableInfo _existingUserModel = TableInfo.read(_db, "UserModel");
        if (! _infoUserModel.equals(_existingUserModel)) {
          throw new IllegalStateException("Migration didn't properly handle UserModel(com.calmelin.android.model.UserModel).\n"
                  + " Expected:\n" + _infoUserModel + "\n"
                  + " Found:\n" + _existingUserModel);
        }
        final HashMap<String, TableInfo.Column> _columnsPostModel = new HashMap<String, TableInfo.Column>(4);
        _columnsPostModel.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsPostModel.put("storyId", new TableInfo.Column("storyId", "TEXT", false, 0));
        _columnsPostModel.put("picUrl", new TableInfo.Column("picUrl", "TEXT", false, 0));
        _columnsPostModel.put("likeCount", new TableInfo.Column("likeCount", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPostModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPostModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPostModel = new TableInfo("PostModel", _columnsPostModel, _foreignKeysPostModel, _indicesPostModel);
        final TableInfo _existingPostModel = TableInfo.read(_db, "PostModel");
        if (! _infoPostModel.equals(_existingPostModel)) {
          throw new IllegalStateException("Migration didn't properly handle PostModel(com.calmelin.android.model.PostModel).\n"
                  + " Expected:\n" + _infoPostModel + "\n"
                  + " Found:\n" + _existingPostModel);
        }
        final HashMap<String, TableInfo.Column> _columnsStoryModel = new HashMap<String, TableInfo.Column>(8);
        _columnsStoryModel.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsStoryModel.put("picUrl", new TableInfo.Column("picUrl", "TEXT", false, 0));
        _columnsStoryModel.put("userPicUrl", new TableInfo.Column("userPicUrl", "TEXT", false, 0));
        _columnsStoryModel.put("time", new TableInfo.Column("time", "TEXT", false, 0));
        _columnsStoryModel.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsStoryModel.put("isMyProfile", new TableInfo.Column("isMyProfile", "INTEGER", false, 0));
        _columnsStoryModel.put("isVerified", new TableInfo.Column("isVerified", "INTEGER", false, 0));
        _columnsStoryModel.put("storyCount", new TableInfo.Column("storyCount", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStoryModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStoryModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStoryModel = new TableInfo("StoryModel", _columnsStoryModel, _foreignKeysStoryModel, _indicesStoryModel);
        final TableInfo _existingStoryModel = TableInfo.read(_db, "StoryModel");
        if (! _infoStoryModel.equals(_existingStoryModel)) {
          throw new IllegalStateException("Migration didn't properly handle StoryModel(com.calmelin.android.model.StoryModel).\n"
                  + " Expected:\n" + _infoStoryModel + "\n"
                  + " Found:\n" + _existingStoryModel);
        }
      }
    }, "373e86d20208c1ba67b63b217a117c4b");
    // The RoomOpenHelper is set as the SQLite open callback, so create, upgrade and open events on
    // the named database file all run through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only writes to the tables listed here notify observers, so a new table must be added here
    // for its changes to be observed.
    return new InvalidationTracker(this, "UserModel","PostModel","StoryModel");
  }

  @Override
  public StoryDataSource getInstaDao() {
    // Once the DAO exists it is returned without locking. The synchronized block checks again, so
    // two first callers still create only one StoryDao.
    if (_instaDao != null) {
      return _instaDao;
    } else {
      synchronized(this) {
        if(_instaDao == null) {
          _instaDao = new StoryDao(this);
        }
        return _instaDao;
      }
    }
  }
}
