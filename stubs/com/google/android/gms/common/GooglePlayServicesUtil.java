// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (play-services-base): a plain dialog naming
// the error code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		// Always gives a dialog, even for codes where the real call gives null.
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
	}
}
