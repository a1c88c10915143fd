/*
 * Hands a book file to an external PDF reader package, named by a string resource, and handles
 * what comes back. openInPdfApp derives the MIME type from the given type, the given extension or
 * the path's suffix. It then shares the file with the reader when that is installed, or shows the
 * install dialog through ScreenManager when it is not. Failures go through reportError.
 * onActivityResult and the debug toasts produce output only in debug builds.
 */
package com.melnerel.books.gui.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.data.PdfAppParams;
import com.melnerel.books.gui.activities.ScreenManager;
import com.melnerel.books.utils.InterAppUtils;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;

/**
 * Controls opening books via PDF Reader application (sends intents and receives callbacks)
 */
public class PdfReaderAppController {

    public static final String TAG = PdfReaderAppController.class.getSimpleName();

    /**
     * Supplies the extension-to-MIME lookup used when no MIME type is passed in.
     */
    private final PdfAppParams appParams;

    public PdfReaderAppController(@NonNull Context context) {
        appParams = new PdfAppParams(context);
    }

    public boolean openInPdfApp(@NonNull FragmentActivity activity, int requestCode, @NonNull String filePath,
                                @Nullable String extension, @Nullable String mimetype,
                                long documentId) {
        final String pdfReaderPackageName = activity.getString(R.string.pdf_reader_package_name);

        final InterAppUtils interAppUtils = new InterAppUtils();
        final boolean appInstalled = interAppUtils.isAppInstalled(activity, pdfReaderPackageName);

        Log.v(TAG, "Pdf reader is to be " + (appInstalled ? "OPENED" : "INSTALLED") + " for " + filePath);

        boolean passedSuccessfully = true;
        String fileExtension = extension;
        String usedMimeType = mimetype;

        if (usedMimeType == null) {
            if (fileExtension == null) {
                // The extension is the text after the last dot, so /books/novel.pdf gives pdf;
                // with no dot, or a dot only at index 0, it stays null and the MIME lookup is
                // skipped.
                int i = filePath.lastIndexOf('.');
                if (i > 0) {
                    fileExtension = filePath.substring(i + 1);
                }
            }

            if (fileExtension != null) {
                usedMimeType = appParams.getMimetype(fileExtension);
            } else {
                Log.e(TAG, "File extension is null; mimetype is null!");
            }
        }

        if (usedMimeType != null) {
            if (appInstalled) {
                String debugMessage = null;
                Log.i(TAG, "Opening pdf reader for file " + filePath + "; mimetype = " + usedMimeType);
                try {
                    String bundleKey = pdfReaderPackageName + ".id";

                    Bundle bundle = new Bundle();
                    // The reader receives an int under the package name plus .id: -1 normally and
                    // 77 in debug builds.
                    int reverseServerId = -1;
                    if (App.DEBUG) {
                        reverseServerId = 77;
                        debugMessage = "shouldOpenInPdfApp: " + bundleKey + " = " + reverseServerId;
                    }

                    bundle.putInt(bundleKey, reverseServerId);

                    interAppUtils.shareFileWithAnotherApp(activity, filePath, pdfReaderPackageName,
                            usedMimeType, requestCode, bundle);

                } catch (Exception ex) {
                    passedSuccessfully = false;

                    reportError(activity, "Не удалось открыть PDF Reader",
                            filePath + "; " + ex.getMessage());
                }

                // The debug toast is shown only after a successful share; if the toast itself
                // fails, the error is reported but the result stays true.
                if (passedSuccessfully) {
                    try {
                        if (App.DEBUG && debugMessage != null) {
                            showDebugToast(activity.getApplicationContext(), debugMessage);
                        }
                    } catch (Exception ex) {
                        reportError(activity, "Не удалось открыть PDF Reader",
                                filePath + "; " + ex.getMessage());
                    }
                }
            } else {
                // When the reader is missing the result is false even though the install dialog is
                // shown, because the file was not passed on.
                passedSuccessfully = false;
                Intent appStoreIntent = null;
                try {
                    appStoreIntent = interAppUtils.createFileViewActionIntent(filePath, usedMimeType);
                } catch (NullPointerException ex) {
                    String errMessage = "Failed to create intent for file: " + filePath + "; fileExtension = " + fileExtension;
                    Log.e(TAG, errMessage);
                    reportError(activity, "Не удалось открыть PDF Reader",
                            errMessage);
                }

                if (appStoreIntent != null) {
                    openPdfReaderDialog(activity, requestCode, appStoreIntent, documentId);
                }
            }
        } else {
            passedSuccessfully = false;
            reportError(activity, "Не удалось распознать mimetype файла для открытия PDF Reader",
                    filePath + "; fileExtension = " + fileExtension);
        }

        // True only when the file was shared with an installed reader without an exception.
        return passedSuccessfully;
    }

