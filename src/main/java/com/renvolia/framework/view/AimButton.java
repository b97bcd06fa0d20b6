/*
 * A plain Button subclass: each constructor hands its arguments to the matching Button
 * constructor, so it can be built from code or inflated with attributes and a style.
 */
package com.renvolia.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The framework's button, as named in layouts.
 */
public class AimButton extends Button {

    public AimButton(Context context) {
        super(context);
    }

    public AimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AimButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
