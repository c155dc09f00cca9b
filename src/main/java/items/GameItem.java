/*
 * Holds an item's four identifying strings in final fields set once by the constructor. Only the
 * selected flag can change afterwards, and it starts false.
 */
package items;

/**
 * An app, game or cheat entry: its type, key (package name or cheat key), sub key (activity name)
 * and title, and whether it is selected. The first version's ItemInfo extends it with the rest.
 */
public class GameItem {
    public final String type;
    public final String key;
    public final String subcategory;
    public final String title;
    public boolean selected;

    public GameItem(String type, String key, String subcategory, String title) {
        this.type = type;
        this.key = key;
        this.subcategory = subcategory;
        this.title = title;
    }
}
