// Stand-in for Audience Network's AdListener (short names).
package com.facebook.ads;

public interface b_2 {
    /** onAdLoaded */
    void a();

    /** onError */
    void a(a_2 error);

    /** onAdClicked */
    void b();

    /** onLoggingImpression */
    void c();
}
