/*
 * A plain TextView subclass: each constructor hands its arguments to the matching TextView
 * constructor, so it can be built from code or inflated with attributes and a style.
 */
package com.renvolia.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The framework's text view, as named in layouts.
 */
public class AimTextView extends TextView {

    public AimTextView(Context context) {
        super(context);
    }

    public AimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
