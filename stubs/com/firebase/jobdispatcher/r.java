// Stand-in for Firebase JobDispatcher's JobParameters (short names).
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface r {
    /** getExtras */
    Bundle b();
}
