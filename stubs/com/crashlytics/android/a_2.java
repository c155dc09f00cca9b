// Stand-in for Crashlytics (obfuscated name): accepts calls and records nothing.
package com.crashlytics.android;

public class a_2 {
    /** setUserIdentifier */
    public static void a(String id) {
    }
}
