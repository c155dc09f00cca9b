package compat;

import android.os.Bundle;

import com.zenvetra.ItemInfo;

import java.util.ArrayList;

/**
 * Typed reads of saved state (API 33 and up).
 */
public final class BundleCompatHelper {
    private BundleCompatHelper() {
    }

    /** The item list saved under "items". */
    public static ArrayList getItemList(Bundle bundle) {
        return bundle.getParcelableArrayList("items", ItemInfo.class);
    }
}
