package com.google.android.material.textfield;

import android.content.Context;
import android.util.AttributeSet;

// Stand-in for Material's TextInputLayout: the support design stand-in's (field above, error text below).
public class TextInputLayout extends android.support.design.widget.TextInputLayout {
    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
