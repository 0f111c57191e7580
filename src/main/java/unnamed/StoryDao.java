/*
 * Reads and writes three tables, StoryModel, PostModel and UserModel, through a RoomDatabase. The
 * constructor builds one insert adapter, one update adapter and one delete statement per table.
 * Each adapter's bind fills the ? placeholders of its SQL from an object's getters, turning null
 * into SQL NULL, Booleans into 1 or 0 and Dates into longs via dateConverter. Each write runs
 * inside its own transaction that commits only when marked successful, and each query releases its
 * cursor and pooled statement in a finally block. The read methods rebuild model objects column by
 * column, reversing those conversions.
 */
package unnamed;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class StoryDao implements StoryDataSource {
    /**
     * Shared by the user insert and update binds and by getUsersByPostId, so a date is stored and
     * read back through the same conversion.
     */
    private final DateConverter dateConverter = new DateConverter();
    /**
     * Every query and transaction in this class goes through this one database.
     */
    private final RoomDatabase database;
    /**
     * One adapter per table for inserts; each is used only by the matching insert method.
     */
    private final EntityInsertionAdapter userInsertionAdapter;
    private final EntityInsertionAdapter postInsertionAdapter;
    private final EntityInsertionAdapter storyInsertionAdapter;
    /**
     * Update adapters, each used only by the matching update method through handle.
     */
    private final EntityDeletionOrUpdateAdapter userUpdateAdapter;
    private final EntityDeletionOrUpdateAdapter postUpdateAdapter;
    private final EntityDeletionOrUpdateAdapter storyUpdateAdapter;
    /**
     * Delete statements, each taking the id as its one argument.
     */
    private final SharedSQLiteStatement userDeleteStatement;
    private final SharedSQLiteStatement postDeleteStatement;
    private final SharedSQLiteStatement storyDeleteStatement;

    /**
     * Only builds the statement holders; no SQL runs here.
     */
    public StoryDao(final RoomDatabase __db) {
        this.database = __db;
        this.userInsertionAdapter = new EntityInsertionAdapter<UserModel>(__db) {
            public String createQuery() {
                // OR ABORT makes a constraint violation, such as a repeated key if the table has
                // one, fail the statement with an exception, which the calling method's
                // transaction then rolls back.
                return "INSERT OR ABORT INTO `UserModel`(`id`,`postId`,`name`,`desc`,`profilePic`,`date`,`isVerified`) VALUES (?,?,?,?,?,?,?)";
            }

            // Positions 1 to 7 follow the column list in createQuery; changing either requires
            // changing both.
            public void bind(SupportSQLiteStatement stmt, UserModel value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }

                if (value.getPostId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPostId());
                }

                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }

                if (value.getDesc() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDesc());
                }

                if (value.getProfilePic() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getProfilePic());
                }

                // The Date goes through dateConverter; a null result is bound as NULL rather than
                // as a number.
                Long _tmp = dateConverter.dateToTimestamp(value.getDate());
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, _tmp.longValue());
                }

                // Booleans are stored as integers: true becomes 1, false becomes 0, and null stays
                // NULL, so all three states survive the round trip.
                Integer _tmp_1;
                if (value.isVerified() == null) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = (value.isVerified().booleanValue() ? 1 : 0);
                }
                if (_tmp_1 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, (long) _tmp_1.intValue());
                }
            }
        };
        this.postInsertionAdapter = new EntityInsertionAdapter<PostModel>(__db) {
            public String createQuery() {
                // Columns are id, storyId, picUrl, likeCount, the order bind uses, not the order
                // of the PostModel constructor's arguments.
                return "INSERT OR ABORT INTO `PostModel`(`id`,`storyId`,`picUrl`,`likeCount`) VALUES (?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, PostModel value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }

                if (value.getStoryId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getStoryId());
                }

                if (value.getPicUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPicUrl());
                }

                // A null like count is stored as NULL, not 0, and getPostByStoryId reads it back
                // as null.
                if (value.getLikeCount() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.getLikeCount().longValue());
                }
            }
        };
        this.storyInsertionAdapter = new EntityInsertionAdapter<StoryModel>(__db) {
            public String createQuery() {
                // Eight columns; storyCount is the only one that can never be NULL here.
                return "INSERT OR ABORT INTO `StoryModel`(`id`,`picUrl`,`userPicUrl`,`time`,`name`,`isMyProfile`,`isVerified`,`storyCount`) VALUES (?,?,?,?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, StoryModel value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }

                if (value.getPicUrl() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPicUrl());
                }

                if (value.getUserPicUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUserPicUrl());
                }

                if (value.getTime() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getTime());
                }

                if (value.getName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getName());
                }

                // Same null, 1, 0 mapping as for isVerified, applied to isMyProfile at position 6.
                Integer _tmp;
                if (value.getMyProfile() == null) {
                    _tmp = null;
                } else {
                    _tmp = (value.getMyProfile().booleanValue() ? 1 : 0);
                }
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, (long) _tmp.intValue());
                }

                Integer _tmp_1;
                if (value.isVerified() == null) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = (value.isVerified().booleanValue() ? 1 : 0);
                }
                if (_tmp_1 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, (long) _tmp_1.intValue());
                }

                // storyCount is a primitive int, so it is always bound, widened to long; a story
                // whose count was never set stores 0.
                stmt.bindLong(8, (long) value.getStoryCount());
            }
        };
        this.userUpdateAdapter = new EntityDeletionOrUpdateAdapter<UserModel>(__db) {
            public String createQuery() {
                // The SET list rewrites every column including id, and the WHERE clause matches on
                // id too, with the same value bound to both. The row is found by the object's own
                // id, so this method cannot move a row to a new key.
                return "UPDATE OR ABORT `UserModel` SET `id` = ?,`postId` = ?,`name` = ?,`desc` = ?,`profilePic` = ?,`date` = ?,`isVerified` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, UserModel value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }

                if (value.getPostId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPostId());
                }

                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }

                if (value.getDesc() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDesc());
                }

                if (value.getProfilePic() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getProfilePic());
                }

                Long _tmp = dateConverter.dateToTimestamp(value.getDate());
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, _tmp.longValue());
                }

                Integer _tmp_1;
                if (value.isVerified() == null) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = (value.isVerified().booleanValue() ? 1 : 0);
                }
                if (_tmp_1 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, (long) _tmp_1.intValue());
                }

                // Position 8 is the WHERE id; binding NULL here matches no row, because id = NULL
                // is never true in SQL, so a user without an id is not updated.
                if (value.getId() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getId());
                }
            }
        };
        this.postUpdateAdapter = new EntityDeletionOrUpdateAdapter<PostModel>(__db) {
            public String createQuery() {
                return "UPDATE OR ABORT `PostModel` SET `id` = ?,`storyId` = ?,`picUrl` = ?,`likeCount` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, PostModel value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }

                if (value.getStoryId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getStoryId());
                }

                if (value.getPicUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPicUrl());
                }

                if (value.getLikeCount() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.getLikeCount().longValue());
                }

                // WHERE id for the post update; a null id updates nothing.
                if (value.getId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getId());
                }
            }
        };
        this.storyUpdateAdapter = new EntityDeletionOrUpdateAdapter<StoryModel>(__db) {
            public String createQuery() {
                return "UPDATE OR ABORT `StoryModel` SET `id` = ?,`picUrl` = ?,`userPicUrl` = ?,`time` = ?,`name` = ?,`isMyProfile` = ?,`isVerified` = ?,`storyCount` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, StoryModel value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }

                if (value.getPicUrl() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPicUrl());
                }

                if (value.getUserPicUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUserPicUrl());
                }

                if (value.getTime() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getTime());
                }

                if (value.getName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getName());
                }

                Integer _tmp;
                if (value.getMyProfile() == null) {
                    _tmp = null;
                } else {
                    _tmp = (value.getMyProfile().booleanValue() ? 1 : 0);
                }
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, (long) _tmp.intValue());
                }

                Integer _tmp_1;
                if (value.isVerified() == null) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = (value.isVerified().booleanValue() ? 1 : 0);
                }
                if (_tmp_1 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, (long) _tmp_1.intValue());
                }

                // After storyCount at 8, the id is bound again at 9 for the WHERE clause.
                stmt.bindLong(8, (long) value.getStoryCount());
                if (value.getId() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getId());
                }
            }
        };
        this.userDeleteStatement = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // The id placeholder is filled by deleteUser; a null id matches no row.
                return "DELETE FROM UserModel WHERE id=?";
            }
        };
        this.postDeleteStatement = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM PostModel WHERE id=?";
            }
        };
        this.storyDeleteStatement = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // Filled by deleteStory with the story id.
                return "DELETE FROM StoryModel WHERE id=?";
            }
        };
    }

    @Override
    public List<StoryModel> getStories() {
        Cursor _cursor;
        // Zero arguments, because the query has no placeholders, so nothing is bound.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from StoryModel", 0);
        _cursor = this.database.query(_statement);
        try {
            // Column positions are looked up once by name before the loop; a missing column throws
            // IllegalArgumentException instead of reading the wrong field.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfPicUrl = _cursor.getColumnIndexOrThrow("picUrl");
            int _cursorIndexOfUserPicUrl = _cursor.getColumnIndexOrThrow("userPicUrl");
            int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfIsMyProfile = _cursor.getColumnIndexOrThrow("isMyProfile");
            int _cursorIndexOfIsVerified = _cursor.getColumnIndexOrThrow("isVerified");
            int _cursorIndexOfStoryCount = _cursor.getColumnIndexOrThrow("storyCount");
            // Sized to the row count, so the list never has to grow while filling.
            List<StoryModel> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                StoryModel _item = new StoryModel();
                _item.setId(_cursor.getString(_cursorIndexOfId));
                _item.setPicUrl(_cursor.getString(_cursorIndexOfPicUrl));
                _item.setUserPicUrl(_cursor.getString(_cursorIndexOfUserPicUrl));
                _item.setTime(_cursor.getString(_cursorIndexOfTime));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                // isNull is checked first so that a NULL column becomes a null Boolean; otherwise
                // any nonzero integer reads as true, so 1 gives true and 0 gives false.
                Integer _tmp = _cursor.isNull(_cursorIndexOfIsMyProfile) ? null : _cursor.getInt(_cursorIndexOfIsMyProfile);
                _item.setMyProfile(_tmp == null ? null : _tmp != 0);

                Integer _tmp_1 = _cursor.isNull(_cursorIndexOfIsVerified) ? null : _cursor.getInt(_cursorIndexOfIsVerified);
                _item.setVerified(_tmp_1 == null ? null : _tmp_1 != 0);

                // storyCount is read with getInt without a NULL check, matching its primitive int
                // field.
                _item.setStoryCount(_cursor.getInt(_cursorIndexOfStoryCount));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<UserModel> getUsersByPostId(String postId) {
        Cursor _cursor;
        // The 1 is the number of placeholders and must match the single ? in the SQL.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from UserModel WHERE postId=? ORDER BY date DESC", 1);
        if (postId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, postId);
        }
        _cursor = this.database.query(_statement);
        try {
            // Same name lookup as in getStories, done once before the loop; the cursor holds only
            // the rows for the bound postId.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfPostId = _cursor.getColumnIndexOrThrow("postId");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
            int _cursorIndexOfProfilePic = _cursor.getColumnIndexOrThrow("profilePic");
            int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            int _cursorIndexOfIsVerified = _cursor.getColumnIndexOrThrow("isVerified");
            List<UserModel> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                UserModel _item = new UserModel();
                _item.setId(_cursor.getString(_cursorIndexOfId));
                _item.setPostId(_cursor.getString(_cursorIndexOfPostId));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setDesc(_cursor.getString(_cursorIndexOfDesc));
                _item.setProfilePic(_cursor.getString(_cursorIndexOfProfilePic));
                // date is read as a nullable Long and handed to dateConverter, the reverse of the
                // conversion used when binding.
                Long _tmp2 = _cursor.isNull(_cursorIndexOfDate) ? null : _cursor.getLong(_cursorIndexOfDate);
                _item.setDate(dateConverter.timestampToDate(_tmp2));
                // Same NULL, 0, nonzero mapping to a nullable Boolean as in getStories.
                Integer _tmp = _cursor.isNull(_cursorIndexOfIsVerified) ? null : _cursor.getInt(_cursorIndexOfIsVerified);
                _item.setVerified(_tmp == null ? null : _tmp != 0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertPost(PostModel postModel) {
        this.database.beginTransaction();
        try {
            this.postInsertionAdapter.insert(postModel);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertStory(StoryModel storyModel) {
        this.database.beginTransaction();
        try {
            this.storyInsertionAdapter.insert(storyModel);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertUser(UserModel userModel) {
        this.database.beginTransaction();
        try {
            this.userInsertionAdapter.insert(userModel);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Integer countUsersByPostId(String postId) {
        Cursor _cursor;
        Integer _result;
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(id) from UserModel WHERE postId=? ", 1);
        if (postId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, postId);
        }
        // The single result column is read by index 0, since the COUNT column is not named in the
        // query.
        _cursor = this.database.query(_statement);
        try {
            // moveToFirst is false on an empty cursor; both checks guard the read of column 0.
            if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
                _result = _cursor.getInt(0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void updatePost(PostModel postModel) {
        this.database.beginTransaction();
        try {
            this.postUpdateAdapter.handle(postModel);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateStory(StoryModel storyModel) {
        this.database.beginTransaction();
        try {
            this.storyUpdateAdapter.handle(storyModel);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateUser(UserModel userModel) {
        this.database.beginTransaction();
        try {
            this.userUpdateAdapter.handle(userModel);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteUser(String id) {
        SupportSQLiteStatement _stmt = this.userDeleteStatement.acquire();
        this.database.beginTransaction();
        try {
            if (id == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, id);
            }
            // The count of deleted rows is not used; deleting zero rows is not an error.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.userDeleteStatement.release(_stmt);
        }
    }

    @Override
    public PostModel getPostByStoryId(String storyId) {
        Cursor _cursor;
        PostModel _result;
        // A null storyId binds NULL below and so finds no post.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from PostModel WHERE storyId=?", 1);
        if (storyId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, storyId);
        }
        _cursor = this.database.query(_statement);
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfStoryId = _cursor.getColumnIndexOrThrow("storyId");
            int _cursorIndexOfPicUrl = _cursor.getColumnIndexOrThrow("picUrl");
            int _cursorIndexOfLikeCount = _cursor.getColumnIndexOrThrow("likeCount");
            // Only the first row is read; the cursor is closed in finally either way.
            if (_cursor.moveToFirst()) {
                _result = new PostModel();
                _result.setId(_cursor.getString(_cursorIndexOfId));
                _result.setStoryId(_cursor.getString(_cursorIndexOfStoryId));
                _result.setPicUrl(_cursor.getString(_cursorIndexOfPicUrl));
                // A NULL like count stays null rather than being read as 0.
                _result.setLikeCount(_cursor.isNull(_cursorIndexOfLikeCount) ? null : _cursor.getLong(_cursorIndexOfLikeCount));
                return _result;
            }
            _result = null;
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteStory(String id) {
        SupportSQLiteStatement _stmt = this.storyDeleteStatement.acquire();
        this.database.beginTransaction();
        try {
            if (id == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, id);
            }
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.storyDeleteStatement.release(_stmt);
        }
    }
}
