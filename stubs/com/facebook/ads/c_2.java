// Stand-in for the type of Audience Network's AdChoices icon (short name); no ad is served, so there is none.
package com.facebook.ads;

public enum c_2 {
}
