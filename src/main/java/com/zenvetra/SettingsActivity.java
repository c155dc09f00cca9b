/*
 * Activity that shows the settings by inflating R.layout.settings after the base onCreate.
 */
package com.zenvetra;

import android.os.Bundle;

public class SettingsActivity extends android.support.v7.app.c_2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.logCaller();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
    }
}
