/*
 * Replaces each metadata record's book reference with the BookRecord instance of the same record
 * id in the given id-keyed array, so that metadata points at those shared objects. A null list,
 * null entries and ids missing from the array are left unchanged.
 */
package unnamed;

import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;

import com.melnerel.books.data.db.BookMetaDataRecord;
import com.melnerel.books.data.db.BookRecord;

import java.util.List;

public class BookRecordLinker<T extends BookMetaDataRecord> {
    private final RecordLookup<BookRecord> lookup;

    public BookRecordLinker(LongSparseArray<BookRecord> books) {
        this.lookup = new RecordLookup<>(books);
    }

    public void linkBooks(@Nullable List<T> metaData) {
        if (metaData != null) {
            for (T m : metaData) {
                if (m != null) {
                    BookRecord original = lookup.findById(m.getBook());
                    if (original != null) {
                        m.setBook(original);
                    }
                }
            }
        }
    }
}
