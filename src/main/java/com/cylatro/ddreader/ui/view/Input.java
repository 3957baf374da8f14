/*
 * Hides the soft keyboard through one shared, eagerly made instance.
 */
package com.cylatro.ddreader.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The soft keyboard.
 */
public class Input {
    private static final Input instance = new Input();

    public static Input getInstance() {
        return instance;
    }

    public void hindInput(EditText editText, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The EditText's window token picks the window whose input is hidden, and flags 0 asks for
        // a plain hide.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
