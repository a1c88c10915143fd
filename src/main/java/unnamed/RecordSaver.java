package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.util.LongSparseArray;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.melnerel.books.data.db.DBRecord;
import com.melnerel.books.data.db.ORMLiteHelperCommon;
import com.melnerel.books.utils.Log;

import java.sql.SQLException;
import java.util.List;

public class RecordSaver<T extends DBRecord> {
    private static final String TAG = "RecordSaver";
    private final ORMLiteHelperCommon helper;
    @NonNull
    private final Class<T> recordClass;

    public RecordSaver(@NonNull ORMLiteHelperCommon helper, @NonNull Class<T> recordClass) {
        this.helper = helper;
        this.recordClass = recordClass;
    }

    /**
     * Deletes every row first; a failure partway through is thrown, so the caller's transaction
     * can put the table back. The returned array holds only records whose insert reported exactly
     * one row, keyed by the id read before the insert; null entries are skipped.
     */
    @NonNull
    @WorkerThread
    public LongSparseArray<T> replaceAll(@Nullable List<T> records) throws SQLException {
        LongSparseArray<T> saved = new LongSparseArray<>();
        try {
            Dao<T, Long> dao = clearTable();
            if (records != null) {
                for (T r : records) {
                    if (r != null) {
                        insertRecord(saved, dao, r);
                    }
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "Failed", e);
            throw e;
        }

        return saved;
    }

    @NonNull
    private Dao<T, Long> clearTable() throws SQLException {
        Dao<T, Long> dao = helper.getDao(recordClass);
        DeleteBuilder<T, Long> recordDelete = dao.deleteBuilder();
        int deleted = recordDelete.delete();
        Log.v(TAG, "Deleted: " + deleted);
        return dao;
    }

    private void insertRecord(@NonNull LongSparseArray<T> saved, @NonNull Dao<T, Long> dao, @NonNull T record) throws SQLException {
        long id = record.getRecordId();
        int result = dao.create(record);
        // append assumes ids arrive in ascending order; ids out of order are still stored, just
        // less efficiently.
        if (result == 1) {
            saved.append(id, record);
        }
    }
}
