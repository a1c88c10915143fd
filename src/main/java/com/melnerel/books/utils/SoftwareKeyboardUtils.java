package com.melnerel.books.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows or hides the soft keyboard for an EditText; every argument may be null and then the
 * related step is skipped.
 */
public class SoftwareKeyboardUtils {

    /***
     * Opens the software keyboard for a given {@code targetEditText}
     *
     * @param targetEditText EditText to which keys types on keyboard will apply
     * @param windowAct Window for which to show software keyboard
     *
     * */
    public void openKeyboard(@Nullable EditText targetEditText, @Nullable Activity windowAct) {
        if(targetEditText != null && targetEditText.getContext() != null) {
            InputMethodManager imm = (InputMethodManager) targetEditText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            // show keyboard
            if(imm!=null)
                imm.toggleSoftInputFromWindow(targetEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

            // focus on edittext
            if(targetEditText.requestFocus() && windowAct != null)
                windowAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Closes the software keyboard
     *
     * @param targetEditText EditText to which keys types on keyboard to apply for hiding action
     * @param windowAct Window for which to hide keyboard
     *
     */
    public void closeKeyboard(@Nullable EditText targetEditText, @Nullable Activity windowAct) {
        if(targetEditText != null && targetEditText.getContext() != null){
            InputMethodManager imm = (InputMethodManager) targetEditText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            // hide software keyboard
            if(imm!=null)
                imm.hideSoftInputFromWindow(targetEditText.getApplicationWindowToken(), 0);

            // The hidden state is applied to the window even when no input manager was found.
            if (windowAct != null)
                windowAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }
}
