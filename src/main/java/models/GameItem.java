/*
 * Game entry for the games editor whose getKey joins the inherited key and subcategory with a
 * slash, while the public checked flag holds the editor's selection for that entry.
 */
package models;

/**
 * A game entry as the games editor sees it: its key is the launcher entry (package/activity), and
 * checked tells whether it is one of the games.
 */
public class GameItem extends items.GameItem {
    public boolean checked;

    public GameItem(String type, String key, String subcategory, String title) {
        super(type, key, subcategory, title);
    }

    public String getKey() {
        // Example: key "com.a" and subcategory "com.a.Main" give "com.a/com.a.Main".
        return key + "/" + subcategory;
    }
}
