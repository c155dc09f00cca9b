// Stand-in for kotlin.collections.CollectionsKt under its R8 name; hands on to kotlin-stdlib.
package sa;

import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class l_2 {
    private l_2() {
    }

    /** toMutableSet: a LinkedHashSet copy in iteration order. */
    public static Set r0(Iterable iterable) {
        return CollectionsKt.toMutableSet(iterable);
    }

    /** joinToString$default: mask bit 0x2 defaults prefix, 0x4 postfix, 0x20 transform (limit and truncated always default). */
    public static String m0(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix,
            Function1 transform, int mask) {
        return CollectionsKt.joinToString(iterable, (mask & 0x1) != 0 ? ", " : separator,
                (mask & 0x2) != 0 ? "" : prefix, (mask & 0x4) != 0 ? "" : postfix, -1, "...",
                (mask & 0x20) != 0 ? null : transform);
    }
}
