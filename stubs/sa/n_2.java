// Stand-in for kotlin.collections.EmptyList under its R8 name: j is kotlin-stdlib's read-only empty list.
package sa;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class n_2 {
    public static final List j = CollectionsKt.emptyList();

    private n_2() {
    }
}
