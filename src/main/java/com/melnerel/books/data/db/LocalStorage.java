/*
 * Persists cloud-backed books on top of LocalStorageCommon. It builds book and file records from a
 * cloud file name, stores, updates and clears per-book CloudBookData rows and their sync state,
 * lists cloud-only books, and exports or replaces the database as JSON. Each public method wraps
 * its work in openDbConnection and closeDbConnection, and reaches tables through the DAOs cached
 * in ormLiteHelper, reusing inherited helpers such as getBookById and createBookRecord. Failures
 * are logged and reported as false, null or an empty list; getFileRecordById is the one method
 * that lets SQLException escape.
 */
package com.melnerel.books.data.db;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.melnerel.books.data.db.exportimport.DatabaseExporter;
import com.melnerel.books.data.db.exportimport.DatabaseImporter;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.files.FileUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class LocalStorage extends LocalStorageCommon {
    private static final String TAG2 = "LocalStorage";

    /**
     * Builds a BookRecord for a cloud file, with an optional local copy, stores it and links its
     * authors. Returns the stored record, or null when the connection cannot be opened or
     * createBookRecord yields null.
     */
    @Nullable
    @WorkerThread
    public BookRecord addCloudBookRecord(Context context, @NonNull String fileName, long fileSize,
                                         @NonNull String cloudId, @Nullable String bookTitle,
                                         @Nullable List<String> authorNames, int localFileStatus,
                                         boolean useBookFileInfo, @Nullable String localFullPath) {
        BookRecord bookRecord = null;
        if (openDbConnection(context)) {
            String cloudBookName;

            String cloudBookExt;
            // Splits at the last dot only when that dot is past index 0: "war.and.peace.fb2" gives
            // name "war.and.peace" and extension "fb2", while ".fb2" or "readme" keep the whole
            // string as the name and get an empty extension.
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex > 0) {
                cloudBookExt = fileName.substring(dotIndex + 1);
            } else {
                cloudBookExt = "";
            }
            if (dotIndex > 0) {
                cloudBookName = fileName.substring(0, dotIndex);
            } else {
                cloudBookName = fileName;
            }

            // The third argument is empty here, whereas the local record below passes its parent
            // directory; getCloudBooksWithoutLocalCopy later selects file records whose location
            // column is the empty string.
            FileRecord cloudFileRecord = new FileRecord(cloudBookName, cloudBookExt, "", fileSize);

            Log.v(TAG2, "addCloudBookRecord: " + cloudBookName + "; " + Log.isMainThread());

            // A missing title falls back to the file name without its extension.
            if (bookTitle == null) {
                bookTitle = cloudBookName;
            }

            FileRecord localFileRecord = null;

            // The local name is split by the same last-dot rule; file.length() reads the size from
            // disk and gives 0 for a path that does not exist.
            if (localFullPath != null) {
                File file = new File(localFullPath);
                String localFileName = file.getName();

                int localDotIndex = localFileName.lastIndexOf(".");
                String localExt;
                if (localDotIndex > 0) {
                    localExt = localFileName.substring(localDotIndex + 1);
                } else {
                    localExt = "";
                }
                String localName;
                if (localDotIndex > 0) {
                    localName = localFileName.substring(0, localDotIndex);
                } else {
                    localName = localFileName;
                }

                localFileRecord = new FileRecord(localName, localExt, file.getParent(), file.length());
            }

            BookRecord cloudBookRecord = new BookRecord(bookTitle, cloudFileRecord, localFileRecord, System.currentTimeMillis());

            cloudBookRecord.setUseBookInfoFromFile(useBookFileInfo);

            // The cloud id and the caller's local file status are attached before createBookRecord
            // so they go in with the record.
            CloudBookData cloudBookData = new CloudBookData(cloudId, localFileStatus);
            cloudBookRecord.setCloudInfo(cloudBookData);

            bookRecord = createBookRecord(context, cloudBookRecord);
            if (bookRecord != null) {
                // Authors are linked only after the book row exists and only for a non-empty list.
                if (authorNames != null && authorNames.size() > 0) {
                    addAuthorsForBook(context, bookRecord, authorNames);
                }
            }

            closeDbConnection();
        }
        return bookRecord;
    }

    @Override
    @WorkerThread
    public boolean removeBook(Context context, long bookId) {
        boolean success = false;
        if (openDbConnection(context)) {
            BookRecord bookRecord = getBookById(context, bookId);
            if (bookRecord != null) {
                success = super.removeBook(context, bookRecord);
            }
            closeDbConnection();
        }
        return success;
    }

    @WorkerThread
    public boolean setCloudFileSyncState(Context context, long bookId, int cloudFileSyncState) {
        boolean success = false;
        if (openDbConnection(context)) {
            try {
                BookRecord bookRecord = getBookById(context, bookId);
                if (bookRecord != null) {
                    CloudBookData cloudBookData = bookRecord.getCloudBookData();
                    if (cloudBookData != null) {
                        cloudBookData.setSyncState(cloudFileSyncState);
                        Dao<CloudBookData, Long> cloudDataDao = ormLiteHelper.getCloudBookDataDao();
                        cloudDataDao.update(cloudBookData);
                        success = true;
                    }
                }
            } catch (SQLException e) {
                Log.e(TAG2, "Failed to update last read position", e);
            }
            closeDbConnection();
        }
        return success;
    }

    @WorkerThread
    public boolean saveCloudBookData(Context context, long bookId, String fileServerId, int syncState) {
        boolean success = false;
        if (openDbConnection(context)) {
            try {
                BookRecord bookRecord = getBookById(context, bookId);
                if (bookRecord != null) {
                    CloudBookData cloudBookData = new CloudBookData(fileServerId, syncState);
                    bookRecord.setCloudInfo(cloudBookData);

                    Dao<CloudBookData, Long> cloudDataDao = ormLiteHelper.getCloudBookDataDao();
                    int updatedCount = cloudDataDao.create(cloudBookData);
                    if (updatedCount == 1) {
                        Dao<BookRecord, Long> bookDao = ormLiteHelper.getBookRecordDao();
                        int updatedBooksCount = bookDao.update(bookRecord);
                        if (updatedBooksCount == 1) {
                            success = true;
                        }
                    } else {
                        Log.e(TAG2, "Inconsistent cloud data save: " + updatedCount);
                    }
                }
            } catch (SQLException e) {
                Log.e(TAG2, "Failed to save cloud data", e);
            }
            closeDbConnection();
        }
        return success;
    }

    @WorkerThread
    public boolean clearCloudSyncData(Context context) {
        boolean success = false;
        if (openDbConnection(context)) {
            try {

                List<BookRecord> removedBooks = getCloudBooksWithoutLocalCopy(context);

                if (removedBooks != null) {
                    Dao<BookRecord, Long> bookDao = ormLiteHelper.getBookRecordDao();
                    // Runs every removal as one ORMLite batch; the Boolean the task returns is not
                    // used.
                    bookDao.callBatchTasks((Callable<Boolean>) () -> {
                        for (BookRecord record : removedBooks) {
                            removeBook(context, record);
                        }

                        Log.i(TAG2, "Removed cloud books: " + removedBooks.size());
                        return false;
                    });

                    Dao<CloudBookData, Long> cloudDataDao = ormLiteHelper.getCloudBookDataDao();


                    // A delete builder with no where clause deletes every row of the table.
                    int deletedRecordCount = cloudDataDao.deleteBuilder().delete();
                    Log.i(TAG2, "Deleted cloud books info records: " + deletedRecordCount);

                    Dao<BookRecord, Long> bookDao2 = ormLiteHelper.getBookRecordDao();
                    UpdateBuilder<BookRecord, Long> updateBuilder = bookDao2.updateBuilder();
                    // Without this update the remaining books would still hold ids of the cloud
                    // rows deleted just above.
                    updateBuilder.updateColumnValue("cloud_book_data", null);
                    int updatedBooks = updateBuilder.update();
                    Log.i(TAG2, "Updated book records: " + updatedBooks);
                    success = true;
                }


            } catch (Exception e) {
                Log.e(TAG2, "Failed clear cloud data", e);
            }
            closeDbConnection();
        }

        return success;
    }


    @Nullable
    @WorkerThread
    public List<BookRecord> getCloudBooksWithoutLocalCopy(Context context) {
        List<BookRecord> removedBooks = null;

        if (openDbConnection(context)) {
            try {
                Dao<FileRecord, Long> fileRecordsDao2 = ormLiteHelper.getFileRecordDao();
                List<FileRecord> fileRecords = fileRecordsDao2.queryBuilder().where().eq("location", "").query();

                Dao<BookRecord, Long> bookDao = ormLiteHelper.getBookRecordDao();

                QueryBuilder<BookRecord, Long> bookRecordLongQueryBuilder = bookDao.queryBuilder();
                bookRecordLongQueryBuilder.where().in("file", fileRecords);
                removedBooks = bookRecordLongQueryBuilder.query();

            } catch (SQLException e) {
                Log.e(TAG2, "Failed get cloud only data", e);
            }
            closeDbConnection();
        }

        return removedBooks;
    }

    @NonNull
    public List<CloudBookData> getCloudBookDataList(Context context, @NonNull List<Integer> states) {
        List<CloudBookData> dataList = new ArrayList<>();
        if (openDbConnection(context)) {
            try {
                Dao<CloudBookData, Long> cloudDataDao = ormLiteHelper.getCloudBookDataDao();
                QueryBuilder<CloudBookData, Long> queryBuilder = cloudDataDao.queryBuilder();
                if (states.size() > 0) {
                    Where<CloudBookData, Long> where = queryBuilder.where();
                    where.in("sync_state", states);

                }
                dataList = queryBuilder.query();
            } catch (SQLException e) {
                Log.e(TAG2, "Failed clear cloud data", e);
            }
            closeDbConnection();
        }
        return dataList;
    }

    @WorkerThread
    public boolean removeCloudInfoRecord(Context context, @NonNull CloudBookData cloudBookData) {
        boolean success = false;
        if (openDbConnection(context)) {
            try {
                Dao<CloudBookData, Long> cloudDataDao = ormLiteHelper.getCloudBookDataDao();
                int deletedCount = cloudDataDao.deleteById(cloudBookData.getId());

                if (deletedCount == 1) {
                    success = true;
                }

                if (!success) {
                    Log.e(TAG2, "removeCloudInfoRecord: deletedCount = " + deletedCount);
                }
            } catch (SQLException e) {
                Log.e(TAG2, "failed to delete book cloud info record", e);
            }

            closeDbConnection();

        }

        return success;
    }

    @WorkerThread
    public boolean removeCloudInfoRecord(Context context, @NonNull String cloudBookId) {

        boolean success = false;

        if (openDbConnection(context)) {

            try {
                Dao<CloudBookData, Long> cloudDataDao = ormLiteHelper.getCloudBookDataDao();
                DeleteBuilder<CloudBookData, Long> deleteBuilder = cloudDataDao.deleteBuilder();
                DeleteBuilder<CloudBookData, Long> deleteBuilder2 = cloudDataDao.deleteBuilder();
                Where<CloudBookData, Long> where = deleteBuilder2.where();
                deleteBuilder.setWhere(where.eq("cloud_id", cloudBookId));

                int deletedCount = deleteBuilder.delete();

                if (deletedCount == 1) {
                    success = true;
                }

                if (!success) {
                    Log.e(TAG2, "removeCloudInfoRecord: deletedCount = " + deletedCount);
                }
            } catch (SQLException e) {
                Log.e(TAG2, "failed to delete book cloud info record", e);
            }

            closeDbConnection();

        }

        return success;
    }

    @WorkerThread
    public boolean clearBookCover(Context context, long bookId) {
        boolean success = false;
        if (openDbConnection(context)) {

            BookRecord bookRecord = getBookById(context, bookId);
            if (bookRecord != null) {
                if (bookRecord.getCoverPageFile() != null) {
                    removeFile(context, bookRecord.getCoverPageFile());
                    bookRecord.setCoverPageFile(null);
                    try {
                        Dao<BookRecord, Long> bookDao = ormLiteHelper.getBookRecordDao();
                        int updated = bookDao.update(bookRecord);
                        if (updated == 1) {
                            success = true;
                        }
                    } catch (SQLException e) {
                        Log.e(TAG2, "Failed to update book cover", e);
                    }
                } else {
                    success = true;
                }
            }
            closeDbConnection();
        }
        return success;
    }

    /**
     * Unlike the other reads, this throws on query failure; the connection is still closed.
     */
    @Nullable
    @WorkerThread
    public FileRecord getFileRecordById(Context context, long fileRecordId) throws SQLException {
        FileRecord fileRecord = null;
        // Gives null both when the connection cannot be opened and when no row has that id.
        if (openDbConnection(context)) {
            try {
                Dao<FileRecord, Long> fileDao = ormLiteHelper.getFileRecordDao();
                fileRecord = fileDao.queryForId(fileRecordId);
            } finally {
                closeDbConnection();
            }
        }
        return fileRecord;
    }

    @WorkerThread
    public boolean exportDatabaseAsJson(@NonNull Context context, @NonNull FileUtils fileUtils,
                                        @NonNull Gson gson, @NonNull String filePath) {

        boolean success = false;
        if (openDbConnection(context)) {
            String dbJsonRepresentation = new DatabaseExporter(ormLiteHelper, gson)
                    .getExportedDatabaseJson();
            success = fileUtils.saveStringToFile(dbJsonRepresentation, filePath);
        }
        closeDbConnection();
        return success;
    }

    @WorkerThread
    public boolean replaceDatabaseWithDataFromJson(@NonNull Context context, @NonNull Gson gson,
                                                   @NonNull String json) {

        boolean success = false;
        if (openDbConnection(context)) {
            DatabaseImporter databaseImporter = new DatabaseImporter(context, ormLiteHelper, gson);
            success = databaseImporter.replaceDatabaseContentsWithData(json);
        }
        closeDbConnection();
        return success;
    }

}
