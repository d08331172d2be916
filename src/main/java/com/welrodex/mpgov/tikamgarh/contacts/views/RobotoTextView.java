/*
 * Fixes the text face of a TextView to the system sans-serif at normal weight.
 */
package com.welrodex.mpgov.tikamgarh.contacts.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows its text in Roboto, Android's own sans-serif, so no font file is loaded.
 */
public class RobotoTextView extends TextView {

    public RobotoTextView(Context context) {
        super(context);
        // Set after super so that any typeface from XML attributes is replaced.
        setTypeface();
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface();
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface();
    }

    /**
     * The four-argument TextView constructor only exists from API 21, so this constructor can only
     * run on such devices; the lint check is silenced here.
     */
    @SuppressLint("NewApi")
    public RobotoTextView(Context context, AttributeSet attrs, int defStyle,
                          int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setTypeface();
    }

    private void setTypeface() {
        setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }
}
