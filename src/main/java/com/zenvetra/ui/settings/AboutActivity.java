/*
 * Builds an about screen with a toolbar and up navigation. The version line is formatted from the
 * package's version name and its long version code. The logo, web-site button and license button
 * each get an AboutClickListener, with indexes 0, 1 and 2. openExternalLink opens the address from
 * UrlBuilder.buildWebUrl and shows failed_launch when LinkLauncher reports a failure.
 */
package com.zenvetra.ui.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;

import com.zenvetra.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import base.BaseActivity;

import kotlin.jvm.internal.Intrinsics;

import links.LinkLauncher;

import listeners.AboutClickListener;

import logging.Logger;

import urls.UrlBuilder;

public final class AboutActivity extends BaseActivity {
    public final void openExternalLink() {
        Logger.trace();
        // A destroyed activity neither launches a link nor shows a message.
        if (isDestroyed()) {
            return;
        }
        String vUrl = UrlBuilder.buildWebUrl("");
        // A false result from openUrl is the only case that shows the failure message.
        if (!LinkLauncher.openUrl(this, vUrl)) {
            showMessage(R.string.failed_launch);
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger.trace();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);

        MaterialToolbar vToolbar = findViewById(R.id.toolbar);
        if (vToolbar != null) {
            TypedValue vTypedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorPrimary, vTypedValue, true);
            vToolbar.setBackgroundColor(vTypedValue.data);
            setSupportActionBar(vToolbar);
        }

        ActionBar vActionBar = getSupportActionBar();
        if (vActionBar != null) {
            vActionBar.setHomeButtonEnabled(true);
            vActionBar.setDisplayHomeAsUpEnabled(true);
        }

        Window window = getWindow();
        Resources resources = getResources();
        // The navigation bar uses the colorPrimary colour resource, while the toolbar above uses
        // the theme attribute.
        window.setNavigationBarColor(resources.getColor(R.color.colorPrimary, null));

        // These are the two format arguments for R.string.version: first the version name, then
        // the version code as text.
        Object[] args = new Object[2];
        String versionName;
        {
            PackageManager packageManager = getPackageManager();
            try {
                // API 33 and above need the PackageInfoFlags overload; older versions use the
                // int-flag overload.
                PackageInfo packageInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? packageManager.getPackageInfo(getPackageName(), PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA))
                        : packageManager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
                versionName = packageInfo.versionName;
                Intrinsics.checkNotNull(versionName);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logError(e);
                // If the package is not found, the error is logged and the name falls back to an
                // empty string.
                versionName = "";
            }
        }
        args[0] = versionName;

        long longVersionCode;
        {
            // The package info is looked up a second time, here to get the version code.
            PackageManager packageManager = getPackageManager();
            long versionCode;
            try {
                Intrinsics.checkNotNull(packageManager);
                String packageName = getPackageName();
                Intrinsics.checkNotNullExpressionValue(packageName, "getPackageName(...)");
                PackageInfo packageInfo;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageInfo = packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA));
                } else {
                    packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                }
                Intrinsics.checkNotNull(packageInfo);
                // getLongVersionCode returns versionCode and versionCodeMajor combined into one
                // long.
                versionCode = packageInfo.getLongVersionCode();
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logError(e);
                versionCode = 0L;
            }
            longVersionCode = versionCode;
        }
        // Example: name "1.2" and code 34 give the arguments "1.2" and "34"; if both lookups fail,
        // they are "" and "0".
        args[1] = String.valueOf(longVersionCode);

        String version = getString(R.string.version, args);
        Intrinsics.checkNotNullExpressionValue(version, "getString(...)");
        ((MaterialTextView) findViewById(R.id.version)).setText(version);
        ((AppCompatImageView) findViewById(R.id.welcome_logo)).setOnClickListener(new AboutClickListener(this, 0));
        ((MaterialButton) findViewById(R.id.web_site)).setOnClickListener(new AboutClickListener(this, 1));
        ((MaterialButton) findViewById(R.id.license)).setOnClickListener(new AboutClickListener(this, 2));
    }

    @Override
    public final void onDestroy() {
        Logger.trace();
        super.onDestroy();
    }

}
