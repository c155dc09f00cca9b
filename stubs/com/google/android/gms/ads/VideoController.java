// Stand-in for AdMob's VideoController (short names) of a served ad; none is ever served.
package com.google.android.gms.ads;

public abstract class VideoController {
    /** hasVideoContent */
    public abstract boolean b();

    /** getAspectRatio */
    public abstract float c();
}
