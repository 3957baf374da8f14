package com.cylatro.ddreader.ui.read.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Sets the brightness of the reader's window only, so no system setting or permission is needed.
 */
public class BrightnessUtil {

    /**
     * brightness is 0 (darkest, night mode) to 255; a negative value gives the system's brightness
     * back to the window.
     */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.min(brightness, 255) / 255f;
        activity.getWindow().setAttributes(params);
    }
}
