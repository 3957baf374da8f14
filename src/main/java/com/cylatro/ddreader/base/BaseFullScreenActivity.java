/*
 * Makes the window full-screen before the shared BaseActivity setup runs.
 */
package com.cylatro.ddreader.base;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * A BaseActivity whose window hides the status bar.
 */
public abstract class BaseFullScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate, so the flag is already on the window when
        // BaseActivity sets the content view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
}
