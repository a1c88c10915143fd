/*
 * Checks how a PDF book in the library is opened. With no PDF reader app installed, tapping its
 * row shows the promo dialog with the install title. Once a package with the configured PDF reader
 * name is installed, the same tap starts a VIEW intent aimed at that package, with the PDF's path
 * as data and application/pdf as type.
 */
package com.melnerel.books.gui.misc;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.melnerel.books.App;
import com.melnerel.books.AppDriver;
import com.melnerel.books.R;
import com.melnerel.books.gui.LibraryScreen;
import com.melnerel.books.gui.fragments.PromoDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PdfReaderAppControllerTest {
    @Test
    public void aPdfBookGoesToThePdfAppAndThePromoDialogShowsWhenNoPdfAppIsInstalled() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // A PDF in the library, as a download in the app's browser leaves it.
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "guide.pdf");
        pdf.getParentFile().mkdirs();
        // The content is only a PDF header and trailer. The test checks the file's path and the
        // intent built from it, not how the file renders.
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
        }
        // Adding the file before the launch makes the library show a row titled with the file name
        // without its extension.
        app.getBookManager().addFileToLibrary(app, pdf.getPath());
        // Storage read permission is granted before the launch that lists the library.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FragmentActivity main = (FragmentActivity) AppDriver.launch();
        View row = LibraryScreen.row(main, "guide");

        row.performClick();
        AppDriver.settle(500);
        DialogFragment promo = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(PromoDialogFragment.class.getName());
        assertTrue(AppDriver.texts(promo.getDialog().getWindow().getDecorView())
                .contains(main.getString(R.string.tvPdfPromoTitle_install)));
        promo.dismiss();

        PackageInfo pdfApp = new PackageInfo();
        // The package name comes from the same string resource the app reads, so the installed
        // package matches the one it looks for.
        pdfApp.packageName = main.getString(R.string.pdf_reader_package_name);
        shadowOf(app.getPackageManager()).installPackage(pdfApp);
        // Same tap as before; only the installed package has changed.
        row.performClick();
        AppDriver.settle(500);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(pdfApp.packageName, opened.getPackage());
        assertEquals("application/pdf", opened.getType());
        // The intent's data path must be the file's own path in Downloads.
        assertEquals(pdf.getPath(), opened.getData().getPath());
    }
}
