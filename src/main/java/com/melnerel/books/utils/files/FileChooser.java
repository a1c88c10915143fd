/*
 * Opens a picker activity for one or more files and turns its result into a list of file-system
 * paths. Only one request can be outstanding at a time: launching records the request code, and
 * reading the result or calling clear() releases it. The result handler reads multi-file results
 * from ClipData on API 16 and up, and from a string-list extra of URIs on older versions. It reads
 * single-file results from the intent's data URI.
 */
package com.melnerel.books.utils.files;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.nononsenseapps.filepicker.Utils;
import com.melnerel.books.gui.activities.BookFilePickerActivity;
import com.melnerel.books.utils.Log;

import java.util.ArrayList;

public class FileChooser {

    private static final String TAG = FileChooser.class.getSimpleName();
    /**
     * Null means no request is waiting for a result. A non-null value blocks further launches
     * until getFilesListFromActivityResult matches it or clear() is called.
     */
    private Integer pendingRequestCode;

    public FileChooser() {
    }

    /**
     * Opens file picker for selecting a single file
     */
    public void selectSingleFile(@NonNull Activity activity, @Nullable Fragment fragment, @NonNull String[] types, int requestCode) {
        launchPicker(activity, fragment, types, requestCode, true);
    }

    public void selectFiles(@NonNull Activity activity,  @Nullable Fragment fragment, @NonNull String[] types, int requestCode) {
        launchPicker(activity, fragment, types, requestCode, false);
    }

    /**
     * Returns list of selected files after file choosing complete
     *
     * @param requestCode Request code received from "onActivityResult" call
     * @param resultCode  Result code received from "onActivityResult" call
     * @param data        Intent data received in "onActivityResult" call
     * @return list
     */
    @Nullable
    public ArrayList<String> getFilesListFromActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A result with a different request code while one is pending returns null and keeps the
        // pending code, so a later matching result can still be read. When nothing is pending, any
        // request code is accepted.
        if (pendingRequestCode == null || pendingRequestCode == requestCode) {
            pendingRequestCode = null;
            // A cancelled result or missing intent yields null. A successful result with no URIs
            // yields an empty list, not null.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> list = new ArrayList<>();
                // Whether the result holds several files is taken from the flag in the returned
                // intent, not from which select method started the request.
                if (data.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        ClipData clipData = data.getClipData();
                        if (clipData != null) {
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                list.add(Utils.getFileForUri(item.getUri()).getPath());
                            }
                        }
                    } else {
                        ArrayList<String> parcelableArrayListExtra = data.getStringArrayListExtra
                                ("nononsense.intent.PATHS");
                        if (parcelableArrayListExtra != null) {
                            for (String s : parcelableArrayListExtra) {
                                // Each entry is a URI string that is parsed back into a Uri before
                                // being mapped to a file path.
                                list.add(Utils.getFileForUri(android.net.Uri.parse(s)).getPath());
                            }
                        }
                    }
                } else {
                    if (data.getData() != null) {
                        list.add(Utils.getFileForUri(android.net.Uri.parse(data.getData().toString())).getPath());
                    }
                }
                return list;
            }
        }
        return null;
    }

    public void clear() {
        pendingRequestCode = null;
    }

    /**
     * The single-file flag is passed to both trailing picker arguments.
     */
    private void launchPicker(@NonNull Activity activity, @Nullable Fragment fragment, @NonNull String[] types, int requestCode, boolean singleFile) {
        if (pendingRequestCode == null) {
            pendingRequestCode = requestCode;
            BookFilePickerActivity.openPickerActivityForResult(activity, fragment, types, requestCode, singleFile, singleFile);
        } else {
            Log.w(TAG, "Object already have request without result. Additional requests are ignored");
        }
    }
}
