/*
 * A single stateless shared instance whose invoke returns the item's key field as it is, null
 * included.
 */
package mappers;

import items.GameItem;

import kotlin.jvm.functions.Function1;

/**
 * Maps an item to its key (for joining keys into a stored list).
 */
public final class ItemKeyMapper implements Function1<GameItem, CharSequence> {
    public static final ItemKeyMapper INSTANCE = new ItemKeyMapper();

    private ItemKeyMapper() {
    }

    @Override
    public final CharSequence invoke(GameItem item) {
        return item.key;
    }
}
