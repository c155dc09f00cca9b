package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;

// Stand-in for Material's MaterialToolbar: the support stand-in's Toolbar (a framework Toolbar).
public class MaterialToolbar extends android.support.v7.widget.Toolbar {
    public MaterialToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
