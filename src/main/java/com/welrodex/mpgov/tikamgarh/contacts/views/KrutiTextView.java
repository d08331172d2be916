/*
 * A TextView that renders its text in a font loaded from the app's assets, applied by every
 * constructor.
 */
package com.welrodex.mpgov.tikamgarh.contacts.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class KrutiTextView extends TextView {

    /**
     * Each constructor runs the superclass first, then swaps in the font.
     */
    public KrutiTextView(Context context) {
        super(context);
        setTypeface(context);
    }

    public KrutiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(context);
    }

    @SuppressLint("NewApi")
    public KrutiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(context);
    }

    /**
     * This superclass constructor exists only on newer API levels; the annotation silences lint's
     * check.
     */
    @SuppressLint("NewApi")
    public KrutiTextView(Context context, AttributeSet attrs, int defStyle,
                         int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setTypeface(context);
    }

    /**
     * Overloads the inherited setTypeface(Typeface); the call below passes a Typeface, so it
     * reaches TextView's method rather than recursing.
     */
    private void setTypeface(Context context) {
        // The layout editor cannot load fonts from the app's assets
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(),
                    "font/KRUTIDEV_060_WIDE.TTF");
            setTypeface(tf);
        }
    }
}
