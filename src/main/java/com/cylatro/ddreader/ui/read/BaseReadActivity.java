package com.cylatro.ddreader.ui.read;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Reading bookkeeping shared by the readers.
 */
public class BaseReadActivity {

    /**
     * Records that a book was opened today, for the "read two books" daily task: the ids of the
     * distinct books read today are kept under today's date, and older days are dropped.
     */
    public static void ReadTwoBook(Activity activity, long bookId) {
        SharedPreferences preferences = activity.getSharedPreferences("ReadTwoBook", Context.MODE_PRIVATE);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        Set<String> ids = new HashSet<>(preferences.getStringSet(today, new HashSet<String>()));
        if (ids.add(String.valueOf(bookId))) {
            preferences.edit().clear().putStringSet(today, ids).apply();
        }
    }
}
