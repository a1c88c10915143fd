/*
 * Maps the books table: the title, the file and cover records, read positions, timestamps, the
 * server id, the decrypted format and the metadata version. BookRecord declares the same table
 * name, so both classes read and write the same rows. Getters turn missing values into fixed
 * defaults: no server id becomes -1, no file gives an empty path and no metadata version gives 0.
 */
package com.melnerel.books.data.db;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = BookRecordCommon.TABLE_NAME)
public class BookRecordCommon extends DBRecord {
    static final String TABLE_NAME = "books";

    static final String COLUMN_ID = "id";
    static final String COLUMN_TITLE = "title";
    static final String COLUMN_FILE = "file";
    static final String COLUMN_BOOK_READ_POSITION = "position";
    static final String COLUMN_COVER_PAGE = "cover_page";
    static final String COLUMN_LAST_ACTION_DATE = "last_action_date";
    static final String COLUMN_SERVER_ID = "server_id";
    static final String COLUMN_MAX_READ_POSITION = "max_read_position";
    static final String COLUMN_USE_BOOK_INFO_FROM_FILE = "use_book_info_from_file";
    static final String COLUMN_DECRYPTED_FILE_FORMAT = "decrypted_file_format";
    static final String COLUMN_METADATA_VERSION = "metadata_version";


    /**
     * This is a string because annotation default values are strings; it holds the number 2.
     */
    public static final String METADATA_LAST_VERSION = "2";

    /**
     * The field is boxed so it can be null, and getMetadataVersion reads null as 0. The column
     * declaration carries a default of METADATA_LAST_VERSION.
     */
    @DatabaseField(columnName = COLUMN_METADATA_VERSION, defaultValue = METADATA_LAST_VERSION)
    private Integer metadataVersion;

    @DatabaseField(columnName = COLUMN_BOOK_READ_POSITION, defaultValue = "0")
    private int readPosition = 0;

    @DatabaseField(columnName = COLUMN_USE_BOOK_INFO_FROM_FILE, defaultValue = "true")
    private boolean useBookInfoFromFile = true;

    @DatabaseField(canBeNull = false, columnName = COLUMN_TITLE)
    private String title;

    /**
     * uniqueIndex allows at most one book row per file record. foreignAutoCreate inserts a new
     * FileRecord when the book is saved, and foreignAutoRefresh loads it when the book is read.
     */
    @DatabaseField(canBeNull = false, foreign = true,
            columnName = COLUMN_FILE, foreignAutoCreate = true,
            foreignAutoRefresh = true, uniqueIndex = true)
    private FileRecord file;

    /**
     * The cover is optional and is created and loaded along with the book, in the same way as
     * file.
     */
    @DatabaseField(foreign = true, columnName = COLUMN_COVER_PAGE, foreignAutoCreate = true,
            foreignAutoRefresh = true)
    private FileRecord coverPageFile;

    /**
     * Required timestamp; both constructors set it, and getLastActionDate returns it boxed.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_LAST_ACTION_DATE)
    private Long lastActionDate;

    @DatabaseField(columnName = COLUMN_SERVER_ID)
    private Long serverId;

    @DatabaseField(columnName = COLUMN_MAX_READ_POSITION, defaultValue = "0")
    private int maxReadPosition;

    @DatabaseField(columnName = COLUMN_DECRYPTED_FILE_FORMAT)
    private String decryptedFileFormat;

    public BookRecordCommon() {
    }

    /**
     * BookRecord uses these package-private constructors. This one leaves serverId and
     * decryptedFileFormat null, so getServerId returns -1.
     */
    BookRecordCommon(@NonNull String title, @NonNull FileRecord file,
                     @Nullable FileRecord coverPageFile, long lastActionDate) {
        this.title = title;
        this.file = file;
        this.coverPageFile = coverPageFile;
        this.lastActionDate = lastActionDate;
    }

    BookRecordCommon(@NonNull String title, @NonNull FileRecord file, @Nullable FileRecord coverPageFile,
                     long lastActionDate, long serverId, @Nullable String decryptedFileFormat) {
        this.title = title;
        this.file = file;
        this.coverPageFile = coverPageFile;
        this.lastActionDate = lastActionDate;
        this.serverId = serverId;
        this.decryptedFileFormat = decryptedFileFormat;
    }

    public void setReadPosition(int position) {
        readPosition = position;
    }

    public void setLastActionDate(long lastActionDate) {
        this.lastActionDate = lastActionDate;
    }

    public void setMaxReadPosition(int maxReadPosition) {
        this.maxReadPosition = maxReadPosition;
    }

    public long getId() {
        return id;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    public int getReadPosition() {
        return readPosition;
    }

    @Nullable
    public FileRecord getCoverPageFile() {
        return coverPageFile;
    }

    public FileRecord getFile() {
        return file;
    }

    public void setFile(@NonNull FileRecord file) {
        this.file = file;
    }

    @NonNull
    public String getFullFilePath() {
        // A missing file gives an empty string rather than null, which keeps the @NonNull return.
        return file != null ? file.getFullFilePath() : "";
    }

    @NonNull
    public Long getLastActionDate() {
        return lastActionDate;
    }

    public long getServerId() {
        // A null server id reads as -1, for example for a book built with the four-argument
        // constructor.
        return serverId == null ? -1 : serverId;
    }

    @Nullable
    public String getDecryptedFileFormat() {
        return decryptedFileFormat;
    }

    public int getMaxReadPosition() {
        return maxReadPosition;
    }

    public boolean isUseBookInfoFromFile() {
        return useBookInfoFromFile;
    }

    void setUseBookInfoFromFile(boolean useBookInfoFromFile) {
        this.useBookInfoFromFile = useBookInfoFromFile;
    }

    public void setCoverPageFile(@Nullable FileRecord coverPageFile) {
        this.coverPageFile = coverPageFile;
    }

    public int getMetadataVersion() {
        // A null version reads as 0, which is below version 2.
        return metadataVersion == null ? 0 : metadataVersion;
    }
}
