/*
 * Builds a plain-text share from the optional text and the UMWeb's title, description and URL,
 * then opens the system chooser with that body and the title as subject.
 */
package com.cylatro.ddreader.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cylatro.ddreader.R;
import com.umeng.socialize.media.UMWeb;

/**
 * Shares a link through Android's share sheet.
 */
public class MyShare {

    /**
     * text, when not empty, goes before the link's title, description and URL.
     */
    public static void Share(Activity activity, String text, UMWeb web) {
        StringBuilder body = new StringBuilder();
        // Null or empty parts are skipped and the rest are joined by newlines, so null text, title
        // T, an empty description and URL U give "T\nU".
        for (String part : new String[]{text, web.getTitle(), web.getDescription(), web.toUrl()}) {
            if (!TextUtils.isEmpty(part)) {
                if (body.length() > 0) {
                    body.append('\n');
                }
                body.append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        activity.startActivity(Intent.createChooser(intent, LanguageUtil.getString(activity, R.string.myshare_title)));
    }
}
