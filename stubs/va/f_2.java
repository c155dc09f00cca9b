// Stand-in for kotlin.jvm.internal.Intrinsics under its R8 name (with ResultKt.createFailure merged in as s);
// every member hands on to kotlin-stdlib.
package va;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class f_2 {
    private f_2() {
    }

    /** checkNotNull */
    public static void g(Object value) {
        Intrinsics.checkNotNull(value);
    }

    /** checkNotNullExpressionValue */
    public static void j(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /** checkNotNullParameter */
    public static void k(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    /** throwUninitializedPropertyAccessException */
    public static void U(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    /** ResultKt.createFailure: the failed Result box (read back by ra.e_2.a). */
    public static Object s(Throwable exception) {
        return ResultKt.createFailure(exception);
    }
}
