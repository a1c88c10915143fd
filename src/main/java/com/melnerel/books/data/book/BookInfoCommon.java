/*
 * Holds a book's identity, file location, authors, reading progress, cover references and server
 * data, and derives display text from them. Missing ids and file sizes use VALUE_NA.
 * useBookInfoFromFile starts true only for books without a server id, and BookDetailsCollector
 * checks it before replacing title and authors with values read from the file. A cover can be held
 * as a local File built from a path string or as a remote url string, and getCoverPageImagePath
 * prefers the file. Text helpers build "authors - title" descriptions and hide debug author
 * entries in debug builds.
 */
package com.melnerel.books.data.book;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melnerel.books.App;
import com.melnerel.books.utils.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookInfoCommon implements Serializable {
    private static final String LOG_TAG = BookInfoCommon.class.getSimpleName();

    /**
     * Value of those fields that are not applicable or not set
     */
    public static final int VALUE_NA = -1;

    /**
     * Stays VALUE_NA until setId assigns a stored id; hasPersistentId tests for this.
     */
    private long id = VALUE_NA;

    @NonNull
    private String title;

    @NonNull
    private String filePath;

    private List<String> authors = new ArrayList<>();

    private int readPosition;

    @Nullable
    private File coverPage;

    @Nullable
    private String coverPageUrl;

    /**
     * Final, so the server id and the useBookInfoFromFile default derived from it are fixed at
     * construction.
     */
    private final long serverId;

    @Nullable
    private String fileFormat;

    private long fileSize = VALUE_NA;

    /**
     * Zero means unknown, and getReadProgressInPercent returns null in that case.
     */
    private int maxReadPosition = 0;

    private int metadataVersion;

    /**
     * Transient, so a deserialized copy has null progress; equals and hashCode still include it.
     */
    private transient Double downloadProgress;

    private boolean forPdfApp = false;

    private boolean useBookInfoFromFile = true;

    /**
     * The coverPageUrl argument becomes the local cover File; the coverPageUrl field itself stays
     * null here.
     */
    BookInfoCommon(long id, @NonNull String title, @NonNull String filePath, int readPosition, @Nullable String coverPageUrl,
                   long serverId, @Nullable String fileFormat, long fileSize, int maxReadPosition, int metadataVersion) {
        this.id = id;
        this.title = title;
        this.filePath = filePath;
        this.readPosition = readPosition;
        this.serverId = serverId;
        this.fileFormat = fileFormat;
        this.fileSize = fileSize;
        this.maxReadPosition = maxReadPosition;
        this.metadataVersion = metadataVersion;

        setCoverPage(coverPageUrl);

        // Runs after serverId is assigned, because the default is derived from it.
        initUseBookInfoFromFile();
    }

    BookInfoCommon(@NonNull BookInfoCommon source) {
        this.id = source.id;
        this.title = source.title;
        this.filePath = source.filePath;
        // Authors are copied into a new list, so adding to one copy's list does not change the
        // other. The remaining fields are assigned directly.
        this.authors = new ArrayList<>(source.getAuthors());
        this.readPosition = source.readPosition;
        this.coverPage = source.coverPage;
        this.coverPageUrl = source.coverPageUrl;
        this.serverId = source.serverId;
        this.fileFormat = source.fileFormat;
        this.fileSize = source.fileSize;
        this.maxReadPosition = source.maxReadPosition;
        this.forPdfApp = source.forPdfApp;
        this.useBookInfoFromFile = source.useBookInfoFromFile;
    }

    /**
     * For books known only from server data: there is no local file, so filePath is empty. The id
     * stays VALUE_NA, and the url is kept as coverPageUrl without a local cover File.
     */
    BookInfoCommon(@NonNull String title, long serverId, @NonNull String coverPageUrl, @Nullable String fileFormat) {
        this.title = title;
        this.coverPageUrl = coverPageUrl;
        this.serverId = serverId;
        this.fileFormat = fileFormat;
        this.filePath = "";

        initUseBookInfoFromFile();
    }

    public long getId() {
        return id;
    }

    public boolean hasPersistentId() {
        return getId() != VALUE_NA;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @NonNull
    public String getBookTitleWithoutFileExtension() {
        // Strips the extension only when the title is exactly the file name. For title and file
        // name novel.fb2, the extension fb2 starts at index 6, and subtracting 1 for the dot gives
        // the substring novel. Other titles come back unchanged.
        String fileName = getFileName();

        String retValue = title;
        if (retValue.equals(fileName) && fileName.lastIndexOf(".") >= 0) {
            retValue = retValue.substring(0, retValue.lastIndexOf(extractExtension(fileName)) - 1);
        }

        return retValue;
    }

    @NonNull
    public String getFilePath() {
        return filePath;
    }

    @NonNull
    public String getFileName() {
        return new File(filePath).getName();
    }

    @NonNull
    public String getFileExtension() {
        return extractExtension(getFileName());
    }

    public int getReadPosition() {
        return readPosition;
    }

    public void setId(long id) {
        this.id = id;
    }

    void setForPdfApp(boolean isForPdf) {
        this.forPdfApp = isForPdf;
    }

    public boolean isForPdfApp() {
        return forPdfApp;
    }

    public void setFilePath(@NonNull String filePath) {
        this.filePath = filePath;
    }

    public void setFileFormat(@NonNull String fileFormat) {
        this.fileFormat = fileFormat;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setReadPosition(int readPosition) {
        this.readPosition = readPosition;
    }

    /**
     * Returns the stored list itself, so changes made by callers alter this book.
     */
    public List<String> getAuthors() {
        return authors;
    }

    /**
     * Stores the given list itself. It may be null, which the text, equality and hash helpers
     * handle.
     */
    public void setAuthors(List<String> authors) {
        this.authors = authors;
    }

    public void setTitle(@NonNull String title) {
        this.title = title;
    }

    public long getServerId() {
        return serverId;
    }

    /**
     * Turns a non-empty path into the local cover File and clears the cover on null or an empty
     * string. coverPageUrl is left untouched.
     */
    public void setCoverPage(@Nullable String coverPageUrl) {
        if ((coverPageUrl != null) && (coverPageUrl.length() != 0)) {
            this.coverPage = new File(coverPageUrl);
        } else {
            this.coverPage = null;
        }
    }

    public void setMaxReadPosition(int maxReadPosition) {
        this.maxReadPosition = maxReadPosition;
    }

    public void setCoverPageUrl(@Nullable String coverPageUrl) {
        this.coverPageUrl = coverPageUrl;
    }

    @Nullable
    public Double getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(@Nullable Double downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public boolean hasServerId() {
        return getServerId() != VALUE_NA;
    }

    @Nullable
    public String getFileFormat() {
        return fileFormat;
    }

    public long getFileSize() {
        return fileSize;
    }

    @Nullable
    public File getCoverPage() {
        return coverPage;
    }

    public int getMaxReadPosition() {
        return maxReadPosition;
    }

    @Nullable
    public Integer getReadProgressInPercent() {
        Integer percentage = null;
        if (maxReadPosition > 0) {
            // Rounded to the nearest whole percent, e.g. position 250 of 1000 gives 25, and 333 of
            // 1000 gives 33.
            percentage = (int) Math.round(((double) readPosition / maxReadPosition) * 100);
        }
        return percentage;
    }

    @Nullable
    public String getCoverPageUrl() {
        return coverPageUrl;
    }

    /**
     * Returns the path of the local cover page file if there is one, otherwise the cover page url.
     * @see #getCoverPageUrl()
     */
    @Nullable
    public String getCoverPageImagePath() {
        return getCoverPage() != null ? getCoverPage().getPath() : getCoverPageUrl();
    }

    /**
     * Produces "A, B - Title", or only the title when no author text remains after filtering.
     */
    public final String getDescription() {
        String authorsInfo = buildAuthorsText(false /* forFullDetails */);

        String result = authorsInfo;
        if (authorsInfo.length() > 0) {
            result += " - ";
        }
        result += getTitle();

        return result;
    }

    @NonNull
    public String getAuthorsInfo() {
        return buildAuthorsText(true /* forFullDetails */);
    }

    /**
     * Joins authors with ", ". With forFullDetails false in a debug build, it skips entries that
     * start with ~|, entries wrapped in ~[ ], and plain integers with or without an id prefix,
     * such as id42 or 17.
     */
    @NonNull
    private String buildAuthorsText(boolean forFullDetails) {
        StringBuilder newAuthorsInfo = new StringBuilder();
        if (authors != null && authors.size() > 0) {
            for (String authorCandidate : authors) {
                // Filter debug data
                if (App.DEBUG && !forFullDetails) {
                    if (authorCandidate.startsWith("~|") ||
                            (authorCandidate.startsWith("~[") && authorCandidate.endsWith("]"))) {

                        Log.v(LOG_TAG, "skipped debug data: " + authorCandidate);
                        continue;
                    }

                    // Parsing succeeds only for numeric text, so a successful parse marks the
                    // entry as debug data. The parsed value is used only in the log.
                    try {
                        int pos = Integer.parseInt(authorCandidate.startsWith("id") ?
                                authorCandidate.substring(2) : authorCandidate);

                        Log.v(LOG_TAG, "skipped debug data: " + authorCandidate + "(serverId = " + pos + ")");
                        continue;
                    } catch (NumberFormatException nfe) {
                        // Not a numeric id, so it is a real author name
                    }
                }

                newAuthorsInfo.append(authorCandidate);
                newAuthorsInfo.append(", ");
            }

            // Removes the separator added after the last kept author, e.g. "A, B, " becomes "A,
            // B".
            if ((newAuthorsInfo.length() > ", ".length()) &&
                    newAuthorsInfo.toString().endsWith(", ")) {
                newAuthorsInfo.delete(newAuthorsInfo.length() - ", ".length(), newAuthorsInfo.length());
            }
        }

        return newAuthorsInfo.toString();
    }

    private void initUseBookInfoFromFile() {
        // True only when no server id is set.
        this.useBookInfoFromFile = !hasServerId();
    }

    /**
     * Returns the text after the last dot, or an empty string when there is no dot, e.g.
     * archive.tar.gz gives gz.
     */
    private static String extractExtension(@NonNull String fileName) {
        String retValue = "";
        int separatorPosition = fileName.lastIndexOf(".");
        if (separatorPosition >= 0) {
            retValue = fileName.substring(separatorPosition + 1);
        }
        return retValue;
    }

    public boolean isUseBookInfoFromFile() {
        return useBookInfoFromFile;
    }

    public void setUseBookInfoFromFile(boolean useBookInfoDetails) {
        this.useBookInfoFromFile = useBookInfoDetails;
    }

    public int getMetadataVersion() {
        return metadataVersion;
    }

    public void setMetadataVersion(int metadataVersion) {
        this.metadataVersion = metadataVersion;
    }

    /**
     * Compares every field except metadataVersion, including the transient download progress.
     * Because of the getClass check, a BookInfo never equals a plain BookInfoCommon.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BookInfoCommon that = (BookInfoCommon) o;

        if (getId() != that.getId()) return false;
        if (getReadPosition() != that.getReadPosition()) return false;
        if (getServerId() != that.getServerId()) return false;
        if (getFileSize() != that.getFileSize()) return false;
        if (getMaxReadPosition() != that.getMaxReadPosition()) return false;
        if (isForPdfApp() != that.isForPdfApp()) return false;
        if (useBookInfoFromFile != that.useBookInfoFromFile) return false;
        if (!getTitle().equals(that.getTitle())) return false;
        if (!getFilePath().equals(that.getFilePath())) return false;
        if (getAuthors() != null ? !getAuthors().equals(that.getAuthors()) : that.getAuthors() != null) return false;
        if (getCoverPage() != null ? !getCoverPage().equals(that.getCoverPage()) : that.getCoverPage() != null)
            return false;
        if (getCoverPageUrl() != null ? !getCoverPageUrl().equals(that.getCoverPageUrl()) : that.getCoverPageUrl() != null)
            return false;
        if (getFileFormat() != null ? !getFileFormat().equals(that.getFileFormat()) : that.getFileFormat() != null)
            return false;
        return getDownloadProgress() != null ? getDownloadProgress().equals(that.getDownloadProgress()) : that.getDownloadProgress() == null;
    }

    @Override
    public int hashCode() {
        // Long fields are folded into an int by xoring their upper and lower halves. The same
        // fields that equals compares are mixed in with the factor 31.
        int result = (int) (getId() ^ (getId() >>> 32));
        result = 31 * result + getTitle().hashCode();
        result = 31 * result + getFilePath().hashCode();
        result = 31 * result + (getAuthors() != null ? getAuthors().hashCode() : 0);
        result = 31 * result + getReadPosition();
        result = 31 * result + (getCoverPage() != null ? getCoverPage().hashCode() : 0);
        result = 31 * result + (getCoverPageUrl() != null ? getCoverPageUrl().hashCode() : 0);
        result = 31 * result + (int) (getServerId() ^ (getServerId() >>> 32));
        result = 31 * result + (getFileFormat() != null ? getFileFormat().hashCode() : 0);
        result = 31 * result + (int) (getFileSize() ^ (getFileSize() >>> 32));
        result = 31 * result + getMaxReadPosition();
        result = 31 * result + (getDownloadProgress() != null ? getDownloadProgress().hashCode() : 0);
        result = 31 * result + (isForPdfApp() ? 1 : 0);
        result = 31 * result + (useBookInfoFromFile ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Returns the same text as getDescription, so logs show authors and title.
        return getDescription();
    }
}
