// Stand-in for Firebase JobDispatcher's JobParameters (obfuscated names).
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface r {
    /** getExtras */
    Bundle b();
}
