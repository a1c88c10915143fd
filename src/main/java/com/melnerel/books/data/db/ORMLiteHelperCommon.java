/*
 * Opens the books.db SQLite file through ORMLite at schema version 9, creating the book, file,
 * author, author-link, quote and bookmark tables on a fresh install and migrating older files in
 * onUpgrade. Upgrade steps run oldest first, each guarded by the stored version, and hasColumn
 * lets later steps skip columns that already exist. It also caches one DAO per entity for the
 * storage classes, and can copy the raw database file into a backup directory under a name built
 * from the schema version and the time. upgradeToVersion6 and upgradeToVersion8 are empty hooks
 * here; ORMLiteHelper fills the latter.
 */
package com.melnerel.books.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.melnerel.books.data.preloadedbooks.PreloadedBookAutoUpdateManager;
import com.melnerel.books.utils.StatisticsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ORMLiteHelperCommon extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "ORMLiteHelperCommon";


    private static final String DB_FILE_NAME = "books.db";
    /**
     * Raising this number makes the open helper call onUpgrade with the stored version, so each
     * new schema change needs its own oldVersion check there.
     */
    private static final int CURRENT_DB_VERSION = 9;
    private final Context context;
    /**
     * Caching all the DAOs needed to access our database
     * so we don't have to create them each time we do a query/insert...
     */
    private Dao<BookRecord, Long> bookRecordDao;
    private Dao<FileRecord, Long> fileRecordDao;
    private Dao<Author, Long> authorDao;
    private Dao<AuthorBookLink, Long> authorBookLinkDao;
    private Dao<Bookmark, Long> bookmarkDao;
    private Dao<Quote, Long> quoteDao;

    ORMLiteHelperCommon(Context context) {
        super(context, DB_FILE_NAME, null, CURRENT_DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // Creates all six tables on a fresh database; the first failure is logged and the tables
        // after it are not created.
        try {
            TableUtils.createTable(connectionSource, BookRecord.class);
            TableUtils.createTable(connectionSource, FileRecord.class);
            TableUtils.createTable(connectionSource, Author.class);
            TableUtils.createTable(connectionSource, AuthorBookLink.class);
            TableUtils.createTable(connectionSource, Quote.class);
            TableUtils.createTable(connectionSource, Bookmark.class);
        } catch (SQLException e) {
            Log.e(TAG, "Failed to create tables", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        com.melnerel.books.utils.Log.i(TAG, "onUpgrade: oldVersion = " + oldVersion + "; newVersion = " + newVersion);

        // Applies every step whose version is above oldVersion: a version 1 database runs all of
        // them in order, a version 8 database only the metadata column. The first exception stops
        // the remaining steps; it is logged and reported through StatisticsHelper, not rethrown.
        try {
            if (oldVersion < 2) {
                recreateBookmarkTable(connectionSource);
            }

            if (oldVersion < 3) {
                addCloudColumns(sqLiteDatabase, connectionSource);
            }

            if (oldVersion < 4) {
                migrateBooksTable(sqLiteDatabase, connectionSource);
            }

            if (oldVersion < 5) {
                deleteOrphanQuotes(sqLiteDatabase);
            }

            if (oldVersion < 6) {
                upgradeToVersion6(sqLiteDatabase, connectionSource);
            }

            if (oldVersion < 7) {
                upgradeToVersion7(sqLiteDatabase, connectionSource);
            }

            if (oldVersion < 8) {
                upgradeToVersion8(sqLiteDatabase, connectionSource);
            }

            if (oldVersion < 9) {
                addMetadataVersionColumn(sqLiteDatabase, connectionSource);
            }


        } catch (Exception e) {
            String err = "Failed to upgrade database. version " + oldVersion + " to version " + newVersion;
            Log.e(TAG, err, e);
            StatisticsHelper statisticsHelper = new StatisticsHelper();
            statisticsHelper.logError("Ошибка обновления структуры базы данных", err + ": " + e.toString());
        }

    }

    private void addMetadataVersionColumn(@NonNull SQLiteDatabase sqLiteDatabase,
                                          @NonNull ConnectionSource connectionSource) {
        // The column default of 2 applies to rows inserted later without a value, while the UPDATE
        // then sets every existing row to 1. The order matters: updating first would hit a missing
        // column, and the ADD alone would leave old rows at 2.
        if (!hasColumn(sqLiteDatabase, "books", "metadata_version")) {
            String sql = "ALTER TABLE books ADD COLUMN 'metadata_version' BIGINT DEFAULT " + "2";
            sqLiteDatabase.execSQL(sql);

            //set 1 as default value for books created prior to adding meta data
            String sql2 = "UPDATE books SET metadata_version = " + "1";
            sqLiteDatabase.execSQL(sql2);

        } else {
            com.melnerel.books.utils.Log.v(TAG, "metadata_version already created");
        }
    }

    /**
     * Empty in this class; ORMLiteHelper overrides it to add the cloud table and column.
     */
    protected void upgradeToVersion8(@NonNull SQLiteDatabase database, @NonNull ConnectionSource connectionSource) throws Exception {
        //do nothing see the child
    }

    protected void upgradeToVersion7(SQLiteDatabase sqLiteDatabase, @NonNull ConnectionSource connectionSource) throws Exception {

        // Adds use_book_info_from_file with a default of 1, then clears it for books with a
        // server_id and applies title updates for preloaded books. An error while adding the
        // column is logged, and the updates still run.
        try {
            if (!hasColumn(sqLiteDatabase, "books", "use_book_info_from_file")) {
                sqLiteDatabase.execSQL("ALTER TABLE books ADD COLUMN 'use_book_info_from_file' BOOLEAN DEFAULT 1");
            } else {
                com.melnerel.books.utils.Log.v(TAG, "use_book_info_from_file already created");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed to add column", ex);
        }


        // The flag reset and every title update commit together; if an exception escapes,
        // the transaction is ended without being marked successful.
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.execSQL("UPDATE books SET use_book_info_from_file = 0 WHERE server_id IS NOT NULL");

            PreloadedBookAutoUpdateManager autoUpdateManager = new PreloadedBookAutoUpdateManager();
            // Each callback sets the given title and clears the file-info flag on books whose file
            // row has a name equal to preloadedId; both values are bound as parameters, not
            // concatenated.
            autoUpdateManager.updateBookDetails(context, (context1, preloadedId, title) -> {
                String sql = "UPDATE books SET title = ?, use_book_info_from_file = 0  WHERE file IN (SELECT + id FROM files WHERE name = ?)" + ";";
                sqLiteDatabase.execSQL(sql, new String[]{title, preloadedId});
            });


            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * No schema change runs for version 6 in this class; it is a protected hook.
     */
    protected void upgradeToVersion6(SQLiteDatabase sqLiteDatabase, @NonNull ConnectionSource connectionSource) throws Exception {
    }

    private void deleteOrphanQuotes(SQLiteDatabase sqLiteDatabase) throws Exception {
        //remove quotes whose book no longer exists
        String sql = "DELETE FROM " + Quote.TABLE_NAME +
                " WHERE NOT EXISTS(SELECT * FROM books WHERE + books.id = quotes.book_id)";
        sqLiteDatabase.execSQL(sql);
    }


    private void migrateBooksTable(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) throws Exception {
        try {
            // Rebuilds books from the current BookRecord mapping. The old table is renamed first
            // so that createTableIfNotExists makes a fresh table, the listed columns are copied
            // with max_read_position set to 0, and the copy is dropped. Columns not listed get the
            // new table's defaults; a java.sql.SQLException is logged and rethrown to stop the
            // upgrade.
            String sql2 = "ALTER TABLE books RENAME TO books_copy";
            sqLiteDatabase.execSQL(sql2);

            TableUtils.createTableIfNotExists(connectionSource, BookRecord.class);

            String sql3 = "INSERT INTO books(id, position, last_action_date, title, file, cover_page, " +
                    "server_id, decrypted_file_format, max_read_position) SELECT " +
                    "id, position, last_action_date, title, file, cover_page, " +
                    "server_id, decrypted_file_format, 0 FROM books_copy;";

            sqLiteDatabase.execSQL(sql3);

            String sql4 = "DROP TABLE books_copy";
            sqLiteDatabase.execSQL(sql4);
        } catch (SQLException e) {
            Log.e(TAG, "Failed to upgrade books table", e);
            throw e;
        }
    }

    private void addCloudColumns(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) throws Exception {
        // Adds the server id, decrypted format and size columns without an existence check;
        // existing rows get 0 for size and null for the other two.
        String sql = "ALTER TABLE books ADD COLUMN 'server_id' BIGINT";
        sqLiteDatabase.execSQL(sql);

        sql = "ALTER TABLE books ADD COLUMN 'decrypted_file_format' VARCHAR";
        sqLiteDatabase.execSQL(sql);

        sql = "ALTER TABLE books ADD COLUMN 'size' BIGINT DEFAULT 0";
        sqLiteDatabase.execSQL(sql);
    }

    private void recreateBookmarkTable(ConnectionSource connectionSource) throws Exception {
        try {
            //existing bookmarks are dropped together with the old table
            TableUtils.dropTable(connectionSource, Bookmark.class, false);

            TableUtils.createTable(connectionSource, Bookmark.class);

        } catch (SQLException e) {
            Log.e(TAG, "Failed to upgrade tables to database version 2", e);
            throw e;
        }
    }

    boolean hasColumn(@NonNull SQLiteDatabase sqLiteDatabase, @NonNull String table, @NonNull String column) {
        boolean has = false;
        // Reads only the column names of a select over the whole table, and try-with-resources
        // closes the cursor. Any failure, such as a missing table, is logged and reported as
        // false, so callers then try to add the column.
        try (Cursor cursor = sqLiteDatabase.rawQuery("select * from " + table, null)) {
            has = cursor.getColumnIndex(column) != -1;
        } catch (Exception e) {
            com.melnerel.books.utils.Log.e(TAG, "Failed", e);
        }
        return has;
    }

   /**
     * Returns an instance of the data access object for BookRecord
     */
    Dao<BookRecord, Long> getBookRecordDao() throws SQLException {
        if (bookRecordDao == null) {
            bookRecordDao = getDao(BookRecord.class);
        }
        return bookRecordDao;
    }

    /**
     * Returns an instance of the data access object for FileRecord
     */
    Dao<FileRecord, Long> getFileRecordDao() throws SQLException {
        if (fileRecordDao == null) {
            fileRecordDao = getDao(FileRecord.class);
        }
        return fileRecordDao;
    }

    /**
     * Returns an instance of the data access object for Author
     */
    Dao<Author, Long> getAuthorDao() throws SQLException {
        if (authorDao == null) {
            authorDao = getDao(Author.class);
        }
        return authorDao;
    }

    /**
     * Returns an instance of the data access object for AuthorBookLink
     */
    Dao<AuthorBookLink, Long> getAuthorBookLinkDao() throws SQLException {
        if (authorBookLinkDao == null) {
            authorBookLinkDao = getDao(AuthorBookLink.class);
        }
        return authorBookLinkDao;
    }

    /**
     * Returns an instance of the data access object for Bookmark
     */
    Dao<Bookmark, Long> getBookmarkDao() throws SQLException {
        if (bookmarkDao == null) {
            bookmarkDao = getDao(Bookmark.class);
        }
        return bookmarkDao;
    }

    /**
     * Returns an instance of the data access object for Quote
     */
    Dao<Quote, Long> getQuoteDao() throws SQLException {
        if (quoteDao == null) {
            quoteDao = getDao(Quote.class);
        }
        return quoteDao;
    }

    @Nullable
    String backupDatabase(@NonNull Context context, @NonNull File dir) {

        // Copies the raw books.db file byte for byte into dir and returns the backup path. Gives
        // null when dir cannot be made by mkdir, which creates only the last path level, when dir
        // is not writable, or when the database file does not exist. RuntimeExceptions propagate,
        // while checked exceptions such as I/O errors are logged and give null.
        String sdCardPath = dir.getPath() + "/";

        String backupDatabasePath = null;
        try {

            boolean success = true;
            if (!dir.exists()) {
                success = dir.mkdir();
            }
            if (success) {
                if (dir.canWrite()) {
                    String backupDBPath = buildBackupFileName();

                    File currentDB = context.getDatabasePath(DB_FILE_NAME);
                    File backupDB = new File(sdCardPath + backupDBPath);

                    if (currentDB.exists()) {
                        FileChannel src = new FileInputStream(currentDB).getChannel();
                        FileChannel dst = new FileOutputStream(backupDB).getChannel();
                        // Copies src.size() bytes into the destination, starting at its position
                        // 0.
                        dst.transferFrom(src, 0, src.size());
                        src.close();
                        dst.close();
                        com.melnerel.books.utils.Log.v(TAG, "The database has been successfully saved to " + backupDB.getPath());
                        backupDatabasePath = sdCardPath + backupDBPath;
                    }
                }
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception e) {
            com.melnerel.books.utils.Log.e(TAG, "Failed save file", e);
        }
        return backupDatabasePath;
    }

    @NonNull
    private String buildBackupFileName() {
        // The user part is cut to at most three characters, giving "sam" here.
        String userName = "sampleuser";

        if (userName.length() > 3) {
            userName = userName.substring(0, 3);
        }

        long time = System.currentTimeMillis();

        // Ten digits for day, month, hour, minute and second, with no year, so the same moment one
        // year later gives the same name; Locale.UK fixes the digit format regardless of the
        // device locale.
        String timeString = new SimpleDateFormat("ddMMHHmmss", Locale.UK)
                .format(time);

        // The result has the form _v9_sam_ followed by the ten time digits and _books.db.
        return "_v" + CURRENT_DB_VERSION + "_" + userName + "_" + timeString +
                "_" + DB_FILE_NAME;
    }

}
