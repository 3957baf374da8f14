/*
 * Every call builds a new GradientDrawable. The string and resource overloads turn their color
 * into an int and pass it to the int rectangle builder, so all rectangles get the same settings.
 */
package com.cylatro.ddreader.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

/**
 * Plain filled backgrounds: rounded rectangles (radius in px) and ovals.
 */
public class MyShape {

    /**
     * One radius applies to all four corners, and 0 gives square corners.
     */
    public static GradientDrawable setMyshape(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * color is a string Color.parseColor reads, e.g. "#4D000000".
     */
    public static GradientDrawable setMyshape(int radius, String color) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot read.
        return setMyshape(radius, Color.parseColor(color));
    }

    /**
     * The oval fills the drawable's bounds, so a square view gives a circle.
     */
    public static GradientDrawable setMyshapeOVAL(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * colorRes is a color resource.
     */
    public static GradientDrawable setMyCustomizeShape(Context context, int radius, int colorRes) {
        return setMyshape(radius, ContextCompat.getColor(context, colorRes));
    }
}
