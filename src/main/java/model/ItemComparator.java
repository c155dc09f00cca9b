/*
 * Subclass that adds nothing to items.ItemComparator; its constructor passes kind unchanged to the
 * parent.
 */
package model;

/**
 * Another name for items.ItemComparator.
 */
public final class ItemComparator extends items.ItemComparator {

    public ItemComparator(int kind) {
        super(kind);
    }
}
