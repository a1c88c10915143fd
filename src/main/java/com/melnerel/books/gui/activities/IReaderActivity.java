package com.melnerel.books.gui.activities;

import android.support.annotation.Nullable;

/**
 * Reader host that can be closed from inside the reader.
 */
public interface IReaderActivity {
    /**
     * isBackPressed tells the host whether the back key closed the reader.
     */
    void closeReader(boolean isBackPressed);

    /**
     * Closes the reader and asks the library screen to offer sending the engine error report.
     */
    void closeReaderAndShowEngineErrorDialog(int errorCode, @Nullable String exceptionMessage, @Nullable String bookPath);
}
