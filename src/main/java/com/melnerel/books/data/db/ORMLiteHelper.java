/*
 * Extends the shared schema helper with the CloudBookData table: it creates that table on a fresh
 * install, hands out a lazily cached DAO for it, and in the version 8 upgrade adds both that table
 * and the books.cloud_book_data reference column before running the parent's step.
 */
package com.melnerel.books.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class ORMLiteHelper extends ORMLiteHelperCommon {

    private static final String TAG = "ORMLiteHelper";

    private Dao<CloudBookData, Long> cloudBookDao;

    public ORMLiteHelper(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // If creating the cloud table throws, super.onCreate is skipped too, so none of the
            // other tables are created.
            TableUtils.createTable(connectionSource, CloudBookData.class);
            super.onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(TAG, "Failed to create database", e);
        }
    }

    @NonNull
    Dao<CloudBookData, Long> getCloudBookDataDao() throws SQLException {
        if (cloudBookDao == null) {
            cloudBookDao = getDao(CloudBookData.class);
        }
        return cloudBookDao;
    }

    @Override
    protected void upgradeToVersion8(@NonNull SQLiteDatabase database, @NonNull ConnectionSource connectionSource) throws Exception {
        com.melnerel.books.utils.Log.i(TAG, "upgradeToVersion8");
        try {
            TableUtils.createTableIfNotExists(connectionSource, CloudBookData.class);

            try {
                // Checked first so a database that already has the column does not fail; an error
                // while adding it is logged and the upgrade goes on.
                if (!hasColumn(database, "books", "cloud_book_data")) {
                    database.execSQL("ALTER TABLE books ADD COLUMN 'cloud_book_data' BIGINT");
                } else {
                    com.melnerel.books.utils.Log.v(TAG, "cloud_book_data already created");
                }
            } catch (android.database.SQLException ex) {
                com.melnerel.books.utils.Log.e(TAG, "Failed to add column");
            }

            super.upgradeToVersion8(database, connectionSource);
        } catch (SQLException e) {
            Log.e(TAG, "Failed to upgrade database to version 8", e);
            // Rethrown so onUpgrade abandons the later steps, including the version 9 metadata
            // column.
            throw e;
        }

    }

}
