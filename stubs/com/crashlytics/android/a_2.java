// Stand-in for Crashlytics (short name): accepts calls and records nothing.
package com.crashlytics.android;

public class a_2 {
    /** setUserIdentifier */
    public static void a(String id) {
    }
}
