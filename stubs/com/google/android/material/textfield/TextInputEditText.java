package com.google.android.material.textfield;

import android.content.Context;
import android.util.AttributeSet;

// Stand-in for Material's TextInputEditText: the support design stand-in's (a framework EditText).
public class TextInputEditText extends android.support.design.widget.TextInputEditText {
    public TextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
