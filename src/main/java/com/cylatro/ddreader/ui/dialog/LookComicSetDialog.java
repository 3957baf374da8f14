/*
 * Shows the comic reader's settings as a full-width dialog at the bottom of the screen with two
 * toggles. Each toggle writes its preference as soon as it changes. The saved state is applied
 * before any listener is attached, so opening the dialog writes nothing. The night toggle also
 * changes the activity's brightness at that moment.
 */
package com.cylatro.ddreader.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.ui.read.util.BrightnessUtil;
import com.cylatro.ddreader.utils.ShareUitls;

/**
 * The comic reader's settings: page turning by tapping the top and bottom thirds
 * ("fanye_ToggleButton", on by default) and night mode ("yejian_ToggleButton", off by default),
 * which dims the window at once.
 */
public class LookComicSetDialog {

    public static Dialog getLookComicSetDialog(final Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_look_comic_set);
        ToggleButton fanye = dialog.findViewById(R.id.dialog_look_comic_set_fanye);
        ToggleButton yejian = dialog.findViewById(R.id.dialog_look_comic_set_yejian);
        // These run before the listeners are set, so they write nothing and leave the brightness
        // unchanged. The defaults apply when the key has never been saved.
        fanye.setChecked(ShareUitls.getBoolean(activity, "fanye_ToggleButton", true));
        yejian.setChecked(ShareUitls.getBoolean(activity, "yejian_ToggleButton", false));
        fanye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ShareUitls.putBoolean(activity, "fanye_ToggleButton", isChecked);
            }
        });
        yejian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ShareUitls.putBoolean(activity, "yejian_ToggleButton", isChecked);
                // Passes 0 when night mode is switched on and -1 when it is switched off;
                // BrightnessUtil applies the value to this activity.
                BrightnessUtil.setBrightness(activity, isChecked ? 0 : -1);
            }
        });
        // The window layout is set after setContentView, so the dialog spans the full width, is as
        // tall as its content and sits at the bottom.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The caller gets a dialog already on screen.
        dialog.show();
        return dialog;
    }
}
