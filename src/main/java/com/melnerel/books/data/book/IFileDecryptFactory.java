/*
 * Creates a file decryptor for a given book; implementations may return null.
 */
package com.melnerel.books.data.book;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obrovex.engbook.forpublic.AlFileDecrypt;

public interface IFileDecryptFactory {
    @Nullable
    AlFileDecrypt createFileDecryptForBook(@NonNull final BookInfo book);
}
