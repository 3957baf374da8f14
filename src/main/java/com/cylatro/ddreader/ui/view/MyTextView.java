/*
 * Shows strings that use "###" as a section marker. Style 8 strips the marker and uses it only to
 * pick a red or gray text color. Style 1 colors the second section, and styles 2 and 3 enlarge and
 * bold the middle section. setMyText records the style in styleType, and setMyTextColor reads that
 * stored value, so setMyText should run first for the view.
 */
package com.cylatro.ddreader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.cylatro.ddreader.R;

public class MyTextView extends AppCompatTextView {

    /**
     * Holds the last style passed to setMyText; it is 0 until then, and setMyTextColor branches on
     * it.
     */
    int styleType;

    /**
     * Converts the number to its decimal string, so 42 is shown as "42".
     */
    public void SetText(int text) {
        this.setText("" + text);
    }

    public void SetText(String text) {
        this.setText("" + text);
    }

    public void setMyText(String text, int styleType) {

        if (text == null) {
            return;

        }
        this.styleType = styleType;
        // Here the marker acts only as a flag: "Late###" shows "Late" in red, and text without the
        // marker shows in gray.
        if (this.styleType == 8) {
            if (text.contains("###")) {
                text = text.replace("###","");
                this.setTextColor(Color.RED);
            } else {
                this.setTextColor(Color.GRAY);
            }
            setText(text);
            return;
        }
        // String.split drops trailing empty pieces, so "abc###" yields one piece and falls through
        // to plain text with the marker still visible.
        String[] s = text.split("###");
        if (s.length >= 2) {
            SpannableStringBuilder spannable = null;
            if (styleType == 1) {
                // Example: "Price: ###12" shows "Price: 12" with "12" in the main color resource;
                // any pieces after the second are dropped.
                String shownText = s[0] + s[1];
                spannable = new SpannableStringBuilder(shownText);
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.maincolor)), s[0].length(), shownText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            } else if (styleType == 2 || styleType == 3) {
                if (s.length >= 3) {
                    // The first piece is discarded: "x###Title###body" shows "Titlebody" with
                    // "Title" bold at twice the size.
                    String shownText = s[1] + s[2];
                    spannable = new SpannableStringBuilder(shownText);
                    StyleSpan span = new StyleSpan(android.graphics.Typeface.BOLD);
                    RelativeSizeSpan span1 = new RelativeSizeSpan(2.0f);
                    spannable.setSpan(span1, 0, s[1].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(span, 0, s[1].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            if (spannable != null) {
                setText(spannable);
            } else {
                setText(text);
            }

        } else {
            setText(text);
        }

    }

    /**
     * Parses the same way as setMyText but uses the stored styleType. Only style 1 gets a span,
     * colored with the given color resource id instead of the main color.
     */
    public void setMyTextColor(String text, int color) {
        if (text == null) {
            return;

        }
        if (styleType == 8) {
            if (text.contains("###")) {
                text = text.replace("###","");
                this.setTextColor(Color.RED);
            } else {
                this.setTextColor(Color.GRAY);
            }
            setText(text);
            return;
        }
        String[] s = text.split("###");
        if (s.length >= 2) {
            SpannableStringBuilder spannable = null;
            if (styleType == 1) {
                String shownText = s[0] + s[1];
                spannable = new SpannableStringBuilder(shownText);
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), color)), s[0].length(), shownText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            }
            setText(spannable != null ? spannable : text);

        } else {
            setText(text);
        }

    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context) {
        super(context);
    }


}
