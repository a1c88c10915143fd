/*
 * Converts a book's title, authors and file name into the string map stored with an uploaded file,
 * and reads those values back from a cloud file's map. The title and the JSON author list are cut
 * to fit maxLength. A "data_is_incomplete" entry records whether anything was dropped, so readers
 * of the map know the values are partial. The put and get methods share the same key strings, so
 * any key change must be made on both sides.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Creates metadata for file upload
 */
public class BookMetadataBuilder {
    private static final String TAG = "nh";

    private final Gson gson = new Gson();

    /**
     * Length limit applied to the title and to the JSON text of the author list.
     */
    private final int maxLength;

    public BookMetadataBuilder(int maxLength) {
        this.maxLength = maxLength;
    }

    @NonNull
    Map<String, String> buildMetadata(@NonNull BookInfo bookInfo) {
        Map<String, String> metadata = new HashMap<>();
        boolean dataIsIncomplete = false;

        String title = bookInfo.getTitle();
        if (title.length() > maxLength) {
            dataIsIncomplete = true;
            // Keeps the first maxLength - 1 characters; with maxLength 100, a 150-character title
            // is stored as 99 characters and flagged incomplete.
            title = title.substring(0, maxLength - 1);
        }
        metadata.put("book_title", title);

        List<String> authorsList = bookInfo.getAuthors();
        if (authorsList != null && authorsList.size() > 0) {
            boolean areRemoved = putAuthors(metadata, authorsList);
            dataIsIncomplete = dataIsIncomplete || areRemoved;
        }

        metadata.put("data_is_incomplete", String.valueOf(dataIsIncomplete));
        metadata.put("orig_file_name", bookInfo.getFileName());

        return metadata;
    }

    void putCoverPreviewId(@NonNull Map<String, String> metadata, @Nullable String coverDriveId) {
        if (coverDriveId != null && coverDriveId.length() > 0) {
            metadata.put("cover_preview_file_id", coverDriveId);
        }
    }

    /**
     * Stores the authors as a JSON array. When the whole array is too long, authors are tried in
     * order and each one whose addition pushes the JSON past maxLength is dropped, so later short
     * names can still fit. With maxLength 20 and ["Ann", "Bartholomew Longname", "Bo"], the full
     * text is 35 characters, the second name is dropped and ["Ann","Bo"] (12 characters) is
     * stored. Returns whether any author was dropped.
     */
    boolean putAuthors(@NonNull Map<String, String> metadata, @NonNull List<String> authorsList) {
        String json = gson.toJson(authorsList);
        List<String> shortList = new LinkedList<>();
        boolean areRemoved = false;
        if (json.length() > maxLength) {
            areRemoved = true;
            // keep every author that still fits into the length limit
            for (String author: authorsList) {
                shortList.add(author);
                json = gson.toJson(shortList);
                if (json.length() > maxLength) {
                    shortList.remove(author);
                    json = gson.toJson(shortList);
                }
            }
        }
        metadata.put("book_authors", json);
        return areRemoved;
    }

    @Nullable String getTitle(@Nullable Map<String, String> metadata) {
        return metadata != null ? metadata.get("book_title") : null;
    }

    boolean isDataIncomplete(@Nullable Map<String, String> metadata) {
        boolean isDataIncomplete = false;
        if (metadata != null) {
            String isIncompleteStr = metadata.get("data_is_incomplete");
            if (isIncompleteStr != null) {
                try {
                    // parseBoolean never throws; any value other than "true", in any letter case,
                    // reads as false.
                    isDataIncomplete = Boolean.parseBoolean(isIncompleteStr);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to parse bool from " + isIncompleteStr, e);
                }
            }
        }
        return isDataIncomplete;
    }

    @NonNull List<String> getAuthors(@Nullable Map<String, String> metadata) {
        List<String> authorsList = new ArrayList<>();
        if (metadata != null) {
            String isIncompleteTitle = metadata.get("book_authors");
            if (isIncompleteTitle != null) {
                try {
                    // Text that isn't valid JSON yields an empty list instead of an exception.
                    authorsList = gson.fromJson(isIncompleteTitle, AuthorList.class);
                } catch (JsonSyntaxException e) {
                    Log.e(TAG, "Failed to parse authors", e);
                    authorsList = new ArrayList<>();
                }
            }
        }
        return authorsList;
    }

    @Nullable String getFileName(@Nullable Map<String, String> metadata) {
        return metadata != null ? metadata.get("orig_file_name") : null;
    }

    @Nullable String getCoverPreviewFileId(@Nullable Map<String, String> metadata) {
        return metadata != null ? metadata.get("cover_preview_file_id") : null;
    }

    /**
     * ArrayList subclass whose generic superclass carries the String element type, letting Gson
     * deserialize the author array into a concrete class.
     */
    static class AuthorList extends ArrayList<String> implements Serializable {
        private AuthorList() {}
    }
}
