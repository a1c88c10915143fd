/*
 * Declares one callback that takes an activity result's request code, result code and Intent, and
 * returns a boolean.
 */
package com.melnerel.books.utils;

import android.content.Intent;

public interface IOnActivityResultListener {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
