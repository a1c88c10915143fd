/*
 * Finds the instance in an id-keyed sparse array that has the same record id as a given record. A
 * null record, a null id or an id missing from the array yields null.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;

import com.melnerel.books.data.db.DBRecord;

public class RecordLookup<T extends DBRecord> {
    @NonNull
    private final LongSparseArray<T> records;

    public RecordLookup(@NonNull LongSparseArray<T> records) {
        this.records = records;
    }

    @Nullable
    public T findById(@Nullable T original) {
        Long id = original != null ? original.getRecordId() : null;
        return findById(id);
    }

    @Nullable
    private T findById(@Nullable Long id) {
        return (id != null) ? records.get(id) : null;
    }
}
