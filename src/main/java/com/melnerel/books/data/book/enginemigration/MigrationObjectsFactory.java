/*
 * Builds the objects used to carry a book over between the two AlBookEng engine types: the
 * metadata updater, the engine opener with its decryptor, the position mapper between both
 * engines, the metadata saver and the migration task. The Context and BookManager held here supply
 * the context, local storage and decryptor these objects need. The updater and the task both
 * receive this factory, so they can request further pieces as the work proceeds.
 */
package com.melnerel.books.data.book.enginemigration;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obrovex.engbook.forpublic.AlFileDecrypt;
import com.obrovex.engbookv1.bookobj.AlBookEng;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.data.db.LocalStorage;

import unnamed.BookEngineMigrator;
import unnamed.BookMetadataSaver;
import unnamed.BookPositionMapper;
import unnamed.EngineBookOpener;
import unnamed.LineEndingStringMatcher;
import unnamed.SimpleStringMatcher;
import unnamed.StringMatcher;

public class MigrationObjectsFactory {

    private final Context context;
    @NonNull
    private final BookManager bookManager;


    public MigrationObjectsFactory(@NonNull Context context,
                                   @NonNull BookManager bookManager) {
        this.context = context;
        this.bookManager = bookManager;
    }

    @NonNull
    public OldEngineMetadataUpdater createOldEngineMetadataUpdater(@NonNull Book book) {
        return new OldEngineMetadataUpdater(book, bookManager.getLocalStorage(), this);
    }

    @NonNull
    public EngineBookOpener createBookEngine(@NonNull BookInfo bookInfo) {
        // The decryptor is looked up for this book and attached before the opener is returned, so
        // callers get an opener that is ready to read that book's file.
        AlFileDecrypt decrypt = bookManager.getFileDecryptForBook(bookInfo);
        EngineBookOpener bookEngine = new EngineBookOpener(context, bookInfo);
        bookEngine.setDecryptor(decrypt);
        return bookEngine;
    }

    @NonNull
    public BookPositionMapper createEngineAdapter(@NonNull BookInfo bookInfo,
                                                  @NonNull AlBookEng oldEngine,
                                                  @NonNull com.obrovex.engbook.bookobj.AlBookEng newEngine) {
        StringMatcher formatHandler = createFormatHandler(bookInfo.getFileExtension());
        return new BookPositionMapper(oldEngine, newEngine, formatHandler);
    }

    @NonNull
    StringMatcher createFormatHandler(@Nullable String fileExt) {
        SimpleStringMatcher handler = null;
        if (fileExt != null && ("MOBI".equalsIgnoreCase(fileExt) || "PRC".equalsIgnoreCase(fileExt))) {
            handler = new LineEndingStringMatcher();
        }
        return handler != null ? handler : new SimpleStringMatcher();
    }

    @NonNull
    BookMetadataSaver createBookInfoSaver(@NonNull LocalStorage localStorage, @NonNull BookInfo bookInfo) {
        return new BookMetadataSaver(context, localStorage, bookInfo);
    }

    @NonNull
    @MainThread
    BookEngineMigrator createMetadataTask(@NonNull Book book) {
        return new BookEngineMigrator(book, this, new Handler());
    }
}
