/*
 * Shows the shelf question for a comic as a dialog that only its two buttons can close. A yes
 * updates the comic, stores it and announces the change before leaving the reader.
 */
package com.cylatro.ddreader.ui.read.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.eventbus.RefreshComicShelf;
import com.cylatro.ddreader.eventbus.RefreshShelf;
import com.cylatro.ddreader.model.Comic;
import com.cylatro.ddreader.utils.LanguageUtil;
import com.cylatro.ddreader.utils.ObjectBoxUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Asked when a reader closes a book that is not on the shelf.
 */
public class IsNeedToAddShel {

    /**
     * Adds the comic to the shelf or not, as the user answers, and finishes the activity either way.
     */
    public static void askIsNeedToAddComicShelf(final Activity activity, final Comic comic) {
        // Not cancelable, so a back press or outside tap cannot dismiss it without an answer.
        new AlertDialog.Builder(activity)
                .setMessage(LanguageUtil.getString(activity, R.string.IsNeedToAddShel_ask))
                .setPositiveButton(LanguageUtil.getString(activity, R.string.IsNeedToAddShel_add), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before saving, so the stored record carries the
                        // collected state.
                        comic.is_collect = 1;
                        ObjectBoxUtils.addData(comic, Comic.class);
                        // The event is posted before finish, so listeners get it while this
                        // activity is still running.
                        EventBus.getDefault().post(new RefreshShelf(1, null, new RefreshComicShelf(comic, 1)));
                        activity.finish();
                    }
                })
                .setNegativeButton(LanguageUtil.getString(activity, R.string.IsNeedToAddShel_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A no leaves the comic unsaved and its flag unchanged.
                        activity.finish();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
