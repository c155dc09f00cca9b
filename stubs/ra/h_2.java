// Stand-in for kotlin.Unit under its R8 name: a is the real Unit.INSTANCE from kotlin-stdlib.
package ra;

import kotlin.Unit;

public final class h_2 {
    public static final Unit a = Unit.INSTANCE;

    private h_2() {
    }
}
