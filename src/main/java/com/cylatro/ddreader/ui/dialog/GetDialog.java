/*
 * Builds dialogs from localized string resources. Its one method shows the privacy consent dialog
 * at once and returns it already on screen.
 */
package com.cylatro.ddreader.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.utils.LanguageUtil;

public class GetDialog {

    /**
     * Called only when the user taps the agree button.
     */
    public interface OkCommit {
        void success();
    }

    /**
     * The privacy consent asked before first use. It cannot be dismissed: accepting calls
     * okCommit.success(), refusing closes the activity.
     */
    public static AlertDialog PraviteDialog(final Activity activity, final OkCommit okCommit) {
        // show() is called here, so the dialog is on screen when returned. The message is the
        // privacy text with the app name filled into its format placeholder. An AlertDialog button
        // dismisses the dialog and then runs its listener.
        return new AlertDialog.Builder(activity)
                .setTitle(LanguageUtil.getString(activity, R.string.dialog_privacy_title))
                .setMessage(String.format(LanguageUtil.getString(activity, R.string.dialog_privacy_content), LanguageUtil.getString(activity, R.string.app_name)))
                .setCancelable(false)
                .setPositiveButton(LanguageUtil.getString(activity, R.string.dialog_privacy_agree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        okCommit.success();
                    }
                })
                .setNegativeButton(LanguageUtil.getString(activity, R.string.dialog_privacy_disagree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Besides agreeing, finishing the activity is the only way out, since
                        // setCancelable(false) blocks the back key and outside taps.
                        activity.finish();
                    }
                })
                .show();
    }
}
