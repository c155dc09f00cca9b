/*
 * Picks one ItemInfo comparator from the kind at construction and hands every compare call to it,
 * so an instance's order never changes.
 */
package items;

import com.zenvetra.ItemInfo;

import java.util.Comparator;

/**
 * The item orders (the first version's ItemInfo comparators): kind 5 by row number, any other kind
 * (2) by title.
 */
public class ItemComparator implements Comparator {
    private final Comparator order;

    public ItemComparator(int kind) {
        order = kind == 5 ? new ItemInfo.NumberComparator() : new ItemInfo.NameComparator();
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        return order.compare(lhs, rhs);
    }
}