    /**
     * Forwards the incoming intent unchanged to the reader; if passing it throws, the error is
     * reported and false is returned.
     */
    public boolean passFileIntentToPDFReader(@NonNull FragmentActivity activity, int requestCode, @NonNull Intent intent) {
        final String pdfReaderPackageName = activity.getString(R.string.pdf_reader_package_name);

        boolean passedSuccessfully = false;
        try {
            final InterAppUtils interAppUtils = new InterAppUtils();
            interAppUtils.passIntentToAnotherApp(activity, pdfReaderPackageName, intent, requestCode);
            passedSuccessfully = true;
        } catch (Exception ex) {
            reportError(activity, "Не удалось открыть PDF Reader",
                    intent + "; " + ex.getMessage());
        }

        return passedSuccessfully;
    }

    public void showPdfReaderDialog(@NonNull FragmentActivity activity, Intent appStoreIntent, int requestCode) {
        // Shows the install dialog with a document id of -1.
        openPdfReaderDialog(activity, requestCode, appStoreIntent, -1);
    }

    public void onActivityResult(@NonNull Context context, int resultCode, @Nullable Intent data) {
        String debugMessage = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Missing extras read as -2, so the debug message shows which values the reader
                // did not send.
                long id = data.getLongExtra("document_id", -2);
                int currentPage = data.getIntExtra("current_page_number", -2);
                int maxPage = data.getIntExtra("max_page_number", -2);
                debugMessage = "onActivityResult: id = " + id + "; [" + currentPage + " / " + maxPage  + "]";
            } else {
                debugMessage = "data == null";
            }
        } else {
            debugMessage = "onActivityResult: not Activity.RESULT_OK! (result = " + resultCode;
        }

        showDebugToast(context, debugMessage);
    }

    private void showDebugToast(@NonNull Context context, String debugMessage) {
        if (App.DEBUG) {
            Log.i("eBoox_DEBUG", debugMessage);
            Toast.makeText(context, debugMessage, Toast.LENGTH_LONG).show();
        }
    }

    private void openPdfReaderDialog(@NonNull FragmentActivity activity, int requestCode,
                                     Intent appStoreIntent, long documentId) {
        if (appStoreIntent != null) {
            ScreenManager screenManager = new ScreenManager(activity);
            screenManager.showPdfReaderDialog(appStoreIntent, requestCode, documentId);
        } else {
            reportError(activity, "Не удалось открыть PDF Reader",
                    "showPdfReaderDialog: intent is null");
        }
    }

    /**
     * The user always sees the same generic toast; the specific error and its details go only to
     * statistics and the log.
     */
    private void reportError(@NonNull Context context, @NonNull String error, @NonNull String errorDetails) {
        Toast.makeText(context, R.string.err_failed_to_open_pdf_file, Toast.LENGTH_LONG).show();

        StatisticsHelper statisticsHelper = new StatisticsHelper();
        statisticsHelper.logError(error, errorDetails);

        Log.e(TAG, error + ": " + errorDetails);
    }
}
