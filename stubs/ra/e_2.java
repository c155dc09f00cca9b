// Stand-in for kotlin.Result under its R8 name: a = exceptionOrNull of a Result value (kotlin-stdlib's Result.Failure box).
package ra;

import kotlin.Result;

public final class e_2 {
    private e_2() {
    }

    public static Throwable a(Object result) {
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }
}
