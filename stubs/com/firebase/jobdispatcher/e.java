// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher under its short name; shares its schedule.
package com.firebase.jobdispatcher;

public final class e extends FirebaseJobDispatcher {
    public e(g driver) {
        super(driver);
    }
}
