// Stand-in for the Tencent GDT ad SDK: what every stand-in ad shares (answers on the main looper, ad text made from the ids).
package com.qq.e.comm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public final class StandInAds {
    private StandInAds() {
    }

    /** A load always answers later on the main looper, never inside the call. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The service fills any placement it is given; an empty one gets no ad. */
    public static boolean fills(String posId) {
        return !TextUtils.isEmpty(posId);
    }

    public static AdError noAd(String posId) {
        // 5004: GDT's "no ad matched".
        return new AdError(5004, "no ad for placement '" + posId + "'");
    }

    public static String title(String posId) {
        return "GDT " + posId;
    }

    public static String desc(String appId, String posId) {
        return "Ad of app " + appId + " at placement " + posId;
    }

    public static String url(String appId, String posId, String what) {
        return "gdt://" + appId + "/" + posId + "/" + what;
    }

    /** The ad's visible face: its title and description. */
    public static TextView card(Context context, String appId, String posId) {
        TextView card = new TextView(context);
        card.setText(title(posId) + "\n" + desc(appId, posId));
        card.setGravity(Gravity.CENTER);
        card.setBackgroundColor(Color.WHITE);
        card.setTextColor(Color.BLACK);
        card.setPadding(24, 24, 24, 24);
        return card;
    }

    /** A full-screen-style ad shown in a dialog: shown/clicked/closed go to the given actions. */
    public static Dialog dialog(Activity activity, String appId, String posId, final Runnable shown,
                                View.OnClickListener clicked, final Runnable closed) {
        Dialog dialog = new Dialog(activity);
        TextView card = card(activity, appId, posId);
        card.setOnClickListener(clicked);
        dialog.setContentView(card);
        dialog.setOnShowListener(d -> shown.run());
        dialog.setOnDismissListener(d -> closed.run());
        dialog.show();
        return dialog;
    }
}
