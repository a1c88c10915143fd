/*
 * Opens a translation view for selected text through other installed apps. On Android M and later
 * it first looks among the ACTION_PROCESS_TEXT handlers for one fixed translator package and
 * targets that app directly. If that gives nothing usable, it falls back to a dictionary search
 * intent. If no activity handles that either, it asks the user whether to open the store page for
 * a translator app. Every app lookup and the store launch go through the injected InterAppUtils.
 */
package com.melnerel.books.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;

import com.melnerel.books.R;

import java.util.List;

public class TranslatorAppLauncher {
    private final InterAppUtils interAppUtils;

    public TranslatorAppLauncher(@NonNull InterAppUtils interAppUtils) {
        this.interAppUtils = interAppUtils;
    }

    public void openTranslationScreen(@NonNull final Activity activity, @NonNull final String text) {
        // Empty text does nothing at all, not even the install prompt.
        if (text.length() > 0) {
            Intent processTextIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //search for app, supporting ACTION_PROCESS_TEXT
                processTextIntent = buildProcessTextIntent(activity, text);
            }
            // The explicit intent is used only when it was built and a handler still resolves for
            // it; otherwise control drops to the dictionary path.
            if (processTextIntent != null && interAppUtils.hasAppToProcessIntent(activity, processTextIntent)) {
                activity.startActivity(processTextIntent);
            } else {
                //search for dictionary app supporting Colordict intent
                Intent translatorIntent = buildDictionaryIntent(text);
                List<ResolveInfo> apps = interAppUtils.queryIntentSupportingActivities(activity, translatorIntent);
                // A null or empty query result means no activity handles the dictionary search.
                if (apps == null || apps.size() <= 0) {
                    //and suggest to install one of them
                    String dictHintMessage = "Install compatible dictionary app for in-reader translation?";
                    String appPackageName;
                    // The package shown in the store depends on the platform level. M and later
                    // get the same translator package that the process-text path looks for; older
                    // versions get the package from resources.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        appPackageName = "com.google.android.apps.translate";
                    } else {
                        appPackageName = activity.getString(R.string.package_app_translator);
                    }
                    new AlertDialog.Builder(activity)
                            .setMessage(dictHintMessage)
                            .setCancelable(true)
                            .setPositiveButton(R.string.btnYes, (dialog, which) -> {
                                interAppUtils.openPlayStore(activity, appPackageName);
                            })
                            .setNegativeButton(R.string.btnCancel, null)
                            .show();
                } else {
                    // The enter animation depends on the match count: more than one handler gets
                    // the rise-from-bottom animation and exactly one gets the right-to-left slide.
                    // The exit animation is the no-op one in both cases.
                    Bundle options = apps.size() > 1 ?
                            ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.slide_in_rise_above_bottom, R.anim.dummy_do_nothing).toBundle() :
                            ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.slide_in_right_to_left, R.anim.dummy_do_nothing).toBundle();
                    ActivityCompat.startActivity(activity, translatorIntent, options);
                }
            }
        }
    }

    /**
     * Queries every text/plain ACTION_PROCESS_TEXT handler. When one belongs to the fixed
     * translator package, it turns the query intent itself into an explicit intent for that
     * activity, carrying the text. If several activities of that package match, the last one wins,
     * because each match overwrites the component. Returns null when no match set a component.
     */
    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.M)
    private Intent buildProcessTextIntent(@NonNull final Activity activity, @NonNull final String text) {
        String packageName;
        String className;
        Intent result = new Intent().setAction(Intent.ACTION_PROCESS_TEXT).setType("text/plain");
        List<ResolveInfo> findResult = interAppUtils.queryIntentSupportingActivities(activity, result);
        if (findResult != null) {
            for (ResolveInfo info : findResult) {
                packageName = info.activityInfo.packageName;
                if ("com.google.android.apps.translate".equals(packageName)) {
                    className = info.activityInfo.name;
                    result.setComponent(new ComponentName(packageName, className))
                            .setAction(Intent.ACTION_PROCESS_TEXT)
                            .putExtra(Intent.EXTRA_PROCESS_TEXT, text)
                            .putExtra("key_from_floating_window", false);
                }
            }
        }
        return result.getComponent() != null ? result : null;
    }

    /**
     * Builds an implicit dictionary search intent holding the query text plus layout extras. The
     * extras ask for a non-fullscreen window at the bottom with 50 px margins on every side, width
     * -1 and height 700.
     */
    @NonNull
    private Intent buildDictionaryIntent(@NonNull final String text) {
        Intent translatorIntent = new Intent("colordict.intent.action.SEARCH");
        translatorIntent.putExtra("EXTRA_QUERY", text);
        translatorIntent.putExtra("EXTRA_FULLSCREEN", false);
        translatorIntent.putExtra("EXTRA_GRAVITY", Gravity.BOTTOM);
        translatorIntent.putExtra("EXTRA_MARGIN_LEFT", 50);
        translatorIntent.putExtra("EXTRA_MARGIN_RIGHT", 50);
        translatorIntent.putExtra("EXTRA_MARGIN_TOP", 50);
        translatorIntent.putExtra("EXTRA_MARGIN_BOTTOM", 50);
        translatorIntent.putExtra("EXTRA_WIDTH", -1);
        translatorIntent.putExtra("EXTRA_HEIGHT", 700);
        return translatorIntent;
    }
}
