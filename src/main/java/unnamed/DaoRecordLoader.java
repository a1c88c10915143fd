/*
 * Loads every row of one record class's table through the ORMLite DAO from the helper, using an
 * unfiltered query builder; it must run on a worker thread.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.melnerel.books.data.db.ORMLiteHelperCommon;
import com.melnerel.books.utils.Log;

import java.sql.SQLException;
import java.util.List;

public class DaoRecordLoader<T> {
    protected static final String TAG = "pe";

    private final ORMLiteHelperCommon helper;
    private final Class<T> recordClass;

    public DaoRecordLoader(@NonNull ORMLiteHelperCommon helper, @NonNull Class<T> recordClass) {
        this.helper = helper;
        this.recordClass = recordClass;
    }

    @Nullable
    @WorkerThread
    public List<T> loadAll() {
        List<T> result = null;
        try {
            Dao<T, Long> dao = helper.getDao(recordClass);
            QueryBuilder<T, Long> queryBuilder = dao.queryBuilder();
            result = queryBuilder.query();
        } catch (SQLException e) {
            Log.e(TAG, "Failed", e);
        }
        return result;
    }
}
