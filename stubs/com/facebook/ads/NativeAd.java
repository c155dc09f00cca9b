// Stand-in for Audience Network's NativeAd (short member names). The app starts the load itself through
// internal.a_2 and NativeAd$1; no ad is ever served, so every asset is absent. (No anonymous class may live
// here: its class file would be NativeAd$1.)
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.EnumSet;
import java.util.List;

public class NativeAd {
    /** Ads asked for per load. */
    public static final int a = 1;

    public final Context b;
    /** Placement id. */
    public final String c;
    /** Listener. */
    public b_2 d_3;
    /** Ad controller. */
    public com.facebook.ads.internal.a_2 e;
    /** Load started. */
    public boolean f;
    /** Load time. */
    public long j_3;
    volatile boolean destroyed;

    public NativeAd(Context context, String placementId) {
        b = context;
        c = placementId;
    }

    /** destroy: an answer still on its way is dropped. */
    public void t() {
        // Only sets the flag; the ad controller in e is neither stopped nor released, unlike
        // NativeAd.destroy.
        destroyed = true;
    }

    /** Title. */
    public String f() {
        return null;
    }

    /** Social context. */
    public String g() {
        return null;
    }

    /** AdChoices icon. */
    public c_2 b() {
        return null;
    }

    /** AdChoices text. */
    public String j() {
        return null;
    }

    /** Body. */
    public String h() {
        return null;
    }

    /** Call to action. */
    public String i() {
        return null;
    }

    /** Icon. */
    public Image d() {
        return null;
    }

    /** Cover image. */
    public Image e() {
        return null;
    }

    /** Served images only; none is ever served. */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }

    /** Clicks are tracked for a served ad only. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public static class Image {
        public int b;
        public int c;
    }

    public enum MediaCacheFlag {
        ICON, IMAGE, VIDEO;

        /** All flags. */
        public static final EnumSet<MediaCacheFlag> e = EnumSet.allOf(MediaCacheFlag.class);
    }
}
