package com.melnerel.books.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.melnerel.books.R;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class InterAppUtils {
    private static final String TAG="InterAppUtils";

    /**
     * Opens the Google PlayStore at the app's page
     *
     * @param context Context to use
     * @param packageName package name of the app for which to open page
     * */
    public void openPlayStore(@NonNull Context context, @NonNull String packageName) {
        // try to open in PlayStore app, if not, open in browser
        try
        {
            // The market scheme is handled only by a store app; when none is installed the web
            // page is the fallback.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)));
        } catch (ActivityNotFoundException anfe) {
            try
            {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageName)));
            } catch (ActivityNotFoundException anfe2) {
                // Both targets failed, so the user gets a short toast instead of an uncaught
                // exception.
                Toast.makeText(context, R.string.err_failed_to_open_app_page_in_play_store, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /***
     * Opens compatible mail app on the device to sent an email
     *
     * @param context Context to use
     * @param chooserTitle Title of the dialog window chooser
     * @param destinationEmail Email address to sent email to
     * @param emailSubject Subject of the email
     * @param emailBody Body text of the email
     * */
    public void openMailApp(@NonNull Context context, @NonNull String chooserTitle, @NonNull String destinationEmail, @Nullable String emailSubject, @Nullable String emailBody) {
        openMailApp(context, chooserTitle, destinationEmail, emailSubject, emailBody, null);
    }

    /***
     * Opens compatible mail app on the device to sent an email
     *
     * @param context Context to use
     * @param chooserTitle Title of the dialog window chooser
     * @param destinationEmail Email address to sent email to
     * @param emailSubject Subject of the email
     * @param emailBody Body text of the email
     * @param fileToAttach Optional file to attach
     * */
    public void openMailApp(@NonNull Context context, @NonNull String chooserTitle, @NonNull String destinationEmail, @Nullable String emailSubject, @Nullable String emailBody, @Nullable File fileToAttach) {
        // ACTION_SENDTO with a mailto data URI limits the chooser to mail apps; the address is
        // also sent in EXTRA_EMAIL for apps that read only the extra.
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", destinationEmail, null));
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{destinationEmail});
        // Null subject and body become empty strings so the extras are always present as text.
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject == null ? "" : emailSubject);
        mailIntent.putExtra(Intent.EXTRA_TEXT, emailBody == null ? "" : emailBody);
        mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The attachment is passed as a file URI; no existence or readability check is made here.
        if (fileToAttach != null)
            mailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileToAttach));

        // The chooser is started without a resolution check, so ActivityNotFoundException can
        // reach the caller.
        context.startActivity(Intent.createChooser(mailIntent, chooserTitle));
    }

    /***
     * Opens compatible mail app on the device to sent an email
     *
     * @param context Context to use
     * @param chooserTitle Title of the dialog window chooser
     * @param destinationEmail Email address to sent email to
     * @param emailSubject Subject of the email
     * @param emailBody Body text of the email
     * @param filesToAttach Optional files to attach
     * @throws ActivityNotFoundException When intent resolution fails
     * */
    public void openMailAppWithMultiAttachments(@NonNull Context context, @NonNull String chooserTitle, @NonNull String destinationEmail, @Nullable String emailSubject, @Nullable String emailBody, @Nullable File... filesToAttach) throws ActivityNotFoundException {
        // One file counts as an attachment; more than one switches to ACTION_SEND_MULTIPLE, e.g. 3
        // files give a multi-send intent, 1 file a plain SENDTO.
        boolean hasFilesToAttach = filesToAttach != null && filesToAttach.length >= 1;
        boolean hasMultipleFiles = hasFilesToAttach && filesToAttach.length > 1;

        Intent mailIntent = hasMultipleFiles ? new Intent(Intent.ACTION_SEND_MULTIPLE, Uri.fromParts("mailto", destinationEmail, null)) : new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", destinationEmail, null));
        // The mailto data is set again here for both actions.
        mailIntent.setData(Uri.fromParts("mailto", destinationEmail, null));

        // The multi-send intent is typed as message/rfc822 so mail apps match it by type.
        if (hasMultipleFiles)
            mailIntent.setType("message/rfc822");

        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{destinationEmail});
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject == null ? "" : emailSubject);
        mailIntent.putExtra(Intent.EXTRA_TEXT, emailBody == null ? "" : emailBody);
        mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (hasFilesToAttach)
        {
            if (hasMultipleFiles)
            {
                ArrayList<Uri> urisList = new ArrayList<>();
                for (File file : filesToAttach)
                {
                    // Null, missing or unreadable files are dropped, so the sent list can be
                    // shorter than the input.
                    if (file != null && file.exists() && file.canRead())
                        urisList.add(Uri.fromFile(file));
                }

                // If every file was dropped, no EXTRA_STREAM is added and the mail goes without
                // attachments.
                if (urisList.size() > 0)
                    mailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, urisList);
            } else {
                // A single null file is skipped; a non-null one is attached without an existence
                // check.
                if (filesToAttach[0] != null)
                    mailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filesToAttach[0]));
            }
        }

        context.startActivity(Intent.createChooser(mailIntent, chooserTitle));
    }

    /***
     * Opens a link in an app that can view it, usually a browser
     *
     * @param context Context to use
     * @param url Link to web resource to open in browser
     *
     * @return true if link was opened, false otherwise
     * */
    public boolean openUrlInBrowser(@NonNull Context context, @NonNull String url) {
        // set the intent action and data for link
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        boolean urlOpened = false;

        // verify if there is an app to open it and if so open the link in browser
        if ((new InterAppUtils()).hasAppToProcessIntent(context, browserIntent))
        {
            context.startActivity(browserIntent);
            urlOpened = true;
        }

        return urlOpened;
    }

    /**
     * Checks if an app is installed
     *
     * @param context Context to use
     * @param packageName Package name of the app to check
     *
     * @return true means if installed app and false otherwise
     * */
    public boolean isAppInstalled(@NonNull Context context, @NonNull String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            // Only the thrown NameNotFoundException is used as the signal; the returned info is
            // ignored.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        }catch (PackageManager.NameNotFoundException namEx) {
            return false;
        }
    }

    /***
     * Checks whether an app exists on the device to handle the given intent
     *
     * @param context Context to use
     * @param intent Intent to check
     *
     * @return true if an app exists on the device to process the intent or false otherwise
     * */
    public boolean hasAppToProcessIntent(@NonNull Context context, @NonNull Intent intent) {
        List<ResolveInfo> appToHandlePendingIntentList = queryIntentSupportingActivities(context, intent);
        return appToHandlePendingIntentList != null && appToHandlePendingIntentList.size() > 0;
    }

    /***
     * Returns the activities that can process a given intent
     *
     * @param context Context to use
     * @param intent Intent for which to check for processing apps
     *
     * @return List of activities that can process the intent parameter or null if no package manager is available
     * */
    @Nullable
    public List<ResolveInfo> queryIntentSupportingActivities(@NonNull Context context, @NonNull Intent intent) {
        PackageManager packageManager = context.getPackageManager();

        // A null package manager yields null, which hasAppToProcessIntent treats as no handler.
        return packageManager != null ? packageManager.queryIntentActivities(intent, 0) : null;
    }

    /***
     * Shares a file with a given app
     *
     * @param activity Activity to which result should be sent
     * @param filePath File path to share with the app
     * @param appPackageName Package name of the app which will handle the file
     * @param mimeType file Mime type to set
     * @param requestCode Intent request code to use
     * @param extrasBundle Intent extra bundle
     *
     * @throws Exception on failure
     * */
    public void shareFileWithAnotherApp(@NonNull Activity activity, @NonNull String filePath, @NonNull String appPackageName, @NonNull String mimeType, int requestCode, @Nullable Bundle extrasBundle) throws Exception {
        // Constructing Uri object from filePath
        Uri contentUri = toFileUri(filePath);

        // An unreadable or missing path gives a null URI and the method returns quietly without
        // starting anything.
        if (contentUri != null) {
            // setPackage restricts resolution to the given app, so a missing app surfaces as an
            // exception from the start call.
            Intent openAppIntent = new Intent(Intent.ACTION_VIEW, contentUri)
                            .setPackage(appPackageName)
                            .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            .addCategory(Intent.CATEGORY_DEFAULT)
                            .setDataAndType(contentUri, mimeType);

            if(extrasBundle != null)
                openAppIntent.putExtras(extrasBundle);

            try {
                // Failures are logged and rethrown so the caller decides how to react.
                activity.startActivityForResult(openAppIntent, requestCode);
            }catch (Exception intentExecEx) {
                Log.e(TAG, "shareFileWithAnotherApp: Failed to open app for intent = " + openAppIntent, intentExecEx);
                throw intentExecEx;
            }
        }
    }

    /***
     * Creates an intent of the type ACTION_VIEW to display a file given its filePath
     *
     * @param filePath Path to the file to display/view
     * @param mimeType Mime type that an app must support to be shown in the chooser screen
     *
     * @return Intent for viewing the file given its filePath
     *
     * @throws NullPointerException if the path is not a readable file
     * */
    @NonNull
    public Intent createFileViewActionIntent(@NonNull String filePath, @Nullable String mimeType) throws NullPointerException{
        // toFileUri returns null for directories, missing and unreadable files.
        Uri fileUri = toFileUri(filePath);

        if (fileUri != null)
            return new Intent()
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setAction(Intent.ACTION_VIEW)
                .setDataAndType(fileUri, mimeType)
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        else
            throw new NullPointerException("Generated fileUri is null for filePath = " + filePath);
    }

    /***
     * Utility method to pass on a pending intent to another app
     * The actual destination app for the intent, specified by the pkgName param is set
     * The runtime will send this intent to the given pkgName
     *
     * @param activity Activity to which result should be sent
     * @param pkgName Package name of the app/component to pass to
     * @param pendingIntent Pending intent to pass to the app
     * @param requestCode Request code to use for the pending intent
     *
     * @throws Exception If and when Intent execution fails
     */
    public void passIntentToAnotherApp(@NonNull Activity activity, @NonNull String pkgName, @NonNull Intent pendingIntent, int requestCode) throws Exception {
        Uri pdfContentUri = pendingIntent.getData();
        String pdfMimeType = pendingIntent.getType();

        // The copy drops any explicit component so that only the package decides the target app.
        Intent openSystemFileIntent = new Intent(pendingIntent)
                                        .setComponent(null)
                                        .setPackage(pkgName)
                                        .setDataAndType(pdfContentUri, pdfMimeType)
                                        .setFlags((pendingIntent.getFlags() & ~Intent.FLAG_ACTIVITY_FORWARD_RESULT) | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            activity.startActivityForResult(openSystemFileIntent, requestCode);
        }catch (Exception intentExecEx) {
            Log.e(TAG, "passIntentToAnotherApp: Failed to open app for intent = " + pendingIntent, intentExecEx);
            throw intentExecEx;
        }
    }

    /***
     * Utility method to pass on a pending intent to another app/component
     * The actual destination component for the intent, specified by the pkgName and activityClassName params is set
     * The runtime will send this intent to the given component
     *
     * @param context Context to use
     * @param pkgName Package name of the app/component to pass to
     * @param activityClassName Name of activity to start
     * @param pendingIntent Pending intent to pass to the app
     *
     * @throws Exception If and when Intent execution fails
     */
    public void passIntentToAnotherApp(@NonNull Context context, @NonNull String pkgName, @NonNull String activityClassName, @NonNull Intent pendingIntent) throws Exception {
        Uri pdfContentUri = pendingIntent.getData();
        String pdfMimeType = pendingIntent.getType();

        Intent openSystemFileIntent = new Intent();
        // An explicit component targets one activity; only action, data, type and filtered flags
        // are carried over, not extras.
        openSystemFileIntent.setComponent(new ComponentName(pkgName, activityClassName))
                                .setAction(pendingIntent.getAction())
                                .setDataAndType(pdfContentUri, pdfMimeType)
                                .setFlags(pendingIntent.getFlags() & ~Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        try {
            context.startActivity(openSystemFileIntent);
        }catch (Exception intentExecEx) {
            Log.e(TAG, "passIntentToAnotherApp: Failed to start activity " + activityClassName + " for intent = " + pendingIntent, intentExecEx);
            throw intentExecEx;
        }
    }

    /***
     * Copies a text value to the clipboard
     *
     * @param context Context to use
     * @param text Text to copy
     *
     * @return true is text was copied to clipboard, false otherwise
     * */
    public boolean copyTextToClipboard(@NonNull Context context, @NonNull String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is built from the application info name, which may be null.
        ClipData clipData = ClipData.newPlainText("Text from " + context.getApplicationInfo().name + " app", text);

        if (clipboardManager != null)
            clipboardManager.setPrimaryClip(clipData);

        // True only means a clipboard service was found; the copy itself is not confirmed.
        return clipboardManager != null;
    }

    /**
     * Shares a string using any app that is available on the device
     *
     * @param context Context to use
     * @param stringValue String value to share
     * @param chooserDialogTitle Title of the choose dialog window. Pass {@code null} for no title
     * */
    public void shareText(@NonNull Context context, @NonNull String stringValue, @Nullable String chooserDialogTitle) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, stringValue);

        // A null title gives a chooser without a title.
        context.startActivity(Intent.createChooser(sendIntent, chooserDialogTitle));
    }

    /**
     * Writes the bitmap to shared images and opens a share chooser; returns false without storage
     * permission or when the write fails, and then no chooser is shown.
     */
    public boolean shareImage(@NonNull Context context, @NonNull Bitmap bitmap) {
        boolean shareResult = false;

        if (DynamicPermissionsHelper.checkPermissionIsGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "title");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The image entry is inserted before writing; if the write fails the entry is left in
            // place.
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream outputStream;

            if (uri != null) {
                try {
                    outputStream = context.getContentResolver().openOutputStream(uri);
                    if (outputStream != null) {
                        // Quality 100 is the highest JPEG quality, giving the largest files.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.close();
                        shareResult = true;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to share image", e);
                }
            }

            if(shareResult)
            {
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                context.startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
        }

        return shareResult;
    }

    /***
     * Converts a file path to a file URI
     *
     * @param filePath File path
     *
     * @return the file URI, or null if the path is not a readable file
     * */
    private Uri toFileUri(String filePath) {
        File file = new File(filePath);
        // Only readable regular files give a URI; everything else yields null.
        return file.isFile() && file.exists() && file.canRead() ? Uri.fromFile(file) : null;
    }
}
