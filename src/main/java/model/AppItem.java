package model;

import com.zenvetra.ItemInfo;

/**
 * An installed app as the white list screen lists it; selected means white-listed.
 */
public class AppItem extends ItemInfo {

    public AppItem(String type, String packageName, String subcategory, String title) {
        super(type, packageName, subcategory, title);
    }
}
