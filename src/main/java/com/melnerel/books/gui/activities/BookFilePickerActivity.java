/*
 * Starts a file picker that returns the chosen files to its caller and hides files whose extension
 * is not in a given set. openPickerActivityForResult packs the picker options and the extensions
 * array into the launching intent. The base activity then calls getFragment, which creates
 * BookFilePickerFragment. That fragment reads the array back in onAttach and applies it in
 * isItemVisible. The extension set lives only in the launching intent, so a picker started without
 * that extra filters nothing beyond the library's own rules.
 */
package com.melnerel.books.gui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.melnerel.books.utils.files.FileUtils;
import com.nononsenseapps.filepicker.AbstractFilePickerFragment;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.nononsenseapps.filepicker.FilePickerFragment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * File picker that lists folders and only the files with the given extensions (without dot).
 */
public class BookFilePickerActivity extends FilePickerActivity {

    /**
     * Intent key under which the String[] of extensions travels from openPickerActivityForResult
     * to the fragment's onAttach.
     */
    private static final String EXTRA_FILE_EXTENSIONS = "file_extensions";

    /**
     * The result goes to the fragment when one is given, otherwise to the activity.
     */
    public static void openPickerActivityForResult(@NonNull Activity activity, @Nullable Fragment fragment,
                                                   @NonNull String[] extensions, int requestCode,
                                                   boolean singleFile, boolean singleClick) {
        Intent intent = new Intent(activity, BookFilePickerActivity.class);
        intent.putExtra(EXTRA_MODE, MODE_FILE);
        // Inverted on purpose: singleFile=true puts EXTRA_ALLOW_MULTIPLE=false.
        intent.putExtra(EXTRA_ALLOW_MULTIPLE, !singleFile);
        intent.putExtra(EXTRA_SINGLE_CLICK, singleClick);
        // Folder creation is switched off, so the picker only browses and selects.
        intent.putExtra(EXTRA_ALLOW_CREATE_DIR, false);
        // Browsing starts at the root of external storage.
        intent.putExtra(EXTRA_START_PATH, Environment.getExternalStorageDirectory().getPath());
        intent.putExtra(EXTRA_FILE_EXTENSIONS, extensions);
        // Starting through the fragment makes that fragment's onActivityResult receive the picked
        // files under requestCode.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The base activity calls this to build its screen; returning the subclass brings in the
     * extension filter while passing the same arguments the stock fragment would get.
     */
    @Override
    protected AbstractFilePickerFragment<File> getFragment(String startPath, int mode, boolean allowMultiple,
                                                           boolean allowCreateDir, boolean allowExistingFile,
                                                           boolean singleClick) {
        BookFilePickerFragment fragment = new BookFilePickerFragment();
        fragment.setArgs(startPath, mode, allowMultiple, allowCreateDir, allowExistingFile, singleClick);
        return fragment;
    }

    /**
     * Stock file fragment plus an extension filter; extensions stays null until onAttach runs.
     */
    public static class BookFilePickerFragment extends FilePickerFragment {
        private final FileUtils fileUtils = new FileUtils();
        @Nullable
        private Set<String> extensions;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The cast relies on the host being an Activity, which holds for
            // BookFilePickerActivity; the extras come from the intent that launched it.
            String[] given = ((Activity) context).getIntent().getStringArrayExtra(EXTRA_FILE_EXTENSIONS);
            // A missing extra leaves null, which means no extension filtering; otherwise the array
            // becomes a set for lookups.
            extensions = given != null ? new HashSet<>(Arrays.asList(given)) : null;
        }

        @Override
        protected boolean isItemVisible(File file) {
            // Folders always pass the extension test so the user can descend into them; a file
            // must pass the base check and, when a set exists, FileUtils.checkFileExtension.
            return super.isItemVisible(file)
                    && (isDir(file) || extensions == null || fileUtils.checkFileExtension(file, extensions));
        }
    }
}
