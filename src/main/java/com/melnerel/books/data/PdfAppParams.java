/*
 * Maps file extensions to MIME types taken from two parallel string-array resources, and matches
 * extensions case-insensitively by upper-casing them before every store and lookup.
 */
package com.melnerel.books.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melnerel.books.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PdfAppParams {

    private final Map<String, String> mimeTypesByExtension = new HashMap<>();

    public PdfAppParams(@NonNull Context context) {
        String[] mimeTypes = context.getResources().getStringArray(R.array.pdf_reader_app_mime_types);
        String[] pdfExtensions = context.getResources().getStringArray(R.array.pdf_reader_app_extensions);
        // The arrays are paired by index, so differing lengths fail construction with
        // IllegalStateException.
        if(mimeTypes.length != pdfExtensions.length) {
            throw new IllegalStateException("String array pdf_reader_app_mime_types must have the same count " +
                    "of items as pdf_reader_app_extensions");
        }
        for(int i = 0; i < pdfExtensions.length; i++) {
            // A duplicate extension keeps the MIME type of its last occurrence.
            mimeTypesByExtension.put(normalizeExtension(pdfExtensions[i]), mimeTypes[i]);
        }
    }

    /**
     * Returns null for an extension not in the resource list.
     */
    @Nullable
    public String getMimetype(@NonNull String extension) {
        String normalizedExtension = normalizeExtension(extension);
        return mimeTypesByExtension.get(normalizedExtension);
    }

    public boolean canHandleFileType(@NonNull String extension) {
        String normalizedExtension = normalizeExtension(extension);
        return mimeTypesByExtension.keySet().contains(normalizedExtension);
    }

    /**
     * Locale.US keeps the result independent of the device locale, so "pdf" always becomes "PDF"
     * and matches keys stored the same way.
     */
    @NonNull
    private String normalizeExtension(@NonNull String extension) {
        return extension.toUpperCase(Locale.US);
    }
}
