/*
 * Adds Parcelable support under its own type. CREATOR rebuilds each entry through the parcel
 * constructor handed to ItemInfo, so unparcelled entries come back as AppItems rather than base
 * ItemInfo objects.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenvetra.ItemInfo;

/**
 * An installed app as the white list screen lists it; selected means white-listed. A restored
 * screen gets its items back as AppItems.
 */
public class AppItem extends ItemInfo {

    public static final Parcelable.Creator<AppItem> CREATOR = new Parcelable.Creator<AppItem>() {
        @Override
        public AppItem createFromParcel(Parcel in) {
            return new AppItem(in);
        }

        @Override
        public AppItem[] newArray(int size) {
            return new AppItem[size];
        }
    };

    public AppItem(String type, String packageName, String subcategory, String title) {
        super(type, packageName, subcategory, title);
    }

    private AppItem(Parcel in) {
        super(in);
    }
}
