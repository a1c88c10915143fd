/*
 * Offers to open an incoming file in a separate PDF reader app, or to install that app when it is
 * absent. The incoming Intent travels through the arguments as a URI string and is parsed back in
 * onCreateDialog. Each onStart checks whether the reader is installed, sets matching texts, and
 * fills in a missing MIME type from the file extension. The confirm button either records the book
 * as last opened and forwards the intent to the reader, or opens the app's store page.
 * shouldNotifyDismiss decides whether a dismissal shows a hint toast and logs a cancel event.
 */
package com.melnerel.books.gui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.data.PdfAppParams;
import com.melnerel.books.gui.misc.PdfReaderAppController;
import com.melnerel.books.utils.InterAppUtils;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;

import java.net.URISyntaxException;

public class PromoDialogFragment extends DialogFragment {
    private static final String LOG_TAG = PromoDialogFragment.class.getSimpleName();
    /**
     * Parsed in setupDialogArguments; bindDialogContent may add a MIME type to it.
     */
    private Intent incomingIntent;
    private final InterAppUtils interAppUtils = new InterAppUtils();
    private boolean isPdfReaderInstalled = false;
    /**
     * Cleared when the confirm button is pressed, so that path skips the dismissal hint and the
     * cancel event.
     */
    private boolean shouldNotifyDismiss = true;
    /**
     * -1 means there is no book, and then confirming records no last-opened data.
     */
    private long bookId = -1;

    private String pdfReaderPackageName;
    /**
     * Default used when the arguments carry no request code.
     */
    private int pdfReaderRequestCode = 1010;

    public static PromoDialogFragment newInstance(@NonNull Intent incomingIntent, int pdfReaderRequestCode, long bookId) {
        Bundle bundle = new Bundle();
        // Stored as an intent-scheme URI string, which Intent.parseUri turns back into an Intent.
        bundle.putString("incoming_file_intent_uri", incomingIntent.toUri(Intent.URI_INTENT_SCHEME));
        bundle.putLong("book_id", bookId);
        bundle.putInt("pdf_reader_request_code", pdfReaderRequestCode);

        PromoDialogFragment dialog = new PromoDialogFragment();
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), R.style.PromoDialogFragmentTheme);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.fragment_cross_promo_dialog);
        // Reads the arguments and wires Cancel; the texts that depend on whether the reader is
        // installed are set later, in onStart.
        setupDialogArguments(dialog);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rechecked on every start, so coming back after installing the reader switches the texts
        // to the open variants.
        bindDialogContent(getDialog());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The toast needs a context, but the cancel event below is logged even without one.
        if (getContext() != null && shouldNotifyDismiss) {
            int toastResId = isPdfReaderInstalled ? R.string.msg_hint_open_promo_app : R.string.msg_hint_install_promo_app;
            String hintMsg = getString(toastResId, getString(R.string.tvPdfReaderName));
            Toast.makeText(getContext(), hintMsg, Toast.LENGTH_LONG).show();
        }
        if (shouldNotifyDismiss) {
            new StatisticsHelper().logPdfBannerEvent("Отмена");
        }
    }

    private void setupDialogArguments(@NonNull Dialog dialog) {
        if (getArguments() != null) {
            String uriString = getArguments().getString("incoming_file_intent_uri");
            if (uriString != null) {
                try {
                    incomingIntent = Intent.parseUri(uriString, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    Log.e(LOG_TAG, "Broken intent uri passed", e);
                    // A broken URI closes the dialog and leaves incomingIntent null.
                    dismissAllowingStateLoss();
                }
            }
            bookId = getArguments().getLong("book_id", -1);
            pdfReaderRequestCode = getArguments().getInt("pdf_reader_request_code", pdfReaderRequestCode);
        }
        dialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses through onDismiss, which shows the hint and logs the cancel
                // event.
                dismissAllowingStateLoss();
            }
        });
    }

    private void bindDialogContent(@NonNull Dialog dialog) {
        Context context = getContext();
        if (context != null) {
            pdfReaderPackageName = getString(R.string.pdf_reader_package_name);
            isPdfReaderInstalled = interAppUtils.isAppInstalled(context, pdfReaderPackageName);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tvPdfPromoTitle);
            TextView tvYes = (TextView) dialog.findViewById(R.id.tvYes);
            int tvTitleResId = isPdfReaderInstalled ? R.string.tvPdfPromoTitle_open : R.string.tvPdfPromoTitle_install;
            tvTitle.setText(tvTitleResId);
            int ctaResId = isPdfReaderInstalled ? R.string.tvYes_open : R.string.tvYes_install;
            tvYes.setText(ctaResId);

            // With no MIME type on the intent, one is derived from the extension of the data path
            // through PdfAppParams. For example, "/docs/a.pdf" has its last dot at index 7, which
            // gives the extension "pdf".
            if (incomingIntent.getType() == null) {
                String lastPathSegment = incomingIntent.getData().getPath();
                if (lastPathSegment != null) {
                    int dotIndex = lastPathSegment.lastIndexOf('.');
                    // A path with no dot (-1) or a dot only at index 0 leaves the type unset.
                    if (dotIndex > 0) {
                        String extension = lastPathSegment.substring(dotIndex + 1);
                        String mimeType = new PdfAppParams(getContext()).getMimetype(extension);
                        incomingIntent.setDataAndType(incomingIntent.getData(), mimeType);
                    }
                }
            }

            // If the type is still unknown, the error is logged and shown and the dialog closes;
            // the confirm button is never wired in that case.
            if (incomingIntent.getType() == null) {
                String errorMsg = "" + incomingIntent;
                new StatisticsHelper().logError("Не удалось распознать mimetype файла для открытия PDF Reader", errorMsg);
                Toast.makeText(getContext(), R.string.err_failed_to_open_pdf_file, Toast.LENGTH_LONG).show();
                Log.e(LOG_TAG, errorMsg);
                dismissAllowingStateLoss();
                return;
            }

            tvYes.setOnClickListener(view -> {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Cleared first, so the dismissal that follows skips the cancel hint and
                    // event.
                    shouldNotifyDismiss = false;
                    String eventName;
                    if (isPdfReaderInstalled) {
                        if (view.getContext().getApplicationContext() instanceof App) {
                            // The book is recorded as last opened only when a real book id was
                            // passed and the application is the App subclass.
                            if (bookId != -1) {
                                App app = (App) view.getContext().getApplicationContext();
                                app.getBookManager().saveLastActionDateTimeAsync(view.getContext(), bookId, System.currentTimeMillis(), null);
                                app.getUserSettings().saveLastBookId(bookId);
                            }
                        }
                        PdfReaderAppController appController = new PdfReaderAppController(activity.getApplicationContext());
                        appController.passFileIntentToPDFReader(activity, pdfReaderRequestCode, incomingIntent);
                        // Only this branch closes the dialog. After the store page opens the
                        // dialog stays, and the next onStart rebinds it.
                        dismissAllowingStateLoss();
                        eventName = "Переход в pdf-ридер";
                    } else {
                        interAppUtils.openPlayStore(getContext(), pdfReaderPackageName);
                        eventName = "Переход в Google Play";
                    }
                    new StatisticsHelper().logPdfBannerEvent(eventName);
                }
            });
        }
    }
}
