// Stand-in for kotlin.Result's exceptionOrNull under its short name: a = the exception of a failed Result value
// (kotlin-stdlib's Result.Failure box), else null. Java cannot call the real exceptionOrNull-impl by name.
package ra;

import kotlin.Result;

public final class e_2 {
    private e_2() {
    }

    public static Throwable a(Object result) {
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }
}
