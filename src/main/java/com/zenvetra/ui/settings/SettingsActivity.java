package com.zenvetra.ui.settings;

import android.graphics.Color;
import android.graphics.Paint;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

import com.zenvetra.R;
import com.google.android.material.appbar.MaterialToolbar;

import base.ActivityClickListener;

import logging.Logger;

public final class SettingsActivity extends AppCompatActivity {

    @Override
    public final void onCreate(final android.os.Bundle bundle) {
        Logger.trace();
        super.onCreate(bundle);
        this.setContentView(R.layout.settings);
        // White arrow drawable used as the toolbar's back icon.
        final DrawerArrowDrawable drawable = new DrawerArrowDrawable(this);
        final Paint paint = drawable.getPaint();
        // Each property is set only when it differs, so
        // invalidateSelf runs only on a real change.
        if (Color.WHITE != paint.getColor()) {
            paint.setColor(Color.WHITE);
            drawable.invalidateSelf();
        }
        // Same guard as above: the progress is forced to 1.0f (the full arrow).
        if (drawable.getProgress() != 1.0f) {
            drawable.setProgress(1.0f);
            drawable.invalidateSelf();
        }
        final MaterialToolbar materialToolbar = findViewById(R.id.toolbar);
        materialToolbar.setNavigationIcon(drawable);
        materialToolbar.setNavigationOnClickListener(new ActivityClickListener(this, 5));
    }

}
