/*
 * Subclass that adds nothing to items.ItemComparator; its constructor passes kind unchanged to the
 * parent.
 */
package sorting;

import items.ItemComparator;

/**
 * Another name for items.ItemComparator.
 */
public final class GameComparator extends ItemComparator {

    public GameComparator(int kind) {
        super(kind);
    }
}
